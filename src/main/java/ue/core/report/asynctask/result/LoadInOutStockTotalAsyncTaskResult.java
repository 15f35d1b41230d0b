/*
 * Carries the list of car in/out stock rows from an asynchronous load, marked with the success
 * code. Built from a code alone, it carries no list.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CarInOutStockVo;

public final class LoadInOutStockTotalAsyncTaskResult extends AsyncTaskResult
{
    private List<CarInOutStockVo> carInOutStockVos;

    public LoadInOutStockTotalAsyncTaskResult (List<CarInOutStockVo> carInOutStockVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.carInOutStockVos = carInOutStockVos;
    }

    /**
     * getCarInOutStockVos returns null on this path.
     */
    public LoadInOutStockTotalAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<CarInOutStockVo> getCarInOutStockVos ()
    {
        return carInOutStockVos;
    }
}
