/*
 * Shows an order's pending line items as a sortable, searchable list with running totals, and lets
 * the user edit or revoke each line. The host fills it through the setters before the view is
 * built, because `initViews` reads `type` and `billings` while the view is being created. After
 * that, edits happen in one of two ways. On the type 63 path, keyboards write into the entry's
 * order details in place. Otherwise a separate place-order activity is started with the entry's
 * data in a `Bundle`. Sorting, filtering and revoking all change the shared `billings` list in
 * place, and each change is followed by an adapter refresh and, where totals move,
 * `refreshStatusBar`. Leaving through back or finish reports to the host `Callback`, passing true
 * for finish and false for back.
 */
package ue.ykx.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.adapter.ShoppingCarFragmentForOldListAdapter;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeDetailsKeyboardFragment;

/**
 * 功能：购物车
 *
 */
@NBSInstrumented
public class ShoppingCartFragmentForOld extends BaseActivity.BaseFragment implements View.OnClickListener {

    /**
     * Trace handle used by the NBS instrumentation calls that wrap the lifecycle and click
     * methods.
     */
    public NBSTraceUnit _nbs_trace;

    private TextView totalView;//数量总计的view
    private TextView amountView;//金额总计
    private TextView entryNumView;//开单条数总计
    /**
     * This is the exact list object passed to `setBillings`, so the sorts, search filtering and
     * removals done here are visible to whoever supplied it.
     */
    private List<Billing> billings;//开单计划

    /**
     * Goods details looked up by id in `findGoods`; they decide the sale mode and price-change
     * flag when an entry is opened.
     */
    private List<GoodsVo> goodsVos;
    /**
     * Stock records looked up by goods id in `findRecord`; their small stock detail is forwarded
     * to the edit activities.
     */
    private List<Record> records;
    /**
     * Full copy of `billings` taken when a search starts, so filtering can rebuild `billings` from
     * it. It is set back to null once the search text is cleared and the copy restored.
     */
    private List<Billing> searchResults;
    private NumberKeyboardManager numberKeyboardManager;//数字键盘

    /**
     * Mode code set by the host. 41 swaps the entry-count label text, 63 switches item clicks to
     * the inline keyboards, and the value is also handed to the adapter and to
     * `startActivityForResult`.
     */
    private int type;
    private String customerId;
    private boolean truckSale;//车销模式
    private boolean billingReturn;
    private Order.Status orderStatus;//销售单据状态
    private boolean showGoodsFormat;//是否显示规格型号

    private Order.Type orderType;
    private String deliveryWarehouse;//出库仓库
    private boolean allowNegativeInventory;//允许负库存采购
    private boolean allowSaleNegativeInventory;//允许负库存销售

    /**
     * Both quantity objects are only passed through to the edit activity under the keys
     * order_goods_qty1 and order_goods_qty2.
     */
    private OrderUtils.OrderGoodsQty orderGoodsQty1;
    private OrderUtils.OrderGoodsQty orderGoodsQty2;

    /**
     * Bar holding the sort buttons; `OrderViewAnimation` toggles it when `ob_order` is pressed.
     */
    private View orderLayoutView;
    private OrderButton selectedOrderButton;
    /**
     * Current sort direction; together with `mTag` it is reused to restore the sort order when the
     * search box is emptied.
     */
    private FieldOrder.Direction sortDirection;


    /**
     * Sort field tag, one of the strings returned by `sortTagForButton`.
     */
    private String mTag;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private OrderViewAnimation orderViewAnimation;
    private EditStatusManager editStatusManager;

    /**
     * Package-private adapter; each refresh passes it a list through `notifyDataSetChanged(List)`.
     */
    ShoppingCarFragmentForOldListAdapter listAdapter;

    /**
     * NBS begin/end hooks bracket the inflation; all setup happens in `initViews`.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.order.ShoppingCartFragmentForOld",
                container);
        View view = inflater.inflate(R.layout.fragment_shopping_cart_for_old, container, false);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.order.ShoppingCartFragmentForOld");
        return view;
    }

    /**
     * The call order matters. `initAdapter` must run before `initListView` sets the adapter.
     * `initListView` must run before `initSearch`, which hands the list view to
     * `EditStatusManager`. It must also run before `selectDefaultOrderButton`, whose sort calls
     * `setSelection` on it.
     */
    private void initViews(View view) {
        view.findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);//显示完成文字
        numberKeyboardManager = new NumberKeyboardManager(getActivity());
        // 是否显示规格型号
        showGoodsFormat = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_show_the_goods_format", false);
        setTitle(view, R.string.cart);//设置标题
        View obScreen = view.findViewById(R.id.ob_screen);
        if (obScreen != null)
            obScreen.setVisibility(View.GONE);//隐藏右上角的按钮
        // Sizes the fragment as a popup of 90% by 70%, going by the call's own comment.
        setSize(view, 0.9f, 0.7f);//设置弹窗大小
        showBackKey(view, this);//显示返回键
        initStatusViews(view);
        initOrderLayout(view);
        initAdapter();
        initListView(view);//初始化ListView及其适配器
        initSearch(view);//初始化搜索框
        bindClickListeners(view);//绑定点击事件
        selectDefaultOrderButton(view);


    }


    /**
     * 初始化状态栏
     */
    private void initStatusViews(View view) {
        entryNumView = (TextView) view.findViewById(R.id.txt_set_entry_num);
        totalView = (TextView) view.findViewById(R.id.txt_total);
        amountView = (TextView) view.findViewById(R.id.txt_amount);
        // Only the label text changes for type 41; the counting itself is the same.
        if (type == 41) {//退货时的标题
            ((TextView) view.findViewById(R.id.tv_set_entry_num)).setText(R.string.return_set_entry_num_colon);
        }
        refreshStatusBar();
    }

    /**
     * 刷新状态栏
     */
    private void refreshStatusBar() {
        // Totals cover only entries that have a sale detail or a gift, so entries with neither add
        // nothing to the money, the quantities or the count. A null or empty list takes the zero
        // branch.
        if (CollectionUtils.isNotEmpty(billings)) {
            BigDecimal orderAmount = BigDecimal.ZERO;//开单金额合计
            BigDecimal importQty = BigDecimal.ZERO;//散数量
            BigDecimal centerQty = BigDecimal.ZERO;//中数量
            BigDecimal bigQty = BigDecimal.ZERO;//整数量
            for (Billing billing : billings) {//所有的开单计划相加
                // Sale and gift quantities are summed together for each unit. For example, big
                // sale 2 plus big gift 1 on one entry and big sale 1 on another gives big 4, while
                // money sums only `getMoney()`.
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    orderAmount = NumberUtils.add(orderAmount, billing.getMoney());
                    bigQty = NumberUtils.add(NumberUtils.add(bigQty, billing.getBigSaleQty()), billing.getBigGiftQty());
                    centerQty = NumberUtils.add(NumberUtils.add(centerQty, billing.getCenterSaleQty()), billing.getCenterGiftQty());
                    importQty = NumberUtils.add(NumberUtils.add(importQty, billing.getSmallSaleQty()), billing.getSmallGiftQty());
                }
            }
            // Rounded to two decimal places only after the full sum, so rounding is applied once
            // rather than per entry.
            orderAmount = FieldLengthLimit.saveDecimalPoint(orderAmount);//两位小数点
            int entryNum = 0;//总条数
            for (Billing billing : billings) {
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    entryNum++;
                }
            }
            entryNumView.setText(entryNum + "");
            // The center part is printed only when its total is non-zero. Totals of big 4, center
            // 0 and small 3 show "整:4 散:3"; with center 2 they show "整:4 中:2 散:3".
            totalView.setText(ObjectUtils.toString("整:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQty) + (NumberUtils.isNotZero(centerQty) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerQty) : "") + " 散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(importQty)));
            amountView.setText(NumberFormatUtils.formatToGroupDecimal(orderAmount));
        } else {
            // Fixed zero texts; the center part is left out here as well.
            entryNumView.setText("0");
            totalView.setText("整:0 散:0");
            amountView.setText("0.00");
        }
    }

    /**
     * 初始化排序按钮所在的布局
     */
    private void initOrderLayout(View view) {
        orderLayoutView = view.findViewById(R.id.layout_order);
    }

    /**
     * 初始化搜索框
     */
    private void initSearch(View view) {
        EditText searchEditText = (EditText) view.findViewById(R.id.et_find);
        // Each change to the text either filters, when there is text, or restores the pre-search
        // list and re-applies the current sort, when the box is empty.
        searchEditText.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String editContent, int lastLength, int currentLength, int start) {
                if (editContent.length() > 0) {
                    listAdapter.notifyDataSetChanged(searchForKeyword(editContent));//刷新
                } else {
                    // `searchResults` can be empty when the search started on an empty list; in
                    // that case there is nothing to restore and `billings` is left as it is.
                    if (CollectionUtils.isNotEmpty(searchResults)) {
                        billings.clear();
                        billings.addAll(searchResults);
                        searchResults = null;
                    }
                    listAdapter.notifyDataSetChanged(orderBillings(mTag, sortDirection));
                    listAdapter.notifyDataSetChanged(billings);
                }
            }
        });
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Created last because it needs `pullToRefreshListView`, which `initListView` has already
        // set. `onClick` and item clicks call `cancelEdit` on it.
        editStatusManager = new EditStatusManager(getActivity(), view, pullToRefreshListView);
    }


    /**
     * 搜索的逻辑
     */
    public List<Billing> searchForKeyword(String keywords) {
        // The snapshot is taken only on the first keystroke of a search, so later keystrokes
        // always filter the full original list rather than the previous result. Typing "ab" after
        // "a" therefore filters from the full set again.
        if (CollectionUtils.isEmpty(searchResults)) {
            searchResults = new ArrayList<>();//保存搜索前的全部开单计划
            searchResults.addAll(billings);
        }
        billings.clear();
        for (Billing billing : searchResults) {
            // A plain, case-sensitive substring match on the goods name. When nothing matches,
            // `billings` ends up empty while the snapshot still holds every entry.
            if (billing.getGoodsName().contains(keywords)) {
                billings.add(billing);
            }
        }
        return billings;
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        listAdapter = new ShoppingCarFragmentForOldListAdapter(getActivity(), R.layout.item_cart);
        // The adapter receives `type` here, so `setType` must be called before the view is created
        // or the adapter sees 0.
        listAdapter.setParameter(showGoodsFormat, getActivity(), type);
    }

    /**
     * 初始化ListView
     */
    private void initListView(View view) {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_cart);
        pullToRefreshListView.setAdapter(listAdapter);
        pullToRefreshListView.setShowBackTop(true);
        // Pull-down and pull-up are both off; the list only shows entries already in memory.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);//禁用下拉刷新和上拉加载
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        // Each row gets the revoke swipe item built by `mSwipeMenuCreator`.
        pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);//滑动出现撤销按钮
    }

    /**
     * 设置字段值
     */
    private void fillOrderDtl(OrderDtlVo orderDtlVo, String qty, String price) {
        // The keyboard's price is stored negated by prefixing "-", so money comes out negative.
        // For example, qty "2" with price "5" gives a sale price of -5 and money of -10.
        orderDtlVo.setSaleQty(NumberUtils.toBigDecimal(qty));
        orderDtlVo.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        orderDtlVo.setMoney(NumberUtils.multiply(orderDtlVo.getSalePrice(), orderDtlVo.getSaleQty()));
    }

    /**
     * 跳转
     */
    private void openEditActivity(Billing billing) {
        // Builds the shared extras first; which activity is opened then depends on whether the
        // entry is a package promotion and on the goods' sale mode.
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_goods_qty1", orderGoodsQty1);
        bundle.putSerializable("order_goods_qty2", orderGoodsQty2);
        bundle.putString("customer_id", customerId);//客户ID
        bundle.putBoolean("is_truck_sale", truckSale);
        bundle.putBoolean("is_billing_return", billingReturn);
        bundle.putString("delivery_warehouse", deliveryWarehouse);//出库仓库ID
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);//允许负库存采购
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);//允许负库存销售
        // Both lookups can return null. The branches below check for null, falling back to the
        // generic activity and a price-change default of true.
        Record record = findRecord(billing.getGoodsId());//获取对应的记录
        GoodsVo goodsVo = findGoods(billing.getGoodsId());//获取商品信息
        // A package-promotion entry opens the combined-promotion screen and returns, so the extras
        // already put into this `Bundle` are discarded.
        if (billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(billing.getOrderDtlBig().getPackagePromotion())) {//组合促销商品
            openCombinedPromotion(billing.getOrderDtlBig());
            return;
        }
        // When goods info or its flag is missing, price change is allowed by default.
        if (goodsVo != null && goodsVo.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goodsVo.getEnablePriceChange());
        } else {
            bundle.putBoolean("enable_price_change", true);
        }
        bundle.putSerializable("orderType", orderType);
        bundle.putSerializable("orderStatus", orderStatus);
        // Three-unit goods pass the whole `Billing` and goods, with the discount fixed at "100".
        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//整中散销售

            bundle.putSerializable("billing", billing);
            bundle.putSerializable("goods", goodsVo);
            bundle.putSerializable("billing", billing);
            // Discount is sent as the string form of 100.
            bundle.putString("discount", ObjectUtils.toString(100));

            ((BaseActivity) getActivity()).startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, type);
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//零售单位销售

            bundle.putSerializable("billing", billing);
            bundle.putSerializable("record", record);
            bundle.putSerializable("goods", goodsVo);
            bundle.putString("discount", ObjectUtils.toString(100));

            ((BaseActivity) getActivity()).startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, type);
        } else {//其它模式
            // Generic mode: `order_stock_dtl` is only added when a record exists.
            if (record != null) {
                bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
            }
            if (goodsVo != null) {
                // Spare-parts goods forward the small-unit gift; every other mode forwards the
                // big-unit gift.
                if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {   //零配件散数销售
                    bundle.putSerializable("gift", billing.getGiftSmall());
                } else {
                    bundle.putSerializable("gift", billing.getGiftBig());
                }
            }
            // The small detail is preferred over the big one. Before forwarding, its stock
            // quantities are overwritten with the current goods values, which changes the entry's
            // own detail object.
            if (billing.getOrderDtlSmall() != null) {
                if (goodsVo != null) {
                    billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                    billing.getOrderDtlSmall().setOrderQty(goodsVo.getOrderQty());
                }
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
            } else if (billing.getOrderDtlBig() != null) {
                if (goodsVo != null) {
                    billing.getOrderDtlBig().setQty(goodsVo.getQty());
                    billing.getOrderDtlBig().setOrderQty(goodsVo.getOrderQty());
                }
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                // With no existing detail, a small detail is derived from the record's stock
                // detail when there is one, otherwise from the entry's order detail.
                bundle.putSerializable("order_dtl",
                        (record != null && record.getOrderStockDtlSmall() != null) ? OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall()) : OrderUtils.getOrderDtlSmall(billing.getOrderDtl()));
            }
            if (goodsVo != null) {
                bundle.putSerializable("saleMode", goodsVo.getSaleMode());
            }
            bundle.putSerializable("goods", goodsVo);

            ((BaseActivity) getActivity()).startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, type);
        }
    }

    /**
     * Opens the combined-promotion screen for one detail after copying the goods' current order
     * quantity and stock quantity into it. The extras here are fewer than in `openEditActivity`
     * and exclude customer, order type and status.
     */
    private void openCombinedPromotion(OrderDtlVo orderDtlVo) {
        Bundle bundle = new Bundle();
        GoodsVo goodsVo = findGoods(orderDtlVo.getGoods());
        if (orderDtlVo != null && goodsVo != null) {
            orderDtlVo.setOrderQty(goodsVo.getOrderQty());
            orderDtlVo.setQty(goodsVo.getQty());
        }
        bundle.putSerializable("order_dtl", orderDtlVo);
        bundle.putBoolean("is_truck_sale", truckSale);
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);//允许负库存采购
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);//允许负库存销售
        bundle.putString("delivery_warehouse", deliveryWarehouse);//出库仓库ID
        ((BaseActivity) getActivity()).startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, Common.COMBINED_PROMOTION_ORDER, type);
    }

    /**
     * 根据商品ID查找商品信息
     */
    private GoodsVo findGoods(String goodsId) {
        // Linear scan returning the first goods whose id equals `goodsId`, or null when the list
        // is null or has no match.
        if (goodsVos != null) {
            for (GoodsVo goodsVo : goodsVos) {
                if (StringUtils.equals(goodsVo.getId(), goodsId)) {
                    return goodsVo;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with this goods id; a null id does nothing.
     */
    private void removeBillingByGoodsId(String goodsId) {
        if (goodsId != null) {
            for (Billing billing : billings) {
                if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                    billings.remove(billing);
                    // Leaving the for-each loop right after `remove` is what prevents a
                    // `ConcurrentModificationException` on the next iteration.
                    break;
                }
            }
        }
    }

    /**
     * Same first-match linear scan as `findGoods`; returns null for a null or empty list.
     */
    private Record findRecord(String goodsId) {
        if (CollectionUtils.isNotEmpty(records)) {
            for (Record record : records) {
                if (StringUtils.equals(record.getGoodsId(), goodsId)) {
                    return record;
                }
            }
        }
        return null;
    }

    //绑定所有的监听
    private void bindClickListeners(View view) {
        // `iv_back` is not bound here; `showBackKey` in `initViews` wires it to this listener.
        setViewClickListener(R.id.tv_finish, view, this);
        setViewClickListener(R.id.ob_order, view, this);
        setViewClickListener(R.id.ob_billing_time, view, this);
        setViewClickListener(R.id.ob_price, view, this);
        setViewClickListener(R.id.ob_number, view, this);
        setViewClickListener(R.id.ob_money, view, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any pending inline edit is closed before the click is handled, so hiding or re-sorting
        // never runs while an edit is still open.
        editStatusManager.cancelEdit();//点击的时候先完成编辑
        switch (v.getId()) {
            case R.id.iv_back:
                // Back reports false and finish reports true; in both cases the fragment hides
                // after notifying the host.
                if (callback != null) {
                    callback.callback(false);
                }
                hideFragment(true);
                break;
            case R.id.tv_finish://完成
                if (callback != null) {
                    callback.callback(true);
                }
                hideFragment(true);
                break;
            case R.id.ob_order://排序
                // Created lazily on the first press and then reused, so later presses toggle the
                // same animation object.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayoutView, pullToRefreshListView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // The remaining bound ids are sort buttons; any view that is not an `OrderButton`
                // is ignored.
                if (v instanceof OrderButton) {
                    toggleOrderButton((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 设置顺序选择按钮（默认时间顺序选择了）
     */
    private void selectDefaultOrderButton(View view) {
        // Starts with the billing-time button checked and an ascending sort by creation date, and
        // applies that sort straight away.
        OrderButton obBillingTime = (OrderButton) view.findViewById(R.id.ob_billing_time);
        obBillingTime.orderSelectOn(R.mipmap.arrow_asc);
        obBillingTime.setChecked(true);
        selectedOrderButton = obBillingTime;
        mTag = "order_create_date";
        sortDirection = FieldOrder.Direction.asc;
        listAdapter.notifyDataSetChanged(orderBillings(mTag, sortDirection));
    }

    /**
     * 切换OrderButton
     */
    private void toggleOrderButton(OrderButton orderButton) {
        // An id not known to `sortTagForButton` gives an empty tag, which makes every comparison 0
        // and leaves the order unchanged.
        mTag = sortTagForButton(orderButton.getId());
        int resId;
        // A checked button sorts descending and an unchecked one ascending; the arrow icon follows
        // the direction.
        if (orderButton.isChecked()) {
            resId = R.mipmap.arrow_desc;
            sortDirection = FieldOrder.Direction.desc;
        } else {
            resId = R.mipmap.arrow_asc;
            sortDirection = FieldOrder.Direction.asc;
        }
        // Only the previously selected, different button is turned off, so pressing the same
        // button again just flips its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(resId);
        selectedOrderButton = orderButton;
        listAdapter.notifyDataSetChanged(orderBillings(mTag, sortDirection));
    }

    /**
     * 根据顺序对开单商品排序
     */
    public List<Billing> orderBillings(final String tag, final FieldOrder.Direction
            direction) {
        // Sorts the shared list in place and returns that same list. Because `Collections.sort` is
        // stable, entries whose comparison is 0 keep their relative order.
        Collections.sort(billings, new Comparator<Billing>() {
            @Override
            public int compare(Billing i1, Billing i2) {
                Comparable o1 = null;
                Comparable o2 = null;
                if ("order_create_date".equals(tag)) {
                    o1 = i1.getCreateDate();
                    o2 = i2.getCreateDate();
                } else if ("sal_price".equals(tag)) {
                    // Price and quantity use the big-unit value when a big detail exists,
                    // otherwise the small one. An entry with neither stays null.
                    if (i1.getOrderDtlBig() != null) {
                        o1 = i1.getBigSalePrice();
                    } else if (i1.getOrderDtlSmall() != null) {
                        o1 = i1.getSmallSalePrice();
                    }

                    if (i2.getOrderDtlBig() != null) {
                        o2 = i2.getBigSalePrice();
                    } else if (i2.getOrderDtlSmall() != null) {
                        o2 = i2.getSmallSalePrice();
                    }
                } else if ("sal_qty".equals(tag)) {
                    if (i1.getOrderDtlBig() != null) {
                        o1 = i1.getBigSaleQty();
                    } else if (i1.getOrderDtlSmall() != null) {
                        o1 = i1.getSmallSaleQty();
                    }

                    if (i2.getOrderDtlBig() != null) {
                        o2 = i2.getBigSaleQty();
                    } else if (i2.getOrderDtlSmall() != null) {
                        o2 = i2.getSmallSaleQty();
                    }
                } else if ("money".equals(tag)) {
                    o1 = i1.getMoney();
                    o2 = i2.getMoney();
                }
                // False selects natural `compareTo` ordering instead of `Collator` text ordering.
                return compare(o1, o2, direction, false);
            }

            /**
             * 比较
             *
             * @param isFullChar 是否按整个字符串比较
             */
            private int compare(Comparable o1, Comparable o2, FieldOrder.Direction direction,
                                boolean isFullChar) {
                int result = 0;
                // A null on either side counts as equal, so entries without a value for the field
                // do not move relative to their neighbours.
                if (o1 == null || o2 == null) {
                    return result;
                }
                try {
                    // If `compareTo` throws, the stack trace is printed and the result stays 0.
                    result = isFullChar ? Collator.getInstance().compare(o1, o2) : o1.compareTo(o2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Descending negates the result. For prices 3 and 5, ascending gives -1 and puts 3
                // first; descending gives 1 and puts 5 first.
                return FieldOrder.Direction.desc.equals(direction) ? -result :
                        result;
            }
        });
        // Scrolls back to the first row after each sort.
        pullToRefreshListView.setSelection(0);
        return billings;
    }

    /**
     * Host notification; `isAdd` is true only when the finish text is pressed.
     */
    public interface Callback {
        boolean callback(boolean isAdd);
    }

    /**
     * 列表项点击
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The position indexes the current, possibly filtered and sorted `billings`, which is
            // the same list the adapter was last given.
            final Billing billing = billings.get(position);
            // Type 63 edits in place through numeric keyboards; every other type opens an edit
            // activity.
            if (type == 63) {
                // Without `haveData` there is nothing to seed the keyboards from, so only a
                // failure toast is shown.
                if (billing.haveData()) {
                    GoodsVo goodsVo = findGoods(billing.getGoodsId());
                    OrderDtlVo orderDtlVo;
                    // Existing details are edited directly; missing ones are derived from the
                    // entry's order detail with the `OrderUtils` helpers.
                    if (billing.getOrderDtlSmall() != null) {
                        orderDtlVo = billing.getOrderDtlSmall();
                    } else {
                        orderDtlVo = OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                    }
                    // Three-unit goods get a three-row keyboard, bulk goods a two-row one, and all
                    // others a single row.
                    if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        OrderDtlVo orderDtlVoCenter;
                        if (billing.getOrderDtlCenter() != null) {
                            orderDtlVoCenter = billing.getOrderDtlCenter();
                        } else {
                            orderDtlVoCenter = OrderUtils.getOrderDtlCenter(billing.getOrderDtl());
                        }
                        OrderDtlVo orderDtlVoBig;
                        if (billing.getOrderDtlBig() != null) {
                            orderDtlVoBig = billing.getOrderDtlBig();
                        } else {
                            orderDtlVoBig = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                        }
                        final OrderDtlVo finalOrderDtlVoCenter = orderDtlVoCenter;
                        final OrderDtlVo finalOrderDtlVoBig = orderDtlVoBig;
                        final OrderDtlVo finalOrderDtlVo = orderDtlVo;
                        numberKeyboardManager.showThreeDetailsKeyboard(orderDtlVoBig, orderDtlVoCenter, orderDtlVo, new ThreeDetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String bigInput, String bigPrice, String centerInput, String centerPrice, String smallInput, String smallPrice) {
                                // A non-zero quantity with a zero price is rejected with a toast
                                // and false. The first failing unit is checked in order big,
                                // center, small, and no detail is changed.
                                if (NumberUtils.isNotZero(bigInput) && !NumberUtils.isNotZero(bigPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" +
                                            getString(R.string.dialog_allowance_lu_price_zero1));
                                    return false;
                                } else if (NumberUtils.isNotZero(centerInput) && !NumberUtils.isNotZero(centerPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" +
                                            getString(R.string.dialog_allowance_center_price_zero1));
                                    return false;
                                } else if (NumberUtils.isNotZero(smallInput) && !NumberUtils.isNotZero(smallPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" +
                                            getString(R.string.dialog_allowance_price_zero1));
                                    return false;
                                }

                                // An empty input leaves that unit untouched, zero removes its
                                // detail, and a non-zero value fills the detail through
                                // `fillOrderDtl` and attaches it.
                                if (StringUtils.isNotEmpty(bigInput)) {
                                    if (NumberUtils.isNotZero(bigInput)) {
                                        fillOrderDtl(finalOrderDtlVoBig, bigInput, bigPrice);
                                        billing.setOrderDtlBig(finalOrderDtlVoBig);
                                    } else {
                                        billing.removeOrderDtlBig();
                                    }
                                }

                                if (StringUtils.isNotEmpty(centerInput)) {
                                    if (NumberUtils.isNotZero(centerInput)) {
                                        fillOrderDtl(finalOrderDtlVoCenter, centerInput, centerPrice);
                                        billing.setOrderDtlCenter(finalOrderDtlVoCenter);
                                    } else {
                                        billing.removeOrderDtlCenter();
                                    }
                                }

                                // The small quantity is tested with `Double.parseDouble`, so it
                                // must be numeric text here.
                                if (StringUtils.isNotEmpty(smallInput)) {
                                    if (Double.parseDouble(smallInput) != 0) {
                                        fillOrderDtl(finalOrderDtlVo, smallInput, smallPrice);
                                        billing.setOrderDtlSmall(finalOrderDtlVo);
                                    } else {
                                        billing.removeOrderDtlSmall();
                                    }
                                }

                                // After the edits the entry is kept in, or re-added to, the list
                                // while it still has data, and removed once every detail is gone.
                                if (billing.haveData()) {
                                    if (!billings.contains(billing)) {
                                        billings.add(billing);
                                    }
                                } else {
                                    if (billings.contains(billing)) {
                                        billings.remove(billing);
                                    }
                                }
                                // Totals are refreshed before the list is redrawn, and the
                                // keyboard is told the input was accepted.
                                refreshStatusBar();
                                listAdapter.notifyDataSetChanged(billings);
                                return true;
                            }
                        });
                    } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        OrderDtlVo orderDtlVoBig;
                        if (billing.getOrderDtlBig() != null) {
                            orderDtlVoBig = billing.getOrderDtlBig();
                        } else {
                            orderDtlVoBig = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                        }
                        final OrderDtlVo finalOrderDtlVoBig = orderDtlVoBig;
                        final OrderDtlVo finalOrderDtlVo = orderDtlVo;
                        // Same rules as the three-unit keyboard, without the center row.
                        numberKeyboardManager.showDoubleDetailsKeyboard(orderDtlVoBig, orderDtlVo, new DoubleDetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String bigInput, String bigPrice, String smallInput, String smallPrice) {
                                if (NumberUtils.isNotZero(bigInput) && !NumberUtils.isNotZero(bigPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" +
                                            getString(R.string.dialog_allowance_lu_price_zero1));
                                    return false;
                                } else if (NumberUtils.isNotZero(smallInput) && !NumberUtils.isNotZero(smallPrice)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" +
                                            getString(R.string.dialog_allowance_price_zero1));
                                    return false;
                                }

                                if (StringUtils.isNotEmpty(bigInput)) {
                                    if (NumberUtils.isNotZero(bigInput)) {
                                        fillOrderDtl(finalOrderDtlVoBig, bigInput, bigPrice);
                                        billing.setOrderDtlBig(finalOrderDtlVoBig);
                                    } else {
                                        billing.removeOrderDtlBig();
                                    }
                                }

                                if (StringUtils.isNotEmpty(smallInput)) {
                                    if (Double.parseDouble(smallInput) != 0) {
                                        fillOrderDtl(finalOrderDtlVo, smallInput, smallPrice);
                                        billing.setOrderDtlSmall(finalOrderDtlVo);
                                    } else {
                                        billing.removeOrderDtlSmall();
                                    }
                                }

                                if (billing.haveData()) {
                                    if (!billings.contains(billing)) {
                                        billings.add(billing);
                                    }
                                } else {
                                    if (billings.contains(billing)) {
                                        billings.remove(billing);
                                    }
                                }
                                refreshStatusBar();
                                listAdapter.notifyDataSetChanged(billings);
                                return true;
                            }
                        });
                    } else {
                        final OrderDtlVo finalOrderDtlVo = orderDtlVo;
                        // Single-row keyboard for all other sale modes; it only edits the small
                        // detail.
                        numberKeyboardManager.showDetailsKeyboard(orderDtlVo, new DetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String input, String price) {
                                if (NumberUtils.isNotZero(input) && !NumberUtils.isNotZero(price)) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" +
                                            getString(R.string.dialog_goods_allowance_price_zero));
                                    return false;
                                }
                                // An empty input changes nothing but still returns true.
                                if (StringUtils.isNotEmpty(input)) {
                                    if (Double.parseDouble(input) != 0) {
                                        finalOrderDtlVo.setSaleQty(NumberUtils.toBigDecimal(input));
                                        finalOrderDtlVo.setSalePrice(NumberUtils.toBigDecimal("-" + price));
                                        BigDecimal money = NumberUtils.multiply(finalOrderDtlVo.getSalePrice(), finalOrderDtlVo.getSaleQty());
                                        finalOrderDtlVo.setMoney(money);
                                        billing.setOrderDtlSmall(finalOrderDtlVo);
                                        if (!billings.contains(billing)) {
                                            billings.add(billing);
                                        }
                                    } else {
                                        // A zero quantity removes the whole entry by goods id, not
                                        // only its small detail.
                                        removeBillingByGoodsId(finalOrderDtlVo.getGoods());
                                    }
                                    refreshStatusBar();
                                    listAdapter.notifyDataSetChanged(billings);
                                }
                                // Returning true accepts the input, including the empty case.
                                return true;
                            }
                        });
                    }
                } else {
                    // Shown only on the type 63 path when the entry has no data.
                    ToastUtils.showShort(R.string.loading_fail);
                }
            } else {
                openEditActivity(billing);
            }
            // Runs as soon as the keyboard is shown or the activity started, not after the user
            // finishes the keyboard input.
            editStatusManager.cancelEdit();//完成编辑
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 滑动删除，为右侧创建撤销按钮
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, final int position) {
            // One "repeal" item per row, white title on the delete background, with its width
            // converted from dp.
            SwipeMenuItem repealItem = new SwipeMenuItem(
                    getApplication());
            // 设置背景色
            repealItem.setBackground(R.color.delete_back);
            // set item width
            repealItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            repealItem.setTitle(R.string.repeal);
            repealItem.setTitleSize(Common.SWIPE_SIZE);
            repealItem.setTitleColor(Color.WHITE);
            // `position` is captured when the menu is created; the click removes the entry at that
            // index from `billings`, then refreshes the list and totals.
            repealItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    //完成撤销
                    billings.remove(position);
                    listAdapter.notifyDataSetChanged(billings);
                    refreshStatusBar();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(repealItem);
        }
    };

    /**
     * All the setters below only store their value. Values read during view creation, such as
     * `type` and `billings`, must be set before the fragment's view is built.
     */
    public void setAllowNegativeInventory(boolean allowNegativeInventory) {
        this.allowNegativeInventory = allowNegativeInventory;
    }

    public void setAllowSaleNegativeInventory(boolean allowSaleNegativeInventory) {
        this.allowSaleNegativeInventory = allowSaleNegativeInventory;
    }

    public void setTrucSale(boolean truckSale) {
        this.truckSale = truckSale;
    }

    public void setOrderType(Order.Type orderType) {
        this.orderType = orderType;
    }

    public void setOrderStatus(Order.Status orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setBillingReturn(boolean isBillingReturn) {
        this.billingReturn = isBillingReturn;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * The reference itself is kept rather than a copy, so this fragment and the caller share one
     * list.
     */
    public void setBillings(List<Billing> billings) {
        this.billings = billings;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public void setGoodsVos(List<GoodsVo> goodsVos) {
        this.goodsVos = goodsVos;
    }

    /**
     * Read by `initStatusViews`, `initAdapter` and the item-click branch.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setOrderGoodsQty1(OrderUtils.OrderGoodsQty orderGoodsQty1) {
        this.orderGoodsQty1 = orderGoodsQty1;
    }

    public void setOrderGoodsQty2(OrderUtils.OrderGoodsQty orderGoodsQty2) {
        this.orderGoodsQty2 = orderGoodsQty2;
    }

    /**
     * Reports false to the host without hiding the fragment.
     */
    public void cancel() {
        if (callback != null)
            callback.callback(false);
    }

    /**
     * Rebinds the current list and recomputes the totals, for when `billings` has changed outside
     * this fragment's own handlers.
     */
    public void refreshView() {
        listAdapter.notifyDataSetChanged(billings);
        refreshStatusBar();
    }

    /*
     * Fragment回调
     */
    private Callback callback;

    /**
     * Without a callback, back and finish still hide the fragment but report nothing.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 根据排序按钮获取排序字段
     */
    private String sortTagForButton(int resId) {
        // Maps a sort button id to the field tag used by `orderBillings`; unknown ids give "".
        switch (resId) {
            case R.id.ob_billing_time://开单时间，按照创建时间排序订单
                return "order_create_date";
            case R.id.ob_price://售价
                return "sal_price";
            case R.id.ob_number://数量
                return "sal_qty";
            case R.id.ob_money://金额
                return "money";
            default:
                return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NBS calls only bracket the standard lifecycle calls; they do not change the
        // fragment's behaviour.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // Pause reports whether the fragment is visible to the instrumentation before the `super`
        // call.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "ue.ykx.order.ShoppingCartFragmentForOld");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "ue.ykx.order.ShoppingCartFragmentForOld");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "ue.ykx.order.ShoppingCartFragmentForOld");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "ue.ykx.order.ShoppingCartFragmentForOld");
    }
}
