/*
 * Binds the shared synchronizer base to bas_warehouse, with columns from TableFieldConfiguration.
 * It overrides the no-argument findUnpushedRecords to always return null.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 同步仓库
 */
public final class WarehouseSynchronizer extends BaseSynchronizer {
	@Override
	protected String[] getColumns() {
		return TableFieldConfiguration.getFields("bas_warehouse");
	}

	@Override
	public String getTable() {
		return "bas_warehouse";
	}

	@Override
	public Unpushed findUnpushedRecords() {
		return null;
	}

}
