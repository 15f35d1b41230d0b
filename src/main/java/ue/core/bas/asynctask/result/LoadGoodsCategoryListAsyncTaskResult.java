/*
 * Holds GoodsCategory entities from a load task, unlike the string-based category lists, with
 * SUCCESS as the code. The error constructor stores the code and no list.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品分类列表任务结果
 */
public final class LoadGoodsCategoryListAsyncTaskResult extends AsyncTaskResult {

    private List<GoodsCategory> goodsCategories;

    public LoadGoodsCategoryListAsyncTaskResult(List<GoodsCategory> goodsCategories) {

        super(AsyncTaskResult.SUCCESS);

        this.goodsCategories = goodsCategories;
    }

    public LoadGoodsCategoryListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Null when the result reports an error.
     */
    public List<GoodsCategory> getGoodsCategories() {

        return this.goodsCategories;
    }
}
