/*
 * Carries the figures of one brand analysis as a plain bean: stock, purchase, sales, cost, fee and
 * after-sales amounts as BigDecimal, plus three row lists of SaleReportVo and one list of
 * GoodsPrice. Nothing is computed inside. The caller fills each field through its setter and
 * readers take it back through the matching getter, so every ratio, average and total is only what
 * the caller stored. Many domestic figures have a twin prefixed ex that holds the foreign-trade
 * amount, and the two sets are filled separately. Every field starts null. Java serialization of a
 * filled instance also needs its lists and their elements to be serializable.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import ue.core.bas.entity.GoodsPrice;

/**
 * 品牌分析 包含 商品销售情况汇总表 商品销售排行榜 商品销售统计表 客户销售总用户 销售员业绩统计表
 * 
 * 
 */
public final class BrandAnalysisVo implements Serializable {

	/**
	 * The setter keeps the caller's list and the getter hands back that same object, so a change
	 * made through either side shows in this report. The field stays null, not empty, until it is
	 * set.
	 */
	private List<GoodsPrice> goodsPrices; // 商品价格
	/**
	 * Quantity and share are set separately. This class never derives stockRate from stockQty or
	 * stockMoney, so whoever fills them must keep them consistent.
	 */
	private BigDecimal stockQty;// 库存数
	private BigDecimal stockRate;// 库存占比
	/**
	 * This field is independent of goodsPurchasePrice further down, whose comment also describes a
	 * last purchase price. Each has its own accessors and neither is copied into the other, so a
	 * change must target the one the report actually reads.
	 */
	private BigDecimal lastPurchasePrice;// 最后一次采购单价
	private BigDecimal goodsCostPrice;// 商品成本价，商品静态成本单价
	private BigDecimal saleOrderMoney; // 销售额
	private BigDecimal saleAllowancesMoney; // 折让金额
	/**
	 * This is a per-unit average, unlike saleAllowancesMoney, which holds an amount. No division
	 * happens here, so the value must arrive already averaged.
	 */
	private BigDecimal allowanceMoney; // 商品销售平均折让单价
	private BigDecimal giftLuQty;// 赠送数
	/**
	 * This is also a per-unit average and sits beside giftLuQty, but this class does not multiply
	 * or divide the two.
	 */
	private BigDecimal giftMoney;// 商品销售平均赠送单价
	private BigDecimal shipCost; // 产品销售成本(货值成本)
	private BigDecimal giftCost; // 产品赠送成本(赠送成本)
	/**
	 * The value is stored as given; how the fixed cost is allocated is decided outside this class.
	 */
	private BigDecimal unitFixedCost;// 分摊固定成本
	/**
	 * The foreign-trade counterparts of shipLuQty, shipMoney and the allowance, gift and cost
	 * fields start here. None falls back to its domestic counterpart, so an unset ex figure reads
	 * null even when the domestic one is filled.
	 */
	private BigDecimal exshipLuQty;// 外贸销售数
	private BigDecimal exshipMoney;// 外贸销售额
	private BigDecimal exallowanceMoney;// 外贸折让金额
	private BigDecimal exgiftLuQty;// 外贸赠送数
	private BigDecimal exgiftMoney;// 外贸赠送额
	private BigDecimal exshipCost;// 外贸产品销售成本(货值成本)
	private BigDecimal exgiftCost;// 外贸产品赠送成本
	private BigDecimal exunitFixedCost;// 外贸分摊固定成本

	/**
	 * Invoiced, ordered and planned purchase amounts are three separate totals, and none is
	 * derived from another here.
	 */
	private BigDecimal billingPurchaseMoney; // 采购开票额
	private BigDecimal purchaseOrderMoney;// 采购订单额
	private BigDecimal purchasePlanMoney;// 采购计划额

	/**
	 * This sits next to purchasePlanMoney but is never compared with it in this class. Any
	 * achievement ratio has to be worked out by the caller.
	 */
	private BigDecimal purchaseTotalMoney;// 达成额
	private BigDecimal purchaseInMoney;// 进货额
	/**
	 * This shares its comment wording with saleReturnMoney below, and returnMoney near the end is
	 * also a return amount. All three are distinct fields, so the accessor a report column calls
	 * is the only thing that decides which one it shows.
	 */
	private BigDecimal returnPurchaseMoney; // 退货金额
	private BigDecimal stockMoney;// 库存金额
	/**
	 * Quantity, amount and share of slow-selling stock are filled independently, and unsalableRate
	 * is not worked out from the other two here.
	 */
	private BigDecimal unsalableQty; // 滞销数量
	private BigDecimal unsalableMoney; // 滞销金额
	private BigDecimal unsalableRate; // 滞销占比
	private BigDecimal aveCost;// 平均成本金额
	/**
	 * Because this is a BigDecimal, fractional days can be carried; any rounding happens where the
	 * value is set.
	 */
	private BigDecimal turnoverDay;// 周转天数
	private BigDecimal saleReturnMoney; // 退货金额
	/**
	 * Sales, return and gift cost amounts are separate, and no total or net cost is formed from
	 * them in this class.
	 */
	private BigDecimal saleCostMoney;// 成本额
	private BigDecimal returnCostMoney; // 退货成本
	private BigDecimal giftCostMoney;// 赠送成本额
	/**
	 * Each fee figure from here on is held on its own. Approved and outstanding amounts are not
	 * added together in this class.
	 */
	private BigDecimal approvedFeeMoney; // 费用支出
	private BigDecimal unFinishedFeeMoney;// 费用待完成额
	/**
	 * This differs from approvedFactoryFeeMoney on the next line only in word order. The two are
	 * distinct fields with distinct accessors, so a change must use the exact name the reading
	 * code expects.
	 */
	private BigDecimal approvedFeeFactoryMoney; // 工厂费
	private BigDecimal approvedFactoryFeeMoney; // 工厂费用
	private BigDecimal unFinishedFactoryFeeMoney; // 工厂待完成费用
	private BigDecimal innerFeeMoney;// 内部费用支出
	private BigDecimal unFinishedInnerFeeMoney; // 内部费用待完成额
	/**
	 * The foreign-trade counterparts of saleOrderMoney, saleAllowancesMoney and the return, cost
	 * and fee amounts above start here. Each ex field is set and read on its own.
	 */
	private BigDecimal exsaleOrderMoney; // 外贸销售额
	private BigDecimal exsaleAllowancesMoney; // 外贸折让金额
	private BigDecimal exsaleReturnMoney;// 外贸退货金额
	private BigDecimal exsaleCostMoney;// 外贸成本额
	private BigDecimal exreturnCostMoney;// 外贸退货成本
	private BigDecimal exgiftCostMoney;// 外贸赠送成本额
	private BigDecimal exapprovedFeeMoney;// 外贸费用支出
	private BigDecimal exunFinishedFeeMoney;// 外贸费用待完成额
	/**
	 * This has the same near-identical pairing as the domestic factory fees:
	 * exapprovedFeeFactoryMoney and exapprovedFactoryFeeMoney are separate fields.
	 */
	private BigDecimal exapprovedFeeFactoryMoney;// 外贸工厂费
	private BigDecimal exapprovedFactoryFeeMoney;// 外贸工厂费用
	private BigDecimal exunFinishedFactoryFeeMoney;// 外贸工厂待完成费用
	private BigDecimal exinnerFeeMoney;// 外贸内部费用支出
	private BigDecimal exunFinishedInnerFeeMoney;// 外贸内部待完成费用

	// 出货
	private BigDecimal shipLuQty; // 商品出货数量
	/**
	 * Shipment count and amount sit apart from saleOrderMoney, and nothing here ties the shipped
	 * total to the ordered one.
	 */
	private BigDecimal shipMoney; // 商品出货总额
	/**
	 * This is an average number of days carried as a BigDecimal; the averaging is done before the
	 * value is set.
	 */
	private BigDecimal marketableDay; // 商品平均上市天数 ，商品最后一次采购到销售的平均天数

	// 销售
	private BigDecimal returnRate; // 售后退货率

	// 成本
	private BigDecimal goodsPurchasePrice; // 商品最后一次采购价

	/**
	 * The net sales amount is stored, not computed from saleOrderMoney, allowances and returns. If
	 * those change, the caller must reset this as well.
	 */
	private BigDecimal salePurityMoney; // 销售净额
	/**
	 * These are held apart from unFinishedInnerFeeMoney and unFinishedFactoryFeeMoney above, and
	 * nothing here sums those into these two totals.
	 */
	private BigDecimal prepayFeeMoney; // 待完成 内部费用合计
	private BigDecimal paidFactoryFeeMoney; // 待完成 工厂费用合计

	/**
	 * These are rows of SaleReportVo, the same row type used by goodsLists and salemanLists. The
	 * list is kept by reference and starts null.
	 */
	private List<SaleReportVo> customerLists;// 客户维护情况
	/**
	 * This count is held as a BigDecimal and is not recomputed from customerLists, so it can
	 * differ from the list size if only one of them is updated.
	 */
	private BigDecimal customerAchieveNums;// 客户达成数
	/**
	 * The value is stored as supplied; no denominator for the coverage is kept in this class.
	 */
	private BigDecimal customerCoverRate;// 客户覆盖率

	/**
	 * Ranking lists are not sorted here, so their order is exactly the order of the list passed to
	 * the setter.
	 */
	private List<SaleReportVo> goodsLists;// 商品详情排行
	private List<SaleReportVo> salemanLists;// 销售员详情排行
	private BigDecimal payableMoney; // 售后应收金额
	private BigDecimal returnMoney; // 售后退货金额
	/**
	 * returnRate is stored apart from returnQty and returnMoney and is not derived from them here.
	 */
	private BigDecimal returnQty; // 售后退货数量

	/**
	 * Each accessor below only reads or writes its one field, with no null check, default or copy.
	 * A getter for a field that was never set returns null, so arithmetic on its result needs a
	 * null guard.
	 */
	public BigDecimal getShipLuQty() {
		return shipLuQty;
	}

	public void setShipLuQty(BigDecimal shipLuQty) {
		this.shipLuQty = shipLuQty;
	}

	public BigDecimal getShipMoney() {
		return shipMoney;
	}

	public void setShipMoney(BigDecimal shipMoney) {
		this.shipMoney = shipMoney;
	}

	public BigDecimal getAllowanceMoney() {
		return allowanceMoney;
	}

	public void setAllowanceMoney(BigDecimal allowanceMoney) {
		this.allowanceMoney = allowanceMoney;
	}

	public BigDecimal getGiftLuQty() {
		return giftLuQty;
	}

	public void setGiftLuQty(BigDecimal giftLuQty) {
		this.giftLuQty = giftLuQty;
	}

	public BigDecimal getGiftMoney() {
		return giftMoney;
	}

	public void setGiftMoney(BigDecimal giftMoney) {
		this.giftMoney = giftMoney;
	}

	public BigDecimal getShipCost() {
		return shipCost;
	}

	public void setShipCost(BigDecimal shipCost) {
		this.shipCost = shipCost;
	}

	public BigDecimal getGiftCost() {
		return giftCost;
	}

	public void setGiftCost(BigDecimal giftCost) {
		this.giftCost = giftCost;
	}

	public BigDecimal getUnitFixedCost() {
		return unitFixedCost;
	}

	public void setUnitFixedCost(BigDecimal unitFixedCost) {
		this.unitFixedCost = unitFixedCost;
	}

	public BigDecimal getExshipLuQty() {
		return exshipLuQty;
	}

	public void setExshipLuQty(BigDecimal exshipLuQty) {
		this.exshipLuQty = exshipLuQty;
	}

	public BigDecimal getExshipMoney() {
		return exshipMoney;
	}

	public void setExshipMoney(BigDecimal exshipMoney) {
		this.exshipMoney = exshipMoney;
	}

	public BigDecimal getExallowanceMoney() {
		return exallowanceMoney;
	}

	public void setExallowanceMoney(BigDecimal exallowanceMoney) {
		this.exallowanceMoney = exallowanceMoney;
	}

	public BigDecimal getExgiftLuQty() {
		return exgiftLuQty;
	}

	public void setExgiftLuQty(BigDecimal exgiftLuQty) {
		this.exgiftLuQty = exgiftLuQty;
	}

	public BigDecimal getExgiftMoney() {
		return exgiftMoney;
	}

	public void setExgiftMoney(BigDecimal exgiftMoney) {
		this.exgiftMoney = exgiftMoney;
	}

	public BigDecimal getExshipCost() {
		return exshipCost;
	}

	public void setExshipCost(BigDecimal exshipCost) {
		this.exshipCost = exshipCost;
	}

	public BigDecimal getExgiftCost() {
		return exgiftCost;
	}

	public void setExgiftCost(BigDecimal exgiftCost) {
		this.exgiftCost = exgiftCost;
	}

	public BigDecimal getExunitFixedCost() {
		return exunitFixedCost;
	}

	public void setExunitFixedCost(BigDecimal exunitFixedCost) {
		this.exunitFixedCost = exunitFixedCost;
	}

	public BigDecimal getBillingPurchaseMoney() {
		return billingPurchaseMoney;
	}

	public void setBillingPurchaseMoney(BigDecimal billingPurchaseMoney) {
		this.billingPurchaseMoney = billingPurchaseMoney;
	}

	public BigDecimal getPurchaseOrderMoney() {
		return purchaseOrderMoney;
	}

	public void setPurchaseOrderMoney(BigDecimal purchaseOrderMoney) {
		this.purchaseOrderMoney = purchaseOrderMoney;
	}

	public BigDecimal getPurchasePlanMoney() {
		return purchasePlanMoney;
	}

	public void setPurchasePlanMoney(BigDecimal purchasePlanMoney) {
		this.purchasePlanMoney = purchasePlanMoney;
	}

	public BigDecimal getPurchaseTotalMoney() {
		return purchaseTotalMoney;
	}

	public void setPurchaseTotalMoney(BigDecimal purchaseTotalMoney) {
		this.purchaseTotalMoney = purchaseTotalMoney;
	}

	public BigDecimal getPurchaseInMoney() {
		return purchaseInMoney;
	}

	public void setPurchaseInMoney(BigDecimal purchaseInMoney) {
		this.purchaseInMoney = purchaseInMoney;
	}

	public BigDecimal getReturnPurchaseMoney() {
		return returnPurchaseMoney;
	}

	public void setReturnPurchaseMoney(BigDecimal returnPurchaseMoney) {
		this.returnPurchaseMoney = returnPurchaseMoney;
	}

	public BigDecimal getPayableMoney() {
		return payableMoney;
	}

	public void setPayableMoney(BigDecimal payableMoney) {
		this.payableMoney = payableMoney;
	}

	public BigDecimal getStockQty() {
		return stockQty;
	}

	public void setStockQty(BigDecimal stockQty) {
		this.stockQty = stockQty;
	}

	public BigDecimal getStockMoney() {
		return stockMoney;
	}

	public void setStockMoney(BigDecimal stockMoney) {
		this.stockMoney = stockMoney;
	}

	public BigDecimal getStockRate() {
		return stockRate;
	}

	public void setStockRate(BigDecimal stockRate) {
		this.stockRate = stockRate;
	}

	public BigDecimal getUnsalableQty() {
		return unsalableQty;
	}

	public void setUnsalableQty(BigDecimal unsalableQty) {
		this.unsalableQty = unsalableQty;
	}

	public BigDecimal getUnsalableMoney() {
		return unsalableMoney;
	}

	public void setUnsalableMoney(BigDecimal unsalableMoney) {
		this.unsalableMoney = unsalableMoney;
	}

	public BigDecimal getUnsalableRate() {
		return unsalableRate;
	}

	public void setUnsalableRate(BigDecimal unsalableRate) {
		this.unsalableRate = unsalableRate;
	}

	public BigDecimal getAveCost() {
		return aveCost;
	}

	public void setAveCost(BigDecimal aveCost) {
		this.aveCost = aveCost;
	}

	public BigDecimal getTurnoverDay() {
		return turnoverDay;
	}

	public void setTurnoverDay(BigDecimal turnoverDay) {
		this.turnoverDay = turnoverDay;
	}

	public BigDecimal getMarketableDay() {
		return marketableDay;
	}

	public void setMarketableDay(BigDecimal marketableDay) {
		this.marketableDay = marketableDay;
	}

	public BigDecimal getReturnQty() {
		return returnQty;
	}

	public void setReturnQty(BigDecimal returnQty) {
		this.returnQty = returnQty;
	}

	public BigDecimal getReturnMoney() {
		return returnMoney;
	}

	public void setReturnMoney(BigDecimal returnMoney) {
		this.returnMoney = returnMoney;
	}

	public BigDecimal getReturnRate() {
		return returnRate;
	}

	public void setReturnRate(BigDecimal returnRate) {
		this.returnRate = returnRate;
	}

	public BigDecimal getLastPurchasePrice() {
		return lastPurchasePrice;
	}

	public void setLastPurchasePrice(BigDecimal lastPurchasePrice) {
		this.lastPurchasePrice = lastPurchasePrice;
	}

	public BigDecimal getGoodsCostPrice() {
		return goodsCostPrice;
	}

	public void setGoodsCostPrice(BigDecimal goodsCostPrice) {
		this.goodsCostPrice = goodsCostPrice;
	}

	public BigDecimal getGoodsPurchasePrice() {
		return goodsPurchasePrice;
	}

	public void setGoodsPurchasePrice(BigDecimal goodsPurchasePrice) {
		this.goodsPurchasePrice = goodsPurchasePrice;
	}

	public List<GoodsPrice> getGoodsPrices() {
		return goodsPrices;
	}

	/**
	 * The setter keeps the passed reference; passing null puts the field back to its initial
	 * state.
	 */
	public void setGoodsPrices(List<GoodsPrice> goodsPrices) {
		this.goodsPrices = goodsPrices;
	}

	public BigDecimal getSalePurityMoney() {
		return salePurityMoney;
	}

	public void setSalePurityMoney(BigDecimal salePurityMoney) {
		this.salePurityMoney = salePurityMoney;
	}

	public BigDecimal getPrepayFeeMoney() {
		return prepayFeeMoney;
	}

	public void setPrepayFeeMoney(BigDecimal prepayFeeMoney) {
		this.prepayFeeMoney = prepayFeeMoney;
	}

	public BigDecimal getPaidFactoryFeeMoney() {
		return paidFactoryFeeMoney;
	}

	public void setPaidFactoryFeeMoney(BigDecimal paidFactoryFeeMoney) {
		this.paidFactoryFeeMoney = paidFactoryFeeMoney;
	}

	public List<SaleReportVo> getCustomerLists() {
		return customerLists;
	}

	/**
	 * The setter stores the list itself, so later edits the caller makes to it appear in this
	 * report.
	 */
	public void setCustomerLists(List<SaleReportVo> customerLists) {
		this.customerLists = customerLists;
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

	public List<SaleReportVo> getGoodsLists() {
		return goodsLists;
	}

	public void setGoodsLists(List<SaleReportVo> goodsLists) {
		this.goodsLists = goodsLists;
	}

	public List<SaleReportVo> getSalemanLists() {
		return salemanLists;
	}

	/**
	 * Like the other list setters, this stores the reference as passed, so readers can still tell
	 * an empty list from null.
	 */
	public void setSalemanLists(List<SaleReportVo> salemanLists) {
		this.salemanLists = salemanLists;
	}

	public BigDecimal getSaleOrderMoney() {
		return saleOrderMoney;
	}

	public void setSaleOrderMoney(BigDecimal saleOrderMoney) {
		this.saleOrderMoney = saleOrderMoney;
	}

	public BigDecimal getSaleAllowancesMoney() {
		return saleAllowancesMoney;
	}

	public void setSaleAllowancesMoney(BigDecimal saleAllowancesMoney) {
		this.saleAllowancesMoney = saleAllowancesMoney;
	}

	public BigDecimal getSaleReturnMoney() {
		return saleReturnMoney;
	}

	public void setSaleReturnMoney(BigDecimal saleReturnMoney) {
		this.saleReturnMoney = saleReturnMoney;
	}

	public BigDecimal getSaleCostMoney() {
		return saleCostMoney;
	}

	public void setSaleCostMoney(BigDecimal saleCostMoney) {
		this.saleCostMoney = saleCostMoney;
	}

	public BigDecimal getReturnCostMoney() {
		return returnCostMoney;
	}

	public void setReturnCostMoney(BigDecimal returnCostMoney) {
		this.returnCostMoney = returnCostMoney;
	}

	public BigDecimal getGiftCostMoney() {
		return giftCostMoney;
	}

	public void setGiftCostMoney(BigDecimal giftCostMoney) {
		this.giftCostMoney = giftCostMoney;
	}

	public BigDecimal getApprovedFeeMoney() {
		return approvedFeeMoney;
	}

	public void setApprovedFeeMoney(BigDecimal approvedFeeMoney) {
		this.approvedFeeMoney = approvedFeeMoney;
	}

	public BigDecimal getUnFinishedFeeMoney() {
		return unFinishedFeeMoney;
	}

	public void setUnFinishedFeeMoney(BigDecimal unFinishedFeeMoney) {
		this.unFinishedFeeMoney = unFinishedFeeMoney;
	}

	public BigDecimal getApprovedFeeFactoryMoney() {
		return approvedFeeFactoryMoney;
	}

	public void setApprovedFeeFactoryMoney(BigDecimal approvedFeeFactoryMoney) {
		this.approvedFeeFactoryMoney = approvedFeeFactoryMoney;
	}

	public BigDecimal getApprovedFactoryFeeMoney() {
		return approvedFactoryFeeMoney;
	}

	public void setApprovedFactoryFeeMoney(BigDecimal approvedFactoryFeeMoney) {
		this.approvedFactoryFeeMoney = approvedFactoryFeeMoney;
	}

	public BigDecimal getUnFinishedFactoryFeeMoney() {
		return unFinishedFactoryFeeMoney;
	}

	public void setUnFinishedFactoryFeeMoney(BigDecimal unFinishedFactoryFeeMoney) {
		this.unFinishedFactoryFeeMoney = unFinishedFactoryFeeMoney;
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

	/**
	 * From here the accessors cover the foreign-trade sales, cost and fee fields. Each touches
	 * only its own field and never adds in the domestic amount.
	 */
	public BigDecimal getExsaleOrderMoney() {
		return exsaleOrderMoney;
	}

	public void setExsaleOrderMoney(BigDecimal exsaleOrderMoney) {
		this.exsaleOrderMoney = exsaleOrderMoney;
	}

	public BigDecimal getExsaleAllowancesMoney() {
		return exsaleAllowancesMoney;
	}

	public void setExsaleAllowancesMoney(BigDecimal exsaleAllowancesMoney) {
		this.exsaleAllowancesMoney = exsaleAllowancesMoney;
	}

	public BigDecimal getExsaleReturnMoney() {
		return exsaleReturnMoney;
	}

	public void setExsaleReturnMoney(BigDecimal exsaleReturnMoney) {
		this.exsaleReturnMoney = exsaleReturnMoney;
	}

	public BigDecimal getExsaleCostMoney() {
		return exsaleCostMoney;
	}

	public void setExsaleCostMoney(BigDecimal exsaleCostMoney) {
		this.exsaleCostMoney = exsaleCostMoney;
	}

	public BigDecimal getExreturnCostMoney() {
		return exreturnCostMoney;
	}

	public void setExreturnCostMoney(BigDecimal exreturnCostMoney) {
		this.exreturnCostMoney = exreturnCostMoney;
	}

	public BigDecimal getExgiftCostMoney() {
		return exgiftCostMoney;
	}

	public void setExgiftCostMoney(BigDecimal exgiftCostMoney) {
		this.exgiftCostMoney = exgiftCostMoney;
	}

	public BigDecimal getExapprovedFeeMoney() {
		return exapprovedFeeMoney;
	}

	public void setExapprovedFeeMoney(BigDecimal exapprovedFeeMoney) {
		this.exapprovedFeeMoney = exapprovedFeeMoney;
	}

	public BigDecimal getExunFinishedFeeMoney() {
		return exunFinishedFeeMoney;
	}

	public void setExunFinishedFeeMoney(BigDecimal exunFinishedFeeMoney) {
		this.exunFinishedFeeMoney = exunFinishedFeeMoney;
	}

	public BigDecimal getExapprovedFeeFactoryMoney() {
		return exapprovedFeeFactoryMoney;
	}

	public void setExapprovedFeeFactoryMoney(BigDecimal exapprovedFeeFactoryMoney) {
		this.exapprovedFeeFactoryMoney = exapprovedFeeFactoryMoney;
	}

	public BigDecimal getExapprovedFactoryFeeMoney() {
		return exapprovedFactoryFeeMoney;
	}

	public void setExapprovedFactoryFeeMoney(BigDecimal exapprovedFactoryFeeMoney) {
		this.exapprovedFactoryFeeMoney = exapprovedFactoryFeeMoney;
	}

	public BigDecimal getExunFinishedFactoryFeeMoney() {
		return exunFinishedFactoryFeeMoney;
	}

	public void setExunFinishedFactoryFeeMoney(BigDecimal exunFinishedFactoryFeeMoney) {
		this.exunFinishedFactoryFeeMoney = exunFinishedFactoryFeeMoney;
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

}
