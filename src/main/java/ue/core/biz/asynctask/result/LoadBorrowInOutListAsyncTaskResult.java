/*
 * Carries a list of borrow-in/out records. The list constructor marks success; the int constructor
 * records only a result code and leaves getBorrowInOuts returning null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.BorrowInOut;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadBorrowInOutListAsyncTaskResult extends AsyncTaskResult
{
    private List<BorrowInOut> borrowInOuts;

    public LoadBorrowInOutListAsyncTaskResult(List<BorrowInOut> borrowInOuts)
    {
        super(AsyncTaskResult.SUCCESS);
        this.borrowInOuts = borrowInOuts;
    }

    public LoadBorrowInOutListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<BorrowInOut> getBorrowInOuts() {
        return borrowInOuts;
    }
}
