/*
 * Builds the two icon grids of a business menu, where each item pairs a label, an icon and a
 * RoleAppPermission code, and removes every item whose code appears in the current user's role
 * permission list. onCreateView runs initData, which fills and filters both lists, then bindViews,
 * then initEvent, which hands the lists to their adapters and hides the heading of any grid left
 * empty. onResume rebuilds and refilters both lists from a fresh permission list, then refreshes
 * the adapters and headings. The remaining lifecycle overrides wrap the superclass call in NBS
 * tracing calls.
 */
package ue.ykx.me.personalsetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.database.BossBusinessItemBean;
import ue.ykx.me.adapter.GrideViewAdapter;
import ue.ykx.view.MyNewGridView;

/**
 *
 *Desc:老板端-业务Fragment
 */
@NBSInstrumented
public class BusinessFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit                     _nbs_trace;
    private BaseActivity                    activity;
    private TextView                        titleOne;
    private TextView                        titleTwo;
    private MyNewGridView                   gridOne;
    /**
     * First grid's items. loadItems appends to this list, so it must be new or cleared before each
     * load.
     */
    private List<BossBusinessItemBean>      itemsOne;
    private GrideViewAdapter                adapterOne;
    private GridView                        gridTwo;
    private List<BossBusinessItemBean>      itemsTwo;
    private GrideViewAdapter                adapterTwo;
    /**
     * Permission list last applied by hideUnpermittedItems. When it is null or empty, no item is
     * removed.
     */
    private List<RoleAppPermission>         rolePermissions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.me.personalsetting.BusinessFragment",
                container);
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_boss_business, container, false);
        // initData must run before initEvent, which reads the lists and adapters it creates.
        // bindViews must also come first, because initEvent sets adapters on the grids and hides
        // the headings.
        initData();
        bindViews(view);
        initEvent();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.me.personalsetting.BusinessFragment");
        return view;
    }

    private void initData() {
        // The adapters below are built with this activity.
        activity = (BaseActivity) getActivity();
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        itemsOne = new ArrayList<>();
        itemsTwo = new ArrayList<>();
        adapterOne = new GrideViewAdapter(activity);
        adapterTwo = new GrideViewAdapter(activity);
        // Load comes before filtering, because hideUnpermittedItems can only remove what loadItems
        // has added.
        loadItems();
        hideUnpermittedItems();
    }

    private void hideUnpermittedItems() {
        // A null or empty permission list leaves both grids with every item.
        if(rolePermissions == null || rolePermissions.size() <= 0){
            return;
        }
        // Each permission is checked against both lists. An item is removed when its code equals
        // the permission's code, so if a code is listed twice, the second pass finds nothing left
        // to remove.
        for (RoleAppPermission rolePermission: rolePermissions) {
            // Removal goes through the iterator, because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            for (Iterator<BossBusinessItemBean> it = itemsOne.iterator(); it.hasNext(); ) {
                BossBusinessItemBean bean = it.next();
                if(rolePermission.getCode().equals(bean.code)){
                    it.remove();
                }
            }
            for (Iterator<BossBusinessItemBean> it = itemsTwo.iterator(); it.hasNext(); ) {
                BossBusinessItemBean bean = it.next();
                if(rolePermission.getCode().equals(bean.code)){
                    it.remove();
                }
            }
        }
    }

    private void loadItems() {
        // The three arrays are parallel: index i gives item i's label, icon and code. For example,
        // index 2 pairs no_sales with icon_promotion_policy and Code.timePromotion. Each array
        // holds 11 entries, and growing one without the others throws IndexOutOfBoundsException in
        // the passes below.
        int[] nameId = new int[]{R.string.title_goods,R.string.goods_price, R.string.no_sales, R.string.visit_plan,
                R.string.patrol_photograph, R.string.staff_pay,R.string.owe_order_receive, R.string.add_fee_colon_slimp, R.string.inside_fee,
                R.string.sale_commission, R.string.lending_money_management};
        int[] imageId = new int[]{R.mipmap.icon_goods, R.mipmap.icon_goods_price, R.mipmap.icon_promotion_policy, R.mipmap.icon_visit,
                R.mipmap.icon_patrol_photograph, R.mipmap.icon_employee_contributions,R.mipmap.icon_owe_order_receive, R.mipmap.icon_fee, R.mipmap.icon_inner_fee,
                R.mipmap.icon_goods_qty,R.mipmap.icon_borrowing};
        RoleAppPermission.Code[] codes = new RoleAppPermission.Code[]{RoleAppPermission.Code.goods, RoleAppPermission.Code.goodsPrice,RoleAppPermission.Code.timePromotion,
                RoleAppPermission.Code.customerVisit,RoleAppPermission.Code.inspectionImage, RoleAppPermission.Code.innerPreReceipt,
                RoleAppPermission.Code.oweOrderReceive, RoleAppPermission.Code.fee, RoleAppPermission.Code.innerFee,
                RoleAppPermission.Code.goodsStock, RoleAppPermission.Code.borrowing};

        // The first pass creates one bean per label, so nameId's length fixes the item count. The
        // later passes index into itemsOne by position.
        for (int i = 0; i < nameId.length; i++) {
            BossBusinessItemBean bean = new BossBusinessItemBean();
            bean.name = getResources().getString(nameId[i]);
            itemsOne.add(bean);
        }
        for (int i = 0; i < imageId.length; i++) {
            BossBusinessItemBean bean = itemsOne.get(i);
            bean.image_url = imageId[i];
            // id is the item's position in the first group, 0 to 10, and is set before any
            // filtering.
            bean.id = i;
        }
        for (int i = 0; i < itemsOne.size(); i++) {
            BossBusinessItemBean bean = itemsOne.get(i);
            bean.code = codes[i];
        }

        // The second group uses the same parallel layout, with 12 entries in each array.
        int[] nameIdTwo = new int[]{R.string.billing,R.string.order, R.string.order_receipts, R.string.pre_receipt,
                R.string.title_goods_stock, R.string.title_available_period_qty,R.string.stock_inventory, R.string.transfers_to_confirm, R.string.handOverAccounts_staff_pay_type,
                R.string.deliveryAccounts_staff_pay_type,R.string.purchasing_system, R.string.free_clock};
        int[] imageIdTwo = new int[]{R.mipmap.icon_billing,R.mipmap.icon_order, R.mipmap.icon_receipts, R.mipmap.icon_unearned_revenue,
                R.mipmap.icon_goods_stock, R.mipmap.icon_account_for,R.mipmap.icon_stock_inventory, R.mipmap.icon_transfers_to_confirm, R.mipmap.icon_car_sales_account,
                R.mipmap.pei_song_jiao_zhang_xxhdpi, R.mipmap.icon_purchasing_system, R.mipmap.icon_free_clock};
        RoleAppPermission.Code[] codesTwo = new RoleAppPermission.Code[]{RoleAppPermission.Code.billing, RoleAppPermission.Code.order, RoleAppPermission.Code.receipt, RoleAppPermission.Code.preReceipt,
                RoleAppPermission.Code.availablePeriodStock,RoleAppPermission.Code.salesManSale, RoleAppPermission.Code.checkStock, RoleAppPermission.Code.move, RoleAppPermission.Code.handOverAccounts,RoleAppPermission.Code.deliveryAccounts,
                RoleAppPermission.Code.supplier, RoleAppPermission.Code.clock};

        for (int i = 0; i < nameIdTwo.length; i++) {
            BossBusinessItemBean bean = new BossBusinessItemBean();
            bean.name = getResources().getString(nameIdTwo[i]);
            itemsTwo.add(bean);
        }
        // Unlike the first group, a single pass sets both the icon and the code.
        for (int i = 0; i < imageIdTwo.length; i++) {
            BossBusinessItemBean bean = itemsTwo.get(i);
            bean.image_url = imageIdTwo[i];
            // Every second-group item gets the same id: the first group's size at this point,
            // which is 11 because filtering has not run yet.
            bean.id = itemsOne.size();
            bean.code =  codesTwo[i];
        }
    }

    private void bindViews(View view) {
        gridOne = (MyNewGridView) view.findViewById(R.id.gv_items_one);
        gridTwo = (MyNewGridView) view.findViewById(R.id.gv_items_two);
        titleOne = (TextView) view.findViewById(R.id.tv_title_one);
        titleTwo = (TextView) view.findViewById(R.id.tv_title_two);
    }

    private void initEvent() {
        adapterOne.setmItemList(itemsOne);
        gridOne.setAdapter(adapterOne);
        adapterTwo.setmItemList(itemsTwo);
        gridTwo.setAdapter(adapterTwo);

        // initEvent only hides headings. onResume is what makes them visible again when a list
        // refills.
        if (itemsOne.size() == 0)
            titleOne.setVisibility(View.GONE);

        if (itemsTwo.size() == 0)
            titleTwo.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.me.personalsetting.BusinessFragment");
        super.onResume();
        // The permission list is reread on each resume so that changes made since the view was
        // built take effect.
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        // Only a non-empty list triggers a rebuild. With a null or empty list, both grids keep
        // their current items, including any earlier removals.
        if(CollectionUtils.isNotEmpty(roleAppPermissionList)){
            // Cleared first because loadItems appends. Without this, every resume would duplicate
            // all the items.
            itemsOne.clear();
            itemsTwo.clear();
            loadItems();
            if(roleAppPermissionList.size() > 0){
                // Stored so that rolePermissions always matches the list that was last applied.
                rolePermissions = roleAppPermissionList;
                hideUnpermittedItems();
            }
            // The lists are handed over again and notifyDataSetChanged is called so the grids
            // redraw with the filtered items.
            adapterOne.setmItemList(itemsOne);
            adapterOne.notifyDataSetChanged();
            adapterTwo.setmItemList(itemsTwo);
            adapterTwo.notifyDataSetChanged();
            // Unlike initEvent, both states are set here, so a heading hidden earlier reappears
            // once its grid has items again.
            if (itemsOne.size() == 0)
                titleOne.setVisibility(View.GONE);
            else
                titleOne.setVisibility(View.VISIBLE);
            if (itemsTwo.size() == 0)
                titleTwo.setVisibility(View.GONE);
            else
                titleTwo.setVisibility(View.VISIBLE);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.me.personalsetting.BusinessFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before the superclass call and ends after it, so the traced span covers
        // the whole creation.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.me.personalsetting.BusinessFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.me.personalsetting.BusinessFragment");
    }
}
