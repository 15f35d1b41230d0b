/*
 * Reads one setting, keyed by a Setting.Code value, through SettingDao.find and wraps it in a
 * LoadSettingDetailAsyncTaskResult. Database errors become ERROR_DB and any other exception
 * becomes ERROR, each logged before returning.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入配置项详情]异步任务
 */
public final class LoadSettingDetailAsyncTask extends BaseAsyncTask {

	/**
	 * Key for SettingDao.find, held from construction; no null check is made before the lookup.
	 */
	private Setting.Code code;

	/**
	 * 构造[载入配置项详情]异步任务
	 * 
	 * @param context
	 * @param code
	 *            配置项编码
	 */
	public LoadSettingDetailAsyncTask(Context context,
			Setting.Code code)
	{
		super(context);

		this.code = code;
	}

	@Override
	protected LoadSettingDetailAsyncTaskResult doInBackground(Void... params) {
		SettingDao settingDao = getDao(SettingDao.class);

		// The specific DbException handler comes before the catch-all, so database faults keep
		// their own status.
		try {
			Setting setting = settingDao.find(code);

			return new LoadSettingDetailAsyncTaskResult(setting);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading setting.", e);

			return new LoadSettingDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading setting.", e);

			return new LoadSettingDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
