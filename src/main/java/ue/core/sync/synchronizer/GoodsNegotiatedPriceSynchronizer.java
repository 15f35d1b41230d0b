/*
 * Binds the base sync logic to bas_goods_negotiated_price with its configured columns. The
 * findUnpushedRecords override only delegates to the base, so behaviour is unchanged.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class GoodsNegotiatedPriceSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "bas_goods_negotiated_price";
    }

    @Override
    public Unpushed findUnpushedRecords() {
        return super.findUnpushedRecords();
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_goods_negotiated_price");
    }
}
