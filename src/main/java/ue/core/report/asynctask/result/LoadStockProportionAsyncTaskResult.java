/*
 * Pairs a list of StockProportionVo rows with a BigDecimal sumStockMoney in a SUCCESS result. The
 * sum is stored as given and is never computed from or checked against the list here.
 */
package ue.core.report.asynctask.result;

import java.math.BigDecimal;
import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.StockProportionVo;

public final class LoadStockProportionAsyncTaskResult extends AsyncTaskResult {
    private List<StockProportionVo> stockProportionVos;
    private BigDecimal sumStockMoney;

    public LoadStockProportionAsyncTaskResult(List<StockProportionVo> stockProportionVos, BigDecimal sumStockMoney) {
        super(AsyncTaskResult.SUCCESS);
        this.stockProportionVos=stockProportionVos;
        this.sumStockMoney = sumStockMoney;
    }

    /**
     * Leaves both the list and sumStockMoney null. Code that does arithmetic on getSumStockMoney
     * must allow for that.
     */
    public LoadStockProportionAsyncTaskResult(int code) {
        super(code);
    }

    public List<StockProportionVo> getStockProportionVos() {
        return stockProportionVos;
    }

    public BigDecimal getSumStockMoney() {
        return sumStockMoney;
    }
}
