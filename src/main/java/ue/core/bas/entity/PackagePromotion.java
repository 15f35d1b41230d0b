/*
 * Describes one bundle promotion for a company: its name, the date range it runs over, whether it
 * targets chosen customers or customer categories, an enable flag, the bundle amount beside the
 * regular-price amount, and a remark. Accessors store and return values unchanged. Nothing here
 * checks that the begin date precedes the end date or compares the two amounts.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 组合促销（套餐）。<br>
 * 此对象对应表bas_package_promotion。
 */
public final class PackagePromotion extends SyncEntity {

    private static final long serialVersionUID = 2464914660277899759L;

    /** 表名 */
    public static final String TABLE = "bas_package_promotion";

    /**
     * 适用对象类型。
     */
    public enum Type {
        customer, // 指定客户
        customerCategory // 指定客户类别
    }

    private String enterprise; // 公司
    private String name; // 名称
    /**
     * The Date getters return the stored objects themselves, so changing one returned by
     * getBeginDate or getEndDate changes this promotion.
     */
    private Date beginDate; // 开始日期
    private Date endDate; // 结束日期
    private Type type; // 适用对象类型
    /**
     * Boolean wrapper: it can be null as well as true or false, so callers must handle the unset
     * case.
     */
    private Boolean enable; // 是否启用
    private BigDecimal packageMoney; // 套餐金额
    /**
     * Stored independently of packageMoney; no discount is computed here.
     */
    private BigDecimal sourceMoney; // 原价金额
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public BigDecimal getPackageMoney() {
        return packageMoney;
    }

    public void setPackageMoney(BigDecimal packageMoney) {
        this.packageMoney = packageMoney;
    }

    public BigDecimal getSourceMoney() {
        return sourceMoney;
    }

    public void setSourceMoney(BigDecimal sourceMoney) {
        this.sourceMoney = sourceMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
