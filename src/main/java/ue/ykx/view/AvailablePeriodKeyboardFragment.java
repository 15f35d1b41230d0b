/*
 * Runs a numeric keypad for one goods line, with quantities in big, middle and small units and
 * matching gift quantities. The caller sets goods, units, sale mode and starting numbers through
 * the setters before the view is built. setupKeyboard then builds the six quantity fields, their
 * unit labels and the rows the sale mode allows. Unless car sale is on, it also starts an async
 * load of available stock, split into unit counts. Confirm and collapse both report through
 * Callback: confirm passes the six field texts, collapse passes nulls, and both pass the last
 * formatted stock figure.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.biz.entity.MoveDtl;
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
 * 有效期键盘Fragment(生产日期、大, 中, 小箱/包。)
 */
@NBSInstrumented
public class AvailablePeriodKeyboardFragment extends BaseKeyboardFragment {
    /**
     * Tappable containers around each quantity field; only their background shows which field is
     * selected, and onClick maps each one to its TextView.
     */
    private View layoutBig, layoutCenter, layoutSmall;
    private View layoutBigGift, layoutCenterGift, layoutSmallGift;
    /**
     * Keypad input goes into whichever of these six TextViews was last passed to setSelectTv;
     * enterClick reads them all back.
     */
    private TextView txtNumBig, txtNumCenter, txtNumSmall;
    private TextView txtNumBigGift, txtNumCenterGift, txtNumSmallGift;

    /**
     * Starting values from the setNum setters, already stripped of minus signs; an empty or null
     * value makes its field start at "0".
     */
    private String numBig, numCenter, numSmall;
    private String numBigGift, numCenterGift, numSmallGift;

    /**
     * When false, the gift containers get no click listener and a grey edit background, so a gift
     * field can never be selected and keeps its starting value.
     */
    private boolean isAddGift = true;//是否加赠
    /**
     * Read once in initNumberViews: true hides the stock row and skips the stock load entirely.
     */
    private boolean isCarSale = true;//是否车销(隐藏可用数量)
    /**
     * Number of small units in one big unit (luQty) and in one middle unit (midQty); both are
     * divisors when stock is split, so a zero is reset to one before use.
     */
    private BigDecimal luQty = BigDecimal.ONE;//大对小
    private BigDecimal midQty = BigDecimal.ONE;//中对小

    /**
     * Passed to the stock lookup task as it stands; a null value is not checked here.
     */
    private String goodsId;
    private String deliveryWarehouse;//出货仓库
    private String productionDate;//生产日期
    private Goods.SaleMode saleMode;//销售方式
    /**
     * The non-gift order rows supply unit names for labels and the stock text, and take precedence
     * over move rows whenever any one of them is set.
     */
    private OrderDtlVo orderDtlSmall;
    private OrderDtlVo orderDtlCenter;
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlSmallGift;
    private OrderDtlVo orderDtlCenterGift;
    private OrderDtlVo orderDtlBigGift;
    /**
     * Move rows are used only when no non-gift order row is set; in that case the gift section is
     * hidden.
     */
    private MoveDtl moveDtlSmall;
    private MoveDtl moveDtlCenter;
    private MoveDtl moveDtlBig;
    private MoveDtl moveDtlSmallGift;
    private MoveDtl moveDtlCenterGift;
    private MoveDtl moveDtlBigGift;

    private TableRow saleQtyRow;
    private TextView saleQtyText;
    /**
     * Formatted total stock in small units from the last successful load; stays null until then
     * and is passed to the callback on confirm and collapse.
     */
    private String availableQtyText;

    private View lineView;

    /**
     * Must be set before the user confirms or collapses; enterClick and packUpClick call it
     * without a null check.
     */
    private Callback callback;


    @Override
    protected void setupKeyboard(View rootView) {
        super.setupKeyboard(rootView);
        // Number views must be set up first: initLayoutViews calls setSelectTv on txtNumBig or
        // txtNumSmall, which are only assigned here, and its choice of selected field is the one
        // that stands.
        initNumberViews(rootView);
        initLayoutViews(rootView);
    }

    /**
     * Finds the quantity and unit views, installs one input rule per field, loads starting numbers
     * and labels units from the order or move rows.
     */
    private void initNumberViews(View rootView) {
        lineView = rootView.findViewById(R.id.v_line);
        saleQtyRow = (TableRow) rootView.findViewById(R.id.tr_sale_qty);
        saleQtyText = (TextView) rootView.findViewById(R.id.txt_sale_qty);

        // Because the flag is read here, setIsCarSale has no effect once the view has been
        // created.
        if (isCarSale) {
            lineView.setVisibility(View.GONE);
            saleQtyRow.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
            // The load starts before the quantity fields are looked up; this is fine because its
            // callback writes only saleQtyText, which is assigned above.
            loadAvailableQty();
        }
        txtNumBig = (TextView) rootView.findViewById(R.id.txt_num_big);
        // On each edit: empty text becomes "0"; otherwise the text goes through radixPointCheck,
        // and if it then exceeds the allowed maximum a toast is shown and the last character is
        // dropped. For example, deleting the only digit of "5" makes the field show "0".
        txtNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String currentStr, int start, int before, int count) {
                if (StringUtils.isEmpty(currentStr)) {
                    txtNumBig.setText("0");
                    return;
                }
                /** 输入不能超过最大值 */
                currentStr = FieldLengthLimit.radixPointCheck(currentStr);
                if (FieldLengthLimit.isGreaterThanMax(currentStr)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    // Dropping only the final character undoes a single appended keypress, which
                    // matches how a keypad adds one character at a time.
                    currentStr = currentStr.substring(0, currentStr.length() - 1);
                }
                txtNumBig.setText(currentStr);
            }
        });
        // The starting value is set after the watcher is attached, so it passes through the same
        // empty and maximum checks as typed input.
        txtNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        txtNumBigGift = (TextView) rootView.findViewById(R.id.txt_num_big_gift);
        // Same input rule as the big field, applied to the big gift quantity.
        txtNumBigGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String currentStr, int start, int before, int count) {
                if (StringUtils.isEmpty(currentStr)) {
                    txtNumBigGift.setText("0");
                    return;
                }
                /** 输入不能超过最大值 */
                currentStr = FieldLengthLimit.radixPointCheck(currentStr);
                if (FieldLengthLimit.isGreaterThanMax(currentStr)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    currentStr = currentStr.substring(0, currentStr.length() - 1);
                }
                txtNumBigGift.setText(currentStr);
            }
        });
        txtNumBigGift.setText(StringUtils.isNotEmpty(numBigGift) ? numBigGift : "0");

        txtNumCenter = (TextView) rootView.findViewById(R.id.txt_num_center);
        // Same input rule, for the middle-unit quantity.
        txtNumCenter.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String currentStr, int start, int before, int count) {
                if (StringUtils.isEmpty(currentStr)) {
                    txtNumCenter.setText("0");
                    return;
                }
                /** 输入不能超过最大值 */
                currentStr = FieldLengthLimit.radixPointCheck(currentStr);
                if (FieldLengthLimit.isGreaterThanMax(currentStr)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    currentStr = currentStr.substring(0, currentStr.length() - 1);
                }
                txtNumCenter.setText(currentStr);
            }
        });
        txtNumCenter.setText(StringUtils.isNotEmpty(numCenter) ? numCenter : "0");

        txtNumCenterGift = (TextView) rootView.findViewById(R.id.txt_num_center_gift);
        // Same input rule, for the middle-unit gift quantity.
        txtNumCenterGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String currentStr, int start, int before, int count) {
                if (StringUtils.isEmpty(currentStr)) {
                    txtNumCenterGift.setText("0");
                    return;
                }
                /** 输入不能超过最大值 */
                currentStr = FieldLengthLimit.radixPointCheck(currentStr);
                if (FieldLengthLimit.isGreaterThanMax(currentStr)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    currentStr = currentStr.substring(0, currentStr.length() - 1);
                }
                txtNumCenterGift.setText(currentStr);
            }
        });
        txtNumCenterGift.setText(StringUtils.isNotEmpty(numCenterGift) ? numCenterGift : "0");

        txtNumSmall = (TextView) rootView.findViewById(R.id.txt_num_small);
        // Same input rule, for the small-unit quantity.
        txtNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String currentStr, int start, int before, int count) {
                if (StringUtils.isEmpty(currentStr)) {
                    txtNumSmall.setText("0");
                    return;
                }
                /** 输入不能超过最大值 */
                currentStr = FieldLengthLimit.radixPointCheck(currentStr);
                if (FieldLengthLimit.isGreaterThanMax(currentStr)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    currentStr = currentStr.substring(0, currentStr.length() - 1);
                }
                txtNumSmall.setText(currentStr);
            }
        });
        txtNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");

        txtNumSmallGift = (TextView) rootView.findViewById(R.id.txt_num_small_gift);
        // Same input rule, for the small-unit gift quantity.
        txtNumSmallGift.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String currentStr, int start, int before, int count) {
                if (StringUtils.isEmpty(currentStr)) {
                    txtNumSmallGift.setText("0");
                    return;
                }
                /** 输入不能超过最大值 */
                currentStr = FieldLengthLimit.radixPointCheck(currentStr);
                if (FieldLengthLimit.isGreaterThanMax(currentStr)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    currentStr = currentStr.substring(0, currentStr.length() - 1);
                }
                txtNumSmallGift.setText(currentStr);
            }
        });
        txtNumSmallGift.setText(StringUtils.isNotEmpty(numSmallGift) ? numSmallGift : "0");

        TextView txtUnitBig = (TextView) rootView.findViewById(R.id.txt_unit_big);
        TextView txtUnitCenter = (TextView) rootView.findViewById(R.id.txt_unit_center);
        TextView txtUnitSmall = (TextView) rootView.findViewById(R.id.txt_unit_small);

        TextView txtUnitBiggGift = (TextView) rootView.findViewById(R.id.txt_unit_big_gift);
        TextView txtUnitSmallGift = (TextView) rootView.findViewById(R.id.txt_unit_small_gift);
        TextView txtUnitCenterGift = (TextView) rootView.findViewById(R.id.txt_unit_center_gift);
        // Each unit label and its gift twin take the row's unit name; a missing row or an empty
        // name leaves the layout's default label text in place.
        if (orderDtlBig != null || orderDtlCenter != null || orderDtlSmall != null) {
            if (orderDtlBig != null && StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                txtUnitBig.setText(orderDtlBig.getSaleUnit());
                txtUnitBiggGift.setText(orderDtlBig.getSaleUnit());
            }
            if (orderDtlCenter != null && StringUtils.isNotEmpty(orderDtlCenter.getSaleUnit())) {
                txtUnitCenter.setText(orderDtlCenter.getSaleUnit());
                txtUnitCenterGift.setText(orderDtlCenter.getSaleUnit());
            }
            if (orderDtlSmall != null && StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                txtUnitSmall.setText(orderDtlSmall.getSaleUnit());
                txtUnitSmallGift.setText(orderDtlSmall.getSaleUnit());
            }

        } else if (moveDtlBig != null || moveDtlCenter != null || moveDtlSmall != null) {
            if (moveDtlBig != null && StringUtils.isNotEmpty(moveDtlBig.getMoveUnit())) {
                txtUnitBig.setText(moveDtlBig.getMoveUnit());
                txtUnitBiggGift.setText(moveDtlBig.getMoveUnit());
            }
            if (moveDtlCenter != null && StringUtils.isNotEmpty(moveDtlCenter.getMoveUnit())) {
                txtUnitCenter.setText(moveDtlCenter.getMoveUnit());
                txtUnitCenterGift.setText(moveDtlCenter.getMoveUnit());
            }
            if (moveDtlSmall != null && StringUtils.isNotEmpty(moveDtlSmall.getMoveUnit())) {
                txtUnitSmall.setText(moveDtlSmall.getMoveUnit());
                txtUnitSmallGift.setText(moveDtlSmall.getMoveUnit());
            }
            rootView.findViewById(R.id.layout_gift).setVisibility(View.GONE);//移库单不用加赠
        }
        // This first selection is overridden by initLayoutViews, which setupKeyboard runs after this
        // method.
        setSelectTv(txtNumBig);

    }

    /**
     * 把 按钮布局初始化
     *
     * @param rootView 根视图
     */
    private void initLayoutViews(View rootView) {
        // Wires the six containers, picks the initially selected field and hides the rows the sale
        // mode does not use.
        layoutBig = rootView.findViewById(R.id.layout_big);
        layoutCenter = rootView.findViewById(R.id.layout_center);
        layoutSmall = rootView.findViewById(R.id.layout_small);

        layoutBigGift = rootView.findViewById(R.id.layout_big_gift);
        layoutCenterGift = rootView.findViewById(R.id.layout_center_gift);
        layoutSmallGift = rootView.findViewById(R.id.layout_small_gift);

        layoutBig.setOnClickListener(this);
        layoutCenter.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        // Gift containers become selectable only when gifts are allowed; otherwise they keep the
        // edit background and ignore taps.
        if (isAddGift) {
            layoutBigGift.setOnClickListener(this);
            layoutCenterGift.setOnClickListener(this);
            layoutSmallGift.setOnClickListener(this);
        } else {
            layoutBigGift.setBackgroundResource(R.color.edit_background);
            layoutCenterGift.setBackgroundResource(R.color.edit_background);
            layoutSmallGift.setBackgroundResource(R.color.edit_background);
        }

        // The is_default_big_num_print flag in the "user" preferences, true when unset, picks big
        // or small as the first selected field.
        if (SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true)) {
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(txtNumBig);
        } else {
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(txtNumSmall);
        }
        // Three-unit sales keep every row, so the preference choice stands. Bulk sales hide only
        // the middle rows and also keep that choice. Whole-unit sales keep only the big rows and
        // force big to be selected.
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            layoutCenter.setVisibility(View.GONE);
            layoutCenterGift.setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_center).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_center_gift).setVisibility(View.GONE);

        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            layoutCenter.setVisibility(View.GONE);
            layoutCenterGift.setVisibility(View.GONE);
            layoutSmall.setVisibility(View.GONE);
            layoutSmallGift.setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_center).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_center_gift).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_small).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_small_gift).setVisibility(View.GONE);
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(txtNumBig);
        } else {
            layoutBig.setVisibility(View.GONE);
            layoutBigGift.setVisibility(View.GONE);
            layoutCenter.setVisibility(View.GONE);
            layoutCenterGift.setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_center).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_center_gift).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_small).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_line_small_gift).setVisibility(View.GONE);

            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(txtNumSmall);
        }
    }

    /**
     * Fetches stock for goodsId, deliveryWarehouse and productionDate in the background and shows
     * it split into unit counts in saleQtyText.
     */
    private void loadAvailableQty() {
        LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask =
                new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, null, deliveryWarehouse, productionDate);
        loadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    // Any status other than SUCCESS writes nothing, so the row keeps whatever text
                    // it had before.
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map<String, Object> goods = result.getGoods();
                        if (goods != null && goods.size() > 0) {
                            if (goods.get("availableQty") != null) {
                                // The map value goes through its string form into a BigDecimal;
                                // availableQtyText keeps the undivided total for the callback.
                                BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                availableQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQty);
                                //防止除数为0
                                if (!NumberUtils.isNotZero(luQty)) {
                                    luQty = BigDecimal.ONE;
                                }
                                if (!NumberUtils.isNotZero(midQty)) {
                                    midQty = BigDecimal.ONE;
                                }
                                // With a null sale mode the row is left as it was, even though
                                // stock was loaded.
                                if (saleMode != null) {
                                    String saleQty = "";
                                    if (saleMode.equals(Goods.SaleMode.threeUnitSales)) {
                                        // Splits the total into big, then middle, then small.
                                        // Example with luQty 24 and midQty 6: 100 gives 4 big with
                                        // remainder 4, then 4 gives 0 middle with remainder 4, so
                                        // the text reads 4, 0 and 4, each followed by its unit
                                        // name.
                                        BigDecimal[] bigNums = availableQty.divideAndRemainder(luQty);
                                        BigDecimal[] midNums = bigNums[1].divideAndRemainder(midQty);
                                        // Order rows are used only if all three are present;
                                        // otherwise the text is built from the move rows when a
                                        // big move row exists.
                                        if (orderDtlBig != null && orderDtlCenter != null && orderDtlSmall != null) {
                                            saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigNums[0])
                                                    + orderDtlBig.getSaleUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midNums[0])
                                                    + orderDtlCenter.getSaleUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midNums[1])
                                                    + orderDtlSmall.getSaleUnit();
                                        } else if (moveDtlBig != null) {
                                            saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigNums[0])
                                                    + moveDtlBig.getMoveUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midNums[0])
                                                    + moveDtlCenter.getMoveUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midNums[1])
                                                    + moveDtlSmall.getMoveUnit();
                                        }
                                    } else if (saleMode.equals(Goods.SaleMode.bulkSales)) {
                                        // Two-unit split. Example with luQty 24: 100 gives 4 big
                                        // and 4 small left over.
                                        BigDecimal[] bigNums = availableQty.divideAndRemainder(luQty);
                                        if (orderDtlBig != null && orderDtlSmall != null) {
                                            saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigNums[0])
                                                    + orderDtlBig.getSaleUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigNums[1])
                                                    + orderDtlSmall.getSaleUnit();
                                        } else if (moveDtlBig != null) {
                                            saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigNums[0])
                                                    + moveDtlBig.getMoveUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigNums[1])
                                                    + moveDtlSmall.getMoveUnit();
                                        }
                                    } else if (saleMode.equals(Goods.SaleMode.entireSales)) {
                                        // Whole-unit sales show the total as it stands with the
                                        // big unit name, without dividing.
                                        if (orderDtlBig != null) {
                                            saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQty) + orderDtlBig.getSaleUnit();
                                        } else if (moveDtlBig != null) {
                                            saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQty) + moveDtlBig.getMoveUnit();
                                        }
                                    } else if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                                        // Spare-parts sales show the total with the small unit
                                        // name, without dividing.
                                        if (orderDtlSmall != null) {
                                            saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQty) + orderDtlSmall.getSaleUnit();
                                        } else if (moveDtlSmall != null) {
                                            saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQty) + moveDtlSmall.getMoveUnit();
                                        }
                                    }
                                    // If no unit row matched the mode, saleQty is still the empty
                                    // string, so the row is cleared.
                                    saleQtyText.setText(ObjectUtils.toString(saleQty));
                                }

                            } else {
                                // Shown when the result has no availableQty entry, the goods map
                                // is null or empty, or the whole result is null.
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

    /**
     * The base class handles its own keys first; the container clicks here only move the selection
     * and never change any quantity.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        super.onClick(v);

        switch (v.getId()) {
            // Gift containers only get a listener when isAddGift is true, so their cases run only
            // then.
            case R.id.layout_big://箱/车
                highlightLayout(layoutBig);
                setSelectTv(txtNumBig);
                break;

            case R.id.layout_big_gift://加赠箱/车
                highlightLayout(layoutBigGift);
                setSelectTv(txtNumBigGift);
                break;

            case R.id.layout_center://中箱/扎/包
                highlightLayout(layoutCenter);
                setSelectTv(txtNumCenter);
                break;

            case R.id.layout_center_gift://加赠中箱/扎/包
                highlightLayout(layoutCenterGift);
                setSelectTv(txtNumCenterGift);
                break;

            case R.id.layout_small://散个/包
                highlightLayout(layoutSmall);
                setSelectTv(txtNumSmall);
                break;

            case R.id.layout_small_gift://加赠散个/包
                highlightLayout(layoutSmallGift);
                setSelectTv(txtNumSmallGift);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Clears all six backgrounds, then marks the chosen one. Gift containers are reset to the grey
     * edit background when gifts are off, so they still look disabled.
     */
    private void highlightLayout(View selectView) {
        layoutCenter.setBackgroundResource(R.color.main_background);
        layoutSmall.setBackgroundResource(R.color.main_background);
        layoutBig.setBackgroundResource(R.color.main_background);
        if (isAddGift) {
            layoutBigGift.setBackgroundResource(R.color.main_background);
            layoutCenterGift.setBackgroundResource(R.color.main_background);
            layoutSmallGift.setBackgroundResource(R.color.main_background);
        } else {
            layoutBigGift.setBackgroundResource(R.color.edit_background);
            layoutCenterGift.setBackgroundResource(R.color.edit_background);
            layoutSmallGift.setBackgroundResource(R.color.edit_background);
        }
        // Applied last, so the chosen container wins over the reset above, even when it is one of
        // the gift containers.
        selectView.setBackgroundResource(R.drawable.et_select_back);
    }

    /**
     * Reads all six fields, including hidden ones, which still hold their starting value or "0".
     * The callback's boolean is returned to the base keyboard unchanged.
     */
    @Override
    public boolean enterClick(View v) {
        String bigNum = txtNumBig.getText().toString();
        String centerNum = txtNumCenter.getText().toString();
        String smallNum = txtNumSmall.getText().toString();

        String bigGiftNum = txtNumBigGift.getText().toString();
        String centerGiftNum = txtNumCenterGift.getText().toString();
        String smallGiftNum = txtNumSmallGift.getText().toString();

        // availableQtyText may still be null if the stock load has not finished, has failed, or
        // was skipped in car-sale mode.
        return callback.callback(bigNum, centerNum, smallNum, bigGiftNum, centerGiftNum, smallGiftNum, availableQtyText);
    }

    /**
     * Collapsing sends null for every quantity, which callers can tell apart from "0" quantities
     * sent by confirm; only the stock text is passed through.
     */
    @Override
    public boolean packUpClick(View v) {
        return callback.callback(null, null, null, null, null, null, availableQtyText);
    }

    /**
     * Like most setters here, this only takes effect if called before setupKeyboard runs, since
     * the values are read while the view is built.
     */
    public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public void setMProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    /**
     * A zero factor is tolerated because the load callback replaces it with one before dividing.
     */
    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public void setMIsAddGift(boolean mIsAddGift) {
        isAddGift = mIsAddGift;
    }

    /**
     * Picks which rows are shown and how stock is split; a mode that matches none of the four
     * named cases is laid out like spare-parts sales.
     */
    public void setMSaleMode(Goods.SaleMode mSaleMode) {
        saleMode = mSaleMode;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
        this.orderDtlCenter = orderDtlCenter;
    }

    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    public void setOrderDtlSmallGift(OrderDtlVo orderDtlSmallGift) {
        this.orderDtlSmallGift = orderDtlSmallGift;
    }

    public void setOrderDtlCenterGift(OrderDtlVo orderDtlCenterGift) {
        this.orderDtlCenterGift = orderDtlCenterGift;
    }

    public void setOrderDtlBigGift(OrderDtlVo orderDtlBigGift) {
        this.orderDtlBigGift = orderDtlBigGift;
    }

    public void setMoveDtlSmall(MoveDtl moveDtlSmall) {
        this.moveDtlSmall = moveDtlSmall;
    }

    public void setMoveDtlCenter(MoveDtl moveDtlCenter) {
        this.moveDtlCenter = moveDtlCenter;
    }

    public void setMoveDtlBig(MoveDtl moveDtlBig) {
        this.moveDtlBig = moveDtlBig;
    }

    public void setMoveDtlSmallGift(MoveDtl moveDtlSmallGift) {
        this.moveDtlSmallGift = moveDtlSmallGift;
    }

    public void setMoveDtlCenterGift(MoveDtl moveDtlCenterGift) {
        this.moveDtlCenterGift = moveDtlCenterGift;
    }

    public void setMoveDtlBigGift(MoveDtl moveDtlBigGift) {
        this.moveDtlBigGift = moveDtlBigGift;
    }

    /**
     * A null argument is ignored and keeps the earlier value. Otherwise omitZero is applied and
     * then every minus sign is removed, so a negative quantity starts out as its absolute value.
     */
    public void setNumBig(String num) {
        if (num != null) {
            numBig = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    /**
     * Same cleaning as setNumBig, for the middle-unit starting value.
     */
    public void setNumCenter(String num) {
        if (num != null) {
            numCenter = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    /**
     * Same cleaning as setNumBig, for the small-unit starting value.
     */
    public void setNumSmall(String num) {
        if (num != null) {
            numSmall = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    /**
     * Same cleaning as setNumBig, for the big-unit gift starting value.
     */
    public void setNumBigGift(String num) {
        if (num != null) {
            numBigGift = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    /**
     * Same cleaning as setNumBig, for the middle-unit gift starting value.
     */
    public void setNumCenterGift(String num) {
        if (num != null) {
            numCenterGift = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    /**
     * Same cleaning as setNumBig, for the small-unit gift starting value.
     */
    public void setNumSmallGift(String num) {
        if (num != null) {
            numSmallGift = FieldLengthLimit.omitZero(num).replace("-", "");
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 事件监听回调接口
     */
    public interface Callback {
        /**
         * Gets the six field texts on confirm, or all nulls on collapse, plus the formatted stock
         * total; its return value is handed back to the base keyboard.
         */
        boolean callback(String bigNum, String centerNum, String smallNum,
                         String bigGiftNum, String centerGiftNum, String smallGiftNum, String availableQty);
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every view id this class looks up; a missing one would make
        // findViewById return null and the setup would fail.
        return R.layout.fragment_available_period_keyboard;
    }

}
