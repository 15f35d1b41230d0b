/*
 * Fetches one page of vehicle scheduling records that match a keyword, extra filter parameters and
 * a sort order. The constructor turns these inputs into filter, order and paging state once.
 * doInBackground later passes that state to VehicleSchedulingDao.findPage and wraps the list, or
 * an error status, in a LoadVehicleSchedulingListAsyncTaskResult. The public send-date order
 * arrays are ready-made values that can be given as the fieldOrders argument.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadVehicleSchedulingListAsyncTaskResult;
import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.biz.vo.VehicleSchedulingVo;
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
 * 
 * 加载车次列表异步任务。
 */
public final class LoadVehicleSchedulingListAsyncTask extends BaseAsyncTask<LoadVehicleSchedulingListAsyncTaskResult>  {
	/**
	 * Orders by send_date qualified with the table alias v, ascending; the descending array below
	 * differs only in direction.
	 */
	public static final FieldOrder[] sendDateAscOrders = new FieldOrder[] {
		FieldOrder.asc("send_date", "v"), 
	};
	public static final FieldOrder[] sendDateDescOrders = new FieldOrder[] {
		FieldOrder.desc("send_date", "v"), 
	};

	/**
	 * Keyword search columns: driver and code are unqualified, plate_number uses alias s and
	 * principals uses alias v. Their values start as null. Arrays.asList gives a fixed-size list,
	 * and every task instance shares it.
	 */
	private static final List<FieldFilter> searchFilters = 
			Arrays.asList(
					FieldFilter.like("driver", null),	
					FieldFilter.like("code", null),		
					FieldFilter.like("plate_number", null,"s"),	
					FieldFilter.like("principals", null,"v"));	

	
	private FieldFilter[] fieldFilters;
	private FieldOrder[] fieldOrders;
	private Pageable pageable;
	
	public LoadVehicleSchedulingListAsyncTask(Context context, int page, String keyword,
			FieldFilterParameter[] parameters, FieldOrder[] fieldOrders) {
		super(context); 
		// The filters are built once, at construction, from the search filters, the keyword and
		// the parameters, so all three are fixed for the life of this task.
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, parameters);
		this.fieldOrders = fieldOrders;
		// Only the page number is supplied to Pageable here.
		this.pageable = new Pageable(page);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return loadVehicleSchedulingList();
	}
	
	@SuppressWarnings("unchecked")
	protected LoadVehicleSchedulingListAsyncTaskResult loadVehicleSchedulingList(Void... params) {
		VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
		LoadVehicleSchedulingListAsyncTaskResult result;
		try {
			// Filters, orders and page all come from the constructor; this method's own params are
			// not used.
			List<VehicleSchedulingVo> vehicleSchedulingList = dao.findPage(fieldFilters, fieldOrders, pageable);
			result = new LoadVehicleSchedulingListAsyncTaskResult(vehicleSchedulingList);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading vehicleScheduling list.", e);
			result = new LoadVehicleSchedulingListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading vehicleScheduling list.", e);
			// The status is derived from the HTTP exception by getErrorStatus.
			result = new LoadVehicleSchedulingListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading vehicleScheduling list.", e);
			// Any other exception ends here with the generic ERROR status, so doInBackground
			// always returns a result object.
			result = new LoadVehicleSchedulingListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
}
