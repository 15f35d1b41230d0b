/*
 * Shows a receipt summary as a pull-to-refresh expandable list, with monthly totals as groups,
 * daily totals as children, and the overall receipt and fee totals above the list. onCreate reads
 * an optional salesman or customer filter from the intent. loadingData then fetches the monthly
 * rows, and showReceiptTotals turns them into adapter groups. Clicking a group fetches that
 * month's daily rows through loadDailyReceipts, and clicking a day opens DayReceiptActivity with
 * that date and the current filter. salesmanId and customerId are shared by every load, and a pick
 * made through onClick replaces one of them and reloads from page 0.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadReceiptTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadReceiptTotalListAsyncTask;
import ue.core.report.asynctask.result.LoadReceiptTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceiptTotalListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalDayVo;
import ue.core.report.vo.ReceiptTotalVo;
import ue.ykx.R;
import ue.ykx.adapter.ReceiptCollectAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.ReceiptCollectModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * 收款汇总
 */
public class ReceiptCollectReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both selectors are created in initView, but onClick only ever opens one of them, chosen by
     * which filter the screen was started with.
     */
    private SelectCustomerManager customerSelector;
    private SelectSalesmanManager salesmanSelector;
    /**
     * Created in initView after initListView has set listView, because it is built around that
     * view. It shows the retry view for first-page failures and is hidden after every successful
     * monthly load.
     */
    private LoadErrorViewManager loadErrorViewManager;

    private PullToRefreshExpandableListView listView;
    private ReceiptCollectAdapter adapter;
    /**
     * Page passed to loadingData on pull-up. It starts at 0 and becomes pPage + 1 after a
     * non-empty monthly result. An empty first page resets it to 0, and an empty later page leaves
     * it unchanged. Example: page 0 returns rows, so it becomes 1; a pull-up then loads page 1,
     * and if that is empty it stays 1.
     */
    private int currentPage;

    private TextView totalReceiptView; // 总回款金额
    private TextView totalFeeView; // 总费用金额
    private TextView salesmanLabelView; // 业务员或客户名称的标签
    private TextView salesmanNameView; // 业务员或客户名称
    /**
     * Filter ids read from the intent extras or set by the selectors. When both ids are set, every
     * load filters by the salesman.
     */
    private String salesmanId;
    private String salesmanName;
    private String customerId;
    private String customerName;
    private LinearLayout salesmanLayout;
    /**
     * Index of the group last clicked open, or -1 after the same group is clicked twice in a row.
     */
    private int expandedGroupPosition = -1;
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView
            .OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                    int groupPosition, long id) {
            // Clicking the remembered group clears it, and any other group becomes the remembered
            // one. Example: clicks on groups 2, 2, 3 leave -1 after the second click and 3 after
            // the third.
            if (groupPosition == expandedGroupPosition) {
                expandedGroupPosition = -1;
            } else {
                expandedGroupPosition = groupPosition;
            }

            final ReceiptCollectModel data = adapter.getGroup(groupPosition);
            // Daily rows are requested only while the model holds none, so after a successful load
            // a month is not fetched again. The loading dialog shown here is dismissed in
            // loadDailyReceipts' callback.
            if (data.getReceiptTotalDayVos() == null) {
                showLoading();
                loadDailyReceipts(data, groupPosition);
            }
            adapter.notifyDataSetChanged();
            // Returning false leaves the ExpandableListView to expand or collapse the group
            // itself.
            return false;
        }
    };
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView
            .OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view,
                                    int groupPosition, int childPosition, long id) {
            ReceiptCollectModel data = adapter.getGroup(groupPosition);
            if (data != null) {
                Bundle bundle = new Bundle();
                // If no day row exists at childPosition, the date extra is left out and only the
                // two filter ids are passed.
                ReceiptTotalDayVo dayVo = data.getReceiptTotalDayChild(childPosition);
                if (dayVo != null) {
                    bundle.putString("receipt_total_day", dayVo.getReceiptDate());
                }
                bundle.putString("customer_id", customerId);
                // The key spelling saleman_id matches the one onCreate reads from its own intent.
                bundle.putString("saleman_id", salesmanId);
                startActivity(DayReceiptActivity.class, bundle);
            }
            return false;
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase
            .OnRefreshListener2<ExpandableListView>
            () {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            // Pull-down always restarts from page 0, while pull-up uses the page held in
            // currentPage.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            loadingData(currentPage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_collect_report);

        // These extras must be read before initView, because initSummaryViews uses the names to
        // fill the label.
        customerId = getIntent().getStringExtra("customer_id");
        salesmanId = getIntent().getStringExtra("saleman_id");

        customerName = getIntent().getStringExtra("customer_name");
        salesmanName = getIntent().getStringExtra("saleman_name");
        initView();
        showLoading();
        loadingData(0);
    }

    private void initView() {
        EnterpriseUser.Role role = PrincipalUtils.getLastRole(this);
        // Only the director role gets the second title resource.
        if (EnterpriseUser.Role.director.equals(role)) {
            setTitle(R.string.receipt_collect, R.string.apartment);
        } else {
            setTitle(R.string.receipt_collect);
        }
        showBackKey();
        salesmanLayout = (LinearLayout) findViewById(R.id.ll_salesman_rcr);
        initSummaryViews();
        initListView();
        initClick();

        customerSelector = new SelectCustomerManager(this, false);
        salesmanSelector = new SelectSalesmanManager(this, false, true);
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initClick() {
        salesmanLayout.setOnClickListener(ReceiptCollectReportActivity.this);
    }

    private void initSummaryViews() {
        totalReceiptView = (TextView) findViewById(R.id.txt_all_receipt);
        totalFeeView = (TextView) findViewById(R.id.txt_all_fee);
        salesmanLabelView = (TextView) findViewById(R.id.tv_salesman_rcr);
        salesmanNameView = (TextView) findViewById(R.id.txt_salesman_rcr);
        // When both names are present, the customer branch runs last, so the label and name show
        // the customer.
        if (StringUtils.isNotEmpty(salesmanName)) {
            salesmanLabelView.setText("业务员:");
            salesmanNameView.setText(salesmanName);
        }
        if (StringUtils.isNotEmpty(customerName)) {
            salesmanLabelView.setText("客户名称:");
            salesmanNameView.setText(customerName);
        }
    }

    private void initListView() {
        listView = (PullToRefreshExpandableListView) findViewById(R.id.lv_receipt_collect);
        adapter = new ReceiptCollectAdapter(this);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down and pull-up, which refreshListener maps to page 0 and
        // currentPage.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);
        listView.setOnRefreshListener(refreshListener);
    }

    private void loadingData(final int pPage) {
        // 加载月收款汇总数据
        LoadReceiptTotalListAsyncTask task;
        // Salesman takes priority over customer. With neither set, the task is built with no
        // filter at all.
        if (StringUtils.isNotEmpty(salesmanId)) {
            task = new LoadReceiptTotalListAsyncTask(this, null, null, salesmanId);
        } else if (StringUtils.isNotEmpty(customerId)) {
            task = new LoadReceiptTotalListAsyncTask(this, null, customerId);
        } else {
            task = new LoadReceiptTotalListAsyncTask(this, null);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptTotalListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(ReceiptCollectReportActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String pErrorInfo) {
                                        // A failure on a later page is only passed through
                                        // handleMessage. The full error view appears only when the
                                        // first page fails, so rows already shown stay visible.
                                        if (pPage == 0) {
                                            showLoadError(pErrorInfo);
                                        }
                                    }
                                });
                    } else {
                        List<ReceiptTotalVo> vos = result.getReceiptTotalVos();
                        CountVo countVo = result.getCountVo();
                        // An empty first page shows the no-data toast and resets paging. An empty
                        // later page shows the no-more-data toast and leaves currentPage as it
                        // was.
                        if (CollectionUtils.isEmpty(vos)) {
                            if (pPage == 0) {
                                currentPage = 0;
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        ReceiptCollectReportActivity.this, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        ReceiptCollectReportActivity.this, result, R.string.no_more_data));
                            }
                        } else {
                            currentPage = pPage + 1;
                        }

                        // On the first page this also runs for an empty result, which clears the
                        // list, and the totals still update from countVo.
                        if (pPage == 0 || CollectionUtils.isNotEmpty(vos)) {
                            showReceiptTotals(vos, countVo);
                        }
                        // Any successful response, even an empty one, removes an error view left
                        // by an earlier failed load.
                        loadErrorViewManager.hide();
                    }
                } else {
                    // A null result shows the error view only for the first page, but the
                    // loading-failed toast appears for every page.
                    if (pPage == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(ReceiptCollectReportActivity.this, null,
                                R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            ReceiptCollectReportActivity.this, null, R.string.loading_fail));
                }

                // Runs on every path, so the pull indicator and loading dialog are closed after
                // each response, successful or not.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String pErrorInfo) {
                loadErrorViewManager.show(pErrorInfo, getOnRetryClickListener());
            }
        });
        task.execute();
    }

    private void loadDailyReceipts(final ReceiptCollectModel pData, final int pGroupPosition) {
        //加载月收款汇总下日收款汇总数据
        LoadReceiptTotalDailyListAsyncTask task;
        // Daily rows are filtered by salesman first, then by customer, the same order as the
        // monthly load, so both lists use the same filter.
        if (StringUtils.isNotEmpty(salesmanId)) {
            // Year and month come from the clicked group's model, so the request covers just that
            // one month.
            task = new LoadReceiptTotalDailyListAsyncTask(this, null, pData.getYear(), pData.getMonth(), null, salesmanId);
        } else if (StringUtils.isNotEmpty(customerId)) {
            task = new LoadReceiptTotalDailyListAsyncTask(this, null, pData.getYear(), pData.getMonth(), customerId);
        } else {
            task = new LoadReceiptTotalDailyListAsyncTask(this, null, pData.getYear(), pData.getMonth());
        }
        task.setAsyncTaskCallback(
                new AsyncTaskCallback<LoadReceiptTotalDailyListAsyncTaskResult>() {
                    @Override
                    public void action(LoadReceiptTotalDailyListAsyncTaskResult result) {
                        if (result != null) {
                            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                                AsyncTaskUtils.handleMessage(ReceiptCollectReportActivity.this, result, Common.LOAD,
                                        new AsyncTaskUtils.ErrorCallback() {
                                            @Override
                                            public void loadError(String pErrorInfo) {
                                                // On failure this callback does not set the day
                                                // list. It only records the failure flag and message
                                                // on the model, so a later click on the group
                                                // requests the rows again.
                                                pData.setIsSucceed(false);
                                                pData.setErrorInfoResId(pErrorInfo);
                                            }
                                        });
                            } else {
                                List<ReceiptTotalDayVo> vos = result.getReceiptTotalDayVos();
                                // The rows are stored and the adapter refreshed before
                                // expandGroup, so the group opens with its new children.
                                pData.setReceiptTotalDays(vos);
                                adapter.notifyDataSetChanged();
                                listView.expandGroup(pGroupPosition);

                                pData.setIsSucceed(true);
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceiptCollectReportActivity
                                    .this, null, R.string.loading_fail));
                        }
                        // Dismissed on every path, pairing with the showLoading call in
                        // groupClickListener.
                        dismissLoading();
                    }
                });
        task.execute();
    }

    // 重试时从第一页重新加载
    private View.OnClickListener getOnRetryClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadingData(0);
            }
        };
    }

    private void showReceiptTotals(List<ReceiptTotalVo> vos, CountVo countVo) {
        List<ReceiptCollectModel> models = new ArrayList<>();
        // Null entries are skipped, so three rows with one null give two groups. A null list gives
        // an empty model list, which clears the adapter.
        for (int i = 0; vos != null && i < vos.size(); i++) {
            ReceiptTotalVo vo = vos.get(i);
            if (vo != null) {
                models.add(new ReceiptCollectModel(vo));
            }
        }
        adapter.notifyDataSetChanged(models);

        // Without countVo, the totals from the previous load stay on screen.
        if (countVo != null) {
            totalReceiptView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalReceiptMoney()));
            totalFeeView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getFeeMoney()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_salesman_rcr) {
            // The salesman picker opens when the screen has a salesman id or name. Otherwise the
            // customer picker opens if a customer id or name is set, and with neither the click
            // does nothing.
            if (StringUtils.isNotEmpty(salesmanId) || StringUtils.isNotEmpty(salesmanName)) {
                salesmanSelector.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                    @Override
                    public boolean callback(EnterpriseUserVo pEnterpriseUserVo) {
                        if (pEnterpriseUserVo != null) {
                            salesmanId = pEnterpriseUserVo.getId();
                            salesmanName = pEnterpriseUserVo.getName();
                            salesmanNameView.setText(ObjectUtils.toString(salesmanName));
                            // A chosen salesman replaces the filter and the list reloads from page
                            // 0. A null choice changes nothing.
                            loadingData(0);
                        }

                        return true;
                    }
                });
            } else if (StringUtils.isNotEmpty(customerId) || StringUtils.isNotEmpty(customerName)) {
                // The customer picker is also given the current salesmanId, and a chosen customer
                // replaces the customer filter and reloads from page 0.
                customerSelector.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer pCustomer) {
                        if (pCustomer != null) {
                            customerId = pCustomer.getId();
                            customerName = pCustomer.getName();
                            salesmanNameView.setText(ObjectUtils.toString(customerName));
                            loadingData(0);
                        }

                        return true;
                    }
                }, salesmanId, 130);
            }
        }
    }
}
