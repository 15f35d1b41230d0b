/*
 * Loads one page of borrow-in detail rows through BorrowInOutDao.findBorrowInPage, using a filter
 * set built in the constructor. The first constructor combines a free-text search over goods
 * fields and the document code with the chosen filter options. It then appends any extra filters
 * the caller passes. The second constructor runs the first and then also limits the rows to a list
 * of goods ids. doInBackground only reads the resulting fields and returns either the list or an
 * error status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadBorrowInListForOutAsyncTaskResult;
import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.vo.BorrowInOutDtlVo;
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
 * 加载借入列表（用于借出功能）异步任务
 */
public final class LoadBorrowInListForOutAsyncTask extends BaseAsyncTask<LoadBorrowInListForOutAsyncTaskResult>{
	
	/**
	 * Static filter templates on the "lr" qualifier, each starting with a null value, that callers
	 * can supply through filtersAdded. Each is a single instance shared by all users of this
	 * class.
	 */
	public static final FieldFilter warehouseFieldFilter = FieldFilter.eq("warehouse", null, "lr");
	public static final FieldFilter supplierIdFieldFilter = FieldFilter.eq("supplier", null, "lr");
	public static final FieldFilter goodsIdsFieldFilter = FieldFilter.in("goodsId", null, "lr");
	public static final FieldFilter idFieldFilter = FieldFilter.eq("id", null, "lr");
	
	/**
	 * The search text is matched against goods code, name, barcode, spec and category, and against
	 * the document code.
	 */
	private static final List<FieldFilter> searchFilters = Arrays.asList(
			FieldFilter.like("goodsCode", null, "lr"),
			FieldFilter.like("goodsName", null, "lr"),
			FieldFilter.like("goodsBarcode", null, "lr"),
			FieldFilter.like("goodsSpec", null, "lr"),
			FieldFilter.like("goodsCategory", null, "lr"),
			FieldFilter.like("code", null, "lr")
	);
	
	/**
	 * Set by the constructors and only read afterwards by doInBackground.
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
	public LoadBorrowInListForOutAsyncTask(Context context, int pageSize, String searchText, FieldFilterParameter[] filterOptions, FieldFilter[] filtersAdded, FieldOrder[] orders) {
		super(context);
		
		this.fieldFilters = TypeUtils.toFieldFilterArray(
				searchFilters,
				searchText,
				filterOptions);
		
		// When filtersAdded is null or empty, the array built from the search is kept as it is.
		// Otherwise addAll returns a new array with the added filters after the search ones. For
		// example, 2 converted filters plus 1 warehouse filter give 3 filters in that order.
		if (ArrayUtils.isNotEmpty(filtersAdded)) {
			this.fieldFilters = ArrayUtils.addAll(fieldFilters, filtersAdded);
		}
		
		this.orders = orders;
		// Only the page size is given; no page number is passed here.
		this.pageable = new Pageable(pageSize);
	}
	
	/**
	 * 构造函数
	 * @param context 应用程序上下文接口
	 * @param pageSize 分页尺寸
	 * @param goodsIds 商品ID
	 * @param searchText 用于搜索的文本
	 * @param filterOptions 过滤选项
	 */
	public LoadBorrowInListForOutAsyncTask(Context context, int pageSize, List<String> goodsIds, String searchText, FieldFilterParameter[] filterOptions, FieldFilter[] filtersAdded, FieldOrder[] orders) {
		// Delegates first so that the search filters, option filters and added filters are in
		// place before the goods id filter is appended last.
		this(context, pageSize, searchText, filterOptions, filtersAdded, orders);
		
		// Builds a goods id filter of this task's own, sets its value, then appends it to this
		// task's filters.
		FieldFilter goodsIdsFilter = FieldFilter.in("goodsId", null, "lr");
		goodsIdsFilter.setValue(goodsIds);
		// ArrayUtils.add returns a new array one element longer. The filter is appended even when
		// goodsIds is null or empty.
		this.fieldFilters = ArrayUtils.add(fieldFilters, goodsIdsFilter);
	}
	
	@Override
	protected LoadBorrowInListForOutAsyncTaskResult doInBackground(Void... params) {
		BorrowInOutDao borrowInOutDao = getDao(BorrowInOutDao.class);
		try {
			// The same filters, orders and page are used on every run, because nothing in this
			// class changes them after construction.
			List<BorrowInOutDtlVo> borrowInList = borrowInOutDao.findBorrowInPage(fieldFilters, orders, pageable);
			return new LoadBorrowInListForOutAsyncTaskResult(borrowInList);
		} catch (DbException e) {
			// Database errors map to ERROR_DB.
			LogUtils.e("Encountered a db error when loading borrowIn list.",e);
			return new LoadBorrowInListForOutAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// Network errors take their status from getErrorStatus.
			LogUtils.e("Encountered a network error when loading borrowIn list.",e);
			return new LoadBorrowInListForOutAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// Any other exception becomes the generic ERROR status.
			LogUtils.e("Encountered an unknown error when loading borrowIn list.",e);
			return new LoadBorrowInListForOutAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
