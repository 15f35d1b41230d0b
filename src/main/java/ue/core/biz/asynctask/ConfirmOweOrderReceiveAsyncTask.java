/*
 * Confirms one owed-goods pick-up bill (欠货领取单) by number. confirmOweOrderReceive fetches
 * OweOrderReceiveDao from the base class and calls confirm once. It turns success or each caught
 * exception into an AsyncTaskResult, logging every failure first.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 欠货领取单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 * 
 */
public final class ConfirmOweOrderReceiveAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	/**
	 * Bill number passed through unchanged; it is not checked here.
	 */
	private String oweOrderReceiveNo;

	public ConfirmOweOrderReceiveAsyncTask(Context context, String oweOrderReceiveNo) {
		super(context);

		this.oweOrderReceiveNo = oweOrderReceiveNo;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmOweOrderReceive(params);
	}

	/**
	 * Returns a non-null result on every path; params are not used.
	 */
	protected AsyncTaskResult confirmOweOrderReceive(Void... params) {
		OweOrderReceiveDao oweOrderReceiveDao = getDao(OweOrderReceiveDao.class);

		AsyncTaskResult result = null;
		try {
			// 确认欠货领取单
			oweOrderReceiveDao.confirm(oweOrderReceiveNo);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm oweOrderReceive.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm oweOrderReceive.", e);
            // Network errors carry the status given by getErrorStatus and no message.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm oweOrderReceive.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// Dirty-data errors keep the exception text so the caller can display it.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm oweOrderReceive.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}
}
