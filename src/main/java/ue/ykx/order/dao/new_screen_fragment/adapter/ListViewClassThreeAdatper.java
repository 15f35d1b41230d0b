/*
 * Backs a list of goods rows, each showing the name with a gray barcode and spec suffix, the
 * big-unit and small-unit prices, an optional spec line and order quantity text. Callers fill the
 * list with setDatas or addDatas and must supply setOrder and a two-element setOrderGoodsQtys
 * before rows are bound. Each getView reuses a Holder stored in the row's tag. bindData also marks
 * goods whose names appear in selectedGoodsNames, so selectedGoods grows only as matching rows are
 * actually drawn.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.util.DisplayUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

/**
 * 商品
 */

public class ListViewClassThreeAdatper extends BaseAdapter {

    /**
     * Owned by the adapter; getDatas hands out this live list, so edits by the caller change what
     * is displayed.
     */
    List<GoodsVo> datas = new ArrayList<>();
    private int activityCode = -1;
    /**
     * Names that mark a goods item as selected when its row is bound; the setter keeps the
     * caller's list rather than copying it.
     */
    private List<String> selectedGoodsNames = new ArrayList<String>();
    /**
     * Filled lazily by bindData with goods whose names matched, without duplicates; goods in rows
     * never drawn are not added.
     */
    private List<GoodsVo> selectedGoods = new ArrayList<GoodsVo>();
    /**
     * Must hold exactly two entries, small unit at index 0 and big or middle unit at index 1; any
     * other shape leaves the quantity text untouched.
     */
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    /**
     * Read by isTrucSale on every bind once orderGoodsQtys has two entries, so it must be set
     * first or binding throws.
     */
    private OrderVo order;
    Context context = YkxApplication.getContext();
    /**
     * Read once from the "user" preferences when the adapter is built; later changes to the
     * setting need a new adapter.
     */
    private final boolean showGoodsFormat = SharedPreferencesUtils.getBoolean(context, "user", "is_show_the_goods_format", false);



    /**
     * Copies the items into the adapter's own list so later changes to the caller's list do not
     * show; null leaves the list empty.
     */
    public void setDatas(List<GoodsVo> datas) {
        this.datas.clear();
        if (datas != null) {
            for (GoodsVo goodsVo : datas) {
                this.datas.add(goodsVo);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends only items not already present by equals, keeping the first occurrence; a null
     * argument throws.
     */
    public void addDatas(List<GoodsVo> datas) {
        for (GoodsVo vo : datas) {
            if (!this.datas.contains(vo)) {
                this.datas.add(vo);
            }
        }
        notifyDataSetChanged();
    }

    public List<GoodsVo> getDatas() {
        return datas;
    }

    /**
     * A null argument clears the current list in place, which also empties a list the caller
     * passed earlier.
     */
    public void setSelectedGoodsNamesDatas(List<String> data) {
        if (data != null) {
            selectedGoodsNames = data;
        } else {
            this.selectedGoodsNames.clear();
        }
        notifyDataSetChanged();
    }

    public List<String> getSelectedGoodsNamesDatas() {
        return selectedGoodsNames;
    }

    public void setACTIVITY_CODE(int ACTIVITY_CODE) {
        this.activityCode = ACTIVITY_CODE;
    }

    public void setOrder(OrderVo order) {
        this.order = order;
    }

    public void setOrderGoodsQtys(OrderUtils.OrderGoodsQty[] orderGoodsQtys) {
        this.orderGoodsQtys = orderGoodsQtys;
    }

    @Override
    public int getCount() {
        if (datas != null && datas.size() != 0) {
            return datas.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its Holder as the tag, so only new rows inflate a layout.
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindData(datas.get(position));
        return holder.rootView;
    }

    /**
     * Holds one row's views; rootView is inflated by a field initializer, which runs before the
     * constructor body tags it.
     */
    class Holder {
        private TextView goodsNameView, priceView, standardView, qtyView;
        private BigDecimal luPrice, price;
        private String luUnit;
        private String unit;
        private String unitValue;
        private BigDecimal priceValue;
        private View rootView = initView();

        public Holder() {
            rootView.setTag(this);
        }

        public View initView() {
            View mView = View.inflate(context,
                    R.layout.item_new_screen_xiaolei, null);
            goodsNameView = (TextView) mView
                    .findViewById(R.id.txt_new_screen_goods_name);
            priceView = (TextView) mView.findViewById(R.id.txt_price);
            standardView = (TextView) mView.findViewById(R.id.tv_standard);
            qtyView = (TextView) mView.findViewById(R.id.tv_qty);
            return mView;
        }


        public void bindData(GoodsVo goodsDatum) {
            // Only ever sets the flag to true, so a goods item stays highlighted even after its
            // name is removed from selectedGoodsNames.
            if (selectedGoodsNames != null && selectedGoodsNames.size() > 0) {
                for (String name : selectedGoodsNames) {
                    if (StringUtils.equals(name, goodsDatum.getName())) {
                        goodsDatum.setSelected(true);
                        if (!selectedGoods.contains(goodsDatum)) {
                            selectedGoods.add(goodsDatum);
                        }
                    }
                }
            }
            if (goodsDatum.getSelected()) {
                rootView.setBackgroundColor(Color.rgb(176, 247, 200));
            } else {
                rootView.setBackgroundColor(Color.rgb(242, 242, 242));
            }
            if (goodsDatum.getSaleMode() != null) {
                priceValue = goodsDatum.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsDatum.getPrice() : goodsDatum.getLuPrice();
                unitValue = goodsDatum.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsDatum.getUnit() : goodsDatum.getLuUnit();
            } else {
                priceValue = goodsDatum.getPrice();
                unitValue = StringUtils.isEmpty(goodsDatum.getPackagePromotion()) ? goodsDatum.getUnit() : goodsDatum.getLuUnit();
            }
            luPrice = goodsDatum.getLuPrice();
            luUnit = goodsDatum.getLuUnit();
            String goodsLuPriceStr = "";
            // Built only when both the price and the unit exist, giving the formatted price, the
            // yuan and backslash strings and then the unit.
            if (luPrice != null && StringUtils.isNotEmpty(luUnit)) {
                goodsLuPriceStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(luPrice, FieldLengthLimit.UNIT_PRICE_SCALE) + context.getString(R.string.yuan) + context.getString(R.string.backslash) + luUnit;
            }
            price = goodsDatum.getPrice();
            unit = goodsDatum.getUnit();
            String goodsPriceStr = "";
            if (price != null && StringUtils.isNotEmpty(unit)) {
                goodsPriceStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + context.getString(R.string.yuan) + context.getString(R.string.backslash) + unit;
            }
            // Two spaces join the big-unit and small-unit prices; if one is missing, only the
            // other shows beside the spaces.
            priceView.setText(goodsLuPriceStr + "  " + goodsPriceStr);

            // Because showGoodsFormat never changes for this adapter, a hidden spec view never
            // needs to be shown again on a recycled row.
            if (showGoodsFormat){
                standardView.setText(goodsDatum.getSpec());
            }else {
                standardView.setVisibility(View.GONE);
            }


            // No stock detail is passed, so the quantity text comes only from the goods' own
            // quantities and units.
            setOrderQtyText(goodsDatum.getHasStockDtl(), goodsDatum.getOrderQty(), goodsDatum.getQty(), null, goodsDatum.getLuQty(),
                    goodsDatum.getMidQty(), goodsDatum.getSaleMode(), goodsDatum.getLuUnit(), goodsDatum.getMidUnit(), goodsDatum.getUnit());
            String barcode;
            // Falls back to the goods code when there is no barcode.
            if (StringUtils.isNotEmpty(goodsDatum.getBarcode())) {
                barcode = goodsDatum.getBarcode();
            } else {
                barcode = goodsDatum.getCode();
            }
            String spec = "";

            if (showGoodsFormat){
                if (StringUtils.isNotEmpty(goodsDatum.getSpec())) {
                    spec = "/" + goodsDatum.getSpec();
                }
            }else {
                spec = "";
            }


            String name = goodsDatum.getName();
            String barcodeText = "";
            // The suffix appears when either a barcode or a spec exists, for example
            // "(6901234/500ml)".
            if (StringUtils.isNotEmpty(barcode) || StringUtils.isNotEmpty(spec)) {
                barcodeText = "(" + barcode + spec + ")";
            }

            SpannableStringBuilder contentSpan = new SpannableStringBuilder(name);
            int nameLength = contentSpan.length();
            contentSpan.setSpan(null, nameLength, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (barcodeText != null && barcodeText.length() > 0) {
                contentSpan.append(barcodeText);
                ForegroundColorSpan tagSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.gray_text));
                int smallSize = DisplayUtils.sp2px(12);
                AbsoluteSizeSpan tagSizeSpan = new AbsoluteSizeSpan(smallSize);
                // Both spans start at the end of the name, so only the bracketed suffix becomes
                // gray and 12sp.
                contentSpan.setSpan(tagSpan, nameLength, contentSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentSpan.setSpan(tagSizeSpan, nameLength, contentSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            goodsNameView.setText(contentSpan);

        }

        /**
         * 商品数量显示
         */
        private void setOrderQtyText(Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty, OrderStockDtlVo orderStockDtl,
                                     BigDecimal luQty, BigDecimal midQty, Goods.SaleMode saleMode, String luUnit, String midUnit, String unit) {
            // Both unit texts are needed; otherwise the row keeps whatever quantity text it showed
            // before.
            if (orderGoodsQtys == null || orderGoodsQtys.length != 2) {
                return;
            }
            String midUnitBigQtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(YkxApplication.getContext(), orderGoodsQtys[1], hasStockDtl, orderQty, qty,
                    orderStockDtl, isTrucSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);
            String smallUnitQtyText = OrderUtils.getThreeUnitOrderGoodsQtyText(YkxApplication.getContext(), orderGoodsQtys[0], hasStockDtl, orderQty, qty,
                    orderStockDtl, isTrucSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);


            qtyView.setText(midUnitBigQtyText);
            // The result reads "big/small" when small-unit text exists, otherwise just the
            // big-unit text.
            if (StringUtils.isNotEmpty(smallUnitQtyText)) {
                qtyView.setText(midUnitBigQtyText + "/" + smallUnitQtyText);
            }
        }


        private boolean isTrucSale() {
            // A null truck-sale flag counts as false; a null order throws.
            return BooleanUtils.isTrue(order.getIsTruckSale());
        }
    }

    public List<GoodsVo> getSelectedGoodsDatas() {
        return selectedGoods;
    }

    /**
     * A non-empty list replaces the reference, null clears the current list in place, and an empty
     * non-null list changes nothing.
     */
    public void setSelectedGoodsDatas(List<GoodsVo> data) {
        if (data != null && data.size() > 0) {
            selectedGoods = data;
        } else if (data == null) {
            this.selectedGoods.clear();
        }
        notifyDataSetChanged();
    }
}
