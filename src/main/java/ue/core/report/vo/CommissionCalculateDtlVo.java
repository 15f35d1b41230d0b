/*
 * Represents one line of a sales commission breakdown. It holds product classification and
 * identity text; sales and receipt quantity, money and cost figures, each with a share; and a
 * commission base and coefficient. The final class performs no arithmetic: shares, base and
 * coefficient are stored as supplied, and unset fields read as null. The sale group and the
 * receipt group mirror each other field for field, with three amounts and three shares on each
 * side.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The field notes use plain block comments rather than Javadoc, so generated API documentation
 * will not show them.
 */
public final class CommissionCalculateDtlVo implements Serializable {
    /*品牌*/
    private String brand;
    /*大类*/
    private String category;
    /*中类*/
    private String bigClass;
    /*小类*/
    private String smallClass;
    /*商品*/
    private String goods;
    /*规格*/
    private String dimension;
    /*商品编码*/
    private String code;
    /*商品名称*/
    private String name;
    /*换算率*/
    private String base;
    /*销售指采*/
    private BigDecimal saleQty;
    /*销售数量占比(%)*/
    private BigDecimal saleQtyRate;
    /*销售金额*/
    private BigDecimal saleMoney;
    /*销售金额占比(%)*/
    private BigDecimal saleMoneyRate;
    /*销售成本*/
    private BigDecimal saleProfit;
    /*销售成本占比(%)*/
    private BigDecimal saleProfitRate;
    /*回款指采*/
    private BigDecimal receiptQty;
    /*回款数量占比*/
    private BigDecimal receiptQtyRate;
    /*回款金额*/
    private BigDecimal receiptMoney;
    /*回款金额占比*/
    private BigDecimal receiptMoneyRate;
    /*回款成本*/
    private BigDecimal receiptProfit;
    /*回款成本占比*/
    private BigDecimal receiptProfitRate;
    /*提成基数计算*/
    private BigDecimal commissionCalculate;
    /*提成系数*/
    private BigDecimal coefficient;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBigClass() {
        return bigClass;
    }

    public void setBigClass(String bigClass) {
        this.bigClass = bigClass;
    }

    public String getSmallClass() {
        return smallClass;
    }

    public void setSmallClass(String smallClass) {
        this.smallClass = smallClass;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * base is a String. Any rate it carries must be parsed before it can be used with the
     * BigDecimal fields.
     */
    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }

    /**
     * Shares are stored as given. With the percent label, a line with saleQty 30 out of a total of
     * 120 would carry 25, but the total and the division are done outside this class.
     */
    public BigDecimal getSaleQtyRate() {
        return saleQtyRate;
    }

    public void setSaleQtyRate(BigDecimal saleQtyRate) {
        this.saleQtyRate = saleQtyRate;
    }

    public BigDecimal getSaleMoney() {
        return saleMoney;
    }

    public void setSaleMoney(BigDecimal saleMoney) {
        this.saleMoney = saleMoney;
    }

    public BigDecimal getSaleMoneyRate() {
        return saleMoneyRate;
    }

    public void setSaleMoneyRate(BigDecimal saleMoneyRate) {
        this.saleMoneyRate = saleMoneyRate;
    }

    /**
     * Like the quantity and money pairs, this figure and its share are set separately and never
     * checked against each other.
     */
    public BigDecimal getSaleProfit() {
        return saleProfit;
    }

    public void setSaleProfit(BigDecimal saleProfit) {
        this.saleProfit = saleProfit;
    }

    public BigDecimal getSaleProfitRate() {
        return saleProfitRate;
    }

    public void setSaleProfitRate(BigDecimal saleProfitRate) {
        this.saleProfitRate = saleProfitRate;
    }

    /**
     * The receipt figures parallel the sale ones. Keeping the two groups in step is up to whoever
     * fills them.
     */
    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public BigDecimal getReceiptMoneyRate() {
        return receiptMoneyRate;
    }

    public void setReceiptMoneyRate(BigDecimal receiptMoneyRate) {
        this.receiptMoneyRate = receiptMoneyRate;
    }

    public BigDecimal getReceiptProfit() {
        return receiptProfit;
    }

    public void setReceiptProfit(BigDecimal receiptProfit) {
        this.receiptProfit = receiptProfit;
    }

    public BigDecimal getReceiptProfitRate() {
        return receiptProfitRate;
    }

    public void setReceiptProfitRate(BigDecimal receiptProfitRate) {
        this.receiptProfitRate = receiptProfitRate;
    }

    /**
     * commissionCalculate and coefficient are independent fields. Setting one does not change the
     * other, and no product of the two is stored here.
     */
    public BigDecimal getCommissionCalculate() {
        return commissionCalculate;
    }

    public void setCommissionCalculate(BigDecimal commissionCalculate) {
        this.commissionCalculate = commissionCalculate;
    }

    /**
     * These accessors come after the commission ones even though receiptQty is declared earlier.
     * Accessor order has no effect on behaviour.
     */
    public BigDecimal getReceiptQty() {
        return receiptQty;
    }

    public void setReceiptQty(BigDecimal receiptQty) {
        this.receiptQty = receiptQty;
    }

    public BigDecimal getReceiptQtyRate() {
        return receiptQtyRate;
    }

    public void setReceiptQtyRate(BigDecimal receiptQtyRate) {
        this.receiptQtyRate = receiptQtyRate;
    }

    public BigDecimal getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(BigDecimal coefficient) {
        this.coefficient = coefficient;
    }
}
