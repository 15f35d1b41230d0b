/*
 * Describes one stored picture for a company: the kind of business record it belongs to, that
 * record's ID, four URLs for different sizes of the same image, a sort value and a remark. The
 * Type enum ties the picture to a customer, an inspection or an order signature, and bizId holds
 * the ID of that record. Accessors store and return values unchanged.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 图片。<br>
 * 此对象对应表bas_image。
 */
public final class Image extends SyncEntity {

    private static final long serialVersionUID = 1154869790449407516L;

    /** 表名 */
    public static final String TABLE = "bas_image";

    /**
     * 图片所属业务类型。常量名即存储的值。
     */
    public enum Type {
        /**
         * Renaming a constant changes the value written, and previously stored values would then
         * match no constant.
         */
        customer, // 客户头像
        inspection, // 巡店照片
        orderSignature // 订单签名
    }

    private String enterprise; // 公司
    private Type type; // 类型
    private String bizId; // 业务ID
    private String sourceUrl; // 原图
    private String largeUrl; // 大图
    private String mediumUrl; // 中图
    private String thumbnailUrl; // 缩略图
    /**
     * Integer wrapper, so it is null when no order has been set.
     */
    private Integer sort; // 排序
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public void setLargeUrl(String largeUrl) {
        this.largeUrl = largeUrl;
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public void setMediumUrl(String mediumUrl) {
        this.mediumUrl = mediumUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
