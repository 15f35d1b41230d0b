/*
 * Binds the shared synchronizer base to bas_unit, with columns read from TableFieldConfiguration
 * under the same name.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 同步bas_unit表数据
 */
public final class UnitSynchronizer extends BaseSynchronizer {
	@Override
	protected String[] getColumns() {
		return TableFieldConfiguration.getFields("bas_unit");
	}

	@Override
	public String getTable() {
		return "bas_unit";
	}

}
