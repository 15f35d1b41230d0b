/*
 * Binds the base sync logic, unchanged, to the bas_customer table and the column list configured
 * for it.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class CustomerSynchronizer extends BaseSynchronizer {

    @Override
    public String getTable() {
        return "bas_customer";
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_customer");
    }
}
