/*
 * Holds the header of a stock-check document: which warehouse was counted, on what date, and the
 * names of the checker and the stock keeper. It is a plain bean with no logic, and its status can
 * be set freely to either of its two values.
 */
package ue.core.biz.entity;

import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 盘点单
 */
public class CheckStock extends BaseEntity {

    /**
     * Matched by Java serialization against serialized instances. Changing it breaks loading of
     * earlier serialized forms.
     */
    private static final long serialVersionUID = -5445489371390969369L;

    /**
     * New instances start with a null status. No rule here stops a change from finished back to
     * created.
     */
    public enum Status {
        created,
        finished
    }

    private String enterprise; // 所属企业
    private String code; // 盘点单号
    private Status status; // 状态
    private String warehouse; // 盘点仓库
    /**
     * Stores and returns the Date object itself, so callers share the same mutable instance.
     */
    private Date checkDate; // 盘点日期
    /**
     * Only names are kept for the checker and the stock keeper, with no id field beside either.
     * BorrowInOut and DeliveryAccounts, by contrast, keep an operator id next to the name.
     */
    private String checkerName; // 盘点人名称
    private String operatorName; // 库管员名称
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(Date checkDate) {
        this.checkDate = checkDate;
    }

    public String getCheckerName() {
        return checkerName;
    }

    public void setCheckerName(String checkerName) {
        this.checkerName = checkerName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
