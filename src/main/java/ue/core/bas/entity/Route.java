/*
 * Holds a customer route's code and name on top of BaseEntity. The class is not final, and setCode
 * stores any value without checking the prefix rule against a parent code.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 客户线路。
 */
public class Route extends BaseEntity {

    private static final long serialVersionUID = -3111083857441934885L;

    private String code; // 编码，下级线路编码以上级编码开头
    private String name; // 名称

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
}
