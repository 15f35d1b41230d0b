/*
 * Binds the shared synchronizer base to bas_return_reason, with columns from
 * TableFieldConfiguration. It overrides the no-argument findUnpushedRecords to always return null
 * instead of the inherited lookup.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 同步bas_return_reason表数据
 */
public final class ReturnReasonSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_return_reason");
    }

    @Override
    public String getTable() {
        return "bas_return_reason";
    }

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }
}
