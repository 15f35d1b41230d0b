/*
 * Saves a borrow-in or borrow-out record with its detail lines in the background, handing the
 * type, the header and the details to BorrowInOutDao.save in one call. The outcome is a success
 * result or one of three failure statuses: database, network (derived by getErrorStatus) or
 * generic. All inputs come from the constructor; the params of doInBackground and saveBorrowInOut
 * are not read.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class SaveBorrowInOutAsyncTask extends BaseAsyncTask<ue.core.common.asynctask.result.AsyncTaskResult> {
	
	/**
	 * The type string is passed straight to the DAO alongside the header and is not checked here.
	 */
	private String type;
	private BorrowInOut borrowInOut;
	/**
	 * The wildcard lets a list of any BorrowInOutDtlVo subtype be passed; the list is stored by
	 * reference.
	 */
	private List<? extends BorrowInOutDtlVo> borrowInOutDtls;

	@Override
	protected Object doInBackground(Object... params) {
		return saveBorrowInOut();
	}
	
	/**
	 * 创建一个借进借出异步任务。
	 * 
	 * @param context Context。
	 */
	public SaveBorrowInOutAsyncTask(Context context, String type, BorrowInOut borrowInOut, List<? extends BorrowInOutDtlVo> borrowInOutDtls) {
		super(context);
		this.type = type;
		this.borrowInOut = borrowInOut;
		this.borrowInOutDtls = borrowInOutDtls;
	}
	
	protected ue.core.common.asynctask.result.AsyncTaskResult saveBorrowInOut(Void... params) {		
		BorrowInOutDao dao = getDao(BorrowInOutDao.class);
		ue.core.common.asynctask.result.AsyncTaskResult result;
		try {
			// Header and details go in a single call, so from this task's side they succeed or
			// fail together.
			dao.save(type, borrowInOut, borrowInOutDtls);
			result = ue.core.common.asynctask.result.AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when saving borrowInOut.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when saving borrowInOut.", e);
			// The network status comes from getErrorStatus rather than a fixed code.
			result = new ue.core.common.asynctask.result.AsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when saving borrowInOut.", e);
			// Any other exception gives the generic error.
			result = ue.core.common.asynctask.result.AsyncTaskResult.error();
		}
		return result;
	}
}
