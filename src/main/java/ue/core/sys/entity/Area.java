/*
 * Adds a name, a full name and a leaf flag to BaseEntity for one node of the area tree. No parent
 * link is held in this class.
 */
package ue.core.sys.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 地区（省、市、区县），按树形组织。
 */
public class Area extends BaseEntity {

    private static final long serialVersionUID = -5519713628469107385L;

    /** 名称 */
    private String name;
    /** 全称，包含上级地区的名称 */
    private String fullName;
    /** 是否是末级地区 */
    private Boolean isLeaf;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * The flag is a Boolean object, so it can be null when unset; the accessors keep the isLeaf
     * name.
     */
    public Boolean getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(Boolean isLeaf) {
        this.isLeaf = isLeaf;
    }
}
