/*
 * Wraps the result of loading account records. The success constructor stores the list under the
 * SUCCESS code, and the failure constructor stores only an error code.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Account;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载帐务列表（账户列表信息）任务结果
 */
public final class LoadAccountListAsyncTaskResult extends AsyncTaskResult {

    private List<Account> accounts;                         // 账务管理列表

    /**
     * 输出成功结果的构造器
     */
    public LoadAccountListAsyncTaskResult(List<Account> accounts) {

        super(AsyncTaskResult.SUCCESS);

        this.accounts = accounts;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadAccountListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    public List<Account> getAccount() {

        // Returns the constructor's list reference itself, or null for a failure result, since
        // only the success constructor assigns accounts.
        return this.accounts;
    }
}
