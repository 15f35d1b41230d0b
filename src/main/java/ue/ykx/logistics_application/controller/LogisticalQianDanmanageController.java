/*
 * Implements the owe-order screen controller by forwarding each action to one
 * LogisticalQianDanManageModel. That model is built in the constructor from the activity, the view
 * and this controller. The controller holds the state the model reads and writes back: filter
 * parameters, sort field orders, the screen manager and an order view animation. Two getters fill
 * in defaults. The screen manager is created on first request. The sort orders fall back to
 * LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders when none were set.
 */
package ue.ykx.logistics_application.controller;

import ue.core.biz.asynctask.LoadOweOrderReceiveListAsyncTask;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.model.LogisticalQianDanManageModel;
import ue.ykx.logistics_application.model.LogisticalQianDanManageModelInterface;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivityInterface;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;

public class LogisticalQianDanmanageController implements LogisticalQianDanManageControllerInterface {

    BaseActivity activity;
    /**
     * Typed as the interface, but always built as LogisticalQianDanManageModel in the constructor.
     */
    LogisticalQianDanManageModelInterface model;

    private ScreenManager screenManager;

    private OrderViewAnimation orderViewAnimation;

    /**
     * No default: getParams returns null until setParams is called, unlike getFieldOrders.
     */
    private FieldFilterParameter[] mParams;
    private FieldOrder[] fieldOrders;

    public LogisticalQianDanmanageController(BaseActivity activity, LogisticalQianDanManageActivityInterface lqdmai) {
        this.activity = activity;
        // The view is passed only to the model; the controller keeps no reference to it.
        model = new LogisticalQianDanManageModel(activity, lqdmai, this);
    }

    @Override
    public void createSlipMenuManager() {
        model.setSwipeMenuManager();
    }

    @Override
    public void createListViewOnItemClickListener() {
        model.setListViewOnItemCLickListener();
    }

    @Override
    public void crateListViewAdapter() {
        model.setListViewAdapter();
    }

    @Override
    public void loadingDefaultOweOrdersData() {
        model.loadingDefaultData();
    }

    @Override
    public void beginToScreen() {
        model.screen();
    }

    @Override
    public void beginToSort() {
        model.sort();
    }

    @Override
    public void cleanUpKeyWord() {
        model.cleanUpKeyword();
    }

    @Override
    public void crateNewOweOrder() {
        model.createNewOweOrder();
    }

    @Override
    public void createPullDownAndPullUpListener() {
        model.createPullDownAndPullUpListner();
    }

    @Override
    public void createEditTextChangeListener() {
        model.createEditTExtChangeListener();
    }

    @Override
    public void createSwipeMenuItemClickListener() {
        model.createSwipeMenuItemClickListener();
    }

    @Override
    public ScreenManager getScreenManager() {
        // Created once per controller and then reused, so every caller shares the same
        // ScreenManager instance.
        if (screenManager == null) {
            screenManager = new ScreenManager(activity);
        }
        return screenManager;
    }

    @Override
    public FieldFilterParameter[] getParams() {
        return mParams;
    }

    @Override
    public void setParams(FieldFilterParameter[] mParams) {
        this.mParams = mParams;
    }

    @Override
    public OrderViewAnimation getOrderViewAnimation() {
        // Returns null until setOrderViewAnimation has been called, because this class never
        // creates the animation.
        return orderViewAnimation;
    }

    @Override
    public void setOrderViewAnimation(OrderViewAnimation mOrderViewAnimation) {
        this.orderViewAnimation = mOrderViewAnimation;
    }

    @Override
    public void startPaiXu() {
        model.startPaiXu();
    }

    @Override
    public void setFieldOrder(FieldOrder[] mFieldOrders) {
        this.fieldOrders = mFieldOrders;
    }

    @Override
    public FieldOrder[] getFieldOrders() {
        // Null means no sort has been chosen yet. The fallback array is stored, so later calls
        // return it until setFieldOrder replaces it. For example, setFieldOrder(null) makes the
        // next call return receiveDateDescOrders again.
        if (fieldOrders == null) {
            fieldOrders = LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders;
        }
        return fieldOrders;
    }
}
