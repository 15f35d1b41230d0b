/*
 * Holds report totals: a receivable amount, an Integer count of debt bills and a debt amount, all
 * set and read through plain accessors. Nothing here sums CustomerReceivableAndDebtReportVo rows
 * into these fields.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *
 * <pre>
 *  客户欠款报表统计 Vo
 * </pre>
 */
public final class CustomerReceivableAndDebtReportCountVo implements Serializable {

  private BigDecimal totalReceivableMoney;
  /**
   * Stays null until set, and unboxing it to int before then throws NullPointerException.
   */
  private Integer totalDebtBills;
  private BigDecimal totalDebtMoney;

  public CustomerReceivableAndDebtReportCountVo() {}

  public Integer getTotalDebtBills() {
    return totalDebtBills;
  }

  public void setTotalDebtBills(Integer totalDebtBills) {
    this.totalDebtBills = totalDebtBills;
  }

  public BigDecimal getTotalDebtMoney() {
    return totalDebtMoney;
  }

  public void setTotalDebtMoney(BigDecimal totalDebtMoney) {
    this.totalDebtMoney = totalDebtMoney;
  }

  public BigDecimal getTotalReceivableMoney() {
    return totalReceivableMoney;
  }

  public void setTotalReceivableMoney(BigDecimal totalReceivableMoney) {
    this.totalReceivableMoney = totalReceivableMoney;
  }

}
