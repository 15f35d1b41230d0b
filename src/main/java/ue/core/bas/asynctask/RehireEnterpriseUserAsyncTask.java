/*
 * Sets one enterprise user's status back to incumbency through EnterpriseUserDao.updateStatus. It
 * reports success or a failure status, with no payload.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public class RehireEnterpriseUserAsyncTask extends BaseAsyncTask {
    private String id;

    public RehireEnterpriseUserAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    /**
     * The result type is written with its full package name because this file does not import it.
     */
    @Override
    protected ue.core.common.asynctask.result.AsyncTaskResult doInBackground(Void... params) {
        EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
        try {
            // Only the status is changed. The id is passed through unchecked, so what happens on a
            // null or unknown id depends on updateStatus.
            dao.updateStatus(id, EnterpriseUser.Status.incumbency);
            return ue.core.common.asynctask.result.AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when rehiring enterprise user.", e);
            return ue.core.common.asynctask.result.AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when rehiring enterprise user.", e);
            return new ue.core.common.asynctask.result.AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            // For a dirty-data conflict, the exception's message is kept on the result. The other
            // error paths carry only a status.
            LogUtils.e("Encountered a update dirty error when rehiring enterprise user.", e);
            ue.core.common.asynctask.result.AsyncTaskResult result = ue.core.common.asynctask.result.AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
            return result;
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when rehiring enterprise user.", e);
            return ue.core.common.asynctask.result.AsyncTaskResult.error();
        }
    }
}
