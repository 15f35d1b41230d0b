/*
 * Holds one receipt row of a customer's collection detail. It carries the receipt id beside its
 * document code, plus the customer, date, amount, collector and payment method. Every field is a
 * plain value that is set and read through accessors.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class 名称：CustomerGatheringVo <br/>
 * Class 描述：客户收款明细：一张收款单 <br/>
 */
public final class CustomerGatheringVo implements Serializable {

    /**
     * 收款单id
     */
    private String receiptId;
    /**
     * 单据编号
     */
    private String code;
    /**
     * 客户名称
     */
    private String customerName;
    /**
     * 收款日期
     */
    private String receiptDate;
    /**
     * 收款金额
     */
    private BigDecimal receiptMoney;
    /**
     * 收款人
     */
    private String operatorName;
    /**
     * 收款方式
     */
    private String type;

    /**
     * The id and the document code are separate fields; nothing here links them or derives one
     * from the other.
     */
    public String getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * The date is kept as a String rather than a Date, so this class does no parsing or
     * formatting.
     */
    public String getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
