/*
 * Holds one fee-category row of the fee report: a name and that category's fee amount, both set
 * and read through plain accessors.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class 名称：FeeDetailReportVo <br/>
 * Class 描述：费用报表明细：一个费用类别的费用 <br/>
 */
public final class FeeDetailReportVo implements Serializable {

    /**
     * 名称
     */
    private String name;
    /**
     * 费用金额
     */
    private BigDecimal feeMoney;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }
}
