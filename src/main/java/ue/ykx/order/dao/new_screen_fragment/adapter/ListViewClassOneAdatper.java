/*
 * Lists FieldFilterParameter entries by display name, with the row at selectedIndex highlighted.
 * setData, setSelectItem and setCanBeClick each refresh the list. Each row comes from an inner
 * Holder that inflates its own view from the application context and stores itself as the view's
 * tag. bindData highlights the selected row and disables the text of the others. canBeClick
 * enables or disables every row at once through isEnabled.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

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

/**
 * 首页单据类别
 *
 */
public class ListViewClassOneAdatper extends BaseAdapter {

    /**
     * Null until setData runs; getCount reports 0 meanwhile.
     */
    private List<FieldFilterParameter> list;
    /**
     * Starts at the first row and is not reset when data changes; an index past the end highlights
     * no row.
     */
    private int selectedIndex = 0;
    public boolean canBeClick = true;

    public void setData(List<FieldFilterParameter> param) {
        // Null becomes a new empty list; otherwise the caller's list is kept by reference.
        if (param == null) {
            list = new ArrayList<>();
        } else {
            list = param;
        }
        notifyDataSetChanged();
    }


    public void setSelectItem(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    public void setCanBeClick(Boolean aBoolean) {
        canBeClick = aBoolean;
        notifyDataSetChanged();
    }

    public List<FieldFilterParameter> getList() {
        return list;
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        if (list.size() == 0) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects setData to have been called.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parents) {
        Holder holder = null;
        // A new Holder builds its own view; a recycled view gives its Holder back through the tag.
        if (convertView == null) {
            holder = new Holder();

        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.bindData(list.get(position), position);
        return holder.mView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The same flag applies to every position, so all rows become clickable or unclickable
        // together.
        return canBeClick;
    }

    class Holder {
        View mView;
        private TextView nameText;

        public Holder() {
            mView = initView();
            // The tag lets getView recover this Holder when the view is recycled.
            mView.setTag(this);
        }

        public View initView() {
            // Inflated without a parent, using the application context.
            View view = View.inflate(YkxApplication.getContext(), R.layout.item_new_screen_dalei, null);
            nameText = (TextView) view.findViewById(R.id.tv_new_screen_goods_first_category);
            return view;
        }

        public void bindData(FieldFilterParameter param, int position) {
            nameText.setText(param.getDisplayName());

            // The selected row gets enabled text on light green and the others disabled text on
            // gray; for example, with selectedIndex 0 only the first row is highlighted.
            if (position == selectedIndex) {
                nameText.setEnabled(true);
                mView.setBackgroundColor(Color.rgb(205, 247, 220));
            } else {
                nameText.setEnabled(false);
                mView.setBackgroundColor(Color.rgb(242, 242, 242));
            }
        }

    }
}
