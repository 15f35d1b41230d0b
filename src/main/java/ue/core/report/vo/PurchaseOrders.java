/*
 * Models purchase-report data with one type at two levels. An object can act as a container whose
 * gift, nonGift, paymentList and purchaseIn lists hold further PurchaseOrders. Each nested object
 * uses whichever goods, quantity, price, inbound, payment or order-header fields suit its row.
 * Accessors only store and return values, so totals, balances and amounts are never derived inside
 * the class. The nested Status enum gives the order's state as one of three constants.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Unlike the other report beans alongside it, this class is not final and can be subclassed. It is
 * Serializable with no declared serialVersionUID, and its nested lists serialize only if their
 * List implementation is itself serializable.
 */
public class PurchaseOrders implements Serializable {
    /**
     * The four list fields are null until set. Getters hand back the stored list itself, so adding
     * to the returned list changes this object's contents.
     */
    private List<PurchaseOrders> gift;       //采购赠品
    private List<PurchaseOrders> nonGift;    //非赠品
    private List<PurchaseOrders> paymentList;
    private List<PurchaseOrders> purchaseIn;

    private String goodsName;
    /**
     * purchaseOrderQty, inQty, unInQty, totalQty and qty are separate fields and none is derived
     * from another. For example, inQty 6 and unInQty 4 do not make purchaseOrderQty 10 unless a
     * caller sets it.
     */
    private BigDecimal purchaseOrderQty;     //采购订货数量
    private String purchaseOrderUnit;        //采购单位
    /**
     * There are two price fields, goodsPurchasePrice and purchaseOrderPrice, and money is not
     * computed from either. With purchaseOrderQty 10 and purchaseOrderPrice 2.5, money stays null
     * or keeps its prior value until setMoney(25) is called.
     */
    private BigDecimal goodsPurchasePrice;   //商品采购价
    private BigDecimal purchaseOrderPrice;   // 采购价
    private BigDecimal money;                // 预计采购金额

    private String inUnit;                   // 入库单位
    private BigDecimal inQty;                // 实际入库数量(gift已使用)
    private BigDecimal inMoney;              // 入库金额
    private BigDecimal unInQty;              // 未入库数量(gift未使用)
    private BigDecimal unInMoney;            // 未入库金额

    private String code;			         // 采购单号
    private Status status;			         // 采购单状态
    /**
     * payDate, purchaseDate and inDate are mutable Dates returned as the same objects, so changing
     * a returned Date changes this record.
     */
    private Date payDate; 			         //　采购付款时间
    private BigDecimal payMoney;	         // 采购付款金额
    /**
     * balance, totalMoney, paidMoney and debtMoney are not kept in step: with totalMoney 100 and
     * paidMoney 60, the class does not set debtMoney to 40.
     */
    private BigDecimal balance;		         // 余额
    private String operatorName;
    private Date purchaseDate;			     // 采购日期
    private Date inDate;			         //　入库日期
    private BigDecimal totalQty;	         // 采购总数量
    private BigDecimal totalMoney;	         // 采购总金额
    private BigDecimal paidMoney;	         // 实付总金额
    private BigDecimal debtMoney;	         // 欠款总金额
    private String warehouse;		         // 仓库
    private String goodsCode;		         // 商品编号
    private String goodsBarcode; 		     // 条形码
    private String goodsSpec;		         // 商品规格
    private String remark;			         // 备注
    /**
     * A general quantity, distinct from purchaseOrderQty and totalQty; which one a row fills
     * depends on the caller.
     */
    private BigDecimal qty;

    public List<PurchaseOrders> getGift() {
        return gift;
    }

    public void setGift(List<PurchaseOrders> gift) {
        this.gift = gift;
    }

    public List<PurchaseOrders> getNonGift() {
        return nonGift;
    }

    public void setNonGift(List<PurchaseOrders> nonGift) {
        this.nonGift = nonGift;
    }

    public List<PurchaseOrders> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(List<PurchaseOrders> paymentList) {
        this.paymentList = paymentList;
    }

    public List<PurchaseOrders> getPurchaseIn() {
        return purchaseIn;
    }

    public void setPurchaseIn(List<PurchaseOrders> purchaseIn) {
        this.purchaseIn = purchaseIn;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public BigDecimal getPurchaseOrderQty() {
        return purchaseOrderQty;
    }

    public void setPurchaseOrderQty(BigDecimal purchaseOrderQty) {
        this.purchaseOrderQty = purchaseOrderQty;
    }

    public String getPurchaseOrderUnit() {
        return purchaseOrderUnit;
    }

    public void setPurchaseOrderUnit(String purchaseOrderUnit) {
        this.purchaseOrderUnit = purchaseOrderUnit;
    }

    public BigDecimal getGoodsPurchasePrice() {
        return goodsPurchasePrice;
    }

    public void setGoodsPurchasePrice(BigDecimal goodsPurchasePrice) {
        this.goodsPurchasePrice = goodsPurchasePrice;
    }

    public BigDecimal getPurchaseOrderPrice() {
        return purchaseOrderPrice;
    }

    public void setPurchaseOrderPrice(BigDecimal purchaseOrderPrice) {
        this.purchaseOrderPrice = purchaseOrderPrice;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getInQty() {
        return inQty;
    }

    public void setInQty(BigDecimal inQty) {
        this.inQty = inQty;
    }

    public String getInUnit() {
        return inUnit;
    }

    public void setInUnit(String inUnit) {
        this.inUnit = inUnit;
    }

    public BigDecimal getInMoney() {
        return inMoney;
    }

    public void setInMoney(BigDecimal inMoney) {
        this.inMoney = inMoney;
    }

    public BigDecimal getUnInQty() {
        return unInQty;
    }

    public void setUnInQty(BigDecimal unInQty) {
        this.unInQty = unInQty;
    }

    public BigDecimal getUnInMoney() {
        return unInMoney;
    }

    public void setUnInMoney(BigDecimal unInMoney) {
        this.unInMoney = unInMoney;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns null when no status was set, so a switch on the returned value throws
     * NullPointerException.
     */
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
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

    public void setInDate(Date inDate) {
        this.inDate = inDate;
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

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsBarcode() {
        return goodsBarcode;
    }

    public void setGoodsBarcode(String goodsBarcode) {
        this.goodsBarcode = goodsBarcode;
    }

    public String getGoodsSpec() {
        return goodsSpec;
    }

    public void setGoodsSpec(String goodsSpec) {
        this.goodsSpec = goodsSpec;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    /**
     * The constants are lowercase, so Status.valueOf accepts only exact lowercase names such as
     * "approved", and name() returns them the same way. Java serialization writes enum constants
     * by name, so renaming one stops stored objects from reading back. Reordering changes
     * ordinal(), which is currently created 0, approved 1, finished 2.
     */
    public enum Status {
        created, approved, finished
    }
}
