/*
 * Binds the shared synchronizer base to bas_package_promotion, with columns from
 * TableFieldConfiguration. It overrides the no-argument findUnpushedRecords to always return null
 * instead of the inherited lookup.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 同步搭配套餐
 */
public final class PackagePromotionSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_package_promotion");
    }

    @Override
    public String getTable() {
        return "bas_package_promotion";
    }

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }
}
