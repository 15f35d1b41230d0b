package ue.ykx.order;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private EditStatusManager editStatusManager;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private ShoppingCartAdapter shoppingCartAdapter;

    private Customer customer;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean isEditable;
    private boolean hasPendingChange;
    private boolean recordMode;
    private int businessType = 0;   //业务类型
    private List<Record> records;   // 商品进销存

    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private boolean isAutoSelect;
    private boolean isLoadingMore = false;
    private int orderType;  //订单类型
    private boolean editLocked; // 是否需要进行编辑锁定

    private void setupAdapters() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {
            @Override
            public void convert(final int position, ViewHolder holder, final GoodsVo goods) {
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                if (recordMode) {
                    // In record mode the row's data comes from records, not from the adapter item.
                    // The position wraps onto the list, so position 7 with 5 records reads record
                    // 2. records must not be empty here, because % 0 throws ArithmeticException.
                    final Record record = records.get(position % records.size());  //根据pos获取进销存数据
                    if (record != null) {
                        // The image loads only when hasPendingChange is true. Otherwise the icon
                        // is hidden and nothing clears that later in this method.
                        if (BooleanUtils.isTrue(hasPendingChange)) {
                            holder.setImageUrl(R.id.iv_icon, record.getHeaderImageUrl(), record.getGoodsId());  //获取商品图头像信息
                        } else {
                            holder.setVisibility(R.id.iv_icon, View.GONE);
                        }

                        final BigDecimal price;
                        final String unit;
                        // Quantities come from the record's goods, so they follow the record's
                        // sale mode rather than the adapter item's.
                        setQtyText(holder, record.getHasStockDtl(), record.getOrderQty(), record.getQty(), record.getOrderStockDtlSmall(),
                                record.getGoods().getLuQty(), record.getGoods().getMidQty(), record.getGoods().getSaleMode(),
                                record.getLuUnit(), record.getMidUnit(), record.getUnit());
                        holder.setText(R.id.txt_goods_name, record.getGoodsName());

                        if (BooleanUtils.isTrue(isAutoSelect)) {
                            holder.setText(R.id.txt_type_brand_spec, record.getSpec());
                        } else {
                            holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }

                        // Price and unit must be picked as a pair so the shown price matches the
                        // shown unit.
                        if (record.getGoods().getSaleMode() != null) {
                            // With business type 22, only entireSales uses the large-unit price.
                            // Every other mode, threeUnitSales included, uses the small-unit
                            // price. Other business types invert this: only sparePartsSales uses
                            // the small unit, and everything else uses the large unit.
                            if (businessType == 22) {
                                price = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? record
                                        .getLuPrice() : record.getPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? record.getLuUnit() : record
                                        .getUnit();
                            } else {
                                price = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getPrice() : record
                                        .getLuPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getUnit() : record
                                        .getLuUnit();
                            }
                        } else {
                            // Without a sale mode, the record's prices are ignored and the adapter
                            // item's own price and unit are used.
                            price = goods.getPrice();
                            unit = goods.getUnit();
                        }

                        // The discounted price is passed to both bindings so the shown price and
                        // the price handed to the history screen agree.
                        bindNumAndPrice(holder, record.getGoodsId(), applyDiscountRate(price), unit, record, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                        bindPriceClick(holder, record.getGoodsId(), record.getGoodsName(), record.getPriceSource(), applyDiscountRate(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    }
                } else {
                    // This may be null when the goods has no stock record. A null record means no
                    // small stock detail for the quantity text and no stock background colour.
                    Record record = findRecord(goods.getId());  //获取对应的进销存数据
                    OrderStockDtlVo orderStockDtlSmall = null;
                    if (record != null) {
                        orderStockDtlSmall = record.getOrderStockDtlSmall();
                    }
                    setQtyText(holder, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(), orderStockDtlSmall, goods.getLuQty(), goods.getMidQty(), goods.getSaleMode(), goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());

                    // Tip precedence is available period, then package promotion, then promotion
                    // price, then new goods. Only the first match is shown.
                    if (BooleanUtils.isTrue(hasPendingChange)) {
                        holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());  // 加载商品图头像信息
                        if (goods.getAvailablePeriod() != null) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_effect);
                        } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_group);
                        } else if (goods.getPriceSource() != null && goods.getPriceSource().equals(OrderDtl.PriceSource.promotionPrice) && StringUtils.isEmpty(goods.getPackagePromotion())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_special);
                        } else if (BooleanUtils.isTrue(goods.getIsNew())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_new);
                        } else {
                            holder.getView(R.id.iv_tips).setVisibility(View.GONE);
                        }
                    } else {
                        // Without images, the tip is shown as text next to the name instead of as
                        // an icon.
                        holder.setVisibility(R.id.iv_icon, View.GONE);
                        if (goods.getAvailablePeriod() != null) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (goods.getPriceSource() != null && goods.getPriceSource().equals(OrderDtl.PriceSource.promotionPrice) && StringUtils.isEmpty(goods.getPackagePromotion())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.special_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (BooleanUtils.isTrue(goods.getIsNew())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.goods_news);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.setVisibility(R.id.tv_goods_name_tips, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.tv_goods_name_tips, View.GONE);
                        }
                    }

                    holder.setText(R.id.txt_goods_name, goods.getName());
                    // This runs after the block above, so it decides the final state of
                    // tv_goods_name_tips. Only the available-period and package-promotion tips
                    // stay visible, and all other cases end up hidden.
                    if (goods.getAvailablePeriod() != null) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }
                    final BigDecimal price;
                    final String unit;
                    // Editable lists prefer the code and fall back to the barcode. Read-only lists
                    // prefer the barcode and fall back to the code.
                    if (isEditable) {
                        if (StringUtils.isNotEmpty(goods.getCode())) {
                            holder.setText(R.id.txt_goods_code, goods.getCode());
                        } else {
                            holder.setText(R.id.txt_goods_code, goods.getBarcode());
                        }
                    } else {
                        if (StringUtils.isNotEmpty(goods.getBarcode())) {
                            holder.setText(R.id.txt_goods_code, goods.getBarcode());
                        } else {
                            holder.setText(R.id.txt_goods_code, goods.getCode());
                        }
                    }

                    if (BooleanUtils.isTrue(isAutoSelect)) {
                        holder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                    } else {
                        holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }

                    if (goods.getSaleMode() != null) {
                        // Same price and unit rule as in record mode, applied to the goods' own
                        // fields.
                        if (businessType == 22) {
                            price = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuPrice() : goods.getPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuUnit() : goods.getUnit();
                        } else {
                            price = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getPrice() : goods.getLuPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getUnit() : goods.getLuUnit();
                        }
                    } else {
                        price = goods.getPrice();
                        // Without a sale mode, package-promotion goods show the large unit while
                        // the price stays getPrice.
                        unit = StringUtils.isEmpty(goods.getPackagePromotion()) ? goods.getUnit() : goods.getLuUnit();
                    }

                    bindNumAndPrice(holder, goods.getId(), applyDiscountRate(price), unit, record, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    bindPriceClick(holder, goods.getId(), goods.getName(), goods.getPriceSource(), applyDiscountRate(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                }
                // The listener is rebound on every bind because rows are recycled. It captures
                // this row's position and goods.
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {  //点击 计量
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Any open row edit is closed first, even when editing is locked and the
                        // tap does nothing else.
                        editStatusManager.cancelEdit(); //取消行编辑
                        if (!editLocked && goods != null) {
                            if (recordMode) {
                                Record record = records.get(position % records.size());
                                // In record mode, threeUnitSales opens at the center unit,
                                // entireSales at the big unit and anything else at the small unit.
                                // The billing is built from the record's stock detail.
                                Billing billing = record != null ? record.getGoods().getSaleMode().equals(Goods.SaleMode.threeUnitSales) ? getBillingToCenter(record.getGoodsId(), record.getOrderStockDtl())
                                        : record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? getBillingToBig(record.getGoodsId(), record.getOrderStockDtl())
                                        : getBillingToSmall(record.getGoodsId(), record.getOrderStockDtl())
                                        : new Billing();
                                checkPriceAndShowKeyboard(billing, record.getGoods());
                            } else {
                                Billing billing;
                                // Outside record mode, threeUnitSales opens at the big unit,
                                // unlike record mode.
                                if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    billing = getBillingToBig(goods.getId(), goods);
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing = getBillingToBig(goods.getId(), goods);
                                } else {
                                    billing = getBillingToSmall(goods.getId(), goods);
                                }
                                // Only while loading more with order type 41 does the tap skip the
                                // price check and keyboard. Package-promotion goods go to the
                                // combined promotion flow, and everything else goes straight to
                                // placing the order.
                                if (isLoadingMore && orderType == 41) {
                                    if (goods!=null&&StringUtils.isNotEmpty(goods.getPackagePromotion())){
                                        startCombinedPromotion(billing, goods);
                                    }else{
                                        startPlaceOrder(billing, null, goods);
                                    }
                                } else {
                                    checkPriceAndShowKeyboard(billing, goods);
                                }
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {  //点击 图片
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // This always uses the adapter item's id, even in record mode.
                        loadGoodsImages(goods.getId());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            private void setQtyText(ViewHolder holder, Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty, OrderStockDtlVo orderStockDtlSmall,
                                    BigDecimal saleModeLuqty, BigDecimal saleModeMidqty, Goods.SaleMode saleMode,
                                    String saleModeLuUnit, String saleModeMidUnit, String saleModeUnit) {
                // Both quantity texts are written only when exactly two quantity kinds are
                // configured. Otherwise tv_qty and txt_qty are left as they were.
                if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
                    String qtyTxt1 = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivity.this, orderGoodsQtys[0], hasStockDtl
                            , orderQty, qty, orderStockDtlSmall, isTruckSale(), saleModeLuqty, saleModeMidqty, saleMode, saleModeLuUnit, saleModeMidUnit, saleModeUnit);
                    String qtyTxt2 = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivity.this, orderGoodsQtys[1], hasStockDtl
                            , orderQty, qty, orderStockDtlSmall, isTruckSale(), saleModeLuqty, saleModeMidqty, saleMode, saleModeLuUnit, saleModeMidUnit, saleModeUnit);
                    holder.setText(R.id.tv_qty, qtyTxt1);

                    // The second quantity is appended after a slash, for example "12" and "/30".
                    // It is skipped when it is empty.
                    if (StringUtils.isNotEmpty(qtyTxt2)) {
                        holder.setText(R.id.txt_qty, "/" + qtyTxt2);
                    }
                }
            }

            private void bindNumAndPrice(ViewHolder holder, String goodsId, BigDecimal price, String unit, Record record, boolean hasPackagePromotion) {
                Billing billing = getBilling(goodsId);
                // Gift counts are concatenated big, center, small in that order.
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    // This is cleared first because the center and small parts are appended.
                    // Without it, a recycled row would keep earlier text when there is no big
                    // gift.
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

                // When order lines exist, the price comes from the billing at the default discount
                // rate, not from the price argument.
                if (billing.haveOrderDtl()) {
                    holder.setText(R.id.txt_price, billing.getSalePrice(BillingActivity.this, defaultDiscountRate, hasPackagePromotion));
                    if (billing.getOrderDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // When a big quantity exists, center and small are shown only if they are set.
                    // The gift layout is hidden whenever center or small is present.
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
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    // With no order lines, the small slot shows a grey "0". It is hidden when
                    // gifts exist so the gift count stands alone.
                    if (billing.haveGift()) {
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                    // Package-promotion rows show a plain grey price with a label. Other rows get
                    // an underlined price, matching the fact that only they open the price history
                    // on tap.
                    if (hasPackagePromotion) {
                        String priceStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        holder.setText(R.id.txt_price, StringUtils.isNotEmpty(unit) ? priceStr + "/" + unit : priceStr);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, formatPriceText(price, unit));
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }
                // The background is applied last because it depends on both the billing and the
                // stock record.
                setRowBackground(holder, billing, record);
            }

            // This builds the price as amount plus yuan, with "/unit" only when a unit is set,
            // underlined through Html.fromHtml.
            private Spanned formatPriceText(BigDecimal price, String unit) {
                StringBuilder builder = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                builder.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    builder.append("/");
                    builder.append(unit);
                }
                return Html.fromHtml("<u>" + builder.toString() + "</u>");
            }

            private void bindPriceClick(ViewHolder holder, final String goodsId, final String goodsName, final OrderDtl.PriceSource priceSource, final BigDecimal price, final boolean hasPackagePromotion) {
                holder.setClick(R.id.layout_price, new View.OnClickListener() {//根據客戶和商品，跳轉 历史价格
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Package-promotion rows ignore the price tap, so no history screen opens
                        // for them.
                        if (!hasPackagePromotion) {
                            Bundle extra = new Bundle();
                            // customer must be set before a price can be tapped, because its id
                            // keys the history lookup.
                            extra.putString("customer_id", customer.getId());
                            extra.putString("goods_id", goodsId);
                            extra.putString("goods_name", goodsName);
                            extra.putSerializable("price_source", priceSource);
                            extra.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, extra);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // Background precedence is order lines, then stock record, then gifts, then the
            // default selector. A row with both a stock record and gifts shows the stock colour.
            private void setRowBackground(ViewHolder holder, Billing billing, Record record) {
                if (billing.haveOrderDtl()) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else if (record != null) {//进销存的背景色
                    holder.setBackground(R.id.layout_item, R.color.selected_order_stock);
                } else if (billing.haveGift()) {
                    holder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }
        };
        // The cart routes each unit layout to its keyboard: three units, big and small, or small
        // only.
        shoppingCartAdapter = new ShoppingCartAdapter(this, R.layout.item_cart, orderType, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showTripleUnitKeyboard(Billing billing, GoodsVo goods) {  //弹出 大中小 键盘
                showThreeKeyboard(billing, goods);
            }

            @Override
            public void showDoubleUnitKeyboard(Billing billing, GoodsVo goods) { //大-小单位 键盘
                showDoubleKeyboard(billing, goods);
            }

            @Override
            public void showSingleUnitKeyboard(Billing billing, GoodsVo goods) { //小 单位 键盘
                showNumverKeyboard(billing, goods);
            }
        });
    }
}
