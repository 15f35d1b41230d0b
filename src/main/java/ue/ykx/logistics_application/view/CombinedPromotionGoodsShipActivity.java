/*
 * Shows a dialog-sized screen where the user sets how many of one package-promotion order line to
 * ship, lists the package's component goods scaled by that quantity, and returns the edited line
 * to the caller. onCreate reads display preferences, sizes the window, reads the intent extras,
 * builds the views and starts an async load of the package detail. The shipQty field is shared by
 * the quantity watcher, the list rows, calculateTotal and the confirm handler, while orderDtl is
 * changed in place (price, money, ship quantity) and sent back as the "order_dtl" result.
 * loadIntentExtras must run before initViews, because initViews reads orderDtl and orderType
 * without null checks.
 */
package ue.ykx.logistics_application.view;

import android.app.Activity;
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
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadPackagePromotionDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadPackagePromotionListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxTextWatcher;

/**
 * 组合促销发货明细共通界面
 *
 */
@NBSInstrumented
public class CombinedPromotionGoodsShipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the trace unit for the performance instrumentation that wraps the lifecycle and click
     * methods.
     */
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<PackagePromotionGoodsDtlVo> goodsAdapter;
    //组合促销明细商品VO
    private OrderDtlVo orderDtl;
    //出库类型
    private int type;
    //是否销售单退货
    private boolean isBillingReturn = false;
    /**
     * Never null after loadIntentExtras: when the extra is missing it becomes returnOrder for
     * billing returns and salesOrder otherwise.
     */
    private Order.Type orderType;
    //价格
    private EditText priceEdit;
    //发货数量
    private EditText deliveryNumEdit;
    //金额显示框
    private TextView moneyView;
    // 确认按钮
    private TextView confirmView;
    // 销售数量
    private TextView saleNumView;
    // 错误视图管理对象
    private LoadErrorViewManager errorViewManager;
    //是否显示商品图片
    private boolean showGoodsImage;
    //是否显示商品规格
    private boolean showGoodsSpec;
    //发货数量
    private BigDecimal shipQty = BigDecimal.ONE;
    //状态为等待数据数据
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured;
        // activityCreateEndIns closes it at the end of the method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combined_promotion_goods_ship_list);

        showGoodsImage = SharedPreferencesUtils.getBoolean(this, "user",
                "is_show_the_goods_image", true);
        showGoodsSpec = SharedPreferencesUtils.getBoolean(this, "user",
                "is_show_the_goods_format", false);
        initWindow();
        loadIntentExtras();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initWindow() {
        Window win = this.getWindow();
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        // The window takes 90% of the screen width and 60% of its height, for example 1080 x 1920
        // gives 972 x 1152, centered.
        layoutParams.width = (int) (ScreenInfo.WIDTH * 0.9);
        layoutParams.height = (int) (ScreenInfo.HEIGHT * 0.6);
        win.setAttributes(layoutParams);
        win.setGravity(Gravity.CENTER);
        // Resizes for the keyboard and opens it at once, so the quantity field that takes focus in
        // initPriceViews can be typed into right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        // Defaults to -1 when absent; the values 41 and 2 (the latter only with is_billing_return)
        // are checked later to pick the return-style sign handling.
        type = intent.getIntExtra("type", -1);
        orderDtl = (OrderDtlVo) intent.getSerializableExtra("order_dtl");
        isBillingReturn = intent.getBooleanExtra("is_billing_return", false);
        orderType = (Order.Type) intent.getSerializableExtra("orderType");
        if (orderType == null) {
            if (isBillingReturn) {
                orderType = Order.Type.returnOrder;
            } else {
                orderType = Order.Type.salesOrder;
            }

        }
    }

    private void initViews() {
        // The "order_dtl" extra is required: its goods name is read here with no null guard, and
        // the title is formatted for a length of 22.
        setTitle(Utils.formatStringForLength(ObjectUtils.toString(orderDtl.getGoodsName()), 22));
        showBackKey();
        initSummaryViews();
        initAdapter();
        errorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_combined_promotion_goods_list));
        initPriceViews();
        initListView();
        showLoading();
        loadingData();
        isFirst = false;
    }

    private void initSummaryViews() {
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setOnClickListener(this);

        moneyView = (TextView) findViewById(R.id.txt_money);
        saleNumView = (TextView) findViewById(R.id.txt_sale_num);

        if (orderDtl != null) {
            // Shows the line's sale quantity with no decimal places, followed by its sale unit.
            saleNumView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(orderDtl.getSaleQty())
                    + ObjectUtils.toString(orderDtl.getSaleUnit()));
        }
    }

    private void initPriceViews() {
        priceEdit = (EditText) findViewById(R.id.et_price);
        //单价格式化
        FieldLengthLimit.setPriceInput(priceEdit);
        if (orderDtl != null) {
            // A missing ship quantity defaults to one.
            shipQty = orderDtl.getShipQty() != null ? orderDtl.getShipQty() : BigDecimal.ONE;
            // For return flows a stored negative quantity is shown as positive, for example -3
            // becomes 3; onClick puts the minus sign back before returning the result.
            if ((type == 41 || (type == 2 && isBillingReturn)
                    || orderType.equals(Order.Type.returnOrder))
                    && NumberUtils.isNotZero(shipQty) &&
                    shipQty.compareTo(BigDecimal.ZERO) == -1) {
                shipQty = shipQty.abs();
            }
            // Loads the price at unit-price scale before any watcher is attached, then computes
            // the first money value from it.
            priceEdit.setText(ObjectUtils.toString(NumberFormatUtils.formatToGroupDecimal(
                    orderDtl.getSalePrice(), FieldLengthLimit.UNIT_PRICE_SCALE)));
            calculateTotal();
        }
        // The price is shown read-only: the field is disabled and its edit background removed.
        priceEdit.setEnabled(false);
        priceEdit.setBackgroundResource(0);

        deliveryNumEdit = (EditText) findViewById(R.id.et_delivery_num);
        // Shown as an integer, and focused so the keyboard requested in initWindow targets it.
        deliveryNumEdit.setText(NumberFormatUtils.formatToInteger(shipQty));
        deliveryNumEdit.requestFocus();

        deliveryNumEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Cleared text resets shipQty to one and returns before calculateTotal, so the
                // money display keeps its previous value.
                if (s.length() <= 0) {
                    shipQty = BigDecimal.ONE;
                    return;
                }
                // The flag passed here tells formatEditTextData whether this is a return flow.
                shipQty = formatEditTextData(deliveryNumEdit, s, type == 41 ||
                        (type == 2 && isBillingReturn));
                // Rows are redrawn only for a positive quantity, because each row shows its
                // component quantity multiplied by shipQty.
                if (shipQty.compareTo(BigDecimal.ZERO) == 1) {
                    goodsAdapter.notifyDataSetInvalidated();
                }
                calculateTotal();
            }
        });

        priceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Changes are ignored while isFirst is true, which lasts until initViews finishes.
                if (isFirst) {
                    return;
                }
                // Empty price text sets money and sale price on orderDtl to zero.
                if (s.length() <= 0) {
                    moneyView.setText(NumberFormatUtils.formatToGroupDecimal(0));
                    orderDtl.setMoney(BigDecimal.ZERO);
                    orderDtl.setSalePrice(BigDecimal.ZERO);
                    return;
                }
                // All minus signs are removed in return flows, or when the text does not start
                // with one, so a leading minus can survive only outside return flows.
                if ((type == 41 || (type == 2 && isBillingReturn))
                        || !s.substring(0, 1).equals("-")) {
                    s = s.replace("-", "");
                    priceEdit.setText(ObjectUtils.toString(s));
                    priceEdit.setSelection(priceEdit.getText().toString().length());
                }
                BigDecimal price = formatEditTextData(priceEdit, s, FieldLengthLimit.UNIT_PRICE_SCALE);
                orderDtl.setSalePrice(price);
                calculateTotal();
            }
        });

    }

    /**
     * 计算总计
     */
    private void calculateTotal() {
//        总价 = 单价 * 发货数量 * 折扣率
        BigDecimal money = NumberUtils.multiply(NumberUtils.multiply(orderDtl.getSalePrice(), shipQty), NumberUtils.divide(orderDtl.getDiscountRate(),
                new BigDecimal(100)));
        // Money over the field limit is capped at 9.99999999999999E12 and a toast is shown; the
        // capped value is still stored.
        if (FieldLengthLimit.isGreaterThanMax(money.doubleValue())) {
            money = new BigDecimal(9.99999999999999E12);
            ToastUtils.showShort(R.string.toast_money_beyond_max);
        }
        // Money is rounded to two decimals for display, while orderDtl receives the unrounded
        // value.
        moneyView.setText(ObjectUtils.toString(NumberFormatUtils.formatToGroupDecimal(money, 2)));
        orderDtl.setMoney(money);
    }

    private void initAdapter() {
        // Binds one component of the package to a row; display switches come from the preferences
        // read in onCreate.
        goodsAdapter = new CommonAdapter<PackagePromotionGoodsDtlVo>(this, R.layout.item_promotion_goods_list) {
            @Override
            public void convert(int position, ViewHolder holder, PackagePromotionGoodsDtlVo allocationDtl) {
                // 显示商品图片
                if (showGoodsImage) {
                    // The goods id is passed along with the header image URL.
                    holder.setImageUrl(R.id.iv_icon_goods, allocationDtl.getHeaderImageUrl(), allocationDtl.getId());
                } else {
                    holder.setVisibility(R.id.iv_icon_goods, View.GONE);
                }
                holder.setText(R.id.txt_goods_name, allocationDtl.getGoodsName());
                // 显示商品规格
                if (showGoodsSpec) {
                    holder.setText(R.id.txt_goods_spec, allocationDtl.getSpec());
                } else {
                    holder.setVisibility(R.id.txt_goods_spec, View.GONE);
                }
                // 组合促销的数量 = 组合促销商品数* 发货数量
                holder.setText(R.id.txt_goods_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.multiply(allocationDtl.getQty(),
                        shipQty))
                        + ObjectUtils.toString(allocationDtl.getUnit()));
                holder.setText(R.id.txt_goods_barcode, allocationDtl.getGoodsBarcode());
                holder.setText(R.id.txt_price, buildColoredLabel(getString(R.string.price_colon), NumberFormatUtils.formatToGroupDecimal(allocationDtl.getPrice(),
                        FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan)));
                //显示赠品标识
                if (allocationDtl.getIsGift()) {
                    holder.setText(R.id.txt_gift_tag, R.string.gift_tag);
                    holder.setTextColor(R.id.txt_goods_num, getResources().getColor(R.color.common_gray_text));
                } else {
                    holder.setText(R.id.txt_gift_tag, "");
                    holder.setTextColor(R.id.txt_goods_num, getResources().getColor(R.color.num_text));
                }
            }
        };
    }

    /**
     * 构建带颜色的文字
     *
     * @param normalString 普通颜色文字
     * @param coloredMsg   着重显示的文字
     * @return 带颜色的文字
     */
    private SpannableStringBuilder buildColoredLabel(String normalString, String coloredMsg) {
        // The span starts where the plain label ends and runs to the end of the text, for example
        // a 3-character label plus a 5-character value colors indexes 3 to 8.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(normalString);
        int colorStart = spannableStringBuilder.length();
        // With an empty coloredMsg only the plain label is returned, uncolored.
        if (StringUtils.isNotEmpty(coloredMsg)) {
            spannableStringBuilder.append(coloredMsg);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getColorValue(R.color.selected_color4)), colorStart,
                    spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_combined_promotion_goods_list);
        // The adapter is created in initAdapter, which must run before this method.
        listView.setAdapter(goodsAdapter);
        // 设置支持上拉下拉
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置列表项点击监听
        listView.setOnItemClickListener(onItemClickListener);
        // 设置刷新监听
        listView.setOnRefreshListener(onRefreshListener);
        // 设置最后显示数据监听
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 加载更多数据
                loadingData();
            }
        });
    }


    /**
     * 加载数据
     */
    private void loadingData() {
        // Loads the component goods of the line's package promotion; each call creates and runs a
        // new task.
        final LoadPackagePromotionDetailAsyncTask loadPackagePromotionDetailAsyncTask = new LoadPackagePromotionDetailAsyncTask(this, orderDtl.getPackagePromotion());
        loadPackagePromotionDetailAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadPackagePromotionListAsyncTaskResult, PackagePromotionGoodsDtlVo>(this, 0) {
            @Override
            public void callback(List<PackagePromotionGoodsDtlVo> data, int number) {
                // Hands the result list to the adapter and ends the pull-to-refresh animation.
                goodsAdapter.notifyDataSetChanged(data);
                listView.onRefreshComplete();
                // 有数据时隐藏错误视图
                if (CollectionUtils.isNotEmpty(data)) {
                    // The error view is hidden only when data arrives; an empty list leaves any
                    // current error view in place.
                    errorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // 显示加载错误视图
                errorViewManager.show(errorMessage, new View.OnClickListener() {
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
        loadPackagePromotionDetailAsyncTask.execute();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Reuses the launching intent as the result, so extras such as "type" go back to the
        // caller with the updated "order_dtl".
        if (view.getId() == R.id.tv_confirm) {
            Intent intent = getIntent();
            intent.putExtra("saleMode", Goods.SaleMode.entireSales);
            //发货数量为空时提示
            if (StringUtils.isEmpty(deliveryNumEdit.getText().toString())) {
                ToastUtils.showLong("发货数量不能为空");
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            // In return flows the typed quantity is negated unless it already contains a minus,
            // for example "3" becomes -3.
            if ((type == 41 || (type == 2 && isBillingReturn) || orderType.equals(Order.Type.returnOrder))
                    && !deliveryNumEdit.getText().toString().trim().contains("-")) {
                shipQty = new BigDecimal("-" + deliveryNumEdit.getText().toString().trim());
            }
            // Shipping more than the sale quantity is rejected, for example sale 5 and ship 7; a
            // zero sale quantity skips the check, and a negated return quantity such as -3 against
            // 5 passes.
            if (orderDtl != null && NumberUtils.isNotZero(orderDtl.getSaleQty()) &&

                    orderDtl.getSaleQty().compareTo(shipQty) == -1) {
                ToastUtils.showLong(R.string.toast_ship_num_beyond_sale_num);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Saves the checked quantity on the line and returns the same object to the caller.
            orderDtl.setShipQty(shipQty);
            intent.putExtra("order_dtl", orderDtl);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 下拉刷新
            showLoading();
            // A pull-down shows the loading state first; a pull-up reloads without it.
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 加载更多数据
            loadingData();
        }
    };

    /**
     * 列表项单击事件监听器
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The details dialog gets only the name and spec of the tapped component.
            GoodsVo goods = new GoodsVo();
            goods.setName(goodsAdapter.getItem(position).getGoodsName());
            goods.setSpec(goodsAdapter.getItem(position).getSpec());
            DialogUtils.showGoodsInfoDialog(CombinedPromotionGoodsShipActivity.this, goods);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * The instrumentation calls wrap each lifecycle step around the super call; they do not change
     * what the activity does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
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
