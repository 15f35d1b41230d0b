/*
 * Records one geotagged action: what kind it was, when it happened, coordinates and address, an
 * optional photo path, and the document it came from. Unlike the other entities here, it extends
 * SyncEntity rather than BaseEntity. Its fields are set and read directly with no checks.
 */
package ue.core.biz.entity;

import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 定位信息
 */
public class MapLocation extends SyncEntity {

    /**
     * Matched by Java serialization against serialized instances. Changing it breaks loading of
     * earlier serialized forms.
     */
    private static final long serialVersionUID = 3826928801393089501L;

    /**
     * Seven kinds of action. Nothing here ties a kind to the presence of sourceId or imageUrl, so
     * a sign-in may carry either or neither.
     */
    public enum Type {
        order, // 开单
        receipt, // 收款
        signIn, // 签到
        signOut, // 签退
        clockIn, // 上班打卡
        clockOut, // 下班打卡
        inspectionImage // 巡检拍照
    }

    private String enterprise; // 所属企业
    /**
     * Stores the Date object itself. The recorded instant is whatever the caller sets, not the
     * time of construction.
     */
    private Date recordDate; // 记录时间
    private Type type; // 类型
    /**
     * sourceId is a plain string. It is not checked to name an existing document or to match the
     * type.
     */
    private String sourceId; // 来源单据
    /**
     * Both coordinates are kept as text, with no format or range check. Code that computes
     * distances needs to parse them first and handle null or malformed values.
     */
    private String longitude; // 经度
    private String dimension; // 纬度
    private String location; // 地址
    /**
     * imageUrl is stored independently of type, so it can be set for any kind of record or left
     * null.
     */
    private String imageUrl; // 本地图片路径
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
