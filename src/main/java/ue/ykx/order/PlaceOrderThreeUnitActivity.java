/*
 * Edits one goods line of an order in three packing levels (big, center, small), each with a unit
 * price, a quantity and a gift quantity, plus a shared discount rate and a total money field.
 * onCreate reads the intent extras into fields, and refreshView builds six OrderDtlVo working rows
 * (three order rows, three gift rows) from the passed Billing or from OrderUtils defaults; only
 * then is isFirst cleared so the text watchers start reacting. Each watcher writes its value into
 * the matching row and calls recalculateByEditText, which spreads prices across levels by luRatio
 * and midRatio, aligns discount rates and rewrites the money box; typing into the money box runs
 * the reverse path and derives prices or a discount from the total. Async tasks fill settings,
 * gift types, return reasons, recent prices and available stock. The confirm button runs
 * validateSalePriceLimits, then confirm, then saveOrderDtls, which puts non-zero rows into the
 * Billing and hands it back as RESULT_OK.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.GoodsPriceSelectActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 下单（三级单位）
 */
@NBSInstrumented
public class PlaceOrderThreeUnitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handle for the tracing agent; the lifecycle overrides at the end report to that agent around
     * each framework call.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Top-bar confirm text, made visible in bindViews; its click goes to validateSalePriceLimits,
     * which runs the whole submit path.
     */
    private TextView confirmText;
    
    // 商品名称
    private TextView goodsNameText;
    // 商品类别/品牌/规格
    private TextView typeBrandSpecText;
    // 大中小包的最近成交价
    private TextView recentPriceBigText;
    /**
     * Each recent-price text first shows the working row's sale price, set in refreshView, and is
     * overwritten when loadRecentPrices returns successfully.
     */
    private TextView recentPriceCenterText;
    private TextView recentPriceSmallText;

    // 大包零售价
    private TextView retailPriceBigText;
    // 中包零售价
    private TextView retailPriceCenterText;
    // 小包零售价
    private TextView retailPriceSmallText;

    // 大中小包单位
    private TextView bigUnitText;
    /**
     * Unit labels get the sale unit plus a level suffix in setShowPriceUnit; an empty unit leaves
     * the label as laid out.
     */
    private TextView centerUnitText;
    private TextView smallUnitText;

    // 大包数量1
    private TextView qty1BigText;
    // 中包数量1
    private TextView qty1CenterText;
    // 小包数量1
    private TextView qty1SmallText;
    // 大包数量2
    private TextView qty2BigText;
    // 中包数量2
    private TextView qty2CenterText;
    // 小包数量2
    private TextView qty2SmallText;
    // 大包可售数量
    private TextView saleQtyBigText;
    // 中包可售数量
    private TextView saleQtyCenterText;
    // 小包可售数量
    private TextView saleQtySmallText;
    // 各个包装单位
    private TextView recentPriceUnitBigText;
    /**
     * Unit suffix shown after a recent price; loadRecentPrices hides it whenever the matching
     * recent price is absent.
     */
    private TextView recentPriceUnitCenterText;
    private TextView recentPriceUnitSmallText;
    // 备注
    private EditText remarkEdit;
    // 退货原因
    private TextView returnReasonText;
    // 赠品类型
    private TextView giftTypeText;
    // 单据价（大中小包）
    private EditText priceBigEdit;
    /**
     * Price boxes are editable only outside return mode and when the intent flag, the user's
     * permission and the modified-price approval control all allow it; each one drives
     * recalculateByEditText through its own watcher.
     */
    private EditText priceCenterEdit;
    private EditText priceSmallEdit;
    // 数量编辑框（大中小包）
    private EditText bindNumBigEdit;
    /**
     * Quantity boxes hold counts in their own level's unit; recalculateByEditText multiplies them
     * by that level's price, so money never depends on the ratios.
     */
    private EditText bindNumCenterEdit;
    private EditText bindNumSmallEdit;
    // 赠品数量编辑框（大中小包）
    private EditText giftBigEdit;
    /**
     * Gift boxes only set gift row quantities and the current discount rate; they never call
     * recalculateByEditText, so gifts do not change the money total.
     */
    private EditText giftCenterEdit;
    private EditText giftSmallEdit;
    // 折扣（大中小包中取一个）
    private EditText discountEdit;
    // 金额合计
    private EditText moneyEdit;

    /**
     * Non-null only while onActivityResult applies a picked price, because the price setText calls
     * fire the watchers synchronously. During that window recalculateByEditText takes prices from
     * it and leaves alone any price box whose picked price is present.
     */
    private GoodsVo selectedGoods;
    // 商品qty1
    private OrderUtils.OrderGoodsQty orderGoodsQty1;
    // 商品qty2
    private OrderUtils.OrderGoodsQty orderGoodsQty2;
    // 是否使用折扣率
    private boolean useDiscountRate = false;
    //lu价格改变时候是否按照比例改变中包和小包商品的价格
    private boolean priceChangeByLuQty = false;
    // 大包、中包与小包的换算比例
    private BigDecimal luRatio = BigDecimal.ONE;
    /**
     * Conversion to the small unit: luRatio small units per big, midRatio small units per center.
     * Both default to ONE and are replaced from goods.getLuQty and getMidQty in initData. With 24
     * and 6, a line of 2 big, 1 center and 3 small is 48 + 6 + 3 = 57 small units.
     */
    private BigDecimal midRatio = BigDecimal.ONE;

    // 大中小包临时变量
    private OrderDtlVo bigOrderDtl;
    /**
     * The three order rows are assigned only in refreshView and only when a Billing was passed;
     * the watchers, syncDiscountRates and saveOrderDtls then dereference them without null checks.
     */
    private OrderDtlVo centerOrderDtl;
    private OrderDtlVo smallOrderDtl;
    // 大中小包赠品临时变量
    private OrderDtlVo bigGiftDtl;
    /**
     * Gift rows are filled the same way as the order rows; their sale prices follow the order
     * prices in recalculateByEditText, and their discount rates are set by the money and gift
     * watchers and by syncDiscountRates.
     */
    private OrderDtlVo centerGiftDtl;
    private OrderDtlVo smallGiftDtl;
    // 操作类型
    private int operationType;
    // 商品
    private GoodsVo goods;
    /**
     * Read from the intent; confirm uses it only to keep the truck-stock check active for type 2
     * when the status is finished.
     */
    private Order.Status orderStatus;
    // 提单
    private Billing billing;
    // 默认退货原因
    private ReturnReason returnReasonRequired;
    // 选择器选择项
    private SelectorObject selectorObject;
    // 是否为车销
    private boolean truckSale;
    // 是否允许负库存单据
    private boolean allowNegativeInventory;
    /**
     * Controls the available-stock check in confirm, which runs only for non-truck, non-return
     * lines; allowNegativeInventory controls the separate truck-stock check.
     */
    private boolean allowSaleNegativeInventory;
    /**
     * When true, initData asks loadAvailableQty for stock with a null warehouse id instead of the
     * delivery warehouse.
     */
    private boolean canOrderAllStock;
    // 是否为退货开单
    private boolean billingReturn = false;
    // 退货原因列表
    private List<String> returnReasons;
    // 退货原因选择器
    private ArrayList<SelectorObject> returnReasonSelectors;
    // 是否允许改价
    private boolean enablePriceChange = true;
    // 客户Id
    private String customerId;
    // 赠品类型
    private List<String> giftTypes;
    // 赠品选择器
    private ArrayList<SelectorObject> giftTypeSelectors;
    // 默认赠品类型
    private String giftTypeDefault;
    // 商品Id
    private String goodsId;
    // 操作记录
    private Record record;
    // 是否处于初始化阶段
    private boolean isFirst = true;
    // 订单类型
    private Order.Type orderType;
    // 可用库存
    private BigDecimal availableQty;
    // 折扣率默认为100
    private BigDecimal discountRate = new BigDecimal(100);
    // 原始折扣率
    private BigDecimal originalDiscountRate = new BigDecimal(100);

    // 是否按包装比例重新分配数量
    private boolean billingQtyChange = false;
    // 商品价格异常的审批控制
    private String approveUnnormalPriceControl;
    // 是否启用商品价格异常审批
    private boolean manualApproveUnnormalPrice = false;
    // 商品价格异常是否限制
    private boolean priceControl = true;
    // 修改商品价格的审批控制
    private String approveModifiedPriceControl;
    // 是否启用修改商品价格审批
    private boolean manualApproveModifiedPrice = false;

    // 赠品的审批控制
    private String approveGiftControl;
    // 是否启用赠品审批
    private boolean manualApproveGift = false;

    //限时促销信息
    private String timePromotion;
    //价格来源
    private String priceSource;
    //记录折扣框上一次显示的内容
    private String previousDiscountText = null;

    //是否要求退货理由必填
    private boolean returnReasonRequiredFlag = false;

    /**
     * Order matters: views are bound and watchers attached in initView before initData fills them,
     * and the two setting loads start last so their callbacks overwrite the flags initData took
     * from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_three_unit);

        // Read once here and used only in saveOrderDtls, where it decides whether quantities are
        // regrouped by the packing ratios.
        billingQtyChange = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        initView();
        initData();
        // Both loads run asynchronously; until they return, priceChangeByLuQty and useDiscountRate
        // keep the intent values read in initData.
        loadSettingDetail(Setting.Code.priceChangeByluQty);
        loadSettingDetail(Setting.Code.useDiscountRate);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化相关视图对象
     */
    private void initView() {
        // Sets the title and back key, sizes the window, binds views, registers clicks, then
        // attaches every edit watcher; initData must run after this because it writes into these
        // views.
        setTitle(R.string.title_place_order);
        showBackKey();
        initWindow();
        bindViews();
        initClick();
        initEditText();
    }

    /**
     * Finds the display-only views; the edit boxes are found separately in initEditText, where
     * their watchers are attached.
     */
    private void bindViews() {
        (confirmText = (TextView) findViewById(R.id.tv_confirm)).setVisibility(View.VISIBLE);
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
        typeBrandSpecText = (TextView) findViewById(R.id.txt_type_brand_spec);

        // 大中小包的最近成交价
        recentPriceBigText = (TextView) findViewById(R.id.txt_recent_price_big);
        recentPriceCenterText = (TextView) findViewById(R.id.txt_recent_price_center);
        recentPriceSmallText = (TextView) findViewById(R.id.txt_recent_price_small);

        //大中小包的零售价
        retailPriceBigText = (TextView) findViewById(R.id.txt_retail_price_big);
        retailPriceCenterText = (TextView) findViewById(R.id.txt_retail_price_center);
        retailPriceSmallText = (TextView) findViewById(R.id.txt_retail_price_small);

        // 大中小包单位
        bigUnitText = (TextView) findViewById(R.id.txt_big_unit);
        centerUnitText = (TextView) findViewById(R.id.txt_center_unit);
        smallUnitText = (TextView) findViewById(R.id.txt_small_unit);

        // 大包数量1
        qty1BigText = (TextView) findViewById(R.id.txt_qty1_big);
        // 中包数量1
        qty1CenterText = (TextView) findViewById(R.id.txt_qty1_center);
        // 小包数量1
        qty1SmallText = (TextView) findViewById(R.id.txt_qty1_small);
        // 大包数量2
        qty2BigText = (TextView) findViewById(R.id.txt_qty2_big);
        // 中包数量2
        qty2CenterText = (TextView) findViewById(R.id.txt_qty2_center);
        // 小包数量2
        qty2SmallText = (TextView) findViewById(R.id.txt_qty2_small);
        // 大包可售数量
        saleQtyBigText = (TextView) findViewById(R.id.txt_sale_qty_big);
        // 中包可售数量
        saleQtyCenterText = (TextView) findViewById(R.id.txt_sale_qty_center);
        // 小包可售数量
        saleQtySmallText = (TextView) findViewById(R.id.txt_sale_qty_small);
        // 各个包装单位
        recentPriceUnitBigText = (TextView) findViewById(R.id.tv_recent_price_unit_big);
        recentPriceUnitCenterText = (TextView) findViewById(R.id.tv_recent_price_unit_center);
        recentPriceUnitSmallText = (TextView) findViewById(R.id.tv_recent_price_unit_small);

        //退货原因textView
        returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason);
        // 赠品类型
        giftTypeText = (TextView) findViewById(R.id.txt_gift_type);
    }

    /**
     * Shows the activity as a centred panel 90% of ScreenInfo.WIDTH wide; for a WIDTH of 1080 the
     * window is 972 pixels.
     */
    public void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Binds the edit boxes and attaches a watcher to each one. Every watcher checks isFirst first,
     * so the setText calls made during initData change nothing, and each one ends by updating the
     * working rows directly or through recalculateByEditText.
     */
    private void initEditText() {
        remarkEdit = (EditText) findViewById(R.id.et_remark);

        moneyEdit = (EditText) findViewById(R.id.et_money);
        // Reverse calculation: the user types a total and the code derives either a discount rate
        // or new unit prices. Outside return mode, prices are derived only when price changes are
        // allowed and not locked by the approval control; otherwise a discount is derived. In
        // return mode, prices are always derived.
        moneyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Skips events produced while initData and refreshView are filling the form.
                if (!isFirst) {
                    BigDecimal saleQtyBig;
                    BigDecimal saleQtyCenter;
                    BigDecimal saleQtySmall;

                    // An empty box resets the total to 0 and zeroes either the discount or the
                    // prices, matching what this watcher would otherwise derive.
                    if (s.length() <= 0) {
                        // Price changes need both the intent flag and the user's permission from
                        // PrincipalUtils; when the modified-price approval control is "1" the
                        // prices are locked and the discount is zeroed instead.
                        if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderThreeUnitActivity.this))) {
                            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                priceBigEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                priceCenterEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                priceSmallEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {
                            // Price changes not allowed: only the money and discount of the three
                            // order rows are zeroed, and prices stay as they are.
                            moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            bigOrderDtl.setMoney(BigDecimal.ZERO);
                            bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            centerOrderDtl.setMoney(BigDecimal.ZERO);
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            smallOrderDtl.setMoney(BigDecimal.ZERO);
                            smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                        }

                        // Moves the cursor back to the end after the programmatic text change.
                        moneyEdit.setSelection(moneyEdit.getText().toString().length());
                    } else if ((StringUtils.isNotEmpty(s) && s.equals("-")) &&
                            (operationType == 41 || (operationType == 2 && billingReturn))) {
                        // 退货时允许先输入负号
                    } else if ((StringUtils.isNotEmpty(s) && s.equals("-")) &&
                            !(operationType == 41 || (operationType == 2 && billingReturn))) {
                        // A lone minus is kept only in the return cases (type 41, or type 2 with
                        // billingReturn), as the comment above says; otherwise the box is cleared.
                        moneyEdit.setText("");
                    } else {
                        // Re-reads all three quantity boxes so the derivation uses what is on
                        // screen; the flag passed for quantities also covers type 1 with
                        // billingReturn, while the money flag does not.
                        BigDecimal moneyDecimal = formatEditTextData(moneyEdit, s, operationType == 41 || (operationType == 2 && billingReturn),FieldLengthLimit.UNIT_PRICE_SCALE);
                        saleQtyBig = formatEditTextData(bindNumBigEdit, ObjectUtils.toString(bindNumBigEdit.getText().toString()), operationType == 41 || (operationType == 2 && billingReturn) || (operationType == 1 && billingReturn));
                        saleQtyCenter = formatEditTextData(bindNumCenterEdit, ObjectUtils.toString(bindNumCenterEdit.getText().toString()), operationType == 41 || (operationType == 2 && billingReturn) || (operationType == 1 && billingReturn));
                        saleQtySmall = formatEditTextData(bindNumSmallEdit, ObjectUtils.toString(bindNumSmallEdit.getText().toString()), operationType == 41 || (operationType == 2 && billingReturn) || (operationType == 1 && billingReturn));

                        // Total in small units: big × luRatio + center × midRatio + small. With
                        // ratios 24 and 6 and quantities 2, 1, 3 this gives 57.
                        BigDecimal totalQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(saleQtyBig, luRatio),
                                NumberUtils.multiply(saleQtyCenter, midRatio)), saleQtySmall);
                        // A zero total or zero quantity would make the division below meaningless,
                        // so the same resets as for an empty box are applied and the watcher
                        // returns early.
                        if (!NumberUtils.isNotZero(moneyDecimal) || !NumberUtils.isNotZero(totalQty)) {
                            if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderThreeUnitActivity.this))) {
                                if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                    moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    smallOrderDtl.setMoney(BigDecimal.ZERO);
                                    centerOrderDtl.setMoney(BigDecimal.ZERO);
                                    bigOrderDtl.setMoney(BigDecimal.ZERO);
                                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                    centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                    smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                } else {
                                    moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    smallOrderDtl.setMoney(BigDecimal.ZERO);
                                    centerOrderDtl.setMoney(BigDecimal.ZERO);
                                    bigOrderDtl.setMoney(BigDecimal.ZERO);
                                    priceBigEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    priceCenterEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    priceSmallEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                    bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                    centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                    smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                                }
                            } else {
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallOrderDtl.setMoney(BigDecimal.ZERO);
                                centerOrderDtl.setMoney(BigDecimal.ZERO);
                                bigOrderDtl.setMoney(BigDecimal.ZERO);
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                centerOrderDtl.setDiscountRate(BigDecimal.ZERO);
                                smallOrderDtl.setDiscountRate(BigDecimal.ZERO);
                            }
                            moneyEdit.setSelection(moneyEdit.getText().toString().length());
                            return;
                        }
                        // Non-return branch; the return cases fall to the final else, which always
                        // derives prices.
                        if (operationType != 41 && !(operationType == 2 && billingReturn)) {
                            if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderThreeUnitActivity.this))) {
                                if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                    // Discount = money ÷ (total small units × small sale price) ×
                                    // 100. Money 513, 57 units at small price 10 gives 513 ÷ 570 ×
                                    // 100 = 90, which is written to the box and to all six rows.
                                    BigDecimal priceDiscount = NumberUtils.multiply(NumberUtils.divide(moneyDecimal, NumberUtils.multiply(totalQty, smallOrderDtl.getSalePrice())), new BigDecimal(100));
                                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(priceDiscount));
                                    smallOrderDtl.setDiscountRate(priceDiscount);
                                    centerOrderDtl.setDiscountRate(priceDiscount);
                                    bigOrderDtl.setDiscountRate(priceDiscount);
                                    smallGiftDtl.setDiscountRate(priceDiscount);
                                    centerGiftDtl.setDiscountRate(priceDiscount);
                                    bigGiftDtl.setDiscountRate(priceDiscount);
                                } else {
                                    // Derives prices from the total: small price = money ÷ total
                                    // small units, center = that × midRatio, big = that × luRatio.
                                    // Money 570 over 57 units gives 10, 60 and 240. The local
                                    // named smallPrice holds the center price.
                                    BigDecimal priceDiscount = NumberUtils.divide(moneyDecimal, totalQty);
                                    BigDecimal smallPrice = NumberUtils.multiply(priceDiscount, midRatio);
                                    BigDecimal bigPrice = NumberUtils.multiply(priceDiscount, luRatio);
                                    priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(priceDiscount));
                                    smallOrderDtl.setSalePrice(priceDiscount);
                                    // Reads the discount box with new BigDecimal, which throws
                                    // NumberFormatException on empty or comma-grouped text, so
                                    // this path needs a plain number in that box.
                                    smallOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    smallGiftDtl.setSalePrice(priceDiscount);
                                    smallGiftDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice));
                                    centerOrderDtl.setSalePrice(smallPrice);
                                    centerOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    centerGiftDtl.setSalePrice(smallPrice);
                                    centerGiftDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                    bigOrderDtl.setSalePrice(bigPrice);
                                    bigOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    bigGiftDtl.setSalePrice(bigPrice);
                                    bigGiftDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    // Rewrites the discount box with its own text, which fires the
                                    // discount watcher and applies that rate to the three order
                                    // rows again.
                                    discountEdit.setText(String.valueOf(discountEdit.getText()));
                                }
                            } else {
                                // Price changes not allowed: the same discount formula as above,
                                // so the typed total turns into a rate on all six rows.
                                BigDecimal priceDiscount = NumberUtils.multiply(NumberUtils.divide(moneyDecimal, NumberUtils.multiply(totalQty, smallOrderDtl.getSalePrice())), new BigDecimal(100));
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(priceDiscount));
                                smallOrderDtl.setDiscountRate(priceDiscount);
                                centerOrderDtl.setDiscountRate(priceDiscount);
                                bigOrderDtl.setDiscountRate(priceDiscount);
                                smallGiftDtl.setDiscountRate(priceDiscount);
                                centerGiftDtl.setDiscountRate(priceDiscount);
                                bigGiftDtl.setDiscountRate(priceDiscount);
                            }
                        } else {
                            // Return path: the prices are always rederived from the total, using
                            // the same three formulas as the price-deriving branch above.
                            BigDecimal priceDiscount = NumberUtils.divide(moneyDecimal, totalQty);
                            BigDecimal smallPrice = NumberUtils.multiply(priceDiscount, midRatio);
                            BigDecimal bigPrice = NumberUtils.multiply(priceDiscount, luRatio);
                            priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(priceDiscount));
                            smallOrderDtl.setSalePrice(priceDiscount);
                            smallOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                            smallGiftDtl.setSalePrice(priceDiscount);
                            smallGiftDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice));
                            centerOrderDtl.setSalePrice(smallPrice);
                            centerOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                            centerGiftDtl.setSalePrice(smallPrice);
                            centerGiftDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                            priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                            bigOrderDtl.setSalePrice(bigPrice);
                            bigOrderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                            bigGiftDtl.setSalePrice(bigPrice);
                            bigGiftDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                            discountEdit.setText(String.valueOf(discountEdit.getText()));
                        }

                        // Row money = sale price × quantity × rate ÷ 100. Small row at price 10,
                        // quantity 3 and rate 90 gives 27.
                        BigDecimal smallMoney = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getSaleQty()),
                                NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100)));
                        smallOrderDtl.setMoney(smallMoney);
                        BigDecimal centerMoney = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty()),
                                NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100)));
                        centerOrderDtl.setMoney(centerMoney);
                        BigDecimal bigMoney = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty()),
                                NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
                        bigOrderDtl.setMoney(bigMoney);

                        // Recomputes with the money box as the source; recalculateByEditText then
                        // leaves this box and the row money untouched, so the user's typing is not
                        // overwritten.
                        recalculateByEditText(moneyEdit);
                    }
                }
            }
        });
        priceBigEdit = ((EditText) findViewById(R.id.et_price_big));
        priceBigEdit.setOnClickListener(PlaceOrderThreeUnitActivity.this);
        // Big price watcher: writes the parsed price into bigOrderDtl, then lets
        // recalculateByEditText spread it to the other levels and refresh the total.
        priceBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    BigDecimal priceDecimal;
                    // Emptying the box zeroes this row's price and money and shows a zero total
                    // before the recalculation.
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculateByEditText(priceBigEdit);
                    } else {
                        // Strips every minus and rewrites the box in the return cases and whenever
                        // the text does not start with '-'; only a leading '-' outside return mode
                        // is kept. The setText re-fires this watcher with the stripped text.
                        if (operationType == 41 || (operationType == 2 && billingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            priceBigEdit.setText(ObjectUtils.toString(s));
                            priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
                        }
                        // Parsed at the unit-price scale before being stored as the row's sale
                        // price.
                        priceDecimal = formatEditTextData(priceBigEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        bigOrderDtl.setSalePrice(priceDecimal);
                        recalculateByEditText(priceBigEdit);
                    }
                }
            }
        });
        priceCenterEdit = ((EditText) findViewById(R.id.et_price_center));
        priceCenterEdit.setOnClickListener(PlaceOrderThreeUnitActivity.this);
        priceCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    BigDecimal priceDecimal;
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                        recalculateByEditText(priceCenterEdit);
                    } else {
                        // Same minus handling as the big box; the parsed value becomes
                        // centerOrderDtl's sale price.
                        if (operationType == 41 || (operationType == 2 && billingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            priceCenterEdit.setText(ObjectUtils.toString(s));
                            priceCenterEdit.setSelection(priceCenterEdit.getText().toString().length());
                        }
                        priceDecimal = formatEditTextData(priceCenterEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        centerOrderDtl.setSalePrice(priceDecimal);
                        recalculateByEditText(priceCenterEdit);
                    }
                }
            }
        });
        priceSmallEdit = ((EditText) findViewById(R.id.et_price_small));
        priceSmallEdit.setOnClickListener(PlaceOrderThreeUnitActivity.this);
        priceSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    BigDecimal priceDecimal;
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallOrderDtl.setMoney(BigDecimal.ZERO);
                        smallOrderDtl.setSalePrice(BigDecimal.ZERO);

                        recalculateByEditText(priceSmallEdit);
                    } else {
                        // Same minus handling as the big box; the parsed value becomes
                        // smallOrderDtl's sale price and drives the ratio spread for both other
                        // levels.
                        if (operationType == 41 || (operationType == 2 && billingReturn) || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            priceSmallEdit.setText(ObjectUtils.toString(s));
                            priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
                        }
                        priceDecimal = formatEditTextData(priceSmallEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        smallOrderDtl.setSalePrice(priceDecimal);
                        recalculateByEditText(priceSmallEdit);
                    }
                }
            }
        });
        bindNumBigEdit = ((EditText) findViewById(R.id.et_bind_num_big));
        // Quantity watcher: stores the parsed count as the row's sale quantity and recalculates
        // the money; an empty box counts as zero.
        bindNumBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigOrderDtl.setMoney(BigDecimal.ZERO);
                        bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                        recalculateByEditText(bindNumBigEdit);
                    } else {
                        BigDecimal decimal;
                        // The return flag includes type 1 with billingReturn, a wider set than the
                        // one the price and gift boxes use.
                        decimal = formatEditTextData(bindNumBigEdit, s, operationType == 41
                                || (operationType == 2 && billingReturn)
                                || (operationType == 1 && billingReturn));
                        bigOrderDtl.setSaleQty(decimal);
                        recalculateByEditText(bindNumBigEdit);
                    }
                }
            }
        });
        bindNumCenterEdit = ((EditText) findViewById(R.id.et_bind_num_center));
        bindNumCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerOrderDtl.setMoney(BigDecimal.ZERO);
                        centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                        recalculateByEditText(bindNumCenterEdit);
                    } else {
                        BigDecimal decimal;
                        decimal = formatEditTextData(bindNumCenterEdit, s, operationType == 41
                                || (operationType == 2 && billingReturn)
                                || (operationType == 1 && billingReturn));
                        centerOrderDtl.setSaleQty(decimal);
                        recalculateByEditText(bindNumCenterEdit);
                    }
                }
            }
        });
        bindNumSmallEdit = ((EditText) findViewById(R.id.et_bind_num_small));
        bindNumSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    if (s.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallOrderDtl.setMoney(BigDecimal.ZERO);
                        smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                        recalculateByEditText(bindNumSmallEdit);
                    } else {
                        BigDecimal decimal;
                        decimal = formatEditTextData(bindNumSmallEdit, s, operationType == 41
                                || (operationType == 2 && billingReturn)
                                || (operationType == 1 && billingReturn));
                        smallOrderDtl.setSaleQty(decimal);
                        recalculateByEditText(bindNumSmallEdit);
                    }
                }
            }
        });
        giftBigEdit = ((EditText) findViewById(R.id.et_gift_big));
        // Gift quantity watcher: commas are removed before parsing, and only the gift row is
        // updated.
        giftBigEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        // An empty box clears the gift link on the big order row and zeroes the
                        // gift quantity.
                        bigOrderDtl.setGift(null);
                        bigGiftDtl.setSaleQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal decimals;
                        decimals = formatEditTextData(giftBigEdit, s, operationType == 41
                                || (operationType == 2 && billingReturn));
                        bigGiftDtl.setSaleQty(decimals);
                        // Stamps the current discountRate on the gift row so it matches the order
                        // rows when saved.
                        bigGiftDtl.setDiscountRate(discountRate);
                    }
                }
            }
        });
        giftCenterEdit = ((EditText) findViewById(R.id.et_gift_center));
        giftCenterEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        centerOrderDtl.setGift(null);
                        centerGiftDtl.setSaleQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal decimals;
                        decimals = formatEditTextData(giftCenterEdit, s, operationType == 41
                                || (operationType == 2 && billingReturn));
                        centerGiftDtl.setSaleQty(decimals);
                        centerGiftDtl.setDiscountRate(discountRate);
                    }
                }
            }
        });
        giftSmallEdit = ((EditText) findViewById(R.id.et_gift_small));
        giftSmallEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    s = s.replaceAll(",", "");
                    if (s.length() <= 0) {
                        smallOrderDtl.setGift(null);
                        smallGiftDtl.setSaleQty(BigDecimal.ZERO);
                    } else {
                        BigDecimal decimals;
                        decimals = formatEditTextData(giftSmallEdit, s, operationType == 41
                                || (operationType == 2 && billingReturn));
                        smallGiftDtl.setSaleQty(decimals);
                        smallGiftDtl.setDiscountRate(discountRate);
                    }
                }
            }
        });

        discountEdit = (EditText) findViewById(R.id.et_discount);
        // Discount watcher: always updates discountRate, but applies it to the three order rows
        // and recalculates only when 1 ≤ rate ≤ 100. Typing 150 keeps the old row rates until
        // focus loss clamps the value.
        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    // An empty box is ignored here; the focus-loss handler restores 100.
                    if (s.length() <= 0) {
                        return;
                    } else {
                        discountRate = formatEditTextData(discountEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        // Both bounds are inclusive: 1 and 100 pass, 0.5 and 100.5 do not.
                        if ((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0) && (discountRate.compareTo(new BigDecimal(100)) == -1
                                || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                            bigOrderDtl.setDiscountRate(discountRate);
                            centerOrderDtl.setDiscountRate(discountRate);
                            smallOrderDtl.setDiscountRate(discountRate);
                            recalculateByEditText(discountEdit);
                        }
                    }
                }
            }
        });
        //设置焦点变化的监听
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Clamps the discount when the box loses focus and recalculates only if the text
            // changed since it gained focus.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Remembers the text at focus gain for the comparison below.
                if (hasFocus) {
                    previousDiscountText = discountEdit.getText().toString();

                }
                if (!hasFocus) {//判断是否失去焦点
                    String currentDiscountText = discountEdit.getText().toString();

                    // Empty → 100; below 1 → 1; above 100 → 100. setDiscountText fires the text
                    // watcher, which then accepts the clamped value.
                    if (discountEdit.getText().toString().trim().length() <= 0) {
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    } else {
                        if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                            discountRate = BigDecimal.ONE;
                            setDiscountText(R.string.keyboard_one);
                        } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                            discountRate = new BigDecimal(100);
                            setDiscountText(R.string.hundred);
                        }
                    }
                    // The clamped rate is written to all three order rows whether or not the text
                    // changed.
                    bigOrderDtl.setDiscountRate(discountRate);
                    centerOrderDtl.setDiscountRate(discountRate);
                    smallOrderDtl.setDiscountRate(discountRate);

                    // Compares against the text seen at focus gain; unchanged text skips the money
                    // recalculation.
                    if (previousDiscountText.equals(currentDiscountText)) {
                        return;
                    } else {
                        recalculateByEditText(discountEdit);
                    }

                }
            }
        });
        // 延时弹出软键盘
        Timer timer = new Timer();
        // Opens the soft keyboard on the small quantity box 200 ms after setup; the task runs on
        // the Timer's own thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) bindNumSmallEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(bindNumSmallEdit, 0);
            }
        };
        timer.schedule(task, 200);
    }

    /**
     * 设置折扣框文字
     *
     * @param resId
     */
    private void setDiscountText(int resId) {
        // Putting text in the discount box fires its watcher, so the rows receive the new rate;
        // the cursor then moves to the end.
        discountEdit.setText(getString(resId));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }

    /**
     * 重新计算
     *
     * @param editText 操作的EditText
     */
    private void recalculateByEditText(EditText editText) {
        // Two stages. First, when priceChangeByLuQty is on and a price box is the source, the
        // other two levels' prices are derived through the small price. Then each row's money is
        // price × quantity × rate ÷ 100 rounded to 2 places, summed, capped, and shown unless the
        // money box itself is the source.
        switch (editText.getId()) {
            case R.id.et_price_big:
                // Big price edited: small = big ÷ luRatio, and center = small × midRatio. Big 240
                // with ratios 24 and 6 gives small 10 and center 60. The gift rows take the same
                // prices.
                if (priceChangeByLuQty && bigOrderDtl != null && luRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal smallPrice = NumberUtils.divide(bigOrderDtl.getSalePrice(), luRatio);
                    if (smallOrderDtl != null) {
                        smallOrderDtl.setSalePrice(smallPrice);
                    }
                    if (smallGiftDtl != null) {
                        smallGiftDtl.setSalePrice(smallPrice);
                    }
                    if (bigGiftDtl != null) {
                        bigGiftDtl.setSalePrice(bigOrderDtl.getSalePrice());
                    }
                    // With a picked price in selectedGoods, a box is rewritten only when the
                    // picked goods has no price for that level, so picked prices are not
                    // overwritten by derived ones.
                    if (selectedGoods != null) {
                        if (selectedGoods.getPrice() == null) {
                            priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    } else {
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                    // Center follows only when midRatio is positive and a small row exists,
                    // because it is computed from the small row's new price.
                    if (smallOrderDtl != null && midRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal centerPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), midRatio);
                        if (centerOrderDtl != null) {
                            centerOrderDtl.setSalePrice(centerPrice);
                        }
                        if (centerGiftDtl != null) {
                            centerGiftDtl.setSalePrice(centerPrice);
                        }
                        if (selectedGoods != null) {
                            if (selectedGoods.getMidPrice() == null) {
                                priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        } else {
                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }

                }
                break;

            case R.id.et_price_center:
                // Center price edited: small = center ÷ midRatio, and big = small × luRatio.
                // Center 60 with ratios 6 and 24 gives small 10 and big 240.
                if (priceChangeByLuQty && centerOrderDtl != null && midRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal smallPrice = NumberUtils.divide(centerOrderDtl.getSalePrice(), midRatio);
                    if (smallOrderDtl != null) {
                        smallOrderDtl.setSalePrice(smallPrice);
                    }
                    if (smallGiftDtl != null) {
                        smallGiftDtl.setSalePrice(smallPrice);
                    }
                    if (centerGiftDtl != null) {
                        centerGiftDtl.setSalePrice(centerOrderDtl.getSalePrice());
                    }
                    if (selectedGoods != null) {
                        if (selectedGoods.getPrice() == null) {
                            priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    } else {
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                    // Big is derived from the small price just set, not directly from the center
                    // price.
                    if (smallOrderDtl != null && luRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal bigPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), luRatio);
                        if (bigOrderDtl != null) {
                            bigOrderDtl.setSalePrice(bigPrice);
                        }
                        if (bigGiftDtl != null) {
                            bigGiftDtl.setSalePrice(bigPrice);
                        }
                        if (selectedGoods != null) {
                            if (selectedGoods.getLuPrice() == null) {
                                priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        } else {
                            priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }

                }
                break;
            case R.id.et_price_small:
                // Small price edited: big = small × luRatio and center = small × midRatio. Small
                // 10 gives 240 and 60 with ratios 24 and 6.
                if (priceChangeByLuQty && smallOrderDtl != null && luRatio.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal bigPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), luRatio);
                    if (bigOrderDtl != null) {
                        bigOrderDtl.setSalePrice(bigPrice);
                    }
                    if (bigGiftDtl != null) {
                        bigGiftDtl.setSalePrice(bigPrice);
                    }
                    if (smallGiftDtl != null) {
                        smallGiftDtl.setSalePrice(smallOrderDtl.getSalePrice());
                    }
                    if (selectedGoods != null) {
                        if (selectedGoods.getLuPrice() == null) {
                            priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    } else {
                        priceBigEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                    if (smallOrderDtl != null && midRatio.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal centerPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), midRatio);
                        if (centerOrderDtl != null) {
                            centerOrderDtl.setSalePrice(centerPrice);
                        }
                        if (centerGiftDtl != null) {
                            centerGiftDtl.setSalePrice(centerPrice);
                        }
                        if (selectedGoods != null) {
                            if (selectedGoods.getMidPrice() == null) {
                                priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }

                        } else {
                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }

                }
                break;
            default:
                break;
        }
        // Makes all three order rows share one discount before the money is computed.
        syncDiscountRates();

        BigDecimal bigOrderMoney;
        BigDecimal centerOrderMoney;
        BigDecimal smallOrderMoney;
        // During a price pick, money uses the picked goods' list prices (getLuPrice, getMidPrice,
        // getPrice) instead of the rows' sale prices.
        if (selectedGoods != null) {
            bigOrderMoney = NumberUtils.multiply(selectedGoods.getLuPrice(), bigOrderDtl.getSaleQty());
            centerOrderMoney = NumberUtils.multiply(selectedGoods.getMidPrice(), centerOrderDtl.getSaleQty());
            smallOrderMoney = NumberUtils.multiply(selectedGoods.getPrice(), smallOrderDtl.getSaleQty());
        } else {
            bigOrderMoney = NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty());
            centerOrderMoney = NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty());
            smallOrderMoney = NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getSaleQty());
        }
        // Each level is rounded half-up to 2 decimals before summing: big 240 × 2 × 90 ÷ 100 =
        // 432.00.
        bigOrderMoney = NumberUtils.multiply(bigOrderMoney, NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);
        centerOrderMoney = NumberUtils.multiply(centerOrderMoney, NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);
        smallOrderMoney = NumberUtils.multiply(smallOrderMoney, NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);

        BigDecimal money = NumberUtils.add(NumberUtils.add(bigOrderMoney, centerOrderMoney), smallOrderMoney);
        // A total beyond FieldLengthLimit's maximum is replaced by 9999999999999.99 and a toast is
        // shown.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9999999999999.99);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        // The money box and the rows' money are written only when another box triggered the
        // recalculation; the money watcher has already set the row money itself.
        if (editText.getId() != moneyEdit.getId()) {
            moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));
            moneyEdit.setSelection(moneyEdit.getText().length());
            bigOrderDtl.setMoney(bigOrderMoney);
            centerOrderDtl.setMoney(centerOrderMoney);
            smallOrderDtl.setMoney(smallOrderMoney);
        }
    }

    /**
     * 同步大中小包及赠品的折扣率
     */
    private void syncDiscountRates() {
        // Gives all rows one discount rate. If the big, center and small order rates are all zero,
        // 100 is written to all six rows. Otherwise the first non-zero rate in the order big,
        // center, small is copied to the other order rows and to some gift rows.
        if (!NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) &&
                !NumberUtils.isNotZero(centerOrderDtl.getDiscountRate()) &&
                !NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
            bigOrderDtl.setDiscountRate(new BigDecimal(100));
            centerOrderDtl.setDiscountRate(new BigDecimal(100));
            smallOrderDtl.setDiscountRate(new BigDecimal(100));
            bigGiftDtl.setDiscountRate(new BigDecimal(100));
            centerGiftDtl.setDiscountRate(new BigDecimal(100));
            smallGiftDtl.setDiscountRate(new BigDecimal(100));
        } else {
            // From big, the code copies to the center and small order rows and the center gift
            // row.
            if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
                centerOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                centerGiftDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
            } else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
                // From center, the code copies to the big and small order rows and the big and
                // small gift rows.
                bigOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                bigGiftDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                smallGiftDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
            } else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
                // From small, the code copies to the big and center order rows and the big and
                // center gift rows.
                bigOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                centerOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                bigGiftDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                centerGiftDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
            }
        }
    }

    /**
     * Reads every intent extra, starts the gift-type and return-reason loads, builds the working
     * rows through refreshView while isFirst is still true, sets the ratios, clears isFirst, then
     * fills the remark, starts the stock load and sets which boxes can be edited.
     */
    private void initData() {
        // 获取传值
        Intent intent = getIntent();
        // operationType is -1 when the extra is missing; the numbers compared throughout (1, 2,
        // 41) come from the caller.
        operationType = intent.getIntExtra("type", -1);
        billingReturn = intent.getBooleanExtra("is_billing_return", false);
        // Default gift type comes from shared preferences; settingSelector prefers it over the
        // first loaded type.
        giftTypeDefault = SharedPreferencesUtils.getString(this, "id", "gitf_type", "");
        // Only confirm reads this, and only for type 41 with billingReturn.
        returnReasonRequiredFlag = intent.getBooleanExtra("is_Return_Reason", false);
        // 获取赠品类型
        loadGiftType();
        // The return-reason row is shown and loaded for type 41 or any billingReturn.
        if (operationType == 41 || billingReturn) {
            // 获取退货原因
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }

        orderStatus = (Order.Status) intent.getSerializableExtra("orderStatus");
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // With no order type passed, billingReturn chooses returnOrder and otherwise salesOrder;
        // confirm compares against this value.
        if (orderType == null) {
            if (billingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        // Price editing defaults to allowed when the extra is missing.
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        String deliveryWarehouse = intent.getStringExtra("delivery_warehouse");
        goods = (GoodsVo) intent.getSerializableExtra("goods");
        record = (Record) intent.getSerializableExtra("record");
        billing = (Billing) intent.getSerializableExtra("billing");
        orderGoodsQty1 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty1");
        orderGoodsQty2 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty2");
        truckSale = intent.getBooleanExtra("is_truck_sale", false);
        allowNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory", false);
        allowSaleNegativeInventory = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
        canOrderAllStock = intent.getBooleanExtra("is_can_order_all_stock", false);
        useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
        priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");
        manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");
        // Defaults to true, so a missing extra keeps the strict price-limit mode in
        // validateSalePriceLimits active.
        priceControl = intent.getBooleanExtra("is_price_control", true);
        manualApproveGift = intent.getBooleanExtra("manual_approve_order_gift", false);
        approveGiftControl = intent.getStringExtra("approve_order_gift_control");
        // Default return reason; settingSelector shows it unless operationType is 2.
        returnReasonRequired = (ReturnReason) intent.getSerializableExtra("default_return_reason");
        //设置折扣
        String discount = getIntent().getStringExtra("discount");
        // Replaces the default of 100 with the passed discount; refreshView uses it only when
        // every order row has a zero rate.
        discountRate = NumberUtils.toBigDecimal(discount);

        // 设置UI
        refreshView();
        // refreshView has just run with isFirst still true, so its setText calls triggered
        // nothing. Ratios and the recent-price load need a goods id, and isFirst is cleared after
        // this block, after which every setText fires a watcher.
        if (goods != null && StringUtils.isNotEmpty(goods.getId())) {
            goodsId = goods.getId();
            // 显示最近成交价
            loadRecentPrices(customerId);
            // Ratios are set after refreshView, so nothing in refreshView reads luRatio or
            // midRatio.
            luRatio = goods.getLuQty();
            midRatio = goods.getMidQty();
        }
        
        // 初始化结束
        isFirst = false;
        // 设置备注
        if (billing != null && billing.getOrderDtlBig() != null) {
            // Remark comes from the first existing row in the order big, center, small order rows,
            // then big, center, small gift rows.
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        } else if (billing != null && billing.getOrderDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlCenter().getRemark()));
        } else if (billing != null && billing.getOrderDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        } else if (billing != null && billing.getGiftBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftBig().getRemark()));
        } else if (billing != null && billing.getGiftCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftCenter().getRemark()));
        } else if (billing != null && billing.getGiftSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getGiftSmall().getRemark()));
        }

        // Stock is hidden for truck sales and returns; otherwise the available quantity is loaded,
        // from all warehouses when canOrderAllStock is set and from the delivery warehouse
        // otherwise.
        if (truckSale || operationType == 41 || billingReturn) {
            // 隐藏销售数量
            findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);
        } else {
            // 显示销售数量
            findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);
            // 可订全部库存时不限定出货仓
            String queryDeliveryWarehouseId = canOrderAllStock ? null : deliveryWarehouse;
            // 加载商品可用库存
            loadAvailableQty(goods.getId(), queryDeliveryWarehouseId);
        }

        // 非退货时设置单价是否可编辑
        if (operationType != 41 && !billingReturn) {
            // The later checks only lock the price boxes and never unlock them, so any one of the
            // intent flag, the approval control or the user's permission is enough to lock them.
            if (enablePriceChange) {
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_gray);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_gray);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_gray);
                priceBigEdit.setFocusable(true);
                priceCenterEdit.setFocusable(true);
                priceSmallEdit.setFocusable(true);
            } else {
                priceBigEdit.setFocusable(false);
                priceCenterEdit.setFocusable(false);
                priceSmallEdit.setFocusable(false);
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // Modified-price approval control "1" locks the price boxes even when
            // enablePriceChange is true.
            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                priceBigEdit.setFocusable(false);
                priceCenterEdit.setFocusable(false);
                priceSmallEdit.setFocusable(false);
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // 若改单无权限，则价格不可编辑
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                // A user without price permission, per PrincipalUtils, gets locked price boxes
                // regardless of the intent.
                priceBigEdit.setFocusable(false);
                priceCenterEdit.setFocusable(false);
                priceSmallEdit.setFocusable(false);
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }
            // 价格不可修改且不使用折扣率时，金额不可编辑
            if (((!enablePriceChange) || (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) && !useDiscountRate) {
                // Locked only when prices cannot change and no discount is in use; in that case
                // the money watcher would have neither prices nor a discount to derive.
                moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                moneyEdit.setFocusable(false);
            }
        }

        // Gift approval control "1" locks the three gift boxes; their watchers stay attached but
        // receive no user input.
        if (manualApproveGift && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1")) {
            giftBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftBigEdit.setFocusable(false);
            giftCenterEdit.setFocusable(false);
            giftSmallEdit.setFocusable(false);
        }

        // Initial visibility from the intent flag; the useDiscountRate setting load sets it again
        // when it returns.
        if (useDiscountRate) {
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }
    }

    // 显示商品最近成交价
    private void loadRecentPrices(String customerId) {
        // Asks for the recent price of this one goods for the given customer, passing its unit and
        // big unit, and replaces the placeholder prices set in refreshView.
        List<String> ids = new ArrayList<>();
        ids.add(goods.getId());
        LoadGoodsRecentPriceListAsyncTask asyncTask = new LoadGoodsRecentPriceListAsyncTask(this, ids, customerId, goods.getUnit(), goods.getLuUnit(), false);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                // A null result shows placeholders; a non-success status changes nothing, so the
                // refreshView values stay.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
                            // Only the first entry is used, since the request holds one goods id.
                            GoodsRecentPriceVo goodsRecentPrice = result.getGoodsRecentPrices().get(0);
                            // The code puts the getRecentLuPrice value into the big text,
                            // getRecentMidPrice into the center text and getRecentPrice into the
                            // small text; the local names are kept as they are.
                            BigDecimal smallPrice = goodsRecentPrice.getRecentLuPrice();
                            BigDecimal centerPrice = goodsRecentPrice.getRecentMidPrice();
                            BigDecimal bigPrice = goodsRecentPrice.getRecentPrice();

                            // A missing price shows the placeholder string and hides the unit
                            // suffix for that level.
                            if (smallPrice == null) {
                                recentPriceBigText.setText(R.string.recent_price_null);
                                recentPriceUnitBigText.setVisibility(View.GONE);
                            } else {
                                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                recentPriceUnitBigText.setVisibility(View.VISIBLE);
                            }

                            if (centerPrice == null) {
                                recentPriceCenterText.setText(R.string.recent_price_null);
                                recentPriceUnitCenterText.setVisibility(View.GONE);
                            } else {
                                recentPriceCenterText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                recentPriceUnitCenterText.setVisibility(View.VISIBLE);
                            }
                            if (bigPrice == null) {
                                recentPriceSmallText.setText(R.string.recent_price_null);
                                recentPriceUnitSmallText.setVisibility(View.GONE);
                            } else {
                                recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                recentPriceUnitSmallText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            recentPriceBigText.setText(R.string.recent_price_null);
                            recentPriceCenterText.setText(R.string.recent_price_null);
                            recentPriceSmallText.setText(R.string.recent_price_null);
                            recentPriceUnitBigText.setVisibility(View.GONE);
                            recentPriceUnitCenterText.setVisibility(View.GONE);
                            recentPriceUnitSmallText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // 未加载到信息按异常处理
                    recentPriceBigText.setText(R.string.recent_price_null);
                    recentPriceCenterText.setText(R.string.recent_price_null);
                    recentPriceSmallText.setText(R.string.recent_price_null);
                    recentPriceUnitBigText.setVisibility(View.GONE);
                    recentPriceUnitCenterText.setVisibility(View.GONE);
                    recentPriceUnitSmallText.setVisibility(View.GONE);
                }
            }
        });
        asyncTask.execute();
    }

    // 显示可用库存
    private void loadAvailableQty(String goodsId, String warehouseId) {
        // 加载选中商品可用库存
        LoadGoodsAvailableQtyAsyncTask asyncTask = new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, warehouseId);
        // Loads the stock available for sale and shows it split into big, center and small. The
        // raw figure stays in availableQty for the stock check in confirm.
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                // A null result or an empty map shows placeholders; a non-success status leaves
                // the texts untouched.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map map = result.getGoods();
                        if (map != null && map.size() > 0) {
                            if (map.get("availableQty") != null) {
                                // The value is read through its string form, so any numeric type
                                // in the map is accepted.
                                BigDecimal qty = NumberUtils.toBigDecimal(ObjectUtils.toString(map.get("availableQty")));
                                availableQty = qty;
                                // The split needs a positive luQty; otherwise availableQty is
                                // stored but no texts are set.
                                if (goods != null && goods.getLuQty() != null && goods.getLuQty().compareTo(BigDecimal.ZERO) == 1) {
                                    // divideAndRemainder gives whole big units and the rest. 100
                                    // with luQty 24 gives 4 and 4; that 4 with midQty 6 gives 0
                                    // center and 4 small.
                                    BigDecimal[] bigResult = qty.divideAndRemainder(goods.getLuQty());
                                    if (goods.getMidQty() != null && goods.getMidQty().compareTo(BigDecimal.ZERO) == 1) {
                                        BigDecimal[] centerResult = bigResult[1].divideAndRemainder(goods.getMidQty());
                                        saleQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigResult[0]));
                                        saleQtyCenterText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerResult[0]));
                                        saleQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerResult[1]));
                                    } else {
                                        // Without a positive midQty, the remainder is shown as
                                        // small and the center text keeps its previous content.
                                        saleQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigResult[0]));
                                        saleQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigResult[1]));
                                    }

                                }
                            } else {
                                saleQtyBigText.setText(R.string.sale_qty_null);
                                saleQtyCenterText.setText(R.string.sale_qty_null);
                                saleQtySmallText.setText(R.string.sale_qty_null);
                            }
                        } else {
                            // 未查询到结果
                            saleQtyBigText.setText(R.string.sale_qty_null);
                            saleQtyCenterText.setText(R.string.sale_qty_null);
                            saleQtySmallText.setText(R.string.sale_qty_null);
                        }
                    }
                } else {
                    // 未查询到结果
                    saleQtyBigText.setText(R.string.sale_qty_null);
                    saleQtyCenterText.setText(R.string.sale_qty_null);
                    saleQtySmallText.setText(R.string.sale_qty_null);
                }
            }
        });
        asyncTask.execute();
    }

    private void refreshView() {
        // With no goods passed but a Billing that has data, a GoodsVo is rebuilt from
        // billing.getOrderDtl so the display code below can run the same way.
        if (goods == null && billing != null && billing.haveData()) {
            // 通过提单构造goods
            OrderDtlVo orderDtl = billing.getOrderDtl();
            goods = new GoodsVo();
            goods.setId(orderDtl.getGoods());
            goods.setName(orderDtl.getGoodsName());
            goods.setHasStockDtl(orderDtl.getHasStockDtl());
            goods.setOrderQty(orderDtl.getOrderQty());
            goods.setLuOrderQty(orderDtl.getLuOrderQty());
            goods.setQty(orderDtl.getQty());
            goods.setLuQty(orderDtl.getLuQty());
            goods.setPrice(orderDtl.getPrice());
            goods.setLuPrice(orderDtl.getLuPrice());
            goods.setUnit(orderDtl.getUnit());
            goods.setLuUnit(orderDtl.getLuUnit());
            goods.setCategoryName(orderDtl.getCategoryName());
            goods.setBrandName(orderDtl.getBrandName());
            goods.setSpec(orderDtl.getSpec());
            goods.setCode(orderDtl.getCode());
            goods.setBarcode(orderDtl.getBarcode());
            goods.setHeaderImageUrl(orderDtl.getHeaderImageUrl());
            goods.setEnableMultiUnit(orderDtl.getEnableMultiUnit());
            goods.setMinSalePrice(orderDtl.getMinSalePrice());
            goods.setMaxSalePrice(orderDtl.getMaxSalePrice());
            goods.setRetailPrice(orderDtl.getRetailPrice());
        }

        // 设置商品名称、规格、数量(可能没有提单信息)
        if (goods != null) {
            // Everything below needs goods; with no goods and no usable Billing the form stays
            // empty and the working rows stay null.
            goodsNameText.setText(ObjectUtils.toString(goods.getName()));
            typeBrandSpecText.setText(getTypeBrandSpec());

            //如果操作记录为空则初始化
            if (record == null) {
                // A fresh Record gives the quantity helpers non-null stock-detail arguments.
                record = new Record();
            }

            // 显示数量1、数量2
            TextView chooseQty1 = (TextView) findViewById(R.id.tv_qty1);
            TextView chooseQty2 = (TextView) findViewById(R.id.tv_qty2);
            // Labels for quantity 1 and quantity 2 depend on the OrderGoodsQty kind passed in and
            // on truck mode.
            chooseQty1.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty1, truckSale));
            chooseQty2.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty2, truckSale));
            // OrderUtils formats each level's share from the goods quantities, both ratios and the
            // record's stock details; the last argument picks the level.
            qty1BigText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty1, goods.getHasStockDtl()
                    , goods.getOrderQty(), goods.getQty(), goods.getLuQty(), goods.getMidQty(), record.getOrderStockDtlBig(), "big"));
            qty1CenterText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty1, goods.getHasStockDtl()
                    , goods.getOrderQty(), goods.getQty(), goods.getLuQty(), goods.getMidQty(), record.getOrderStockDtlBig(), "center"));
            qty1SmallText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty1, goods.getHasStockDtl()
                    , goods.getOrderQty(), goods.getQty(), goods.getLuQty(), goods.getMidQty(), record.getOrderStockDtlSmall(), "small"));
            qty2BigText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty2, goods.getHasStockDtl()
                    , goods.getOrderQty(), goods.getQty(), goods.getLuQty(), goods.getMidQty(), record.getOrderStockDtlBig(), "big"));
            qty2CenterText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty2, goods.getHasStockDtl()
                    , goods.getOrderQty(), goods.getQty(), goods.getLuQty(), goods.getMidQty(), record.getOrderStockDtlBig(), "center"));
            qty2SmallText.setText(OrderUtils.getThreeOrderGoodsQtyText(orderGoodsQty2, goods.getHasStockDtl()
                    , goods.getOrderQty(), goods.getQty(), goods.getLuQty(), goods.getMidQty(), record.getOrderStockDtlSmall(), "small"));

            // Retail price per big = small retail × luQty, and per center = small retail × midQty.
            // Retail 2 with 24 and 6 gives 48 and 12.
            BigDecimal bigRetailPrice = NumberUtils.multiply(goods.getRetailPrice(), goods.getLuQty());
            retailPriceBigText.setText(NumberFormatUtils.formatToGroupDecimal(bigRetailPrice,FieldLengthLimit.UNIT_PRICE_SCALE));
            BigDecimal centerRetailPrice = NumberUtils.multiply(goods.getRetailPrice(), goods.getMidQty());
            retailPriceCenterText.setText(NumberFormatUtils.formatToGroupDecimal(centerRetailPrice,FieldLengthLimit.UNIT_PRICE_SCALE));
            retailPriceSmallText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.isNotZero(goods.getRetailPrice()) ? goods.getRetailPrice() : BigDecimal.ZERO,FieldLengthLimit.UNIT_PRICE_SCALE));
            // 根据提单设置大中小包明细
            if (billing != null) {
                // Rows come from the Billing when present, or else from OrderUtils defaults built
                // from goods; later code keeps and edits these same objects.
                bigOrderDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                priceBigEdit.setText(getEtText(bigOrderDtl.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
                // Quantities are shown without grouping commas or minus signs, so returns show
                // positive counts; getEtText turns zero into an empty box.
                String temBigQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getSaleQty()).replaceAll(",", "");
                temBigQty = temBigQty != null ? temBigQty.replace("-", "") : temBigQty;
                bindNumBigEdit.setText(getEtText(temBigQty));

                centerOrderDtl = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goods);
                recentPriceCenterText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(centerOrderDtl.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
                priceCenterEdit.setText(getEtText(centerOrderDtl.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
                String temCenterQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getSaleQty()).replaceAll(",", "");
                temCenterQty = temCenterQty != null ? temCenterQty.replace("-", "") : temCenterQty;
                bindNumCenterEdit.setText(getEtText(temCenterQty));

                smallOrderDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
                recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(smallOrderDtl.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
                priceSmallEdit.setText(getEtText(smallOrderDtl.getSalePrice(),FieldLengthLimit.UNIT_PRICE_SCALE));
                String temSmallQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getSaleQty()).replaceAll(",", "");
                temSmallQty = temSmallQty != null ? temSmallQty.replace("-", "") : temSmallQty;
                bindNumSmallEdit.setText(getEtText(temSmallQty));

                // The preference, default true, decides whether the big or the small quantity box
                // gets initial focus.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    bindNumBigEdit.requestFocus();
                } else {
                    bindNumSmallEdit.requestFocus();
                }

                //设置折扣率
                if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {
                    // The first non-zero rate among big, center and small becomes both the current
                    // and the original rate; confirm compares against the original to flag a
                    // change.
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getDiscountRate()));

                    discountRate = bigOrderDtl.getDiscountRate();
                    originalDiscountRate = bigOrderDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getDiscountRate()));

                    discountRate = centerOrderDtl.getDiscountRate();
                    originalDiscountRate = centerOrderDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getDiscountRate()));

                    discountRate = smallOrderDtl.getDiscountRate();
                    originalDiscountRate = smallOrderDtl.getDiscountRate();
                } else {
                    // No stored rate: the intent discount is shown and written to the three order
                    // rows.
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                    originalDiscountRate = discountRate;
                    bigOrderDtl.setDiscountRate(discountRate);
                    centerOrderDtl.setDiscountRate(discountRate);
                    smallOrderDtl.setDiscountRate(discountRate);
                }

                // 若为退货单，绑定数据变成退货数量，包装单位1数量隐藏、包装单位2数量隐藏
                if (operationType == 41 || (operationType == 2 && billingReturn) || (operationType == 1 && billingReturn)) {
                    // In the return cases, including type 1 with billingReturn, the quantity label
                    // reads as a return quantity and both qty panels are hidden.
                    TextView bind = (TextView) findViewById(R.id.tv_bind_num);
                    bind.setText(R.string.return_num);
                    findViewById(R.id.layout_qty1).setVisibility(View.GONE);
                    findViewById(R.id.layout_qty2).setVisibility(View.GONE);
                }
                // Gift rows are filled like the order rows; quantities are shown with minus signs
                // removed and zero as empty.
                bigGiftDtl = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
                String temGiftBig = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getSaleQty()).replaceAll(",", "");
                temGiftBig = temGiftBig != null ? temGiftBig.replace("-", "") : temGiftBig;
                giftBigEdit.setText(getEtText(temGiftBig));

                centerGiftDtl = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goods);
                String temGiftCenter = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty()).replaceAll(",", "");
                temGiftCenter = temGiftCenter != null ? temGiftCenter.replace("-", "") : temGiftCenter;
                giftCenterEdit.setText(getEtText(temGiftCenter));

                smallGiftDtl = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
                String temGiftSmall = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getSaleQty()).replaceAll(",", "");
                temGiftSmall = temGiftSmall != null ? temGiftSmall.replace("-", "") : temGiftSmall;
                giftSmallEdit.setText(getEtText(temGiftSmall));

                // Starting total = sum of stored row money × first non-null rate ÷ 100. Stored 480
                // + 60 + 30 at rate 90 gives 513. Dividing by 100 always ends, so divide cannot
                // throw.
                BigDecimal totalMoney = NumberUtils.add(NumberUtils.add(bigOrderDtl.getMoney(), centerOrderDtl.getMoney()), smallOrderDtl.getMoney());
                BigDecimal money = bigOrderDtl.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, bigOrderDtl.getDiscountRate()).divide(new BigDecimal(100))
                        : centerOrderDtl.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, centerOrderDtl.getDiscountRate()).divide(new BigDecimal(100))
                        : smallOrderDtl.getDiscountRate() != null ? NumberUtils.multiply(totalMoney, smallOrderDtl.getDiscountRate()).divide(new BigDecimal(100))
                        : NumberUtils.multiply(totalMoney, discountRate).divide(new BigDecimal(100));
                moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));
                // Unit labels come from the order rows' sale units.
                setShowPriceUnit(bigOrderDtl.getSaleUnit(), centerOrderDtl.getSaleUnit(), smallOrderDtl.getSaleUnit());


            }
        }
    }

    /**
     * Writes "yuan/unit" suffixes and "(big/center/small)" unit labels for each non-empty unit.
     */
    public void setShowPriceUnit(String bigUnit, String centerUnit, String smallUnit) {
        if (StringUtils.isNotEmpty(bigUnit)) {
            recentPriceUnitBigText.setText(getString(R.string.yuan) + "/" + bigUnit);
            bigUnitText.setText(bigUnit + "(大)");
        }
        if (StringUtils.isNotEmpty(centerUnit)) {
            recentPriceUnitCenterText.setText(getString(R.string.yuan) + "/" + centerUnit);
            centerUnitText.setText(centerUnit + "(中)");
        }
        if (StringUtils.isNotEmpty(smallUnit)) {
            recentPriceUnitSmallText.setText(getString(R.string.yuan) + "/" + smallUnit);
            smallUnitText.setText(smallUnit + "(小)");
        }
    }

    /**
     * btn_confirm is registered but onClick has no case for it; the price boxes are registered
     * separately in initEditText.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.btn_cancel, this);
        setViewClickListener(R.id.btn_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);
    }

    /**
     * 获取配置信息
     *
     * @param code
     */
    private void loadSettingDetail(final Setting.Code code) {
        // Each call shows its own cancelable loading and dismisses it in the callback; onCreate
        // starts two of these, which run at the same time.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask asyncTask = new LoadSettingDetailAsyncTask(this, code);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    // A failed status goes to AsyncTaskUtils.handleMessage, and the flag keeps its
                    // intent value.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(PlaceOrderThreeUnitActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // code is final so the callback can tell which setting this result
                            // belongs to.
                            switch (code) {
                                case priceChangeByluQty:
                                    priceChangeByLuQty = setting.getBooleanValue(false);
                                    break;
                                case useDiscountRate:
                                    useDiscountRate = setting.getBooleanValue(false);
                                    if (useDiscountRate) {
                                        findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.tr_discount).setVisibility(View.GONE);
                                    }
                                    // 不允许改价且不使用折扣率时，金额不可编辑
                                    if ((!enablePriceChange) && !useDiscountRate) {
                                        // Here the money box is locked only for no price change
                                        // and no discount; the approval control is not considered
                                        // in this check.
                                        moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                                        moneyEdit.setFocusable(false);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                } else {
                    // A null result shows the loading-failure toast.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(PlaceOrderThreeUnitActivity.this, null, R.string.loading_user_fail));
                }
                // Runs on every path, so the loading shown at the start is always dismissed.
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * 加载赠品类型数据
     */
    public void loadGiftType() {
        // Loads the gift-type list; on success settingSelector rebuilds both selector lists from
        // whatever has arrived so far.
        LoadGiftTypeListAsyncTask asyncTask = new LoadGiftTypeListAsyncTask(this);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(PlaceOrderThreeUnitActivity.this, result, Common.LOAD);
                } else {
                    // 获取赠品类型
                    giftTypes = result.getGiftTypes();
                    settingSelector();
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 加载退货原因
     */
    public void loadReturnGoodsReason() {
        // Loads return reasons only for return modes; like loadGiftType, it ends in
        // settingSelector, so whichever load finishes last sees both lists.
        LoadReturnReasonListAsyncTask asyncTask = new LoadReturnReasonListAsyncTask(this);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(PlaceOrderThreeUnitActivity.this, result, Common.LOAD);
                } else {
                    // 获取退货原因
                    returnReasons = result.getReturnReasons();
                    settingSelector();
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 设置选择器数据
     */
    public void settingSelector() {
        // Builds the selector lists and chooses the initial text for each of the two pickers. Each
        // list is rebuilt only when its source list is non-empty; selectorObject is reused as the
        // loop's temporary object.
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            returnReasonSelectors = new ArrayList<>();
            int length = returnReasons.size();
            for (int i = 0; i < length; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                returnReasonSelectors.add(selectorObject);
            }

            // The default reason is used unless operationType is 2; otherwise the first reason is
            // shown, then replaced by the stored reason of the first non-null row in return modes.
            if (returnReasonRequired != null && returnReasonRequired.getReason() != null && operationType != 2) {
                returnReasonText.setText(ObjectUtils.toString(returnReasonRequired.getReason()));
            } else {
                // This value stays only outside types 2 and 41 and billingReturn; in those cases a
                // non-null row, when there is one, replaces it below.
                returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));

                if (operationType == 2 || operationType == 41 || billingReturn) {
                    if (bigOrderDtl != null) {
                        returnReasonText.setText(ObjectUtils.toString(bigOrderDtl.getReturnReason()));
                    } else if (centerOrderDtl != null) {
                        returnReasonText.setText(ObjectUtils.toString(centerOrderDtl.getReturnReason()));
                    } else if (smallOrderDtl != null) {
                        returnReasonText.setText(ObjectUtils.toString(smallOrderDtl.getReturnReason()));
                    } else if (bigGiftDtl != null) {
                        returnReasonText.setText(ObjectUtils.toString(bigGiftDtl.getReturnReason()));
                    } else if (centerGiftDtl != null) {
                        returnReasonText.setText(ObjectUtils.toString(centerGiftDtl.getReturnReason()));
                    } else if (smallGiftDtl != null) {
                        returnReasonText.setText(ObjectUtils.toString(smallGiftDtl.getReturnReason()));
                    }
                }
            }
        }

        // Gift type precedence, from lowest to highest: first listed type, then the preference
        // default or "标准" when listed, then the gift type stored on the first gift row that has
        // one.
        if (CollectionUtils.isNotEmpty(giftTypes)) {
            giftTypeSelectors = new ArrayList<>();

            if (StringUtils.isNotEmpty(giftTypeDefault)) {
                giftTypeText.setText(giftTypeDefault);
            } else {
                giftTypeText.setText(giftTypes.get(0));
            }

            int length = giftTypes.size();
            for (int i = 0; i < length; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(giftTypes.get(i));
                giftTypeSelectors.add(selectorObject);
                // When "标准" is among the types, it is shown unless a preference default exists,
                // which wins again.
                if (giftTypes.get(i).equals("标准")) {
                    if (StringUtils.isNotEmpty(giftTypeDefault)) {
                        giftTypeText.setText(giftTypeDefault);
                    } else {
                        giftTypeText.setText("标准");
                    }
                }
            }
            if (bigGiftDtl != null && StringUtils.isNotEmpty(bigGiftDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(bigGiftDtl.getGiftType()));
            } else if (centerGiftDtl != null && StringUtils.isNotEmpty(centerGiftDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(centerGiftDtl.getGiftType()));
            } else if (smallGiftDtl != null && StringUtils.isNotEmpty(smallGiftDtl.getGiftType())) {
                giftTypeText.setText(ObjectUtils.toString(smallGiftDtl.getGiftType()));
            }
        }
    }

    /**
     * Dispatches clicks: cancel closes without a result, confirm starts validation, the two rows
     * open pickers, a price box shows a toast when locked, and the price-type label opens the
     * price picker.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            // Validation may end in a dialog, a toast, or confirm, which closes the activity.
            case R.id.tv_confirm:
                validateSalePriceLimits();
                break;
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(), returnReasonSelectors, Common.RETURN_GOODS_REASON);
                break;
            case R.id.tr_gift_type:
                startSelector(R.string.title_select_gift_type, giftTypeText.getText().toString(), giftTypeSelectors, Common.GIFT_TYPE);
                break;
            case R.id.et_price_big:
            case R.id.et_price_center:
            case R.id.et_price_small:
                // Locked boxes are not focusable, so a tap reaches this listener, and the toast
                // explains that the price cannot be changed.
                if (!enablePriceChange || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this)) || manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            case R.id.tv_price_type:
                // Opens the price picker with customer, goods, the current small price and the
                // last price source; the result comes back under request code 33.
                Bundle bundle = new Bundle();
                bundle.putString("customer_id", customerId);
                bundle.putString("goods_id", goodsId);
                bundle.putString("select_value", ObjectUtils.toString(priceSmallEdit.getText().toString()));
                bundle.putString("price_source", priceSource);
                startActivityForResult(GoodsPriceSelectActivity.class, bundle, 33);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Checks the sale price against the row's min and max before confirm. With unnormal-price
     * approval on and control "1" plus priceControl, a limit breach blocks with a dialog; with
     * control "0" the user may continue; otherwise confirm runs directly. Only the first level
     * with a non-zero quantity is checked, in the order big, center, small.
     */
    private void validateSalePriceLimits() {
        if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(priceControl)) {
            //1.开启审批功能 ---- 需要校验 ---- 价格--区间限制--- 拦截
            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                // A missing sale price counts as 0 in the comparisons.
                BigDecimal luPrice = BigDecimal.ZERO;
                if (bigOrderDtl.getSalePrice() != null) {
                    luPrice = bigOrderDtl.getSalePrice();
                }
                BigDecimal minLuPrice = bigOrderDtl.getMinSalePrice();
                BigDecimal maxLuPrice = bigOrderDtl.getMaxSalePrice();
                // A limit is enforced only when it is non-null and non-zero; both limits apply at
                // the same time, and the minimum is checked first.
                if (minLuPrice != null && luPrice.compareTo(minLuPrice) == -1 && minLuPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minLuPrice) + "！" + "]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            // In blocking mode, confirming the dialog only dismisses the loading;
                            // confirm is never reached.
                            if (id == R.id.tv_yes) {
                                dismissLoading();
                            }
                        }
                    });
                } else if (maxLuPrice != null && luPrice.compareTo(maxLuPrice) == 1 && maxLuPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxLuPrice) + "！" + "]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_yes) {
                                dismissLoading();
                            }
                        }
                    });
                } else {
                    confirm();
                }
            } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                BigDecimal midPrice = BigDecimal.ZERO;
                if (centerOrderDtl.getSalePrice() != null) {
                    midPrice = centerOrderDtl.getSalePrice();
                }
                BigDecimal minMidPrice = centerOrderDtl.getMinSalePrice();
                BigDecimal maxMidPrice = centerOrderDtl.getMaxSalePrice();
                if (minMidPrice != null) {
                    // The code treats the row limits as big-unit prices: center limit = limit ÷
                    // luRatio × midRatio. A minimum of 240 with ratios 24 and 6 becomes 60.
                    minMidPrice = NumberUtils.multiply(NumberUtils.divide(minMidPrice, luRatio), midRatio);
                }
                if (maxMidPrice != null) {
                    maxMidPrice = NumberUtils.multiply(NumberUtils.divide(maxMidPrice, luRatio), midRatio);
                }
                if (minMidPrice != null && midPrice.compareTo(minMidPrice) == -1 && minMidPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + bigOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minMidPrice) + "！" + "]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_yes) {
                                dismissLoading();
                            }
                        }
                    });
                } else if (maxMidPrice != null && midPrice.compareTo(maxMidPrice) == 1 && maxMidPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + bigOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxMidPrice) + "！" + "]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_yes) {
                                dismissLoading();
                            }
                        }
                    });
                } else {
                    confirm();
                }
            } else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                BigDecimal luPrice = BigDecimal.ZERO;
                if (smallOrderDtl.getSalePrice() != null) {
                    luPrice = smallOrderDtl.getSalePrice();
                }
                BigDecimal minLuPrice = smallOrderDtl.getMinSalePrice();
                BigDecimal maxLuPrice = smallOrderDtl.getMaxSalePrice();
                if (minLuPrice != null) {
                    // Small limit = limit ÷ luRatio; 240 with luRatio 24 becomes 10.
                    minLuPrice = NumberUtils.divide(minLuPrice, luRatio);
                }
                if (maxLuPrice != null) {
                    maxLuPrice = NumberUtils.divide(maxLuPrice, luRatio);
                }
                if (minLuPrice != null && luPrice.compareTo(minLuPrice) == -1 && minLuPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + bigOrderDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minLuPrice) + "！" + "]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_yes) {
                                dismissLoading();
                            }
                        }
                    });
                } else if (maxLuPrice != null && luPrice.compareTo(maxLuPrice) == 1 && maxLuPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + bigOrderDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxLuPrice) + "！" + "]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_yes) {
                                dismissLoading();
                            }
                        }
                    });
                } else {
                    confirm();
                }
            } else {
                // No level has a quantity, so there is nothing to check.
                confirm();
            }
        } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
            //2.开启审批功能 --- 不需要校验 --- 价格--区间限制 --- 询问
            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                // Ask mode: same limits and conversions as the blocking mode, but the dialog
                // offers yes and no.
                BigDecimal luPrice = BigDecimal.ZERO;
                if (bigOrderDtl.getSalePrice() != null) {
                    luPrice = bigOrderDtl.getSalePrice();
                }
                BigDecimal minLuPrice = bigOrderDtl.getMinSalePrice();
                BigDecimal maxLuPrice = bigOrderDtl.getMaxSalePrice();
                if (minLuPrice != null && luPrice.compareTo(minLuPrice) == -1 && minLuPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minLuPrice) + "！" + "]" + " " + " 是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id) {
                                // "No" only dismisses the loading; "yes" runs confirm despite the
                                // breach.
                                case R.id.tv_no:
                                    dismissLoading();
                                    break;
                                case R.id.tv_yes:
                                    confirm();
                                    break;
                            }
                        }
                    });
                } else if (maxLuPrice != null && luPrice.compareTo(maxLuPrice) == 1 && maxLuPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxLuPrice) + "！" + "]" + " " + " 是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id) {
                                case R.id.tv_no:
                                    dismissLoading();
                                    break;
                                case R.id.tv_yes:
                                    confirm();
                                    break;
                            }
                        }
                    });
                } else {
                    confirm();
                }
            } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                BigDecimal midPrice = BigDecimal.ZERO;
                if (centerOrderDtl.getSalePrice() != null) {
                    midPrice = centerOrderDtl.getSalePrice();
                }
                BigDecimal minMidPrice = centerOrderDtl.getMinSalePrice();
                BigDecimal maxMidPrice = centerOrderDtl.getMaxSalePrice();
                if (minMidPrice != null) {
                    minMidPrice = NumberUtils.multiply(NumberUtils.divide(minMidPrice, luRatio), midRatio);
                }
                if (maxMidPrice != null) {
                    maxMidPrice = NumberUtils.multiply(NumberUtils.divide(maxMidPrice, luRatio), midRatio);
                }
                if (minMidPrice != null && midPrice.compareTo(minMidPrice) == -1 && minMidPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minMidPrice) + "！" + "]" + " " + " 是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id) {
                                case R.id.tv_no:
                                    dismissLoading();
                                    break;
                                case R.id.tv_yes:
                                    confirm();
                                    break;
                            }
                        }
                    });
                } else if (maxMidPrice != null && midPrice.compareTo(maxMidPrice) == 1 && maxMidPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxMidPrice) + "！" + "]" + " " + " 是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id) {
                                case R.id.tv_no:
                                    dismissLoading();
                                    break;
                                case R.id.tv_yes:
                                    confirm();
                                    break;
                            }
                        }
                    });
                } else {
                    confirm();
                }
            } else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                BigDecimal luPrice = BigDecimal.ZERO;
                if (smallOrderDtl.getSalePrice() != null) {
                    luPrice = smallOrderDtl.getSalePrice();
                }
                BigDecimal minLuPrice = smallOrderDtl.getMinSalePrice();
                BigDecimal maxLuPrice = smallOrderDtl.getMaxSalePrice();
                if (minLuPrice != null) {
                    minLuPrice = NumberUtils.divide(minLuPrice, luRatio);
                }
                if (maxLuPrice != null) {
                    maxLuPrice = NumberUtils.divide(maxLuPrice, luRatio);
                }
                if (minLuPrice != null && luPrice.compareTo(minLuPrice) == -1 && minLuPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minLuPrice) + "！" + "]" + " " + " 是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id) {
                                case R.id.tv_no:
                                    dismissLoading();
                                    break;
                                case R.id.tv_yes:
                                    confirm();
                                    break;
                            }
                        }
                    });
                } else if (maxLuPrice != null && luPrice.compareTo(maxLuPrice) == 1 && maxLuPrice.compareTo(BigDecimal.ZERO) != 0) {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxLuPrice) + "！" + "]" + " " + " 是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            switch (id) {
                                case R.id.tv_no:
                                    dismissLoading();
                                    break;
                                case R.id.tv_yes:
                                    confirm();
                                    break;
                            }
                        }
                    });
                } else {
                    confirm();
                }
            } else {
                // All three quantities zero: confirm runs without a price check.
                confirm();
            }
        } else {
            // 未启用价格异常审批，直接提交
            confirm();
        }
    }

    /**
     * Final checks and write-back, in order: zero price with non-zero quantity, return reason,
     * gift type stamping, discount range 1–200, remarks, discount-changed flag, truck stock,
     * available stock, discount reset, promotion tag, then saveOrderDtls, the result and finish.
     * Any failing check shows a toast and returns with the screen still open.
     */
    private void confirm() {
        //下单数量不为0时，销售价不能为0
        if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
            // Checked small, center, big; the first level with a quantity but a zero or missing
            // price stops the submit.
            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(smallOrderDtl.getGoodsName()) + "\u201d" + getString(R.string.dialog_price_zero1));
            return;
        }
        if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "\u201d" + getString(R.string.dialog_center_price_zero1));
            return;
        }
        if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
            ToastUtils.showLong(getString(R.string.goods) + "\u201c" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "\u201d" + getString(R.string.dialog_lu_price_zero1));
            return;
        }


        // Return reasons are validated and copied only when type is 41 and billingReturn is true.
        if (operationType == 41 && billingReturn) {
            //需要退货原因验空
            if (BooleanUtils.isTrue(returnReasonRequiredFlag) && operationType == 41
                    && StringUtils.isEmpty(returnReasonText.getText().toString())) {
                ToastUtils.showLong("退货原因不能为空!");
                return;
            }

            // The same reason text goes to every existing order and gift row.
            if (bigOrderDtl != null) {
                bigOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }

            if (centerOrderDtl != null) {
                centerOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }

            if (smallOrderDtl != null) {
                smallOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }

            if (bigGiftDtl != null) {
                bigGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }

            if (centerGiftDtl != null) {
                centerGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }

            if (smallGiftDtl != null) {
                smallGiftDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
            }
        }

        // Every existing gift row gets the currently shown gift type, even when its quantity is
        // zero.
        if (bigGiftDtl != null) {
            bigGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }

        if (centerGiftDtl != null) {
            centerGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }

        if (smallGiftDtl != null) {
            smallGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }

        // A discount outside 1–200 shows a toast and nothing else runs; in this method the rest of
        // the submit sits inside the else.
        if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1 || NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(200)) == 1) {
            ToastUtils.showShort(R.string.discount_tips_two);
        } else {
            // One remark is copied to all six rows.
            if (bigOrderDtl != null) {
                bigOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (centerOrderDtl != null) {
                centerOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (smallOrderDtl != null) {
                smallOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (bigGiftDtl != null) {
                bigGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (centerGiftDtl != null) {
                centerGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (smallGiftDtl != null) {
                smallGiftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            // 折扣率与原始折扣率不同时标记为已修改
            if (bigOrderDtl.getDiscountRate() != null) {
                // The change flag is set on all three order rows when the first non-null rate
                // differs from the original; it is never cleared here. An original of zero skips
                // the check.
                if (NumberUtils.isNotZero(originalDiscountRate)) {
                    if (originalDiscountRate.compareTo(bigOrderDtl.getDiscountRate()) != 0) {
                        bigOrderDtl.setIsUpateDiscountRate(true);
                        centerOrderDtl.setIsUpateDiscountRate(true);
                        smallOrderDtl.setIsUpateDiscountRate(true);
                    }
                }
            } else if (centerOrderDtl.getDiscountRate() != null) {
                if (NumberUtils.isNotZero(originalDiscountRate)) {
                    if (originalDiscountRate.compareTo(centerOrderDtl.getDiscountRate()) != 0) {
                        bigOrderDtl.setIsUpateDiscountRate(true);
                        centerOrderDtl.setIsUpateDiscountRate(true);
                        smallOrderDtl.setIsUpateDiscountRate(true);
                    }
                }
            } else if (smallOrderDtl.getDiscountRate() != null) {
                if (NumberUtils.isNotZero(originalDiscountRate)) {
                    if (originalDiscountRate.compareTo(smallOrderDtl.getDiscountRate()) != 0) {
                        bigOrderDtl.setIsUpateDiscountRate(true);
                        centerOrderDtl.setIsUpateDiscountRate(true);
                        smallOrderDtl.setIsUpateDiscountRate(true);
                    }
                }
            }

            // Order and gift totals in small units: big × luQty + small + center × midQty. With 24
            // and 6, quantities 2, 1, 3 give 57.
            BigDecimal placeOrderNum = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigOrderDtl != null ? bigOrderDtl.getSaleQty() : BigDecimal.ZERO, goods.getLuQty()), smallOrderDtl != null ? smallOrderDtl.getSaleQty() : BigDecimal.ZERO)
                    , NumberUtils.multiply(centerOrderDtl != null ? centerOrderDtl.getSaleQty() : BigDecimal.ZERO, goods.getMidQty()));
            BigDecimal giftNum = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGiftDtl != null ? bigGiftDtl.getSaleQty() : BigDecimal.ZERO, goods.getLuQty()), smallGiftDtl != null ? smallGiftDtl.getSaleQty() : BigDecimal.ZERO)
                    , NumberUtils.multiply(centerGiftDtl != null ? centerGiftDtl.getSaleQty() : BigDecimal.ZERO, goods.getMidQty()));


            // 车销且不允许负库存时，数量不能超过车仓库存
            if ((!orderType.equals(Order.Type.oweGoodsOrder) || (operationType == 2 && orderStatus != null && orderStatus.equals(Order.Status.finished)))) {
                // Truck stock check: skipped for owe-goods orders unless type is 2 with a finished
                // status, and run only for truck sales that disallow negative stock. Null
                // quantities are set to zero first.
                if (truckSale && !allowNegativeInventory) {
                    if (smallOrderDtl.getSaleQty() == null) {
                        smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                    }
                    if (centerOrderDtl.getSaleQty() == null) {
                        centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                    }
                    if (bigOrderDtl.getSaleQty() == null) {
                        bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                    }

                    // Starts from goods.getQty(); for type 2, each row's own qty is added back.
                    // Goods qty 50 plus a row qty of 10 allows 60.
                    BigDecimal currentComWarehouseAvailable = goods.getQty();
                    if (operationType == 2) {
                        if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getQty())) {
                            currentComWarehouseAvailable = NumberUtils.add(currentComWarehouseAvailable, bigOrderDtl.getQty());
                        }
                        if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getQty())) {
                            currentComWarehouseAvailable = NumberUtils.add(currentComWarehouseAvailable, centerOrderDtl.getQty());
                        }
                        if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getQty())) {
                            currentComWarehouseAvailable = NumberUtils.add(currentComWarehouseAvailable, smallOrderDtl.getQty());
                        }
                        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getQty())) {
                            currentComWarehouseAvailable = NumberUtils.add(currentComWarehouseAvailable, bigGiftDtl.getQty());
                        }
                        if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getQty())) {
                            currentComWarehouseAvailable = NumberUtils.add(currentComWarehouseAvailable, centerGiftDtl.getQty());
                        }
                        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getQty())) {
                            currentComWarehouseAvailable = NumberUtils.add(currentComWarehouseAvailable, smallGiftDtl.getQty());
                        }
                    }
                    // Order plus gifts beyond that limit shows the truck-stock toast and stops the
                    // submit.
                    if (NumberUtils.greaterThan(NumberUtils.add(placeOrderNum, giftNum), currentComWarehouseAvailable)) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        return;
                    }

                }
            }

            // 不允许负库存时，数量不能超过可用库存
            if ((!truckSale && !allowSaleNegativeInventory) && !billingReturn
                    && (!orderType.equals(Order.Type.returnOrder)) && (operationType != 41)) {
                // Available-stock check for non-truck lines that disallow negative sale stock and
                // are not returns; it compares against availableQty from loadAvailableQty.
                if (smallOrderDtl.getSaleQty() == null) {
                    smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                }
                if (centerOrderDtl.getSaleQty() == null) {
                    centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                }
                if (bigOrderDtl.getSaleQty() == null) {
                    bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                }
                // availableQty is the raw small-unit figure from the stock load, compared against
                // the order plus gift total.
                BigDecimal originalAvailableQty = availableQty;
                if (NumberUtils.greaterThan(NumberUtils.add(placeOrderNum, giftNum), originalAvailableQty)) {
                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                    return;
                }
            }
            // 未使用折扣率时折扣率重置为100
            if (bigOrderDtl != null && !useDiscountRate) {
                // Without the discount setting, every order row is saved at rate 100 whatever the
                // box shows.
                bigOrderDtl.setDiscountRate(new BigDecimal(100));
            }
            if (centerOrderDtl != null && !useDiscountRate) {
                centerOrderDtl.setDiscountRate(new BigDecimal(100));
            }
            if (smallOrderDtl != null && !useDiscountRate) {
                smallOrderDtl.setDiscountRate(new BigDecimal(100));
            }

            //限时促销
            if (bigOrderDtl != null && StringUtils.isNotEmpty(timePromotion) && priceSource != null
                    && priceSource.equals("promotionPrice")) {
                // A promotion picked in the price picker wins; otherwise the goods' own promotion
                // is used when its price source is "promotionPrice".
                bigOrderDtl.setTimePromotion(timePromotion);
            } else if (bigOrderDtl != null && goods != null && goods.getPriceSource() != null && goods.getPriceSource().toString().equals("promotionPrice")
                    && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                bigOrderDtl.setTimePromotion(goods.getTimePromotion());
            }

            if (centerOrderDtl != null && StringUtils.isNotEmpty(timePromotion) && priceSource != null
                    && priceSource.equals("promotionPrice")) {
                centerOrderDtl.setTimePromotion(timePromotion);
            } else if (centerOrderDtl != null && goods != null && goods.getPriceSource() != null && goods.getPriceSource().toString().equals("promotionPrice")
                    && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                centerOrderDtl.setTimePromotion(goods.getTimePromotion());
            }

            if (smallOrderDtl != null && StringUtils.isNotEmpty(timePromotion) && priceSource != null
                    && priceSource.equals("promotionPrice")) {
                smallOrderDtl.setTimePromotion(timePromotion);
            } else if (smallOrderDtl != null && goods != null && goods.getPriceSource() != null && goods.getPriceSource().toString().equals("promotionPrice")
                    && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                smallOrderDtl.setTimePromotion(goods.getTimePromotion());
            }

            // Returns the same intent that started this screen, with the Billing that
            // saveOrderDtls has just updated.
            Intent intent = this.getIntent();
            saveOrderDtls();
            intent.putExtra("billing", billing);
            setResult(RESULT_OK, intent);
            finish();
        }


    }

    /**
     * 保存订单
     */
    private void saveOrderDtls() {
        //下单
        BigDecimal placeOrderNum = BigDecimal.ZERO;
        // Totals the order quantities in small units, optionally regroups them, then writes each
        // row into the Billing or removes it; gifts go through the same steps.
        if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
            placeOrderNum = NumberUtils.multiply(bigOrderDtl.getSaleQty(), goods.getLuQty());
        }
        if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
            placeOrderNum = NumberUtils.add(placeOrderNum, NumberUtils.multiply(centerOrderDtl.getSaleQty(), goods.getMidQty()));
        }
        if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
            placeOrderNum = NumberUtils.add(placeOrderNum, smallOrderDtl.getSaleQty());
        }
        // 按包装比例重新分配数量
        if (billingQtyChange && NumberUtils.isNotZero(placeOrderNum)) {
            // Regrouping by ratios: 57 small units with 24 and 6 gives 2 big, remainder 9, then 1
            // center and 3 small, whatever split the user typed.
            BigDecimal[] bigResult = placeOrderNum.divideAndRemainder(goods.getLuQty());
            // A missing row is created empty just to hold its regrouped quantity.
            BigDecimal[] centerResult = bigResult[1].divideAndRemainder(goods.getMidQty());
            if (bigOrderDtl == null) {
                bigOrderDtl = new OrderDtlVo();
            }
            bigOrderDtl.setSaleQty(bigResult[0]);
            if (centerOrderDtl == null) {
                centerOrderDtl = new OrderDtlVo();
            }
            centerOrderDtl.setSaleQty(centerResult[0]);
            if (smallOrderDtl == null) {
                smallOrderDtl = new OrderDtlVo();
            }
            smallOrderDtl.setSaleQty(centerResult[1]);
        }
        //赠品
        BigDecimal giftNum = BigDecimal.ZERO;
        // Gift totals use the same small-unit formula and the same regrouping.
        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {
            giftNum = NumberUtils.multiply(bigGiftDtl.getSaleQty(), goods.getLuQty());
        }
        if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getSaleQty())) {
            giftNum = NumberUtils.add(giftNum, NumberUtils.multiply(centerGiftDtl.getSaleQty(), goods.getMidQty()));
        }
        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
            giftNum = NumberUtils.add(giftNum, smallGiftDtl.getSaleQty());
        }
        // 按包装比例重新分配数量
        if (billingQtyChange && NumberUtils.isNotZero(giftNum)) {
            BigDecimal[] bigResult = giftNum.divideAndRemainder(goods.getLuQty());
            BigDecimal[] centerResult = bigResult[1].divideAndRemainder(goods.getMidQty());
            if (bigGiftDtl == null) {
                bigGiftDtl = new OrderDtlVo();
            }
            bigGiftDtl.setSaleQty(bigResult[0]);
            if (centerGiftDtl == null) {
                centerGiftDtl = new OrderDtlVo();
            }
            centerGiftDtl.setSaleQty(centerResult[0]);
            if (smallGiftDtl == null) {
                smallGiftDtl = new OrderDtlVo();
            }
            smallGiftDtl.setSaleQty(centerResult[1]);
        }

        // Aligns the discount rates once more after regrouping, before the rows are stored.
        syncDiscountRates();
        // A row with a zero quantity is removed from the Billing rather than saved with zero.
        if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
            billing.setOrderDtlBig(bigOrderDtl);
        } else {
            billing.removeOrderDtlBig();
        }
        if (NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
            billing.setOrderDtlCenter(centerOrderDtl);
        } else {
            billing.removeOrderDtlCenter();
        }
        if (NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
            billing.setOrderDtlSmall(smallOrderDtl);
        } else {
            billing.removeOrderDtlSmall();
        }

        // Gift rows are null-checked here, unlike the order rows above.
        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {
            billing.setGiftBig(bigGiftDtl);
        } else {
            billing.removeGiftBig();
        }
        if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getSaleQty())) {
            billing.setGiftCenter(centerGiftDtl);
        } else {
            billing.removeGiftCenter();
        }
        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
            billing.setGiftSmall(smallGiftDtl);
        } else {
            billing.removeGiftSmall();
        }
    }

    /**
     * Joins category, brand and spec with "/", skipping empty parts. "drinks/brand/" with no spec
     * becomes "drinks/brand".
     */
    public String getTypeBrandSpec() {
        String str = "";
        if (StringUtils.isNotEmpty(goods.getCategoryName())) {
            str = goods.getCategoryName() + "/";
        }

        if (StringUtils.isNotEmpty(goods.getBrandName())) {
            str += goods.getBrandName() + "/";
        }

        if (StringUtils.isNotEmpty(goods.getSpec())) {
            str += goods.getSpec();
        } else if (str.length() > 0) {
            // Drops the trailing slash left when spec is empty.
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }
    /**
     * Zero gives an empty string so boxes show blank instead of 0; the grouping commas are removed
     * so the text can be parsed again.
     */
    public String getEtText(BigDecimal value,int... scale) {
        return NumberUtils.isNotZero(value) ? NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(value, scale).replaceAll(",", "") : "";
    }

    /**
     * Removes commas from a pre-formatted number and returns an empty string for zero.
     */
    public String getEtText(String value) {
        String s = value.replaceAll(",", "");
        return NumberUtils.isNotZero(s) ? s : "";
    }

    /**
     * 启动选择器
     *
     * @param titleResId   标题资源ID
     * @param name         名称
     * @param data         数据
     * @param requestCode 请求码
     */
    private void startSelector(int titleResId, String name, ArrayList<SelectorObject> data, int requestCode) {
        // Opens the common picker with a title, the current text and the options; onActivityResult
        // reads back "name" for the same request code.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleResId);
        intent.putExtra("name", name);
        intent.putExtra("selector", data);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Applies picker results. Reason and gift type simply set the text. For a price pick,
     * selectedGoods is set, the three price boxes are written (firing their watchers in the order
     * small, center, big, which see selectedGoods), and it is then cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            String name = intent.getStringExtra("name");
            if (requestCode == Common.RETURN_GOODS_REASON) { // 退货原因
                if (name != null) {
                    returnReasonText.setText(name);
                }
            } else if (requestCode == Common.GIFT_TYPE) { // 赠品类型
                if (name != null) {
                    giftTypeText.setText(name);
                }
            } else if (requestCode == 33) { // 价格选择
                selectedGoods = (GoodsVo) intent.getSerializableExtra("goods");
                if (selectedGoods != null) {
                    // Price source and promotion are kept for the promotion tagging in confirm.
                    priceSource = selectedGoods.getPriceSource().toString();
                    timePromotion = selectedGoods.getTimePromotion();
                    priceSmallEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectedGoods.getPrice())));
                    priceCenterEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectedGoods.getMidPrice())));
                    priceBigEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectedGoods.getLuPrice())));
                    priceSmallEdit.setSelection(priceSmallEdit.getText().toString().length());
                    priceCenterEdit.setSelection(priceCenterEdit.getText().toString().length());
                    priceBigEdit.setSelection(priceBigEdit.getText().toString().length());
                    // Clearing it here makes later manual edits use the row prices again.
                    selectedGoods = null;
                }
            }
        }
    }

    /**
     * These overrides only report to the tracing agent before or after the framework call; the
     * behaviour otherwise comes from the superclass.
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
