/*
 * Loads one page of inner pre-receipts for a list screen. The constructor builds the full query up
 * front: keyword and parameter filters come from TypeUtils, the caller's extra filters are
 * appended, and the sort order and Pageable are stored. doInBackground runs
 * InnerPreReceiptDao.findPage with those three values. Failures are reported as status codes in
 * the result and are not thrown. The public order arrays are ready-made sort choices that callers
 * can pass as the orders argument.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerPreReceiptListAsyncTaskResult;
import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadInnerPreReceiptListAsyncTask extends BaseAsyncTask<LoadInnerPreReceiptListAsyncTaskResult> {
	/**
	 * Each order array sorts on a single column of the table alias "p": date, money or balance,
	 * ascending or descending.
	 */
	public static final FieldOrder[] innerPreReceiptDateAscOrders = {FieldOrder.asc("inner_pre_receipt_date", "p")};
	public static final FieldOrder[] innerPreReceiptDateDescOrders = {FieldOrder.desc("inner_pre_receipt_date", "p")};
	public static final FieldOrder[] innerPreReceiptMoneyAscOrders = {FieldOrder.asc("inner_pre_receipt_money", "p")};
	public static final FieldOrder[] innerPreReceiptMoneyDescOrders = {FieldOrder.desc("inner_pre_receipt_money", "p")};
	public static final FieldOrder[] innerPreReceiptBalanceAscOrders = {FieldOrder.asc("balance", "p")};
	public static final FieldOrder[] innerPreReceiptBalanceDescOrders = {FieldOrder.desc("balance", "p")};
	/**
	 * Template filters for keyword search: code and salesman_name are matched with like on alias
	 * "p". Their values are null here and are filled from the keyword by
	 * TypeUtils.toFieldFilterArray.
	 */
	private static final List<FieldFilter> searchFilters = Arrays.asList(new FieldFilter[]{FieldFilter.like("code", null,"p"),
			FieldFilter.like("salesman_name", null,"p")});
	private FieldFilter[] fieldFilters;
	private FieldOrder[] orders;
	private Pageable pageable;

	public LoadInnerPreReceiptListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] fieldFilterParameters,
			FieldFilter[] fieldFilterForBoss, FieldOrder[] orders) {
		super(context);
		this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
		// ArrayUtils.addAll returns a new array holding both inputs in order. A null
		// fieldFilterForBoss therefore leaves just a copy of the keyword and parameter filters.
		this.fieldFilters = ArrayUtils.addAll(fieldFilters, fieldFilterForBoss);
		this.orders = orders;
		this.pageable = new Pageable(pageSize);
	}

	@Override
	protected LoadInnerPreReceiptListAsyncTaskResult doInBackground(Void... params) {
		final InnerPreReceiptDao dao = getDao(InnerPreReceiptDao.class);
		try {
			// The filters, orders and page are all fixed at construction. Running the same task
			// instance again repeats the same query.
			final List<InnerPreReceiptVo> InnerPreReceiptList = dao.findPage(fieldFilters, orders, pageable);
			return new LoadInnerPreReceiptListAsyncTaskResult(InnerPreReceiptList);
		} catch (final DbException e) {
			LogUtils.e("Encountered a db error when loading innerPreReceipts.", e);
			return new LoadInnerPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (final HttpException e) {
			LogUtils.e("Encountered a network error when loading innerPreReceipts.", e);
			return new LoadInnerPreReceiptListAsyncTaskResult(getErrorStatus(e));
		} catch (final Exception e) {
			LogUtils.e("Encountered an unknown error when loading innerPreReceipts.", e);
			return new LoadInnerPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
