/*
 * Confirms one hand-over bill (交账单). The task captures the bill number, an end date, a list of
 * account maps and an id array, and confirmHandOverAccounts passes all four to
 * HandOverAccountsDao.confirm in one call. Success becomes a success result. Database, network,
 * dirty-data, already-exists and any other exceptions are logged and turned into distinct error
 * results.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 交账单确认Task<br>
 * 要求Task运行在主线程，异步（耗时）执行
 * 
 * @Params {@link Void}
 * @Progress {@link Void}
 * @Result {@link AsyncTaskResult}
 *
 */
public final class ConfirmHandOverAccountsAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

	private String handOverNo;
	/**
	 * Boxed Long, so null is forwarded to the DAO untouched.
	 */
	private Long endDate;
    /**
     * The list and the array are held by reference, so changing them before the task runs changes
     * what the DAO receives.
     */
    private List<Map<String, String>> accountMaps;
    private String[] ids;

	public ConfirmHandOverAccountsAsyncTask(Context context, String handOverNo, Long endDate
            , List<Map<String, String>> accountMaps, String[] ids) {
		super(context);

		this.handOverNo = handOverNo;
		this.endDate = endDate;
        this.accountMaps = accountMaps;
        this.ids = ids;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return confirmHandOverAccounts(params);
	}

	/**
	 * result is assigned on every path, so it is never null on return; params are unused.
	 */
	protected AsyncTaskResult confirmHandOverAccounts(Void... params) {
		HandOverAccountsDao handOverAccountsDao = getDao(HandOverAccountsDao.class);

    	AsyncTaskResult result = null;
		try {
			// 确认交账单
			handOverAccountsDao.confirm(handOverNo, endDate, accountMaps, ids);
			result = AsyncTaskResult.success();
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when confirm handOverAccounts.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm handOverAccounts.", e);
            // The network status comes from the base class's getErrorStatus, with no message.
            result = new AsyncTaskResult(getErrorStatus(e));
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when confirm handOverAccounts.", e);
			result = AsyncTaskResult.errorUpdateDirtyData();
			// Dirty-data and already-exists results carry the exception text, while database and
			// unknown errors carry none.
			result.setMessage(e.getMessage());
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when confirm handOverAccounts.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when confirm handOverAccounts.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}
}
