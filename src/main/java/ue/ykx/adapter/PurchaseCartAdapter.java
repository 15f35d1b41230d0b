/*
 * Binds the rows of a purchase cart list, one BossPurchase per row, showing goods name, barcode or
 * code, spec, price, money, quantities per unit level and gift quantities. The host supplies rows
 * through initPurchases or refreshPurchases, and the goods catalog through initGoods or
 * refreshGoods. For each row, convert fills the texts, then bindNumViews lays out the quantity and
 * gift cells and finishes with setItemBackground and setTextColors. Tapping the quantity area
 * looks up the row's goods by id and, by its sale mode, asks the PurchaseCartCallback for a
 * triple-, double- or single-unit keyboard. A shared preference read on every bind decides whether
 * price and money appear.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.BossPurchase;
import ue.ykx.PurchaseUtils;
import ue.ykx.R;

/**
 * 采购清单adapter
 */
public class PurchaseCartAdapter extends CommonAdapter<BossPurchase> {
    private Context mContext;
    private boolean parameterFlag = false;
    /**
     * Local copy of the rows. Only refreshPurchases passes it on to the base adapter's
     * notifyDataSetChanged(List).
     */
    private List<BossPurchase> purchases = new ArrayList<>();
    /**
     * Goods catalog searched by findGoods on each quantity tap. A row whose goods id is absent
     * here ignores taps.
     */
    private List<GoodsVo> goods = new ArrayList<>();
    private PurchaseCartCallback callback;

    public PurchaseCartAdapter(Context context, int layoutId, PurchaseCartCallback callback) {
        super(context, layoutId);
        this.mContext = context;
        this.callback = callback;
    }

    public void initParameter(boolean erpFlag) {
        this.parameterFlag = erpFlag;
    }

    /**
     * Appends without calling any notify method. Rows added here reach the base adapter only
     * through a later refreshPurchases.
     */
    public void initPurchases(List<BossPurchase> purchases) {
        if (purchases != null) {
            this.purchases.addAll(purchases);
        }
    }

    public void refreshPurchases(List<BossPurchase> purchases) {
        if (purchases != null) {
            this.purchases.clear();
            this.purchases.addAll(purchases);
            notifyDataSetChanged(this.purchases);
        }
    }

    public void initGoods(List<GoodsVo> goods) {
        if (goods != null) {
            // Keeps the caller's list object itself, so a later refreshGoods clears and refills
            // the same object the caller holds.
            this.goods = goods;
        }
    }

    public List<GoodsVo> getGoods() {
        if (goods != null) {
            return goods;
        }
        return null;
    }

    /**
     * Null input leaves the catalog unchanged but still redraws.
     */
    public void refreshGoods(List<GoodsVo> goods) {
        if (goods != null) {
            this.goods.clear();
            this.goods.addAll(goods);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(int position, final ViewHolder holder, final BossPurchase purchase) {
        if (purchase != null) {

            // Read on every bind with a default of false. A null or true result shows the unit
            // price and money; false hides the bottom layout.
            Boolean flag = SharedPreferencesUtils.getBoolean(mContext, "id", "is_costPrice", false);

            // Rows with purchase details show their detail count and the selected colour. Rows
            // without details show the plain purchase price, a bind count of "0", the gift block
            // and a money of zero.
            if (purchase.havePurchaseDtl()) {
                if (purchase.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    holder.setText(R.id.txt_gift, purchase.getGiftNumText());
                } else {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                }
                holder.setText(R.id.txt_bind_num, purchase.getPurchaseDtlNumText());
                if (flag == null || BooleanUtils.isTrue(flag)) {
                    holder.setText(R.id.txt_price, purchase.getPurchasePrice(mContext));
                    holder.setText(R.id.txt_money, NumberFormatUtils.formatToGroupDecimal(purchase.getMoney()));
                }else{
                    holder.setVisibility(R.id.layout_bottom, View.GONE);
                }
                holder.setBackground(R.id.layout_item, R.color.selected_order);
            } else {
                holder.setPrice(R.id.txt_price, purchase.getPurchasePrice());
                // The price text is built by appending. With unit "box", it reads as the price,
                // then the yuan resource, then "/box".
                holder.append(R.id.txt_price, getString(R.string.yuan));
                if (StringUtils.isNotEmpty(purchase.getPurchaseUnit())) {
                    holder.append(R.id.txt_price, "/" + purchase.getPurchaseUnit());
                }

                holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                holder.setText(R.id.txt_gift, purchase.getGiftNumText());
                holder.setText(R.id.txt_bind_num, "0");

                holder.setBackground(R.id.layout_item, R.color.gift_order);
                holder.setText(R.id.txt_money, new BigDecimal(0));
            }

            holder.setText(R.id.txt_goods_name, purchase.getGoodsName());
            // The barcode is preferred and the code is the fallback. A trailing "/" is added when
            // one is present; for example, an empty barcode with code "A1" gives "A1/".
            String codeSn = "";
            if (StringUtils.isNotEmpty(purchase.getBarcode())) {
                codeSn = purchase.getBarcode();
            } else {
                codeSn = purchase.getCode();
            }
            holder.setText(R.id.txt_barcode, StringUtils.isEmpty(codeSn) ? "" : codeSn + "/");

            holder.setText(R.id.txt_spec, StringUtils.isEmpty(purchase.getSpec()) ? "" : purchase.getSpec());

            holder.setText(R.id.tv_bind_num, R.string.bind_num);
            bindNumViews(holder, purchase);

            // A new listener is set on each bind, so the captured purchase matches the row the
            // recycled view now shows.
            holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The instrumentation library's enter and exit hooks bracket the handler body.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    GoodsVo order = findGoods(purchase.getGoodsId());
                    if (order != null) {
                        // threeUnitSales opens the triple keyboard, bulkSales the double keyboard,
                        // and every other mode the single keyboard. If the goods id is not found,
                        // nothing happens.
                        if (order.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            callback.showTripleUnitKeyboard(purchase, order);
                        } else if (order.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                            callback.showDoubleUnitKeyboard(purchase, order);
                        } else {
                            callback.showSingleUnitKeyboard(purchase, order);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Lays out the gift cell and the small, center and big quantity cells, then applies background
     * and text colours. setItemBackground runs after convert's own background call, so it decides
     * the final colour.
     */
    private void bindNumViews(final ViewHolder holder, BossPurchase purchase) {

        if (purchase.haveGift()) {
            holder.setVisibility(R.id.layout_gift2, View.VISIBLE);
            // Cleared before appending, so the gift text is exactly the big, center and small
            // parts of this purchase, in that order, skipping null ones.
            holder.setText(R.id.txt_gift2, "");
            if (purchase.getGiftBig() != null) {
                holder.setText(R.id.txt_gift2, PurchaseUtils.getNumText(purchase.getGiftBig()));
            }
            if (purchase.getGiftCenter() != null) {
                holder.append(R.id.txt_gift2, PurchaseUtils.getNumText(purchase.getGiftCenter()));
            }
            if (purchase.getGiftSmall() != null) {
                holder.append(R.id.txt_gift2, PurchaseUtils.getNumText(purchase.getGiftSmall()));
            }
        }else{
            holder.setVisibility(R.id.layout_gift2, View.GONE);
        }

        //绑定数量
        if (purchase.havePurchaseDtl()){
            // Each level is made visible and coloured only when its detail exists and its quantity
            // is non-null and non-zero.
            if (purchase.getPurchaseDtlSmall() != null && purchase.getPurchaseDtlSmall().getPurchaseQty() != null && purchase.getPurchaseDtlSmall().getPurchaseQty().compareTo(BigDecimal.ZERO) != 0) {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                holder.setText(R.id.txt_num_small, PurchaseUtils.getNumText(purchase.getPurchaseDtlSmall()));
                holder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.num_text));
            }
            if (purchase.getPurchaseDtlCenter() != null && purchase.getPurchaseDtlCenter().getPurchaseQty() != null && purchase.getPurchaseDtlCenter().getPurchaseQty().compareTo(BigDecimal.ZERO) != 0) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                holder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(purchase.getPurchaseDtlCenter()));
                holder.setTextColor(R.id.txt_num_center, mContext.getResources().getColor(R.color.num_text));
            }
            // When big has a quantity: a non-zero center hides the gift cell, otherwise the center
            // cell is hidden; a non-null small detail hides the gift cell, otherwise the small
            // cell is hidden. For example, big 2 with no center or small details hides both the
            // center and small cells.
            if (purchase.getPurchaseDtlBig() != null && purchase.getPurchaseDtlBig().getPurchaseQty() != null && purchase.getPurchaseDtlBig().getPurchaseQty().compareTo(BigDecimal.ZERO) != 0) {
                holder.setVisibility(R.id.txt_num_big, View.VISIBLE);
                if (purchase.getPurchaseDtlCenter() != null && purchase.getPurchaseDtlCenter().getPurchaseQty() != null && purchase.getPurchaseDtlCenter().getPurchaseQty().compareTo(BigDecimal.ZERO) != 0) {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                }
                if (purchase.getPurchaseDtlSmall() != null) {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_big, PurchaseUtils.getNumText(purchase.getPurchaseDtlBig()));
            } else if (purchase.getPurchaseDtlCenter() != null && purchase.getPurchaseDtlCenter().getPurchaseQty() != null && purchase.getPurchaseDtlCenter().getPurchaseQty().compareTo(BigDecimal.ZERO) != 0) {
                holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                if (purchase.getPurchaseDtlBig() != null) {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                }
                if (purchase.getPurchaseDtlSmall() != null) {
                    holder.setVisibility(R.id.layout_gift2, View.GONE);
                } else {
                    holder.setVisibility(R.id.txt_num_small, View.GONE);
                }
                holder.setText(R.id.txt_num_center, PurchaseUtils.getNumText(purchase.getPurchaseDtlCenter()));
            } else {
                holder.setVisibility(R.id.txt_num_big, View.GONE);
                holder.setVisibility(R.id.txt_num_center, View.GONE);
            }

        } else {
            // Without details, the small cell shows a gray "0" placeholder that is hidden when the
            // row has gifts. The center and big cells are always hidden.
            if (purchase.haveGift()) {
                holder.setVisibility(R.id.txt_num_small, View.GONE);
            } else {
                holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
            }

            holder.setVisibility(R.id.txt_num_center, View.GONE);
            holder.setVisibility(R.id.txt_num_big, View.GONE);
            holder.setText(R.id.txt_num_small, "0");
            holder.setTextColor(R.id.txt_num_small, mContext.getResources().getColor(R.color.common_gray_text));
        }
        setItemBackground(holder, purchase);
        setTextColors(holder, purchase);
    }

    /**
     * 设置背景
     */
    private void setItemBackground(final ViewHolder holder, final BossPurchase purchase) {
        // Overrides convert's choice of background. A detail row gets selected_order and a
        // gift-only row gets gift_order. A row with neither gets the item selector drawable
        // instead of the gift colour convert set.
        if (purchase.havePurchaseDtl()) {
            holder.setBackground(R.id.layout_item, R.color.selected_order);
        } else {
            if (purchase.haveGift()) {
                holder.setBackground(R.id.layout_item, R.color.gift_order);
            } else {
                holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
            }
        }
    }

    /**
     * 设置字体颜色
     */
    private void setTextColors(final ViewHolder holder, final BossPurchase purchase) {
        // Fixed colours set on every bind keep recycled rows consistent.
        holder.newSetTextColor(R.id.txt_goods_name, R.color.gray_texts);
        holder.newSetTextColor(R.id.txt_bind_num, R.color.gray_texts);
        holder.newSetTextColor(R.id.tv_bind_num, R.color.gray_texts);
    }

    private String getString(int id) {
        return mContext.getString(id);
    }

    /**
     * Scans the list linearly and returns the first goods whose id matches, compared with the
     * null-tolerant StringUtils.equals. Returns null when the list is null or nothing matches.
     */
    private GoodsVo findGoods(String goodsId) {
        if (goods != null) {
            for (GoodsVo _order : goods) {
                if (StringUtils.equals(_order.getId(), goodsId)) {
                    return _order;
                }
            }
        }
        return null;
    }

    /**
     * Implemented by the host. It receives the tapped purchase and its goods so it can show the
     * keyboard chosen for that row.
     */
    public interface PurchaseCartCallback {
        void showTripleUnitKeyboard(BossPurchase purchase, GoodsVo goods);

        void showDoubleUnitKeyboard(BossPurchase purchase, GoodsVo goods);

        void showSingleUnitKeyboard(BossPurchase purchase, GoodsVo goods);
    }
}
