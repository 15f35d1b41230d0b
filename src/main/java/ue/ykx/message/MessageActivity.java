/*
 * Shows a paged list of announcement messages and marks an unread one as read when it is tapped.
 * onCreate builds the adapter and the pull-to-refresh list, then requests page 0. Pulling down
 * requests page 0 again, while pulling up or reaching the last item requests the page held in
 * pageIndex. Each load runs an async task whose callback either replaces the adapter contents
 * (page 0) or appends to them, then advances pageIndex. The loadingMore flag is shared by these
 * paths so that only one later-page request runs at a time; page-0 requests are never held back by
 * it.
 */
package ue.ykx.message;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import ue.core.bas.asynctask.LoadAnnounceMessageListAsyncTask;
import ue.core.bas.asynctask.ReadAnnounceMessageAsyncTask;
import ue.core.bas.asynctask.result.LoadAnnounceMessageListAsyncTaskResult;
import ue.core.bas.entity.AnnounceMessage;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.Utils;

/**
 * 消息通知Activity
 */
@NBSInstrumented
public class MessageActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    // ListView控件
    private PullToRefreshSwipeMenuListView listView;
    // ListView数据
    private CommonAdapter<AnnounceMessage> adapter;

    /**
     * Index of the next page to request. It starts at 0, becomes 1 after page 0 loads, and goes up
     * by one after each later page that returns a non-null list.
     */
    private int pageIndex;
    // 是否正在加载后续页
    private boolean loadingMore = false;
    /**
     * Built in initView after listView exists, because it is bound to that list; hidden whenever a
     * load returns a non-null list.
     */
    private LoadErrorViewManager errorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Order matters here. initView creates the adapter and listView that the load callback
        // uses, and showLoading runs before the request so that dismissLoading in the callback
        // closes it.
        initView();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setTitle(R.string.message_notice);
        showBackKey();

        // The adapter must exist before initListView runs, because initListView passes it to
        // setAdapter; in the reverse order the list would be given null.
        initAdapter();
        initListView();

        errorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<AnnounceMessage>(this, R.layout.item_message) {
            @Override
            public void convert(int position, ViewHolder holder, AnnounceMessage message) {
                holder.setText(R.id.txt_name, message.getName());
                holder.setText(R.id.txt_type, Utils.getString(MessageActivity.this, message.getType()));

                // The unread marker shows only when isRead is explicitly false. A null read flag
                // is treated like read, so the marker stays hidden.
                if (message.getIsRead() != null && !message.getIsRead()){
                    // 未读
                    holder.setVisibility(R.id.v_states, View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows
                    // keep the same layout.
                    holder.setVisibility(R.id.v_states, View.INVISIBLE);
                }

                // 通知内容
                holder.setText(R.id.txt_details, message.getContent());
                // 发布时间
                holder.setDate(R.id.txt_time, message.getCreateDate());
            }
        };
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_message);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);     // 既能下拉也能上拉
        listView.setShowBackTop(true);

        // 设置监听器
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        // Reaching the bottom sends the same next-page request as a pull-up; if both fire, the
        // loadingMore guard in loadingData drops the second one.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    /**
     * 加载数据
     * @param pageIndex 页号
     */
    private void loadingData(final int pageIndex){
        // Only later pages are gated. If one is already in flight the call returns at once, so a
        // pull-up and a last-item event both asking for page 2 give a single request. Page-0
        // refreshes always go through.
        if (pageIndex != 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        LoadAnnounceMessageListAsyncTask asyncTask = new LoadAnnounceMessageListAsyncTask(this, pageIndex, null, null, null);
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadAnnounceMessageListAsyncTaskResult, AnnounceMessage>(this
                , pageIndex) {
            @Override
            public void callback(List<AnnounceMessage> list, int currentPageIndex) {
                // Clears the flag only on the later-page path, which is the only path that sets
                // it.
                if (pageIndex != 0) {
                    loadingMore = false;
                }
                // The parameter pageIndex hides the field, so the field is reached through
                // MessageActivity.this. Page 0 replaces the list and sets the next page to 1. A
                // later page appends its items and advances the counter only on non-null data, so
                // a page that came back null is asked for again with the same number. Example:
                // after page 0 and page 1 succeed, pageIndex is 2.
                if(pageIndex == 0){
                    adapter.notifyDataSetChanged(list);
                    MessageActivity.this.pageIndex = 1;
                }else{
                    adapter.addItems(list);
                    if(list != null) {
                        MessageActivity.this.pageIndex++;
                    }
                }
                // A null list leaves the error view as it was. onRefreshComplete and
                // dismissLoading still run, so the pull indicator and loading dialog close in
                // every outcome.
                if(list != null) {
                    errorViewManager.hide();
                }
                listView.onRefreshComplete();
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * ListView的点击监听事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // A server call is made only for a message whose read flag is explicitly false;
            // tapping a read message, or one with a null flag, does nothing.
            final AnnounceMessage message = adapter.getItem(position);
            // 判断通知是否已读
            if(message != null && message.getIsRead() != null && !message.getIsRead()) {
                // 展示等待对话框
                showLoading();
                String messageId = message.getId();
                ReadAnnounceMessageAsyncTask asyncTask = new ReadAnnounceMessageAsyncTask(MessageActivity.this, messageId);
                asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
                    @Override
                    public void action(AsyncTaskResult asyncTaskResult) {
                        // On failure the item stays unread and the result is reported through
                        // AsyncTaskUtils with Common.LOAD. On success only the local item is
                        // flipped to read, and the adapter redraw hides its marker without
                        // reloading the list.
                        if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                            AsyncTaskUtils.handleMessage(MessageActivity.this, asyncTaskResult, Common.LOAD);
                        }else{
                            message.setIsRead(true);
                            adapter.notifyDataSetChanged();
                        }
                        dismissLoading();
                    }
                });
                asyncTask.execute();
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * Each lifecycle override below only wraps the superclass call in instrumentation calls, so
     * the super call must stay between them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
