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
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private boolean editable;
    private Customer customer;
    private int orderType;
    /**
     * The common type given to new billings; the non-record click path always applies it.
     */
    private int billingType = 1;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);// 默认折扣率
    private boolean recordMode;
    private OrderUtils.OrderGoodsQty[] goodsQtys;
    private boolean firstShowGoodsCode;
    private EditStatusManager editStatusManager;
    private boolean showGoodsImage;
    /**
     * While true, quantity clicks on rows are ignored.
     */
    private boolean busy;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    private ShoppingCartAdapter shoppingCartAdapter;
    private boolean isCartShown = false;
    private List<Record> records;// 库存商品
    /**
     * When true, a new empty Billing made in record mode also gets billingType.
     */
    private boolean isMixBilling = false;

    /**
     * 0 is not 22, so by default only spare-parts goods are priced in the base unit.
     */
    private int goodsPriceType = 0;

    private void initAdapters() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {

            private void bindPriceClick(final ViewHolder holder, final String goodsId, final String goodsName, final OrderDtl.PriceSource priceSource, final BigDecimal price, final boolean hasPackagePromotion) {
                holder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Only goods without a package promotion open the historical price page.
                        // For package goods the tap does nothing, but the enter and exit
                        // instrumentation calls still run as a pair.
                        if (BooleanUtils.isFalse(hasPackagePromotion)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, bundle);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            @Override
            public void convert(final int position, final ViewHolder holder, final GoodsVo goodsVo) {
                BigDecimal price = BigDecimal.ZERO;
                // Start from the default icon. It is replaced only when goods images are shown.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                if (BooleanUtils.isTrue(recordMode)) {
                    // In record mode the row reads from records, not from goodsVo, and the
                    // position wraps with modulo. With 5 records, position 7 maps to index 2. The
                    // records list must not be empty here, or the modulo throws
                    // ArithmeticException.
                    final Record record = records.get(position % records.size());
                    if (record != null) {
                        if (BooleanUtils.isTrue(showGoodsImage)) {
                            holder.setImageUrl(R.id.iv_icon, record.getHeaderImageUrl(), record.getGoodsId());
                        } else {
                            holder.setVisibility(R.id.iv_icon, View.GONE);
                        }
                        updateThreeUnitQty(holder, record.getHasStockDtl(), record.getOrderQty(), record.getQty(), record.getOrderStockDtlSmall(), record.getGoods().getLuQty(), record.getGoods().getMidQty(), record.getGoods().getSaleMode(), record.getLuUnit(), record.getMidUnit(), record.getUnit());
                        holder.setText(R.id.txt_goods_name, record.getGoodsName());
                        if (BooleanUtils.isTrue(editable)) {
                            holder.setText(R.id.txt_type_brand_spec, record.getSpec());
                        } else {
                            holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }
                        String unit = "";
                        if (record.getGoods().getSaleMode() != null) {
                            // When goodsPriceType is 22, only entire-sales goods take the
                            // large-unit price and unit; every other sale mode, three-unit
                            // included, takes the base price and unit. Any other value, including
                            // the default 0, does the reverse: only spare-parts goods take the
                            // base price, and all others take the large-unit one.
                            if (goodsPriceType == 22) {
                                price = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? record.getLuPrice() : record.getPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? record.getLuUnit() : record.getUnit();
                            } else {
                                price = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getPrice() : record.getLuPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getUnit() : record.getLuUnit();
                            }
                        } else {
                            // With no sale mode on the record's goods, price and unit fall back to
                            // the goodsVo of this row.
                            price = goodsVo.getPrice();
                            unit = goodsVo.getUnit();
                        }
                        // Both calls get the same discounted price, so the row and the historical
                        // price page show the same figure.
                        bindBilling(holder, record.getGoodsId(), applyDiscountRate(price), unit, record, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                        bindPriceClick(holder, record.getGoodsId(), record.getGoodsName(), record.getPriceSource(), applyDiscountRate(price), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    }
                } else {
                    // Even outside record mode, a matching record supplies the small-unit stock
                    // detail and decides the row background in bindBilling.
                    Record record = findRecordByGoodsId(goodsVo.getId());
                    OrderStockDtlVo smallStockDtl = record != null ? record.getOrderStockDtlSmall() : null;
                    updateThreeUnitQty(holder, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), smallStockDtl, goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getSaleMode(), goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());
                    if (BooleanUtils.isTrue(showGoodsImage)) {
                        holder.setImageUrl(R.id.iv_icon, goodsVo.getHeaderImageUrl(), goodsVo.getId());
                        // Badge priority is available period first, then package promotion, then
                        // promotion price, then new goods; only the first match is shown.
                        if (goodsVo.getAvailablePeriod() != null) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_effect);
                        } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_group);
                        } else if (goodsVo.getPriceSource() != null && goodsVo.getPriceSource().equals(OrderDtl.PriceSource.promotionPrice) && StringUtils.isEmpty(goodsVo.getPackagePromotion())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_special);
                        } else if (BooleanUtils.isTrue(goodsVo.getIsNew())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_new);
                        } else {
                            holder.getView(R.id.iv_tips).setVisibility(View.GONE);
                        }
                    } else {
                        // 不显示商品图
                        holder.setVisibility(R.id.iv_icon, View.GONE);
                        if (goodsVo.getAvailablePeriod() != null) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (goodsVo.getPriceSource() != null && goodsVo.getPriceSource().equals(OrderDtl.PriceSource.promotionPrice) && StringUtils.isEmpty(goodsVo.getPackagePromotion())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.special_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (BooleanUtils.isTrue(goodsVo.getIsNew())) {
                            // 新品
                            holder.setText(R.id.tv_goods_name_tips, R.string.goods_news);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.setVisibility(R.id.tv_goods_name_tips, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.tv_goods_name_tips, View.GONE);
                        }
                    }
                    holder.setText(R.id.txt_goods_name, goodsVo.getName());
                    // This runs in both image modes and sets the final state of
                    // tv_goods_name_tips. Only the available-period and package tips survive it;
                    // any other tip set above is hidden here.
                    if (goodsVo.getAvailablePeriod() != null) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }
                    // The new-goods label has its own view, so it can show next to the tip set
                    // above.
                    if (BooleanUtils.isTrue(goodsVo.getIsNew())) {
                        holder.setText(R.id.tv_goods_news, R.string.goods_news);
                        holder.setTextColor(R.id.tv_goods_news, getResources().getColor(R.color.num_text));
                        holder.setVisibility(R.id.tv_goods_news, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.tv_goods_news, View.GONE);
                    }
                    // The preferred identifier is the goods code or the barcode, depending on
                    // firstShowGoodsCode. The other one is used when the preferred one is empty.
                    if (BooleanUtils.isTrue(firstShowGoodsCode)) {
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
                    if (BooleanUtils.isTrue(editable)) {
                        holder.setText(R.id.txt_type_brand_spec, goodsVo.getSpec());
                    } else {
                        holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }
                    String unit = "";
                    if (goodsVo.getSaleMode() != null) {
                        if (goodsPriceType == 22) {
                            price = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuPrice() : goodsVo.getPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuUnit() : goodsVo.getUnit();
                        } else {
                            price = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo.getLuPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                        }
                    } else {
                        price = goodsVo.getPrice();
                        // With no sale mode, package-promotion goods show the large unit but still
                        // use the base price.
                        unit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                    }
                    bindBilling(holder, goodsVo.getId(), applyDiscountRate(price), unit, record, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    bindPriceClick(holder, goodsVo.getId(), goodsVo.getName(), goodsVo.getPriceSource(), applyDiscountRate(price), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                }
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Any edit in progress is cancelled even when the click is then ignored
                        // because the activity is busy.
                        editStatusManager.cancelEdit();
                        if (!busy && goodsVo != null) {
                            if (BooleanUtils.isTrue(recordMode)) {
                                final Record record = records.get(position % records.size());
                                Billing billing;
                                if (record != null) {
                                    // In record mode, three-unit goods start their billing at the
                                    // center unit. Outside record mode (see below), three-unit
                                    // goods start at the big unit, like entire-sales goods.
                                    if (Goods.SaleMode.threeUnitSales.equals(record.getGoods().getSaleMode())) {
                                        // 三计量单位
                                        billing = getBillingToCenter(record.getGoodsId(), record.getOrderStockDtl());
                                    } else if (Goods.SaleMode.entireSales.equals(record.getGoods().getSaleMode())) {
                                        // 整卖
                                        billing = getBillingToBig(record.getGoodsId(), record.getOrderStockDtl());
                                    } else {
                                        // 散卖
                                        billing = getBillingToSmall(record.getGoodsId(), record.getOrderStockDtl());
                                    }
                                } else {
                                    // With no record, a new empty Billing is used, and the common
                                    // type is set only for mixed billing.
                                    billing = new Billing();
                                    if (isMixBilling) {
                                        billing.setCommonType(billingType);
                                    }
                                }
                                checkPriceAndShowKeyboard(billing, record.getGoods());
                            } else {
                                Billing billing;
                                if (Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode())) {
                                    // 三计量单位
                                    billing = getBillingToBig(goodsVo.getId(), goodsVo);
                                } else if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                    // 整卖
                                    billing = getBillingToBig(goodsVo.getId(), goodsVo);
                                } else {
                                    // 散卖
                                    billing = getBillingToSmall(goodsVo.getId(), goodsVo);
                                }
                                // Outside record mode the common type is always set, before the
                                // billing is handed on.
                                billing.setCommonType(billingType);
                                // When orderType is 41 and the cart is shown, the keyboard is
                                // skipped. The click goes straight to placing the order, or to the
                                // combined promotion for package goods.
                                if (isCartShown && orderType == 41) {
                                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                        // 套餐商品
                                        startCombinedPromotion(billing, goodsVo);
                                    } else {
                                        startPlaceOrder(billing, null, goodsVo);
                                    }
                                } else {
                                    checkPriceAndShowKeyboard(billing, goodsVo);
                                }
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // A tap on the image loads that goods' images in both modes, keyed by the
                        // goodsVo id.
                        loadGoodsImages(goodsVo.getId());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // Fills the gift line, quantity views, price and background of one row from the
            // Billing kept for the goods id.
            private void bindBilling(ViewHolder holder, String goodsId, BigDecimal price, String unitName, Record record, boolean hasPackagePromotion) {
                Billing billing = getBilling(goodsId);
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    // The gift text is cleared first because the big-unit gift uses setText while
                    // center and small only append. Without this, a row with no big gift would
                    // keep old text. The parts appear in big, center, small order.
                    holder.setText(R.id.txt_gift, "");
                    // 赠品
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
                    holder.setText(R.id.txt_price, billing.getSalePrice(BillingActivityEvolution.this, defaultDiscountRate, hasPackagePromotion));
                    // 订单明细项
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
                    // When a big quantity is present, a missing center or small quantity has its
                    // view hidden. The gift line is hidden whenever the big quantity shares the
                    // row with a center or small quantity.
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
                    } else {
                        // No big quantity: the center quantity shows alone or next to the small
                        // one. txt_num_big ends up hidden.
                        if (billing.getOrderDtlCenter() != null) {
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
                            // Neither big nor center is set, so only the small quantity, if set
                            // above, stays visible.
                            holder.setVisibility(R.id.txt_num_big, View.GONE);
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }
                    }
                } else {
                    // With nothing ordered, the small view shows a gray "0". It is hidden when the
                    // row holds only gifts.
                    if (billing.haveGift()) {
                        // 只有赠品的情况下， 不显示小单位“0件”
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                    // Package goods get a plain gray price with a price label. Other goods get an
                    // underlined price in the report color; those are the rows whose price tap
                    // opens the history page.
                    if (BooleanUtils.isTrue(hasPackagePromotion)) {
                        String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        holder.setText(R.id.txt_price, StringUtils.isNotEmpty(unitName) ?
                                priceText + "/" + unitName : priceText);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, formatPriceText(price, unitName));
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }
                bindItemBackground(holder, billing, record);
            }

            // Builds "<price><yuan>/<unit>" wrapped in <u> so it renders underlined. With an empty
            // unit name the slash is left out.
            private Spanned formatPriceText(BigDecimal price, String unitName) {
                StringBuilder priceText = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                priceText.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unitName)) {
                    priceText.append("/");
                    priceText.append(unitName);
                }
                // The price and unit text go into Html.fromHtml as they are, so any markup
                // characters in them are read as HTML.
                return Html.fromHtml("<u>" + priceText.toString() + "</u>");
            }

            // Background priority is ordered goods first, then stock goods from a record, then
            // gift-only goods, and the default selector last.
            private void bindItemBackground(ViewHolder holder, Billing billing, Record record) {
                if (billing.haveOrderDtl()) {
                    // 选中订单明细项
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else {
                    if (record != null) {
                        // 购物车中的库存商品
                        holder.setBackground(R.id.layout_item, R.color.selected_order_stock);
                    } else {
                        if (billing.haveGift()) {
                            // 有赠品的情况
                            holder.setBackground(R.id.layout_item, R.color.gift_order);
                        } else {
                            // 未选中订单明细项
                            holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                        }
                    }
                }
            }


            // 三计量数量
            private void updateThreeUnitQty(ViewHolder holder, Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty, OrderStockDtlVo stockDtl, BigDecimal luQty, BigDecimal midQty, Goods.SaleMode saleMode, String luUnit, String midUnit, String unit) {
                // This runs only when goodsQtys holds exactly two entries. The first fills tv_qty
                // and the second fills txt_qty after a slash; for example "12" and "10" show as
                // "12" and "/10". txt_qty is not touched when the second text is empty.
                if (goodsQtys != null && goodsQtys.length == 2) {

                    String newQty = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivityEvolution.this, goodsQtys[0], hasStockDtl, orderQty, qty, stockDtl, isTruckSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);
                    String oldQty = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivityEvolution.this, goodsQtys[1], hasStockDtl, orderQty, qty, stockDtl, isTruckSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);
                    holder.setText(R.id.tv_qty, newQty);
                    if (StringUtils.isNotEmpty(oldQty)) {
                        holder.setText(R.id.txt_qty, "/" + oldQty);
                    }
                }
            }

        };

        // orderType is an int passed by value, so the cart adapter keeps the value it has at this
        // moment. It must already be set before initAdapters runs.
        shoppingCartAdapter = new ShoppingCartAdapter(this, R.layout.item_cart, orderType, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showTripleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
                // 三单位键盘
                BillingActivityEvolution.this.showThreeKeyboard(billing, goodsVo);
            }

            @Override
            public void showDoubleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
                // 双单位键盘
                BillingActivityEvolution.this.showDoubleKeyboard(billing, goodsVo);
            }

            @Override
            public void showSingleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
                // 单单位键盘
                BillingActivityEvolution.this.showNumberKeyboard(billing, goodsVo);
            }
        });
    }

}
