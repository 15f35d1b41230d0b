/*
 * Carries a list of GoodsAvailablePeriodStockVo records from a stock-loading task with the SUCCESS
 * code. The error constructor stores only the code and leaves the list null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsAvailablePeriodStockVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品可用库存列表（包含分期期初数量）任务结果
 */
public final class LoadGoodsAvailablePeriodStockListAsyncTaskResult extends AsyncTaskResult {

    private List<GoodsAvailablePeriodStockVo> goodsAvailablePeriodStocks;

    /**
     * 输出成功结果的构造器
     */
    public LoadGoodsAvailablePeriodStockListAsyncTaskResult(List<GoodsAvailablePeriodStockVo> goodsAvailablePeriodStocks) {

        super(AsyncTaskResult.SUCCESS);

        this.goodsAvailablePeriodStocks = goodsAvailablePeriodStocks;
    }

    /**
     * 输出失败结果的构造器
     */
    public LoadGoodsAvailablePeriodStockListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * The getter's name ends in Vos while the field's does not; both refer to the same list, which
     * is returned by reference.
     */
    public List<GoodsAvailablePeriodStockVo> getGoodsAvailablePeriodStockVos() {

        return this.goodsAvailablePeriodStocks;
    }
}
