/*
 * Carries the internal fee category names as plain strings. The list constructor marks success;
 * the int constructor records only a result code and leaves getInnerFeeCategories returning null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadInnerFeeCategoryListAsyncTaskResult extends AsyncTaskResult
{
    private List<String> innerFeeCategories;

    public LoadInnerFeeCategoryListAsyncTaskResult(List<String> innerFeeCategories)
    {
        super(AsyncTaskResult.SUCCESS);
        this.innerFeeCategories = innerFeeCategories;
    }

    public LoadInnerFeeCategoryListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<String> getInnerFeeCategories() {
        return innerFeeCategories;
    }
}
