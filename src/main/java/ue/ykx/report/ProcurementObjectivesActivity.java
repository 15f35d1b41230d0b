/*
 * Shows yearly procurement targets as an expandable list with two total labels. On creation,
 * pull-down, retry or a new year, loadingData requests the summary rows for the year shown in
 * dateTextView, and updateObjectives turns each non-null row into a group model and fills the
 * totals. Clicking a group whose details are still empty fetches them through loadDetailList,
 * which stores them on that group's model and expands it. Pull-up calls loadingData with
 * currentPage, which only moves forward after a load that returned rows. Lifecycle, key and click
 * methods wrap their normal work in tracing hooks.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadPurchaseRateDetailListAsyncTask;
import ue.core.report.asynctask.LoadPurchaseRateListAsyncTask;
import ue.core.report.asynctask.result.LoadPurchaseRateDetailListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadPurchaseRateListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.PurchaseRateDetailVo;
import ue.core.report.vo.PurchaseRateVo;
import ue.ykx.R;
import ue.ykx.adapter.ProcurementObjectivesAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ProcurementObjectivesModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 采购目标界面
 */
@NBSInstrumented
public class ProcurementObjectivesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle declared for the tracing instrumentation; nothing in this class reads or writes
     * it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * 采购目标适配器类
     */
    private ProcurementObjectivesAdapter objectivesAdapter;


    /**
     * Holds the selected year as text, and both the list request and the detail request take their
     * year from this label, so it must be set before any reload.
     */
    private TextView dateTextView;
    private TextView totalObjectiveView;
    private TextView totalMoneyView;
    /**
     * Counts loads that returned at least one row; it is never reset, and loadingData uses the
     * value it receives only to choose between first-load and more-data messages.
     */
    private int currentPage;
    /**
     * Year last chosen, starting at the current year; it is the value the year picker opens on.
     */
    private int year;
    /** 当前展开的分组 */
    private int expandedGroupPosition = -1;

    /**
     * Pull-to-refresh wrapper around the expandable list; also the view the error panel is
     * attached to.
     */
    private PullToRefreshExpandableListView refreshListView;
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Views are set up before the first load because loadingData reads the year label and its
        // callback fills the adapter and labels.
        setContentView(R.layout.activity_procurement_objectives);
        initView();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.procurement_objectives);
        ImageView timeView = (ImageView) findViewById(R.id.iv_add);
        timeView.setImageResource(R.mipmap.time);
        timeView.setImageResource(R.mipmap.time);
        // Assigned before findTextViews, which writes this value into the date label.
        year = DateUtils.currentYear();
        showBackKey();
        findTextViews();
        initClick();
        initListView();

        // Created last because it wraps refreshListView, which initListView assigns just above.
        loadErrorViewManager = new LoadErrorViewManager(this, refreshListView);
    }

    /** 找到所有日期、目标、采购额的TextView */
    private void findTextViews() {
        dateTextView = (TextView) findViewById(R.id.txt_date);
        totalObjectiveView = (TextView) findViewById(R.id.txt_total_objective);
        totalMoneyView = (TextView) findViewById(R.id.txt_total_procurement_money);
        dateTextView.setText(ObjectUtils.toString(Integer.valueOf(year)));
    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
    }

    /** 初始化ListView */
    private void initListView() {
        refreshListView = (PullToRefreshExpandableListView)findViewById(R.id.lv_procurement_objectives);
        objectivesAdapter = new ProcurementObjectivesAdapter(this);
        refreshListView.setAdapter(objectivesAdapter);
        // BOTH enables pull-down, which reloads with page 0, and pull-up, which loads with
        // currentPage.
        refreshListView.setMode(PullToRefreshExpandableListView.Mode.BOTH);
        refreshListView.setShowBackTop(true);
        refreshListView.setOnGroupClickListener(groupClickListener);
        refreshListView.setOnChildClickListener(childClickListener);
        refreshListView.setOnRefreshListener(refreshListener);
    }

    /**
     * 加载采购目标信息
     * @param page 页数
     */
    private void loadingData(final int page) {
        // The request is built from the year label alone; the page argument is not passed to the
        // task.
        LoadPurchaseRateListAsyncTask asyncTask = new LoadPurchaseRateListAsyncTask(this,
                ObjectUtils.toString(dateTextView.getText().toString()));
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadPurchaseRateListAsyncTaskResult>() {
            @Override
            public void action(LoadPurchaseRateListAsyncTaskResult result) {
                // A null result and a non-success status are handled apart: the first falls to the
                // generic loading-failure branch, the second goes through handleMessage.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(ProcurementObjectivesActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String error) {
                                        // Only a failed first load swaps the list for the error
                                        // panel; failures on later pages keep the rows already
                                        // shown.
                                        if (page == 0) {
                                            showLoadError(error);
                                        }
                                    }
                                });
                    } else {
                        List<PurchaseRateVo> purchaseRateVos = result.getPurchaseRateVos();
                        CountVo countVo = result.getCountVo();
                        // An empty list only raises a toast, choosing the no-data or no-more-data
                        // text by page; updateObjectives still runs, so the adapter receives an
                        // empty model list.
                        if (CollectionUtils.isEmpty(purchaseRateVos)) {
                            if (page == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ProcurementObjectivesActivity.this, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ProcurementObjectivesActivity.this, result, R.string.no_more_data));
                            }
                        } else {
                            // Advanced only when rows arrived, so a pull-up after an empty answer
                            // passes the same value again.
                            currentPage++;
                        }
                        updateObjectives(purchaseRateVos, countVo);
                        loadErrorViewManager.hide();
                    }
                } else {
                    // For a null result on the first load the user gets both the error panel and a
                    // toast; later pages get the toast only.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(ProcurementObjectivesActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ProcurementObjectivesActivity.this, null, R.string.loading_fail));
                }
                // Runs on every outcome so the pull indicator and loading dialog always close.
                refreshListView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String error) {
                // The panel's retry shows the loading dialog again and restarts from page 0.
                loadErrorViewManager.show(error, new View.OnClickListener() {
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
        asyncTask.execute();
    }

    /**
     * 加载采购目标表体详情信息
     * @param model 采购目标对象模型
     */
    private void loadDetailList(final ProcurementObjectivesModel model, int groupPosition) {
        // Details are keyed by the year label text and the group model's name.
        LoadPurchaseRateDetailListAsyncTask async = new LoadPurchaseRateDetailListAsyncTask(this,
                ObjectUtils.toString(dateTextView.getText().toString()), model.getName());
        async.setAsyncTaskCallback(new AsyncTaskCallback<LoadPurchaseRateDetailListAsyncTaskResult>() {
            @Override
            public void action(LoadPurchaseRateDetailListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(ProcurementObjectivesActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String error) {
                                        // The failure is stored on the model instead of shown at
                                        // once; the details stay empty, so the next click on this
                                        // group requests them again.
                                        model.setIsSucceed(false);
                                        model.setErrorInfoResId(error);
                                    }
                                });
                    } else {
                        List<PurchaseRateDetailVo> purchaseRateDetailVos = result.getPurchaseRateDetailVos();
                        // Details are stored before the adapter refresh and expandGroup so the
                        // expanded group has children to draw.
                        model.setPurchaseRateDetailVos(purchaseRateDetailVos);
                        objectivesAdapter.notifyDataSetChanged();
                        refreshListView.expandGroup(groupPosition);
                        model.setIsSucceed(true);
                    }
                } else {
                    // A null result only raises a toast and leaves the model's success flag and
                    // error text as they were.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ProcurementObjectivesActivity.this, null, R.string.loading_fail));
                }
                // The dialog opened by the group click is closed on every outcome.
                dismissLoading();
            }
        });
        async.execute();
    }

    /**
     * 刷新页面采购目标信息
     * @param purchaseRateVos 采购目标VO
     * @param countVo 汇总信息VO
     */
    private void updateObjectives(List<PurchaseRateVo> purchaseRateVos, CountVo countVo) {
        // Null rows are skipped, so group positions follow the order of the non-null rows only.
        List<ProcurementObjectivesModel> procurementObjectivesModels = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(purchaseRateVos)) {
            for (int i = 0; i < purchaseRateVos.size(); i++) {
                PurchaseRateVo purchaseRateVo = purchaseRateVos.get(i);
                if (purchaseRateVo != null) {
                    procurementObjectivesModels.add(new ProcurementObjectivesModel(purchaseRateVo));
                }
            }
        }
        objectivesAdapter.notifyDataSetChanged(procurementObjectivesModels);
        // When no summary arrives the two total labels keep their previous text.
        if (countVo != null) {
            totalObjectiveView.setText(NumberFormatUtils.formatToGroupThousandDecimal(countVo.getTotalObjective(), true, 4));
            totalMoneyView.setText(NumberFormatUtils.formatToGroupThousandDecimal(countVo.getTotalMoney(), true, 4));
        }
    }

    /**
     * 点击ExpandableListView分组时触发事件，如果表体数据为空则请求表体数据
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Toggles the tracked group: starting at -1, a click on group 3 sets 3, a second click
            // on group 3 sets -1, and a click on group 5 then sets 5.
            if (groupPosition == expandedGroupPosition) {
                expandedGroupPosition = -1;
            } else {
                expandedGroupPosition = groupPosition;
            }
            ProcurementObjectivesModel model = objectivesAdapter.getGroup(groupPosition);
            // Covers both details never loaded and details that came back empty, so an empty
            // answer is fetched again on each click.
            if (CollectionUtils.isEmpty(model.getPurchaseRateDetailVos())) {
                showLoading();
                loadDetailList(model, groupPosition);
            }
            objectivesAdapter.notifyDataSetChanged();

            // Returning false lets the list expand or collapse the group itself; loadDetailList
            // also expands it once its data arrives.
            return false;
        }
    };

    /** 下拉刷新，上拉加载更多 */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            // Pull-down always asks for the first page.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            // Pull-up passes currentPage, which decides whether an empty or failed answer is
            // reported as no more data.
            loadingData(currentPage);
        }
    };

    /** 点击ExpandableListView子项监听事件 */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            ProcurementObjectivesModel model = objectivesAdapter.getGroup(groupPosition);
            // Returning false leaves the child click unconsumed so the list keeps its default
            // handling.
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_add:
                // The add icon, given a clock image in initView, opens the year picker.
                showDateDialog();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /** 显示年份选择器 */
    public void showDateDialog(){
        DialogUtils.showSelectYear(this, year, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long timestamp) {
                // A zero timestamp means no year was chosen, so label, field and list stay
                // unchanged.
                if (timestamp != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timestamp);
                    // The year is read in the device's default time zone from the picked
                    // timestamp.
                    int year = calendar.get(Calendar.YEAR);
                    // The label is updated before loadingData(0) because the request reads its
                    // year from this label.
                    dateTextView.setText(ObjectUtils.toString(Integer.valueOf(year)));
                    // Qualified because the local year shadows the field; the field sets the
                    // picker's starting value next time.
                    ProcurementObjectivesActivity.this.year = year;

                    loadingData(0);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to tracing before the normal key handling.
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
        // Start and stop are reported to the application state monitor so it can track foreground
        // changes; the other lifecycle methods only bracket their super calls.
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
