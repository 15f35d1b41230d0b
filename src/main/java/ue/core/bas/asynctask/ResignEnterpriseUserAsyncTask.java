/*
 * Saves one enterprise user's status as resigned in the background and reports the outcome as an
 * AsyncTaskResult. The constructor stores the user id, doInBackground forwards to executeResign,
 * and that method gets an EnterpriseUserDao from the base class and calls updateStatus once. Each
 * failure kind is logged and then mapped to its own result status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public class ResignEnterpriseUserAsyncTask extends BaseAsyncTask {

    /**
     * Id of the user to resign; set only by the constructor and read by executeResign, which takes
     * no other input.
     */
    private String                          id;

    @Override
    protected Object doInBackground(Object... args) {
        return executeResign((Void[]) args);
    }

    public ResignEnterpriseUserAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    protected AsyncTaskResult executeResign(Void... args) {
        EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
        AsyncTaskResult result;
        try {
            // A single DAO call does the whole change, so success means updateStatus returned
            // without throwing.
            dao.updateStatus(id, EnterpriseUser.Status.resigned);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when resigning enterprise user.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when resigning enterprise user.", e);
            // The base class's getErrorStatus turns the network exception into a status, so this
            // case has no fixed code.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when resigning enterprise user.", e);
            // A stale-data conflict gives the dirty-data status and keeps the exception text so
            // the caller can show why the update was refused.
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when resigning enterprise user.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }

}
