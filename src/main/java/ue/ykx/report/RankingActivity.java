/*
 * Shows one of four ranking reports (brand, goods sales, customer or salesman), chosen by the
 * integer extra "rank_type" and held in rankType for the whole life of the screen. onCreate
 * settles whether profit figures may be shown, builds the views, adapter and default date filter
 * for that type, and requests the first page. Every reload goes through loadingData, which starts
 * the async task for the current type with the shared keyword, filterParameters and orders fields.
 * The task's callback replaces or appends list rows and fills the summary totals. Sort buttons,
 * the search box, the screen dialogs and the brand screen activity result each change one of those
 * shared fields and then reload from page 0.
 */
package ue.ykx.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadBrandRankListAsyncTask;
import ue.core.report.asynctask.LoadCustomerRankFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadCustomerRankListAsyncTask;
import ue.core.report.asynctask.LoadSaleRankFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadSaleRankListAsyncTask;
import ue.core.report.asynctask.LoadSalemanRankListAsyncTask;
import ue.core.report.asynctask.result.LoadBrandRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleRankListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSalemanRankListAsyncTaskResult;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.CustomerRankVo;
import ue.core.report.vo.SaleRankVo;
import ue.core.report.vo.SalemanRankVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BrandRankingScreenActivity;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * Activity behind all four ranking lists; rankType holds a string resource ID such as
 * R.string.brand_ranking, and every type-dependent branch compares against those IDs, so a new
 * report type needs a case in each of them.
 */
@NBSInstrumented
public class RankingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle for the tracing hooks called at the start and end of onCreate and the other
     * lifecycle methods.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Report type taken from the "rank_type" extra; 0 means the caller gave none, and initView
     * then shows a data-error toast and finishes the screen.
     */
    private int rankType = 0;
    private CommonAdapter<BrandRankVo> brandAdapter;
    private CommonAdapter<SaleRankVo> saleAdapter;
    private CommonAdapter<CustomerRankVo> customerAdapter;
    private CommonAdapter<SalemanRankVo> salesmanAdapter;
    /**
     * Scratch array filled by setmParame while it builds customer, salesman and category filter
     * parameters from the brand screen result.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Filters sent with every list request: the date range plus any salesman, customer or category
     * parameters; replaced as a whole by the screen dialogs, setmParame and initDefaultFilter.
     */
    private FieldFilterParameter[] filterParameters;
    /**
     * Search text from the keyword box; passed unchanged to every list task, and null until the
     * user types.
     */
    private String mKeyword;
    /**
     * Sort button currently marked selected; onClick uses it to switch the previous button off
     * when another is pressed, and initOrderButtons only picks ob_01 as the default while it is
     * still null.
     */
    private OrderButton selectedOrderButton;
    /**
     * Next page to request when the user pulls up or scrolls to the last row; a page-0 load with
     * rows resets it to 1 and each non-empty later page adds 1.
     */
    private int pageIndex = 0;
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    private EditStatusManager editStatusManager;
    private ScreenManager screenManager;
    private TextView totalSaleAmountText;//销售总额
    private TextView totalProfitText;//利润总额
    private View layoutRankOrder;
    /**
     * Created lazily on the first press of the sort button, because it needs layoutRankOrder,
     * listView and that button to exist.
     */
    private OrderViewAnimation orderViewAnimation;
    private TextView totalMoneyText;//利润文字控件
    /**
     * Sort order sent with every list request; always one of the static order arrays of the
     * matching load task, set by initOrderButtons and applyOrderSort.
     */
    private FieldOrder[] orders;
    // 账户权限
    private boolean showProfit = false;
    /**
     * Start and end of the report period in epoch milliseconds, defaulting to the current month;
     * passed to detail screens and rebuilt into date filters by setmParame and initCustomerFilter.
     */
    private long mStartTime = DateUtils.getFirstSecondOfThisMonth().getTime();
    private long endTime = DateUtils.getLastSecondOfThisMonth().getTime();
    /**
     * Value of the first filter of the "salesman" parameter, set by parseFilterParameters and
     * passed as "saleman_id" when a goods-sales row is opened.
     */
    private String salesmanFilterValue;

    /**
     * Sets up the report: reads the type, decides profit visibility, builds the views and the
     * default filter, then shows the loading view and requests page 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        // A missing extra yields 0, which initView treats as a data error.
        rankType = getIntent().getIntExtra("rank_type", 0);
        // With the salesman app login, profit visibility comes from the allowSalesmanReportProfit
        // setting; showProfit stays false until loadSettingDetail's callback sets it, so the first
        // screen hides profit.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            loadSettingDetail(Setting.Code.allowSalesmanReportProfit);
        } else {
            // Other logins start with profit shown; any role other than boss loses it as soon as
            // its app permission list holds a permission whose code is
            // RoleAppPermission.Code.profit. A null role also keeps profit shown.
            showProfit = true;
            EnterpriseUser.Role lastRole = PrincipalUtils.getLastRole(this);
            if (lastRole != null && !EnterpriseUser.Role.boss.equals(lastRole)) {
                List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
                    for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                        if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                            showProfit = false;
                            break;
                        }
                    }
                }
            }
        }
        // Views must exist before initDefaultFilter, because for customer ranking that path
        // already calls loadingData, which uses listView and the adapters.
        initView();
        initDefaultFilter();
        // Loading indicator shown here is dismissed by dismissLoading in the load callback.
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds every view for the current type; the order of calls matters because later steps use
     * what earlier ones create.
     */
    private void initView() {
        if (rankType == 0) {
            ToastUtils.showShort(R.string.str_data_error);
            finish();
        }
        setTitle(rankType);
        showBackKey();
        // ScreenManager is used by onClick to show the customer and goods-sales filter dialogs.
        screenManager = new ScreenManager(this);
        // 初始化各个控件
        initTotalTextViews();
        initOrderButtons();
        // listView is created before initEditText, initAdapters and LoadErrorViewManager, which
        // all take it as an argument.
        initListView();
        initEditText();
        initLayoutOrder();
        initAdapters();
        initClick();
        // The error view manager attaches to the list and is shown by the load callbacks when page
        // 0 fails.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化销售总额、利润总额控件
     */
    private void initTotalTextViews() {
        // The three header views: total sales amount, the label in front of the second total, and
        // the second total itself.
        totalSaleAmountText = (TextView) findViewById(R.id.txt_all_sale_amout);
        totalMoneyText = (TextView) findViewById(R.id.tv_all_money);
        totalProfitText = (TextView) findViewById(R.id.txt_all_money);
        // For salesman ranking the second total shows the returned amount (showSummary writes
        // total receipts there); the other three types show a profit label worded by the login
        // type.
        switch (rankType) {
            case R.string.brand_ranking:
                setProfitLabel();
                break;
            case R.string.counterman_rank:
                totalMoneyText.setText(R.string.all_returned_colon);
                break;
            case R.string.sell_rank:
                setProfitLabel();
                break;
            case R.string.customer_rank:
                setProfitLabel();
                break;
        }
    }

    /**
     * Chooses the summary label: the salesman app login sees the business profit label, other
     * logins the net profit label.
     */
    private void setProfitLabel() {
        if (PrincipalUtils.isLoginAuthorizationIn(RankingActivity.this, LoginAuthorization.salesmanApp)) {
            totalMoneyText.setText(R.string.all_business_profit_colon);
        } else {
            totalMoneyText.setText(R.string.all_net_profit_colon);
        }
    }

    /**
     * Configures the five sort buttons for the current type and sets the default sort, which is
     * the descending array matching ob_01. Called again from the setting callback, so it must stay
     * repeatable; each call resets orders to that default.
     */
    private void initOrderButtons() {
        View line3 = findViewById(R.id.v_line3);
        View line4 = findViewById(R.id.v_line4);
        OrderButton viewOrder = (OrderButton) findViewById(R.id.ob_order);
        // The sort toggle button always shows the up-angle icon here.
        viewOrder.setRightImage(R.mipmap.icon_angle_up);
        // 5个排序
        OrderButton ob01 = (OrderButton) findViewById(R.id.ob_01);
        OrderButton ob02 = (OrderButton) findViewById(R.id.ob_02);
        OrderButton ob03 = (OrderButton) findViewById(R.id.ob_03);
        OrderButton ob04 = (OrderButton) findViewById(R.id.ob_04);
        OrderButton ob05 = (OrderButton) findViewById(R.id.ob_05);
        // Brand and goods-sales rankings use four buttons (ob_04 hidden, profit on ob_05);
        // salesman ranking uses four with ob_05 as finishing rate; customer ranking uses all five
        // with profit on ob_04.
        switch (rankType) {
            case R.string.brand_ranking:
                setProfitButton(ob05, line4);
                line3.setVisibility(View.GONE);
                ob04.setVisibility(View.GONE);
                orders = LoadBrandRankListAsyncTask.orderNumDescOrders;
                break;
            case R.string.counterman_rank:
                ob01.setText(R.string.billing_amout);
                ob02.setText(R.string.receipts_amout);
                ob03.setText(R.string.customer_arrears);
                ob05.setText(R.string.finishing_rate);
                line3.setVisibility(View.GONE);
                ob04.setVisibility(View.GONE);
                orders = LoadSalemanRankListAsyncTask.mreceivableMoneyDescOrders;
                break;
            case R.string.sell_rank:
                setProfitButton(ob05, line4);
                line3.setVisibility(View.GONE);
                ob04.setVisibility(View.GONE);
                orders = LoadSaleRankListAsyncTask.orderNumDescOrders;
                break;
            case R.string.customer_rank:
                ob01.setText(R.string.billing_amout);
                ob02.setText(R.string.receipts_amout);
                ob03.setText(R.string.customer_arrears);
                setProfitButton(ob04, line3);
                ob05.setText(R.string.finishing_rate);
                orders = LoadCustomerRankListAsyncTask.mreceivableMoneyDescOrders;
                break;
        }
        // Only the first call marks ob_01 selected and descending; a later call from the setting
        // callback keeps whatever button the user chose.
        if (selectedOrderButton == null) {
            ob01.orderSelectOn(R.mipmap.arrow_desc);
            ob01.setChecked(true);
            selectedOrderButton = ob01;
        }
    }

    /**
     * Labels a profit sort button by login type and shows or hides it with its divider according
     * to showProfit; the parameters are ob_05/line4 for brand and goods sales but ob_04/line3 for
     * customer ranking.
     */
    private void setProfitButton(OrderButton ob05, View line4) {
        if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)){
            ob05.setText(R.string.business_profit);
        }else {
            ob05.setText(R.string.profit);
        }
        // Both branches are needed because this runs again after the setting callback may have
        // switched showProfit on.
        if(!showProfit){
            ob05.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
        } else {
            ob05.setVisibility(View.VISIBLE);
            line4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires the keyword box so each search reloads from page 0 with the new keyword.
     */
    private void initEditText() {
        // 检索关键字
        EditText editText = (EditText) findViewById(R.id.et_find);
        // Each keyword the listener reports replaces mKeyword and restarts paging at page 0, so
        // earlier rows are replaced rather than appended.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Takes listView, so this must run after initListView; onClick and the item listener call
        // cancelEdit on it before acting.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    private void initLayoutOrder() {
        layoutRankOrder = findViewById(R.id.layout_rank_order);
    }

    /**
     * Creates the adapter for the current type only and attaches it to listView; the other three
     * adapter fields stay null. Called again from the setting callback once profit is allowed,
     * replacing the first adapter so rows are rebound with profit visible.
     */
    private void initAdapters() {
        if (rankType == R.string.brand_ranking) {
            // Brand row: name, quantity text, money, profit, order count, target progress and
            // profit rate.
            brandAdapter = new CommonAdapter<BrandRankVo>(this, R.layout.item_brand_rank) {
                @Override
                public void convert(final int position, ViewHolder holder, BrandRankVo brandRankVo) {
                    setRankIcon(position, holder);
                    String brandName = brandRankVo.getName();
                    if (StringUtils.isNotEmpty(brandName)) {
                        holder.setText(R.id.tv_brand_name, brandName);
                    }
                    // Quantity text joins the non-zero large, middle and single quantities with
                    // their suffixes; for example 2 large, 0 middle and 5 single give "2整5散". All
                    // three zero give "0".
                    String totalNum = "";
                    if (NumberUtils.isNotZero(brandRankVo.getLuQty())) {
                        totalNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(brandRankVo.getLuQty()) + "整";
                    }
                    if (NumberUtils.isNotZero(brandRankVo.getMidQty())) {
                        totalNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(brandRankVo.getMidQty()) + "中";
                    }
                    if (NumberUtils.isNotZero(brandRankVo.getQty())) {
                        totalNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(brandRankVo.getQty()) + "散";
                    }
                    if (StringUtils.isEmpty(totalNum)) {
                        totalNum = "0";
                    }
                    holder.setText(R.id.tv_brand_num_colon, "" + totalNum + "");
                    holder.setText(R.id.tv_brand_amount_colon, brandRankVo.getTotalMoney());
                    holder.setText(R.id.tv_brand_profit_colon, brandRankVo.getTotalPofit());
                    holder.setText(R.id.tv_brand_order_num_colon, brandRankVo.getOrderNum());
                    // Target progress is the formatted billed amount and the formatted target
                    // joined by a slash.
                    String billingAmortAim =
                            NumberFormatUtils.formatToSmartGroupThousandDecimal(brandRankVo.getMreceivableMoney())
                                    + "/"
                                    + NumberFormatUtils.formatToSmartGroupThousandDecimal(brandRankVo.getObjective());
                    holder.setText(R.id.tv_brand_month_shipment_target, billingAmortAim);
                    holder.setText(R.id.tv_brand_percent, NumberFormatUtils.formatToDecimal(brandRankVo
                            .getTotalPofitRate())
                            + getString(R.string.per_cent));
                    holder.setPadding(4, this.getCount());
                    if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.salesmanApp)) {
                        holder.setText(R.id.tv_profit, R.string.business_profit_colon);
                    } else {
                        holder.setText(R.id.tv_profit, R.string.profit_colon);
                    }
                    // Profit views are only hidden here, never shown again; showing profit later
                    // relies on initAdapters building a fresh adapter.
                    if (!showProfit) {
                        holder.getView(R.id.tv_profit).setVisibility(View.GONE);
                        holder.getView(R.id.tv_brand_profit_colon).setVisibility(View.GONE);
                        holder.getView(R.id.tv_brand_percent).setVisibility(View.GONE);
                        totalProfitText.setVisibility(View.INVISIBLE);
                    }

                }
            };
            listView.setAdapter(brandAdapter);
        } else if (rankType == R.string.sell_rank) {
            // Goods-sales row: image, name, quantity with units, order count, money and profit
            // figures.
            saleAdapter = new CommonAdapter<SaleRankVo>(this, R.layout.item_sell_rank) {
                @Override
                public void convert(final int position, ViewHolder holder, SaleRankVo saleRankVo) {
                    setRankIcon(position, holder);
                    // Sets the default goods image first so a recycled row never keeps the
                    // previous row's picture while the URI loads.
                    holder.setImageResource(R.id.iv_image_good, R.mipmap.icon_goods_default);
                    holder.setImageUri(R.id.iv_image_good, saleRankVo.getHeaderImageUrl(), saleRankVo.getGoodsId());
                    String goodsName = saleRankVo.getName();
                    holder.setText(R.id.tv_goods_name, goodsName);

                    // Same quantity rule as the brand row, except that each part uses the item's
                    // own unit name when it has one and falls back to the fixed suffix when the
                    // unit is empty.
                    String totalNum = "";
                    if (NumberUtils.isNotZero(saleRankVo.getLuQty())) {
                        totalNum = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(saleRankVo.getLuQty()) + (StringUtils.isEmpty(ObjectUtils.toString(saleRankVo.getLuUnit())) ? "整" : ObjectUtils.toString(saleRankVo.getLuUnit()));
                    }
                    if (NumberUtils.isNotZero(saleRankVo.getMidQty())) {
                        totalNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(saleRankVo.getMidQty()) + (StringUtils.isEmpty(ObjectUtils.toString(saleRankVo.getMidUnit())) ? "中" : ObjectUtils.toString(saleRankVo.getMidUnit()));
                    }
                    if (NumberUtils.isNotZero(saleRankVo.getQty())) {
                        totalNum += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(saleRankVo.getQty()) + (StringUtils.isEmpty(ObjectUtils.toString(saleRankVo.getUnit())) ? "散" : ObjectUtils.toString(saleRankVo.getUnit()));
                    }

                    holder.setText(R.id.tv_num_colon, StringUtils.isEmpty(totalNum)?"0":totalNum);
                    holder.setText(R.id.tv_order_num, NumberFormatUtils.formatToInteger(saleRankVo.getOrderNum()));
                    holder.setText(R.id.tv_amount_colon, saleRankVo.getTotalMoney());
                    holder.setText(R.id.tv_profit_colon, saleRankVo.getTotalPofit());
                    holder.setText(R.id.tv_gross_profit_rate_colon, NumberFormatUtils.formatToDecimal(saleRankVo.getTotalPofitRate()) + getString(R.string.per_cent));
                    holder.setPadding(4, this.getCount());
                    if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.salesmanApp)) {
                        holder.setText(R.id.tv_profit, R.string.business_profit_colon);
                        holder.setText(R.id.tv_gross_profit, R.string.gross_business_profit_rate_colon);
                    } else {
                        holder.setText(R.id.tv_profit, R.string.profit_colon);
                        holder.setText(R.id.tv_gross_profit, R.string.gross_profit_rate);
                    }
                    // Without profit permission the whole profit block of the row is hidden and
                    // the summary profit becomes invisible.
                    if (!showProfit) {
                        holder.getView(R.id.layout_profit).setVisibility(View.GONE);
                        totalProfitText.setVisibility(View.INVISIBLE);
                    }
                }
            };
            listView.setAdapter(saleAdapter);
        } else if (rankType == R.string.customer_rank) {
            // Customer row: name, counts, profit, amounts, finishing rate and two underlined rows
            // that open detail screens.
            customerAdapter = new CommonAdapter<CustomerRankVo>(this, R.layout.item_customer_rank) {
                @Override
                public void convert(final int position, ViewHolder holder, final CustomerRankVo customerRankVo) {
                    setRankIcon(position, holder);
                    String customerName = customerRankVo.getName();
                    holder.setText(R.id.tv_customer_name, customerName);
                    holder.setText(R.id.tv_count, customerRankVo.getOrderTotal());
                    holder.setText(R.id.tv_profit, customerRankVo.getProfit());
                    holder.setText(R.id.tv_saleroom, customerRankVo.getReceivableMoney());
                    holder.setText(R.id.tv_now_arrears, customerRankVo.getCusReceivableMoney());
                    String saveFinishingRate =
                            NumberFormatUtils.formatToDecimal(customerRankVo.getRate()) + "%";
                    holder.setText(R.id.tv_month_sale_target_pr, saveFinishingRate);
                    String billingAmortAim =
                            NumberFormatUtils.formatToSmartGroupThousandDecimal(customerRankVo.getMreceivableMoney())
                                    + "/"
                                    + NumberFormatUtils.formatToSmartGroupThousandDecimal(customerRankVo.getObjective());
                    // The target label and progress are underlined to mark the row as clickable;
                    // tapping it opens SaleCollectActivity for this customer with "tag" false.
                    final Spanned billingAmortUnderscoreAim =
                            Html.fromHtml("<u>" + getString(R.string.billing_amout_target) + billingAmortAim + "</u>");
                    holder.setText(R.id.tv_month_sale_target, billingAmortUnderscoreAim);
                    holder.setClick(R.id.tr_month_sale_target, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customerRankVo.getId());
                            bundle.putString("name", customerRankVo.getName());
                            bundle.putBoolean("tag", false);
                            startActivity(SaleCollectActivity.class, bundle);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    String moneys = NumberFormatUtils.formatToSmartGroupThousandDecimal(customerRankVo.getGatheringMoney());
                    final Spanned recs = Html.fromHtml("<u>" + moneys + "</u>");
                    holder.setText(R.id.tv_rec, recs);
                    // Receipts row opens RankingDetailsActivity in customer receipts mode with the
                    // current period, so it follows the latest date filter.
                    holder.setClick(R.id.tr_receipts, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", customerRankVo.getId());
                            bundle.putInt("rank_type", R.string.customer_receipts_details);
                            bundle.putLong("begin_date", mStartTime);
                            bundle.putLong("end_date", endTime);
                            startActivity(RankingDetailsActivity.class, bundle);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });

                    if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.salesmanApp)) {
                        holder.setText(R.id.txt_profit, R.string.business_profit_colon);
                    } else {
                        holder.setText(R.id.txt_profit, R.string.profit_colon);
                    }
                    if (!showProfit) {
                        holder.getView(R.id.tv_profit).setVisibility(View.GONE);
                        holder.getView(R.id.txt_profit).setVisibility(View.GONE);
                        totalProfitText.setVisibility(View.INVISIBLE);
                    }
                    holder.setPadding(4, this.getCount());
                }
            };
            listView.setAdapter(customerAdapter);
        } else if (rankType == R.string.counterman_rank) {
            // Salesman row: receipts, sales, arrears and billing target, each shown underlined and
            // each opening its own collection screen for this salesman.
            salesmanAdapter = new CommonAdapter<SalemanRankVo>(this, R.layout.item_salesman_rank) {
                @Override
                public void convert(final int position, ViewHolder holder, final SalemanRankVo salemanRankVo) {
                    String salesmanName = salemanRankVo.getName();
                    holder.setText(R.id.tv_salesman_name, salesmanName);
                    String recs = NumberFormatUtils.formatToSmartGroupThousandDecimal(salemanRankVo.getGatheringMoney());
                    final Spanned recss = Html.fromHtml("<u>" + recs + "</u>");
                    holder.setText(R.id.tv_rec, recss);
                    String saleroomS =
                            NumberFormatUtils.formatToSmartGroupThousandDecimal(salemanRankVo.getReceivableMoney());
                    final Spanned saleroomSS = Html.fromHtml("<u>" + saleroomS + "</u>");
                    holder.setText(R.id.tv_saleroom, saleroomSS);
                    String nowArrearss =
                            NumberFormatUtils.formatToSmartGroupThousandDecimal(salemanRankVo.getSreceivableMoney());
                    final Spanned nowArrearssS =
                            Html.fromHtml("<u>" + nowArrearss + "</u>");
                    holder.setText(R.id.tv_now_arrears, nowArrearssS);
                    String billingAmortAim =
                            NumberFormatUtils.formatToSmartGroupThousandDecimal(salemanRankVo.getMreceivableMoney())
                                    + "/"
                                    + NumberFormatUtils.formatToSmartGroupThousandDecimal(salemanRankVo.getObjective());
                    final Spanned billingAmortAimS =
                            Html.fromHtml("<u>" + billingAmortAim + "</u>");
                    holder.setText(R.id.tv_billing_amout_target, billingAmortAimS);
                    String finishingRate =
                            NumberFormatUtils.formatToDecimal(salemanRankVo.getRate()) + getString(R.string.per_cent);
                    holder.setText(R.id.tv_percent, finishingRate);
                    holder.setPadding(4, this.getCount());
                    // Labels are underlined as well as the values so each whole row reads as a
                    // link.
                    final Spanned receivable =
                            Html.fromHtml("<u>" + getString(R.string.rec_colon) + "</u>");
                    holder.setText(R.id.txt_rec, receivable);
                    final Spanned shipment =
                            Html.fromHtml("<u>" + getString(R.string.shipment_colon) + "</u>");
                    holder.setText(R.id.txt_saleroom, shipment);
                    final Spanned nowArrearSpanned =
                            Html.fromHtml("<u>" + getString(R.string.now_arrears_colon) + "</u>");
                    holder.setText(R.id.txt_now_arrears, nowArrearSpanned);
                    final Spanned billingAmortAimSpanned =
                            Html.fromHtml("<u>" + getString(R.string.billing_amout_target) + "</u>");
                    holder.setText(R.id.txt_billing_amout_target, billingAmortAimSpanned);
                    // 回款
                    holder.setClick(R.id.tr_rec, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Bundle bundle = new Bundle();
                            // Receipts row opens the receipts collection report for this salesman.
                            bundle.putString("saleman_id", salemanRankVo.getId());
                            bundle.putString("saleman_name", salemanRankVo.getName());
                            startActivity(ReceiptCollectReportActivity.class, bundle);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    //销售额
                    holder.setClick(R.id.tr_saleroom, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Bundle bundle = new Bundle();
                            bundle.putString("saleman_name", salemanRankVo.getName());
                            bundle.putString("saleman_id", salemanRankVo.getId());
                            // Sales row opens SaleCollectActivity with "tag" true; the billing row
                            // below opens the same screen with "tag" false.
                            bundle.putBoolean("tag", true);
                            startActivity(SaleCollectActivity.class, bundle);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    //欠款
                    holder.setClick(R.id.tr_now_arrears, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Bundle bundle = new Bundle();
                            bundle.putString("saleman_id", salemanRankVo.getId());
                            bundle.putString("saleman_name", salemanRankVo.getName());
                            // Arrears row opens the receivables collection report for this
                            // salesman.
                            startActivity(ReceivableCollectReportActivity.class, bundle);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    //开单
                    holder.setClick(R.id.tr_billing_amout_target, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Bundle bundle = new Bundle();
                            bundle.putString("saleman_id", salemanRankVo.getId());
                            bundle.putString("saleman_name", salemanRankVo.getName());
                            bundle.putBoolean("tag", false);
                            startActivity(SaleCollectActivity.class, bundle);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            };
            listView.setAdapter(salesmanAdapter);
        }
    }

    /*
    * 设置上三名图标*/
    private void setRankIcon(int position, ViewHolder holder) {
        // Positions 0, 1 and 2 get the first, second and third place icons.
        if (position == 0) {
            holder.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
            holder.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_one);
        } else if (position == 1) {
            holder.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
            holder.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_two);
        } else if (position == 2) {
            holder.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
            holder.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_three);
        } else {
            // Rows from position 3 on must hide the icon explicitly because list rows are recycled
            // and may still show a top-three icon.
            holder.setVisibility(R.id.iv_angle_tag, View.GONE);
        }
    }

    /**
     * Sets up the pull-to-refresh list with both directions enabled, a back-to-top control, row
     * clicks and paging.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_report_rank);
        // 设置刷新模式
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置是否显示回到顶部
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row asks for pageIndex, the same page pull-up would load, so scrolling
        // alone pages through the report.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * Registers this activity for the sort toggle, the screen button and the five sort buttons;
     * onClick dispatches on their IDs.
     */
    private void initClick() {
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_01, this);
        setViewClickListener(R.id.ob_02, this);
        setViewClickListener(R.id.ob_03, this);
        setViewClickListener(R.id.ob_04, this);
        setViewClickListener(R.id.ob_05, this);
    }

    /**
     * Handles the header buttons; any open keyword editing is cancelled first so the keyboard does
     * not stay over the list.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            // Resets the screen counter stored under "id" before closing.
            case R.id.iv_back:
                num = 0;
                SharedPreferencesUtils.putInt(this, "id", "id", num);
                finish();
                break;
            case R.id.ob_order:
                // The sort panel animation is built once on first use and then reused to show and
                // hide layoutRankOrder.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(layoutRankOrder, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // num counts presses of the screen button; only the brand branch writes it to
                // shared preferences.
                num++;
                if (rankType == R.string.customer_rank) {
                    // Customer ranking uses the standard screen dialog; the callback reloads only
                    // when the returned parameters differ from the current ones, so closing it
                    // unchanged keeps the list as it is.
                    screenManager.show(LoadCustomerRankFieldFilterParameterListAsyncTask.class, filterParameters,
                            new ScreenFragment.ScreenCallback() {
                                @Override
                                public void callback(ScreenResult result) {
                                    if (result != null) {
                                        if (!screenManager.compare(result.getParams(), filterParameters)) {
                                            RankingActivity.this.filterParameters = result.getParams();
                                            parseFilterParameters();
                                            showLoading();
                                            loadingData(0);
                                        }
                                    }
                                }
                            });
                } else if (rankType == R.string.brand_ranking) {
                    // Brand ranking filters in a separate activity; its result arrives in
                    // onActivityResult with request code 0.
                    Intent intent = new Intent(this, BrandRankingScreenActivity.class);
                    startActivityForResult(intent, 0);
                    SharedPreferencesUtils.putInt(this, "id", "id", num);
                } else if (rankType == R.string.sell_rank) {
                    // Goods-sales ranking uses the tree screen dialog under the "saleRank" key,
                    // with the same change check as the customer branch.
                    screenManager.showNewTreeScreenFragment(LoadSaleRankFieldFilterParameterListAsyncTask.class,
                            filterParameters,
                            "saleRank", new NewTreeScreenFragmentColon.ScreenCallback() {
                                @Override
                                public void callback(ScreenResult result) {
                                    if (result != null) {
                                        if (!screenManager.compare(result.getParams(), filterParameters)) {
                                            filterParameters = result.getParams();
                                            parseFilterParameters();
                                            showLoading();
                                            loadingData(0);
                                        }
                                    }
                                }
                            });

                } else {
                    // Salesman ranking only filters by date; the dialog callback always reloads,
                    // even if the dates did not change.
                    DialogUtils.showDateFiltrateDialog(this, filterParameters, new DialogUtils.SelectDateCallback() {
                        @Override
                        public void callback(FieldFilterParameter[] params) {
                            filterParameters = params;
                            parseFilterParameters();
                            showLoading();
                            loadingData(0);
                        }
                    });
                }
                break;
            default:
                // Any other registered view is one of the sort buttons.
                if (view instanceof OrderButton) {
                    applyOrderSort((OrderButton) view);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens a detail screen for the tapped row, passing the current period; customer ranking rows
     * have no branch here and open nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            if (rankType == R.string.brand_ranking) {
                // Brand details are looked up by brand name, not by an ID.
                BrandRankVo brandRankVo = brandAdapter.getItem(position);
                bundle.putString("name", brandRankVo.getName());
                bundle.putInt("rank_type", R.string.brand_ranking);
                bundle.putLong("begin_date", mStartTime);
                bundle.putLong("end_date", endTime);
                startActivity(RankingDetailsActivity.class, bundle);
            } else if (rankType == R.string.sell_rank) {
                SaleRankVo saleRankVo = saleAdapter.getItem(position);
                bundle.putString("id", saleRankVo.getGoodsId());
                bundle.putInt("rank_type", R.string.sale_details);
                bundle.putLong("begin_date", mStartTime);
                bundle.putLong("end_date", endTime);
                // Passes the salesman chosen in the filter, so the details stay limited to that
                // salesman; null when no salesman filter was parsed.
                bundle.putString("saleman_id", salesmanFilterValue);
                startActivity(RankingDetailsActivity.class, bundle);
            } else if (rankType == R.string.counterman_rank) {
                SalemanRankVo salemanRankVo = salesmanAdapter.getItem(position);
                // A salesman row opens this same activity as a customer ranking for that salesman;
                // initCustomerFilter reads "saleman_id", "name" and the two dates to build its
                // starting filter.
                bundle.putInt("rank_type", R.string.customer_rank);
                bundle.putString("saleman_id", salemanRankVo.getId());
                bundle.putString("name", salemanRankVo.getName());
                bundle.putLong("begin_date", mStartTime);
                bundle.putLong("end_date", endTime);
                startActivity(RankingActivity.class, bundle);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };


    /**
     * Loads one setting asynchronously behind a cancelable loading dialog and applies it in the
     * callback; only allowSalesmanReportProfit is handled.
     */
    private void loadSettingDetail(final Setting.Code code) {
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(this, code);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                // A null result shows a toast; a failed status is passed to AsyncTaskUtils for its
                // message; both leave showProfit false.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            switch (code) {
                                case allowSalesmanReportProfit:
                                    // The boolean call receives whether the login also holds
                                    // mgmtApp authorization.
                                    showProfit = setting.getBooleanValue(PrincipalUtils.isLoginAuthorizationIn(RankingActivity.this, LoginAuthorization.mgmtApp));
                                    // Rebuilds the sort buttons so the profit button and divider
                                    // follow the new flag; this also resets orders to the default
                                    // for the type.
                                    initOrderButtons();
                                    if (showProfit) {
                                        findViewById(R.id.tv_all_money).setVisibility(View.VISIBLE);
                                        totalProfitText.setVisibility(View.VISIBLE);
                                        // Profit views were hidden by the first adapter's convert,
                                        // so a new adapter and a fresh page 0 are needed to show
                                        // them.
                                        initAdapters();
                                        loadingData(0);
                                    }
                                    break;
                            }
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(RankingActivity.this, result, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, null, R.string.loading_user_fail));
                }
                // Runs on every path so the loading dialog opened at the start always closes.
                dismissLoading();
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * Starts the list task for the current type with the page number, keyword, filters and sort
     * order; all four branches handle the result the same way. Page 0 replaces the list and later
     * pages append.
     */
    private void loadingData(final int pageNo) {
        // 判断是否是品牌排行
        if (rankType == R.string.brand_ranking) {
            // Brand branch; pageNo is final so the callback can tell a refresh from a next page.
            LoadBrandRankListAsyncTask loadBrandRankListAsyncTask = new LoadBrandRankListAsyncTask(this, pageNo,
                    mKeyword, filterParameters, orders);
            loadBrandRankListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandRankListAsyncTaskResult>() {

                @Override
                public void action(LoadBrandRankListAsyncTaskResult result) {
                    if (result != null) {
                        if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                            List<BrandRankVo> brandRankVos = result.getBrandRankVos();
                            CountVo countVo = result.getCountVo();
                            // An empty result shows "no data" for page 0 and "no more data"
                            // otherwise; on page 0 the adapter is also cleared so stale rows
                            // disappear.
                            if (CollectionUtils.isEmpty(brandRankVos)) {
                                showNoDataToast(result, pageNo);
                                if (pageNo == 0) {
                                    brandAdapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                // A first page with rows replaces the list and sets pageIndex to
                                // 1; a later page appends and moves pageIndex on by 1. For example
                                // page 0 then page 1 leave pageIndex at 2, while an empty page 2
                                // leaves it at 2 so the next pull asks for page 2 again.
                                if (pageNo == 0) {
                                    brandAdapter.notifyDataSetChanged(brandRankVos);
                                    pageIndex = 1;
                                } else {
                                    brandAdapter.addItems(brandRankVos);
                                    pageIndex++;
                                }
                            }
                            // Summary totals are updated from the result's CountVo whenever the
                            // status is success, even on an empty page.
                            showSummary(countVo);
                            if (CollectionUtils.isNotEmpty(brandRankVos)) {
                                loadErrorViewManager.hide();
                            }
                        } else {
                            // On a failed status the error view covering the list is shown only
                            // for page 0; a failed later page keeps the rows already loaded.
                            AsyncTaskUtils.handleMessage(RankingActivity.this, result, Common.LOAD,
                                    new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String msg) {
                                            if (pageNo == 0) {
                                                showLoadError(msg);
                                            }
                                        }
                                    });
                        }
                    } else {
                        // A null result shows the error view for page 0 and a toast for every
                        // page.
                        if (pageNo == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(RankingActivity.this, result,
                                    R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result,
                                R.string.loading_fail));
                    }
                    // Ends the pull-to-refresh animation and the loading view on every path, so
                    // neither stays on screen.
                    listView.onRefreshComplete();
                    dismissLoading();
                }

                // Error view with a retry action that shows the loading view and reloads page 0.
                private void showLoadError(String msg) {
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
            loadBrandRankListAsyncTask.execute();
        } else if (rankType == R.string.sell_rank) {
            // Goods-sales branch, handled exactly like the brand branch but with saleAdapter.
            LoadSaleRankListAsyncTask loadSaleRankListAsyncTask = new LoadSaleRankListAsyncTask(this, pageNo,
                    mKeyword, filterParameters, orders);
            loadSaleRankListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleRankListAsyncTaskResult>() {

                @Override
                public void action(LoadSaleRankListAsyncTaskResult result) {
                    if (result != null) {
                        if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                            List<SaleRankVo> saleRankVos = result.getSaleRankVos();
                            CountVo countVo = result.getCountVo();
                            if (CollectionUtils.isEmpty(saleRankVos)) {
                                showNoDataToast(result, pageNo);
                                if (pageNo == 0) {
                                    saleAdapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                if (pageNo == 0) {
                                    saleAdapter.notifyDataSetChanged(saleRankVos);
                                    pageIndex = 1;
                                } else {
                                    saleAdapter.addItems(saleRankVos);
                                    pageIndex++;
                                }
                            }
                            showSummary(countVo);
                            if (CollectionUtils.isNotEmpty(saleRankVos)) {
                                loadErrorViewManager.hide();
                            }
                        } else {
                            AsyncTaskUtils.handleMessage(RankingActivity.this, result, Common.LOAD,
                                    new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String msg) {
                                            if (pageNo == 0) {
                                                showLoadError(msg);
                                            }
                                        }
                                    });
                        }
                    } else {
                        if (pageNo == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(RankingActivity.this, result,
                                    R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result,
                                R.string.loading_fail));
                    }
                    listView.onRefreshComplete();
                    dismissLoading();
                }

                private void showLoadError(String msg) {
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
            loadSaleRankListAsyncTask.execute();

        } else if (rankType == R.string.customer_rank) {
            // Customer branch, handled like the brand branch with customerAdapter.
            LoadCustomerRankListAsyncTask loadCustomerRankListAsyncTask = new LoadCustomerRankListAsyncTask(this,
                    pageNo,
                    mKeyword, filterParameters, orders);
            loadCustomerRankListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerRankListAsyncTaskResult>() {

                @Override
                public void action(LoadCustomerRankListAsyncTaskResult result) {
                    if (result != null) {
                        if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                            List<CustomerRankVo> customerRankVos = result.getCustomerRankVos();
                            CountVo countVo = result.getCountVo();
                            if (CollectionUtils.isEmpty(customerRankVos)) {
                                showNoDataToast(result, pageNo);
                                if (pageNo == 0) {
                                    customerAdapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                if (pageNo == 0) {
                                    customerAdapter.notifyDataSetChanged(customerRankVos);
                                    pageIndex = 1;
                                } else {
                                    customerAdapter.addItems(customerRankVos);
                                    pageIndex++;
                                }
                            }
                            showSummary(countVo);
                            if (CollectionUtils.isNotEmpty(customerRankVos)) {
                                loadErrorViewManager.hide();
                            }
                        } else {
                            AsyncTaskUtils.handleMessage(RankingActivity.this, result, Common.LOAD,
                                    new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String msg) {
                                            if (pageNo == 0) {
                                                showLoadError(msg);
                                            }
                                        }
                                    });
                        }
                    } else {
                        if (pageNo == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(RankingActivity.this, result,
                                    R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result,
                                R.string.loading_fail));
                    }
                    listView.onRefreshComplete();
                    dismissLoading();
                }

                private void showLoadError(String msg) {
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
            loadCustomerRankListAsyncTask.execute();

        } else if (rankType == R.string.counterman_rank) {

            // Salesman branch, handled like the brand branch with salesmanAdapter.
            LoadSalemanRankListAsyncTask loadSalemanRankListAsyncTask = new LoadSalemanRankListAsyncTask(this,
                    pageNo,
                    mKeyword, filterParameters, orders);
            loadSalemanRankListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanRankListAsyncTaskResult>() {

                @Override
                public void action(LoadSalemanRankListAsyncTaskResult result) {
                    if (result != null) {
                        if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                            List<SalemanRankVo> salemanRankVos = result.getSalemanRankVos();
                            CountVo countVo = result.getCountVo();
                            if (CollectionUtils.isEmpty(salemanRankVos)) {
                                showNoDataToast(result, pageNo);
                                if (pageNo == 0) {
                                    salesmanAdapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                if (pageNo == 0) {
                                    salesmanAdapter.notifyDataSetChanged(salemanRankVos);
                                    pageIndex = 1;
                                } else {
                                    salesmanAdapter.addItems(salemanRankVos);
                                    pageIndex++;
                                }
                            }
                            showSummary(countVo);
                            if (CollectionUtils.isNotEmpty(salemanRankVos)) {
                                loadErrorViewManager.hide();
                            }
                        } else {
                            AsyncTaskUtils.handleMessage(RankingActivity.this, result, Common.LOAD,
                                    new AsyncTaskUtils.ErrorCallback() {

                                        @Override
                                        public void loadError(String msg) {
                                            if (pageNo == 0) {
                                                showLoadError(msg);
                                            }
                                        }
                                    });
                        }
                    } else {
                        if (pageNo == 0) {
                            showLoadError(AsyncTaskUtils.getMessageString(RankingActivity.this, result,
                                    R.string.loading_fail));
                        }
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result,
                                R.string.loading_fail));
                    }
                    listView.onRefreshComplete();
                    dismissLoading();
                }

                private void showLoadError(String msg) {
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
            loadSalemanRankListAsyncTask.execute();

        }
    }

    /**
     * Chooses the message for an empty result: "no data" for the first page, "no more data" for a
     * later one.
     */
    private void showNoDataToast(AsyncTaskResult result, int pageNo) {
        if (pageNo == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(RankingActivity.this, result, R.string.no_more_data));
        }
    }

    /**
     * Customer ranking builds its filter from the intent in initCustomerFilter; every other type
     * starts with the current month's date filter.
     */
    private void initDefaultFilter() {
        if (rankType == R.string.customer_rank) {
            initCustomerFilter();
        } else {
            filterParameters = DateUtils.getThisMonthFieldFilterParameter();
        }
    }

    /**
     * Pull-down always reloads page 0; pull-up requests pageIndex, the page after the last one
     * loaded.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * Maps the pressed sort button to the matching order array of the current type's task, marks
     * the button and reloads page 0. A checked button selects the descending array with the down
     * arrow, an unchecked one the ascending array with the up arrow.
     */
    private void applyOrderSort(OrderButton orderButton) {
        int sortDirectionResourceId;
        // ob_01 to ob_05 sort by order count, total quantity, total money and profit for brand and
        // goods sales; by billed amount, receipts, arrears, profit and finishing rate for
        // customers; salesmen use the same fields without profit.
        if (orderButton.isChecked()) {
            sortDirectionResourceId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_01:
                    if (rankType == R.string.brand_ranking) {
                        orders = LoadBrandRankListAsyncTask.orderNumDescOrders;
                    } else if (rankType == R.string.sell_rank) {
                        orders = LoadSaleRankListAsyncTask.orderNumDescOrders;
                    } else if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.mreceivableMoneyDescOrders;
                    } else if (rankType == R.string.counterman_rank) {
                        orders = LoadSalemanRankListAsyncTask.mreceivableMoneyDescOrders;
                    }
                    break;
                case R.id.ob_02:
                    if (rankType == R.string.brand_ranking) {
                        orders = LoadBrandRankListAsyncTask.totalNumDescOrders;
                    } else if (rankType == R.string.sell_rank) {
                        orders = LoadSaleRankListAsyncTask.totalNumDescOrders;
                    } else if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.gatheringMoneyDescOrders;
                    } else if (rankType == R.string.counterman_rank) {
                        orders = LoadSalemanRankListAsyncTask.gatheringMoneyDescOrders;
                    }
                    break;
                case R.id.ob_03:
                    if (rankType == R.string.brand_ranking) {
                        orders = LoadBrandRankListAsyncTask.totalMoneyDescOrders;
                    } else if (rankType == R.string.sell_rank) {
                        orders = LoadSaleRankListAsyncTask.totalMoneyDescOrders;
                    } else if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.cusReceivableMoneyDescOrders;
                    } else if (rankType == R.string.counterman_rank) {
                        orders = LoadSalemanRankListAsyncTask.sreceivableMoneyDescOrders;
                    }
                    break;
                // ob_04 only has an order for customer ranking; other types hide it, and for them
                // orders would stay as before.
                case R.id.ob_04:
                    if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.profitDescOrders;
                    }
                    break;
                case R.id.ob_05:
                    if (rankType == R.string.brand_ranking) {
                        orders = LoadBrandRankListAsyncTask.totalPofitDescOrders;
                    } else if (rankType == R.string.sell_rank) {
                        orders = LoadSaleRankListAsyncTask.totalPofitDescOrders;
                    } else if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.rateDescOrders;
                    } else if (rankType == R.string.counterman_rank) {
                        orders = LoadSalemanRankListAsyncTask.rateDescOrders;
                    }
                    break;
            }
        } else {
            // Same button-to-field mapping as the descending branch, using the ascending arrays.
            sortDirectionResourceId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_01:
                    if (rankType == R.string.brand_ranking) {
                        orders = LoadBrandRankListAsyncTask.orderNumAscOrders;
                    } else if (rankType == R.string.sell_rank) {
                        orders = LoadSaleRankListAsyncTask.orderNumAscOrders;
                    } else if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.mreceivableMoneyAscOrders;
                    } else if (rankType == R.string.counterman_rank) {
                        orders = LoadSalemanRankListAsyncTask.mreceivableMoneyAscOrders;
                    }
                    break;
                case R.id.ob_02:
                    if (rankType == R.string.brand_ranking) {
                        orders = LoadBrandRankListAsyncTask.totalNumAscOrders;
                    } else if (rankType == R.string.sell_rank) {
                        orders = LoadSaleRankListAsyncTask.totalNumAscOrders;
                    } else if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.gatheringMoneyAscOrders;
                    } else if (rankType == R.string.counterman_rank) {
                        orders = LoadSalemanRankListAsyncTask.gatheringMoneyAscOrders;
                    }
                    break;
                case R.id.ob_03:
                    if (rankType == R.string.brand_ranking) {
                        orders = LoadBrandRankListAsyncTask.totalMoneyAscOrders;
                    } else if (rankType == R.string.sell_rank) {
                        orders = LoadSaleRankListAsyncTask.totalMoneyAscOrders;
                    } else if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.cusReceivableMoneyAscOrders;
                    } else if (rankType == R.string.counterman_rank) {
                        orders = LoadSalemanRankListAsyncTask.sreceivableMoneyAscOrders;
                    }
                    break;
                case R.id.ob_04:
                    if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.profitAscOrders;
                    }
                    break;
                case R.id.ob_05:
                    if (rankType == R.string.brand_ranking) {
                        orders = LoadBrandRankListAsyncTask.totalPofitAscOrders;
                    } else if (rankType == R.string.sell_rank) {
                        orders = LoadSaleRankListAsyncTask.totalPofitAscOrders;
                    } else if (rankType == R.string.customer_rank) {
                        orders = LoadCustomerRankListAsyncTask.rateAscOrders;
                    } else if (rankType == R.string.counterman_rank) {
                        orders = LoadSalemanRankListAsyncTask.rateAscOrders;
                    }
                    break;
            }
        }
        // Only one sort button is marked at a time: the old one is switched off before the new one
        // shows its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(sortDirectionResourceId);
        selectedOrderButton = orderButton;
        // A new sort starts again from page 0 so rows sorted two ways are never mixed.
        loadingData(0);
    }

    /**
     * 更新所有统计信息
     *
     * @param countVo
     */
    private void showSummary(CountVo countVo) {
        // Fills the header totals; a null CountVo leaves the previous totals in place.
        if (countVo != null) {
            totalSaleAmountText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalMoney()));
            switch (rankType) {
                case R.string.counterman_rank:
                    // For salesmen the second total is total receipts, matching the label set in
                    // initTotalTextViews.
                    totalProfitText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalReceiptMoney()));
                    break;
                // Brand ranking also shows the total profit rate, multiplied by 100 and formatted
                // with 2 decimal places; a rate of 0.1234 becomes 12.34 followed by the percent
                // string. Without profit permission the profit label, value and rate are all
                // hidden.
                case R.string.brand_ranking:
                    totalProfitText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalProfit()));
                    if (BooleanUtils.isFalse(showProfit)) {
                        findViewById(R.id.tv_all_money).setVisibility(View.GONE);
                        totalProfitText.setVisibility(View.GONE);
                        findViewById(R.id.tv_total_profit_rate).setVisibility(View.GONE);
                        findViewById(R.id.txt_total_profit_rate).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.tv_total_profit_rate).setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_total_profit_rate).setVisibility(View.VISIBLE);
                    }
                    ((TextView) findViewById(R.id.txt_total_profit_rate)).setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.multiply(countVo.getTotalProfitRate(), new BigDecimal(100)), 2) + getString(R.string.per_cent));
                    break;
                case R.string.customer_rank:
                // Customer and goods-sales rankings show total profit, hiding label and value when
                // profit is not allowed.
                case R.string.sell_rank:
                    totalProfitText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalProfit()));
                    if (BooleanUtils.isFalse(showProfit)) {
                        findViewById(R.id.tv_all_money).setVisibility(View.GONE);
                        totalProfitText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Dates returned by the brand screen activity, kept as text and as parsed dates.
     */
    private String startDateString;
    private String endDateString;
    private Date startDate;
    private Date endDate;

    //筛选回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one used when the brand screen activity was started from onClick.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            startDateString = data.getStringExtra("mStartTime");
            endDateString = data.getStringExtra("mEndTime");
            // An empty start date falls back to the first second of this month and an empty end
            // date to the last second of this month; given dates are widened to the start or end
            // of that day.
            if (StringUtils.isNotEmpty(startDateString)) {
                startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateString)).getTime();
            } else {
                startDate = DateUtils.getFirstSecondOfThisMonth();
            }
            if (StringUtils.isNotEmpty(endDateString)) {
                endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateString));
            } else {
                endDate = DateUtils.getLastSecondOfThisMonth();
            }
            // Customer category, customer and salesman may each be empty; setmParame adds only the
            // filters that have a value.
            customerCategoryName = data.getStringExtra("customerCategoryName");
            customerId = data.getStringExtra("customerId");
            salesmanId = data.getStringExtra("salesmanId");
            // Turns the returned choices into filterParameters and reloads page 0.
            setmParame(startDate, endDate, customerId, salesmanId, customerCategoryName);
        }
    }

    private String customerCategoryName;
    private String customerId;
    private String salesmanId;

    /**
     * Builds filterParameters from the chosen period and the optional salesman, customer and
     * category, always ending with the two date parameters from DateUtils.backTime, then reloads
     * page 0. A null date keeps the current mStartTime or endTime. A category of "全部客户" counts as
     * no category. For example a salesman with no customer and "全部客户" gives the salesman parameter
     * plus the two date parameters.
     */
    public void setmParame(Date mStartTime, Date mEndTime, String customerId, String salesmanId, String customerCategoryName) {
        //有业务员
        if (StringUtils.isNotEmpty(salesmanId)) {
            //有客户
            if (StringUtils.isNotEmpty(customerId)) {
                //有客户分类
                if (StringUtils.isNotEmpty(customerCategoryName) && !customerCategoryName.equals("全部客户")) {
                    // Salesman, customer and category: five parameters in that order, then the
                    // dates.
                    fieldFilters = new FieldFilter[3];
                    if (mStartTime != null) {
                        this.mStartTime = mStartTime.getTime();
                    }
                    if (mEndTime != null) {
                        this.endTime = mEndTime.getTime();
                    }
                    // The dates are read back from the fields so a null argument still yields the
                    // previous period.
                    FieldFilterParameter[] fieldFilterParameter2 = DateUtils.backTime(this.mStartTime, this.endTime);
                    FieldFilterParameter fieldFilterParameter3 = new FieldFilterParameter();
                    // The filter objects written here are static fields of
                    // LoadBrandRankListAsyncTask; setValue changes them for every user of those
                    // fields.
                    LoadBrandRankListAsyncTask.customerIdFieldFilter.setValue(customerId);
                    fieldFilters[0] = LoadBrandRankListAsyncTask.customerIdFieldFilter;
                    fieldFilterParameter3.setFieldFilters(fieldFilters);
                    FieldFilterParameter fieldFilterParameter6 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
                    fieldFilters[1] = LoadBrandRankListAsyncTask.salemanIdFieldFilter;
                    fieldFilterParameter6.setFieldFilters(fieldFilters);
                    FieldFilterParameter fieldFilterParameter5 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.customerCategoryFieldFilter.setValue(customerCategoryName);
                    fieldFilters[2] = LoadBrandRankListAsyncTask.customerCategoryFieldFilter;
                    fieldFilterParameter5.setFieldFilters(fieldFilters);
                    filterParameters = new FieldFilterParameter[]{fieldFilterParameter3, fieldFilterParameter6, fieldFilterParameter5, fieldFilterParameter2[0], fieldFilterParameter2[1]};
                    loadingData(0);
                } else {
                    // Salesman and customer without a category: four parameters.
                    fieldFilters = new FieldFilter[2];
                    if (mStartTime != null) {
                        this.mStartTime = mStartTime.getTime();
                    }
                    if (mEndTime != null) {
                        this.endTime = mEndTime.getTime();
                    }
                    FieldFilterParameter[] fieldFilterParameter2 = DateUtils.backTime(this.mStartTime, this.endTime);
                    FieldFilterParameter fieldFilterParameter3 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.customerIdFieldFilter.setValue(customerId);
                    fieldFilters[0] = LoadBrandRankListAsyncTask.customerIdFieldFilter;
                    fieldFilterParameter3.setFieldFilters(fieldFilters);
                    FieldFilterParameter fieldFilterParameter6 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
                    fieldFilters[1] = LoadBrandRankListAsyncTask.salemanIdFieldFilter;
                    fieldFilterParameter6.setFieldFilters(fieldFilters);
                    filterParameters = new FieldFilterParameter[]{fieldFilterParameter3, fieldFilterParameter6, fieldFilterParameter2[0], fieldFilterParameter2[1]};
                    loadingData(0);
                }
            }
            //没客户
            else {
                //有客户分类
                if (StringUtils.isNotEmpty(customerCategoryName) && !customerCategoryName.equals("全部客户")) {
                    // Salesman and category without a customer: four parameters.
                    fieldFilters = new FieldFilter[2];
                    if (mStartTime != null) {
                        this.mStartTime = mStartTime.getTime();
                    }
                    if (mEndTime != null) {
                        this.endTime = mEndTime.getTime();
                    }
                    FieldFilterParameter[] fieldFilterParameter2 = DateUtils.backTime(this.mStartTime, this.endTime);
                    FieldFilterParameter fieldFilterParameter3 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
                    fieldFilters[0] = LoadBrandRankListAsyncTask.salemanIdFieldFilter;
                    fieldFilterParameter3.setFieldFilters(fieldFilters);
                    FieldFilterParameter fieldFilterParameter5 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.customerCategoryFieldFilter.setValue(customerCategoryName);
                    fieldFilters[1] = LoadBrandRankListAsyncTask.customerCategoryFieldFilter;
                    fieldFilterParameter5.setFieldFilters(fieldFilters);
                    filterParameters = new FieldFilterParameter[]{fieldFilterParameter3, fieldFilterParameter5, fieldFilterParameter2[0], fieldFilterParameter2[1]};
                    loadingData(0);
                } else {
                    // Salesman only: the salesman parameter and the two dates.
                    fieldFilters = new FieldFilter[1];
                    if (mStartTime != null) {
                        this.mStartTime = mStartTime.getTime();
                    }
                    if (mEndTime != null) {
                        this.endTime = mEndTime.getTime();
                    }
                    FieldFilterParameter[] fieldFilterParameter2 = DateUtils.backTime(this.mStartTime, this.endTime);
                    FieldFilterParameter fieldFilterParameter3 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
                    fieldFilters[0] = LoadBrandRankListAsyncTask.salemanIdFieldFilter;
                    fieldFilterParameter3.setFieldFilters(fieldFilters);
                    filterParameters = new FieldFilterParameter[]{fieldFilterParameter3, fieldFilterParameter2[0], fieldFilterParameter2[1]};
                    loadingData(0);
                }
            }
        }
        //没有业务员
        else {
            //有客户
            if (StringUtils.isNotEmpty(customerId)) {
                //有客户分类
                if (StringUtils.isNotEmpty(customerCategoryName) && !customerCategoryName.equals("全部客户")) {
                    // Customer and category without a salesman: four parameters.
                    fieldFilters = new FieldFilter[2];
                    if (mStartTime != null) {
                        this.mStartTime = mStartTime.getTime();
                    }
                    if (mEndTime != null) {
                        this.endTime = mEndTime.getTime();
                    }
                    FieldFilterParameter[] fieldFilterParameter2 = DateUtils.backTime(this.mStartTime, this.endTime);
                    FieldFilterParameter fieldFilterParameter3 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.customerIdFieldFilter.setValue(customerId);
                    fieldFilters[0] = LoadBrandRankListAsyncTask.customerIdFieldFilter;
                    fieldFilterParameter3.setFieldFilters(fieldFilters);
                    FieldFilterParameter fieldFilterParameter5 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.customerCategoryFieldFilter.setValue(customerCategoryName);
                    fieldFilters[1] = LoadBrandRankListAsyncTask.customerCategoryFieldFilter;
                    fieldFilterParameter5.setFieldFilters(fieldFilters);
                    filterParameters = new FieldFilterParameter[]{fieldFilterParameter3, fieldFilterParameter5, fieldFilterParameter2[0], fieldFilterParameter2[1]};
                    loadingData(0);
                } else {
                    // Customer only: the customer parameter and the two dates.
                    fieldFilters = new FieldFilter[1];
                    if (mStartTime != null) {
                        this.mStartTime = mStartTime.getTime();
                    }
                    if (mEndTime != null) {
                        this.endTime = mEndTime.getTime();
                    }
                    FieldFilterParameter[] fieldFilterParameter2 = DateUtils.backTime(this.mStartTime, this.endTime);
                    FieldFilterParameter fieldFilterParameter3 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.customerIdFieldFilter.setValue(customerId);
                    fieldFilters[0] = LoadBrandRankListAsyncTask.customerIdFieldFilter;
                    fieldFilterParameter3.setFieldFilters(fieldFilters);
                    filterParameters = new FieldFilterParameter[]{fieldFilterParameter3, fieldFilterParameter2[0], fieldFilterParameter2[1]};
                    loadingData(0);
                }
            }
            //没客户
            else {
                //有客户分类
                if (StringUtils.isNotEmpty(customerCategoryName) && !customerCategoryName.equals("全部客户")) {
                    // Category only: the category parameter and the two dates.
                    fieldFilters = new FieldFilter[1];
                    if (mStartTime != null) {
                        this.mStartTime = mStartTime.getTime();
                    }
                    if (mEndTime != null) {
                        this.endTime = mEndTime.getTime();
                    }
                    FieldFilterParameter[] fieldFilterParameter2 = DateUtils.backTime(this.mStartTime, this.endTime);
                    FieldFilterParameter fieldFilterParameter5 = new FieldFilterParameter();
                    LoadBrandRankListAsyncTask.customerCategoryFieldFilter.setValue(customerCategoryName);
                    fieldFilters[0] = LoadBrandRankListAsyncTask.customerCategoryFieldFilter;
                    fieldFilterParameter5.setFieldFilters(fieldFilters);
                    filterParameters = new FieldFilterParameter[]{fieldFilterParameter5, fieldFilterParameter2[0], fieldFilterParameter2[1]};
                    loadingData(0);
                } else {
                    // Nothing chosen: the filter is just the two date parameters for the period.
                    if (mStartTime != null) {
                        this.mStartTime = mStartTime.getTime();
                    }
                    if (mEndTime != null) {
                        this.endTime = mEndTime.getTime();
                    }
                    filterParameters = DateUtils.backTime(this.mStartTime, this.endTime);
                    loadingData(0);
                }
            }
        }
    }

    /**
     * Builds the starting filter for customer ranking: the period and, when opened from a salesman
     * row under a mgmtApp login, a salesman filter. Ends by requesting page 0.
     */
    private void initCustomerFilter() {
        FieldFilterParameter fieldFilterParameter1 = null;
        // "saleman_id" is present when the screen was opened from a salesman row; its "begin_date"
        // and "end_date" are then used, with this month's bounds as defaults.
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("saleman_id"))) {
            mStartTime = getIntent().getLongExtra("begin_date", DateUtils.getFirstSecondOfThisMonth().getTime());
            endTime = getIntent().getLongExtra("end_date", DateUtils.getLastSecondOfThisMonth().getTime());
        } else {
            mStartTime = DateUtils.getFirstSecondOfThisMonth().getTime();
            endTime = DateUtils.getLastSecondOfThisMonth().getTime();
        }
        // The date parameters are built before the salesman parameter so both can be combined
        // below.
        FieldFilterParameter[] parameters = DateUtils.backTime(mStartTime, endTime);
        // The salesman parameter filters field "salesman" for equality on table alias "c", and
        // shows the salesman name passed as "name".
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && rankType == R.string.customer_rank && StringUtils.isNotEmpty(getIntent().getStringExtra("saleman_id"))) {
            fieldFilterParameter1 = new FieldFilterParameter();
            fieldFilterParameter1.setDisplayName(getIntent().getStringExtra("name"));
            fieldFilterParameter1.setName("salesman");
            FieldFilter modelfieldFilter1 = new FieldFilter();
            modelfieldFilter1.setValue(getIntent().getStringExtra("saleman_id"));
            modelfieldFilter1.setField("salesman");
            modelfieldFilter1.setOperator(FieldFilter.Operator.eq);
            modelfieldFilter1.setIsSubquery(false);
            modelfieldFilter1.setTableAlias("c");
            fieldFilterParameter1.setFieldFilters(new FieldFilter[]{modelfieldFilter1});
        }
        // An existing "salesman" parameter in filterParameters takes the place of the one built
        // from the intent; on the first call from onCreate filterParameters is still null and this
        // loop is skipped.
        if (filterParameters != null && filterParameters.length > 0) {
            for (int i = 0, len = filterParameters.length; i < len; ++i) {
                if (filterParameters[i].getName().equals("salesman")) {
                    fieldFilterParameter1 = filterParameters[i];
                }
            }
        }
        // With a salesman the filter is three parameters, salesman first; otherwise just the two
        // date parameters.
        if (fieldFilterParameter1 != null) {
            filterParameters = new FieldFilterParameter[]{fieldFilterParameter1, parameters[0], parameters[1]};
        } else {
            filterParameters = parameters;
        }
        //修改筛选界面日期显示
        if (filterParameters != null && filterParameters.length > 0) {
            // Date parameters whose display code equals their name get the codes
            // "time_datebegin_date" and "time_dateend_date"; parseFilterParameters accepts these
            // codes as well when it reads the dates back.
            for (int i = 0, len = filterParameters.length; i < len; ++i) {
                if (filterParameters[i].getName().equals("startDate")) {
                    if (filterParameters[i].getDisplayCode().equals("startDate")) {
                        filterParameters[i].setDisplayCode("time_datebegin_date");
                    }
                } else if (filterParameters[i].getName().equals("endDate")) {
                    if (filterParameters[i].getDisplayCode().equals("endDate")) {
                        filterParameters[i].setDisplayCode("time_dateend_date");
                    }
                }
            }
        }

        // The data is loaded here as well as in onCreate, so opening customer ranking starts two
        // page-0 loads.
        loadingData(0);
    }

    //解析保存筛选的日期
    private void parseFilterParameters() {
        // Reads the period and salesman back from filterParameters after a screen dialog returns,
        // so detail screens receive the dates the user chose.
        if (filterParameters != null && filterParameters.length > 0) {
            for (int i = 0, len = filterParameters.length; i < len; ++i) {
                // A parameter named "startDate" or "time_date" sets the start only when its
                // display code marks it as a start; a "time_date" parameter can therefore feed
                // either end of the period.
                if ("startDate".equals(filterParameters[i].getName()) || "time_date".equals(filterParameters[i].getName())) {  //如果是有开始日期
                    if (("startDate".equals(filterParameters[i].getDisplayCode())
                            || "time_datebegin_date".equals(filterParameters[i].getDisplayCode()))
                            && filterParameters[i].getFieldFilters() != null) {
                        // The first filter value is parsed as epoch milliseconds; a value that is
                        // not a number throws NumberFormatException.
                        mStartTime = Long.parseLong(filterParameters[i].getFieldFilters()[0].getValue().toString());
                    }
                }
                if ("endDate".equals(filterParameters[i].getName()) || "time_date".equals(filterParameters[i].getName())) { //如果是有结束
                    if (("endDate".equals(filterParameters[i].getDisplayCode())
                            || "time_dateend_date".equals(filterParameters[i].getDisplayCode()))
                            && filterParameters[i].getFieldFilters() != null) {
                        endTime = Long.parseLong(filterParameters[i].getFieldFilters()[0].getValue().toString());
                    }
                } else if ("salesman".equals(filterParameters[i].getName())) {
                    // Only reached when the parameter is not an end-date one; its first filter
                    // value becomes the salesman used by goods-sales row clicks.
                    salesmanFilterValue = filterParameters[i].getFieldFilters()[0].getValue().toString();
                }
            }
        }
    }

    /**
     * Screen button press counter; reset to 0 on back and written to shared preferences under "id"
     * when the brand screen opens.
     */
    private int num = 0;

    /**
     * Reports the key press to tracing and then keeps the normal key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The restart, resume, start and stop overrides only wrap the superclass calls with tracing
     * begin and end hooks.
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

    /**
     * Start and stop are also reported to the application state monitor, by class name.
     */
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
