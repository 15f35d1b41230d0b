/*
 * Loads one sorted page of finance rows through the paged overload of
 * BusinessAnalysisFinanceListDao.find and wraps the BusinessAnalysisFinanceListVo in the shared
 * finance result type. The constructor fixes the page size, the filters and the sort order, and
 * doInBackground runs the single query. Failures are logged and returned as status codes.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBusinessAnalysisFinanceListAsyncTaskResult;
import ue.core.report.dao.BusinessAnalysisFinanceListDao;
import ue.core.report.vo.BusinessAnalysisFinanceListVo;

public class LoadBusinessAnalysisFindOrrAsyncTask extends BaseAsyncTask<LoadBusinessAnalysisFinanceListAsyncTaskResult> {

    /**
     * Sort orders on one field each. Overdue money and total receipt money have both directions,
     * while total receivable money has only descending. "Ase" marks ascending.
     */
    public static final FieldOrder[] overdueMoneyDescOrders = {FieldOrder.desc("overdueMoney", "")};
    public static final FieldOrder[] overdueMoneyAseOrders = {FieldOrder.asc("overdueMoney", "")};
    public static final FieldOrder[] totalReceivableMoneyDescOrders = {FieldOrder.desc("totalReceivableMoney", "")};
    public static final FieldOrder[] totalReceiptMoneyDescOrders = {FieldOrder.desc("totalReceiptMoney", "")};
    public static final FieldOrder[] totalReceiptMoneyAscOrders = {FieldOrder.asc("totalReceiptMoney", "")};

    /**
     * Filter templates for request date, salesman and category name, each built with ge, the value
     * 0 and an empty string. Callers fill them into the filter array.
     */
    public static final FieldFilter selectDateFieldFilter = FieldFilter.ge("selectDate", 0, "");//请求日期
    public static final FieldFilter salesmanIdFieldFilter = FieldFilter.ge("salesmanId", 0, "");//业务员
    public static final FieldFilter categoryNameFieldFilter = FieldFilter.ge("categoryName", 0, "");//分类名称

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    /**
     * Unlike the finance detail task, limit comes second here and there is no group type.
     */
    public LoadBusinessAnalysisFindOrrAsyncTask(Context context, int limit, FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(limit);

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBusinessAnalysisFindOrr();
    }

    protected LoadBusinessAnalysisFinanceListAsyncTaskResult loadBusinessAnalysisFindOrr(Void... params) {
        BusinessAnalysisFinanceListDao dao = getDao(BusinessAnalysisFinanceListDao.class);
        LoadBusinessAnalysisFinanceListAsyncTaskResult result;
        try {
            // The page goes first, then the filters and the orders, all fixed at construction.
            BusinessAnalysisFinanceListVo businessAnalysisFinanceListVo = dao.find(pageable, fieldFilters, fieldOrders);
            result = new LoadBusinessAnalysisFinanceListAsyncTaskResult(businessAnalysisFinanceListVo);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading manage report.", ex);
            result = new LoadBusinessAnalysisFinanceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading manage report.", ex);
            result = new LoadBusinessAnalysisFinanceListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading manage report.", ex);
            result = new LoadBusinessAnalysisFinanceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
