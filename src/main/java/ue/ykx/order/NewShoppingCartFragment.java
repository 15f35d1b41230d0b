/*
 * Shows and edits the shopping cart of a new checkout screen as a swipeable list of Billing rows,
 * with totals in a status bar. The host must hand in the cart list, goods, customer, orders and
 * flags through the setters before the view is created, because the adapter and list view are
 * built only when billings is already set. Taps on a row or its quantity area either open an
 * in-place number keyboard that has one, two or three unit levels, or start an editor activity.
 * Editor results come back through onActivityResult and are merged into the same list.
 * lastCommonType, set just before an editor starts, picks which row a result lands on. The
 * billings list is shared by reference with the host, so every add, remove, clear and sort here is
 * also seen by the host.
 */
package ue.ykx.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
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
import ue.core.bas.entity.Customer;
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
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 新结算界面的购物车fragment
 *
 */
public class NewShoppingCartFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Row adapter for the cart. Every method that calls it needs billings to have been set before
     * onCreateView, since only then is it created. notifyDataSetChanged(list) is given the list to
     * show, which is how setSearchBilling displays search results and how the sort shows its
     * order.
     */
    CommonAdapter<Billing> cartAdapter;
    /**
     * Cart rows, held by reference to the host's list and changed in place. A row is identified by
     * goods id plus commonType, so one goods can have a sale row (1) and a return row (41) at the
     * same time.
     */
    List<Billing> billings;
    /**
     * Goods catalog, searched linearly by findGoods. Row binding and the editors read the found
     * goods directly, so every row's goods id has to be present here.
     */
    private List<GoodsVo> goodsVos;
    /**
     * Stock records, read only through findRecordByGoodsId.
     */
    private List<Record> records;
    private List<GoodsVo> selectedGoodsList;
    /**
     * Sale order used for rows of commonType 1 and as the default for other types; replaced when a
     * cancelled editor returns an "add_order" extra.
     */
    private OrderVo addOrderVo;
    /**
     * Return order used for rows of commonType 41; replaced when a cancelled editor returns a
     * "return_order" extra.
     */
    private OrderVo returnOrderVo;
    private String customerId;
    /**
     * Put into the editor bundle only when both this and orderGoodsQty2 are non-null.
     */
    private OrderUtils.OrderGoodsQty orderGoodsQty1;
    private OrderUtils.OrderGoodsQty orderGoodsQty2;
    private Customer customer;
    /**
     * Sale mode of the goods last edited or scanned. setGift, removeGift and setOrderDtl read it
     * to decide whether a detail goes into the small slot (spare-parts sales) or the big slot
     * (anything else). setGift and removeGift call equals on it, so it must be set before they
     * run.
     */
    private Goods.SaleMode saleMode;
    /**
     * When true, the keyboards check quantities against the available figure, unless
     * allowNegativeInventory is on.
     */
    private boolean truckSale;
    private boolean allowNegativeInventory;
    /**
     * When false and not a truck sale, the keyboards reject quantities above the stock figure
     * returned by the keyboard.
     */
    private boolean allowSaleNegativeInventory;
    private Order.Type orderType;
    private boolean showGoodsFormat;
    private String deliveryWarehouse;
    /**
     * When true, the two- and three-level keyboards carry surplus small units up into the larger
     * levels before saving.
     */
    private boolean billingQuantityChange;
    private NumberKeyboardManager numberKeyboardManager;
    /**
     * Discount as a percentage (for example 90), applied by applyDiscount to displayed prices and
     * stored as the discount rate on details the keyboards save. Null or a value not above zero
     * leaves prices unchanged.
     */
    private BigDecimal discount;
    /**
     * Host callback, invoked only by cancel, with false.
     */
    private Callback resultCallback;

    private TextView entryNumText;
    private TextView totalText;
    private TextView amountText;
    private View orderLayout;
    private PullToRefreshSwipeMenuListView listView;
    private OrderButton orderButton;
    private String mTag;//标识排序方式:
    // 按时间：order_create_date
    // 按金额：money
    // 按数量：sal_qty
    // 按单价：sal_price
    private FieldOrder.Direction sortDirection;//标识排序升降，asc升序，desc降序
    private ReturnBillings returnBillings;
    /**
     * Listener told the current list after a swipe delete, a full clear or removeBillingIfEmpty.
     * It must be set before any of these run.
     */
    private ReturnBillingsSize returnBillingsSize;
    /**
     * Rebuilt on every keyword search; the cart itself is not filtered.
     */
    private List<Billing> searchResults;
    private boolean billingReturn;


    /**
     * When true, each keyboard adds the goods' earlier order quantity to the limits before
     * comparing, so a line being edited is not blocked by its own previous quantity.
     */
    private boolean isUpdate = false;

    /**
     * Exists only when billings was set at view creation. The row-tap listener checks it for null;
     * the single-match scan path calls it directly.
     */
    private EditStatusManager editStatusManager;
    /**
     * 类型
     */
    private int operationType;
    /**
     * Row type the last editor was opened for; defaults to 1 (sale). findBilling matches only rows
     * of this type, so an editor result updates the row it came from and not another row of the
     * same goods.
     */
    private int lastCommonType = 1;
    /**
     * In row binding, 22 picks the small price and unit unless the goods sell whole units; any
     * other value picks the large price and unit unless the goods sell spare parts.
     */
    private int priceMode = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_cart_new, container, false);
        // Builds all views before the fragment shows; see initViews for the order it needs.
        initViews(view);
        return view;
    }

    /**
     * The order matters. The status texts are found before the first totals refresh. The adapter
     * exists before the list view takes it. EditStatusManager needs the list view. initOrderButton
     * sorts only when an adapter exists. With billings null, the status bar, list and edit manager
     * stay unset.
     */
    private void initViews(View view) {

        numberKeyboardManager = new NumberKeyboardManager(getActivity());
        // Read from the "user" preferences, default false.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_show_the_goods_format", false);
        bindStatusViews(view);
        bindOrderLayout(view);
        if (billings != null) {
            initAdapter();
            initListView(view);
            editStatusManager = new EditStatusManager(getActivity(), view, listView);
        }
        setClickListeners(view);
        initOrderButton(view);
    }


    private void bindStatusViews(View view) {
        entryNumText = (TextView) view.findViewById(R.id.txt_set_entry_num);
        totalText = (TextView) view.findViewById(R.id.txt_total);
        amountText = (TextView) view.findViewById(R.id.txt_amount);
        refreshStatusBar();
    }

    /**
     * Sums money and the big, center and small sale and gift quantities over rows that have a
     * detail or a gift. It rounds the money with saveDecimalPoint, then counts the same rows for
     * the entry number. Rows with neither are left out of both, so the count always matches the
     * summed rows.
     */
    public void refreshStatusBar() {
        // A null cart leaves the status texts unchanged. An empty one shows zeros.
        if (billings != null) {
            BigDecimal money = BigDecimal.ZERO;
            BigDecimal small = BigDecimal.ZERO;
            BigDecimal center = BigDecimal.ZERO;
            BigDecimal big = BigDecimal.ZERO;
            // Sale and gift quantities are added into the same level total, so 2 sold plus 1 given
            // at the big level shows as 3.
            for (Billing billing : billings) {
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    money = NumberUtils.add(money, billing.getMoney());
                    big = NumberUtils.add(big, billing.getBigSaleQty());
                    big = NumberUtils.add((big), billing.getBigGiftQty());
                    center = NumberUtils.add(center, billing.getCenterSaleQty());
                    center = NumberUtils.add(center, billing.getCenterGiftQty());
                    small = NumberUtils.add(small, billing.getSmallSaleQty());
                    small = NumberUtils.add(small, billing.getSmallGiftQty());
                }
            }
            money = FieldLengthLimit.saveDecimalPoint(money);
            //计算合计数
            int count = 0;
            // Same condition as the summing loop. With 5 rows of which 2 are empty, the entry
            // count is 3.
            for (Billing billing : billings) {
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    count = count + 1;
                }
            }
            // The quantity text always shows the big and small parts; the center part appears only
            // when its total is nonzero. With big 3, center 0 and small 5, the center segment is
            // left out.
            entryNumText.setText(String.valueOf(count));
            //计算金额
            totalText.setText(ObjectUtils.toString("整:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(big)
                    + (NumberUtils.isNotZero(center) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(center) : "")
                    + " 散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(small)
            ));
            amountText.setText(NumberFormatUtils.formatToGroupDecimal(money));
        }
    }




    /*
     * 底部单据日期，单价，数量，金额
     **/
    private void bindOrderLayout(View view) {
        orderLayout = view.findViewById(R.id.layout_order);
    }


    /*
     * 条件查询
     * */
    public List<Billing> searchForKeyword(String text) {
        // Case-sensitive substring match on goods name, in list order, into a fresh list. Empty
        // text matches every row, since String.contains("") is true. The adapter is not touched;
        // the caller passes the result to setSearchBilling.
        searchResults = new ArrayList<Billing>();
        for (Billing billing : billings) {
            if (billing.getGoodsName().contains(text)) {
                searchResults.add(billing);
            }
        }
        return searchResults;
    }

    private void initAdapter() {
        cartAdapter = new CommonAdapter<Billing>(getActivity(), billings, R.layout.item_cart_new) {
            // Binds one row. Rows with an order detail show sale price and money on the selected
            // background. Other rows show the list price with unit, the gift layout and zero
            // money. Type-specific labels and colors follow, then bindQuantityViews, which can
            // override the earlier price, visibility and background settings.
            @Override
            public void convert(int position, ViewHolder holder, final Billing billing) {
                // A null row is left unbound, so the view keeps whatever it showed before.
                if (billing != null) {
                    if (billing.haveOrderDtl()) {
                        //赠送数量
                        if (billing.haveGift()) {
                            // A row with both a detail and a gift shows the gift line; a
                            // detail-only row hides it.
                            holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                            holder.setText(R.id.txt_gift, billing.getGiftNumText());
                        } else {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        }
                        //下单数量
                        holder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());
                        // Only types 1 (gray) and 41 (delete color) recolor the quantity text; any
                        // other type leaves its color untouched.
                        switch (billing.getCommonType()) {
                            case 1: {
                                holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_text);
                                break;
                            }
                            case 41: {
                                holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                                break;
                            }
                        }
                        //单价,金额
                            holder.setText(R.id.txt_price, billing.getSalePrice(getActivity()));
                            holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(billing.getMoney()));
                            holder.setBackground(R.id.layout_item, R.color.selected_order);
                    } else {
                        //售价
                        holder.setPrice(R.id.txt_price, billing.getPrice());
                        // Builds "price, yuan string, /unit"; the slash part is added only when
                        // the row has a unit.
                        holder.append(R.id.txt_price, getString(R.string.yuan));
                        if (StringUtils.isNotEmpty(billing.getUnit())) {
                            holder.append(R.id.txt_price, "/" + billing.getUnit());
                        }
                        holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                        //赠送数量
                        holder.setText(R.id.txt_gift, billing.getGiftNumText());
                        //下单数量
                        holder.setText(R.id.txt_bind_num, "0");
                            holder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());
                        switch (billing.getCommonType()){
                            case 1:{
                                holder.newSetTextColor(R.id.txt_bind_num,R.color.gray_text); //灰色
                                break;
                            }
                            case 41: {
                                holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                                break;
                            }
                        }
                        holder.setBackground(R.id.layout_item, R.color.gift_order);
                        holder.setText(R.id.txt_money, new BigDecimal(0));
                    }
                    //品名
                    holder.setText(R.id.txt_goods_name, billing.getGoodsName());
                    switch (billing.getCommonType()) {
                        case 1:
                            holder.newSetTextColor(R.id.txt_goods_name, R.color.gray_text);
                            break;
                        case 41:
                            holder.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
                            break;
                    }
                    //条码/规格
                    String text = "";
                    // Barcode is preferred over code. When a spec also exists a slash is appended
                    // here and the spec goes into its own view, so "A1" with spec "500g" reads
                    // "A1/" then "500g".
                    if (StringUtils.isNotEmpty(billing.getBarcode())) {
                        text = billing.getBarcode();
                    } else {
                        text = billing.getCode();
                    }
                    if (StringUtils.isNotEmpty(text) && StringUtils.isNotEmpty(billing.getSpec())) {
                        holder.setText(R.id.txt_barcode, StringUtils.isEmpty(text) ? "" : text + "/");
                    } else {
                        holder.setText(R.id.txt_barcode, StringUtils.isEmpty(text) ? "" : text);
                    }
                    holder.setText(R.id.txt_spec, StringUtils.isEmpty(billing.getSpec()) ? "" : billing.getSpec());

                    // Labels the quantity caption per type: sale and return rows get their own
                    // caption and color, and type 63 relabels the price caption as an allowance.
                    if (billing.getCommonType() == 1) {
                        if (billing.getCommonType() == 1) {
                            holder.setText(R.id.tv_bind_num, R.string.bind_num_colon2);//下单
                            holder.newSetTextColor(R.id.tv_bind_num, R.color.gray_text);
                        }
                    }
                    if (billing.getCommonType() == 41) {
                        holder.setText(R.id.tv_bind_num, R.string.return_num);//退货数量
                        holder.newSetTextColor(R.id.tv_bind_num, R.color.delete_back);
                    }
                    if (billing.getCommonType() == 63) {
	                    holder.setText(R.id.tv_price, R.string.allowance_price_colon);//补贴金额
                    }

                    // The row's goods must be found in goodsVos, because its sale mode and prices
                    // are read right away.
                    final GoodsVo goodsVo = findGoods(billing.getGoodsId());
                    BigDecimal price = BigDecimal.ZERO;
                    String unit;
                    // Picks the price and unit shown for rows without a detail. With priceMode 22,
                    // whole-unit goods show the large price and unit, and others the small ones.
                    // Otherwise spare-parts goods show the small ones and others the large ones.
                    // Goods with no sale mode show the small price, and the large unit only when
                    // they have a package promotion.
                    if (goodsVo.getSaleMode() != null) {
                        if (priceMode == 22){
                            price = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuPrice() : goodsVo.getPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuUnit() : goodsVo.getUnit();
                        }else {
                            price = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo.getLuPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                        }
                    } else {
                        price = goodsVo.getPrice();
                        unit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                    }
                    // The price is discounted before display, so price 10 with discount 90 shows
                    // 9.
                    bindQuantityViews(holder, billing.getGoodsId(), applyDiscount(price), unit, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()), billing);

                    // Tapping the quantity area runs this per row. With operationType 2 it first
                    // copies the goods' quantity into the detail of the level the sale mode edits:
                    // center for three-unit, big for whole-unit, small otherwise. Then it opens
                    // the three-, two- or one-level keyboard by sale mode.
                    holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoodsVo goodsVo = findGoods(billing.getGoodsId());
                            if (goodsVo != null) {
                                if (Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode())) {
                                    if (operationType == 2) {
                                        if (billing.getOrderDtlCenter() != null) {
                                            billing.getOrderDtlCenter().setQty(goodsVo.getQty());
                                        }
                                    }
                                } else if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                    if (operationType == 2) {
                                        if (billing.getOrderDtlBig() != null) {
                                            billing.getOrderDtlBig().setQty(goodsVo.getQty());
                                        }
                                    }
                                } else {
                                    if (operationType == 2) {
                                        if (billing.getOrderDtlSmall() != null) {
                                            billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                                        }
                                    }
                                }
                                if (Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode())) {
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (Goods.SaleMode.bulkSales.equals(goodsVo.getSaleMode())) {
                                    showDoubleKeyboard(billing, goodsVo);
                                } else {
                                    showNumverKeyboard(billing, goodsVo);
                                }
                            }
                        }
                    });
                }
            }




            // Fills the second gift line and the per-level quantity texts. Rows with a detail show
            // each present level's count, the discounted sale price and level colors. Rows without
            // a detail show "0" and the list price. The background and name color are set last,
            // after all other settings.
            private void bindQuantityViews(ViewHolder holder, String goodsId, final BigDecimal price, String unit, boolean havePromotion, Billing billing) {
                //中派赠和大派赠
                if (billing.haveGift()) {
                    // The text is cleared first, then big, center and small gift texts are
                    // appended in that order, so only the present levels appear.
                    holder.setVisibility(R.id.layout_gift2, View.VISIBLE);
                    holder.setText(R.id.txt_gift2, "");
                    if (billing.getGiftBig() != null) {
                        holder.setText(R.id.txt_gift2, OrderUtils.getNumText(billing.getGiftBig()));
                    }
                    if (billing.getGiftCenter() != null) {
                        holder.append(R.id.txt_gift2, OrderUtils.getNumText(billing.getGiftCenter()));
                    }
                    if (billing.getGiftSmall() != null) {
                        holder.append(R.id.txt_gift2, OrderUtils.getNumText(billing.getGiftSmall()));
                    }
                } else {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                }
                // With a detail, a level's count view is shown only when that level exists. When
                // big is present together with center or small, the second gift line is hidden.
                if (billing.haveOrderDtl()) {
                    //单价
                        holder.setText(R.id.txt_price, billing.getSalePrice(getActivity(),discount, havePromotion));
                    //下单小派
                    if (billing.getOrderDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    //下单中派
                    if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    //下单大派
                    if (billing.getOrderDtlBig() != null) {
                        // Big present: a missing center or small level has its view hidden. Center
                        // but no big: big is hidden, and small is hidden when absent. Neither big
                        // nor center: both are hidden and only small can show.
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (billing.getOrderDtlCenter() != null) {
                            holder.setVisibility(R.id.layout_gift2, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }

                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift2, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
                    } else if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null) {
                            holder.setVisibility(R.id.layout_gift2, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_big, View.GONE);
                        }

                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift2, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                    } else {
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    // A gift-only row hides the "0" small count; a row with neither detail nor
                    // gift shows it in gray.
                    if (billing.haveGift()) {
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small,getResources().getColor(R.color.common_gray_text));
                    //单价
                    if (havePromotion) {
                        // Promotion goods show the plain price text in gray. Other goods get an
                        // underlined price from formatPriceText in the report color, which signals
                        // the price can be tapped.
                        String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(
                                price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        holder.setText(R.id.txt_price, StringUtils.isNotEmpty(unit) ?
                                priceText + "/" + unit : priceText);
                        holder.setText(R.id.tv_price, R.string.price_colon);//单价
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price,getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, formatPriceText(price, unit));
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price,getResources().getColor(R.color.report_num02));
                    }
                }

                setItemBackground(holder, billing);//设置item背景色
                setNameTextColor(holder, billing);//设置品名颜色
            }

            // Builds the price formatted to the unit-price scale, then the yuan string, then
            // "/unit" when a unit is given. The result is wrapped in <u> tags and parsed by
            // Html.fromHtml so it renders underlined.
            private Spanned formatPriceText(BigDecimal price, String unitText) {
                StringBuilder builder = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(
                        price, FieldLengthLimit.UNIT_PRICE_SCALE));
                builder.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unitText)) {
                    builder.append("/");
                    builder.append(unitText);
                }
                return Html.fromHtml("<u>" + builder.toString() + "</u>");
            }


            // Detail rows get the selected color. Gift-only rows and return rows without a detail
            // get the gift color. Any other row gets the selector drawable, which overrides the
            // background convert set earlier.
            private void setItemBackground(ViewHolder holder, Billing billing) {
                if (billing.haveOrderDtl()) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else {
                    if (billing.haveGift() || (billing.getCommonType() == 41)) {
                        holder.setBackground(R.id.layout_item, R.color.gift_order);
                    } else {
                        holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                    }
                }
            }

            // Only return rows (41) are recolored, across name, quantity and caption. Because this
            // runs last in binding, it wins over the earlier per-type colors.
            private void setNameTextColor(ViewHolder holder, Billing billing) {
                switch (billing.getCommonType()) {
                    case 41: {
                        holder.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
                        holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                        holder.newSetTextColor(R.id.tv_bind_num, R.color.delete_back);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Returns the first row whose goods id equals the given id and whose type equals
     * lastCommonType, or null. If a sale row and a return row of goods G both exist and
     * lastCommonType is 41, only the return row matches.
     */
    private Billing findBilling(String goodsId) {
        for (Billing billing : billings) {
            // 相同商品，且类型相同的情况下，不能够复合，一条数据
            if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == lastCommonType) {
                return billing;
            }
        }
        return null;
    }

    /**
     * Pull-to-refresh is disabled; the list only lists, scrolls to top, opens rows on tap and
     * offers swipe actions.
     */
    private void initListView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_cart);
        listView.setAdapter(cartAdapter);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setMenuCreator(mSwipeMenuCreator);
    }


    /**
     * Outside mode 63, a tap opens the promotion editor for goods with a package promotion and the
     * normal editor for everything else. In mode 63 it edits the row in place with detail
     * keyboards whose prices are stored negated. After any tap an edit in progress is cancelled.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes billings directly, so the adapter must be showing the full list
            // and not search results.
            final Billing billing = billings.get(position);
            if (operationType != 63) {
                GoodsVo goodsVo = findGoods(billing.getGoodsId());
                if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                    openPromotionEditor(billing);
                } else {
                    openBillingEditor(billing);
                }
            } else {
                // Rows without data only get a load-failure toast.
                if (billing.haveData()) {
                    final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() :
                            OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                    if (billing.getSaleMode() != null && billing.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {

                    } else if (billing.getSaleMode() == null || !billing.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        // Sale mode null or not bulk: one-level detail keyboard on the small
                        // detail, which is taken from the row or built from its order detail.
                        numberKeyboardManager.showDetailsKeyboard(orderDtlSmall, new DetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String qty, String price) {
                                if (StringUtils.isNotEmpty(qty)) {
                                    // A zero quantity removes this row from the cart instead of
                                    // saving a zero-quantity detail.
                                    if (Double.parseDouble(qty) != 0) {
                                        // Price "3" with quantity "4" stores sale price -3 and
                                        // money -12.
                                        orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(qty));
                                        orderDtlSmall.setSalePrice(NumberUtils.toBigDecimal("-" + price));
                                        final BigDecimal money = NumberUtils.multiply(orderDtlSmall.getSalePrice(), orderDtlSmall.getSaleQty());
                                        orderDtlSmall.setMoney(money);
                                        billing.setOrderDtlSmall(orderDtlSmall);
                                        // The row is added back if it had been removed, so an
                                        // edited row always ends up in the cart.
                                        if (!billings.contains(billing)) {
                                            billings.add(billing);
                                        }
                                    } else {
                                        removeBilling(billing);
                                    }
                                    refreshStatusBar();
                                    cartAdapter.notifyDataSetChanged(billings);
                                }
                                return true;
                            }
                        });
                    } else {
                        // Bulk goods: two-level detail keyboard. An empty quantity leaves that
                        // level untouched, and zero removes it. The row is removed only when no
                        // data remains after both levels.
                        OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() :
                                OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                        numberKeyboardManager.showDoubleDetailsKeyboard(orderDtlBig, orderDtlSmall, new DoubleDetailsKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String orderDtlBigQty, String orderDtlBigPrice, String orderDtlSmallQty, String orderDtlSmallPrice) {
                                if (StringUtils.isNotEmpty(orderDtlBigQty)) {
                                    if (NumberUtils.isNotZero(orderDtlBigQty)) {
                                        updateOrderDtl(orderDtlBig, orderDtlBigQty, orderDtlBigPrice);
                                        billing.setOrderDtlBig(orderDtlBig);
                                    } else {
                                        billing.removeOrderDtlBig();
                                    }
                                }
                                if (StringUtils.isNotEmpty(orderDtlSmallQty)) {
                                    if (Double.parseDouble(orderDtlSmallQty) != 0) {
                                        updateOrderDtl(orderDtlSmall, orderDtlSmallQty, orderDtlSmallPrice);
                                        billing.setOrderDtlSmall(orderDtlSmall);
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
                                cartAdapter.notifyDataSetChanged(billings);
                                return true;
                            }
                        });
                    }
                } else {
                    ToastUtils.showShort(R.string.loading_fail);
                }
            }
            // Any row tap ends an edit in progress.
            if (editStatusManager != null) {
                editStatusManager.cancelEdit();
            }
        }

    };

    /**
     * Stores the quantity, the negated price and their product; price "2.5" with quantity "4"
     * gives sale price -2.5 and money -10.
     */
    private void updateOrderDtl(OrderDtlVo orderDtl, String salQty, String price) {
        orderDtl.setSaleQty(NumberUtils.toBigDecimal(salQty));
        orderDtl.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        orderDtl.setMoney(NumberUtils.multiply(orderDtl.getSalePrice(), orderDtl.getSaleQty()));
    }




    /**
     * Builds the editor bundle and starts one of four editors. Goods with an available period
     * (except on owe-goods orders) go to the period editor. Three-unit goods go to the three-unit
     * editor, and bulk goods to the unit editor. Everything else goes to the single-detail editor
     * with the detail and gift. The request code passed decides how onActivityResult merges the
     * result.
     */
    private void openBillingEditor(Billing billing) {
        GoodsVo goodsVo = findGoods(billing.getGoodsId());
        OrderVo orderVo = new OrderVo();
        // Only sale (1) and return (41) rows have an order of their own. Rows of any other type
        // fall back to the sale order, as in the keyboards.
        switch (billing.getCommonType()) {
            // Only the chosen order's type and status go into the bundle.
            case 1:
                orderVo = addOrderVo;
                break;
            case 41:
                orderVo = returnOrderVo;
                break;
            default:
                orderVo = addOrderVo;
                break;
        }
        Bundle bundle = new Bundle();
	    // The return flag is passed only in operation type 2.
	    if (operationType == 2) {
		    bundle.putBoolean("is_billing_return", billingReturn);
	    }
        if (orderGoodsQty1 != null && orderGoodsQty2 != null) {
            bundle.putSerializable("order_goods_qty1", orderGoodsQty1);
            bundle.putSerializable("order_goods_qty2", orderGoodsQty2);
        }
        bundle.putBoolean("is_truck_sale", truckSale);
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        // customer must be set before any editor opens, since its id and delivery warehouse are
        // read here.
        bundle.putString("customer_id", customer.getId());
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());
        // A goods with no price-change flag is treated as allowing price changes.
        if(goodsVo.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goodsVo.getEnablePriceChange());
        } else {
            bundle.putBoolean("enable_price_change", true);
        }
        bundle.putSerializable("orderType", orderVo.getType());
        bundle.putSerializable("orderStatus", orderVo.getStatus());
        lastCommonType = billing.getCommonType(); //记录启动添加界面的来源，以便在回调中正确显示结果
        // This editor gets the fixed discount string "100" and no detail; the others get the field
        // discount.
        if (goodsVo.getAvailablePeriod() != null && orderType != null && !orderType.equals(Order.Type.oweGoodsOrder)) {
            bundle.putSerializable("billing", billing);
            bundle.putSerializable("goods", goodsVo);
            bundle.putString("discount", ObjectUtils.toString(100));
            startActivityForResult(AvailablePeriodActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, billing.getCommonType());
        } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            bundle.putSerializable("goods", goodsVo);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(discount));
            startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, billing.getCommonType());
        } else if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            bundle.putSerializable("record", null);
            bundle.putSerializable("goods", goodsVo);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(discount));
            startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, billing.getCommonType());
        } else {
            // The gift passed follows the sale mode: spare parts use the small gift, others the
            // big gift.
            if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());
            }
            OrderDtlVo vo;
            // An existing small detail is preferred, then an existing big detail, which also gets
            // the current discount rate. Without either, a new detail is built from the goods at
            // the level the sale mode uses. In operation type 2 the existing detail first takes
            // the goods' quantity and order quantity.
            if (billing.getOrderDtlSmall() != null) {
                if (operationType == 2) {
                    billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                    billing.getOrderDtlSmall().setOrderQty(goodsVo.getOrderQty());
                }
                vo = billing.getOrderDtlSmall();
                bundle.putSerializable("order_dtl", vo);
            } else if (billing.getOrderDtlBig() != null) {
                if (operationType == 2) {
                    billing.getOrderDtlBig().setQty(goodsVo.getQty());
                    billing.getOrderDtlBig().setOrderQty(goodsVo.getOrderQty());
                }
                billing.getOrderDtlBig().setDiscountRate(discount);
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                if (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    vo = OrderUtils.getOrderDtlSmall(goodsVo);
                    vo.setDiscountRate(discount);
                    bundle.putSerializable("order_dtl", vo);
                } else {
                    vo = OrderUtils.getOrderDtlBig(goodsVo);
                    vo.setDiscountRate(discount);
                    bundle.putSerializable("order_dtl", vo);
                }
            }
            // Remembered so the returned detail and gift go into the matching small or big slot.
            saleMode = goodsVo.getSaleMode();
            bundle.putSerializable("saleMode", saleMode);
            bundle.putSerializable("goods", goodsVo);
            startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, billing.getCommonType());
        }
    }


    /**
     * Linear search; the first goods with an equal id wins, and null comes back when none matches.
     */
    private GoodsVo findGoods(String goodsId) {
        for (GoodsVo goodsVo : goodsVos) {
            if (StringUtils.equals(goodsVo.getId(), goodsId)) {
                return goodsVo;
            }
        }
        return null;
    }

    /**
     * Removes the first row with this goods id, whatever its type. The break is needed, because
     * continuing a for-each loop after remove would throw ConcurrentModificationException.
     */
    private void removeBillingByGoodsId(String id) {
        if (id != null) {
            for (Billing billing : billings) {
                if (StringUtils.equals(billing.getGoodsId(), id)) {
                    billings.remove(billing);
                    break;
                }
            }
        }
    }

    /**
     * Removes by equals, at most one occurrence.
     */
    private void removeBilling(Billing billing) {
        if (billings.contains(billing)) {
            billings.remove(billing);
        }
    }

    /**
     * A null or empty record list, or no match, returns null.
     */
    private Record findRecordByGoodsId(String goodsId) {
        if (CollectionUtils.isNotEmpty(records)) {
            for (Record record : records) {
                if (StringUtils.equals(record.getGoodsId(), goodsId)) {
                    return record;
                }
            }
        }
        return null;
    }


    /*
     * 设置底部单据日期，单价，数量，金额监听
     * **/
    private void setClickListeners(View view) {
        // All four bottom buttons use this fragment as their click listener.
        setViewClickListener(R.id.ob_billing_time, view, this); //单据日期
        setViewClickListener(R.id.ob_price, view, this); //单价
        setViewClickListener(R.id.ob_number, view, this); //数量
        setViewClickListener(R.id.ob_money, view, this); //金额
    }


    /**
     * Clears the shared list in place, so the host's list empties too. The adapter, the size
     * listener (with an empty list) and the zeroed totals are then refreshed.
     */
    public void refreshShoppingCar() {
        if (CollectionUtils.isNotEmpty(billings)) {
            billings.clear();
        }
        cartAdapter.notifyDataSetChanged(billings);
        returnBillingsSize.getBillingsSize(billings);
        refreshStatusBar();
    }

    @Override
    public void onClick(View v) {

    }

    /*
     * 初始化底部单据日期，单价，数量，金额布局
     * */
    private void initOrderButton(View view) {
        // Default sort is by creation date, ascending, with the ascending arrow on the date
        // button. Sorting happens here only when an adapter exists.
        OrderButton ob = (OrderButton) view.findViewById(R.id.ob_billing_time);
        ob.orderSelectOn(R.mipmap.arrow_asc);
        ob.setChecked(true);

        // 记录排序按钮
        orderButton = ob;
        // 按时间排序
        mTag = "order_create_date";
        // 默认为升序排列
        sortDirection = FieldOrder.Direction.asc;
        if (cartAdapter != null) {
            // orderBillings returns billings itself after sorting it, so the adapter is shown the
            // same list.
            cartAdapter.notifyDataSetChanged(orderBillings(mTag, sortDirection));
        }
    }


    /*底部单据日期，单价，数量，金额排序
     * */
    public List<Billing> orderBillings(final String tag, final FieldOrder.Direction sortDirection) {

        // Sorts billings in place with Collections.sort, which is stable. Date and money compare
        // directly. Price and quantity use the big level when a big detail exists, else the small
        // level. A row with neither gets null, and null compares equal to anything. An unknown tag
        // makes every pair equal, so the order stays as it was.
        Collections.sort(billings, new Comparator<Billing>() {
            @Override
            public int compare(Billing billing, Billing another) {
                Comparable billingValue = null;
                Comparable anotherValue = null;
                if ("order_create_date".equals(tag)) {
                    billingValue = billing.getCreateDate();
                    anotherValue = another.getCreateDate();
                } else if ("sal_price".equals(tag)) {
                    if (billing.getOrderDtlBig() != null) {
                        billingValue = billing.getBigSalePrice();
                    } else if (billing.getOrderDtlSmall() != null) {
                        billingValue = billing.getSmallSalePrice();
                    }
                    if (another.getOrderDtlBig() != null) {
                        anotherValue = another.getBigSalePrice();
                    } else if (another.getOrderDtlSmall() != null) {
                        anotherValue = another.getSmallSalePrice();
                    }
                } else if ("sal_qty".equals(tag)) {
                    if (billing.getOrderDtlBig() != null) {
                        billingValue = billing.getBigSaleQty();
                    } else if (billing.getOrderDtlSmall() != null) {
                        billingValue = billing.getSmallSaleQty();
                    }
                    if (another.getOrderDtlBig() != null) {
                        anotherValue = another.getBigSaleQty();
                    } else if (another.getOrderDtlSmall() != null) {
                        anotherValue = another.getSmallSaleQty();
                    }
                } else if ("money".equals(tag)) {
                    billingValue = billing.getMoney();
                    anotherValue = another.getMoney();
                }
                return compareValues(billingValue, anotherValue, sortDirection, false);
            }

            // Both values must be non-null to compare; otherwise the result is 0. A compare that
            // throws is logged and counts as equal. desc negates the result, so 5 against 8 gives
            // a negative result ascending and a positive one descending. The only call passes
            // false, so compareTo is used.
            private int compareValues(Comparable leftValue, Comparable rightValue, FieldOrder.Direction sortDirection, boolean waString) {
                int result = 0;
                if (leftValue != null && rightValue != null) {
                    try {
                        if (waString) {
                            //在字符值的情况下是需要进行本地排序规则的
                            result = Collator.getInstance().compare(leftValue, rightValue);
                        } else {
                            result = leftValue.compareTo(rightValue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (FieldOrder.Direction.desc.equals(sortDirection)) {
                        result = -result;
                    }
                }
                return result;
            }
        });
        // Jumps to the top after each sort; listView must already exist.
        listView.setSelection(0);
        return billings;
    }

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

    public void setBillingReturn(boolean billingReturn) {
        this.billingReturn = billingReturn;
    }

    public void setDeliveryWarehouse(String warehouseId) {
        this.deliveryWarehouse = warehouseId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Stores the host's list itself. It must be called before the view is created for the adapter
     * and list to exist.
     */
    public void setBillings(List<Billing> billings) {
        this.billings = billings;
    }


    /**
     * Shows the given list without replacing billings; the next refresh with billings shows the
     * whole cart again.
     */
    public void setSearchBilling(List<Billing> searchResults) {
        cartAdapter.notifyDataSetChanged(searchResults);
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public void setGoodsVos(List<GoodsVo> goodsVos) {
        this.goodsVos = goodsVos;
    }

    /**
     * See operationType for the values this code reacts to.
     */
    public void setType(int type) {
        this.operationType = type;
    }

    /**
     * See isUpdate; it widens the keyboards' stock limits by the line's earlier quantity.
     */
    public void setIsUpdata(boolean isUpdata) {
        this.isUpdate = isUpdata;
    }

    public void setOrderGoodsQty1(OrderUtils.OrderGoodsQty orderGoodsQty) {
        this.orderGoodsQty1 = orderGoodsQty;
    }

    public void setOrderGoodsQty2(OrderUtils.OrderGoodsQty orderGoodsQty) {
        this.orderGoodsQty2 = orderGoodsQty;
    }

    /**
     * Tells the host to close without updating its work table; does nothing when no callback is
     * set.
     */
    public void cancel() {
        if (resultCallback != null) {
            resultCallback.callback(false);
        }
    }


    /**
     * Rebinds with the full cart and recomputes totals, which also ends any search view.
     */
    public void refreshView() {
        cartAdapter.notifyDataSetChanged(billings);
        refreshStatusBar();
    }

    public void setCallback(Callback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setSelectedGoodsList(List<GoodsVo> selectedGoodsList) {
        this.selectedGoodsList = selectedGoodsList;
    }

    public void setCustomer(Customer currentCustomer) {
        this.customer = currentCustomer;
    }

    public void setAddOrderVo(OrderVo addOrderVo) {
        this.addOrderVo = addOrderVo;
    }

    public void setReturnOrderVo(OrderVo returnOrderVo) {
        this.returnOrderVo = returnOrderVo;
    }

    public void setBillingGoodsQuantityChange(boolean billingGoodsQuantityChange) {
        this.billingQuantityChange = billingGoodsQuantityChange;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Single host callback; cancel passes false for updateWorkTable.
     */
    public interface Callback {
        boolean callback(boolean updateWorkTable);
    }

    @Override
    public void onStart() {
        // Lifecycle calls are logged under tag "Live" and otherwise defer to the base fragment.
        Log.d("Live", "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d("Live", "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d("Live", "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d("Live", "onDestoryView");
        super.onDestroyView();
    }

    //==========================SwipMenuList===========================

    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // Each row gets two swipe actions, edit added before repeal. Their handlers capture the
        // row position at menu creation and index billings with it.
        @Override
        public void create(SwipeMenu menu, final int position) {
            SwipeMenuItem item = new SwipeMenuItem(getApplication());
            item.setBackground(R.color.delete_back);
            item.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            item.setTitle(R.string.repeal);
            item.setTitleSize(Common.SWIPE_SIZE);
            item.setTitleColor(Color.WHITE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row at the captured position, then updates the adapter, the size
                    // listener and the totals.
                    billings.remove(position);
                    cartAdapter.notifyDataSetChanged(billings);
                    returnBillingsSize.getBillingsSize(billings);
                    refreshStatusBar();
                }
            });

            SwipeMenuItem item2 = new SwipeMenuItem(getApplication());
            item2.setBackground(R.color.order_selected_text);
            item2.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            item2.setTitle(R.string.edit);
            item2.setTitleSize(Common.SWIPE_SIZE);
            item2.setTitleColor(Color.WHITE);
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit routes exactly as a row tap outside mode 63 does: promotion goods go to
                    // the promotion editor, others to the normal editor.
                    Billing billing = billings.get(position);
                    GoodsVo goodsVo = findGoods(billing.getGoodsId());
                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        openPromotionEditor(billing);
                    } else {
                        openBillingEditor(billing);
                    }
                }
            });
            menu.addMenuItem(item2);
            menu.addMenuItem(item);
        }
    };


    /**
     * Opens the combined-promotion editor on the row's big detail, or on a new big detail from the
     * goods that carries the current discount. When the detail has a package promotion and the
     * goods quantity is nonzero, the goods' order and stock quantities are copied in first. Rows
     * of type 1 or 41 pass their order's type; other types pass none.
     */
    private void openPromotionEditor(Billing billing) {
        GoodsVo goodsVo = findGoods(billing.getGoodsId());
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtlVo = null;
        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtlVo = billing.getOrderDtlBig();
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
            orderDtlVo.setDiscountRate(discount);
        }
        // The copy is skipped for a zero goods quantity, so the detail keeps its own values.
        if (orderDtlVo != null && StringUtils.isNotEmpty(orderDtlVo.getPackagePromotion()) && NumberUtils.isNotZero(goodsVo.getQty())) {
            orderDtlVo.setOrderQty(goodsVo.getOrderQty());
            orderDtlVo.setQty(goodsVo.getQty());
        }
        bundle.putSerializable("order_dtl", orderDtlVo);
        bundle.putBoolean("is_truck_sale", truckSale);
        switch (billing.getCommonType()) {
            case 1: //销售
                bundle.putSerializable("orderType", addOrderVo.getType());
                break;
            case 41: //退货
                bundle.putSerializable("orderType", returnOrderVo.getType());
                break;
        }
        lastCommonType = billing.getCommonType(); //记录启动添加界面的来源，以便在回调中正确显示结果
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowSaleNegativeInventory);
        // customer must already be set; its delivery warehouse is read.
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());
        startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, Common.COMBINED_PROMOTION_ORDER, billing.getCommonType());
    }

    /**
     * With RESULT_OK and data, the request code picks the merge path. With RESULT_CANCELED and
     * data, any returned sale or return order replaces the stored one. The adapter is notified at
     * the end whatever the outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            Billing billing = (Billing) data.getSerializableExtra("billing");//传递过来的billing
            switch (requestCode) {
                // Single-detail editor: the gift is applied first, then the detail. A zero
                // quantity removes it, and a null quantity is ignored. The returned sale mode is
                // adopted before setGift or setOrderDtl, because both read saleMode to pick the
                // small or big slot.
                case Common.REQUEST_PLACE_ORDER:
                    final OrderDtlVo vo = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo giftVo = (OrderDtlVo) data.getSerializableExtra("gift");
                    // For the gift, the sale mode is taken from the extra even when the gift
                    // quantity is zero, since removeGift also reads it.
                    if (giftVo != null) {
                        if (giftVo.getSaleQty() != null) {
                            Goods.SaleMode mode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (mode != null) {
                                saleMode = mode;
                            }
                            if (giftVo.getSaleQty().doubleValue() != 0) {
                                setGift(giftVo);
                            } else {
                                removeGift(giftVo);
                            }
                        }
                    }
                    if (vo != null) {
                        if (vo.getSaleQty() != null) {
                            if (vo.getSaleQty().doubleValue() != 0) {
                                Goods.SaleMode mode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (mode != null) {
                                    saleMode = mode;
                                }
                                setOrderDtl(vo);
                            } else {
                                removeOrderDtl(vo);
                            }
                        }
                    }
                    refreshView();
                    refreshStatusBar();
                    break;
                // Unit editor: every row with the same goods id and type as the returned billing
                // is dropped through the iterator, which avoids ConcurrentModificationException,
                // and the returned billing is appended at the end. If the list holds a sale row
                // and a return row for goods G and the result is type 41, only the return row is
                // replaced. A result with no data changes nothing.
                case Common.REQUEST_PLACE_ORDER_UNIT:
                    showLoading();
                    if (billing != null && billing.haveData()) {
                        for (Iterator<Billing> iterator = billings.iterator(); iterator.hasNext(); ) {
                            Billing item = iterator.next();
                            if (StringUtils.equals(item.getGoodsId(), billing.getGoodsId())) {
                                if (item.getCommonType() == billing.getCommonType()) {
                                    iterator.remove();
                                }
                            }
                        }
                        billings.add(billing);
                    }
                    refreshView();
                    dismissLoading();
                    break;
                // loadGoods reads the billing's commonType, so the scan result must come with a
                // "billing" extra.
                case Common.SCANNIN_GREQUEST_CODE: // 扫码添加
                    String text = data.getStringExtra("result");
                    loadGoods(text, billing);
                    break;
                // Combined-promotion editor: merged like the single-detail case, but it carries no
                // gift.
                case Common.COMBINED_PROMOTION_ORDER: //组合/优惠
                    final OrderDtlVo orderDtl = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    if (orderDtl != null) {
                        if (orderDtl.getSaleQty() != null) {
                            if (orderDtl.getSaleQty().doubleValue() != 0) {
                                Goods.SaleMode mode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (mode != null) {
                                    saleMode = mode;
                                }
                                setOrderDtl(orderDtl);
                            } else {
                                removeOrderDtl(orderDtl);
                            }
                        }
                    }
                    refreshView();
                    refreshStatusBar();
                    break;
                // Three-unit editor: same replace-and-append merge as the unit editor.
                case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
                    showLoading();
                    if (billing != null && billing.haveData()) {
                        for (Iterator<Billing> iterator = billings.iterator(); iterator.hasNext(); ) {
                            Billing item = iterator.next();
                            if (StringUtils.equals(item.getGoodsId(), billing.getGoodsId())) {
                                if (item.getCommonType() == billing.getCommonType()) {
                                    iterator.remove();
                                }
                            }
                        }
                        billings.add(billing);
                    }
                    refreshView();
                    dismissLoading();
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            OrderVo addOrderVo = (OrderVo) data.getSerializableExtra("add_order");
            OrderVo returnOrderVo = (OrderVo) data.getSerializableExtra("return_order");
            if (addOrderVo != null) {
                this.addOrderVo = addOrderVo;
            }
            if (returnOrderVo != null) {
                this.returnOrderVo = returnOrderVo;
            }
        }
        // Rebinds whatever list the adapter currently holds.
        cartAdapter.notifyDataSetChanged();
    }

    public void setInterFace(ReturnBillings returnBillingsInterface) {
        this.returnBillings = returnBillingsInterface;
    }

    /**
     * Returns the shared list itself, so callers see and can change the live cart; null when none
     * was set.
     */
    public List<Billing> getBillings() {
        if (billings != null) {
            return billings;
        }
        return null;
    }

    /**
     * Stores the listener that later receives the list after removals and clears.
     */
    public void getBillingsSize(ReturnBillingsSize returnBillingsSize) {
        this.returnBillingsSize = returnBillingsSize;
    }


    /**
     * Callback type for handing the cart list to the host.
     */
    public interface ReturnBillings {
        void returnBillings(List<Billing> billings);
    }

    /**
     * Callback type for reporting the list after rows are removed or cleared.
     */
    public interface ReturnBillingsSize {
        void getBillingsSize(List<Billing> billings);
    }


    //-----------------------------------数字--------------------------------------
    private void showNumverKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // One-level keyboard. A row that already has an available detail or gift goes to the full
        // editor instead. Otherwise the keyboard opens on the big quantity and large unit for
        // whole-unit goods, and on the small ones for all other modes.
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            openBillingEditor(billing);
            return;
        }
        BigDecimal qty = BigDecimal.ZERO;
        String unitText = "";
        if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
            qty = billing.getBigSaleQty();
            unitText = billing.getLuUnit();
        } else {
            qty = billing.getSmallSaleQty();
            unitText = billing.getUnit();
        }
        numberKeyboardManager.show(truckSale, qty, unitText, goodsVo.getId(), null, customer.getDeliveryWarehouse(),
                new NumberKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String qty, String price) {
                        // Type 41 rows use the return order; all other types use the sale order.
                        OrderVo orderVo = addOrderVo;
                        switch (billing.getCommonType()) {
                            case 1:
                                orderVo = addOrderVo;
                                break;
                            case 41:
                                orderVo = returnOrderVo;
                                break;
                        }
                        // Commas are stripped from the second keyboard value, so "1,200" becomes
                        // "1200" before it is parsed.
                        if (StringUtils.isNotEmpty(price)) {
                            price = price.replace(",", "");
                        }
                        // An empty quantity changes nothing and closes with true. Zero empties the
                        // row through removeBillingIfEmpty. A nonzero quantity is validated and
                        // saved.
                        if (StringUtils.isNotEmpty(qty)) {

                            if (NumberUtils.isNotZero(qty)) {
                                // For non-return rows this passes only when whole-unit goods have
                                // a big detail with a nonzero sale price, or spare-parts goods
                                // have a small detail with one. Every other case, including a null
                                // sale mode, shows the zero-price message and keeps the keyboard
                                // open.
                                if (billing.getCommonType() != 41) {
                                    if ((!Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) || billing == null ||
                                            (billing.getOrderDtlBig() == null || !NumberUtils.isNotZero(billing.getOrderDtlBig().getSalePrice())))
                                            && (!Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) || billing == null ||
                                            (billing.getOrderDtlSmall() == null || !NumberUtils.isNotZero(billing.getOrderDtlSmall().getSalePrice())))) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero));
                                        return false;
                                    }
                                }
                                // Quantity as a double, compared below against the limits.
                                final double qty2 = NumberUtils.toDouble(qty);

                                // The row's own quantity is the limit for truck sales. Promotion
                                // goods with a nonzero goods quantity use the goods quantity
                                // instead.
                                double availableQty = NumberUtils.toDouble(billing.getQty());//可用在售的余量
                                if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())&&NumberUtils.isNotZero(goodsVo.getQty())) {
                                    availableQty = NumberUtils.toDouble(goodsVo.getQty());
                                }

                                // On a return order the quantity is stored negated without any
                                // stock check, so 5 becomes -5.
                                if (BooleanUtils.isTrue(orderVo.getIsReturn())) {
                                    if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                        billing.setBigSaleQty(TypeUtils.toBigDecimal(-qty2));
                                    } else {
                                        billing.setSmallSaleQty(TypeUtils.toBigDecimal(-qty2));
                                    }
                                } else {
                                    double inventory = 0;
                                    // On an update, the goods' earlier order quantity at the
                                    // edited level is added to both limits. With a stock figure of
                                    // 10 and an earlier 3, entering 12 passes (12 ≤ 13) and
                                    // entering 14 is refused.
                                    if (isUpdate) {
                                        if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                            availableQty += NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
                                            inventory = NumberUtils.toDouble(price) + NumberUtils.toDouble(OrderUtils.getOrderDtlBig(goodsVo).getOrderQty());
                                        } else {
                                            availableQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                            inventory = NumberUtils.toDouble(price) + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                        }
                                    } else {
                                        inventory = NumberUtils.toDouble(price);
                                    }
                                    // Owe-goods orders skip every stock check.
                                    if (!orderVo.getType().equals(Order.Type.oweGoodsOrder)) {

                                        // In this callback the "price" string holds the stock
                                        // figure from the keyboard. That is why it is compared
                                        // with the quantity rather than used as a price. An update
                                        // is checked against inventory below instead.
                                        if (!isUpdate && StringUtils.isNotEmpty(price) && !truckSale && !allowSaleNegativeInventory && qty2 > NumberUtils.toDouble(price)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                        // Truck sales without negative stock refuse quantities
                                        // above the available quantity worked out above.
                                        if (truckSale && !allowNegativeInventory && qty2 > availableQty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                        // Runs for both new and updated lines; for new lines
                                        // inventory equals the stock figure, so it repeats the
                                        // earlier check.
                                        if (StringUtils.isNotEmpty(price) && !truckSale && !allowSaleNegativeInventory && qty2 > inventory) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    // Saved at the level the keyboard showed: big for whole-unit
                                    // goods, small otherwise.
                                    if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                        billing.setBigSaleQty(NumberUtils.toBigDecimal(qty));
                                    } else {
                                        billing.setSmallSaleQty(NumberUtils.toBigDecimal(qty));
                                    }
                                }
                                // Adds the row if missing, then refreshes the list and totals.
                                addBilling(billing);
                            } else {
                                removeBillingIfEmpty(billing);
                            }
                            cartAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                });
    }


    //-----------------------------------大小派--------------------------------------
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // Two-level keyboard for bulk goods. A row that already has an available detail or gift
        // goes to the full editor. Otherwise the row's big and small details are used, or new ones
        // built from the goods. These are the same objects the callback updates and saves.
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            openBillingEditor(billing);
            return;
        }
        OrderDtlVo orderDtlBigTemp = null;
        OrderDtlVo orderDtlSmallTemp = null;

        if (billing.getOrderDtlBig() != null) {
            orderDtlBigTemp = billing.getOrderDtlBig();
        } else {
            orderDtlBigTemp = OrderUtils.getOrderDtlBig(goodsVo);
        }
        if (billing.getOrderDtlSmall() != null) {
            orderDtlSmallTemp = billing.getOrderDtlSmall();
        } else {
            orderDtlSmallTemp = OrderUtils.getOrderDtlSmall(goodsVo);
        }
        final OrderDtlVo orderDtlBig = orderDtlBigTemp;
        final OrderDtlVo orderDtlSmall = orderDtlSmallTemp;
        numberKeyboardManager.showDoubleKeyboard(truckSale, goodsVo.getId(), null, customer.getDeliveryWarehouse(), goodsVo.getLuQty(), orderDtlBig, orderDtlSmall, new DoubleKeyboardFragment.Callback() {
            @Override
            public boolean callback(String qtyBig, String qtySmall, String price) {
                // Type 41 rows use the return order, others the sale order; the choice decides
                // negation and checks below.
                OrderVo orderVo = addOrderVo;
                switch (billing.getCommonType()) {
                    case 1:
                        orderVo = addOrderVo;
                        break;
                    case 41:
                        orderVo = returnOrderVo;
                        break;
                }
                if (StringUtils.isNotEmpty(price)) {
                    price = price.replace(",", "");
                }
                // Both values empty changes nothing. Both zero empties the row. Otherwise each
                // nonzero level must have a nonzero sale price on a non-return row, checked big
                // first.
                if (StringUtils.isNotEmpty(qtyBig) || StringUtils.isNotEmpty(qtySmall)) {
                    if (NumberUtils.isNotZero(qtyBig) || NumberUtils.isNotZero(qtySmall)) {
                        if (billing.getCommonType() != 41) {
                            if (NumberUtils.isNotZero(qtyBig) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {
                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
                                return false;
                            } else if (NumberUtils.isNotZero(qtySmall) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero));
                                return false;
                            }
                        }
                        // Units per large unit come from a small detail built from the goods. Zero
                        // falls back to 1, because divideAndRemainder by zero would throw
                        // ArithmeticException.
                        BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                        luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
                        // Folds small units into large ones: with luQty 12, big "1" and small "30"
                        // become big 3 and small 6.
                        if (billingQuantityChange && NumberUtils.isNotZero(qtySmall)) {
                            BigDecimal[] bigDecimals = NumberUtils.toBigDecimal(qtySmall).divideAndRemainder(luQty);
                            qtyBig = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(qtyBig), bigDecimals[0]));
                            qtySmall = ObjectUtils.toString(bigDecimals[1]);
                        }
// Return orders save both levels negated without any stock check.
if (BooleanUtils.isTrue(orderVo.getIsReturn())) {
                            saveDoubleQty(NumberUtils.toMinusBigDecimal(qtyBig), NumberUtils.toMinusBigDecimal(qtySmall));
                        } else {
                            BigDecimal qtyValueBig = NumberUtils.toBigDecimal(qtyBig);
                            BigDecimal qtyValueSmall = NumberUtils.toBigDecimal(qtySmall);
                            BigDecimal qtyValuePrice = NumberUtils.toBigDecimal(price);//输入的可用库存

                            // Plain sum of the two inputs without converting large units. Below it
                            // is compared with the stock figure and availability only for new
                            // lines.
                            BigDecimal allQtyDouble = NumberUtils.add(qtyValueBig, qtyValueSmall); //现在选择的数量总和
                            BigDecimal allInventory = NumberUtils.add(qtyValueBig, qtyValueSmall);//修改后的销售总量
                            BigDecimal availableQty = OrderUtils.getOrderDtlSmall(goodsVo).getQty();//可用库存
                            double allQtyDoubleTemp = BigDecimal.ZERO.doubleValue();
                            // Total in small units: big 2, small 3 with luQty 12 gives 27.
                            allQtyDoubleTemp = NumberUtils.add(NumberUtils.multiply(qtyValueBig, luQty), qtyValueSmall).doubleValue();
                            double availableQty1 = NumberUtils.toDouble(availableQty);//可用的在售余量
                            double inventory = NumberUtils.toDouble(qtyValuePrice);//输入的可用库存

                            if (luQty == null || luQty.compareTo(BigDecimal.ZERO) == 0) {
                                luQty = BigDecimal.ONE;
                            }
                            // An update is checked only below, with the line's earlier quantity added.
                            if (!isUpdate && !orderVo.getType().equals(Order.Type.oweGoodsOrder)) {
                                // For a new line both the plain sum and the converted total are
                                // checked. With a stock figure of 20, big 2 and small 3 pass here
                                // (5 ≤ 20) but fail the converted check below (27 > 20).
                                if (StringUtils.isNotEmpty(price) && !truckSale && !allowSaleNegativeInventory && NumberUtils.toDouble(allInventory) > NumberUtils.toDouble(qtyValuePrice)) { //销售模式为销售
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                                if (truckSale && !allowNegativeInventory && NumberUtils.toDouble(allQtyDouble) > NumberUtils.toDouble(availableQty)) { //销售模式为配送且不允许负库存
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }
                            }
                            // On an update, the earlier order quantity is added to both limits
                            // before the converted check.
                            if (isUpdate) {
                                availableQty1 = availableQty1 + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                                inventory = inventory + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(goodsVo).getOrderQty());
                            }
                            // Owe-goods orders skip the converted checks as well.
                            if (!orderVo.getType().equals(Order.Type.oweGoodsOrder)) {
                                if (truckSale && !allowNegativeInventory && (allQtyDoubleTemp > availableQty1)) {//销售模式为配送且不允许负库存
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }
                                if (StringUtils.isNotEmpty(price) && !truckSale && !allowSaleNegativeInventory && allQtyDoubleTemp > inventory) { //销售模式为销售
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                            // Saved with positive quantities after every check passes.
                            saveDoubleQty(qtyValueBig, qtyValueSmall);
                        }
                    } else {
                        // Both levels zero: the row's details are cleared, and the row is dropped
                        // when removeOrderDtl reports false.
                        removeBillingIfEmpty(billing);
                    }
                    cartAdapter.notifyDataSetChanged();
                }
                return true;
            }

            // Each nonzero level is saved with the current discount rate; a zero level is removed
            // from the row. The row leaves the cart when it has neither detail nor gift, otherwise
            // it is added and totals refresh. Negated return values are nonzero, so they are
            // saved.
            private void saveDoubleQty(BigDecimal qtyValueBig, BigDecimal qtyValueSmall) {
                if (NumberUtils.isNotZero(qtyValueBig)) {
                    orderDtlBig.setSaleQty(qtyValueBig);
                    orderDtlBig.setDiscountRate(discount);
                    billing.setOrderDtlBig(orderDtlBig);
                } else {
                    billing.removeOrderDtlBig();
                }
                if (NumberUtils.isNotZero(qtyValueSmall)) {
                    orderDtlSmall.setSaleQty(qtyValueSmall);
                    orderDtlSmall.setDiscountRate(discount);
                    billing.setOrderDtlSmall(orderDtlSmall);
                } else {
                    billing.removeOrderDtlSmall();
                }
                if (!billing.haveOrderDtl() && !billing.haveGift()) {
                    removeBilling(billing);
                } else {
                    addBilling(billing);
                }
            }
        });
    }

    //-----------------------------------大中小派--------------------------------------
    private void showThreeKeyboard(final Billing billing, final GoodsVo selectedGoods) {
        // Three-level keyboard for three-unit goods. Like the two-level one, an available detail
        // or gift goes to the full editor. The keyboard gets the goods' large and middle unit
        // counts and the row's or freshly built details.
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            openBillingEditor(billing);
            return;
        }
        OrderDtlVo orderDtlBigTemp = null;
        OrderDtlVo orderDtlCenterTemp = null;
        OrderDtlVo orderDtlSmallTemp = null;

        if (billing.getOrderDtlBig() != null) {
            orderDtlBigTemp = billing.getOrderDtlBig();
        } else {
            orderDtlBigTemp = OrderUtils.getOrderDtlBig(selectedGoods);
        }
        if (billing.getOrderDtlCenter() != null) {
            orderDtlCenterTemp = billing.getOrderDtlCenter();
        } else {
            orderDtlCenterTemp = OrderUtils.getOrderDtlCenter(selectedGoods);
        }
        if (billing.getOrderDtlSmall() != null) {
            orderDtlSmallTemp = billing.getOrderDtlSmall();
        } else {
            orderDtlSmallTemp = OrderUtils.getOrderDtlSmall(selectedGoods);
        }
        final OrderDtlVo orderDtlBig = orderDtlBigTemp;
        final OrderDtlVo orderDtlCenter = orderDtlCenterTemp;
        final OrderDtlVo orderDtlSmall = orderDtlSmallTemp;
        numberKeyboardManager.showThreeKeyboard(truckSale, selectedGoods.getId(), null, customer.getDeliveryWarehouse(), selectedGoods.getLuQty(), selectedGoods.getMidQty(),
                orderDtlBig, orderDtlCenter, orderDtlSmall, new ThreeKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigQtyValue, String centerQtyValue, String smallQtyValue, String priceValue) {
                        // Commas are stripped from the stock figure before parsing.
                        if (StringUtils.isNotEmpty(priceValue)) {
                            priceValue = priceValue.replace(",", "");
                        }
                        // Same empty, zero and price rules as the two-level keyboard, checking
                        // big, center, then small.
                        if (StringUtils.isNotEmpty(bigQtyValue) || StringUtils.isNotEmpty(centerQtyValue) || StringUtils.isNotEmpty(smallQtyValue)) {
                            if (NumberUtils.isNotZero(bigQtyValue) || NumberUtils.isNotZero(centerQtyValue) || NumberUtils.isNotZero(smallQtyValue)) {
                                if (billing.getCommonType() != 41) {
                                    if (NumberUtils.isNotZero(bigQtyValue) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(selectedGoods.getName()) + "”" + getString(R.string.dialog_lu_price_zero));
                                        return false;
                                    }
                                    if (NumberUtils.isNotZero(centerQtyValue) && !NumberUtils.isNotZero(orderDtlCenter.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(selectedGoods.getName()) + "”" + getString(R.string.dialog_center_price_zero));
                                        return false;
                                    }
                                    if (NumberUtils.isNotZero(smallQtyValue) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(selectedGoods.getName()) + "”" + getString(R.string.dialog_price_zero));
                                        return false;
                                    }
                                }
                                // Both unit counts come from a small detail built from the goods.
                                // Each falls back to 1 when zero, so the divisions below cannot
                                // divide by zero.
                                BigDecimal luQty = OrderUtils.getOrderDtlSmall(selectedGoods).getLuQty();
                                BigDecimal midQty = OrderUtils.getOrderDtlSmall(selectedGoods).getMidQty();
                                luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
                                midQty = NumberUtils.isNotZero(midQty) ? midQty : BigDecimal.ONE;
                                // Normalises everything into big, center and small. With luQty 24,
                                // midQty 6 and input 1/2/20: total 24+12+20=56, which divided by
                                // 24 is 2 remainder 8, and 8 divided by 6 is 1 remainder 2, so
                                // 2/1/2.
                                if (billingQuantityChange && NumberUtils.isNotZero(smallQtyValue)) {
                                    BigDecimal tempQty = BigDecimal.ZERO;
                                    if (NumberUtils.isNotZero(bigQtyValue)) {
                                        tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyValue), luQty);
                                    }
                                    if (NumberUtils.isNotZero(centerQtyValue)) {
                                        tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyValue), midQty));
                                    }
                                    if (NumberUtils.isNotZero(smallQtyValue)) {
                                        tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQtyValue));
                                    }
                                    BigDecimal[] bigDecimals = tempQty.divideAndRemainder(luQty);
                                    BigDecimal[] divisions = bigDecimals[1].divideAndRemainder(midQty);
                                    bigQtyValue = ObjectUtils.toString(bigDecimals[0]);
                                    centerQtyValue = ObjectUtils.toString(divisions[0]);
                                    smallQtyValue = ObjectUtils.toString(divisions[1]);
                                }
                                // Negated when the row is not type 1 and either the row is 41 or
                                // the operation is 41. A type 41 row is always negated; a type 1
                                // row never is, even in operation 41.
                                if (BooleanUtils.isTrue(billing.getCommonType() != 1 && (billing.getCommonType() == 41 || operationType == 41))) {
                                    saveThreeQty(NumberUtils.toMinusBigDecimal(bigQtyValue), NumberUtils.toMinusBigDecimal(centerQtyValue), NumberUtils.toMinusBigDecimal(smallQtyValue));
                                } else {
                                    BigDecimal qtyValueBig = NumberUtils.toBigDecimal(bigQtyValue);
                                    BigDecimal qtyValueCenter = NumberUtils.toBigDecimal(centerQtyValue);
                                    BigDecimal qtyValueSmall = NumberUtils.toBigDecimal(smallQtyValue);
                                    BigDecimal qtyValuePrice = NumberUtils.toBigDecimal(priceValue);
                                    BigDecimal availableQty = OrderUtils.getOrderDtlSmall(selectedGoods).getQty();
                                    // Total in small units, compared with both limits below.
                                    double allQtyDoubleTemp = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(qtyValueBig, luQty), NumberUtils.multiply(qtyValueCenter, midQty)), qtyValueSmall).doubleValue();
                                    double availableQty1 = NumberUtils.toDouble(availableQty);
                                    double availableQty3 = NumberUtils.toDouble(qtyValuePrice);
                                    // On an update, the earlier order quantity widens both limits,
                                    // as in the other keyboards.
                                    if (isUpdate) {
                                        availableQty1 = availableQty1 + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(selectedGoods).getOrderQty());
                                        availableQty3 = availableQty3 + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(selectedGoods).getOrderQty());
                                    }
                                    // Reads the orderType field, not the chosen order, so
                                    // setOrderType must have been called. Owe-goods orders skip
                                    // the checks.
                                    if (!orderType.equals(Order.Type.oweGoodsOrder)) {
                                        if (truckSale && !allowNegativeInventory && allQtyDoubleTemp > availableQty1) {//销售模式为配送且不允许负库存
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                        if (StringUtils.isNotEmpty(priceValue) && !truckSale && !allowSaleNegativeInventory && allQtyDoubleTemp > availableQty3) { //销售模式为销售
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    // Saved positive after both checks pass; unlike the two-level
                                    // keyboard there is no separate plain-sum check for new lines.
                                    saveThreeQty(qtyValueBig, qtyValueCenter, qtyValueSmall);
                                }
                            } else {
                                removeBillingIfEmpty(billing);
                            }
                            cartAdapter.notifyDataSetChanged();
                        }
                        return true;
                    }

                    // Same per-level save as saveDoubleQty with three levels: nonzero levels are
                    // stored with the discount rate and zero levels removed. Then the row is
                    // dropped or added depending on whether any detail or gift remains.
                    private void saveThreeQty(BigDecimal bigQtyValue, BigDecimal centerQtyValue, BigDecimal smallQtyValue) {
                        if (NumberUtils.isNotZero(bigQtyValue)) {
                            orderDtlBig.setSaleQty(bigQtyValue);
                            orderDtlBig.setDiscountRate(discount);
                            billing.setOrderDtlBig(orderDtlBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }
                        if (NumberUtils.isNotZero(centerQtyValue)) {
                            orderDtlCenter.setSaleQty(centerQtyValue);
                            orderDtlCenter.setDiscountRate(discount);
                            billing.setOrderDtlCenter(orderDtlCenter);
                        } else {
                            billing.removeOrderDtlCenter();
                        }
                        if (NumberUtils.isNotZero(smallQtyValue)) {
                            orderDtlSmall.setSaleQty(smallQtyValue);
                            orderDtlSmall.setDiscountRate(discount);
                            billing.setOrderDtlSmall(orderDtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }
                        if (!billing.haveOrderDtl() && !billing.haveGift()) {
                            removeBilling(billing);
                        } else {
                            addBilling(billing);
                        }
                    }
                });
    }


    /**
     * Adds the row only when absent, then rebinds the full list and refreshes totals.
     */
    private void addBilling(Billing billing) {
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        cartAdapter.notifyDataSetChanged(billings);
        refreshStatusBar();
    }

    /**
     * Clears the row's details, and drops the row when removeOrderDtl returns false. It then
     * rebinds, reports the list size to the listener and refreshes totals; a null row only
     * refreshes.
     */
    private void removeBillingIfEmpty(Billing billing) {
        if (billing != null) {
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        cartAdapter.notifyDataSetChanged(billings);
        returnBillingsSize.getBillingsSize(billings);
        refreshStatusBar();
    }

    /**
     * Finds the row by the detail's goods id and lastCommonType. It clears that row's details and
     * drops it when removeOrderDtl returns false; the size listener is not told.
     */
    private void removeOrderDtl(OrderDtlVo vo) {
        Billing billing = findBilling(vo.getGoods());
        if (billing != null) {
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        refreshStatusBar();
    }

    /**
     * Puts the gift into the small slot for spare-parts sales and the big slot otherwise, on the
     * row for the goods and lastCommonType. When no row matches, a new row holding only the gift
     * is added.
     */
    private void setGift(OrderDtlVo vo) {
        Billing billing = findBilling(vo.getGoods());
        if (billing != null) {
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(vo);
            } else {
                billing.setGiftBig(vo);
            }
        } else {
            billing = new Billing();
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(vo);
            } else {
                billing.setGiftBig(vo);
            }
            billings.add(billing);
        }
        refreshView();
        refreshStatusBar();
    }

    /**
     * Clears the gift slot saleMode selects; no refresh happens here, the caller refreshes
     * afterwards.
     */
    private void removeGift(OrderDtlVo vo) {
        Billing billing = findBilling(vo.getGoods());
        if (billing != null) {
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.removeGiftSmall();
            } else {
                billing.removeGiftBig();
            }
        }
    }

    /**
     * Like setGift but for the detail: small slot for spare-parts sales, big slot otherwise. A new
     * row gets operationType as its commonType so findBilling can match it later.
     */
    private void setOrderDtl(OrderDtlVo vo) {
        Billing billing = findBilling(vo.getGoods());
        if (billing != null) {
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(vo);
            } else {
                billing.setOrderDtlBig(vo);
            }
        } else {
            billing = new Billing();
            billing.setCommonType(operationType);
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(vo);
            } else {
                billing.setOrderDtlBig(vo);
            }
            billings.add(billing);
        }
        refreshView();
        refreshStatusBar();
    }


    /**
     * Only a discount above zero applies: price 10 with discount 90 gives 10*90/100 = 9. Division
     * by 100 always terminates, so no rounding mode is needed.
     */
    private BigDecimal applyDiscount(BigDecimal price) {
        if (discount != null && discount.compareTo(BigDecimal.ZERO) == 1) {
            return price.multiply(discount).divide(new BigDecimal(100));
        }
        return price;
    }


    //----------------------扫码--------------------------
    private void loadGoods(String text, final Billing billing) {
        // Loads goods matching the scanned text for the order's customer and delivery warehouse.
        // Type 1 rows use the sale order and 41 the return order; other types use a new OrderVo.
        OrderVo orderVo = new OrderVo();
        switch (billing.getCommonType()) {
            case 1:
                orderVo = addOrderVo;
                break;
            case 41:
                orderVo = returnOrderVo;
                break;
        }
        LoadGoodsListAsyncTask loadGoodsListAsyncTask = new LoadGoodsListAsyncTask(getActivity(),
                orderVo.getCustomer(), orderVo.getDeliveryWarehouse(), GoodsSelectType.all, text);
        loadGoodsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsListAsyncTaskResult result) {
                if (result != null) {
                    // A failed load is reported through handleMessage, which shows its message
                    // with showLoadError.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    } else {
                        // Several matches open a picker, and the picked goods is added. One match
                        // is added directly after ending any edit. No match shows a not-found
                        // toast.
                        List<GoodsVo> goodsVoList = result.getGoodses();
                        if (CollectionUtils.isNotEmpty(goodsVoList)) {
                            if (goodsVoList.size() > 1) {
                                BillingSelectGoodsManager selectGoodsManager = new BillingSelectGoodsManager(getActivity());
                                selectGoodsManager.show(new SelectGoodsFragment.SelectGoodsCallback() {
                                    @Override
                                    public boolean callback(GoodsVo selected) {
                                        if (selected != null) {
                                            saleMode = selected.getSaleMode();
                                            addGoodsBilling(selected);
                                        }
                                        return true;
                                    }
                                }, goodsVoList);
                            } else {
                                // editStatusManager must exist here, which needs billings to have
                                // been set at view creation.
                                editStatusManager.cancelEdit();
                                GoodsVo selected = goodsVoList.get(0);
                                saleMode = selected.getSaleMode();
                                addGoodsBilling(selected);
                            }
                        } else {
                            ToastUtils.showShort(R.string.not_code); //未找到匹配商品
                        }
                    }
                } else {
                    // A null result shows the load-failure message.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                // Loading is dismissed after every outcome of the callback.
                dismissLoading();
            }

            private void showLoadError(String message) {
                // A failed lookup shows its message; scanning again retries it.
                ToastUtils.showLong(message);
            }
        });
        loadGoodsListAsyncTask.execute();
    }

    /**
     * Gets the cart row for the scanned goods from NewBillingActivityUtil.getBilling, using the
     * operation type and the current list. It then opens the normal editor on that row, so the
     * scan result goes through the same editor path as a tap.
     */
    private void addGoodsBilling(GoodsVo selected) {
        String id = selected.getId();
        Record record = findRecordByGoodsId(id);
        Billing result = NewBillingActivityUtil.getBilling(id, operationType, billings);
        openBillingEditor(result);
    }
}
