/*
 * Updates an inspection image together with its detail rows through InspectionImageDao and reports
 * the outcome as an AsyncTaskResult. The constructor keeps both values and doInBackground forwards
 * to runUpdate. runUpdate maps each exception type from the single DAO call to a result status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.entity.InspectionImage;
import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 更新检查图片异步任务.
 * 
 */
public final class UpdateInspectionImageAsyncTask extends BaseAsyncTask {

    /** 检查图片 */
    private InspectionImage image;
    /** 检查图片明细 */
    private List<InspectionImageDtlVo> details;

    public UpdateInspectionImageAsyncTask(Context context, InspectionImage image,
                                          List<InspectionImageDtlVo> details) {
        super(context);

        this.image = image;
        this.details = details;
    }

    protected AsyncTaskResult runUpdate(Void... params) {
        InspectionImageDao imageDao = getDao(InspectionImageDao.class);

        AsyncTaskResult result;

        try {
            // Image and details go in one call, and the result is success only if that call
            // returns without throwing.
            imageDao.update(image, details);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving inspectionImage.", e);
            result = AsyncTaskResult.errorDb();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered a network error when saving inspectionImage.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // An already-exists failure carries the exception text for the caller.
            result.setMessage(e.getMessage());
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating inspectionImage.", e);
            // Network failures here use errorNetwork plus the exception text. The other update
            // tasks instead derive the status with getErrorStatus.
            result = AsyncTaskResult.errorNetwork();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving inspectionImage.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return runUpdate(params);
    }

}
