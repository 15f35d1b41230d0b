/*
 * Shows one month's sales per customer in a pull-to-refresh list, under a header with the month's
 * total, the comparison total and the change rate. A statistics extra of "hb" selects
 * month-over-month figures; any other value selects year-over-year figures. At launch, initData
 * reads the intent extras, picks the month, sets the shared date filter and requests page 0, and
 * initView then builds the title, adapter, list and error view. Every request goes through
 * loadSaleDetails. Its callback replaces the rows when loadType is 0 and appends them otherwise,
 * refreshes the header, and updates the shared pageIndex and isLoading state. The month picker,
 * pull gestures, end-of-list scrolling and the retry button all feed into loadByDate or
 * loadSaleDetails.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadBusinessAnalysisSaleDetailAsyncTask;
import ue.core.report.asynctask.result.LoadBusinessAnalysisSaleDetailAsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisSaleDetailVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 经营分析-销售环比/同比详情界面
 */
@NBSInstrumented
public class BusinessReportSaleDetailActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**statistics 统计方式（环比：hb，否则为同比）*/
    private String statisticsType = "";
    /**intent 中的 trend 参数*/
    private String trendType = "";
    /**分页*/
    private int pageIndex = 0;
    /**
     * Set before each request and cleared first thing in its callback; the last-item and pull-up
     * handlers skip appending while it is true, so the same next page is not requested twice.
     */
    private boolean isLoading;//是否有加载请求正在进行
    private TextView monthSaleText;
    private TextView lastMonthSaleText;
    private TextView roseIncreaseText;
    private PullToRefreshSwipeMenuListView saleDetailList;
    private CommonAdapter<BusinessAnalysisSaleDetailVo> adapter;
    private LoadErrorViewManager loadErrorManager;
    private TextView lastMonthSalesText;
    /**
     * year and month hold the month shown in the date label and handed to the month dialog; month
     * is 0-based like Calendar.MONTH, so the label adds one back.
     */
    private int year;
    private int month;
    private TextView dateText;
    private Format monthFormat;
    /**
     * Built by loadByDate and reused by every later request, appended pages included, so paging
     * stays on the chosen month until another date is picked.
     */
    private FieldFilter[] dateFilters;
    /**
     * Millisecond time from the intent; it is 0 when the extra is absent, which selects the
     * current month.
     */
    private long selectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_report_sale_detail);
        // initData runs before initView and already starts the first request; its callback uses
        // adapter, saleDetailList and loadErrorManager, which initView assigns next.
        initData();
        initView();
        //执行onCreate的自定义埋点
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化参数及字段
     */
    private void initData() {
        // statisticsType may be null; every later check uses "hb".equals(...), so null is treated
        // like any other non-"hb" value.
        statisticsType = getIntent().getStringExtra("statistics");
        trendType = getIntent().getStringExtra("trend");
        //从选择日期跳转来
        selectedTime = getIntent().getLongExtra("time",0);
        //日期控件
        dateText = (TextView) findViewById(R.id.txt_date);
        //日期格式化
        monthFormat = new DecimalFormat("00");
        if(selectedTime==0){
            year = DateUtils.currentYear();
            // month is kept 0-based here, as in the else branch; the label formats month+1 with
            // the "00" pattern, so month 3 shows as 04.
            month = DateUtils.currentMonth()-1;
            dateText.setText(year + getString(R.string.year)+monthFormat.format(month+1)+ getString(R.string.month2));
            // The current month is requested by its first second; loadByDate stores that in the
            // filter and fetches page 0.
            loadByDate(DateUtils.getFirstSecondOfThisMonth().getTime());
        }else{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(selectedTime);
            // The fields are set here so that the month dialog opens on the selected month.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            dateText.setText(year + getString(R.string.year)+monthFormat.format(month+1)+ getString(R.string.month2));
            loadByDate(selectedTime);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        lastMonthSalesText = ((TextView) findViewById(R.id.tv_last_month_sales));
        // Only the exact string "hb" chooses the month-over-month title and column label;
        // everything else, null included, gets the year-over-year ones.
        if ("hb".equals(statisticsType)) {
            setTitle("环比详情");
            lastMonthSalesText.setText(R.string.last_month_sales_wan);
        } else {
            setTitle("同比详情");
            lastMonthSalesText.setText(R.string.tb_sales_wan);
        }
        showBackKey();
        initSummaryViews();
        initClick();
        initAdapter();
        initListView();
        // Created after initListView because it is handed the list view, which must already be
        // found.
        loadErrorManager = new LoadErrorViewManager(this, saleDetailList);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<BusinessAnalysisSaleDetailVo>(this, R.layout.item_business_analsis_sale_details) {
            @Override
            public void convert(int position, ViewHolder holder, BusinessAnalysisSaleDetailVo item) {
                // Rows are numbered from 1 by adapter position, so numbering continues across
                // appended pages: with 20 rows loaded, the first appended row shows "21.".
                holder.setText(R.id.txt_customer_name, (position + 1) + "." + item.getName());
                holder.setText(R.id.txt_month_sales,NumberFormatUtils.formatToGroupThousandDecimal(item.getCreceivableMoney(), false));
                // Same mode switch as the header: "hb" rows show the Yreceivable money and
                // growthRatePeriod, others the Lreceivable money and overSamePeriod, with the
                // per-cent string appended to either rate.
                if ("hb".equals(statisticsType)) {
                    holder.setText(R.id.txt_last_month_sales,NumberFormatUtils.formatToGroupThousandDecimal(item.getYreceivableMoney(), false));
                    holder.setText(R.id.txt_rose_increase_decrease,NumberFormatUtils.formatToDecimal(item.getGrowthRatePeriod()) + getString(R.string.per_cent));
                } else {
                    holder.setText(R.id.txt_last_month_sales,NumberFormatUtils.formatToGroupThousandDecimal(item.getLreceivableMoney(),false));
                    holder.setText(R.id.txt_rose_increase_decrease,NumberFormatUtils.formatToDecimal(item.getOverSamePeriod()) + getString(R.string.per_cent));
                }
                // Even positions (0, 2, …) get the gray background and odd ones the blue, so rows
                // alternate starting with gray.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back,R.color.bg_gray);
                }else {
                    holder.setBackground(R.id.layout_back,R.color.bg_detail_blue);
                }
            }
        };
    }

    private void initSummaryViews() {
        monthSaleText = (TextView) findViewById(R.id.txt_month_sale);
        lastMonthSaleText = (TextView) findViewById(R.id.txt_last_month_sale);
        roseIncreaseText = (TextView) findViewById(R.id.txt_rose_increase_decrease);
    }

    private void initClick() {
        setViewClickListener(R.id.iv_time_select, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_time_select:
                showDateDialog();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    private void initListView() {
        // The list field is only assigned here, after initAdapter, so setAdapter receives the
        // adapter built just before.
        saleDetailList = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_sale_detail);
        saleDetailList.setAdapter(adapter);
        saleDetailList.setShowBackTop(true);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which appends the next page;
        // both go through refreshListener.
        saleDetailList.setMode(PullToRefreshBase.Mode.BOTH);
        saleDetailList.setOnRefreshListener(refreshListener);
        //滚到到底自动加载更多
        saleDetailList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last item appends the page after pageIndex, the same as pulling up,
                // unless a load is already running.
                if (isLoading) {
                    return;
                }
                loadSaleDetails(1);
            }
        });

    }


    /**
     * 选择日期
     */
    public void showDateDialog() {
        // The dialog opens on the stored year and 0-based month.
        DialogUtils.showSelectMonth(this,year, month, new DialogUtils.SelectMonthCallback() {

            @Override
            public void callback(long time) {
                //只有当选择日期时 才进行刷新
                if(time!=0){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(time);
                    // These locals shadow the fields, hence the qualified assignments below.
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    dateText.setText(year + getString(R.string.year)+monthFormat.format(month+1)+ getString(R.string.month2));
                    // The fields are updated here too, so the next dialog opens on the month the
                    // user picked last.
                    BusinessReportSaleDetailActivity.this.year = year;
                    BusinessReportSaleDetailActivity.this.month = month;
                    loadByDate(time);
                }
            }
        });

    }


    /**
     * 根据时间筛选数据
     */
    private void loadByDate(long time) {
        // The array is new on each call, but its element is the static filter object of the task
        // class, so setting its value changes what that shared field holds for any other code
        // using it.
        dateFilters = new FieldFilter[1];

        LoadBusinessAnalysisSaleDetailAsyncTask.selectDateFieldFilter.setValue(time);
        dateFilters[0] = LoadBusinessAnalysisSaleDetailAsyncTask.selectDateFieldFilter;
        // A date change always reloads from page 0 and replaces the rows.
        loadSaleDetails(0);
    }

    /**
     * 请求数据
     * loadType 为 0 时替换数据，否则追加数据
     */
    private void loadSaleDetails(final int loadType) {
       showLoading();
       isLoading = true;
       // Replacement asks for page 0; appending asks for pageIndex + 1, so after two appends
       // pageIndex is 2 and the request is for page 3. pageIndex itself changes only in the
       // callback, after a successful result with a value object.
       LoadBusinessAnalysisSaleDetailAsyncTask asyncTask = new LoadBusinessAnalysisSaleDetailAsyncTask(this,loadType == 0 ? 0 : pageIndex + 1, statisticsType, trendType,dateFilters);
       asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBusinessAnalysisSaleDetailAsyncTaskResult>() {
            @Override
            public void action(LoadBusinessAnalysisSaleDetailAsyncTaskResult asyncTaskResult) {
                // Cleared on every outcome, errors included, so later scroll or pull-up triggers
                // can request again.
                isLoading = false;
                if (asyncTaskResult != null) {
                    // Only status 0 updates the list and summary. Any other status shows the error
                    // like a null result; a null value object leaves the screen as it is.
                    if (asyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        BusinessAnalysisSaleDetailVo saleDetailVo = asyncTaskResult.getBusinessAnalysisSaleDetailVo();
                        if (saleDetailVo != null) {
                            if ("hb".equals(statisticsType)) {
                                // 如果是下啦加载 直接替换数据  否则追加数据
                                if (loadType == 0) {
                                    // A replace resets paging so the next append asks for page 1.
                                    pageIndex = 0;
                                    adapter.notifyDataSetChanged(saleDetailVo.getHbCustomerList());
                                } else {
                                    // Advances even when the page comes back empty; the empty
                                    // check below then only adds a toast.
                                    pageIndex ++;
                                    adapter.addItems(saleDetailVo.getHbCustomerList());
                                }
                                // An empty first page gives the no-data toast, and an empty
                                // appended page the no-more-data toast.
                                if (CollectionUtils.isEmpty(saleDetailVo.getHbCustomerList())){
                                    if (loadType == 0) {
                                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportSaleDetailActivity.this, asyncTaskResult, R.string.no_data));
                                    }else{
                                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportSaleDetailActivity.this,asyncTaskResult,R.string.no_more_data));
                                    }
                                }
                            } else {
                                if (loadType == 0) {
                                    pageIndex = 0;
                                    adapter.notifyDataSetChanged(saleDetailVo.getTbCustomerList());
                                } else {
                                    pageIndex ++;
                                    adapter.addItems(saleDetailVo.getTbCustomerList());
                                }
                                if (CollectionUtils.isEmpty(saleDetailVo.getTbCustomerList())){
                                    if (loadType == 0) {
                                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportSaleDetailActivity.this, asyncTaskResult, R.string.no_data));
                                    }else{
                                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportSaleDetailActivity.this,asyncTaskResult,R.string.no_more_data));
                                    }
                                }
                            }
                            // The header is refreshed from every successful response, appended
                            // pages included.
                            updateSummary(saleDetailVo);
                            loadErrorManager.hide();
                        }
                    } else {
                        // Only a failed replace covers the list with the error view and its retry;
                        // a failed append keeps the loaded rows and only shows the toast.
                        if (loadType == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(BusinessReportSaleDetailActivity.this, asyncTaskResult, R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportSaleDetailActivity.this, asyncTaskResult, R.string.loading_fail));
                    }
                } else {
                    if (loadType == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(BusinessReportSaleDetailActivity.this, null, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportSaleDetailActivity.this, null, R.string.loading_fail));
                }
                // Runs on every path, so the pull-to-refresh header and the loading indicator are
                // closed after success, failure or a null result alike.
                saleDetailList.onRefreshComplete();
                dismissLoading();
            }

           // Declared inside the anonymous callback so the two failure branches can share it.
           public void showLoadError(String errorMessage) {
               loadErrorManager.show(errorMessage, new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       NBSActionInstrumentation.onClickEventEnter(view, this);
                       // Retry always reloads page 0 with the current dateFilters.
                       loadSaleDetails(0);
                       NBSActionInstrumentation.onClickEventExit();
                   }
               });
           }
       });
       asyncTask.execute();
    }

    /**
     * 刷新头部
     */
    private void updateSummary(BusinessAnalysisSaleDetailVo saleDetailVo) {
        // A null argument is replaced by an empty value object, so the header is still filled from
        // whatever its getters return.
        if(saleDetailVo == null)
            saleDetailVo = new BusinessAnalysisSaleDetailVo();

        // The caption views are looked up on each call rather than kept in fields.
        TextView tvLastMonthSale = (TextView) findViewById(R.id.tv_last_month_sale);
        TextView txtLastMonthRosePercents = (TextView) findViewById(R.id.tv_rose_increase_decrease);
        if ("hb".equals(statisticsType)) {
            tvLastMonthSale.setText(R.string.last_month_sale);
            lastMonthSaleText.setText(buildMoneySpan(saleDetailVo.getLastMonthOrderMoney()));
            txtLastMonthRosePercents.setText(R.string.rose_increase_decrease);
            roseIncreaseText.setText(NumberFormatUtils.formatToDecimal(saleDetailVo.getHbMonthSaleOrderRate(), 2) + getString(R.string.per_cent));
        } else {
            tvLastMonthSale.setText(R.string.tb_sales);
            lastMonthSaleText.setText(buildMoneySpan(saleDetailVo.getLmonthOrderMoney()));
            txtLastMonthRosePercents.setText(R.string.tb_increase_decreases);
            roseIncreaseText.setText(NumberFormatUtils.formatToDecimal(saleDetailVo.getTbMonthSaleOrderRate(), 2) + getString(R.string.per_cent));
        }
        // The current month's total is shown the same way in both modes; only the comparison
        // total, captions and rate change.
        monthSaleText.setText(buildMoneySpan(saleDetailVo.getMonthOrderMoney()));
    }

    /**
     * 金额带“万”单位时，把最后一个字符（单位）显示为小号字体
     */
    private SpannableStringBuilder buildMoneySpan(BigDecimal money) {
        String moneyText = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder moneySpan = new SpannableStringBuilder(moneyText);
        // Only text containing the ten-thousand unit is styled, and the unit is taken to be its
        // final character.
        if (moneyText.contains(getString(R.string.ten_thousand))) {
            int smallTextSize = getResources().getDimensionPixelSize(R.dimen.text_small);
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(smallTextSize);
            // Shrinks just the last character: for text of length 8 the span covers index 7 up to
            // 8, leaving the digits at normal size.
            moneySpan.setSpan(span, moneySpan.length() - 1, moneySpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return moneySpan;
    }

    /**
     *下拉刷新的监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Reloads page 0 and replaces the rows, keeping the current date filter.
            loadSaleDetails(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pulling up appends the page after pageIndex.
            if (isLoading) {
                // Returning early leaves the pull-up header open until the running request's
                // callback calls onRefreshComplete.
                return;
            }
            loadSaleDetails(1);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the tracing hooks, then defers to the base handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        //执行onRestart的自定义埋点
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        //执行onRestart的自定义埋点
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        //执行onResume的自定义埋点
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        //执行onResume的自定义埋点
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The lifecycle overrides only bracket the super calls with tracing hooks; their behaviour
        // is otherwise inherited.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        //执行onStart的自定义埋点
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
