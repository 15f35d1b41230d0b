/*
 * Backs an expandable list of salesman commission totals, where each group row is one
 * SalesmanCommissionCollectModel (a year and month with calculated and actual commission) and its
 * child rows are the per-programme EmployeeCommissionCalculate entries held inside that model.
 * Callers fill it through addItems or replace it through notifyDataSetChanged(List), and both end
 * in a list refresh. The group and child views apply the same rule: when the row's year and month
 * match the current ones, the actual-commission column repeats the calculated figure instead of
 * reading the actual value.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.model.SalesmanCommissionCollectModel;
import ue.ykx.util.ScreenInfo;

/**
 * 业务员提成统计适配器
 */
public class SalesmanCommissionCollectAdapter extends BaseExpandableListAdapter {
    /**
     * One group per model, in insertion order; the model itself supplies the child count and child
     * entries.
     */
    private List<SalesmanCommissionCollectModel> items;
    private LayoutInflater mInflater;
    private Context mContext;
    private int pageType = -1;

    public SalesmanCommissionCollectAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * Appends rather than replaces; a null or empty list adds nothing but still triggers a
     * refresh.
     */
    public void addItems(List<SalesmanCommissionCollectModel> list) {
        if (list != null && list.size() != 0) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // The child count comes from the model's size, while getChild returns null, so child views
        // fetch their entry directly from the group model.
        return getGroup(i).size();
    }

    @Override
    public SalesmanCommissionCollectModel getGroup(int i) {
        return items.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    /**
     * Ids are all zero and hasStableIds is false, so the list cannot track rows by id across
     * refreshes.
     */
    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_salesman_commission_collect, i);
        final SalesmanCommissionCollectModel mode = getGroup(i);
        if (mode != null) {
            holder.setText(R.id.txt_date, formatYearMonth(mode));
            // The match is exact string equality against the formatted current year and month, so
            // the stored year and month strings must use that same format. Both strings must also
            // be non-empty.
            if (StringUtils.isNotEmpty(mode.getMonthd()) && StringUtils.isNotEmpty(mode.getYeard())
                    && mode.getYeard().equals(ObjectUtils.toString(DateUtils.currentYear()))
                    && mode.getMonthd().equals(ObjectUtils.toString(DateUtils.currentMonth()))) {
                holder.setText(R.id.txt_calculate_commission, NumberFormatUtils.formatToGroupDecimal(mode.getCalculateCommission()));
                holder.setText(R.id.txt_actual_commission, NumberFormatUtils.formatToGroupDecimal(mode.getCalculateCommission()));
            } else {
                holder.setText(R.id.txt_calculate_commission, NumberFormatUtils.formatToGroupDecimal(mode.getCalculateCommission()));
                holder.setText(R.id.txt_actual_commission, NumberFormatUtils.formatToGroupDecimal(mode.getActualCommission()));
            }
            // Gives every populated group row a top gap of 12dp, converted to pixels.
            holder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }
        // The arrow points up when the group is expanded and down when it is collapsed.
        if (b) {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }
        return holder.getConvertView();
    }

    /**
     * Builds the label by concatenating year, the localized year suffix, month and the localized
     * month suffix.
     */
    private String formatYearMonth(SalesmanCommissionCollectModel model) {
        String popTitle = "";
        popTitle += ObjectUtils.toString(model.getYeard());
        popTitle += mContext.getString(R.string.year);
        popTitle += ObjectUtils.toString(model.getMonthd());
        popTitle += mContext.getString(R.string.month2);
        return popTitle;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        SalesmanCommissionCollectModel model = getGroup(i);
        if (model != null) {
            EmployeeCommissionCalculate calculate = model.getEmployeeCommissionCalculateChild(i1);
            ViewHolder holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_commission_programme, i1);
            // Only the first child of a group shows the title strip, so the column header appears
            // once above the programme rows.
            if (i1 == 0) {
                holder.setVisibility(R.id.layout_title_tag, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.layout_title_tag, View.GONE);
            }
            if (calculate != null) {
                holder.setText(R.id.txt_code, calculate.getCode());
                holder.setText(R.id.txt_programme_name, calculate.getName());
                // Same current-month rule as the group row, applied to each programme entry.
                if (StringUtils.isNotEmpty(model.getMonthd()) && StringUtils.isNotEmpty(model.getYeard())
                        && model.getYeard().equals(ObjectUtils.toString(DateUtils.currentYear()))
                        && model.getMonthd().equals(ObjectUtils.toString(DateUtils.currentMonth()))) {
                    holder.setText(R.id.txt_calculate_commission, NumberFormatUtils.formatToGroupDecimal(calculate.getCalculateCommission()));
                    holder.setText(R.id.txt_actual_commission, NumberFormatUtils.formatToGroupDecimal(calculate.getCalculateCommission()));
                } else {
                    holder.setText(R.id.txt_calculate_commission, NumberFormatUtils.formatToGroupDecimal(calculate.getCalculateCommission()));
                    holder.setText(R.id.txt_actual_commission, NumberFormatUtils.formatToGroupDecimal(calculate.getActualCommission()));
                }
            }
            return holder.getConvertView();
        }
        // With no model, the recycled view is handed back untouched.
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Replaces the whole data set: clears first, then addItems appends and refreshes.
     */
    public void notifyDataSetChanged(List<SalesmanCommissionCollectModel> child) {
        items.clear();
        addItems(child);
    }
}
