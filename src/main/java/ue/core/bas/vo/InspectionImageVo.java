/*
 * Adds a customer name and an image count to the inspection photo entity. Both are set from
 * outside, and the count is not computed from any photo list here.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.InspectionImage;

/**
 * 巡店照片 vo
 */
public final class InspectionImageVo extends InspectionImage {

    private String customerName; // 客户名称
    private Integer imageCount; // 照片数量

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Integer getImageCount() {
        return imageCount;
    }

    public void setImageCount(Integer imageCount) {
        this.imageCount = imageCount;
    }
}
