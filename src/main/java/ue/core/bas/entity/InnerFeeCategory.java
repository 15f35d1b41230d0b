/*
 * Final data holder for an internal fee category. It adds only a name to BaseEntity and stores it
 * unchanged.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 内部费用类别。
 */
public final class InnerFeeCategory extends BaseEntity {

    private static final long serialVersionUID = -554017725152559458L;

    private String name; // 名称

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
