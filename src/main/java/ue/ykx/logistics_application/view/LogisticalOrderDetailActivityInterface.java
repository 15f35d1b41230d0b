/*
 * Callbacks the controller uses to drive the order detail screen: an adapter setter and a display
 * method for vehicle scheduling and for normal orders, plus hiding a view, loading a setting and
 * setting the title.
 */
package ue.ykx.logistics_application.view;

import ue.core.bas.entity.Setting;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.ykx.adapter.CommonAdapter;

/**
 * LogisticalOrderDetailActivity接口
 */
public interface LogisticalOrderDetailActivityInterface {
    //设置适配器
    void setCheLiangDiaoDuOrderDetailListViewAdapter(CommonAdapter<OrderVo> orderInventoryListViewAdapter);
    void showCheLiangDiaoDuOrderInformations(VehicleSchedulingVo order);
    void showNormalOrderInformations(OrderVo order);
    void setNormalOrderDtlListViewAdapter(CommonAdapter<OrderDtlVo> orderInventoryListViewAdapter);
    void hideView(int viewId);
    void loadSettingDetail(Setting.Code code);

    //设置标题
    void setTextViewText(String title);
}
