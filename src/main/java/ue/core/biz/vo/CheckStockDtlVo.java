/*
 * Widens a stock-check detail entity with product identity, barcodes, sale mode, unit conversion
 * data and an image address. Each added field is only stored and returned by its getter and
 * setter, with no lookup, conversion or validation. Any field the filling code leaves unset stays
 * null, so readers must handle null for every one of them.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.CheckStockDtl;

/**
 * 盘点单明细及其产品信息
 */
public class CheckStockDtlVo extends CheckStockDtl {

    private static final long serialVersionUID = 3551687300988357275L;

    private String goodsCode; // 产品编码
    private String goodsName; // 产品名称
    /**
     * Three barcodes are kept side by side, and no check stops two of them from being equal or
     * empty. A search across them must therefore tolerate duplicates.
     */
    private String goodsBarcode; // 条码
    private String luBarcode; // 整件条码
    private String midBarcode; // 中件条码
    private String goodsSpec; // 规格
    private Goods.SaleMode goodsSaleMode; // 销售模式
    private String goodsUnit; // 基本计量单位
    private String goodsLuUnit; // 整件单位
    /**
     * No arithmetic uses this value here, so a null or zero conversion count reaches callers
     * unchanged. Any division by it must guard against both.
     */
    private BigDecimal goodsLuQty; // 整件换算数量
    private String goodsMidUnit; // 中件单位
    private BigDecimal goodsMidQty; // 中件换算数量
    /**
     * Stored as given; nothing checks that it is non-empty or a valid address.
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

    public String getGoodsBarcode() {
        return goodsBarcode;
    }

    public void setGoodsBarcode(String goodsBarcode) {
        this.goodsBarcode = goodsBarcode;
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

    public String getGoodsSpec() {
        return goodsSpec;
    }

    public void setGoodsSpec(String goodsSpec) {
        this.goodsSpec = goodsSpec;
    }

    public Goods.SaleMode getGoodsSaleMode() {
        return goodsSaleMode;
    }

    public void setGoodsSaleMode(Goods.SaleMode goodsSaleMode) {
        this.goodsSaleMode = goodsSaleMode;
    }

    public String getGoodsUnit() {
        return goodsUnit;
    }

    public void setGoodsUnit(String goodsUnit) {
        this.goodsUnit = goodsUnit;
    }

    public String getGoodsLuUnit() {
        return goodsLuUnit;
    }

    public void setGoodsLuUnit(String goodsLuUnit) {
        this.goodsLuUnit = goodsLuUnit;
    }

    public BigDecimal getGoodsLuQty() {
        return goodsLuQty;
    }

    public void setGoodsLuQty(BigDecimal goodsLuQty) {
        this.goodsLuQty = goodsLuQty;
    }

    public String getGoodsMidUnit() {
        return goodsMidUnit;
    }

    public void setGoodsMidUnit(String goodsMidUnit) {
        this.goodsMidUnit = goodsMidUnit;
    }

    public BigDecimal getGoodsMidQty() {
        return goodsMidQty;
    }

    public void setGoodsMidQty(BigDecimal goodsMidQty) {
        this.goodsMidQty = goodsMidQty;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }
}
