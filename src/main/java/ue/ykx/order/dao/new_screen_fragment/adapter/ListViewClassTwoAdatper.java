/*
 * Backs the second-level category list, highlighting the row at selectedPosition and letting
 * callers block clicks on every row at once. Rows reuse a Holder stored in the view tag. Changing
 * the selection or the data redraws the list through notifyDataSetChanged.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.core.bas.entity.GoodsCategory;
import ue.ykx.R;
import ue.ykx.YkxApplication;

/**
 * 二级分类
 */

public class ListViewClassTwoAdatper extends BaseAdapter {
    List<GoodsCategory> categories = new ArrayList<GoodsCategory>();
    private boolean canBeClick = true;
    private int selectedPosition = 0;

    /**
     * 传入数据
     *
     * @param categories
     */
    public void setDatas(List<GoodsCategory> categories) {
        // Keeps the caller's list instead of copying it, so cleanAll later empties that same list;
        // null becomes a fresh empty list.
        if (categories == null) {
            this.categories = new ArrayList<>();
        } else {
            this.categories = categories;
        }
        notifyDataSetChanged();
    }

    /**
     * 清空所有数据
     */
    public void cleanAll() {
        this.categories.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置选中的位置
     *
     * @param selectedPosition
     */
    public void setSelectItem(int selectedPosition) {
        // Redrawing moves the highlight; the position is not checked against the list size, so an
        // out-of-range value highlights no row.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * 设置是否能点击
     *
     * @param canBeClick
     */
    public void setCanBeClick(Boolean canBeClick) {
        // The Boolean is unboxed, so null throws; the new value takes effect the next time the
        // list asks isEnabled.
        this.canBeClick = canBeClick;
    }

    @Override
    public int getCount() {
        if (categories != null) {
            if (categories.size() != 0) {
                return categories.size();
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindDate(categories.get(position), position);
        return holder.mView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returns the same answer for every position, so all rows become clickable or unclickable
        // together.
        return canBeClick;
    }


    class Holder {
        private TextView categoryView;
        View mView = initView();

        public Holder() {
            mView.setTag(this);
        }

        public View initView() {
            View view = View.inflate(YkxApplication.getContext(), R.layout.item_new_screen_dalei, null);
            categoryView = (TextView) view.findViewById(R.id.tv_new_screen_goods_first_category);
            return view;
        }

        /**
         * 填充数据
         *
         * @param categoryDatum
         * @param position
         */
        public void bindDate(GoodsCategory categoryDatum, int position) {
            categoryView.setText(categoryDatum.getName());
            // The selected row gets an enabled text view and a green background; all others get
            // disabled text and gray, so recycled rows never keep a stale highlight.
            if (position == selectedPosition) {
                categoryView.setEnabled(true);
                mView.setBackgroundColor(Color.rgb(205, 247, 220));
            } else {
                categoryView.setEnabled(false);
                mView.setBackgroundColor(Color.rgb(242, 242, 242));
            }
        }

    }


}
