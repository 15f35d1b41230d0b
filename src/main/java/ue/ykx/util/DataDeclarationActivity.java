/*
 * A dialog-styled activity that shows the text passed in the "explain" intent extra, at 80% of the
 * screen width and centred. onCreate sets the layout, fills the text and then resizes the window.
 * The other lifecycle overrides only wrap their super calls with NBS instrumentation calls.
 */
package ue.ykx.util;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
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
 * 数据说明页面
 */
@NBSInstrumented
public class DataDeclarationActivity extends BaseActivity {

    /** 显示数据说明*/
    private TextView declarationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns at the end of this method
        // marks creation as finished.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initData looks up txt_declaration, or findViewById would
        // return null.
        setContentView(R.layout.activity_data_declaration);
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        declarationText = (TextView) findViewById(R.id.txt_declaration);
        // A missing extra gives null, which TextView displays as empty text.
        String message = getIntent().getStringExtra("explain");
        declarationText.setText(message);
    }

    private void initView() {
        initWindow();
    }

    /**
     * 适配对话框大小
     */
    public void initWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Only the width changes, taken from ScreenInfo.WIDTH; a value of 1080 gives 864 px, and
        // the height stays as the theme sets it.
        layoutParams.width = (int) (ScreenInfo.WIDTH*0.8);
        dialogWindow.setAttributes(layoutParams);
        dialogWindow.setGravity(Gravity.CENTER);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    public NBSTraceUnit _nbs_trace;
	@Override
	protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
        NBSAppInstrumentation.activityStartEndIns();

	}

	/**
	 * Reports the stop before calling super.onStop and, unlike the other hooks, makes no matching
	 * end call.
	 */
	@Override protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();

	}
}
