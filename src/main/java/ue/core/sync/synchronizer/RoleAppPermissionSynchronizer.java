/*
 * Binds the shared synchronizer base to bas_role_sys_app_permission, with columns read from
 * TableFieldConfiguration; all other behaviour is inherited.
 */
package ue.core.sync.synchronizer;

import ue.core.sync.TableFieldConfiguration;

public final class RoleAppPermissionSynchronizer extends BaseSynchronizer {
    @Override
    protected String[] getColumns() {
        return TableFieldConfiguration.getFields("bas_role_sys_app_permission");
    }


    @Override
    public String getTable() {
        return "bas_role_sys_app_permission";
    }
}
