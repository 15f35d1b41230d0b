/*
 * Loads one page of the factory fee report in the background, with a single count row. The
 * constructor turns filterValue and the filter parameters into filters and keeps the order and
 * page. loadFactoryFeeReport reads a map from FactoryFeeReportDao.findPage, parses its row and
 * count entries from JSON, and wraps them, or an error code, in the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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
import ue.core.report.asynctask.result.LoadFactoryFeeReportAsyncTaskResult;
import ue.core.report.dao.FactoryFeeReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

public final class LoadFactoryFeeReportAsyncTask extends BaseAsyncTask<LoadFactoryFeeReportAsyncTaskResult> {

	/**
	 * These are single-field ascending and descending orders on feeMoney, for callers to pass as
	 * fieldOrders.
	 */
	public static final FieldOrder[] feeMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("feeMoney") };
	public static final FieldOrder[] feeMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("feeMoney") };
	
	/**
	 * The default is one like filter on name with no value, and filterValue is merged into it by
	 * TypeUtils.toFieldFilterArray.
	 */
	private static final List<FieldFilter> defaultFilters = Arrays.asList( //
			new FieldFilter[] { FieldFilter.like("name", null) });

	private FieldFilter[] fieldFilters;
	private FieldOrder[] fieldOrders;
	private Pageable pageable;

	@Override
	protected LoadFactoryFeeReportAsyncTaskResult doInBackground(Void... params) {
		return loadFactoryFeeReport(params);
	}

	public LoadFactoryFeeReportAsyncTask(Context context, int index,String filterValue,
			FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
		super(context);
		this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, filterValue, fieldFilterParameters);
		this.fieldOrders = fieldOrders;
		// index is boxed into the Pageable that picks the page findPage returns.
		this.pageable = new Pageable(Integer.valueOf(index));
	}

	protected LoadFactoryFeeReportAsyncTaskResult loadFactoryFeeReport(Void... params) {
		FactoryFeeReportDao dao = getDao(FactoryFeeReportDao.class);

		try {
			HashMap<String, Object> map = dao.findPage(fieldFilters, fieldOrders, pageable);
			// An absent rsFactoryFeeList entry gives a null row list. A present entry is turned
			// into a String and parsed as a JSON array of FeeReportVo.
			List<FeeReportVo> customerFeeReports = map.get("rsFactoryFeeList") != null ? JSONUtils.parseArray(map.get("rsFactoryFeeList").toString(), FeeReportVo.class) : null;
			
			// cFactoryFeeList is parsed as a whole list, even though only its first element is
			// kept below.
			List<CountVo> countList = map.get("cFactoryFeeList") != null ? JSONUtils.parseArray(map.get("cFactoryFeeList").toString(), CountVo.class) : null;
			// Only the first count row is used. If "cFactoryFeeList" is absent or empty, count is
			// null and the parsed rows are still returned.
			CountVo count = (countList != null && !countList.isEmpty()) ? countList.get(0) : null;
			
			return new LoadFactoryFeeReportAsyncTaskResult(customerFeeReports,count);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading factory fee report.", e);
			return new LoadFactoryFeeReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading factory fee report.", e);
			int errorStatus = getErrorStatus(e);
			return new LoadFactoryFeeReportAsyncTaskResult(errorStatus);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading factory fee report.", e);
			return new LoadFactoryFeeReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
