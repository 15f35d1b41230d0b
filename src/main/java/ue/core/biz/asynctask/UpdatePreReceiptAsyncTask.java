/*
 * Saves a single pre-receipt record through PreReceiptDao and reports the outcome as an
 * AsyncTaskResult instead of throwing. runUpdate turns success and each caught exception type into
 * a result, and attaches a message only for dirty-data failures.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.entity.PreReceipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

@SuppressWarnings("unchecked")
public final class UpdatePreReceiptAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
	
	/**
	 * This is the only input; it goes to dao.update on its own, with no detail list.
	 */
	private PreReceipt preReceipt;

	public UpdatePreReceiptAsyncTask(Context context, PreReceipt preReceipt) {
		super(context);
		this.preReceipt = preReceipt;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return runUpdate(params);
	}

	protected AsyncTaskResult runUpdate(Void... params) {
		AsyncTaskResult result = null;
		PreReceiptDao dao = this.getDao(PreReceiptDao.class);
		try {
			dao.update(this.preReceipt);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating preReceipt.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating preReceipt.", e);
			result = new AsyncTaskResult(this.getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating preReceipt.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// Passes the DAO's explanation through so the caller can show why the record was
			// rejected as dirty.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			// As the last catch, this only sees exceptions not matched above, and it reports a
			// generic error with no message.
			LogUtils.e("Encountered an unknown error when updating preReceipt.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}
}
