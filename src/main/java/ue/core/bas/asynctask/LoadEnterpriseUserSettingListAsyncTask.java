/*
 * Loads the enterprise user settings for one numeric setting type as a map from setting code to
 * setting, and returns it in a LoadEnterpriseUserSettingListAsyncTaskResult. loadSettings makes a
 * single DAO call. A DbException becomes ERROR_DB and any other exception becomes ERROR, each
 * logged first.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Map;

import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingListAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadEnterpriseUserSettingListAsyncTask extends BaseAsyncTask {

    /**
     * The type selector, passed to findList as is; the constructor does no range check, so the DAO
     * alone decides which values are valid.
     */
    private int settingType;

    public LoadEnterpriseUserSettingListAsyncTask(Context context, int settingType) {
        super(context);

        this.settingType = settingType;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadSettings((Void[]) params);
    }

    protected LoadEnterpriseUserSettingListAsyncTaskResult loadSettings(Void... params) {
        EnterpriseUserSettingDao enterpriseUserSettingDao = getDao(EnterpriseUserSettingDao.class);
        LoadEnterpriseUserSettingListAsyncTaskResult result = null;

        try {
            // The settings come back as a map keyed by Code, so a caller can look up one setting
            // directly instead of scanning a list.
            Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettingMap =
                    enterpriseUserSettingDao.findList(settingType);

            result = new LoadEnterpriseUserSettingListAsyncTaskResult(enterpriseUserSettingMap);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user settings.", e);

            result = new LoadEnterpriseUserSettingListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user settings.", e);

            result = new LoadEnterpriseUserSettingListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
