/*
 * Saves an order placing header and its two detail lists through OrderPlacingDao in one update
 * call, and reports the outcome as an AsyncTaskResult instead of throwing. doInBackground forwards
 * to runUpdate. runUpdate turns success into a success result and each caught exception type into
 * a matching error result. Already-exists and dirty-data results also carry the exception message.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderPlacingDao;
import ue.core.biz.entity.OrderPlacing;
import ue.core.biz.entity.OrderPlacingGoodsDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

@SuppressWarnings("unchecked")
public final class UpdateOrderPlacingAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
	
	private OrderPlacing orderPlacing;
	/**
	 * Both lists go to dao.update unchanged, as separate arguments.
	 */
	private List<? extends OrderPlacingGoodsDtl> goodsDtls, extraGoodsDtls;

	public UpdateOrderPlacingAsyncTask(Context context, OrderPlacing orderPlacing, List<? extends OrderPlacingGoodsDtl> goodsDtls, 
			List<? extends OrderPlacingGoodsDtl> extraGoodsDtls) {
		super(context);
		this.orderPlacing = orderPlacing;
		this.goodsDtls = goodsDtls;
		this.extraGoodsDtls = extraGoodsDtls;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return runUpdate(params);
	}

	protected AsyncTaskResult runUpdate(Void... params) {
		AsyncTaskResult result = null;
		OrderPlacingDao dao = this.getDao(OrderPlacingDao.class);
		try {
			dao.update(this.orderPlacing, this.goodsDtls, this.extraGoodsDtls);
			result = AsyncTaskResult.success();
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating purchase.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating purchase.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating purchase.", e);
			// The status comes from the inherited getErrorStatus applied to this HttpException,
			// not from a fixed factory.
			result = new AsyncTaskResult(this.getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating purchase.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating purchase.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}
}
