/*
 * Adds only the customer's display name to a time-promotion customer detail. The value is set from
 * outside, not looked up.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.TimePromotionCustomerDtl;

/**
 * 限时特价客户 vo
 */
public final class TimePromotionCustomerDtlVo extends TimePromotionCustomerDtl {

    private String customerName; // 客户名称

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
