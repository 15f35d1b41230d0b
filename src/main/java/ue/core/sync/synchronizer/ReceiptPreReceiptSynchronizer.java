/*
 * Binds the shared synchronizer base to biz_receipt_pre_receipt, with columns read from
 * TableFieldConfiguration under the same table name; all other behaviour is inherited.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 收款单使用的预收款
 */
public final class ReceiptPreReceiptSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("biz_receipt_pre_receipt");
    }


    @Override
    public String getTable() {
        return "biz_receipt_pre_receipt";
    }
}
