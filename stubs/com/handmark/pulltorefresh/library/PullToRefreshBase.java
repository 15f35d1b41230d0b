// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, not served by any
// registry): a vertical layout around the refreshable view. When the view is scrolled to its
// start (or, in BOTH mode, its end), pulling it further than a threshold and releasing starts a
// refresh: a loading line shows and the refresh listener is called; onRefreshComplete hides it.
// Children declared inside it in a layout go into the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /**
     * These captions are fixed here, while the library reads its pull captions from string
     * resources and shows them beside an animated indicator.
     */
    private static final String PULL_DOWN = "下拉刷新";
    private static final String PULL_UP = "上拉加载更多";
    private static final String RELEASE = "松开刷新";
    private static final String REFRESHING = "正在加载…";

    private final T refreshableView;
    final FrameLayout refreshableViewWrapper;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int threshold;
    private boolean layoutDone;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;

    private float downY;
    private boolean pulling;
    private boolean pullFromStart;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The stub counts a fixed 60 dp of finger travel and leaves the content in place, whereas
        // the library moves the content with the pull and measures against its header's size.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);

        header = loadingLine(context);
        footer = loadingLine(context);
        refreshableView = createRefreshableView(context, attrs);
        // It takes the layout's attributes (divider and the like) but not the id, which stays ours.
        refreshableView.setId(NO_ID);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layoutDone = true;
    }

    private static TextView loadingLine(Context context) {
        TextView line = new TextView(context);
        line.setGravity(Gravity.CENTER);
        line.setVisibility(GONE);
        return line;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
        this.onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
        this.onRefreshListener = null;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Where the refreshable view is not a ViewGroup, the stub adds the child to itself; the
        // library throws UnsupportedOperationException instead.
        if (layoutDone && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh the stub lets touches pass through to the list, while the library by
        // default intercepts moves until the refresh completes.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only vertical travel counts here; the library by default also requires it to
                // exceed the horizontal travel.
                if (dy > touchSlop && isReadyForPullStart()) {
                    pulling = true;
                    pullFromStart = true;
                } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
                    pulling = true;
                    pullFromStart = false;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        float distance = Math.abs(ev.getY() - downY);
        TextView line = pullFromStart ? header : footer;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                line.setVisibility(VISIBLE);
                line.setText(distance >= threshold ? RELEASE : (pullFromStart ? PULL_DOWN : PULL_UP));
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (distance >= threshold) {
                    startRefresh(line);
                } else {
                    line.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                line.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(TextView line) {
        refreshing = true;
        line.setVisibility(VISIBLE);
        line.setText(REFRESHING);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
