/*
 * Loads the RoleAppPermission list for one role through RoleAppPermissionDao.findList and hands it
 * to a LoadRoleAppPermissionListAsyncTaskResult. A database error becomes ERROR_DB and any other
 * exception becomes ERROR, both logged before returning, so nothing is thrown to the caller.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.dao.RoleAppPermissionDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入 RoleAppPermission 列表]异步任务
 */
public final class LoadRoleAppPermissionListAsyncTask extends BaseAsyncTask {

	// 角色
	private EnterpriseUser.Role role;

	/**
	 * 构造[载入 RoleAppPermission 列表]异步任务
	 * 
	 * @param context
	 * @param role
	 */
	public LoadRoleAppPermissionListAsyncTask(Context context, EnterpriseUser.Role role) {
		super(context);

		// The role is the only filter for the query; it is kept as given and read once when the
		// task runs.
		this.role = role;
	}

	@Override
	protected LoadRoleAppPermissionListAsyncTaskResult doInBackground(
			Void... params)
	{
		RoleAppPermissionDao roleAppPermissionDao = getDao(RoleAppPermissionDao.class);

		try {
			List<RoleAppPermission> roleAppPermissions = roleAppPermissionDao.findList(role);

			// The DAO's list is passed through unchanged, so an empty list is reported as a
			// successful load.
			return new LoadRoleAppPermissionListAsyncTaskResult(roleAppPermissions);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading roleAppPermission list.", e);

			return new LoadRoleAppPermissionListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading roleAppPermission list.", e);

			return new LoadRoleAppPermissionListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
