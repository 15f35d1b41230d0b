/*
 * Lets a user enter ship quantities against an existing order's detail lines, then saves them back
 * as the order's ship details. initData takes the order from the intent and the detail lines
 * handed over through the application object, and groups them into one Billing per goods id, each
 * with big, center and small slots for sale lines and for gift lines. initView loads the matching
 * goods and lists them; each row reads its quantities from the Billing found by goods id. Tapping
 * a row's quantity area opens a one-, two- or three-unit keyboard, possibly after price-bound
 * checks driven by the loaded settings. Tapping the row itself opens a full entry screen whose
 * returned Billing replaces the stored one. Each change writes ship quantities and money onto the
 * Billing, redraws the list and recomputes the order total; the finish button sends all billings
 * in one update task.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.HistoricalPriceActivity;
import ue.ykx.order.PlaceShipOrderThreeUnitActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * Screen that keeps the billings list as the only store of entered quantities; list rows are
 * GoodsVo objects, and every row looks up its Billing by goods id each time it is drawn.
 */
@NBSInstrumented
public class EditDeliveryOrderActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Row adapter: notifyDataSetChanged(list) replaces the shown rows with the full goodsList or
     * the search matches, while the no-argument form only redraws, so each visible row re-reads
     * its Billing.
     */
    public CommonAdapter<GoodsVo> mBillingAdapter;

    /**
     * Shows the one-, two- and three-unit keyboards; it is created in initView, so no keyboard can
     * open before the view setup has run.
     */
    private NumberKeyboardManager numberKeyboardManager;

    /**
     * Covers goodsListView with the error message and a retry action when the goods load fails.
     */
    private LoadErrorViewManager loadErrorViewManager;

    // 发货商品数据列表引用
    private List<OrderDtlVo> orderDetails;

    // 状态条状态视图
    private TextView entryCountText;// 商品数量
    /**
     * Both status views are written only by refreshStatusBar, which runs at the end of
     * calculateTotal.
     */
    private TextView totalMoneyText;// 总金额

    /**
     * Pull list of goods rows; it gets the adapter, the item click and the long click in
     * initListView.
     */
    private PullToRefreshSwipeMenuListView goodsListView;

    /**
     * Search box; typing filters goodsList in memory, and a scanned code returned in
     * onActivityResult is written into it so the same filter runs.
     */
    private EditText searchEditText;

    // 搜索条件 (商品码/关键字)
    private String mKeyword;

    /**
     * Goods returned for the order's detail ids, kept in the order of those ids with no repeats;
     * it stays null until loadGoodsList returns, so searching before then changes nothing.
     */
    private List<GoodsVo> goodsList;

    /**
     * Discount in percent: applyDiscountRate multiplies by it and divides by 100, so 100 leaves
     * prices unchanged; it is also sent as "discount" to the entry screens and set on new
     * combined-promotion lines, and this class never changes it.
     */
    private BigDecimal defaultDiscount = new BigDecimal(100);

    /**
     * Created in initEditText; cancelEdit is called before every row action so the search box
     * leaves edit mode first.
     */
    private EditStatusManager editStatusManager;

    /**
     * Role permissions of the signed-in user, read once in onCreate only to decide priceControl.
     */
    private List<RoleAppPermission> rolePermissions;
    /**
     * Settings map stored by the settings load callback and applied through applySettings.
     */
    private Map<Setting.Code, ue.core.bas.entity.Setting> settings;

    /**
     * The three display flags are read once from the "user" preferences in onCreate and used only
     * while binding rows.
     */
    private boolean showGoodsSpec;      // 显示商品规格
    private boolean showGoodsCodeFirst; // 显示商品编号
    private boolean showGoodsImage;     // 显示商品图片

    /**
     * Copied from the order in initData; when true, chooseKeyboard opens keyboards without any
     * price-bound check.
     */
    private boolean isReturn = false;
    /**
     * useDiscountRate and priceChangeByLuQty come from settings and are only forwarded to the
     * entry screen in startPlaceShipOrder.
     */
    private boolean useDiscountRate;          // 使用单品折扣
    private boolean priceChangeByLuQty;       // 大单位数量的变化会影响金额
    /**
     * Forwarded to the entry screen together with approveModifiedPriceControl; no check in this
     * class reads them.
     */
    private boolean manualApproveModifiedPrice;
    /**
     * When true, chooseKeyboard compares sale prices with their bounds;
     * approveUnnormalPriceControl "1" together with priceControl blocks on a violation, and "0"
     * asks the user whether to go on.
     */
    private boolean manualApproveUnnormalPrice;
    /**
     * Setting values are kept as the raw strings from the settings map, so the checks compare them
     * with "1" or "0" text.
     */
    private String approveModifiedPriceControl;
    private String approveUnnormalPriceControl;
    /**
     * Starts true and is set false in onCreate when the role holds the priceControl permission;
     * the blocking bound check runs only while it is true.
     */
    private boolean priceControl = true;
    /**
     * Read from its own preferences file with default 0; the value 22 switches which unit price
     * the row shows for goods that are not sold whole.
     */
    private int priceType = 0;
    /**
     * When true, the keyboards regroup entered quantities into the largest units before they are
     * stored.
     */
    private boolean billingQtyChange = false;

    /**
     * Taken from the intent extra "type", or -1 when it is missing; the values 2 and 41 change
     * keyboard and entry-screen behavior below.
     */
    private int entryType;

    // 货单对象
    private OrderVo order;
    // 商品对象集合
    private List<Billing> billings;

    private boolean unusedFlag = false;

    public FieldFilterParameter[] mParams;// 参数

    /**
     * Setup order: display preferences and role permissions first, then the settings load
     * (asynchronous), then initData, then initView; the setting flags keep their field defaults
     * until the settings callback runs, and chooseKeyboard uses whatever values are present at tap
     * time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing hooks wrap the create sequence and end after initView.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_delivery_order);

        // 初始化属性
        showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        showGoodsCodeFirst = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        // Price type is read from a preferences file separate from the "user" file, with 0 when it
        // was never stored.
        priceType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
        billingQtyChange = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        // Any permission entry with the priceControl code turns the blocking bound check off; null
        // entries and null codes are skipped.
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission permission : rolePermissions) {
                if (permission != null && permission.getCode() != null && permission.getCode().equals(RoleAppPermission.Code.priceControl)) {
                    priceControl = false;
                }
            }
        }
        // 加载设置数据
        loadSettings();
        // initData must run before initView: initView reads orderDetails to start the goods load,
        // and the adapter reads billings to draw rows.
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds billings from the handed-over detail lines: each line is placed into a unit slot of
     * the Billing for its goods, and groupOrderDetails then rebuilds the per-slot lists and money
     * for dated lines.
     */
    private void initData() {
        YkxApplication application = (YkxApplication) getApplication();
        Intent intent = getIntent();
        // The default -1 matches neither 2 nor 41, so a missing extra takes the plain paths in the
        // click handlers and chooseKeyboard.
        entryType = intent.getIntExtra("type", -1);
        // The order extra is required: initData reads its return flag right away, and later code
        // reads its id, customer and warehouse.
        order = (OrderVo) intent.getSerializableExtra("order");
        // 提取待录入的货单商品明细
        orderDetails = application.getOrderDetailsList();
        // The stored list is cleared right after it is read, so the hand-off is used only once and
        // a later screen does not pick up the same lines.
        application.setOrderDetailsList(null);
        isReturn = order.getIsReturn();
        // 生成货单
        billings = new ArrayList<>();
        // With no handed-over lines, billings stays empty and initView skips the goods load,
        // leaving the list empty.
        if (orderDetails != null) {
            for (OrderDtlVo dtl : orderDetails) {
                // 生成对应商品的货单信息
                Billing billing = getBilling(dtl.getGoods());
                billing.setPackagePromotionId(dtl.getPackagePromotion());
                // Lines with a production date that are not part of a package promotion are merged
                // per slot: a second dated line for the same goods and slot adds its quantities to
                // what the slot already holds.
                if (StringUtils.isNotEmpty(dtl.getProductionDate()) && StringUtils.isEmpty(dtl.getPackagePromotion())) {
                    if (BooleanUtils.isTrue(dtl.getIsGift())) {
                        // Slot rule used throughout: sale unit equal to the big unit with bulk,
                        // entire or three-unit mode goes to big; sale unit equal to the middle
                        // unit with three-unit mode goes to center; anything else goes to small.
                        if (StringUtils.equals(dtl.getSaleUnit(), dtl.getLuUnit()) && dtl.getSaleMode() != null && (dtl.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                || dtl.getSaleMode().equals(Goods.SaleMode.entireSales) || dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            // Both totals start at zero, so the first line for a slot keeps its
                            // own quantities unchanged.
                            BigDecimal saleGiftQty = BigDecimal.ZERO;
                            BigDecimal shipGiftQty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                                saleGiftQty = billing.getGiftBig().getSaleQty();
                                shipGiftQty = billing.getGiftBig().getShipQty();
                            }
                            // A fresh gift line built from the current detail; price, discount,
                            // return reason, gift type and remark come from this detail, so on a
                            // merge the last merged line's values win.
                            OrderDtlVo orderDtlBig = OrderUtils.getGiftBig(dtl);
                            orderDtlBig.setSalePrice(dtl.getSalePrice());
                            orderDtlBig.setDiscountRate(dtl.getDiscountRate());
                            orderDtlBig.setReturnReason(dtl.getReturnReason());
                            orderDtlBig.setGiftType(dtl.getGiftType());
                            orderDtlBig.setRemark(dtl.getRemark());
                            // Merge example: the big gift slot holds sale 2 and ship 1, and this
                            // line has sale 3 and ship 3, so the stored line becomes sale 5 and
                            // ship 4.
                            if (NumberUtils.isNotZero(saleGiftQty)) {
                                orderDtlBig.setSaleQty(NumberUtils.add(dtl.getSaleQty(), saleGiftQty));
                                orderDtlBig.setShipQty(NumberUtils.add(dtl.getShipQty(), shipGiftQty));
                                orderDtlBig.setShipUnit(dtl.getShipUnit());
                                billing.setGiftBig(orderDtlBig);
                            } else {
                                orderDtlBig.setSaleQty(dtl.getSaleQty());
                                orderDtlBig.setShipQty(dtl.getShipQty());
                                orderDtlBig.setShipUnit(dtl.getShipUnit());
                                billing.setGiftBig(orderDtlBig);
                            }
                        } else if (StringUtils.equals(dtl.getSaleUnit(), dtl.getMidUnit()) && dtl.getSaleMode() != null && dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            BigDecimal saleGiftQty = BigDecimal.ZERO;
                            BigDecimal shipGiftQty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                                saleGiftQty = billing.getGiftCenter().getSaleQty();
                                shipGiftQty = billing.getGiftCenter().getShipQty();
                            }
                            OrderDtlVo orderDtlCenter = OrderUtils.getGiftCenter(dtl);
                            orderDtlCenter.setSalePrice(dtl.getSalePrice());
                            orderDtlCenter.setDiscountRate(dtl.getDiscountRate());
                            orderDtlCenter.setGiftType(dtl.getGiftType());
                            orderDtlCenter.setReturnReason(dtl.getReturnReason());
                            orderDtlCenter.setRemark(dtl.getRemark());
                            if (NumberUtils.isNotZero(saleGiftQty)) {
                                orderDtlCenter.setSaleQty(NumberUtils.add(dtl.getSaleQty(), saleGiftQty));
                                orderDtlCenter.setShipQty(NumberUtils.add(dtl.getShipQty(), shipGiftQty));
                                orderDtlCenter.setShipUnit(dtl.getShipUnit());
                                billing.setGiftCenter(orderDtlCenter);
                            } else {
                                orderDtlCenter.setSaleQty(dtl.getSaleQty());
                                orderDtlCenter.setShipQty(dtl.getShipQty());
                                orderDtlCenter.setShipUnit(dtl.getShipUnit());
                                billing.setGiftCenter(orderDtlCenter);
                            }
                        } else {
                            BigDecimal saleGiftQty = BigDecimal.ZERO;
                            BigDecimal shipGiftQty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                                saleGiftQty = billing.getGiftSmall().getSaleQty();
                                shipGiftQty = billing.getGiftSmall().getShipQty();
                            }
                            OrderDtlVo orderDtlSmall = OrderUtils.getGiftSmall(dtl);
                            orderDtlSmall.setSalePrice(dtl.getSalePrice());
                            orderDtlSmall.setDiscountRate(dtl.getDiscountRate());
                            orderDtlSmall.setGiftType(dtl.getGiftType());
                            orderDtlSmall.setReturnReason(dtl.getReturnReason());
                            orderDtlSmall.setRemark(dtl.getRemark());
                            if (NumberUtils.isNotZero(saleGiftQty)) {
                                orderDtlSmall.setSaleQty(NumberUtils.add(dtl.getSaleQty(), saleGiftQty));
                                orderDtlSmall.setShipQty(NumberUtils.add(dtl.getShipQty(), shipGiftQty));
                                orderDtlSmall.setShipUnit(dtl.getShipUnit());
                                billing.setGiftSmall(orderDtlSmall);
                            } else {
                                orderDtlSmall.setSaleQty(dtl.getSaleQty());
                                orderDtlSmall.setShipQty(dtl.getShipQty());
                                orderDtlSmall.setShipUnit(dtl.getShipUnit());
                                billing.setGiftSmall(orderDtlSmall);
                            }
                        }
                    } else {
                        // Sale lines follow the same slot rule and merge as the gifts, but on the
                        // order slots.
                        if (StringUtils.equals(dtl.getSaleUnit(), dtl.getLuUnit()) && dtl.getSaleMode() != null && (dtl.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                || dtl.getSaleMode().equals(Goods.SaleMode.entireSales) || dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            BigDecimal saleQty = BigDecimal.ZERO;
                            BigDecimal shipQty = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                                saleQty = billing.getOrderDtlBig().getSaleQty();
                                shipQty = billing.getOrderDtlBig().getShipQty();
                            }
                            // A fresh big sale line built from the current detail; note that no
                            // slot money is set on this dated path, because groupOrderDetails sets
                            // it afterwards.
                            OrderDtlVo orderDtlBig = OrderUtils.getOrderDtlBig(dtl);
                            orderDtlBig.setSalePrice(dtl.getSalePrice());
                            orderDtlBig.setDiscountRate(dtl.getDiscountRate());
                            orderDtlBig.setRemark(dtl.getRemark());
                            orderDtlBig.setReturnReason(dtl.getReturnReason());
                            // Example: the big slot already holds sale 4 and ship 4, and this line
                            // has sale 2 and ship 1, so the stored line has sale 6 and ship 5.
                            if (NumberUtils.isNotZero(saleQty)) {
                                orderDtlBig.setSaleQty(NumberUtils.add(dtl.getSaleQty(), saleQty));
                                orderDtlBig.setShipQty(NumberUtils.add(dtl.getShipQty(), shipQty));
                                orderDtlBig.setShipUnit(dtl.getShipUnit());
                                billing.setOrderDtlBig(orderDtlBig);
                            } else {
                                orderDtlBig.setSaleQty(dtl.getSaleQty());
                                orderDtlBig.setShipQty(dtl.getShipQty());
                                orderDtlBig.setShipUnit(dtl.getShipUnit());
                                billing.setOrderDtlBig(orderDtlBig);
                            }
                        } else if (StringUtils.equals(dtl.getSaleUnit(), dtl.getMidUnit()) && dtl.getSaleMode() != null && dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            BigDecimal saleQty = BigDecimal.ZERO;
                            BigDecimal shipQty = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                                saleQty = billing.getOrderDtlCenter().getSaleQty();
                                shipQty = billing.getOrderDtlCenter().getShipQty();
                            }
                            OrderDtlVo orderDtlCenter = OrderUtils.getOrderDtlCenter(dtl);
                            orderDtlCenter.setSalePrice(dtl.getSalePrice());
                            orderDtlCenter.setDiscountRate(dtl.getDiscountRate());
                            orderDtlCenter.setRemark(dtl.getRemark());
                            orderDtlCenter.setReturnReason(dtl.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty)) {
                                orderDtlCenter.setSaleQty(NumberUtils.add(dtl.getSaleQty(), saleQty));
                                orderDtlCenter.setShipQty(NumberUtils.add(dtl.getShipQty(), shipQty));
                                orderDtlCenter.setShipUnit(dtl.getShipUnit());
                                billing.setOrderDtlCenter(orderDtlCenter);
                            } else {
                                orderDtlCenter.setSaleQty(dtl.getSaleQty());
                                orderDtlCenter.setShipQty(dtl.getShipQty());
                                orderDtlCenter.setShipUnit(dtl.getShipUnit());
                                billing.setOrderDtlCenter(orderDtlCenter);
                            }
                        } else {
                            BigDecimal saleQty = BigDecimal.ZERO;
                            BigDecimal shipQty = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                                saleQty = billing.getOrderDtlSmall().getSaleQty();
                                shipQty = billing.getOrderDtlSmall().getShipQty();
                            }
                            OrderDtlVo orderDtlSmall = OrderUtils.getOrderDtlSmall(dtl);
                            orderDtlSmall.setSalePrice(dtl.getSalePrice());
                            orderDtlSmall.setDiscountRate(dtl.getDiscountRate());
                            orderDtlSmall.setRemark(dtl.getRemark());
                            orderDtlSmall.setReturnReason(dtl.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty)) {
                                orderDtlSmall.setSaleQty(NumberUtils.add(dtl.getSaleQty(), saleQty));
                                orderDtlSmall.setShipQty(NumberUtils.add(dtl.getShipQty(), shipQty));
                                orderDtlSmall.setShipUnit(dtl.getShipUnit());
                                billing.setOrderDtlSmall(orderDtlSmall);
                            } else {
                                orderDtlSmall.setSaleQty(dtl.getSaleQty());
                                orderDtlSmall.setShipQty(dtl.getShipQty());
                                orderDtlSmall.setShipUnit(dtl.getShipUnit());
                                billing.setOrderDtlSmall(orderDtlSmall);
                            }
                        }
                    }
                } else {
                    // Undated lines and package-promotion lines are stored as they are, with no
                    // merging, so a later line for the same slot replaces an earlier one.
                    if (BooleanUtils.isTrue(dtl.getIsGift())) {
                        if (StringUtils.equals(dtl.getSaleUnit(), dtl.getLuUnit()) && dtl.getSaleMode() != null && (dtl.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                || dtl.getSaleMode().equals(Goods.SaleMode.entireSales) || dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            billing.setGiftBig(dtl);
                        } else if (StringUtils.equals(dtl.getSaleUnit(), dtl.getMidUnit()) && dtl.getSaleMode() != null && dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setGiftCenter(dtl);
                        } else if (StringUtils.isNotEmpty(dtl.getPackagePromotion())) {
                            billing.setGiftBig(dtl);
                        } else {
                            billing.setGiftSmall(dtl);
                        }
                    } else {
                        // Only sale lines carry money into their slot; gift slots get no money.
                        BigDecimal money = dtl.getMoney();
                        if (StringUtils.equals(dtl.getSaleUnit(), dtl.getLuUnit()) && dtl.getSaleMode() != null && (dtl.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                || dtl.getSaleMode().equals(Goods.SaleMode.entireSales) || dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            billing.setOrderDtlBig(dtl);
                            billing.setBigMoney(money);
                        } else if (StringUtils.equals(dtl.getSaleUnit(), dtl.getMidUnit()) && dtl.getSaleMode() != null && dtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setOrderDtlCenter(dtl);
                            billing.setCenterMoney(money);
                        } else if (StringUtils.isNotEmpty(dtl.getPackagePromotion())) {
                            billing.setOrderDtlBig(dtl);
                            billing.setBigMoney(money);
                        } else {
                            billing.setOrderDtlSmall(dtl);
                            billing.setSmallMoney(money);
                        }
                    }
                }
                // The contains check keeps one entry per Billing, because a repeated goods id
                // returns the same stored Billing from getBilling.
                if (!billings.contains(billing)) {
                    billings.add(billing);
                }
            }
            // 处理金额
            groupOrderDetails(orderDetails);
        }
    }

    // 处理金额
    private void groupOrderDetails(List<OrderDtlVo> orderDetails) {
        // For each Billing, gathers every dated, non-promotion line of its goods into per-slot
        // lists and sums the sale money per slot; these lists are what applyShipQtyFromUnits reads
        // later. The cost is billings times lines. A Billing with no matching dated line is left
        // as initData built it, because the setters run only on a match.
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(orderDetails)) {
                    // Fresh lists and zero totals for each Billing, so lines of one goods never
                    // leak into another.
                    List<OrderDtlVo> orderDtlBigList = new ArrayList<>();
                    List<OrderDtlVo> orderDtlCenterList = new ArrayList<>();
                    List<OrderDtlVo> orderDtlSmallList = new ArrayList<>();
                    List<OrderDtlVo> giftBigList = new ArrayList<>();
                    List<OrderDtlVo> giftCenterList = new ArrayList<>();
                    List<OrderDtlVo> giftSmallList = new ArrayList<>();
                    BigDecimal orderDtlBigMoney = BigDecimal.ZERO;
                    BigDecimal orderDtlCenterMoney = BigDecimal.ZERO;
                    BigDecimal orderDtlSmallMoney = BigDecimal.ZERO;
                    for (OrderDtlVo dtlVo : orderDetails) {
                        // A line counts only if it is dated, not part of a package promotion, and
                        // carries this Billing's goods id.
                        if (StringUtils.isNotEmpty(dtlVo.getProductionDate()) && StringUtils.isEmpty(dtlVo.getPackagePromotion()) && billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(dtlVo.getGoods())) {
                            if (BooleanUtils.isTrue(dtlVo.getIsGift())) {
                                if (StringUtils.equals(dtlVo.getSaleUnit(), dtlVo.getLuUnit()) && dtlVo.getSaleMode() != null && (dtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                        || dtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || dtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    giftBigList.add(dtlVo);
                                } else if (StringUtils.equals(dtlVo.getSaleUnit(), dtlVo.getMidUnit()) && dtlVo.getSaleMode() != null && dtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    giftCenterList.add(dtlVo);
                                } else {
                                    giftSmallList.add(dtlVo);
                                }
                                // The list setters run after every matching line, so after the
                                // loop each holds the complete list for its slot.
                                billing.setGiftBig(giftBigList);
                                billing.setGiftCenter(giftCenterList);
                                billing.setGiftSmall(giftSmallList);
                            } else {
                                if (StringUtils.equals(dtlVo.getSaleUnit(), dtlVo.getLuUnit()) && dtlVo.getSaleMode() != null && (dtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                        || dtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || dtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    orderDtlBigList.add(dtlVo);
                                    orderDtlBigMoney = NumberUtils.add(orderDtlBigMoney, dtlVo.getMoney());
                                } else if (StringUtils.equals(dtlVo.getSaleUnit(), dtlVo.getMidUnit()) && dtlVo.getSaleMode() != null && dtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    orderDtlCenterList.add(dtlVo);
                                    orderDtlCenterMoney = NumberUtils.add(orderDtlCenterMoney, dtlVo.getMoney());
                                } else {
                                    orderDtlSmallList.add(dtlVo);
                                    orderDtlSmallMoney = NumberUtils.add(orderDtlSmallMoney, dtlVo.getMoney());
                                }
                                billing.setOrderDtlBig(orderDtlBigList);
                                billing.setOrderDtlCenter(orderDtlCenterList);
                                billing.setOrderDtlSmall(orderDtlSmallList);
                                // Example: two dated big sale lines with money 10 and 15 give
                                // bigMoney 25; the center and small money are set from their own
                                // sums, zero when empty.
                                billing.setBigMoney(orderDtlBigMoney);
                                billing.setCenterMoney(orderDtlCenterMoney);
                                billing.setSmallMoney(orderDtlSmallMoney);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Setup order matters: the adapter must exist before the list view takes it, the list view
     * before EditStatusManager and LoadErrorViewManager receive it, and the keyboard manager
     * before any row tap.
     */
    private void initView() {
        //数字键盘
        numberKeyboardManager = new NumberKeyboardManager(this);
        // 完成按钮
        findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
        showBackKey();
        goneOrder();
        goneScreen();
        initStatusViews();
        // initAdapter runs before initListView because setAdapter reads mBillingAdapter.
        initAdapter();
        initListView();
        // initEditText runs after initListView because EditStatusManager takes goodsListView.
        initEditText();
        initClick();
        initTitle();

        loadErrorViewManager = new LoadErrorViewManager(this, goodsListView);
        // 显示加载提示
        if (orderDetails != null) {
            // The loading view stays until the goods callback dismisses it; the id list may repeat
            // a goods id, and loadGoodsList drops repeats from the result.
            showLoading();
            loadGoodsList(extractGoodsIds(orderDetails));
        }
        ((OrderButton) this.findViewById(R.id.btn_classify)).setVisibility(View.GONE);
    }

    /**
     * Title is the shipped string with the order's customer name.
     */
    private void initTitle() {
        setTitle(R.string.shipped, order.getCustomerName());
    }

    private void initStatusViews() {
        entryCountText = (TextView) findViewById(R.id.txt_set_entry_num);
        totalMoneyText = (TextView) findViewById(R.id.txt_total_money);
    }

    /**
     * Both the finish button and the scan icon route to this activity's onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.iv_scan, this);
    }

    // 搜索商品
    private void initEditText() {
        searchEditText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        // The listener passes the current keyword on each change; the filter works on the loaded
        // goodsList only, with no new request.
        searchEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                // Match is a case-sensitive substring test on name, spec, code, barcode, big-unit
                // barcode or middle-unit barcode; for example, keyword "12" matches code "A123".
                if (StringUtils.isNotEmpty(mKeyword)) {
                    // Before goods arrive, or when none were found, a keyword leaves the shown
                    // rows unchanged.
                    if (CollectionUtils.isNotEmpty(goodsList)) {
                        List<GoodsVo> searchList = new ArrayList<>();
                        for (GoodsVo goodsVo : goodsList) {
                            if ((StringUtils.isNotEmpty(goodsVo.getName()) && goodsVo.getName().contains(mKeyword))
                                    || (StringUtils.isNotEmpty(goodsVo.getSpec()) && goodsVo.getSpec().contains(mKeyword))
                                    || (StringUtils.isNotEmpty(goodsVo.getCode()) && goodsVo.getCode().contains(mKeyword))
                                    || (StringUtils.isNotEmpty(goodsVo.getBarcode()) && goodsVo.getBarcode().contains(mKeyword))
                                    || (StringUtils.isNotEmpty(goodsVo.getLuBarcode()) && goodsVo.getLuBarcode().contains(mKeyword))
                                    || (StringUtils.isNotEmpty(goodsVo.getMidBarcode()) && goodsVo.getMidBarcode().contains(mKeyword))) {
                                searchList.add(goodsVo);
                            }
                        }
                        mBillingAdapter.notifyDataSetChanged(searchList);
                    }
                } else {
                    // An empty keyword restores the full goodsList.
                    mBillingAdapter.notifyDataSetChanged(goodsList);
                }
            }
        });
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());

        // The final argument is passed as true; cancelEdit is later called before each row action.
        editStatusManager = new EditStatusManager(this, searchEditText, goodsListView, true);
    }

    private void initAdapter() {
        // Rows are bound with the item_billing layout; convert runs for each visible row and reads
        // that row's Billing again each time.
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {

            @Override
            public void convert(int i, ViewHolder holder, final GoodsVo goods) {
                // The default icon is set first because row views are reused, so a row never shows
                // the previous goods' image while its own loads.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);

                // Quantity summary text comes from the Billing for this goods, or an empty Billing
                // when none is stored.
                setQtyTexts(holder, goods.getId());

                if (showGoodsImage) {
                    holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());
                } else {
                    holder.setVisibility(R.id.iv_icon, View.GONE);
                }
                holder.setText(R.id.txt_goods_name, goods.getName());

                // The available-period tip takes priority over the package-promotion tip; a row
                // with neither hides the tip view.
                if (goods.getAvailablePeriod() != null) {
                    holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                    holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                    holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                    holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                }

                // Preference chooses which of code and barcode is shown first; the other is the
                // fallback when the first is empty.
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

                // Price choice: with priceType 22, entire-sale goods show the big unit price and
                // unit, and every other mode shows the small ones; otherwise spare-parts goods
                // show the small price and unit, and every other mode shows the big ones. Goods
                // with no sale mode show the small price, and the big unit only for package
                // promotions.
                BigDecimal salePrice;
                String saleUnit = "";

                if (goods.getSaleMode() != null) {
                    if (priceType == 22) {
                        salePrice = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuPrice() : goods.getPrice();
                        saleUnit = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuUnit() : goods.getUnit();
                    } else {
                        salePrice = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getPrice() : goods.getLuPrice();
                        saleUnit = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getUnit() : goods.getLuUnit();
                    }
                } else {
                    salePrice = goods.getPrice();
                    saleUnit = StringUtils.isEmpty(goods.getPackagePromotion()) ? goods.getUnit() : goods.getLuUnit();
                }
                // 应用折扣价格
                bindPriceAndNumbers(holder, goods, applyDiscountRate(salePrice), saleUnit, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                // The discounted price given to the price click is the same one used for the row
                // text; with the default discount of 100 it equals the chosen price.
                bindPriceClick(holder, goods.getId(), goods.getName(), goods.getPriceSource(), applyDiscountRate(salePrice), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                // The quantity area opens a keyboard, not the full entry screen.
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        editStatusManager.cancelEdit();
                        if (goods != null) {
                            Billing billing;
                            // Three-unit and entire-sale goods get their Billing through
                            // getBillingToBig, and every other mode through getBillingToSmall; a
                            // new Billing from these is only added to billings when a keyboard
                            // result saves it.
                            if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                billing = getBillingToBig(goods.getId(), goods);
                                // When entryType is 2, the goods' qty is copied onto the existing
                                // slot line before the keyboard opens: the center slot for
                                // three-unit goods, the big slot for entire sales, the small slot
                                // otherwise.
                                if (entryType == 2 && billing.getOrderDtlCenter() != null){
                                    billing.getOrderDtlCenter().setQty(goods.getQty());
                                }
                            } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                billing = getBillingToBig(goods.getId(), goods);
                                if (entryType == 2 && billing.getOrderDtlBig() != null){
                                    billing.getOrderDtlBig().setQty(goods.getQty());
                                }
                            } else {
                                billing = getBillingToSmall(goods.getId(), goods);
                                if (entryType == 2 && billing.getOrderDtlSmall() != null){
                                    billing.getOrderDtlSmall().setQty(goods.getQty());
                                }
                            }
                            // chooseKeyboard may show a price-bound dialog instead of a keyboard.
                            chooseKeyboard(billing, goods);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                // Tapping the icon fetches that goods' images and opens the image browser when any
                // URL is found.
                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadGoodsImages(goods.getId());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // Builds the sale text from order slots with a nonzero sale quantity and the gift text
            // from gift slots; the big gift needs a nonzero sale quantity, while center and small
            // gifts are added whenever present.
            private void setQtyTexts(ViewHolder holder, String goodsId) {
                String saleText = "";
                String giftText = "";
                Billing billing = getBilling(goodsId);
                if (billing.haveOrderDtl()) {
                    saleText = getString(R.string.sale_num_colon);
                    if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                        saleText = saleText + OrderUtils.getNumText(billing.getOrderDtlBig());
                    }
                    if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                        saleText = saleText + OrderUtils.getNumText(billing.getOrderDtlCenter());
                    }
                    if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                        saleText = saleText + OrderUtils.getNumText(billing.getOrderDtlSmall());
                    }
                }
                if (billing.haveGift()) {
                    giftText = getString(R.string.gift_num_colon);
                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                        giftText = giftText + OrderUtils.getNumText(billing.getGiftBig());
                    }
                    if (billing.getGiftCenter() != null) {
                        giftText = giftText + OrderUtils.getNumText(billing.getGiftCenter());
                    }
                    if (billing.getGiftSmall() != null) {
                        giftText = giftText + OrderUtils.getNumText(billing.getGiftSmall());
                    }
                }
                // The separate quantity view is always hidden; everything shows in txt_qty.
                holder.getView(R.id.tv_qty).setVisibility(View.GONE);
                // Both kinds give "sale/gift"; gifts only give the gift text; otherwise the sale
                // text, which is empty for a goods with no lines.
                if (billing.haveOrderDtl() && billing.haveGift()) {
                    holder.setText(R.id.txt_qty, saleText + "/" + giftText);
                } else if (billing.haveGift()) {
                    holder.setText(R.id.txt_qty, giftText);
                } else {
                    holder.setText(R.id.txt_qty, saleText);
                }
            }

            // Fills the gift area, the per-unit ship numbers and the price area from the Billing;
            // for goods with an available period, ship quantities are first regrouped by ship
            // unit.
            private void bindPriceAndNumbers(ViewHolder holder, GoodsVo goods, BigDecimal price, String unit, boolean isContainPromotion) {
                // 数量区
                Billing billing = getBilling(goods.getId());
                if (goods.getAvailablePeriod() != null) {
                    // applyShipQtyFromUnits changes the stored Billing itself, not a copy, so the
                    // regrouped quantities stay after the row is drawn.
                    billing = applyShipQtyFromUnits(billing, goods);
                }
                // Gift text is the concatenated ship text of every present gift slot, starting
                // empty so a recycled row loses old text.
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    holder.setText(R.id.txt_gift, "");
                    if (billing.getGiftBig() != null) {
                        holder.setText(R.id.txt_gift, OrderUtils.getShipNumText(billing.getGiftBig()));
                    }
                    if (billing.getGiftCenter() != null) {
                        holder.append(R.id.txt_gift, OrderUtils.getShipNumText(billing.getGiftCenter()));
                    }
                    if (billing.getGiftSmall() != null) {
                        holder.append(R.id.txt_gift, OrderUtils.getShipNumText(billing.getGiftSmall()));
                    }
                } else {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                }
                // With order lines, the price text comes from the Billing at a fixed 100 discount,
                // and the discounted price argument is not used.
                if (billing.haveOrderDtl()) {
                    holder.setText(R.id.txt_price, billing.getSalePrice(EditDeliveryOrderActivity.this, new BigDecimal(100), isContainPromotion));
                    if (billing.getOrderDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getShipNumText(billing.getOrderDtlSmall()));
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getShipNumText(billing.getOrderDtlCenter()));
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // When a big line exists: a present center or small line hides the gift
                    // layout, and an absent one hides its own number view.
                    if (billing.getOrderDtlBig() != null) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (billing.getOrderDtlCenter() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_big, OrderUtils.getShipNumText(billing.getOrderDtlBig()));
                    } else if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_big, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_center, OrderUtils.getShipNumText(billing.getOrderDtlCenter()));
                    } else {
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    // 起初
                    if (billing.haveGift()) {
                        // No order lines yet: the small view shows a gray "0", hidden when the row
                        // has gifts, and the other number views are hidden.
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    // 数字颜色
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));

                    // 价格区
                    if (isContainPromotion) {
                        // Promotion rows show a plain gray price, while other rows get the
                        // underlined price from formatPriceText, matching the rows whose price
                        // area opens the price history.
                        String textPrice = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        textPrice = StringUtils.isNotEmpty(unit) ? (textPrice + "/" + unit) : textPrice;
                        holder.setText(R.id.txt_price, textPrice);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, formatPriceText(price, unit));
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }
                // The background is set last so it reflects the Billing after any regrouping
                // above.
                setItemBackground(holder, billing);
            }

            // Example: price 12.5 and unit "box" give the formatted number, the yuan string,
            // "/box", all wrapped in an underline tag and parsed as HTML; an empty unit drops the
            // "/unit" part.
            private Spanned formatPriceText(BigDecimal price, String unit) {
                StringBuilder sb = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                sb.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    sb.append("/");
                    sb.append(unit);
                }
                return Html.fromHtml("<u>" + sb.toString() + "</u>");
            }

            // Only rows outside package promotions react: they open the price history with
            // customer, goods id, name, price source and the formatted discounted price.
            private void bindPriceClick(ViewHolder holder, final String goodsId, final String goodsName,
                                        final OrderDtl.PriceSource priceSource, final BigDecimal price, final boolean isContainPromotion) {
                holder.setClick(R.id.layout_price, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (!isContainPromotion) {
                            Bundle data = new Bundle();
                            data.putString("customer_id", order.getCustomer());
                            data.putString("goods_id", goodsId);
                            data.putString("goods_name", goodsName);
                            data.putSerializable("price_source", priceSource);
                            data.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, data);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // 背景色的改变
            private void setItemBackground(ViewHolder holder, Billing billing) {
                if (billing.haveOrderDtl()) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else if (billing.haveGift()) {
                    holder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }
        };
    }

    // 散装商品按发货单位汇总发货数量
    private Billing applyShipQtyFromUnits(Billing billing, GoodsVo goods) {
        // Only bulk-sale goods are regrouped; any other goods, or a null argument, comes back
        // unchanged.
        if (billing != null && goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            BigDecimal shipBigBigQty = BigDecimal.ZERO;
            BigDecimal shipSmallBigQty = BigDecimal.ZERO;
            // Lines in both the big and small lists are summed by their ship unit: a line shipped
            // in the goods' small unit adds to the small total, one in the big unit to the big
            // total, and any other or empty unit is skipped.
            if (CollectionUtils.isNotEmpty(billing.getOrderDtlBigList())) {
                for (OrderDtlVo dtlVo : billing.getOrderDtlBigList()) {
                    if (StringUtils.isNotEmpty(dtlVo.getShipUnit()) && dtlVo.getShipUnit().equals(goods.getUnit())) {
                        shipSmallBigQty = NumberUtils.add(shipSmallBigQty, dtlVo.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtlVo.getShipUnit()) && dtlVo.getShipUnit().equals(goods.getLuUnit())) {
                        shipBigBigQty = NumberUtils.add(shipBigBigQty, dtlVo.getShipQty());
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList())) {
                for (OrderDtlVo dtlVo : billing.getOrderDtlSmallList()) {
                    if (StringUtils.isNotEmpty(dtlVo.getShipUnit()) && dtlVo.getShipUnit().equals(goods.getUnit())) {
                        shipSmallBigQty = NumberUtils.add(shipSmallBigQty, dtlVo.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtlVo.getShipUnit()) && dtlVo.getShipUnit().equals(goods.getLuUnit())) {
                        shipBigBigQty = NumberUtils.add(shipBigBigQty, dtlVo.getShipQty());
                    }
                }
            }

            // Both slots present: big gets the big-unit total and small the small-unit total. Only
            // one slot: it gets the big total in the big unit when nonzero, otherwise the small
            // total in the small unit. Example: big lines ship 2 in the big unit and 5 in the
            // small unit, small lines ship 3 in the small unit, giving totals 2 and 8; with only a
            // big slot it shows 2 in the big unit.
            if (billing.getOrderDtlBig() != null && billing.getOrderDtlSmall() != null) {
                billing.getOrderDtlBig().setShipQty(shipBigBigQty);
                billing.getOrderDtlBig().setShipUnit(goods.getLuUnit());
                billing.getOrderDtlSmall().setShipQty(shipSmallBigQty);
                billing.getOrderDtlSmall().setShipUnit(goods.getUnit());
            } else if (billing.getOrderDtlBig() != null && billing.getOrderDtlSmall() == null) {
                // When both totals are zero, the slot keeps its existing ship quantity and unit.
                if (NumberUtils.isNotZero(shipBigBigQty)) {
                    billing.getOrderDtlBig().setShipQty(shipBigBigQty);
                    billing.getOrderDtlBig().setShipUnit(goods.getLuUnit());
                } else if (NumberUtils.isNotZero(shipSmallBigQty)) {
                    billing.getOrderDtlBig().setShipQty(shipSmallBigQty);
                    billing.getOrderDtlBig().setShipUnit(goods.getUnit());
                }
            } else if (billing.getOrderDtlBig() == null && billing.getOrderDtlSmall() != null) {
                if (NumberUtils.isNotZero(shipBigBigQty)) {
                    billing.getOrderDtlSmall().setShipQty(shipBigBigQty);
                    billing.getOrderDtlSmall().setShipUnit(goods.getLuUnit());
                } else if (NumberUtils.isNotZero(shipSmallBigQty)) {
                    billing.getOrderDtlSmall().setShipQty(shipSmallBigQty);
                    billing.getOrderDtlSmall().setShipUnit(goods.getUnit());
                }
            }
            // 赠品
            BigDecimal shipBigGiftQty = BigDecimal.ZERO;
            BigDecimal shipSmallGiftQty = BigDecimal.ZERO;
            // Gift lines are summed and written back with exactly the same unit rules as the sale
            // lines above.
            if (CollectionUtils.isNotEmpty(billing.getGiftBigList())) {
                for (OrderDtlVo dtlVo : billing.getGiftBigList()) {
                    if (StringUtils.isNotEmpty(dtlVo.getShipUnit()) && dtlVo.getShipUnit().equals(goods.getUnit())) {
                        shipSmallGiftQty = NumberUtils.add(shipSmallGiftQty, dtlVo.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtlVo.getShipUnit()) && dtlVo.getShipUnit().equals(goods.getLuUnit())) {
                        shipBigGiftQty = NumberUtils.add(shipBigGiftQty, dtlVo.getShipQty());
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(billing.getGiftSmallList())) {
                for (OrderDtlVo dtlVo : billing.getGiftSmallList()) {
                    if (StringUtils.isNotEmpty(dtlVo.getShipUnit()) && dtlVo.getShipUnit().equals(goods.getUnit())) {
                        shipSmallGiftQty = NumberUtils.add(shipSmallGiftQty, dtlVo.getShipQty());
                    } else if (StringUtils.isNotEmpty(dtlVo.getShipUnit()) && dtlVo.getShipUnit().equals(goods.getLuUnit())) {
                        shipBigGiftQty = NumberUtils.add(shipBigGiftQty, dtlVo.getShipQty());
                    }
                }
            }
            if (billing.getGiftBig() != null && billing.getGiftSmall() != null) {
                billing.getGiftBig().setShipQty(shipBigGiftQty);
                billing.getGiftBig().setShipUnit(goods.getLuUnit());
                billing.getGiftSmall().setShipQty(shipSmallGiftQty);
                billing.getGiftSmall().setShipUnit(goods.getUnit());
            } else if (billing.getGiftBig() != null && billing.getGiftSmall() == null) {
                if (NumberUtils.isNotZero(shipBigGiftQty)) {
                    billing.getGiftBig().setShipQty(shipBigGiftQty);
                    billing.getGiftBig().setShipUnit(goods.getLuUnit());
                } else if (NumberUtils.isNotZero(shipSmallGiftQty)) {
                    billing.getGiftBig().setShipQty(shipSmallGiftQty);
                    billing.getGiftBig().setShipUnit(goods.getUnit());
                }
            } else if (billing.getGiftBig() == null && billing.getGiftSmall() != null) {
                if (NumberUtils.isNotZero(shipBigGiftQty)) {
                    billing.getGiftSmall().setShipQty(shipBigGiftQty);
                    billing.getGiftSmall().setShipUnit(goods.getLuUnit());
                } else if (NumberUtils.isNotZero(shipSmallGiftQty)) {
                    billing.getGiftSmall().setShipQty(shipSmallGiftQty);
                    billing.getGiftSmall().setShipUnit(goods.getUnit());
                }
            }

        }
        // Returns the same Billing it received, which the caller also holds in billings.
        return billing;
    }

    // List列表
    private void initListView() {
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_goods_list);
        goodsListView.setAdapter(mBillingAdapter);
        goodsListView.setShowBackTop(true);
        // Pull is enabled at both ends of the list.
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setShowBackTop(true);
        goodsListView.setOnItemClickListener(onItemClickListener);
        // The long-click listener is attached to the inner list view returned by
        // getRefreshableView.
        goodsListView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
    }

    /**
     * A row tap opens the full entry screen: package-promotion goods go to the combined-promotion
     * screen, and all others to the ship-entry screen.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            GoodsVo goods = mBillingAdapter.getItem(position);
            // findBilling returns null for goods without a stored Billing, and that null is passed
            // on to the entry screen.
            Billing billing = findBilling(goods.getId());
            if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                startCombinedPromotionShip(billing, goods);
            } else {
                startPlaceShipOrder(billing, goods);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    // 显示商品信息
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        // A long press shows the goods info dialog and returns false, so the press is not reported
        // as consumed.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            editStatusManager.cancelEdit();
            DialogUtils.showGoodsInfoDialog(EditDeliveryOrderActivity.this, mBillingAdapter.getItem(position));
            return false;
        }
    };

    /**
     * Picks the keyboard from the sale mode: three-unit, bulk (two units) or single unit. When
     * entryType is 41 or the order is a return, it opens directly. Otherwise, approval setting
     * true with control "1" and priceControl true blocks on a bound violation with a message
     * dialog; approval true with control "0" asks yes/no; every other combination opens with no
     * check.
     */
    private void chooseKeyboard(Billing billing, GoodsVo goods) {
        // This path never compares prices with their bounds.
        if (entryType == 41 || isReturn) {
            if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                showThreeKeyboard(billing, goods);
            } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                showDoubleKeyboard(billing, goods);
            } else {
                showNumverKeyboard(billing, goods);
            }
        } else {
            if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                // Blocking check: the dialog only offers confirm, which dismisses the loading
                // view, so no keyboard opens for this tap.
                if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(priceControl)) {
                    // Each slot uses the stored line when present, otherwise a fresh line built
                    // from the goods, so the bounds can be read even for goods not yet in
                    // billings.
                    OrderDtlVo orderDtlBig;
                    if (billing.getOrderDtlBig() != null) {
                        orderDtlBig = billing.getOrderDtlBig();
                    } else {
                        orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                    }
                    OrderDtlVo orderDtlCenter;
                    if (billing.getOrderDtlCenter() != null) {
                        orderDtlCenter = billing.getOrderDtlCenter();
                    } else {
                        orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
                    }
                    OrderDtlVo orderDtlSmall;
                    if (billing.getOrderDtlSmall() != null) {
                        orderDtlSmall = billing.getOrderDtlSmall();
                    } else {
                        orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                    }
                    // The big-unit and middle-unit quantities of the goods scale the bounds for
                    // the center and small slots.
                    BigDecimal powerSmall = goods.getLuQty();
                    BigDecimal powerCenter = goods.getMidQty();
                    final OrderDtlVo orderDtlVo;
                    // Only the first present slot is checked, in the order big, center, small.
                    if (orderDtlBig != null) {
                        orderDtlVo = orderDtlBig;

                        // A missing sale price counts as zero, so any positive lower bound is then
                        // violated.
                        BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                        BigDecimal minPrice = orderDtlBig.getMinSalePrice();
                        BigDecimal maxPrice = orderDtlBig.getMaxSalePrice();
                        // compareTo of -1 means the sale price is below the lower bound; the upper
                        // bound is checked only when the lower bound passes.
                        if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else {
                            // Sale price within both bounds, or no bounds set: the keyboard opens.
                            showThreeKeyboard(billing, goods);
                        }
                    } else if (orderDtlCenter != null) {
                        // Center bounds are scaled as bound ÷ big-unit qty × middle-unit qty; for
                        // example, bound 120 with 24 per big unit and 6 per middle unit gives 30.
                        orderDtlVo = orderDtlCenter;

                        BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice() : BigDecimal.ZERO;
                        BigDecimal minPrice = orderDtlCenter.getMinSalePrice();
                        BigDecimal maxPrice = orderDtlCenter.getMaxSalePrice();
                        minPrice = minPrice != null ? NumberUtils.multiply(NumberUtils.divide(minPrice, powerSmall), powerCenter) : null;
                        maxPrice = maxPrice != null ? NumberUtils.multiply(NumberUtils.divide(maxPrice, powerSmall), powerCenter) : null;
                        if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else {
                            showThreeKeyboard(billing, goods);
                        }
                    } else if (orderDtlSmall != null) {
                        // Small bounds are scaled as bound ÷ big-unit qty; for example, bound 120
                        // with 24 per big unit gives 5.
                        orderDtlVo = orderDtlSmall;

                        BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                        BigDecimal minPrice = orderDtlSmall.getMinSalePrice();
                        BigDecimal maxPrice = orderDtlSmall.getMaxSalePrice();
                        minPrice = minPrice != null ? NumberUtils.divide(minPrice, powerSmall) : null;
                        maxPrice = maxPrice != null ? NumberUtils.divide(maxPrice, powerSmall) : null;
                        if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else {
                            showThreeKeyboard(billing, goods);
                        }
                    } else {
                        // No slot line could be made, so the keyboard opens without a check.
                        showThreeKeyboard(billing, goods);
                    }
                } else {
                    // Also reached when control is "1" but priceControl is false; control is then
                    // not "0", so the keyboard opens without a check.
                    if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
                        OrderDtlVo orderDtlBig;
                        if (billing.getOrderDtlBig() != null) {
                            orderDtlBig = billing.getOrderDtlBig();
                        } else {
                            orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                        }
                        OrderDtlVo orderDtlCenter;
                        if (billing.getOrderDtlCenter() != null) {
                            orderDtlCenter = billing.getOrderDtlCenter();
                        } else {
                            orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
                        }
                        OrderDtlVo orderDtlSmall;
                        if (billing.getOrderDtlSmall() != null) {
                            orderDtlSmall = billing.getOrderDtlSmall();
                        } else {
                            orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                        }

                        BigDecimal powerSmall = goods.getLuQty();
                        BigDecimal powerCenter = goods.getMidQty();
                        final OrderDtlVo orderDtlVo;
                        if (orderDtlBig != null) {
                            orderDtlVo = orderDtlBig;

                            BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                            BigDecimal minPrice = orderDtlBig.getMinSalePrice();
                            BigDecimal maxPrice = orderDtlBig.getMaxSalePrice();
                            if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                                // Soft check: the dialog can be cancelled; yes opens the keyboard
                                // anyway and no dismisses the loading view.
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showThreeKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showThreeKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                showThreeKeyboard(billing, goods);
                            }
                        } else if (orderDtlCenter != null) {
                            orderDtlVo = orderDtlCenter;

                            BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice() : BigDecimal.ZERO;
                            BigDecimal minPrice = orderDtlCenter.getMinSalePrice();
                            BigDecimal maxPrice = orderDtlCenter.getMaxSalePrice();
                            // Same center scaling as in the blocking path, so both paths compare
                            // against equal limits.
                            minPrice = minPrice != null ? NumberUtils.multiply(NumberUtils.divide(minPrice, powerSmall), powerCenter) : null;
                            maxPrice = maxPrice != null ? NumberUtils.multiply(NumberUtils.divide(maxPrice, powerSmall), powerCenter) : null;
                            if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showThreeKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showThreeKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                showThreeKeyboard(billing, goods);
                            }
                        } else if (orderDtlSmall != null) {
                            orderDtlVo = orderDtlSmall;

                            BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                            BigDecimal minPrice = orderDtlSmall.getMinSalePrice();
                            BigDecimal maxPrice = orderDtlSmall.getMaxSalePrice();
                            minPrice = minPrice != null ? NumberUtils.divide(minPrice, powerSmall) : null;
                            maxPrice = maxPrice != null ? NumberUtils.divide(maxPrice, powerSmall) : null;
                            if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showThreeKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showThreeKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                showThreeKeyboard(billing, goods);
                            }
                        } else {
                            showThreeKeyboard(billing, goods);
                        }
                    } else {
                        // Price approval is off or its control matches neither value, so the
                        // keyboard opens directly.
                        showThreeKeyboard(billing, goods);
                    }
                }
            } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                // Bulk goods have only big and small slots, so only the big-unit qty is needed to
                // scale the small bounds.
                if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(priceControl)) {
                    OrderDtlVo orderDtlBig;
                    if (billing.getOrderDtlBig() != null) {
                        orderDtlBig = billing.getOrderDtlBig();
                    } else {
                        orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                    }

                    OrderDtlVo orderDtlSmall;
                    if (billing.getOrderDtlSmall() != null) {
                        orderDtlSmall = billing.getOrderDtlSmall();
                    } else {
                        orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                    }

                    BigDecimal powerSmall = goods.getLuQty();
                    final OrderDtlVo orderDtlVo;
                    if (orderDtlBig != null) {
                        orderDtlVo = orderDtlBig;
                        BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                        BigDecimal minPrice = orderDtlBig.getMinSalePrice();
                        BigDecimal maxPrice = orderDtlBig.getMaxSalePrice();
                        if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else {
                            showDoubleKeyboard(billing, goods);
                        }
                    } else if (orderDtlSmall != null) {
                        orderDtlVo = orderDtlSmall;

                        BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                        BigDecimal minPrice = orderDtlSmall.getMinSalePrice();
                        BigDecimal maxPrice = orderDtlSmall.getMaxSalePrice();
                        // Small bound scaled by the big-unit qty; for example, 60 with 12 per big
                        // unit gives 5.
                        minPrice = minPrice != null ? NumberUtils.divide(minPrice, powerSmall) : null;
                        maxPrice = maxPrice != null ? NumberUtils.divide(maxPrice, powerSmall) : null;
                        if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else {
                            showDoubleKeyboard(billing, goods);
                        }
                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else {
                    // Soft variant for bulk goods; yes opens the two-unit keyboard.
                    if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
                        OrderDtlVo orderDtlBig;
                        if (billing.getOrderDtlBig() != null) {
                            orderDtlBig = billing.getOrderDtlBig();
                        } else {
                            orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                        }

                        OrderDtlVo orderDtlSmall;
                        if (billing.getOrderDtlSmall() != null) {
                            orderDtlSmall = billing.getOrderDtlSmall();
                        } else {
                            orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                        }

                        BigDecimal powerSmall = goods.getLuQty();
                        final OrderDtlVo orderDtlVo;
                        if (orderDtlBig != null) {
                            orderDtlVo = orderDtlBig;

                            BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                            BigDecimal minPrice = orderDtlBig.getMinSalePrice();
                            BigDecimal maxPrice = orderDtlBig.getMaxSalePrice();
                            if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showDoubleKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showDoubleKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                showDoubleKeyboard(billing, goods);
                            }
                        } else if (orderDtlSmall != null) {
                            orderDtlVo = orderDtlSmall;

                            BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                            BigDecimal minPrice = orderDtlSmall.getMinSalePrice();
                            BigDecimal maxPrice = orderDtlSmall.getMaxSalePrice();
                            minPrice = minPrice != null ? NumberUtils.divide(minPrice, powerSmall) : null;
                            maxPrice = maxPrice != null ? NumberUtils.divide(maxPrice, powerSmall) : null;
                            if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showDoubleKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showDoubleKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                showDoubleKeyboard(billing, goods);
                            }
                        } else {
                            showDoubleKeyboard(billing, goods);
                        }
                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                }
            } else {
                // Single-unit goods: entire sales check the big slot and spare-parts sales the
                // small slot, with bounds used unscaled; any other mode leaves no line and opens
                // the keyboard directly.
                if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(priceControl)) {
                    OrderDtlVo orderDtl = null;
                    final OrderDtlVo orderDtlVo;
                    if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                        orderDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
                    } else if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())) {
                        orderDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
                    }
                    if (orderDtl != null) {
                        orderDtlVo = orderDtl;
                        BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl.getSalePrice() : BigDecimal.ZERO;
                        BigDecimal minPrice = orderDtl.getMinSalePrice();
                        BigDecimal maxPrice = orderDtl.getMaxSalePrice();
                        if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                            DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                    + "的销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。"
                                    , R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int viewResId) {
                                            if (viewResId == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else {
                            showNumverKeyboard(billing, goods);
                        }
                    } else {
                        showNumverKeyboard(billing, goods);
                    }
                } else {
                    // Soft variant for single-unit goods; same slot choice, with yes opening the
                    // number keyboard.
                    if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
                        OrderDtlVo orderDtl = null;
                        final OrderDtlVo orderDtlVo;
                        if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                            orderDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
                        } else if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())) {
                            orderDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
                        }
                        if (orderDtl != null) {
                            orderDtlVo = orderDtl;
                            BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl.getSalePrice() : BigDecimal.ZERO;
                            BigDecimal minPrice = orderDtl.getMinSalePrice();
                            BigDecimal maxPrice = orderDtl.getMaxSalePrice();
                            if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showNumverKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                                DialogUtils.showUserDefinedDialog(this, R.string.tips, "[已超过该商品：" + orderDtlVo.getGoodsName()
                                        + "的销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]  是否继续？"
                                        , R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                            @Override
                                            public void onClick(int viewResId) {
                                                switch (viewResId) {
                                                    case R.id.tv_yes:
                                                        showNumverKeyboard(billing, goods);
                                                        break;
                                                    case R.id.tv_no:
                                                        dismissLoading();
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                showNumverKeyboard(billing, goods);
                            }
                        } else {
                            showNumverKeyboard(billing, goods);
                        }
                    } else {
                        showNumverKeyboard(billing, goods);
                    }
                }
            }
        }
    }

    /**
     * Goods whose Billing reports available order or gift lines skip the keyboard and open the
     * full entry screen. Otherwise the keyboard opens with the three sale lines and three gift
     * lines, each taken from the Billing or freshly built from the goods, and the callback writes
     * the entered ship quantities back through applyShipQtys.
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goods) {
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            startPlaceShipOrder(billing, goods);
        } else {
            OrderDtlVo bigSale = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
            OrderDtlVo centerSale = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goods);
            OrderDtlVo smallSale = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);

            OrderDtlVo bigGift = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
            OrderDtlVo centerGift = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goods);
            OrderDtlVo smallGift = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
            // The callback returns false after a warning toast when a limit is exceeded, and true
            // otherwise, including when all three fields are empty.
            numberKeyboardManager.showThreeKeyboard(true, true, goods.getId(), order.getId(), order.getDeliveryWarehouse(),
                    goods.getLuQty(), goods.getMidQty(), bigSale, centerSale, smallSale, false, null, new ThreeKeyboardFragment.Callback() {

                        @Override
                        public boolean callback(String bigNum, String centerNum, String smallNum, String description) {
                            // All three fields empty: nothing is written and the list is not
                            // redrawn.
                            if (StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(centerNum) || StringUtils.isNotEmpty(smallNum)) {
                                // Unit powers come from a fresh small line of the goods; a zero or
                                // missing power becomes 1, so the divideAndRemainder calls below
                                // never divide by zero.
                                BigDecimal powerBig = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                BigDecimal powerCenter = OrderUtils.getOrderDtlSmall(goods).getMidQty();
                                if (!NumberUtils.isNotZero(powerBig)) {
                                    powerBig = BigDecimal.ONE;
                                }
                                if (!NumberUtils.isNotZero(powerCenter)) {
                                    powerCenter = BigDecimal.ONE;
                                }
                                String result = bigNum;
                                String result2 = centerNum;
                                String result3 = smallNum;

                                // Regrouping into the largest units: for example, with 24 per big
                                // and 6 per middle, an input of 1/5/7 is 24 + 30 + 7 = 61 small
                                // units; 61 ÷ 24 = 2 remainder 13, and 13 ÷ 6 = 2 remainder 1,
                                // giving 2/2/1.
                                if (billingQtyChange && (NumberUtils.isNotZero(smallNum) || NumberUtils.isNotZero(centerNum))) {
                                    BigDecimal totalQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), powerBig), NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), powerCenter)), NumberUtils.toBigDecimal(smallNum));
                                    BigDecimal[] divideBig = totalQty.divideAndRemainder(powerBig);
                                    BigDecimal[] divideCenter = divideBig[1].divideAndRemainder(powerCenter);
                                    result = ObjectUtils.toString(divideBig[0]);
                                    result2 = ObjectUtils.toString(divideCenter[0]);
                                    result3 = ObjectUtils.toString(divideCenter[1]);
                                } else if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                    if (NumberUtils.isNotZero(smallNum) || NumberUtils.isNotZero(centerNum)) {
                                        BigDecimal totalQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bigNum), powerBig), NumberUtils.multiply(NumberUtils.toBigDecimal(centerNum), powerCenter)), NumberUtils.toBigDecimal(smallNum));
                                        BigDecimal[] divideBig = totalQty.divideAndRemainder(powerBig);
                                        BigDecimal[] divideCenter = divideBig[1].divideAndRemainder(powerCenter);
                                        result = ObjectUtils.toString(divideBig[0]);
                                        result2 = ObjectUtils.toString(divideCenter[0]);
                                        result3 = ObjectUtils.toString(divideCenter[1]);
                                    }
                                }

                                // Return orders store the quantities negated and skip both limit
                                // checks.
                                if (BooleanUtils.isTrue(order.getIsReturn())) {
                                    applyShipQtys(NumberUtils.toMinusBigDecimal(result), NumberUtils.toMinusBigDecimal(result2), NumberUtils.toMinusBigDecimal(result3));
                                } else {
                                    BigDecimal bigBigQty = NumberUtils.toBigDecimal(result);
                                    BigDecimal centerBigQty = NumberUtils.toBigDecimal(result2);
                                    BigDecimal smallBigQty = NumberUtils.toBigDecimal(result3);

                                    // Entered total in small units; 2/2/1 with 24 and 6 is 48 + 12
                                    // + 1 = 61.
                                    BigDecimal orderQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, powerBig), NumberUtils.multiply(centerBigQty, powerCenter));
                                    orderQty = NumberUtils.add(orderQty, smallBigQty);
                                    double orderNum = orderQty.doubleValue();

                                    BigDecimal saleGiftQty = NumberUtils.add(
                                            NumberUtils.add(NumberUtils.multiply(bigGift != null ? bigGift.getSaleQty() : BigDecimal.ZERO, powerBig),
                                                    NumberUtils.multiply(centerGift != null ? centerGift.getSaleQty() : BigDecimal.ZERO, powerCenter)),
                                            smallGift != null ? smallGift.getSaleQty() : BigDecimal.ZERO);
                                    double saleGiftNum = saleGiftQty.doubleValue();

                                    // Sold total in small units from the three sale lines; for
                                    // example, 2 big units alone with 24 per big gives 48.
                                    BigDecimal saleBigQty = NumberUtils.add(
                                            NumberUtils.add(NumberUtils.multiply(bigSale != null ? bigSale.getSaleQty() : BigDecimal.ZERO, powerBig),
                                                    NumberUtils.multiply(centerSale != null ? centerSale.getSaleQty() : BigDecimal.ZERO, powerCenter)),
                                            smallSale != null ? smallSale.getSaleQty() : BigDecimal.ZERO);
                                    double saleNum = saleBigQty.doubleValue();

                                    BigDecimal shipGiftQty = NumberUtils.add(
                                            NumberUtils.add(NumberUtils.multiply(bigGift != null ? bigGift.getSaleQty() : BigDecimal.ZERO, powerBig),
                                                    NumberUtils.multiply(centerGift != null ? centerGift.getSaleQty() : BigDecimal.ZERO, powerCenter)),
                                            smallGift != null ? smallGift.getSaleQty() : BigDecimal.ZERO);
                                    double shipGiftNum = shipGiftQty.doubleValue();

                                    // Shipping more than was sold is refused: 61 entered against
                                    // 48 sold shows a toast and keeps the Billing unchanged.
                                    if (orderNum > saleNum) {
                                        ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                        return false;
                                    }
                                    if (shipGiftNum > saleGiftNum) {
                                        ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                        return false;
                                    }
                                    // Only after both checks pass are the quantities written to
                                    // the slot lines.
                                    applyShipQtys(bigBigQty, centerBigQty, smallBigQty);
                                }
                                mBillingAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }

                        // Writes the quantities according to which sale slots have a nonzero sale
                        // quantity: when all three do, each gets its own entered quantity in its
                        // own sale unit and its ship money recomputed.
                        private void applyShipQtys(BigDecimal bigBigQty, BigDecimal centerBigQty, BigDecimal smallBigQty) {
                            if (NumberUtils.isNotZero(bigSale.getSaleQty()) && NumberUtils.isNotZero(centerSale.getSaleQty()) && NumberUtils.isNotZero(smallSale.getSaleQty())) {
                                bigSale.setShipQty(bigBigQty);// 大包装
                                bigSale.setShipUnit(bigSale.getSaleUnit());
                                billing.setOrderDtlBig(bigSale);
                                billing.calculateBigShipMoney();

                                centerSale.setShipQty(centerBigQty);// 中包装
                                centerSale.setShipUnit(centerSale.getSaleUnit());
                                billing.setOrderDtlCenter(centerSale);
                                billing.calculateCenterShipMoney();

                                smallSale.setShipQty(smallBigQty);// 小包装
                                smallSale.setShipUnit(smallSale.getSaleUnit());
                                billing.setOrderDtlSmall(smallSale);
                                billing.calculateSmallShipMoney();
                            } else if (NumberUtils.isNotZero(bigSale.getSaleQty()) && NumberUtils.isNotZero(centerSale.getSaleQty())) {
                                BigDecimal unitPrice = NumberUtils.divide(bigSale.getSalePrice(), goods.getLuQty());
                                BigDecimal unitQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, goods.getLuQty()), NumberUtils.multiply(centerBigQty, goods.getMidQty()));
                                unitQty = NumberUtils.add(unitQty, smallBigQty);
                                BigDecimal[] bigSmalls = unitQty.divideAndRemainder(!NumberUtils.isNotZero(goods.getLuQty()) ? BigDecimal.ONE : goods.getLuQty());
                                BigDecimal[] centerSmalls = bigSmalls[1].divideAndRemainder(!NumberUtils.isNotZero(goods.getMidQty()) ? BigDecimal.ONE : goods.getMidQty());
                                // No leftover small units: big ships the big count and center the
                                // middle count, both in their own units.
                                if (!NumberUtils.isNotZero(centerSmalls[1])) {
                                    bigSale.setShipQty(bigSmalls[0]);// 大包装
                                    bigSale.setShipUnit(bigSale.getSaleUnit());
                                    billing.setOrderDtlBig(bigSale);
                                    billing.calculateBigShipMoney();

                                    centerSale.setShipQty(centerSmalls[0]);// 中包装
                                    centerSale.setShipUnit(centerSale.getSaleUnit());
                                    billing.setOrderDtlCenter(centerSale);
                                    billing.calculateCenterShipMoney();
                                } else {
                                    bigSale.setShipQty(bigSmalls[0]);// 大包装
                                    bigSale.setShipUnit(bigSale.getSaleUnit());
                                    billing.setOrderDtlBig(bigSale);
                                    billing.calculateBigShipMoney();

                                    centerSale.setShipQty(bigSmalls[1]);// 中包装
                                    centerSale.setShipUnit(smallSale.getSaleUnit());
                                    billing.setOrderDtlCenter(centerSale);
                                    billing.setCenterMoney(NumberUtils.multiply(bigSmalls[1], unitPrice));
                                }
                            } else if (NumberUtils.isNotZero(bigSale.getSaleQty()) && NumberUtils.isNotZero(smallSale.getSaleQty())) {
                                // Only big and small sold: unitPrice is the small price times the
                                // middle qty. Example 60 units: 2 big remainder 12, then 2 middle
                                // remainder 0, so big ships 2 and small ships 2 in the center sale
                                // unit with money 2 × unitPrice; otherwise small ships the big
                                // remainder in its own unit.
                                BigDecimal unitPrice = NumberUtils.multiply(smallSale.getSalePrice(), goods.getMidQty());
                                BigDecimal unitQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, goods.getLuQty()), NumberUtils.multiply(centerBigQty, goods.getMidQty()));
                                unitQty = NumberUtils.add(unitQty, smallBigQty);
                                BigDecimal[] bigSmalls = unitQty.divideAndRemainder(!NumberUtils.isNotZero(goods.getLuQty()) ? BigDecimal.ONE : goods.getLuQty());
                                BigDecimal[] centerSmalls = bigSmalls[1].divideAndRemainder(!NumberUtils.isNotZero(goods.getMidQty()) ? BigDecimal.ONE : goods.getMidQty());
                                if (NumberUtils.isNotZero(centerSmalls[0]) && !NumberUtils.isNotZero(centerSmalls[1])) {
                                    bigSale.setShipQty(bigSmalls[0]);// 大包装
                                    bigSale.setShipUnit(bigSale.getSaleUnit());
                                    billing.setOrderDtlBig(bigSale);
                                    billing.calculateBigShipMoney();

                                    smallSale.setShipQty(centerSmalls[0]);// 小包装
                                    smallSale.setShipUnit(centerSale.getSaleUnit());
                                    billing.setOrderDtlSmall(smallSale);
                                    billing.setSmallMoney(NumberUtils.multiply(centerSmalls[0], unitPrice));
                                } else {
                                    bigSale.setShipQty(bigSmalls[0]);// 大包装
                                    bigSale.setShipUnit(bigSale.getSaleUnit());
                                    billing.setOrderDtlBig(bigSale);
                                    billing.calculateBigShipMoney();

                                    smallSale.setShipQty(bigSmalls[1]);// 小包装
                                    smallSale.setShipUnit(smallSale.getSaleUnit());
                                    billing.setOrderDtlSmall(smallSale);
                                    billing.calculateSmallShipMoney();
                                }
                            } else if (NumberUtils.isNotZero(centerSale.getSaleQty()) && NumberUtils.isNotZero(smallSale.getSaleQty())) {
                                // Only center and small sold, with 24 per big and 6 per middle.
                                // Example 50 units: 2 big remainder 2, 0 middle remainder 2, so
                                // center ships 2 with money 2 × big sale price and small ships 2.
                                BigDecimal unitQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, goods.getLuQty()), NumberUtils.multiply(centerBigQty, goods.getMidQty()));
                                unitQty = NumberUtils.add(unitQty, smallBigQty);
                                BigDecimal[] bigSmalls = unitQty.divideAndRemainder(!NumberUtils.isNotZero(goods.getLuQty()) ? BigDecimal.ONE : goods.getLuQty());
                                BigDecimal[] centerSmalls = bigSmalls[1].divideAndRemainder(!NumberUtils.isNotZero(goods.getMidQty()) ? BigDecimal.ONE : goods.getMidQty());

                                if (NumberUtils.isNotZero(bigSmalls[0]) && !NumberUtils.isNotZero(centerSmalls[0])) {
                                    centerSale.setShipQty(bigSmalls[0]);// 中包装
                                    billing.setOrderDtlCenter(centerSale);
                                    billing.setCenterMoney(NumberUtils.multiply(bigSmalls[0], bigSale.getSalePrice()));

                                    smallSale.setShipQty(centerSmalls[1]);// 小包装
                                    billing.setOrderDtlSmall(smallSale);
                                    billing.calculateSmallShipMoney();
                                } else if (NumberUtils.isNotZero(bigSmalls[0]) && NumberUtils.isNotZero(centerSmalls[0])) {
                                    // Big and middle counts both nonzero: the total is split by
                                    // middle units alone; 61 units give 10 middle units remainder
                                    // 1, so center ships 10 and small 1.
                                    BigDecimal[] bigSmallsTemp = unitQty.divideAndRemainder(!NumberUtils.isNotZero(goods.getMidQty()) ? BigDecimal.ONE : goods.getMidQty());
                                    centerSale.setShipQty(bigSmallsTemp[0]);// 中包装
                                    billing.setOrderDtlCenter(centerSale);
                                    billing.calculateSmallShipMoney();

                                    smallSale.setShipQty(bigSmallsTemp[1]);// 小包装
                                    billing.setOrderDtlSmall(smallSale);
                                    billing.calculateSmallShipMoney();
                                } else {
                                    // No big count: center ships the middle count and small the
                                    // leftover units.
                                    centerSale.setShipQty(centerSmalls[0]);// 中包装
                                    billing.setOrderDtlCenter(centerSale);
                                    billing.calculateCenterShipMoney();

                                    smallSale.setShipQty(centerSmalls[1]);// 小包装
                                    billing.setOrderDtlSmall(smallSale);
                                    billing.calculateSmallShipMoney();
                                }
                            } else if (NumberUtils.isNotZero(bigSale.getSaleQty())) {
                                // Only big sold: unitPrice is the price per small unit and unitQty
                                // the price per middle unit. Example price 48 with 24 and 6: 2 per
                                // small unit and 12 per middle unit; 30 units give 1 big remainder
                                // 6 and 1 middle remainder 0, so big ships 5 in the middle unit
                                // with money 60.
                                BigDecimal unitPrice = NumberUtils.divide(bigSale.getSalePrice(), goods.getLuQty());
                                BigDecimal unitQty = NumberUtils.multiply(unitPrice, goods.getMidQty());
                                BigDecimal realQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, goods.getLuQty()), NumberUtils.multiply(centerBigQty, goods.getMidQty()));
                                realQty = NumberUtils.add(realQty, smallBigQty);

                                BigDecimal[] bigSmalls = realQty.divideAndRemainder(!NumberUtils.isNotZero(goods.getLuQty()) ? BigDecimal.ONE : goods.getLuQty());
                                BigDecimal[] centerSmalls = bigSmalls[1].divideAndRemainder(!NumberUtils.isNotZero(goods.getMidQty()) ? BigDecimal.ONE : goods.getMidQty());
                                // Leftover small units: the whole total ships in the small unit,
                                // with money total × price per small unit.
                                if (NumberUtils.isNotZero(centerSmalls[1])) {
                                    bigSale.setShipQty(realQty);// 大包装按小单位发货
                                    bigSale.setShipUnit(smallSale.getSaleUnit());
                                    billing.setOrderDtlBig(bigSale);
                                    billing.setBigMoney(NumberUtils.multiply(realQty, unitPrice));
                                } else if (NumberUtils.isNotZero(centerSmalls[0])) {
                                    BigDecimal[] bigSmallsTemp = realQty.divideAndRemainder(!NumberUtils.isNotZero(goods.getMidQty()) ? BigDecimal.ONE : goods.getMidQty());
                                    bigSale.setShipQty(bigSmallsTemp[0]);// 大包装按中单位发货
                                    bigSale.setShipUnit(centerSale.getSaleUnit());
                                    billing.setOrderDtlBig(bigSale);
                                    billing.setBigMoney(NumberUtils.multiply(bigSmallsTemp[0], unitQty));
                                } else {
                                    bigSale.setShipQty(bigSmalls[0]);// 大包装
                                    bigSale.setShipUnit(bigSale.getSaleUnit());
                                    billing.setOrderDtlBig(bigSale);
                                    billing.calculateBigShipMoney();
                                }
                            } else if (NumberUtils.isNotZero(centerSale.getSaleQty())) {
                                // Only center sold: with leftover small units the total ships in
                                // the small unit; otherwise the total ÷ middle qty ships in the
                                // middle unit.
                                BigDecimal unitPrice = NumberUtils.divide(centerSale.getSalePrice(), goods.getMidQty());
                                BigDecimal unitQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, goods.getLuQty()), NumberUtils.multiply(centerBigQty, goods.getMidQty()));
                                unitQty = NumberUtils.add(unitQty, smallBigQty);
                                BigDecimal[] bigSmalls = unitQty.divideAndRemainder(!NumberUtils.isNotZero(goods.getLuQty()) ? BigDecimal.ONE : goods.getLuQty());
                                BigDecimal[] centerSmalls = bigSmalls[1].divideAndRemainder(!NumberUtils.isNotZero(goods.getMidQty()) ? BigDecimal.ONE : goods.getMidQty());
                                if (NumberUtils.isNotZero(centerSmalls[1])) {
                                    centerSale.setShipQty(unitQty);// 中包装
                                    centerSale.setShipUnit(smallSale.getSaleUnit());
                                    billing.setOrderDtlCenter(centerSale);
                                    billing.setCenterMoney(NumberUtils.multiply(unitQty, unitPrice));
                                } else {
                                    BigDecimal[] bigSmallsTemp = unitQty.divideAndRemainder(!NumberUtils.isNotZero(goods.getMidQty()) ? BigDecimal.ONE : goods.getMidQty());
                                    centerSale.setShipQty(bigSmallsTemp[0]);// 中包装
                                    centerSale.setShipUnit(centerSale.getSaleUnit());
                                    billing.setOrderDtlCenter(centerSale);
                                    billing.calculateCenterShipMoney();
                                }
                            } else {
                                // Only small sold, or nothing sold: the whole total in small units
                                // goes to the small line.
                                BigDecimal unitQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, goods.getLuQty()), NumberUtils.multiply(centerBigQty, goods.getMidQty()));
                                unitQty = NumberUtils.add(unitQty, smallBigQty);
                                smallSale.setShipQty(unitQty);// 小包装
                                smallSale.setShipUnit(smallSale.getSaleUnit());
                                billing.setOrderDtlSmall(smallSale);
                                billing.calculateSmallShipMoney();
                            }
                            // After the branch, each slot's money is replaced by the line's money
                            // × discount ÷ 100, with a zero or missing discount taken as 100; for
                            // example, money 200 at rate 95 gives 190.
                            billing.setBigMoney(NumberUtils.multiply(bigSale.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(bigSale.getDiscountRate()) ? bigSale.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            billing.setCenterMoney(NumberUtils.multiply(centerSale.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(centerSale.getDiscountRate()) ? centerSale.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            billing.setSmallMoney(NumberUtils.multiply(smallSale.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(smallSale.getDiscountRate()) ? smallSale.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            // A Billing left with no lines is dropped from billings; otherwise it
                            // is added once, and the total is recomputed.
                            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                removeBilling(billing);
                            } else {
                                saveBilling(billing);
                            }
                        }
                    });
        }
    }

    /**
     * Two-unit version for bulk goods: with available lines it opens the full entry screen;
     * otherwise the keyboard edits the big and small sale lines, and gift ship quantities are only
     * checked, never written.
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goods) {
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            startPlaceShipOrder(billing, goods);
        } else {
            OrderDtlVo bigSale = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
            OrderDtlVo smallSale = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);

            OrderDtlVo bigGift = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
            OrderDtlVo smallGift = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
            numberKeyboardManager.showDoubleKeyboard(true, true, goods.getId(), order.getId(), order.getDeliveryWarehouse(),
                    goods.getLuQty(), bigSale, smallSale, new DoubleKeyboardFragment.Callback() {

                        @Override
                        public boolean callback(String bigNum, String smallNum, String description) {
                            if (StringUtils.isNotEmpty(bigNum) || StringUtils.isNotEmpty(smallNum)) {
                                // Big-unit power from a fresh small line of the goods, with zero
                                // or missing taken as 1.
                                BigDecimal power = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                if (!NumberUtils.isNotZero(power)) {
                                    power = BigDecimal.ONE;
                                }
                                String result = bigNum;
                                String result2 = smallNum;

                                // Small units fold into big units: with 12 per big, an input of 1
                                // big and 30 small gives 30 ÷ 12 = 2 remainder 6, so 3 big and 6
                                // small.
                                if (billingQtyChange && NumberUtils.isNotZero(smallNum)) {
                                    BigDecimal[] divideTemp = NumberUtils.toBigDecimal(smallNum).divideAndRemainder(power);
                                    result = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigNum), divideTemp[0]));
                                    result2 = ObjectUtils.toString(divideTemp[1]);
                                } else if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                    if (NumberUtils.isNotZero(smallNum)) {
                                        BigDecimal[] divideTemp = NumberUtils.toBigDecimal(smallNum).divideAndRemainder(power);
                                        result = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigNum), divideTemp[0]));
                                        result2 = ObjectUtils.toString(divideTemp[1]);
                                    }
                                }

                                // Return orders store negated quantities and skip the limits.
                                if (BooleanUtils.isTrue(order.getIsReturn())) {
                                    applyDoubleShipQtys(NumberUtils.toMinusBigDecimal(result), NumberUtils.toMinusBigDecimal(result2));
                                } else {
                                    BigDecimal bigBigQty = NumberUtils.toBigDecimal(result);
                                    BigDecimal smallBigQty = NumberUtils.toBigDecimal(result2);
                                    // 销售数量
                                    BigDecimal orderQty = NumberUtils.add(NumberUtils.multiply(bigSale != null ? bigSale.getSaleQty() : BigDecimal.ZERO, power), smallSale != null ? smallSale.getSaleQty() : BigDecimal.ZERO);
                                    double orderNum = orderQty.doubleValue();
                                    // 发货数量
                                    BigDecimal shipQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, power), smallBigQty);
                                    double shipNum = shipQty.doubleValue();
                                    // 赠品申请数量
                                    BigDecimal saleGiftQty = NumberUtils.add(NumberUtils.multiply(bigGift != null ? bigGift.getSaleQty() : BigDecimal.ZERO, power), smallGift != null ? smallGift.getSaleQty() : BigDecimal.ZERO);
                                    double saleGiftNum = saleGiftQty.doubleValue();
                                    // 赠品发货数量
                                    BigDecimal shipGiftQty = NumberUtils.add(NumberUtils.multiply(bigGift != null ? bigGift.getShipQty() : BigDecimal.ZERO, power), smallGift != null ? smallGift.getShipQty() : BigDecimal.ZERO);
                                    double shipGiftNum = shipGiftQty.doubleValue();

                                    // Ship total over the sold total shows a toast, returns false
                                    // and writes nothing.
                                    if (shipNum > orderNum) {
                                        ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                        return false;
                                    }
                                    if (shipGiftNum > saleGiftNum) {
                                        ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                        return false;
                                    }
                                    applyDoubleShipQtys(bigBigQty, smallBigQty);
                                }
                                mBillingAdapter.notifyDataSetChanged();
                            }
                            return true;
                        }

                        // Both slots sold: each gets its own quantity in its own unit. Only big
                        // sold: example 12 per big, price 60, input totaling 30 small units gives
                        // 2 remainder 6, so big ships 30 in the small unit with money 5 × 30 =
                        // 150; an exact multiple ships whole big units. Only small sold: the total
                        // goes to the small line.
                        private void applyDoubleShipQtys(BigDecimal bigBigQty, BigDecimal smallBigQty) {
                            if (NumberUtils.isNotZero(bigSale.getSaleQty()) && NumberUtils.isNotZero(smallSale.getSaleQty())) {
                                bigSale.setShipQty(bigBigQty);// 大包装
                                bigSale.setShipUnit(bigSale.getSaleUnit());
                                billing.setOrderDtlBig(bigSale);
                                billing.calculateBigShipMoney();

                                smallSale.setShipQty(smallBigQty);// 小包装
                                smallSale.setShipUnit(smallSale.getSaleUnit());
                                billing.setOrderDtlSmall(smallSale);
                                billing.calculateSmallShipMoney();
                            } else if (NumberUtils.isNotZero(bigSale.getSaleQty())) {
                                BigDecimal unitPrice = NumberUtils.divide(bigSale.getSalePrice(), goods.getLuQty());
                                BigDecimal smallQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, goods.getLuQty()), smallBigQty);
                                BigDecimal[] bigSmalls = smallQty.divideAndRemainder(!NumberUtils.isNotZero(goods.getLuQty()) ? BigDecimal.ONE : goods.getLuQty());
                                if (NumberUtils.isNotZero(bigSmalls[1])) {
                                    bigSale.setShipQty(smallQty);// 大包装
                                    bigSale.setShipUnit(smallSale.getSaleUnit());
                                    billing.setOrderDtlBig(bigSale);
                                    billing.setBigMoney(NumberUtils.multiply(unitPrice, smallQty));
                                } else {
                                    bigSale.setShipQty(bigSmalls[0]);// 大包装
                                    bigSale.setShipUnit(bigSale.getSaleUnit());
                                    billing.setOrderDtlBig(bigSale);
                                    billing.calculateBigShipMoney();
                                }
                            } else if (NumberUtils.isNotZero(smallSale.getSaleQty())) {
                                BigDecimal smallQty = NumberUtils.add(NumberUtils.multiply(bigBigQty, goods.getLuQty()), smallBigQty);
                                smallSale.setShipQty(smallQty);// 小包装
                                smallSale.setShipUnit(smallSale.getSaleUnit());
                                billing.setOrderDtlSmall(smallSale);
                                billing.calculateSmallShipMoney();
                            }
                            // Slot money is then replaced by line money × discount ÷ 100, as in
                            // the three-unit keyboard.
                            billing.setBigMoney(NumberUtils.multiply(bigSale.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(bigSale.getDiscountRate()) ? bigSale.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            billing.setSmallMoney(NumberUtils.multiply(smallSale.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(smallSale.getDiscountRate()) ? smallSale.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            // Empty Billings are dropped; others are saved and the total
                            // recomputed.
                            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                removeBilling(billing);
                            } else {
                                saveBilling(billing);
                            }
                        }
                    });
        }
    }

    /**
     * Single-unit keyboard: entire-sale goods edit the big line in the big unit, and every other
     * mode edits the small line in the small unit, starting from the Billing's current ship
     * quantity.
     */
    private void showNumverKeyboard(final Billing billing, final GoodsVo goods){
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            startPlaceShipOrder(billing, goods);
        } else {
            BigDecimal shipQty;
            String unit;
            OrderDtlVo bigSale = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
            OrderDtlVo smallSale = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
                shipQty = billing.getBigShipQty();
                unit = billing.getLuUnit();
            }else {
                shipQty = billing.getSmallShipQty();
                unit = billing.getUnit();
            }
            numberKeyboardManager.show(true, shipQty, unit, goods.getId(), order.getId(), order.getDeliveryWarehouse(), new NumberKeyboardFragment.Callback() {
                @Override
                public boolean callback(String num, String describe) {
                    if(StringUtils.isNotEmpty(num)){
                        // Quantities are compared as doubles; an entry such as "3" against a sold
                        // quantity of 2 fails the check.
                        double shipNum = NumberUtils.toDouble(num); // 发货数量
                        double saleNum, giftSaleNum, giftShipNum;
                        if(goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
                            saleNum = NumberUtils.toDouble(billing.getOrderDtlBig() != null ? billing.getOrderDtlBig().getSaleQty() : BigDecimal.ZERO);// 销售数量
                            giftSaleNum = NumberUtils.toDouble(billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO);// 赠品申请数量
                            giftShipNum = NumberUtils.toDouble(billing.getGiftBig() != null ? billing.getGiftBig().getShipQty() : BigDecimal.ZERO);// 赠品发货数量
                        }else {
                            saleNum = NumberUtils.toDouble(billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall().getSaleQty() : BigDecimal.ZERO);// 销售数量
                            giftSaleNum = NumberUtils.toDouble(billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO);// 赠品申请数量
                            giftShipNum = NumberUtils.toDouble(billing.getGiftSmall() != null ? billing.getGiftSmall().getShipQty() : BigDecimal.ZERO);// 赠品发货数量
                        }
                        // true:退货单
                        if (BooleanUtils.isTrue(order.getIsReturn())) {
                            // Return orders store the negated quantity without limit checks or a
                            // money recompute.
                            if(goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
                                bigSale.setShipQty(TypeUtils.toBigDecimal(-shipNum));// 大包装
                                billing.setOrderDtlBig(bigSale);
                            }else {
                                smallSale.setShipQty(TypeUtils.toBigDecimal(-shipNum));// 小包装
                                billing.setOrderDtlSmall(smallSale);
                            }
                        } else {
                            // Shipping beyond the sold quantity shows a toast and returns false
                            // with nothing stored.
                            if(shipNum > saleNum){
                                ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                return false;
                            }
                            // Gift ship is read from the stored gift line, so this check does not
                            // depend on the entered number.
                            if(giftShipNum > giftSaleNum){
                                ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                return false;
                            }
                            if(goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
                                bigSale.setShipQty(NumberUtils.toBigDecimal(num));// 大包装
                                billing.setOrderDtlBig(bigSale);
                                // Ship money is recomputed, then replaced by line money × discount
                                // ÷ 100.
                                billing.calculateBigShipMoney();
                                billing.setBigMoney(NumberUtils.multiply(bigSale.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(bigSale.getDiscountRate()) ? bigSale.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            }else {
                                smallSale.setShipQty(NumberUtils.toBigDecimal(num));// 小包装
                                billing.setOrderDtlSmall(smallSale);
                                billing.calculateSmallShipMoney();
                                billing.setSmallMoney(NumberUtils.multiply(smallSale.getMoney(), NumberUtils.divide(NumberUtils.isNotZero(smallSale.getDiscountRate()) ? smallSale.getDiscountRate() : new BigDecimal(100), new BigDecimal(100))));
                            }
                        }
                        // Both the return path and the normal path reach saving: the Billing is
                        // added once, the list is redrawn and the totals are recomputed.
                        saveBilling(billing);
                        mBillingAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Sends the promotion's big line to the combined-promotion screen: the stored line if present,
     * otherwise a new one from the goods at the default discount; the result comes back under
     * COMBINED_PROMOTION_ORDER.
     */
    private void startCombinedPromotionShip(Billing billing, GoodsVo goods) {
        Bundle data = new Bundle();
        OrderDtlVo orderDtlVo;
        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtlVo = billing.getOrderDtlBig();
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goods);
            orderDtlVo.setDiscountRate(defaultDiscount);
        }
        data.putSerializable("order_dtl", orderDtlVo);
        data.putSerializable("orderType", order.getType());
        startActivityForResult(CombinedPromotionGoodsShipActivity.class, data, Common.COMBINED_PROMOTION_ORDER, entryType);
    }

    /**
     * Sends the goods, the Billing (which may be null), the settings flags, customer and warehouse
     * to an entry screen; both target screens use the same request code, so handleBillingResult
     * processes either result.
     */
    private void startPlaceShipOrder(final Billing billing, final GoodsVo goods) {
        Bundle data = new Bundle();
        // The return flag is sent only when entryType is 2.
        if (entryType == 2) {
            data.putBoolean("is_billing_return", isReturn);
        }
        data.putBoolean("is_truck_sale", isTruckSale());
        data.putBoolean("is_price_change_by_lu_qty", priceChangeByLuQty);
        data.putBoolean("is_use_discount_rate", useDiscountRate);
        data.putBoolean("manual_approve_order_modified_price", manualApproveModifiedPrice);
        data.putString("approve_order_modified_price_control", approveModifiedPriceControl);
        data.putBoolean("manual_approve_order_unnormal_price", manualApproveUnnormalPrice);
        data.putString("approve_order_unnormal_price_control", approveUnnormalPriceControl);
        data.putBoolean("is_price_control", priceControl);
        data.putString("customer_id", order.getCustomer());
        data.putString("delivery_warehouse", order.getDeliveryWarehouse());
        // Goods without an explicit price-change flag are sent as changeable.
        if (goods.getEnablePriceChange() != null) {
            data.putBoolean("enable_price_change", goods.getEnablePriceChange());
        } else {
            data.putBoolean("enable_price_change", true);
        }
        // Goods with an available period go to the available-period screen unless the order is an
        // owed-goods order; all others go to the three-unit ship screen with the same extras.
        if (goods.getAvailablePeriod() != null && order != null && order.getType() != null && !order.getType().equals(Order.Type.oweGoodsOrder)) {// 有可用期的商品
            data.putSerializable("goods", goods);
            data.putSerializable("billing", billing);
            data.putString("discount", ObjectUtils.toString(defaultDiscount));
            data.putSerializable("orderType", order.getType());
            data.putSerializable("orderStatus", order.getStatus());
            startActivityForResult(LogisticalAvailablePeriodDeliveryActivity.class, data, Common.REQUEST_PLACE_ORDER_THREE_UNIT, entryType);
        } else {
            data.putSerializable("goods", goods);
            data.putSerializable("billing", billing);
            data.putString("discount", ObjectUtils.toString(defaultDiscount));
            data.putSerializable("orderType", order.getType());
            data.putSerializable("orderStatus", order.getStatus());
            startActivityForResult(PlaceShipOrderThreeUnitActivity.class, data, Common.REQUEST_PLACE_ORDER_THREE_UNIT, entryType);
        }
    }

    /**
     * 保存商品货单信息
     *
     * @param billing 商品货单信息
     */
    private void saveBilling(Billing billing) {
        // Adds the Billing only if the list does not already contain it, then redraws and
        // recomputes totals, so calling it again for a stored Billing only refreshes.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 移除商品货单信息
     *
     * @param billing 商品货单信息
     */
    private void removeBilling(Billing billing) {
        // Totals are recomputed only when something was removed; the list is redrawn either way.
        if (billings.contains(billing)) {
            billings.remove(billing);
            calculateTotal();
        }
        mBillingAdapter.notifyDataSetChanged();
    }

    /**
     * 是否是车销配货单
     */
    private boolean isTruckSale() {
        // A null order or a missing flag counts as not a truck sale.
        return BooleanUtils.isTrue(order != null && order.getIsTruckSale() != null ? order.getIsTruckSale() : false);
    }

    /**
     * 获得Billing对象,如果没有则新建一个
     */
    private Billing getBilling(String goodsId) {
        // The new Billing from this method is not added to billings, so a row of goods without
        // lines reads an empty Billing each time.
        Billing billing = findBilling(goodsId);
        return billing == null ? new Billing() : billing;
    }

    /**
     * 查找对应数据的Billing对象
     */
    private Billing findBilling(String goodsId) {
        // Linear scan returning the first Billing whose goods id equals the given one;
        // StringUtils.equals treats two null ids as equal.
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }
        return null;
    }

    // 使用折扣率
    private BigDecimal applyDiscountRate(BigDecimal price) {
        // A positive discount scales the price as price × discount ÷ 100, for example 12.50 × 95 ÷
        // 100 = 11.875; dividing by 100 always ends exactly, so the divide without a scale cannot
        // throw. A zero, negative or null discount returns the price unchanged.
        if (defaultDiscount != null && defaultDiscount.compareTo(BigDecimal.ZERO) == 1) {
            return price.multiply(defaultDiscount).divide(new BigDecimal(100));
        }
        return price;
    }

    // 计算总计
    private void calculateTotal() {
        // Sums ship money only over billings with sale lines, so gift-only billings add nothing,
        // then writes the result to both the order total and the receivable amount before
        // refreshing the status bar.
        if (billings != null) {
            BigDecimal totalMoney = BigDecimal.ZERO;
            for (Billing billing : billings) {
                if (billing.haveOrderDtl()) {
                    totalMoney = NumberUtils.add(totalMoney, billing.getShipMoney());
                }
            }
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));// 总金额
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalMoney));// 应收金额（同总金额）
            refreshStatusBar();
        }
    }

    // 刷新状态栏
    private void refreshStatusBar() {
        // The count includes gift-only billings, even though the total money leaves them out.
        int num = 0;
        for (Billing billing : billings) {
            if (billing.haveOrderDtl() || billing.haveGift()) {
                num++;
            }
        }
        entryCountText.setText(num + "");
        totalMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
    }

    /**
     * One id per detail line in list order, repeats kept; the goods callback drops repeated goods.
     */
    private List<String> extractGoodsIds(List<OrderDtlVo> orderDetails) {
        List<String> goodsIds = new ArrayList<>();
        for (OrderDtlVo dtlVo : orderDetails) {
            goodsIds.add(dtlVo.getGoods());
        }
        return goodsIds;
    }

    /**
     * Returns the stored Billing, or a new one whose big line is built from the argument; an
     * argument of another type leaves the new Billing without a line.
     */
    private Billing getBillingToBig(String goodsId, Object object) {
        Billing billing = findBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * Same as getBillingToBig, but seeds the small line.
     */
    private Billing getBillingToSmall(String goodsId, Object object) {
        Billing billing = findBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * 加载设置数据
     */
    private void loadSettings() {
        // Runs asynchronously from onCreate; until the callback runs, the setting flags keep their
        // field defaults.
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(this);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {

            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                // A null result shows a load-failure toast, a failed status goes to the shared
                // message handler, and only success stores and applies the settings; the loading
                // view is dismissed in all cases.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditDeliveryOrderActivity.this, result, Common.LOAD);
                    } else {
                        settings = result.getSettings();
                        applySettings(settings);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }

    /**
     * 应用设置数据
     *
     * @param settings
     */
    private void applySettings(Map<ue.core.bas.entity.Setting.Code, ue.core.bas.entity.Setting> settings) {
        // Boolean values are parsed with Boolean.valueOf, so only the text "true" in any case
        // gives true, and every other value gives false; control values are kept as text.
        if (settings != null) {
            for (Map.Entry<ue.core.bas.entity.Setting.Code, ue.core.bas.entity.Setting> entry : settings.entrySet()) {
                switch (entry.getKey()) {
                    case priceChangeByluQty:
                        priceChangeByLuQty = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case useDiscountRate:
                        useDiscountRate = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case manualApproveOrderModifiedPrice:
                        manualApproveModifiedPrice = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case approveOrderModifiedPriceControl:
                        approveModifiedPriceControl = entry.getValue().getValue();
                        break;
                    case manualApproveOrderUnnormalPrice:
                        manualApproveUnnormalPrice = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case approveOrderUnnormalPriceControl:
                        approveUnnormalPriceControl = entry.getValue().getValue();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void loadGoodsList(final List<String> goodsIds) {
        // Requests goods for the given ids, customer and warehouse with GoodsSelectType.all; the
        // other arguments are passed as they stand.
        LoadGoodsListAsyncTask loadGoodsListAsyncTask = new LoadGoodsListAsyncTask(EditDeliveryOrderActivity.this, 99, order.getCustomer(), goodsIds, order.getDeliveryWarehouse(), GoodsSelectType.all, null, false, null, null);
        loadGoodsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(EditDeliveryOrderActivity.this, 0,false) {

            @Override
            public void callback(List<GoodsVo> result, int totalResults) {
                // goodsList is rebuilt on each load, so a retry replaces the earlier result.
                goodsList = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(result)) {
                    // The outer loop over the requested ids keeps the rows in detail-line order;
                    // contains stops a goods listed twice from appearing twice.
                    for (String id : goodsIds) {
                        for (GoodsVo goods : result) {
                            if (goods != null && goods.getId().equals(id)&& !goodsList.contains(goods)) {
                                goodsList.add(goods);
                            }
                        }
                    }
                }
                mBillingAdapter.notifyDataSetChanged(goodsList);
                // Totals are computed once goods arrive, so the status bar shows the handed-over
                // quantities.
                calculateTotal();
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry shows loading again and repeats the request with the same ids.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadGoodsList(goodsIds);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadGoodsListAsyncTask.execute();
    }

    private void loadGoodsImages(String goodsId) {
        LoadImageListAsyncTask asyncTask = new LoadImageListAsyncTask(EditDeliveryOrderActivity.this, true, goodsId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {

            // A null result gives a long failure toast; a failed status goes to the shared
            // handler; success opens the image browser only when at least one image has a
            // non-empty source URL, otherwise a no-image toast.
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditDeliveryOrderActivity.this, result, Common.LOAD, null);
                    } else {
                        List<Image> images = new ArrayList<>();// 图片数据列表
                        images = result.getImageList();

                        if (CollectionUtils.isNotEmpty(images)) {

                            final ArrayList<String> imageUrls = new ArrayList<>();// 图片地址列表

                            // 构造图片浏览器数据列表
                            for (int i = 0, length = images.size(); i < length; i++) {
                                // Images without a source URL are skipped.
                                String sourceUrl = images.get(i).getSourceUrl();
                                if (StringUtils.isNotEmpty(sourceUrl)) {
                                    imageUrls.add(sourceUrl);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(imageUrls)) {
                                selectLargeImage(imageUrls);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.no_image_data));
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.no_image_data));
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    // 待选商品图片浏览
    private void selectLargeImage(ArrayList<String> images) {
        // The collected URLs are passed under "goods_image_url".
        Bundle data = new Bundle();
        data.putStringArrayList("goods_image_url", images);
        startActivityForResult(SelectGoodsImageActivity.class, data);
    }

    // 事件统一处理
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.iv_scan:
                // The scanned code comes back under SCANNIN_GREQUEST_CODE and is placed in the
                // search box.
                cameraPermissions();
                break;
            case R.id.tv_finish:// 完成时保存数据
                // Finishing sends all billings to the server; the screen closes only when the save
                // succeeds.
                saveOrder();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that are OK and carry data are handled, but the list is redrawn after every
        // return.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
                    handleBillingResult(data);
                    break;
                case Common.COMBINED_PROMOTION_ORDER:
                    // The returned promotion line replaces the big line and big money only for
                    // goods that already have a Billing; otherwise the result is dropped.
                    OrderDtlVo orderDtlVo = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    if (orderDtlVo != null) {
                        BigDecimal saleMoney = orderDtlVo.getMoney();
                        Billing billing = findBilling(orderDtlVo.getGoods());
                        if (billing != null) {
                            billing.setOrderDtlBig(orderDtlVo);
                            billing.setBigMoney(saleMoney);
                        }
                    }
                    mBillingAdapter.notifyDataSetChanged();
                    calculateTotal();
                    dismissLoading();
                    break;
                case Common.SCANNIN_GREQUEST_CODE:// 获取二维码
                    final String result = data.getStringExtra("result");
                    // Setting the text fires the search listener, so the list filters by the
                    // scanned code.
                    searchEditText.setText(ObjectUtils.toString(result));
                    break;
            }
        }
        mBillingAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the stored Billing for the returned goods at its old position; for example, with
     * billings A, B, C and B returned, B is removed at index 1 and the new B inserted there. A
     * returned goods not yet stored goes to index 0, and a Billing without data leaves the list as
     * it was.
     */
    private void handleBillingResult(Intent data) {
        showLoading();
        Billing billing = (Billing) data.getSerializableExtra("billing");
        if (billing != null && billing.haveData()) {
            int index = 0;
            int removeIndex = 0;
            // Removal goes through the iterator so the list can change while it is walked; index
            // still counts original positions.
            for (Iterator<Billing> iterator = billings.iterator(); iterator.hasNext(); index++) {
                Billing temp = iterator.next();
                if (StringUtils.equals(temp.getGoodsId(), billing.getGoodsId())) {
                    iterator.remove();
                    removeIndex = index;
                }
            }
            billings.add(removeIndex, billing);
        }
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
        dismissLoading();
    }

    // 发货
    private void saveOrder() {
        // 配货单明细列表
        List<OrderDtlVo> orderDtlList = OrderUtils.getBillingParameter(billings);
        // OrderUtils.getBillingParameter turns the billings into the detail lines sent with the
        // ship update type for this order id.
        UpdateOrderAsyncTask loadAsyncTask = new UpdateOrderAsyncTask(this, order.getId(), orderDtlList, UpdateOrderAsyncTask.UPDATE_TYPE_SHIP);
        loadAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback());
        loadAsyncTask.execute();
        // Loading is shown after execute; the callback dismisses it once the task reports back.
        showLoading(R.string.common_save_loading);
    }

    // 回调
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {

        /**
         * Success shows a toast, returns RESULT_OK and closes the screen; a dirty-data status gets
         * its own message, and any other status goes to the shared save handler, leaving the
         * screen open. The loading view is dismissed in every case.
         */
        @Override
        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:// 成功后退出
                    ToastUtils.showLong("保存成功");
                    setResult(RESULT_OK);
                    EditDeliveryOrderActivity.this.finish();
                    break;
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditDeliveryOrderActivity.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(EditDeliveryOrderActivity.this, result, Common.SAVE);
                    break;
            }
            dismissLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The lifecycle and key overrides below only wrap the super call with the tracing hooks.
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
