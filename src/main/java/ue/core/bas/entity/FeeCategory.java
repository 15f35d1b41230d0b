/*
 * Plain bean holding one fee category name, passed through unchanged by its getter and setter.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 费用类别。
 */
public final class FeeCategory extends BaseEntity {

    private static final long serialVersionUID = 1632659359147088798L;

    private String name; // 名称

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
