/*
 * Lets the user enter an order line's quantity in three units (big, center, small), each paired
 * with a gift quantity, and, for billing type 41, pick a return reason. The setters must run
 * before setupKeyboard, because bindViews reads billingType, isCarSale, the initial quantities and
 * the unit details. Tapping a unit's layout highlights it and makes its text view the target of
 * the base keyboard's input. Available stock is loaded asynchronously and shown split into the
 * three units. Return reasons, also loaded asynchronously, feed a list that CommonSelectorActivity
 * displays, and its pick comes back through onActivityResult. enterClick hands the six entered
 * texts, the stock text and the reason to the Callback, while packUpClick hands it nulls.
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
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 3键键盘，带赠送信息
 */
@NBSInstrumented
public class ThreeKeyboardGiftFragment extends BaseKeyboardFragment {
    private boolean isCarSale = true;//是否是车销：默认true车销
    private BigDecimal luQty = BigDecimal.ONE;// 大单位换算率
    private BigDecimal midQty = BigDecimal.ONE;// 中单元换算率
    private boolean isOpenGift = false;//是否打开赠送功能
    /**
     * Read from preferences in initGiftLayout; when it equals "1" and isOpenGift is true, the
     * three gift layouts are greyed and get no click listener, so they cannot be selected.
     */
    private String openGiftNum;
    private String goodsId;
    private String orderId;
    private String deliveryWarehouse;// 发货仓库id
    /**
     * Discount percentage read from preferences; 0 hides the recent discount rate row.
     */
    private int discount = 0;
    /**
     * 41 is the only value checked here; it shows the clickable return reason row and, with
     * isRequireReturnReason, triggers loading the reason list.
     */
    private int billingType = 0;
    private boolean isRequireReturnReason = false;//是否要强制输入退货原因
    private TextView returnGoodsReasonView;

    private TextView discountRateView; //折扣率
    private View discountRateLine; //折扣率底部的横线
    private TableRow discountRateRow, discountReasonRow, returnGoodsReasonRow;

    private View viewLine;
    private TableRow saleQtyRow;
    private TextView smallNumView;
    private TextView centerNumView;
    private TextView bigNumView;
    private TextView smallGiftNumView;
    private TextView centerGiftNumView;
    private TextView bigGiftNumView;
    /**
     * Initial texts for the six quantity fields, set through the setNum methods; a null or empty
     * value makes the field start at "0".
     */
    private String numSmall;
    private String numCenter;
    private String numBig;
    private String numSmallGift;
    private String numCenterGift;
    private String numBigGift;
    private TextView saleQtyView;
    /**
     * Only the big, center and small details are read in this class, for their sale unit names on
     * the labels and in the stock text.
     */
    private OrderDtlVo smallOrderDtl;
    private OrderDtlVo centerOrderDtl;
    private OrderDtlVo bigOrderDtl;
    private OrderDtlVo smallGiftOrderDtl;
    private OrderDtlVo centerGiftOrderDtl;
    private OrderDtlVo bigGiftOrderDtl;
    /**
     * Dereferenced without a check in enterClick and packUpClick, so it must be set before either
     * key is pressed.
     */
    private Callback callback;
    /**
     * Stays null until a stock load succeeds with an availableQty entry; passed as is to the
     * callback.
     */
    private String availableQtyText;

    private View layoutSmall, layoutCenter, layoutBig, layoutSmallGift, layoutCenterGift, layoutBigGift;

    /**
     * Stays null until settingSelector runs with a non-empty reason list.
     */
    private ArrayList<SelectorObject> returnReasonSelectors;
    private List<String> returnReasons;
    /**
     * Overwritten for each reason in settingSelector; it holds only the last object built.
     */
    private SelectorObject selectorObject;
    /**
     * Preselected reason; when its text is non-null it wins over the first loaded reason.
     */
    private ReturnReason returnReason;

    /**
     * bindViews must come first: initGiftLayout calls setSelectTv on the number views it binds,
     * and the stock callback writes into saleQtyView.
     */
    @Override
    protected void setupKeyboard(View rootView) {
        super.setupKeyboard(rootView);
        bindViews(rootView);
        initGiftLayout(rootView);
        loadAvailableQty();
    }

    private void bindViews(View rootView) {
        discountReasonRow = (TableRow) rootView.findViewById(R.id.tr_discount_and_return_goods_reason);
        // The load is asynchronous, so its callback runs after this method has bound
        // returnGoodsReasonView below.
        if (isRequireReturnReason && billingType == 41) loadReturnGoodsReason();

        discountRateView = (TextView) rootView.findViewById(R.id.txt_recent_discount_rate);
        discountRateLine = rootView.findViewById(R.id.v_recent_discount_rate);
        discountRateRow = (TableRow) rootView.findViewById(R.id.tr_recent_discount_rate);
        returnGoodsReasonRow = (TableRow) rootView.findViewById(R.id.tr_return_goods_reason);
        returnGoodsReasonView = (TextView) rootView.findViewById(R.id.txt_return_goods_reason);

        // Reads key "discount" from preference file "num", defaulting to 0.
        discount = SharedPreferencesUtils.getInt(getActivity(), "num", "discount", 0);
        if (!(billingType == 41) && discount == 0)
            discountReasonRow.setVisibility(View.VISIBLE);
        else discountReasonRow.setVisibility(View.VISIBLE);

        // For example a stored 85 shows the row with the text "85%".
        if (discount != 0) {
            discountRateRow.setVisibility(View.VISIBLE);
            discountRateLine.setVisibility(View.VISIBLE);
            discountRateView.setText(String.valueOf(discount) + "%");
        } else {
            discountRateRow.setVisibility(View.GONE);
            discountRateLine.setVisibility(View.GONE);
        }

        // Only type 41 registers the row's click, which reaches the tr_return_goods_reason case in
        // onClick.
        if (billingType == 41) {
            returnGoodsReasonRow.setVisibility(View.VISIBLE);
            returnGoodsReasonRow.setOnClickListener(this);
        } else returnGoodsReasonRow.setVisibility(View.GONE);

        viewLine = rootView.findViewById(R.id.v_line);
        saleQtyRow = (TableRow) rootView.findViewById(R.id.tr_sale_qty);
        saleQtyView = (TextView) rootView.findViewById(R.id.txt_sale_qty);
        // Car sales hide the stock row and its divider; loadAvailableQty still runs and fills the
        // hidden view.
        if (isCarSale) {
            viewLine.setVisibility(View.GONE);
            saleQtyRow.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
        }

        bigNumView = (TextView) rootView.findViewById(R.id.txt_num_big);
        // Empty text becomes "0", so the field never stays blank. Otherwise the text goes through
        // radixPointCheck, and if isGreaterThanMax reports it too large, a toast is shown and its
        // last character is dropped before it is set back.
        bigNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    bigNumView.setText("0");
                    return;
                }
                s = FieldLengthLimit.radixPointCheck(s);
                if (FieldLengthLimit.isGreaterThanMax(s)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    s = s.substring(0, s.length() - 1);
                }
                bigNumView.setText(s);
            }
        });
        // The initial value comes from setNumBig; none given means "0".
        bigNumView.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        bigGiftNumView = (TextView) rootView.findViewById(R.id.txt_num_big_gift);
        // Same input handling as the big quantity field, applied to the big gift quantity.
        bigGiftNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    bigGiftNumView.setText("0");
                    return;
                }
                s = FieldLengthLimit.radixPointCheck(s);
                if (FieldLengthLimit.isGreaterThanMax(s)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    s = s.substring(0, s.length() - 1);
                }
                bigGiftNumView.setText(s);
            }
        });
        bigGiftNumView.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");

        centerNumView = (TextView) rootView.findViewById(R.id.txt_num_center);
        // Same input handling as the big quantity field, applied to the center quantity.
        centerNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    centerNumView.setText("0");
                    return;
                }
                s = FieldLengthLimit.radixPointCheck(s);
                if (FieldLengthLimit.isGreaterThanMax(s)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    s = s.substring(0, s.length() - 1);
                }
                centerNumView.setText(s);
            }
        });
        centerNumView.setText(StringUtils.isNotEmpty(numCenter) ? numCenter : "0");

        centerGiftNumView = (TextView) rootView.findViewById(R.id.txt_num_center_gift);
        // Same input handling as the big quantity field, applied to the center gift quantity.
        centerGiftNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    centerGiftNumView.setText("0");
                    return;
                }
                s = FieldLengthLimit.radixPointCheck(s);
                if (FieldLengthLimit.isGreaterThanMax(s)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    s = s.substring(0, s.length() - 1);
                }
                centerGiftNumView.setText(s);
            }
        });
        centerGiftNumView.setText(StringUtils.isNotEmpty(numCenterGift) ? numCenterGift : "0");

        smallNumView = (TextView) rootView.findViewById(R.id.txt_num_small);
        // Same input handling as the big quantity field, applied to the small quantity.
        smallNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    smallNumView.setText("0");
                    return;
                }
                s = FieldLengthLimit.radixPointCheck(s);
                if (FieldLengthLimit.isGreaterThanMax(s)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    s = s.substring(0, s.length() - 1);
                }
                smallNumView.setText(s);
            }
        });
        smallNumView.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");

        smallGiftNumView = (TextView) rootView.findViewById(R.id.txt_num_small_gift);
        // Same input handling as the big quantity field, applied to the small gift quantity.
        smallGiftNumView.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    smallGiftNumView.setText("0");
                    return;
                }
                s = FieldLengthLimit.radixPointCheck(s);
                if (FieldLengthLimit.isGreaterThanMax(s)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    s = s.substring(0, s.length() - 1);
                }
                smallGiftNumView.setText(s);
            }
        });
        smallGiftNumView.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");

        TextView txtUnitBig = (TextView) rootView.findViewById(R.id.txt_unit_big);
        TextView txtUnitCenter = (TextView) rootView.findViewById(R.id.txt_unit_center);
        TextView txtUnitSmall = (TextView) rootView.findViewById(R.id.txt_unit_small);
        TextView txtUnitBigGift = (TextView) rootView.findViewById(R.id.txt_unit_big);
        TextView txtUnitCenterGift = (TextView) rootView.findViewById(R.id.txt_unit_center);
        TextView txtUnitSmallGift = (TextView) rootView.findViewById(R.id.txt_unit_small);
        // Whenever a big detail is set, the center and small details must also be set, since their
        // sale units are read directly.
        if (bigOrderDtl != null) {
            if (StringUtils.isNotEmpty(bigOrderDtl.getSaleUnit())) {
                txtUnitBig.setText(bigOrderDtl.getSaleUnit());
                txtUnitBigGift.setText(bigOrderDtl.getSaleUnit());
            }
            if (StringUtils.isNotEmpty(centerOrderDtl.getSaleUnit())) {
                txtUnitCenter.setText(centerOrderDtl.getSaleUnit());
                txtUnitCenterGift.setText(centerOrderDtl.getSaleUnit());
            }
            if (StringUtils.isNotEmpty(smallOrderDtl.getSaleUnit())) {
                txtUnitSmall.setText(smallOrderDtl.getSaleUnit());
                txtUnitSmallGift.setText(smallOrderDtl.getSaleUnit());
            }
        }

        // Big is the default target; initGiftLayout may switch it to small right after.
        setSelectTv(bigNumView);
    }

    private void initGiftLayout(View rootView) {
        layoutBig = rootView.findViewById(R.id.layout_big);
        layoutCenter = rootView.findViewById(R.id.layout_center);
        layoutSmall = rootView.findViewById(R.id.layout_small);
        layoutBigGift = rootView.findViewById(R.id.layout_big_gift);
        layoutCenterGift = rootView.findViewById(R.id.layout_center_gift);
        layoutSmallGift = rootView.findViewById(R.id.layout_small_gift);

        isOpenGift = SharedPreferencesUtils.getBoolean(getApplication(),
                "user", "is_open_the_gift", false);
        openGiftNum = SharedPreferencesUtils.getString(getApplication(),
                "user", "is_open_the_gift_num", "");
        // Gift entry is switched off only when the feature flag is true and the stored count is
        // exactly "1".
        if (BooleanUtils.isTrue(isOpenGift) && StringUtils.isNotEmpty(openGiftNum) &&
                openGiftNum.equals("1")) {
            layoutBigGift.setBackgroundResource(R.color.background_gray);
            layoutCenterGift.setBackgroundResource(R.color.background_gray);
            layoutSmallGift.setBackgroundResource(R.color.background_gray);
        } else {
            layoutBigGift.setOnClickListener(this);
            layoutCenterGift.setOnClickListener(this);
            layoutSmallGift.setOnClickListener(this);
        }

        layoutBig.setOnClickListener(this);
        layoutCenter.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        // The preference defaults to true, so without a stored value the big field starts
        // selected; otherwise the small field is highlighted and targeted.
        if (SharedPreferencesUtils.getBoolean(getActivity(),
                "user", "is_default_big_num_print", true)) {
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(bigNumView);
        } else {
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(smallNumView);
        }
    }

    /**
     * Queries stock for the goods, order and delivery warehouse set earlier; the callback runs
     * later and only touches saleQtyView and availableQtyText.
     */
    private void loadAvailableQty() {
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(getActivity(),
                goodsId, orderId, deliveryWarehouse);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map goods = result.getGoods();
                        if (goods != null && goods.size() > 0) {
                            if (goods.get("availableQty") != null) {
                                BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                availableQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQty);

                                // A zero conversion rate is replaced by 1 so the divisions below
                                // cannot throw ArithmeticException.
                                if (!NumberUtils.isNotZero(luQty)) luQty = BigDecimal.ONE;
                                if (!NumberUtils.isNotZero(midQty)) midQty = BigDecimal.ONE;
                                // Splits stock into whole big units, then splits the remainder by
                                // midQty into center units and leftover small units. For example,
                                // 65 with luQty 24 and midQty 6 gives 65 = 2×24 + 17, then 17 =
                                // 2×6 + 5, so it reads 2 big, 2 center, 5 small.
                                BigDecimal[] divideAndRemainder = availableQty.divideAndRemainder(luQty);
                                BigDecimal[] divideAndRemainder2 = divideAndRemainder[1].divideAndRemainder(midQty);
                                String text = "";
                                // Without a big detail the text stays empty and the row is
                                // blanked, though availableQtyText is still set.
                                if (bigOrderDtl != null) {
                                    text = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder[0])
                                            + bigOrderDtl.getSaleUnit()
                                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder2[0])
                                            + centerOrderDtl.getSaleUnit()
                                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divideAndRemainder2[1])
                                            + smallOrderDtl.getSaleUnit();
                                }
                                saleQtyView.setText(ObjectUtils.toString(text));
                            } else saleQtyView.setText(R.string.sale_qty_null);
                        } else saleQtyView.setText(R.string.sale_qty_null);
                    }
                } else saleQtyView.setText(R.string.sale_qty_null);
            }
        });
        task.execute();
    }

    /**
     * super.onClick runs first so the base keyboard handles its own keys; the switch then only
     * changes which field is the target.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_big:
                selectLayout(layoutBig);
                setSelectTv(bigNumView);
                break;
            // Reached only when initGiftLayout attached this listener, that is, when gift entry is
            // not switched off.
            case R.id.layout_big_gift:
                selectLayout(layoutBigGift);
                setSelectTv(bigGiftNumView);
                break;
            case R.id.layout_center:
                selectLayout(layoutCenter);
                setSelectTv(centerNumView);
                break;
            case R.id.layout_center_gift:
                selectLayout(layoutCenterGift);
                setSelectTv(centerGiftNumView);
                break;
            case R.id.layout_small:
                selectLayout(layoutSmall);
                setSelectTv(smallNumView);
                break;
            case R.id.layout_small_gift:
                selectLayout(layoutSmallGift);
                setSelectTv(smallGiftNumView);
                break;
            // Passes the current reason text as the preselected name; the selector list is null if
            // no reasons have loaded yet.
            case R.id.tr_return_goods_reason:
                startSelectorActivity(R.string.title_select_return_goods_reason,
                        returnGoodsReasonView.getText().toString(), returnReasonSelectors,
                        Common.RETURN_GOODS_REASON);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Resets all six backgrounds, then highlights the chosen one. The gift rule matches
     * initGiftLayout, so disabled gift layouts stay grey after any selection.
     */
    private void selectLayout(View view) {
        layoutBig.setBackgroundResource(R.color.main_background);
        layoutCenter.setBackgroundResource(R.color.main_background);
        layoutSmall.setBackgroundResource(R.color.main_background);
        int giftBackground = BooleanUtils.isTrue(isOpenGift) && "1".equals(openGiftNum)
                ? R.color.background_gray : R.color.main_background;
        layoutBigGift.setBackgroundResource(giftBackground);
        layoutCenterGift.setBackgroundResource(giftBackground);
        layoutSmallGift.setBackgroundResource(giftBackground);
        view.setBackgroundResource(R.drawable.et_select_back);
    }

    /**
     * Reads the text views at press time, not the initial num fields, which these locals shadow;
     * the callback's return value is returned unchanged.
     */
    @Override
    public boolean enterClick(View v) {
        String numBig = bigNumView.getText().toString();
        String numCenter = centerNumView.getText().toString();
        String numSmall = smallNumView.getText().toString();
        String numBigGift = bigGiftNumView.getText().toString();
        String numCenterGift = centerGiftNumView.getText().toString();
        String numSmallGift = smallGiftNumView.getText().toString();
        String returnGoodsReason = ObjectUtils.toString(returnGoodsReasonView.getText().toString());
        return callback.callback(numBig, numCenter, numSmall, numBigGift,
                numCenterGift, numSmallGift, availableQtyText, returnGoodsReason);
    }

    /**
     * Passes null for all eight values, which lets the callback tell this apart from enter, where
     * the texts are never null.
     */
    @Override
    public boolean packUpClick(View v) {
        return callback.callback(null, null, null, null,
                null, null, null, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_three_keyboard_gift;
    }

    /**
     * Read in bindViews, so it affects the stock row only if called before setupKeyboard.
     */
    public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setBillingType(int billingType) {
        this.billingType = billingType;
    }

    public void setIsRequireReturnReason(boolean requireReturnReason) {
        isRequireReturnReason = requireReturnReason;
    }

    public void setmReturnReason(ReturnReason returnReason) {
        this.returnReason = returnReason;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    /**
     * Number of small units per big unit, used as the first divisor in loadAvailableQty; zero is
     * treated as 1 there.
     */
    public void setLuQty(BigDecimal FixedConversionBig) {
        this.luQty = FixedConversionBig;
    }

    /**
     * Number of small units per center unit, used on the remainder after big units are taken out.
     */
    public void setMidQty(BigDecimal FixedConversionCenter) {
        this.midQty = FixedConversionCenter;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtl) {
        smallOrderDtl = orderDtl;
    }

    public void setOrderDtlCenter(OrderDtlVo orderDtl) {
        centerOrderDtl = orderDtl;
    }

    public void setOrderDtlBig(OrderDtlVo orderDtl) {
        bigOrderDtl = orderDtl;
    }

    public void setOrderDtlSmallGift(OrderDtlVo orderDtl) {
        smallGiftOrderDtl = orderDtl;
    }

    public void setOrderDtlCenterGift(OrderDtlVo orderDtl) {
        centerGiftOrderDtl = orderDtl;
    }

    public void setOrderDtlBigGift(OrderDtlVo orderDtl) {
        bigGiftOrderDtl = orderDtl;
    }

    /**
     * A null argument is ignored, keeping the previous value; otherwise any "-" is removed after
     * omitZero, so a negative quantity shows without its sign.
     */
    public void setNumBig(String num) {
        if (num != null) {
            this.numBig = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumCenter(String num) {
        if (num != null) {
            this.numCenter = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumSmall(String num) {
        if (num != null) {
            this.numSmall = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumBigGift(String num) {
        if (num != null) {
            this.numBigGift = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumCenterGift(String num) {
        if (num != null) {
            this.numCenterGift = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setNumSmallGift(String num) {
        if (num != null) {
            this.numSmallGift = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    /**
     * The order id is passed to the stock query in loadAvailableQty.
     */
    public String getmOrderId() {
        return orderId;
    }

    public void setmOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Must be set before enterClick or packUpClick can run.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Public, so it can be called from outside as well as from bindViews. A failed load is
     * reported through AsyncTaskUtils.handleMessage and leaves the list and selectors unchanged.
     */
    public void loadReturnGoodsReason() {
        LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(getActivity());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                } else {
                    returnReasons = result.getReturnReasons();
                    settingSelector();
                }
            }
        });
        task.execute();
    }

    /**
     * An empty or null list leaves the selectors and the reason text untouched. Otherwise the
     * preset reason is shown if it has text, else the first loaded reason; for example, ["A","B"]
     * with no preset shows "A". One SelectorObject is then built per reason, in list order.
     */
    private void settingSelector() {
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            returnReasonSelectors = new ArrayList<>();
            if (returnReason != null && returnReason.getReason() != null) {
                returnGoodsReasonView.setText(ObjectUtils.toString(returnReason.getReason()));
            } else returnGoodsReasonView.setText(ObjectUtils.toString(returnReasons.get(0)));

            int size = returnReasons.size();
            for (int i = 0; i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasons.get(i));
                returnReasonSelectors.add(selectorObject);
            }
        }
    }

    /**
     * Extras are "title" (a string resource id), "name" (the current value) and "selector" (the
     * options); requestCode tells onActivityResult which field to update.
     */
    private void startSelectorActivity(int titleResid, String value,
                                       ArrayList<SelectorObject> selectorObjects, int requestCode) {
        Intent intent = new Intent(getActivity(), CommonSelectorActivity.class);
        intent.putExtra("title", titleResid);
        intent.putExtra("name", value);
        intent.putExtra("selector", selectorObjects);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only an OK result for the return reason request with a non-null "name" changes the text; any
     * other result leaves it as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == Common.RETURN_GOODS_REASON && name != null) {
                returnGoodsReasonView.setText(name);
            }
        }
    }

    /**
     * Receives the eight values in this fixed order; on enter they are the current texts, with
     * availableQty possibly null, and on pack up all are null.
     */
    public interface Callback {
        boolean callback(String numBig, String numCenter, String numSmall,
                            String numBigGift, String numCenterGift, String numSmallGift,
                            String availableQty, String returnGoodsReason);
    }
}
