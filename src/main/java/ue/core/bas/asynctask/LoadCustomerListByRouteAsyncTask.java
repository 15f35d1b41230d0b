/*
 * Loads a page of customers on a given route, narrowed by a keyword and sorted by the given
 * orders, through CustomerDao.findPageByRoute. It returns the customers or an error status in a
 * LoadCustomerListByRouteAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadCustomerListByRouteAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Customer;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadCustomerListByRouteAsyncTask extends BaseAsyncTask {
    private String route;
    private String keyword;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * The caller builds the Pageable here, and all four values are stored unchanged for the
     * background call.
     */
    public LoadCustomerListByRouteAsyncTask(Context context, String route, String keyword, FieldOrder[] orders, Pageable pageable) {
        super(context);
        this.route = route;
        this.keyword = keyword;
        this.orders = orders;
        this.pageable = pageable;
    }

    @Override
    protected LoadCustomerListByRouteAsyncTaskResult doInBackground(Void... params) {
        CustomerDao dao = getDao(CustomerDao.class);
        LoadCustomerListByRouteAsyncTaskResult result;
        try {
            List<Customer> customerList = dao.findPageByRoute(route, keyword, orders, pageable);
            result = new LoadCustomerListByRouteAsyncTaskResult(customerList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading customer by route.", ex);
            result = new LoadCustomerListByRouteAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading customer by route.", ex);
            result = new LoadCustomerListByRouteAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
