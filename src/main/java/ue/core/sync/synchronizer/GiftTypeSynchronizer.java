/*
 * Binds the base sync logic to bas_gift_type with its configured columns, and returns null from
 * the no-argument unpushed query.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class GiftTypeSynchronizer extends BaseSynchronizer {

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_gift_type");
    }

    @Override
    public String getTable() {
        return "bas_gift_type";
    }
}
