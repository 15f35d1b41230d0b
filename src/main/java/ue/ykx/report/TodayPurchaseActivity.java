/*
 * Shows a purchase summary screen: a list of purchase rows plus purchase and arrival totals,
 * filtered by a time slot and grouped by purchaser or supplier. Tab, column-header and toggle
 * clicks update the shared fields timeSlot, dimension, fieldFilters and fieldOrders, then call
 * loadingData(0). loadingData builds a LoadTodayPurchaseAsyncTask from those fields and fills the
 * adapter and the total labels in its callback. The adapter reads dimension when it binds each
 * row, and tapping a row opens TodayPurchaseListActivity with the time slot, the dimension and
 * that row's id and name. The lifecycle and input overrides call NBS instrumentation around the
 * normal Android calls.
 */
package ue.ykx.report;

import android.os.Bundle;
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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadTodayPurchaseAsyncTask;
import ue.core.report.asynctask.result.LoadTodayPurchaseAsyncTaskResult;
import ue.core.report.vo.PurchaseOrdersVo;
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
 * 今日采购：按今天、昨天、近七天筛选，按金额、到货额、到货率排序
 */
@NBSInstrumented
public class TodayPurchaseActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    //默认选中的日期：今天，按金额降序排列
    private String timeSlot = "today";
    //默认选中按采购商维度显示数据
    private String dimension = "operator";
    /**
     * Holds a single element, set in onCreate and on each time tab click. The element is the
     * static orderTimeSlotFieldFilter of LoadTodayPurchaseAsyncTask, so its value is whatever was
     * last set on that shared object.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Starts at descending total money, which matches the money header that selectDefaultOrder
     * marks; switchOrder replaces it with one of six static order arrays.
     */
    private FieldOrder[] fieldOrders = LoadTodayPurchaseAsyncTask.totalMoneyDescOrders;

    private TextView rightText;
    private TextView todayText;
    private TextView yesterdayText;
    private TextView weekText;
    private OrderButton operatorNameButton;
    private OrderButton moneyButton;
    private OrderButton arrivalForeheadButton;
    private OrderButton arrivalForeheadRateButton;
    private TextView totalAmountPurchaseText;
    private TextView totalArrivalForeheadText;
    /**
     * Tracks the header that currently shows an arrow, so switchOrder can turn it off when a
     * different header is chosen.
     */
    private OrderButton selectedOrderButton;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<PurchaseOrdersVo> purchaseAdapter;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Set to 1 after a first-page load and incremented after each later page load.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_purchase);
        initView();
        // The filter must be in place before loadingData(0) below, because the task is built from
        // fieldFilters when it is created; these steps mirror the today branch of onClick.
        fieldFilters = new FieldFilter[1];
        LoadTodayPurchaseAsyncTask.orderTimeSlotFieldFilter.setValue("today");
        fieldFilters[0] = LoadTodayPurchaseAsyncTask.orderTimeSlotFieldFilter;

        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // Order matters: views must be found before selectDefaultOrder and initClick use them, the
        // adapter must exist before initListView attaches it, and LoadErrorViewManager needs
        // listView to be assigned.
        setTitle(R.string.today_purchase_l);
        showBackKey();
        findViews();
        selectDefaultOrder();
        initClick();
        initAdapter();
        initListView();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void findViews() {
        rightText = (TextView) findViewById(R.id.tv_right);
        // The right title text is the dimension toggle and names the dimension a click would
        // switch to, so it starts as supplier while dimension is operator.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.supplier);
        todayText = (TextView) findViewById(R.id.tv_today);
        yesterdayText = (TextView) findViewById(R.id.tv_yesterday);
        weekText = (TextView) findViewById(R.id.tv_week);
        operatorNameButton = (OrderButton) findViewById(R.id.ob_operator_name);
        moneyButton = (OrderButton) findViewById(R.id.ob_money);
        arrivalForeheadButton = (OrderButton) findViewById(R.id.ob_arrival_forehead);
        arrivalForeheadRateButton = (OrderButton) findViewById(R.id.ob_arrival_forehead_rate);
        totalAmountPurchaseText = (TextView) findViewById(R.id.txt_total_amount_purchase);
        totalArrivalForeheadText = (TextView) findViewById(R.id.txt_total_arrival_forehead);
        // Highlights the today tab to match the default timeSlot, setting the same colour and
        // underline that selectTimeTab would.
        todayText.setTextColor(getColorValue(R.color.num_text));
        todayText.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    private void selectDefaultOrder() {
        // Marks the money header as checked with a descending arrow, matching the initial
        // fieldOrders; no load starts here.
        OrderButton defaultOrderButton = (OrderButton) findViewById(R.id.ob_money);
        defaultOrderButton.orderSelectOn(R.mipmap.arrow_desc);
        defaultOrderButton.setChecked(true);
        selectedOrderButton = defaultOrderButton;
    }

    /**
     * 切换排序方式
     */
    private void switchOrder(OrderButton orderButton) {
        int order;
        // The direction follows isChecked(): checked gives the descending arrow and orders,
        // unchecked gives ascending. For example, a checked money header selects
        // totalMoneyDescOrders with arrow_desc.
        if (orderButton.isChecked()) {
            order = R.mipmap.arrow_desc;
            // An id outside these three cases leaves fieldOrders unchanged, but the arrow is still
            // updated and the data reloaded.
            switch (orderButton.getId()) {
                case R.id.ob_money:
                    fieldOrders = LoadTodayPurchaseAsyncTask.totalMoneyDescOrders;
                    break;
                case R.id.ob_arrival_forehead:
                    fieldOrders = LoadTodayPurchaseAsyncTask.arrivalMoneyDescOrders;
                    break;
                case R.id.ob_arrival_forehead_rate:
                    fieldOrders = LoadTodayPurchaseAsyncTask.arrivalRateDescOrders;
                    break;
            }
        } else {
            order = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_money:
                    fieldOrders = LoadTodayPurchaseAsyncTask.totalMoneyAscOrders;
                    break;
                case R.id.ob_arrival_forehead:
                    fieldOrders = LoadTodayPurchaseAsyncTask.arrivalMoneyAscOrders;
                    break;
                case R.id.ob_arrival_forehead_rate:
                    fieldOrders = LoadTodayPurchaseAsyncTask.arrivalRateAscOrders;
                    break;
            }
        }
        // Only a different, previously selected header loses its arrow; clicking the same header
        // again keeps it selected and just swaps the icon.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        //设置当前选中的ob图标
        orderButton.orderSelectOn(order);
        selectedOrderButton = orderButton;
        // Reloads from the first page so the list reflects the new sort order.
        loadingData(0);
    }

    private void initClick() {
        setViewClickListener(R.id.tv_right, this);
        setViewClickListener(R.id.tv_today, this);
        setViewClickListener(R.id.tv_yesterday, this);
        setViewClickListener(R.id.tv_week, this);
        setViewClickListener(R.id.ob_money, this);
        setViewClickListener(R.id.ob_arrival_forehead, this);
        setViewClickListener(R.id.ob_arrival_forehead_rate, this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_today:
                // Each time tab rebuilds fieldFilters with the shared filter set to its slot and
                // stores the same string in timeSlot, which is later sent to the detail screen.
                selectTimeTab(todayText);
                fieldFilters = new FieldFilter[1];
                LoadTodayPurchaseAsyncTask.orderTimeSlotFieldFilter.setValue("today");
                fieldFilters[0] = LoadTodayPurchaseAsyncTask.orderTimeSlotFieldFilter;
                timeSlot = "today";
                loadingData(0);
                break;
            case R.id.tv_yesterday:
                selectTimeTab(yesterdayText);
                fieldFilters = new FieldFilter[1];
                LoadTodayPurchaseAsyncTask.orderTimeSlotFieldFilter.setValue("yesterday");
                fieldFilters[0] = LoadTodayPurchaseAsyncTask.orderTimeSlotFieldFilter;
                timeSlot = "yesterday";
                loadingData(0);
                break;
            case R.id.tv_week:
                selectTimeTab(weekText);
                fieldFilters = new FieldFilter[1];
                LoadTodayPurchaseAsyncTask.orderTimeSlotFieldFilter.setValue("nearlySevenDays");
                fieldFilters[0] = LoadTodayPurchaseAsyncTask.orderTimeSlotFieldFilter;
                timeSlot = "nearlySevenDays";
                loadingData(0);
                break;
            case R.id.tv_right:
                // Flips between the two dimensions; the labels are updated before the reload so
                // the headers match the rows the task will return.
                if (dimension.equals("operator")) {
                    dimension = "supplier";
                } else {
                    dimension = "operator";
                }
                updateDimensionLabels();
                loadingData(0);
                break;
            case R.id.ob_money:
                switchOrder(moneyButton);
                loadingData(0);
                break;
            case R.id.ob_arrival_forehead:
                switchOrder(arrivalForeheadButton);
                loadingData(0);
                break;
            case R.id.ob_arrival_forehead_rate:
                switchOrder(arrivalForeheadRateButton);
                loadingData(0);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    //加载数据
    private void loadingData(final int pageNo) {
        // The loading indicator shown here is closed by dismissLoading at the end of the callback.
        // The task is built from the current dimension, fieldFilters and fieldOrders and the given
        // page number.
        showLoading();
        LoadTodayPurchaseAsyncTask asyncTask = new LoadTodayPurchaseAsyncTask(this, dimension, fieldFilters, fieldOrders, pageNo);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadTodayPurchaseAsyncTaskResult>() {
            @Override
            public void action(LoadTodayPurchaseAsyncTaskResult result) {
                // A null result counts as a load failure: a long toast and the error view, with
                // loading_fail as the fallback message for both.
                if (result != null) {
                    // Any status other than SUCCESS goes to AsyncTaskUtils.handleMessage, which
                    // gets an error callback that shows the error view with a retry.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(TodayPurchaseActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    } else {
                        List<PurchaseOrdersVo> purchaseOrdersVoList = result.getPurchaseOrdersVoList();
                        PurchaseOrdersVo purchaseOrdersVo = result.getPurchaseOrdersVo();
                        // Page 0 replaces the adapter contents and resets pageIndex to 1; any
                        // other page appends its items and increments pageIndex, e.g. from 1 to 2.
                        if (pageNo == 0) {
                            pageIndex = 1;
                            purchaseAdapter.notifyDataSetChanged(purchaseOrdersVoList);
                        } else {
                            pageIndex++;
                            purchaseAdapter.addItems(purchaseOrdersVoList);
                        }
                        // An empty list gives a short no_data toast on the first page and
                        // no_more_data on later pages.
                        if (CollectionUtils.isEmpty(purchaseOrdersVoList)) {
                            if (pageNo == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(TodayPurchaseActivity.this, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(TodayPurchaseActivity.this, result, R.string.no_more_data));
                            }
                        }
                        // The totals are updated only when the result carries a summary object;
                        // otherwise the labels keep their previous text.
                        if (purchaseOrdersVo != null) {
                            totalArrivalForeheadText.setText(NumberFormatUtils.formatToGroupThousandDecimal(purchaseOrdersVo.getArrivalSummary(), true, 4));
                            totalAmountPurchaseText.setText(NumberFormatUtils.formatToGroupThousandDecimal(purchaseOrdersVo.getPurchaseSummary(), true, 4));
                        }
                        loadErrorViewManager.hide();
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(TodayPurchaseActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(TodayPurchaseActivity.this, result, R.string.loading_fail));
                }
                // Runs after every branch, so the pull-to-refresh indicator and the loading
                // indicator are closed on success, error and null results alike.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry action on the error view reloads the first page using whatever state the
            // fields hold at that moment.
            private void showLoadError(String massage) {
                loadErrorViewManager.show(massage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    private void initAdapter() {
        purchaseAdapter = new CommonAdapter<PurchaseOrdersVo>(this, R.layout.item_purchase_orders) {
            @Override
            public void convert(int position, ViewHolder holder, PurchaseOrdersVo purchaseOrdersVo) {
                // convert reads dimension at bind time, so rows bound after a toggle show operator
                // or supplier names according to the current value.
                if ("operator".equals(dimension)) {
                    holder.setText(R.id.txt_operator_name, purchaseOrdersVo.getOperatorName());
                } else {
                    holder.setText(R.id.txt_operator_name, purchaseOrdersVo.getSupplierName());
                }
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupThousandDecimal(purchaseOrdersVo.getTotalMoney(), false));
                holder.setText(R.id.txt_arrival_forehead, NumberFormatUtils.formatToGroupThousandDecimal(purchaseOrdersVo.getArrivalMoney(), false));
                // The rate is formatted as a decimal and then suffixed with the per_cent string
                // resource.
                holder.setText(R.id.txt_arrival_forehead_rate, NumberFormatUtils.formatToDecimal(purchaseOrdersVo.getArrivalRate()) + TodayPurchaseActivity.this.getString(R.string.per_cent));
                // Rows alternate colours by position: 0, 2, 4 get main_background and 1, 3, 5 get
                // background_gray.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_today_purchase);
        // Only pulling from the top is enabled, and the refresh listener reloads page 0.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(purchaseAdapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Looks up the tapped row by using the click position directly as the adapter index.
            PurchaseOrdersVo selectedPurchaseOrdersVo = purchaseAdapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("screen", timeSlot);
            // The id and name keys depend on the dimension, so the detail screen receives either
            // the operator fields or the supplier fields, never both.
            if (dimension.equals("operator")) {
                bundle.putString("operator_id", selectedPurchaseOrdersVo.getOperator());
                bundle.putString("orerator_name", selectedPurchaseOrdersVo.getOperatorName());
            } else {
                bundle.putString("supplier_id", selectedPurchaseOrdersVo.getSupplier());
                bundle.putString("supplier_name", selectedPurchaseOrdersVo.getSupplierName());
            }
            // The dimension is sent alongside the time slot, the id and the name.
            bundle.putString("dimension", dimension);
            startActivity(TodayPurchaseListActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            loadingData(0);
        }
    };

    private void updateDimensionLabels() {
        // The column header names the current dimension, while the toggle text names the other
        // one.
        if (dimension.equals("operator")) {
            rightText.setText(R.string.supplier);
            operatorNameButton.setText(R.string.purchaser);
        } else {
            rightText.setText(R.string.purchaser);
            operatorNameButton.setText(R.string.supplier);
        }
    }

    /**
     * 选中时间
     */
    private void selectTimeTab(TextView selectedTab) {
        // Resets all three tabs first and then highlights the selected one; doing it in this order
        // keeps the selected tab from being reset.
        todayText.setTextColor(getColorValue(R.color.gray_text));
        yesterdayText.setTextColor(getColorValue(R.color.gray_text));
        weekText.setTextColor(getColorValue(R.color.gray_text));
        todayText.setBackgroundResource(R.color.normality_color);
        yesterdayText.setBackgroundResource(R.color.normality_color);
        weekText.setBackgroundResource(R.color.normality_color);
        selectedTab.setTextColor(getColorValue(R.color.num_text));
        selectedTab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press before normal handling; the return value comes from the
        // superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override brackets the super call between instrumentation begin and end
        // calls.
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
        // The state monitor is told the activity started before super runs, and the end marker
        // follows it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The state monitor is told the activity stopped before the superclass handles onStop.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
