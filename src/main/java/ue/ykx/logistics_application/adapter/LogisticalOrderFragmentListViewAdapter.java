/*
 * Fills each row of an order list from an OrderVo, in one of two layouts chosen by the temporary
 * flag. In temporary mode the row hides status, divider and centre block and shows only a total
 * quantity with the plain customer name. Otherwise it shows status, tagged order number, quantity
 * and a customer name with a source tag. Amounts are formatted with grouping in both modes, and
 * name and date colours are set last, so they override any colour set earlier.
 */
package ue.ykx.logistics_application.adapter;

import android.content.Context;
import android.view.View;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.util.Utils;

public class LogisticalOrderFragmentListViewAdapter extends CommonAdapter<OrderVo> {
    /**
     * Package-visible so LogisticalOrderListMenuItemClickListener can read it to choose between
     * delete and receipt actions; it is set through setIsTemporary.
     */
    boolean temporary = false;
    Context mContext;
    public LogisticalOrderFragmentListViewAdapter(Context context, int resId) {
        super(context, resId);
        mContext = context;
    }

    public void setIsTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    @Override
    public void convert(int position, ViewHolder holder, OrderVo vo) {
        // An empty or null customer name falls back to the unknown_customer string in gray text.
        if (StringUtils.isNotEmpty(vo.getCustomerName())){
            holder.setTextColor(R.id.txt_customer_name, getColor(R.color.common_text_black));
            if(temporary){
                holder.setText(R.id.txt_customer_name, vo.getCustomerName());
            }else {
                holder.setText(R.id.txt_customer_name, Utils.addSourceOrderTag(getHostContext(), vo));
            }
        }else {
            holder.setTextColor(R.id.txt_customer_name, getColor(R.color.gray_text));
            holder.setText(R.id.txt_customer_name, mContext.getString(R.string.unknown_customer));
        }
        holder.setDate(R.id.txt_date, vo.getOrderDate());
        // Each branch sets all four visibilities, so a row view filled earlier in the other mode
        // is reset.
        if (temporary) {
            holder.getView(R.id.txt_status).setVisibility(View.GONE);
            holder.getView(R.id.v_line_one).setVisibility(View.GONE);
            holder.getView(R.id.layout_center).setVisibility(View.GONE);
            holder.getView(R.id.tr_temporary_total).setVisibility(View.VISIBLE);
            holder.setText(R.id.txt_temporary_total, vo.getTotalQty());
        } else {
            holder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
            holder.getView(R.id.v_line_one).setVisibility(View.VISIBLE);
            holder.getView(R.id.layout_center).setVisibility(View.VISIBLE);
            holder.getView(R.id.tr_temporary_total).setVisibility(View.GONE);
            holder.setText(R.id.txt_status, Utils.getOrderStatus(getHostContext(), vo.getStatus()));
            holder.setText(R.id.txt_no, Utils.addTag(getHostContext(), vo));
            holder.setText(R.id.txt_total, vo.getTotalQty());
        }
        holder.setText(R.id.txt_amount, NumberFormatUtils.formatToGroupDecimal(vo.getTotalMoney()));
        holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(vo.getReceivableMoney()));
        holder.setPaddingRC(12, getCount());
        if(temporary){
            if (StringUtils.isNotEmpty(vo.getCustomerName())){
                holder.setTextColor(R.id.txt_customer_name, getColor(R.color.common_text_black));
            }else {
                holder.setTextColor(R.id.txt_customer_name, getColor(R.color.gray_text));
            }
            holder.setTextColor(R.id.txt_date, getColor(R.color.common_gray_text));
        } else {
            // Example: a non-temporary receivable order gets num_text on both name and date,
            // replacing the black or gray set at the top of the method.
            if (vo.isReceivable()) {
                holder.setTextColor(R.id.txt_customer_name, getColor(R.color.num_text));
                holder.setTextColor(R.id.txt_date, getColor(R.color.num_text));
            } else{
                if (StringUtils.isNotEmpty(vo.getCustomerName())){
                    holder.setTextColor(R.id.txt_customer_name, getColor(R.color.common_text_black));
                }else {
                    holder.setTextColor(R.id.txt_customer_name, getColor(R.color.gray_text));
                }
                holder.setTextColor(R.id.txt_date, getColor(R.color.common_gray_text));
            }
        }
    }
    private int getColor(int id){
        return mContext.getResources().getColor(id);
    }
    private Context getHostContext(){
        return mContext;
    }
}
