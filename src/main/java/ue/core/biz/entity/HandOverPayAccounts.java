/*
 * Pairs a receiving account's name with the amount handed over through it. Both values are stored
 * as given, with no check on the amount's sign or scale.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 交账使用的收款账户及其交款金额
 */
public class HandOverPayAccounts extends BaseEntity {

    private static final long serialVersionUID = 2208192638283686091L;

    private String name; // 账户名称
    private BigDecimal payMoney; // 交款金额

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }
}
