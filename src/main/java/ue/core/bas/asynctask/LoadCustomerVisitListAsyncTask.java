/*
 * Queries a page of customer visits through CustomerVisitDao.findPage and returns the visits or an
 * error status in a LoadCustomerVisitListAsyncTaskResult. The query uses free-text like filters,
 * caller filter parameters and a sort order, all fixed at construction.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadCustomerVisitListAsyncTaskResult;
import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadCustomerVisitListAsyncTask extends BaseAsyncTask {
    /**
     * Ready-made sort orders on visit_date for callers to pass as the orders argument.
     */
    public static final FieldOrder[] visitDateAscOrders = new FieldOrder[]{FieldOrder.asc("visit_date")};
    public static final FieldOrder[] visitDateDescOrders = new FieldOrder[]{FieldOrder.desc("visit_date")};
    /**
     * Search columns for likeText: name, remark and routes. toFieldFilterArray combines them with
     * the text and the caller's parameters.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("name", null),
            FieldFilter.like("remark", null),
            FieldFilter.like("routes", null)
    );
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    public LoadCustomerVisitListAsyncTask(Context context, int pageSize, String likeText, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, likeText, fieldFilterParameters);
        this.orders = orders;
        // Every pageSize is wrapped with no negative check, so pageable is never null here, unlike
        // LoadCustomerListAsyncTask, where a negative size leaves it null.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadCustomerVisitListAsyncTaskResult doInBackground(Void... params) {
        CustomerVisitDao dao = getDao(CustomerVisitDao.class);
        LoadCustomerVisitListAsyncTaskResult result;
        try {
            // Only the prepared filters, orders and page go to the DAO; visits have no keyword,
            // deleted flag or selection type.
            List<CustomerVisitVo> list = dao.findPage(fieldFilters, orders, pageable);
            result = new LoadCustomerVisitListAsyncTaskResult(list);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading customer visit list.", ex);
            result = new LoadCustomerVisitListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading customer visit list.", ex);
            result = new LoadCustomerVisitListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading customer visit list.", ex);
            result = new LoadCustomerVisitListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
