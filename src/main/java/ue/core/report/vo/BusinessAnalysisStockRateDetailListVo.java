/*
 * Describes stock turnover for one named item or group. It holds totals for sell days, stock money
 * and quantity, an end balance, a turnover rate, two day counts and an item count. Three nested
 * lists of the same type let one top-level object carry several kinds of detail rows, and each row
 * can hold lists of its own. Every member is a plain field with a getter and setter, so rates and
 * day counts arrive already computed and unset fields stay null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class BusinessAnalysisStockRateDetailListVo implements Serializable {
    private String name;
    private BigDecimal totalSellDays;
    private BigDecimal totalStockMoney;
    private BigDecimal totalStockQty;
    private BigDecimal endMoney;//结存金额
    private BigDecimal stockRate;//周转率
    /**
     * Unlike the String noOrderDays in BusinessAnalysisStockListVo, this one is a BigDecimal, so
     * it can take part in arithmetic directly.
     */
    private BigDecimal noOrderDays;//成交天数
    private BigDecimal sellDays;//可售天数
    /**
     * mixQty is a String, so this class neither parses nor totals it.
     */
    private String mixQty;//商品数量
    /**
     * The three lists are linked to this class only by element type. Which rows go into each is
     * decided by whoever fills them.
     */
    private List<BusinessAnalysisStockRateDetailListVo> unsalableList;
    private List<BusinessAnalysisStockRateDetailListVo> recordList;
    private List<BusinessAnalysisStockRateDetailListVo> sellDaysList;

    public BigDecimal getTotalStockMoney() {
        return totalStockMoney;
    }

    public void setTotalStockMoney(BigDecimal totalStockMoney) {
        this.totalStockMoney = totalStockMoney;
    }

    public BigDecimal getTotalStockQty() {
        return totalStockQty;
    }

    public void setTotalStockQty(BigDecimal totalStockQty) {
        this.totalStockQty = totalStockQty;
    }

    public BigDecimal getTotalSellDays() {
        return totalSellDays;
    }

    public void setTotalSellDays(BigDecimal totalSellDays) {
        this.totalSellDays = totalSellDays;
    }

    public List<BusinessAnalysisStockRateDetailListVo> getRecordList() {
        return recordList;
    }

    /**
     * Keeps the caller's list reference, so rows added to that list afterwards appear in
     * getRecordList too.
     */
    public void setRecordList(List<BusinessAnalysisStockRateDetailListVo> recordList) {
        this.recordList = recordList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMixQty() {
        return mixQty;
    }

    public void setMixQty(String mixQty) {
        this.mixQty = mixQty;
    }

    public BigDecimal getEndMoney() {
        return endMoney;
    }

    public void setEndMoney(BigDecimal endMoney) {
        this.endMoney = endMoney;
    }

    /**
     * stockRate is held as supplied, with no check against totalStockMoney or endMoney.
     */
    public BigDecimal getStockRate() {
        return stockRate;
    }

    public void setStockRate(BigDecimal stockRate) {
        this.stockRate = stockRate;
    }

    public List<BusinessAnalysisStockRateDetailListVo> getUnsalableList() {
        return unsalableList;
    }

    public void setUnsalableList(List<BusinessAnalysisStockRateDetailListVo> unsalableList) {
        this.unsalableList = unsalableList;
    }

    public BigDecimal getNoOrderDays() {
        return noOrderDays;
    }

    public void setNoOrderDays(BigDecimal noOrderDays) {
        this.noOrderDays = noOrderDays;
    }

    public BigDecimal getSellDays() {
        return sellDays;
    }

    public void setSellDays(BigDecimal sellDays) {
        this.sellDays = sellDays;
    }

    public List<BusinessAnalysisStockRateDetailListVo> getSellDaysList() {
        return sellDaysList;
    }

    /**
     * Like the other list setters, this keeps the caller's reference without copying.
     */
    public void setSellDaysList(List<BusinessAnalysisStockRateDetailListVo> sellDaysList) {
        this.sellDaysList = sellDaysList;
    }
}
