/*
 * Holds one named row of a period comparison as plain mutable state: a name, three receivable
 * amounts and two comparison figures, each read and written through its own getter and setter.
 * Nothing here computes the growth amount or rate from the receivable amounts, so the code that
 * fills a row must set them together.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class 名称：ConcurrentComparisonVo <br/>
 * Class 描述： 同期比较 <br/>
 */
public final class ConcurrentComparisonVo implements Serializable {

    private String name;
    private BigDecimal creceivableMoney;
    private BigDecimal lreceivableMoney;
    /**
     * 增长额
     */
    private BigDecimal overSamePeriod;
    private BigDecimal yreceivableMoney;
    /**
     * 增长率(%)
     */
    private BigDecimal growthRatePeriod;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getCreceivableMoney() {
        return creceivableMoney;
    }

    public void setCreceivableMoney(BigDecimal creceivableMoney) {
        this.creceivableMoney = creceivableMoney;
    }

    public BigDecimal getLreceivableMoney() {
        return lreceivableMoney;
    }

    public void setLreceivableMoney(BigDecimal lreceivableMoney) {
        this.lreceivableMoney = lreceivableMoney;
    }

    public BigDecimal getOverSamePeriod() {
        return overSamePeriod;
    }

    /**
     * Stores the given value as it is, null included, so a field that was never set reads back as
     * null rather than zero.
     */
    public void setOverSamePeriod(BigDecimal overSamePeriod) {
        this.overSamePeriod = overSamePeriod;
    }

    public BigDecimal getYreceivableMoney() {
        return yreceivableMoney;
    }

    public void setYreceivableMoney(BigDecimal yreceivableMoney) {
        this.yreceivableMoney = yreceivableMoney;
    }

    public BigDecimal getGrowthRatePeriod() {
        return growthRatePeriod;
    }

    /**
     * No scale or rounding is applied, so a rate keeps exactly the scale the caller gave it.
     */
    public void setGrowthRatePeriod(BigDecimal growthRatePeriod) {
        this.growthRatePeriod = growthRatePeriod;
    }
}
