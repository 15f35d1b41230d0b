/*
 * Shows a paged, pull-to-refresh list of either receipt orders or pre-receipt records, with two
 * tab rows to switch between them. onCreate reads the intent extras, builds the date filters,
 * wires the views and then calls loadingData(0). loadingData picks one of two async loaders from
 * preReceiptMode. Each loader's callback either replaces or appends the adapter's items, moves the
 * shared pageIndex forward and refreshes the summary bar. Search, tab clicks, pull-down and error
 * retry all restart at page 0; only pull-up continues from pageIndex.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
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

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadBillingTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadReceiptTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadReceiptTotalPreReceiptListAsyncTask;
import ue.core.report.asynctask.result.LoadReceiptTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceiptTotalPreReceiptListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.other.receipts.ReceiptsDetailsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 日收款
 */
@NBSInstrumented
public class DayReceiptActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Both adapters live for the whole activity; the list view is pointed at one or the other, so
     * switching tabs keeps each adapter's last loaded items until the reload replaces them.
     */
    private CommonAdapter<ReceiptTotalOrderVo> receiptAdapter;
    private CommonAdapter<PreReceiptVo> preReceiptAdapter;
    /**
     * Holds the most recently started task; a new load overwrites the reference without touching
     * the earlier task, whose callback still runs when it finishes.
     */
    private LoadReceiptTotalOrderListAsyncTask receiptOrderTask;
    private LoadReceiptTotalPreReceiptListAsyncTask preReceiptTask;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private TextView entryNumText;
    private TextView allFeeText;
    private TextView allReceiptText;
    private TextView allReceiptLabel;
    private TextView saleReceiptTab;
    private TextView preReceiptTab;
    private TableRow receiptTabRow;
    private TableRow preReceiptTabRow;

    /**
     * Latest search text, passed to every load in both modes, so it stays in force across tab
     * switches and paging.
     */
    private String mKeyword;
    /**
     * Intent "tag" extra; both "receipt_type" and "pre_receipt_type" hide the receipt-type layout,
     * and "receipt_type" also selects the query that uses fieldFilters.
     */
    private String mTag;

    /**
     * True while the pre-receipt tab is active; read again inside callbacks and updateSummary, so
     * it reflects the mode when a result arrives, not when it was requested.
     */
    private boolean preReceiptMode = false;
    /**
     * Next page to request on pull-up. The loader callbacks set it to 1 after a non-empty page 0
     * and add one after each non-empty later page; an empty result leaves it unchanged, so the
     * next pull-up asks for the same page again.
     */
    private int pageIndex;
    /**
     * Optional day from the "receipt_total_day" extra; when null and screen is 73, initData adds a
     * seven-day filter instead.
     */
    private String receiptTotalDay;
    private String customerId;
    /**
     * Summary rows from the last successful receipt-order load; only the first element is shown.
     */
    private List<CountVo> countVos;
    private String salesmanId;

    /**
     * Start and end date filters used only by the "receipt_type" query; both entries are static
     * objects shared through LoadBillingTotalOrderListAsyncTask, so their values are overwritten
     * for every user of those fields.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Stays null unless initData sets the seven-day parameters; null is passed straight to the
     * loaders.
     */
    private FieldFilterParameter[] dateFilterParameters;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;

    /**
     * Opens a detail screen for the tapped row, choosing the adapter from the current mode so the
     * position indexes the list that is actually shown.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Ends any search-box editing first; editStatusManager is created in initEditText,
            // which runs during onCreate before any row can be tapped.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            if (preReceiptMode) {//预收款详情
                bundle.putString("pre_receipt_id", preReceiptAdapter.getItem(position).getId());
                // Pre-receipts open for editing and are started for a result with request code 2.
                startActivityForResult(EditPreReceiptActivity.class, bundle, 2);
            } else {//日收款详情
                bundle.putString("id", receiptAdapter.getItem(position).getId());
                // Tells the detail screen whether the login carries the mgmtApp authorization.
                bundle.putBoolean("if_on_line", PrincipalUtils.isLoginAuthorizationIn(DayReceiptActivity.this, LoginAuthorization.mgmtApp));
                startActivity(ReceiptsDetailsActivity.class, bundle);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Pull-down restarts from page 0 and replaces the list; pull-up requests pageIndex and
     * appends.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

            loadingData(pageIndex);
        }
    };

    /**
     * Order matters here: filters and extras are read before initViews, and initViews must finish
     * before loadingData, because loading touches the tab views, the adapters, the list view and
     * loadErrorViewManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_receipt);
        mTag = getIntent().getStringExtra("tag");
        if (mTag != null && mTag.equals("receipt_type")) {
            findViewById(R.id.layout_receipt_type).setVisibility(View.GONE);
        } else if (mTag != null && mTag.equals("pre_receipt_type")) {
            findViewById(R.id.layout_receipt_type).setVisibility(View.GONE);
        }
        // The salesman id is read from the "saleman_id" key, spelled as it stands.
        customerId = getIntent().getStringExtra("customer_id");
        salesmanId = getIntent().getStringExtra("saleman_id");
        applyDateFilters();
        initData();
        initViews();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {

        // Reads the day and the starting tab; pre_receipt_type set to true makes the first load
        // fetch pre-receipts.
        Intent intent = getIntent();
        receiptTotalDay = intent.getStringExtra("receipt_total_day");
        preReceiptMode = intent.getBooleanExtra("pre_receipt_type", false);
        //未指定日期且 screen 为 73 时，加上近七天的时间过滤条件
        int intExtra = getIntent().getIntExtra("screen", 0);
        // Without an explicit day and with screen equal to 73, the seven-day parameters are added;
        // any other case leaves dateFilterParameters null.
        if (receiptTotalDay == null && intExtra == 73) {
            dateFilterParameters = DateUtils.getSevenDayFieldFilterParameter();
        }
    }

    @SuppressWarnings("unchecked")
    private void applyDateFilters() {

        String beginDate = getIntent().getStringExtra("begin_date");
        String endDate = getIntent().getStringExtra("end_date");

        LoadBillingTotalOrderListAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay
                (beginDate)).getTime());
        LoadBillingTotalOrderListAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay
                (endDate)).getTime());
        fieldFilters = new FieldFilter[2];
        fieldFilters[0] = LoadBillingTotalOrderListAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBillingTotalOrderListAsyncTask.endDateFieldFilter;
    }

    private void initViews() {
        setTitle(R.string.receipts_detail);
        showBackKey();
        // Hides the toolbar order and screen controls that the base activity provides.
        goneOrder();
        goneScreen();
        // Must run before initListView and the first loadingData, since selectTab and
        // updateSummary use these view fields.
        bindTabViews();
        createReceiptAdapter();
        createPreReceiptAdapter();
        initListView();
        initEditText();
        // Created last because it wraps the list view set up by initListView.
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
    }

    /**
     * Caches the summary and tab views and marks the sales-receipt tab as selected by default;
     * loadingData then calls selectTab again, which corrects the highlight when the activity
     * starts in pre-receipt mode.
     */
    private void bindTabViews() {
        entryNumText = (TextView) findViewById(R.id.txt_entry_num);
        allFeeText = (TextView) findViewById(R.id.txt_all_fee);
        allReceiptText = (TextView) findViewById(R.id.txt_all_receipt);
        allReceiptLabel = (TextView) findViewById(R.id.tv_all_receipt);
        saleReceiptTab = (TextView) findViewById(R.id.tv_sale_receipt);
        preReceiptTab = (TextView) findViewById(R.id.tv_pre_receipt);
        receiptTabRow = (TableRow) findViewById(R.id.tr_tag1);
        preReceiptTabRow = (TableRow) findViewById(R.id.tr_tag2);
        saleReceiptTab.setTextColor(getColorValue(R.color.main_color));
        receiptTabRow.setBackgroundResource(R.drawable.underline_green_bottom);
        // Both tab rows report to this activity's onClick, which switches mode by view id.
        setViewClickListener(R.id.tr_tag1, this);
        setViewClickListener(R.id.tr_tag2, this);
    }

    /**
     * 实收款列表适配器
     */
    private void createReceiptAdapter() {

        receiptAdapter = new CommonAdapter<ReceiptTotalOrderVo>(this, R.layout.item_receipts_list) {

            @Override
            public void convert(int position, ViewHolder holder, ReceiptTotalOrderVo orderVo) {

                // Null rows are skipped, leaving the recycled view with whatever it showed before.
                if (orderVo != null) {
                    // A missing customer name is still set as text but drawn in gray, while a
                    // named customer is drawn black.
                    if (StringUtils.isNotEmpty(orderVo.getCustomerName())) {
                        holder.setTextColor(R.id.txt_customer_name, DayReceiptActivity.this.getColorValue(R.color.common_text_black));
                    } else {
                        holder.setTextColor(R.id.txt_customer_name, DayReceiptActivity.this.getColorValue(R.color.gray_text));
                    }
                    holder.setText(R.id.txt_customer_name, orderVo.getCustomerName());
                    holder.setText(R.id.txt_date, orderVo.getReceiptDate());
                    // The status code is turned into display text by Utils.getDayReceiptStatus.
                    holder.setText(R.id.txt_status, Utils.getDayReceiptStatus(DayReceiptActivity.this, orderVo.getStatus()));
                    holder.setText(R.id.txt_code, orderVo.getCode());
                    holder.setText(R.id.txt_amount, orderVo.getReceiptMoney());
                    holder.setText(R.id.txt_receipts_person, orderVo.getOperatorName());
                    holder.setText(R.id.txt_fee, orderVo.getFeeMoney());
                    // Passes a padding of 12 and the adapter's current item count to the holder.
                    int pad = 12;
                    int count = getCount();
                    holder.setPadding(pad, count);
                }
            }
        };
    }

    /**
     * 预收款单列表适配器
     */
    private void createPreReceiptAdapter() {

        preReceiptAdapter = new CommonAdapter<PreReceiptVo>(this, R.layout.item_pre_receipt_list) {

            @Override
            public void convert(int position, ViewHolder holder, PreReceiptVo preReceiptVo) {

                if (preReceiptVo != null) {
                    // Unlike the receipt adapter, an empty customer name is replaced by the
                    // unknown-customer string, in gray.
                    if (StringUtils.isNotEmpty(preReceiptVo.getCustomerName())) {
                        holder.setTextColor(R.id.txt_customer_name, DayReceiptActivity.this.getColorValue(R.color.common_text_black));
                        holder.setText(R.id.txt_customer_name, preReceiptVo.getCustomerName());
                    } else {
                        holder.setTextColor(R.id.txt_customer_name, DayReceiptActivity.this.getColorValue(R.color.gray_text));
                        holder.setText(R.id.txt_customer_name, DayReceiptActivity.this.getString(R.string.unknown_customer));
                    }
                    holder.setText(R.id.txt_code, preReceiptVo.getCode());
                    // The pre-receipt date goes through setDate rather than setText.
                    holder.setDate(R.id.txt_date, preReceiptVo.getPreReceiptDate());
                    holder.setText(R.id.txt_pre_receipt_money, preReceiptVo.getPreReceiptMoney());
                    holder.setText(R.id.txt_receipts_person, preReceiptVo.getOperatorName());
                    holder.setText(R.id.txt_pre_receipt_balance, preReceiptVo.getBalance());
                    int pad = 12;
                    int count = getCount();
                    holder.setPadding(pad, count);
                }
            }
        };
    }

    private void initListView() {

        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_day_receipt);

        // Starts with the adapter for the mode read in initData; onClick swaps it later.
        if (preReceiptMode) {
            pullToRefreshListView.setAdapter(preReceiptAdapter);
        } else {
            pullToRefreshListView.setAdapter(receiptAdapter);
        }
        // BOTH enables pull-down and pull-up, which drive the two refreshListener paths.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
    }

    private void initEditText() {

        EditText etFind = (EditText) findViewById(R.id.et_find);
        // Each keyword from the listener becomes the new search text and restarts the current mode
        // at page 0.
        etFind.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;
                loadingData(0);
            }
        });
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Links the search box and the list so a row click can end editing through cancelEdit.
        editStatusManager = new EditStatusManager(this, etFind, pullToRefreshListView);
    }

    /**
     * Single entry point for every load: it highlights the tab that matches preReceiptMode and
     * then starts the matching loader with the given page.
     */
    private void loadingData(int pageIndex) {

        if (preReceiptMode) {
            selectTab(preReceiptTab, preReceiptTabRow);
            loadPreReceipts(pageIndex);
        } else {
            selectTab(saleReceiptTab, receiptTabRow);
            loadReceiptOrders(pageIndex);
        }
    }

    /**
     * 加载收款单列表数据
     */
    private void loadReceiptOrders(final int pageIndex) {
        // Branch precedence is tag "receipt_type" first, then salesman, then customer, then
        // neither. Only the first branch uses fieldFilters and the warehouse check; the others use
        // receiptTotalDay and dateFilterParameters.
        if (mTag != null && mTag.equals("receipt_type")) {
            String warehouseId = PrincipalUtils.getLastWarehouse(this);
            // The flag is true only when a last-used warehouse id is stored.
            boolean showCustomerAllocatedStock = StringUtils.isNotEmpty(warehouseId);
            receiptOrderTask = new LoadReceiptTotalOrderListAsyncTask(this, pageIndex, mKeyword, salesmanId,
                    showCustomerAllocatedStock, null, this.fieldFilters, null);
        } else if (StringUtils.isNotEmpty(salesmanId)) {
            //按业务员过滤
            receiptOrderTask = new LoadReceiptTotalOrderListAsyncTask(this, pageIndex, mKeyword,
                    receiptTotalDay, null, salesmanId, this.dateFilterParameters, null);
        } else if (StringUtils.isNotEmpty(customerId)) {
            //按客户过滤
            receiptOrderTask = new LoadReceiptTotalOrderListAsyncTask(this, pageIndex, mKeyword, receiptTotalDay, customerId,
                    this.dateFilterParameters, null);
        } else {
            receiptOrderTask = new LoadReceiptTotalOrderListAsyncTask(this, pageIndex, mKeyword, receiptTotalDay, null,
                    this.dateFilterParameters, null);
        }

        receiptOrderTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalOrderListAsyncTaskResult>() {

            @Override
            public void action(LoadReceiptTotalOrderListAsyncTaskResult loadBillingTotalOrderListAsyncTaskResult) {

                if (loadBillingTotalOrderListAsyncTaskResult != null) {
                    if (loadBillingTotalOrderListAsyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<ReceiptTotalOrderVo> receiptTotalOrderVos = loadBillingTotalOrderListAsyncTaskResult.getReceiptTotalOrderVos();
                        // Stored even when the page is empty, so the summary still updates when
                        // there are no more rows.
                        countVos = loadBillingTotalOrderListAsyncTaskResult.getCountVos();
                        // An empty page changes neither the adapter nor pageIndex; only a toast is
                        // shown, worded as no data for page 0 and no more data otherwise.
                        if (CollectionUtils.isEmpty(receiptTotalOrderVos)) {
                            if (pageIndex == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, loadBillingTotalOrderListAsyncTaskResult, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, loadBillingTotalOrderListAsyncTaskResult, R.string.no_more_data));
                            }
                        } else {
                            if (pageIndex == 0) {
                                receiptAdapter.notifyDataSetChanged(receiptTotalOrderVos);
                                DayReceiptActivity.this.pageIndex = 1;
                            } else {
                                receiptAdapter.addItems(receiptTotalOrderVos);
                                DayReceiptActivity.this.pageIndex++;
                            }
                        }
                        // Any earlier error view is hidden once a successful result arrives,
                        // whether it is empty or not.
                        loadErrorViewManager.hide();
                        // The summary is updated only when at least one count row came back, and
                        // then from the first row.
                        if (CollectionUtils.isNotEmpty(countVos)) {
                            CountVo countVo = countVos.get(0);
                            updateSummary(countVo);
                        }
                    } else {
                        // Non-success results go through the shared handler, which calls back with
                        // an error string to show in the error view.
                        AsyncTaskUtils.handleMessage(DayReceiptActivity.this, loadBillingTotalOrderListAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {

                            @Override
                            public void loadError(String errorString) {
                                showLoadError(errorString);
                            }
                        });
                    }
                } else {
                    // A null result is treated as a load failure with the generic loading-fail
                    // text.
                    showLoadError(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, loadBillingTotalOrderListAsyncTaskResult, R.string.loading_fail));
                }

                // Runs on every outcome so the pull indicator and the loading dialog never stay
                // visible.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            // Shows the error view with a retry that opens the loading dialog and reloads page 0
            // in whatever mode is active at the time of the click.
            public void showLoadError(String errorString) {

                loadErrorViewManager.show(errorString, new View.OnClickListener() {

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
        receiptOrderTask.execute();
    }

    /**
     * 加载预收款单列表数据
     */
    private void loadPreReceipts(final int pageIndex) {
        // Same precedence as the receipt loader except that there is no tag branch: salesman
        // first, then customer, then neither.
        if (StringUtils.isNotEmpty(salesmanId)) {
            preReceiptTask = new LoadReceiptTotalPreReceiptListAsyncTask(this, pageIndex, mKeyword,
                    receiptTotalDay, null, salesmanId, dateFilterParameters, null);
        } else if (StringUtils.isNotEmpty(customerId)) {
            preReceiptTask = new LoadReceiptTotalPreReceiptListAsyncTask(this, pageIndex, mKeyword,
                    receiptTotalDay, customerId, dateFilterParameters, null);
        } else {
            preReceiptTask = new LoadReceiptTotalPreReceiptListAsyncTask(this, pageIndex, mKeyword, receiptTotalDay,
                    dateFilterParameters, null);
        }

        preReceiptTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceiptTotalPreReceiptListAsyncTaskResult>() {

            @Override
            public void action(LoadReceiptTotalPreReceiptListAsyncTaskResult loadReceiptTotalPreReceiptListAsyncTaskResult) {

                if (loadReceiptTotalPreReceiptListAsyncTaskResult != null) {
                    if (loadReceiptTotalPreReceiptListAsyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<PreReceiptVo> preReceiptVos = loadReceiptTotalPreReceiptListAsyncTaskResult.getPreReceiptVos();
                        // The pre-receipt result carries a single count object, which may be null;
                        // updateSummary ignores null.
                        CountVo countVo = loadReceiptTotalPreReceiptListAsyncTaskResult.getCountVo();
                        // Empty pages behave as in the receipt loader: a toast only, with the list
                        // and pageIndex left as they were.
                        if (CollectionUtils.isEmpty(preReceiptVos)) {
                            if (pageIndex == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, loadReceiptTotalPreReceiptListAsyncTaskResult, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, loadReceiptTotalPreReceiptListAsyncTaskResult, R.string.no_more_data));
                            }
                        } else {
                            if (pageIndex == 0) {
                                preReceiptAdapter.notifyDataSetChanged(preReceiptVos);
                                DayReceiptActivity.this.pageIndex = 1;
                            } else {
                                preReceiptAdapter.addItems(preReceiptVos);
                                DayReceiptActivity.this.pageIndex++;
                            }
                        }
                        loadErrorViewManager.hide();
                        // Called on every success, including empty pages.
                        updateSummary(countVo);
                    } else {
                        AsyncTaskUtils.handleMessage(DayReceiptActivity.this, loadReceiptTotalPreReceiptListAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {

                            @Override
                            public void loadError(String errorString) {
                                showLoadError(errorString);
                            }
                        });
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DayReceiptActivity.this, loadReceiptTotalPreReceiptListAsyncTaskResult, R.string.loading_fail));
                }
                // Always stops the pull indicator and closes the loading dialog, whatever the
                // result.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();

            }

            public void showLoadError(String errorString) {

                loadErrorViewManager.show(errorString, new View.OnClickListener() {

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
        preReceiptTask.execute();
    }

    /**
     * Switches the summary bar between two layouts. Pre-receipt mode hides the entry count and fee
     * rows and shows the pre-receipt total; receipt mode makes them visible again, which is needed
     * after returning from the pre-receipt tab, and fills count, fee and net receipt. A null count
     * leaves the bar unchanged.
     */
    private void updateSummary(CountVo countVo) {

        if (countVo != null) {
            if (preReceiptMode) {
                findViewById(R.id.tv_entry_num).setVisibility(View.GONE);
                findViewById(R.id.txt_entry_num).setVisibility(View.GONE);
                findViewById(R.id.tv_all_fee).setVisibility(View.GONE);
                findViewById(R.id.txt_all_fee).setVisibility(View.GONE);
                allReceiptLabel.setText(R.string.total_pre_receipt_money_colon);
                // Money values are shown with grouped thousands, and the count as an integer.
                allReceiptText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getPreReceiptMoney()));
            } else {
                findViewById(R.id.tv_entry_num).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_entry_num).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_all_fee).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_all_fee).setVisibility(View.VISIBLE);
                allReceiptLabel.setText(R.string.all_net_receipt_colon);
                entryNumText.setText(NumberFormatUtils.formatToInteger(countVo.getTotalCount()));
                allFeeText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getFeeMoney()));
                allReceiptText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalReceiptMoney()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each tab sets the mode and swaps the adapter before the reload, so the callback fills
        // the adapter that is on screen.
        switch (v.getId()) {
            case R.id.tr_tag1://实收款
                preReceiptMode = false;
                pullToRefreshListView.setAdapter(receiptAdapter);
                break;
            case R.id.tr_tag2://预收款
                preReceiptMode = true;
                pullToRefreshListView.setAdapter(preReceiptAdapter);
                break;
            default:
                break;
        }
        // Runs for any id, including the default case, and always restarts at page 0 while keeping
        // the search keyword.
        loadingData(0);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Resets both tabs, leaving the sales tab black and the pre-receipt tab gray, then gives the
     * chosen tab the main color and the green underline.
     */
    private void selectTab(TextView textView, TableRow tableRow) {

        saleReceiptTab.setTextColor(getColorValue(R.color.common_text_black));
        preReceiptTab.setTextColor(getColorValue(R.color.gray_text));
        receiptTabRow.setBackgroundResource(R.color.normality_color);
        preReceiptTabRow.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getColorValue(R.color.main_color));
        tableRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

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
