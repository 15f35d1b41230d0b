/*
 * Fetches the list of inspection image category names in the background through
 * InspectionImageDao, and packages it, or an error status, in a
 * LoadInspectionImageCategoryListAsyncTaskResult. The task takes no query arguments beyond the
 * context, so each run issues the same lookup.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadInspectionImageCategoryListAsyncTaskResult;
import ue.core.bas.dao.InspectionImageDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadInspectionImageCategoryListAsyncTask extends BaseAsyncTask {

	@Override
    protected Object doInBackground(Object[] params) {
        return loadInspectionImageCategories((Void[]) params);
    }

    public LoadInspectionImageCategoryListAsyncTask(Context context) {
        super(context);
    }

    /**
     * A DbException maps to ERROR_DB. There is no HttpException catch here, so any other failure
     * maps to ERROR. The DbException catch has to stay ahead of the Exception catch, which would
     * otherwise cover it.
     */
    protected LoadInspectionImageCategoryListAsyncTaskResult loadInspectionImageCategories(Void... params) {
        InspectionImageDao inspectionImageDao = getDao(InspectionImageDao.class);

        LoadInspectionImageCategoryListAsyncTaskResult result;

        try {
            List<String> inspectionImageCategories = inspectionImageDao.findInspectionImageCategoryList();

            result = new LoadInspectionImageCategoryListAsyncTaskResult(inspectionImageCategories);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading inspectionImage category.", e);

            result = new LoadInspectionImageCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inspectionImage category.", e);
            result = new LoadInspectionImageCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
