/*
 * Looks up one return reason by the code given at construction and wraps it in a
 * LoadReturnReasonDetailAsyncTaskResult. A database failure or any other exception is logged and
 * turned into a result carrying ERROR_DB or ERROR, so the caller always gets a result object
 * rather than an exception.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadReturnReasonDetailAsyncTaskResult;
import ue.core.bas.dao.ReturnReasonDao;
import ue.core.bas.entity.ReturnReason;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入退款项原因详情]异步任务
 */
public class LoadReturnReasonDetailAsyncTask extends BaseAsyncTask {

	/**
	 * Code passed to ReturnReasonDao.find; it is stored as given, with no null or empty check
	 * here.
	 */
	private String reasonCode;

	/**
	 * 构造[载入退款项原因详情]异步任务
	 * 
	 * @param context
	 * @param reasonCode
	 *            退款项原因编码
	 */
	public LoadReturnReasonDetailAsyncTask(Context context,
			String reasonCode) {
		super(context);

		this.reasonCode = reasonCode;
	}

	@Override
	protected LoadReturnReasonDetailAsyncTaskResult doInBackground(Void... params) {
		ReturnReasonDao returnReasonDao = getDao(ReturnReasonDao.class);

		try {
			ReturnReason returnReason = returnReasonDao.find(reasonCode);

			return new LoadReturnReasonDetailAsyncTaskResult(returnReason);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading giftType.", e);

			return new LoadReturnReasonDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading giftType.", e);

			return new LoadReturnReasonDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
