/*
 * Shows a receivable summary for the current user, optionally narrowed to one salesman or one
 * customer given by the launching intent, with two tabs: account receivables and pre-receipt
 * documents. Each tab loads a list of monthly totals through an async task. Clicking a month loads
 * its daily rows the first time it is opened, and clicking a day opens a per-day activity with the
 * same filters. The loads started in onCreate store CountVo totals in shared fields, which
 * updateBalanceViews turns into the header figures: total receivable, pre-receipt balance and
 * their difference. The preReceiptMode flag and one page counter are shared by both tabs, so the
 * flag decides which adapter group clicks, child clicks and pull-to-refresh act on.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadReceiptTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadReceiptTotalListAsyncTask;
import ue.core.report.asynctask.LoadReceivableTotalDailyListAsyncTask;
import ue.core.report.asynctask.LoadReceivableTotalListAsyncTask;
import ue.core.report.asynctask.result.LoadReceiptTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceiptTotalListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceivableTotalDailyListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceivableTotalListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalDayVo;
import ue.core.report.vo.ReceiptTotalVo;
import ue.core.report.vo.ReceivableTotalDayVo;
import ue.core.report.vo.SaleTotalVo;
import ue.ykx.R;
import ue.ykx.adapter.PreReceiptCollectAdapter;
import ue.ykx.adapter.ReceivableCollectAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.ReceiptCollectModel;
import ue.ykx.model.ReceivableCollectModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * [应收汇总]
 */
@NBSInstrumented
public class ReceivableCollectReportActivity extends BaseActivity implements View.OnClickListener
{
    public NBSTraceUnit _nbs_trace;
    /*
    * 成员变量
     */
    /** 当前页码 */
    private int pageNo;
    /** 是否是预收模式 */
    private boolean preReceiptMode = false;
    /** 当前展开的组id */
    private int expandedGroupPosition = -1;
    /**
     * Starts true and is cleared only inside updateBalanceViews. While it is true, a pre-receipt
     * result fills its adapter without attaching it to the list, so the receivable tab stays on
     * screen at startup. A receivable result stores its totals without refreshing the header.
     */
    private boolean isFirst = true;
    /** 加载错误控制器 */
    private LoadErrorViewManager loadErrorViewManager;
    /** 应收/预收汇总 */
    private CountVo receivableCount, preReceiptCount;

    //==============================================================================================
    //  应收/预收结余相关控件
    //==============================================================================================
    /** 全部应收 */
    private TextView allReceivableView;
    /** 预收结余 */
    private TextView preBalanceView;
    /** 往来结余 */
    private TextView contactsBalanceView;
    /** 账目应收 */
    private TextView outOfAccountReceivableView;
    /** 预收单据 */
    private TextView preReceiptView;
    /** 切换标签－账目应收 */
    private TableRow receivableTabRow;
    /** 切换标签－预收单据 */
    private TableRow preReceiptTabRow;

    //==============================================================================================
    //  应收ListView相关控件
    //==============================================================================================
    /** 扩展ListView */
    private PullToRefreshExpandableListView listView;
    /** 列表适配器 */
    private ReceivableCollectAdapter receivableAdapter;
    /** 预收列表适配器 */
    private PreReceiptCollectAdapter preReceiptAdapter;
    /** 客户主键id */
    private String customerId;
    /** 客户名称 */
    private String customerName;
    /** 业务员id */
    private String salemanId;
    /**
     * Value of the "type" intent extra, or -1 when the extra is absent; it is handed to both
     * adapters in initListView.
     */
    private int listType;

    //==============================================================================================
    //  事件响应
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivable_collect_report);

        // Missing extras leave the ids and the name null. The loaders test them with
        // StringUtils.isNotEmpty, so null or empty means no filter.
        listType =  getIntent().getIntExtra("type", -1);
        customerId = getIntent().getStringExtra("customer_id");
        salemanId = getIntent().getStringExtra("saleman_id");
        customerName = getIntent().getStringExtra("customer_name");

        initView();

        // Both summaries are requested at startup because the header's difference needs both
        // counts. isFirst only changes inside an async callback, so it is still true at this point
        // and the pre-receipt request is issued here.
        showLoading();
        loadingData(0);
        if(isFirst){
            loadPreReceiptTotals(0);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * [初始化显示]
     */
    private void initView(){
        // Users whose last role is director get a second title string next to the main one.
        if(EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(this))){
            setTitle(R.string.receivable_collect, R.string.apartment);
        }else{
            setTitle(R.string.receivable_collect);
        }
        showBackKey();

        // The customer row is shown only when a non-empty customer name was passed in.
        if(StringUtils.isNotEmpty(customerName)){
            findViewById(R.id.tr_this_customer).setVisibility(View.VISIBLE);
            TextView customerNameView = (TextView) findViewById(R.id.txt_this_customer);
            customerNameView.setText(StringUtils.trimToEmpty(customerName));
        }else{
            findViewById(R.id.tr_this_customer).setVisibility(View.GONE);
        }

        // The views must be bound and the list created before LoadErrorViewManager is built,
        // because it is handed the list view; reversing this would pass it null.
        bindViews();
        initListView();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 绑定控件
     */
    private void bindViews(){
        allReceivableView = (TextView) findViewById(R.id.txt_all_receivable);
        preBalanceView = (TextView) findViewById(R.id.txt_pre_balance);
        contactsBalanceView = (TextView) findViewById(R.id.txt_contacts_balance);
        outOfAccountReceivableView = (TextView) findViewById(R.id.tv_out_of_account_receivable);
        preReceiptView = (TextView) findViewById(R.id.tv_pre_receipt);
        receivableTabRow = (TableRow) findViewById(R.id.tr_tag1);
        preReceiptTabRow = (TableRow) findViewById(R.id.tr_tag2);

        // The receivable tab starts highlighted, which matches preReceiptMode starting false. Both
        // tab rows send their clicks to onClick.
        outOfAccountReceivableView.setTextColor(getColorValue(R.color.main_color));
        receivableTabRow.setBackgroundResource(R.drawable.underline_green_bottom);
        receivableTabRow.setOnClickListener(this);
        preReceiptTabRow.setOnClickListener(this);
    }

    /**
     * 初始化ExpandListView
     */
    private void initListView() {
        listView = (PullToRefreshExpandableListView) findViewById(R.id.lv_receivable_collect);
        // Both adapters are created up front, so switching tabs only swaps which one is attached.
        // The receivable adapter is shown first.
        receivableAdapter = new ReceivableCollectAdapter(this);
        receivableAdapter.setTypt(listType);
        preReceiptAdapter = new PreReceiptCollectAdapter(this);
        preReceiptAdapter.setTypt(listType);
        listView.setAdapter(receivableAdapter);

        // BOTH turns on pull-down, which reloads page 0, and pull-up, which asks for the next
        // page; both are handled in refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);
        listView.setOnRefreshListener(refreshListener);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The mode is set before the reload starts, so clicks and refreshes made while the load is
        // running already go to the new tab's adapter. Each switch reloads from page 0 without
        // calling showLoading.
        switch (v.getId()){
            case R.id.tr_tag1:  //应收
                preReceiptMode = false;
                loadingData(0);
                highlightTab(outOfAccountReceivableView, receivableTabRow);
                break;
            case R.id.tr_tag2:  //预收
                preReceiptMode = true;
                loadPreReceiptTotals(0);
                highlightTab(preReceiptView, preReceiptTabRow);
                break;
            default: break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 高亮显示当前选中的标签
     * @param textView 当前选中显示的标签
     * @param selectedTabRow 当前选中的标签所在的行
     */
    private void highlightTab(TextView textView, TableRow selectedTabRow){
        // Both tabs are reset to the unselected look first: receivable text black, pre-receipt
        // text gray, plain backgrounds. Only then does the chosen tab get the main color and the
        // underline, so exactly one tab looks selected.
        outOfAccountReceivableView.setTextColor(getColorValue(R.color.common_text_black));
        preReceiptView.setTextColor(getColorValue(R.color.gray_text));
        receivableTabRow.setBackgroundResource(R.color.normality_color);
        preReceiptTabRow.setBackgroundResource(R.color.normality_color);

        textView.setTextColor(getColorValue(R.color.main_color));
        selectedTabRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    /*
    * 加载行为处理
     */

    /**
     * 加载账目应收汇总数据
     */
    private void loadingData(final int pageIndex){
        // Chooses the filter for the task. A salesman id wins over a customer id, and with neither
        // the task has no filter. pageIndex is used only inside the callback, where it picks the
        // toast, decides whether errors take over the screen and sets the next pageNo.
        LoadReceivableTotalListAsyncTask task;
        if(StringUtils.isNotEmpty(salemanId)){
            task = new LoadReceivableTotalListAsyncTask(this, null, salemanId);
        }else if(StringUtils.isNotEmpty(customerId)){
            task = new LoadReceivableTotalListAsyncTask(this, customerId);
        }else{
            task = new LoadReceivableTotalListAsyncTask(this);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceivableTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadReceivableTotalListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<SaleTotalVo> saleTotalVos = result.getSaleTotalVos();
                        CountVo countVo = result.getCountVo();

                        // An empty or null page toasts "no data" for the first page and "no more
                        // data" for later ones; only the first page's list is rebuilt from it.
                        if (CollectionUtils.isEmpty(saleTotalVos)) {
                            // A first page with no rows resets pageNo to 0, so the next pull-up
                            // passes 0 again.
                            if (pageIndex == 0) {
                                pageNo = 0;
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, result, R.string.no_more_data));
                            }
                        } else {
                            // Example: page 0 returns 20 rows, so pageNo becomes 1 and the next
                            // pull-up calls loadingData(1). If that call comes back empty, the
                            // toast says there is no more data and pageNo stays 1.
                            pageNo = pageIndex + 1;
                        }
                        // A first page is shown even when it is empty, so old rows and totals are
                        // replaced. An empty later page leaves the list as it was.
                        if (pageIndex == 0 || CollectionUtils.isNotEmpty(saleTotalVos)) {
                            showReceivableTotals(saleTotalVos, countVo);
                        }
                        // Hiding the error view on success clears an error screen left by an
                        // earlier failed load or a retry.
                        loadErrorViewManager.hide();
                    } else {
                        // On a failed status, AsyncTaskUtils handles the message. The full-screen
                        // error is used only for page 0, so a failed pull-up keeps the rows
                        // already loaded.
                        AsyncTaskUtils.handleMessage(ReceivableCollectReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                if (pageIndex == 0) {
                                    showLoadError(msg);
                                }
                            }
                        });
                    }
                } else {
                    // A null result is treated as a failure: page 0 gets the error view, and a
                    // toast is shown for any page.
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, null, R.string.loading_fail));
                }
                // Runs on every outcome. It ends the pull animation and closes the dialog that
                // showLoading may have opened.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The error view's retry click shows the loading dialog and reloads page 0 of the
            // receivable list.
            public void showLoadError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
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
     * 加载应收天单据
     * @param model 当前月份汇总信息
     * @param position 当前项行号
     */
    private void loadReceivableDays(final ReceivableCollectModel model, final int position){
        // The filter order here is customer first, then salesman, which is the reverse of
        // loadingData. The model's year and month pick which days are loaded.
        LoadReceivableTotalDailyListAsyncTask task;
        if(StringUtils.isNotEmpty(customerId)){
            task = new LoadReceivableTotalDailyListAsyncTask(this, model.getYear(), model.getMonth(), customerId);
        }else if(StringUtils.isNotEmpty(salemanId)){
            task = new LoadReceivableTotalDailyListAsyncTask(this, model.getYear(), model.getMonth(), null, salemanId);
        }else{
            task = new LoadReceivableTotalDailyListAsyncTask(this, model.getYear(), model.getMonth());
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceivableTotalDailyListAsyncTaskResult>() {
            @Override
            public void action(LoadReceivableTotalDailyListAsyncTaskResult result) {
                if(result != null){
                    if(result.getStatus() == AsyncTaskResult.SUCCESS){
                        List<ReceivableTotalDayVo> receivableTotalDayVos = result.getReceivableTotalDayVos();

                        // The days are stored on the month model before the group is expanded, so
                        // the adapter has children to draw when expandGroup runs. isSucceed then
                        // records the successful load.
                        model.setReceivableTotalDays(receivableTotalDayVos);
                        receivableAdapter.notifyDataSetChanged();
                        listView.expandGroup(position);
                        model.setIsSucceed(true);
                    }else {
                        // On a failed status setReceivableTotalDays is not called. The failure
                        // flag and the message are recorded on the month model.
                        AsyncTaskUtils.handleMessage(ReceivableCollectReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                model.setIsSucceed(false);
                                model.setErrorInfoResId(msg);
                            }
                        });
                    }
                }else{
                    // A null result only shows a toast and leaves the model unchanged.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, null, R.string.loading_fail));
                }
                // Closes the dialog that the group click opened before starting this load.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 显示应收汇总
     * @param receivableTotals 应收金额
     * @param countVo 应收总账目信息
     */
    private void showReceivableTotals(List<SaleTotalVo> receivableTotals, CountVo countVo) {
        // Null entries in the page are skipped. Each remaining SaleTotalVo becomes one
        // ReceivableCollectModel group.
        List<ReceivableCollectModel> receivableCollectModels = new ArrayList<>();
        ReceivableCollectModel receivableCollectModel;
        SaleTotalVo saleTotalVo;
        for (int i = 0; receivableTotals != null && i < receivableTotals.size(); i++) {
            saleTotalVo = receivableTotals.get(i);
            if(saleTotalVo != null){
                receivableCollectModel = new ReceivableCollectModel(saleTotalVo);
                receivableCollectModels.add(receivableCollectModel);
            }
        }
        receivableAdapter.notifyDataSetChanged(receivableCollectModels);
        // Re-attaching the adapter puts the receivable list back on screen after the pre-receipt
        // tab had swapped its own adapter in.
        listView.setAdapter(receivableAdapter);
        listView.onRefreshComplete();
        // The count is stored even during startup, so the later updateBalanceViews call made from
        // the pre-receipt result can use it.
        receivableCount = countVo;
        if(!isFirst){
            updateBalanceViews();
        }
    }

    /**
     * 加载预收单据汇总
     * @param pageIndex 页码
     */
    private void loadPreReceiptTotals(final int pageIndex){
        // Same filter order as loadingData, salesman before customer, with the task set to the
        // pre-receipt type.
        LoadReceiptTotalListAsyncTask task;
        if(StringUtils.isNotEmpty(salemanId)){
            task = new LoadReceiptTotalListAsyncTask(this, LoadReceiptTotalListAsyncTask.TYPE_PRE_RECEIPT, null, salemanId);
        }else if(StringUtils.isNotEmpty(customerId)){
            task = new LoadReceiptTotalListAsyncTask(this, LoadReceiptTotalListAsyncTask.TYPE_PRE_RECEIPT, customerId);
        }else{
            task = new LoadReceiptTotalListAsyncTask(this, LoadReceiptTotalListAsyncTask.TYPE_PRE_RECEIPT);
        }

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalListAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptTotalListAsyncTaskResult result) {
                if(result != null){
                    if(result.getStatus() == AsyncTaskResult.SUCCESS){
                        List<ReceiptTotalVo> receiptTotalVos = result.getReceiptTotalVos();
                        CountVo countVo = result.getCountVo();
                        // Handling of empty pages and errors mirrors loadingData, but here it
                        // drives the pre-receipt list.
                        if(CollectionUtils.isEmpty(receiptTotalVos)){
                            if(pageIndex == 0){
                                pageNo = 0;
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, result, R.string.no_data));
                            }else{
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, result, R.string.no_more_data));
                            }
                        }else{
                            // Same counter as the receivable list.
                            pageNo = pageIndex + 1;
                        }
                        if(pageIndex == 0 || CollectionUtils.isNotEmpty(receiptTotalVos)){
                            showPreReceiptTotals(receiptTotalVos, countVo);
                        }
                        loadErrorViewManager.hide();
                    }else{
                        AsyncTaskUtils.handleMessage(ReceivableCollectReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                if(pageIndex == 0) {
                                    showLoadError(msg);
                                }
                            }
                        });
                    }
                }else{
                    if(pageIndex == 0){
                        showLoadError(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, null, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry click shows the loading dialog and reloads page 0 of the pre-receipt list.
            public void showLoadError(String msg){
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadPreReceiptTotals(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 加载预收天单据
     * @param model 预收单据月份汇总信息
     * @param position 当前项行号
     */
    private void loadPreReceiptDays(final ReceiptCollectModel model, final int position) {
        // Customer before salesman, as in loadReceivableDays; the model's year and month select
        // the days.
        LoadReceiptTotalDailyListAsyncTask task;
        if(StringUtils.isNotEmpty(customerId)){
            task = new LoadReceiptTotalDailyListAsyncTask(this, LoadReceiptTotalDailyListAsyncTask.TYPE_PRE_RECEIPT, model.getYear(), model.getMonth(), customerId);
        }else if(StringUtils.isNotEmpty(salemanId)){
            task = new LoadReceiptTotalDailyListAsyncTask(this, LoadReceiptTotalDailyListAsyncTask.TYPE_PRE_RECEIPT, model.getYear(), model.getMonth(), null, salemanId);
        }else{
            task = new LoadReceiptTotalDailyListAsyncTask(this, LoadReceiptTotalDailyListAsyncTask.TYPE_PRE_RECEIPT, model.getYear(), model.getMonth());
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalDailyListAsyncTaskResult>() {
            @Override
            public void action(LoadReceiptTotalDailyListAsyncTaskResult result) {
                if(result != null){
                    if(result.getStatus() == AsyncTaskResult.SUCCESS){
                        List<ReceiptTotalDayVo> receiptTotalDayVos = result.getReceiptTotalDayVos();

                        // Stores the days before expanding the group, for the same reason as the
                        // receivable days.
                        model.setReceiptTotalDays(receiptTotalDayVos);
                        preReceiptAdapter.notifyDataSetChanged();
                        listView.expandGroup(position);
                        model.setIsSucceed(true);
                    }else {
                        // On a failed status the day list is not set. The failure flag and the
                        // message are kept on the model.
                        AsyncTaskUtils.handleMessage(ReceivableCollectReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                model.setIsSucceed(false);
                                model.setErrorInfoResId(msg);
                            }
                        });
                    }
                }else{
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(ReceivableCollectReportActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 显示预收汇总
     * @param receiptTotals 预收金额
     * @param countVo 预收总账目信息
     */
    private void showPreReceiptTotals(List<ReceiptTotalVo> receiptTotals, CountVo countVo) {
        // Null entries are skipped. Each remaining ReceiptTotalVo becomes one ReceiptCollectModel
        // group.
        List<ReceiptCollectModel> receiptCollectModels = new ArrayList<>();
        ReceiptCollectModel receiptCollectModel;
        ReceiptTotalVo receiptTotalVo;
        for (int i = 0; receiptTotals != null && i < receiptTotals.size(); i++) {
            receiptTotalVo = receiptTotals.get(i);
            if(receiptTotalVo != null){
                receiptCollectModel = new ReceiptCollectModel(receiptTotalVo);
                receiptCollectModels.add(receiptCollectModel);
            }
        }
        preReceiptAdapter.notifyDataSetChanged(receiptCollectModels);

        // During startup the receivable list stays attached. Later results swap the pre-receipt
        // adapter in and end the pull animation.
        if(!isFirst){
            listView.setAdapter(preReceiptAdapter);
            listView.onRefreshComplete();
        }
        preReceiptCount = countVo;
        // Runs for every pre-receipt result that is shown, so the first one ends the startup phase
        // by clearing isFirst.
        updateBalanceViews();
    }

    /**
     * 更新结余视图
     */
    private void updateBalanceViews(){
        // Clearing isFirst here lets later receivable results refresh the header on their own.
        isFirst = false;
        // Each figure is written only when its count exists, but the difference treats a missing
        // count as zero. Example: a total of 1200.50 and a balance of 200.50 give 1000.00. With no
        // pre-receipt count yet, the difference shows 1200.50.
        if(receivableCount != null){
            allReceivableView.setText(NumberFormatUtils.formatToGroupThousandDecimal(receivableCount.getTotalMoney(), true, 4));
        }
        if(preReceiptCount != null) {
            preBalanceView.setText(NumberFormatUtils.formatToGroupThousandDecimal(preReceiptCount.getBalance(), true, 4));
        }
        BigDecimal allReceivableDecimal = receivableCount != null ? receivableCount.getTotalMoney() : BigDecimal.ZERO;
        BigDecimal preBalanceDecimal = preReceiptCount != null ? preReceiptCount.getBalance() : BigDecimal.ZERO;
        BigDecimal contactsBalanceDecimal = NumberUtils.subtract(allReceivableDecimal, preBalanceDecimal);
        contactsBalanceView.setText(NumberFormatUtils.formatToGroupThousandDecimal(contactsBalanceDecimal, true, 4));
    }

    /**
     * This override and the lifecycle overrides below only wrap the superclass call with
     * performance-tracing hooks. The super calls must stay between the hooks.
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
        // Start and stop also report the activity to the application state monitor, so the tracing
        // can tell when the activity is visible.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    //==============================================================================================
    //  监听器
    //==============================================================================================

    /**
     * 单个组项的点击监听器
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long l) {
            // Clicking the group already recorded as expanded resets expandedGroupPosition to -1.
            // Any other group becomes the recorded one.
            if (groupPosition == expandedGroupPosition) {
                expandedGroupPosition = -1;
            } else {
                expandedGroupPosition = groupPosition;
            }
            // Days are loaded lazily, only when the month has no day list yet, with a loading
            // dialog that the day loader closes. Returning false lets the list run its normal
            // expand or collapse, and the loader calls expandGroup itself once the data arrives.
            if(preReceiptMode){
                ReceiptCollectModel receiptCollectModel = preReceiptAdapter.getGroup(groupPosition);
                if(receiptCollectModel.getReceiptTotalDayVos() == null){
                    showLoading();
                    loadPreReceiptDays(receiptCollectModel, groupPosition);
                }
                preReceiptAdapter.notifyDataSetChanged();
            }else{
                ReceivableCollectModel receivableCollectModel = receivableAdapter.getGroup(groupPosition);
                if(receivableCollectModel.getReceivableTotalDayVos() == null){
                    showLoading();
                    loadReceivableDays(receivableCollectModel, groupPosition);
                }
                receivableAdapter.notifyDataSetChanged();
            }
            return false;
        }
    };

    /**
     * 子项（天）的点击监听器
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The tab mode picks the adapter and the target screen. Pre-receipt days open
            // DayReceiptActivity with tag "pre_receipt_type", the receipt date and a true flag
            // under the key "pre_receipt_type". Receivable days open DaySaleActivity with tag
            // "receivable_key" and the order date.
            if(preReceiptMode){
                ReceiptCollectModel receiptCollectModel = preReceiptAdapter.getGroup(groupPosition);
                if(receiptCollectModel != null){
                    Bundle bundle = new Bundle();
                    ReceiptTotalDayVo receiptTotalDayVo = receiptCollectModel.getReceiptTotalDayChild(childPosition);
                    bundle.putString("tag", "pre_receipt_type");
                    // The date is left out when no child exists at that position. The customer and
                    // salesman ids are passed as they are and may be null.
                    if(receiptTotalDayVo != null){
                        bundle.putString("receipt_total_day", receiptTotalDayVo.getReceiptDate());
                    }
                    //传入客户id和业务员id
                    bundle.putString("customer_id", customerId);
                    bundle.putString("saleman_id", salemanId);
                    bundle.putBoolean("pre_receipt_type", true);
                    startActivity(DayReceiptActivity.class, bundle);
                }
            }else{
                ReceivableCollectModel receivableCollectModel = receivableAdapter.getGroup(groupPosition);
                if(receivableCollectModel != null){
                    Bundle bundle = new Bundle();
                    ReceivableTotalDayVo receivableTotalDayVo = receivableCollectModel.getReceivableTotalDayChild(childPosition);
                    if(receivableTotalDayVo != null){
                        bundle.putString("order_create_date", receivableTotalDayVo.getOrderDate());
                    }
                    bundle.putString("tag", "receivable_key");
                    //传入客户id和业务员id
                    bundle.putString("customer_id", customerId);
                    bundle.putString("saleman_id", salemanId);
                    startActivity(DaySaleActivity.class, bundle);
                }
            }
            return false;
        }
    };

    /**
     * Pull-down reloads page 0 of the visible tab. Pull-up passes the shared pageNo, which may
     * have been set by the other tab's most recent load.
     */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            if(preReceiptMode){
                loadPreReceiptTotals(0);
            }else{
                loadingData(0);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            if(preReceiptMode){
                loadPreReceiptTotals(pageNo);
            }else{
                loadingData(pageNo);
            }
        }
    };
}
