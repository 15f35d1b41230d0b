/*
 * Declares the contract between the logistics order list fragment and its controller, which runs
 * in two directions. The fragment calls the create, load, find, refresh and screen methods to wire
 * listeners and start work. Results come back through the getXxx methods, each carrying orders
 * from one source: the default load, screening, a search, a scan, or a newly created order. Item
 * clicks and swipe menu clicks are routed here too, together with the order and, for the menu, its
 * row position.
 */
package ue.ykx.logistics_application.controller;

import java.util.List;

import ue.core.biz.vo.OrderVo;

public interface LogisticalOrderFragmentControllerInterface {

    /**
     * 创建listViewAdapter，ListViewOnItemClickListener，swipe方法，OnMenuItemClickListener，监听刷新，
     * **/
    void createProcessorsForListView();

    /**
     * 创建EditText框的监听事件
     * **/
    void createProcessorsForEditText();

    /**
     * 加载默认订单内容
     * **/
    void loadAcquiescentOrderMessage();


    /**
     * 获取新增的订单并刷新内容
     * **/
    void getCreateNewOrder(OrderVo vo);

    // 获取扫描内容
    void getScanOrder(OrderVo order);

    // 获取默认显示内容列表
    void getOrdersByDefault(List<OrderVo> orders);

    // 获取筛选内容列表
    void getOrdersByScreen(List<OrderVo> orders);

    // 获取搜索内容列表
    void getOrdersBySearch(List<OrderVo> orders);

    /**
     * 处理ListView Item点击事件
     **/
    void processItemClickableEvent(OrderVo order);

    /**
     * 处理ListView Item Slip Menu点击事件
     **/
    void processSlipMenuClckableEvent(OrderVo order, int position);

    /**
     * 扫码查找订单
     * **/

    void findOrderByScanCode();

    /**
     * 清除搜索关键字
     * **/
    void cleanTheSearchsTexts();

    /**
     * 下拉和上啦刷新方法
     * **/
    void refreshListViewMessage();

    /**
     * 显示View
     * **/
    void showView(int id);

    /**
     * 隐藏View
     * **/
    void hideView(int id);

    /**
     * 设置ListView侧滑删除方法
     * **/
    void setSwipeMenuUseful();

    /**
     * 创建新的配送单
     * **/
    void createNewOrder();

    /**
     * 进行搜索功能
     * **/
    void searchOrderByKeyword();

    /**
     * 进行筛选功能
     * **/
    void dressingByScreening();
}
