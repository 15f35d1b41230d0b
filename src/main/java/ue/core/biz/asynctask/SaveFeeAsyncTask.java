/*
 * Saves one fee record in the background through FeeDao.save. It reports success, a database
 * error, a network error status from getErrorStatus, or a generic error for anything else.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.FeeDao;
import ue.core.biz.entity.Fee;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class SaveFeeAsyncTask extends BaseAsyncTask<ue.core.common.asynctask.result.AsyncTaskResult> {
	
	public SaveFeeAsyncTask(Context context,Fee fee) {
		super(context);
		this.fee = fee;
	}
	
	/**
	 * The fee object given to the constructor, passed to the DAO unchanged.
	 */
	private Fee fee;
	
	@Override
	protected Object doInBackground(Object... params) {
		return saveFee();
	}
	
	protected ue.core.common.asynctask.result.AsyncTaskResult saveFee(Void... params) {
		FeeDao dao = getDao(FeeDao.class);
		ue.core.common.asynctask.result.AsyncTaskResult result;
		try {
			// One DAO call; success is set only if it returns without throwing.
			dao.save(fee);
			result = ue.core.common.asynctask.result.AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving fee.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving fee.", e);
			result = new ue.core.common.asynctask.result.AsyncTaskResult(getErrorStatus(e));
		} catch(Exception e) {
			LogUtils.e("Encountered an unknown error when saving fee.", e);
			// Any other exception gives the generic error, so saveFee always returns a result.
			result = ue.core.common.asynctask.result.AsyncTaskResult.error();
		}
		return result;
	}
}
