/*
 * Persists a map of enterprise-user settings, keyed by setting code, through
 * EnterpriseUserSettingDao in a single update call. It converts the outcome into an
 * AsyncTaskResult. doInBackground forwards to runUpdate, which maps each exception from the DAO
 * call to a result status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Map;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 更新企业用户配置异步任务.
 * 
 */
public final class UpdateEnterpriseUserSettingAsyncTask extends BaseAsyncTask {

    /** 企业用户配置 */
    private Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> settings;

    public UpdateEnterpriseUserSettingAsyncTask(Context context,
                                                Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> settings) {
        super(context);

        this.settings = settings;
    }

    protected AsyncTaskResult runUpdate(Void... params) {
        EnterpriseUserSettingDao userSettingDao = getDao(EnterpriseUserSettingDao.class);

        AsyncTaskResult result;

        try {
            userSettingDao.update(settings);

            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating enterprise user setting.", e);
            result = AsyncTaskResult.errorDb();
            // This task copies the exception text into the result for db, dirty-data and unknown
            // failures alike. Only the network branch, whose status comes from getErrorStatus,
            // carries no message.
            result.setMessage(e.getMessage());
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating enterprise user setting.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e(
                "Encountered a update dirty error when updating enterprise user setting.", e);
            // A dirty-data conflict gets its own status, so the caller can tell it apart from a
            // generic failure.
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating enterprise user setting.", e);
            result = AsyncTaskResult.error();
            result.setMessage(e.getMessage());
        }

        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        // The task parameters are forwarded to runUpdate, which does not read them.
        return runUpdate(params);
    }
}
