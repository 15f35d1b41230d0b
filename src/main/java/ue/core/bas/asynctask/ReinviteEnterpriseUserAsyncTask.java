/*
 * Asks EnterpriseUserDao to reinvite one enterprise user by id. It reports success or a failure
 * status through AsyncTaskResult, with no payload.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public class ReinviteEnterpriseUserAsyncTask extends BaseAsyncTask {
    private String id;

    public ReinviteEnterpriseUserAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected ue.core.common.asynctask.result.AsyncTaskResult doInBackground(Void... params) {
        EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
        try {
            // Any value the call returns is ignored; reaching the next line is all that success
            // means.
            dao.reinvite(id);
            return ue.core.common.asynctask.result.AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when reinviting enterprise user.", e);
            return ue.core.common.asynctask.result.AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // Network failures take their status from the inherited getErrorStatus instead of a
            // fixed code.
            LogUtils.e("Encountered a network error when reinviting enterprise user.", e);
            return new ue.core.common.asynctask.result.AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            // For a dirty-data conflict, the exception's message is attached so callers get the
            // text as well as the status. The other handlers set only a status.
            LogUtils.e("Encountered a update dirty error when reinviting enterprise user.", e);
            ue.core.common.asynctask.result.AsyncTaskResult result = ue.core.common.asynctask.result.AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
            return result;
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when reinviting enterprise user.", e);
            return ue.core.common.asynctask.result.AsyncTaskResult.error();
        }
    }
}
