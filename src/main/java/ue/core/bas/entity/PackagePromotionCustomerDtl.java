/*
 * Links one package promotion to either a single customer or a customer category within an
 * enterprise, stored in bas_package_promotion_customer_dtl. Its own members only store and return
 * these string ids and a remark. Which of customer or customerCategory gets filled is left to
 * callers.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 组合优惠促销管理子表<br>
 * <p>
 * 该表属于bas_package_promotion主表的子表，实现主表与客户档案表(bas_customer)/客户分类表(bas_customer_category)的关系<br>
 * <p/>
 * 此对象对应表bas_package_promotion_customer_dtl。
 */
public class PackagePromotionCustomerDtl extends SyncEntity{

    /** 表名 */
    public static final String TABLE = "bas_package_promotion_customer_dtl";

    private static final long serialVersionUID = 2210179852319074772L;

    /**
     * 公司ID
     */
    private String enterprise;

    // 组合优惠主表ID
    private String packagePromotion;

    /**
     * 客户档案ID(如果是客户分类Id则此处为空)
     */
    private String customer;

    // 客户分类Id
    private String customerCategory;

    // 备注 
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getPackagePromotion() {
        return packagePromotion;
    }

    public void setPackagePromotion(String packagePromotion) {
        this.packagePromotion = packagePromotion;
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

    /**
     * Setting a category here does not clear customer, and setting a customer does not clear this
     * field, so both can hold values at once unless callers prevent it.
     */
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
