/*
 * Implements the order detail controller as a state holder that hands its real work to two model
 * objects. The constructor builds a general-method model, which handles intent processing and
 * adapter creation, and a data model, which does the loading. Both models receive this controller
 * and the view, so they can write results back through its setters. The adapters must be set
 * before the matching notify method runs. The order id should be set before loadingOrdersData,
 * which passes whatever id is stored at call time.
 */
package ue.ykx.logistics_application.controller;

import android.content.Intent;

import java.util.List;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalOrderDetailActivityGeneralMethodModel;
import ue.ykx.logistics_application.model.LogisticalOrderDetailsActivityGetDatasModel;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivityInterface;

public class LogisticalOrderDetailsActivityController implements LogisticalOrderDetailActivityControllerInterface {

    BaseActivity activity;
    LogisticalOrderDetailActivityInterface view;
    LogisticalOrderDetailActivityGeneralMethodModel generalMethodModel;

    /**
     * Only model used by loadingOrdersData; the other entry points all go through
     * generalMethodModel.
     */
    private final LogisticalOrderDetailsActivityGetDatasModel getDatasModel;

    private OrderVo normalOrder;

    private String mType;
    private String orderId;

    private CommonAdapter<OrderVo> cheLiangDiaoDuOrderDetailsListViewAdapter;
    private CommonAdapter<OrderDtlVo> normalOrderDetailListViewAdapter;
    private VehicleSchedulingVo vehicleSchedulingVo;

    public LogisticalOrderDetailsActivityController(BaseActivity activity, LogisticalOrderDetailActivityInterface view) {
        this.activity = activity;
        this.view = view;
        // Both models get a reference to this controller while the constructor is still running,
        // so every state field is still null at this point. generalMethodModel is assigned before
        // getDatasModel.
        generalMethodModel = new LogisticalOrderDetailActivityGeneralMethodModel(activity, this, view);
        getDatasModel = new LogisticalOrderDetailsActivityGetDatasModel(activity, this, view);
    }

    @Override
    public void createListViewAdapter() {
        generalMethodModel.createListViewAdapter();
    }

    @Override
    public void processIntent(Intent intent) {
        generalMethodModel.processIntent(intent);
    }

    @Override
    public void loadingOrdersData() {
        // Reads orderId when called; if setmOrderId has not run yet, the data model receives null.
        getDatasModel.loadingDatas(orderId);
    }

    @Override
    public CommonAdapter<OrderVo> getmCheLiangDiaoDuOrderDetailsListViewAdapter() {
        return cheLiangDiaoDuOrderDetailsListViewAdapter;
    }

    @Override
    public void setCheLiangDiaoDuOrderDetailListViewAdapter(CommonAdapter<OrderVo> cheLiangDiaoDuOrderDetailsListViewAdapter) {
        this.cheLiangDiaoDuOrderDetailsListViewAdapter = cheLiangDiaoDuOrderDetailsListViewAdapter;
    }

    @Override
    public void setType(String mType) {
        this.mType = mType;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void setmOrderId(String mOrderId) {
        this.orderId = mOrderId;
    }

    @Override
    public void notifyCheLiangDiaoDuListViewData(List<OrderVo> vos) {
        // Requires setCheLiangDiaoDuOrderDetailListViewAdapter to have run first, otherwise the
        // field is null here. The list goes to CommonAdapter's own notifyDataSetChanged(List)
        // overload.
        cheLiangDiaoDuOrderDetailsListViewAdapter.notifyDataSetChanged(vos);
    }

    @Override
    public void notifyNormalOrderListViewData(List<OrderDtlVo> normalOrderDetails) {
        // Same precondition for the normal order adapter: setNormalOrderDtlListViewAdapter must
        // have run before any refresh.
        normalOrderDetailListViewAdapter.notifyDataSetChanged(normalOrderDetails);
    }

    @Override
    public void setVehicleSchedulingVo(VehicleSchedulingVo vehicleSchedulingVo) {
        this.vehicleSchedulingVo = vehicleSchedulingVo;
    }

    @Override
    public VehicleSchedulingVo getVehicleSchedulingVo() {
        return vehicleSchedulingVo;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public void setOrder(OrderVo normalOrder) {
        // Stores the normal order for later getNormalOrder calls; vehicleSchedulingVo is kept
        // separately, and neither setter clears the other.
        this.normalOrder = normalOrder;
    }

    @Override
    public OrderVo getNormalOrder() {
        return normalOrder;
    }

    @Override
    public CommonAdapter<OrderDtlVo> getNormalOrderDetailListViewAdapter() {
        return normalOrderDetailListViewAdapter;
    }

    @Override
    public void setNormalOrderDtlListViewAdapter(CommonAdapter<OrderDtlVo> normalOrderDetailListViewAdapter) {
        this.normalOrderDetailListViewAdapter = normalOrderDetailListViewAdapter;
    }
}
