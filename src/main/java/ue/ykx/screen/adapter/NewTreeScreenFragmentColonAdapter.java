/*
 * Binds a flat list of filter rows of three kinds: type 0 is a condition header showing its name,
 * the chosen child's name (or "全部") and an open/closed arrow; type 1 is a selectable option with a
 * check icon; type 2 is a date-range panel with start/end text views and preset buttons. getView
 * picks a holder class by the bean's view type, fills it from the bean, and tints non-date rows by
 * class code. A click in the date panel computes a range into the shared startDate/endDate/value
 * fields, then hands it to backTime. backTime writes filter parameters and a display name into the
 * bean, passes the bean to its father bean, removes it from the list and collapses the father.
 */
package ue.ykx.screen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.screen.controller.NewTreeScreenFragmentController;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.DialogUtils.YkxDatePickerLinster;
import ue.ykx.util.ToastUtils;

public class NewTreeScreenFragmentColonAdapter extends BaseAdapter {

    /**
     * Shared by all three holder classes to build row views, so it must be set before the first
     * getView.
     */
    LayoutInflater mInflater;

    /**
     * Rows in display order; setDateList stores the caller's list reference, so later addDateList,
     * removeList and backTime calls also change that caller's list.
     */
    public List<NewScreenBean> dateList = new ArrayList<NewScreenBean>();

    /**
     * Supplies colors and strings, and is the context passed to the date dialogs.
     */
    BaseActivity ac;

    /**
     * Range chosen by the current click in the date panel; onClick resets these at its start and
     * reads them at its end, so they only carry values from one branch to the final backTime call.
     */
    private Date startDate = null, endDate = null;

    /**
     * Text of the preset button that was clicked, passed to backTime as the display name; it stays
     * null for the confirm button, so backTime builds the name from the dates instead.
     */
    private String value = null;

    private NewTreeScreenFragmentController controller;

    public NewTreeScreenFragmentColonAdapter(LayoutInflater inflater, BaseActivity activity,
            NewTreeScreenFragmentController controller) {
        this.mInflater = inflater;
        this.ac = activity;
        this.controller = controller;
    }

    /**
     * Replaces the list only when the argument is non-empty; a null or empty argument keeps the
     * current rows but still refreshes the view.
     */
    public void setDateList(List<NewScreenBean> dateList) {
        if (dateList != null && dateList.size() > 0) {
            this.dateList = dateList;
        }
        notifyDataSetChanged();

    }

    public List<NewScreenBean> getDateList() {
        return dateList;
    }

    /**
     * Inserts the rows starting at index position, shifting later rows down; position must be
     * between 0 and the current size or addAll throws IndexOutOfBoundsException.
     */
    public void addDateList(List<NewScreenBean> dateList, int position) {
        if (dateList != null && dateList.size() > 0) {
            this.dateList.addAll(position, dateList);
        }
        notifyDataSetChanged();

    }

    /**
     * removeAll matches by equals, so every row equal to any element of the argument is dropped,
     * duplicates included.
     */
    public void removeList(List<NewScreenBean> dateList) {
        if (dateList != null && dateList.size() > 0) {
            this.dateList.removeAll(dateList);
        }
        notifyDataSetChanged();

    }

    /**
     * Reports 0 for a null or empty list instead of failing.
     */
    @Override
    public int getCount() {
        if (dateList != null && dateList.size() > 0)
            return dateList.size();
        return 0;
    }

    /**
     * Returns null on an empty list; for an out-of-range position on a non-empty list, get throws.
     */
    @Override
    public Object getItem(int position) {
        if (dateList != null && dateList.size() > 0)
            return dateList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The bean's view type is used by ListView as a recycler index, so it must be 0, 1 or 2 to fit
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return dateList.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * ListView only passes a convertView of the same view type, so casting its tag to that type's
     * holder is valid; each case inflates and tags a new view only when there is nothing to
     * recycle.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final NewScreenBean bean = dateList.get(position);
        switch (bean.getViewType()) {
            case 0:
                TypeZeroViewHolder typeZeroViewHolder = null;
                if (v == null) {
                    typeZeroViewHolder = new TypeZeroViewHolder();
                    v = typeZeroViewHolder.inflateView(R.layout.item_screen, parent, false);
                    v.setTag(typeZeroViewHolder);
                } else {
                    typeZeroViewHolder = (TypeZeroViewHolder) v.getTag();
                }

                TextView nameScreen_v = typeZeroViewHolder.getNameScreenView();
                nameScreen_v.setText(bean.getName());
                if (bean.is_selected()) {// 已选条件
                    nameScreen_v.setTextColor(ac.getResources().getColor(R.color.main_color));
                } else {
                    nameScreen_v.setTextColor(ac.getResources().getColor(R.color.common_gray_text));
                }

                // A chosen child with a non-empty name is shown in the main color; with no child,
                // or a child with an empty name, the text falls back to "全部" in gray.
                TextView contentScreen_v = typeZeroViewHolder.getContentScreenView();
                if (bean.getChildBean() != null && StringUtils.isNotEmpty(bean.getChildBean().getName())) {
                    contentScreen_v.setText(bean.getChildBean().getName());
                    contentScreen_v.setTextColor(ac.getResources().getColor(R.color.main_color));
                } else {
                    contentScreen_v.setText("全部");
                    contentScreen_v.setTextColor(ac.getResources().getColor(R.color.common_gray_text));
                }

                ImageView arrowScreen_iv = typeZeroViewHolder.getArrowScreenImageView();
                // The arrow points down while the header is open and right while it is closed.
                if (bean.is_open()) {
                    arrowScreen_iv.setImageResource(R.mipmap.green_arrows_bottom);
                } else {
                    arrowScreen_iv.setImageResource(R.mipmap.green_arrows_right);
                }
                break;
            case 1:
                TypeOneViewHolder typeOneViewHolder = null;
                if (v == null) {
                    typeOneViewHolder = new TypeOneViewHolder();
                    v = typeOneViewHolder.inflateView(R.layout.item_screen_details, parent, false);
                    v.setTag(typeOneViewHolder);
                } else {
                    typeOneViewHolder = (TypeOneViewHolder) v.getTag();
                }
                TextView txt_item_details = typeOneViewHolder.getTxtNameView();
                ImageView iv_select = typeOneViewHolder.getSelectImageView();
                // The check icon is shown only for selected options; iv_select is used without a
                // null check, unlike the text view.
                if (txt_item_details != null) {
                    txt_item_details.setText(bean.getName());
                    if (bean.is_selected()) {
                        txt_item_details.setTextColor(ac.getResources().getColor(R.color.main_color));
                        iv_select.setVisibility(View.VISIBLE);
                    } else {
                        txt_item_details.setTextColor(ac.getResources().getColor(R.color.common_gray_text));
                        iv_select.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                TypeTwoViewHolder typeTwoViewHolder = null;
                if (v == null) {
                    typeTwoViewHolder = new TypeTwoViewHolder();
                    v = typeTwoViewHolder.inflateView(parent);
                    v.setTag(typeTwoViewHolder);
                } else {
                    typeTwoViewHolder = (TypeTwoViewHolder) v.getTag();
                }
                // 开始时间
                TextView startTime = typeTwoViewHolder.getStartTimeTextView();
                // With no start parameter the panel shows today's date; otherwise it shows the
                // first field filter's value as epoch milliseconds and also keeps those
                // milliseconds in the view tag, and a null or zero value leaves the text and tag
                // unchanged.
                if (bean.getStartDateParameter() == null) {
                    String format = DateFormatUtils.format(DateUtils.now());
                    startTime.setText(format);
                } else {
                    if (bean.getStartDateParameter().getFieldFilters()[0].getValue() != null) {
                        // The cast relies on the value being a Long, which is what backTime stores
                        // through Long.valueOf.
                        long timeId = (Long) bean.getStartDateParameter().getFieldFilters()[0].getValue();
                        if (timeId != 0) {
                            startTime.setText(DateFormatUtils.format(new Date(timeId)));
                            startTime.setTag(timeId);
                        }
                    }
                }

                // 结束时间
                TextView endTime = typeTwoViewHolder.getEndTimeTextView();
                if (bean.getEndDateParameter() == null) {
                    String format = DateFormatUtils.format(DateUtils.now());
                    endTime.setText(format);
                } else {
                    if (bean.getEndDateParameter().getFieldFilters()[0].getValue() != null) {
                        long timeId = (Long) bean.getEndDateParameter().getFieldFilters()[0].getValue();
                        if (timeId != 0) {
                            endTime.setText(DateFormatUtils.format(new Date(timeId)));
                            endTime.setTag(timeId);
                        }
                    }
                }

                // One listener per bind, closing over this row's bean, both date views and
                // position, is shared by every button; ids missing from the layout are skipped by
                // bindClickListener.
                OnClickListener createClickListener = createClickListener(bean, startTime, endTime, position);
                bindClickListener(R.id.txt_start_time, v, createClickListener);
                bindClickListener(R.id.txt_end_time, v, createClickListener);
                bindClickListener(R.id.tv_today, v, createClickListener);
                bindClickListener(R.id.tv_month, v, createClickListener);
                bindClickListener(R.id.tv_last_month, v, createClickListener);
                bindClickListener(R.id.tv_season, v, createClickListener);
                bindClickListener(R.id.tv_year, v, createClickListener);
                bindClickListener(R.id.tv_ok, v, createClickListener);
                bindClickListener(R.id.tv_all, v, createClickListener);
                break;
        }
        // The date panel keeps its layout background; other rows are tinted by class code 0, 1 or
        // 2, and any other code leaves the background as it was.
        if (bean.getViewType() != 2) {
            switch (bean.getClassCode()) {
                case 0:
                    v.setBackgroundResource(R.color.title_bar);
                    break;
                case 1:
                    v.setBackgroundResource(R.color.search_backgroud);
                    break;
                case 2:
                    v.setBackgroundResource(R.color.search_background_deeper);
                    break;
            }
        }
        return v;
    }

    /**
     * {绑定点击事件 }
     */
    private void bindClickListener(int resId, View view, OnClickListener createClickListener) {
        // A missing view or a null listener is skipped, so binding ids that the layout lacks is
        // harmless.
        View v = view.findViewById(resId);
        if (v != null && createClickListener != null) {
            v.setOnClickListener(createClickListener);
        }

    }

    /**
     * {创建事件监听器}
     */
    private OnClickListener createClickListener(final NewScreenBean bean, final TextView startTime, final TextView endTime,
            final int position) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every return path calls onClickEventExit after this enter, including the early
                // return when the range is invalid.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // 清除上一次点击留下的时间
                startDate = null;
                endDate = null;
                value = null;

                // "All" calls backTime with zero bounds to clear the filter; startDate stays null,
                // so the final backTime call below is skipped.
                if (v.getId() == R.id.tv_all) {
                    backTime(bean, null, 0, 0, position, null);
                } else if (v.getId() == R.id.tv_today) {// 今天
                    // Each preset fills both bounds from DateUtils and takes the button's own text
                    // as the label.
                    startDate = DateUtils.getFirstSecondOfToday();
                    endDate = DateUtils.getLastSecondOfToday();
                    value = ((TextView) v).getText().toString();
                } else if (v.getId() == R.id.tv_season) {// 本季
                    startDate = DateUtils.getFirstSecondOfThisSeason();
                    endDate = DateUtils.getLastSecondOfThisSeason();
                    value = ((TextView) v).getText().toString();
                } else if (v.getId() == R.id.tv_month) {// 这月
                    startDate = DateUtils.getFirstSecondOfThisMonth();
                    endDate = DateUtils.getLastSecondOfThisMonth();
                    value = ((TextView) v).getText().toString();
                } else if (v.getId() == R.id.tv_last_month) {// 上月
                    startDate = DateUtils.getFirstSecondOfUpMonth();
                    endDate = DateUtils.getLastSecondOfUpMonth();
                    value = ((TextView) v).getText().toString();
                } else if (v.getId() == R.id.tv_year) {// 今年
                    startDate = DateUtils.getFirstSecondOfThisYear();
                    endDate = DateUtils.getLastSecondOfThisYear();
                    value = ((TextView) v).getText().toString();
                } else if (v.getId() == R.id.tv_last_year) {// 去年
                    startDate = DateUtils.getFirstSecondOfLastYear();
                    endDate = DateUtils.getLastSecondOfLastYear();
                    value = ((TextView) v).getText().toString();
                } else if (v.getId() == R.id.txt_start_time || v.getId() == R.id.txt_end_time) {// 开始时间、结束时间
                    // The picker branches only update the tapped text view and warn when start is
                    // after end; they leave startDate null, so nothing is applied until the
                    // confirm button is pressed.
                    DialogUtils.dateDialog(ac, (TextView) v, new YkxDatePickerLinster() {

                        @Override
                        public void onClick(Date curDate, TextView showTimeTv) {
                            showTimeTv.setText(DateFormatUtils.format(curDate));

                            long stime = 0;
                            long etime = 0;

                            // Both bounds are parsed back from the text views, so the value just
                            // written to the tapped view is already included in the comparison.
                            if (startTime.getText() != null) {
                                stime = DateUtils.getTheDay(startTime.getText().toString()).getTime();
                            }

                            if (endTime.getText() != null) {
                                etime = DateUtils.getTheDay(endTime.getText().toString()).getTime();
                            }

                            // The same start-after-end test picks a different message depending on
                            // which view was just changed.
                            if (showTimeTv.equals(startTime)) {
                                if (stime > etime) {
                                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                                }
                            } else {
                                if (stime > etime) {
                                    ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                                }
                            }
                        }
                    });
                } else if (v.getId() == R.id.txt_start_month || v.getId() == R.id.txt_end_month) {// 开始月份、结束月份
                    DialogUtils.monthDateDialog(ac, (TextView) v, new YkxDatePickerLinster() {

                        @Override
                        public void onClick(Date curDate, TextView showTimeTv) {
                            showTimeTv.setText(DateFormatUtils.format(curDate, DateFormatUtils.yyyyMM));

                            // The month branch compares the millisecond values stored in the tags
                            // by getView, not the text just shown in the view.
                            long stime = Long.parseLong(startTime.getTag().toString());
                            long etime = Long.parseLong(endTime.getTag().toString());

                            if (showTimeTv.equals(startTime)) {
                                if (stime > etime) {
                                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                                }
                            } else {
                                if (stime > etime) {
                                    ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                                }
                            }
                        }
                    });
                } else if (v.getId() == R.id.tv_ok) {
                    // The start is widened to the first second of its day and the end to the last
                    // second of its day, so picking the same day for both gives one full day; a
                    // start after the end shows a warning and returns without applying anything.
                    if (startTime.getText() != null) {
                        startDate = DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(startTime.getText().toString()));
                    }

                    if (endTime.getText() != null) {
                        endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endTime.getText().toString()));
                    }

                    if ((startDate != null) && (endDate != null) && (startDate.getTime() > endDate.getTime())) {
                        ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                }

                // Every branch that set startDate also set endDate, and both are applied here
                // together; value is null for the confirm button.
                if (startDate != null) {
                    NewTreeScreenFragmentColonAdapter.this.backTime(bean, bean.getDisplay_code(), startDate.getTime(),
                            endDate.getTime(), position, value);
                }
                NBSActionInstrumentation.onClickEventExit();
            }

        };
    }

    /**
     * {把选中的时间范围写回条件，并收起父条件}
     * 
     * @param bean 时间条件
     * @param displayCode 条件编码
     * @param startDate 开始时间，为0表示全部
     * @param endDate 结束时间，为0表示全部
     * @param position 位置
     * @param dateValue 显示的名称，为空时用时间范围
     */
    public void backTime(NewScreenBean bean, String displayCode, long startDate, long endDate, int position,
            String dateValue) {
        // A zero for either bound means "all" and clears the condition. Otherwise a ge filter and
        // a le filter are built, keyed by displayCode plus "begin_date" or "end_date". The
        // filtered field is displayCode itself, except that "time_date" maps to "startDate" and
        // "endDate"; for example, start s gives FieldFilter.ge("startDate", s) under key
        // "time_datebegin_date".
        FieldFilterParameter startParameter = null;
        FieldFilterParameter endParameter = null;

        String startDateField, endDateField;

        if (startDate != 0 && endDate != 0) {
            startDateField = endDateField = displayCode;
            if (StringUtils.isNotEmpty(displayCode) && displayCode.equals("time_date")) {
                startDateField = "startDate";
                endDateField = "endDate";
            }

            startParameter = new FieldFilterParameter(displayCode, displayCode + "begin_date", null, //
                    FieldFilter.ge(startDateField, Long.valueOf(startDate)));
            endParameter = new FieldFilterParameter(displayCode, displayCode + "end_date", null, //
                    FieldFilter.le(endDateField, Long.valueOf(endDate)));
        }

        if (startParameter != null) {
            // Without a label the name is built from the formatted bounds: if both format to the
            // same text, such as start and end on the same day, that text is shown once; otherwise
            // the two are joined with the R.string.to text.
            if (StringUtils.isEmpty(dateValue)) {
                String startTime = DateFormatUtils.format(Long.parseLong(startParameter.getFieldFilters()[0].getValue()
                        .toString()));
                String endTime = DateFormatUtils.format(Long.parseLong(endParameter.getFieldFilters()[0].getValue()
                        .toString()));
                if (StringUtils.isNotEmpty(startTime) && StringUtils.isNotEmpty(endTime) && startTime.equals(endTime))
                    bean.setName(startTime);
                else
                    bean.setName(startTime + ac.getString(R.string.to) + endTime);
            } else {
                // A preset's label becomes both the start parameter's display value and the bean's
                // name.
                startParameter.setDisplayValue(dateValue);
                bean.setName(dateValue);
            }
            bean.setIs_selected(true);
            bean.setStartDateParameter(startParameter);
            bean.setEndDateParameter(endParameter);
        } else {
            // Clearing resets the name to the "all" string and drops both parameters, so getView
            // then shows today's date in the panel again.
            bean.setName(ac.getString(R.string.all));
            bean.setIs_selected(false);
            bean.setStartDateParameter(null);
            bean.setEndDateParameter(null);
        }
        // 把子条件传给父条件
        bean.getFatherBean().setChildBean(bean);
        // The father bean must be non-null here; the date row is removed from the list by equals,
        // and its father is collapsed so it redraws with the new child.
        dateList.remove(bean);
        bean.getFatherBean().setIs_open(false);
        notifyDataSetChanged();
    }

    /**
     * Inflates once per holder and caches each child view on first lookup; inflateView must run
     * before any getter, because the getters search itemView.
     */
    class TypeZeroViewHolder {
        private View itemView;

        private TextView nameScreenView, contentScreenView;
        private ImageView arrowScreenImageView;// 箭头

        public View inflateView(int resource, ViewGroup root, boolean attachToRoot) {
            if (itemView == null) {
                itemView = mInflater.inflate(resource, root, attachToRoot);
            }
            return itemView;
        }

        public TextView getNameScreenView() {
            if (nameScreenView == null) {
                nameScreenView = (TextView) itemView.findViewById(R.id.txt_name_screen);
            }
            return nameScreenView;
        }

        public TextView getContentScreenView() {
            if (contentScreenView == null) {
                contentScreenView = (TextView) itemView.findViewById(R.id.txt_content_screen);
            }
            return contentScreenView;
        }

        public ImageView getArrowScreenImageView() {
            if (arrowScreenImageView == null) {
                arrowScreenImageView = (ImageView) itemView.findViewById(R.id.iv_arrow_screen);
            }
            return arrowScreenImageView;
        }

    }

    class TypeOneViewHolder {
        private View itemView;
        private TextView txtNameView;
        private ImageView selectImageView;

        public View inflateView(int resource, ViewGroup root, boolean attachToRoot) {
            // Inflates again on every call, but getView calls it only once per new holder.
            this.itemView = mInflater.inflate(resource, root, attachToRoot);
            return itemView;
        }

        public TextView getTxtNameView() {
            if (txtNameView == null) {
                txtNameView = (TextView) itemView.findViewById(R.id.txt_name_screen);
            }
            return txtNameView;
        }

        public ImageView getSelectImageView() {
            if (selectImageView == null) {
                selectImageView = (ImageView) itemView.findViewById(R.id.iv_select);
            }
            return selectImageView;
        }

    }

    class TypeTwoViewHolder {
        private View rootView;
        private TextView startTimeTextView;
        private TextView endTimeTextView;

        /**
         * Always uses the item_screen_date layout, whose start and end text views the getters look
         * up lazily.
         */
        public View inflateView(ViewGroup root) {
            rootView = mInflater.inflate(R.layout.item_screen_date, root, false);
            return rootView;
        }

        /**
         * {开始时间}
         */
        public TextView getStartTimeTextView() {
            if (startTimeTextView == null) {
                startTimeTextView = (TextView) rootView.findViewById(R.id.txt_start_time);
            }
            return startTimeTextView;
        }

        /**
         * {结束时间}
         */
        public TextView getEndTimeTextView() {
            if (endTimeTextView == null) {
                endTimeTextView = (TextView) rootView.findViewById(R.id.txt_end_time);
            }
            return endTimeTextView;
        }
    }

}
