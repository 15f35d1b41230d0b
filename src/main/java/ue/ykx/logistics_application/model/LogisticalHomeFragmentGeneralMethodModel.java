/*
 * Supports the logistics home screen by working out the user's role, building its function
 * shortcuts and opening order lists. checkTheUsersStatus stores the last role in the controller,
 * and getFunctionsDataFromDatabase reads the role back from there, so the first must run before
 * the second. The launchers open LogisticalOrderActivity or InventoryOrderActivity with a "type"
 * extra that picks the list to show. The pending-work launchers use startActivityForResult with
 * Common.FROM_HOME_FRAGMENT, while the today-list launchers use plain startActivity.
 * refreshFunctionMenusData reloads the function grid through the functions fragment's controller.
 */
package ue.ykx.logistics_application.model;

import android.content.Intent;

import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentControllerInterface;
import ue.ykx.logistics_application.view.InventoryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalHomeFragmentInterface;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.util.Common;
import ue.ykx.util.HomeSalesmanFragmentUtils;

public class LogisticalHomeFragmentGeneralMethodModel {

    BaseActivity activity;
    LogisticalHomeFragmentControllerInterface mController;
    LogisticalHomeFragmentInterface homeView;

    private EnterpriseUser.Role currentRole;

    public LogisticalHomeFragmentGeneralMethodModel(BaseActivity activity, LogisticalHomeFragmentControllerInterface mController, LogisticalHomeFragmentInterface homeView) {
        this.activity = activity;
        this.mController = mController;
        this.homeView = homeView;
    }

    /**
     * 获取当前用户的角色，根据其角色展示相对应的信息或数据
     */
    public void checkTheUsersStatus() {
        // Only this method writes currentRole. The controller keeps the copy that the other
        // methods read.
        currentRole = PrincipalUtils.getLastRole(activity);
        mController.setUsersRole(currentRole);
    }

    /**
     * 根据用户的角色获取相对应的数据库数据
     */
    public void getFunctionsDataFromDatabase() {
        // Depends on checkTheUsersStatus having already stored a role in the controller.
        EnterpriseUser.Role role = mController.getUsersRole();
        List<FunctionBean> logisticsFunctionData = null;
        switch (role) {
            case whKeeper:
                logisticsFunctionData = FunctionDbDao.getLogisticalWhKeeperFunctions("logistical_whkeeper");
                // Same fallback as the functions fragment: a null or empty stored list is replaced
                // by the saved defaults for the role.
                if (logisticsFunctionData == null || logisticsFunctionData.size() == 0) {
                    logisticsFunctionData = HomeSalesmanFragmentUtils.createWhKeeperLogisticsItems();
                    FunctionDbDao.saveWhkeeperFunctions(logisticsFunctionData);
                }
                break;
            case shipper:
                logisticsFunctionData = FunctionDbDao.getLogisticalShipperFunctions("logistical_shipper");
                if (logisticsFunctionData == null || logisticsFunctionData.size() == 0) {
                    logisticsFunctionData = HomeSalesmanFragmentUtils.createShipperLogisticsItems();
                    FunctionDbDao.saveShipperFunctions(logisticsFunctionData);
                }
                break;
        }
        // The 更多 entry is appended after any save call, so it is not part of the defaults handed
        // to the save methods. Each call adds it to the freshly loaded list.
        FunctionBean function = HomeSalesmanFragmentUtils.createBean("更多", R.mipmap.more_function,
                                                                     "more_function", "000", true,
                                                                     0, "both");
        logisticsFunctionData.add(function);
        // The controller receives the role's list with 更多 as its last item.
        mController.setFunctions(logisticsFunctionData);
    }


    /**
     * 刷新功能菜单内容
     */
    public void refreshFunctionMenusData() {
        // getFunctions reloads and filters the fragment's list, then showFunctions notifies its
        // adapter, so the fragment's adapter must already be set up.
        LogisticalFunctionsFragmentControllerInterface functionController = homeView.getLogisticalFunctionsFragmentController();
        functionController.getFunctions();
        functionController.showFunctions();
    }

    /**
     * 待签收订单
     */
    public void showDaiQianShouOrder() {
        Intent intent2 = new Intent();
        intent2.setClass(activity, LogisticalOrderActivity.class);
        intent2.putExtra("type", "dai_qian_shou_ding_dan");
        // Every pending-work launcher shares this request code, so on return the request code
        // alone does not show which list was opened. Only the type extra differs between them.
        activity.startActivityForResult(intent2, Common.FROM_HOME_FRAGMENT);
    }

    /**
     * 待收款订单
     */
    public void showDaiShouKuanDingDan() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, LogisticalOrderActivity.class);
        intent1.putExtra("type", "dai_shou_kuan_ding_dan");
        activity.startActivityForResult(intent1, Common.FROM_HOME_FRAGMENT);
    }

    /**
     * 待确认退单
     */
    public void showDaiQueRenTuiDan() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, LogisticalOrderActivity.class);
        intent1.putExtra("type", "dai_que_ren_tui_dan");
        activity.startActivityForResult(intent1, Common.FROM_HOME_FRAGMENT);
    }


    /**
     * 已领用欠单
     */
    public void showYiLingYongQianDan() {
        Intent intent = new Intent();
        intent.setClass(activity, LogisticalOrderActivity.class);
        intent.putExtra("type", "yi_ling_yong_qian_dan");
        activity.startActivityForResult(intent, Common.FROM_HOME_FRAGMENT);
    }

    /**
     * 待入库订单
     */
    public void showDaiRuKuDingDan() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, LogisticalOrderActivity.class);
        intent1.putExtra("type", "dai_ru_ku_ding_dan");
        activity.startActivityForResult(intent1, Common.FROM_HOME_FRAGMENT);
    }


    /**
     * 待发货订单
     */
    public void showDaiFaHuoDingDan() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, LogisticalOrderActivity.class);
        intent1.putExtra("type", "dai_fa_huo_ding_dan");
        activity.startActivityForResult(intent1, Common.FROM_HOME_FRAGMENT);
    }

    /**
     * 待确认调拨
     */
    public void showDaiQueRenDiaoBo() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, LogisticalOrderActivity.class);
        intent1.putExtra("type", "dai_que_ren_diao_bo");
        activity.startActivityForResult(intent1, Common.FROM_HOME_FRAGMENT);
    }


    /**
     * 今日送货单
     */
    public void showJinRiSongHuo() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, LogisticalOrderActivity.class);
        intent1.putExtra("type", "jin_ri_song_huo");
        // Uses startActivity, so no result comes back to the activity for the today lists.
        activity.startActivity(intent1);
    }

    public void showJinRiQianShou() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, LogisticalOrderActivity.class);
        intent1.putExtra("type", "jin_ri_qian_shou");
        activity.startActivity(intent1);
    }

    public void showJinRiShouKuan() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, LogisticalOrderActivity.class);
        intent1.putExtra("type", "jin_ri_shou_Kuan");
        activity.startActivity(intent1);
    }

    public void showJinRiTiCheng() {

    }


    public void showInventory_incoming() {
        Intent intent1 = new Intent();
        // Inventory lists open InventoryOrderActivity instead, with their own set of type values.
        intent1.setClass(activity, InventoryOrderActivity.class);
        intent1.putExtra("type", "jin_ri_ri_ku");
        activity.startActivity(intent1);
    }

    public void showInventory_shipments() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, InventoryOrderActivity.class);
        intent1.putExtra("type", "jin_ri_fa_huo");
        activity.startActivity(intent1);
    }

    public void showInventory_allot() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, InventoryOrderActivity.class);
        intent1.putExtra("type", "jin_ri_diao_bo");
        activity.startActivity(intent1);
    }

    public void showInventory_return() {
        Intent intent1 = new Intent();
        intent1.setClass(activity, InventoryOrderActivity.class);
        intent1.putExtra("type", "jin_ri_tui_huo");
        activity.startActivity(intent1);
    }

}
