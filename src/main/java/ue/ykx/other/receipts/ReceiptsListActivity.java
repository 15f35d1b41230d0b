/*
 * Displays receipts as a paged list that can be searched, sorted, filtered and pulled to refresh.
 * Every reload goes through loadingData, which reads the shared fields searchKeyWord, mParams and
 * orders. Page 0 replaces the adapter's rows and resets page to 1; any other page appends rows and
 * advances page. The search box, sort buttons, filter screen, pull gestures, detail and add
 * results, and the confirm swipe action all change one of those fields and then reload from page
 * 0. Optional intent extras can preset the filters before the first load.
 */
package ue.ykx.other.receipts;

import android.content.DialogInterface;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmReceiptAsyncTask;
import ue.core.biz.asynctask.LoadReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptListAsyncTask;
import ue.core.biz.asynctask.result.LoadReceiptListAsyncTaskResult;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 收款单查询列表界面
 *
 * @see ReceiptsDetailsActivity 收款单详情界面
 * @see ReceiptsActivity 收款界面
 */
@NBSInstrumented
public class ReceiptsListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tracing handle for the instrumentation library; it is never read in this class.
     */
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<ReceiptVo> adapter;
    private View orderView;
    private OrderButton selectedOrderButton;// 已选中的排序
    private String searchKeyWord;// 搜索关键字
    /**
     * Next page index to request when appending; it is 1 right after a page-0 load and grows from
     * there.
     */
    private int page;// 当前页码
    /**
     * Set while a non-zero page load is in flight, so the last-item-visible and pull-up triggers
     * cannot start a second append of the same page.
     */
    private boolean loadingMore;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;
    /**
     * Defaults to receipt date descending, matching the button that initDefaultOrderButton marks
     * as selected.
     */
    private FieldOrder[] orders = LoadReceiptListAsyncTask.receiptDateDescOrders;
    /**
     * Created on the first press of the order button and then reused.
     */
    private OrderViewAnimation orderViewAnimation;
    private SelectCustomerManager selectCustomerManager;
    private ScreenManager screenManager;
    // 筛选参数
    private FieldFilterParameter[] mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipts_list);
        screenManager = new ScreenManager(this);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The steps run in a fixed order: the intent filters must exist before the first load, and the
     * adapter must be built before the list view is bound to it. The list view must also exist
     * before initEditText passes it to EditStatusManager.
     */
    public void initViews() {
        setTitle(R.string.order_receipts);

        selectCustomerManager = new SelectCustomerManager(this, false);
        loadErrorViewManager = new LoadErrorViewManager(this,
                findViewById(R.id.lv_receipts_list));

        Intent intent = getIntent();
        // A "tag" extra of 67 preselects one customer, using the customer name and id extras.
        // Otherwise a "type" extra of 124 limits results to today's receipts. With neither,
        // mParams stays null and no filter is applied.
        if (intent.getIntExtra("tag", -1) == 67) {
            mParams = new FieldFilterParameter[]{new FieldFilterParameter("customer_name", null, intent.getStringExtra("customer_name"),
                    FieldFilter.eq("customer", intent.getStringExtra("customer_id"), "r"))};
        } else if (intent.getIntExtra("type", -1) == 124) {
            // Builds today's range as two parameters that share the name receipt_date. The begin
            // one is receipt_date >= the first second of today and carries the display label; the
            // end one is receipt_date <= the last second of today.
            FieldFilterParameter beginParameter = new FieldFilterParameter();
            beginParameter.setDisplayCode("receipt_datebegin_date");
            beginParameter.setName("receipt_date");
            beginParameter.setDisplayName("今天");
            FieldFilter filter1 = new FieldFilter();
            filter1.setField("receipt_date");
            filter1.setOperator(FieldFilter.Operator.ge);
            filter1.setIsSubquery(false);
            filter1.setValue(DateUtils.getFirstSecondOfToday().getTime());
            beginParameter.setFieldFilters(new FieldFilter[]{filter1});
            FieldFilterParameter endParameter = new FieldFilterParameter();
            endParameter.setDisplayCode("receipt_dateend_date");
            endParameter.setName("receipt_date");
            FieldFilter filter2 = new FieldFilter();
            filter2.setField("receipt_date");
            filter2.setOperator(FieldFilter.Operator.le);
            filter2.setIsSubquery(false);
            filter2.setValue(DateUtils.getLastSecondOfToday().getTime());
            endParameter.setFieldFilters(new FieldFilter[]{filter2});
            // Together the two filters bound the query to today.
            mParams = new FieldFilterParameter[]{beginParameter, endParameter};
        }

        showBackKey();

        // initAdapter must come before initListView, which hands this adapter to the list.
        initAdapter();
        initDefaultOrderButton();
        initListView();
        initEditText();
        initOrderView();
        initClick();

        // Shows the loading indicator, then requests the first page; the load callback dismisses
        // the indicator.
        showLoading();
        loadingData(0);
    }

    /**
     * Marks the receipt-date button as checked with a descending arrow and records it as the
     * current selection, so a later selectOrder can switch it off when another button is chosen.
     */
    private void initDefaultOrderButton() {
        OrderButton defaultOrderButton = (OrderButton) findViewById(R.id.ob_receipt_date);
        orders = LoadReceiptListAsyncTask.receiptDateDescOrders;
        defaultOrderButton.orderSelectOn(R.mipmap.arrow_desc);
        defaultOrderButton.setChecked(true);
        selectedOrderButton = defaultOrderButton;
    }

    private void initOrderView() {
        orderView = findViewById(R.id.layout_order);
    }

    // 添加、排序、筛选按钮点击事件
    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_receipt_date, this);
        setViewClickListener(R.id.ob_money, this);
    }

    /**
     * Each keyword that the listener reports is stored in searchKeyWord and triggers a reload from
     * page 0, so the search replaces the list instead of appending to it.
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                searchKeyWord = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());

        // 初始化编辑管理者
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    /**
     * Binds one receipt to a row. The stored values are passed straight to the view holder, and
     * only the customer name and the status are transformed first.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<ReceiptVo>(this,
                R.layout.item_receipts_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, ReceiptVo vo) {
                // When the customer name is empty, the row shows the "unknown customer" text in
                // gray instead of black.
                if (StringUtils.isNotEmpty(vo.getCustomerName())) {
                    viewHolder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.common_text_black));
                    viewHolder.setText(R.id.txt_customer_name, vo.getCustomerName());
                } else {
                    viewHolder.setTextColor(R.id.txt_customer_name, getColorValue(R.color.gray_text));
                    viewHolder.setText(R.id.txt_customer_name, getString(R.string.unknown_customer));
                }

                viewHolder.setText(R.id.txt_code, vo.getCode());
                viewHolder.setDate(R.id.txt_date, vo.getReceiptDate());
                viewHolder.setText(R.id.txt_amount, vo.getReceiptMoney());

                viewHolder.setText(R.id.txt_receipts_person, vo.getOperatorName());

                viewHolder.setText(R.id.txt_fee, vo.getFeeMoney());
                viewHolder.setText(R.id.txt_status, Utils.getReceiptStatus(ReceiptsListActivity.this,
                        vo.getStatus()));
                // Applies row padding using the current item count.
                viewHolder.setPadding(Common.ITEM_PADDING, getCount());
            }
        };
    }

    /**
     * Wires the pull-to-refresh list: tapping a row opens details, pulling down reloads, and
     * pulling up or reaching the last item appends the next page.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_receipts_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        // BOTH enables pulling down to refresh and pulling up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        // Uses the same page-guarded path as pull-up, so repeated scroll events while a page is
        // loading are ignored.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });

        // 设置列表菜单创建器
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            // The swipe menu and its click handler are installed only when the login authorization
            // includes mgmtApp; without it, rows have no swipe action.
            listView.setMenuCreator(mSwipeMenuCreator);
            listView.setOnMenuItemClickListener(menuItemClickListener);
        }
    }

    /**
     * 确认
     */
    private void confirmReceipt(String receiptId) {
        // Sends a confirm request for one receipt and reports the outcome in a toast.
        // ERROR_ONHAND_NUM gets its own message, with db_error_confirm_fail as the fallback, and
        // every other status goes to the generic handler.
        ConfirmReceiptAsyncTask asyncTask = new ConfirmReceiptAsyncTask(this, receiptId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // The loading indicator is dismissed only when a result is delivered; a null
                // result leaves it showing.
                if (asyncTaskResult != null) {
                    switch (asyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showLong(R.string.confirm_success);
                            break;
                        case AsyncTaskResult.ERROR_ONHAND_NUM:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(),
                                    asyncTaskResult, R.string.db_error_confirm_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult,
                                    Common.SAVE);
                            break;
                    }

                    dismissLoading();
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 加载数据
     */
    private void loadingData(final int pageIndex) {
        // Page 0 always runs, even while an append is pending, because it replaces the whole list.
        // A non-zero page returns early if loadingMore is set, and otherwise claims the flag.
        if (pageIndex != 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        // Each request carries the current keyword, filter parameters and sort order, so any
        // change to those fields takes effect on the next call.
        LoadReceiptListAsyncTask asyncTask = new LoadReceiptListAsyncTask(this,
                pageIndex, searchKeyWord, true, mParams, orders);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadReceiptListAsyncTaskResult, ReceiptVo>(this,
                pageIndex) {

            @Override
            public void callback(List<ReceiptVo> list, int pageCount) {
                // Releases the append guard that was claimed for non-zero pages.
                if (pageIndex != 0) {
                    loadingMore = false;
                }
                // Page 0 replaces the rows and sets page to 1, so the next scroll requests page 1.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(list);
                    page = 1;// 当更新数据时，下一页应该从第一页开始重新加载
                } else {
                    // Appends rows and advances page by the pageCount the callback reports. For
                    // example, if page is 1 and the callback reports 1, the next append requests
                    // page 2.
                    adapter.addItems(list);
                    // 更新页码
                    page += pageCount;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves any
                // visible error in place.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }

                dismissLoading();
            }

            // Shows the error view with a retry action that reloads from page 0 and shows the
            // loading indicator again.
            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                showLoading();
                                loadingData(0);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        }
                );
            }
        });

        asyncTask.execute();
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any button press first takes the list out of edit mode.
        editStatusManager.cancelEdit();// 列表进入不可编辑状态
        switch (v.getId()) {
            case R.id.iv_add:
                handleAddAction();
                break;
            case R.id.ob_order:
                handleOrderAction((OrderButton) v);
                break;
            case R.id.ob_screen:
                handleScreenAction();
                break;
            // The receipt-date and money sort buttons have no case of their own, so they reach
            // this branch.
            default:
                if (v instanceof OrderButton) {
                    selectOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * A checked button sorts descending and an unchecked one sorts ascending, each for its own
     * field. For example, the money button checked selects receiptMoneyDescOrders with the
     * descending arrow. An id other than date or money keeps the current orders.
     */
    private void selectOrder(OrderButton orderButton) {
        int arrow;
        if (orderButton.isChecked()) {
            arrow = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_receipt_date:
                    orders = LoadReceiptListAsyncTask.receiptDateDescOrders;
                    break;
                case R.id.ob_money:
                    orders = LoadReceiptListAsyncTask.receiptMoneyDescOrders;
                    break;
            }
        } else {
            arrow = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_receipt_date:
                    orders = LoadReceiptListAsyncTask.receiptDateAscOrders;
                    break;
                case R.id.ob_money:
                    orders = LoadReceiptListAsyncTask.receiptMoneyAscOrders;
                    break;
            }
        }

        // Switches off the highlight of the previously selected button when a different one is
        // chosen; pressing the same button only updates its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(arrow);

        selectedOrderButton = orderButton;

        // A new sort order reloads from page 0 so that rows from different orders are never mixed.
        showLoading();
        loadingData(0);
    }

    /**
     * The animation is bound to the first button passed in and is only toggled on later presses.
     */
    private void handleOrderAction(OrderButton orderButton) {
        if (orderViewAnimation == null) {
            orderViewAnimation = new OrderViewAnimation(orderView, listView, orderButton);
        }
        orderViewAnimation.switchVisility();
    }

    /**
     * Opens the filter screen with the current parameters. The callback reloads only when it gets
     * a result whose parameters differ from mParams according to screenManager.compare, so
     * confirming without changes does not reload.
     */
    private void handleScreenAction() {
        screenManager.show(LoadReceiptFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
            @Override
            public void callback(ScreenResult result) {
                // 当筛选条件改变后重新加载数据
                if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                    mParams = result.getParams();
                    showLoading();
                    loadingData(0);
                }
            }
        });
    }

    /**
     * After a customer is picked, opens the receipt entry screen with that customer and a
     * "receipt_type" of 22, using request code 1. The callback returns true whether or not a
     * customer was chosen.
     */
    private void handleAddAction() {
        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
            @Override
            public boolean callback(Customer customer) {
                if (customer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("receipt_type", 22);
                    bundle.putSerializable("customer", customer);

                    startActivityForResult(ReceiptsActivity.class, bundle, 1);
                }
                return true;
            }
        }, null, 130);
    }

    /**
     * Only RESULT_OK for request code 1 or 2 reloads the list; any other result leaves it
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Code 1 comes from the add flow in handleAddAction. For that code the list also
            // scrolls back to the top.
            if (requestCode == 2 || requestCode == 1) {
                loadingData(0);// 更新数据
                if (requestCode == 1) {
                    listView.setSelection(0);
                }
            }
        }
    }

    /**
     * Pulling down clears the list back to page 0 with the loading indicator; pulling up appends
     * the page stored in the page field.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    /**
     * 列表项点击事件
     * <p/>
     * 点击进入收款单详情界面
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Opens the details screen for the tapped receipt, passing its id with if_on_line set to
        // true, and then leaves edit mode.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                  long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position).getId());
            bundle.putBoolean("if_on_line", true);

            startActivityForResult(ReceiptsDetailsActivity.class, bundle);
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };


    // 列表菜单创建器
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // Builds a swipe menu for each row: only receipts in the created status get a single
        // confirm item, and other rows get an empty menu.
        @Override
        public void create(SwipeMenu menu, int position) {
            ReceiptVo vo = adapter.getItem(position);
            // Returns with an empty menu when the adapter has no item at this position.
            if (vo == null) return;
            if (Receipt.Status.created.equals(vo.getStatus())) {
                // 确认
                SwipeMenuItem openItem = new SwipeMenuItem(getContext().getApplicationContext());
                openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                openItem.setTitle(R.string.positive);
                openItem.setTitleSize(Common.SWIPE_SIZE);
                openItem.setTitleColor(Color.WHITE);
                openItem.setBackground(R.color.main_color);
                menu.addMenuItem(openItem);
            }
        }
    };
    // 列表菜单单击事件
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        // Shows a yes/deny dialog only when the swiped receipt is still in the created status.
        // Choosing yes shows the loading indicator, sends the confirm request and reloads from
        // page 0. The bundle filled here is not passed anywhere in this method.
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            final ReceiptVo receiptVo = adapter.getItem(position);
            if (receiptVo != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt("type", 125);
                if (Receipt.Status.created.equals(receiptVo.getStatus())) {// 已创建状态的收款单可进行确认操作
                    DialogUtils.showDialog(getContext(), R.string.confirm,
                            getString(R.string.dialog_title_order_move_confirm), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showLoading();
                                    confirmReceipt(receiptVo.getId());
                                    loadingData(0);
                                }
                            }
                    );
                }
            }
            return false;
        }
    };

    /**
     * Lifecycle and key overrides below record timing and state for the instrumentation library
     * around the superclass calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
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
}
