/*
 * Holds a user's id, nickname, avatar, gender, phone and creation time, with getters and setters
 * over public fields.
 */
package app.database;

public class IdphotoUser {
    public Long id;
    public String nickname;
    public String avatar;
    /**
     * Primitive int, so it reads 0 when never set and cannot hold null.
     */
    public int gender;
    /*手机*/
    public String phone;
    /*创建时间*/
    public Long createTime = 0L;

    public IdphotoUser(Long id, String nickname, String avatar, int gender, String phone,
            Long createTime) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.gender = gender;
        this.phone = phone;
        // Overwrites the 0L initializer, even with null, so only the empty constructor leaves
        // createTime at 0L.
        this.createTime = createTime;
    }

    /**
     * Leaves id, nickname, avatar and phone null, gender at 0 and createTime at 0L.
     */
    public IdphotoUser() {
    }

    public Long getId() {
        return id;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
