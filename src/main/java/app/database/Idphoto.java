/*
 * Holds one ID photo size or photo record: pixel size, dpi, print paper type, background color id,
 * ratio, VIP flag, sort key, cover and image URLs, owner id and timestamps. Every field is public,
 * and each getter or setter touches exactly one field, so nothing keeps the values consistent with
 * each other.
 */
package app.database;

public class Idphoto {
    /**
     * Boxed, so it can be null until assigned.
     */
    public Long id;
    /**
     * 名称
     */
    public String name;
    /**
     * 宽
     */
    public Integer width;
    /**
     * 高
     */
    public Integer height;
    /**
     * 分辨率
     */
    public Integer dpi;
    /**
     * 打印纸型id
     */
    public Integer printType;
    /**
     * 背景色
     */
    public Integer colorId;
    /**
     * 比例
     */
    public float ratio;
    /**
     * 类型
     */
    public Integer type;
    /*
    * 排序
    * */
    public Integer sort;
    /**
     * 封面
     */
    public String cover;
    /**
     *原始照片地址
     *
     */
    public String imageUrl;
    /**
     *处理后照片地址
     */
    public String thumbUrl;
    /**
     * 是否为vip尺寸
     */
    public Integer isVip;
    /**
     * 状态
     */
    public Integer status;
    /**
     * 创建时间
     */
    public Long createTime;
    /**
     * 更新时间
     */
    public Long updateTime;
    /**
     * 用户id
     */
    public Long userId;
    /**
     * 删除时间
     */
    public Long deleteTime;

    /**
     * Nineteen arguments in field order. ratio is the only primitive, so it cannot be null, and a
     * caller passing a null Float would throw on unboxing.
     */
    public Idphoto(Long id, String name, Integer width, Integer height,
            Integer dpi, Integer printType, Integer colorId, float ratio,
            Integer type, Integer sort, String cover, String imageUrl,
            String thumbUrl, Integer isVip, Integer status, Long createTime,
            Long updateTime, Long userId, Long deleteTime) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.printType = printType;
        this.colorId = colorId;
        // ratio is stored as given and not derived from width and height. For width 295 and height
        // 413, a caller wanting the ratio must compute 295/413 ≈ 0.714 itself, and later setWidth
        // or setHeight calls leave it unchanged.
        this.ratio = ratio;
        this.type = type;
        this.sort = sort;
        this.cover = cover;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.isVip = isVip;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.userId = userId;
        this.deleteTime = deleteTime;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public void setId(Long id) {
        this.id = id;
    }
    /**
     * Stored as a nullable Integer; this class gives no meaning to its values and checks none.
     */
    public void setIsVip(Integer isVip) {
        this.isVip = isVip;
    }
    public void setHeight(Integer height) {
        this.height = height;
    }
    public void setWidth(Integer width) {
        this.width = width;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPrintType(Integer printType) {
        this.printType = printType;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
    public void setSort(Integer sort) {
        this.sort = sort;
    }
    public String getCover() {
        return this.cover;
    }
    /**
     * A null deleteTime is returned as is; this class does not filter or hide records by it.
     */
    public Long getDeleteTime() {
        return this.deleteTime;
    }
    public Long getUserId() {
        return this.userId;
    }
    public Long getCreateTime() {
        return this.createTime;
    }
    public Integer getColorId() {
        return this.colorId;
    }
    public Integer getType() {
        return this.type;
    }
    public String getThumbUrl() {
        return this.thumbUrl;
    }
    public String getImageUrl() {
        return this.imageUrl;
    }
    public Long getId() {
        return this.id;
    }
    public Integer getIsVip() {
        return this.isVip;
    }
    public Integer getHeight() {
        return this.height;
    }
    public Integer getWidth() {
        return this.width;
    }
    public String getName() {
        return this.name;
    }
    public Integer getPrintType() {
        return this.printType;
    }
    public Integer getStatus() {
        return this.status;
    }
    public Integer getDpi() {
        return this.dpi;
    }
    /**
     * Returns 0.0f, never null, when no ratio was set.
     */
    public float getRatio() {
        return this.ratio;
    }
    public Long getUpdateTime() {
        return this.updateTime;
    }
    public Integer getSort() {
        return this.sort;
    }
    public void setCover(String cover) {
        this.cover = cover;
    }
    public void setDeleteTime(Long deleteTime) {
        this.deleteTime = deleteTime;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    public void setColorId(Integer colorId) {
        this.colorId = colorId;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
    /**
     * Leaves every boxed field null and ratio at 0.0f.
     */
    public Idphoto() {
    }

}
