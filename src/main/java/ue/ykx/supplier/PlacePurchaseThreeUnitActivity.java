/*
 * Edits one goods item of a purchase order in up to three units (big, center and small) and
 * returns the edited order to the screen that started it. initData reads the goods, the order and
 * several flags from the launching Intent. refreshView then splits stock into the units and fills
 * the price, quantity and gift fields from six PurchaseDtlVo lines; only after that is isFirst
 * cleared, so the text watchers start writing input back into those lines. Each price or quantity
 * change runs recalcPrices, which can derive the other units' prices through luQty and midQty and
 * rebuilds the line moneys and the total. confirm validates the input, copies the remark, lets
 * fillPurchaseDtls attach or remove each line on the order, and returns the order with RESULT_OK.
 */
package ue.ykx.supplier;

import android.app.Activity;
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
import ue.ykx.PurchaseUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 三个计量单位下单
 *
 */
@NBSInstrumented
public class PlacePurchaseThreeUnitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle for the tracing instrumentation; the activity's own logic never reads it.
     */
    public NBSTraceUnit _nbs_trace;
    // 确定按钮
    private TextView confirmView;

    // 商品名称
    private TextView goodsNameView;

    // 类型/品牌/规格
    private TextView typeBrandSpecView;

    // 大中小库存单位
    private TextView bigUnitView;
    /**
     * Center and small unit labels. refreshView hides them for sale modes that lack those units,
     * and setShowPriceUnit fills their text from the purchase lines.
     */
    private TextView centerUnitView;
    private TextView smallUnitView;

    // 大 中  小 价格
    private EditText priceBigEdit;
    /**
     * Center and small unit prices. When priceChangeByLuQty is on, editing any one price field
     * rewrites the others through recalcPrices.
     */
    private EditText priceCenterEdit;
    private EditText priceSmallEdit;
    // 金额
    private EditText moneyEdit;
    /**
     * Discount percentage field. Values from 1 to 100 are applied while typing, and anything else
     * is clamped when the field loses focus.
     */
    private EditText discountEdit;
    // 大 中 小 赠
    private EditText giftBigEdit;
    /**
     * Gift quantity fields for the center and small units. Their watchers write into the gift
     * detail lines and never change the money total.
     */
    private EditText giftCenterEdit;
    private EditText giftSmallEdit;

    // 转换大 中 小
    private PurchaseDtlVo bigPurchaseDtl;
    /**
     * Gift line for the big unit, paired with bigPurchaseDtl. It receives the same purchase price
     * whenever recalcPrices derives prices.
     */
    private PurchaseDtlVo giftBigDtl;

    /**
     * Center-unit purchase line. refreshView takes it from the order or builds a default one, and
     * the watchers keep its price, quantity and money current.
     */
    private PurchaseDtlVo centerPurchaseDtl;
    private PurchaseDtlVo giftCenterDtl;

    /**
     * Small-unit purchase line. When conversion pricing is on, its price is the base from which
     * recalcPrices derives the big and center prices.
     */
    private PurchaseDtlVo smallPurchaseDtl;
    private PurchaseDtlVo giftSmallDtl;

    /**
     * A remark typed once here is copied onto all six detail lines by confirm.
     */
    private EditText remarkEdit;

    // 总进货数量  大 中 小
    private EditText purchaseNumBigEdit;
    /**
     * Ordered quantities for the center and small units. Each is entered in its own unit and is
     * converted to small units only in fillPurchaseDtls.
     */
    private EditText purchaseNumCenterEdit;
    private EditText purchaseNumSmallEdit;
    // 库存中大中小的值
    private TextView bigQtyView;
    /**
     * Stock counts per unit, written by refreshView after splitting the goods' total quantity by
     * the conversion rates.
     */
    private TextView centerQtyView;
    private TextView smallQtyView;
    // 当前商品
    private GoodsVo currentGoods;
    //是否可以改价
    private boolean enablePriceChange = true;
    // 单据
    private BossPurchase purchase;
    /**
     * While this is true, every text watcher ignores its input. As a result, the setText calls
     * that refreshView makes to fill the fields do not feed back into the detail lines or into
     * recalcPrices; initData clears the flag right after refreshView.
     */
    private boolean isFirst = true;//XXX:填充值之前，不要判断text.replaceAll(",", "").length() <= 0
    /**
     * Discount in percent, where 100 means full price. initData replaces it with the "discount"
     * extra, and the discount field's watcher and focus handler update it afterwards.
     */
    private BigDecimal discountRate = new BigDecimal(100);
    // 录入大中小价格时影响其他单位的价格
    private boolean priceChangeByLuQty = false;
    /**
     * Starts from the Intent and is overwritten by the useDiscountRate branch of
     * loadSettingDetail, which also shows or hides the discount row.
     */
    private boolean useDiscountRate = false;//是否使用折扣率
    /**
     * On a credit purchase, decides between two layouts: price fields stay visible but locked
     * (true), or the price and money rows are hidden (false).
     */
    private boolean showCostPrice = false;//是否显示进货单价
    /**
     * True when placing an order; confirm then rejects any used unit line that has a quantity but
     * a zero price.
     */
    private boolean isOrderPlacing = false;// 是下单
    /**
     * Small units per big unit, for example 12. refreshView, recalcPrices and fillPurchaseDtls
     * divide or multiply by it; it stays 1 unless the goods carries a non-empty id.
     */
    private BigDecimal luQty = BigDecimal.ONE;
    /**
     * Small units per center unit, for example 6. It is used like luQty, but for the center unit.
     */
    private BigDecimal midQty = BigDecimal.ONE;
    // 开单计量单位变化
    private boolean billingGoodsQuantityChange = false;
    /**
     * Credit purchase flag from the Intent; when true, the gift row is hidden.
     */
    private Boolean borrowing = false;

    /**
     * Builds the screen in a fixed order. initView binds and wires all fields, and initData needs
     * those fields in order to fill them. The setting load runs last so that its callback can
     * override priceChangeByLuQty after the Intent value has been read. Tracing calls bracket the
     * work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_purchase_three_unit);
        // Read from the "user" preferences before initData; fillPurchaseDtls uses it on confirm to
        // decide whether quantities are regrouped into larger units.
        billingGoodsQuantityChange = SharedPreferencesUtils.getBoolean(this,
                "user", "billing_goods_quantity_change", false);
        initView();
        initData();
        // Only the price-by-conversion setting is requested here. Its result arrives
        // asynchronously, so until then the Intent's is_price_change_by_lu_qty value governs
        // recalcPrices.
        loadSettingDetail(Setting.Code.priceChangeByluQty);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Both bindViews and initEditText must run before initData, which reads and writes these
     * views.
     */
    private void initView() {
        setTitle(R.string.title_place_order);
        showBackKey();
        initWindow();
        bindViews();
        initClick();
        initEditText();
    }

    private void bindViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        // The confirm text in the title bar is made visible here; initClick routes its clicks to
        // onClick.
        confirmView.setVisibility(View.VISIBLE);

        goodsNameView = (TextView) findViewById(R.id.txt_goods_name);
        typeBrandSpecView = (TextView) findViewById(R.id.txt_type_brand_spec);

        bigUnitView = (TextView) findViewById(R.id.txt_big_unit);
        centerUnitView = (TextView) findViewById(R.id.txt_center_unit);
        smallUnitView = (TextView) findViewById(R.id.txt_small_unit);

        bigQtyView = (TextView) findViewById(R.id.txt_qty_big);
        centerQtyView = (TextView) findViewById(R.id.txt_qty_center);
        smallQtyView = (TextView) findViewById(R.id.txt_qty_small);
    }

    /**
     * Sizes the window to 90% of ScreenInfo.WIDTH and centres it, so the activity looks like a
     * dialog. For example, a width of 1080 gives 972.
     */
    public void initWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (ScreenInfo.WIDTH * 0.9);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Looks up every editable field and attaches its listener. Price and quantity watchers write
     * into the matching purchase line and call recalcPrices. Gift watchers only set the gift
     * quantity and discount. The discount field has both a text watcher and a focus handler.
     */
    private void initEditText() {
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        moneyEdit.setBackgroundResource(0);
        // The money field is not focusable, so it only shows the total that recalcPrices or
        // refreshView writes.
        moneyEdit.setFocusable(false);
        moneyEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                return;
            }
        });

        priceBigEdit = (EditText) findViewById(R.id.et_price_big);
        priceBigEdit.setOnClickListener(this);
        priceBigEdit.addTextChangedListener(new YkxTextWatcher() {// 监听输入价格
            @Override
            public void input(String text, int start, int before, int count) {
                if (!isFirst) {
                    // Clearing the field zeroes the big line's price and money and shows 0.
                    // recalcPrices then rebuilds the total from the remaining lines.
                    if (text.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigPurchaseDtl.setMoney(BigDecimal.ZERO);
                        bigPurchaseDtl.setPurchasePrice(BigDecimal.ZERO);
                        recalcPrices(priceBigEdit);
                        return;
                    }

                    // 判断大中小 的价格
                    BigDecimal res = formatEditTextData(priceBigEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // The text is parsed with the unit price scale and becomes the big line's
                    // price. recalcPrices may then derive the small and center prices from it.
                    bigPurchaseDtl.setPurchasePrice(res);
                    recalcPrices(priceBigEdit);
                }
            }
        });
        priceCenterEdit = (EditText) findViewById(R.id.et_price_center);
        priceCenterEdit.setOnClickListener(this);
        priceCenterEdit.addTextChangedListener(new YkxTextWatcher() {// 监听输入价格
            @Override
            public void input(String text, int start, int before, int count) {
                if (!isFirst) {
                    if (text.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerPurchaseDtl.setMoney(BigDecimal.ZERO);
                        centerPurchaseDtl.setPurchasePrice(BigDecimal.ZERO);
                        recalcPrices(priceCenterEdit);
                        return;
                    }

                    // 判断大中小 的价格
                    BigDecimal res = formatEditTextData(priceCenterEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // With conversion pricing on, a center price entered here drives the small
                    // price (center divided by midQty) and then the big price (small times luQty).
                    centerPurchaseDtl.setPurchasePrice(res);
                    recalcPrices(priceCenterEdit);
                }
            }
        });
        priceSmallEdit = (EditText) findViewById(R.id.et_price_small);
        priceSmallEdit.setOnClickListener(this);
        priceSmallEdit.addTextChangedListener(new YkxTextWatcher() {// 监听输入价格
            @Override
            public void input(String text, int start, int before, int count) {
                if (!isFirst) {
                    if (text.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallPurchaseDtl.setMoney(BigDecimal.ZERO);
                        smallPurchaseDtl.setPurchasePrice(BigDecimal.ZERO);
                        recalcPrices(priceSmallEdit);
                        return;
                    }

                    // 判断大中小 的价格
                    BigDecimal res = formatEditTextData(priceSmallEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // A small price entered here is the base for the big price (times luQty) and
                    // the center price (times midQty).
                    smallPurchaseDtl.setPurchasePrice(res);
                    recalcPrices(priceSmallEdit);
                }
            }
        });
        purchaseNumBigEdit = (EditText) findViewById(R.id.et_purchase_num_big);
        purchaseNumBigEdit.addTextChangedListener(new YkxTextWatcher() {// 监听输入进货数量
            @Override
            public void input(String text, int start, int before, int count) {
                if (!isFirst) {
                    // An emptied quantity counts as zero, so that unit adds nothing to the line
                    // money or the total.
                    if (text.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        bigPurchaseDtl.setMoney(BigDecimal.ZERO);
                        bigPurchaseDtl.setPurchaseQty(BigDecimal.ZERO);
                        recalcPrices(purchaseNumBigEdit);
                        return;
                    }

                    // 判断大中小的数量
                    BigDecimal res = formatEditTextData(purchaseNumBigEdit, text, false);
                    // The quantity is parsed without the price scale and stays in this field's own
                    // unit, not in small units.
                    bigPurchaseDtl.setPurchaseQty(res);
                    recalcPrices(purchaseNumBigEdit);
                }
            }
        });
        purchaseNumCenterEdit = (EditText) findViewById(R.id.et_purchase_num_center);
        purchaseNumCenterEdit.addTextChangedListener(new YkxTextWatcher() {// 监听输入进货数量
            @Override
            public void input(String text, int start, int before, int count) {
                if (!isFirst) {
                    if (text.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        centerPurchaseDtl.setMoney(BigDecimal.ZERO);
                        centerPurchaseDtl.setPurchaseQty(BigDecimal.ZERO);
                        recalcPrices(purchaseNumCenterEdit);
                        return;
                    }

                    // 判断大中小的数量
                    BigDecimal res = formatEditTextData(purchaseNumCenterEdit, text, false);
                    centerPurchaseDtl.setPurchaseQty(res);
                    recalcPrices(purchaseNumCenterEdit);
                }
            }
        });
        purchaseNumSmallEdit = (EditText) findViewById(R.id.et_purchase_num_small);
        purchaseNumSmallEdit.addTextChangedListener(new YkxTextWatcher() {// 监听输入进货数量
            @Override
            public void input(String text, int start, int before, int count) {
                if (!isFirst) {
                    if (text.length() <= 0) {
                        moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        smallPurchaseDtl.setMoney(BigDecimal.ZERO);
                        smallPurchaseDtl.setPurchaseQty(BigDecimal.ZERO);
                        recalcPrices(purchaseNumSmallEdit);
                        return;
                    }

                    // 判断大中小的数量
                    BigDecimal res = formatEditTextData(purchaseNumSmallEdit, text, false);
                    smallPurchaseDtl.setPurchaseQty(res);
                    recalcPrices(purchaseNumSmallEdit);
                }
            }
        });

        giftBigEdit = (EditText) findViewById(R.id.et_gift_big);
        giftBigEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    // Commas are removed first because numbers may be shown grouped. An empty
                    // field sets the gift quantity to zero.
                    String inputText = s.replaceAll(",", "");
                    if (inputText.length() <= 0) {
                        giftBigDtl.setPurchaseQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal res = formatEditTextData(giftBigEdit, inputText, false);
                    // Each gift entry also stamps the current discountRate onto the gift line.
                    giftBigDtl.setPurchaseQty(res);
                    // 设置折扣率
                    giftBigDtl.setDiscountRate(discountRate);
                }
            }

        });

        giftCenterEdit = (EditText) findViewById(R.id.et_gift_center);
        giftCenterEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    String inputText = s.replaceAll(",", "");
                    // Same empty-field rule as the big gift field, applied to the center gift
                    // line.
                    if (inputText.length() <= 0) {
                        giftCenterDtl.setPurchaseQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal res = formatEditTextData(giftCenterEdit, inputText, false);
                    giftCenterDtl.setPurchaseQty(res);
                    // 设置折扣率
                    giftCenterDtl.setDiscountRate(discountRate);
                }
            }
        });

        giftSmallEdit = (EditText) findViewById(R.id.et_gift_small);
        giftSmallEdit.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    String inputText = s.replaceAll(",", "");
                    if (inputText.length() <= 0) {
                        giftSmallDtl.setPurchaseQty(BigDecimal.ZERO);
                        return;
                    }
                    BigDecimal res = formatEditTextData(giftSmallEdit, inputText, false);
                    giftSmallDtl.setPurchaseQty(res);
                    // 设置折扣率
                    giftSmallDtl.setDiscountRate(discountRate);
                }
            }
        });

        // 折扣率
        discountEdit = (EditText) findViewById(R.id.et_discount);
        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String text, int start, int before, int count) {
                if (!isFirst) {
                    // Empty text leaves discountRate unchanged; the focus handler later turns an
                    // empty field into 100.
                    if (text.length() <= 0) {
                        return;
                    }
                    discountRate = formatEditTextData(discountEdit, text, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // Only values from 1 to 100 inclusive are pushed to the three purchase lines
                    // and trigger a recalculation. For example, 85 applies at once, while 150 or
                    // 0.5 leaves the lines untouched until focus leaves. discountRate itself
                    // already holds the typed value either way.
                    if ((discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0)
                            && (discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0)) {
                        bigPurchaseDtl.setDiscountRate(discountRate);
                        centerPurchaseDtl.setDiscountRate(discountRate);
                        smallPurchaseDtl.setDiscountRate(discountRate);
                        recalcPrices(discountEdit);
                    }
                }
            }
        });
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the field is normalised: empty becomes 100, below 1 becomes 1,
                // and above 100 becomes 100 (so 0.5 shows 1). A value in range stays as typed. In
                // every case the rate is reapplied to the three purchase lines and the totals are
                // rebuilt.
                if (!hasFocus) {
                    if (discountEdit.getText().toString().trim().length() <= 0) {
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {// 整单折扣不能低于1%,高于100%
                        discountRate = BigDecimal.ONE;
                        setDiscountText(R.string.keyboard_one);
                    } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {// 整单折扣不能低于1%,高于100%
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    }
                    bigPurchaseDtl.setDiscountRate(discountRate);
                    centerPurchaseDtl.setDiscountRate(discountRate);
                    smallPurchaseDtl.setDiscountRate(discountRate);
                    recalcPrices(discountEdit);
                }
            }
        });
        // 开启定时器
        Timer timer = new Timer();
        // After a 200 ms delay, the soft keyboard is requested for the small quantity field. The
        // TimerTask runs on the Timer's own thread, not on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) purchaseNumSmallEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 显示输入法
                inputManager.showSoftInput(purchaseNumSmallEdit, 0);
            }
        }, 200);
    }

    /**
     * Writes a string resource into the discount field and moves the cursor to its end, so further
     * typing appends.
     */
    private void setDiscountText(int strId) {
        discountEdit.setText(getString(strId));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }

    /**
     * 重新计算大中小的金额
     */
    private void recalcPrices(EditText editText) {
        // The switch derives prices only for the three price fields, and only when
        // priceChangeByLuQty is on and the divisor is positive. Quantity and discount fields go
        // straight to the totals. For three-unit goods, a big price of 24 with luQty 12 and midQty
        // 6 gives a small price of 2 and a center price of 12.
        switch (editText.getId()) {
            case R.id.et_price_big:
                // For three-unit goods, the big price sets the small price (big divided by luQty)
                // and then the center price (small times midQty). The gift lines get the same
                // prices as their purchase lines.
                if (currentGoods != null && currentGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    if (priceChangeByLuQty && bigPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1) {
                        // 设置中小价格
                        BigDecimal resSmallPrice = NumberUtils.divide(bigPurchaseDtl.getPurchasePrice(), luQty);
                        if (smallPurchaseDtl != null) {
                            smallPurchaseDtl.setPurchasePrice(resSmallPrice);
                        }
                        if (giftSmallDtl != null) {
                            giftSmallDtl.setPurchasePrice(resSmallPrice);
                        }
                        if (giftBigDtl != null) {
                            giftBigDtl.setPurchasePrice(bigPurchaseDtl.getPurchasePrice());
                        }

                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(resSmallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));

                        if (smallPurchaseDtl != null && midQty.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal resCenterPrice = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), midQty);
                            if (centerPurchaseDtl != null) {
                                centerPurchaseDtl.setPurchasePrice(resCenterPrice);
                            }
                            if (giftCenterDtl != null) {
                                giftCenterDtl.setPurchasePrice(resCenterPrice);
                            }

                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(resCenterPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                } else if (currentGoods != null && currentGoods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    if (priceChangeByLuQty && bigPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal resSmallPrice = NumberUtils.divide(bigPurchaseDtl.getPurchasePrice(), luQty);
                        if (smallPurchaseDtl != null) {
                            smallPurchaseDtl.setPurchasePrice(resSmallPrice);
                        }
                        if (giftSmallDtl != null) {
                            giftSmallDtl.setPurchasePrice(resSmallPrice);
                        }
                        if (giftBigDtl != null) {
                            giftBigDtl.setPurchasePrice(bigPurchaseDtl.getPurchasePrice());
                        }
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(resSmallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                }
                break;
            // The center price drives the small price (center divided by midQty) and then the big
            // price (small times luQty); 12 with midQty 6 and luQty 12 gives small 2 and big 24.
            // Only three-unit goods show a center field, so no other sale mode has a branch here.
            case R.id.et_price_center:
                if (currentGoods != null && currentGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    if (priceChangeByLuQty && centerPurchaseDtl != null && midQty.compareTo(BigDecimal.ZERO) == 1) {
                        // 设置大小价格
                        BigDecimal resSmallPrice = NumberUtils.divide(centerPurchaseDtl.getPurchasePrice(), midQty);
                        if (smallPurchaseDtl != null) {
                            smallPurchaseDtl.setPurchasePrice(resSmallPrice);
                        }
                        if (giftSmallDtl != null) {
                            giftSmallDtl.setPurchasePrice(resSmallPrice);
                        }
                        if (giftCenterDtl != null) {
                            giftCenterDtl.setPurchasePrice(centerPurchaseDtl.getPurchasePrice());
                        }
                        priceSmallEdit.setText(NumberFormatUtils.formatToDecimal(resSmallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));

                        if (smallPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal resBigPrice = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), luQty);
                            if (bigPurchaseDtl != null) {
                                bigPurchaseDtl.setPurchasePrice(resBigPrice);
                            }
                            if (giftBigDtl != null) {
                                giftBigDtl.setPurchasePrice(resBigPrice);
                            }

                            priceBigEdit.setText(NumberFormatUtils.formatToDecimal(resBigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                }
                break;
            case R.id.et_price_small:
                if (currentGoods != null && currentGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    // The small price multiplies up: a small price of 2 gives big 24 with luQty 12
                    // and center 12 with midQty 6.
                    if (priceChangeByLuQty && smallPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1) {
                        // 设置大中价格
                        BigDecimal resBigPrice = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), luQty);
                        if (bigPurchaseDtl != null) {
                            bigPurchaseDtl.setPurchasePrice(resBigPrice);
                        }
                        if (giftBigDtl != null) {
                            giftBigDtl.setPurchasePrice(resBigPrice);
                        }
                        if (giftSmallDtl != null) {
                            giftSmallDtl.setPurchasePrice(smallPurchaseDtl.getPurchasePrice());
                        }

                        priceBigEdit.setText(NumberFormatUtils.formatToDecimal(resBigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));

                        if (smallPurchaseDtl != null && midQty.compareTo(BigDecimal.ZERO) == 1) {
                            BigDecimal resCenterPrice = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), midQty);
                            if (centerPurchaseDtl != null) {
                                centerPurchaseDtl.setPurchasePrice(resCenterPrice);
                            }
                            if (giftCenterDtl != null) {
                                giftCenterDtl.setPurchasePrice(resCenterPrice);
                            }

                            priceCenterEdit.setText(NumberFormatUtils.formatToDecimal(resCenterPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                        }
                    }
                } else if (currentGoods != null && currentGoods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    if (priceChangeByLuQty && smallPurchaseDtl != null && luQty.compareTo(BigDecimal.ZERO) == 1) {
                        BigDecimal resBigPrice = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), luQty);
                        if (bigPurchaseDtl != null) {
                            bigPurchaseDtl.setPurchasePrice(resBigPrice);
                        }
                        if (giftBigDtl != null) {
                            giftBigDtl.setPurchasePrice(resBigPrice);
                        }
                        if (giftSmallDtl != null) {
                            giftSmallDtl.setPurchasePrice(smallPurchaseDtl.getPurchasePrice());
                        }
                        priceBigEdit.setText(NumberFormatUtils.formatToDecimal(resBigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                    }
                }
                break;
        }

        // 总金额 = 大中小金额之和
        BigDecimal resBigMoney = NumberUtils.multiply(bigPurchaseDtl.getPurchasePrice(), bigPurchaseDtl.getPurchaseQty());
        BigDecimal resCenterMoney = NumberUtils.multiply(centerPurchaseDtl.getPurchasePrice(), centerPurchaseDtl.getPurchaseQty());
        BigDecimal resSmallMoney = NumberUtils.multiply(smallPurchaseDtl.getPurchasePrice(), smallPurchaseDtl.getPurchaseQty());
        BigDecimal money = NumberUtils.add(NumberUtils.add(resBigMoney, resCenterMoney), resSmallMoney);//总金额
        // This part requires all three purchase lines to exist, which refreshView ensures when an
        // order was passed in. For example, big 2 at 24, center 1 at 12 and small 3 at 2 give 48 +
        // 12 + 6 = 66. A total above the field limit is replaced by the fixed ceiling and a toast
        // is shown.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }

        // The displayed total and the per-line moneys are written for every trigger except the
        // money field itself.
        if (editText.getId() != moneyEdit.getId()) {
            moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(money));
            moneyEdit.setSelection(moneyEdit.getText().length());

            bigPurchaseDtl.setMoney(resBigMoney);
            centerPurchaseDtl.setMoney(resCenterMoney);
            smallPurchaseDtl.setMoney(resSmallMoney);
        }
    }


    private void initData() {
        Intent intent = getIntent();
        // enablePriceChange only matters in the useDiscountRate branch of loadSettingDetail.
        enablePriceChange = intent.getBooleanExtra("enable_price_change", true);
        currentGoods = (GoodsVo) intent.getSerializableExtra("goods");
        isOrderPlacing = intent.getBooleanExtra("is_order_placing", false);
        purchase = (BossPurchase) intent.getSerializableExtra("purchase");
        useDiscountRate = intent.getBooleanExtra("is_use_discount_rate", false);
        showCostPrice = intent.getBooleanExtra("is_show_cost_price", false);
        priceChangeByLuQty = intent.getBooleanExtra("is_price_change_by_lu_qty", false);
        // The discount arrives as a string extra and replaces the default of 100.
        discountRate = NumberUtils.toBigDecimal(getIntent().getStringExtra("discount"));
        // Conversion rates are taken from the goods only when it has an id; otherwise both stay 1.
        if (currentGoods != null && StringUtils.isNotEmpty(currentGoods.getId())) {
            luQty = currentGoods.getLuQty();
            midQty = currentGoods.getMidQty();
        }
        //是否赊账
        borrowing = intent.getBooleanExtra("borrowing", false);
        // Credit purchases hide gifts. With showCostPrice, the price fields remain visible but
        // grey and unfocusable; otherwise the price and money rows are removed.
        if (BooleanUtils.isTrue(borrowing)) {
            findViewById(R.id.layout_gift).setVisibility(View.GONE);
            if (BooleanUtils.isTrue(showCostPrice)) {
                priceBigEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceBigEdit.setFocusable(false);
                priceCenterEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceCenterEdit.setFocusable(false);
                priceSmallEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                priceSmallEdit.setFocusable(false);
            } else {
                findViewById(R.id.tr_price).setVisibility(View.GONE);
                findViewById(R.id.tr_money).setVisibility(View.GONE);
            }
        }
        // Must run while isFirst is still true, so that filling the fields does not trigger
        // watcher updates or recalculation.
        refreshView();

        isFirst = false;//XXX:填充值之前，不要判断text.replaceAll(",", "").length() <= 0
        // The remark is read from the first line that exists, checking big, then center, then
        // small.
        if (purchase != null && purchase.getPurchaseDtlBig() != null) {
            remarkEdit.setText(ObjectUtils.toString(purchase.getPurchaseDtlBig().getRemark()));
        } else if (purchase != null && purchase.getPurchaseDtlCenter() != null) {
            remarkEdit.setText(ObjectUtils.toString(purchase.getPurchaseDtlCenter().getRemark()));
        } else if (purchase != null && purchase.getPurchaseDtlSmall() != null) {
            remarkEdit.setText(ObjectUtils.toString(purchase.getPurchaseDtlSmall().getRemark()));
        }
    }

    /**
     * Shows the goods information, splits stock according to the sale mode and hides the views of
     * units that mode lacks. If an order was passed in, it then loads or creates the six detail
     * lines and fills the fields from them.
     */
    private void refreshView() {
        if (currentGoods != null) {
            goodsNameView.setText(ObjectUtils.toString(currentGoods.getName()));
            typeBrandSpecView.setText(getTypeBrandSpec());
            // Unit letters act as placeholders and are overwritten below when a conversion rate
            // allows the split.
            bigQtyView.setText("大");
            centerQtyView.setText("中");
            smallQtyView.setText("小");
            // 根据转换单位除，得出大中小
            if (currentGoods.getSaleMode() != null
                    && currentGoods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                // For bulk goods, stock of 100 with luQty 12 shows 8 big and 4 small. A null stock
                // counts as zero.
                if (NumberUtils.isNotZero(luQty)) {
                    BigDecimal qty = currentGoods.getQty() != null ? currentGoods.getQty() : BigDecimal.ZERO;
                    BigDecimal[] res = qty.divideAndRemainder(luQty);
                    bigQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(res[0]));//大
                    smallQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(res[1]));//小
                }
                // 隐藏单位
                centerUnitView.setVisibility(View.GONE);
                // 隐藏中的库存和价格
                centerQtyView.setVisibility(View.GONE);
                priceCenterEdit.setVisibility(View.GONE);
                purchaseNumCenterEdit.setVisibility(View.GONE);
                giftCenterEdit.setVisibility(View.GONE);
            } else if (currentGoods.getSaleMode() != null
                    && currentGoods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                // Whole-unit goods show the entire stock as big units and hide the center and
                // small columns.
                bigQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(currentGoods.getQty()));
                centerUnitView.setVisibility(View.GONE);
                centerQtyView.setVisibility(View.GONE);
                priceCenterEdit.setVisibility(View.GONE);
                purchaseNumCenterEdit.setVisibility(View.GONE);
                giftCenterEdit.setVisibility(View.GONE);

                smallUnitView.setVisibility(View.GONE);
                smallQtyView.setVisibility(View.GONE);
                priceSmallEdit.setVisibility(View.GONE);
                purchaseNumSmallEdit.setVisibility(View.GONE);
                giftSmallEdit.setVisibility(View.GONE);
            } else if (currentGoods.getSaleMode() != null
                    && currentGoods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                // Spare-parts goods show the stock as small units and hide the big and center
                // columns.
                smallQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(currentGoods.getQty()));
                bigUnitView.setVisibility(View.GONE);
                bigQtyView.setVisibility(View.GONE);
                priceBigEdit.setVisibility(View.GONE);
                purchaseNumBigEdit.setVisibility(View.GONE);
                giftBigEdit.setVisibility(View.GONE);

                centerUnitView.setVisibility(View.GONE);
                centerQtyView.setVisibility(View.GONE);
                priceCenterEdit.setVisibility(View.GONE);
                purchaseNumCenterEdit.setVisibility(View.GONE);
                giftCenterEdit.setVisibility(View.GONE);
            } else {
                // Three-unit split: stock of 100 with luQty 12 gives 8 big and a remainder of 4,
                // and 4 with midQty 6 gives 0 center and 4 small. A zero midQty shows center 0 and
                // puts the whole remainder in small.
                if (NumberUtils.isNotZero(luQty)) {//大的单位转换率不为零
                    BigDecimal qty = currentGoods.getQty() != null ? currentGoods.getQty() : BigDecimal.ZERO;
                    BigDecimal[] res = qty.divideAndRemainder(luQty);
                    bigQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(res[0]));//大

                    if (NumberUtils.isNotZero(midQty)) {//中的单位转换率不为零
                        BigDecimal[] res_ = res[1].divideAndRemainder(midQty);
                        centerQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(res_[0]));//中
                        smallQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(res_[1]));//小
                    } else {
                        centerQtyView.setText("0");
                        smallQtyView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(res[1]));//小
                    }
                }
            }
            // Each line comes from the order when present, otherwise from a default that
            // PurchaseUtils builds for the goods. The lines are created only here, so recalcPrices
            // and fillPurchaseDtls rely on an order having been passed in.
            if (purchase != null) {
                // 回显大单位的明细
                bigPurchaseDtl = purchase.getPurchaseDtlBig() != null ? purchase.getPurchaseDtlBig() : PurchaseUtils.getPurchaseDtlBig(currentGoods);
                // 回显大中小 的价格
                priceBigEdit.setText(getEtText(bigPurchaseDtl.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // 回显 大中小 的数量
                String resText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigPurchaseDtl.getPurchaseQty()).replaceAll(",", "");
                // Quantities are shown without grouping commas or a minus sign, so a negative
                // stored quantity appears as its magnitude. getEtText then blanks a zero.
                if (resText != null) {
                    resText = resText.replace("-", "");
                }
                purchaseNumBigEdit.setText(getEtText(resText));

                // 回显中的库存和价格
                centerPurchaseDtl = purchase.getPurchaseDtlCenter() != null ? purchase.getPurchaseDtlCenter()
                        : PurchaseUtils.getPurchaseDtlCenter(currentGoods);
                // 回显大中小 的价格
                priceCenterEdit.setText(getEtText(centerPurchaseDtl.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // 回显 大中小 的数量
                String purchaseNumCenter = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerPurchaseDtl.getPurchaseQty()).replaceAll(",", "");
                if (purchaseNumCenter != null) {
                    purchaseNumCenter = purchaseNumCenter.replace("-", "");
                }
                purchaseNumCenterEdit.setText(getEtText(purchaseNumCenter));

                smallPurchaseDtl = purchase.getPurchaseDtlSmall() != null ? purchase.getPurchaseDtlSmall()
                        : PurchaseUtils.getPurchaseDtlSmall(currentGoods);
                // 回显大中小 的价格
                priceSmallEdit.setText(getEtText(smallPurchaseDtl.getPurchasePrice(), FieldLengthLimit.UNIT_PRICE_SCALE));
                // 回显 大中小 的数量
                String purchaseNumSmall = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallPurchaseDtl
                        .getPurchaseQty()).replaceAll(",", "");
                if (purchaseNumSmall != null) {
                    purchaseNumSmall = purchaseNumSmall.replace("-", "");
                }
                purchaseNumSmallEdit.setText(getEtText(purchaseNumSmall));

                // This preference picks the starting field: the big quantity by default, or the
                // small quantity when it is turned off.
                if (SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true)) {
                    purchaseNumBigEdit.requestFocus();
                } else {
                    purchaseNumSmallEdit.requestFocus();
                }

                // 回显赠送数量
                giftBigDtl = purchase.getGiftBig() != null ? purchase.getGiftBig() : PurchaseUtils.getGiftBig(currentGoods);
                // 回显 大中小 赠送的数量
                String gifeNumBig = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftBigDtl.getPurchaseQty()).replaceAll(",", "");
                if (gifeNumBig != null) {
                    gifeNumBig = gifeNumBig.replace("-", "");
                }
                giftBigEdit.setText(getEtText(gifeNumBig));

                // Gift lines follow the same order-or-default rule as the purchase lines.
                giftCenterDtl = purchase.getGiftCenter() != null ? purchase.getGiftCenter() : PurchaseUtils.getGiftCenter(currentGoods);
                String gifeNumCenter = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftCenterDtl.getPurchaseQty()).replaceAll(",", "");
                if (gifeNumCenter != null) {
                    gifeNumCenter = gifeNumCenter.replace("-", "");
                }
                giftCenterEdit.setText(getEtText(gifeNumCenter));

                giftSmallDtl = purchase.getGiftSmall() != null ? purchase.getGiftSmall() : PurchaseUtils.getGiftSmall(currentGoods);
                String gifeNumSmall = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(giftSmallDtl.getPurchaseQty())
                        .replaceAll(",", "");
                if (gifeNumSmall != null) {
                    gifeNumSmall = gifeNumSmall.replace("-", "");
                }
                giftSmallEdit.setText(getEtText(gifeNumSmall));

                // 回显总金额 大中小
                BigDecimal totalMoney = NumberUtils.add(NumberUtils.add(bigPurchaseDtl.getMoney(), centerPurchaseDtl.getMoney()), smallPurchaseDtl.getMoney());
                // The shown total is the sum of the stored line moneys, not a fresh price times
                // quantity.
                moneyEdit.setText(NumberFormatUtils.formatToGroupDecimal(totalMoney));
                // Unit names come from the purchase lines, not from the goods.
                setShowPriceUnit(bigPurchaseDtl.getPurchaseUnit(), centerPurchaseDtl.getPurchaseUnit(), smallPurchaseDtl.getPurchaseUnit());
            }
        }
    }

    /**
     * Labels each unit name with its big, center or small marker. An empty name leaves the label
     * as laid out.
     */
    private void setShowPriceUnit(String bigUnit, String centerUnit, String smallUnit) {
        if (StringUtils.isNotEmpty(bigUnit)) {
            bigUnitView.setText(bigUnit + "(大)");
        }
        if (StringUtils.isNotEmpty(centerUnit)) {
            centerUnitView.setText(centerUnit + "(中)");
        }
        if (StringUtils.isNotEmpty(smallUnit)) {
            smallUnitView.setText(smallUnit + "(小)");
        }
    }

    /**
     * Registers click handling for six views, but onClick has branches only for the confirm text
     * and the cancel button.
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
     * 根据设置编码加载指定的设置信息。
     *
     * @param code 设置编码。
     */
    private void loadSettingDetail(final Setting.Code code) {
        // The loading indicator is dismissed in the callback on every path, including a null
        // result.
        showCancelableLoading(R.string.load_setting_detail);

        // 加载指定的设置信息。
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                // A null result shows a load-failure toast, and a non-success status is handed to
                // AsyncTaskUtils for its message. On success, the setting is applied according to
                // the requested code.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            switch (code) {
                                case useDiscountRate://使用折扣比例
                                    // Defaults to false when the setting has no value. The
                                    // discount row is shown only when the setting is enabled.
                                    useDiscountRate = setting.getBooleanValue(Boolean.FALSE);
                                    if (useDiscountRate) {//折扣率可输入
                                        findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.tr_discount).setVisibility(View.GONE);
                                    }
                                    //不能改价且不使用折扣率时，金额不可编辑
                                    if (!enablePriceChange && !useDiscountRate) {
                                        // When price changes and the discount rate are both
                                        // disabled, the money field gets the read-only frame.
                                        moneyEdit.setBackgroundResource(R.drawable.et_frame_not_edit);
                                        moneyEdit.setFocusable(false);
                                    }
                                    break;
                                case priceChangeByluQty:
                                    // Overrides the Intent value; any later recalcPrices call uses
                                    // this one.
                                    priceChangeByLuQty = setting.getBooleanValue(Boolean.FALSE);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(PlacePurchaseThreeUnitActivity.this, result, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(
                            AsyncTaskUtils.getMessageString(PlacePurchaseThreeUnitActivity.this, null, R.string.loading_user_fail));
                }

                dismissLoading();
            }
        });
        // Starts the task; the callback runs later, after onCreate has returned.
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_confirm: // 确定
                confirm();
                break;

            // Cancel finishes without setting a result, so the caller receives no order.
            case R.id.btn_cancel:
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * First validates the discount text and, when placing an order, the price of each used unit.
     * It then copies the remark to all lines, lets fillPurchaseDtls update the order and returns
     * the order in the launching Intent with RESULT_OK. A failed check shows a toast and keeps the
     * screen open.
     */
    private void confirm() {
        // The discount is checked from the field text, so a value typed but not yet clamped by
        // focus loss, for example 150, blocks confirm.
        if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1
                || NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {// 整单折扣不能低于1%,高于100%
            ToastUtils.showShort(R.string.discount_tips);
        }else{
            // When placing an order, any unit the sale mode uses must not have a quantity with a
            // zero price. Big is checked for three-unit, bulk and whole goods, center only for
            // three-unit goods, and small for three-unit, bulk and spare-parts goods.
            if (BooleanUtils.isTrue(isOrderPlacing)) {
                if(currentGoods != null && currentGoods.getSaleMode() != null && (currentGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        || currentGoods.getSaleMode().equals(Goods.SaleMode.bulkSales) || currentGoods.getSaleMode().equals(Goods.SaleMode.entireSales))) {
                    if(bigPurchaseDtl != null && NumberUtils.isNotZero(bigPurchaseDtl.getPurchaseQty())
                            && !NumberUtils.isNotZero(bigPurchaseDtl.getPurchasePrice())){
                        ToastUtils.showLong("单价为0的时候，不能输入订量！");
                        return ;
                    }
                }
                if(currentGoods != null && currentGoods.getSaleMode() != null && currentGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    if(centerPurchaseDtl != null && NumberUtils.isNotZero(centerPurchaseDtl.getPurchaseQty())
                            && !NumberUtils.isNotZero(centerPurchaseDtl.getPurchasePrice())){
                        ToastUtils.showLong("单价为0的时候，不能输入订量！");
                        return ;
                    }
                }
                if(currentGoods != null && currentGoods.getSaleMode() != null && (currentGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        || currentGoods.getSaleMode().equals(Goods.SaleMode.bulkSales) || currentGoods.getSaleMode().equals(Goods.SaleMode.sparePartsSales))) {
                    if(smallPurchaseDtl != null && NumberUtils.isNotZero(smallPurchaseDtl.getPurchaseQty())
                            && !NumberUtils.isNotZero(smallPurchaseDtl.getPurchasePrice())){
                        ToastUtils.showLong("单价为0的时候，不能输入订量！");
                        return ;
                    }
                }
            }
            if (bigPurchaseDtl != null) {
                bigPurchaseDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (centerPurchaseDtl != null) {
                centerPurchaseDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (smallPurchaseDtl != null) {
                smallPurchaseDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (giftBigDtl != null) {
                giftBigDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (giftCenterDtl != null) {
                giftCenterDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            if (giftSmallDtl != null) {
                giftSmallDtl.setRemark(ObjectUtils.toString(remarkEdit.getText()));
            }

            // Reuses the launching Intent, so the result carries its original extras plus the
            // updated order.
            Intent intent = getIntent();
            fillPurchaseDtls();
            intent.putExtra("purchase", purchase);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 填充数据
     */
    private void fillPurchaseDtls() {
        // 算出商品的总数量
        BigDecimal bigTotalQty = BigDecimal.ZERO;
        // Totals the purchase in small units. For example, big 2 times 12 gives 24, center 1 times
        // 6 gives 6, and small adds 3, for 33. Lines with zero quantity add nothing.
        if (bigPurchaseDtl != null && NumberUtils.isNotZero(bigPurchaseDtl.getPurchaseQty())) {
            bigTotalQty = NumberUtils.multiply(bigPurchaseDtl.getPurchaseQty(), currentGoods.getLuQty());
        }
        if (centerPurchaseDtl != null && NumberUtils.isNotZero(centerPurchaseDtl.getPurchaseQty())) {
            bigTotalQty = NumberUtils.add(bigTotalQty, NumberUtils.multiply(centerPurchaseDtl.getPurchaseQty(), currentGoods.getMidQty()));
        }
        if (smallPurchaseDtl != null && NumberUtils.isNotZero(smallPurchaseDtl.getPurchaseQty())) {
            bigTotalQty = NumberUtils.add(bigTotalQty, smallPurchaseDtl.getPurchaseQty());
        }
        // With the billing preference on, the total is regrouped into the largest units. For
        // example, 15 small units with luQty 12 and midQty 6 become 1 big, 0 center and 3 small.
        // Missing lines are created so that each can hold its share.
        if (billingGoodsQuantityChange && NumberUtils.isNotZero(bigTotalQty)) {
            //1.算出大
            BigDecimal[] res = bigTotalQty.divideAndRemainder(currentGoods.getLuQty());
            //2.算出中
            BigDecimal[] centerDecimal = res[1].divideAndRemainder(currentGoods.getMidQty());

            if (bigPurchaseDtl == null) {
                bigPurchaseDtl = new PurchaseDtlVo();
            }
            // The big quantity is overwritten with the regrouped share, replacing what was typed.
            bigPurchaseDtl.setPurchaseQty(res[0]);
            if (centerPurchaseDtl == null) {
                centerPurchaseDtl = new PurchaseDtlVo();
            }
            centerPurchaseDtl.setPurchaseQty(centerDecimal[0]);

            if (smallPurchaseDtl == null) {
                smallPurchaseDtl = new PurchaseDtlVo();
            }
            smallPurchaseDtl.setPurchaseQty(centerDecimal[1]);
        }

        //算出 大 中 小赠品总量
        BigDecimal giftTotal = BigDecimal.ZERO;
        // Gifts are totalled and regrouped the same way as purchases, independently of them.
        if (giftBigDtl != null && NumberUtils.isNotZero(giftBigDtl.getPurchaseQty())) {
            giftTotal = NumberUtils.multiply(giftBigDtl.getPurchaseQty(), currentGoods.getLuQty());
        }
        if (giftCenterDtl != null && NumberUtils.isNotZero(giftCenterDtl.getPurchaseQty())) {
            giftTotal = NumberUtils.add(giftTotal, NumberUtils.multiply(giftCenterDtl.getPurchaseQty(), currentGoods.getMidQty()));
        }
        if (giftSmallDtl != null && NumberUtils.isNotZero(giftSmallDtl.getPurchaseQty())) {
            giftTotal = NumberUtils.add(giftTotal, giftSmallDtl.getPurchaseQty());
        }
        if (billingGoodsQuantityChange && NumberUtils.isNotZero(giftTotal)) {
            //1.算出大
            BigDecimal[] res = giftTotal.divideAndRemainder(currentGoods.getLuQty());
            //2.算出中
            BigDecimal[] centerDecimal = res[1].divideAndRemainder(currentGoods.getMidQty());

            if (giftBigDtl == null) {
                giftBigDtl = new PurchaseDtlVo();
            }
            giftBigDtl.setPurchaseQty(res[0]);
            if (giftCenterDtl == null) {
                giftCenterDtl = new PurchaseDtlVo();
            }
            giftCenterDtl.setPurchaseQty(centerDecimal[0]);

            if (giftSmallDtl == null) {
                giftSmallDtl = new PurchaseDtlVo();
            }
            giftSmallDtl.setPurchaseQty(centerDecimal[1]);
        }

        // Each line is attached to the order only if its quantity is non-zero, and removed
        // otherwise, so an emptied unit disappears from the order. The three purchase lines must
        // exist at this point.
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

        // Gift lines may still be null here, so each is checked before being attached or removed.
        if (giftBigDtl != null && NumberUtils.isNotZero(giftBigDtl.getPurchaseQty())) {
            purchase.setGiftBig(giftBigDtl);
        } else {
            purchase.removeGiftBig();
        }

        if (giftCenterDtl != null && NumberUtils.isNotZero(giftCenterDtl.getPurchaseQty())) {
            purchase.setGiftCenter(giftCenterDtl);
        } else {
            purchase.removeGiftCenter();
        }

        if (giftSmallDtl != null && NumberUtils.isNotZero(giftSmallDtl.getPurchaseQty())) {
            purchase.setGiftSmall(giftSmallDtl);
        } else {
            purchase.removeGiftSmall();
        }
    }

    /**
     * Joins category, brand and spec with slashes, skipping empty parts. Without a spec, the
     * trailing slash is trimmed, so category Tea and brand B give "Tea/B".
     */
    public String getTypeBrandSpec() {
        String typeBrandSpec = "";
        if (StringUtils.isNotEmpty(currentGoods.getCategoryName())) {
            typeBrandSpec = currentGoods.getCategoryName() + "/";
        }

        if (StringUtils.isNotEmpty(currentGoods.getBrandName())) {
            typeBrandSpec += currentGoods.getBrandName() + "/";
        }

        if (StringUtils.isNotEmpty(currentGoods.getSpec())) {
            typeBrandSpec += currentGoods.getSpec();
        } else if (typeBrandSpec.length() > 0) {
            typeBrandSpec = typeBrandSpec.substring(0, typeBrandSpec.length() - 1);
        }

        return typeBrandSpec;
    }

    /**
     * Formats a non-zero number for an edit field without grouping commas. Zero gives an empty
     * string, so the field shows blank rather than 0.
     */
    public String getEtText(BigDecimal params, int... scale) {
        BigDecimal totalprice = params;
        if (NumberUtils.isNotZero(totalprice)) {
            return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalprice, scale).replaceAll(",", "");
        } else {
            return "";
        }
    }


    /**
     * Strips commas and blanks the text when it reads as zero. For example, "0" becomes empty and
     * "1,200" becomes "1200".
     */
    public String getEtText(String text) {
        String inputText = text.replaceAll(",", "");
        if (NumberUtils.isNotZero(inputText)) {
            return inputText;
        } else {
            return "";
        }
    }

    /**
     * @see Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        // The lifecycle overrides from here on only wrap the superclass call with tracing
        // instrumentation.
        NBSAppInstrumentation.activityRestartBeginIns(PlacePurchaseThreeUnitActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * @see Activity#onResume()
     */
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PlacePurchaseThreeUnitActivity.this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * @see Activity#onStart()
     */
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * @see Activity#onStop()
     */
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for tracing and leaves handling to the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

}
