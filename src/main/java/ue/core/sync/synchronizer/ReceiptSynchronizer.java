/*
 * Binds the shared synchronizer base to biz_receipt, with columns read from
 * TableFieldConfiguration under the same name.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class ReceiptSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_receipt");
    }

    @Override
    public String getTable() {
        return "biz_receipt";
    }

}
