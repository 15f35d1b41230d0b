/*
 * Binds the shared synchronizer base to the biz_order_stock_dtl table, with columns read from
 * TableFieldConfiguration under the same name.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class OrderStockDtlSynchronizer extends BaseSynchronizer {
	@Override
	protected String[] getColumns() {
		return TableFieldConfiguration.getFields("biz_order_stock_dtl");
	}

	@Override
	public String getTable() {
		return "biz_order_stock_dtl";
	}
}
