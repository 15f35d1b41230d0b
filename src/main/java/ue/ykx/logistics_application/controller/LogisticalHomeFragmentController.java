/*
 * Controls the logistics home fragment by spreading its work over three models built in the
 * constructor. LogisticalHomeFragmentModel handles order messages, refresh, the grid view and
 * showing functions. LogisticalHomeFragmentGeneralMethodModel handles role checking, function data
 * and the order and inventory screens. LogisticalHomeFragmentViewModel sets the eight summary
 * texts and the drawer flag. The controller holds the user's role, the function list, the drawer
 * state and a customer manager. Each click handler picks its target by role, so the role must be
 * set before any click is handled.
 */
package ue.ykx.logistics_application.controller;

import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.logistics_application.model.HomeLogisticsFragmentModelInterface;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentGeneralMethodModel;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentModel;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModel;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.logistics_application.view.LogisticalHomeFragmentInterface;
import ue.ykx.util.SelectCustomerManager;

public class LogisticalHomeFragmentController implements LogisticalHomeFragmentControllerInterface {

    BaseActivity baseActivity;
    public LogisticalHomeFragmentInterface homeFragment;
    HomeLogisticsFragmentModelInterface fragmentModel;
    private final LogisticalHomeFragmentViewModelInterface viewModel;
    private final LogisticalHomeFragmentGeneralMethodModel generalMethodModel;

    private EnterpriseUser.Role usersRole;
    private List<FunctionBean> functions;
    private boolean drawableViewIsOpen;
    private SelectCustomerManager selectCustomerManager;

    /**
     * Every model receives this controller and the fragment, so the role, function list and
     * customer manager stored here are reachable from each of them.
     */
    public LogisticalHomeFragmentController(BaseActivity baseActivity,LogisticalHomeFragmentInterface homeFragment){
        this.baseActivity = baseActivity;
        this.homeFragment = homeFragment;
        fragmentModel = new LogisticalHomeFragmentModel(baseActivity,this,homeFragment);
        generalMethodModel = new LogisticalHomeFragmentGeneralMethodModel(baseActivity,this,homeFragment);
        viewModel = new LogisticalHomeFragmentViewModel(baseActivity,this,homeFragment);
    }

    @Override
    public void showOrdersMessage() {
        fragmentModel.getOrdersMessage();
    }

    @Override
    public void refreshData() {
        fragmentModel.refreshData();
    }

    /**
     * Installs the grid adapter first, then the item click and long-click listeners.
     */
    @Override
    public void setGridView() {
        fragmentModel.setGridViewAdapter();
        fragmentModel.setGridViewOnItemClickListener();
        fragmentModel.setGridViewOnItemLongClickListener();
    }

    /**
     * Forwards to checkTheUsersStatus on the general model; whatever sets the role goes through
     * setUsersRole.
     */
    @Override
    public void checkTheUsersRole() {
        generalMethodModel.checkTheUsersStatus();
    }

    @Override
    public void setUsersRole(EnterpriseUser.Role role) {
        usersRole = role;
    }

    @Override
    public EnterpriseUser.Role getUsersRole() {
        return usersRole;
    }

    /**
     * Sets all eight left/right texts of rows one to four in one pass.
     */
    @Override
    public void setTextViewTextByUsersRole() {
        viewModel.setTextLeftOneText();
        viewModel.setTextRightOneText();
        viewModel.setTextLeftTwoText();
        viewModel.setTextRightTwoText();
        viewModel.setTextLeftThreeText();
        viewModel.setTextRightThreeText();
        viewModel.setTextLeftFourText();
        viewModel.setTextRightFourText();
    }

    @Override
    public void getFunctionsFromDatabase() {
        generalMethodModel.getFunctionsDataFromDatabase();
    }

    @Override
    public List<FunctionBean> getFunctions() {
        return this.functions;
    }

    @Override
    public void setFunctions(List<FunctionBean> functions) {
        this.functions = functions;
    }

    @Override
    public void showFunctions() {
        fragmentModel.showFunctions();
    }

    @Override
    public LogisticalHomeFragmentViewModelInterface getViewModel() {
        return viewModel;
    }

    /**
     * Stores the drawer state and also passes it to the view model, so both keep the same value.
     */
    @Override
    public void setDrawableViewIsOpen(boolean isOpen) {
        this.drawableViewIsOpen = isOpen;
        viewModel.setDrawableViewIsOpen(this.drawableViewIsOpen);
    }

    /**
     * Reloads function data first and then shows it, so the grid displays the freshly loaded list;
     * swapping the two calls would show the old list.
     */
    @Override
    public void refreshFunctionsData() {
        generalMethodModel.getFunctionsDataFromDatabase();
        fragmentModel.showFunctions();
    }

    @Override
    public void refreshFunctionMenusData() {
        generalMethodModel.refreshFunctionMenusData();
    }

    /**
     * Switching on a null role throws NullPointerException, so setUsersRole must have stored a
     * role before any of these handlers run. Roles other than whKeeper and shipper match no case
     * and do nothing.
     */
    @Override
    public void processTrL1ClickableEvent() {
        switch (usersRole) {
            case whKeeper:
                generalMethodModel.showDaiRuKuDingDan();
                break;
            case shipper:
                generalMethodModel.showDaiQianShouOrder();
                break;
        }
    }

    @Override
    public void processTrR1ClickableEvent() {
        switch (usersRole) {
            case whKeeper:
                generalMethodModel.showDaiFaHuoDingDan();
                break;
            case shipper:
                generalMethodModel.showDaiShouKuanDingDan();
                break;
        }
    }

    @Override
    public void processTrL2ClickableEvent() {
        switch (usersRole) {
            case whKeeper:
                generalMethodModel.showDaiQueRenDiaoBo();
                break;
            case shipper:
                generalMethodModel.showDaiQueRenTuiDan();
                break;
        }
    }

    /**
     * showDaiQueRenTuiDan is reached from this cell for whKeeper and from the L2 cell for shipper.
     */
    @Override
    public void processTrR2ClickableEvent() {
        switch (usersRole) {
            case whKeeper:
                generalMethodModel.showDaiQueRenTuiDan();
                break;
            case shipper:
                generalMethodModel.showYiLingYongQianDan();
                break;
        }
    }

    @Override
    public void setSelectCustomerManager(SelectCustomerManager selectCustomerManager) {
        this.selectCustomerManager = selectCustomerManager;
    }

    @Override
    public SelectCustomerManager getmSelectCustomerManager() {
        return selectCustomerManager;
    }

    /**
     * The four layout cells open inventory screens (incoming, shipments, allot, return) for
     * whKeeper and today's figures (JinRiSongHuo, JinRiQianShou, JinRiShouKuan, JinRiTiCheng) for
     * shipper.
     */
    @Override
    public void processLayoutL1L() {
        switch (usersRole) {
            case whKeeper:
                generalMethodModel.showInventory_incoming();
                break;
            case shipper:
                generalMethodModel.showJinRiSongHuo();
                break;
        }
    }

    @Override
    public void processLayoutL1R() {
        switch (usersRole) {
            case whKeeper:
                generalMethodModel.showInventory_shipments();
                break;
            case shipper:
                generalMethodModel.showJinRiQianShou();
                break;
        }
    }

    @Override
    public void processLayoutL2L() {
        switch (usersRole) {
            case whKeeper:
                generalMethodModel.showInventory_allot();
                break;
            case shipper:
                generalMethodModel.showJinRiShouKuan();
                break;
        }
    }

    @Override
    public void processLayoutL2R() {
        switch (usersRole) {
            case whKeeper:
                generalMethodModel.showInventory_return();
                break;
            case shipper:
                generalMethodModel.showJinRiTiCheng();
                break;
        }
    }
}
