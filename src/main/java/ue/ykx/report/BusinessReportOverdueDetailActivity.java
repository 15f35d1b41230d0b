/*
 * Shows one customer's overdue receivable orders from a start date onward, page by page, with five
 * sortable columns and a summary row. The customer id, name and date come from the launching
 * intent. The date, or the first second of the current month when absent, becomes the single query
 * filter, and each sort button selects a predefined ascending or descending order array. Every
 * date or sort change reloads page 0 through loadData, which runs the list task and on success
 * replaces or appends rows, advances the pageIndex field and rewrites the summary. The footer view
 * requests the next page using the same shared filters, orders and pageIndex.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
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

import java.math.BigDecimal;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadBusinessAnalysisFinanceDetailListAsyncTask;
import ue.core.report.asynctask.result.LoadBusinessAnalysisFinanceListAsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisFinanceListVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * The annotation and the _nbs_trace field belong to the tracing library, whose hooks wrap the
 * lifecycle, key and click methods below.
 */
@NBSInstrumented
public class BusinessReportOverdueDetailActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    // 页码
    private int pageIndex = 0;
    // 用户选中的起始日期
    private long selectedDate;
    // 客户ID
    private String customerId;
    // 客户名称
    private String customerName;
    // 加载错误 UI 管理器
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Set here, and not only in initDefaultSort, because initData already starts the first load
     * before initView runs. The first request therefore sorts by overdue days descending.
     */
    private FieldOrder[] fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.overdueDayDescOrders;
    /**
     * Rebuilt by filterByDate before every page-0 load, and always holds exactly one element: the
     * start-date filter.
     */
    private FieldFilter[] fieldFilters;
    private OrderButton orderDateButton;
    private OrderButton orderNumberButton;
    private OrderButton orderAmountButton;
    private OrderButton confiscatedMoneyButton;
    private OrderButton overdueDatesButton;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private CommonAdapter<BusinessAnalysisFinanceListVo> adapter;
    private View footerView;
    private TextView overdueReceivableView;
    private TextView nowArrearsView;
    private TextView receiptsMoneyView;

    // 当前选中的排序按钮
    private OrderButton selectedOrderButton;
    // 下拉刷新回调函数
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
                    // Pulling only hides the indicator and requests no data. loadData also calls
                    // onRefreshComplete whenever a task finishes.
                    pullToRefreshListView.onRefreshComplete();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_overdue_detail);
        // initData runs before initView and already starts a page-0 request. The result callback
        // later uses the adapter, footer and error manager that initView creates.
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 从Intent中获取查询条件
     */
    private void initData() {
        // A missing or zero extra means no date was chosen, and the start date then falls back to
        // the first second of the current month.
        selectedDate = getIntent().getLongExtra("time_date", 0);
        customerName = getIntent().getStringExtra("customer_name");
        customerId = getIntent().getStringExtra("customer_id");
        setTitle(customerName);
        if (selectedDate == 0) filterByDate(DateUtils.getFirstSecondOfThisMonth().getTime());
        else filterByDate(selectedDate);
    }

    private void initView() {
        showBackKey();
        bindViews();
        initClick();
        initAdapter();
        initListView();
        initDefaultSort();
        // Created last, after pullToRefreshListView exists, because the manager is bound to that
        // list view.
        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
    }

    private void bindViews() {
        overdueReceivableView = ((TextView) findViewById(R.id.txt_overdue_receivable));
        nowArrearsView = (TextView) findViewById(R.id.txt_now_arrears);
        receiptsMoneyView = (TextView) findViewById(R.id.txt_receipts_money);
        orderDateButton = (OrderButton) findViewById(R.id.tv_order_date);
        orderNumberButton = (OrderButton) findViewById(R.id.tv_order_number);
        orderAmountButton = (OrderButton) findViewById(R.id.tv_order_amount);
        confiscatedMoneyButton = (OrderButton) findViewById(R.id.tv_confiscated_money);
        overdueDatesButton = (OrderButton) findViewById(R.id.tv_overdue_dates);
        orderDateButton.setText(R.string.order_date);
        orderNumberButton.setText(R.string.order_number);
        orderAmountButton.setText(R.string.order_amount);
        confiscatedMoneyButton.setText(R.string.confiscated_money);
        overdueDatesButton.setText(R.string.overdue_dates);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<BusinessAnalysisFinanceListVo>(this, R.layout.item_business_analsis_overdue_detail) {
            @Override
            public void convert(int position, ViewHolder holder, BusinessAnalysisFinanceListVo businessAnalysisVo) {
                holder.setText(R.id.txt_order_date, businessAnalysisVo.getOrderDate());
                holder.setText(R.id.txt_order_number, businessAnalysisVo.getCode());
                holder.setText(R.id.txt_order_amount, formatMoney(businessAnalysisVo.getReceivableMoney()));
                holder.setText(R.id.txt_confiscated_money, formatMoney(businessAnalysisVo.getOverdueMoney()));
                holder.setText(R.id.txt_overdue_dates, NumberFormatUtils.formatToInteger(businessAnalysisVo.getOverdueDay()));
                // Alternates row colours: positions 0, 2 and 4 get main_background, and positions
                // 1, 3 and 5 get background_gray.
                if (position % 2 == 0) holder.setBackground(R.id.layout_back, R.color.main_background);
                else holder.setBackground(R.id.layout_back, R.color.background_gray);
            }
        };
    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_overdue_detail);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setShowBackTop(true);
        // BOTH allows pulling from the top and the bottom, but either pull only runs
        // refreshListener.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        footerView = View.inflate(this, R.layout.footer_report, null);
        // The footer works as a load-more button. After the first successful load the pageIndex
        // field is 1, so the first footer click requests page 1.
        pullToRefreshListView.addFooterView(footerView);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Reads the field rather than a parameter, so each successful append moves the
                // next click one page further.
                loadData(pageIndex);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void initClick() {
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.tv_order_date, this);
        setViewClickListener(R.id.tv_order_number, this);
        setViewClickListener(R.id.tv_order_amount, this);
        setViewClickListener(R.id.tv_confiscated_money, this);
        setViewClickListener(R.id.tv_overdue_dates, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_confiscated_money:
                sortByButton(confiscatedMoneyButton);
                break;
            case R.id.tv_order_amount:
                sortByButton(orderAmountButton);
                break;
            case R.id.tv_order_date:
                sortByButton(orderDateButton);
                break;
            case R.id.tv_order_number:
                sortByButton(orderNumberButton);
                break;
            case R.id.tv_overdue_dates:
                sortByButton(overdueDatesButton);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initDefaultSort() {
        fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.overdueDayDescOrders;
        // Looks up the same view that overdueDatesButton holds. It gets a down arrow and is marked
        // checked to match overdueDayDescOrders, which is also the field initialiser's value.
        OrderButton button = (OrderButton) findViewById(R.id.tv_overdue_dates);
        button.orderSelectOn(R.mipmap.arrow_desc);
        button.setChecked(true);
        selectedOrderButton = button;
    }

    /**
     * Picks the order array from the button's checked state and id: checked selects the Desc array
     * and the down arrow, unchecked selects the Ase array and the up arrow. An id with no case
     * keeps the current fieldOrders. The previously selected button is switched off, and the list
     * then reloads from page 0 using the same date fallback as initData.
     */
    private void sortByButton(OrderButton orderButton) {
        int drawableResId = 0;
        if (orderButton.isChecked()) {
            drawableResId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.tv_confiscated_money:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.overdueMoneyDescOrders;
                    break;
                case R.id.tv_order_amount:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.receivableMoneyDescOrders;
                    break;
                case R.id.tv_order_date:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.orderDateDescOrders;
                    break;
                case R.id.tv_order_number:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.codeDescOrders;
                    break;
                case R.id.tv_overdue_dates:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.overdueDayDescOrders;
                    break;
            }
        } else {
            drawableResId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.tv_confiscated_money:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.overdueMoneyAseOrders;
                    break;
                case R.id.tv_order_amount:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.receivableMoneyAseOrders;
                    break;
                case R.id.tv_order_date:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.orderDateAseOrders;
                    break;
                case R.id.tv_order_number:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.codeAseOrders;
                    break;
                case R.id.tv_overdue_dates:
                    fieldOrders = LoadBusinessAnalysisFinanceDetailListAsyncTask.overdueDayAseOrders;
                    break;
            }
        }
        // When the same button is clicked again, orderSelectOff is skipped, so its selection is
        // not cleared just before the new arrow is applied.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) selectedOrderButton.orderSelectOff();
        orderButton.orderSelectOn(drawableResId);
        selectedOrderButton = orderButton;
        if (selectedDate == 0) filterByDate(DateUtils.getFirstSecondOfThisMonth().getTime());
        else filterByDate(selectedDate);
    }

    /**
     * 按起始日期过滤数据
     */
    private void filterByDate(long startTime) {
        // The array is new each time, but its one element is a static filter on the task class.
        // Its value is overwritten here, so the last start date stays on that shared object.
        fieldFilters = new FieldFilter[1];
        LoadBusinessAnalysisFinanceDetailListAsyncTask.selectDateFieldFilter.setValue(startTime);
        fieldFilters[0] = LoadBusinessAnalysisFinanceDetailListAsyncTask.selectDateFieldFilter;
        // Always requests page 0, which replaces the list rather than appending to it.
        loadData(0);
    }

    /**
     * 加载数据
     */
    private void loadData(final int pageIndex) {
        showLoading();
        LoadBusinessAnalysisFinanceDetailListAsyncTask task = new LoadBusinessAnalysisFinanceDetailListAsyncTask(
                this, customerId, fieldFilters, fieldOrders, pageIndex);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBusinessAnalysisFinanceListAsyncTaskResult>() {
            @Override
            public void action(LoadBusinessAnalysisFinanceListAsyncTaskResult result) {
                if (result != null) {
                    // A non-zero status leaves the list, footer and summary as they were and shows
                    // the error like a null result.
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        BusinessAnalysisFinanceListVo detailVo = result.getBusinessAnalysisFinanceListVo();
                        // Page 0 replaces all rows and sets the next page to 1. The footer is
                        // shown again even when the list is empty, for example after an earlier
                        // empty append hid it.
                        if (pageIndex == 0) {
                            BusinessReportOverdueDetailActivity.this.pageIndex = 1;
                            adapter.notifyDataSetChanged(detailVo.getOverdueCustomerDetailList());
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            // Each successful append advances the field by one, even for an empty
                            // page. An empty page also hides the footer, so no further page can be
                            // requested until a page-0 reload shows it again.
                            BusinessReportOverdueDetailActivity.this.pageIndex++;
                            adapter.addItems(detailVo.getOverdueCustomerDetailList());
                            if (CollectionUtils.isEmpty(detailVo.getOverdueCustomerDetailList())) {
                                footerView.setVisibility(View.GONE);
                            }
                        }
                        // An empty page only shows a toast: no_data for the first page,
                        // no_more_data for later ones. The summary below is still refreshed.
                        if (CollectionUtils.isEmpty(detailVo.getOverdueCustomerDetailList())) {
                            if (pageIndex == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        BusinessReportOverdueDetailActivity.this, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        BusinessReportOverdueDetailActivity.this, result, R.string.no_more_data));
                            }
                        }
                        // The totals come from the same result object as the rows, so every
                        // successful load, including appends, rewrites them.
                        showSummary(detailVo);
                        loadErrorViewManager.hide();
                    } else {
                        // Only a failed first page replaces the list with the error view. A failed
                        // append keeps the existing rows and the field's page number, so the
                        // footer retries the same page.
                        if (pageIndex == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(BusinessReportOverdueDetailActivity.this, result, R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportOverdueDetailActivity.this, result, R.string.loading_fail));
                    }
                } else {
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(BusinessReportOverdueDetailActivity.this,
                                null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportOverdueDetailActivity.this,
                            null, R.string.loading_fail));
                }
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            // The retry action reloads from page 0 with whatever filters and orders are current at
            // click time.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 显示应收汇总
     */
    private void showSummary(BusinessAnalysisFinanceListVo financeListVo) {
        // A null value object is replaced by an empty one, so all three summary fields are still
        // set. formatMoney then receives whatever the empty object's getters return.
        if (financeListVo == null) financeListVo = new BusinessAnalysisFinanceListVo();
        overdueReceivableView.setText(formatMoney(financeListVo.getOverdueMoney()));
        nowArrearsView.setText(formatMoney(financeListVo.getShippedOrderMoney()));
        receiptsMoneyView.setText(formatMoney(financeListVo.getReceiptMoney()));
    }

    /**
     * 格式化金额
     */
    private SpannableStringBuilder formatMoney(BigDecimal bigDecimal) {
        String moneyStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(bigDecimal);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(moneyStr);
        // When the formatted amount contains the ten_thousand unit string, the span shrinks only
        // the final character to text_small, where the unit is expected. For a five-character
        // result, the span covers index 4 to 5.
        if (moneyStr.contains(this.getString(R.string.ten_thousand))) {
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to the tracing library before normal handling, and returns the
        // superclass's result unchanged.
        String className = this.getClass().getName();
        NBSActionInstrumentation.onKeyDownAction(keyCode, className);
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Each lifecycle override below brackets its super call with the tracing library's begin and
	 * end calls. onStart and onStop also report the activity to the application state monitor.
	 */
	@Override
    protected void onRestart() {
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
