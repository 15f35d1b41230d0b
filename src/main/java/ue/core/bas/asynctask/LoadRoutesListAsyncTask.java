/*
 * Queries a page of routes through CustomerDao.findCustomerRouteList, combining a customer-route
 * flag and a customer code with filters, orders and a page size that are all fixed when the task
 * is built. The constructor merges the two default like-filters on code and name with the search
 * keyword and extra parameters via TypeUtils.toFieldFilterArray, and the background step passes
 * everything to the DAO. Failures become result statuses: ERROR_DB for database errors, a status
 * derived by getErrorStatus for HTTP errors, and ERROR otherwise.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadRoutesListAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Route;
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
 * [载入 路线 列表]异步任务
 */
public final class LoadRoutesListAsyncTask extends BaseAsyncTask {

	/**
	 * [路线]默认模糊查询字段
	 */
	private static final List<FieldFilter> defaultFilters = Arrays
			.asList(FieldFilter.like("code", null),
					FieldFilter.like("name", null));
	/**
	 * 查询字段
	 */
	private FieldFilter[] fieldFilters;

	/**
	 * 排序字段
	 */
	private FieldOrder[] orders;

	/**
	 * 分页字段
	 */
	private Pageable pageable;

	/**
	 * Passed straight to the DAO; as a Boolean it may be null, and this class gives that case no
	 * special handling.
	 */
	private Boolean customerRouteFlag;

	/**
	 * Forwarded unchanged to findCustomerRouteList alongside the flag.
	 */
	private String customerCode;

	/**
	 * 构造[载入 路线 列表]异步任务
	 * 
	 * @param context
	 * @param pageSize
	 * @param customerRouteFlag
	 * @param customerCode
	 * @param keyword
	 * @param parameters
	 * @param orders
	 */
	public LoadRoutesListAsyncTask(Context context, int pageSize,
			Boolean customerRouteFlag, String customerCode, String keyword,
			FieldFilterParameter[] parameters, FieldOrder[] orders) {
		super(context);

		this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters,
				keyword, parameters);
		this.orders = orders;
		this.pageable = new Pageable(pageSize);

		this.customerRouteFlag = customerRouteFlag;
		this.customerCode = customerCode;
	}

	@Override
	protected LoadRoutesListAsyncTaskResult doInBackground(Void... params) {
		CustomerDao customerDao = getDao(CustomerDao.class);

		try {
			List<Route> routes = customerDao.findCustomerRouteList(
					this.customerRouteFlag, this.customerCode,
					this.fieldFilters, this.orders, this.pageable);

			return new LoadRoutesListAsyncTaskResult(routes);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading customer routes.",
					e);

			return new LoadRoutesListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading customer routes.", e);

			return new LoadRoutesListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading customer routes.", e);
			return new LoadRoutesListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
