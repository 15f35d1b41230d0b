/*
 * Records one customer visit line: the company, the parent visit, the customer and route, the
 * visit date and a remark. The customerVisit String links each line to its parent visit; nothing
 * here checks that this link, the customer or the route exist.
 */
package ue.core.bas.entity;

import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 客户巡访明细。
 */
public class CustomerVisitDtl extends BaseEntity {

    private static final long serialVersionUID = 2430936519752189141L;

    private String enterprise; // 公司
    private String customerVisit; // 客户巡访
    private String customer; // 客户
    private String route; // 线路
    /**
     * Holds a mutable Date reference; setVisitDate stores it without copying, so later changes to
     * the caller's Date show up here.
     */
    private Date visitDate; // 巡访日期
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getCustomerVisit() {
        return customerVisit;
    }

    public void setCustomerVisit(String customerVisit) {
        this.customerVisit = customerVisit;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public Date getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
