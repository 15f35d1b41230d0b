/*
 * Draws the rows of a shopping cart or order list, one Billing per row, on top of CommonAdapter,
 * which calls convert for each visible row. Rows bound to an order detail show sale price, money
 * and per-unit quantities. Unbound rows show list price, zero money and a zero quantity.
 * bindNumViews then fills the gift and quantity text and calls setItemBackground and
 * setTextColors. The goods list, given through initGoods or refreshGoods, is searched by goods id
 * when a quantity is tapped, and its sale mode decides which keyboard the callback opens.
 */
package ue.ykx.adapter;

import android.content.Context;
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
import ue.ykx.util.OrderUtils;

public class ShoppingCartAdapter extends CommonAdapter<Billing> {

    private Context mContext;
    private ShoppingCartCallback callback;
    /**
     * Owned by the adapter: initBillings and refreshBillings copy entries into it rather than
     * keeping the caller's list.
     */
    private List<Billing> billings = new ArrayList<Billing>();// 单据明细数据
    private List<GoodsVo> goodsList = new ArrayList<GoodsVo>();// 商品数据
    private boolean selectable = false;// 是否可以选择商品
    /**
     * Only the values 41 and 63 change what convert draws; the default -1 matches neither.
     */
    private int operationType = -1;// 操作类型


    public interface ShoppingCartCallback {
        void showSingleUnitKeyboard(Billing billing, GoodsVo goodsVo);

        void showDoubleUnitKeyboard(Billing billing, GoodsVo goodsVo);

        void showTripleUnitKeyboard(Billing billing, GoodsVo goodsVo);
    }


    public ShoppingCartAdapter(Context context, int layoutId, int operationType, ShoppingCartCallback callback) {
        super(context, layoutId);
        mContext = context;
        this.callback = callback;
        this.operationType = operationType;
    }

    /**
     * 初始化参数
     */
    public void initParameter(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * 加载billings
     */
    public void initBillings(List<Billing> billings) {
        // Appends without clearing or notifying, so calling it twice duplicates every entry.
        if (billings != null) {
            this.billings.addAll(billings);
        }
    }

    /**
     * 刷新billings
     */
    public void refreshBillings(List<Billing> billings) {
        // Replaces the contents and redraws; a null argument changes nothing and skips the redraw.
        if (billings != null) {
            this.billings.clear();
            this.billings.addAll(billings);

            notifyDataSetChanged(this.billings);
        }
    }

    /**
     * 初始化商品数据
     */
    public void initGoods(List<GoodsVo> goods) {
        if (goods != null) {
            // Keeps the caller's list object, so refreshGoods will later clear and refill that
            // same object.
            this.goodsList = goods;
        }
    }

    /**
     * 获取商品数据
     */
    public List<GoodsVo> getGoods() {
        if (goodsList != null) {
            return goodsList;
        }
        return null;
    }

    /**
     * 刷新商品数据
     */
    public void refreshGoods(List<GoodsVo> goods) {
        if (goods != null) {
            this.goodsList.clear();
            this.goodsList.addAll(goods);
        }

        // Redraws even when goods is null, leaving the list as it was.
        notifyDataSetChanged();
    }


    @Override
    public void convert(final int position, ViewHolder viewHolder, final Billing billing) {
        if (billing != null) {
            // Order-bound rows take price and money from the billing. Unbound rows below show the
            // list price with the yuan string and "/unit" when a unit is set, always show the gift
            // layout, and show 0 for the bound count and the money.
            if (billing.haveOrderDtl()) {// 有订单绑定的商品
                if (billing.haveGift()) {// 有赠品
                    viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    viewHolder.setText(R.id.txt_gift, billing.getGiftNumText());
                } else {
                    viewHolder.setVisibility(R.id.layout_gift, View.GONE);
                }

                viewHolder.setText(R.id.txt_bind_num, billing.getOrderDtlNumText());
                viewHolder.setText(R.id.txt_price, billing.getSalePrice(mContext));
                viewHolder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(billing.getMoney()));
                viewHolder.setBackground(R.id.layout_item, R.color.selected_order);
            } else {// 没有订单绑定的商品
                viewHolder.setPrice(R.id.txt_price, billing.getPrice());
                viewHolder.append(R.id.txt_price, getString(R.string.yuan));
                if (StringUtils.isNotEmpty(billing.getUnit())) {
                    viewHolder.append(R.id.txt_price, "/" + billing.getUnit());
                }

                viewHolder.setVisibility(R.id.layout_gift, View.VISIBLE);
                viewHolder.setText(R.id.txt_gift, billing.getGiftNumText());
                viewHolder.setText(R.id.txt_bind_num, "0");
                viewHolder.setBackground(R.id.layout_item, R.color.gift_order);
                viewHolder.setText(R.id.txt_money, new BigDecimal(0));
            }

            // 商品名称
            viewHolder.setText(R.id.txt_goods_name, billing.getGoodsName());

            // 条码
            String barcode = StringUtils.isNotEmpty(billing.getBarcode()) ? billing.getBarcode() : billing.getCode();
            viewHolder.setText(R.id.txt_barcode, StringUtils.isEmpty(barcode) ? "" : barcode + "/");

            // 规格
            viewHolder.setText(R.id.txt_spec, StringUtils.isEmpty(billing.getSpec()) ? "" : billing.getSpec());

            // 操作类型为41时tvBindNum显示为退货数量
            if (operationType == 41) {
                viewHolder.setText(R.id.tv_bind_num, R.string.return_num);
            }

            // Runs after the operation-type check, so a billing's own type overrides the label: 1
            // shows the bind label, and any other value besides -1 shows the return label.
            if (billing.getCommonType() != -1) {
                if (billing.getCommonType() == 1) {
                    viewHolder.setText(R.id.tv_bind_num, R.string.bind_num);
                } else {
                    viewHolder.setText(R.id.tv_bind_num, R.string.return_num);
                }
            }

            // 操作类型为63时tv_price显示为折让金额
            if (operationType == 63) {
                viewHolder.setText(R.id.tv_price, R.string.allowance_price_colon);
            }
            // 数量
            findGoods(billing.getGoodsId());
            bindNumViews(viewHolder, billing);

            // 点击数量弹出对应的键盘
            viewHolder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    GoodsVo gv = findGoods(billing.getGoodsId());
                    if (gv != null) {
                        // Goods with no sale mode get the single-unit keyboard.
                        if (Goods.SaleMode.threeUnitSales.equals(gv.getSaleMode())) {// 箱、件、个
                            callback.showTripleUnitKeyboard(billing, gv);
                        } else if (Goods.SaleMode.bulkSales.equals(gv.getSaleMode())) {// 中包装、基本单位
                            callback.showDoubleUnitKeyboard(billing, gv);
                        } else {// 基本单位
                            callback.showSingleUnitKeyboard(billing, gv);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }


    private void bindNumViews(ViewHolder viewHolder, Billing billing) {
        // The gift text is cleared first because the view may be recycled. Big, centre and small
        // gift parts are then appended in that order, and each null part is skipped.
        if (billing.haveGift()) {
            viewHolder.setVisibility(R.id.layout_gift2, View.VISIBLE);
            viewHolder.setText(R.id.txt_gift2, "");
            if (billing.getGiftBig() != null) {
                viewHolder.setText(R.id.txt_gift2, OrderUtils.getNumText(billing.getGiftBig()));
            }
            if (billing.getGiftCenter() != null) {
                viewHolder.append(R.id.txt_gift2, OrderUtils.getNumText(billing.getGiftCenter()));
            }
            if (billing.getGiftSmall() != null) {
                viewHolder.append(R.id.txt_gift2, OrderUtils.getNumText(billing.getGiftSmall()));
            }
        } else {
            viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
        }

        // 数量显示
        if (billing.haveOrderDtl()) {// 有订单
            // compareTo is used because BigDecimal.equals also compares scale; with compareTo, a
            // quantity of 0.00 counts as zero and the row stays unshown here.
            if (billing.getOrderDtlSmall() != null && billing.getOrderDtlSmall().getSaleQty() != null
                    && billing.getOrderDtlSmall().getSaleQty().compareTo(BigDecimal.ZERO) != 0) {
                viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                viewHolder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));

                viewHolder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.num_text));
            }
            if (billing.getOrderDtlCenter() != null && billing.getOrderDtlCenter().getSaleQty() != null
                    && billing.getOrderDtlCenter().getSaleQty().compareTo(BigDecimal.ZERO) != 0) {
                viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));

                viewHolder.setTextColor(R.id.txt_num_center, mContext.getResources().getColor(R.color.num_text));
            }
            // When the big unit has a quantity, the centre row is hidden only if its quantity is
            // zero. The small row is hidden only if there is no small detail at all.
            if (billing.getOrderDtlBig() != null && billing.getOrderDtlBig().getSaleQty() != null
                    && billing.getOrderDtlBig().getSaleQty().compareTo(BigDecimal.ZERO) != 0) {
                viewHolder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                if (billing.getOrderDtlCenter() != null && billing.getOrderDtlCenter().getSaleQty() != null
                        && billing.getOrderDtlCenter().getSaleQty().compareTo(BigDecimal.ZERO) != 0) {
                    viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
                }
                if (billing.getOrderDtlSmall() != null) {
                    viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                viewHolder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));

            } else if (billing.getOrderDtlCenter() != null && billing.getOrderDtlCenter().getSaleQty() != null
                    && billing.getOrderDtlCenter().getSaleQty().compareTo(BigDecimal.ZERO) != 0) {
                viewHolder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                if (billing.getOrderDtlBig() != null) {
                    viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                }
                if (billing.getOrderDtlSmall() != null) {
                    viewHolder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                viewHolder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
            } else {
                viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
                viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
            }
        } else {
            // Without an order, the quantity reads "0" in gray, and it is hidden when a gift is
            // present because the gift layout shows instead.
            if (billing.haveGift()) {
                viewHolder.setVisibility(R.id.txt_num_small, View.GONE);
            } else {
                viewHolder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            }
            viewHolder.setVisibility(R.id.txt_num_center, View.GONE);
            viewHolder.setVisibility(R.id.txt_num_big, View.GONE);
            viewHolder.setText(R.id.txt_num_small, "0");
            viewHolder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.common_gray_text));
        }

        // 整个item背景处理
        setItemBackground(viewHolder, billing);

        // 设置字体颜色
        setTextColors(viewHolder, billing);
    }

    private void setItemBackground(ViewHolder viewHolder, Billing billing) {
        // Replaces the background set in convert. For example, an unbound billing with no gift and
        // common type 1 gets the selector drawable, while common type 41 or any gift gives
        // gift_order.
        if (billing.haveOrderDtl()) {
            viewHolder.setBackground(R.id.layout_item, R.color.selected_order);
        } else if (!billing.haveGift() && billing.getCommonType() != 41) {
            viewHolder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
        } else {
            viewHolder.setBackground(R.id.layout_item, R.color.gift_order);
        }
    }

    private void setTextColors(ViewHolder viewHolder, Billing billing) {
        // Every case sets all three colours, so a recycled row never keeps the return colour of a
        // previous item. Only type 41 differs; type 1 and all other types get gray_texts.
        switch (billing.getCommonType()) {
            case 1:// 捆绑商品字体颜色
                viewHolder.newSetTextColor(R.id.txt_goods_name, R.color.gray_texts);
                viewHolder.newSetTextColor(R.id.txt_bind_num, R.color.gray_texts);
                viewHolder.newSetTextColor(R.id.tv_bind_num, R.color.gray_texts);
                break;
            case 41:// 退货商品字体颜色
                viewHolder.newSetTextColor(R.id.txt_goods_name, R.color.delete_back);
                viewHolder.newSetTextColor(R.id.txt_bind_num, R.color.delete_back);
                viewHolder.newSetTextColor(R.id.tv_bind_num, R.color.delete_back);
                break;
            default:// 普通商品字体颜色
                viewHolder.newSetTextColor(R.id.txt_goods_name, R.color.gray_texts);
                viewHolder.newSetTextColor(R.id.txt_bind_num, R.color.gray_texts);
                viewHolder.newSetTextColor(R.id.tv_bind_num, R.color.gray_texts);
                break;
        }
    }


    private String getString(int resId) {
        return mContext.getString(resId);
    }


    /**
     * Linear scan that returns the first goods whose id matches. StringUtils.equals is null-safe,
     * so a null id matches only goods whose id is also null. Returns null when nothing matches.
     */
    private GoodsVo findGoods(String id) {
        if (goodsList != null) {
            for (GoodsVo goods : goodsList) {
                if (StringUtils.equals(goods.getId(), id)) {
                    return goods;
                }
            }
        }
        return null;
    }
}
