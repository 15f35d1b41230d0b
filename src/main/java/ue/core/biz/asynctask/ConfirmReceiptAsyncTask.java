/*
 * Confirms one receipt bill (收货单) by number. confirmReceipt obtains ReceiptDao from the base
 * class, calls confirm once and returns a success result. On failure it logs the exception and
 * returns the error result for its type.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.ReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 收货单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 *
 */
public final class ConfirmReceiptAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	/**
	 * Passed to the DAO unchanged when the task runs.
	 */
	private String receiptNo;

	public ConfirmReceiptAsyncTask(Context context, String receiptNo) {
		super(context);

		this.receiptNo = receiptNo;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmReceipt(params);
	}

	/**
	 * Never returns null, because each branch sets result; params are unused.
	 */
	protected AsyncTaskResult confirmReceipt(Void... params) {
		ReceiptDao receiptDao = getDao(ReceiptDao.class);

		AsyncTaskResult result = null;
		try {
			// 确认收货单
			receiptDao.confirm(receiptNo);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm receipt.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm receipt.", e);
            // The network status comes from getErrorStatus; no message is set.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm receipt.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// The message is copied so the caller can show the DAO's reason.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm receipt.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}
}
