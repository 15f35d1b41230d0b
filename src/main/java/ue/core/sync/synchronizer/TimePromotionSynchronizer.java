/*
 * Binds the shared synchronizer base to bas_time_promotion, with columns from
 * TableFieldConfiguration. It overrides the no-argument findUnpushedRecords to always return null
 * instead of the inherited lookup.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 同步bas_time_promotion表数据
 */
public final class TimePromotionSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_time_promotion");
    }

    @Override
    public String getTable() {
        return "bas_time_promotion";
    }

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }
}
