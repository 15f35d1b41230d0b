/*
 * Loads one page of the customer receivable report in the background, together with totals for the
 * same filters. The constructor keeps the filters, order and page index as given.
 * loadCustomerReceivables makes two calls on CustomerReceivableAndDebtReportDao, one for the page
 * of rows and one for the count, and wraps both in one result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerReceivableReportAsyncTaskResult;
import ue.core.report.dao.CustomerReceivableAndDebtReportDao;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

public class LoadCustomerReceivableReportAsyncTask extends BaseAsyncTask<LoadCustomerReceivableReportAsyncTaskResult> {
	
	private static final List<FieldFilter> defaultFilters = Arrays.asList(new FieldFilter[] {});
	
	/**
	 * This is a ready-made descending order on receivable_money, and the second argument is passed
	 * through to FieldOrder.desc as given.
	 */
	public static final FieldOrder[] receivableMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("receivable_money","bc") };
	
	private FieldFilter[] fieldFilters;
	private FieldOrder[] fieldOrders;
	private Pageable pageable;

	@Override
	protected LoadCustomerReceivableReportAsyncTaskResult doInBackground(
			Void... params) {
		return loadCustomerReceivables(params);
	}

	public LoadCustomerReceivableReportAsyncTask(Context context, int index,
			FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
		super(context);
		this.fieldFilters = fieldFilters;
		this.fieldOrders = fieldOrders;
		// index is boxed into the Pageable that selects which page findReceivablePage returns.
		this.pageable = new Pageable(Integer.valueOf(index));
	}

	protected LoadCustomerReceivableReportAsyncTaskResult loadCustomerReceivables(Void... params) {
		CustomerReceivableAndDebtReportDao dao = getDao(CustomerReceivableAndDebtReportDao.class);

		try {
			List<CustomerReceivableAndDebtReportVo> customerReceivables = dao.findReceivablePage(fieldFilters,fieldOrders,pageable);
			
			// The count call receives only the filters, not the order or the page. If either call
			// throws, no partial result is returned.
			CustomerReceivableAndDebtReportCountVo customerReceivableReports = dao.getCustomerReceivableAndDebtReportCount(fieldFilters);
			return new LoadCustomerReceivableReportAsyncTaskResult(customerReceivables,customerReceivableReports);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading customer receivable report.", e);
			return new LoadCustomerReceivableReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading customer receivable.", e);
			return new LoadCustomerReceivableReportAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
