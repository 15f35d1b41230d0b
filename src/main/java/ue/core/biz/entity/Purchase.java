/*
 * Holds the header of a purchase or purchase-return document as a mutable bean. It keeps the code,
 * type, status, supplier, warehouse, two dates and buyer, plus the quantity and money totals and
 * the payable, paid and debt amounts. Getters and setters pass values through unchanged. No total
 * or balance is derived inside this class, either from PurchaseDtl lines or from one another.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 采购单
 */
public class Purchase extends BaseEntity {

    private static final long serialVersionUID = -5296358531142323785L;

    /**
     * The declared order created, approved, finished gives ordinals 0, 1 and 2. Reordering the
     * constants changes ordinal() and compareTo, and nothing here limits transitions.
     */
    public enum Status {
        created,
        approved,
        finished
    }

    /**
     * type and status are independent fields, so either Type value can carry any Status.
     * Enum.valueOf is case-sensitive, so "ReturnsPurchase" would not resolve to returnsPurchase.
     */
    public enum Type {
        purchase, // 采购
        returnsPurchase // 采购退货
    }

    private String enterprise; // 所属企业
    private String code; // 单据编号
    private Type type; // 类型
    private Status status; // 状态
    private String supplier; // 供应商
    private String supplierName; // 供应商名称
    private String warehouse; // 仓库
    private Date purchaseDate; // 采购日期
    /**
     * purchaseDate and inDate are both kept. Either may be null, and neither is checked against
     * the other.
     */
    private Date inDate; // 入库日期
    private String operator; // 采购员
    private String operatorName; // 采购员名称
    private BigDecimal totalQty; // 汇总数量
    private BigDecimal totalMoney; // 汇总金额
    /**
     * payableMoney, paidMoney and debtMoney are separate fields, and the class never computes one
     * from the others. A caller that changes one must update the others itself.
     */
    private BigDecimal payableMoney; // 应付金额
    private BigDecimal paidMoney; // 已付金额
    private BigDecimal debtMoney; // 欠款金额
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

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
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

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public Date getInDate() {
        return inDate;
    }

    /**
     * Setters keep the caller's Date instances and getters return them, so mutating a returned
     * date alters this document.
     */
    public void setInDate(Date inDate) {
        this.inDate = inDate;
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

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public BigDecimal getPayableMoney() {
        return payableMoney;
    }

    public void setPayableMoney(BigDecimal payableMoney) {
        this.payableMoney = payableMoney;
    }

    public BigDecimal getPaidMoney() {
        return paidMoney;
    }

    public void setPaidMoney(BigDecimal paidMoney) {
        this.paidMoney = paidMoney;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
