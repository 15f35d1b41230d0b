/*
 * Final data holder for one return reason row, holding a company, the reason text and a remark.
 * Its TABLE constant names the table, and the accessors store values unchanged.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 退货原因。<br>
 * 此对象对应表bas_return_reason。
 */
public final class ReturnReason extends SyncEntity {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while fields change. Altering
     * the number breaks that.
     */
    private static final long serialVersionUID = -3196137920262781076L;

    /** 表名 */
    public static final String TABLE = "bas_return_reason";

    private String enterprise; // 公司
    private String reason; // 原因
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
