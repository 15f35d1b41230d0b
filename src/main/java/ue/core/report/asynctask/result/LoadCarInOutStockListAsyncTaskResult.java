/*
 * Holds the vehicle stock rows from a successful load, or only an error status when the load
 * failed.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CarInOutStockVo;

/**
 * 车辆库存报表列表
 *
 */
public final class LoadCarInOutStockListAsyncTaskResult extends AsyncTaskResult {
    private List<CarInOutStockVo> carInOutStockVos;

    public LoadCarInOutStockListAsyncTaskResult(List<CarInOutStockVo> carInOutStockVos ) {
        // The status is SUCCESS and the list is stored as given, so a null list still counts as
        // success.
        super(AsyncTaskResult.SUCCESS);
        this.carInOutStockVos = carInOutStockVos;
    }

    /**
     * carInOutStockVos stays null, so the getter returns null after an error.
     */
    public LoadCarInOutStockListAsyncTaskResult(int errorStatus) {
        super(errorStatus);
    }

    public List<CarInOutStockVo> getCarInOutStockVos() {
        return carInOutStockVos;
    }
}
