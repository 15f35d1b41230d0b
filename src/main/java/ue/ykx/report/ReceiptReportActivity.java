/*
 * Shows a paged receipt report for a day-based or month-based period, where the user switches
 * between sale receipts and pre-receipts, between salesman and customer grouping, between period
 * tabs and between amount and profit sort orders. Each such choice updates shared fields
 * (preReceipt, dimension, dateFilters, periodType, orders) and then reloads page 0 through
 * loadingData. loadingData starts one of two background tasks, and their callbacks fill the
 * adapter, advance nextPage and refresh the total line. Profit columns appear only when the login
 * grants the management app and, for a non-boss role, no role permission has the profit code.
 * Tapping a row opens a day or collect detail screen with the row's id and the current mode in a
 * bundle.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadPreReceiptReportAsyncTask;
import ue.core.report.asynctask.LoadReceiptReportAsyncTask;
import ue.core.report.asynctask.result.LoadPreReceiptReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceiptReportAsyncTaskResult;
import ue.core.report.vo.ReceiptReportCountVo;
import ue.core.report.vo.ReceiptReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * The activity is its own click listener for the tabs, sort buttons and dimension switch. All
 * mutable report state lives in the fields below and is read when the adapter binds or a loader
 * starts, so a field change made before loadingData shapes the next request.
 */
@NBSInstrumented
public class ReceiptReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the trace unit for the tracing instrumentation; nothing in the activity code reads it.
     */
    public NBSTraceUnit _nbs_trace;
    private TextView saleReceiptTabText, preReceiptTabText;
    private OrderButton receiptMoneyOrderButton, receiptProfitOrderButton;
    private TableRow saleTabRow, preTabRow;
    /**
     * Starts false and is settled once in onCreate before any view is built. bindViews, selectTab
     * and the adapter read it to show or hide the profit columns.
     */
    private boolean canViewProfit = false;
    /**
     * True while the pre-receipt tab is selected. It picks the loader task and the summary amount,
     * and it hides profit in the rows and the header.
     */
    private boolean preReceipt = false;
    /**
     * Either "saleman" or "customer", flipped by the right title text. It is passed to both tasks
     * and decides which name each row and header shows and which id a row click sends.
     */
    private String dimension = "saleman";

    private CommonAdapter<ReceiptReportVo> receiptAdapter;
    private PullToRefreshSwipeMenuListView listView;

    /**
     * The page the footer loads next. It is set to 1 after a page-0 success and raised by one
     * after each later success, so a failed load leaves it unchanged and the footer retries the
     * same page. Example: load 0 and then two footer taps end at 3.
     */
    private int nextPage;

    private TextView periodTab0Text, periodTab1Text, periodTab2Text, periodTab3Text,
            dimensionSwitchText;
    private LoadErrorViewManager loadErrorManager;
    private OrderButton dimensionHeaderButton;

    private TextView totalReceiptText;

    /**
     * Date range of the selected period tab, sent with every request.
     */
    private FieldFilter[] dateFilters;
    /**
     * Current sort order; both loaders take the order arrays defined on the receipt task.
     */
    private FieldOrder[] orders;
    /**
     * The sort button currently shown as active, kept so that choosing another button can switch
     * it off.
     */
    private OrderButton selectedOrderButton;
    private String currencyUnit;
    private View footerView;
    /**
     * Report kind from the launching intent, fixed for the activity's life. Common.TODAY gives day
     * tabs and opens day detail; Common.MONTH gives month tabs and opens collect detail.
     */
    private int reportType;
    /**
     * The period the selected tab stands for, as a Common constant. It is sent to the day detail
     * screen as "screen" and decides which date string goes with it.
     */
    private int periodType = Common.TODAY;

    /**
     * Pull-down refresh always reloads page 0 in the current mode, discarding appended pages.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Day report: the bundle carries the date, the period, one id and the pre-receipt flag
            // for DayReceiptActivity.
            if (reportType == Common.TODAY) {
                ReceiptReportVo receiptReportVo = receiptAdapter.getItem(position);
                if (receiptReportVo != null) {
                    Bundle bundle = new Bundle();
                    // Only today and yesterday map to a single date; for example, on the yesterday
                    // tab the first second of yesterday is formatted as yyyy-MM-dd. On the
                    // seven-day tab no receipt_total_day is put.
                    if (periodType == Common.TODAY) {
                        bundle.putString("receipt_total_day", DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd")));
                    } else if (periodType == Common.YESTERDAY) {
                        bundle.putString("receipt_total_day", DateFormatUtils.format(DateUtils.getFirstSecondOfYesterday(), FastDateFormat.getInstance("yyyy-MM-dd")));
                    }
                    bundle.putInt("screen", periodType);
                    // The row's customer id or salesman id is sent under a key that matches the
                    // dimension, so exactly one of the two is in the bundle.
                    if ("customer".equals(dimension)) {
                        bundle.putString("customer_id", receiptReportVo.getCustomerId());
                    } else {
                        bundle.putString("saleman_id", receiptReportVo.getOperatorId());
                    }
                    bundle.putBoolean("pre_receipt_type", preReceipt);
                    startActivity(DayReceiptActivity.class, bundle);
                }
            } else if (reportType == Common.MONTH) {
                ReceiptReportVo receiptReportVo = receiptAdapter.getItem(position);
                Bundle bundle = new Bundle();
                if (receiptReportVo != null) {
                    if (BooleanUtils.isNotTrue(preReceipt)) {
                        bundle.putBoolean("pre_receipt_type", preReceipt);
                        if ("customer".equals(dimension)) {
                            bundle.putString("customer_name", receiptReportVo.getName());
                            bundle.putString("customer_id", receiptReportVo.getCustomerId());
                            startActivity(ReceiptCollectReportActivity.class, bundle);
                        } else {
                            bundle.putString("saleman_name", receiptReportVo.getOperatorName());
                            bundle.putString("saleman_id", receiptReportVo.getOperatorId());
                            startActivity(ReceiptCollectReportActivity.class, bundle);
                        }
                    } else {
                        bundle.putBoolean("pre_receipt_type", preReceipt);
                        if ("customer".equals(dimension)) {
                            bundle.putString("customer_name", receiptReportVo.getName());
                            bundle.putString("customer_id", receiptReportVo.getCustomerId());
                            startActivity(ReceiptCollectReportActivity.class, bundle);
                        } else {
                            bundle.putString("saleman_name", receiptReportVo.getOperatorName());
                            bundle.putString("saleman_id", receiptReportVo.getOperatorId());
                            startActivity(ReceiptCollectReportActivity.class, bundle);
                        }
                    }
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_report);
        // The role is used only for the non-boss test below.
        EnterpriseUser.Role role = PrincipalUtils.getLastRole(this);
        // With the management app authorization, profit is visible unless a non-null, non-boss
        // role has any permission with the profit code. Example: a salesman role whose list holds
        // a profit entry ends with canViewProfit false, while boss keeps true whatever its list
        // holds.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            canViewProfit = true;
            if (role != null && !EnterpriseUser.Role.boss.equals(role)) {
                List<RoleAppPermission> list = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(list)) {
                    for (RoleAppPermission appPermission : list) {
                        if (appPermission != null) {
                            if (appPermission.getCode() != null && RoleAppPermission.Code.profit.equals(appPermission.getCode())) {
                                canViewProfit = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // initData must run first because bindViews reads reportType. canViewProfit must already
        // be settled because bindViews and the adapter read it.
        initData();
        initView();
        // The loading indicator is shown before the first page-0 request, and the loader callback
        // dismisses it.
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        currencyUnit = getString(R.string.rmb_tab);
        // A missing "type" extra gives -1, which matches neither Common.TODAY nor Common.MONTH in
        // bindViews or the item click.
        reportType = this.getIntent().getIntExtra("type", -1);
        // periodType starts equal to reportType, so the first tab's period matches the report kind
        // (today or this month), as the tv_tag0 branch of onClick also sets.
        periodType = reportType;
    }

    private void initView() {
        setTitle(R.string.rec_report);
        showBackKey();

        bindViews();

        // The adapter is created before initListView because setAdapter there takes it;
        // refreshDimensionText needs the views bound first.
        initAdapter();
        initListView();
        initClick();
        refreshDimensionText();

        initDefaultOrder();

        // Fills the total label from an empty count object before any response arrives.
        showCountSummary(new ReceiptReportCountVo());
        // Created after listView exists and before onCreate's first load, so the load callbacks
        // can call show or hide on it.
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * Sets the starting look: sale tab highlighted, first period tab highlighted, and tab labels
     * and starting dateFilters chosen by reportType. The profit header is shown only when
     * canViewProfit is set.
     */
    private void bindViews() {
        dimensionSwitchText = (TextView) findViewById(R.id.tv_right);
        dimensionSwitchText.setVisibility(View.VISIBLE);

        saleReceiptTabText = (TextView) findViewById(R.id.tv_sale_receipt);
        preReceiptTabText = (TextView) findViewById(R.id.tv_pre_receipt);

        saleTabRow = (TableRow) findViewById(R.id.tr_tag1);
        preTabRow = (TableRow) findViewById(R.id.tr_tag2);
        dimensionHeaderButton = (OrderButton) findViewById(R.id.txt_tag1);

        receiptMoneyOrderButton = (OrderButton) findViewById(R.id.ob_receipt_money);
        receiptProfitOrderButton = (OrderButton) findViewById(R.id.ob_receipt_profit);

        saleReceiptTabText.setTextColor(getColorValue(R.color.main_color));
        saleTabRow.setBackgroundResource(R.drawable.underline_green_bottom);

        totalReceiptText = (TextView) findViewById(R.id.txt_receipt_total);

        periodTab0Text = (TextView) findViewById(R.id.tv_tag0);
        periodTab1Text = (TextView) findViewById(R.id.tv_tag1);
        periodTab2Text = (TextView) findViewById(R.id.tv_tag2);
        periodTab3Text = (TextView) findViewById(R.id.tv_tag3);

        if (reportType == Common.TODAY) {
            periodTab0Text.setText(R.string.today);
            periodTab1Text.setText(R.string.yesterday);
            periodTab2Text.setText(R.string.recently_hebdomad);
            // Day reports offer three periods, so the fourth tab is removed.
            periodTab3Text.setVisibility(View.GONE);
            dateFilters = DateUtils.getTodayFieldFilter();
        } else if (reportType == Common.MONTH) {
            periodTab0Text.setText(R.string.this_month);
            periodTab1Text.setText(R.string.last_month);
            periodTab2Text.setText(R.string.this_season);
            periodTab3Text.setText(R.string.this_year);
            dateFilters = DateUtils.getThisMonthFieldFilter();
        }
        periodTab0Text.setTextColor(getColorValue(R.color.num_text));
        periodTab0Text.setBackgroundResource(R.drawable.underline_red_bottom);

        if (canViewProfit) {
            findViewById(R.id.ob_receipt_profit).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_tag2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ob_receipt_profit).setVisibility(View.GONE);
            findViewById(R.id.txt_tag2).setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        // Each row shows amount, name by dimension, profit rate and profit. Its visibility rules
        // are mirrored by selectTab for the header, so rows and header line up.
        receiptAdapter = new CommonAdapter<ReceiptReportVo>(this, R.layout.item_receipt_report) {
            @Override
            public void convert(int position, ViewHolder viewHolder, ReceiptReportVo receiptReportVo) {
                viewHolder.setText(R.id.txt_receipt_money, NumberFormatUtils.formatToGroupThousandDecimal(receiptReportVo.getReceiptMoney(), false));

                // Profit rate is profit divided by amount, times 100. For example, profit 25 on
                // amount 200 gives 0.125 * 100 = 12.5, shown with a percent sign.
                BigDecimal receiptProfitPercent = NumberUtils.divide(receiptReportVo.getReceiptProfit(), receiptReportVo.getReceiptMoney()).multiply(BigDecimal.valueOf(100L));
                if ("customer".equals(dimension)) {
                    viewHolder.setText(R.id.txt_customer_name, receiptReportVo.getName());
                } else {
                    viewHolder.setText(R.id.txt_customer_name, receiptReportVo.getOperatorName());
                }
                viewHolder.setText(R.id.txt_salesman, NumberFormatUtils.formatToGroupDecimal(receiptProfitPercent) + "%");

                viewHolder.setText(R.id.txt_receipt_profit, NumberFormatUtils.formatToGroupThousandDecimal(receiptReportVo.getReceiptProfit(), false));
                // In pre-receipt mode the profit cell is removed and the rate cell only hidden,
                // matching selectTab, which removes the profit header button and hides txt_tag2.
                if (canViewProfit) {
                    if (preReceipt) {
                        viewHolder.getView(R.id.txt_receipt_profit).setVisibility(View.GONE);
                        viewHolder.getView(R.id.txt_salesman).setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.getView(R.id.txt_receipt_profit).setVisibility(View.VISIBLE);
                        viewHolder.getView(R.id.txt_salesman).setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.getView(R.id.txt_receipt_profit).setVisibility(View.GONE);
                    viewHolder.getView(R.id.txt_salesman).setVisibility(View.GONE);
                }
                // Even positions get the main background and odd ones gray; for example, position
                // 3 gives 3 % 2 = 1 and a gray row.
                int color = position % 2;
                if (color == 0) {
                    viewHolder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    viewHolder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_receipt_report);
        // Pulling works only from the top; further pages come through the footer instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);

        // The footer acts as a load-more button that requests nextPage. It is hidden when a later
        // page comes back empty and shown again on the next page-0 success.
        footerView = View.inflate(this, R.layout.footer_report, null);
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showLoading();
                loadingData(nextPage);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        listView.setAdapter(receiptAdapter);
    }

    private void initClick() {
        // All these views route to onClick. txt_tag2 has no case there, so tapping it only reloads
        // page 0.
        setViewClickListener(R.id.tv_right, this);
        setViewClickListener(R.id.tr_tag1, this);
        setViewClickListener(R.id.tr_tag2, this);
        setViewClickListener(R.id.tv_tag0, this);
        setViewClickListener(R.id.tv_tag1, this);
        setViewClickListener(R.id.tv_tag2, this);
        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.ob_receipt_money, this);
        setViewClickListener(R.id.ob_receipt_profit, this);
        setViewClickListener(R.id.txt_tag2, this);
    }

    /**
     * Each branch updates state first, and the shared tail then reloads page 0, so the request
     * uses the new tab, dimension, period or order and the list is replaced rather than appended.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ob_receipt_money:
                selectOrder(receiptMoneyOrderButton);
                break;
            case R.id.ob_receipt_profit:
                selectOrder(receiptProfitOrderButton);
                break;
            case R.id.tr_tag1:
                // The flag is set before selectTab, which reads it for header visibility, and
                // before the reload, which uses it to pick the task.
                preReceipt = false;
                selectTab(saleReceiptTabText, saleTabRow);
                break;
            case R.id.tr_tag2:
                preReceipt = true;
                selectTab(preReceiptTabText, preTabRow);
                break;
            case R.id.tv_right:
                if ("customer".equals(dimension)) {
                    dimension = "saleman";
                } else {
                    dimension = "customer";
                }
                refreshDimensionText();
                break;
            case R.id.tv_tag0:
                selectPeriodTab(periodTab0Text);
                if (reportType == Common.TODAY) {
                    periodType = Common.TODAY;
                    dateFilters = DateUtils.getTodayFieldFilter();
                } else if (reportType == Common.MONTH) {
                    dateFilters = DateUtils.getThisMonthFieldFilter();
                    periodType = Common.MONTH;
                }
                break;
            case R.id.tv_tag1:
                selectPeriodTab(periodTab1Text);
                if (reportType == Common.TODAY) {
                    periodType = Common.YESTERDAY;
                    dateFilters = DateUtils.getYesterdayFieldFilter();
                } else if (reportType == Common.MONTH) {
                    dateFilters = DateUtils.getUpMonthFieldFilter();
                    periodType = Common.LAST_MONTH;
                }
                break;
            case R.id.tv_tag2:
                selectPeriodTab(periodTab2Text);
                if (reportType == Common.TODAY) {
                    periodType = Common.SEVEN_DAY;
                    dateFilters = DateUtils.getSevenDayFieldFilter();
                } else if (reportType == Common.MONTH) {
                    dateFilters = DateUtils.getThisSeasonFieldFilter();
                    periodType = Common.THIS_SEASON;
                }
                break;
            case R.id.tv_tag3:
                selectPeriodTab(periodTab3Text);
                // Only month reports show this tab, so it has no reportType check.
                dateFilters = DateUtils.getThisYearFieldFilter();
                periodType = Common.YEAR;
                break;
        }
        loadingData(0);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initDefaultOrder() {
        // The default sort is receipt amount descending. The button is recorded as
        // selectedOrderButton so that a later choice of the profit button can switch it off.
        orders = LoadReceiptReportAsyncTask.receiptMoneyDescOrders;
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_receipt_money);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void selectOrder(OrderButton orderButton) {
        // A checked button means descending. The button's id picks the money or profit order
        // array, and the state picks the arrow icon. The previous button is switched off only when
        // a different one is chosen, and the reload is left to onClick.
        boolean descend = orderButton.isChecked();
        int icon;
        if (descend) {
            icon = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_receipt_money:
                    orders = LoadReceiptReportAsyncTask.receiptMoneyDescOrders;
                    break;
                case R.id.ob_receipt_profit:
                    orders = LoadReceiptReportAsyncTask.receiptProfitDescOrders;
                default:
                    break;
            }
        } else {
            icon = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_receipt_money:
                    orders = LoadReceiptReportAsyncTask.receiptMoneyAscOrders;
                    break;
                case R.id.ob_receipt_profit:
                    orders = LoadReceiptReportAsyncTask.receiptProfitAscOrders;
                default:
                    break;
            }
        }
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(icon);
        selectedOrderButton = orderButton;
    }

    private void refreshDimensionText() {
        // The switch text names the other dimension while the header names the current one: in
        // salesman mode the switch reads customer dimension and the column header reads salesman.
        if ("saleman".equals(dimension)) {
            dimensionSwitchText.setText(R.string.customer_dimension);
            dimensionHeaderButton.setText(R.string.salesman);
        } else {
            dimensionSwitchText.setText(R.string.salesman_dimension);
            dimensionHeaderButton.setText(R.string.customer_name);
        }
    }

    private void selectTab(TextView tabText, TableRow tabRow) {
        // Both tabs are reset before the chosen one is highlighted. The sale tab resets to black
        // text and the pre tab to gray.
        saleReceiptTabText.setTextColor(getColorValue(R.color.common_text_black));
        preReceiptTabText.setTextColor(getColorValue(R.color.gray_text));
        saleTabRow.setBackgroundResource(R.color.normality_color);
        preTabRow.setBackgroundResource(R.color.normality_color);

        tabText.setTextColor(getColorValue(R.color.main_color));
        tabRow.setBackgroundResource(R.drawable.underline_green_bottom);

        // Header visibility follows the same profit and pre-receipt rules as the row binding in
        // initAdapter.
        if (canViewProfit) {
            if (preReceipt) {
                findViewById(R.id.ob_receipt_profit).setVisibility(View.GONE);
                findViewById(R.id.txt_tag2).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.ob_receipt_profit).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_tag2).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.ob_receipt_profit).setVisibility(View.GONE);
            findViewById(R.id.txt_tag2).setVisibility(View.GONE);
        }
    }

    private void selectPeriodTab(TextView view) {
        // Clears all four period tabs, including the one removed for day reports, then gives the
        // chosen one the red underline and number color.
        periodTab0Text.setTextColor(getColorValue(R.color.gray_text));
        periodTab1Text.setTextColor(getColorValue(R.color.gray_text));
        periodTab2Text.setTextColor(getColorValue(R.color.gray_text));
        periodTab3Text.setTextColor(getColorValue(R.color.gray_text));
        periodTab0Text.setBackgroundResource(R.color.normality_color);
        periodTab1Text.setBackgroundResource(R.color.normality_color);
        periodTab2Text.setBackgroundResource(R.color.normality_color);
        periodTab3Text.setBackgroundResource(R.color.normality_color);

        view.setTextColor(getColorValue(R.color.num_text));
        view.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * The parameter shadows the field. Callers pass 0 to restart or the field to continue, and the
     * task is chosen by preReceipt as it stands at call time.
     */
    private void loadingData(final int nextPage) {
        if (preReceipt) {
            loadPreReceipts(nextPage);
        } else {
            loadReceipts(nextPage);
        }
    }

    private void loadReceipts(final int nextPage) {
        // Runs the sale-receipt task with the current dimension, dates and order. Its callback
        // paginates, reports empty pages and failures, and always ends the refresh and loading
        // indicators.
        LoadReceiptReportAsyncTask loadReceiptReportAsyncTask = new LoadReceiptReportAsyncTask(ReceiptReportActivity.this, nextPage, dimension, dateFilters, orders);
        loadReceiptReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptReportAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptReportAsyncTaskResult result) {
                // A null result and a non-success status both lead to the error view with a retry.
                // For a non-success status, AsyncTaskUtils.handleMessage decides the message and
                // calls back loadError.
                if (result != null) {
                    int status = result.getStatus();
                    if (status != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(ReceiptReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String loadError) {
                                showLoadError(loadError);
                            }
                        });
                    } else {
                        List<ReceiptReportVo> receiptReportVoList = result.getReceiptReportVos();
                        ReceiptReportCountVo receiptReportCountVo = result.getReceiptReportCountVo();

                        // Page 0 replaces the adapter contents and shows the footer again; a later
                        // page appends and hides the footer when it is empty.
                        if(nextPage == 0){
                            ReceiptReportActivity.this.nextPage = 1;
                            receiptAdapter.notifyDataSetChanged(receiptReportVoList);
                            footerView.setVisibility(View.VISIBLE);

                        }else{
                            ReceiptReportActivity.this.nextPage += 1;
                            receiptAdapter.addItems(receiptReportVoList);
                            if(receiptReportVoList.size()==0){
                                footerView.setVisibility(View.GONE);
                            }
                        }

                        // An empty page 0 shows no data; an empty later page shows no more data.
                        if (CollectionUtils.isEmpty(receiptReportVoList)) {
                            if(nextPage==0){
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.no_data));
                            }else{
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.no_more_data));
                            }
                        }
                        // The total label is replaced only when the response carries a count
                        // object.
                        if (receiptReportCountVo != null) {
                            showCountSummary(receiptReportCountVo);
                        }
                        loadErrorManager.hide();
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.loading_fail));
                }
                // Runs on every path, so the pull indicator and loading dialog are closed after
                // success, failure or a null result.
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                // Retry always restarts at page 0 in the mode current at tap time.
                loadErrorManager.show(message, new View.OnClickListener() {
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
        loadReceiptReportAsyncTask.execute();
    }

    private void loadPreReceipts(final int nextPage) {
        // Same flow as loadReceipts, using the pre-receipt task and result type, so both modes
        // paginate, update the total and report errors alike.
        LoadPreReceiptReportAsyncTask loadPreReceiptReportAsyncTask = new LoadPreReceiptReportAsyncTask(ReceiptReportActivity.this, nextPage, dimension, dateFilters, orders);
        loadPreReceiptReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptReportAsyncTaskResult>() {
            @Override
            public void action(LoadPreReceiptReportAsyncTaskResult result) {
                if (result != null) {
                    int status = result.getStatus();
                    if (status != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(ReceiptReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String loadError) {
                                showLoadError(loadError);
                            }
                        });
                    } else {
                        List<ReceiptReportVo> receiptReportVoList = result.getReceiptReportVos();
                        ReceiptReportCountVo receiptReportCountVo = result.getReceiptReportCountVo();

                        if(nextPage == 0){
                            ReceiptReportActivity.this.nextPage = 1;
                            receiptAdapter.notifyDataSetChanged(receiptReportVoList);
                            footerView.setVisibility(View.VISIBLE);

                        }else{
                            ReceiptReportActivity.this.nextPage += 1;
                            receiptAdapter.addItems(receiptReportVoList);
                            if(receiptReportVoList.size()==0){
                                footerView.setVisibility(View.GONE);
                            }
                        }

                        if (CollectionUtils.isEmpty(receiptReportVoList)) {
                            if(nextPage==0){
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.no_data));
                            }else{
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.no_more_data));
                            }
                        }
                        if (receiptReportCountVo != null) {
                            showCountSummary(receiptReportCountVo);
                        }
                        loadErrorManager.hide();
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(ReceiptReportActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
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
        loadPreReceiptReportAsyncTask.execute();
    }

    private void showCountSummary(ReceiptReportCountVo receiptReportCountVo) {
        // Shows pre-receipt money in pre mode and total receipt money otherwise, formatted with
        // grouping and the arguments true and 4. The count object must be non-null because its
        // getters are called directly.
        totalReceiptText.setText(NumberFormatUtils.formatToGroupThousandDecimal(preReceipt ? receiptReportCountVo.getPreReceiptMoney() : receiptReportCountVo.getTotalReceiptMoney(), true, 4));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This key handler and the lifecycle overrides below only wrap the superclass call in
        // tracing instrumentation.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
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
        // Start and stop report the activity to the application state monitor around the
        // superclass call.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
