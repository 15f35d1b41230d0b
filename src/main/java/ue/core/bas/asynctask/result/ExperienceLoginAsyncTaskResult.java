/*
 * Carries a login task's outcome: on success, a list of enterprise users under the SUCCESS code;
 * on failure, just the given error code, with the list left null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public class ExperienceLoginAsyncTaskResult extends AsyncTaskResult {

    /**
     * An extra error code defined by this class, alongside the inherited SUCCESS code.
     */
    public final static int ERROR_CAPTCHA = 100;
    //需要输入验证码才能登录

    private List<EnterpriseUserVo> enterpriseUsers;

    public List<EnterpriseUserVo> getEnterpriseUser() {
        return enterpriseUsers;
    }

    public ExperienceLoginAsyncTaskResult(List<EnterpriseUserVo> enterpriseUsers) {
        super(AsyncTaskResult.SUCCESS);
        this.enterpriseUsers = enterpriseUsers;
    }

    public ExperienceLoginAsyncTaskResult(int errorCode) {
        super(errorCode);
    }

}
