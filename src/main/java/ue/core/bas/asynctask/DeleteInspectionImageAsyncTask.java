/*
 * Deletes one inspection image by id through InspectionImageDao and returns an AsyncTaskResult.
 * doInBackground forwards to deleteInspectionImage, which only tells database failures apart from
 * all others.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.dao.InspectionImageDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 删除检验图片
 */
public final class DeleteInspectionImageAsyncTask extends BaseAsyncTask
{

    private String inspectionImageId;

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The params are ignored; the id comes from the constructor.
        return this.deleteInspectionImage((Void[])params);
    }

    /**
     * 删除检验图片构造函数
     */
    public DeleteInspectionImageAsyncTask(Context context, String inspectionImageId)
    {
        super(context);
        this.inspectionImageId = inspectionImageId;
    }

    /**
     * 删除检验图片
     */
    protected AsyncTaskResult deleteInspectionImage(Void... params)
    {
        InspectionImageDao dao = this.getDao(InspectionImageDao.class);
        AsyncTaskResult asyncTaskResult;
        try
        {
            // Success is set only if the delete returns normally.
            dao.delete(inspectionImageId);
            asyncTaskResult = AsyncTaskResult.success();
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a db error when deleting inspectionImage.", e);
            // Database failures get the dedicated db status.
            asyncTaskResult = AsyncTaskResult.errorDb();
        }
        catch(Exception e)
        {
            // With no network or dirty-data clauses, every other exception becomes the generic
            // error status without a message.
            LogUtils.e("Encountered an unknown error when deleting inspectionImage.", e);
            asyncTaskResult = AsyncTaskResult.error();
        }
        return asyncTaskResult;
    }

}
