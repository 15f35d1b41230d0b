/*
 * Loads one page of stock moves for a list screen. The constructor turns the keyword and chosen
 * filter parameters into a filter array through TypeUtils, and stores the mode flag, the sort
 * order and a Pageable. doInBackground passes all of them to MoveDao.findPage and maps failures to
 * status results.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadMoveListAsyncTaskResult;
import ue.core.biz.dao.MoveDao;
import ue.core.biz.entity.Move;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadMoveListAsyncTask extends BaseAsyncTask<LoadMoveListAsyncTaskResult> {
	/**
	 * The public sort presets order by move_date or total_money on alias "m", ascending or
	 * descending.
	 */
	public static final FieldOrder[] moveDateAscOrders = {FieldOrder.asc("move_date", "m")};
	public static final FieldOrder[] moveDateDescOrders = {FieldOrder.desc("move_date", "m")};
	public static final FieldOrder[] totalMoneyAscOrders = {FieldOrder.asc("total_money", "m")};
	public static final FieldOrder[] totalMoneyDescOrders = {FieldOrder.desc("total_money", "m")};
	/**
	 * The keyword filters name no table alias, unlike the aliased sort columns above. The keyword
	 * is matched against operator_name, handlers_name and code.
	 */
	private static final List<FieldFilter> searchFilters = Arrays.asList(new FieldFilter[]{FieldFilter.like("operator_name", null),
										FieldFilter.like("handlers_name", null),
										FieldFilter.like("code", null)});
	
	public LoadMoveListAsyncTask(Context context, Boolean mgmtMode, int pageSize, String keyword, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
		super(context);
		this.mgmtMode = mgmtMode;
		// Only the keyword and parameter filters are used here. This task takes no extra caller
		// filter array.
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
		this.orders = orders;
		this.pageable = new Pageable(pageSize);
	}
	private Boolean mgmtMode;
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	@Override
	protected LoadMoveListAsyncTaskResult doInBackground(Void... params) {
		final MoveDao dao = getDao(MoveDao.class);
		try {
			// mgmtMode is passed through to the DAO, which decides how the mode changes the query.
			final List<Move> moveList = dao.findPage(this.mgmtMode, fieldFilters, orders, pageable);
			return new LoadMoveListAsyncTaskResult(moveList);
		} catch (final DbException e) {
			LogUtils.e("Encountered a db error when loading move list.", e);
			return new LoadMoveListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (final HttpException e) {
			LogUtils.e("Encountered a network error when loading move list.", e);
			return new LoadMoveListAsyncTaskResult(getErrorStatus(e));
		} catch (final Exception e) {
			LogUtils.e("Encountered an unknown error when loading move list.", e);
			return new LoadMoveListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
