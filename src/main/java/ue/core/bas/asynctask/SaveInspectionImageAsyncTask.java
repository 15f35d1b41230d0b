/*
 * Saves one inspection image record with its detail entries and a map location in the background,
 * and reports the outcome as an AsyncTaskResult. The constructor stores all three values,
 * doInBackground forwards to saveInspectionImage, and that method gets an InspectionImageDao from
 * the base class and calls save once with them. Only database and already-exists failures get
 * their own statuses. Every other exception falls to the generic error result.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.entity.InspectionImage;
import ue.core.bas.entity.InspectionImageDtl;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveInspectionImageAsyncTask extends BaseAsyncTask {

    /**
     * Main record being saved; given to the DAO unchanged.
     */
    private InspectionImage                          inspectionImage;

    /**
     * Location passed to the DAO as the third argument of save.
     */
    private MapLocation location;

    /**
     * Detail entries; the wildcard type lets callers pass a list of any InspectionImageDtl
     * subtype.
     */
    private List<? extends InspectionImageDtl>              inspectionImageDetails;

    @Override
    protected Object doInBackground(Object... args) {
        return saveInspectionImage((Void[]) args);
    }

    public SaveInspectionImageAsyncTask(Context context, InspectionImage inspectionImage,
                                        List<? extends InspectionImageDtl> inspectionImageDetails, MapLocation location) {
        super(context);
        this.inspectionImage = inspectionImage;
        this.inspectionImageDetails = inspectionImageDetails;
        this.location = location;
    }

    protected AsyncTaskResult saveInspectionImage(Void... args) {
        InspectionImageDao dao = getDao(InspectionImageDao.class);
        AsyncTaskResult result;
        try {
            // The record, its details and the location are handled in one DAO call.
            dao.save(inspectionImage, inspectionImageDetails, location);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving inspectionImage.", e);
            result = AsyncTaskResult.errorDb();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered a network error when saving inspectionImage.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // A duplicate gives the already-exists status and keeps the exception message for
            // display.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving inspectionImage.", e);
            // This task has no network-specific handler, so any exception other than the two
            // above, of whatever kind, gives the plain error status without a message.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
