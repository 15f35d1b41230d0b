/*
 * Carries goods brand entries as strings on success, or only an error code on failure.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品品牌列表任务结果
 */
public final class LoadGoodsBrandListAsyncTaskResult extends AsyncTaskResult {

    private List<String> goodsBrands;

    public LoadGoodsBrandListAsyncTaskResult(List<String> goodsBrands) {

        super(AsyncTaskResult.SUCCESS);

        this.goodsBrands = goodsBrands;
    }

    public LoadGoodsBrandListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the list reference as given, or null for a failure result.
     */
    public List<String> getGoodsBrands() {

        return this.goodsBrands;
    }
}
