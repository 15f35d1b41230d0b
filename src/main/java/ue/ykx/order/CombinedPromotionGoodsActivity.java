/*
 * Shows a centered dialog-sized screen for editing one order line that is sold as a combined-price
 * promotion bundle, listing the bundle's goods and letting the user change the bundle count and
 * discount. Intent extras seed the shared state: the order line, order type, warehouse, stock
 * rules and the return-reason default. The count, price and discount fields all feed
 * calculateTotal, which writes money back into the order line. Background tasks load the bundle
 * goods, available stock, return reasons and the discount setting. Confirming checks stock and
 * return-reason rules, signs the count for returns and hands the edited line back through the
 * result intent.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsAvailableQtyAsyncTask;
import ue.core.bas.asynctask.LoadPackagePromotionDetailAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxTextWatcher;

/**
 * @Title: CombinedPromotionGoodsActivity.java
 * @Package ue.ykx.order
 * @Description: 合并计价促销商品列表Activity
 */
@NBSInstrumented
public class CombinedPromotionGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tracing handle declared for the instrumentation agent; nothing else in this class reads or
     * writes it.
     */
    public NBSTraceUnit _nbs_trace;

    private TextView confirmView;
    private EditText priceEdit;
    private EditText discountEdit;
    private EditText orderNumEdit;
    private TextView moneyText;

    private OrderDtlVo orderDtl;

    private PullToRefreshSwipeMenuListView goodsListView;
    private CommonAdapter<PackagePromotionGoodsDtlVo> goodsAdapter;

    private Order.Type orderType;

    /**
     * Stays true until initViews finishes, so the price and discount watchers ignore the text set
     * during setup and react only to user edits.
     */
    private boolean isFirst = true;
    private String deliveryWarehouse;
    private boolean allowNegativeInventory;
    private boolean allowSaleNegativeInventory;

    //货商是否同仓
    private boolean canOrderAllStock;
    /**
     * Caller's screen code from the "type" extra, -1 when absent; 41, and 2 together with
     * billingReturn, are treated as return flows throughout this class.
     */
    private int sourceType;

    /**
     * Number of bundles on this line, kept positive while editing; onClick negates it for return
     * flows just before it is stored.
     */
    private BigDecimal saleQty = BigDecimal.ONE;
    private ReturnReason defaultReturnReason;
    /**
     * Discount the line had on entry, compared in onClick against the current rate to flag a
     * changed discount.
     */
    private BigDecimal originalDiscountRate;
    private LoadErrorViewManager loadErrorViewManager;

    //判断是否为货车销售
    private boolean truckSale;
    //可用库存
    private BigDecimal availableQty;

    //可用库存赋值给textview
    private TextView saleQtyText;
    //判断是否显示商品图像
    private boolean showGoodsImage;
    /**
     * Read from user preferences in onCreate; when false the adapter hides each row's spec view.
     */
    private boolean showGoodsSpec;

    /**
     * True when the caller opened this screen for a billing return; it selects the return type and
     * return-reason handling.
     */
    private boolean billingReturn = false;
    //声明退货原因
    private List<String> returnReasonNames;
    private TextView returnReasonText;
    private ArrayList<SelectorObject> selectorObjects;
    /**
     * Scratch reference reused for each entry while settingSelector builds selectorObjects.
     */
    private SelectorObject selectorObject;

    //原始折扣，用于判断折扣是否被修改
    {
        // Defaults to 100 (no discount); readIntentExtras replaces it with the line's own non-zero
        // rate only when no orderType extra was passed.
        originalDiscountRate = new BigDecimal(100);
    }

    //判断折扣是否启用
    private boolean discountRateEnabled = false;
    //声明折扣
    private BigDecimal discountRate = new BigDecimal(100);
    //判断退货原因是否为必填
    private boolean returnReasonRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing must start before super.onCreate so the agent covers the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combined_promotion_goods_list);
        // Both display flags are read before initViews, because the adapter built there checks
        // them while binding rows.
        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);

        // Order matters: the intent extras must be read before initViews, which uses orderDtl,
        // truckSale and the warehouse.
        initWindow();
        readIntentExtras();
        initViews();
        // The discount row's visibility waits on this async setting load, so it may appear only
        // after the list is shown.
        loadSettingDetail(Setting.Code.useDiscountRate);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Sizes the window to 90% of screen width and 60% of height, centered, so the activity looks
     * like a dialog; the keyboard is shown at once and the layout resizes around it.
     */
    private void initWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (0.9 * ScreenInfo.WIDTH);
        lp.height = (int) (0.6 * ScreenInfo.HEIGHT);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // -1 marks a missing "type" extra, which matches none of the source codes tested later.
        sourceType = intent.getIntExtra("type", -1);
        orderDtl = (OrderDtlVo) intent.getSerializableExtra("order_dtl");
        deliveryWarehouse = intent.getStringExtra("delivery_warehouse");
        billingReturn = intent.getBooleanExtra("is_billing_return", false);
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        // Without an explicit type, a billing return becomes a return order and anything else a
        // sales order.
        if (orderType == null) {
            if (billingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }
            // A zero or missing rate on the line leaves originalDiscountRate at 100.
            if (NumberUtils.isNotZero(orderDtl.getDiscountRate())) {
                originalDiscountRate = orderDtl.getDiscountRate();
            }
        }
        // Return flows need a reason, so the reasons are fetched and their row is revealed; the
        // fetch is asynchronous and its callback fills returnReasonText, which bindViews assigns.
        if (sourceType == 41 || billingReturn) {
            loadReturnGoodsReason();
            findViewById(R.id.tr_return_goods_reason).setVisibility(View.VISIBLE);
        }
        truckSale = intent.getBooleanExtra("is_truck_sale", false);
        allowNegativeInventory = intent.getBooleanExtra("is_allow_negative_inventory", false);
        allowSaleNegativeInventory = intent.getBooleanExtra("is_allow_sale_negative_inventory", false);
        canOrderAllStock = intent.getBooleanExtra("is_can_order_all_stock", false);
        defaultReturnReason = (ReturnReason) intent.getSerializableExtra("default_return_reason");
        returnReasonRequired = intent.getBooleanExtra("is_Return_Reason", false);
    }

    private void initViews() {
        // Title is the goods name trimmed to 22 characters by the formatting utility.
        setTitle(Utils.formatStringForLength(ObjectUtils.toString(orderDtl.getGoodsName()), 22));
        showBackKey();
        bindViews();
        initAdapter();
        // The error view manager is tied to the same list view that initListView configures next.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_combined_promotion_goods_list));
        initInputFields();
        initListView();
        showLoading();
        loadingData();
        // Cleared only after setup so the watchers added in initInputFields skip the initial
        // setText calls.
        isFirst = false;
    }

    private void bindViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(this);
        moneyText = (TextView) findViewById(R.id.txt_money);
        saleQtyText = (TextView) findViewById(R.id.txt_sale_qty);//可用库存
        // Truck sales hide the stock label and value and never load available stock; onClick uses
        // availableQty only when truckSale is false.
        if (truckSale) {
            findViewById(R.id.tv_sale_qty).setVisibility(View.GONE);
            findViewById(R.id.txt_sale_qty).setVisibility(View.GONE);
        } else {
            // A null warehouse is passed when the user may order from all stock, so the query is
            // not limited to the delivery warehouse.
            loadAvailableQty(orderDtl.getGoods(), canOrderAllStock ? null : deliveryWarehouse);
        }
        returnReasonText = (TextView) findViewById(R.id.txt_return_goods_reason);//写入退货原因的值
        setViewClickListener(R.id.tr_return_goods_reason, this);
    }

    private void initInputFields() {
        priceEdit = (EditText) findViewById(R.id.et_price);
        // The price field takes the price input limits but is disabled below, so it only shows the
        // line's price.
        FieldLengthLimit.setPriceInput(priceEdit);
        if (orderDtl != null) {
            saleQty = orderDtl.getSaleQty() != null
                    ? orderDtl.getSaleQty() : BigDecimal.ONE;
            // Return flows store counts as negatives; the field shows the positive size, e.g. a
            // stored -3 becomes 3 here and is negated again in onClick.
            if ((sourceType == 41
                    || sourceType == 2 && billingReturn
                    || orderType.equals(Order.Type.returnOrder))
                    && NumberUtils.isNotZero(saleQty)
                    && saleQty.compareTo(BigDecimal.ZERO) == -1) {
                saleQty = saleQty.abs();
            }
            // Setting the price text here fires no watcher yet, because the price watcher is added
            // later in this method.
            priceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToGroupDecimal(orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            calculateTotal();
        }
        priceEdit.setEnabled(false);
        priceEdit.setBackgroundResource(0);
        orderNumEdit = (EditText) findViewById(R.id.et_order_num);
        // Count is set before its watcher is attached, so this initial value does not trigger a
        // recalculation.
        orderNumEdit.setText(NumberFormatUtils.formatToInteger(saleQty));
        orderNumEdit.requestFocus();
        //售卖数量
        orderNumEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // A non-empty entry is parsed by formatEditTextData with a flag that is true for
                // the return flows.
                if (s.length() > 0) {
                    saleQty = formatEditTextData(orderNumEdit, s,
                            sourceType == 41
                                    || sourceType == 2 && billingReturn);
                    // Rows show each item's quantity times saleQty (e.g. 2 per bundle × 3 bundles
                    // shows 6), so a positive count redraws the list.
                    if (saleQty.compareTo(BigDecimal.ZERO) == 1) {
                        goodsAdapter.notifyDataSetInvalidated();
                    }
                    calculateTotal();
                } else {
                    // An emptied count field falls back to 1, and the total is recalculated for it.
                    saleQty = BigDecimal.ONE;
                    calculateTotal();
                }
            }
        });
        //售卖价格
        priceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Ignored while isFirst is true so setup text does not overwrite the line's price.
                if (!isFirst) {
                    if (s.length() > 0) {
                        // Minus signs are stripped for return flows and for text that does not
                        // start with "-"; only a non-return entry beginning with "-" keeps its
                        // sign. The setText call re-enters this watcher with the stripped text and
                        // moves the cursor to the end.
                        if (sourceType == 41
                                || sourceType == 2 && billingReturn
                                || !s.substring(0, 1).equals("-")) {
                            s = s.replace("-", "");
                            priceEdit.setText(ObjectUtils.toString(s));
                            priceEdit.setSelection(priceEdit.getText().toString().length());
                        }
                        // Price is parsed to UNIT_PRICE_SCALE decimals and stored on the line
                        // before recalculating.
                        BigDecimal price = formatEditTextData(priceEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                        orderDtl.setSalePrice(price);
                        calculateTotal();
                    } else {
                        // An empty price zeroes the line's price and money directly instead of
                        // going through calculateTotal.
                        moneyText.setText(NumberFormatUtils.formatToGroupDecimal(0));
                        orderDtl.setMoney(BigDecimal.ZERO);
                        orderDtl.setSalePrice(BigDecimal.ZERO);
                    }
                }
            }
        });

        //折扣
        discountEdit = (EditText) findViewById(R.id.et_discount);
        if (orderDtl != null) {
            // The discount field starts from the line's own rate, and the total is recomputed with
            // it.
            discountEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getDiscountRate()));
            calculateTotal();
        }

        discountEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if (!isFirst) {
                    // An empty field is left alone while typing; the focus listener below restores
                    // 100 when the field is left empty.
                    if (s.length() <= 0) {
                        return;
                    }
                    // Only rates from 1 to 100 inclusive reach the order line; e.g. typing 150
                    // leaves the line's previous rate and total unchanged until focus leaves.
                    discountRate = formatEditTextData(discountEdit,
                            s, FieldLengthLimit.UNIT_PRICE_SCALE);
                    if (discountRate.compareTo(BigDecimal.ONE) == 1 || discountRate.compareTo(BigDecimal.ONE) == 0) {
                        if (discountRate.compareTo(new BigDecimal(100)) == -1 || discountRate.compareTo(new BigDecimal(100)) == 0) {
                            orderDtl.setDiscountRate(discountRate);
                            calculateTotal();
                        }
                    }
                }
            }
        });
        //折扣焦点改变监听
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the text is clamped: empty or above 100 becomes 100, below 1
                // becomes 1, and the result is then always written to the line and the total
                // recalculated.
                if (!hasFocus) {
                    if (discountEdit.getText().toString().trim().length() <= 0) {
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(BigDecimal.ONE) == -1) {
                        discountRate = BigDecimal.ONE;
                        setDiscountText(R.string.keyboard_one);
                    } else if (NumberUtils.toBigDecimal(discountEdit.getText().toString().trim()).compareTo(new BigDecimal(100)) == 1) {
                        discountRate = new BigDecimal(100);
                        setDiscountText(R.string.hundred);
                    }
                    orderDtl.setDiscountRate(discountRate);
                    calculateTotal();
                }
            }
        });
    }

    /**
     * 计算并显示金额
     */
    private void calculateTotal() {
        // Money is price × count × rate / 100, rounded half-up to 2 places; e.g. 12.50 × 3 ×
        // 80/100 = 30.00.
        BigDecimal total = NumberUtils.multiply(
                NumberUtils.multiply(orderDtl.getSalePrice(), saleQty), NumberUtils.divide(orderDtl.getDiscountRate(), new BigDecimal(100)))
                .setScale(2, RoundingMode.HALF_UP);//RoundingMode.HALF_UP四舍五入
        // A total above the field limit is replaced by 9,999,999,999,999.99 and the user is
        // warned; that capped value is what gets stored.
        if (FieldLengthLimit.isGreaterThanMax(total.doubleValue())) {
            total = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        moneyText.setText(ObjectUtils.toString(NumberFormatUtils.formatToGroupDecimal(total, 2)));
        // The order line's money always matches the displayed amount after this call.
        orderDtl.setMoney(total);
    }

    //折扣焦点改变事件
    private void setDiscountText(int discountId) {
        // Moving the cursor to the end keeps further typing after the replaced value.
        discountEdit.setText(getString(discountId));
        discountEdit.setSelection(discountEdit.getText().toString().length());
    }

    private void initAdapter() {
        // Rows are bound from PackagePromotionGoodsDtlVo items; the quantity column scales with
        // the current saleQty, so the list must be refreshed when saleQty changes.
        goodsAdapter = new CommonAdapter<PackagePromotionGoodsDtlVo>(this, R.layout.item_promotion_goods_list) {
            @Override
            public void convert(int position, ViewHolder holder, PackagePromotionGoodsDtlVo item) {
                if (showGoodsImage) {
                    // Image URL is keyed by the item id; with images off the view is hidden rather
                    // than left empty.
                    holder.setImageUrl(R.id.iv_icon_goods, item.getHeaderImageUrl(), item.getId());
                } else {
                    holder.setVisibility(R.id.iv_icon_goods, View.GONE);
                }
                holder.setText(R.id.txt_goods_name, item.getGoodsName());
                if (showGoodsSpec) {
                    holder.setText(R.id.txt_goods_spec, item.getSpec());
                } else {
                    holder.setVisibility(R.id.txt_goods_spec, View.GONE);
                }
                holder.setText(R.id.txt_goods_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.multiply(item.getQty(), saleQty)) + ObjectUtils.toString(item.getUnit()));
                holder.setText(R.id.txt_goods_barcode, item.getGoodsBarcode());
                holder.setText(R.id.txt_price,
                        buildColoredText(getString(R.string.price_colon), NumberFormatUtils.formatToGroupDecimal(
                                item.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE)
                                + getString(R.string.yuan)));
                // Gift items get a tag and gray quantity text; binding any non-gift row clears
                // sendPromotionId, so onClick then omits the promotion id extra.
                if (item.getIsGift()) {
                    holder.setText(R.id.txt_gift_tag, R.string.gift_tag);
                    holder.setTextColor(R.id.txt_goods_num, getResources().getColor(R.color.common_gray_text));
                } else {
                    sendPromotionId = false;
                    holder.setText(R.id.txt_gift_tag, "");
                    holder.setTextColor(R.id.txt_goods_num, getResources().getColor(R.color.num_text));
                }
            }
        };
    }

    /**
     * Only the second part is colored; when it is null or empty, the first part is returned
     * uncolored on its own.
     */
    private SpannableStringBuilder buildColoredText(String text1, String text2) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text1);
        int start = stringBuilder.length();
        if (StringUtils.isNotEmpty(text2)) {
            stringBuilder.append(text2);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking the color.
            stringBuilder.setSpan(new ForegroundColorSpan(getColorValue(R.color.selected_color4)),
                    start, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stringBuilder;
    }

    private void initListView() {
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_combined_promotion_goods_list);
        goodsListView.setAdapter(goodsAdapter);
        // BOTH lets the list be pulled down and pulled up; each pull, like reaching the last row,
        // reruns loadingData.
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setOnItemClickListener(onGoodsItemClickListener);
        goodsListView.setOnRefreshListener(refreshListener);
        goodsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData();
            }
        });
    }

    /**
     * Fills returnReasonNames with a "请选择" placeholder at index 0 followed by the loaded reasons,
     * then builds the selector list; a failed status is shown through handleMessage and a null
     * result is ignored.
     */
    public void loadReturnGoodsReason() {
        LoadReturnReasonListAsyncTask task = new LoadReturnReasonListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonListAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonListAsyncTaskResult result) {
                if (result != null && result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(CombinedPromotionGoodsActivity.this, result, Common.LOAD);
                } else {
                    if (result != null) {
                        returnReasonNames = new ArrayList<>();
                        returnReasonNames.add("请选择");
                        returnReasonNames.addAll(result.getReturnReasons());
                        settingSelector();
                    }
                }
            }
        });
        task.execute();
    }

    public void settingSelector() {
        // One selector entry is made for each name, placeholder included, so the selector always
        // offers "请选择" first.
        if (CollectionUtils.isNotEmpty(returnReasonNames)) {
            selectorObjects = new ArrayList<>();
            int total = returnReasonNames.size();
            for (int i = 0; i < total; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(returnReasonNames.get(i));
                selectorObjects.add(selectorObject);
            }
            // The caller's default reason is shown only for return flows (source 41, or 2 with
            // billing return); otherwise the placeholder is shown, which onClick treats as no
            // reason when one is required.
            if (defaultReturnReason != null &&
                    defaultReturnReason.getReason() != null &&
                    (sourceType == 41 ||
                            sourceType == 2 && billingReturn)) {
                returnReasonText.setText(ObjectUtils.toString(defaultReturnReason.getReason()));
            } else {
                returnReasonText.setText(ObjectUtils.toString(returnReasonNames.get(0)));
            }
        }
    }

    /**
     * Loads the goods of the line's bundle promotion; each call builds the same request from
     * orderDtl.getPackagePromotion(), so every refresh path repeats one query.
     */
    private void loadingData() {
        LoadPackagePromotionDetailAsyncTask task = new LoadPackagePromotionDetailAsyncTask(this, orderDtl.getPackagePromotion());
        task.setAsyncTaskCallback(
                new ListAsyncTaskCallback<LoadPackagePromotionListAsyncTaskResult, PackagePromotionGoodsDtlVo>(this, 0) {

                    @Override
                    public void callback(List<PackagePromotionGoodsDtlVo> data, int total) {
                        // The adapter data is replaced by the loaded list and the pull gesture is
                        // ended; the error view is hidden only when the list is non-empty.
                        goodsAdapter.notifyDataSetChanged(data);
                        goodsListView.onRefreshComplete();
                        if (CollectionUtils.isNotEmpty(data)) {
                            loadErrorViewManager.hide();
                        }
                        dismissLoading();
                    }

                    @Override
                    public void loadError(String code) {
                        // The error view's retry button shows the spinner and calls loadingData
                        // again.
                        loadErrorViewManager.show(code, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                showLoading();
                                loadingData();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                    }
                });
        task.execute();
    }

    /**
     * 加载商品可用库存
     */
    private void loadAvailableQty(String goodsId, String warehouseId) {
        LoadGoodsAvailableQtyAsyncTask task = new LoadGoodsAvailableQtyAsyncTask(this, goodsId, null, warehouseId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAvailableQtyAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAvailableQtyAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map goods = result.getGoods();
                        if (goods != null && goods.size() > 0) {
                            if (goods.get("availableQty") != null) {
                                saleQtyText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.get("availableQty")));
                            } else {
                                saleQtyText.setText("0");
                            }
                        } else {
                            saleQtyText.setText("0");
                        }
                    }
                } else {
                    saleQtyText.setText("0");
                }
                // availableQty is parsed back from the displayed text, so it matches what the user
                // sees; a non-success result leaves the text, and therefore this value, unchanged.
                availableQty = NumberUtils.toBigDecimal(saleQtyText.getText().toString());
            }
        });
        task.execute();
    }

    /**
     * 加载配置
     */
    private void loadSettingDetail(final Setting.Code code) {
        // The cancelable spinner is dismissed at the end of the callback on every path.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this,
                code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            switch (code) {
                                case useDiscountRate:
                                    // A missing boolean value counts as false, which hides the
                                    // discount row.
                                    discountRateEnabled = setting.getBooleanValue(Boolean.valueOf(false));
                                    if (discountRateEnabled) {
                                        findViewById(R.id.tr_discount).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.tr_discount).setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(CombinedPromotionGoodsActivity.this,
                                result, Common.LOAD);
                    }
                } else {
                    // A null result falls back to a generic load-failure toast rather than a task
                    // message.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            CombinedPromotionGoodsActivity.this, null,
                            R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Tapping a row builds a GoodsVo carrying only the name, spec and barcode and shows them in
     * the goods info dialog.
     */
    private AdapterView.OnItemClickListener onGoodsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsVo goods = new GoodsVo();
            goods.setName(goodsAdapter.getItem(position).getGoodsName());
            goods.setSpec(goodsAdapter.getItem(position).getSpec());
            goods.setBarcode(goodsAdapter.getItem(position).getGoodsBarcode());
            DialogUtils.showGoodsInfoDialog(CombinedPromotionGoodsActivity.this, goods);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Pull-down shows the loading spinner before reloading; pull-up reloads without it.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData();
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Opens the reason selector with the current text as the selected name, so the
            // selector can mark it.
            case R.id.tr_return_goods_reason:
                startSelector(R.string.title_select_return_goods_reason,
                        returnReasonText.getText().toString(), selectorObjects, Common.RETURN_GOODS_REASON);
                break;
            case R.id.tv_confirm:
                // Truck sales that may not go negative cap the count at the line's qty; when
                // editing (source 2) the quantity already on the order is added back, e.g. qty 5
                // plus order qty 2 allows up to 7.
                if ((!orderType.equals(Order.Type.oweGoodsOrder)
                        && !orderType.equals(Order.Type.returnOrder))
                        && truckSale
                        && !allowNegativeInventory) {
                    BigDecimal rqty = orderDtl.getQty();
                    if (sourceType == 2) {
                        rqty = NumberUtils.add(rqty, orderDtl.getOrderQty());
                    }
                    if (NumberUtils.greaterThan(saleQty, rqty)) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                        // Each early return must close the instrumented click event itself, since
                        // the exit call at the end of the method is skipped.
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                }
                // Any difference from the entry rate, even one set back by the focus clamp, marks
                // the discount as changed.
                if (orderDtl.getDiscountRate() != null && originalDiscountRate.compareTo(orderDtl.getDiscountRate()) != 0) {
                    orderDtl.setIsUpateDiscountRate(true);
                }
                // 允许销售负库存
                if ((!orderType.equals(Order.Type.oweGoodsOrder) && !orderType.equals(Order.Type.returnOrder)) && !truckSale && !allowSaleNegativeInventory) {
                    BigDecimal currentAvailableQty = availableQty;
                    if (sourceType == 2) {
                        currentAvailableQty = NumberUtils.add(currentAvailableQty, orderDtl.getOrderQty());
                    }
                    if (NumberUtils.greaterThan(saleQty, currentAvailableQty)) {
                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                }
                // When a reason is required in a return flow, an empty or placeholder reason
                // blocks confirmation.
                if (BooleanUtils.isTrue(returnReasonRequired) && (sourceType == 41 ||
                        sourceType == 2 && billingReturn) &&
                        (StringUtils.isEmpty(returnReasonText.getText().toString()) ||
                                returnReasonText.getText().toString().equals("请选择"))) {
                    ToastUtils.showLong("退货原因不能为空!");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The result reuses the intent that started this activity, so the caller receives
                // its own extras plus the edited ones.
                Intent intent = getIntent();
                intent.putExtra("saleMode", Goods.SaleMode.entireSales);
                if (sourceType == 41
                        || sourceType == 2 && billingReturn
                        || orderType.equals(Order.Type.returnOrder)) {
                    // Return flows send the count as negative, e.g. an entry of 4 becomes -4; text
                    // already containing "-" keeps saleQty's sign.
                    if (!orderNumEdit.getText().toString().trim().contains("-")) {
                        saleQty = saleQty.abs().negate();
                    }
                }
                orderDtl.setSaleQty(saleQty);
                orderDtl.setReturnReason(ObjectUtils.toString(returnReasonText.getText().toString()));
                intent.putExtra("order_dtl", orderDtl);
                // The promotion id is added only while sendPromotionId stays true, that is, when
                // no non-gift row has been bound.
                if (sendPromotionId)
                    intent.putExtra("promotion_id", orderDtl.getPackagePromotion());
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Launches the common selector with a title resource, the currently chosen name and the
     * options; the chosen name comes back through onActivityResult under requestCode.
     */
    private void startSelector(int resId, String selectedName, ArrayList<SelectorObject> selector, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", resId);
        // 已选名称
        intent.putExtra("name", selectedName);
        intent.putExtra("selector", selector);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the return-reason request with a non-null name updates the reason
        // text; other results are ignored.
        if (resultCode == RESULT_OK) {
            String selectedName = data.getStringExtra("name");
            if (requestCode == Common.RETURN_GOODS_REASON && selectedName != null) {
                returnReasonText.setText(selectedName);
            }
        }
    }

    /**
     * Starts true and is cleared by the adapter when it binds a non-gift item; onClick reads it to
     * decide whether to add promotion_id.
     */
    private boolean sendPromotionId = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are reported to the tracing agent and then handled normally.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onRestart() {
        // The lifecycle overrides below only wrap the superclass call with the tracing agent's
        // begin and end hooks, adding no behavior of their own.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The agent is told of the start before super.onStart, and of the stop before
        // super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
