/*
 * Carries a list of historical prices and a minimum price. The success constructor stores both as
 * passed; the code-only constructor leaves both null.
 */
package ue.core.biz.asynctask.result;

import java.math.BigDecimal;
import java.util.List;

import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadHistoryPriceListAsyncTaskResult extends AsyncTaskResult {
    private List<HistoryPriceVo> historyPrices;
    /**
     * Taken from the caller as given. This class never derives it from historyPrices, so it
     * matches the list only if the caller computed it that way.
     */
    private BigDecimal minPrice;

    public LoadHistoryPriceListAsyncTaskResult(List<HistoryPriceVo> historyPrices, BigDecimal minPrice) {
        super(AsyncTaskResult.SUCCESS);
        this.historyPrices = historyPrices;
        this.minPrice = minPrice;
    }

    public LoadHistoryPriceListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<HistoryPriceVo> getHistoryPrices() {
        return historyPrices;
    }

    public BigDecimal getMinPrice() {
        return minPrice;
    }
}
