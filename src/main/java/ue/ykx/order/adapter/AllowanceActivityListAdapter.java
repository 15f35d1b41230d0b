/*
 * Binds each GoodsVo row of the goods list to its item view, and checks whether that goods already
 * has a Billing in the list given to setBillings. When a Billing matches by goods id, the row
 * shows each of its big, center and small quantities with its unit, the allowance price, and a
 * selected background. Otherwise it shows a gray zero small quantity, the goods price per unit and
 * the selector background. setRootActivity has to be called before binding, because the billing
 * price and the colors and strings of unmatched rows are read through that activity.
 */
package ue.ykx.order.adapter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;

/**
 * 促销对应的商品存储适配器
 */
public class AllowanceActivityListAdapter extends CommonAdapter<GoodsVo> {

    /**
     * Billings that goods rows are matched against. setBillings swaps in a new empty list for null
     * or empty input, so the lookup loop never iterates a null list.
     */
    private List<Billing> billings = new ArrayList<Billing>();
    private BaseActivity rootActivity = null;

    public AllowanceActivityListAdapter(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * Replaces the billing list and refreshes the adapter so every visible row re-evaluates its
     * match. For example, passing null or an empty list turns every row back into the unselected
     * zero-quantity form.
     */
    public void setBillings(List<Billing> billings) {
        if (billings != null && billings.size() > 0) {
            this.billings = billings;
        } else {
            this.billings = new ArrayList<Billing>();
        }
        this.notifyDataSetChanged();
    }

    public void setRootActivity(BaseActivity rootActivity) {
        this.rootActivity = rootActivity;
    }

    @Override
    public void convert(int pos, ViewHolder holder, GoodsVo item) {
        // The default icon is set first, so a recycled view starts from it before setImageUrl is
        // applied with the row's URL and goods id.
        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
        holder.setImageUrl(R.id.iv_icon, item.getHeaderImageUrl(), item.getId());
        holder.setText(R.id.txt_goods_name, item.getName());
        holder.setText(R.id.txt_spec, item.getSpec());

        // The barcode is shown when it is non-null and non-empty; otherwise the goods code is
        // shown instead.
        if (StringUtils.isNotEmpty(item.getBarcode())) {
            holder.setText(R.id.txt_goods_code, item.getBarcode());
        } else {
            holder.setText(R.id.txt_goods_code, item.getCode());
        }

        // Null means this goods is not in any billing, which selects the unmatched branch further
        // down.
        Billing billing = this.findBillingByGoodsId(item.getId());
        if (billing != null) {
            // Each quantity line appears only when the billing has a detail at that unit level;
            // otherwise it is set to GONE so the row collapses. A visible line holds the formatted
            // quantity followed by the goods' unit name for that level, if it has one.
            if (billing.getOrderDtlBig() != null) {
                holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                holder.newSetTextColor(R.id.txt_num_big, R.color.num_text);
                holder.setText(R.id.txt_num_big, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(billing.getBigSaleQty()));
                if (StringUtils.isNotEmpty(item.getLuUnit())) {
                    holder.append(R.id.txt_num_big, item.getLuUnit());
                }
            } else {
                holder.setVisibility(R.id.txt_num_big, View.GONE);
            }
            if (billing.getOrderDtlCenter() != null) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.newSetTextColor(R.id.txt_num_center, R.color.num_text);
                holder.setText(R.id.txt_num_center, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(billing.getCenterSaleQty()));
                if (StringUtils.isNotEmpty(item.getMidUnit())) {
                    holder.append(R.id.txt_num_center, item.getMidUnit());
                }
            } else {
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }
            if (billing.getOrderDtlSmall() != null) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.newSetTextColor(R.id.txt_num_small, R.color.num_text);
                holder.setText(R.id.txt_num_small, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(billing.getSmallSaleQty()));
                if (StringUtils.isNotEmpty(item.getUnit())) {
                    holder.append(R.id.txt_num_small, item.getUnit());
                }
            } else {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            }

            // The allowance label and the billing's sale price, formatted with rootActivity,
            // replace the plain price shown for unmatched goods.
            holder.setText(R.id.tv_price, R.string.allowance_price_colon);
            holder.setText(R.id.txt_price, billing.getSalePrice(rootActivity));
            holder.newSetTextColor(R.id.tv_price, R.color.num_text);
            holder.newSetTextColor(R.id.txt_price, R.color.num_text);

            holder.setBackground(R.id.layout_item, R.color.selected_order);
        } else {
            // All three quantity views are set explicitly here because a recycled view may still
            // carry the visibility and text of a previously billed row.
            holder.setVisibility(R.id.txt_num_big, View.GONE);
            holder.setVisibility(R.id.txt_num_center, View.GONE);
            holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            holder.setTextColor(R.id.txt_num_small, rootActivity.getColorValue(R.color.common_gray_text));
            holder.setText(R.id.txt_num_small, "0");

            holder.setText(R.id.tv_price, R.string.price_colon);
            holder.setPrice(R.id.txt_price, item.getPrice());
            holder.append(R.id.txt_price, rootActivity.getString(R.string.yuan));
            // For goods in entireSales mode that have a big unit name, the price reads as price,
            // the yuan string, "/" and the big unit. Any other goods appends "/" and the small
            // unit, and only when that unit is non-empty.
            if (item != null && item.getSaleMode() != null && item.getSaleMode().equals(Goods.SaleMode.entireSales) && StringUtils.isNotEmpty(item.getLuUnit())) {
                holder.append(R.id.txt_price, "/" + item.getLuUnit());
            } else {
                if (StringUtils.isNotEmpty(item.getUnit())) {
                    holder.append(R.id.txt_price, "/" + item.getUnit());
                }
            }

            holder.setTextColor(R.id.tv_price, rootActivity.getColorValue(R.color.common_gray_text));
            holder.setTextColor(R.id.txt_price, rootActivity.getColorValue(R.color.common_gray_text));

            // A drawable selector replaces the flat selected color used for billed goods.
            holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        }
    }

    /**
     * Linear scan that returns the first billing whose goods id equals the argument, or null.
     * StringUtils.equals makes a null id on both sides count as a match.
     */
    private Billing findBillingByGoodsId(String goodsId) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }

        return null;
    }

}
