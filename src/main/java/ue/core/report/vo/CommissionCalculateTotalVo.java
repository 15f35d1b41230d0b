/*
 * Holds one commission summary row: the month it covers, the employee name, year and month
 * dimension labels, and calculated, adjusted and actual commission amounts. The final class stores
 * values as set, and none of the three amounts is derived from the others here.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

/**
 * month is a java.sql.Date, so a plain java.util.Date must be converted before it can be passed to
 * setMonth.
 */
public final class CommissionCalculateTotalVo implements Serializable {
    /**
     * 计算月
     */
    private Date month;
    /**
     * 业务员
     */
    private String employeeName;
    /**
     * 年纬度
     */
    private String yearDimension;
    /**
     * 月纬度
     */
    private String monthDimension;
    /**
     * 计算提成
     */
    private BigDecimal calculateCommission;
    /**
     * 调整提成
     */
    private BigDecimal adjustCommission;
    /**
     * 实际提成
     */
    private BigDecimal actualCommission;

    public Date getMonth() {
        return month;
    }

    public void setMonth(Date month) {
        this.month = month;
    }

    /**
     * The year dimension is exposed through getYeard and setYeard. Bean-style mappers therefore
     * see a property named yeard, not yearDimension.
     */
    public String getYeard() {
        return yearDimension;
    }

    public void setYeard(String yearDimension) {
        this.yearDimension = yearDimension;
    }

    /**
     * In the same way, mappers see the month dimension as a property named monthd.
     */
    public String getMonthd() {
        return monthDimension;
    }

    public void setMonthd(String monthDimension) {
        this.monthDimension = monthDimension;
    }

    public BigDecimal getCalculateCommission() {
        return calculateCommission;
    }

    public void setCalculateCommission(BigDecimal calculateCommission) {
        this.calculateCommission = calculateCommission;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public BigDecimal getAdjustCommission() {
        return adjustCommission;
    }

    public void setAdjustCommission(BigDecimal adjustCommission) {
        this.adjustCommission = adjustCommission;
    }

    /**
     * Stored on its own. A calculated value of 100 and an adjustment of 10 produce no actual value
     * here unless a caller sets one.
     */
    public BigDecimal getActualCommission() {
        return actualCommission;
    }

    public void setActualCommission(BigDecimal actualCommission) {
        this.actualCommission = actualCommission;
    }
}
