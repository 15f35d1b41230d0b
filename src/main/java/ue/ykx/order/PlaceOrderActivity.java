/*
 * Lets the user edit one order line in a dialog-sized activity and hands the edited line back to
 * the caller. The editable values are quantity, sale price, amount, discount rate, gift quantity,
 * remark and gift type, plus a return reason for returns. The caller supplies the line (orderDtl),
 * an optional gift line (giftDtl), goods data and many policy flags as Intent extras. onCreate
 * builds the views and text watchers first; initData then reads the extras, fills the views
 * through refreshView and starts background loads for gift types, return reasons, recent price and
 * available stock. The isFirst flag keeps every watcher silent until that first fill ends; after
 * that, price, quantity and discount edits recompute the amount, and an amount edit derives the
 * price or discount back. Confirming runs validatePrice, which may show a dialog, and then
 * confirm, which checks price, discount and stock rules before returning both lines with
 * RESULT_OK.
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
import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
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
 * @description 输入订单数量
 */
@NBSInstrumented
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trace unit slot kept for the tracing instrumentation that brackets the lifecycle methods
     * below.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Read from the "type" extra with -1 as the default. The code compares it with 41, 2 and 1,
     * usually together with billingReturn, to decide whether negative input, return reasons and
     * the return-quantity label apply.
     */
    private int operationType; // 操作类型
    private String customerId; // 客户
    private TextView confirmView, goodsNameView, typeBrandSpecView, recentPriceView, qty1View, qty2View, qty3View,
            unitNumView,
            unitGiftView, unitPriceView, retailPriceView, recentUnitPriceView, returnGoodsReasonView, giftTypeView;// giftTypeView 礼品类型选择控件

    /**
     * Built by settingSelector from returnReasons and passed to CommonSelectorActivity. It stays
     * null until the return-reason load succeeds with a non-empty list.
     */
    private ArrayList<SelectorObject> returnReasonSelectors;
    /**
     * Raw reason names from LoadReturnReasonListAsyncTask. It is loaded only when operationType is
     * 41 or billingReturn is set.
     */
    private List<String> returnReasons;

    // 赠品模式选择
    private ArrayList<SelectorObject> giftTypeSelectors;
    /**
     * Raw gift type names from LoadGiftTypeListAsyncTask; giftTypeSelectors is built from them in
     * the same way.
     */
    private List<String> giftTypes;

    /**
     * Loop temporary for settingSelector. Each iteration assigns a fresh instance before adding
     * it, so entries already in a list are not altered.
     */
    private SelectorObject selectorObject;
    private boolean billingReturn = false;//是否是开单退货
    /**
     * True while initView and initData write into the fields, so none of the text watchers react
     * to that programmatic text. It is cleared at the end of initData, right after refreshView.
     */
    private boolean isFirst = true;
    private GoodsVo goodsVo;
    /**
     * Gift line returned with orderDtl. If the caller sends none, initData creates one through
     * OrderUtils, so later code dereferences it without checks.
     */
    private OrderDtlVo giftDtl;// 礼品明细
    /**
     * The line being edited. Every watcher writes into it directly, and confirm puts it back into
     * the result intent.
     */
    private OrderDtlVo orderDtl;// 商品明细
    private OrderStockDtlVo orderStockDtl;
    private boolean allowNegativeInventory;// 允许库存为负
    private boolean allowSaleNegativeInventory;  //允许销售库存为负
    private boolean canOrderAllStock; // 能否超过拥有的库存
    /**
     * Each flag chooses what OrderUtils.setupGoodsQtyTag shows in one of the quantity rows. The
     * value this_car in goodsQty2 swaps which row gets which flag.
     */
    private OrderUtils.OrderGoodsQty goodsQty1, goodsQty2;// 订货数量1、订货数量2的标志
    private boolean truckSale;// 直营车销

    private EditText moneyEdit;// 金额
    private EditText remarkEdit;// 备注
    private EditText priceEdit; // 售价
    private EditText bindNumEdit;// 订货数量
    /**
     * Assigned only when the available-stock load returns SUCCESS. confirm compares the chosen
     * sale plus gift quantity against it.
     */
    private BigDecimal availableQty;// 销售库存
    private EditText giftEdit, discountEdit;
    /**
     * Last discount percentage parsed from discountEdit, defaulting to 100. It is updated even
     * when out of range, then clamped on focus loss and copied into giftDtl whenever the gift
     * quantity changes.
     */
    private BigDecimal discountRate = new BigDecimal(100);

    /**
     * Goods returned by GoodsPriceSelectActivity. Its price source and unit price replace the
     * current sale price.
     */
    private GoodsVo pickedGoods;// 价格选择页返回的商品

    private Order.Status orderStatus;// 订单状态
    private Order.Type orderType;//订单类型
    private Goods.SaleMode saleMode;// 销售模式（整件销售，零件销售）
    private boolean enablePriceChange = true;// 是否能改价格

    private String goodsId;// 商品ID

    /**
     * Starts at 100 so initData can fall back to it. refreshView then overwrites it with the
     * line's own rate, and confirm compares against that to flag a changed discount.
     */
    private BigDecimal originalDiscountRate = new BigDecimal(100);// 商品原始折扣率
    private boolean useDiscountRate = false; // 是否显示折扣率
    /**
     * Set from the price selector result. confirm checks it for "promotionPrice", and it is sent
     * back to the selector on the next open.
     */
    private String priceSource;// 商品售价来源
    private boolean manualApproveModifiedPrice = false; //是否手工审批修改价格
    /**
     * When manualApproveModifiedPrice is set and this equals "1", the price field is locked and
     * amount edits change the discount instead of the price.
     */
    private String approveModifiedPriceControl;// 审批修改价格控制
    private boolean manualApproveUnnormalPrice = false;
    /**
     * "1" blocks prices outside the min/max range and "0" only asks for confirmation; see
     * validatePrice.
     */
    private String approveUnnormalPriceControl;// 审批非正常售价控制
    /**
     * Must also be true for the blocking "1" mode of validatePrice to apply.
     */
    private boolean priceControl = true;//售价设置方式

    private boolean manualApproveGift;//是否手工审批赠品比例
    /**
     * When manualApproveGift is set and this equals "1", the gift quantity field is made
     * non-editable.
     */
    private String approveGiftControl;// 审批赠品比例控制

    /**
     * Captured when discountEdit gains focus. Losing focus with the same text skips the amount
     * refresh.
     */
    private String lastDiscountText = null;// 获得焦点时的折扣率文本

    private boolean requireReturnReason = false;// 是否必填退货原因
    private ReturnReason defaultReturnReason;

    /**
     * Read from shared preferences in initData. It outranks the list defaults in settingSelector
     * but is itself outranked by a gift type already on giftDtl.
     */
    private String savedGiftType=null;// 用户最后一次选择的赠品类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts tracing for this activity; activityCreateEndIns closes the creation trace once
        // the views and data are set up.
        NBSTraceEngine.startTracing(getClass().getName());
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        // initView must run before initData, because initData and refreshView write into the
        // fields and views that initView binds.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // showBackKey and setTitle act on the activity's title area, which also holds the confirm
        // text button made visible in bindViews.
        setTitle(R.string.title_place_order);
        showBackKey();
        initWindow(); // 窗体设置
        // Listeners are attached after binding, and the edit fields are bound separately inside
        // initEditText together with their watchers.
        bindViews();

        initClick(); // 事件监听设置
        initEditText(); // 输入框设置
    }

    private void bindViews() {
        // The title-bar confirm text is hidden by default in the layout and shown here; its click
        // starts validatePrice.
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);

        goodsNameView = (TextView) findViewById(R.id.txt_goods_name);
        typeBrandSpecView = (TextView) findViewById(R.id.txt_type_brand_spec);
        recentPriceView = (TextView) findViewById(R.id.txt_recent_price);
        qty1View = (TextView) findViewById(R.id.txt_qty1);
        qty2View = (TextView) findViewById(R.id.txt_qty2);
        qty3View = (TextView) findViewById(R.id.txt_qty3);
        unitNumView = (TextView) findViewById(R.id.txt_unit_num);
        unitGiftView = (TextView) findViewById(R.id.txt_unit_gift);
        unitPriceView = (TextView) findViewById(R.id.txt_unit_price);
        retailPriceView = (TextView) findViewById(R.id.txt_retail_price);
        recentUnitPriceView = (TextView) findViewById(R.id.txt_recent_unit_price);
        returnGoodsReasonView = (TextView) findViewById(R.id.txt_return_goods_reason);
        // 礼品模式选择控件
        giftTypeView = (TextView) findViewById(R.id.txt_gift_type);

    }

    /**
     * 窗体设置
     */
    public void initWindow() {
        // Resizes the window to a centered dialog. For a screen with ScreenInfo.WIDTH of 1080, the
        // width becomes 864 pixels, and the int cast drops any fraction.
        Window window = getWindow(); // 获取窗口对象
        WindowManager.LayoutParams wl = window.getAttributes(); // 获取窗口参数
        wl.width = (int) (ScreenInfo.WIDTH * 0.8); // 设置窗口宽度为屏幕宽度的80%
        window.setAttributes(wl); // 设置窗口参数
        window.setGravity(Gravity.CENTER);// 设置在屏幕居中显示
    }

    /**
     * @description 输入框内容改变监听设置
     */
    private void initEditText() {
        // The remark field has no watcher; its text is read only in confirm and copied to both
        // lines.
        remarkEdit = (EditText) findViewById(R.id.et_remark);

        moneyEdit = (EditText) findViewById(R.id.et_money);// 金额
        // Amount watcher. Clearing the field or entering a zero amount or quantity resets the
        // values to 0. Otherwise it derives the sale price or the discount rate from the typed
        // amount and stores the amount.
        moneyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                // Skips reacting while initData fills the fields.
                if (isFirst) {
                    return;
                }

                // On an empty field the amount becomes 0, and one of two other values is zeroed to
                // match: the discount when the price cannot change, the sale price when it can.
                if (text.length() <= 0) {// 如果用户把内容清空了
                    // Price is changeable only when the caller's enable_price_change flag and the
                    // user's own permission are both true.
                    if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderActivity.this))) {
                        // The approval control "1" locks the price even when changing it is
                        // allowed, so the discount is zeroed instead.
                        if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                            moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            orderDtl.setMoney(BigDecimal.ZERO);
                            orderDtl.setDiscountRate(BigDecimal.ZERO);
                        } else {
                            moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            priceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            orderDtl.setMoney(BigDecimal.ZERO);
                            orderDtl.setSalePrice(BigDecimal.ZERO);
                        }
                    } else {
                        moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                        discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                        orderDtl.setMoney(BigDecimal.ZERO);
                        orderDtl.setDiscountRate(BigDecimal.ZERO);
                    }
                    // Keeps the cursor after the rewritten "0" so further typing appends to it.
                    moneyEdit.setSelection(moneyEdit.getText().toString().length());
                    return;
                }
                // A lone minus sign is let through in the cases the code treats as returns (41, or
                // 2 with billingReturn), so a negative amount can be typed one character at a
                // time.
                if (StringUtils.isNotEmpty(text) && text.equals("-") &&
                        (operationType == 41 || (operationType == 2 && billingReturn))) {
                    // 退货时允许先输入负号
                } else if (StringUtils.isNotEmpty(text) && text.equals("-") &&
                        (operationType != 41 && !(operationType == 2 && billingReturn))) {
                    // Outside those cases a lone minus sign is erased at once.
                    moneyEdit.setText("");// 非退货不允许输入负号
                } else {
                    // The quantity field is parsed here as well, because the price or discount
                    // derived below needs both values. Its negative flag also covers operation
                    // type 1 with billingReturn, unlike the amount.
                    BigDecimal money = formatEditTextData(moneyEdit, text,
                            (operationType == 41 || (operationType == 2 && billingReturn)), FieldLengthLimit.UNIT_PRICE_SCALE);
                    //格式化订货数量文本框
                    BigDecimal saleQty = formatEditTextData(bindNumEdit,
                            ObjectUtils.toString(bindNumEdit.getText().toString()),
                            (operationType == 41 || (operationType == 2 && billingReturn)
                                    || (operationType == 1 && billingReturn)));
                    // A zero amount or zero quantity would make the division below meaningless, so
                    // both the amount and the dependent price or discount are reset instead.
                    if (!NumberUtils.isNotZero(money) || !NumberUtils.isNotZero(saleQty)) {// 金额或数量为0
                        if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderActivity.this))) {
                            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                orderDtl.setMoney(BigDecimal.ZERO);
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                orderDtl.setDiscountRate(BigDecimal.ZERO);
                            } else {
                                moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                orderDtl.setMoney(BigDecimal.ZERO);
                                priceEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                                orderDtl.setSalePrice(BigDecimal.ZERO);
                            }
                        } else {
                            moneyEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            orderDtl.setMoney(BigDecimal.ZERO);
                            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(0));
                            orderDtl.setDiscountRate(BigDecimal.ZERO);
                        }
                        moneyEdit.setSelection(moneyEdit.getText().toString().length());
                        return;
                    } else {
                        // In the return cases the price always follows the amount; the discount is
                        // taken unchanged from its field.
                        if (operationType == 41 || (operationType == 2 && billingReturn)) {
                            // Example: amount 50 and quantity 4 give a sale price of 12.5.
                            BigDecimal price = NumberUtils.divide(money, saleQty);
                            priceEdit.setText(NumberFormatUtils.formatToDecimal(price));
                            orderDtl.setSalePrice(price);
                            orderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                            discountEdit.setText(String.valueOf(discountEdit.getText()));
                        } else {
                            // For sales the permission checks decide whether the amount drives the
                            // price or the discount.
                            if (enablePriceChange && BooleanUtils.isTrue(PrincipalUtils.getEnablePriceChange(PlaceOrderActivity.this))) {
                                if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                                    // The discount is amount over quantity times price, as a
                                    // percentage. Example: amount 90, quantity 10, price 10 gives
                                    // 90.
                                    BigDecimal discount = NumberUtils.multiply(
                                            NumberUtils.divide(money, NumberUtils.multiply(saleQty, orderDtl.getSalePrice())),
                                            new BigDecimal(100));
                                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discount));
                                    orderDtl.setDiscountRate(discount);
                                } else {
                                    // The price can change here, so it follows the amount and the
                                    // discount field is kept as it is.
                                    BigDecimal price = NumberUtils.divide(money, saleQty);
                                    priceEdit.setText(NumberFormatUtils.formatToDecimal(price));
                                    orderDtl.setSalePrice(price);
                                    orderDtl.setDiscountRate(new BigDecimal(String.valueOf(discountEdit.getText())));
                                    discountEdit.setText(String.valueOf(discountEdit.getText()));
                                }
                            } else {
                                // Without price permission the price is fixed, so the amount is
                                // turned into a discount percentage in the same way.
                                BigDecimal discount = NumberUtils.multiply(
                                        NumberUtils.divide(money, NumberUtils.multiply(saleQty, orderDtl.getSalePrice())),
                                        new BigDecimal(100));
                                discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discount));
                                orderDtl.setDiscountRate(discount);
                            }
                        }

                    }
                    // Stored only after the price or discount has been derived, so refreshMoney
                    // sees consistent values.
                    orderDtl.setMoney(money);
                    // Passing moneyEdit tells refreshMoney not to write back into the field the
                    // user is typing in.
                    refreshMoney(moneyEdit);
                } // 金额赋值到实体对象
            }
        });

        priceEdit = (EditText) findViewById(R.id.et_price);
        // The click listener only reacts when the price is locked, telling the user why the field
        // cannot be edited.
        priceEdit.setOnClickListener(PlaceOrderActivity.this);
        // Sale price watcher. It stores the parsed price and recomputes the amount from price,
        // quantity and discount.
        priceEdit.addTextChangedListener(new YkxTextWatcher() { // 售价
            @Override
            public void input(String text, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                if (text.length() <= 0) {
                    // 如果用户把内容清空了
                    moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    // Clearing the price zeroes both the amount and the price on the line.
                    orderDtl.setMoney(BigDecimal.ZERO);
                    orderDtl.setSalePrice(BigDecimal.ZERO);
                } else {
                    // When the case is a return, or the text does not start with a minus, every
                    // minus sign is stripped and the field rewritten with the cursor moved to the
                    // end.
                    if (operationType == 41 || (operationType == 2 && billingReturn) || !text.substring(0, 1).equals("-")) {
                        text = text.replace("-", "");
                        priceEdit.setText(ObjectUtils.toString(text));
                        priceEdit.setSelection(priceEdit.getText().toString().length());
                    }
                    // The price is parsed to the unit-price scale used elsewhere for prices.
                    BigDecimal salePrice = formatEditTextData(priceEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    orderDtl.setSalePrice(salePrice);
                    // Passing priceEdit makes refreshMoney write the new amount into the amount
                    // field.
                    refreshMoney(priceEdit);
                }// 售价赋值到实体对象
            }
        });
        bindNumEdit = (EditText) findViewById(R.id.et_bind_num);
        // Quantity watcher. Negative quantities are accepted in the return cases, including
        // operation type 1 with billingReturn.
        bindNumEdit.addTextChangedListener(new YkxTextWatcher() { // 订货数量（和orderDtl.saleQty绑定）
            @Override
            public void input(String text, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                //清空订货数量
                if (text.length() <= 0) {
                    // An empty quantity sets both the amount and the quantity to zero.
                    moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    orderDtl.setMoney(BigDecimal.ZERO);
                    orderDtl.setSaleQty(BigDecimal.ZERO);
                } else {
                    //格式化文本框
                    BigDecimal money = formatEditTextData(bindNumEdit, text,
                            (operationType == 41 || (operationType == 2 && billingReturn) || (operationType == 1
                                    && billingReturn)));
                    // The parsed quantity is stored as saleQty on the line before the amount is
                    // recomputed from it.
                    orderDtl.setSaleQty(money);
                    refreshMoney(bindNumEdit);
                }
            }
        });
        giftEdit = (EditText) findViewById(R.id.et_gift);
        // Gift quantity watcher. It writes only to the gift line, and the amount of the main line
        // is not affected.
        giftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                // Grouping commas are removed first, since quantities can be shown formatted with
                // them.
                text = text.replaceAll(",", "");
                //如果用户把内容清空了
                if (text.length() <= 0) {
                    // Clearing the field drops the gift reference on the main line and sets the
                    // gift quantity to zero.
                    orderDtl.setGift(null);
                    giftDtl.setSaleQty(BigDecimal.ZERO);
                } else {
                    BigDecimal gift = formatEditTextData(giftEdit, text,
                            (operationType == 41 || (operationType == 2 && billingReturn)));
                    // A gift quantity entry also copies the current discount percentage onto the
                    // gift line.
                    giftDtl.setSaleQty(gift);
                    giftDtl.setDiscountRate(discountRate);
                }
            }
        });

        // Discount percentage field, shown only when useDiscountRate is set.
        discountEdit = (EditText) findViewById(R.id.et_discount);
        // 折扣率在1到100之间时才更新并刷新金额
        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            // Discount watcher. Values outside 1 to 100 update discountRate but leave the line and
            // the amount unchanged until focus leaves the field.
            @Override
            public void input(String text, int start, int before, int count) {
                if (isFirst) {
                    return;
                }
                // An empty field is ignored here; the focus listener turns it into 100.
                if (text.length() <= 0) {
                    return;
                } else {
                    discountRate = formatEditTextData(discountEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);

                    // Both bounds are inclusive: 1 and 100 are accepted, 0.5 or 150 are not.
                    if ((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0)
                            && (discountRate.compareTo(new BigDecimal(100)) == -1
                            || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                        orderDtl.setDiscountRate(discountRate);
                    } else {
                        // Out-of-range input returns before refreshMoney, so the shown amount
                        // keeps the last valid discount.
                        return;
                    }
                    // Example: price 12.5, quantity 3, discount 90 makes refreshMoney show 33.75.
                    refreshMoney(discountEdit);
                }
            }
        });

        // Clamps the discount when the field loses focus, and remembers the text it had when focus
        // arrived.
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The text at focus time is what the leave branch compares against to decide
                // whether to recompute the amount.
                if (hasFocus) {
                    // 此处为得到焦点时的处理内容
                    lastDiscountText = discountEdit.getText().toString();
                }
                // On leaving, the percentage is forced into 1 to 100, and the clamped value is
                // written to both the field and the line.
                if (!hasFocus) {
                    // 此处为失去焦点时的处理内容
                    String currentDiscount = discountEdit.getText().toString();
                    // 文本框为空时折扣率改为100；否则超过范围以范围值为准
                    if (discountEdit.getText().toString().trim().length() <= 0) {
                        // An empty field means no discount, so it becomes 100.
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())
                            .compareTo(BigDecimal.ONE) == -1) {
                        // Anything below 1, such as 0.5, becomes 1.
                        discountRate = BigDecimal.ONE;
                        setDiscountText(R.string.keyboard_one);
                    } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim())
                            .compareTo(new BigDecimal(100)) == 1) {
                        // Anything above 100, such as 150, becomes 100.
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    }
                    // An in-range value keeps whatever discountRate the watcher last parsed.
                    orderDtl.setDiscountRate(discountRate);
                    // The comparison uses the text captured before clamping, so leaving the field
                    // without editing it does not touch the amount.
                    if (lastDiscountText.equals(currentDiscount)) {
                        return;
                    }
                    refreshMoney(discountEdit);
                }
            }
        });

        // 延时弹出订货数量输入框的软键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Shows the soft keyboard for the quantity field 200 ms after setup, once the
                // window is showing and refreshView has given that field focus.
                InputMethodManager inputManager = (InputMethodManager) bindNumEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(bindNumEdit, 0);
            }
        }, 200);
    }

    /**
     * Writes a string resource into the discount field and moves the cursor to the end. With
     * watchers active, the new text is parsed again by the discount watcher.
     */
    private void setDiscountText(int resId) {
        discountEdit.setText(getString(resId));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }

    /**
     * 金额赋值
     *
     * @param text 触发刷新的输入框
     */
    private void refreshMoney(EditText text) {
        // The amount is price times quantity times discount over 100, rounded half-up to two
        // decimals. Example: 3.333 × 1 × 100/100 gives 3.33, and 12.5 × 3 × 0.9 gives 33.75.
        BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()),
                NumberUtils.divide(orderDtl.getDiscountRate(), new BigDecimal(100))).setScale(2, BigDecimal.ROUND_HALF_UP);
        // An amount beyond the field limit is replaced by the largest allowed value and the user
        // is told.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }

        // The amount field and the line amount are only updated when another field triggered the
        // refresh; the amount watcher stores its own value.
        if (text.getId() != moneyEdit.getId()) {
            moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));
            moneyEdit.setSelection(moneyEdit.getText().length());
            orderDtl.setMoney(money);
        }

    }

    /**
     * 初始化UI数据
     */
    private void initData() {
        Intent intent = getIntent();
        // -1 is the default when the caller passes no operation type, which matches none of the
        // return cases checked later.
        operationType = intent.getIntExtra("type", -1);
        // 判断是否是开单退货
        billingReturn = intent.getBooleanExtra("is_billing_return", false);
        //获取用户最后一次选择的赠品模式
        savedGiftType = SharedPreferencesUtils.getString(PlaceOrderActivity.this,"id","gitf_type","");
        // 是否必填退货原因
        requireReturnReason = intent.getBooleanExtra("is_Return_Reason", false);
        // Gift types are always loaded; return reasons and their row only appear when
        // operationType is 41 or billingReturn is set.
        loadGiftType();// 获取赠品模式
        if (operationType == 41 || billingReturn) {
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }
        // Defaults to true, so the price stays editable unless the caller or the user's permission
        // says otherwise.
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        saleMode = (Goods.SaleMode) intent.getSerializableExtra("saleMode");// 获取销售模式（零件销售，整件销售）
        orderType = (Order.Type) intent.getSerializableExtra("orderType");//获取的订单类型
        orderStatus = (Order.Status) intent.getSerializableExtra("orderStatus");//订单状态
        // Without an order type, a billing return defaults to a return order and anything else to
        // a sales order; confirm relies on orderType not being null.
        if (orderType == null) {
            // 没有订单类型时，开单退货默认为退货单
            if (billingReturn) {
                orderType = Order.Type.returnOrder;
                // 否则默认为订货单
            } else {
                orderType = Order.Type.salesOrder;
            }
        }

        // goodsId is only forwarded to the price selector; the stock and recent-price loads use
        // the goods of orderDtl.
        customerId = intent.getStringExtra("customer_id");
        goodsId = intent.getStringExtra("goods_id");
        // Optional goods snapshot. Its qty is copied into the line in refreshView and used as the
        // truck stock limit in confirm.
        goodsVo = (GoodsVo) intent.getSerializableExtra("goods");// 商品详情
        String deliveryWarehouse = intent.getStringExtra("delivery_warehouse");// 发货仓库

        giftDtl = (OrderDtlVo) intent.getSerializableExtra("gift");// 礼品详情
        // The order_dtl extra is required: the next line and several later steps call methods on
        // it without a null check.
        orderDtl = (OrderDtlVo) intent.getSerializableExtra("order_dtl");// 商品详情
        orderDtl.getDiscountRate();
        // Passed to OrderUtils.setupGoodsQtyTag when laying out the quantity rows.
        orderStockDtl = (OrderStockDtlVo) intent.getSerializableExtra("order_stock_dtl");// 开单物料详情
        goodsQty1 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty1");
        goodsQty2 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty2");
        truckSale = intent.getBooleanExtra("is_truck_sale", false);
        // Allowing negative inventory skips the truck-stock check in confirm, and allowing
        // negative sale inventory skips the available-stock check.
        allowNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory", false);
        allowSaleNegativeInventory = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
        // 能否超过拥有的库存
        canOrderAllStock = intent.getBooleanExtra("is_can_order_all_stock", false);
        // 是否显示折扣率
        useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);

        // The approval flags work in pairs with the control strings read next, and each check
        // requires the flag to be true and its control to match.
        manualApproveModifiedPrice = intent.getBooleanExtra("manual_approve_order_modified_price", false);

        approveModifiedPriceControl = intent.getStringExtra("approve_order_modified_price_control");

        manualApproveUnnormalPrice = intent.getBooleanExtra("manual_approve_order_unnormal_price", false);

        approveUnnormalPriceControl = intent.getStringExtra("approve_order_unnormal_price_control");

        priceControl = intent.getBooleanExtra("is_price_control", true);

        manualApproveGift = intent.getBooleanExtra("manual_approve_order_gift", false);
        approveGiftControl = intent.getStringExtra("approve_order_gift_control");

        // 默认退货原因
        defaultReturnReason = (ReturnReason) intent.getSerializableExtra("default_return_reason");

        // 礼品明细没有的话新建一个
        if (giftDtl == null) {
            // Enum values are compared through their names; a null saleMode gets a gift line built
            // with OrderUtils.getGiftSmall.
            if (saleMode != null && saleMode.toString().equals(Goods.SaleMode.entireSales.toString())) {
                // 整件销售
                giftDtl = OrderUtils.getGiftBig(orderDtl);
            } else {
                // 零件销售
                giftDtl = OrderUtils.getGiftSmall(orderDtl);
            }
        }

        // 折扣率为0时使用赠品的折扣率或原始折扣率
        if (orderDtl != null && !NumberUtils.isNotZero(orderDtl.getDiscountRate())) {
            // A zero discount on the line is replaced by the gift line's discount if that is
            // non-zero, otherwise by originalDiscountRate, which is still 100 here because
            // refreshView has not run yet.
            if (giftDtl != null && NumberUtils.isNotZero(giftDtl.getDiscountRate())) {
                orderDtl.setDiscountRate(giftDtl.getDiscountRate());
            } else {
                orderDtl.setDiscountRate(originalDiscountRate);
            }
        }

        // refreshView runs while isFirst is still true, so the texts it sets do not fire the
        // watchers; it calls refreshMoney itself where needed.
        refreshView();
        if (orderDtl != null && orderDtl.getGoods() != null) {
            // The recent price load starts only when the line names its goods, since the query is
            // built from that id.
            loadRecentPrice(customerId);
        }
        // From here on every edit, including the setText calls made by the async callbacks, is
        // handled by the watchers.
        isFirst = false;

        // The remark comes from the main line if it has one, else from the gift line.
        if (orderDtl != null && orderDtl.getRemark() != null) {
            remarkEdit.setText(ObjectUtils.toString(orderDtl.getRemark()));
        } else if (giftDtl != null && giftDtl.getRemark() != null) {
            remarkEdit.setText(ObjectUtils.toString(giftDtl.getRemark()));
        }

        // The available-stock row is hidden for truck sales and for the return cases, and no stock
        // query is made for them.
        if (truckSale || operationType == 41 || billingReturn) {
            findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);

            // Passing null instead of the delivery warehouse lets the stock query run without that
            // warehouse.
            if (canOrderAllStock) {
                deliveryWarehouse = null;
            }

            loadAvailableQty(orderDtl.getGoods(), deliveryWarehouse);
        }

        // The editability rules below apply only to sales; for returns the price and amount fields
        // keep their layout defaults.
        if (operationType != 41 && !billingReturn) {
            // The price field is locked when the caller disables price changes, when the price
            // approval control is "1" or when the user has no price permission.
            if (enablePriceChange) {
                priceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                priceEdit.setFocusable(true);
            } else {
                priceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceEdit.setFocusable(false);
            }
            if (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl) && approveModifiedPriceControl.equals("1")) {
                priceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceEdit.setFocusable(false);
            }
            if (BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))) {// 没有售价修改权限时不可编辑售价
                priceEdit.setFocusable(false);
                priceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            }

            // In those same locked cases the amount field is locked too, unless the discount row
            // is shown, because amount edits then only adjust the discount.
            if (!enablePriceChange || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))
                    || (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl)
                    && approveModifiedPriceControl.equals("1"))) {
                if (!useDiscountRate) {
                    moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                    moneyEdit.setFocusable(false);
                }
            }
        }
        // Gift quantity becomes read-only when gift ratios need manual approval with control "1".
        if (manualApproveGift && StringUtils.isNotEmpty(approveGiftControl) && approveGiftControl.equals("1")) {
            giftEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
            giftEdit.setFocusable(false);
        }
        // The discount row follows the caller's is_use_discount_rate flag.
        if (useDiscountRate) {
            findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_discount).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the customer's recent price for this goods and unit pair and shows it in
     * recentPriceView, replacing the sale price that refreshView put there.
     */
    private void loadRecentPrice(String customerId) {
        // The task takes a list, but only this line's goods is sent, so only the first returned
        // entry is read.
        List<String> goodses = new ArrayList<String>();
        goodses.add(orderDtl.getGoods());
        LoadGoodsRecentPriceListAsyncTask loadGoodsRecentPriceListAsyncTask = new LoadGoodsRecentPriceListAsyncTask(
                this, goodses, customerId, orderDtl.getUnit(), orderDtl.getLuUnit(), false);
        loadGoodsRecentPriceListAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
                    @Override
                    public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                        // A null result, an empty list or a null price all show the "no recent
                        // price" text and hide the unit suffix.
                        if (result != null) {
                            // A non-success status changes nothing, so the view keeps the sale
                            // price written by refreshView.
                            if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                                if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
                                    BigDecimal price = result.getGoodsRecentPrices().get(0)
                                            .getRecentPrice();
                                    if (price == null) {
                                        recentPriceView.setText(R.string.recent_price_null);
                                        recentUnitPriceView.setVisibility(View.GONE);
                                    } else {
                                        recentPriceView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                                        recentUnitPriceView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    recentPriceView.setText(R.string.recent_price_null);
                                    recentUnitPriceView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            recentPriceView.setText(R.string.recent_price_null);
                            recentUnitPriceView.setVisibility(View.GONE);
                        }
                    }
                });
        loadGoodsRecentPriceListAsyncTask.execute();
    }

    /**
     * 异步处理 获取商品可用库存
     */
    private void loadAvailableQty(String goodsId, final String warehouseId) {
        // Queries available stock for the goods, optionally limited to a warehouse, and shows it
        // in the second quantity row with its label set to the sale-quantity caption.
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, warehouseId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                ((TextView) findViewById(R.id.tv_qty2)).setText(R.string.sale_qty_colon);
                // A null result shows 0 but leaves availableQty as it was.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        // The result is a raw map, and the quantity is read from its
                        // "availableQty" key.
                        Map availableQtys = result.getGoods();
                        if (availableQtys != null && availableQtys.size() > 0) {
                            // A missing key or an empty map shows 0.
                            if (availableQtys.get("availableQty") != null) {
                                qty2View.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQtys.get("availableQty")));
                            } else {
                                qty2View.setText("0");
                            }

                        } else {
                            qty2View.setText("0");
                        }
                        // availableQty is parsed back from the text just shown rather than taken
                        // from the map, so it carries the same rounding as the display.
                        availableQty = NumberUtils.toBigDecimal(qty2View.getText().toString());
                    }
                } else {
                    qty2View.setText("0");
                }
                // The text color is applied on every callback, whatever the result.
                qty2View.setTextColor(getColorValue(R.color.num_text));
            }
        });
        task.execute();
    }

    /**
     * @description 依据数据刷新界面
     */
    private void refreshView() {
        // Fills every view from orderDtl and giftDtl. It runs once from initData while isFirst is
        // true.
        if (goodsVo != null) {
            // 只更新商品库存，此处不更新商品数量
            orderDtl.setQty(goodsVo.getQty());
        }
        // Only stock is taken from goodsVo; the quantity being ordered stays as the line holds it.
        if (orderDtl != null) {
            // The discount shown here also becomes originalDiscountRate, the base confirm uses to
            // detect a change.
            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getDiscountRate()));
            originalDiscountRate = orderDtl.getDiscountRate();

            goodsNameView.setText(ObjectUtils.toString(orderDtl.getGoodsName()));// 名称
            String typeBrandSpec = getTypeBrandSpec();
            typeBrandSpecView.setText(typeBrandSpec);
            // recentPriceView shows the current sale price until loadRecentPrice replaces it.
            recentPriceView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 售价
            retailPriceView.setText(NumberFormatUtils.formatToGroupDecimal(
                    NumberUtils.isNotZero(orderDtl.getRetailPrice()) ? orderDtl.getRetailPrice() : BigDecimal.ZERO, FieldLengthLimit.UNIT_PRICE_SCALE));// 零售价

            // The price field is filled while the watchers are silent, so orderDtl keeps its own
            // price as is.
            priceEdit.setText(NumberFormatUtils.formatToDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
            unitPriceView.setText(R.string.yuan);
            recentUnitPriceView.setText(R.string.yuan);

            // With a sale unit, the quantity and gift fields get that unit and both price labels
            // get "/unit" appended to the currency text.
            if (StringUtils.isNotEmpty(orderDtl.getSaleUnit())) {
                unitNumView.setText(orderDtl.getSaleUnit());// 订货数量单位
                unitGiftView.setText(orderDtl.getSaleUnit());// 赠送
                unitPriceView.append("/" + orderDtl.getSaleUnit());// 售价
                recentUnitPriceView.append("/" + orderDtl.getSaleUnit());// 近期售价
            }
            String saleQty;
            // 金额
            moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(orderDtl.getMoney()));
            // 订货数量
            if (NumberUtils.isNotZero(orderDtl.getSaleQty())) {
                // Quantities are shown without grouping commas and without a minus, so a stored -5
                // appears as 5.
                saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSaleQty()).replaceAll(",", "");
                if (saleQty != null) {
                    saleQty = saleQty.replace("-", "");//订货数量负数处理
                }
                // Set while watchers are silent, so the amount is recomputed by the direct
                // refreshMoney call below.
                bindNumEdit.setText(saleQty);
                // Called directly so the amount field and line amount match price × quantity ×
                // discount even though the watchers are off.
                refreshMoney(bindNumEdit);
            }

            // Focus goes to the quantity field, which is where the delayed soft keyboard appears.
            bindNumEdit.requestFocus();

            TextView qty1TextView = (TextView) findViewById(R.id.tv_qty1);
            TextView qty2TextView = (TextView) findViewById(R.id.tv_qty2);
            TextView qty3TextView = (TextView) findViewById(R.id.tv_qty3);

            // For truck sales the two flags fill the first and second rows; otherwise the second
            // row is kept for available stock.
            if (truckSale) {
                OrderUtils.setupGoodsQtyTag(goodsQty1, qty1TextView, qty1View, orderDtl.getHasStockDtl(),
                        orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, truckSale);// 显示
                OrderUtils.setupGoodsQtyTag(goodsQty2, qty2TextView, qty2View, orderDtl.getHasStockDtl(),
                        orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, truckSale);

            } else {
                // When the second flag is this_car, it takes the first row and the first flag
                // moves to the third row.
                if (goodsQty2 == OrderUtils.OrderGoodsQty.this_car) {
                    OrderUtils.setupGoodsQtyTag(goodsQty1, qty3TextView, qty3View, orderDtl.getHasStockDtl(),
                            orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, truckSale);
                    OrderUtils.setupGoodsQtyTag(goodsQty2, qty1TextView, qty1View, orderDtl.getHasStockDtl(),
                            orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, truckSale);
                } else {
                    OrderUtils.setupGoodsQtyTag(goodsQty1, qty1TextView, qty1View, orderDtl.getHasStockDtl(),
                            orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, truckSale);// 显示
                    OrderUtils.setupGoodsQtyTag(goodsQty2, qty3TextView, qty3View, orderDtl.getHasStockDtl(),
                            orderDtl.getOrderQty(), orderDtl.getQty(), orderStockDtl, truckSale);
                }
            }
            //如果是退货，显示退货数量
            if (operationType == 41 || (operationType == 2 && billingReturn) || (operationType == 1 && billingReturn)) {
                TextView bindNumTextView = (TextView) findViewById(R.id.tv_bind_num);
                bindNumTextView.setText(R.string.return_num);
                findViewById(R.id.layout_qty).setVisibility(View.GONE);
            }
            // Gift quantity is shown the same way as the sale quantity: no commas and no minus
            // sign.
            if (NumberUtils.isNotZero(giftDtl.getSaleQty())) {
                saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftDtl.getSaleQty()).replaceAll(",", "");
                if (saleQty != null) {
                    saleQty = saleQty.replace("-", "");//赠送负数处理
                }
                giftEdit.setText(saleQty);
            }
        }
    }

    /**
     * @description 添加监听事件
     */
    private void initClick() {
        // tv_confirm starts validation, btn_cancel closes without a result, and the two table rows
        // open selectors.
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.btn_cancel, this);
        setViewClickListener(R.id.btn_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        // 赠品模式选择监听
        setViewClickListener(R.id.tr_gift_type, this);
        // 价格类型选择监听
        setViewClickListener(R.id.tv_price_type, this);
    }

    /**
     * 获取退货原因下拉列表
     */
    public void loadReturnGoodsReason() {
        // On failure the result goes to AsyncTaskUtils.handleMessage and the lists stay as they
        // were.
        LoadReturnReasonListAsyncTask loadReturnReasonListAsyncTask = new LoadReturnReasonListAsyncTask(this);
        loadReturnReasonListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(PlaceOrderActivity.this, result, Common.LOAD);
                    return;
                }
                returnReasons = result.getReturnReasons();
                // settingSelector runs after either load, so it rebuilds whichever of the two
                // lists is already non-empty and skips the other.
                settingSelector();
            }
        });
        loadReturnReasonListAsyncTask.execute();
    }

    /**
     * 获取赠品模式列表
     */
    public void loadGiftType(){
        // Loaded on every open, regardless of operation type.
        LoadGiftTypeListAsyncTask loadGiftTypeListAsyncTask = new LoadGiftTypeListAsyncTask(this);
        loadGiftTypeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeListAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeListAsyncTaskResult result) {
                if (result.getStatus()!=AsyncTaskResult.SUCCESS){
                    AsyncTaskUtils.handleMessage(PlaceOrderActivity.this,result,Common.LOAD);
                    return;
                }
                giftTypes = result.getGiftTypes();
                settingSelector();
            }
        });
        loadGiftTypeListAsyncTask.execute();
    }

    /**
     * @description 绑定选项数据
     */
    public void settingSelector() {
        //原因判空 避免刚进来可能就为空
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            // Rebuilt each time settingSelector runs, so a second call replaces the list rather
            // than appending to it.
            returnReasonSelectors = new ArrayList<SelectorObject>();
            int len = returnReasons.size();
            for (int i = 0; i < len; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                returnReasonSelectors.add(selectorObject);
            }

            // 获取传递过来的默认退货原因
            if (defaultReturnReason != null && defaultReturnReason.getReason() != null && operationType != 2) {
                // A caller-supplied default reason is used unless operationType is 2.
                returnGoodsReasonView.setText(ObjectUtils.toString(defaultReturnReason.getReason()));
            } else {
                // 有退货原因下拉框，默认拿第一个
                returnGoodsReasonView.setText(ObjectUtils.toString(returnReasons.get(0)));

                // 退货时使用商品保存的退货原因
                if (operationType == 2 || operationType == 41 || billingReturn) {
                    // In the return cases the reason saved on the line replaces the first list
                    // entry.
                    returnGoodsReasonView.setText(ObjectUtils.toString(orderDtl.getReturnReason()));
                }
            }
        }
        //获取赠品模式不为空，再次赋值
        if (CollectionUtils.isNotEmpty(giftTypes)){
            // The label follows a fixed precedence: the gift line's own type first, then the saved
            // preference, then the entry "标准" if listed, then the first entry.
            giftTypeSelectors = new ArrayList<SelectorObject>();// 赠品模式选项
            //判断用户是否上次选过
            if (StringUtils.isNotEmpty(savedGiftType)){
                giftTypeView.setText(savedGiftType);
            }else{
                giftTypeView.setText(giftTypes.get(0));//选取展示的是第一个模式
            }
            int len = giftTypes.size();
            for (int i = 0; i < len; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(giftTypes.get(i));
                giftTypeSelectors.add(selectorObject);
                // Only when nothing was saved does finding "标准" in the list replace the first
                // entry.
                if (giftTypes.get(i).equals("标准")){
                    if (StringUtils.isNotEmpty(savedGiftType)){
                        giftTypeView.setText(savedGiftType);
                    }else{
                        giftTypeView.setText("标准");//默认赠品模式为标准
                    }
                }
            }
			// A gift type already stored on the gift line wins over every default above.
			if (giftDtl!=null&&StringUtils.isNotEmpty(giftDtl.getGiftType())){
				giftTypeView.setText(ObjectUtils.toString(giftDtl.getGiftType()));
			}
        }
    }

    /**
     * Dispatches clicks; the instrumentation enter and exit calls bracket every branch, including
     * those that do nothing.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            // validatePrice may stop here with a dialog, or go on to confirm, which sets the
            // result and finishes the activity.
            case R.id.tv_confirm:
                // 校验售价
                validatePrice();
                break;
            // Finishing without setResult leaves the caller with RESULT_CANCELED, so the line it
            // holds is not replaced.
            case R.id.btn_cancel:
                finish();
                break;
            // The current label is passed as the preselected name; the list may still be null if
            // the gift-type load has not finished.
            case R.id.tr_gift_type:// 赠品模式选择
                startSelector(R.string.title_select_gift_type, giftTypeView.getText().toString(), giftTypeSelectors,
                        Common.GIFT_TYPE);

                break;
            case R.id.btn_confirm:
                break;
            // Works like the gift type selector, using the return-reason list.
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason, returnGoodsReasonView.getText().toString(),
                        returnReasonSelectors, Common.RETURN_GOODS_REASON);
                break;
            // The price field only gets this far as a click when it is locked, and then it
            // explains why.
            case R.id.et_price:
                if (!enablePriceChange || BooleanUtils.isFalse(PrincipalUtils.getEnablePriceChange(this))
                        || (manualApproveModifiedPrice && StringUtils.isNotEmpty(approveModifiedPriceControl)
                        && approveModifiedPriceControl.equals("1"))) {// 不能编辑售价编辑框
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            // The current price text and price source let the selector mark the active choice; the
            // answer comes back with request code 33.
            case R.id.tv_price_type:
                Bundle bundle = new Bundle();
                bundle.putString("customer_id", customerId);
                bundle.putString("goods_id", goodsId);
                bundle.putString("select_value", ObjectUtils.toString(priceEdit.getText().toString()));
                bundle.putString("price_source", priceSource);
                startActivityForResult(GoodsPriceSelectActivity.class, bundle, 33);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 校验售价
     */
    private void validatePrice() {
        // 非正常售价审批控制为1时超出售价上下限不能下单，为0时提示是否继续
        if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl)
                && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(priceControl)) {
            // Blocking mode, taken when the control is "1" and priceControl is set. A price
            // outside a non-zero bound shows a dialog whose only action dismisses loading, so
            // confirm is not reached.
            if (orderDtl != null && NumberUtils.isNotZero(orderDtl.getSaleQty())) {
                BigDecimal salePrice;// 获取商品售价
                if (orderDtl.getSalePrice() != null) {
                    salePrice = orderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minSalePrice = orderDtl.getMinSalePrice(); // 获取最低售价
                BigDecimal maxSalePrice = orderDtl.getMaxSalePrice(); // 获取最高售价
                // Zero or null bounds are ignored. Example: with a minimum of 10, a price of 9.5
                // is rejected; with a minimum of 0, any price passes.
                if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1
                        && minSalePrice.compareTo(BigDecimal.ZERO) != 0)// 售价低于最低售价
                {
                    // The message names the goods and the lower limit.
                    DialogUtils.showUserDefinedDialog(this, R.string.tips,
                            "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价下限："
                                    + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。",
                            R.string.dialog_confirm, R.string.cancel, false,
                            new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {

                                    // The dialog only dismisses the loading indicator; the user
                                    // stays on this screen.
                                    if (viewId == R.id.tv_yes) {
                                        dismissLoading();
                                    }
                                }
                            });

                } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1
                        && maxSalePrice.compareTo(BigDecimal.ZERO) != 0)// 售价高于最高售价
                {
                    // Same blocking dialog for a price above the non-zero upper limit.
                    DialogUtils.showUserDefinedDialog(this, R.string.tips,
                            "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价上限："
                                    + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                            R.string.dialog_confirm, R.string.cancel, false,
                            new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    if (viewId == R.id.tv_yes) {
                                        dismissLoading();
                                    }
                                }
                            });
                } else {
                    // A price within both bounds goes straight to the remaining checks.
                    confirm();
                }
            } else {
                // A zero or missing quantity skips the price range check entirely.
                confirm();
            }

        } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl)
                && approveUnnormalPriceControl.equals("0")) {
            // Warning mode, taken when the control is "0"; priceControl is not consulted. The same
            // bounds are checked, but the user can choose to continue.
            if (orderDtl != null && NumberUtils.isNotZero(orderDtl.getSaleQty())) {
                BigDecimal salePrice;// 获取商品售价
                if (orderDtl.getSalePrice() != null) {
                    salePrice = orderDtl.getSalePrice();
                } else {
                    salePrice = BigDecimal.ZERO;
                }
                BigDecimal minSalePrice = orderDtl.getMinSalePrice(); // 获取最低售价
                BigDecimal maxSalePrice = orderDtl.getMaxSalePrice(); // 获取最高售价
                // Uses the same rules as the blocking mode: a bound of zero or null is skipped.
                if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1
                        && minSalePrice.compareTo(BigDecimal.ZERO) != 0)// 售价低于最低售价
                {
                    // Unlike the blocking dialog, this one can be dismissed and offers yes and no.
                    DialogUtils.showUserDefinedDialog(this, R.string.tips,
                            "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价下限："
                                    + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？",
                            R.string.yes, R.string.deny, true,
                            new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    // Yes continues to confirm despite the out-of-range price; no
                                    // only dismisses loading.
                                    if (viewId == R.id.tv_yes) {
                                        confirm();
                                    } else if (viewId == R.id.tv_no) {
                                        dismissLoading();
                                    }
                                }
                            });
                } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1
                        && maxSalePrice.compareTo(BigDecimal.ZERO) != 0)// 售价高于最高售价
                {
                    DialogUtils.showUserDefinedDialog(this, R.string.tips,
                            "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价上限："
                                    + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？",
                            R.string.yes, R.string.deny, true,
                            new DialogUtils.ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int viewId) {
                                    if (viewId == R.id.tv_yes) {
                                        confirm();
                                    } else if (viewId == R.id.tv_no) {
                                        dismissLoading();
                                    }
                                }
                            });
                } else {
                    // A price within both bounds goes straight to confirm.
                    confirm();
                }
            } else {
                // A zero or missing quantity skips the range check here too.
                confirm();
            }
        } else {
            // Without manual approval of unusual prices, or with any other control value, no range
            // check is made.
            confirm();
        }
    }

    /**
     * 最后确认返回数据并关闭这个界面
     */
    private void confirm() {
        // A line with a non-zero quantity must have a non-zero price; otherwise the user is told
        // and nothing is returned.
        if (orderDtl != null && NumberUtils.isNotZero(orderDtl.getSaleQty())
                && !NumberUtils.isNotZero(orderDtl.getSalePrice())) {// 售价不能为0
            ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(orderDtl.getGoodsName()) + "”"
                    + getString(R.string.dialog_goods_price_zero1));
            return;
        }

        // The return-reason check and copy below run only when operationType is 41 and
        // billingReturn are both set.
        if (operationType == 41 && billingReturn) {
            // 退货必须选择退货原因
            if (BooleanUtils.isTrue(requireReturnReason)) {
                if ((operationType == 41) && (StringUtils.isEmpty(returnGoodsReasonView.getText().toString()))) {
                    ToastUtils.showLong("退货原因不能为空!");
                    return;
                }
            }
            // 设置退货原因
            if (orderDtl != null) {
                // The same reason text is copied to the main line and the gift line.
                orderDtl.setReturnReason(ObjectUtils.toString(returnGoodsReasonView.getText().toString()));
            }
            if (giftDtl != null) {
                giftDtl.setReturnReason(ObjectUtils.toString(returnGoodsReasonView.getText().toString()));
            }
        }
        // 礼品详情不为空时填入赠品模式和赠品售价
        if (giftDtl!=null){
            //设置赠品模式
            giftDtl.setGiftType(ObjectUtils.toString(giftTypeView.getText().toString()));
            //设置赠品售价
            if (orderDtl!=null){
                // The gift line takes the gift type label and the main line's sale price.
                giftDtl.setSalePrice(orderDtl.getSalePrice());
            }

        }
        // 校验折扣率范围
        if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1
                || NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(200)) == 1) {
            // Reached when the discount text is below 1 or above 200; only a toast is shown and
            // the screen stays open with no result set.
            ToastUtils.showShort(R.string.discount_tips_two);
        } else {
            // 判断是否修改过折扣率
            if (NumberUtils.isNotZero(originalDiscountRate)) {
                // A discount that differs from the one shown on entry is flagged on the line,
                // unless that original was zero.
                if (originalDiscountRate.compareTo(orderDtl.getDiscountRate()) != 0) {
                    orderDtl.setIsUpateDiscountRate(true);
                }
            }
            // A promotion price picked in this session takes precedence; otherwise a promotion
            // price source on goodsVo carries its time promotion onto the line.
            if (orderDtl != null && priceSource != null && priceSource.equals("promotionPrice")) {
                if (StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                    orderDtl.setTimePromotion(goodsVo.getTimePromotion());
                }
            } else if (orderDtl != null && goodsVo != null && goodsVo.getPriceSource() != null
                    && (goodsVo.getPriceSource().toString().equals("promotionPrice"))) {
                if (StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                    orderDtl.setTimePromotion(goodsVo.getTimePromotion());
                }
            }
            // The truck-stock check runs unless the order is an owe-goods order, though type 2 on
            // a finished order still gets it.
            if ((!orderType.equals(Order.Type.oweGoodsOrder)) || ((operationType == 2) && (orderStatus != null) && (orderStatus.equals(Order.Status.finished)))) {//判断下单模式是不是为欠货模式
                // Only truck sales that may not go negative check against the stock in goodsVo.
                if (truckSale && !allowNegativeInventory) {// 车销，亏库存要提醒
                    // 选择的总数量
                    BigDecimal saleQty = orderDtl.getSaleQty();
                    // goodsVo must be present on this path, since its qty is the stock being
                    // compared.
                    BigDecimal giftQty = giftDtl.getSaleQty();
                    BigDecimal qty = goodsVo.getQty();

                    // 计算这车余量要加上原来的订单量
                    if (operationType == 2) {
                        qty = NumberUtils.add(qty, orderDtl.getQty());
                        if (giftDtl != null && NumberUtils.isNotZero(giftDtl.getQty())) {
                            qty = NumberUtils.add(qty, giftDtl.getQty());
                        }
                    }

                    // Sale plus gift quantity must not exceed the limit. With a limit of 9, 8 + 1
                    // passes and 8 + 2 is rejected.
                    if (NumberUtils.greaterThan(NumberUtils.add(saleQty, giftQty), qty)) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        return;
                    }
                }
            }

            // 开单退货和退货时不校验销售库存
            if (!(truckSale) && !allowSaleNegativeInventory
                    && !billingReturn && !(orderType.equals(Order.Type.returnOrder))
                    && operationType != 41) {// 不能售负
                // 选择的总数量
                BigDecimal saleQty = orderDtl.getSaleQty();
                // The sales-stock check skips truck sales, returns, billing returns and callers
                // that allow negative sale stock.
                BigDecimal giftQty = giftDtl.getSaleQty();
                BigDecimal qty = availableQty; // 库存

                // availableQty is the value parsed in loadAvailableQty. Example: stock 10 allows 8
                // sold plus 2 gift, but not 9 plus 2.
                if (NumberUtils.greaterThan(NumberUtils.add(saleQty, giftQty), qty)) {
                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                    return;
                }
            }

            // The launching intent is reused for the result, so all its original extras go back to
            // the caller alongside the updated ones.
            Intent intent = getIntent();
            intent.putExtra("saleMode", saleMode);

            // Both lines get the same remark text.
            orderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText())); // 添加备注
            giftDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            intent.putExtra("order_dtl", orderDtl);
            intent.putExtra("gift", giftDtl);
            // RESULT_OK tells the caller to take order_dtl and gift from the intent.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Joins category, brand and spec with "/", dropping the trailing slash when there is no spec.
     * Example: category "Drinks", brand "A" and no spec give "Drinks/A"; all three empty give "".
     */
    public String getTypeBrandSpec() {
        String typeBrandSpec = "";
        if (StringUtils.isNotEmpty(orderDtl.getCategoryName())) {
            typeBrandSpec += orderDtl.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(orderDtl.getBrandName())) {
            typeBrandSpec += orderDtl.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(orderDtl.getSpec())) {
            typeBrandSpec += orderDtl.getSpec();
        } else if (typeBrandSpec.length() > 0) {
            typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
        }
        return typeBrandSpec;
    }

    /**
     * Opens the shared selector with a title resource, the preselected name and the option list.
     * The reply arrives in onActivityResult under the given request code.
     */
    private void startSelector(int titleId, String viewName, ArrayList<SelectorObject> selectors, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);

        intent.putExtra("title", titleId);
        intent.putExtra("name", viewName);
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Handles only RESULT_OK replies; a cancelled selector leaves every label and price as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            // A returned reason name replaces the label, which confirm later copies onto the
            // lines.
            if (requestCode == Common.RETURN_GOODS_REASON) {
                if (name != null) {
                    returnGoodsReasonView.setText(name);
                }
            } else if (requestCode == Common.GIFT_TYPE) {
                // The chosen gift type only changes the label here; confirm copies it to the gift
                // line.
                if (name != null) {
                    giftTypeView.setText(name);
                }
            } else if (requestCode == 33) {
                // Request code 33 is the price selector started from the price-type label.
                pickedGoods = (GoodsVo) data.getSerializableExtra("goods");

                if (pickedGoods != null) {
                    // The selected goods' price source is kept as text for confirm and for the
                    // next opening of the selector.
                    priceSource = pickedGoods.getPriceSource().toString();// 查询商品的售价来源

                    // Whole-package sales take the large-package price, and spare-part sales the
                    // small-unit price; any other mode leaves the price unchanged.
                    if (pickedGoods.getSaleMode() != null && pickedGoods.getSaleMode().equals(Goods.SaleMode.entireSales)) {// 整件销售，售价为大包装售价
                        priceEdit.setText(NumberFormatUtils.formatToDecimal(pickedGoods.getLuPrice()));
                    } else if (pickedGoods.getSaleMode() != null
                            && pickedGoods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {// 零件销售，售价为小包装售价
                        priceEdit.setText(NumberFormatUtils.formatToDecimal(pickedGoods.getPrice()));
                    }
                    // Setting the price text fires the price watcher, which stores the new price
                    // and recomputes the amount.
                    priceEdit.setSelection(priceEdit.getText().toString().length());
                }
            }
        }
    }

    /**
     * Reports the key press to the instrumentation, then defers to the normal key handling, so
     * back still closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());//监听按键事件
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lifecycle overrides below only wrap the superclass calls with the instrumentation's begin
     * and end markers.
     */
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

    /**
     * Marks the activity as in the foreground for the monitor before the normal start.
     */
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());//将每个正在监测的activity设置为前台
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Marks the activity as in the background for the monitor before the normal stop.
     */
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());//将每个正在检测的activity设置为后台
        super.onStop();
    }

}
