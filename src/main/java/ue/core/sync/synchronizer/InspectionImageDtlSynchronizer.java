/*
 * Binds the base sync logic, unchanged, to bas_inspection_image_dtl and the column list configured
 * for that table.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class InspectionImageDtlSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_inspection_image_dtl");
    }

    @Override
    public String getTable() {
        return "bas_inspection_image_dtl";
    }
}
