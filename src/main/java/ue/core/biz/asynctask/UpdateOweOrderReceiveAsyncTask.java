/*
 * Saves an owed-order receipt and its linked orders through OweOrderReceiveDao, and reports the
 * outcome as an AsyncTaskResult instead of throwing. runUpdate makes a single dao.update call.
 * Success yields a success result, and each caught exception type yields its own error result. For
 * already-exists and dirty-data failures, the exception message is attached so the caller can show
 * it.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.entity.OweOrderReceiveOrder;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

@SuppressWarnings("unchecked")
public final class UpdateOweOrderReceiveAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
	
	private OweOrderReceive oweOrderReceive;
	/**
	 * The wildcard lets callers pass a list of any OweOrderReceiveOrder subtype, and the list goes
	 * to the DAO as is.
	 */
	private List<? extends OweOrderReceiveOrder> oweOrderReceiveOrders;

	public UpdateOweOrderReceiveAsyncTask(Context context, OweOrderReceive oweOrderReceive, List<? extends OweOrderReceiveOrder> oweOrderReceiveOrders) {
		super(context);
		this.oweOrderReceive = oweOrderReceive;
		this.oweOrderReceiveOrders = oweOrderReceiveOrders;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return runUpdate(params);
	}

	protected AsyncTaskResult runUpdate(Void... params) {
		// On every path that returns, either the try block or one of the catches below sets this.
		AsyncTaskResult result = null;
		OweOrderReceiveDao dao = this.getDao(OweOrderReceiveDao.class);
		try {
			dao.update(this.oweOrderReceive, this.oweOrderReceiveOrders);
			result = AsyncTaskResult.success();
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating oweOrderReceive.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating oweOrderReceive.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating oweOrderReceive.", e);
			// Network failures take their status from the inherited getErrorStatus, so the exact
			// code depends on the HttpException.
			result = new AsyncTaskResult(this.getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating oweOrderReceive.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			// The final catch-all, covering runtime exceptions too, returns a generic error
			// without a message.
			LogUtils.e("Encountered an unknown error when updating oweOrderReceive.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}
}
