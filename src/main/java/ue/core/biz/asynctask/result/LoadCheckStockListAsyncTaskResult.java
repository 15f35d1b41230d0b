/*
 * Carries a list of stock check records. The list constructor marks success; the int constructor
 * records only a result code and leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.CheckStock;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCheckStockListAsyncTaskResult extends AsyncTaskResult
{
    private List<CheckStock> checkStocks;

    public LoadCheckStockListAsyncTaskResult(List<CheckStock> checkStocks)
    {
        super(AsyncTaskResult.SUCCESS);
        this.checkStocks = checkStocks;
    }

    public LoadCheckStockListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<CheckStock> getCheckStocks() {
        return checkStocks;
    }
}
