/*
 * Holds the price for one print paper type, with a sort key and timestamps; accessors read and
 * write public fields directly.
 */
package app.database;

/*
* 纸型价格
* */
public class IdphotoPrint {
    public Long id;
    /**
     * 打印纸型
     */
    public Integer paperType;
    /**
     * 价格
     */
    public float price;
    /**
     * 创建时间
     */
    public Long createTime;
    /**
     * 更新时间
     */
    public Long updateTime;
    /*
     * 排序
     * */
    public Long sort;

    /**
     * Six arguments in field order. price is a primitive float, so it cannot be null.
     */
    public IdphotoPrint(Long id, Integer paperType, float price, Long createTime,
            Long updateTime, Long sort) {
        this.id = id;
        this.paperType = paperType;
        this.price = price;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.sort = sort;
    }

    public Long getSort() {
        return sort;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns the Integer as stored, possibly null; nothing here ties it to Idphoto.printType or
     * IdphotoOrderInfo.paperType.
     */
    public Integer getPaperType() {
        return paperType;
    }

    public float getPrice() {
        return price;
    }

    public void setSort(Long sort) {
        this.sort = sort;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPaperType(Integer paperType) {
        this.paperType = paperType;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    /**
     * Leaves the boxed fields null and price at 0.0f.
     */
    public IdphotoPrint() {
    }
}
