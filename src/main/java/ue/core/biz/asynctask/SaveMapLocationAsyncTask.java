/*
 * Registers a location on a background thread, choosing between MapLocationDao.save_image and
 * MapLocationDao.save depending on whether the location has an image URL. Any exception is logged
 * and turned into an AsyncTaskResult. An already-exists failure also carries the exception text as
 * the result's message.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 登记位置信息.
 */
public final class SaveMapLocationAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private MapLocation mapLocation;

    public SaveMapLocationAsyncTask(Context context, MapLocation mapLocation) {
        super(context);
        this.mapLocation = mapLocation;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;

        // 初始化DAO
        MapLocationDao dao = getDao(MapLocationDao.class);

        try {
            // 保存位置信息，有图片时连同图片一起保存
            if (mapLocation != null && StringUtils.isNotEmpty(mapLocation.getImageUrl())) {
                dao.save_image(mapLocation);
            } else {
                // A null mapLocation reaches this call unchanged.
                dao.save(mapLocation);
            }
            result = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            // 已存在错误
            LogUtils.e("Encountered an already exists error when saving mapLocation.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // The message is kept so the caller can show which record already exists; the other
            // error branches carry no message.
            result.setMessage(e.getMessage());
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when saving mapLocation.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when saving mapLocation.", e);
            // Network failures map to a status through the base class's getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving mapLocation.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
