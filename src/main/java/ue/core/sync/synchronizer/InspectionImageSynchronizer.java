/*
 * Binds the base sync logic, unchanged, to the bas_inspection_image table and its configured
 * column list.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class InspectionImageSynchronizer extends BaseSynchronizer {

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_inspection_image");
    }

    @Override
    public String getTable() {
        return "bas_inspection_image";
    }
}
