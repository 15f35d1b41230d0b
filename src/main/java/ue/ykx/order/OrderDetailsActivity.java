/*
 * Shows one order (header totals, status, people, dates and detail lines) and drives every action
 * offered on it. onCreate reads the order id and flags from the launching intent, builds the views
 * and starts loadingData, whose callback fills `order` and `orderDtls`. The adapter, item clicks,
 * printing, delivery and approval all read those two fields. When the order has a source order, a
 * second search fills `relatedOrderId` and `relatedOrder`; the update and copy flows later branch
 * on that id. Update and copy reload the order into `loadedOrder`, check truck-sale and
 * linked-order rules, then open a billing screen with the order in a bundle and the detail list
 * set on the application object. Results come back through onActivityResult request codes.
 */
package ue.ykx.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsOrderInfoAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsOrderInfoAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.CanTruckSaleUpdateAsyncTask;
import ue.core.biz.asynctask.DeliverOrderAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.LoadOrderDetailAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.LoadOrderPlacingDetailAsyncTask;
import ue.core.biz.asynctask.LoadOrderPlacingOrderAsyncTask;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.asynctask.SettleOrderAsyncTask;
import ue.core.biz.asynctask.result.CanTruckSaleUpdateAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderPlacingDetailAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadOrderPlacingOrderAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.other.ordergoods.OrderGoodsDeliveryOrderActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.SignatureImageActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.view.RoundAngleImage;

/**
 * 订单详情
 */
@NBSInstrumented
public class OrderDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Opens the customer picker used only by the copy-billing flow, where the picked customer
     * replaces the original one on the draft.
     */
    private SelectCustomerManager selectCustomerManager;
    /**
     * Fresh copy of the order loaded by the update and copy flows, separate from the displayed
     * `order`; the later asynchronous steps of those flows (placing-order lookup, linked-order
     * checks, confirm dialogs) read it, so it must be set before any of them runs.
     */
    private OrderVo loadedOrder;// 载入的订单
    /**
     * A single draft reused by every copy; each copy overwrites the customer, flags, total,
     * warehouse, type and operator name from `loadedOrder` before the draft is passed on as the
     * "order" extra.
     */
    private OrderVo draftOrder = new OrderVo();
    /**
     * Set only when the user picks a customer in the copy dialog and never cleared. Once set, it
     * is used by every later copy in this activity, including one where the user declined to
     * switch customer.
     */
    private Customer selectedCustomer;

    /**
     * Static, read from the principal in onCreate; only an explicit false hides the update icon
     * there, while null leaves it visible.
     */
    private static Boolean enableUpdateOrder;
    /**
     * Role permission list used only in the management-app branch of initView, where each matching
     * code turns a visibility flag off.
     */
    private List<RoleAppPermission> rolePermissions;
    /**
     * Static, so it survives across instances; a failed load clears it, so printing never uses
     * the salesman of an earlier order.
     */
    static private EnterpriseUserVo salesmanVo;
    /**
     * Detail lines that match `loadedOrder`; they are handed to the next screen through the
     * application object rather than the bundle.
     */
    private List<OrderDtlVo> loadedOrderDtls;
    /**
     * Order loaded from `relatedOrderId` for the update flow; kept apart from `relatedOrder`,
     * which is loaded for printing.
     */
    private OrderVo linkedOrder;
    private List<OrderDtlVo> linkedOrderDtls;
    /**
     * Passed to every order load task in this class together with `temporaryOrder`, so both the
     * display and the edit reloads read from the same source.
     */
    private boolean isOnLine = false;
    /**
     * 是否是临时订单
     */
    private boolean temporaryOrder = false;
    /**
     * Pull-to-refresh list whose first row is the order header view, so adapter positions are one
     * less than list positions.
     */
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<OrderDtlVo> orderDtlAdapter;
    private TextView amountText;// 订单金额
    private TextView turnoverAmountText;// 成交金额
    private TextView receiptText;// 已收款
    private TextView debtText;// 欠款金额
    private TextView totalVolumeText;//总体积
    private TextView totalWeightText;//总重量
    private TextView statusText;
    private TextView customerNameText;
    private TextView feeText;
    private TextView preReceiptDeductionText;
    private TextView discountMoneyText;
    private TextView orderNoText;
    private TextView operatorText;
    private TextView orderDateText;
    private TextView deliverDateText;
    private TextView deliverCarText;
    private TextView deliverDriverText;
    private TextView remarksText;
    private TextView unapprovedReasonText;
    private TextView deliverButton;
    private TextView warehouseText;
    private RoundAngleImage signatureImage;// 签名图片
    /**
     * Order currently on screen; set by loadingData and by an update result. The adapter's
     * quantity captions, refreshView and all button handlers read it, so they expect it to be
     * non-null once a load has succeeded.
     */
    private OrderVo order;//订单实体类
    /**
     * Lines of the displayed order; the adapter is refreshed with this list and single-order
     * printing uses it.
     */
    private List<OrderDtlVo> orderDtls;//订单详情列表
    private String orderId;//订单id
    private LoadErrorViewManager loadErrorViewManager;//错误页面
    /**
     * Action code for the deliver button: the click handler resets it to 82 and may switch it to
     * 136, 137 or 170 before the confirm dialog reads it.
     */
    private int type = 82; //订单（发货）TYPE
    private Customer customer;//客户
    /**
     * Lines of `relatedOrder`, used only when printing the related order alone or merged with this
     * one.
     */
    private List<OrderDtlVo> relatedOrderDtls;//关联订单详情
    private OrderVo relatedOrder;//关联订单
    /**
     * 0 until the copy icon is tapped; that tap sets it to 1 and it stays 1 for the life of the
     * activity. It is sent to billing as the "tag" extra.
     */
    private int billingTag = 0;    //0重新计费，1复制开票

    ///////////////////////////////// 毛利//////////////////////////////////////////
    private TextView grossMarginText;// 毛利
    private TextView grossProfitRateText;//毛利率
    /**
     * True for the update flow and false for copy; passed to billing screens as the "isAmend"
     * extra on most update paths.
     */
    private boolean isAmend = false;
    /**
     * Tracks whether the extra-info block is collapsed; the "more" toggle flips it together with
     * the arrow image.
     */
    private boolean moreInfoHidden = true;
    /**
     * Salesman-app flag read from a server setting; both the gross-margin row and each row's unit
     * profit depend on it.
     */
    private Boolean salesmanReportProfit = false;//销售端是否显示毛利
    /**
     * Intent "type" extra, -1 when absent; it is compared against Common.APPROVED and 135 to pick
     * which buttons and actions apply.
     */
    private int entryType;//入口类型
    /**
     * Management app only: starts true in initView and is turned off when the role holds the
     * profit permission code, so that list works here as a list of hidden items.
     */
    private Boolean profitVisible = false;//判断是否有权查看毛利
    /**
     * Follows the same deny rule as `profitVisible` but for the cost-price code; it is passed to
     * the goods order info dialog.
     */
    private Boolean costPriceVisible = false;//判断是否有权查看成本价格

    /**
     * Id of another order that shares this order's source order. A non-empty value sends the
     * update flow, and copy with a source order, into the linked-order checks.
     */
    private String relatedOrderId;//关联订单Id
    /**
     * User preference; when true the goods code replaces any barcode in each row.
     */
    private boolean firstShowGoodsCode;//是否优先显示商品编码，默认不是

    /**
     * False when the role has the billingOnlyMy permission; it is passed as the last argument to
     * the customer picker in the copy flow.
     */
    private boolean allowAllCustomers = true; //是否允许新建全部客户的单据
    /**
     * Print settings of the chosen print mode, or null for the default mode; kept in a field
     * because printing may resume only after a Bluetooth connection completes.
     */
    private Map<String, Object> printParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Read once per creation; changing the preference while this screen is open has no effect
        // until it is created again.
        firstShowGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        // 查询相关权限
        enableUpdateOrder = PrincipalUtils.getEnableUpdateOrder(this);
        // 查询角色权限列表
        List<RoleAppPermission> roleAppList = PrincipalUtils
                .getRoleAppPermissionList();
        // Stops at the first billingOnlyMy code; null entries and null codes are skipped.
        if (CollectionUtils.isNotEmpty(roleAppList)) {
            for (RoleAppPermission roleAppPermission : roleAppList) {
                if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {
                    allowAllCustomers = false;
                    break;
                }
            }
        }
        if (BooleanUtils.isFalse(enableUpdateOrder)) {
            findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
        }
        // entryType and temporaryOrder must be read before initView and loadingData, because both
        // consult them.
        entryType = getIntent().getIntExtra("type", -1);
        temporaryOrder = getIntent().getBooleanExtra("temporary_order", false);
        if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this,
                LoginAuthorization.mgmtApp)) {
            isOnLine = getIntent().getBooleanExtra("if_on_line", false);
        } else {
            isOnLine = getIntent().getBooleanExtra("if_on_line", false);
        }
        // Order id used by every reload; an update result may replace it with the id of the saved
        // order.
        orderId = getIntent().getStringExtra("id");

        // 初始化页面控件
        initView();
        showLoading();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        // Built before anything else so the copy handler can show the picker at any time after
        // creation.
        selectCustomerManager = new SelectCustomerManager(this, false);
        //设置标题
        setTitle(R.string.order_details);
        // Management users, and logistics warehouse keepers, who come from the approval list
        // (Common.APPROVED) lose the print icon. A keeper entering with 135 also loses update.
        // refreshView sets print visibility again after each load, and its rule has no 135 case,
        // so for that keeper the icon comes back once the order loads.
        if ((PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) || (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this)))) && entryType == Common.APPROVED) {
            findViewById(R.id.iv_print).setVisibility(View.GONE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this)) && entryType == 135) {
            findViewById(R.id.iv_print).setVisibility(View.GONE);
            findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
        }
        // Management users see profit and cost price unless their role lists the matching
        // permission codes. Salesmen instead depend on a server setting that arrives
        // asynchronously.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            //判断权限
            rolePermissions = PrincipalUtils.getRoleAppPermissionList();
            profitVisible = true;
            costPriceVisible = true;
            if (CollectionUtils.isNotEmpty(rolePermissions) && rolePermissions.size() > 0) {
                for (RoleAppPermission rolePermission : rolePermissions) {
                    if (rolePermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        profitVisible = false;
                    }
                    if (rolePermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        costPriceVisible = false;
                    }
                }
            }
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            // initInfoViews runs after this and hides the margin row because `profitVisible` is
            // false for salesmen. The setting callback arrives later and gives the row its final
            // visibility.
            loadSettingDetail(Setting.Code.allowSalesmanReportProfit);//判断是否允许销售端查看利润
        }
        showBackKey();// 显示返回键
        initAdapter();//初始化适配器
        initListView();//初始化ListView控件
        initInfoViews();
        initClick();
        // Wraps the list so that a failed load can replace it with an error page that has a retry
        // action.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Renders one detail line. Badges, barcode, quantity caption and price depend on the line
        // and on the status and return flag of the displayed `order`, so rows are correct only
        // after `order` is set.
        orderDtlAdapter = new CommonAdapter<OrderDtlVo>(this,
                R.layout.item_order_details) {
            @Override
            public void convert(int position, ViewHolder helper, OrderDtlVo item) {
                // The default icon is set before the URL load, so a row with no image, or one
                // still loading, shows the placeholder and not a previous image.
                helper.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                helper.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());
                // Only one badge is shown, in this priority: a validity period, then a package
                // promotion, then a promotion price. Otherwise the badge is gone.
                if (item.getAvailablePeriod() != null) {
                    helper.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                    helper.setImageResource(R.id.iv_tips, R.mipmap.icon_effect);
                } else if (StringUtils.isNotEmpty(item.getPackagePromotion())) {
                    helper.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                    helper.setImageResource(R.id.iv_tips, R.mipmap.icon_group);
                } else if (item.getPriceSource() != null && OrderDtl.PriceSource.promotionPrice.equals(item.getPriceSource()) && StringUtils.isEmpty(item.getPackagePromotion())) {
                    helper.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                    helper.setImageResource(R.id.iv_tips, R.mipmap.icon_special);
                } else {
                    helper.getView(R.id.iv_tips).setVisibility(View.GONE);
                }
                helper.setText(R.id.txt_name, item.getGoodsName());
                // Picks the barcode that matches the sale unit: the large-unit barcode when the
                // sale unit is the large unit, then the mid-unit barcode, else the base barcode.
                // Example: luUnit "box", saleUnit "box", luBarcode "L1" gives "L1".
                String barcode;
                if (StringUtils.isNotEmpty(item.getLuBarcode()) && StringUtils.isNotEmpty(item.getLuUnit()) && StringUtils.isNotEmpty(item.getSaleUnit()) && item.getLuUnit().equals(item.getSaleUnit())) {
                    barcode = item.getLuBarcode();
                } else if (StringUtils.isNotEmpty(item.getMidBarcode()) && StringUtils.isNotEmpty(item.getMidUnit()) && StringUtils.isNotEmpty(item.getSaleUnit()) && item.getMidUnit().equals(item.getSaleUnit())) {
                    barcode = item.getMidBarcode();
                } else {
                    barcode = item.getBarcode();
                }
                // An empty barcode falls back to the goods code; the preference below then
                // overrides every case with the goods code.
                if (StringUtils.isEmpty(barcode)) {
                    barcode = item.getGoodsCode();
                }
                if (firstShowGoodsCode) {
                    barcode = item.getGoodsCode();
                }
                helper.setText(R.id.txt_barcode,
                        barcode);
                // The spec is prefixed with "/" only when a barcode is shown. Example: barcode
                // "6901", spec "500ml" shows "/500ml"; an empty barcode shows "500ml"; an empty
                // spec shows "".
                helper.setText(R.id.txt_spec, StringUtils.isNotEmpty(barcode) && StringUtils.isNotEmpty(item.getSpec()) ? "/" + item.getSpec() : StringUtils.isEmpty(item.getSpec()) ? "" : item.getSpec());
                helper.setText(R.id.txt_production_date,
                        StringUtils.isNotEmpty(item.getProductionDate()) ? "  (" + ObjectUtils.toString(item.getProductionDate()) + ")" : "");
                // Quantity caption and value depend on the status text. "created" or "approved"
                // show the ordered quantity; "shipped" shows ordered/shipped; "signed" or
                // "finished" show ordered/received; other statuses keep the caption and show the
                // ordered quantity.
                if (order != null && order.getStatus() != null && (order.getStatus().toString().equals("created") || order.getStatus().toString().equals("approved"))) {
                    helper.setText(R.id.tv_qty, R.string.bind_num_colon);
                    helper.setText(R.id.txt_qty, OrderUtils.getNumText(item));
                } else if (order != null && order.getStatus() != null && order.getStatus().toString().equals("shipped")) {
                    helper.setText(R.id.tv_qty, R.string.bind_and_delivery_num);
                    helper.setText(R.id.txt_qty, OrderUtils.getNumText(item) + "/" + OrderUtils.getShipNumText(item));
                } else if (order != null && order.getStatus() != null && (order.getStatus().toString().equals("signed") || order.getStatus().toString().equals("finished"))) {
                    helper.setText(R.id.tv_qty, R.string.ration_and_receipt_number);
                    helper.setText(R.id.txt_qty, OrderUtils.getNumText(item) + "/" + OrderUtils.getReceiptNumText(item));
                } else {
                    helper.setText(R.id.txt_qty,
                            OrderUtils.getNumText(item));
                }
                // Return orders get the return caption. The price set here is set again below, by
                // the gift label or by the non-gift price.
                if (order != null && order.getIsReturn() != null && order.getIsReturn()) {
                    helper.setText(R.id.tv_qty, R.string.return_num_colon);
                    helper.setPrice(
                            R.id.txt_sale_price,
                            NumberUtils.multiply(item.getSalePrice(), NumberUtils.divide(item.getDiscountRate() != null ? item.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                }
                // Gift lines show the gift label, with the gift type name inside the tag when
                // there is one, and hide the price caption and the profit.
                if (item.getIsGift() != null && item.getIsGift()) {//赠品
                    helper.setVisibility(R.id.tv_sale_price, View.GONE);
                    helper.setVisibility(R.id.txt_profit, View.GONE);
                    String giftName = item.getGiftType();
                    if (StringUtils.isNotEmpty(giftName)) {
                        helper.setText(
                                R.id.txt_sale_price,
                                getString(R.string.gift_tag_left) + getString(R.string.gift_tag_center)
                                        + giftName + getString(R.string.gift_tag_right));
                    } else {
                        helper.setText(
                                R.id.txt_sale_price, R.string.gift_tag);
                    }
                    helper.setTextColor(R.id.txt_sale_price, getColorValue(R.color.num_text));
                } else {
                    helper.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                    // Shown price = sale price × discount rate / 100, with a null rate taken as
                    // 100. Example: price 20 and rate 85 give 17.
                    helper.setPrice(
                            R.id.txt_sale_price,
                            NumberUtils.multiply(item.getSalePrice(), NumberUtils.divide(item.getDiscountRate() != null ? item.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                    helper.setTextColor(R.id.txt_sale_price, getColorValue(R.color.hint_text));
                    // Profit per row is shown to management users allowed to see profit, or to
                    // salesmen when the server setting allows it; both conditions must be checked
                    // because the two apps set different flags.
                    if ((PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp) && BooleanUtils.isTrue(profitVisible)) || (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.salesmanApp) && BooleanUtils.isTrue(salesmanReportProfit))) {
                        if (item.getProfit() != null) {
                            helper.setVisibility(R.id.txt_profit, View.VISIBLE);
                            // Unit profit = line profit / |sale quantity|, with a divisor of 1
                            // when the quantity is null or zero, to 2 decimals after a "/".
                            // Example: profit 30 and quantity -6 show "/5.00"; quantity 0 shows
                            // "/30.00".
                            helper.setText(
                                    R.id.txt_profit,
                                    "/"
                                            + NumberFormatUtils.formatToGroupDecimal(NumberUtils.divide(item.getProfit(), item.getSaleQty() != null && NumberUtils.isNotZero(item.getSaleQty()) ? item.getSaleQty().abs() : BigDecimal.ONE), 2));
                        } else {
                            helper.setVisibility(R.id.txt_profit, View.GONE);
                        }
                    } else {
                        helper.setVisibility(R.id.txt_profit, View.GONE);
                    }
                }
            }
        };
    }

    /**
     * 初始化ListView控件
     */
    private void initListView() {
        // 找到展示列表控件
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_details);
        // 添加订单基础信息表头
        View view = View.inflate(OrderDetailsActivity.this,
                R.layout.header_order_details, null);
        // The header takes list position 0, which is why the item click handler subtracts one
        // before reading the adapter.
        listView.addHeaderView(view);

        listView.setShowBackTop(true);//设置返回顶部按钮
        listView.setOnItemClickListener(itemClickListener);
        // Pull-from-start only; a refresh reloads the whole order through loadingData, not just
        // the lines.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 刷新时回调参数设置
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            // Shows the loading view first; the load callback dismisses it and completes the
            // refresh on every path.
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                showLoading();
                loadingData();
            }
        });
        // 将适配器放入控件中
        listView.setAdapter(orderDtlAdapter);
    }

    /**
     * 初始化订单详情基本信息
     */
    private void initInfoViews() {
        amountText = (TextView) findViewById(R.id.txt_amount);//订单金额
        turnoverAmountText = (TextView) findViewById(R.id.txt_turnover_amount);
        feeText = (TextView) findViewById(R.id.txt_fee);//优惠金额
        preReceiptDeductionText = (TextView) findViewById(R.id.txt_pre_receipt_deduction);
        discountMoneyText = (TextView) findViewById(R.id.txt_discount_money);
        statusText = (TextView) findViewById(R.id.txt_status); //状态
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);//客户名称
        orderNoText = (TextView) findViewById(R.id.txt_no);//订单号
        receiptText = (TextView) findViewById(R.id.txt_receipt); //收款
        debtText = (TextView) findViewById(R.id.txt_debt); //欠款金额
        orderDateText = (TextView) findViewById(R.id.txt_orders_date);//订单日期
        deliverDateText = (TextView) findViewById(R.id.txt_deliver_date);//配送日期
        deliverCarText = (TextView) findViewById(R.id.txt_deliver_car);
        deliverDriverText = (TextView) findViewById(R.id.txt_deliver_driver);
        operatorText = (TextView) findViewById(R.id.txt_operator);//业务员
        unapprovedReasonText = (TextView) findViewById(R.id.txt_unapproved_reasons);
        remarksText = (TextView) findViewById(R.id.txt_remarks);//备注
        deliverButton = (TextView) findViewById(R.id.tv_deliver);//配送按钮
        signatureImage = (RoundAngleImage) findViewById(R.id.iv_signature);
        warehouseText = (TextView) findViewById(R.id.txt_warehouse);//仓库
        totalVolumeText = (TextView) findViewById(R.id.txt_total_volume);//总体积
        totalWeightText = (TextView) findViewById(R.id.txt_total_weight);//总重量

        grossMarginText = (TextView) findViewById(R.id.txt_gross_margin);//毛利
        grossProfitRateText = (TextView) findViewById(R.id.txt_gross_profit_rate);//毛利率

        // The copy action lives on the title icon; the iv_copy icon is hidden in initClick.
        findViewById(R.id.iv_copy_title).setVisibility(View.VISIBLE);
        // Decided from `profitVisible` at creation; for salesmen the setting callback may later
        // show the row.
        if (profitVisible) {
            findViewById(R.id.tr_gross_margin).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_gross_margin).setVisibility(View.GONE);
        }
    }

    /**
     * 载入setting详细信息
     */
    private void loadSettingDetail(final Setting.Code settingCode) {
        // The cancelable loading view is dismissed in the callback on every outcome.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(
                this, settingCode);
        loadSettingDetailAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
                    @Override
                    public void action(LoadSettingDetailAsyncTaskResult result) {
                        if (result != null) {
                            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                                AsyncTaskUtils.handleMessage(
                                        OrderDetailsActivity.this, result,
                                        Common.LOAD);
                            } else {
                                Setting setting = result.getSetting();
                                if (setting != null) {
                                    // Only allowSalesmanReportProfit is handled; any other code is
                                    // read and ignored.
                                    switch (settingCode) {
                                        case allowSalesmanReportProfit:
                                            // 允许业务员端上报可以看到毛利
                                            boolean defaultValue = PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp);
                                            salesmanReportProfit = setting.getBooleanValue(defaultValue);
                                            // Applies the margin-row visibility after
                                            // initInfoViews has already set it, so this value wins
                                            // for salesmen.
                                            if (salesmanReportProfit) {
                                                findViewById(R.id.tr_gross_margin)
                                                        .setVisibility(View.VISIBLE);
                                            } else {
                                                findViewById(R.id.tr_gross_margin)
                                                        .setVisibility(View.GONE);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } else {
                            // A null result still ends in dismissLoading below, so the loading
                            // view never stays up.
                            ToastUtils
                                    .showShort(AsyncTaskUtils
                                            .getMessageString(
                                                    OrderDetailsActivity.this,
                                                    null,
                                                    R.string.loading_user_fail));
                        }
                        // 关闭弹出层
                        dismissLoading();
                    }
                });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * 加载订单详情数据
     */
    private void loadingData() {
        // 异步加载列表
        LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(
                this, orderId, isOnLine, true, temporaryOrder);
        loadOrderDetailAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
                    @Override
                    public void action(LoadOrderDetailAsyncTaskResult result) {
                        String message;
                        if (result != null) {
                            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                                // 错误
                                AsyncTaskUtils
                                        .handleMessage(
                                                OrderDetailsActivity.this,
                                                result,
                                                Common.LOAD,
                                                new AsyncTaskUtils.ErrorCallback() {
                                                    @Override
                                                    public void loadError(String message) {
                                                        showLoadError(message);
                                                    }
                                                });
                            } else {
                                // The customer loads separately and fills `customer` later. An
                                // update tapped before that callback finishes puts whatever
                                // `customer` holds at that moment into the bundle.
                                order = result.getOrder();
                                if (order != null) {
                                    if (StringUtils.isNotEmpty(order.getCustomer())) {
                                        loadCustomerDetails(order.getCustomer());
                                    }
                                    // 刷新界面
                                    refreshView();
                                    // 列表重置
                                    orderDtls = result.getOrderDtls();
                                    // Only orders with a source order look for a sibling; the
                                    // result lands asynchronously in `relatedOrderId` and
                                    // `relatedOrder`.
                                    if (StringUtils.isNotEmpty(order.getSourceOrder())) {
                                        loadingSourceOrderListData();
                                    }
                                    orderDtlAdapter
                                            .notifyDataSetChanged(orderDtls);
                                    // 隐藏错误页面
                                    loadErrorViewManager.hide();
                                } else {
                                    //获取数据为空
                                    message = AsyncTaskUtils.getMessageString(
                                            OrderDetailsActivity.this, null,
                                            R.string.loading_fail);
                                    showLoadError(message);
                                }
                                // Re-enables print after any successful load, including an empty
                                // result. An update result disables it until this point.
                                findViewById(R.id.iv_print).setEnabled(true);
                            }
                        } else {
                            message = AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, null,
                                    R.string.loading_fail);
                            showLoadError(message);
                        }
                        // Runs on every outcome, so the pull-to-refresh spinner and the loading
                        // view always close.
                        listView.onRefreshComplete();
                        dismissLoading();
                    }

                    // The error page's retry reruns the full load, after which the error view is
                    // hidden on success.
                    private void showLoadError(String message) {
                        // 显示错误提示页面
                        loadErrorViewManager.show(message,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v, this);
                                        // 弹出请稍后
                                        showLoading();
                                        loadingData();
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                    }
                });
        loadOrderDetailAsyncTask.execute();
    }

    /**
     * 加载商品详情
     */
    private void showGoodsOrderInfo(final OrderDtlVo orderDtlVo) {
        // Called only from an item click on a loaded order. The task receives the order's id,
        // customer and warehouse together with the line's goods and production date.
        LoadGoodsOrderInfoAsyncTask loadGoodsOrderInfoAsyncTask = new LoadGoodsOrderInfoAsyncTask(
                this, orderDtlVo.getGoods(), order.getId(), order.getCustomer(),
                order.getDeliveryWarehouse(), orderDtlVo.getProductionDate()
        );
        loadGoodsOrderInfoAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsOrderInfoAsyncTaskResult>() {
                    @Override
                    public void action(LoadGoodsOrderInfoAsyncTaskResult result) {
                        if (result != null) {
                            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                        OrderDetailsActivity.this, null,
                                        R.string.loading_fail));
                            } else {
                                // The name, spec, codes, sale mode, pack sizes and units are
                                // overwritten from the tapped line, so the dialog describes the
                                // line as ordered. The barcode uses the same unit rule as the row
                                // but without the goods-code fallback.
                                GoodsOrderInfoVo goodsOrderInfoVo = result.getGoodsOrderInfoVo();
                                if (goodsOrderInfoVo != null) {
                                    String barcode;
                                    if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getLuBarcode()) && StringUtils.isNotEmpty(orderDtlVo.getLuUnit()) && StringUtils.isNotEmpty(orderDtlVo.getSaleUnit()) && orderDtlVo.getLuUnit().equals(orderDtlVo.getSaleUnit())) {
                                        barcode = orderDtlVo.getLuBarcode();
                                    } else if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getMidBarcode()) && StringUtils.isNotEmpty(orderDtlVo.getMidUnit()) && StringUtils.isNotEmpty(orderDtlVo.getSaleUnit()) && orderDtlVo.getMidUnit().equals(orderDtlVo.getSaleUnit())) {
                                        barcode = orderDtlVo.getMidBarcode();
                                    } else {
                                        barcode = orderDtlVo.getBarcode();
                                    }
                                    goodsOrderInfoVo.setName(orderDtlVo.getGoodsName());
                                    goodsOrderInfoVo.setSpec(orderDtlVo.getSpec());
                                    goodsOrderInfoVo.setCode(orderDtlVo.getGoodsCode());
                                    goodsOrderInfoVo.setBarcode(barcode);
                                    goodsOrderInfoVo.setSaleMode(orderDtlVo.getSaleMode());
                                    goodsOrderInfoVo.setLuQty(orderDtlVo.getLuQty());
                                    goodsOrderInfoVo.setMidQty(orderDtlVo.getMidQty());
                                    goodsOrderInfoVo.setLuUnit(orderDtlVo.getLuUnit());
                                    goodsOrderInfoVo.setMidUnit(orderDtlVo.getMidUnit());
                                    goodsOrderInfoVo.setUnit(orderDtlVo.getUnit());
                                    // Cost price in the dialog follows the role's cost-price
                                    // permission.
                                    DialogUtils.showGoodsOrderInfoDialog(OrderDetailsActivity.this, goodsOrderInfoVo, costPriceVisible);
                                } else {
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                            OrderDetailsActivity.this, null,
                                            R.string.loading_fail));
                                }
                            }
                        }
                    }
                });
        loadGoodsOrderInfoAsyncTask.execute();
    }

    /**
     * 加载同一来源单下的订单，找出关联订单
     */
    public void loadingSourceOrderListData() {
        // No-op until an order has loaded, because the search key is that order's source order.
        if (order == null) {
            return;
        }
        LoadOrderListAsyncTask asyncTask = new LoadOrderListAsyncTask(this, isOnLine, temporaryOrder, order.getSourceOrder());
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(
                this, 0, false) {
            @Override
            public void callback(List<OrderVo> orderList, int successNumber) {
                if (CollectionUtils.isNotEmpty(orderList)) {
                    // Takes the first listed order whose id differs from this one, stores its id
                    // and loads it, then stops. When no other order exists, `relatedOrderId` keeps
                    // its previous value.
                    for (int i = 0, size = orderList.size(); i < size; i++) {
                        if (orderList.get(i) != null && !orderList.get(i).getId().equals(order.getId())) {
                            relatedOrderId = orderList.get(i).getId();
                            if (StringUtils.isNotEmpty(relatedOrderId)) {
                                loadRelatedOrder(relatedOrderId);
                                return;
                            }
                        }
                    }
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 加载关联订单
     */
    private void loadRelatedOrder(String relateOrderId) {
        //调用异步加载
        LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(this, relateOrderId, isOnLine, true, temporaryOrder);
        // On success stores the related order and its lines for printing. A failure only shows a
        // toast, and the loading view is not touched here.
        loadOrderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // 错误
                        AsyncTaskUtils
                                .handleMessage(
                                        OrderDetailsActivity.this,
                                        result,
                                        Common.LOAD,
                                        new AsyncTaskUtils.ErrorCallback() {
                                            @Override
                                            public void loadError(String message) {
                                                ToastUtils.showLong("关联订单加载错误");
                                            }
                                        });
                    } else {
                        relatedOrder = result.getOrder();
                        if (relatedOrder != null) {
                            relatedOrderDtls = result.getOrderDtls();
                        }
                    }
                }
            }
        });
        loadOrderDetailAsyncTask.execute();
    }

    /**
     * Rebuilds the header from `order`; it must only be called after `order` is set, since most
     * lines read it without checks.
     */
    public void refreshView() {
        // Outside the management app, only the order's own operator keeps the update icon; an
        // empty operator also hides it.
        if (!PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && (StringUtils.isEmpty(order.getOperator()) || (StringUtils.isNotEmpty(order.getOperator()) && !PrincipalUtils.getId(this).equals(order.getOperator())))) {
            findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
        }
        if (StringUtils.isNotEmpty(order.getCustomerName())) {
            customerNameText.setTextColor(getColorValue(R.color.main_text));
            customerNameText.setText(order.getCustomerName());
        } else {
            customerNameText.setTextColor(getColorValue(R.color.hint_text));
            customerNameText.setText(getString(R.string.unknown_customer));
        }
        // The first matching rule sets the deliver button: a salesman truck-sale owe-goods order
        // keeps the layout's text; a keeper entering with 135 sees shipped; a keeper from approval
        // sees confirm; for management, allowance orders show finished, other non-return orders
        // show shipped and return orders show confirm. The action itself is chosen by a similar
        // chain in onClick.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp) && order.getIsTruckSale() != null && order.getIsTruckSale() && Order.Status.approved.equals(order.getStatus()) && Order.Type.oweGoodsOrder.equals(order.getType())) {
            deliverButton.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this)) && entryType == 135 && Order.Status.approved.equals(order.getStatus())) {
            deliverButton.setText(R.string.shipped);
            deliverButton.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this)) && entryType == Common.APPROVED && Order.Status.approved.equals(order.getStatus())) {
            deliverButton.setText(R.string.confirm);
            deliverButton.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && order.getStatus().equals(Order.Status.approved) && order.getType().equals(Order.Type.allowancesOrder)) {
            deliverButton.setText(R.string.finished);
            deliverButton.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && order.getStatus().equals(Order.Status.approved) && !order.getType().equals(Order.Type.returnOrder)) {
            deliverButton.setText(R.string.shipped);
            deliverButton.setVisibility(View.VISIBLE);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && order.getStatus().equals(Order.Status.approved) && order.getType().equals(Order.Type.returnOrder)) {
            deliverButton.setText(R.string.confirm);
            deliverButton.setVisibility(View.VISIBLE);
        } else {
            deliverButton.setVisibility(View.GONE);
        }
        // The signature row appears only when the order has an image URL; tapping the image opens
        // the full signature view.
        if (StringUtils.isNotEmpty(order.getSignatureImageUrl())) {
            View recordView = findViewById(R.id.tr_signature);
            recordView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadImage(signatureImage,
                    order.getSignatureImageUrl(), order.getId());
        } else {
            findViewById(R.id.tr_signature).setVisibility(View.GONE);
        }

        //只有已生效才可以修改订单
        if (!order.isEditable() || Order.Status.rejected.equals(order.getStatus()) || order.getIsTruckSale() != null && order.getIsTruckSale() && !Order.Status.finished.equals(order.getStatus()) && (!Order.Type.oweGoodsOrder.equals(order.getType()))) {
            ImageView updateImage = (ImageView) findViewById(R.id.iv_update);
            ViewGroup.LayoutParams updateParams = updateImage.getLayoutParams();
            updateParams.width = 0;
            updateImage.setLayoutParams(updateParams);

        }
        // Orders opened from the sale-collect list never show update, whatever their state.
        if (getIntent().getBooleanExtra("is_sale_collect", false)) {
            ImageView updateImage = (ImageView) findViewById(R.id.iv_update);
            ViewGroup.LayoutParams updateParams = updateImage.getLayoutParams();
            updateParams.width = 0;
            updateImage.setLayoutParams(updateParams);
        }

        //业务管理员审批
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && entryType == Common.APPROVED && order.getStatus() == Order.Status.created) {
            findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_consent).setOnClickListener(this);
            findViewById(R.id.tv_reject).setOnClickListener(this);
        }

        // Temporary orders hide status, number and the deliver button; this runs after the deliver
        // chain above, so it overrides it.
        if (temporaryOrder) {
            statusText.setVisibility(View.GONE);
            orderNoText.setVisibility(View.GONE);
            deliverButton.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            orderNoText.setVisibility(View.VISIBLE);
            statusText.setText(Utils.getOrderStatus(this, order.getStatus()));
            orderNoText.setText(Utils.addTag(this, order));
        }

        // Delivery goods orders never show update; the guard follows earlier reads of `order`.
        if (order != null) {
            if (order.getType() != null && Order.Type.deliveryGoodsOrder.equals(order.getType()))//配货订单不可修改
            {
                findViewById(R.id.iv_update).setVisibility(View.INVISIBLE);
            }
        }

        amountText.setText(NumberFormatUtils.formatToGroupDecimal(order
                .getTotalMoney())); //订单金额
        turnoverAmountText.setText(NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney()));//成交金额
        feeText.setText(NumberFormatUtils
                .formatToGroupDecimal(order.getPreferential()));//优惠金额
        preReceiptDeductionText
                .setText(NumberFormatUtils.formatToGroupDecimal(order
                        .getPreReceiptMoney()));
        // The discount row is kept only when a discount exists; this method only hides it and
        // never sets it back to visible.
        if (NumberUtils.isNotZero(order.getDiscountMoney())) {
            // 直降
            discountMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(order
                    .getDiscountMoney()));
        } else {
            findViewById(R.id.tr_discount_money).setVisibility(View.GONE);
        }

        // 已收款
        receiptText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils
                .subtract(NumberUtils.subtract(NumberUtils.subtract(order.getReceiptMoney(), order.getPreferential())
                                , order.getPreReceiptMoney())
                        , order.getDiscountMoney())));
        //欠款金额
        debtText.setText(NumberFormatUtils.formatToGroupDecimal(order
                .getDebtMoney()));
        //订单日期
        orderDateText.setText(DateFormatUtils.format(order.getOrderDate()));
        // The vehicle and driver row needs both values; with either one missing it is hidden.
        if (StringUtils.isNotEmpty(order.getShipperName()) && StringUtils.isNotEmpty(order.getShipVehicle())) {
            findViewById(R.id.tr_deliver).setVisibility(View.VISIBLE);
            deliverCarText.setText(StringUtils.trimToEmpty(order.getShipVehicle()));
            deliverDriverText.setText(StringUtils.trimToEmpty(order.getShipperName()));
        } else {
            findViewById(R.id.tr_deliver).setVisibility(View.GONE);
        }
        deliverDateText.setText(DateFormatUtils.format(order.getShipDate()));
        operatorText.setText(StringUtils.trimToEmpty(order.getOperatorName()));
        unapprovedReasonText.setText(StringUtils.trimToEmpty(order.getUnapprovedReason()));
        remarksText.setText(StringUtils.trimToEmpty(order.getRemark()));

        //总重量
        totalWeightText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalWeight()));

        //总体积
        totalVolumeText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalVolume()));

        ///////////////////////////////毛利///////////////////////////////////////////////////
        grossMarginText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalProfit()));

        BigDecimal totalProfit = order.getTotalProfit();
        // Rate = total profit / receivable × 100. Example: profit 25 on a receivable of 200 gives
        // 12.5 before formatting and the "%" suffix.
        BigDecimal profitRate = NumberUtils.divide(totalProfit, order.getReceivableMoney()).multiply(BigDecimal.valueOf(100));
        grossProfitRateText.setText(NumberFormatUtils.formatToGroupDecimal(profitRate) + "%");
        // An empty warehouse leaves the text view as it was.
        if (StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            warehouseText.setText(order.getDeliveryWarehouse());
        }
        // Print visibility is decided again on each refresh: hidden for temporary orders and for
        // management or keeper users from approval, shown otherwise.
        if (temporaryOrder) {
            findViewById(R.id.iv_print).setVisibility(View.GONE);
        } else if ((PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) || (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this)))) && entryType == Common.APPROVED) {
            findViewById(R.id.iv_print).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_print).setVisibility(View.VISIBLE);
        }
    }

    //listview中点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Position 0 is the header, so taps on it are ignored and adapter indexes are position
            // − 1.
            if (position > 0) {
                OrderDtlVo orderDtlVo = orderDtlAdapter.getItem(position - 1);
                // During management approval of a created order, the tap fetches order-specific
                // goods info from a task; otherwise a plain goods dialog is built locally from the
                // line.
                if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp) && entryType == Common.APPROVED && order.getStatus() == Order.Status.created) {
                    showGoodsOrderInfo(orderDtlVo);
                } else {
                    // Same unit-based barcode rule as the row, without the goods-code fallback.
                    String barcode;
                    if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getLuBarcode()) && StringUtils.isNotEmpty(orderDtlVo.getLuUnit()) && StringUtils.isNotEmpty(orderDtlVo.getSaleUnit()) && orderDtlVo.getLuUnit().equals(orderDtlVo.getSaleUnit())) {
                        barcode = orderDtlVo.getLuBarcode();
                    } else if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getMidBarcode()) && StringUtils.isNotEmpty(orderDtlVo.getMidUnit()) && StringUtils.isNotEmpty(orderDtlVo.getSaleUnit()) && orderDtlVo.getMidUnit().equals(orderDtlVo.getSaleUnit())) {
                        barcode = orderDtlVo.getMidBarcode();
                    } else {
                        barcode = orderDtlVo.getBarcode();
                    }
                    GoodsVo goodsVo = new GoodsVo();
                    goodsVo.setName(orderDtlVo.getGoodsName());
                    goodsVo.setSpec(orderDtlVo.getSpec());
                    goodsVo.setCode(orderDtlVo.getGoodsCode());
                    goodsVo.setBarcode(barcode);
                    DialogUtils.showGoodsInfoDialog(OrderDetailsActivity.this, goodsVo);
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 初始化页面控件位置和点击事件
     */
    private void initClick() {
        // One listener (this activity) serves every icon; onClick tells them apart by view id.
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.iv_signature, this);
        setViewClickListener(R.id.tv_deliver, this);//配送
        setViewClickListener(R.id.tb_more, this);

        setViewClickListener(R.id.iv_copy, this);
        // iv_copy is wired but kept hidden; the copy action is reached through iv_copy_title.
        findViewById(R.id.iv_copy).setVisibility(View.GONE);
        setViewClickListener(R.id.iv_copy_title, this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            // Copy asks whether to switch customer. Yes opens the picker, whose choice becomes
            // `selectedCustomer` before copying; no copies at once with the current
            // `selectedCustomer` state.
            case R.id.iv_copy_title:
                isAmend = false;
                billingTag = 1;
                DialogUtils.showDialog(this, R.string.confirm, getString(R.string.dialog_whether_to_switch_customer_billing), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                            @Override
                            public boolean callback(Customer customer) {
                                if (customer != null) {
                                    selectedCustomer = customer;
                                    loadOrderForCopy();
                                }
                                return true;
                            }
                        }, -1, true, allowAllCustomers);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadOrderForCopy();
                    }
                });
                break;
            // Disabled so repeated taps cannot start several reloads; the load callback enables it
            // again on every outcome.
            case R.id.iv_update:
                findViewById(R.id.iv_update).setEnabled(false);
                isAmend = true;
                //修改订单
                loadOrderForUpdate();
                break;
            case R.id.tb_more:
                View view_icon = findViewById(R.id.view_icon);
                // Toggles the extra-info block and its arrow together so the icon always matches
                // the state.
                if (moreInfoHidden == true) {
                    findViewById(R.id.layout_more_info).setVisibility(View.VISIBLE);
                    view_icon.setBackgroundResource(R.mipmap.green_arrows_top);
                    moreInfoHidden = false;
                } else {
                    findViewById(R.id.layout_more_info).setVisibility(View.GONE);
                    view_icon.setBackgroundResource(R.mipmap.green_arrows_bottom);
                    moreInfoHidden = true;
                }
                break;
            // The print modes are read first, then the salesman is loaded for his phone number;
            // printing continues in afterSalesmanLoaded. Nothing happens when neither order is
            // loaded.
            case R.id.iv_print:
                // 打印预览
                printModeMap = getPrintModeVlaue();
                if (order != null) {
                    loadSalesmanData(order.getOperator());
                } else if (relatedOrder != null) {
                    loadSalesmanData(relatedOrder.getOperator());
                }
                break;
            // Opens the full signature image, which is only reachable when the signature row is
            // shown.
            case R.id.iv_signature:
                //签名图片详情
                bundle.putString("order_id", order.getId());
                bundle.putString("img_path", order.getSignatureImageUrl());
                startActivity(SignatureImageActivity.class, bundle);
                break;
            case R.id.tv_deliver:
                // Reset on each tap so a code left from an earlier tap cannot leak into this one.
                type = 82;
                int dialogMessage = R.string.dialog_title_deliver_order;
                int isDeliver = R.string.dialog_is_deliver;
                //配货端待配送
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this)) && entryType == 135 && Order.Status.approved.equals(order.getStatus())) {
                    dialogMessage = R.string.dialog_title_shipped_order;
                    isDeliver = R.string.dialog_is_shipped;
                    type = 136;
                } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && Order.Status.approved.equals(order.getStatus()) && order.getType().equals(Order.Type.allowancesOrder)) {
                    dialogMessage = R.string.dialog_title_finished_order;
                    isDeliver = R.string.dialog_is_finished;
                    type = 170;
                } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && Order.Status.approved.equals(order.getStatus()) && !Order.Type.returnOrder.equals(order.getType())) {
                    dialogMessage = R.string.dialog_title_shipped_order;
                    isDeliver = R.string.dialog_is_shipped;
                    type = 136;
                } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && Order.Status.approved.equals(order.getStatus()) && Order.Type.returnOrder.equals(order.getType())) {
                    type = 137;
                    isDeliver = R.string.dialog_is_return_order;
                    dialogMessage = R.string.dialog_title_return_order_confirm;
                } else if ((PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) &&
                        EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this))) && entryType == Common.APPROVED && Order.Status.approved.equals(order.getStatus()) && order.getType().equals(Order.Type.returnOrder)) {
                    type = 137;
                    isDeliver = R.string.dialog_is_return_order;
                    dialogMessage = R.string.dialog_title_return_order_confirm;
                }
                DialogUtils.commonDialog(this, dialogMessage, isDeliver, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // Code 170 settles the order; every other code goes through the deliver
                        // task, where the code only picks the messages.
                        if (type == 170) {
                            settleOrder(order.getId());
                        } else {
                            executeDeliver(order.getId(), type);
                        }
                    }
                });
                break;
            case R.id.tv_consent:
                DialogUtils.showDialog(getContext(), R.string.consent, getString(R.string.dialog_consent), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // Disabled before the request so the approval cannot be sent twice;
                        // processApproval enables it again in its callback.
                        findViewById(R.id.tv_consent).setEnabled(false);
                        processApproval("approve", R.id.tv_consent);
                    }
                });
                break;
            case R.id.tv_reject:
                DialogUtils.showDialog(getContext(), R.string.rejected, getString(R.string.dialog_rejected), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // Reject sends the same request with "reject"; its button is not disabled
                        // first.
                        processApproval("reject", R.id.tv_reject);
                    }
                });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    /*
    * 启动可供单选或多选的选择器界面
    * */
    private void startSelectorActivity(int title, String name, ArrayList<SelectorObject> selectorObjectList, int type) {
        // The type doubles as the request code, so the choice comes back to onActivityResult under
        // Common.PRINT_MODE.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorObjectList);
        intent.putExtra("type", type);
        startActivityForResult(intent, type);
    }

    //打印预览
    private void startPrint(Map<String, Object> printParamMap) {
        // Stored first, because with no live connection the print happens later, from the
        // device-connect result.
        printParams = printParamMap;
        if (PrintManager.isBluetoothConnection()) {
            printOrder();
        } else {
            // When the printer check passes, the device list opens and the connect result resumes
            // printing through printOrder.
            if (PrintManager.isEnable(this)) {
                startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
            }
        }
    }

    /**
     * Print modes read at tap time, keyed by mode id; each value is JSON text parsed into
     * `printParams` when chosen.
     */
    private Map<String, Object> printModeMap;//打印类型
    private String printModeId;

    /**
     * With a related order loaded, the user is asked whether to merge. Otherwise the single loaded
     * order is printed with the salesman's phone added when it is known.
     */
    private void printOrder() {
        if (order != null && relatedOrder != null) {
            showMergePrintDialog(printParams, "是否和关联订单合并打印？");
        } else if (order != null) {
            if (salesmanVo != null && salesmanVo.getMobile() != null) {
                order.setSalesmanPhone(salesmanVo.getMobile());
            }
            PrintManager.printOrder(printParams, order, orderDtls);
        } else if (relatedOrder != null) {
            if (salesmanVo != null && salesmanVo.getMobile() != null) {
                relatedOrder.setSalesmanPhone(salesmanVo.getMobile());
            }
            PrintManager.printOrder(printParams, relatedOrder, relatedOrderDtls);
        }
    }

    /**
     * Yes prints both orders together; no prints only the displayed order.
     */
    private void showMergePrintDialog(final Map<String, Object> printParamMap, String message) {
        DialogUtils.showUpdateOrderDialog(this, R.string.dialog_title_update_order, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrintManager.printMixOrder(printParamMap, order, orderDtls, relatedOrder, relatedOrderDtls);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (order != null) {
                    PrintManager.printOrder(printParamMap, order, orderDtls);
                }
            }
        });
    }

    /**
     * Description: 加载业务员信息
     */
    public void loadSalesmanData(String salesmanId) {
        // Success stores the salesman and any failure clears him. In both cases printing goes on,
        // so a failed lookup only drops the phone number.
        LoadEnterpriseUserDetailAsyncTask task = new LoadEnterpriseUserDetailAsyncTask(this, salesmanId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    salesmanVo = result.getEnterpriseUser();
                } else {
                    salesmanVo = null;
                }
                afterSalesmanLoaded();
            }
        });
        task.execute();
    }

    /**
     * Description: 载入业务员信息后，要执行的内容
     */
    private void afterSalesmanLoaded() {
        // With modes configured, the user picks one first; with none, printing starts with null
        // params.
        if (printModeMap != null && printModeMap.size() > 0) {
            startSelectorActivity(R.string.title_select_print_mode, "", settingPrintMode(printModeMap), Common.PRINT_MODE);
        } else {
            startPrint(null);
        }
    }

    private void loadOrderForCopy() {
        // Reloads the order instead of reusing `order`, so the copy is built from current data.
        LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(this, orderId, isOnLine, false, temporaryOrder);
        loadOrderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                    } else {
                        loadedOrder = result.getOrder();
                        if (loadedOrder != null) {
                            // The picked customer wins; without one the copy keeps the original
                            // customer.
                            if (selectedCustomer != null) {
                                draftOrder.setCustomerName(selectedCustomer.getName());
                                draftOrder.setCustomer(selectedCustomer.getId());
                            } else {
                                draftOrder.setCustomerName(loadedOrder.getCustomerName());
                                draftOrder.setCustomer(loadedOrder.getCustomer());
                            }
                            draftOrder.setIsTruckSale(loadedOrder.getIsTruckSale());
                            draftOrder.setIsReturn(loadedOrder.getIsReturn());
                            draftOrder.setIsAllowances(loadedOrder.getIsAllowances());
                            //为了拿到旧单上的总金额
                            draftOrder.setTotalMoney(loadedOrder.getTotalMoney());
                            //仓库
                            draftOrder.setDeliveryWarehouse(loadedOrder.getDeliveryWarehouse());
                            //复制开单 期初销售单 改为 销售单
                            if (Order.Type.beginSalesOrder.equals(loadedOrder.getType())) {
                                draftOrder.setType(Order.Type.salesOrder);
                            } else {
                                draftOrder.setType(loadedOrder.getType());
                            }
                            // The copy is attributed to the current user, not to the original
                            // operator.
                            draftOrder.setOperatorName(PrincipalUtils.getName(OrderDetailsActivity.this));
                            loadedOrderDtls = result.getOrderDtls();
                            // Temporary orders go straight to billing (request code 1) without the
                            // truck-sale and linked-order checks.
                            if (temporaryOrder) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("order", draftOrder);
                                bundle.putInt("tag", billingTag);
                                YkxApplication ykxApp = (YkxApplication) getApplication();
                                // Lines travel through the application object; the bundle carries
                                // only the draft and the tag. Allowance orders open the allowance
                                // screen, others the billing screen.
                                ykxApp.setOrderDetailsList(loadedOrderDtls);
                                //特价
                                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                    startActivityForResult(AllowanceActivity.class, bundle, 1);
                                } else {
                                    startActivityForResult(BillingActivity.class, bundle, 1);
                                }
                            } else if (loadedOrder.getIsTruckSale() != null && loadedOrder.getIsTruckSale() && (loadedOrder == null || loadedOrder.getIsPushed() == null || !loadedOrder.getIsPushed())) {
                                //车销单未推送时不能复制开单
                                ToastUtils.showLong(R.string.no_sync_not_copy);
                                findViewById(R.id.iv_update).setEnabled(true);
                            } else if (loadedOrder.getIsTruckSale() != null && loadedOrder.getIsTruckSale() && billingTag == 1) {
                                //检查当日是否已交账
                                checkHandOverAndCopy();
                            } else if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(relatedOrderId)) {
                                //判断关联单是否生成
                                //复制开票
                                if (billingTag == 1) {
                                    // Copies of delivery goods orders go through the placing-order
                                    // lookup, which opens the delivery screen with `loadedOrder`
                                    // and request code 2.
                                    if (loadedOrder.getType() != null && loadedOrder.getType().equals(Order.Type.deliveryGoodsOrder)) {
                                        loadOrderPlacingOrder(loadedOrder.getId());
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("tag", billingTag);
                                        bundle.putSerializable("order", draftOrder);
                                        YkxApplication ykxApp = (YkxApplication) getApplication();
                                        ykxApp.setOrderDetailsList(loadedOrderDtls);
                                        if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                            startActivityForResult(AllowanceActivity.class, bundle, 1);
                                        } else {
                                            startActivityForResult(BillingActivity.class, bundle, 1);
                                        }
                                    }
                                } else {
                                    //处理关联单的修改逻辑
                                    loadLinkedOrderForUpdate();
                                }
                            } else if (loadedOrder.getType() != null && Order.Type.deliveryGoodsOrder.equals(loadedOrder.getType())) {
                                loadOrderPlacingOrder(loadedOrder.getId());
                            } else {
                                Bundle bundle = new Bundle();
                                YkxApplication ykxApp = (YkxApplication) getApplication();
                                bundle.putInt("tag", billingTag);
                                bundle.putSerializable("order", draftOrder);
                                ykxApp.setOrderDetailsList(loadedOrderDtls);
                                //特价
                                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                    startActivityForResult(AllowanceActivity.class, bundle, 1);
                                } else {
                                    startActivityForResult(BillingActivity.class, bundle, 1);
                                }
                            }
                        }
                    }
                }
                // Runs on every outcome; follow-up tasks started above finish later and handle
                // their own loading view.
                findViewById(R.id.iv_update).setEnabled(true);
                dismissLoading();
            }
        });
        loadOrderDetailAsyncTask.execute();
    }

    //加载订单数据
    private void loadOrderForUpdate() {
        // Reloads with the same flags as the copy flow, so the edit starts from current data.
        LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(this, orderId, isOnLine, false, temporaryOrder);
        loadOrderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                    } else {
                        loadedOrder = result.getOrder();
                        if (loadedOrder != null) {
                            loadedOrderDtls = result.getOrderDtls();
                            if (temporaryOrder) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("order", loadedOrder);
                                bundle.putSerializable("customer", customer);
                                bundle.putSerializable("isAmend", isAmend);
                                YkxApplication ykxApp = (YkxApplication) getApplication();
                                ykxApp.setOrderDetailsList(loadedOrderDtls);

                                // Management users push this order's rows to the server while the
                                // billing screen opens.
                                if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp)) {
                                    syncUpdateData(true);
                                }

                                //特价
                                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                    startActivityForResult(AllowanceActivity.class, bundle, 2);
                                } else {
                                    startActivityForResult(BillingActivity.class, bundle, 2);
                                }
                            } else {
                                // Truck-sale rules in order: never pushed blocks editing; pushed
                                // but neither owe-goods nor finished blocks editing; otherwise the
                                // server decides through checkTruckSaleUpdate.
                                if (loadedOrder.getIsTruckSale() != null && loadedOrder.getIsTruckSale()) {// 车销单
                                    //车销单未推送时不能修改
                                    if (loadedOrder == null || loadedOrder.getIsPushed() == null || !loadedOrder.getIsPushed()) {
                                        // 提示未同步车销
                                        ToastUtils.showLong(R.string.no_sync_not_update);
                                        findViewById(R.id.iv_update).setEnabled(true);
                                    } else {
                                        if (loadedOrder.getIsTruckSale() != null && loadedOrder.getIsTruckSale() && (!Order.Type.oweGoodsOrder.equals(loadedOrder.getType())) && !Order.Status.finished.equals(loadedOrder.getStatus())) {
                                            // 非欠货且未对账的车销单不能修改
                                            ToastUtils.showLong(R.string.no_sync_not_update1);
                                            findViewById(R.id.iv_update).setEnabled(true);
                                        } else {
                                            //判断车销单是否可以修改
                                            checkTruckSaleUpdate();
                                        }
                                    }
                                } else {
                                    //判断关联单是否生成
                                    if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(relatedOrderId)) {
                                        loadLinkedOrderForUpdate();
                                    } else {
                                        if (loadedOrder.getType() != null && Order.Type.deliveryGoodsOrder.equals(loadedOrder.getType())) {
                                            loadOrderPlacingOrder(loadedOrder.getId());
                                        } else {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("order", loadedOrder);
                                            bundle.putSerializable("customer", customer);
                                            bundle.putSerializable("isAmend", isAmend);
                                            YkxApplication ykxApp = (YkxApplication) getApplication();
                                            ykxApp.setOrderDetailsList(loadedOrderDtls);
                                            if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp)) {
                                                syncUpdateData(true);
                                            }
                                            //特价
                                            if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                                startActivityForResult(AllowanceActivity.class, bundle, 2);
                                            } else {
                                                startActivityForResult(BillingActivity.class, bundle, 2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                findViewById(R.id.iv_update).setEnabled(true);
                dismissLoading();
            }
        });
        loadOrderDetailAsyncTask.execute();
    }

    //加载关联订单数据
    private void loadLinkedOrderForUpdate() {
        // Loads the sibling so the rules below can decide between a merged edit and editing only
        // this order.
        LoadOrderDetailAsyncTask loadOrderDetailAsyncTask = new LoadOrderDetailAsyncTask(this, relatedOrderId, isOnLine, false, temporaryOrder);
        loadOrderDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                    } else {
                        linkedOrder = result.getOrder();
                        if (linkedOrder != null) {
                            linkedOrderDtls = result.getOrderDtls();
                        }
                        // First matching rule: temporary offers a merge. Then, for the linked
                        // order: rejected, a truck sale not pushed, or a truck sale not finished
                        // offer editing the original only; any other truck sale asks the server; a
                        // non-truck order past created offers the original only; one still created
                        // offers a merge. Any other case, such as a null truck-sale flag, opens
                        // billing directly.
                        if (temporaryOrder) {
                            confirmMixUpdate("是否和关联订单合并修改？");
                        } else if (linkedOrder != null && linkedOrder.getStatus() != null && Order.Status.rejected.equals(linkedOrder.getStatus())) {
                            confirmEditOrder("关联订单已作废，不能同时修改，是否继续修改原订单");
                        } else if (linkedOrder != null && linkedOrder.getIsTruckSale() != null && linkedOrder.getIsTruckSale() && (linkedOrder == null || linkedOrder.getIsPushed() == null || !linkedOrder.getIsPushed())) {
                            confirmEditOrder("关联的车销单未同步，不能同时修改，是否继续修改原订单");
                        } else if (linkedOrder != null && linkedOrder.getIsTruckSale() != null && linkedOrder.getIsTruckSale() && !Order.Status.finished.equals(linkedOrder.getStatus())) {
                            confirmEditOrder("关联的车销单不是对账状态，不能同时修改，是否继续修改原订单");
                        } else if (linkedOrder != null && linkedOrder.getIsTruckSale() != null && linkedOrder.getIsTruckSale()) {
                            //判断关联的车销单是否处于可修改的状态
                            checkLinkedUpdate();
                        } else if (linkedOrder != null && linkedOrder.getIsTruckSale() != null && !linkedOrder.getIsTruckSale() && linkedOrder.getStatus() != null && !Order.Status.created.equals(linkedOrder.getStatus())) {
                            confirmEditOrder("关联的访销单已审核，不能同时修改，是否继续修改原订单");
                        } else if (linkedOrder != null && linkedOrder.getIsTruckSale() != null && !linkedOrder.getIsTruckSale() && linkedOrder.getStatus() != null && Order.Status.created.equals(linkedOrder.getStatus())) {
                            confirmMixUpdate("是否和关联订单合并修改？");
                        } else {
                            // This direct path puts only the order in the bundle, without customer
                            // or isAmend.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order", loadedOrder);
                            YkxApplication ykxApp = (YkxApplication) getApplication();
                            ykxApp.setOrderDetailsList(loadedOrderDtls);
                            //特价
                            if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                startActivityForResult(AllowanceActivity.class, bundle, 2);
                            } else {
                                startActivityForResult(BillingActivity.class, bundle, 2);
                            }
                        }
                    }
                }
                findViewById(R.id.iv_update).setEnabled(true);
                dismissLoading();
            }
        });
        loadOrderDetailAsyncTask.execute();
    }

    //确认结算
    private void settleOrder(final String orderNo) {
        // On success the data is synced quietly and the order reloaded, so the status and buttons
        // update.
        SettleOrderAsyncTask task = new SettleOrderAsyncTask(this, orderNo);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                OrderDetailsActivity.this, result, R.string.finished_success));
                        OrderDetailsActivity.this.syncData(false);
                        loadingData();
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                OrderDetailsActivity.this, result, R.string.finished_fail));
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                OrderDetailsActivity.this, result, R.string.db_error_finished_order_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(
                                OrderDetailsActivity.this, result, Common.FINISHED_GOODS_ORDER);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    //配送
    private void executeDeliver(final String orderNo, final int type) {
        // The same deliver task serves every action code; the code only selects the success and
        // failure messages and the error context. Example: code 136 with success shows
        // shipped_success, then syncs and reloads.
        DeliverOrderAsyncTask task = new DeliverOrderAsyncTask(this, orderNo);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        if (type == 82) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result, R.string.deliver_success));
                        } else if (type == 136) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result, R.string.shipped_success));
                        } else if (type == 137) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result, R.string.confirm_success));
                        }
                        OrderDetailsActivity.this.syncData(false);
                        loadingData();
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        if (type == 82) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result, R.string.deliver_fail));
                        } else if (type == 136) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result, R.string.shipped_fail));
                        } else if (type == 137) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result, R.string.confirm_fail));
                        }
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        if (type == 82) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result, R.string.db_error_deliver_order_fail));
                        } else if (type == 136) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result, R.string.db_error_shipped_order_fail));
                        } else if (type == 137) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result, R.string.db_error_return_order_fail));
                        }
                        break;
                    default:
                        if (type == 82) {
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, Common.OWE_GOODS_ORDER);
                        } else if (type == 136) {
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, Common.SHIPPED_GOODS_ORDER);
                        } else if (type == 137) {
                            AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, Common.RETURN_GOODS_ORDER_CONFIRM);
                        }
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    //订单审批
    private void processApproval(String pushList, final int id) {
        showLoading(R.string.common_save_loading);

        // Sends the action text with this order's id as a sales-order approval item. Success
        // returns RESULT_OK and closes the screen; failure stays here.
        ProcessUnApprovedItmeAsyncTask processUnApprovedItmeAsyncTask = new ProcessUnApprovedItmeAsyncTask(
                this, order.getId(), UnApprovedItemVo.Type.salesOrder, pushList);
        processUnApprovedItmeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // 请求失败
                        AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result,
                                Common.SAVE);
                    } else {
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result,
                                R.string.operation_complete));
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    AsyncTaskUtils.handleMessage(
                            OrderDetailsActivity.this, null, Common.SAVE);
                }
                // The pressed button is enabled again on every outcome, including after finish was
                // requested.
                findViewById(id).setEnabled(true);
                dismissLoading();
            }
        });
        processUnApprovedItmeAsyncTask.execute();
    }

    //当日是否已交账
    private void checkHandOverAndCopy() {
        showLoading();
        // Loads the hand-over records of the current user.
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(this, 0, PrincipalUtils.getId(this), null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, Common.LOAD);
                    } else {
                        List<HandOverAccounts> list = result.getHandOverAccounts();
                        // Copying is refused when the first record's last hand-over date is later
                        // than now. Otherwise routing matches the non-temporary copy flow:
                        // linked-order and delivery goods orders take their own paths, all others
                        // open billing with request code 1.
                        if (CollectionUtils.isNotEmpty(list) && list.get(0).getLastHandOverDate() != null && DateUtils.now().before(list.get(0).getLastHandOverDate())) {
                            ToastUtils.showLong("您今天已经交过账了，无法再继续复制订单。");
                        } else {
                            //判断关联单是否生成
                            if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(relatedOrderId)) {
                                //复制开票
                                if (billingTag == 1) {
                                    if (loadedOrder.getType() != null && Order.Type.deliveryGoodsOrder.equals(loadedOrder.getType())) {
                                        loadOrderPlacingOrder(loadedOrder.getId());
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("tag", billingTag);
                                        bundle.putSerializable("order", draftOrder);
                                        YkxApplication ykxApp = (YkxApplication) getApplication();
                                        ykxApp.setOrderDetailsList(loadedOrderDtls);
                                        //特价
                                        if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                            startActivityForResult(AllowanceActivity.class, bundle, 1);
                                        } else {
                                            startActivityForResult(BillingActivity.class, bundle, 1);
                                        }
                                    }
                                } else {
                                    //处理关联单的修改逻辑
                                    loadLinkedOrderForUpdate();
                                }
                            } else {
                                if (loadedOrder.getType() != null && Order.Type.deliveryGoodsOrder.equals(loadedOrder.getType())) {
                                    loadOrderPlacingOrder(loadedOrder.getId());
                                } else {
                                    Bundle bundle = new Bundle();
                                    YkxApplication ykxApp = (YkxApplication) getApplication();
                                    bundle.putInt("tag", billingTag);
                                    bundle.putSerializable("order", draftOrder);
                                    ykxApp.setOrderDetailsList(loadedOrderDtls);
                                    //特价
                                    if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                        startActivityForResult(AllowanceActivity.class, bundle, 1);
                                    } else {
                                        startActivityForResult(BillingActivity.class, bundle, 1);
                                    }
                                }
                            }
                        }
                    }
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    //判断车销单是否可以修改
    private void checkTruckSaleUpdate() {
        // The server answers with a code. "1" and "3" end in different refusal toasts; "2" asks
        // for confirmation, then continues; "0" continues at once; any other value does nothing.
        // Continuing means the linked-order, placing-order or billing path.
        CanTruckSaleUpdateAsyncTask task = new CanTruckSaleUpdateAsyncTask(this, loadedOrder.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<CanTruckSaleUpdateAsyncTaskResult>() {
            @Override
            public void action(CanTruckSaleUpdateAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, Common.LOAD);
                } else {
                    if (result != null && result.getCanTruckSaleUpdate() != null && "1".equals(result.getCanTruckSaleUpdate())) {
                        //车销单部分收款或多次收款，不可以修改
                        ToastUtils.showLong(R.string.not_update_orders);
                    } else if (result != null && result.getCanTruckSaleUpdate() != null && "2".equals(result.getCanTruckSaleUpdate())) {
                        DialogUtils.commonDialog(OrderDetailsActivity.this, R.string.dialog_title_update_order, R.string.dialog_update_order, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //判断关联单是否生成
                                if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(relatedOrderId)) {
                                    loadLinkedOrderForUpdate();
                                } else {
                                    if (loadedOrder.getType() != null && Order.Type.deliveryGoodsOrder.equals(loadedOrder.getType())) {
                                        loadOrderPlacingOrder(loadedOrder.getId());
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("order", loadedOrder);
                                        bundle.putSerializable("isAmend", isAmend);
                                        YkxApplication ykxApp = (YkxApplication) getApplication();
                                        ykxApp.setOrderDetailsList(loadedOrderDtls);
                                        if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp)) {
                                            syncUpdateData(true);
                                        }
                                        //特价
                                        if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                            startActivityForResult(AllowanceActivity.class, bundle, 2);
                                        } else {
                                            startActivityForResult(BillingActivity.class, bundle, 2);
                                        }
                                    }
                                }
                            }
                        });
                    } else if (result != null && result.getCanTruckSaleUpdate() != null && "0".equals(result.getCanTruckSaleUpdate())) {
                        if (StringUtils.isNotEmpty(loadedOrder.getSourceOrder()) && StringUtils.isNotEmpty(relatedOrderId)) {
                            loadLinkedOrderForUpdate();
                        } else {
                            if (loadedOrder.getType() != null && Order.Type.deliveryGoodsOrder.equals(loadedOrder.getType())) {
                                loadOrderPlacingOrder(loadedOrder.getId());
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("order", loadedOrder);
                                bundle.putSerializable("customer", customer);
                                bundle.putSerializable("isAmend", isAmend);
                                YkxApplication ykxApp = (YkxApplication) getApplication();
                                ykxApp.setOrderDetailsList(loadedOrderDtls);
                                if (PrincipalUtils.isLoginAuthorizationIn(OrderDetailsActivity.this, LoginAuthorization.mgmtApp)) {
                                    syncUpdateData(true);
                                }
                                //特价
                                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                                    startActivityForResult(AllowanceActivity.class, bundle, 2);
                                } else {
                                    startActivityForResult(BillingActivity.class, bundle, 2);
                                }
                            }
                        }
                    } else if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("3")) {
                        ToastUtils.showLong(R.string.not_update_order);
                    }
                }
            }
        });
        task.execute();
    }

    //关联订单是否可以修改
    private void checkLinkedUpdate() {
        // Same server check for the linked truck sale. "1" and "3" offer editing the original
        // only; "0" compares receipts at once; "2" compares them after a confirm dialog.
        CanTruckSaleUpdateAsyncTask task = new CanTruckSaleUpdateAsyncTask(this, linkedOrder.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<CanTruckSaleUpdateAsyncTaskResult>() {
            @Override
            public void action(CanTruckSaleUpdateAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(OrderDetailsActivity.this, result, Common.LOAD);
                } else {
                    if (result != null && result.getCanTruckSaleUpdate() != null && result.getCanTruckSaleUpdate().equals("1")) {
                        //检查到车销部分收款或多次收款，不可以修改，是否继续修改原订单
                        confirmEditOrder("关联订单部分收款或多次收款，不能同时修改，是否继续修改原订单");
                    } else if (result != null && result.getCanTruckSaleUpdate() != null && "2".equals(result.getCanTruckSaleUpdate())) {
                        DialogUtils.commonDialog(OrderDetailsActivity.this, R.string.dialog_title_update_order, R.string.dialog_update_order, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A merged edit is offered when both orders have received money or
                                // neither has. When only one has, only the original can be edited.
                                // Example: loaded receipt 50 and linked receipt 0 give the
                                // original-only message.
                                if (loadedOrder != null && NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && linkedOrder != null && NumberUtils.isNotZero(linkedOrder.getReceiptMoney())) {

                                    confirmMixUpdate("是否和关联订单合并修改？");

                                } else if (loadedOrder != null && !NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && linkedOrder != null && !NumberUtils.isNotZero(linkedOrder.getReceiptMoney())) {

                                    confirmMixUpdate("是否和关联订单合并修改？");

                                } else if (loadedOrder != null && !NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && linkedOrder != null && NumberUtils.isNotZero(linkedOrder.getReceiptMoney())) {

                                    confirmEditOrder("原订单未收款，关联订单已收款，不能同时修改，是否继续修改原订单");

                                } else if (loadedOrder != null && NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && linkedOrder != null && !NumberUtils.isNotZero(linkedOrder.getReceiptMoney())) {

                                    confirmEditOrder("原订单已收款，关联订单未收款，不能同时修改，是否继续修改原订单");

                                }
                            }
                        });
                    } else if (result != null && result.getCanTruckSaleUpdate() != null && "0".equals(result.getCanTruckSaleUpdate())) {
                        //对比订单和关联订单，是否同时可以修改
                        if (loadedOrder != null && NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && linkedOrder != null && NumberUtils.isNotZero(linkedOrder.getReceiptMoney())) {

                            confirmMixUpdate("是否允许原订单和关联订单同时修改？");

                        } else if (loadedOrder != null && !NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && linkedOrder != null && !NumberUtils.isNotZero(linkedOrder.getReceiptMoney())) {

                            confirmMixUpdate("是否允许原订单和关联订单同时修改？");

                        } else if (loadedOrder != null && !NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && linkedOrder != null && NumberUtils.isNotZero(linkedOrder.getReceiptMoney())) {
                            confirmEditOrder("原订单未收款，关联订单已收款，不能同时修改，是否继续修改原订单");
                        } else if (loadedOrder != null && NumberUtils.isNotZero(loadedOrder.getReceiptMoney()) && linkedOrder != null && !NumberUtils.isNotZero(linkedOrder.getReceiptMoney())) {
                            confirmEditOrder("原订单已收款，关联订单未收款，不能同时修改，是否继续修改原订单");
                        }
                    } else if (result != null && result.getCanTruckSaleUpdate() != null && "3".equals(result.getCanTruckSaleUpdate())) {
                        confirmEditOrder("关联订单已交账，不能同时修改，是否继续修改原订单");

                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Yes opens the allowance or billing screen for the original order alone with request code 2;
     * no does nothing.
     */
    private void confirmEditOrder(String message) {
        DialogUtils.showUpdateOrderDialog(this, R.string.dialog_title_update_order, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", loadedOrder);
                YkxApplication ykxApp = (YkxApplication) getApplication();
                ykxApp.setOrderDetailsList(loadedOrderDtls);
                //特价
                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                    startActivityForResult(AllowanceActivity.class, bundle, 2);
                } else {
                    startActivityForResult(BillingActivity.class, bundle, 2);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Yes files each order under "return_order" or "add_order" by its type, with its lines set on
     * the matching application list. The linked order is filed second, so it replaces the original
     * under the same key when both share a type. Types other than return and sales are not filed.
     */
    private void confirmMixUpdate(String message) {
        DialogUtils.showUpdateOrderDialog(this, R.string.dialog_title_update_order, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YkxApplication ykxApp = (YkxApplication) getApplication();
                Bundle bundle = new Bundle();
                Order.Type originOrderType = loadedOrder.getType();
                Order.Type linkedOrderType = linkedOrder.getType();
                if (originOrderType.equals(Order.Type.returnOrder)) {
                    bundle.putSerializable("return_order", loadedOrder);
                    ykxApp.setReturnOrderDetailsList(loadedOrderDtls);
                } else if (originOrderType.equals(Order.Type.salesOrder)) {
                    bundle.putSerializable("add_order", loadedOrder);
                    ykxApp.setAddOrderDtlVoList(loadedOrderDtls);
                }
                if (linkedOrderType.equals(Order.Type.returnOrder)) {
                    bundle.putSerializable("return_order", linkedOrder);
                    ykxApp.setReturnOrderDetailsList(linkedOrderDtls);
                } else if (linkedOrderType.equals(Order.Type.salesOrder)) {
                    bundle.putSerializable("add_order", linkedOrder);
                    ykxApp.setAddOrderDtlVoList(linkedOrderDtls);
                }
                bundle.putBoolean("is_mix_updata", true);
                bundle.putSerializable("isMixBilling", true);
                startActivityForResult(BillingActivityEvolution.class, bundle, 2);
            }
        }, new DialogInterface.OnClickListener() {
            // No edits only the original; isAmend is sent only to the billing screen, not to the
            // allowance screen.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order", loadedOrder);
                YkxApplication ykxApp = (YkxApplication) getApplication();
                ykxApp.setOrderDetailsList(loadedOrderDtls);
                //特价
                if (BooleanUtils.isTrue(loadedOrder.getIsAllowances())) {
                    startActivityForResult(AllowanceActivity.class, bundle, 2);
                } else {
                    bundle.putSerializable("isAmend", isAmend);
                    startActivityForResult(BillingActivity.class, bundle, 2);
                }
            }
        });
    }

    /**
     * Description: 从另一个activity返回时触发
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A result from a copy-billing screen closes this screen only when it returns
            // RESULT_OK with data.
            case 1://新建订单
                if (resultCode == RESULT_OK && data != null) {
                    finish();//关闭原订单详情
                }
                break;
            case 2: //更新订单详情
                // After an edit, print is disabled until the reload succeeds. The id and temporary
                // flag may change to those of the saved order; a quiet sync runs, a returned order
                // is shown at once, and then a full reload replaces it.
                if (resultCode == RESULT_OK && data != null) {
                    findViewById(R.id.iv_print).setEnabled(false);
                    if (StringUtils.isNotEmpty(data.getStringExtra("order_id"))) {
                        orderId = data.getStringExtra("order_id");
                    }
                    temporaryOrder = data.getBooleanExtra("temporary_order", temporaryOrder);
                    syncData(false);
                    try {
                        order = (OrderVo) data.getSerializableExtra("serializable");
                        if (order != null) {
                            refreshView();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadingData();
                }
                break;
            // With a device chosen, connection is attempted; printOrder runs only when it
            // succeeds, using the stored `printParams`.
            case PrintManager.REQUEST_CONNECT_DEVICE:
                if (resultCode == RESULT_OK && data != null) {
                    String address = data.getExtras()
                            .getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean connected) {
                            if (connected) {
                                printOrder();
                            }
                            dismissLoading();
                        }
                    });
                }
                break;
            // With Bluetooth now enabled the device list opens; when it is refused, a toast
            // explains it.
            case PrintManager.REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
            case Common.PRINT_MODE:
                if (data != null) {
                    printModeId = data.getStringExtra("id");
                    // Mode "1" prints with no params. Any other id is looked up in `printModeMap`
                    // and its JSON text becomes `printParams`.
                    if ("1".equals(printModeId)) {
                        startPrint(null);
                    } else {
                        if (StringUtils.isNotEmpty(printModeId) && printModeMap != null && printModeMap.size() > 0) {
                            printParams = JSONObject.parseObject(printModeMap.get(printModeId).toString());
                            startPrint(printParams);
                        }
                    }
                }
                break;
            // Any other request code closes this screen.
            default:
                finish();
                break;
        }
    }

    /**
     * 提交更新数据到服务端
     * @param showProgress 是否显示处理中提示
     */
    public void syncUpdateData(boolean showProgress) {
        if (showProgress) {
            // 显示处理中提示
            showLoading(R.string.common_sync_data);
        }

        updateLoadingMessage(R.string.common_sync_data_slow);

        // Syncs only this order's rows across the order, order line and placing-order tables, so
        // `order` must be loaded.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this, order.getId(),
                "biz_order",
                "biz_order_dtl",
                "biz_order_placing_order");
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                // Statuses without a case show nothing; the loading view closes either way.
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        if (showProgress) {
                            // 如果显示提示信息，提示成功
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        break;
                    case AsyncTaskResult.ERROR:
                        if (showProgress) {
                            ToastUtils
                                    .showShort(AsyncTaskUtils.getMessageString(
                                            OrderDetailsActivity.this, result,
                                            R.string.toast_sync_fail));
                        } else {
                            ToastUtils
                                    .showShort(AsyncTaskUtils
                                            .getMessageString(
                                                    OrderDetailsActivity.this,
                                                    result,
                                                    R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                OrderDetailsActivity.this, result,
                                R.string.dialog_login_by_lose_efficacy));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        if (showProgress) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result,
                                    R.string.toast_network_error));
                        } else {
                            ToastUtils
                                    .showShort(AsyncTaskUtils
                                            .getMessageString(
                                                    OrderDetailsActivity.this,
                                                    result,
                                                    R.string.toast_sync_error));
                        }
                        break;
                }
                dismissLoading();
            }
        });
        syncAsyncTask.execute();
    }

    /**
     * 提交更新数据到服务端
     *
     * @param showProgress 是否显示处理中提示
     */
    public void syncData(boolean showProgress) {
        if (showProgress) {
            // 显示处理中提示
            showLoading(R.string.common_sync_data);
        }

        updateLoadingMessage(R.string.common_sync_data_slow);

        // Syncs the order image fields and the frequent tables rather than a single order; used
        // quietly after deliver, settle and edit results.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this,
                TableFieldConfiguration.getImageFileFields(
                        "biz_order",
                        "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        if (showProgress) {
                            // 如果显示提示信息，提示成功
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        break;
                    case AsyncTaskResult.ERROR:
                        if (showProgress) {
                            ToastUtils
                                    .showShort(AsyncTaskUtils.getMessageString(
                                            OrderDetailsActivity.this, result,
                                            R.string.toast_sync_fail));
                        } else {
                            ToastUtils
                                    .showShort(AsyncTaskUtils
                                            .getMessageString(
                                                    OrderDetailsActivity.this,
                                                    result,
                                                    R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                OrderDetailsActivity.this, result,
                                R.string.dialog_login_by_lose_efficacy));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        if (showProgress) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result,
                                    R.string.toast_network_error));
                        } else {
                            ToastUtils
                                    .showShort(AsyncTaskUtils
                                            .getMessageString(
                                                    OrderDetailsActivity.this,
                                                    result,
                                                    R.string.toast_sync_error));
                        }
                        break;
                }
                dismissLoading();
            }
        });
        syncAsyncTask.execute();
    }

    /**
     * Description: 加载客户信息
     */
    public void loadCustomerDetails(String customerId) {
        // Fills `customer`, which update paths put in their bundles; a failure leaves the previous
        // value.
        LoadCustomerDetailAsyncTask loadCustomerDetailAsyncTask = new LoadCustomerDetailAsyncTask(
                this, customerId
        );
        loadCustomerDetailAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
                    @Override
                    public void action(LoadCustomerDetailAsyncTaskResult result) {
                        if (result != null) {
                            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                        OrderDetailsActivity.this, result,
                                        R.string.loading_fail));
                            } else {
                                customer = result.getCustomer();
                            }
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result,
                                    R.string.loading_fail));
                        }
                        dismissLoading();
                    }
                });
        loadCustomerDetailAsyncTask.execute();
    }

    /**
     * Description: 加载配货订单详情数据
     */
    private void loadOrderPlacingOrder(String orderId) {
        LoadOrderPlacingOrderAsyncTask loadOrderPlacingOrderAsyncTask = new LoadOrderPlacingOrderAsyncTask(
                this, orderId);
        loadOrderPlacingOrderAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderPlacingOrderAsyncTaskResult>() {
                    @Override
                    public void action(LoadOrderPlacingOrderAsyncTaskResult result) {
                        if (result != null) {
                            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                        OrderDetailsActivity.this, result,
                                        R.string.loading_fail));
                            } else {
                                // Only the first placing-order record is used; with none, a toast
                                // suggests downloading orders again.
                                List<OrderPlacingOrder> orderPlacingOrders = result.getOrderPlacingOrders();
                                if (CollectionUtils.isNotEmpty(orderPlacingOrders)) {
                                    loadOrderPlacingDetail(orderPlacingOrders.get(0));
                                } else {
                                    ToastUtils.showLong("未查询到要修改的相关数据，建议您下载一下订单再试。");
                                }
                            }
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                    OrderDetailsActivity.this, result,
                                    R.string.loading_fail));
                        }
                        dismissLoading();
                    }
                });
        loadOrderPlacingOrderAsyncTask.execute();
    }

    /**
     * Description: 加载配货单详情并打开配货单发货界面
     */
    private void loadOrderPlacingDetail(OrderPlacingOrder orderPlacingOrder) {
        // Opens the delivery screen for `loadedOrder` with request code 2, so its result reloads
        // this screen like an edit.
        LoadOrderPlacingDetailAsyncTask loadOrderPlacingDetailAsyncTask = new LoadOrderPlacingDetailAsyncTask(this, orderPlacingOrder.getOrderPlacing());
        loadOrderPlacingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderPlacingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderPlacingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order", loadedOrder);
                        YkxApplication ykxApp = (YkxApplication) getApplication();
                        ykxApp.setOrderDetailsList(loadedOrderDtls);
                        OrderPlacingVo orderPlacingVo = result.getOrderPlacingVo();
                        if (orderPlacingVo != null) {
                            bundle.putString("order_goods_id", orderPlacingVo.getId());
                            bundle.putString("customer_id", orderPlacingVo.getCustomer());
                            // Unused money = placing receipt − placing delivered + this order's
                            // receivable. Example: 1000 − 600 + 150 gives 550.
                            bundle.putSerializable("not_used_money", NumberUtils.add(NumberUtils.subtract(orderPlacingVo.getReceiptMoney(), orderPlacingVo.getDeliverMoney()), loadedOrder.getReceivableMoney()));
                        }
                        startActivityForResult(OrderGoodsDeliveryOrderActivity.class, bundle, 2);
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderDetailsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadOrderPlacingDetailAsyncTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The lifecycle and key overrides only add tracing hooks around the superclass calls and
        // change no behaviour.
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
