/*
 * Shows goods categories as single-text rows, highlighting the ones marked selected. setDatas
 * copies new categories into the adapter's list and refreshes it. getView reuses a Holder kept in
 * the row's tag and writes the category name in black. It then colors the row green when the
 * category reports itself selected and gray otherwise. The adapter keeps no selection state of its
 * own; it reads it from each GoodsCategory.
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

import ue.core.bas.entity.GoodsCategory;
import ue.ykx.R;

/**
 * 首页单据 类别 数据展示列表适配器
 *
 */
public class GoodsListAdapter extends BaseAdapter {

    private List<GoodsCategory> goodsCategories = new ArrayList<>();
    private Context mContext;

    public GoodsListAdapter(Context mContext) {
        this.mContext = mContext;

    }

    /**
     * 刷新商品分类标签集合
     *
     * @param categories 标签集合
     */
    public void setDatas(List<GoodsCategory> categories) {
        // Copies into the adapter's own list; null simply clears it.
        if (categories != null) {
            goodsCategories.clear();
            goodsCategories.addAll(categories);
        } else {
            goodsCategories.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (goodsCategories != null && goodsCategories.size() > 0) {
            return goodsCategories.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {

        // Returns null only when the list is empty.
        if (goodsCategories != null && goodsCategories.size() > 0) {
            return goodsCategories.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        Holder holder;
        if (itemView == null) {
            holder = new Holder();
            // Inflates with the parent for layout parameters without attaching the view; the
            // TextView is looked up once and cached.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_new_screen_dalei, parent, false);
            holder.firstCategoryText = (TextView) itemView.findViewById(R.id.tv_new_screen_goods_first_category);
            itemView.setTag(holder);
        } else {
            holder = (Holder) itemView.getTag();
        }
        GoodsCategory goodsCategory = (GoodsCategory) getItem(position);
        if (goodsCategory != null) {
            holder.firstCategoryText.setText(goodsCategory.getName());
            // Text color is set on every bind, so recycled rows don't keep an earlier color.
            holder.firstCategoryText.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
        }

        // 更新分类选择状态

        if (goodsCategory.isSelected()) {
            itemView.setBackgroundColor(Color.rgb(176, 247, 200));
        } else {
            itemView.setBackgroundColor(Color.rgb(242, 242, 242));
        }

        return itemView;
    }


    /**
     * ------------------------ 视图相关类、方法 ------------------------
     */

    /**
     * 分类列表项视图Holder
     */
    private class Holder {
        TextView firstCategoryText;

    }

}
