/*
 * Loads one delivery report object in the background for a set of filters. Callers pick one of two
 * constructors: one sets the isSave flag, the other adds a deliveryAccountsId filter.
 * loadDeliveryReport then passes isSave and the filters to DeliveryReportDao.find and wraps the
 * report, or an error code, in the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadDeliveryReportAsyncTaskResult;
import ue.core.report.dao.DeliveryReportDao;
import ue.core.report.vo.DeliveryReportVo;

public final class LoadDeliveryReportAsyncTask extends BaseAsyncTask<LoadDeliveryReportAsyncTaskResult> {
	/**
	 * These are public filter templates on start date, end date, enterprise user and delivery
	 * accounts. Only deliveryAccountsIdFieldFilter is touched in this class, by the second
	 * constructor.
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
	public static final FieldFilter enterpriseUserFieldFilter = FieldFilter.eq("enterpriseUserId",null, "");
	public static final FieldFilter deliveryAccountsIdFieldFilter = FieldFilter.eq("deliveryAccountsId",null, "");
	
	/**
	 * This value is passed unchanged to dao.find. The second constructor does not set it, so it
	 * stays null there.
	 */
	public Boolean isSave;
	private FieldFilter[] fieldFilters;
	
	public LoadDeliveryReportAsyncTask(Context context, Boolean isSave, FieldFilter[] fieldFilters) {
		super(context);
		this.isSave = isSave;
		this.fieldFilters = fieldFilters;
	}
	
	public LoadDeliveryReportAsyncTask(Context context, String deliveryAccountsId, FieldFilter[] fieldFilters) {
		super(context);
		this.fieldFilters = fieldFilters;
		// A blank accounts id adds no filter. Otherwise the shared filter gets the id, and a
		// filter of this task's own with the id is appended to the array.
		if(StringUtils.isNotBlank(deliveryAccountsId)){
			deliveryAccountsIdFieldFilter.setValue(deliveryAccountsId);
			// Given a null fieldFilters, ArrayUtils.addAll returns a copy of the single new
			// filter, so the array is not null once an id is given. For example, two filters plus
			// the id give three.
			this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, new FieldFilter[]{FieldFilter.eq("deliveryAccountsId", deliveryAccountsId, "")});
		}
	}
	
	@Override
	protected LoadDeliveryReportAsyncTaskResult doInBackground(Void... params) {
		return loadDeliveryReport(params);
	}
	
	protected LoadDeliveryReportAsyncTaskResult loadDeliveryReport(Void... params) {
		DeliveryReportDao dao = getDao(DeliveryReportDao.class);

		try {
			// Only one report object comes back here, with no paging or count.
			DeliveryReportVo deliveryReportVo = dao.find(isSave, fieldFilters);
			
			return new LoadDeliveryReportAsyncTaskResult(deliveryReportVo);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading delivery report.", e);
			return new LoadDeliveryReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading delivery report.", e);
			int errorStatus = getErrorStatus(e);
			return new LoadDeliveryReportAsyncTaskResult(errorStatus);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading delivery report.", e);
			return new LoadDeliveryReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
	
}
