/*
 * Loads the single permission record that pairs the role and the module code given at
 * construction, using RoleAppPermissionDao.find, and returns it in a
 * LoadRoleAppPermissionAsyncTaskResult. Database failures map to ERROR_DB and any other exception
 * to ERROR, each logged first, so callers inspect the result's status instead of catching.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadRoleAppPermissionAsyncTaskResult;
import ue.core.bas.dao.RoleAppPermissionDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入 RoleAppPermission] 异步任务
 */
public final class LoadRoleAppPermissionAsyncTask extends BaseAsyncTask {

	// 角色
	private EnterpriseUser.Role role;
	// 模块代码
	private RoleAppPermission.Code code;

	/**
	 * 构造 [载入 RoleAppPermission] 异步任务
	 * 
	 * @param context
	 * @param role
	 * @param code
	 */
	public LoadRoleAppPermissionAsyncTask(Context context, EnterpriseUser.Role role, RoleAppPermission.Code code) {
		super(context);

		this.role = role;
		this.code = code;
	}

	@Override
	protected LoadRoleAppPermissionAsyncTaskResult doInBackground(
			Void... params)
	{
		RoleAppPermissionDao dao = getDao(RoleAppPermissionDao.class);

		try {
			// Both lookup keys come from the constructor and are not checked for null here;
			// whatever find returns is wrapped unchanged.
			RoleAppPermission roleAppPermission = dao.find(this.role, this.code);

			return new LoadRoleAppPermissionAsyncTaskResult(roleAppPermission);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading roleAppPermission.", e);

			return new LoadRoleAppPermissionAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading roleAppPermission.", e);

			return new LoadRoleAppPermissionAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
