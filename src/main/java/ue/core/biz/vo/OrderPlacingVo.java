/*
 * Adds a customer name to a shipment-arrangement entity. It stays null until set and is not
 * checked against any customer record.
 */
package ue.core.biz.vo;

import ue.core.biz.entity.OrderPlacing;

/**
 * 出货安排单及客户名称
 */
public class OrderPlacingVo extends OrderPlacing {

    private static final long serialVersionUID = -1089627768129826748L;

    private String customerName; // 客户名称

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
