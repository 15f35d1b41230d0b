/*
 * Backs a goods list for stock moves. setDatas or addDatas fill goodsList, and getView recycles
 * rows through ViewHolder tags and passes each goods item to bindRow, which writes the name, three
 * quantity texts and a price text. A row whose goods id matches a MoveOrder in moveOrders gets the
 * highlight background and a visible order-quantity line built from that order's big, center and
 * small detail texts. Other rows get the default background with that line hidden. The
 * selected-goods and selected-id lists are only stored and handed out; getView never reads them,
 * so changing them redraws nothing.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.util.OrderUtils;

public class MoveGoodsDataListViewAdapter  extends BaseAdapter{
    /**
     * Owned by the adapter: setDatas and addDatas copy into it rather than replacing it, so the
     * list returned by getDatas stays the live backing list of the rows.
     */
    private List<GoodsVoForMove> goodsList = new ArrayList<GoodsVoForMove>();
    private  Context mContext;
    private List<GoodsVoForMove> selectedGoodsList = new ArrayList<GoodsVoForMove>();
    private List<String> selectedGoodsIdList = new ArrayList<String>();
    private  List<MoveOrder>   moveOrders = new ArrayList<MoveOrder>();
    /**
     * Created once from the constructor's context and reused by every getView call that has to
     * inflate a new row.
     */
    private  final LayoutInflater inflater;


    public MoveGoodsDataListViewAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public List<GoodsVoForMove> getDatas() {
        return goodsList;
    }

    /**
     * Replaces the rows. The old items are dropped even when list is null, so null or an empty
     * list leaves the view empty, and then observers are told to refresh.
     */
    public void  setDatas(List<GoodsVoForMove>  list){
        this.goodsList.clear();
        if(list != null ){
            this.goodsList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, so earlier positions stay the same. Null or empty input
     * adds nothing but still triggers a refresh.
     */
    public void  addDatas(List<GoodsVoForMove>  list){
        if (list != null  &&   list.size() > 0){
            this.goodsList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<GoodsVoForMove> getSelectedDatas() {
        return selectedGoodsList;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getSelectedDatas; null
     * instead empties the list currently held. No refresh is sent because the rows do not depend
     * on selection.
     */
    public void  setSelectedDatas(List<GoodsVoForMove> goodsList){
        if (goodsList == null){
            this.selectedGoodsList.clear();
        }else {
            this.selectedGoodsList = goodsList;
        }
    }

    public List<String> getSelectedDatasIdList() {
        return  selectedGoodsIdList;
    }

    /**
     * Follows the same rule as setSelectedDatas: a non-null list is stored as it is, and null
     * clears the current one.
     */
    public void setSelectedDatasIdList(List<String> selectedGoodsNamesList){
        if (selectedGoodsNamesList == null){
            this.selectedGoodsIdList.clear();
        }else {
            this.selectedGoodsIdList = selectedGoodsNamesList;
        }
    }
    public List<MoveOrder> getMoveOrders() {
        return moveOrders;
    }

    /**
     * A non-null list is stored by reference; null clears whichever list is held at that moment,
     * which may be one a caller passed earlier. The refresh is needed because getView highlights
     * rows from these orders.
     */
    public void  setMoveOrders(List<MoveOrder > moveOrders){
        if(moveOrders != null){
            this.moveOrders = moveOrders;
        }else{
            this.moveOrders.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 for an empty list, otherwise its size.
        if(goodsList != null && goodsList.size() > 0) {
            return goodsList.size();
        }
        return 0;
    }

    @Override
    public GoodsVoForMove getItem(int position) {
        // Null only when the list is empty; a position past the end of a non-empty list throws
        // from List.get.
        if(goodsList != null && goodsList.size() > 0) {
            return goodsList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsVoForMove data = goodsList.get(position);
        ViewHolder holder = null;
        View  view = null;
        // A new row is inflated without being attached to parent, and its ViewHolder is stored as
        // the tag. A recycled row is assumed to carry such a tag, which holds as long as every row
        // this adapter hands out was made here.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_for_classify_lv_class_three, parent, false);
            holder.goodsNameView = (TextView) view.findViewById(R.id.txt_goods_name);
            holder.previousSalesQtyView = (TextView) view.findViewById(R.id.txt_previous_sales_qty);
            holder.thisCarQtyView = (TextView) view.findViewById(R.id.txt_this_car_qty);
            holder.moveQtyView = (TextView) view.findViewById(R.id.txt_move_qty);
            holder.priceAndUnitView = (TextView) view.findViewById(R.id.tv_price_and_unit);
            holder.orderQtyView = (TextView) view.findViewById(R.id.txt_ding_liang);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Every field of the holder is rewritten on each bind, so nothing from the row's previous
        // goods stays visible.
        bindRow(holder, data, view);



        return view;

    }

    /**
     * Returns the same list object as getSelectedDatasIdList.
     */
    public List<String> getSelectedGoodsNamesList() {
        return selectedGoodsIdList;
    }

    /**
     * Caches the six text views, looked up once per inflated row, so rebinding skips findViewById.
     */
    class ViewHolder {
        TextView goodsNameView;
        TextView previousSalesQtyView;
        TextView thisCarQtyView;
        TextView moveQtyView;
        TextView priceAndUnitView;
        TextView orderQtyView;


    }
    private void bindRow(ViewHolder holder, GoodsVoForMove data, View view) {
        bindTexts(holder, data, view);
    }

    private void bindTexts(ViewHolder holder, GoodsVoForMove data, View view) {
        holder.goodsNameView.setText(data.getName());
        holder.previousSalesQtyView.setText(formatQtyText(data, R.id.txt_previous_sales_qty));
        holder.thisCarQtyView.setText(formatQtyText(data, R.id.txt_this_car_qty));
        holder.moveQtyView.setText(formatQtyText(data, R.id.txt_move_qty));
        bindPriceText(data, holder);

        // Runs after the texts because it also resets the row background and the order-quantity
        // line, which a recycled row may still show from another goods.
        highlightMoveOrder(data, holder, view);
    }

    /**
     * Scans all of moveOrders, comparing goods ids with StringUtils.equals, which treats two null
     * ids as equal. When several orders match, the last one in the list is used.
     */
    private void highlightMoveOrder(GoodsVoForMove data, ViewHolder holder, View view) {
        MoveOrder moveOrder = null;
        if (moveOrders != null && moveOrders.size() > 0){
            for (MoveOrder moveOrderTemp : moveOrders){
                if (StringUtils.equals(moveOrderTemp.getGoodsId(), data.getGoodsId())){
                    moveOrder = moveOrderTemp;
                }
            }
        }
        if(moveOrder != null){
            view.setBackgroundColor(Color.rgb(176,247,200));
            // Joins the big, center and small detail texts in that order with no separator,
            // skipping any for which OrderUtils.getMoveNumText returns null. If all three are
            // null, the visible line is empty.
            StringBuffer sb = new StringBuffer("");
            if (OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlBig()) != null){
                sb.append(OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlBig()));
            }
            if (OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlCenter()) != null){
                sb.append(OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlCenter()));
            }
            if (OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlSmall()) != null){
                sb.append(OrderUtils.getMoveNumText(moveOrder.getMoveOrderDtlSmall()));
            }
            holder.orderQtyView.setVisibility(View.VISIBLE);
            holder.orderQtyView.setText(sb);
        }else{
            // Both the background and the hidden line are set here, so a recycled row that was
            // highlighted is reset.
            view.setBackgroundColor(Color.rgb(242,242,242));
            holder.orderQtyView.setVisibility(View.GONE);
        }
    }

    /**
     * The view id picks the quantity fields: sale quantities for previous-sales, stock quantities
     * for this-car, and out-stock quantities for move. Within each, sale mode picks the parts.
     * threeUnitSales gives lu, mid and base parts, bulkSales gives lu and base, entireSales gives
     * lu only, and any other mode, null included, gives base only. Parts are joined without
     * spaces, for example threeUnitSales yields luQty luUnit midQty midUnit qty unit run together.
     */
    private String formatQtyText(GoodsVoForMove goods, int id) {
        switch (id) {
            case R.id.txt_previous_sales_qty:
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleMidQty()) + ObjectUtils.toString(goods.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                }
                return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getSaleQty()) + ObjectUtils.toString(goods.getUnit());
            case R.id.txt_this_car_qty:
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockMidQty()) + ObjectUtils.toString(goods.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                }
                return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getStockQty()) + ObjectUtils.toString(goods.getUnit());
            case R.id.txt_move_qty:
                if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockMidQty()) + ObjectUtils.toString(goods.getMidUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit())
                            + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());
                } else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockLuQty()) + ObjectUtils.toString(goods.getLuUnit());
                }
                return NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goods.getOutStockQty()) + ObjectUtils.toString(goods.getUnit());
        }
        // Reached only for an id not handled above, and gives an empty text.
        return "";
    }

    /**
     * Builds up to three texts, each the formatted price followed by 元/ and its unit, and only for
     * units that are non-empty.
     */
    private void bindPriceText( GoodsVoForMove data, ViewHolder holder) {
        CharSequence luPriceText = null;
        CharSequence midPriceText = null;
        CharSequence priceText = null;

        if (StringUtils.isNotEmpty(data.getLuUnit())) {
            luPriceText = NumberFormatUtils.formatToGroupDecimal(data.getLuPrice()) + "元/" + data.getLuUnit();
        }
        if (StringUtils.isNotEmpty(data.getMidUnit())) {
            midPriceText = NumberFormatUtils.formatToGroupDecimal(data.getMidPrice()) + "元/" + data.getMidUnit();
        }
        if (StringUtils.isNotEmpty(data.getUnit())) {
            priceText = NumberFormatUtils.formatToGroupDecimal(data.getPrice()) + "元/" + data.getUnit();
        }

        // bulkSales shows all three texts joined by single spaces, with missing ones as empty
        // strings, so with only a base unit the text is two spaces and then the base price.
        // entireSales shows the lu price. Every other mode, threeUnitSales included, shows only
        // the base price.
        if (Goods.SaleMode.bulkSales.equals(data.getSaleMode())) {
            holder.priceAndUnitView.setText((luPriceText == null ? "" : luPriceText) + " " + (midPriceText == null ? "" : midPriceText) + " " + (priceText == null ? "" : priceText));
        } else if (Goods.SaleMode.entireSales.equals(data.getSaleMode())) {
            holder.priceAndUnitView.setText(luPriceText == null ? "" : luPriceText);
        } else {
            holder.priceAndUnitView.setText(priceText == null ? "" : priceText);
        }
    }



}
