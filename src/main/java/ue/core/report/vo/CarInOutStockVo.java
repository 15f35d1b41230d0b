/*
 * Carries one goods row of a stock movement report, shared by the vehicle stock report and the
 * warehouse in/out summary. It is a plain bean: every field starts null and is set and read
 * through accessors with no checks or derived values, so callers must handle fields that were
 * never filled.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

/**
 * Class 名称：CarInOutStockVo <br/>
 * Class 描述：商品进出存一行：本车进销存（车存）与出入库汇总（仓库）共用 <br/>
 */
public final class CarInOutStockVo implements Serializable {

    /**
     * 商品id
     */
    private String id;
    /**
     * 商品名称（本车进销存）
     */
    private String name;
    /**
     * 商品名称（出入库汇总）
     */
    private String goodsName;
    /**
     * 商品编码
     */
    private String code;
    /**
     * 条形码
     */
    private String barcode;
    /**
     * 大单位条形码
     */
    private String luBarcode;
    /**
     * 中单位条形码
     */
    private String midBarcode;
    /**
     * 规格
     */
    private String spec;
    /**
     * 商品图片
     */
    private String headerImageUrl;
    /**
     * 销售方式
     */
    private Goods.SaleMode saleMode;
    /**
     * 基本单位
     */
    private String unit;
    /**
     * 大单位
     */
    private String luUnit;
    /**
     * 中单位
     */
    private String midUnit;
    /**
     * 大单位换算数量
     */
    private BigDecimal luQty;
    /**
     * 中单位换算数量
     */
    private BigDecimal midQty;
    /**
     * 库存数量
     */
    private BigDecimal qty;
    /**
     * 期初数量
     */
    private BigDecimal startQty;
    /**
     * 期末数量
     */
    private BigDecimal endQty;
    /**
     * 入库数量
     */
    private BigDecimal inQty;
    /**
     * 出库数量
     */
    private BigDecimal outQty;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Per the field comments, the vehicle stock report fills name while the warehouse summary puts
     * the goods name in goodsName, so a display must check both.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Three barcodes cover the base, large and middle units; any of them may be null, since none
     * is set by default.
     */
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

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    /**
     * Stored as the Goods.SaleMode value passed in, without conversion.
     */
    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    /**
     * Base unit name; luUnit and midUnit name the large and middle units whose conversion
     * quantities are held in luQty and midQty.
     */
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLuUnit() {
        return luUnit;
    }

    public void setLuUnit(String luUnit) {
        this.luUnit = luUnit;
    }

    public String getMidUnit() {
        return midUnit;
    }

    public void setMidUnit(String midUnit) {
        this.midUnit = midUnit;
    }

    /**
     * Conversion quantity for the large unit, read together with luUnit; null when not set.
     */
    public BigDecimal getLuQty() {
        return luQty;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public BigDecimal getMidQty() {
        return midQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    /**
     * Current stock quantity; BigDecimal keeps fractional quantities exact.
     */
    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    /**
     * Opening quantity of the period; endQty, inQty and outQty hold the closing, inbound and
     * outbound quantities, each stored as delivered with no consistency check here.
     */
    public BigDecimal getStartQty() {
        return startQty;
    }

    public void setStartQty(BigDecimal startQty) {
        this.startQty = startQty;
    }

    public BigDecimal getEndQty() {
        return endQty;
    }

    public void setEndQty(BigDecimal endQty) {
        this.endQty = endQty;
    }

    public BigDecimal getInQty() {
        return inQty;
    }

    public void setInQty(BigDecimal inQty) {
        this.inQty = inQty;
    }

    public BigDecimal getOutQty() {
        return outQty;
    }

    public void setOutQty(BigDecimal outQty) {
        this.outQty = outQty;
    }
}
