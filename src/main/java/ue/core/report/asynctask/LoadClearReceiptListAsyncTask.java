/*
 * Loads one page of cleared-receipt data for a scope from TruckSaleReportDao in the background and
 * parses it into ReceiptTotalOrderVo objects. The constructor merges the keyword, the chosen
 * filter parameters and any outer filters into one array. loadClearReceiptList sends that array,
 * with the scope, sort orders and page, to findClearReceiptPage. The DAO returns a map whose
 * rsReceiptList entry holds JSON text for the list. Errors are reported as statuses in the result
 * instead of being thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadClearReceiptListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.ReceiptTotalOrderVo;

/**
 * 清点单-已清票数据
 * 
 */
public class LoadClearReceiptListAsyncTask extends BaseAsyncTask<LoadClearReceiptListAsyncTaskResult> {
	/**
	 * 开始时间筛选项。
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");

	/**
	 * 结束时间筛选项。
	 */
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");


	/**
	 * Text filters matched against name and code; they are handed to TypeUtils together with the
	 * keyword when the filter array is built.
	 */
	private static final List<FieldFilter> likeFilters = Arrays.asList(
		// 名称、编码。
			FieldFilter.like("name", null), FieldFilter.like("code", null)
	);
	
	/**
	 * 范围限定。
	 */
	private String scopeKey;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] sortOrders;
	private Pageable pageable;

	/**
	 * 按查询条件加载已清票数据。
	 * 
	 * @param context
	 *            上下文信息。
	 * @param pageSize
	 *            页大小。
	 * @param keyword
	 *            关键字，如果为空则不加此过滤条件。
	 * @param scope
	 *            范围限定
	 * @param fieldFilterParameters
	 *            选择的查询条件列表，如果为空则不加此过滤条件。
	 * @param outerFieldFilters
	 *            附加的查询条件，如果为空则不加此过滤条件。
	 * @param sortOrders
	 *            排序规则。
	 */
	public LoadClearReceiptListAsyncTask(Context context, int pageSize, String keyword, String scope,
			FieldFilterParameter[] fieldFilterParameters, FieldFilter[] outerFieldFilters,
			FieldOrder[] sortOrders) {
		super(context);
		scopeKey = scope;
		this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, fieldFilterParameters);
		// isNotEmpty is false for both null and a zero-length array, so outer filters are appended
		// only when there is at least one; addAll places them after the keyword and parameter
		// filters.
		if(ArrayUtils.isNotEmpty(outerFieldFilters)) {
			this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, outerFieldFilters);
		}
		this.sortOrders = sortOrders;
		this.pageable = new Pageable(pageSize);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadClearReceiptList();
	}

	protected LoadClearReceiptListAsyncTaskResult loadClearReceiptList(Void... params) {
		TruckSaleReportDao dao = super.getDao(TruckSaleReportDao.class);
		LoadClearReceiptListAsyncTaskResult res;
		try {
			// 返回vo的list，加载成功
			HashMap<String,Object> map = dao.findClearReceiptPage(scopeKey, fieldFilters, sortOrders, pageable);
			List<ReceiptTotalOrderVo> receiptList = null;
			// A missing or null rsReceiptList entry leaves receiptList null, so the result then
			// holds null rather than an empty list.
			if(map.get("rsReceiptList") != null) {
				String receiptListJson = map.get("rsReceiptList").toString();
				// The entry's toString is read as JSON array text; any exception from parsing
				// falls to the Exception catch and yields ERROR.
				receiptList = JSONUtils.parseArray(receiptListJson, ReceiptTotalOrderVo.class);
			}
			
			res = new LoadClearReceiptListAsyncTaskResult(receiptList);
		} catch (DbException e) {
			// 记录错误日志
			LogUtils.e("Encountered a db error when loading clear receipt.", e);
			res = new LoadClearReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// 记录错误日志
			LogUtils.e("Encountered a network error when loading clear receipt.", e);
			res = new LoadClearReceiptListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// 记录错误日志
			LogUtils.e("Encountered an unknown error when loading clear receipt.", e);
			res = new LoadClearReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return res;
	}
}
