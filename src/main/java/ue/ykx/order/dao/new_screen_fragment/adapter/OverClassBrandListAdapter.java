/*
 * Shows each FieldFilterParameter's display name as one row of the item_classify layout, with a
 * Holder kept in each inflated row's tag.
 */
package ue.ykx.order.dao.new_screen_fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;

public class OverClassBrandListAdapter  extends BaseAdapter{
    private Context mContext;
    private List<FieldFilterParameter> filterParams = new ArrayList<FieldFilterParameter>();

    public OverClassBrandListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Always clears first, so null or empty input leaves no rows; a refresh is sent in every case.
     */
    public void setDatas(List<FieldFilterParameter> list){
        this.filterParams.clear();
        if(list != null && list.size()>0){
            this.filterParams.addAll(list);

        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(this.filterParams != null && this.filterParams.size()>0){
            return this.filterParams.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(this.filterParams != null && this.filterParams.size()>0){
            return this.filterParams.get(position);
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
        // New rows look up a LayoutInflater from the context and inflate unattached; recycled rows
        // skip inflation and reuse the tagged Holder.
        if(convertView == null){
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_classify,parent,false);
            holder.nameView = (TextView)view.findViewById(R.id.tv_icon_name);
            view.setTag(holder);
        }else{
            view = convertView;
            holder = (Holder)view.getTag();
        }

        // The position comes from the ListView within getCount, so get stays in range as long as
        // the list has not changed since the last refresh.
        FieldFilterParameter params = this.filterParams.get(position);
        holder.nameView.setText(params.getDisplayName());
        return view;
    }

    class Holder {
        TextView nameView ;
    }

}
