/*
 * Adds only the customer's display name to a bundle-promotion customer detail. The name is set
 * from outside, not looked up.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.PackagePromotionCustomerDtl;

/**
 * 组合促销客户 vo
 */
public final class PackagePromotionCustomerDtlVo extends PackagePromotionCustomerDtl {

    private String customerName; // 客户名称

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
