/*
 * Shows a paged, searchable, sortable and filterable list of sales orders, with swipe actions to
 * collect payment or void an order and a path to start a new bill. Each reload goes through
 * loadingData, which builds its task from the shared fields mKeyword, isOnline, isTemporary,
 * mParams and sortOrders, so controls change a field and then call loadingData(0). Orders finished
 * elsewhere arrive by broadcast, or through setNewOrder before the view exists. They are moved to
 * the list head, and a silent sync follows whose success reloads page zero. EventBus events switch
 * among online, offline and temporary modes.
 */
package ue.ykx.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.CanTruckSaleDeleteAsyncTask;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.result.CanTruckSaleDeleteAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.me.SyncBusinessDataActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.EventOrder;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * @实现功能:销售单页面
 */
@NBSInstrumented
public class OrderFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Trace unit slot for the performance instrumentation hooks; it is not read within this class.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Row adapter behind the list. Page-zero loads replace its contents and later pages append.
     * Broadcasts insert single rows at the head, and voiding a temporary order removes one row.
     */
    private CommonAdapter<OrderVo> orderAdapter;
    /**
     * The sort button currently showing an arrow; onSortButtonChanged turns its arrow off when a
     * different button is chosen.
     */
    private OrderButton sortButton;
    /**
     * Pull-to-refresh list with swipe menus; the swipe, click, refresh and last-item listeners are
     * all attached in initListView.
     */
    private PullToRefreshSwipeMenuListView orderListView;
    /**
     * Shows or hides the error view over the list; created last in initViews because it takes the
     * list view.
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Shows the customer picker used by selectCustomerAndBill.
     */
    private SelectCustomerManager selectCustomerManager;
    /**
     * Hosts the filter screen; its compare() is used to skip a reload when the chosen filters
     * equal mParams.
     */
    private ScreenManager screenManager;
    /**
     * Cancels any active edit state before clicks and item taps are handled.
     */
    private EditStatusManager editStatusManager;
    //全部、未开单、销售单、销售退单容器控件
    private View orderLayout;
    /**
     * Created on the first ob_order click with the order-type container, the list and the clicked
     * button, then reused.
     */
    private OrderViewAnimation orderViewAnimation;
    //新增销售单
    private OrderVo newOrder;
    //新增的多张单据
    private List<OrderVo> newOrders;
    //页码
    private int pageIndex;
    //排序
    private FieldOrder[] sortOrders;
    //查询的关键字
    private String mKeyword;
    //过滤
    private FieldFilterParameter[] mParams = {LoadOrderFieldFilterParameterListAsyncTask.debtOrderFieldFilterParameter};
    //是否是第一次加载
    private boolean isFirstLoad = true;
    /**
     * True when the list shows temporary orders. It changes the swipe menu layout, row rendering,
     * how a void updates the list and which activity results reload. onCreateView always resets it
     * to false; only EventBus events and the tv_temporary click set it true.
     */
    private boolean isTemporary = false;
    /**
     * Passed to the list task and to order details; true only when the network is up and the login
     * has mgmtApp authorization, or after an online event.
     */
    private boolean isOnline = false;
    /**
     * Read from the principal in onCreateView and taken as true when that returns null; the swipe
     * menu gets a void button only when it is true.
     */
    private Boolean enableDeleteOrder;
    //选择客户时是否显示全部客户
    private boolean isAllCustomerVisible = true;
    /**
     * Either 0 or 1, written to preferences under user/mnum by checkHandOverAccounts just before
     * billing starts.
     */
    private int handOverStatus = 0;
    /**
     * Last mode name received by onEventOrder; kept between events so an event with an empty name
     * reuses it.
     */
    public String  mName = null;
    /**
     * Mirrors the is_receipt preference, reread on every menu build and receipt tap; true blocks
     * receipts, giving a grey button and a toast asking for the permission.
     */
    private Boolean canReceipt=false;
    //系统参数：canAppBillingChangeMold
    private boolean canChangeBillingMold = false;
    //单据完成及页面显示广播接收者
    private BroadcastReceiver orderBroadcastReceiver = new BroadcastReceiver() {
        // Each finish action carries the saved order under its own extra key (a list for the mix
        // action); the show-fragment action only repaints existing rows.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ue.ykx.broadcast.order.finish".equals(intent.getAction())) {
                OrderVo order = (OrderVo) intent.getSerializableExtra("serializable");
                if (order != null) {
                    // A null or zero debt clears mParams, so the reload that follows the sync runs
                    // without the starting filter and can still return this order.
                    if (order.getDebtMoney() == null || order.getDebtMoney().doubleValue() == 0.00) {
                        mParams = null;
                    }
                    // Inserted locally at index 0 and scrolled to before the sync, so the order is
                    // visible at once.
                    orderAdapter.addItem(0, order);
                    orderListView.setSelection(0);
                    // Silent sync; on success it calls loadingData(0), which replaces the adapter
                    // rows with the loaded results.
                    syncData(false);
                }
            } else if (BroadcastManager.getShowFragmentAction(OrderFragment.this).equals(intent.getAction())) {
                // Rows are redrawn from current data without a reload.
                orderAdapter.notifyDataSetChanged();
            }
            if("ue.ykx.broadcast.order.mix.finish".equals(intent.getAction())){
                // Each entry is inserted at index 0 in turn, so the list ends up reversed at the
                // head. Example: [X, Y] leaves Y first and X second.
                List<OrderVo> mixOrders = (List<OrderVo>) intent.getSerializableExtra("serializable");
                if (mixOrders != null) {
                    for (OrderVo order : mixOrders) {
                        if (order.getDebtMoney() == null || order.getDebtMoney().doubleValue() == 0.00) {
                            mParams = null;
                        }
                        orderAdapter.addItem(0, order);
                    }
                    // Scroll and sync run once for the whole batch rather than once per order.
                    orderListView.setSelection(0);
                    syncData(false);
                }
            } else if (BroadcastManager.getShowFragmentAction(OrderFragment.this).equals(intent.getAction())) {
                orderAdapter.notifyDataSetChanged();
            }
            if ("ue.ykx.broadcast.add.order.finish".equals(intent.getAction())) {
                // Added orders arrive under the add_serializable key and get the same insert,
                // scroll and sync steps as the single-order case.
                OrderVo order = (OrderVo) intent.getSerializableExtra("add_serializable");
                if (order != null) {
                    if (order.getDebtMoney() == null || order.getDebtMoney().doubleValue() == 0.00) {
                        mParams = null;
                    }
                    orderAdapter.addItem(0, order);
                    orderListView.setSelection(0);
                    syncData(false);
                }
            } else if (BroadcastManager.getShowFragmentAction(OrderFragment.this).equals(intent.getAction())) {
                orderAdapter.notifyDataSetChanged();
            }
            if ("ue.ykx.broadcast.return.order.finish".equals(intent.getAction())) {
                // Return orders arrive under the return_serializable key and get the same insert,
                // scroll and sync steps.
                OrderVo order = (OrderVo) intent.getSerializableExtra("return_serializable");
                if (order != null) {
                    if (order.getDebtMoney() == null || order.getDebtMoney().doubleValue() == 0.00) {
                        mParams = null;
                    }
                    orderAdapter.addItem(0, order);
                    orderListView.setSelection(0);
                    syncData(false);
                }
            } else if (BroadcastManager.getShowFragmentAction(OrderFragment.this).equals(intent.getAction())) {
                orderAdapter.notifyDataSetChanged();
            }
        }
    };

    //控制在加载订单列表数据时，是显示错误view还是显示数据view
    public boolean isShowError = false;

    //侧滑按钮构建器
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // Builds the swipe buttons for one row, and their order sets the index the click listener
        // sees. Outside temporary mode the receipt button is index 0 and the void button index 1.
        // In temporary mode only the void button exists, so it becomes index 0.
        @Override
        public void create(SwipeMenu menu, int position) {
            OrderVo item = orderAdapter.getItem(position);
            // A null row gets an empty menu.
            if (item == null) {
                return;
            }
            // Reread at each build so a preference change shows without recreating the fragment.
            canReceipt = SharedPreferencesUtils.getBoolean(getActivity(), "name", "is_receipt", false);
            if (isTemporary) {
                //若是暂存单隐藏收款按钮
            } else {
                // create "receipts" item
                SwipeMenuItem receipts = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item width
                receipts.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                // set item title
                receipts.setTitle(R.string.receipts);
                // set item title fontsize
                receipts.setTitleSize(Common.SWIPE_SIZE);
                // set item title font color
                receipts.setTitleColor(Color.WHITE);
                // The colour only signals state; the click listener repeats its own checks. Grey
                // when the order is not receivable or receipts are blocked; main colour only for a
                // receivable order with receipts allowed.
                if(BooleanUtils.isTrue(item.isReceivable())){
                    //单据可收款
                    if (BooleanUtils.isTrue(canReceipt)) {
                        //设置禁止收款时显示灰色背景
                        receipts.setBackground(R.color.selected_gray);
                    } else {
                        receipts.setBackground(R.color.main_color);
                    }
                }else{
                    //单据不可收款时显示灰色背景
                    receipts.setBackground(R.color.selected_gray);
                }
                // add to menu
                menu.addMenuItem(receipts);
            }
            //在启用销售单删除的前提下才渲染此功能，否则一律不显示
            if (BooleanUtils.isTrue(enableDeleteOrder)) {
                // create "rejected" item
                SwipeMenuItem rejectedItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item width
                rejectedItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                // set item title
                rejectedItem.setTitle(R.string.rejected);
                // set item title fontsize
                rejectedItem.setTitleSize(Common.SWIPE_SIZE);
                // set item title font color
                rejectedItem.setTitleColor(Color.WHITE);
                // isNotFalse counts null as a truck sale, so an order with no flag follows
                // truck-sale rules; isVan is true only for an explicit false.
                boolean isTruckSale = BooleanUtils.isNotFalse(item.getIsTruckSale());//车销情况，包括默认值null或true
                boolean isVan = BooleanUtils.isFalse(item.getIsTruckSale());//非车销情况
                // The highlighted void colour needs one of three cases. A truck sale that is
                // finished; a truck-sale owe-goods order that is not rejected; or an explicit
                // non-truck order that is created. All other rows get the plain rejected colour.
                if ((isTruckSale && Order.Status.finished.equals(item.getStatus()))//车销，已完成状态
                        || (isTruckSale && Order.Type.oweGoodsOrder.equals(item.getType()) && !Order.Status.rejected.equals(item.getStatus()))//车销，欠货单，非已作废状态
                        || (isVan && Order.Status.created.equals(item.getStatus()))) {//非车销，已记录状态
                    //当前操作人是自己时显示可删除背景
                    if (!StringUtils.isEmpty(item.getOperator()) && (!StringUtils.isNotEmpty(item.getOperator()) || item.getOperator().equals(PrincipalUtils.getId(getActivity())))) {
                        // The operator test comes down to a non-empty operator equal to the
                        // logged-in user's id: operator u1 with user u1 gets delete_back, operator
                        // u2 gets the plain colour.
                        rejectedItem.setBackground(R.color.delete_back);
                    } else {
                        rejectedItem.setBackground(R.color.rejected);
                    }
                } else {//其余情况显示默认背景
                    rejectedItem.setBackground(R.color.rejected);
                }
                // add to menu
                menu.addMenuItem(rejectedItem);
            }
        }
    };
    //侧滑按钮点击监听
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // The row is looked up by position at click time, so it reflects the adapter's current
            // contents.
            final OrderVo orderVo = orderAdapter.getItem(position);
            switch (index) {
                case 0:
                    // In temporary mode index 0 is the void button, so temporary orders go
                    // straight to rejectOrder with no dialog and no server check.
                    if (BooleanUtils.isTrue(isTemporary) && (orderVo != null)) {
                        rejectOrder(orderVo, position);
                        return false;
                    } else {
                        //进入收款界面：
                        //若有管理APP，则不进行判断流程，直接进入收款界面
                        //若无管理APP，则进入判断流程，1、判断签到，2、判断是否禁止收款，都满足才能进入收款界面
                        canReceipt = SharedPreferencesUtils.getBoolean(getActivity(), "name", "is_receipt", false);
                        // With mgmtApp authorization the sign-in and permission checks are
                        // skipped.
                        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
                            startReceipts(orderVo);
                            break;
                        }
                        //判断是否需要签到、签退
                        SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                            // These callbacks may arrive after the tap; orderVo is final so it can
                            // be used inside them.
                            @Override
                            public void needToSignInAndSignOut(boolean needToSignInOrNot) {
                                if (needToSignInOrNot) {
                                    //需要签到、签退，进行签到、签退判断
                                    SignInAndSignOutUtils.checkSignIn(getActivity(), orderVo.getCustomer(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                        @Override
                                        public void checkSignInCallback(boolean isSignIn, String customerName) {
                                            // Receipts open only after sign-in is confirmed and
                                            // canReceipt is false; canReceipt holds the value read
                                            // before the checks started.
                                            if (isSignIn) {
                                                //判断是否禁止收款
                                                if(BooleanUtils.isTrue(canReceipt)) {
                                                    ToastUtils.showLong("请打开后台订单收款权限！");
                                                }else{
                                                    startReceipts(orderVo);
                                                }
                                            } else {
                                                ToastUtils.showLong(R.string.please_sign_in_at_first);
                                            }
                                        }

                                        @Override
                                        public void canNotCheckSignInOrNot() {
                                            // Shown when the sign-in state cannot be confirmed.
                                            ToastUtils.showLocation("无法确认是否已签到,请在检查网络设置后再重试");
                                        }
                                    });
                                } else {
                                    //不需要签到、签退
                                    if(BooleanUtils.isTrue(canReceipt)) {
                                        // Same permission gate as the signed-in path, used when no
                                        // sign-in is required.
                                        ToastUtils.showLong("请打开后台订单收款权限！");
                                    }else{
                                        startReceipts(orderVo);
                                    }
                                }
                            }

                            @Override
                            public void canNotCheckNeedToSignOrNot() {
                                // Shown when it cannot be determined whether sign-in is required.
                                ToastUtils.showLocation("无法确认是否需要签到,请在检查网络设置后再重试");
                            }
                        });
                    }
                    break;
                case 1:
                    // Only pushed orders go on to the void checks; an unpushed order gets a toast.
                    // A pushed order that fails the checks below gets no message.
                    if (BooleanUtils.isTrue(orderVo.getIsPushed())) {
                        // The operator must be non-empty and equal to the logged-in user, and the
                        // status must not be rejected.
                        if (StringUtils.isNotEmpty(orderVo.getOperator()) && orderVo.getOperator().equals(PrincipalUtils.getId(getActivity())) && !Order.Status.rejected.equals(orderVo.getStatus())) {
                            //已推送、操作人是自己且未作废的单据才可作废
                            if ((BooleanUtils.isNotFalse(orderVo.getIsTruckSale()) && Order.Status.finished.equals(orderVo.getStatus())) || (BooleanUtils.isNotFalse(orderVo.getIsTruckSale()) && Order.Type.oweGoodsOrder.equals(orderVo.getType()))) {
                                //车销-已完成状态或车销-欠货单
                                DialogUtils.commonDialog(getActivity(), R.string.dialog_title_rejected_order, R.string.dialog_rejected_order, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming leads to the server check in
                                        // loadOverAccountInfo, which calls rejectOrder only when
                                        // the answer is "0".
                                        loadOverAccountInfo(orderVo, position);
                                    }
                                });
                            } else if (BooleanUtils.isFalse(orderVo.getIsTruckSale()) && Order.Status.created.equals(orderVo.getStatus())) {
                                //已记录状态
                                DialogUtils.commonDialog(getActivity(), R.string.dialog_title_rejected_order, R.string.dialog_rejected_order, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Non-truck created orders take the same confirm and
                                        // server-check path.
                                        loadOverAccountInfo(orderVo, position);
                                    }
                                });
                            }
                        }
                    } else {
                        ToastUtils.showLong(R.string.order_no_sync_not_rejected);
                    }

                    break;
            }
            return false;
        }

        // Opens receipts only for a non-null, receivable order, passing the fixed receipt_type
        // code with the order and customer ids. The request code Common.ORDER_RECEIPTS makes
        // onActivityResult reload page zero on both OK and cancel.
        private void startReceipts(OrderVo orderVo) {
            if (orderVo != null && orderVo.isReceivable()) {
                Bundle bundle = new Bundle();
                bundle.putInt("receipt_type", 21);
                bundle.putString("order_id", orderVo.getId());
                bundle.putString("customer_id", orderVo.getCustomer());
                startActivityForResult(ReceiptsActivity.class, bundle, Common.ORDER_RECEIPTS);
            }
        }
    };
    //listView条目点击事件
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // A pending edit is cancelled before leaving the list.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            OrderVo order = orderAdapter.getItem(position);
            bundle.putString("id", order.getId());
            bundle.putBoolean("if_on_line", isOnline);
            // temporary_order falls back to false when the order's flag is null.
            bundle.putBoolean("temporary_order", order.getIsTemporary() != null ? order.getIsTemporary() : false);
            // Request code 0 is not among the codes that onActivityResult reloads for on OK or
            // cancel.
            startActivityForResult(OrderDetailsActivity.class, bundle, 0);
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    //上拉、下拉刷新事件监听
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>
            onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down restarts at page 0 and replaces all rows.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up asks for pageIndex, which the previous load's callback moved forward.
            loadingData(pageIndex);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.order.OrderFragment", container);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_order, container, false);
        // The getter is called twice; a null result becomes true, so deleting is on unless the
        // principal turns it off.
        enableDeleteOrder = PrincipalUtils.getEnableDeleteOrder(getActivity()) != null ? PrincipalUtils.getEnableDeleteOrder(getActivity()) : true;

        //若有无欠款的新增单据或多张新增单据，则取消欠款单筛选条件
        if ((newOrder != null && (newOrder.getDebtMoney() == null || newOrder.getDebtMoney().doubleValue() == 0.00)) || (newOrders != null && newOrders.size() > 0)) {
            // Orders handed in through setNewOrder before this point matter here. A new order
            // without debt, or any stored list of new orders, clears the starting filter.
            mParams = null;
        }
        //若选择了仓库，则替换默认的筛选条件
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity()))) {
            // A saved warehouse overrides both the default filter and the clear above. It filters
            // order_date from getFirstSecondOfSevenMonth up to the last second of today.
            mParams = null;
            long begin = DateUtils.getFirstSecondOfSevenMonth().getTime();
            long end = DateUtils.getLastSecondOfToday().getTime();//今日最后一秒
            mParams = new FieldFilterParameter[]{
                    new FieldFilterParameter("order_date", "order_datebegin_date", "本月", FieldFilter.ge("order_date", begin, "o")),
                    new FieldFilterParameter("order_date", "order_dateend_date", "本月", FieldFilter.le("order_date", end, "o")),
            };
        }
        // The settings load runs alongside the list load; canChangeBillingMold stays false until
        // its callback.
        loadSettings();
        initBroadcast();
        // Views must exist before loadingData, which uses the adapter, the list and the error view
        // manager.
        initViews(view);
        // Mode flags are set before the first load because LoadOrderListAsyncTask receives them at
        // construction.
        if (NetworkUtils.isAvailable(getActivity())) {
            if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
                isTemporary = false;
                isOnline = true;
            } else {
                isTemporary = false;
                isOnline = false;
            }
        } else {
            isTemporary = false;
            isOnline = false;
        }
        showLoading();
        loadingData(0);
        // Registered once per created view; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.order.OrderFragment");
        return view;
    }

    private void initBroadcast() {
        // One receiver handles four finish actions plus this fragment's show action; onDestroy
        // unregisters it.
        BroadcastManager.registerReceiver(orderBroadcastReceiver,
                "ue.ykx.broadcast.order.mix.finish",
                "ue.ykx.broadcast.order.finish",
                "ue.ykx.broadcast.add.order.finish",
                "ue.ykx.broadcast.return.order.finish",
                BroadcastManager.getShowFragmentAction(this));//显示此页面
    }

    /**
     * 改变在线、离线、暂存状态
     *
     * @param event 事件类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOrder(EventOrder event) {
        // An event with an empty name keeps the previous mName and reloads in that mode.
        if (StringUtils.isNotEmpty(event.getName())) {
            mName = event.getName();
        }
        if (StringUtils.isNotEmpty(mName)) {
            // A name other than these three leaves both flags unchanged but still triggers the
            // reload below.
            switch (mName) {
                case"在线":
                    isTemporary = false;
                    isOnline = true;
                break;
                case "离线":
                    isOnline = false;
                    isTemporary = false;
                break;
                case "暂存":
                    isOnline = false;
                    isTemporary = true;
                break;
            }
            // Restarts at page 0 with the loading view so rows from the previous mode are
            // replaced.
            showLoading();
            loadingData(0);
        }
    }

    // region 加载系统参数
    /**
     * 加载系统参数
     */
    private void loadSettings() {
        // The callback dismisses the loading view in every branch.
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(getActivity());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    // A failed load is reported through handleMessage with Common.LOAD; the
                    // settings keep their defaults.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        applySettings(result.getSettings());
                    }
                } else {
                    // A null result shows the fallback loading_user_fail text.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 应用加载到的系统参数
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        // Only canAppBillingChangeMold is read and other codes are ignored. Boolean.valueOf yields
        // true only for "true" in any case, so "TRUE" gives true while "1" or null give false.
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                switch (entry.getKey()) {
                    case canAppBillingChangeMold:
                        canChangeBillingMold = Boolean.valueOf(entry.getValue().getValue());
                        break;
                }
            }
        }
    }
    // endregion

    // region 初始化Views
    private void initViews(View view) {
        // initAdapter must run before initListView, which attaches the adapter. initListView must
        // run before initSearch and the error view manager, since both take orderListView.
        selectCustomerManager = new SelectCustomerManager(getActivity(), false);
        screenManager = new ScreenManager(getActivity());
        initSortButton(view);
        initAdapter();
        initListView(view);
        initSearch(view);
        initOrderLayout(view);
        initClickListeners(view);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, orderListView);
    }

    /**
     * 初始化排序按钮
     */
    private void initSortButton(View view) {
        // The default sort is order date descending. The checked state and down arrow set here
        // match it, so the first tap toggles from that state.
        sortOrders = LoadOrderListAsyncTask.orderDateDescOrders;
        OrderButton ob = (OrderButton) view.findViewById(R.id.ob_billing_time);
        ob.orderSelectOn(R.mipmap.arrow_desc);
        ob.setChecked(true);
        sortButton = ob;
    }

    /**
     * 初始化搜索关键字输入
     */
    private void initSearch(View view) {
        EditText etFind = (EditText) view.findViewById(R.id.et_find);
        etFind.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String keyword) {
                // Each reported keyword is stored and the list restarts at page 0; no loading view
                // is shown for these reloads.
                mKeyword = keyword;
                loadingData(0);
            }
        });
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Created here because it needs the list view from initListView.
        editStatusManager = new EditStatusManager(getActivity(), view, orderListView);
    }

    /**
     * 初始化订单容器控件
     */
    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // convert runs per bound row and reads isTemporary at bind time, so a mode change repaints
        // rows once the adapter refreshes.
        orderAdapter = new CommonAdapter<OrderVo>(getActivity(), R.layout.item_order) {
            @Override
            public void convert(int pos, ViewHolder holder, OrderVo order) {
                // Temporary rows show the plain customer name, other rows the name tagged by
                // Utils.addSourceOrderTag. An empty name shows unknown_customer in grey.
                if (StringUtils.isNotEmpty(order.getCustomerName())) {
                    holder.setTextColor(R.id.txt_customer_name, getColor(R.color.common_text_black));
                    if (isTemporary) {
                        // 暂存单只显示客户名称
                        holder.setText(R.id.txt_customer_name, order.getCustomerName());
                    } else {
                        holder.setText(R.id.txt_customer_name, Utils.addSourceOrderTag(getActivity(), order));
                    }
                } else {
                    holder.setTextColor(R.id.txt_customer_name, getColor(R.color.gray_text));
                    holder.setText(R.id.txt_customer_name, getString(R.string.unknown_customer));
                }
                holder.setDate(R.id.txt_date, order.getOrderDate());
                // Temporary rows hide the status, divider and centre block and show only the
                // quantity row. Normal rows restore them, which is needed because row views are
                // reused across modes.
                if (isTemporary) {
                    holder.getView(R.id.txt_status).setVisibility(View.GONE);
                    holder.getView(R.id.v_line_one).setVisibility(View.GONE);
                    holder.getView(R.id.layout_center).setVisibility(View.GONE);
                    holder.getView(R.id.tr_temporary_total).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_temporary_total, order.getTotalQty());
                } else {
                    holder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                    holder.getView(R.id.v_line_one).setVisibility(View.VISIBLE);
                    holder.getView(R.id.layout_center).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_temporary_total).setVisibility(View.GONE);
                    holder.setText(R.id.txt_status, Utils.getOrderStatus(getActivity(), order.getStatus()));
                    holder.setText(R.id.txt_no, Utils.addTag(getActivity(), order));
                    holder.setText(R.id.txt_total, order.getTotalQty());
                }
                // Total and receivable amounts are formatted with digit grouping.
                holder.setText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
                holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney()));
                //设置上下间距
                holder.setPaddingRC(12, getCount());

                // This colour pass runs after the text is set and overrides the name colour chosen
                // above. Outside temporary mode a receivable order shows its name and date in
                // num_text.
                if (isTemporary) {
                    if (StringUtils.isNotEmpty(order.getCustomerName())) {
                        holder.setTextColor(R.id.txt_customer_name, getColor(R.color.common_text_black));
                    } else {
                        holder.setTextColor(R.id.txt_customer_name, getColor(R.color.gray_text));
                    }
                    holder.setTextColor(R.id.txt_date, getColor(R.color.common_gray_text));
                } else {
                    if (order.isReceivable()) {
                        holder.setTextColor(R.id.txt_customer_name, getColor(R.color.num_text));
                        holder.setTextColor(R.id.txt_date, getColor(R.color.num_text));
                    } else {
                        if (StringUtils.isNotEmpty(order.getCustomerName())) {
                            holder.setTextColor(R.id.txt_customer_name, getColor(R.color.common_text_black));
                        } else {
                            holder.setTextColor(R.id.txt_customer_name, getColor(R.color.gray_text));
                        }
                        holder.setTextColor(R.id.txt_date, getColor(R.color.common_gray_text));
                    }
                }
            }
        };
    }

    /**
     * 初始化ListView
     */
    private void initListView(View view) {
        // 绑定视图
        orderListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_order);
        // 加载数据适配器与监听事件
        orderListView.setAdapter(orderAdapter);
        // 设置刷新类型
        orderListView.setMode(PullToRefreshBase.Mode.BOTH);
        //显示回到顶部
        orderListView.setShowBackTop(true);
        // 绑定监听事件
        // 侧滑菜单
        orderListView.setMenuCreator(mSwipeMenuCreator);
        // 展现出来的菜单的（点击）监听事件
        orderListView.setOnMenuItemClickListener(mOnMenuItemClickListener);
        // listView条目点击监听
        orderListView.setOnItemClickListener(onItemClickListener);
        // 刷新监听
        orderListView.setOnRefreshListener(onRefreshListener);
        //滑动到最后一项时加载更多
        orderListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row also loads the next page; the list's refresh state is
                // cleared in the load callback.
                loadingData(pageIndex);
            }
        });
    }

    /**
     * 初始化按钮的监听事件
     */
    private void initClickListeners(View view) {
        // Only these four ids are wired here; ob_billing_time and ob_status reach the default
        // branch of onClick as sort buttons.
        setViewClickListener(R.id.ob_order, view, this);
        setViewClickListener(R.id.ob_screen, view, this);
        setViewClickListener(R.id.ob_billing_time, view, this);
        setViewClickListener(R.id.ob_status, view, this);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Any pending edit is cancelled before the click is handled.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.ob_order:
                //全部、未开单、销售单、销售退单
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, orderListView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                //筛选按钮
                screenManager.show(LoadOrderFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // The filter screen opens with the current mParams; a reload happens only
                        // when the returned filters differ.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.iv_add:
                // customerApp logins stop here with a toast.
                if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.customerApp)) {
                    ToastUtils.showShort("缺少客户端接口");
                    break;
                }
                // A billingOnlyMy permission limits the picker to the user's own customers. Once
                // set to false, the flag stays false for this instance.
                List<RoleAppPermission> ks =  PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(ks)) {
                    for (RoleAppPermission k :
                            ks) {
                        if (k == null || k.getCode() == null) {
                            continue;
                        }
                        if (k.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {
                            //只能为自己的客户开单
                            isAllCustomerVisible = false;
                            break;
                        }
                    }
                }
                // 没有网络则跳过交账检查，直接进入选择客户
                if (NetworkUtils.isAvailable(getActivity())) {
                    // With a network the hand-over check runs first and decides whether the picker
                    // opens.
                    checkHandOverAccounts();
                } else {
                    selectCustomerAndBill();
                }
                break;
            case R.id.tv_sync:
                //同步业务数据
                startActivityForResult(SyncBusinessDataActivity.class, Common.SYNC_CODE);
                break;
            case R.id.tv_temporary:
                //暂存
                if (isTemporary) {
                    // Toggles temporary mode and reloads page 0; the swipe menu and row layout
                    // follow the new flag.
                    isTemporary = false;
                } else {
                    isTemporary = true;
                }
                loadingData(0);
                break;
            default:
                // Any OrderButton not handled above is treated as a sort button.
                if (view instanceof OrderButton) {
                    onSortButtonChanged((OrderButton) view);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 筛选界面是否正在显示
     */
    public boolean getIsShowScreenFragment() {
        // Returns false before the views are created.
        if (screenManager == null) {
            return false;
        } else {
            return screenManager.getFragment(ScreenFragment.class).isVisible();
        }
    }

    /**
     * 选择客户界面是否正在显示
     */
    public boolean getIsShowSelectCustomerFragment() {
        if (selectCustomerManager == null) {
            return false;
        } else {
            return selectCustomerManager.getFragment(SelectCustomerFragment.class).isVisible();
        }
    }
    // endregion

    // region 加载订单列表
    public void loadingData(final int pageIndex) {
        // The task copies the filter fields at construction, so later changes affect only the next
        // call. The pageIndex parameter shadows the field, which is written only through
        // OrderFragment.this.
        LoadOrderListAsyncTask task = new LoadOrderListAsyncTask(getActivity(), pageIndex,
                mKeyword, isOnline, isTemporary, mParams, sortOrders);
        // isShowError is false for the very first call and true for every later one, because it is
        // set only after execute.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(getActivity(), pageIndex, isShowError) {
            @Override
            public void callback(List<OrderVo> orders, int count) {
                boolean isMovedOrder = false;
                //若有本地新增的销售单，则需要去除其在读取结果中的重复项
                if (newOrder != null) {
                    //读取的销售单集合中若有相同ID，则去除，并将新增的销售单放置列表头显示
                    if (CollectionUtils.isNotEmpty(orders)) {
                        // A result with newOrder's id is dropped and newOrder goes to index 0.
                        // newOrder is then cleared whether or not it was found, so it is used for
                        // one load only.
                        for (int i = 0; i < orders.size(); i++) {
                            OrderVo item = orders.get(i);
                            if (item != null && item.getId().equals(newOrder.getId())) {
                                orders.remove(i);
                                orders.add(0, newOrder);
                                break;
                            }
                        }
                    }
                    newOrder = null;
                    isMovedOrder = true;
                } else if (CollectionUtils.isNotEmpty(newOrders)) {
                    if (CollectionUtils.isNotEmpty(orders)){
                        // Each new order removes at most one result with the same id, then all new
                        // orders go in front. Example: results [A, B, C] with new [B, D] become
                        // [A, C], then [B, D, A, C].
                        for(OrderVo order:newOrders){
                            Iterator<OrderVo> iterator = orders.iterator();
                            while (iterator.hasNext()){
                                if (iterator.next().getId().equals(order.getId())){
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    }
                    orders.addAll(0,newOrders);
                    newOrders = null;
                    isMovedOrder = true;
                }
                // Page 0 replaces rows and sets pageIndex to 1; later pages append and move
                // forward by count. Example: after a first load pageIndex is 1, and a next load
                // reporting count 1 makes it 2.
                if (pageIndex == 0) {
                    // The no-data toast is skipped in temporary mode, where an empty list is
                    // normal.
                    if (CollectionUtils.isEmpty(orders) && !isTemporary) {
                        ToastUtils.showLong(R.string.not_order_data);
                    }
                    orderAdapter.notifyDataSetChanged(orders);
                    OrderFragment.this.pageIndex = 1;
                } else {
                    orderAdapter.addItems(orders);
                    OrderFragment.this.pageIndex += count;
                }
                orderListView.onRefreshComplete();
                // The error view is hidden when there are rows, or when an empty result comes in
                // temporary or online mode. An empty offline result leaves the error view as it is
                // here.
                if (CollectionUtils.isNotEmpty(orders)) {
                    loadErrorViewManager.hide();
                } else if (CollectionUtils.isEmpty(orders) && BooleanUtils.isTrue(isTemporary)) {
                    // 暂存单无数据时也隐藏错误视图
                    loadErrorViewManager.hide();
                } else if (CollectionUtils.isEmpty(orders) && BooleanUtils.isTrue(isOnline)) {
                    // 在线单无数据时也隐藏错误视图
                    loadErrorViewManager.hide();
                }
                dismissLoading();
                // A sync follows once new orders have been placed; its success reloads page 0
                // again.
                if (isMovedOrder) {
                    syncData(false);
                }
                //若是第一次加载且无结果
                if (isFirstLoad && CollectionUtils.isEmpty(orders)) {
                    //若未筛选仓库，则取消筛选条件进行第二次查询
                    if (StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(getActivity()))) {
                        // Retried once without filters. The load is asynchronous, so isFirstLoad
                        // is already false when the retry's callback runs and it cannot retry
                        // again.
                        mParams = null;
                        loadingData(0);
                    }
                }
                isFirstLoad = false;
            }

            @Override
            public void loadError(String message) {
                // The error view's retry button shows the loading view and restarts at page 0.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
        isShowError = true;
    }
    // endregion

    // region 功能
    // region 排序按钮被选择时触发
    private void onSortButtonChanged(OrderButton ob) {
        // Checked means descending with the down arrow, unchecked means ascending. For an id other
        // than these two, sortOrders is kept but the arrow still changes and the list reloads.
        int id;
        if (ob.isChecked()) {
            id = R.mipmap.arrow_desc;
            switch (ob.getId()) {
                case R.id.ob_billing_time:
                    sortOrders = LoadOrderListAsyncTask.orderDateDescOrders;
                    break;
                case R.id.ob_status:
                    sortOrders = LoadOrderListAsyncTask.statusDescOrders;
                    break;
            }
        } else {
            id = R.mipmap.arrow_asc;
            switch (ob.getId()) {
                case R.id.ob_billing_time:
                    sortOrders = LoadOrderListAsyncTask.orderDateAscOrders;
                    break;
                case R.id.ob_status:
                    sortOrders = LoadOrderListAsyncTask.statusAscOrders;
                    break;
            }
        }
        // Only one sort button shows an arrow at a time.
        if (sortButton != null && !sortButton.equals(ob)) {
            sortButton.orderSelectOff();
        }
        ob.orderSelectOn(id);
        sortButton = ob;
        loadingData(0);
    }
    //endregion

    /**
     * 静默同步销售单,同步成功，则重新加载其他条目的销售单数据
     */
    public void syncData(boolean isShowDialog) {
        // True shows a loading dialog and success toasts; false runs silently. The loading message
        // is updated in both cases.
        if (isShowDialog) {
            showLoading(R.string.common_sync_data);
        }
        updateLoadingMessage(R.string.common_sync_data_slow);
        // The sync covers the image file fields linking biz_order and bas_image plus
        // FREQUENT_TABLES.
        SyncAsyncTask task = new SyncAsyncTask(getActivity(),
                TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    // On success page 0 reloads and unit price precision is refreshed from the
                    // synced data.
                    case AsyncTaskResult.SUCCESS:
                        if (isShowDialog) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        loadingData(0);
                        //刷新单价精度
                        FieldLengthLimit.loadUnitPriceScale(getActivity());
                        break;
                    // Errors use different fallback texts: toast_sync_fail or toast_network_error
                    // when the dialog is shown, toast_sync_error when silent.
                    case AsyncTaskResult.ERROR:
                        dismissLoading();
                        if (isShowDialog) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        dismissLoading();
                        if (isShowDialog) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.dialog_login_by_lose_efficacy));
                        break;
                }
            }
        });
        task.execute();
    }

    /**
     * 检查单据能否作废，可以则执行作废
     */
    private void loadOverAccountInfo(final OrderVo order, final int position) {
        // Asks the server whether this order may be voided before anything is deleted.
        CanTruckSaleDeleteAsyncTask task = new CanTruckSaleDeleteAsyncTask(getActivity(), order.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<CanTruckSaleDeleteAsyncTaskResult>() {
            @Override
            public void action(CanTruckSaleDeleteAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        // Answer "0" voids the order; "1" and "2" give two different refusal
                        // texts; empty or any other value gives not_rejected. A null result shows
                        // nothing.
                        if (result != null && StringUtils.isNotEmpty(result.getCanTruckSaleDelete()) && "0".equals(result.getCanTruckSaleDelete())){
                            rejectOrder(order, position);
                        } else if (result != null && StringUtils.isNotEmpty(result.getCanTruckSaleDelete()) && "1".equals(result.getCanTruckSaleDelete())) {
                            ToastUtils.showLong(R.string.not_rejected_order);
                        } else if (result != null && StringUtils.isNotEmpty(result.getCanTruckSaleDelete()) && "2".equals(result.getCanTruckSaleDelete())) {
                            ToastUtils.showLong(R.string.not_rejected_order1);
                        } else {
                            ToastUtils.showLong(R.string.not_rejected);
                        }
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * 作废单据
     */
    private void rejectOrder(final OrderVo vo, final int position) {
        // A cancelable loading view is shown; it is dismissed after any result.
        showCancelableLoading(R.string.in_process_of_rejected_order);
        // isTemporary is passed so the task knows which kind of order it deletes.
        DeleteOrderAsyncTask task = new DeleteOrderAsyncTask(getActivity(), vo, isTemporary);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.rejected_success));
                        // Temporary orders are removed locally at the position captured at swipe
                        // time. Other orders are synced, and the sync's reload brings in their new
                        // status.
                        if (isTemporary) {
                            orderAdapter.removeItem(position);
                        } else {
                            syncData(false);
                        }
                        orderAdapter.notifyDataSetChanged();
                        break;
                    // Deleting referenced data gets its own message; other failures go through
                    // handleMessage with Common.REJECTED.
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.db_error_rejected_order_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.REJECTED);
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 获取当前业务员的交账情况，交账后按系统参数决定能否开单
     */
    private void checkHandOverAccounts() {
        // Loads the first page of hand-over records for the current user, with the remaining
        // filters null.
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(getActivity(), 0,
                PrincipalUtils.getId(getActivity()), null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        dismissLoading();
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        List<HandOverAccounts> accounts = result.getHandOverAccounts();
                        // Only the first record is checked. When now is before its last hand-over
                        // date, billing is blocked unless canChangeBillingMold is true, which
                        // saves status 1 and continues. Example: last date tomorrow with the
                        // setting false shows the toast and no picker.
                        if (CollectionUtils.isNotEmpty(accounts) && accounts.get(0).getLastHandOverDate() != null && DateUtils.now().before(accounts.get(0).getLastHandOverDate())) {
                            //当前时间早于最后交账时间
                            if (BooleanUtils.isFalse(canChangeBillingMold)){
                                ToastUtils.showLong("已经车销交账，无法开单！");
                            } else {
                                handOverStatus = 1;
                                SharedPreferencesUtils.putInt(getActivity(), "user", "mnum", handOverStatus);
                                selectCustomerAndBill();
                            }
                        } else {
                            // No blocking hand-over date: status 0 is saved and the picker opens.
                            handOverStatus = 0;
                            SharedPreferencesUtils.putInt(getActivity(), "user", "mnum", handOverStatus);
                            selectCustomerAndBill();
                        }
                    }
                } else {
                    // A null result goes straight to billing without saving a status.
                    selectCustomerAndBill();
                }
            }
        });
        task.execute();
    }

    private void selectCustomerAndBill() {
        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
            @Override
            public boolean callback(Customer customer) {
                // Picking no customer starts nothing.
                if (customer != null) {
                    Bundle data = new Bundle();
                    data.putSerializable("customer", customer);
                    //按设置选择开单界面
                    if (SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_use_new_billing_way1", false)) {
                        ((BaseActivity)getActivity()).startActivityForResult(BillingActivity.class, data, 1);
                    } else {
                        // Without the is_use_new_billing_way1 preference, BillingActivityEvolution
                        // opens with isMixBilling true. Both screens start through the host
                        // activity with request code 1.
                        data.putSerializable("isMixBilling", true);
                        ((BaseActivity)getActivity()).startActivityForResult(BillingActivityEvolution.class, data, 1);
                    }
                }
                return true;
            }
        }, -1, true, isAllCustomerVisible);
    }
    //endregion

    /**
     * 销毁时将广播接收者取消注册
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with initBroadcast, so the receiver lives until the fragment itself is destroyed.
        BroadcastManager.unregisterReceiver(orderBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, so each recreated view registers exactly once.
        EventBus.getDefault().unregister(this);
    }

    public void setNewOrder(OrderVo newOrder) {
        // To clear the starting filter it must be set before onCreateView; the next list callback
        // consumes it.
        this.newOrder = newOrder;
    }

    public void setNewOrder(List<OrderVo> newOrders) {
        // Only a list of exactly two orders is stored; null or any other size keeps the previous
        // value.
        if (newOrders != null && newOrders.size() == 2) {
            this.newOrders = newOrders;
        }
    }

    public OrderVo getNewOrder() {
        return newOrder;
    }

    public List<OrderVo> getNewOrders() {
        return newOrders;
    }

    /**
     * 子页面返回后按请求码刷新当前订单列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK reloads page 0 for request code 1, sync and receipts; cancel reloads only after
        // receipts. Any other result code reloads only in temporary mode.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 || requestCode == Common.SYNC_CODE || requestCode == Common.ORDER_RECEIPTS) {
                loadingData(0);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == Common.ORDER_RECEIPTS) {
                loadingData(0);
            }
        } else if (isTemporary) {
            //暂存状态下，其他返回结果也刷新列表
            loadingData(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These tracing calls bracket the super calls in the lifecycle methods and do not touch
        // list state.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.order.OrderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.order.OrderFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.order.OrderFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.order.OrderFragment");
    }
}
