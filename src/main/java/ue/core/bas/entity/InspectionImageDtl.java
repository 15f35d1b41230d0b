/*
 * Holds one photo line of a store-inspection record: the company, the inspection record reference,
 * a category name, an image reference with its URL, and a remark. The class is not final, so
 * subclasses may add display fields. Accessors store and return values unchanged.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 巡店照片明细。<br>
 * 此对象对应表bas_inspection_image_dtl。
 */
public class InspectionImageDtl extends SyncEntity {

    private static final long serialVersionUID = -2521805032529854054L;

    /** 表名 */
    public static final String TABLE = "bas_inspection_image_dtl";

    private String enterprise; // 公司
    private String inspectionImage; // 巡店照片
    private String categoryName; // 照片类别
    /**
     * Holds the image reference while imageUrl holds its address in a separate field. Setting one
     * does not update the other.
     */
    private String image; // 图片
    private String imageUrl; // 图片地址
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getInspectionImage() {
        return inspectionImage;
    }

    public void setInspectionImage(String inspectionImage) {
        this.inspectionImage = inspectionImage;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
