/*
 * Binds each OrderVo to an order-list row: customer name with its source tag, order number with
 * its tag, date, total quantity, formatted total and receivable money, and status text. Tagged and
 * status text is built by Utils from the activity given to setRootActivity; until it is set,
 * getActivity yields null. Receivable orders get their name and date recolored after the other
 * fields are filled.
 */
package ue.ykx.order.adapter;

import android.app.Activity;
import android.content.Context;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.util.Utils;

public class SIngleOrderFragmentListAdapter extends CommonAdapter<OrderVo> {

    private Activity rootActivity;

    public SIngleOrderFragmentListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public void setRootActivity(Activity rootActivity) {
        this.rootActivity = rootActivity;
    }

    @Override
    public void convert(int pos, ViewHolder holder, OrderVo item) {
        // An empty or null customer name shows the unknown_customer string in gray in place of the
        // tagged name.
        if (StringUtils.isNotEmpty(item.getCustomerName())) {
            holder.newSetTextColor(R.id.txt_customer_name, R.color.common_text_black);
            holder.setText(R.id.txt_customer_name, Utils.addSourceOrderTag(getActivity(),item));
        } else {
            holder.newSetTextColor(R.id.txt_customer_name, R.color.gray_text);
            holder.setText(R.id.txt_customer_name, R.string.unknown_customer);
        }

        holder.setText(R.id.txt_no, Utils.addTag(getActivity(),item));
        holder.setDate(R.id.txt_date, item.getOrderDate());
        holder.setText(R.id.txt_total, item.getTotalQty());
        holder.setText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(item.getTotalMoney()));
        holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
        holder.setText(R.id.txt_status, Utils.getOrderStatus(getActivity(),item.getStatus()));

        holder.setPaddingRC(12, this.getCount());

        // This runs after the name is set, so for receivable orders it overrides the color chosen
        // above. For other orders it repeats the same empty-name check and resets the date color,
        // because recycled views can carry colors from a receivable row.
        if (item.isReceivable()) {
            holder.newSetTextColor(R.id.txt_customer_name, R.color.num_text);
            holder.newSetTextColor(R.id.txt_date, R.color.num_text);
        } else {
            if (StringUtils.isNotEmpty(item.getCustomerName())) {
                holder.newSetTextColor(R.id.txt_customer_name, R.color.common_text_black);
            } else {
                holder.newSetTextColor(R.id.txt_customer_name, R.color.gray_text);
            }

            holder.newSetTextColor(R.id.txt_date, R.color.common_gray_text);
        }
    }

    /**
     * Returns rootActivity, which is null until setRootActivity is called.
     */
    private Activity getActivity() {
        if(rootActivity != null){
            return rootActivity;
        }
        return null;
    }

}
