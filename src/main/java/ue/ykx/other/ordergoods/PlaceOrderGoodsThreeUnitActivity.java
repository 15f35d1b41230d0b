/*
 * Edits one goods line of a purchase order: a price, quantity and gift quantity for each of up to
 * three units (big, center, small), plus a discount rate and a remark. initData reads the goods,
 * the order and flags from the launching Intent, and refreshView binds six detail objects to the
 * fields while isFirst keeps the text watchers silent. Each later edit writes into its detail and
 * calls updatePriceAndMoney, which may rescale other units' prices by the conversion rates and
 * recomputes the total money. confirm validates, fillPurchaseDtls may re-split quantities and
 * attaches or removes details, and the order returns with RESULT_OK.
 */
package ue.ykx.other.ordergoods;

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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.BossPurchase;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * Holds the editing state for one order line: six detail objects (goods and gift for each unit),
 * the conversion rates, and flags that decide price propagation and quantity re-splitting. An
 * order must arrive in the purchase extra for the details to be bound before any edit reaches the
 * watchers.
 */
@NBSInstrumented
public class PlaceOrderGoodsThreeUnitActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Header confirm action, made visible in findViews; a tap reaches confirm() through onClick.
     */
    private TextView confirmView;
    private TextView goodsNameView;
    /**
     * Receives getTypeBrandSpec(), the non-empty category, brand and spec joined by slashes.
     */
    private TextView typeBrandSpecView;

    /**
     * Prefilled from the remark of the first existing goods detail (big, then center, then small);
     * on a successful confirm its text is copied into every non-null goods and gift detail.
     */
    private EditText remarkEdit;
    /**
     * Goods from the intent; supplies the sale mode that picks the visible columns and price
     * rules, the quantity shown in the unit views, and the conversion rates luQty and midQty.
     */
    private GoodsVo goods;

    /**
     * Unit headers; setShowPriceUnit replaces their text with the detail's unit name and a size
     * tag, and refreshView hides whole columns depending on the sale mode.
     */
    private TextView bigUnitView;
    private TextView centerUnitView;
    private TextView smallUnitView;

    //大单价
    private EditText bigPriceEdit;
    //中单价
    private EditText centerPriceEdit;
    //小单价
    private EditText smallPriceEdit;
    //金额
    private EditText moneyEdit;
    //折扣
    private EditText discountEdit;

    //大赠品数量
    private EditText bigGiftEdit;
    //中赠品数量
    private EditText centerGiftEdit;
    //小赠品数量
    private EditText smallGiftEdit;

    //大订货商品
    private PurchaseDtlVo bigPurchaseDtl;
    //大订货赠品
    private PurchaseDtlVo bigGiftDtl;
    //中订货商品
    private PurchaseDtlVo centerPurchaseDtl;
    //中订货赠品
    private PurchaseDtlVo centerGiftDtl;
    //小订货商品
    private PurchaseDtlVo smallPurchaseDtl;
    //小订货赠品
    private PurchaseDtlVo smallGiftDtl;

    //大数量
    private EditText bigQtyEdit;
    //中数量
    private EditText centerQtyEdit;
    //小数量
    private EditText smallQtyEdit;
    /**
     * Show the goods' quantity broken into big, center and small units by refreshView; without a
     * usable conversion rate they keep the plain size captions.
     */
    private TextView bigQtyView;
    private TextView centerQtyView;
    private TextView smallQtyView;

    /**
     * Order being edited; its existing details are edited in place and, after fillPurchaseDtls
     * attaches or removes each one, it is put back into the result intent.
     */
    private BossPurchase purchase;
    //价格是否可修改
    private boolean enablePriceChange = true;
    // 初始化填充数据时不处理输入监听
    private boolean isFirst = true;
    /**
     * 折扣率
     */
    private BigDecimal discountRate = new BigDecimal(100);

    /**
     * 是不是跟据换算率改变单价
     */
    private boolean priceChangeByLuQty = false;
    /**
     * 是不是使用折扣率
     */
    private boolean useDiscountRate = false;
    // 是否正在下单
    private boolean isOrderPlacing = false;

    /**
     * Small units per big unit: refreshView divides the quantity by it and updatePriceAndMoney
     * divides or multiplies prices by it. Stays ONE unless the goods has a non-empty id.
     */
    private BigDecimal luQty = BigDecimal.ONE;
    /**
     * Small units per center unit, applied to the remainder left after dividing by luQty; stays
     * ONE unless the goods has a non-empty id.
     */
    private BigDecimal midQty = BigDecimal.ONE;

    //是否开启订货商品数量更改(开启时按换算率重新拆分大、中、小数量)
    private boolean billingGoodsQuantityChange = false;
    /**
     * Set from the borrowing extra; when true the whole gift section is hidden in initData.
     */
    private Boolean borrowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Instrumentation calls bracket creation: tracing starts first and activityCreateEndIns
        // runs after all setup, including starting the asynchronous setting request.
        NBSTraceEngine.startTracing(getClass().getName());
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_purchase_three_unit);

        // Read before the views are set up; when true, fillPurchaseDtls converts goods and gift
        // quantities to small units and re-splits them by the conversion rates before saving.
        billingGoodsQuantityChange = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);

        // initView must run first: it finds the fields and attaches the watchers, and initData
        // then fills those fields while isFirst is still true so the watchers ignore the initial
        // text.
        initView();
        initData();
        //加载是否根据换算率改价
        loadSettingDetail(Setting.Code.priceChangeByluQty);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        //初始化主题
        setTitle(R.string.title_place_order);
        showBackKey();

        initWindow();
        findViews();
        initClick();

        // initEditText both finds the input fields and attaches their listeners; refreshView later
        // writes into these fields, so they must be found here first.
        initEditText();
    }

    private void findViews() {
        //确定
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);
        //商品名信息
        goodsNameView = (TextView) findViewById(R.id.txt_goods_name);
        //商品型号品牌规格
        typeBrandSpecView = (TextView) findViewById(R.id.txt_type_brand_spec);
        //大 中 小 单位
        bigUnitView = (TextView) findViewById(R.id.txt_big_unit);
        centerUnitView = (TextView) findViewById(R.id.txt_center_unit);
        smallUnitView = (TextView) findViewById(R.id.txt_small_unit);
        //大 中 小 数量
        bigQtyView = (TextView) findViewById(R.id.txt_qty_big);
        centerQtyView = (TextView) findViewById(R.id.txt_qty_center);
        smallQtyView = (TextView) findViewById(R.id.txt_qty_small);
    }

    /**
     * Sizes the window to 90 percent of ScreenInfo.WIDTH and centres it both ways, giving the
     * activity a dialog-like layout.
     */
    public void initWindow() {
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ScreenInfo.WIDTH * 0.90);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    /**
     * Finds every input field and wires it: price and quantity fields update their unit's goods
     * detail and call updatePriceAndMoney, gift fields update only the gift detail, and the
     * discount field has a watcher plus a focus listener that clamps the rate. Ends by scheduling
     * the soft keyboard.
     */
    private void initEditText() {
        // 备注框
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        // The money field's watcher does nothing, so typing there changes no detail; money is
        // written only by updatePriceAndMoney and refreshView.
        moneyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
            }
        });
        bigPriceEdit = (EditText) findViewById(R.id.et_price_big);
        bigPriceEdit.setOnClickListener(this);
        // Big price watcher; the center and small price watchers below follow the same steps for
        // their own field and detail.
        bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                // isFirst is true while refreshView or updatePriceAndMoney sets text
                // programmatically, which stops this watcher from writing the formatted value back
                // and re-entering updatePriceAndMoney.
                if (!isFirst) {
                    String text = s;
                    int len = text.length();
                    // Cleared field: the price and money of the big detail become zero and the
                    // money field briefly shows 0 before updatePriceAndMoney recomputes the total
                    // from all three details.
                    if (len <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigPurchaseDtl.setMoney(BigDecimal.ZERO);
                        bigPurchaseDtl.setPurchasePrice(BigDecimal.ZERO);
                        updatePriceAndMoney(bigPriceEdit);
                        return;
                    }
                    // 单价位数限制
                    BigDecimal price = formatEditTextData(bigPriceEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // The parsed value becomes the detail's price before propagation, so
                    // updatePriceAndMoney divides or multiplies from the value just typed.
                    bigPurchaseDtl.setPurchasePrice(price);
                    updatePriceAndMoney(bigPriceEdit);
                }
            }
        });
        centerPriceEdit = (EditText) findViewById(R.id.et_price_center);
        centerPriceEdit.setOnClickListener(this);
        // Same steps as the big price watcher, for the center price and detail.
        centerPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                if (!isFirst) {
                    String text = s;
                    int len = text.length();
                    if (len <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerPurchaseDtl.setMoney(BigDecimal.ZERO);
                        centerPurchaseDtl.setPurchasePrice(BigDecimal.ZERO);
                        updatePriceAndMoney(centerPriceEdit);
                        return;
                    }
                    // 单价位数限制
                    BigDecimal price = formatEditTextData(centerPriceEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    centerPurchaseDtl.setPurchasePrice(price);
                    updatePriceAndMoney(centerPriceEdit);
                }
            }
        });
        smallPriceEdit = (EditText) findViewById(R.id.et_price_small);
        smallPriceEdit.setOnClickListener(this);
        // Same steps for the small price and detail; in updatePriceAndMoney the small case drives
        // both the big and center prices.
        smallPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                if (!isFirst) {
                    String text = s;
                    int len = text.length();
                    if (len <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallPurchaseDtl.setMoney(BigDecimal.ZERO);
                        smallPurchaseDtl.setPurchasePrice(BigDecimal.ZERO);
                        updatePriceAndMoney(smallPriceEdit);
                        return;
                    }
                    // 单价位数限制
                    BigDecimal price = formatEditTextData(smallPriceEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    smallPurchaseDtl.setPurchasePrice(price);
                    updatePriceAndMoney(smallPriceEdit);
                }
            }
        });
        bigQtyEdit = (EditText) findViewById(R.id.et_purchase_num_big);
        // Quantity watcher for the big unit; the center and small watchers repeat it. Quantities
        // only change money, since updatePriceAndMoney has no case for quantity fields and just
        // recomputes the total.
        bigQtyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                if (!isFirst) {
                    String text = s;
                    int len = text.length();
                    // An empty quantity counts as zero for this unit, so its money drops out of
                    // the total.
                    if (len <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigPurchaseDtl.setMoney(BigDecimal.ZERO);
                        bigPurchaseDtl.setPurchaseQty(BigDecimal.ZERO);
                        updatePriceAndMoney(bigQtyEdit);
                        return;
                    }
                    BigDecimal qty = formatEditTextData(bigQtyEdit, text, false);
                    bigPurchaseDtl.setPurchaseQty(qty);
                    updatePriceAndMoney(bigQtyEdit);
                }
            }
        });
        centerQtyEdit = (EditText) findViewById(R.id.et_purchase_num_center);
        centerQtyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                if (!isFirst) {
                    String text = s;
                    int len = text.length();
                    if (len <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerPurchaseDtl.setMoney(BigDecimal.ZERO);
                        centerPurchaseDtl.setPurchaseQty(BigDecimal.ZERO);
                        updatePriceAndMoney(centerQtyEdit);
                        return;
                    }
                    BigDecimal qty = formatEditTextData(centerQtyEdit, text, false);
                    centerPurchaseDtl.setPurchaseQty(qty);
                    updatePriceAndMoney(centerQtyEdit);
                }
            }
        });
        smallQtyEdit = (EditText) findViewById(R.id.et_purchase_num_small);
        smallQtyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                if (!isFirst) {
                    String text = s;
                    int len = text.length();
                    if (len <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallPurchaseDtl.setMoney(BigDecimal.ZERO);
                        smallPurchaseDtl.setPurchaseQty(BigDecimal.ZERO);
                        updatePriceAndMoney(smallQtyEdit);
                        return;
                    }
                    BigDecimal qty = formatEditTextData(smallQtyEdit, text, false);
                    smallPurchaseDtl.setPurchaseQty(qty);
                    updatePriceAndMoney(smallQtyEdit);
                }
            }
        });
        bigGiftEdit = (EditText) findViewById(R.id.et_gift_big);
        // Gift watcher: commas are removed before parsing, gift quantities never touch money, and
        // the current discountRate is stamped on the gift detail each time a non-empty quantity is
        // typed.
        bigGiftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                if (!isFirst) {
                    String text = s.replaceAll(",", "");
                    int len = text.length();
                    // Clearing the field zeroes the gift quantity; fillPurchaseDtls later removes
                    // a gift detail whose quantity is zero from the order.
                    if (len <= 0) {
                        bigGiftDtl.setPurchaseQty(BigDecimal.ZERO);
                        return;
                    }
                    // 位数限制
                    BigDecimal giftQty = formatEditTextData(bigGiftEdit, text, false);
                    bigGiftDtl.setPurchaseQty(giftQty);
                    bigGiftDtl.setDiscountRate(discountRate);
                }
            }
        });
        centerGiftEdit = (EditText) findViewById(R.id.et_gift_center);
        centerGiftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                if (!isFirst) {
                    String text = s.replaceAll(",", "");
                    int len = text.length();
                    if (len <= 0) {
                        centerGiftDtl.setPurchaseQty(BigDecimal.ZERO);
                        return;
                    }
                    // 位数限制
                    BigDecimal giftQty = formatEditTextData(centerGiftEdit, text, false);
                    centerGiftDtl.setPurchaseQty(giftQty);
                    centerGiftDtl.setDiscountRate(discountRate);
                }
            }
        });
        smallGiftEdit = (EditText) findViewById(R.id.et_gift_small);
        smallGiftEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                if (!isFirst) {
                    String text = s.replaceAll(",", "");
                    int len = text.length();
                    if (len <= 0) {
                        smallGiftDtl.setPurchaseQty(BigDecimal.ZERO);
                        return;
                    }
                    // 位数限制
                    BigDecimal giftQty = formatEditTextData(smallGiftEdit, text, false);
                    smallGiftDtl.setPurchaseQty(giftQty);
                    smallGiftDtl.setDiscountRate(discountRate);
                }
            }
        });

        discountEdit = (EditText) findViewById(R.id.et_discount);
        //在折扣率输入的时候
        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s,int start, int before, int count) {
                if (!isFirst) {
                    String text = s;
                    int len = text.length();
                    // Empty text returns at once, leaving discountRate at its last value; the
                    // focus listener turns empty into 100 when focus leaves.
                    if (len <= 0) {
                        return;
                    }
                    // discountRate is assigned before the range check, so an entry such as 150
                    // stays in the field until the focus listener clamps it to 100.
                    discountRate = formatEditTextData(discountEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // 折扣率须在1到100之间
                    if(!((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0)
                            && (discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0))){
                        return;
                    }
                    // The rate goes to the three goods details only; money is recomputed but not
                    // discounted, since updatePriceAndMoney sums price times quantity.
                    bigPurchaseDtl.setDiscountRate(discountRate);
                    centerPurchaseDtl.setDiscountRate(discountRate);
                    smallPurchaseDtl.setDiscountRate(discountRate);
                    updatePriceAndMoney(discountEdit);
                }
            }
        });
        // On focus loss the rate is normalised: empty or above 100 becomes 100, below 1 becomes 1,
        // otherwise the value from the watcher is kept; then it is applied to the goods details
        // and money is recomputed.
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(discountEdit.getText().toString().trim().length() <= 0){
                        discountRate = new BigDecimal(100);
                        // setDiscountText fires the watcher above, which reparses the new text and
                        // applies the same clamped value before this listener applies it again.
                        setDiscountText(R.string.hundred);
                    } else if(NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1){
                        discountRate = BigDecimal.ONE;
                        setDiscountText(R.string.keyboard_one);
                    } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1){
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    }
                    bigPurchaseDtl.setDiscountRate(discountRate);
                    centerPurchaseDtl.setDiscountRate(discountRate);
                    smallPurchaseDtl.setDiscountRate(discountRate);
                    updatePriceAndMoney(discountEdit);
                }
            }
        });
        // Shows the soft keyboard for the small quantity field 200 ms after setup, from a timer
        // thread; the task cancels its own timer, so it runs once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) smallQtyEdit
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(smallQtyEdit, 0);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * 设置折扣文本并把光标移到末尾
     */
    private void setDiscountText(int resId) {
        // Changing the text fires the discount watcher when isFirst is false; moving the cursor to
        // the end lets further typing append.
        discountEdit.setText(getString(resId));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }

    /**
     * Called after any price, quantity or discount edit. For price fields, when priceChangeByLuQty
     * is on and the rates are positive, recomputes the other visible units' prices from the edited
     * one and writes them into goods and gift details and fields; then sums price times quantity
     * of the three goods details into the money field. Entire and spare-parts sales get no
     * propagation.
     */
    private void updatePriceAndMoney(EditText view) {
        // Raised while other price fields are set below so their watchers skip; otherwise each
        // setText would call this method again and feed rounded text back into the details.
        isFirst = true;
        switch (view.getId()) {
            //改单价时按换算率同步其他档的单价
            case R.id.et_price_big:
                // Three-unit sales, also used when the sale mode is null. Example with luQty 24
                // and midQty 6: a big price of 120 gives a small price of 120/24 = 5 and a center
                // price of 5*6 = 30.
                if(goods != null && (goods.getSaleMode() == null || goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                    if (priceChangeByLuQty && bigPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1){
                        BigDecimal BigPurchasePrice = bigPurchaseDtl.getPurchasePrice();
                        BigDecimal orderPrice = NumberUtils.divide(BigPurchasePrice, luQty);
                        if (smallPurchaseDtl != null) {
                            smallPurchaseDtl.setPurchasePrice(orderPrice);
                        }
                        if (smallGiftDtl != null) {
                            smallGiftDtl.setPurchasePrice(orderPrice);
                        }
                        if (bigGiftDtl != null) {
                            // The big gift takes the big price unchanged; only the other units'
                            // prices are derived.
                            bigGiftDtl.setPurchasePrice(bigPurchaseDtl.getPurchasePrice());
                        }
                        // The detail keeps the unformatted quotient while the field shows it
                        // formatted to the unit-price scale; the watcher does not reparse it
                        // because isFirst is true.
                        smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(orderPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        if (smallPurchaseDtl != null) {
                            // The center price comes from the freshly set small price, so it
                            // inherits the division result; skipped when midQty is not positive.
                            if(midQty.compareTo(BigDecimal.ZERO) == 1) {
                                BigDecimal centerPurchasePrice = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), midQty);
                                if (centerPurchaseDtl != null) {
                                    centerPurchaseDtl.setPurchasePrice(centerPurchasePrice);
                                }
                                if (centerGiftDtl != null) {
                                    centerGiftDtl.setPurchasePrice(centerPurchasePrice);
                                }
                                centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPurchasePrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        }
                    }
                } else if(goods != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                    if(priceChangeByLuQty && bigPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1){
                        BigDecimal BigPurchasePrice = bigPurchaseDtl.getPurchasePrice();
                        BigDecimal orderPrice = NumberUtils.divide(BigPurchasePrice, luQty);
                        if (smallPurchaseDtl != null) {
                            smallPurchaseDtl.setPurchasePrice(orderPrice);
                        }
                        if (smallGiftDtl != null) {
                            smallGiftDtl.setPurchasePrice(orderPrice);
                        }
                        if (bigGiftDtl != null) {
                            bigGiftDtl.setPurchasePrice(bigPurchaseDtl.getPurchasePrice());
                        }
                        smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(orderPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                }
                break;
            // Only three-unit or null sale mode: a center price of 30 with midQty 6 gives a small
            // price of 5, and with luQty 24 a big price of 120. Bulk sales hide the center column,
            // so nothing is derived there.
            case R.id.et_price_center:
                if(goods != null && (goods.getSaleMode() == null || goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                    if(priceChangeByLuQty && centerPurchaseDtl != null && midQty.compareTo(BigDecimal.ZERO) == 1){
                        BigDecimal centerPurchasePrice = centerPurchaseDtl.getPurchasePrice();
                        BigDecimal orderPrice = NumberUtils.divide(centerPurchasePrice, midQty);
                        if (smallPurchaseDtl != null) {
                            smallPurchaseDtl.setPurchasePrice(orderPrice);
                        }
                        if (smallGiftDtl != null) {
                            smallGiftDtl.setPurchasePrice(orderPrice);
                        }
                        if (centerGiftDtl != null) {
                            centerGiftDtl.setPurchasePrice(centerPurchaseDtl.getPurchasePrice());
                        }
                        smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(orderPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        if (smallPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal bigPurchasePrice = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), luQty);
                            if (bigPurchaseDtl != null) {
                                bigPurchaseDtl.setPurchasePrice(bigPurchasePrice);
                            }
                            if (bigGiftDtl != null) {
                                bigGiftDtl.setPurchasePrice(bigPurchasePrice);
                            }
                            bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPurchasePrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                }
                break;
            // The small price drives both others: 5 with luQty 24 gives a big price of 120, and
            // with midQty 6 a center price of 30.
            case R.id.et_price_small:
                if(goods != null && (goods.getSaleMode() == null || goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                    if (priceChangeByLuQty && smallPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal smallPurchasePrice = smallPurchaseDtl.getPurchasePrice();
                        BigDecimal orderPrice = NumberUtils.multiply(smallPurchasePrice, luQty);
                        if (bigPurchaseDtl != null) {
                            bigPurchaseDtl.setPurchasePrice(orderPrice);
                        }
                        if (bigGiftDtl != null) {
                            bigGiftDtl.setPurchasePrice(orderPrice);
                        }
                        if (smallGiftDtl != null) {
                            smallGiftDtl.setPurchasePrice(smallPurchaseDtl.getPurchasePrice());
                        }
                        bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(orderPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        if (smallPurchaseDtl != null) {
                            if (midQty.compareTo(BigDecimal.ZERO) == 1) {
                                BigDecimal centerPurchasePrice = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), midQty);
                                if (centerPurchaseDtl != null) {
                                    centerPurchaseDtl.setPurchasePrice(centerPurchasePrice);
                                }
                                if (centerGiftDtl != null) {
                                    centerGiftDtl.setPurchasePrice(centerPurchasePrice);
                                }
                                centerPriceEdit.setText(NumberFormatUtils.formatToDecimal(centerPurchasePrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                            }
                        }
                    }
                } else if(goods != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                    if(priceChangeByLuQty && smallPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1){
                        BigDecimal smallPurchasePrice = smallPurchaseDtl.getPurchasePrice();
                        BigDecimal orderPrice = NumberUtils.multiply(smallPurchasePrice, luQty);
                        if (bigPurchaseDtl != null) {
                            bigPurchaseDtl.setPurchasePrice(orderPrice);
                        }
                        if (bigGiftDtl != null) {
                            bigGiftDtl.setPurchasePrice(orderPrice);
                        }
                        if (smallGiftDtl != null) {
                            smallGiftDtl.setPurchasePrice(smallPurchaseDtl.getPurchasePrice());
                        }
                        bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(orderPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                }
                break;
        }
        // Lowered before writing money so later user edits are handled again; the money watcher
        // does nothing either way.
        isFirst = false;

        // Money per unit is price times quantity; for example big 120 x 1, center 30 x 2 and small
        // 5 x 7 give 120 + 60 + 35 = 215 in the money field.
        BigDecimal bigMoney = NumberUtils.multiply(bigPurchaseDtl.getPurchasePrice(), bigPurchaseDtl.getPurchaseQty());
        BigDecimal centerMoney = NumberUtils.multiply(centerPurchaseDtl.getPurchasePrice(), centerPurchaseDtl.getPurchaseQty());
        BigDecimal smallMoney = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), smallPurchaseDtl.getPurchaseQty());
        BigDecimal money = NumberUtils.add(bigMoney, centerMoney);
        money = NumberUtils.add(money, smallMoney);

        // A total beyond FieldLengthLimit's maximum is replaced by the displayed cap and a toast;
        // only the money field shows the cap, while the per-unit detail moneys below keep their
        // computed values.
        if(FieldLengthLimit.isGreaterThanMax(money.doubleValue())){
            money = new BigDecimal(9999999999999.99);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }

        // Every caller in this class passes a price, quantity or discount field, so this branch
        // runs on each call.
        if(view.getId() != moneyEdit.getId()) {
            moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));
            moneyEdit.setSelection(moneyEdit.getText().length());
            bigPurchaseDtl.setMoney(bigMoney);
            centerPurchaseDtl.setMoney(centerMoney);
            smallPurchaseDtl.setMoney(smallMoney);
        }
    }

    /**
     * Reads the launch extras, sets the conversion rates, hides gifts when borrowing, binds the
     * order through refreshView while isFirst is still true, then enables the watchers and
     * restores the remark.
     */
    private void initData() {
        Intent intent = getIntent();
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        goods = (GoodsVo)intent.getSerializableExtra("goods");
        isOrderPlacing = intent.getBooleanExtra("is_order_placing", false);
        purchase = (BossPurchase)intent.getSerializableExtra("purchase");

        useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
        priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);

        // The discount extra is parsed from a string; the discount field's text itself is not set
        // here.
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));

        // Conversion rates come from the goods only when it has a non-empty id; otherwise both
        // stay ONE, which makes every unit equal to one small unit.
        if(goods != null && StringUtils.isNotEmpty(goods.getId())) {
            luQty = goods.getLuQty();
            midQty = goods.getMidQty();
        }
        // 借货时不显示赠品
        this.borrowing = intent.getBooleanExtra("borrowing", false);
        if (BooleanUtils.isTrue(borrowing)) {
            findViewById(R.id.layout_gift).setVisibility(View.GONE);
        }

        // isFirst still holds its initial true, so filling the fields here does not trigger the
        // watchers; it is lowered right after.
        refreshView();
        isFirst = false;
        //订货备注
        if (purchase != null && purchase.getPurchaseDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(purchase.getPurchaseDtlBig().getRemark()));
        } else if (purchase != null && purchase.getPurchaseDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(purchase.getPurchaseDtlCenter().getRemark()));
        } else if (purchase != null && purchase.getPurchaseDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(purchase.getPurchaseDtlSmall().getRemark()));
        }
    }

    /**
     * Shows the goods header and the quantity breakdown, hides columns by sale mode, and, when an
     * order is present, binds each detail (existing, or built from the goods by
     * OrderGoodsDtlUtils) to its price, quantity and gift fields, then sets focus, money and unit
     * labels.
     */
    private void refreshView() {
        if (goods != null) {
            goodsNameView.setText(ObjectUtils.toString(goods.getName()));
            typeBrandSpecView.setText(getTypeBrandSpec());
            // Default captions meaning big, center and small; the branches below replace some of
            // them with the quantity split.
            bigQtyView.setText("大");
            centerQtyView.setText("中");
            smallQtyView.setText("小");

            //散卖
            if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                if(NumberUtils.isNotZero(luQty)){
                    BigDecimal qty = goods.getQty() != null ? goods.getQty() : BigDecimal.ZERO;
                    BigDecimal[] qtyArray = qty.divideAndRemainder(luQty);
                    bigQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyArray[0]));
                    smallQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyArray[1]));
                }
                centerUnitView.setVisibility(View.GONE);
                centerQtyView.setVisibility(View.GONE);
                centerPriceEdit.setVisibility(View.GONE);
                centerQtyEdit.setVisibility(View.GONE);
                centerGiftEdit.setVisibility(View.GONE);

                //整卖
            } else if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
                bigQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getQty()));
                centerUnitView.setVisibility(View.GONE);
                centerQtyView.setVisibility(View.GONE);
                centerPriceEdit.setVisibility(View.GONE);
                centerQtyEdit.setVisibility(View.GONE);
                centerGiftEdit.setVisibility(View.GONE);
                smallUnitView.setVisibility(View.GONE);
                smallQtyView.setVisibility(View.GONE);
                smallPriceEdit.setVisibility(View.GONE);
                smallQtyEdit.setVisibility(View.GONE);
                smallGiftEdit.setVisibility(View.GONE);

                //备件卖
            } else if(goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                smallQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getQty()));
                bigUnitView.setVisibility(View.GONE);
                bigQtyView.setVisibility(View.GONE);
                bigPriceEdit.setVisibility(View.GONE);
                bigQtyEdit.setVisibility(View.GONE);
                bigGiftEdit.setVisibility(View.GONE);
                centerUnitView.setVisibility(View.GONE);
                centerQtyView.setVisibility(View.GONE);
                centerPriceEdit.setVisibility(View.GONE);
                centerQtyEdit.setVisibility(View.GONE);
                centerGiftEdit.setVisibility(View.GONE);

                //三档卖
            } else {
                if(NumberUtils.isNotZero(luQty)){
                    BigDecimal qty = goods.getQty() != null ? goods.getQty() : BigDecimal.ZERO;
                    BigDecimal[] qtyArray = qty.divideAndRemainder(luQty);
                    bigQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyArray[0]));
                    if(NumberUtils.isNotZero(midQty)){
                        BigDecimal[] bigQtyArray = qtyArray[1].divideAndRemainder(midQty);
                        centerQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyArray[0]));
                        smallQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyArray[1]));
                    } else {
                        centerQtyView.setText("0");
                        smallQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyArray[1]));
                    }
                }
            }

            if (purchase != null) {
                // An existing detail is edited in place; a missing one is built from the goods so
                // the watchers have a detail for each unit.
                bigPurchaseDtl = purchase.getPurchaseDtlBig() != null ? purchase.getPurchaseDtlBig() : OrderGoodsDtlUtils.getPurchaseDtlBig(goods);
                // A zero price gives an empty field instead of 0, via getEtText.
                bigPriceEdit.setText(getEtText(bigPurchaseDtl.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // Thousands separators and minus signs are stripped for display, so a negative
                // stored quantity appears positive; the detail itself keeps its sign until the
                // user edits the field.
                String purchaseQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigPurchaseDtl.getPurchaseQty()).replaceAll(",", "");
                if(purchaseQty != null){
                    purchaseQty = purchaseQty.replace("-", "");
                }
                bigQtyEdit.setText(getEtText(purchaseQty));

                centerPurchaseDtl = purchase.getPurchaseDtlCenter() != null ? purchase.getPurchaseDtlCenter() : OrderGoodsDtlUtils.getPurchaseDtlCenter(goods);
                centerPriceEdit.setText(getEtText(centerPurchaseDtl.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                purchaseQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerPurchaseDtl.getPurchaseQty()).replaceAll(",", "");
                if(purchaseQty != null){
                    purchaseQty = purchaseQty.replace("-", "");
                }
                centerQtyEdit.setText(getEtText(purchaseQty));

                smallPurchaseDtl = purchase.getPurchaseDtlSmall() != null ? purchase.getPurchaseDtlSmall() : OrderGoodsDtlUtils.getPurchaseDtlSmall(goods);
                smallPriceEdit.setText(getEtText(smallPurchaseDtl.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                purchaseQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallPurchaseDtl.getPurchaseQty()).replaceAll(",", "");
                if(purchaseQty != null){
                    purchaseQty = purchaseQty.replace("-", "");
                }
                smallQtyEdit.setText(getEtText(purchaseQty));

                // The is_default_big_num_print preference, true by default, chooses whether the
                // big or the small quantity field gets initial focus.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    bigQtyEdit.requestFocus();
                } else {
                    smallQtyEdit.requestFocus();
                }

                // Gift details follow the same fallback and display rules as the goods quantities.
                bigGiftDtl = purchase.getGiftBig() != null ? purchase.getGiftBig() : OrderGoodsDtlUtils.getGiftBig(goods);
                String giftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigGiftDtl.getPurchaseQty()).replaceAll(",", "");
                if(giftQty != null){
                    giftQty = giftQty.replace("-", "");
                }
                bigGiftEdit.setText(getEtText(giftQty));

                centerGiftDtl = purchase.getGiftCenter() != null ? purchase.getGiftCenter() : OrderGoodsDtlUtils.getGiftCenter(goods);
                giftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerGiftDtl.getPurchaseQty()).replaceAll(",", "");
                if(giftQty != null){
                    giftQty = giftQty.replace("-", "");
                }
                centerGiftEdit.setText(getEtText(giftQty));

                smallGiftDtl = purchase.getGiftSmall() != null ? purchase.getGiftSmall() : OrderGoodsDtlUtils.getGiftSmall(goods);
                giftQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallGiftDtl.getPurchaseQty()).replaceAll(",", "");
                if(giftQty != null){
                    giftQty = giftQty.replace("-", "");
                }
                smallGiftEdit.setText(getEtText(giftQty));

                // Initial money is the sum of the stored detail moneys rather than a fresh price
                // times quantity; updatePriceAndMoney recomputes it on the first edit.
                BigDecimal money = NumberUtils.add(bigPurchaseDtl.getMoney(), centerPurchaseDtl.getMoney());
                money = NumberUtils.add(money, smallPurchaseDtl.getMoney());
                moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));

                setShowPriceUnit(bigPurchaseDtl.getPurchaseUnit(), centerPurchaseDtl.getPurchaseUnit(), smallPurchaseDtl.getPurchaseUnit());
            }
        }
    }

    /**
     * Appends a big, center or small tag to each non-empty unit name; an empty unit leaves that
     * header's layout text unchanged.
     */
    private void setShowPriceUnit(String bigPurchaseUnit, String centerPurchaseUnit, String smallPurchaseUnit) {
        if(StringUtils.isNotEmpty(bigPurchaseUnit)) {
            bigUnitView.setText(bigPurchaseUnit+ "(大)");
        }
        if(StringUtils.isNotEmpty(centerPurchaseUnit)) {
            centerUnitView.setText(centerPurchaseUnit + "(中)");
        }
        if(StringUtils.isNotEmpty(smallPurchaseUnit)) {
            smallUnitView.setText(smallPurchaseUnit + "(小)");
        }
    }

    private void initClick() {
        setViewClickListener(R.id.tv_confirm, this);
        setViewClickListener(R.id.btn_cancel, this);
        setViewClickListener(R.id.btn_confirm, this);
        setViewClickListener(R.id.tr_return_goods_reason, this);
        setViewClickListener(R.id.tr_gift_type, this);
        setViewClickListener(R.id.tv_price_type, this);
    }

    /**
     * Fetches one setting asynchronously behind a cancelable loading indicator; the callback
     * applies it to the matching flag and dismisses the indicator whether the result is null,
     * failed or successful.
     */
    private void loadSettingDetail(final Setting.Code code) {
        showCancelableLoading(R.string.load_setting_detail);

        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                // A null result shows a load-failure toast, a non-success status is reported
                // through AsyncTaskUtils, and a success with a setting updates state; a success
                // without a setting changes nothing.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(PlaceOrderGoodsThreeUnitActivity.this,
                                result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            switch (code) {
                                case priceChangeByluQty:
                                    // Overrides the value read from the intent, with false passed
                                    // as the default for the setting's boolean.
                                    priceChangeByLuQty = setting.getBooleanValue(false);
                                    break;
                                // Shows or hides the discount row and makes the money field
                                // read-only when neither price change nor discount is allowed; the
                                // case then falls through to default, which only breaks.
                                case useDiscountRate:
                                    useDiscountRate = setting.getBooleanValue(false);
                                    if (useDiscountRate) {
                                        findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.tr_discount).setVisibility(View.GONE);
                                    }
                                    if (!enablePriceChange && !useDiscountRate) {
                                        moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                                        moneyEdit.setFocusable(false);
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(PlaceOrderGoodsThreeUnitActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }


    /**
     * Confirm validates and returns the order; cancel finishes without setting a result.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_confirm:
                confirm();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Rejects a discount outside 1 to 100 with a toast. When placing an order, refuses any visible
     * unit that has a quantity but a zero price. Otherwise copies the remark to every detail, lets
     * fillPurchaseDtls update the order, and returns it in the launching intent with RESULT_OK.
     */
    private void confirm() {
        // The field text is checked rather than discountRate, so the value the user sees is what
        // gets validated.
        if(NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1
                || NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1){
            ToastUtils.showShort(R.string.discount_tips);
        } else {
            if(BooleanUtils.isTrue(isOrderPlacing)) {
                // Only visible units are checked per sale mode: big for three-unit, bulk and
                // entire; center for three-unit; small for three-unit, bulk and spare parts. A
                // null sale mode skips every check. The toast says a quantity cannot be entered
                // while the unit price is zero.
                if(goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales) || goods.getSaleMode().equals(Goods.SaleMode.entireSales))) {
                    if(bigPurchaseDtl != null && NumberUtils.isNotZero(bigPurchaseDtl.getPurchaseQty()) && !NumberUtils.isNotZero(bigPurchaseDtl.getPurchasePrice())) {
                        ToastUtils.showLong("单价为0的时候，不能输入订量！");
                        return;
                    }
                }

                if(goods != null && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    if(centerPurchaseDtl != null && NumberUtils.isNotZero(centerPurchaseDtl.getPurchaseQty()) && !NumberUtils.isNotZero(centerPurchaseDtl.getPurchasePrice())) {
                        ToastUtils.showLong("单价为0的时候，不能输入订量！");
                        return;
                    }
                }

                if(goods != null && goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales) || goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales))) {
                    if(smallPurchaseDtl != null && NumberUtils.isNotZero(smallPurchaseDtl.getPurchaseQty()) && !NumberUtils.isNotZero(smallPurchaseDtl.getPurchasePrice())) {
                        ToastUtils.showLong("单价为0的时候，不能输入订量！");
                        return;
                    }
                }
            }
            // One remark is copied to all six details, gifts included.
            if (bigPurchaseDtl != null) {
                bigPurchaseDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (centerPurchaseDtl != null) {
                centerPurchaseDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }
            if (smallPurchaseDtl != null) {
                smallPurchaseDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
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
            // The launching intent is reused as the result, so its other extras go back to the
            // caller alongside the updated purchase.
            Intent intent = getIntent();
            fillPurchaseDtls();
            intent.putExtra("purchase", purchase);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    //填充订货商品和订货赠品信息
    private void fillPurchaseDtls() {
        //大小中单的计算
        //订货商品
        BigDecimal purchaseQty = BigDecimal.ZERO;
        // Totals goods in small units: big times luQty plus center times midQty plus small. With
        // luQty 24 and midQty 6, big 1, center 2 and small 7 give 24 + 12 + 7 = 43. The goods' own
        // rates are used here, not the luQty and midQty fields.
        if(bigPurchaseDtl != null && NumberUtils.isNotZero(bigPurchaseDtl.getPurchaseQty())){
            BigDecimal tempQty = NumberUtils.multiply(bigPurchaseDtl.getPurchaseQty(), goods.getLuQty());
            purchaseQty = tempQty;
        }
        if(centerPurchaseDtl != null && NumberUtils.isNotZero(centerPurchaseDtl.getPurchaseQty())){
            BigDecimal tempQty = NumberUtils.multiply(centerPurchaseDtl.getPurchaseQty(), goods.getMidQty());
            purchaseQty = NumberUtils.add(purchaseQty, tempQty);

        }
        if(smallPurchaseDtl != null && NumberUtils.isNotZero(smallPurchaseDtl.getPurchaseQty())){
            BigDecimal tempQty = smallPurchaseDtl.getPurchaseQty();
            purchaseQty = NumberUtils.add(purchaseQty, tempQty);
        }

        // With re-splitting on and a non-zero total, missing details are created so every unit can
        // receive a quantity.
        if (billingGoodsQuantityChange && NumberUtils.isNotZero(purchaseQty)) {
            if(bigPurchaseDtl == null){
                bigPurchaseDtl = new PurchaseDtlVo();
            }
            if(centerPurchaseDtl == null){
                centerPurchaseDtl = new PurchaseDtlVo();
            }
            if(smallPurchaseDtl == null){
                smallPurchaseDtl = new PurchaseDtlVo();
            }

            // The total 43 splits as 43/24 = 1 rem 19, then 19/6 = 3 rem 1, so big 1, center 3,
            // small 1. With midQty zero the remainder goes to small and center keeps its own
            // quantity.
            if(NumberUtils.isNotZero(goods.getLuQty())) {
                BigDecimal[] bigCenterArr = purchaseQty.divideAndRemainder(goods.getLuQty());
                bigPurchaseDtl.setPurchaseQty(bigCenterArr[0]);
                if(NumberUtils.isNotZero(goods.getMidQty())) {
                    BigDecimal[] smallArr = bigCenterArr[1].divideAndRemainder(goods.getMidQty());
                    centerPurchaseDtl.setPurchaseQty(smallArr[0]);
                    smallPurchaseDtl.setPurchaseQty(smallArr[1]);
                } else {
                    smallPurchaseDtl.setPurchaseQty(bigCenterArr[1]);
                }
            } else {
                // With luQty zero, entire sales put the whole total under big; every other mode
                // puts it under small.
                if(goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())){
                    bigPurchaseDtl.setPurchaseQty(purchaseQty);
                } else {
                    smallPurchaseDtl.setPurchaseQty(purchaseQty);
                }
            }
        }

        //订货赠品
        BigDecimal giftQty = BigDecimal.ZERO;
        // Gift quantities go through the same small-unit total and re-split as goods quantities,
        // with their own counters and details.
        if(bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getPurchaseQty())){
            BigDecimal tempQty = NumberUtils.multiply(bigGiftDtl.getPurchaseQty(), goods.getLuQty());
            giftQty = tempQty;
        }
        if(centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getPurchaseQty())){
            BigDecimal tempQty = NumberUtils.multiply(centerGiftDtl.getPurchaseQty(), goods.getMidQty());
            giftQty = NumberUtils.add(giftQty, tempQty);

        }
        if(smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getPurchaseQty())){
            BigDecimal tempQty = smallGiftDtl.getPurchaseQty();
            giftQty = NumberUtils.add(giftQty, tempQty);
        }

        if (billingGoodsQuantityChange && NumberUtils.isNotZero(giftQty)) {
            if(bigGiftDtl == null){
                bigGiftDtl = new PurchaseDtlVo();
            }
            if(centerGiftDtl == null){
                centerGiftDtl = new PurchaseDtlVo();
            }
            if(smallGiftDtl == null){
                smallGiftDtl = new PurchaseDtlVo();
            }

            if(NumberUtils.isNotZero(goods.getLuQty())) {
                BigDecimal[] bigCenterArr = giftQty.divideAndRemainder(goods.getLuQty());
                bigGiftDtl.setPurchaseQty(bigCenterArr[0]);
                if(NumberUtils.isNotZero(goods.getMidQty())) {
                    BigDecimal[] smallArr = bigCenterArr[1].divideAndRemainder(goods.getMidQty());
                    centerGiftDtl.setPurchaseQty(smallArr[0]);
                    smallGiftDtl.setPurchaseQty(smallArr[1]);
                } else {
                    smallGiftDtl.setPurchaseQty(bigCenterArr[1]);
                }
            } else {
                if(goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())){
                    bigGiftDtl.setPurchaseQty(giftQty);
                } else {
                    smallGiftDtl.setPurchaseQty(giftQty);
                }
            }
        }


        // A goods detail with zero quantity is removed from the order rather than saved, so
        // cleared units disappear; these three checks expect the goods details to be set.
        if (NumberUtils.isNotZero(bigPurchaseDtl.getPurchaseQty())) {
            purchase.setPurchaseDtlBig(bigPurchaseDtl);
        } else {
            purchase.removePurchaseDtlBig();
        }
        if (NumberUtils.isNotZero(centerPurchaseDtl.getPurchaseQty())) {
            purchase.setPurchaseDtlCenter(centerPurchaseDtl);
        } else {
            purchase.removePurchaseDtlCenter();
        }
        if (NumberUtils.isNotZero(smallPurchaseDtl.getPurchaseQty())) {
            purchase.setPurchaseDtlSmall(smallPurchaseDtl);
        } else {
            purchase.removePurchaseDtlSmall();
        }
        // Gift details are null-checked before their quantity is read, then set or removed the
        // same way.
        if (bigGiftDtl != null && NumberUtils.isNotZero(bigGiftDtl.getPurchaseQty())) {
            purchase.setGiftBig(bigGiftDtl);
        } else {
            purchase.removeGiftBig();
        }
        if (centerGiftDtl != null && NumberUtils.isNotZero(centerGiftDtl.getPurchaseQty())) {
            purchase.setGiftCenter(centerGiftDtl);
        } else {
            purchase.removeGiftCenter();
        }
        if (smallGiftDtl != null && NumberUtils.isNotZero(smallGiftDtl.getPurchaseQty())) {
            purchase.setGiftSmall(smallGiftDtl);
        } else {
            purchase.removeGiftSmall();
        }
    }

    /**
     * 类别/品牌/规格
     */
    public String getTypeBrandSpec() {
        // Builds category/brand/spec from the non-empty parts; when spec is empty the trailing
        // slash is dropped, so category A and brand B with no spec give A/B.
        String result = "";
        if (StringUtils.isNotEmpty(goods.getCategoryName()))
            result = goods.getCategoryName() + "/";
        if (StringUtils.isNotEmpty(goods.getBrandName()))
            result += goods.getBrandName() + "/";
        if (StringUtils.isNotEmpty(goods.getSpec()))
            result += goods.getSpec();
        else if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * 格式化为不带千分位的文本，为0时返回空串
     */
    public String getEtText(BigDecimal qty, int ...scale){
        // Zero yields an empty string so the field shows blank rather than 0; grouping commas are
        // stripped so the text can be parsed again by the watchers.
        if(NumberUtils.isNotZero(qty)) {
            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty, scale).replaceAll(",", "");
        } else {
            return "";
        }
    }

    public String getEtText(String qty){
        // Strips commas before testing for zero; a zero string returns empty so the field stays
        // blank.
        qty = qty.replaceAll(",", "");
        if(NumberUtils.isNotZero(qty)) {
            return qty;
        } else {
            return "";
        }
    }

    /**
     * This and the lifecycle overrides below only report to the instrumentation agent around a
     * call to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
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
