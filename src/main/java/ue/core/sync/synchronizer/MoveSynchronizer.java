/*
 * Binds the base sync logic, unchanged, to the biz_move table and the column list configured for
 * it.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class MoveSynchronizer extends BaseSynchronizer {

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_move");
    }

    @Override
    public String getTable() {
        return "biz_move";
    }
}
