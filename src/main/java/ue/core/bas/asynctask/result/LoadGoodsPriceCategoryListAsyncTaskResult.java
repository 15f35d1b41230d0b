/*
 * Holds goods price category entries as strings, not GoodsPriceCategory objects, on success, or
 * only an error code on failure.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品价格级别列表任务结果
 */
public final class LoadGoodsPriceCategoryListAsyncTaskResult extends AsyncTaskResult {

    private List<String> goodsPriceCategories;

    public LoadGoodsPriceCategoryListAsyncTaskResult(List<String> goodsPriceCategories) {

        super(AsyncTaskResult.SUCCESS);

        this.goodsPriceCategories = goodsPriceCategories;
    }

    public LoadGoodsPriceCategoryListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Null for a failure result; otherwise the list as supplied.
     */
    public List<String> getGoodsPriceCategories() {

        return this.goodsPriceCategories;
    }
}
