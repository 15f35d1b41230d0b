/*
 * Asks CustomerDao to update the status of one customer, identified by the key given to the
 * constructor, and reports the outcome as an AsyncTaskResult. doInBackground hands off to
 * runUpdate, which turns each exception from the DAO call into its own result.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;

/**
 * 修改客户状态异步任务.
 * 
 */
public class UpdateCustomerStatuAsyncTask extends BaseAsyncTask {

	/** 客户主键 */
	private String id;

	public UpdateCustomerStatuAsyncTask(Context context, String id) {
		super(context);

		this.id = id;
	}

	protected AsyncTaskResult runUpdate(Void... params) {
		CustomerDao customerDao = getDao(CustomerDao.class);

		AsyncTaskResult result;

		try {
			// Only the key is passed, so the status value that gets written is chosen inside the
			// DAO.
			customerDao.updateCustomerStatus(id);

			result = AsyncTaskResult.success();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating supplier.", e);
			result = new AsyncTaskResult(getErrorStatus(e));
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating supplier.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			// The already-exists branch keeps the exception text for the caller. The network and
			// unknown branches return a status with no message.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating supplier.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		// The params are forwarded, but runUpdate does not read them.
		return runUpdate(params);
	}

}
