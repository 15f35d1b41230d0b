/*
 * Binds the base sync logic, unchanged, to bas_enterprise_user_setting and the column list the
 * field configuration gives for that table.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class EnterpriseUserSettingSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_enterprise_user_setting");
    }

    @Override
    public String getTable() {
        return "bas_enterprise_user_setting";
    }
}
