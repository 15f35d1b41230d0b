/*
 * Binds the base sync logic, unchanged, to the biz_goods_inout table and its configured column
 * list.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class GoodsInoutSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "biz_goods_inout";
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_goods_inout");
    }
}
