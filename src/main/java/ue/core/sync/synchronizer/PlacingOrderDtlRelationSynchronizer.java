/*
 * Binds the shared synchronizer base to biz_placing_order_dtl_relation, with columns read from
 * TableFieldConfiguration under the same table name; all other behaviour is inherited.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 预下单商品关联表
 */
public final class PlacingOrderDtlRelationSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_placing_order_dtl_relation");
    }

    @Override
    public String getTable() {
        return "biz_placing_order_dtl_relation";
    }
}
