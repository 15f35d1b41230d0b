/*
 * Loads one page of the category-analysis unsalable-goods rows from CategoryAnalyseDao in the
 * background, and wraps either the list or an error status in a result object. The constructor
 * fixes the filters, sort orders and page size. doInBackground then calls loadUnsalableReport,
 * which runs the single findUnsalable query. The public static filters and order arrays are shared
 * values that callers can pass in as fieldFilters and sortOrders. Failures in the query are not
 * thrown on: a database error maps to ERROR_DB, an HTTP error to the status from getErrorStatus,
 * and any other exception to ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalyseUnsalableReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;

/**
 * 查询品类分析滞销品表
 * 
 */
public final class LoadCategoryAnalyseUnsalableReportAsyncTask extends BaseAsyncTask<LoadCategoryAnalyseUnsalableReportAsyncTaskResult> {

	/**
	 * 品类名称
	 */
	public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
    /**
	 * 商品Id
	 */
	public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);	
	/**
	 * 品牌
	 */
	public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);	
	/**
	 * 无订单天数升序排列
	 */
	public static final FieldOrder[] noOrderDaysAscOrders = { FieldOrder.asc("noOrderDays") };
	/**
	 * 无订单天数倒序排列
	 */
	public static final FieldOrder[] noOrderDaysDescOrders = { FieldOrder.desc("noOrderDays") };


	
	private FieldFilter[] fieldFilters;
	private FieldOrder[] sortOrders;
	private Pageable pageable;

	/**
	 * 按查询条件加载滞销品表。
	 * 
	 * @param context
	 *            上下文信息。
	 * @param pageSize
	 *            页大小。
	 * @param keyword
	 *            关键字，未使用。
	 * @param fieldFilters
	 *            查询条件。
	 * @param sortOrders
	 *            排序规则。
	 */
	public LoadCategoryAnalyseUnsalableReportAsyncTask(Context context, int pageSize, String keyword,
			FieldFilter[] fieldFilters, FieldOrder[] sortOrders) {
		super(context);
		// Only the last argument carries the caller's filters; the keyword argument is not passed
		// on, so it has no effect on the query.
		this.fieldFilters = TypeUtils.toFieldFilterArray(null, null, null, fieldFilters);
		this.sortOrders = sortOrders;
		// Each task builds its own Pageable from pageSize and loads only the page that object
		// describes.
		this.pageable = new Pageable(pageSize);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The params array is not read; all inputs come from the fields set in the constructor.
		return loadUnsalableReport();
	}

	protected LoadCategoryAnalyseUnsalableReportAsyncTaskResult loadUnsalableReport(Void... params) {
		CategoryAnalyseDao dao = super.getDao(CategoryAnalyseDao.class);
		LoadCategoryAnalyseUnsalableReportAsyncTaskResult res;
		try {
			// 返回vo的list，加载成功
			List<CategoryAnalyseUnsalableVo> list = dao.findUnsalable(fieldFilters, sortOrders, pageable);
			res = new LoadCategoryAnalyseUnsalableReportAsyncTaskResult(list);
		} catch (DbException e) {
			// 记录错误日志
			LogUtils.e("Encountered a db error when loading category analysis unsalable report.", e);
			// The catches run from specific to general; DbException and HttpException must stay
			// above the Exception catch, or Java rejects them as unreachable.
			res = new LoadCategoryAnalyseUnsalableReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// 记录错误日志
			LogUtils.e("Encountered a network error when loading category analysis unsalable report.", e);
			res = new LoadCategoryAnalyseUnsalableReportAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// 记录错误日志
			LogUtils.e("Encountered an unknown error when loading category analysis unsalable report.", e);
			res = new LoadCategoryAnalyseUnsalableReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return res;
	}
}
