/*
 * Stores one selectable background color: a name, a code string the field comment calls
 * hexadecimal, a sort key and timestamps, with plain accessors over public fields.
 */
package app.database;

public class IdphotoColor {
    public Long id;
    /**
     * 名称
     */
    public String name;
    /**
     * 颜色，16进制
     */
    public String code;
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
     * Arguments follow field order; the code string is kept exactly as passed, with no format
     * check.
     */
    public IdphotoColor(Long id, String name, String code, Long createTime,
            Long updateTime, Long sort) {
        this.id = id;
        this.name = name;
        this.code = code;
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
    public String getCode() {
        return code;
    }
    public String getName() {
        return name;
    }
    /**
     * Accepts null; this class compares nothing by sort, so any ordering is left to callers or
     * queries.
     */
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
    public void setCode(String code) {
        this.code = code;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Leaves all six fields null.
     */
    public IdphotoColor() {
    }
}
