/*
 * Loads one page of unshipped orders with their count rows in the background. The constructor
 * builds keyword filters, appends any filters the caller passes, and fixes the sort order, page
 * and hand-over account id. loadUnshipOrderList sends these to
 * TruckSaleReportDao.findUnshipOrderPage and parses the two JSON lists in the returned map.
 * Failures are logged and mapped to ERROR_DB, a status from getErrorStatus, or ERROR.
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
import ue.core.report.asynctask.result.LoadUnshipOrderListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

/**
 * 加载未发货订单列表
 * 
 */
public class LoadUnshipOrderListAsyncTask extends BaseAsyncTask<LoadUnshipOrderListAsyncTaskResult> {

	// 开始时间
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge(
			"startDate", 0, "");
	// 结束时间
	public static final FieldFilter endDateFieldFilter = FieldFilter.le(
			"endDate", 0, "");
	// 按名称、编码搜索
	private static final List<FieldFilter> keywordFilters = Arrays.asList(
			FieldFilter.like("name", null, "c"),
			FieldFilter.like("code", null, "o"));
	/**
	 * Keyword-derived filters come first, then the caller's extra filters in their given order.
	 */
	private FieldFilter[] fieldFilters;
	// 排序
	private FieldOrder[] sortOrders;
	// 分页
	private Pageable paging;
	/**
	 * Sent to the DAO as its own argument, not as an entry in fieldFilters.
	 */
	private String handOverAccountId;

	@Override
	protected Object doInBackground(Object[] params) {
		// Uses only the state the constructor set up; params is ignored.
		return loadUnshipOrderList();
	}

	public LoadUnshipOrderListAsyncTask(Context context, int pageNumber,
			String keyword, String handOverAccountId,
			FieldFilterParameter[] filterParameterModels,
			FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
		super(context);
		this.handOverAccountId = handOverAccountId;
		this.fieldFilters = TypeUtils.toFieldFilterArray(keywordFilters,
				keyword, filterParameterModels);
		// A null or empty extra array leaves the keyword filters as they are; if the keyword step
		// yields two filters and the caller passes one start-date filter, the DAO gets three, the
		// keyword ones first.
		if (ArrayUtils.isNotEmpty(fieldFilters)) {
			this.fieldFilters = ArrayUtils.addAll(this.fieldFilters,
					fieldFilters);
		}
		this.sortOrders = fieldOrders;
		// pageNumber goes into Pageable unchanged; one task serves one page.
		paging = new Pageable(pageNumber);
	}

	protected LoadUnshipOrderListAsyncTaskResult loadUnshipOrderList(
			Void... params) {
		LoadUnshipOrderListAsyncTaskResult result;
		TruckSaleReportDao truckSaleReportDao = getDao(TruckSaleReportDao.class);
		try {
			HashMap map = truckSaleReportDao.findUnshipOrderPage(
					handOverAccountId, fieldFilters, sortOrders, paging);
			List<SaleTotalOrderVo> saleList = null;
			// Each list is parsed only when its key is present. A missing key leaves that list
			// null while the other may still be filled, and the result still reports SUCCESS.
			if (map.get("rsOrderList") != null) {
				saleList = JSONUtils.parseArray(map.get("rsOrderList")
						.toString(), SaleTotalOrderVo.class);
			}
			List<CountVo> countList = null;
			if (map.get("cOrderList") != null) {
				countList = JSONUtils.parseArray(map.get("cOrderList")
						.toString(), CountVo.class);
			}
			// Both lists may be null here; the success constructor stores them as given.
			result = new LoadUnshipOrderListAsyncTaskResult(saleList, countList);
		} catch (DbException ex) {
			LogUtils.e("Encountered a db error when loading debt Order.", ex);
			result = new LoadUnshipOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException ex) {
			LogUtils.e("Encountered a network error when loading debt Order.",
					ex);
			result = new LoadUnshipOrderListAsyncTaskResult(getErrorStatus(ex));
		} catch (Exception ex) {
			LogUtils.e("Encountered an unknown error when loading debt Order.",
					ex);
			result = new LoadUnshipOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
}
