/*
 * Widens an owed-goods receipt's order link with the order's number, customer name, order date and
 * three money figures, each stored and returned unchanged. The setter keeps the caller's Date
 * instance rather than a copy.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.biz.entity.OweOrderReceiveOrder;

/**
 * 欠货收货单的欠货订单信息
 */
public class OweOrderReceiveOrderVo extends OweOrderReceiveOrder {

    private static final long serialVersionUID = 3979532678801489798L;

    private String code; // 订单编号
    private String customerName; // 客户名称
    private Date orderDate; // 下单时间
    private BigDecimal receivableMoney; // 应收金额
    private BigDecimal receiptMoney; // 已收金额
    /**
     * Stored independently of the other two amounts: with receivableMoney 100 and receiptMoney 60,
     * debtMoney is not set to 40 here. Readers must not assume the three agree.
     */
    private BigDecimal debtMoney; // 欠款金额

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

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }
}
