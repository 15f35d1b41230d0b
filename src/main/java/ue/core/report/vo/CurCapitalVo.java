/*
 * Holds one account's row in the real-time funds report: the account's identity and type plus
 * income, expense and balance, exposed through plain accessors.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Account;

/**
 * Class 名称：CurCapitalVo <br/>
 * Class 描述：实时资金：一个账户的收入、支出与余额 <br/>
 */
public final class CurCapitalVo implements Serializable {

    /**
     * 账户id
     */
    private String accountId;
    /**
     * 账户名称
     */
    private String name;
    /**
     * 账户类型
     */
    private Account.Type type;
    /**
     * 收入
     */
    private BigDecimal receiptMoney;
    /**
     * 支出
     */
    private BigDecimal payMoney;
    /**
     * 余额
     */
    private BigDecimal balance;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Account kind, typed by the Account entity's Type.
     */
    public Account.Type getType() {
        return type;
    }

    public void setType(Account.Type type) {
        this.type = type;
    }

    /**
     * Income and payMoney expense are stored separately; balance is kept as given and not
     * recomputed from them here.
     */
    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
