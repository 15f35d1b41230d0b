/*
 * Final data holder for one price tier row, with a company, a name and a remark. Its accessors
 * store and return values unchanged.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 商品价格档级。<br>
 * 此对象对应表bas_goods_price_category。
 */
public final class GoodsPriceCategory extends SyncEntity {

    /**
     * Changing this value makes previously serialized instances fail to deserialize under Java
     * serialization.
     */
    private static final long serialVersionUID = -2322144466682186770L;

    /** 表名 */
    public static final String TABLE = "bas_goods_price_category";

    private String enterprise; // 公司
    private String name; // 名称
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
