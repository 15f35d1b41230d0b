/*
 * Controls a fragment of nine numbered items, 00 to 08, whose texts depend on the user's role.
 * Click handling for each item goes to a model, and role-dependent text goes to a separate view
 * model; both are given this controller and the view. The role is kept in usersRole.
 * checkUsersRole asks the model for it, setUsersRole stores it, and
 * setViewStyleAndViewInformationByUsersRole passes the stored value to the view model. The last of
 * these therefore passes null until setUsersRole has run.
 */
package ue.ykx.logistics_application.controller;

import ue.core.bas.entity.EnterpriseUser;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalOtherFragmentModel;
import ue.ykx.logistics_application.model.LogisticalOtherFragmentModelInterface;
import ue.ykx.logistics_application.model.LogisticalOtherFragmentViewModel;
import ue.ykx.logistics_application.view.LogisticalOtherFragmentInterface;

public class LogisticalOtherFragmentController implements LogisticalOtherFragmentControllerInterface {

    /**
     * Written only by setUsersRole and read by the view-text update and by getmRole.
     */
    private EnterpriseUser.Role usersRole;
    LogisticalOtherFragmentModelInterface model;

    private BaseActivity activity;
    private LogisticalOtherFragmentInterface view;

    private final LogisticalOtherFragmentViewModel viewModel;

    public LogisticalOtherFragmentController(BaseActivity activity, LogisticalOtherFragmentInterface view) {
        this.activity = activity;
        this.view = view;

        // Both collaborators are built while this constructor is still running and hold a
        // reference back to this controller.
        model = new LogisticalOtherFragmentModel(this.activity, this, this.view);
        viewModel = new LogisticalOtherFragmentViewModel(this.activity, this, this.view);
    }

    @Override
    public void setItemStyleAndInformationByUsersRole(EnterpriseUser.Role usersRole) {

    }

    @Override
    public void processItem_00OnClickEvent() {
        model.processItem_00OnClickEvent();
    }

    @Override
    public void processItem_01OnClickEvent() {
        model.processItem_01OnClickEvent();
    }

    @Override
    public void processItem_02OnClickEvent() {
        model.processItem_02OnClickEvent();
    }

    @Override
    public void processItem_03OnClickEvent() {
        model.processItem_03OnClickEvent();
    }

    @Override
    public void processItem_04OnClickEvent() {
        // Item 04 is routed to the model's stprocessItem_04OnClickEventrtFee, not to a method
        // following the processItem_NN pattern.
        model.stprocessItem_04OnClickEventrtFee();
    }

    @Override
    public void processItem_05OnClickEvent() {
        model.processItem_05OnClickEvent();
    }

    @Override
    public void processItem_06OnClickEvent() {
        model.processItem_06OnClickEvent();
    }

    @Override
    public void processItem_07OnClickEvent() {
        model.processItem_07OnClickEvent();
    }

    @Override
    public void processItem_08OnClickEvent() {
        model.processItem_08OnClickEvent();
    }

    @Override
    public void checkUsersRole() {
        // Any value model.getUsersRole returns is discarded here. The stored role changes only
        // through setUsersRole.
        model.getUsersRole();
    }

    @Override
    public void setViewStyleAndViewInformationByUsersRole() {
        // Uses the stored field rather than a parameter; passes null if no role has been set yet.
        viewModel.setItemTextByUsersRole(usersRole);
    }

    @Override
    public void setUsersRole(EnterpriseUser.Role usersRole) {
        this.usersRole = usersRole;
    }

    /**
     * Not declared by the interface, so callers need the concrete type. Returns null before the
     * first setUsersRole.
     */
    public EnterpriseUser.Role getmRole() {
        return usersRole;
    }
}
