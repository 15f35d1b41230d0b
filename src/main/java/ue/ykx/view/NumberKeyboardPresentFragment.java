/*
 * Builds a number keyboard with a quantity field and a gift-quantity field, plus an optional
 * available-stock row. The host configures the fragment through the setters before setupKeyboard
 * runs; setup first creates both fields with their input checks, then reads the gift-lock settings
 * and attaches the row click listeners. The gift field is the initial input target unless the lock
 * moves the selection to quantity. A background stock query fills availableQty when the sale is
 * not a car sale. Confirm and collapse go through the deprecated KeyboardCallback when one is set,
 * otherwise through Callback with three values.
 */
package ue.ykx.view;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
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

/**
 * 数量与赠品数量小键盘布局
 */
@NBSInstrumented
public class NumberKeyboardPresentFragment extends BaseKeyboardFragment {
    /**
     * 数量列表的某行被选择后，记录下该行的位置。键盘返回后使用这个属性把结果回调给数量列表
     */
    private int position;

    /**
     * 数量输入框
     */
    private TextView numText;

    /**
     * 赠品数量输入框
     */
    private TextView giftNumText;

    /**
     * 数量行布局
     */
    private TableRow numRow;

    /**
     * 可用库存文本
     */
    private TextView saleQtyText;

    /**
     * 是否车销（车销时不显示库存行）
     */
    private boolean isCarSale = true;

    /**
     * 可用库存
     */
    private String availableQty = "0";

    /**
     * 单位
     */
    private String saleUnit;

    /**
     * 库存行布局
     */
    private TableRow saleQtyRow;

    /**
     * 分隔线
     */
    private View lineView;

    /**
     * 商品Id
     */
    private String goodsId;

    /**
     * 返回此次选中文本的键盘回调接口
     */
    private KeyboardCallback keyboardCallback;

    /**
     * 返回此次选中文本的回调接口
     */
    private Callback callback;

    /**
     * 订单id
     */
    private String orderId;

    /**
     * 送货仓库
     */
    private String deliveryWarehouse;

    /**
     * 数量输入框文本
     */
    private String mText;

    /**
     * 赠品输入框文本
     */
    private String giftText;

    /**是否开启尖货设置**/
    private boolean isOpenGiftNum = false;

    /**尖货赠品数量设置**/
    private String giftNumSetting;

    /**
     * Gets a click listener only when the gift settings do not lock the gift field, so tapping a
     * locked gift row selects nothing.
     */
    private TableRow giftNumRow;


    /**
     * A no-argument constructor lets the platform recreate the fragment; configuration therefore
     * goes through the setters, called before setup.
     */
    public NumberKeyboardPresentFragment() {
        // Required empty public constructor
    }

    /**
     * 设置数量列表被选择后的位置，键盘使用这个属性来将确定后的结果返回给数量列表
     * @param position 数量列表确定后的位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Strips minus signs and thousands commas, e.g. "-2,500" becomes "2500"; a null or empty
     * argument keeps the previous value, and setup shows "0" if none was set.
     */
    public void setText(String text) {
        if (StringUtils.isNotEmpty(text)) {
            mText = text.replace("-", "");
            if (StringUtils.isNotEmpty(mText)) {
                mText = mText.replace(",", "");
            }
        }
    }

    /**
     * Same cleanup for the starting gift quantity, e.g. "-4" becomes "4"; read only when the view
     * is built.
     */
    public void setGiftText(String giftText) {
        if (StringUtils.isNotEmpty(giftText)) {
            this.giftText = giftText.replace("-", "");
            if (StringUtils.isNotEmpty(this.giftText)) {
                this.giftText = this.giftText.replace(",", "");
            }
        }
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    /**
     * Defaults to true, which hides the stock row and skips the stock query.
     */
    public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    /**
     * goodsId, orderId and deliveryWarehouse are the arguments of the stock query.
     */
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
        super.setupKeyboard(view);
        initNumViews(view);//第一行
        // Must run after initNumViews, which looks up numText and giftNumText used by the lock
        // branch; when locked it also replaces the gift selection made there.
        bindNumRows(view);//第二行
    }

    private void bindNumRows(View view){
        numRow = (TableRow) view.findViewById(R.id.tr_num);
        giftNumRow = (TableRow) view.findViewById(R.id.tr_gift_num);

        // Both gift settings are read on every setup, so a change takes effect the next time the
        // keyboard is built.
        isOpenGiftNum = SharedPreferencesUtils.getBoolean(getApplication(),
                "user",
                "is_open_the_gift", false);
        giftNumSetting = SharedPreferencesUtils.getString(getApplication(),
                "user",
                "is_open_the_gift_num", "");

        //开启尖货设置且赠品数量设置为"1"时，赠品输入框不可点击
        if(BooleanUtils.isTrue(isOpenGiftNum) && StringUtils.isNotEmpty(giftNumSetting)&&giftNumSetting.equals("1") ){
            // When locked, the selection moves from the gift field to quantity; highlightSelected
            // already sees the lock flags read above and grays the gift field.
            highlightSelected(numText);
            setSelectTv(numText);
            //给不可以点击的赠品输入框设置灰色背景
            giftNumText.setBackgroundResource(R.color.background_gray);
        }else{
            // The gift row gets a listener only when unlocked, so this fragment never reselects a
            // locked gift field.
            giftNumRow.setOnClickListener(this);
        }
        // The quantity row is clickable in every case.
        numRow.setOnClickListener(this);
    }

    /**
     * 初始化第一行的所有视图，主要就是给数量和赠送两个输入框设置监听器
     * @param view 键盘的跟视图
     */
    private void initNumViews(View view) {
        lineView = view.findViewById(R.id.v_line);
        saleQtyRow = (TableRow) view.findViewById(R.id.tr_sale_qty);
        saleQtyText = (TextView) view.findViewById(R.id.txt_sale_qty);
        // Car sales skip the stock query, so availableQty stays "0" and enterClick reports that.
        if (isCarSale) {
            lineView.setVisibility(View.GONE);
            saleQtyRow.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            saleQtyRow.setVisibility(View.VISIBLE);
            loadAvailableQty();
        }

        numText = (TextView) view.findViewById(R.id.txt_num);
        numText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Clearing the field puts "0" back, so an emptied field reads as "0" afterwards.
                if (StringUtils.isEmpty(s)) {
                    numText.setText("0");
                    return;
                }

                String strInput = s.toString();

                // 不能输入多个小数点
                strInput = FieldLengthLimit.radixPointCheck(strInput);

                // 数量不能超出最大值
                if (FieldLengthLimit.isGreaterThanMax(strInput)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    // Over the limit, only the last character is removed, e.g. one digit typed
                    // past the maximum is dropped before the text is written back.
                    strInput = strInput.substring(0, strInput.length() - 1);
                }

                numText.setText(strInput);
            }
        });
        // The watcher is attached before this start value is set.
        numText.setText(StringUtils.isNotEmpty(mText) ? mText : "0");

        giftNumText = (TextView) view.findViewById(R.id.txt_gift_num);
        giftNumText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (StringUtils.isEmpty(s)) {
                    giftNumText.setText("0");
                    return;
                }

                String strInput = s.toString();

                // 不能输入多个小数点
                strInput = FieldLengthLimit.radixPointCheck(strInput);

                // 数量不能超出最大值
                if (FieldLengthLimit.isGreaterThanMax(strInput)) {
                    ToastUtils.showShort(R.string.toast_beyond_max);
                    strInput = strInput.substring(0, strInput.length() - 1);
                }

                giftNumText.setText(strInput);
            }
        });
        giftNumText.setText(StringUtils.isNotEmpty(giftText) ? giftText : "0");


        // Here the gift field is the initial input target. This runs before bindNumRows, so when
        // the gift row is locked the quantity field is selected there and the gift field grayed.
        setSelectTv(giftNumText);
        highlightSelected(giftNumText);
    }

    @Override
    public void onClick(View v) {
        /** running aop method . */
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class handles its own clicks first; then the row id decides which field becomes
        // selected.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tr_gift_num) {
            highlightSelected(giftNumText);
            setSelectTv(giftNumText);

        } else if (i == R.id.tr_num) {//如果点击了 数量输入框  只能输入数量
            highlightSelected(numText);
            setSelectTv(numText);
        }


        /** running aop method . */
        NBSActionInstrumentation.onClickEventExit();
    }

    // 待选择文本高亮显示
    private void highlightSelected(View view) {
        // Both fields are reset first (the locked gift field back to gray), so only the given
        // view keeps the selection drawable.
        numText.setBackgroundResource(R.color.main_background);
        giftNumText.setBackgroundResource(BooleanUtils.isTrue(isOpenGiftNum) && "1".equals(giftNumSetting)
                ? R.color.background_gray : R.color.main_background);
        view.setBackgroundResource(R.drawable.et_select_back);
    }

    /**
     * 加载可用库存数据
     */
    private void loadAvailableQty() {
        // Runs in the background; its callback writes both availableQty and the stock text.
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(getActivity(),
                goodsId, orderId, deliveryWarehouse);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    // A non-null result with a failure status changes nothing, leaving
                    // availableQty at its previous value, initially "0".
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map<String, Object> goods = result.getGoods();
                        if (goods != null && goods.size() > 0) {
                            if (goods.get("availableQty") != null) {
                                // The raw map value is formatted and the unit appended directly
                                // after it, with no separator.
                                availableQty = NumberFormatUtils
                                        .formatToSmartGroupNoDecimalPlaceDecimal(goods
                                                .get("availableQty"));
                                saleQtyText
                                        .setText(availableQty + ObjectUtils.toString(saleUnit));
                            } else {
                                availableQty = "0";
                                saleQtyText.setText("0" + ObjectUtils.toString(saleUnit));
                            }
                        } else {
                            availableQty = "0";
                            saleQtyText.setText("0" + ObjectUtils.toString(saleUnit));
                        }
                    }

                } else {
                    availableQty = "0";
                    saleQtyText.setText("0" + ObjectUtils.toString(saleUnit));
                }
            }
        });
        task.execute();
    }

    @Override
    public boolean enterClick(View view) {
        // Values are read from the views at confirm time; availableQty is "0" until the stock load
        // has stored a value.
        String mText = ObjectUtils.toString(numText.getText());
        String giftText = ObjectUtils.toString(giftNumText.getText());
        String availableQty = ObjectUtils.toString(this.availableQty);
        // 设置了键盘回调时，使用此方法返回
        if (keyboardCallback != null) {
            // The deprecated callback receives only the row position and the quantity.
            return keyboardCallback.callback(position, mText);
        } else {
            // Without a KeyboardCallback, Callback gets quantity, gift quantity and stock; its
            // return value says whether the keyboard may close.
            return callback.callback(mText, giftText, availableQty);
        }
    }

    @Override
    public boolean packUpClick(View view) {
        // 设置了键盘回调时，使用此方法返回
        if (keyboardCallback != null) {
            // Collapsing reports position -1 with no content, or all nulls through Callback, so
            // receivers can tell it apart from a confirm.
            return keyboardCallback.callback(-1, null);
        } else {
            return callback.callback(null, null, null);//收起 赋值为null
        }
    }

    /**
     * 设置键盘回调方法，使用此接口来返回键盘选择的结果
     * @param keyboardCallback 返回键盘选择结果的接口
     */
    public void setKeyboardCallback(KeyboardCallback keyboardCallback) {
        this.keyboardCallback = keyboardCallback;
    }

    /**
     * 设置键盘回调方法，使用此接口来返回键盘选择的结果
     * @param callback 返回键盘选择结果的接口
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        // Layout holding every view id looked up in this fragment.
        return R.layout.fragment_number_keyboard_present;
    }

    /**
     * 数量键盘回调接口
     */
    @Deprecated
    public interface KeyboardCallback {
        /**
         * 使用此方法把数量列表的某行确定后的结果返回给数量列表
         * @return 是否允许键盘退出
         */
        boolean callback(int position, String enterContent);
    }

    /**
     * 数量键盘回调接口
     */
    public interface Callback {
        /**
         * 使用此方法把数量列表的某行确定后的结果返回给数量列表
         * @return 是否允许键盘退出
         */
        boolean callback(String number, String giftNum, String availableQty);
    }
}
