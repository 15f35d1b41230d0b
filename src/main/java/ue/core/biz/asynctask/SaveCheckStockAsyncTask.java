/*
 * Saves a stock check and its detail lines in the background through CheckStockDao.save. It turns
 * the outcome into a success result or into a database, network or generic error status. The
 * inputs are captured by the constructor, so doInBackground and saveCheckStock take nothing from
 * their parameters.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.CheckStockDao;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.entity.CheckStockDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class SaveCheckStockAsyncTask extends BaseAsyncTask<ue.core.common.asynctask.result.AsyncTaskResult> {

	private CheckStock checkStock;
	/**
	 * Accepts a list of any CheckStockDtl subtype; the list itself is kept, not copied.
	 */
	private List<? extends CheckStockDtl> checkStockDtls;

	@Override
	protected Object doInBackground(Object... params) {
		return saveCheckStock();
	}

	/**
	 * 创建一个保存盘点异步任务。
	 * 
	 * @param context Context。
	 */
	public SaveCheckStockAsyncTask(Context context, CheckStock checkStock,
			List<? extends CheckStockDtl> checkStockDtls) {
		super(context);
		this.checkStock = checkStock;
		this.checkStockDtls = checkStockDtls;
	}

	protected ue.core.common.asynctask.result.AsyncTaskResult saveCheckStock(Void... params) {
		CheckStockDao dao = getDao(CheckStockDao.class);
		ue.core.common.asynctask.result.AsyncTaskResult result;
		try {
			// One call saves the header and the details; success is set only if it returns
			// normally.
			dao.save(checkStock, checkStockDtls);
			result = ue.core.common.asynctask.result.AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving checkStock.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving checkStock.", e);
			// The network status is derived from the exception by getErrorStatus.
			result = new ue.core.common.asynctask.result.AsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving checkStock.", e);
			// Any remaining exception maps to the generic error.
			result = ue.core.common.asynctask.result.AsyncTaskResult.error();
		}
		return result;
	}
}
