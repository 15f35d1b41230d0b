/*
 * Lists GoodsCategory names and highlights each one whose own selected flag is set, so the
 * selection state lives on the category objects rather than in the adapter. setDatas copies the
 * references into the adapter's list, so flipping a category's flag and then calling
 * notifyDataSetChanged is enough to move the highlight.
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

public class SecondClassListAdapter extends BaseAdapter {
    private Context mContext;
    private List<GoodsCategory> categories = new ArrayList<GoodsCategory>();
    public SecondClassListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Always clears first; null or empty input leaves no rows, and a refresh follows either way.
     */
    public void setDatas(List<GoodsCategory> categoryList){
        this.categories.clear();
        if(categoryList != null && categoryList.size()>0){
            this.categories.addAll(categoryList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(categories != null && categories.size() > 0 ){
            return categories.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(categories != null && categories.size() > 0){
            return categories.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        View view = null;
        if(convertView == null){
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_new_screen_dalei,parent,false);
            holder.nameView = (TextView)view.findViewById(R.id.tv_new_screen_goods_first_category);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (Holder)view.getTag();
        }

        GoodsCategory category = this.categories.get(position);
        holder.nameView.setText(category.getName());
        // The text color is set on every bind, not only when the row is inflated.
        holder.nameView.setTextColor(mContext.getResources().getColor(R.color.common_text_black));

        // The background is set in both branches, so a recycled row never keeps the highlight from
        // another category.
        if (category.isSelected()) {
            view.setBackgroundColor(Color.rgb(176,247,200));
        } else {
            view.setBackgroundColor(Color.rgb(242,242,242));
        }

        return view;
    }

    class Holder {
        TextView nameView ;
    }
}
