/*
 * Backs a single-choice list of goods categories, showing each category name and highlighting the
 * row at selectedPosition. Loading, clearing and moving the highlight each request a redraw. Rows
 * keep their Holder in the view tag so recycled views are rebound rather than inflated again. A
 * flag can disable every row at once through isEnabled.
 */
package ue.ykx.other.move.adapter;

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

public class LvClassTwoAdapter extends BaseAdapter {

    /**
     * setDatas stores the caller's list by reference, so cleanAll clears that same list for the
     * caller too.
     */
    List<GoodsCategory> categories = new ArrayList<>();
    private boolean canBeClick = true;//是否可以被点击
    /**
     * Not reset by setDatas or cleanAll. After a reload, the highlight stays on the same index, or
     * on no row if the index is now past the end.
     */
    private int selectedPosition = 0;//当前选中项

    public void setDatas(List<GoodsCategory> categories) {
        // A null argument is turned into an empty list, so getView and cleanAll always have a list
        // to work with.
        if (categories == null) {
            this.categories = new ArrayList<GoodsCategory>();
        } else {
            this.categories = categories;
        }
        notifyDataSetChanged();
    }

    public void cleanAll() {
        categories.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置item选中项
     */
    public void setSelectItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    //设置是否可以点击
    public void setCanBeClick(Boolean can) {
        // No redraw is requested, so the new value is seen only when the list next queries
        // isEnabled. The argument is unboxed and must not be null.
        canBeClick = can;
    }

    @Override
    public int getCount() {
        if (categories != null) {
            if (categories.size() != 0) {
                return categories.size();
            }
            return 0;
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Holder holder;
        // A new Holder is inflated only for a new row. A recycled view gives back the Holder
        // stored in its tag.
        if (convertView == null) {
            holder = new Holder();
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Binding runs for every position, so a recycled row always shows this category's name and
        // highlight.
        holder.bindDate(categories.get(i), i);
        return holder.mView;
    }

    @Override
    public boolean isEnabled(int position) {
        return canBeClick;//是否可以被点击
    }

    class Holder {
        View mView;
        private TextView categoryNameView;

        public Holder() {
            mView = initView();
            mView.setTag(this);
        }

        public View initView() {
            View view = View.inflate(YkxApplication.getContext(), R.layout.item_new_screen_dalei, null);
            categoryNameView = (TextView) view.findViewById(R.id.tv_new_screen_goods_first_category);
            return view;
        }

        public void bindDate(GoodsCategory category, int pos) {
            categoryNameView.setText(category.getName());

            // The matching row gets the green background and an enabled label, and the others are
            // set to grey. Setting both cases every time clears any state left on a recycled view.
            if (pos == selectedPosition) {
                categoryNameView.setEnabled(true);
                mView.setBackgroundColor(Color.rgb(205, 247, 220));
            } else {
                categoryNameView.setEnabled(false);
                mView.setBackgroundColor(Color.rgb(242, 242, 242));
            }
        }
    }
}
