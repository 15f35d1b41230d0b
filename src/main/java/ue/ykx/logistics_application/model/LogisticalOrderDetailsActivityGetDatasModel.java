/*
 * Fetches the detail data for the logistics order-detail screen in the background, choosing the
 * request by the type stored in the controller. An order waiting to be signed loads the order and
 * its lines. A vehicle dispatch loads the dispatch record and its orders. On success, each
 * callback stores the header in the controller, shows it through the view and passes the list to
 * the controller for its adapter. A non-success status leaves everything unchanged.
 */
package ue.ykx.logistics_application.model;

import java.util.List;

import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.LoadVehicleSchedulingDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadVehicleSchedulingDetailAsyncTaskResult;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderDetailActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivityInterface;

/**
 * 物流版订单详情获取数据Model层的实现类
 */
public class LogisticalOrderDetailsActivityGetDatasModel {
    BaseActivity activity;
    LogisticalOrderDetailActivityControllerInterface controller;
    LogisticalOrderDetailActivityInterface view;

    public LogisticalOrderDetailsActivityGetDatasModel(BaseActivity activity,
                                                       LogisticalOrderDetailActivityControllerInterface controller,
                                                       LogisticalOrderDetailActivityInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }

    /**
     * Expects the controller's type to be set already, as processIntent does. A null type throws
     * in the switch, and an unrecognised type starts no task. orderId is passed unchanged to
     * whichever task runs.
     */
    public void loadingDatas(String orderId) {
        String type = controller.getType();

        switch (type) {
            case "dai_qian_shou_ding_dan":
                LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(activity, orderId, true, true, false);
                loadOrderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
                    @Override
                    public void action(LoadOrderDetailAsyncTaskResult loadOrderDetailAsyncTaskResult) {
                        int status = loadOrderDetailAsyncTaskResult.getStatus();
                        // Results whose status is not SUCCESS are ignored here, with no message
                        // shown.
                        if (status == AsyncTaskResult.SUCCESS) {
                            OrderVo order = loadOrderDetailAsyncTaskResult.getOrder();
                            List<OrderDtlVo> normalOrderDtls = loadOrderDetailAsyncTaskResult.getOrderDtls();
                            // Header and lines are applied independently, so a null order does not
                            // stop non-null lines from reaching the list, and the reverse also
                            // holds.
                            if (order != null) {
                                controller.setOrder(order);
                                view.showNormalOrderInformations(order);
                            }
                            if (normalOrderDtls != null) {
                                controller.notifyNormalOrderListViewData(normalOrderDtls);
                            }
                        }
                    }
                });
                loadOrderDetailAsyncTask.execute();
                break;
            case "che_liang_diao_du":
                LoadVehicleSchedulingDetailAsyncTask loadVehicleSchedulingDetailAsyncTask = new LoadVehicleSchedulingDetailAsyncTask(activity, orderId);
                loadVehicleSchedulingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadVehicleSchedulingDetailAsyncTaskResult>() {
                    @Override
                    public void action(LoadVehicleSchedulingDetailAsyncTaskResult loadVehicleSchedulingDetailAsyncTaskResult) {
                        int status = loadVehicleSchedulingDetailAsyncTaskResult.getStatus();
                        if (status == AsyncTaskResult.SUCCESS) {
                            List<OrderVo> orderVos = loadVehicleSchedulingDetailAsyncTaskResult.getOrderVos();
                            VehicleSchedulingVo vehicleSchedulingVo = loadVehicleSchedulingDetailAsyncTaskResult.getVehicleSchedulingVo();
                            // The dispatch follows the same rule: the dispatch record and its
                            // order list are each applied only when they are non-null.
                            if (vehicleSchedulingVo != null) {
                                controller.setVehicleSchedulingVo(vehicleSchedulingVo);
                                view.showCheLiangDiaoDuOrderInformations(vehicleSchedulingVo);
                            }
                            if (orderVos != null) {
                                controller.notifyCheLiangDiaoDuListViewData(orderVos);
                            }
                        }
                    }
                });
                loadVehicleSchedulingDetailAsyncTask.execute();
                break;
            default:
                break;
        }
    }
}
