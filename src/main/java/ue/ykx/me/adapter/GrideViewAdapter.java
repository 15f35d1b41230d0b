/*
 * Supplies the tiles of a function grid from a list of BossBusinessItemBean entries and turns each
 * tile tap into navigation. setmItemList replaces the backing list, and getView builds or reuses a
 * ViewHolder for each cell. The holder binds the item's label and icon and installs a click
 * listener. That listener switches on the item's name to start the matching screen through the
 * hosting BaseActivity. The sales-commission entry first opens a salesman picker held in the
 * adapter-wide selectSalesmanManager field and starts the commission screen only once a salesman
 * is chosen.
 */
package ue.ykx.me.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.database.BossBusinessItemBean;
import ue.ykx.me.accountfor.AccountForListActivity;
import ue.ykx.me.accountfor.DeliveryAccountActivity;
import ue.ykx.order.OrderBossActivity;
import ue.ykx.order.OweOrderReceiveListActivity;
import ue.ykx.other.BorrowingManagementListActivity;
import ue.ykx.other.FreeClockActivity;
import ue.ykx.other.StaffPayActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.promotion.PromotionActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.util.Common;
import ue.ykx.util.SelectSalesmanManager;

public class GrideViewAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so getCount and getView work before setmItemList is called;
     * afterwards it holds the very list passed in, not a copy.
     */
    private List<BossBusinessItemBean> itemList = new ArrayList<BossBusinessItemBean>();

    /**
     * Host screen used to inflate cells, resolve strings and start every target activity through
     * its BaseActivity startActivity and startActivityForResult overloads that take a class.
     */
    private BaseActivity activity;
    /**
     * Shared by all cells: each ViewHolder constructor overwrites it, so a tap on any cell uses
     * the picker built by the most recently created holder.
     */
    private SelectSalesmanManager selectSalesmanManager;

    public GrideViewAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A null argument is ignored, so the adapter keeps its previous list; the method does not call
     * notifyDataSetChanged, so the grid redraws only when something else triggers it.
     */
    public void setmItemList(List<BossBusinessItemBean> itemList) {
        if (itemList != null) {
            this.itemList = itemList;
        }
    }

    @Override
    public int getCount() {
        if (itemList != null & itemList.size() >= 0) {
            return itemList.size();
        }
        return 0;
    }

    /**
     * 获取具体项
     */
    @Override
    public Object getItem(int position) {

        // Returns the bean itself; position must lie inside the list, because List.get throws for
        // an index outside it.
        if (itemList != null & itemList.size() >= 0) {
            return itemList.get(position);
        }
        return null;
    }

    /**
     * 绘制条目 针对每个条目做初始化动作
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means the grid has no recycled cell, so a new holder inflates one; a
        // recycled cell carries its holder in the tag set by the ViewHolder constructor.
        if (convertView == null) {
            viewHolder = new ViewHolder(parent);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Rebinding on every call matters for recycled cells: label, icon and click listener are
        // all replaced, so the tile does not keep the previous item's action.
        viewHolder.bindItem(itemList.get(position));
        return viewHolder.rootView;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an item's id changes whenever entries before it are added
        // or removed.
        return position;
    }

    /**
     * Caches one cell's views and binds them to an item; the instance is stored as the root view's
     * tag so getView can recover it from a recycled cell.
     */
    private class ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView nameView;

        public ViewHolder(ViewGroup parent) {
            initViews(parent);

            // Tagging must come after initViews, because rootView is only assigned there.
            rootView.setTag(this);

        }

        private void initViews(ViewGroup parent) {
        	selectSalesmanManager = new SelectSalesmanManager(activity,false,true);
            // Inflating against the parent with attachToRoot false gives the cell the parent's
            // layout params while leaving it to the grid to add the view.
            rootView = LayoutInflater.from(activity).inflate(R.layout.item_salesman_home_function, parent, false);
            iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
            nameView = (TextView) rootView.findViewById(R.id.tv_icon_name);

        }

        private void bindItem(BossBusinessItemBean item) {
            // An item whose name equals the R.string.name text shows the logged-in user's name
            // from PrincipalUtils instead of its stored label; any other item shows its own name.
            if (StringUtils.equals(item.name,activity.getString(R.string.name))){
                nameView.setText(PrincipalUtils.getName(activity));
            }else{
                nameView.setText(item.name);
            }
            // image_url is passed to setImageResource, so it holds a drawable resource id rather
            // than a URL.
            iconView.setImageResource(item.image_url);
            initEvent(item);
        }

        public void initEvent(final BossBusinessItemBean item) {
            rootView.setOnClickListener(new View.OnClickListener() {
                // One Bundle per listener, created when the cell is bound and reused on every tap
                // of that cell, so a flag put into it stays set for later taps.
                private Bundle extras = new Bundle();

                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Dispatch keys on the item's display name, so a bean whose name matches no
                    // case is a tile that does nothing when tapped. The first two cases open the
                    // same OrderBossActivity and differ only in the request code,
                    // Common.CUSTOMER_LIST versus Common.ORDER_LIST.
                    switch (item.name) {
                        case "开单":
                            activity.startActivityForResult(OrderBossActivity.class, Common.CUSTOMER_LIST);
                            break;
                        case "订单":
                            activity.startActivityForResult(OrderBossActivity.class, Common.ORDER_LIST);
                            break;
                        case "订单收款":
                            extras.putBoolean("if_on_line", true);
                            activity.startActivity(ReceiptsListActivity.class, extras);
                            break;
                        case "员工缴款":
                            activity.startActivity(StaffPayActivity.class);
                            break;
                        case "商品":
                            activity.startActivity(GoodsListActivity.class);
                            break;
                        case "商品库存":
                            activity.startActivity(GoodsStockListActivity.class);
                            break;

                        case "拜访计划":
                            activity.startActivity(VisitPlanListActivity.class);
                            break;
                        case "巡店拍照":
                            activity.startActivity(PatrolPhotographActivity.class);
                            break;
                        case "库存盘点":
                            activity.startActivity(GoodsStockInventoryListActivity.class);
                            break;
                        case "客户费用":
                            extras.putBoolean("visit", true);
                            activity.startActivity(FeeManageActivity.class,extras);
                            break;
                        case "内部费用":
                            activity.startActivity(InsideFeeActivity.class);
                            break;
                        case "借货管理":
                            activity.startActivity(BorrowingManagementListActivity.class);
                            break;
                        case "销售提成":
                            // The commission screen starts only when the picker callback receives
                            // a non-null salesman, whose id and name travel as saleman_id and
                            // saleman_name; the callback returns true whether or not one was
                            // picked.
                            selectSalesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                                @Override
                                public boolean callback(EnterpriseUserVo vo) {
                                    if(vo != null){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("saleman_id", vo.getId());
                                        bundle.putString("saleman_name", vo.getName());
                                        activity.startActivityForResult(SalesmanSaleCommissionActivity.class, bundle);
                                    }
                                    return true;
                                }
                            });
                            break;
                        case "车销交账":
                            activity.startActivity(AccountForListActivity.class);
                            break;
                        case "配送交账":
                            activity.startActivity(DeliveryAccountActivity.class);
                            break;

                        case "预收款项":
                            activity.startActivity(PreReceiptListActivity.class);
                            break;
                        case "欠单领用":
                            activity.startActivity(OweOrderReceiveListActivity.class);
                            break;
                        case "调拨确认":
                            activity.startActivity(MoveOrderListActivity.class);
                            break;
                        case "采购入库":
                            activity.startActivity(SupplierActivity.class);
                            break;
                        case "效期库存":
                            activity.startActivity(AvailablePeriodGoodsStockListActivity.class);
                            break;
                        case "特价促销":
                            activity.startActivity(PromotionActivity.class);
                            break;
                        case "自由打卡":
                            activity.startActivity(FreeClockActivity.class);
                            break;
                        case "价格":
                            activity.startActivity(GoodsPriceActivity.class);
                            break;
                        default:
                            break;
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }


}
