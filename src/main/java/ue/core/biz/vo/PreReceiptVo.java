/*
 * Adds a customer name to a pre-receipt entity. It stays null until set, with no check against
 * customer data.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.PreReceipt;

/**
 * 预收款单及客户名称
 */
public class PreReceiptVo extends PreReceipt {

    private static final long serialVersionUID = -2030178518417312528L;

    private String customerName; // 客户名称

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
