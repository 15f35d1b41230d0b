/*
 * Routes main-screen requests from the view to a model that switches fragments and watches the
 * home fragment's function menu. The constructor builds a LogisticalMianActivityModelA and hands
 * it both the view and this controller, so the model and the controller refer to each other. The
 * home fragment's view model is read from the view, not from the model.
 */
package ue.ykx.logistics_application.controller;

import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.logistics_application.model.LogisticalMainActivityModelInterface;
import ue.ykx.logistics_application.model.LogisticalMianActivityModelA;
import ue.ykx.logistics_application.view.LogisticalMainActivityInterFace;

public class LogisticalMainActivityController implements LogisticalMainActivityControllerInterface{
    LogisticalMainActivityInterFace view;
    BaseActivity activity;
    LogisticalMainActivityModelInterface model;

    public LogisticalMainActivityController(BaseActivity activity,LogisticalMainActivityInterFace view){
        this.activity = activity;
        this.view = view;
        // The model is created here, after both fields are set, and no setter replaces it, so
        // every call below reaches this one instance.
        this.model = new LogisticalMianActivityModelA(view,this);
    }

    @Override
    public void setTitle() {

    }

    //切换显示不同的Fragment
    @Override
    public void replaceFragment(int indexFragment) {
        model.closeHomeFragmentDrawableView();//每次切换Fragment都要检测HomeFragment中的  功能菜单是否显示状态，否的话  关闭
        // indexFragment goes to the model without any range check; the model decides which index
        // values are valid.
        model.replaceFragment(indexFragment);
    }

    //首次  显示Fragment
    @Override
    public void showDefaultFragment() {
        model.setDefaultFragment();
    }

    //检查  HomeFragment  中的功能菜单是否正在显示中
    @Override
    public void checkHomeFragmentFunctionsMenuIsShowingOrNot() {
        model.checkHomeFragmentFunctionsMenuIsShowingOrNot();
    }

    //返回  HomeFragmentViewModel
    @Override
    public LogisticalHomeFragmentViewModelInterface getHomeFragmentViewModel() {
        return view.getHomeFragmentViewModel();
    }
}
