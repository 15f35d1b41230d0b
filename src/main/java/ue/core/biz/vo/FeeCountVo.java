/*
 * Final serializable holder for two totals that sums nothing itself. Both stay null until set, so
 * callers must check them before arithmetic.
 */
package ue.core.biz.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 费用单汇总
 */
public final class FeeCountVo implements Serializable {

    private static final long serialVersionUID = -4837082942830655926L;

    private BigDecimal totalMoney; // 费用金额合计
    private BigDecimal totalFactoryMoney; // 厂返金额合计

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public BigDecimal getTotalFactoryMoney() {
        return totalFactoryMoney;
    }

    public void setTotalFactoryMoney(BigDecimal totalFactoryMoney) {
        this.totalFactoryMoney = totalFactoryMoney;
    }
}
