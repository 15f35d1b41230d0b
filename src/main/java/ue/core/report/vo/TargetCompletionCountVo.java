/*
 * Holds one total of receivable money, target and completion rate as three independent BigDecimal
 * fields with plain accessors.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class TargetCompletionCountVo implements Serializable {
	private BigDecimal receivableMoney;// 应收金额
	private BigDecimal objective;// 目标
	/**
	 * Not computed from the two fields above; it keeps whatever setRate last stored, or null if
	 * setRate was never called.
	 */
	private BigDecimal rate;// 完成率

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

	public BigDecimal getObjective() {
		return objective;
	}

	public void setObjective(BigDecimal objective) {
		this.objective = objective;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
}
