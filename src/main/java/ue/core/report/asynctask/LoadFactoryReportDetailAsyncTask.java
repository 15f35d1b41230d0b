/*
 * Loads one page of factory fee detail rows for a category in the background. The constructor
 * builds filters from filterValue and the filter parameters, and fixes the order, page and
 * category name. loadFactoryReportDetail passes them to FactoryFeeReportDao.findDetailPage and
 * wraps the returned list, with no count, or an error code, in the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadFactoryReportDetailAsyncTaskResult;
import ue.core.report.dao.FactoryFeeReportDao;
import ue.core.report.vo.FeeDetailReportVo;

public final class LoadFactoryReportDetailAsyncTask extends BaseAsyncTask<LoadFactoryReportDetailAsyncTaskResult> {
	
	/**
	 * The default list is empty, so the filter array holds only what TypeUtils.toFieldFilterArray
	 * makes of filterValue and the parameters.
	 */
	private static final List<FieldFilter> defaultFilters = Arrays.asList( //
			new FieldFilter[] {});

	 private FieldFilter[] fieldFilters;
	 private FieldOrder[] fieldOrders;
	 private Pageable pageable;
	 private String categoryName;
	 
	@Override
	protected LoadFactoryReportDetailAsyncTaskResult doInBackground(Void... params) {
		return loadFactoryReportDetail(params);
	}
	
	/**
	 * categoryName is kept apart from the filters and given to findDetailPage as its own argument,
	 * and index is boxed into the Pageable.
	 */
	public LoadFactoryReportDetailAsyncTask(Context context, int index, String filterValue,String categoryName,FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
		super(context);
		this.categoryName = categoryName;
		this.fieldFilters =  TypeUtils.toFieldFilterArray(defaultFilters, filterValue, fieldFilterParameters);
		this.fieldOrders = fieldOrders;
		this.pageable = new Pageable(Integer.valueOf(index));
	}
	
	protected LoadFactoryReportDetailAsyncTaskResult loadFactoryReportDetail(Void... params) {
		FactoryFeeReportDao dao = getDao(FactoryFeeReportDao.class);

		try {
			// The DAO returns the typed list directly, so no JSON parsing happens here.
			List<FeeDetailReportVo> saleTatalOrderVo = dao.findDetailPage(categoryName,fieldFilters, fieldOrders, pageable);
			
			return new LoadFactoryReportDetailAsyncTaskResult(saleTatalOrderVo);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading factory fee detail report.", e);
			return new LoadFactoryReportDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading factory fee detail report.", e);
			int errorStatus = getErrorStatus(e);
			return new LoadFactoryReportDetailAsyncTaskResult(errorStatus);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading factory fee detail report.", e);
			return new LoadFactoryReportDetailAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}

}
