/*
 * Describes one entry of the list in QiyuCustomerOnlineBean.DataBean: group ids, two counts, role,
 * status, staffId and userName, each stored with a direct getter and setter.
 */
package com.telririx.lib.bean;

import java.util.List;

public class QiyuCustomerBean {

        /**
         * The groupIds list is stored and returned by reference, so changes made through
         * getGroupIds() alter this bean, and the list is null until set.
         */
        private List<Integer> groupIds;
        /**
         * maxCount and sessionCount are stored independently; nothing here keeps sessionCount at
         * or below maxCount.
         */
        private int maxCount;
        private int role;
        private int sessionCount;
        private long staffId;
        private int status;
        private String userName;
        public List<Integer> getGroupIds() {
            return groupIds;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public int getRole() {
            return role;
        }

        public int getSessionCount() {
            return sessionCount;
        }

        public long getStaffId() {
            return staffId;
        }

        public int getStatus() {
            return status;
        }

        public String getUserName() {
            return userName;
        }

        public void setGroupIds(List<Integer> groupIds) {
            this.groupIds = groupIds;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public void setSessionCount(int sessionCount) {
            this.sessionCount = sessionCount;
        }

        public void setStaffId(long staffId) {
            this.staffId = staffId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

}
