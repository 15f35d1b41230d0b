/*
 * Holds the header of a borrow-in or borrow-out document as a plain mutable bean. Each getter
 * returns its field directly and each setter replaces it, with no validation, defaults or derived
 * values. The contactType value says which kind of counterparty the contact field names. Separate
 * customerName and supplierName fields carry a display name for either kind. Line items use
 * BorrowInOutDtl, whose fields mirror the in and out sides kept here as inDate and outDate.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 借入借出单
 */
public class BorrowInOut extends BaseEntity {

    /**
     * Java serialization checks this value against the one recorded in a serialized instance, so
     * changing it makes earlier serialized forms of this class fail to load.
     */
    private static final long serialVersionUID = -247930177728018307L;

    /**
     * There are only two states and no transition logic. setStatus accepts either value at any
     * time, and a new instance holds null until one is set.
     */
    public enum Status {
        created,
        finished
    }

    /**
     * 往来单位类型
     */
    public enum ContactType {
        /**
         * Renaming a constant changes the text that name() prints and valueOf() accepts.
         * Reordering constants changes their ordinal() values.
         */
        customer, // 客户
        supplier // 供应商
    }

    private String enterprise; // 所属企业
    private String code; // 单据编号
    private Status status; // 状态
    /**
     * Nothing ties contactType to which name field is filled: a document may carry customerName,
     * supplierName, both or neither, whatever this says.
     */
    private ContactType contactType; // 往来单位类型
    private String contact; // 往来单位
    private String customerName; // 客户名称
    private String supplierName; // 供应商名称
    private String warehouse; // 仓库
    private String inoutTypeName; // 出入库类型
    /**
     * inDate and outDate are independent. Either may be null, and no order between them is
     * checked.
     */
    private Date inDate; // 借入日期
    private Date outDate; // 借出日期
    private String operator; // 经办人
    private String operatorName; // 经办人名称
    /**
     * The total is stored as given. Nothing in this class sums it from detail money, so it can
     * differ from the sum of the lines' inMoney or outMoney.
     */
    private BigDecimal totalMoney; // 汇总金额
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

    public ContactType getContactType() {
        return contactType;
    }

    public void setContactType(ContactType contactType) {
        this.contactType = contactType;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getInoutTypeName() {
        return inoutTypeName;
    }

    public void setInoutTypeName(String inoutTypeName) {
        this.inoutTypeName = inoutTypeName;
    }

    /**
     * Returns the stored Date object itself, so a caller that mutates it also changes this
     * document's date.
     */
    public Date getInDate() {
        return inDate;
    }

    public void setInDate(Date inDate) {
        this.inDate = inDate;
    }

    public Date getOutDate() {
        return outDate;
    }

    public void setOutDate(Date outDate) {
        this.outDate = outDate;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
