/*
 * Deletes one borrow-in/out bill (借入借出单). The task keeps a type string and the bill number, and
 * deleteBorrowInOut passes them to BorrowInOutDao.deleteBorrow. That call takes the number first
 * and the type second, the reverse of the constructor order. Success or each caught exception is
 * turned into an AsyncTaskResult after logging.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.BorrowInOutDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 借入借出单删除Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 */
public final class DeleteBorrowInOutAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	/**
	 * Forwarded to the DAO unchanged; this class checks no allowed values.
	 */
	private String type;
	private String borrowInOutNo;

	public DeleteBorrowInOutAsyncTask(Context context, String type
	        , String borrowInOutNo) {
		super(context);

		this.type = type;
		this.borrowInOutNo = borrowInOutNo;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return deleteBorrowInOut(params);
	}

    /**
     * Every path assigns result, so null is never returned; params are unused.
     */
    protected AsyncTaskResult deleteBorrowInOut(Void... params) {
        BorrowInOutDao borrowInOutDao = getDao(BorrowInOutDao.class);

		AsyncTaskResult result = null;
		try {
            // 删除借入借出单
            borrowInOutDao.deleteBorrow(borrowInOutNo, type);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when deleting borrowInOut.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting borrowInOut.", e);
            // The status comes from the base class's getErrorStatus; no message is attached.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when deleting borrowInOut.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// The exception text is kept so the caller can display the DAO's reason.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when deleting borrowInOut.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}
}
