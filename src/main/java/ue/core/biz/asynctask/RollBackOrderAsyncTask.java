/*
 * Sets an order back to a given status in the background through OrderDao.rollBack and reports
 * success or a failure status. The order id and the target status are fixed at construction, and
 * doInBackground ignores its arguments. Database, network, dirty-data and other failures each map
 * to their own result; only the dirty-data case carries the exception message.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 回滚订单状态异步任务。
 * 
 * 
 */
public final class RollBackOrderAsyncTask extends BaseAsyncTask<ue.core.common.asynctask.result.AsyncTaskResult> {

	private String orderId;
	/**
	 * Status string passed to the DAO as is; this task does not check it.
	 */
	private String status;
	
	
	
	@Override
	protected Object doInBackground(Object... params) {
		return rollBackOrder();
	}
	
	/**
	 * 创建一个回滚订单状态异步任务。
	 * 
	 * @param context Context。
	 * @param orderId 订单ID。
	 * @param status 状态。
	 */
	public RollBackOrderAsyncTask(Context context, String orderId, String status) {
		super(context);
		this.orderId = orderId;
		this.status = status;
	}
	
	/**
	 * 执行回滚订单状态。
	 * 
	 * @param params 不需要参数。
	 */
	protected ue.core.common.asynctask.result.AsyncTaskResult rollBackOrder(Void... params) {		
		OrderDao dao = getDao(OrderDao.class);
		ue.core.common.asynctask.result.AsyncTaskResult result;
		try {
			// A single DAO call; success is reported only when it returns without throwing.
			dao.rollBack(orderId, status);
			result = ue.core.common.asynctask.result.AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when rollBack order.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when rollBack order.", e);
			// The status is derived from the HTTP exception by getErrorStatus.
			result = new ue.core.common.asynctask.result.AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when rollBack order.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorUpdateDirtyData();
			// The exception's message is carried back with the dirty-data status.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when rollBack order.", e);
			// Any other exception yields the generic error without a message.
			result = ue.core.common.asynctask.result.AsyncTaskResult.error();
		}
		return result;
	}
}
