/*
 * Queries a page of ship vehicles through VehicleSchedulingDao.findShipVehicleList, using search
 * filters, sort orders and a page size fixed at construction. The constructor merges a single
 * default like-filter on plate_number with the keyword and any extra parameters via
 * TypeUtils.toFieldFilterArray, and builds a Pageable from the page size. When run, the result
 * carries the vehicle list, or ERROR_DB for database failures, a status from getErrorStatus for
 * HTTP failures, or ERROR otherwise.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadShipVehicleListAsyncTaskResult;
import ue.core.bas.entity.ShipVehicle;
import ue.core.biz.dao.VehicleSchedulingDao;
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
 * [载入车辆列表] 异步任务
 */
public final class LoadShipVehicleListAsyncTask extends BaseAsyncTask {

	// 车辆默认查询字段
	private static final List<FieldFilter> defaultFilters = Arrays.asList(FieldFilter
			.like("plate_number", null));

	// 查询字段
	private FieldFilter[] fieldFilters;

	// 排序字段
	private FieldOrder[] orders;

	// 分页字段
	private Pageable pageable;

	/**
	 * 构造[载入车辆列表] 异步任务
	 * 
	 * @param context
	 * @param pageSize
	 * @param keyword
	 * @param parameters
	 * @param orders
	 */
	public LoadShipVehicleListAsyncTask(Context context, int pageSize,
			String keyword,
			FieldFilterParameter[] parameters, FieldOrder[] orders)
	{
		super(context);

		// Filters are combined once here and nothing in this class changes them later, so a
		// different keyword needs a new task.
		this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, keyword, parameters);
		this.orders = orders;
		this.pageable = new Pageable(pageSize);
	}

	@Override
	protected LoadShipVehicleListAsyncTaskResult doInBackground(Void... params) {
		VehicleSchedulingDao vehicleSchedulingDao = getDao(VehicleSchedulingDao.class);

		try {
			List<ShipVehicle> shipVehicles = vehicleSchedulingDao.findShipVehicleList(this.fieldFilters, this.orders, this.pageable);

			return new LoadShipVehicleListAsyncTaskResult(shipVehicles);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading ShipVehicles.", e);

			return new LoadShipVehicleListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading ShipVehicles.", e);

			return new LoadShipVehicleListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading ShipVehicles.", e);
			
			return new LoadShipVehicleListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
