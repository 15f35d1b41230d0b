/*
 * Widens a shipment-arrangement goods detail entity with product code, name, barcodes, spec, sale
 * mode, unit conversion data and an image address. Each added field is stored and returned
 * unchanged by its getter and setter, with no lookup or validation. Every field stays null until
 * the filling code sets it.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.OrderPlacingGoodsDtl;

/**
 * 出货安排单产品明细及其产品信息
 */
public class OrderPlacingGoodsDtlVo extends OrderPlacingGoodsDtl {

    private static final long serialVersionUID = 8314771730573758397L;

    private String goodsCode; // 产品编码
    private String goodsName; // 产品名称
    private String barcode; // 条码
    private String luBarcode; // 整件条码
    private String midBarcode; // 中件条码
    private String spec; // 规格
    /**
     * Stored as given; this class attaches no behaviour to the chosen sale mode.
     */
    private Goods.SaleMode saleMode; // 销售模式
    private String luUnit; // 整件单位
    /**
     * No arithmetic uses this value or midQty here, so null or zero passes through to callers
     * unchanged.
     */
    private BigDecimal luQty; // 整件换算数量
    private String midUnit; // 中件单位
    private BigDecimal midQty; // 中件换算数量
    /**
     * A plain string; nothing checks that it is present or well formed.
     */
    private String headerImageUrl; // 头图片地址

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getLuBarcode() {
        return luBarcode;
    }

    public void setLuBarcode(String luBarcode) {
        this.luBarcode = luBarcode;
    }

    public String getMidBarcode() {
        return midBarcode;
    }

    public void setMidBarcode(String midBarcode) {
        this.midBarcode = midBarcode;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public String getLuUnit() {
        return luUnit;
    }

    public void setLuUnit(String luUnit) {
        this.luUnit = luUnit;
    }

    public BigDecimal getLuQty() {
        return luQty;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public String getMidUnit() {
        return midUnit;
    }

    public void setMidUnit(String midUnit) {
        this.midUnit = midUnit;
    }

    public BigDecimal getMidQty() {
        return midQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }
}
