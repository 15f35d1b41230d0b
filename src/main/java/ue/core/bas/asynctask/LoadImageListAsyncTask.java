/*
 * Loads a list of images in the background for a given boss flag and id through ImageDao.findList,
 * and wraps the outcome in a LoadImageListAsyncTaskResult. The constructor captures both query
 * arguments before execution, and doInBackground delegates to loadImages, which returns either the
 * list or an error status. Database errors give ERROR_DB, HTTP errors take their status from
 * getErrorStatus, and anything else gives ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.dao.ImageDao;
import ue.core.bas.entity.Image;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadImageListAsyncTask extends BaseAsyncTask {

	private String id;

    private Boolean boss;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadImages((Void[]) params);
    }

    public LoadImageListAsyncTask(Context context, Boolean boss, String id) {
        super(context);

        this.id = id;
        this.boss = boss;
    }

    /**
     * Every failure is logged and turned into a result carrying a status, so the caller always
     * receives a result object rather than an exception.
     */
    protected LoadImageListAsyncTaskResult loadImages(Void... params) {
        ImageDao imageDao = getDao(ImageDao.class);

        LoadImageListAsyncTaskResult result;

        try {
            List<Image> images = imageDao.findList(boss, id);

            result = new LoadImageListAsyncTaskResult(images);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading image list.", e);

            result = new LoadImageListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading image list.", e);

            result = new LoadImageListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods image list.", e);

            result = new LoadImageListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
