/*
 * Holds one ranked entry as a plain bean: a name with its quantity, money, gross profit, order
 * count, target, achievement, ratios and three pack-level quantities. The ratios are stored as
 * supplied, and nothing here divides one figure by another, so the code that builds the ranking
 * must set each rate. All fields start null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 品牌数据 包含 商品销售情况汇总表 商品销售排行榜 商品销售统计表
 * 
 * 
 */
public final class BrandRankVo implements Serializable {

	/**
	 * This is the label of the entry. The class puts no rule on it, and any sorting by it happens
	 * outside.
	 */
	private String name;
	private BigDecimal totalNum;// 产品数量
	private BigDecimal totalMoney; // 总额
	private BigDecimal totalPofit;// 毛利额

	/**
	 * This is an Integer, unlike the BigDecimal figures, so it holds whole counts only and is null
	 * until set. Unboxing a null into an int throws NullPointerException.
	 */
	private Integer orderNum; // 订单数

	private BigDecimal objective; // 业务员目标

	private BigDecimal mreceivableMoney;// 业绩
	/**
	 * This is not derived from objective and mreceivableMoney here, even though it sits beside
	 * them; the setter takes whatever value is passed.
	 */
	private BigDecimal rate;// 完成率

	private BigDecimal luQty;// 配比路数
	private BigDecimal midQty;// 配比中包
	private BigDecimal qty;// 配比箱数
	private BigDecimal totalPofitRate;// 毛利率
	private BigDecimal moneyRate;// 占比

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(BigDecimal totalNum) {
		this.totalNum = totalNum;
	}

	public BigDecimal getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}

	public BigDecimal getTotalPofit() {
		return totalPofit;
	}

	public void setTotalPofit(BigDecimal totalPofit) {
		this.totalPofit = totalPofit;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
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

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public BigDecimal getLuQty() {
		return luQty;
	}

	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}

	public BigDecimal getMidQty() {
		return midQty;
	}

	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getTotalPofitRate() {
		return totalPofitRate;
	}

	public void setTotalPofitRate(BigDecimal totalPofitRate) {
		this.totalPofitRate = totalPofitRate;
	}

	public BigDecimal getMoneyRate() {
		return moneyRate;
	}

	public void setMoneyRate(BigDecimal moneyRate) {
		this.moneyRate = moneyRate;
	}

}
