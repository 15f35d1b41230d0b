/*
 * Loads the category-analysis report as a single BrandAnalysisVo from CategoryAnalyseDao.find in
 * the background. The constructor stores filters and sort orders, and doInBackground calls
 * loadCategoryAnalysisReport. The outcome is a result object holding either the value object or an
 * error status. Callers build filters from the shared static FieldFilter templates, such as the
 * date range and the reportType filter, whose values are listed beside the ReportType_ constants.
 * Database, HTTP and other exceptions become ERROR_DB, the getErrorStatus value and ERROR
 * respectively.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.BrandAnalysisVo;

/**
 * 查询品类分析报表
 * 
 */
public class LoadCategoryAnalysisReportAsyncTask extends BaseAsyncTask<LoadCategoryAnalysisReportAsyncTaskResult> {
	/**
	 * reportType - “customer”,客户品类分析，“efficiency”,人效品类分析，“index”,指数品类分析，“saleman”,业务员品类分析
	 */
	public static String ReportType_Customer = "customer";
	public static String ReportType_Efficiency = "efficiency";
	public static String ReportType_Index = "index";
	public static String ReportType_Saleman = "saleman";

	/**
	 * 开始时间
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	/**
	 * 结束时间
	 */
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
	/**
	 * 品类名称
	 */
	public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
	/**
	 * reportType - “customer”,客户品类分析，“efficiency”,人效品类分析，“index”,指数品类分析，“saleman”,业务员品类分析
	 */
	public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
	/**
	 * 销售额字段升序排列
	 */
	public static final FieldOrder[] totalMoneyAscOrders = { FieldOrder.asc("money") };
	/**
	 * 销售额字段倒序排列
	 */
	public static final FieldOrder[] totalMoneyDescOrders = { FieldOrder.desc("money") };

	private FieldFilter[] fieldFilters;
	private FieldOrder[] sortOrders;

	/**
	 * 按查询条件加载品类分析报表。
	 * 
	 * @param context
	 *            上下文信息
	 * @param fieldFilters
	 *            查询条件。
	 * @param sortOrders
	 *            排序规则。
	 */
	public LoadCategoryAnalysisReportAsyncTask(Context context, FieldFilter[] fieldFilters, FieldOrder[] sortOrders) {
		super(context);
		// The array is stored as given, not copied, and no paging is applied; if a caller changes
		// the array or the shared filters in it before the task runs, the query sees the change.
		this.fieldFilters = fieldFilters;
		this.sortOrders = sortOrders;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// params is ignored; the query reads only the fields set in the constructor.
		return loadCategoryAnalysisReport();
	}

	protected LoadCategoryAnalysisReportAsyncTaskResult loadCategoryAnalysisReport(Void... params) {
		CategoryAnalyseDao dao = super.getDao(CategoryAnalyseDao.class);
		LoadCategoryAnalysisReportAsyncTaskResult res;
		try {
			// 返回vo，加载成功
			BrandAnalysisVo vo = dao.find(fieldFilters, sortOrders);
			res = new LoadCategoryAnalysisReportAsyncTaskResult(vo);
		} catch (DbException e) {
			// 记录错误日志
			LogUtils.e("Encountered a db error when loading category analysis report.", e);
			res = new LoadCategoryAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// 记录错误日志
			LogUtils.e("Encountered a network error when loading category analysis report.", e);
			// Unlike the fixed ERROR_DB and ERROR codes, the network status comes from the
			// inherited getErrorStatus(e), so it depends on the exception caught.
			res = new LoadCategoryAnalysisReportAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// 记录错误日志
			LogUtils.e("Encountered an unknown error when loading category analysis report.", e);
			res = new LoadCategoryAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return res;
	}
}
