/*
 * Delivers one RoleAppPermission entity from a load; the entity constructor reports SUCCESS, and
 * the int constructor forwards a different code while roleAppPermission stays null, so
 * getRoleAppPermission returns null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load role app permission asynctask.
 */
public final class LoadRoleAppPermissionAsyncTaskResult extends AsyncTaskResult {

    private RoleAppPermission roleAppPermission;

    public LoadRoleAppPermissionAsyncTaskResult(RoleAppPermission roleAppPermission) {
        super(AsyncTaskResult.SUCCESS);
        this.roleAppPermission = roleAppPermission;
    }

    public LoadRoleAppPermissionAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public RoleAppPermission getRoleAppPermission() {
        return roleAppPermission;
    }
}
