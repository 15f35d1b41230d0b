/*
 * Lists notices in two tabs, enterprise (the default) and system, with keyword search, paging and
 * pull-to-refresh, and opens a detail screen when a row is tapped. mType and mKeyword are shared
 * state read by loadingData. The tab click handler changes mType and the search listener changes
 * mKeyword, and both then reload page 0. The load callback replaces the adapter data for page 0 or
 * appends it for later pages, advancing pageIndex; on failure it shows the error view with a retry
 * that reloads page 0. loadingMore lets only one later-page request run at a time. A tap passes
 * the notice id and the current type to MessageDetailsActivity.
 */
package ue.ykx.message;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadNoticeListAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeListAsyncTaskResult;
import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 消息通知Activity
 */
@NBSInstrumented
public class MessagesActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    // ListView控件
    private PullToRefreshSwipeMenuListView listView;
    // ListView数据
    private CommonAdapter<Notice> adapter;
    // 列表错误提示刷新
    private LoadErrorViewManager errorViewManager;
    // 页号
    private int pageIndex = 0;
    // 是否正在加载后续页
    private boolean loadingMore = false;
    private EditStatusManager editStatusManager;
    /**
     * The window's decor view, used as the root when initView hides the order and screen views.
     */
    private View rootView;
    // 关键字
    private String mKeyword;
    // 排序字段
    private FieldOrder[] sortOrders;
    // 是否选中系统公告
    private boolean systemSelected = false;
    // 消息列表
    private List<Notice> notices = new ArrayList<>();
    /**
     * Tab rows and their labels, bound in initView; selectTab restyles all four on every switch.
     */
    private TableRow systemRow;
    private TextView systemText;
    private TableRow corporateRow;
    private TextView corporateText;

    // 消息类型
    private String mType;

    // 消息类型：系统
    private String NOTICE_TYPE_SYSTEM = "system";
    // 消息类型：企业
    private String NOTICE_TYPE_ENTERPRISE = "enterprise";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        initView();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Captured first because the last steps of initView hide ob_order and ob_screen through
        // it.
        rootView = getWindow().getDecorView();
        setTitle(R.string.message_notice);
        showBackKey();

        // The adapter comes before the list, which takes it in setAdapter, and the list comes
        // before the edit text, because EditStatusManager is given listView.
        initAdapter();
        initListView();
        initEditText();

      // 绑定控件
        corporateRow = (TableRow) findViewById(R.id.tr_corporate_announcements);
        corporateText = (TextView) findViewById(R.id.tv_corporate_announcements);
        systemRow = (TableRow) findViewById(R.id.tr_system_announcement);
        systemText = (TextView) findViewById(R.id.tv_system_announcement);

        // 设置点击监听
        corporateRow.setOnClickListener(this);
        systemRow.setOnClickListener(this);

        // The enterprise row starts underlined to match the default mType set below. No load
        // starts here; onCreate sends the first page-0 request after initView returns.
        corporateRow.setBackgroundResource(R.drawable.underline_green_bottom);

        // 实例化通用加载异常提示
        errorViewManager = new LoadErrorViewManager(this, listView);

        mType = NOTICE_TYPE_ENTERPRISE;       // 默认企业公告  公司的
        // These sort orders come from the task class and are passed unchanged with every request.
        sortOrders = LoadNoticeListAsyncTask.noticeDateDescOrders;
        setViewVisibity(R.id.ob_order, rootView, View.GONE);
        setViewVisibity(R.id.ob_screen, rootView, View.GONE);
    }

    /**
     * Each keyword from SearchKeyWordListener replaces mKeyword and reloads from page 0, so paging
     * starts over under the new filter.
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    /**
     * 切换Tab
     *
     * @param textView
     * @param tableRow
     */
    private void selectTab(TextView textView, TableRow tableRow) {

        // Resets both tabs to the unselected look, with the corporate label in black and the
        // system label in gray, then highlights the given pair. Callers must set mType first,
        // because the page-0 reload at the end reads it.
        corporateText.setTextColor(getColorValue(R.color.common_text_black));
        systemText.setTextColor(getColorValue(R.color.gray_text));
        corporateRow.setBackgroundResource(R.color.normality_color);
        systemRow.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getColorValue(R.color.main_color));
        tableRow.setBackgroundResource(R.drawable.underline_green_bottom);
        // 刷新数据
        loadingData(0);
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

    private void initAdapter() {
        adapter = new CommonAdapter<Notice>(this, R.layout.item_messages) {
            @Override
            public void convert(int position, ViewHolder holder, Notice notice) {
                // 消息类型
                if (notice.getType() != null) {

                    // Every path sets the type label, including empty text when the type is null
                    // or matches neither branch. Because list rows are reused, a label left unset
                    // could otherwise show another row's text.
                    if (notice.getType().toString() == "upgradeNotice") {
                        //  [升级公告] | [系统公告]
                        holder.setText(R.id.txt_messages_type, "[升级公告]");
                        holder.setTextColor(R.id.txt_messages_type, getColorValue(R.color.delete_back));
                    } else if (notice.getType().toString() == "systemNotice") {
                        holder.setText(R.id.txt_messages_type, "[系统公告]");
                        holder.setTextColor(R.id.txt_messages_type, getColorValue(R.color.main_color));
                    } else {
                        holder.setText(R.id.txt_messages_type, "");
                    }
                } else {
                    holder.setText(R.id.txt_messages_type, "");
                }
                // 标题
                holder.setText(R.id.txt_title, notice.getTitle());
                // 发布时间
                holder.setDate(R.id.txt_time, notice.getNoticeDate());
                // 内容
                holder.setText(R.id.txt_content, notice.getContent());
            }
        };
    }

    /**
     * 加载数据
     *
     * @param pageIndex 页号
     */
    private void loadingData(final int pageIndex) {
        // Only later pages are gated. A second next-page request while one is pending returns at
        // once, while page-0 requests from refresh, search, tab switch or retry always go through.
        if (pageIndex != 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        LoadNoticeListAsyncTask asyncTask = new LoadNoticeListAsyncTask(this, pageIndex, mType, mKeyword, null,
            sortOrders);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeListAsyncTaskResult asyncTaskResult) {
                // There are three outcomes. A null result gives a toast. A non-success status goes
                // to AsyncTaskUtils.handleMessage, whose error callback shows the error view with
                // a retry that reopens the loading dialog and reloads page 0. A success updates
                // the list.
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(MessagesActivity.this, asyncTaskResult, Common.LOAD,
                            new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorText) {
                                    errorViewManager.show(errorText, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            NBSActionInstrumentation.onClickEventEnter(view, this);
                                            showLoading();
                                            loadingData(0);
                                            NBSActionInstrumentation.onClickEventExit();
                                        }
                                    });
                                }
                            });
                    } else {
                        // 获取列表
                        notices = asyncTaskResult.getNotices();
                        // An empty page 0 clears the adapter by passing null, so rows from the
                        // previous tab or keyword disappear. An empty later page changes nothing
                        // and leaves pageIndex alone, so the same page is asked for again next
                        // time.
                        if (CollectionUtils.isEmpty(notices)) {
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            }
                        } else {
                            // 判断页号是否在0 是显示最新 1就要加在之前的后面
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(notices);
                                MessagesActivity.this.pageIndex = 1;
                            } else {
                                adapter.addItems(notices);
                                MessagesActivity.this.pageIndex++;
                            }
                        }
                        // Hidden on any successful status, including an empty result.
                        errorViewManager.hide();
                    }
                } else {
                    String message = AsyncTaskUtils.getMessageString(MessagesActivity.this, null, R.string.loading_fail);
                    ToastUtils.showShort(message);
                }
                // Runs for every outcome, including null and failed results, so a failed later
                // page does not block further paging.
                if (pageIndex != 0) {
                    loadingMore = false;
                }
                // These also run on every path, closing the pull indicator and the loading dialog.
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
            // mType is read at tap time, so the detail screen gets the tab that is currently
            // selected, and it uses that value to decide whether to show its type row.
            Notice notice = adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", notice.getId());    // 消息ID
            bundle.putString("inside_type", mType);    // 是什么类型的消息(系统/企业消息)

            startActivityForResult(MessageDetailsActivity.class, bundle);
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

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each case sets mType before selectTab because selectTab's reload reads it. mKeyword is
        // kept, so the new tab is searched with the same text. Clicking the tab that is already
        // selected still reloads page 0.
        switch (v.getId()) {
            case R.id.tr_corporate_announcements:
                // 企业
                mType = NOTICE_TYPE_ENTERPRISE;
                systemSelected = false;
                selectTab(corporateText, corporateRow);
                break;

            case R.id.tr_system_announcement:
                // 系统
                mType = NOTICE_TYPE_SYSTEM;
                systemSelected = true;
                selectTab(systemText, systemRow);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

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
