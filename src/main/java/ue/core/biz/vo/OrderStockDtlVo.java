/*
 * Holds one stock detail row plus goods, unit, quantity and price values that callers set from
 * outside. The setters store each value as passed, with no check and nothing derived. equals and
 * hashCode read only the inherited goods and current quantity. So two objects that differ in every
 * field declared here still match, and a hash set keeps only the first of them.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OrderStockDtl;

/**
 * A stock detail extended with goods, unit and price fields. All of them are plain holders, and
 * equals and hashCode are the only behaviour.
 */
public final class OrderStockDtlVo extends OrderStockDtl {

    /**
     * priceSource reuses the order detail's PriceSource enum and is null until set.
     */
    private OrderDtl.PriceSource priceSource;
    private String goodsName;
    private String goodsCode;
    /**
     * orderQty and luOrderQty are stored independently. No code here converts one into the other
     * or checks them against luQty or midQty.
     */
    private BigDecimal orderQty;
    private BigDecimal luOrderQty;
    /**
     * hasStockDtl and enableMultiUnit are Boolean wrappers, so they can be null, and unboxing a
     * null into a boolean throws NullPointerException.
     */
    private Boolean hasStockDtl;
    private String barcode;
    private String brandName;
    private String categoryName;
    private String code;
    /**
     * The price fields (cost, retail, lu, mid, min, max, original and plain price) are independent
     * values. Nothing here keeps price between minSalePrice and maxSalePrice or ties any of them
     * together.
     */
    private BigDecimal costPrice;
    private Boolean enableMultiUnit;
    private String headerImageUrl;
    private BigDecimal luPrice;
    private BigDecimal luQty;
    private String luUnit;
    private BigDecimal maxSalePrice;
    private BigDecimal midPrice;
    private BigDecimal midQty;
    private String midUnit;
    private BigDecimal minSalePrice;
    private BigDecimal originalSalePrice;
    private BigDecimal price;
    private BigDecimal retailPrice;
    private Goods.SaleMode saleMode;
    private String saleUnit;
    private String spec;

    public OrderDtl.PriceSource getPriceSource() {
        return priceSource;
    }

    public void setPriceSource(OrderDtl.PriceSource priceSource) {
        this.priceSource = priceSource;
    }

    public BigDecimal getLuOrderQty() {
        return luOrderQty;
    }

    public void setLuOrderQty(BigDecimal luOrderQty) {
        this.luOrderQty = luOrderQty;
    }

    public BigDecimal getLuPrice() {
        return luPrice;
    }

    public void setMidPrice(BigDecimal midPrice) {
        this.midPrice = midPrice;
    }

    public BigDecimal getMidPrice() {
        return midPrice;
    }

    public void setLuPrice(BigDecimal luPrice) {
        this.luPrice = luPrice;
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    public String getSaleUnit() {
        return this.saleUnit;
    }

    public Boolean getEnableMultiUnit() {
        return this.enableMultiUnit;
    }

    public void setEnableMultiUnit(Boolean enableMultiUnit) {
        this.enableMultiUnit = enableMultiUnit;
    }

    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public String getLuUnit() {
        return this.luUnit;
    }

    public void setLuUnit(String luUnit) {
        this.luUnit = luUnit;
    }

    public String getMidUnit() {
        return this.midUnit;
    }

    public void setMidUnit(String midUnit) {
        this.midUnit = midUnit;
    }

    public BigDecimal getLuQty() {
        return this.luQty;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public BigDecimal getMidQty() {
        return this.midQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public BigDecimal getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(BigDecimal orderQty) {
        this.orderQty = orderQty;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    public Boolean getHasStockDtl() {
        return hasStockDtl;
    }

    public void setHasStockDtl(Boolean hasStockDtl) {
        this.hasStockDtl = hasStockDtl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public BigDecimal getOriginalSalePrice() {
        return originalSalePrice;
    }

    public void setOriginalSalePrice(BigDecimal originalSalePrice) {
        this.originalSalePrice = originalSalePrice;
    }

    public BigDecimal getMinSalePrice() {
        return minSalePrice;
    }

    public void setMinSalePrice(BigDecimal minSalePrice) {
        this.minSalePrice = minSalePrice;
    }

    public BigDecimal getMaxSalePrice() {
        return maxSalePrice;
    }

    public void setMaxSalePrice(BigDecimal maxSalePrice) {
        this.maxSalePrice = maxSalePrice;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Only another OrderStockDtlVo can match, so a plain OrderStockDtl with the same goods and
        // quantity is never equal. The class is final, so no subclass can make the comparison
        // asymmetric.
        if (!(o instanceof OrderStockDtlVo))
            return false;
        OrderStockDtlVo vo = (OrderStockDtlVo) o;
        // Goods are compared with their own equals. Two null goods count as equal, while null
        // against a value does not.
        if (this.getGoods() == null) {
            if (vo.getGoods() != null)
                return false;
        } else if (!this.getGoods().equals(vo.getGoods()))
            return false;
        // Quantities are compared by doubleValue rather than BigDecimal.equals, so scale is
        // ignored: 2.0 and 2.00 match here, although BigDecimal.equals rejects them because their
        // scales differ. Two null quantities match, and null against a value does not.
        if (this.getCurrentQty() == null) {
            if (vo.getCurrentQty() != null)
                return false;
        } else if (vo.getCurrentQty() == null || this.getCurrentQty().doubleValue() != vo.getCurrentQty().doubleValue())
            return false;
        // Reached only when goods and quantity both match. No superclass state and no field
        // declared in this class takes part.
        return true;
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        // Uses the same fields as equals. Adding 0.0 turns -0.0 into 0.0, which equals treats as equal.
        int result = this.getGoods() == null ? 0 : this.getGoods().hashCode();
        // A null quantity hashes like zero, so null and 0 share a hash even though equals tells
        // them apart, which the hashCode contract allows. Scale cannot split hashes either: 2.0
        // and 2.00 give the same double and therefore the same bits.
        double qty = this.getCurrentQty() == null ? 0.0 : this.getCurrentQty().doubleValue() + 0.0;
        long bits = Double.doubleToLongBits(qty);
        // The 64 bits are folded into an int by XORing the high and low words, as Double.hashCode
        // does. For quantity 1.0 the bits are 0x3FF0000000000000, which fold to 0x3FF00000, and
        // the result is 31 times the goods hash plus that value.
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }

}
