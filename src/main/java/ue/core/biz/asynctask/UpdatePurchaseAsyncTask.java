/*
 * Saves a purchase header and its detail lines through PurchaseDao, and reports the outcome as an
 * AsyncTaskResult instead of throwing. doInBackground forwards to runUpdate, which makes one
 * dao.update call. runUpdate maps success, or each caught exception type, to a result.
 * Already-exists and dirty-data results also carry the exception message.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

@SuppressWarnings("unchecked")
public final class UpdatePurchaseAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
	
	private Purchase purchase;
	/**
	 * Accepts a list of any PurchaseDtl subtype and passes it to the DAO unchanged.
	 */
	private List<? extends PurchaseDtl> purchaseDtls;

	public UpdatePurchaseAsyncTask(Context context, Purchase purchase, List<? extends PurchaseDtl> purchaseDtls) {
		super(context);
		this.purchase = purchase;
		this.purchaseDtls = purchaseDtls;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return runUpdate(params);
	}

	protected AsyncTaskResult runUpdate(Void... params) {
		AsyncTaskResult result = null;
		PurchaseDao dao = this.getDao(PurchaseDao.class);
		try {
			dao.update(this.purchase, this.purchaseDtls);
			result = AsyncTaskResult.success();
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating purchase.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			// Copies the DAO's exception message onto the result so the caller can show the
			// reason.
			result.setMessage(e.getMessage());
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating purchase.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating purchase.", e);
			// The status is derived from the exception by the inherited getErrorStatus.
			result = new AsyncTaskResult(this.getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating purchase.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			// Catches everything else, including runtime exceptions, and returns a generic error
			// without a message.
			LogUtils.e("Encountered an unknown error when updating purchase.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}
}
