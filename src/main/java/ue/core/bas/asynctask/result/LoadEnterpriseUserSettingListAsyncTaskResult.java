/*
 * Carries enterprise user settings as a map keyed by EnterpriseUserSetting.Code, so one setting
 * can be fetched by its code instead of by scanning a list. Failure results hold only an error
 * code.
 */
package ue.core.bas.asynctask.result;

import java.util.Map;

import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadEnterpriseUserSettingListAsyncTaskResult extends AsyncTaskResult{

    private Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings;

    /**
     * 输出成功结果的构造器
     */
    public LoadEnterpriseUserSettingListAsyncTaskResult(
            Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings) {

        super(AsyncTaskResult.SUCCESS);

        this.enterpriseUserSettings = enterpriseUserSettings;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadEnterpriseUserSettingListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns null for a failure result; on success it is whatever map the task built, including
     * an empty one.
     */
    public Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> getEnterpriseUserSettings() {

        return this.enterpriseUserSettings;
    }
}
