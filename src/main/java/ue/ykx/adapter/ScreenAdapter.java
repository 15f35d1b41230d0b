/*
 * Drives a filter screen built as an expandable list: each group is a ScreenModel (one filter),
 * and its children are either selectable option rows or a single date-range panel. Chosen date
 * ranges become FieldFilterParameter pairs stored in the shared parameter map under the group name
 * plus "begin_date" and "end_date", and the panels read those same keys back to show the current
 * range. Taps on the date panel go through one listener per panel, which works out a start and end
 * time and hands them to backTime. backTime stores or removes the parameters, updates the group's
 * label and selection, collapses the group and refreshes. Callers then read getParameterValues to
 * build their query.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.LogUtils;
import ue.ykx.R;
import ue.ykx.model.ScreenModel;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

public class ScreenAdapter extends BaseExpandableListAdapter {
    /**
     * Filter groups in display order; positions double as group ids.
     */
    private List<ScreenModel> groups;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Kept only so the adapter can collapse groups itself after a choice.
     */
    private ExpandableListView listView;
    /**
     * The caller's map is held by reference, so every put and remove here changes the caller's
     * filter state. Date entries use the keys name+"begin_date" and name+"end_date".
     */
    private Map<String, FieldFilterParameter> parameterMap;
    private int pageType = -1;

    /**
     * pageType is kept for the date panels; 23 switches month filters to an empty child layout and
     * to field names taken from the group.
     */
    public ScreenAdapter(Context context, int pageType, List<ScreenModel> groups, Map<String, FieldFilterParameter> map, final ExpandableListView listView) {
        this.listView = listView;
        this.mContext = context;
        this.pageType = pageType;
        mInflater = LayoutInflater.from(context);
        this.groups = new ArrayList<>();
        this.parameterMap = map;
        if (groups != null) {
            addItems(groups);
        }
    }

    /**
     * Returns the stored start time in milliseconds, parsed from the first field filter's value;
     * with no stored start it falls back to the first second of the current month.
     */
    public long getParameterTime(String modelName) {
        if (parameterMap.containsKey(modelName + "begin_date")) {
            return Long.parseLong(parameterMap.get(modelName + "begin_date").getFieldFilters()[0].getValue().toString());
        }
        return DateUtils.getFirstSecondOfThisMonth().getTime();
    }

    /**
     * Keys by the parameter's own name; the overload below lets the caller choose the key.
     */
    public void putParameter(FieldFilterParameter fieldFilterParameter) {
        parameterMap.put(fieldFilterParameter.getName(), fieldFilterParameter);
    }

    public void putParameter(String key, FieldFilterParameter fieldFilterParameter) {
        parameterMap.put(key, fieldFilterParameter);
    }

    /**
     * Removes only the entry keyed by the parameter's name, so date entries, which are keyed with
     * a suffix, are cleared through backTime with zero bounds instead.
     */
    public void removeParameter(FieldFilterParameter fieldFilterParameter) {
        parameterMap.remove(fieldFilterParameter.getName());
    }

    /**
     * Returns the map's live values view, which reflects later changes to the map.
     */
    public Collection<FieldFilterParameter> getParameterValues() {
        return parameterMap.values();
    }

    public void clearParameterMap() {
        parameterMap.clear();
    }

    /**
     * Collapses each group position through the list view; expansion state lives in the list, not
     * in the models.
     */
    public void collapseGroupAll() {
        for (int i = 0; i < groups.size(); i++) {
            listView.collapseGroup(i);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A date group always has exactly one child, the range panel, whatever its model holds.
        if (getGroup(i).isDate()) {
            return 1;
        } else {
            return getGroup(i).childSize();
        }
    }

    @Override
    public ScreenModel getGroup(int i) {
        return groups.get(i);
    }

    @Override
    public FieldFilterParameter getChild(int i, int i1) {
        if (groups != null) {
            return getGroup(i).getChild(i1);
        } else {
            return null;
        }
    }

    /**
     * Ids equal positions and are declared stable, which holds only while the group order stays
     * fixed between refreshes.
     */
    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        ViewHolder holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_screen, i);
        ScreenModel model = getGroup(i);
        TextView tvScreen = (TextView) holder.getView(R.id.txt_content_screen);
        if (tvScreen != null && model.getValue() != null) {
            String tozh = mContext.getString(R.string.to);
            // A value containing the localized "to" word is a range, shown at 12 instead of 14 to
            // fit both dates.
            tvScreen.setTextSize(model.getValue().contains(tozh) ? 12 : 14);
            if (model.isSelect()) {
                tvScreen.setTextColor(mContext.getResources().getColor(R.color.main_color));
            } else {
                tvScreen.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
            }
        }
        // Title and current value are set on every bind, so a recycled row never keeps another
        // group's text.
        holder.setText(R.id.txt_name_screen, model.getTitle());
        holder.setText(R.id.txt_content_screen, model.getValue());
        // The arrow points down when the group is expanded and right when it is collapsed.
        if (b) {
            holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_bottom);
        } else {
            holder.setImageResource(R.id.iv_arrow_screen, R.mipmap.green_arrows_right);
        }

        return holder.getConvertView();
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ScreenModel model = getGroup(i);
        if (model != null) {
            ViewHolder holder;
            // Date groups bind one of three panels: a month range, an empty layout for pageType
            // 23, or a day range. Other groups bind a single option row.
            if (model.isDate()) {
                if (model.isMonth()) {
                    if (pageType != 23) {
                        holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_screen_month, i);
                        TextView startMonth = (TextView) holder.getView(R.id.txt_start_month);
                        TextView endMonth = (TextView) holder.getView(R.id.txt_end_month);
                        // Fills both fields from the stored range, or from the current month,
                        // before the listener reads their tags.
                        showMonthRange(model, startMonth, endMonth);
                        // One listener serves the two fields and every preset button, and it
                        // branches on the clicked view's id.
                        View.OnClickListener listener = createDateClickListener(model, startMonth, endMonth, i);
                        startMonth.setOnClickListener(listener);
                        endMonth.setOnClickListener(listener);
                        holder.setClick(R.id.tv_month, listener);
                        holder.setClick(R.id.tv_last_month, listener);
                        holder.setClick(R.id.tv_season, listener);
                        holder.setClick(R.id.tv_year, listener);
                        holder.setClick(R.id.tv_last_year, listener);
                        holder.setClick(R.id.tv_ok, listener);
                        holder.setClick(R.id.tv_all, listener);
                    } else {
                        holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.layout_null, i);
                    }

                } else {
                    holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_screen_date, i);
                    TextView startTime = (TextView) holder.getView(R.id.txt_start_time);
                    TextView endTime = (TextView) holder.getView(R.id.txt_end_time);
                    // Fills both fields from the stored range, or from today, and stores the times
                    // in their tags.
                    showTodayRange(model, startTime, endTime);
                    View.OnClickListener listener = createDateClickListener(model, startTime, endTime, i);
                    startTime.setOnClickListener(listener);
                    endTime.setOnClickListener(listener);
                    holder.setClick(R.id.tv_today, listener);
                    holder.setClick(R.id.tv_month, listener);
                    holder.setClick(R.id.tv_last_month, listener);
                    holder.setClick(R.id.tv_season, listener);
                    holder.setClick(R.id.tv_year, listener);
                    holder.setClick(R.id.tv_ok, listener);
                    holder.setClick(R.id.tv_all, listener);
                }
            } else {
                holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_screen_details, i);

                // Each child position maps to one option parameter of the group.
                final FieldFilterParameter parameter = getChild(i, i1);
                if (LogUtils.IS_ENABLED) {
                    LogUtils.i("筛选字段名：" + parameter.getDisplayName() + " // " + parameter.getDisplayCode());
                }
                // Without a display name, one is looked up from the display code and written back
                // into the parameter, so later binds reuse it.
                if (StringUtils.isEmpty(parameter.getDisplayName())) {
                    parameter.setDisplayName(Utils.getString(mContext, parameter.getDisplayCode()));
                }
                TextView txtName = (TextView) holder.getView(R.id.txt_name_screen);
                ImageView ivSelect = (ImageView) holder.getView(R.id.iv_select);
                if (txtName != null) {
                    holder.setText(R.id.txt_name_screen, parameter.getDisplayName());
                    // An option counts as selected when its display name equals the group's
                    // current value text; selection is matched by text, not by key.
                    if (model != null && StringUtils.isNotEmpty(model.getValue()) && StringUtils.isNotEmpty(parameter.getDisplayName())
                            && model.getValue().equals(parameter.getDisplayName())) {
                        txtName.setTextColor(mContext.getResources().getColor(R.color.main_color));
                        ivSelect.setVisibility(View.VISIBLE);
                    } else {
                        txtName.setTextColor(mContext.getResources().getColor(R.color.common_gray_text));
                        ivSelect.setVisibility(View.GONE);
                    }
                }
            }
            return holder.getConvertView();
        } else {
            // With no model, no view is built and null is returned.
            return null;
        }
    }

    private void showTodayRange(ScreenModel model, TextView startTime, TextView endTime) {
        // -1 marks "no stored bound"; a missing key leaves it there and selects the today default
        // below.
        long st = -1, et = -1;
        if (parameterMap.containsKey(model.getName() + "begin_date")) {
            st = Long.parseLong(parameterMap.get(model.getName() + "begin_date").getFieldFilters()[0].getValue().toString());
        }
        if (parameterMap.containsKey(model.getName() + "end_date")) {
            et = Long.parseLong(parameterMap.get(model.getName() + "end_date").getFieldFilters()[0].getValue().toString());
        }
        if (st == -1) {
            Date date1 = DateUtils.getFirstSecondOfToday();
            startTime.setText(DateFormatUtils.format(date1));
            // The tag holds the time in milliseconds, which the click listener later parses back
            // with Long.parseLong.
            startTime.setTag(date1.getTime());
        } else {
            startTime.setText(DateFormatUtils.format(st));
            startTime.setTag(st);
        }
        if (et == -1) {
            Date date2 = DateUtils.getLastSecondOfToday();
            endTime.setText(DateFormatUtils.format(date2));
            endTime.setTag(date2.getTime());
        } else {
            endTime.setText(DateFormatUtils.format(et));
            endTime.setTag(et);
        }
    }

    private void showMonthRange(ScreenModel model, TextView startMonth, TextView endMonth) {
        long st = -1, et = -1;
        if (parameterMap.containsKey(model.getName() + "begin_date")) {
            st = Long.parseLong(parameterMap.get(model.getName() + "begin_date").getFieldFilters()[0].getValue().toString());
        }
        if (parameterMap.containsKey(model.getName() + "end_date")) {
            et = Long.parseLong(parameterMap.get(model.getName() + "end_date").getFieldFilters()[0].getValue().toString());
        }
        // Missing bounds default to the first and last second of the current month, shown as year
        // and month only.
        if (st == -1) {
            Date date1 = DateUtils.getFirstSecondOfThisMonth();
            startMonth.setTag(date1.getTime());
            startMonth.setText(DateFormatUtils.format(date1, DateFormatUtils.yyyyMM));
        } else {
            startMonth.setTag(st);
            startMonth.setText(DateFormatUtils.format(st, DateFormatUtils.yyyyMM));

        }
        if (et == -1) {
            Date date2 = DateUtils.getLastSecondOfThisMonth();
            endMonth.setTag(date2.getTime());
            endMonth.setText(DateFormatUtils.format(date2, DateFormatUtils.yyyyMM));
        } else {
            endMonth.setTag(et);
            endMonth.setText(DateFormatUtils.format(et, DateFormatUtils.yyyyMM));
        }
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Each branch either sets start and end (and, for presets, a display label from the button
     * text) and falls through to backTime, or handles things itself: the field taps open a picker,
     * and "all" clears the filter directly.
     */
    private View.OnClickListener createDateClickListener(final ScreenModel model, final TextView startTime, final TextView endTime, final int groupPosition) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date start = null;
                Date end = null;
                String displayValue = null;
                switch (v.getId()) {
                    case R.id.txt_start_month:
                    case R.id.txt_end_month:
                        // The picker callback only shows the new text and warns by toast when the
                        // start tag is later than the end tag; nothing is saved until OK.
                        DialogUtils.monthDateDialog(mContext, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                            @Override
                            public void onClick(Date date, TextView date_time) {
                                date_time.setText(DateFormatUtils.format(date, DateFormatUtils.yyyyMM));
                                long st = Long.parseLong(startTime.getTag().toString());
                                long et = Long.parseLong(endTime.getTag().toString());
                                if (date_time.equals(startTime)) {
                                    if (st > et) {
                                        ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                                    }
                                } else {
                                    if (st > et) {
                                        ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.txt_start_time:
                    case R.id.txt_end_time:
                        DialogUtils.dateDialog(mContext, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                            @Override
                            public void onClick(Date date, TextView date_time) {
                                date_time.setText(DateFormatUtils.format(date));
                                long st = Long.parseLong(startTime.getTag().toString());
                                long et = Long.parseLong(endTime.getTag().toString());
                                if (date_time.equals(startTime)) {
                                    if (st > et) {
                                        ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                                    }
                                } else {
                                    if (st > et) {
                                        ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                                    }
                                }
                            }
                        });
                        break;
                    case R.id.tv_ok:
                        long s = Long.parseLong(startTime.getTag().toString());
                        // In day mode the start is re-read from the field's text and taken as the
                        // start of that day, while the end still comes from the tag.
                        if (!model.isMonth()) {
                            s = DateUtils.getTheDay(startTime.getText().toString()).getTime();
                        }
                        long e = Long.parseLong(endTime.getTag().toString());
                        // A start after the end is rejected with a toast and the filter stays
                        // unchanged.
                        if (s > e) {
                            ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                            return;
                        }
                        start = new Date(s);
                        end = new Date(e);
                        break;
                    // Zero bounds make backTime take its clearing branch, which resets the group
                    // to "all".
                    case R.id.tv_all:
                        //不限时间
                        backTime(model, null, 0, 0, groupPosition, displayValue);
                        break;
                    case R.id.tv_today:
                        //今天
                        start = DateUtils.getFirstSecondOfToday();
                        end = DateUtils.getLastSecondOfToday();
                        displayValue = ((TextView) v).getText().toString();
                        break;
                    case R.id.tv_month:
                        //本月
                        start = DateUtils.getFirstSecondOfThisMonth();
                        end = DateUtils.getLastSecondOfThisMonth();
                        displayValue = ((TextView) v).getText().toString();
                        break;
                    case R.id.tv_last_month:
                        //上月
                        start = DateUtils.getFirstSecondOfUpMonth();
                        end = DateUtils.getLastSecondOfUpMonth();
                        displayValue = ((TextView) v).getText().toString();
                        break;
                    case R.id.tv_season:
                        //季度
                        start = DateUtils.getFirstSecondOfThisSeason();
                        end = DateUtils.getLastSecondOfThisSeason();
                        displayValue = ((TextView) v).getText().toString();
                        break;
                    case R.id.tv_year:
                        //本年
                        start = DateUtils.getFirstSecondOfThisYear();
                        end = DateUtils.getLastSecondOfThisYear();
                        displayValue = ((TextView) v).getText().toString();
                        break;
                    case R.id.tv_last_year:
                        //上年
                        start = DateUtils.getFirstSecondOfLastYear();
                        end = DateUtils.getLastSecondOfLastYear();
                        displayValue = ((TextView) v).getText().toString();
                        break;
                    default:
                        break;
                }
                // start is null only for the field taps, the rejected OK and unknown ids, so none
                // of those touch the filter.
                if (start != null) {
                    backTime(model, model.getName(), start.getTime(), end.getTime(), groupPosition, displayValue);
                }
            }
        };
    }


    /**
     * Stores or clears one date filter. When both bounds are non-zero it builds a ge/le pair; when
     * either is zero (epoch 0 counts as none) it removes the pair and shows "all".
     */
    public void backTime(ScreenModel model, String name, long start, long end, int groupPosition, String displayValue) {
        //displayValue 显示值
        String startField = name, endField = name;
        FieldFilterParameter start_parameter = null, end_parameter = null;
        if (start != 0 && end != 0) {
            // The filtered field names become startDate and endDate for month groups (unless
            // pageType is 23) and for the group named "time_date"; otherwise both filters use the
            // group name as the field.
            if (model != null && model.isMonth()) {
                if (pageType != 23) {
                    startField = "startDate";
                    endField = "endDate";
                }
            } else if (StringUtils.isNotEmpty(name) && name.equals("time_date")) {
                startField = "startDate";
                endField = "endDate";
            }

            start_parameter = new FieldFilterParameter(name, name + "begin_date", null, FieldFilter.ge(startField, start));
            end_parameter = new FieldFilterParameter(name, name + "end_date", null, FieldFilter.le(endField, end));
        }
        if (start_parameter != null) {
            // With no preset label the text is built from the stored times: month groups show year
            // and month, and day groups show a full date.
            if (StringUtils.isEmpty(displayValue)) {
                String s = "";
                String e = "";
                if (model != null && model.isMonth()) {
                    s = DateFormatUtils.format(Long.parseLong(start_parameter.getFieldFilters()[0].getValue().toString()), DateFormatUtils.yyyyMM);
                    e = DateFormatUtils.format(Long.parseLong(end_parameter.getFieldFilters()[0].getValue().toString()), DateFormatUtils.yyyyMM);
                } else {
                    s = DateFormatUtils.format(Long.parseLong(start_parameter.getFieldFilters()[0].getValue().toString()));
                    e = DateFormatUtils.format(Long.parseLong(end_parameter.getFieldFilters()[0].getValue().toString()));
                }
                // When both ends format the same, for example a range that starts and ends on the
                // same day, only the start is shown; otherwise the end is appended after the
                // localized "to".
                if (StringUtils.isNotEmpty(s) && StringUtils.isNotEmpty(e) && s.equals(e)) {
                    //一天
                    e = "";
                } else {
                    e = mContext.getString(R.string.to) + e;
                }
                getGroup(groupPosition).setValue(s + e);
            } else {
                // A preset label is also stored on the start parameter, so it travels with the
                // filter values.
                start_parameter.setDisplayValue(displayValue);
                getGroup(groupPosition).setValue(displayValue);
            }

            getGroup(groupPosition).setSelect(true);

            // The keys come from the group's name, matching what showTodayRange, showMonthRange
            // and getParameterTime look up.
            parameterMap.put(getGroup(groupPosition).getName() + "begin_date", start_parameter);
            parameterMap.put(getGroup(groupPosition).getName() + "end_date", end_parameter);
        } else {
            getGroup(groupPosition).setValue(mContext.getString(R.string.all));
            getGroup(groupPosition).setSelect(false);
            parameterMap.remove(getGroup(groupPosition).getName() + "begin_date");
            parameterMap.remove(getGroup(groupPosition).getName() + "end_date");
        }
        // Collapsing and refreshing make the group header show the new value and colour at once.
        listView.collapseGroup(groupPosition);
        notifyDataSetChanged();
    }

    /**
     * Replaces all groups: clears first, then addItems appends and refreshes; the parameter map is
     * left untouched.
     */
    public void notifyDataSetChanged(List<ScreenModel> child) {
        groups.clear();
        addItems(child);
    }

    /**
     * Appends rather than replaces; a null or empty list adds nothing but still refreshes the
     * list.
     */
    public void addItems(List<ScreenModel> screenModels) {
        if (screenModels != null && screenModels.size() != 0) {
            groups.addAll(screenModels);
        }
        notifyDataSetChanged();
    }
}
