/*
 * Holds one customer analysis result as a mutable bean with dozens of sales, cost, fee, credit and
 * rate figures, plus lists of SaleReportVo and FeeReportVo rows, each reached only through its own
 * getter and setter. No method computes or checks anything: every accessor reads or writes a
 * single field, so whatever code fills the object decides every value, and any field never set
 * stays null. Fields with an ex prefix pair by name with unprefixed fields of the same type, yet
 * nothing links the two. It is Serializable with no declared serialVersionUID, so its stream
 * identity is derived from the class shape, and adding, removing or retyping a field breaks
 * reading of objects written before.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 * 客户分析 Vo
 * </pre>
 */
public final class CustomerAnalysisVo implements Serializable {

  /**
   * Counts are boxed Integer, so an unset value is null. Unboxing it into an int, as in a sum or
   * an == comparison with a number, throws NullPointerException, so check for null or default to
   * zero first.
   */
  private Integer orderCustomerNum;
  private Integer visitCustomerNum;
  /**
   * Money amounts are BigDecimal, whose equals also compares scale: new
   * BigDecimal("1.0").equals(new BigDecimal("1.00")) is false while compareTo returns 0, so
   * compare amounts with compareTo.
   */
  private BigDecimal saleOrderMoney;
  private BigDecimal saleAllowancesMoney;
  private BigDecimal saleReturnMoney;
  private BigDecimal saleCostMoney;
  private BigDecimal returnCostMoney;
  private BigDecimal giftCostMoney;
  /**
   * approvedFeeMoney, unFinishedFeeMoney, innerFeeMoney and unFinishedInnerFeeMoney are
   * independent fields; nothing here sums them or relates one to another.
   */
  private BigDecimal approvedFeeMoney;
  private BigDecimal unFinishedFeeMoney;
  private BigDecimal innerFeeMoney;
  private BigDecimal unFinishedInnerFeeMoney;
  /**
   * Each ex-prefixed field from here to exunFinishedInnerFeeMoney, plus exdiscountMoney,
   * expaidFeeMoney and exfactoryMoney below, has an unprefixed twin of the same type. Nothing in
   * the class ties a pair together, so setting one leaves its twin unchanged.
   */
  private BigDecimal exsaleOrderMoney;
  private BigDecimal exsaleAllowancesMoney;
  private BigDecimal exsaleReturnMoney;
  private BigDecimal exsaleCostMoney;
  private BigDecimal exreturnCostMoney;
  private BigDecimal exgiftCostMoney;
  private BigDecimal exapprovedFeeMoney;
  private BigDecimal exunFinishedFeeMoney;
  private BigDecimal exinnerFeeMoney;
  private BigDecimal exunFinishedInnerFeeMoney;

  /**
   * Holds the list reference passed to setCustomerLists, not a copy, so adding to or clearing that
   * list elsewhere changes what this object reports.
   */
  private List<SaleReportVo> customerLists;
  /**
   * Unlike orderCustomerNum and visitCustomerNum, this count and others further down, such as
   * enabledCustomerNums and goodsDealNum, are BigDecimal. Combining them with the Integer counts
   * therefore needs a conversion such as BigDecimal.valueOf(intValue).
   */
  private BigDecimal customerAchieveNums;
  private BigDecimal customerCoverRate;

  private List<SaleReportVo> goodsLists;
  /**
   * orderNum and orderTotalNum are separate Integer fields with separate accessors, and neither is
   * derived from the other.
   */
  private Integer orderNum;
  private BigDecimal shippedOrderMoney;
  private BigDecimal overdueMoney;
  /**
   * days, perOrderDays and creditDays are BigDecimal, so they may carry fractions; nothing here
   * rounds or limits them.
   */
  private BigDecimal days;
  private Integer orderTotalNum;
  private BigDecimal perOrderDays;
  private BigDecimal perOrderMoney;
  private BigDecimal maxTotalMoney;
  private BigDecimal paidFeeMoney;
  private BigDecimal factoryMoney;
  private BigDecimal exdiscountMoney; // 折让
  private BigDecimal expaidFeeMoney;
  private BigDecimal exfactoryMoney;
  private BigDecimal finishedOrderMoney;

  private BigDecimal preBalance;
  private BigDecimal creditLimitMoney;
  private BigDecimal creditDays;
  /**
   * customerSettlement is the only String among these credit fields. customerSettleDate and
   * customerReceiptDate below are numbers rather than Date values like lastTradeDate, so any date
   * formatting happens outside this class.
   */
  private String customerSettlement;
  private BigDecimal customerSettleDate;
  private BigDecimal customerReceiptDate;

  /**
   * Both fee detail lists are stored by reference, like the sale lists above, and are null until
   * set, so iterate them only after a null check.
   */
  private List<FeeReportVo> approvedFeeDetail;
  private List<FeeReportVo> paidFeeDetail;

  /**
   * Rates and coverages such as visitRate, dealRate, fillRate and goodsReturnRate are stored as
   * given. No accessor here derives them from the counts or amounts, so keeping them consistent
   * with those fields falls to the code that fills the object.
   */
  private BigDecimal enabledCustomerNums; // 有效客户数
  private BigDecimal visitRate; // 客户到访率
  private BigDecimal dealRate; // 成交率
  private BigDecimal goodsDealNum; // 商品成交数
  private BigDecimal totalGoodsNum; // 商品总数
  private BigDecimal goodsCoverage; // 商品覆盖率
  private BigDecimal billingOrderMoney; // 开单额
  private BigDecimal signedOrderMoney; // 签单额
  private BigDecimal fillRate; // 填充率
  private BigDecimal returnOrderNum; // 退单数
  private BigDecimal returnOrderMoney;// 退单金额
  private BigDecimal goodsReturnRate; // 商品退货率
  private BigDecimal discountMoney;
  /**
   * java.util.Date is mutable and getLastTradeDate returns this same instance, so changing it
   * through the returned reference alters this object.
   */
  private Date lastTradeDate;
  private BigDecimal lastTradeMoney;
  /**
   * lastTradeMoney and totalMoney close the field list. Like every other amount here they start
   * null, so summing across many instances needs null-safe arithmetic.
   */
  private BigDecimal totalMoney;

  /**
   * This is the only constructor and it takes no arguments, so an instance starts with every field
   * null and is filled through setters.
   */
  public CustomerAnalysisVo() {}

  public BigDecimal getSaleOrderMoney() {
    return saleOrderMoney;
  }

  /**
   * Setters store the argument as is and accept null, negative values or any scale with no
   * validation; the same holds for every setter below.
   */
  public void setSaleOrderMoney(BigDecimal saleOrderMoney) {
    this.saleOrderMoney = saleOrderMoney;
  }

  public BigDecimal getSaleReturnMoney() {
    return saleReturnMoney;
  }

  public void setSaleReturnMoney(BigDecimal saleReturnMoney) {
    this.saleReturnMoney = saleReturnMoney;
  }

  public BigDecimal getSaleAllowancesMoney() {
    return saleAllowancesMoney;
  }

  public void setSaleAllowancesMoney(BigDecimal saleAllowancesMoney) {
    this.saleAllowancesMoney = saleAllowancesMoney;
  }

  public BigDecimal getSaleCostMoney() {
    return saleCostMoney;
  }

  public void setSaleCostMoney(BigDecimal saleCostMoney) {
    this.saleCostMoney = saleCostMoney;
  }

  public BigDecimal getGiftCostMoney() {
    return giftCostMoney;
  }

  public void setGiftCostMoney(BigDecimal giftCostMoney) {
    this.giftCostMoney = giftCostMoney;
  }

  public BigDecimal getDiscountMoney() {
    return discountMoney;
  }

  public void setDiscountMoney(BigDecimal discountMoney) {
    this.discountMoney = discountMoney;
  }

  public BigDecimal getApprovedFeeMoney() {
    return approvedFeeMoney;
  }

  public void setApprovedFeeMoney(BigDecimal approvedFeeMoney) {
    this.approvedFeeMoney = approvedFeeMoney;
  }

  public BigDecimal getPaidFeeMoney() {
    return paidFeeMoney;
  }

  public void setPaidFeeMoney(BigDecimal paidFeeMoney) {
    this.paidFeeMoney = paidFeeMoney;
  }

  public BigDecimal getFactoryMoney() {
    return factoryMoney;
  }

  public void setFactoryMoney(BigDecimal factoryMoney) {
    this.factoryMoney = factoryMoney;
  }

  public BigDecimal getShippedOrderMoney() {
    return shippedOrderMoney;
  }

  public void setShippedOrderMoney(BigDecimal shippedOrderMoney) {
    this.shippedOrderMoney = shippedOrderMoney;
  }

  public BigDecimal getFinishedOrderMoney() {
    return finishedOrderMoney;
  }

  public void setFinishedOrderMoney(BigDecimal finishedOrderMoney) {
    this.finishedOrderMoney = finishedOrderMoney;
  }

  public BigDecimal getOverdueMoney() {
    return overdueMoney;
  }

  public void setOverdueMoney(BigDecimal overdueMoney) {
    this.overdueMoney = overdueMoney;
  }

  public BigDecimal getPreBalance() {
    return preBalance;
  }

  public void setPreBalance(BigDecimal preBalance) {
    this.preBalance = preBalance;
  }

  public BigDecimal getCreditLimitMoney() {
    return creditLimitMoney;
  }

  public void setCreditLimitMoney(BigDecimal creditLimitMoney) {
    this.creditLimitMoney = creditLimitMoney;
  }

  /**
   * Returns the stored list itself, so a caller that sorts or edits it changes the list held here.
   */
  public List<FeeReportVo> getApprovedFeeDetail() {
    return approvedFeeDetail;
  }

  /**
   * Passing null clears the detail list, and later getApprovedFeeDetail calls then return null.
   */
  public void setApprovedFeeDetail(List<FeeReportVo> approvedFeeDetail) {
    this.approvedFeeDetail = approvedFeeDetail;
  }

  public List<FeeReportVo> getPaidFeeDetail() {
    return paidFeeDetail;
  }

  public void setPaidFeeDetail(List<FeeReportVo> paidFeeDetail) {
    this.paidFeeDetail = paidFeeDetail;
  }

  /**
   * Returns the goodsLists reference set earlier, or null if none was set; the same list object is
   * shared with whoever passed it in.
   */
  public List<SaleReportVo> getGoodsLists() {
    return goodsLists;
  }

  public void setGoodsLists(List<SaleReportVo> goodsLists) {
    this.goodsLists = goodsLists;
  }

  public BigDecimal getCreditDays() {
    return creditDays;
  }

  public void setCreditDays(BigDecimal creditDays) {
    this.creditDays = creditDays;
  }

  public String getCustomerSettlement() {
    return customerSettlement;
  }

  public void setCustomerSettlement(String customerSettlement) {
    this.customerSettlement = customerSettlement;
  }

  public BigDecimal getCustomerSettleDate() {
    return customerSettleDate;
  }

  public void setCustomerSettleDate(BigDecimal customerSettleDate) {
    this.customerSettleDate = customerSettleDate;
  }

  public BigDecimal getCustomerReceiptDate() {
    return customerReceiptDate;
  }

  public void setCustomerReceiptDate(BigDecimal customerReceiptDate) {
    this.customerReceiptDate = customerReceiptDate;
  }

  public Integer getVisitCustomerNum() {
    return visitCustomerNum;
  }

  public void setVisitCustomerNum(Integer visitCustomerNum) {
    this.visitCustomerNum = visitCustomerNum;
  }

  public Integer getOrderCustomerNum() {
    return orderCustomerNum;
  }

  public void setOrderCustomerNum(Integer orderCustomerNum) {
    this.orderCustomerNum = orderCustomerNum;
  }

  public Integer getOrderNum() {
    return orderNum;
  }

  public void setOrderNum(Integer orderNum) {
    this.orderNum = orderNum;
  }

  public BigDecimal getVisitRate() {
    return visitRate;
  }

  public void setVisitRate(BigDecimal visitRate) {
    this.visitRate = visitRate;
  }

  public BigDecimal getDealRate() {
    return dealRate;
  }

  public void setDealRate(BigDecimal dealRate) {
    this.dealRate = dealRate;
  }

  public BigDecimal getGoodsDealNum() {
    return goodsDealNum;
  }

  public void setGoodsDealNum(BigDecimal goodsDealNum) {
    this.goodsDealNum = goodsDealNum;
  }

  public BigDecimal getGoodsCoverage() {
    return goodsCoverage;
  }

  public void setGoodsCoverage(BigDecimal goodsCoverage) {
    this.goodsCoverage = goodsCoverage;
  }

  public BigDecimal getGoodsReturnRate() {
    return goodsReturnRate;
  }

  public void setGoodsReturnRate(BigDecimal goodsReturnRate) {
    this.goodsReturnRate = goodsReturnRate;
  }

  public Integer getOrderTotalNum() {
    return orderTotalNum;
  }

  public void setOrderTotalNum(Integer orderTotalNum) {
    this.orderTotalNum = orderTotalNum;
  }

  public BigDecimal getPerOrderDays() {
    return perOrderDays;
  }

  public void setPerOrderDays(BigDecimal perOrderDays) {
    this.perOrderDays = perOrderDays;
  }

  public BigDecimal getPerOrderMoney() {
    return perOrderMoney;
  }

  public void setPerOrderMoney(BigDecimal perOrderMoney) {
    this.perOrderMoney = perOrderMoney;
  }

  public BigDecimal getMaxTotalMoney() {
    return maxTotalMoney;
  }

  public void setMaxTotalMoney(BigDecimal maxTotalMoney) {
    this.maxTotalMoney = maxTotalMoney;
  }

  public Date getLastTradeDate() {
    return lastTradeDate;
  }

  /**
   * Keeps the caller's Date object, so mutating it after this call also changes lastTradeDate
   * here.
   */
  public void setLastTradeDate(Date lastTradeDate) {
    this.lastTradeDate = lastTradeDate;
  }

  public BigDecimal getLastTradeMoney() {
    return lastTradeMoney;
  }

  public void setLastTradeMoney(BigDecimal lastTradeMoney) {
    this.lastTradeMoney = lastTradeMoney;
  }

  public BigDecimal getTotalGoodsNum() {
    return totalGoodsNum;
  }

  public void setTotalGoodsNum(BigDecimal totalGoodsNum) {
    this.totalGoodsNum = totalGoodsNum;
  }

  public BigDecimal getBillingOrderMoney() {
    return billingOrderMoney;
  }

  public void setBillingOrderMoney(BigDecimal billingOrderMoney) {
    this.billingOrderMoney = billingOrderMoney;
  }

  public BigDecimal getSignedOrderMoney() {
    return signedOrderMoney;
  }

  public void setSignedOrderMoney(BigDecimal signedOrderMoney) {
    this.signedOrderMoney = signedOrderMoney;
  }

  public BigDecimal getFillRate() {
    return fillRate;
  }

  public void setFillRate(BigDecimal fillRate) {
    this.fillRate = fillRate;
  }

  public BigDecimal getReturnOrderNum() {
    return returnOrderNum;
  }

  public void setReturnOrderNum(BigDecimal returnOrderNum) {
    this.returnOrderNum = returnOrderNum;
  }

  public BigDecimal getReturnOrderMoney() {
    return returnOrderMoney;
  }

  public void setReturnOrderMoney(BigDecimal returnOrderMoney) {
    this.returnOrderMoney = returnOrderMoney;
  }

  public BigDecimal getDays() {
    return days;
  }

  public void setDays(BigDecimal days) {
    this.days = days;
  }

  /**
   * totalMoney is returned exactly as set; it is not recomputed from saleOrderMoney or any other
   * amount.
   */
  public BigDecimal getTotalMoney() {
    return totalMoney;
  }

  public void setTotalMoney(BigDecimal totalMoney) {
    this.totalMoney = totalMoney;
  }

  public BigDecimal getExsaleOrderMoney() {
    return exsaleOrderMoney;
  }

  public void setExsaleOrderMoney(BigDecimal exsaleOrderMoney) {
    this.exsaleOrderMoney = exsaleOrderMoney;
  }

  public BigDecimal getExsaleReturnMoney() {
    return exsaleReturnMoney;
  }

  public void setExsaleReturnMoney(BigDecimal exsaleReturnMoney) {
    this.exsaleReturnMoney = exsaleReturnMoney;
  }

  public BigDecimal getExsaleAllowancesMoney() {
    return exsaleAllowancesMoney;
  }

  public void setExsaleAllowancesMoney(BigDecimal exsaleAllowancesMoney) {
    this.exsaleAllowancesMoney = exsaleAllowancesMoney;
  }

  public BigDecimal getExsaleCostMoney() {
    return exsaleCostMoney;
  }

  public void setExsaleCostMoney(BigDecimal exsaleCostMoney) {
    this.exsaleCostMoney = exsaleCostMoney;
  }

  public BigDecimal getExgiftCostMoney() {
    return exgiftCostMoney;
  }

  public void setExgiftCostMoney(BigDecimal exgiftCostMoney) {
    this.exgiftCostMoney = exgiftCostMoney;
  }

  /**
   * exdiscountMoney is declared apart from the other ex fields, next to expaidFeeMoney, and its
   * twin discountMoney sits near the end of the field list.
   */
  public BigDecimal getExdiscountMoney() {
    return exdiscountMoney;
  }

  public void setExdiscountMoney(BigDecimal exdiscountMoney) {
    this.exdiscountMoney = exdiscountMoney;
  }

  public BigDecimal getExapprovedFeeMoney() {
    return exapprovedFeeMoney;
  }

  public void setExapprovedFeeMoney(BigDecimal exapprovedFeeMoney) {
    this.exapprovedFeeMoney = exapprovedFeeMoney;
  }

  public BigDecimal getExpaidFeeMoney() {
    return expaidFeeMoney;
  }

  public void setExpaidFeeMoney(BigDecimal expaidFeeMoney) {
    this.expaidFeeMoney = expaidFeeMoney;
  }

  public BigDecimal getExfactoryMoney() {
    return exfactoryMoney;
  }

  public void setExfactoryMoney(BigDecimal exfactoryMoney) {
    this.exfactoryMoney = exfactoryMoney;
  }

  public BigDecimal getReturnCostMoney() {
    return returnCostMoney;
  }

  public void setReturnCostMoney(BigDecimal returnCostMoney) {
    this.returnCostMoney = returnCostMoney;
  }

  public BigDecimal getUnFinishedFeeMoney() {
    return unFinishedFeeMoney;
  }

  public void setUnFinishedFeeMoney(BigDecimal unFinishedFeeMoney) {
    this.unFinishedFeeMoney = unFinishedFeeMoney;
  }

  public BigDecimal getInnerFeeMoney() {
    return innerFeeMoney;
  }

  public void setInnerFeeMoney(BigDecimal innerFeeMoney) {
    this.innerFeeMoney = innerFeeMoney;
  }

  public BigDecimal getUnFinishedInnerFeeMoney() {
    return unFinishedInnerFeeMoney;
  }

  public void setUnFinishedInnerFeeMoney(BigDecimal unFinishedInnerFeeMoney) {
    this.unFinishedInnerFeeMoney = unFinishedInnerFeeMoney;
  }

  public BigDecimal getExreturnCostMoney() {
    return exreturnCostMoney;
  }

  public void setExreturnCostMoney(BigDecimal exreturnCostMoney) {
    this.exreturnCostMoney = exreturnCostMoney;
  }

  public BigDecimal getExunFinishedFeeMoney() {
    return exunFinishedFeeMoney;
  }

  public void setExunFinishedFeeMoney(BigDecimal exunFinishedFeeMoney) {
    this.exunFinishedFeeMoney = exunFinishedFeeMoney;
  }

  public BigDecimal getExinnerFeeMoney() {
    return exinnerFeeMoney;
  }

  public void setExinnerFeeMoney(BigDecimal exinnerFeeMoney) {
    this.exinnerFeeMoney = exinnerFeeMoney;
  }

  public BigDecimal getExunFinishedInnerFeeMoney() {
    return exunFinishedInnerFeeMoney;
  }

  public void setExunFinishedInnerFeeMoney(BigDecimal exunFinishedInnerFeeMoney) {
    this.exunFinishedInnerFeeMoney = exunFinishedInnerFeeMoney;
  }

  /**
   * Returns the BigDecimal count as set. intValueExact on it throws ArithmeticException if it has
   * a fractional part or falls outside the int range.
   */
  public BigDecimal getEnabledCustomerNums() {
    return enabledCustomerNums;
  }

  public void setEnabledCustomerNums(BigDecimal enabledCustomerNums) {
    this.enabledCustomerNums = enabledCustomerNums;
  }

  public BigDecimal getCustomerAchieveNums() {
    return customerAchieveNums;
  }

  public void setCustomerAchieveNums(BigDecimal customerAchieveNums) {
    this.customerAchieveNums = customerAchieveNums;
  }

  public BigDecimal getCustomerCoverRate() {
    return customerCoverRate;
  }

  public void setCustomerCoverRate(BigDecimal customerCoverRate) {
    this.customerCoverRate = customerCoverRate;
  }

  /**
   * Same aliasing as goodsLists: the getter hands out the stored reference.
   */
  public List<SaleReportVo> getCustomerLists() {
    return customerLists;
  }

  public void setCustomerLists(List<SaleReportVo> customerLists) {
    this.customerLists = customerLists;
  }

}
