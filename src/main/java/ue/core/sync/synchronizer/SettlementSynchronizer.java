/*
 * Binds the shared synchronizer base to bas_settlement, with columns from TableFieldConfiguration.
 * It overrides the no-argument findUnpushedRecords to always return null.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 结算方式
 */
public final class SettlementSynchronizer extends BaseSynchronizer {
	@Override
	protected String[] getColumns() {
		return TableFieldConfiguration.getFields("bas_settlement");
	}

	@Override
	public String getTable() {
		return "bas_settlement";
	}

	@Override
	public Unpushed findUnpushedRecords() {
		return null;
	}
}
