/*
 * Holds, for a shipment-arrangement document, one advance payment it draws on. It keeps the
 * advance document's String reference plus copies of its code, date, amount, balance and receiver
 * name. Unlike most entities here it has no enterprise field, and nothing in the class refreshes
 * the copied figures.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 出货安排单使用的预收款
 */
public class OrderPlacingReceipt extends BaseEntity {

    private static final long serialVersionUID = -1813878082790234148L;

    private String preReceipt; // 预收款单
    private String code; // 预收款单编号
    private Date preReceiptDate; // 预收时间
    private BigDecimal preReceiptMoney; // 预收金额
    /**
     * Only as current as when it was set, because the class does not follow later changes to the
     * referenced advance payment.
     */
    private BigDecimal balance; // 余额
    private String operatorName; // 收款人名称

    public String getPreReceipt() {
        return preReceipt;
    }

    public void setPreReceipt(String preReceipt) {
        this.preReceipt = preReceipt;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getPreReceiptDate() {
        return preReceiptDate;
    }

    public void setPreReceiptDate(Date preReceiptDate) {
        this.preReceiptDate = preReceiptDate;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }
}
