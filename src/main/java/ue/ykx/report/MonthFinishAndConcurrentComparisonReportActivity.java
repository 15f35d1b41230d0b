/*
 * Displays a paged, sortable list of ConcurrentComparisonVo rows grouped by a dimension string,
 * with a summary block above it filled from a ConcurrentComparisonCountVo. onCreate sets the
 * defaults (brand dimension, a date filter from the start of the current month, descending
 * creceivableMoney order) and loads page 0. Each later change of tab, sort column or month
 * rewrites the dimension, sortOrders or filters field and reloads page 0. loadData passes those
 * three fields and a page index to a LoadConcurrentComparisonAsyncTask, whose callback replaces or
 * appends rows, advances the pageIndex field, refreshes the summary and shows or hides the error
 * view. The list footer asks for the next page, and the error view's retry starts again from page
 * 0.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadConcurrentComparisonAsyncTask;
import ue.core.report.asynctask.result.LoadConcurrentComparisonAsyncTaskResult;
import ue.core.report.vo.ConcurrentComparisonCountVo;
import ue.core.report.vo.ConcurrentComparisonVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * Handles clicks on the date label, the four dimension tabs and the sortable column headers itself
 * through onClick.
 */
@NBSInstrumented
public class MonthFinishAndConcurrentComparisonReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public trace handle read by the tracing instrumentation; nothing in this class reads or
     * writes it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Pull-to-refresh list that hosts the adapter and the paging footer; LoadErrorViewManager is
     * also attached to it.
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Created in initAdapter before initListView, because initListView hands it to the list;
     * loadData either replaces or appends its items.
     */
    private CommonAdapter<ConcurrentComparisonVo> adapter;
    /**
     * Headers and values of the summary block; showSummary writes the value views after each
     * successful load that carries a count object.
     */
    private TextView monthShipmentLabel, monthOrderMoneyText, periodContrastLabel;
    private TextView growthRateText;
    private TextView lastYearTotalText;
    /**
     * Column headers; every one except dimensionButton is a sort toggle, while dimensionButton
     * only shows the current dimension's name.
     */
    private OrderButton dimensionButton, receivableButton, yreceivableButton,
            growthRateButton, saleMoneyButton, overSamePeriodButton;
    /**
     * Header whose arrow is showing, so that switchOrder can turn it off when a different column
     * is picked.
     */
    private OrderButton selectedOrderButton;


    /**
     * Dimension tabs; selectTab highlights exactly one of them, and a tab click also reloads page
     * 0.
     */
    private TextView salesmanTab, brandTab, departmentTab, customerTab;

    /**
     * Shows a load error over the list with a retry action; it is hidden after every successful
     * load.
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Next page to request: set to 1 after page 0 loads and raised by one after each later page
     * loads, so the footer always asks for the page after the last one shown.
     */
    private int pageIndex;
    /**
     * Grouping key passed to the async task; one of "saleman", "brand", "department" or
     * "customer", starting as "brand".
     */
    private String dimension;
    /**
     * Sort order handed to every load; changed only by initDefaultOrder and switchOrder, which
     * take it from the task's predefined static order arrays.
     */
    private FieldOrder[] sortOrders;
    /**
     * Date condition handed to every load; initTextViews sets a lower bound at the start of this
     * month, and backTime replaces it with an upper bound at the chosen month.
     */
    private FieldFilter[] filters;
    /**
     * Footer row under the list; tapping it loads the next page, and it is hidden once a later
     * page comes back empty.
     */
    private View footerView;

    private TextView dateLabel;
    /**
     * Last month shown in the date label and preset in the month picker; month is zero-based like
     * Calendar.MONTH, so the label adds 1 back.
     */
    private int year;
    private int month;

    /**
     * Two-digit pattern for the month in the label, so month index 2 is shown as "03".
     */
    private Format decimalFormat;

    /**
     * Field name that both date filters are built on.
     */
    private String dateFieldName = "selectDate";

    /**
     * Read from the launching intent's "type" extra, -1 when absent; setDimension only changes the
     * dimension when it equals Common.CONCURRENT.
     */
    private int reportType;

    /**
     * Prefix put in front of every money amount and suffix put after every rate, read once from
     * string resources in initData.
     */
    private String currencySymbol;
    private String percentSymbol;

    /**
     * Order matters: initData must set dimension and reportType and initViews must build the
     * adapter, filters and sortOrders before the first loadingData(0) builds its query from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_month_finish_concurrent_comparison_report);
        initData();
        initViews();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Sets the non-view state; dimension starts as "brand", which matches the brand tab that
     * initTextViews highlights.
     */
    private void initData() {
        currencySymbol = getString(R.string.rmb_tab);
        percentSymbol = getString(R.string.per_cent);
        reportType = getIntent().getIntExtra("type", -1);
        setTitle(R.string.contrastive_analysis);
        dimension = "brand";
    }

    /**
     * initListView must run after initAdapter, since it sets the adapter on the list, and
     * LoadErrorViewManager is built last because it needs the list view.
     */
    private void initViews() {
        findViewById(R.id.iv_time_select).setVisibility(View.GONE);
        showBackKey();
        initTextViews();
        initAdapter();
        initListView();
        initClick();
        initDefaultOrder();

        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initTextViews() {
        // The month is kept zero-based, so the label formats month + 1; with month 0 the label
        // reads year + year suffix + "01" + month suffix.
        decimalFormat = new DecimalFormat("00");
        year = DateUtils.currentYear();
        month = DateUtils.currentMonth() - 1;
        dateLabel = (TextView) findViewById(R.id.txt_date);
        dateLabel.setText(year + getString(R.string.year) + decimalFormat.format(month + 1) + getString(R.string.month2));

        monthShipmentLabel = (TextView) findViewById(R.id.tv_tag0);
        monthOrderMoneyText = (TextView) findViewById(R.id.txt_tag0);
        periodContrastLabel = (TextView) findViewById(R.id.tv_tag1);
        growthRateText = (TextView) findViewById(R.id.txt_tag1);
        dimensionButton = (OrderButton) findViewById(R.id.tv_tag2);
        receivableButton = (OrderButton) findViewById(R.id.tv_tag3);
        yreceivableButton = (OrderButton) findViewById(R.id.tv_tag4);
        growthRateButton = (OrderButton) findViewById(R.id.tv_tag5);
        saleMoneyButton = (OrderButton) findViewById(R.id.tv_tag6);
        overSamePeriodButton = (OrderButton) findViewById(R.id.tv_tag7);
        salesmanTab = (TextView) findViewById(R.id.tv_tab0);
        brandTab = (TextView) findViewById(R.id.tv_tab1);
        departmentTab = (TextView) findViewById(R.id.tv_tab2);
        customerTab = (TextView) findViewById(R.id.tv_tab3);
        lastYearTotalText = (TextView) findViewById(R.id.txt_last_year_period_shipment_total);

        // Starts with the brand tab highlighted to match the default "brand" dimension.
        salesmanTab.setVisibility(View.VISIBLE);
        brandTab.setBackgroundResource(R.drawable.underline_red_bottom);
        brandTab.setTextColor(getColorValue(R.color.num_text));
        departmentTab.setVisibility(View.VISIBLE);

        monthShipmentLabel.setText(R.string.month_shipment);
        periodContrastLabel.setText(R.string.period_contrast);
        dimensionButton.setText(R.string.brand);
        receivableButton.setText(R.string.this_month_tag);
        yreceivableButton.setText(R.string.next_month_tag);
        growthRateButton.setText(R.string.comparative_growth);
        saleMoneyButton.setText(R.string.period_tag);
        overSamePeriodButton.setText(R.string.growth_pr);

        // Initial filter keeps rows whose date is on or after the first second of the current
        // month.
        long time = DateUtils.getFirstSecondOfThisMonth().getTime();
        filters = new FieldFilter[]{FieldFilter.ge(dateFieldName, time)};
    }

    private void initAdapter() {
        // Binds one list row: five amount and rate columns, with money values thousand-grouped and
        // prefixed by the currency symbol and rates suffixed with the percent sign.
        adapter = new CommonAdapter<ConcurrentComparisonVo>(this, R.layout.item_month_finish) {
            @Override
            public void convert(int position, ViewHolder holder, ConcurrentComparisonVo item) {
                holder.setText(R.id.txt_customer_name, item.getName());
                holder.setText(R.id.txt_returned_money,
                                currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(item.getCreceivableMoney(), false));
                holder.setText(R.id.txt_next_month,
                                currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(item.getYreceivableMoney(), false));
                holder.setText(R.id.txt_comparative_growth,
                                NumberFormatUtils.formatToDecimal(item.getGrowthRatePeriod()) + percentSymbol);
                holder.setText(R.id.txt_sale_money,
                                currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(item.getLreceivableMoney(), false));
                holder.setText(R.id.txt_returned_pr,
                                NumberFormatUtils.formatToDecimal(item.getOverSamePeriod()) + percentSymbol);
                // Alternates row backgrounds: even positions (0, 2, …) use main_background, odd
                // ones background_gray.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_month_finish_and_concurrent_comparison);
        // Only the pull from the top is enabled; older pages come from the footer instead of a
        // pull from the bottom.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        // The footer is added before setAdapter; a tap loads the page held in the pageIndex field,
        // i.e. the page after the last one loaded.
        footerView = View.inflate(this, R.layout.footer_report, null);
        listView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showLoading();
                loadingData(pageIndex);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Registers this activity as click handler for the date label, the four tabs and the five
     * sortable headers tv_tag3 to tv_tag7; tv_tag2 gets no listener.
     */
    private void initClick() {
        setViewClickListener(R.id.txt_date, this);
        setViewClickListener(R.id.tv_tab0, this);
        setViewClickListener(R.id.tv_tab1, this);
        setViewClickListener(R.id.tv_tab2, this);
        setViewClickListener(R.id.tv_tab3, this);
        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.tv_tag4, this);
        setViewClickListener(R.id.tv_tag5, this);
        setViewClickListener(R.id.tv_tag6, this);
        setViewClickListener(R.id.tv_tag7, this);
    }

    /**
     * Routes clicks: the date opens the month picker, a tab updates the highlight and dimension
     * then reloads page 0, and a sortable header goes through switchOrder, which reloads on its
     * own.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        switch (id) {
            case R.id.txt_date:
                showDateDialog();
                break;

            case R.id.tv_tab0:
                selectTab(salesmanTab);
                setDimension(R.id.tv_tab0);
                loadingData(0);
                break;

            case R.id.tv_tab1:
                selectTab(brandTab);
                setDimension(R.id.tv_tab1);
                loadingData(0);
                break;

            case R.id.tv_tab2:
                selectTab(departmentTab);
                setDimension(R.id.tv_tab2);
                loadingData(0);
                break;

            case R.id.tv_tab3:
                selectTab(customerTab);
                setDimension(R.id.tv_tab3);
                loadingData(0);
                break;

            case R.id.tv_tag3:
                switchOrder(receivableButton);
                break;

            case R.id.tv_tag4:
                switchOrder(yreceivableButton);
                break;

            case R.id.tv_tag5:
                switchOrder(growthRateButton);
                break;

            case R.id.tv_tag6:
                switchOrder(saleMoneyButton);
                break;

            case R.id.tv_tag7:
                switchOrder(overSamePeriodButton);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Matches the default sort to the header: descending creceivableMoney with the down arrow on
     * tv_tag3, which also becomes selectedOrderButton so switchOrder can clear it later.
     */
    private void initDefaultOrder() {
        sortOrders = LoadConcurrentComparisonAsyncTask.creceivableMoneyDescOrders;
        OrderButton orderButton = (OrderButton) findViewById(R.id.tv_tag3);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * Picks the sort order from the clicked header's id and its checked state, moves the arrow to
     * that header and reloads page 0.
     */
    private void switchOrder(OrderButton clickedOrderButton) {
        int clickedOrderButtonId = clickedOrderButton.getId();
        int backgroundDrawableId;
        // A checked header gets the descending order array and the down arrow, an unchecked one
        // the ascending array and the up arrow.
        if (clickedOrderButton.isChecked()) {
            backgroundDrawableId = R.mipmap.arrow_desc;
            switch (clickedOrderButtonId) {
                case R.id.tv_tag3:
                    sortOrders = LoadConcurrentComparisonAsyncTask.creceivableMoneyDescOrders;
                    break;
                case R.id.tv_tag4:
                    sortOrders = LoadConcurrentComparisonAsyncTask.yreceivableMoneyDescOrders;
                    break;

                case R.id.tv_tag5:
                    sortOrders = LoadConcurrentComparisonAsyncTask.growthRatePeriodDescOrders;
                    break;

                case R.id.tv_tag6:
                    sortOrders = LoadConcurrentComparisonAsyncTask.lreceivableMoneyDescOrders;
                    break;

                case R.id.tv_tag7:
                    sortOrders = LoadConcurrentComparisonAsyncTask.overSamePeriodDescOrders;
                    break;
            }
        } else {
            backgroundDrawableId = R.mipmap.arrow_asc;
            switch (clickedOrderButtonId) {
                case R.id.tv_tag3:
                    sortOrders = LoadConcurrentComparisonAsyncTask.creceivableMoneyAscOrders;
                    break;

                case R.id.tv_tag4:
                    sortOrders = LoadConcurrentComparisonAsyncTask.yreceivableMoneyAscOrders;
                    break;

                case R.id.tv_tag5:
                    sortOrders = LoadConcurrentComparisonAsyncTask.growthRatePeriodAscOrders;
                    break;

                case R.id.tv_tag6:
                    sortOrders = LoadConcurrentComparisonAsyncTask.lreceivableMoneyAscOrders;
                    break;

                case R.id.tv_tag7:
                    sortOrders = LoadConcurrentComparisonAsyncTask.overSamePeriodAscOrders;
                    break;
            }
        }

        // Clears the arrow on the previously selected header only when another one was clicked;
        // clicking the same header just redraws its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(clickedOrderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        clickedOrderButton.orderSelectOn(backgroundDrawableId);
        selectedOrderButton = clickedOrderButton;
        // Any order change restarts paging at page 0, so rows sorted in different ways are never
        // mixed in the adapter.
        loadingData(0);
    }

    /**
     * Single entry point for loads; loadData also shows the loading indicator itself.
     */
    private void loadingData(int pageIndex) {
        loadData(pageIndex);
    }

    /**
     * Maps a tab id to its dimension string and renames the dimension column header to match.
     */
    private void setDimension(int id) {
        // the dimension tabs only switch the query for report type 48
        if (reportType == Common.CONCURRENT) {
            switch (id) {
                case R.id.tv_tab0:
                    dimension = "saleman";
                    dimensionButton.setText(R.string.salesman);
                    break;

                case R.id.tv_tab1:
                    dimension = "brand";
                    dimensionButton.setText(R.string.brand);
                    break;

                case R.id.tv_tab2:
                    dimension = "department";
                    dimensionButton.setText(R.string.department);
                    break;

                case R.id.tv_tab3:
                    dimension = "customer";
                    dimensionButton.setText(R.string.customer);
                    break;
            }
        }
    }

    /**
     * Resets all four tabs to gray text on the normal background, then gives the selected one the
     * highlight color and red underline.
     */
    private void selectTab(TextView selectedTextView) {
        salesmanTab.setTextColor(getColorValue(R.color.gray_text));
        brandTab.setTextColor(getColorValue(R.color.gray_text));
        departmentTab.setTextColor(getColorValue(R.color.gray_text));
        customerTab.setTextColor(getColorValue(R.color.gray_text));

        salesmanTab.setBackgroundResource(R.color.normality_color);
        brandTab.setBackgroundResource(R.color.normality_color);
        departmentTab.setBackgroundResource(R.color.normality_color);
        customerTab.setBackgroundResource(R.color.normality_color);

        selectedTextView.setTextColor(getColorValue(R.color.num_text));
        selectedTextView.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * The pageIndex parameter is captured by the callback and decides replace or append; the field
     * of the same name is only updated once the result comes back.
     */
    private void loadData(int pageIndex) {
        showLoading();
        // The task gets the current dimension, filters and sortOrders, so any change to those
        // fields must happen before this call to apply to this load.
        LoadConcurrentComparisonAsyncTask loadConcurrentComparisonAsyncTask = new LoadConcurrentComparisonAsyncTask(this, dimension, pageIndex, filters, sortOrders);
        loadConcurrentComparisonAsyncTask.setAsyncTaskCallback(
                        new AsyncTaskCallback<LoadConcurrentComparisonAsyncTaskResult>() {
                            @Override
                            public void action(LoadConcurrentComparisonAsyncTaskResult result) {
                                if (result != null) {
                                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                                        List<ConcurrentComparisonVo> oList = result.getConcurrentComparisonVos();
                                        ConcurrentComparisonCountVo countVo = result.getConcurrentComparisonCountVo();
                                        // Page 0 replaces all rows, sets the next page to 1 and
                                        // shows the footer again, since a reload can follow a
                                        // paging run that hid it.
                                        if (pageIndex == 0) {
                                            MonthFinishAndConcurrentComparisonReportActivity.this.pageIndex = 1;
                                            adapter.notifyDataSetChanged(oList);
                                            footerView.setVisibility(View.VISIBLE);
                                        } else {
                                            // Later pages are appended and the next page rises by
                                            // one; an empty page hides the footer because nothing
                                            // further is expected.
                                            MonthFinishAndConcurrentComparisonReportActivity.this.pageIndex++;
                                            adapter.addItems(oList);
                                            if (oList.size() == 0) {
                                                footerView.setVisibility(View.GONE);
                                            }
                                        }
                                        // An empty or null list gives a toast: "no data" for page
                                        // 0 and "no more data" for later pages.
                                        if (CollectionUtils.isEmpty(oList)) {
                                            showEmptyMessage(result, pageIndex);
                                        }
                                        // The summary is only rewritten when a count object came
                                        // back, so otherwise the last figures stay on screen.
                                        if (countVo != null) {
                                            showSummary(countVo);
                                        }
                                        loadErrorViewManager.hide();
                                    } else {
                                        // A non-success status is passed to
                                        // AsyncTaskUtils.handleMessage, which calls loadError to
                                        // show the error view with its retry action.
                                        AsyncTaskUtils.handleMessage(
                                                        MonthFinishAndConcurrentComparisonReportActivity.this,
                                                        result, Common.LOAD,
                                                        new AsyncTaskUtils.ErrorCallback() {
                                                            @Override
                                                            public void loadError(String message) {
                                                                showLoadError(message);
                                                            }
                                                        }
                                        );
                                    }
                                } else {
                                    // A null result shows the same message, or the loading-failed
                                    // fallback, both as a toast and in the error view.
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(MonthFinishAndConcurrentComparisonReportActivity.this, result, R.string.loading_fail));
                                    showLoadError(AsyncTaskUtils.getMessageString(MonthFinishAndConcurrentComparisonReportActivity.this, result, R.string.loading_fail));
                                }
                                // Runs for every outcome, so the pull-to-refresh spinner and the
                                // loading indicator are always cleared.
                                listView.onRefreshComplete();
                                dismissLoading();
                            }

                            // The retry button reloads page 0 with the current dimension, filters
                            // and sortOrders.
                            private void showLoadError(String message) {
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
                        }
        );
        loadConcurrentComparisonAsyncTask.execute();
    }

    /**
     * Picks the toast text from the result or a fallback depending on whether the first page or a
     * later page came back empty.
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

    /**
     * Money totals use the smart thousand-grouped format with the currency prefix, and the
     * overSamePeriod rate gets the percent suffix.
     */
    private void showSummary(ConcurrentComparisonCountVo countVo) {
        monthOrderMoneyText.setText(
                        currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getMonthOrderMoney())
        );
        growthRateText.setText(NumberFormatUtils.formatToDecimal(countVo.getOverSamePeriod()) + percentSymbol);
        lastYearTotalText.setText(
                        currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getLmonthOrderMoney())
        );
    }

    /**
     * Opens the month picker preset to the stored year and month; a nonzero selection updates the
     * label, the stored month and the date filter.
     */
    public void showDateDialog() {
        DialogUtils.showSelectMonth(this, year, month, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long time) {
                // A time of 0 is treated as no selection, so the label, fields and filter stay
                // unchanged.
                if (time != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based like the month field, so the label adds 1 just
                    // as initTextViews does.
                    int month = calendar.get(Calendar.MONTH);
                    dateLabel.setText(year + getString(R.string.year)
                                    + decimalFormat.format(month + 1) + getString(R.string.month2));
                    MonthFinishAndConcurrentComparisonReportActivity.this.year = year;
                    MonthFinishAndConcurrentComparisonReportActivity.this.month = month;
                    // Stores year and month first so the picker opens on the chosen month next
                    // time, then rebuilds the filter and reloads.
                    backTime(time);
                }
            }
        });
    }

    /**
     * Replaces the whole filter array with a single upper bound on dateFieldName at the given
     * time, then reloads from page 0.
     */
    public void backTime(long time) {
        filters = new FieldFilter[]{
                FieldFilter.le(dateFieldName, time)
        };
        loadingData(0);
    }

    /**
     * Pull-down listener; it only ends the refresh animation and starts no load.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView>
                    refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            listView.onRefreshComplete();
        }
    };

    /**
     * Records the key press for the tracing instrumentation, then keeps the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onRestart, onResume, onStart and onStop only wrap the super call with tracing hooks and add
     * no behavior of their own.
     */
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
