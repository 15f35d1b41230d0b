/*
 * Adapts a list of SumOfMoneyReportModel rows for an expandable list. Each group row shows a name
 * with its received, paid and balance amounts. Its children are detail rows fetched by index from
 * the group's model. Rows live in one list that addItems appends to and notifyDataSetChanged(List)
 * replaces, and each of these calls the base notifyDataSetChanged so the list redraws. Both row
 * kinds are built through the shared ViewHolder, and every amount passes through formatAmount
 * before display.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.graphics.Color;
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
import ue.core.report.vo.CurCapitalDetailVo;
import ue.ykx.R;
import ue.ykx.model.SumOfMoneyReportModel;

/**
 * 款项总表 分组下拉列表Adapter
 */
public class SumOfMoneyReportAdapter extends BaseExpandableListAdapter {

    /**
     * Group rows in display order; the list instance is created once and is only cleared and
     * refilled afterwards.
     */
    private List<SumOfMoneyReportModel> items;

    private Context mContext;
    private LayoutInflater mInflater;

    public SumOfMoneyReportAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        items = new ArrayList<SumOfMoneyReportModel>();
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list shows duplicate rows; a
     * null or empty list adds nothing but still triggers a redraw.
     */
    public void addItems(List<SumOfMoneyReportModel> models) {
        if(models != null && models.size()!=0) {
            items.addAll(models);
        }
        notifyDataSetChanged ();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // The child count comes from the model's own size(), so it must agree with the indexes
        // getPurchaseTotalDayChild accepts in getChildView.
        return getGroup(i).size();
    }

    @Override
    public SumOfMoneyReportModel getGroup(int i) {
        return items.get(i);
    }

    /**
     * Children are not served through this method; getChildView reads them directly from the group
     * model by index.
     */
    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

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
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        // The group position is passed so that a recycled holder's stored position is updated to
        // this row.
        ViewHolder holder  = ViewHolder.get (mContext, mInflater, convertView, viewGroup, R.layout.item_sum_of_money, i);
        SumOfMoneyReportModel model = getGroup (i);
        if(model != null) {
            //项目名称
            holder.setText (R.id.tv_name, model.getName ());
            holder.setText (R.id.tv_day_income, formatAmount (model.getReceiptMoney()));//实收
            holder.setText (R.id.tv_day_spending, formatAmount (model.getPayMoney ()));//实付
            holder.setText (R.id.tv_ending_balance, formatAmount (model.getBalance ()));//余额
            // The cash subtotal, deposit subtotal and fund total rows are drawn in red across all
            // four columns, and every other row resets to near-black, which is needed because a
            // recycled view may still carry red from an earlier total row.
            if (model.getName().equals("现金小计")) {
                holder.setTextColor(R.id.tv_name, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_income, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_spending, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_ending_balance, Color.parseColor("#E62D36"));
            } else if (model.getName().equals("存款小计")) {
                holder.setTextColor(R.id.tv_name, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_income, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_spending, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_ending_balance, Color.parseColor("#E62D36"));
            } else if (model.getName().equals("资金合计")) {
                holder.setTextColor(R.id.tv_name, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_income, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_day_spending, Color.parseColor("#E62D36"));
                holder.setTextColor(R.id.tv_ending_balance, Color.parseColor("#E62D36"));
            } else {
                holder.setTextColor(R.id.tv_name, Color.parseColor("#040000"));
                holder.setTextColor(R.id.tv_day_income, Color.parseColor("#040000"));
                holder.setTextColor(R.id.tv_day_spending, Color.parseColor("#040000"));
                holder.setTextColor(R.id.tv_ending_balance, Color.parseColor("#040000"));
            }
        }
        return holder.getConvertView ();
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        SumOfMoneyReportModel model = getGroup(i);
        ViewHolder holder = null;
        if (model != null) {
            // Children are taken by index from the group's model. A null detail row returns the
            // child view hidden, without filling it.
            CurCapitalDetailVo capitalDetailVo = model.getPurchaseTotalDayChild(i1);
            // The child layout differs from the group one, so ViewHolder.get inflates a fresh view
            // if the recycled one was built from another layout.
            holder = ViewHolder.get(mContext, mInflater, view, viewGroup, R.layout.item_sum_of_money_child, i1);
            if (capitalDetailVo == null) {
                holder.getConvertView().setVisibility(View.INVISIBLE);
                return holder.getConvertView();
            }
            // Visibility is restored explicitly because a recycled view may have been hidden by an
            // earlier null detail row.
            holder.getConvertView().setVisibility(View.VISIBLE);
            // All thirteen fields are formatted the same way: opening balance, then income items
            // and their subtotal, then spending items and their subtotal, and finally the closing
            // balance.
            holder.setText(R.id.txt_initial_amount, formatAmount(capitalDetailVo.getBeginBalance()));//期初金额
            holder.setText(R.id.txt_sales_receipts, formatAmount(capitalDetailVo.getSaleReceipt()));//销售收款
            holder.setText(R.id.txt_deposit_received, formatAmount(capitalDetailVo.getPreReceipt()));//预收款/订金收款
            holder.setText(R.id.txt_factory_cost, formatAmount(capitalDetailVo.getFactoryFee()));//代工费
            holder.setText(R.id.txt_other_revenue, formatAmount(capitalDetailVo.getOtherReceipt()));//其他收入
            holder.setText(R.id.txt_income_subtotal, formatAmount(capitalDetailVo.getTotalReceipt()));//收入小计
            holder.setText(R.id.txt_purchase_pay, formatAmount(capitalDetailVo.getPayment()));//进货付款
            holder.setText(R.id.txt_prepayment, formatAmount(capitalDetailVo.getAdvancePayment()));//预付款/订金付款
            holder.setText(R.id.txt_add_fee, formatAmount(capitalDetailVo.getFee()));//添加费用
            holder.setText(R.id.txt_inner_fee_deduction, formatAmount(capitalDetailVo.getInnerFee()));//内置费用/抵减
            holder.setText(R.id.txt_other_expenses, formatAmount(capitalDetailVo.getOtherPay()));//其他支出
            holder.setText(R.id.txt_spending_subtotal, formatAmount(capitalDetailVo.getTotalPay()));//支出小计
            holder.setText(R.id.txt_ending_balance, formatAmount(capitalDetailVo.getEndBalance()));//结存余额
        }
        return holder.getConvertView ();

    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }


    /**
     * Replaces the whole data set by clearing first and then delegating to addItems, so a null or
     * empty list leaves the report empty and still redraws.
     */
    public void notifyDataSetChanged(List<SumOfMoneyReportModel> models) {
        items.clear();
        addItems (models);
    }

    /**
     * Returns a SpannableStringBuilder, which ViewHolder's Object overload of setText passes
     * through unchanged so the span survives. When the formatted text contains the ten_thousand
     * string resource, only the final character is set to the text_small size, so the code relies
     * on that marker being the last character of the formatted text.
     */
    private SpannableStringBuilder formatAmount(BigDecimal bd) {
        String content = NumberFormatUtils.formatToSmartGroupThousandDecimal(bd);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        if(content.contains(mContext.getString(R.string.ten_thousand))) {
            ssb.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_small)),
                    ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
