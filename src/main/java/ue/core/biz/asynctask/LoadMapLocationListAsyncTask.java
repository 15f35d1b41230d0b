/*
 * Loads one page of map location records through MapLocationDao. The constructor merges keyword
 * search on location, the selected filter parameters and any extra caller filters into one array,
 * then stores the orders and a Pageable. doInBackground passes these to findPage. Errors are
 * turned into status results. The public filters for record_date bounds and source_id are shared
 * definitions on alias "m".
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadMapLocationListAsyncTaskResult;
import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadMapLocationListAsyncTask extends BaseAsyncTask<LoadMapLocationListAsyncTaskResult> {

	/**
	 * record_date uses ge for the start bound and le for the end bound, so both ends of the range
	 * are inclusive.
	 */
	public static final FieldFilter startDateFieldFilter = FieldFilter.ge("record_date", 0,"m");
	public static final FieldFilter endDateFieldFilter = FieldFilter.le("record_date", 0,"m");
	public static final FieldFilter sourceIdFieldFilter = FieldFilter.eq("source_id", null,"m");
	/**
	 * The only keyword-searchable column is location, on alias "m".
	 */
	private static final List<FieldFilter> searchFilters = Arrays.asList(new FieldFilter[]{FieldFilter.like("location", null,"m")});

	public LoadMapLocationListAsyncTask(Context context, int pageNumber, String keyword, FieldFilterParameter[] fieldFilterParameters,
                                        FieldFilter[] fieldFilters, FieldOrder[] orders) {
		super(context);
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
		// Extra filters are appended only when the array is non-null and has elements. Otherwise
		// only the keyword and parameter filters remain.
		if(ArrayUtils.isNotEmpty(fieldFilters)) {
		    this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
		}
		this.orders = orders;
		// The Pageable is built from the pageNumber argument.
		this.pageable = new Pageable(pageNumber);
	}
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	@Override
	protected LoadMapLocationListAsyncTaskResult doInBackground(Void... params) {
		final MapLocationDao dao = getDao(MapLocationDao.class);
		try {
			// findPage receives the merged filters, the caller's orders (possibly null) and the
			// Pageable built in the constructor.
			final List<MapLocation> MapLocationList = dao.findPage(fieldFilters, orders, pageable);
			return new LoadMapLocationListAsyncTaskResult(MapLocationList);
		} catch (final DbException e) {
			LogUtils.e("Encountered a db error when loading mapLocation list.", e);
			return new LoadMapLocationListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (final HttpException e) {
			LogUtils.e("Encountered a network error when loading mapLocation list.", e);
			return new LoadMapLocationListAsyncTaskResult(getErrorStatus(e));
		} catch (final Exception e) {
			LogUtils.e("Encountered an unknown error when loading mapLocation list.", e);
			return new LoadMapLocationListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
