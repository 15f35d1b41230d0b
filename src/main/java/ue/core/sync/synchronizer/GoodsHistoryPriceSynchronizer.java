/*
 * Binds the base sync logic, unchanged, to bas_goods_history_price and the column list configured
 * for that table.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class GoodsHistoryPriceSynchronizer extends BaseSynchronizer {

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_goods_history_price");
    }

    @Override
    public String getTable() {
        return "bas_goods_history_price";
    }
}
