/*
 * Builds and wires the goods list of a billing screen: the row adapter, the shopping-cart adapter,
 * the search listener, the long-press dialog and the swipe menu. The controller holds every shared
 * setting and all billing state, and each handler reads them from it. The view only receives the
 * finished listeners and adapter. A tap on a row's quantity area goes through showKeyboardByMode,
 * which may check the sale price against its lower and upper bounds before asking the controller
 * for a three-unit, two-unit or single numeric keyboard. Swipe actions open one of several
 * order-entry screens through startPlaceOrderActivity or startCombinedPromotionActivity, or remove
 * the row's billing. createGoodsListViewAdapter must run before any long-press or swipe event,
 * because both handlers read mBillingAdapter when the event fires.
 */
package ue.ykx.order.model;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods.SaleMode;
import ue.core.bas.entity.Image;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.AvailablePeriodActivity;
import ue.ykx.order.CombinedPromotionGoodsActivity;
import ue.ykx.order.HistoricalPriceActivity;
import ue.ykx.order.PlaceOrderActivity;
import ue.ykx.order.PlaceOrderThreeUnitActivity;
import ue.ykx.order.PlaceOrderUnitActivity;
import ue.ykx.order.controller.BillingActivityControllerInterface;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderUtils.OrderGoodsQty;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.BillingActivityForMVCInterface;

/**
 * Keeps no state besides the collaborators and the two adapters. Settings such as record mode,
 * discount, event type and the price-control flags are read from the controller: some once, when
 * an adapter or creator is built, and the rest again on each click.
 */
public class BillingActivityAdaptersAndListenersModel implements BillingActivityAdaptersAndListenersModelInterface {
    /**
     * Serves as the Context for adapters, resources, dialogs and swipe items. It also launches the
     * follow-up screens with startActivityForResult and dismisses the loading indicator after
     * dialogs and image loads.
     */
    private BaseActivity activity;
    /**
     * Supplies billings, records, discount, customer, order and configuration flags. It also
     * receives the keyboard requests, billing removals and adapter refresh calls this class makes.
     */
    private BillingActivityControllerInterface controller;
    /**
     * Receives the listeners and the adapter built here. cancelEditTextEdit is called on it at the
     * start of each row action, so the search field stops editing before a keyboard, dialog or
     * screen opens.
     */
    private BillingActivityForMVCInterface view;
    /**
     * Created in createGoodsListViewAdapter. The long-click and swipe handlers call getItem and
     * notifyDataSetChanged on it, so they depend on that method having run first.
     */
    private CommonAdapter<GoodsVo> mBillingAdapter;
    /**
     * Built together with the goods adapter but handed only to the controller, which decides when
     * the cart list is shown. Its callbacks forward straight to the controller's keyboard methods.
     */
    private ShoppingCartAdapter shoppingCartAdapter;

    /**
     * Only stores the three references. No adapter or listener exists until the matching create
     * method is called.
     */
    public BillingActivityAdaptersAndListenersModel(BaseActivity activity, BillingActivityControllerInterface controller, BillingActivityForMVCInterface view){
        this.activity=activity;
        this.controller=controller;
        this.view=view;
    }

    @Override
    public void createEditTextTextChangeListener() {
        // Captures the controller's billing list once. Later changes to that same list are seen by
        // the filter, but a list the controller swaps in afterwards is not.
        final List<Billing> billings = controller.getBillings();

        SearchKeyWordListener searchListener = new SearchKeyWordListener(activity) {
            @Override
            public void searchKeyWord(final String keyword) {
                // The keyword is stored in the controller before branching, so a goods reload
                // started below, and any later reload, filters by this keyword.
                controller.setKeyword(keyword);
                // When the cart is showing, the filter runs locally on the captured billings.
                // String.contains matches case-sensitively anywhere in the goods name: keyword
                // "cola" keeps "cola 330ml" but not "Cola".
                if (controller.shoppingCartIsShowing()) {
                    if (StringUtils.isNotEmpty(keyword)) {
                        List<Billing> billingsAll = new ArrayList<Billing>();
                        if (billings != null && billings.size() > 0) {
                            for (Billing b : billings) {
                                if (b.getGoodsName().contains(keyword)) {
                                    billingsAll.add(b);
                                }
                                controller.shoppingCartListViewAdapterNotifyDataSetChanged(billingsAll);
                            }
                        }
                    } else {
                        // An empty keyword hands the whole captured list back to the cart adapter,
                        // which clears any earlier filter.
                        controller.shoppingCartListViewAdapterNotifyDataSetChanged(billings);
                    }
                } else {
                    // Outside the cart, filtering is left to the controller. It reloads goods data
                    // with argument 0 and uses the keyword stored above.
                    controller.loadingGoodsData(0);
                }
            }
        };
        view.setEditTextTextChangeListener(searchListener);
    }

    @Override
    public void createGoodsListViewAdapter() {
        // These values are read once, when the adapter is built. Rows bound later keep using them
        // even if the controller's settings change. Only the records list is a live reference.
        final boolean isRecord = controller.getIsRecord();
        final List<Record> records = controller.getRecords();
        final boolean isShowGoodsImage = controller.getIsShowGoodsImage();
        final boolean isShowGoodsSpec = controller.getIsShowGoodsSpec();
        final int priceType = controller.getSetOrderGoodsPriceType();
        final boolean isFirstShowGoodsCode = controller.getIsFirstShowGoodsCode();
        final int type = controller.getType();

        // convert runs for every row that becomes visible, usually on a recycled holder. That is
        // why each branch below sets or hides every view it touches, rather than assuming
        // defaults.
        mBillingAdapter = new CommonAdapter<GoodsVo>(activity, R.layout.item_billing) {
            @Override
            public void convert(final int position, ViewHolder holder, final GoodsVo goodsVo) {
                // Resets the icon first, so a recycled row never shows the previous goods' image
                // while setImageUrl loads the new one.
                holder.setImageResource(R.id.iv_icon,R.mipmap.icon_goods_default);

                // In record mode the row's data comes from records, not from goodsVo. The index is
                // position modulo the record count, so records must not be empty. Example:
                // position 7 with 5 records reads record 2.
                if (isRecord) {
                    final Record record = records.get(position % records.size());
                    if (record != null) {
                        if (isShowGoodsImage) {
                            holder.setImageUrl(R.id.iv_icon, record.getHeaderImageUrl(), record.getGoodsId());
                        } else {
                            holder.setVisibility(R.id.iv_icon, View.GONE);
                        }
                        // The quantity text takes every value from the record and the goods inside
                        // it. This includes the small-unit stock detail, which the non-record
                        // branch has to look up by goods id.
                        setThreeUnitQtyText(holder, record.getHasStockDtl(), record.getOrderQty(), record
                                .getQty(), record.getOrderStockDtlSmall(), record.getGoods().getLuQty(), record
                                .getGoods().getMidQty(), record.getGoods().getSaleMode(), record.getLuUnit(), record
                                .getMidUnit(), record.getUnit());
                        holder.setText(R.id.txt_goods_name, record.getGoodsName());

                        if (isShowGoodsSpec) {
                            holder.setText(R.id.txt_type_brand_spec, record.getSpec());
                        } else {
                            holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }
                        // Price and unit follow the goods' sale mode. With priceType 22, only
                        // entire-sales goods show the large-unit price and unit. Otherwise, only
                        // spare-parts goods show the base price and unit. Example: three-unit
                        // goods show the base price when priceType is 22, and the large-unit price
                        // in any other case.
                        BigDecimal price = null;
                        String unit = null;
                        if (record.getGoods().getSaleMode() != null) {
                            if (priceType == 22) {
                                price = record.getGoods().getSaleMode().equals(SaleMode.entireSales) ? record
                                        .getLuPrice() : record.getPrice();
                                unit = record.getGoods().getSaleMode().equals(SaleMode.entireSales) ? record.getLuUnit() : record
                                        .getUnit();
                            } else {
                                price = record.getGoods().getSaleMode().equals(SaleMode.sparePartsSales) ? record
                                        .getPrice() : record.getLuPrice();
                                unit = record.getGoods().getSaleMode().equals(SaleMode.sparePartsSales) ? record
                                        .getUnit() : record.getLuUnit();
                            }
                        } else {
                            // With no sale mode on the record's goods, the row falls back to the
                            // adapter item's own price and unit.
                            price = goodsVo.getPrice();
                            unit = goodsVo.getUnit();
                        }
                        // The same discounted price feeds both the quantity binding and the
                        // price-history click. The package-promotion flag always comes from
                        // goodsVo, even in record mode.
                        bindBillingQty(holder, record.getGoodsId(), applyDiscount(price), unit, record, StringUtils.isNotEmpty
                                (goodsVo.getPackagePromotion()));
                        bindPriceClick(holder, record.getGoodsId(), record.getGoodsName(), record.getPriceSource(), applyDiscount
                                (price), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    }
                } else {
                    // Outside record mode, the matching record, if any, supplies the small-unit
                    // stock detail for the quantity text. Passed on to bindBillingQty, it also
                    // turns the row to the stock-record background.
                    Record record = findRecordByGoodsId(goodsVo.getId());
                    OrderStockDtlVo orderStockDtlSmall = null;
                    if (record != null) {
                        orderStockDtlSmall = record.getOrderStockDtlSmall();
                    }
                    setThreeUnitQtyText(holder, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(),
                            orderStockDtlSmall, goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getSaleMode(), goodsVo.getLuUnit
                                    (), goodsVo.getMidUnit(), goodsVo.getUnit());
                    if (isShowGoodsImage) {
                        holder.setImageUrl(R.id.iv_icon, goodsVo.getHeaderImageUrl(), goodsVo.getId());
                    } else {
                        holder.setVisibility(R.id.iv_icon, View.GONE);
                    }

                    holder.setText(R.id.txt_goods_name, goodsVo.getName());

                    // Only one tip is shown. An available period takes precedence over a package
                    // promotion, and with neither the tip view is hidden, so a recycled row does
                    // not keep an old tip.
                    if (goodsVo.getAvailablePeriod() != null) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, activity.getResources()
                                .getColor(R.color.main_color));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, activity.getResources()
                                .getColor(R.color.num_text));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }

                    // The configuration picks which identifier is preferred. An empty preferred
                    // value falls back to the other, so a goods item with only a barcode still
                    // shows something when codes are preferred.
                    if (isFirstShowGoodsCode) {
                        if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                            holder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        } else {
                            holder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        }
                    } else {
                        if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                            holder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        } else {
                            holder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        }
                    }

                    if (isShowGoodsSpec) {
                        holder.setText(R.id.txt_type_brand_spec, goodsVo.getSpec());
                    } else {
                        holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }
                    BigDecimal price = null;
                    String unit = null;
                    // The same priceType rule as in record mode. Here, though, a missing sale mode
                    // shows the large unit for package-promotion goods and the base unit
                    // otherwise, while the price stays the base price.
                    if (goodsVo.getSaleMode() != null) {
                        if (priceType == 22) {
                            price = goodsVo.getSaleMode().equals(SaleMode.entireSales) ? goodsVo.getLuPrice() : goodsVo.getPrice();
                            unit = goodsVo.getSaleMode().equals(SaleMode.entireSales) ? goodsVo.getLuUnit() : goodsVo
                                    .getUnit();
                        } else {
                            price = goodsVo.getSaleMode().equals(SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo
                                    .getLuPrice();
                            unit = goodsVo.getSaleMode().equals(SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                        }
                    } else {
                        price = goodsVo.getPrice();
                        unit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                    }
                    bindBillingQty(holder, goodsVo.getId(), applyDiscount(price), unit, record, StringUtils.isNotEmpty(goodsVo
                            .getPackagePromotion()));
                    bindPriceClick(holder, goodsVo.getId(), goodsVo.getName(), goodsVo.getPriceSource(), applyDiscount(price),
                            StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                }

                // The quantity area opens input for this row. It resolves the billing through a
                // controller getter chosen by sale mode, then hands it to showKeyboardByMode for
                // the price-bound checks.
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        view.cancelEditTextEdit();
                        if (goodsVo != null) {
                            Billing billing = null;
                            if (isRecord) {
                                // The record is looked up again at click time with the same modulo
                                // index, so it reflects the records list as it is now, not as it
                                // was at bind time.
                                Record record = records.get(position % records.size());
                                if (record != null) {
                                    // In record mode, three-unit goods get a center-unit billing,
                                    // entire-sales goods a big-unit billing and all others a
                                    // small-unit billing. Each is seeded from the record's stock
                                    // detail.
                                    if (record.getGoods().getSaleMode().equals(SaleMode.threeUnitSales)) {
                                        billing = controller.getBillingToCenter(record.getGoodsId(), record
                                                .getOrderStockDtl());
                                    } else if (record.getGoods().getSaleMode().equals(SaleMode.entireSales)) {
                                        billing = controller.getBillingToBig(record.getGoodsId(), record
                                                .getOrderStockDtl());
                                    } else {
                                        billing = controller.getBillingToSmall(record.getGoodsId(), record
                                                .getOrderStockDtl());
                                    }
                                } else {
                                    billing = new Billing();
                                }
                                showKeyboardByMode(billing, record.getGoods());
                            } else {
                                // Without records, three-unit and entire-sales goods both go
                                // through getBillingToBig, and the rest through getBillingToSmall.
                                // When type is 2, the goods' qty is copied into the detail the
                                // keyboard will edit: center for three-unit, big for entire-sales,
                                // small otherwise.
                                if (goodsVo.getSaleMode().equals(SaleMode.threeUnitSales)) {
                                    billing = controller.getBillingToBig(goodsVo.getId(), goodsVo);
                                    if (type == 2) {
                                        if (billing.getOrderDtlCenter() != null) {
                                            billing.getOrderDtlCenter().setQty(goodsVo.getQty());
                                        }
                                    }
                                } else if (goodsVo.getSaleMode().equals(SaleMode.entireSales)) {
                                    billing = controller.getBillingToBig(goodsVo.getId(), goodsVo);
                                    if (type == 2) {
                                        if (billing.getOrderDtlBig() != null) {
                                            billing.getOrderDtlBig().setQty(goodsVo.getQty());
                                        }
                                    }
                                } else {
                                    billing = controller.getBillingToSmall(goodsVo.getId(), goodsVo);
                                    if (type == 2) {
                                        if (billing.getOrderDtlSmall() != null) {
                                            billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                                        }
                                    }
                                }
                                showKeyboardByMode(billing, goodsVo);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Tapping the icon fetches the full image list for this goods id, rather
                        // than using the thumbnail URL bound above.
                        loadGoodsImages(goodsVo.getId());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }


            // 设置数量文本
            private void setThreeUnitQtyText(ViewHolder holder, Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty,
                                             OrderStockDtlVo orderStockDtl, BigDecimal luQty, BigDecimal midQty, SaleMode saleMode,
                                             String luUnit, String midUnit, String unit) {
                // Quantity text is produced only when the controller defines exactly two quantity
                // kinds. Each is formatted by OrderUtils from the same inputs, and the second is
                // shown after a slash.
                OrderGoodsQty[] orderGoodsQtys = controller.getOrderGoodsQtys();
                boolean isTruckSale = controller.getIsTruckSale();
                if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
                    String orderGoodsQty1 = OrderUtils.getThreeUnitOrderGoodsQtyText(activity, orderGoodsQtys[0],
                            hasStockDtl, orderQty, qty, orderStockDtl, isTruckSale, luQty, midQty, saleMode, luUnit,
                            midUnit, unit);
                    String orderGoodsQty2 = OrderUtils.getThreeUnitOrderGoodsQtyText(activity, orderGoodsQtys[1],
                            hasStockDtl, orderQty, qty, orderStockDtl, isTruckSale, luQty, midQty, saleMode, luUnit,
                            midUnit, unit);
                    holder.setText(R.id.tv_qty, orderGoodsQty1);
                    // The second text and its "/" separator are set only when the second text is
                    // non-empty.
                    if (StringUtils.isNotEmpty(orderGoodsQty2)) {
                        holder.setText(R.id.txt_qty, "/" + orderGoodsQty2);
                    }

                }
            }

            // 绑定下单数量
            private void bindBillingQty(ViewHolder holder, String goodsId, BigDecimal price, String unit, Record
                    record, boolean b) {
                // The billing is fetched fresh for every bind, so edits made through keyboards or
                // order screens show up after the adapter is notified. The discount is passed to
                // getSalePrice for rows that already have an order detail.
                Billing billing = controller.getBilling(goodsId);
                BigDecimal discount = controller.getDiscount();
                // The gift text is cleared with an empty set first, then the big, center and small
                // gift counts are appended in that order. Any subset of the three can appear.
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    holder.setText(R.id.txt_gift, "");
                    if (billing.getGiftBig() != null) {
                        holder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftBig()));
                    }
                    if (billing.getGiftCenter() != null) {
                        holder.append(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftCenter()));
                    }
                    if (billing.getGiftSmall() != null) {
                        holder.append(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftSmall()));
                    }
                } else {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                }
                if (billing.haveOrderDtl()) {
                    // Once the goods has an order detail, the price cell shows the billing's own
                    // sale price, which is computed with the discount and the package flag,
                    // instead of the list price passed in.
                    holder.setText(R.id.txt_price, billing.getSalePrice(activity, discount, b));
                    if (billing.getOrderDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        holder.setTextColor(R.id.txt_num_small, activity.getResources().getColor(R.color
                                .num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        holder.setTextColor(R.id.txt_num_center, activity.getResources().getColor(R
                                .color.num_text));
                    }
                    // When a big-unit count exists, any absent center or small count is hidden.
                    // When another unit's count is present too, the gift layout is hidden, so rows
                    // with several unit counts drop the gift line.
                    if (billing.getOrderDtlBig() != null) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                        if (billing.getOrderDtlCenter() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
                    } else if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        if (billing.getOrderDtlBig() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_big, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                    } else {
                        // Only a small-unit count exists here. The big and center counts are
                        // hidden, and the small count was made visible above.
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {// 状态恢复（当前无下单数量时所有状态恢复）
                    // With no order detail, the row goes back to its idle look: a gray "0" small
                    // count, which is hidden when the goods carries only gifts, and no center or
                    // big counts.
                    if (billing.haveGift()) {
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, activity.getResources().getColor
                            (R.color
                            .common_gray_text));
                    // For package-promotion goods the list price appears as plain gray text with a
                    // "price:" label. Other goods get the underlined price from
                    // formatPriceWithUnit in the report color.
                    if (b) {
                        String priceStr = NumberFormatUtils
                                .formatToSmartGroupThousandDecimal(price,
                                        FieldLengthLimit.UNIT_PRICE_SCALE)
                                + activity.getString(R.string.yuan);

                        if (StringUtils.isNotEmpty(unit)) {
                            priceStr += "/" + unit;
                        }
                        holder.setText(R.id.txt_price, priceStr);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, activity.getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, activity.getResources()
                                .getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, formatPriceWithUnit(price, unit));
                        holder.setTextColor(R.id.tv_price, activity.getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, activity.getResources()
                                .getColor(R.color.report_num02));
                    }
                }
                // The background is applied last, so it depends on the billing and the record as
                // they stand after every count above has been bound.
                setItemBackground(holder, billing, record);
            }

            // Formats the price with UNIT_PRICE_SCALE, then appends the currency string and, if
            // present, "/unit". Example: 12.5 with unit "box" gives the formatted 12.5, the yuan
            // string and "/box".
            private Spanned formatPriceWithUnit(BigDecimal price, String unit) {
                StringBuilder priceBuilder = new StringBuilder();
                priceBuilder.append(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit
                        .UNIT_PRICE_SCALE));
                priceBuilder.append(activity.getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    priceBuilder.append("/");
                    priceBuilder.append(unit);
                }
                // Wrapping the text in <u> and passing it through Html.fromHtml returns it as an
                // underlined Spanned.
                return Html.fromHtml("<u>" + priceBuilder.toString() + "</u>");
            }

            // 设置价格点击事件 历史售价
            private void bindPriceClick(ViewHolder holder, final String goodsId, final String goodsName, final OrderDtl
                    .PriceSource priceSource, final BigDecimal price, final boolean hasPackage) {
                // The customer is read once per bind. The click always sends that customer's id,
                // so the controller must hold a customer before rows are bound.
                final Customer customer = controller.getCustomer();
                holder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Package-promotion goods ignore the tap. Other goods open the historical
                        // price screen with customer, goods, price source and the discounted
                        // price, formatted with UNIT_PRICE_SCALE.
                        if (!hasPackage) {
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price,
                                    FieldLengthLimit.UNIT_PRICE_SCALE));
                            activity.startActivity(HistoricalPriceActivity.class, bundle);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // 设置条目背景
            private void setItemBackground(ViewHolder holder, Billing billing, Record record) {

                // Priority order: a placed order detail wins, then an existing stock record, then
                // gift-only billing, and last the default selector drawable.
                if (billing.haveOrderDtl()) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order);

                } else if (record != null) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order_stock);

                } else if (billing.haveGift()) {
                    holder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }

        };

        // The cart adapter gets the same event type as the goods list. Each of its three callbacks
        // maps one keyboard size directly onto the controller. The cart path itself runs no
        // price-bound check.
        shoppingCartAdapter = new ShoppingCartAdapter(activity, R.layout.item_cart, type,
                new ShoppingCartAdapter.ShoppingCartCallback() {
                    @Override
                    public void showTripleUnitKeyboard(Billing billing, GoodsVo goods) {
                        controller.showThreeKeyboard(billing, goods);
                    }

                    @Override
                    public void showDoubleUnitKeyboard(Billing billing, GoodsVo goods) {
                        controller.showDoubleKeyboard(billing, goods);
                    }

                    @Override
                    public void showSingleUnitKeyboard(Billing billing, GoodsVo goods) {
                        controller.showNumberKeyboard(billing, goods);
                    }

                });
        // The controller receives both adapters so it can swap and refresh lists. The view is
        // given only the goods adapter, as its initial list content.
        controller.setGoodsListViewAdapter(mBillingAdapter, shoppingCartAdapter);
        view.setListViewAdapter(mBillingAdapter);
    }

    /**
     * 按折扣计算价格
     */
    private BigDecimal applyDiscount(BigDecimal price) {
        // The discount is a percentage applied only when it is positive. Example: price 10 with
        // discount 85 becomes 10 × 85 / 100 = 8.5. A null or zero discount leaves the price
        // unchanged.
        BigDecimal discount = controller.getDiscount();
        if (discount != null && discount.compareTo(BigDecimal.ZERO) == 1) {
            // Dividing by 100 always gives a terminating decimal, so BigDecimal.divide without a
            // scale cannot throw here. The price must be non-null whenever a positive discount is
            // set.
            price = price.multiply(discount).divide(new BigDecimal(100));
        }
        return price;
    }

    private Record findRecordByGoodsId(String id) {
        // A linear scan that returns the first record whose goods id equals the given id, or null.
        // The records list and each record's goods id must be non-null.
        List<Record> records= controller.getRecords();
        for (Record orderGoodsRecord : records) {
            if (orderGoodsRecord.getGoodsId().equals(id)) {
                return orderGoodsRecord;
            }
        }
        return null;
    }

    @Override
    public void createGoodsListViewOnItemLongClickListener() {
        OnItemLongClickListener onItemLongClick=new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                view.cancelEditTextEdit();
                DialogUtils.showGoodsInfoDialog(activity, mBillingAdapter.getItem(position));
                // Returning false leaves the long press unconsumed.
                return false;
            }
        };

        view.setListViewOnItemLongClickListner(onItemLongClick);
    }

    @Override
    public void createGoodsListViewSwipeMenuCreator() {
        // Record mode, the records list reference and the event type are captured when the creator
        // is made. The billing itself is looked up again each time a menu is created.
        final boolean isRecord = controller.getIsRecord();
        final List<Record> records = controller.getRecords();
        final int eventType = controller.getType();

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int position) {
                // Each swipe builds a fresh menu for the row. The billing is read at this moment,
                // which is what lets the title and the repeal item reflect the current order
                // state.
                final GoodsVo goodsVo = mBillingAdapter.getItem(position);
                String id = null;
                Record record = null;
                // The goods id comes either from the record at the modulo index or from the
                // adapter item. In the latter case a matching record is found, if any, so order
                // entry can use its stock detail.
                if (isRecord) {
                    record = records.get(position % records.size());
                    id = record.getGoodsId();
                } else {
                    id = goodsVo.getId();
                    record = findRecordByGoodsId(id);
                }
                final Billing billing = controller.getBilling(id);
                SwipeMenuItem billingItem = new SwipeMenuItem(activity.getApplicationContext());
                // Type 41 gets the delete background and any other type the main color. The check
                // below overrides both when the billing already has content.
                switch (eventType) {
                    case 1:
                        billingItem.setBackground(R.color.main_color);
                        break;
                    case 41:
                        billingItem.setBackground(R.color.delete_back);
                        break;

                    default:
                        billingItem.setBackground(R.color.main_color);
                        break;
                }
                // set item width
                billingItem.setWidth(ScreenInfo.dpCpx(72));
                // set item title
                if (billing.getOrderDtlSmall() != null || billing.getOrderDtlCenter() != null
                        || billing.getOrderDtlBig() != null || billing.getGiftBig() != null
                        || billing.getGiftCenter() != null || billing.getGiftSmall() != null) {
                    billingItem.setTitle(R.string.edit);
                    billingItem.setBackground(R.color.main_color);
                } else {
                    if (eventType == 41) {
                        billingItem.setTitle(R.string.billing_return);
                    } else {
                        billingItem.setTitle(R.string.billing);
                    }
                }
                // set item title fontsize
                billingItem.setTitleSize(Common.SWIPE_SIZE);
                // set item title font color
                billingItem.setTitleColor(Color.WHITE);

                // set menu item on click event
                final Record finalRecord = record;
                // The record and billing captured here are those of the swipe moment, and they are
                // passed unchanged to whichever screen the click opens.
                billingItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        view.cancelEditTextEdit();
                        // Package-promotion goods go to the combined promotion screen. All other
                        // goods go to startPlaceOrderActivity, which picks the screen by available
                        // period and sale mode.
                        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                            startCombinedPromotionActivity(billing, goodsVo);
                        } else {
                            startPlaceOrderActivity(billing, finalRecord, goodsVo);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                menu.addMenuItem(billingItem);

                // A second "repeal" item is added only when the billing has data, so empty rows
                // show a single action.
                if (billing.haveData()) {
                    SwipeMenuItem repealItem = new SwipeMenuItem(activity.getApplicationContext());
                    repealItem.setBackground(R.drawable.btn_slide_delete_selector);
                    repealItem.setWidth(ScreenInfo.dpCpx(72));
                    repealItem.setTitle(R.string.repeal);
                    repealItem.setTitleSize(Common.SWIPE_SIZE);
                    repealItem.setTitleColor(Color.WHITE);

                    // set menu item on click event
                    repealItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            view.cancelEditTextEdit();
                            // After removing the billing, the adapter is notified so convert
                            // rebinds the rows, and the status bar is refreshed from the
                            // controller's totals.
                            controller.removeBilling(billing);
                            mBillingAdapter.notifyDataSetChanged();
                            controller.refreshStatusBar();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    menu.addMenuItem(repealItem);
                }
            }
        };
        view.setListViewSwipeMenuCreator(creator);
    }

    @Override
    public void createGoodsListViewMotionListener() {

    }

    @Override
    public void createGoodsListViewSwipeMenuOnItemClickListener() {
    }

    /**
     * 根据商品销售模式弹起输入键盘
     */
    private void showKeyboardByMode(final Billing billing, final GoodsVo goodsVo) {
        // All five settings are read per click. The order-parameter flag and the control string
        // together decide whether price bounds block entry, ask for confirmation, or are skipped.
        int type = controller.getType();
        boolean isBillingReturn = controller.getIsBillingReturn();
        boolean manualApproveOrderUnnormalPrice = controller.getManualApproveOrderUnnormalPrice();
        String approveOrderUnnormalPriceControl = controller.getApproveOrderUnnormalPriceControl();
        boolean isPriceControl = controller.getIsPriceControl();

        // For type 41, or when billing returns, no price check runs. Three-unit goods get the
        // three-unit keyboard, bulk goods the two-unit keyboard and the rest the single numeric
        // keyboard.
        if (type == 41 || isBillingReturn) {
            if (goodsVo.getSaleMode().equals(SaleMode.threeUnitSales)) {
                controller.showThreeKeyboard(billing, goodsVo);
            } else if (goodsVo.getSaleMode().equals(SaleMode.bulkSales)) {
                controller.showDoubleKeyboard(billing, goodsVo);
            } else {
                controller.showNumberKeyboard(billing, goodsVo);
            }
        } else {
            // 三单位
            if (goodsVo.getSaleMode().equals(SaleMode.threeUnitSales)) {
                // 订单参数表控制
                if (manualApproveOrderUnnormalPrice && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
                        && approveOrderUnnormalPriceControl.equals("1") && BooleanUtils.isTrue
                        (isPriceControl)) {
                    // Control "1" together with price control makes the bounds blocking: a price
                    // outside them shows a dialog whose confirm button only dismisses loading, and
                    // no keyboard opens. Each unit's detail comes from the billing, or else is
                    // built from the goods.
                    OrderDtlVo bigOrderDtl = null;
                    OrderDtlVo centerOrderDtl = null;
                    OrderDtlVo smallOrderDtl = null;
                    if (billing.getOrderDtlBig() != null) {
                        bigOrderDtl = billing.getOrderDtlBig();
                    } else {
                        bigOrderDtl = OrderUtils.getOrderDtlBig(goodsVo);
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        centerOrderDtl = billing.getOrderDtlCenter();
                    } else {
                        centerOrderDtl = OrderUtils.getOrderDtlCenter(goodsVo);
                    }
                    if (billing.getOrderDtlSmall() != null) {
                        smallOrderDtl = billing.getOrderDtlSmall();
                    } else {
                        smallOrderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
                    }
                    BigDecimal luQty = goodsVo.getLuQty();
                    BigDecimal midQty = goodsVo.getMidQty();
                    // Only the first available detail is checked, in the order big, center, small.
                    // Example: when both big and small details exist, only the big price is
                    // compared with its bounds.
                    if (bigOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl = bigOrderDtl;
                        BigDecimal salePrice = null;
                        // A missing sale price counts as zero, so any positive lower bound fails.
                        // Prices equal to a bound pass, since only strictly lower or higher values
                        // are rejected.
                        if (bigOrderDtl.getSalePrice() != null) {
                            salePrice = bigOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的整件销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            // Both dialog buttons leave the keyboard closed.
                                            // Confirm dismisses loading, and cancel is left to the
                                            // dialog's own handling.
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的整件销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showThreeKeyboard(billing, goodsVo);
                        }
                    } else if (centerOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl1 = centerOrderDtl;
                        BigDecimal salePrice = null;
                        if (centerOrderDtl.getSalePrice() != null) {
                            salePrice = centerOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = centerOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = centerOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null) {
                            // The center bounds are rescaled from big-unit values: divided by
                            // luQty, then multiplied by midQty. Example: a lower bound of 120 with
                            // luQty 24 and midQty 6 becomes 120 / 24 × 6 = 30.
                            minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                        }
                        if (maxSalePrice != null) {
                            maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                        }
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl1
                                    .getGoodsName() + "的中包销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl1
                                    .getGoodsName() + "的中包销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showThreeKeyboard(billing, goodsVo);
                        }
                    } else if (smallOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl2 = smallOrderDtl;
                        BigDecimal salePrice = null;
                        if (smallOrderDtl.getSalePrice() != null) {
                            salePrice = smallOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = smallOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = smallOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null) {
                            // Small-unit bounds are the big-unit bounds divided by luQty. Example:
                            // 120 with luQty 24 gives 5 per small unit.
                            minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        }
                        if (maxSalePrice != null) {
                            maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        }
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl2
                                    .getGoodsName() + "的散件销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl2
                                    .getGoodsName() + "的散件销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showThreeKeyboard(billing, goodsVo);
                        }
                    } else {
                        // When no detail can be found or built for any unit, the keyboard opens
                        // without a price check.
                        controller.showThreeKeyboard(billing, goodsVo);
                    }
                } else if (manualApproveOrderUnnormalPrice && StringUtils.isNotEmpty
                        (approveOrderUnnormalPriceControl)
                        && approveOrderUnnormalPriceControl.equals("0")) {
                    // Control "0" turns the same bounds into a warning. The dialog asks whether to
                    // continue: yes opens the keyboard anyway, no dismisses loading. Control "1"
                    // without price control falls through to here, fails the "0" test and opens
                    // the keyboard directly.
                    OrderDtlVo bigOrderDtl = null;
                    OrderDtlVo centerOrderDtl = null;
                    OrderDtlVo smallOrderDtl = null;
                    if (billing.getOrderDtlBig() != null) {
                        bigOrderDtl = billing.getOrderDtlBig();
                    } else {
                        bigOrderDtl = OrderUtils.getOrderDtlBig(goodsVo);
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        centerOrderDtl = billing.getOrderDtlCenter();
                    } else {
                        centerOrderDtl = OrderUtils.getOrderDtlCenter(goodsVo);
                    }
                    if (billing.getOrderDtlSmall() != null) {
                        smallOrderDtl = billing.getOrderDtlSmall();
                    } else {
                        smallOrderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
                    }
                    BigDecimal luQty = goodsVo.getLuQty();
                    BigDecimal midQty = goodsVo.getMidQty();
                    if (bigOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl = bigOrderDtl;
                        BigDecimal salePrice = null;
                        if (bigOrderDtl.getSalePrice() != null) {
                            salePrice = bigOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的整件销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            // Choosing yes opens the three-unit keyboard for the
                                            // same billing and goods, as if the price had been
                                            // within bounds.
                                            controller.showThreeKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的整件销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showThreeKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showThreeKeyboard(billing, goodsVo);
                        }
                    } else if (centerOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl1 = centerOrderDtl;
                        BigDecimal salePrice = null;
                        if (centerOrderDtl.getSalePrice() != null) {
                            salePrice = centerOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = centerOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = centerOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null) {
                            minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                        }
                        if (maxSalePrice != null) {
                            maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                        }
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" +
                                    finalOrderDtl1.getGoodsName()
                                    + "的中包销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showThreeKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl1
                                    .getGoodsName() + "的中包销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showThreeKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showThreeKeyboard(billing, goodsVo);
                        }
                    } else if (smallOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl2 = smallOrderDtl;
                        BigDecimal salePrice = null;
                        if (smallOrderDtl.getSalePrice() != null) {
                            salePrice = smallOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = smallOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = smallOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null) {
                            minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        }
                        if (maxSalePrice != null) {
                            maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        }
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl2
                                    .getGoodsName() + "的散件销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showThreeKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl2
                                    .getGoodsName() + "的散件销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showThreeKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showThreeKeyboard(billing, goodsVo);
                        }
                    } else {
                        controller.showThreeKeyboard(billing, goodsVo);
                    }
                } else {
                    // With the order-parameter flag off, or a control string other than "1" or
                    // "0", three-unit goods open the keyboard with no price check.
                    controller.showThreeKeyboard(billing, goodsVo);
                }
            }// 两单位
            else if (goodsVo.getSaleMode().equals(SaleMode.bulkSales)) {
                // 订单参数表控制
                if (manualApproveOrderUnnormalPrice && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
                        && approveOrderUnnormalPriceControl.equals("1") && BooleanUtils.isTrue
                        (isPriceControl)) {
                    // Bulk goods follow the three-unit rules with only big and small units, so
                    // there is no midQty scaling. The two-unit keyboard opens when the check
                    // passes or cannot run.
                    OrderDtlVo bigOrderDtl = null;
                    OrderDtlVo smallOrderDtl = null;
                    if (billing.getOrderDtlBig() != null) {
                        bigOrderDtl = billing.getOrderDtlBig();
                    } else {
                        bigOrderDtl = OrderUtils.getOrderDtlBig(goodsVo);
                    }
                    if (billing.getOrderDtlSmall() != null) {
                        smallOrderDtl = billing.getOrderDtlSmall();
                    } else {
                        smallOrderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
                    }
                    // Only luQty is needed here: small-unit bounds are big-unit bounds divided by
                    // it.
                    BigDecimal luQty = goodsVo.getLuQty();
                    if (bigOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl = bigOrderDtl;
                        BigDecimal salePrice = null;
                        if (bigOrderDtl.getSalePrice() != null) {
                            salePrice = bigOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的整件销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的整件销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showDoubleKeyboard(billing, goodsVo);
                        }
                    } else if (smallOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl2 = smallOrderDtl;
                        BigDecimal salePrice = null;
                        if (smallOrderDtl.getSalePrice() != null) {
                            salePrice = smallOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = smallOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = smallOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null) {
                            minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        }
                        if (maxSalePrice != null) {
                            maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        }
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl2
                                    .getGoodsName() + "的散件销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl2
                                    .getGoodsName() + "的散件销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showDoubleKeyboard(billing, goodsVo);
                        }
                    } else {
                        // No big or small detail is available, so the two-unit keyboard opens
                        // without a check.
                        controller.showDoubleKeyboard(billing, goodsVo);
                    }
                } else if (manualApproveOrderUnnormalPrice && StringUtils.isNotEmpty
                        (approveOrderUnnormalPriceControl)
                        && approveOrderUnnormalPriceControl.equals("0")) {
                    // The warning variant for bulk goods: yes on the dialog opens the two-unit
                    // keyboard and no dismisses loading.
                    OrderDtlVo bigOrderDtl = null;
                    OrderDtlVo smallOrderDtl = null;
                    if (billing.getOrderDtlBig() != null) {
                        bigOrderDtl = billing.getOrderDtlBig();
                    } else {
                        bigOrderDtl = OrderUtils.getOrderDtlBig(goodsVo);
                    }
                    if (billing.getOrderDtlSmall() != null) {
                        smallOrderDtl = billing.getOrderDtlSmall();
                    } else {
                        smallOrderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
                    }
                    BigDecimal luQty = goodsVo.getLuQty();
                    if (bigOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl = bigOrderDtl;
                        BigDecimal salePrice = null;
                        if (bigOrderDtl.getSalePrice() != null) {
                            salePrice = bigOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = bigOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = bigOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" +
                                    finalOrderDtl.getGoodsName()
                                    + "的整件销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showDoubleKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的整件销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showDoubleKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showDoubleKeyboard(billing, goodsVo);
                        }
                    } else if (smallOrderDtl != null) {
                        final OrderDtlVo finalOrderDtl2 = smallOrderDtl;
                        BigDecimal salePrice = null;
                        if (smallOrderDtl.getSalePrice() != null) {
                            salePrice = smallOrderDtl.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = smallOrderDtl.getMinSalePrice();
                        BigDecimal maxSalePrice = smallOrderDtl.getMaxSalePrice();
                        if (minSalePrice != null) {
                            minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        }
                        if (maxSalePrice != null) {
                            maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        }
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl2
                                    .getGoodsName() + "的散件销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showDoubleKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl2
                                    .getGoodsName() + "的散件销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showDoubleKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showDoubleKeyboard(billing, goodsVo);
                        }
                    } else {
                        controller.showDoubleKeyboard(billing, goodsVo);
                    }
                } else {
                    controller.showDoubleKeyboard(billing, goodsVo);
                }
            } else {
                // Single-unit goods check one detail at most. Entire-sales goods use the big
                // detail and spare-parts goods the small detail. Any other mode leaves orderDtlVo
                // null, and the keyboard opens unchecked.
                OrderDtlVo orderDtlVo = null;
                // 订单参数表控制
                if (manualApproveOrderUnnormalPrice && StringUtils.isNotEmpty(approveOrderUnnormalPriceControl)
                        && approveOrderUnnormalPriceControl.equals("1") && BooleanUtils.isTrue
                        (isPriceControl)) {
                    if (goodsVo != null && goodsVo.getSaleMode() != null && SaleMode.entireSales.equals
                            (goodsVo.getSaleMode())) {
                        if (billing.getOrderDtlBig() != null) {
                            orderDtlVo = billing.getOrderDtlBig();
                        } else {
                            orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
                        }
                    } else if (goodsVo != null && goodsVo.getSaleMode() != null && SaleMode.sparePartsSales.equals
                            (goodsVo.getSaleMode())) {
                        if (billing.getOrderDtlSmall() != null) {
                            orderDtlVo = billing.getOrderDtlSmall();
                        } else {
                            orderDtlVo = OrderUtils.getOrderDtlSmall(goodsVo);
                        }
                    }
                    if (orderDtlVo != null) {
                        final OrderDtlVo finalOrderDtl = orderDtlVo;
                        BigDecimal salePrice = null;
                        if (orderDtlVo.getSalePrice() != null) {
                            salePrice = orderDtlVo.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
                        BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
                        // Bounds are compared unscaled, because the chosen detail is already in
                        // the unit being sold.
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showNumberKeyboard(billing, goodsVo);
                        }
                    } else {
                        controller.showNumberKeyboard(billing, goodsVo);
                    }
                } else if (manualApproveOrderUnnormalPrice && StringUtils.isNotEmpty
                        (approveOrderUnnormalPriceControl)
                        && approveOrderUnnormalPriceControl.equals("0")) {
                    // In the warning variant for single-unit goods, yes opens the numeric keyboard
                    // and no dismisses loading.
                    if (goodsVo != null && goodsVo.getSaleMode() != null && SaleMode.entireSales.equals
                            (goodsVo.getSaleMode())) {
                        if (billing.getOrderDtlBig() != null) {
                            orderDtlVo = billing.getOrderDtlBig();
                        } else {
                            orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
                        }
                    } else if (goodsVo != null && goodsVo.getSaleMode() != null && SaleMode.sparePartsSales.equals
                            (goodsVo.getSaleMode())) {
                        if (billing.getOrderDtlSmall() != null) {
                            orderDtlVo = billing.getOrderDtlSmall();
                        } else {
                            orderDtlVo = OrderUtils.getOrderDtlSmall(goodsVo);
                        }
                    }
                    if (orderDtlVo != null) {
                        final OrderDtlVo finalOrderDtl = orderDtlVo;
                        BigDecimal salePrice = null;
                        if (orderDtlVo.getSalePrice() != null) {
                            salePrice = orderDtlVo.getSalePrice();
                        } else {
                            salePrice = BigDecimal.ZERO;
                        }
                        BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
                        BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
                        if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" +
                                    finalOrderDtl.getGoodsName()
                                    + "的销售价下限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showNumberKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + finalOrderDtl
                                    .getGoodsName() + "的销售价上限：" + NumberFormatUtils
                                    .formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                    + "！]  是否继续？", R.string.yes, R.string.deny, true, new DialogUtils
                                    .ExecuteInOnClickListener() {
                                @Override
                                public void onClick(int btnId) {
                                    switch (btnId) {
                                        case R.id.tv_yes:
                                            controller.showNumberKeyboard(billing, goodsVo);
                                            break;
                                        case R.id.tv_no:
                                            activity.dismissLoading();
                                            break;
                                    }
                                }
                            });
                        } else {
                            controller.showNumberKeyboard(billing, goodsVo);
                        }
                    } else {
                        controller.showNumberKeyboard(billing, goodsVo);
                    }
                } else {
                    controller.showNumberKeyboard(billing, goodsVo);
                }
            }
        }
    }

    // 显示商品大图
    private void loadGoodsImages(final String goodsId) {
        // Starts an asynchronous image-list load for one goods id. The boolean argument true is
        // passed through unchanged. The callback below runs with the task's result.
        LoadImageListAsyncTask loadImageListTask = new LoadImageListAsyncTask(activity, true, goodsId);
        loadImageListTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    // On success, only non-empty source URLs are collected. The controller opens
                    // the large-image viewer when at least one remains, and otherwise a short "no
                    // image data" toast appears.
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        ArrayList<String> urlList = new ArrayList<String>();
                        List<Image> images = result.getImageList();
                        if (CollectionUtils.isNotEmpty(images)) {
                            for (int i = 0, len = images.size(); i < len; i++) {
                                String path = images.get(i).getSourceUrl();
                                if (StringUtils.isNotEmpty(path)) {
                                    urlList.add(path);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(urlList)) {
                                controller.selectLargeImage(urlList);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string
                                        .no_image_data));
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string
                                    .no_image_data));
                        }
                    } else {
                        // Non-success results go to the shared message handler with the load mode.
                        // A null result shows a long failure toast.
                        AsyncTaskUtils.handleMessage(activity, result, Common.LOAD, null);
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_fail));
                }
                // Loading is dismissed on every path, whatever the outcome.
                activity.dismissLoading();
            }
        });
        loadImageListTask.execute();
    }

    // 跳转组合促销商品页面
    private void startCombinedPromotionActivity(Billing billing, GoodsVo goodsVo) {
        // Reads the discount, order, negative-inventory flags, customer and type at click time.
        // The order and customer must be non-null, since both are dereferenced for the bundle.
        BigDecimal discount = controller.getDiscount();
        OrderVo order = controller.getOrder();
        boolean isAllowNegativeInventory = controller.getIsAllowNegativeInventory();
        boolean isAllowSaleNegativeInventory = controller.getIsAllowSaleNegativeInventory();
        Customer customer=controller.getCustomer();
        int type = controller.getType();


        Bundle bundle = new Bundle();
        OrderDtlVo orderDtlVo = null;
        // The billing's big detail is reused when it exists. Otherwise a new one is built from the
        // goods, and only that new one receives the discount rate, so an existing detail keeps its
        // own rate.
        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtlVo = billing.getOrderDtlBig();
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goodsVo);
            orderDtlVo.setDiscountRate(discount);
        }
        // In both cases the detail's quantity is set to the goods' qty before the detail is packed
        // into the bundle.
        orderDtlVo.setQty(goodsVo.getQty());
        bundle.putSerializable("order_dtl", orderDtlVo);

        // The truck-sale flag comes from isTrucSale here, while startPlaceOrderActivity uses
        // getIsTruckSale.
        bundle.putBoolean("is_truck_sale", controller.isTrucSale());
        bundle.putSerializable("orderType", order.getType());
        bundle.putBoolean("is_allow_negative_inventory", isAllowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", isAllowSaleNegativeInventory);
        bundle.putString("delivery_warehouse", customer.getDeliveryWarehouse());
        // The result comes back under COMBINED_PROMOTION_ORDER. The event type is passed along
        // with the request code.
        activity.startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, Common.COMBINED_PROMOTION_ORDER, type);
    }

    // 跳转至订货界面
    private void startPlaceOrderActivity(Billing billing, Record orderGoodsRecord, GoodsVo goodsVo) {
        // Gathers every order-entry setting from the controller at click time, so the opened
        // screen sees the current values, not those captured when the creator was made.
        BigDecimal discount = controller.getDiscount();
        OrderVo order = controller.getOrder();
        boolean isAllowNegativeInventory = controller.getIsAllowNegativeInventory();
        boolean isAllowSaleNegativeInventory = controller.getIsAllowSaleNegativeInventory();
        boolean isBillingReturn = controller.getIsBillingReturn();
        OrderGoodsQty[] orderGoodsQtys = controller.getOrderGoodsQtys();
        boolean isTruckSale = controller.getIsTruckSale();
        boolean isPriceChangeByluQty = controller.getIsPriceChangeByluQty();
        boolean useDiscountRate = controller.getUseDiscountRate();
        boolean manualApproveOrderModifiedPrice = controller.getManualApproveOrderModifiedPrice();
        boolean manualApproveOrderUnnormalPrice = controller.getManualApproveOrderUnnormalPrice();
        boolean manualApproveOrderGift = controller.getManualApproveOrderGift();
        boolean isRecord = controller.getIsRecord();
        String approveOrderUnnormalPriceControl = controller.getApproveOrderUnnormalPriceControl();
        String approveOrderModifiedPriceControl = controller.getApproveOrderModifiedPriceControl();
        String approveOrderGiftControl = controller.getApproveOrderGiftControl();
        boolean isPriceControl = controller.getIsPriceControl();
        int type = controller.getType();

        Bundle bundle = new Bundle();
        // The billing-return flag is sent only when type is 2.
        if (type == 2) {
            bundle.putBoolean("is_billing_return", isBillingReturn);
        }
        // The two quantity kinds are sent only when exactly two are configured, matching the rule
        // in setThreeUnitQtyText.
        if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
            bundle.putSerializable("order_goods_qty1", orderGoodsQtys[0]);
            bundle.putSerializable("order_goods_qty2", orderGoodsQtys[1]);
        }
        bundle.putBoolean("is_truck_sale", isTruckSale);
        bundle.putBoolean("is_allow_negative_inventory", isAllowNegativeInventory);
        bundle.putBoolean("is_allow_sale_negative_inventory", isAllowSaleNegativeInventory);
        bundle.putBoolean("is_price_change_by_lu_qty", isPriceChangeByluQty);
        bundle.putBoolean("is_use_discount_rate", useDiscountRate);
        bundle.putBoolean("manual_approve_order_modified_price", manualApproveOrderModifiedPrice);
        bundle.putString("approve_order_modified_price_control", approveOrderModifiedPriceControl);
        bundle.putBoolean("manual_approve_order_unnormal_price", manualApproveOrderUnnormalPrice);
        bundle.putString("approve_order_unnormal_price_control", approveOrderUnnormalPriceControl);
        bundle.putBoolean("is_price_control", isPriceControl);
        bundle.putBoolean("manual_approve_order_gift", manualApproveOrderGift);
        bundle.putString("approve_order_gift_control", approveOrderGiftControl);
        bundle.putString("customer_id", order.getCustomer());
        bundle.putString("delivery_warehouse", order.getDeliveryWarehouse());
        // Price changes are allowed unless the goods explicitly says otherwise: a null flag is
        // sent as true.
        if (goodsVo.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goodsVo.getEnablePriceChange());
        } else {
            bundle.putBoolean("enable_price_change", true);
        }
        // 库存记录模式下商品无ID时取记录中的商品
        GoodsVo goods;
        // In record mode, goods without an id are replaced by the goods held in the record, which
        // then drives every routing choice below.
        if (isRecord && StringUtils.isEmpty(goodsVo.getId()) && orderGoodsRecord != null) {
            goods = orderGoodsRecord.getGoods();
        } else {
            goods = goodsVo;
        }
        // Goods with an available period open the period screen, except on owe-goods orders, which
        // take the sale-mode routes below. The period screen uses the same request code as the
        // two-unit screen.
        if(goods.getAvailablePeriod()!=null&&order!=null&&order.getType()!=null&&!order.getType().equals(Order.Type.oweGoodsOrder)){
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(discount));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            activity.startActivityForResult(AvailablePeriodActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, type);
        }else
        // 三单位与两单位
        if (goods.getSaleMode() != null && goods.getSaleMode().equals(SaleMode.threeUnitSales)) {
            // Three-unit goods open their own screen with goods, billing, the discount as a
            // string, and order type and status. No record or stock detail is sent.
            bundle.putSerializable("goods", goods);

            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(discount));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            activity.startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, type);
        } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(SaleMode.bulkSales)) {
            // Bulk goods send the record as well, which may be null.
            bundle.putSerializable("record", orderGoodsRecord);
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putString("discount", ObjectUtils.toString(discount));
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            activity.startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, type);
        } else {
            // The remaining single-unit path sends the record's small stock detail when a record
            // exists.
            if (orderGoodsRecord != null) {
                bundle.putSerializable("order_stock_dtl", orderGoodsRecord.getOrderStockDtlSmall());
            }
            // The gift sent is the small gift for spare-parts goods and the big gift for any other
            // mode.
            if (goods.getSaleMode() != null && goods.getSaleMode().equals(SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());

            } else {
                bundle.putSerializable("gift", billing.getGiftBig());
            }
            // An existing small detail takes precedence over a big one. When type is 2, the goods'
            // qty and order qty are copied into it first.
            if (billing.getOrderDtlSmall() != null) {
                if (type == 2) {
                    billing.getOrderDtlSmall().setQty(goods.getQty());
                    billing.getOrderDtlSmall().setOrderQty(goods.getOrderQty());
                }
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
            } else if (billing.getOrderDtlBig() != null) {
                if (type == 2) {
                    billing.getOrderDtlBig().setQty(goods.getQty());
                    billing.getOrderDtlBig().setOrderQty(goods.getOrderQty());
                }
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                OrderDtlVo orderDtlVo = null;
                // With no detail yet, one is built. A record with a small stock detail gives a
                // small detail whose price and unit follow the goods' sale mode (base for spare
                // parts, large unit otherwise). Without one, the goods' sale mode picks the small
                // or big builder.
                if (orderGoodsRecord != null && orderGoodsRecord.getOrderStockDtlSmall() != null) {
                    orderDtlVo = OrderUtils.getOrderDtlSmall(orderGoodsRecord.getOrderStockDtlSmall());
                    if (orderGoodsRecord.getGoods().getSaleMode() != null) {
                        orderDtlVo.setSalePrice(orderGoodsRecord.getGoods().getSaleMode().equals(SaleMode
                                .sparePartsSales) ? orderGoodsRecord.getGoods().getPrice() :
                                orderGoodsRecord.getGoods().getLuPrice());
                        orderDtlVo.setSaleUnit(orderGoodsRecord.getGoods().getSaleMode().equals(SaleMode
                                .sparePartsSales) ? orderGoodsRecord.getGoods().getUnit() : orderGoodsRecord.getGoods()
                                .getLuUnit());
                    } else {
                        orderDtlVo.setSalePrice(orderGoodsRecord.getGoods().getPrice());
                        orderDtlVo.setSaleUnit(orderGoodsRecord.getGoods().getUnit());
                    }

                } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(SaleMode.sparePartsSales)) {
                    orderDtlVo = OrderUtils.getOrderDtlSmall(goods);
                } else {
                    orderDtlVo = OrderUtils.getOrderDtlBig(goods);
                }
                // The discount rate is set only on a freshly built detail. Existing details keep
                // theirs.
                orderDtlVo.setDiscountRate(discount);
                bundle.putSerializable("order_dtl", orderDtlVo);
            }

            SaleMode saleMode = goods.getSaleMode();
            // The controller records this goods' sale mode before the screen opens, and the bundle
            // carries the same value.
            controller.setGoodsSaleMode(saleMode);
            bundle.putSerializable("saleMode", saleMode);
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            bundle.putSerializable("goods", goods);
            // The result comes back under REQUEST_PLACE_ORDER, which is distinct from the unit and
            // three-unit request codes used above.
            activity.startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, type);
        }
    }
}
