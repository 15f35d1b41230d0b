/*
 * Confirms one pre-receipt bill (预收单) by number. confirmPreReceipt gets PreReceiptDao from the
 * base class and calls confirm once. It returns success or, after logging, an error result that
 * matches the exception type.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PreReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 预收单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 *
 */
public final class ConfirmPreReceiptAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	/**
	 * Set in the constructor and read once when the task runs.
	 */
	private String preReceiptNo;

	public ConfirmPreReceiptAsyncTask(Context context, String preReceiptNo) {
		super(context);

		this.preReceiptNo = preReceiptNo;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmPreReceipt(params);
	}

	/**
	 * result is set on every path, so null is never returned; params are ignored.
	 */
	protected AsyncTaskResult confirmPreReceipt(Void... params) {
		PreReceiptDao preReceiptDao = getDao(PreReceiptDao.class);

		AsyncTaskResult result = null;
		try {
			// 确认预收单
			preReceiptDao.confirm(preReceiptNo);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm preReceipt.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm preReceipt.", e);
            // The status is derived by the base class from the exception; no message is attached.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm preReceipt.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// Copies the text so the caller can show the DAO's reason.
			result.setMessage(e.getMessage());
        } catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm preReceipt.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}
}
