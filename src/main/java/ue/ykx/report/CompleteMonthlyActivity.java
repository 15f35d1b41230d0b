/*
 * Shows target-completion figures for a chosen date range, grouped by one of four dimensions
 * picked with tabs. Each row has receivable money, objective and rate, and header texts show the
 * overall rate and objective. Every full reload goes through loadTargetData, which rebuilds the
 * shared date and department filters and asks loadTargetPage for page 0. The async callback then
 * fills either the flat paged list or, for the department dimension, a foldable tree list whose
 * children loadDepartmentChildren fetches on demand. Fields such as dimension, filters, orders,
 * startDate, endDate and pageIndex hold the query state, and whichever load runs next reads them.
 */
package ue.ykx.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadTargetCompletionAsyncTask;
import ue.core.report.asynctask.result.LoadTargetCompletionAsyncTaskResult;
import ue.core.report.vo.TargetCompletionCountVo;
import ue.core.report.vo.TargetCompletionVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.HierachAdapter;
import ue.ykx.util.HierachModel;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * 月完成情况
 */
@NBSInstrumented
public class CompleteMonthlyActivity extends BaseActivity implements OnClickListener{

    public NBSTraceUnit _nbs_trace;
    /**
     * 维度：brand、saleman、department、customer
     */
    private String dimension = "saleman";
    /**
     * 日期
     */
    private TextView dateText;
    /**
     * Month labels inside the date dialog. They are bound only after showDialog has run, and the
     * month picker callback updates them.
     */
    private TextView pickerStartMonthText;
    private TextView pickerEndMonthText;
    /**
     * Year and zero-based month of the displayed range, in the same form Calendar.MONTH returns.
     * updateDateText and initViews write them; showDialog and the month pickers read them and add
     * one to the month for display.
     */
    private int startYear;
    private int startMonth;
    private int endYear;
    private int endMonth;
    /**
     * Range applied to queries. loadTargetData turns these into the date filter values, and every
     * tab, sort and dialog action reuses them.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Dialog selections that are not yet applied. The month pickers set them, the preset buttons
     * overwrite them, and Confirm copies them into startDate and endDate. They are never cleared,
     * so they carry over to the next opening of the dialog.
     */
    private Date pickedStartDate = null;
    private Date pickedEndDate = null;
    /**
     * Preset and confirm controls of the date dialog. They are looked up again and rebound each
     * time showDialog builds a new dialog.
     */
    private TextView monthButton;
    private TextView lastMonthButton;
    private TextView seasonButton;
    private TextView yearButton;
    private TextView lastYearButton;
    private TextView confirmButton;
    /**
     * Most recently shown date dialog. The preset and confirm branches of onClick dismiss this
     * instance, so they only run while a dialog exists.
     */
    private Dialog dialog;
    /**
     * 完成率
     */
    private TextView finishRateText;
    /**
     * 目标金额
     */
    private TextView targetAmountText;
    /**
     * 排序
     */
    private FieldOrder[] orders;
    /**
     * 维度、应收、目标、完成率
     */
    private TextView finishRateLabel;
    /**
     * Header labels and sort buttons. The receivable, objective and rate buttons choose the orders
     * array. The dimension button only shows the current dimension's name and gets no click
     * handler in initClick.
     */
    private TextView targetLabel;
    private OrderButton dimensionOrderButton;
    private OrderButton receivableOrderButton;
    private OrderButton objectiveOrderButton;
    private OrderButton rateOrderButton;
    /**
     * 当前选中的排序按钮
     */
    private OrderButton selectedOrderButton;
    /**
     * 业务员、品牌、部门、客户
     */
    private TextView salemanTab;
    private TextView brandTab;
    private TextView departmentTab;
    private TextView customerTab;
    /**
     * Tree list used for the department dimension. Each tab case in switchTab shows either this
     * list or pullListView and hides the other.
     */
    private ListView hierachListView;
    /**
     * 列表
     */
    private PullToRefreshSwipeMenuListView pullListView;
    /**
     * 应收的列表适配器
     */
    private CommonAdapter<TargetCompletionVo> targetAdapter;
    /**
     * Rows of the latest successfully loaded page. Each success replaces this list; on later pages
     * these rows are also appended to targetAdapter.
     */
    private List<TargetCompletionVo> targetVos;
    /**
     * hierachList holds the flattened rows currently visible in the tree, so a row's index in it
     * matches its position on screen. Expanding and folding splice descendants in and out at those
     * indices.
     */
    private HierachAdapter hierachAdapter;
    private List<HierachModel> hierachList;
    /**
     * Child rows returned by the most recent department-children load.
     */
    private List<TargetCompletionVo> departmentVos;
    /**
     * 当前页数
     */
    private int pageIndex;
    /**
     * 底部视图
     */
    private View footerView;
    /**
     * Shows the error panel over pullListView with a per-load retry action, and hides it on any
     * successful load.
     */
    private LoadErrorViewManager errorViewManager;
    /**
     * 查询条件
     */
    private FieldFilter[] filters;
    /**
     * Currency prefix and percent suffix, read from string resources in initViews. They are
     * appended to every amount and rate shown in rows, tree nodes and the summary.
     */
    private String currencySymbol;
    private String percentSymbol;
    /**
     * Department filter value passed to loadTargetData. It is "root" on the department tab and
     * null on the others, and null means only the two date filters are sent.
     */
    private String selectedDepartmentId = null;
    /**
     * 格式化数
     */
    private Format numberFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that it covers the whole creation.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_monthly);
        // Views must be set up before the first load, because loadTargetPage and its callback use
        // pullListView, footerView, errorViewManager and targetAdapter.
        initViews();
        // The default range runs from the first to the last second of the current month, with no
        // department filter.
        startDate = DateUtils.getFirstSecondOfThisMonth();
        endDate = DateUtils.getLastSecondOfThisMonth();
        loadTargetData(startDate,endDate,selectedDepartmentId);
        hierachListView = (ListView) findViewById(R.id.hierarchy_main);
        // Tapping a tree row toggles its fold state. Positions outside hierachList are ignored.
        hierachListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                if(position < hierachList.size()){
                    HierachModel hierachModel = hierachList
                            .get(position);
                    // The row's index is refreshed on every tap because inserting or removing
                    // descendants shifts the rows below it. The insertion point for its children
                    // is currentIndex + 1.
                    hierachModel.currentIndex = position;
                    // Rows with an empty id cannot be expanded or folded.
                    if (StringUtils.isNotEmpty(hierachModel.getId())) {
                        hierachModel.setUnfold(!hierachModel.isUnfold());
                        if (hierachModel.isUnfold()) {
                            // The first expansion fetches children from the server, and
                            // loadDepartmentChildren inserts them when the result arrives. Later
                            // expansions reinsert the cached childs together with any descendants
                            // that were left unfolded.
                            if (hierachModel.childs == null || hierachModel.childs.size() == 0) {
                                loadDepartmentChildren(0, hierachModel);
                            }else {
                                hierachList.addAll(hierachModel.currentIndex + 1, flattenChildren(hierachModel));
                                hierachAdapter.reloadData(hierachList);
                            }

                        } else {
                            // Folding removes the same flattened subtree that expanding would
                            // show, so open grandchildren disappear too. Each node keeps its own
                            // unfold flag, so the same shape comes back on the next expansion.
                            List<HierachModel> removeList = new ArrayList<HierachModel>();
                            if (hierachModel.childs != null) {
                                removeList.addAll(flattenChildren(hierachModel));
                            }
                            hierachList.removeAll(removeList);
                            hierachAdapter.reloadData(hierachList);
                        }

                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Returns the visible descendants of model in display order. Each child is followed,
     * recursively, by its own visible descendants when that child is unfolded and has children.
     * Example: A has children B (unfolded, with child C) and D, so the result is [B, C, D]; if B
     * were folded the result would be [B, D]. Callers must make sure model.childs is not null.
     */
    private List flattenChildren(HierachModel model) {
        List list = new ArrayList();
        for (int i=0; i < model.childs.size(); i++) {
            HierachModel childModel = model.childs.get(i);
            list.add(childModel);
            if(childModel.childs != null && childModel.childs.size() > 0 && childModel.isUnfold()){
                list.addAll(flattenChildren(childModel));
            }
        }
        return list;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        showBackKey();
        // bindDateAndTabViews must come first, because it binds the views the later setup steps
        // configure.
        bindDateAndTabViews();
        setTitle(R.string.monty_pr);
        currencySymbol = getString(R.string.rmb_tab);
        percentSymbol = getString(R.string.per_cent);
        // These reset the year and month fields to the current month. The minus one keeps them in
        // the zero-based form that updateDateText stores, since the display code adds one back.
        startYear = DateUtils.currentYear();
        startMonth = DateUtils.currentMonth() - 1;
        endYear = DateUtils.currentYear();
        endMonth = DateUtils.currentMonth() - 1;
        createTargetAdapter();
        initListView();
        initClick();
        initOrderButtons();
        // The error manager is attached to pullListView, so initListView must have run before this
        // line.
        errorViewManager = new LoadErrorViewManager(this,pullListView);
    }

    /**
     * 绑定日期,Tab
     */
    private void bindDateAndTabViews() {
        // The two-digit pattern pads single digits, for example 3 is formatted as "03".
        numberFormat = new DecimalFormat("00");

        dateText = (TextView) findViewById(R.id.txt_date);
        // The initial label shows the current month. updateDateText also stores the year and month
        // fields as a side effect.
        updateDateText(DateUtils.getFirstSecondOfThisMonth(), DateUtils.getLastSecondOfThisMonth());

        finishRateLabel = (TextView) findViewById(R.id.tv_tag0);
        finishRateText = (TextView) findViewById(R.id.txt_tag0);
        targetLabel = (TextView) findViewById(R.id.tv_tag1);
        targetAmountText = (TextView) findViewById(R.id.txt_tag1);
        dimensionOrderButton = (OrderButton) findViewById(R.id.tv_tag2);
        receivableOrderButton = (OrderButton) findViewById(R.id.tv_tag3);
        objectiveOrderButton = (OrderButton) findViewById(R.id.tv_tag4);
        rateOrderButton = (OrderButton) findViewById(R.id.tv_tag5);

        salemanTab = (TextView) findViewById(R.id.tv_tab0);
        brandTab = (TextView) findViewById(R.id.tv_tab1);
        departmentTab = (TextView) findViewById(R.id.tv_tab2);
        customerTab = (TextView) findViewById(R.id.tv_tab3);
        // The saleman tab starts highlighted to match the default dimension "saleman"; the other
        // tabs keep their layout styling until highlightTab runs.
        salemanTab.setVisibility(View.VISIBLE);
        salemanTab.setBackgroundResource(R.drawable.underline_red_bottom);
        salemanTab.setTextColor(getColorValue(R.color.num_text));
        departmentTab.setVisibility(View.VISIBLE);

        this.finishRateLabel.setText(R.string.finishing_rate);
        this.targetLabel.setText(R.string.objective);

        dimensionOrderButton.setText(R.string.staff);
        receivableOrderButton.setText(R.string.sale_amout);
        objectiveOrderButton.setText(R.string.objective);
        rateOrderButton.setText(R.string.finishing_rate);
    }

    /**
     * 更新日期显示
     */
    private void updateDateText(Date startDate, Date endDate) {
        // Works out the year and zero-based month of each end of the range and stores them in the
        // fields that the dialog later reads. It shows a single month when both ends fall in the
        // same year and month, and a start-to-end range otherwise. The month is shown plus one, so
        // Calendar month 0 appears as 1.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startDate.getTime());
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endDate.getTime());
        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH);
        if (startYear == endYear && startMonth == endMonth) {
            dateText.setText(startYear + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2));
        } else {
            dateText.setText(startYear + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2) + getString(
                    R.string.to_time) + endYear + getString(R.string.year) + (endMonth + 1) + getString(R.string.month2));
        }
    }

    /**
     * 初始化适配器
     */
    private void createTargetAdapter() {
        // Binds one row per TargetCompletionVo. Receivable money and objective get the currency
        // prefix and grouped formatting, and rate gets the percent suffix.
        targetAdapter = new CommonAdapter<TargetCompletionVo>(CompleteMonthlyActivity.this, R.layout.item_returned_report) {
            @Override
            public void convert(int position, ViewHolder viewHolder, TargetCompletionVo targetCompletionVo) {
                // In the department dimension an empty name is replaced by a fixed placeholder
                // label. Other dimensions show the name as given.
                if(StringUtils.isNotEmpty(dimension) && "department".equals(dimension)){
                    if(StringUtils.isNotEmpty(targetCompletionVo.getName()))
                        viewHolder.setText(R.id.txt_customer_name, targetCompletionVo.getName());
                    else
                        viewHolder.setText(R.id.txt_customer_name, "[无部门]");
                }else{
                    viewHolder.setText(R.id.txt_customer_name, targetCompletionVo.getName()); // 名称 业务员/品牌/客户
                }
                viewHolder.setText(R.id.txt_returned_money, currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(
                        targetCompletionVo.getReceivableMoney()));
                viewHolder.setText(R.id.txt_sale_money, currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(
                        targetCompletionVo.getObjective()));
                viewHolder.setText(R.id.txt_returned_pr, NumberFormatUtils.formatToDecimal(targetCompletionVo.getRate()) + percentSymbol);
                // Even positions use the main background and odd ones gray, which stripes the
                // rows: rows 0, 2 and 4 share one color, rows 1 and 3 the other.
                if (position % 2 == 0) {
                    viewHolder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    viewHolder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        pullListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_month_finish_and_concurrent_comparison);
        // Only pulling from the top is enabled. Further pages come from tapping the footer
        // instead.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(refreshListener);
        footerView = View.inflate(this, R.layout.footer_report, null);
        pullListView.addFooterView(footerView);
        // The footer requests the page held in the pageIndex field. After the first load that
        // field is 1, so the first tap asks for page 1 and a success moves the field to 2.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadTargetPage(pageIndex);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        pullListView.setOnItemClickListener(salemanItemClickListener);
        pullListView.setAdapter(targetAdapter);
    }

    private void initClick() {
        // All registered views send their clicks to this activity's onClick: the date label, the
        // four tabs, the calendar icon and the three sortable headers.
        setViewClickListener(R.id.txt_date, this);
        setViewClickListener(R.id.tv_tab0, this);
        setViewClickListener(R.id.tv_tab1, this);
        setViewClickListener(R.id.tv_tab2, this);
        setViewClickListener(R.id.tv_tab3, this);

        setViewClickListener(R.id.iv_time_select, this);

        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.tv_tag4, this);
        setViewClickListener(R.id.tv_tag5, this);
    }

    @Override
    public void onClick(View v) {
        // One handler dispatches clicks from the main screen and from the date dialog by view id.
        // The dialog ids can only arrive while a dialog is shown.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_month:
                // Each preset sets both the applied and the picked dates, so a later Confirm
                // without new month picks keeps the preset range. It then refreshes the label,
                // reloads from page 0 and closes the dialog.
                startDate = DateUtils.getFirstSecondOfThisMonth();
                endDate = DateUtils.getLastSecondOfThisMonth();
                pickedStartDate = startDate;
                pickedEndDate = endDate;
                updateDateText(pickedStartDate, pickedEndDate);
                loadTargetData(startDate,endDate,selectedDepartmentId);
                dialog.dismiss();
                break;
            case R.id.tv_last_month:
                startDate = DateUtils.getFirstSecondOfUpMonth();
                endDate = DateUtils.getLastSecondOfUpMonth();
                pickedStartDate = startDate;
                pickedEndDate = endDate;
                updateDateText(pickedStartDate, pickedEndDate);
                loadTargetData(startDate,endDate,selectedDepartmentId);
                dialog.dismiss();
                break;
            case R.id.tv_season:
                startDate = DateUtils.getFirstSecondOfThisSeason();
                endDate = DateUtils.getLastSecondOfThisSeason();
                pickedStartDate = startDate;
                pickedEndDate = endDate;
                updateDateText(pickedStartDate, pickedEndDate);
                loadTargetData(startDate,endDate,selectedDepartmentId);
                dialog.dismiss();
                break;
            case R.id.tv_year:
                startDate = DateUtils.getFirstSecondOfThisYear();
                endDate = DateUtils.getLastSecondOfThisYear();
                pickedStartDate = startDate;
                pickedEndDate = endDate;
                updateDateText(pickedStartDate, pickedEndDate);
                loadTargetData(startDate,endDate,selectedDepartmentId);
                dialog.dismiss();
                break;
            case R.id.tv_last_year:
                startDate = DateUtils.getFirstSecondOfLastYear();
                endDate = DateUtils.getLastSecondOfLastYear();
                pickedStartDate = startDate;
                pickedEndDate = endDate;
                updateDateText(pickedStartDate, pickedEndDate);
                loadTargetData(startDate,endDate,selectedDepartmentId);
                dialog.dismiss();
                break;
            case R.id.tv_confirm:
                // Confirm applies the picked months and falls back to this month for any end never
                // picked. It then stretches the range to whole days, from the first second of the
                // start day to the last second of the end day.
                startDate = pickedStartDate;
                endDate = pickedEndDate;
                if(startDate == null) startDate = DateUtils.getFirstSecondOfThisMonth();
                if(endDate == null) endDate = DateUtils.getLastSecondOfThisMonth();
                startDate = DateUtils.getFirstSecondOfTheDay(startDate);
                endDate = DateUtils.getLastSecondOfTheDay(endDate);
                if (startDate != null && endDate != null) {
                    // If the start is after the end, a warning is shown and the dialog stays open
                    // with the applied range unchanged. The exit hook is called before the early
                    // return so that it stays paired with the enter hook.
                    if (startDate.getTime() > endDate.getTime()) {
                        ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                }
                updateDateText(startDate, endDate);
                loadTargetData(startDate,endDate,selectedDepartmentId);
                dialog.dismiss();
                break;
            case R.id.iv_time_select:
                showDialog();
                break;
            case R.id.tv_tag3:
                onOrderButtonSelected(receivableOrderButton);
                break;
            case R.id.tv_tag4:
                onOrderButtonSelected(objectiveOrderButton);
                break;
            case R.id.tv_tag5:
                onOrderButtonSelected(rateOrderButton);
                break;
            // Each tab click highlights the tab, switches the dimension and the visible list,
            // resets the department filter and reloads from page 0. If no range is set yet, the
            // current month is used.
            case R.id.tv_tab0:
                highlightTab(salemanTab);
                switchTab(v.getId());
                selectedDepartmentId = null;
                if(startDate == null) startDate = DateUtils.getFirstSecondOfThisMonth();
                if(endDate == null) endDate = DateUtils.getLastSecondOfThisMonth();
                loadTargetData(startDate,endDate,selectedDepartmentId);
                break;
            case R.id.tv_tab1:
                highlightTab(brandTab);
                switchTab(v.getId());
                selectedDepartmentId = null;
                if(startDate == null) startDate = DateUtils.getFirstSecondOfThisMonth();
                if(endDate == null) endDate = DateUtils.getLastSecondOfThisMonth();
                loadTargetData(startDate,endDate,selectedDepartmentId);
                break;
            case R.id.tv_tab2:
                highlightTab(departmentTab);
                switchTab(v.getId());
                // The department tab queries with the department id "root", so its first load
                // carries three filters instead of two.
                selectedDepartmentId = "root";
                if(startDate == null) startDate = DateUtils.getFirstSecondOfThisMonth();
                if(endDate == null) endDate = DateUtils.getLastSecondOfThisMonth();
                loadTargetData(startDate,endDate,selectedDepartmentId);
                break;
            case R.id.tv_tab3:
                highlightTab(customerTab);
                switchTab(v.getId());
                selectedDepartmentId = null;
                if(startDate == null) startDate = DateUtils.getFirstSecondOfThisMonth();
                if(endDate == null) endDate = DateUtils.getLastSecondOfThisMonth();
                loadTargetData(startDate,endDate,selectedDepartmentId);
                break;
            // Tapping a month label opens a picker seeded with the stored start or end year and
            // month.
            case R.id.txt_start_month:
                showMonthPicker(v,startYear, startMonth);
                break;
            case R.id.txt_end_month:
                showMonthPicker(v,endYear, endMonth);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 初始化排序按钮
     */
    private void initOrderButtons() {
        // The default sort is receivable money, descending. The receivable header is shown checked
        // and marked with the descending arrow.
        orders = LoadTargetCompletionAsyncTask.receivableMoneyDescOrders;
        OrderButton defaultOrderButton = (OrderButton) findViewById(R.id.tv_tag3);
        defaultOrderButton.orderSelectOn(R.mipmap.arrow_desc);
        defaultOrderButton.setChecked(true);
        selectedOrderButton = defaultOrderButton;
    }

    /**
     * 排序按钮被选中
     */
    private void onOrderButtonSelected(OrderButton button) {
        int resId;
        // The button's checked state chooses the direction: checked gives the descending orders
        // and arrow, unchecked gives the ascending ones. An id outside the three headers leaves
        // orders unchanged, but the arrow is still updated.
        if (button.isChecked()) {
            resId = R.mipmap.arrow_desc;
            switch (button.getId()) {
                case R.id.tv_tag3:
                    orders = LoadTargetCompletionAsyncTask.receivableMoneyDescOrders;
                    break;
                case R.id.tv_tag4:
                    orders = LoadTargetCompletionAsyncTask.objectiveDescOrders;
                    break;
                case R.id.tv_tag5:
                    orders = LoadTargetCompletionAsyncTask.rateDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            resId = R.mipmap.arrow_asc;
            switch (button.getId()) {
                case R.id.tv_tag3:
                    orders = LoadTargetCompletionAsyncTask.receivableMoneyAscOrders;
                    break;
                case R.id.tv_tag4:
                    orders = LoadTargetCompletionAsyncTask.objectiveAscOrders;
                    break;
                case R.id.tv_tag5:
                    orders = LoadTargetCompletionAsyncTask.rateAscOrders;
                    break;
                default:
                    break;
            }
        }
        // Only a different, previously selected button is switched off. Tapping the same button
        // again keeps it selected and re-marks it with the arrow for its current checked state.
        if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
            selectedOrderButton.orderSelectOff();
        }
        button.orderSelectOn(resId);
        selectedOrderButton = button;
        // Any sort change reloads from page 0 with the current range and department.
        loadTargetData(startDate,endDate,selectedDepartmentId);
    }

    private void showDialog() {
        // A new dialog is built on each call and stored in the dialog field, replacing the earlier
        // reference.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Clearing these flags lets the dialog's views take focus and bring up the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The dialog width is 90% of ScreenInfo.WIDTH. For example, a width of 1080 gives 972,
        // truncated to an int.
        wl.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(wl);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.item_month_date);
        window.setBackgroundDrawableResource(R.drawable.frame);

        //获取控件的引用
        pickerStartMonthText = (TextView)window.findViewById(R.id.txt_start_month);
        pickerEndMonthText = (TextView)window.findViewById(R.id.txt_end_month);

        // The labels start from the stored year and month fields, which reflect the last displayed
        // range rather than any unconfirmed picks.
        pickerStartMonthText.setText(startYear + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2));
        pickerEndMonthText.setText(endYear + getString(R.string.year) + (endMonth + 1) + getString(R.string.month2));

        monthButton     = (TextView) window.findViewById(R.id.tv_month);
        lastMonthButton = (TextView) window.findViewById(R.id.tv_last_month);
        seasonButton    = (TextView) window.findViewById(R.id.tv_season);
        yearButton      = (TextView) window.findViewById(R.id.tv_year);
        lastYearButton  = (TextView) window.findViewById(R.id.tv_last_year);
        confirmButton   = (TextView) window.findViewById(R.id.tv_confirm);

        // Every control in the dialog, including the two month labels, sends its clicks to this
        // activity's onClick.
        pickerStartMonthText.setOnClickListener(this);
        pickerEndMonthText.setOnClickListener(this);

        monthButton.setOnClickListener(this);
        lastMonthButton.setOnClickListener(this);
        seasonButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        lastYearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void showMonthPicker(final View v,int startYear,int startMonth) {
        // The parameters shadow the fields of the same name; only the values passed in seed the
        // picker. The callback decides which label it updates by the id of the view v that was
        // tapped.
        DialogUtils.showSelectMonth(CompleteMonthlyActivity.this, startYear, startMonth, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long timeMillis) {
                // A time of 0 is treated as no selection and changes nothing.
                if (0 == timeMillis) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeMillis);
                int year =  calendar.get(Calendar.YEAR);
                int month =  calendar.get(Calendar.MONTH);
                // A pick on the start label stores the picked instant as the start. If no end has
                // been picked yet, the end defaults to the last second of this month.
                if(v != null && v.getId() == R.id.txt_start_month){
                    pickerStartMonthText.setText(year + getString(R.string.year) + (month + 1) + getString(R.string.month2));
                    pickedStartDate = calendar.getTime();
                    if(pickedEndDate == null) pickedEndDate = DateUtils.getLastSecondOfThisMonth();
                }
                else{
                    pickerEndMonthText.setText(year + getString(R.string.year) + (month + 1) + getString(R.string.month2));
                    // An end pick is moved one month later and then 1000 milliseconds earlier. A
                    // picked month start therefore becomes the last second of that month. If no
                    // start has been picked yet, it defaults to the first second of this month.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(timeMillis);
                    c.add(Calendar.MONTH,1);
                    c.add(Calendar.MILLISECOND,-1000);
                    pickedEndDate = c.getTime();
                    if(pickedStartDate == null) pickedStartDate = DateUtils.getFirstSecondOfThisMonth();
                }
            }
        });
    }

    /**
     * 选择Tab
     */
    private void switchTab(int id) {
        // Sets the dimension sent with the next query, the dimension header's name, and which list
        // is visible. The department case shows the tree list and the other three cases show the
        // flat list. It does not reload; callers do that.
        switch (id) {
            case R.id.tv_tab0:
                dimension = "saleman";
                dimensionOrderButton.setText(R.string.staff);
                pullListView.setVisibility(View.VISIBLE);
                hierachListView.setVisibility(View.GONE);
                break;
            case R.id.tv_tab1:
                dimension = "brand";
                dimensionOrderButton.setText(R.string.brand);
                pullListView.setVisibility(View.VISIBLE);
                hierachListView.setVisibility(View.GONE);
                break;
            case R.id.tv_tab2:
                dimension = "department";
                dimensionOrderButton.setText(R.string.department);
                pullListView.setVisibility(View.GONE);
                hierachListView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_tab3:
                dimension = "customer";
                dimensionOrderButton.setText(R.string.customer);
                pullListView.setVisibility(View.VISIBLE);
                hierachListView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 使选中的Tab背景色高亮
     */
    private void highlightTab(TextView tab) {
        // All four tabs are reset to gray text and a plain background before the chosen one is
        // marked, so only one tab is highlighted at a time.
        salemanTab.setTextColor(getColorValue(R.color.gray_text));
        brandTab.setTextColor(getColorValue(R.color.gray_text));
        departmentTab.setTextColor(getColorValue(R.color.gray_text));
        customerTab.setTextColor(getColorValue(R.color.gray_text));

        salemanTab.setBackgroundResource(R.color.normality_color);
        brandTab.setBackgroundResource(R.color.normality_color);
        departmentTab.setBackgroundResource(R.color.normality_color);
        customerTab.setBackgroundResource(R.color.normality_color);

        tab.setTextColor(getColorValue(R.color.num_text));
        tab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull only ends the refresh indicator; no data is reloaded.
            pullListView.onRefreshComplete();
        }
    };

    private OnItemClickListener salemanItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Only the saleman dimension opens a detail screen, passing the row's id and name.
            // Taps in the other dimensions do nothing.
            TargetCompletionVo salemanTargetCompletionVo = targetAdapter.getItem(position);
            Bundle bundle = new Bundle();
            if ("saleman".equals(dimension)) {
                bundle.putString("saleman_id", salemanTargetCompletionVo.getId());
                bundle.putString("saleman_name", salemanTargetCompletionVo.getName());
                startActivity(SaleCollectActivity.class, bundle);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 按页加载数据
     */
    private void loadTargetPage(final int pageIndex) {
        // The parameter pageIndex is the page to request, while the field of the same name is the
        // next page the footer will ask for. The query uses the dimension, filters and orders
        // current when the call is made.
        showLoading();
        LoadTargetCompletionAsyncTask loadTargetCompletionAsyncTask = new LoadTargetCompletionAsyncTask(CompleteMonthlyActivity.this, dimension, pageIndex,
                filters, orders);
        loadTargetCompletionAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadTargetCompletionAsyncTaskResult>() {
            @Override
            public void action(LoadTargetCompletionAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        targetVos = result.getTargetCompletionVos();
                        // hierachList is replaced on every successful load, whatever the
                        // dimension.
                        hierachList = new ArrayList<HierachModel>();
                        TargetCompletionCountVo countVo = result.getTargetCompletionCountVo();

                        // Page 0 replaces the content and sets the next page to 1. Later pages
                        // append to the flat adapter and advance the field by one.
                        if (pageIndex == 0) {
                            CompleteMonthlyActivity.this.pageIndex = 1;
                            // For departments, each top-level row becomes a tree node with
                            // formatted amounts and an index equal to its position. A fresh tree
                            // adapter is then attached, and the flat adapter is left untouched.
                            if("department".equals(dimension)){
                                if(targetVos != null){
                                    for(int i = 0; i < targetVos.size(); i++){
                                        HierachModel h = new HierachModel();
                                        h.name = targetVos.get(i).getName();
                                        h.id = targetVos.get(i).getDepartmentId();
                                        h.returned_money = formatAmountText(
                                                targetVos.get(i).getReceivableMoney()).toString();
                                        h.sale_money = formatAmountText(
                                                targetVos.get(i).getObjective()).toString();
                                        h.returned_pr = NumberFormatUtils.formatToDecimal(
                                                targetVos.get(i).getRate()) + percentSymbol;
                                        h.currentIndex = i;
                                        hierachList.add(h);
                                    }
                                    hierachAdapter = new HierachAdapter(CompleteMonthlyActivity.this,hierachList);
                                    hierachListView.setAdapter(hierachAdapter);
                                }
                            }else{
                                targetAdapter.notifyDataSetChanged(targetVos);
                                footerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            CompleteMonthlyActivity.this.pageIndex++;
                            targetAdapter.addItems(targetVos);
                            // An empty later page hides the footer, which ends paging.
                            if (targetVos.size() == 0) {
                                footerView.setVisibility(View.GONE);
                            }
                        }
                        // An empty result shows "no data" on page 0 and "no more data" on later
                        // pages.
                        if (CollectionUtils.isEmpty(targetVos)) {
                            showEmptyMessage(result, pageIndex);
                        }
                        // The summary texts update only when the result carries totals.
                        if (countVo != null) {
                            showSummary(countVo);
                        }
                        errorViewManager.hide();
                    } else {
                        // A non-success status goes to the shared handler, which may call back
                        // with an error text for the retry panel.
                        AsyncTaskUtils.handleMessage(CompleteMonthlyActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String error) {
                                showLoadError(error);
                            }
                        });
                    }
                } else {
                    // A null result shows the generic load-failure message both as a toast and in
                    // the error panel.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result, R.string.loading_fail));
                }
                // The refresh indicator and the loading dialog are cleared whatever the outcome.
                pullListView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String error) {
                errorViewManager.show(error, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Retry restarts from page 0 with the filters and orders that are current
                        // when it is tapped.
                        loadTargetPage(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadTargetCompletionAsyncTask.execute();
    }

    /**
     * 加载部门子层次
     */
    private void loadDepartmentChildren(final int pageIndex,final HierachModel hm) {
        // Fetches children of department hm for the current range, keyed by hm's id and with no
        // sort orders.
        showLoading();
        // The shared filter objects are updated and the filters field is replaced. A later footer
        // load therefore queries with this department's id until loadTargetData rebuilds the
        // filters.
        filters = new FieldFilter[3];
        LoadTargetCompletionAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadTargetCompletionAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadTargetCompletionAsyncTask.departmentIdFieldFilter.setValue(hm.getId());
        filters[0] = LoadTargetCompletionAsyncTask.startDateFieldFilter;
        filters[1] = LoadTargetCompletionAsyncTask.endDateFieldFilter;
        filters[2] = LoadTargetCompletionAsyncTask.departmentIdFieldFilter;
        LoadTargetCompletionAsyncTask loadTargetCompletionAsyncTask = new LoadTargetCompletionAsyncTask(CompleteMonthlyActivity.this, dimension, pageIndex,
                filters, null);
        loadTargetCompletionAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadTargetCompletionAsyncTaskResult>() {
            @Override
            public void action(LoadTargetCompletionAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        departmentVos = result.getTargetCompletionVos();
                        // Each child's space is its parent's plus 2; for example, a parent at 2
                        // gives children at 4. The children are cached in hm.childs for
                        // re-expansion and inserted right after hm in the visible list.
                        if (pageIndex == 0) {
                            CompleteMonthlyActivity.this.pageIndex = 1;
                            List<HierachModel> subList = new ArrayList<HierachModel>();
                            for(int i = 0; i < departmentVos.size(); i++){
                                HierachModel hierachModel = new HierachModel();
                                hierachModel.name = departmentVos.get(i).getName();
                                hierachModel.space = hm.space + 2;
                                hierachModel.id = departmentVos.get(i).getDepartmentId();
                                hierachModel.returned_money = formatAmountText(
                                        departmentVos.get(i).getReceivableMoney()).toString();
                                hierachModel.sale_money = formatAmountText(
                                        departmentVos.get(i).getObjective()).toString();
                                hierachModel.returned_pr = NumberFormatUtils.formatToDecimal(
                                        departmentVos.get(i).getRate()) + percentSymbol;
                                subList.add(hierachModel);
                            }
                            hm.setChilds(subList);
                            // This relies on hm.currentIndex still matching hm's row, which the
                            // tap handler refreshed just before the load started.
                            hierachList.addAll(hm.currentIndex + 1, subList);
                            hierachAdapter.reloadData(hierachList);
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            CompleteMonthlyActivity.this.pageIndex++;
                            if (departmentVos.size() == 0) {
                                footerView.setVisibility(View.GONE);
                            }
                        }
                        if (CollectionUtils.isEmpty(departmentVos)) {
                            showEmptyMessage(result, pageIndex);
                        }
                        errorViewManager.hide();
                    } else {
                        AsyncTaskUtils.handleMessage(CompleteMonthlyActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String error) {
                                showLoadError(error);
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CompleteMonthlyActivity.this, result, R.string.loading_fail));
                }
                pullListView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String error) {
                errorViewManager.show(error, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Retry reloads page 0 of the same department's children.
                        loadDepartmentChildren(0,hm);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadTargetCompletionAsyncTask.execute();
    }

    /**
     * Page 0 falls back to the no-data text and later pages to the no-more-data text. The message
     * is resolved through AsyncTaskUtils.getMessageString.
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

    /**
     * Fills the header totals: the rate with the percent suffix and the objective with the
     * currency prefix.
     */
    private void showSummary(TargetCompletionCountVo countVo) {
        finishRateText.setText(NumberFormatUtils.formatToDecimal(countVo.getRate()) + percentSymbol);
        targetAmountText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getObjective()));
    }

    /**
     * 按日期范围和部门加载第一页数据
     */
    private void loadTargetData(Date startDate,Date endDate,String departmentId){
        // A non-empty department id gives three filters (start, end, department); otherwise only
        // the two date filters are sent. For example, the department tab passes "root", while the
        // saleman tab passes null. The filter objects are static fields of the task class, so
        // setting a value here changes them for every array that holds them. Both branches then
        // load page 0.
        if(StringUtils.isNotEmpty(departmentId)){
            filters = new FieldFilter[3];
            LoadTargetCompletionAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
            LoadTargetCompletionAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
            LoadTargetCompletionAsyncTask.departmentIdFieldFilter.setValue(departmentId);
            filters[0] = LoadTargetCompletionAsyncTask.startDateFieldFilter;
            filters[1] = LoadTargetCompletionAsyncTask.endDateFieldFilter;
            filters[2] = LoadTargetCompletionAsyncTask.departmentIdFieldFilter;
            loadTargetPage(0);
        }else{
            filters = new FieldFilter[2];
            LoadTargetCompletionAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
            LoadTargetCompletionAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
            filters[0] = LoadTargetCompletionAsyncTask.startDateFieldFilter;
            filters[1] = LoadTargetCompletionAsyncTask.endDateFieldFilter;
            loadTargetPage(0);
        }
    }

    /**
     * Formats the amount with grouping. When the text contains the ten-thousand unit string, the
     * final character, from length minus one to length, is drawn at the text_small size.
     */
    private SpannableStringBuilder formatAmountText(BigDecimal amount) {
        String amountText = NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder ssb = new SpannableStringBuilder(amountText);
        if (amountText.contains(getString(R.string.ten_thousand))) {
            ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), ssb.length() - 1, ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for tracing, then keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The begin hook runs before super and the end hook after it, so the traced span covers
        // the framework's restart work.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Same bracketing for resume: begin before super, end after it.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // Start and stop report to the application-state monitor before calling super, which lets
        // it track when the screen is in the foreground.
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
