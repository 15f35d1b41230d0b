/*
 * Holds the outcome of loading a list of vehicle scheduling records: a status code alone, or
 * SUCCESS with the list.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载车辆调度单列表的结果
 */
public final class LoadVehicleSchedulingListAsyncTaskResult extends AsyncTaskResult {

    public LoadVehicleSchedulingListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadVehicleSchedulingListAsyncTaskResult(List<VehicleSchedulingVo> vehicleSchedulingVos) {
        super(AsyncTaskResult.SUCCESS);
        this.vehicleSchedulingVos = vehicleSchedulingVos;
    }

    /**
     * 车辆调度单
     */
    private List<VehicleSchedulingVo> vehicleSchedulingVos;

    /**
     * Returns the same list passed to the success constructor, or null when the result was built
     * from a code.
     */
    public List<VehicleSchedulingVo> getVehicleSchedulingVos() {
        return vehicleSchedulingVos;
    }
}
