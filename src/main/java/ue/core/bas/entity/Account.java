/*
 * Plain data holder for one money account: a name, one of the two kinds in Type, and a default
 * flag, each set and read through its own accessor pair.
 */
package ue.core.bas.entity;

import ue.core.common.entity.BaseEntity;

/**
 * 资金账户（现金、转账账户），由服务器的账户余额接口返回。
 */
public class Account extends BaseEntity {

    private static final long serialVersionUID = -3617226417251392431L;

    /**
     * 账户类型。
     */
    public enum Type {
        // 现金
        cash,
        // 转账
        transfer
    }

    // 账户名称
    private String name;
    // 账户类型
    private Type type;
    // 是否默认账户
    private Boolean isDefault;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Returns the Boolean wrapper, so null means the flag was never set; unboxing it to a
     * primitive without a null check throws NullPointerException.
     */
    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
