/*
 * Loads one page of stock check documents in the background. The constructor merges the search
 * text and filter options into a filter array. It also keeps the caller's orders and builds a page
 * descriptor from the page size. doInBackground passes these to CheckStockDao.findPage and returns
 * the list in a result. A logged error status is returned in place of any exception thrown by the
 * query.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadCheckStockListAsyncTaskResult;
import ue.core.biz.dao.CheckStockDao;
import ue.core.biz.entity.CheckStock;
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
 * 加载盘点列表异步任务
 */
public final class LoadCheckStockListAsyncTask extends BaseAsyncTask<LoadCheckStockListAsyncTaskResult>{
	
	/**
	 * Prebuilt one-element sort orders on check date, qualified by "c", ready for callers to pass
	 * as the orders argument.
	 */
	public static final FieldOrder[] checkDateAscOrders = new FieldOrder[]{FieldOrder.asc("check_date", "c")};
	public static final FieldOrder[] checkDateDescOrders = new FieldOrder[]{FieldOrder.desc("check_date", "c")};
	
	/**
	 * The search templates use the two-argument like with no qualifier, while the sort orders
	 * above name "c". Changing one does not change the other.
	 */
	private static final List<FieldFilter> searchFilters = Arrays.asList(
			FieldFilter.like("code", null),
			FieldFilter.like("operator_name", null)
	);
	
	/**
	 * Set once in the constructor and read unchanged on every run.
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
	public LoadCheckStockListAsyncTask(Context context, int pageSize, String searchText, FieldFilterParameter[] filterOptions, FieldOrder[] orders) {
		super(context);
		
		// Combines the search templates, searchText and filter options into the array that
		// findPage receives.
		this.fieldFilters = TypeUtils.toFieldFilterArray(
				searchFilters,
				searchText,
				filterOptions);
		this.orders = orders;
		// Only the page size is given; no page number is passed.
		this.pageable = new Pageable(pageSize);
	}
	
	@Override
	protected LoadCheckStockListAsyncTaskResult doInBackground(Void... params) {
		// The DAO is fetched before the try block, so an exception here is not turned into an
		// error result.
		CheckStockDao checkStockDao = getDao(CheckStockDao.class);
		try {
			List<CheckStock> checkStockList = checkStockDao.findPage(fieldFilters, orders, pageable);
			return new LoadCheckStockListAsyncTaskResult(checkStockList);
		} catch (DbException e) {
			// Database errors map to ERROR_DB.
			LogUtils.e("Encountered a db error when loading checkStock list.",e);
			return new LoadCheckStockListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// Network errors take their status from getErrorStatus.
			LogUtils.e("Encountered a network error when loading checkStock list.",e);
			return new LoadCheckStockListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// Any other exception becomes the generic ERROR status.
			LogUtils.e("Encountered an unknown error when loading checkStock list.",e);
			return new LoadCheckStockListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
