/*
 * Holds one document in the sales ledger. It carries the code and Order.Type, the customer's name
 * and code, the order and out-of-stock dates, the quantity and money totals, and the salesman's
 * name.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import ue.core.biz.entity.Order;

/**
 * Class 名称：SalesReportDetailListVo <br/>
 * Class 描述：销售流水：一张单据 <br/>
 */
public final class SalesReportDetailListVo implements Serializable {

    /**
     * 单据编号
     */
    private String code;
    /**
     * 单据类型
     */
    private Order.Type type;
    /**
     * 客户名称
     */
    private String customerName;
    /**
     * 客户编号
     */
    private String customerCode;
    /**
     * 下单日期
     */
    private Date orderDate;
    /**
     * 出库日期
     */
    private Date outDate;
    /**
     * 数量合计
     */
    private BigDecimal totalQty;
    /**
     * 金额合计
     */
    private BigDecimal totalMoney;
    /**
     * 业务员
     */
    private String operatorName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The type is an Order.Type enum value, so the allowed document types are the ones defined on
     * the Order entity.
     */
    public Order.Type getType() {
        return type;
    }

    public void setType(Order.Type type) {
        this.type = type;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    /**
     * The order date and the out date are separate Date fields. Either can be null when unset,
     * because nothing here fills one from the other.
     */
    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getOutDate() {
        return outDate;
    }

    public void setOutDate(Date outDate) {
        this.outDate = outDate;
    }

    /**
     * The quantity and money totals are stored as supplied; this class does not sum them from
     * lines.
     */
    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * Only the salesman's name is kept, not an id.
     */
    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }
}
