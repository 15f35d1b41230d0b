/*
 * Binds the shared synchronizer base to bas_package_promotion_goods_dtl, with columns from
 * TableFieldConfiguration. It overrides the no-argument findUnpushedRecords to always return null
 * instead of the inherited lookup.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

/**
 * 套餐促销商品
 */
public final class PackagePromotionGoodsDtlSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_package_promotion_goods_dtl");
    }

    @Override
    public String getTable() {
        return "bas_package_promotion_goods_dtl";
    }

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }
}
