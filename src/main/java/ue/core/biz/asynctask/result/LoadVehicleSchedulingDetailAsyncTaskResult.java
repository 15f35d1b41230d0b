/*
 * Holds the outcome of loading one vehicle scheduling record with its orders. The success
 * constructor pairs the scheduling record with its order list, and the getters return both
 * unchanged.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载车辆调度单订单明细列表任务结果
 */
public final class LoadVehicleSchedulingDetailAsyncTaskResult extends AsyncTaskResult {

    /**
     * Builds a result from a status code only; the scheduling record and the order list both stay
     * null.
     */
    public LoadVehicleSchedulingDetailAsyncTaskResult(int code) {
        super(code);
    }

    /**
     * Sets SUCCESS and stores both values as given, without null checks.
     */
    public LoadVehicleSchedulingDetailAsyncTaskResult(VehicleSchedulingVo vehicleSchedulingVo, List<OrderVo> orderVos) {
        super(AsyncTaskResult.SUCCESS);
        this.vehicleSchedulingVo = vehicleSchedulingVo;
        this.orderVos = orderVos;
    }

    /**
     * 车辆调度单
     */
    private VehicleSchedulingVo vehicleSchedulingVo;

    /**
     * 订单列表
     */
    private List<OrderVo> orderVos;

    public VehicleSchedulingVo getVehicleSchedulingVo() {
        return vehicleSchedulingVo;
    }

    public List<OrderVo> getOrderVos() {
        return orderVos;
    }
}
