/*
 * Carries a list of hand-over account records. The list constructor marks success; the int
 * constructor records only a result code and leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Not declared final, unlike the other results here, so it can be subclassed.
 */
public class LoadHandOverAccountsListAsyncTaskResult extends AsyncTaskResult{
    private List<HandOverAccounts> handOverAccounts;

    public LoadHandOverAccountsListAsyncTaskResult(List<HandOverAccounts> handOverAccounts)
    {
        super(AsyncTaskResult.SUCCESS);
        this.handOverAccounts = handOverAccounts;
    }

    public LoadHandOverAccountsListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<HandOverAccounts> getHandOverAccounts() {
        return handOverAccounts;
    }
}
