/*
 * Carries one borrow-in/out header record together with its detail lines. The two-argument
 * constructor marks success and stores both as passed. The int constructor records only a result
 * code, so both getters then return null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadBorrowInOutDetailAsyncTaskResult extends AsyncTaskResult
{
    private BorrowInOut borrowInOut;
    /**
     * Held apart from the header, and this class does not link the two or check that they match.
     */
    private List<BorrowInOutDtlVo> borrowInOutDtls;

    public  LoadBorrowInOutDetailAsyncTaskResult(BorrowInOut borrowInOut, List<BorrowInOutDtlVo> borrowInOutDtls)
    {
        super(AsyncTaskResult.SUCCESS);
        this.borrowInOut = borrowInOut;
        this.borrowInOutDtls = borrowInOutDtls;
    }

    public  LoadBorrowInOutDetailAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public BorrowInOut getBorrowInOut() {
        return borrowInOut;
    }

    public List<BorrowInOutDtlVo> getBorrowInOutDtls() {
        return borrowInOutDtls;
    }
}
