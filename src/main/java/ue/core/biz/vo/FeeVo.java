/*
 * Adds a balance to a fee entity. It is not computed from fee amounts here, so it stays null until
 * set.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.biz.entity.Fee;

/**
 * 费用单及其余额
 */
public class FeeVo extends Fee {

    private static final long serialVersionUID = 8177831234209500330L;

    private BigDecimal balance; // 余额

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
