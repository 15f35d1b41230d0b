/*
 * Holds one row of bas_customer_brand_price, linking an enterprise, a customer and a goods brand
 * to the price category used for them, plus a remark. The class is final, and its own members only
 * store and return fields. Every setter assigns its argument without checks, so null or blank
 * values pass through unchanged.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 客户品牌价与客户对象价格档级匹配。<br>
 * 此对象对应表bas_customer_brand_price。
 */
public final class CustomerBrandPrice extends SyncEntity {

    private static final long serialVersionUID = 6441230916720492005L;

    /** 表名 */
    public static final String TABLE = "bas_customer_brand_price";

    // 公司
    private String enterprise;
    // 客户
    private String customer;
    // 品牌 
    private String goodsBrand;
    // 所执行的价格档级
    private String priceCategory;
    // 备注
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getGoodsBrand() {
        return goodsBrand;
    }

    public void setGoodsBrand(String goodsBrand) {
        this.goodsBrand = goodsBrand;
    }

    public String getPriceCategory() {
        return priceCategory;
    }

    /**
     * The price category is a plain string, and nothing here checks it against the brand or
     * customer it is paired with.
     */
    public void setPriceCategory(String priceCategory) {
        this.priceCategory = priceCategory;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
