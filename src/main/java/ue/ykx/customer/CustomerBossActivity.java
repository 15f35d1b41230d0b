/*
 * Shows a paged customer list that can be searched, filtered and sorted, with swipe actions and
 * links to detail screens. Three fields, searchKeyword, mParams and sortOrders, are read by every
 * request built in loadingData. A keyword change, a filter change, a sort change, a pull-down or
 * an edited customer always reloads page 0, which replaces the adapter contents. A pull-up or
 * reaching the last row requests `page` and appends the result. The loadingNextPage flag keeps
 * those two triggers from overlapping. initView must finish before the first loadingData(0),
 * because the callbacks use the adapter, list and managers it creates.
 */
package ue.ykx.customer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import ue.core.bas.asynctask.LoadCustomerFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.report.CustomerAnalysisReportActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 老板客户列表
 */
@NBSInstrumented
public class CustomerBossActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;//编辑状态管理器
    private LoadErrorViewManager loadErrorViewManager;//加载异常管理器
    private PullToRefreshSwipeMenuListView pullToRefreshListView;//刷新列表控件
    private CommonAdapter<Customer> customerAdapter;
    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton;
    private View orderLayout;

    private FieldFilterParameter[] mParams;//筛选参数
    /**
     * Starts as the newest-first creation-date order, matching the button that
     * initDefaultOrderButton marks as selected.
     */
    private FieldOrder[] sortOrders = LoadCustomerListAsyncTask.createDateDescOrders;//排序参数
    private String searchKeyword;
    /**
     * Index of the next page to request. It is set to 1 after a page-0 load and advanced by the
     * number of pages each append returns.
     */
    private int page;
    // True while a next-page request is running
    private boolean loadingNextPage;
    /**
     * Row last opened in the detail screen, kept so onActivityResult can remove it when detail
     * reports result code 4.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_customer);
        screenManager = new ScreenManager(this);
        initView();
        // First load, with no loading dialog shown here, unlike the reloads triggered by sort or
        // filter changes.
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.customer);
        showBackKey();
        // Order matters: createAdapter must run before initListView, which attaches the adapter,
        // and initListView before initEditText, which hands the list to EditStatusManager.
        initDefaultOrderButton();
        initOrderLayout();
        createAdapter();
        initListView();
        initEditText();
        initClick();
    }

    private void initDefaultOrderButton() {
        OrderButton ob = (OrderButton) findViewById(R.id.ob_archiving_time);
        // Keeps sortOrders in line with the button state even if the field default changes.
        sortOrders = LoadCustomerListAsyncTask.createDateDescOrders;
        ob.orderSelectOn(R.mipmap.arrow_desc);
        // sortByOrderButton reads isChecked to choose the direction, so this starting state
        // decides what the first tap on this button produces.
        ob.setChecked(true);
        this.selectedOrderButton = ob;
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                // Each keyword is stored before reloading, so later page requests keep the same
                // search.
                searchKeyword = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Needs pullToRefreshListView, which initListView has already set.
        editStatusManager = new EditStatusManager(this, editText, pullToRefreshListView);
    }

    private void initClick() {
        // All seven views route to onClick. The four sort buttons fall through to its default
        // branch.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_archiving_time, this);
        setViewClickListener(R.id.ob_arrears, this);
        setViewClickListener(R.id.ob_no_visit_day, this);
        setViewClickListener(R.id.ob_no_order_day, this);
    }

    private void createAdapter() {
        customerAdapter = new CommonAdapter<Customer>(this, R.layout.item_boss_customer) {
            @Override
            public void convert(int position, ViewHolder holder, Customer item) {
                // Resets to the default icon before loading the URI, so a row always starts from
                // the default picture.
                holder.setImageResource(R.id.iv_icon_customer, R.mipmap.icon_customer_default);
                holder.setImageUri(R.id.iv_icon_customer, item.getHeaderImageUrl(), item.getId());//设置图片
                holder.setText(R.id.txt_customer, item.getName());
                // Only a non-null status equal to created shows the status label. Any other
                // status, or null, hides it.
                if(item.getStatus() !=null && item.getStatus().equals(Customer.Status.created) ){
                    holder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                 }else{
                    holder.getView(R.id.txt_status).setVisibility(View.GONE);
                 }
                holder.setText(R.id.txt_arrears_order_num, item.getDebtBills());
                holder.setText(R.id.txt_trade_money_sum_colon, item.getTradeMoneySum());
                holder.setText(R.id.txt_debt, item.getDebtMoney());
                holder.setText(R.id.txt_receivable, item.getReceivableMoney());
                // 今天与最后拜访/开单日期相差的天数,无日期时显示 -
                holder.setText(R.id.txt_no_visit_day, item.getLastVisitDate() != null ? ObjectUtils.toString((DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime().getTime()
                        - DateUtils.getFirstSecondOfTheDayReturnCalendar(item.getLastVisitDate()).getTime().getTime()) / (1000L * 60 * 60 * 24)) : "-");
                // Same whole-day count, measured from the last trade date.
                holder.setText(R.id.txt_no_order_day, item.getLastTradeDate() != null ? ObjectUtils.toString((DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime().getTime()
                        - DateUtils.getFirstSecondOfTheDayReturnCalendar(item.getLastTradeDate()).getTime().getTime()) / (1000L * 60 * 60 * 24)) : "-");
            }
        };
    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_cusomer);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setAdapter(customerAdapter);
        // Both pull directions are enabled: pull-down reloads page 0 and pull-up asks for the next
        // page, both through refreshListener.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Uses the same next-page path as pull-up, so the loadingNextPage guard absorbs a
                // second trigger that arrives while a request is still running.
                loadingData(page);
            }
        });
        // Error view is bound to the list, so load failures are shown in its place.
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
        pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
        pullToRefreshListView.setOnMenuItemClickListener(menuItemClickListener);
    }

    /**
     * 加载数据
     *
     * @param loadPageIndex 加载数据的起始页码
     */
    public void loadingData(int loadPageIndex) {
        // Page-0 loads are never blocked and do not touch the flag. Only a next-page request is
        // dropped while another is running.
        if (loadPageIndex != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        LoadCustomerListAsyncTask loadingTask = new LoadCustomerListAsyncTask(this,
                loadPageIndex, searchKeyword, PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp), mParams, sortOrders);
        loadingTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(this, loadPageIndex) {

            @Override
            public void callback(List<Customer> data, int loadedPages) {
                // A page-0 result replaces all rows and sets page to 1. An append adds rows and
                // moves page on, for example from 1 to 2 when loadedPages is 1.
                if (loadPageIndex == 0) {
                    customerAdapter.notifyDataSetChanged(data);
                    page = 1;
                } else {
                    customerAdapter.addItems(data);
                    page = page + loadedPages;
                    loadingNextPage = false;
                }
                // Ends the refresh indicator for either pull direction.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // Retry always restarts from page 0 with a loading dialog, whichever page failed.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadingTask.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any tap first leaves search edit mode before acting.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add://创建客户
                // ADD_CUSTOMER is the request code that onActivityResult uses to reload and jump
                // to the top.
                startActivityForResult(EditCustomerActivity.class, Common.ADD_CUSTOMER);
                break;
            case R.id.ob_screen:
                screenManager.show(LoadCustomerFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        // A null result, or parameters that compare equal to the current ones,
                        // leave the list untouched. Only a real change stores the new filters and
                        // reloads.
                        if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
                            mParams = screenResult.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.ob_order:
                // Created on first tap and then reused, so the panel's visibility state carries
                // across taps.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, pullToRefreshListView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                if (v instanceof OrderButton) {
                    this.sortByOrderButton((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 根据OrderButton排序
     */
    private void sortByOrderButton(OrderButton orderButton) {
        int iconResId;
        // Checked selects the descending arrow, unchecked the ascending one. Each branch picks the
        // matching pre-built order for the tapped column.
        if (orderButton.isChecked()) {
            iconResId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time://按建档时间排序
                    sortOrders = LoadCustomerListAsyncTask.createDateDescOrders;
                    break;
                case R.id.ob_arrears://按欠款金额排序
                    sortOrders = LoadCustomerListAsyncTask.debtMoneyDescOrders;
                    break;
                case R.id.ob_no_visit_day://按最后拜访时间排序
                    // The column shows days since the date, so sorting dates oldest-first lists
                    // the largest day counts first, which matches the descending arrow.
                    sortOrders = LoadCustomerListAsyncTask.lastVisitDateAscOrders;
                    break;
                case R.id.ob_no_order_day://按最后开单时间排序
                    sortOrders = LoadCustomerListAsyncTask.lastTradeDateAscOrders;
                    break;
                // An unknown id keeps the current sortOrders but still reloads below.
                default:
                    break;
            }
        } else {
            iconResId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_archiving_time://按建档时间排序
                    sortOrders = LoadCustomerListAsyncTask.createDateAscOrders;
                    break;
                case R.id.ob_arrears://按欠款金额排序
                    sortOrders = LoadCustomerListAsyncTask.debtMoneyAscOrders;
                    break;
                case R.id.ob_no_visit_day://按最后拜访时间排序
                    sortOrders = LoadCustomerListAsyncTask.lastVisitDateDescOrders;
                    break;
                case R.id.ob_no_order_day://按最后开单时间排序
                    sortOrders = LoadCustomerListAsyncTask.lastTradeDateDescOrders;
                    break;
                default:
                    break;
            }
        }
        // Turns off the previous button only when a different one was tapped. The same button
        // keeps its selection and just gets the new arrow.
        if (this.selectedOrderButton != null && !this.selectedOrderButton.equals(orderButton)) {//重置上次选择的按钮
            this.selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(iconResId);
        this.selectedOrderButton = orderButton;
        // A sort change always restarts from page 0, replacing the rows instead of mixing two
        // orders.
        showLoading();
        loadingData(0);
    }

    /**
     * 刷新监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Requests the next page, subject to the loadingNextPage guard.
            loadingData(page);
        }

    };

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            Customer customer = customerAdapter.getItem(position);
            // With no customer at this position, the row gets an empty menu.
            if (customer == null) {
                return;
            }
            SwipeMenuItem analyItem = new SwipeMenuItem(getContext().getApplicationContext());
            analyItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            analyItem.setTitle(R.string.customer_analysis);
            analyItem.setTitleSize(Common.SWIPE_SIZE);
            analyItem.setTitleColor(Color.WHITE);
            analyItem.setBackground(R.color.main_color);
            // Items are added in the order analysis then goods summary, which fixes the index
            // values 0 and 1 read by menuItemClickListener.
            menu.addMenuItem(analyItem);
            SwipeMenuItem GoodsOpenItem = new SwipeMenuItem(getContext().getApplicationContext());
            GoodsOpenItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            GoodsOpenItem.setTitleSize(Common.SWIPE_SIZE);
            GoodsOpenItem.setTitleColor(Color.WHITE);
            GoodsOpenItem.setTitle(R.string.title_goods_collect);
            GoodsOpenItem.setBackground(R.color.consent);
            menu.addMenuItem(GoodsOpenItem);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // A position with no customer ignores the tap.
            Customer mCustomer = customerAdapter.getItem(position);
            if (mCustomer == null) {
                return false;
            }
            Bundle bundle = new Bundle();
            // Both actions pass type 125 along with the customer's id and name.
            bundle.putInt("type", 125);
            switch (index) {
                case 0:
                    bundle.putString("customer_id", mCustomer.getId());
                    bundle.putString("customer_name", mCustomer.getName());
                    startActivityForResult(CustomerAnalysisReportActivity.class, bundle);
                    break;
                case 1:
                    bundle.putString("customer_id", mCustomer.getId());
                    bundle.putString("customer_name", mCustomer.getName());
                    startActivityForResult(GoodsSaleCollectActivity.class, bundle, 125);
                    break;
            }
            // Returns false for both actions.
            return false;
        }
    };

    /**
     * 列表点击监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Position is saved before the detail screen opens, so a result code of 4 can remove
            // the right row.
            selectedPosition = position;
            Bundle bundle = new Bundle();
            bundle.putString("id", customerAdapter.getItem(position).getId());
            bundle.putString("tag", "customer");
            bundle.putBoolean("if_on_line", true);
            // Request code 2 routes this screen's result to the detail branch of onActivityResult.
            startActivityForResult(CustomerDetailsActivity.class, bundle, 2);
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail save (2) or a new customer reloads page 0. A new customer also scrolls to the
        // first row right away, while the reload is still running.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2
                    || requestCode == Common.ADD_CUSTOMER) {// 客户详情,创建客户
                loadingData(0);// 数据发生变化
                if (requestCode == Common.ADD_CUSTOMER) {// 创建客户
                    pullToRefreshListView.setSelection(0);// 定位到第一项
                }
            } else if (requestCode == 23) {
                ScreenResult result = (ScreenResult) data.getSerializableExtra("screening_result");
                if (result != null) {
                    this.mParams = result.getParams();
                }
                loadingData(0);
            }
        } else if (resultCode == 4 && requestCode == 2) {// 删除或者禁用了客户详情
            customerAdapter.removeItem(selectedPosition);// 移除对应项
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These lifecycle overrides only wrap the super calls with monitoring hooks. Start and
        // stop are reported before super runs, and the other end hooks run after it.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
}
