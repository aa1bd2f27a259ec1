/*
 * Holds the value attached to UserBean's userVip field as serializable state: ids, start and end
 * times as longs, and create and update times as strings.
 */
package com.telririx.lib.bean;

import java.io.Serializable;

/**
 * Uses the default serial version, so changing fields makes earlier serialized copies unreadable.
 */
public class UserVipBean implements Serializable {

    private String createTime;
    private int id;
    private String updateTime;
    /**
     * vipEndTime and vipStartTime are stored independently; nothing here checks that the end
     * follows the start or that either is nonzero.
     */
    private long vipEndTime;
    private int vipId;
    private int vipRecord;
    private long vipStartTime;

    public String getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public int getVipId() {
        return vipId;
    }

    public int getVipRecord() {
        return vipRecord;
    }

    public long getVipStartTime() {
        return vipStartTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public void setVipRecord(int vipRecord) {
        this.vipRecord = vipRecord;
    }

    public void setVipStartTime(long vipStartTime) {
        this.vipStartTime = vipStartTime;
    }


}
