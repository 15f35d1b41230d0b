/*
 * Binds the shared synchronizer base to biz_pre_receipt, with columns read from
 * TableFieldConfiguration; all other behaviour is inherited.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 预收款单
 */
public final class PreReceiptSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_pre_receipt");
    }

    @Override
    public String getTable() {
        return "biz_pre_receipt";
    }
}
