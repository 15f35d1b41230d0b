/*
 * Binds the shared synchronizer base to bas_package_promotion_customer_dtl, with columns from
 * TableFieldConfiguration. It overrides the no-argument findUnpushedRecords to always return null
 * in place of the inherited lookup.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 同步套餐促销客户
 */
public final class PackagePromotionCustomerDtlSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_package_promotion_customer_dtl");
    }

    @Override
    public String getTable() {
        return "bas_package_promotion_customer_dtl";
    }

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }
}
