/*
 * Fetches one settlement method by its code through SettlementDao.find and wraps it in a
 * LoadSettlementDetailAsyncTaskResult. Database failures yield ERROR_DB and any other exception
 * ERROR, each logged, so the caller reads a status rather than catching.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadSettlementDetailAsyncTaskResult;
import ue.core.bas.dao.SettlementDao;
import ue.core.bas.entity.Settlement;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入结算方式详情]异步任务
 */
public final class LoadSettlementDetailAsyncTask extends BaseAsyncTask {

	/**
	 * Set from the constructor's code argument and read only in the lookup; it is not validated
	 * here.
	 */
	private String settlementCode;

	/**
	 * 构造[载入结算方式详情]异步任务
	 * 
	 * @param context
	 * @param code
	 *            结算方式编码
	 */
	public LoadSettlementDetailAsyncTask(Context context, String code) {
		super(context);

		this.settlementCode = code;
	}

	@Override
	protected LoadSettlementDetailAsyncTaskResult doInBackground(Void... params) {
		SettlementDao settlementDao = getDao(SettlementDao.class);

		try {
			Settlement settlement = settlementDao.find(settlementCode);

			// The found settlement is wrapped as-is, with no check on what find returned.
			return new LoadSettlementDetailAsyncTaskResult(settlement);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading settlement.", e);

			return new LoadSettlementDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading settlement.",
					e);

			return new LoadSettlementDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
