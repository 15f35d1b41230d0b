/*
 * Defines the calls the order screen's controller uses to drive the view: it toggles views by id,
 * installs the list adapter, the item, swipe-menu and refresh listeners and the menu creator,
 * attaches the search text listener, clears the keyword and ends a refresh.
 * LogisticalOrderFragment implements it against its own widgets.
 */
package ue.ykx.logistics_application.view;

import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import ue.ykx.logistics_application.adapter.LogisticalOrderFragmentListViewAdapter;
import ue.ykx.util.SearchKeyWordListener;

public interface LogisticalOrderFragmentInterface {
    void hideView(int id);

    void showView(int id);

    void setListViewAdapeter(LogisticalOrderFragmentListViewAdapter orderListViewAdapter);

    void cleanKeyword();

    void setListViewOnItemClickListner(AdapterView.OnItemClickListener listener);

    void setSwipeMenuCreator(SwipeMenuCreator creator);

    void setListViewOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener listener);

    void setListViewOnRefreshListener(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> listener);

    void setEditTextKeywordTextListener(SearchKeyWordListener listener);

    void onRefreshComplete();
}
