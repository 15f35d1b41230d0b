/*
 * Carries a loaded list of account balances. The list constructor marks the result as success,
 * while the int constructor records a given result code and leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.AccountBalanceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadAccountBalanceListAsyncTaskResult extends AsyncTaskResult
{
    private List<AccountBalanceVo> accountBalances;

    public LoadAccountBalanceListAsyncTaskResult(List<AccountBalanceVo> accountBalances)
    {
        super(AsyncTaskResult.SUCCESS);
        this.accountBalances = accountBalances;
    }

    public LoadAccountBalanceListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<AccountBalanceVo> getAccountBalances() {
        return accountBalances;
    }
}
