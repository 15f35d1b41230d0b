/*
 * Confirms one other-fee bill (其他费用单) by number. confirmFee gets the FeeDao from the base class
 * and calls confirm once. It turns success, or each caught exception type after logging it, into
 * an AsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.FeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 其他费用单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 */
public final class ConfirmFeeAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	/**
	 * Bill number handed to FeeDao.confirm unchanged; it is not validated here.
	 */
	private String feeNo;

	public ConfirmFeeAsyncTask(Context context, String feeNo) {
		super(context);

		this.feeNo = feeNo;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmFee(params);
	}

	/**
	 * Every path sets result, so null is never returned; params are unused.
	 */
	protected AsyncTaskResult confirmFee(Void... params) {
		FeeDao feeDao = getDao(FeeDao.class);

		AsyncTaskResult result = null;
		try {
			// 确认其他费用单
			feeDao.confirm(feeNo);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm fee.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm fee.", e);
            // The base class derives the status from the exception; no message is attached.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm fee.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// Only the dirty-data branch copies the exception text, so the caller can display the
			// DAO's reason.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm fee.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}
}
