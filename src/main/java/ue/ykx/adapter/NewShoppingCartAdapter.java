/*
 * Renders shopping cart rows, one per Billing, showing name, barcode and spec, ordered and gift
 * quantities, unit price, and a background that marks ordered, gift or return lines. convert lays
 * out the common fields, then looks up the row's GoodsVo in the list given to setGoodsVos. It
 * picks that goods' price and unit from its sale mode and the price type, applies the discount,
 * and passes them to bindNumAndPrice, which writes the quantity cells, the price and the final
 * colors. Tapping the quantity area hands the row to one of the three abstract keyboard methods,
 * which subclasses implement. The goods list, discount, type and price type are read at each bind,
 * so rows already drawn keep old values until they rebind.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

/**
 * 新购物车适配器
 */
public abstract class NewShoppingCartAdapter extends CommonAdapter<Billing> {

    /**
     * Goods looked up by id in findGoods; convert uses the result directly, so each Billing's
     * goods id must appear in this list.
     */
    private List<GoodsVo> goodsVos = new ArrayList<>();

    /**
     * Only the value 2 is tested: the quantity click handler then copies the catalog quantity onto
     * the order detail before a keyboard opens.
     */
    private int type;

    /**
     * Percentage applied by applyDiscount to the catalog price, for example 85 turns 20 into 17;
     * null, zero or negative leaves prices unchanged. It is also passed to Billing.getSalePrice
     * for rows that already have order details.
     */
    private BigDecimal discount;
    /**
     * Value 22 selects the branch where only entire-sales goods use the lu price and unit; any
     * other value selects the branch where all but spare-parts goods do.
     */
    private int goodsPriceType;

    public NewShoppingCartAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(final int position, ViewHolder holder, final Billing billing) {
        // A null Billing leaves the recycled row as it was.
        if (billing != null) {

            // Rows with order details get the selected background and the line money; rows without
            // them show the Billing's own price, zero money and the gift background.
            // bindNumAndPrice, called at the end, rewrites txt_price and layout_item's background,
            // so its values are the ones shown.
            if (billing.haveOrderDtl()) {
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    holder.setText(R.id.txt_gift, billing.getGiftNumText());
                } else {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                }
                holder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());
                // Type 1 greys the quantity and type 41 shows it in the return color; other types
                // keep the view's current color.
                int commonType = billing.getCommonType();
                switch (commonType) {
                    case 1:
                        holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_text);
                        break;
                    case 41:
                        holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                        break;
                }
                holder.setText(R.id.txt_price, billing.getSalePrice(mContext));

                holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(billing.getMoney()));
                holder.setBackground(R.id.layout_item, R.color.selected_order);
            } else {
                // The price text is built in pieces: the formatted price, then the yuan string,
                // then "/" and the unit when a unit is set.
                holder.setPrice(R.id.txt_price, billing.getPrice());
                holder.append(R.id.txt_price, mContext.getString(R.string.yuan));
                if (StringUtils.isNotEmpty(billing.getUnit())) {
                    holder.append(R.id.txt_price, "/" + billing.getUnit());
                }
                holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                holder.setText(R.id.txt_gift, billing.getGiftNumText());
                holder.setText(R.id.txt_bind_num, "0");
                holder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());
                int commonType = billing.getCommonType();
                switch (commonType) {
                    case 1:
                        holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_text);
                        break;
                    case 41:
                        holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                        break;
                }
                holder.setBackground(R.id.layout_item, R.color.gift_order);

                holder.setText(R.id.txt_money, new BigDecimal(0));
            }
            holder.setText(R.id.txt_goods_name, billing.getGoodsName());
            int commonType = billing.getCommonType();
            switch (commonType) {
                case 1:
                    holder.newSetTextColor(R.id.txt_goods_name, R.color.gray_text);
                    break;
                case 41:
                    holder.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
                    break;
            }

            //商品条码&商品规格
            String barcode = null;
            // Falls back to the goods code when there is no barcode.
            if (StringUtils.isNotEmpty(billing.getBarcode())) {
                barcode = billing.getBarcode();
            } else {
                barcode = billing.getCode();
            }
            // A slash is appended only when both a code and a spec exist, so the two cells read as
            // code/spec; with no barcode, code A01 and spec 500ml, the cells show "A01/" and
            // "500ml".
            if (StringUtils.isNotEmpty(barcode) && StringUtils.isNotEmpty(billing.getSpec())) {
                holder.setText(R.id.txt_barcode, StringUtils.isEmpty(barcode) ? "" : barcode + "/");
            } else {
                holder.setText(R.id.txt_barcode, StringUtils.isEmpty(barcode) ? "" : barcode);
            }

            holder.setText(R.id.txt_spec, StringUtils.isEmpty(billing.getSpec()) ? "" : billing.getSpec());

            //bind订单状态
            if (billing.getCommonType() == 1) {
                // Type 1 relabels the quantity caption in grey, and type 41 below relabels it as a
                // return quantity.
                holder.setText(R.id.tv_bind_num, R.string.bind_num_colon2);
                holder.newSetTextColor(R.id.tv_bind_num, R.color.gray_text);
            }
            if (billing.getCommonType() == 41) {//退货
                holder.setText(R.id.tv_bind_num, R.string.return_num);
                holder.newSetTextColor(R.id.tv_bind_num, R.color.delete_back);
            }
            // Type 63 relabels the price caption as an allowance price.
            if (billing.getCommonType() == 63) {
                holder.setText(R.id.tv_price, R.string.allowance_price_colon);
            }

            GoodsVo vo = findGoods(billing.getGoodsId());
            BigDecimal price = BigDecimal.ZERO;
            String unit = null;
            // With a sale mode and price type 22, entire-sales goods use the lu price and unit and
            // every other mode the base ones. With any other price type, spare-parts goods use the
            // base ones and every other mode the lu ones. Without a sale mode, the base price is
            // used, with the lu unit only when a package promotion is set.
            if (vo.getSaleMode() != null) {
                if (goodsPriceType == 22) {
                    price = vo.getSaleMode().equals(Goods.SaleMode.entireSales) ? vo.getLuPrice() : vo.getPrice();
                    unit = vo.getSaleMode().equals(Goods.SaleMode.entireSales) ? vo.getLuUnit() : vo.getUnit();
                } else {
                    price = vo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? vo.getPrice() : vo.getLuPrice();
                    unit = vo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? vo.getUnit() : vo.getLuUnit();
                }
            } else {
                price = vo.getPrice();
                unit = StringUtils.isEmpty(vo.getPackagePromotion()) ? vo.getUnit() : vo.getLuUnit();
            }
            // The price is discounted before display, and a non-empty package promotion switches
            // bindNumAndPrice to its plain grey price style.
            bindNumAndPrice(holder, billing.getGoodsId(), applyDiscount(price), unit, StringUtils.isNotEmpty(vo.getPackagePromotion()), billing);
            //点击输入数量
            holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enter and exit calls bracket the handler for the instrumentation
                    // library, so new handler code belongs between them.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Looked up again at click time, so the keyboard gets the goods as they are in
                    // the current goodsVos list.
                    GoodsVo vo = findGoods(billing.getGoodsId());
                    if (vo != null) {
                        // For type 2 the catalog quantity is copied onto the order detail of the
                        // unit the sale mode uses: center for three-unit sales, big for entire
                        // sales, small for any other mode.
                        if (vo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            if (type == 2 && billing.getOrderDtlCenter() != null) {
                                billing.getOrderDtlCenter().setQty(vo.getQty());
                            }
                        } else if (vo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                            if (type == 2 && billing.getOrderDtlBig() != null) {
                                billing.getOrderDtlBig().setQty(vo.getQty());
                            }
                        } else {
                            if (type == 2 && billing.getOrderDtlSmall() != null) {
                                billing.getOrderDtlSmall().setQty(vo.getQty());
                            }
                        }
                        // Three-unit sales get the three-field keyboard, bulk sales the two-field
                        // one, and every other mode the single number keyboard.
                        if (vo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            showThreeKeyboard(billing, vo);
                        } else if (vo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            showDoubleKeyboard(billing, vo);
                        } else {
                            showNumverKeyboard(billing, vo);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /*
        显示礼品数量、订单数量和单价，并设置普通商品和礼品的背景颜色
     */
    private void bindNumAndPrice(ViewHolder holder, String goodsId, BigDecimal price,
                                 String unit, boolean isPackagePromotion, Billing billing) {
        // 订单礼品数量
        if (billing.haveGift()) {
            // The gift text starts empty so the big, center and small parts can each be appended
            // when present, for example big then small with no center.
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
        // txt_price gets the discounted sale price from the Billing, and each present order detail
        // shows its quantity in the num color.
        if (billing.haveOrderDtl()) {
            holder.setText(R.id.txt_price, billing.getSalePrice(mContext, discount, isPackagePromotion));
            if (billing.getOrderDtlSmall() != null) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                holder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.num_text));
            }
            if (billing.getOrderDtlCenter() != null) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.setText(R.id.txt_num_center,
                        OrderUtils.getNumText(billing.getOrderDtlCenter()));
                holder.setTextColor(R.id.txt_num_center, mContext.getResources().getColor(R.color.num_text));
            }
            // When a big detail exists, each missing center or small detail hides its cell, while
            // a present one hides layout_gift2 instead.
            if (billing.getOrderDtlBig() != null) {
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
                holder.setText(R.id.txt_num_center,
                        OrderUtils.getNumText(billing.getOrderDtlCenter()));
            } else {
                // With neither big nor center, those two cells are hidden and the small cell is
                // left as set above.
                holder.setVisibility(R.id.txt_num_big, View.GONE);
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }
        } else {
            // Without order details, the quantity shows a grey 0 in the small cell, which is
            // hidden when a gift line is shown.
            if (billing.haveGift()) {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            } else {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            }
            holder.setVisibility(R.id.txt_num_center, View.GONE);
            holder.setVisibility(R.id.txt_num_big, View.GONE);
            holder.setText(R.id.txt_num_small, "0");
            holder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.common_gray_text));

            // Package promotion rows show the price as plain grey text with the plain price
            // caption; other rows get the underlined price from formatPrice in the report color.
            if (isPackagePromotion) {
                String price_string = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + mContext
                        .getString(R.string.yuan);
                holder.setText(R.id.txt_price, StringUtils.isNotEmpty(unit) ? price_string + "/" + unit : price_string);
                holder.setText(R.id.tv_price, R.string.price_colon);
                holder.setTextColor(R.id.tv_price, mContext.getResources().getColor(R.color.common_gray_text));
                holder.setTextColor(R.id.txt_price, mContext.getResources().getColor(R.color.common_gray_text));
            } else {
                holder.setText(R.id.txt_price, formatPrice(price, unit));
                holder.setTextColor(R.id.tv_price, mContext.getResources().getColor(R.color.report_num02));
                holder.setTextColor(R.id.txt_price, mContext.getResources().getColor(R.color.report_num02));
            }
        }

        // Background and return colors are applied last so they override what convert and the
        // branches above set.
        setItemBackground(holder, billing);
        applyReturnColors(holder, billing);
    }

    /**
     * Formats the price with the unit-price scale, then adds the yuan string and an optional
     * "/unit", and wraps the result in u tags so Html.fromHtml returns underlined text.
     */
    private Spanned formatPrice(BigDecimal price, String unit) {
        StringBuilder stringBuilder = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
        stringBuilder.append(mContext.getString(R.string.yuan));

        if (StringUtils.isNotEmpty(unit)) {
            stringBuilder.append("/");
            stringBuilder.append(unit);
        }
        return Html.fromHtml("<u>" + stringBuilder.toString() + "</u>");
    }

    /**
     * 设置背景,是否选中的背景,是否是礼品的背景
     * 颜色,
     */
    private void setItemBackground(ViewHolder holder, Billing billing) {
        // Ordered rows win over gift and return rows; a row with neither gets the
        // item_order_selector drawable.
        if (billing.haveOrderDtl()) {
            holder.setBackground(R.id.layout_item, R.color.selected_order);
        } else if (billing.haveGift() || billing.getCommonType() == 41) {
            holder.setBackground(R.id.layout_item, R.color.gift_order);
        } else {
            holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }
    }

    /**
     * 应用商品退货样式
     */
    private void applyReturnColors(ViewHolder holder, Billing billing) {
        // Only type 41 is restyled: name, quantity and its caption get the return color after
        // bindNumAndPrice has run.
        int commonType = billing.getCommonType();
        switch (commonType) {
            case 41:
                holder.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
                holder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                holder.newSetTextColor(R.id.tv_bind_num, R.color.delete_back);
                break;
        }
    }

    /**
     * Called from the quantity click handler for every sale mode other than three-unit and bulk
     * sales.
     */
    public abstract void showNumverKeyboard(Billing entity, GoodsVo goodsVo);

    /**
     * Called from the quantity click handler for bulk-sales goods.
     */
    protected abstract void showDoubleKeyboard(Billing entity, GoodsVo goodsVo);

    /**
     * Called from the quantity click handler for three-unit-sales goods.
     */
    protected abstract void showThreeKeyboard(Billing billing, GoodsVo goodsVo);

    public void setGoodsVos(List<GoodsVo> goodsVos) {
        // The list is kept by reference, not copied, and findGoods reads it at each bind and
        // click.
        this.goodsVos = goodsVos;
    }

    public List<GoodsVo> getGoodsVos() {
        return this.goodsVos;
    }

    public GoodsVo findGoods(String goodsId) {
        // A linear scan returns the first goods whose id matches, or null when none does;
        // StringUtils.equals compares ids without failing on null.
        for (GoodsVo vo : goodsVos) {
            if (StringUtils.equals(vo.getId(), goodsId)) {
                return vo;
            }
        }
        return null;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * 应用折扣
     */
    private BigDecimal applyDiscount(BigDecimal price) {
        // compareTo returning 1 means strictly positive. The divide needs no rounding mode because
        // dividing by 100 always terminates, e.g. 20 × 85 / 100 = 17.
        if (this.discount != null && this.discount.compareTo(BigDecimal.ZERO) == 1) {
            return price.multiply(this.discount).divide(new BigDecimal(100));
        } else {
            return price;
        }
    }

    public void setType(int type) {
        this.type = type;

    }

    public void setSetOrderGoodsPriceType(int setOrderGoodsPriceType) {
        goodsPriceType = setOrderGoodsPriceType;
    }
}
