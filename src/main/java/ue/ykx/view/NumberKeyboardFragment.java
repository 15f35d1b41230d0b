/*
 * A quantity keypad built on BaseKeyboardFragment that edits one count field and can show the last
 * discount rate and the goods' available stock. The caller sets the text, unit, goods, order,
 * warehouse and car-sale flag before the view is built, because setupKeyboard reads them once;
 * outside car sales, the stock then loads in the background. On OK or collapse, the current number
 * or nulls go to whichever callback was set, and its boolean is returned from enterClick or
 * packUpClick.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

public class NumberKeyboardFragment extends BaseKeyboardFragment {

    private TextView numView; // 数量输入框
    private TextView saleQtyView;
    private View lineView;

    private TextView recentDiscountRateView; //最后一次交易折扣率
    private View recentDiscountRateLine;
    private TableRow recentDiscountRateRow; //最后一次交易折扣率
    private String mText;//数量
    private String saleUnit;
    private TableRow saleQtyRow;
    /**
     * This defaults to true, which hides the stock row and skips the stock lookup.
     */
    private boolean isCarSale = true;
    /**
     * This is kept as a display string and stays "0" until a lookup replaces it; it is handed to
     * Callback on OK.
     */
    private String availableQty = "0";//可用库存
    private int discount = 0;
    private String goodsId;
    private String deliveryWarehouse;//发货仓库
    private String orderId;
    private KeyboardCallback keyboardCallback;
    /**
     * This is echoed back through KeyboardCallback so the caller can tell which item was edited.
     */
    private int position;
    private Callback callback;

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * This strips every '-' and ',' so the field gets plain digits, e.g. '-1,200' becomes '1200';
     * empty or null input leaves the previous mText in place.
     */
    public void setText(String data) {
        if (StringUtils.isNotEmpty(data)) {
            mText = data.replace("-", "");
            if(StringUtils.isNotEmpty(mText)){
                mText = mText.replace(",", "");
            }
        }
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    public void setIsCarSale(boolean carSale) {
        isCarSale = carSale;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setdDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public String getmOrderId() {
        return orderId;
    }

    public void setmOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected void setupKeyboard(View view) {
        // The base setup runs first, then the detail rows and the count field are bound.
        super.setupKeyboard(view);
        initDetailViews(view);
    }

    private void initDetailViews(View view) {
        recentDiscountRateView = (TextView) view.findViewById(R.id.txt_recent_discount_rate);
        recentDiscountRateLine = view.findViewById(R.id.v_recent_discount_rate);
        recentDiscountRateRow = (TableRow) view.findViewById(R.id.tr_recent_discount_rate);
        // The value is read from preferences under 'num' and 'discount', defaulting to 0. A value
        // of 0 hides the row, while 85, for example, shows '85%'.
        discount = SharedPreferencesUtils.getInt(getActivity(), "num", "discount", 0);
        if (discount != 0) {
            recentDiscountRateRow.setVisibility(View.VISIBLE);
            recentDiscountRateLine.setVisibility(View.VISIBLE);
            recentDiscountRateView.setText(String.valueOf(discount) + "%");
        } else {
            recentDiscountRateRow.setVisibility(View.GONE);
            recentDiscountRateLine.setVisibility(View.GONE);
        }

        lineView = view.findViewById(R.id.v_line);
        saleQtyRow = (TableRow) view.findViewById(R.id.tr_sale_qty);
        saleQtyView = (TextView) view.findViewById(R.id.txt_sale_qty);
        // Car sales hide the stock row and make no lookup.
        if(isCarSale){
            lineView.setVisibility(View.GONE);
            saleQtyRow.setVisibility(View.GONE);
        }else{
            lineView.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
            loadAvailableQty();
        }
        numView = (TextView) view.findViewById(R.id.txt_num);
        // The watcher keeps the field non-empty and within the length limit on every change.
        numView.addTextChangedListener(new YkxTextWatcher() {

            @Override
            public void input(String s, int start, int before, int count) {
                // Clearing the field, e.g. by backspacing the last digit, resets it to '0'.
                if (StringUtils.isEmpty(s)) {
                    numView.setText("0");
                } else {
                    //获取字符串检测数字位数
                    String numStr = FieldLengthLimit.radixPointCheck(s);

                    // When the checked value is over the limit, a toast is shown and the last
                    // character is dropped.
                    if (FieldLengthLimit.isGreaterThanMax(numStr)) {
                        ToastUtils.showShort(R.string.toast_beyond_max);
                        numStr = numStr.substring(0, numStr.length() - 1);
                    }
                    numView.setText(numStr);
                }
            }
        });
        // Because the watcher is already attached, the starting value passes through the same
        // checks.
        numView.setText(StringUtils.isNotEmpty(mText) ? mText : "0");
        // This makes the count field the target for every key press.
        setSelectTv(numView);
    }

    private void loadAvailableQty() {
        LoadGoodsAvailableQtyAsyncTask loadGoodsAvailableQtyAsyncTask = new LoadGoodsAvailableQtyAsyncTask(getActivity(), goodsId, orderId, deliveryWarehouse);

        loadGoodsAvailableQtyAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                // A null result, or a success with no goods or no availableQty, shows 0 plus the
                // unit; a result that is not a success leaves the earlier value and text.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map goods = result.getGoods();
                        if (goods != null && goods.size() > 0) {
                            if(goods.get("availableQty") != null){
                                availableQty = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.get("availableQty"));
                                // The unit is appended as it is, or nothing is appended when it is
                                // unset.
                                saleQtyView.setText(availableQty + ObjectUtils.toString(saleUnit));
                            }else{
                                availableQty = "0";
                                saleQtyView.setText("0" + ObjectUtils.toString(saleUnit));
                            }
                        }else{
                            availableQty = "0";
                            saleQtyView.setText("0" + ObjectUtils.toString(saleUnit));
                        }
                    }
                }else{
                    availableQty = "0";
                    saleQtyView.setText("0" + ObjectUtils.toString(saleUnit));
                }
            }
        });
        loadGoodsAvailableQtyAsyncTask.execute();
    }

    @Override
    public boolean enterClick(View view) {
        String num = ObjectUtils.toString(numView.getText());
        String qty = ObjectUtils.toString(availableQty);
        // KeyboardCallback takes priority when both are set; otherwise Callback gets the number
        // and the last loaded stock.
        if (keyboardCallback != null) {
            return keyboardCallback.callback(position, num);
        } else {
            return callback.callback(num, qty);
        }
    }

    @Override
    public boolean packUpClick(View view) {
		//收起时以-1或null作为参数回调
        if (keyboardCallback != null) {
            // The callback's result decides whether the keypad is dismissed.
            return keyboardCallback.callback(-1, null);
        } else {
            return callback.callback(null, null);
        }
    }

    /**
     * Items are identified by position here; Callback is used only when this is unset.
     */
    @Deprecated
    public interface KeyboardCallback {
        boolean callback(int position, String num);
    }

    public void setKeyboardCallback(KeyboardCallback keyboardCallback) {
        this.keyboardCallback = keyboardCallback;
    }

    public interface Callback {
        /**
         * Receives the entered number and the stock as strings, both null on collapse; the return
         * value is passed back from enterClick or packUpClick.
         */
        boolean callback(String num, String availableQty);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_number_keyboard;
    }

}
