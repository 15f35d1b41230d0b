/*
 * Holds summary figures for an overdue-accounts report: a total overdue amount as BigDecimal and
 * two Integer counts, filled and read through plain accessors that compute nothing.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class OverdueAccountReportCountVo implements Serializable {
    private BigDecimal totalOverdueMoney; // 总逾期金额

    /**
     * Both counts are Integer wrappers, so a never-set count reads as null, not zero, and unboxing
     * it throws NullPointerException.
     */
    private Integer operatorNum; // 需处理业务员数量

    private Integer totalOverdueBills; // 总逾期单据数目

    public BigDecimal getTotalOverdueMoney() {
        return totalOverdueMoney;
    }

    public void setTotalOverdueMoney(BigDecimal totalOverdueMoney) {
        this.totalOverdueMoney = totalOverdueMoney;
    }

    public Integer getOperatorNum() {
        return operatorNum;
    }

    public void setOperatorNum(Integer operatorNum) {
        this.operatorNum = operatorNum;
    }

    public Integer getTotalOverdueBills() {
        return totalOverdueBills;
    }

    public void setTotalOverdueBills(Integer totalOverdueBills) {
        this.totalOverdueBills = totalOverdueBills;
    }
}
