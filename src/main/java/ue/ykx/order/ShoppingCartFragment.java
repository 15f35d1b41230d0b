/*
 * Runs the cart screen of an order: a swipeable, sortable list of line items (Billing) with a
 * status bar that shows the line count, per-unit quantities and money. The host passes in the
 * billings list, goods, stock records, order and option flags through setters before the view is
 * built. From then on the fragment adds, replaces, removes and sorts entries in that same list. A
 * line is changed either inline, through a number keyboard whose callback checks the input and
 * writes the details, or on a separate screen opened by editBilling. That screen's result comes
 * back through onActivityResult, keyed by request code.
 */
package ue.ykx.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeDetailsKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 购物车
 */
@NBSInstrumented
public class ShoppingCartFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Host listener told how the cart was closed: true from the finish button, false from the back
     * button or cancel(). Its boolean return value is ignored here.
     */
    private Callback callback;
    private EditStatusManager editStatusManager;
    /**
     * Read once from the "user" shared preferences in initViews, defaulting to false, and handed
     * to the adapter. A later change to the preference does not reach a view that is already
     * built.
     */
    private boolean showGoodsFormat;
    private Order.Status orderStatus;
    private ShoppingCartAdapter cartAdapter;
    private TextView entryNumView;
    private TextView totalView;
    private TextView amountView;

    /**
     * allowNegativeInventory gates the truck-sale stock checks and allowSaleNegativeInventory
     * gates the sellable-quantity checks in the keyboard callbacks. Both are also put into the
     * bundle by editBilling and by openCombinedPromotion.
     */
    private boolean allowNegativeInventory;
    private boolean allowSaleNegativeInventory;
    /**
     * Decides which quantity check the keyboards apply. When true, the entry is compared with
     * stock on hand; otherwise it is compared with the sellable limit the keyboard reports. Set
     * through setTrucSale.
     */
    private boolean truckSale;
    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;
    /**
     * Passed on unchanged to the editing screens under order_goods_qty1 and order_goods_qty2;
     * nothing in this class reads them.
     */
    private OrderUtils.OrderGoodsQty orderGoodsQty1, orderGoodsQty2;
    private Order.Type orderType;
    private boolean billingReturn;
    private String customerId;
    /**
     * Integer mode set by setType. Value 41 swaps the entry-count label and changes the sign path
     * in the triple keyboard, 63 makes a row tap open inline detail keyboards, and 2 adds the
     * original order quantity to the keyboard limits. It is also the last argument of each
     * startActivityForResult call here.
     */
    private int type;
    /**
     * 仓库
     */
    private String deliveryWarehouse;
    /**
     * Sale mode of the goods last scanned or last returned from an editing screen. setGift and
     * setOrderDtl read it to put a returned detail into the small or the big slot, so it must be
     * updated before they run.
     */
    private Goods.SaleMode saleMode;
    /**
     * The cart itself. It is held by reference from setBillings, so adds, removes, clears and
     * sorts here change the caller's list too. Row taps and swipe actions index it with the list
     * position.
     */
    private List<Billing> billings;
    /**
     * Stock occupancy records, searched by goods id in editBilling. The match is sent whole to the
     * bulk-sale screen, or its small stock detail is used for the plain screen.
     */
    private List<Record> records;
    /**
     * Goods catalogue for the cart lines. findGoods scans it linearly and returns null when the
     * list is unset or has no match.
     */
    private List<GoodsVo> goodsVos;
    /**
     * selectedOrderButton, mTag and orderDirection hold the active sort. This lets a press on a
     * new button switch the previous button's arrow off.
     */
    private OrderButton selectedOrderButton;
    private String mTag;
    private FieldOrder.Direction orderDirection;
    /**
     * Listener registered through getBillingsSize and handed the list after each removal or clear.
     * It is used without a null check, so it must be registered before a row can be deleted or the
     * cart cleared.
     */
    private ReturnBillingsSize returnBillingsSize;
    /**
     * When true, the double and triple keyboards normalise the entered amounts by carrying whole
     * multiples of smaller units up into larger ones.
     */
    private boolean billingGoodsQuantityChange;
    private NumberKeyboardManager numberKeyboardManager;
    /**
     * Order being edited, supplied by setOrder. The keyboards, the barcode lookup and
     * calculateTotal all dereference it, so it must be set before any of them run.
     */
    private OrderVo order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The begin and end trace calls bracket both inflation and initViews, so the measured view
        // creation covers all setup.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.order.ShoppingCartFragment", container);
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);

        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.order.ShoppingCartFragment");
        return view;
    }

    private void initViews(View view) {
        numberKeyboardManager = new NumberKeyboardManager(getActivity());
        // Number keyboard helper first, because the adapter callbacks built later open keyboards
        // through it.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_show_the_goods_format", false);

        setTitle(view, R.string.cart);
        View viewById = view.findViewById(R.id.ob_screen);
        if (viewById != null) {
            viewById.setVisibility(View.GONE);
        }
        showBackKey(view, this);

        // The order of these calls matters. The status views must exist before refreshStatusBar
        // writes to them, the adapter before the list view takes it, the list view before
        // EditStatusManager wraps it, and the adapter and list view before initOrderSorting sorts
        // and scrolls.
        initStatusViews(view);
        initOrderLayout(view);
        initAdapter();
        initListView(view);
        initEditStatusManager(view);
        initClickListeners(view);
        initOrderSorting(view);
    }

    private void initStatusViews(View view) {
        entryNumView = (TextView) view.findViewById(R.id.txt_set_entry_num);
        totalView = (TextView) view.findViewById(R.id.txt_total);
        amountView = (TextView) view.findViewById(R.id.txt_amount);
        // type is read only here, at view creation. setType must therefore be called before the
        // view is built for this label to change.
        if (type == 41) {
            ((TextView) view.findViewById(R.id.tv_set_entry_num)).setText(R.string.return_set_entry_num_colon);
        }
        refreshStatusBar();
    }

    /**
     * Counts and sums only lines that carry a sale detail or a gift, and adds sale and gift
     * quantities into the same per-unit totals. The middle unit appears only when non-zero.
     * Example: one line with big sale 2, big gift 1 and small 4, plus a line with small 1, gives
     * "整:3 散:5".
     */
    private void refreshStatusBar() {
        if (CollectionUtils.isNotEmpty(billings)) {
            BigDecimal moneyGold = BigDecimal.ZERO;
            BigDecimal qtySmall = BigDecimal.ZERO;
            BigDecimal qtyCenter = BigDecimal.ZERO;
            BigDecimal qtyBig = BigDecimal.ZERO;
            for (Billing billing : billings) {
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    moneyGold = NumberUtils.add(moneyGold, billing.getMoney());
                    qtyBig = NumberUtils.add(qtyBig, billing.getBigSaleQty());
                    qtyBig = NumberUtils.add(qtyBig, billing.getBigGiftQty());

                    qtyCenter = NumberUtils.add(qtyCenter, billing.getCenterSaleQty());
                    qtyCenter = NumberUtils.add(qtyCenter, billing.getCenterGiftQty());

                    qtySmall = NumberUtils.add(qtySmall, billing.getSmallSaleQty());
                    qtySmall = NumberUtils.add(qtySmall, billing.getSmallGiftQty());
                }
            }
            // Money is rounded through saveDecimalPoint before display, while the quantities are
            // shown without decimal places.
            BigDecimal money = FieldLengthLimit.saveDecimalPoint(moneyGold);
            // The line count uses the same filter as the loop above, so lines without a detail or
            // a gift are not counted even though they stay in the list.
            int goodsNum = 0;
            for (Billing billing : billings) {
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    goodsNum++;
                }
            }

            entryNumView.setText(goodsNum + "");
            totalView.setText(ObjectUtils.toString("整:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyBig) + (NumberUtils.isNotZero(qtyCenter) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyCenter) : "") + " 散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtySmall)));
            amountView.setText(NumberFormatUtils.formatToGroupDecimal(money));
        } else {
            // A null or empty list shows fixed zero values.
            entryNumView.setText("0");
            totalView.setText("整:0 散:0");
            amountView.setText(0 + ".00");
        }
    }

    private void initOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }

    private void initEditStatusManager(View view) {
        editStatusManager = new EditStatusManager(getActivity(), view, listView);
    }

    private List<Billing> searchResults;

    /**
     * Case-sensitive substring match on the goods name. An empty keyword matches every line,
     * because String.contains("") is true. The result is a new list kept in searchResults and
     * leaves billings unchanged; show it with setSearchBilling.
     */
    public List<Billing> searchForKeyword(String keyword) {
        searchResults = new ArrayList<>();
        for (Billing billing : billings) {
            if (billing.getGoodsName().contains(keyword)) {
                searchResults.add(billing);
            }
        }
        return searchResults;
    }

    private void initAdapter() {
        // The adapter asks back for a keyboard by the number of units. Each callback goes to the
        // matching show method here, which edits the billing and the list directly.
        cartAdapter = new ShoppingCartAdapter(getActivity(), R.layout.item_cart, type, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showTripleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
                showThreeKeyboard(billing, goodsVo);
            }

            @Override
            public void showDoubleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
                showDoubleKeyboard(billing, goodsVo);
            }

            @Override
            public void showSingleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
                showNumverKeyboard(billing, goodsVo);
            }
        });
        // The null checks let the adapter be built before the host supplies data. Data set after
        // this point reaches the adapter only through later refreshBillings calls, such as the one
        // in refreshView.
        if (billings != null) {
            cartAdapter.initBillings(billings);
        }
        if (goodsVos != null) {
            cartAdapter.initGoods(goodsVos);
        }
        cartAdapter.initParameter(showGoodsFormat);
    }

    /**
     * Returns the first line with that goods id, or null. A null id matches a line whose goods id
     * is also null, because StringUtils.equals treats two nulls as equal.
     */
    private Billing findBillingByGoodsId(String goodsId) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }

        return null;
    }

    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_cart);
        listView.setAdapter(cartAdapter);
        listView.setShowBackTop(true);
        // Pull-to-refresh is switched off. The widget is used for its swipe menu and back-to-top
        // button.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setMenuCreator(mSwipeMenuCreator);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Tapping a row of an empty cart does nothing beyond the instrumentation calls.
            if (CollectionUtils.isNotEmpty(billings)) {
                final Billing billing = billings.get(position);
                // goodsVo is null when the line's goods is not in goodsVos. The type 63 branch
                // tests for this and falls back to the single details keyboard.
                GoodsVo goodsVo = findGoods(billing.getGoodsId());

                // Copies the goods' ordered quantity onto the big detail. It also copies the
                // goods' stock quantity when the line's own quantity is zero, so the editor works
                // with current figures.
                if (billing.getOrderDtlBig() != null && goodsVo.getOrderQty() != null) {
                    billing.getOrderDtlBig().setOrderQty(goodsVo.getOrderQty());
                    if (!NumberUtils.isNotZero(billing.getQty())) {
                        billing.getOrderDtlBig().setQty(goodsVo.getQty());
                    }
                }

                // For any type except 63, a tap opens the full editing screen. Type 63 edits the
                // line in place through detail keyboards that take a quantity and a price for each
                // unit.
                if (type != 63) {
                    editBilling(billing);
                } else {
                    if (billing.haveData()) {
                        // The small detail is reused from the line when present, otherwise derived
                        // from the line's detail by OrderUtils. Middle and big are chosen the same
                        // way below, and these objects are what the callbacks fill.
                        final OrderDtlVo smallDtl;
                        if (billing.getOrderDtlSmall() != null) {
                            smallDtl = billing.getOrderDtlSmall();
                        } else {
                            smallDtl = OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                        }

                        //分别是3单位商品、2单位商品、1单位商品
                        if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            final OrderDtlVo centerDtl;
                            if (billing.getOrderDtlCenter() != null) {
                                centerDtl = billing.getOrderDtlCenter();
                            } else {
                                centerDtl = OrderUtils.getOrderDtlCenter(billing.getOrderDtl());
                            }
                            final OrderDtlVo bigDtl;
                            if (billing.getOrderDtlBig() != null) {
                                bigDtl = billing.getOrderDtlBig();
                            } else {
                                bigDtl = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                            }

                            // The callback shows a toast and returns false when a unit has a
                            // non-zero quantity but a zero price. Otherwise it applies the edits
                            // and returns true.
                            numberKeyboardManager.showThreeDetailsKeyboard(bigDtl, centerDtl, smallDtl, new ThreeDetailsKeyboardFragment.Callback() {
                                @Override
                                public boolean callback(String qtyBig, String priceBig, String qtyCenter, String priceCenter, String qtySmall, String priceSmall) {
                                    if (NumberUtils.isNotZero(qtyBig) && !NumberUtils.isNotZero(priceBig)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                                        return false;
                                    }
                                    if (NumberUtils.isNotZero(qtyCenter) && !NumberUtils.isNotZero(priceCenter)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_center_price_zero1));
                                        return false;
                                    }
                                    if (NumberUtils.isNotZero(qtySmall) && !NumberUtils.isNotZero(priceSmall)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                                        return false;
                                    }

                                    // For each unit, an empty quantity leaves that detail as it is
                                    // and a zero quantity removes it. Any other value fills the
                                    // detail through fillOrderDtl, which stores the price negated.
                                    if (StringUtils.isNotEmpty(qtyBig)) {
                                        if (NumberUtils.isNotZero(qtyBig)) {
                                            fillOrderDtl(bigDtl, qtyBig, priceBig);

                                            billing.setOrderDtlBig(bigDtl);
                                        } else {
                                            billing.removeOrderDtlBig();
                                        }
                                    }
                                    if (StringUtils.isNotEmpty(qtyCenter)) {
                                        if (NumberUtils.isNotZero(qtyCenter)) {
                                            fillOrderDtl(centerDtl, qtyCenter, priceCenter);

                                            billing.setOrderDtlCenter(centerDtl);
                                        } else {
                                            billing.removeOrderDtlCenter();
                                        }
                                    }
                                    if (StringUtils.isNotEmpty(qtySmall)) {
                                        // The small quantity is tested with Double.parseDouble
                                        // rather than NumberUtils.isNotZero, so the text must be
                                        // numeric at this point.
                                        if (!(Double.parseDouble(qtySmall) == 0)) {
                                            fillOrderDtl(smallDtl, qtySmall, priceSmall);

                                            billing.setOrderDtlSmall(smallDtl);
                                        } else {
                                            billing.removeOrderDtlSmall();
                                        }
                                    }
                                    // After the unit edits, the line is added when it now holds
                                    // data and is not yet listed, or removed when it holds none.
                                    // The status bar and the adapter are then redrawn.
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
                                    cartAdapter.refreshBillings(billings);
                                    return true;
                                }
                            });
                        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            // Bulk-sale goods have two units, so only the big and small details
                            // are edited. The checks and the empty, zero and other cases match the
                            // three-unit callback.
                            final OrderDtlVo bigDtl;
                            if (billing.getOrderDtlBig() != null) {
                                bigDtl = billing.getOrderDtlBig();
                            } else {
                                bigDtl = OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                            }

                            numberKeyboardManager.showDoubleDetailsKeyboard(bigDtl, smallDtl, new DoubleDetailsKeyboardFragment.Callback() {
                                @Override
                                public boolean callback(String qtyBig, String priceBig, String qtySmall, String priceSmall) {
                                    if (NumberUtils.isNotZero(qtyBig) && !NumberUtils.isNotZero(priceBig)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                                        return false;
                                    }
                                    if (NumberUtils.isNotZero(qtySmall) && !NumberUtils.isNotZero(priceSmall)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                                        return false;
                                    }

                                    if (StringUtils.isNotEmpty(qtyBig)) {
                                        if (NumberUtils.isNotZero(qtyBig)) {
                                            fillOrderDtl(bigDtl, qtyBig, priceBig);

                                            billing.setOrderDtlBig(bigDtl);
                                        } else {
                                            billing.removeOrderDtlBig();
                                        }
                                    }
                                    if (StringUtils.isNotEmpty(qtySmall)) {
                                        if (!(Double.parseDouble(qtySmall) == 0)) {
                                            fillOrderDtl(smallDtl, qtySmall, priceSmall);

                                            billing.setOrderDtlSmall(smallDtl);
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
                                    cartAdapter.refreshBillings(billings);
                                    return true;
                                }
                            });
                        } else {
                            // Single-unit goods, and goods that are not found or have no sale
                            // mode, edit only the small detail.
                            numberKeyboardManager.showDetailsKeyboard(smallDtl, new DetailsKeyboardFragment.Callback() {
                                @Override
                                public boolean callback(String qty, String price) {
                                    if (NumberUtils.isNotZero(qty) && !NumberUtils.isNotZero(price)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_goods_allowance_price_zero));
                                        return false;
                                    }
                                    if (StringUtils.isNotEmpty(qty)) {
                                        // A zero quantity drops the whole line by goods id, not
                                        // just its small detail. An empty quantity changes nothing
                                        // and also skips the redraw.
                                        if (!(Double.parseDouble(qty) == 0)) {
                                            // Same arithmetic as fillOrderDtl: quantity 3 and
                                            // price 4 give salePrice -4 and money -12.
                                            smallDtl.setSaleQty(NumberUtils.toBigDecimal(qty));
                                            smallDtl.setSalePrice(NumberUtils.toBigDecimal("-" + price));
                                            BigDecimal money = NumberUtils.multiply(smallDtl.getSalePrice(), smallDtl.getSaleQty());
                                            smallDtl.setMoney(money);

                                            billing.setOrderDtlSmall(smallDtl);
                                            if (!billings.contains(billing)) {
                                                billings.add(billing);
                                            }
                                        } else {
                                            removeBillingByGoodsId(smallDtl.getGoods());
                                        }

                                        refreshStatusBar();
                                        cartAdapter.refreshBillings(billings);
                                    }
                                    return true;
                                }
                            });
                        }
                    } else {
                        // A line without data cannot be edited inline; the tap only shows the
                        // load-failure toast.
                        ToastUtils.showShort(R.string.loading_fail);
                    }
                }
                // Runs after either branch, so any open swipe or edit state is closed when a row
                // is tapped.
                editStatusManager.cancelEdit();
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int position) {
            // Each row gets two actions, edit and repeal. position is captured when the menu is
            // created, so a handler acts on whichever line sits at that index in billings when it
            // is pressed.
            SwipeMenuItem openItem = new SwipeMenuItem(getApplication());
            // set item background
            openItem.setBackground(R.color.order_selected_text);
            // set item width
            openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            // set item title
            openItem.setTitle(R.string.edit);
            // set item title fontsize
            openItem.setTitleSize(Common.SWIPE_SIZE);
            // set item title font color
            openItem.setTitleColor(Color.WHITE);
            openItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    //编辑按钮
                    Billing billing = billings.get(position);
                    // Edit always opens the full editing screen, whatever the type.
                    editBilling(billing);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // add to menu
            menu.addMenuItem(openItem);

            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            // set item background
            deleteItem.setBackground(R.color.delete_back);
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            // set item title
            deleteItem.setTitle(R.string.repeal);
            // set item title fontsize
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            // set item title font color
            deleteItem .setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    //删除按钮
                    billings.remove(position);
                    // Removal is by index. The adapter, the size listener and the status bar are
                    // then refreshed in that order.
                    cartAdapter.refreshBillings(billings);
                    returnBillingsSize.getBillingsSize(billings);
                    refreshStatusBar();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Writes quantity, negated price and money onto a detail. Example: qty "2" and price "5.5"
     * give salePrice -5.5 and money -11.0. The price text must come in unsigned, because a minus
     * sign is put in front of it.
     */
    private void fillOrderDtl(OrderDtlVo orderDtl, String qty, String price) {
        orderDtl.setSaleQty(NumberUtils.toBigDecimal(qty));
        orderDtl.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        BigDecimal money = NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty());
        orderDtl.setMoney(money);
    }

    /**
     * Builds a bundle of the cart's shared settings and opens the editor that fits the line. The
     * request code chosen here decides which onActivityResult branch merges the result.
     */
    private void editBilling(Billing billing) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("order_goods_qty1", orderGoodsQty1);
        bundle.putSerializable("order_goods_qty2", orderGoodsQty2);
        bundle.putString("customer_id", customerId);
        bundle.putBoolean("is_truck_sale", truckSale);
        bundle.putBoolean("is_billing_return", billingReturn);
        bundle.putString("delivery_warehouse", deliveryWarehouse);
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        Record occupancy = findRecordByGoodsId(billing.getGoodsId());
        GoodsVo goodsVo = findGoods(billing.getGoodsId());
        // A big detail with a package promotion goes to the combined-promotion screen before
        // anything else, so the price-change and routing logic below is skipped.
        if (billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(billing.getOrderDtlBig().getPackagePromotion())) {
            openCombinedPromotion(billing.getOrderDtlBig());
            return;
        }
        // Price change is allowed by default when the goods, or its flag, is missing.
        if (goodsVo != null && goodsVo.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goodsVo.getEnablePriceChange());
        } else {
            bundle.putBoolean("enable_price_change", true);
        }
        bundle.putSerializable("orderType", orderType);
        bundle.putSerializable("orderStatus", orderStatus);

        // Routing order: first goods with an available period, then three-unit, then bulk, then
        // all the rest. The available-period check applies only when orderType is set and is not
        // oweGoodsOrder. That screen uses REQUEST_PLACE_ORDER_UNIT, so its result is merged by the
        // same branch as the bulk screen's.
        if ((goodsVo.getAvailablePeriod() != null) && (orderType != null && !orderType.equals(Order.Type.oweGoodsOrder))) {
            bundle.putSerializable("billing", billing);
            bundle.putSerializable("goods", goodsVo);
            bundle.putString("discount", ObjectUtils.toString(100));
            startActivityForResult(AvailablePeriodActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, type);

        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            bundle.putSerializable("billing", billing);
            bundle.putSerializable("goods", goodsVo);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(100));

            ((BaseActivity) getActivity()).startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, type);
        } else if (goodsVo != null && goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // Only the bulk-sale screen gets the whole occupancy record.
            bundle.putSerializable("billing", billing);
            bundle.putSerializable("record", occupancy);
            bundle.putSerializable("goods", goodsVo);
            bundle.putString("discount", ObjectUtils.toString(100));

            ((BaseActivity) getActivity()).startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, type);
        } else {
            // The plain editor gets the small stock detail, the gift and the sale detail as
            // separate extras instead of the whole line.
            if (occupancy != null) {
                bundle.putSerializable("order_stock_dtl", occupancy.getOrderStockDtlSmall());
            }

            if (goodsVo != null) {
                //赠品有可能是大单位
                if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    // Spare-parts goods send the small gift; every other mode sends the big gift.
                    bundle.putSerializable("gift", billing.getGiftSmall());
                } else {
                    bundle.putSerializable("gift", billing.getGiftBig());
                }
            }

            // The existing small detail is used before the big one. The goods' stock and ordered
            // quantities are copied onto it first, so the editor checks against current figures.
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
                // When the line has neither detail, a new one is built. It comes from the
                // occupancy's small stock detail when there is one. Otherwise it is a big detail
                // for entire-sale goods or a small one for the rest, both derived from the line's
                // detail.
                bundle.putSerializable("order_dtl", occupancy != null && occupancy.getOrderStockDtlSmall() != null ? OrderUtils.getOrderDtlSmall(occupancy.getOrderStockDtlSmall())
                        : (goodsVo != null && (goodsVo.getSaleMode() != null)) && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? OrderUtils.getOrderDtlBig(billing.getOrderDtl()) : OrderUtils.getOrderDtlSmall(billing.getOrderDtl()));
            }
            if (goodsVo != null) {
                bundle.putSerializable("saleMode", goodsVo.getSaleMode());
            }
            bundle.putSerializable("goods", goodsVo);
            ((BaseActivity) getActivity()).startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, type);
        }
    }

    //打开组合促销
    private void openCombinedPromotion(OrderDtlVo orderDtl) {
        // Copies the goods' current ordered and stock quantities onto the detail before sending
        // it. The result comes back under COMBINED_PROMOTION_ORDER, where a zero quantity removes
        // the detail.
        Bundle bundle = new Bundle();

        GoodsVo goodsVo = findGoods(orderDtl.getGoods());
        if (orderDtl != null && goodsVo != null) {
            orderDtl.setOrderQty(goodsVo.getOrderQty());
            orderDtl.setQty(goodsVo.getQty());
        }
        bundle.putSerializable("order_dtl", orderDtl);
        bundle.putBoolean("is_truck_sale", truckSale);
        bundle.putBoolean("is_billing_return", billingReturn);
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        bundle.putString("delivery_warehouse", deliveryWarehouse);

        ((BaseActivity) getActivity()).startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, Common.COMBINED_PROMOTION_ORDER, type);
    }

    /**
     * Linear scan by id; returns null when goodsVos is unset or nothing matches.
     */
    private GoodsVo findGoods(String goodsId) {
        if (goodsVos != null) {
            for (GoodsVo goods : goodsVos) {
                if (StringUtils.equals(goods.getId(), goodsId)) {
                    return goods;
                }
            }
        }

        return null;
    }

    /**
     * Removes only the first matching line and returns straight after, so the for-each loop never
     * continues over a list it has just changed. A null id removes nothing.
     */
    private void removeBillingByGoodsId(String goodsId) {
        if (goodsId != null) {
            for (Billing billing : billings) {
                if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                    billings.remove(billing);
                    return;
                }
            }
        }
    }

    /**
     * Returns null for null or empty records as well as for no match.
     */
    private Record findRecordByGoodsId(String goodsId) {
        if (CollectionUtils.isNotEmpty(records)) {
            for (Record occupancy : records) {
                if (StringUtils.equals(occupancy.getGoodsId(), goodsId)) {
                    return occupancy;
                }
            }
        }

        return null;
    }

    private void initClickListeners(View fragmentView) {
        // The finish and sort buttons all go to onClick; the back key is wired separately by
        // showBackKey.
        setViewClickListener(R.id.tv_finish, fragmentView, this);
        setViewClickListener(R.id.ob_order, fragmentView, this);
        setViewClickListener(R.id.ob_billing_time, fragmentView, this);
        setViewClickListener(R.id.ob_price, fragmentView, this);
        setViewClickListener(R.id.ob_number, fragmentView, this);
        setViewClickListener(R.id.ob_money, fragmentView, this);
    }

    /**
     * Clears the shared list in place, so the host also sees it empty. The size listener must
     * already be registered, because it is called without a check.
     */
    public void refreshShoppingCar() {
        if (CollectionUtils.isNotEmpty(billings)) {
            billings.clear();
        }
        cartAdapter.refreshBillings(billings);
        returnBillingsSize.getBillingsSize(billings);
        refreshStatusBar();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Any click first closes swipe or edit state.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.iv_back:
                // Back and finish both hide the fragment. They differ only in the flag passed to
                // the host callback.
                if (callback != null) {
                    callback.callback(false);
                }
                hideFragment(true);
                break;
            case R.id.tv_finish:
                if (callback != null) {
                    callback.callback(true);
                }
                hideFragment(true);
                break;
            case R.id.ob_order:
                // The animation helper is created on the first press and then reused, still bound
                // to that first button.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // The only other views registered here are the sort buttons. Any non-OrderButton
                // view falls through without effect.
                if (view instanceof OrderButton) {
                    onOrderButtonSelected((OrderButton) view);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Starts with creation date ascending and marks that button checked, so a later press on it
     * takes the descending branch of onOrderButtonSelected.
     */
    private void initOrderSorting(View view) {
        OrderButton billingTimeBtn = (OrderButton) view.findViewById(R.id.ob_billing_time);
        billingTimeBtn.orderSelectOn(R.mipmap.arrow_asc);
        billingTimeBtn.setChecked(true);
        selectedOrderButton = billingTimeBtn;
        mTag = sortTagForButton(R.id.ob_billing_time);
        orderDirection = FieldOrder.Direction.asc;
        //排序
        cartAdapter.notifyDataSetChanged(orderBillings(mTag, orderDirection));

    }

    /**
     * A checked button sorts descending and an unchecked one ascending; whether the check state
     * flips on a click is left to OrderButton. The previous button's arrow is turned off only when
     * a different button is pressed.
     */
    private void onOrderButtonSelected(OrderButton orderButton) {
        mTag = sortTagForButton(orderButton.getId());
        int arrowRes;
        if (orderButton.isChecked()) {
            arrowRes = R.mipmap.arrow_desc;
            orderDirection = FieldOrder.Direction.desc;
        } else {
            arrowRes = R.mipmap.arrow_asc;
            orderDirection = FieldOrder.Direction.asc;
        }
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(arrowRes);
        selectedOrderButton = orderButton;
        //排序
        cartAdapter.notifyDataSetChanged(orderBillings(mTag, orderDirection));
    }

    /**
     * An unknown id gives an empty tag. The comparator then sets no values and returns 0 for every
     * pair, so the stable Collections.sort leaves the order as it was.
     */
    private String sortTagForButton(int id) {
        String tag = "";
        switch (id) {
            case R.id.ob_money:
                tag = "money";
                break;
            case R.id.ob_billing_time:
                tag = "order_create_date";
                break;
            case R.id.ob_number:
                tag = "sal_qty";
                break;
            case R.id.ob_price:
                tag = "sal_price";
                break;
        }
        return tag;
    }

    /**
     * Sorts billings in place, scrolls the list view back to the top and returns the same list
     * object. The list view must already exist.
     */
    public List<Billing> orderBillings(final String tag, final FieldOrder.Direction sortDirection) {
        Collections.sort(billings, new Comparator<Billing>() {

            @Override
            public int compare(Billing billing1, Billing billing2) {
                Comparable sortValue1 = null;
                Comparable sortValue2 = null;
                if ("order_create_date".equals(tag)) {
                    sortValue1 = billing1.getCreateDate();
                    sortValue2 = billing2.getCreateDate();
                } else if ("sal_price".equals(tag)) {
                    // For price and quantity, the big unit is used when present, else the small
                    // one. A line with neither gets null and compares as equal to any other line.
                    if (billing1.getOrderDtlBig() != null) {
                        sortValue1 = billing1.getBigSalePrice();
                    } else if (billing1.getOrderDtlSmall() != null) {
                        sortValue1 = billing1.getSmallSalePrice();
                    }

                    if (billing2.getOrderDtlBig() != null) {
                        sortValue2 = billing2.getBigSalePrice();
                    } else if (billing2.getOrderDtlSmall() != null) {
                        sortValue2 = billing2.getSmallSalePrice();
                    }
                } else if ("sal_qty".equals(tag)) {
                    if (billing1.getOrderDtlBig() != null) {
                        sortValue1 = billing1.getBigSaleQty();
                    } else if (billing1.getOrderDtlSmall() != null) {
                        sortValue1 = billing1.getSmallSaleQty();
                    }

                    if (billing2.getOrderDtlBig() != null) {
                        sortValue2 = billing2.getBigSaleQty();
                    } else if (billing2.getOrderDtlSmall() != null) {
                        sortValue2 = billing2.getSmallSaleQty();
                    }
                } else if ("money".equals(tag)) {
                    sortValue1 = billing1.getMoney();
                    sortValue2 = billing2.getMoney();
                }

                // This is the only call, and it passes isSpecial as false, so Collator is never
                // used and values compare through compareTo.
                return compareValues(sortValue1, sortValue2, sortDirection, false);
            }

            private int compareValues(Comparable leftValue, Comparable rightValue, FieldOrder.Direction sortDirection, boolean isSpecial) {
                int ret = 0;
                // A null on either side makes the pair equal. An exception from compareTo is
                // printed and also leaves 0.
                if (leftValue != null && rightValue != null) {
                    try {
                        if (isSpecial) {
                            Collator cmp = Collator.getInstance();
                            ret = cmp.compare(leftValue, rightValue);
                        } else {
                            ret = leftValue.compareTo(rightValue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Descending only negates the result: compareTo returning -1 becomes 1.
                    if (FieldOrder.Direction.desc.equals(sortDirection)) {
                        ret = 0 - ret;
                    }
                }
                return ret;
            }

        });
        listView.setSelection(0);
        return billings;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with data are merged. The adapter is notified at the end in every case,
        // including a cancel.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                OrderDtlVo orderDtlBig = null;
                OrderDtlVo orderGift = null;
                switch (requestCode) {
                    case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
                        // The returned line replaces every listed line with the same goods id and
                        // is appended at the end of the list. A returned line without data leaves
                        // the list as it was.
                        showLoading();
                        Billing billling1 = (Billing) data.getSerializableExtra("billing");
                        if (billling1 != null && billling1.haveData()) {
                            Iterator<Billing> iterator1 = billings.iterator();
                            while (iterator1.hasNext()) {
                                Billing b = iterator1.next();
                                if (StringUtils.equals(b.getGoodsId(), billling1.getGoodsId())) {
                                    iterator1.remove();
                                }
                            }
                            billings.add(billling1);
                        }
                        cartAdapter.refreshBillings(billings);
                        calculateTotal();
                        refreshView();
                        dismissLoading();
                        break;

                    case Common.COMBINED_PROMOTION_ORDER:
                        // A zero sale quantity removes the detail, any other value updates it. A
                        // missing saleMode extra keeps the earlier saleMode, which setOrderDtl
                        // then uses to choose the slot.
                        orderDtlBig = (OrderDtlVo) data.getSerializableExtra("order_dtl");

                        if (orderDtlBig != null && orderDtlBig.getSaleQty() != null) {
                            if (!(orderDtlBig.getSaleQty().doubleValue() == 0)) {
                                Goods.SaleMode tempSaleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (tempSaleMode != null) {
                                    saleMode = tempSaleMode;
                                }
                                setOrderDtl(orderDtlBig);
                            } else {
                                removeOrderDtl(orderDtlBig);
                            }
                        }
                        cartAdapter.notifyDataSetChanged();
                        break;

                    case Common.REQUEST_PLACE_ORDER:
                        orderDtlBig = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                        // The gift is merged before the sale detail, and both read the same
                        // saleMode extra, so the detail uses the mode the gift set.
                        orderGift = (OrderDtlVo) data.getSerializableExtra("gift");
                        if (orderGift != null && orderGift.getSaleQty() != null) {

                            if (!(orderGift.getSaleQty().doubleValue() == 0)) {
                                Goods.SaleMode tempSaleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (tempSaleMode != null) {
                                    saleMode = tempSaleMode;
                                }

                                setGift(orderGift);
                            } else {
                                removeGift(orderGift);
                            }
                        }

                        if (orderDtlBig != null && orderDtlBig.getSaleQty() != null) {
                            if (!(orderDtlBig.getSaleQty().doubleValue() == 0)) {
                                Goods.SaleMode tempSaleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (tempSaleMode != null) {
                                    saleMode = tempSaleMode;
                                }

                                setOrderDtl(orderDtlBig);
                            } else {
                                removeOrderDtl(orderDtlBig);
                            }
                        }
                        cartAdapter.notifyDataSetChanged();
                        break;

                    case Common.SCANNIN_GREQUEST_CODE:
                        // The scanner returns the code under "result". The lookup then continues
                        // asynchronously in loadGoodsByCode.
                        String code = data.getStringExtra("result");
                        loadGoodsByCode(code);
                        break;

                    case Common.REQUEST_PLACE_ORDER_UNIT:
                        showLoading();
                        Billing billling = (Billing) data.getSerializableExtra("billing");
                        if (billling != null && billling.haveData()) {
                            Iterator<Billing> iterator1 = billings.iterator();
                            while (iterator1.hasNext()) {
                                Billing b = iterator1.next();
                                if (StringUtils.equals(b.getGoodsId(), billling.getGoodsId())) {
                                    iterator1.remove();
                                }
                            }
                            billings.add(billling);
                        }
                        cartAdapter.refreshBillings(billings);
                        calculateTotal();
                        refreshView();
                        dismissLoading();
                        break;

                    default:
                        break;
                }
            }
        }
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * Puts a returned gift into the line for its goods, or into a new line appended to the list.
     * Spare-parts mode uses the small gift slot, any other mode the big one. Only an append
     * redraws the adapter here; the caller notifies it afterwards.
     */
    private void setGift(OrderDtlVo orderDtlSmall) {
        Billing b1 = findBillingByGoodsId(orderDtlSmall.getGoods());
        if (b1 != null) {
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                b1.setGiftSmall(orderDtlSmall);
            } else {
                b1.setGiftBig(orderDtlSmall);
            }
        } else {
            Billing b = new Billing();
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                b.setGiftSmall(orderDtlSmall);
            } else {
                b.setGiftBig(orderDtlSmall);
            }
            billings.add(b);
            cartAdapter.refreshBillings(billings);
        }
    }

    /**
     * The line leaves the list only when its removeGift() returns true. A goods id without a line
     * does nothing.
     */
    private void removeGift(OrderDtlVo orderDtlSmall) {
        Billing b1 = findBillingByGoodsId(orderDtlSmall.getGoods());
        if (b1 != null) {
            if (b1.removeGift()) {
                billings.remove(b1);
                cartAdapter.refreshBillings(billings);
            }
        }
    }

    /**
     * Compares through the constant, so a null saleMode puts the detail into the big slot. Totals
     * and the view are refreshed on both the update and the append path.
     */
    private void setOrderDtl(OrderDtlVo orderDtl) {
        Billing b1 = findBillingByGoodsId(orderDtl.getGoods());
        if (b1 != null) {
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                b1.setOrderDtlSmall(orderDtl);
            } else {
                b1.setOrderDtlBig(orderDtl);
            }
        } else {
            Billing b = new Billing();
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                b.setOrderDtlSmall(orderDtl);
            } else {
                b.setOrderDtlBig(orderDtl);
            }
            billings.add(b);
            cartAdapter.refreshBillings(billings);
        }
        calculateTotal();
        refreshView();
    }

    /**
     * The line leaves the list only when its removeOrderDtl() returns false. Totals and the view
     * are refreshed either way.
     */
    private void removeOrderDtl(OrderDtlVo orderDtl) {
        Billing b1 = findBillingByGoodsId(orderDtl.getGoods());
        if (b1 != null) {
            if (!b1.removeOrderDtl()) {
                billings.remove(b1);
                cartAdapter.refreshBillings(billings);
            }
        }
        calculateTotal();
        refreshView();
    }

    /**
     * Looks up goods by the scanned code for the order's customer and delivery warehouse. One
     * match opens its editor directly, several open a chooser, and none shows a toast.
     * dismissLoading runs at the end of the callback whatever the outcome.
     */
    private void loadGoodsByCode(final String code) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(getActivity(), order.getCustomer(), order.getDeliveryWarehouse(), GoodsSelectType.all, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                // A status other than 0 goes to AsyncTaskUtils.handleMessage. Its error callback
                // shows the message.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<GoodsVo> goodses = result.getGoodses();
                        if (CollectionUtils.isNotEmpty(goodses)) {
                            if (goodses.size() > 1) {
                                // With several matches, the chosen goods sets saleMode before
                                // addGoods, just as on the single-match path.
                                BillingSelectGoodsManager manger = new BillingSelectGoodsManager(getActivity());
                                manger.show(new SelectGoodsFragment.SelectGoodsCallback() {
                                    @Override
                                    public boolean callback(GoodsVo goodsVo) {
                                        if (goodsVo != null) {
                                            saleMode = goodsVo.getSaleMode();
                                            addGoods(goodsVo);
                                        }
                                        return true;
                                    }
                                }, goodses);
                            } else {
                                editStatusManager.cancelEdit();
                                GoodsVo goodsVo = goodses.get(0);
                                saleMode = goodsVo.getSaleMode();
                                addGoods(goodsVo);
                            }
                        } else {
                            ToastUtils.showShort(R.string.not_code);
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }

                dismissLoading();
            }

            private void showLoadError(String message) {
                ToastUtils.showLong(message);
            }
        });
        task.execute();
    }

    public void setOrder(OrderVo order) {
        this.order = order;
    }

    //添加单个商品
    private void addGoods(GoodsVo goodsVo) {
        // Opens the editor for the cart line that already holds this goods. Package-promotion
        // goods go to the combined-promotion screen with the line's detail; all others go to
        // editBilling.
        final String goodsId = goodsVo.getId();
        Record occupancy = findRecordByGoodsId(goodsId);

        Billing billling = findBillingByGoodsId(goodsId);
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
            //打开组合促销
            openCombinedPromotion(billling.getOrderDtl());
        } else {
            editBilling(billling);
        }
    }

    /**
     * 单单位数字键盘
     */
    private void showNumverKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // The inline keyboard is used only when the line has neither an available sale detail nor
        // an available gift; otherwise the full editing screen opens. Entire-sale goods edit the
        // big quantity and unit, all other modes the small ones.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            BigDecimal qty = BigDecimal.ZERO;
            String unit = null;
            if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                qty = billing.getBigSaleQty();
                unit = billing.getLuUnit();
            } else {
                qty = billing.getSmallSaleQty();
                unit = billing.getUnit();
            }
            numberKeyboardManager.show(truckSale, qty, unit, goodsVo.getId(), order.getId(), deliveryWarehouse, new NumberKeyboardFragment.Callback() {
                @Override
                public boolean callback(String sel, String price) {
                    // The keyboard's second value can hold grouping commas, which are stripped
                    // before parsing: "1,200" becomes "1200".
                    if (StringUtils.isNotEmpty(price)) {
                        price = price.replace(",", "");
                    }
                    if (StringUtils.isNotEmpty(sel)) {
                        // An empty entry changes nothing. A zero entry passes the line to
                        // removeBilling.
                        if (!NumberUtils.isNotZero(sel)) {
                            removeBilling(billing);
                        } else {
                            // Unless the line's commonType is 41, a positive quantity needs a
                            // non-zero price on the detail for the goods' sale mode. Goods whose
                            // mode is neither entire nor spare-parts are always rejected at this
                            // point.
                            if (billing.getCommonType() != 41) {
                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                    if (billing == null || (billing.getOrderDtlBig() == null || !NumberUtils.isNotZero(billing.getOrderDtlBig().getSalePrice()))) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero));
                                        return false;
                                    }
                                } else if (Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
                                    if (billing == null || (billing.getOrderDtlSmall() == null || !NumberUtils.isNotZero(billing.getOrderDtlSmall().getSalePrice()))) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero));
                                        return false;
                                    }
                                } else {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero));
                                    return false;
                                }
                            }

                            // orderStockQty starts from the line's own quantity. For
                            // package-promotion goods with non-zero stock, it uses the goods'
                            // stock instead.
                            double qty = NumberUtils.toDouble(sel);
                            double qtyOrder = 0;
                            double orderStockQty = NumberUtils.toDouble(billing.getQty());
                            if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion()) && NumberUtils.isNotZero(goodsVo.getQty())) {
                                orderStockQty = NumberUtils.toDouble(goodsVo.getQty());
                            }
                            // Return orders store the quantity negated and skip all stock checks:
                            // entering 3 stores -3.
                            if (BooleanUtils.isTrue(order.getIsReturn())) {
                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                    billing.setBigSaleQty(TypeUtils.toBigDecimal(-qty));
                                } else {
                                    billing.setSmallSaleQty(TypeUtils.toBigDecimal(-qty));
                                }

                            } else {
                                // For type 2, the original order quantity is added to both the
                                // stock and the sellable limit. Example: limit "10" and an
                                // original quantity of 3 give qtyOrder 13. Then 12 passes and 14
                                // is rejected, when it is not a truck sale and negative sales are
                                // not allowed.
                                if (type == 2) {
                                    if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                        orderStockQty += NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
                                        qtyOrder = NumberUtils.toDouble(price) + NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
                                    } else {
                                        orderStockQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                        qtyOrder = NumberUtils.toDouble(price) + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                    }
                                } else {
                                    qtyOrder = NumberUtils.toDouble(price);
                                }
                                // No limit is checked for oweGoodsOrder.
                                if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                    // Here the keyboard's second value is read as the sellable
                                    // quantity limit, not as a money price. The check is skipped
                                    // when that value is empty, and for type 2, which is checked
                                    // against qtyOrder below.
                                    if (type != 2 && !truckSale && !allowSaleNegativeInventory && (StringUtils.isNotEmpty(price)) && qty > NumberUtils.toDouble(price)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }

                                    // Truck sales compare with orderStockQty rather than with the
                                    // keyboard's value.
                                    if (truckSale && !allowNegativeInventory && qty > orderStockQty) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }

                                    if (!truckSale && !allowSaleNegativeInventory && (StringUtils.isNotEmpty(price)) && qty > qtyOrder) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }

                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                    billing.setBigSaleQty(NumberUtils.toBigDecimal(sel));
                                } else {
                                    billing.setSmallSaleQty(NumberUtils.toBigDecimal(sel));
                                }
                            }

                            // addBilling appends the line when it is new and recalculates the
                            // order total.
                            addBilling(billing);
                        }
                        cartAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });
        } else {
            editBilling(billing);
        }
    }


    /**
     * 双单位数字键盘
     *
     * @param goodsVo
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // Same gate as the single keyboard. The details come from the line when present or are
        // built from the goods. The callback captures them and apply changes them, so the edits
        // land on these objects.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            final OrderDtlVo bigDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo smallDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

            numberKeyboardManager.showDoubleKeyboard(truckSale, goodsVo.getId(), order.getId(), deliveryWarehouse, goodsVo.getLuQty(), bigDtl, smallDtl, new DoubleKeyboardFragment.Callback() {
                @Override
                public boolean callback(String qtyLuUnit, String qtySMallUnit, String totalSelectGoodsNum) {
                    if (StringUtils.isNotEmpty(totalSelectGoodsNum)) {
                        totalSelectGoodsNum = totalSelectGoodsNum.replace(",", "");
                    }
                    // All-empty input does nothing. Input that is all zero passes the line to
                    // removeBilling.
                    if (StringUtils.isNotEmpty(qtyLuUnit) || StringUtils.isNotEmpty(qtySMallUnit)) {
                        if (NumberUtils.isNotZero(qtyLuUnit) || NumberUtils.isNotZero(qtySMallUnit)) {

                            if (billing.getCommonType() != 41) {
                                if (NumberUtils.isNotZero(qtyLuUnit) && !NumberUtils.isNotZero(bigDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
                                    return false;
                                }
                                if (NumberUtils.isNotZero(qtySMallUnit) && !NumberUtils.isNotZero(smallDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero));
                                    return false;
                                }
                            }

                            // Small units per big unit. It falls back to 1 when zero, so
                            // divideAndRemainder never divides by zero.
                            BigDecimal qty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                            if (!NumberUtils.isNotZero(qty)) {
                                qty = BigDecimal.ONE;
                            }

                            //双单位下按下键盘的“<->”,整单位的数量包含了散单位数量的整数部分，散单位为散单位数量除以整单位换算数量的余数
                            String istriggle = qtyLuUnit;
                            String isChange = qtySMallUnit;

                            if (billingGoodsQuantityChange && NumberUtils.isNotZero(qtySMallUnit)) {

                                // Example: big "1" and small "25" with 12 per big. 25 divided by
                                // 12 gives [2, 1], so the entry becomes big 3, small 1. Without
                                // the flag, or with a zero small entry, the values pass through as
                                // typed.
                                BigDecimal[] arr = NumberUtils.toBigDecimal(qtySMallUnit).divideAndRemainder(qty);
                                //获取整单位的数量
                                istriggle = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qtyLuUnit), arr[0]));

                                //获取散单位的数量
                                isChange = ObjectUtils.toString(arr[1]);
                            }


                            // Return orders apply negated amounts without stock checks.
                            if (BooleanUtils.isTrue(order.getIsReturn())) {
                                apply(NumberUtils.toMinusBigDecimal(istriggle), NumberUtils.toMinusBigDecimal(isChange));
                            } else {
                                BigDecimal luUnit = NumberUtils.toBigDecimal(istriggle);
                                BigDecimal mallUnit = NumberUtils.toBigDecimal(isChange);

                                BigDecimal total = NumberUtils.toBigDecimal(totalSelectGoodsNum);
                                // sum adds the two entries as typed, while goodsNum below converts
                                // them to small units. Example: big 1 and small 5 with 12 per big
                                // give sum 6 and goodsNum 17.
                                BigDecimal sum = NumberUtils.add(luUnit, mallUnit);
                                //库存默认为散单位库存
                                BigDecimal itemStore = OrderUtils.getOrderDtlSmall(goodsVo).getQty();

                                //商品总数
                                double goodsNum = NumberUtils.add(NumberUtils.multiply(luUnit, qty), mallUnit).doubleValue();

                                double inventory = NumberUtils.toDouble(itemStore);
                                //订货总数
                                double sumTotal = NumberUtils.toDouble(total);

                                // Type 2 is checked only below, with the original order's quantity added.
                                if (type != 2 && !order.getType().equals(Order.Type.oweGoodsOrder)) {
                                    // These first checks are skipped for type 2. They compare sum
                                    // with the keyboard's total limit, or, for truck sales, with
                                    // the goods' small-unit stock.
                                    if ((StringUtils.isNotEmpty(totalSelectGoodsNum)) && (!truckSale) && (!allowSaleNegativeInventory) && (NumberUtils.toDouble(sum) > NumberUtils.toDouble(total))) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }

                                    if (truckSale && !allowNegativeInventory && NumberUtils.toDouble(sum) > NumberUtils.toDouble(itemStore)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }
                                }


                                //验证的时候加上原始订单的数量
                                if (type == 2) {
                                    // For type 2 only this second pair of checks applies, with the
                                    // original order quantity added to both stock and limit.
                                    inventory += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                    sumTotal += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                }

                                if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                    if (truckSale && !allowNegativeInventory && (goodsNum > inventory)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }

                                    if ((StringUtils.isNotEmpty(totalSelectGoodsNum)) && (!truckSale) && (!allowSaleNegativeInventory) && (goodsNum > sumTotal)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }
                                apply(luUnit, mallUnit);
                            }
                        } else {
                            removeBilling(billing);
                        }
                        cartAdapter.notifyDataSetChanged();
                    }
                    return true;
                }

                // The discount rate comes from the big detail, else the small detail, else 100. A
                // non-zero amount sets its detail on the line and a zero removes it. The line is
                // then added to or removed from the list depending on whether a detail or gift
                // remains.
                private void apply(BigDecimal luUnit, BigDecimal mallUnit) {
                    BigDecimal discountRate = new BigDecimal(100);
                    if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getDiscountRate())) {
                        discountRate = bigDtl.getDiscountRate();
                    } else if (smallDtl != null && NumberUtils.isNotZero(smallDtl.getDiscountRate())) {
                        discountRate = smallDtl.getDiscountRate();
                    }
                    if (NumberUtils.isNotZero(luUnit)) {
                        bigDtl.setSaleQty(luUnit);
                        bigDtl.setDiscountRate(discountRate);
                        billing.setOrderDtlBig(bigDtl);
                    } else {
                        billing.removeOrderDtlBig();
                    }
                    if (NumberUtils.isNotZero(mallUnit)) {
                        smallDtl.setSaleQty(mallUnit);
                        smallDtl.setDiscountRate(discountRate);
                        billing.setOrderDtlSmall(smallDtl);
                    } else {
                        billing.removeOrderDtlSmall();
                    }

                    if (billing.haveOrderDtl() || billing.haveGift()) {
                        addBilling(billing);
                    } else {
                        removeBillingByGoodsId(billing.getGoodsId());
                    }

                }
            });
        } else {
            editBilling(billing);
        }
    }

    /**
     * 3单位数字键盘
     *
     * @param goodsVo
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // Same gate as the single keyboard. The three details are taken from the line or built
        // from the goods, then changed in place by apply.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {

            final OrderDtlVo bigDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo centerDtl = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
            final OrderDtlVo smallDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);

            numberKeyboardManager.showThreeKeyboard(truckSale, goodsVo.getId(), order.getId(), deliveryWarehouse, goodsVo.getLuQty(), goodsVo.getMidQty(), bigDtl, centerDtl, smallDtl, new ThreeKeyboardFragment.Callback() {
                @Override
                public boolean callback(String qtyLuUnit, String qtyMiddleUnit, String qtySMallUnit, String totalSelectGoodsNum) {
                    if (StringUtils.isNotEmpty(totalSelectGoodsNum)) {
                        totalSelectGoodsNum = totalSelectGoodsNum.replace(",", "");
                    }
                    if (StringUtils.isNotEmpty(qtyLuUnit) || StringUtils.isNotEmpty(qtyMiddleUnit) || StringUtils.isNotEmpty(qtySMallUnit)) {
                        if (NumberUtils.isNotZero(qtyLuUnit) || NumberUtils.isNotZero(qtyMiddleUnit) || NumberUtils.isNotZero(qtySMallUnit)) {
                            if (billing.getCommonType() != 41) {
                                if (NumberUtils.isNotZero(qtyLuUnit) && !NumberUtils.isNotZero(bigDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
                                    return false;
                                }
                                if (NumberUtils.isNotZero(qtyMiddleUnit) && !NumberUtils.isNotZero(centerDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_center_price_zero));
                                    return false;
                                }
                                if (NumberUtils.isNotZero(qtySMallUnit) && !NumberUtils.isNotZero(smallDtl.getSalePrice())) {
                                    ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero));
                                    return false;
                                }
                            }
                            // Small units per big and per middle unit. Each defaults to 1 when
                            // zero, so the divisions below cannot divide by zero.
                            BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                            BigDecimal midQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                            if (!NumberUtils.isNotZero(luQty)) {
                                luQty = BigDecimal.ONE;
                            }
                            if (!NumberUtils.isNotZero(midQty)) {
                                midQty = BigDecimal.ONE;
                            }

                            //三单位下按下键盘的“<->”,把全部数量折成散单位后重新分到整、中、散单位
                            String istriggle = qtyLuUnit;
                            String isChange = qtyMiddleUnit;
                            String lis = qtySMallUnit;
                            if (billingGoodsQuantityChange && NumberUtils.isNotZero(qtySMallUnit)) {
                                // Example: big 1, middle 2, small 7 with 24 per big and 6 per
                                // middle total 24 + 12 + 7 = 43 small. 43 divided by 24 is 1
                                // remainder 19, and 19 divided by 6 is 3 remainder 1, giving big
                                // 1, middle 3, small 1.
                                BigDecimal bigNumber = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(qtyLuUnit)) {
                                    bigNumber = NumberUtils.multiply(NumberUtils.toBigDecimal(qtyLuUnit), luQty);
                                }
                                if (NumberUtils.isNotZero(qtyMiddleUnit)) {
                                    bigNumber = NumberUtils.add(bigNumber, NumberUtils.multiply(NumberUtils.toBigDecimal(qtyMiddleUnit), midQty));
                                }
                                if (NumberUtils.isNotZero(qtySMallUnit)) {
                                    bigNumber = NumberUtils.add(bigNumber, NumberUtils.toBigDecimal(qtySMallUnit));
                                }


                                //获取整单位的数量
                                BigDecimal[] bigNumbers = bigNumber.divideAndRemainder(luQty);

                                //获取中单位的数量
                                BigDecimal[] centerNumbers = bigNumbers[1].divideAndRemainder(midQty);

                                istriggle = ObjectUtils.toString(bigNumbers[0]);
                                isChange = ObjectUtils.toString(centerNumbers[0]);
                                lis = ObjectUtils.toString(centerNumbers[1]);
                            }

                            int commonType = billing.getCommonType();
                            // A commonType of 1, or neither commonType nor type equal to 41, takes
                            // the checked positive path. Otherwise the amounts are applied negated
                            // without stock checks.
                            if (commonType == 1 || (commonType != 41 && type != 41)) {
                                BigDecimal luUnit = NumberUtils.toBigDecimal(istriggle);
                                BigDecimal middleUnit = NumberUtils.toBigDecimal(isChange);
                                BigDecimal mallUnit = NumberUtils.toBigDecimal(lis);

                                BigDecimal total = NumberUtils.toBigDecimal(totalSelectGoodsNum);
                                // Unlike the double keyboard, sum here is already converted to
                                // small units, so it equals goodsNum.
                                BigDecimal sum = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(luUnit, luQty), NumberUtils.multiply(middleUnit, midQty)), mallUnit);

                                //库存默认为散单位库存
                                BigDecimal itemStore = OrderUtils.getOrderDtlSmall(goodsVo).getQty();
                                double goodsNum = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(luUnit, luQty), NumberUtils.multiply(middleUnit, midQty)), mallUnit).doubleValue();
                                double inventory = NumberUtils.toDouble(itemStore);
                                //订货总数
                                double sumTotal = NumberUtils.toDouble(total);

                                // Type 2 is checked only below, with the original order's quantity added.
                                if (type != 2 && !order.getType().equals(Order.Type.oweGoodsOrder)) {
                                    if ((StringUtils.isNotEmpty(totalSelectGoodsNum)) && (!truckSale) && (!allowSaleNegativeInventory) && (NumberUtils.toDouble(sum) > NumberUtils.toDouble(total))) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                    if (truckSale && !allowNegativeInventory && NumberUtils.toDouble(sum) > NumberUtils.toDouble(itemStore)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }
                                }

                                //验证的时候加上原始订单的数量
                                if (type == 2) {
                                    // For type 2 only this second pair of checks applies, with the
                                    // original order quantity added to both stock and limit.
                                    inventory += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                    sumTotal += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                }

                                if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                    if (truckSale && !allowNegativeInventory && (goodsNum > inventory)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }

                                    if ((StringUtils.isNotEmpty(totalSelectGoodsNum)) && (!truckSale) && (!allowSaleNegativeInventory) && (goodsNum > sumTotal)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }

                                apply(luUnit, middleUnit, mallUnit);
                            } else {
                                apply(NumberUtils.toMinusBigDecimal(istriggle), NumberUtils.toMinusBigDecimal(isChange), NumberUtils.toMinusBigDecimal(lis));
                            }
                        } else {
                            removeBilling(billing);
                        }
                        cartAdapter.notifyDataSetChanged();
                    }
                    return true;
                }

                // The discount rate is taken from big, then middle, then small, else 100. The same
                // rate is written to each unit that gets set.
                private void apply(BigDecimal luUnit, BigDecimal middleUnit, BigDecimal mallUnit) {
                    BigDecimal discountRate = new BigDecimal(100);
                    if (bigDtl != null && NumberUtils.isNotZero(bigDtl.getDiscountRate())) {
                        discountRate = bigDtl.getDiscountRate();
                    } else if (centerDtl != null && NumberUtils.isNotZero(centerDtl.getDiscountRate())) {
                        discountRate = centerDtl.getDiscountRate();
                    } else if (smallDtl != null && NumberUtils.isNotZero(smallDtl.getDiscountRate())) {
                        discountRate = smallDtl.getDiscountRate();
                    }
                    if (NumberUtils.isNotZero(luUnit)) {
                        bigDtl.setSaleQty(luUnit);
                        bigDtl.setDiscountRate(discountRate);
                        billing.setOrderDtlBig(bigDtl);
                    } else {
                        billing.removeOrderDtlBig();
                    }
                    if (NumberUtils.isNotZero(middleUnit)) {
                        centerDtl.setSaleQty(middleUnit);
                        centerDtl.setDiscountRate(discountRate);
                        billing.setOrderDtlCenter(centerDtl);
                    } else {
                        billing.removeOrderDtlCenter();
                    }
                    if (NumberUtils.isNotZero(mallUnit)) {
                        smallDtl.setSaleQty(mallUnit);
                        smallDtl.setDiscountRate(discountRate);
                        billing.setOrderDtlSmall(smallDtl);
                    } else {
                        billing.removeOrderDtlSmall();
                    }

                    if (billing.haveOrderDtl() || billing.haveGift()) {
                        addBilling(billing);
                    } else {
                        removeBillingByGoodsId(billing.getGoodsId());
                    }
                }
            });
        } else {
            editBilling(billing);
        }
    }

    /**
     * contains() keeps the line from being appended twice. calculateTotal then updates the order
     * and redraws the status bar.
     */
    private void addBilling(Billing billing) {
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        cartAdapter.refreshBillings(billings);
        calculateTotal();
    }

    /**
     * A null line only triggers the refreshes. The line leaves the list, with totals recalculated,
     * only when its removeOrderDtl() returns false. The adapter, the size listener and the status
     * bar are refreshed in every case.
     */
    private void removeBilling(Billing billing) {
        if (billing != null) {
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
                calculateTotal();
            }
        }
        cartAdapter.refreshBillings(billings);
        returnBillingsSize.getBillingsSize(billings);
        refreshStatusBar();
    }

    /**
     * Sums money only over lines with a sale detail, so gift-only lines add nothing. The rounded
     * sum is written to both total and receivable money before the status bar is redrawn. A null
     * list leaves the order untouched.
     */
    private void calculateTotal() {
        if (billings != null) {
            BigDecimal moneyGold = BigDecimal.ZERO;
            for (Billing billing : billings) {
                if (billing.haveOrderDtl()) {
                    moneyGold = NumberUtils.add(moneyGold, billing.getMoney());
                }
            }
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(moneyGold));
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(moneyGold));
            refreshStatusBar();
        }
    }

    /**
     * Registers the removal listener; despite the name, it returns nothing.
     */
    public void getBillingsSize(ReturnBillingsSize returnBillingsSize) {
        this.returnBillingsSize = returnBillingsSize;
    }

    /**
     * Shows the given list in the adapter without changing billings.
     */
    public void setSearchBilling(List<Billing> list) {
        cartAdapter.refreshBillings(list);
    }

    /**
     * Must be called before the view is built, because initAdapter, the first status bar and the
     * first sort read this list.
     */
    public void setBillings(List<Billing> billings) {
        this.billings = billings;
    }

    public void setRecords(List<Record> occupancies) {
        this.records = occupancies;
    }

    public void setGoodsVos(List<GoodsVo> goodsVos) {
        this.goodsVos = goodsVos;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Reports a cancel to the host without hiding the fragment.
     */
    public void cancel() {
        if (callback != null) {
            callback.callback(false);
        }
    }

    /**
     * Redraws from billings; use it after the host changes the shared list outside this class.
     */
    public void refreshView() {
        cartAdapter.refreshBillings(billings);
        refreshStatusBar();
    }

    public void setOrderGoodsQty2(OrderUtils.OrderGoodsQty orderGoodsQty2) {
        this.orderGoodsQty2 = orderGoodsQty2;
    }

    public void setOrderGoodsQty1(OrderUtils.OrderGoodsQty orderGoodsQty1) {
        this.orderGoodsQty1 = orderGoodsQty1;
    }

    public void setBillingGoodsQuantityChange(boolean billingGoodsQuantityChange) {
        this.billingGoodsQuantityChange = billingGoodsQuantityChange;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public void setAllowSaleNegativeInventory(boolean allowSaleNegativeInventory) {
        this.allowSaleNegativeInventory = allowSaleNegativeInventory;
    }

    public void setAllowNegativeInventory(boolean allowNegativeInventory) {
        this.allowNegativeInventory = allowNegativeInventory;
    }

    public void setBillingReturn(boolean billingReturn) {
        this.billingReturn = billingReturn;
    }

    public void setOrderStatus(Order.Status orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderType(Order.Type orderType) {
        this.orderType = orderType;
    }

    public void setTrucSale(boolean truckSale) {
        this.truckSale = truckSale;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        /**
         * 追踪fragment页面加载
         */
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        /**
         * 追踪fragment页面pause
         */
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        /**
         * 追踪fragment页面resume
         */
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.order.ShoppingCartFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.order.ShoppingCartFragment");
    }

    @Override
    public void onStart() {
        /**
         * 追踪fragment页面start
         */
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.order.ShoppingCartFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.order.ShoppingCartFragment");
    }

    /**
     * Receives the current list after a line is removed or the cart is cleared.
     */
    public interface ReturnBillingsSize {
        void getBillingsSize(List<Billing> billings);
    }

    /**
     * The argument is true when the user finished and false when the user backed out or cancel()
     * was called.
     */
    public interface Callback {
        boolean callback(boolean callback);
    }
}
