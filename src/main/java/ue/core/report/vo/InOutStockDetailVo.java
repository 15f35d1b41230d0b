/*
 * Holds one document line in the stock in/out detail for a single product. It records when the
 * document was made, which document it was, its type and the goods' sale mode. It also keeps up to
 * three unit names with their conversion quantities, and the in, out and balance quantities.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import ue.core.bas.entity.Goods;

/**
 * Class 名称：InOutStockDetailVo <br/>
 * Class 描述：出入库明细：一个商品的一张出入库单据 <br/>
 */
public final class InOutStockDetailVo implements Serializable {

    /**
     * 单据时间
     */
    private Date createDate;
    /**
     * 单据编号
     */
    private String code;
    /**
     * 单据类型
     */
    private String type;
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
     * 入库数量
     */
    private BigDecimal inQty;
    /**
     * 出库数量
     */
    private BigDecimal outQty;
    /**
     * 结存数量
     */
    private BigDecimal settleQty;

    /**
     * The document time is a Date, unlike the String date that CustomerGatheringVo keeps.
     */
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The sale mode is a Goods.SaleMode enum value, so its allowed values are defined on the goods
     * entity rather than in this report.
     */
    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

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
     * The large and middle conversion quantities are stored next to their unit names. This class
     * does not convert inQty, outQty or settleQty into those units.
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

    /**
     * The balance quantity is stored as given and is not recomputed from inQty and outQty here.
     */
    public BigDecimal getSettleQty() {
        return settleQty;
    }

    public void setSettleQty(BigDecimal settleQty) {
        this.settleQty = settleQty;
    }
}
