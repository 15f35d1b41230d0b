/*
 * Describes one settlement method for a company: a name, which date the settlement term is based
 * on, a day count and a remark. The Deadline enum chooses between the order date, a settlement day
 * and an account-reconciliation day.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 结算方式。<br>
 * 此对象对应表bas_settlement。
 */
public final class Settlement extends SyncEntity {

    private static final long serialVersionUID = 812926451732125059L;

    /** 表名 */
    public static final String TABLE = "bas_settlement";

    /**
     * 结算期限。
     */
    public enum Deadline {
        orderDate, // 按单据日期
        settleDate, // 按结算日
        checkAccountDate // 按对账日
    }

    private String enterprise; // 公司
    private String name; // 名称
    private Deadline deadline; // 结算期限
    /**
     * Integer wrapper, so it may be null. The class stores it unchanged and does not check that it
     * is positive.
     */
    private Integer days; // 天数
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Deadline getDeadline() {
        return deadline;
    }

    public void setDeadline(Deadline deadline) {
        this.deadline = deadline;
    }

    public Integer getDays() {
        return days;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
