/*
 * Holds one brand's row in a salesman's detail: the brand name, shipped amount, target and
 * completion rate. It has the same fields and accessors as CustomerBrandObjectiveVo.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class 名称：SalemanDetailObjectiveVo <br/>
 * Class 描述：业务员详情：一个品牌的出货与目标 <br/>
 */
public final class SalemanDetailObjectiveVo implements Serializable {

    /**
     * 品牌名称
     */
    private String name;
    /**
     * 出货金额
     */
    private BigDecimal money;
    /**
     * 目标
     */
    private BigDecimal objective;
    /**
     * 完成率
     */
    private BigDecimal rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getObjective() {
        return objective;
    }

    public void setObjective(BigDecimal objective) {
        this.objective = objective;
    }

    /**
     * The rate is stored as given; nothing here computes it from money and objective.
     */
    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
