/*
 * Confirms one internal-fee bill (内部费用单) by number. confirmInnerFee gets InnerFeeDao from the base
 * class, calls confirm, and maps the outcome to an AsyncTaskResult. The catch clauses log and
 * translate database, network, dirty-data and any other failure.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerFeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 内部费用单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 * 
 */
public final class ConfirmInnerFeeAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	/**
	 * Bill number passed straight to the DAO; there is no null or empty check.
	 */
	private String innerFeeNo;

	public ConfirmInnerFeeAsyncTask(Context context, String innerFeeNo) {
		super(context);

		this.innerFeeNo = innerFeeNo;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmInnerFee(params);
	}

    /**
     * Returns a non-null result on every path; the varargs are ignored.
     */
    protected AsyncTaskResult confirmInnerFee(Void... params) {
        InnerFeeDao innerFeeDao = getDao(InnerFeeDao.class);

		AsyncTaskResult result = null;
		try {
            // 确认内部费用单
            innerFeeDao.confirm(innerFeeNo);

            result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm innerFee.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm innerFee.", e);
            // Network errors get a status computed by the base class from the exception, with no
            // message.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm innerFee.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// The message is copied so the caller can display the DAO's reason.
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm innerFee.", e);
			result = AsyncTaskResult.error();
		}
		
		return result;
	}
}
