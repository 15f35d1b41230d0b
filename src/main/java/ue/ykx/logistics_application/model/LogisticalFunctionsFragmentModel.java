/*
 * Builds the logistics function grid for the user's last role, which is either warehouse keeper or
 * shipper. getFunctions reads that role's function list from FunctionDbDao; if the stored list is
 * null or empty, it creates the default items, saves them and uses them instead. It then drops
 * every function whose code appears in the principal's RoleAppPermission list. The adapter, the
 * item click listener and each row's toggle all index into the shared functionList by position, so
 * the list must be loaded before rows are drawn or clicked. A toggle flips one FunctionBean's
 * in-use flag and writes just that bean back for the role. showFunctions only works after
 * setListViewAdapter has created the adapter.
 */
package ue.ykx.logistics_application.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalFunctionsFragmentInterface;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.util.HomeSalesmanFragmentUtils;
import ue.ykx.util.ToastUtils;

public class LogisticalFunctionsFragmentModel {

    private BaseActivity activity;

    private final LayoutInflater inflater;

    /**
     * Shared by the adapter, the click listener and the row toggles, all of which use adapter
     * positions as indexes. getFunctions replaces it as a whole, so the grid must be notified
     * afterwards through showFunctions.
     */
    List<FunctionBean> functionList = new ArrayList<FunctionBean>();

    private LogisticalFunctionsFragmentInterface view;

    private BaseAdapter adapter;

    /**
     * Read once when the object is built. A role change after construction is not seen by this
     * instance's loading or saving.
     */
    private final EnterpriseUser.Role userRole;

    private LogisticalFunctionsFragmentControllerInterface mController;


    public LogisticalFunctionsFragmentModel(BaseActivity activity, LogisticalFunctionsFragmentControllerInterface areaSalesmanMoreActivityController, LogisticalFunctionsFragmentInterface view) {
        this.activity = activity;
        this.view = view;
        this.mController = areaSalesmanMoreActivityController;
        this.inflater = activity.getLayoutInflater();

        // Taken from the activity's last role, which decides both the stored list that is read and
        // which DAO refresh method a toggle calls.
        userRole = PrincipalUtils.getLastRole(activity);
    }

    /**
     * Loads the list for userRole, falls back to defaults, then filters the list in place through
     * removeUnauthorizedFunctions. The filter removes entries from the same list object the DAO or
     * the defaults helper returned.
     */
    public void getFunctions() {
        List<FunctionBean> logisticalRoleFunctions = null;
        switch (userRole) {
            case whKeeper:
                logisticalRoleFunctions = FunctionDbDao.getLogisticalWhKeeperFunctions("logistical_whkeeper");
                // A missing or empty stored list is replaced by the role's defaults, which are
                // also saved, so the next call reads them from the database.
                if (logisticalRoleFunctions == null || logisticalRoleFunctions.size() == 0) {
                    logisticalRoleFunctions = HomeSalesmanFragmentUtils.createWhKeeperLogisticsItems();
                    FunctionDbDao.saveWhkeeperFunctions(logisticalRoleFunctions);
                }
                break;
            case shipper:
                logisticalRoleFunctions = FunctionDbDao.getLogisticalShipperFunctions("logistical_shipper");
                if (logisticalRoleFunctions == null || logisticalRoleFunctions.size() == 0) {
                    logisticalRoleFunctions = HomeSalesmanFragmentUtils.createShipperLogisticsItems();
                    FunctionDbDao.saveShipperFunctions(logisticalRoleFunctions);
                }
                break;
        }
        functionList = logisticalRoleFunctions;
        removeUnauthorizedFunctions();
    }

    /**
     * Walks every RoleAppPermission and removes the function mapped to each code it finds. Codes
     * without a case change nothing, and a null or empty permission list leaves functionList
     * untouched. The mapping works on display names, so each string here must match a FunctionBean
     * name exactly.
     */
    private void removeUnauthorizedFunctions() {
        List<RoleAppPermission> logisticalHomePermission = PrincipalUtils.getRoleAppPermissionList();
        if (logisticalHomePermission != null && logisticalHomePermission.size() > 0) {
            for (RoleAppPermission logisticalPermission : logisticalHomePermission) {
                switch (logisticalPermission.getCode()) {
                    case receipt:
                        removeFunctionByName("订单收款");

                        break;
                    case innerFee:
                        removeFunctionByName("配送费用");

                        break;
                    case inspectionImage:
                        removeFunctionByName("巡店拍照");

                        break;
                    case deliveryDaily:
                        removeFunctionByName("配送日报");

                        break;
                    case deliveryAccounts:
                        removeFunctionByName("配送交账");

                        break;
                    case oweOrderManage:
                        removeFunctionByName("欠单管理");

                        break;
                    case carInoutStock:
                        removeFunctionByName("本车进销存");

                        break;
                    case vehicleScheduling:
                        removeFunctionByName("车辆调度");

                        break;
                    case move:
                        removeFunctionByName("商品调拨");

                        break;
                    case goodsStock:
                        removeFunctionByName("商品库存");

                        break;
                    case availablePeriodStock:
                        removeFunctionByName("效期库存");

                        break;
                    case checkStock:
                        removeFunctionByName("库存盘点");

                        break;
                    case availablePeriodAjust:
                        removeFunctionByName("效期调整");

                        break;
                    case stockWarning:
                        removeFunctionByName("库存预警");

                        break;
                }
            }
        }
    }

    /**
     * Removes every entry whose name equals functionName, not just the first one, using
     * Iterator.remove so the list can change during the walk. For example, [A, 订单收款, B, 订单收款]
     * becomes [A, B]. StringUtils.equals treats a null name as unequal to any non-null
     * functionName.
     */
    private void removeFunctionByName(String functionName) {
        Iterator it = functionList.iterator();
        while (it.hasNext()) {
            FunctionBean functionBean = (FunctionBean) it.next();
            if (StringUtils.equals(functionBean.getName(), functionName)) {
                it.remove();
            }
        }
    }

    /**
     * Dispatches a click by the clicked function's name. Names with no case, such as the other
     * entries in the list, do nothing. The Bundle is built on every click but is filled only by
     * the branches that pass a type.
     */
    public void setListViewOnItemClickListener() {
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The position comes from the adapter over this same list, so the two stay aligned
                // only while functionList has not been replaced without calling showFunctions.
                FunctionBean function = functionList.get(position);
                if (function != null) {
                    Bundle bundle = new Bundle();
                    switch (function.getName()) {
                        case "订单收款":
                            receiveOrdersMoney();
                            break;
                        case "订单签收":
                            ToastUtils.showLong("订单签收待处理");
                            break;
                        case "订单退货":
                            // The type value is a String in every branch. It is stored with
                            // putSerializable here and in the vehicle-scheduling branch, and with
                            // putString for the daily report.
                            bundle.putSerializable("type", "return_order");
                            activity.startActivity(LogisticalOrderActivity.class, bundle);
                            break;
                        case "巡店拍照":
                            takeShopPhoto();
                            break;
                        case "配送交账":
                            showDeliveryHandover();
                            break;
                        case "送货日期":
                            showDeliveryDateInDevelopment();
                            break;
                        case "商品库存":
                            showGoodsStock();
                            break;
                        case "商品调拨":
                            showGoodsAllotPending();
                            break;
                        case "库存盘点":
                            showStockInventory();
                            break;
                        case "效期库存":
                            showAvailablePeriodStock();
                            break;
                        case "效期调整":
                            showValidityAdjustInDevelopment();
                            break;
                        case "配送费用":
                            activity.startActivity(InsideFeeActivity.class);
                            break;
                        case "配送日报":
                            bundle.putString("type", "pei_song_ri_bao");
                            activity.startActivity(LogisticalDailyActivity.class, bundle);
                            break;
                        case "库存预警":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;
                        case "欠单管理":
                            manageQianDan();
                            break;
                        case "商品汇总":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;
                        case "客户汇总":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;
                        case "车辆调度":
                            bundle.putSerializable("type", "che_liang_diao_du");
                            activity.startActivity(LogisticalOrderActivity.class, bundle);
                            break;
                        case "业务设置":
                            activity.startActivity(PersonalSettingActivity.class);
                            break;
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        };
        view.setGirdViewOnItemClickListener(itemClickListener);
    }

    /**
     * getCount treats a null list as empty. getItem and getView index the list directly. Row views
     * are recycled through a Holder kept in each view's tag.
     */
    public void setListViewAdapter() {
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                if (functionList != null) {
                    return functionList.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return functionList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final Holder holder;
                // A new row is inflated only when no view is offered for reuse. Otherwise the
                // Holder is read back from the tag that inflateItemView set, so every recycled
                // view must come from this adapter.
                if (convertView == null) {
                    holder = new Holder();
                    holder.inflateItemView(parent);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                FunctionBean functionBean = functionList.get(position);
                holder.bindData(functionBean);
                // Re-attached on every bind, so a recycled row's toggle acts on its new position
                // rather than the one it was first built for.
                holder.setToggleClickListener(position);
                return holder.itemView;
            }
        };
        view.setGirdViewAdapter(adapter);
    }

    public void receiveOrdersMoney() {
        activity.startActivity(ReceiptsListActivity.class);
    }

    public void takeShopPhoto() {
        activity.startActivity(PatrolPhotographActivity.class);
    }

    private void showDeliveryHandover() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "pei_song_jiao_zhang");
        activity.startActivity(LogisticalOrderActivity.class, bundle);
    }

    private void showDeliveryDateInDevelopment() {
        ToastUtils.showLong("正在开发,敬请期待");
    }

    private void showGoodsAllotPending() {
        ToastUtils.showLong("商品调拨待处理");
    }

    private void showAvailablePeriodStock() {
        activity.startActivity(AvailablePeriodGoodsStockListActivity.class);
    }

    private void showValidityAdjustInDevelopment() {
        ToastUtils.showLong("正在开发,敬请期待");
    }

    /**
     * Caches a row's icon, toggle label and name views so that findViewById runs only once per
     * inflated row.
     */
    class Holder {
        View itemView;
        private ImageView iconView;
        private TextView addFunctionView;
        private TextView nameView;

        void inflateItemView(ViewGroup parent) {
            itemView = inflater.inflate(R.layout.item_select_function, parent, false);
            initView();
            itemView.setTag(this);
        }

        private void initView() {
            iconView = (ImageView) itemView.findViewById(R.id.iv_function_icon);
            addFunctionView = (TextView) itemView.findViewById(R.id.tv_add_function);
            nameView = (TextView) itemView.findViewById(R.id.tv_function_name);
        }

        /**
         * The icon is found by looking up the bean's image string as a field of R.mipmap. If the
         * lookup fails, getResId returns -1 and that value is passed straight to setImageResource.
         * The toggle label reads 启用 when the bean is in use and 禁用 otherwise.
         */
        private void bindData(FunctionBean functionBean) {
            nameView.setText(functionBean.getName());
            int imageResId = getResId(functionBean.getImageResString(), R.mipmap.class);
            iconView.setImageResource(imageResId);
            addFunctionView.setText(functionBean.getIsUsing() ? "启用" : "禁用");
        }

        /**
         * The action depends on the label's current text, not on the bean's flag. Clicking 启用 sets
         * the label to 禁用 and the flag to false, and clicking 禁用 does the reverse, which matches
         * how bindData chose the label.
         */
        private void setToggleClickListener(final int position) {
            addFunctionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    FunctionBean functionBean = functionList.get(position);
                    switch (addFunctionView.getText().toString()) {
                        case "启用":
                            addFunctionView.setText("禁用");
                            functionBean.setIsUsing(false);
                            break;
                        case "禁用":
                            addFunctionView.setText("启用");
                            functionBean.setIsUsing(true);
                            break;
                    }
                    // Only the clicked bean is written back, through the DAO method for the role.
                    // For roles other than whKeeper and shipper, nothing is saved.
                    switch (userRole) {
                        case whKeeper:
                            FunctionDbDao.refreshLogisticalWhKeeperPromotionSinglFunction(functionBean);
                            break;
                        case shipper:
                            FunctionDbDao.refreshLogisticalShipperPromotionSingleFunction(functionBean);
                            break;
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // Resolves a resource id from its field name via reflection, -1 if not found
        public int getResId(String name, Class<?> cls) {
            // For a static field such as an R.mipmap entry, getInt ignores its object argument.
            // Any failure is printed and turned into -1, including a null name or a name that is
            // not a field.
            try {
                Field field = cls.getDeclaredField(name);
                return field.getInt(field);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    private void showGoodsStock() {
        activity.startActivity(GoodsStockListActivity.class);
    }

    private void showStockInventory() {
        activity.startActivity(GoodsStockInventoryListActivity.class);
    }

    public void manageQianDan() {
        activity.startActivity(LogisticalQianDanManageActivity.class);
    }

    public void processBackPress() {
        view.processBackPress();
    }


    /**
     * Throws if setListViewAdapter has not run, because adapter is null until then. It is called
     * after getFunctions to redraw the filtered list.
     */
    public void showFunctions() {
        adapter.notifyDataSetChanged();
    }
}
