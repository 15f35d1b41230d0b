/*
 * Loads enterprise users as EnterpriseUserVo objects, filtered and sorted, and returns them in a
 * LoadEnterpriseUserListAsyncTaskResult. The public static filter and order arrays give callers
 * ready-made criteria, several of them taken from EnterpriseUserDao. One constructor takes
 * prebuilt filters and leaves pageable null. The other builds filters from a keyword plus
 * advanced-search parameters through TypeUtils and asks for a given page number.
 * loadEnterpriseUsers passes the three stored values to findPage and turns failures into status
 * results.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadEnterpriseUserListAsyncTask extends BaseAsyncTask {

	public static final FieldFilter[] incumbencyFilters = EnterpriseUserDao.incumbencyFilters;
	public static final FieldFilter[] shipperFilters = EnterpriseUserDao.shipperFilters;
	public static final FieldFilter[] salesmanFilters = EnterpriseUserDao.salesmanFilters;
	public static final FieldFilter[] purchaserFilters = EnterpriseUserDao.purchaserFilters;

	public static final FieldOrder[] nameAscOrders = EnterpriseUserDao.nameAscOrders;
	/**
	 * Each of these orders names its column by string, department_name or total_customers,
	 * ascending or descending; a caller passes one of these arrays as the sortOders argument.
	 */
	public static final FieldOrder[] departmentNameAscOrders = new FieldOrder[] { FieldOrder.asc("department_name") };
	public static final FieldOrder[] departmentNameDescOrders = new FieldOrder[] { FieldOrder.desc("department_name") };
	public static final FieldOrder[] totalCustomersAscOrders = new FieldOrder[] { FieldOrder.asc("total_customers") };
	public static final FieldOrder[] totalCustomersDescOrders = new FieldOrder[] { FieldOrder.desc("total_customers") };

	/**
	 * Keyword search covers the name and mobile fields. Both like filters start with a null value
	 * and are handed to TypeUtils.toFieldFilterArray together with the keyword.
	 */
	private static final List<FieldFilter> searchFilters = Arrays.asList(new FieldFilter[] {
			FieldFilter.like("name", null, "u"), FieldFilter.like("mobile", null, "u") });

	private FieldFilter[] fieldFilters;
	private FieldOrder[] sortOrders;
	/**
	 * Stays null when the first constructor is used, since only the keyword constructor creates a
	 * Pageable; findPage then receives null.
	 */
	private Pageable pageable;

	public LoadEnterpriseUserListAsyncTask(Context context, FieldFilter[] fileFilters, FieldOrder[] sortOders) {
		super(context);

		// The arrays are stored by reference, so changes the caller makes to them before the task
		// runs are seen by the query.
		this.fieldFilters = fileFilters;
		this.sortOrders = sortOders;
	}

	public LoadEnterpriseUserListAsyncTask(Context context, int pageNumber, String keyword,
			FieldFilterParameter[] advancedSearchFieldFilterParameters, FieldOrder[] sortOders) {
		super(context);

		// TypeUtils turns the keyword and the advanced-search parameters into one filter array
		// here, at construction, not when the task runs.
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, advancedSearchFieldFilterParameters);
		this.sortOrders = sortOders;
		this.pageable = new Pageable(pageNumber);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadEnterpriseUsers((Void[]) params);
	}

	protected LoadEnterpriseUserListAsyncTaskResult loadEnterpriseUsers(Void... params) {
		EnterpriseUserDao enterpriseUserDao = getDao(EnterpriseUserDao.class);
		LoadEnterpriseUserListAsyncTaskResult result = null;

		try {
			List<EnterpriseUserVo> enterpriseUserVos = enterpriseUserDao.findPage(fieldFilters, sortOrders, pageable);

			result = new LoadEnterpriseUserListAsyncTaskResult(enterpriseUserVos);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading enterprise user.", e);

			result = new LoadEnterpriseUserListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading enterprise user.", e);

			result = new LoadEnterpriseUserListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading enterprise user.", e);

			result = new LoadEnterpriseUserListAsyncTaskResult(AsyncTaskResult.ERROR);
		}

		return result;
	}

}
