/*
 * The calls the logistics home fragment makes on its controller. They cover loading and refreshing
 * data, grid and text setup, function lists, drawer state, a customer manager, and the
 * role-dependent click handlers for the Tr and Layout cells.
 */
package ue.ykx.logistics_application.controller;

import java.util.List;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.util.SelectCustomerManager;

public interface LogisticalHomeFragmentControllerInterface {
    void showOrdersMessage();

    void refreshData();

    void setGridView();

    void checkTheUsersRole();

    /**
     * In LogisticalHomeFragmentController the stored role decides the target of every Tr and
     * Layout handler, so it has to be set before any of them is called.
     */
    void setUsersRole(EnterpriseUser.Role usersRole);

    EnterpriseUser.Role getUsersRole();

    void setTextViewTextByUsersRole();

    void getFunctionsFromDatabase();

    List<FunctionBean> getFunctions();

    void setFunctions(List<FunctionBean> functions);

    void showFunctions();

    LogisticalHomeFragmentViewModelInterface getViewModel();

    void setDrawableViewIsOpen(boolean isOpen);

    void refreshFunctionsData();

    void refreshFunctionMenusData();

    void processTrL1ClickableEvent();

    void processTrR1ClickableEvent();

    void processTrL2ClickableEvent();

    void processTrR2ClickableEvent();

    void setSelectCustomerManager(SelectCustomerManager selectCustomerManager);

    SelectCustomerManager getmSelectCustomerManager();

    void processLayoutL1L();

    void processLayoutL1R();

    void processLayoutL2L();

    void processLayoutL2R();

}
