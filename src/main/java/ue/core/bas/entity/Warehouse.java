/*
 * Final data holder for one warehouse of a company, with a name, a flag for whether goods ship
 * from it, and a remark. The TABLE constant names its table.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 仓库。<br>
 * 此对象对应表bas_warehouse。
 */
public final class Warehouse extends SyncEntity {

    private static final long serialVersionUID = 709891963526474272L;

    /** 表名 */
    public static final String TABLE = "bas_warehouse";

    private String enterprise; // 公司
    private String name; // 名称
    /**
     * Boolean wrapper read through getIsDelivery. Unboxing it while it is null throws
     * NullPointerException.
     */
    private Boolean isDelivery; // 是否出货仓库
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

    public Boolean getIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(Boolean isDelivery) {
        this.isDelivery = isDelivery;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
