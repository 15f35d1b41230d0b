/*
 * Shows a paged list of customers with receivable money, debt money and debt bill count, plus
 * totals, as either a receivable report or a debt report chosen by the "type" extra. onCreate
 * loads page 0 of the chosen report, and the list footer loads the next page, numbered by
 * pageIndex. Both load methods share one callback shape. On success showPageResult replaces or
 * appends rows and updates the totals; on failure an error view offers a retry that reloads from
 * page 0. Pull-to-refresh only ends the refresh animation and fetches nothing.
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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadCustomerDebtReportAsyncTask;
import ue.core.report.asynctask.LoadCustomerReceivableReportAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerDebtReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerReceivableReportAsyncTaskResult;
import ue.core.report.vo.CustomerReceivableAndDebtReportCountVo;
import ue.core.report.vo.CustomerReceivableAndDebtReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 客户应收欠款报表
 */
@NBSInstrumented
public class CustomerReceivableArrearsReportActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;
    /**
     * Pull-to-refresh list that also carries the paging footer. loadErrorViewManager wraps it, so
     * a load error covers the list.
     */
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * 当前页
     */
    private int pageIndex;

    /**
     * 类型
     */
    private int reportType;

    /**
     * 当前应收
     */
    private TextView nowReceivableView;

    /**
     * 当前欠款
     */
    private TextView nowArrearsView;

    /**
     * 欠款笔数
     */
    private TextView arrearsNumView;

    /**
     * Row adapter. Each row shows a 1-based rank, the two amounts prefixed with rmbUnit and the
     * bill count suffixed with penUnit, on alternating backgrounds.
     */
    private CommonAdapter<CustomerReceivableAndDebtReportVo> adapter;

    /**
     * Sort orders sent with every page request. initData sets the receivable-money descending
     * orders, and both report types use them.
     */
    private FieldOrder[] sortOrders;

    /**
     * Currency prefix, read once from resources in initData so convert does not look it up for
     * each row; penUnit below is the count suffix, read the same way.
     */
    private String rmbUnit;

    private String penUnit;

    /**
     * Clickable footer that loads the next page. It is shown again after each page-0 load and
     * hidden when a later page comes back empty.
     */
    private View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_receivable_arrears_report);
        // initData must run first, because initViews, the adapter and the switch below rely on
        // reportType, sortOrders and the unit strings.
        initData();
        initViews();

        // The dialog opens before the switch. Type 49 loads the receivable report and 50 the debt
        // report, both from page 0; any other value, including the default -1, starts no load.
        showLoading();
        switch (reportType) {
            case 49: // 应收
                loadReceivableReport(0);
                break;
            case 50: // 欠款
                loadDebtReport(0);
                break;
            default:
                break;
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        rmbUnit = getString(R.string.rmb_tab);
        penUnit = getString(R.string.pen);
        reportType = getIntent().getIntExtra("type", -1);

        // The title is the accounts_receivable string for either report type.
        setTitle(R.string.accounts_receivable);

        sortOrders = LoadCustomerReceivableReportAsyncTask.receivableMoneyDescOrders;
    }

    private void initViews() {
        showBackKey();

        findSummaryViews();
        initAdapter();
        initListView();

        // Created after initListView so that the manager receives the bound list view.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void findSummaryViews() {
        nowReceivableView = (TextView) findViewById(R.id.txt_now_receivable);
        nowArrearsView = (TextView) findViewById(R.id.txt_now_arrears);
        arrearsNumView = (TextView) findViewById(R.id.txt_arrears_num);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CustomerReceivableAndDebtReportVo>(this,
                R.layout.item_customer_receivable_arrears_report) {

            @Override
            public void convert(int position, ViewHolder viewHolder, CustomerReceivableAndDebtReportVo vo) {
                // Rank is position + 1. Later pages are appended to the same adapter, so the rank
                // keeps counting across pages.
                viewHolder.setText(R.id.txt_code, ObjectUtils.toString(position + 1));
                viewHolder.setText(R.id.txt_customer_name, vo.getName());

                viewHolder.setText(R.id.txt_now_receivable,
                        rmbUnit + NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getReceivableMoney()));
                viewHolder.setText(R.id.txt_now_arrears,
                        rmbUnit + NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getDebtMoney()));
                viewHolder.setText(R.id.txt_arrears_num,
                        NumberFormatUtils.formatToInteger(vo.getDebtBills()) + penUnit);

                // Even positions (ranks 1, 3, 5...) get the main background and odd positions the
                // gray one.
                if (position % 2 == 0) {
                    viewHolder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    viewHolder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_customer_receivable_arrears_report);
        // Only pulling from the top is enabled; further pages come from the footer rather than a
        // pull-up gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        // The footer is inflated with no parent and added before setAdapter, which older ListView
        // versions require for footers.
        footerView = View.inflate(this, R.layout.footer_report, null);
        listView.addFooterView(footerView);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showLoading();

                // Requests page pageIndex of the current report. After page 0 loads, pageIndex is
                // 1, so the first click fetches page 1.
                switch (reportType) {
                    case 49: // 应收
                        loadReceivableReport(pageIndex);
                        break;
                    case 50: // 欠款
                        loadDebtReport(pageIndex);
                        break;
                    default:
                        break;
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        listView.setAdapter(adapter);
    }

    /**
     * 刷新监听器，目前用来监听刷新
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Ends the refresh animation at once; pulling reloads no data.
            listView.onRefreshComplete();
        }
    };

    /**
     * index is final so the callback can pass it to showPageResult, which uses it to choose
     * between replacing the rows and appending to them.
     */
    private void loadReceivableReport(final int index) {
        LoadCustomerReceivableReportAsyncTask task = new LoadCustomerReceivableReportAsyncTask(this, index, null, sortOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerReceivableReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerReceivableReportAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos = result.getCustomerReceivableAndDebtReportVos();
                        // The totals may be null; showPageResult then leaves the summary views as
                        // they were.
                        CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo = result.getCustomerReceivableAndDebtReportCountVo();
                        showPageResult(index, customerReceivableAndDebtReportVos, customerReceivableAndDebtReportCountVo);
                        loadErrorViewManager.hide();
                    } else {
                        AsyncTaskUtils.handleMessage(CustomerReceivableArrearsReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    }
                } else {
                    // A null result shows the generic loading_fail message as a long toast and in
                    // the error view.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CustomerReceivableArrearsReportActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CustomerReceivableArrearsReportActivity.this, result, R.string.loading_fail));
                }

                // Both calls run on every branch, so neither the pull spinner nor the loading
                // dialog stays open after a response.
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() { // 重新尝试加载数据
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // Retry restarts from page 0 even when the failed request was for a later
                        // page, so the list is replaced rather than extended.
                        loadReceivableReport(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    private void loadDebtReport(final int index) {
        // Same flow as loadReceivableReport, but it fetches the debt report, using the same sort
        // orders.
        LoadCustomerDebtReportAsyncTask task = new LoadCustomerDebtReportAsyncTask(this, index, null, sortOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDebtReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDebtReportAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos = result.getCustomerReceivableAndDebtReportVos();
                        CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo = result.getCustomerReceivableAndDebtReportCountVo();
                        showPageResult(index, customerReceivableAndDebtReportVos, customerReceivableAndDebtReportCountVo);
                        loadErrorViewManager.hide();
                    } else {
                        AsyncTaskUtils.handleMessage(CustomerReceivableArrearsReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CustomerReceivableArrearsReportActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CustomerReceivableArrearsReportActivity.this, result, R.string.loading_fail));
                }

                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() { // 重新尝试加载数据
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // Retry restarts the debt report from page 0.
                        loadDebtReport(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    private void showPageResult(int index, List<CustomerReceivableAndDebtReportVo> customerReceivableAndDebtReportVos, CustomerReceivableAndDebtReportCountVo customerReceivableAndDebtReportCountVo) {
        // Page 0 replaces all rows, resets pageIndex to 1 and shows the footer again; a later page
        // appends and advances pageIndex. Example: the first load sets pageIndex to 1, a footer
        // click loads page 1 and sets 2, the next click loads page 2 and sets 3.
        if (index == 0) {
            pageIndex = 1;
            adapter.notifyDataSetChanged(customerReceivableAndDebtReportVos);
            footerView.setVisibility(View.VISIBLE);
        } else {
            // pageIndex advances even when the page is empty. The footer is hidden only in that
            // case, so an empty later page ends paging until the next page-0 load.
            pageIndex++;
            adapter.addItems(customerReceivableAndDebtReportVos);
            if (customerReceivableAndDebtReportVos.size() == 0) {
                footerView.setVisibility(View.GONE);
            }
        }

        // isEmpty covers both a null and an empty list; the toast says no_data for the first page
        // and no_more_data for later pages.
        if (CollectionUtils.isEmpty(customerReceivableAndDebtReportVos)) {
            if (index == 0) {
                ToastUtils.showShort(R.string.no_data);
            } else {
                ToastUtils.showShort(R.string.no_more_data);
            }
        }

        // The totals are optional; when absent, the summary keeps its previous values.
        if (customerReceivableAndDebtReportCountVo != null) {
            showSummary(customerReceivableAndDebtReportCountVo);
        }
    }

    private void showSummary(CustomerReceivableAndDebtReportCountVo vo) {
        nowReceivableView.setText(rmbUnit + NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getTotalReceivableMoney()));
        nowArrearsView.setText(rmbUnit + NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getTotalDebtMoney()));
        // The total bill count carries no penUnit suffix, unlike the count in each row.
        arrearsNumView.setText(NumberFormatUtils.formatToInteger(vo.getTotalDebtBills()));
    }

    /**
     * This override and the lifecycle overrides below only wrap the super call with the monitoring
     * agent's hooks.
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
