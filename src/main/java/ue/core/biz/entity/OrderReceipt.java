/*
 * Links a sales order to a receipt through two String values and records the amount collected in
 * this step. It is a plain mutable bean: values are stored and returned unchanged, and nothing
 * checks the amount against either document.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 销售单与收款单的关联
 */
public class OrderReceipt extends SyncEntity {

    private static final long serialVersionUID = 6502009276205580100L;

    private String enterprise; // 所属企业
    private String order; // 销售单
    private String receipt; // 收款单
    private BigDecimal currentReceiptMoney; // 本次收款金额

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public BigDecimal getCurrentReceiptMoney() {
        return currentReceiptMoney;
    }

    public void setCurrentReceiptMoney(BigDecimal currentReceiptMoney) {
        this.currentReceiptMoney = currentReceiptMoney;
    }
}
