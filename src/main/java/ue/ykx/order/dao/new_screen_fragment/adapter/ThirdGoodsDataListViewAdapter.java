/*
 * Shows goods names in a list and highlights the row at clickTemp. setDatas replaces goodsVoList
 * and addDatas appends to it. getView recycles rows through Holder tags, binds only the name, and
 * then chooses the background by comparing the row position with clickTemp. The selected-id and
 * selected-goods lists are stored and handed out for callers, and getView does not read them.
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

import ue.core.bas.vo.GoodsVo;
import ue.ykx.R;
import ue.ykx.screen.bean.NewScreenBean;

public class ThirdGoodsDataListViewAdapter  extends BaseAdapter {

    private  Context mContext;
    private List<String> selectedGoodsIds = new ArrayList<String>();
    private List<GoodsVo> goodsVoList = new ArrayList<GoodsVo>();
    private List<GoodsVo> selectedGoodsList = new ArrayList<GoodsVo>();
    private List<NewScreenBean> screenBeans = new ArrayList<NewScreenBean>();
    private final LayoutInflater mLayoutInflater;
    /**
     * Position of the highlighted row, -1 for none. It is a position rather than a goods item, so
     * after setDatas swaps the list the same index stays highlighted unless a caller resets it.
     */
    public int clickTemp = -1;

    public ThirdGoodsDataListViewAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * 获取选中 id
     * @return
     */

    public List<String> getSelectedGoodsIdsList() {
        return selectedGoodsIds;
    }

    /**
     * 设置选中 id
     * @param selectedGoodsNamesList
     */
    public void setSelectedGoodsIdList(List<String> selectedGoodsNamesList) {
        // A non-null list is kept by reference, so the caller and the adapter share it; null
        // clears the list currently held.
        if (selectedGoodsNamesList == null){
            this.selectedGoodsIds.clear();
        }else {
            this.selectedGoodsIds = selectedGoodsNamesList;
        }
    }
    /**
     * Only records the position; the highlight changes once the list is redrawn, for example after
     * notifyDataSetChanged.
     */
    public void setSeclection(int position) {
        clickTemp = position;
    }
    public List<GoodsVo> getGoodsVoList() {
        return goodsVoList;
    }

    /**
     * Clears and then copies, so null leaves no rows; a refresh is always sent.
     */
    public void  setDatas(List<GoodsVo> data) {
        goodsVoList.clear();
        if (data != null) {
            goodsVoList.addAll(data);
        }
        notifyDataSetChanged();
    }
    /**
     * Appends to the end, keeping existing positions and therefore the row that clickTemp points
     * to. Null or empty input still triggers a refresh.
     */
    public void  addDatas(List<GoodsVo> data) {

        if (data != null &&  data.size() > 0) {
            goodsVoList.addAll(data);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        if(goodsVoList != null && goodsVoList.size() > 0) {
            return goodsVoList.size();
        }
        return 0;

    }

    @Override
    public Object getItem(int position) {
        if(goodsVoList != null && goodsVoList.size() > 0) {
            return goodsVoList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GoodsVo data = goodsVoList.get(position);
        Holder holder = null;
        View  view = null;
        // New rows get the item_third_goods_datalist_view layout with three views cached in a
        // Holder tag; recycled rows reuse that Holder.
        if (convertView == null) {
            holder = new Holder();
            view = mLayoutInflater.inflate(R.layout.item_third_goods_datalist_view, parent, false);
            holder.nameCodeSpecView = (TextView) view.findViewById(R.id.tv_name_and_code_and_spec);
            holder.unitPriceView = (TextView) view.findViewById(R.id.tv_unit_price);
            holder.colonView = (TextView) view.findViewById(R.id.tv_colon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) view.getTag();
        }
        bindRow(holder, data, view);
        //给选中加背景
        if (clickTemp==position) {
            view.setBackgroundColor(Color.rgb(176,247,200));
        } else {
            view.setBackgroundColor(Color.rgb(242, 242, 242));
        }
        return view;
    }

    public List<GoodsVo> getSelectedGoodsList() {
        return selectedGoodsList;
    }

    /**
     * Stores a non-null list by reference, and null clears the list held at the time. No refresh
     * follows because the rows do not depend on it.
     */
    public void setSelectedGoodsList(List<GoodsVo> goodsList){
        if (goodsList == null){
            this.selectedGoodsList.clear();
        }else {
            this.selectedGoodsList = goodsList;
        }
    }

    class Holder {
        TextView nameCodeSpecView;
        TextView unitPriceView;
        TextView colonView;
    }
    private void bindRow(Holder holder, GoodsVo data, View itemView) {
        bindName(holder, data);
    }
    private void bindName(Holder holder, GoodsVo data) {
        // The text is cleared when the name is empty, so a recycled row does not keep the name of
        // the previous goods.
        if (data != null &&StringUtils.isNotEmpty(data.getName())   ) {
            String nameCodeSpec = data.getName();
            holder.nameCodeSpecView.setText(nameCodeSpec);
        } else {
            holder.nameCodeSpecView.setText("");
        }
    }
}
