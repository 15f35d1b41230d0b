/*
 * Lists every call the order-list screen and its models make on their controller. It covers setup
 * of listeners, adapters and swipe menus, loading and syncing data, shared query state (keyword,
 * page, sort, filters, type) and one notify/add pair per list kind. Setters inject per-list
 * adapters, creators and listeners; getters let the models read the state back. The order is:
 * inject an adapter, then call its notify or add method.
 */
package ue.ykx.logistics_application.controller;

import android.content.Intent;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.Date;
import java.util.List;

import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.Move;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.biz.vo.ReceiptVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.report.vo.SaleCustomerVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SelectCustomerManager;

public interface LogisticalOrderActivityControllerInterface {
    void createEditTextViewTextChangeListener();

    void createListViewAdapter();

    void createListViewOnItemClickListener();

    void createListViewMotionListener();

    /**
     * pos is passed straight to the data model's load step, after the current type has been
     * applied.
     */
    void getOrderDatas(int pos);

    void getSynchronizationData();

    void createLoadErroViewManager();

    String getKeyword();

    boolean getIsTemporary();

    void setIsTemporary(boolean temporary);

    FieldOrder[] getFieldOrder();

    boolean getIsShowError();

    LoadErrorViewManager getLoadErrorViewManager();

    int getPage();

    /**
     * Implementations store the index without checking it, so callers must supply a valid page.
     */
    void setPage(int pageIndex);

    void setmKeyword(String mKeyword);

    void setFieldOrder(FieldOrder[] fieldOrder);

    void setShowError(boolean isShowError);

    void setmLoadErroViewManager(LoadErrorViewManager erroViewManager);

    void createNewOrder();

    /**
     * Implementations must return a manager that is not null, creating one if none exists yet.
     */
    SelectCustomerManager getSelectCustomerManager();

    void paiXu();

    void startPaiXu();

    void createSlipLeftMenu();

    void processIntent(Intent intent);

    void setType(String type);

    /**
     * The shown implementation requires setListViewAdapter to be called first, because it
     * dereferences that adapter.
     */
    void notifyListViewAdapterDatas(List<OrderVo> data);

    void addListViewAdapterDatas(List<OrderVo> data);

    void setParams(FieldFilterParameter[] parames);

    void setListViewAdapter(CommonAdapter<OrderVo> adapter);

    void shaiXuan();

    /**
     * Clears both the stored keyword, which becomes null, and the text in the view's input box.
     */
    void cleanKeyword();

    OrderViewAnimation getOrderViewAnimation();

    void setOrderViewAnimation(OrderViewAnimation orderViewAnimation);

    String getType();

    FieldFilterParameter[] getParames();

    FieldFilter[] getFieldFilters();

    void setCheLiangDiaoDuAdapter(CommonAdapter<VehicleSchedulingVo> adapter);

    void setCheLiangDiaoDuMenuCreator(SwipeMenuCreator creator);

    void setCheLiangDiaoDuMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener listener);

    void notifyCheLiangDiaoDuListViewAdapterDatas(List<VehicleSchedulingVo> data);

    /**
     * Takes a raw List, unlike the typed notify method that is paired with it.
     */
    void addCheLinagDiaoDuListViewAdapterDatas(List data);

    void setPeiSongJiaoZhangMenuCreator(SwipeMenuCreator creator);

    void setPeiSongJiaoZhangMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener listener);

    void setOrderListViewMenuCreator(SwipeMenuCreator creator);

    void setOrderListViewMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener listener);

    /**
     * Selects by the exact string "che_liang_diao_du"; any other value gets the general order-list
     * creator. A null argument throws in the shown implementation.
     */
    SwipeMenuCreator getMenuCreator(String mOptType);

    /**
     * Uses the same selection rule as getMenuCreator, returning the matching item-click listener.
     */
    SwipeMenuListView.OnMenuItemClickListener getMenuItemClickListener(String mOptType);

    void setGetDataOnLine(boolean getDataOnLine);

    void setDaiRuKuDingDanAdapter(CommonAdapter<PurchaseVo> adapter);

    /**
     * Reports the value from setGetDataOnLine; the shown implementation starts it as true.
     */
    boolean isGetOrderOnline();

    void notifyDaiRuKuDingDanListViewAdapterDatas(List<PurchaseVo> orderVos);

    void addDaiRuKuDingDanListViewAdapterDatas(List<PurchaseVo> purchaseVos);

    void notifyDaiQueRenDiaoBoListViewAdapterDatas(List<Move> moves);

    void addDaiQueRenDiaoBoListViewAdapterDatas(List<Move> moves);

    void setDaiQueRenDiaoBoAdapter(CommonAdapter<Move> adapter);

    void notifyJinRiSongHuo(List<SaleTotalOrderVo> orderVoVos);

    void setJinRiSongHuoAdapter(CommonAdapter<SaleTotalOrderVo> adapter);

    void addJinRiSongHuoListViewAdapterDatas(List<SaleTotalOrderVo> orderVos);

    void setFieldFilters(FieldFilter[] fieldFilters);

    void notifyJinRiShouKuanListViewAdapter(List<ReceiptVo> orderVoVos);

    void addJinRiShouKuanListViewAdapter(List<ReceiptVo> orderVoVos);

    void setJinRiShouKuanAdapter(CommonAdapter<ReceiptVo> adapter);

    /**
     * Kept separate from setFieldFilters, so the today filters and the general filters never
     * overwrite each other.
     */
    void setTodayFieldFilters(FieldFilter[] fieldFilters);

    FieldFilter[] getTodayFieldFilters();

    void setTodayFieldFilterParameters(FieldFilterParameter[] fieldFilters);

    FieldFilterParameter[] getTodayFieldFilterParameters();

    void setPeiSongJiaoZhangAdapter(CommonAdapter<DeliveryAccounts> adapter);

    void notifyPeiSongJiaoZhang(List<DeliveryAccounts> orderVoVos);

    void addPeiSongJiaoZhang(List<DeliveryAccounts> orderVoVos);

    /**
     * Implementations create the manager on first call and return the same instance afterwards.
     */
    ScreenManager getScreenManager();

    void setJinRiQianShouMenuCreator(SwipeMenuCreator creator);

    void setJinRiSongHuoMenuCreator(SwipeMenuCreator creator);

    SwipeMenuCreator getJinRiQianShouMenuCreator();

    SwipeMenuCreator getJinRiSongHuoMenuCreator();

    void setJinRiQiShouOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener);

    void setJinSongHuoMenuOnItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener);

    /**
     * The date range goes to the data model, which builds the filter from it.
     */
    void createDateFeildFilter(Date startTime, Date endTime);

    String getListType();

    void notifyQianShouKeHuAdapter(List<SaleCustomerVo> saleCustomerVos);

    void addQianShouKeHuAdapter(List<SaleCustomerVo> saleCustomerVos);

    void setListType(String type);

    void setQianShouKeHuAdapter(CommonAdapter<SaleCustomerVo> adapter);

    void setQianShouShangPinAdapter(CommonAdapter<SaleGoodsVo> adapter);

    /**
     * Raw List parameter, paired with addQianShouShangPinAdapter. Both need
     * setQianShouShangPinAdapter to have run first.
     */
    void notifyQianShouShangPinAdapter(List goodsVoList);

    void addQianShouShangPinAdapter(List goodsVos);

    void setDaiShouKuanDingDanMenuCreator(SwipeMenuCreator creator);

    void setDaiShouKuanDingDanItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener);
}
