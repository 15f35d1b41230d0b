/*
 * Defines the contract the owe-order list screen implements so its controller can install the
 * adapter and the click, swipe-menu, refresh and search-text listeners, show or hide the search
 * clear button, and reach the list, animation view and sort buttons without depending on the
 * activity class.
 */
package ue.ykx.logistics_application.view;

import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.biz.entity.OweOrderReceive;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.view.OrderButton;

public interface LogisticalQianDanManageActivityInterface {
    void setSwipeMenuCreator(SwipeMenuCreator swipeMenuCreator);

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    void setAdapter(CommonAdapter<OweOrderReceive> commonAdapter);

    void setEditTextListner(SearchKeyWordListener searchKeyWordListener);

    void hideCancelView();

    void  showCancelView();

    void setSwipeMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener);

    /**
     * OnRefreshListener2 gives separate pull-down and pull-up callbacks for the SwipeMenuListView
     * inside the refresh wrapper.
     */
    void setPutToRefreshListener(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener2);

    /**
     * Stops the refresh indicator once a pull-triggered load has finished.
     */
    void onRefreshComplete();

    LoadErrorViewManager getErrorViewManager();

    void cleanEditTextViewText();

    View getAnimationView();

    PullToRefreshSwipeMenuListView getListView();

    View getPaiXuButton();

    OrderButton getKaiShiPaiXuOrderButton();
}
