/*
 * Wraps a list of StockDynamicPinRatioVo as a SUCCESS result, or holds only a status code when
 * built from an int.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.StockDynamicPinRatioVo;

public final class LoadStockDynamicPinRatioAsyncTaskResult extends AsyncTaskResult {
    private List<StockDynamicPinRatioVo> stockDynamicPinRatioVos;

    public LoadStockDynamicPinRatioAsyncTaskResult(List<StockDynamicPinRatioVo> stockDynamicPinRatioVos) {
        super(AsyncTaskResult.SUCCESS);
        this.stockDynamicPinRatioVos = stockDynamicPinRatioVos;
    }

    /**
     * The list stays null, so getStockDynamicPinRatioVos returns null for results built this way.
     */
    public LoadStockDynamicPinRatioAsyncTaskResult(int code) {
        super(code);
    }

    public List<StockDynamicPinRatioVo> getStockDynamicPinRatioVos() {
        return stockDynamicPinRatioVos;
    }
}
