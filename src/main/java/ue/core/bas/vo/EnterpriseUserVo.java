/*
 * Extends EnterpriseUser with display data: enterprise and department names, sort order, brand and
 * warehouse. It also carries totals for customer count and debt, an app login authorization, and
 * order-permission flags. Every accessor just stores or returns its field, and the class does no
 * lookup or computation, so whoever builds it must fill each value.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.EnterpriseUser;

/**
 * 企业用户 vo
 */
public final class EnterpriseUserVo extends EnterpriseUser {

    /**
     * Primitive int, so it reads 0 rather than null before setSort is called.
     */
    private int sort;//排序
    private String brand;//品牌
    
    /**
     * The permission flags here and below are Boolean objects, null until set. Unboxing a null one
     * into boolean throws NullPointerException, so callers must check before branching.
     */
    private Boolean enableBillingReturnOrder;//开单是否允许退货
    private Boolean enableDeleteOrder;//是否允许删除订单
    private Boolean enableUpdateOrder;//是否允许修改订单
    private String enterpriseName; //企业名称
    private String departmentName;//部门
    /**
     * Customer count is kept as BigDecimal rather than an integer type. BigDecimal.equals also
     * compares scale, so 2 and 2.0 differ there, while compareTo treats them as equal.
     */
    private BigDecimal totalCustomers;//客户家数
    private BigDecimal debtMoney;  // 欠款金额
     /**
      * Holds one LoginAuthorization constant naming a client app, or null when none is set.
      */
     private LoginAuthorization appLoginAuthorization;
    private Boolean enablePriceChange;//权限
    private String warehouse;//仓库设置
    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public BigDecimal getTotalCustomers() {
        return totalCustomers;
    }

    public void setTotalCustomers(BigDecimal totalCustomers) {
        this.totalCustomers = totalCustomers;
    }

	public BigDecimal getDebtMoney() {
		return debtMoney;
	}

	public void setDebtMoney(BigDecimal debtMoney) {
		this.debtMoney = debtMoney;
	}

	public LoginAuthorization getAppLoginAuthorization() {
		return appLoginAuthorization;
	}

	public void setAppLoginAuthorization(LoginAuthorization appLoginAuthorization) {
		this.appLoginAuthorization = appLoginAuthorization;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getWarehouse() {
		return warehouse;
	}

	public void setWarehouse(String warehouse) {
		this.warehouse = warehouse;
	}

	public Boolean getEnablePriceChange() {
		return enablePriceChange;
	}

	public void setEnablePriceChange(Boolean enablePriceChange) {
		this.enablePriceChange = enablePriceChange;
	}

	public Boolean getEnableBillingReturnOrder() {
		return enableBillingReturnOrder;
	}

	public void setEnableBillingReturnOrder(Boolean enableBillingReturnOrder) {
		this.enableBillingReturnOrder = enableBillingReturnOrder;
	}

	public Boolean getEnableDeleteOrder() {
		return enableDeleteOrder;
	}

	public void setEnableDeleteOrder(Boolean enableDeleteOrder) {
		this.enableDeleteOrder = enableDeleteOrder;
	}

	public Boolean getEnableUpdateOrder() {
		return enableUpdateOrder;
	}

	public void setEnableUpdateOrder(Boolean enableUpdateOrder) {
		this.enableUpdateOrder = enableUpdateOrder;
	}
}
