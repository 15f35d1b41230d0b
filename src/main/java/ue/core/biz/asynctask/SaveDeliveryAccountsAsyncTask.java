/*
 * Saves a delivery account settlement in the background through DeliveryAccountsDao.save, passing
 * the record, an overwrite flag and two arrays of account ids. It tells apart five outcomes
 * besides success: database, network, dirty data, already exists and generic. The dirty-data and
 * already-exists results both carry the exception message. All inputs are fixed by the constructor
 * before execution.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class SaveDeliveryAccountsAsyncTask extends BaseAsyncTask<ue.core.common.asynctask.result.AsyncTaskResult> {
	
	private DeliveryAccounts deliveryAccounts;
	
	/**
	 * A boxed flag handed to the DAO unchanged; what it means while saving, including a null
	 * value, is decided there.
	 */
	private Boolean overwrite;
	
	/**
	 * Both id arrays are stored and passed by reference, not copied, so changes the caller makes
	 * before execution are seen by the DAO.
	 */
	private String[] accountIds;
	
	private String[] otherAccountIds;
	
	

	@Override
	protected Object doInBackground(Object... params) {
		return saveDeliveryAccounts();
	}
	
	/**
	 * 创建一个保存交账异步任务。
	 * 
	 * @param context Context。
	 * @param deliveryAccounts DeliveryAccounts。
	 * @param overwrite Boolean
	 * @param accountIds String[]
	 * @param otherAccountIds String[]
	 */
	public SaveDeliveryAccountsAsyncTask(Context context, DeliveryAccounts deliveryAccounts, Boolean overwrite,
			 String[] accountIds, String[] otherAccountIds) {
		super(context);
		this.deliveryAccounts = deliveryAccounts;
		this.overwrite = overwrite;
		this.accountIds = accountIds;
		this.otherAccountIds = otherAccountIds;
	}	
	protected ue.core.common.asynctask.result.AsyncTaskResult saveDeliveryAccounts(Void... params) {		
		DeliveryAccountsDao dao = getDao(DeliveryAccountsDao.class);
		ue.core.common.asynctask.result.AsyncTaskResult result;
		try {
			// Record, flag and both id arrays go in a single DAO call; success is set only when it
			// returns normally.
			dao.save(deliveryAccounts, overwrite, accountIds, otherAccountIds);
			result = ue.core.common.asynctask.result.AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when save deliveryAccounts.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when save deliveryAccounts.", e);
			// The network status comes from getErrorStatus.
			result = new ue.core.common.asynctask.result.AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when save deliveryAccounts.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorUpdateDirtyData();
			// The exception's message is carried back with the dirty-data status.
			result.setMessage(e.getMessage());
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when saving deliveryAccounts.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when save deliveryAccounts.", e);
			// Any other exception yields the generic error without a message.
			result = ue.core.common.asynctask.result.AsyncTaskResult.error();
		}
		return result;
	}
}
