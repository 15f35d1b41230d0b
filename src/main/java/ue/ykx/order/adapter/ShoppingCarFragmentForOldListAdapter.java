/*
 * Binds each Billing in the shopping cart for the older template to its row, taking unit names
 * from the GoodsVo whose id matches the billing's goods id in the list given to setGoodsVos.
 * Billings with order details show quantities per unit level, a gift line when there is one, the
 * bound quantity, sale price and money on the selected background. Others show price per unit,
 * gift text, zero quantity and zero money on the gift background. setParameter has to be called
 * before binding, because its context supplies strings and price formatting, and its showSpec and
 * orderType decide spec visibility and labels.
 */
package ue.ykx.order.adapter;

import android.content.Context;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.order.dao.Billing;

/**
 * 购物车区域数据列表适配器--专门给老模板使用
 */
public class ShoppingCarFragmentForOldListAdapter extends CommonAdapter<Billing> {

    private boolean showSpec = false;
    /**
     * The default of -1 matches neither 41 nor 63, so the layout's own labels stay until
     * setParameter supplies a type.
     */
    private int orderType = -1;
    private Context context;
    private List<GoodsVo> goodsVos = new ArrayList<GoodsVo>();


    public ShoppingCarFragmentForOldListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public void setParameter(boolean showSpec, Context parentContext, int orderType) {
        this.showSpec = showSpec;
        this.context = parentContext;
        this.orderType = orderType;
    }

    /**
     * Null is ignored and the previous list is kept; the adapter is not refreshed here.
     */
    public void setGoodsVos(List<GoodsVo> goodsVos) {
        if (goodsVos != null) {
            this.goodsVos = goodsVos;
        }
    }

    @Override
    public void convert(int pos, ViewHolder holder, Billing item) {
        if (item != null) {

            // getGoodsVo never returns null; when no goods matches, it returns a new GoodsVo, so
            // the unit appends below still have an object to read.
            GoodsVo mgoodsVo = getGoodsVo(item.getGoodsId());

            // Quantities come from the billing, but unit names come from the matched goods. Each
            // level is shown only if the billing has a detail for it, and hidden with GONE
            // otherwise.
            if (item.getOrderDtlBig() != null) {
                holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                holder.newSetTextColor(R.id.txt_num_big, R.color.num_text);
                holder.setText(R.id.txt_num_big, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getBigSaleQty()));
                if (StringUtils.isNotEmpty(mgoodsVo.getLuUnit())) {
                    holder.append(R.id.txt_num_big, mgoodsVo.getLuUnit());
                }
            } else {
                holder.setVisibility(R.id.txt_num_big, View.GONE);
            }
            if (item.getOrderDtlCenter() != null) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.newSetTextColor(R.id.txt_num_center, R.color.num_text);
                holder.setText(R.id.txt_num_center, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getCenterSaleQty()));
                if (StringUtils.isNotEmpty(mgoodsVo.getMidUnit())) {
                    holder.append(R.id.txt_num_center, mgoodsVo.getMidUnit());
                }
            } else {
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }
            if (item.getOrderDtlSmall() != null) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.newSetTextColor(R.id.txt_num_small, R.color.num_text);
                holder.setText(R.id.txt_num_small, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getSmallSaleQty()));
                if (StringUtils.isNotEmpty(mgoodsVo.getUnit())) {
                    holder.append(R.id.txt_num_small, mgoodsVo.getUnit());
                }
            } else {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            }

            // Billings with order details get full pricing. Billings without them take the else
            // branch, which always shows the gift line and a zero quantity.
            if (item.haveOrderDtl()) {
                if (item.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    holder.setText(R.id.txt_gift, item.getGiftNumText());
                } else {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                }

                holder.setText(R.id.txt_bind_num, item.getOrderDtlNumText());
                holder.setText(R.id.txt_price, item.getSalePrice(getContext()));
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(item.getMoney()));

                holder.setBackground(R.id.layout_item, R.color.selected_order);
            } else {
                // Here the price and unit come from the billing itself rather than from the
                // matched goods, followed by the yuan string and "/" plus the unit when the unit
                // is non-empty.
                holder.setPrice(R.id.txt_price, item.getPrice());
                holder.append(R.id.txt_price, getString(R.string.yuan));
                if (StringUtils.isNotEmpty(item.getUnit())) {
                    holder.append(R.id.txt_price, "/" + item.getUnit());
                }

                holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                holder.setText(R.id.txt_gift, item.getGiftNumText());
                holder.setText(R.id.txt_bind_num, "0");

                holder.setBackground(R.id.layout_item, R.color.gift_order);

                holder.setText(R.id.txt_money, new BigDecimal(0));
            }

            holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getGoodsId());
            holder.setText(R.id.txt_goods_name, item.getGoodsName());
            // With showSpec false the spec view is set to GONE; with it true the billing's spec
            // text is written.
            if (showSpec) {
                holder.setText(R.id.txt_type_brand_spec, item.getSpec());
            } else {
                holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
            }

            // orderType 41 switches the quantity label to the return_num string, and 63 switches
            // the price label to the allowance price string. Any other value leaves both labels as
            // the layout or an earlier bind set them.
            if (orderType == 41) {
                holder.setText(R.id.tv_bind_num, R.string.return_num);
            }
            if (orderType == 63) {
                holder.setText(R.id.tv_price, R.string.allowance_price_colon);
            }
        }

    }

    private Context getContext() {
        return context;
    }

    /**
     * Reads strings through the context stored by setParameter rather than the one given to the
     * constructor.
     */
    private String getString(int resId) {

        return context.getString(resId);
    }

    /**
     * Linear search comparing each goods' own id to the argument with equals, and returning the
     * first match. When none matches, a fresh empty GoodsVo is returned instead of null.
     */
    public GoodsVo getGoodsVo(String goodsId) {
        GoodsVo goodsVo;
        for (int i = 0; i < goodsVos.size(); i++) {
            goodsVo = goodsVos.get(i);
            if (goodsVo.getId().equals(goodsId))
                return goodsVo;
        }
        return new GoodsVo();
    }

}
