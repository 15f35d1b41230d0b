/*
 * Implements a keypad fragment with four quantity fields: big and small units, each with a gift
 * field beside it. Values and settings come in through setters, which must run before
 * setupKeyboard. setupKeyboard binds the four fields and their unit labels, then greys out or
 * enables the gift rows from the stored user settings. It then starts a background load of
 * available stock. onClick moves the highlight and the keypad target between the four rows.
 * enterClick sends the four field texts and the formatted stock total to the Callback, and
 * packUpClick sends all nulls.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 双键盘fragment（带赠品）
 */
@NBSInstrumented
public class DoubleKeyboardPresentFragment extends BaseKeyboardFragment {

    /**
     * 是否是车销
     */
    private boolean carSale = true;
    /**
     * 每旅的数量
     */
    private BigDecimal luQty = BigDecimal.ONE;

    /**
     * 传input的值
     */
    private String numBig;
    private String numSmall;
    private String numBigGift;
    private String numSmallGift;
    /**
     * 大件数量
     */
    private TextView bigNumView;
    /**
     * 小件数量
     */
    private TextView smallNumView;
    /**
     * 大件赠品数量
     */
    private TextView bigGiftNumView;
    /**
     * 小件赠品数量
     */
    private TextView smallGiftNumView;
    /**
     * 大件布局
     */
    private View bigLayout;
    /**
     * 小件布局
     */
    private View smallLayout;
    /**
     * 大件赠品布局
     */
    private View bigGiftLayout;
    /**
     * 小件赠品布局
     */
    private View smallGiftLayout;
    /**
     * 可用库存
     */
    private TextView saleQtyText;

    /**
     * 订单id
     */
    private String mOrderId;
    /**
     * 是否开启赠品
     */
    private boolean isGiftOpen = false;
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlSmall;
    private OrderDtlVo orderDtlSmallGift;
    private OrderDtlVo orderDtlBigGift;
    /**
     * Stored setting text; when gifts are enabled and this equals "1", the gift rows are greyed
     * out and get no click listener.
     */
    private String openGiftNum;
    /**
     * 商品ID
     */
    private String goodsId;
    /**
     * 仓库
     */
    private String deliveryWarehouse;
    /**
     * 可用库存数
     */
    private String availableQty;

    private View lineView;
    private TableRow saleQtyRow;

    /**
     * Must be set before the enter or pack-up keys are used, since both dereference it without a
     * null check.
     */
    private Callback callback;

    @Override
    protected void setupKeyboard(View view) {
        super.setupKeyboard(view);
        bindViews(view);
        initGiftLayouts(view);
        loadAvailableQty();
    }

    /**
     * 绑定控件
     *
     * @param view 主view
     */
    private void bindViews(View view) {
        lineView = view.findViewById(R.id.v_line);
        saleQtyRow = (TableRow) view.findViewById(R.id.tr_sale_qty);
        saleQtyText = (TextView) view.findViewById(R.id.txt_sale_qty);
        // A car sale hides both the divider and the stock row; the stock is still loaded and its
        // text still set, just not shown.
        if (carSale) {
            lineView.setVisibility(View.GONE);
            saleQtyRow.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
        }

        bigNumView = (TextView) view.findViewById(R.id.txt_num_big);
        bigNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int i, int i2, int i3) {
                // Clearing a field never leaves it empty: it snaps back to "0". Input past the
                // maximum shows a toast and drops its last character.
                if (StringUtils.isEmpty(str)) {
                    bigNumView.setText("0");
                    return;
                }
                str = FieldLengthLimit.radixPointCheck(str);
                if (FieldLengthLimit.isGreaterThanMax(str)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    str = str.substring(0, str.length() - 1);
                }
                bigNumView.setText(str);
            }
        });

        // The fields start at "0" when no preset value was given or the preset is empty.
        bigNumView.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");
        bigGiftNumView = (TextView) view.findViewById(R.id.txt_num_big_gift);
        bigGiftNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int i, int i2, int i3) {
                if (StringUtils.isEmpty(str)) {
                    bigGiftNumView.setText("0");
                    return;
                }
                str = FieldLengthLimit.radixPointCheck(str);
                if (FieldLengthLimit.isGreaterThanMax(str)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    str = str.substring(0, str.length() - 1);
                }
                bigGiftNumView.setText(str);
            }
        });
        bigGiftNumView.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");
        smallNumView = (TextView) view.findViewById(R.id.txt_num_small);
        smallNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int i, int i2, int i3) {
                if (StringUtils.isEmpty(str)) {
                    smallNumView.setText("0");
                    return;
                }
                str = FieldLengthLimit.radixPointCheck(str);
                if (FieldLengthLimit.isGreaterThanMax(str)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    str = str.substring(0, str.length() - 1);
                }
                smallNumView.setText(str);
            }
        });
        smallNumView.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");
        smallGiftNumView = (TextView) view.findViewById(R.id.txt_num_small_gift);
        smallGiftNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int i, int i2, int i3) {
                if (StringUtils.isEmpty(str)) {
                    smallGiftNumView.setText("0");
                    return;
                }
                str = FieldLengthLimit.radixPointCheck(str);
                if (FieldLengthLimit.isGreaterThanMax(str)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    str = str.substring(0, str.length() - 1);
                }
                smallGiftNumView.setText(str);
            }
        });
        smallGiftNumView.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");
        TextView bigUnit = (TextView) view.findViewById(R.id.txt_unit_big);
        TextView bigGiftUnit = (TextView) view.findViewById(R.id.txt_unit_big_gift);
        TextView smallUnit = (TextView) view.findViewById(R.id.txt_unit_small);
        TextView smallGiftUnit = (TextView) view.findViewById(R.id.txt_unit_small_gift);

        // Small unit labels are filled only when a big detail is also set; each gift label reuses
        // the unit of its matching non-gift row.
        if (orderDtlBig != null) {
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                bigUnit.setText(orderDtlBig.getSaleUnit());
                bigGiftUnit.setText(orderDtlBig.getSaleUnit());
            }
            if (orderDtlSmall != null) {
                if (StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                    smallUnit.setText(orderDtlSmall.getSaleUnit());
                    smallGiftUnit.setText(orderDtlSmall.getSaleUnit());
                }
            }
        }
        // This default selection is replaced right afterwards by initGiftLayouts, which picks the
        // selected field from the stored settings.
        setSelectTv(bigGiftNumView);
    }

    /**
     * 初始化赠品布局
     *
     * @param view 主view
     */
    private void initGiftLayouts(View view) {
        bigLayout = view.findViewById(R.id.layout_big);
        smallLayout = view.findViewById(R.id.layout_small);
        bigGiftLayout = view.findViewById(R.id.layout_big_gift);
        smallGiftLayout = view.findViewById(R.id.layout_small_gift);
        isGiftOpen = SharedPreferencesUtils.getBoolean(
                getApplication(), "user", "is_open_the_gift", false);
        openGiftNum = SharedPreferencesUtils.getString(getApplication(), "user", "is_open_the_gift_num", "");
        // Gift input is disabled only when the gift switch is on and the stored number is exactly
        // "1". Otherwise, including when the switch is off, the gift rows stay clickable.
        boolean giftDisabled = BooleanUtils.isTrue(isGiftOpen) && StringUtils.isNotEmpty(openGiftNum) && openGiftNum.equals("1");
        if (giftDisabled) {
            bigGiftLayout.setBackgroundResource(R.color.background_gray);
            smallGiftLayout.setBackgroundResource(R.color.background_gray);
        } else {
            bigGiftLayout.setOnClickListener(this);
            smallGiftLayout.setOnClickListener(this);
        }
        bigLayout.setOnClickListener(this);
        smallLayout.setOnClickListener(this);
        // The default-field setting decides which gift field starts selected; when the gift fields
        // are greyed out, the big or small number field is selected instead.
        if (giftDisabled) {
            // With gifts disabled, the default-big setting highlights the big or small quantity
            // row itself instead of a gift row.
            boolean defaultBig = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true);
            (defaultBig ? bigLayout : smallLayout).setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(defaultBig ? bigNumView : smallNumView);
        } else if (SharedPreferencesUtils.getBoolean(
                getActivity(), "user", "is_default_big_num_print", true)) {
            bigGiftLayout.setBackgroundResource(R.drawable.et_select_back);
            smallGiftLayout.setBackgroundResource(R.color.main_background);
            setSelectTv(bigGiftNumView);
        } else {
            bigGiftLayout.setBackgroundResource(R.color.main_background);
            smallGiftLayout.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(smallGiftNumView);
        }
    }

    /**
     * 获取可用库存
     */
    private void loadAvailableQty() {
        LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask =
                new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, this.mOrderId, deliveryWarehouse);
        loadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {

                // Any failure path shows the "no stock" text, except a non-success status. That
                // case leaves the row text unchanged.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map goods = result.getGoods();
                        if (goods != null && goods.size() > 0) {
                            if (goods.get("availableQty") != null) {
                                BigDecimal finalAvailableQty = NumberUtils.toBigDecimal(
                                        ObjectUtils.toString(goods.get("availableQty")));
                                DoubleKeyboardPresentFragment.this.availableQty =
                                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(finalAvailableQty);
                                // Guards divideAndRemainder, which would throw on a zero divisor.
                                // A zero lot size is treated as one, so the full stock counts as
                                // big units with no remainder.
                                if (luQty == null || BigDecimal.ZERO.compareTo(luQty) == 0) {
                                    luQty = BigDecimal.ONE;
                                }
                                // Example: stock 25 with luQty 12 gives [2, 1], which shows as "2"
                                // plus the big unit and "1" plus the small unit.
                                BigDecimal[] finalDivideAvailableQty = finalAvailableQty.divideAndRemainder(luQty);
                                String finalAvailableQtyText = "";
                                // If either detail is missing the row is set to an empty string,
                                // not to the "no stock" text.
                                if (orderDtlBig != null && orderDtlSmall != null) {
                                    // The text is built only when both orderDtlBig and
                                    // orderDtlSmall are set, since it reads both.
                                    finalAvailableQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(finalDivideAvailableQty[0]) + orderDtlBig.getSaleUnit() +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(finalDivideAvailableQty[1]) + orderDtlSmall.getSaleUnit();
                                }
                                saleQtyText.setText(ObjectUtils.toString(finalAvailableQtyText));
                            } else {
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

        loadGoodsAvailableQtyAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        // The non-selected gift rows keep the grey background when gifts are disabled, so
        // selecting a main row does not make them look active again.
        int giftBackground = BooleanUtils.isTrue(isGiftOpen) && "1".equals(openGiftNum)
                ? R.color.background_gray : R.color.main_background;
        switch (v.getId()) {
            case R.id.layout_big:
                smallLayout.setBackgroundResource(R.color.main_background);
                bigGiftLayout.setBackgroundResource(giftBackground);
                smallGiftLayout.setBackgroundResource(giftBackground);
                bigLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(bigNumView);
                break;
            // The two gift cases can only arrive when gifts are enabled, because listeners are
            // attached to the gift rows only then; that is why they reset the other rows to the
            // plain background.
            case R.id.layout_big_gift:
                bigLayout.setBackgroundResource(R.color.main_background);
                smallLayout.setBackgroundResource(R.color.main_background);
                smallGiftLayout.setBackgroundResource(R.color.main_background);
                bigGiftLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(bigGiftNumView);
                break;
            case R.id.layout_small:
                bigLayout.setBackgroundResource(R.color.main_background);
                bigGiftLayout.setBackgroundResource(giftBackground);
                smallGiftLayout.setBackgroundResource(giftBackground);
                smallLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(smallNumView);
                break;
            case R.id.layout_small_gift:
                bigLayout.setBackgroundResource(R.color.main_background);
                smallLayout.setBackgroundResource(R.color.main_background);
                bigGiftLayout.setBackgroundResource(R.color.main_background);
                smallGiftLayout.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(smallGiftNumView);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean enterClick(View view) {
        String numBig = bigNumView.getText().toString();
        String numSmall = smallNumView.getText().toString();
        String numBigGift = bigGiftNumView.getText().toString();
        String numSmallGift = smallGiftNumView.getText().toString();
        // Returns whatever the callback decides. availableQty may still be null if the stock load
        // has not finished or failed.
        return callback.callback(numBig, numSmall, numBigGift, numSmallGift, availableQty);
    }

    @Override
    public boolean packUpClick(View view) {
        // All-null arguments signal that the keypad was closed without confirming values.
        return callback.callback(null, null, null, null, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_double_keyboard_present;
    }

    public interface Callback {
        boolean callback(String numBig, String numSmall, String numBigGift, String numSmallGift, String availableQty);
    }


    /**
     * 设置是否是车销
     *
     * @param carSale 是否车销
     */
    public void setIsCarSale(boolean carSale) {
        this.carSale = carSale;
    }

    /**
     * 设置商品Id
     *
     * @param goodsId 商品Id
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * 设置商品所属仓库
     *
     * @param deliveryWarehouse 所属仓库
     */
    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    /**
     * 设置每旅的数量
     *
     * @param luQty 每旅的数量
     */
    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    /**
     * 设置小件
     *
     * @param orderDtlSmall 小件
     */
    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    /**
     * 设置大件
     *
     * @param orderDtlBig 大件
     */
    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    /**
     * 设置小件赠品
     *
     * @param orderDtlSmallGift 小件
     */
    public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
        this.orderDtlSmallGift = orderDtlSmallGift;
    }

    /**
     * 设置大件赠品
     *
     * @param orderDtlBigGift 大件
     */
    public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
        this.orderDtlBigGift = orderDtlBigGift;
    }

    public void setNumBig(String numBig) {
        if (numBig != null) {
            // Null leaves the previous value in place, and any minus sign is stripped so the field
            // always starts non-negative.
            this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
        }
    }

    public void setNumSmall(String numSmall) {
        if (numSmall != null) {
            this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
        }
    }

    public void setNumBigGift(String numBigGift) {
        if (numBigGift != null) {
            this.numBigGift = FieldLengthLimit.omitZero(numBigGift).replace("-", "");
        }
    }

    public void setNumSmallGift(String numSmallGift) {
        if (numSmallGift != null) {
            this.numSmallGift = FieldLengthLimit.omitZero(numSmallGift).replace("-", "");
        }
    }

    /**
     * 获得订单ID
     *
     * @return 订单ID
     */
    public String getmOrderId() {
        return mOrderId;
    }

    /**
     * 设置订单ID
     *
     * @param orderId 订单ID
     */
    public void setmOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
