/*
 * Plain data holder for one goods category: company, code, name, parent reference and leaf flag,
 * plus a selection flag. All of these are stored and returned unchanged by the accessors.
 */
package ue.core.bas.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 商品分类。<br>
 * 此对象对应表bas_goods_category。
 */
public class GoodsCategory extends SyncEntity {

    private static final long serialVersionUID = -6349713302551047735L;

    /** 表名 */
    public static final String TABLE = "bas_goods_category";

    private String enterprise; // 公司
    /**
     * Example: a parent coded 01 would have children such as 0101. setCode stores any value, so
     * callers keep the prefix rule.
     */
    private String code; // 编码，下级分类编码以上级编码开头
    private String name; // 名称
    private String parent; // 上级分类
    private Boolean isLeaf; // 是否末级分类
    /**
     * Primitive, so it starts false and can never be null, unlike the Boolean isLeaf above.
     */
    private boolean selected; // 筛选列表中是否选中

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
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

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public Boolean getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(Boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
