/*
 * Carries a list of goods stock available-period entries. The list constructor marks success and
 * keeps the list as passed; the int constructor records only a result code and leaves the list
 * null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadGoodsStockAvailablePeriodListAsyncTaskResult extends AsyncTaskResult {
    /**
     * Despite the singular name, this holds the whole list passed to the constructor.
     */
    private List<GoodsStockAvailablePeriod> goodsStockAvailablePeriod;

    public LoadGoodsStockAvailablePeriodListAsyncTaskResult(List<GoodsStockAvailablePeriod> goodsStockAvailablePeriods)
    {
        super(AsyncTaskResult.SUCCESS);
        this.goodsStockAvailablePeriod = goodsStockAvailablePeriods;
    }

    public LoadGoodsStockAvailablePeriodListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<GoodsStockAvailablePeriod> getGoodsStockAvailablePeriod() {
        return goodsStockAvailablePeriod;
    }
}
