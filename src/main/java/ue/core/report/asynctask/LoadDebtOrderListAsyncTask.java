/*
 * Loads one page of debt orders for an accounts id in the background, with their count rows. The
 * constructor merges the default name and code filters, the caller's filter parameters and any
 * extra filters into one array. loadDebtOrders passes that array, the order, the page and the
 * accounts id to TruckSaleReportDao.findOrderPage. It then parses two JSON entries of the returned
 * map into the result.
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
import ue.core.report.asynctask.result.LoadDebtOrderListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public class LoadDebtOrderListAsyncTask extends BaseAsyncTask<LoadDebtOrderListAsyncTaskResult>{
	
	/**
	 * These are public date filters built with value 0, and nothing in this class reads them.
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

	/**
	 * Each is a like filter, on name and on code, with a null value and a third argument passed
	 * through as given. The name constructor argument fills them through
	 * TypeUtils.toFieldFilterArray.
	 */
	private static final List<FieldFilter> defaultFilters = Arrays.asList( //
			new FieldFilter[] {FieldFilter.like("name", null, "c"),
			 FieldFilter.like("code", null, "o") });
			
	 private FieldFilter[] fieldFilters;
	 private FieldOrder[] fieldOrders;
	 private Pageable pageable;
	 private String accountsId;
	
	@Override
	protected LoadDebtOrderListAsyncTaskResult doInBackground(Void... params) {
		return loadDebtOrders(params);
	}
	
	public LoadDebtOrderListAsyncTask(Context context, int index, String name, String accountsId,FieldFilterParameter[] fieldFilterParameters,FieldFilter[] fieldFilter, FieldOrder[] fieldOrders) {
		super(context);
		this.accountsId = accountsId;
		this.fieldFilters =  TypeUtils.toFieldFilterArray(defaultFilters, name, fieldFilterParameters);
		// Extra filters are appended only when the array is non-null and non-empty.
		// ArrayUtils.addAll returns a new array, so a built array of length 2 plus 1 extra filter
		// gives a new array of length 3.
		if(ArrayUtils.isNotEmpty(fieldFilter)){
			this.fieldFilters = ArrayUtils.addAll(fieldFilters, fieldFilter);
		}
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(Integer.valueOf(index));
	}
	
	protected LoadDebtOrderListAsyncTaskResult loadDebtOrders(Void... params) {
		TruckSaleReportDao dao = getDao(TruckSaleReportDao.class);

		try {
			HashMap<String, Object> map = dao.findOrderPage(accountsId, fieldFilters, fieldOrders, pageable);
			// An absent rsOrderList or cOrderList entry gives a null list. A present entry is
			// turned into a String and parsed as a JSON array, and the whole CountVo list is
			// passed on.
			List<SaleTotalOrderVo> saleTatalOrderVo = map.get("rsOrderList")!= null ? JSONUtils.parseArray(map.get("rsOrderList").toString(), SaleTotalOrderVo.class) : null;
			
			List<CountVo> count = map.get("cOrderList")!= null ? JSONUtils.parseArray(map.get("cOrderList").toString(), CountVo.class) : null;
			
			return new LoadDebtOrderListAsyncTaskResult(saleTatalOrderVo,count);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading debt Order.", e);
			return new LoadDebtOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading debt Order.", e);
			int errorStatus = getErrorStatus(e);
			return new LoadDebtOrderListAsyncTaskResult(errorStatus);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading debt Order.", e);
			return new LoadDebtOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}

}
