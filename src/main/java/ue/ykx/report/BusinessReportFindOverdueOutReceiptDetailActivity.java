/*
 * Shows a paged, sortable ranking of customers for one month, ranked either by overdue receivables
 * or by received payments depending on the "type" extra. onCreate reads the extras and starts the
 * first load through applyFilters, then builds the views. applyFilters builds the date, salesman
 * and category filters, and loadData sends them with the current sort order to
 * LoadBusinessAnalysisFindOrrAsyncTask. Each result either replaces the list (page 0) or appends
 * to it, and refreshes the three summary totals. The month dialog, the screen panel and the sort
 * buttons each change one part of the shared query state (selectedTime, salesmanId and
 * categoryName, fieldOrders) and then reload from page 0.
 */
package ue.ykx.report;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Calendar;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadBusinessAnalysisFindOrrAsyncTask;
import ue.core.report.asynctask.LoadBusinessAnalysisFindOrrFieldFilerParameterAsyncTask;
import ue.core.report.asynctask.result.LoadBusinessAnalysisFinanceListAsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisFinanceListVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 业务报表-逾期应收/回款客户排行详情 Activity
 */
@NBSInstrumented
public class BusinessReportFindOverdueOutReceiptDetailActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * 类型
     */
    private String mType = null;
    /**
     * 逾期应收金额文本框
     */
    private TextView overdueView;
    /**
     * 本月发出货物文本框
     */
    private TextView arrearsView;
    /**
     * 本月收款文本框
     */
    private TextView receiptsMoneyView;
    /**
     * 筛选管理类
     */
    private ScreenManager screenManager;
    /**
     * 加载出错管理类
     */
    private LoadErrorViewManager loadErrorManager;
    /**
     * pageIndex 查询的 PageIndex，默认为 0
     */
    private int pageIndex = 0;
    /**
     * Set when a request starts and cleared first thing in its callback. The last-item and pull-up
     * handlers skip loading while it is set; pull-down does not check it.
     */
    private boolean isLoading;//是否有加载请求正在进行
    /**
     * 筛选参数
     */
    private FieldFilterParameter[] mParams = null;
    /**
     * 查询条件
     */
    private FieldFilter[] fieldFilters;
    /**
     * 当前选中的排序按钮
     */
    private OrderButton selectedOrderButton;
    /**
     * 当前选中排序按钮的排序数组
     */
    private FieldOrder[] fieldOrders;
    /**
     * 列表和 View 的适配器
     */
    private CommonAdapter<BusinessAnalysisFinanceListVo> adapter;
    /**
     * 列表控件
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * 排序布局
     */
    private View orderLayout;
    /**
     * 排序动画类
     */
    private OrderViewAnimation orderAnimation;
    /**
     * 选择月时间文本框
     */
    private TextView dateText;
    /**
     * 日期格式
     */
    private Format dateFormat;
    /**
     * 所选的年份
     */
    private int year;
    /**
     * 所选的月份
     */
    private int month;
    /**
     * 所选择的时间 long
     */
    private long selectedTime;
    /**
     * 选中业务员的 id
     */
    private String salesmanId;
    /**
     * 选中客户分类的 Name
     */
    private String categoryName;
    /**
     * 点击事件，跳转到详情
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The selected month is passed on as time_date, so the detail screen uses the same
            // period as this ranking. This listener is attached only for the overdue type.
            Bundle b = new Bundle();
            BusinessAnalysisFinanceListVo vo = adapter.getItem(position);
            b.putString("customer_name", vo.getName());
            b.putString("customer_id", vo.getId());
            b.putLong("time_date", selectedTime);
            startActivity(BusinessReportOverdueDetailActivity.class, b);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_report_find_overdue_receipt_detail);
        // initData must run before initView because it sets mType, which initView reads to pick
        // the order button, the row branch and the click listener. It also already starts the
        // first page request through applyFilters.
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        // The "type" extra is compared with "receipts" here and with "overdue" in the adapter and
        // the list. A missing or empty type leaves the title and fieldOrders unset.
        mType = getIntent().getStringExtra("type");
        selectedTime = getIntent().getLongExtra("time", 0);
        if (StringUtils.isNotEmpty(mType)) {
            if ("receipts".equals(mType)) {
                setTitle("回款客户排行详情");
                // Receipts default to descending receipt totals. Any other non-empty type ranks by
                // overdue money, descending, which matches the button checked in initOrderButton.
                fieldOrders = LoadBusinessAnalysisFindOrrAsyncTask.totalReceiptMoneyDescOrders;
            } else {
                setTitle("逾期应收排行详情");
                fieldOrders = LoadBusinessAnalysisFindOrrAsyncTask.overdueMoneyDescOrders;
            }
        }
        dateText = (TextView) findViewById(R.id.txt_date);
        // Pads the month number to two digits, so month index 2 is shown as 03.
        dateFormat = new DecimalFormat("00");
        // A time of 0 means the extra was absent, and the screen then defaults to the current
        // month. currentMonth is treated as 1-based here, so subtracting 1 gives the 0-based
        // Calendar month kept in month.
        if (selectedTime == 0) {
            year = DateUtils.currentYear();
            month = DateUtils.currentMonth() - 1;
            dateText.setText(year + getString(R.string.year) + dateFormat.format(month + 1) + getString(R.string.month2));
            //默认为选中本月，加载本月的数据
            selectedTime = DateUtils.getFirstSecondOfThisMonth().getTime();
            applyFilters(selectedTime, null, null);
        } else {
            // Otherwise the passed time is split with Calendar. Calendar.MONTH is 0-based, hence
            // the +1 for display and the raw value stored in month for the month dialog.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(selectedTime);
            int yearCal = calendar.get(Calendar.YEAR);
            int monthCal = calendar.get(Calendar.MONTH);
            dateText.setText(yearCal + getString(R.string.year) + dateFormat.format(monthCal + 1) + getString(R.string.month2));
            year = yearCal;
            month = monthCal;
            applyFilters(selectedTime, null, null);
        }
    }

    /**
     * The order of steps matters: initAdapter must run before initListView, which hands the
     * adapter to the list. The list must exist before LoadErrorViewManager, which is built around
     * it.
     */
    private void initView() {
        // 统计数据
        initSummaryViews();
        // 返回键
        showBackKey();
        // 点击事件
        initClick();
        // 排序布局初始化
        initOrderLayout();
        // 适配器设置
        initAdapter();
        //列表初始化
        initListView();
        // 顶部的排序按钮
        initOrderButton();
        // 隐藏筛选
        findViewById(R.id.fl_find).setVisibility(View.INVISIBLE);
        // 筛选窗口的初始化
        screenManager = new ScreenManager(this);
        // 加载出错管理类
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 排序布局初始化
     */
    private void initOrderLayout() {
        // Kept for OrderViewAnimation, which is created on the first tap of ob_order.
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 顶部的排序按钮初始化
     */
    private void initOrderButton() {
        // The initially highlighted button matches the default descending order chosen in
        // initData. Any type other than receipts, including an empty one, selects the overdue
        // button.
        OrderButton orderButton;
        if ("receipts".equals(mType)) {
            orderButton = (OrderButton) findViewById(R.id.ob_receipts_money);
        } else {
            orderButton = (OrderButton) findViewById(R.id.ob_overdue_accounts_receivable);
        }
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        // Remembered so that onOrderButtonChecked can switch it off when a different button is
        // chosen.
        selectedOrderButton = orderButton;
    }

    /**
     * 设置适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<BusinessAnalysisFinanceListVo>(this, R.layout.item_business_analsis_find_ood_details) {
            @Override
            public void convert(int position, ViewHolder holder, BusinessAnalysisFinanceListVo vo) {

                // Rows are numbered from 1 by list position, so position 0 shows "1." followed by
                // the name.
                holder.setText(R.id.txt_customer_name, (position + 1) + "." + vo.getName());
                // Only the overdue type uses the underlined txt_overdue_accounts_receivables view.
                // Every other type fills the similarly named txt_overdue_accounts_receivable view.
                // Both show the overdue money.
                if ("overdue".equals(mType)) {
                    holder.getView(R.id.v_overdue_accounts_receivable).setVisibility(View.VISIBLE);
                    holder.getView(R.id.txt_overdue_accounts_receivables).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_overdue_accounts_receivables, NumberFormatUtils.formatToGroupThousandDecimal(vo.getOverdueMoney(), false));
                    TextView textView = (TextView) holder.getView(R.id.txt_overdue_accounts_receivables);
                    // Paint.setFlags replaces all existing flags, so anti-aliasing has to be
                    // turned back on in the next line.
                    textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    textView.getPaint().setAntiAlias(true);
                } else {
                    holder.getView(R.id.v_overdue_accounts_receivable).setVisibility(View.VISIBLE);
                    holder.getView(R.id.txt_overdue_accounts_receivable).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_overdue_accounts_receivable, NumberFormatUtils.formatToGroupThousandDecimal(vo.getOverdueMoney(), false));
                }
                holder.setText(R.id.txt_out_of_account_receivable, NumberFormatUtils.formatToGroupThousandDecimal(vo.getTotalReceivableMoney(), false));
                holder.setText(R.id.txt_receipts_money, NumberFormatUtils.formatToGroupThousandDecimal(vo.getTotalReceiptMoney(), false));
                // Even positions (0, 2, ...) get bg_gray and odd ones get bg_red, so the rows
                // alternate.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.bg_gray);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.bg_red);
                }
            }
        };
    }

    /**
     * 设置点击事件
     */
    private void initClick() {
        // Both order buttons are registered even though only one starts checked. Neither has its
        // own case in onClick, so both reach the default branch.
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_overdue_accounts_receivable, this);
        setViewClickListener(R.id.ob_receipts_money, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_time_select:
                showDateDialog();
                break;
            case R.id.ob_screen:
                // The salesman and category are rebuilt from the returned parameters only when
                // those differ from the current ones. If the screen is cancelled or nothing
                // changes, they keep their values.
                screenManager.show(LoadBusinessAnalysisFindOrrFieldFilerParameterAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // compare decides whether the selection changed. When it did, both values
                        // are cleared first, so a filter removed in the panel no longer applies.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            salesmanId = null;
                            categoryName = null;

                            if (mParams != null) {
                                for (FieldFilterParameter mParam : mParams) {
                                    if ("salesman".equals(mParam.getName())) {
                                        FieldFilter[] fieldFilters = mParam.getFieldFilters();
                                        if (fieldFilters != null) {
                                            // Only the first salesman filter is read, so a single
                                            // salesman is applied. Its value is turned into a
                                            // string id.
                                            FieldFilter fieldFilter = fieldFilters[0];
                                            salesmanId = fieldFilter.getValue().toString();
                                        }
                                    } else if ("customer_category_name".equals(mParam.getName())) {
                                        // The category uses the parameter's display name, not a
                                        // filter value.
                                        categoryName = mParam.getDisplayName();
                                    }
                                }
                            }
                            // The month stays at selectedTime, and applyFilters reloads from page
                            // 0.
                            applyFilters(selectedTime, salesmanId, categoryName);
                        }
                    }
                });
                break;
            case R.id.ob_order:
                // Created on the first tap and reused afterwards, tied to the tapped ob_order
                // button.
                if (orderAnimation == null) {
                    orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderAnimation.switchVisility();
                break;
            default:
                // Of the registered ids, only the two sort buttons reach this branch.
                if (v instanceof OrderButton) {
                    OrderButton orderButton = (OrderButton) v;
                    onOrderButtonChecked(orderButton);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 排序按钮点击事件
     *
     * @param orderButton OrderButton
     */
    private void onOrderButtonChecked(OrderButton orderButton) {
        int icon;
        // The button's checked state selects the direction: checked gives descending and unchecked
        // gives ascending. An id other than the two sort buttons keeps the current fieldOrders but
        // still restyles and reloads.
        if (orderButton.isChecked()) {
            icon = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_overdue_accounts_receivable:
                    fieldOrders = LoadBusinessAnalysisFindOrrAsyncTask.overdueMoneyDescOrders;
                    break;
                case R.id.ob_receipts_money:
                    fieldOrders = LoadBusinessAnalysisFindOrrAsyncTask.totalReceiptMoneyDescOrders;
                    break;
            }
        } else {
            icon = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_overdue_accounts_receivable:
                    fieldOrders = LoadBusinessAnalysisFindOrrAsyncTask.overdueMoneyAseOrders;
                    break;
                case R.id.ob_receipts_money:
                    fieldOrders = LoadBusinessAnalysisFindOrrAsyncTask.totalReceiptMoneyAscOrders;
                    break;
            }
        }
        // The previous button is cleared only when a different one is tapped. Re-tapping the same
        // button keeps it selected and updates its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(icon);
        selectedOrderButton = orderButton;
        // A new sort restarts from page 0 with the filters already in place.
        loadData(0);
    }

    /**
     * 初始化上方数据
     */
    private void initSummaryViews() {
        overdueView = (TextView) findViewById(R.id.txt_overdue_receivable);
        arrearsView = (TextView) findViewById(R.id.txt_now_arrears);
        receiptsMoneyView = (TextView) findViewById(R.id.txt_receipts_money);
    }

    /**
     * 列表初始化
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_sale_detail);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Only the overdue ranking opens the detail screen when a row is tapped.
        if ("overdue".equals(mType)) {
            listView.setOnItemClickListener(itemClickListener);
        }
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last visible row loads the next page, the same as pulling up,
                // unless a load is already running.
                if (isLoading) {
                    return;
                }
                // Uses the field pageIndex, which is the next page to fetch.
                loadData(pageIndex);
            }
        });
    }

    /**
     * 刷新事件回调
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down always restarts at page 0, whatever isLoading says.
            loadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            if (isLoading) {
                return;
            }
            // pageIndex changes only after a response with a non-null vo, so after a failure this
            // requests the same page again.
            loadData(pageIndex);
        }
    };


    /**
     * 设置查询条件并重新加载第一页
     *
     * @param time     long
     * @param salesman String
     * @param category String
     */

    private void applyFilters(long time, String salesman, String category) {
        // There are four cases, chosen by which of salesman and category are non-empty. The date
        // filter always comes first, then salesman, then category. For example, salesman "s1" with
        // no category gives [date, salesman].
        if (StringUtils.isEmpty(salesman) && StringUtils.isEmpty(category)) {
            fieldFilters = new FieldFilter[1];
            // The filters are static objects on LoadBusinessAnalysisFindOrrAsyncTask. Their values
            // are set in place, and those same objects are placed in fieldFilters.
            LoadBusinessAnalysisFindOrrAsyncTask.selectDateFieldFilter.setValue(time);
            fieldFilters[0] = LoadBusinessAnalysisFindOrrAsyncTask.selectDateFieldFilter;
        } else if (StringUtils.isNotEmpty(salesman) && StringUtils.isEmpty(category)) {
            fieldFilters = new FieldFilter[2];
            LoadBusinessAnalysisFindOrrAsyncTask.selectDateFieldFilter.setValue(time);
            LoadBusinessAnalysisFindOrrAsyncTask.salesmanIdFieldFilter.setValue(salesman);
            fieldFilters[0] = LoadBusinessAnalysisFindOrrAsyncTask.selectDateFieldFilter;
            fieldFilters[1] = LoadBusinessAnalysisFindOrrAsyncTask.salesmanIdFieldFilter;
        } else if (StringUtils.isNotEmpty(category) && StringUtils.isEmpty(salesman)) {
            fieldFilters = new FieldFilter[2];
            LoadBusinessAnalysisFindOrrAsyncTask.selectDateFieldFilter.setValue(time);
            LoadBusinessAnalysisFindOrrAsyncTask.categoryNameFieldFilter.setValue(category);
            fieldFilters[0] = LoadBusinessAnalysisFindOrrAsyncTask.selectDateFieldFilter;
            fieldFilters[1] = LoadBusinessAnalysisFindOrrAsyncTask.categoryNameFieldFilter;
        } else {
            fieldFilters = new FieldFilter[3];
            LoadBusinessAnalysisFindOrrAsyncTask.selectDateFieldFilter.setValue(time);
            LoadBusinessAnalysisFindOrrAsyncTask.salesmanIdFieldFilter.setValue(salesman);
            LoadBusinessAnalysisFindOrrAsyncTask.categoryNameFieldFilter.setValue(category);
            fieldFilters[0] = LoadBusinessAnalysisFindOrrAsyncTask.selectDateFieldFilter;
            fieldFilters[1] = LoadBusinessAnalysisFindOrrAsyncTask.salesmanIdFieldFilter;
            fieldFilters[2] = LoadBusinessAnalysisFindOrrAsyncTask.categoryNameFieldFilter;
        }
        // Any filter change reloads from the first page.
        loadData(0);
    }


    /**
     * 加载数据显示到界面
     *
     * @param pageIndex pageIndex
     */
    private void loadData(final int pageIndex) {
        // The loading dialog and isLoading are set before the task is built, and the callback
        // undoes both.
        showLoading();
        isLoading = true;
        // fieldFilters and fieldOrders are read at call time, so callers must update them before
        // calling.
        LoadBusinessAnalysisFindOrrAsyncTask task = new LoadBusinessAnalysisFindOrrAsyncTask(this, pageIndex, fieldFilters, fieldOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBusinessAnalysisFinanceListAsyncTaskResult>() {
            @Override
            public void action(LoadBusinessAnalysisFinanceListAsyncTaskResult result) {
                isLoading = false;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        BusinessAnalysisFinanceListVo vo = result.getBusinessAnalysisFinanceListVo();
                        if (vo != null) {
                            // 成功获得数据才设置 PageIndex
                            if (pageIndex == 0) {
                                // The parameter shadows the field, hence the qualified this. After
                                // page 0 the next fetch is page 1, and a later success with
                                // pageIndex 1 moves it to 2, and so on. A non-null vo advances the
                                // page even when its list is empty.
                                BusinessReportFindOverdueOutReceiptDetailActivity.this.pageIndex = 1;
                                // Page 0 replaces all rows, while later pages append to them.
                                adapter.notifyDataSetChanged(vo.getOverdueOutReceiptList());
                            } else {
                                BusinessReportFindOverdueOutReceiptDetailActivity.this.pageIndex++;
                                adapter.addItems(vo.getOverdueOutReceiptList());
                            }
                            // An empty list only shows a toast: no_data on the first page and
                            // no_more_data on later ones.
                            if (CollectionUtils.isEmpty(vo.getOverdueOutReceiptList())) {
                                if (pageIndex == 0) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportFindOverdueOutReceiptDetailActivity.this, result, R.string.no_data));
                                } else {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportFindOverdueOutReceiptDetailActivity.this, result, R.string.no_more_data));
                                }
                            }
                            // The summary totals are refreshed on every page that succeeds,
                            // including appended ones.
                            showSummary(vo);
                            loadErrorManager.hide();
                        }
                    } else {
                        // Only a failed first page swaps the list for the retry view. A failed
                        // later page only shows a toast.
                        if (pageIndex == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(BusinessReportFindOverdueOutReceiptDetailActivity.this, result, R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportFindOverdueOutReceiptDetailActivity.this, result, R.string.loading_fail));
                    }
                } else {
                    // A null result is treated as a failure, with null passed for the message
                    // lookup.
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(BusinessReportFindOverdueOutReceiptDetailActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportFindOverdueOutReceiptDetailActivity.this, null, R.string.loading_fail));
                }
                // The refresh indicator and loading dialog are closed on every path, including a
                // null vo. That path shows nothing else.
                listView.onRefreshComplete();
                dismissLoading();
            }

            /**
             * showLoadError
             *
             * @param message 加载出错时显示的信息
             */
            public void showLoadError(String message) {
                // The retry button reloads from page 0.
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        loadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        });
        task.execute();
    }

    /**
     * 设置数据总和数据
     *
     * @param vo BusinessAnalysisFinanceListVo
     */
    private void showSummary(BusinessAnalysisFinanceListVo vo) {
        // A null vo is replaced by a new empty one, so the three views are still set.
        if (vo == null) {
            vo = new BusinessAnalysisFinanceListVo();
        }
        overdueView.setText(formatMoney(vo.getOverdueMoney()));
        // arrearsView shows the shipped order money.
        arrearsView.setText(formatMoney(vo.getShippedOrderMoney()));
        receiptsMoneyView.setText(formatMoney(vo.getReceiptMoney()));
    }

    /**
     * 显示选择月对话框
     */
    public void showDateDialog() {
        // year and the 0-based month preset the dialog to the month currently shown.
        DialogUtils.showSelectMonth(this, year, month, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long time) {
                // A time of 0 means nothing was chosen, and the current month is kept.
                if (time != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    int yearCal = calendar.get(Calendar.YEAR);
                    int monthCal = calendar.get(Calendar.MONTH);
                    dateText.setText(yearCal + getString(R.string.year) + dateFormat.format(monthCal + 1) + getString(R.string.month2));
                    year = yearCal;
                    month = monthCal;
                    selectedTime = time;
                    // A new month keeps the current salesman and category filters, whereas
                    // initData starts with none.
                    applyFilters(time, salesmanId, categoryName);
                }
            }
        });
    }

    /**
     * 格式化金额
     *
     * @param amount BigDecimal
     * @return SpannableStringBuilder
     */
    private SpannableStringBuilder formatMoney(BigDecimal amount) {
        // When the formatted text contains the ten_thousand string, only its last character is
        // drawn at text_small size. For a 6-character text, the span covers index 5 to 6.
        String text = NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (text.contains(getString(R.string.ten_thousand))) {
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * This and the following lifecycle overrides only wrap the superclass call with the tracing
     * agent's begin and end hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        // The state monitor is notified before super.onStart, and the end hook runs after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Only the stop notice is sent here, before super.onStop, with no end hook.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
