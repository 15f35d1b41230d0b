/*
 * Shows a screen with two tabs, each of which selects one caption and one QR code image. initView
 * finds the views, gives the first tab the highlight and sets this activity as the click listener
 * of both tab rows. onClick runs selectTab to move the highlight, then swaps the caption and the
 * image for the chosen tab. Until a tab is tapped, the caption and the image are whatever the
 * layout declares. The lifecycle and key overrides only wrap the matching super calls with tracing
 * calls.
 */
package ue.ykx.me.aboutme;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 扫码下载
 */
@NBSInstrumented
public class ScanCodeDownloadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public field for the tracing library; nothing in this class assigns or reads it.
     */
    public NBSTraceUnit _nbs_trace;
    private TableRow tagOneRow;
    private TextView tagOneText;
    private TableRow tagTwoRow;
    private TextView tagTwoText;
    private TextView scanCodeDownloadText;
    private ImageView qrCodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_download);
        setTitle(R.string.scan_code_download);
        showBackKey();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Must run after setContentView in onCreate, because every findViewById here resolves against
     * that layout.
     */
    private void initView(){
        tagOneRow = (TableRow) findViewById(R.id.tr_tag1);
        tagOneText = (TextView) findViewById(R.id.tv_tag1);
        tagTwoRow = (TableRow) findViewById(R.id.tr_tag2);
        tagTwoText = (TextView) findViewById(R.id.tv_tag2);

        scanCodeDownloadText = (TextView)findViewById(R.id.txt_scan_code_download);
        qrCodeImage = (ImageView)findViewById(R.id.iv_qr_code);
        // 初始化
        tagOneText.setTextColor(getColorValue(R.color.main_color));
        // Only tab one gets the highlight at start, so tab two keeps its layout styling until
        // selectTab first runs.
        tagOneRow.setBackgroundResource(R.drawable.underline_green_bottom);
        tagOneRow.setOnClickListener(this);
        tagTwoRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each case calls selectTab before it changes the caption and image, so the highlight and
        // the content always change together on one tap.
        switch (v.getId()) {
            case R.id.tr_tag1 :
                // 第一个按钮
                selectTab(tagOneText,tagOneRow);
                scanCodeDownloadText.setText(R.string.scan_code_download_enterprise_edition);
                qrCodeImage.setImageResource(R.mipmap.icon_qr_code);
                break;
            case R.id.tr_tag2 :
                // 第二个按钮
                selectTab(tagTwoText,tagTwoRow);
                scanCodeDownloadText.setText(R.string.scan_code_download_store_edition);
                qrCodeImage.setImageResource(R.mipmap.icon_qr_code_c);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 标签选中
     * @param view
     * @param tableRow
     */
    private void selectTab(TextView view,TableRow tableRow){
        // 取消标签选中
        tagOneText.setTextColor(getColorValue(R.color.gray_text));
        // Both tabs are reset before the chosen pair is highlighted. Tapping the tab that is
        // already selected therefore leaves it selected, whereas highlighting first would be
        // undone by the reset.
        tagTwoText.setTextColor(getColorValue(R.color.gray_text));
        tagOneRow.setBackgroundResource(R.color.normality_color);
        tagTwoRow.setBackgroundResource(R.color.normality_color);

        // 选中效果
        view.setTextColor(getColorValue(R.color.main_color));
        tableRow.setBackgroundResource(R.drawable.underline_green_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key code, then returns the superclass result unchanged, so back-key handling
        // stays with BaseActivity.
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
        // The start is recorded before super.onStart and the stop before super.onStop, so each
        // recorded event comes before the framework work.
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
