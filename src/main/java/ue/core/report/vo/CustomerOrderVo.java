/*
 * Carries one customer order row for a report: identifiers, customer and operator names, the
 * receivable amount and total quantity, each set and read through plain accessors with no logic
 * between them.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <pre>
 * 客户订单 Vo
 * </pre>
 */
public final class CustomerOrderVo implements Serializable {

  private String orderId; // 单据Id
  /**
   * The order date is kept as a String, not a Date, so no parsing happens here and its format is
   * whatever the filler supplies; sorting these strings orders them as text.
   */
  private String orderDate; // 单据日期
  private String code;
  private String customerName; // 客户名称
  private String operatorName; // 业务员
  private BigDecimal receivableMoney; // 欠款
  /**
   * totalQty is BigDecimal, so fractional quantities are kept as given.
   */
  private BigDecimal totalQty;// 数量

  public CustomerOrderVo() {}

  public String getCustomerName() {
    return customerName;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public String getOrderDate() {
    return orderDate;
  }

  public void setOrderDate(String orderDate) {
    this.orderDate = orderDate;
  }


  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public BigDecimal getTotalQty() {
    return totalQty;
  }

  public void setTotalQty(BigDecimal totalQty) {
    this.totalQty = totalQty;
  }

  public BigDecimal getReceivableMoney() {
    return receivableMoney;
  }

  public void setReceivableMoney(BigDecimal receivableMoney) {
    this.receivableMoney = receivableMoney;
  }

  public String getOperatorName() {
    return operatorName;
  }

  public void setOperatorName(String operatorName) {
    this.operatorName = operatorName;
  }

}
