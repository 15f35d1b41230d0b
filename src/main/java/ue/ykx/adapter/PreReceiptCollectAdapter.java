/*
 * Feeds an expandable list where each group row is one month's prepaid-receipt summary (year and
 * month, received money, balance) and its children are that month's per-day entries. The host
 * fills the items list through addItems or notifyDataSetChanged(List), and the list view then
 * calls getGroupCount, getChildrenCount and the two view methods to draw rows. Group and child
 * views are recycled through ViewHolder.get, so each bind rewrites the texts, the arrow icon and
 * the header visibility. Both money columns go through formatMoney, which shrinks the last
 * character when the text holds the ten-thousand unit string.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.vo.ReceiptTotalDayVo;
import ue.ykx.R;
import ue.ykx.model.ReceiptCollectModel;
import ue.ykx.util.ScreenInfo;

public class PreReceiptCollectAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private int type = -1;

    //预收款汇总
    private List<ReceiptCollectModel> items;

    public PreReceiptCollectAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        items = new ArrayList<>();
    }

    /**
     * Appends rather than replaces. Null or empty input leaves the list as it is but still
     * triggers a redraw.
     */
    public void addItems(List<ReceiptCollectModel> items) {
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setTypt(int type){
        this.type = type;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the month model itself, so every child index passed to
        // getChildView stays below this size.
        return getGroup(groupPosition).size();
    }

    @Override
    public ReceiptCollectModel getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_pre_receipt_collect, groupPosition);
        ReceiptCollectModel item = getGroup(groupPosition);
        if (item != null) {
            holder.setText(R.id.txt_date, formatDate(item));
            holder.setText(R.id.txt_pre_receipt_money, formatMoney(item.getPreReceiptMoney()));
            holder.setText(R.id.txt_pre_receipt_balance, formatMoney(item.getPreReceiptBalance()));
            // Adds 12 dp of top padding, converted to pixels by ScreenInfo.dpCpx, only when a
            // model exists for the row.
            holder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }
        // The arrow is set on every bind because a recycled row still carries the icon of the
        // group it showed before.
        if (isExpanded) {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }
        return holder.getConvertView();
    }

    /**
     * Concatenates, with no separators, the year value, the year suffix resource, the month value
     * and the month suffix resource.
     */
    private String formatDate(ReceiptCollectModel item) {
        String dateStr = "";
        dateStr += ObjectUtils.toString(item.getYear());
        dateStr += mContext.getString(R.string.year);
        dateStr += ObjectUtils.toString(item.getMonth());
        dateStr += mContext.getString(R.string.month2);
        return dateStr;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ReceiptCollectModel item = getGroup(groupPosition);
        if (item != null) {
            ReceiptTotalDayVo itemChild = item.getReceiptTotalDayChild(childPosition);
            ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_pre_receipt_collect_date, childPosition);
            // Only the first day row of a month shows the date_tag header block. Later rows hide
            // it explicitly, since a recycled view may still have it visible.
            if (childPosition == 0) {
                holder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.layout_date_tag, View.GONE);
            }
            if (itemChild != null) {
                holder.setText(R.id.txt_date, itemChild.getDayd());
                holder.setText(R.id.txt_pre_receipt_money, formatMoney(itemChild.getPreReceiptMoney()));
                holder.setText(R.id.txt_pre_receipt_balance, formatMoney(itemChild.getPreReceiptBalance()));
            }
            return holder.getConvertView();
        }
        // With no month model, the recycled view is handed back untouched.
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the contents: the list is cleared first, then addItems appends and notifies.
     * Passing null or an empty list therefore empties the display.
     */
    public void notifyDataSetChanged(List<ReceiptCollectModel> items) {
        this.items.clear();
        this.addItems(items);
    }

    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String moneyStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder builder = new SpannableStringBuilder(moneyStr);
        // When the formatted amount contains the ten-thousand unit string, only the last character
        // gets the text_small size. For a 6-character result, the span covers index 5 to 6.
        if(moneyStr.contains(mContext.getString(R.string.ten_thousand))){
            builder.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_small)),
                    builder.length() - 1, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
