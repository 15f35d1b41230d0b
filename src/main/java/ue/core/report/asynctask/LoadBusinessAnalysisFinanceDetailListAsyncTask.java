/*
 * Loads one page of finance detail rows through BusinessAnalysisFinanceListDao.findFinanceDetail
 * and wraps the returned BusinessAnalysisFinanceListVo in a result. The caller supplies a group
 * type, the filters, the sort order and a page size, and all of them are held for the single query
 * run from doInBackground. The result type and the DAO are the same as in the finance list and
 * FindOrr tasks. Errors are logged and returned as status codes.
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

public class LoadBusinessAnalysisFinanceDetailListAsyncTask extends BaseAsyncTask<LoadBusinessAnalysisFinanceListAsyncTaskResult> {

    /**
     * Request-date filter template for callers that build the filter array.
     */
    public static final FieldFilter selectDateFieldFilter = FieldFilter.ge("selectDate", 0, "");//请求日期
    /**
     * Sort orders on one field each, for order date, code, receivable money, overdue money and
     * overdue days. Names ending in "Ase" are the ascending ones. Each FieldOrder is built with an
     * extra empty-string argument.
     */
    public static final FieldOrder[] orderDateDescOrders = {FieldOrder.desc("orderDate", "")};
    public static final FieldOrder[] orderDateAseOrders  = {FieldOrder.asc("orderDate", "")};
    public static final FieldOrder[] codeDescOrders = {FieldOrder.desc("code", "")};
    public static final FieldOrder[] codeAseOrders  = {FieldOrder.asc("code", "")};
    public static final FieldOrder[] receivableMoneyDescOrders = {FieldOrder.desc("receivableMoney", "")};
    public static final FieldOrder[] receivableMoneyAseOrders  = {FieldOrder.asc("receivableMoney", "")};
    public static final FieldOrder[] overdueMoneyDescOrders = {FieldOrder.desc("overdueMoney", "")};
    public static final FieldOrder[] overdueMoneyAseOrders  = {FieldOrder.asc("overdueMoney", "")};
    public static final FieldOrder[] overdueDayDescOrders = {FieldOrder.desc("overdueDay", "")};
    public static final FieldOrder[] overdueDayAseOrders  = {FieldOrder.asc("overdueDay", "")};
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    /**
     * The group type is passed through to the DAO unchanged and is not checked here.
     */
    private String groupType;
    private Pageable pageable;

    /**
     * limit comes last here and becomes the Pageable page size.
     */
    public LoadBusinessAnalysisFinanceDetailListAsyncTask(Context context, String groupType, FieldFilter[] fieldFilters,
                                                          FieldOrder[] fieldOrders,int limit) {
        super(context);
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
        this.groupType = groupType;
        this.pageable = new Pageable(limit);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBusinessAnalysisFinanceDetail();
    }

    protected LoadBusinessAnalysisFinanceListAsyncTaskResult loadBusinessAnalysisFinanceDetail(Void... params) {
        BusinessAnalysisFinanceListDao dao = getDao(BusinessAnalysisFinanceListDao.class);
        LoadBusinessAnalysisFinanceListAsyncTaskResult result;
        try {
            // The DAO takes its arguments in a different order from the constructor: the page
            // comes first, then the group type, the filters and the orders.
            BusinessAnalysisFinanceListVo businessAnalysisFinanceListVo = dao.findFinanceDetail(pageable,groupType,fieldFilters,fieldOrders);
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
