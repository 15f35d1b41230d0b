/*
 * Loads one page of customer debt rows plus a summary count in the background. The constructor
 * stores the filter array and the sort orders, and builds a Pageable from the page size.
 * doInBackground then makes two calls on CustomerReceivableAndDebtReportDao with the same filters:
 * one for the paged rows and one for the count record. Both values go into a single result. Errors
 * are logged and become a status-only result.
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
import ue.core.report.asynctask.result.LoadCustomerDebtReportAsyncTaskResult;
import ue.core.report.dao.CustomerReceivableAndDebtReportDao;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;

public final class LoadCustomerDebtReportAsyncTask extends BaseAsyncTask<LoadCustomerDebtReportAsyncTaskResult> {

    private static final List<FieldFilter> nameFilters = Arrays.asList(new FieldFilter[0]);

    /**
     * Descending order on debt_money, with "bc" as the second argument to FieldOrder.desc. It is
     * shared and static, for callers to pass as the orders argument.
     */
    public final static FieldOrder[] debtMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("debt_money","bc") };

    private FieldOrder[] sortOrders;
    private FieldFilter[] fieldFilters;
    private Pageable pageable;

    public LoadCustomerDebtReportAsyncTask(Context context,int pageSize, FieldFilter[] filters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = filters;
        this.sortOrders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadCustomerDebtReportAsyncTaskResult doInBackground(Void... params) {
        CustomerReceivableAndDebtReportDao dao = this.getDao(CustomerReceivableAndDebtReportDao.class);
        LoadCustomerDebtReportAsyncTaskResult result;
        try {
            List<CustomerReceivableAndDebtReportVo> list = dao.findDebtPage(fieldFilters, sortOrders,pageable);
            // The count query gets the same filters but no orders and no paging. If this second
            // call throws, the page fetched just before is discarded and only an error status is
            // returned.
            CustomerReceivableAndDebtReportCountVo vo = dao.getCustomerReceivableAndDebtReportCount(fieldFilters);
            result = new LoadCustomerDebtReportAsyncTaskResult(list,vo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading customer debt report.", e);
            result = new LoadCustomerDebtReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading customer debt.", e);
            result = new LoadCustomerDebtReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
