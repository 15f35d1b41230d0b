/*
 * Writes a map of settings, keyed by setting code, through SettingDao and returns an
 * AsyncTaskResult describing the outcome. runUpdate makes one DAO call and converts each exception
 * type into its own status. Callers therefore read failures from the result rather than catching
 * them.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpException;

import ue.core.bas.dao.SettingDao;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 修改配置项异步任务.
 * 
 */
public class UpdateSettingAsyncTask extends BaseAsyncTask {

    /** 配置项 */
    private Map<Setting.Code, Setting> settings;

    public UpdateSettingAsyncTask(Context context, Map<Setting.Code, Setting> settings) {
        super(context);

        // The map is kept as given and is read only when runUpdate passes it to the DAO.
        this.settings = settings;
    }

    protected AsyncTaskResult runUpdate(Void... params) {
        SettingDao settingDao = getDao(SettingDao.class);

        AsyncTaskResult result;

        try {
            settingDao.update(settings);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating setting.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating setting.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating setting.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Only the dirty-data branch copies the exception text. Db, network and unknown
            // failures return a bare status.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating setting.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        // The task parameters are forwarded, but runUpdate does not use them.
        return runUpdate(params);
    }
}
