/*
 * Backs a grid of home-screen function tiles: it keeps the enabled FunctionBean entries plus a
 * trailing "more" tile, inflates one view per entry, and maps a tile tap to a screen launch or
 * action by matching the bean's display name. Long-pressing any tile except the "more" tile
 * toggles an editing state that shows that tile's delete button, and tapping that button disables
 * the function, persists the change through FunctionDbDao and redraws the grid. initData must run
 * before the grid is drawn, because it fills the list and creates the customer picker that two tap
 * cases use. The sync tile runs a data sync, then reloads role permissions and asks the host to
 * refresh through RefreshView.
 */
package ue.ykx.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.me.SettingActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.other.FreeClockActivity;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.carsalesdaily.VisitSalesDailyActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.report.CustomerAnalysisActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.RankingActivity;
import ue.ykx.report.ReceiptCollectReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.HomeSalesmanFragmentUtils;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

public class HomeSalesmanFragmentGrideViewAdapter extends BaseAdapter {
    /**
     * Used as the context for every launch and task, through its own startActivity helpers, and it
     * also receives the cancel-edit hook each time a tile is bound.
     */
    private  final MainActivity activity;
    /**
     * Backing list for the grid; after initData or refreshDatas its last element is always
     * moreFunctionBean, and the delete handler removes entries from it directly.
     */
    private List<FunctionBean> usingFunctions = new ArrayList<>();
    private ReturnEditingFunctionState editingStateListener;
    private SelectCustomerManager selectCustomerManager;
    /**
     * Functions disabled through a delete button since the last tap on the "more" tile; that tap
     * clears it.
     */
    List<FunctionBean> removedFunctions = new ArrayList<>();
    /**
     * True while a tile's delete button is shown; every change made by the long-press or delete
     * handlers is reported to editingStateListener.
     */
    private boolean editing = false;
    /**
     * One shared instance, compared by reference (!=) in the long-press and delete handlers, so
     * the "more" tile can never enter editing or be removed.
     */
    FunctionBean moreFunctionBean = HomeSalesmanFragmentUtils.createBean("更多", R.mipmap.more_function, "more_function", "000", true, 0, "both");
    /**
     * Root view of the tile whose delete button was last shown; it stays set after editing ends,
     * so a later long-press on the same tile re-enters editing without moving it.
     */
    private View editingView = null;
    private GetRemoveFunctions moreFunctionsListener;
    private final RefreshView refreshViewListener;

    /**
     * Lets the host react to a tap on the "more" tile.
     */
    public interface GetRemoveFunctions {
        void getMoreFunctions();
    }

    /**
     * Told the new value of the editing flag after each long-press or delete.
     */
    public interface ReturnEditingFunctionState {
        void isEditingFunctions(boolean editing);
    }

    /**
     * Called after role permissions reload successfully following a sync.
     */
    public interface RefreshView {
        void refreshView();
    }

    public HomeSalesmanFragmentGrideViewAdapter(MainActivity activity, GetRemoveFunctions moreFunctionsListener, RefreshView refreshViewListener) {
        this.activity = activity;
        this.moreFunctionsListener = moreFunctionsListener;
        this.refreshViewListener = refreshViewListener;
    }

    /**
     * Mutates the caller's list (removing the director-only entry for other roles) and appends to
     * usingFunctions without clearing it. Example for a non-director: [A using, 员工排行 using, B not
     * using] gives usingFunctions [A, more].
     */
    public void initData(List<FunctionBean> types) {
        // 只有管理员才可看到的功能
        EnterpriseUser.Role role = PrincipalUtils.getLastRole(activity);
        if (!role.equals(EnterpriseUser.Role.director)) {
            // Iterator.remove is used because removing inside a for-each over the same list would
            // throw ConcurrentModificationException.
            Iterator<FunctionBean> iterator = types.iterator();
            while (iterator.hasNext()){
                if (iterator.next().getName().equals("员工排行")) {
                    iterator.remove();
                }
            }
        }
        for (FunctionBean functionBean : types) {
            if (functionBean.getIsUsing()) {
                usingFunctions.add(functionBean);
            }
        }
        // Appended after filtering so the "more" tile is always the last cell.
        usingFunctions.add(moreFunctionBean);
        // This picker is the one the 销售汇总 and 客户分析 tap cases open.
        selectCustomerManager = new SelectCustomerManager(activity, false);
    }

    /**
     * Unlike initData it replaces the current tiles and notifies the grid, but only for a
     * non-empty list; an empty list leaves the displayed tiles as they are.
     */
    public void refreshDatas(List<FunctionBean> types) {
        // 只有管理员才可看到的功能
        EnterpriseUser.Role role = PrincipalUtils.getLastRole(activity);
        if (!role.equals(EnterpriseUser.Role.director)) {
            Iterator<FunctionBean> iterator = types.iterator();
            while (iterator.hasNext()){
                if (iterator.next().getName().equals("员工排行")) {
                    iterator.remove();
                }
            }
        }
        if (types != null && types.size() > 0) {
            usingFunctions.clear();
            for (FunctionBean functionBean : types) {
                if (functionBean.getIsUsing()) {
                    usingFunctions.add(functionBean);
                }
            }
            usingFunctions.add(moreFunctionBean);
            this.notifyDataSetChanged();
        }
    }

    public void setReturnEditingFunctionState(ReturnEditingFunctionState editingStateListener) {
        this.editingStateListener = editingStateListener;
    }

    @Override
    public int getCount() {
        // Counts the "more" tile too, so after initData the grid has at least one cell.
        return usingFunctions.size() == 0 ? 0 : usingFunctions.size();
    }

    @Override
    public Object getItem(int position) {
        if (null != usingFunctions) {
            return usingFunctions.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when a tile is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new Holder inflates a tile; a recycled convertView gives back the Holder stored in its
        // tag.
        HomeSalesmanFragmentGrideViewAdapter.Holder holder;
        if (convertView == null) {
            holder = new HomeSalesmanFragmentGrideViewAdapter.Holder(parent);
        } else {
            holder = (HomeSalesmanFragmentGrideViewAdapter.Holder) convertView.getTag();
        }
        // Binding runs for every call, so a recycled view gets listeners for its new bean rather
        // than keeping those of its previous position.
        holder.bind(usingFunctions.get(position), position);
        // Every redraw hides the delete button, so notifyDataSetChanged clears any visible delete
        // marker; the editing flag itself is not touched here.
        holder.deleteView.setVisibility(View.GONE);
        return holder.rootView;
    }

    /**
     * One per tile view, stored as the root view's tag so handlers can get from any tile view back
     * to its delete button.
     */
    class Holder {
        private final View rootView;
        private  ImageView deleteView;
        private ImageView iconView;
        private TextView nameText;

        public Holder(ViewGroup parent) {
            rootView = inflateRootView(parent);
            rootView.setTag(this);
        }

        private View inflateRootView(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(YkxApplication.getContext());
            // attachToRoot is false because the grid adds the returned view itself.
            View view = inflater.inflate(R.layout.item_salesman_home_function, parent, false);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tv_icon_name);
            return view;
        }

        /**
         * The icon is resolved by reflection from the bean's image-name string as a field of
         * R.mipmap; an unknown name makes getResId return -1.
         */
        private void bind(final FunctionBean functionBean, final int position) {
            nameText.setText(functionBean.getName());
            int id = getResId(functionBean.getImageResString(), R.mipmap.class);
            iconView.setImageResource(id);
            // Must be assigned before setClickListeners, which attaches the delete handler to this
            // view.
            deleteView = (ImageView) rootView.findViewById(R.id.iv_delete);
            setClickListeners(functionBean);
        }

        /**
         * Reads the Holder from another tile's tag, so it can hide a button this holder does not
         * own.
         */
        private void hideDeleteButton(View view) {
            HomeSalesmanFragmentGrideViewAdapter.Holder holder = (HomeSalesmanFragmentGrideViewAdapter.Holder) view.getTag();
            holder.deleteView.setVisibility(View.GONE);
        }

        /**
         * The listeners capture functionBean, so after a rebind they act on the newly bound bean.
         */
        private void setClickListeners(final FunctionBean functionBean) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Bundle bundle = new Bundle();
                    // Dispatch is by exact display name; a name with no case here does nothing on
                    // tap.
                    switch (functionBean.getName()) {
                        case "自由打卡":
                            activity.startActivity(FreeClockActivity.class);
                            break;
                        case "车销要货":
                            activity.startActivity(MoveOrderListActivity.class);
                            break;
                        case "预订货单":
                            activity.startActivity(OrderGoodsListActivity.class);
                            break;
                        case "销售提成":
                            activity.startActivity(SalesmanSaleCommissionActivity.class);
                            break;
                        case "车销交账":
                            activity.startActivity(SalesmanAccountForListActivity.class);
                            break;
                        case "本车库存":
                            // Only opens when a last warehouse is recorded for the user; otherwise
                            // a toast is shown and nothing starts.
                            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(activity))) {
                                bundle.putString("saleman_id", PrincipalUtils.getId(activity));
                                activity.startActivity(ThisCarInvoicingActivity.class, bundle);
                            } else {
                                ToastUtils.showShort(R.string.toast_selector_my_warehouse);
                            }
                            break;
                        case "拜访计划":
                            activity.startActivity(VisitPlanListActivity.class);
                            break;
                        case "巡店拍照":
                            activity.startActivity(PatrolPhotographActivity.class);
                            break;
                        case "客户费用": {
                            // Built as an explicit Intent so the integer extra "type" can be
                            // passed.
                            Intent intent = new Intent();
                            intent.setClass(activity, FeeManageActivity.class);
                            intent.putExtra("type", 14);
                            activity.startActivity(intent);
                        }
                        break;
                        case "内部费用":
                            activity.startActivity(InsideFeeActivity.class);
                            break;
                        case "收款汇总":
                            activity.startActivity(ReceiptCollectReportActivity.class);
                            break;
                        case "出货汇总":
                            activity.startActivity(SaleCollectActivity.class);
                            break;
                        case "销售汇总":
                            // The picker opens first; GoodsSaleCollectActivity is launched for a
                            // result only after a non-null customer is chosen, carrying its id and
                            // name.
                            selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                                @Override
                                public boolean callback(Customer customer) {
                                    if (customer != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("customer_id", customer.getId());
                                        bundle.putString("customer_name", customer.getName());
                                        activity.startActivityForResult(GoodsSaleCollectActivity.class, bundle);
                                    }
                                    return true;
                                }
                            }, 89);
                            break;
                        case "应收汇总":
                            activity.startActivity(ReceivableCollectReportActivity.class);
                            break;
                        case "客户分析":
                            // Same picker flow as 销售汇总, but with upper-case bundle keys and a
                            // plain launch.
                            selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                                @Override
                                public boolean callback(Customer customer) {
                                    if (customer != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("CUSTOMER_ID", customer.getId());
                                        bundle.putString("CUSTOMER_NAME", customer.getName());
                                        activity.startActivity(CustomerAnalysisActivity.class, bundle);
                                    }
                                    return true;
                                }
                            }, null, 130);
                            break;
                        case "逾期应收": {
                            Bundle bundle1 = new Bundle();
                            // Directors get load_type "salesman"; every other role, including a
                            // null one, gets "customer".
                            if (PrincipalUtils.getLastRole(activity) != null
                                    && EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(activity))) {
                                bundle1.putString("load_type", "salesman");
                            } else {
                                bundle1.putString("load_type", "customer");
                            }
                            activity.startActivityForResult(OverdueAccountsActivity.class, bundle1,
                                    70);
                        }
                        break;
                        case "畅销排行":
                            // The ranking cases all open RankingActivity and differ only in
                            // rank_type, a string resource id; 员工排行 and 业务排行 pass the same id.
                            bundle.putInt("rank_type", R.string.sell_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "员工排行":
                            bundle.putInt("rank_type", R.string.counterman_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "品牌排行":
                            bundle.putInt("rank_type", R.string.brand_ranking);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "客户排行":
                            bundle.putInt("rank_type", R.string.customer_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "业务排行":
                            bundle.putInt("rank_type", R.string.counterman_rank);
                            activity.startActivity(RankingActivity.class, bundle);
                            break;
                        case "车销日报":
                            activity.startActivity(CarSalesDailyActivity.class);
                            break;
                        case "访销日报":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        case "同步数据":
                            // The loading dialog is shown before the sync starts and is dismissed
                            // in the sync callback whatever the status.
                            activity.showLoading(R.string.common_sync_data);
                            activity.updateLoadingMessage(R.string.common_sync_data_slow);
                            synchronizationData();
                            break;
                        case "访销计划":
                            activity.startActivity(VisitSalesDailyActivity.class);
                            break;
                        case "预收款项":
                            activity.startActivity(PreReceiptListActivity.class);
                            break;
                        case "订单收款":
                            activity.startActivity(ReceiptsListActivity.class);
                            break;
                        case "业务设置":
                            activity.startActivity(PersonalSettingActivity.class);
                            break;
                        case "个人设置":
                            activity.startActivity(SettingActivity.class);
                            break;
                        case "更多":
                            // Lets the host open the full function list.
                            moreFunctionsListener.getMoreFunctions();
                            // 清空编辑状态下移除的功能列表
                            removedFunctions.clear();
                            break;
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // 长点击事件
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    // The "more" tile ignores long-press; it is matched by reference.
                    if (functionBean != moreFunctionBean) {
                        // 编辑状态则从编辑状态到点击的下一个item
                        if (editing) {
                            // editing is only set to true together with a non-null editingView, so
                            // this branch has nothing to do.
                            if (editingView == null) {
                            } else if (editingView == v) {
                                deleteView.setVisibility(View.GONE);
                                editing = false;
                            } else {
                                // Long-pressing another tile while editing moves the delete
                                // button: the old tile's is hidden, this one's shown.
                                hideDeleteButton(editingView);
                                deleteView.setVisibility(View.VISIBLE);
                                editingView = v;
                            }
                        } else {
                            // Not editing: each branch shows this tile's button and turns editing
                            // on; the first and last also point editingView at this tile.
                            if (editingView == null) {
                                editingView = v;
                                deleteView.setVisibility(View.VISIBLE);
                                editing = true;
                            } else if (editingView == v) {
                                deleteView.setVisibility(View.VISIBLE);
                                editing = true;
                            } else {
                                editingView = v;
                                deleteView.setVisibility(View.VISIBLE);
                                editing = true;
                            }
                        }

                        if (editingStateListener != null) {
                            editingStateListener.isEditingFunctions(editing);
                        }
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    // Returning true consumes the long-press so a normal tap does not fire after
                    // it.
                    return true;
                }
            });

            // 删除按钮的点击事件
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Order: drop from the grid list, mark the bean unused, persist it, leave
                    // editing, record it and redraw.
                    if (functionBean != moreFunctionBean) {
                        usingFunctions.remove(functionBean);
                        functionBean.setIsUsing(false);
                        FunctionDbDao.refreshSingleFunction(functionBean);
                        deleteView.setVisibility(View.INVISIBLE);
                        editing = false;
                        // The contains check keeps the list free of duplicates if the same bean is
                        // removed twice before "more" clears it.
                        if (!removedFunctions.contains(functionBean)) {
                            removedFunctions.add(functionBean);
                        }
                        if (editingStateListener != null) {
                            editingStateListener.isEditingFunctions(editing);
                        }
                        notifyDataSetChanged();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // 取消编辑时隐藏删除按钮并退出编辑状态
            activity.setCancelEditFunctions(new MainActivity.CancelEditFunctions() {
                @Override
                public void cancel() {
                    // Relies on editingView carrying a Holder in its tag.
                    Holder holder = (Holder) editingView.getTag();
                    holder.deleteView.setVisibility(View.GONE);
                    editing = false;
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * 同步数据
         */
        public void synchronizationData() {
            // Syncs the image fields of the three named tables together with the frequent-table
            // set.
            final SyncAsyncTask syncAsyncTask = new SyncAsyncTask(
                    activity,
                    TableFieldConfiguration.getImageFileFields("biz_order", "bas_inspection_image_dtl", "bas_image"),
                    TableFieldConfiguration.FREQUENT_TABLES
            );
            syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
                @Override
                public void action(AsyncTaskResult result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // Only a successful sync reloads the unit price scale and goes on to
                            // reload role permissions.
                            FieldLengthLimit.loadUnitPriceScale(activity);
                            loadRolePermissions();
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.toast_sync_fail));
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            // 没有连接服务器
                            ToastUtils.showShort(activity.getString(R.string.toast_network_error));
                            break;
                        case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.dialog_login_by_lose_efficacy));
                            break;
                        default:
                            break;
                    }
                    // Runs right after the permission task is started, so the dialog closes before
                    // permissions arrive.
                    activity.dismissLoading();
                }
            });
            syncAsyncTask.execute();
        }

        /**
         * 加载权限
         */
        private void loadRolePermissions() {
            // Loads permissions for the user's last role.
            LoadRoleAppPermissionListAsyncTask task = new LoadRoleAppPermissionListAsyncTask(activity, PrincipalUtils.getLastRole(activity));
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {
                @Override
                public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
                    // A null result is ignored, so neither a refresh nor a toast happens.
                    if (result == null) return;
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            List<RoleAppPermission> roleAppPermissions = result.getRoleAppPermissions();
                            // The stored permission list is replaced only when one came back; the
                            // host refresh and success toast happen either way.
                            if (roleAppPermissions != null) {
                                PrincipalUtils.setRoleAppPermissionList(roleAppPermissions);
                            }
                            refreshViewListener.refreshView();
                            ToastUtils.showShort(R.string.sync_success);
                            break;
                        }
                        case AsyncTaskResult.ERROR:
                            // Every non-success status shows the same failure toast.
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;
                        default:
                            ToastUtils.showLocation("获取禁用列表失败");
                            break;
                    }
                }
            });
            task.execute();
        }

        /**
         * Returns the static int held by the named field, e.g. "more_function" gives the value of
         * R.mipmap.more_function; any exception, such as a missing or null name, is printed and -1
         * is returned.
         */
        public int getResId(String imageName, Class<?> imgType) {
            int resId = -1;
            try {
                Field field = imgType.getDeclaredField(imageName);
                // For a static field the object argument to getInt is ignored, so passing the
                // Field itself works.
                resId = field.getInt(field);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resId;
        }
    }
}
