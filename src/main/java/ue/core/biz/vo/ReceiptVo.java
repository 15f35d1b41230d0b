/*
 * Adds a customer name to a receipt entity. It is null until set and is not validated against
 * customer data.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.Receipt;

/**
 * 收款单及客户名称
 */
public class ReceiptVo extends Receipt {

    private static final long serialVersionUID = 2165116473724714586L;

    private String customerName; // 客户名称

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
