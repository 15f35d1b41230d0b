/*
 * Declares what a controller for the order detail screen provides: reading the intent, building
 * list adapters, loading the order's data, and holding the state that loading fills in. Two kinds
 * of detail are carried. One is a vehicle scheduling document, whose list shows OrderVo rows. The
 * other is a normal order, whose list shows OrderDtlVo lines. Each kind has a setter/getter pair
 * for its object and for its adapter, plus a notify method that pushes a new list into that
 * adapter. The order id and type are stored here as well, so other collaborators can read them
 * back later.
 */
package ue.ykx.logistics_application.controller;

import android.content.Intent;

import java.util.List;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.ykx.adapter.CommonAdapter;

public interface LogisticalOrderDetailActivityControllerInterface {

    /**
     *  给ListView创建Adapter
     * */
    void createListViewAdapter();

    /**
     *  拿到订单id
     * */
    void processIntent(Intent intent);

    /**
     *  加载单据详细内容
     * */
    void loadingOrdersData();

    /**
     *  拿到车辆调度详情列表的adpter
     * */
    CommonAdapter<OrderVo> getmCheLiangDiaoDuOrderDetailsListViewAdapter();

    /**
     *  设置车辆调度详情列表的adpter
     * */
    void setCheLiangDiaoDuOrderDetailListViewAdapter(CommonAdapter<OrderVo> cheLiangDiaoDuOrderDetailsListViewAdapter);

    /**
     *  设置类型
     * */
    void setType(String mType);

    /**
     *  设置订单id
     * */
    void setmOrderId(String mOrderId);

    /**
     *  拿到订单id
     * */
    String getOrderId();

    /**
     *  刷新车辆调度详情列表的数据
     * */
    void notifyCheLiangDiaoDuListViewData(List<OrderVo> vos);

    /**
     *  设置当前查看的车辆调度单据对象
     * */
    void setVehicleSchedulingVo(VehicleSchedulingVo vehicleSchedulingVo);

    /**
     *  拿到当前查看的车辆调度单据对象
     * */
    VehicleSchedulingVo getVehicleSchedulingVo();

    /**
     *  拿到类型
     * */
    String getType();

    /**
     *  设置当前查看的普通订单对象
     * */
    void setOrder(OrderVo normalOrder);

    /**
     *  拿到当前查看的普通订单对象
     * */
    OrderVo getNormalOrder();

    /**
     *  设置普通订单详细页面商品物品列表的adapter
     * */
    void setNormalOrderDtlListViewAdapter(CommonAdapter<OrderDtlVo> normalOrderDetailListViewAdapter);

    /**
     *  获取普通订单详细页面商品列表的adapter
     * */
    CommonAdapter<OrderDtlVo> getNormalOrderDetailListViewAdapter();

    /**
     *  刷新普通订单详细页面商品列表的数据
     * */
    void notifyNormalOrderListViewData(List<OrderDtlVo> normalOrderDetails);
}
