/*
 * Holds one customer's row in a ranking report: an id and name, an Integer order count, several
 * BigDecimal amounts, and profit, rate and objective. Every method only reads or writes its field,
 * so any ranking or sorting of these rows happens wherever the list of instances is built.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <pre>
 * 客户排行榜 Vo
 * </pre>
 */
public final class CustomerRankVo implements Serializable {

  private BigDecimal profit;
  private BigDecimal rate; // 比
  private BigDecimal objective; 
  /**
   * mreceivableMoney, cusReceivableMoney and receivableMoney are three separate fields; setting
   * one leaves the other two untouched.
   */
  private BigDecimal mreceivableMoney;
  /**
   * orderTotal is a boxed Integer that stays null until set, so unboxing it while sorting by count
   * throws NullPointerException.
   */
  private Integer orderTotal; // 单数
  private BigDecimal cusReceivableMoney;
  private BigDecimal gatheringMoney;
  private BigDecimal debtMoney;
  private String id; // 客户编码
  private String name; // 客户名称
  private BigDecimal receivableMoney; // 欠款

  /**
   * The no-argument constructor leaves every field null.
   */
  public CustomerRankVo() {}



  public String getId() {
    return id;
  }



  public void setId(String id) {
    this.id = id;
  }



  public String getName() {
    return name;
  }



  public void setName(String name) {
    this.name = name;
  }



  public Integer getOrderTotal() {
    return orderTotal;
  }



  public void setOrderTotal(Integer orderTotal) {
    this.orderTotal = orderTotal;
  }



  public BigDecimal getDebtMoney() {
    return debtMoney;
  }



  public void setDebtMoney(BigDecimal debtMoney) {
    this.debtMoney = debtMoney;
  }



  public BigDecimal getCusReceivableMoney() {
    return cusReceivableMoney;
  }



  public void setCusReceivableMoney(BigDecimal cusReceivableMoney) {
    this.cusReceivableMoney = cusReceivableMoney;
  }



  public BigDecimal getReceivableMoney() {
    return receivableMoney;
  }



  public void setReceivableMoney(BigDecimal receivableMoney) {
    this.receivableMoney = receivableMoney;
  }



  public BigDecimal getProfit() {
    return profit;
  }



  public void setProfit(BigDecimal profit) {
    this.profit = profit;
  }



  public BigDecimal getGatheringMoney() {
    return gatheringMoney;
  }



  public void setGatheringMoney(BigDecimal gatheringMoney) {
    this.gatheringMoney = gatheringMoney;
  }



  public BigDecimal getObjective() {
    return objective;
  }



  public void setObjective(BigDecimal objective) {
    this.objective = objective;
  }



  public BigDecimal getMreceivableMoney() {
    return mreceivableMoney;
  }



  public void setMreceivableMoney(BigDecimal mreceivableMoney) {
    this.mreceivableMoney = mreceivableMoney;
  }



  public BigDecimal getRate() {
    return rate;
  }



  /**
   * Stores rate unchanged, so its scale and any rounding come from the caller.
   */
  public void setRate(BigDecimal rate) {
    this.rate = rate;
  }



}
