/*
 * Loads one page of delivery orders of a given type and accounts id in the background, with count
 * rows. The constructor builds filters from the default name and code like filters, filterValue
 * and any extra filters. loadDeliveryOrders hands them, with type, accountsId, order and page, to
 * DeliveryReportDao.findOrderPage and parses the map it returns.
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
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadDeliveryOrderListAsyncTaskResult;
import ue.core.report.dao.DeliveryReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadDeliveryOrderListAsyncTask extends BaseAsyncTask<LoadDeliveryOrderListAsyncTaskResult> {
	
	/**
	 * These are public date filters built with value 0, and nothing in this class reads them.
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

	/**
	 * The defaults are like filters on name and on code with null values, and filterValue is
	 * merged into them in the constructor.
	 */
	private static final List<FieldFilter> defaultFilters = Arrays.asList( //
			new FieldFilter[] {FieldFilter.like("name", null, "c"),
			 FieldFilter.like("code", null, "o") });
			
	 private FieldFilter[] fieldFilters;
	 private FieldOrder[] fieldOrders;
	 private Pageable pageable;
	 private String type;
	 private String accountsId;
	 
	@Override
	protected LoadDeliveryOrderListAsyncTaskResult doInBackground(Void... params) {
		return loadDeliveryOrders(params);
	}
	
	public LoadDeliveryOrderListAsyncTask(Context context, int index,String filterValue,String type,String accountsId ,FieldFilter[] fieldFilter, FieldOrder[] fieldOrders) {
		super(context);
		this.type = type;
		this.accountsId = accountsId;
		// No filter parameters are passed here, so only the defaults and filterValue shape this
		// base array.
		this.fieldFilters =  TypeUtils.toFieldFilterArray(defaultFilters, filterValue, null);
		// A null or empty fieldFilter leaves the base array as it is. Otherwise ArrayUtils.addAll
		// returns a new array with the extra filters placed after the base filters.
		if(ArrayUtils.isNotEmpty(fieldFilter)){
			this.fieldFilters = ArrayUtils.addAll(fieldFilters, fieldFilter);
		}
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(Integer.valueOf(index));
	}
	
	protected LoadDeliveryOrderListAsyncTaskResult loadDeliveryOrders(Void... params) {
		DeliveryReportDao dao = getDao(DeliveryReportDao.class);

		try {
			HashMap<String, Object> map = dao.findOrderPage(type,accountsId,fieldFilters, fieldOrders, pageable);
			// Each entry is parsed only when present, so an absent rsOrderList or cOrderList
			// yields null rather than an error. cOrderList is kept as a full CountVo list.
			List<SaleTotalOrderVo> saleTatalOrderVo = map.get("rsOrderList")!= null ? JSONUtils.parseArray(map.get("rsOrderList").toString(), SaleTotalOrderVo.class) : null;
			
			List<CountVo> count = map.get("cOrderList")!= null ? JSONUtils.parseArray(map.get("cOrderList").toString(), CountVo.class) : null;
			
			return new LoadDeliveryOrderListAsyncTaskResult(saleTatalOrderVo,count);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading delivery Order.", e);
			return new LoadDeliveryOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading delivery Order.", e);
			int errorStatus = getErrorStatus(e);
			return new LoadDeliveryOrderListAsyncTaskResult(errorStatus);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading delivery Order.", e);
			return new LoadDeliveryOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}

}
