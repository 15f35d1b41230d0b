/*
 * Fetches the customer routes and their quantities through
 * CustomerDao.findCustomerRouteAndQuantityList, filtered by keyword and the deleted flag, and
 * returns the list or an error status in a LoadCustomerRoutesListAsyncTaskResult. A DbException
 * gives ERROR_DB, an HttpException gives the status from getErrorStatus, and anything else gives
 * ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadCustomerRoutesListAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.vo.CustomerRouteVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadCustomerRoutesListAsyncTask extends BaseAsyncTask {
    private Boolean includeDeleted = false;
    private String keyword;

    /**
     * The constructor always overwrites the field's default of false, so passing null sends null
     * to the DAO.
     */
    public LoadCustomerRoutesListAsyncTask(Context context, Boolean includeDeleted, String keyword) {
        super(context);
        this.includeDeleted = includeDeleted;
        this.keyword = keyword;
    }

    @Override
    protected LoadCustomerRoutesListAsyncTaskResult doInBackground(Void... params) {
        CustomerDao dao = getDao(CustomerDao.class);
        LoadCustomerRoutesListAsyncTaskResult result;
        try {
            // Both stored values are passed unchanged.
            List<CustomerRouteVo> list = dao.findCustomerRouteAndQuantityList(includeDeleted, keyword);
            result = new LoadCustomerRoutesListAsyncTaskResult(list);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading customer routes.", ex);
            result = new LoadCustomerRoutesListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading customer routes.", ex);
            result = new LoadCustomerRoutesListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading customer routes.", ex);
            result = new LoadCustomerRoutesListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
