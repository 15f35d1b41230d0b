/*
 * Returns one GoodsPriceCategory entity from a detail load with the SUCCESS code. The error
 * constructor keeps only the code and leaves the entity null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.GoodsPriceCategory;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品价格级别明细任务结果
 */
public final class LoadGoodsPriceCategoryDetailAsyncTaskResult extends AsyncTaskResult {

    private GoodsPriceCategory goodsPriceCategory;

    /**
     * 输出成功结果的构造器
     */
    public LoadGoodsPriceCategoryDetailAsyncTaskResult(GoodsPriceCategory goodsPriceCategory) {

        super(AsyncTaskResult.SUCCESS);

        this.goodsPriceCategory = goodsPriceCategory;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadGoodsPriceCategoryDetailAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the entity passed to the success constructor, not a copy, so edits through it reach
     * the caller's instance.
     */
    public GoodsPriceCategory getGoodsPriceCategory() {

        return this.goodsPriceCategory;
    }
}
