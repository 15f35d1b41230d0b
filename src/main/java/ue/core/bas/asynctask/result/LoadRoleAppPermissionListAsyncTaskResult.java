/*
 * Wraps the list of RoleAppPermission entities a load produced; the list constructor fixes the
 * code at SUCCESS, and the int constructor forwards any code and leaves the list null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load role app permission list asynctask.
 */
public final class LoadRoleAppPermissionListAsyncTaskResult extends AsyncTaskResult {

    private List<RoleAppPermission> roleAppPermissions;

    public LoadRoleAppPermissionListAsyncTaskResult(List<RoleAppPermission> roleAppPermissions) {
        super(AsyncTaskResult.SUCCESS);
        this.roleAppPermissions = roleAppPermissions;
    }

    public LoadRoleAppPermissionListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Returns the same list object that was passed in.
     */
    public List<RoleAppPermission> getRoleAppPermissions() {
        return roleAppPermissions;
    }
}
