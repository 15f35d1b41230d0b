/*
 * Holds the state of an order-list screen and passes its setup and loading work to two models
 * built in the constructor. One model handles listeners, adapters, menus, sorting and filtering,
 * and the other fetches and syncs data. Both models receive this controller and can read and write
 * its state through the getters and setters here: keyword, page, sort order, filter parameters,
 * error flag, type and list type. Each kind of list has its own adapter field, and some also have
 * a swipe-menu creator and an item listener. Callers inject these through setters before the
 * matching notify or add call. The customer picker and the screen manager are created here as
 * needed.
 */
package ue.ykx.logistics_application.controller;

import android.content.Intent;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.Date;
import java.util.List;

import ue.core.biz.asynctask.LoadOrderListAsyncTask;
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
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalOrderActivityGeneralMethodModel;
import ue.ykx.logistics_application.model.LogisticalOrderActivityGetOrderDatasModel;
import ue.ykx.logistics_application.view.LogisticalOrderActivityInterface;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SelectCustomerManager;

public class LogisticalOrderActivityController implements LogisticalOrderActivityControllerInterface{

    LogisticalOrderActivityInterface view;
    BaseActivity activity;
    /**
     * Set once in the constructor. It handles listener, adapter, menu, sort and filter setup, and
     * it gets this controller so it can write results back through the setters.
     */
    private LogisticalOrderActivityGeneralMethodModel generalMethodModel;
    /**
     * Final and built in the constructor. Every data fetch, sync and date-filter request goes
     * through this model.
     */
    private final LogisticalOrderActivityGetOrderDatasModel getOrderDatasModel;//获取orderVo
    private SelectCustomerManager selectCustomerManager;//选择客户
    /**
     * 是否是弹出选项对话框，例如排序选项菜单、筛选对话框
     */
    private boolean isTemporary = false;
    /**
     * Starts as the static orderDateDescOrders array from LoadOrderListAsyncTask. setFieldOrder
     * stores the reference it is given and does not copy it, so changing the elements of a shared
     * array also changes that static default.
     */
    private FieldOrder[] fieldOrder = LoadOrderListAsyncTask.orderDateDescOrders;
    /**
     * Defaults to 0. Only setPage changes it, and no bounds check is applied, so the models own
     * the paging rules.
     */
    private int page;//获取数据  页码
    /**
     * Null until setmKeyword is called. cleanKeyword resets it to null, not to an empty string, so
     * readers must handle null.
     */
    private String mKeyword;//输入框  关键字
    /**
     * Starts false. setShowError switches it, and getIsShowError reports it to the models.
     */
    private boolean isShowError = false;
    private LoadErrorViewManager loadErrorViewManager; //错误提示管理器
    private CommonAdapter<OrderVo> listViewAdapter;//列表适配器
    /**
     * Filter parameters for the general list. Null until setParams is called; getParames returns
     * the same array reference.
     */
    private FieldFilterParameter[] parames;//筛选参数
    /**
     * Adapter for the "che_liang_diao_du" list. It must be set through setCheLiangDiaoDuAdapter
     * before its notify or add method is called, because both dereference it.
     */
    private CommonAdapter<VehicleSchedulingVo> cheLiangDiaoDuAdapter;
    /**
     * Returned by getMenuCreator only when the option type is exactly "che_liang_diao_du".
     */
    private SwipeMenuCreator cheLiangDiaoDuMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener cheLiangDiaoDuMenuItemClickListener;
    /**
     * Fallback listener: getMenuItemClickListener returns it for any option type other than
     * "che_liang_diao_du".
     */
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener;

    private SwipeMenuCreator peiSongJiaoZhangMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener peiSongJiaoZhangMenuItemClickListener;
    /**
     * Fallback creator: getMenuCreator returns it for any option type other than
     * "che_liang_diao_du".
     */
    private SwipeMenuCreator mSwipeMenuCreator;
    private OrderViewAnimation orderViewAnimation;
    /**
     * Passed to getOrderDatasModel.setParames on every getOrderDatas call. It is null until
     * setType runs.
     */
    private String mType;

    /**
     * Starts true. setGetDataOnLine changes it, and isGetOrderOnline reports it.
     */
    private boolean getDataOnLine = true;
    private CommonAdapter<PurchaseVo> daiRuKuDingDanAdapter;//待入库订单列表适配器
    private CommonAdapter<Move> daiQueRenDiaoBoAdapter;//待确认调拨列表适配器
    private CommonAdapter<SaleTotalOrderVo> jinRiSongHuoAdapter;
    /**
     * Null until setFieldFilters is called. It is kept apart from todayFieldFilters, which has its
     * own setter and getter.
     */
    private FieldFilter[] fieldFilters;
    private CommonAdapter<ReceiptVo> jinRiShouKuanAdapter;


    /**
     * Free-form string that only setListType and getListType touch. No default value is set.
     */
    private String listType;
    private FieldFilter[] todayFieldFilters;
    private FieldFilterParameter[] todayFieldFilterParameters;
    private CommonAdapter<DeliveryAccounts> peiSongJiaoZhangAdapter;
    /**
     * Null until the first getScreenManager call, which builds it from the activity and then
     * reuses it.
     */
    private ScreenManager screenManager;

    /**
     * Stored by setJinRiQianShouMenuCreator and returned by getJinRiQianShouMenuCreator.
     * getMenuCreator does not consult it.
     */
    private SwipeMenuCreator jinRiQianShouMenuCreator;
    private SwipeMenuCreator jinRiSongHuoMenuCreator;

    private SwipeMenuListView.OnMenuItemClickListener jinRiQianShouMenuItemClickListener;


    private SwipeMenuListView.OnMenuItemClickListener jinSongHuoMenuItemClickListener;

    /**
     * Adapter for the qianShouKeHu list. Its notify and add methods dereference it, so
     * setQianShouKeHuAdapter must run first.
     */
    private CommonAdapter<SaleCustomerVo> qianShouKeHuAdapter;
    private CommonAdapter<SaleGoodsVo> qianShouShangPinAdapter;


    /**
     * Written by setDaiShouKuanDingDanMenuCreator. getMenuCreator does not return it.
     */
    private SwipeMenuCreator daiShouKuanDingDanMenuCreator;
    private SwipeMenuListView.OnMenuItemClickListener daiShouKuanDingDanItemClickListener;



    /**
     * activity and view are assigned before the models are built, because each model constructor
     * receives them along with this controller. The customer picker is created eagerly here with a
     * false flag.
     */
    public LogisticalOrderActivityController(BaseActivity activity, LogisticalOrderActivityInterface view){
        this.activity = activity;
        this.view = view;
        generalMethodModel = new LogisticalOrderActivityGeneralMethodModel(activity,this,view);
        getOrderDatasModel = new LogisticalOrderActivityGetOrderDatasModel(activity,this,view);
        selectCustomerManager = new SelectCustomerManager(activity,false);
    }

    //创建搜索输入框Text监听
    @Override
    public void createEditTextViewTextChangeListener() {
        generalMethodModel.createEditTextViewTextChangeListener();
    }

    //创建ListView的Adapter
    @Override
    public void createListViewAdapter() {
        generalMethodModel.createListViewAdapter();
    }

    //创建ListView的OnItemClickListener
    @Override
    public void createListViewOnItemClickListener() {
        generalMethodModel.createListViewOnItemClickListener();
    }

    //创立列表滑动监听 检测列表滑动状态来确定当前ListView的滑动状态
    @Override
    public void createListViewMotionListener() {
        generalMethodModel.createListViewMotionListener();
    }


    //获取订单详细数据
    @Override
    public void getOrderDatas(int pos) {
        // The type is pushed to the model before loading so that each load uses the current mType.
        // Swapping these two lines would load with the parameters from the previous type.
        getOrderDatasModel.setParames(mType);
        getOrderDatasModel.loadingData(pos);
    }

    //同步数据
    @Override
    public void getSynchronizationData() {
        // Delegates entirely to getOrderDatasModel; this controller keeps no sync state.
        getOrderDatasModel.synchronizationData();
    }


    //创建网络状态View管理器
    @Override
    public void createLoadErroViewManager() {
        generalMethodModel.createLoadErrorViewManager();
    }

    @Override
    public String getKeyword() {
        // May return null, either before any keyword is set or after cleanKeyword.
        return mKeyword;
    }

    @Override
    public boolean getIsTemporary() {
        return isTemporary;
    }

    @Override
    public void setIsTemporary(boolean temporary) {
        // Models toggle this flag while a sort menu or filter dialog is open.
        this.isTemporary = temporary;
    }

    //获取排序枚举
    @Override
    public FieldOrder[] getFieldOrder() {
        return fieldOrder;
    }

    //获取加载是否进入错误模式
    @Override
    public boolean getIsShowError() {
        return isShowError;
    }

    //获取网络异常View处理器
    @Override
    public LoadErrorViewManager getLoadErrorViewManager() {
        // Returns whatever setmLoadErroViewManager last stored, or null if it was never called.
        return loadErrorViewManager;
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void setPage(int pageIndex) {
        // Stores pageIndex as given. Negative or out-of-range values are not rejected.
        page = pageIndex;
    }

    //设置输入框Text关键字
    @Override
    public void setmKeyword(String mKeyword) {
        this.mKeyword = mKeyword;
    }

    //设置排序枚举条件
    @Override
    public void setFieldOrder(FieldOrder[] fieldOrder) {
        this.fieldOrder = fieldOrder;
    }

    //设置是否进入加载失败模式
    @Override
    public void setShowError(boolean isShowError) {
        this.isShowError = isShowError;
    }

    @Override
    public void setmLoadErroViewManager(LoadErrorViewManager erroViewManager) {
        this.loadErrorViewManager = erroViewManager;
    }

    //跳转到创建订单
    @Override
    public void createNewOrder() {
        generalMethodModel.createNewOrder();
    }

    @Override
    public SelectCustomerManager getSelectCustomerManager() {
        // The constructor already builds this manager, so this branch creates a new one only if
        // the field is null at the time of the call.
        if (selectCustomerManager == null) {
            selectCustomerManager = new SelectCustomerManager(activity, false);
        }
        return selectCustomerManager;
    }

    @Override
    public void paiXu() {
        generalMethodModel.paiXu();
    }

    @Override
    public void shaiXuan() {
        generalMethodModel.shaiXuan();
    }

    //清空输入框的Text
    @Override
    public void cleanKeyword() {
        // The field is cleared before the view clears its input box, so that any code reading
        // getKeyword afterwards sees null.
        mKeyword = null;
        view.cleanKeyWord();
    }

    @Override
    public OrderViewAnimation getOrderViewAnimation() {
        return orderViewAnimation;
    }

    @Override
    public void setOrderViewAnimation(
            OrderViewAnimation orderViewAnimation) {
        this.orderViewAnimation = orderViewAnimation;
    }

    /**
     * 启动排序列表选项，并进行排序
     */
    @Override
    public void startPaiXu() {
        generalMethodModel.startPaiXu();
    }

    @Override
    public void createSlipLeftMenu() {
        generalMethodModel.createSlipLeftMenu();
    }

    @Override
    public void processIntent(Intent intent) {
        generalMethodModel.processIntent(intent);
    }

    @Override
    public void setType(String orderType) {
        this.mType = orderType;
    }

    @Override
    public void notifyListViewAdapterDatas(List<OrderVo> items) {
        // listViewAdapter stays null until setListViewAdapter is called, so calling this first
        // throws a NullPointerException. The same ordering rule applies to every notify and add
        // method below.
        listViewAdapter.notifyDataSetChanged(items);
    }

    @Override
    public void notifyCheLiangDiaoDuListViewAdapterDatas(List<VehicleSchedulingVo> items) {
        cheLiangDiaoDuAdapter.notifyDataSetChanged(items);
    }

    @Override
    public void addListViewAdapterDatas(List<OrderVo> items) {
        // addItems is given the new page of items, whereas notifyListViewAdapterDatas passes a
        // complete list.
        listViewAdapter.addItems(items);
    }

    @Override
    public void addCheLinagDiaoDuListViewAdapterDatas(List votes) {
        // Takes a raw List, so the element type is not checked when this compiles.
        cheLiangDiaoDuAdapter.addItems(votes);
    }

    @Override
    public void setParams(FieldFilterParameter[] parames) {
        this.parames = parames;
    }

    @Override
    public void setListViewAdapter(CommonAdapter<OrderVo> adapter) {
        this.listViewAdapter = adapter;
    }

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public FieldFilterParameter[] getParames() {
        // Returns the stored array itself, so callers that change its elements change the
        // controller's parameters too.
        return this.parames;
    }

    @Override
    public FieldFilter[] getFieldFilters() {
        return fieldFilters;
    }

    @Override
    public void setCheLiangDiaoDuAdapter(CommonAdapter<VehicleSchedulingVo> adapter) {
        this.cheLiangDiaoDuAdapter = adapter;
    }

    @Override
    public void setCheLiangDiaoDuMenuCreator(SwipeMenuCreator creator) {
        this.cheLiangDiaoDuMenuCreator = creator;
    }

    @Override
    public void setCheLiangDiaoDuMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        this.cheLiangDiaoDuMenuItemClickListener = listener;
    }

    @Override
    public void setPeiSongJiaoZhangMenuCreator(SwipeMenuCreator creator) {
        peiSongJiaoZhangMenuCreator = creator;
    }

    @Override
    public void setPeiSongJiaoZhangMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        this.peiSongJiaoZhangMenuItemClickListener = listener;
    }



    @Override
    public void setOrderListViewMenuCreator(SwipeMenuCreator creator) {
        this.mSwipeMenuCreator = creator;
    }

    @Override
    public void setOrderListViewMenuItemOnClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        this.mOnMenuItemClickListener = listener;
    }

    @Override
    public SwipeMenuCreator getMenuCreator(String mOptType) {//CHE_LIANG_DIAO_DU
        // Java's string switch matches exact, case-sensitive text and throws NullPointerException
        // on a null mOptType. For example, "che_liang_diao_du" gives cheLiangDiaoDuMenuCreator,
        // while "CHE_LIANG_DIAO_DU" or "" gives mSwipeMenuCreator.
        switch (mOptType) {
            case "che_liang_diao_du":
                return cheLiangDiaoDuMenuCreator;
            default:
                return mSwipeMenuCreator;
        }
    }

    @Override
    public SwipeMenuListView.OnMenuItemClickListener getMenuItemClickListener(String mOptType) {
        // Uses the same selection as getMenuCreator: the exact string "che_liang_diao_du" returns
        // the che-liang listener, any other non-null string returns mOnMenuItemClickListener, and
        // null throws.
        switch (mOptType) {
            case "che_liang_diao_du":
                return cheLiangDiaoDuMenuItemClickListener;
            default:
                return mOnMenuItemClickListener;
        }
    }

    @Override
    public void setGetDataOnLine(boolean getDataOnLine) {
        this.getDataOnLine = getDataOnLine;
    }

    @Override
    public boolean isGetOrderOnline() {
        return getDataOnLine;
    }

    @Override
    public void setDaiRuKuDingDanAdapter(CommonAdapter<PurchaseVo> adapter) {
        this.daiRuKuDingDanAdapter = adapter;
    }

    @Override
    public void notifyDaiRuKuDingDanListViewAdapterDatas(List<PurchaseVo> orderVos) {
        // daiRuKuDingDanAdapter must already be set by setDaiRuKuDingDanAdapter.
        daiRuKuDingDanAdapter.notifyDataSetChanged(orderVos);
    }

    @Override
    public void addDaiRuKuDingDanListViewAdapterDatas(List<PurchaseVo> purchaseVos) {
        daiRuKuDingDanAdapter.addItems(purchaseVos);
    }

    @Override
    public void notifyDaiQueRenDiaoBoListViewAdapterDatas(List<Move> move) {
        // daiQueRenDiaoBoAdapter must be set by setDaiQueRenDiaoBoAdapter before this call or the
        // add call.
        daiQueRenDiaoBoAdapter.notifyDataSetChanged(move);
    }

    @Override
    public void addDaiQueRenDiaoBoListViewAdapterDatas(List<Move> moves) {
        daiQueRenDiaoBoAdapter.addItems(moves);
    }

    @Override
    public void setDaiQueRenDiaoBoAdapter(CommonAdapter<Move> adapter) {
        this.daiQueRenDiaoBoAdapter = adapter;
    }

    @Override
    public void notifyJinRiSongHuo(List<SaleTotalOrderVo> orderVoVos) {
        // jinRiSongHuoAdapter is dereferenced here, so setJinRiSongHuoAdapter has to run first.
        jinRiSongHuoAdapter.notifyDataSetChanged(orderVoVos);
    }

    @Override
    public void setJinRiSongHuoAdapter(CommonAdapter<SaleTotalOrderVo> adapter) {
        this.jinRiSongHuoAdapter = adapter;
    }



    @Override
    public void addJinRiSongHuoListViewAdapterDatas(List<SaleTotalOrderVo> orderVos) {
        jinRiSongHuoAdapter.addItems(orderVos);
    }

    @Override
    public void setFieldFilters(FieldFilter[] fieldFilters) {
        this.fieldFilters = fieldFilters;
    }

    @Override
    public void notifyJinRiShouKuanListViewAdapter(List<ReceiptVo> orderVoVos) {
        // Requires setJinRiShouKuanAdapter to have stored an adapter.
        jinRiShouKuanAdapter.notifyDataSetChanged(orderVoVos);
    }

    @Override
    public void addJinRiShouKuanListViewAdapter(List<ReceiptVo> orderVoVos) {
        jinRiShouKuanAdapter.addItems(orderVoVos);
    }

    @Override
    public void setJinRiShouKuanAdapter(CommonAdapter<ReceiptVo> adapter) {
        this.jinRiShouKuanAdapter = adapter;
    }

    @Override
    public void setTodayFieldFilters(FieldFilter[] fieldFilters) {
        this.todayFieldFilters = fieldFilters;
    }

    @Override
    public FieldFilter[] getTodayFieldFilters() {
        // Returns the array stored by setTodayFieldFilters, or null if it was never set.
        return this.todayFieldFilters;
    }

    @Override
    public void setTodayFieldFilterParameters(FieldFilterParameter[] fieldFilters) {
        this.todayFieldFilterParameters = fieldFilters;
    }

    @Override
    public FieldFilterParameter[] getTodayFieldFilterParameters() {
        return this.todayFieldFilterParameters;
    }

    @Override
    public void setPeiSongJiaoZhangAdapter(CommonAdapter<DeliveryAccounts> adapter) {
        this.peiSongJiaoZhangAdapter = adapter;
    }

    @Override
    public void notifyPeiSongJiaoZhang(List<DeliveryAccounts> orderVoVos) {
        // Requires setPeiSongJiaoZhangAdapter to have stored an adapter.
        peiSongJiaoZhangAdapter.notifyDataSetChanged(orderVoVos);
    }

    @Override
    public void addPeiSongJiaoZhang(List<DeliveryAccounts> orderVoVos) {
        peiSongJiaoZhangAdapter.addItems(orderVoVos);
    }

    @Override
    public ScreenManager getScreenManager() {
        // Created on first request from the stored activity and then cached, so every caller
        // shares one ScreenManager.
        if (screenManager == null) {
            screenManager = new ScreenManager(activity);
        }
        return screenManager;
    }

    @Override
    public void setJinRiQianShouMenuCreator(SwipeMenuCreator creator) {
        this.jinRiQianShouMenuCreator = creator;
    }

    @Override
    public void setJinRiSongHuoMenuCreator(SwipeMenuCreator creator) {
        this.jinRiSongHuoMenuCreator = creator;
    }

    @Override
    public SwipeMenuCreator getJinRiQianShouMenuCreator() {
        return this.jinRiQianShouMenuCreator;
    }

    @Override
    public SwipeMenuCreator getJinRiSongHuoMenuCreator() {
        return this.jinRiSongHuoMenuCreator;
    }

    @Override
    public void setJinRiQiShouOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        this.jinRiQianShouMenuItemClickListener = listener;
    }

    @Override
    public void setJinSongHuoMenuOnItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        this.jinSongHuoMenuItemClickListener = listener;
    }

    @Override
    public void createDateFeildFilter(Date startDate, Date endDate) {
        // The controller keeps no dates. The model builds the date filter from the two Date values
        // it is given.
        getOrderDatasModel.createDateFieldFilter(startDate,endDate);
    }

    @Override
    public String getListType() {
        return this.listType;
    }

    @Override
    public void notifyQianShouKeHuAdapter(List<SaleCustomerVo> saleCustomerVos) {
        qianShouKeHuAdapter.notifyDataSetChanged(saleCustomerVos);
    }

    @Override
    public void addQianShouKeHuAdapter(List<SaleCustomerVo> saleCustomerVos) {
        qianShouKeHuAdapter.addItems(saleCustomerVos);
    }

    @Override
    public void setListType(String type) {
        this.listType = type;
    }

    @Override
    public void setQianShouKeHuAdapter(CommonAdapter<SaleCustomerVo> adapter) {
        this.qianShouKeHuAdapter = adapter;
    }

    @Override
    public void setQianShouShangPinAdapter(CommonAdapter<SaleGoodsVo> adapter) {
        this.qianShouShangPinAdapter = adapter;
    }

    @Override
    public void notifyQianShouShangPinAdapter(List goodsVoList) {
        // Takes a raw List, and setQianShouShangPinAdapter must have stored the adapter first.
        qianShouShangPinAdapter.notifyDataSetChanged(goodsVoList);
    }

    @Override
    public void addQianShouShangPinAdapter(List goodsVos) {
        qianShouShangPinAdapter.addItems(goodsVos);
    }

    @Override
    public void setDaiShouKuanDingDanMenuCreator(SwipeMenuCreator creator) {
        this.daiShouKuanDingDanMenuCreator = creator;
    }

    @Override
    public void setDaiShouKuanDingDanItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener) {
        this.daiShouKuanDingDanItemClickListener = listener;
    }
}
