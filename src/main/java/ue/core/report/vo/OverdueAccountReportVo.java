/*
 * Describes one customer's line in an overdue-accounts report: the customer's id and name, the
 * overdue amount and bill count, and the receivable amount, each kept as set with no derived
 * values.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class OverdueAccountReportVo implements Serializable {
    private BigDecimal overdueMoney; // 逾期账款

    private Integer overdueBills; // 逾期单据数

    private String id; // 客户ID

    private String name; // 客户名称

    /**
     * overdueMoney and receivableMoney are independent. The class does not check that the overdue
     * part stays within the receivable, so 500 overdue against 300 receivable is accepted.
     */
    private BigDecimal receivableMoney; // 应收款


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOverdueBills() {
        return overdueBills;
    }

    public void setOverdueBills(Integer overdueBills) {
        this.overdueBills = overdueBills;
    }

    public BigDecimal getOverdueMoney() {
        return overdueMoney;
    }

    public void setOverdueMoney(BigDecimal overdueMoney) {
        this.overdueMoney = overdueMoney;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }
}
