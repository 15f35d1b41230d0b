/*
 * Shows a paged sales report grouped by salesman or by customer, with date-range tabs, three
 * sortable columns and summary totals, for one of three report types taken from the launching
 * intent. onCreate first decides whether profit figures may be shown, then runs initData, initView
 * and a first loadingData(0) in that order, because each later step reads fields the earlier one
 * sets. Every tab, sort, dimension switch, pull-down, retry and custom-range confirm rewrites the
 * shared filters, sortOrders or dimension fields and then calls loadingData. Its callback replaces
 * or appends adapter rows and recomputes the summary from the adapter. Row taps open a detail
 * screen carrying the tapped row's id and the current screen filter.
 */
package ue.ykx.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.Order;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadSaleReportAsyncTask;
import ue.core.report.asynctask.result.LoadSaleReportAsyncTaskResult;
import ue.core.report.vo.SaleReportCountVo;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class SaleReportActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Title-bar button that toggles the dimension; its label names the dimension it would switch
     * to, not the one currently shown.
     */
    private TextView switchDimensionView;
    private TextView saleTotalView;
    private TextView saleNumberView;
    private TextView grossProfitTotalView;
    private TextView profitRatioView;

    private OrderButton customerNameButton;
    private OrderButton salesmanButton;
    private OrderButton saleMoneyOrderButton;


    private TextView tagToday;
    private TextView tagYesterday;
    private TextView tagWeek;
    private TextView tagYear;
    private TextView tagCustom;
    /**
     * The sort column whose arrow is currently lit; selectOrder turns its arrow off when a
     * different column is picked.
     */
    private OrderButton selectedOrderButton;
    private OrderButton grossProfitButton;

    private CommonAdapter<SaleReportVo> reportAdapter;

    private PullToRefreshSwipeMenuListView listView;
    private View footerView;
    private LoadErrorViewManager errorViewManager;


    /**
     * Set to 1 after a fresh load and raised by one after each successful append. The footer
     * passes it straight to loadingData as startRow, so the second request uses startRow 1 and the
     * third uses 2.
     */
    private int pageIndex; //页码
    /**
     * Only the two strings "customer" and "saleman" are ever assigned; the tv_right button flips
     * between them and the value is sent to the task as the grouping key.
     */
    private String dimension = "saleman"; // customer|saleman纬度
    /**
     * One of the predefined order arrays on LoadSaleReportAsyncTask; it starts as money descending
     * via selectDefaultOrder and is swapped by selectOrder.
     */
    private FieldOrder[] sortOrders;
    /**
     * Three slots: start date, end date and report type. The slots hold the task's static filter
     * objects, so setting a value on them also changes what any earlier array referencing them
     * sees.
     */
    private FieldFilter[] filters;

    private String rmbTabLabel;
    /**
     * Decided once in onCreate; when false, the profit column, the profit sort button and the
     * bottom profit row are hidden.
     */
    private boolean profitVisible = false;
    /**
     * Custom range from the month dialog; null until a month is picked, and the confirm handler
     * fills a null end with this month's bound.
     */
    private Date startDate = null;
    private Date endDate = null;
    private Dialog dialog; // 对话框
    private LinearLayout moreLayout; // 更多布局
    private TextView startMonthView; // 起始月查看
    private TextView endMonthView; // 结束月查看
    private TextView confirmView; // 确定
    /**
     * Month fields are zero-based like Calendar.MONTH (0 is January); initView sets both pairs to
     * the current month, and the dialog labels add one for display.
     */
    private int startMonth; // 起始月份
    private int startYear; // 起始年份
    private int endMonth; // 结束月份
    private int endYear; // 结束年份
    /**
     * Rows loaded so far across all pages; used as the divisor for the average profit rate in
     * showSummary.
     */
    private int itemCount = 0;
    /**
     * Read from the "type" intent extra, -1 when absent. Common.TODAY, TODAY_SHIPPED and MONTH
     * choose the title, tabs, order status and detail screen; any other value matches none of
     * those branches.
     */
    private int reportType;
    /**
     * Set to billing, saleOutDate or sale according to reportType; it is written into
     * reportTypeFieldFilter on every filter rebuild and passed to the day screen for shipments.
     */
    private String insideType;//单据类型
    /**
     * Active tab range, forwarded as "screen" to DaySaleActivity; initData starts it equal to
     * reportType, and each tab overwrites it.
     */
    private int screenType = Common.TODAY;//筛选条件

    /**
     * 设置事件监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Today and shipped reports open the per-day list and month reports open the summary
            // screen; any other reportType ignores the tap.
            if (reportType == Common.TODAY || reportType == Common.TODAY_SHIPPED) {
                SaleReportVo saleReportVo = reportAdapter.getItem(position);
                Bundle bundle = new Bundle();
                if (reportType == Common.TODAY) {
                    bundle.putString("tag", "billing");
                } else {
                    bundle.putString("tag", "shipment");
                    bundle.putString("inside_type", insideType);
                }
                // Before any tab is chosen on a shipped report, screenType still equals
                // TODAY_SHIPPED. It is folded to TODAY here, and the field keeps the folded value.
                if (screenType == Common.TODAY_SHIPPED) {
                    screenType = Common.TODAY;
                }
                bundle.putInt("screen", screenType);
                // The id passed depends on the current dimension: the customer id for customer
                // rows, the operator id for salesman rows.
                if (dimension.equals("customer")) {
                    bundle.putString("customer_id", saleReportVo.getCustomerId());
                } else {
                    bundle.putString("saleman_id", saleReportVo.getOperatorId());
                }
                startActivity(DaySaleActivity.class, bundle);
            } else if (reportType == Common.MONTH) {
                SaleReportVo saleReportVo = reportAdapter.getItem(position);
                Bundle bundle = new Bundle();
                // Month detail receives the id plus the row's display name, under keys that also
                // depend on the dimension.
                if (dimension.equals("customer")) {
                    bundle.putString("customer_id", saleReportVo.getCustomerId());
                    bundle.putString("name", saleReportVo.getName());
                    startActivity(SaleCollectActivity.class, bundle);
                } else {
                    bundle.putString("saleman_id", saleReportVo.getOperatorId());
                    bundle.putString("saleman_name", saleReportVo.getOperatorName());
                    startActivity(SaleCollectActivity.class, bundle);
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 下拉刷新
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down always restarts from the first page, which resets pageIndex and shows the
            // footer again on success.
            loadingData(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_report);
        // Profit is shown only with the management-app authorization. Even then, a last role other
        // than boss loses it if the permission list contains any entry with Code.profit. A null
        // role or the boss role keeps it visible. For example, a salesman role whose list includes
        // Code.profit ends with profitVisible false.
        EnterpriseUser.Role lastRole = PrincipalUtils.getLastRole(SaleReportActivity.this);
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            profitVisible = true;
            if (lastRole != null && !EnterpriseUser.Role.boss.equals(lastRole)) {
                List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
                    for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                        if (roleAppPermission != null && roleAppPermission.getCode() != null && RoleAppPermission.Code.profit.equals(roleAppPermission.getCode())) {
                            profitVisible = false;
                            break;
                        }
                    }
                }
            }
        }
        // Order matters. initView branches on the reportType set by initData and reads
        // profitVisible. loadingData needs the filters, sort orders, list and error view that
        // initView creates.
        initData();
        initView();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        rmbTabLabel = getString(R.string.rmb_tab);
        // -1 when the extra is missing; no report-type branch matches -1, so filters stay null and
        // loadingData sends a null status and null billing.
        reportType = getIntent().getIntExtra("type", -1);
        screenType = reportType;
    }

    private void initView() {
        // Each report type fixes the title and the insideType value that every later filter
        // rebuild writes into the report-type filter.
        if (reportType == Common.TODAY) {
            setTitle(R.string.order_report);
            insideType = "billing";
        } else if (reportType == Common.TODAY_SHIPPED) {
            setTitle(R.string.today_shipment);
            insideType = "saleOutDate";
        } else if (reportType == Common.MONTH) {
            setTitle(R.string.sale_report);
            insideType = "sale";
        }
        // The current month is shifted down by one into the zero-based form the picker uses; if
        // currentMonth() returns 6, startMonth becomes 5 and the dialog shows 6.
        startYear = DateUtils.currentYear();
        startMonth = DateUtils.currentMonth() - 1;
        endYear = DateUtils.currentYear();
        endMonth = DateUtils.currentMonth() - 1;
        showBackKey();
        bindViews();
        createAdapter();
        initListView();
        initClick();
        refreshDimensionLabels();
        selectDefaultOrder();
        // Fills the summary from an empty count object and a null list, so the ratio text starts
        // empty until the first load returns.
        showSummary(new SaleReportCountVo(), null);
        // Created last; only the load callback uses it, and the first load starts after initView
        // returns.
        errorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * Aligns the initial state with money descending: the sort array, the down arrow and the
     * checked flag. It records the button so selectOrder can later clear its arrow.
     */
    private void selectDefaultOrder() {
        sortOrders = LoadSaleReportAsyncTask.moneyDescOrders;
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_sale_money);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * Direction follows the button's checked state, descending when checked. The sort array
     * follows the button id: ob_salesman sorts by profit, ob_sale_money by money, ob_gross_profit
     * by profit rate. Any other id leaves sortOrders unchanged but still lights the arrow.
     */
    private void selectOrder(OrderButton orderButton) {
        // 箭头方向
        int orderDrawable;
        if (orderButton.isChecked()) {
            orderDrawable = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_salesman:
                    sortOrders = LoadSaleReportAsyncTask.profitDescOrders;
                    break;
                case R.id.ob_sale_money:
                    sortOrders = LoadSaleReportAsyncTask.moneyDescOrders;
                    break;
                case R.id.ob_gross_profit:
                    sortOrders = LoadSaleReportAsyncTask.profitRateDescOrders;
                    break;
            }
        } else {
            orderDrawable = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_salesman:
                    sortOrders = LoadSaleReportAsyncTask.profitAscOrders;
                    break;
                case R.id.ob_sale_money:
                    sortOrders = LoadSaleReportAsyncTask.moneyAscOrders;
                    break;
                case R.id.ob_gross_profit:
                    sortOrders = LoadSaleReportAsyncTask.profitRateAscOrders;
                    break;
            }
        }
        // The old arrow is cleared only when a different button is picked, so tapping the same
        // column just redraws its own arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();// 清除历史排序箭头
        }
        orderButton.orderSelectOn(orderDrawable);
        selectedOrderButton = orderButton;
    }

    /**
     * Besides finding views, sets per-report tab labels and builds the initial date filter, which
     * must match the first tab because that tab is highlighted at the end.
     */
    private void bindViews() {
        switchDimensionView = (TextView) findViewById(R.id.tv_right);
        switchDimensionView.setVisibility(View.VISIBLE);
        saleTotalView = (TextView) findViewById(R.id.txt_sale_total);
        saleNumberView = (TextView) findViewById(R.id.txt_sale_number);
        grossProfitTotalView = (TextView) findViewById(R.id.txt_total_gross_profit);
        profitRatioView = (TextView) findViewById(R.id.txt_ratio_average_gross_profit);

        customerNameButton = (OrderButton) findViewById(R.id.ob_customer_name);
        salesmanButton = (OrderButton) findViewById(R.id.ob_salesman);
        saleMoneyOrderButton = (OrderButton) findViewById(R.id.ob_sale_money);
        tagToday = (TextView) findViewById(R.id.tv_tag0);
        tagYesterday = (TextView) findViewById(R.id.tv_tag1);
        tagWeek = (TextView) findViewById(R.id.tv_tag2);
        tagYear = (TextView) findViewById(R.id.tv_tag3);
        tagCustom = (TextView) findViewById(R.id.tv_tag4);
        grossProfitButton = (OrderButton) findViewById(R.id.ob_gross_profit);

        // Today and shipped reports show three tabs (today, yesterday, recent seven days) and
        // relabel the money column and totals for orders or shipments. Month reports show five
        // tabs, with this month as the default range.
        if (reportType == Common.TODAY) {
            tagToday.setText(R.string.today);// 今日
            tagYesterday.setText(R.string.yesterday);// 昨日
            tagWeek.setText(R.string.recently_hebdomad);// 最近七天
            tagYear.setVisibility(View.GONE);
            tagCustom.setVisibility(View.GONE);

            findViewById(R.id.tr_profit_bottom).setVisibility(View.VISIBLE);
            filters = new FieldFilter[3];
            // The default range runs from the first to the last second of today, as DateUtils
            // computes them.
            LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
            LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
            LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
            filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
            filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
            filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
            OrderButton orderButton = (OrderButton) findViewById(R.id.ob_sale_money);
            TextView totalView = (TextView) findViewById(R.id.tv_total);
            TextView numberView = (TextView) findViewById(R.id.tv_number);
            orderButton.setText(R.string.order_money_tag);
            totalView.setText(R.string.order_total_colon);
            numberView.setText(R.string.order_number_colon);
        } else if (reportType == Common.TODAY_SHIPPED) {
            tagToday.setText(R.string.today);// 今日
            tagYesterday.setText(R.string.yesterday);// 昨日
            tagWeek.setText(R.string.recently_hebdomad);// 最近七天
            tagYear.setVisibility(View.GONE);
            tagCustom.setVisibility(View.GONE);

            findViewById(R.id.tr_profit_bottom).setVisibility(View.VISIBLE);
            filters = new FieldFilter[3];
            LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
            LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
            LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
            filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
            filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
            filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
            OrderButton orderButton = (OrderButton) findViewById(R.id.ob_sale_money);
            TextView totalView = (TextView) findViewById(R.id.tv_total);
            TextView numberView = (TextView) findViewById(R.id.tv_number);
            orderButton.setText(R.string.shipped_money_tag);
            totalView.setText(R.string.shipped_total_colon);
            numberView.setText(R.string.shipped_number_colon);
        } else if (reportType == Common.MONTH) {
            tagToday.setText(R.string.this_month);
            tagYesterday.setText(R.string.last_month);
            tagWeek.setText(R.string.this_season);
            tagYear.setText(R.string.this_year);
            tagCustom.setText("自定义");

            findViewById(R.id.tr_profit_bottom).setVisibility(View.VISIBLE);
            filters = DateUtils.getThisMonthFieldFilter();
            filters = new FieldFilter[3];
            LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfThisMonth().getTime());
            LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfThisMonth().getTime());
            LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
            filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
            filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
            filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
        }
        // Whatever the report type, the first tab starts highlighted, matching the range just
        // built.
        tagToday.setTextColor(getColorValue(R.color.num_text));
        tagToday.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * Rows show money, name, profit and profit rate. The name comes from the customer name or the
     * operator name according to the dimension at the time the row is drawn.
     */
    private void createAdapter() {
        reportAdapter = new CommonAdapter<SaleReportVo>(this, R.layout.item_sale_report) {
            @Override
            public void convert(int position, ViewHolder holder, SaleReportVo t) {
                // 渲染数据
                holder.setText(R.id.txt_sale_money, NumberFormatUtils.formatToGroupThousandDecimal(t.getMoney(),false));
                if ("customer".equals(dimension)) {
                    holder.setText(R.id.txt_customer_name, t.getName());
                } else {
                    holder.setText(R.id.txt_customer_name, t.getOperatorName());
                }
                holder.setText(R.id.txt_salesman, NumberFormatUtils.formatToGroupThousandDecimal(t.getProfit(),false));
                holder.setText(R.id.txt_gross_profit, NumberFormatUtils.formatToDecimal(t.getProfitRate()) + "%");

                // INVISIBLE rather than GONE keeps the columns' space, so rows stay aligned with
                // the header, whose profit button is also made INVISIBLE.
                if (!profitVisible) {
                    holder.getView(R.id.txt_salesman).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.txt_gross_profit).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.txt_salesman).setVisibility(View.VISIBLE);
                    holder.getView(R.id.txt_gross_profit).setVisibility(View.VISIBLE);
                }
                // 渲染条目背景色
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_sale_report);
        // Paging is done by tapping the footer, not by pulling up.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置只能下拉刷新
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(onItemClickListener);
        // 找到脚视图
        footerView = View.inflate(this, R.layout.footer_report, null);
        listView.addFooterView(footerView);
        // 加载更多
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadingData(pageIndex);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The footer is added before the adapter is set, which older Android list views require.
        listView.setAdapter(reportAdapter);
    }

    /**
     * The dialog's month and confirm views get this listener in showDialog instead, since they
     * exist only once the dialog is built.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_right, this);
        setViewClickListener(R.id.tv_tag0, this);
        setViewClickListener(R.id.tv_tag1, this);
        setViewClickListener(R.id.tv_tag2, this);
        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.tv_tag4, this);
        setViewClickListener(R.id.ob_sale_money, this);
        setViewClickListener(R.id.ob_salesman, this);
        setViewClickListener(R.id.ob_gross_profit, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            //筛选-确定
            case R.id.tv_confirm:
                // Unset ends default to this month's bounds. Then the start is pulled back to the
                // first second of its day and the end is pushed to the last second of its day.
                if (startDate == null) {
                    startDate = DateUtils.getFirstSecondOfThisMonth();
                }
                if (endDate == null) {
                    endDate = DateUtils.getLastSecondOfThisMonth();
                }
                startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
                endDate = DateUtils.getLastSecondOfTheDay(endDate);
                // A reversed range shows a toast and leaves the dialog open with the old filters;
                // no reload happens.
                if (startDate != null && endDate != null && startDate.getTime() > endDate.getTime()) {
                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                    break;
                }
                // Only a valid range rebuilds the filters, reloads from the first page and closes
                // the dialog.
                filters = new FieldFilter[3];
                LoadSaleReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                LoadSaleReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                loadingData(0);
                dialog.dismiss();
                break;
            // Each month label opens the picker at its own year and month fields, which initView
            // sets to the current month.
            case R.id.txt_start_month:
                showMonthPicker(v, startYear, startMonth);
                break;
            case R.id.txt_end_month:
                showMonthPicker(v, endYear, endMonth);
                break;
            // A sort change updates sortOrders and the arrows, then reloads from the first page
            // because the whole ordering changes.
            case R.id.ob_sale_money:
                selectOrder(saleMoneyOrderButton);
                loadingData(0);
                break;
            case R.id.ob_salesman:
                selectOrder(salesmanButton);
                loadingData(0);
                break;
            case R.id.ob_gross_profit:
                selectOrder(grossProfitButton);
                loadingData(0);
                break;
            // Flips between the two dimensions, relabels the header and reloads from the first
            // page, since rows are grouped by dimension when loaded.
            case R.id.tv_right:
                if (dimension.equals("customer")) {
                    dimension = "saleman";
                } else {
                    dimension = "customer";
                }
                refreshDimensionLabels();
                loadingData(0);
                break;
            // First tab: today for today and shipped reports, this month for month reports. Each
            // tab highlights itself, rebuilds the three filters and records the matching
            // screenType before reloading.
            case R.id.tv_tag0:
                highlightTag(tagToday);
                if (reportType == Common.TODAY) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.TODAY;
                } else if (reportType == Common.TODAY_SHIPPED) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.TODAY;
                } else if (reportType == Common.MONTH) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfThisMonth().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfThisMonth().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.MONTH;
                }
                loadingData(0);
                break;
            // Second tab: yesterday for daily reports, last month for month reports.
            case R.id.tv_tag1:
                highlightTag(tagYesterday);
                if (reportType == Common.TODAY) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfYesterday().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfYesterday().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.YESTERDAY;
                } else if (reportType == Common.TODAY_SHIPPED) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfYesterday().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfYesterday().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.YESTERDAY;
                } else if (reportType == Common.MONTH) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfUpMonth().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfUpMonth().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.LAST_MONTH;
                }
                loadingData(0);
                break;
            // Third tab: from the start of the seven-day window, as DateUtils defines it, to the
            // end of today for daily reports; the current quarter for month reports.
            case R.id.tv_tag2:
                highlightTag(tagWeek);
                if (reportType == Common.TODAY) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfSevenDay().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.SEVEN_DAY;
                } else if (reportType == Common.TODAY_SHIPPED) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfSevenDay().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.SEVEN_DAY;
                } else if (reportType == Common.MONTH) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfThisSeason().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfThisSeason().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.THIS_SEASON;
                }
                loadingData(0);
                break;
            // Fourth tab: hidden for today and shipped reports in bindViews; for month reports it
            // selects the current calendar year.
            case R.id.tv_tag3:
                highlightTag(tagYear);
                if (reportType == Common.MONTH) {
                    filters = new FieldFilter[3];
                    LoadSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfThisYear().getTime());
                    LoadSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfThisYear().getTime());
                    LoadSaleReportAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    filters[0] = LoadSaleReportAsyncTask.startDateFieldFilter;
                    filters[1] = LoadSaleReportAsyncTask.endDateFieldFilter;
                    filters[2] = LoadSaleReportAsyncTask.reportTypeFieldFilter;
                    screenType = Common.YEAR;
                } else {
                    filters = DateUtils.backTime2(0L, 0L);
                }
                loadingData(0);
                break;
            // The custom tab only opens the dialog, and the reload waits for its confirm button.
            // The tab stays highlighted even if the dialog is dismissed without confirming.
            case R.id.tv_tag4:
                highlightTag(tagCustom);
                showDialog();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds a fresh dialog on each call and repoints dialog and the month, confirm and more views
     * at it, so onClick always acts on the newest dialog.
     */
    private void showDialog() {
        dialog = new AlertDialog.Builder(this).create();// 先得到构造器
        dialog.show();
        // Clearing these window flags lets the dialog take focus and show the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(params);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 90% of ScreenInfo.WIDTH; for a width of 1080 the dialog gets 972.
        lp.width = (int) (ScreenInfo.WIDTH * 0.9); // 宽度
        window.setAttributes(lp);

        window.setGravity(Gravity.CENTER);
        // Content is set after show(), so views are looked up on the window.
        window.setContentView(R.layout.item_month_date);
        window.setBackgroundDrawableResource(R.drawable.frame);
        moreLayout = (LinearLayout) window.findViewById(R.id.layout_more);
        moreLayout.setVisibility(View.GONE);
        startMonthView = (TextView) window.findViewById(R.id.txt_start_month);
        endMonthView = (TextView) window.findViewById(R.id.txt_end_month);
        // Labels come from the year and month fields with the month shifted to one-based; for
        // example, startMonth 5 shows as 6.
        startMonthView.setText(startYear + getString(R.string.year)
                + (startMonth + 1) + getString(R.string.month2));
        endMonthView.setText(endYear + getString(R.string.year)
                + (endMonth + 1) + getString(R.string.month2));

        confirmView = (TextView) window.findViewById(R.id.tv_confirm);
        startMonthView.setOnClickListener(this);
        endMonthView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * 月份查看器
     * @param anchorView 起始日期或终止日期查看围观
     * @param year   选中年份
     * @param month   选中月份   (0=1月，1=2月，……)
     */
    private void showMonthPicker(View anchorView,int year , int month) {
        DialogUtils.showSelectMonth(SaleReportActivity.this,year,month, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long timeMillis) {
                // A zero timeMillis from the picker is ignored, leaving labels and dates
                // unchanged.
                if (timeMillis != 0) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(timeMillis);
                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH);
                    // The anchor decides which end is set; a null anchor or any view other than
                    // the start label is treated as the end.
                    if (anchorView != null && anchorView.getId() == R.id.txt_start_month) {
                        startMonthView.setText(year + getString(R.string.year) + (month + 1) + getString(R.string.month2));
                        // The start takes the picked instant as is; confirm later moves it to the
                        // first second of that day.
                        startDate = cal.getTime();
                        // If the other end is still unset, it defaults to this month's bound.
                        if (endDate == null) {
                            endDate = DateUtils.getLastSecondOfThisMonth();
                        }
                    } else { // 终止日期
                        endMonthView.setText(year + getString(R.string.year)+ (month + 1) + getString(R.string.month2));
                        cal = Calendar.getInstance();
                        cal.setTimeInMillis(timeMillis);
                        // The end is one month after the picked instant, minus one second. If the
                        // picker returns March 1 00:00:00, endDate becomes March 31 23:59:59, and
                        // confirm then moves it to the last second of that day.
                        cal.add(Calendar.MONTH, 1);
                        cal.add(Calendar.MILLISECOND, -1000);
                        endDate = cal.getTime();
                        if (startDate == null) {
                            startDate = DateUtils.getFirstSecondOfThisMonth();
                        }
                    }
                }
            }
        });
    }

    /**
     * In salesman dimension, the switch button offers the customer view and the name column reads
     * salesman; in customer dimension it is the reverse. The second column is labelled profit
     * either way and is hidden when profit is not allowed.
     */
    private void refreshDimensionLabels() {
        salesmanButton.setVisibility(View.VISIBLE);
        if (dimension.equals("saleman")) {
            switchDimensionView.setText(R.string.customer_dimension);
            customerNameButton.setText(R.string.salesman);
            salesmanButton.setText(R.string.profit_yuan);
        } else {
            switchDimensionView.setText(R.string.salesman_dimension);
            customerNameButton.setText(R.string.customer_name);
            salesmanButton.setText(R.string.profit_yuan);
        }
        if (!profitVisible) {
            salesmanButton.setVisibility(View.INVISIBLE);
        } else {
            salesmanButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets all five tabs to grey text on the plain background, then gives the chosen one the
     * highlight colour and the red underline, so exactly one tab is lit.
     */
    private void highlightTag(TextView tag) {
        tagToday.setTextColor(getColorValue(R.color.gray_text));
        tagYesterday.setTextColor(getColorValue(R.color.gray_text));
        tagWeek.setTextColor(getColorValue(R.color.gray_text));
        tagYear.setTextColor(getColorValue(R.color.gray_text));
        tagCustom.setTextColor(getColorValue(R.color.gray_text));
        tagToday.setBackgroundResource(R.color.normality_color);
        tagYesterday.setBackgroundResource(R.color.normality_color);
        tagWeek.setBackgroundResource(R.color.normality_color);
        tagYear.setBackgroundResource(R.color.normality_color);
        tagCustom.setBackgroundResource(R.color.normality_color);
        tag.setTextColor(getColorValue(R.color.num_text));
        tag.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * startRow 0 is a fresh load that replaces all rows; any other value appends a page. Today
     * reports ask for approved orders with billing true; shipped and month reports ask for shipped
     * orders with billing false. Other report types send null for both.
     */
    private void loadingData(int startRow) {
        showLoading();
        Boolean billing = null;
        Order.Status billStatus = null;
        if (reportType == Common.TODAY) {
            billStatus = Order.Status.approved;
            billing = true;

        } else if (reportType == Common.TODAY_SHIPPED || reportType == Common.MONTH) {
            billStatus = Order.Status.shipped;
            billing = false;
        }
        LoadSaleReportAsyncTask loadSaleReportAsyncTask = new LoadSaleReportAsyncTask(this,
                startRow, dimension, billStatus, billing, filters, sortOrders);
        loadSaleReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleReportAsyncTaskResult>() {
            @Override
            public void action(LoadSaleReportAsyncTaskResult result) {
                // Three outcomes: a null result shows a toast and the error view; a non-success
                // status goes through AsyncTaskUtils, with the error view as fallback; success
                // updates the rows and summary. Every path ends by stopping the refresh spinner
                // and the loading indicator.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(SaleReportActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errorMessage) {
                                        showError(errorMessage);
                                    }
                                });
                    } else {
                        List<SaleReportVo> saleReportVos = result.getSaleReportVos();
                        SaleReportCountVo saleReportCountVo = result.getSaleReportCountVo();
                        // Fresh load: the row count and pageIndex restart, and the footer is shown
                        // again, undoing any earlier hide.
                        if (startRow == 0) {
                            itemCount = saleReportVos.size();
                            pageIndex = 1;
                            reportAdapter.notifyDataSetChanged(saleReportVos);
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            // Append: after a first page of 20 rows and a second of 15, itemCount
                            // is 35 and pageIndex is 2.
                            pageIndex++;
                            itemCount = itemCount + saleReportVos.size();
                            reportAdapter.addItems(saleReportVos);
                            // An empty page hides the footer so no further page requests are
                            // offered.
                            if (saleReportVos.size() == 0) {
                                footerView.setVisibility(View.GONE);
                            }
                        }
                        // The toast uses AsyncTaskUtils.getMessageString with a no-data default on
                        // a fresh load and a no-more-data default when paging.
                        if (CollectionUtils.isEmpty(saleReportVos)) {
                            if (startRow == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleReportActivity.this, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleReportActivity.this, result, R.string.no_more_data));
                            }
                        }
                        // The summary is refreshed only when totals come back. It runs after the
                        // adapter already holds the new rows, since the average rate is computed
                        // from the adapter.
                        if (saleReportCountVo != null) {
                            showSummary(saleReportCountVo, saleReportVos);
                        }
                        errorViewManager.hide();
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(SaleReportActivity.this, result, R.string.loading_fail));
                    showError(AsyncTaskUtils.getMessageString(SaleReportActivity.this, result, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Retry from the error view always reloads from the first page.
            private void showError(String errorMessage) {
                errorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadSaleReportAsyncTask.execute();
    }

    /**
     * Totals come straight from the count object, but the average profit rate averages the per-row
     * rates of every loaded row. For rows with rates 10, 20 and 30 and itemCount 3, the sum of 60
     * divided by 3 shows 20.00%. A null or empty list only clears the ratio text.
     */
    private void showSummary(SaleReportCountVo saleReportCountVo, List<SaleReportVo> saleReportVo) {
        saleTotalView.setText(NumberFormatUtils.formatToGroupThousandDecimal(saleReportCountVo.getTotalReceivableMoney(), true,4));
        saleNumberView.setText(NumberFormatUtils.formatToInteger(saleReportCountVo.getOrderNum()) + getString(R.string.pen));
        grossProfitTotalView.setText(NumberFormatUtils.formatToGroupThousandDecimal(saleReportCountVo.getTotalProfit(),true,4));
        if (CollectionUtils.isNotEmpty(saleReportVo)) {
            BigDecimal totalProfitRate = null;
            for (int i = 0; i < reportAdapter.getCount(); i++) {
                totalProfitRate = NumberUtils.add(totalProfitRate, reportAdapter.getItem(i).getProfitRate());
            }
            BigDecimal bItemCount = new BigDecimal(itemCount);
            BigDecimal ratioAverageGrossProfit = null;
            // A null or zero sum skips the division, so ratioAverageGrossProfit stays null.
            if (NumberUtils.isNotZero(totalProfitRate)) {
                ratioAverageGrossProfit = NumberUtils.divide(totalProfitRate,bItemCount);
            }
            profitRatioView.setText(NumberFormatUtils.formatToDecimal(ratioAverageGrossProfit, 2) + "%");
        } else {
            profitRatioView.setText("");
        }
        // Without profit permission the whole bottom profit row is removed.
        if (!profitVisible) {
            findViewById(R.id.tr_profit_bottom).setVisibility(View.GONE);
        } else {
            grossProfitTotalView.setVisibility(View.VISIBLE);
            profitRatioView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The lifecycle and key overrides only forward to super between tracing hooks and hold no
     * report logic.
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
