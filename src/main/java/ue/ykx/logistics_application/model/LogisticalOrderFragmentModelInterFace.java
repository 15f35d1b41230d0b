/*
 * Contract between the order list screen and its model: loading, keyword search, screening and
 * new-order calls, plus the create* calls that build the adapter and list listeners and hand them
 * to the view.
 */
package ue.ykx.logistics_application.model;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.core.biz.vo.OrderVo;

public interface LogisticalOrderFragmentModelInterFace {

    void createNewOrder();

    OrderVo getNewOrder();

    void OrderListItemClick(OrderVo order);

    void searchOrderByKeyWord(String text);

    void beginToScreen();

    void cleanKeyword();

    void loadAcquiescentOrderMessage();

    List<OrderVo> dressingByScreening();

    void getOrderByScan();

    void refreshList();

    void createListViewAdapter();

    void createEditTextViewTextChangeListener();

    void createListViewOnItemClickListener();

    void createListViewSwipeMenuCreator();

    void createListViewOnRefreshListener2();

    void setSwipeMenuUseful();

    void precessSlipMenuItemClick(int index);

    Customer getCustomerByCustomerId(String id);

    void createOnMenuItemClickListener();
}
