/*
 * Loads one borrow-in or borrow-out document, identified by code and type, together with its
 * detail lines. doInBackground makes two DAO calls in turn: find for the header, then
 * findBorrowInOutDtlList for the lines. It returns both in one result. If either call throws, both
 * are discarded and an error status is returned instead.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadBorrowInOutDetailAsyncTaskResult;
import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载借入借出详细信息异步任务
 */
public final class LoadBorrowInOutDetailAsyncTask extends BaseAsyncTask<LoadBorrowInOutDetailAsyncTaskResult>{

	private String code;
	/**
	 * Passed unchanged to both DAO calls, which use it together with code to select the record.
	 */
	private String type;
	
	/**
	 * 构造函数
	 * @param context 应用程序上下文接口
	 * @param code 借入借出编号
	 */
	public LoadBorrowInOutDetailAsyncTask(Context context, String code, String type) {
		super(context);
		
		this.code = code;
		this.type = type;
	}
	
	@Override
	protected LoadBorrowInOutDetailAsyncTaskResult doInBackground(Void... params) {
		BorrowInOutDao borrowInOutDao = getDao(BorrowInOutDao.class);
		try {
			BorrowInOut borrowInOut = borrowInOutDao.find(code, type);
			
			// Runs only after the header lookup returns. The header is not checked for null before
			// the lines are loaded.
			List<BorrowInOutDtlVo> borrowInOutDtlList = borrowInOutDao.findBorrowInOutDtlList(code, type);
			
			return new LoadBorrowInOutDetailAsyncTaskResult(borrowInOut, borrowInOutDtlList);
		} catch (DbException e) {
			// Database errors map to ERROR_DB.
			LogUtils.e("Encountered a db error when loading borrowInOut detail.",e);
			return new LoadBorrowInOutDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// Network errors take their status from getErrorStatus.
			LogUtils.e("Encountered a network error when loading borrowInOut detail.",e);
			return new LoadBorrowInOutDetailAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// Any other exception becomes the generic ERROR status.
			LogUtils.e("Encountered an unknown error when loading borrowInOut detail.",e);
			return new LoadBorrowInOutDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
