/*
 * Builds a number keyboard for one order line with a quantity field and a gift-quantity field,
 * plus an available-stock row, a return-reason row for billing type 41 and a recent-discount row.
 * The host configures the fragment through the setters before setupKeyboard runs, because setup
 * reads those fields once. setupKeyboard first finds both input fields and attaches their input
 * checks, then binds the discount and reason rows, which need giftNumText to exist already. Two
 * background loads, for stock and for return reasons, fill fields and text when they finish, and
 * the selector screen's result writes back the chosen reason. Confirm and collapse report through
 * the deprecated KeyboardCallback when one is set, otherwise through Callback.
 */
package ue.ykx.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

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
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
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
 * 赠品键盘视图
 */
@NBSInstrumented
public class NumberKeyboardGiftFragment extends BaseKeyboardFragment {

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

    /**
     * 账单类型
     */
    private int billingType;

    /**
     * 退货原因选择项
     * */
    private SelectorObject selector;

    /**
     * Reason names from the last successful reason load; settingSelector turns them into selector
     * entries and shows one of them in the reason row.
     */
    private List<String> returnReasons;
    /**
     * Entries handed to the selector screen; null until a reason load returns a non-empty list,
     * and rebuilt as a new list on each such load.
     */
    private ArrayList<SelectorObject> selectorList;

    /**
     * 退货原因行
     * */
    private TableRow returnGoodsReasonRow;

    /**
     * 退货原因
     * */
    private TextView returnReasonText;

    /**
     * 是否需要退货原因
     * */
    private boolean isRequireReturnReason = false;

    /**
     * 退货原因
     * */
    private ReturnReason returnReason;

    /**
     * 折扣和退货行
     * */
    private TableRow discountAndReturnRow;

    /**
     * 最近折扣（当为0时不显示）
     * */
    private TextView recentDiscountRateText;
    /**
     * Divider that is shown and hidden together with the recent-discount row, both driven by the
     * stored discount value.
     */
    private View recentDiscountRateView;
    private TableRow recentDiscountRateRow;

    /**
     * 是否开启尖货设置
     * */
    private boolean isOpenGiftNum = false;

    /**
     * 尖货赠品数量设置
     * */
    private String giftNumSetting;

    /**
     * 折扣率
     * */
    private int discount = 0;

    /**
     * Gets a click listener only when the gift settings do not lock the gift field, so tapping a
     * locked gift row selects nothing.
     */
    private TableRow giftNumRow;

    /**
     * A no-argument constructor lets the platform recreate the fragment, so configuration goes
     * through the setters, which must run before setupKeyboard reads the fields.
     */
    public NumberKeyboardGiftFragment() {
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
     * Stores the starting quantity with minus signs and thousands commas removed, e.g. "-1,200"
     * becomes "1200"; a null or empty argument keeps the previous value, and initNumViews falls
     * back to "0" when none was set.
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
     * Same cleanup as setText for the starting gift quantity, e.g. "-3" becomes "3"; only read
     * when the view is built, so call it beforehand.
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
     * Defaults to true, which hides the stock row and skips the stock query; pass false before
     * setup to show and fetch available stock.
     */
    public void setIsCarSale(boolean isCarSale) {
        this.isCarSale = isCarSale;
    }

    /**
     * goodsId, orderId and deliveryWarehouse are the arguments of the stock query that runs when
     * the stock row is shown.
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

    /**
     * The value 41 is the return billing type tested in bindDiscountRows: it shows the clickable
     * reason row and keeps the discount-and-reason row visible even with no discount.
     */
    public void setBillingType(int billingType) {
        this.billingType = billingType;
    }
    /**
     * Only together with billing type 41 does this start the reason-list load during setup.
     */
    public void setIsRequireReturnReason(boolean isRequireReturnReason){
        this.isRequireReturnReason = isRequireReturnReason;
    }
    /**
     * A reason chosen earlier; when its reason text is not null, settingSelector shows it instead
     * of the first loaded reason.
     */
    public void setmReturnReason(ReturnReason returnReason) {
        this.returnReason = returnReason;
    }

    @Override
    protected void setupKeyboard(View view) {
        super.setupKeyboard(view);
        initNumViews(view);//第一行
        // Must run after initNumViews: the gift-lock branch in bindDiscountRows sets giftNumText's
        // background, and that field is only looked up in initNumViews.
        bindDiscountRows(view);//第二行
    }

    private void bindDiscountRows(View view){
        discountAndReturnRow = (TableRow)view.findViewById(R.id.tr_discount_and_return_goods_reason);
        //账单类型为退货(41)并且需要退货原因时，才加载退货原因
        if(isRequireReturnReason && billingType == 41){
            // The load runs in the background; the reason text and selector list are filled in
            // later by settingSelector, so the row stays as laid out until then.
            loadReturnGoodsReason();
        }
        //最近使用的折扣
        recentDiscountRateText = (TextView)view.findViewById(R.id.txt_recent_discount_rate);
        recentDiscountRateView = view.findViewById(R.id.v_recent_discount_rate);
        recentDiscountRateRow = (TableRow)view.findViewById(R.id.tr_recent_discount_rate);

        // Stored integer percentage, 0 when nothing was saved; e.g. a stored 15 is displayed as
        // "15%" below.
        discount = SharedPreferencesUtils.getInt(getActivity(), "num", "discount", 0);
        //如果不是退货，折扣率为0，那么不显示折扣和退货原因
        if(billingType != 41 && discount == 0){
            // So a sale with discount 0 hides the whole row, while a return (41) keeps it visible
            // at 0 because it also hosts the reason row.
            discountAndReturnRow.setVisibility(View.GONE);
        }else{
            discountAndReturnRow.setVisibility(View.VISIBLE);
        }
        //最近折扣率不为0时显示最近折扣率
        if(discount != 0){
            recentDiscountRateRow.setVisibility(View.VISIBLE);
            recentDiscountRateView.setVisibility(View.VISIBLE);
            //将从本地获取的最近折扣率显示到界面
            recentDiscountRateText.setText(String.valueOf(discount)+"%");
        }else{
            //最近折扣率为0，那么不显示最近折扣
            recentDiscountRateRow.setVisibility(View.GONE);
            recentDiscountRateView.setVisibility(View.GONE);
        }

        numRow = (TableRow) view.findViewById(R.id.tr_num);
        giftNumRow = (TableRow) view.findViewById(R.id.tr_gift_num);
        //退货原因选择器
        returnGoodsReasonRow = (TableRow)view.findViewById(R.id.tr_return_goods_reason);
        returnReasonText = (TextView)view.findViewById(R.id.txt_return_goods_reason);
        if(billingType == 41){//如果是退货  显示退货对应的退货原因
            // Only returns make the reason row clickable; for any other billing type it is hidden
            // and has no listener.
            returnGoodsReasonRow.setVisibility(View.VISIBLE);
            //绑定点击事件
            returnGoodsReasonRow.setOnClickListener(this);
        }else{
            returnGoodsReasonRow.setVisibility(View.GONE);
        }
        // Both gift settings are read on every setup, so a change takes effect the next time the
        // keyboard is built.
        isOpenGiftNum = SharedPreferencesUtils.getBoolean(getApplication(),
                "user",
                "is_open_the_gift", false);
        giftNumSetting = SharedPreferencesUtils.getString(getApplication(),
                "user",
                "is_open_the_gift_num", "");

        //开启尖货设置且赠品数量设置为"1"时，赠品输入框不可点击
        if(BooleanUtils.isTrue(isOpenGiftNum) && StringUtils.isNotEmpty(giftNumSetting) && giftNumSetting.equals("1") ){
            //给不可以点击的赠品输入框设置灰色背景
            giftNumText.setBackgroundResource(R.color.background_gray);
        }else{
            // The gift row gets a listener only when unlocked, so this fragment never moves the
            // selection to a locked gift field.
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
        // Car sales skip the stock query entirely, so availableQty stays "0" and that is what
        // enterClick reports.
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
                    // Over the limit, only the last character is removed, e.g. one extra digit
                    // typed past the maximum is dropped before the text is written back.
                    strInput = strInput.substring(0, strInput.length() - 1);
                }

                numText.setText(strInput);
            }
        });
        // The watcher is attached before this start value is set.
        numText.setText(StringUtils.isNotEmpty(mText) ? mText : "0");

        giftNumText = (TextView) view.findViewById(R.id.txt_gift_num);
        // Same rules as the quantity field: empty becomes "0", extra points are checked, and a
        // value over the maximum loses its last character.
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


        // The quantity field starts selected; on a first build isOpenGiftNum is still false here,
        // so the gift field gets the normal background and bindDiscountRows grays it afterwards
        // when locked.
        setSelectTv(numText);
        highlightSelected(numText);
    }

    @Override
    public void onClick(View v) {
        /** running aop method . */
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The base class handles its own clicks first; then the row id decides which field becomes
        // selected or whether the reason selector opens.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.tr_gift_num) {
            highlightSelected(giftNumText);
            setSelectTv(giftNumText);

        } else if (i == R.id.tr_num) {
            highlightSelected(numText);
            setSelectTv(numText);
        } else if(i == R.id.tr_return_goods_reason){
            // Passes the current reason text and the list built by settingSelector; the chosen
            // name comes back in onActivityResult under the same request code.
            startSelectorActivity(R.string.title_select_return_goods_reason,//选择退货原因
                    returnReasonText.getText().toString(),
                    selectorList,
                    Common.RETURN_GOODS_REASON);

        }
        /** running aop method . */
        NBSActionInstrumentation.onClickEventExit();
    }

    // 待选择文本高亮显示
    private void highlightSelected(View view) {
        // Both fields are reset first (the locked gift field back to gray), so afterwards only the
        // given view carries the selection drawable.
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
        // Values are read from the views at confirm time; availableQty is whatever the stock load
        // last stored, "0" until it finishes.
        String mText = ObjectUtils.toString(numText.getText().toString());
        String giftText = ObjectUtils.toString(giftNumText.getText().toString());
        String availableQty = ObjectUtils.toString(this.availableQty);
        String returnGoodsReason = ObjectUtils.toString(returnReasonText.getText().toString());
        // 设置了键盘回调时，使用此方法返回
        if (keyboardCallback != null) {
            // The deprecated callback receives only the row position and the quantity; gift
            // quantity, stock and reason are not passed.
            return keyboardCallback.callback(position, mText);
        } else {
            // Without a KeyboardCallback, Callback gets all four values; its return value says
            // whether the keyboard may close.
            return callback.callback(mText, giftText, availableQty,returnGoodsReason);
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
            return callback.callback(null, null, null, null);//收起 赋值为null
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

    /**
     * 加载退货原因列表
     */
    public void loadReturnGoodsReason() {

        LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this.getActivity());

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                // Success stores the list and builds the selector entries; any other status is
                // passed with this fragment's activity to the shared message handler.
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    //获取退货原因列表
                    returnReasons = result.getReturnReasons();
                    settingSelector();
                } else {
                    //调用公共方法显示错误提示
                    AsyncTaskUtils.handleMessage(NumberKeyboardGiftFragment.this.getActivity(), result,//当前activity+返回结果
                            6);
                }
            }
        });
        task.execute();
    }

    /**
     * 初始化退货原因列表
     * */
    private void settingSelector() {
        // An empty or null list leaves the reason text and the selector list as they were.
        if (CollectionUtils.isNotEmpty(returnReasons)) {
            int size = returnReasons.size();
            selectorList = new ArrayList<>();
            //如果之前选择过退货原因，进行回显，否则默认显示第一个退货原因
            if(returnReason != null && returnReason.getReason() != null){
                returnReasonText.setText(ObjectUtils.toString(returnReason.getReason()));
            }else{
                returnReasonText.setText(ObjectUtils.toString(returnReasons.get(0)));//显示第0条 退货原因
            }


            // One SelectorObject per reason, in list order, carrying only the name; the selector
            // field ends up holding the last one.
            for (int i = 0; i < size; i++) {
                selector = new SelectorObject();
                selector.setName(returnReasons.get(i));//获取第i条 退货原因
                selectorList.add(selector);//退货原因集合
            }
        }
    }
    private void startSelectorActivity(int title, String name, ArrayList<SelectorObject> selector, int requestCode) {
        Intent intent = new Intent(getActivity(), CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selector);//集合
        // Started from the fragment, so the result arrives in this fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection leaves the reason text unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        String name = data.getStringExtra("name");

        switch (requestCode) {
            case Common.RETURN_GOODS_REASON: {//退货原因
                // A null name also leaves the text unchanged; the new text is what enterClick
                // reports on the next confirm.
                if (name != null) {
                    returnReasonText.setText(name);
                }
            }
            break;
        }
    }

    @Override
    public int getLayoutId() {
        // Layout holding every view id looked up in this fragment.
        return R.layout.fragment_number_keyboard_gift;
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
        boolean callback(String number, String giftNum, String availableQty,String returnGoodsReason);
    }
}
