/*
 * Final serializable type with no fields, so its instances carry no state.
 */
package ue.core.biz.vo;

import java.io.Serializable;

/**
 * 账户余额
 */
public final class AccountBalanceVo implements Serializable {

    private static final long serialVersionUID = 7855057657237662725L;
}
