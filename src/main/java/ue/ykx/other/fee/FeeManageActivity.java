/*
 * Runs a fee management screen that lists fee records and can also show receivables and receipts
 * in the same pull-to-refresh list. The intent extras read once at start decide the mode: type 15
 * shows a single customer's view with three tabs, and other types show the plain fee list. Each
 * tab has its own adapter and loader, but they share the page counter, keyword, filter parameters
 * and the state field. The state field (16 fees, 17 receivables, 18 receipts) tells every refresh,
 * search, filter and retry path which loader to call. Fee rows also get swipe actions that run
 * approve, reject, confirm, delete or pay tasks; results reload the list and set RESULT_OK for the
 * caller.
 */
package ue.ykx.other.fee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ConfirmFeeAsyncTask;
import ue.core.biz.asynctask.DeleteFeeAsyncTask;
import ue.core.biz.asynctask.LoadCustomerFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadCustomerReceiptFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.LoadReceiptListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadReceivableMoneyListAsyncTask;
import ue.core.biz.asynctask.PayFeeAsyncTask;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceiptListAsyncTaskResult;
import ue.core.biz.entity.Fee;
import ue.core.biz.entity.Receipt;
import ue.core.biz.vo.FeeCountVo;
import ue.core.biz.vo.FeeVo;
import ue.core.biz.vo.ReceiptVo;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.other.receipts.ReceiptsDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * One list view serves all three tabs: switching tabs installs a new adapter on it, and the state
 * field records which adapter is current, so any code reading rows must check state first.
 */
@NBSInstrumented
public class FeeManageActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<FeeVo> feeAdapter;
    private CommonAdapter<ReceivableMoneyVo> receivableAdapter;
    private CommonAdapter<ReceiptVo> receiptAdapter;
    private LinearLayout buttonLayout;
    private TextView feeDetailsTab;
    private TextView receiptsDetailsTab;
    private TextView receivableDetailsTab;

    private OrderButton selectedOrderButton;
    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Read from the "if_on_line" extra and defaulting to false; only the receivable and receipt
     * loaders receive it, while the fee loader does not.
     */
    private boolean onLine = false;
    private String customerName;
    private TextView totalFeeText;//费用总数文本
    private TextView totalFactoryMoneyText;//厂返费用总数文本

    /**
     * Mode from the "type" extra, default 0. The value 15 selects the single-customer view with
     * tabs and the customer fee layout, and 14 installs the delete/pay swipe menu. Any other value
     * gives the plain fee list.
     */
    private int type;
    /**
     * Current tab: 16 fees, 17 receivables, 18 receipts. It starts at 16 because the screen always
     * opens on the fee list, and every refresh, search, filter and retry path switches on it.
     */
    private int state = 16;
    /**
     * Doubles as the offset for the next load. A load at offset 0 that returns rows resets it to
     * 1, and each accepted append advances it. A response is appended only when its offset equals
     * this value, so a reply for an offset that is already passed is ignored.
     */
    private int page;//当前为第几页

    /**
     * Search text from the search box, sent to all three loaders; it stays in place when tabs are
     * switched.
     */
    private String keyword;

    /**
     * Id from the "id" extra; the fee loader uses it only in mode 15, and the receivable and
     * receipt loaders always pass it.
     */
    private String targetId;
    /**
     * Read from the "visit" extra and only forwarded to the add-fee page under the same key.
     */
    private boolean isVisit = false;

    private ScreenManager screenManager;
    /**
     * Active filter parameters; null means no filter. They are preset from the intent when the tag
     * matches, replaced by the filter screen, and cleared on every tab switch so a filter from one
     * tab never reaches another tab's loader.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Sort order for fee loads only; receivable and receipt loads always use their own fixed
     * date-descending order.
     */
    private FieldOrder[] fieldOrders;

    /**
     * Row index remembered when a delete starts, because the delete callback runs later and must
     * know which adapter row to remove on success.
     */
    private int deletePosition;

    private EditStatusManager editStatusManager;//搜索框编辑状态管理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing call starts before super.onCreate and the matching end call comes after all
        // setup, so the timing covers the whole view build.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_manage);

        screenManager = new ScreenManager(this);
        initBroadcast();
        // Builds every view and starts the first fee load; setup only reads intent extras and
        // layout, so it can run once the content view is set.
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    //从新增费用页面跳转过的广播活动
    private BroadcastReceiver addFeeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the add-fee action is handled; the receiver is registered for that one action
            // in initBroadcast.
            if ("ue.ykx.broadcast.add.fee".equals(intent.getAction())) {
                FeeVo feeVo = (FeeVo)
                        intent.getSerializableExtra("serializable");
                // The new fee arrives as a serializable extra; a missing one leaves the list
                // untouched.
                if (feeVo != null) {
                    // The new fee is inserted at the top and the list scrolls there, without a
                    // reload, so the server order is not checked until the next refresh.
                    feeAdapter.addItem(0, feeVo);
                    listView.setSelection(0);
                }
            }
        }
    };

    /**
     * Builds the swipe buttons per row from its status and pay mode, and only for logins with the
     * mgmtApp authorization. The order of items sets the index the click listener receives. An
     * approved row gets one item at index 0. A created row gets approve at index 0 and reject at
     * index 1.
     */
    private SwipeMenuCreator approvalMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu swipeMenu, int position) {
            //这里需要注意点：拿到该feeItem对象
            FeeVo feeVo = feeAdapter.getItem(position);
            //这里   我们判断feeItem状态。当他是approved时。给出一个  消费按钮；当他是created状态  给出他两个按钮 同意/驳回
            if (feeVo.getStatus().equals(Fee.Status.approved) && PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getContext().getApplicationContext());
                // set item width
                openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                // set item title
                if (Fee.PayMode.cash.equals(feeAdapter.getItem(position).getPayMode())) {
                    // Cash fees get a "received" button; transfer fees get a "pay" button below.
                    // Any other pay mode on an approved row gets no item at all.
                    openItem.setTitle(R.string.received);
                    openItem.setTitleSize(Common.SWIPE_SIZE);
                    openItem.setTitleColor(Color.WHITE);
                    openItem.setBackground(R.color.main_color);
                    // add to menu
                    swipeMenu.addMenuItem(openItem);
                } else if (Fee.PayMode.transfer.equals(feeAdapter.getItem(position).getPayMode()) && PrincipalUtils
                        .isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                    // Both approved-row labels lead to the same confirmFee call in the click
                    // listener; only the text differs.
                    openItem.setTitle(R.string.pay);
                    openItem.setTitleSize(Common.SWIPE_SIZE);
                    openItem.setTitleColor(Color.WHITE);
                    openItem.setBackground(R.color.main_color);
                    // add to menu
                    swipeMenu.addMenuItem(openItem);
                }
            } else if (Fee.Status.created.equals(feeVo.getStatus()) && PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getContext().getApplicationContext());
                // set item width
                openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                // set item title
                openItem.setTitle(R.string.approved);
                // Created rows get an approve button at index 0, coloured differently from the
                // approved-row action.
                openItem.setTitleSize(Common.SWIPE_SIZE);
                openItem.setTitleColor(Color.WHITE);
                openItem.setBackground(R.color.consent);
                // add to menu
                swipeMenu.addMenuItem(openItem);
            }

            // This second check appends the reject button, so a created row ends with exactly two
            // items and the listener's case 1 can only come from such a row.
            if (Fee.Status.created.equals(feeVo.getStatus()) && PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext().getApplicationContext());
                // set item width
                deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                // set item title
                deleteItem.setTitle(R.string.rejected);
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setBackground(R.color.delete_back);
                // add to menu
                swipeMenu.addMenuItem(deleteItem);
            }


        }
    };

    /**
     * Maps a swipe button to an action by its index and the row's current status, always asking
     * for confirmation in a dialog first. For example, tapping index 0 on a created row shows the
     * approve dialog and, on yes, calls processUnApproved with "approve".
     */
    private SwipeMenuListView.OnMenuItemClickListener approvalMenuClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // Captured for the status checks; the dialog callbacks read the row again by position
            // when they run.
            final FeeVo feeVo = feeAdapter.getItem(position);//每一行数据
            switch (index) {
                case 0:
                    // Index 0 on an approved row is the received/pay button, so it confirms the
                    // fee.
                    if (feeAdapter.getItem(position).getStatus() == Fee.Status.approved) {
                        DialogUtils.showDialog(getContext(), R.string.pay_c, getString(R.string.dialog_pay), R.string.yes,
                                R.string.deny,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm task is asynchronous, and the fee list
                                        // reload from offset 0 is started straight after it in the
                                        // same click handler.
                                        confirmFee(feeAdapter.getItem(position).getId());
                                        loadFeeList(0);
                                    }
                                }
                        );
                        break;
                    } else if (feeVo.getStatus() == Fee.Status.created) {
                        // Index 0 on a created row is the approve button.
                        DialogUtils.showDialog(getContext(), R.string.order_status_approved, getString(R.string.dialog_order_status_approved), R.string.yes,
                                R.string.deny,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        processUnApproved(feeAdapter.getItem(position).getId(), "approve");
                                        loadFeeList(0);
                                    }
                                }
                        );
                        break;
                    }
                    // Rows in other statuses have no index-0 item from the creator, so nothing
                    // happens for them here.
                    break;
                // Only created rows have a second item, so index 1 always means reject.
                case 1:
                    DialogUtils.showDialog(getContext(), R.string.order_status_rejected, getString(R.string.dialog_rejected), R.string.yes,
                            R.string.deny,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    processUnApproved(feeAdapter.getItem(position).getId(), "reject");
                                    loadFeeList(0);
                                }
                            }
                    );
                    break;
            }
            // The value false is handed back to the swipe list's menu handling.
            return false;
        }
    };


    /**
     * 跳转逻辑
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The instrumentation enter and exit calls bracket the whole handler and must stay
            // paired.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Any open search edit is closed before leaving the screen.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            switch (state) {
                // Fee rows open the fee details page with request code 2, which onActivityResult
                // treats as a reason to reload the fee list on RESULT_OK.
                case 16:
                    bundle.putString("id", feeAdapter.getItem(position).getId());
                    startActivityForResult(FeeDetailsActivity.class, bundle, 2);
                    break;
                case 17:
                    // Receivable rows open the order behind them, using the order id rather than
                    // the row's own id, and always in online mode.
                    bundle.putString("id", (receivableAdapter.getItem(position).getOrderId()));
                    bundle.putBoolean("if_on_line", true);//true 为在线
                    startActivityForResult(OrderDetailsActivity.class, bundle);
                    break;
                case 18:
                    // Receipt rows open the receipt details page by receipt id, also in online
                    // mode; neither this nor the order page passes a request code.
                    bundle.putString("id", (receiptAdapter.getItem(position).getId()));
                    bundle.putBoolean("if_on_line", true);//true 为在线
                    startActivityForResult(ReceiptsDetailsActivity.class, bundle);
                    break;
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Registers for the add-fee broadcast only; the receiver expects feeAdapter to exist by the
     * time a broadcast arrives.
     */
    private void initBroadcast() {
        BroadcastManager.registerReceiver(addFeeReceiver, "ue.ykx.broadcast.add.fee");
    }

    public void initViews() {
        // The error view manager is tied to the list view, so load errors replace the list area.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_fee_manage));

        showBackKey();

        // Must run before initTitle and initListView, which both branch on type.
        readArguments();

        // initTitle uses buttonLayout, so the layouts must be found first.
        initLayouts();

        initTitle();

        // The tab views must exist before initClick attaches listeners to them.
        initTextViews();

        // Sets fieldOrders before the first loadFeeList call, so the first page is sorted by apply
        // date, newest first.
        initDefaultOrderButton();

        // Must come before initEditText, because EditStatusManager takes the list view.
        initListView();

        initEditText();

        initClick();

        // The loading indicator is dismissed by the fee load callback on every path, success or
        // failure.
        showLoading();
        loadFeeList(0);
    }

    private void readArguments() {
        Intent intent = getIntent();
        // The type extra defaults to 0, which falls into the plain fee list mode.
        type = intent.getIntExtra("type", 0);
        targetId = intent.getStringExtra("id");
        onLine = intent.getBooleanExtra("if_on_line", false);
        customerName = intent.getStringExtra("name");
        isVisit = intent.getBooleanExtra("visit", false);
        // When the "tag" extra equals 0x43, a filter on the customer from the intent is preset, so
        // the first load is already filtered; the display name and the filter value come from two
        // separate extras.
        if (intent.getIntExtra("tag", -1) == 0x43) {
            mParams = new FieldFilterParameter[]{
                    new FieldFilterParameter("customer_name", null,
                            intent.getStringExtra("customer_name"),
                            FieldFilter.eq("customer", intent.getStringExtra("customer_id"), "f"))
            };
        }
    }

    private void initLayouts() {
        buttonLayout = ((LinearLayout) findViewById(R.id.layout_button));
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initTitle() {
        // Mode 15 shows the tab buttons and the customer's name row, hides the add button and
        // calls goneOrder; other modes set the fee list title and hide the tabs.
        if (type == 15) {
            buttonLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tr_this_customer).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_add).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_this_customer)).setText(customerName);
            goneOrder();
        } else {
            setTitle(R.string.title_fee_list);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    private void initTextViews() {
        feeDetailsTab = ((TextView) findViewById(R.id.tv_fee_details));
        receivableDetailsTab = ((TextView) findViewById(R.id.tv_receivable_details));
        receiptsDetailsTab = ((TextView) findViewById(R.id.tv_receipts_details));
        totalFeeText = ((TextView) findViewById(R.id.txt_all_fee));
        totalFactoryMoneyText = ((TextView) findViewById(R.id.txt_total_factory_money));

    }

    private void initDefaultOrderButton() {
        // The apply-date button starts checked with a descending arrow, matching the descending
        // order set here, so the first tap in changeOrder reads a consistent state.
        OrderButton orderButton = ((OrderButton) findViewById(R.id.ob_proposer_time));
        fieldOrders = LoadFeeListAsyncTask.applyDateDescOrders;
        orderButton.setRightImage(R.mipmap.arrow_desc);
        orderButton.setTextColor(getResources().getColor(R.color.main_color));
        orderButton.setBackgroundResource(R.drawable.underline_green_bottom);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void initClick() {
        // The activity itself handles every click here and dispatches on the view id in onClick.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_proposer_time, this);
        setViewClickListener(R.id.ob_status, this);
        feeDetailsTab.setOnClickListener(this);
        receivableDetailsTab.setOnClickListener(this);
        receiptsDetailsTab.setOnClickListener(this);
    }

    private void initListView() {
        listView = ((PullToRefreshSwipeMenuListView) findViewById(R.id.lv_fee_manage));
        listView.setOnItemClickListener(itemClickListener);
        listView.setShowBackTop(true);
        // BOTH enables pull-down refresh and pull-up loading, both handled by refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row loads the next page of the current tab, passing page as the
        // offset; this runs alongside the pull-up handler.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                switch (state) {
                    case 16:
                        loadFeeList(FeeManageActivity.this.page);
                        break;
                    case 17:
                        loadReceivableList(FeeManageActivity.this.page);
                        break;
                    case 18:
                        loadReceiptList(FeeManageActivity.this.page);
                        break;
                }
            }
        });
        // In mode 14 the delete/pay menu is installed here, before the approval menu creator and
        // listener are set a few lines below.
        if (type == 14) {
            listView.setMenuCreator(mSwipeMenuCreator);
            listView.setOnMenuItemClickListener(deleteMenuClickListener);
        }
        // Mode 15 uses the compact customer layout; every other mode uses the full fee layout.
        if (type == 15) {
            initCustomerFeeAdapter();
        } else {
            initFeeAdapter();
        }
        // Installed for every mode; its buttons only appear for logins with mgmtApp.
        listView.setMenuCreator(approvalMenuCreator);
        listView.setOnMenuItemClickListener(approvalMenuClickListener);
    }

    /**
     * 确认费用
     */
    private void confirmFee(String id) {
        // Confirms the fee with the given id on the server; the result is only reported by toast
        // or error handler, and the list is reloaded by the caller.
        ConfirmFeeAsyncTask confirmFeeAsyncTask = new ConfirmFeeAsyncTask(this, id);
        confirmFeeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // A non-zero status is an error, and it is passed to the shared handler. On
                // success setResult(RESULT_OK) tells the caller that data changed.
                if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(FeeManageActivity.this, asyncTaskResult,
                            Common.LOAD);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeManageActivity
                                    .this, asyncTaskResult,
                            R.string.operation_complete));
                    setResult(RESULT_OK);
                }
            }
        });
        confirmFeeAsyncTask.execute();
    }

    private void initEditText() {
        EditText editText = ((EditText) findViewById(R.id.et_find));
        // Every keyword change reloads the current tab from offset 0 with the new keyword.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String key) {

                keyword = key;
                switch (state) {
                    case 16:
                        loadFeeList(0);
                        break;
                    case 17:
                        loadReceivableList(0);
                        break;
                    case 18:
                        loadReceiptList(0);
                        break;
                }
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Created after the list view exists; cancelEdit on it is called before any navigation or
        // button action.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    /**
     * 创建员工分页费用适配器
     */
    private void initFeeAdapter() {
        // Full fee row layout. Missing text values become strings through ObjectUtils.toString,
        // money and dates are formatted by the shared utils, and pay mode and status are turned
        // into string resources.
        feeAdapter = new CommonAdapter<FeeVo>(this, R.layout.item_fee_manage) {
            @Override
            public void convert(int position, ViewHolder holder, FeeVo feeVo) {
                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(feeVo.getCustomerName()));//下游客户
                holder.setText(R.id.txt_fee_name, ObjectUtils.toString(feeVo.getCategoryName()));//费用名称
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(feeVo.getMoney()));//金额
                holder.setText(R.id.txt_proposer_date, DateFormatUtils.format(feeVo.getApplyDate()));//申请日期
                holder.setText(R.id.txt_remarks, ObjectUtils.toString(feeVo.getApplicantName()));//备注，申请人
                holder.setText(R.id.txt_status, Utils.getFeeStatus(FeeManageActivity.this, feeVo.getStatus()));//状态
                // getPayModeResId returns a string resource id, so this setText takes an id rather
                // than text.
                holder.setText(R.id.txt_pay_mode, getPayModeResId(feeVo.getPayMode()));//支付方式
                holder.setText(R.id.txt_brand_report, ObjectUtils.toString(feeVo.getGoodsBrandName()));//品牌报备
                // The month a fee belongs to is shown as year and month only, using the
                // FastDateFormat pattern.
                holder.setText(R.id.txt_vesting_date, DateFormatUtils.format(feeVo.getMonth(), FastDateFormat.getInstance("yyyy-MM")));//所属月份
                holder.setText(R.id.txt_customer_agreement_no, ObjectUtils.toString(feeVo.getCustomerAgreementNumber()));//下游协议号码
                holder.setText(R.id.txt_manufacturer_pad_agreement_no, ObjectUtils.toString(feeVo.getPrepayAgreementNumber()));//使用厂返协议号
                // The remarks column label is set to "applicant", because that column holds the
                // applicant's name.
                holder.setText(R.id.tv_remarks, R.string.applicant_person);
            }
        };
        listView.setAdapter(feeAdapter);

    }

    /**
     * 创建客户分页费用适配器
     */
    private void initCustomerFeeAdapter() {
        // Compact layout for the customer view: only applicant, fee name, amount, apply date and
        // status.
        feeAdapter = new CommonAdapter<FeeVo>(this, R.layout.item_customer_fee) {
            @Override
            public void convert(int position, ViewHolder holder, FeeVo feeVo) {
                holder.setText(R.id.txt_remarks, ObjectUtils.toString(feeVo.getApplicantName()));//申请人
                holder.setText(R.id.txt_fee_name, ObjectUtils.toString(feeVo.getCategoryName()));//费用名称
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(feeVo.getMoney()));//金额
                holder.setText(R.id.txt_proposer_date, DateFormatUtils.format(feeVo.getApplyDate()));//申请日期
                holder.setText(R.id.txt_status, Utils.getFeeStatus(FeeManageActivity.this, feeVo.getStatus()));//状态
            }
        };
        listView.setAdapter(feeAdapter);
    }

    /**
     * 从数据库分页加载费用信息
     *
     * @param offset 偏移
     */
    private void loadFeeList(final int offset) {
        // Loads one page of fees at the given offset with the current keyword, filters and order,
        // and the callback either replaces the adapter contents (offset 0) or appends them. The
        // amount totals are updated on each successful reply. listView.onRefreshComplete and
        // dismissLoading run on every path, so a spinner never stays up after a reply.
        LoadFeeListAsyncTask loadFeeListAsyncTask;
        // Only mode 15 passes targetId, so only that mode limits the fees to the id from the
        // intent.
        if (type == 15) {
            loadFeeListAsyncTask = new LoadFeeListAsyncTask(this, offset, targetId,
                    keyword, mParams, fieldOrders);
        } else {
            loadFeeListAsyncTask = new LoadFeeListAsyncTask(this, offset, keyword,
                    mParams, fieldOrders);
        }
        loadFeeListAsyncTask.setAsyncTaskCallback(
                new AsyncTaskCallback<LoadFeeListAsyncTaskResult>() {
                    @Override
                    public void action(LoadFeeListAsyncTaskResult result) {
                        // A null result is treated as a loading failure in the else branch below.
                        if (result != null) {
                            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                                AsyncTaskUtils.handleMessage(FeeManageActivity.this, result,
                                        Common.LOAD,
                                        new AsyncTaskUtils.ErrorCallback() {
                                            @Override
                                            public void loadError(String msg) {
                                                // The full-screen error view is used only when no
                                                // page has loaded yet; with rows on screen the
                                                // shared handler reports the error and the list
                                                // stays.
                                                if (page == 0) {
                                                    showLoadError(msg);
                                                }
                                            }
                                        });
                            } else {
                                List<FeeVo> newFees = result.getFees();
                                FeeCountVo feeCountVo = result.getCountVo();
                                if (CollectionUtils.isEmpty(newFees)) {
                                    // An empty first page clears the adapter by passing null and
                                    // toasts "no data"; an empty later page toasts "no more data"
                                    // and leaves page unchanged.
                                    if (offset == 0) {
                                        ToastUtils.showShort(AsyncTaskUtils.getMessageString
                                                (FeeManageActivity.this, result,
                                                        R.string.no_data));
                                        feeAdapter.notifyDataSetChanged(null);
                                    } else {
                                        ToastUtils.showShort(AsyncTaskUtils.getMessageString
                                                (FeeManageActivity.this, result,
                                                        R.string.no_more_data));
                                    }
                                } else {
                                    // Paging example: a first load returns rows, so page becomes
                                    // 1. Pull-up then calls loadFeeList(1), and 1 equals page, so
                                    // the rows are appended and page becomes 2. A reply for offset
                                    // 1 arriving after that no longer matches and is dropped.
                                    if (offset == 0) {
                                        feeAdapter.notifyDataSetChanged(newFees);
                                        page = 1;
                                    } else if (offset == page) {
                                        feeAdapter.addItems(newFees);
                                        page = page + 1;
                                    }
                                }
                                // Totals are refreshed even when the page is empty; showFeeCount
                                // skips a null count.
                                showFeeCount(feeCountVo);
                                // The error view is hidden only when rows arrived, so an error
                                // view shown earlier stays up after an empty reply.
                                if (CollectionUtils.isNotEmpty(newFees)) {
                                    loadErrorViewManager.hide();
                                }
                            }
                        } else {
                            // A null result shows the error view only when nothing is loaded yet,
                            // but always shows a toast.
                            if (page == 0) {
                                showLoadError(AsyncTaskUtils.getMessageString
                                        (FeeManageActivity.this, result,
                                                R.string.loading_fail));
                            }
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString
                                    (FeeManageActivity.this, result,
                                            R.string.loading_fail));
                        }
                        listView.onRefreshComplete();
                        dismissLoading();
                    }

                    // Retrying from the error view reads state when it is tapped, so it reloads
                    // whichever tab is current then. It also shows the status bar only for the fee
                    // tab.
                    public void showLoadError(String msg) {
                        loadErrorViewManager.show(msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                showLoading();
                                switch (state) {
                                    case 16:
                                        findViewById(R.id.layout_state).setVisibility(View.VISIBLE);
                                        loadFeeList(0);
                                        break;
                                    case 17:
                                        findViewById(R.id.layout_state).setVisibility(View.GONE);
                                        loadReceivableList(0);
                                        break;
                                    case 18:
                                        findViewById(R.id.layout_state).setVisibility(View.GONE);
                                        loadReceiptList(0);
                                        break;
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                });
        loadFeeListAsyncTask.execute();
    }

    /**
     * 显示费用统计
     *
     * @param feeCount 费用统计
     */
    private void showFeeCount(FeeCountVo feeCount) {
        // A null count leaves both total labels showing their previous text.
        if (feeCount != null) {
            totalFeeText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(feeCount
                    .getTotalMoney()));
            totalFactoryMoneyText.setText(NumberFormatUtils
                    .formatToSmartGroupThousandDecimal(feeCount.getTotalFactoryMoney()));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Closes any open search edit before acting on the button.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // Opens the add-fee page with request code 1; on RESULT_OK onActivityResult reloads
            // the fee list, while the add-fee broadcast may also insert the new row at the top.
            case R.id.iv_add:
                bundle.putInt("type", 1);
                bundle.putBoolean("visit", isVisit);//true 为拜访
                startActivityForResult(EditFeeActivity.class, bundle, 1);
                break;
            case R.id.ob_order:
                // The animation helper is created on first use and then toggles the sort panel on
                // each tap.
                if (orderViewAnimation == null)
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView,
                            ((OrderButton) v));
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // Picks the filter parameter source by tab first and then by mode, so a
                // customer-view fee tab gets the customer fee filters.
                if (state == 17) {
                    setScreen(LoadReceivableMoneyFieldFilterParameterListAsyncTask.class);
                } else if (state == 18) {
                    setScreen(LoadCustomerReceiptFieldFilterParameterListAsyncTask.class);
                } else if (type == 15) {
                    setScreen(LoadCustomerFeeFieldFilterParameterListAsyncTask.class);
                } else {
                    setScreen(LoadFeeFieldFilterParameterListAsyncTask.class);
                }
                break;
            // The tab buttons are shown only in mode 15, so switching back to fees always rebuilds
            // the compact customer fee adapter.
            case R.id.tv_fee_details:
                setButtonBackground(R.id.tv_fee_details);
                findViewById(R.id.tv_fee_details).setBackgroundResource(R.drawable
                        .btn_selector_left);
                findViewById(R.id.layout_state).setVisibility(View.VISIBLE);
                initCustomerFeeAdapter();
                // The filter is cleared before the load starts, so the new tab's first load is
                // unfiltered; state is updated after the load has been started.
                mParams = null;
                showLoading();
                loadFeeList(0);
                state = 16;
                break;
            // Switching to receipts hides the fee status bar and any old error view, installs a
            // fresh receipt adapter and loads its first page.
            case R.id.tv_receipts_details:
                setButtonBackground(R.id.tv_receipts_details);
                findViewById(R.id.tv_receipts_details).setBackgroundResource(R.drawable
                        .btn_selector_right);
                findViewById(R.id.layout_state).setVisibility(View.GONE);
                loadErrorViewManager.hide();
                initReceiptAdapter();
                mParams = null;
                showLoading();
                loadReceiptList(0);
                state = 18;
                break;
            // Same steps as the receipt tab, but for receivables; this tab's background is a plain
            // colour instead of a selector drawable.
            case R.id.tv_receivable_details:
                setButtonBackground(R.id.tv_receivable_details);
                findViewById(R.id.tv_receivable_details).setBackgroundResource(R.color.main_color);
                findViewById(R.id.layout_state).setVisibility(View.GONE);
                loadErrorViewManager.hide();
                initReceivableAdapter();
                mParams = null;
                showLoading();
                loadReceivableList(0);
                state = 17;
                break;
            default:
                // Any other click coming from an OrderButton is a sort button and goes to
                // changeOrder; other views are ignored.
                if (v instanceof OrderButton)
                    changeOrder(((OrderButton) v));
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 设置筛选器
     */
    public void setScreen(Class clazz) {
        // Opens the filter screen for the given parameter source, seeded with the current mMParams
        // and passing 23 as the screen's second argument.
        screenManager.show(clazz, mParams, 23,
                new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // A null result leaves filters and list unchanged.
                        if (result != null) {
                            // When compare returns false for the new and current parameters, the
                            // new ones replace mParams and the current tab reloads from offset 0;
                            // otherwise nothing reloads.
                            if (!screenManager.compare(result.getParams(), mParams)) {
                                mParams = result.getParams();
                                showLoading();
                                switch (state) {
                                    case 16:
                                        loadFeeList(0);
                                        break;
                                    case 17:
                                        loadReceivableList(0);
                                        break;
                                    case 18:
                                        loadReceiptList(0);
                                        break;
                                }
                            }
                        }
                    }
                });
    }

    /***
     * 设置button的背景颜色
     */
    public void setButtonBackground(int id) {
        // Clears all three tab backgrounds and text colours first, so only the tab given by id
        // ends highlighted; the caller then sets that tab's own background.
        feeDetailsTab.setBackgroundResource(0);
        receivableDetailsTab.setBackgroundResource(0);
        receiptsDetailsTab.setBackgroundResource(0);
        feeDetailsTab.setTextColor(getResources().getColor(R.color.main_color));
        receivableDetailsTab.setTextColor(getResources().getColor(R.color.main_color));
        receiptsDetailsTab.setTextColor(getResources().getColor(R.color.main_color));
        ((TextView) (findViewById(id))).setTextColor(getResources().getColor(R.color.main_text));
    }

    /**
     * Turns a sort button tap into new fee orders and reloads the fee list from offset 0 with the
     * new order.
     */
    private void changeOrder(OrderButton orderButton) {
        int resId;
        // A checked button means descending with a down arrow, unchecked means ascending. Only the
        // apply-date and status buttons change fieldOrders; any other OrderButton keeps the
        // previous order but still reloads.
        if (orderButton.isChecked()) {
            resId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_proposer_time:
                    fieldOrders = LoadFeeListAsyncTask.applyDateDescOrders;
                    break;
                case R.id.ob_status:
                    fieldOrders = LoadFeeListAsyncTask.statusDescOrders;
                    break;
            }
        } else {
            resId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_proposer_time:
                    fieldOrders = LoadFeeListAsyncTask.applyDateAscOrders;
                    break;
                case R.id.ob_status:
                    fieldOrders = LoadFeeListAsyncTask.statusAscOrders;
                    break;
            }
        }
        // The previously selected button is switched off only when a different one was tapped, so
        // tapping the same button just flips its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(resId);
        selectedOrderButton = orderButton;
        showLoading();
        loadFeeList(0);
    }

    /***
     * 应收
     */
    private void initReceivableAdapter() {
        // Receivable rows show order code, order and ship dates, receivable amount and amount
        // still owed.
        receivableAdapter = new CommonAdapter<ReceivableMoneyVo>(this, R.layout
                .item_receivable_detail) {
            @Override
            public void convert(int pos, ViewHolder holder, ReceivableMoneyVo vo) {
                holder.setText(R.id.txt_no, ObjectUtils.toString(vo.getOrderCode()));
                holder.setText(R.id.txt_order_date, DateFormatUtils.format(vo.getOrderDate()));
                holder.setText(R.id.txt_deliver_date, DateFormatUtils.format(vo.getShipDate()));
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getReceivableMoney()));
                holder.setText(R.id.txt_debt, NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getDebtMoney()));
            }
        };
        listView.setAdapter(receivableAdapter);
    }

    /**
     * Loads one page of receivables for targetId, with keyword, online flag and filters, always
     * ordered by order date descending. The callback class handles empty and failed replies and
     * calls callback or loadError as needed.
     */
    private void loadReceivableList(final int offset) {
        LoadReceivableMoneyListAsyncTask loadReceivableMoneyListAsyncTask = new
                LoadReceivableMoneyListAsyncTask(this, offset, targetId, keyword, onLine, mParams,
                LoadReceivableMoneyListAsyncTask.orderDateDescOrders);
        loadReceivableMoneyListAsyncTask.setAsyncTaskCallback(
                new ListAsyncTaskCallback<LoadFeeListAsyncTaskResult, ReceivableMoneyVo>
                        (FeeManageActivity.this, offset) {
                    @Override
                    public void callback(List<ReceivableMoneyVo> list, int i) {
                        // Same paging rule as the fee list, except that page grows by the count i
                        // passed in by the callback instead of by one.
                        if (offset == 0) {
                            receivableAdapter.notifyDataSetChanged(list);
                            page = 1;
                        } else if (offset == page) {
                            receivableAdapter.addItems(list);
                            page = page + i;
                        }
                        listView.onRefreshComplete();
                        if (CollectionUtils.isNotEmpty(list)) {
                            loadErrorViewManager.hide();
                        }
                        dismissLoading();
                    }

                    @Override
                    public void loadError(String msg) {
                        // Retrying reads state when tapped and reloads that tab from offset 0;
                        // unlike the fee retry, it does not change the status bar visibility.
                        loadErrorViewManager.show(msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                showLoading();
                                switch (state) {
                                    case 16:
                                        loadFeeList(0);
                                        break;
                                    case 17:
                                        loadReceivableList(0);
                                        break;
                                    case 18:
                                        loadReceiptList(0);
                                        break;
                                }
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                });
        loadReceivableMoneyListAsyncTask.execute();
    }

    /***
     * 收款单
     */
    private void initReceiptAdapter() {
        // Receipt rows show code, operator, amount, date, receipt type and a status label.
        receiptAdapter = new CommonAdapter<ReceiptVo>(this, R.layout
                .item_receipts_detail) {
            @Override
            public void convert(int pos, ViewHolder holder, ReceiptVo vo) {
                holder.setText(R.id.txt_no, ObjectUtils.toString(vo.getCode()));
                holder.setText(R.id.txt_operator, ObjectUtils.toString(vo.getOperatorName()));
                holder.setText(R.id.txt_receipts_money, NumberFormatUtils
                        .formatToSmartGroupThousandDecimal(vo.getReceiptMoney()));
                holder.setText(R.id.txt_receipts_date, DateFormatUtils.format(vo.getReceiptDate()));
                holder.setText(R.id.txt_receipts_way, ObjectUtils.toString(vo.getType()));
                holder.setText(R.id.txt_statu, getStatusString(vo.getStatus()));
            }

            // Maps created and finished to their labels and returns 0 for any other status; a null
            // status makes the switch throw NullPointerException.
            public int getStatusString(Receipt.Status status) {
                int id = 0;
                switch (status) {
                    case created:
                        id = R.string.created_receipt;
                        break;
                    case finished:
                        id = R.string.finished_receipt;
                        break;
                }
                return id;
            }
        };
        listView.setAdapter(receiptAdapter);
    }

    private void loadReceiptList(final int offset) {
        // Loads one page of receipts with the same inputs as receivables, always ordered by
        // receipt date descending; paging and retry work the same way.
        LoadReceiptListAsyncTask loadReceiptListAsyncTask = new LoadReceiptListAsyncTask
                (this, offset, targetId, keyword, onLine, mParams, LoadReceiptListAsyncTask.receiptDateDescOrders);
        loadReceiptListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback
                <LoadReceiptListAsyncTaskResult, ReceiptVo>(FeeManageActivity.this, offset) {
            @Override
            public void callback(List<ReceiptVo> list, int i) {
                if (offset == 0) {
                    receiptAdapter.notifyDataSetChanged(list);
                    page = 1;
                } else if (offset == page) {
                    receiptAdapter.addItems(list);
                    page = page + i;
                }
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        switch (state) {
                            case 16:
                                loadFeeList(0);
                                break;
                            case 17:
                                loadReceivableList(0);
                                break;
                            case 18:
                                loadReceiptList(0);
                                break;
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadReceiptListAsyncTask.execute();
    }

    /**
     * Maps the three known pay modes to bracketed labels and returns 0 for any other; payMode must
     * be non-null, since a switch on a null enum throws NullPointerException.
     */
    private int getPayModeResId(Fee.PayMode payMode) {
        int id = 0;
        switch (payMode) {
            case goodsPayment:
                id = R.string.goods_payment_bracket;
                break;
            case cash:
                id = R.string.cash_bracket;
                break;
            case transfer:
                id = R.string.transfer_bracket;
                break;
        }
        return id;
    }

    /**
     * Builds the single swipe item used in mode 14, at index 0.
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int p) {
            Fee.Status status = feeAdapter.getItem(p).getStatus();
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            // Created rows get a delete-coloured item; every other status gets a grey one with the
            // same delete title.
            if (status == Fee.Status.created) {
                deleteItem.setBackground(R.color.delete_back);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            // A received row instead gets a "pay" item, overriding the title and colour set above.
            if (status == Fee.Status.received) {
                deleteItem.setTitle(R.string.pay);
                deleteItem.setBackground(R.color.main_color);
            }
            menu.addMenuItem(deleteItem);
        }

    };

    /**
     * Acts only on created rows (delete) and received rows (pay); taps on grey items in other
     * statuses do nothing.
     */
    SwipeMenuListView.OnMenuItemClickListener deleteMenuClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            if (Fee.Status.created.equals(feeAdapter.getItem(position).getStatus())) {
                // Stored for the delete callback, which removes this row only after the server
                // confirms.
                deletePosition = position;
                deleteFee(feeAdapter.getItem(position).getId());
            }
            if (Fee.Status.received.equals(feeAdapter.getItem(position).getStatus())) {
                feePaid(feeAdapter.getItem(position).getId());
            }
            return false;
        }
    };

    /**
     * Deletes the fee with the given id. On success the row at deletePosition is removed locally
     * without a reload; on failure the shared handler reports it and the row stays.
     */
    public void deleteFee(String id) {
        DeleteFeeAsyncTask task = new DeleteFeeAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(FeeManageActivity.this, asyncTaskResult,
                            Common.DELETE);
                } else {
                    feeAdapter.removeItem(deletePosition);
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeManageActivity.this,
                            asyncTaskResult, R.string.delete_success));
                }
            }

        });
        task.execute();

    }

    /**
     * Inside this method type is the action string ("approve" or "reject") passed to the task, not
     * the activity's mode field, which the parameter hides.
     */
    private void processUnApproved(String id, String type) {
        ProcessUnApprovedItmeAsyncTask task = new ProcessUnApprovedItmeAsyncTask(this, id,
                UnApprovedItemVo.Type.feeApply, type);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(FeeManageActivity.this, asyncTaskResult,
                            Common.LOAD);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeManageActivity
                                    .this, asyncTaskResult,
                            R.string.operation_complete));
                    setResult(RESULT_OK);
                }
            }
        });

        task.execute();
    }

    /**
     * Marks the fee as paid. A database error gets its own long toast, and any other failure goes
     * to the shared handler; then the fee list is reloaded from offset 0.
     */
    public void feePaid(String id) {
        PayFeeAsyncTask task = new PayFeeAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                int status = asyncTaskResult.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FeeManageActivity.this,
                                asyncTaskResult, R.string.paid_success));
                        break;
                    case AsyncTaskResult.ERROR_DB:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(FeeManageActivity.this,
                                asyncTaskResult, R.string.db_error_paid_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(FeeManageActivity.this, asyncTaskResult,
                                Common.LOAD);
                        break;
                }
            }
        }

        );
        task.execute();
        loadFeeList(0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the add-fee page (request 1) or the fee details page (request 2)
        // reloads the fee list; other results, including from order and receipt details, change
        // nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2 || requestCode == 1) {
                showLoading();
                loadFeeList(0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for tracing and then uses the base behaviour unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // These lifecycle overrides only wrap the super call with tracing begin/end calls and add
        // no screen logic.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    //下拉刷新与上拉加载
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new
            PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                // Pull-down shows the loading indicator and reloads the current tab from offset 0,
                // which resets page to 1 if rows come back.
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    showLoading();
                    switch (state) {
                        case 16:
                            loadFeeList(0);
                            break;
                        case 17:
                            loadReceivableList(0);
                            break;
                        case 18:
                            loadReceiptList(0);
                            break;
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    // Pull-up asks the current tab for the page at the current page offset, the
                    // same call the last-item listener makes.
                    switch (state) {
                        case 16:
                            loadFeeList(FeeManageActivity.this.page);
                            break;
                        case 17:
                            loadReceivableList(FeeManageActivity.this.page);
                            break;
                        case 18:
                            loadReceiptList(FeeManageActivity.this.page);
                            break;
                    }
                }
            };

}
