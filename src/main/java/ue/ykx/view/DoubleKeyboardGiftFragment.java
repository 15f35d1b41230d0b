/*
 * Numeric keypad fragment that collects four quantities for one goods line (big-unit and
 * small-unit counts, plus big-unit and small-unit gift counts) and hands them to a Callback.
 * Callers set the goods, order, unit ratio, order lines and starting counts through the setters
 * before setupKeyboard runs, because it reads them once while wiring the views. setupKeyboard
 * fills the four count fields and picks which one the inherited keypad writes into. It also starts
 * an async load of the available quantity, which is shown split into big and small units. For
 * billing type 41 a return reason is shown: it defaults from a loaded list and can be replaced by
 * a result that onActivityResult receives with request code 83. The enter key sends the four field
 * texts, the available quantity and the reason text to the callback, and the pack-up key sends six
 * nulls.
 */
package ue.ykx.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.entity.ReturnReason;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 双单位数字录入键盘-带有赠品添加
 */
@NBSInstrumented
public class DoubleKeyboardGiftFragment extends BaseKeyboardFragment {
    /**
     * Passed with goodsId and deliveryWarehouse to the available-quantity load, and readable
     * through getmOrderId.
     */
    private String orderId;//订单编号
    private TextView recentDiscountRateText, returnGoodsReasonText;
    private TableRow recentDiscountRow, returnGoodsReasonRow, discountAndReturnRow;
    private View recentDiscountRateLine;

    /**
     * Defaults to true, which hides the sale-quantity row, so the available quantity is only
     * visible when a caller sets false.
     */
    private boolean isCarSale = true;//车销标识
    /**
     * Reason strings from the return-reason load; the first one is the default shown when no
     * returnReason was preset.
     */
    private List<String> returnReasons;
    /**
     * Rebuilt by settingSelector with one SelectorObject per loaded reason, in list order.
     */
    private ArrayList<SelectorObject> reasonSelectors;
    /**
     * Preset reason; when it has reason text, that text wins over the first loaded reason.
     */
    private ReturnReason returnReason;
    private String goodsId;
    private SelectorObject selectorObject;
    private TableRow saleQtyRow;
    private TextView saleQtyText;
    private View saleQtyLine;
    /**
     * Divisor used to split the available quantity into big and small units; a null or zero value
     * is replaced by one at load time, because BigDecimal division by zero throws.
     */
    private BigDecimal luQty = BigDecimal.ONE;//大单位与小单位的比率
    private OrderDtlVo orderDtlSmall;//小单位订单详情
    private OrderDtlVo orderDtlBig;//大单位订单详情
    private OrderDtlVo orderDtlSmallGift;//赠品小单位订单详情
    private OrderDtlVo orderDtlBigGift;//赠品大单位订单详情
    /**
     * The four starting counts arrive from their setters with minus signs removed; a null or empty
     * value shows as "0".
     */
    private String numBig;//大单位数量
    private String numSmall;//小单位数量
    private String numBigGift;//赠品大单位数量
    private String numSmallGift;//赠品小单位数量
    /**
     * Formatted available quantity sent to the callback on enter; it stays null until the load
     * succeeds with an availableQty entry.
     */
    private String availableQty;
    private TextView numBigView, numBigGiftView, numSmallView, numSmallGiftView;
    private View layoutBig, layoutBigGift, layoutSmall, layoutSmallGift;
    /**
     * Together with giftNumSetting equal to "1", this grays out both gift layouts and leaves them
     * without click listeners.
     */
    private boolean isOpenTheGift = false;
    private String giftNumSetting;
    private String deliveryWarehouse;
    /**
     * Read from preferences; a non-zero value shows the recent-discount row as a percentage.
     */
    private int discount = 0;
    private int billingType = 0;
    /**
     * Only takes effect when billingType is 41, where it triggers loading the reason list.
     */
    private boolean isRequireReturnReason = false;
    private Callback callback;
    /**
     * Receives either the six entered values or six nulls; its boolean result is returned
     * unchanged by enterClick and packUpClick.
     */
    public interface Callback {
        boolean callback(String bigNum, String smallNum, String gBigNum, String gSamllNum, String availableQty, String returnReason);
    }

    @Override
    protected void setupKeyboard(View rootView) {
        super.setupKeyboard(rootView);
        // Inputs are wired before the unit layouts because initUnitLayouts passes numBigView or
        // numSmallView to setSelectTv, so both views must already have been found; the
        // availability load comes last because its callback writes saleQtyText.
        initInputViews(rootView);
        initUnitLayouts(rootView);
        //加载可用量
        loadAvailableQty();
    }

    /**
     * 初始化用户输入的控件
     */
    private void initInputViews(View rootView) {
        discountAndReturnRow = (TableRow) rootView.findViewById(R.id.tr_discount_and_return_goods_reason);
        // The reason list is loaded only when a reason is required and the billing type is 41; the
        // asynchronous result is applied by settingSelector.
        if (isRequireReturnReason && billingType == 41){
            loadReturnGoodsReason();
        }
        recentDiscountRateText = (TextView) rootView.findViewById(R.id.txt_recent_discount_rate);
        recentDiscountRateLine = rootView.findViewById(R.id.v_recent_discount_rate);
        recentDiscountRow = (TableRow) rootView.findViewById(R.id.tr_recent_discount_rate);
        returnGoodsReasonRow = (TableRow) rootView.findViewById(R.id.tr_return_goods_reason);
        returnGoodsReasonText = (TextView) rootView.findViewById(R.id.txt_return_goods_reason);
        // Stored under file "num", key "discount", defaulting to 0 when unset.
        discount = SharedPreferencesUtils
                .getInt(getActivity(), "num", "discount", 0);
        if (billingType != 41 && discount == 0) {
            discountAndReturnRow.setVisibility(View.VISIBLE);
        } else {
            discountAndReturnRow.setVisibility(View.VISIBLE);
        }
        // For example, a stored discount of 85 shows the row with the text "85%".
        if (discount != 0) {
            recentDiscountRow.setVisibility(View.VISIBLE);
            recentDiscountRateLine.setVisibility(View.VISIBLE);
            recentDiscountRateText.setText(String.valueOf(discount) + "%");
        } else {
            recentDiscountRow.setVisibility(View.GONE);
            recentDiscountRateLine.setVisibility(View.GONE);
        }
        // Billing type 41 makes the reason row visible and clickable; any other type hides it.
        if (billingType == 41) {
            returnGoodsReasonRow.setVisibility(View.VISIBLE);
            returnGoodsReasonRow.setOnClickListener(this);
        } else {
            returnGoodsReasonRow.setVisibility(View.GONE);
        }

        saleQtyLine = rootView.findViewById(R.id.v_line);
        saleQtyRow = (TableRow) rootView.findViewById(R.id.tr_sale_qty);
        saleQtyText = (TextView) rootView.findViewById(R.id.txt_sale_qty);
        // Car sale hides both the sale-quantity row and its divider line, and other sales show
        // them.
        if (isCarSale) {
            saleQtyLine.setVisibility(View.GONE);
            saleQtyRow.setVisibility(View.GONE);
        } else {
            saleQtyLine.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
        }
        numBigView = (TextView) rootView.findViewById(R.id.txt_num_big);
        // An emptied field is reset to "0", so a blank count never reaches the callback. Other
        // text passes through radixPointCheck, and if it exceeds the maximum, a toast is shown and
        // the last character is dropped before the text is written back.
        numBigView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputStr, int start, int before, int count) {
                if (StringUtils.isEmpty(inputStr)) {
                    numBigView.setText("0");
                } else {
                    String result = FieldLengthLimit.radixPointCheck(inputStr);
                    if (FieldLengthLimit.isGreaterThanMax(result)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        result = result.substring(0, result.length() - 1);
                    }
                    numBigView.setText(result);
                }
            }
        });
        // Set after the watcher is attached, so the initial value also passes through the same
        // checks.
        numBigView.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");
        numBigGiftView = (TextView) rootView.findViewById(R.id.txt_num_big_gift);
        // Same rules as the big-unit field: empty becomes "0", and over-maximum text loses its
        // last character.
        numBigGiftView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputStr, int start, int before, int count) {
                if (StringUtils.isEmpty(inputStr)) {
                    numBigGiftView.setText("0");
                } else {
                    String result = FieldLengthLimit.radixPointCheck(inputStr);
                    if (FieldLengthLimit.isGreaterThanMax(result)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        result = result.substring(0, result.length() - 1);
                    }
                    numBigGiftView.setText(result);
                }
            }
        });
        numBigGiftView.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");
        numSmallView = (TextView) rootView.findViewById(R.id.txt_num_small);
        // Same rules for the small-unit count.
        numSmallView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputStr, int start, int before, int count) {
                if (StringUtils.isEmpty(inputStr)) {
                    numSmallView.setText("0");
                } else {
                    String result = FieldLengthLimit.radixPointCheck(inputStr);
                    if (FieldLengthLimit.isGreaterThanMax(result)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        result = result.substring(0, result.length() - 1);
                    }
                    numSmallView.setText(result);
                }
            }
        });
        numSmallView.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");
        numSmallGiftView = (TextView) rootView.findViewById(R.id.txt_num_small_gift);
        // Same rules for the small-unit gift count.
        numSmallGiftView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String inputStr, int start, int before, int count) {
                if (StringUtils.isEmpty(inputStr)) {
                    numSmallGiftView.setText("0");
                } else {
                    String result = FieldLengthLimit.radixPointCheck(inputStr);
                    if (FieldLengthLimit.isGreaterThanMax(result)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        result = result.substring(0, result.length() - 1);
                    }
                    numSmallGiftView.setText(result);
                }
            }
        });
        numSmallGiftView.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");

        // The gift unit labels copy the units of orderDtlBig and orderDtlSmall. The small labels
        // are set only when orderDtlBig is present as well.
        TextView unitBig = (TextView) rootView.findViewById(R.id.txt_unit_big);
        TextView unitBigGift = (TextView) rootView.findViewById(R.id.txt_unit_big_gift);
        TextView unitSmall = (TextView) rootView.findViewById(R.id.txt_unit_small);
        TextView unitSmallGift = (TextView) rootView.findViewById(R.id.txt_unit_small_gift);

        if (orderDtlBig != null) {
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                unitBig.setText(orderDtlBig.getSaleUnit());
                unitBigGift.setText(orderDtlBig.getSaleUnit());
            }
            if (orderDtlSmall != null && StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                unitSmall.setText(orderDtlSmall.getSaleUnit());
                unitSmallGift.setText(orderDtlSmall.getSaleUnit());
            }
        }
        // Provisional selection; initUnitLayouts may move the keypad to the small field based on a
        // preference.
        setSelectTv(numBigView);
    }

    /**
     * 初始化计量单位布局
     */
    private void initUnitLayouts(View rootView) {
        layoutBig = rootView.findViewById(R.id.layout_big);
        layoutSmall = rootView.findViewById(R.id.layout_small);
        layoutBigGift = rootView.findViewById(R.id.layout_big_gift);
        layoutSmallGift = rootView.findViewById(R.id.layout_small_gift);
        // The gift switch and the gift count setting both come from the "user" preference file,
        // defaulting to off and empty.
        isOpenTheGift = SharedPreferencesUtils.getBoolean(getApplication(), "user", "is_open_the_gift", false);
        giftNumSetting = SharedPreferencesUtils.getString(getApplication(), "user", "is_open_the_gift_num", "");
        //修改以下代码可修改赠品的输入状态
        if (BooleanUtils.isTrue(isOpenTheGift) && StringUtils.isNotEmpty(giftNumSetting) && giftNumSetting
                .equals("1")) {
            // Gifts switched on with count setting "1" leave the gift layouts gray and without
            // listeners, so they cannot be selected; otherwise both gift layouts become clickable.
            layoutBigGift.setBackgroundResource(R.color.background_gray);
            layoutSmallGift.setBackgroundResource(R.color.background_gray);
        } else {
            layoutBigGift.setOnClickListener(this);
            layoutSmallGift.setOnClickListener(this);
        }
        // The big and small layouts are always clickable, whatever the gift settings.
        layoutBig.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        //是否默认是大单位打印
        boolean defaultBigNumPrint = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true);
        // Defaults to true when unset; it decides which of the big and small fields starts
        // highlighted and receives keypad input.
        if (defaultBigNumPrint) {
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(numBigView);
        } else {
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(numSmallView);
        }

    }

    /**
     * 加载可用量
     */
    private void loadAvailableQty() {
        // goodsId, orderId and deliveryWarehouse are captured when the task is built, so they must
        // be set before setupKeyboard runs.
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, orderId, deliveryWarehouse);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map goods = result.getGoods();
                        if (goods != null && goods.size() > 0) {
                            if (goods.get("availableQty") != null) {
                                // The value is read through its string form, and the whole amount
                                // is also formatted into availableQty for the callback.
                                BigDecimal qty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                availableQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qty);
                                // Guards the division below: a null or zero ratio becomes one,
                                // which yields all big units and no remainder.
                                if (luQty == null || luQty.compareTo(BigDecimal.ZERO) == 0) {
                                    luQty = BigDecimal.ONE;
                                }
                                // Splits the quantity into whole big units and leftover small
                                // units; with luQty 12 and quantity 30 this gives 2 and 6, shown
                                // as "2" followed by the big unit, then "6" followed by the small
                                // unit.
                                BigDecimal[] qtyHuAnHsl = qty.divideAndRemainder(luQty);
                                String str = "";
                                // The text is built only when both a big-unit and a small-unit
                                // line exist, since it reads both.
                                if (orderDtlBig != null && orderDtlSmall != null) {
                                    str = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyHuAnHsl[0]) + orderDtlBig.getSaleUnit() +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyHuAnHsl[1]) + orderDtlSmall.getSaleUnit();
                                }
                                // When either order line is missing, str stays empty and the row
                                // shows blank text.
                                saleQtyText.setText(ObjectUtils.toString(str));
                            }else {
                                // A result without an availableQty entry, an empty goods map, or a
                                // null result each show the sale_qty_null string.
                                saleQtyText.setText(R.string.sale_qty_null);
                            }
                        } else {
                            saleQtyText.setText(R.string.sale_qty_null);

                        }
                    }
                } else {
                    saleQtyText.setText(R.string.sale_qty_null);
                }
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit calls bracket the whole handler; the exit call sits at
        // its end.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base keypad handles the click first; the switch below only changes which field is
        // highlighted.
        super.onClick(v);
        // When gifts are locked, deselected gift layouts are repainted gray instead of the normal
        // background, so selecting big or small keeps the locked look.
        int giftBackground = BooleanUtils.isTrue(isOpenTheGift) && "1".equals(giftNumSetting)
                ? R.color.background_gray : R.color.main_background;
        switch (v.getId()) {
            // Each case resets the other three layouts, highlights the chosen one and points the
            // keypad at its text view.
            case R.id.layout_big:
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(giftBackground);
                layoutSmallGift.setBackgroundResource(giftBackground);
                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(numBigView);
                break;
            case R.id.layout_small:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(giftBackground);
                layoutSmallGift.setBackgroundResource(giftBackground);
                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(numSmallView);
                break;
            // The gift cases can only fire when gifts are unlocked, since locked gift layouts have
            // no listener, so plain backgrounds are correct here.
            case R.id.layout_big_gift:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutSmallGift.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(numBigGiftView);
                break;
            case R.id.layout_small_gift:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBigGift.setBackgroundResource(R.color.main_background);
                layoutSmallGift.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(numSmallGiftView);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean enterClick(View v) {
        // The watchers put "0" back into any emptied field, so each count is non-empty text.
        String bigNum = numBigView.getText().toString();
        String smallNum = numSmallView.getText().toString();
        String bigGiftNum = numBigGiftView.getText().toString();
        String smallGiftNum = numSmallGiftView.getText().toString();
        // The reason text is read for every billing type, even when its row is hidden.
        String resonPrint = ObjectUtils.toString(returnGoodsReasonText.getText().toString());
        // setCallback must have been called; the callback's answer decides the return value.
        return callback.callback(bigNum, smallNum, bigGiftNum, smallGiftNum, availableQty, resonPrint);
    }

    @Override
    public boolean packUpClick(View v) {
        // Six nulls tell the callback that the keypad was closed without entering values.
        return callback.callback(null, null, null, null, null, null);
    }

    public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setBillingType(int billingType) {
        this.billingType = billingType;
    }

    public void setIsRequireReturnReason(boolean isRequireReturnReason) {
        this.isRequireReturnReason = isRequireReturnReason;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    /**
     * Should be set before the reason list arrives, since settingSelector reads it only then.
     */
    public void setmReturnReason(ReturnReason reason) {
        this.returnReason = reason;
    }

    /**
     * Null is accepted; the availability load replaces null or zero with one.
     */
    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
        this.orderDtlSmallGift = orderDtlSmallGift;
    }

    public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
        this.orderDtlBigGift = orderDtlBigGift;
    }

    /**
     * A null argument keeps the earlier value. Otherwise the text goes through omitZero and then
     * every "-" is removed, so the field never shows a sign.
     */
    public void setNumBig(String numBig) {
        if (numBig != null) {
            this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
        }
    }

    /**
     * Same rule as setNumBig.
     */
    public void setNumSmall(String numSmall) {
        if (numSmall != null) {
            this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
        }
    }

    /**
     * Same rule as setNumBig.
     */
    public void setNumBigGift(String numBigGift) {
        if (numBigGift != null) {
            this.numBigGift = FieldLengthLimit.omitZero(numBigGift).replace("-", "");
        }
    }

    /**
     * Same rule as setNumBig.
     */
    public void setNumSmallGift(String numSmallGift) {
        if (numSmallGift != null) {
            this.numSmallGift = FieldLengthLimit.omitZero(numSmallGift).replace("-", "");
        }
    }

    public String getmOrderId() {
        return orderId;
    }

    public void setmOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    //退货原因
    public void loadReturnGoodsReason() {
        // Also public, so a caller can reload the reasons; the task is bound to the current
        // activity.
        LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(getActivity());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult loadReturnReasonListAsyncTaskResult) {
                // A failed load is reported through AsyncTaskUtils with Common.LOAD and changes
                // nothing; a successful load stores the list and fills the selector.
                if (loadReturnReasonListAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(getActivity(), loadReturnReasonListAsyncTaskResult, Common.LOAD);
                } else {
                    returnReasons = loadReturnReasonListAsyncTaskResult.getReturnReasons();
                    settingSelector();
                }
            }
        });
        task.execute();
    }

    //设置选择器
    private void settingSelector() {
        // A null or empty list leaves the reason text and selectors as they were.
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            reasonSelectors = new ArrayList<SelectorObject>();
            // The preset reason is shown when it has text; otherwise the first loaded reason is
            // shown.
            if (returnReason != null && returnReason.getReason() != null) {
                returnGoodsReasonText.setText(ObjectUtils.toString(returnReason.getReason()));
            } else {
                returnGoodsReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));
            }

            // The selectorObject field is reused each pass and ends up holding the last reason's
            // selector.
            for (int i = 0, size = returnReasons.size(); i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                reasonSelectors.add(selectorObject);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            String resultName = data.getStringExtra("name");
            switch (requestCode) {
                // Request code 83 carries the chosen reason in the "name" extra; a missing extra
                // keeps the current text.
                case 83:
                    if (resultName != null) {
                        returnGoodsReasonText.setText(resultName);
                    }
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        // Layout whose view IDs are looked up in initInputViews and initUnitLayouts.
        return R.layout.fragment_double_keyboard_gift;
    }
}
