/*
 * Shows a numeric keypad for entering one item's quantity in three units (big, center, small) and
 * reports the typed values through a Callback. The host calls the setters first: detail records
 * that supply unit names, starting quantities, conversion factors, and flags for car sale or
 * delivery order. setupKeyboard then builds the rows from that state. It optionally shows a stored
 * recent discount and, outside car sale, loads an available quantity in the background and splits
 * it across the three units. Tapping a row moves the highlight and the target TextView, and the
 * enter and collapse buttons end in Callback.callback.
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

/***
 *
 *三单位数字键盘
 *
 */

@NBSInstrumented
public class ThreeKeyboardFragment extends BaseKeyboardFragment{

    /**
     * The three quantity fields that the keypad writes into; setSelectTv decides which one is the
     * current target.
     */
    private TextView  bigNumText;
    private TextView  centerNumText;
    private TextView  smallNumText;
    /**
     * Starting quantities, already cleaned by the setNum methods; each field falls back to "0"
     * when null or empty.
     */
    private String numSmall;
    private String numCenter;
    private String numBig;
    private TextView  unitSmallText;
    private TextView  unitCenterText;
    private TextView  unitBigText;
    /**
     * Sale-order details per unit; when orderDtlBig is set, it takes priority over every other
     * detail kind for unit names.
     */
    private OrderDtlVo orderDtlSmall;
    private OrderDtlVo orderDtlCenter;
    private OrderDtlVo orderDtlBig;

    private View layoutBig;
    private View layoutSmall;
    private View layoutCenter;

    private Callback callback;

    /**
     * Move-document details, used for unit names only when no order detail is set.
     */
    private MoveDtl moveDtlSmall;
    private MoveDtl moveDtlCenter;
    private MoveDtl moveDtlBig;

    /**
     * Stock-order details are the last fallback for unit names, used when order, move and purchase
     * big details are all null.
     */
    private OrderStockDtlVo orderStockDtlCenter;
    private OrderStockDtlVo orderStockDtlBig;
    private OrderStockDtlVo orderStockDtlSmall;
    //采购
    private PurchaseDtl  purchaseDtlSmall;
    private PurchaseDtl  purchaseDtlCenter;
    private PurchaseDtl  purchaseDtlBig;

    //实销
    private String goodsId;
    /**
     * Passed with goodsId and deliveryWarehouse to the available-quantity task.
     */
    private String orderId;
    /**
     * Starts true, so the available-quantity row stays hidden and nothing loads unless
     * setIsCarSale(false) runs before setupKeyboard.
     */
    private boolean carSale=true; //默认车销
    private TableRow saleQtyRow;
    private View saleQtyLine;
    private TextView saleQtyText;
    /**
     * Total available quantity in the smallest unit, formatted; it stays null until a successful
     * load returns availableQty, and enterClick passes it on.
     */
    private String availableQtyText; //可售数量值
    //配送单
    private boolean deliveryOrder=false;
    /**
     * Warehouse passed to the available-quantity task.
     */
    private String deliveryWarehouse;

    //数量分解因子
    private BigDecimal bigUnitQty = BigDecimal.ONE;
    /**
     * Conversion factors used in loadAvailableQty; both default to one, so the split works even if
     * the setters are never called.
     */
    private BigDecimal midUnitQty = BigDecimal.ONE;

    //配送单指定可输入配送单位

    private String placingUnit;
    //最近折扣

    private TextView  recentDiscountText;
    /**
     * The recent-discount row, shown only when the stored rate is nonzero.
     */
    private View recentDiscountLine;
    private TableRow recentDiscountRow;
    private int discountRate =0;

    /**
     * Order matters: the base keypad is set up first, and initDisplayViews must run before
     * initLayoutViews, which reads the unit texts and selects the quantity fields created there.
     */
    @Override
    protected void setupKeyboard(View rootView) {
        super.setupKeyboard(rootView);
        initDisplayViews(rootView);
        initLayoutViews(rootView);
    }
    /**
     * Reads every value the setters stored, so those setters must be called before the fragment's
     * views are built.
     */
    private void initDisplayViews(View rootView){


        recentDiscountText=(TextView) rootView.findViewById(R.id.txt_recent_discount_rate);
        recentDiscountLine=rootView.findViewById(R.id.v_recent_discount_rate);
        recentDiscountRow=(TableRow)rootView.findViewById(R.id.tr_recent_discount_rate);

        // Read from preference file "num", key "discount", default 0; a stored 85, for example,
        // shows as "85%".
        discountRate = SharedPreferencesUtils.getInt(getActivity(), "num",
                "discount",0);
        if(0!=discountRate){
            recentDiscountRow.setVisibility(View.VISIBLE);
            recentDiscountLine.setVisibility(View.VISIBLE);
            recentDiscountText.setText(String.valueOf(discountRate)+"%");

        }else{
            recentDiscountRow.setVisibility(View.GONE);
            recentDiscountLine.setVisibility(View.GONE);
        }


        saleQtyLine=rootView.findViewById(R.id.v_line);
        saleQtyRow=(TableRow)rootView.findViewById(R.id.tr_sale_qty);
        saleQtyText = (TextView) rootView.findViewById(R.id.txt_sale_qty);


        //如果为车销不显示动态可售数量行，如果是实销，有该行，可以显示库存剩余量
        if(carSale){
            saleQtyLine.setVisibility(View.GONE);
            saleQtyRow.setVisibility(View.GONE);

        }else{
            // The load is asynchronous, so the row is made visible at once and its text is filled
            // in later by the task callback.
            loadAvailableQty();
            saleQtyLine.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
        }

        bigNumText = (TextView) rootView.findViewById(R.id.txt_num_big);
        // Each field's listener turns an empty text into "0", normalizes the decimal point, and
        // drops the last character once the value goes over the maximum length, showing a toast.
        bigNumText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int i, int i1, int i2) {

                if(StringUtils.isEmpty(str)){
                    bigNumText.setText("0");
                    return;
                }
                String value=FieldLengthLimit.radixPointCheck(str);
                if(FieldLengthLimit.isGreaterThanMax(value)){
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    value= value.substring(0, value.length() - 1);

                }

                bigNumText.setText(value);

            }
        });
        // The listener is attached first, so the starting value is set through the same listener.
        bigNumText.setText(StringUtils.isNotEmpty(numBig)?numBig:"0");
        centerNumText = (TextView) rootView.findViewById(R.id.txt_num_center);
        centerNumText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int i, int i1, int i2) {
                if(StringUtils.isEmpty(str)){
                    centerNumText.setText("0");
                    return;
                }
                String value=FieldLengthLimit.radixPointCheck(str);
                if(FieldLengthLimit.isGreaterThanMax(value)){
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    value= value.substring(0, value.length() - 1);

                }
                centerNumText.setText(value);

            }
        });
        centerNumText.setText(StringUtils.isNotEmpty(numCenter)? numCenter:"0");
        smallNumText = (TextView) rootView.findViewById(R.id.txt_num_small);
        smallNumText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String str, int i, int i1, int i2) {
                if(StringUtils.isEmpty(str)){
                    smallNumText.setText("0");
                    return;
                }
                String value=FieldLengthLimit.radixPointCheck(str);
                if(FieldLengthLimit.isGreaterThanMax(value)){
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    value= value.substring(0, value.length() - 1);
                }
                smallNumText.setText(value);
            }
        });
        smallNumText.setText(StringUtils.isNotEmpty(numSmall)?numSmall:"0");
        unitBigText = (TextView) rootView.findViewById(R.id.txt_unit_big);
        unitCenterText = (TextView) rootView.findViewById(R.id.txt_unit_center);
        unitSmallText = (TextView) rootView.findViewById(R.id.txt_unit_small);
        // Unit names come from the first detail kind whose big record is set: order, then move,
        // then purchase, then stock order; an empty unit name leaves the layout's default text in
        // place.
        if(orderDtlBig!=null) {
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                unitBigText.setText(orderDtlBig.getSaleUnit());
            }
            if (StringUtils.isNotEmpty(orderDtlCenter.getSaleUnit())) {
                unitCenterText.setText(orderDtlCenter.getSaleUnit());
            }
            if (StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                unitSmallText.setText(orderDtlSmall.getSaleUnit());
            }
        }else if(moveDtlBig!=null){
            if(StringUtils.isNotEmpty(moveDtlBig.getMoveUnit())) {
                unitBigText.setText(moveDtlBig.getMoveUnit());
            }
            if(StringUtils.isNotEmpty(moveDtlCenter.getMoveUnit())) {
                unitCenterText.setText(moveDtlCenter.getMoveUnit());
            }
            if(StringUtils.isNotEmpty(moveDtlSmall.getMoveUnit())) {
                unitSmallText.setText(moveDtlSmall.getMoveUnit());
            }
        }else if(purchaseDtlBig!=null){
            if(StringUtils.isNotEmpty(purchaseDtlBig.getPurchaseUnit())) {
                unitBigText.setText(purchaseDtlBig.getPurchaseUnit());
            }
            if(StringUtils.isNotEmpty(purchaseDtlCenter.getPurchaseUnit())) {
                unitCenterText.setText(purchaseDtlCenter.getPurchaseUnit());
            }
            if(StringUtils.isNotEmpty(purchaseDtlSmall.getPurchaseUnit())) {
                unitSmallText.setText(purchaseDtlSmall.getPurchaseUnit());
            }
        }else{
            // Stock-order details have no center setter and nothing assigns orderStockDtlCenter,
            // so the center unit is set only when it is there.
            if (StringUtils.isNotEmpty(orderStockDtlBig.getSaleUnit())) {
                unitBigText.setText(orderStockDtlBig.getSaleUnit());
            }
            if (orderStockDtlCenter != null && StringUtils.isNotEmpty(orderStockDtlCenter.getSaleUnit())) {
                unitCenterText.setText(orderStockDtlCenter.getSaleUnit());
            }
            if (StringUtils.isNotEmpty(orderStockDtlSmall.getSaleUnit())) {
                unitSmallText.setText(orderStockDtlSmall.getSaleUnit());
            }
        }
        //默认选中大单位
        // Manually set the selected TextView
        setSelectTv(bigNumText);
    }

    /**
     * Wires row taps to onClick, picks the starting row from a preference, and for delivery orders
     * narrows the keypad to one unit.
     */
    private void initLayoutViews(View rootView) {
        layoutBig=rootView.findViewById(R.id.layout_big);
        layoutCenter=rootView.findViewById(R.id.layout_center);
        layoutSmall=rootView.findViewById(R.id.layout_small);
        layoutBig.setOnClickListener(this);
        layoutCenter.setOnClickListener(this);
        layoutSmall.setOnClickListener(this);

        //根据默认大单位设置选中大单位或小单位
        if(SharedPreferencesUtils.getBoolean(getActivity(), "user","is_default_big_num_print", true)) {

            layoutBig.setBackgroundResource(R.drawable.et_select_back);
            layoutSmall.setBackgroundResource(R.color.main_background);
            setSelectTv(bigNumText);

        } else {
            layoutBig.setBackgroundResource(R.color.main_background);
            layoutSmall.setBackgroundResource(R.drawable.et_select_back);
            setSelectTv(smallNumText);

        }
        //配送单只显示指定的配送单位
        if(BooleanUtils.isTrue(deliveryOrder) && StringUtils.isNotEmpty(placingUnit)) {
            // If two units share a name, the first match wins; if none match, all three rows stay
            // visible and the earlier selection stands.
            if (placingUnit.equals(ObjectUtils.toString(unitBigText.getText().toString()))) {
                layoutBig.setVisibility(View.VISIBLE);
                layoutCenter.setVisibility(View.GONE);
                layoutSmall.setVisibility(View.GONE);

                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(bigNumText);

            } else if (placingUnit.equals(ObjectUtils.toString(unitCenterText.getText().toString()))) {
                layoutBig.setVisibility(View.GONE);
                layoutCenter.setVisibility(View.VISIBLE);
                layoutSmall.setVisibility(View.GONE);

                layoutCenter.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(centerNumText);

            } else if (placingUnit.equals(ObjectUtils.toString(unitSmallText.getText().toString()))) {
                layoutBig.setVisibility(View.GONE);
                layoutCenter.setVisibility(View.GONE);
                layoutSmall.setVisibility(View.VISIBLE);

                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(smallNumText);
            }
        }
    }

    //加载商品最小单位的可售数量
    private void loadAvailableQty() {
        // The task receives goodsId, orderId and deliveryWarehouse as they stand at this moment;
        // the callback reads the conversion factors and detail fields later, when it runs.
        LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask=new LoadGoodsAvailableQtyAsyncTask(getActivity(),goodsId,orderId,deliveryWarehouse);
        loadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult loadGoodsAvailableQtyAsyncTaskResult) {
                if (loadGoodsAvailableQtyAsyncTaskResult!=null) {
                    if (loadGoodsAvailableQtyAsyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS ) {
                        //获取加载得到的可售数量
                        Map<String,Object> goods = loadGoodsAvailableQtyAsyncTaskResult.getGoods();
                        if(goods!=null&&goods.size()>0) {
                            if(goods.get("availableQty")!=null) {
                                //获取可售数量的大中小单位值
                                //可售数量最小单位值
                                BigDecimal availableQty = NumberUtils.toBigDecimal(ObjectUtils.toString(goods.get("availableQty")));
                                availableQtyText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(availableQty);
                                // A zero factor is replaced by one, which keeps divideAndRemainder
                                // from throwing ArithmeticException on division by zero; the
                                // replacement stays in the field afterwards.
                                if(!NumberUtils.isNotZero(bigUnitQty)){
                                    bigUnitQty=BigDecimal.ONE;
                                }
                                if(!NumberUtils.isNotZero(midUnitQty)){
                                    midUnitQty=BigDecimal.ONE;
                                }
                                //bigQty[0]为可售数量除以大单位转化率的整数部分；bigQty[1]为余数
                                BigDecimal[] bigQty = availableQty.divideAndRemainder(bigUnitQty);
                                //centerQty[0]为余数除以中单位转化率的整数部分；centerQty[1]为剩余的小单位数量
                                BigDecimal[] centerQty = bigQty[1].divideAndRemainder(midUnitQty);
                                // Only order and move details produce text here; for purchase or
                                // stock-order details the string stays empty and the row shows
                                // blank.
                                String text="";
                                //订单
                                if(orderDtlBig!=null) {
                                    text=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty[0]) + orderDtlBig.getSaleUnit() +
                                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty[0]) + orderDtlCenter.getSaleUnit() +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty[1]) + orderDtlSmall.getSaleUnit();

                                }else if(moveDtlBig!=null){
                                //移动
                                    text=NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty[0]) + moveDtlBig.getMoveUnit() +
                                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty[0]) + moveDtlCenter.getMoveUnit() +
                                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty[1]) + moveDtlSmall.getMoveUnit();
                                }
                                saleQtyText.setText(ObjectUtils.toString(text));
                            }else{
                                saleQtyText.setText(R.string.sale_qty_null);
                            }
                        }else{
                            saleQtyText.setText(R.string.sale_qty_null);
                        }
                    }
                }else{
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
        switch (v.getId()){
            case R.id.layout_big:

                // Each case resets the other two rows to the plain background, highlights the
                // tapped row, and makes its field the keypad target.
                layoutCenter.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutBig.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(bigNumText);

                break;
            case R.id.layout_center:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.color.main_background);
                layoutCenter.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(centerNumText);
                break;
            case R.id.layout_small:
                layoutBig.setBackgroundResource(R.color.main_background);
                layoutCenter.setBackgroundResource(R.color.main_background);
                layoutSmall.setBackgroundResource(R.drawable.et_select_back);
                setSelectTv(smallNumText);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public boolean enterClick(View view) {
        String big=bigNumText.getText().toString();
        String center=centerNumText.getText().toString();
        String small=smallNumText.getText().toString();
        return callback.callback(big,center,small,availableQtyText);
    }

    @Override
    public boolean packUpClick(View view) {

        return callback.callback(null,null,null,null);
    }

    public void setIsCarSale(boolean carSale) {
        this.carSale = carSale;
    }

    public void setIsDeliveryOrder(boolean deliveryOrder) {
        this.deliveryOrder = deliveryOrder;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId=goodsId;
    }
    public void setMPlacingUnit(String placingUnit) {
        this.placingUnit=placingUnit;
    }
    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse=deliveryWarehouse;
    }
    //大单位转化率
    public void setLuQty(BigDecimal bigUnitQty) {
        this.bigUnitQty=bigUnitQty;
    }
    //中单位转化率
    public void setMidQty(BigDecimal midUnitQty) {
        this.midUnitQty=midUnitQty;
    }
    /**
     * Stock-order details for the small and big units; nothing sets a center one, so those are the
     * only two assignments.
     */
    public void setOrderStockDtlSmall(OrderStockDtlVo  orderDtlSmall) {
        this.orderStockDtlSmall = orderDtlSmall;
    }
    public void setOrderStockDtlBig(OrderStockDtlVo  orderDtlBig) {
        this.orderStockDtlBig =  orderDtlBig;
    }
    //订单明细
    public void setOrderDtlSmall(OrderDtlVo orderDtlSmall) {
        this.orderDtlSmall = orderDtlSmall;
    }
    public void setOrderDtlCenter(OrderDtlVo orderDtlCenter) {
        this.orderDtlCenter = orderDtlCenter;
    }
    public void setOrderDtlBig(OrderDtlVo orderDtlBig) {
        this.orderDtlBig = orderDtlBig;
    }

    //移动单明细
    public void setMoveDtlSmall(MoveDtl moveDtlSmall) {
        this.moveDtlSmall = moveDtlSmall;
    }
    public void setMoveDtlCenter(MoveDtl moveDtlCenter) {
        this.moveDtlCenter = moveDtlCenter;
    }
    public void setMoveDtlBig(MoveDtl moveDtlBig) {
        this.moveDtlBig = moveDtlBig;
    }

    //采购
    public void setPurchaseDtlSmall(PurchaseDtl purchaseDtlSmall) {
        this.purchaseDtlSmall = purchaseDtlSmall;
    }
    public void setPurchaseDtlCenter(PurchaseDtl purchaseDtlCenter) {
        this.purchaseDtlCenter = purchaseDtlCenter;
    }
    public void setPurchaseDtlBig(PurchaseDtl purchaseDtlBig) {
        this.purchaseDtlBig = purchaseDtlBig;
    }

    /**
     * A null argument is ignored and the previous value kept; otherwise the value is passed
     * through omitZero and every minus sign is removed, so "-3" is shown as "3".
     */
    public void setNumBig(String numBig) {
        if(numBig!=null){
            this.numBig  = FieldLengthLimit.omitZero(numBig).replace("-","");
        }
    }

    public void setNumCenter(String numCenter) {
        if(numCenter!=null){
            this.numCenter  = FieldLengthLimit.omitZero(numCenter).replace("-","");
        }

    }

    public void setNumSmall(String numSmall) {
        if(numSmall!=null){
            this.numSmall  = FieldLengthLimit.omitZero(numSmall).replace("-","");
        }

    }

    /**
     * The same order id that loadAvailableQty sends to the task.
     */
    public String getmOrderId() {
        return orderId;
    }

    public void setmOrderId(String mOrderId) {
        this.orderId = mOrderId;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Layout inflated for this keypad; it must contain every id that initDisplayViews and
     * initLayoutViews look up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_three_keyboard;
    }

    /**
     * Receives the three quantities as displayed text and the available total in the smallest unit
     * (null if never loaded); all four are null when the keypad is collapsed.
     */
    public interface Callback {
        public boolean callback(String numBig,String numCenter,String numSmall,String availableQty);
    }

}
