/*
 * Stores one search keyword with a use count and a creation time, with plain accessors over public
 * fields.
 */
package app.database;

/**
 * 搜索记录数据库
 */
public class SearchRecord {
    public Long id;
    public String keyword;
    /*次数*/
    public int count = 0;
    /*创建时间*/
    public Long createTime;

    public SearchRecord(Long id, String keyword, int count, Long createTime) {
        this.id = id;
        this.keyword = keyword;
        this.count = count;
        this.createTime = createTime;
    }

    /**
     * Leaves id, keyword and createTime null and count at 0.
     */
    public SearchRecord() {
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getCount() {
        return count;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Sets the count outright, so incrementing is the caller's job: read 3, then store 4.
     */
    public void setCount(int count) {
        this.count = count;
    }

}
