/*
 * Shows a list of strings as single-select rows, one string per row in the row's info text view,
 * using a holder so row views can be reused.
 */
package ue.ykx.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ue.ykx.R;

public class SearchSelectAdapter extends BaseAdapter {
    // 填充数据的list
    private List<String> dataList;
    // 上下文
    private Context context;
    // 用来导入布局
    private LayoutInflater inflater = null;


    // 构造器
    public SearchSelectAdapter(Context context, List<String> dataList) {
        this.context = context;
        // The list is held by reference, so getCount and getView read its current contents.
        // Callers that change it must call notifyDataSetChanged for the rows to follow.
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public String getItem(int position) {
        return dataList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder as its tag, so findViewById runs only when a
        // new row is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_cell_select_single, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.infoText.setText(dataList.get(position));
        return convertView;
    }

    static class ViewHolder{
        TextView infoText;
        public ViewHolder(View view) {
            infoText = (TextView) view.findViewById(R.id.txt_select_info);
        }

    }
}
