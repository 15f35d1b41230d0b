/*
 * Carries the fee category names as plain strings. The list constructor marks success; the int
 * constructor records only a result code and leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadFeeCategoryListAsyncTaskResult extends AsyncTaskResult
{
    private List<String> feeCategories;

    public LoadFeeCategoryListAsyncTaskResult(List<String> feeCategories) {
        super(AsyncTaskResult.SUCCESS);
        this.feeCategories = feeCategories;
    }

    public LoadFeeCategoryListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<String> getFeeCategories() {
        return feeCategories;
    }
}
