/*
 * Lists goods for a stock move and keeps two views of the selection: selectedGoodsIds holds the
 * chosen goods ids, and newSelectDatas holds the matching goods objects. The two are reconciled in
 * setDatas and again each time a row is bound. Binding adds or removes the row's goods from
 * newSelectDatas according to whether its id is selected, and colours the row to match. Because of
 * this, newSelectDatas only reflects rows that have been loaded or drawn since the ids last
 * changed. Each row also shows three quantities and the prices, each formatted by the goods' sale
 * mode.
 */
package ue.ykx.other.move.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;

public class LvClassThreeAdapter extends BaseAdapter {


    /**
     * Backing rows for the list. setDatas may replace this with the caller's list, and it may be
     * null, in which case getCount returns 0.
     */
    List<GoodsVoForMove> datas = new ArrayList<>();
    /**
     * Ids of the selected goods. setSelectedGoodsId stores the caller's list by reference, so
     * cleanAll's clear also empties the caller's list.
     */
    List<String> selectedGoodsIds = new ArrayList<>();
    /**
     * Goods objects whose ids are selected. Membership is tested with contains, which relies on
     * the goods' equals.
     */
    List<GoodsVoForMove> newSelectDatas = new ArrayList<>();
    private OrderVo order;

    public void setDatas(List<GoodsVoForMove> datas) {
        // The current rows are cleared before copying. New rows are only appended when both the
        // argument and selectedGoodsIds are non-null.
        if (this.datas != null) {
            this.datas.clear();
        }
        if (datas != null && selectedGoodsIds != null) {
            for (GoodsVoForMove good : datas) {
                // Goods already selected by id are recorded in newSelectDatas while loading.
                // Earlier entries there are not removed, so selections from a previous load are
                // kept.
                if (selectedGoodsIds.contains(good.getGoodsId())) {
                    addSelectData(good);
                }
                this.datas.add(good);
            }
        } else {
            // With a null argument or null ids, the field takes the argument itself, which may be
            // null.
            this.datas = datas;
        }
        notifyDataSetChanged();
    }

    public List<GoodsVoForMove> getDatas() {
        return datas;
    }


    public void addDatas(List<GoodsVoForMove> models) {
        datas.addAll(models);
        this.notifyDataSetChanged();
    }

    public void setSelectedGoodsId(List<String> selectedIds) {
        // Only the ids change here. newSelectDatas catches up as each row is bound in getView,
        // because bindData adds or removes its goods.
        selectedGoodsIds = selectedIds;
        notifyDataSetChanged();
    }

    public List<String> getSelectedGoodsId() {
        return selectedGoodsIds;
    }

    /**
     * 清空新添加已添加商品
     */
    public void cleanNewSelectDatas() {
        newSelectDatas.clear();
    }

    /**
     * 获得新添加已添加商品
     */
    public List<GoodsVoForMove> getNewSelectDatas() {
        return newSelectDatas;
    }

    /**
     * 添加新添加已添加商品
     */
    public void addSelectData(GoodsVoForMove goods) {
        // The contains check keeps each goods object in the list at most once, however many times
        // its row is bound.
        if (!newSelectDatas.contains(goods)) {
            newSelectDatas.add(goods);
        }
    }

    /**
     * 删除新添加已添加商品
     */
    public void removeSelectData(GoodsVoForMove goods) {
        if (newSelectDatas.contains(goods)) {
            newSelectDatas.remove(goods);
        }
    }


    public void setOrder(OrderVo order) {
        this.order = order;
    }

    @Override
    public int getCount() {
        if (datas != null) {
            if (datas.size() != 0) {
                return datas.size();
            }
            return 0;
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The Holder's position is updated before binding. A recycled Holder otherwise keeps the
        // index of the row it showed before.
        holder.setLocalPosition(i);
        holder.bindData(datas.get(i));
        return holder.rootView;
    }

    /**
     * 清除所有数据
     */
    public void cleanAll() {
        // Each list is cleared in place rather than replaced, so callers holding these lists see
        // them emptied. No redraw is requested, so the caller must refresh.
        if (selectedGoodsIds != null) {
            selectedGoodsIds.clear();
        }
        if (newSelectDatas != null) {
            newSelectDatas.clear();
        }
        if (datas != null) {
            datas.clear();
        }
    }

    class Holder {
        View rootView;
        private TextView goodsNameView;
        private TextView previousSalesQtyView;
        private TextView thisCarQtyView;
        private TextView moveQtyView;
        private TextView bigPriceView;
        private TextView smallPriceView;
        private int position;

        public Holder() {
            rootView = initView();
            rootView.setTag(this);
        }

        private View initView() {
            View view = View.inflate(YkxApplication.getContext(), R.layout.item_for_classify_lv_class_three, null);
            goodsNameView = (TextView) view.findViewById(R.id.txt_goods_name);
            previousSalesQtyView = (TextView) view.findViewById(R.id.txt_previous_sales_qty);
            thisCarQtyView = (TextView) view.findViewById(R.id.txt_this_car_qty);
            moveQtyView = (TextView) view.findViewById(R.id.txt_move_qty);
            bigPriceView = (TextView) view.findViewById(R.id.txt_big_price);
            smallPriceView = (TextView) view.findViewById(R.id.txt_small_price);
            return view;
        }


        public void setLocalPosition(int position) {
            this.position = position;
        }


        public void bindData(GoodsVoForMove goods) {
            // An empty or null id list means nothing is selected, so every row is drawn grey and
            // its goods is dropped from newSelectDatas.
            if (selectedGoodsIds != null && selectedGoodsIds.size() != 0) {
                if (selectedGoodsIds.contains(goods.getGoodsId())) {
                    // A selected row turns green and is recorded in newSelectDatas. This keeps
                    // that list in step with the ids even for goods added through addDatas.
                    rootView.setBackgroundColor(Color.rgb(176, 247, 200));
                    if (!newSelectDatas.contains(goods))
                        addSelectData(goods);
                } else {
                    // A row whose id is no longer selected turns grey and leaves newSelectDatas,
                    // undoing a selection made earlier.
                    rootView.setBackgroundColor(Color.rgb(242, 242, 242));
                    if (newSelectDatas.contains(goods))
                        removeSelectData(goods);
                }
            } else {
                rootView.setBackgroundColor(Color.rgb(242, 242, 242));
                if (newSelectDatas.contains(goods)) {
                    newSelectDatas.remove(goods);
                }
            }
            goodsNameView.setText(goods.getName());
            // Each quantity view gets its text from getQtyText, which uses the view id to decide
            // which pair of quantity fields to format.
            previousSalesQtyView.setText(getQtyText(goods, R.id.txt_previous_sales_qty));
            thisCarQtyView.setText(getQtyText(goods, R.id.txt_this_car_qty));
            moveQtyView.setText(getQtyText(goods, R.id.txt_move_qty));
            updatePrices(goods);
        }

        /**
         * 更新价格
         */
        private void updatePrices(GoodsVoForMove model) {
            // Bulk sales shows both prices, entire sales shows only the large-unit price, and any
            // other mode shows only the small-unit price. Each view's visibility is set in every
            // branch, so a recycled row never keeps the previous item's layout.
            if (Goods.SaleMode.bulkSales.equals(model.getSaleMode())) {

                bigPriceView.setVisibility(View.VISIBLE);
                smallPriceView.setVisibility(View.VISIBLE);

                //更新大单位价格
                String text = NumberFormatUtils.formatToGroupDecimal(model.getLuPrice());
                text += "元";
                // The unit suffix is added only when a unit is present. For example, a large price
                // of 24 with unit "box" reads as the formatted 24, then "元/box". With no unit it
                // ends at "元".
                text += StringUtils.isNotEmpty(model.getLuUnit()) ? "/" + model.getLuUnit() : "";
                bigPriceView.setText(text);

                //更新小单位售价
                String miniPriceStr = NumberFormatUtils.formatToGroupDecimal(model.getPrice());
                miniPriceStr += "元";
                miniPriceStr += StringUtils.isNotEmpty(model.getUnit()) ? "/" + model.getUnit() : "";
                smallPriceView.setText(miniPriceStr);
            } else if (Goods.SaleMode.entireSales.equals(model.getSaleMode())) {
                bigPriceView.setVisibility(View.VISIBLE);
                // The small-price view is hidden because goods sold only whole have no small-unit
                // price to show.
                smallPriceView.setVisibility(View.GONE);

                //更新大单位价格
                String text = NumberFormatUtils.formatToGroupDecimal(model.getLuPrice());
                text += "元";
                text += StringUtils.isNotEmpty(model.getLuUnit()) ? "/" + model.getLuUnit() : "";
                bigPriceView.setText(text);
            } else {
                bigPriceView.setVisibility(View.GONE);
                smallPriceView.setVisibility(View.VISIBLE);

                //更新小单位售价
                String miniPriceStr = NumberFormatUtils.formatToGroupDecimal(model.getPrice());
                miniPriceStr += "元";
                miniPriceStr += StringUtils.isNotEmpty(model.getUnit()) ? "/" + model.getUnit() : "";
                smallPriceView.setText(miniPriceStr);
            }
        }

        private String getQtyText(GoodsVoForMove goods, int viewId) {
            // The previous-sales view uses the sale quantities. For bulk sales, the large quantity
            // and unit are followed directly by the small quantity and unit with no separator. For
            // example, 3 box and 5 bottle gives the formatted 3, "box", the formatted 5, then
            // "bottle".
            if (viewId == R.id.txt_previous_sales_qty) {
                if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    //双单位销售
                    return
                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit()) +    //大单位数量
                                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());    //小单位数量
                } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    //按整销售
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                } else {
                    //常规销售
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());
                }
            } else if (viewId == R.id.txt_this_car_qty) {
                // The this-car view uses the stock quantities, split by sale mode the same way as
                // the sales quantities.
                if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    //双单位销售
                    return
                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit()) +      //大单位数量
                                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());        //小单位数量
                } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    //按整销售
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                } else {
                    //常规销售
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());
                }
            } else if (viewId == R.id.txt_move_qty) {
                // The move view uses the out-stock quantities, again split by sale mode.
                if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    //双单位销售
                    return
                            NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit()) +      //大单位数量
                                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());        //小单位数量
                } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    //按整销售
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                } else {
                    //常规销售
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());
                }
            }
            // Any other view id gets an empty string.
            return "";
        }
    }
}
