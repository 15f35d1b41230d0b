/*
 * Loads one inspection image and its detail rows in the background for a boss flag and image id,
 * and returns both together in a LoadInspectionImageDetailAsyncTaskResult. The header comes from
 * InspectionImageDao.find and the rows from findInspectionImageDtlList, both keyed by the same two
 * constructor arguments. Failures become status-only results: ERROR_DB, ERROR_NETWORK or ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadInspectionImageDetailAsyncTaskResult;
import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadInspectionImageDetailAsyncTask extends BaseAsyncTask {

	private String imageId;

    private Boolean boss;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInspectionImageDetail((Void[]) params);
    }

    public LoadInspectionImageDetailAsyncTask(Context context, Boolean boss, String imageId) {
        super(context);

        this.imageId = imageId;
        this.boss = boss;
    }

    /**
     * Unlike the tasks that derive a status from the HttpException through getErrorStatus, this
     * one reports a fixed ERROR_NETWORK for any HttpException.
     */
    protected LoadInspectionImageDetailAsyncTaskResult loadInspectionImageDetail(Void... params) {
        InspectionImageDao inspectionImageDao = getDao(InspectionImageDao.class);

        LoadInspectionImageDetailAsyncTaskResult result;

        try {
        	// The two queries run in sequence inside one try block. If the second throws, the
        	// header already loaded is discarded and only an error status is returned.
        	InspectionImageVo inspectionImage = inspectionImageDao.find(boss, imageId);
        	List<InspectionImageDtlVo> inspectionImageDts = inspectionImageDao.findInspectionImageDtlList(boss, imageId);

            result = new LoadInspectionImageDetailAsyncTaskResult(inspectionImage, inspectionImageDts);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading inspectionImage.", e);

            result = new LoadInspectionImageDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inspectionImage.", e);

            result = new LoadInspectionImageDetailAsyncTaskResult(AsyncTaskResult.ERROR_NETWORK);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inspectionImage.", e);
            result = new LoadInspectionImageDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
