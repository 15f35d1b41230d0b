/*
 * Binds the base sync logic to bas_goods_category with its configured column list, and returns
 * null from the no-argument unpushed query.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class GoodsCategorySynchronizer extends BaseSynchronizer {

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_goods_category");
    }

    @Override
    public String getTable() {
        return "bas_goods_category";
    }
}
