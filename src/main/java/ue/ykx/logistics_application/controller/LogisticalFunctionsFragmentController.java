/*
 * Forwards each call from the functions fragment to a LogisticalFunctionsFragmentModel built in
 * the constructor with the activity, this controller and the fragment view. Beyond these
 * references it keeps no state.
 */
package ue.ykx.logistics_application.controller;

import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalFunctionsFragmentModel;
import ue.ykx.logistics_application.view.LogisticalFunctionsFragmentInterface;

public class LogisticalFunctionsFragmentController implements LogisticalFunctionsFragmentControllerInterface {

    BaseActivity baseActivity;
    LogisticalFunctionsFragmentInterface fragmentInterface;
    LogisticalFunctionsFragmentModel model;

    public LogisticalFunctionsFragmentController(BaseActivity baseActivity, LogisticalFunctionsFragmentInterface fragmentInterface) {
        this.baseActivity = baseActivity;
        this.fragmentInterface = fragmentInterface;
        model = new LogisticalFunctionsFragmentModel(baseActivity,this, fragmentInterface);
    }

    @Override
    public void processBackPress() {
        model.processBackPress();
    }

    @Override
    public void getFunctions() {
        model.getFunctions();
    }

    @Override
    public void showFunctions() {
        model.showFunctions();
    }

    @Override
    public void setListViewAdapter() {
        model.setListViewAdapter();
    }

    /**
     * Forwards to the model's setListViewOnItemClickListener, whose name differs from this
     * method's.
     */
    @Override
    public void setOnItemClickListener() {
        model.setListViewOnItemClickListener();
    }
}
