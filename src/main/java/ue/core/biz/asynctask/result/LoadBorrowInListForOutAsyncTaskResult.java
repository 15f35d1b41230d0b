/*
 * Carries the borrow-in detail lines loaded for an outgoing borrow. The list constructor marks
 * success and keeps the list as passed; the int constructor records only a result code and leaves
 * the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadBorrowInListForOutAsyncTaskResult extends AsyncTaskResult
{
    private List<BorrowInOutDtlVo> borrowInOutDtls;

    public LoadBorrowInListForOutAsyncTaskResult(List<BorrowInOutDtlVo> borrowInOutDtls)
    {
        super(AsyncTaskResult.SUCCESS);
        this.borrowInOutDtls = borrowInOutDtls;
    }

    public LoadBorrowInListForOutAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<BorrowInOutDtlVo> getBorrowInOutDtls() {
        return borrowInOutDtls;
    }
}
