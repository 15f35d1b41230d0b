/*
 * Loads one page of account balance records in the background. The constructor turns the search
 * text and filter options into a filter array. It also keeps the caller's sort order and builds a
 * page descriptor from the page size. doInBackground later passes those three values to the
 * account balance DAO's findPage and wraps the list it returns in a result. A failure inside the
 * query is logged and becomes a result that carries a status code, so it is never thrown to the
 * caller.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadAccountBalanceListAsyncTaskResult;
import ue.core.biz.dao.AccountBalanceDao;
import ue.core.biz.vo.AccountBalanceVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 异步加载账户结余列表任务
 */
public final class LoadAccountBalanceListAsyncTask extends BaseAsyncTask<LoadAccountBalanceListAsyncTaskResult>{
	
	/**
	 * Prebuilt one-element sort orders on the balance field, qualified by "a", ready for callers
	 * to pass as the orders argument.
	 */
	public static final FieldOrder[] balanceAscOrders = new FieldOrder[]{FieldOrder.asc("balance", "a")};
	public static final FieldOrder[] balanceDescOrders = new FieldOrder[]{FieldOrder.desc("balance", "a")};
	
	/**
	 * Templates for the free-text search. Each is created with a null value and handed to
	 * TypeUtils.toFieldFilterArray together with the search text.
	 */
	private static final List<FieldFilter> searchFilters = Arrays.asList(
			FieldFilter.like("name", null, "ac")
	);
	
	/**
	 * Set once in the constructor and read unchanged by every run of doInBackground.
	 */
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;
	
	/**
	 * 构造函数
	 * @param context 应用程序上下文接口
	 * @param pageSize 分页尺寸
	 * @param searchText 用于搜索的文本
	 * @param filterOptions 过滤选项
	 */
	public LoadAccountBalanceListAsyncTask(Context context, int pageSize, String searchText, FieldFilterParameter[] filterOptions, FieldOrder[] orders) {
		super(context);
		
		// Merges the search templates, searchText and the chosen filter options into the single
		// array that findPage receives.
		this.fieldFilters = TypeUtils.toFieldFilterArray(
				searchFilters,
				searchText,
				filterOptions);
		this.orders = orders;
		// The Pageable is built from the page size alone; no page number is passed here.
		this.pageable = new Pageable(pageSize);
	}
	
	@Override
	protected LoadAccountBalanceListAsyncTaskResult doInBackground(Void... params) {
		// The DAO is fetched outside the try block, so an exception from getDao does not become an
		// error result.
		AccountBalanceDao accountBalanceDao = getDao(AccountBalanceDao.class);
		try {
			List<AccountBalanceVo> accountBalanceList = accountBalanceDao.findPage(fieldFilters, orders, pageable);
			return new LoadAccountBalanceListAsyncTaskResult(accountBalanceList);
		} catch (DbException e) {
			// Database errors map to the fixed ERROR_DB status.
			LogUtils.e("Encountered a db error when loading fee.",e);
			return new LoadAccountBalanceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// Network errors map to the status that getErrorStatus derives from the exception.
			LogUtils.e("Encountered a network error when loading fee.",e);
			return new LoadAccountBalanceListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// Any other exception, runtime ones included, becomes the generic ERROR status.
			LogUtils.e("Encountered an unknown error when loading fee.",e);
			return new LoadAccountBalanceListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
