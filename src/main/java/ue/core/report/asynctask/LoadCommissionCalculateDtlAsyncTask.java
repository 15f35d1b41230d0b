/*
 * Loads one employee's commission-calculation detail rows in the background for a given month,
 * scope and calculation type. The constructor stores the four values, and they are passed
 * unchanged to CommissionCalculateTotalDao.findCommissionDtl, which returns a map. The map's
 * rsCommissionDtl entry is parsed from JSON into CommissionCalculateDtlVo objects. Database, HTTP
 * and other failures become ERROR_DB, the getErrorStatus value and ERROR in the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCommissionCalculateDtlAsyncTaskResult;
import ue.core.report.dao.CommissionCalculateTotalDao;
import ue.core.report.vo.CommissionCalculateDtlVo;

/**
 * 查询提成计算明细
 * 
 */
public final class LoadCommissionCalculateDtlAsyncTask extends BaseAsyncTask<LoadCommissionCalculateDtlAsyncTaskResult> {

	private String employeeKey;
	/**
	 * Holds the full java.util.Date given as the month; the task does not trim it to a month
	 * boundary before the DAO call.
	 */
	private Date month;
	private String scopeKey;
	private String type;

	/**
	 * 加载员工的提成明细
	 * 
	 * @param context
	 *            上下文信息
	 * @param employeeKey
	 *            员工Key
	 * @param commMonth
	 *            提成月份
	 * @param scope
	 *            范畴Key
	 * @param calType
	 *            计算类型
	 */
	public LoadCommissionCalculateDtlAsyncTask(Context context, String employeeKey, Date commMonth, String scope, String calType) {
		super(context);
		this.employeeKey = employeeKey;
		this.month = commMonth;
		this.scopeKey = scope;
		this.type = calType;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// params is not read; the query uses only the fields set in the constructor.
		return loadCommissionCalculateDtl();
	}

	protected LoadCommissionCalculateDtlAsyncTaskResult loadCommissionCalculateDtl(Void... params) {
		CommissionCalculateTotalDao dao = super.getDao(CommissionCalculateTotalDao.class);
		LoadCommissionCalculateDtlAsyncTaskResult res;
		try {
			// 返回{"rsCommissionDtl" : vo的list}，加载成功
			List<CommissionCalculateDtlVo> commissionCalculateDtlVo = null;
			HashMap<String, Object> map = dao.findCommissionDtl(employeeKey, month, scopeKey, type);
			// When the entry is absent or null the list stays null, and that null is what the
			// result carries.
			if(map.get("rsCommissionDtl") != null) {
				String data = map.get("rsCommissionDtl").toString();
				// Any exception from parsing is caught by the Exception branch and reported as
				// ERROR.
				commissionCalculateDtlVo = JSONUtils.parseArray(data, CommissionCalculateDtlVo.class);
			}
			
			res = new LoadCommissionCalculateDtlAsyncTaskResult(commissionCalculateDtlVo);
		} catch (DbException e) {
			// 记录错误日志
			LogUtils.e("Encountered a db error when loading commissionCalculateDtl.", e);
			res = new LoadCommissionCalculateDtlAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// 记录错误日志
			LogUtils.e("Encountered a network error when loading commissionCalculateDtl.", e);
			res = new LoadCommissionCalculateDtlAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// 记录错误日志
			LogUtils.e("Encountered an unknown error when loading commissionCalculateDtl.", e);
			res = new LoadCommissionCalculateDtlAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return res;
	}
}
