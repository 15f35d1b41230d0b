/*
 * Checks in the background whether any order has not yet been pushed, by calling
 * OrderDao.isExistNotPushedOrder. It returns the Boolean answer, or an error status, in a
 * LoadisExistNotPushedOrderAsyncTaskResult. Only database errors get a specific status; every
 * other exception maps to the generic ERROR.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import ue.core.biz.asynctask.result.LoadisExistNotPushedOrderAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 判断是否存在未推送订单异步任务。
 * 
 */
public final class LoadisExistNotPushedOrderAsyncTask extends BaseAsyncTask<LoadisExistNotPushedOrderAsyncTaskResult> {
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadExistNotPushedOrder();
	}

	/**
	 * 创建一个判断是否存在未推送订单异步任务。
	 * 
	 * @param context Context。
	 */
	public LoadisExistNotPushedOrderAsyncTask(Context context) {
		super(context);
	}
	
	/**
	 * 加载是否存在未推送订单。
	 * 
	 * @param params 不需要参数。
	 */
	@SuppressWarnings("unchecked")
	protected LoadisExistNotPushedOrderAsyncTaskResult loadExistNotPushedOrder(Void... params) {	
		OrderDao dao = getDao(OrderDao.class);
		LoadisExistNotPushedOrderAsyncTaskResult result;
		try {
			// The boxed Boolean from the DAO is handed to the result unchanged.
			Boolean flag = dao.isExistNotPushedOrder();
			result = new LoadisExistNotPushedOrderAsyncTaskResult(flag);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading receivable money.", e);
			result = new LoadisExistNotPushedOrderAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			// Every exception other than DbException, whatever its kind, ends here with the
			// generic ERROR status.
			LogUtils.e("Encountered an unknown error when loading receivable money.", e);
			result = new LoadisExistNotPushedOrderAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
}
