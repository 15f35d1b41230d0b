/*
 * Holds one customer's row in the item coverage analysis: identity fields plus the shipment total
 * and its share, set and read through plain accessors.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class 名称：CategoryAnalyseCoverVo <br/>
 * Class 描述：品项覆盖率分析：一个客户的出货汇总 <br/>
 */
public final class CategoryAnalyseCoverVo implements Serializable {

    /**
     * 客户id
     */
    private String customerId;
    /**
     * 客户名称
     */
    private String name;
    /**
     * 客户编号
     */
    private String code;
    /**
     * 出货汇总
     */
    private BigDecimal shipSummary;
    /**
     * 出货汇总占比
     */
    private BigDecimal shipSummaryRate;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Total shipped for this customer, kept as BigDecimal so summed values stay exact.
     */
    public BigDecimal getShipSummary() {
        return shipSummary;
    }

    public void setShipSummary(BigDecimal shipSummary) {
        this.shipSummary = shipSummary;
    }

    /**
     * Share of shipSummary as delivered; this class neither computes nor checks it.
     */
    public BigDecimal getShipSummaryRate() {
        return shipSummaryRate;
    }

    public void setShipSummaryRate(BigDecimal shipSummaryRate) {
        this.shipSummaryRate = shipSummaryRate;
    }
}
