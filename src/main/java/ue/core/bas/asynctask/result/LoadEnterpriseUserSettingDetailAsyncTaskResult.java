/*
 * Holds one EnterpriseUserSetting loaded by an asynchronous task, or just an error code if the
 * load failed, in which case the setting stays null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadEnterpriseUserSettingDetailAsyncTaskResult extends AsyncTaskResult {

    private EnterpriseUserSetting enterpriseUserSetting;

    /**
     * 输出成功结果的构造器
     */
    public LoadEnterpriseUserSettingDetailAsyncTaskResult(EnterpriseUserSetting enterpriseUserSetting) {

        super(AsyncTaskResult.SUCCESS);

        this.enterpriseUserSetting = enterpriseUserSetting;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadEnterpriseUserSettingDetailAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the setting object passed in, not a copy, so changes through it affect the caller's
     * instance.
     */
    public EnterpriseUserSetting getEnterpriseUserSetting() {

        return this.enterpriseUserSetting;
    }
}
