// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, not served by any
// registry): pull-to-refresh around an ExpandableListView; list calls go to that list.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // Returns a plain ExpandableListView with no id, unlike the library, which gives its
        // internal list the id android.R.id.list.
        return new ExpandableListView(context, attrs);
    }

    public void setAdapter(ExpandableListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public boolean expandGroup(int groupPosition) {
        return getRefreshableView().expandGroup(groupPosition);
    }

    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener listener) {
        getRefreshableView().setOnGroupClickListener(listener);
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        getRefreshableView().setOnChildClickListener(listener);
    }
}
