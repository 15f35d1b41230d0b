/*
 * Drives an order list screen: it loads pages of orders through LoadOrderListAsyncTask using the
 * current keyword, screening parameters and only-my-orders flag, and feeds each page into the list
 * adapter, replacing the list for offset 0 and appending otherwise. The view calls the create*
 * methods to build the adapter, search listener, item click, swipe menu and pull-to-refresh
 * listeners and hand them over. createListViewAdapter must run before any load or click, and
 * createListViewSwipeMenuCreator before setSwipeMenuUseful. A new bill goes from createNewOrder
 * through an optional hand-over check to the customer selector and BillingActivity.
 */
package ue.ykx.logistics_application.model;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.logistics_application.adapter.LogisticalOrderFragmentListViewAdapter;
import ue.ykx.logistics_application.controller.LogisticalOrderFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOrderFragmentInterface;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

/**
 * Holds the paging, keyword and screening state shared by the search, screening and refresh paths,
 * all of which end in loadingData.
 */
public class LogisticalOrderFragmentModel implements LogisticalOrderFragmentModelInterFace {
    BaseActivity activity;
    LogisticalOrderFragmentControllerInterface controller;
    SelectCustomerManager selectCustomerManager;
    private LogisticalOrderFragmentInterface view;
    private SwipeMenuCreator swipeMenuCreator;
    private LogisticalOrderFragmentListViewAdapter listViewAdapter;
    private SearchKeyWordListener searchKeyWordListener;
    /**
     * Order to show first in the next loaded page; cleared by loadingData's callback and by
     * refreshList.
     */
    OrderVo newOrder;
    /**
     * Keyword sent with every load; set only by searchByKeyword.
     */
    private String mKeyword;
    /**
     * Screening parameters sent with every load; null until a screening result differs from the
     * current ones.
     */
    private FieldFilterParameter[] mParams;
    boolean billingOnlyMy = false;
    List<OrderVo> orderList = new ArrayList<>();
    /**
     * Offset used by the next pull-up load; set to 1 after a first-page load and increased by the
     * reported count after each appended page.
     */
    private int pageOffset = 0;
    /**
     * Value put under is_billing_return when the swipe menu opens BillingActivity for a return.
     */
    private String billingReturnType = "return";//退货单|| 正常单的标志
    /**
     * Recomputed from the principal on each return-menu tap; true when the principal gives no
     * value.
     */
    private boolean enableBillingReturn = true;

    /**
     * False only for the first load's callback; loadingData sets it to true after starting a task,
     * so every later callback is built with true.
     */
    private boolean isShowError = false;
    /**
     * Not changed in this class, so the swipe menu always includes the receive item and menu
     * indexes 0 to 2 map to receive, signed and return.
     */
    private boolean onlyMyOrders = false;
    private final ScreenManager screenManager;

    public LogisticalOrderFragmentModel(BaseActivity activity, LogisticalOrderFragmentInterface view) {
        this.activity = activity;
        this.view = view;
        this.selectCustomerManager = new SelectCustomerManager(this.activity, false);
        screenManager = new ScreenManager(this.activity);
    }

    @Override
    public void createNewOrder() {

        // Users logged in with the customerApp authorization get a toast and no new order.
        if (PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.customerApp)) {
            ToastUtils.showShort("缺少客户端接口");
        } else {
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
                for (RoleAppPermission permission : roleAppPermissionList) {
                    if (permission != null && permission.getCode() != null) {
                        if (permission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {//表明只能给自己的客户开单据
                            billingOnlyMy = false;
                            break;
                        }
                    }
                }
            }
            // Online, billing waits for the hand-over check; offline the check is skipped and the
            // customer selector opens at once.
            if (NetworkUtils.isAvailable(activity)) {
                checkHandOverAccounts();
            } else {
                showCustomerSelector();
            }
        }
    }

    @Override
    public OrderVo getNewOrder() {
        if (newOrder != null) {
            return newOrder;
        }
        return null;
    }

    @Override
    public void OrderListItemClick(OrderVo order) {

    }

    @Override
    public void searchOrderByKeyWord(String text) {
        loadingData(0);
    }

    @Override
    public void beginToScreen() {

        // Opens the screening UI seeded with the current parameters.
        screenManager.show(LoadOrderFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
            @Override
            public void callback(ScreenResult screenResult) {


                // Reloads only when the user picked parameters different from the current ones; a
                // null result or an unchanged selection leaves the list as is.
                if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {

                    // Stored before loading because loadingData reads mParams.
                    mParams = screenResult.getParams();
                    activity.showLoading();
                    loadingData(0);

                }

            }
        });
    }

    @Override
    public void cleanKeyword() {

    }


    /**
     * Loads one page starting at offset and applies it to the adapter in the callback; offset 0
     * replaces the list, any other value appends.
     */
    public void loadingData(final int offset) {
        LoadOrderListAsyncTask loadTask = new LoadOrderListAsyncTask(activity, offset,
                mKeyword, true, onlyMyOrders, mParams, LoadOrderListAsyncTask.orderDateDescOrders);
        loadTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(activity, offset, isShowError) {

            @Override
            public void loadError(String errorCode) {
            }

            @Override
            public void callback(List<OrderVo> data, int count) {
                // If a new order is pending and its id appears in the page, that entry is swapped
                // for the pending object and moved to the top, stopping at the first match. For
                // example, ids [A, B, C] with B pending become [B, A, C]. The pending order is
                // cleared whether or not it was found.
                if (newOrder != null) {
                    if (CollectionUtils.isNotEmpty(data)) {
                        for (int i = 0;i < data.size();i ++) {
                            OrderVo order = data.get(i);
                            if (order != null) {
                                if (order.getId().equals(newOrder.getId())) {
                                    data.remove(i);
                                    data.add(0, newOrder);
                                    break;
                                }
                            }
                        }
                    }
                    newOrder = null;
                }
                // First page: replace the list and set pageOffset to 1. Later pages: append and
                // add the reported count, e.g. pageOffset 1 plus a count of 20 gives 21 for the
                // next pull-up.
                if (offset == 0) {
                    listViewAdapter.notifyDataSetChanged(data);
                    pageOffset = 1;
                } else {
                    listViewAdapter.addItems(data);
                    pageOffset += count;
                }

                // Ends the refresh state and the loading indicator once the page is applied.
                view.onRefreshComplete();
                activity.dismissLoading();
            }

        });
        loadTask.execute();

        isShowError = true;
    }

    @Override
    public List<OrderVo> dressingByScreening() {
        return null;
    }

    @Override
    public void loadAcquiescentOrderMessage() {
        loadingData(0);
    }

    @Override
    public void getOrderByScan() {
        // Delegates to the controller with a null argument.
        controller.getScanOrder(null);
    }

    @Override
    public void refreshList() {
        // Hands a pending new order to the controller, then clears it either way.
        if (newOrder != null) {
            controller.getCreateNewOrder(newOrder);
        }
        newOrder = null;
    }

    @Override
    public void createListViewAdapter() {
        listViewAdapter = new LogisticalOrderFragmentListViewAdapter(activity, R.layout.item_order);
        view.setListViewAdapeter(listViewAdapter);
    }

    @Override
    public void createEditTextViewTextChangeListener() {

        // Each keyword reported by the listener goes through searchByKeyword, which updates the
        // clear icon, keyword and paging before reloading.
        searchKeyWordListener = new SearchKeyWordListener(activity) {
            @Override
            public void searchKeyWord(String keyWord) {
                searchByKeyword(keyWord);
            }
        };
        view.setEditTextKeywordTextListener(searchKeyWordListener);
    }

    @Override
    public void createListViewOnItemClickListener() {
        view.setListViewOnItemClickListner(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Instrumentation enter and exit calls bracket the handler body.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Bundle bundle = new Bundle();
                //获取选中列表项内容，取得订单Id
                bundle.putString("id", listViewAdapter.getItem(position).getId());
                activity.startActivityForResult(NewLogisticalOrderDetailsActivity.class, bundle, 0);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void createListViewSwipeMenuCreator() {
        swipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {
                // Receive, signed and return items are added in that order; a null order leaves
                // the menu empty.
                OrderVo order = listViewAdapter.getItem(position);
                if (order == null) {
                    return;
                }
                if (!onlyMyOrders) {
                    SwipeMenuItem receiveItem = new SwipeMenuItem(activity.getApplicationContext());
                    receiveItem.setWidth(ScreenInfo.dpCpx(60));// 设置菜单项宽度
                    receiveItem.setTitle(R.string.rec);
                    receiveItem.setTitleSize(Common.SWIPE_SIZE);
                    receiveItem.setTitleColor(Color.WHITE);
                    // Receivable orders get the main colour; others get grey, and their receive
                    // tap does nothing.
                    if (order.isReceivable()) {
                        receiveItem.setBackground(R.color.main_color);
                    } else {
                        receiveItem.setBackground(R.color.selected_gray);
                    }
                    menu.addMenuItem(receiveItem);

                }
                SwipeMenuItem signedItem = new SwipeMenuItem(activity.getApplicationContext());
                signedItem.setWidth(ScreenInfo.dpCpx(60));// 设置菜单项宽度
                signedItem.setTitle(R.string.signed);
                signedItem.setTitleSize(Common.SWIPE_SIZE);
                signedItem.setTitleColor(Color.WHITE);
                // Shipped orders get a highlight colour; others get the rejected colour, and their
                // signed tap does nothing.
                if (order.getStatus() == Order.Status.shipped) {
                    signedItem.setBackground(R.color.title_click_text);
                } else {
                    signedItem.setBackground(R.color.rejected);
                }
                menu.addMenuItem(signedItem);


                // 退货
                SwipeMenuItem cancel = new SwipeMenuItem(activity.getApplicationContext());
                cancel.setWidth(ScreenInfo.dpCpx(60));// 设置菜单项宽度
                cancel.setTitle(R.string.billing_return);
                cancel.setTitleSize(Common.SWIPE_SIZE);
                cancel.setTitleColor(Color.WHITE);
                cancel.setBackground(R.color.delete_back);
                menu.addMenuItem(cancel);

            }
        };
    }

    @Override
    public void createOnMenuItemClickListener() {
        view.setListViewOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the item position as added by the swipe menu creator: 0 receive, 1
                // signed, 2 return.
                OrderVo order = listViewAdapter.getItem(position);
                switch (index) {
                    case 0:
                        // Only receivable orders open the receipts screen, with the order and
                        // customer ids and receipt type 21; the result comes back under
                        // ORDER_RECEIPTS.
                        if (order.isReceivable()) {//收款
                            Bundle bundle = new Bundle();
                            bundle.putInt("receipt_type", 21);
                            bundle.putString("order_id", order.getId());
                            bundle.putString("customer_id", order.getCustomer());
                            bundle.putBoolean("if_on_line", true);

                            activity.startActivityForResult(ReceiptsActivity.class, bundle, Common.ORDER_RECEIPTS);
                        }
                        break;
                    case 1:
                        if (order != null) {
                            if (order.getStatus() != null) {
                                // Only shipped orders open the details screen, here with the id
                                // under logistical_order_id rather than id and without waiting for
                                // a result.
                                if (order.getStatus().equals(Order.Status.shipped)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("logistical_order_id", order.getId());
                                    activity.startActivity(NewLogisticalOrderDetailsActivity.class, bundle);
                                }
                            }

                        }
                        break;
                    case 2://开退货单
                        Boolean enableBillingReturnOrder = PrincipalUtils.getEnableBillingReturnOrder(activity);
                        // A null permission value counts as allowed.
                        enableBillingReturn = enableBillingReturnOrder != null ? PrincipalUtils.getEnableBillingReturnOrder(activity) : true;

                        if (!enableBillingReturn) {
                            ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                        } else {
                            // The return bill gets a Customer built from the order's customer id
                            // and name plus the return flag, and reports back under
                            // BILLING_RETURN.
                            Customer customer = new Customer();
                            customer.setId(order.getCustomer());
                            customer.setName(order.getCustomerName());
                            Bundle bundle = new Bundle();
                            bundle.putString("is_billing_return", billingReturnType);
                            bundle.putSerializable("customer", customer);
                            activity.startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                        }
                        break;
                }
                // Returning false lets the swipe list close the menu after each tap.
                return false;
            }
        });
    }

    @Override
    public void createListViewOnRefreshListener2() {
        view.setListViewOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                // Pull down reloads the first page; pull up continues from pageOffset.
                loadingData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadingData(pageOffset);
            }

        });

    }

    @Override
    public void setSwipeMenuUseful() {
        // Shippers get the swipe menu and warehouse keepers get none; any other role leaves the
        // current creator untouched.
        EnterpriseUser.Role role = PrincipalUtils.getLastRole(activity);
        switch (role) {
            case shipper:// 送货员
                view.setSwipeMenuCreator(swipeMenuCreator);
                break;
            case whKeeper://仓管
                view.setSwipeMenuCreator(null);
                break;
        }
    }

    @Override
    public void precessSlipMenuItemClick(int position) {

    }

    private void searchByKeyword(String keyword) {
        // The clear icon shows only while the keyword is non-empty.
        if (StringUtils.isNotEmpty(keyword)) {
            view.showView(R.id.iv_cancel);
        } else {
            view.hideView(R.id.iv_cancel);
        }
        this.mKeyword = keyword;
        // Paging restarts; the first-page load then sets pageOffset to 1.
        this.pageOffset = 0;
        searchOrderByKeyWord(keyword);
    }

    /**
     * 检查今天是否已交账，未交账才允许选择客户开单
     */
    private void checkHandOverAccounts() {
        // Asks for the current user's hand-over records at offset 0, with the remaining filters
        // null.
        LoadHandOverAccountsListAsyncTask loadHandOverAccountsListAsyncTask = new LoadHandOverAccountsListAsyncTask(activity, 0, PrincipalUtils.getId(activity), null, null, null);
        loadHandOverAccountsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result != null) {
                    // A failed load hides the loading indicator, reports the error and stops
                    // without opening the selector.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        activity.dismissLoading();
                        AsyncTaskUtils.handleMessage(activity, result, Common.LOAD);
                    } else {
                        if (result != null) {
                            List<HandOverAccounts> handOverAccountsList = result.getHandOverAccounts();
                            // Only the first record is checked: if its last hand-over date is
                            // later than now, billing is refused. An empty list, a null date or a
                            // date not after now all fall through to the customer selector.
                            if (CollectionUtils.isNotEmpty(handOverAccountsList)) {
                                if (handOverAccountsList.get(0).getLastHandOverDate() != null) {
                                    if (DateUtils.now().before(handOverAccountsList.get(0).getLastHandOverDate())) {
                                        ToastUtils.showLong("您今天已经交过账了，无法再继续开单，如需继续开单，请联系后勤人员取消交账。");
                                        return;
                                    }
                                }
                            }
                            showCustomerSelector();
                        }
                    }
                } else {
                    // A null result is treated like no hand-over and opens the selector.
                    showCustomerSelector();
                }
            }
        });
        loadHandOverAccountsListAsyncTask.execute();
    }

    /**
     * 选着客户,控制是否选着给客户开单
     */
    private void showCustomerSelector() {
        // A picked customer starts BillingActivity under the same BILLING_RETURN request code used
        // for return bills; the callback returns true for every pick, null included, and
        // billingOnlyMy is passed as the last argument.
        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
            @Override
            public boolean callback(Customer customer) {
                if (customer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", customer);
                    activity.startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                }
                return true;
            }
        }, -1, true, billingOnlyMy);
    }

    @Override
    public Customer getCustomerByCustomerId(String customerId) {
        return null;
    }

    /**
     * 签收的
     */
    class SignTaskCallback implements AsyncTaskCallback {

        @Override
        public void action(AsyncTaskResult result) {
            if (result != null) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(activity, result, Common.SIGN);
                } else {
                    // 签收成功提示，刷新表格
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.sign_success));
                    loadingData(0);
                }
            }
            // The loading indicator is hidden in every case, including a null result.
            activity.dismissLoading();
        }
    }
}
