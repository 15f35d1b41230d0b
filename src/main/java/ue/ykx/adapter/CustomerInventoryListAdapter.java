package ue.ykx.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ue.core.report.vo.CustomerRankVo;
import ue.ykx.R;

/**
 * Binds CustomerRankVo rows. The layout passed in must contain every view id used in convert.
 */
public class CustomerInventoryListAdapter extends CommonAdapter<CustomerRankVo> {

    private List<CustomerRankVo> customerRanks;
    private Context context;

    public CustomerInventoryListAdapter(Context context,int layoutId){
        super(context,layoutId);
        this.context=context;
    }
   /**
    * Shows the rows in place of the current ones. After this call the field is never null,
    * because null or empty input becomes a new empty list.
    */
   public void setDatas(List<CustomerRankVo> customerRanks){
       if (null!=customerRanks&&customerRanks.size()>0){
           this.customerRanks=customerRanks;
       }else{
           this.customerRanks=new ArrayList<>();
       }
       notifyDataSetChanged(this.customerRanks);
   }

    @Override
    public void convert(int position, ViewHolder holder,CustomerRankVo vo) {
        // Getter values are shown as returned, so any number formatting must come from the vo.
        holder.setText(R.id.tv_customer_name,vo.getName());
        holder.setText(R.id.tv_business_count,vo.getOrderTotal());
        holder.setText(R.id.txt_billing_money,vo.getMreceivableMoney());//开单金额
        holder.setText(R.id.tv_profit,vo.getReceivableMoney());//利润
        holder.setText(R.id.txt_receipt_money,vo.getGatheringMoney());//实收款
        holder.setText(R.id.tv_now_arrears,vo.getCusReceivableMoney());//应收款
    }
}
