/*
 * Shows the commission breakdown behind one employee's commission calculation, which arrives as a
 * serialized intent extra. onCreate lays out the screen and calls initViews. initViews reads the
 * extra, wires the adapter, the total label and the pull-to-refresh list, then starts the first
 * load. Every reload path (pull down, pull up, reaching the last row, the error view's retry)
 * calls loadData. loadData builds a new async task from the extra's fields, and its callback
 * either shows the error view or hands the rows to the adapter. The adapter's convert method picks
 * the row title by dimension and shows one rate row per base listed in the item.
 */
package ue.ykx.other.commission;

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
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadCommissionCalculateDtlAsyncTask;
import ue.core.report.asynctask.result.LoadCommissionCalculateDtlAsyncTaskResult;
import ue.core.report.vo.CommissionCalculateDtlVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 销售提成 详情
 */
@NBSInstrumented
public class SaleCommissionDetailsActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    // 状态布局管理
    private LoadErrorViewManager loadErrorViewManager;

    // 提成计算(数据接口)
    private EmployeeCommissionCalculate commissionCalculate;

    // 合计
    private TextView totalMoneyView;

    // 列表
    private PullToRefreshSwipeMenuListView listView;

    // 适配器
    private CommonAdapter<CommissionCalculateDtlVo> adapter;

    /**
     * setContentView must run before initViews, because initViews and its helpers look up views by
     * id in this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_commission_details);

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters here. readIntentData must run before loadData, which reads
     * commissionCalculate. initAdapter must run before initListView, or setAdapter would receive
     * null. The error manager is created first because load callbacks call it. showLoading opens a
     * dialog that only the load callback dismisses.
     */
    public void initViews() {
        setTitle(R.string.commission_actual_details);
        // The error manager wraps the same list view that initListView configures, so error and
        // empty states appear where the list is.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_sale_commission_details_list));
        showBackKey();

        readIntentData();
        initAdapter();
        initTotalMoneyView();
        initListView();
        initClick();

        showLoading();
        loadData();
    }

    // 接收意图数据
    private void readIntentData() {
        // getSerializableExtra returns null when the "commission_dtl" extra is absent. loadData
        // then passes all-null arguments, and refreshView leaves the total untouched.
        commissionCalculate = (EmployeeCommissionCalculate) getIntent().getSerializableExtra("commission_dtl");
    }

    // 初始化合计金额View
    private void initTotalMoneyView() {
        totalMoneyView = (TextView) findViewById(R.id.txt_total_money);
    }

    /**
     * These four buttons go to onClick, which only records instrumentation events, so a tap does
     * nothing else on this screen.
     */
    private void initClick() {
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_proposer_time, this);
        setViewClickListener(R.id.ob_status, this);
    }

    // 初始化列表
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_sale_commission_details_list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(onItemClickListener);
        listView.setShowBackTop(true);
        // Mode.BOTH turns on both pull directions. Each direction is routed to a method of
        // refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row starts another load with the loading dialog. loadData takes no
        // paging argument, so this request uses the same arguments as every other load.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadData();
            }
        });
    }

    // Item点击事件监听
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row tap only reports enter and exit events to the instrumentation; nothing else
            // happens.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    // 拉刷新数据监听
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down shows the loading dialog, while pull-up below does not. Both paths end in
            // the callback, which calls onRefreshComplete and dismissLoading.
            showLoading();
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadData();
        }
    };

    // 初始化适配器
    private void initAdapter() {
        // Each row's title comes from the field named by the item's dimension. For example,
        // dimension "category" fills txt_name from getCategory(). An empty or unrecognized
        // dimension leaves foreignObject as "".
        adapter = new CommonAdapter<CommissionCalculateDtlVo>(this, R.layout.item_sale_commission_details) {
            @Override
            public void convert(int position, ViewHolder holder, CommissionCalculateDtlVo commissionCalculateDtlVo) {
                String foreignObject = "";

                // The isNotEmpty check runs first, so equals is never called on a null dimension.
                if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getDimension()) && commissionCalculateDtlVo.getDimension().equals("brand")) {
                    foreignObject = commissionCalculateDtlVo.getBrand();
                } else if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getDimension()) && commissionCalculateDtlVo.getDimension().equals("category")) {
                    foreignObject = commissionCalculateDtlVo.getCategory();
                } else if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getDimension()) && commissionCalculateDtlVo.getDimension().equals("bigClass")) {
                    foreignObject = commissionCalculateDtlVo.getBigClass();
                } else if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getDimension()) && commissionCalculateDtlVo.getDimension().equals("smallClass")) {
                    foreignObject = commissionCalculateDtlVo.getSmallClass();
                } else if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getDimension()) && commissionCalculateDtlVo.getDimension().equals("goods")) {
                    foreignObject = commissionCalculateDtlVo.getGoods();
                }

                holder.setText(R.id.txt_name, ObjectUtils.toString(foreignObject));
                holder.setText(R.id.txt_commission_calculate, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getCommissionCalculate()));

                // getBase() is matched by substring, so one item can show several rows. For
                // example, a base containing both "saleQty" and "saleMoney" shows tr_tag1 and
                // tr_tag2. Each check also sets GONE in its else branch, so a row's visibility
                // depends only on the current item.
                if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getBase()) && commissionCalculateDtlVo.getBase().contains("saleQty")) {
                    holder.getView(R.id.tr_tag1).setVisibility(View.VISIBLE);
                    // The sale quantity rate is shown without the percent suffix that the other
                    // four rates get.
                    holder.setText(R.id.txt_sale_qty, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getSaleQty()));
                    holder.setText(R.id.txt_sale_qty_rate, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getSaleQtyRate()));
                } else {
                    holder.getView(R.id.tr_tag1).setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getBase()) && commissionCalculateDtlVo.getBase().contains("saleMoney")) {
                    holder.getView(R.id.tr_tag2).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_sale_money, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getSaleMoney()));
                    // The formatted rate gets the per_cent string appended. For example, a rate
                    // formatted as "5" is displayed as "5" followed by that resource text.
                    holder.setText(R.id.txt_sale_money_rate, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getSaleMoneyRate()) + getString(R.string.per_cent));
                } else {
                    holder.getView(R.id.tr_tag2).setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getBase()) && commissionCalculateDtlVo.getBase().contains("saleProfit")) {
                    holder.getView(R.id.tr_tag3).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_sale_profit, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getSaleProfit()));
                    holder.setText(R.id.txt_sale_profit_rate, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getSaleProfitRate()) + getString(R.string.per_cent));
                } else {
                    holder.getView(R.id.tr_tag3).setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getBase()) && commissionCalculateDtlVo.getBase().contains("receiptMoney")) {
                    holder.getView(R.id.tr_tag4).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_receipt_money, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getReceiptMoney()));
                    holder.setText(R.id.txt_receipt_money_rate, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getReceiptMoneyRate()) + getString(R.string.per_cent));
                } else {
                    holder.getView(R.id.tr_tag4).setVisibility(View.GONE);
                }

                if (StringUtils.isNotEmpty(commissionCalculateDtlVo.getBase()) && commissionCalculateDtlVo.getBase().contains("receiptProfit")) {
                    holder.getView(R.id.tr_tag5).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_receipt_profit, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getReceiptProfit()));
                    holder.setText(R.id.txt_receipt_profit_rate, NumberFormatUtils.formatToGroupDecimal(commissionCalculateDtlVo.getReceiptProfitRate()) + getString(R.string.per_cent));
                } else {
                    holder.getView(R.id.tr_tag5).setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * A fresh task object is built on every call, so retries and refreshes never reuse an earlier
     * task.
     */
    private void loadData() {
        LoadCommissionCalculateDtlAsyncTask task;

        if (commissionCalculate != null) {
            // A null type falls back to Type.sales, so the enum's toString sends "sales" as the
            // type argument.
            task = new LoadCommissionCalculateDtlAsyncTask(this, commissionCalculate.getCommission(), commissionCalculate.getMonth(), commissionCalculate.getEmployee(),
                    (commissionCalculate.getType() != null ? commissionCalculate.getType() : EmployeeCommissionCalculate.Type.sales).toString());
        } else {
            task = new LoadCommissionCalculateDtlAsyncTask(this, null, null, null, null);
        }

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCommissionCalculateDtlAsyncTaskResult>() {
            @Override
            public void action(LoadCommissionCalculateDtlAsyncTaskResult result) {
                // A null result shows the loading_fail message. A non-success status goes through
                // handleMessage in LOAD mode, and its error callback shows the retry view.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(SaleCommissionDetailsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    } else {
                        List<CommissionCalculateDtlVo> commissionCalculateDtlVos = result.getCommissionCalculateDtlVos();

                        // An empty or null list shows a no_data toast and passes null to the
                        // adapter. The error view is hidden only when rows exist, so an error view
                        // already on screen stays up after an empty result.
                        if (CollectionUtils.isEmpty(commissionCalculateDtlVos)) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCommissionDetailsActivity.this, result, R.string.no_data));
                            adapter.notifyDataSetChanged(null);
                        } else {
                            adapter.notifyDataSetChanged(commissionCalculateDtlVos);
                        }

                        if (CollectionUtils.isNotEmpty(commissionCalculateDtlVos)) {
                            loadErrorViewManager.hide();
                        }
                        // Runs after every successful load, including empty ones.
                        refreshView();
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(SaleCommissionDetailsActivity.this, result, R.string.loading_fail));
                }
                // These two calls run for every outcome, which ends the pull animation and closes
                // any loading dialog even on failure.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // 显示加载异常提示框
            public void showLoadError(String message) {
                // The retry click shows the loading dialog and calls loadData again, which builds
                // a new task and callback.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });

        task.execute();
    }

    // 刷新界面
    private void refreshView() {
        // The total comes from the intent object's calculated commission, not from the loaded
        // rows. Without intent data, the label keeps its layout default.
        if (commissionCalculate != null) {
            totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(commissionCalculate.getCalculateCommission()));
        }
    }

    /**
     * Clicks on the four filter/sort buttons arrive here. Only the instrumentation enter and exit
     * calls run.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Key events are reported to the monitor before the superclass handles them, and the
     * superclass result is returned unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override brackets the super call with monitoring hooks: begin before super,
     * end after.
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
     * The state monitor is told the activity started before super.onStart runs. onStop notifies it
     * the same way before super.onStop.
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
