/*
 * Describes one item in an approval list: its kind, approval status, enterprise, applicant, apply
 * date, customer, fee name, amount and the reason it was not approved. The nested Type and Status
 * enums fix the allowed kinds and the two approval states. Everything else is a plain accessor
 * added on top of BaseEntity, with no checks.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

public final class UnApprovedItemVo extends BaseEntity {
    private String itemId;
    private Type type;
    private Status status;
    private String enterprise;
    private Date applyDate;
    private String customerName;
    private String feeName;
    /**
     * money is a BigDecimal stored as given, with no sign or range check here.
     */
    private BigDecimal money;
    /**
     * unapprovedReason is free text, and nothing here clears it or checks it against status.
     */
    private String unapprovedReason;
    private String applicant;

    /**
     * The kinds mix order types with fee and customer applications. Enum.name and valueOf use
     * these exact identifiers, so renaming a constant changes how it is written and parsed by
     * name.
     */
    public enum Type {
        beginSalesOrder,
        salesOrder,
        returnOrder,
        allowancesOrder,
        beddingOrder,
        oweGoodsOrder,
        deliveryGoodsOrder,
        feeApply,
        innerFeeApply,
        customerApply,
        seckillGoodsOrder
    }

    /**
     * Only two states are defined, and the status field can also be null until set.
     */
    public enum Status {
        unApproved,
        approved
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public String getUnapprovedReason() {
        return unapprovedReason;
    }

    public void setUnapprovedReason(String unapprovedReason) {
        this.unapprovedReason = unapprovedReason;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }
}
