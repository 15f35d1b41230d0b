/*
 * Feeds a list of strings to a popup menu, one top_popup_item row per string with its text in
 * popup_tv. The list given to the constructor is kept by reference, so later changes to it appear
 * after notifyDataSetChanged.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import ue.core.common.util.ObjectUtils;
import ue.ykx.R;

/**
 * 弹出菜单列表的Adapter
 */
public class PopupAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> items;
    private int mode;

    private LayoutInflater inflater;

    public PopupAdapter(Context context, ArrayList<String> data, int mode) {
        mContext = context;
        items = data;
        this.mode = mode;

        inflater = LayoutInflater.from(mContext);
    }

    // 返回条目总数
    @Override
    public int getCount() {
        return items.size();
    }

    // 返回指定索引的条目
    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    // 返回指定索引View
    @Override
    public View getView(final int position, final View convertView,
                        ViewGroup parent) {
        // convertView is handed to ViewHolder.get, so only the text has to be set per row.
        final ViewHolder viewHolder = ViewHolder.get(mContext, inflater, convertView, parent,
                R.layout.top_popup_item, position);
        // 在条目view中显示指定的内容
        viewHolder.setText(R.id.popup_tv, ObjectUtils.toString(getItem(position)));
        return viewHolder.getConvertView();
    }
}
