/*
 * Shows a paged, sortable list of sales totals grouped by goods category, with overall quantity
 * and money totals and each row's share of the total money. Every reload goes through loadingData,
 * which starts a background list task built from the shared search keyword, category code, filter
 * parameters and sort order. On a successful load it either replaces the list (page 0) or appends
 * to it, then advances the page field. Tapping a row drills into that category; when a category
 * returns no rows, the detail report opens for it and the code is cut back one level. Back clears
 * the category before it closes the screen, and the filter panel, search box and sort buttons each
 * restart loading at page 0.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import java.util.Calendar;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadGoodsCategorySaleFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadGoodsCategorySaleListAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsCategorySaleListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.GoodsCategorySaleVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 销售类别统计
 *
 */
@NBSInstrumented
public class SaleCategoryStatisticsActivity extends BaseActivity implements
        View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private EditStatusManager editStatusManager;
    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton;

    private PullToRefreshSwipeMenuListView listView;
    private View orderLayout;
    private LoadErrorViewManager loadErrorViewManager;
    private CommonAdapter<GoodsCategorySaleVo> adapter;
    /**
     * Sort order sent with every load; it starts as quantity descending and is replaced by
     * applyOrder.
     */
    private FieldOrder[] fieldOrders;
    private String searchKeyWord;
    /**
     * Next page to request. A successful load of page 0 sets it to 1, so pull-up and last-item
     * loads ask for the following page. The error paths read it so that the full error view shows
     * only while nothing has loaded.
     */
    private int page;
    private TextView totalSaleNumText;
    private TextView totalSaleMoneyText;
    /**
     * Totals from the latest successful load; the adapter reads them when rows bind, because each
     * row's proportion divides by the total money.
     */
    private CountVo countVo;
    /**
     * Category currently drilled into, or null for the top level. It is sent with each load and
     * changed by row taps, back, the filter panel and the empty-result drill-down.
     */
    private String categoryCode;
    private ScreenManager screenManager;
    /**
     * Filter parameters sent with each load; they start as the current-month date range and are
     * swapped by the filter panel.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Range in milliseconds kept in step with the date filters, so the detail report can be opened
     * for the same period.
     */
    private long startTime;
    private long endTime;
    private String categoryName;

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down restarts from the first page; the callback replaces the list because the
            // requested page is 0.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up asks for the page stored by the last successful load, so its results are
            // appended.
            loadingData(page);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, which looks up its views.
        setContentView(R.layout.activity_sale_category_statistics);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void initViews() {
        setTitle(R.string.title_sale_category_statistics);

        screenManager = new ScreenManager(this);
        this.loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_sale_category_statistics));
        findViewById(R.id.iv_add).setVisibility(View.GONE);

        totalSaleNumText = (TextView) this.findViewById(R.id.txt_total_sale_num);
        totalSaleMoneyText = (TextView) this.findViewById(R.id.txt_total_sale_amout);

        // The default range is the current calendar month. Both filter parameters share one
        // display label: the start and end dates joined by the "to" string.
        startTime = DateUtils.getFirstSecondOfThisMonth().getTime();
        endTime = DateUtils.getLastSecondOfThisMonth().getTime();
        String startDateStr = DateFormatUtils.format(DateUtils.getFirstSecondOfThisMonth(), FastDateFormat.getInstance("yyyy-MM-dd"));
        String endDateStr = DateFormatUtils.format(DateUtils.getLastSecondOfThisMonth(), FastDateFormat.getInstance("yyyy-MM-dd"));
        String timeStr = startDateStr + this.getString(R.string.to) + endDateStr;
        FieldFilterParameter startParam = new FieldFilterParameter("time_date", "time_datebegin_date", timeStr, FieldFilter.ge("startDate", startTime));
        // Fallback when the month end comes back as 0: one month is added to the start, so a start
        // on the first of March gives the first of April.
        if (endTime == 0) {
            Calendar ca = Calendar.getInstance();
            ca.setTimeInMillis(startTime);
            ca.add(Calendar.MONTH, 1);
            endTime = ca.getTimeInMillis();
        }
        FieldFilterParameter endParam = new FieldFilterParameter("time_date", "time_dateend_date", timeStr, FieldFilter.le("endDate", endTime));
        mParams = new FieldFilterParameter[]{startParam, endParam};

        // Order matters here. The adapter must exist before initListView binds it, and
        // initListView must run before initEditText, which hands listView to EditStatusManager.
        // fieldOrders and mParams are set before the first load.
        initAdapter();
        showBackKey();
        initOrderButtons();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        showLoading();
        loadingData(0);
    }

    private void initOrderButtons() {
        OrderButton orderButton;
        orderButton = (OrderButton) this.findViewById(R.id.ob_sale_num);
        // Quantity descending, matching the sale-number button shown checked with the down arrow.
        fieldOrders = LoadGoodsCategorySaleListAsyncTask.qtyDescOrdersForGoodsCategory;
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void initOrderLayout() {
        orderLayout = this.findViewById(R.id.layout_order);
    }

    private void initClick() {
        this.setViewClickListener(R.id.iv_back, this);
        this.setViewClickListener(R.id.ob_order, this);
        this.setViewClickListener(R.id.ob_screen, this);
        this.setViewClickListener(R.id.ob_sale_num, this);
        this.setViewClickListener(R.id.ob_sale_money, this);
    }

    private void initEditText() {
        EditText editText = (EditText) this.findViewById(R.id.et_find);
        this.findViewById(R.id.iv_scan).setVisibility(View.GONE);

        editText.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String keyWord) {
                // A changed keyword reloads from page 0 without the loading dialog, and the
                // callback replaces the list.
                searchKeyWord = keyWord;
                loadingData(0);
            }
        });

        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        this.editStatusManager = new EditStatusManager(this, editText, listView, false);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<GoodsCategorySaleVo>(this, R.layout.item_sale_category_statistcs) {
            @Override
            public void convert(int position, ViewHolder holder,
                                GoodsCategorySaleVo goodsSaleVo) {
                holder.setText(R.id.txt_category_name, ObjectUtils.toString(goodsSaleVo.getCategoryName()));
                holder.setText(R.id.txt_category_code, ObjectUtils.toString(goodsSaleVo.getCategoryCode()));
                // Quantities are shown without decimals, while money is shown with up to four
                // decimal places.
                holder.setText(R.id.txt_sale_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsSaleVo.getQty()));
                holder.setText(R.id.txt_sale_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(goodsSaleVo.getMoney(), 4));
                holder.setText(R.id.txt_whole_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsSaleVo.getLuSaleQty()));
                // When an item has no middle quantity its row is made invisible rather than gone,
                // so every item keeps the same height.
                if (goodsSaleVo.getMidSaleQty() != null) {
                    holder.setText(R.id.txt_center_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsSaleVo.getMidSaleQty()));
                    holder.getView(R.id.tr_center_num).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tr_center_num).setVisibility(View.INVISIBLE);
                }
                holder.setText(R.id.txt_scattered_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsSaleVo.getSaleQty()));
                if (countVo != null) {
                    // Share of total money: 250 out of a total of 1000 divides to 0.25, is scaled
                    // to 25 and is shown as 25%.
                    BigDecimal bigDecimal = NumberUtils.divide(goodsSaleVo.getMoney(), countVo.getTotalMoney());
                    bigDecimal = NumberUtils.multiply(bigDecimal, new BigDecimal(100));
                    holder.setText(R.id.txt_proportion, NumberFormatUtils.formatToSmartGroupThousandDecimal(bigDecimal, 4) + "%");
                } else {
                    holder.setText(R.id.txt_proportion, 0);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.lv_sale_category_statistics);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH turns on pull-down and pull-up, which map to the two listener methods above.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(onItemClickListener);
        // Reaching the last row also requests the next page, the same as pull-up.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * The page parameter shadows the field. The callback compares the requested page to choose
     * between replacing and appending, and reads and writes the field through
     * SaleCategoryStatisticsActivity.this.page.
     */
    private void loadingData(final int page) {
        LoadGoodsCategorySaleListAsyncTask loadGoodsCategorySaleListAsyncTask = new LoadGoodsCategorySaleListAsyncTask(this, page, searchKeyWord, categoryCode, mParams, fieldOrders);
        loadGoodsCategorySaleListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategorySaleListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategorySaleListAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(SaleCategoryStatisticsActivity.this, asyncTaskResult, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errorMessage) {
                                        // The full error view appears only while the field is
                                        // still 0, so a failed later page keeps the rows already
                                        // shown.
                                        if (SaleCategoryStatisticsActivity.this.page == 0) {
                                            showLoadError(errorMessage);
                                        }
                                    }
                                });
                    } else {
                        List<GoodsCategorySaleVo> goodsCategorySaleVos = asyncTaskResult.getGoodsCategorySaleVos();
                        // Replaced on every successful load, even with null; showTotal then leaves
                        // the previous totals on screen.
                        countVo = asyncTaskResult.getCountVo();
                        // A category whose first page returns no rows is treated as a leaf: the
                        // detail report opens for it with the current category name and date
                        // range.
                        if (StringUtils.isNotEmpty(categoryCode) && CollectionUtils.isEmpty(goodsCategorySaleVos)) {
                            if (page == 0) {
                                SaleCategoryStatisticsActivity.this.page = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("load_type", "category_stock");
                                bundle.putString("category_code", categoryCode);
                                bundle.putString("category_name", categoryName);
                                bundle.putLong("startTime", startTime);
                                bundle.putLong("endTime", endTime);
                                startActivityForResult(GoodsSaleDetailsReportActivity.class, bundle);
                                // The code is trimmed by two characters so that the reload after
                                // the report returns shows the parent level; for example, 0102
                                // becomes 01. A code shorter than two characters drops to the top
                                // level.
                                if (StringUtils.isNotEmpty(categoryCode) && categoryCode.length() >= 2) {
                                    categoryCode = categoryCode.substring(0, categoryCode.length() - 2);
                                } else {
                                    categoryCode = null;
                                }
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCategoryStatisticsActivity.this, asyncTaskResult, R.string.no_more_data));
                            }
                        } else if (CollectionUtils.isEmpty(goodsCategorySaleVos)) {
                            // No category and no rows. On page 0 the list is cleared and the page
                            // is set to 1; on a later page only a toast is shown.
                            if (page == 0) {
                                SaleCategoryStatisticsActivity.this.page = 1;
                                ToastUtils.showShort(R.string.no_data);
                                adapter.notifyDataSetChanged(null);
                            } else {
                                ToastUtils.showShort(R.string.no_more_data);
                                // The page field also advances in this branch, where a later page
                                // came back empty.
                                SaleCategoryStatisticsActivity.this.page++;
                            }
                        } else {
                            if (page == 0) {
                                adapter.notifyDataSetChanged(goodsCategorySaleVos);
                            } else {
                                adapter.addItems(goodsCategorySaleVos);
                            }
                            // The field advances from the requested page rather than from its own
                            // value.
                            SaleCategoryStatisticsActivity.this.page = page + 1;
                        }
                        // Totals refresh on every success. The error view is hidden only when rows
                        // came back, so an empty result leaves any earlier error view in place.
                        showTotal(countVo);
                        if (CollectionUtils.isNotEmpty(goodsCategorySaleVos)) {
                            loadErrorViewManager.hide();
                        }
                    }
                } else {
                    // A null result always shows a toast, and shows the full error view only if
                    // nothing has loaded yet.
                    if (SaleCategoryStatisticsActivity.this.page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(SaleCategoryStatisticsActivity.this, asyncTaskResult, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SaleCategoryStatisticsActivity.this, asyncTaskResult, R.string.loading_fail));
                }
                // Runs on every outcome, so the refresh animation and loading dialog never stay up
                // after a load ends.
                listView.onRefreshComplete();
                SaleCategoryStatisticsActivity.this.dismissLoading();
            }

            // The retry button on the error view reloads from page 0 with the loading dialog.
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
        loadGoodsCategorySaleListAsyncTask.execute();
    }

    /**
     * Totals use grouped formatting; a null CountVo leaves both texts unchanged.
     */
    private void showTotal(CountVo countVo) {
        if (countVo != null) {
            totalSaleNumText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalQty()));
            totalSaleMoneyText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalMoney()));
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Drill-down: the tapped row's code and name become the current category. Filter
            // parameters named category are dropped, leaving the tapped code as the only category
            // sent, and the list reloads from page 0.
            GoodsCategorySaleVo goodsCategorySaleVo = adapter.getItem(position);
            categoryCode = goodsCategorySaleVo.getCategoryCode();
            categoryName = goodsCategorySaleVo.getCategoryName();
            removeCategoryParam();
            loadingData(0);
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any open search edit is cancelled before the clicked view is handled.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_back:
                // Back inside a category returns straight to the top level rather than to the
                // parent, and drops any category filter parameter.
                if (StringUtils.isNotEmpty(categoryCode)) {
                    categoryCode = null;
                    removeCategoryParam();
                    loadingData(0);
                } else {
                    finish();
                }
                break;
            case R.id.ob_order:
                // The order panel animation is created on first use, bound to the order layout,
                // the list and this button, and then toggled on every click.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // Opens the filter panel seeded with the current parameters; a result equal to the
                // current set is ignored.
                screenManager.show(LoadGoodsCategorySaleFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
                            // New filters reset the drill-down and copy the date bounds out of the
                            // parameters. Only the first filter of each parameter is checked,
                            // matched by the field name startDate or endDate.
                            categoryCode = null;
                            mParams = screenResult.getParams();
                            if (mParams != null && mParams.length > 0) {
                                int length = mParams.length;
                                for (int i = 0; i < length; i++) {
                                    if (mParams[i].getFieldFilters() != null && mParams[i].getFieldFilters()[0].getField().equals("startDate")) {
                                        startTime = NumberUtils.toLong(mParams[i].getFieldFilters()[0].getValue());
                                    } else if (mParams[i].getFieldFilters() != null && mParams[i].getFieldFilters()[0].getField().equals("endDate")) {
                                        endTime = NumberUtils.toLong(mParams[i].getFieldFilters()[0].getValue());
                                    }
                                }
                            }
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                // The other ids wired to this listener are the two sort buttons.
                if (v instanceof OrderButton) {
                    applyOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Checked means descending and unchecked means ascending; for example, a checked money button
     * selects money descending with the down arrow. Any other id changes only the arrow.
     */
    private void applyOrder(OrderButton button) {
        int drawableId;
        if (button.isChecked()) {
            drawableId=R.mipmap.arrow_desc;
            switch (button.getId()) {
                case R.id.ob_sale_num:
                    fieldOrders = LoadGoodsCategorySaleListAsyncTask.qtyDescOrdersForGoodsCategory;
                    break;
                case R.id.ob_sale_money:
                    fieldOrders = LoadGoodsCategorySaleListAsyncTask.moneyDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            drawableId = R.mipmap.arrow_asc;
            switch (button.getId()) {
                case R.id.ob_sale_num:
                    fieldOrders = LoadGoodsCategorySaleListAsyncTask.qtyAscOrdersForGoodsCategory;
                    break;
                case R.id.ob_sale_money:
                    fieldOrders = LoadGoodsCategorySaleListAsyncTask.moneyAscOrders;
                    break;
                default:
                    break;
            }
        }

        // Only one sort button shows an arrow at a time, so the previous one is switched off
        // before the new one is marked.
        if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
            selectedOrderButton.orderSelectOff();
        }

        button.orderSelectOn(drawableId);
        selectedOrderButton = button;

        showLoading();
        loadingData(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads page 0 on every return, whatever the request and result codes. After the leaf
        // drill-down this shows the parent level, because categoryCode was trimmed before the
        // report opened.
        loadingData(0);
    }

    /**
     * Rebuilds mParams without entries named category. The first pass sizes the new array, one
     * slot smaller when such an entry exists; for example, start date, end date and category
     * become start date and end date. A null or empty array is left as it is.
     */
    private void removeCategoryParam() {
        if (mParams == null || mParams.length <= 0) {
            return;
        }
        FieldFilterParameter[] needParams = new FieldFilterParameter[mParams.length];
        int length = mParams.length;
        for (int i = 0; i < length; i++) {
            if ("category".equals(mParams[i].getName())) {
                needParams = new FieldFilterParameter[mParams.length - 1];
                break;
            }
        }
        int i = 0;
        length = mParams.length;
        for (int j = 0; j < length; j++) {
            if (!"category".equals(mParams[j].getName())) {
                needParams[i] = mParams[j];
                i++;
            }
        }
        mParams = needParams;
    }

    @Override
    public void onBackKey() {
        if (StringUtils.isNotEmpty(categoryCode)) {
            categoryCode = null;
            removeCategoryParam();
            loadingData(0);
        } else {
            finish();
        }
    }

    /**
     * This and the remaining lifecycle overrides only wrap the superclass calls with tracing
     * hooks.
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
