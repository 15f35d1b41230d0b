/*
 * Binds the base sync logic to bas_enterprise_user_customer_relation with the column list
 * configured for that table, and returns null from the no-argument unpushed query.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class EnterpriseUserCustomerRelationSynchronizer extends BaseSynchronizer {

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_enterprise_user_customer_relation");
    }

    @Override
    public String getTable() {
        return "bas_enterprise_user_customer_relation";
    }
}
