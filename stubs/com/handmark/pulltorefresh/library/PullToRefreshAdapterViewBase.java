// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, not served by any
// registry): pull-to-refresh around a list. It tells the last-item listener when a scroll stops
// with the last row in sight, tells the edit-status callback when the user starts scrolling the
// list, and with setShowBackTop(true) shows a "back to top" button once the list is scrolled
// past its first screen.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {

    public interface OnEditStatusCallback {
        void cancel();
    }

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private OnEditStatusCallback onEditStatusCallback;
    private boolean lastItemVisible;
    private boolean showBackTop;
    private TextView backTop;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This class takes the list's scroll listener, and unlike the library the stub has no
        // setOnScrollListener to pass scroll events on to a caller's own listener.
        getRefreshableView().setOnScrollListener(this);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.onLastItemVisibleListener = listener;
    }

    public void setOnEditStatusCallback(OnEditStatusCallback callback) {
        this.onEditStatusCallback = callback;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    public int getFirstVisiblePosition() {
        return getRefreshableView().getFirstVisiblePosition();
    }

    public void setShowBackTop(boolean showBackTop) {
        this.showBackTop = showBackTop;
        if (showBackTop && backTop == null) {
            backTop = new TextView(getContext());
            backTop.setText("回到顶部");
            backTop.setTextColor(Color.WHITE);
            backTop.setBackgroundColor(0x99000000);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            backTop.setPadding(pad, pad, pad, pad);
            backTop.setVisibility(GONE);
            backTop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRefreshableView().setSelection(0);
                    v.setVisibility(GONE);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            lp.setMargins(pad, pad, pad, pad);
            refreshableViewWrapper.addView(backTop, lp);
        }
        if (!showBackTop && backTop != null) {
            backTop.setVisibility(GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (backTop != null) {
            backTop.setVisibility(showBackTop && visibleItemCount > 0 && firstVisibleItem >= visibleItemCount
                    ? VISIBLE : GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && onEditStatusCallback != null) {
            onEditStatusCallback.cancel();
        }
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        T list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
