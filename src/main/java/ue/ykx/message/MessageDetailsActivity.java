/*
 * Shows one notice, fetched by the "id" and "inside_type" extras of the launching Intent, which
 * MessagesActivity puts in its Bundle. onCreate reads both extras, binds the views, shows or hides
 * the type row according to the type, and then starts the detail task. The task's callback stores
 * the notice and fills the views through showNotice, or shows a load-failure toast. The loading
 * dialog opened in onCreate is closed by the callback on every branch.
 */
package ue.ykx.message;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;

import ue.core.bas.asynctask.LoadNoticeDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeDetailAsyncTaskResult;
import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ToastUtils;

/**
 * 消息通知详情Activity
 */
@NBSInstrumented
public class MessageDetailsActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    // _id
    private String noticeId;
    // title
    private TextView titleView;
    // date
    private TextView dateView;
    // content
    private TextView contentView;
    // 消息类型
    private String mType;
    // tr_message_details_type
    private TableRow typeRow;
    // txt_message_details_type
    private TextView typeView;



    /**
     * Assigned only by a successful load. showNotice reads it, so showNotice must not run before
     * that assignment.
     */
    private Notice notice = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_details);

        // mType must be read before initView, because bindViews switches on it to decide whether
        // the type row is visible.
        noticeId = this.getIntent().getStringExtra("id");
        mType = this.getIntent().getStringExtra("inside_type");
        initView();
        showLoading();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setTitle(R.string.message_details);
        showBackKey();

        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.txt_message_title);
        dateView = (TextView) findViewById(R.id.txt_time);
        contentView = (TextView) findViewById(R.id.txt_content);
        // 最上面一行 消息类型
        typeRow = (TableRow) findViewById(R.id.tr_message_details_type);
        typeView = (TextView) findViewById(R.id.txt_message_details_type);

        // "system" shows the type row and "enterprise" hides it; any other value leaves the
        // visibility set by the layout.
        switch (mType) {
            // 系统
            case "system":
                // [升级公告] | [系统公告]
                typeRow.setVisibility(View.VISIBLE);
                break;
            case "enterprise":
                typeRow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    // 加载数据
    private void loadingData() {
        // The request is built from the type and id taken from the Intent in onCreate.
        LoadNoticeDetailAsyncTask task = new LoadNoticeDetailAsyncTask(MessageDetailsActivity.this, mType, noticeId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeDetailAsyncTaskResult asyncTaskResult) {
                // A null result shows a toast. A non-zero status leaves the views unfilled and
                // also shows a toast.
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        // showNotice runs straight after the assignment because it reads notice's
                        // fields.
                        notice = asyncTaskResult.getNotice();
                        showNotice();
                    } else {
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(MessageDetailsActivity.this, null, R.string.loading_fail));
                    }
                } else {
                    String message = AsyncTaskUtils.getMessageString(MessageDetailsActivity.this, null, R.string.loading_fail);
                    ToastUtils.showShort(message);
                }
                // Runs after every branch, so the dialog opened in onCreate closes whether the
                // load succeeded or failed.
                dismissLoading();
            }
        });
        task.execute();
    }

    // 显示数据
    private void showNotice(){
        // 标题
        titleView.setText(notice.getTitle());
        // 发布时间
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy - MM - dd");
        // The pattern puts a space on each side of every dash, giving a four-digit year, then " -
        // ", a two-digit month, " - " and a two-digit day. A new formatter is built on each call.
        String noticeDate = sDateFormat.format(notice.getNoticeDate());
        dateView.setText(noticeDate);
        // 内容
        contentView.setText(notice.getContent());
        // 消息类型
        if (notice.getType() != null) {

            if (notice.getType().toString() == "upgradeNotice") {
                //  [升级公告]
                typeView.setText("[升级公告]");
                typeView.setTextColor(getColorValue(R.color.delete_back));
            } else if (notice.getType().toString() == "systemNotice") {
                typeView.setText("[系统公告]");
                typeView.setTextColor(getColorValue(R.color.main_color));
            }
        }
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
