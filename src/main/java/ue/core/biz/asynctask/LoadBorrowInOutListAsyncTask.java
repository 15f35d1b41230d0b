/*
 * Loads one page of borrow-in or borrow-out documents of a given type. The constructor keeps the
 * type and turns the search text and filter options into a filter array. It also keeps the
 * caller's orders and builds a page descriptor from the page size. doInBackground passes all four
 * values to BorrowInOutDao.findPage and wraps the list it returns in a result. On failure it
 * returns an error status instead.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadBorrowInOutListAsyncTaskResult;
import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.entity.BorrowInOut;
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
 * 加载借入借出列表异步任务
 */
public final class LoadBorrowInOutListAsyncTask extends BaseAsyncTask<LoadBorrowInOutListAsyncTaskResult>{
	
	/**
	 * Prebuilt one-element sort orders on in date, out date and total money, each qualified by
	 * "o", ready for callers to pass as the orders argument.
	 */
	public static final FieldOrder[] inDateAscOrders = new FieldOrder[]{FieldOrder.asc("in_date", "o")};
	public static final FieldOrder[] inDateDescOrders = new FieldOrder[]{FieldOrder.desc("in_date", "o")};
	public static final FieldOrder[] outDateAscOrders = new FieldOrder[]{FieldOrder.asc("out_date", "o")};
	public static final FieldOrder[] outDateDescOrders = new FieldOrder[]{FieldOrder.desc("out_date", "o")};
	public static final FieldOrder[] totalMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("total_money", "o")};
	public static final FieldOrder[] totalMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("total_money", "o")};
	
	/**
	 * The search text is matched against the operator name and the document code.
	 */
	private static final List<FieldFilter> searchFilters = Arrays.asList(
			FieldFilter.like("operator_name", null, "o"),
			FieldFilter.like("code", null, "o")
	);
	
	/**
	 * Kept apart from the filters and handed to findPage as its own first argument.
	 */
	private String type;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;
	
	/**
	 * 构造函数
	 * @param context 应用程序上下文接口
	 * @param type 类型
	 * @param pageSize 分页尺寸
	 * @param searchText 用于搜索的文本
	 * @param filterOptions 过滤选项
	 */
	public LoadBorrowInOutListAsyncTask(Context context, String type, int pageSize, String searchText, FieldFilterParameter[] filterOptions, FieldOrder[] orders) {
		super(context);
		
		this.type = type;
		// Built once here and reused by every run of doInBackground.
		this.fieldFilters = TypeUtils.toFieldFilterArray(
				searchFilters,
				searchText,
				filterOptions);
		this.orders = orders;
		// Only the page size is set; no page number is passed.
		this.pageable = new Pageable(pageSize);
	}
	
	@Override
	protected LoadBorrowInOutListAsyncTaskResult doInBackground(Void... params) {
		BorrowInOutDao borrowInOutDao = getDao(BorrowInOutDao.class);
		try {
			// The type narrows the query alongside the filters, orders and page.
			List<BorrowInOut> borrowInList = borrowInOutDao.findPage(type, fieldFilters, orders, pageable);
			return new LoadBorrowInOutListAsyncTaskResult(borrowInList);
		} catch (DbException e) {
			// Database errors map to ERROR_DB.
			LogUtils.e("Encountered a db error when loading borrowInOut list.",e);
			return new LoadBorrowInOutListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// Network errors take their status from getErrorStatus.
			LogUtils.e("Encountered a network error when loading borrowInOut list.",e);
			return new LoadBorrowInOutListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// Any other exception becomes the generic ERROR status.
			LogUtils.e("Encountered an unknown error when loading borrowInOut list.",e);
			return new LoadBorrowInOutListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
