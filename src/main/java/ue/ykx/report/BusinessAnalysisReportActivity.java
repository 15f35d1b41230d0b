/*
 * Builds a monthly business report screen from three background loads (sales, finance and stock),
 * all filtered by one selected month. A separate settings load supplies the thresholds for the
 * sales-change icons. initView binds the views and adapters, then starts the settings load and a
 * report load for the current month. Picking a month in the dialog later reloads all three reports
 * for that month. Each load's callback passes its value object to a bind method, which fills text
 * views and draws the line, pie and horizontal bar charts. The detail links pass the last picked
 * month to other screens through a Bundle.
 */
package ue.ykx.report;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadBusinessAnalysisAsyncTask;
import ue.core.report.asynctask.LoadBusinessAnalysisFinanceListAsyncTask;
import ue.core.report.asynctask.LoadBusinessAnalysisStockListAsyncTask;
import ue.core.report.asynctask.result.LoadBusinessAnalysisAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBusinessAnalysisFinanceListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBusinessAnalysisStockListAsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisFinanceListVo;
import ue.core.report.vo.BusinessAnalysisStockListVo;
import ue.core.report.vo.BusinessAnalysisVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DataDeclarationActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.Item;
import ue.ykx.util.MyXFormatters;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.HorizontalBarChartBar;

/**
 * 经营分析页
 */
@NBSInstrumented
public class BusinessAnalysisReportActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Rebuilt as a new one-element array before each of the three loader calls in loadReportData.
     * Each loader hands whatever array this field holds at that moment to its task constructor, so
     * the field must be assigned before the call.
     */
    private FieldFilter[] dateFilters;
    /**
     * Zero-based month as Calendar.MONTH returns it, so 0 is January and the header adds 1 before
     * formatting. Together with currentYear it preselects the month dialog, and both change only
     * when a month is picked.
     */
    private int month;
    private int currentYear;
    private ImageView salesRateIcon;
    private ImageView salesTbRateIcon;

    private HorizontalBarChartBar unsalableBarChart;

    private TextView saleDayText;
    private TextView inventoryNumberText;
    private TextView qtyMoneyText;
    private PieChart stockPieChart;
    private TextView receiptsMoneyText;
    private TextView nowArrearsText;
    private PullToRefreshSwipeMenuListView moneyBackListView;
    private CommonAdapter<BusinessAnalysisFinanceListVo> moneyBackAdapter;
    private PullToRefreshSwipeMenuListView overdueAccountListView;
    private CommonAdapter<BusinessAnalysisFinanceListVo> overdueAccountAdapter;
    private TextView orderMoneyText;
    private TextView grossProfitMarginText;
    private TextView grossRateText;
    private TextView dateText;
    private TextView salesRoseText;
    private TextView salesRateText;
    private TextView roseGrowthCustomerText;
    private TextView customerGrowthRateText;
    private TextView roseGlideCustomerText;
    private TextView glideNumberRateText;
    private TextView salesTbText;
    private TextView salesTbRateText;
    private TextView tbGrowthCustomerText;
    private TextView tbGrowthCustomerRateText;
    private TextView tbGlideCustomerText;
    private TextView tbGlideCustomerRateText;
    private TextView overdueReceivableText;
    private Map<Setting.Code, Setting> settingMap;
    /**
     * Month-on-month thresholds read from the intervalParamX and intervalParamY settings. They
     * stay null until the settings load succeeds with a non-empty value.
     */
    private BigDecimal hbIntervalX;
    private BigDecimal hbIntervalY;
    /**
     * Year-on-year thresholds from intervalParamQ and intervalParamP, filled the same way as the X
     * and Y pair.
     */
    private BigDecimal tbIntervalQ;
    private BigDecimal tbIntervalP;
    /**
     * Two-digit pattern for the month in the header, so month index 2 is shown as 03.
     */
    private Format monthFormat;
    /**
     * Only the month dialog callback writes this field. The first load in initView passes its time
     * as a parameter instead, so until a month is picked, every detail screen receives 0 under the
     * time key.
     */
    private long selectedTime = 0L;// 设置起始时间，加载数据的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns after the views
        // are built, so the whole setup is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every view lookup there goes through
        // findViewById.
        setContentView(R.layout.activity_new_business_report);
        setTitle("经营分析报告");
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Initialization of view
     */
    private void initView() {
        unsalableBarChart = (HorizontalBarChartBar) findViewById(R.id.bar_chart);
        showBackKey();
        // bindTextViews also sets currentYear and month, which showDateDialog later hands to the
        // dialog.
        bindTextViews();
        bindImageViews();
        // initListView must run before initAdapters, because initAdapters calls setAdapter on the
        // two list views bound here.
        initListView();
        initAdapters();
        initClick();
        // loadSettings shows no loading indicator of its own, but its callback still calls
        // dismissLoading.
        loadSettings();
        // The first load uses the first second of the current month and passes it only as a
        // parameter, leaving the selectedTime field at 0.
        loadReportData(DateUtils.getFirstSecondOfThisMonth().getTime());

    }

    private void bindImageViews() {
        salesRateIcon = (ImageView) findViewById(R.id.iv_sales_increase_decrease_rate);
        salesTbRateIcon = (ImageView) findViewById(R.id.iv_sales_tb_increase_decrease_rate);
    }

    /**
     * PullToRefreshSwipeMenuListView 集合
     */
    private void initListView() {

        moneyBackListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_money_back_customer);
        overdueAccountListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_rs_overdue_account);

    }

    /**
     * 加载适配器<p>回款和逾期账款的信息 </p>
     */
    private void initAdapters() {
        moneyBackAdapter = new CommonAdapter<BusinessAnalysisFinanceListVo>(this, R.layout.item_money_back_customer) {
            @Override
            public void convert(int position, ViewHolder holder, BusinessAnalysisFinanceListVo vo) {
                // position + 1 is evaluated as integer addition before the string join, because
                // the expression runs left to right. Row 0 therefore shows "1." followed by the
                // name; starting the expression with a string would give "01." instead.
                holder.setText(R.id.txt_customer_name, position + 1 + "." + vo.getName());
                holder.setText(R.id.txt_amount_received_money, NumberFormatUtils.formatToGroupThousandDecimal(vo.getTotalReceiptMoney(), false));
                holder.setText(R.id.txt_accumulated_shipping_receivable, NumberFormatUtils.formatToGroupThousandDecimal(vo.getTotalReceivableMoney(), false));
                // Even positions get bg_gray and odd ones bg_red, so the rows alternate starting
                // with gray at the top. The overdue adapter below uses the same rule.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.bg_gray);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.bg_red);
                }
            }
        };
        moneyBackListView.setAdapter(moneyBackAdapter);
        overdueAccountAdapter = new CommonAdapter<BusinessAnalysisFinanceListVo>(this, R.layout.item_rs_overdue_account) {
            @Override
            public void convert(int position, ViewHolder holder, BusinessAnalysisFinanceListVo vo) {
                holder.setText(R.id.txt_customer_name, position + 1 + "." + vo.getName());
                holder.setText(R.id.txt_overdue_amount, NumberFormatUtils.formatToGroupThousandDecimal(vo.getOverdueMoney(), false));
                // Overdue days go through formatToInteger, while the money columns in both
                // adapters use formatToGroupThousandDecimal with false as the second argument.
                holder.setText(R.id.txt_longest_order_overdue_date, NumberFormatUtils.formatToInteger(vo.getMaxOverdueDay()));
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.bg_gray);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.bg_red);
                }
            }
        };
        overdueAccountListView.setAdapter(overdueAccountAdapter);
    }

    private void bindTextViews() {
        monthFormat = new DecimalFormat("00");

        currentYear = DateUtils.currentYear();
        month = DateUtils.currentMonth() - 1; // actual month = month + 1
        dateText = (TextView) findViewById(R.id.txt_date);
        dateText.setText(currentYear + getString(R.string.year) + monthFormat.format(month + 1) + getString(R.string.month2));
        orderMoneyText = (TextView) findViewById(R.id.txt_order_money);
        grossProfitMarginText = (TextView) findViewById(R.id.txt_gross_profit_margin);
        salesRoseText = (TextView) findViewById(R.id.txt_sales_rose_increase_decrease);
        salesRateText = (TextView) findViewById(R.id.txt_sales_increase_decrease_rate);
        roseGrowthCustomerText = (TextView) findViewById(R.id.txt_rose_growth_customer);
        customerGrowthRateText = (TextView) findViewById(R.id.txt_customer_growth_rate);
        roseGlideCustomerText = (TextView) findViewById(R.id.txt_rose_glide_customer);
        glideNumberRateText = (TextView) findViewById(R.id.txt_glide_number_rate);
        salesTbText = (TextView) findViewById(R.id.txt_sales_tb_increase_decrease);
        salesTbRateText = (TextView) findViewById(R.id.txt_sales_tb_increase_decrease_rate);
        tbGrowthCustomerText = (TextView) findViewById(R.id.txt_tb_growth_customer);
        tbGrowthCustomerRateText = (TextView) findViewById(R.id.txt_tb_growth_customer_rate);
        tbGlideCustomerText = (TextView) findViewById(R.id.txt_tb_glide_customer);
        tbGlideCustomerRateText = (TextView) findViewById(R.id.txt_tb_glide_customer_rate);
        grossRateText = (TextView) findViewById(R.id.txt_gross_rate);
        receiptsMoneyText = (TextView) findViewById(R.id.txt_receipts_money);
        nowArrearsText = (TextView) findViewById(R.id.txt_now_arrears);
        overdueReceivableText = (TextView) findViewById(R.id.txt_overdue_receivable);
        qtyMoneyText = (TextView) findViewById(R.id.txt_qty_money);
        inventoryNumberText = (TextView) findViewById(R.id.txt_inventory_number);
        saleDayText = (TextView) findViewById(R.id.txt_sale_day);
        // The underlined sale-days value is also registered in initClick. Tapping it opens the
        // stock rate detail screen with type sale_day.
        saleDayText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        saleDayText.getPaint().setAntiAlias(true);
    }

    /**
     * 点击事件
     */
    private void initClick() {
        // Every id registered here has a case in onClick; an id added here without a matching case
        // does nothing when tapped.
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.sales_rose_increase_decrease_detail, this);
        setViewClickListener(R.id.txt_rose_growth_customer_detail, this);
        setViewClickListener(R.id.txt_rose_glide_customer_detail, this);
        setViewClickListener(R.id.txt_sales_tb_increase_decrease_detail, this);
        setViewClickListener(R.id.txt_tb_growth_customer_detail, this);
        setViewClickListener(R.id.txt_tb_glide_customer_detail, this);
        setViewClickListener(R.id.txt_receivable_customer_detail, this);
        setViewClickListener(R.id.txt_overdue_receivable_detail, this);
        setViewClickListener(R.id.txt_inventory_proportion_detail, this);
        setViewClickListener(R.id.txt_unsalable_days_detail, this);
        setViewClickListener(R.id.txt_sale_day, this);
        setViewClickListener(R.id.tv_sale_explain, this);
        setViewClickListener(R.id.tv_qty_explain, this);
        setViewClickListener(R.id.tv_receipts_explain, this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // A fresh Bundle per tap means no keys carry over from an earlier tap. The three explain
        // cases put only explain text and no time.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.iv_time_select:  // 选择时间
                showDateDialog();
                break;
            case R.id.sales_rose_increase_decrease_detail:
                // All six sale-detail links open one screen and differ only by statistics and
                // trend. An empty trend goes with the total change link, up with the
                // growth-customer link and down with the decline-customer link.
                bundle.putString("statistics", "hb"); // 环比
                bundle.putString("trend", "");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportSaleDetailActivity.class, bundle);
                break;
            case R.id.txt_rose_growth_customer_detail:
                bundle.putString("statistics", "hb"); // 环比
                bundle.putString("trend", "up");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportSaleDetailActivity.class, bundle);
                break;
            case R.id.txt_rose_glide_customer_detail:
                bundle.putString("statistics", "hb"); // 环比
                bundle.putString("trend", "down");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportSaleDetailActivity.class, bundle);
                break;
            case R.id.txt_sales_tb_increase_decrease_detail:
                bundle.putString("statistics", "tb"); // 同比
                bundle.putString("trend", "");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportSaleDetailActivity.class, bundle);
                break;
            case R.id.txt_tb_growth_customer_detail:
                bundle.putString("statistics", "tb"); // 同比
                bundle.putString("trend", "up");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportSaleDetailActivity.class, bundle);
                break;
            case R.id.txt_tb_glide_customer_detail:
                bundle.putString("statistics", "tb"); // 同比
                bundle.putString("trend", "down");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportSaleDetailActivity.class, bundle);
                break;
            case R.id.txt_receivable_customer_detail:
                // The receipts and overdue links share one detail screen and are told apart only
                // by the type string.
                bundle.putString("type", "receipts");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportFindOverdueOutReceiptDetailActivity.class, bundle);
                break;
            case R.id.txt_overdue_receivable_detail:
                bundle.putString("type", "overdue");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportFindOverdueOutReceiptDetailActivity.class, bundle);
                break;
            case R.id.txt_inventory_proportion_detail:
                // The three stock links share BusinessReportStockRateDetailActivity, with types
                // inventory_proportion, unsalable_days and sale_day.
                bundle.putString("type", "inventory_proportion");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportStockRateDetailActivity.class, bundle);
                break;
            case R.id.txt_unsalable_days_detail:
                bundle.putString("type", "unsalable_days");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportStockRateDetailActivity.class, bundle);
                break;
            case R.id.txt_sale_day:
                bundle.putString("type", "sale_day");
                bundle.putLong("time", selectedTime);
                startActivity(BusinessReportStockRateDetailActivity.class, bundle);
                break;
            case R.id.tv_sale_explain:
                // The explain text is read from string resources here and passed as text, not as a
                // resource id.
                bundle.putString("explain", getString(R.string.install_sale_explain));
                startActivity(DataDeclarationActivity.class, bundle);
                break;
            case R.id.tv_qty_explain:
                bundle.putString("explain", getString(R.string.install_qty_explain));
                startActivity(DataDeclarationActivity.class, bundle);
                break;
            case R.id.tv_receipts_explain:
                bundle.putString("explain", getString(R.string.install_receipts_explain));
                startActivity(DataDeclarationActivity.class, bundle);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Draws two lines on one chart: the current monthly sales and the comparison sales, both in
     * units of ten thousand on the left axis. X positions are list indexes, and the labels come
     * only from the current list, so point i of the comparison list sits under label i of the
     * current list.
     */
    private void drawSalesTrend(BusinessAnalysisVo businessAnalysisVo) {
        LineChart lineChart = (LineChart) findViewById(R.id.line_chart2);
        // One label per entry in the current list, built from getPeriod plus the month character;
        // period 3 becomes "3月".
        final String[] monthLabels = new String[businessAnalysisVo.getMonthSalesTrendList().size()];
        for (int i = 0; i < businessAnalysisVo.getMonthSalesTrendList().size(); i++) {
            monthLabels[i] = businessAnalysisVo.getMonthSalesTrendList().get(i).getPeriod() + "月";
        }
        MyXFormatters myXFormatters = new MyXFormatters(monthLabels);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE); //设置X轴显示在底部
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);  // 设置X轴网格线
        // The label count is set to the number of months in the current list.
        xAxis.setLabelCount(monthLabels.length);  // 设置X轴坐标个数
        xAxis.setValueFormatter(myXFormatters); // 格式化X轴Label
        xAxis.setAvoidFirstLastClipping(true); // 避免首尾标签被裁剪
        // Extra space before the first and after the last x position keeps the end points and
        // their values away from the chart edges.
        xAxis.setSpaceMax(0.7f);
        xAxis.setSpaceMin(0.1f);
        List<Entry> currentEntries = new ArrayList<>();
        List<Entry> compareEntries = new ArrayList<>();
        for (int i = 0; i < businessAnalysisVo.getMonthSalesTrendList().size(); i++) { // 当月销售
            // Money is divided by 10000 and formatted to zero decimals before being parsed back as
            // a float. A receivable of 123456 becomes 12.3456 and plots as 12, so amounts under
            // ten thousand show as 0.
            BigDecimal money = NumberUtils.divide(businessAnalysisVo.getMonthSalesTrendList().get(i).getReceivableMoney(), new BigDecimal(10000));
            currentEntries.add(new Entry(i, Float.valueOf(NumberFormatUtils.formatToDecimal(money, 0))));
        }
        // The comparison list is walked by its own size, so its point count is not tied to the
        // current list.
        for (int i = 0; i < businessAnalysisVo.getLmonthSalesTrendList().size(); i++) {// 同比销售
            BigDecimal money = NumberUtils.divide(businessAnalysisVo.getLmonthSalesTrendList().get(i).getReceivableMoney(), new BigDecimal(10000));
            compareEntries.add(new Entry(i, Float.valueOf(NumberFormatUtils.formatToDecimal(money, 0))));
        }
        // 创建set1
        LineDataSet set1 = new LineDataSet(currentEntries, "当月销售");
        // 创建set2
        LineDataSet set2 = new LineDataSet(compareEntries, "同比销售");
        //创建直线那种
        set1.setMode(LineDataSet.Mode.LINEAR);
        // Both sets get the same styling and differ only in color: line_red for the current sales
        // and line_blue for the comparison.
        set1.setColor(ContextCompat.getColor(this, R.color.line_red));
        set1.setLineWidth(1f);
        set1.setCircleColor(ContextCompat.getColor(this, R.color.line_red));
        set1.setCircleColorHole(ContextCompat.getColor(this, R.color.line_red));
        // Both sets hang off the left axis; the right axis is disabled further down.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setDrawFilled(false);
        set1.setDrawValues(true);
        set1.setValueTextSize(8f);
        // Highlight lines and legend forms are dashed, 10 units on and 5 off.
        set1.enableDashedHighlightLine(10f, 5f, 0f);
        set1.setFormLineWidth(10f);
        set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set1.setCircleRadius(4f);
        set1.setFormSize(12f);
        set1.setForm(Legend.LegendForm.CIRCLE);

        //创建直线那种
        set2.setMode(LineDataSet.Mode.LINEAR);
        set2.setColor(ContextCompat.getColor(this, R.color.line_blue));
        set2.setLineWidth(1f);
        set2.setCircleColor(ContextCompat.getColor(this, R.color.line_blue));
        set2.setCircleColorHole(ContextCompat.getColor(this, R.color.line_blue));
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setDrawFilled(false);
        set2.setDrawValues(true);
        set2.setValueTextSize(8f);
        set2.enableDashedHighlightLine(10f, 5f, 0f);
        set2.setFormLineWidth(10f);
        set2.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set2.setCircleRadius(4f);
        set2.setFormSize(12f);
        set2.setForm(Legend.LegendForm.CIRCLE);

        //报告基本属性设置
        lineChart.setDrawBorders(false); // 设置是否显示表图的边框
        lineChart.setBorderColor(Color.RED);  // 设置表图边框的颜色
        lineChart.setBorderWidth(1);  // 设置表图边框线的宽度，单位dp
        lineChart.setTouchEnabled(true);  // 设置是否可以触摸
        lineChart.setDragDecelerationFrictionCoef(0.9f);  //设置触摸后速度降低的摩擦系数
        lineChart.setDragEnabled(true); // 是否可以拖拽
        lineChart.setScaleEnabled(true); // 是否可以缩放
        lineChart.setDoubleTapToZoomEnabled(false); // 设置双击是否放大表图
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(true); // 是否突出显示拖动
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(true);
        // animateX reveals the lines from left to right over 2500 milliseconds each time this
        // method draws.
        lineChart.animateX(2500);// 设置动画效果
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        // A new, disabled Description replaces the chart's default description text.
        Description description = new Description();
        description.setEnabled(false);
        lineChart.setDescription(description);
        // On a tap, the toast shows both lines' values for the same month, whichever line was hit.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                LineData lineData = lineChart.getLineData();
                LineDataSet setOne = (LineDataSet) lineData.getDataSetByIndex(0);
                LineDataSet setTwo = (LineDataSet) lineData.getDataSetByIndex(1);
                int index;
                // The highlight's data set index picks which set to search, so index is the tapped
                // point's position in its own line. Both sets are then read at that index, which
                // needs the other line to have a point there too.
                if (h.getDataSetIndex() == 0) {
                    index = setOne.getEntryIndex(e);
                } else {
                    index = setTwo.getEntryIndex(e);
                }
                Entry eone = setOne.getEntryForIndex(index);
                Entry etwo = setTwo.getEntryForIndex(index);
                // The toast shows the plotted values, already divided by ten thousand and rounded.
                ToastUtils.showShort("时间：" + monthLabels[index] + "\n当月销售：" + eone.getY() + "\n同比销售：" + etwo.getY());
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // The legend sits outside the plot at the top right, stacked vertically, with 10 units
        // between entries.
        Legend legend = lineChart.getLegend();
        legend.setEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setForm(Legend.LegendForm.DEFAULT);
        legend.setFormSize(10f);
        legend.setFormToTextSpace(2f);
        legend.setDrawInside(false);

        legend.setWordWrapEnabled(true);
        legend.setXEntrySpace(0f);
        legend.setYEntrySpace(10f);
        legend.setYOffset(10f);

        legend.setTextSize(10f);
        // The order of adding here fixes indexes 0 and 1, which the tap listener reads back
        // through getDataSetByIndex.
        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);
        LineData data = new LineData(dataSets);
        data.setDrawValues(true);
        lineChart.setData(data);
        // invalidate makes the chart redraw with the data just set; the same chart view is reused
        // on every reload.
        lineChart.invalidate();
    }

    /**
     * Draws one slice per stock group, sized by that group's share of the summed end money in
     * whole percent.
     */
    private void drawStockPieChart(BusinessAnalysisStockListVo businessAnalysisStockListVo) {
        stockPieChart = (PieChart) findViewById(R.id.pie_chart);
        List<PieEntry> pieEntries = new ArrayList<>();
        // The total starts at null and is built by NumberUtils.add over every group's end money
        // before any share is computed.
        BigDecimal allMoney = null;
        for (BusinessAnalysisStockListVo total : businessAnalysisStockListVo.getStockRateList()) {
            allMoney = NumberUtils.add(allMoney, total.getEndMoney());
        }
        for (BusinessAnalysisStockListVo stock : businessAnalysisStockListVo.getStockRateList()) {
            // Each share is end money divided by the total, times 100, formatted to an integer and
            // parsed as a float. End money of 300 and 700 gives slices of 30 and 70. Rounding each
            // share separately can leave the sum short of 100: three equal groups give 33 each.
            float rate = Float.parseFloat(NumberFormatUtils.formatToInteger(NumberUtils.divide(stock.getEndMoney(), allMoney).multiply(new BigDecimal(100))));
            // Joining formatMoney's result to a String keeps only its text, so the smaller unit
            // size is lost in this label. Entry labels are turned off below, so the name and money
            // appear only in the legend.
            pieEntries.add(new PieEntry(rate, stock.getName() + formatMoney(stock.getEndMoney())));
        }
        // Six colors are set; the data set reuses them by index, so a seventh group takes the
        // first color again.
        int[] colors = {ColorTemplate.rgb("#FF6C60"), ColorTemplate.rgb("#57C8F2"), ColorTemplate.rgb("#F8D347"), ColorTemplate.rgb("#796AEE"), ColorTemplate.rgb("#FFAD38"), ColorTemplate.rgb("#75C83E")};
        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setColors(colors);
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(14f);
        dataSet.setValueTextColor(Color.BLACK);
        dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);

        Description description = stockPieChart.getDescription();
        description.setEnabled(false);
        stockPieChart.setEntryLabelTypeface(Typeface.DEFAULT_BOLD);
        stockPieChart.setDrawHoleEnabled(true);

        PieData pieDate = new PieData(dataSet);
        pieDate.setDrawValues(true);
        // PercentFormatter adds a percent sign to each slice value, which here is already a whole
        // percentage.
        pieDate.setValueFormatter(new PercentFormatter());
        stockPieChart.setDrawEntryLabels(false);
        Legend legend = stockPieChart.getLegend();
        legend.setEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(10f);
        legend.setFormToTextSpace(2f);
        legend.setDrawInside(false);

        legend.setWordWrapEnabled(true);
        legend.setXEntrySpace(0f);
        legend.setYEntrySpace(3f);
        legend.setYOffset(0f);

        legend.setTextSize(10f);
        legend.setTextColor(Color.parseColor("#ff9933"));
        // The extra left and right offsets leave room between the pie and the legend on its right.
        stockPieChart.setExtraOffsets(10f, 0f, 5f, 0f);
        stockPieChart.setData(pieDate);
        stockPieChart.invalidate();
    }


    // 选择时间 Show month-select dialog
    public void showDateDialog() {
        // The dialog opens on currentYear and the zero-based month, matching the month shown in
        // the header.
        DialogUtils.showSelectMonth(this, currentYear, month, new DialogUtils.SelectMonthCallback() {
            @Override
            public void callback(long selectedTime) {
                // A time of 0 counts as no selection: the header, the fields and the data stay as
                // they are.
                if (selectedTime != 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(selectedTime);
                    int newYear = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based like the month field, so 1 is added only for
                    // display.
                    int newMonth = calendar.get(Calendar.MONTH);
                    dateText.setText(newYear + getString(R.string.year) + monthFormat.format(newMonth + 1) + getString(R.string.month2));
                    currentYear = newYear;
                    month = newMonth;
                    // The callback parameter shadows the field, so the field is written through
                    // the outer instance. Detail screens opened afterwards read this value.
                    BusinessAnalysisReportActivity.this.selectedTime = selectedTime;
                    loadReportData(selectedTime);
                }
            }
        });
    }

    // 加载数据
    private void loadReportData(long selectedTime) {
        // Each task class holds a shared static selectDateFieldFilter. Its value is set to the
        // time, and the filter is wrapped in a new one-element array in dateFilters just before
        // the loader reads that field.
        dateFilters = new FieldFilter[1];
        LoadBusinessAnalysisStockListAsyncTask.selectDateFieldFilter.setValue(selectedTime);
        dateFilters[0] = LoadBusinessAnalysisStockListAsyncTask.selectDateFieldFilter;
        loadStockReport();
        // A new array rather than reusing the old one, so the array already handed to the previous
        // task is not changed by this step.
        dateFilters = new FieldFilter[1];
        LoadBusinessAnalysisFinanceListAsyncTask.selectDateFieldFilter.setValue(selectedTime);
        dateFilters[0] = LoadBusinessAnalysisFinanceListAsyncTask.selectDateFieldFilter;
        loadFinanceReport();
        dateFilters = new FieldFilter[1];
        LoadBusinessAnalysisAsyncTask.selectDateFieldFilter.setValue(selectedTime);
        dateFilters[0] = LoadBusinessAnalysisAsyncTask.selectDateFieldFilter;
        // Nothing here orders the three callbacks; each one updates only its own section of the
        // screen.
        loadSalesReport();
    }

    /**
     * 销售报表<p>异步请求初始化加载销售数据</p>
     */
    private void loadSalesReport() {
        // The sales and finance loads each call showLoading and the stock load does not, yet every
        // callback, including the settings one, calls dismissLoading.
        showLoading();
        LoadBusinessAnalysisAsyncTask task = new LoadBusinessAnalysisAsyncTask(this, dateFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBusinessAnalysisAsyncTaskResult>() {
            @Override
            public void action(LoadBusinessAnalysisAsyncTaskResult loadBusinessAnalysisAsyncTaskResult) {
                // A null result shows the load-failure toast. A non-success status or a null value
                // object is dropped with no message, but the loading indicator is dismissed in
                // every case.
                if (loadBusinessAnalysisAsyncTaskResult != null) {
                    if (loadBusinessAnalysisAsyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        BusinessAnalysisVo businessAnalysisVo = loadBusinessAnalysisAsyncTaskResult.getBusinessAnalysisVo();
                        if (businessAnalysisVo != null) {
                            bindSalesData(businessAnalysisVo);
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BusinessAnalysisReportActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 销售报表<p>根据条件绑定数据</p>
     *
     * @param businessAnalysisVo
     */
    private void bindSalesData(BusinessAnalysisVo businessAnalysisVo) {
        // The only caller here passes a non-null object; a null would be replaced by an empty
        // value object. Below, amounts go through formatMoney, the gross rate is shown as a whole
        // number, and the change rates keep two decimals. Sales change amounts and customer counts
        // use formatToInteger, so they get no size span.
        if (businessAnalysisVo == null) {
            businessAnalysisVo = new BusinessAnalysisVo();
        }
        // 本月订单实收金额
        orderMoneyText.setText(formatMoney(businessAnalysisVo.getMonthReceivableMoney()));
        // 毛利润
        grossProfitMarginText.setText(formatMoney(businessAnalysisVo.getMonthProfitMoney()));
        // 毛利率
        grossRateText.setText(NumberFormatUtils.formatToInteger(businessAnalysisVo.getMonthProfitRate()) + getString(R.string.per_cent));
        // 环比销售增减额
        salesRoseText.setText(getString(R.string.sales_rose_increase_decrease_colon) + NumberFormatUtils.formatToInteger(businessAnalysisVo.getHbMonthSaleOrder()));
        // 增减率
        salesRateText.setText(getString(R.string.increase_decrease_rate_colon) + NumberFormatUtils.formatToDecimal(businessAnalysisVo.getHbMonthSaleOrderRate(), 2) + getString(R.string.per_cent));
        // 环比增长客户
        roseGrowthCustomerText.setText(getString(R.string.rose_growth_customer_colon) + NumberFormatUtils.formatToInteger(businessAnalysisVo.getHbGrowthCustomerCount()));
        // 增长数率
        customerGrowthRateText.setText(getString(R.string.growth_number_rate_colon) + NumberFormatUtils.formatToDecimal(businessAnalysisVo.getHbGrowthCustomerCountRate(), 2) + getString(R.string.per_cent));
        // 环比下滑客户
        roseGlideCustomerText.setText(getString(R.string.rose_glide_customer_colon) + NumberFormatUtils.formatToInteger(businessAnalysisVo.getHbDownCustomerCount()));
        // 下滑数率
        glideNumberRateText.setText(getString(R.string.glide_number_rate_colon) + NumberFormatUtils.formatToDecimal(businessAnalysisVo.getHbDownCustomerCountRate(), 2) + getString(R.string.per_cent));
        // 同比销售增减额
        salesTbText.setText(getString(R.string.sales_tb_increase_decrease_colon) + NumberFormatUtils.formatToInteger(businessAnalysisVo.getTbMonthSaleOrder()));
        // 增减率
        salesTbRateText.setText(getString(R.string.increase_decrease_rate_colon) + NumberFormatUtils.formatToDecimal(businessAnalysisVo.getTbMonthSaleOrderRate(), 2) + getString(R.string.per_cent));
        // 同比增长客户
        tbGrowthCustomerText.setText(getString(R.string.tb_growth_customer_colon) + NumberFormatUtils.formatToInteger(businessAnalysisVo.getTbGrowthCustomerCount()));
        // 增长数率
        tbGrowthCustomerRateText.setText(getString(R.string.growth_number_rate_colon) + NumberFormatUtils.formatToDecimal(businessAnalysisVo.getTbGrowthCustomerCountRate(), 2) + getString(R.string.per_cent));
        // 同比下滑客户
        tbGlideCustomerText.setText(getString(R.string.tb_glide_customer_colon) + NumberFormatUtils.formatToInteger(businessAnalysisVo.getTbDownCustomerCount()));
        // 下滑数率
        tbGlideCustomerRateText.setText(getString(R.string.glide_number_rate_colon) + NumberFormatUtils.formatToDecimal(businessAnalysisVo.getTbDownCustomerCountRate(), 2) + getString(R.string.per_cent));

        // The trend is drawn only when both lists have data; otherwise the line chart keeps what
        // an earlier load drew.
        if (CollectionUtils.isNotEmpty(businessAnalysisVo.getMonthSalesTrendList()) && CollectionUtils.isNotEmpty(businessAnalysisVo.getLmonthSalesTrendList())) {
            drawSalesTrend(businessAnalysisVo);
        }
        // Month-on-month icon. With both thresholds set, a rate above X shows praise, a rate
        // between Y and X shows the smiling face, and a rate below Y shows the exclamation mark.
        // For example, with X=10 and Y=-5, a rate of 12 shows praise, 3 the smiling face and -8
        // the exclamation mark. All comparisons are strict, so a rate exactly equal to X or Y
        // shows no icon. Both icon views are hidden first and shown again only when a rule matches.
        // The thresholds are whatever applyIntervalSettings has stored when this runs. Settings
        // and sales load asynchronously, and nothing here waits for settings or re-applies icons
        // afterwards.
        findViewById(R.id.v_sales_increase_decrease_rate).setVisibility(View.GONE);
        findViewById(R.id.v_sales_tb_increase_decrease_rate).setVisibility(View.GONE);
        // Icons are only ever switched on after the reset above, so a rate that matches no rule
        // leaves its icon hidden.
        if (NumberUtils.isNotZero(hbIntervalX)) {
            if (businessAnalysisVo.getHbMonthSaleOrderRate().compareTo(hbIntervalX) == 1) {
                salesRateIcon.setImageResource(R.mipmap.icon_praise);
                findViewById(R.id.v_sales_increase_decrease_rate).setVisibility(View.VISIBLE);
            }
            if (NumberUtils.isNotZero(hbIntervalY)) {
                // A rate above X has already set praise. The smiling case needs the rate below X,
                // and the else test needs it below Y, so praise is kept.
                if (businessAnalysisVo.getHbMonthSaleOrderRate().compareTo(hbIntervalY) == 1 && businessAnalysisVo.getHbMonthSaleOrderRate().compareTo(hbIntervalX) == -1) {
                    salesRateIcon.setImageResource(R.mipmap.icon_smiling_face);
                    findViewById(R.id.v_sales_increase_decrease_rate).setVisibility(View.VISIBLE);

                } else {
                    if (businessAnalysisVo.getHbMonthSaleOrderRate().compareTo(hbIntervalY) == -1) {
                        salesRateIcon.setImageResource(R.mipmap.icon_exclamation_mark);
                        findViewById(R.id.v_sales_increase_decrease_rate).setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // With only Y set, only the exclamation mark can appear.
            if (NumberUtils.isNotZero(hbIntervalY)) {
                if (businessAnalysisVo.getHbMonthSaleOrderRate().compareTo(hbIntervalY) == -1) {
                    salesRateIcon.setImageResource(R.mipmap.icon_exclamation_mark);
                    findViewById(R.id.v_sales_increase_decrease_rate).setVisibility(View.VISIBLE);
                }
            }
        }
        // Year-on-year icon, using Q and P. A rate above Q shows praise. When P is also set, a
        // rate between Q and P shows the smiling face, and otherwise a rate below P shows the
        // exclamation mark. When only P is set, a rate above P shows praise.
        if (NumberUtils.isNotZero(tbIntervalQ)) {
            if (businessAnalysisVo.getTbMonthSaleOrderRate().compareTo(tbIntervalQ) == 1) {
                salesTbRateIcon.setImageResource(R.mipmap.icon_praise);
                findViewById(R.id.v_sales_tb_increase_decrease_rate).setVisibility(View.VISIBLE);
            }
            if (NumberUtils.isNotZero(tbIntervalP)) {
                // Here the smiling face needs the rate above Q and below P, so P is the upper
                // bound, the reverse of X and Y. With Q=5 and P=15: 20 keeps praise; 10 sets
                // praise, then smiling; 3, or exactly 5, skips praise and falls to the else
                // branch, showing the exclamation mark.
                if (businessAnalysisVo.getTbMonthSaleOrderRate().compareTo(tbIntervalP) == -1 && businessAnalysisVo.getTbMonthSaleOrderRate().compareTo(tbIntervalQ) == 1) {
                    salesTbRateIcon.setImageResource(R.mipmap.icon_smiling_face);
                    findViewById(R.id.v_sales_tb_increase_decrease_rate).setVisibility(View.VISIBLE);

                } else {
                    if (businessAnalysisVo.getTbMonthSaleOrderRate().compareTo(tbIntervalP) == -1) {
                        salesTbRateIcon.setImageResource(R.mipmap.icon_exclamation_mark);
                        findViewById(R.id.v_sales_tb_increase_decrease_rate).setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // With only P set, P acts as the praise threshold and no other icon can appear.
            if (NumberUtils.isNotZero(tbIntervalP)) {
                if (businessAnalysisVo.getTbMonthSaleOrderRate().compareTo(tbIntervalP) == 1) {
                    salesTbRateIcon.setImageResource(R.mipmap.icon_praise);
                    findViewById(R.id.v_sales_tb_increase_decrease_rate).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 财务报表<p>异步请求初始化加载财务数据</p>
     */
    private void loadFinanceReport() {
        // Same callback handling as loadSalesReport: a null result shows a toast, and other
        // failures are silent.
        showLoading();
        LoadBusinessAnalysisFinanceListAsyncTask task = new LoadBusinessAnalysisFinanceListAsyncTask(this, dateFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBusinessAnalysisFinanceListAsyncTaskResult>() {
            @Override
            public void action(LoadBusinessAnalysisFinanceListAsyncTaskResult loadBusinessAnalysisFinanceListAsyncTaskResult) {
                if (loadBusinessAnalysisFinanceListAsyncTaskResult != null) {
                    if (loadBusinessAnalysisFinanceListAsyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        BusinessAnalysisFinanceListVo businessAnalysisFinanceListVo = loadBusinessAnalysisFinanceListAsyncTaskResult.getBusinessAnalysisFinanceListVo();
                        if (businessAnalysisFinanceListVo != null) {
                            bindFinanceData(businessAnalysisFinanceListVo);
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BusinessAnalysisReportActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 财务报表<p>根据条件绑定数据</p>
     *
     * @param businessAnalysisVo
     */
    private void bindFinanceData(BusinessAnalysisFinanceListVo businessAnalysisVo) {
        if (businessAnalysisVo == null) {
            businessAnalysisVo = new BusinessAnalysisFinanceListVo();
        }
        // 实际回款金额
        receiptsMoneyText.setText(formatMoney(businessAnalysisVo.getReceiptMoney()));
        // 已出库实时欠款金额
        nowArrearsText.setText(formatMoney(businessAnalysisVo.getShippedOrderMoney()));
        // 逾期应收款
        overdueReceivableText.setText(formatMoney(businessAnalysisVo.getOverdueMoney()));
        // 回款额最多的客户
        if (CollectionUtils.isNotEmpty(businessAnalysisVo.getMoneyBackCustomerList())) {
            // Reached only for a non-empty list. For an empty or null list the call is skipped,
            // and rows from an earlier load stay on screen.
            moneyBackAdapter.notifyDataSetChanged(businessAnalysisVo.getMoneyBackCustomerList());
        }
        // 逾期账款最大客户
        if (CollectionUtils.isNotEmpty(businessAnalysisVo.getRsOverdueAccountList())) {
            // Same rule as the receipts list: an empty overdue list leaves the earlier rows in
            // place.
            overdueAccountAdapter.notifyDataSetChanged(businessAnalysisVo.getRsOverdueAccountList());
        }
    }

    /**
     * 库存报表<p>异步请求初始化加载库存数据</p>
     */
    private void loadStockReport() {
        // loadReportData starts this task first, ahead of finance and sales.
        LoadBusinessAnalysisStockListAsyncTask task = new LoadBusinessAnalysisStockListAsyncTask(this, dateFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBusinessAnalysisStockListAsyncTaskResult>() {
            @Override
            public void action(LoadBusinessAnalysisStockListAsyncTaskResult loadBusinessAnalysisStockListAsyncTaskResult) {
                if (loadBusinessAnalysisStockListAsyncTaskResult != null) {
                    if (loadBusinessAnalysisStockListAsyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        BusinessAnalysisStockListVo businessAnalysisStockListVo = loadBusinessAnalysisStockListAsyncTaskResult.getBusinessAnalysisStockListVo();
                        if (businessAnalysisStockListVo != null) {
                            bindStockData(businessAnalysisStockListVo);
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BusinessAnalysisReportActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 库存报表<p>根据条件绑定数据</p>
     *
     * @param businessAnalysisStockListVo
     */
    private void bindStockData(BusinessAnalysisStockListVo businessAnalysisStockListVo) {
        if (businessAnalysisStockListVo == null) {
            businessAnalysisStockListVo = new BusinessAnalysisStockListVo();
        }
        // 库存总额
        qtyMoneyText.setText(formatMoney(businessAnalysisStockListVo.getTotalStockMoney()));
        // Quantity and sellable days use formatToInteger; only the total stock money goes through
        // formatMoney.
        inventoryNumberText.setText(NumberFormatUtils.formatToInteger(businessAnalysisStockListVo.getTotalStockQty()));
        saleDayText.setText(NumberFormatUtils.formatToInteger(businessAnalysisStockListVo.getTotalSellDays())); // 可销售天数
        // The pie is redrawn only for a non-empty rate list, so an empty list leaves the earlier
        // chart. The bar chart below is reset in both branches.
        if (CollectionUtils.isNotEmpty(businessAnalysisStockListVo.getStockRateList())) {
            //画饼状图
            drawStockPieChart(businessAnalysisStockListVo);
        }
        if (CollectionUtils.isNotEmpty(businessAnalysisStockListVo.getUnsalableList())) {
            List<Item> itemList = new ArrayList<>();
            for (int i = 0; i < businessAnalysisStockListVo.getUnsalableList().size(); i++) {
                BusinessAnalysisStockListVo unsalableListVo = businessAnalysisStockListVo.getUnsalableList().get(i);
                // noOrderDays is converted with Float.valueOf and becomes the Item's numeric
                // value.
                float unsalableDays = Float.valueOf(unsalableListVo.getNoOrderDays());
                // The label joins the name with quantity and unit in parentheses; name Tea,
                // quantity 12 and unit box give Tea(12box).
                String product = unsalableListVo.getName() + "(" + unsalableListVo.getLuQty() + unsalableListVo.getLuUnit() + ")";
                Item item = new Item(unsalableDays, product);
                itemList.add(item);
            }
            unsalableBarChart.setData(itemList);
            unsalableBarChart.start(1500);
        } else {
            // An empty list still goes through setData and start, so bars from an earlier month
            // are replaced by an empty chart.
            ArrayList<Item> itemList = new ArrayList<>();
            unsalableBarChart.setData(itemList);
            unsalableBarChart.start(1500);
        }
    }

    /**
     * 获取系统参数<p>根据条件绑定数据</p>
     */
    private void loadSettings() {
        // Runs once, from initView; picking a new month reloads the reports but not the settings.
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult loadSettingListAsyncTaskResult) {
                // A null result shows a toast with loading_user_fail. A non-success status goes
                // through AsyncTaskUtils.handleMessage with Common.LOAD. Only success stores the
                // map and updates the thresholds.
                if (loadSettingListAsyncTaskResult == null) {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessAnalysisReportActivity.this, loadSettingListAsyncTaskResult,
                            R.string.loading_user_fail));
                } else if (loadSettingListAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(BusinessAnalysisReportActivity.this, loadSettingListAsyncTaskResult, Common.LOAD);
                } else {
                    // The map is kept in settingMap, but the thresholds are read from it once,
                    // here.
                    BusinessAnalysisReportActivity.this.settingMap = loadSettingListAsyncTaskResult.getSettings();
                    applyIntervalSettings(settingMap);
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * <p>读取环比、同比的区间参数</p>
     *
     * @param settings
     */
    private void applyIntervalSettings(Map<Setting.Code, Setting> settings) {
        // A null map leaves every threshold as it was.
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                // Only the four interval codes have cases; any other setting code passes through
                // the switch without effect.
                switch (entry.getKey()) {
                    case intervalParamX:
                        String intervalParamXValue = entry.getValue().getValue();
                        // An empty value keeps the earlier threshold, which is null on the first
                        // load. A non-numeric value makes the BigDecimal constructor throw
                        // NumberFormatException. The Y, P and Q cases follow the same rule.
                        if (StringUtils.isNotEmpty(intervalParamXValue)) {
                            hbIntervalX = new BigDecimal(intervalParamXValue);
                        }
                        break;
                    case intervalParamY:
                        String intervalParamYValue = entry.getValue().getValue();
                        if (StringUtils.isNotEmpty(intervalParamYValue)) {
                            hbIntervalY = new BigDecimal(intervalParamYValue);
                        }
                        break;
                    case intervalParamP:
                        String intervalParamPValue = entry.getValue().getValue();
                        if (StringUtils.isNotEmpty(intervalParamPValue)) {
                            tbIntervalP = new BigDecimal(intervalParamPValue);
                        }
                        break;
                    case intervalParamQ:
                        String intervalParamQValue = entry.getValue().getValue();
                        if (StringUtils.isNotEmpty(intervalParamQValue)) {
                            tbIntervalQ = new BigDecimal(intervalParamQValue);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Formats money with formatToSmartGroupThousandDecimal. When the text contains the
     * ten_thousand string, only its last character is shrunk to the text_small size.
     */
    private SpannableStringBuilder formatMoney(BigDecimal bigDecimal) {
        String money = NumberFormatUtils.formatToSmartGroupThousandDecimal(bigDecimal);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(money);
        if (money.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            // The span runs from length minus one to length, so for a six-character result it
            // covers only index 5; the unit string is expected to be one character at the very
            // end. SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at either edge from taking the small
            // size.
            spannableStringBuilder.setSpan(textSizeSpan, spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press with the NBS instrumentation, then returns whatever the base class
        // returns, so back-key handling is unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // This override and onResume wrap the super call in matching NBS begin and end calls and
        // add no behavior of their own.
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
        // onStart and onStop report the activity to NBSApplicationStateMonitor before calling
        // through to the base class.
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
