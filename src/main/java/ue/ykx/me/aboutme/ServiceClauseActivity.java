/*
 * Fetches the clause page address from the server and loads it into a WebView, with a loading
 * indicator shown until the task answers.
 */
package ue.ykx.me.aboutme;

import android.os.Bundle;
import android.webkit.WebView;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadNoticeExistAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeExistListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ToastUtils;

/**
 * 服务条款: 显示服务器给出的条款页面(与登录时确认的条款相同).
 */
public class ServiceClauseActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_clause);
        setTitle(R.string.service_clause);
        showBackKey();
        webView = (WebView) findViewById(R.id.wv_service_clause);
        loadClause();
    }

    private void loadClause() {
        showLoading();
        LoadNoticeExistAsyncTask task = new LoadNoticeExistAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeExistListAsyncTaskResult result) {
                // Dismissed first, so the indicator closes on success and on failure alike.
                dismissLoading();
                // The page address comes back in the result's count field. A null result or an
                // empty value shows a load-failure toast and leaves the WebView blank.
                if (result != null && StringUtils.isNotEmpty(result.getCount())) {
                    webView.loadUrl(result.getCount());
                } else {
                    ToastUtils.showShort(R.string.loading_fail);
                }
            }
        });
        task.execute();
    }
}
