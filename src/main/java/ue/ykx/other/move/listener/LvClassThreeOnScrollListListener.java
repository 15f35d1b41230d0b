/*
 * Fires a load-more callback each time the list comes to rest after scrolling, whatever its
 * position. The page and classNum values are only stored through the setters; the scroll handling
 * never reads them.
 */
package ue.ykx.other.move.listener;

import android.widget.AbsListView;

/**
 * @ClassName: LvClassThreeOnScrollListListener
 */
public class LvClassThreeOnScrollListListener implements AbsListView.OnScrollListener {
    private int page = 0;
    private int classNum = 85;
    LoadingMore loadingMoreListener;

    public LvClassThreeOnScrollListListener(LoadingMore loadingMoreListener){
        this.loadingMoreListener = loadingMoreListener;
    }
    public void setPageNum(int page) {
        this.page = page;
    }

    public void setClassNum(int classNum){
        this.classNum = classNum;
    }

    @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
        //停止滚动时加载更多
        if(scrollState == SCROLL_STATE_IDLE){
            // This runs on every change to idle, even when the last row is not visible. The
            // callback therefore decides whether another page is actually needed.
            loadingMoreListener.loadingMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    public interface LoadingMore{
        void loadingMore();
    }
}
