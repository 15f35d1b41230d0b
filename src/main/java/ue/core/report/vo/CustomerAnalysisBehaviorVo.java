/*
 * Holds one customer row of a behaviour analysis: identity, visit and order counts, rates,
 * per-order averages, last-trade details and return figures. Every field is a nullable stored
 * value with its own getter and setter. No rate or average is computed here from the counts beside
 * it, so the code that fills the row must keep them in step.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Class 名称：CustomerAnalysisBehaviorVo <br/>
 * Class 描述：消费行为分析 <br/>
 */
public final class CustomerAnalysisBehaviorVo implements Serializable {

    /**
     * 客户ID
     */
    private String customerId;
    /**
     * 客户名称
     */
    private String name;
    /**
     * 拜访客户数
     */
    private Integer visitCustomerNum;
    /**
     * 成交客户数
     */
    private Integer orderCustomerNum;
    /**
     * 订单量
     */
    private Integer orderNum;
    /**
     * 拜访成交率
     */
    private BigDecimal visitRate;
    /**
     * 成交率
     */
    private BigDecimal dealRate;
    /**
     * 成交商品数
     */
    private BigDecimal goodsDealNum;
    /**
     * 成交商品现金覆盖率
     */
    private BigDecimal goodsCoverage;
    /**
     * 商品退货率
     */
    private BigDecimal goodsReturnRate;
    /**
     * 单笔最大成交额
     */
    private BigDecimal maxTotalMoney;
    /**
     * 上一次成交日期
     */
    private Date lastTradeDate;
    /**
     * 上一次成交金额
     */
    private BigDecimal lastTradeMoney;
    /**
     * 订单单数
     */
    private Integer orderTotalNum;
    /**
     * 每笔耗时
     */
    private BigDecimal perOrderDays;
    /**
     * 每笔金额
     */
    private BigDecimal perOrderMoney;
    /**
     * 下单天数
     */
    private BigDecimal days;
    /**
     * 订单金额
     */
    private BigDecimal totalMoney;
    /**
     * 总代商品数
     */
    private BigDecimal totalGoodsNum;
    /**
     * 开单率
     */
    private BigDecimal billingOrderMoney;
    /**
     * 签单率
     */
    private BigDecimal signedOrderMoney;
    /**
     * 满单率
     */
    private BigDecimal fillRate;
    /**
     * 退货单量
     */
    private BigDecimal returnOrderNum;
    /**
     * 退货金额
     */
    private BigDecimal returnOrderMoney;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Customer and order counts use Integer, while the goods, day and return counts further down
     * use BigDecimal, so the two groups need different handling when summed or compared.
     */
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

    /**
     * visitRate is not derived from visitCustomerNum and orderCustomerNum. With 10 visited and 4
     * ordering, it stays null until a caller stores a value such as 40 or 0.4, and nothing here
     * fixes which scale is used.
     */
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

    /**
     * perOrderDays and perOrderMoney are stored, not divided out. With days at 30, totalMoney at
     * 600 and orderTotalNum at 3, they still read back only what was set.
     */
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

    /**
     * Returns the stored Date object itself rather than a copy, so a caller that changes it also
     * changes this row.
     */
    public Date getLastTradeDate() {
        return lastTradeDate;
    }

    /**
     * Keeps the caller's Date reference, so changing that Date afterwards also changes this row's
     * lastTradeDate.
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

    /**
     * billingOrderMoney and signedOrderMoney accept any BigDecimal with no range or scale check,
     * so this class does not tell a rate apart from an amount.
     */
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

    /**
     * returnOrderNum is a BigDecimal count kept alongside returnOrderMoney. This class never
     * subtracts either of them from orderNum or totalMoney.
     */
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
     * totalMoney is independent of maxTotalMoney and lastTradeMoney, and nothing ensures that the
     * largest single order is no larger than the total.
     */
    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }
}
