/*
 * Confirms one internal pre-receipt bill (内部预收单). confirmInnerPreReceipt obtains
 * InnerPreReceiptDao from the base class and calls confirm with the stored number. It returns
 * success, or logs the caught exception and returns the matching error result. The task holds no
 * other state.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 内部预收单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 */
public final class ConfirmInnerPreReceiptAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	/**
	 * Set once in the constructor and read once when the task runs.
	 */
	private String innerPreReceiptNo;

	public ConfirmInnerPreReceiptAsyncTask(Context context, String innerPreReceiptNo) {
		super(context);

		this.innerPreReceiptNo = innerPreReceiptNo;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmInnerPreReceipt(params);
	}

    /**
     * Every path assigns result, so callers never see null; params are unused.
     */
    protected AsyncTaskResult confirmInnerPreReceipt(Void... params) {
        InnerPreReceiptDao innerPreReceiptDao = getDao(InnerPreReceiptDao.class);

		AsyncTaskResult result = null;
		try {
            // 确认内部预收单
            innerPreReceiptDao.confirm(innerPreReceiptNo);

            result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm innerPreReceipt.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm innerPreReceipt.", e);
            // The status is chosen by the base class's getErrorStatus; no message is set.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm innerPreReceipt.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// Only this branch attaches the exception text to the result.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm innerPreReceipt.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}
}
