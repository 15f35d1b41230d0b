/*
 * Shows a one-day report with one row per salesman (name, receivable money, ordering-customer
 * count and visited-customer count) under a header of totals. onCreate builds the views and runs
 * loadingData, whose async task reads the shared dateFilters; its callback fills the adapter and
 * the totals, or shows an error view whose retry loads again. The date picker replaces dateFilters
 * and the date label together, then reloads. Tapping a row opens route playback for that salesman
 * with the shown date, and the lifecycle overrides wrap the base calls in tracing hooks.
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

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadBillingRateAsyncTask;
import ue.core.report.asynctask.result.LoadBillingRateAsyncTaskResult;
import ue.core.report.vo.BillingRateCountVo;
import ue.core.report.vo.BillingRateVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.carsalesdaily.CarSalesRoutesPlaybackActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 开单率
 */
@NBSInstrumented
public class BillingRateActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private TextView billingNumText;        // 开单数文本
    private TextView billingMoneyText;      // 开单回款文本
    private TextView visitNumText;          // 拜访数文本
    private TextView dateText;              // 日期文本
    private CommonAdapter<BillingRateVo> adapter;           // 开单率适配器
    private PullToRefreshSwipeMenuListView listView;        // 开单率列表
    /**
     * Query filters for the reported day. They start as today's filters, only the date picker
     * replaces them, and every load reads the current value when it starts.
     */
    private FieldFilter[] dateFilters = DateUtils.getTodayFieldFilter();
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_rate);
        initView();
        // The loading indicator is shown before the first load, and the task callback dismisses it
        // on every outcome.
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.routes_playback);
        showBackKey();
        initTextViews();
        initAdapter();
        initListView();
        initClick();
        // Fills the header from a fresh count object so the totals have values before the first
        // load returns.
        showCountInfo(new BillingRateCountVo());

        // Created last because it wraps listView, which initListView has just assigned.
        loadErrorViewManager = new LoadErrorViewManager(BillingRateActivity.this, listView);
    }

    private void initTextViews() {
        billingNumText = (TextView) findViewById(R.id.txt_billing_total_num);
        billingMoneyText = (TextView) findViewById(R.id.txt_billing_total_money);
        visitNumText = (TextView) findViewById(R.id.txt_visit_total_num);
        dateText = (TextView) findViewById(R.id.txt_date);
        // The label starts at today's last second. showDatePickerDialog later parses this text
        // back with the pattern yyyy-MM-dd, and the row click passes it on as begin_date.
        dateText.setText(DateFormatUtils.format(DateUtils.getLastSecondOfToday()));
    }

    private void initAdapter() {
        adapter = new CommonAdapter<BillingRateVo>(this, R.layout.item_billing_rate) {
            @Override
            public void convert(int position, ViewHolder holder, BillingRateVo billingRateVo) {
                holder.setText(R.id.txt_salesman_name, ObjectUtils.toString(billingRateVo.getName()));
                // Row money uses the same unit-price scale as the header total, so rows and total
                // show matching decimals.
                holder.setText(R.id.txt_billing_money, NumberFormatUtils.formatToGroupDecimal(billingRateVo.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
                holder.setText(R.id.txt_billing_num, NumberFormatUtils.formatToInteger(billingRateVo.getOrderCustomerNum()));
                holder.setText(R.id.txt_visit_num, NumberFormatUtils.formatToInteger(billingRateVo.getVisitCustomerNum()));
                // Alternates row backgrounds by position: rows 0, 2, 4 get main_background and
                // rows 1, 3, 5 get background_gray.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_billing_rate);
        // Only pull-down is enabled, and the refresh listener always reloads from page 0.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    private void initClick() {
        setViewClickListener(R.id.iv_time_select, this);
    }

    // 加载数据
    private void loadingData(final int pageIndex) {
        // Every caller in this class passes 0. pageIndex only decides which empty-result toast
        // appears.
        LoadBillingRateAsyncTask loadBillingRateAsyncTask = new LoadBillingRateAsyncTask(this, pageIndex, dateFilters, null);
        loadBillingRateAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingRateAsyncTaskResult>() {
            @Override
            public void action(LoadBillingRateAsyncTaskResult loadBillingRateAsyncTaskResult) {
                // A null result counts as a failure, so both the toast and the error view get the
                // loading_fail message.
                if (loadBillingRateAsyncTaskResult == null) {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingRateActivity.this, loadBillingRateAsyncTaskResult, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(BillingRateActivity.this, loadBillingRateAsyncTaskResult, R.string.loading_fail));
                } else if (loadBillingRateAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    // A non-success status is handed to AsyncTaskUtils. Its error callback
                    // replaces the list with the retryable error view.
                    AsyncTaskUtils.handleMessage(BillingRateActivity.this, loadBillingRateAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                        @Override
                        public void loadError(String message) {
                            showLoadError(message);
                        }
                    });
                } else {
                    List<BillingRateVo> billingRateVos = loadBillingRateAsyncTaskResult.getBillingRateVos();
                    BillingRateCountVo billingRateCountVo = loadBillingRateAsyncTaskResult.getBillingRateCountVo();
                    // The list goes to the adapter before the empty check, so an empty result
                    // still reaches the list view.
                    adapter.notifyDataSetChanged(billingRateVos);
                    // With no rows, page 0 reports no_data and any later page reports
                    // no_more_data.
                    if (CollectionUtils.isEmpty(billingRateVos)) {
                        if (pageIndex == 0) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingRateActivity.this, loadBillingRateAsyncTaskResult, R.string.no_data));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingRateActivity.this, loadBillingRateAsyncTaskResult, R.string.no_more_data));
                        }
                    }
                    // Totals change only when the result carries them. Otherwise the header keeps
                    // its previous values.
                    if (billingRateCountVo != null) {
                        showCountInfo(billingRateCountVo);
                    }
                    // Clears any error view left by an earlier failed load.
                    loadErrorViewManager.hide();
                }
                // Runs after every branch, so the pull-to-refresh spinner and the loading dialog
                // always stop.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button shows the loading indicator again and reloads page 0 with whatever
            // dateFilters hold at that time.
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
        });
        loadBillingRateAsyncTask.execute();
    }

    private void showCountInfo(BillingRateCountVo billingRateCountVo) {
        billingNumText.setText(NumberFormatUtils.formatToInteger(billingRateCountVo.getOrderCustomerNum()));
        billingMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(billingRateCountVo.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE));
        // Appended after setText so the tip follows the money text. Calling setText after it would
        // erase the tip.
        billingMoneyText.append(getString(R.string.billing_pr_tips));
        visitNumText.setText(NumberFormatUtils.formatToInteger(billingRateCountVo.getVisitCustomerNum()));
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The time-select icon is the only view this class registers with this listener.
        if (v.getId() == R.id.iv_time_select) {
            showDatePickerDialog(dateText);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 弹出 日期选择控件
     *
     * @param view
     */
    private void showDatePickerDialog(View view) {
        try {
            // Before the dialog opens, the tag is set to a string holding the millis of the last
            // second of the shown date. If the label does not parse, the stack trace is printed
            // and the tag keeps its old value.
            view.setTag("" + DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(dateText.getText()), "yyyy-MM-dd")).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DialogUtils.dateDialog(this, (TextView) view, new DialogUtils.YkxDatePickerLinster() {
            @Override
            public void onClick(final Date date, TextView textView) {
                // After a pick, the tag holds a numeric value, unlike the string set before the
                // dialog opened.
                textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                textView.setText(DateFormatUtils.format(date));
                // Derives the start of the range from the picked date. For a date at 23:59:59.999
                // of day D, adding 1 ms gives 00:00 of D+1 and subtracting a day gives 00:00 of D.
                // For a date at 00:00 of D, the same steps give 00:00:00.001 of D-1.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                calendar.add(Calendar.MILLISECOND, 1);
                calendar.add(Calendar.DATE, -1);
                // DateUtils.backTime2 builds the new filters from that start and the picked time,
                // and the reload below uses them at once.
                dateFilters = DateUtils.backTime2(calendar.getTime().getTime(), date.getTime());
                loadingData(0);
            }
        });
    }

    /**
     * 列表项点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            BillingRateVo billingRateVo = adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("saleman_id", billingRateVo.getId());
            bundle.putString("name", billingRateVo.getName());
            // begin_date is the label text. The picker updates the label and dateFilters together,
            // so it names the day the rows were loaded for.
            bundle.putString("begin_date", ObjectUtils.toString(dateText.getText()));
            startActivity(CarSalesRoutesPlaybackActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 刷新事件
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull always reloads page 0 with the current dateFilters. It does not show the
            // loading dialog, because the list's own refresh indicator is already visible.
            loadingData(0);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for tracing before the base class handles it, and returns the base
        // result unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override places tracing hooks around the matching super call and adds no
        // other behaviour.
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
        // The start and stop notifications go to the tracing monitor before the base lifecycle
        // call runs.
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
