/*
 * Lets the user edit one goods item of a billing as a centered pop-up: sale quantity, unit price
 * and gift quantity in a big unit and a small unit, plus discount rate, remark and, in return
 * mode, a return reason. onCreate builds the views and text watchers, starts two async setting
 * loads, then initData reads the Intent extras and refreshView fills four OrderDtlVo objects and
 * the fields while isFirst keeps the watchers silent. After that, each edit writes into those
 * detail objects and syncPricesAndMoney recomputes the total. On confirm the input is checked
 * against price, discount and stock rules, saveOrderDtls writes the non-zero details into the
 * Billing, and the Billing is returned with RESULT_OK.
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
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadGoodsRecentPriceListAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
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
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 单品下单界面
 */
@NBSInstrumented
public class NewPlaceOrderUnitActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Becomes true only in initData, when the incoming billing's commonType is 41. It makes the
     * watchers strip every minus sign, relabels the quantity row, hides both quantity rows, and on
     * confirm records the return reason instead of running the zero-price checks.
     */
    private boolean returnMode = false;                                            // 退货模式
    private TextView confirmView;
    private GoodsVo goodsVo;                                                       // 商品
    /**
     * Supplies the stock detail objects used for the two quantity rows. refreshView replaces null
     * with an empty Record so those lookups have an object to call.
     */
    private Record record;                                                         // 订单出货单
    private Billing billing;                                                       // 单据
    /**
     * Sale and gift details for the big and the small unit. refreshView takes each one from the
     * billing or builds a default from goodsVo. Watchers then write into them, and saveOrderDtls
     * puts back only those with a non-zero quantity.
     */
    private OrderDtlVo bigOrderDtl, smallOrderDtl, bigGiftDtl, smallGiftDtl;

    /**
     * The unit label views get the big or small unit name in setShowUnit. The recent price views
     * first show the detail's sale price and are overwritten when the recent-price load returns.
     */
    private TextView goodsNameText, typeBrandSpecText, moneyText,
            qty1BigText, qty2BigText, saleQtyBigText, qty1SmallText, qty2SmallText, saleQtySmallText,
            qty1UnitBigText, qty1UnitSmallText, qty2UnitBigText, qty2UnitSmallText,
            saleQtyUnitBigText, saleQtyUnitSmallText, priceUnitBigText, priceUnitSmallText,
            bindNumUnitBigText, bindNumUnitSmallText, giftUnitBigText, giftUnitSmallText,
            recentPriceUnitBigText, recentPriceUnitSmallText, recentPriceBigText,
            recentPriceSmallText, returnReasonText;                           // 要设置单位的控件
    private EditText remarkEdit, bigPriceEdit, smallPriceEdit, bigBindNumEdit,
            smallBindNumEdit, bigGiftEdit, smallGiftEdit, discountEdit;
    /**
     * Read from the Intent and checked on confirm only in truck-sale mode. When false, the order
     * plus gifts may not exceed the goods quantity on hand.
     */
    private boolean isAllowableNegativeInventory;                                  // 是否允许负库存销售
    /**
     * Total quantity in small units, set by the loadAvailableQty callback. It stays null until
     * that callback succeeds and is the limit for the non-truck confirm check.
     */
    private BigDecimal availableQty;// 商品可用数量

    /**
     * Passed to OrderUtils to pick the title and the figure shown in the first and second quantity
     * rows.
     */
    private OrderUtils.OrderGoodsQty orderGoodsQty1, orderGoodsQty2;                      // 扩展字段
    /**
     * When false and the sale is not a truck sale, confirm rejects totals (gifts included) above
     * availableQty.
     */
    private boolean isAllowableNegativeCarQty;                                     // 非车销时是否允许超出可用数量
    /**
     * Set to 41 only in initData, from the billing. Otherwise it keeps the int default of 0.
     */
    private int commonType;                                                   // 订单类型
    /**
     * Comes from the Intent, or defaults to returnOrder or salesOrder by returnMode. For
     * oweGoodsOrder, confirm skips the truck stock check.
     */
    private Order.Type orderType;
    private SelectorObject selectorObject;               // 筛选对象
    /**
     * One SelectorObject per return reason, handed to the selector screen. It stays null until
     * settingSelector runs with a non-empty list.
     */
    private ArrayList<SelectorObject> reasonSelectorObjects;             // 退货原因筛选对象集合
    private List<String> returnReasons;                                  // 退货原因集合
    /**
     * From the Intent. Outside return mode, false makes both price fields non-focusable, and
     * clicking them shows a toast instead.
     */
    private boolean priceChangeEnabled = true;                          //  单价是否可编辑
    /**
     * Filled by the setting load. When true, editing one unit price rewrites the other through
     * luQty. It stays false until the async callback arrives.
     */
    private boolean priceChangeByLuQty = false;                        //是否开启按大单位改价，默认关闭自动计算价格
    /**
     * Filled by the setting load, which also shows or hides the discount row. If it is false at
     * confirm, both sale details are reset to a rate of 100.
     */
    private boolean useDiscountRate = false;                          //是否启用折扣率
    /**
     * Number of small units in one big unit, used only for the price conversion in
     * syncPricesAndMoney. Confirm and saveOrderDtls read goodsVo.getLuQty() directly instead.
     */
    private BigDecimal luQty = BigDecimal.ONE;                       //大单位数量，小单位商品默认为1

    /**
     * Every watcher returns at once while this is true. This keeps the setText calls made while
     * refreshView fills the form from overwriting the detail objects. initData clears it after the
     * fill.
     */
    private boolean isFirst = true;                                 //是否第一次加载，默认为true
    /**
     * Discount as a percentage from 1 to 100, where 100 means full price. It starts from the
     * Intent's "discount" extra and may be replaced by a detail's stored rate.
     */
    private BigDecimal discountRate = new BigDecimal(100);          //折扣率
    /**
     * The rate shown when the form opens. Confirm compares the final rate with it to decide
     * whether to flag the details as having a changed discount.
     */
    private BigDecimal originalDiscountRate = new BigDecimal(100);  //用于判断折扣率是否修改

    /**
     * Read from the "user" preferences. When true, saveOrderDtls turns whole big units found in
     * the small-unit quantities into big-unit quantity before saving.
     */
    private boolean billingQtyChange = false;                       //是否开启单据商品数量变小，自动计算大单位

    /**
     * Wraps the setup in tracing start and end calls. The content view is set before initView,
     * because initView looks up every widget by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order_unit);
        // Read before initData, because saveOrderDtls depends on this flag at confirm time.
        billingQtyChange = SharedPreferencesUtils.getBoolean(
                this,
                "user",
                "billing_goods_quantity_change",
                false);
        initView();
        // Both loads are asynchronous and each shows its own cancelable loading dialog. Their
        // results land after initData has filled the form, so the first fill runs with the
        // defaults.
        loadSettingDetail(Setting.Code.priceChangeByluQty);
        loadSettingDetail(Setting.Code.useDiscountRate);
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Sizes the window before looking up views. initEditText comes last because its watchers and
     * focus listener refer to views set up earlier.
     */
    private void initView() {
        setTitle(R.string.title_place_order);
        showBackKey();
        initWindow();
        initViews();
        initClick();
        initEditText();
    }

    private void initViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        // The title-bar confirm view is shown here. Both it and the bottom confirm button run the
        // same confirm branch in onClick.
        confirmView.setVisibility(View.VISIBLE);
        goodsNameText = (TextView) findViewById(R.id.txt_goods_name);
        typeBrandSpecText = (TextView) findViewById(R.id.txt_type_brand_spec);
        recentPriceBigText = (TextView) findViewById(R.id.txt_recent_price_big);
        recentPriceSmallText = (TextView) findViewById(R.id.txt_recent_price_small);
        moneyText = (TextView) findViewById(R.id.txt_money);
        qty1BigText = (TextView) findViewById(R.id.txt_qty1_big);
        qty1SmallText = (TextView) findViewById(R.id.txt_qty1_small);
        qty2BigText = (TextView) findViewById(R.id.txt_qty2_big);
        qty2SmallText = (TextView) findViewById(R.id.txt_qty2_small);
        saleQtyBigText = (TextView) findViewById(R.id.txt_sale_qty_big);
        saleQtySmallText = (TextView) findViewById(R.id.txt_sale_qty_small);
        qty1UnitBigText = (TextView) findViewById(R.id.tv_qty1_unit_big);
        qty1UnitSmallText = (TextView) findViewById(R.id.tv_qty1_unit_small);
        qty2UnitBigText = (TextView) findViewById(R.id.tv_qty2_unit_big);
        qty2UnitSmallText = (TextView) findViewById(R.id.tv_qty2_unit_small);

        saleQtyUnitBigText = (TextView) findViewById(R.id.tv_sale_qty_unit_big);
        saleQtyUnitSmallText = (TextView) findViewById(R.id.tv_sale_qty_unit_small);
        priceUnitBigText = (TextView) findViewById(R.id.tv_price_unit_big);
        priceUnitSmallText = (TextView) findViewById(R.id.tv_price_unit_small);
        bindNumUnitBigText = (TextView) findViewById(R.id.tv_bind_num_unit_big);
        bindNumUnitSmallText = (TextView) findViewById(R.id.tv_bind_num_unit_small);
        giftUnitBigText = (TextView) findViewById(R.id.tv_gift_unit_big);
        giftUnitSmallText = (TextView) findViewById(R.id.tv_gift_unit_small);
        recentPriceUnitBigText = (TextView) findViewById(R.id.tv_recent_price_unit_big);
        recentPriceUnitSmallText = (TextView) findViewById(R.id.tv_recent_price_unit_small);
        returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason);
    }

    /**
     * Shrinks the activity window to 80% of the screen width and centers it, so the form shows as
     * a dialog. For example, a width of 1080 gives 864.
     */
    public void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ScreenInfo.WIDTH * 0.8);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
    }

    private void initEditText() {
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        // 单价
        bigPriceEdit = (EditText) findViewById(R.id.et_price_big);
        bigPriceEdit.setOnClickListener(this);
        bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {

            // Big-unit price watcher. It parses the text into bigOrderDtl's sale price and
            // recomputes the money. Empty text zeroes that detail's price and money and shows a
            // zero total.
            @Override
            public void input(String content, int start, int before,
                                 int count) {
                if (isFirst)
                    return;
                if (content.length() > 0) {
                    // In return mode every minus sign is removed. In any mode, text that does not
                    // start with "-" also has stray minus signs removed, so a leading minus
                    // survives only outside return mode. Writing the text back moves the cursor to
                    // the end.
                    if ((commonType == 41)
                            || (commonType == 2 && returnMode)
                            || !content.substring(0, 1).equals("-")) {
                        // 去除负号
                        content = content.replace("-", "");
                        bigPriceEdit.setText(ObjectUtils.toString(content));
                        bigPriceEdit.setSelection(bigPriceEdit.getText().toString().length());
                    }
                    // Uses the unit-price scale for parsing. The parsed value replaces the
                    // detail's sale price before syncPricesAndMoney reads it.
                    BigDecimal price = formatEditTextData(bigPriceEdit, content, FieldLengthLimit.UNIT_PRICE_SCALE);
                    bigOrderDtl.setSalePrice(price);
                    syncPricesAndMoney(bigPriceEdit);
                } else {
                    moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    bigOrderDtl.setMoney(BigDecimal.ZERO);
                    bigOrderDtl.setSalePrice(BigDecimal.ZERO);
                }
            }
        });

        smallPriceEdit = (EditText) findViewById(R.id.et_price_small);
        smallPriceEdit.setOnClickListener(this);
        smallPriceEdit.addTextChangedListener(new YkxTextWatcher() {

            // Small-unit price watcher, the mirror of the big one. It writes smallOrderDtl's sale
            // price and resyncs, and empty text zeroes that detail's price and money.
            @Override
            public void input(String content, int start, int before,
                                 int count) {
                if (isFirst)
                    return;
                if (content.length() > 0) {
                    if ((commonType == 41)
                            || (commonType == 2 && returnMode)
                            || !content.substring(0, 1).equals("-")) {
                        // 去除负号
                        content = content.replace("-", "");
                        smallPriceEdit.setText(ObjectUtils.toString(content));
                        smallPriceEdit.setSelection(smallPriceEdit.getText().toString().length());
                    }
                    BigDecimal price = formatEditTextData(smallPriceEdit, content, FieldLengthLimit.UNIT_PRICE_SCALE);
                    smallOrderDtl.setSalePrice(price);
                    syncPricesAndMoney(smallPriceEdit);
                } else {
                    moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    smallOrderDtl.setMoney(BigDecimal.ZERO);
                    smallOrderDtl.setSalePrice(BigDecimal.ZERO);
                }
            }
        });

        bigBindNumEdit = (EditText) findViewById(R.id.et_bind_num_big);
        bigBindNumEdit.addTextChangedListener(new YkxTextWatcher() {

            // Big-unit sale quantity watcher. The third argument to formatEditTextData is the
            // return-mode condition. The result becomes bigOrderDtl's sale quantity before the
            // total is recomputed.
            @Override
            public void input(String content, int start, int before,
                                 int count) {
                if (isFirst)
                    return;
                if (content.length() > 0) {
                    BigDecimal bindNum = formatEditTextData(
                            bigBindNumEdit,
                            content,
                            ((commonType == 41)
                                    || (commonType == 2 && returnMode)));
                    bigOrderDtl.setSaleQty(bindNum);
                    syncPricesAndMoney(bigBindNumEdit);
                } else {
                    moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    bigOrderDtl.setMoney(BigDecimal.ZERO);
                    bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                }
            }
        });

        smallBindNumEdit = (EditText) findViewById(R.id.et_bind_num_small);
        smallBindNumEdit.addTextChangedListener(new YkxTextWatcher() {

            // Small-unit sale quantity watcher. It is the same as the big one but writes
            // smallOrderDtl.
            @Override
            public void input(String content, int start, int before,
                                 int count) {
                if (isFirst)
                    return;
                if (content.length() > 0) {
                    BigDecimal bindNum = formatEditTextData(
                            smallBindNumEdit,
                            content,
                            ((commonType == 41) || (commonType == 2 && returnMode)));
                    smallOrderDtl.setSaleQty(bindNum);
                    syncPricesAndMoney(smallBindNumEdit);
                } else {
                    moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    smallOrderDtl.setMoney(BigDecimal.ZERO);
                    smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                }

            }
        });

        bigGiftEdit = (EditText) findViewById(R.id.et_gift_big);
        bigGiftEdit.addTextChangedListener(new YkxTextWatcher() {

            // Big-unit gift watcher. It takes only text that parses to a non-zero number, and
            // stamps the current discount rate on the gift detail. It does not touch the money
            // total.
            @Override
            public void input(String content, int start, int before,
                                 int count) {
                if (isFirst)
                    return;
                if (content.length() > 0 && isNonZeroNumber(content)) {
                    BigDecimal gift = formatEditTextData(
                            bigGiftEdit,
                            content,
                            ((commonType == 41)
                                    || (commonType == 2 && returnMode)));
                    bigGiftDtl.setSaleQty(gift);
                    bigGiftDtl.setDiscountRate(discountRate);
                } else {
                    bigOrderDtl.setGift(null);
                    bigGiftDtl.setSaleQty(BigDecimal.ZERO);
                }
            }
        });

        smallGiftEdit = (EditText) findViewById(R.id.et_gift_small);
        smallGiftEdit.addTextChangedListener(new YkxTextWatcher() {

            // Small-unit gift watcher, mirroring the big one for smallGiftDtl and smallOrderDtl.
            @Override
            public void input(String content, int start, int before,
                                 int count) {
                if (isFirst)
                    return;
                if (content.length() > 0 && isNonZeroNumber(content)) {
                    BigDecimal gift = formatEditTextData(
                            smallGiftEdit,
                            content,
                            ((commonType == 41) || (commonType == 2 && returnMode)));
                    smallGiftDtl.setSaleQty(gift);
                    smallGiftDtl.setDiscountRate(discountRate);
                } else {
                    smallOrderDtl.setGift(null);
                    smallGiftDtl.setSaleQty(BigDecimal.ZERO);
                }

            }
        });

        discountEdit = (EditText) findViewById(R.id.et_discount);
        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            // Discount watcher. It always updates discountRate from the text, but applies it to
            // both sale details and recomputes only when the value is between 1 and 100 inclusive.
            // For example, typing 150 applies 1 and then 15, and 150 stays only in the field until
            // focus leaves.
            @Override
            public void input(String content, int start, int before, int count) {
                if (isFirst)
                    return;
                if (content.length() > 0) {
                    discountRate = formatEditTextData(discountEdit, content, FieldLengthLimit.UNIT_PRICE_SCALE);
                    if ((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0) &&
                            (discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                        bigOrderDtl.setDiscountRate(discountRate);
                        smallOrderDtl.setDiscountRate(discountRate);
                        syncPricesAndMoney(discountEdit);
                    }
                }
            }
        });
        // On losing focus the discount is clamped. Empty text becomes 100, below 1 becomes 1,
        // above 100 becomes 100, and an in-range value keeps what the watcher stored. The result
        // is then pushed into both details and the money is recomputed.
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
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
                    bigOrderDtl.setDiscountRate(discountRate);
                    smallOrderDtl.setDiscountRate(discountRate);
                    syncPricesAndMoney(discountEdit);
                }
            }
        });
        // Requests the soft keyboard for the small quantity field after 200 ms, from a Timer
        // thread. By then the field has been given focus in refreshView.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) smallBindNumEdit.getContext()
                                .getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(smallBindNumEdit, 0);
            }
        }, 200);
    }

    /**
     * True only for text that parses as a double not equal to zero. For example, "2" gives true,
     * while "0", "0.00", "-" and "" give false.
     */
    private boolean isNonZeroNumber(String content) {
        try {
            return Double.parseDouble(content) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Writes the clamped discount string resource into the field and moves the cursor to the end.
     * The setText also fires the discount watcher.
     */
    private void setDiscountText(int p) {
        discountEdit.setText(getString(p));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }

    /**
     * Keeps the two unit prices linked when priceChangeByLuQty is on, reconciles the discount
     * rates, then computes each unit's discounted money and the displayed total. The id of the
     * edited field decides which price is converted.
     */
    private void syncPricesAndMoney(EditText et) {
        switch (et.getId()) {
            case R.id.et_price_big:
                // Big price divided by luQty becomes the small price. For example, 24.00 per case
                // with luQty 12 gives 2.00 per piece. Writing the small field also fires the
                // small-price watcher.
                if (priceChangeByLuQty && bigOrderDtl != null &&
                        luQty.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal salePrice = NumberUtils.divide(bigOrderDtl.getSalePrice(), luQty);
                    if (smallOrderDtl != null) {
                        smallOrderDtl.setSalePrice(salePrice);
                    }
                    smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(salePrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                break;
            case R.id.et_price_small:
                // Small price times luQty becomes the big price. For example, 2.00 with luQty 12
                // gives 24.00. Skipped when luQty is not positive.
                if (priceChangeByLuQty && smallOrderDtl != null &&
                        luQty.compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal salePrice = NumberUtils.multiply(smallOrderDtl.getSalePrice(), luQty);
                    if (bigOrderDtl != null) {
                        bigOrderDtl.setSalePrice(salePrice);
                    }
                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(salePrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                break;
            default:
                break;
        }

        // If only one detail has a discount rate, it is copied to the other. If neither has one,
        // both get 100, so the money formula below always has a rate to use.
        if (bigOrderDtl.getDiscountRate() != null && smallOrderDtl.getDiscountRate() == null) {
            smallOrderDtl.setDiscountRate(bigOrderDtl.getDiscountRate());
        } else if (bigOrderDtl.getDiscountRate() == null && smallOrderDtl.getDiscountRate() != null) {
            bigOrderDtl.setDiscountRate(smallOrderDtl.getDiscountRate());
        } else if (bigOrderDtl.getDiscountRate() == null && smallOrderDtl.getDiscountRate() == null) {
            bigOrderDtl.setDiscountRate(new BigDecimal(100));
            smallOrderDtl.setDiscountRate(new BigDecimal(100));
        }

        //大小单位销售的是整箱还是零散
        BigDecimal bigMoney = NumberUtils.multiply(NumberUtils.multiply(bigOrderDtl.getSalePrice(), bigOrderDtl.getSaleQty()),
                NumberUtils.divide(bigOrderDtl.getDiscountRate(), new BigDecimal(100)));
        BigDecimal smallMoney = NumberUtils.multiply(NumberUtils.multiply(smallOrderDtl.getSalePrice(), smallOrderDtl.getSaleQty()),
                NumberUtils.divide(smallOrderDtl.getDiscountRate(), new BigDecimal(100)));

        BigDecimal money = NumberUtils.add(bigMoney, smallMoney);
        // When FieldLengthLimit reports the total as over its maximum, the displayed total is
        // replaced with the cap and a toast is shown. The per-detail money set below stays
        // uncapped.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9999999999999.99);
            ToastUtils.showShort(R.string.toast_money_beyond_max);

        }
        moneyText.setText(NumberFormatUtils.formatToGroupDecimal(money));

        bigOrderDtl.setMoney(bigMoney);
        smallOrderDtl.setMoney(smallMoney);
    }

    /**
     * Reads the launch extras, sets return mode and order type, fills the form through
     * refreshView, and then starts the async recent-price and stock loads. The "billing" extra has
     * to be present, because its commonType is read without a null check.
     */
    private void initData() {
        // 加载从前一个界面传过来的订单货品
        Intent intent = getIntent();
        billing = (Billing) intent.getSerializableExtra("billing");
        if (billing.getCommonType() == 41) {
            commonType = 41;
            // 设置为退货模式
            returnMode = true;
            // 加载退货原因
            loadReturnGoodsReason();
            // 显示"退货原因"一栏
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }
        // An explicit orderType extra wins. Without one, the order type follows returnMode.
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        if (orderType == null) {
            if (returnMode) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
        }
        priceChangeEnabled = intent.getBooleanExtra("enable_price_change", true);
        String customerId = intent.getStringExtra("customer_id");
        String warehouseId = intent.getStringExtra("delivery_warehouse");
        goodsVo = (GoodsVo) intent.getSerializableExtra("goods");
        record = (Record) intent.getSerializableExtra("record");
        orderGoodsQty1 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty1");
        orderGoodsQty2 = (OrderUtils.OrderGoodsQty) intent.getSerializableExtra("order_goods_qty2");

        truckSale = intent.getBooleanExtra("is_truck_sale", false);
        isAllowableNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory", false);
        isAllowableNegativeCarQty = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
        // The Intent's discount is only a fallback. refreshView uses a detail's stored rate first.
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        // Runs while isFirst is still true, so the text it sets does not feed back into the
        // details.
        refreshView();
        // Needs goodsVo with an id, which refreshView may have just built from the billing. luQty
        // is set here, after the fill, and falls back to 1.
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getId())) {
            // 加载最新价格
            loadRecentPrice(customerId);
            luQty = goodsVo.getLuQty() != null ? goodsVo.getLuQty() : BigDecimal.ONE;
        }
        // From here on, every edit, including those made by async callbacks, goes through the
        // watchers.
        isFirst = false;
        // The remark comes from the big sale detail if present, otherwise from the small one.
        if (billing != null && billing.getOrderDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlBig().getRemark()));
        } else if (billing != null && billing.getOrderDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(billing.getOrderDtlSmall().getRemark()));

        }
        // Truck sales hide the available-quantity row and skip its load. Otherwise goodsVo must be
        // non-null, because its id is read directly.
        if (truckSale) {
            findViewById(R.id.layout_sale_qty).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_sale_qty).setVisibility(View.VISIBLE);
            // 加载可用库存
            loadAvailableQty(goodsVo.getId(), ObjectUtils.toString(warehouseId));
        }
        // Price editability is applied only outside return mode, using the priceChangeEnabled
        // extra.
        if (commonType != 41 && !returnMode) {
            if (priceChangeEnabled) {
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                smallPriceEdit.setBackgroundResource(R.drawable.et_frame_gray);
                bigPriceEdit.setFocusable(true);
                smallPriceEdit.setFocusable(true);
            } else {
                bigPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                smallPriceEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                bigPriceEdit.setFocusable(false);
                smallPriceEdit.setFocusable(false);
            }
        }
    }

    /**
     * Asks for the recent price of this single goods item for the customer, in both units. On
     * success the first returned entry fills the two recent-price texts. A null price shows the
     * "no recent price" text and hides that unit label. A non-success status leaves the sale
     * prices written by refreshView in place.
     */
    private void loadRecentPrice(String customerId) {
        final List<String> goodsIds = new ArrayList<>();
        goodsIds.add(goodsVo.getId());
        // 新建一个LoadGoodsRecentPriceListAsyncTask对象
        LoadGoodsRecentPriceListAsyncTask task =
                new LoadGoodsRecentPriceListAsyncTask(this, goodsIds, customerId, goodsVo.getUnit(), goodsVo.getLuUnit(), false);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsRecentPriceListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsRecentPriceListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        // 显示最近单价
                        if (CollectionUtils.isNotEmpty(result.getGoodsRecentPrices())) {
                            GoodsRecentPriceVo v = result.getGoodsRecentPrices().get(0);
                            BigDecimal luRecentPrice = v.getRecentLuPrice();
                            BigDecimal recentPrice = v.getRecentPrice();
                            if (luRecentPrice == null) {
                                recentPriceBigText.setText(R.string.recent_price_null);
                                recentPriceUnitBigText.setVisibility(View.GONE);
                            } else {
                                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(luRecentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                recentPriceUnitSmallText.setVisibility(View.VISIBLE);
                            }
                            if (recentPrice == null) {
                                recentPriceSmallText.setText(R.string.recent_price_null);
                                recentPriceUnitSmallText.setVisibility(View.GONE);
                            } else {
                                recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(recentPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                                recentPriceUnitSmallText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            recentPriceBigText.setText(R.string.recent_price_null);
                            recentPriceSmallText.setText(R.string.recent_price_null);
                            recentPriceUnitBigText.setVisibility(View.GONE);
                            recentPriceUnitSmallText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    recentPriceBigText.setText(R.string.recent_price_null);
                    recentPriceSmallText.setText(R.string.recent_price_null);
                    recentPriceUnitBigText.setVisibility(View.GONE);
                    recentPriceUnitSmallText.setVisibility(View.GONE);
                }
            }
        });
        task.execute();
    }

    /**
     * Loads available stock for the goods in the given warehouse. The value is stored in small
     * units and, when luQty is positive, shown split into whole big units and remaining small
     * units.
     */
    private void loadAvailableQty(String goodsId, String warehouseId) {
        LoadGoodsAvailableQtyAsyncTask loadAvailableQtyAsyncTask = new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, warehouseId);
        loadAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        // 显示可用库存
                        Map<String, Object> map = result.getGoods();
                        if (map != null && map.size() > 0) {
                            if (map.get("availableQty") != null) {
                                BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(map.get("availableQty")));
                                NewPlaceOrderUnitActivity.this.availableQty = availableQty;
                                if (goodsVo != null && goodsVo.getLuQty() != null && goodsVo.getLuQty().compareTo(BigDecimal.ZERO) == 1) {
                                    // divideAndRemainder splits the small-unit total. For example,
                                    // 50 with luQty 12 gives 4 big and 2 small. With a missing or
                                    // zero luQty the value is still stored but the texts are left
                                    // unchanged.
                                    BigDecimal[] bigDecimals = availableQty.divideAndRemainder(goodsVo.getLuQty());
                                    saleQtyBigText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimals[0]));
                                    saleQtySmallText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimals[1]));
                                }
                            } else {
                                saleQtyBigText.setText(R.string.sale_qty_null);
                                saleQtySmallText.setText(R.string.sale_qty_null);
                            }
                        } else {
                            saleQtyBigText.setText(R.string.sale_qty_null);
                            saleQtySmallText.setText(R.string.sale_qty_null);
                        }
                    }
                } else {
                    saleQtyBigText.setText(R.string.sale_qty_null);
                    saleQtySmallText.setText(R.string.sale_qty_null);
                }
            }
        });
        loadAvailableQtyAsyncTask.execute();
    }

    /**
     * Fills the form from goodsVo and the billing. When no goods was passed, a GoodsVo is first
     * built from the billing's order detail, so the rest of the screen can treat both launch paths
     * the same way.
     */
    private void refreshView() {
        // 没有传入商品时，由单据的订单明细构造商品对象
        if (goodsVo == null && billing != null && billing.haveData()) {
            OrderDtlVo dtlVo = billing.getOrderDtl();
            goodsVo = new GoodsVo();
            goodsVo.setId(dtlVo.getGoods());
            goodsVo.setName(dtlVo.getGoodsName());
            goodsVo.setHasStockDtl(dtlVo.getHasStockDtl());
            goodsVo.setOrderQty(dtlVo.getOrderQty());
            goodsVo.setLuOrderQty(dtlVo.getLuOrderQty());
            goodsVo.setQty(dtlVo.getQty());
            goodsVo.setLuQty(dtlVo.getLuQty());
            goodsVo.setPrice(dtlVo.getPrice());
            goodsVo.setLuPrice(dtlVo.getLuPrice());
            goodsVo.setUnit(dtlVo.getUnit());
            goodsVo.setLuUnit(dtlVo.getLuUnit());
            goodsVo.setCategoryName(dtlVo.getCategoryName());
            goodsVo.setBrandName(dtlVo.getBrandName());
            goodsVo.setSpec(dtlVo.getSpec());
            goodsVo.setCode(dtlVo.getCode());
            goodsVo.setBarcode(dtlVo.getBarcode());
            goodsVo.setHeaderImageUrl(dtlVo.getHeaderImageUrl());
            goodsVo.setEnableMultiUnit(dtlVo.getEnableMultiUnit());
            goodsVo.setMinSalePrice(dtlVo.getMinSalePrice());
            goodsVo.setMaxSalePrice(dtlVo.getMaxSalePrice());

        }
        if (goodsVo != null) {
            // 商品名字
            goodsNameText.setText(ObjectUtils.toString(goodsVo.getName()));
            // 商品类别/品牌/规格
            typeBrandSpecText.setText(getTypeBrandSpec());
            // An empty Record stands in when none was passed, so the stock detail lookups below
            // have an object to call.
            if (record == null) {
                record = new Record();
            }
            TextView qty1TitleText = (TextView) findViewById(R.id.tv_qty1);
            TextView qty2TitleText = (TextView) findViewById(R.id.tv_qty2);
            // Titles and figures for the two quantity rows come from OrderUtils, driven by
            // orderGoodsQty1 and orderGoodsQty2 and by truck-sale mode.
            qty1TitleText.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty1, truckSale));
            qty2TitleText.setText(OrderUtils.getOrderGoodsQtyResID(orderGoodsQty2, truckSale));
            qty1BigText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty1, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), goodsVo.getLuQty(), record.getOrderStockDtlBig(), true));
            qty1SmallText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty1, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), goodsVo.getLuQty(), record.getOrderStockDtlSmall(), false));
            qty2BigText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty2, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), goodsVo.getLuQty(), record.getOrderStockDtlBig(), true));
            qty2SmallText.setText(OrderUtils.getOrderGoodsQtyText(orderGoodsQty2, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), goodsVo.getLuQty(), record.getOrderStockDtlSmall(), false));


            if (billing != null) {
                // 单价
                bigOrderDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                recentPriceBigText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                bigPriceEdit.setText(getEtText(bigOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // Minus signs are stripped only from the displayed quantity. Because isFirst
                // blocks the watchers, the detail keeps its stored sign until the user edits the
                // field.
                String bigBindNumStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getSaleQty());
                if (bigBindNumStr != null) {
                    bigBindNumStr = bigBindNumStr.replace("-", "");
                }
                bigBindNumEdit.setText(getEtText(bigBindNumStr));

                smallOrderDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                recentPriceSmallText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                smallPriceEdit.setText(getEtText(smallOrderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                String smallBindNumStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getSaleQty());
                if (smallBindNumStr != null) {
                    smallBindNumStr = smallBindNumStr.replace("-", "");
                }
                smallBindNumEdit.setText(getEtText(smallBindNumStr));
                // The small quantity field gets focus, which the delayed keyboard request in
                // initEditText relies on.
                smallBindNumEdit.requestFocus();

                // The discount shown comes from the big detail if set, then the small detail,
                // otherwise the current discountRate, which is then written into both. The value
                // chosen also becomes originalDiscountRate.
                if (bigOrderDtl.getDiscountRate() != null) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigOrderDtl.getDiscountRate()));
                    discountRate = bigOrderDtl.getDiscountRate();
                    originalDiscountRate = bigOrderDtl.getDiscountRate();
                } else if (smallOrderDtl.getDiscountRate() != null) {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallOrderDtl.getDiscountRate()));
                    discountRate = smallOrderDtl.getDiscountRate();
                    originalDiscountRate = smallOrderDtl.getDiscountRate();
                } else {
                    discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discountRate));
                    originalDiscountRate = discountRate;
                    bigOrderDtl.setDiscountRate(discountRate);
                    smallOrderDtl.setDiscountRate(discountRate);
                }


                // 如果是退货模式
                if ((commonType == 41)
                        || (commonType == 2 && returnMode)) {
                    TextView bindNumText = (TextView) findViewById(R.id.tv_bind_num);
                    bindNumText.setText(R.string.return_num);
                    findViewById(R.id.layout_qty1).setVisibility(View.GONE);
                    findViewById(R.id.layout_qty2).setVisibility(View.GONE);
                }
                // Gift details follow the same pattern: the billing's gift or a default from
                // goodsVo, shown unsigned and blank when zero.
                bigGiftDtl = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
                String giftNumStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getSaleQty());
                if (giftNumStr != null) {
                    giftNumStr = giftNumStr.replace("-", "");
                }
                bigGiftEdit.setText(getEtText(giftNumStr));

                smallGiftDtl = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
                String smallGiftNumStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getSaleQty());
                if (smallGiftNumStr != null) {
                    smallGiftNumStr = smallGiftNumStr.replace("-", "");
                }
                smallGiftEdit.setText(getEtText(smallGiftNumStr));
                // The initial total is the stored money of both details times the chosen rate over
                // 100. Dividing by 100 always terminates, so the plain BigDecimal divide cannot
                // throw here.
                BigDecimal money = NumberUtils.add(bigOrderDtl.getMoney(), smallOrderDtl.getMoney());
                if (bigOrderDtl.getDiscountRate() != null) {
                    // 应付金额
                    money = NumberUtils.multiply(money, bigOrderDtl.getDiscountRate()).divide(new BigDecimal(100));
                } else if (smallOrderDtl.getDiscountRate() != null) {
                    // 应付金额
                    money = NumberUtils.multiply(money, smallOrderDtl.getDiscountRate()).divide(new BigDecimal(100));
                } else {
                    // 应付金额
                    money = NumberUtils.multiply(money, discountRate).divide(new BigDecimal(100));
                }
                moneyText.setText(NumberFormatUtils.formatToGroupDecimal(money));
                //单位显示
                setShowUnit(bigOrderDtl.getSaleUnit(), smallOrderDtl.getSaleUnit());
            }
        }
    }

    /**
     * 控制控件是否显示，控件单位
     */
    public void setShowUnit(String BigUnitStr, String SmallUnitStr) {
        // 金钱单位
        priceUnitBigText.setText(R.string.yuan);
        // Writes the big-unit name into each big-unit label and appends "/unit" to the price
        // label. With an empty unit name the labels keep their layout text and the price label
        // shows only the currency.
        if (StringUtils.isNotEmpty(BigUnitStr)) {
            qty1UnitBigText.setText(BigUnitStr);
            qty2UnitBigText.setText(BigUnitStr);
            saleQtyUnitBigText.setText(BigUnitStr);
            bindNumUnitBigText.setText(BigUnitStr);
            giftUnitBigText.setText(BigUnitStr);
            recentPriceUnitBigText.setText(getString(R.string.yuan) + "/" + BigUnitStr);
            priceUnitBigText.append("/" + BigUnitStr);
        }
        // 金钱单位
        priceUnitSmallText.setText(R.string.yuan);
        // Same as above for the small unit.
        if (StringUtils.isNotEmpty(SmallUnitStr)) {
            qty1UnitSmallText.setText(SmallUnitStr);
            qty2UnitSmallText.setText(SmallUnitStr);
            saleQtyUnitSmallText.setText(SmallUnitStr);
            bindNumUnitSmallText.setText(SmallUnitStr);
            giftUnitSmallText.setText(SmallUnitStr);
            recentPriceUnitSmallText.setText(getString(R.string.yuan) + "/" + SmallUnitStr);
            priceUnitSmallText.append("/" + SmallUnitStr);
        }
    }

    private void initClick() {
        setViewClickListener(R.id.tv_confirm, this); // 确认按钮
        setViewClickListener(R.id.btn_cancel, this); // 取消按钮
        setViewClickListener(R.id.btn_confirm, this); // 确定按钮
        // The return-reason row is registered for clicks even when it is hidden outside return
        // mode.
        setViewClickListener(R.id.tr_return_goods_reason, this);// 选择退货原因
    }

    // ----------------------------------------------------------
    private boolean truckSale;          //车销


    // ---------------- 加载系统配置------------------------------------------
    private void loadSettingDetail(final Setting.Code settingCode) {
        // Loads one setting asynchronously. Its callback either sets priceChangeByLuQty, or sets
        // useDiscountRate and shows or hides the discount row. A failed status or a null result
        // shows a message, and the loading dialog is dismissed on every path through the callback.
        // A null Setting leaves the defaults.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            switch (settingCode) {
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
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(NewPlaceOrderUnitActivity.this, result, Common.LOAD);
                    }
                } else {
                    // 未获取到操作结果
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(NewPlaceOrderUnitActivity.this, null,
                            R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 加载退货原因
     */
    public void loadReturnGoodsReason() {
        // Fetches the return reason list and hands it to settingSelector. A null result is
        // ignored, and a failed status is reported through AsyncTaskUtils.
        LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {

            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                if (result == null) {
                    return;
                }
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    returnReasons = result.getReturnReasons();
                    settingSelector();
                } else {
                    AsyncTaskUtils.handleMessage(NewPlaceOrderUnitActivity.this, result, Common.LOAD);
                }
            }
        });
        task.execute();
    }

    /**
     * 设置选择器
     */
    public void settingSelector() {
        // With at least one reason, the first one becomes the default text and each reason becomes
        // a SelectorObject. The selectorObject field is reused as the loop temporary. When
        // commonType is 2, the reason stored on the big detail, or else the small one, replaces
        // the default.
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            reasonSelectorObjects = new ArrayList<>();
            // 第一个默认为退货原因的值
            returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
            int size = returnReasons.size();
            for (int i = 0; i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                reasonSelectorObjects.add(selectorObject);
            }

            if (commonType == 2) {
                if (bigOrderDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(bigOrderDtl.getReturnReason()));
                } else if (smallOrderDtl != null) {
                    returnReasonText.setText(ObjectUtils.toString(smallOrderDtl.getReturnReason()));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The cancel button finishes with no result, so the caller's billing is left as it was.
        switch (v.getId()) {
            case R.id.btn_cancel: // 取消
                finish();
                break;

            case R.id.et_price_big:
            case R.id.et_price_small:
                // Clicking a price field only shows a toast when price changes are disabled.
                // Otherwise the click just lets the field take input.
                if (!priceChangeEnabled) {
                    ToastUtils.showLong(R.string.toast_this_goods_not_update_price);
                }
                break;
            // 显示退货原因页面
            case R.id.tr_return_goods_reason:
                // The current reason text is passed so the selector can mark it. The choice
                // returns through onActivityResult with Common.RETURN_GOODS_REASON.
                startReasonSelector(R.string.title_select_return_goods_reason, returnReasonText.getText().toString(),
                        reasonSelectorObjects, Common.RETURN_GOODS_REASON);
                break;
            case R.id.btn_confirm:
            case R.id.tv_confirm: {
                // The return branch copies the reason text onto both details and skips the
                // zero-price checks used for sales.
                if ((commonType == 41) || returnMode) {
                    if (bigOrderDtl != null) {
                        bigOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
                    }
                    if (smallOrderDtl != null) {
                        smallOrderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
                    }
                } else {
                    // For a sale, a non-zero quantity with a zero price blocks confirm and names
                    // the goods. The small unit is checked first, then the big unit.
                    if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                        if (!NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                            ToastUtils.showLong(getString(R.string.goods)
                                    + "“"
                                    + ObjectUtils.toString(smallOrderDtl
                                    .getGoodsName()) + "”"
                                    + getString(R.string.dialog_price_zero1));
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                    }
                    if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())
                            && !NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(bigOrderDtl.getGoodsName()) + "”"
                                + getString(R.string.dialog_lu_price_zero1));
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                }
                // A discount outside 1 to 100 blocks confirm, even if the focus listener has not
                // yet clamped it.
                if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1 ||
                        NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                    ToastUtils.showShort(R.string.discount_tips);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (bigOrderDtl != null) {
                    bigOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
                }
                if (smallOrderDtl != null) {
                    smallOrderDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
                }
                // The details are flagged as having an updated discount when originalDiscountRate
                // is non-zero and differs from the current rate. For example, opening at 100 and
                // confirming at 90 sets the flag on both.
                if (bigOrderDtl.getDiscountRate() != null) {
                    if (NumberUtils.isNotZero(originalDiscountRate) && originalDiscountRate.compareTo(bigOrderDtl.getDiscountRate()) != 0) {
                        bigOrderDtl.setIsUpateDiscountRate(true);
                        smallOrderDtl.setIsUpateDiscountRate(true);
                    }
                } else if (smallOrderDtl.getDiscountRate() != null) {
                    if (NumberUtils.isNotZero(originalDiscountRate) && originalDiscountRate.compareTo(smallOrderDtl.getDiscountRate()) != 0) {
                        bigOrderDtl.setIsUpateDiscountRate(true);
                        smallOrderDtl.setIsUpateDiscountRate(true);
                    }
                }
                // Totals are counted in small units. For example, 2 cases × luQty 12 + 3 pieces =
                // 27, and 1 gift case gives 12 more, so 39 is compared with the stock limits
                // below.
                BigDecimal bigQty = NumberUtils.multiply(bigOrderDtl.getSaleQty(), goodsVo.getLuQty());
                BigDecimal qty = NumberUtils.add(bigQty, smallOrderDtl.getSaleQty());
                //溢出判断时,赠品数量也要加上
                BigDecimal giftqty = NumberUtils.add(
                        NumberUtils.multiply(bigGiftDtl != null ? bigGiftDtl.getSaleQty() : BigDecimal.ZERO, goodsVo.getLuQty()),
                        smallGiftDtl != null ? smallGiftDtl.getSaleQty() : BigDecimal.ZERO);


                // Truck sales without negative inventory compare order plus gifts with the goods
                // quantity on hand. When commonType is 2, the goods' order quantity is added to
                // that limit. Owe-goods orders skip this check.
                if (!orderType.equals(Order.Type.oweGoodsOrder)) {
                    if (truckSale && !isAllowableNegativeInventory) {
                        if (smallOrderDtl.getSaleQty() == null) {
                            smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                        }
                        if (bigOrderDtl.getSaleQty() == null) {
                            bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                        }
                        // 判断是否允许负数销售，不允许则判断车上现存量是否小于订货量，小于则给出提示并return
                        BigDecimal qty2 = goodsVo.getQty();
                        if (commonType == 2) {
                            qty2 = NumberUtils.add(goodsVo.getQty(), goodsVo.getOrderQty());
                        }
                        if (NumberUtils.greaterThan(
                                NumberUtils.add(qty, giftqty), qty2)) {
                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                    }
                }
                // Non-truck sales without permission to exceed stock compare the same total with
                // availableQty. When commonType is 2, the goods' order quantity is added to that
                // limit.
                if (!truckSale && !isAllowableNegativeCarQty) {
                    if (smallOrderDtl.getSaleQty() == null) {
                        smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                    }
                    if (bigOrderDtl.getSaleQty() == null) {
                        bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                    }
                    BigDecimal availableQty = NewPlaceOrderUnitActivity.this.availableQty;
                    if (commonType == 2) {
                        availableQty = NumberUtils.add(NewPlaceOrderUnitActivity.this.availableQty, goodsVo.getOrderQty());
                    }
                    if (NumberUtils.greaterThan(NumberUtils.add(qty, giftqty),
                            availableQty)) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                }
                // With the discount feature off, both sale details are stored at 100, which means
                // no discount.
                if (bigOrderDtl != null) {
                    // 如果不使用折扣率,那么使用100，相当于一折都不打
                    if (!useDiscountRate) {
                        bigOrderDtl.setDiscountRate(new BigDecimal(100));
                    }
                }
                if (smallOrderDtl != null) {
                    if (!useDiscountRate) {
                        smallOrderDtl.setDiscountRate(new BigDecimal(100));
                    }
                }
                // The launching Intent is reused as the result, so the caller gets back its own
                // extras plus the updated billing.
                Intent intent = getIntent();
                saveOrderDtls();
                intent.putExtra("billing", billing);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * When billingQtyChange is on, whole big units found in the small sale and small gift
     * quantities are moved into the big quantity. For example, 27 small with luQty 12 becomes 2
     * more big and 3 small. Each detail with a non-zero quantity is then set on the billing, and
     * the rest are removed.
     */
    private void saveOrderDtls() {
        if (smallOrderDtl != null && billingQtyChange) {
            if (NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
                BigDecimal[] bigDecimals = smallOrderDtl.getSaleQty().divideAndRemainder(goodsVo.getLuQty());
                if (bigOrderDtl != null) {
                    bigOrderDtl.setSaleQty(NumberUtils.add(bigOrderDtl.getSaleQty(), bigDecimals[0]));
                    smallOrderDtl.setSaleQty(bigDecimals[1]);
                } else {
                    // With no big detail, a bare OrderDtlVo holding only the carried quantity is
                    // created.
                    bigOrderDtl = new OrderDtlVo();
                    bigOrderDtl.setSaleQty(bigDecimals[0]);
                    smallOrderDtl.setSaleQty(bigDecimals[1]);
                }
            }

        }
        if (smallGiftDtl != null && billingQtyChange) {
            if (NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {

                BigDecimal[] bigDecimals = smallGiftDtl.getSaleQty().divideAndRemainder(goodsVo.getLuQty());

                if (bigGiftDtl != null) {
                    bigGiftDtl.setSaleQty(NumberUtils.add(bigGiftDtl.getSaleQty(), bigDecimals[0]));
                    smallGiftDtl.setSaleQty(bigDecimals[1]);
                } else {
                    bigGiftDtl = new OrderDtlVo();
                    bigGiftDtl.setSaleQty(bigDecimals[0]);
                    smallGiftDtl.setSaleQty(bigDecimals[1]);
                }
            }

        }
        // A big or small sale detail with zero quantity is removed from the billing rather than
        // saved.
        if (NumberUtils.isNotZero(bigOrderDtl.getSaleQty())) {
            billing.setOrderDtlBig(bigOrderDtl);
        } else {
            billing.removeOrderDtlBig();
        }
        if (NumberUtils.isNotZero(smallOrderDtl.getSaleQty())) {
            billing.setOrderDtlSmall(smallOrderDtl);
        } else {
            billing.removeOrderDtlSmall();
        }
        // Gift details are saved only when present and non-zero, and removed otherwise.
        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getSaleQty())) {

            billing.setGiftBig(bigGiftDtl);
        } else {
            billing.removeGiftBig();
        }
        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getSaleQty())) {
            billing.setGiftSmall(smallGiftDtl);
        } else {
            billing.removeGiftSmall();
        }
    }

    public String getTypeBrandSpec() {
        // Joins category, brand and spec with "/", skipping empty parts and dropping a trailing
        // slash. For example, category "A" and brand "B" with no spec give "A/B", brand only gives
        // "B", and nothing gives "".
        String s = "";
        if (StringUtils.isNotEmpty(goodsVo.getCategoryName())) {
            s = goodsVo.getCategoryName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getBrandName())) {
            s += goodsVo.getBrandName() + "/";
        }
        if (StringUtils.isNotEmpty(goodsVo.getSpec())) {
            s += goodsVo.getSpec();
        } else if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * 获取编辑框的显示文本
     *
     * @param num 输入的数字
     * @return String 要填入编辑框的字符串
     */
    public String getEtText(BigDecimal num, int... scales) {
        // A zero number gives an empty string, so the field shows blank instead of 0. Otherwise
        // the number is formatted with any scale passed in.
        return NumberUtils.isNotZero(num) ? NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(num, scales)
                : "";
    }

    /**
     * 获取编辑框的显示文本
     *
     * @param num 输入的数字
     * @return String 要填入编辑框的字符串
     */
    public String getEtText(String num) {
        // String form of the same rule: a string that NumberUtils treats as zero becomes empty,
        // and any other string is returned unchanged.
        return NumberUtils.isNotZero(num) ? num : "";
    }

    /**
     * 启动筛选页面
     *
     * @param title      标题
     * @param name       对应标题的值
     * @param selectorId 标识类型，用来判断是哪个筛选对象的请求
     */
    private void startReasonSelector(int title, String name, ArrayList<SelectorObject> selectorObject,
                                     int selectorId) {
        // Opens the shared selector screen with the title, current value and options. The request
        // code tells onActivityResult which selection came back.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorObject);
        startActivityForResult(intent, selectorId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the return-reason request with a non-null name changes the
        // reason text.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == Common.RETURN_GOODS_REASON) {
                if (name != null) {
                    returnReasonText.setText(name);
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports each key press to the tracing agent, then falls through to the default key
        // handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Restart, resume, start and stop wrap the framework callbacks with the tracing agent's
        // begin, end and state calls and add no other behaviour.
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
