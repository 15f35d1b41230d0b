/*
 * Binds the base sync logic, unchanged, to the biz_goods_stock table and its configured column
 * list.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class GoodsStockSynchronizer extends BaseSynchronizer {


    @Override
    public String getTable() {
        return "biz_goods_stock";
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_goods_stock");
    }
}
