/*
 * Deletes one customer by id through CustomerDao and returns an AsyncTaskResult describing the
 * outcome. The id is fixed at construction; doInBackground forwards to deleteCustomer, which makes
 * the one DAO call and converts each exception into a status, attaching the exception message for
 * dirty-data, referenced-data and sync failures.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除客户
 */
public final class DeleteCustomerAsyncTask extends BaseAsyncTask
{

    private String customerId;

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast params are ignored by deleteCustomer; the id field is its only input.
        return this.deleteCustomer((Void[])params);
    }

    /**
     * 删除客户构造函数
     */
    public DeleteCustomerAsyncTask(Context context, String customerId)
    {
        super(context);
        this.customerId = customerId;
    }

    /**
     * 删除客户
     */
    protected AsyncTaskResult deleteCustomer(Void... params)
    {
        CustomerDao dao = this.getDao(CustomerDao.class);
        AsyncTaskResult asyncTaskResult;
        try
        {
            // If this returns without throwing, the result is success; nothing else is checked.
            dao.delete(customerId);
            asyncTaskResult = AsyncTaskResult.success();
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a db error when deleting customer.", e);
            asyncTaskResult = AsyncTaskResult.errorDb();
        }
        catch(HttpException e)
        {
            LogUtils.e("Encountered a network error when deleting customer.", e);
            asyncTaskResult = new AsyncTaskResult(getErrorStatus(e));
        }
        catch(UpdateDirtyDataException e)
        {
            LogUtils.e("Encountered a update dirty error when deleting customer.", e);
            asyncTaskResult = AsyncTaskResult.errorUpdateDirtyData();
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(DeleteReferencedDataException e)
        {
            // This failure gets the dedicated referenced-data status and, like the dirty-data
            // case, carries the exception message.
            LogUtils.e("Encountered a delete referenced error when deleting customer.", e);
            asyncTaskResult = AsyncTaskResult.errorDeleteReferencedData();
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(SyncException e)
        {
            // A SyncException maps to the same generic status as the last clause, but here the
            // message is kept on the result.
            LogUtils.e("Encountered an unknown error when deleting customer.", e);
            asyncTaskResult = AsyncTaskResult.error();
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(Exception e)
        {
            // Catch-all for any other Exception, with no message attached.
            LogUtils.e("Encountered an unknown error when deleting customer.", e);
            asyncTaskResult = AsyncTaskResult.error();
        }
        return asyncTaskResult;
    }

}
