/*
 * A keyboard fragment for entering a quantity in a big and a small unit, for an order, move,
 * purchase or stock line. Callers set the line objects, ids, luQty, isCarSale and the callback
 * before setupKeyboard, which reads them once. At setup it shows a stored recent discount rate and
 * seeds the two quantity fields and unit labels. Unless it is a car sale, it also loads the goods'
 * available stock asynchronously. Tapping a row switches the input target, and confirm returns
 * both quantities plus the last loaded available quantity.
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
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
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

//输入大小单位数量的键盘
@NBSInstrumented
public class DoubleKeyboardFragment extends BaseKeyboardFragment {
    private Callback resultCallback;
    private String numBig;
    private String numSmall;
    private View layoutBig;
    private View layoutSmall;
    private TextView txtNumBig;
    private TextView txtNumSmall;
    private TextView txtSaleQty;
    private PurchaseDtl purchaseDtlBig;
    private PurchaseDtl purchaseDtlSmall;
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlSmall;
    private MoveDtl moveDtlBig;
    private MoveDtl moveDtlSmall;
    private OrderStockDtlVo orderStockDtlBig;
    private OrderStockDtlVo orderStockDtlSmall;
    private String orderId;
    /**
     * The divisor that splits the available quantity into a big-unit count and a remainder. A null
     * or zero value is replaced with ONE when the stock result arrives.
     */
    private BigDecimal luQty = BigDecimal.ONE;
    private String deliveryWarehouse;
    /**
     * Set only by the stock callback. It stays null when stock is never loaded or loading fails,
     * and it is passed to the callback as is.
     */
    private String availableQty;
    private String goodsId;
    private TableRow trSaleQty;
    private View vLine;
    /**
     * Read from preferences at setup; zero hides the recent-discount row.
     */
    private int discount = 0;
    /**
     * Defaults to true, which hides the stock row and skips the stock request; it must be set
     * before setup to take effect.
     */
    private boolean isCarSale = true;
    private TextView txtRecentDiscountRate;
    private View vRecentDiscountRate;
    private TableRow trRecentDiscountRate;

    @Override
    protected void setupKeyboard(View view) {
        super.setupKeyboard(view);
        initInputViews(view);
        initLayoutListeners(view);
    }

    private void initInputViews(View view) {
        vLine = view.findViewById(R.id.v_line);
        trSaleQty = (TableRow) view.findViewById(R.id.tr_sale_qty);
        txtSaleQty = (TextView) view.findViewById(R.id.txt_sale_qty);
        txtRecentDiscountRate = (TextView) view.findViewById(R.id.txt_recent_discount_rate);
        vRecentDiscountRate = view.findViewById(R.id.v_recent_discount_rate);
        trRecentDiscountRate = (TableRow) view.findViewById(R.id.tr_recent_discount_rate);
        // The value comes from preference file "num", key "discount", and is shown as a percent: a
        // stored 15 displays "15%".
        discount = SharedPreferencesUtils.getInt(getActivity(), "num", "discount", 0);
        if (discount != 0){
            trRecentDiscountRate.setVisibility(View.VISIBLE);
            vRecentDiscountRate.setVisibility(View.VISIBLE);
            txtRecentDiscountRate.setText(String.valueOf(discount)+"%");
        }else {
            trRecentDiscountRate.setVisibility(View.GONE);
            vRecentDiscountRate.setVisibility(View.GONE);
        }
        // When the stock row is shown, loading starts here, before the quantity fields exist; the
        // label is filled later when the task calls back.
        if (isCarSale){
            vLine.setVisibility(View.GONE);
            trSaleQty.setVisibility(View.GONE);
        }else {
            vLine.setVisibility(View.VISIBLE);
            trSaleQty.setVisibility(View.VISIBLE);
            //可用库存
            loadAvailableQty();
        }
        txtNumBig = (TextView) view.findViewById(R.id.txt_num_big);
        // The quantity watchers reset an empty field to "0" and trim one character past the limit,
        // but unlike the details keyboard they do not strip minus signs.
        txtNumBig.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String value, int start, int before, int count) {
                if (StringUtils.isEmpty(value)) {
                    txtNumBig.setText("0");
                } else {
                    value = FieldLengthLimit.radixPointCheck(value);
                    boolean flag = FieldLengthLimit.isGreaterThanMax(value);
                    if (flag) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        value = value.substring(0, value.length() - 1);
                    }
                    txtNumBig.setText(value);
                }
            }
        });
        txtNumBig.setText(StringUtils.isNotEmpty(numBig) ? numBig : "0");

        txtNumSmall = (TextView) view.findViewById(R.id.txt_num_small);
        txtNumSmall.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String value, int start, int before, int count) {
                if (StringUtils.isEmpty(value)) {
                    txtNumSmall.setText("0");
                } else {
                    value = FieldLengthLimit.radixPointCheck(value);
                    boolean flag = FieldLengthLimit.isGreaterThanMax(value);
                    if (flag) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        value = value.substring(0, value.length() - 1);
                    }
                    txtNumSmall.setText(value);
                }
            }
        });
        txtNumSmall.setText(StringUtils.isNotEmpty(numSmall) ? numSmall : "0");

        TextView txtUnitBig = (TextView) view.findViewById(R.id.txt_unit_big);
        TextView txtUnitSmall = (TextView) view.findViewById(R.id.txt_unit_small);
        // Unit labels come from the first big line that is set, in the order order, move,
        // purchase, stock. A small label changes only when its small line exists with a non-empty
        // unit; otherwise the layout's own text remains.
        if (orderDtlBig != null) {
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                txtUnitBig.setText(orderDtlBig.getSaleUnit());
            }
            if (orderDtlSmall != null && StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                txtUnitSmall.setText(orderDtlSmall.getSaleUnit());
            }
        } else if (moveDtlBig != null) {
            if (StringUtils.isNotEmpty(moveDtlBig.getMoveUnit())) {
                txtUnitBig.setText(moveDtlBig.getMoveUnit());
            }
            if (moveDtlSmall != null && StringUtils.isNotEmpty(moveDtlSmall.getMoveUnit())) {
                txtUnitSmall.setText(moveDtlSmall.getMoveUnit());
            }
        } else if (purchaseDtlBig != null) {
            if (StringUtils.isNotEmpty(purchaseDtlBig.getPurchaseUnit())) {
                txtUnitBig.setText(purchaseDtlBig.getPurchaseUnit());
            }
            if (purchaseDtlSmall != null && StringUtils.isNotEmpty(purchaseDtlSmall.getPurchaseUnit())) {
                txtUnitSmall.setText(purchaseDtlSmall.getPurchaseUnit());
            }
        } else if (orderStockDtlBig != null) {
            if (StringUtils.isNotEmpty(orderStockDtlBig.getSaleUnit())) {
                txtUnitBig.setText(orderStockDtlBig.getSaleUnit());
            }
            if (orderStockDtlSmall != null && StringUtils.isNotEmpty(orderStockDtlSmall.getSaleUnit())) {
                txtUnitSmall.setText(orderStockDtlSmall.getSaleUnit());
            }
        }
        // This target can be overridden right away by initLayoutListeners, which runs next and
        // follows the stored preference.
        setSelectTv(txtNumBig);
    }

    private void initLayoutListeners(View view) {
        layoutBig = view.findViewById(R.id.layout_big);
        layoutSmall = view.findViewById(R.id.layout_small);
        layoutBig.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);
        // Preference "user"/"is_default_big_num_print", default true, picks which row starts
        // highlighted and which field starts as the target.
        if (SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_default_big_num_print", true)) {
            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(txtNumBig);
        } else {
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(txtNumSmall);
        }
    }

    /**
     * 加载商品可用库存
     */
    private void loadAvailableQty() {
        // The task is built from goodsId, orderId and deliveryWarehouse as they are at setup time;
        // its result arrives later in action.
        LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask = new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, orderId, deliveryWarehouse);
        loadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                // A result whose status is not SUCCESS leaves the label unchanged, while a null
                // result, an empty map or a missing "availableQty" shows the no-stock text.
                String saleQty = "";
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map goods = result.getGoods();
                        if (goods != null && goods.size() > 0) {
                            if (goods.get("availableQty") != null) {
                                BigDecimal importNum = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                // The full available count is stored formatted before it is split,
                                // so the callback receives the total rather than the unit
                                // breakdown.
                                availableQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(importNum);
                                BigDecimal bigDecimalPrice = importNum;
                                if (luQty == null || luQty.compareTo(BigDecimal.ZERO) == 0) {
                                    luQty = BigDecimal.ONE;
                                }
                                // Example: an available quantity of 25 with luQty 12 gives [2, 1],
                                // shown as 2 + big unit + 1 + small unit, such as "2box1bottle".
                                BigDecimal divided[] = bigDecimalPrice.divideAndRemainder(luQty);
                                // Only order and move lines build the text, and the small move
                                // line must be non-null here. For purchase or stock lines, or an
                                // order line without its small line, saleQty stays "" and the
                                // label is cleared.
                                if (orderDtlBig != null && orderDtlSmall != null) {
                                    saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divided[0]) + orderDtlBig.getSaleUnit()
                                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divided[1]) + orderDtlSmall.getSaleUnit();
                                } else if (moveDtlBig != null) {
                                    saleQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divided[0]) + moveDtlBig.getMoveUnit()
                                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(divided[1]) + moveDtlSmall.getMoveUnit();
                                }
                                txtSaleQty.setText(ObjectUtils.toString(saleQty));
                            } else {
                                txtSaleQty.setText(R.string.sale_qty_null);
                            }
                        } else {
                            txtSaleQty.setText(R.string.sale_qty_null);
                        }
                    }
                } else {
                    txtSaleQty.setText(R.string.sale_qty_null);
                }
            }
        });
        loadGoodsAvailableQtyAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class handles the click first; only the two row ids change the highlight and
        // the target.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_big:
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumBig);
                break;
            case R.id.layout_small:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(txtNumSmall);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean enterClick(View view) {
        String numBig = txtNumBig.getText().toString();
        String numSmall = txtNumSmall.getText().toString();
        // availableQty is null when stock was not loaded or the task has not returned yet.
        return resultCallback.callback(numBig, numSmall, availableQty);
    }

    @Override
    public boolean packUpClick(View v) {
        // Three nulls tell the caller the keyboard was closed without confirming.
        return resultCallback.callback(null, null,null);
    }

    /**
     * Like the other setters, this only matters if it is called before the view is set up.
     */
    public void setIsCarSale(boolean isCarSale){
        this.isCarSale = isCarSale;
    }

    //设置商品Id
    public void setGoodsId(String goodsId){
        this.goodsId = goodsId;
    }

    //设置仓库Id
    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    /**
     * Null is accepted here, because it is replaced with ONE when the stock result is split.
     */
    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public void setOrderStockDtlSmall(OrderStockDtlVo orderStockDtlSmall) {
        this.orderStockDtlSmall = orderStockDtlSmall;
    }

    public void setOrderStockDtlBig(OrderStockDtlVo orderStockDtlBig) {
        this.orderStockDtlBig = orderStockDtlBig;
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }

    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    public void setMoveDtlSmall(MoveDtl moveDtlSmall) {
        this.moveDtlSmall = moveDtlSmall;
    }

    public void setMoveDtlBig(MoveDtl moveDtlBig) {
        this.moveDtlBig = moveDtlBig;
    }

    public void setPurchaseDtlSmall(PurchaseDtl purchaseDtlSmall) {
        this.purchaseDtlSmall = purchaseDtlSmall;
    }

    public void setPurchaseDtlBig(PurchaseDtl purchaseDtlBig) {
        this.purchaseDtlBig = purchaseDtlBig;
    }

    /**
     * A null argument keeps the prior value; otherwise trailing zeros are handled by omitZero and
     * any minus sign is removed.
     */
    public void setNumBig(String numBig) {
        if (numBig != null) {
            this.numBig = FieldLengthLimit.omitZero(numBig).replace("-", "");
        }
    }

    public void setNumSmall(String numSmall) {
        if (numSmall != null) {
            this.numSmall = FieldLengthLimit.omitZero(numSmall).replace("-", "");
        }
    }

    public String getmOrderId() {
        return orderId;
    }

    /**
     * Passed to the stock task as the order id when available quantity is loaded.
     */
    public void setmOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCallback(Callback callback) {
        this.resultCallback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_double_keyboard;
    }

    /**
     * Arguments are the two field texts and the last loaded available quantity, or three nulls on
     * collapse.
     */
    public interface Callback {
        boolean callback(String numBig, String numSmall, String availableQty);
    }
}
