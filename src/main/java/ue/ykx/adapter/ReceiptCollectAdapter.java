/*
 * Backs a two-level expandable list of receipt totals: each ReceiptCollectModel in models is one
 * month group, and its per-day ReceiptTotalDayVo entries are its children. Callers fill or replace
 * the data through addItems or notifyDataSetChanged(List), and both end by asking the list view to
 * redraw. The list view sizes itself with getGroupCount and getChildrenCount, then binds each row
 * through getGroupView and getChildView. All of these read the same models list by position.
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
import ue.core.report.vo.ReceiptTotalDayVo;
import ue.ykx.R;
import ue.ykx.model.ReceiptCollectModel;
import ue.ykx.util.ScreenInfo;

/**
 * Filename:    ReceiptCollectAdapter.java
 * Package:     ue.ykx.adapter
 * <p/>
 * 收款汇总Adapter
 */
public class ReceiptCollectAdapter extends BaseExpandableListAdapter {

    /** 上下文 */
    private Context mContext;

    /** 布局转换Inflater */
    private LayoutInflater mInflater;

    /** 收款汇总数据集合 */
    private List<ReceiptCollectModel> models;

    /**
     * The context is kept for string lookups and for ViewHolder.get. models starts empty, so the
     * count methods work before any data arrives.
     */
    public ReceiptCollectAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        models = new ArrayList<>();
    }

    /**
     * 添加列表数据
     *
     * @param items 数据集
     */
    public void addItems(List<ReceiptCollectModel> items) {
        // A null or empty list adds nothing, but the refresh below still runs, so callers need not
        // check before passing data.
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
        // The group model's own size sets the child count, so the model alone decides how many day
        // rows a month shows.
        return getGroup(groupPosition).size();
    }

    @Override
    public ReceiptCollectModel getGroup(int groupPosition) {
        // List.get throws IndexOutOfBoundsException outside 0..size-1, so positions must fit the
        // current getGroupCount.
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
        ViewHolder mHolder = ViewHolder.get(mContext,
                mInflater, convertView, parent,
                R.layout.item_receipt_collect, groupPosition);
        ReceiptCollectModel sectionModel = getGroup(groupPosition);

        if (sectionModel != null) {
            // Year and month go to separate fields, each followed by its localized unit string
            // from yearText or monthText.
            mHolder.setText(R.id.txt_date, yearText(sectionModel));
            mHolder.setText(R.id.txt_date_month, monthText(sectionModel));
            mHolder.setText(R.id.txt_receipts_amout, NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getReceivableMoney()));
            mHolder.setText(R.id.txt_pre_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getPreReceiptMoney()));
            mHolder.setText(R.id.txt_net_receipts_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getReceiptMoney()));
            mHolder.setText(R.id.txt_fee_deduction, NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getFeeMoney()));
            mHolder.setText(R.id.txt_pre_receipt_deduction, NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getPreReceiptDiscount()));
            mHolder.setText(R.id.txt_receipt_discount, NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getReceiptDiscount()));
            // The 12dp top padding sets each month block apart from the one above it.
            mHolder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }

        // The arrow is set on every bind, so a reused row never keeps another group's arrow
        // direction.
        if (isExpanded) {
            mHolder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            mHolder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }

        return mHolder.getConvertView();
    }

    private String yearText(ReceiptCollectModel item) {
        String yearStr = "";
        yearStr = yearStr + ObjectUtils.toString(item.getYear());
        yearStr = yearStr + mContext.getString(R.string.year);
        return yearStr;
    }

    private String monthText(ReceiptCollectModel item) {
        String monthStr = "";
        monthStr = monthStr + ObjectUtils.toString(item.getMonth());
        monthStr = monthStr + mContext.getString(R.string.month2);
        return monthStr;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ReceiptCollectModel sectionModel = getGroup(groupPosition);

        if (sectionModel != null) {

            // The day entry is looked up by childPosition inside this month's model. A null entry
            // still returns a row with the date tag set but no values filled in.
            ReceiptTotalDayVo item = sectionModel.getReceiptTotalDayChild(childPosition);
            ViewHolder mHolder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_receipt_collect_date2, childPosition);

            // Only the first day row of a month shows the date header. Both branches set
            // visibility because a reused row may carry the other state.
            if (childPosition == 0) {
                mHolder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
            } else {
                mHolder.setVisibility(R.id.layout_date_tag, View.GONE);
            }

            if (item != null) {

                mHolder.setText(R.id.txt_date, item.getDayd());
                mHolder.setText(R.id.txt_settlement_money, item.getReceivableMoney());
                mHolder.setText(R.id.txt_pre_receipts_money, item.getPreReceiptMoney());
                mHolder.setText(R.id.txt_receipts_amout, item.getReceiptMoney());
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
    public void notifyDataSetChanged(List<ReceiptCollectModel> items) {
        // The list is cleared before addItems runs, so passing null or an empty list empties the
        // adapter and still refreshes the view.
        models.clear();
        addItems(items);
    }
}
