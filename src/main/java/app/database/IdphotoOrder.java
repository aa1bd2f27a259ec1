/*
 * Represents a print order with price, address, status flags, counts, delivery choice, timestamps
 * and a note, plus a to-many list of IdphotoOrderInfo rows. The list is filled lazily. Once a
 * DaoSession is attached through __setDaoSession, the first getOrderInfos call queries the
 * session's IdphotoOrderInfo DAO with this order's id and caches the result. Without an attached
 * session that call throws, so an order built with new and never attached can read its plain
 * fields but not its lines.
 */
package app.database;

import cc.idphoto.ai.app.dao.IdphotoOrderDao;
import cc.idphoto.ai.app.dao.IdphotoOrderInfoDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/*
 * 订单
 * */
public class IdphotoOrder {
    /**
     * getOrderInfos queries with this value, so the lines it returns depend on id being set before
     * the first call.
     */
    public Long id;
    public String orderNo;
    /*总价*/
    public float totalPrice;
    /*地址*/
    public String address;
    /*订单状态*/
    public Integer status;
    /*支付状态*/
    public Integer payStatus;
    /*照片数量*/
    public Integer printCount;
    /**
     * 冲印尺寸数量
     */
    public Integer count;
    /**
     * 冲印数量
     */
    public Integer quantity;
    /**
     * 快递类型
     */
    public Integer expressType;
    /**
     * 快递方式id
     */
    public Long expressId;
    /**
     * 来源
     */
    public Integer type;
    /*创建时间*/
    public Long createTime;
    /**
     * 支付时间
     */
    public Long payTime;
    /*更新时间*/
    public Long updateTime;


    /**
     * 备注
     */
    public String note;
    /**
     * Null means not loaded yet. Once a list is stored, getOrderInfos keeps returning it and does
     * not see later table changes unless the field is set back to null.
     */
    public List<IdphotoOrderInfo> orderInfos;

    /**
     * Argument order differs from field order: type comes before quantity, and expressId and
     * expressType come after updateTime, so positional calls must follow this signature, not the
     * field list.
     */
    public IdphotoOrder(Long id, String orderNo, float totalPrice, String address, Integer status, Integer payStatus,
            Integer printCount, Integer count, Integer type, Integer quantity, Long createTime, Long payTime, Long updateTime,
            Long expressId, Integer expressType, String note) {
        this.id = id;
        this.orderNo = orderNo;
        this.totalPrice = totalPrice;
        this.address = address;
        this.status = status;
        this.payStatus = payStatus;
        this.printCount = printCount;
        this.count = count;
        this.type = type;
        this.quantity = quantity;
        this.createTime = createTime;
        this.payTime = payTime;
        this.updateTime = updateTime;
        this.expressId = expressId;
        this.expressType = expressType;
        this.note = note;
    }

    public void setExpressType(Integer expressType) {
        this.expressType = expressType;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setExpressId(Long expressId) {
        this.expressId = expressId;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * totalPrice is a primitive float, so an unset order reads 0.0f rather than null.
     */
    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setPrintCount(Integer printCount) {
        this.printCount = printCount;
    }

    /**
     * Used to resolve relations
     */
    public transient DaoSession daoSession;

    public transient IdphotoOrderDao orderDao;

    public IdphotoOrder() {
    }

    /** Attaches the session and takes the order DAO from it. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the order: both references become null, and the next getOrderInfos
        // call that has no cached list throws.
        this.daoSession = daoSession;
        orderDao = daoSession != null ? daoSession.getIdphotoOrderDao() : null;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public Long getPayTime() {
        return payTime;
    }

    public Integer getType() {
        return type;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getNote() {
        return note;
    }

    public String getAddress() {
        return address;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public Long getId() {
        return id;
    }

    public Integer getExpressType() {
        return expressType;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Long getExpressId() {
        return expressId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * To-many relationship, resolved on first access.
     */
    public List<IdphotoOrderInfo> getOrderInfos() {
        // Only the first call pays for the query; later calls return the cached list without
        // touching the database.
        if (orderInfos == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // With no session there is no DAO to query, so the call fails here with a
                // DaoException.
                throw new DaoException("Entity is detached from DAO context");
            }
            IdphotoOrderInfoDao targetDao = daoSession.getIdphotoOrderInfoDao();
            // The query runs outside the lock, so two racing threads can both query. The second
            // null check inside synchronized keeps whichever list was stored first, and both
            // callers return that list.
            List<IdphotoOrderInfo> orderInfosNew = targetDao._queryIdphotoOrder_OrderInfos(id);
            synchronized (this) {
                if (orderInfos == null) {
                    orderInfos = orderInfosNew;
                }
            }
        }
        return orderInfos;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getCount() {
        return count;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public Integer getPrintCount() {
        return printCount;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public void setPayTime(Long payTime) {
        this.payTime = payTime;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
