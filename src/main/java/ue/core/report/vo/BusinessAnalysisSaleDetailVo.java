/*
 * Holds one row of a sales-detail comparison: a name, order amounts and received amounts for
 * several periods, the rates derived between them, and two nested lists of rows of this same type.
 * The class computes nothing. Every field is filled through its setter by whatever builds the
 * report and is read back unchanged through its getter. A field that is never set stays null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Serializable, so each nested list element must also serialize. That holds here because every
 * element is another BusinessAnalysisSaleDetailVo.
 */
public class BusinessAnalysisSaleDetailVo implements Serializable {
    private String name; //种类名称
    private BigDecimal monthOrderMoney;//M票数
    private BigDecimal lastMonthOrderMoney;//(M-1票数)
    /**
     * The rate is stored exactly as given. Whether it is a fraction or a percent, its scale, and
     * what happened when the earlier figure was zero are all settled where the value is produced.
     */
    private BigDecimal hbMonthSaleOrderRate;//环比增长率
    private BigDecimal growthRatePeriod;//同期增长率
    private BigDecimal tbMonthSaleOrderRate;//同比增长率
    private BigDecimal creceivableMoney;//M实收
    private BigDecimal yreceivableMoney;//(Y-1 实收)
    private BigDecimal lreceivableMoney;//(L-1 实收)
    private BigDecimal lmonthOrderMoney;//L票数
    /**
     * overSamePeriod is independent of monthOrderMoney and lmonthOrderMoney, and setting either of
     * them does not update it.
     */
    private BigDecimal overSamePeriod;//超过同期
    /**
     * Each element is itself a BusinessAnalysisSaleDetailVo, so a row can carry a per-customer
     * breakdown. That breakdown can hold further lists, with no depth limit imposed here.
     */
    private List<BusinessAnalysisSaleDetailVo> hbCustomerList;//环比客户增长列表
    private List<BusinessAnalysisSaleDetailVo> tbCustomerList;//同比客户增长列表

    public BigDecimal getMonthOrderMoney() {
        return monthOrderMoney;
    }

    public void setMonthOrderMoney(BigDecimal monthOrderMoney) {
        this.monthOrderMoney = monthOrderMoney;
    }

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

    public BigDecimal getLastMonthOrderMoney() {
        return lastMonthOrderMoney;
    }

    public void setLastMonthOrderMoney(BigDecimal lastMonthOrderMoney) {
        this.lastMonthOrderMoney = lastMonthOrderMoney;
    }

    public BigDecimal getHbMonthSaleOrderRate() {
        return hbMonthSaleOrderRate;
    }

    public void setHbMonthSaleOrderRate(BigDecimal hbMonthSaleOrderRate) {
        this.hbMonthSaleOrderRate = hbMonthSaleOrderRate;
    }

    public List<BusinessAnalysisSaleDetailVo> getHbCustomerList() {
        return hbCustomerList;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list show
     * through getHbCustomerList, and the other way round.
     */
    public void setHbCustomerList(List<BusinessAnalysisSaleDetailVo> hbCustomerList) {
        this.hbCustomerList = hbCustomerList;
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

    public void setGrowthRatePeriod(BigDecimal growthRatePeriod) {
        this.growthRatePeriod = growthRatePeriod;
    }

    public BigDecimal getLmonthOrderMoney() {
        return lmonthOrderMoney;
    }

    public void setLmonthOrderMoney(BigDecimal lmonthOrderMoney) {
        this.lmonthOrderMoney = lmonthOrderMoney;
    }

    public BigDecimal getTbMonthSaleOrderRate() {
        return tbMonthSaleOrderRate;
    }

    public void setTbMonthSaleOrderRate(BigDecimal tbMonthSaleOrderRate) {
        this.tbMonthSaleOrderRate = tbMonthSaleOrderRate;
    }

    public List<BusinessAnalysisSaleDetailVo> getTbCustomerList() {
        return tbCustomerList;
    }

    /**
     * Same reference-keeping behaviour as setHbCustomerList.
     */
    public void setTbCustomerList(List<BusinessAnalysisSaleDetailVo> tbCustomerList) {
        this.tbCustomerList = tbCustomerList;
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

    public void setOverSamePeriod(BigDecimal overSamePeriod) {
        this.overSamePeriod = overSamePeriod;
    }
}
