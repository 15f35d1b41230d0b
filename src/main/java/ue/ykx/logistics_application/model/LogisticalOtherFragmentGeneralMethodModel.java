/*
 * Keeps the activity, controller and view given to its constructor in package-visible fields, so
 * classes in the same package can reach all three through one object.
 */
package ue.ykx.logistics_application.model;

import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOtherFragmentControllerInterface;
import ue.ykx.logistics_application.view.LogisticalOtherFragmentInterface;

public class LogisticalOtherFragmentGeneralMethodModel {
    LogisticalOtherFragmentInterface view;
    LogisticalOtherFragmentControllerInterface controller;
    BaseActivity activity;

    public LogisticalOtherFragmentGeneralMethodModel(BaseActivity activity, LogisticalOtherFragmentControllerInterface controller, LogisticalOtherFragmentInterface view) {
        this.activity = activity;
        this.controller = controller;
        this.view = view;
    }


}
