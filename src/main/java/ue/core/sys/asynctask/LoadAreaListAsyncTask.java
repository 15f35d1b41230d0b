/*
 * Loads the areas under one parent area on a background thread and wraps them in a result. The
 * list comes from AreaDao.findList. Database, HTTP and other exceptions are logged and become
 * ERROR_DB, a status derived from the HTTP failure, or ERROR.
 */
package ue.core.sys.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.sys.asynctask.result.LoadAreaListAsyncTaskResult;
import ue.core.sys.dao.AreaDao;
import ue.core.sys.entity.Area;

/**
 * 地区列表加载任务
 *
 */
public final class LoadAreaListAsyncTask extends BaseAsyncTask<LoadAreaListAsyncTaskResult> {

    /**
     * Parent area id; when it is null, AreaDao sends the request without a parentId parameter.
     */
    private String parentId;

    public LoadAreaListAsyncTask(Context context, String parentId) {
        super(context);
        this.parentId = parentId;
    }

    @Override
    protected LoadAreaListAsyncTaskResult doInBackground(Void... params) {
        AreaDao areaDao = getDao(AreaDao.class);
        LoadAreaListAsyncTaskResult result = null;

        try {
            List<Area> areas = areaDao.findList(parentId);

            // The list constructor always sets SUCCESS, so the status alone separates success from
            // failure.
            result = new LoadAreaListAsyncTaskResult(areas);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading area.", e);
            result = new LoadAreaListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading area.", e);
            result = new LoadAreaListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading area.", e);
            result = new LoadAreaListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
