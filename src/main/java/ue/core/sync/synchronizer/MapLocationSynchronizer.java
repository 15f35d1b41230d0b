/*
 * Binds the base sync logic, unchanged, to the biz_map_location table and its configured column
 * list.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class MapLocationSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "biz_map_location";
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_map_location");
    }
}
