/*
 * Feeds an expandable list of purchase-progress summaries. Each group row shows a name, purchase
 * money, total objective, advance payment and completion rate, and its children are month-by-month
 * detail rows from the same model. The host fills the shared items list through addItems or
 * notifyDataSetChanged(List), and the list view then calls the count and view methods. Views are
 * recycled through ViewHolder.get, so each bind resets the arrow icon and the header visibility.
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
import ue.core.report.vo.PurchaseRateDetailVo;
import ue.ykx.R;
import ue.ykx.model.ProcurementObjectivesModel;
import ue.ykx.util.ScreenInfo;

public class ProcurementObjectivesAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    //采购进度汇总
    private List<ProcurementObjectivesModel> items;

    public ProcurementObjectivesAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        items = new ArrayList<>();
    }

    /**
     * Appends rather than replaces. Null or empty input leaves the list unchanged but still
     * triggers a redraw.
     */
    public void addItems(List<ProcurementObjectivesModel> items) {
        if (items != null && items.size() != 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child rows are counted by the group model itself, so getPurchaseTotalDayChild is only
        // asked for indexes below this size.
        return getGroup(groupPosition).size();
    }

    @Override
    public ProcurementObjectivesModel getGroup(int groupPosition) {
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
        final ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_procurement_objectives, groupPosition);
        final ProcurementObjectivesModel item = getGroup(groupPosition);
        if (item != null) {
            holder.setText(R.id.txt_brand_name,ObjectUtils.toString(item.getName()));
            holder.setText(R.id.txt_all_procurement_objectives_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getPurchaseMoney()));
            holder.setText(R.id.txt_total_procurement_objectives, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getTotalObjective()));
            holder.setText(R.id.txt_advance_payment,NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getAdvancePaymentMoney()));
            // The group rate uses formatToDecimal with no percent sign, while the child rates
            // below use formatToGroupDecimal with "%" appended.
            holder.setText(R.id.txt_finishing_rate, NumberFormatUtils.formatToDecimal(item.getRate()));
            // Adds 12 dp of top padding, converted by ScreenInfo.dpCpx, only when the group model
            // exists.
            holder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12),0,0);
        }
        // Reset on every bind because a recycled group row keeps its previous arrow icon.
        if (isExpanded) {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            holder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }
        return holder.getConvertView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ProcurementObjectivesModel item = getGroup(groupPosition);
        if (item != null) {
            PurchaseRateDetailVo itemChild = item.getPurchaseTotalDayChild(childPosition);
            ViewHolder holder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_procurement_objectives_month, childPosition);
            // The date_tag header block appears only above the first month row of a group. The
            // other rows hide it explicitly, since a recycled view may have it shown.
            if (childPosition == 0) {
                holder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.layout_date_tag, View.GONE);
            }
            if (itemChild != null) {
                holder.setText(R.id.txt_month, itemChild.getMonthd());
                holder.setText(R.id.txt_procurement_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(itemChild.getPurchaseMoney()));
                holder.setText(R.id.txt_objective_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(itemChild.getObjective()));
                holder.setText(R.id.txt_advance_payment, NumberFormatUtils.formatToSmartGroupThousandDecimal(itemChild.getPaymentMoney()));
                // The percent sign is added by plain concatenation: if the formatter returns
                // "12.5", the cell reads "12.5%".
                holder.setText(R.id.txt_month_pr, NumberFormatUtils.formatToGroupDecimal(itemChild.getMonthRate()) + "%");
                holder.setText(R.id.txt_all_pr, NumberFormatUtils.formatToGroupDecimal(itemChild.getRate()) + "%");
            }
            return holder.getConvertView();
        }
        // Without a group model, the recycled view is returned as it was.
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Clears first, then addItems appends and notifies, so a null or empty list leaves the display
     * empty.
     */
    public void notifyDataSetChanged(List<ProcurementObjectivesModel> items) {
        this.items.clear();
        this.addItems(items);
    }
}
