package ue.ykx.logistics_application.model;

import ue.ykx.logistics_application.controller.LogisticalMainActivityControllerInterface;
import ue.ykx.logistics_application.view.LogisticalMainActivityInterFace;

/**
 * 物流版主界面Activity Model层的实现类
 */
public class LogisticalMianActivityModelA implements LogisticalMainActivityModelInterface {

    LogisticalMainActivityInterFace view;
    LogisticalMainActivityControllerInterface controller;

    public LogisticalMianActivityModelA(LogisticalMainActivityInterFace view, LogisticalMainActivityControllerInterface controller) {
        this.view = view;
        this.controller = controller;

    }

    @Override
    public void replaceFragment(int bottomId) {
        view.replaceFragmentById(bottomId);
    }

    @Override
    public void setDefaultFragment() {
        view.showDefaultFragment();
    }

    /**
     * The title methods have empty bodies and do nothing when called.
     */
    @Override
    public void initTitle(int bottomId) {

    }

    @Override
    public void setTitle() {

    }

    @Override
    public void showTitle() {

    }

    @Override
    public void hideTitle() {

    }

    /**
     * Back-key handling. An open drawer is refreshed and then hidden instead of leaving the
     * screen, and only a closed drawer passes the press on to the view. When no home ViewModel
     * exists, the press is passed on to the view as well.
     */
    @Override
    public void checkHomeFragmentFunctionsMenuIsShowingOrNot() {
        // 获取物流版首页Fragment的ViewModel
        LogisticalHomeFragmentViewModelInterface logisticalHomeFragmentViewModel = controller.getHomeFragmentViewModel();
        if (logisticalHomeFragmentViewModel != null) {
            if (logisticalHomeFragmentViewModel.getDrawableViewIsShowing()) {
                // Function data is refreshed before hiding, so the list is current when the drawer
                // closes.
                logisticalHomeFragmentViewModel.refreshFunctionsData();
                logisticalHomeFragmentViewModel.hideDrawableView();
            } else {
                view.processOnBackPressed();
            }
        } else {
            view.processOnBackPressed();
        }
    }

    @Override
    public void closeHomeFragmentDrawableView() {
        // 获取物流版首页Fragment的ViewModel
        LogisticalHomeFragmentViewModelInterface logisticalHomeFragmentViewModel = controller.getHomeFragmentViewModel();
        // Hides only when the drawer is flagged open, so a closed drawer is never hidden again.
        if (logisticalHomeFragmentViewModel != null && logisticalHomeFragmentViewModel.getDrawableViewIsShowing()) {
            logisticalHomeFragmentViewModel.hideDrawableView();
        }
    }
}
