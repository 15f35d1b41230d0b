/*
 * Reads one enterprise user setting, chosen by an EnterpriseUserSetting.Code given to the
 * constructor, and returns it in a LoadEnterpriseUserSettingDetailAsyncTaskResult. loadSetting
 * queries EnterpriseUserSettingDao. A DbException becomes ERROR_DB and any other exception becomes
 * ERROR; there is no separate network status because no HttpException is caught.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadEnterpriseUserSettingDetailAsyncTask extends BaseAsyncTask {

    /**
     * The setting key, of the nested Code type; stored once and passed unchanged to find.
     */
    private EnterpriseUserSetting.Code code;

    public LoadEnterpriseUserSettingDetailAsyncTask(Context context, EnterpriseUserSetting.Code code) {
        super(context);

        this.code = code;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadSetting((Void[]) params);
    }

    protected LoadEnterpriseUserSettingDetailAsyncTaskResult loadSetting(Void... params) {
        EnterpriseUserSettingDao enterpriseUserSettingDao = getDao(EnterpriseUserSettingDao.class);
        LoadEnterpriseUserSettingDetailAsyncTaskResult result = null;

        try {
            EnterpriseUserSetting enterpriseUserSetting = enterpriseUserSettingDao.find(code);

            result = new LoadEnterpriseUserSettingDetailAsyncTaskResult(enterpriseUserSetting);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user setting.", e);

            result = new LoadEnterpriseUserSettingDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user setting.", e);

            result = new LoadEnterpriseUserSettingDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
