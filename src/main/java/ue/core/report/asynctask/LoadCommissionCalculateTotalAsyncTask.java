/*
 * Loads the commission-calculation list for a salesman scope in the background.
 * loadCommissionCalculateTotal calls CommissionCalculateTotalDao.findPage with the stored scope
 * key, then parses the JSON text in the map's rsCalculate entry into CommissionCalculateTotalVo
 * objects. Two constructors exist: one takes a scope and the other leaves it unset. Database, HTTP
 * and other failures become ERROR_DB, the getErrorStatus value and ERROR in the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCommissionCalculateTotalAsyncTaskResult;
import ue.core.report.dao.CommissionCalculateTotalDao;
import ue.core.report.vo.CommissionCalculateTotalVo;

/**
 * 查询提成列表
 * 
 */
public final class LoadCommissionCalculateTotalAsyncTask extends BaseAsyncTask<LoadCommissionCalculateTotalAsyncTaskResult> {

	/**
	 * 业务员范畴Key
	 */
	private String scopeKey;
	
	/**
	 * 加载提成列表
	 * 
	 * @param context
	 *            上下文信息
	 */
	public LoadCommissionCalculateTotalAsyncTask(Context context) {
		// scopeKey is not assigned here, so it stays null and findPage receives null as the scope.
		super(context);
	}
	
	/**
	 * 加载提成列表
	 * 
	 * @param context
	 *            上下文信息
	 * @param scope
	 *            业务员范畴Key
	 */
	public LoadCommissionCalculateTotalAsyncTask(Context context, String scope) {
		super(context);
		this.scopeKey = scope;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadCommissionCalculateTotal();
	}

	protected LoadCommissionCalculateTotalAsyncTaskResult loadCommissionCalculateTotal(Void... params) {
		CommissionCalculateTotalDao dao = super.getDao(CommissionCalculateTotalDao.class);
		LoadCommissionCalculateTotalAsyncTaskResult res;
		try {
			// 返回{"rsCalculate" : vo的list}，加载成功
			List<CommissionCalculateTotalVo> calculateTotals = null;
			// findPage takes only the scope; this task passes no filters, sort orders or page
			// size.
			HashMap<String,Object> map = dao.findPage(scopeKey);
			
			// A missing or null rsCalculate value leaves calculateTotals null, which the result
			// then carries instead of an empty list.
			if(map.get("rsCalculate") != null){
				String resultJson = map.get("rsCalculate").toString();
				calculateTotals = JSONUtils.parseArray(resultJson, CommissionCalculateTotalVo.class);
			}
			
			res = new LoadCommissionCalculateTotalAsyncTaskResult(calculateTotals);
		} catch (DbException e) {
			// 记录错误日志
			LogUtils.e("Encountered a db error when loading commissionCalculateTotal.", e);
			res = new LoadCommissionCalculateTotalAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// 记录错误日志
			LogUtils.e("Encountered a network error when loading commissionCalculateTotal.", e);
			res = new LoadCommissionCalculateTotalAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// 记录错误日志
			LogUtils.e("Encountered an unknown error when loading commissionCalculateTotal.", e);
			res = new LoadCommissionCalculateTotalAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return res;
	}
}
