package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;

/**
 * 查询品类分析导购员品类销售表 通路分销品类销售表 滞销品表 商品增长
 * 
 */
public final class LoadCategoryAnalysisReportListsAsyncTask extends BaseAsyncTask<LoadCategoryAnalysisReportListsAsyncTaskResult> {
	/**
	 * reportType - “saleman”,业务员品类分析表，“customer”,通路分销品类表，“unsalable”,滞销品表，“growUp”,商品增长表
	 */

	public static String ReportType_Saleman = "saleman";
	public static String ReportType_Customer = "customer";
	public static String ReportType_Unsalable = "unsalable";
	public static String ReportType_GrowUp = "growUp";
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
	 * 	reportType - 表类型
		 “saleman”,业务员品类分析表
		 “customer”,通路分销品类表
		 “unsalable”,滞销品表
		 “growUp”,商品增长表
	 */
	public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
	
	private String reportType;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] sortOrders;
	private Pageable pageable;

	/**
	 * 按查询条件加载品类分析列表。
	 * 
	 * @param context
	 *            上下文信息
	 * @param pageSize
	 *            页大小。
	 * @param reportType
	 *            表类型，不为空时设置到表类型查询条件。
	 * @param fieldFilters
	 *            查询条件。
	 * @param sortOrders
	 *            排序规则。
	 */
	public LoadCategoryAnalysisReportListsAsyncTask(Context context, int pageSize, String reportType,
			FieldFilter[] fieldFilters, FieldOrder[] sortOrders) {
		super(context);
		// reportType is kept so the result can tell which of the four list reports the data
		// belongs to.
		this.reportType = reportType;
		// setValue changes the single static reportTypeFieldFilter shared by all instances. When
		// reportType is null or empty, the filter keeps whatever value an earlier task set.
		FieldFilter reportTypeFilter = reportTypeFieldFilter;
		if (StringUtils.isNotEmpty(reportType)){
			reportTypeFieldFilter.setValue(reportType);
			reportTypeFilter = FieldFilter.eq("reportType", reportType);
		}
		// The report-type filter is always appended, even without a new value. ArrayUtils.add
		// builds a new one-element array when fieldFilters is null, so a null argument still
		// yields one filter. The shared filter is first taken out of the given filters, where
		// callers put it, so a later task's value does not reach this task's query.
		this.fieldFilters = ArrayUtils.add(ArrayUtils.removeElement(fieldFilters, reportTypeFieldFilter), reportTypeFilter);
		this.sortOrders = sortOrders;
		this.pageable = new Pageable(pageSize);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadCategoryAnalysisReportLists();
	}

	protected LoadCategoryAnalysisReportListsAsyncTaskResult loadCategoryAnalysisReportLists(Void... params) {
		CategoryAnalyseDao dao = super.getDao(CategoryAnalyseDao.class);
		LoadCategoryAnalysisReportListsAsyncTaskResult res;
		try {
			// 返回列表数据字符串，加载成功
			HashMap<String,Object> map = dao.findListPage(fieldFilters, sortOrders, pageable);
			// Defaults to an empty string, so the result always gets a non-null string, even when
			// the response has no "lists" entry.
			String checkList = "";
			if(map.get("lists") != null){
				// The list is passed on as raw text from toString(), not parsed into objects.
				// Parsing is left to whoever reads the result.
				checkList = map.get("lists").toString();	
			}
			res = new LoadCategoryAnalysisReportListsAsyncTaskResult(reportType, checkList);
		} catch (DbException e) {
			// 记录错误日志
			LogUtils.e("Encountered a db error when loading category analysis lists report.", e);
			// Status 2 marks database errors, the HTTP-derived status marks network errors, and 1
			// marks anything else. The specific catches must stay before the Exception catch.
			res = new LoadCategoryAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// 记录错误日志
			LogUtils.e("Encountered a network error when loading category analysis lists report.", e);
			res = new LoadCategoryAnalysisReportListsAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// 记录错误日志
			LogUtils.e("Encountered an unknown error when loading category analysis lists report.", e);
			res = new LoadCategoryAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return res;
	}
}
