/*
 * Plain bean with a single name field; its getter and setter pass the value through unchanged.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 部门。
 */
public final class Department extends BaseEntity {

    private static final long serialVersionUID = -188831389420616957L;

    private String name; // 名称

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
