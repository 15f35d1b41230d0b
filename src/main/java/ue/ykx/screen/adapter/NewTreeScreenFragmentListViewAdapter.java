/*
 * Drives the filter screen list from two lists: dataList keeps the top-level conditions as last
 * set, while cacheList holds what is actually displayed. setDataList copies the input into both.
 * setCacheList inserts child rows after a parent when it is opened (operation 1) and removes them
 * when it is closed (operation 8), then refreshes. Headers (type 0) show a title with a fallback
 * from the display code, plus an arrow and a child summary only when the bean has children, and
 * selection by color or a check icon. Date rows (type 1) are returned as inflated.
 */
package ue.ykx.screen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.R;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.Utils;

/**
 * {新条件筛选界面列表数据适配器}
 */
public class NewTreeScreenFragmentListViewAdapter extends BaseAdapter {
    private Context mContext;

    private final LayoutInflater mInflater;

    /**
     * Top-level conditions as last passed to setDataList; not changed by opening or closing a
     * parent.
     */
    private List<NewScreenBean> dataList = new ArrayList<NewScreenBean>();

    /**
     * Rows actually displayed: the top-level conditions plus the children of every open parent, in
     * order.
     */
    private List<NewScreenBean> cacheList = new ArrayList<NewScreenBean>();

    public NewTreeScreenFragmentListViewAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * A null list is ignored; otherwise both lists are replaced with copies, but nothing is
     * notified, so the view updates only on the next refresh.
     */
    public void setDataList(List<NewScreenBean> list) {
        if (list != null) {
            dataList.clear();
            dataList.addAll(list);

            cacheList.clear();
            cacheList.addAll(dataList);
        }
    }

    /**
     * The field is initialized and never set to null, so this returns the live list itself.
     */
    public List<NewScreenBean> getDataList() {
        if (dataList != null) {
            return dataList;
        } else {
            return null;
        }
    }

    /**
     * {缓存条件}
     * 
     * @param list 子条件
     * @param position 父条件位置
     * @param operation 1 展开，8 收起
     */
    public void setCacheList(List<NewScreenBean> list, int position, int operation) {

        // For example, a parent at position 2 with three children gets them at 3, 4 and 5; closing
        // removes every row equal to a child; any other operation code only refreshes.
        switch (operation) {
            case 1:
                cacheList.addAll(position + 1, list);
                break;
            case 8:
                cacheList.removeAll(list);
                break;
        }

        this.notifyDataSetChanged();
    }

    /**
     * {获取缓存条件值}
     */
    public List<NewScreenBean> getCacheList() {

        return this.cacheList;
    }

    @Override
    public int getCount() {
        if (cacheList != null && cacheList.size() > 0) {
            return cacheList.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        if (cacheList != null && cacheList.size() > 0) {
            return cacheList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * viewType is read straight from the bean and must be 0 or 1 to fit getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return cacheList.get(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holders are stored under the layout id as the tag key, so each layout's holder is found
     * under its own key; a date row leaves holder null and is returned right after inflation
     * without further binding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        NewScreenBean bean = cacheList.get(position);
        int type = bean.viewType;
        Holder holder = null;
        DateHolder dateHolder = null;
        if (v == null) {
            switch (type) {
                case 0:
                    v = mInflater.inflate(R.layout.new_screen_group_item, parent, false);
                    holder = new Holder();
                    holder.titleView = (TextView) v.findViewById(R.id.txt_title);
                    holder.contentView = (TextView) v.findViewById(R.id.txt_content_screen);
                    holder.arrowImageView = (ImageView) v.findViewById(R.id.iv_arrow_screen);
                    holder.selectIconView = (ImageView) v.findViewById(R.id.iv_icon_select);
                    v.setTag(R.layout.new_screen_group_item, holder);
                    break;

                case 1:
                    v = mInflater.inflate(R.layout.item_screen_date, parent, false);
                    dateHolder = new DateHolder();
                    v.setTag(R.layout.item_screen_date, dateHolder);
                    break;
            }

        } else

        {
            switch (type) {
                case 0:
                    holder = (Holder) v.getTag(R.layout.new_screen_group_item);
                    break;
                case 1:
                    dateHolder = (DateHolder) v.getTag(R.layout.item_screen_date);
                    break;
            }

        }

        if (holder == null) {
            return v;
        }
        String title = bean.getName();
        // 如果标题不存在，从常量获取
        title = StringUtils.isEmpty(title) ? Utils.getString(mContext, bean.getDisplay_code()) : title;
        holder.titleView.setText(title);

        // 设置箭头
        if (bean.getChildList() != null && bean.getChildList().size() > 0) {
            holder.arrowImageView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImageView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
        }

        // 设置子条件内容
        if (bean.getChildBean() != null) {
            NewScreenBean childBean = bean.getChildBean();

            String childTxt = childBean.getName();
            // 如果标题不存在，从常量获取
            childTxt = StringUtils.isEmpty(childTxt) ? Utils.getString(mContext, childBean.getDisplay_code()) : childTxt;
            holder.contentView.setText(childTxt);
        } else {
            holder.contentView.setText(R.string.all);
        }

        // 箭头方向
        if (holder.arrowImageView.getVisibility() == View.VISIBLE) {
            if (bean.is_open()) {// 打开
                holder.arrowImageView.setImageResource(R.mipmap.green_arrows_bottom);
            } else {
                holder.arrowImageView.setImageResource(R.mipmap.green_arrows_right);
            }
        }

        // 内容颜色
        if (holder.contentView.getText().toString().equals(mContext.getResources().getString(R.string.all))) {// 全部
            holder.contentView.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
        } else {// 子条件
            holder.contentView.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }

        // 选中状态
        if (bean.is_selected()) {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.main_color));
            if (holder.arrowImageView.getVisibility() == View.VISIBLE) {
                holder.selectIconView.setVisibility(View.GONE);
            } else {
                holder.selectIconView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
            holder.selectIconView.setVisibility(View.GONE);
        }

        return v;
    }

    class DateHolder {

    }

    public class Holder {
        TextView titleView;

        ImageView arrowImageView;// 箭头

        TextView contentView;// 箭头内容

        ImageView selectIconView;

    }
}
