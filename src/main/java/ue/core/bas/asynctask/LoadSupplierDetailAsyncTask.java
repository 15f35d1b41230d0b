/*
 * Loads one supplier by code through SupplierDao.find, which returns a SupplierVo, and wraps it in
 * a LoadSupplierDetailAsyncTaskResult. Failures are logged and reported as statuses: ERROR_DB for
 * database errors, a value from getErrorStatus for HTTP errors, and ERROR for anything else.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadSupplierDetailAsyncTaskResult;
import ue.core.bas.dao.SupplierDao;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入供应商详情]异步任务
 */
public class LoadSupplierDetailAsyncTask extends BaseAsyncTask {

	/**
	 * Code from the constructor, passed unchanged to SupplierDao.find.
	 */
	private String supplierCode;

	/**
	 * 构造[载入供应商详情]异步任务
	 * 
	 * @param context
	 * @param supplierCode
	 *            供应商编码
	 */
	public LoadSupplierDetailAsyncTask(Context context, String supplierCode)
	{
		super(context);

		this.supplierCode = supplierCode;
	}

	@Override
	protected LoadSupplierDetailAsyncTaskResult doInBackground(Void... params) {
		SupplierDao supplierDao = getDao(SupplierDao.class);

		// The catch-all comes last, so the two narrower handlers are tried first.
		try {
			SupplierVo supplier = supplierDao.find(supplierCode);

			return new LoadSupplierDetailAsyncTaskResult(supplier);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading supplier.", e);

			return new LoadSupplierDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// Unlike the database case, the status here comes from the exception through
			// getErrorStatus.
			LogUtils.e("Encountered a network error when loading supplier.", e);

			return new LoadSupplierDetailAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading supplier.", e);

			return new LoadSupplierDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
