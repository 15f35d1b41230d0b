/*
 * Fetches the return-reason list through ReturnReasonDao.findList, which yields plain strings
 * rather than entities, and wraps that list in a LoadReturnReasonListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.dao.ReturnReasonDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入退款原因列表]异步任务
 */
public final class LoadReturnReasonListAsyncTask extends BaseAsyncTask {

	/**
	 * 构造[载入退款原因列表]异步任务
	 * 
	 * @param context
	 */
	public LoadReturnReasonListAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected LoadReturnReasonListAsyncTaskResult doInBackground(Void... params) {
		ReturnReasonDao giftTypeDao = getDao(ReturnReasonDao.class);

		// DbException is caught before the general Exception so database failures report ERROR_DB;
		// everything else falls through to ERROR, and neither case rethrows.
		try {
			List<String> list = giftTypeDao.findList();

			// The DAO's list is handed to the result as-is, so an empty list still counts as a
			// success here.
			return new LoadReturnReasonListAsyncTaskResult(list);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading warehouse.", e);

			return new LoadReturnReasonListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading warehouse.",
					e);

			return new LoadReturnReasonListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
