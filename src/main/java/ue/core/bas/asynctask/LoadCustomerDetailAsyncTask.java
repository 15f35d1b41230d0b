/*
 * Looks up a single customer by id on a background thread and wraps the found CustomerVo in a
 * LoadCustomerDetailAsyncTaskResult. If the lookup throws, it logs the error and wraps a status
 * code instead: ERROR_DB for a DbException and ERROR for anything else.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.vo.CustomerVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadCustomerDetailAsyncTask extends BaseAsyncTask {
    private String customerId;

    /**
     * The id is stored as given, with no null check, and passed unchanged to CustomerDao.find when
     * the task runs.
     */
    public LoadCustomerDetailAsyncTask(Context context, String customerId) {
        super(context);
        this.customerId = customerId;
    }

    @Override
    protected LoadCustomerDetailAsyncTaskResult doInBackground(Void... params) {
        CustomerDao dao = getDao(CustomerDao.class);
        LoadCustomerDetailAsyncTaskResult result;
        try {
            CustomerVo customerVo = dao.find(customerId);
            result = new LoadCustomerDetailAsyncTaskResult(customerVo);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading customer.", ex);
            result = new LoadCustomerDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading customer.", ex);
            result = new LoadCustomerDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
