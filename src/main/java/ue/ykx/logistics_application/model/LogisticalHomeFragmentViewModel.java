/*
 * Turns the current user's role into the eight labels of the logistics home screen and keeps a
 * flag for whether its drawer is open. Each label method asks the controller for the role, picks
 * the shipper or warehouse-keeper string and pushes it to the view. For any other role, that label
 * is left untouched. Drawer hiding and the function refresh are passed on to the view and the
 * controller. The open flag is only stored here, so whoever opens or closes the drawer has to keep
 * it current through setDrawableViewIsOpen.
 */
package ue.ykx.logistics_application.model;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalHomeFragmentInterface;

/**
 * 物流版首页Fragment ViewModel层的实现类
 */
public class LogisticalHomeFragmentViewModel implements LogisticalHomeFragmentViewModelInterface {
    /**
     * Read through getDrawableViewIsShowing, which the main activity model checks on a back press
     * and when it closes the home drawer.
     */
    private boolean drawableViewIsOpen;
    BaseActivity activity;
    LogisticalHomeFragmentControllerInterface mController;
    LogisticalHomeFragmentInterface view;

    public LogisticalHomeFragmentViewModel(BaseActivity activity, LogisticalHomeFragmentControllerInterface controller, LogisticalHomeFragmentInterface view) {
        this.activity = activity;
        this.mController = controller;
        this.view = view;
    }

    @Override
    public void setTextLeftOneText() {
        // 对比用户的角色
        EnterpriseUser.Role role = mController.getUsersRole();
        String str = "";
        switch (role) {
            case shipper:
                str = "今日送货";
                break;
            case whKeeper:
                str = "今日入库";
                break;
            // Roles other than shipper and whKeeper return before the view call, so the label
            // keeps whatever text it already had.
            default:
                return;
        }
        view.setTextLeftOneText(str);
    }

    @Override
    public void setTextRightOneText() {
        // 对比用户的角色
        EnterpriseUser.Role role = mController.getUsersRole();
        String str = "";
        switch (role) {
            case shipper:
                // 配送员：今日签收
                str = "今日签收";
                break;
            case whKeeper:
                // 仓管员：今日发货
                str = "今日发货";
                break;
            default:
                return;
        }
        view.setTextRightOneText(str);
    }

    @Override
    public void setTextLeftTwoText() {
        // 对比用户的角色
        EnterpriseUser.Role role = mController.getUsersRole();
        String str = "";
        switch (role) {
            case shipper:
                // 配送员：今日收款
                str = "今日收款";
                break;
            case whKeeper:
                // 仓管员：今日调拨
                str = "今日调拨";
                break;
            default:
                return;
        }
        view.setTextLeftTwoText(str);
    }

    @Override
    public void setTextRightTwoText() {
        // 对比用户的角色
        EnterpriseUser.Role role = mController.getUsersRole();
        String str = "";
        switch (role) {
            case shipper:
                // 配送员：今日提成
                str = "今日提成";
                break;
            case whKeeper:
                // 仓管员：今日退货
                str = "今日退货";
                break;
            default:
                return;
        }
        view.setTextRightTwoText(str);
    }

    @Override
    public void setTextLeftThreeText() {
        // 对比用户的角色
        EnterpriseUser.Role role = mController.getUsersRole();
        String str = "";
        switch (role) {
            case shipper:
                // 配送员：待签收订单
                str = "待签收订单";
                break;
            case whKeeper:
                // 仓管员：待入库订单
                str = "待入库订单";
                break;
            default:
                return;
        }
        view.setTextLeftThreeText(str);
    }

    @Override
    public void setTextRightThreeText() {
        // 对比用户的角色
        EnterpriseUser.Role role = mController.getUsersRole();
        String str = "";
        switch (role) {
            case shipper:
                // 配送员：待收款订单
                str = "待收款订单";
                break;
            case whKeeper:
                // 仓管员：待发货订单
                str = "待发货订单";
                break;
            default:
                return;
        }
        view.setTextRightThreeText(str);
    }

    @Override
    public void setTextLeftFourText() {
        // 对比用户的角色
        EnterpriseUser.Role role = mController.getUsersRole();
        String str = "";
        switch (role) {
            case shipper:
                // 配送员：待确认退单
                str = "待确认退单";
                break;
            case whKeeper:
                // 仓管员：待确认调拨
                str = "待确认调拨";
                break;
            default:
                return;
        }
        view.setTextLeftFourText(str);
    }

    @Override
    public void setTextRightFourText() {
        // 对比用户的角色
        EnterpriseUser.Role role = mController.getUsersRole();
        String str = "";
        switch (role) {
            case shipper:
                // 配送员：已领用欠单
                str = "已领用欠单";
                break;
            case whKeeper:
                // 仓管员：待确认退单
                str = "待确认退单";
                break;
            default:
                return;
        }
        view.setTextRightFourText(str);
    }

    @Override
    public void hideDrawableView() {
        // Only the view is told to hide; drawableViewIsOpen stays as it was until
        // setDrawableViewIsOpen is called.
        view.hideDrawableView();
    }

    @Override
    public void setDrawableViewIsOpen(boolean open) {
        this.drawableViewIsOpen = open;
    }

    @Override
    public boolean getDrawableViewIsShowing() {
        // Returns the stored flag, not a state read back from the view.
        return drawableViewIsOpen;
    }

    @Override
    public void refreshFunctionsData() {
        // When the back key closes an open drawer, the main activity model calls this just before
        // hideDrawableView.
        mController.refreshFunctionsData();
    }
}
