/*
 * Holds one employee's calculated commission for one month under one commission scheme. The
 * scheme's code and name are stored beside its id. calculateCommission and actualCommission are
 * kept as separate values that may differ, and nothing here derives either one. The class is a
 * plain bean with no checks.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 员工提成计算
 */
public class EmployeeCommissionCalculate extends BaseEntity {

    /**
     * Matched by Java serialization against serialized instances. Changing it breaks loading of
     * earlier serialized forms.
     */
    private static final long serialVersionUID = 4036547923339576568L;

    /**
     * Type has a single constant, so any non-null type is sales.
     */
    public enum Type {
        sales // 销售提成
    }

    private String employee; // 员工
    private String commission; // 提成方案
    /**
     * code and name are stored alongside the commission id rather than read through it. Nothing
     * here updates them if the scheme they came from changes.
     */
    private String code; // 方案编号
    private String name; // 方案名称
    private Type type; // 提成类型
    /**
     * month is a full Date, and this class does not trim it to the start of a month. Two values in
     * the same month can therefore compare unequal, e.g. the 1st and the 15th.
     */
    private Date month; // 提成月份
    private BigDecimal calculateCommission; // 计算提成
    /**
     * The actual amount is set independently of the calculated one. A row with calculated 500.00
     * may hold actual 450.00, or null until someone fills it in.
     */
    private BigDecimal actualCommission; // 实际提成

    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Date getMonth() {
        return month;
    }

    public void setMonth(Date month) {
        this.month = month;
    }

    public BigDecimal getCalculateCommission() {
        return calculateCommission;
    }

    public void setCalculateCommission(BigDecimal calculateCommission) {
        this.calculateCommission = calculateCommission;
    }

    public BigDecimal getActualCommission() {
        return actualCommission;
    }

    public void setActualCommission(BigDecimal actualCommission) {
        this.actualCommission = actualCommission;
    }
}
