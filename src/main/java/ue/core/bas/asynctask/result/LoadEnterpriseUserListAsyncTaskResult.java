/*
 * Carries a list of EnterpriseUserVo objects from a user-list load. It has the same shape as the
 * login result's success case, but it defines no extra error code of its own.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载ue用户列表任务结果
 */
public final class LoadEnterpriseUserListAsyncTaskResult extends AsyncTaskResult {

    private List<EnterpriseUserVo> enterpriseUsers;

    /**
     * 输出成功结果的构造器
     */
    public LoadEnterpriseUserListAsyncTaskResult(List<EnterpriseUserVo> enterpriseUsers) {

        super(AsyncTaskResult.SUCCESS);

        this.enterpriseUsers = enterpriseUsers;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadEnterpriseUserListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns null when the result was built with an error code.
     */
    public List<EnterpriseUserVo> getEnterpriseUsers() {

        return this.enterpriseUsers;
    }
}
