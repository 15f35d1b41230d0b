/*
 * Builds a delivery order against one order-placing record. It loads the customer, creates or
 * reuses an OrderVo, lists the goods for orderGoodsId and lets the user key in sale and gift
 * quantities at big, mid and small unit levels. Each entry lives in a Billing inside billings,
 * keyed by goods id and order-placing detail id; that list drives row rendering, the entry count
 * and the order total. Every entry is checked against truck stock, sellable quantity and the
 * remaining ordered quantity before it is stored. Finishing chains a credit check, a settlement
 * screen, an optional signature, the save or update task and optional printing through
 * onActivityResult and task callbacks.
 */
package ue.ykx.other.ordergoods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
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
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.FinishActivity;
import ue.ykx.order.HistoricalPriceActivity;
import ue.ykx.order.NewFinishActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 订货单发货开单界面
 */
@NBSInstrumented
public class OrderGoodsDeliveryOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Field required by the NBSInstrumented tracing library; nothing in this class reads or writes
     * it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Raw settings map delivered by LoadSettingListAsyncTask. applySettings copies the entries it
     * recognises into the flags further down, and those flags keep their declared defaults until
     * that asynchronous callback has run.
     */
    private Map<Setting.Code, Setting> settings;
    /**
     * Intent extra "type", or -1 when the extra is absent. Value 2 routes saving to updateOrder,
     * blocks warehouse switching and makes the keyboards add this order's own quantities back into
     * the stock ceilings. Values 1, 41 and 82 only affect which finish broadcasts are sent, the
     * exit message and the warehouse reset after settlement.
     */
    private int orderType;

    // 关于需要从网络加载业务数据的部分
    private LoadErrorViewManager loadErrorViewManager;

    private EditText searchEditText;
    private TextView titleView2;
    private PullToRefreshSwipeMenuListView goodsListView;

    // 底部状态栏的部分
    private TextView entryNumView;
    private TextView totalMoneyView;

    private NumberKeyboardManager numberKeyboardManager;
    private EditStatusManager editStatusManager;

    /**
     * Adapter over GoodsVo rows. Each row looks up its Billing again on every bind, so a plain
     * notifyDataSetChanged is enough to show quantities changed through billings.
     */
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private String mKeyword;

    /**
     * Entered quantities, one Billing per goods id and order-placing detail id pair. addBilling
     * and removeBilling use contains to keep it free of duplicates. The back handlers, the finish
     * button and the title toggle all treat a non-empty list as unsaved work.
     */
    private List<Billing> billings;
    private String customerId;
    private Customer customer;

    /**
     * Order being built. When editing it comes from the intent; otherwise prepareOrder creates it
     * after the customer loads, so it stays null until then. onActivityResult replaces it with the
     * copy the settlement screen returns.
     */
    private OrderVo order;
    /**
     * Id of the order-placing record. It is sent as the goods filter in loadingData and written
     * into the OrderPlacingOrder link when a new order is saved.
     */
    private String orderGoodsId;
    private boolean resultPending;
    /**
     * Unused amount passed in the intent. When present, the finish button refuses any receivable
     * total above it.
     */
    private BigDecimal notUsedMoney;
    private TextView notUsedMoneyView;

    /**
     * Salesman detail loaded just before printing. printAndFinish copies only its mobile number
     * onto the order.
     */
    private static EnterpriseUserVo salesman; // 业务员，用作打印
    /**
     * Starts as the details handed over through the application object for rebuilding billings.
     * Later it is overwritten with the details rebuilt from billings for printing.
     */
    private List<OrderDtlVo> orderDetailList;

    // 配置相关
    private boolean showGoodsCodeFirst;
    private boolean showGoodsSpec;
    private boolean showGoodsImage;
    private boolean billingQtyChangeEnabled; // 是否需要将订单中大于包装单位的数量自动折算为多单位数量
    /**
     * Toggled by the title tap when a temporary warehouse is known. While true, the order uses
     * temporaryDeliveryWarehouse and is forced to a truck sale.
     */
    private boolean useTemporaryWarehouse = false; // 是否使用临时发货仓
    private String temporaryDeliveryWarehouse;
    /**
     * Warehouse saved by setShowDeliveryWarehouse while no temporary warehouse is in use.
     * Switching the temporary warehouse off restores the order's warehouse from this value.
     */
    private String deliveryWarehouse;
    /**
     * Percentage used by applyDiscountRate for displayed prices; 100 leaves a price unchanged. The
     * keyboards also copy it into a Billing whenever no sale detail carries its own updated rate.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100); // 在原单价基础上让价

    // 后台设置
    private boolean truckSaleSwitch = false;
    private boolean allowNegativeStock = false;
    private boolean allowSaleNegativeStock = false;
    private boolean manualApproveOverCreditLimit = false;
    /**
     * checkCreditLimit compares this as a string. Any value other than "0" or "1" skips the credit
     * check entirely, even when manual approval is switched on.
     */
    private String creditLimitControl = "0"; // [0]超出信用额度时提示是否继续;[1]超出信用额度时不能下单
    private boolean allowLocation = false;

    private boolean saleManDiscountEnabled = true;
    private boolean truckSaleFeeEnabled = true;

    private MapLocation location;
    private Map<String, Object> printParams; // 打印参数
    private String printModeId;              // 选中的打印方式
    private Map<String, Object> printModeValues;//单据模板json格式值
    /**
     * loadSalesmanForPrint sets this: connectPrinter passes 0 and the save callback's Bluetooth
     * branch passes 1. printAndFinish branches on it.
     */
    private int afterSaveMode = 0;           // [0]打印后直接结束界面;[1]打印后返回结果
    /**
     * Copied from the canAppBillingChangeMold setting. While it is false, tapping the title only
     * shows a toast.
     */
    private boolean billingTypeSwitchAllowed = false; // 后台是否允许切换单据类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing start here pairs with activityCreateEndIns at the end of onCreate,
        // bracketing all creation work.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_goods_order);

        // Preferences are read before initData and initView because row binding in the adapter
        // reads these four flags. They stay fixed for the screen's lifetime, so views hidden by
        // them are never shown again.
        showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        showGoodsCodeFirst = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        billingQtyChangeEnabled = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);

        // loadSettings and the customer load started inside initData are both asynchronous. The
        // goods list is requested only from the customer callback, through prepareOrder, so the
        // list stays empty until the customer arrives.
        loadSettings();
        initData();
        initView();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reads the intent extras, takes pending order details from the application object and
     * rebuilds billings from them. When editing, this makes rows show the quantities already in
     * the order.
     */
    private void initData() {
        YkxApplication app = (YkxApplication) getApplication();
        Intent intent = getIntent();
        orderType = intent.getIntExtra("type", -1);
        customerId = intent.getStringExtra("customer_id");
        orderGoodsId = intent.getStringExtra("order_goods_id");
        notUsedMoney = (BigDecimal) intent.getSerializableExtra("not_used_money");//还货单据未使用的金额
        order = (OrderVo) intent.getSerializableExtra("order");
        orderDetailList = app.getOrderDetailsList();
        // Clears the application's copy so the details are consumed once and a later screen does
        // not pick them up again.
        app.setOrderDetailsList(null);

        // Starts the customer load. Creating the order, setting the title and requesting goods all
        // wait on its callback.
        loadCustomer();

        billings = new ArrayList<>();
        if (orderDetailList != null) {
            Billing billing;
            for (OrderDtlVo orderDtl : orderDetailList) {
                // 获取billing
                billing = getBilling(orderDtl.getGoods());
                billing.setPackagePromotionId(orderDtl.getPackagePromotion());

                // The same slot rule applies to gifts and sales. If the sale unit equals the big
                // unit under bulk, entire or three-unit mode, the detail goes to the big slot. If
                // it equals the mid unit under three-unit mode, it goes to the center slot. Any
                // other detail with a package promotion goes to the big slot, and everything else
                // to the small slot. Example: a three-unit goods sold in its mid unit fills the
                // center slot.
                if (BooleanUtils.isTrue(orderDtl.getIsGift())) {// 赠品明细
                    if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null &&
                            (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) ||//大中小、整件
                                    orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) ||
                                    orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        billing.setGiftBig(orderDtl);
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null &&
                            orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//中单位
                        billing.setGiftCenter(orderDtl);
                    } else if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                        billing.setGiftBig(orderDtl);
                    } else {
                        billing.setGiftSmall(orderDtl);
                    }
                } else {//销售明细
                    if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode() != null &&
                            (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) ||
                                    orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales) ||
                                    orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        billing.setOrderDtlBig(orderDtl);
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() != null &&
                            orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        billing.setOrderDtlCenter(orderDtl);
                    } else if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                        billing.setOrderDtlBig(orderDtl);
                    } else {
                        billing.setOrderDtlSmall(orderDtl);
                    }
                }
                // A Billing returned by getBilling from the list is already stored, so only newly
                // created ones are added.
                if (!billings.contains(billing)) {
                    billings.add(billing);
                }
            }
        }
    }

    /**
     * Setup order matters. The adapter must exist before initListView sets it, and the list view
     * must exist before initEditText passes it to EditStatusManager and before
     * LoadErrorViewManager wraps it.
     */
    private void initView() {
        numberKeyboardManager = new NumberKeyboardManager(this);
        findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
        titleView2 = (TextView) findViewById(R.id.txt_title_small);
        titleView2.setVisibility(View.VISIBLE);
        showBackKey();
        goneOrder();
        goneScreen();

        initStatusViews();
        initBillingAdapter();
        initListView();
        initEditText();
        initClick();
        loadErrorViewManager = new LoadErrorViewManager(this, goodsListView);
        ((OrderButton)findViewById(R.id.btn_classify)).setVisibility(View.GONE);
    }

    /**
     * Reads order, so it is only called from prepareOrder once the customer has loaded and order
     * is guaranteed.
     */
    private void updateTitle() {
        setTitle(R.string.deliver_goods, order.getCustomerName());
    }

    private void initStatusViews() {
        entryNumView = (TextView) findViewById(R.id.txt_set_entry_num);
        totalMoneyView = (TextView) findViewById(R.id.txt_total_money);
        notUsedMoneyView = (TextView) findViewById(R.id.txt_not_used_money);
        // Shows the unused amount once at startup. It is not updated as entries change.
        notUsedMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(notUsedMoney));
    }

    private void initClick() {
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.iv_scan, this);
    }

    private void initEditText() {
        searchEditText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);

        // Every keyword change reloads page 0 with the new keyword, replacing the current rows
        // rather than appending.
        searchEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });

        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, searchEditText, goodsListView, true);
    }

    /**
     * The anonymous adapter holds the row binding plus three helpers: numbers, price link and
     * background. It reads billings through findOrNewBilling on every bind.
     */
    private void initBillingAdapter() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {
            @Override
            public void convert(int position, ViewHolder holder, final GoodsVo goods) {
                // Binds one goods row: image, name, tag, code, spec, remaining-versus-current
                // quantity text, entered numbers and price, then wires the number-cell and image
                // taps. The default icon is set first so a recycled row never shows another goods'
                // picture while the URL loads.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                if (showGoodsImage) {
                    holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
                } else {
                    holder.setVisibility(R.id.iv_icon, View.GONE);
                }

                // At most one tag follows the name, in priority order: shelf-life goods first,
                // then package promotion, then gift. With none of these the tag view is hidden.
                holder.setText(R.id.txt_goods_name, goods.getName());

                //显示保质期标签
                if (goods.getAvailablePeriod() != null) {
                    holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                    holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                    //显示组合促销标签
                    holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                    holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                } else if (goods.getIsGift() != null && goods.getIsGift()) {
                    //显示赠品促销标签
                    holder.setText(R.id.tv_goods_name_tips, R.string.gift_tips);
                    holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                } else {
                    //不显示标签
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                }

                // Code or barcode is chosen by preference, falling back to the other when the
                // preferred one is empty.
                if (showGoodsCodeFirst) {
                    if (StringUtils.isNotEmpty(goods.getCode())) {
                        holder.setText(R.id.txt_goods_code, goods.getCode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goods.getBarcode());
                    }
                } else {
                    if (StringUtils.isNotEmpty(goods.getBarcode())) {
                        holder.setText(R.id.txt_goods_code, goods.getBarcode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goods.getCode());
                    }
                }

                if (showGoodsSpec) {
                    holder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                } else {
                    holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                }

                // 按订货单位取单价和已开数量
                BigDecimal price, orderedQty, existedQty;
                // orderedQty and existedQty are the already-delivered sale and gift totals,
                // converted into the placing unit so they can be subtracted from placingQty.
                // Example: placing unit equals the big unit, bulk sale, luQty 12, accumulateQty 30
                // gives 30 / 12 = 2.5 big units taken. Under entire sale the accumulated figures
                // are used as is, and a zero or missing factor divides by one.
                String placingUnit = goods.getPlacingUnit();
                if (StringUtils.isNotEmpty(placingUnit) && StringUtils.isNotEmpty(goods.getLuUnit()) && placingUnit.equals(goods.getLuUnit())) {
                    // 大单位
                    price = goods.getLuPrice();
                    if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        orderedQty = goods.getAccumulateQty();//已订数量
                        existedQty = goods.getAccumulateGiftQty();//已订赠品数量
                    } else {
                        orderedQty = NumberUtils.divide(goods.getAccumulateQty(), NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                        existedQty = NumberUtils.divide(goods.getAccumulateGiftQty(), NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                    }
                } else if (StringUtils.isNotEmpty(placingUnit) && StringUtils.isNotEmpty(goods.getMidUnit()) && placingUnit.equals(goods.getMidUnit())) {
                    // 中单位
                    price = goods.getMidPrice();
                    // The mid unit converts only under three-unit sale mode; in any other mode the
                    // accumulated totals are used unchanged.
                    if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        orderedQty = NumberUtils.divide(goods.getAccumulateQty(), NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                        existedQty = NumberUtils.divide(goods.getAccumulateGiftQty(), NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                    } else {
                        orderedQty = goods.getAccumulateQty();//已订数量
                        existedQty = goods.getAccumulateGiftQty();//已订赠品数量
                    }
                } else {
                    // 小单位
                    price = goods.getPrice();
                    orderedQty = goods.getAccumulateQty();//已订数量
                    existedQty = goods.getAccumulateGiftQty();//已订赠品数量
                }

                // Gift rows subtract the delivered gift total and sale rows the delivered sale
                // total. Example: placingQty 5 with orderedQty 2.5 shows a remaining 2.5 of the
                // placing unit.
                BigDecimal surplusQty;
                String surplusLabel;
                if (goods.getIsGift() != null && goods.getIsGift()) {//赠品
                    surplusQty = NumberUtils.subtract(goods.getPlacingQty(), existedQty);//剩余赠品数量
                    surplusLabel = getString(R.string.surplus_gift_goods_num_colon);
                } else {
                    surplusQty = NumberUtils.subtract(goods.getPlacingQty(), orderedQty);//剩余订货数量
                    surplusLabel = getString(R.string.surplus_order_goods_num_colon);
                }
                holder.getView(R.id.tv_qty).setVisibility(View.GONE);
                String surplusText = surplusLabel + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(surplusQty)
                        + goods.getPlacingUnit();
                // The current part splits goods.getQty into units through OrderUtils. It is
                // labelled as the truck's quantity for truck sales and as the plain quantity
                // otherwise.
                String currentText = (isTruckSale() ? getString(R.string.this_car_colon) : getString(R.string.this_qty_colon))
                        + OrderUtils.getQtyUnitText(goods.getSaleMode(), goods.getQty(), goods.getLuQty(), goods.getMidQty(),
                        goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());
                // With no placing quantity there is nothing to count down from, so only the
                // current part is shown.
                if (NumberUtils.isNotZero(goods.getPlacingQty())) {
                    holder.setText(R.id.txt_qty, surplusText + "/" + currentText);
                } else {
                    holder.setText(R.id.txt_qty, currentText);
                }

                // The number cell and the price link both use the price for the placing unit after
                // applyDiscountRate. Package-promotion goods are flagged so their price is drawn
                // plain and opens nothing.
                bindNum(holder, goods.getId(), goods.getOrderPlacingGoodsDtlId(), BooleanUtils.toBoolean(goods.getIsGift()), applyDiscountRate(price), placingUnit, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                bindPriceClick(holder, goods.getId(), goods.getName(), goods.getPriceSource(), applyDiscountRate(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));

                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() { // 显示商品数量
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        editStatusManager.cancelEdit();
                        if (goods != null) {
                            // findOrNewBilling returns a fresh Billing when none is stored, and it
                            // only enters billings if a keyboard callback calls addBilling. The
                            // keyboard follows the sale mode: three-unit, bulk with two units, or
                            // a single number for every other mode.
                            Billing billing = findOrNewBilling(goods.getId(), goods.getOrderPlacingGoodsDtlId());
                            if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                showThreeKeyboard(billing, goods);
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                showDoubleKeyboard(billing, goods);
                            } else {
                                showNumverKeyboard(billing, goods);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Loads the goods' images; when any has a source URL, loadGoodsImages
                        // opens the large-image screen.
                        loadGoodsImages(goods.getId());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // Shows the stored numbers for the row. A gift row and a sale row with the same goods
            // id and order-placing detail id share one Billing, so isGift picks which half is
            // displayed. Sale slots use the num_text colour, gift slots report_num02, and with
            // neither a grey 0 is shown.
            private void bindNum(ViewHolder holder, String goodsId, String orderPlacingGoodsDtlId, boolean isGift, BigDecimal price, String unit, boolean isGroupDiscount) {
                Billing billing = findOrNewBilling(goodsId, orderPlacingGoodsDtlId);
                // This screen never uses the separate gift layout, so it is hidden on every bind.
                holder.setVisibility(R.id.layout_gift, View.GONE);

                if (billing.haveOrderDtl() && !isGift) {
                    boolean isDeliverNoneNum = true;

                    if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                        isDeliverNoneNum = false;
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    }

                    if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                        isDeliverNoneNum = false;
                    } else {
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }

                    if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
                        holder.setTextColor(R.id.txt_num_big, getResources().getColor(R.color.num_text));
                        isDeliverNoneNum = false;
                    } else {
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                    }

                    // Every sale slot was missing or zero, so a grey 0 appears in the small cell
                    // instead of an empty row.
                    if (isDeliverNoneNum) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, "0");
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                    }
                } else if (billing.haveGift() && isGift) {
                    // Unlike the sale branch, no grey 0 is shown when every gift slot is zero; all
                    // three cells are simply hidden.
                    if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getGiftSmall()));
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.report_num02));
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    }

                    if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getGiftCenter()));
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.report_num02));
                    } else {
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }

                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getGiftBig()));
                        holder.setTextColor(R.id.txt_num_big, getResources().getColor(R.color.report_num02));
                    } else {
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                    }
                } else {
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                }

                // 显示单价，组合促销商品不带下划线
                if (isGroupDiscount) {
                    // Package-promotion prices are grey text with a price label. Other prices go
                    // through formatPrice, which underlines them to mark the link bindPriceClick
                    // installs.
                    String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                    holder.setText(R.id.txt_price, StringUtils.isNotEmpty(unit) ? priceText + "/" + unit : priceText);
                    holder.setText(R.id.tv_price, R.string.price_colon);
                    holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                    holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                } else {
                    holder.setText(R.id.txt_price, formatPrice(price, unit));
                    holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                    holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                }

                bindBackground(holder, billing, isGift);
            }

            // Builds the price at unit-price scale, then the yuan string, then a slash and the
            // unit when the unit is non-empty. The result is wrapped in an underline tag and
            // parsed with Html.fromHtml.
            private Spanned formatPrice(BigDecimal price, String unit) {
                StringBuilder priceText = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                priceText.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    priceText.append("/");
                    priceText.append(unit);
                }

                return Html.fromHtml("<u>" + priceText.toString() + "</u>");
            }

            // For non-promotion goods, opens the historical-price screen with the customer from
            // order, the goods id and name, the price source and the already discounted price
            // formatted at unit-price scale. Promotion goods ignore the tap.
            private void bindPriceClick(ViewHolder holder, final String goodsId, final String goodsName, final OrderDtl.PriceSource priceSource, final BigDecimal price, final boolean isGroupDiscount) {
                holder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (!isGroupDiscount) {
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", order.getCustomer());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, bundle);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // 设置订货的背景
            private void bindBackground(ViewHolder holder, Billing billing, boolean isGift) {
                // A sale row with details but all three sale quantities zero keeps the normal
                // selector background. Any non-zero sale quantity gives selected_order, and a gift
                // row holding gift details gives gift_order.
                if (billing.haveOrderDtl() && !isGift) {
                    boolean unValid = (billing.getOrderDtlBig() == null || !NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty()))
                            && (billing.getOrderDtlCenter() == null || !NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty()))
                            && (billing.getOrderDtlSmall() == null || !NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty()));
                    if (unValid) {
                        holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                    } else {
                        holder.setBackground(R.id.layout_item, R.color.selected_order);
                    }
                } else if (billing.haveGift() && isGift) {
                    holder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }
        };
    }

    /**
     * 初始化订货列表listView
     */
    private void initListView() {
        // Wires tap, long press and the swipe repeal menu. Quantity entry is not handled here but
        // by the number cell's listener in convert.
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_list);
        goodsListView.setAdapter(mBillingAdapter);
        goodsListView.setShowBackTop(true);
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setShowBackTop(true);
        goodsListView.setOnItemClickListener(onItemClickListener);
        goodsListView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
        goodsListView.setMenuCreator(mSwipeMenuCreator);
        goodsListView.setOnMenuItemClickListener(mOnMenuItemClickListener);
    }

    /**
     * A plain tap only ends editing of the search field.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Shows the goods info dialog for the long-pressed row and returns false, so the long press is
     * not reported as consumed.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            //商品长按显示商品弹出框
            DialogUtils.showGoodsInfoDialog(OrderGoodsDeliveryOrderActivity.this, mBillingAdapter.getItem(position));

            return false;
        }
    };

    /**
     * Adds one repeal item to every row. Its background only signals whether the row's Billing
     * holds any data; the item is added either way.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {//设置数据
            GoodsVo goodsVo = mBillingAdapter.getItem(position);
            Billing mBilling = findOrNewBilling(goodsVo.getId(), goodsVo.getOrderPlacingGoodsDtlId());
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            // 判断前面数据是否输入数据
            if (mBilling.haveData()) {
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            //设置宽度
            deleteItem.setWidth(ScreenInfo.dpCpx(72));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);

            menu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Repeal clears only the half of the shared Billing matching the row: gift slots for a
            // gift row, sale slots otherwise. If all six slots are then missing or zero, the
            // Billing leaves billings; otherwise it stays, so a sale entry survives repealing its
            // gift row. Rows without data are left alone.
            GoodsVo goodsVo = mBillingAdapter.getItem(position);
            Billing mBilling = findOrNewBilling(goodsVo.getId(), goodsVo.getOrderPlacingGoodsDtlId());
            editStatusManager.cancelEdit();
            // 判断前面数据是否输入数据，然后进行删除操作
            if (mBilling.haveData()) {
                if (goodsVo.getIsGift() != null && goodsVo.getIsGift()) {
                    mBilling.removeGiftSmall();
                    mBilling.removeGiftCenter();
                    mBilling.removeGiftBig();
                } else {
                    mBilling.removeOrderDtlSmall();
                    mBilling.removeOrderDtlCenter();
                    mBilling.removeOrderDtlBig();
                }
                boolean isZero = (mBilling.getOrderDtlBig() == null || !NumberUtils.isNotZero(mBilling.getOrderDtlBig().getSaleQty()))
                        && (mBilling.getOrderDtlCenter() == null || !NumberUtils.isNotZero(mBilling.getOrderDtlCenter().getSaleQty()))
                        && (mBilling.getOrderDtlSmall() == null || !NumberUtils.isNotZero(mBilling.getOrderDtlSmall().getSaleQty()))
                        && (mBilling.getGiftBig() == null || !NumberUtils.isNotZero(mBilling.getGiftBig().getSaleQty()))
                        && (mBilling.getGiftCenter() == null || !NumberUtils.isNotZero(mBilling.getGiftCenter().getSaleQty()))
                        && (mBilling.getGiftSmall() == null || !NumberUtils.isNotZero(mBilling.getGiftSmall().getSaleQty()));
                // The placing detail id is stamped before filing so later findBilling lookups by
                // goods id and placing detail id still match this Billing.
                mBilling.setOrderPlacingGoodsDtlId(goodsVo.getOrderPlacingGoodsDtlId());
                if (isZero) {
                    removeBilling(mBilling);
                } else {
                    addBilling(mBilling);
                }
                mBillingAdapter.notifyDataSetChanged();
                refreshStatusBar();
            }
            return false;
        }
    };

    /**
     * Opens the three-unit keyboard preloaded with the Billing's details, or with fresh details
     * built from the goods by OrderUtils where a slot is empty. The callback normalises the
     * entered numbers, checks the resulting total against three ceilings and only then writes
     * non-zero quantities into the slots. The row's gift flag selects the sale or gift half.
     */
    private void showThreeKeyboard(Billing billing, final GoodsVo goods) {

        boolean isGift = goods.getIsGift() == null ? false : goods.getIsGift();
        final OrderDtlVo _orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
        final OrderDtlVo _orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goods);
        final OrderDtlVo _orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
        final OrderDtlVo _giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
        final OrderDtlVo _giftCenter = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goods);
        final OrderDtlVo _giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
        // When editing (type 2) the order's own warehouse is passed for the keyboard's stock
        // lookup; otherwise the customer's delivery warehouse is passed.
        String deliveryWarehouse = orderType == 2 ? order.getDeliveryWarehouse() : customer.getDeliveryWarehouse();
        final String placingUnit = goods.getPlacingUnit();

        numberKeyboardManager.showThreeKeyboard(isTruckSale(), goods.getId(), order.getId(), deliveryWarehouse, goods.getLuQty(), goods.getMidQty(), isGift ? _giftBig : _orderDtlBig, isGift ? _giftCenter : _orderDtlCenter, isGift ? _giftSmall : _orderDtlSmall, true, placingUnit,
                new ThreeKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigNum, String centerNum, String smallNum, String price) {
                        // The fourth value, named price, arrives as a grouped number. Its commas
                        // are stripped because it is parsed below as the sellable-quantity
                        // ceiling, not as money.
                        if (StringUtils.isNotEmpty(price)) {
                            price = price.replace(",", "");
                        }

                        // Runs only when at least one field is non-empty and non-zero. An
                        // all-empty or all-zero entry changes nothing and still returns true, so
                        // it never clears stored quantities.
                        if ((StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(centerNum) || StringUtils.isNotEmpty(smallNum)) &&
                                (NumberUtils.isNotZero(bigNum) || NumberUtils.isNotZero(centerNum) || NumberUtils.isNotZero(smallNum))) {

                            // Conversion factors, small units per big and per mid unit, read from
                            // the small-unit detail OrderUtils builds for the goods. Zero or
                            // missing factors become one so the divisions below cannot divide by
                            // zero.
                            BigDecimal bigNumQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                            BigDecimal centerNumQty = OrderUtils.getOrderDtlSmall(goods).getMidQty();
                            bigNumQty = NumberUtils.isNotZero(bigNumQty) ? bigNumQty : BigDecimal.ONE;
                            centerNumQty = NumberUtils.isNotZero(centerNumQty) ? centerNumQty : BigDecimal.ONE;
                            String bigNumQtyString;
                            String centerNumQtyString;
                            String smallNumQtyString;
                            // Folding into larger units happens when the preference is on, or for
                            // shelf-life goods on a truck-sale sales order, and only when a small
                            // or mid number was entered. Example with 24 small per big and 6 per
                            // mid: 1 big, 5 mid, 3 small is 24 + 30 + 3 = 57 small; 57 / 24 gives
                            // 2 remainder 9; 9 / 6 gives 1 remainder 3; the entry becomes 2, 1, 3.
                            if (billingQtyChangeEnabled && (NumberUtils.isNotZero(smallNum) || NumberUtils.isNotZero(centerNum))) {
                                BigDecimal numQty;
                                numQty = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigNum)) {
                                    numQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), bigNumQty);
                                }
                                if (NumberUtils.isNotZero(centerNum)) {
                                    numQty = NumberUtils.add(numQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), centerNumQty));
                                }
                                if (NumberUtils.isNotZero(smallNum)) {
                                    numQty = NumberUtils.add(numQty, NumberUtils.toBigDecimal(smallNum));
                                }
                                BigDecimal[] numBigAndSmall = numQty.divideAndRemainder(bigNumQty);
                                BigDecimal[] centerAndSmall = numBigAndSmall[1].divideAndRemainder(centerNumQty);
                                bigNumQtyString = ObjectUtils.toString(numBigAndSmall[0]);
                                centerNumQtyString = ObjectUtils.toString(centerAndSmall[0]);
                                smallNumQtyString = ObjectUtils.toString(centerAndSmall[1]);

                            } else if (isTruckSale() && goods.getAvailablePeriod() != null && //车销的保质期商品，数量按包装折算
                                    order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) &&
                                    (NumberUtils.isNotZero(smallNum) || NumberUtils.isNotZero(centerNum))) {
                                BigDecimal numQty;
                                numQty = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigNum)) {
                                    numQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), bigNumQty);
                                }
                                if (NumberUtils.isNotZero(centerNum)) {
                                    numQty = NumberUtils.add(numQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), centerNumQty));
                                }
                                if (NumberUtils.isNotZero(smallNum)) {
                                    numQty = NumberUtils.add(numQty, NumberUtils.toBigDecimal(smallNum));
                                }

                                BigDecimal[] numBigAndSmall = numQty.divideAndRemainder(bigNumQty);
                                BigDecimal[] centerAndSmall = numBigAndSmall[1].divideAndRemainder(centerNumQty);
                                bigNumQtyString = ObjectUtils.toString(numBigAndSmall[0]);
                                centerNumQtyString = ObjectUtils.toString(centerAndSmall[0]);
                                smallNumQtyString = ObjectUtils.toString(centerAndSmall[1]);
                            } else {
                                // Without folding the typed numbers are kept, so 30 small stays 30
                                // small.
                                bigNumQtyString = bigNum;
                                centerNumQtyString = centerNum;
                                smallNumQtyString = smallNum;
                            }
                            BigDecimal numBigQty = NumberUtils.toBigDecimal(bigNumQtyString);
                            BigDecimal numCenterQty = NumberUtils.toBigDecimal(centerNumQtyString);
                            BigDecimal numSmallQty = NumberUtils.toBigDecimal(smallNumQtyString);
                            // _qty is the sale total and _orderQty the gift total, both in small
                            // units. For a gift row the roles swap, so the new entry is always
                            // paired with the other half's stored quantity. capacity is therefore
                            // the whole sale-plus-gift quantity the Billing would hold.
                            double _qty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(numBigQty, bigNumQty), NumberUtils.multiply(numCenterQty, centerNumQty)), numSmallQty).doubleValue();
                            // 已有的赠品数量
                            double _orderQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(_giftBig != null ? _giftBig.getSaleQty() : BigDecimal.ZERO, bigNumQty),
                                    NumberUtils.multiply(_giftCenter != null ? _giftCenter.getSaleQty() : BigDecimal.ZERO, centerNumQty)), _giftSmall != null ? _giftSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();
                            if (isGift) {//本次为赠品：已有的销售数量 + 本次输入的赠品数量
                                _qty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(_orderDtlBig != null ? _orderDtlBig.getSaleQty() : BigDecimal.ZERO, bigNumQty),
                                        NumberUtils.multiply(_orderDtlCenter != null ? _orderDtlCenter.getSaleQty() : BigDecimal.ZERO, centerNumQty)), _orderDtlSmall != null ? _orderDtlSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();
                                _orderQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(numBigQty, bigNumQty), NumberUtils.multiply(numCenterQty, centerNumQty)), numSmallQty).doubleValue();
                            }
                            double capacity = NumberUtils.add(_qty, _orderQty);
                            double deliveryQtyAll = NumberUtils.toDouble(goods.getQty());//本车数量
                            // The stripped price string parsed as a number; an empty string only
                            // matters for the check below, which is skipped when price is empty.
                            double maxNumBySaleQty = NumberUtils.toDouble(NumberUtils.toBigDecimal(price));//可销数量
                            // orderNum converts placingQty to small units with the big or mid
                            // factor matching the placing unit, then subtracts the accumulated
                            // delivered quantity. Example: placing unit is the big unit, luQty 12,
                            // placingQty 5, accumulateQty 20 gives 60 - 20 = 40.
                            String currentPlacingUnit = goods.getPlacingUnit();
                            //剩余订货数量(按小单位折算)
                            double orderNum = NumberUtils.subtract(StringUtils.isNotEmpty(currentPlacingUnit)
                                    && StringUtils.isNotEmpty(goods.getLuUnit()) && currentPlacingUnit.equals(goods.getLuUnit())
                                    && NumberUtils.isNotZero(goods.getLuQty())
                                    ? NumberUtils.multiply(goods.getLuQty(), goods.getPlacingQty())
                                    : StringUtils.isNotEmpty(currentPlacingUnit) && StringUtils.isNotEmpty(goods.getMidUnit())
                                    && currentPlacingUnit.equals(goods.getMidUnit()) && NumberUtils.isNotZero(goods.getMidQty())
                                    ? NumberUtils.multiply(goods.getMidQty(), goods.getPlacingQty()) : goods.getPlacingQty(),
                                    goods.getAccumulateQty()).doubleValue();

                            //修改订单时，需要加上本单中该商品已开的数量
                            if (orderType == 2) {
                                // When editing, the quantities this order already holds for the
                                // goods, read with getQty across all six slots, are added to the
                                // truck and sellable ceilings. They are not added to orderNum.
                                BigDecimal daySaleQtyBigDecimal = BigDecimal.ZERO;//已开总数量、包括赠品，大中小
                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                    daySaleQtyBigDecimal = billing.getOrderDtlBig().getQty();
                                }
                                if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getOrderDtlCenter().getQty());
                                }
                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getOrderDtlSmall().getQty());
                                }
                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getGiftBig().getQty());
                                }
                                if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getGiftCenter().getQty());
                                }
                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getGiftSmall().getQty());
                                }
                                deliveryQtyAll += NumberUtils.toDouble(daySaleQtyBigDecimal);
                                maxNumBySaleQty += NumberUtils.toDouble(daySaleQtyBigDecimal);
                            }

                            // Checks run in order; the first failure shows a toast and returns
                            // false with the Billing untouched. Truck stock applies to truck sales
                            // without negative stock allowed. Sellable quantity applies to visit
                            // sales with a non-empty value and negative sale stock disallowed. The
                            // remaining ordered quantity applies to every entry. Example: 3 big at
                            // 12 plus 6 stored gift is capacity 42, above a remaining 40, so it is
                            // refused.
                            if (isTruckSale() && !allowNegativeStock && capacity > deliveryQtyAll) {//车销情况 && 车销不允许负库存 && 超出本车数量
                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                return false;
                            } else if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowSaleNegativeStock && capacity > maxNumBySaleQty) { // 有可销数量 && 访销 && 不允许负实销 && 超出可销数量
                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                return false;
                            } else if (capacity > orderNum) { // 超出剩余订货数量
                                ToastUtils.showShort(R.string.toast_deliver_goods_num_beyond_surplus_order_goods_num);
                                return false;
                            }

                            // Each non-zero quantity is written into its detail and stored. A zero
                            // removes that slot, so typing 0 into one field of an otherwise valid
                            // entry clears that unit.
                            if (isGift) {
                                if (NumberUtils.isNotZero(numBigQty)) {
                                    _giftBig.setSaleQty(numBigQty);
                                    billing.setGiftBig(_giftBig);
                                } else {
                                    billing.removeGiftBig();
                                }

                                if (NumberUtils.isNotZero(numCenterQty)) {
                                    _giftCenter.setSaleQty(numCenterQty);
                                    billing.setGiftCenter(_giftCenter);
                                } else {
                                    billing.removeGiftCenter();
                                }

                                if (NumberUtils.isNotZero(numSmallQty)) {
                                    _giftSmall.setSaleQty(numSmallQty);
                                    billing.setGiftSmall(_giftSmall);
                                } else {
                                    billing.removeGiftSmall();
                                }
                            } else {
                                if (NumberUtils.isNotZero(numBigQty)) {
                                    _orderDtlBig.setSaleQty(numBigQty);
                                    billing.setOrderDtlBig(_orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }

                                if (NumberUtils.isNotZero(numCenterQty)) {
                                    _orderDtlCenter.setSaleQty(numCenterQty);
                                    billing.setOrderDtlCenter(_orderDtlCenter);
                                } else {
                                    billing.removeOrderDtlCenter();
                                }
                                if (NumberUtils.isNotZero(numSmallQty)) {
                                    _orderDtlSmall.setSaleQty(numSmallQty);
                                    billing.setOrderDtlSmall(_orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }

                            // The Billing takes the rate of the first sale detail, checked big,
                            // center then small, that is flagged as updated; otherwise it takes
                            // the screen default.
                            if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(_orderDtlBig.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(_orderDtlCenter.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                            } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(_orderDtlSmall.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                            // Stamps the placing detail id so findBilling matches this Billing for
                            // the row. A Billing left with no detail at all is dropped from
                            // billings.
                            billing.setOrderPlacingGoodsDtlId(goods.getOrderPlacingGoodsDtlId());

                            if (billing.haveOrderDtl() || billing.haveGift()) {
                                addBilling(billing);
                            } else {
                                removeBilling(billing);
                            }
                            mBillingAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                });
    }

    /**
     * Two-unit version of showThreeKeyboard with the same validation order. Only the big and small
     * slots are used, and only the small number is ever folded.
     */
    private void showDoubleKeyboard(Billing billing, final GoodsVo goods) {
        boolean isGift = goods.getIsGift() == null ? false : goods.getIsGift();
        final OrderDtlVo _orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
        final OrderDtlVo _orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
        final OrderDtlVo _giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
        final OrderDtlVo _giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);

        String deliveryWarehouse = orderType == 2 ? order.getDeliveryWarehouse() : customer.getDeliveryWarehouse();
        numberKeyboardManager.showDoubleKeyboard(isTruckSale(), goods.getId(), order.getId(), deliveryWarehouse, goods.getLuQty(), isGift ? _giftBig : _orderDtlBig, isGift ? _giftSmall : _orderDtlSmall,
                new DoubleKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigNum, String smallNum, String price) {
                        // 先校验是否超过剩余放货数量
                        if (StringUtils.isNotEmpty(price)) {
                            price = price.replace(",", "");
                        }

                        if ((StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(smallNum)) &&
                                (NumberUtils.isNotZero(bigNum) || NumberUtils.isNotZero(smallNum))) {

                            BigDecimal bigNumQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                            bigNumQty = NumberUtils.isNotZero(bigNumQty) ? bigNumQty : BigDecimal.ONE;
                            String bigNumQtyString;
                            String smallNumQtyString;
                            // Folding splits only the small number and adds the whole big units to
                            // the typed big number. Example with 12 per big: 1 big and 30 small
                            // gives 30 / 12 = 2 remainder 6, so the entry becomes 3 big and 6
                            // small.
                            if (billingQtyChangeEnabled && NumberUtils.isNotZero(smallNum)) {
                                BigDecimal[] numBigAndSmall = NumberUtils.toBigDecimal(smallNum).divideAndRemainder(bigNumQty);
                                bigNumQtyString = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigNum), numBigAndSmall[0]));
                                smallNumQtyString = ObjectUtils.toString(numBigAndSmall[1]);
                            } else if (isTruckSale() && goods.getAvailablePeriod() != null &&
                                    order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) &&
                                    NumberUtils.isNotZero(smallNum)) {//车销的保质期商品，数量按包装折算
                                BigDecimal[] numBigAndSmall = NumberUtils.toBigDecimal(smallNum).divideAndRemainder(bigNumQty);
                                bigNumQtyString = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigNum), numBigAndSmall[0]));
                                smallNumQtyString = ObjectUtils.toString(numBigAndSmall[1]);
                            } else {
                                bigNumQtyString = bigNum;
                                smallNumQtyString = smallNum;
                            }
                            BigDecimal numBigQty = NumberUtils.toBigDecimal(bigNumQtyString);
                            BigDecimal numSmallQty = NumberUtils.toBigDecimal(smallNumQtyString);
                            BigDecimal priceValue = NumberUtils.toBigDecimal(price);
                            // Same pairing as the three-unit case: the new entry plus the other
                            // half's stored quantity, both in small units.
                            double _qty = NumberUtils.add(NumberUtils.multiply(numBigQty, bigNumQty), numSmallQty).doubleValue();
                            double _orderQty = NumberUtils.add(NumberUtils.multiply(_giftBig != null ? _giftBig.getSaleQty() : BigDecimal.ZERO, bigNumQty),
                                    _giftSmall != null ? _giftSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();

                            if (isGift) {
                                _qty = NumberUtils.add(NumberUtils.multiply(_orderDtlBig != null ? _orderDtlBig.getSaleQty() : BigDecimal.ZERO, bigNumQty),
                                        _orderDtlSmall != null ? _orderDtlSmall.getSaleQty() : BigDecimal.ZERO).doubleValue();
                                _orderQty = NumberUtils.add(NumberUtils.multiply(numBigQty, bigNumQty), numSmallQty).doubleValue();
                            }
                            double capacity = NumberUtils.add(_qty, _orderQty);
                            double deliveryQtyAll = NumberUtils.toDouble(goods.getQty());//本车数量
                            double maxNumBySaleQty = NumberUtils.toDouble(priceValue);//可销数量
                            // Remaining ordered quantity in small units, converted exactly as in
                            // showThreeKeyboard.
                            String placingUnit = goods.getPlacingUnit();
                            //剩余订货数量(按小单位折算)
                            double orderNum = NumberUtils.subtract(StringUtils.isNotEmpty(placingUnit)
                                    && StringUtils.isNotEmpty(goods.getLuUnit()) && placingUnit.equals(goods.getLuUnit())
                                    && NumberUtils.isNotZero(goods.getLuQty())
                                    ? NumberUtils.multiply(goods.getLuQty(), goods.getPlacingQty())
                                    : StringUtils.isNotEmpty(placingUnit) && StringUtils.isNotEmpty(goods.getMidUnit())
                                    && placingUnit.equals(goods.getMidUnit()) && NumberUtils.isNotZero(goods.getMidQty())
                                    ? NumberUtils.multiply(goods.getMidQty(), goods.getPlacingQty()) : goods.getPlacingQty(),
                                    goods.getAccumulateQty()).doubleValue();

                            //修改订单时，需要加上本单中该商品已开的数量
                            if (orderType == 2) {
                                // Editing adds the big and small sale and gift quantities already
                                // in the order to both stock ceilings.
                                BigDecimal daySaleQtyBigDecimal = BigDecimal.ZERO;//已开总数量、包括赠品，大小
                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                    daySaleQtyBigDecimal = billing.getOrderDtlBig().getQty();
                                }
                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getOrderDtlSmall().getQty());
                                }
                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getGiftBig().getQty());
                                }
                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getGiftSmall().getQty());
                                }
                                deliveryQtyAll += NumberUtils.toDouble(daySaleQtyBigDecimal);
                                maxNumBySaleQty += NumberUtils.toDouble(daySaleQtyBigDecimal);
                            }

                            // Same three ceilings in the same order as the three-unit keyboard;
                            // only the toast strings for the first two checks differ.
                            if (isTruckSale() && !allowNegativeStock && capacity > deliveryQtyAll) {//车销情况 && 车销不允许负库存 && 超出本车数量
                                ToastUtils.showShort(R.string.toast_deliver_goods_num_beyond_this_car);
                                return false;
                            } else if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowSaleNegativeStock && capacity > maxNumBySaleQty) {//有可销数量 && 访销 && 不允许负实销 && 超出可销数量
                                ToastUtils.showShort(R.string.toast_deliver_goods_num_beyond_sale_qty);
                                return false;
                            } else if (capacity > orderNum) {//超出剩余订货数量
                                ToastUtils.showShort(R.string.toast_deliver_goods_num_beyond_surplus_order_goods_num);
                                return false;
                            }

                            if (isGift) {
                                if (NumberUtils.isNotZero(numBigQty)) {
                                    _giftBig.setSaleQty(numBigQty);
                                    billing.setGiftBig(_giftBig);
                                } else {
                                    billing.removeGiftBig();
                                }

                                if (NumberUtils.isNotZero(numSmallQty)) {
                                    _giftSmall.setSaleQty(numSmallQty);
                                    billing.setGiftSmall(_giftSmall);
                                } else {
                                    billing.removeGiftSmall();
                                }
                            } else {
                                if (NumberUtils.isNotZero(numBigQty)) {
                                    _orderDtlBig.setSaleQty(numBigQty);
                                    billing.setOrderDtlBig(_orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }

                                if (NumberUtils.isNotZero(numSmallQty)) {
                                    _orderDtlSmall.setSaleQty(numSmallQty);
                                    billing.setOrderDtlSmall(_orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }

                            // The rate comes from the big then the small sale detail when flagged
                            // as updated, otherwise the default.
                            if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(_orderDtlBig.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(_orderDtlSmall.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                            billing.setOrderPlacingGoodsDtlId(goods.getOrderPlacingGoodsDtlId());

                            if (billing.haveOrderDtl() || billing.haveGift()) {
                                addBilling(billing);
                            } else {
                                removeBilling(billing);
                            }
                            mBillingAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                });
    }

    /**
     * Single-number keyboard. Entire-sale goods edit the big slot in big units; every other mode
     * edits the small slot. The starting quantity comes from the detail being edited, and the unit
     * label from the Billing.
     */
    private void showNumverKeyboard(Billing billing, final GoodsVo goods) {
        boolean isGift = goods.getIsGift() == null ? false : goods.getIsGift();
        final OrderDtlVo _orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
        final OrderDtlVo _orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
        final OrderDtlVo _giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
        final OrderDtlVo _giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);

        BigDecimal quantity;
        String unit;

        // 根据销售方式显示商品数量
        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            // The starting quantity is the stored sale or gift quantity of the edited slot, taken
            // from the fallback detail when the Billing has none.
            quantity = isGift ? _giftBig.getSaleQty() : _orderDtlBig.getSaleQty();
            unit = billing.getLuUnit();
        } else {
            quantity = isGift ? _giftSmall.getSaleQty() : _orderDtlSmall.getSaleQty();
            unit = billing.getUnit();
        }
        String deliveryWarehouse = orderType == 2 ? order.getDeliveryWarehouse() : customer.getDeliveryWarehouse();
        numberKeyboardManager.show(isTruckSale(), quantity, unit, goods.getId(), order.getId(), deliveryWarehouse, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String num, String price) {
                if (StringUtils.isNotEmpty(price)) {
                    price = price.replace(",", "");
                }

                // An empty entry skips everything and returns true. A zero entry skips validation
                // and slot updates but still stamps the placing detail id and re-files the Billing
                // by whether it already holds details, so typing 0 does not clear a stored
                // quantity.
                if (StringUtils.isNotEmpty(num)) {
                    if (NumberUtils.isNotZero(num)) {
                        // 先校验是否超过剩余放货数量
                        double _qty = NumberUtils.toDouble(num);
                        // Quantities here are compared in the unit of the edited slot without
                        // conversion, pairing the entry with the other half's stored quantity as
                        // in the multi-unit keyboards.
                        double _orderQty = goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                ? NumberUtils.toDouble(_giftBig.getSaleQty()) : NumberUtils.toDouble(_giftSmall.getSaleQty());
                        if (isGift) {
                            _qty = goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                    ? NumberUtils.toDouble(_orderDtlBig.getSaleQty()) : NumberUtils.toDouble(_orderDtlSmall.getSaleQty());
                            _orderQty = NumberUtils.toDouble(num);
                        }
                        double capacity = NumberUtils.add(_qty, _orderQty);

                        double deliveryQtyAll = NumberUtils.toDouble(goods.getQty());//本车数量
                        // Remaining ordered quantity is placingQty times luQty when the placing
                        // unit is the big unit with a non-zero factor, otherwise placingQty
                        // unchanged; the mid unit is not considered. The accumulated delivered
                        // quantity is then subtracted.
                        String placingUnit = goods.getPlacingUnit();
                        //剩余订货数量(按小单位折算)
                        double orderNum = NumberUtils.subtract(StringUtils.isNotEmpty(placingUnit)
                                && StringUtils.isNotEmpty(goods.getLuUnit()) && placingUnit.equals(goods.getLuUnit())
                                && NumberUtils.isNotZero(goods.getLuQty())
                                ? NumberUtils.multiply(goods.getLuQty(), goods.getPlacingQty()) : goods.getPlacingQty(),
                                goods.getAccumulateQty()).doubleValue();
                        double maxNumBySaleQty;//可销数量

                        //修改订单时，需要加上本单中该商品已开的数量
                        if (orderType == 2) {
                            // When editing, only the slots matching the sale mode are summed, and
                            // the matching gift quantity is added only when the sale detail itself
                            // holds a non-zero quantity.
                            BigDecimal daySaleQtyBigDecimal = BigDecimal.ZERO;//已开总数量、包括赠品
                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales) && billing.getOrderDtlBig() != null
                                    && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                daySaleQtyBigDecimal = billing.getOrderDtlBig().getQty();
                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getGiftBig().getQty());
                                }
                            } else if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                daySaleQtyBigDecimal = billing.getOrderDtlSmall().getQty();
                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                    daySaleQtyBigDecimal = NumberUtils.add(daySaleQtyBigDecimal, billing.getGiftSmall().getQty());
                                }
                            }
                            deliveryQtyAll += NumberUtils.toDouble(daySaleQtyBigDecimal);
                            // Here the sellable ceiling is computed afresh from price plus the
                            // order's own quantity, with the same effect as adding to it in the
                            // other keyboards.
                            maxNumBySaleQty = NumberUtils.toDouble(price) + NumberUtils.toDouble(daySaleQtyBigDecimal);
                        } else {
                            maxNumBySaleQty = NumberUtils.toDouble(price);
                        }

                        // Same three checks in the same order as the other keyboards, each
                        // returning false after its toast.
                        if (isTruckSale() && !allowNegativeStock && capacity > deliveryQtyAll) {//车销情况 && 车销不允许负库存 && 超出本车数量
                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                            return false;
                        } else if (!isTruckSale() && StringUtils.isNotEmpty(price) && !allowSaleNegativeStock && capacity > maxNumBySaleQty) {  //访销 && 有可销数量 && 不允许负实销 && 超出可销数量
                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                            return false;
                        } else if (capacity > orderNum) {//超出剩余订货数量
                            ToastUtils.showShort(R.string.toast_deliver_goods_num_beyond_surplus_order_goods_num);
                            return false;
                        }

                        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) { // 计算数量，得到订单明细
                            if (isGift) {
                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(num))) {
                                    _giftBig.setSaleQty(NumberUtils.toBigDecimal(num));
                                    billing.setGiftBig(_giftBig);
                                } else {
                                    billing.removeGiftBig();
                                }
                            } else {
                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(num))) {
                                    _orderDtlBig.setSaleQty(NumberUtils.toBigDecimal(num));
                                    billing.setOrderDtlBig(_orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                            }
                        } else {
                            if (isGift) {
                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(num))) {
                                    _giftSmall.setSaleQty(NumberUtils.toBigDecimal(num));
                                    billing.setGiftSmall(_giftSmall);
                                } else {
                                    billing.removeGiftSmall();
                                }
                            } else {
                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(num))) {
                                    _orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(num));
                                    billing.setOrderDtlSmall(_orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }
                        }

                        // Unlike the multi-unit keyboards, a Billing whose first sale detail is
                        // flagged keeps its current rate, and only unflagged ones are reset to the
                        // default. Gift-only Billings are not touched.
                        if (billing.getOrderDtlBig() != null) {
                            if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                        } else if (billing.getOrderDtlSmall() != null) {
                            if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                        }
                    }

                    billing.setOrderPlacingGoodsDtlId(goods.getOrderPlacingGoodsDtlId());
                    if (billing.haveOrderDtl() || billing.haveGift()) {
                        addBilling(billing);
                    } else {
                        removeBilling(billing);
                    }
                    mBillingAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * Loads the customer for customerId. Success with a customer builds or reuses the order and
     * writes the subtitle. A missing customer, a failed status reported through AsyncTaskUtils, or
     * a null result shows a toast and closes the screen, since the order, the warehouse and the
     * credit check all need the customer.
     */
    private void loadCustomer() {
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, customerId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        customer = result.getCustomer();
                        if (customer != null) {
                            prepareOrder();
                            setShowDeliveryWarehouse();
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_customer_fail));
                            dismissLoading();
                            finish();
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(OrderGoodsDeliveryOrderActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_customer_fail));
                                dismissLoading();
                                finish();
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });

        task.execute();
    }

    /**
     * Creates a new delivery-goods order when none came in the intent. It is a truck sale exactly
     * when a last-used warehouse exists, and that warehouse, or else the customer's, becomes the
     * delivery warehouse. An order from the intent is kept unchanged. Either way the title is set
     * and page 0 of the goods is requested.
     */
    private void prepareOrder() {
        if (order == null) {
            order = new OrderVo();
            order.setIsReturn(false);
            order.setType(Order.Type.deliveryGoodsOrder);
            //客户信息初始化
            if (customer != null) {
                order.setCustomer(customer.getId());
                order.setCustomerName(customer.getName());
                order.setIsTruckSale(hasLastWarehouse());
                if (hasLastWarehouse()) {
                    order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                } else {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());//保存提货仓库
                }
            }
            // isTruckSale reads the flag set just above, so settlement fields are copied only for
            // truck sales and only after that assignment.
            if (isTruckSale()) {
                order.setSettleType(customer.getSettleType());
                order.setSettlement(customer.getSettlement());
            }
            order.setTotalMoney(BigDecimal.ZERO);
        }
        updateTitle();

        loadingData(0);
    }

    /**
     * Saves the current warehouse as the non-temporary one unless a temporary warehouse is active.
     * It then writes the subtitle as a truck or visit sale, adding the warehouse in brackets when
     * one is set.
     */
    private void setShowDeliveryWarehouse() {
        if (BooleanUtils.isFalse(useTemporaryWarehouse)) {//不是临时仓库
            deliveryWarehouse = order.getDeliveryWarehouse();//保存提货仓库
        }
        if ((order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse()))) {
            if (isTruckSale()) {
                titleView2.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
            } else {
                titleView2.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
            }
        } else {
            if (isTruckSale()) {
                titleView2.setText(getString(R.string.truck_sale_order));
            } else {
                titleView2.setText(getString(R.string.visit_sale_order));
            }
        }
    }

    /**
     * Requests one page of goods for orderGoodsId, sent as the only element of the id array, in
     * the order's delivery warehouse and filtered by the current keyword. Page 0 or -1 replaces
     * the adapter contents and other pages append. Needs order to be non-null.
     */
    private void loadingData(final int page) {
        String[] goodsIds = {orderGoodsId};
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, page, order.getDeliveryWarehouse(), goodsIds, mKeyword, null, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, page) {
            @Override
            public void callback(List<GoodsVo> goodses, int totalCount) {
                if (page == -1 || page == 0) {
                    mBillingAdapter.notifyDataSetChanged(goodses);
                } else {
                    mBillingAdapter.addItems(goodses);
                }
                refreshStatusBar();
                if (goodses != null) {
                    // The error view is hidden only once a list actually arrives; the status bar
                    // is refreshed either way.
                    loadErrorViewManager.hide();
                }

                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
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
        task.execute();
    }

    /**
     * 普通添加billing
     */

    private void addBilling(Billing billing) {
        // Adds the Billing when not yet stored, then refreshes rows and recomputes the total,
        // which also refreshes the status bar. Calling it with an already stored Billing is the
        // normal way to publish changed quantities.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }

        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * Removes the Billing and recomputes the total only when it was stored; rows are refreshed
     * either way.
     */
    private void removeBilling(Billing billing) {
        if (billings.contains(billing)) {
            billings.remove(billing);
            calculateTotal();
        }

        mBillingAdapter.notifyDataSetChanged();
    }

    /**
     * False while order or its truck-sale flag is null, so anything evaluated before the customer
     * loads treats the order as a visit sale.
     */
    private boolean isTruckSale() {
        return BooleanUtils.isTrue(order != null && order.getIsTruckSale() != null ? order.getIsTruckSale() : false);
    }

    private boolean hasLastWarehouse() {
        return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
    }

    /**
     * The new Billing is not added to billings; callers decide that through addBilling or
     * removeBilling.
     */
    private Billing findOrNewBilling(String goodsId, String orderPlacingGoodsDtlId) {
        Billing billing = findBilling(goodsId, orderPlacingGoodsDtlId);

        return billing == null ? new Billing() : billing;
    }

    /**
     * A match needs both the goods id and the order-placing detail id, with null matching null
     * through StringUtils.equals. The same goods under two placing details therefore gets two
     * Billings.
     */
    private Billing findBilling(String goodsId, String orderPlacingGoodsDtlId) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId) && StringUtils.equals(billing.getOrderPlacingGoodsDtlId(), orderPlacingGoodsDtlId)) {
                return billing;
            }
        }

        return null;
    }

    /**
     * Goods-id-only variant used while rebuilding billings from order details, where no placing
     * detail id is compared.
     */
    private Billing getBilling(String goodsId) {
        Billing billing = findBillingByGoodsId(goodsId);

        return billing == null ? new Billing() : billing;
    }

    private Billing findBillingByGoodsId(String goodsId) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }

        return null;
    }

    // 让价
    private BigDecimal applyDiscountRate(BigDecimal price) {
        // Multiplies by the rate and divides by 100 when the rate is above zero; otherwise returns
        // the price unchanged. Example: 12.00 at rate 95 gives 1140.00 / 100 = 11.40, and the
        // default 100 gives 12.00 back.
        if (defaultDiscountRate != null && defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
            return price.multiply(defaultDiscountRate).divide(new BigDecimal(100));
        } else {
            return price;
        }
    }

    /**
     * 计算出所有条目的金额总计，并保存到订单总金额中
     */
    private void calculateTotal() {
        // Only Billings with sale details contribute ship money, so gift-only entries add nothing.
        // The sum is rounded by FieldLengthLimit.saveDecimalPoint and written to both total and
        // receivable money. The finish button compares receivable with notUsedMoney, and
        // placeNewOrder sends it as the current return amount.
        if (billings != null) {
            BigDecimal _tmp;
            BigDecimal _totalMoney = BigDecimal.ZERO;

            for (Billing billing : billings) {
                if (billing.haveOrderDtl()) {
                    _tmp = NumberUtils.add(_totalMoney, billing.getShipMoney());
                    _totalMoney = _tmp;
                }
            }
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(_totalMoney));
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(_totalMoney));
            refreshStatusBar();
        }
    }

    /**
     * The entry count includes Billings holding only gifts, unlike the money total.
     */
    private void refreshStatusBar() {
        int num = 0;

        for (Billing billing : billings) {
            if (billing.haveOrderDtl() || billing.haveGift()) {
                num++;
            }
        }

        entryNumView.setText("" + num);

        totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
    }

    /**
     * Collects the non-empty source URLs. An empty image list, or images without URLs, gives a
     * no-image toast. The loading dialog is dismissed in every branch.
     */
    private void loadGoodsImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        new ArrayList<>();
                        List<Image> images = result.getImageList();
                        if (CollectionUtils.isNotEmpty(images)) {
                            ArrayList<String> imageUrls = new ArrayList<>();
                            for (int i = 0, z = images.size(); i < z; i++) {
                                Image image = images.get(i);
                                String imageUrl = image.getSourceUrl();
                                if (StringUtils.isNotEmpty(imageUrl)) {
                                    imageUrls.add(imageUrl);
                                }
                            }

                            if (CollectionUtils.isNotEmpty(imageUrls)) {
                                selectLargeImage(imageUrls);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.no_image_data));
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.no_image_data));
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(OrderGoodsDeliveryOrderActivity.this, result, Common.LOAD, null);
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_fail));
                }

                dismissLoading();
            }
        });

        task.execute();
    }

    private void selectLargeImage(ArrayList<String> imageUrls) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", imageUrls);

        // The chosen image arrives in onActivityResult, which handles no matching request code and
        // only refreshes the adapter.
        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Handles the scan icon, the finish button and taps on either title line, which switch
        // sale type or warehouse.
        switch (v.getId()) {
            case R.id.iv_scan: {//扫码
                cameraPermissions();
                break;
            }
            case R.id.tv_finish:
                // The finish button is disabled first so a second tap cannot start another
                // settlement. Every path that stops here enables it again, and checkCreditLimit
                // re-enables it before its dialogs.
                findViewById(R.id.tv_finish).setEnabled(false);
                // 判断是否输入进订货数量
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    findViewById(R.id.tv_finish).setEnabled(true);
                } else {
                    // Refuses when the unused amount is below the receivable total. Example: 100
                    // unused against 120 receivable compares as -1 and shows the toast; 120
                    // against 120 passes.
                    if (notUsedMoney != null && (notUsedMoney.compareTo(order.getReceivableMoney()) == -1)) {
                        ToastUtils.showLong("还货总额不能大于尚未使用额！");
                        findViewById(R.id.tv_finish).setEnabled(true);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    checkCreditLimit();
                }
                break;
            case R.id.txt_title:
            case R.id.txt_title_small: //切换发货仓库
                // Title taps do anything only when the billingTypeSwitchAllowed setting has
                // arrived as true.
                if (BooleanUtils.isFalse(billingTypeSwitchAllowed)) {
                    ToastUtils.showLong("后台权限不允许开单切换类型！");
                    break;
                }

                // Owe-goods orders never switch warehouse, whichever branch below would apply.
                if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
                    ToastUtils.showLong("新增或修改欠货单时，不能切换发货仓库");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                //有最后使用的仓库时，切换车销和访销
                if (hasLastWarehouse()) {
                    // With a last-used warehouse the tap flips between truck and visit sale: truck
                    // uses the last warehouse, visit uses the customer's. When editing (type 2)
                    // only a toast is shown.
                    if (orderType == 2) {
                        ToastUtils.showLong("修改订单时，切换单据类型");
                        break;
                    }

                    // Existing entries were checked against the old warehouse's stock, so they are
                    // cleared and the type flipped only after the user confirms; cancel changes
                    // nothing. After flipping, the goods reload and the subtitle is rewritten.
                    if (CollectionUtils.isNotEmpty(billings)) {
                        DialogUtils.showDialog(this, R.string.tips, R.string.dialog_change_order_type_tips,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        billings.clear();
                                        calculateTotal();
                                        useTemporaryWarehouse = false;
                                        // truckSaleSwitch ends up as the inverse of the current
                                        // type, and the order takes it as its new type.
                                        truckSaleSwitch = isTruckSale();
                                        if (truckSaleSwitch) {
                                            truckSaleSwitch = false;
                                        } else {
                                            truckSaleSwitch = true;
                                        }
                                        order.setIsTruckSale(truckSaleSwitch);
                                        if (truckSaleSwitch) {
                                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(OrderGoodsDeliveryOrderActivity.this));
                                        } else {
                                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                        }
                                        showLoading();
                                        loadingData(0);
                                        setShowDeliveryWarehouse();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 用户按下取消后，则不切换按钮的状态
                                    }
                                });
                    } else {
                        useTemporaryWarehouse = false;
                        truckSaleSwitch = isTruckSale();
                        if (truckSaleSwitch) {//车销
                            truckSaleSwitch = false;
                        } else { //访销
                            truckSaleSwitch = true;
                        }

                        // 切换车销
                        order.setIsTruckSale(truckSaleSwitch);
                        if (truckSaleSwitch) {
                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                        } else {
                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                        showLoading();
                        loadingData(0);
                        setShowDeliveryWarehouse();
                    }
                } else {
                    // 切换发货仓库
                    if (orderType == 2) {
                        ToastUtils.showLong("修改订单时，不能切换发货仓库");
                        break;
                    }
                    // Without a last-used warehouse the tap toggles the temporary delivery
                    // warehouse, but only when one is known. Using it forces a truck sale; leaving
                    // it restores the type from hasLastWarehouse and the warehouse saved in
                    // deliveryWarehouse. Existing entries are cleared only after confirmation.
                    if (StringUtils.isNotEmpty(temporaryDeliveryWarehouse)) {
                        if (CollectionUtils.isNotEmpty(billings)) {
                            DialogUtils.showDialog(this, R.string.tips, R.string.dialog_use_temporary_delivery_warehouse_tips,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            billings.clear();
                                            calculateTotal();
                                            if (BooleanUtils.isFalse(useTemporaryWarehouse)) {
                                                useTemporaryWarehouse = true;
                                            } else {
                                                useTemporaryWarehouse = false;
                                            }

                                            if (BooleanUtils.isTrue(useTemporaryWarehouse)) {
                                                order.setDeliveryWarehouse(temporaryDeliveryWarehouse);
                                                //使用临时车销仓库的时候，单据类型为车销
                                                order.setIsTruckSale(true);
                                            } else {
                                                order.setIsTruckSale(hasLastWarehouse());//恢复之前的订单类型
                                                order.setDeliveryWarehouse(deliveryWarehouse);
                                            }
                                            showLoading();
                                            loadingData(0);
                                            setShowDeliveryWarehouse();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        } else {
                            //使用临时仓库
                            if (BooleanUtils.isFalse(useTemporaryWarehouse)) {
                                useTemporaryWarehouse = true;
                            } else {
                                useTemporaryWarehouse = false;
                            }

                            if (BooleanUtils.isTrue(useTemporaryWarehouse)) {
                                order.setDeliveryWarehouse(temporaryDeliveryWarehouse);
                                //使用临时车销仓库的时候，单据类型为车销
                                order.setIsTruckSale(true);
                            } else {
                                order.setIsTruckSale(hasLastWarehouse());//恢复之前的订单类型
                                order.setDeliveryWarehouse(deliveryWarehouse);
                            }
                            showLoading();
                            loadingData(0);
                            setShowDeliveryWarehouse();
                        }
                    }
                }
                break;

            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void checkCreditLimit() {
        // Applies only with manual approval on. Control "1" blocks with a plain dialog, "0" asks
        // whether to continue, and any other value goes straight on. The amount is the status-bar
        // total text plus the customer's debt, compared with the credit limit; a zero or missing
        // limit skips the check. Example: 500 total plus 800 debt is 1300, above a 1000 limit.
        if (manualApproveOverCreditLimit && StringUtils.isNotEmpty(creditLimitControl) && creditLimitControl.equals("1")) {//超出信用额度不能下单
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal orderAmount = NumberUtils.toBigDecimal(totalMoneyView.getText().toString().trim());
            BigDecimal creditBalance = customer.getDebtMoney();//客户欠款
            orderAmount = NumberUtils.add(orderAmount, creditBalance);
            BigDecimal creditLimit = customer.getCreditLimit();
            if (NumberUtils.isNotZero(creditLimit) && orderAmount.compareTo(creditLimit) == 1) {
                DialogUtils.showDialog(getContext(), R.string.tips, "[已超过该客户：" + customer.getName() + "的信用额度：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！] 不能下单。",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } else {
                goToFinish();
            }
        } else if (manualApproveOverCreditLimit && StringUtils.isNotEmpty(creditLimitControl) && creditLimitControl.equals("0")) {//提交时预警
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal orderAmount = NumberUtils.toBigDecimal(totalMoneyView.getText().toString().trim());
            BigDecimal creditBalance = customer.getDebtMoney();//客户欠款
            orderAmount = NumberUtils.add(orderAmount, creditBalance);
            BigDecimal creditLimit = customer.getCreditLimit();
            if (NumberUtils.isNotZero(creditLimit) && orderAmount.compareTo(creditLimit) == 1) {
                DialogUtils.showDialog(this, R.string.tips, "[已超过该客户：" + customer.getName() + "的信用额度：" +
                                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！]  是否继续提交？", R.string.yes, R.string.deny,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 跳转到结算界面
                                goToFinish();
                            }
                        });
            } else {
                goToFinish();
            }
        } else {
            // 跳转到结算界面
            goToFinish();
        }
    }

    /**
     * Passes the screen's flags and the customer to the settlement screen. With preference
     * is_use_new_billing_way1 off, NewFinishActivity receives the order as add_order plus an empty
     * return order; with it on, FinishActivity receives the single order. onActivityResult reads
     * the matching extras by the same preference.
     */
    private void goToFinish() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putBoolean("is_allow_get_location", allowLocation);
        bundle.putBoolean("temporary_delivery_warehouse", useTemporaryWarehouse);
        bundle.putBoolean("can_sale_man_receipt_use_discount", saleManDiscountEnabled);
        bundle.putBoolean("can_truck_sale_fee", truckSaleFeeEnabled);
        bundle.putSerializable("customer", customer);

        // 61: 结算
        if(!SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1",false) ) {
            bundle.putBoolean("ADD_ORDER_IS_EMPTY", false);
            bundle.putBoolean("RETURN_ORDER_IS_EMPTY", true);
            bundle.putSerializable("add_order", order);
            bundle.putSerializable("return_order", buildReturnOrder());
            startActivityForResult(NewFinishActivity.class, bundle, Common.REQUEST_FINISH, orderType);
        }else{
            bundle.putSerializable("order", order);
            startActivityForResult(FinishActivity.class, bundle, Common.REQUEST_FINISH, orderType);
        }
    }

    /**
     * An empty return order for the same customer and warehouse with a zero total. Its truck-sale
     * flag follows hasLastWarehouse, not the current order.
     */
    private OrderVo buildReturnOrder() {
        OrderVo returnOrder = new OrderVo();
        returnOrder.setIsReturn(true);
        returnOrder.setType(Order.Type.returnOrder);

        if (customer != null) {
            returnOrder.setCustomer(customer.getId());
            returnOrder.setCustomerName(customer.getName());
            returnOrder.setIsTruckSale(hasLastWarehouse());
            returnOrder.setDeliveryWarehouse(order.getDeliveryWarehouse());//保存提货仓库
        }
        returnOrder.setTotalMoney(BigDecimal.ZERO);
        return returnOrder;
    }

    /**
     * Runs asynchronously, so the flags keep their declared defaults until this callback applies
     * them. A null result or a failed status leaves them at the defaults.
     */
    private void loadSettings(){
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if(result != null) {
                    if(result.getStatus() == AsyncTaskResult.SUCCESS) {
                        settings = result.getSettings();
                        applySettings(settings);
                    } else {
                        AsyncTaskUtils.handleMessage(OrderGoodsDeliveryOrderActivity.this, result, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.loading_user_fail));
                }

                dismissLoading();
            }
        });

        task.execute();
    }

    /**
     * Copies recognised settings into fields; Boolean.valueOf turns any text other than "true",
     * ignoring case, into false. Unlisted keys are ignored. Location permission is requested only
     * when the location setting is true.
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            String value;
            for (Map.Entry<Setting.Code, Setting> setting : settings.entrySet()) {
                switch (setting.getKey()) {
                    case allowNegativeInventory:
                        value = setting.getValue().getValue();
                        allowNegativeStock = Boolean.valueOf(value);
                        break;

                    case allowSaleNegativeInventory:
                        value = setting.getValue().getValue();
                        allowSaleNegativeStock = Boolean.valueOf(value);
                        break;
                    case canAppLocation:
                        value = setting.getValue().getValue();
                        allowLocation = Boolean.valueOf(value);
                        if (allowLocation) {  // 如果需要获取地理定位位置，再获取权限
                            fineLocationPermissions();
                        }
                        break;
                    case canAppBillingChangeMold:
                        value = setting.getValue().getValue();
                        billingTypeSwitchAllowed = Boolean.valueOf(value);
                        break;
                    case manualApproveOrderUnnormalCreditLimit:
                        value = setting.getValue().getValue();
                        manualApproveOverCreditLimit = Boolean.valueOf(value);
                        break;
                    case approveOrderUnnormalCreditLimitControl:
                        value = setting.getValue().getValue();
                        creditLimitControl = value;
                        break;
                    case canSaleManReceiptUseDiscount:
                        saleManDiscountEnabled = setting.getValue().getBooleanValue(true);
                        break;
                    case canTruckSaleFee:
                        truckSaleFeeEnabled = setting.getValue().getBooleanValue(true);
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches every result this screen waits for: Bluetooth enabling, print template
        // choice, scan, settlement, signature and Bluetooth device choice, plus a cancelled
        // settlement that may return an updated order. The adapter is refreshed at the end in all
        // cases.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PrintManager.REQUEST_ENABLE_BT) {// 开启蓝牙
            // With Bluetooth enabled, the order and billings are handed back to the caller with
            // is_print true. A refusal ends the flow with the finish broadcast and no result.
            if (resultCode == Activity.RESULT_OK) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("serializable", order);

                YkxApplication app = (YkxApplication) getApplication();
                // 存储BillingList
                app.setBillingsList(billings);

                finishWithResult(returnIntent, true);
            } else {
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                ToastUtils.showShort(R.string.bluetooth_open_failed);
                finish();
            }
        } else if (requestCode == Common.PRINT_MODE) {// 选择打印模板
            if (data != null) {
                printModeId = data.getStringExtra("id");
                // Template id "1" prints with null parameters. Any other id looks up its JSON in
                // printModeValues and parses it into the print parameters.
                if ("1".equals(printModeId)) {
                    printParams = null;
                    printAndFinish();
                } else if (StringUtils.isNotEmpty(printModeId) && printModeValues != null && printModeValues.size() > 0) {
                    printParams = JSONObject.parseObject(printModeValues.get(printModeId).toString());
                    printAndFinish();
                }
            }
        } else {
            if (resultCode == Activity.RESULT_OK && data != null) {//-1
                if (requestCode == Common.SCANNIN_GREQUEST_CODE) {//扫描
                    String barcode = data.getStringExtra("result");
                    searchEditText.setText(ObjectUtils.toString(barcode));
                } else if (requestCode == Common.REQUEST_FINISH) {//结算
                    findViewById(R.id.tv_finish).setEnabled(true);
                    resultPending = false;
                    boolean isPrint = false;
                    OrderVo returnOrder = null;
                    // Picks the extra matching how goToFinish launched settlement: add_order, or
                    // return_order when the order is a return, for NewFinishActivity, and order
                    // for FinishActivity.
                    if(!SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1",false)){
                        if(order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)){
                            returnOrder = (OrderVo) data.getSerializableExtra("return_order");
                        } else {
                            returnOrder = (OrderVo) data.getSerializableExtra("add_order");
                        }
                    }else {
                        returnOrder = (OrderVo) data.getSerializableExtra("order");
                    }

                    location = (MapLocation) data.getSerializableExtra("location_key");

                    if (returnOrder != null) {
                        order = returnOrder;
                        // For a new order of type 1 that is not a truck sale, the warehouse is
                        // reset to the customer's before saving.
                        if (BooleanUtils.isFalse(order.getIsTruckSale()) && customer != null && orderType == 1) { //非车销时使用客户的发货仓库
                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }

                        isPrint = data.getBooleanExtra("is_print", false);

                        // When a signature is requested, saving waits for the signature screen,
                        // and that result saves without printing.
                        boolean needSign = data.getBooleanExtra("is_signature", false);
                        if (needSign) { // 如果是开启电子签名，则跳转到签名页面
                            startActivityForResult(ScrawlActivity.class, Common.REQUEST_SCRAWL);
                        } else { // 否则，直接保存数据
                            saveOrder(isPrint);
                        }
                    }
                } else if (requestCode == Common.REQUEST_SCRAWL) {//电子签
                    findViewById(R.id.tv_finish).setEnabled(true);
                    String imgPath = data.getStringExtra("img_path");
                    order.setSignatureImageUrl(imgPath);

                    saveOrder(false);
                } else if (requestCode == PrintManager.REQUEST_CONNECT_DEVICE) {//选择蓝牙设备
                    // The chosen device address starts the printer connection; connectPrinter
                    // continues the print flow.
                    connectPrinter(data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS));
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // A cancelled settlement may return its edited order, which is kept so the next
                // attempt starts from it.
                findViewById(R.id.tv_finish).setEnabled(true);
                resultPending = false;
                OrderVo _order = (OrderVo)data.getSerializableExtra("order");
                if (_order != null) {
                    order = _order;
                }
            }
        }

        mBillingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackKey() {
        // Asks before leaving only when entries exist; an empty screen closes at once.
        if(billings.size() > 0) {
            confirmExit();
        } else {
            finish();
        }
    }

    @Override
    public void onBackClick(View view) {
        if(billings.size() > 0) {
            confirmExit();
        } else {
            finish();
        }
    }

    /**
     * Type 41 gets its own message. Only the yes button closes the screen; deny and cancel keep
     * the entries.
     */
    private void confirmExit() {
        int message = orderType == 41 ? R.string.dialog_return_order_message : R.string.dialog_pending_order_message;
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(message)
                .setCancelable(true)
                .setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.deny, null).create().show();
    }

    /**
     * On success, rebuilds the detail list from billings for printing and loads the salesman with
     * mode 0, which finishes without a result. On failure it broadcasts finish and closes.
     */
    private void connectPrinter(String address) {
        showLoading(R.string.connecting_device);
        PrintManager.connect(address, new PrintManager.PrintCallback() {
            @Override
            public void callback(boolean isSuccess) {
                if(isSuccess) {
                    orderDetailList = OrderUtils.getBillingParameter(billings);
                    loadSalesmanForPrint(0);
                } else {
                    dismissLoading();
                    BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                    finish();
                }
            }
        });
    }

    /**
     * Type 2 updates the existing order; every other type saves a new one.
     */
    private void saveOrder(boolean isPrint) {
        if (orderType == 2) {
            updateOrder(isPrint);
        } else {
            placeNewOrder(isPrint);
        }
    }

    /**
     * Sends the order with details rebuilt from billings. The loading dialog is shown after the
     * task starts and dismissed by EditOrderAsyncTaskCallback.
     */
    private void updateOrder(boolean isPrint) {
        List<OrderDtlVo> orderDetails = OrderUtils.getBillingParameter(billings);

        UpdateOrderAsyncTask task = new UpdateOrderAsyncTask(this, order, orderDetails);
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(isPrint));
        task.execute();

        showLoading(R.string.common_save_loading);
    }

    /**
     * Links the new order to the order-placing record through one OrderPlacingOrder carrying the
     * receivable money as the current return amount. Visit sales are reset to the customer's
     * warehouse. When the user has logistics authorization and last role shipper, they are
     * recorded as the shipper.
     */
    private void placeNewOrder(boolean isPrint) {
        List<OrderPlacingOrder> ops = new ArrayList<>();
        OrderPlacingOrder op = new OrderPlacingOrder();
        op.setOrderPlacing(orderGoodsId);
        op.setCurrentReturnGoodsMoney(order.getReceivableMoney());
        ops.add(op);

        if (BooleanUtils.isFalse(order.getIsTruckSale()) && customer != null) {
            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
        }
        List<OrderDtlVo> orderDetails = OrderUtils.getBillingParameter(billings);
        List<OrderPlacingGoodsDtlVo> orderDtlList = OrderUtils.getBillingParameters(billings);
        //物流发货单
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this) != null && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)) {
            order.setShipper(PrincipalUtils.getId(this));
            order.setShipperName(PrincipalUtils.getName(this));
        }

        SaveOrderAsyncTask task = new SaveOrderAsyncTask(this, order, orderDetails, null, location, ops, orderDtlList, false, false, false);
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(isPrint));
        task.execute();

        showLoading(R.string.common_save_loading);
    }

    /**
     * Result handler shared by save and update; isPrint is the settlement screen's print choice.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {
        private boolean isPrint;

        public EditOrderAsyncTaskCallback(boolean isPrint) {
            this.isPrint = isPrint;
        }

        @Override
        public void action(AsyncTaskResult result) {
            int status = result.getStatus();
            // Any failure leaves the screen open with its entries for another try. The dirty-data
            // status gets its own message; other failures go through AsyncTaskUtils.
            if (status != AsyncTaskResult.SUCCESS) {
                if (status != AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA) {
                    AsyncTaskUtils.handleMessage(OrderGoodsDeliveryOrderActivity.this, result, Common.SAVE);
                } else {// 脏数据
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OrderGoodsDeliveryOrderActivity.this, result, R.string.update_dirty_data_error));
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("serializable", order);

                // Billings are stored on the application object before any finish path, so the
                // caller can read them.
                YkxApplication app = (YkxApplication) getApplication();
                // 存储BillingList
                app.setBillingsList(billings);

                // A live Bluetooth connection prints here after loading the salesman in mode 1. An
                // enabled board printer leaves printing to the caller through is_print true.
                // Otherwise the screen finishes with is_print false. Types 1 and 41, and 82
                // outside the board-printer branch, also send the finish broadcast.
                if (isPrint) {
                    if (PrintManager.isBluetoothConnection()) { // 蓝牙打印
                        orderDetailList = OrderUtils.getBillingParameter(billings);//打印订单
                        loadSalesmanForPrint(1);
                    } else if (PrintManager.isEnable(OrderGoodsDeliveryOrderActivity.this)) {//主板打印
                        if (orderType == 1 || orderType == 41) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }
                        finishWithResult(intent, true);
                    } else {
                        if (orderType == 1 || orderType == 41 || orderType == 82) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }
                        finishWithResult(intent, false);
                    }
                } else {
                    if (orderType == 1 || orderType == 41 || orderType == 82) {
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                    }
                    finishWithResult(intent, false);
                }
            }

            dismissLoading();
        }
    }

    /**
     * Stores the after-print mode that printAndFinish reads, then loads the order's operator. With
     * a null order nothing further happens.
     */
    private void loadSalesmanForPrint(int afterSaveMode) {
        OrderGoodsDeliveryOrderActivity.this.afterSaveMode = afterSaveMode;
        if (order != null) {
            loadSalesmanData(order.getOperator());//打印需要业务员信息
        }
    }

    /**
     * Copies the salesman's mobile onto the order and prints with the chosen parameters and
     * details. Mode 0 broadcasts finish and closes without a result; mode 1 returns the order,
     * broadcasting finish for type 1 and an update broadcast for every other type.
     */
    private void printAndFinish() {
        if (salesman != null && salesman.getMobile() != null) {
            order.setSalesmanPhone(salesman.getMobile());
        }

        PrintManager.printOrder(printParams, order, orderDetailList);
        if (afterSaveMode == 0) {
            dismissLoading();
            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("serializable", order);
            if (orderType == 1) {//新增
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
            } else {//修改
                //通知订单已更新
                intent.setAction("ue.ykx.broadcast.order.update");
                BroadcastManager.sendBroadcast(intent);
            }
            finishWithResult(intent, false);
        }
    }

    /**
     * Any failure clears salesman so an earlier one is not printed, and print-mode selection
     * continues either way.
     */
    public void loadSalesmanData(String employeeId) {
        LoadEnterpriseUserDetailAsyncTask task = new LoadEnterpriseUserDetailAsyncTask(this,employeeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                if(result != null) {
                    if(result.getStatus() == AsyncTaskResult.SUCCESS) {
                        salesman = result.getEnterpriseUser();
                    } else {
                        salesman = null;
                    }
                } else {
                    salesman = null;
                }
                choosePrintMode();
            }
        });

        task.execute();
    }

    /**
     * With no templates it prints straight away with null parameters. With one or more, it opens
     * the selector, whose choice arrives in onActivityResult under PRINT_MODE.
     */
    private void choosePrintMode() {
        printModeValues = getPrintModeVlaue();
        if (printModeValues == null || printModeValues.size() == 0) {
            printParams = null;
            printAndFinish();
        } else if (printModeValues != null && (printModeValues.size() == 1
                || printModeValues.size() > 1)) {
            startSelectorActivity(R.string.title_select_print_mode, StringUtils.EMPTY,
                    settingPrintMode(printModeValues), Common.PRINT_MODE);
        } else {
            printParams = null;
            printAndFinish();
        }
    }

    /**
     * The request code is also sent as the type extra.
     */
    private void startSelectorActivity(int title, String name, ArrayList<SelectorObject> selectorList, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorList);
        intent.putExtra("type", requestCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Adds the print flag and order id, sets RESULT_OK and closes; order must be non-null here.
     */
    private void finishWithResult(Intent intent, boolean isPrint) {
        intent.putExtra("is_print", isPrint);
        intent.putExtra("order_id", order.getId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to the tracing library, then keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Restart, resume, start and stop only bracket the default lifecycle calls with tracing
        // hooks.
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
