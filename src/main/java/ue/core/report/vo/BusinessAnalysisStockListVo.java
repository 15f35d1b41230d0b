/*
 * Carries stock figures for one named item or group: sell days, stock money and quantity, and an
 * end balance. It also holds two nested lists of the same type, one for a sell-through breakdown
 * and one for a ranking of slow goods. There are only plain getters and setters, with no
 * computation or validation, and unset fields read as null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class BusinessAnalysisStockListVo implements Serializable {
    private String name;
    private BigDecimal totalSellDays;
    private BigDecimal totalStockMoney;
    private BigDecimal totalStockQty;
    private List<BusinessAnalysisStockListVo> stockRateList;//动销率明细
    /**
     * The class does not enforce the size limit named in the field's note. The list holds whatever
     * the caller sets.
     */
    private List<BusinessAnalysisStockListVo> unsalableList;//死滞商品排行前10
    /**
     * noOrderDays, luQty and luUnit are Strings while the totals are BigDecimal. Their contents
     * arrive already formatted and cannot be summed without parsing.
     */
    private String noOrderDays;
    private String luQty;
    private String luUnit;
    private BigDecimal endMoney;//结存金额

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

    public List<BusinessAnalysisStockListVo> getStockRateList() {
        return stockRateList;
    }

    public void setStockRateList(List<BusinessAnalysisStockListVo> stockRateList) {
        this.stockRateList = stockRateList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getEndMoney() {
        return endMoney;
    }

    public void setEndMoney(BigDecimal endMoney) {
        this.endMoney = endMoney;
    }

    public List<BusinessAnalysisStockListVo> getUnsalableList() {
        return unsalableList;
    }

    /**
     * Stores the caller's list reference itself, not a copy.
     */
    public void setUnsalableList(List<BusinessAnalysisStockListVo> unsalableList) {
        this.unsalableList = unsalableList;
    }

    public String getNoOrderDays() {
        return noOrderDays;
    }

    /**
     * BusinessAnalysisStockRateDetailListVo keeps noOrderDays as a BigDecimal. Copying between the
     * two types needs an explicit conversion in each direction.
     */
    public void setNoOrderDays(String noOrderDays) {
        this.noOrderDays = noOrderDays;
    }

    public String getLuQty() {
        return luQty;
    }

    public void setLuQty(String luQty) {
        this.luQty = luQty;
    }

    public String getLuUnit() {
        return luUnit;
    }

    public void setLuUnit(String luUnit) {
        this.luUnit = luUnit;
    }
}
