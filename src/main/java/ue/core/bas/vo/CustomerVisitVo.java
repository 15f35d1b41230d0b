/*
 * Extends CustomerVisit with a salesman name, a customer count and a routes string, all stored as
 * passed in. routes is a single String, so nothing here splits or validates it.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.CustomerVisit;

public final class CustomerVisitVo extends CustomerVisit{
	private String salesmanName;//业务员姓名
	private Integer customerNum;//客户数量
	private String routes;//线路
	public String getSalesmanName() {
		return salesmanName;
	}
	public void setSalesmanName(String salesmanName) {
		this.salesmanName = salesmanName;
	}
	
	public Integer getCustomerNum() {
		return customerNum;
	}
	public void setCustomerNum(Integer customerNum) {
		this.customerNum = customerNum;
	}
	public String getRoutes() {
		return routes;
	}
	public void setRoutes(String routes) {
		this.routes = routes;
	}
	


}
