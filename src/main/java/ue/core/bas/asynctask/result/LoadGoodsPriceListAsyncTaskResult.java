/*
 * Carries a list of GoodsPriceVo records from a price load with the SUCCESS code, or an error code
 * alone when loading fails.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsPriceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品价格列表任务结果
 */
public final class LoadGoodsPriceListAsyncTaskResult extends AsyncTaskResult {

    private List<GoodsPriceVo> goodsPrices;

    /**
     * 输出成功结果的构造器
     */
    public LoadGoodsPriceListAsyncTaskResult(List<GoodsPriceVo> goodsPrices) {

        super(AsyncTaskResult.SUCCESS);

        this.goodsPrices = goodsPrices;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadGoodsPriceListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the same list reference the task passed in, or null on failure.
     */
    public List<GoodsPriceVo> getGoodsPrices() {

        return this.goodsPrices;
    }
}
