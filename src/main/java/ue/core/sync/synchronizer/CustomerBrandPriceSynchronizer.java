/*
 * Binds the base sync logic to bas_customer_brand_price with its configured column list, and
 * returns null from the no-argument unpushed query.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class CustomerBrandPriceSynchronizer extends BaseSynchronizer {

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_customer_brand_price");
    }

    @Override
    public String getTable() {
        return "bas_customer_brand_price";
    }
}
