/*
 * Binds the shared synchronizer base to bas_setting, with columns from TableFieldConfiguration. It
 * overrides the no-argument findUnpushedRecords to always return null instead of the inherited
 * lookup.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 设置项
 */
public final class SettingSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_setting");
    }

    @Override
    public String getTable() {
        return "bas_setting";
    }

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }
}
