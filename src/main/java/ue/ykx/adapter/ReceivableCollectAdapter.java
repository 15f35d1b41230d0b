/*
 * Backs an expandable list of receivable totals: each ReceivableCollectModel is one month group,
 * and its ReceivableTotalDayVo entries are the day rows beneath it. addItems and
 * notifyDataSetChanged(List) fill or replace the shared models list and trigger a redraw. The
 * group and child views are then bound by position from that list. displayType, set through
 * setTypt, picks the money formatter for both group totals and day rows.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.vo.ReceivableTotalDayVo;
import ue.ykx.R;
import ue.ykx.model.ReceivableCollectModel;
import ue.ykx.util.ScreenInfo;

/**
 * Filename:    ReceivableCollectAdapter.java
 * Package:     ue.ykx.adapter
 * <p/>
 * 应收汇总Adapter
 */
public class ReceivableCollectAdapter extends BaseExpandableListAdapter {

    /**
     * 显示类型，为125时金额不做万元简写
     */
    private int displayType = -1;

    /**
     * The value is read on each getGroupView and getChildView call, so rows that are already bound
     * keep their old format until the list redraws. Until this is called, the default of -1
     * selects the smart thousand formatter.
     */
    public void setTypt(int displayType) {
        this.displayType = displayType;
    }

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 布局转换Inflater
     */
    private LayoutInflater mInflater;

    /**
     * 应收汇总数据集合
     */
    private List<ReceivableCollectModel> models;

    /**
     * The context is kept for string lookups and for ViewHolder.get. models starts empty, so
     * getGroupCount returns 0 before data is loaded.
     */
    public ReceivableCollectAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        models = new ArrayList<>();
    }

    /**
     * 添加列表数据
     *
     * @param items 数据集
     */
    public void addItems(List<ReceivableCollectModel> items) {
        // A null or empty list adds nothing, but the refresh below still runs.
        if (!(items == null || items.size() == 0)) {
            models.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return models.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group model's size decides how many day rows appear under a month.
        return getGroup(groupPosition).size();
    }

    @Override
    public ReceivableCollectModel getGroup(int groupPosition) {
        // List.get throws IndexOutOfBoundsException for positions outside the current group count.
        return models.get(groupPosition);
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
        ViewHolder mHolder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_receivable_collect, groupPosition);
        ReceivableCollectModel sectionModel = getGroup(groupPosition);

        if (sectionModel != null) {
            mHolder.setText(R.id.txt_date, buildGroupTitle(sectionModel));
            // Only the exact value 125 selects formatToGroupDecimal, and any other value uses the
            // smart formatter. The child rows apply the same test, so a month total and its day
            // amounts are formatted alike.
            if (displayType == 125) {
                mHolder.setText(
                    R.id.txt_receivable_amout,
                    NumberFormatUtils.formatToGroupDecimal(sectionModel.getReceivableMoney())
                );
            } else {
                mHolder.setText(
                        R.id.txt_receivable_amout,
                        NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getReceivableMoney())
                );
            }
            // The 12dp top padding sets each month block apart from the one above it.
            mHolder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }

        // The arrow is set on every bind, so a reused group row does not keep an earlier
        // direction.
        if (isExpanded) {
            mHolder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            mHolder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }

        return mHolder.getConvertView();
    }

    /**
     * Year, year unit, month and month unit are joined into one title for the single txt_date
     * field.
     */
    private String buildGroupTitle(ReceivableCollectModel item) {
        String groupTitle = "";
        groupTitle = groupTitle + ObjectUtils.toString(item.getYear());
        groupTitle = groupTitle + mContext.getString(R.string.year);
        groupTitle = groupTitle + ObjectUtils.toString(item.getMonth());
        groupTitle = groupTitle + mContext.getString(R.string.month2);
        return groupTitle;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ReceivableCollectModel sectionModel = getGroup(groupPosition);

        if (sectionModel != null) {

            // The day entry is fetched by childPosition from this month's model. A null entry
            // leaves the row's values unset but still returns the row.
            ReceivableTotalDayVo item = sectionModel.getReceivableTotalDayChild(childPosition);
            ViewHolder mHolder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_receivable_collect_date2, childPosition);

            // Only the first day row shows the date header. Both branches set visibility so a
            // reused row cannot carry the wrong state.
            if (childPosition == 0) {
                mHolder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
            } else {
                mHolder.setVisibility(R.id.layout_date_tag, View.GONE);
            }

            if (item != null) {
                mHolder.setText(R.id.txt_date, item.getDayd());
                // The order count always uses the integer formatter. Only the two money amounts
                // below depend on displayType.
                mHolder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(item.getOrderNum()));
                if (displayType == 125) {
                    mHolder.setText(R.id.txt_receivable_amout, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                    mHolder.setText(R.id.txt_sale_amout, NumberFormatUtils.formatToGroupDecimal(item.getSaleMoney()));
                } else {
                    mHolder.setText(R.id.txt_receivable_amout, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getReceivableMoney()));
                    mHolder.setText(R.id.txt_sale_amout, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getSaleMoney()));
                }
            }
            return mHolder.getConvertView();
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 清空并刷新列表数据
     *
     * @param items 数据集
     */
    public void notifyDataSetChanged(List<ReceivableCollectModel> items) {
        // The list is cleared before addItems, so a null or empty argument leaves the adapter
        // empty and still refreshes it.
        models.clear();
        addItems(items);
    }
}
