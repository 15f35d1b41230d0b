/*
 * Holds one row of target completion for an entity identified by id, name and departmentId. It
 * carries the same three money figures as TargetCompletionCountVo, all set and read through plain
 * accessors.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class TargetCompletionVo implements Serializable {
	private String id;
	private String name;
	private String departmentId;
	private BigDecimal receivableMoney;// 应收金额
	private BigDecimal objective;// 目标
	/**
	 * Stored independently of receivableMoney and objective, since nothing here divides one by the
	 * other, so the value read back is whatever setRate last stored.
	 */
	private BigDecimal rate;// 完成率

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

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

}
