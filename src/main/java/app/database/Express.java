/*
 * Plain record for a logistics option: an id, a name, creation and update times and a status, with
 * getters and setters over public fields and no checks of its own.
 */
package app.database;

/*
* 物流
* */
public class Express {
    public Long id;
    /*物流名称*/
    public String name;
    /*创建时间*/
    public Long createTime;
    /*更新时间*/
    public Long updateTime;
    /*物流状态*/
    public Long status;

    /**
     * Argument order is id, name, createTime, updateTime, status; all are boxed, so any may be
     * null.
     */
    public Express(Long id, String name, Long createTime, Long updateTime,
            Long status) {
        this.id = id;
        this.name = name;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.status = status;
    }
    public Long getStatus() {
        return status;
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
    public String getName() {
        return name;
    }
    public void setStatus(Long status) {
        this.status = status;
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
    public void setName(String name) {
        this.name = name;
    }
    /**
     * The empty constructor leaves every field null.
     */
    public Express() {
    }
}
