/*
 * Carries a three-number comparison: the current order money, the figure for the comparison
 * period, and the amount by which the current figure exceeds it. All three are set from outside
 * and never recomputed. overSamePeriod can disagree with the other two unless the producer keeps
 * them in step, for example by setting 120 against 100 to give 20.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ConcurrentComparisonCountVo implements Serializable {
    //销售金额
    private BigDecimal monthOrderMoney;
    //上年同期金额
    private BigDecimal lmonthOrderMoney;
    //超过同期
    private BigDecimal overSamePeriod;

    public BigDecimal getMonthOrderMoney() {
        return monthOrderMoney;
    }

    public void setMonthOrderMoney(BigDecimal monthOrderMoney) {
        this.monthOrderMoney = monthOrderMoney;
    }

    public BigDecimal getOverSamePeriod() {
        return overSamePeriod;
    }

    public void setOverSamePeriod(BigDecimal overSamePeriod) {
        this.overSamePeriod = overSamePeriod;
    }

    public BigDecimal getLmonthOrderMoney() {
        return lmonthOrderMoney;
    }

    public void setLmonthOrderMoney(BigDecimal lmonthOrderMoney) {
        this.lmonthOrderMoney = lmonthOrderMoney;
    }
}
