/*
 * Shows a customer's promotion sales report in a paged pull-to-refresh list, with two tabs that
 * switch between timed promotions and package promotions. The fragment arguments give the date
 * range and customer; loadData writes them into the task's shared filters, resets paging and
 * requests page 0. Pull-down reloads page 0, while pull-up and reaching the last row request the
 * next page. Each request runs a LoadCustomerAnalysisReportListsAsyncTask whose callback replaces
 * or appends rows, advances pageIndex, reports errors, and dismisses the loading indicators.
 * Responses for a tab that is no longer selected are dropped.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisPromotionVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class CustomerAnalysisPromotionFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Created in initViews; the load callbacks and loadErrorManager both depend on it, so it must
     * exist before initData starts the first request.
     */
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CustomerAnalysisPromotionVo> adapter;
    private LoadErrorViewManager loadErrorManager;
    /**
     * Holds the rows from the most recent response only, not the whole list shown; each callback
     * overwrites it.
     */
    private List<CustomerAnalysisPromotionVo> promotionVos;

    /**
     * noSalesView and promotionMixView are the two tabs, and the other two are column headers
     * relabelled when the tab changes.
     */
    private TextView noSalesView,
            promotionMixView,
            promotionNameView,
            univalenceView;

    /**
     * Normalised in initData to the first second of the start day and the last second of the end
     * day, and reused whenever a tab reloads.
     */
    private Date startDate,
            endDate;

    private String customerId;

    private String ReportType_TimePromotion = "timePromotion";
    private String ReportType_PackagePromotion = "packagePromotion";

    /**
     * Holds references to the task class's static filter objects rather than copies, so loadData
     * changes values that the task class itself owns.
     */
    private FieldFilter[] filters;

    /**
     * The next page to request: 0 before any data, 1 after the first page loads, and one more
     * after each appended page.
     */
    private int pageIndex = 0;
    /**
     * Blocks overlapping next-page requests from pull-up and last-row events until a callback
     * clears it; pull-down refresh does not check it.
     */
    private boolean loadingMore;
    /**
     * Starts on the timed tab, which is why initViews gives noSalesView the selected style.
     */
    private String reportType = ReportType_TimePromotion;

    /**
     * Pull-down restarts the current tab from page 0; pull-up asks for the page in pageIndex.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            if (ReportType_TimePromotion.equals(reportType)) {
                loadTimePromotion(0);
            } else {
                loadPackagePromotion(0);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
            showLoading();
            if (ReportType_TimePromotion.equals(reportType)) {
                loadTimePromotion(pageIndex);
            } else {
                loadPackagePromotion(pageIndex);
            }
        }
    };

    public NBSTraceUnit _nbs_trace;

    /**
     * Views are built before initData because initData starts a request whose callback uses the
     * adapter, list and error view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.CustomerAnalysisPromotionFragment", container);
        View contentView = inflater.inflate(R.layout.fragment_customer_analysis_promotion, container, false);
        initViews(contentView);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisPromotionFragment");
        return contentView;
    }

    private void initViews(View contentView) {
        listView = (PullToRefreshSwipeMenuListView) contentView.findViewById(R.id.lv_promotion);
        // Built after the list lookup because it is given the list view to swap with the error
        // view.
        loadErrorManager = new LoadErrorViewManager(getActivity(), contentView, listView);
        promotionNameView = (TextView) contentView.findViewById(R.id.txt_sales_promotion_name);
        univalenceView = (TextView) contentView.findViewById(R.id.txt_univalence);
        noSalesView = (TextView) contentView.findViewById(R.id.txt_no_sales);
        promotionMixView = (TextView) contentView.findViewById(R.id.txt_promotion_mix);
        // Initial selected style for the timed tab, matching the default reportType;
        // highlightSelected applies the same style later.
        noSalesView.setTextColor(getResources().getColor(R.color.title_bar));
        noSalesView.setBackgroundResource(R.drawable.shape_border_blue);

        initAdapter();
        initListView();
        initClick();
    }

    /**
     * Expects arguments holding Serializable Dates under "mStartDate" and "mEndDate" and a string
     * under "mCustomerId", then loads page 0 of the default tab.
     */
    private void initData() {
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        customerId = getArguments().getString("mCustomerId");
        loadData(startDate, endDate, customerId, reportType);
    }

    private void initAdapter() {
        // One layout serves both tabs; only the first column's source changes with reportType, and
        // the price and money columns go through formatPrice.
        adapter = new CommonAdapter<CustomerAnalysisPromotionVo>(getActivity(), R.layout.item_customer_analysis_promotion) {
            @Override
            public void convert(int position, ViewHolder holder, CustomerAnalysisPromotionVo item) {
                if (ReportType_TimePromotion.equals(reportType)) {
                    holder.setText(R.id.txt_promotion_item, item.getGoodsName());
                } else {
                    holder.setText(R.id.txt_promotion_item, item.getPromotionName());
                }
                // A row without an end date shows an empty validity text.
                if (item.getEndDate() != null) {
                    holder.setText(R.id.txt_period_validity, new SimpleDateFormat("yyyy-MM-dd").format(item.getEndDate()));
                } else {
                    holder.setText(R.id.txt_period_validity, "");
                }
                holder.setText(R.id.txt_promotion_price, formatPrice(item.getPrice()));
                // Quantity is formatted as an integer without the font-size span that price and
                // money get.
                holder.setText(R.id.txt_sales_quantity, NumberFormatUtils.formatToInteger(item.getSaleQty()));
                holder.setText(R.id.txt_sales_money, formatPrice(item.getSaleMoney()));
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Mode.BOTH turns on both pull directions; the last-row listener pages in the same way as
     * pull-up, so scrolling to the end loads more without pulling.
     */
    private void initListView() {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                showLoading();
                if (ReportType_TimePromotion.equals(reportType)) {
                    loadTimePromotion(pageIndex);
                } else {
                    loadPackagePromotion(pageIndex);
                }
            }
        });
    }

    private void initClick() {
        noSalesView.setOnClickListener(this);
        promotionMixView.setOnClickListener(this);
    }

    /**
     * Each tab sets reportType before it loads, so callbacks still running for the other tab see
     * the new type and discard their results.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.txt_no_sales:
                reportType = ReportType_TimePromotion;
                promotionNameView.setText(R.string.promotion_item);
                univalenceView.setText(R.string.promotion_price_l);
                highlightSelected(noSalesView);
                loadData(startDate, endDate, customerId, reportType);
                break;
            case R.id.txt_promotion_mix:
                reportType = ReportType_PackagePromotion;
                promotionNameView.setText(R.string.sales_promotion);
                univalenceView.setText("价格");
                highlightSelected(promotionMixView);
                loadData(startDate, endDate, customerId, reportType);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Resets both tabs to the unselected colours and border, then styles only the chosen one, so
     * exactly one tab looks selected.
     */
    private void highlightSelected(TextView selectedTextView) {
        noSalesView.setTextColor(getResources().getColor(R.color.navigation_text));
        promotionMixView.setTextColor(getResources().getColor(R.color.navigation_text));
        noSalesView.setBackgroundResource(R.drawable.shape_border_white);
        promotionMixView.setBackgroundResource(R.drawable.shape_border_white);
        selectedTextView.setTextColor(getResources().getColor(R.color.title_bar));
        selectedTextView.setBackgroundResource(R.drawable.shape_border_blue);
    }

    /**
     * 设置筛选条件，并从第一页加载当前类型的数据
     */
    private void loadData(Date startDate, Date endDate, String customerId, String reportType) {
        // A new array on each call, holding the same three shared filter objects with their values
        // updated.
        filters = new FieldFilter[3];
        // Clears the field before the load so that a page-0 success sets it to 1 and paging starts
        // over.
        this.pageIndex = 0;
        LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter.setValue(customerId);
        filters[0] = LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter;

        if (ReportType_TimePromotion.equals(reportType)) {
            showLoading();
            loadTimePromotion(0);
        } else {
            showLoading();
            loadPackagePromotion(0);
        }
    }


    /**
     * The callback's pageIndex parameter hides the field, so the field is written through
     * CustomerAnalysisPromotionFragment.this; the parameter records which page this response
     * belongs to.
     */
    private void loadTimePromotion(final int pageIndex) {
        showLoading();
        LoadCustomerAnalysisReportListsAsyncTask asyncTask = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_TimePromotion, filters, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            // Shows the error view with a retry that reloads page 0 using the current filters.
            public void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadTimePromotion(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult asyncTaskResult) {
                // Skips all UI work when the fragment is no longer attached, because the view and
                // resources may be gone.
                if (!isAdded()) {
                    return;
                }
                if (!ReportType_TimePromotion.equals(reportType)) {
                    return;
                }
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        promotionVos = asyncTaskResult.getCustomerAnalysisPromotionVos();
                        // Empty page: the toast says "no data" on page 0 and "no more data" later.
                        // On page 0 the adapter gets null in place of a list. pageIndex does not
                        // change, so the next scroll asks for the same page again.
                        if (CollectionUtils.isEmpty(promotionVos)) {
                            showNoDataToast(asyncTaskResult, pageIndex);
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            }
                        } else if (pageIndex == 0) {
                            adapter.notifyDataSetChanged(promotionVos);
                            CustomerAnalysisPromotionFragment.this.pageIndex = 1;
                        } else {
                            adapter.addItems(promotionVos);
                            CustomerAnalysisPromotionFragment.this.pageIndex++;
                        }
                        if (CollectionUtils.isNotEmpty(promotionVos)) {
                            loadErrorManager.hide();
                        }
                    } else {
                        // Only a failure on page 0 replaces the list with the error view; a failed
                        // next-page request leaves the loaded rows visible.
                        AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                if (pageIndex == 0) {
                                    showLoadError(message);
                                }
                            }
                        });
                    }
                } else {
                    // With no result object at all, only a long toast with the failure text is
                    // shown, and the rows and error view stay as they were.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.loading_fail));
                }
                // While attached, this runs on every path so the pull indicator and the loading
                // dialog are always dismissed.
                loadingMore = false;
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Mirrors loadTimePromotion but for package promotions. It does not show the loading indicator
     * itself, because each caller does that first.
     */
    private void loadPackagePromotion(final int pageIndex) {
        LoadCustomerAnalysisReportListsAsyncTask asyncTask = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_PackagePromotion, filters, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            public void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadPackagePromotion(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult asyncTaskResult) {
                if (!isAdded()) {
                    return;
                }
                // Drops the response once the user has switched to the timed tab, so package rows
                // never end up in that list.
                if (!ReportType_PackagePromotion.equals(reportType)) {
                    return;
                }
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        promotionVos = asyncTaskResult.getCustomerAnalysisPromotionVos();
                        if (CollectionUtils.isEmpty(promotionVos)) {
                            showNoDataToast(asyncTaskResult, pageIndex);
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            }
                        } else if (pageIndex == 0) {
                            adapter.notifyDataSetChanged(promotionVos);
                            CustomerAnalysisPromotionFragment.this.pageIndex = 1;
                        } else {
                            adapter.addItems(promotionVos);
                            CustomerAnalysisPromotionFragment.this.pageIndex++;
                        }
                        if (CollectionUtils.isNotEmpty(promotionVos)) {
                            loadErrorManager.hide();
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                if (pageIndex == 0) {
                                    showLoadError(message);
                                }
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), asyncTaskResult, R.string.loading_fail));
                }
                // Reached on success, failure and null result alike, so a later scroll can start a
                // new page request and both indicators close.
                loadingMore = false;
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Page 0 uses the no_data text and later pages use no_more_data; either way the result's own
     * message is offered to getMessageString first.
     */
    private void showNoDataToast(AsyncTaskResult asyncTaskResult, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), asyncTaskResult, R.string.no_more_data));
        }
    }


    /**
     * Formats the amount as an integer. When the text contains the ten_thousand unit string, it
     * shrinks only the last character to text_small, on the assumption that the unit suffix ends
     * the string. For a 6-character result, the span covers index 5 to 6.
     */
    private SpannableStringBuilder formatPrice(BigDecimal value) {
        String result = NumberFormatUtils.formatToInteger(value);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(result);
        if (result.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            spannableStringBuilder.setSpan(absoluteSizeSpan, spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * The lifecycle overrides only wrap the superclass calls in the NBS fragment-session begin/end
     * hooks and add no behaviour of their own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.CustomerAnalysisPromotionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisPromotionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.view.CustomerAnalysisPromotionFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisPromotionFragment");
    }
}
