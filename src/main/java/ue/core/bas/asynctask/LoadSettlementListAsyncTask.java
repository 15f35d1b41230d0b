/*
 * Loads the list of settlement methods through SettlementDao.findList, which takes no arguments,
 * and returns it in a LoadSettlementListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadSettlementListAsyncTaskResult;
import ue.core.bas.dao.SettlementDao;
import ue.core.bas.entity.Settlement;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入结算方式列表]异步任务
 */
public class LoadSettlementListAsyncTask extends BaseAsyncTask {

	/**
	 * 构造[载入结算方式列表]异步任务
	 * 
	 * @param context
	 */
	public LoadSettlementListAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected LoadSettlementListAsyncTaskResult doInBackground(Void... params) {
		SettlementDao settlementDao = getDao(SettlementDao.class);

		// Database errors map to ERROR_DB and every other exception to ERROR; the narrower catch
		// sits first so the general one does not absorb it, and no exception reaches the caller.
		try {
			List<Settlement> settlements = settlementDao.findList();

			// An empty list passes through as a success.
			return new LoadSettlementListAsyncTaskResult(settlements);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading settlements.", e);

			return new LoadSettlementListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading settlements.", e);

			return new LoadSettlementListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
