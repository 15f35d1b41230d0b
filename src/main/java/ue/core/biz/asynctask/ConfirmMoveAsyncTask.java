/*
 * Confirms one move bill (转换货单) by number and reports the outcome as an AsyncTaskResult.
 * confirmMove calls MoveDao.confirm once. Besides the database, network and dirty-data cases, it
 * also catches an on-hand quantity exception and maps it to its own error result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.MoveDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 转换货单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 *
 */
public final class ConfirmMoveAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	/**
	 * Bill number forwarded to the DAO unchanged.
	 */
	private String moveNo;

	public ConfirmMoveAsyncTask(Context context, String moveNo) {
		super(context);

		this.moveNo = moveNo;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmMove(params);
	}

	/**
	 * Every path sets result, so null is never returned; params are unused.
	 */
	protected AsyncTaskResult confirmMove(Void... params) {
		MoveDao moveDao = getDao(MoveDao.class);

		AsyncTaskResult result = null;
		try {
			// 确认转换货单
			moveDao.confirm(moveNo);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm move.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm move.", e);
            // The status comes from the base class for this exception; no message is attached.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm move.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (OnhandNumException e) {
			LogUtils.e("Encountered a onhand num error when updating move.", e);
			// As with dirty data, the message is copied so the caller can show the DAO's on-hand
			// quantity reason.
			result = AsyncTaskResult.errorOnhandNum();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm move.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}
}
