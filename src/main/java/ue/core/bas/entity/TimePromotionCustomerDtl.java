/*
 * Plain synchronised record that ties a time-limited promotion to a customer or a customer
 * category, all stored as string references. Both fields exist side by side and nothing here
 * checks which one is set. Callers must supply and interpret the pairing, and the accessors store
 * values without any checks.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 限时特价客户组关系
 */
public class TimePromotionCustomerDtl extends SyncEntity {

    private static final long serialVersionUID = 7933229406589034977L;

    /**
     * Name of the table that stores these promotion-to-customer rows.
     */
    public static final String TABLE = "bas_time_promotion_customer_dtl";

    private String enterprise;

    /**
     * Reference to the promotion this row belongs to, kept as a string key rather than an object.
     */
    private String timePromotion;
    
    /**
     * Either this or `customerCategory` scopes the promotion; both may be set or null, since the
     * setters accept anything.
     */
    private String customer;
    
    private String customerCategory;
    
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getTimePromotion() {
        return timePromotion;
    }

    public void setTimePromotion(String timePromotion) {
        this.timePromotion = timePromotion;
    }

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getCustomerCategory() {
		return customerCategory;
	}

	public void setCustomerCategory(String customerCategory) {
		this.customerCategory = customerCategory;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
