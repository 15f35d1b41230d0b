/*
 * Binds the base sync logic to bas_inspection_image_category with its configured column list, and
 * returns null from the no-argument unpushed query.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class InspectionImageCategorySynchronizer extends BaseSynchronizer {

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_inspection_image_category");
    }

    @Override
    public String getTable() {
        return "bas_inspection_image_category";
    }
}
