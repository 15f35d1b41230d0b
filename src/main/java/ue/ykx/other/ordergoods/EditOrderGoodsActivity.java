/*
 * Runs the screen that builds a new advance goods order or edits an existing one. onCreate reads
 * display settings and the caller's permissions. initView then binds views, adapters and the paged
 * goods list, and only after that does initData load the first goods page (load_type "add") or
 * rebuild the cart from the Intent's order lines. Keyboards and the detail screen write quantities
 * into BossPurchase entries in cartPurchases, which both list adapters read, and each change ends
 * in calculateTotal refreshing purchaseOrder's total and the status bar. Submitting converts the
 * cart into paid and gift line lists and runs a save or update task that finishes with RESULT_OK.
 */
package ue.ykx.other.ordergoods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SaveOrderPlacingAsyncTask;
import ue.core.biz.asynctask.UpdateOrderPlacingAsyncTask;
import ue.core.biz.entity.OrderPlacing;
import ue.core.biz.entity.Purchase;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.BossPurchase;
import ue.ykx.PurchaseUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.PurchaseCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 编辑预订货单
 */
@NBSInstrumented
@SuppressWarnings("unchecked")
public class EditOrderGoodsActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * UI
     */
    // 商品列表ListView
    private PullToRefreshSwipeMenuListView goodsListView;
    //统计栏
    private TextView goodsCountText, amountText, totalText;
    //购物车商品数量徽章
    private TextView cartCountBadge;
    //购物车按钮
    private ImageView cartIcon;
    //选择客户
    private TextView customerNameView;
    //选择所有商品/选中的订单商品
    private TextView allGoodsTab;
    //订货日期
    private TextView startTimeView;
    //订单总金额
    private EditText totalMoneyEdit;
    //品牌
    private TextView goodsBrandNameView;

    /**
     * 布局管理器
     */
    private LoadErrorViewManager loadErrorManager;    /*网络错误界面管理器*/
    /**
     * Opens the customer picker; its show call receives canSelectCustomer as its last argument, so
     * the billingOnlyMy check in onCreate decides what is passed here.
     */
    private SelectCustomerManager selectCustomerManager;
    /**
     * Opens the one-, two- and three-quantity keyboards used by both the goods list and the cart
     * rows; it is created at the start of initView, before any row can be tapped.
     */
    private NumberKeyboardManager numberKeyboardManager;
    /**
     * Built in initEditText around the search box and the list; cancelEdit is called first by
     * quantity taps, swipe actions and long presses.
     */
    private EditStatusManager editStatusManager;

    /**
     * 订货
     */
    // 下单
    private Purchase purchaseOrder;
    // 购物车商品信息
    private List<BossPurchase> cartPurchases;
    // 修改的订单原有商品信息
    private List<BossPurchase> orderPurchases;
    // 购物车适配器
    private PurchaseCartAdapter cartAdapter;

    //修改订单的
    private OrderPlacingVo orderPlacingVo;
    /**
     * mType is the Intent's load_type: "add" means a new order, and any other value means editing
     * orderPlacingVo. customerId and deliveryWarehouse start from the Intent and are replaced when
     * a customer is picked.
     */
    private String mType, customerName, customerId, deliveryWarehouse;
    /**
     * Goods ids of the cart at the moment startCart ran. It is kept as a field so the retry button
     * of a failed cart load can request the same ids again.
     */
    private List<String> goodsIdList;
    /**
     * Lines of the order being edited, read from the Intent's order_goods_list; stays null when
     * adding.
     */
    private List<OrderPlacingGoodsDtlVo> orderGoodsList;
    // 仓库id
    private String warehouseId, lastWarehouse;
    /**
     * 通用列表选择
     */
    // 商品品牌
    private List<String> goodsBrandNames;
    /**
     * Last SelectorObject built by settingSelectorData; each pass of its loop replaces it.
     */
    private SelectorObject selectorObject;
    /**
     * Brand choices for CommonSelectorActivity, with the please-select placeholder first; it stays
     * null until loadGoodsBrand succeeds.
     */
    private ArrayList<SelectorObject> selectorList;

    /**
     * 设置
     */
    private boolean priceChangeByLuQty;
    /**
     * Together with priceChangeByLuQty, it is forwarded to PlaceOrderGoodsThreeUnitActivity as
     * is_use_discount_rate and is_price_change_by_lu_qty.
     */
    private boolean useDiscountRate;
    // 商品价格类型
    private int priceType = 0;
    // 商品筛选类型
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    // 折扣率
    private BigDecimal discount = new BigDecimal(100);
    // 设置：是否显示货号
    private boolean showGoodsCode;
    // 设置：是否显示规格
    private boolean showGoodsSpec;
    /**
     * Read from the is_show_the_goods_image setting, which defaults to true; when it is false the
     * goods rows hide their image view entirely.
     */
    private boolean showGoodsImage;

    /**
     * 其它
     */
    //是否可以选择客户
    private boolean canSelectCustomer;
    // 是否隐藏更多信息
    private boolean moreInfoHidden;
    // 是否在购物车
    private boolean inCartMode;
    // 搜索商品关键字
    private String mKeyword;
    // 页码
    private int pageIndex;
    /**
     * Guards paged loads. It is set while a request with a non-zero loadMode runs, so another
     * scroll to the end or pull-up is ignored until the callback clears it; reloads from page 0
     * neither check nor set it.
     */
    private boolean loadingMore;
    // 点击锁定
    private boolean clickLocked;

    // 商品列表适配器
    public CommonAdapter<GoodsVo> mPurchasesAdapter;

    {
        // Initial state: the more-info panel is collapsed, customer selection is allowed until a
        // billingOnlyMy permission is found, and the plain goods list is shown rather than the
        // cart.
        moreInfoHidden = true;
        canSelectCustomer = true;
        inCartMode = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing brackets the whole creation: it starts here and activityCreateEndIns ends it
        // after initData.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order_goods);

        // Display settings come from the "user" preferences: spec and code default to off, and
        // images default to on.
        showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        showGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        // priceType decides which price a goods row shows. The row adapter compares it with 22,
        // and every other value takes the other branch.
        priceType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type",
                "set_order_goods_price_type_select", 0);
        List<RoleAppPermission> roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(roleAppPermissions)) {
            for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                // Customer selection is turned off by any non-null permission whose code equals
                // billingOnlyMy, and the loop stops at the first match. An empty or null list
                // leaves selection on.
                if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.billingOnlyMy)) {
                    canSelectCustomer = false;
                    break;
                }
            }
        }

        // initView must run before initData. initData writes into views that bindViews looks up,
        // and it calls startCart and calculateTotal, which need the adapters and list set up in
        // initView.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        numberKeyboardManager = new NumberKeyboardManager(this);
        selectCustomerManager = new SelectCustomerManager(this, false);
        showBackKey();
        loadGoodsBrand();

        bindViews();
        initAdapters();
        initListView();
        initClick();
        initEditText();
        refreshStatusBar();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // purchaseOrder holds the cart money total. calculateTotal writes it, and refreshStatusBar
        // and submitOrder read it, so it must exist before any cart change. The operator is the
        // signed-in user.
        if (purchaseOrder == null) {
            purchaseOrder = new Purchase();
            purchaseOrder.setOperator(PrincipalUtils.getId(this));
            purchaseOrder.setOperatorName(PrincipalUtils.getName(this));
        }
        // The cart always starts empty; in edit mode it is filled from the saved order lines
        // below.
        cartPurchases = new ArrayList<>();
        Intent intent = getIntent();
        orderPlacingVo = (OrderPlacingVo) intent.getSerializableExtra("order_placing");
        mType = intent.getStringExtra("load_type");
        customerName = intent.getStringExtra("customer_name");
        customerNameView.setText(customerName);
        customerId = intent.getStringExtra("customer_id");
        lastWarehouse = PrincipalUtils.getLastWarehouse(this);
        // The warehouse extra is the customer's delivery warehouse; loadingData uses it only when
        // no last warehouse is stored for the user.
        deliveryWarehouse = intent.getStringExtra("warehouse");
        // When an existing order is passed, its date, brand and total replace the defaults set in
        // bindViews, so the total box starts at the saved amount.
        if (orderPlacingVo != null) {  //修改
            startTimeView.setText(DateFormatUtils.format(orderPlacingVo.getOrderDate()));
            goodsBrandNameView.setText(ObjectUtils.toString(orderPlacingVo.getGoodsBrandName()));
            totalMoneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(orderPlacingVo.getTotalMoney()));
        }
        // Adding shows the first goods page. Any other load_type is treated as editing: the cart
        // is rebuilt from the order lines and no goods page is loaded here.
        if (mType.equals("add")) {
            setTitle(R.string.title_edit_order_goods);
            loadingData(0);
        } else {
            setTitle(R.string.title_update_edit_order_goods);
            // The Intent carries the saved lines as a serialized list; when it is absent,
            // orderPurchases stays empty and the cart is not opened.
            orderGoodsList = (List<OrderPlacingGoodsDtlVo>) intent.getSerializableExtra("order_goods_list");
            orderPurchases = new ArrayList<>();
            if (orderGoodsList != null) {
                for (OrderPlacingGoodsDtlVo orderGoods : orderGoodsList) {
                    // Looks in orderPurchases first, so several lines of the same goods, for
                    // example a paid big-unit line and a gift small-unit line, merge into one
                    // BossPurchase.
                    BossPurchase orderPurchase = findOrCreatePurchase(orderGoods.getGoods());
                    PurchaseDtlVo purchaseDtl = new PurchaseDtlVo();
                    purchaseDtl.setGoodsName(orderGoods.getGoodsName());
                    purchaseDtl.setGoodsCode(orderGoods.getGoodsCode());
                    purchaseDtl.setBarcode(orderGoods.getBarcode());
                    purchaseDtl.setGoods(orderGoods.getGoods());
                    purchaseDtl.setUnit(orderGoods.getUnit());
                    purchaseDtl.setGoodsLuUnit(orderGoods.getLuUnit());
                    purchaseDtl.setGoodsMidUnit(orderGoods.getMidUnit());
                    purchaseDtl.setGoodsSaleMode(orderGoods.getSaleMode());
                    purchaseDtl.setHeaderImageUrl(orderGoods.getHeaderImageUrl());
                    purchaseDtl.setSpec(orderGoods.getSpec());
                    // Qty, price and money pass through formatToDecimal with 4 places and back
                    // into BigDecimal. Cost and purchase fields get the same values, so the
                    // keyboards open on the saved numbers.
                    purchaseDtl.setQty(new BigDecimal(NumberFormatUtils.formatToDecimal(orderGoods.getQty(), 4)));
                    purchaseDtl.setCostPrice(new BigDecimal(NumberFormatUtils.formatToDecimal(orderGoods.getPrice(), 4)));
                    purchaseDtl.setPurchaseQty(new BigDecimal(NumberFormatUtils.formatToDecimal(orderGoods.getQty(), 4)));
                    purchaseDtl.setPurchasePrice(new BigDecimal(NumberFormatUtils.formatToDecimal(orderGoods.getPrice(), 4)));
                    purchaseDtl.setPurchaseUnit(orderGoods.getUnit());
                    purchaseDtl.setMoney(new BigDecimal(NumberFormatUtils.formatToDecimal(orderGoods.getMoney(), 4)));
                    purchaseDtl.setId(orderGoods.getId());
                    // Picks the slot for the line. A unit equal to luUnit under bulk, entire or
                    // three-unit sale mode goes to the big slot; a unit equal to midUnit under
                    // three-unit mode goes to the center slot; every other line goes to the small
                    // slot. Non-zero money makes it a purchase line and zero money a gift.
                    // Example: a bulkSales line in luUnit with money 0 becomes giftBig.
                    if (StringUtils.equals(orderGoods.getUnit(), orderGoods.getLuUnit()) && orderGoods.getSaleMode() != null && (orderGoods.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderGoods.getSaleMode().equals(Goods.SaleMode.entireSales) || orderGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        if (NumberUtils.isNotZero(purchaseDtl.getMoney())) {
                            orderPurchase.setPurchaseDtlBig(purchaseDtl);
                        } else {
                            orderPurchase.setGiftBig(purchaseDtl);
                        }
                    } else if (StringUtils.equals(orderGoods.getUnit(), orderGoods.getMidUnit()) && orderGoods.getSaleMode() != null && orderGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        if (NumberUtils.isNotZero(purchaseDtl.getMoney())) {
                            orderPurchase.setPurchaseDtlCenter(purchaseDtl);
                        } else {
                            orderPurchase.setGiftCenter(purchaseDtl);
                        }
                    } else {
                        if (NumberUtils.isNotZero(purchaseDtl.getMoney())) {
                            orderPurchase.setPurchaseDtlSmall(purchaseDtl);
                        } else {
                            orderPurchase.setGiftSmall(purchaseDtl);
                        }
                    }
                    // The same BossPurchase comes back for each line of one goods, so this check
                    // keeps one entry per goods.
                    if (!orderPurchases.contains(orderPurchase)) {
                        orderPurchases.add(orderPurchase);
                    }
                }
                // The edited order's purchases become the initial cart. startCart loads their
                // goods data and switches to the cart view, and calculateTotal fills the money
                // total and the status bar.
                if (orderPurchases != null) {
                    cartPurchases.addAll(orderPurchases);
                    startCart(1);
                    calculateTotal();
                }
            }
        }
    }

    /**
     * 获取视图
     */
    private void bindViews() {
        // The small title text shows the customer name and also opens the customer picker from
        // onClick.
        customerNameView = (TextView) findViewById(R.id.txt_title_small);
        customerNameView.setVisibility(View.VISIBLE);
        goodsCountText = (TextView) findViewById(R.id.txt_set_entry_num_bp);      //购物车总览数字
        totalText = (TextView) findViewById(R.id.txt_total_colon_bp);
        amountText = (TextView) findViewById(R.id.txt_amount_bp);
        cartCountBadge = (TextView) findViewById(R.id.txt_set_entry_num0_bp);     //购物车按钮上的数字
        goodsCountText = (TextView) findViewById(R.id.txt_set_entry_num_bp);
        amountText = (TextView) findViewById(R.id.txt_amount_bp);
        totalText = (TextView) findViewById(R.id.txt_total_colon_bp);
        cartIcon = (ImageView) findViewById(R.id.iv_cart_dp);
        startTimeView = (TextView) findViewById(R.id.txt_start_time_dp);
        // The order date defaults to today in yyyyMmDd format, and initData replaces it for an
        // existing order. submitOrder parses this text with yyyy-MM-dd.
        startTimeView.setText(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now(), DateFormatUtils.yyyyMmDd)));
        allGoodsTab = (TextView) findViewById(R.id.tv_all_dp);
        allGoodsTab.setTextColor(getResources().getColor(R.color.order_selected_text));
        allGoodsTab.setBackgroundResource(R.drawable.btn_select_goods_on);
        totalMoneyEdit = (EditText) findViewById(R.id.et_edit_order_amount);
        goodsBrandNameView = (TextView) findViewById(R.id.txt_goods_brand_name);
        // Limits the total-amount box to price input.
        FieldLengthLimit.setPriceInput(totalMoneyEdit);
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {
        // Renders goods rows for the plain list mode. Each row shows stock text, image, name,
        // code, optional spec and either the goods' cart state or its list price.
        mPurchasesAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing_bp) {
            @Override
            public void convert(final int position, ViewHolder holder, final GoodsVo goodsVo) {
                //设置商品默认图
                BigDecimal price;
                String unit;
                // The default image is set first, so a recycled row shows it until setImageUrl
                // loads this goods' picture.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                bindQtyText(holder, goodsVo.getSaleMode(), goodsVo.getQty(), goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());
                // The goods id is passed along with the URL to setImageUrl.
                if (showGoodsImage) {
                    holder.setImageUrl(R.id.iv_icon, goodsVo.getHeaderImageUrl(), goodsVo.getId());
                } else {
                    holder.setVisibility(R.id.iv_icon, View.GONE);
                }
                holder.setText(R.id.txt_goods_name, goodsVo.getName());
                if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                    holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                    holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                }
                // With showGoodsCode the code is preferred and the barcode is used only when the
                // code is empty; otherwise the barcode is preferred and the code is the fallback.
                if (showGoodsCode) {
                    if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                        holder.setText(R.id.txt_goods_code, goodsVo.getCode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                    }
                } else {
                    if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                        holder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                    } else {
                        holder.setText(R.id.txt_goods_code, goodsVo.getCode());
                    }
                }
                if (showGoodsSpec) {
                    holder.setText(R.id.txt_type_brand_spec, goodsVo.getSpec());
                } else {
                    holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                }
                // Price and unit for goods not yet in the cart. When priceType is 22, entireSales
                // goods show luPrice and luUnit and other modes the base price and unit; for any
                // other priceType, sparePartsSales goods show the base price and unit and other
                // modes luPrice and luUnit. Without a sale mode the base price is used, with
                // luUnit only for package-promotion goods. Example: a bulkSales goods with
                // priceType 0 shows luPrice per luUnit.
                if (goodsVo.getSaleMode() != null) {
                    if (priceType == 22) {
                        price = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuPrice() : goodsVo.getPrice();
                        unit = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuUnit() : goodsVo.getUnit();
                    } else {
                        price = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo.getLuPrice();
                        unit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                    }
                } else {
                    price = goodsVo.getPrice();
                    unit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                }

                // bindPriceView replaces this list price with the purchase price and quantities
                // when the goods already has paid lines in the cart.
                bindPriceView(holder, goodsVo.getId(), price, unit);

                // Tapping the quantity area opens the editor that fits the goods' sale mode.
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        editStatusManager.cancelEdit();
                        if (!clickLocked && goodsVo != null) {
                            // Resets the stored discount value under the "num" preferences to 0
                            // before each quantity edit.
                            SharedPreferencesUtils.putInt(getContext(), "num", "discount", 0);

                            // threeUnitSales and entireSales goods start from a purchase seeded
                            // with the big-unit line, and other modes from one seeded with the
                            // small-unit line; an existing cart purchase is reused either way. A
                            // new purchase enters the cart only when a keyboard confirms a
                            // quantity.
                            BossPurchase purchase;
                            if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                purchase = findOrCreateBigUnitPurchase(goodsVo.getId(), goodsVo);
                            } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                purchase = findOrCreateBigUnitPurchase(goodsVo.getId(), goodsVo);
                            } else {
                                purchase = findOrCreateSmallUnitPurchase(goodsVo.getId(), goodsVo);
                            }
                            // Keyboard choice: goods that are not spare parts and have a non-zero
                            // luPrice get the three-, two- or one-quantity keyboard by sale mode.
                            // Spare-part goods with a non-zero base price get the one-quantity
                            // keyboard. Goods with no usable price open the full detail screen
                            // instead.
                            if (goodsVo.getSaleMode() != null && !goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) && NumberUtils.isNotZero(goodsVo.getLuPrice())) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    //三单位
                                    showThreeUnitKeyboard(purchase, goodsVo);
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    // 双单位
                                    showDoubleUnitKeyboard3(purchase, goodsVo);
                                } else {
                                    // 单整输入框
                                    showSingleUnitKeyboard3(purchase, goodsVo);
                                }
                            } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) && NumberUtils.isNotZero(goodsVo.getPrice())) {
                                // 单散输入框
                                showSingleUnitKeyboard3(purchase, goodsVo);
                            } else {
                                // 无单位
                                openThreeUnitActivity(purchase, goodsVo);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // Tapping the image fetches the goods' image list and opens the large-image viewer
                // when it holds any URL.
                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadGoodsImages(goodsVo.getId());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        };

        // Cart rows delegate quantity edits to the same keyboards as the goods list, so both views
        // change the same BossPurchase objects in cartPurchases.
        cartAdapter = new PurchaseCartAdapter(this, R.layout.item_cart, new PurchaseCartAdapter.PurchaseCartCallback() {
            @Override
            public void showTripleUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
                showThreeUnitKeyboard(purchase, goodsVo);
            }

            @Override
            public void showDoubleUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
                showDoubleUnitKeyboard3(purchase, goodsVo);
            }

            @Override
            public void showSingleUnitKeyboard(BossPurchase purchase, GoodsVo goodsVo) {
                showSingleUnitKeyboard3(purchase, goodsVo);
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // The error view manager wraps the list, so a failed load can replace it with an error
        // message and a retry button.
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_edit_order);
        loadErrorManager = new LoadErrorViewManager(this, goodsListView);
        goodsListView.setAdapter(mPurchasesAdapter);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page,
        // through onRefreshListener.
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setMenuCreator(mSwipeMenuCreator);
        goodsListView.setOnRefreshListener(onRefreshListener);
        goodsListView.setShowBackTop(true);
        goodsListView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
        // Reaching the last row also loads the next page; loadingMore drops the call if a page
        // request is already running.
        goodsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * All these views route to this activity's onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.tb_more, this);
        setViewClickListener(R.id.txt_title_small, this);
        setViewClickListener(R.id.txt_start_time_dp, this);
        setViewClickListener(R.id.tv_all_dp, this);
        setViewClickListener(R.id.iv_cart_dp, this);
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.txt_goods_brand_name, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // The cart cannot be opened while it is empty. Otherwise startCart switches the list
            // to cart rows, and it does nothing if cart mode is already on.
            case R.id.iv_cart_dp://打开购物车
                if (CollectionUtils.isEmpty(cartPurchases)) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    break;
                }
                startCart(1);
                break;
            // Toggles the extra info panel and flips the arrow icon; moreInfoHidden tracks the
            // current state.
            case R.id.tb_more://更多信息
                View view = findViewById(R.id.view_icon);
                if (moreInfoHidden) {
                    findViewById(R.id.layout_more_info).setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.mipmap.green_arrows_top);
                    moreInfoHidden = false;
                } else {
                    findViewById(R.id.layout_more_info).setVisibility(View.GONE);
                    view.setBackgroundResource(R.mipmap.green_arrows_bottom);
                    moreInfoHidden = true;
                }
                break;
            // The picker callback copies name, delivery warehouse and id from the chosen customer.
            // It returns true in every case, and a null customer changes nothing.
            case R.id.txt_title_small://客户
                selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            customerNameView.setText(ObjectUtils.toString(customer.getName()));
                            deliveryWarehouse = ObjectUtils.toString(customer.getDeliveryWarehouse());
                            customerId = ObjectUtils.toString(customer.getId());
                        }
                        return true;
                    }
                }, -1, true, canSelectCustomer);
                break;
            // The picked date is shown as text and also stored as the view's tag, as the
            // millisecond time of that day's last second. submitOrder reads only the text.
            case R.id.txt_start_time_dp://开始时间
                DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView textView) {
                        textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        textView.setText(DateFormatUtils.format(date));
                    }
                });
                break;
            // Returns from the cart to the full goods list; in list mode only the tab styling is
            // refreshed.
            case R.id.tv_all_dp://所有商品
                toggleCart();
                break;
            case R.id.tv_finish://提交订单
                // The button is disabled at once so a second tap cannot submit again. Each early
                // exit enables it again, and the save and update callbacks enable it when the
                // request ends.
                findViewById(R.id.tv_finish).setEnabled(false);
                if (CollectionUtils.isEmpty(cartPurchases)) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    findViewById(R.id.tv_finish).setEnabled(true);
                    break;
                }
                // When the employee record has bound brands, getLastBrand returns them as one
                // string, and the chosen brand text must be a substring of it. Example: bound
                // "A,B" with "A" selected goes straight to submitOrder; an empty or non-matching
                // brand shows the warning dialog.
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastBrand(this))) {
                    String GoodsBrandName = goodsBrandNameView.getText().toString();//选择的品牌
                    if (StringUtils.isEmpty(GoodsBrandName) || (StringUtils.isNotEmpty(GoodsBrandName) && !PrincipalUtils.getLastBrand(this).contains(GoodsBrandName))) {
                        // Yes closes the loading dialog and opens the brand selector, and the
                        // order is not sent; No submits with the current brand anyway.
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "您员工档案中绑定的有品牌【" + PrincipalUtils.getLastBrand(this) + "】，请确认是否选择自己所归属品牌后再提交？若不选择自己所归属品牌，提交后会导致无法查看该预订货单。", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int resID) {
                                switch (resID) {
                                    case R.id.tv_yes:
                                        dismissLoading();
                                        startSelector(R.string.title_select_goods_brand_name, goodsBrandNameView.getText().toString(), selectorList, Common.GOODS_BRAND_NAME);
                                        break;
                                    case R.id.tv_no:
                                        submitOrder();
                                        break;
                                }
                            }
                        });
                        // The dialog does not block, so the button is enabled again right away and
                        // submission waits for the dialog choice.
                        findViewById(R.id.tv_finish).setEnabled(true);
                        break;
                    }
                }
                // Reached when no brand is bound or the chosen brand matches.
                submitOrder();
                break;
            // Opens the brand selector; the chosen name arrives in onActivityResult under
            // Common.GOODS_BRAND_NAME.
            case R.id.txt_goods_brand_name:
                startSelector(R.string.title_select_goods_brand_name, goodsBrandNameView.getText().toString(), selectorList, Common.GOODS_BRAND_NAME);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 打开商品编辑界面
     */
    private void openThreeUnitActivity(BossPurchase purchase, GoodsVo goodsVo) {
        // Passes the purchase, the goods, the two flags and the discount text to
        // PlaceOrderGoodsThreeUnitActivity with is_order_placing set.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_price_change_by_lu_qty", priceChangeByLuQty);
        bundle.putBoolean("is_use_discount_rate", useDiscountRate);
        bundle.putSerializable("goods", goodsVo);
        bundle.putSerializable("purchase", purchase);
        bundle.putString("discount", ObjectUtils.toString(discount)); // 折扣率
        bundle.putBoolean("is_order_placing", true);
        // The edited purchase comes back under "purchase" with request code 148, and
        // handleCartResult merges it into the cart.
        startActivityForResult(PlaceOrderGoodsThreeUnitActivity.class, bundle, 148);
    }

    /**
     * 查找或者新建下单
     */
    private BossPurchase findOrCreatePurchase(String goodsId) {
        // Used only while rebuilding an edited order: it returns the existing entry for the goods,
        // or a blank one that initData fills and adds.
        BossPurchase bossPurchase = findOrderPurchase(goodsId);
        return bossPurchase == null ? new BossPurchase() : bossPurchase;
    }

    /**
     * 在订单原有商品中查找
     */
    private BossPurchase findOrderPurchase(String goodsId) {
        // Needs orderPurchases to be non-null, which is why initData creates it before its loop.
        // The first entry with a matching goods id is returned.
        for (BossPurchase purchase : orderPurchases) {
            if (StringUtils.equals(purchase.getGoodsId(), goodsId)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * 通用列表选择
     */
    private void startSelector(int resId, String selectedName, ArrayList<SelectorObject> arrayList, int request) {
        // CommonSelectorActivity receives the title resource, the current name and the choice
        // list; its result comes back with the request code given here.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", resId);
        intent.putExtra("name", selectedName);
        intent.putExtra("selector", arrayList);
        startActivityForResult(intent, request);
    }

    /**
     * 下单
     */
    private void submitOrder() {
        // The order amount is the amount typed into the total box, not the cart sum. An empty or
        // zero value stops submission and enables the button again.
        BigDecimal money = NumberUtils.toBigDecimal(ObjectUtils.toString(totalMoneyEdit.getText()));
        if (StringUtils.isEmpty(totalMoneyEdit.getText().toString()) || !NumberUtils.isNotZero(money)) {
            ToastUtils.showLong("本次订货额不能为空或者为0！");
            findViewById(R.id.tv_finish).setEnabled(true);
            return;
        }

        // Builds the order header: customer, typed total, brand, date, zero delivered, received
        // and unused money, and the enabled flag.
        OrderPlacing orderPlacing = new OrderPlacing();
        Date orderDate = null;
        String goodsBrandName = null;
        // The please-select placeholder text means no brand, which is sent as null.
        boolean isBrandName = goodsBrandNameView.getText().toString().equals(getString(R.string.please_select));
        if (!isBrandName) {
            goodsBrandName = ObjectUtils.toString(goodsBrandNameView.getText());
        }
        // The date text is parsed with yyyy-MM-dd; if parsing fails the stack trace is printed and
        // the order is sent with a null date.
        try {
            orderDate = DateUtils.parseDate(ObjectUtils.toString(startTimeView.getText()), "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // ObjectUtils.toString turns the customer id into text before it is stored.
        orderPlacing.setCustomer(ObjectUtils.toString(customerId));
        orderPlacing.setTotalMoney(money);
        orderPlacing.setGoodsBrandName(goodsBrandName);
        orderPlacing.setOrderDate(orderDate);
        orderPlacing.setDeliverMoney(BigDecimal.ZERO);
        orderPlacing.setReceiptMoney(BigDecimal.ZERO);
        orderPlacing.setUnusedMoney(BigDecimal.ZERO);
        if (purchaseOrder != null) {
            // goodsMoney is the cart sum from calculateTotal, while totalMoney is the typed
            // amount, so the two may differ. The code is copied from purchaseOrder as well.
            orderPlacing.setGoodsMoney(purchaseOrder.getTotalMoney());
            orderPlacing.setCode(purchaseOrder.getCode());
        }
        orderPlacing.setEnable(true);

        // 转换新单据参数
        List<OrderPlacingGoodsDtlVo> orderGoodsList = OrderUtils.getOrderPlacingGoodsParameter(cartPurchases);
        List<OrderPlacingGoodsDtlVo> giftGoodsList = OrderUtils.getOrderPlacingGoodsGiftParameter(cartPurchases);
        showLoading();
        // A new order is saved. In edit mode the header takes the original order's id and current
        // enterprise user, so the update targets that order.
        if (mType.equals("add")) {
            saveOrder(orderPlacing, orderGoodsList, giftGoodsList);
        } else {
            orderPlacing.setCurrentEnterpriseUser(ObjectUtils.toString(orderPlacingVo.getCurrentEnterpriseUser()));
            orderPlacing.setId(ObjectUtils.toString(orderPlacingVo.getId()));
            updateOrder(orderPlacing, orderGoodsList, giftGoodsList);
        }
    }

    /**
     * 添加订单
     */
    private void saveOrder(final OrderPlacing orderPlacing, final List<OrderPlacingGoodsDtlVo> orderGoodsList, final List<OrderPlacingGoodsDtlVo> giftGoodsList) {
        // On success the screen returns RESULT_OK with an empty Intent and closes; on failure
        // AsyncTaskUtils reports the error and the user stays on this screen.
        SaveOrderPlacingAsyncTask saveOrderPlacingAsyncTask = new SaveOrderPlacingAsyncTask(this, orderPlacing, orderGoodsList, giftGoodsList);
        saveOrderPlacingAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditOrderGoodsActivity.this, result, Common.SAVE);
                } else {
                    Intent intent = new Intent();
                    EditOrderGoodsActivity.this.setResult(Activity.RESULT_OK, intent);
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditOrderGoodsActivity.this, result, R.string.save_success));
                    finish();
                }
                // In both outcomes the submit button is enabled again and the loading dialog
                // closed.
                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        saveOrderPlacingAsyncTask.execute();
    }

    /**
     * 修改订单
     */
    private void updateOrder(final OrderPlacing orderPlacing, final List<OrderPlacingGoodsDtlVo> orderGoodsList, final List<OrderPlacingGoodsDtlVo> giftGoodsList) {
        // Follows the same flow as saveOrder, using UPDATE for error handling and update_success
        // for the toast.
        UpdateOrderPlacingAsyncTask updateOrderPlacingAsyncTask = new UpdateOrderPlacingAsyncTask(this, orderPlacing, orderGoodsList, giftGoodsList);
        updateOrderPlacingAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditOrderGoodsActivity.this, result, Common.UPDATE);
                } else {
                    Intent intent = new Intent();
                    EditOrderGoodsActivity.this.setResult(Activity.RESULT_OK, intent);
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditOrderGoodsActivity.this, result, R.string.update_success));
                    finish();
                }
                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        updateOrderPlacingAsyncTask.execute();
    }

    /**
     * 搜索商品
     */
    private void initEditText() {
        // The scan icon is shown while the search box is empty.
        EditText et_find = (EditText) findViewById(R.id.et_find);
        if (StringUtils.isEmpty(et_find.getText().toString())) {
            findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        }
        // In cart mode the keyword filters cartPurchases locally by substring of name, code or
        // barcode, and an empty keyword restores the whole cart. In list mode the keyword is
        // stored and page 0 is reloaded from the server. Example: keyword "12" keeps a cart entry
        // whose barcode contains "12".
        et_find.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                if (inCartMode) {
                    if (StringUtils.isNotEmpty(mKeyword)) {
                        List<BossPurchase> list = new ArrayList<>();
                        if (cartPurchases != null && cartPurchases.size() > 0) {
                            for (BossPurchase bossPurchase : cartPurchases) {
                                if ((StringUtils.isNotEmpty(bossPurchase.getGoodsName()) && bossPurchase.getGoodsName().contains(mKeyword)) || (StringUtils.isNotEmpty(bossPurchase.getCode()) && bossPurchase.getCode().contains(mKeyword)) || (StringUtils.isNotEmpty(bossPurchase.getBarcode()) && bossPurchase.getBarcode().contains(mKeyword))) {
                                    list.add(bossPurchase);
                                }
                                cartAdapter.notifyDataSetChanged(list);
                            }
                        }
                    } else {
                        cartAdapter.notifyDataSetChanged(cartPurchases);
                    }
                } else {
                    // mKeyword is passed into LoadGoodsListAsyncTask, so the server applies the
                    // filter.
                    loadingData(0);
                }
            }
        });
        et_find.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, et_find, goodsListView, true);
    }

    /**
     * 加载商品品牌
     */
    public void loadGoodsBrand() {
        // Runs once from initView. On success the brand list starts with the please-select
        // placeholder, which submitOrder treats as no brand, and selectorList is then rebuilt from
        // it.
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditOrderGoodsActivity.this, result, Common.LOAD);
                } else {
                    goodsBrandNames = new ArrayList<>();
                    goodsBrandNames.add(getString(R.string.please_select));
                    goodsBrandNames.addAll(result.getGoodsBrands());
                    settingSelectorData();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载列表商品
     */
    private void loadingData(final int loadMode) {
        // loadMode 0 is a full reload and skips the busy check; any other mode is a page load,
        // refused while loadingMore is set.
        if (loadMode != 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }

        // Employee-bound brands, stored as one comma-separated string, become the brand filter;
        // with none bound the filter is null. Example: "A,B" filters the goods to brands A and B.
        List<String> goodsBrandNames = null;
        String customerBrand = PrincipalUtils.getLastBrand(this);//员工绑定的品牌
        if (StringUtils.isNotEmpty(customerBrand)) {
            goodsBrandNames = new ArrayList<>();
            String[] brand = customerBrand.split(",");
            if (!(brand == null || brand.length <= 0)) {
                for (String b : brand) {
                    goodsBrandNames.add(b);
                }
            }
        }

        // The user's last warehouse wins, and the customer's delivery warehouse is used only when
        // it is empty. warehouseId is kept and reused by loadCartGoods.
        if (StringUtils.isNotEmpty(lastWarehouse)) {
            warehouseId = lastWarehouse;
        } else {
            warehouseId = deliveryWarehouse;
        }

        //获取商品信息
        LoadGoodsListAsyncTask loadGoodsListAsyncTask = new LoadGoodsListAsyncTask(this, loadMode, goodsBrandNames, customerId,
                warehouseId, goodsSelectType, mKeyword, false, null, null);
        loadGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, loadMode, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> result, int pageSize) {
                // Only page loads set loadingMore, so only they clear it here.
                if (loadMode != 0) {
                    loadingMore = false;
                }
                // Modes 0 and -1 replace the rows and reset pageIndex to 1; other modes append and
                // advance pageIndex by the pageSize the callback reports. Example: pageIndex 1 and
                // pageSize 20 make the next page request use 21.
                if (loadMode == 0 || loadMode == -1) {
                    mPurchasesAdapter.notifyDataSetChanged(result);
                    pageIndex = 1;
                } else {
                    mPurchasesAdapter.addItems(result);
                    pageIndex = pageIndex + pageSize;
                }
                //下拉刷新动画效果
                goodsListView.onRefreshComplete();
                // A null result leaves any error view showing; the refresh animation and the
                // loading dialog end either way.
                if (result != null) {
                    //销毁网络错误界面
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                //加载错误界面显示
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry shows the loading dialog and starts again from page 0.
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadGoodsListAsyncTask.execute();
    }

    /**
     * 加载商品中的大图集合
     */
    private void loadGoodsImages(String goodsId) {
        // The task is created with isShow true and the goods id.
        boolean isShow = true;
        LoadImageListAsyncTask loadImageListAsyncTask = new LoadImageListAsyncTask(this, isShow, goodsId);
        loadImageListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                // A failed status reports the error. On success only non-empty source URLs are
                // kept, and the viewer opens when any remain, otherwise a no-image toast appears.
                // A null result shows the loading-failure toast, and the loading dialog closes in
                // every case.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getContext(), result, Common.LOAD, null);
                    } else {
                        List<Image> images = new ArrayList<>();
                        images = result.getImageList();
                        if (CollectionUtils.isNotEmpty(images)) {
                            ArrayList<String> stringList = new ArrayList<>();
                            int length = images.size();
                            for (int i = 0; i < length; i++) {
                                String imageUrl = images.get(i).getSourceUrl();
                                if (StringUtils.isNotEmpty(imageUrl)) {
                                    stringList.add(imageUrl);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(stringList)) {
                                selectLargeImage(stringList);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), result, R.string.no_image_data));
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), result, R.string.no_image_data));
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getContext(), result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadImageListAsyncTask.execute();
    }

    /**
     * 商品大图详细界面
     */
    private void selectLargeImage(ArrayList<String> goodsImageUrlArrayList) {
        // Sends the URL list under goods_image_url to SelectGoodsImageActivity.
        Bundle extras = new Bundle();
        extras.putStringArrayList("goods_image_url", goodsImageUrlArrayList);
        startActivityForResult(SelectGoodsImageActivity.class, extras);
    }

    /**
     * 通用列表选择数据(商品品牌)
     */
    public void settingSelectorData() {
        // Rebuilds selectorList from scratch, one SelectorObject per brand name in order; with no
        // names the old list is kept.
        if (CollectionUtils.isNotEmpty(goodsBrandNames)) {
            selectorList = new ArrayList<>();
            for (int i = 0; i < goodsBrandNames.size(); i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(goodsBrandNames.get(i));
                selectorList.add(selectorObject);
            }
        }
    }

    /**
     * 从购物车切回所有商品
     */
    private void toggleCart() {
        // Acts only in cart mode: it restores the goods adapter and its swipe menu, clears cart
        // mode, attaches the search listener again and reloads page 0 with the current keyword.
        if (inCartMode) {
            goodsListView.setAdapter(mPurchasesAdapter);
            goodsListView.setMenuCreator(mSwipeMenuCreator);
            mPurchasesAdapter.notifyDataSetChanged();
            refreshStatusBar();
            inCartMode = false;
            initEditText();
            loadingData(0);
        }
        // Tab styling always follows inCartMode, including when nothing changed.
        updateCartTabStyle();
    }

    private void loadCartGoods(final List<String> goodsIdList) {
        // Loads goods data for the cart's ids with loadMode -1 in the current warehouse, so cart
        // rows can show goods details next to each purchase.
        LoadGoodsListAsyncTask loadGoodsListAsyncTask = new LoadGoodsListAsyncTask(this, -1, goodsIdList, ObjectUtils.toString(warehouseId), null, null, null, null);
        loadGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> result, int pageSize) {
                // With a result, the list switches to the cart adapter and the cart swipe menu;
                // the adapter gets the goods data, the spec setting and cartPurchases to show.
                if (result != null) {
                    goodsListView.setAdapter(cartAdapter);
                    goodsListView.setMenuCreator(cartSwipeMenuCreator);
                    cartAdapter.initGoods(result);
                    cartAdapter.initParameter(showGoodsSpec);
                    cartAdapter.notifyDataSetChanged(cartPurchases);
                }
                // Cart mode stays set whether or not a result arrived; startCart had already set
                // it before the request.
                inCartMode = true;
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                //加载错误界面显示
                loadErrorManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // Retry reuses the goodsIdList field that startCart stored.
                        loadCartGoods(EditOrderGoodsActivity.this.goodsIdList);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadGoodsListAsyncTask.execute();
    }

    private void startCart(int pageFlag) {
        // Returns at once in cart mode, so opening the cart twice starts only one load.
        if (inCartMode) {
            return;
        }
        showCancelableLoading(R.string.common_loading);
        goodsIdList = new ArrayList<>();
        clickLocked = false;
        // goodsIdList is recomputed from the current cart, one id per purchase in cart order.
        goodsIdList = collectGoodsIds(cartPurchases);
        loadCartGoods(goodsIdList);
        // inCartMode is set before the load finishes, so further taps on the cart icon return
        // early here.
        inCartMode = true;
        updateCartTabStyle();
    }

    /**
     * 键盘处理
     */
    /*三单位数量输入*/
    private void showThreeUnitKeyboard(final BossPurchase purchase, final GoodsVo goodsVo) {
        // Uses the purchase's existing big, center and small lines, or fresh ones built from
        // goodsVo by OrderGoodsDtlUtils. Fresh lines are attached to the purchase only when the
        // keyboard confirms.
        final PurchaseDtlVo purchaseDtlBig = purchase.getPurchaseDtlBig() != null ? purchase.getPurchaseDtlBig() : OrderGoodsDtlUtils.getPurchaseDtlBig(goodsVo);
        final PurchaseDtlVo purchaseDtlCenter = purchase.getPurchaseDtlCenter() != null ? purchase.getPurchaseDtlCenter() : OrderGoodsDtlUtils.getPurchaseDtlCenter(goodsVo);
        final PurchaseDtlVo purchaseDtlSmall = purchase.getPurchaseDtlSmall() != null ? purchase.getPurchaseDtlSmall() : OrderGoodsDtlUtils.getPurchaseDtlSmall(goodsVo);

        numberKeyboardManager.showThreeKeyboard(goodsVo.getId(), purchaseDtlBig, purchaseDtlCenter, purchaseDtlSmall, new ThreeKeyboardFragment.Callback() {
            @Override
            public boolean callback(String luQty, String midQty, String qty, String remark) {
                // If all three fields are empty nothing changes. Otherwise all three quantities
                // are written, and the purchase is removed when every quantity is zero or added to
                // the cart when any is not. Example: luQty "2" writes 2 to the big line and adds
                // the purchase.
                if (StringUtils.isNotEmpty(luQty) || StringUtils.isNotEmpty(midQty) || StringUtils.isNotEmpty(qty)) {
                    purchaseDtlBig.setPurchaseQty(NumberUtils.toBigDecimal(luQty));
                    purchase.setPurchaseDtlBig(purchaseDtlBig);
                    purchaseDtlCenter.setPurchaseQty(NumberUtils.toBigDecimal(midQty));
                    purchase.setPurchaseDtlCenter(purchaseDtlCenter);
                    purchaseDtlSmall.setPurchaseQty(NumberUtils.toBigDecimal(qty));
                    purchase.setPurchaseDtlSmall(purchaseDtlSmall);
                    if (!NumberUtils.isNotZero(NumberUtils.toBigDecimal(luQty)) && !NumberUtils.isNotZero(NumberUtils.toBigDecimal(midQty)) && !NumberUtils.isNotZero(NumberUtils.toBigDecimal(qty))) {
                        removePurchase(purchase);
                    } else {
                        addToCart(purchase);
                    }
                }
                // Rows and totals are refreshed after every confirmation, even when nothing
                // changed.
                mPurchasesAdapter.notifyDataSetChanged();
                calculateTotal();
                return true;
            }
        });
    }

    /*两单位数量输入*/
    private void showDoubleUnitKeyboard3(final BossPurchase purchase, final GoodsVo goodsVo) {
        // Reuses lines the same way as the three-unit keyboard, for the big and small lines only.
        final PurchaseDtlVo purchaseDtlBig = purchase.getPurchaseDtlBig() != null ? purchase.getPurchaseDtlBig() : OrderGoodsDtlUtils.getPurchaseDtlBig(goodsVo);
        final PurchaseDtlVo purchaseDtlSmall = purchase.getPurchaseDtlSmall() != null ? purchase.getPurchaseDtlSmall() : OrderGoodsDtlUtils.getPurchaseDtlSmall(goodsVo);

        numberKeyboardManager.showDoubleKeyboard(goodsVo.getId(), purchaseDtlBig, purchaseDtlSmall, new DoubleKeyboardFragment.Callback() {
            @Override
            public boolean callback(String luQty, String qty, String remark) {
                // Both fields empty removes the purchase. When at least one value is non-zero,
                // both quantities are written and the purchase is added; values that are present
                // but all zero change nothing.
                if (StringUtils.isNotEmpty(luQty) || StringUtils.isNotEmpty(qty)) {
                    if (NumberUtils.isNotZero(luQty) || NumberUtils.isNotZero(qty)) {
                        purchaseDtlBig.setPurchaseQty(NumberUtils.toBigDecimal(luQty));
                        purchase.setPurchaseDtlBig(purchaseDtlBig);
                        purchaseDtlSmall.setPurchaseQty(NumberUtils.toBigDecimal(qty));
                        purchase.setPurchaseDtlSmall(purchaseDtlSmall);
                        if (!NumberUtils.isNotZero(NumberUtils.toBigDecimal(luQty)) && !NumberUtils.isNotZero(NumberUtils.toBigDecimal(qty))) {
                            removePurchase(purchase);
                        } else {
                            addToCart(purchase);
                        }
                    }
                } else {
                    removePurchase(purchase);
                }
                mPurchasesAdapter.notifyDataSetChanged();
                calculateTotal();
                return true;
            }
        });
    }

    /*单位整数/单位散数量输入*/
    private void showSingleUnitKeyboard3(final BossPurchase purchase, final GoodsVo goodsVo) {
        // Fresh lines here come from PurchaseUtils rather than OrderGoodsDtlUtils. entireSales
        // goods edit the big line and all other modes the small line, and the keyboard opens on
        // that line's current quantity and unit.
        final PurchaseDtlVo purchaseDtlBig = purchase.getPurchaseDtlBig() != null ? purchase.getPurchaseDtlBig() : PurchaseUtils.getPurchaseDtlBig(goodsVo);
        final PurchaseDtlVo purchaseDtlSmall = purchase.getPurchaseDtlSmall() != null ? purchase.getPurchaseDtlSmall() : PurchaseUtils.getPurchaseDtlSmall(goodsVo);
        BigDecimal purchaseQty;
        String purchaseUnit;
        if (goodsVo != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            purchaseQty = purchaseDtlBig.getPurchaseQty();
            purchaseUnit = purchaseDtlBig.getPurchaseUnit();
        } else {
            purchaseQty = purchaseDtlSmall.getPurchaseQty();
            purchaseUnit = purchaseDtlSmall.getPurchaseUnit();
        }

        numberKeyboardManager.show(true, purchaseQty, purchaseUnit, goodsVo.getId(), null, null, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String qty, String remark) {
                // Empty input only recalculates totals. A non-zero quantity is written to the
                // chosen line and the purchase added; a zero removes the purchase.
                if (StringUtils.isNotEmpty(qty)) {
                    if (NumberUtils.isNotZero(qty)) {
                        if (goodsVo != null && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                            purchaseDtlBig.setPurchaseQty(NumberUtils.toBigDecimal(qty));
                            purchase.setPurchaseDtlBig(purchaseDtlBig);
                        } else {
                            purchaseDtlSmall.setPurchaseQty(NumberUtils.toBigDecimal(qty));
                            purchase.setPurchaseDtlSmall(purchaseDtlSmall);
                        }
                        addToCart(purchase);
                    } else {
                        removePurchase(purchase);
                    }
                    mPurchasesAdapter.notifyDataSetChanged();
                }
                calculateTotal();
                return true;
            }
        });
    }

    /**
     * The purchase is taken out of cartPurchases only when removePurchaseDtl returns false. Both
     * adapters and the totals are refreshed in every case.
     */
    private void removePurchase(BossPurchase purchase) {
        if (purchase != null && !purchase.removePurchaseDtl()) {
            cartPurchases.remove(purchase);
        }
        cartAdapter.notifyDataSetChanged();
        mPurchasesAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * Drops the whole purchase object from the cart without touching its lines; totals are
     * recalculated only when something was removed.
     */
    private void removeFromCart(BossPurchase purchase) {
        if (cartPurchases.contains(purchase)) {
            cartPurchases.remove(purchase);
            calculateTotal();
        }
        cartAdapter.notifyDataSetChanged();
        mPurchasesAdapter.notifyDataSetChanged();
    }

    /**
     * contains relies on BossPurchase equality, so a purchase already in the cart is not added
     * twice; the refresh and recalculation run either way.
     */
    private void addToCart(BossPurchase purchase) {
        if (!cartPurchases.contains(purchase)) {
            cartPurchases.add(purchase);
        }
        cartAdapter.notifyDataSetChanged();
        mPurchasesAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * Sums the money of purchases that have paid lines, skipping gift-only entries, and stores the
     * result rounded by saveDecimalPoint in purchaseOrder. Example: entries worth 10.00 and 5.50
     * plus a gift-only entry give 15.50. The submit button shows only while the cart is not empty.
     */
    private void calculateTotal() {
        if (CollectionUtils.isNotEmpty(cartPurchases)) {
            findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
            BigDecimal total = BigDecimal.ZERO;
            for (BossPurchase purchase : cartPurchases) {
                if (!purchase.havePurchaseDtl()) {
                    continue;
                }
                total = NumberUtils.add(total, purchase.getMoney());
            }
            purchaseOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(total));
        } else {
            // With an empty cart purchaseOrder keeps its last total, but refreshStatusBar shows
            // zeros in that case.
            findViewById(R.id.tv_finish).setVisibility(View.GONE);
        }
        refreshStatusBar();
    }

    /**
     * Builds the swipe menu for goods rows. Edit opens the detail screen for the goods' cart
     * purchase, or for a blank one when the goods is not in the cart. Undo appears only when that
     * purchase has data, and it removes the purchase from the cart.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int position) {
            final GoodsVo goodsVo = mPurchasesAdapter.getItem(position);
            final BossPurchase purchase = findCartPurchaseOrNew(goodsVo.getId());

            // create "edit" item
            SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
            // set item background
            editItem.setBackground(R.color.main_color);
            // set item width
            editItem.setWidth(ScreenInfo.dpCpx(72));
            // set item title
            editItem.setTitle(R.string.edit);
            // set item title fontsize
            editItem.setTitleSize(Common.SWIPE_SIZE);
            // set item title font color
            editItem.setTitleColor(Color.WHITE);
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    editStatusManager.cancelEdit();
                    openThreeUnitActivity(purchase, goodsVo);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(editItem);

            if (purchase.haveData()) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
                deleteItem.setWidth(ScreenInfo.dpCpx(72));
                deleteItem.setTitle(R.string.repeal);
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        editStatusManager.cancelEdit();
                        removeFromCart(purchase);
                        mPurchasesAdapter.notifyDataSetChanged();
                        refreshStatusBar();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                menu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * Builds the swipe menu for cart rows, always with Edit and Undo. position indexes
     * cartPurchases directly, so the row order must match that list.
     */
    private SwipeMenuCreator cartSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int position) {
            SwipeMenuItem editItem = new SwipeMenuItem(getApplication());
            editItem.setBackground(R.color.order_selected_text);
            editItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            editItem.setTitle(R.string.edit);
            editItem.setTitleSize(Common.SWIPE_SIZE);
            editItem.setTitleColor(Color.WHITE);
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    BossPurchase purchase = cartPurchases.get(position);
                    List<GoodsVo> goodsVoList = cartAdapter.getGoods();
                    GoodsVo goodsVo = null;
                    // The goods data loaded by loadCartGoods is searched by goods id; the last
                    // match wins, and null is passed on when none matches.
                    if (goodsVoList != null && goodsVoList.size() > 0) {
                        for (GoodsVo goodsVo1 : goodsVoList) {
                            if (StringUtils.equals(purchase.getGoodsId(), goodsVo1.getId())) {
                                goodsVo = goodsVo1;
                            }
                        }
                    }
                    openThreeUnitActivity(purchase, goodsVo);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(editItem);

            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            deleteItem.setBackground(R.color.delete_back);
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    BossPurchase purchase = cartPurchases.get(position);
                    removeFromCart(purchase);
                    // After removal the cart adapter is given the shortened list, so the row
                    // disappears.
                    cartAdapter.refreshPurchases(cartPurchases);
                    refreshStatusBar();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * 刷新统计栏
     */
    private void refreshStatusBar() {
        // Counts purchases that have paid or gift lines and sums big, center and small quantities
        // over both kinds. Example: one purchase with big 2, gift big 1 and small 5 gives count 1,
        // 3 for 整 and 5 for 散; 中 is shown only when its total is not zero.
        int count = 0;
        BigDecimal luTotal = BigDecimal.ZERO; //整
        BigDecimal midTotal = BigDecimal.ZERO; //中
        BigDecimal qtyTotal = BigDecimal.ZERO; //散

        if (CollectionUtils.isNotEmpty(cartPurchases)) {
            for (BossPurchase purchase : cartPurchases) {
                if (!purchase.havePurchaseDtl() && !purchase.haveGift()) {
                    continue;
                }
                count++;
                if (purchase.getPurchaseDtlBig() != null) {
                    luTotal = NumberUtils.add(luTotal, purchase.getPurchaseDtlBig().getPurchaseQty());
                }
                if (purchase.getGiftBig() != null) {
                    luTotal = NumberUtils.add(luTotal, purchase.getGiftBig().getPurchaseQty());
                }
                if (purchase.getPurchaseDtlCenter() != null) {
                    midTotal = NumberUtils.add(midTotal, purchase.getPurchaseDtlCenter().getPurchaseQty());
                }
                if (purchase.getGiftCenter() != null) {
                    midTotal = NumberUtils.add(midTotal, purchase.getGiftCenter().getPurchaseQty());
                }
                if (purchase.getPurchaseDtlSmall() != null) {
                    qtyTotal = NumberUtils.add(qtyTotal, purchase.getPurchaseDtlSmall().getPurchaseQty());
                }
                if (purchase.getGiftSmall() != null) {
                    qtyTotal = NumberUtils.add(qtyTotal, purchase.getGiftSmall().getPurchaseQty());
                }
            }
            goodsCountText.setText("" + count);
            totalText.setText(ObjectUtils.toString("整:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(luTotal)
                    + (NumberUtils.isNotZero(midTotal) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midTotal) : "")
                    + "  散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyTotal)));
            // The amount shows purchaseOrder's cart sum, not the typed order total.
            amountText.setText(NumberFormatUtils.formatToGroupDecimal(purchaseOrder.getTotalMoney()));
        } else {
            // An empty cart shows zeros, and the badge is hidden because count stays 0.
            goodsCountText.setText("0");
            totalText.setText("0");
            amountText.setText("0");
        }
        if (count > 0) {
            cartCountBadge.setVisibility(View.VISIBLE);
            cartCountBadge.setText("" + count);
        } else {
            cartCountBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a goods row's cart state. Gift quantities go in the gift row; then the row shows
     * either the purchase price and the non-zero big, center and small quantities, or, with no
     * paid lines, a grey 0 and the underlined list price.
     */
    private void bindPriceView(ViewHolder holder, String goodsId, BigDecimal price, String unit) {
        BossPurchase purchase = findCartPurchaseOrNew(goodsId);
        // Gift text is built big, then center, then small; it is cleared first so a recycled row
        // shows no old gifts.
        if (purchase.haveGift()) {
            holder.setVisibility(R.id.layout_gift, View.VISIBLE);
            holder.setText(R.id.txt_gift, "");
            if (purchase.getGiftBig() != null) {
                holder.setText(R.id.txt_gift, OrderGoodsDtlUtils.getNumText(purchase.getGiftBig()));
            }
            if (purchase.getGiftCenter() != null) {
                holder.append(R.id.txt_gift, OrderGoodsDtlUtils.getNumText(purchase.getGiftCenter()));
            }
            if (purchase.getGiftSmall() != null) {
                holder.append(R.id.txt_gift, OrderGoodsDtlUtils.getNumText(purchase.getGiftSmall()));
            }
        } else {
            holder.setVisibility(R.id.layout_gift, View.GONE);
        }
        if (purchase.havePurchaseDtl()) {
            // The price text comes from the purchase, using the discount field, which starts at
            // 100.
            holder.setText(R.id.txt_price, purchase.getPurchasePrice(this, discount));
            if (purchase.getPurchaseDtlSmall() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlSmall().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.setText(R.id.txt_num_small, OrderGoodsDtlUtils.getNumText(purchase.getPurchaseDtlSmall()));
                holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
            } else {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            }
            if (purchase.getPurchaseDtlCenter() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlCenter().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.setText(R.id.txt_num_center, OrderGoodsDtlUtils.getNumText(purchase.getPurchaseDtlCenter()));
                holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
            } else {
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }
            // When a big or center quantity is shown, the gift row is hidden if another tier also
            // has a quantity, and tiers without a quantity are hidden.
            if (purchase.getPurchaseDtlBig() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlBig().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                if (purchase.getPurchaseDtlCenter() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlCenter().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                }
                if (purchase.getPurchaseDtlSmall() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlSmall().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_big, OrderGoodsDtlUtils.getNumText(purchase.getPurchaseDtlBig()));
            } else if (purchase.getPurchaseDtlCenter() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlCenter().getPurchaseQty())) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                if (purchase.getPurchaseDtlBig() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlBig().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                }
                if (purchase.getPurchaseDtlSmall() != null && NumberUtils.isNotZero(purchase.getPurchaseDtlSmall().getPurchaseQty())) {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_center, OrderGoodsDtlUtils.getNumText(purchase.getPurchaseDtlCenter()));
            } else {
                holder.setVisibility(R.id.txt_num_big, View.GONE);
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }
        } else {
            // With no paid lines, a grey 0 small quantity is shown unless the goods has gifts, and
            // the price falls back to the list price passed in.
            if (!purchase.haveGift()) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            }
            holder.setVisibility(R.id.txt_num_center, View.GONE);
            holder.setVisibility(R.id.txt_num_big, View.GONE);
            holder.setText(R.id.txt_num_small, "0");
            holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
            holder.setText(R.id.txt_price, formatPriceText(price, unit));
            holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
            holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
        }
        bindItemBackground(holder, purchase);
    }

    /**
     * Formats the price with UNIT_PRICE_SCALE, appends the yuan string and "/unit" when a unit is
     * given, and underlines the whole text. Example: price 12.5 with unit "box" gives the
     * formatted number, the yuan text and "/box".
     */
    private Spanned formatPriceText(BigDecimal price, String unit) {
        StringBuilder priceText = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
        priceText.append(getString(R.string.yuan));
        if (StringUtils.isNotEmpty(unit)) {
            priceText.append("/");
            priceText.append(unit);
        }
        return Html.fromHtml("<u>" + priceText.toString() + "</u>");
    }

    /**
     * Paid lines take precedence over gifts for the row colour; goods with neither use the
     * selector drawable.
     */
    private void bindItemBackground(ViewHolder holder, BossPurchase purchase) {
        if (purchase.havePurchaseDtl()) {
            holder.setBackground(R.id.layout_item, R.color.selected_order);
        } else if (purchase.haveGift()) {
            holder.setBackground(R.id.layout_item, R.color.gift_order);
        } else {
            holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }
    }

    /**
     * Stock text comes from OrderUtils for the sale mode and the three quantities and units; an
     * empty result leaves the view's text as it was.
     */
    private void bindQtyText(ViewHolder holder, Goods.SaleMode saleMode, BigDecimal qty, BigDecimal bigQty, BigDecimal midQty, String bigUnit, String midUnit, String smallUnit) {
        String orderQtyUnitText = OrderUtils.getOrderQtyUnitText(saleMode, qty, bigQty, midQty, bigUnit, midUnit, smallUnit);
        if (StringUtils.isNotEmpty(orderQtyUnitText)) {
            holder.setText(R.id.txt_qty, ObjectUtils.toString(orderQtyUnitText));
        }
    }

    /**
     * Returns the cart entry for the goods when there is one; otherwise a new purchase seeded with
     * the big-unit line from a GoodsVo, not yet added to the cart.
     */
    private BossPurchase findOrCreateBigUnitPurchase(String goodsId, Object goods) {
        BossPurchase purchase = findCartPurchase(goodsId);
        if (purchase == null) {
            BossPurchase bossPurchase = new BossPurchase();
            if (goods instanceof GoodsVo) {
                bossPurchase.setOrderGoodsDtlBig((GoodsVo) goods);
            }
            return bossPurchase;
        } else {
            return purchase;
        }
    }

    /**
     * Works like the big-unit version but seeds the small-unit line.
     */
    private BossPurchase findOrCreateSmallUnitPurchase(String goodsId, Object goods) {
        BossPurchase purchase = findCartPurchase(goodsId);
        if (purchase == null) {
            BossPurchase bossPurchase = new BossPurchase();
            if (goods instanceof GoodsVo) {
                bossPurchase.setOrderGoodsDtlSmall((GoodsVo) goods);
            }
            return bossPurchase;
        } else {
            return purchase;
        }
    }

    /**
     * Collects one id per purchase in list order, duplicates included, for the cart goods load.
     */
    private List<String> collectGoodsIds(List<BossPurchase> purchases) {
        List<String> goodsIds = new ArrayList<>();
        for (BossPurchase purchase : purchases) {
            goodsIds.add(purchase.getGoodsId());
        }
        return goodsIds;
    }

    /**
     * Never returns null: goods not in the cart get a new blank BossPurchase, so callers can test
     * haveGift or havePurchaseDtl without null checks.
     */
    private BossPurchase findCartPurchaseOrNew(String goodsId) {
        BossPurchase purchase = findCartPurchase(goodsId);
        return purchase == null ? new BossPurchase() : purchase;
    }

    /**
     * Linear search by goods id; returns the first match, or null for an empty or null cart.
     */
    private BossPurchase findCartPurchase(String goodsId) {
        if (CollectionUtils.isNotEmpty(cartPurchases)) {
            for (BossPurchase purchase : cartPurchases) {
                if (StringUtils.equals(purchase.getGoodsId(), goodsId)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    /**
     * Cart mode shows the filled cart icon and greys the all-goods tab; list mode reverses both.
     */
    private void updateCartTabStyle() {
        if (inCartMode) {
            cartIcon.setImageResource(R.mipmap.icon_cart);
            allGoodsTab.setTextColor(getResources().getColor(R.color.common_gray_text));
            allGoodsTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        } else {
            cartIcon.setImageResource(R.mipmap.icon_cart_base);
            allGoodsTab.setTextColor(getResources().getColor(R.color.order_selected_text));
            allGoodsTab.setBackgroundResource(R.drawable.btn_select_goods_on);
        }
    }

    /**
     * A long press shows the goods info dialog for the row's item from the goods adapter;
     * returning false leaves the event unconsumed.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            DialogUtils.showGoodsInfoDialog(EditOrderGoodsActivity.this, mPurchasesAdapter.getItem(position));
            return false;
        }
    };

    /**
     * Pull-down reloads from page 0, and pull-up requests the page at pageIndex.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * Only RESULT_OK results are handled. Request 148 comes from the detail screen opened by
     * openThreeUnitActivity, and GOODS_BRAND_NAME from the brand selector, whose chosen name
     * replaces the brand text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name;
        if (resultCode == Activity.RESULT_OK) {
            name = data.getStringExtra("name");
            if (requestCode == 148) {
                handleCartResult(data);
            } else if (requestCode == Common.GOODS_BRAND_NAME) {
                if (name != null) {
                    goodsBrandNameView.setText(name);   //品牌筛选
                }
            }
        }
    }

    private void handleCartResult(Intent data) {
        showLoading();
        BossPurchase cartPurchase = (BossPurchase) data.getSerializableExtra("purchase");
        // A returned purchase with data replaces the cart entry for the same goods at its old
        // position, and a goods not yet in the cart is inserted at the front. Example: cart A, B,
        // C with B edited gives A, B', C. A result without data leaves the cart unchanged.
        if (cartPurchase != null && cartPurchase.haveData()) {
            int position = 0;
            int cartSize = 0;
            // Removing through the iterator keeps the scan valid while entries are deleted;
            // position ends at the index of the last match.
            for (Iterator<BossPurchase> it = cartPurchases.iterator(); it.hasNext(); ) {
                BossPurchase purchase = it.next();
                if (StringUtils.equals(purchase.getGoodsId(), cartPurchase.getGoodsId())) {
                    it.remove();
                    position = cartSize;
                }
                cartSize++;
            }
            cartPurchases.add(position, cartPurchase);
        }

        //刷新商品信息
        mPurchasesAdapter.notifyDataSetChanged();
        // The cart adapter is handed the whole cart list again along with the goods list refresh.
        cartAdapter.notifyDataSetChanged(cartPurchases);

        //计算金额
        calculateTotal();
        dismissLoading();
    }

    /**
     * These lifecycle overrides only add tracing calls around the base behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //统计页面按返回键的次数
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        //记录页面开始的时间（返回到程序中的Activity）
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
        //记录页面开始的时间（启动程序时候的Activity）
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        //记录页面结束的时间（返回到程序外的Activity）
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
