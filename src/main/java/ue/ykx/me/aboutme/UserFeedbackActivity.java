/*
 * Collects feedback text and a contact phone number, then submits them to be saved in the
 * background. While the user types, a listener counts how many characters are still needed to
 * reach the minimum of 10 and shows or hides the hint texts. On submit, submitFeedback rejects
 * blank text, text shorter than 10 characters and a phone number that FieldLengthLimit.isMobile
 * refuses, each with a toast. Otherwise it runs SaveFeedbackAsyncTask, whose callback closes the
 * screen on success or passes the failure to AsyncTaskUtils.
 */
package ue.ykx.me.aboutme;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.sys.asynctask.SaveFeedbackAsyncTask;
import ue.core.sys.entity.Feedback;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;

/**
 * 用户反馈
 */
@NBSInstrumented
public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public field for the tracing library; this class never assigns or reads it.
     */
    public NBSTraceUnit _nbs_trace;
    private EditText feedbackContentEdit;
    private EditText contactPhoneEdit;
    private TextView prompt1Text;
    private TextView prompt2Text;
    private TextView prompt3Text;
    private TextView prompt4Text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * initPromptViews must run before initEditText, because initEditText writes prompt3Text right
     * away and its listener uses all four prompt views.
     */
    private void initViews() {
        setTitle(R.string.user_feedback);
        showBackKey();
        initPromptViews();
        initEditText();
        initClick();
    }

    /**
     * 初始化提示语控件
     */
    private void initPromptViews(){
        prompt1Text = (TextView)findViewById(R.id.txt_prompt1);
        prompt2Text = (TextView)findViewById(R.id.txt_prompt2);
        prompt3Text = (TextView)findViewById(R.id.txt_prompt3);
        prompt4Text = (TextView)findViewById(R.id.txt_prompt4);
    }

    /**
     * 初始化输入框
     */
    private void initEditText(){
        feedbackContentEdit = (EditText)findViewById(R.id.et_feedback_content);
        contactPhoneEdit = (EditText)findViewById(R.id.et_contact_phone);
        // Seeds the counter before any typing. With an empty field it shows "10", the number of
        // characters still needed.
        prompt3Text.setText(ObjectUtils.toString(10 -feedbackContentEdit.getText().length()));
        // 监听输入框输入
        feedbackContentEdit.addTextChangedListener(new SearchKeyWordListener(this){
            @Override
            public void searchKeyWord(String keyWord) {
                String promptStatus;
                // The number of characters still missing from the minimum of 10. With 7 characters
                // it is 3 and hints two to four stay visible; with 12 it is -2 and they are
                // hidden.
                int limit = 10 -feedbackContentEdit.getText().length();
                if(limit <= 0){
                    promptStatus = getString(R.string.feedback_prompt1_right2);
                    prompt2Text.setVisibility(View.GONE);
                    prompt3Text.setVisibility(View.GONE);
                    prompt4Text.setVisibility(View.GONE);
                }else{
                    promptStatus = getString(R.string.feedback_prompt1_right1);
                    prompt2Text.setVisibility(View.VISIBLE);
                    prompt3Text.setVisibility(View.VISIBLE);
                    prompt4Text.setVisibility(View.VISIBLE);
                }
                // Shows the current length followed by the status string, which depends on whether
                // the minimum has been reached.
                prompt1Text.setText(ObjectUtils.toString(feedbackContentEdit.getText().length()) + promptStatus);
                // Written even when negative; in that case prompt3Text has just been hidden, so
                // the negative number is not seen.
                prompt3Text.setText(ObjectUtils.toString(limit));
            }
        });
    }

    /**
     * 初始化点击事件
     */
    private void initClick(){
        setViewClickListener(R.id.btn_submit, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_submit :
                // 提交
                submitFeedback();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Each check returns early with its own toast, so at most one message appears per tap and
     * nothing is sent until all checks pass.
     */
    private void submitFeedback(){
        Feedback feedback = new Feedback();
        String feedbackContent =  ObjectUtils.toString(feedbackContentEdit.getText());
        String contactPhone =  ObjectUtils.toString(contactPhoneEdit.getText());
        // 字符是否为空或空字符串
        if("".equals(feedbackContent.trim()) || StringUtils.isEmpty(feedbackContent)){
            ToastUtils.showLong(R.string.feedback_content_not_null);
            return;
        }else if(StringUtils.length(feedbackContent)<10){
            ToastUtils.showLong(R.string.feedback_content_is_too_short);
            return;
        }
        // 校验联系电话
        if(!FieldLengthLimit.isMobile(contactPhone)){
            ToastUtils.showLong(R.string.mobile_fail);
            return;
        }

        // The entity gets the raw, untrimmed text exactly as typed.
        feedback.setContent(feedbackContent);
        feedback.setMobile(contactPhone);
        SaveFeedbackAsyncTask task = new SaveFeedbackAsyncTask(this,feedback);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // On failure the shared handler shows the error in the save context and the screen
                // stays open for another try. On success a toast shows the result message or the
                // default submit_success, then the activity finishes.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(UserFeedbackActivity.this,result,Common.SAVE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(UserFeedbackActivity.this, result, R.string.submit_success));
                    finish();
                }
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs the key, then defers to BaseActivity.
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
        // Lifecycle hooks only add tracing around the super calls and change no behaviour.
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
