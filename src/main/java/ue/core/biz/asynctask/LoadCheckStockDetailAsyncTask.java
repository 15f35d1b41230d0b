/*
 * Loads one stock check document by its code, together with its detail lines. doInBackground reads
 * the header with CheckStockDao.find and then the lines with findCheckStockDtlList, and returns
 * both in one result. If either call throws, the exception is logged and only an error status is
 * returned.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadCheckStockDetailAsyncTaskResult;
import ue.core.biz.dao.CheckStockDao;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载盘点详细信息异步任务
 */
public final class LoadCheckStockDetailAsyncTask extends BaseAsyncTask<LoadCheckStockDetailAsyncTaskResult>{

	/**
	 * The document code passed to both DAO calls.
	 */
	private String code;
	
	/**
	 * 构造函数
	 * @param context 应用程序上下文接口
	 * @param code 盘点编号
	 */
	public LoadCheckStockDetailAsyncTask(Context context, String code) {
		super(context);
		
		this.code = code;
	}
	
	@Override
	protected LoadCheckStockDetailAsyncTaskResult doInBackground(Void... params) {
		CheckStockDao checkStockDao = getDao(CheckStockDao.class);
		try {
			CheckStock checkStock = checkStockDao.find(code);
			// Uses the same code as the header lookup. It runs even when the header comes back
			// null, because nothing checks it.
			List<CheckStockDtlVo> checkStockDtlList = checkStockDao.findCheckStockDtlList(code);
			return new LoadCheckStockDetailAsyncTaskResult(checkStock, checkStockDtlList);
		} catch (DbException e) {
			// Database errors map to ERROR_DB.
			LogUtils.e("Encountered a db error when loading check stock detail.",e);
			return new LoadCheckStockDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// Network errors take their status from getErrorStatus.
			LogUtils.e("Encountered a network error when loading check stock detail.",e);
			return new LoadCheckStockDetailAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// Any other exception becomes the generic ERROR status.
			LogUtils.e("Encountered an unknown error when loading check stock detail.",e);
			return new LoadCheckStockDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
