/*
 * Binds the base sync logic to bas_bill_code with its configured columns, and returns null from
 * the no-argument unpushed query.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class BillCodeSynchronizer extends BaseSynchronizer {

    @Override
    public Unpushed findUnpushedRecords() {
        return null;
    }

    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_bill_code");
    }

    @Override
    public String getTable() {
        return "bas_bill_code";
    }
}
