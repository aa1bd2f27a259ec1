/*
 * Describes one user as serializable state: identity fields, a token with expireTime, profile
 * strings, several int codes, four nested beans for avatar, binding, info and vip data, and an
 * isQuit flag. Each accessor reads or writes one field directly; isQuit starts false and every
 * other field starts at null or 0.
 */
package com.telririx.lib.bean;

import java.io.Serializable;

/**
 * Because the class uses the default serial version, adding, removing or retyping fields changes
 * that version, and objects serialized before such a change will fail to deserialize after it.
 */
public class UserBean implements Serializable {
    private String addr;
    private String baseUrl;
    private String brith;
    private String createTime;
    /**
     * expireTime is long while timestamp is int, so the two are not interchangeable; an int holds
     * at most 2147483647.
     */
    private long expireTime;
    private long id;
    private String nickname;
    /**
     * scope, sex, status, subscribe and userType are plain ints defaulting to 0, so an unset value
     * cannot be told from an explicit 0.
     */
    private int scope;
    private int sex;
    private int status;
    private int subscribe;
    private int timestamp;
    private String token;
    private String unionid;
    private String updateTime;
    /**
     * The nested beans are null until set; serializing this object also writes each non-null
     * nested bean, which fails with NotSerializableException if that bean's class does not
     * implement Serializable.
     */
    private UserAvatarBean userAvatar;
    private UserBindingBean userBinding;
    private UserInfoBean userInfo;
    private int userType;
    private UserVipBean userVip;
    /**
     * The accessors are named isQuit() and setQuit(), so bean-style tools that derive names from
     * accessors see a property called quit, not isQuit.
     */
    private boolean isQuit = false;

    public String getAddr() {
        return addr;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBrith() {
        return brith;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getScope() {
        return scope;
    }

    public int getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public UserAvatarBean getUserAvatar() {
        return userAvatar;
    }

    public UserBindingBean getUserBinding() {
        return userBinding;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public int getUserType() {
        return userType;
    }

    public UserVipBean getUserVip() {
        return userVip;
    }

    public boolean isQuit() {
        return isQuit;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBrith(String brith) {
        this.brith = brith;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setQuit(boolean quit) {
        isQuit = quit;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserAvatar(UserAvatarBean userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserBinding(UserBindingBean userBinding) {
        this.userBinding = userBinding;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUserVip(UserVipBean userVip) {
        this.userVip = userVip;
    }
}
