/*
 * Binds the base sync logic, unchanged, to biz_goods_stock_available_period and the column list
 * configured for that table.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class GoodsStockAvailablePeriodSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "biz_goods_stock_available_period";
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_goods_stock_available_period");
    }
}
