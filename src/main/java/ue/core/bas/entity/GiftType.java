/*
 * Stores one gift type per company, with a type text and a remark, for the table named by TABLE;
 * the class is final and adds no logic beyond its accessors.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 赠品类型。<br>
 * 此对象对应表bas_gift_type。
 */
public final class GiftType extends SyncEntity {

    private static final long serialVersionUID = -2408954433076721339L;

    /** 表名 */
    public static final String TABLE = "bas_gift_type";

    private String enterprise; // 公司
    private String type; // 类型
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getType() {
        return type;
    }

    /**
     * type is free text; duplicates within a company are not checked here.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
