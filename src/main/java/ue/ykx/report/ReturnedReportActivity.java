/*
 * Shows a paged return report on Android, grouped by one of five dimensions (goods, customer,
 * saleman, department, return reason), with a summary header, column sorting and a month-range
 * date filter. Every change of tab, sort column or date range ends in loadingData. loadingData
 * builds a LoadReturnReportAsyncTask from the shared fields dimension, filters and orders plus a
 * page index, then replaces or appends the adapter's rows when the task returns. The date dialog
 * reuses this activity as its click listener, so onClick serves both the screen's views and the
 * dialog's views. Month picks are staged in selectedStartDate/selectedEndDate and only become
 * filters through applyDateFilter. onCreate must run initViews before the first load so that
 * orders, the adapter and the footer already exist when the task and its callback use them.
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
import org.apache.commons.lang3.BooleanUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadReturnReportAsyncTask;
import ue.core.report.asynctask.result.LoadReturnReportAsyncTaskResult;
import ue.core.report.vo.ReturnReportCountVo;
import ue.core.report.vo.ReturnReportVo;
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

/******客户退货报表********/
@NBSInstrumented
public class ReturnedReportActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * These five summary labels are filled only by showCountSummary, after a successful load that
     * carries a count object.
     */
    private TextView returnedMoneyText;//退货金额
    private TextView returnMoneyAppraiseText;//退货金额考核
    private TextView shipmentMoneyText;//当月发货金额
    private TextView returnRateText;//当月退货率
    private TextView returnedNumText;//当月退货次数
    /**
     * Footer row that acts as a load-more button. It is made visible after each first-page load
     * and hidden when a later page comes back with no rows.
     */
    private View footerView;
    /**
     * Passed as the dimension argument of each load. onClick sets it to goods, customer, saleman,
     * department or returnReason, and the adapter and the sort handlers switch behaviour on
     * returnReason.
     */
    private String dimension = "goods"; 		//查询类型
    /**
     * Read once from resources in initViews. The currency symbol is prefixed to money values and
     * the percent sign is appended to rate values.
     */
    private String currencySymbol;
    private String percentSign;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<ReturnReportVo> adapter;
    private OrderButton customerNameOrderButton;
    private OrderButton returnMoneyOrderButton;
    private OrderButton saleMoneyOrderButton;
    private OrderButton returnRateOrderButton;
    /**
     * The sort button whose arrow is currently shown. sortByOrderButton turns it off when a
     * different button is chosen.
     */
    private OrderButton selectedOrderButton;
    /**
     * Next page the footer asks for. It is set to 1 after a first-page load and raised by one
     * after each appended page, so it stays 0 only until the first successful load.
     */
    private int pageIndex;
    /**
     * Year and zero-based month, in Calendar.MONTH style, of the range shown in dateText. They
     * seed the dialog's month labels and the month pickers.
     */
    private int startYear;
    private int startMonth;
    private int endYear;
    private int endMonth;
    private TextView dateText;
    private TextView tag0Text;
    private TextView tag1Text;
    private TextView tag2Text;
    private TextView tag3Text;
    private TextView tag4Text;
    private TextView startMonthText;
    private TextView endMonthText;
    private TextView monthText;
    private TextView lastMonthText;
    private TextView seasonText;
    private TextView yearText;
    private TextView lastYearText;
    private TextView confirmText;
    private Dialog dialog;
    /**
     * Stays null until a date range is applied, so loads before that pass no filter array.
     * Afterwards it holds the two shared date filters from LoadReturnReportAsyncTask.
     */
    private FieldFilter[] filters;
    /**
     * One of the sort arrays defined on LoadReturnReportAsyncTask, chosen by initDefaultOrder, by
     * the sort buttons or by the return-reason tab.
     */
    private FieldOrder[] orders;
    /**
     * Range most recently applied from the dialog, either by a preset or by tv_confirm.
     */
    private Date startDate = null;
    private Date endDate = null;

    /**
     * Range staged in the dialog by the month pickers. tv_confirm reads it, and each preset
     * overwrites it, so a later confirm starts from that preset.
     */
    private Date selectedStartDate = null;
    private Date selectedEndDate = null;

    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Divisor for the return-reason share column. It starts at zero and is replaced from each
     * count object a load returns.
     */
    private BigDecimal monthAppraise = BigDecimal.ZERO;
    /**
     * Pulling down only closes the refresh header; it does not request data again.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            listView.onRefreshComplete();
        }
    };

    /**
     * The loading indicator shown here is dismissed by the callback of the page-0 load started
     * next.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returned_report);
        initViews();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters here. initAdapter must run before initListView, which attaches the adapter to
     * the list. initDefaultOrder sets orders before onCreate's first load. The year and month
     * values assigned just above are overwritten right away, because bindViews calls
     * updateDateText with the current month's bounds.
     */
    private void initViews() {
        setTitle(R.string.returned);
        currencySymbol = getString(R.string.rmb_tab);
        percentSign = getString(R.string.per_cent);
        startYear = DateUtils.currentYear();
        startMonth = DateUtils.currentMonth() - 1;
        endYear = DateUtils.currentYear();
        endMonth = DateUtils.currentMonth() - 1;
        showBackKey(); 		//显示返回键
        bindViews(); 		//绑定视图
        initAdapter(); 		//初始化adapter
        initListView(); 	//初始化ListView
        initClick(); 		//初始化点击事件
        initDefaultOrder(); //初始化默认排序
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }


    /**
     * Sets the date label to the current month first, then marks the goods tab as selected so it
     * matches the default dimension.
     */
    private void bindViews() {
        dateText = (TextView) findViewById(R.id.txt_date);
        updateDateText(DateUtils.getFirstSecondOfThisMonth(), DateUtils.getLastSecondOfThisMonth());
        returnedMoneyText = (TextView) findViewById(R.id.txt_returned_money); 	//退货金额
        returnMoneyAppraiseText = (TextView) findViewById(R.id.txt_returned_money_assess);//退货金额考核
        shipmentMoneyText = (TextView) findViewById(R.id.txt_shipment_money);		//发货金额
        returnRateText = (TextView) findViewById(R.id.txt_returned_pr);				//退货率
        returnedNumText = (TextView) findViewById(R.id.txt_returned_num);  			//退货次数
        customerNameOrderButton = (OrderButton) findViewById(R.id.report_customer_name);//名称
        returnMoneyOrderButton = (OrderButton) findViewById(R.id.ob_returned_money);	//退货金额
        saleMoneyOrderButton = (OrderButton) findViewById(R.id.ob_sale_money);			//应收金额
        returnRateOrderButton = (OrderButton) findViewById(R.id.ob_returned_pr);		//退货率
        tag0Text = (TextView) findViewById(R.id.tv_tag0);   //tag0商品维度
        tag1Text = (TextView) findViewById(R.id.tv_tag1);   //tag1客户维度
        tag2Text = (TextView) findViewById(R.id.tv_tag2);   //tag2业务员维度
        tag3Text = (TextView) findViewById(R.id.tv_tag3);   //tag3部门维度
        tag4Text = (TextView) findViewById(R.id.tv_tag4);   //tag4退货原因
        tag0Text.setTextColor(getColorValue(R.color.num_text));
        tag0Text.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * Builds each row from a ReturnReportVo. The second and third columns change meaning with the
     * dimension, and rows alternate background colour by even or odd position.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<ReturnReportVo>(this, R.layout.item_returned_report) {
            @Override
            public void convert(final int position, ViewHolder holder, ReturnReportVo returnReportVo) {
                holder.setText(R.id.txt_customer_name, returnReportVo.getName());
                holder.setText(R.id.txt_returned_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(returnReportVo.getReturnMoney()));
                // For return reasons, the second column shows the reason's share of the appraised
                // return money. For example, return money 250 against monthAppraise 1000 gives 250
                // / 1000 × 100 = 25, shown with the percent sign. The third column shows yes or no
                // from getCalculateReturnRate, and an unflagged row gets a blank share.
                if ("returnReason".equals(dimension)) {
                    if (returnReportVo.getCalculateReturnRate()!=null && BooleanUtils.isTrue(returnReportVo.getCalculateReturnRate())) {
                        holder.setText(R.id.txt_sale_money, NumberFormatUtils.formatToDecimal(NumberUtils.divide(returnReportVo.getReturnMoney(), monthAppraise).multiply(BigDecimal.valueOf(100))) + percentSign);
                        holder.setText(R.id.txt_returned_pr, "是");
                    } else {
                        holder.setText(R.id.txt_sale_money, " ");
                        holder.setText(R.id.txt_returned_pr, "否");
                    }
                } else {
                    // The other dimensions show receivable money and the row's own return rate.
                    holder.setText(R.id.txt_sale_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(returnReportVo.getReceivableMoney()));
                    holder.setText(R.id.txt_returned_pr, NumberFormatUtils.formatToDecimal(returnReportVo.getReturnRate()) + percentSign);
                }

                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    /**
     * Pulling is allowed only from the top. A footer click requests page pageIndex: after the
     * first load pageIndex is 1, so the click fetches page 1 and the callback raises the field to
     * 2.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_returned_report);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(onRefreshListener);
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
     * Stores each date's year and zero-based month into the fields, then shows either one month or
     * a from–to range. A month index of 2 is displayed as 3, because Calendar months start at
     * zero.
     */
    private void updateDateText(Date levelStartDate, Date levelEndDate) {
        /**
         * 设置初始年、月
         */
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(levelStartDate.getTime());
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);

        Calendar endcalendar = Calendar.getInstance();
        endcalendar.setTimeInMillis(levelEndDate.getTime());
        endYear = endcalendar.get(Calendar.YEAR);
        endMonth = endcalendar.get(Calendar.MONTH);
        /**
         * 设置日期文本
         */
        if (startYear == endYear && startMonth == endMonth) {
            dateText.setText(startYear + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2));
        } else {
            dateText.setText(startYear + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2) + getString(R.string.to_time) + endYear + getString(R.string.year) + (endMonth + 1) + getString(R.string.month2));
        }
    }

    /**
     * Registers only the screen's own views; the dialog's views are registered in showDialog. In
     * return-reason mode, clicks on ob_sale_money and ob_returned_pr are later ignored in onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_tag0, this);
        setViewClickListener(R.id.tv_tag1, this);
        setViewClickListener(R.id.tv_tag2, this);
        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.tv_tag4, this);
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.ob_returned_money, this);
        setViewClickListener(R.id.ob_sale_money, this);
        setViewClickListener(R.id.ob_returned_pr, this);
    }

    /**
     * Single dispatcher for the tabs, the sort buttons, the time icon and the date dialog's views.
     * The agent's enter and exit calls bracket each click, including the early return in the
     * confirm branch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_tag0:	//tag0商品维度
                highlightTab(tag0Text);
                // The goods tab uses the normal column labels, matching how sorting and row
                // drawing follow the normal path for the goods dimension.
                customerNameOrderButton.setText(R.string.goods_name);
                saleMoneyOrderButton.setText(R.string.sale_money);
                returnRateOrderButton.setText(R.string.returned_pr);
                dimension = "goods";
                loadingData(0);
                break;
            // The customer, saleman and department tabs follow the goods pattern: relabel the name
            // column, keep the current orders and reload page 0.
            case R.id.tv_tag1:	//tag1客户维度
                highlightTab(tag1Text);
                customerNameOrderButton.setText(R.string.customer_name);
                saleMoneyOrderButton.setText(R.string.sale_money);
                returnRateOrderButton.setText(R.string.returned_pr);
                dimension = "customer";
                loadingData(0);
                break;
            case R.id.tv_tag2:	//tag2业务员维度
                highlightTab(tag2Text);
                customerNameOrderButton.setText(R.string.shooter);
                saleMoneyOrderButton.setText(R.string.sale_money);
                returnRateOrderButton.setText(R.string.returned_pr);
                dimension = "saleman";
                loadingData(0);
                break;
            case R.id.tv_tag3:	//tag3部门维度
                highlightTab(tag3Text);
                customerNameOrderButton.setText(R.string.department_name);
                saleMoneyOrderButton.setText(R.string.sale_money);
                returnRateOrderButton.setText(R.string.returned_pr);
                dimension = "department";
                loadingData(0);
                break;
            // Relabels the columns to share and yes/no, and resets orders to return money
            // descending, since the other two columns cannot be sorted in this mode. The
            // highlighted sort button is left as it was.
            case R.id.tv_tag4: //tag4退货原因维度
                highlightTab(tag4Text);
                customerNameOrderButton.setText(R.string.return_goods_reason_colon);
                saleMoneyOrderButton.setText(R.string.returned_pr);
                returnRateOrderButton.setText("是否考核");
                dimension = "returnReason";
                orders = LoadReturnReportAsyncTask.returnMoneyDescOrders;
                loadingData(0);
                break;
            case R.id.ob_returned_money:
                sortByOrderButton(returnMoneyOrderButton);
                break;
            case R.id.ob_sale_money:
                // In return-reason mode these columns hold a computed share and a yes/no flag, so
                // clicks on them do nothing.
                if (!"returnReason".equals(dimension)) {
                    sortByOrderButton(saleMoneyOrderButton);
                }
                break;
            case R.id.ob_returned_pr:
                if (!"returnReason".equals(dimension)) {
                    sortByOrderButton(returnRateOrderButton);
                }
                break;
            case R.id.iv_time_select:
                showDialog();
                break;
            // Month pickers open at the year and month currently shown. A pick only stages a date;
            // nothing loads until tv_confirm is pressed.
            case R.id.txt_start_month:
                showMonthPicker(v, startYear, startMonth);
                break;
            case R.id.txt_end_month:
                showMonthPicker(v, endYear, endMonth);
                break;
            // Each preset sets both the applied and the staged range, updates the label, applies
            // the filter (which reloads page 0) and closes the dialog kept by showDialog.
            case R.id.tv_month:
                startDate = DateUtils.getFirstSecondOfThisMonth();
                endDate = DateUtils.getLastSecondOfThisMonth();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                updateDateText(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            case R.id.tv_last_month:
                startDate = DateUtils.getFirstSecondOfUpMonth();
                endDate = DateUtils.getLastSecondOfUpMonth();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                updateDateText(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            case R.id.tv_season:
                startDate = DateUtils.getFirstSecondOfThisSeason();
                endDate = DateUtils.getLastSecondOfThisSeason();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                updateDateText(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            case R.id.tv_year:
                startDate = DateUtils.getFirstSecondOfThisYear();
                endDate = DateUtils.getLastSecondOfThisYear();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                updateDateText(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            case R.id.tv_last_year:
                startDate = DateUtils.getFirstSecondOfLastYear();
                endDate = DateUtils.getLastSecondOfLastYear();
                selectedStartDate = startDate;
                selectedEndDate = endDate;
                updateDateText(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();
                break;
            // Confirm falls back to this month's bounds for any side not picked. It then widens
            // the range to the first second of the start day and the last second of the end day.
            case R.id.tv_confirm:
                startDate = selectedStartDate;
                endDate = selectedEndDate;
                if (startDate == null) {
                    startDate = DateUtils.getFirstSecondOfThisMonth();
                }
                if (endDate == null) {
                    endDate = DateUtils.getLastSecondOfThisMonth();
                }
                startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
                endDate = DateUtils.getLastSecondOfTheDay(endDate);
                // A start later than the end shows a toast and returns before dismiss, so the
                // dialog stays open for correction. The exit call just before the return keeps the
                // agent's enter and exit calls paired.
                if (startDate != null && endDate != null && startDate.getTime() > endDate.getTime()) {
                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                updateDateText(startDate, endDate);
                applyDateFilter(startDate, endDate);
                dialog.dismiss();

                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Starts sorted by return money descending, with that button checked and showing the down
     * arrow. Storing it as selectedOrderButton lets sortByOrderButton turn it off later.
     */
    private void initDefaultOrder() {
        orders = LoadReturnReportAsyncTask.returnMoneyDescOrders;
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_returned_money);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * The button's checked state picks the direction: checked gives the descending array and
     * arrow, unchecked gives the ascending ones. Each button id maps to its own pair of arrays on
     * LoadReturnReportAsyncTask. The previous button loses its arrow only when a different button
     * is chosen, and the list then reloads from page 0.
     */
    private void sortByOrderButton(OrderButton orderButton) {
        int orderSelectedImageViewID;
        if (orderButton.isChecked()) {
            orderSelectedImageViewID = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_returned_money:
                    orders = LoadReturnReportAsyncTask.returnMoneyDescOrders;
                    break;
                case R.id.ob_sale_money:
                    orders = LoadReturnReportAsyncTask.receivableMoneyDescOrders;
                    break;
                case R.id.ob_returned_pr:
                    orders = LoadReturnReportAsyncTask.returnRateDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            orderSelectedImageViewID = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_returned_money:
                    orders = LoadReturnReportAsyncTask.returnMoneyAscOrders;
                    break;
                case R.id.ob_sale_money:
                    orders = LoadReturnReportAsyncTask.receivableMoneyAscOrders;
                    break;
                case R.id.ob_returned_pr:
                    orders = LoadReturnReportAsyncTask.returnRateAscOrders;
                    break;
                default:
                    break;
            }
        }
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(orderSelectedImageViewID);
        selectedOrderButton = orderButton;
        loadingData(0);
    }

    /**
     * Resets all five tabs to gray text on the normal background, then gives the chosen tab the
     * highlight colour and the red underline.
     */
    private void highlightTab(TextView tabText) {
        tag0Text.setTextColor(getColorValue(R.color.gray_text));
        tag1Text.setTextColor(getColorValue(R.color.gray_text));
        tag2Text.setTextColor(getColorValue(R.color.gray_text));
        tag3Text.setTextColor(getColorValue(R.color.gray_text));
        tag4Text.setTextColor(getColorValue(R.color.gray_text));
        tag0Text.setBackgroundResource(R.color.normality_color);
        tag1Text.setBackgroundResource(R.color.normality_color);
        tag2Text.setBackgroundResource(R.color.normality_color);
        tag3Text.setBackgroundResource(R.color.normality_color);
        tag4Text.setBackgroundResource(R.color.normality_color);
        tabText.setTextColor(getColorValue(R.color.num_text));
        tabText.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * 加载数据
     *
     * @param pageIndex
     */
    private void loadingData(final int pageIndex) {
        // Page 0 means a fresh list and any other index appends rows. The task captures dimension,
        // filters and orders as they are at this call, so callers must set those fields first.
        LoadReturnReportAsyncTask loadReturnReportAsyncTask = new LoadReturnReportAsyncTask(this, dimension, pageIndex, filters, orders);
        loadReturnReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReportAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReportAsyncTaskResult loadReturnReportAsyncTaskResult) {
                // A null result shows a long toast and the error view. A non-success status goes
                // through AsyncTaskUtils, whose error callback shows the error view with a retry.
                if (loadReturnReportAsyncTaskResult != null) {
                    if (loadReturnReportAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(ReturnedReportActivity.this, loadReturnReportAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showLoadError(errorMessage);
                            }
                        });
                    } else {
                        List<ReturnReportVo> returnReportVoList = loadReturnReportAsyncTaskResult.getReturnReportVos();
                        ReturnReportCountVo returnReportCountVo = loadReturnReportAsyncTaskResult.getReturnReportCountVo();
                        // monthAppraise is only updated when a count object is present. The
                        // adapter divides each reason row's return money by this value to get
                        // its share.
                        if (returnReportCountVo != null) {
                            monthAppraise = returnReportCountVo.getMonthReturnMoneyAppraise();
                        }
                        // The parameter pageIndex shadows the field, so the field is reached
                        // through ReturnedReportActivity.this. A first page resets the field to 1
                        // and shows the footer again. A later page adds one and hides the footer
                        // when it brings no rows.
                        if (pageIndex == 0) {
                            ReturnedReportActivity.this.pageIndex = 1;
                            adapter.notifyDataSetChanged(returnReportVoList);
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            ReturnedReportActivity.this.pageIndex++;
                            adapter.addItems(returnReportVoList);
                            if (returnReportVoList.size() == 0) {
                                footerView.setVisibility(View.GONE);
                            }
                        }
                        // An empty first page toasts no_data, and an empty later page toasts
                        // no_more_data.
                        if (CollectionUtils.isEmpty(returnReportVoList)) {
                            if (pageIndex == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReturnedReportActivity.this, loadReturnReportAsyncTaskResult, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReturnedReportActivity.this, loadReturnReportAsyncTaskResult, R.string.no_more_data));
                            }
                        }
                        // Without a count object, the summary header keeps the values from the
                        // previous load.
                        if (returnReportCountVo != null) {
                            showCountSummary(returnReportCountVo);
                        }
                        loadErrorViewManager.hide();
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(ReturnedReportActivity.this, loadReturnReportAsyncTaskResult, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(ReturnedReportActivity.this, loadReturnReportAsyncTaskResult, R.string.loading_fail));
                }
                // Runs whatever the outcome, so the refresh header and the loading indicator close
                // after every response.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Retry from the error view shows the loading indicator and reloads page 0.
            private void showLoadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        ReturnedReportActivity.this.loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadReturnReportAsyncTask.execute();
    }

    /**
     * Money values get the currency prefix and thousand grouping, the rate gets the percent
     * suffix, and the return count is formatted as an integer.
     */
    private void showCountSummary(ReturnReportCountVo returnReportCountVo) {
        returnedMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(returnReportCountVo.getMonthReturnMoney()));
        returnMoneyAppraiseText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(returnReportCountVo.getMonthReturnMoneyAppraise()));
        shipmentMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(returnReportCountVo.getMonthOrderMoney()));
        returnRateText.setText(NumberFormatUtils.formatToDecimal(returnReportCountVo.getMonthReturnRate()) + percentSign);
        returnedNumText.setText(NumberFormatUtils.formatToInteger(returnReportCountVo.getMonthReturnNum()));
    }

    /**
     * Builds a new dialog on each call and keeps it in the dialog field, so the preset and confirm
     * branches of onClick can dismiss it. The dialog is shown before its window is configured. Its
     * width is 90% of ScreenInfo.WIDTH, so a width of 1080 gives 972 pixels.
     */
    private void showDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        l.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(l);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.item_month_date);
        window.setBackgroundDrawableResource(R.drawable.frame);
        startMonthText = (TextView) window.findViewById(R.id.txt_start_month);
        endMonthText = (TextView) window.findViewById(R.id.txt_end_month);
        // These labels start from the range currently shown, not from any earlier unconfirmed
        // pick.
        startMonthText.setText(startYear + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2));
        endMonthText.setText(endYear + getString(R.string.year) + (endMonth + 1) + getString(R.string.month2));

        monthText = (TextView) window.findViewById(R.id.tv_month);
        lastMonthText = (TextView) window.findViewById(R.id.tv_last_month);
        seasonText = (TextView) window.findViewById(R.id.tv_season);
        yearText = (TextView) window.findViewById(R.id.tv_year);
        lastYearText = (TextView) window.findViewById(R.id.tv_last_year);
        confirmText = (TextView) window.findViewById(R.id.tv_confirm);

        // This activity is the listener, so these ids are handled by the matching cases in
        // onClick.
        startMonthText.setOnClickListener(this);
        endMonthText.setOnClickListener(this);
        monthText.setOnClickListener(this);
        lastMonthText.setOnClickListener(this);
        seasonText.setOnClickListener(this);
        yearText.setOnClickListener(this);
        lastYearText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    /**
     * v tells which label was tapped. A time of zero from the picker leaves every label and staged
     * date unchanged.
     */
    private void showMonthPicker(final View v, int year, int month) {
        DialogUtils.showSelectMonth(this, year, month, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long timeMillis) {
                if (timeMillis != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeMillis);
                    int tempYear = calendar.get(Calendar.YEAR);
                    int tempMonth = calendar.get(Calendar.MONTH);
                    // A start pick stores the picked time as it is. If no end is staged yet, it
                    // stages the last second of this month.
                    if (v != null && v.getId() == R.id.txt_start_month) {
                        startMonthText.setText(tempYear + getString(R.string.year) + (tempMonth + 1) + getString(R.string.month2));
                        selectedStartDate = calendar.getTime();
                        if (selectedEndDate == null) {
                            selectedEndDate = DateUtils.getLastSecondOfThisMonth();
                        }
                    } else {
                        endMonthText.setText(tempYear + getString(R.string.year) + (tempMonth + 1) + getString(R.string.month2));
                        // An end pick moves forward one month and back 1000 ms, so a pick at the
                        // first instant of month M stages the last second of M. If no start is
                        // staged yet, it stages the first second of this month.
                        Calendar selectedCalendar = Calendar.getInstance();
                        selectedCalendar.setTimeInMillis(timeMillis);
                        selectedCalendar.add(Calendar.MONTH, 1);
                        selectedCalendar.add(Calendar.MILLISECOND, -1000);
                        selectedEndDate = selectedCalendar.getTime();
                        if (selectedStartDate == null) {
                            selectedStartDate = DateUtils.getFirstSecondOfThisMonth();
                        }
                    }
                }
            }
        });
    }

    /**
     * The two FieldFilter objects are static members of LoadReturnReportAsyncTask, so their values
     * are set in place and a new two-element array points at them. Page 0 is then reloaded with
     * the new range.
     */
    private void applyDateFilter(Date levelStartDate, Date levelEndDate) {
        filters = new FieldFilter[2];
        LoadReturnReportAsyncTask.startDateFieldFilter.setValue(levelStartDate.getTime());
        LoadReturnReportAsyncTask.endDateFieldFilter.setValue(levelEndDate.getTime());
        filters[0] = LoadReturnReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadReturnReportAsyncTask.endDateFieldFilter;
        loadingData(0);
    }

    /**
     * Reports the key to the agent and leaves the actual handling to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides wrap the base calls with the agent's begin and end hooks and add
     * no behaviour of their own.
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

    /**
     * onStart and onStop also tell the agent's state monitor which activity started or stopped.
     */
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
