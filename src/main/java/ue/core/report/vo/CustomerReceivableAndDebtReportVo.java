/*
 * Holds one customer's row in the debt report: a name, an Integer count of debt bills, a debt
 * amount and a receivable amount, each read and written through a single-field accessor with no
 * logic between them.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 
 * <pre>
 *  客户欠款报表 Vo
 * </pre>
 */
public final class CustomerReceivableAndDebtReportVo implements Serializable {

  private String name; // 客户名称
  private Integer debtBills; // 欠款单数
  /**
   * debtMoney and receivableMoney are independent; neither is derived from the other or from
   * debtBills.
   */
  private BigDecimal debtMoney;
  private BigDecimal receivableMoney;

  public CustomerReceivableAndDebtReportVo() {}


  public String getName() {
    return name;
  }


  public void setName(String name) {
    this.name = name;
  }


  public Integer getDebtBills() {
    return debtBills;
  }

  public void setDebtBills(Integer debtBills) {
    this.debtBills = debtBills;
  }



  public BigDecimal getDebtMoney() {
    return debtMoney;
  }


  public void setDebtMoney(BigDecimal debtMoney) {
    this.debtMoney = debtMoney;
  }


  public BigDecimal getReceivableMoney() {
    return receivableMoney;
  }


  public void setReceivableMoney(BigDecimal receivableMoney) {
    this.receivableMoney = receivableMoney;
  }

}
