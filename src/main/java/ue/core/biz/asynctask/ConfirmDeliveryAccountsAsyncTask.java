/*
 * Confirms one sales collection bill (销售回款单) by passing the entity, an overwrite flag and an id
 * array to the DAO's confirm call, and turns the outcome into an AsyncTaskResult. doInBackground
 * delegates to confirmDeliveryAccounts. That method gets the DAO from the base class, makes the
 * single call, and maps each kind of exception to a matching error result after logging it. The
 * fields are set once in the constructor and read once when the task runs.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 销售回款单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 */
public final class ConfirmDeliveryAccountsAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    /**
     * The bill to confirm; it is passed to the DAO unchanged and not checked for null here.
     */
    private DeliveryAccounts deliveryAccounts;
	/**
	 * Boxed, so a null flag is handed to the DAO as is.
	 */
	private Boolean overwriteFlag;
	private String[] ids;

	public ConfirmDeliveryAccountsAsyncTask(Context context, DeliveryAccounts deliveryAccounts, Boolean overwriteFlag, String[] ids) {
		super(context);

		this.deliveryAccounts = deliveryAccounts;
		this.overwriteFlag = overwriteFlag;
        this.ids = ids;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmDeliveryAccounts(params);
	}

	/**
	 * Every branch assigns result, so the method never returns null; the params are ignored.
	 */
	protected AsyncTaskResult confirmDeliveryAccounts(Void... params) {
		DeliveryAccountsDao deliveryAccountsDao = getDao(DeliveryAccountsDao.class);

    	AsyncTaskResult result = null;
		try {
			// 确认销售回款单
			deliveryAccountsDao.confirm(deliveryAccounts, overwriteFlag, ids);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm deliveryAccounts.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm deliveryAccounts.", e);
            // No message is set here; the status comes from the base class's getErrorStatus for
            // this exception.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm deliveryAccounts.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// The exception text is copied so the caller can show the DAO's own reason.
			result.setMessage(e.getMessage());
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error confirm saving deliveryAccounts.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm deliveryAccounts.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}
}
