/*
 * Holds one EnterpriseUserVo from a user-detail load, set with the SUCCESS code, or an error code
 * alone when the load fails.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载ue用户明细任务结果
 */
public final class LoadEnterpriseUserDetailAsyncTaskResult extends AsyncTaskResult {

    private EnterpriseUserVo enterpriseUser;

    /**
     * 输出成功结果的构造器
     */
    public LoadEnterpriseUserDetailAsyncTaskResult(EnterpriseUserVo enterpriseUser) {

        super(AsyncTaskResult.SUCCESS);

        this.enterpriseUser = enterpriseUser;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadEnterpriseUserDetailAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the stored object itself, so edits to it are visible to whoever else holds it; null
     * on failure.
     */
    public EnterpriseUserVo getEnterpriseUser() {

        return this.enterpriseUser;
    }

}
