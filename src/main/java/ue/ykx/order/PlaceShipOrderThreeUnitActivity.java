/*
 * Edits the shipping (配货) quantities, unit prices, money and discount for one goods item across
 * big, center and small units, in a centered window 90% of the screen wide. initData reads the
 * goods, the billing and the price, approval and discount flags from the launching Intent, and
 * refreshView builds six OrderDtlVo details (an order and a gift detail per unit) and fills the
 * edit boxes while isFirst keeps every watcher silent. After setup, the price, quantity, money and
 * discount watchers feed each other through refreshByPriceEdit, which keeps the unit prices, the
 * shared discount and the total money in step. Gift types, return reasons and recent prices load
 * asynchronously into their rows. On confirm, checkPriceAndConfirm can test prices against min/max
 * limits, confirm validates zero prices, discount range and shipped-versus-sold totals, and
 * applyShipQty splits the entered quantities into the unit details and writes the money before the
 * billing is returned with RESULT_OK.
 */
package ue.ykx.order;

import android.content.Context;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGiftTypeListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.entity.Goods;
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
 * 配货(三单位)
 */
@NBSInstrumented
public class PlaceShipOrderThreeUnitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public trace-unit field paired with the class-level tracing annotation; no method in this
     * class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;

    private TextView goodsNameText;// 商品名称
    private TextView typeBrandSpecText;// 分类/品牌/规格
    private TextView bigUnitText;// 大单位
    private TextView centerUnitText;// 中单位
    private TextView smallUnitText;// 小单位
    private TextView qty1BigText;// 大单位-开单数量
    private TextView qty1CenterText;// 中单位-开单数量
    private TextView qty1SmallText;// 小单位-开单数量
    private TextView qty2BigText;// 大单位-赠品数量
    private TextView qty2CenterText;// 中单位-赠品数量
    private TextView qty2SmallText;// 小单位-赠品数量
    private TextView recentPriceBigText;// 大单位最近单价
    private TextView recentPriceCenterText;// 中单位最近单价
    private TextView recentPriceSmallText;// 小单位最近单价
    private TextView recentPriceUnitBigText;// 大单位最近单价单位
    private TextView recentPriceUnitCenterText;// 中单位最近单价单位
    private TextView recentPriceUnitSmallText;// 小单位最近单价单位
    private EditText bigPriceEdit;// 大单位单价
    private EditText centerPriceEdit;// 中单位单价
    private EditText smallPriceEdit;// 小单位单价
    private EditText bigNumEdit;// 大单位配货数
    private EditText centerNumEdit;// 中单位配货数
    private EditText smallNumEdit;// 小单位配货数
    private EditText bigGiftEdit;// 大单位赠品数
    private EditText centerGiftEdit;// 中单位赠品数
    private EditText smallGiftEdit;// 小单位赠品数
    private EditText moneyEdit;// 金额
    private EditText discountEdit;// 折扣
    private EditText remarkEdit;// 备注
    private TextView confirmText;
    private TextView returnReasonText;// 退货原因
    private TextView giftTypeText;// 赠品类型

    /**
     * Launch mode read from the "type" extra, -1 when absent; the value 41, or the value 2
     * together with isBillingReturn, selects the return handling in the watchers and applyShipQty:
     * no price check, minus-sign rules and a negative-aware parse of the boxes.
     */
    private int type;
    private boolean isBillingReturn = false;// 是否是退货开单
    private Order.Type orderType;// 订单类型
    /**
     * Scratch holder reused by settingSelector: each loop pass puts a fresh SelectorObject here
     * before adding it to a list, so afterwards the field points at the last option built.
     */
    private SelectorObject selectorObject;
    /**
     * Options handed to CommonSelectorActivity by openSelector; it stays null until the matching
     * async load succeeds with a non-empty list, so a tap on the row before then passes null.
     */
    private ArrayList<SelectorObject> returnReasonSelectors;// 退货原因集合
    /**
     * Built the same way as returnReasonSelectors, from the gift type load.
     */
    private ArrayList<SelectorObject> giftTypeSelectors;// 赠品类型集合
    private List<String> returnReasons;// 退货原因
    private List<String> giftTypes;// 赠品类型
    /**
     * Goods being shipped: taken from the "goods" extra, or rebuilt by refreshView from the
     * billing's detail when the extra is absent; its sale mode decides which unit rows are visible
     * and how applyShipQty splits quantities.
     */
    private GoodsVo goods;
    /**
     * Billing passed in by the caller; its unit details become the six detail fields, applyShipQty
     * writes the shipped money into it, and confirm returns it under the "billing" extra.
     */
    private Billing billing;
    private boolean truckSale;// 是否是车销
    /**
     * Percent discount where 100 means full price; set first from the "discount" extra, then from
     * the details in refreshView. The discount watcher stores any parsed value here but only
     * applies 1 to 100 to the details, and the focus listener clamps it into that range.
     */
    private BigDecimal discountRate = new BigDecimal(100);// 折扣（默认100）
    /**
     * Discount found when the screen opened; confirm compares the final order discount with it and
     * marks all three order details as having an updated discount when they differ.
     */
    private BigDecimal originalDiscountRate = new BigDecimal(100);
    /**
     * Extra "is_price_change_by_lu_qty": when true, refreshByPriceEdit converts a price typed in
     * one unit into the other two units through luRatio and midRatio.
     */
    private boolean priceChangeByLuQty = false;// 修改单价时是否按进率联动其他单位单价
    /**
     * When false, the discount row is hidden and confirm forces the three order discounts back to
     * 100 before applyShipQty.
     */
    private boolean useDiscountRate = false;// 是否使用折扣
    /**
     * Extra "enable_price_change", default true; combined with the signed-in user's price-change
     * permission from PrincipalUtils wherever prices may be edited.
     */
    private boolean enablePriceChange = true;

    /**
     * Order details per unit, taken from the billing or created by OrderUtils in refreshView; the
     * watchers dereference them, so they must be set before isFirst turns false.
     */
    private OrderDtlVo bigOrderDtl;// 大订单
    private OrderDtlVo centerOrderDtl;// 中订单
    private OrderDtlVo smallOrderDtl;// 小订单
    /**
     * Gift details per unit; they receive the same sale prices and discount as the order details,
     * but refreshByPriceEdit leaves their quantities out of the money it computes.
     */
    private OrderDtlVo bigGiftDtl;// 大赠品
    private OrderDtlVo centerGiftDtl;// 中赠品
    private OrderDtlVo smallGiftDtl;// 小赠品
    /**
     * Small units per big unit, from goods.getLuQty in initData; it stays 1 when the goods has no
     * id. With 24 small units per big, a big price of 48 corresponds to a small price of 2.
     */
    private BigDecimal luRatio = BigDecimal.ONE;// 大单位/小单位的值
    /**
     * Small units per center unit, from goods.getMidQty; with 6, a small price of 2 gives a center
     * price of 12.
     */
    private BigDecimal midRatio = BigDecimal.ONE;// 中单位/小单位的值

    private boolean manualApproveModifiedPrice = false;// 修改单价是否需要审批
    /**
     * Compared with the string "1" throughout: that value locks the price boxes and makes money
     * edits change the discount instead of the prices.
     */
    private String approveModifiedPriceControl;// 修改单价需审批时的控制方式
    private boolean manualApproveUnnormalPrice = false;// 异常价格是否需要审批
    /**
     * Value "1", together with isPriceControl, blocks confirming a price outside its min/max;
     * value "0" warns and lets the user continue.
     */
    private String approveUnnormalPriceControl;// 异常价格需审批时的控制方式
    private boolean isPriceControl = true;// 是否价格管控

    private boolean manualApproveGift = false;// 修改赠品是否需要审批
    /**
     * Value "1" makes the three gift boxes non-focusable in initData.
     */
    private String approveGiftControl;// 修改赠品需审批时的控制方式

    private String goodsId;
    private String customerId;
    /**
     * Price source chosen in GoodsPriceSelectActivity; sent back to that screen on the next
     * price-type click.
     */
    private String priceSource;// 价格来源

    /**
     * True until initData finishes; every watcher returns at once while it is set, so the boxes
     * filled by refreshView do not start recalculations against half-built state.
     */
    private boolean isFirst = true;

    /**
     * initView must run before initData because initData's fills and locks write into the edit
     * boxes and watchers that initView creates; the tracing calls bracket the work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_ship_order_three_unit);
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The plain text views are bound by bindViews; the edit boxes are looked up inside
        // initEditText, where their watchers are attached.
        setTitle(R.string.title_ship_order);
        showBackKey();
        initWindow();
        bindViews();
        initClick();
        initEditText();
    }

    private void bindViews() {
        // The confirm text view is made visible because its click is what starts
        // checkPriceAndConfirm.
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        confirmText.setVisibility(View.VISIBLE);
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
        typeBrandSpecText = (TextView) findViewById(R.id.txt_type_brand_spec);
        recentPriceBigText = (TextView) findViewById(R.id.txt_recent_price_big);
        recentPriceCenterText = (TextView) findViewById(R.id.txt_recent_price_center);
        recentPriceSmallText = (TextView) findViewById(R.id.txt_recent_price_small);
        bigUnitText = (TextView) findViewById(R.id.txt_big_unit);
        centerUnitText = (TextView) findViewById(R.id.txt_center_unit);
        smallUnitText = (TextView) findViewById(R.id.txt_small_unit);
        qty1BigText = (TextView) findViewById(R.id.txt_qty1_big);
        qty1CenterText = (TextView) findViewById(R.id.txt_qty1_center);
        qty1SmallText = (TextView) findViewById(R.id.txt_qty1_small);
        qty2BigText = (TextView) findViewById(R.id.txt_qty2_big);
        qty2CenterText = (TextView) findViewById(R.id.txt_qty2_center);
        qty2SmallText = (TextView) findViewById(R.id.txt_qty2_small);
        recentPriceUnitBigText = (TextView) findViewById(R.id.tv_recent_price_unit_big);
        recentPriceUnitCenterText = (TextView) findViewById(R.id.tv_recent_price_unit_center);
        recentPriceUnitSmallText = (TextView) findViewById(R.id.tv_recent_price_unit_small);
        returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason);
        giftTypeText = (TextView) findViewById(R.id.txt_gift_type);
    }

    /**
     * 弹框宽度
     */
    public void initWindow() {
        // Sizes the window to 90% of ScreenInfo.WIDTH and centers it; a width of 1080 px gives 972
        // px.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (ScreenInfo.WIDTH * 0.90);// 宽度为屏幕宽度的90%
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);// 把弹出的窗口显示在窗口中间
    }

    /**
     * Binds each edit box and attaches its watcher; every watcher returns at once while isFirst is
     * true, and all recalculation ends in refreshByPriceEdit. The order of binding does not matter
     * to the watchers, since none of them runs until initData has finished.
     */
    private void initEditText() {
        remarkEdit = (EditText) findViewById(R.id.et_remark);

        // 金额编辑框
        moneyEdit = (EditText) findViewById(R.id.et_money);
        // Works backwards from the total: the typed money is spread over the units either as new
        // unit prices (return case, or price change allowed and not locked by approval "1") or as
        // a discount against the current small price (prices locked). Afterwards each order
        // detail's money is rebuilt and refreshByPriceEdit runs without rewriting this box.
        moneyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }

                // An emptied box counts as 0; the setText calls below re-enter this watcher with
                // the formatted zero, which then takes the zero-money branch further down.
                if (s.length() <= 0) {// 如果为空，设为0
                    if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceShipOrderThreeUnitActivity.this))) {// 可以调价
                        // Approval control "1" is handled like a price lock: money and discount go
                        // to 0 while the unit prices stay.
                        if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {// 修改单价需要审批：逻辑同限制不能调价
                            moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));// 金额-0
                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));// 折扣-0
                            bigOrderDtl.setMoney(BigDecimal.ZERO);// 大订单金额-0
                            bigOrderDtl.setDiscountRate(BigDecimal.ZERO);// 大订单折扣-0
                            centerOrderDtl.setMoney(BigDecimal.ZERO);// 中订单金额-0
                            centerOrderDtl.setDiscountRate(BigDecimal.ZERO);// 中订单折扣-0
                            smallOrderDtl.setMoney(BigDecimal.ZERO);// 小订单金额-0
                            smallOrderDtl.setDiscountRate(BigDecimal.ZERO);// 小订单折扣-0
                        } else {// 没有限制单价修改
                            // Prices may change here, so the unit prices are zeroed instead of the
                            // discount.
                            moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));// 订单金额-0
                            bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));// 大订单单价-0
                            centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));// 中订单单价-0
                            smallPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));// 小订单单价-0
                            bigOrderDtl.setMoney(BigDecimal.ZERO);// 大订单金额-0
                            bigOrderDtl.setSalePrice(BigDecimal.ZERO);// 大订单单价-0
                            centerOrderDtl.setMoney(BigDecimal.ZERO);// 中订单金额-0
                            centerOrderDtl.setSalePrice(BigDecimal.ZERO);// 中订单单价-0
                            smallOrderDtl.setMoney(BigDecimal.ZERO);// 小订单金额-0
                            smallOrderDtl.setSalePrice(BigDecimal.ZERO);// 小订单单价-0
                        }
                    } else {// 限制不能调价
                        moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));// 订单金额-0
                        discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));// 折扣-0
                        bigOrderDtl.setMoney(BigDecimal.ZERO);// 大订单金额-0
                        bigOrderDtl.setDiscountRate(BigDecimal.ZERO);// 大订单折扣-0
                        centerOrderDtl.setMoney(BigDecimal.ZERO);// 中订单金额-0
                        centerOrderDtl.setDiscountRate(BigDecimal.ZERO);// 中订单折扣-0
                        smallOrderDtl.setMoney(BigDecimal.ZERO);// 小订单金额-0
                        smallOrderDtl.setDiscountRate(BigDecimal.ZERO);// 小订单折扣-0
                    }
                    // Keeps the cursor after the rewritten text so further typing appends.
                    moneyEdit.setSelection(moneyEdit.getText().toString().length());
                    return;
                } else {
                    // In the return case a lone minus sign is left alone so a negative amount can
                    // still be typed; otherwise the minus is cleared.
                    if (StringUtils.isNotEmpty(s) && s.equals("-") && (type == 41 || (type == 2 && isBillingReturn))) {
                        //退货时只输入了负号，不操作
                        return;
                    } else if (StringUtils.isNotEmpty(s) && s.equals("-") && type != 41 && !(type == 2 && isBillingReturn)) {
                        moneyEdit.setText("");
                        return;
                    }
                    // Parses the money at unit-price scale; the third argument is true only in the
                    // return case, the same flag passed for the quantities below.
                    BigDecimal money = formatEditTextData(moneyEdit, s, (type == 41 || (type == 2 && isBillingReturn)) ? true : false, FieldLengthLimit.UNIT_PRICE_SCALE);

                    // The ship quantities come from the box text rather than the stored details.
                    BigDecimal bigShipQty = formatEditTextData(bigNumEdit, ObjectUtils.toString(bigNumEdit.getText().toString()), (type == 41 || (type == 2 && isBillingReturn)) ? true : false);

                    BigDecimal centerShipQty = formatEditTextData(centerNumEdit, ObjectUtils.toString(centerNumEdit.getText().toString()), (type == 41 || (type == 2 && isBillingReturn)) ? true : false);

                    BigDecimal smallShipQty = formatEditTextData(smallNumEdit, ObjectUtils.toString(smallNumEdit.getText().toString()), (type == 41 || (type == 2 && isBillingReturn)) ? true : false);

                    BigDecimal luShip = NumberUtils.multiply(bigShipQty, luRatio);// 大单位数量转化成小单位
                    BigDecimal centerShip = NumberUtils.multiply(centerShipQty, midRatio);// 中单位数量转化成小单位

                    // Everything is converted to small units: with luRatio 24 and midRatio 6,
                    // shipping 2 big, 1 center and 5 small gives 48 + 6 + 5 = 59.
                    BigDecimal allShip = NumberUtils.add(NumberUtils.add(luShip, centerShip), smallShipQty);
                    // Only a nonzero money over a nonzero quantity can be divided; either zero
                    // falls to the reset branch below.
                    if (NumberUtils.isNotZero(money) && NumberUtils.isNotZero(allShip)) {
                        if (type == 41 || (type == 2 && isBillingReturn)) {
                            // Return case: the money sets new prices outright. Money 118 over 59
                            // small units gives small 2, center 2 × 6 = 12, big 2 × 24 = 48, and
                            // every detail's discount goes back to 100.
                            BigDecimal salePrice = allShip;

                            BigDecimal price = NumberUtils.divide(money, salePrice);// 小单位的单价

                            BigDecimal centerPrice = NumberUtils.multiply(price, midRatio);// 中单位的单价
                            BigDecimal bigPrice = NumberUtils.multiply(price, luRatio);// 大单位的单价
                            // The order and the gift detail of each unit get the same price, so
                            // gifts stay priced like the sale.
                            smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(price));// 小订单单价、小赠品单价
                            smallOrderDtl.setSalePrice(price);
                            smallOrderDtl.setDiscountRate(new BigDecimal(100));
                            smallGiftDtl.setSalePrice(price);
                            smallGiftDtl.setDiscountRate(new BigDecimal(100));

                            centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice));// 中订单单价、中赠品单价
                            centerOrderDtl.setSalePrice(centerPrice);
                            centerOrderDtl.setDiscountRate(new BigDecimal(100));
                            centerGiftDtl.setSalePrice(centerPrice);
                            centerGiftDtl.setDiscountRate(new BigDecimal(100));

                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));// 大订单单价、大赠品单价
                            bigOrderDtl.setSalePrice(bigPrice);
                            bigOrderDtl.setDiscountRate(new BigDecimal(100));
                            bigGiftDtl.setSalePrice(bigPrice);
                            bigGiftDtl.setDiscountRate(new BigDecimal(100));

                            discountEdit.setText("100");
                        } else if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceShipOrderThreeUnitActivity.this))) {// 可以调价
                            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {//修改单价需要审批：逻辑同限制不能调价
                                // Prices are locked, so the money becomes a discount on the
                                // current small price: with small price 2 and 59 units the base is
                                // 118, and money 106.2 gives 106.2 / 118 × 100 = 90, applied to
                                // all six details.
                                BigDecimal salePrice = NumberUtils.multiply(allShip, smallOrderDtl.getSalePrice());// 按小单位单价计算的金额

                                BigDecimal discount = NumberUtils.divide(money, salePrice);// 金额与原价金额之比
                                discount = NumberUtils.multiply(discount, new BigDecimal(100));// 转为百分比

                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discount));

                                smallOrderDtl.setDiscountRate(discount);//折扣
                                centerOrderDtl.setDiscountRate(discount);
                                bigOrderDtl.setDiscountRate(discount);
                                smallGiftDtl.setDiscountRate(discount);
                                centerGiftDtl.setDiscountRate(discount);
                                bigGiftDtl.setDiscountRate(discount);
                            } else {
                                //计算出小单位最新单价
                                BigDecimal price = NumberUtils.divide(money, allShip);
                                //其他两个单位也要跟着变
                                BigDecimal centerPrice = NumberUtils.multiply(price, midRatio);// 中单位价格
                                BigDecimal bigPrice = NumberUtils.multiply(price, luRatio);// 大单位价格

                                //小单位
                                smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(price));
                                // Same arithmetic as the return case: small = money / units,
                                // center and big by the ratios, discount reset to 100 on order and
                                // gift details.
                                smallOrderDtl.setSalePrice(price);
                                smallOrderDtl.setDiscountRate(new BigDecimal(100));//折扣
                                smallGiftDtl.setSalePrice(price);
                                smallGiftDtl.setDiscountRate(new BigDecimal(100));//折扣

                                //中单位
                                centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice));
                                centerOrderDtl.setSalePrice(centerPrice);
                                centerOrderDtl.setDiscountRate(new BigDecimal(100));//折扣
                                centerGiftDtl.setSalePrice(centerPrice);
                                centerGiftDtl.setDiscountRate(new BigDecimal(100));//折扣

                                //大单位
                                bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice));
                                bigOrderDtl.setSalePrice(bigPrice);
                                bigOrderDtl.setDiscountRate(new BigDecimal(100));//折扣
                                bigGiftDtl.setSalePrice(bigPrice);
                                bigGiftDtl.setDiscountRate(new BigDecimal(100));//折扣

                                discountEdit.setText("100");//折扣
                            }
                        } else {// 控制不能调价
                            // Price change forbidden: same discount calculation as the
                            // approval-locked case above.
                            BigDecimal salePrice = NumberUtils.multiply(allShip, smallOrderDtl.getSalePrice());// 按小单位单价计算的金额

                            BigDecimal discount = NumberUtils.divide(money, salePrice);// 金额与原价金额之比
                            discount = NumberUtils.multiply(discount, new BigDecimal(100));// 转为百分比
                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discount));

                            smallOrderDtl.setDiscountRate(discount);//折扣
                            centerOrderDtl.setDiscountRate(discount);
                            bigOrderDtl.setDiscountRate(discount);
                            smallGiftDtl.setDiscountRate(discount);
                            centerGiftDtl.setDiscountRate(discount);
                            bigGiftDtl.setDiscountRate(discount);
                        }
                    } else {// 金额或数量为0
                        // With zero money or zero quantity nothing can be derived, so the box is
                        // forced to 0 and either the discount (locked) or the prices (unlocked) of
                        // the order details are zeroed, mirroring the empty-box branch; gift
                        // details keep their values.
                        if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceShipOrderThreeUnitActivity.this))) {// 可以调价
                            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {//修改单价需要审批：逻辑同限制不能调价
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
                                bigPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                centerPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                smallPriceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                                centerOrderDtl.setSalePrice(BigDecimal.ZERO);
                                smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {// 控制不能调价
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
                        // Returning here skips refreshByPriceEdit, so the other boxes are not
                        // recomputed from a zero total.
                        return;
                    }

                    // Rebuilds each order detail's money as price × sale quantity × discount /
                    // 100, e.g. 2 × 10 × 90 / 100 = 18; this uses saleQty, whereas
                    // refreshByPriceEdit multiplies by the ship box quantity.
                    BigDecimal smallMoney = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getSaleQty()), NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100)));
                    smallOrderDtl.setMoney(smallMoney);
                    BigDecimal centerMoney = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), centerOrderDtl.getSaleQty()), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100)));
                    centerOrderDtl.setMoney(centerMoney);
                    BigDecimal bigMoney = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty()), NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
                    bigOrderDtl.setMoney(bigMoney);
                }
                // Passing the money box itself makes refreshByPriceEdit skip rewriting the money
                // text, which would otherwise re-enter this watcher.
                refreshByPriceEdit(moneyEdit);
            }
        });

        // 编辑大单位单价
        bigPriceEdit = (EditText) findViewById(R.id.et_price_big);
        bigPriceEdit.setOnClickListener(this);
        // Stores the typed big price on the big order detail and hands off to refreshByPriceEdit,
        // which may spread it to the other units and recomputes the money.
        bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                // An emptied price zeroes this unit's price and money; the money box shows 0 until
                // refreshByPriceEdit rewrites it with the sum over the units.
                if (s.length() <= 0) {
                    moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));// 金额0.00
                    bigOrderDtl.setMoney(BigDecimal.ZERO);// 金额0.00
                    bigOrderDtl.setSalePrice(BigDecimal.ZERO);// 价格0.00
                    refreshByPriceEdit(bigPriceEdit);
                } else {
                    // Minus handling: in the return case every '-' is stripped; otherwise '-' is
                    // stripped unless the text starts with it, so only a leading minus survives.
                    // The setText re-enters this watcher with the cleaned text before this call
                    // goes on with it.
                    if (type == 41 || (type == 2 && isBillingReturn) || !s.substring(0, 1).equals("-")) {
                        s = s.replace("-", "");
                        bigPriceEdit.setText(ObjectUtils.toString(s));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }
                    // Parsed at unit-price scale and written to the big order detail only; the big
                    // gift detail gets the price inside refreshByPriceEdit, and only when linking
                    // is on.
                    BigDecimal price = formatEditTextData(bigPriceEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    bigOrderDtl.setSalePrice(price);
                    refreshByPriceEdit(bigPriceEdit);
                }
            }
        });

        // 编辑中单位单价
        centerPriceEdit = (EditText) findViewById(R.id.et_price_center);
        centerPriceEdit.setOnClickListener(this);
        // Same rules as the big price watcher, applied to the center order detail.
        centerPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                if (s.length() <= 0) {
                    moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));// 金额0.00
                    centerOrderDtl.setMoney(BigDecimal.ZERO);// 金额0.00
                    centerOrderDtl.setSalePrice(BigDecimal.ZERO);// 价格0.00
                    refreshByPriceEdit(centerPriceEdit);
                } else {
                    if (type == 41 || (type == 2 && isBillingReturn) || !s.substring(0, 1).equals("-")) {
                        s = s.replace("-", "");
                        centerPriceEdit.setText(ObjectUtils.toString(s));
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());
                    }
                    BigDecimal price = formatEditTextData(centerPriceEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    centerOrderDtl.setSalePrice(price);
                    refreshByPriceEdit(centerPriceEdit);
                }
            }
        });

        // 编辑小单位单价
        smallPriceEdit = (EditText) findViewById(R.id.et_price_small);
        smallPriceEdit.setOnClickListener(this);
        // Same rules as the big price watcher, applied to the small order detail.
        smallPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                if (s.length() <= 0) {
                    moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));// 金额0.00
                    smallOrderDtl.setMoney(BigDecimal.ZERO);// 金额0.00
                    smallOrderDtl.setSalePrice(BigDecimal.ZERO);// 价格0.00
                    refreshByPriceEdit(smallPriceEdit);
                } else {
                    if (type == 41 || (type == 2 && isBillingReturn) || !s.substring(0, 1).equals("-")) {
                        s = s.replace("-", "");
                        smallPriceEdit.setText(ObjectUtils.toString(s));
                        smallPriceEdit.setSelection(smallPriceEdit.getText().toString().length());
                    }
                    BigDecimal price = formatEditTextData(smallPriceEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    smallOrderDtl.setSalePrice(price);
                    refreshByPriceEdit(smallPriceEdit);
                }
            }
        });

        // 编辑大单位配货数
        bigNumEdit = (EditText) findViewById(R.id.et_bind_num_big);
        // Big ship quantity: an empty box zeroes the stored ship quantity and money, a typed value
        // is parsed with the return flag and stored; both paths recompute the money through
        // refreshByPriceEdit.
        bigNumEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }

                if (s.length() <= 0) {
                    moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));// 金额0.00
                    bigOrderDtl.setMoney(BigDecimal.ZERO);// 金额0.00
                    bigOrderDtl.setShipQty(BigDecimal.ZERO);// 配货0
                    refreshByPriceEdit(bigNumEdit);
                } else {
                    BigDecimal num = formatEditTextData(bigNumEdit, s, (type == 41 || (type == 2 && isBillingReturn)) ? true : false);
                    bigOrderDtl.setShipQty(num);
                    refreshByPriceEdit(bigNumEdit);
                }
            }
        });

        // 编辑中单位配货数
        centerNumEdit = (EditText) findViewById(R.id.et_bind_num_center);
        // Same as the big quantity watcher, for the center unit.
        centerNumEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }

                if (s.length() <= 0) {
                    moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));// 金额0.00
                    centerOrderDtl.setMoney(BigDecimal.ZERO);// 金额0.00
                    centerOrderDtl.setShipQty(BigDecimal.ZERO);// 配货0
                    refreshByPriceEdit(centerNumEdit);
                } else {
                    BigDecimal num = formatEditTextData(centerNumEdit, s, (type == 41 || (type == 2 && isBillingReturn)) ? true : false);
                    centerOrderDtl.setShipQty(num);
                    refreshByPriceEdit(centerNumEdit);
                }
            }
        });

        // 编辑小单位配货数
        smallNumEdit = (EditText) findViewById(R.id.et_bind_num_small);
        // Same as the big quantity watcher, for the small unit; this box also gets the delayed
        // keyboard request at the end of initEditText.
        smallNumEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }

                if (s.length() <= 0) {
                    moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));// 金额0.00
                    smallOrderDtl.setMoney(BigDecimal.ZERO);// 金额0.00
                    smallOrderDtl.setShipQty(BigDecimal.ZERO);// 配货0
                    refreshByPriceEdit(smallNumEdit);
                } else {
                    BigDecimal num = formatEditTextData(smallNumEdit, s, (type == 41 || (type == 2 && isBillingReturn)) ? true : false);
                    smallOrderDtl.setShipQty(num);
                    refreshByPriceEdit(smallNumEdit);
                }
            }
        });

        // 编辑大单位赠品数量
        bigGiftEdit = (EditText) findViewById(R.id.et_gift_big);
        // Gift quantity: commas are stripped first. An empty box clears the big order detail's
        // gift link and zeroes the gift ship quantity without a refresh; a typed value is stored
        // on the gift detail together with the current discountRate.
        bigGiftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                String tempS = s.replaceAll(",", "");
                if (tempS.length() <= 0) {
                    bigOrderDtl.setGift(null);
                    bigGiftDtl.setShipQty(BigDecimal.ZERO);
                } else {
                    BigDecimal num = formatEditTextData(bigGiftEdit, tempS, (type == 41 || (type == 2 && isBillingReturn)) ? true : false);
                    bigGiftDtl.setShipQty(num);
                    bigGiftDtl.setDiscountRate(discountRate);
                    refreshByPriceEdit(bigGiftEdit);
                }
            }
        });

        // 编辑中单位赠品数量
        centerGiftEdit = (EditText) findViewById(R.id.et_gift_center);
        // Same as the big gift watcher, for the center gift detail.
        centerGiftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                String tempS = s.replaceAll(",", "");
                if (tempS.length() <= 0) {
                    centerOrderDtl.setGift(null);
                    centerGiftDtl.setShipQty(BigDecimal.ZERO);
                } else {
                    BigDecimal num = formatEditTextData(centerGiftEdit, tempS, (type == 41 || (type == 2 && isBillingReturn)) ? true : false);
                    centerGiftDtl.setShipQty(num);
                    centerGiftDtl.setDiscountRate(discountRate);
                    refreshByPriceEdit(centerGiftEdit);
                }
            }
        });

        // 编辑小单位赠品数量
        smallGiftEdit = (EditText) findViewById(R.id.et_gift_small);
        // Same as the big gift watcher, for the small gift detail.
        smallGiftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                String tempS = s.replaceAll(",", "");
                if (tempS.length() <= 0) {
                    smallOrderDtl.setGift(null);
                    smallGiftDtl.setShipQty(BigDecimal.ZERO);
                } else {
                    BigDecimal num = formatEditTextData(smallGiftEdit, tempS, (type == 41 || (type == 2 && isBillingReturn)) ? true : false);
                    smallGiftDtl.setShipQty(num);
                    smallGiftDtl.setDiscountRate(discountRate);
                    refreshByPriceEdit(smallGiftEdit);
                }
            }
        });

        //折扣编辑框
        discountEdit = (EditText) findViewById(R.id.et_discount);
        // Stores whatever parses into discountRate but applies it to the three order details only
        // when it lies between 1 and 100 inclusive: 85 applies at once, 0.5 or 150 wait for the
        // focus listener to clamp them. An empty box is ignored.
        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (isFirst) {
                    return;
                }

                if (s.length() <= 0) {
                    return;
                }
                discountRate = formatEditTextData(discountEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                if (discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0) {
                    if (discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0) {
                        bigOrderDtl.setDiscountRate(discountRate);//折扣
                        centerOrderDtl.setDiscountRate(discountRate);
                        smallOrderDtl.setDiscountRate(discountRate);
                        refreshByPriceEdit(discountEdit);
                    }
                }
            }
        });
        // On leaving the box the discount is clamped: empty becomes 100, below 1 becomes 1, above
        // 100 becomes 100, and the result is applied to all three order details. setDiscountText's
        // write also fires the watcher above with the clamped value.
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (discountEdit.getText().toString().trim().length() <= 0) {
                        discountRate = new BigDecimal(100);// 折扣为空：折扣默认为100
                        setDiscountText(R.string.hundred);
                    } else {
                        if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                            discountRate = BigDecimal.ONE;// 折扣小于1：设为1
                            setDiscountText(R.string.keyboard_one);
                        } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                            discountRate = new BigDecimal(100);// 折扣大于100：设为100
                            setDiscountText(R.string.hundred);
                        }
                    }
                    bigOrderDtl.setDiscountRate(discountRate);//折扣
                    centerOrderDtl.setDiscountRate(discountRate);
                    smallOrderDtl.setDiscountRate(discountRate);
                    refreshByPriceEdit(discountEdit);
                }
            }
        });

        // One-shot timer that asks the input method to show the keyboard for the small quantity
        // box 200 ms after setup.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) smallNumEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(smallNumEdit, 0);
            }
        }, 200);
    }

    // 设置折扣值
    private void setDiscountText(int discountNumber) {
        // Writes a discount string resource into the box and moves the cursor to the end; the
        // write passes through the discount watcher.
        discountEdit.setText(getString(discountNumber));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }

    /**
     * Central recalculation after any edit. With priceChangeByLuQty on, a price typed in one unit
     * is converted to the others through the small-unit price; then syncDiscountRates makes the
     * discounts agree; finally each unit's money is price × ship-box quantity × discount / 100,
     * summed, capped, and shown in the money box unless the money box itself made the call.
     * Callers other than the three price boxes reach only the money part.
     */
    private void refreshByPriceEdit(EditText editText) {
        switch (editText.getId()) {
            case R.id.et_price_big:// 编辑大单位单价的联动
                // Big price drives the rest: small = big / luRatio, center = small × midRatio;
                // with 48, 24 and 6 that gives 2 and 12. The big gift detail takes the big price
                // too.
                if (priceChangeByLuQty && bigOrderDtl != null) {
                    if (bigOrderDtl != null && luRatio.compareTo(BigDecimal.ZERO) == 1) {
                        //1、根据大单价修改小单价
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
                        // Writing the small box re-enters the small price watcher, which stores
                        // the same small price and runs this method again for the small unit.
                        smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));

                        //2、若小单价改变，则中单价也改变
                        if (smallOrderDtl != null && NumberUtils.isNotZero(midRatio) && midRatio.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal centerPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), midRatio);
                            if (centerOrderDtl != null) {
                                centerOrderDtl.setSalePrice(centerPrice);
                            }
                            if (centerGiftDtl != null) {
                                centerGiftDtl.setSalePrice(centerPrice);
                            }
                            centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                }
                break;
            case R.id.et_price_center:// 编辑中单位单价的联动
                if (priceChangeByLuQty && centerOrderDtl != null) {
                    // midRatio must be positive because it is the divisor here: center 12 with
                    // midRatio 6 gives small 2, and then big 2 × 24 = 48.
                    if (midRatio.compareTo(BigDecimal.ZERO) == 1) {
                        //1、根据中单价修改小单价
                        BigDecimal smallPrice = NumberUtils.divide(centerOrderDtl.getSalePrice(), midRatio);//计算出来的是小的单价
                        if (smallOrderDtl != null) {
                            smallOrderDtl.setSalePrice(smallPrice);
                        }
                        if (smallGiftDtl != null) {
                            smallGiftDtl.setSalePrice(smallPrice);
                        }
                        if (centerGiftDtl != null) {
                            centerGiftDtl.setSalePrice(centerOrderDtl.getSalePrice());
                        }
                        smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));

                        //2、若小单价改变，则大单价也改变
                        if (smallOrderDtl != null && NumberUtils.isNotZero(luRatio) && luRatio.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal bigPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), luRatio);
                            if (bigOrderDtl != null) {
                                bigOrderDtl.setSalePrice(bigPrice);
                            }
                            if (bigGiftDtl != null) {
                                bigGiftDtl.setSalePrice(bigPrice);
                            }
                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                }
                break;
            case R.id.et_price_small:// 编辑小单位单价的联动
                if (priceChangeByLuQty && smallOrderDtl != null) {
                    // Small price drives the rest by multiplication: small 2 gives big 48 and
                    // center 12 with ratios 24 and 6.
                    if (luRatio.compareTo(BigDecimal.ZERO) == 1) {
                        //1、根据小单价修改大单价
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
                        bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));

                        //2、若小单价改变，则中单价也改变
                        if (smallOrderDtl != null && NumberUtils.isNotZero(midRatio) && midRatio.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal centerPrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), midRatio);
                            if (centerOrderDtl != null) {
                                centerOrderDtl.setSalePrice(centerPrice);
                            }
                            if (centerGiftDtl != null) {
                                centerGiftDtl.setSalePrice(centerPrice);
                            }
                            centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Runs before the money formula because each unit's discount is read from its own detail;
        // after the sync all three carry the same rate.
        syncDiscountRates();// 同步折扣

        // Money uses the box quantities, not the stored ship quantities, with the discount as a
        // percent: price 48 × 2 boxes × 90 / 100 = 86.4 for the big unit.
        BigDecimal bigOrderMoney = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(), NumberUtils.toBigDecimal(bigNumEdit.getText().toString())), NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));// 大订单金额
        BigDecimal centerOrderMoney = NumberUtils.multiply(NumberUtils.multiply(centerOrderDtl.getSalePrice(), NumberUtils.toBigDecimal(centerNumEdit.getText().toString())), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100)));
        BigDecimal smallOrderMoney = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), NumberUtils.toBigDecimal(smallNumEdit.getText().toString())), NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100)));
        BigDecimal orderMoney = NumberUtils.add(NumberUtils.add(bigOrderMoney, centerOrderMoney), smallOrderMoney);

        // Totals beyond the field's maximum are replaced by the cap 9.99999999999999E12 and a
        // toast is shown; only the displayed total is capped, the per-unit amounts stored below
        // are not.
        if (FieldLengthLimit.isGreaterThanMax(orderMoney.doubleValue())) {// 字段最大范围
            orderMoney = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        // The money box is rewritten only when another box made this call; writing it from the
        // money watcher's own call would re-enter that watcher and back-compute the prices again.
        if (editText.getId() != moneyEdit.getId()) {// 若不是编辑金额的话，更新金额
            moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(orderMoney));
            moneyEdit.setSelection(moneyEdit.getText().length());
            bigOrderDtl.setMoney(bigOrderMoney);
            centerOrderDtl.setMoney(centerOrderMoney);
            smallOrderDtl.setMoney(smallOrderMoney);
        }
    }

    private void syncDiscountRates() {
        // Makes all six details share one discount: if all three order discounts are zero, every
        // detail gets 100; otherwise the first nonzero one in the order big, center, small is
        // copied to the other two order details and all three gift details.
        if (!NumberUtils.isNotZero(bigOrderDtl.getDiscountRate()) && !NumberUtils.isNotZero(centerOrderDtl.getDiscountRate()) && !NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {// 都没有折扣
            //设置默认折扣
            bigOrderDtl.setDiscountRate(new BigDecimal(100));
            centerOrderDtl.setDiscountRate(new BigDecimal(100));
            smallOrderDtl.setDiscountRate(new BigDecimal(100));
            bigGiftDtl.setDiscountRate(new BigDecimal(100));
            centerGiftDtl.setDiscountRate(new BigDecimal(100));
            smallGiftDtl.setDiscountRate(new BigDecimal(100));
        } else {
            if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {// 有大订单折扣(大订单的优先)
                centerOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                bigGiftDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                centerGiftDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
                smallGiftDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
            } else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {// 有中订单折扣
                bigOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                smallOrderDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                bigGiftDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                centerGiftDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
                smallGiftDtl.setDiscountRate(centerOrderDtl.getDiscountRate());
            } else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {// 有小订单折扣
                bigOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                centerOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                bigGiftDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                centerGiftDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
                smallGiftDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
            }
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Reads the launch extras, loads the selector data, builds the screen through refreshView,
        // then clears isFirst and applies the edit locks. isFirst must stay true through
        // refreshView, whose setText calls would otherwise run watchers before luRatio and
        // midRatio are taken from the goods.
        Intent intent = getIntent();
        type = intent.getIntExtra("type", -1);
        isBillingReturn = intent.getBooleanExtra("is_billing_return", false);

        // Gift types are always loaded; return reasons only when type is 41 or isBillingReturn is
        // set, which also reveals the reason row. Both callbacks end in settingSelector.
        loadGiftType();
        if (type == 41 || isBillingReturn) {
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }

        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // Without an orderType extra, the return-billing flag picks the return order type,
        // otherwise the sales order type.
        if (orderType == null) {
            if (isBillingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        customerId = intent.getStringExtra("customer_id");
        goods = (GoodsVo) intent.getSerializableExtra("goods");
        billing = (Billing) intent.getSerializableExtra("billing");
        truckSale = intent.getBooleanExtra("is_truck_sale", false);
        useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
        priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);

        manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);
        approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");

        manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);
        approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");

        isPriceControl = intent.getBooleanExtra("is_price_control", true);

        manualApproveGift = intent.getBooleanExtra("manual_approve_order_gift", false);
        approveGiftControl = intent.getStringExtra("approve_order_gift_control");

        // 折扣设置
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));

        // Needs goods, billing and discountRate from above, and creates the six details the
        // watchers rely on.
        refreshView();

        // Ratios and recent prices are taken only when the goods has an id; otherwise luRatio and
        // midRatio stay 1.
        if (goods != null && StringUtils.isNotEmpty(goods.getId())) {
            this.goodsId = goods.getId();
            // Asynchronous; its reply overwrites the recent-price texts that refreshView filled
            // with the detail prices.
            loadRecentPrices(customerId);

            luRatio = goods.getLuQty();
            midRatio = goods.getMidQty();
        }
        isFirst = false;//初始化完成
        // 备注
        if (billing != null && billing.getOrderDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        } else if (billing != null && billing.getOrderDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlCenter().getRemark()));
        } else if (billing != null && billing.getOrderDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));
        }

        // Locks apply only outside the return case. The first check sets the price boxes editable
        // or locked from enablePriceChange; the next two, approval control "1" and the user's
        // price-change permission, can only lock.
        if (type != 41 && !isBillingReturn) {
            if (enablePriceChange) {//可以编辑单价
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                smallPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit.setFocusable(true);
                centerPriceEdit.setFocusable(true);
                smallPriceEdit.setFocusable(true);
            } else {//不能编辑单价
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                smallPriceEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                smallPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            //修改单价需要控制时，单价也不能编辑
            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                smallPriceEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                smallPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            //启用参数（是否允许修改单价）控制优先级最高
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {
                bigPriceEdit.setFocusable(false);
                centerPriceEdit.setFocusable(false);
                smallPriceEdit.setFocusable(false);
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                centerPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                smallPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            //不能调价或单价修改被控制，且不使用折扣时，不允许编辑金额
            if (((!enablePriceChange) || (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) && !useDiscountRate) {
                moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                moneyEdit.setFocusable(false);
            }
        }

        //修改赠品被控制了
        if (manualApproveGift && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1")) {
            bigGiftEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            centerGiftEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            smallGiftEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            //赠品数量都不能编辑
            bigGiftEdit.setFocusable(false);
            centerGiftEdit.setFocusable(false);
            smallGiftEdit.setFocusable(false);
        }

        //使用折扣时显示折扣
        if (useDiscountRate) {
            // The discount row is shown only when discounts are in use; confirm also resets the
            // order discounts to 100 when they are not.
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }
    }

    /**
     * Requests recent prices for this one goods and customer, passing the small and big unit
     * names. The first entry of the reply fills the three recent-price texts, and a missing price
     * shows the placeholder text and hides its unit label. A null reply clears all three; a
     * non-success status leaves the texts as refreshView set them.
     */
    private void loadRecentPrices(String customerId) {
        List<String> goodsIds = new ArrayList<>();
        goodsIds.add(goods.getId());
        LoadGoodsRecentPriceListAsyncTask loadGoodsRecentPriceListAsyncTask = new LoadGoodsRecentPriceListAsyncTask(PlaceShipOrderThreeUnitActivity.this, goodsIds, customerId, goods.getUnit(), goods.getLuUnit(), false);
        loadGoodsRecentPriceListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
                            // Only the first entry is read, since the request carries a single
                            // goods id.
                            final GoodsRecentPriceVo goodsRecentPriceVo = result.getGoodsRecentPrices().get(0);
                            BigDecimal recentLuPrice = goodsRecentPriceVo.getRecentLuPrice();
                            BigDecimal recentMidPrice = goodsRecentPriceVo.getRecentMidPrice();
                            BigDecimal recentPrice = goodsRecentPriceVo.getRecentPrice();
                            if (recentLuPrice == null) {
                                recentPriceBigText.setText(R.string.recent_price_null);
                                recentPriceUnitBigText.setVisibility(View.GONE);//最近单价单位
                            } else {
                                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentLuPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                recentPriceUnitBigText.setVisibility(View.VISIBLE);//最近单价单位
                            }

                            if (recentMidPrice == null) {
                                recentPriceCenterText.setText(R.string.recent_price_null);
                                recentPriceUnitCenterText.setVisibility(View.GONE);//最近单价单位
                            } else {
                                recentPriceCenterText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentMidPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                recentPriceUnitCenterText.setVisibility(View.VISIBLE);//最近单价单位
                            }

                            if (recentPrice == null) {
                                recentPriceSmallText.setText(R.string.recent_price_null);
                                recentPriceUnitSmallText.setVisibility(View.GONE);//最近单价单位
                            } else {
                                recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                recentPriceUnitSmallText.setVisibility(View.VISIBLE);//最近单价单位
                            }
                        } else {
                            recentPriceBigText.setText(R.string.recent_price_null);
                            recentPriceCenterText.setText(R.string.recent_price_null);
                            recentPriceSmallText.setText(R.string.recent_price_null);
                            recentPriceUnitBigText.setVisibility(View.GONE);//最近单价单位
                            recentPriceUnitCenterText.setVisibility(View.GONE);//最近单价单位
                            recentPriceUnitSmallText.setVisibility(View.GONE);//最近单价单位
                        }
                    }
                } else {
                    recentPriceBigText.setText(R.string.recent_price_null);
                    recentPriceCenterText.setText(R.string.recent_price_null);
                    recentPriceSmallText.setText(R.string.recent_price_null);
                    recentPriceUnitBigText.setVisibility(View.GONE);//最近单价单位
                    recentPriceUnitCenterText.setVisibility(View.GONE);//最近单价单位
                    recentPriceUnitSmallText.setVisibility(View.GONE);//最近单价单位
                }
            }
        });
        loadGoodsRecentPriceListAsyncTask.execute();
    }

    /**
     * 刷新视图
     */
    private void refreshView() {
        // Without a goods extra, a GoodsVo is rebuilt from the billing's detail: id, name, stock
        // flag, quantities, big ratio, prices, units, category, brand, spec, codes, image,
        // multi-unit flag and price limits.
        if (goods == null && billing != null && billing.haveData()) {// 没有商品时，由billing的明细构造商品
            OrderDtlVo orderDtlVo = billing.getOrderDtl();
            goods = new GoodsVo();
            goods.setId(orderDtlVo.getGoods());
            goods.setName(orderDtlVo.getGoodsName());
            goods.setHasStockDtl(orderDtlVo.getHasStockDtl());
            goods.setOrderQty(orderDtlVo.getOrderQty());
            goods.setLuOrderQty(orderDtlVo.getLuOrderQty());//大单位订货数量
            goods.setQty(orderDtlVo.getQty());//小单位数量
            goods.setLuQty(orderDtlVo.getLuQty());//大小进率
            goods.setPrice(orderDtlVo.getPrice());//开单单价
            goods.setLuPrice(orderDtlVo.getLuPrice());//开单单价（大单位）
            goods.setUnit(orderDtlVo.getUnit());//记录小单位
            goods.setLuUnit(orderDtlVo.getLuUnit());//记录大单位
            goods.setCategoryName(orderDtlVo.getCategoryName());
            goods.setBrandName(orderDtlVo.getBrandName());
            goods.setSpec(orderDtlVo.getSpec());
            goods.setCode(orderDtlVo.getCode());
            goods.setBarcode(orderDtlVo.getBarcode());
            goods.setHeaderImageUrl(orderDtlVo.getHeaderImageUrl());
            goods.setEnableMultiUnit(orderDtlVo.getEnableMultiUnit());

            goods.setMinSalePrice(orderDtlVo.getMinSalePrice());
            goods.setMaxSalePrice(orderDtlVo.getMaxSalePrice());
        }

        // Everything below needs goods; the detail setup also needs billing, so without billing
        // the six detail fields stay null.
        if (goods != null) {// 设置商品名、分类、品牌、规格（界面）
            goodsNameText.setText(ObjectUtils.toString(goods.getName()));
            typeBrandSpecText.setText(getTypeBrandSpec());

            final TextView orderQty1Text = (TextView) findViewById(R.id.tv_qty1);
            final TextView orderQty2Text = (TextView) findViewById(R.id.tv_qty2);

            // Ordered and gift counts start at 0 and are replaced from the details when a billing
            // exists.
            qty1BigText.setText("0");
            qty1CenterText.setText("0");
            qty1SmallText.setText("0");
            qty2BigText.setText("0");
            qty2CenterText.setText("0");
            qty2SmallText.setText("0");

            // 订单明细
            if (billing != null) {
                // Each order detail comes from the billing when present or is created from the
                // goods by OrderUtils; its recent-price text shows the detail's sale price until
                // loadRecentPrices replies.
                bigOrderDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 设置开单价格
                qty1BigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getSaleQty()));// 设置商品订单数量
                centerOrderDtl = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goods);
                recentPriceCenterText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(centerOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 设置开单价格
                qty1CenterText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getSaleQty()));// 设置商品订单数量
                smallOrderDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
                recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 设置开单价格
                qty1SmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getSaleQty()));// 设置商品订单数量

                // Quantities are filled before prices; both write edit boxes while isFirst is
                // true, so no watcher reacts.
                fillShipQtyEdits();//填充配货数量到编辑框
                fillPriceEdits();//填充相关单价到编辑框

                // 光标默认放在大单位或小单位配货数，可配置
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    bigNumEdit.requestFocus();
                } else{
                    smallNumEdit.requestFocus();
                }

                // 默认折扣
                if (NumberUtils.isNotZero(bigOrderDtl.getDiscountRate())) {//从大订单读取折扣
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getDiscountRate()));
                    discountRate = bigOrderDtl.getDiscountRate();
                    originalDiscountRate = bigOrderDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(centerOrderDtl.getDiscountRate())) {//从中订单读取折扣
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getDiscountRate()));
                    discountRate = centerOrderDtl.getDiscountRate();
                    originalDiscountRate = centerOrderDtl.getDiscountRate();
                } else if (NumberUtils.isNotZero(smallOrderDtl.getDiscountRate())) {//从小订单读取折扣
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getDiscountRate()));
                    discountRate = smallOrderDtl.getDiscountRate();
                    originalDiscountRate = smallOrderDtl.getDiscountRate();
                } else {//若都没有，则用默认的折扣
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                    originalDiscountRate = discountRate;
                    bigOrderDtl.setDiscountRate(discountRate);
                    centerOrderDtl.setDiscountRate(discountRate);
                    smallOrderDtl.setDiscountRate(discountRate);
                }

                // 赠品明细
                bigGiftDtl = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
                qty2BigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getSaleQty()));
                centerGiftDtl = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goods);
                qty2CenterText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getSaleQty()));
                smallGiftDtl = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
                qty2SmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getSaleQty()));

                fillGiftQtyEdits();

                // 设置金额（订单）
                BigDecimal orderMoney = NumberUtils.add(NumberUtils.add(bigOrderDtl.getMoney(), centerOrderDtl.getMoney()), smallOrderDtl.getMoney());
                moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(orderMoney));

                // Unit labels come from the order details' sale units.
                setShowPriceUnit(bigOrderDtl.getSaleUnit(), centerOrderDtl.getSaleUnit(), smallOrderDtl.getSaleUnit());
            }

            if (goods != null) {
                hideUnusedRows();
            }
        }
    }

    //根据有数量的单位推算其他单位的单价并填充
    private void fillPriceEdits() {
        // Derives the unit prices from the unit that has an order quantity so all three boxes
        // agree. In three-unit mode the priority is small, then center, then big: small 2 with
        // LuQty 24 and MidQty 6 gives big 48 and center 12, and center 12 gives small 2 and big
        // 48. Each result is formatted to UNIT_PRICE_SCALE and parsed back, which rounds it.
        // Two-unit (bulk) mode links only small and big; other modes keep the stored prices.
        if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                //根据小单价计算
                BigDecimal bigPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallOrderDtl.getSalePrice(), goods.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                BigDecimal centerPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallOrderDtl.getSalePrice(), goods.getMidQty()), FieldLengthLimit.UNIT_PRICE_SCALE));

                //对大中单价赋值
                if (bigOrderDtl != null) {
                    bigOrderDtl.setSalePrice(bigPrice);
                }
                if (centerOrderDtl != null) {
                    centerOrderDtl.setSalePrice(centerPrice);
                }
            } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                //根据中单价算出小单价
                BigDecimal smallPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.divide(centerOrderDtl.getSalePrice(), goods.getMidQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                BigDecimal bigPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallPrice, goods.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));

                //对小大单价赋值
                if (smallOrderDtl != null) {
                    smallOrderDtl.setSalePrice(smallPrice);
                }
                if (bigOrderDtl != null) {
                    bigOrderDtl.setSalePrice(bigPrice);
                }
            } else if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                //根据大单价算出小单价
                BigDecimal smallPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.divide(bigOrderDtl.getSalePrice(), goods.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));
                BigDecimal centerPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallPrice, goods.getMidQty()), FieldLengthLimit.UNIT_PRICE_SCALE));

                //对小中单价赋值
                if (smallOrderDtl != null) {
                    smallOrderDtl.setSalePrice(smallPrice);
                }
                if (centerOrderDtl != null) {
                    centerOrderDtl.setSalePrice(centerPrice);
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // Two-unit mode: the small price sets the big one, or the big price sets the small
            // one, whichever unit was ordered.
            if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                //根据小单价计算
                BigDecimal bigPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.multiply(smallOrderDtl.getSalePrice(), goods.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));

                //对大单价赋值
                if (bigOrderDtl != null) {
                    bigOrderDtl.setSalePrice(bigPrice);
                }
            } else if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                //根据大单价算出小单价
                BigDecimal smallPrice = NumberUtils.toBigDecimal(NumberFormatUtils.formatToDecimal(NumberUtils.divide(bigOrderDtl.getSalePrice(), goods.getLuQty()), FieldLengthLimit.UNIT_PRICE_SCALE));

                //对小单价赋值
                if (smallOrderDtl != null) {
                    smallOrderDtl.setSalePrice(smallPrice);
                }
            }
        }

        //单价填入页面编辑框
        bigPriceEdit.setText(getEtText(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 大单位订单价格
        centerPriceEdit.setText(getEtText(centerOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 中单位订单价格
        smallPriceEdit.setText(getEtText(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 小单位订单价格
    }

    //将大中小配货数量填充到对应的单位
    private void fillShipQtyEdits() {
        // Each quantity is formatted with grouping commas and every minus sign removed, so the box
        // shows the magnitude.
        String bigQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getShipQty()).replaceAll(",", "");// 大单位配货
        if (bigQty != null) {
            bigQty = bigQty.replace("-", "");
        }
        String centerQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerOrderDtl.getShipQty()).replaceAll(",", "");// 中单位配货
        if (centerQty != null) {
            centerQty = centerQty.replace("-", "");
        }
        String smallQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getShipQty()).replaceAll(",", "");// 小单位配货
        if (smallQty != null) {
            smallQty = smallQty.replace("-", "");
        }

        // Each order detail's quantity goes into the box of the unit named by its shipUnit, not
        // the detail's own unit, because applyShipQty can record a quantity on one detail in
        // another unit, such as leftover small units on the center detail. When a quantity lands
        // in another unit's box, that unit's detail gets the same ship quantity; if two details
        // name the same unit, the later one wins.
        if (bigOrderDtl != null) {
            if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getLuUnit()) && goods.getLuUnit().equals(bigOrderDtl.getShipUnit())) {// 配货单位为大单位
                bigNumEdit.setText(getEtText(bigQty));// 填充大单位配货数量
            } else if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getMidUnit()) && goods.getMidUnit().equals(bigOrderDtl.getShipUnit())) {// 配货单位为中单位
                centerNumEdit.setText(getEtText(bigQty));// 填充中单位配货数量
                centerOrderDtl.setShipQty(NumberUtils.toBigDecimal(bigQty));
            } else if (StringUtils.isNotEmpty(bigOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getUnit()) && goods.getUnit().equals(bigOrderDtl.getShipUnit())) {// 配货单位为小单位
                smallNumEdit.setText(getEtText(bigQty));// 填充小单位配货数量
                smallOrderDtl.setShipQty(NumberUtils.toBigDecimal(bigQty));
            }
        }
        if (centerOrderDtl != null) {
            if (StringUtils.isNotEmpty(centerOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getLuUnit()) && goods.getLuUnit().equals(centerOrderDtl.getShipUnit())) {// 配货单位为大单位
                bigNumEdit.setText(getEtText(centerQty));// 填充大单位配货数量
                bigOrderDtl.setShipQty(NumberUtils.toBigDecimal(centerQty));
            } else if (StringUtils.isNotEmpty(centerOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getMidUnit()) && goods.getMidUnit().equals(centerOrderDtl.getShipUnit())) {// 配货单位为中单位
                centerNumEdit.setText(getEtText(centerQty));// 填充中单位配货数量
            } else if (StringUtils.isNotEmpty(centerOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getUnit()) && goods.getUnit().equals(centerOrderDtl.getShipUnit())) {// 配货单位为小单位
                smallNumEdit.setText(getEtText(centerQty));// 填充小单位配货数量
                smallOrderDtl.setShipQty(NumberUtils.toBigDecimal(centerQty));
            }
        }
        if (smallOrderDtl != null) {
            if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getLuUnit()) && goods.getLuUnit().equals(smallOrderDtl.getShipUnit())) {// 配货单位为大单位
                bigNumEdit.setText(getEtText(smallQty));// 填充大单位配货数量
                bigOrderDtl.setShipQty(NumberUtils.toBigDecimal(smallQty));
            } else if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getMidUnit()) && goods.getMidUnit().equals(smallOrderDtl.getShipUnit())) {// 配货单位为中单位
                centerNumEdit.setText(getEtText(smallQty));// 填充中单位配货数量
                centerOrderDtl.setShipQty(NumberUtils.toBigDecimal(smallQty));
            } else if (StringUtils.isNotEmpty(smallOrderDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getUnit()) && goods.getUnit().equals(smallOrderDtl.getShipUnit())) {// 配货单位为小单位
                smallNumEdit.setText(getEtText(smallQty));// 填充小单位配货数量
            }
        }

        // Cursors go to the end of each box.
        bigNumEdit.setSelection(bigNumEdit.getText().length());
        centerNumEdit.setSelection(centerNumEdit.getText().length());
        smallNumEdit.setSelection(smallNumEdit.getText().length());
    }

    //将大中小赠品配货数量填充到对应的单位
    private void fillGiftQtyEdits() {
        // Same placement by shipUnit for the three gift details; only the boxes are filled, the
        // gift details' quantities stay unchanged.
        String bigQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getShipQty()).replaceAll(",", "");// 大赠品配货
        if (bigQty != null) {
            bigQty = bigQty.replace("-", "");
        }
        String centerQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getShipQty()).replaceAll(",", "");// 中赠品配货
        if (centerQty != null) {
            centerQty = centerQty.replace("-", "");
        }
        String smallQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getShipQty()).replaceAll(",", "");// 小赠品配货
        if (smallQty != null) {
            smallQty = smallQty.replace("-", "");
        }

        if (bigGiftDtl != null) {
            if (StringUtils.isNotEmpty(bigGiftDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getLuUnit()) && goods.getLuUnit().equals(bigGiftDtl.getShipUnit())) {// 配货单位为大单位
                bigGiftEdit.setText(getEtText(bigQty));// 填充大单位赠品配货数量
            } else if (StringUtils.isNotEmpty(bigGiftDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getMidUnit()) && goods.getMidUnit().equals(bigGiftDtl.getShipUnit())) {// 配货单位为中单位
                centerGiftEdit.setText(getEtText(bigQty));// 填充中单位赠品配货数量
            } else if (StringUtils.isNotEmpty(bigGiftDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getUnit()) && goods.getUnit().equals(bigGiftDtl.getShipUnit())) {// 配货单位为小单位
                smallGiftEdit.setText(getEtText(bigQty));// 填充小单位赠品配货数量
            }
        }
        if (centerGiftDtl != null) {
            if (StringUtils.isNotEmpty(centerGiftDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getLuUnit()) && goods.getLuUnit().equals(centerGiftDtl.getShipUnit())) {// 配货单位为大单位
                bigGiftEdit.setText(getEtText(centerQty));// 填充大单位赠品配货数量
            } else if (StringUtils.isNotEmpty(centerGiftDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getMidUnit()) && goods.getMidUnit().equals(centerGiftDtl.getShipUnit())) {// 配货单位为中单位
                centerGiftEdit.setText(getEtText(centerQty));// 填充中单位赠品配货数量
            } else if (StringUtils.isNotEmpty(centerGiftDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getUnit()) && goods.getUnit().equals(centerGiftDtl.getShipUnit())) {// 配货单位为小单位
                smallGiftEdit.setText(getEtText(centerQty));// 填充小单位赠品配货数量
            }
        }
        if (smallGiftDtl != null) {
            if (StringUtils.isNotEmpty(smallGiftDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getLuUnit()) && goods.getLuUnit().equals(smallGiftDtl.getShipUnit())) {// 配货单位为大单位
                bigGiftEdit.setText(getEtText(smallQty));// 填充大单位赠品配货数量
            } else if (StringUtils.isNotEmpty(smallGiftDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getMidUnit()) && goods.getMidUnit().equals(smallGiftDtl.getShipUnit())) {// 配货单位为中单位
                centerGiftEdit.setText(getEtText(smallQty));// 填充中单位赠品配货数量
            } else if (StringUtils.isNotEmpty(smallGiftDtl.getShipUnit()) && StringUtils.isNotEmpty(goods.getUnit()) && goods.getUnit().equals(smallGiftDtl.getShipUnit())) {// 配货单位为小单位
                smallGiftEdit.setText(getEtText(smallQty));// 填充小单位赠品配货数量
            }
        }
    }

    /**
     * 不存在的单位隐藏
     */
    private void hideUnusedRows() {
        // Hides the rows of units the sale mode does not use: three-unit shows all, bulk
        // (two-unit) hides center, whole-case sales hide center and small, loose-piece sales hide
        // big and center; a null or other mode shows all.
        if (goods.getSaleMode() == null || !goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 非三单位
            if (goods.getSaleMode() == null || !goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) { //非双单位
                if (goods.getSaleMode() == null || !goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {// 非整件销售
                    if (goods.getSaleMode() == null || !goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {// 非散件销售
                        //正常显示
                    } else {//散件销售，隐藏大和中单位
                        bigUnitText.setVisibility(View.GONE);
                        qty1BigText.setVisibility(View.GONE);
                        qty2BigText.setVisibility(View.GONE);
                        bigPriceEdit.setVisibility(View.GONE);
                        bigNumEdit.setVisibility(View.GONE);
                        bigGiftEdit.setVisibility(View.GONE);

                        centerUnitText.setVisibility(View.GONE);
                        qty1CenterText.setVisibility(View.GONE);
                        qty2CenterText.setVisibility(View.GONE);
                        centerPriceEdit.setVisibility(View.GONE);
                        centerNumEdit.setVisibility(View.GONE);
                        centerGiftEdit.setVisibility(View.GONE);
                    }
                } else {//整件销售，隐藏中和小单位
                    centerUnitText.setVisibility(View.GONE);
                    qty1CenterText.setVisibility(View.GONE);
                    qty2CenterText.setVisibility(View.GONE);
                    centerPriceEdit.setVisibility(View.GONE);
                    centerNumEdit.setVisibility(View.GONE);
                    centerGiftEdit.setVisibility(View.GONE);

                    smallUnitText.setVisibility(View.GONE);
                    qty1SmallText.setVisibility(View.GONE);
                    qty2SmallText.setVisibility(View.GONE);
                    smallPriceEdit.setVisibility(View.GONE);
                    smallNumEdit.setVisibility(View.GONE);
                    smallGiftEdit.setVisibility(View.GONE);
                }
            } else {//双单位，大，小
                centerUnitText.setVisibility(View.GONE);
                qty1CenterText.setVisibility(View.GONE);
                qty2CenterText.setVisibility(View.GONE);
                centerPriceEdit.setVisibility(View.GONE);
                centerNumEdit.setVisibility(View.GONE);
                centerGiftEdit.setVisibility(View.GONE);
            }
        }
    }


    // 设置明细的上部说明和编辑价格的单位
    public void setShowPriceUnit(String goodsBigUnit, String goodsCenterUnit, String goodsSmallUnit) {
        // Labels each unit's recent-price suffix as the currency string, a slash and the unit
        // name, and its row title as the unit plus (大), (中) or (小); an empty unit keeps the layout
        // text.
        if (StringUtils.isNotEmpty(goodsBigUnit)) {
            recentPriceUnitBigText.setText(getString(R.string.yuan) + "/" + goodsBigUnit);
            bigUnitText.setText(goodsBigUnit + "(大)");
        }
        if (StringUtils.isNotEmpty(goodsCenterUnit)) {
            recentPriceUnitCenterText.setText(getString(R.string.yuan) + "/" + goodsCenterUnit);
            centerUnitText.setText(goodsCenterUnit + "(中)");
        }
        if (StringUtils.isNotEmpty(goodsSmallUnit)) {
            recentPriceUnitSmallText.setText(getString(R.string.yuan) + "/" + goodsSmallUnit);
            smallUnitText.setText(goodsSmallUnit + "(小)");
        }
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        // The three price boxes get their click listener in initEditText instead.
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.btn_cancel, this);
        setViewClickListener(R.id.btn_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);
    }

    /**
     * 加载赠品类型数据
     */
    public void loadGiftType() {
        // On failure AsyncTaskUtils reports the error; on success the gift types are stored and
        // settingSelector rebuilds both option lists.
        LoadGiftTypeListAsyncTask loadGiftTypeListAsyncTask = new LoadGiftTypeListAsyncTask(PlaceShipOrderThreeUnitActivity.this);
        loadGiftTypeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(PlaceShipOrderThreeUnitActivity.this, result, Common.LOAD);
                } else {
                    giftTypes = result.getGiftTypes();
                    settingSelector();
                }
            }
        });
        loadGiftTypeListAsyncTask.execute();
    }

    /**
     * 退货原因
     */
    public void loadReturnGoodsReason() {
        // Same pattern as loadGiftType for the return reasons.
        LoadReturnReasonListAsyncTask loadReturnReasonListAsyncTask = new LoadReturnReasonListAsyncTask(PlaceShipOrderThreeUnitActivity.this);
        loadReturnReasonListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(PlaceShipOrderThreeUnitActivity.this, result, Common.LOAD);
                } else {
                    returnReasons = result.getReturnReasons();
                    settingSelector();
                }
            }
        });
        loadReturnReasonListAsyncTask.execute();
    }

    /**
     * 初始化选择界面
     */
    public void settingSelector() {
        // Runs after each successful load, so it can run twice and rebuilds the lists each time.
        // The reason text defaults to the first option and then, when type is 2 or 41 or
        // isBillingReturn, is replaced by the return reason of the first non-null detail (big,
        // center, small order, then gifts) without checking that reason for emptiness.
        if (CollectionUtils.isNotEmpty(returnReasons)) {// 退货原因
            returnReasonSelectors = new ArrayList<>();
            returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
            int size = returnReasons.size();
            for (int i = 0; i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                returnReasonSelectors.add(selectorObject);
            }
            if (type == 2 || type == 41 || isBillingReturn) {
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
        if (CollectionUtils.isNotEmpty(giftTypes)) {// 赠品类型
            giftTypeSelectors = new ArrayList<>();
            // The gift type text defaults to the literal "标准" and is replaced by the first
            // nonempty gift type among the gift details, big first.
            giftTypeText.setText("标准");
            int size = giftTypes.size();
            for (int i = 0; i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(giftTypes.get(i));
                giftTypeSelectors.add(selectorObject);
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
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Cancel finishes without a result; the two selector rows open CommonSelectorActivity with
        // the current text; the confirm text runs checkPriceAndConfirm; price type opens
        // GoodsPriceSelectActivity with request code 33; clicks on locked price boxes only show a
        // toast.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Bundle bundle;
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.tr_gift_type:// 赠品类型选择
                openSelector(R.string.title_select_gift_type, giftTypeText.getText().toString(), giftTypeSelectors, Common.GIFT_TYPE);
                break;
            case R.id.tr_return_goods_reason:// 退货原因选择
                openSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(), returnReasonSelectors, Common.RETURN_GOODS_REASON);
                break;
            case R.id.tv_confirm:
                checkPriceAndConfirm();
                break;
            case R.id.tv_price_type:// 点击价格类型
                bundle = new Bundle();
                bundle.putString("customer_id", customerId);
                bundle.putString("goods_id", goodsId);
                // Whole-case goods send the big price as the current value; every other mode sends
                // the small price.
                if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {// 传递大单位单价
                    bundle.putString("select_value", ObjectUtils.toString(bigPriceEdit.getText().toString()));
                } else {// 传递小单位单价
                    bundle.putString("select_value", ObjectUtils.toString(smallPriceEdit.getText().toString()));
                }
                bundle.putString("price_source", priceSource);
                startActivityForResult(GoodsPriceSelectActivity.class, bundle, 33);
                break;
            case R.id.et_price_big:
            case R.id.et_price_center:
            case R.id.et_price_small:
                // The toast appears when any of the three locks holds: the extra, the user's
                // permission, or approval control "1".
                if (!enablePriceChange || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(PlaceShipOrderThreeUnitActivity.this)) || (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1"))) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    // 检查价格是否有效并确认
    private void checkPriceAndConfirm() {
        //只有在退货、退货开单时，才不对价格进行校验
        if (type == 41 || isBillingReturn) {
            // Type 41 or isBillingReturn skips every price check.
            confirm();
            return;
        }
        // Checks the price of the first unit with a nonzero sale quantity (big, then center, then
        // small) against its detail's min and max. Limits are treated as big-unit prices: for
        // center they become limit / luRatio × midRatio, for small limit / luRatio, so max 48 with
        // ratios 24 and 6 means 12 per center and 2 per small. A unit without either limit passes.
        if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(isPriceControl)) {//异常价格需要审批：拦截不能提交
            //大单位
            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                BigDecimal salePrice;
                // A null sale price counts as 0, so any positive minimum stops it.
                if (bigOrderDtl.getSalePrice() != null) {
                    salePrice = bigOrderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minPrice = bigOrderDtl.getMinSalePrice();
                BigDecimal maxPrice = bigOrderDtl.getMaxSalePrice();
                if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                    // Blocking dialog: its button only dismisses loading, and the screen stays
                    // open for the price to be corrected.
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_yes) {
                                dismissLoading();
                            }
                        }
                    });
                } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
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
                BigDecimal salePrice;
                if (centerOrderDtl.getSalePrice() != null) {
                    salePrice = centerOrderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minPrice = centerOrderDtl.getMinSalePrice();
                BigDecimal maxPrice = centerOrderDtl.getMaxSalePrice();
                if (minPrice != null) {
                    // Limits converted to center-unit prices: 48 / 24 × 6 = 12.
                    minPrice = NumberUtils.multiply(NumberUtils.divide(minPrice, luRatio), midRatio);// 转为中单位的值
                }
                if (maxPrice != null) {
                    maxPrice = NumberUtils.multiply(NumberUtils.divide(maxPrice, luRatio), midRatio);// 转为中单位的值
                }
                if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_yes) {
                                dismissLoading();
                            }
                        }
                    });
                } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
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
                BigDecimal salePrice;
                if (smallOrderDtl.getSalePrice() != null) {
                    salePrice = smallOrderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minPrice = smallOrderDtl.getMinSalePrice();
                BigDecimal maxPrice = smallOrderDtl.getMaxSalePrice();
                if (minPrice != null) {
                    // Limits converted to small-unit prices: 48 / 24 = 2.
                    minPrice = NumberUtils.divide(minPrice, luRatio);// 转为小单位的值
                }
                if (maxPrice != null) {
                    maxPrice = NumberUtils.divide(maxPrice, luRatio);// 转为小单位的值
                }
                if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_yes) {
                                dismissLoading();
                            }
                        }
                    });
                } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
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
                // No unit has a sale quantity, so there is nothing to check.
                confirm();
            }
        } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("0")) {
            //大单位
            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
                // Control "0": same checks and conversions, but the dialog's yes continues to
                // confirm and its no dismisses loading.
                BigDecimal salePrice;
                if (bigOrderDtl.getSalePrice() != null) {
                    salePrice = bigOrderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minPrice = bigOrderDtl.getMinSalePrice();
                BigDecimal maxPrice = bigOrderDtl.getMaxSalePrice();
                if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_no) {
                                dismissLoading();
                            } else if (id == R.id.tv_yes) {
                                confirm();
                            }
                        }
                    });
                } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + bigOrderDtl.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_no) {
                                dismissLoading();
                            } else if (id == R.id.tv_yes) {
                                confirm();
                            }
                        }
                    });
                } else {
                    confirm();
                }
            } else if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {
                BigDecimal salePrice;
                if (centerOrderDtl.getSalePrice() != null) {
                    salePrice = centerOrderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minPrice = centerOrderDtl.getMinSalePrice();
                BigDecimal maxPrice = centerOrderDtl.getMaxSalePrice();
                if (minPrice != null) {
                    minPrice = NumberUtils.multiply(NumberUtils.divide(minPrice, luRatio), midRatio);// 转为中单位的值
                }
                if (maxPrice != null) {
                    maxPrice = NumberUtils.multiply(NumberUtils.divide(maxPrice, luRatio), midRatio);// 转为中单位的值
                }
                if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_no) {
                                dismissLoading();
                            } else if (id == R.id.tv_yes) {
                                confirm();
                            }
                        }
                    });
                } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + centerOrderDtl.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_no) {
                                dismissLoading();
                            } else if (id == R.id.tv_yes) {
                                confirm();
                            }
                        }
                    });
                } else {
                    confirm();
                }
            } else if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                BigDecimal salePrice;
                if (smallOrderDtl.getSalePrice() != null) {
                    salePrice = smallOrderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minPrice = smallOrderDtl.getMinSalePrice();
                BigDecimal maxPrice = smallOrderDtl.getMaxSalePrice();
                if (minPrice != null) {
                    minPrice = NumberUtils.divide(minPrice, luRatio);// 转为小单位的值
                }
                if (maxPrice != null) {
                    maxPrice = NumberUtils.divide(maxPrice, luRatio);// 转为小单位的值
                }
                if (minPrice != null && salePrice.compareTo(minPrice) == -1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minPrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_no) {
                                dismissLoading();
                            } else if (id == R.id.tv_yes) {
                                confirm();
                            }
                        }
                    });
                } else if (maxPrice != null && salePrice.compareTo(maxPrice) == 1) {
                    DialogUtils.showUserDefinedDialog(PlaceShipOrderThreeUnitActivity.this, R.string.tips, "[已超过该商品：" + smallOrderDtl.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxPrice) + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                        @Override
                        public void onClick(int id) {
                            if (id == R.id.tv_no) {
                                dismissLoading();
                            } else if (id == R.id.tv_yes) {
                                confirm();
                            }
                        }
                    });
                } else {
                    confirm();
                }
            } else {
                confirm();
            }
        } else {
            // Any other approval setting goes straight to confirm.
            confirm();
        }
    }

    // 确认
    private void confirm() {
        //退货、退货开单时只记录退货原因，不校验单价
        if (type == 41 || isBillingReturn) {
            // Final validation and hand-back: records the return reason (return case) or rejects
            // zero prices, stamps gift type and remark on every detail, flags a changed discount,
            // compares shipped with sold totals in small units, and on success lets applyShipQty
            // write quantities and money before returning the billing with RESULT_OK. A failed
            // check shows a toast and leaves the screen open.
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
        } else {//否则，校验大、中、小单位单价是否为0
            // Outside returns, a unit with a sale quantity but a zero price stops confirmation;
            // small is checked first, then center, then big.
            if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(smallOrderDtl.getGoodsName()) + "”" + getString(R.string.dialog_price_zero1));
                return;
            }
            if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "”" + getString(R.string.dialog_center_price_zero1));
                return;
            }
            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && !NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                return;
            }
        }

        // 赠品类型
        if (bigGiftDtl != null) {
            // The one selected gift type is written to all three gift details.
            bigGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (centerGiftDtl != null) {
            centerGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }
        if (smallGiftDtl != null) {
            smallGiftDtl.setGiftType(ObjectUtils.toString(giftTypeText.getText().toString()));
        }

        //折扣范围验证
        if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1 ||
                NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
            // Reached when the discount box text is below 1 or above 100; confirmation stops here,
            // after the gift types have already been stamped.
            ToastUtils.showShort(R.string.discount_tips);
            return;
        }

        // 备注
        if (bigOrderDtl != null) {
            // The same remark text goes onto all six details.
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
        //若折扣被修改过，记录并提交
        if (bigOrderDtl.getDiscountRate() != null) {
            // The first non-null order discount, big first, is compared with originalDiscountRate;
            // a difference marks all three order details as updated. An original of zero never
            // sets the flag.
            if (NumberUtils.isNotZero(originalDiscountRate) && originalDiscountRate.compareTo(bigOrderDtl.getDiscountRate()) != 0) {
                bigOrderDtl.setIsUpateDiscountRate(true);
                centerOrderDtl.setIsUpateDiscountRate(true);
                smallOrderDtl.setIsUpateDiscountRate(true);
            }
        } else if (centerOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(originalDiscountRate) && originalDiscountRate.compareTo(centerOrderDtl.getDiscountRate()) != 0) {
                bigOrderDtl.setIsUpateDiscountRate(true);
                centerOrderDtl.setIsUpateDiscountRate(true);
                smallOrderDtl.setIsUpateDiscountRate(true);
            }
        } else if (smallOrderDtl.getDiscountRate() != null) {
            if (NumberUtils.isNotZero(originalDiscountRate) && originalDiscountRate.compareTo(smallOrderDtl.getDiscountRate()) != 0) {
                bigOrderDtl.setIsUpateDiscountRate(true);
                centerOrderDtl.setIsUpateDiscountRate(true);
                smallOrderDtl.setIsUpateDiscountRate(true);
            }
        }

        // 总的销售量和配货量(小单位)
        BigDecimal totalSaleQty = BigDecimal.ZERO;
        BigDecimal totalGiftQty = BigDecimal.ZERO;
        BigDecimal totalShipQty = BigDecimal.ZERO;
        BigDecimal totalGiftShipQty = BigDecimal.ZERO;
        // 三单位销售
        if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // Three-unit totals in small units: a sale of 2 big, 1 center and 3 small with LuQty
            // 24 and MidQty 6 gives 48 + 3 + 6 = 57; the ship totals are built the same way from
            // the box text.
            totalSaleQty = NumberUtils.add(
                    NumberUtils.add(NumberUtils.multiply(bigOrderDtl != null ? bigOrderDtl.getSaleQty() : BigDecimal.ZERO, goods.getLuQty()), smallOrderDtl != null ? smallOrderDtl.getSaleQty() : BigDecimal.ZERO),
                    NumberUtils.multiply(centerOrderDtl != null ? centerOrderDtl.getSaleQty() : BigDecimal.ZERO, goods.getMidQty()));
            totalGiftQty = NumberUtils.add(
                    NumberUtils.add(NumberUtils.multiply(bigGiftDtl != null ? bigGiftDtl.getSaleQty() : BigDecimal.ZERO, goods.getLuQty()), smallGiftDtl != null ? smallGiftDtl.getSaleQty() : BigDecimal.ZERO),
                    NumberUtils.multiply(centerGiftDtl != null ? centerGiftDtl.getSaleQty() : BigDecimal.ZERO, goods.getMidQty()));

            totalShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bigNumEdit.getText().toString()), goods.getLuQty()), NumberUtils.toBigDecimal(smallNumEdit.getText().toString())), NumberUtils.multiply(NumberUtils.toBigDecimal(centerNumEdit.getText().toString()), goods.getMidQty()));
            totalGiftShipQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bigGiftEdit.getText().toString()), goods.getLuQty()), NumberUtils.toBigDecimal(smallGiftEdit.getText().toString())), NumberUtils.multiply(NumberUtils.toBigDecimal(centerGiftEdit.getText().toString()), goods.getMidQty()));
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // Two-unit totals leave out the center unit.
            totalSaleQty = NumberUtils.add(NumberUtils.multiply(bigOrderDtl != null ? bigOrderDtl.getSaleQty() : BigDecimal.ZERO, goods.getLuQty()), smallOrderDtl != null ? smallOrderDtl.getSaleQty() : BigDecimal.ZERO);
            totalGiftQty = NumberUtils.add(NumberUtils.multiply(bigGiftDtl != null ? bigGiftDtl.getSaleQty() : BigDecimal.ZERO, goods.getLuQty()), smallGiftDtl != null ? smallGiftDtl.getSaleQty() : BigDecimal.ZERO);

            totalShipQty = NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bigNumEdit.getText().toString()), goods.getLuQty()), NumberUtils.toBigDecimal(smallNumEdit.getText().toString()));
            totalGiftShipQty = NumberUtils.add(NumberUtils.multiply(NumberUtils.toBigDecimal(bigGiftEdit.getText().toString()), goods.getLuQty()), NumberUtils.toBigDecimal(smallGiftEdit.getText().toString()));
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {//整件单位，只要大单位
            // Single-unit modes compare the unit's own counts without conversion; with a null sale
            // mode every total stays 0.
            totalSaleQty = bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) ? bigOrderDtl.getSaleQty() : BigDecimal.ZERO;
            totalGiftQty = bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty()) ? bigGiftDtl.getSaleQty() : BigDecimal.ZERO;

            totalShipQty = NumberUtils.toBigDecimal(bigNumEdit.getText().toString());
            totalGiftShipQty = NumberUtils.toBigDecimal(bigGiftEdit.getText().toString());
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
            totalSaleQty = smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty()) ? smallOrderDtl.getSaleQty() : BigDecimal.ZERO;
            totalGiftQty = smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty()) ? smallGiftDtl.getSaleQty() : BigDecimal.ZERO;

            totalShipQty = NumberUtils.toBigDecimal(smallNumEdit.getText().toString());
            totalGiftShipQty = NumberUtils.toBigDecimal(smallGiftEdit.getText().toString());
        }

        // 不使用折扣时，折扣重置为100
        if (bigOrderDtl != null && !useDiscountRate) {
            // This reset happens before applyShipQty, whose final money step multiplies by these
            // discounts.
            bigOrderDtl.setDiscountRate(new BigDecimal(100));
        }
        if (centerOrderDtl != null && !useDiscountRate) {
            centerOrderDtl.setDiscountRate(new BigDecimal(100));
        }
        if (smallOrderDtl != null && !useDiscountRate) {
            smallOrderDtl.setDiscountRate(new BigDecimal(100));
        }
        // Shipping more than was sold, in small units, is refused, and gifts are compared
        // separately; doubles are used for the comparison.
        if (totalShipQty.doubleValue() > totalSaleQty.doubleValue()) {
            ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
        } else if (totalGiftShipQty.doubleValue() > totalGiftQty.doubleValue()) {
            ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
        } else {
            // The launching Intent is reused as the result, so its other extras go back along with
            // the billing.
            Intent intent = getIntent();
            applyShipQty();
            intent.putExtra("billing", billing);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // 按商品销售方式把配货数量分配到各单位明细并计算金额
    private void applyShipQty() {
        BigDecimal bigShipQty;
        BigDecimal centerShipQty;
        BigDecimal smallShipQty;
        BigDecimal bigGiftShipQty;
        BigDecimal centerGiftShipQty;
        BigDecimal smallGiftShipQty;
        // Turns the six box values into ship quantities on the details. Quantities are pooled in
        // small units and re-expressed in the units the order actually uses, and each detail's
        // shipUnit names the unit its number is in; the branches depend on sale mode and on which
        // units have a sale quantity. The return case parses the boxes through toMinusBigDecimal,
        // the others through toBigDecimal.
        if (type == 41 || (type == 2 && isBillingReturn)) {
            bigShipQty = NumberUtils.toMinusBigDecimal(bigNumEdit.getText().toString());
            centerShipQty = NumberUtils.toMinusBigDecimal(centerNumEdit.getText().toString());
            smallShipQty = NumberUtils.toMinusBigDecimal(smallNumEdit.getText().toString());
            bigGiftShipQty = NumberUtils.toMinusBigDecimal(bigGiftEdit.getText().toString());
            centerGiftShipQty = NumberUtils.toMinusBigDecimal(centerGiftEdit.getText().toString());
            smallGiftShipQty = NumberUtils.toMinusBigDecimal(smallGiftEdit.getText().toString());
        } else {
            bigShipQty = NumberUtils.toBigDecimal(bigNumEdit.getText().toString());
            centerShipQty = NumberUtils.toBigDecimal(centerNumEdit.getText().toString());
            smallShipQty = NumberUtils.toBigDecimal(smallNumEdit.getText().toString());
            bigGiftShipQty = NumberUtils.toBigDecimal(bigGiftEdit.getText().toString());
            centerGiftShipQty = NumberUtils.toBigDecimal(centerGiftEdit.getText().toString());
            smallGiftShipQty = NumberUtils.toBigDecimal(smallGiftEdit.getText().toString());
        }

        // Resetting the boxes fires the watchers, which write zero ship quantities and money; the
        // assignments below run afterwards and overwrite those values.
        bigNumEdit.setText("0");
        centerNumEdit.setText("0");
        smallNumEdit.setText("0");
        bigGiftEdit.setText("0");
        centerGiftEdit.setText("0");
        smallNumEdit.setText("0");

        // 三单位销售
        if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // All three units sold: each box maps unchanged onto its own detail.
            if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {//大：中：小=有：有：有
                bigOrderDtl.setShipQty(bigShipQty);
                centerOrderDtl.setShipQty(centerShipQty);
                smallOrderDtl.setShipQty(smallShipQty);

                bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());

                billing.calculateBigShipMoney();
                billing.calculateCenterShipMoney();
                billing.calculateSmallShipMoney();
            } else if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {//大：中：小=有：有：无
                // Big and center sold: pool in small units, take whole big units, then whole
                // centers from the rest. With 24 and 6, 1 big plus 30 small is 54, giving 2 big
                // and a remainder of 6 = 1 center; 55 leaves 7, not whole centers, so the center
                // detail carries 7 in the small unit at the small price.
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                // A zero ratio is replaced by 1 so divideAndRemainder never divides by zero.
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (!NumberUtils.isNotZero(centerResult[1])) {//余数为0，即都能整除
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();

                    centerOrderDtl.setShipQty(centerResult[0]);
                    centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    billing.calculateCenterShipMoney();
                } else {//有余数，余数按小单位记在中单位明细上
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();

                    centerOrderDtl.setShipQty(bigResult[1]);
                    centerOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    //按小单位单价计算金额
                    BigDecimal centerMoney = NumberUtils.multiply(smallOrderDtl.getSalePrice(), centerOrderDtl.getShipQty());
                    billing.setCenterMoney(centerMoney);
                }
            } else if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {//大：中：小=有：无：有
                // Big and small sold: after whole big units, a remainder that is a nonzero whole
                // number of centers goes on the small detail in the center unit at the center
                // price; otherwise the small detail takes the remainder in small units. 54 with 24
                // and 6 gives 2 big and 1 center on the small detail.
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (NumberUtils.isNotZero(centerResult[0]) && !NumberUtils.isNotZero(centerResult[1])) {//余数能被中单位整除
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();

                    smallOrderDtl.setShipQty(centerResult[0]);
                    smallOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    //按中单位单价计算金额
                    BigDecimal smallMoney = NumberUtils.multiply(centerOrderDtl.getSalePrice(), smallOrderDtl.getShipQty());
                    billing.setSmallMoney(smallMoney);
                } else {//有余数
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();

                    smallOrderDtl.setShipQty(bigResult[1]);
                    smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.calculateSmallShipMoney();
                }
            } else if (NumberUtils.isNotZero(centerOrderDtl.getSaleQty()) && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {//大：中：小=无：有：有
                // Center and small sold: 50 with 24 and 6 is 2 big with 2 left, under one center,
                // so the center detail carries 2 in the big unit at the big price and the small
                // detail 2. With a big unit and whole centers left, the whole pool is split into
                // centers and smalls; under one big unit, the remainder is.
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (NumberUtils.isNotZero(bigResult[0]) && !NumberUtils.isNotZero(centerResult[0])) {//有大单位，余数不足一个中单位
                    centerOrderDtl.setShipQty(bigResult[0]);
                    centerOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    //按大单位单价计算金额
                    BigDecimal centerMoney = NumberUtils.multiply(bigOrderDtl.getSalePrice(), centerOrderDtl.getShipQty());
                    billing.setCenterMoney(centerMoney);

                    smallOrderDtl.setShipQty(centerResult[1]);
                    smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.calculateSmallShipMoney();
                } else if (NumberUtils.isNotZero(bigResult[0]) && NumberUtils.isNotZero(centerResult[0])) {//有大单位，余数含中单位
                    //全部按中单位和小单位拆分
                    BigDecimal[] allResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                    centerOrderDtl.setShipQty(allResult[0]);
                    centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    billing.calculateCenterShipMoney();

                    smallOrderDtl.setShipQty(allResult[1]);
                    smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.calculateSmallShipMoney();
                } else {//不足一个大单位
                    centerOrderDtl.setShipQty(centerResult[0]);
                    centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    billing.calculateCenterShipMoney();

                    smallOrderDtl.setShipQty(centerResult[1]);
                    smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    billing.calculateSmallShipMoney();
                }
            } else if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {//大：中：小=有：无：无
                // Only big sold: the whole pool goes on the big detail, in small units if singles
                // remain, else in center units if centers remain, else in big units. 55 stays 55
                // small, 54 becomes 9 in the center unit, 48 becomes 2 big.
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (NumberUtils.isNotZero(centerResult[1])) {//中的余数不为0，即有小
                    bigOrderDtl.setShipQty(allSmallQty);//全部按小单位记在大单位明细上
                    bigOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    //更新大订单金额
                    BigDecimal bigMoney = NumberUtils.multiply(smallOrderDtl.getSalePrice(), bigOrderDtl.getShipQty());
                    billing.setBigMoney(bigMoney);
                } else if (NumberUtils.isNotZero(centerResult[0])) {//中的余数为0，即有中
                    BigDecimal[] allResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);//按中单位拆分
                    bigOrderDtl.setShipQty(allResult[0]);//按中单位记在大单位明细上
                    bigOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    //更新大订单金额
                    BigDecimal bigMoney = NumberUtils.multiply(centerOrderDtl.getSalePrice(), bigOrderDtl.getShipQty());
                    billing.setBigMoney(bigMoney);
                } else {
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();
                }
            } else if (NumberUtils.isNotZero(centerOrderDtl.getSaleQty())) {//大：中：小=无：有：无
                // Only center sold: leftover singles keep the whole pool on the center detail in
                // small units; otherwise it is divided by midRatio into centers, so 55 stays 55
                // small and 54 becomes 9.
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (NumberUtils.isNotZero(centerResult[1])) {//中的余数不为0，即有小
                    centerOrderDtl.setShipQty(allSmallQty);//全部按小单位记在中单位明细上
                    centerOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    //更新中订单金额
                    BigDecimal centerMoney = NumberUtils.multiply(smallOrderDtl.getSalePrice(), centerOrderDtl.getShipQty());
                    billing.setCenterMoney(centerMoney);
                } else {//余数为0，即有中或大
                    BigDecimal[] allResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);//按中单位拆分
                    centerOrderDtl.setShipQty(allResult[0]);
                    centerOrderDtl.setShipUnit(centerOrderDtl.getSaleUnit());
                    billing.calculateCenterShipMoney();
                }
            } else {//大：中：小=无：无：有
                // Only small sold: the whole pool in small units.
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), NumberUtils.multiply(centerShipQty, goods.getMidQty())), smallShipQty);
                smallOrderDtl.setShipQty(allSmallQty);
                smallOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                billing.calculateSmallShipMoney();
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//双单位
            // Two-unit mode follows the same pattern with big and small only.
            if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty()) && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {//大：小=有：有
                bigOrderDtl.setShipQty(bigShipQty);
                smallOrderDtl.setShipQty(smallShipQty);
                billing.calculateBigShipMoney();
                billing.calculateSmallShipMoney();
            } else if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {//大：小=有：无
                // Big only: 50 with 24 leaves 2, so all 50 go on the big detail in small units at
                // the small price; 48 becomes 2 big.
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), smallShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[1])) {//余数不为0，即有小
                    bigOrderDtl.setShipQty(allSmallQty);
                    bigOrderDtl.setShipUnit(smallOrderDtl.getSaleUnit());
                    //更新大订单金额
                    BigDecimal bigMoney = NumberUtils.multiply(smallOrderDtl.getSalePrice(), bigOrderDtl.getShipQty());
                    billing.setBigMoney(bigMoney);
                } else {
                    bigOrderDtl.setShipQty(bigResult[0]);
                    bigOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    billing.calculateBigShipMoney();
                }
            } else if (NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {//大：小=无：有
                // Small only: a leftover keeps the pool in small units; an exact multiple becomes
                // the big count on the small detail in the big unit at the big price.
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.multiply(bigShipQty, goods.getLuQty()), smallShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[1])) {//余数不为0，即有小
                    smallOrderDtl.setShipQty(allSmallQty);
                    billing.calculateSmallShipMoney();
                } else {
                    smallOrderDtl.setShipQty(bigResult[0]);
                    smallOrderDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    //更新小订单金额
                    BigDecimal smallMoney = NumberUtils.multiply(bigOrderDtl.getSalePrice(), smallOrderDtl.getShipQty());
                    billing.setSmallMoney(smallMoney);
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {// 整件销售（大单位）
            // Whole-case mode takes the big box directly; the last branch, which also covers a
            // null sale mode, takes the small box.
            bigOrderDtl.setShipQty(bigShipQty);
            billing.calculateBigShipMoney();
        } else {// 散件销售（小单位）
            smallOrderDtl.setShipQty(smallShipQty);
            billing.calculateSmallShipMoney();
        }

        // 赠品：三单位销售
        if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // Gifts are split by the same rules as the orders, but only ship quantity and unit
            // change; no money is computed for them.
            if (NumberUtils.isNotZero(bigGiftDtl.getSaleQty()) && NumberUtils.isNotZero(centerGiftDtl.getSaleQty()) && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {//大：中：小=有：有：有
                bigGiftDtl.setShipQty(bigGiftShipQty);
                centerGiftDtl.setShipQty(centerGiftShipQty);
                smallGiftDtl.setShipQty(smallGiftShipQty);
            } else if (NumberUtils.isNotZero(bigGiftDtl.getSaleQty()) && NumberUtils.isNotZero(centerGiftDtl.getSaleQty())) {//大：中：小=有：有：无
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, goods.getLuQty()), NumberUtils.multiply(centerGiftShipQty, goods.getMidQty())), smallGiftShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (!NumberUtils.isNotZero(centerResult[1])) {//余数为0，即都能整除
                    bigGiftDtl.setShipQty(bigResult[0]);
                    centerGiftDtl.setShipQty(centerResult[0]);
                } else {//有余数的
                    bigGiftDtl.setShipQty(bigResult[0]);
                    centerGiftDtl.setShipQty(bigResult[1]);
                    centerGiftDtl.setShipUnit(smallGiftDtl.getSaleUnit());
                }
            } else if (NumberUtils.isNotZero(bigGiftDtl.getSaleQty()) && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {//大：中：小=有：无：有
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, goods.getLuQty()), NumberUtils.multiply(centerGiftShipQty, goods.getMidQty())), smallGiftShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (NumberUtils.isNotZero(centerResult[0]) && !NumberUtils.isNotZero(centerResult[1])) {//余数能被中单位整除
                    bigGiftDtl.setShipQty(bigResult[0]);
                    smallGiftDtl.setShipQty(centerResult[0]);
                    smallGiftDtl.setShipUnit(centerGiftDtl.getSaleUnit());
                } else {//有余数，余数给小
                    bigGiftDtl.setShipQty(bigResult[0]);
                    smallGiftDtl.setShipQty(bigResult[1]);
                }
            } else if (NumberUtils.isNotZero(centerGiftDtl.getSaleQty()) && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {//大：中：小=无：有：有
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, goods.getLuQty()), NumberUtils.multiply(centerGiftShipQty, goods.getMidQty())), smallGiftShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (NumberUtils.isNotZero(bigResult[0]) && !NumberUtils.isNotZero(centerResult[0])) {//有大单位，余数不足一个中单位
                    centerGiftDtl.setShipQty(bigResult[0]);
                    centerGiftDtl.setShipUnit(bigOrderDtl.getSaleUnit());
                    smallGiftDtl.setShipQty(centerResult[1]);
                } else if (NumberUtils.isNotZero(bigResult[0]) && NumberUtils.isNotZero(centerResult[0])) {//有大单位，余数含中单位
                    BigDecimal[] allResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                    centerGiftDtl.setShipQty(allResult[0]);
                    smallGiftDtl.setShipQty(allResult[1]);
                } else {//不足一个大单位
                    centerGiftDtl.setShipQty(centerResult[0]);
                    smallGiftDtl.setShipQty(centerResult[1]);
                }
            } else if (NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {//大：中：小=有：无：无
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, goods.getLuQty()), NumberUtils.multiply(centerGiftShipQty, goods.getMidQty())), smallGiftShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (NumberUtils.isNotZero(centerResult[1])) {//中的余数不为0，即有小
                    bigGiftDtl.setShipQty(allSmallQty);
                    bigGiftDtl.setShipUnit(smallGiftDtl.getSaleUnit());
                } else if (NumberUtils.isNotZero(centerResult[0])) {//中的余数为0，即有中
                    BigDecimal[] allResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                    bigGiftDtl.setShipQty(allResult[0]);
                    bigGiftDtl.setShipUnit(centerGiftDtl.getSaleUnit());
                } else {
                    bigGiftDtl.setShipQty(bigResult[0]);
                    bigGiftDtl.setShipUnit(bigGiftDtl.getSaleUnit());
                }
            } else if (NumberUtils.isNotZero(centerGiftDtl.getSaleQty())) {//大：中：小=无：有：无
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, goods.getLuQty()), NumberUtils.multiply(centerGiftShipQty, goods.getMidQty())), smallGiftShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                BigDecimal[] centerResult = bigResult[1].divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);

                if (NumberUtils.isNotZero(centerResult[1])) {//中的余数不为0，即有小
                    centerGiftDtl.setShipQty(allSmallQty);
                    centerGiftDtl.setShipUnit(smallGiftDtl.getSaleUnit());
                } else {//余数为0，即有中或大
                    BigDecimal[] allResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getMidQty()) ? goods.getMidQty() : BigDecimal.ONE);
                    centerGiftDtl.setShipQty(allResult[0]);
                    centerGiftDtl.setShipUnit(centerGiftDtl.getSaleUnit());
                }
            } else {//大：中：小=无：无：有
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, goods.getLuQty()), NumberUtils.multiply(centerGiftShipQty, goods.getMidQty())), smallGiftShipQty);
                smallGiftDtl.setShipQty(allSmallQty);
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//双单位
            if (NumberUtils.isNotZero(bigGiftDtl.getSaleQty()) && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {// 大：小=有：有
                bigGiftDtl.setShipQty(bigGiftShipQty);
                smallGiftDtl.setShipQty(smallGiftShipQty);
            } else if (NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {// 大：小=有：无
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, goods.getLuQty()), smallGiftShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[1])) {
                    bigGiftDtl.setShipQty(allSmallQty);
                    bigGiftDtl.setShipUnit(smallGiftDtl.getSaleUnit());
                } else {
                    bigGiftDtl.setShipQty(bigResult[0]);
                    bigGiftDtl.setShipUnit(bigGiftDtl.getSaleUnit());
                }
            } else if (NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {// 大：小=无：有
                BigDecimal allSmallQty = NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, goods.getLuQty()), smallGiftShipQty);
                BigDecimal[] bigResult = allSmallQty.divideAndRemainder(NumberUtils.isNotZero(goods.getLuQty()) ? goods.getLuQty() : BigDecimal.ONE);
                if (NumberUtils.isNotZero(bigResult[1])) {
                    smallGiftDtl.setShipQty(allSmallQty);
                } else {
                    smallGiftDtl.setShipQty(bigResult[0]);
                    smallGiftDtl.setShipUnit(bigGiftDtl.getSaleUnit());
                }
            }
        } else if (goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {// 整件销售（大单位）
            bigGiftDtl.setShipQty(bigGiftShipQty);
        } else {// 散件销售（小单位）
            smallGiftDtl.setShipQty(smallGiftShipQty);
        }
        // Aligns the discounts across the details, then updateBillingMoney sets the billing's
        // three amounts.
        syncDiscountRates();// 同步折扣
        updateBillingMoney();
    }

    private void updateBillingMoney() {
        // Each billing amount becomes the order detail's money × discount / 100, e.g. 86.4 at 90
        // gives 77.76; this runs last in applyShipQty, so it replaces amounts the branches above
        // wrote with setBigMoney, setCenterMoney or setSmallMoney.
        billing.setBigMoney(NumberUtils.multiply(bigOrderDtl.getMoney(), NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100))));
        billing.setCenterMoney(NumberUtils.multiply(centerOrderDtl.getMoney(), NumberUtils.divide(centerOrderDtl.getDiscountRate(), new BigDecimal(100))));
        billing.setSmallMoney(NumberUtils.multiply(smallOrderDtl.getMoney(), NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100))));
    }

    // 获取分类/品牌/规格
    public String getTypeBrandSpec() {
        // Joins category, brand and spec with slashes, skipping empty parts; with only a category
        // "Tea" the trailing slash is trimmed to give "Tea", and with a spec "500ml" added it
        // gives "Tea/500ml".
        String name = "";
        if (StringUtils.isNotEmpty(goods.getCategoryName())) {
            name += goods.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getBrandName())) {
            name += goods.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goods.getSpec())) {
            name += goods.getSpec();
        } else if (name.length() > 0) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * 格式化Number返回EditText的text内容
     */
    public String getEtText(BigDecimal qty, int... scale) {
        // Zero gives an empty string so the box shows nothing; otherwise the value is formatted at
        // the optional scale with grouping commas removed so the watchers can parse it.
        if (NumberUtils.isNotZero(qty)) {
            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty, scale).replaceAll(",", "");
        } else {
            return "";
        }
    }

    /**
     * 格式化String返回EditText的text内容
     */
    public String getEtText(String quantity) {
        // Same for text that is already formatted: commas are removed and a zero value becomes
        // empty; the argument must not be null.
        String tempQty = quantity.replaceAll(",", "");
        if (NumberUtils.isNotZero(tempQty)) {
            return tempQty;
        } else {
            return "";
        }
    }

    /**
     * 打开selector
     *
     * @param titleId  标题
     * @param name     当前值
     * @param selector 选项
     */
    private void openSelector(int titleId, String name, ArrayList<SelectorObject> selector, int requestCode) {
        // The chosen name comes back in onActivityResult under the same request code.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", name);
        intent.putExtra("selector", selector);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Reason and gift type simply replace the row text. Price type
        // (request 33) records the price source and writes the selected prices into the boxes of
        // the units its mode uses; each write fires that box's price watcher, which stores the
        // price and recomputes the money.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == Common.RETURN_GOODS_REASON) {// 退货原因
                if (name != null) {
                    returnReasonText.setText(name);
                }
            } else if (requestCode == Common.GIFT_TYPE) {// 赠品类型
                if (name != null) {
                    giftTypeText.setText(name);
                }
            } else if (requestCode == 33) {// 价格类型
                GoodsVo selectVo = (GoodsVo) data.getSerializableExtra("goods");// 选择内容
                if (selectVo != null) {
                    priceSource = selectVo.getPriceSource().toString();

                    if (selectVo.getSaleMode() != null && selectVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 三单位
                        //选择的单价赋值给各个单价
                        smallPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectVo.getPrice())));// 小单位单价
                        centerPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectVo.getMidPrice())));// 中单位单价
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectVo.getLuPrice())));// 大单位单价
                        smallPriceEdit.setSelection(smallPriceEdit.getText().toString().length());// 光标移到末尾
                        centerPriceEdit.setSelection(centerPriceEdit.getText().toString().length());// 光标移到末尾
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());// 光标移到末尾
                    } else if (selectVo.getSaleMode() != null && selectVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//双单位
                        //小单价，大单价
                        smallPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectVo.getPrice())));// 小单位单价
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectVo.getLuPrice())));// 大单位单价
                        smallPriceEdit.setSelection(smallPriceEdit.getText().toString().length());// 光标移到末尾
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());// 光标移到末尾
                    } else if (selectVo.getSaleMode() != null && selectVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {//整件销售
                        //大单价
                        bigPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectVo.getLuPrice())));// 大单位单价
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());// 光标移到末尾
                    } else if (selectVo.getSaleMode() != null && selectVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {//散件销售
                        //小单价框填入大单位单价
                        smallPriceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToDecimal(selectVo.getLuPrice())));
                        smallPriceEdit.setSelection(smallPriceEdit.getText().toString().length());// 光标移到末尾
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracing hook, then the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The lifecycle overrides below only wrap the superclass call with tracing hooks.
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
