/*
 * Holds the header of one stock-move document as a mutable bean: the source and target warehouse,
 * the document code, status and date, four summary figures, the people involved and a signature
 * image reference. Each private field is read and written only through its own getter and setter,
 * with no validation, defaulting or derivation. Every field is therefore null until set, and the
 * totals hold exactly what the caller stored. The enterprise, the warehouses and the people are
 * kept as String values rather than object references.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 移库单
 */
public class Move extends SyncEntity {

    /**
     * Java serialization compares this value when it reads a stored instance, so changing it makes
     * Move objects serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8707437198410497383L;

    /**
     * The declared order gives created ordinal 0 and finished ordinal 1, so reordering the
     * constants changes ordinal() and compareTo results. This nested Status is its own type and
     * cannot be assigned from another entity's Status.
     */
    public enum Status {
        created,
        finished
    }

    private String enterprise; // 所属企业
    private String warehouseOut; // 调出仓库
    private String warehouseIn; // 调入仓库
    private String code; // 单据编号
    private Status status; // 状态
    private Date moveDate; // 移库日期
    /**
     * No total is computed from MoveDtl lines in this class. Whoever builds the document must keep
     * all four consistent with its lines.
     */
    private BigDecimal totalLuQty; // 汇总整件数量
    private BigDecimal totalMidQty; // 汇总中件数量
    private BigDecimal totalQty; // 汇总散件数量
    private BigDecimal totalMoney; // 汇总金额
    private String operator; // 操作员
    private String operatorName; // 操作员名称
    private String handlers; // 经手人
    private String handlersName; // 经手人名称
    private String signatureImage; // 签名图片
    private String signatureImageUrl; // 签名图片地址
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getWarehouseOut() {
        return warehouseOut;
    }

    public void setWarehouseOut(String warehouseOut) {
        this.warehouseOut = warehouseOut;
    }

    public String getWarehouseIn() {
        return warehouseIn;
    }

    public void setWarehouseIn(String warehouseIn) {
        this.warehouseIn = warehouseIn;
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

    public Date getMoveDate() {
        return moveDate;
    }

    /**
     * The setter keeps the caller's Date instance and the getter returns that same instance, so
     * mutating either object later also changes this document's date.
     */
    public void setMoveDate(Date moveDate) {
        this.moveDate = moveDate;
    }

    public BigDecimal getTotalLuQty() {
        return totalLuQty;
    }

    public void setTotalLuQty(BigDecimal totalLuQty) {
        this.totalLuQty = totalLuQty;
    }

    public BigDecimal getTotalMidQty() {
        return totalMidQty;
    }

    public void setTotalMidQty(BigDecimal totalMidQty) {
        this.totalMidQty = totalMidQty;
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

    public String getHandlers() {
        return handlers;
    }

    public void setHandlers(String handlers) {
        this.handlers = handlers;
    }

    public String getHandlersName() {
        return handlersName;
    }

    public void setHandlersName(String handlersName) {
        this.handlersName = handlersName;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public void setSignatureImage(String signatureImage) {
        this.signatureImage = signatureImage;
    }

    public String getSignatureImageUrl() {
        return signatureImageUrl;
    }

    public void setSignatureImageUrl(String signatureImageUrl) {
        this.signatureImageUrl = signatureImageUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
