/*
 * Saves one activity record in the background and hands the caller an AsyncTaskResult describing
 * the outcome. The constructor keeps the record, doInBackground forwards to saveActivityRecord,
 * and that method gets an ActivityRecordDao from the base class and calls save once. A database
 * error, a network error, a duplicate and any other exception each produce a different result
 * status after being logged.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.ActivityRecordDao;
import ue.core.bas.entity.ActivityRecord;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveActivityRecordAsyncTask extends BaseAsyncTask {

    /**
     * Record supplied by the caller and given to the DAO as is; this task never reads or changes
     * its fields.
     */
    private ActivityRecord                  record;

    @Override
    protected Object doInBackground(Object... args) {
        return saveActivityRecord((Void[]) args);
    }

    public SaveActivityRecordAsyncTask(Context context, ActivityRecord record) {
        super(context);
        this.record = record;
    }

    protected AsyncTaskResult saveActivityRecord(Void... args) {
        ActivityRecordDao dao = getDao(ActivityRecordDao.class);
        AsyncTaskResult result;
        try {
            dao.save(record);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving purchase.", e);
            // Database failures give the db-error status with no message attached.
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving purchase.", e);
            // The status here comes from the base class's getErrorStatus, so it depends on the
            // network exception rather than being fixed.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when saving purchase.", e);
            // A duplicate record gives the already-exists status, and the exception message is
            // copied onto the result for display.
            result = AsyncTaskResult.errorAlreadyExists();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving purchase.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
