/*
 * Marks one fee as paid in the background by setting its status to Fee.Status.paid through FeeDao,
 * and reports success or a failure status. Each exception kind maps to its own result: database,
 * network (status from getErrorStatus), dirty data with the exception message attached, or a
 * generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.FeeDao;
import ue.core.biz.entity.Fee;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public class PayFeeAsyncTask extends BaseAsyncTask<ue.core.common.asynctask.result.AsyncTaskResult> {

	public PayFeeAsyncTask(Context context, String id) {
		super(context);
		this.id = id;
	}
	
	/**
	 * Id of the fee whose status is changed; it is set once in the constructor.
	 */
	private String id;
	
	@Override
	protected Object doInBackground(Object... params) {
		return payFee();
	}
	
	protected ue.core.common.asynctask.result.AsyncTaskResult payFee(Void... params) {
		FeeDao dao = getDao(FeeDao.class);
		ue.core.common.asynctask.result.AsyncTaskResult result;
		try {
			// Only the status is changed; no amount or date is passed to the DAO.
			dao.updateStatus(id, Fee.Status.paid);
			result = ue.core.common.asynctask.result.AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when paying fee.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when paying fee.", e);
			result = new ue.core.common.asynctask.result.AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when paying fee.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorUpdateDirtyData();
			// The exception's message is copied into the result, so the reason travels back
			// together with the dirty-data status.
			result.setMessage(e.getMessage());
		} catch(Exception e) {
			LogUtils.e("Encountered an unknown error when paying fee.", e);
			// Any other exception gives the generic error with no message.
			result = ue.core.common.asynctask.result.AsyncTaskResult.error();
		}
		return result;
	}
}
