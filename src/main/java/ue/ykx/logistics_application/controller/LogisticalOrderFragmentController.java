/*
 * Coordinates the logistics order list fragment. Most user actions are forwarded to a model built
 * from the activity and the view, while showing, hiding and keyword clearing go straight to the
 * view. The controller keeps its own list adapter and an in-memory list of newly created orders.
 * Results delivered back through the getXxx callbacks reset the adapter's content in one of three
 * ways: with a screening result, with a single scanned order, or with the accumulated list of new
 * orders. The swipe menu creator and the menu click listener are built around that same adapter
 * instance; their callbacks here just show a short toast.
 */
package ue.ykx.logistics_application.controller;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ue.core.biz.vo.OrderVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.adapter.LogisticalOrderFragmentListViewAdapter;
import ue.ykx.logistics_application.adapter.LogisticalOrderListMenuItemClickListener;
import ue.ykx.logistics_application.adapter.LogisticalOrderListSwipeMenuCreator;
import ue.ykx.logistics_application.model.LogisticalOrderFragmentModel;
import ue.ykx.logistics_application.view.LogisticalOrderFragmentInterface;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.util.ToastUtils;

public class LogisticalOrderFragmentController implements LogisticalOrderFragmentControllerInterface {

    BaseActivity activity;
    LogisticalOrderFragmentModel model;
    private LogisticalOrderFragmentInterface view;
    private LogisticalOrderFragmentListViewAdapter listViewAdapter;
    private LogisticalOrderListSwipeMenuCreator swipeMenuCreator;
    private LogisticalOrderListMenuItemClickListener menuItemClickListener;
    /**
     * Holds only orders delivered through getCreateNewOrder, newest first. The screen and scan
     * callbacks show lists of their own and leave this one untouched.
     */
    private List<OrderVo> orders;

    public LogisticalOrderFragmentController(BaseActivity activity, LogisticalOrderFragmentInterface view) {
        this.view = view;
        // view is assigned before initComponents because the model is constructed with it there.
        initComponents(activity);
    }

    private void initComponents(BaseActivity activity) {
        this.activity = activity;
        model = new LogisticalOrderFragmentModel(this.activity, view);

        // This single adapter instance is also handed to the swipe menu creator and the menu click
        // listener, so they operate on the same rows the callbacks refresh.
        listViewAdapter = new LogisticalOrderFragmentListViewAdapter(this.activity, R.layout.item_order);
        listViewAdapter.setIsTemporary(false);

        swipeMenuCreator = new LogisticalOrderListSwipeMenuCreator(this.activity, listViewAdapter);

        // The anonymous Callback receives the order or invoice number and the row position from
        // the listener; none of its three methods touches the adapter or the orders list.
        menuItemClickListener = new LogisticalOrderListMenuItemClickListener(
                listViewAdapter,
                this.activity,
                new LogisticalOrderListMenuItemClickListener.Callback() {
                    @Override
                    public void deleteOrder(String invoicesNumber, int position) {
                        ToastUtils.showLocation("c");
                    }

                    @Override
                    public void loadOverAccountInfo(OrderVo order, int position) {
                        ToastUtils.showLocation("a");
                    }

                    @Override
                    public void startActivityForResult(Class<ReceiptsActivity> cls, Bundle extras, int requestCode) {
                        ToastUtils.showLocation("b");
                    }
                });

        // Starts empty; it grows only by one front insert per non-null order created.
        orders = new ArrayList<>();
    }

    /**
     * 创建listVew事件
     * **/
    @Override
    public void createProcessorsForListView() {
        // Runs the model steps in a fixed sequence: adapter first, then the item click listener,
        // the swipe menu, the menu click listener and the refresh listener.
        model.createListViewAdapter();
        model.createListViewOnItemClickListener();
        model.createListViewSwipeMenuCreator();
        model.createOnMenuItemClickListener();
        model.createListViewOnRefreshListener2();
    }

    /**
     * 创建编辑框事件
     * **/
    @Override
    public void createProcessorsForEditText() {
        model.createEditTextViewTextChangeListener();
    }

    /**
     * 设置默认配送单信息
     * **/
    @Override
    public void loadAcquiescentOrderMessage() {
        model.loadAcquiescentOrderMessage();
    }

    /**
     * 配置筛选
     * **/
    @Override
    public void dressingByScreening() {
        model.beginToScreen();
    }

    /**
     * 进行二维码扫描的方法
     * **/
    @Override
    public void findOrderByScanCode() {
        model.getOrderByScan();
    }

    /**
     * 清理搜索关键字方法
     * **/
    @Override
    public void cleanTheSearchsTexts() {
        // Handled by the view alone; no model step or list refresh follows.
        view.cleanKeyword();
    }

    /**
     * 刷新当前页面
     * **/
    @Override
    public void refreshListViewMessage() {
        model.refreshList();
    }

    /**
     * 隐藏布局
     * **/
    @Override
    public void hideView(int id) {
        view.hideView(id);
    }

    @Override
    public void createNewOrder() {
        model.createNewOrder();
    }

    /**
     * 展示View
     * **/
    @Override
    public void showView(int id) {
        view.showView(id);
    }

    /***
     * 设置滑动侧滑删除事件
     * ***/
    @Override
    public void setSwipeMenuUseful() {
        model.setSwipeMenuUseful();
    }

    @Override
    public void searchOrderByKeyword() {

    }

    @Override
    public void getOrdersByDefault(List<OrderVo> list) {

    }

    @Override
    public void getOrdersByScreen(List<OrderVo> list) {
        // Null and empty lists are both turned into a null argument, so the adapter receives
        // either a non-empty list or null. For example, a screening that returns 0 orders calls
        // notifyDataSetChanged(null).
        if (list != null && list.size() > 0) {
            listViewAdapter.notifyDataSetChanged(list);
        } else {
            listViewAdapter.notifyDataSetChanged(null);
        }
    }

    @Override
    public void getOrdersBySearch(List<OrderVo> list) {
    }

    /**
     * 获取新增配送单
     * **/

    @Override
    public void getCreateNewOrder(OrderVo orderVo) {
        // A null order skips the insert but still refreshes the adapter with the current list. For
        // example, after orders A and then B are created, orders is [B, A], so the latest one
        // appears at the top.
        if (orderVo != null) {
            orders.add(0, orderVo);
        }
        listViewAdapter.notifyDataSetChanged(orders);
    }

    @Override
    public void getScanOrder(OrderVo orderVo) {
        // Builds a fresh list on every call, so the adapter shows only the scanned order. When the
        // scan found nothing it gets an empty list rather than null, unlike getOrdersByScreen.
        List<OrderVo> list = new ArrayList<>();
        if (orderVo != null) {
            list.add(orderVo);
        }
        listViewAdapter.notifyDataSetChanged(list);
    }

    @Override
    public void processItemClickableEvent(OrderVo order) {

    }

    @Override
    public void processSlipMenuClckableEvent(OrderVo order, int position) {

    }

}
