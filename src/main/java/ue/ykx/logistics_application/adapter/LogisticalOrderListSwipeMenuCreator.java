/*
 * Supplies menus for the logistics order list's swipe rows; create adds no items, so every row's
 * menu is empty, and the constructor only stores the context and adapter.
 */
package ue.ykx.logistics_application.adapter;

import android.content.Context;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;

public class LogisticalOrderListSwipeMenuCreator implements SwipeMenuCreator {
    private Context mContext;
    private LogisticalOrderFragmentListViewAdapter adapter;
    private boolean temporary = false;

    public LogisticalOrderListSwipeMenuCreator(Context mContext, LogisticalOrderFragmentListViewAdapter adapter) {
        this.mContext =mContext;
        this.adapter = adapter;
    }

    @Override
    public void create(SwipeMenu menu, int position) {
    }
}
