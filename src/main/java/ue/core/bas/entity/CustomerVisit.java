/*
 * Records one customer visit: the enterprise, the visiting salesman, the visit date, whether it
 * was a single-customer or a route visit, and a remark. Fields are read and written only through
 * plain accessors with no checks.
 */
package ue.core.bas.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 客户巡访。
 */
public class CustomerVisit extends BaseEntity {
	/**
	 * 表名
	 */
	public static final String TABLE = "bas_customer_visit";
	
	private static final long serialVersionUID = -4992862212434437497L;
	
	/**
	 * 是否路线巡访。
	 */
	public enum Type {
		/**
		 * There are two kinds only, and a type that was never set leaves the field null rather
		 * than defaulting to either value.
		 */
		customer, route;
	}
	
	//取得公司
	private String enterprise;
	//取得巡访人id
	@JSONField(name = "salesmanId")
	private String  salesman;
	//巡访的日期
	private Date visitDate;
	//来自type的枚举值。是否路线巡访。customer，route。
	private Type type;
	//备注/描述
	private String remark;
	
	
	public String getEnterprise() {
		return enterprise;
	}
	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}
	public String getSalesman() {
		return salesman;
	}
	public void setSalesman(String salesman) {
		this.salesman = salesman;
	}
	public Date getVisitDate() {
		return visitDate;
	}
	/**
	 * Stores the given Date reference itself, so changing that object later also changes this
	 * visit's date.
	 */
	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}
	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
