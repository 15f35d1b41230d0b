/*
 * Loads the settings as a map from Setting.Code to Setting through SettingDao.findList and returns
 * it in a LoadSettingListAsyncTaskResult, so callers can look a setting up by code without
 * scanning.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Map;

import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入配置项列表]异步任务
 */
public class LoadSettingListAsyncTask extends BaseAsyncTask {

	/**
	 * 构造 [载入配置项列表]异步任务
	 * 
	 * @param context
	 */
	public LoadSettingListAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected LoadSettingListAsyncTaskResult doInBackground(Void... params) {
		SettingDao settingDao = getDao(SettingDao.class);

		// Errors never escape: DbException maps to ERROR_DB and any other exception to ERROR, both
		// logged first.
		try {
			Map<Setting.Code, Setting> settingMap = settingDao.findList();

			// The map is handed over exactly as the DAO returned it.
			return new LoadSettingListAsyncTaskResult(settingMap);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading settings.", e);

			return new LoadSettingListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading settings.", e);

			return new LoadSettingListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
