/*
 * Holds the values nested under OrderInfoBean's info field: a buyNum count, an id, exId and
 * exType, two image URL strings and a creation time string, each read and written directly through
 * its accessor.
 */
package com.telririx.lib.bean;

public class OrderInfoParmesBean {

        /**
         * buyNum is stored as given; nothing here rejects zero or negative counts.
         */
        private int buyNum;
        private String createTime;
        private int exId;
        /**
         * imgUrl and exImgUrl are unvalidated strings, and either may be null when unset.
         */
        private String exImgUrl;
        private int exType;
        private int id;
        private String imgUrl;
        public int getBuyNum() {
            return buyNum;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getExId() {
            return exId;
        }

        public String getExImgUrl() {
            return exImgUrl;
        }

        public int getExType() {
            return exType;
        }

        public int getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setBuyNum(int buyNum) {
            this.buyNum = buyNum;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setExId(int exId) {
            this.exId = exId;
        }

        public void setExImgUrl(String exImgUrl) {
            this.exImgUrl = exImgUrl;
        }

        public void setExType(int exType) {
            this.exType = exType;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
}
