/*
 * Describes one bill-number rule for a company: which bill kind it covers and the prefix and
 * postfix text stored for it, for the table named by TABLE. The class is final and holds no logic
 * beyond its accessors.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 单据号规则（单据编号前缀与后缀）。<br>
 * 此对象对应表bas_bill_code。
 */
public final class BillCode extends SyncEntity {

    private static final long serialVersionUID = -1949407950117151833L;

    /** 表名 */
    public static final String TABLE = "bas_bill_code";

    /**
     * 单据类型。
     */
    public enum Type {
        // 销售单
        sale,
        // 销售退货单
        saleBack
    }

    // 公司
    private String enterprise;
    // 单据类型
    private Type type;
    // 前缀
    private String prefix;
    // 后缀
    private String postfix;
    // 备注
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public Type getType() {
        return type;
    }

    /**
     * Only sale and saleBack exist; a null type is accepted and stays null.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Stored as given; no code here joins prefix, number and postfix, so null or empty parts pass
     * through unchanged.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
