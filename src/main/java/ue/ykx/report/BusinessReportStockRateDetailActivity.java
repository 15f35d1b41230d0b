/*
 * Shows one of three monthly detail lists from the business report (stock share, unsold days or
 * sellable days), picked by the "type" string in the intent, with money, quantity and sell-day
 * totals above the list. initData reads the month and type, then applyDateFilter builds a
 * one-element filter array for that month and starts a first-page load; the month dialog reuses
 * that same path. Each of the three load methods runs its own async task with the shared filters
 * and a page number, then replaces or appends adapter rows, refreshes the totals and clears the
 * refresh and loading indicators. The pageIndex and isLoading fields are shared by all load paths:
 * pageIndex is the next page to request, and isLoading stops pull-up and last-item paging from
 * starting a second load while one runs. The same mType string comparisons pick the load method,
 * the title, the quantity label and the meaning of each row's rate column.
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
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Calendar;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadBusinessAnalysisSellDaysDetailListAsyncTask;
import ue.core.report.asynctask.LoadBusinessAnalysisStockRateDetailListAsyncTask;
import ue.core.report.asynctask.LoadBusinessAnalysisUnsalableDaysDetailListAsyncTask;
import ue.core.report.asynctask.result.LoadBusinessAnalysisStockRateDetailListAsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisStockRateDetailListVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 描述:总经理报表主界面->库存占比，可销天数，滞销天数详情界面，根据传入的参数，判断加载哪一个界面的详细信息
 */
@NBSInstrumented
public class BusinessReportStockRateDetailActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;//listView
    private CommonAdapter<BusinessAnalysisStockRateDetailListVo> adapter;//适配器
    private FieldFilter[] filters;//根据时间选取每月的过滤器数组
    private Format monthFormat;//选择月份的（0x）格式形式
    /**
     * Holds milliseconds inside the chosen month; it stays 0 when the intent carries no "time"
     * extra, and the dialog only replaces it with a non-zero time.
     */
    private long selectedTime = 0;//选择的时间
    private TextView dateText;//显示所选月份的textView
    private TextView totalMoneyText;//总额的textView
    private TextView totalQtyText;//总量的textView
    private TextView qtyLabelText;// 数量的标签（库存数量，滞销天数，可销天数）
    private TextView totalSellDaysText;//可销，滞销天数总计
    /**
     * Next page to request when appending; a page-0 load sets it to 1 and each later successful
     * load adds one, so after the first page plus two appended pages it holds 3.
     */
    private int pageIndex = 0; //分页的页数
    private int currentYear;//当前年份，传到对话框中，用来判断当前年是不是需要重置
    /**
     * Zero-based like Calendar.MONTH, so March is stored as 2 and shown as "03" after adding one
     * and formatting with monthFormat.
     */
    private int month;//当前月份，传到对话框中，用来表示选中状态
    private String mType;//根据type不同判定加载不同界面的列表信息
    /**
     * Set true at the start of every load method and false as the first step of its callback on
     * every result; pull-up and last-item paging check it, while pull-down reloads start
     * regardless.
     */
    private boolean isLoading;//是否有加载请求正在进行
    //加载错误时显示的界面
    private LoadErrorViewManager loadErrorViewManager;
    //刷新的监听器
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        // Pull-down always reloads page 0 and replaces the rows; any mType other than the first
        // two strings, null included, falls through to the sell-days load.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            //根据mType的不同重新加载不同界面的加载
            if ("inventory_proportion".equals(mType)){
                loadStockRateDetail(0);
            }else if ("unsalable_days".equals(mType)){
                loadUnsalableDaysDetail(0);
            }else {
                loadSellDaysDetail(0);
            }
        }

        // Pull-up appends the page held in pageIndex and is skipped while a load is running, so
        // the same page is not requested twice.
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            if (isLoading) {
                return;
            }
            //根据mType的不同追加加载不同界面的加载
            if ("inventory_proportion".equals(mType)){
                loadStockRateDetail(pageIndex);
            }else if ("unsalable_days".equals(mType)){
                loadUnsalableDaysDetail(pageIndex);
            }else {
                loadSellDaysDetail(pageIndex);
            }
        }
    };

    /**
     * initData must run first because it reads the intent and already starts the first load
     * through applyDateFilter; that load's callback uses the adapter, list and error view that
     * initView creates right after.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_report_stock_rate_detail);
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 描述：UI初始化，并给界面上的列表加载数据
     **/
    private void initData() {
        // A missing "time" extra reads as 0 and a missing "type" extra as null, and both values
        // steer everything below.
        selectedTime = getIntent().getLongExtra("time", 0);
        mType = getIntent().getStringExtra("type");
        qtyLabelText = (TextView)findViewById(R.id.txt_qty_oc);
        dateText = (TextView) findViewById(R.id.txt_date);
        // Two-digit pattern so months render zero-padded, for example month index 2 plus one gives
        // "03".
        monthFormat = new DecimalFormat("00");
        // A time of 0 means no month was passed in the intent, so the current month is used. Both
        // branches set currentYear and month for the month dialog.
        if (selectedTime == 0) {
            currentYear = DateUtils.currentYear();
            month = DateUtils.currentMonth() - 1;//0为一月，所以要-1
            dateText.setText(currentYear + getString(R.string.year) + monthFormat.format(month + 1) + getString(R.string.month2));
            // Filters by the first instant of the current month, which also starts the first
            // page-0 load for this mode.
            applyDateFilter(DateUtils.getFirstSecondOfThisMonth().getTime());
        } else {
            // Splits the passed time into year and zero-based month so the label and the dialog's
            // preselection match it; the raw time, not a month start, goes into the filter.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(selectedTime);
            int year = calendar.get(Calendar.YEAR);
            int monthOfYear = calendar.get(Calendar.MONTH);
            currentYear = year;
            month = monthOfYear;
            dateText.setText(year + getString(R.string.year) + monthFormat.format(monthOfYear + 1) + getString(R.string.month2));
            applyDateFilter(selectedTime);
        }
        //根据type选取不同的界面显示内容
        if (StringUtils.isNotEmpty(mType)) {
            //标题，库存数量显示
            if ("inventory_proportion".equals(mType)) {
                // Each mode sets a fixed title and the quantity column label; when mType is empty
                // neither is set and the layout defaults stay.
                setTitle("\u5e93\u5b58\u5360\u6bd4\u8be6\u60c5");
                qtyLabelText.setText(R.string.qty_oc);
                //标题，滞销天数显示
            } else if ("unsalable_days".equals(mType)) {
                setTitle("\u6ede\u9500\u5929\u6570\u8be6\u60c5");
                qtyLabelText.setText(R.string.unsold_days);
                //标题，可销天数显示
            } else {
                setTitle("\u53ef\u9500\u5929\u6570\u8be6\u60c5");
                qtyLabelText.setText(R.string.sale_day);
            }
        }

    }

    /**
     * 描述：点击或刷新实现的监听事件
     **/
    private void initView() {
        showBackKey();
        initTextViews();
        setClickListeners();
        initAdapter();
        // initListView runs before the error manager is built, because that manager is created
        // around listView and needs it assigned.
        initListView();
        //加载错误时显示的界面
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void initTextViews() {
        totalMoneyText = (TextView) findViewById(R.id.txt_qty_money);
        totalQtyText = (TextView) findViewById(R.id.txt_inventory_number);
        totalSellDaysText = (TextView) findViewById(R.id.txt_sale_day);
    }

    private void setClickListeners() {
        // Only the month picker icon is wired to this activity as click listener, which is why
        // onClick handles a single id.
        setViewClickListener(R.id.iv_time_select, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Clicks from any other view id match no case and do nothing besides the instrumentation
        // enter and exit calls.
        switch (v.getId()) {
            case R.id.iv_time_select:
                showDateDialog();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initAdapter() {
        // Every row uses one layout; name, mixed quantity and money are bound the same way in all
        // modes, and only the rate column changes meaning.
        adapter = new CommonAdapter<BusinessAnalysisStockRateDetailListVo>(this, R.layout.item_stock_rate_detail) {

            //列表中的项的布局的绑定，大致分为商品名称，数量，金额
            //根据mType的不同展示不同的内容
            @Override
            public void convert(int position, ViewHolder holder, BusinessAnalysisStockRateDetailListVo item) {
                holder.setText(R.id.txt_goods_name, item.getName());
                holder.setText(R.id.txt_number, item.getMixQty());
                // Money is shown with thousands grouping; the false flag is passed through as is
                // to the formatter.
                holder.setText(R.id.txt_money_wan,
                        NumberFormatUtils.formatToGroupThousandDecimal(item.getEndMoney(), false));
                if (StringUtils.isNotEmpty(mType)) {
                    if ("inventory_proportion".equals(mType)) {
                        // Stock share shows the rate with two decimals and a percent suffix, while
                        // the unsold and sellable modes show whole-number day counts; with an
                        // empty mType this column is not set at all.
                        holder.setText(R.id.txt_qty_rate,
                                NumberFormatUtils.formatToDecimal(item.getStockRate(), 2) + getString(R.string.per_cent));
                    } else if ("unsalable_days".equals(mType)) {
                        holder.setText(R.id.txt_qty_rate, NumberFormatUtils.formatToInteger(item.getNoOrderDays()));
                    } else {
                        holder.setText(R.id.txt_qty_rate, NumberFormatUtils.formatToInteger(item.getSellDays()));
                    }
                }
                // Backgrounds alternate by absolute position, rows 0, 2, 4 gray and odd rows
                // green, so the striping carries on across appended pages.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.bg_gray);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.bg_detail_green);
                }
            }
        };
    }

    private void initListView() {
        //设定监听器和数据的整合
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_stock_rate_detail);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which appends the page in
        // pageIndex.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row also asks for the next page, unless a load is already
                // running.
                if (isLoading) {
                    return;
                }
                // Unlike the pull listeners, this path does nothing when mType is empty.
                if (StringUtils.isNotEmpty(mType)) {
                    if ("inventory_proportion".equals(mType)) {
                        loadStockRateDetail(pageIndex);
                    } else if ("unsalable_days".equals(mType)) {
                        loadUnsalableDaysDetail(pageIndex);
                    } else {
                        loadSellDaysDetail(pageIndex);
                    }
                }
            }
        });
    }

    /**
     * 描述：弹出日期选择对话框，选择日期
     **/
    public void showDateDialog() {
        // currentYear and month preselect the dialog; its callback gets a time inside the chosen
        // month, and a time of 0 is ignored, leaving the label, fields and list as they were.
        DialogUtils.showSelectMonth(this, currentYear, month,
                new DialogUtils.SelectMonthCallback() {
                    @Override
                    public void callback(long time) {
                        if (time != 0) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(time);
                            int year = calendar.get(Calendar.YEAR);
                            // This local month shadows the field, so the field is written through
                            // the outer-class reference two lines below.
                            int month = calendar.get(Calendar.MONTH);
                            dateText.setText(year + getString(R.string.year) + monthFormat.format(month + 1) + getString(R.string.month2));
                            currentYear = year;
                            BusinessReportStockRateDetailActivity.this.month = month;
                            selectedTime = time;
                            // Rebuilds the filter for the new month and reloads page 0, replacing
                            // the current rows.
                            applyDateFilter(time);
                        }
                    }
                });
    }

    /**
     * 描述：根据时间和type重新进行信息加载显示
     **/
    private void applyDateFilter(long time) {
        // With an empty mType nothing is filtered or loaded and filters keeps whatever it held
        // before.
        if (StringUtils.isNotEmpty(mType)) {
            //根据type,对数据进行重新筛选并给过滤器赋值
            //并调用方法刷新界面
            if ("inventory_proportion".equals(mType)) {
                filters = new FieldFilter[1];
                // The filter object is a static field of the task class, so the same instance is
                // reused: setValue overwrites its value on each call before it goes into a fresh
                // one-element array.
                LoadBusinessAnalysisStockRateDetailListAsyncTask.selectDateFieldFilter.setValue(time);
                filters[0] = LoadBusinessAnalysisStockRateDetailListAsyncTask.selectDateFieldFilter;
                // Page 0 makes the callback replace the list and reset pageIndex to 1 rather than
                // append.
                loadStockRateDetail(0);
            } else if ("unsalable_days".equals(mType)) {
                filters = new FieldFilter[1];
                LoadBusinessAnalysisUnsalableDaysDetailListAsyncTask.selectDateFieldFilter.setValue(time);
                filters[0] = LoadBusinessAnalysisUnsalableDaysDetailListAsyncTask.selectDateFieldFilter;
                loadUnsalableDaysDetail(0);
            } else {
                filters = new FieldFilter[1];
                LoadBusinessAnalysisSellDaysDetailListAsyncTask.selectDateFieldFilter.setValue(time);
                filters[0] = LoadBusinessAnalysisSellDaysDetailListAsyncTask.selectDateFieldFilter;
                loadSellDaysDetail(0);
            }
        }
    }

    /**
     * 描述：加载滞销天数的列表
     * 参数：
     * pageIndex：分页加载的页码，0表示重新加载
     **/
    private void loadUnsalableDaysDetail(final int pageIndex) {
        // The loading dialog and isLoading are set before the task starts; the callback undoes
        // both once the result arrives, whether it succeeded or failed.
        showLoading();
        isLoading = true;
        LoadBusinessAnalysisUnsalableDaysDetailListAsyncTask loadUnsalableDayDetailListAsyncTask =
                new LoadBusinessAnalysisUnsalableDaysDetailListAsyncTask(this, filters, pageIndex);
        loadUnsalableDayDetailListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBusinessAnalysisStockRateDetailListAsyncTaskResult>() {
            @Override
            public void action(LoadBusinessAnalysisStockRateDetailListAsyncTaskResult result) {
                // Cleared before any result checks so paging is unblocked again even when the
                // result is an error.
                isLoading = false;
                if (result != null) {
                    // A non-zero status changes neither the list nor the totals and shows the error
                    // like a null result. The refresh and loading indicators are cleared below.
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        //取数据记录重新赋值
                        BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo = result.getBusinessAnalysisStockRateDetailListVo();
                        // Tests the parameter, not the field: page 0 resets the field to 1 and
                        // replaces the rows, any other page increments it and appends, so loading
                        // page 1 moves the field from 1 to 2.
                        if (pageIndex == 0) {
                            BusinessReportStockRateDetailActivity.this.pageIndex = 1;
                            // Unsalable mode reads getUnsalableList from the shared result type;
                            // the other modes read getRecordList or getSellDaysList instead.
                            adapter.notifyDataSetChanged(businessAnalysisStockRateDetailListVo.getUnsalableList());
                        } else {
                            BusinessReportStockRateDetailActivity.this.pageIndex++;
                            adapter.addItems(businessAnalysisStockRateDetailListVo.getUnsalableList());
                        }
                        // An empty page keeps the rows already shown and only shows a toast: the
                        // no-data text for a first page, the no-more-data text for later ones.
                        if (CollectionUtils.isEmpty(businessAnalysisStockRateDetailListVo.getUnsalableList())) {
                            if (pageIndex == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.
                                        getMessageString(BusinessReportStockRateDetailActivity.this, result,
                                                R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.
                                        getMessageString(BusinessReportStockRateDetailActivity.this, result,
                                                R.string.no_more_data));
                            }
                        }
                        // Totals are refreshed from every successful page, appended ones included,
                        // so they reflect the latest response.
                        updateUnsalableTotals(businessAnalysisStockRateDetailListVo);
                        loadErrorViewManager.hide();
                    } else {
                        // Only a failed first page swaps in the error view with a retry that
                        // reloads page 0; a failed later page keeps the current rows and just
                        // shows a toast.
                        if (pageIndex == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this, result, R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this, result, R.string.loading_fail));
                    }
                } else {
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this,
                                null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this,
                            null, R.string.loading_fail));
                }
                // Reached after success and after both failure branches, ending the pull indicator
                // and the loading dialog.
                listView.onRefreshComplete();
                dismissLoading();
            }

            /**加载错误提示框**/
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadUnsalableDaysDetail(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });

        // The callback is attached before execute, so the result always has a handler.
        loadUnsalableDayDetailListAsyncTask.execute();
    }

    /**
     * 描述：当数据为空时显示为0
     **/
    private void updateUnsalableTotals(BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo){
        // A null detail object is swapped for a new empty one, so each total is still formatted
        // from its getters instead of being skipped.
        if (businessAnalysisStockRateDetailListVo == null){
            businessAnalysisStockRateDetailListVo = new BusinessAnalysisStockRateDetailListVo();
        }
        totalMoneyText.setText(formatTotalMoney(businessAnalysisStockRateDetailListVo.getTotalStockMoney()));
        totalQtyText.setText(NumberFormatUtils.formatToInteger(businessAnalysisStockRateDetailListVo.getTotalStockQty()));
        totalSellDaysText.setText(NumberFormatUtils.formatToInteger(businessAnalysisStockRateDetailListVo.getTotalSellDays()));
    }

    /**
     * 描述：加载库存占比的列表
     * 参数：
     * pageIndex：分页加载的页码，0表示重新加载
     **/
    private void loadStockRateDetail(final int pageIndex) {
        // Same flow as loadUnsalableDaysDetail, but with the stock-share task, the record list and
        // totals through updateTotals.
        showLoading();
        isLoading = true;
        LoadBusinessAnalysisStockRateDetailListAsyncTask loadStockRataDetailListAsyncTask =
                new LoadBusinessAnalysisStockRateDetailListAsyncTask(this, filters, pageIndex);
        loadStockRataDetailListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBusinessAnalysisStockRateDetailListAsyncTaskResult>() {
            @Override
            public void action(LoadBusinessAnalysisStockRateDetailListAsyncTaskResult result) {
                isLoading = false;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        //取数据记录重新赋值
                        BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo = result.getBusinessAnalysisStockRateDetailListVo();
                        if (pageIndex == 0) {
                            BusinessReportStockRateDetailActivity.this.pageIndex = 1;
                            // In this mode rows come from getRecordList, replaced on page 0 and
                            // appended otherwise.
                            adapter.notifyDataSetChanged(businessAnalysisStockRateDetailListVo.getRecordList());
                        } else {
                            BusinessReportStockRateDetailActivity.this.pageIndex++;
                            adapter.addItems(businessAnalysisStockRateDetailListVo.getRecordList());
                        }
                        // Same empty-page rule: rows already shown stay, and the toast text
                        // depends on whether this was the first page.
                        if (CollectionUtils.isEmpty(businessAnalysisStockRateDetailListVo.getRecordList())) {
                            if (pageIndex == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.
                                        getMessageString(BusinessReportStockRateDetailActivity.this, result,
                                                R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.
                                        getMessageString(BusinessReportStockRateDetailActivity.this, result,
                                                R.string.no_more_data));
                            }
                        }
                        updateTotals(businessAnalysisStockRateDetailListVo);
                        loadErrorViewManager.hide();
                    } else {
                        // A failed first page shows the error view with a retry; later pages only
                        // show a toast.
                        if (pageIndex == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this, result, R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this, result, R.string.loading_fail));
                    }
                } else {
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this,
                                null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this,
                            null, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            /**加载错误提示框**/
            public void showLoadError(String message) {
                // Retry reloads the stock-share list from page 0.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadStockRateDetail(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });

        loadStockRataDetailListAsyncTask.execute();
    }

    /**
     * 描述：当数据为空时显示为0
     **/
    private void updateTotals(BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo){
        // A null detail object becomes an empty one, so the three totals are still written from
        // its getters.
        if (businessAnalysisStockRateDetailListVo == null){
            businessAnalysisStockRateDetailListVo = new BusinessAnalysisStockRateDetailListVo();
        }
        totalMoneyText.setText(formatTotalMoney(businessAnalysisStockRateDetailListVo.getTotalStockMoney()));
        totalQtyText.setText(NumberFormatUtils.formatToInteger(businessAnalysisStockRateDetailListVo.getTotalStockQty()));
        totalSellDaysText.setText(NumberFormatUtils.formatToInteger(businessAnalysisStockRateDetailListVo.getTotalSellDays()));
    }
    /**
     * 描述：加载可销天数的列表
     * 参数：
     * pageIndex：分页加载的页码，0表示重新加载
     **/
    private void loadSellDaysDetail(final int pageIndex) {
        // Same flow as the other two loaders, using the sell-days task and getSellDaysList, with
        // totals through updateTotals.
        showLoading();
        isLoading = true;
        LoadBusinessAnalysisSellDaysDetailListAsyncTask loadSellDaysDetailListAsyncTask =
                new LoadBusinessAnalysisSellDaysDetailListAsyncTask(this, filters, pageIndex);
        loadSellDaysDetailListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBusinessAnalysisStockRateDetailListAsyncTaskResult>() {
            @Override
            public void action(LoadBusinessAnalysisStockRateDetailListAsyncTaskResult result) {
                isLoading = false;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        //取数据记录重新赋值
                        BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo = result.getBusinessAnalysisStockRateDetailListVo();
                        if (pageIndex == 0) {
                            BusinessReportStockRateDetailActivity.this.pageIndex = 1;
                            // Sell-days rows replace the list on page 0 and are appended on later
                            // pages.
                            adapter.notifyDataSetChanged(businessAnalysisStockRateDetailListVo.getSellDaysList());
                        } else {
                            BusinessReportStockRateDetailActivity.this.pageIndex++;
                            adapter.addItems(businessAnalysisStockRateDetailListVo.getSellDaysList());
                        }
                        if (CollectionUtils.isEmpty(businessAnalysisStockRateDetailListVo.getSellDaysList())) {
                            if (pageIndex == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.
                                        getMessageString(BusinessReportStockRateDetailActivity.this, result,
                                                R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.
                                        getMessageString(BusinessReportStockRateDetailActivity.this, result,
                                                R.string.no_more_data));
                            }
                        }
                        updateTotals(businessAnalysisStockRateDetailListVo);
                        loadErrorViewManager.hide();
                    } else {
                        // As in the other modes, only a first-page failure brings up the retry
                        // view.
                        if (pageIndex == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this, result, R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this, result, R.string.loading_fail));
                    }
                } else {
                    if (pageIndex == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this,
                                null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportStockRateDetailActivity.this,
                            null, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            /**加载错误提示框**/
            public void showLoadError(String message) {
                // Retry reloads the sell-days list from page 0.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadSellDaysDetail(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });

        loadSellDaysDetailListAsyncTask.execute();
    }
    /**返回SpannableStringBuilder用来控制单位大小的变换**/
    private SpannableStringBuilder formatTotalMoney(BigDecimal totalMoney) {
        // Formats the total with the smart thousands grouping from NumberFormatUtils and wraps it
        // so a size span can be applied.
        String value = NumberFormatUtils.formatToSmartGroupThousandDecimal(totalMoney);
        SpannableStringBuilder ssb = new SpannableStringBuilder(value);
        // When the text contains the ten-thousand unit string, only the final character is shrunk
        // to text_small; for a 6-character value the span covers index 5 up to 6.
        if (value.contains(getString(R.string.ten_thousand))) {
            ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * This and the lifecycle overrides below only wrap the super call in instrumentation hooks and
     * add no screen behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Begin and end hooks bracket super.onRestart so the restart is timed as one span.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Begin and end hooks bracket super.onResume.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The start is reported to the application state monitor before super.onStart runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported to the application state monitor before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
