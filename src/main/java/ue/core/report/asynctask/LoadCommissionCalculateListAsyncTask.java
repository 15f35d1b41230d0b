/*
 * Loads the commission-calculation detail list for one calculation date and salesman scope in the
 * background. The constructor stores both values. loadCommissionCalculateList passes them to
 * CommissionCalculateTotalDao.findDetailList, reads the rsCalculateDtl entry of the returned map
 * and parses its JSON text into EmployeeCommissionCalculate entities. Failures are mapped to
 * ERROR_DB, the getErrorStatus value or ERROR rather than thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCommissionCalculateListAsyncTaskResult;
import ue.core.report.dao.CommissionCalculateTotalDao;

/**
 * 查询提成详情
 * 
 */
public final class LoadCommissionCalculateListAsyncTask extends BaseAsyncTask<LoadCommissionCalculateListAsyncTaskResult> {

	/**
	 * 计算时间
	 */
	private Date calculateDate;
	
	/**
	 * 业务员范畴Key
	 */
	private String scopeKey;

	/**
	 * 加载提成计算详情列表
	 * 
	 * @param context
	 *            上下文信息
	 * @param calculateDate
	 *            计算时间
	 * @param scopeKey
	 *            业务员范畴Key
	 */
	public LoadCommissionCalculateListAsyncTask(Context context, Date calculateDate, String scopeKey) {
		super(context);
		// calculateDate is a java.sql.Date, as imported here, so callers holding a java.util.Date
		// must convert it first.
		this.calculateDate = calculateDate;
		this.scopeKey = scopeKey;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadCommissionCalculateList();
	}

	protected LoadCommissionCalculateListAsyncTaskResult loadCommissionCalculateList(Void... params) {
		CommissionCalculateTotalDao dao = super.getDao(CommissionCalculateTotalDao.class);
		LoadCommissionCalculateListAsyncTaskResult res;
		try {
			// 返回{"rsCalculateDtl" : vo的list}，加载成功
			List<EmployeeCommissionCalculate> ecclist = null;
			HashMap<String, Object> map =  dao.findDetailList(calculateDate, scopeKey);
			// If the key is missing or null, ecclist stays null and the result is built with null.
			if(map.get("rsCalculateDtl") != null) {
				String ecclistJson = map.get("rsCalculateDtl").toString();
				// Any exception from parsing is caught below and reported as ERROR.
				ecclist = JSONUtils.parseArray(ecclistJson, EmployeeCommissionCalculate.class);
			}
			
			res = new LoadCommissionCalculateListAsyncTaskResult(ecclist);
		} catch (DbException e) {
			// 记录错误日志
			LogUtils.e("Encountered a db error when loading commissionCalculateList.", e);
			res = new LoadCommissionCalculateListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// 记录错误日志
			LogUtils.e("Encountered a network error when loading commissionCalculateList.", e);
			res = new LoadCommissionCalculateListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// 记录错误日志
			LogUtils.e("Encountered an unknown error when loading commissionCalculateList.", e);
			res = new LoadCommissionCalculateListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return res;
	}
}
