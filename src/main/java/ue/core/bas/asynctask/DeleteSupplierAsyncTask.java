/*
 * Deletes one supplier by id through SupplierDao and reports the outcome as an AsyncTaskResult.
 * The constructor stores the id, doInBackground forwards to deleteSupplier, and that method maps
 * database, network, dirty-data and referenced-data failures to separate statuses, with everything
 * else becoming the generic error.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.SupplierDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除供应商
 */
public final class DeleteSupplierAsyncTask extends BaseAsyncTask
{

    private String supplierId;

    @Override
    protected Object doInBackground(Object[] params)
    {
        // deleteSupplier never reads the params; supplierId is its only input.
        return this.deleteSupplier((Void[])params);
    }

    /**
     * 删除供应商构造函数
     */
    public DeleteSupplierAsyncTask(Context context, String supplierId)
    {
        super(context);
        this.supplierId = supplierId;
    }

    /**
     * 删除供应商
     */
    protected AsyncTaskResult deleteSupplier(Void... params)
    {
        SupplierDao dao = this.getDao(SupplierDao.class);
        AsyncTaskResult asyncTaskResult;
        try
        {
            // Only a normal return from this call leads to the success result.
            dao.delete(supplierId);
            asyncTaskResult = AsyncTaskResult.success();
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a db error when deleting supplier.", e);
            asyncTaskResult = AsyncTaskResult.errorDb();
        }
        catch(HttpException e)
        {
            LogUtils.e("Encountered a network error when deleting supplier.", e);
            // The status comes from getErrorStatus in the base task instead of a fixed constant.
            asyncTaskResult = new AsyncTaskResult(getErrorStatus(e));
        }
        catch(UpdateDirtyDataException e)
        {
            LogUtils.e("Encountered a update dirty error when deleting supplier.", e);
            asyncTaskResult = AsyncTaskResult.errorUpdateDirtyData();
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(DeleteReferencedDataException e)
        {
            LogUtils.e("Encountered a delete referenced error when deleting supplier.", e);
            asyncTaskResult = AsyncTaskResult.errorDeleteReferencedData();
            // The referenced-data status carries the exception message, as the dirty-data case
            // does.
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(Exception e)
        {
            // Any exception not matched above lands here, and no message is attached.
            LogUtils.e("Encountered an unknown error when deleting supplier.", e);
            asyncTaskResult = AsyncTaskResult.error();
        }
        return asyncTaskResult;
    }

}
