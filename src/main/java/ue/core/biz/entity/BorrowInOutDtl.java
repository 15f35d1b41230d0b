/*
 * Holds one line of a borrow document: a goods item with a borrow-in group (unit, quantity, price,
 * money) and a matching borrow-out group. It also keeps a pointer back to a borrow-in document and
 * line. Every field is set and read directly with no checks, so both groups may be filled on the
 * same line, or neither.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 借入借出单明细
 */
public class BorrowInOutDtl extends BaseEntity {

    /**
     * Used by Java serialization to match serialized instances to this class. Changing it breaks
     * loading of earlier serialized forms.
     */
    private static final long serialVersionUID = -8464182119506764552L;

    private String enterprise; // 所属企业
    private String goods; // 产品
    private String inUnit; // 借入单位
    private BigDecimal inQty; // 借入数量
    private BigDecimal inPrice; // 借入单价
    /**
     * inMoney is stored, not computed. A line with inQty 3 and inPrice 2.50 keeps whatever inMoney
     * is set, which need not be 7.50.
     */
    private BigDecimal inMoney; // 借入金额
    private String outUnit; // 借出单位
    private BigDecimal outQty; // 借出数量
    private BigDecimal outPrice; // 借出单价
    /**
     * outMoney is likewise independent of outQty and outPrice. Any rounding or recomputation
     * happens outside this class.
     */
    private BigDecimal outMoney; // 借出金额
    /**
     * The code and the detail id are separate strings. Nothing checks that they agree with each
     * other, that either names an existing record, or that both are set together.
     */
    private String otherInCode; // 来源借入单编号
    private String otherInDtlId; // 来源借入单明细
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getInUnit() {
        return inUnit;
    }

    public void setInUnit(String inUnit) {
        this.inUnit = inUnit;
    }

    public BigDecimal getInQty() {
        return inQty;
    }

    public void setInQty(BigDecimal inQty) {
        this.inQty = inQty;
    }

    public BigDecimal getInPrice() {
        return inPrice;
    }

    public void setInPrice(BigDecimal inPrice) {
        this.inPrice = inPrice;
    }

    public BigDecimal getInMoney() {
        return inMoney;
    }

    public void setInMoney(BigDecimal inMoney) {
        this.inMoney = inMoney;
    }

    public String getOutUnit() {
        return outUnit;
    }

    public void setOutUnit(String outUnit) {
        this.outUnit = outUnit;
    }

    public BigDecimal getOutQty() {
        return outQty;
    }

    public void setOutQty(BigDecimal outQty) {
        this.outQty = outQty;
    }

    public BigDecimal getOutPrice() {
        return outPrice;
    }

    public void setOutPrice(BigDecimal outPrice) {
        this.outPrice = outPrice;
    }

    public BigDecimal getOutMoney() {
        return outMoney;
    }

    public void setOutMoney(BigDecimal outMoney) {
        this.outMoney = outMoney;
    }

    public String getOtherInCode() {
        return otherInCode;
    }

    public void setOtherInCode(String otherInCode) {
        this.otherInCode = otherInCode;
    }

    public String getOtherInDtlId() {
        return otherInDtlId;
    }

    public void setOtherInDtlId(String otherInDtlId) {
        this.otherInDtlId = otherInDtlId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
