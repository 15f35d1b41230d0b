/*
 * Pairs one sales-order line with one shipment-arrangement line through two String values, forming
 * a link row between the two kinds of detail. Nothing here prevents the same pair from being
 * stored twice or either side from being null.
 */
package ue.core.biz.entity;

import ue.core.common.entity.SyncEntity;

/**
 * 出货安排单明细与销售单明细的关联
 */
public class PlacingOrderDtlRelation extends SyncEntity {

    private static final long serialVersionUID = 455287121432633240L;

    private String enterprise; // 所属企业
    private String orderDtl; // 销售单明细
    private String orderPlacingGoodsDtl; // 出货安排单明细

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getOrderDtl() {
        return orderDtl;
    }

    public void setOrderDtl(String orderDtl) {
        this.orderDtl = orderDtl;
    }

    public String getOrderPlacingGoodsDtl() {
        return orderPlacingGoodsDtl;
    }

    public void setOrderPlacingGoodsDtl(String orderPlacingGoodsDtl) {
        this.orderPlacingGoodsDtl = orderPlacingGoodsDtl;
    }
}
