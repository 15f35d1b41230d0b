/*
 * Deletes one enterprise user by id through EnterpriseUserDao and reports the outcome as an
 * AsyncTaskResult. The constructor stores the id, doInBackground forwards to deleteEnterpriseUser,
 * and that method maps database, network, dirty-data and referenced-data failures to their own
 * statuses, with anything else becoming the generic error.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除企业用户
 */
public class DeleteEnterpriseUserAsyncTask extends BaseAsyncTask
{

    private String id;

    @Override
    protected Object doInBackground(Object[] objects)
    {
        // The params reach deleteEnterpriseUser but are not read there; the id field drives the
        // delete.
        return this.deleteEnterpriseUser((Void[])objects);
    }

    public DeleteEnterpriseUserAsyncTask(Context context, String id)
    {
        super(context);
        this.id = id;
    }

    /**
     * 删除企业用户
     */
    protected AsyncTaskResult deleteEnterpriseUser(Void... params)
    {
        EnterpriseUserDao dao = this.getDao(EnterpriseUserDao.class);
        AsyncTaskResult asyncTaskResult;
        try
        {
            // Success is set only when the delete returns normally.
            dao.delete(id);
            asyncTaskResult = AsyncTaskResult.success();
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a db error when deleting enterprise user.", e);
            asyncTaskResult = AsyncTaskResult.errorDb();
        }
        catch(HttpException e)
        {
            LogUtils.e("Encountered a network error when deleting enterprise user.", e);
            // The status is derived by the base task's getErrorStatus from the HTTP failure.
            asyncTaskResult = new AsyncTaskResult(getErrorStatus(e));
        }
        catch(UpdateDirtyDataException e)
        {
            LogUtils.e("Encountered a update dirty error when deleting enterprise user.", e);
            asyncTaskResult = AsyncTaskResult.errorUpdateDirtyData();
            // The message is copied so the result carries the DAO's reason; the database and
            // network cases carry none.
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(DeleteReferencedDataException e)
        {
            LogUtils.e("Encountered a delete referenced error when deleting enterprise user.", e);
            asyncTaskResult = AsyncTaskResult.errorDeleteReferencedData();
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(Exception e)
        {
            // Any failure not matched above ends here as the generic error, with no message.
            LogUtils.e("Encountered an unknown error when deleting enterprise user.", e);
            asyncTaskResult = AsyncTaskResult.error();
        }
        return asyncTaskResult;
    }
}
