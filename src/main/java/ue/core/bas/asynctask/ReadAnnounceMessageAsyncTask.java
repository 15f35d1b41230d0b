/*
 * Marks one announce message as read through AnnounceMessageDao.readMessage. It reports the
 * outcome as a plain AsyncTaskResult with no payload.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.AnnounceMessageDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

@SuppressWarnings("UnusedDeclaration")
public class ReadAnnounceMessageAsyncTask extends BaseAsyncTask {
    private String id;

    public ReadAnnounceMessageAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected ue.core.common.asynctask.result.AsyncTaskResult doInBackground(Void... params) {
        AnnounceMessageDao dao = getDao(AnnounceMessageDao.class);
        try {
            dao.readMessage(id);
            return ue.core.common.asynctask.result.AsyncTaskResult.success();
        } catch (DbException e) {
            // Database, network and other failures map to errorDb, getErrorStatus and error
            // respectively.
            LogUtils.e("Encountered a db error when read message.", e);
            return ue.core.common.asynctask.result.AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when reading message.", e);
            return new ue.core.common.asynctask.result.AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            // A dirty-data conflict gets its own status, and the exception's message is copied
            // onto the result so the caller receives the text along with the status.
            LogUtils.e("Encountered a update dirty error when reading message.", e);
            ue.core.common.asynctask.result.AsyncTaskResult result = ue.core.common.asynctask.result.AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
            return result;
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when reading message.", e);
            return ue.core.common.asynctask.result.AsyncTaskResult.error();
        }
    }
}
