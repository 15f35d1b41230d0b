/*
 * Drives the logistics home screen for shipper and warehouse-keeper roles, sitting between a
 * controller that supplies data and a view interface that draws it. getOrdersMessage loads a
 * report in the background, and updateStatistics turns it into role-specific display strings that
 * showAllOrdersMessage pushes to the view. A grid of function tiles comes from the controller and
 * is filtered by in-use flag and role permissions. Each tile click opens an activity or shows a
 * toast, and a long press reveals a delete icon that persists the tile's removal.
 * setGridViewAdapter must run before showFunctions, because showFunctions and removeFunction call
 * notifyDataSetChanged on the adapter it creates.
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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadReportAsyncTask;
import ue.core.report.asynctask.result.LoadReportAsyncTaskResult;
import ue.core.report.vo.ReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalHomeFragmentInterface;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.other.StaffPayActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

public class LogisticalHomeFragmentModel implements HomeLogisticsFragmentModelInterface {
    private BaseActivity activity;
    private LayoutInflater layoutInflater;
    private LogisticalHomeFragmentInterface homeFragment;
    private BaseAdapter gridViewAdapter;
    /**
     * Role captured once in the constructor; removeFunction uses it to choose the database table,
     * while updateStatistics and the move permission re-read the role from PrincipalUtils each
     * time.
     */
    private final EnterpriseUser.Role role;

    /**
     * Tiles shown in the grid, shared by the adapter, the click listener and removeFunction, so
     * positions in all three refer to this same list; null until showFunctions runs.
     */
    private List<FunctionBean> functions;
    private final SelectCustomerManager selectCustomerManager;
    private LogisticalHomeFragmentControllerInterface mController;
    /**
     * 账款信息
     */
    private ReportVo reportVo;

    /**
     * Display-ready texts built by updateStatistics, each a formatted number with a unit suffix;
     * they stay null until the first successful load, so an earlier showAllOrdersMessage passes
     * nulls to the view.
     */
    public String todaySendMoney;
    public String todaySendCount;
    public String todaySignInMoney;
    public String todaySignInCount;
    public String todayReceiveMoney;
    public String todayReceiveCount;
    public String todayTiChengMoney;
    public String todayTiChengCount;
    /**
     * Badge counts without a unit suffix, filled from different report fields depending on the
     * role.
     */
    private String waitingToSignInCount;
    private String waitingToReceiptCount;
    private String waitingToConfirmReturnCount;
    private String alreadyQianHuoCount;

    public LogisticalHomeFragmentModel(BaseActivity activity,
                                       LogisticalHomeFragmentControllerInterface controller,
                                       LogisticalHomeFragmentInterface view) {
        this.activity = activity;
        this.mController = controller;
        this.homeFragment = view;

        this.role = PrincipalUtils.getLastRole(activity);
        layoutInflater = LayoutInflater.from(activity);

        // The same SelectCustomerManager instance is handed to the controller, so both sides share
        // one customer-selection state.
        selectCustomerManager = new SelectCustomerManager(activity, false);
        controller.setSelectCustomerManager(selectCustomerManager);
    }

    @Override
    public void getOrdersMessage() {
        // The loading indicator is dismissed at the end of the callback on every path, including a
        // null result and unknown statuses.
        activity.showLoading();
        LoadReportAsyncTask loadHomeReportAsyncTask = new LoadReportAsyncTask(activity);
        loadHomeReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReportAsyncTaskResult>() {
            @Override
            public void action(LoadReportAsyncTaskResult loadHomeReportAsyncTaskResult) {
                if (loadHomeReportAsyncTaskResult != null) {
                    // Statuses other than the three handled fall through silently, apart from
                    // dismissing the loading indicator.
                    switch (loadHomeReportAsyncTaskResult.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            reportVo = loadHomeReportAsyncTaskResult.getReportVo();
                            updateStatistics();
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong("获取数据失败");
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLong("无法连接网络,请检查网络设置");
                            break;
                    }
                } else {
                    // A null result means no status is available, so a generic failure message
                    // from resources is shown instead.
                    ToastUtils.showShort(
                            AsyncTaskUtils.getMessageString(activity, null,
                                    R.string.loading_fail));
                }
                activity.dismissLoading();
            }
        });
        loadHomeReportAsyncTask.execute();
    }

    /**
     * Maps report fields onto the eight display slots according to the role read at call time,
     * then pushes all of them to the view. A shipper sees shipped, signed, received and commission
     * figures. A warehouse keeper sees purchase, ship, move and return figures in the same slots.
     * For any other role the strings keep their previous values, but they are still redisplayed.
     */
    private void updateStatistics() {
        if (reportVo != null) {
            if (EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(activity))) {
                // Money goes through formatToDecimal and gets the yuan suffix, while counts go
                // through formatToInteger and get the "笔" suffix. For example, a ship count of 3
                // becomes the integer text followed by "笔".
                todaySendMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayShipMoney()) + "元";
                todaySendCount = NumberFormatUtils.formatToInteger(reportVo.getTodayShipNum()) + "笔";
                todaySignInMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodaySignMoney()) + "元";
                todaySignInCount = NumberFormatUtils.formatToInteger(reportVo.getTodaySignNum()) + "笔";
                todayReceiveMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayReceiptMoney()) + "元";
                todayReceiveCount = NumberFormatUtils.formatToInteger(reportVo.getTodayReceiptNum()) + "笔";
                todayTiChengMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayCalculateCommission()) + "元";
                todayTiChengCount = NumberFormatUtils.formatToInteger(reportVo.getMonthCalculateCommission()) + "元";
                waitingToSignInCount = NumberFormatUtils.formatToInteger(reportVo.getUnSignOrderNum());
                waitingToReceiptCount = NumberFormatUtils.formatToInteger(reportVo.getUnReceiptOrderNum());
                waitingToConfirmReturnCount = NumberFormatUtils.formatToInteger(reportVo.getCreatedReturnOrderNum());
                alreadyQianHuoCount = NumberFormatUtils.formatToInteger(reportVo.getOweOrderNum());
            } else if (EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(activity))) {
                todaySendMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayPurchaseMoney()) + "元";
                todaySendCount = NumberFormatUtils.formatToInteger(reportVo.getTodayPurchaseNum()) + "笔";
                todaySignInMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayShipMoney()) + "元";
                todaySignInCount = NumberFormatUtils.formatToInteger(reportVo.getTodayShipNum()) + "笔";
                todayReceiveMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayMoveMoney()) + "元";
                todayReceiveCount = NumberFormatUtils.formatToInteger(reportVo.getTodayMoveNum()) + "笔";
                todayTiChengMoney = NumberFormatUtils.formatToDecimal(reportVo.getTodayReturnMoney()) + "元";
                todayTiChengCount = NumberFormatUtils.formatToInteger(reportVo.getTodayReturnNum()) + "笔";
                waitingToSignInCount = NumberFormatUtils.formatToInteger(reportVo.getUnFinishedPurchase());
                waitingToReceiptCount = NumberFormatUtils.formatToInteger(reportVo.getUnShippedOrderNum());
                waitingToConfirmReturnCount = NumberFormatUtils.formatToInteger(reportVo.getMoveNum());
                alreadyQianHuoCount = NumberFormatUtils.formatToInteger(reportVo.getCreatedReturnOrderNum());
            }
            showAllOrdersMessage();
        }
    }

    @Override
    public void showAllOrdersMessage() {
        // Forwards the cached strings without reformatting, so it can redisplay the last report
        // without a new network call.
        showTodaySend(todaySendMoney, todaySendCount);
        showTodaySignIn(todaySignInMoney, todaySignInCount);
        showTodayReceive(todayReceiveMoney, todayReceiveCount);
        showTodayTiCheng(todayTiChengMoney, todayTiChengCount);
        showWattingToSignIn(waitingToSignInCount);
        showWattingToReceipt(waitingToReceiptCount);
        showWattingToConfirmReturnOrder(waitingToConfirmReturnCount);
        showAlreadyQianHuo(alreadyQianHuoCount);
    }

    @Override
    public void showTodaySend(String todaySendMoney, String todaySendCount) {
        homeFragment.showTodaySend(todaySendMoney, todaySendCount);
    }

    @Override
    public void showTodaySignIn(String todaySignInMoney, String todaySignInCount) {
        homeFragment.showTodaySignIn(todaySignInMoney, todaySignInCount);
    }

    @Override
    public void showTodayReceive(String todayReceiveMoney, String todayReceiveCount) {
        homeFragment.showTodayReceive(todayReceiveMoney, todayReceiveCount);
    }

    @Override
    public void showTodayTiCheng(String todayTiChengMoney, String todayTiChengCount) {
        homeFragment.showTodayTiCheng(todayTiChengMoney, todayTiChengCount);
    }

    @Override
    public void showWattingToSignIn(String waitingToSignInCount) {
        homeFragment.showWattingToSignIn(waitingToSignInCount);
    }

    @Override
    public void showWattingToReceipt(String waitingToReceiptCount) {
        homeFragment.showWattingToReceipt(waitingToReceiptCount);
    }

    @Override
    public void showWattingToConfirmReturnOrder(String wattingToConfirmReturnOrderCount) {
        homeFragment.showWattingToConfirmReturnOrder(wattingToConfirmReturnOrderCount);
    }

    @Override
    public void showAlreadyQianHuo(String alreadyQianHuoCount) {
        homeFragment.showAlreadyQianHuo(alreadyQianHuoCount);
    }

    @Override
    public void receiveOrdersMoney() {
        activity.startActivity(ReceiptsListActivity.class);
    }

    @Override
    public void manageQianDan() {
        activity.startActivity(LogisticalQianDanManageActivity.class);
    }

    @Override
    public void takeShopPhoto() {
        activity.startActivity(PatrolPhotographActivity.class);
    }

    /**
     * Refreshing simply reloads the report; the tile list is untouched.
     */
    @Override
    public void refreshData() {
        getOrdersMessage();
    }

    @Override
    public void setGridViewAdapter() {
        // Anonymous adapter reading the shared functions list directly, so any change to that list
        // must be followed by notifyDataSetChanged to keep the grid in step.
        gridViewAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                // Reports zero tiles before showFunctions has loaded the list.
                if (functions != null) {
                    return functions.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int i) {
                return functions.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(final int i, View convertView, ViewGroup viewGroup) {
                Holder holder;
                // Standard view recycling: a new item view stores its Holder as its tag, and a
                // recycled view retrieves it.
                if (convertView == null) {
                    holder = new Holder();
                    holder.inflateItemView(viewGroup);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.bindFunction(functions.get(i));
                // The delete icon is hidden on every bind, so an icon toggled on one tile does not
                // carry over when its view is recycled for another position.
                holder.deleteView.setVisibility(View.GONE);
                // The listener is rebound each time so that a recycled view deletes the position
                // it now shows.
                holder.setDeleteListener(i);
                return holder.itemView;
            }
        };
        // Hands the adapter to the view; showFunctions and removeFunction need it to exist before
        // they run.
        homeFragment.setGirdViewAdapter(gridViewAdapter);
    }

    @Override
    public void setGridViewOnItemClickListener() {
        AdapterView.OnItemClickListener gridViewOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long n) {
                // Instrumentation enter and exit calls bracket the handler body so the monitoring
                // agent can time the click.
                NBSActionInstrumentation.onItemClickEnter(view, i, this);
                FunctionBean functionBean = functions.get(i);
                if (functionBean != null) {
                    Bundle bundle = new Bundle();
                    // Dispatch is by the tile's display name, so these labels must match the names
                    // stored in FunctionBean exactly; unmatched names do nothing.
                    switch (functionBean.getName()) {
                        case "订单签收":
                            ToastUtils.showLong("订单签收待处理");
                            break;

                        case "订单退货":
                            // The "type" extra selects which mode LogisticalOrderActivity opens
                            // in; the same activity also serves vehicle scheduling and delivery
                            // accounts.
                            bundle.putSerializable("type", "return_order");
                            activity.startActivity(LogisticalOrderActivity.class, bundle);
                            break;

                        case "订单收款":
                            receiveOrdersMoney();
                            break;

                        case "巡店拍照":
                            takeShopPhoto();
                            break;

                        case "配送交账":
                            openDeliveryAccounts();
                            break;

                        case "送货日期":
                            showShipDateInDevelopment();
                            break;

                        // 商品调拨 and 商品返仓 both open the move order list; which of them is visible is
                        // decided in removeUnpermittedFunctions.
                        case "商品调拨":
                            openMoveOrderList();
                            break;

                        case "商品返仓":
                            openMoveOrderList();
                            break;

                        case "商品库存":
                            openGoodsStockList();
                            break;

                        case "效期库存":
                            openAvailablePeriodStockList();
                            break;

                        case "库存预警":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;

                        case "车辆调度":
                            bundle.putSerializable("type", "che_liang_diao_du");
                            activity.startActivity(LogisticalOrderActivity.class, bundle);
                            break;

                        case "效期调整":
                            showAvailablePeriodAdjustInDevelopment();
                            break;

                        case "库存盘点":
                            openStockInventoryList();
                            break;

                        case "欠单管理":
                            manageQianDan();
                            break;

                        case "配送费用":
                            activity.startActivity(InsideFeeActivity.class);
                            break;

                        case "配送日报":
                            bundle.putString("type", "pei_song_ri_bao");
                            activity.startActivity(LogisticalDailyActivity.class, bundle);
                            break;

                        case "商品汇总":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;

                        case "客户汇总":
                            ToastUtils.showLong("正在开发,敬请期待");
                            break;

                        case "业务设置":
                            activity.startActivity(PersonalSettingActivity.class);
                            break;

                        case "更多":
                            // The "更多" tile opens a drawer through the view instead of starting an
                            // activity.
                            homeFragment.showDrawableView();
                            break;

                        case "员工缴款":
                            activity.startActivity(StaffPayActivity.class);
                            break;

                        case "配送提成":
                            activity.startActivity(SalesmanSaleCommissionActivity.class);
                            break;

                        case "本车进销存":
                            // The logged-in user's id is passed so the invoicing screen shows this
                            // salesman's own vehicle.
                            bundle.putString("saleman_id", PrincipalUtils.getId(activity));
                            activity.startActivity(ThisCarInvoicingActivity.class, bundle);
                            break;
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        };
        homeFragment.setGridViewOnItemClickListener(gridViewOnItemClickListener);
    }

    private void openStockInventoryList() {
        activity.startActivity(GoodsStockInventoryListActivity.class);
    }

    private void showAvailablePeriodAdjustInDevelopment() {
        ToastUtils.showLong("正在开发,敬请期待");
    }

    private void openAvailablePeriodStockList() {
        activity.startActivity(AvailablePeriodGoodsStockListActivity.class);
    }

    private void openGoodsStockList() {
        activity.startActivity(GoodsStockListActivity.class);
    }

    private void openMoveOrderList() {
        activity.startActivity(MoveOrderListActivity.class);
    }

    private void showShipDateInDevelopment() {
        ToastUtils.showLong("送货日期正在开发，敬请期待");
    }

    /**
     * Delivery accounts reuses LogisticalOrderActivity with its own "type" value instead of a
     * separate activity.
     */
    private void openDeliveryAccounts() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "pei_song_jiao_zhang");
        activity.startActivity(LogisticalOrderActivity.class, bundle);
    }

    @Override
    public void setGridViewOnItemLongClickListener() {
        // A long press toggles the delete icon on the pressed tile, except on "更多", which can
        // never be removed.
        AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long n) {
                // The pressed view's tag is the Holder set in inflateItemView, so this cast relies
                // on every item view coming from the adapter.
                Holder holder = (Holder) view.getTag();
                if (!((FunctionBean) gridViewAdapter.getItem(i)).getName().equals("更多")) {
                    if (holder.deleteView.getVisibility() == View.VISIBLE) {
                        holder.deleteView.setVisibility(View.GONE);
                    } else {
                        holder.deleteView.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        };
        homeFragment.setGRidViewOnItemLontClickListener(onItemLongClickListener);
    }

    /**
     * Caches the child views of one grid item so getView does not search the layout again on each
     * bind.
     */
    class Holder {
        View itemView;
        private TextView nameView;
        private ImageView iconView;
        private ImageView deleteView;

        void inflateItemView(ViewGroup viewGroup) {
            itemView = layoutInflater.inflate(R.layout.item_salesman_home_function, viewGroup, false);
            // Storing the Holder as the tag lets getView and the long-click listener recover it
            // from the item view alone.
            itemView.setTag(this);
            initView();
        }

        private void initView() {
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
            nameView = (TextView) itemView.findViewById(R.id.tv_icon_name);
        }

        private void bindFunction(FunctionBean functionBean) {
            nameView.setText(functionBean.getName());
            // The icon is resolved by looking up the bean's image string as a field name on
            // R.mipmap.
            int id = getResId(functionBean.getImageResString(), R.mipmap.class);
            iconView.setImageResource(id);
        }

        private void setDeleteListener(final int i) {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Removes the tile at the position bound to this view, then hides the icon so
                    // it is not left showing.
                    removeFunction(i);
                    deleteView.setVisibility(View.GONE);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        /**
         * Reads a static int field by name through reflection; any lookup or access failure is
         * printed and yields -1.
         */
        public int getResId(String variableName, Class<?> c) {
            try {
                Field idField = c.getDeclaredField(variableName);
                return idField.getInt(idField);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Marks the tile as not in use and persists that to the role's table, so showFunctions filters
     * it out next time. It then drops the tile from the in-memory list and refreshes the grid. For
     * roles other than warehouse keeper and shipper nothing is persisted, so the tile returns on
     * the next load.
     */
    private void removeFunction(int i) {
        FunctionBean functionBean = functions.get(i);
        functionBean.setIsUsing(false);

        switch (role){
            case whKeeper:
                FunctionDbDao.refreshLogisticalWhKeeperPromotionSinglFunction(functionBean);
                break;
            case shipper:
                FunctionDbDao.refreshLogisticalShipperPromotionSingleFunction(functionBean);
                break;
        }

        // The database update runs before the list removal because it needs the bean read from
        // position i.
        functions.remove(i);
        gridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFunctions() {
        // Loads a fresh list from the controller on each call, then prunes it in two passes: tiles
        // flagged as not in use, then tiles matched by permission codes.
        functions = mController.getFunctions();
        // isNotEmpty treats null as empty, so a null or empty list skips both pruning and the
        // adapter refresh.
        if (CollectionUtils.isNotEmpty(functions)) {
            Iterator<FunctionBean> iterator = functions.iterator();
            // An iterator is used so elements can be removed while walking the list without a
            // ConcurrentModificationException.
            while (iterator.hasNext()) {
                FunctionBean f = iterator.next();
                if (!f.getIsUsing()) {
                    iterator.remove();
                }
            }
            //remove unpermitted functions
            removeUnpermittedFunctions();
            gridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For each permission code in the current role's list, removes the tile mapped to that code.
     * Codes with no case leave the list unchanged, and a null or empty permission list removes
     * nothing.
     */
    private void removeUnpermittedFunctions() {
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();

        if (roleAppPermissionList != null && roleAppPermissionList.size() > 0) {
            for (final RoleAppPermission roleAppPermission : roleAppPermissionList) {
                switch (roleAppPermission.getCode()) {
                    case receipt:
                        removeFunctionsNamed("订单收款");
                        break;

                    case innerFee:
                        removeFunctionsNamed("配送费用");
                        break;

                    case inspectionImage:
                        removeFunctionsNamed("巡店拍照");
                        break;

                    case deliveryDaily:
                        removeFunctionsNamed("配送日报");
                        break;

                    case deliveryAccounts:
                        removeFunctionsNamed("配送交账");
                        break;

                    case oweOrderManage:
                        removeFunctionsNamed("欠单管理");
                        break;

                    case carInoutStock:
                        removeFunctionsNamed("本车进销存");
                        break;

                    case vehicleScheduling:
                        removeFunctionsNamed("车辆调度");
                        break;
                    case move:
                        // The move code removes a different tile per role, and only under the
                        // logistics-app login authorization: 商品返仓 for a shipper, 商品调拨 for a
                        // warehouse keeper.
                        if (PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(activity))) {
                            removeFunctionsNamed("商品返仓");
                        } else if (PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(activity))) {
                            removeFunctionsNamed("商品调拨");
                        }
                        break;

                    case goodsStock:
                        removeFunctionsNamed("商品库存");
                        break;

                    case availablePeriodStock:
                        removeFunctionsNamed("效期库存");
                        break;

                    case checkStock:
                        removeFunctionsNamed("库存盘点");
                        break;

                    case availablePeriodAjust:
                        removeFunctionsNamed("效期调整");
                        break;

                    case stockWarning:
                        removeFunctionsNamed("库存预警");
                        break;
                }
            }
        }
    }

    /**
     * Removes every tile whose name matches, duplicates included; StringUtils.equals also
     * tolerates null names.
     */
    private void removeFunctionsNamed(String name) {
        Iterator<FunctionBean> iterator = functions.iterator();
        while (iterator.hasNext()) {
            FunctionBean p = iterator.next();
            if (StringUtils.equals(p.getName(), name)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void peiSongRiBao() {

    }
}
