/*
 * One line of an order: paper type, copies, recipient name, phone and address, status, remark,
 * delivery method id, sort key, timestamps and an orderId. IdphotoOrder.getOrderInfos loads rows
 * of this type by an order's id, while this class itself holds only plain values with accessors.
 */
package app.database;

/*
* 订单
* */
public class IdphotoOrderInfo {
    public Long id;
    /**
     * 纸型
     */
    public Integer paperType;
    /**
     * 份数
     */
    public Integer printCount;
    /**
     * 收货人名称
     */
    public String name;
    /**
     * 订单状态
     */
    public Integer status;
    /**
     * 创建时间
     */
    public Long createTime;
    /**
     * 支付时间
     */
    public Long payTime;

    /**
     * 更新时间
     */
    public Long updateTime;
    /*
     * 收货人地址
     */
    public String address;
    /**
     * 收货人电话
     */
    public String phone;
    /*
     * 备注
     * */
    public String remark;

    /**
     * Carries a Long order id; nothing in this class checks that such an order exists.
     */
    public Long orderId;

    /**
     * 配送方式
     */
    public Long expressId;

    /**
     * Boxed sort key; null is accepted.
     */
    public Long sort;

    /**
     * Fourteen arguments: id, paperType, printCount, name, status, createTime, payTime,
     * updateTime, address, phone, remark, orderId, expressId, sort. Each is boxed or a String, so
     * any may be null.
     */
    public IdphotoOrderInfo(Long id, Integer paperType, Integer printCount,
            String name, Integer status, Long createTime, Long payTime, Long updateTime, String address,
            String phone, String remark, Long orderId, Long expressId, Long sort) {
        this.id = id;
        this.paperType = paperType;
        this.printCount = printCount;
        this.name = name;
        this.status = status;
        this.createTime = createTime;
        this.payTime = payTime;
        this.updateTime = updateTime;
        this.address = address;
        this.phone = phone;
        this.remark = remark;
        this.orderId = orderId;
        this.expressId = expressId;
        this.sort = sort;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Set independently of IdphotoOrder.status; neither class copies one value to the other.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public Long getPayTime() {
        return payTime;
    }

    public Long getSort() {
        return sort;
    }

    public Long getExpressId() {
        return expressId;
    }

    public Integer getPrintCount() {
        return printCount;
    }

    public Long getOrderId() {
        return orderId;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public Integer getPaperType() {
        return paperType;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPayTime(Long payTime) {
        this.payTime = payTime;
    }

    public void setSort(Long sort) {
        this.sort = sort;
    }

    public void setExpressId(Long expressId) {
        this.expressId = expressId;
    }

    public void setPrintCount(Integer printCount) {
        this.printCount = printCount;
    }

    /**
     * Changing orderId on an object already cached in an order's orderInfos list does not remove
     * it from that list.
     */
    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPaperType(Integer paperType) {
        this.paperType = paperType;
    }

    /**
     * Leaves all fourteen fields null.
     */
    public IdphotoOrderInfo() {
    }
}
