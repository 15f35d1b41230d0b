/*
 * Holds one hand-over-accounts record for a salesman: its status, the date and money of the last
 * hand-over, and a remark. Only accessors are present, so status changes only when a caller sets
 * it.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 交账表
 */
public final class HandOverAccounts extends BaseEntity {

    private static final long serialVersionUID = -7111435798899441484L;

    public final static String TABLE = "biz_hand_over_accounts";

    /**
     * Two states, created and finished, with no transition rule enforced in this class.
     */
    public enum Status {created, finished}

    private String enterprise;
    /**
     * Salesman ID, exchanged in JSON as salesmanId. salesmanName is a separate field and is not
     * derived from it.
     */
    @JSONField(name = "salesmanId")
    private String salesman;
    private String salesmanName;
    /**
     * The JSONField name matches the field name, so the JSON key stays status.
     */
    @JSONField(name = "status")
    private Status status;
    /**
     * Date of the previous hand-over, paired with lastHandOverMoney; either may be null.
     */
    private Date lastHandOverDate;
    private BigDecimal lastHandOverMoney;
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

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getLastHandOverDate() {
        return lastHandOverDate;
    }

    public void setLastHandOverDate(Date lastHandOverDate) {
        this.lastHandOverDate = lastHandOverDate;
    }

    public BigDecimal getLastHandOverMoney() {
        return lastHandOverMoney;
    }

    public void setLastHandOverMoney(BigDecimal lastHandOverMoney) {
        this.lastHandOverMoney = lastHandOverMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
