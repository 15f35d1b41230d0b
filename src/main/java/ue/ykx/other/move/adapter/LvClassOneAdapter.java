/*
 * Backs a single-choice list of filter parameters, showing each item's display name and
 * highlighting one chosen row. setData swaps in a new list and setSelectItem moves the highlight;
 * both then ask the list to redraw. Each new row inflates a Holder that is stored in the view's
 * tag, so a recycled view reuses its Holder and is only rebound. When canBeClick is false,
 * isEnabled reports every row as disabled.
 */
package ue.ykx.other.move.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.YkxApplication;

public class LvClassOneAdapter extends BaseAdapter {

    private List<FieldFilterParameter> list;
    /**
     * Row index that gets the highlight. Starting at 0 selects the first row. setData does not
     * reset it, so after loading a shorter list the index can point past the end and no row is
     * highlighted.
     */
    private int selectedPosition = 0;   //默认选中第一项
    public boolean canBeClick = true;//是否可以被点击

    /**
     * 设置数据
     */
    public void setData(List<FieldFilterParameter> list) {
        // A null argument becomes an empty list, so later getView and getItem calls work on a real
        // list.
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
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
        // No redraw is requested here. The new value only takes effect the next time the list asks
        // isEnabled. The argument is unboxed, so it must not be null.
        canBeClick = can;
    }

    public List<FieldFilterParameter> getList() {
        return list;
    }

    @Override
    public int getCount() {
        if (list != null) {
            if (list.size() != 0) {
                return list.size();
            }
            return 0;
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means a fresh row, so a Holder is inflated. Otherwise the Holder
        // attached by the constructor's setTag is read back.
        if (convertView == null) {
            holder = new Holder();
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Rebinding runs on every call, because a recycled row still shows the text and colours of
        // whichever item it last displayed.
        holder.bindData(list.get(i), i);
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
            // Storing the Holder in the tag lets getView recover it when this view comes back as
            // convertView.
            mView.setTag(this);
        }

        public View initView() {
            View view = View.inflate(YkxApplication.getContext(), R.layout.item_new_screen_dalei, null);
            categoryNameView = (TextView) view.findViewById(R.id.tv_new_screen_goods_first_category);
            return view;
        }

        public void bindData(FieldFilterParameter fieldFilterParameter, int pos) {
            categoryNameView.setText(fieldFilterParameter.getDisplayName());
            // Only the row whose index equals selectedPosition gets the green background and an
            // enabled label. Every other row is set back to grey, which clears any highlight left
            // on a recycled view.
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
