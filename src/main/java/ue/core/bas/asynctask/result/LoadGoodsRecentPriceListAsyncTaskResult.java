/*
 * Carries GoodsRecentPriceVo records stored with the SUCCESS code; a failed load records only its
 * error code.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载最近销售商品价格列表任务结果
 */
public final class LoadGoodsRecentPriceListAsyncTaskResult extends AsyncTaskResult {

    private List<GoodsRecentPriceVo> goodsRecentPrices;

    /**
     * 输出成功结果的构造器
     */
    public LoadGoodsRecentPriceListAsyncTaskResult(List<GoodsRecentPriceVo> goodsRecentPrices) {

        super(AsyncTaskResult.SUCCESS);

        this.goodsRecentPrices = goodsRecentPrices;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadGoodsRecentPriceListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    public List<GoodsRecentPriceVo> getGoodsRecentPrices() {

        // Returns the list passed to the success constructor itself, so changes through it reach
        // the producer's list; null on failure.
        return this.goodsRecentPrices;
    }
}
