/*
 * Shows a month-by-month sales summary for one salesman or one customer, in two modes: shipment
 * totals and billing totals. onCreate reads the filter and mode from the Intent, settles whether
 * profit may be shown, builds the views, then loads the monthly list for the current mode. Tapping
 * a month group loads that month's objective and daily rows into the group's SaleCollectModel and
 * expands it. Tapping a day row opens the daily detail screen. The mode flag, the
 * salesman/customer ids and the profit flag are shared by every loader and listener, so changing
 * them changes what the next load asks for.
 */
package ue.ykx.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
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
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadBillingTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadBillingTotalListAsyncTask;
import ue.core.report.asynctask.LoadSaleTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadSaleTotalListAsyncTask;
import ue.core.report.asynctask.result.LoadBillingTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBillingTotalListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleTotalListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;
import ue.core.report.vo.SaleTotalVo;
import ue.ykx.R;
import ue.ykx.adapter.SaleCollectAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.SaleCollectModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * 销售汇总界面
 */
@NBSInstrumented
public class SaleCollectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Declared for the NBS instrumentation agent; no code in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;

    // View
    private SaleCollectAdapter adapter;
    /**
     * Expandable list of month groups; its children are objective rows followed by day rows,
     * filled in per group when that group is first tapped.
     */
    private PullToRefreshExpandableListView listView;
    /**
     * Shows either the salesman name or the customer name, whichever filter the screen was opened
     * with; the label beside it says which.
     */
    private TextView salesmanNameView;
    private TextView shipmentTotalView;
    private TextView returnedTotalView;
    private TextView shipmentTabView;
    private TextView billingTabView;
    private TextView salesmanLabelView;

    // Model
    private SelectCustomerManager customerManager;
    /**
     * Picker used by the header click when the screen is filtered by salesman; the customer picker
     * in the field above it is used when filtered by customer.
     */
    private SelectSalesmanManager salesmanManager;
    /**
     * Covers the list with an error view and a retry button when a first-page load fails; hidden
     * again after any successful load.
     */
    private LoadErrorViewManager loadErrorViewManager;
    // 当前登录用户角色
    private EnterpriseUser.Role role;
    // 收货单位Id
    private String customerId;
    // 收货单位名称
    private String customerName;
    // 业务员Id
    private String salesmanId;
    // 业务员姓名
    private String salesmanName;
    // 当前展开的组序
    private int expandedGroupIndex = -1;
    // 已加载的页数
    private int loadedPageCount;
    // true - 发货汇总
    private boolean isShipmentMode = true;
    // 业务员是否可查看利润
    private boolean allowSalesmanReportProfit = false;

    /**
     * Reads the caller's filter and mode, sets the profit flag, builds the views and starts the
     * first load. The profit flag must be set before initView, because initListView copies it into
     * the new adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the NBS trace for this activity; activityCreateEndIns at the end of this method
        // closes the create phase.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_collect);

        //当前角色
        role = PrincipalUtils.getLastRole(this);

        //业务员可查看利润权限控制
        //获取当前登录账号的身份(客户端)
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            //业务员 通过setting控制权限
            loadSettingDetail(Setting.Code.allowSalesmanReportProfit);
        } else {
            // Non-salesman logins may see profit unless a role permission below turns it off. A
            // boss role, or a missing role, skips the check and keeps true.
            allowSalesmanReportProfit = true; //默认可查看
            // For any other role, one RoleAppPermission whose code is profit is enough to set the
            // flag to false. The loop does not stop early, so later entries cannot turn it back
            // on.
            if (role != null && !EnterpriseUser.Role.boss.equals(role)) {
                //获取当前身份的功能权限
                List<RoleAppPermission> roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(roleAppPermissions)) {
                    for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                        if (roleAppPermission != null && roleAppPermission.getCode() != null && RoleAppPermission.Code.profit.equals(roleAppPermission.getCode())) {
                            allowSalesmanReportProfit = false;
                        }
                    }
                }
            }
        }

        // Intent extras: "customer_id"/"name" filter by customer, "saleman_id"/"saleman_name"
        // filter by salesman, and "tag" picks the mode (true, the default, means shipment).
        customerId = getIntent().getStringExtra("customer_id");
        salesmanId = getIntent().getStringExtra("saleman_id");
        customerName = getIntent().getStringExtra("name");
        salesmanName =getIntent().getStringExtra("saleman_name");
        isShipmentMode = getIntent().getBooleanExtra("tag", true);
        // Views are built before loading, since the loaders' callbacks use the adapter, the list
        // and loadErrorViewManager.
        initView();
        showLoading();
        // The page argument 0 marks a first load. An empty result then shows the "no data"
        // message, and a failure shows the full-screen error view instead of only a toast.
        if(isShipmentMode){
            loadingData(0);
        } else {
            loadBillingTotals(0);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Both pickers are created up front; onClick chooses which one to show from the filter
        // fields.
        customerManager = new SelectCustomerManager(this, false);
        salesmanManager = new SelectSalesmanManager(this, false, true);
        // A director login gets the department title. Every other role gets the plain sales
        // summary title.
        if(EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(this))){
            setTitle(R.string.sale_collect_apartment);
        } else {
            setTitle(R.string.sale_collect);
        }
        showBackKey();
        initTopViews();
        initClick();
        initListView();
        // Created after initListView so the error view can attach to the list that now exists.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * Binds the header and the two mode tabs. If both a salesman name and a customer name are
     * passed, the customer name is applied second and is the one shown.
     */
    private void initTopViews() {
        salesmanNameView = (TextView) findViewById(R.id.txt_salesman);
        salesmanLabelView = (TextView)findViewById(R.id.tv_salesman);
        if(StringUtils.isNotEmpty(salesmanName)){
            salesmanLabelView.setText("业务员:");
            salesmanNameView.setText(salesmanName);
        }
        if(StringUtils.isNotEmpty(customerName)){
            salesmanLabelView.setText("客户名称:");
            salesmanNameView.setText(customerName);
        }

        shipmentTotalView = (TextView) findViewById(R.id.txt_all_shipment);
        returnedTotalView = (TextView) findViewById(R.id.txt_all_returned);

        shipmentTabView = (TextView) findViewById(R.id.tv_report_shipment_collect);
        billingTabView = (TextView) findViewById(R.id.tv_report_billing_collect);
        // Directors see the department variants of both tab captions.
        if(role.equals(EnterpriseUser.Role.director)){
            //事业部总监账号使用部门汇总的选项卡标题
            shipmentTabView.setText(R.string.sale_collect_apartment);
            billingTabView.setText(R.string.report_billing_collect_apartment);
        }
        // The layout's default tab is shipment. When opened in billing mode, the billing tab is
        // marked selected to match the data being loaded.
        if (!isShipmentMode){
            setTabSelected(billingTabView, shipmentTabView, R.drawable.btn_selector_right);
        }
    }

    /**
     * One listener, this activity's onClick, handles both tabs and the header row; it tells them
     * apart by view id.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_report_shipment_collect, this);
        setViewClickListener(R.id.tv_report_billing_collect, this);
        setViewClickListener(R.id.ll_salesman, this);
    }

    /**
     * Sets up the list adapter with the current profit flag and mode. BOTH lets the user pull down
     * or pull up, and each pull reloads the first page.
     */
    private void initListView(){
        listView = (PullToRefreshExpandableListView) findViewById(R.id.elv_sale_collect);
        adapter = new SaleCollectAdapter(this);
        adapter.isAllowSalesmanReportProfit(allowSalesmanReportProfit);
        if(!isShipmentMode){
            // The adapter is told the mode here and again on each tab switch, so it matches the
            // list being shown.
            adapter.isBillingCollect(true);
        }
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * 加载每天数据
     */
    private void loadSaleDailyTotals(final SaleCollectModel group, final int position) {
        // 获取总销售对象详情
        LoadSaleTotalDailyListAsyncTask task;
        // A salesman filter takes precedence: when salesmanId is set the customer is passed as
        // null, even if customerId is also set. The same rule is used by every loader in this
        // class.
        if(StringUtils.isNotEmpty(salesmanId)){
            task = new LoadSaleTotalDailyListAsyncTask(this, group.getYear(), group.getMonth(), null,salesmanId);
        }else {
            task = new LoadSaleTotalDailyListAsyncTask(this, group.getYear(), group.getMonth(), customerId);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleTotalDailyListAsyncTaskResult>() {
            public void action(LoadSaleTotalDailyListAsyncTaskResult result) {
                // On success the day data is stored on the group itself, so later taps on the same
                // group skip the request; the group click only loads when the objective list is
                // empty.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<SaleTotalObjectiveVo> saleTotalObjectiveVos = result.getSaleTotalObjectiveVos();
                        List<SaleTotalDayVo> saleTotalDayVos = result.getSaleTotalDayVos();
                        group.setSaleTotalObjectives(saleTotalObjectiveVos);
                        group.setSaleTotalDays(saleTotalDayVos);
                        adapter.notifyDataSetChanged();
                        // The group is expanded explicitly because the data arrives after the
                        // click's own expand has already run with no children.
                        listView.expandGroup(position);
                        group.setIsSucceed(true);
                    } else {
                        // On a failed status the group records the error so the adapter can show
                        // it in place of the children. The group is not expanded, and the
                        // objective list stays empty, so the next tap retries.
                        AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorInfoResId) {
                                group.setIsSucceed(false);
                                group.setErrorInfoResId(errorInfoResId);
                            }
                        });
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                }

                // Runs on every outcome, including a null result, and closes the loading shown by
                // the group click.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 每天进货汇总
     */
    private void loadBillingDailyTotals(final SaleCollectModel group, final int position) {
        // 获取总销售对象详情
        LoadBillingTotalDailyListAsyncTask task;
        // Same flow as loadSaleDailyTotals but for billing totals. Chosen by the group click when
        // isShipmentMode is false.
        if(StringUtils.isNotEmpty(salesmanId)){
            task = new LoadBillingTotalDailyListAsyncTask(this, group.getYear(), group.getMonth(), null,salesmanId);
        }else {
            task = new LoadBillingTotalDailyListAsyncTask(this, group.getYear(), group.getMonth(), customerId);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingTotalDailyListAsyncTaskResult>() {
            public void action(LoadBillingTotalDailyListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<SaleTotalObjectiveVo> saleTotalObjectiveVos = result.getSaleTotalObjectiveVos();
                        List<SaleTotalDayVo> saleTotalDayVos = result.getSaleTotalDayVos();
                        group.setSaleTotalObjectives(saleTotalObjectiveVos);
                        group.setSaleTotalDays(saleTotalDayVos);
                        adapter.notifyDataSetChanged();
                        // Expanded only on success, as for shipment days.
                        listView.expandGroup(position);
                        group.setIsSucceed(true);
                    } else {
                        AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorInfoResId) {
                                group.setIsSucceed(false);
                                group.setErrorInfoResId(errorInfoResId);
                            }
                        });
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                }

                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 加载销售汇总
     */
    private void loadingData(final int page) {
        // Loads the monthly shipment totals. The page value is not sent with the request; it only
        // picks the messages and whether a failure gets the full-screen error view.
        LoadSaleTotalListAsyncTask task;
        if(StringUtils.isNotEmpty(salesmanId)){
            task = new LoadSaleTotalListAsyncTask(this, null,salesmanId);
        } else {
            task = new LoadSaleTotalListAsyncTask(this, customerId);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleTotalListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<SaleTotalVo> saleTotalVos = result.getSaleTotalVos();
                        CountVo countVo = result.getCountVo();
                        // An empty list still goes through showTotals, so the adapter and totals
                        // are refreshed. For example, an empty page 0 shows "no data", and an
                        // empty later page shows "no more data".
                        if (CollectionUtils.isEmpty(saleTotalVos)) {
                            if (page == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, result, R.string.no_more_data));
                            }
                        } else {
                            // Counts only non-empty loads; tab switches reset it to 0.
                            loadedPageCount++;
                        }
                        showTotals(saleTotalVos, countVo);
                        loadErrorViewManager.hide();
                    } else {
                        AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorInfoResId) {
                                // A failure on a later page keeps the data already shown and
                                // leaves only the message from handleMessage. Only page 0 replaces
                                // the list with the retry view.
                                if (page == 0) {
                                    showLoadError(errorInfoResId);
                                }
                            }
                        });
                    }
                } else {
                    // A null result on page 0 shows both the error view and a toast; on later
                    // pages only the toast.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                }
                // Always ends the pull-to-refresh animation and the loading dialog, whatever the
                // outcome, so neither stays on screen.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Helper on the callback object. Its retry button shows loading again and repeats the
            // first-page shipment load.
            public void showLoadError(String message) {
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
        task.execute();
    }

    /**
     * 加载进货汇总
     */
    private void loadBillingTotals(final int page){
        // Billing counterpart of loadingData, with the same page rules, counters and error
        // handling, fetched with LoadBillingTotalListAsyncTask.
        LoadBillingTotalListAsyncTask task;
        if(StringUtils.isNotEmpty(salesmanId)){
            task = new LoadBillingTotalListAsyncTask(this, null,salesmanId);
        } else {
            task = new LoadBillingTotalListAsyncTask(this, customerId);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadBillingTotalListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<SaleTotalVo> saleTotalVos = result.getSaleTotalVos();
                        CountVo countVo = result.getCountVo();
                        if (CollectionUtils.isEmpty(saleTotalVos)) {
                            if (page == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, result, R.string.no_more_data));
                            }
                        } else {
                            loadedPageCount++;
                        }
                        showTotals(saleTotalVos, countVo);
                        loadErrorViewManager.hide();
                    } else {
                        AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorInfoResId) {
                                // As for shipments, only a failed first load covers the list with
                                // the retry view.
                                if (page == 0) {
                                    showLoadError(errorInfoResId);
                                }
                            }
                        });
                    }
                } else {
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button reloads billing totals, not shipment totals, so the retry keeps the
            // current mode.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadBillingTotals(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Wraps each non-null SaleTotalVo in a SaleCollectModel, in the server's order, and hands the
     * new list to the adapter; null entries are dropped. The header totals change only when a
     * CountVo comes back, so a null CountVo leaves the previous figures.
     */
    private void showTotals(List<SaleTotalVo> saleTotalVos, CountVo countVo){
        List<SaleCollectModel> list = new ArrayList<>();
        for(int i = 0;i< saleTotalVos.size();i++){
            SaleTotalVo saleTotalVo = saleTotalVos.get(i);
            if(saleTotalVo != null) {
                SaleCollectModel saleCollectModel = new SaleCollectModel(saleTotalVo);
                list.add(saleCollectModel);
            }
        }
        adapter.notifyDataSetChanged(list);
        if(countVo != null) {
            // The header shows two figures: the total money, and the total receipt money in the
            // returned-total view.
            shipmentTotalView.setText(NumberFormatUtils.formatToGroupThousandDecimal(countVo.getTotalMoney(), true, 4));
            returnedTotalView.setText(NumberFormatUtils.formatToGroupThousandDecimal(countVo.getTotalReceiptMoney(), true, 4));
        }
    }

    /**
     * 加载权限
     */
    private void loadSettingDetail(final Setting.Code settingCode) {
        // The cancelable dialog stays up until the callback's dismissLoading, which runs on every
        // outcome.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // Only allowSalesmanReportProfit is handled; other codes fall through
                            // without effect. A null Setting leaves the flag at its default,
                            // false.
                            switch (settingCode) {
                                case allowSalesmanReportProfit:
                                    // The setting's boolean is read with a flag telling whether
                                    // the login is also a management-app login; the value chosen
                                    // comes from Setting.getBooleanValue.
                                    boolean isMgmtLogin = PrincipalUtils.isLoginAuthorizationIn(SaleCollectActivity.this, LoginAuthorization.mgmtApp);
                                    allowSalesmanReportProfit = setting.getBooleanValue(isMgmtLogin);
                                    // This request starts in onCreate before the adapter exists,
                                    // but its answer arrives later. If the adapter already exists
                                    // the new flag is pushed to it and the list is redrawn;
                                    // otherwise initListView has used the false default.
                                    if (adapter != null){
                                        adapter.isAllowSalesmanReportProfit(allowSalesmanReportProfit);
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // On a failed status the profit flag keeps its earlier value, false for
                        // salesman logins.
                        AsyncTaskUtils.handleMessage(SaleCollectActivity.this, result, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCollectActivity.this, null, R.string.loading_user_fail));
                }

                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Group 点击事件
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        // Tapping the expanded group again resets the index to -1, and tapping another group
        // records that group.
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (groupPosition == expandedGroupIndex) {
                expandedGroupIndex = -1;
            } else {
                expandedGroupIndex = groupPosition;
            }
            // Day data is fetched only for groups whose objective list is still empty, so groups
            // loaded earlier expand from the data they already hold.
            final SaleCollectModel group = adapter.getGroup(groupPosition);
            if (CollectionUtils.isEmpty(group.getSaleTotalObjectiveVos())) {
                showLoading();
                if(isShipmentMode){
                    loadSaleDailyTotals(group, groupPosition);
                } else {
                    loadBillingDailyTotals(group, groupPosition);
                }
            }
            adapter.notifyDataSetChanged();
            // Returning false leaves the click unconsumed, so ExpandableListView still does its
            // own expand or collapse.
            return false;
        }
    };
    /**
     * Child 点击事件
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        // Opens the day detail screen for day rows only. Child positions below the objective count
        // are objective rows, and taps on them do nothing.
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            SaleCollectModel group = adapter.getGroup(groupPosition);
            if(group != null) {
                // Example: with 3 objectives, children 0 to 2 are objectives and a tap on child 3
                // or later is treated as a day row.
                if (childPosition >= group.saleTotalObjectiveSize()) {
                    Bundle bundle = new Bundle();
                    SaleTotalDayVo saleTotalDayVo = group.getSaleTotalDayChild(childPosition);
                    // If no day entry is found for the position, the detail screen still opens,
                    // but without the date and profit extras.
                    if (saleTotalDayVo != null) {
                        bundle.putString("order_create_date", saleTotalDayVo.getOrderDate());
                        bundle.putString("total_profit", NumberFormatUtils.formatToSmartGroupThousandDecimal(saleTotalDayVo.getProfit()));
                    }
                    // The detail screen gets the mode as the string "shipment" or "billing", plus
                    // the current customer and salesman filters, either of which may be null.
                    if(isShipmentMode){
                        bundle.putString("tag", "shipment");
                    } else {
                        bundle.putString("tag", "billing");
                    }
                    bundle.putString("customer_id", customerId);
                    bundle.putString("saleman_id", salesmanId);
                    startActivity(DaySaleActivity.class, bundle);
                }
            }
            return false;
        }
    };
    /**
     * 刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
        // Both pull directions reload page 0 of the current mode's totals; nothing here loads a
        // following page.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            if(isShipmentMode){
                loadingData(0);
            } else {
                loadBillingTotals(0);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            if(isShipmentMode){
                loadingData(0);
            } else {
                loadBillingTotals(0);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // NBS click tracing wraps the whole handler; onClickEventExit at the end must run on every
        // path, so no branch returns early.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Switching tabs updates the tab styles, the adapter mode, the mode flag and the page
            // count before loading. The loaders' callbacks read isShipmentMode, so it must be set
            // before the new request starts.
            case R.id.tv_report_shipment_collect:
                setTabSelected(shipmentTabView, billingTabView, R.drawable.btn_selector_left);
                adapter.isBillingCollect(false);
                showLoading();
                isShipmentMode = true;
                loadedPageCount = 0;
                loadingData(0);
                break;
            case R.id.tv_report_billing_collect:
                setTabSelected(billingTabView, shipmentTabView, R.drawable.btn_selector_right);
                adapter.isBillingCollect(true);
                showLoading();
                isShipmentMode = false;
                loadedPageCount = 0;
                loadBillingTotals(0);
                break;
            // The header row opens the picker that matches the filter: salesman if a salesman id
            // or name is set, otherwise customer if a customer id or name is set. With neither set
            // the tap does nothing.
            case R.id.ll_salesman:
                if(StringUtils.isNotEmpty(salesmanId)||StringUtils.isNotEmpty(salesmanName)){
                    salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                        @Override
                        public boolean callback(EnterpriseUserVo user) {
                            // A non-null pick replaces the salesman filter and reloads through
                            // loadingData(0), which fetches shipment totals whatever the current
                            // tab.
                            if (user != null) {
                                salesmanId = user.getId();
                                salesmanName = user.getName();
                                salesmanNameView.setText(ObjectUtils.toString(salesmanName));
                                loadingData(0);
                            }
                            return true;
                        }
                    });
                } else if(StringUtils.isNotEmpty(customerId)||StringUtils.isNotEmpty(customerName)){
                    // The customer picker also gets the current salesmanId and the value 130. A
                    // non-null pick replaces the customer filter and reloads shipment totals.
                    customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                        @Override
                        public boolean callback(Customer customerVo) {
                            if(customerVo!=null){
                                customerId = customerVo.getId();
                                customerName = customerVo.getName();
                                salesmanNameView.setText(ObjectUtils.toString(customerName));
                                loadingData(0);
                            }
                            return true;
                        }
                    },salesmanId,130);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 设置某选项卡为选中状态
     * @param selected 选中选项卡
     * @param unselected 未选中选项卡
     * @param drawableId 选中选项卡按钮背景图片
     */
    private void setTabSelected(TextView selected, TextView unselected, int drawableId) {
        // The selected tab takes the main text colour and the given drawable, left or right. The
        // other tab takes the main colour on a transparent background.
        selected.setTextColor(getColorValue(R.color.main_text));
        selected.setBackgroundResource(drawableId);

        unselected.setTextColor(getColorValue(R.color.main_color));
        unselected.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to NBS, then defers to the default handling, so back and other
        // keys behave as usual.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle hook below calls the matching NBS begin/end hooks around the superclass
        // call and changes nothing else.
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
        // Start and stop notify the NBS state monitor so it can tell when this activity is in the
        // foreground.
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
