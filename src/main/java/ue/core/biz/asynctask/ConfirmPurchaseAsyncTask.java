/*
 * Confirms one purchase bill (进货单) by number. confirmPurchase calls PurchaseDao.confirm once and
 * maps the outcome. Success, database, network, dirty-data, on-hand quantity and any other failure
 * each become their own AsyncTaskResult, and failures are logged first.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 进货单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 *
 */
public final class ConfirmPurchaseAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	/**
	 * Bill number forwarded unchanged; there is no null or empty check.
	 */
	private String purchaseNo;

	public ConfirmPurchaseAsyncTask(Context context, String purchaseNo) {
		super(context);

		this.purchaseNo = purchaseNo;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmPurchase(params);
	}

	/**
	 * Every path assigns result, so null is never returned; params are unused.
	 */
	protected AsyncTaskResult confirmPurchase(Void... params) {
		PurchaseDao purchaseDao = getDao(PurchaseDao.class);

		AsyncTaskResult result = null;
		try {
			// 确认进货单
			purchaseDao.confirm(purchaseNo);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm purchase.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm purchase.", e);
            // No message here; the status comes from the base class's getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm purchase.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// The exception text is kept so the caller can show it.
			result.setMessage(e.getMessage());
		} catch (OnhandNumException e) {
			LogUtils.e("Encountered a onhand num error when confirm purchase.", e);
			result = AsyncTaskResult.errorOnhandNum();
			// As with dirty data, the on-hand quantity reason is passed on in the message.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			// Must stay last; it also catches runtime exceptions, turning them into a generic
			// error.
			LogUtils.e("Encountered an unknown error when confirm purchase.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}
}
