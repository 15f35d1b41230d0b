/*
 * Shows a paged goods sales summary for one customer or salesman over a date range, with totals in
 * a header and sortable, filterable rows. The intent extras and login authorization decide the
 * starting filters, which initFilterParams keeps in mParams. Every reload goes through
 * loadingData, which reads mParams, keyWord and orderSorts at call time, so the screen panel,
 * search box, barcode scan and sort buttons each change one of these fields and then call
 * loadingData(0). Page 0 replaces the adapter contents and later pages append. pageIndex records
 * the next page to request.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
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
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadGoodsSaleTotalListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsSaleTotalListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * @Description 商品销售汇总列表
 */
@NBSInstrumented
public class GoodsSaleCollectActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Set to the row count of the most recently loaded non-empty page, and shown in the quantity
     * label, so after paging it reflects the last page rather than all rows.
     */
    int num = 0;
    /**
     * Trace unit field read by the instrumentation hooks in the lifecycle methods below.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * 销售商，或者客户id
     */
    private String salesmanId;
    /**
     * Read from the "customer_id" extra and used as the value of an eq filter on customerId.
     */
    private String customerId;
    /**
     * 筛选参数
     */
    private FieldFilterParameter[] mParams;
    /**
     * 加载错误视图负责人
     */
    private LoadErrorViewManager loadErrorManager;
    /**
     * 列表适配器
     */
    private CommonAdapter<SaleGoodsVo> adapter;
    /**
     * 页标
     */
    private int pageIndex;
    /**
     * 搜索关键字
     */
    private String keyWord;
    /**
     * 视图区域负责人
     */
    private ScreenManager screenManager;
    /**
     * Pull-to-refresh list whose pull-down, pull-up and last-item-visible events all route into
     * loadingData.
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * 排序字段
     */
    private FieldOrder[] orderSorts;
    /**
     * 当前被点击的排序按钮
     */
    private OrderButton selectedOrderButton;

    private TextView titleSmallText;
    /**
     * Starts as the intent's salesman id and is replaced when the screen panel returns a
     * "salesman" filter; the screen manager receives it each time the panel is opened.
     */
    private String currentSalesmanId;

    private TextView totalSaleMoneyText;         //总销售金额
    private TextView specialsSaleText;           //特价销售
    private TextView quantityText;                //销售数量

    private OrderViewAnimation orderViewAnimation;
    private View orderLayout;
    /**
     * Read from the "user" shared preferences; when true, each row's name is followed by "/" and
     * the spec.
     */
    private boolean showGoodsFormat;
    private EditStatusManager editStatusManager;
    private String customerName;
    private String salesmanName;
    /**
     * startDate and endDate come from the intent and are only used by initFilterParams when ID is
     * non-empty.
     */
    private Date startDate;
    private Date endDate;
    /**
     * A non-empty value switches initFilterParams to the intent's dates and to a customer filter,
     * whatever the login authorization.
     */
    private String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation, including initView, is
        // measured up to activityCreateEndIns.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_collect_list);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化视图
     */
    private void initView() {

        // Users whose last role is director get the title with a second string resource beside it.
        if (EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(this))) {
            setTitle(R.string.title_goods_sale_collect, R.string.apartment);
        } else {
            setTitle(R.string.title_goods_sale_collect);
        }
        screenManager = new ScreenManager(this);
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_sale_collect_list));
        // Defaults to false when the preference has never been stored.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        customerId = getIntent().getStringExtra("customer_id");
        customerName = getIntent().getStringExtra("customer_name");
        salesmanId = getIntent().getStringExtra("saleman_id");
        salesmanName = getIntent().getStringExtra("saleman_name");
        startDate = (Date) getIntent().getSerializableExtra("start_date");
        endDate = (Date) getIntent().getSerializableExtra("end_date");
        ID = getIntent().getStringExtra("id");
        // Seeds currentSalesmanId so the first opening of the screen panel uses the salesman the
        // activity was started for.
        currentSalesmanId = salesmanId;
        titleSmallText = (TextView) findViewById(R.id.txt_title_small);

        // The small title shows the customer name when the login authorizations include
        // salesmanApp or the "type" extra is 125, and the salesman name otherwise; the same test
        // chooses the filter in initFilterParams.
        if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.salesmanApp)||getIntent().getIntExtra("type",-1)==125) {
            titleSmallText.setText(ObjectUtils.toString(customerName));
        } else {
            titleSmallText.setText(ObjectUtils.toString(salesmanName));
        }
        totalSaleMoneyText = (TextView) findViewById(R.id.txt_total_sale_purity_money);
        specialsSaleText = (TextView) findViewById(R.id.txt_total_specials_sale);
        quantityText = (TextView) findViewById(R.id.txt_quantity_commodity_sale);
        // Hides the small title when the chosen name is empty, so no blank line shows under the
        // main title.
        if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.salesmanApp)||getIntent().getIntExtra("type",-1)==125) {
            if (StringUtils.isNotEmpty(customerName)) {
                titleSmallText.setVisibility(View.VISIBLE);
            } else {
                titleSmallText.setVisibility(View.GONE);
            }

        } else {
            if (StringUtils.isNotEmpty(salesmanName)) {
                titleSmallText.setVisibility(View.VISIBLE);
            } else {
                titleSmallText.setVisibility(View.GONE);
            }

        }
        // Filters must be built before loadingData(0) below, which passes mParams to the task.
        initFilterParams();

        // The adapter is created before initListView, which attaches it to the list.
        initAdapter();

        showBackKey();
        // Sets the default descending sales-money order; without it orderSorts would still be null
        // at the first load.
        initOrderButtons();
        initListView();
        // Must run after initListView because EditStatusManager is given the listView field, which
        // is null until then.
        initEditText();
        initOrderLayout();
        initClick();
        // First load is page 0, so a failure shows the full error view and an empty result clears
        // the list.
        showLoading();
        loadingData(0);
    }

    /**
     * 初始化筛选条件（加载数据时用）
     */
    private void initFilterParams() {
        // Display text for the date range, shared by the begin and end parameters; for example a
        // range from the 1st to today becomes the formatted start, the "to" string, then the
        // formatted end.
        String str = null;
        FieldFilterParameter aStartDate = null;
        FieldFilterParameter aEndDate = null;
        // With an ID, both dates from the intent are needed; if either is missing no range text is
        // built.
        if (StringUtils.isNotEmpty(ID)) {
            if (startDate != null && endDate != null) {
                str = DateFormatUtils.format(startDate) + getContext().getString(R.string.to) + DateFormatUtils.format(endDate);
            } else {
                str = null;
            }
        } else {
            // Without an ID the range runs from the first second of the current month to now.
            if (DateUtils.getFirstSecondOfThisMonth().getTime() != 0
                    && DateUtils.now().getTime() != 0) {
                str = DateFormatUtils.format(DateUtils
                        .getFirstSecondOfThisMonth().getTime())
                        + getContext().getString(R.string.to)
                        + DateFormatUtils.format(DateUtils.now().getTime());
            }
        }
        // When ID is set but a date is missing, both date parameters stay null, and mParams then
        // holds null in its second and third slots.
        if (StringUtils.isNotEmpty(ID)) {
            if (startDate != null && endDate != null) {

                // Begin and end parameters share the "time_date" group name and display text; the
                // begin uses ge on startDate and the end uses le on endDate, both in epoch
                // milliseconds.
                aStartDate = new FieldFilterParameter("time_date",
                        "time_datebegin_date", str,
                        FieldFilter.ge("startDate", startDate.getTime()));
                aEndDate = new FieldFilterParameter("time_date",
                        "time_dateend_date", str,
                        FieldFilter.le("endDate", endDate.getTime()));
            } else {
                aStartDate = null;
                aEndDate = null;
            }
        } else {
            aStartDate = new FieldFilterParameter("time_date",
                    "time_datebegin_date", str,
                    FieldFilter.ge("startDate", DateUtils.getFirstSecondOfThisMonth().getTime()));
            aEndDate = new FieldFilterParameter("time_date",
                    "time_dateend_date", str,
                    FieldFilter.le("endDate", DateUtils.now().getTime()));
        }
        // One parameter carries either the customer or the salesman filter, always placed first in
        // mParams.
        FieldFilterParameter customer = new FieldFilterParameter();
        // Salesman-app logins and type 125 filter by customer id with an eq, non-subquery filter
        // named "customer_name".
        if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.salesmanApp)||getIntent().getIntExtra("type",-1)==125) {
            customer.setDisplayName(customerName);
            customer.setName("customer_name");
            final FieldFilter customerIdFilter = new FieldFilter();
            customerIdFilter.setValue(customerId);
            customerIdFilter.setField("customerId");
            customerIdFilter.setOperator(FieldFilter.Operator.eq);
            customerIdFilter.setIsSubquery(false);
            customer.setFieldFilters(new FieldFilter[]{customerIdFilter});
        } else {
            // Other logins still filter by customer when an ID was passed in.
            if (StringUtils.isNotEmpty(ID)) {
                customer.setDisplayName(customerName);
                customer.setName("customer_name");
                final FieldFilter customerIdFilter = new FieldFilter();
                customerIdFilter.setValue(customerId);
                customerIdFilter.setField("customerId");
                customerIdFilter.setOperator(FieldFilter.Operator.eq);
                customerIdFilter.setIsSubquery(false);
                customer.setFieldFilters(new FieldFilter[]{customerIdFilter});
            } else {
                // Otherwise the list is limited to the salesman from the intent, under the
                // parameter name "salesman" that the screen callback looks for.
                customer.setDisplayName(salesmanName);
                customer.setName("salesman");
                final FieldFilter salesmanIdFilter = new FieldFilter();
                salesmanIdFilter.setValue(salesmanId);
                salesmanIdFilter.setField("salesmanId");
                salesmanIdFilter.setOperator(FieldFilter.Operator.eq);
                salesmanIdFilter.setIsSubquery(false);
                customer.setFieldFilters(new FieldFilter[]{salesmanIdFilter});
            }

        }
        // Order is filter parameter, begin date, end date; the screen callback can later replace
        // the whole array.
        mParams = new FieldFilterParameter[]{customer, aStartDate, aEndDate};
    }

    /**
     * 初始化排序按钮
     */
    private void initOrderButtons() {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_sale_money);
        // Matches the checked sales-money button so the first load and the highlighted button
        // agree.
        orderSorts = LoadGoodsSaleTotalListAsyncTask.receivableMoneyDescOrders;
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * 排序面板
     */
    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 初始化点击监听器
     */
    private void initClick() {
        // All listed views share this activity's onClick, which dispatches on view id.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.iv_scan, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_sale_money, this);
        setViewClickListener(R.id.ob_returned_money, this);
        setViewClickListener(R.id.ob_sale_num, this);

    }

    private void initEditText() {
        final EditText editText = (EditText) findViewById(R.id.et_find);
        // The scan icon is made visible here; tapping it goes through onClick to
        // cameraPermissions.
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);

        // Each keyword change stores the keyword and restarts from page 0 with the current filters
        // and order.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String orginalKeyword) {
                keyWord = orginalKeyword;
                loadingData(0);
            }
        });
        // Focus changes on the search box are handled by YkxFocusChangeListener.
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());

        editStatusManager = new EditStatusManager(this, editText, listView, true);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<SaleGoodsVo>(this,
                R.layout.item_goods_sale_collect) {
            @Override
            public void convert(int position, ViewHolder holder, SaleGoodsVo saleGoodsVo) {
                // Builds one row: the spec and the barcode or code are each shown with a leading
                // "/" only when present.
                String spec = "";
                if (StringUtils.isNotEmpty(saleGoodsVo.getSpec())) {
                    spec = "/" + saleGoodsVo.getSpec();
                }
                // Barcode wins over code; with neither the barcode line is empty.
                String barcodeOrCode = "";
                if (StringUtils.isNotEmpty(saleGoodsVo.getBarcode())) {
                    barcodeOrCode = "/" + saleGoodsVo.getBarcode();
                } else if (StringUtils.isNotEmpty(saleGoodsVo.getCode())) {
                    barcodeOrCode = "/" + saleGoodsVo.getCode();
                }
                // For example name "Cola" and spec "330ml" show as "Cola/330ml" only when
                // showGoodsFormat is true.
                holder.setText(R.id.txt_goods_name_spec, showGoodsFormat ? saleGoodsVo.getName() + spec : saleGoodsVo.getName());
                holder.setText(R.id.txt_barcode, barcodeOrCode);
                // Money values are shown with digit grouping and two decimals.
                holder.setText(R.id.txt_sale_purity_money,
                        NumberFormatUtils.formatToGroupDecimal(saleGoodsVo.getReceivableMoney(), 2));
                // Sale quantity is split into large, middle and base units using the row's sale
                // mode and unit conversion quantities; gift quantity below uses the same units.
                holder.setText(
                        R.id.txt_sale_num,
                        OrderUtils.getOrderQtyThreeUnitText(
                                saleGoodsVo.getSaleMode(),
                                saleGoodsVo.getSaleQty(),
                                saleGoodsVo.getLuUnitQty(),
                                saleGoodsVo.getMidUnitQty(),
                                saleGoodsVo.getLuUnit(),
                                saleGoodsVo.getMidUnit(),
                                saleGoodsVo.getUnit()));
                holder.setText(R.id.txt_specials_sale,
                        NumberFormatUtils.formatToGroupDecimal(saleGoodsVo.getPromotionMoney(), 2));
                holder.setText(
                        R.id.txt_gift_num,
                        OrderUtils.getOrderQtyThreeUnitText(
                                saleGoodsVo.getSaleMode(),
                                saleGoodsVo.getGiftQty(),
                                saleGoodsVo.getLuUnitQty(),
                                saleGoodsVo.getMidUnitQty(),
                                saleGoodsVo.getLuUnit(),
                                saleGoodsVo.getMidUnit(),
                                saleGoodsVo.getUnit()));
                holder.setText(R.id.txt_returned_money,
                        NumberFormatUtils.formatToGroupDecimal(saleGoodsVo.getReturnMoney(), 2));
                holder.setText(R.id.txt_allowance_money,
                        NumberFormatUtils.formatToGroupDecimal(saleGoodsVo.getAllowancesMoney(), 2));
            }
        };
    }

    /**
     * Tapping a row ends any search editing, then copies name, spec, code and barcode into a
     * GoodsVo for the goods info dialog.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            SaleGoodsVo saleGoodsVo = adapter.getItem(position);
            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setName(saleGoodsVo.getName());
            goodsVo.setSpec(saleGoodsVo.getSpec());
            goodsVo.setCode(saleGoodsVo.getCode());
            goodsVo.setBarcode(saleGoodsVo.getBarcode());
            DialogUtils.showGoodsInfoDialog(GoodsSaleCollectActivity.this, goodsVo);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_sale_collect_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        // Reaching the last row loads the next page, the same request a pull-up makes.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * Pull-down restarts at page 0 with the loading indicator; pull-up requests pageIndex without
     * it.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * Starts an async load of one page with the current keyword, filters and order; the callback
     * fills or extends the list, updates the totals header and ends the refresh state.
     */
    private void loadingData(final int page) {
        LoadGoodsSaleTotalListAsyncTask loadGoodsSaleListAsyncTask = new LoadGoodsSaleTotalListAsyncTask(
                this, page, keyWord, mParams, null, orderSorts);
        loadGoodsSaleListAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsSaleTotalListAsyncTaskResult>() {
                    @Override
                    public void action(LoadGoodsSaleTotalListAsyncTaskResult result) {
                        // A null result is handled in the outer else, which shows zero totals and
                        // a toast.
                        if (result != null) {
                            // On a failed status the totals reset to zero and AsyncTaskUtils
                            // reports the message.
                            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                                showCount(null);
                                AsyncTaskUtils.handleMessage(
                                        GoodsSaleCollectActivity.this,
                                        result,
                                        Common.LOAD,
                                        new AsyncTaskUtils.ErrorCallback() {
                                            @Override
                                            public void loadError(String errorMessage) {
                                                // Only a failed first page shows the retry error
                                                // view; a failed later page keeps the rows already
                                                // shown.
                                                if (page == 0) {
                                                    showLoadError(errorMessage);
                                                }
                                            }
                                        });
                            } else {
                                List<SaleGoodsVo> saleGoodsVos = result.getSaleGoodsVos();
                                CountVo countVo = result.getCountVo();
                                // An empty page goes to handleEmptyResult and leaves pageIndex
                                // unchanged.
                                if (CollectionUtils.isEmpty(saleGoodsVos)) {
                                    handleEmptyResult(result, page);
                                } else {
                                    // Page 0 replaces the rows and sets pageIndex to 1; each later
                                    // page appends and adds one, so loads of page 0, then 1, leave
                                    // pageIndex at 2 for the next request.
                                    if (page == 0) {
                                        adapter.notifyDataSetChanged(saleGoodsVos);
                                        pageIndex = 1;
                                    } else {
                                        adapter.addItems(saleGoodsVos);
                                        pageIndex += 1;
                                    }
                                    num = saleGoodsVos.size();
                                    if (num != 0) {
                                        quantityText.setText(String.valueOf(num));
                                    } else {
                                        quantityText.setText(String.valueOf(0));
                                    }
                                }
                                // Totals are refreshed on every successful load, including empty
                                // pages, and fall back to zero when countVo is null.
                                showCount(countVo);

                                // The error view is hidden only once rows arrive, so an empty
                                // first page keeps whatever it showed.
                                if (CollectionUtils.isNotEmpty(saleGoodsVos)) {
                                    loadErrorManager.hide();
                                }
                            }
                        } else {
                            // Without a result there is no status, so the error view is shown for
                            // page 0 and a toast is shown for every page.
                            showCount(null);
                            if (page == 0) {
                                showLoadError(AsyncTaskUtils.getMessageString(
                                        GoodsSaleCollectActivity.this, result,
                                        R.string.loading_fail));
                            }
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                    GoodsSaleCollectActivity.this, result,
                                    R.string.loading_fail));
                        }
                        // Runs on every path so the pull-to-refresh header and loading dialog
                        // never stay stuck.
                        listView.onRefreshComplete();
                        dismissLoading();
                    }

                    // The retry button shows the loading indicator and reloads page 0 with the
                    // current filters.
                    private void showLoadError(String error) {
                        loadErrorManager.show(error, new View.OnClickListener() {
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
        loadGoodsSaleListAsyncTask.execute();
    }

    /**
     * With a CountVo the total and promotion money use the compact span format; without one both
     * labels show zero with two decimals.
     */
    private void showCount(CountVo countVo) {
        if (countVo != null) {
            totalSaleMoneyText.setText(formatMoneySpan(countVo.getTotalMoney()));
            specialsSaleText.setText(formatMoneySpan(countVo.getPromotionMoney()));
        } else {
            totalSaleMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO, 2));
            specialsSaleText.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO, 2));
        }
    }

    /**
     * 处理空结果
     *
     * @param result 加载结果
     * @param page   页标
     */
    private void handleEmptyResult(AsyncTaskResult result, int page) {
        // An empty first page clears the adapter and ends the refresh at once; an empty later page
        // only shows a toast, so the next scroll asks for the same page again.
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                    GoodsSaleCollectActivity.this, result, R.string.no_data));
            adapter.notifyDataSetChanged(null);
            listView.onRefreshComplete();
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                    GoodsSaleCollectActivity.this, result,
                    R.string.no_more_data));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any click first ends search editing.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.ob_screen:
                // Opens the screen panel with the current filters and salesman id; the callback
                // only reloads when the returned parameters differ from mParams.
                screenManager.show(LoadSaleGoodsListFieldFilterParameterListAsyncTask.class, mParams, currentSalesmanId,
                        89, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult result) {
                                // A null or cancelled result keeps the current filters and skips
                                // the reload.
                                if (result == null
                                        || result.getStatus() == ScreenResult.RESULT_CANCEL) {
                                    return;
                                }
                                if (!screenManager.compare(
                                        result.getParams(), mParams)) {
                                    mParams = result.getParams();
                                    // The small title shows the display name of a "customer_name"
                                    // or "salesman" parameter; if neither is present it shows the
                                    // "all" string.
                                    if (mParams != null
                                            && mParams.length != 0) {
                                        boolean flag = false;
                                        for (FieldFilterParameter fieldFilterParameter : mParams) {
                                            if (fieldFilterParameter.getName().equals("customer_name")) {
                                                titleSmallText.setText(ObjectUtils.toString(fieldFilterParameter.getDisplayName()));
                                                flag = true;
                                            }
                                            if (fieldFilterParameter
                                                    .getName().equals("salesman")) {
                                                titleSmallText
                                                        .setText(ObjectUtils
                                                                .toString(fieldFilterParameter
                                                                        .getDisplayName()));
                                                // The first field filter's value becomes the
                                                // salesman id passed to the next opening of the
                                                // panel.
                                                if (fieldFilterParameter.getFieldFilters() != null && fieldFilterParameter.getFieldFilters().length > 0) {
                                                    currentSalesmanId = fieldFilterParameter
                                                            .getFieldFilters()[0]
                                                            .getValue()
                                                            .toString();
                                                }
                                                flag = true;
                                            }
                                        }
                                        if (!flag) {
                                            titleSmallText
                                                    .setText(R.string.all);
                                        }
                                    } else {
                                        // When the panel returns no parameters, the filters reset
                                        // to the current month up to now with no customer or
                                        // salesman filter, so mParams then has two entries.
                                        String str = null;
                                        if (DateUtils
                                                .getFirstSecondOfThisMonth()
                                                .getTime() != 0
                                                && DateUtils.now()
                                                .getTime() != 0) {
                                            str = DateFormatUtils
                                                    .format(DateUtils
                                                            .getFirstSecondOfThisMonth()
                                                            .getTime())
                                                    + getContext().getString(
                                                    R.string.to)
                                                    + DateFormatUtils
                                                    .format(DateUtils
                                                            .now()
                                                            .getTime());
                                        }
                                        FieldFilterParameter aStartDate = new FieldFilterParameter(
                                                "time_date",
                                                "time_datebegin_date",
                                                str,
                                                FieldFilter
                                                        .ge("startDate",
                                                                DateUtils
                                                                        .getFirstSecondOfThisMonth()
                                                                        .getTime()));
                                        FieldFilterParameter aEndDate = new FieldFilterParameter(
                                                "time_date",
                                                "time_dateend_date",
                                                str,
                                                FieldFilter
                                                        .le("endDate",
                                                                DateUtils
                                                                        .now()
                                                                        .getTime()));
                                        mParams = new FieldFilterParameter[]{
                                                aStartDate, aEndDate};
                                        titleSmallText.setText(R.string.all);
                                    }
                                    // Both reload branches end here with a fresh page-0 load.
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        });
                break;
            case R.id.ob_order:
                // The order panel animation is created on first use and reused, and toggles the
                // sort layout's visibility.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout,
                            listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // Remaining ids that are OrderButtons are the three sort buttons; the add icon has
                // no case here.
                if (v instanceof OrderButton) {
                    sortByOrderButton((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 点击排序按钮时被调用
     *
     * @param orderButton 点击的排序按钮对象
     */
    private void sortByOrderButton(OrderButton orderButton) {
        int orderResId;
        // A checked button selects the descending order list for its column and an unchecked one
        // the ascending list; an unknown id leaves orderSorts unchanged.
        if (orderButton.isChecked()) {
            orderResId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_sale_money:// 销售金额
                    orderSorts = LoadGoodsSaleTotalListAsyncTask.receivableMoneyDescOrders;
                    break;
                case R.id.ob_returned_money:// 退货金额
                    orderSorts = LoadGoodsSaleTotalListAsyncTask.returnMoneyDescOrders;
                    break;
                case R.id.ob_sale_num:// 销售数量
                    orderSorts = LoadGoodsSaleTotalListAsyncTask.saleQtyDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            orderResId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_sale_money:// 销售金额
                    orderSorts = LoadGoodsSaleTotalListAsyncTask.receivableMoneyAscOrders;
                    break;
                case R.id.ob_returned_money:// 退货金额
                    orderSorts = LoadGoodsSaleTotalListAsyncTask.returnMoneyAscOrders;
                    break;
                case R.id.ob_sale_num:// 销售数量
                    orderSorts = LoadGoodsSaleTotalListAsyncTask.saleQtyAscOrders;
                    break;
                default:
                    break;
            }
        }
        // Turns off the previously highlighted button when another one is clicked, so only one
        // column shows an arrow.
        if (selectedOrderButton != null
                && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(orderResId);
        selectedOrderButton = orderButton;
        // A new sort order always reloads from page 0.
        showLoading();
        loadingData(0);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan with the scan request code is handled; the result becomes the
        // keyword, and an empty keyword is stored but triggers no reload.
        if (resultCode == RESULT_OK
                && requestCode == Common.SCANNIN_GREQUEST_CODE) {
            keyWord = data.getStringExtra("result");
            if (StringUtils.isNotEmpty(keyWord)) {
                loadingData(0);
            }
        }
    }

    /**
     * Formats money compactly; when the text contains the ten-thousand unit string, the last
     * character is drawn at the small text size.
     */
    private SpannableStringBuilder formatMoneySpan(BigDecimal money) {
        String moneyStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder ssb = new SpannableStringBuilder(moneyStr);
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan unitSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            // The span covers only the final character, so the unit is expected at the end of the
            // formatted text.
            ssb.setSpan(unitSizeSpan, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are reported to instrumentation, then handled as usual.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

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
        // Start and stop are reported to the application state monitor around the superclass
        // calls.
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
