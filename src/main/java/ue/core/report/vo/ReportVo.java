/*
 * Holds one dashboard snapshot of business figures for the report layer: orders, visits,
 * shipments, sign-offs, receipts, returns, purchases, transfers, commissions, stock and debt. The
 * figures are split into today, yesterday and current-month slices. Nothing is computed here; a
 * caller fills each figure through its setter and reads it back through the matching getter, so
 * that caller owns every value and every relationship between values. All fields are object
 * wrappers that start as null, so a figure never set reads as null rather than zero. Every field
 * type is Serializable, so the whole object can go through standard Java serialization.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 报表VO
 */
public final class ReportVo implements Serializable {
    /** 下单客户数量 */
    private Integer orderCustomerNum;
    /** 拜访客户数量 */
    private Integer visitCustomerNum;
    /** 完成任务 */
    private BigDecimal rate;
    /** 库存金额 */
    private BigDecimal stockMoney;
    /** 月销金额 */
    private BigDecimal monthOrderMoney;
    /** 任务 */
    private BigDecimal objective;
    /** 欠款总额 */
    private BigDecimal totalDebtMoney;
    /** 今日发货量 */
    private Integer todayShipNum;
    /** 今日发货额 */
    private BigDecimal todayShipMoney;

    /** 今日签收量 */
    private Integer todaySignNum;
    /** 今日签收额 */
    private BigDecimal todaySignMoney;
    /** 今日回款量 */
    private Integer todayReceiptNum;
    /** 今日回款额 */
    private BigDecimal todayReceiptMoney;
    /** 昨日回款量 */
    private Integer yesterdayReceiptNum;
    /** 昨日回款额 */
    private BigDecimal yesterdayReceiptMoney;

    /** 月订单量 */
    private Integer monthOrderNum;
    /** 月收款量 */
    private Integer monthReceiptNum;
    /** 月收款金额 */
    private BigDecimal monthReceiptMoney;
    /** 月退货量 */
    private Integer monthReturnNum;
    /** 月退货金额 */
    private BigDecimal monthReturnMoney;
    /** 月退货率 */
    private BigDecimal monthReturnRate;
    /** 超同期 */
    private BigDecimal overSamePeriod;
    /** 上月应收 */
    private BigDecimal lmonthReceivableMoney;
    /** 月费用额 */
    private BigDecimal monthFeeMoney;
    /** 月毛利润 */
    private BigDecimal monthPofit;
    /** 帐户余额 */
    private BigDecimal accountBalance;
    /** 未收款订单量 */
    private BigDecimal unReceiptOrderNum;
    /** 欠货订单量 */
    private BigDecimal oweGoodsOrderNum;
    /** 待交接订单 */
    private BigDecimal unHandOverOrderNum;
    /** 今日交接订单 */
    private BigDecimal todayOverOrderNum;
    /** 调拨量 */
    private BigDecimal moveNum;
    /** 未审核订单量 */
    private BigDecimal unApprovedOrderNum;
    /** 未发货订单量 */
    private BigDecimal unShippedOrderNum;
    /** 未完成订单量 */
    private BigDecimal unFinishedOrderNum;
    /** 月计提提成 */
    private BigDecimal monthCalculateCommission;
    /** 今日计提提成 */
    private BigDecimal todayCalculateCommission;


    /** 今日采购量 */
    private Integer todayPurchaseNum;
    /** 今日调拨量 */
    private Integer todayMoveNum;
    /** 今日调拨额 */
    private BigDecimal todayMoveMoney;
    /** 今日采购额 */
    private BigDecimal todayPurchaseMoney;
    /** 逾期金额 */
    private BigDecimal overdueAccountMoney;

    /** 今日销售单量 */
    private Integer todayOrderNum;
    /** 今日销售单额 */
    private BigDecimal todayOrderMoney;
    /** 今日预收款量 */
    private Integer todayPreReceiptNum;
    /** 今日预收款金额 */
    private BigDecimal todayPreReceiptMoney;
    /** 今日销售量 */
    private Integer todaySaleOrderNum;
    /** 今日销售额 */
    private BigDecimal todaySaleOrderMoney;
    /** 昨日销售量 */
    private Integer yesterdayOrderNum;
    /** 昨日销售额 */
    private BigDecimal yesterdayOrderMoney;
    /** 今日退货量 */
    private Integer todayReturnNum;
    /** 今日退货金额 */
    private BigDecimal todayReturnMoney;
    /** 未签收订单量 */
    private BigDecimal unSignOrderNum;
    /** 已创建退货量 */
    private BigDecimal createdReturnOrderNum;
    /** 欠货未完成订单量 */
    private BigDecimal oweOrderNum;
    /** 未完成采购单量 */
    private BigDecimal unFinishedPurchase;
    /** 本月采购量 */
    private BigDecimal monthPurchaseNum;
    /** 本月采购额 */
    private BigDecimal monthPurchaseMoney;

    /** 当月应收 */
    private BigDecimal receivableMoney;
    /** 进/销总额 */
    private BigDecimal totalMoney;

    /**
     * @return orderCustomerNum 下单客户数量
     */
    public Integer getOrderCustomerNum() {
        // Returns null, not 0, when no count was set, so callers that unbox into an int or do
        // arithmetic must check for null first or get a NullPointerException.
        return orderCustomerNum;
    }

    /**
     * @param orderCustomerNum 下单客户数量
     */
    public void setOrderCustomerNum(Integer orderCustomerNum) {
        // Stores the value unchanged with no check for null or negative counts; passing null
        // clears a previously set count.
        this.orderCustomerNum = orderCustomerNum;
    }

    /**
     * @return visitCustomerNum 拜访客户数量
     */
    public Integer getVisitCustomerNum() {
        // This count is independent of orderCustomerNum: nothing here requires that customers who
        // ordered were also visited, or that either count is at most the other.
        return visitCustomerNum;
    }

    /**
     * @param visitCustomerNum 拜访客户数量
     */
    public void setVisitCustomerNum(Integer visitCustomerNum) {
        this.visitCustomerNum = visitCustomerNum;
    }

    /**
     * @return totalMoney 进/销总额
     */
    public BigDecimal getTotalMoney() {
        // Returned exactly as set; nothing in this class sums it from the purchase or sale figures
        // it sits beside.
        return totalMoney;
    }

    /**
     * Like every setter here, it keeps whatever reference it receives, including null, with no
     * sign or scale check.
     */
    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * @return totalDebtMoney 欠款总额
     */
    public BigDecimal getTotalDebtMoney() {
        // The debt total is kept apart from overdueAccountMoney; the class does not require
        // overdue money to stay at or below this total.
        return totalDebtMoney;
    }

    public void setTotalDebtMoney(BigDecimal totalDebtMoney) {
        this.totalDebtMoney = totalDebtMoney;
    }

    /**
     * @return overdueAccountMoney 逾期金额
     */
    public BigDecimal getOverdueAccountMoney() {
        return overdueAccountMoney;
    }

    public void setOverdueAccountMoney(BigDecimal overdueAccountMoney) {
        this.overdueAccountMoney = overdueAccountMoney;
    }

    /**
     * @return rate 完成任务
     */
    public BigDecimal getRate() {
        // rate is never derived from objective or monthOrderMoney: setting objective to 100 and
        // monthOrderMoney to 80 still leaves rate null until setRate is called, so whoever fills
        // the object must supply it.
        return rate;
    }

    /**
     * @param rate 完成任务
     */
    public void setRate(BigDecimal rate) {
        // BigDecimal equals also compares scale, so a rate stored as 0.80 is not equal to one
        // stored as 0.8 even though compareTo returns 0; compare rates with compareTo.
        this.rate = rate;
    }

    /**
     * @return receivableMoney 当月应收
     */
    public BigDecimal getReceivableMoney() {
        // receivableMoney and lmonthReceivableMoney are separate fields, and neither is copied
        // into the other, so both must be set if both are shown.
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    /**
     * @return objective 任务
     */
    public BigDecimal getObjective() {
        return objective;
    }

    /**
     * @param objective 任务
     */
    public void setObjective(BigDecimal objective) {
        this.objective = objective;
    }

    /**
     * @return todayOrderNum 今日销售单量
     */
    public Integer getTodayOrderNum() {
        // todayOrderNum and todaySaleOrderNum are distinct fields with their own accessors;
        // setting one leaves the other untouched.
        return todayOrderNum;
    }

    /**
     * @param todayOrderNum 今日销售单量
     */
    public void setTodayOrderNum(Integer todayOrderNum) {
        this.todayOrderNum = todayOrderNum;
    }

    /**
     * @return todayOrderMoney 今日销售单额
     */
    public BigDecimal getTodayOrderMoney() {
        return todayOrderMoney;
    }

    /**
     * @param todayOrderMoney 今日销售单额
     */
    public void setTodayOrderMoney(BigDecimal todayOrderMoney) {
        this.todayOrderMoney = todayOrderMoney;
    }

    /**
     * @return todayReceiptNum 今日回款量
     */
    public Integer getTodayReceiptNum() {
        // No link is kept between a receipt count and its amount, so a count of 0 with a non-zero
        // todayReceiptMoney is accepted as set.
        return todayReceiptNum;
    }

    /**
     * @param todayReceiptNum 今日回款量
     */
    public void setTodayReceiptNum(Integer todayReceiptNum) {
        this.todayReceiptNum = todayReceiptNum;
    }

    /**
     * @return todayReceiptMoney 今日回款额
     */
    public BigDecimal getTodayReceiptMoney() {
        return todayReceiptMoney;
    }

    /**
     * @param todayReceiptMoney 今日回款额
     */
    public void setTodayReceiptMoney(BigDecimal todayReceiptMoney) {
        this.todayReceiptMoney = todayReceiptMoney;
    }

    /**
     * @return todayPreReceiptNum 今日预收款量
     */
    public Integer getTodayPreReceiptNum() {
        // Pre-receipt figures are stored apart from the receipt figures above and are never added
        // into them.
        return todayPreReceiptNum;
    }

    /**
     * @param todayPreReceiptNum 今日预收款量
     */
    public void setTodayPreReceiptNum(Integer todayPreReceiptNum) {
        this.todayPreReceiptNum = todayPreReceiptNum;
    }

    /**
     * @return todayPreReceiptMoney 今日预收款金额
     */
    public BigDecimal getTodayPreReceiptMoney() {
        return todayPreReceiptMoney;
    }

    /**
     * @param todayPreReceiptMoney 今日预收款金额
     */
    public void setTodayPreReceiptMoney(BigDecimal todayPreReceiptMoney) {
        this.todayPreReceiptMoney = todayPreReceiptMoney;
    }

    /**
     * @return todaySaleOrderNum 今日销售量
     */
    public Integer getTodaySaleOrderNum() {
        return todaySaleOrderNum;
    }

    /**
     * @param todaySaleOrderNum 今日销售量
     */
    public void setTodaySaleOrderNum(Integer todaySaleOrderNum) {
        this.todaySaleOrderNum = todaySaleOrderNum;
    }

    /**
     * @return todaySaleOrderMoney 今日销售额
     */
    public BigDecimal getTodaySaleOrderMoney() {
        return todaySaleOrderMoney;
    }

    /**
     * @param todaySaleOrderMoney 今日销售额
     */
    public void setTodaySaleOrderMoney(BigDecimal todaySaleOrderMoney) {
        this.todaySaleOrderMoney = todaySaleOrderMoney;
    }

    /**
     * @return yesterdayOrderNum 昨日销售量
     */
    public Integer getYesterdayOrderNum() {
        // Yesterday's figures are values in their own right; nothing shifts today's fields into
        // these, so a report spanning a day change needs both set afresh.
        return yesterdayOrderNum;
    }

    /**
     * @param yesterdayOrderNum 昨日销售量
     */
    public void setYesterdayOrderNum(Integer yesterdayOrderNum) {
        this.yesterdayOrderNum = yesterdayOrderNum;
    }

    /**
     * @return yesterdayOrderMoney 昨日销售额
     */
    public BigDecimal getYesterdayOrderMoney() {
        return yesterdayOrderMoney;
    }

    /**
     * @param yesterdayOrderMoney 昨日销售额
     */
    public void setYesterdayOrderMoney(BigDecimal yesterdayOrderMoney) {
        this.yesterdayOrderMoney = yesterdayOrderMoney;
    }

    /**
     * @return yesterdayReceiptNum 昨日回款量
     */
    public Integer getYesterdayReceiptNum() {
        return yesterdayReceiptNum;
    }

    /**
     * @param yesterdayReceiptNum 昨日回款量
     */
    public void setYesterdayReceiptNum(Integer yesterdayReceiptNum) {
        this.yesterdayReceiptNum = yesterdayReceiptNum;
    }

    /**
     * @return yesterdayReceiptMoney 昨日回款额
     */
    public BigDecimal getYesterdayReceiptMoney() {
        return yesterdayReceiptMoney;
    }

    /**
     * @param yesterdayReceiptMoney 昨日回款额
     */
    public void setYesterdayReceiptMoney(BigDecimal yesterdayReceiptMoney) {
        this.yesterdayReceiptMoney = yesterdayReceiptMoney;
    }

    /**
     * @return monthOrderNum 月订单量
     */
    public Integer getMonthOrderNum() {
        // Monthly order count is Integer while several other order counts in this class are
        // BigDecimal, so mixing them in arithmetic needs an explicit conversion.
        return monthOrderNum;
    }

    /**
     * @param monthOrderNum 月订单量
     */
    public void setMonthOrderNum(Integer monthOrderNum) {
        this.monthOrderNum = monthOrderNum;
    }

    /**
     * @return monthOrderMoney 月销金额
     */
    public BigDecimal getMonthOrderMoney() {
        return monthOrderMoney;
    }

    /**
     * @param monthOrderMoney 月销金额
     */
    public void setMonthOrderMoney(BigDecimal monthOrderMoney) {
        this.monthOrderMoney = monthOrderMoney;
    }

    /**
     * @return monthReceiptNum 月收款量
     */
    public Integer getMonthReceiptNum() {
        return monthReceiptNum;
    }

    /**
     * @param monthReceiptNum 月收款量
     */
    public void setMonthReceiptNum(Integer monthReceiptNum) {
        this.monthReceiptNum = monthReceiptNum;
    }

    /**
     * @return monthReceiptMoney 月收款金额
     */
    public BigDecimal getMonthReceiptMoney() {
        return monthReceiptMoney;
    }

    /**
     * @param monthReceiptMoney 月收款金额
     */
    public void setMonthReceiptMoney(BigDecimal monthReceiptMoney) {
        this.monthReceiptMoney = monthReceiptMoney;
    }

    /**
     * @return stockMoney 库存金额
     */
    public BigDecimal getStockMoney() {
        return stockMoney;
    }

    /**
     * @param stockMoney 库存金额
     */
    public void setStockMoney(BigDecimal stockMoney) {
        this.stockMoney = stockMoney;
    }

    /**
     * @return monthReturnNum 月退货量
     */
    public Integer getMonthReturnNum() {
        return monthReturnNum;
    }

    /**
     * @param monthReturnNum 月退货量
     */
    public void setMonthReturnNum(Integer monthReturnNum) {
        this.monthReturnNum = monthReturnNum;
    }

    /**
     * @return monthReturnMoney 月退货金额
     */
    public BigDecimal getMonthReturnMoney() {
        return monthReturnMoney;
    }

    /**
     * @param monthReturnMoney 月退货金额
     */
    public void setMonthReturnMoney(BigDecimal monthReturnMoney) {
        this.monthReturnMoney = monthReturnMoney;
    }

    /**
     * @return monthReturnRate 月退货率
     */
    public BigDecimal getMonthReturnRate() {
        // monthReturnRate is stored as given and never recomputed, so changing monthReturnMoney or
        // monthOrderMoney afterwards leaves this rate unchanged.
        return monthReturnRate;
    }

    /**
     * @param monthReturnRate 月退货率
     */
    public void setMonthReturnRate(BigDecimal monthReturnRate) {
        this.monthReturnRate = monthReturnRate;
    }

    /**
     * @return overSamePeriod 超同期
     */
    public BigDecimal getOverSamePeriod() {
        // Any BigDecimal is accepted, including negative values, so a reader must not assume this
        // figure is positive.
        return overSamePeriod;
    }

    /**
     * @param overSamePeriod 超同期
     */
    public void setOverSamePeriod(BigDecimal overSamePeriod) {
        this.overSamePeriod = overSamePeriod;
    }

    /**
     * @return monthFeeMoney 月费用额
     */
    public BigDecimal getMonthFeeMoney() {
        return monthFeeMoney;
    }

    /**
     * @param monthFeeMoney 月费用额
     */
    public void setMonthFeeMoney(BigDecimal monthFeeMoney) {
        this.monthFeeMoney = monthFeeMoney;
    }

    /**
     * @return monthPofit 月毛利润
     */
    public BigDecimal getMonthPofit() {
        // monthPofit is set on its own and is not computed from monthOrderMoney or monthFeeMoney.
        return monthPofit;
    }

    /**
     * @param monthPofit 月毛利润
     */
    public void setMonthPofit(BigDecimal monthPofit) {
        this.monthPofit = monthPofit;
    }

    /**
     * @return accountBalance 帐户余额
     */
    public BigDecimal getAccountBalance() {
        return accountBalance;
    }

    /**
     * @param accountBalance 帐户余额
     */
    public void setAccountBalance(BigDecimal accountBalance) {
        this.accountBalance = accountBalance;
    }

    /**
     * Though a count of orders, this is typed BigDecimal like the pending-order fields after it,
     * while the today counts are Integer; BigDecimal.intValue() drops any fractional part and can
     * overflow silently on large values.
     */
    public BigDecimal getUnReceiptOrderNum() {
        return unReceiptOrderNum;
    }

    public void setUnReceiptOrderNum(BigDecimal unReceiptOrderNum) {
        this.unReceiptOrderNum = unReceiptOrderNum;
    }

    /**
     * oweGoodsOrderNum and oweOrderNum are separate fields with separate accessors, and setting
     * one does not change the other.
     */
    public BigDecimal getOweGoodsOrderNum() {
        return oweGoodsOrderNum;
    }

    public void setOweGoodsOrderNum(BigDecimal oweGoodsOrderNum) {
        this.oweGoodsOrderNum = oweGoodsOrderNum;
    }

    public BigDecimal getUnHandOverOrderNum() {
        return unHandOverOrderNum;
    }

    public void setUnHandOverOrderNum(BigDecimal unHandOverOrderNum) {
        this.unHandOverOrderNum = unHandOverOrderNum;
    }

    public BigDecimal getTodayOverOrderNum() {
        return todayOverOrderNum;
    }

    public void setTodayOverOrderNum(BigDecimal todayOverOrderNum) {
        this.todayOverOrderNum = todayOverOrderNum;
    }

    /**
     * moveNum is BigDecimal whereas todayMoveNum is Integer, so the two transfer counts cannot be
     * compared or summed without converting one of them.
     */
    public BigDecimal getMoveNum() {
        return moveNum;
    }

    public void setMoveNum(BigDecimal moveNum) {
        this.moveNum = moveNum;
    }

    public BigDecimal getUnApprovedOrderNum() {
        return unApprovedOrderNum;
    }

    public void setUnApprovedOrderNum(BigDecimal unApprovedOrderNum) {
        this.unApprovedOrderNum = unApprovedOrderNum;
    }

    public BigDecimal getUnShippedOrderNum() {
        return unShippedOrderNum;
    }

    public void setUnShippedOrderNum(BigDecimal unShippedOrderNum) {
        this.unShippedOrderNum = unShippedOrderNum;
    }

    public BigDecimal getUnFinishedOrderNum() {
        return unFinishedOrderNum;
    }

    public void setUnFinishedOrderNum(BigDecimal unFinishedOrderNum) {
        this.unFinishedOrderNum = unFinishedOrderNum;
    }

    /**
     * The monthly commission is not accumulated from todayCalculateCommission; each is stored
     * independently and may be null on its own.
     */
    public BigDecimal getMonthCalculateCommission() {
        return monthCalculateCommission;
    }

    public void setMonthCalculateCommission(BigDecimal monthCalculateCommission) {
        this.monthCalculateCommission = monthCalculateCommission;
    }

    public BigDecimal getTodayCalculateCommission() {
        return todayCalculateCommission;
    }

    public void setTodayCalculateCommission(BigDecimal todayCalculateCommission) {
        this.todayCalculateCommission = todayCalculateCommission;
    }

    /**
     * Shipment count and todayShipMoney are set separately, and no check ties a zero count to a
     * zero amount.
     */
    public Integer getTodayShipNum() {
        return todayShipNum;
    }

    public void setTodayShipNum(Integer todayShipNum) {
        this.todayShipNum = todayShipNum;
    }

    public BigDecimal getTodayShipMoney() {
        return todayShipMoney;
    }

    public void setTodayShipMoney(BigDecimal todayShipMoney) {
        this.todayShipMoney = todayShipMoney;
    }

    public Integer getTodaySignNum() {
        return todaySignNum;
    }

    public void setTodaySignNum(Integer todaySignNum) {
        this.todaySignNum = todaySignNum;
    }

    public BigDecimal getTodaySignMoney() {
        return todaySignMoney;
    }

    public void setTodaySignMoney(BigDecimal todaySignMoney) {
        this.todaySignMoney = todaySignMoney;
    }

    /**
     * Unsigned orders are counted in BigDecimal, unlike todaySignNum, which is Integer.
     */
    public BigDecimal getUnSignOrderNum() {
        return unSignOrderNum;
    }

    public void setUnSignOrderNum(BigDecimal unSignOrderNum) {
        this.unSignOrderNum = unSignOrderNum;
    }

    public BigDecimal getCreatedReturnOrderNum() {
        return createdReturnOrderNum;
    }

    public void setCreatedReturnOrderNum(BigDecimal createdReturnOrderNum) {
        this.createdReturnOrderNum = createdReturnOrderNum;
    }

    public BigDecimal getOweOrderNum() {
        return oweOrderNum;
    }

    public void setOweOrderNum(BigDecimal oweOrderNum) {
        this.oweOrderNum = oweOrderNum;
    }

    /**
     * unFinishedPurchase is a count held as BigDecimal, stored without any link to
     * todayPurchaseNum or monthPurchaseNum.
     */
    public BigDecimal getUnFinishedPurchase() {
        return unFinishedPurchase;
    }

    public void setUnFinishedPurchase(BigDecimal unFinishedPurchase) {
        this.unFinishedPurchase = unFinishedPurchase;
    }

    /**
     * Today's purchase count is Integer, while monthPurchaseNum further down is BigDecimal, so
     * adding today into the month needs a conversion such as BigDecimal.valueOf.
     */
    public Integer getTodayPurchaseNum() {
        return todayPurchaseNum;
    }

    public void setTodayPurchaseNum(Integer todayPurchaseNum) {
        this.todayPurchaseNum = todayPurchaseNum;
    }

    public BigDecimal getTodayPurchaseMoney() {
        return todayPurchaseMoney;
    }

    public void setTodayPurchaseMoney(BigDecimal todayPurchaseMoney) {
        this.todayPurchaseMoney = todayPurchaseMoney;
    }

    public Integer getTodayMoveNum() {
        return todayMoveNum;
    }

    public void setTodayMoveNum(Integer todayMoveNum) {
        this.todayMoveNum = todayMoveNum;
    }

    public BigDecimal getTodayMoveMoney() {
        return todayMoveMoney;
    }

    public void setTodayMoveMoney(BigDecimal todayMoveMoney) {
        this.todayMoveMoney = todayMoveMoney;
    }

    /**
     * Today's return figures are independent of the monthly ones; nothing adds todayReturnNum into
     * monthReturnNum.
     */
    public Integer getTodayReturnNum() {
        return todayReturnNum;
    }

    public void setTodayReturnNum(Integer todayReturnNum) {
        this.todayReturnNum = todayReturnNum;
    }

    public BigDecimal getTodayReturnMoney() {
        return todayReturnMoney;
    }

    public void setTodayReturnMoney(BigDecimal todayReturnMoney) {
        this.todayReturnMoney = todayReturnMoney;
    }
    /**
     * Returns the stored amount as set, or null when it was never set.
     */
    public BigDecimal getLmonthReceivableMoney() {
        return lmonthReceivableMoney;
    }
    public void setLmonthReceivableMoney(BigDecimal lmonthReceivableMoney) {
        this.lmonthReceivableMoney = lmonthReceivableMoney;
    }
    /**
     * Monthly purchase count uses BigDecimal, so a value like 3 may come back as 3 or 3.00
     * depending on how it was built, which matters for equals but not for compareTo.
     */
    public BigDecimal getMonthPurchaseNum() {
        return monthPurchaseNum;
    }
    public void setMonthPurchaseNum(BigDecimal monthPurchaseNum) {
        this.monthPurchaseNum = monthPurchaseNum;
    }
    public BigDecimal getMonthPurchaseMoney() {
        return monthPurchaseMoney;
    }
    public void setMonthPurchaseMoney(BigDecimal monthPurchaseMoney) {
        // Stores the monthly purchase amount as given, with no relation enforced to totalMoney or
        // todayPurchaseMoney.
        this.monthPurchaseMoney = monthPurchaseMoney;
    }

}
