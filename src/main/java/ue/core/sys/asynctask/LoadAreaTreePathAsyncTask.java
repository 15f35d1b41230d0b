/*
 * Fetches, on a background thread, the list of areas that AreaDao.findTreePath returns for one
 * area id, and wraps it in a result. Failures are logged and mapped to ERROR_DB, a status derived
 * from the HTTP exception, or ERROR. The caller reads either the area list or the error status.
 */
package ue.core.sys.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.sys.asynctask.result.LoadAreaTreePathAsyncTaskResult;
import ue.core.sys.dao.AreaDao;
import ue.core.sys.entity.Area;

public final class LoadAreaTreePathAsyncTask extends BaseAsyncTask<LoadAreaTreePathAsyncTaskResult> {

    /**
     * Id of the area whose tree path is loaded; a null id adds no id parameter to the request.
     */
    private String id;

    public LoadAreaTreePathAsyncTask(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected LoadAreaTreePathAsyncTaskResult doInBackground(Void... params) {
        AreaDao areaDao = getDao(AreaDao.class);
        LoadAreaTreePathAsyncTaskResult result = null;

        try {
            List<Area> areas = areaDao.findTreePath(id);

            // A successful load always yields SUCCESS, even when the returned list is empty.
            result = new LoadAreaTreePathAsyncTaskResult(areas);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading areaTreePath.", e);
            result = new LoadAreaTreePathAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading areaTreePath.", e);
            result = new LoadAreaTreePathAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // Any other exception, unchecked ones included, maps to the generic ERROR status.
            LogUtils.e("Encountered an unknown error when loading areaTreePath.", e);
            result = new LoadAreaTreePathAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
