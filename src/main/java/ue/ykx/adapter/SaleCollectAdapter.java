/*
 * Backs an expandable list of monthly sales totals, where each SaleCollectModel is one month
 * group. A group's children are split in two: the first saleTotalObjectiveSize() positions are
 * per-goods objective rows, and the positions after them are per-day sales rows. addItems and
 * notifyDataSetChanged(List) fill or replace the shared models list, and the view methods read it
 * by position. Two flags set by callers, billingCollect and allowSalesmanReportProfit, decide
 * whether the day rows show profit. The logged-in user's authorization picks the profit label.
 */
package ue.ykx.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;
import ue.ykx.R;
import ue.ykx.model.SaleCollectModel;
import ue.ykx.util.ScreenInfo;

/**
 * Filename:    SaleCollectAdapter.java
 * Package:     ue.ykx.adapter
 * <p/>
 * 销售汇总Adapter
 */
public class SaleCollectAdapter extends BaseExpandableListAdapter {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 布局转换Inflater
     */
    private LayoutInflater mInflater;

    /**
     * 销售汇总数据集合
     */
    private List<SaleCollectModel> models;

    /**
     * Starts true, so profit is shown unless a caller turns it off. It is consulted only when
     * billingCollect is false.
     */
    private boolean allowSalesmanReportProfit = true;

    /**
     * The context is used for strings, colors, dimensions, authorization checks and
     * ViewHolder.get. models starts empty so counts work before data loads.
     */
    public SaleCollectAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        models = new ArrayList<>();
    }

    /**
     * 添加列表数据
     *
     * @param items 数据集
     */
    public void addItems(List<SaleCollectModel> items) {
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
        // The model's size is the total child count and must cover both the objective rows and the
        // day rows that getChildView tells apart.
        return getGroup(groupPosition).size();
    }

    @Override
    public SaleCollectModel getGroup(int groupPosition) {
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
        ViewHolder mHolder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_sale_collect, groupPosition);
        SaleCollectModel sectionModel = getGroup(groupPosition);

        if (sectionModel != null) {
            mHolder.setText(R.id.txt_date, buildGroupTitle(sectionModel));
            // The group row shows shipped, returned and objective money with the smart thousand
            // formatter. The completion rate below uses formatToDecimal instead.
            mHolder.setText(R.id.txt_shipment, NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getReceivableMoney()));
            mHolder.setText(R.id.txt_returned_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getReceiptMoney()));
            mHolder.setText(R.id.txt_objective, NumberFormatUtils.formatToSmartGroupThousandDecimal(sectionModel.getObjective()));
            mHolder.setText(R.id.txt_finishing_rate, NumberFormatUtils.formatToDecimal(sectionModel.getRate()));
            mHolder.getConvertView().setPadding(0, ScreenInfo.dpCpx(12), 0, 0);
        }
        if (isExpanded) {
            mHolder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_top);
        } else {
            mHolder.setImageResource(R.id.iv_arrow, R.mipmap.gray_arrows_down);
        }
        return mHolder.getConvertView();
    }

    /**
     * Year, year unit, month and month unit are joined into one title for txt_date.
     */
    private String buildGroupTitle(SaleCollectModel item) {
        String groupTitle = "";
        groupTitle = groupTitle + ObjectUtils.toString(item.getYear());
        groupTitle = groupTitle + mContext.getString(R.string.year);
        groupTitle = groupTitle + ObjectUtils.toString(item.getMonth());
        groupTitle = groupTitle + mContext.getString(R.string.month2);
        return groupTitle;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        SaleCollectModel sectionModel = getGroup(groupPosition);

        if (sectionModel != null) {
            ViewHolder mHolder;
            // This test splits the children. With 3 objective rows, positions 0 to 2 bind the
            // goods layout, and positions from 3 onward fall through to the day layout.
            if (childPosition < sectionModel.saleTotalObjectiveSize()) {
                SaleTotalObjectiveVo item = sectionModel.getSaleTotalObjectivesChild(childPosition);
                mHolder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_sale_collect_goods2, childPosition);

                // The goods header appears only above the first objective row. Both branches set
                // it because rows are reused.
                if (childPosition == 0) {
                    mHolder.setVisibility(R.id.layout_goods_tag, View.VISIBLE);
                } else {
                    mHolder.setVisibility(R.id.layout_goods_tag, View.GONE);
                }

                if (item != null) {
                    mHolder.setText(R.id.txt_goods_name, item.getName());
                    mHolder.setText(R.id.txt_shipment_and_objective, buildShipmentObjectiveText(
                            item.getReceivableMoney(), item.getObjective()));
                    mHolder.setText(R.id.txt_finishing_rate, NumberFormatUtils.formatToDecimal(item.getRate()));
                }
                // Padding and background make the objective rows read as one card. A single row
                // gets the card background with 8dp on all sides. Otherwise the first row has 8dp
                // on top and 4dp below, middle rows use the plain main background, and the last
                // row gets the card background with an 8dp bottom.
                int dpVal8 = ScreenInfo.dpCpx(8);
                int dpVal4 = ScreenInfo.dpCpx(4);
                if (sectionModel.saleTotalObjectiveSize() == 1) {
                    mHolder.setBackground(R.id.layout_sale_collect_goods, R.drawable.sale_collect_goods_back);
                    mHolder.getConvertView().setPadding(dpVal8, dpVal8, dpVal8, dpVal8);
                } else {
                    if (childPosition == 0) {
                        mHolder.getConvertView().setPadding(dpVal8, dpVal8, dpVal8, dpVal4);
                    } else if (childPosition == sectionModel.saleTotalObjectiveSize() - 1) {
                        mHolder.setBackground(R.id.layout_sale_collect_goods, R.drawable.sale_collect_goods_back);
                        mHolder.getConvertView().setPadding(dpVal8, 0, dpVal8, dpVal8);
                    } else {
                        mHolder.setBackground(R.id.layout_sale_collect_goods, R.color.main_background);
                        mHolder.getConvertView().setPadding(dpVal8, 0, dpVal8, dpVal4);
                    }
                }
            } else {
                // This is reached only when childPosition is at least saleTotalObjectiveSize(),
                // and the same childPosition is passed to the model to look up the day.
                SaleTotalDayVo item = sectionModel.getSaleTotalDayChild(childPosition);
                mHolder = ViewHolder.get(mContext, mInflater, convertView, parent, R.layout.item_sale_collect_date2, childPosition);

                // The date header sits on the first day row, whose position equals the number of
                // objective rows.
                if (childPosition == sectionModel.saleTotalObjectiveSize()) {
                    mHolder.setVisibility(R.id.layout_date_tag, View.VISIBLE);
                } else {
                    mHolder.setVisibility(R.id.layout_date_tag, View.GONE);
                }

                if (item != null) {
                    // The profit rate is profit divided by receivable money, times 100. If the
                    // divide returns 0.125 for profit 25 and receivable 200, the rate is 12.5 and
                    // the row reads the formatted profit, then "/12.5%".
                    BigDecimal profitRate = NumberUtils.divide(item.getProfit(), item.getReceivableMoney()).multiply(BigDecimal.valueOf(100));
                    mHolder.setText(R.id.txt_date, item.getDayd());
                    mHolder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(item.getOrderNum()));
                    mHolder.setText(R.id.txt_shipment, item.getReceivableMoney());
                    // buildProfitText gives the profit amount its size styling, and the percentage
                    // is appended after a slash.
                    mHolder.setText(R.id.txt_profit, buildProfitText(item.getProfit()).append("/" + NumberFormatUtils.formatToGroupDecimal(profitRate) + "%"));
                }

                // Users holding the salesmanApp authorization see the business_profit label, and
                // everyone else sees profit.
                if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization.salesmanApp)) {
                    mHolder.setText(R.id.tv_profit, R.string.business_profit);
                } else {
                    mHolder.setText(R.id.tv_profit, R.string.profit);
                }

                // billingCollect takes priority and hides both the profit label and the value.
                // Only when it is false does allowSalesmanReportProfit decide. Every branch sets
                // visibility explicitly so reused rows do not keep an earlier state.
                if (billingCollect) {
                    mHolder.getView(R.id.tv_profit).setVisibility(View.GONE);
                    mHolder.getView(R.id.txt_profit).setVisibility(View.GONE);
                } else {
                    if (!allowSalesmanReportProfit) {
                        mHolder.getView(R.id.tv_profit).setVisibility(View.GONE);
                        mHolder.getView(R.id.txt_profit).setVisibility(View.GONE);
                    } else {
                        mHolder.getView(R.id.tv_profit).setVisibility(View.VISIBLE);
                        mHolder.getView(R.id.txt_profit).setVisibility(View.VISIBLE);
                    }
                }

            }
            return mHolder.getConvertView();
        }
        return convertView;
    }

    /**
     * The result is "shipment/objective", with the shipment part in report_num03 and the objective
     * part in report_num02. The slash between them keeps the default color.
     */
    private SpannableStringBuilder buildShipmentObjectiveText(BigDecimal shipment, BigDecimal objective) {
        // 已发货
        String shipmentMoney = NumberFormatUtils.formatToSmartGroupThousandDecimal(shipment);
        // 目标
        String objectiveMoney = NumberFormatUtils.formatToSmartGroupThousandDecimal(objective);
        String text = shipmentMoney + "/" + objectiveMoney;
        SpannableStringBuilder details = new SpannableStringBuilder();
        details.append(text);
        ForegroundColorSpan shipmentSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.report_num03));
        ForegroundColorSpan objectiveSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.report_num02));
        details.setSpan(shipmentSpan, 0, shipmentMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The objective span starts one past the shipment text to skip the slash. For
        // "1,200/5,000", the shipment span covers 0 to 5 and the objective span covers 6 to 11.
        details.setSpan(objectiveSpan, shipmentMoney.length() + 1, details.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return details;
    }

    /**
     * Read only in the day-row branch of getChildView. When true, it hides profit whatever
     * allowSalesmanReportProfit says.
     */
    private boolean billingCollect = false;

    /**
     * 设置是否为开单汇总，是则不显示利润
     */
    public void isBillingCollect(boolean billingCollect) {
        this.billingCollect = billingCollect;
    }

    /**
     * 清空并刷新列表数据
     *
     * @param items 数据集
     */
    public void notifyDataSetChanged(List<SaleCollectModel> items) {
        // The list is cleared before addItems, so a null or empty argument empties the adapter and
        // refreshes it.
        models.clear();
        addItems(items);
    }

    /**
     * Has an effect only while billingCollect is false. Rows already bound change only after the
     * list redraws.
     */
    public void isAllowSalesmanReportProfit(boolean yes) {
        allowSalesmanReportProfit = yes;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    /**
     * Formats the profit with the smart thousand formatter and returns it as a spannable, so the
     * caller can append the rate text.
     */
    private SpannableStringBuilder buildProfitText(BigDecimal profit) {
        String profitMoneyg = NumberFormatUtils.formatToSmartGroupThousandDecimal(profit);
        SpannableStringBuilder details = new SpannableStringBuilder(profitMoneyg);
        // When the formatted text contains the ten_thousand unit string, only the final character
        // is shrunk to the text_small size, which assumes the unit sits at the very end.
        if(profitMoneyg.contains(mContext.getString(R.string.ten_thousand))) {
            details.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_small)), details.length() - 1, details.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return details;
    }
}
