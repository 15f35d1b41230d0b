/*
 * Declares the controller contract for an owe-order list screen. One group of methods wires the
 * list: swipe menu, item click, adapter, pull-down and pull-up refresh, and text watcher. Another
 * group starts actions: the default load, screening, sorting and creating a new owe order. The
 * remaining getters and setters expose state shared with the model: filter parameters, sort field
 * orders, the screen manager and the order view animation.
 */
package ue.ykx.logistics_application.controller;

import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;

public interface LogisticalQianDanManageControllerInterface {
    /**
     * 设置滑动菜单
     * */
    void createSlipMenuManager();

    /**
     * 创建ListView的元素点击事件
     * */
    void createListViewOnItemClickListener();

    /**
     * 创建ListView的Adapter
     * */
    void crateListViewAdapter();

    /**
     * 加载默认数据
     * */
    void loadingDefaultOweOrdersData();

    /**
     * 开始筛选
     * */
    void beginToScreen();

    /**
     * 清除搜索关键字
     * */
    void cleanUpKeyWord();

    /**
     * 开始排序
     * */
    void beginToSort();

    /**
     * 创建新的欠单
     * */
    void crateNewOweOrder();

    /**
     * 对ListView进行刷新处理
     * */
    void createPullDownAndPullUpListener();

    /**
     * 创建欠单的edittext文本监听
     * */
    void createEditTextChangeListener();

    /**
     * 当滑动菜单的子选项被点击时的事件
     * */
    void createSwipeMenuItemClickListener();

    /**
     * The only accessor here without a setter, so the implementation alone decides where the
     * manager comes from.
     */
    ScreenManager getScreenManager();

    /**
     * Filter parameters for the list query, stored by setParams and read back through this getter.
     */
    FieldFilterParameter[] getParams();

    void setParams(FieldFilterParameter[] params);

    /**
     * Paired with setOrderViewAnimation; the controller only stores the animation, and other code
     * creates it.
     */
    OrderViewAnimation getOrderViewAnimation();

    void setOrderViewAnimation(OrderViewAnimation mOrderViewAnimation);

    /**
     * Separate from beginToSort; both are forwarded to the model under their own names.
     */
    void startPaiXu();

    void setFieldOrder(FieldOrder[] mFieldOrders);

    /**
     * Sort fields for the list query; the implementation may return a default when none was set.
     */
    FieldOrder[] getFieldOrders();
}
