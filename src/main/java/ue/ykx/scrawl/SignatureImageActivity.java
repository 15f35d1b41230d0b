/*
 * Shows a signature image in a single ImageView, using a path and an order id that arrive as
 * intent extras. The remaining lifecycle overrides only wrap the superclass calls with tracing
 * instrumentation.
 */
package ue.ykx.scrawl;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ImageLoaderUtils;

@NBSInstrumented
public class SignatureImageActivity extends BaseActivity {
	public NBSTraceUnit _nbs_trace;
	private String orderId;
	private String imagePath;
	private ImageView signatureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_image);
		signatureView = (ImageView) findViewById(R.id.iv_signature);
		// If either extra is absent, getStringExtra yields null, and that null is passed straight
		// to ImageLoaderUtils.loadImage.
		orderId = getIntent().getStringExtra("order_id");
		imagePath = getIntent().getStringExtra("img_path");
		// Loading is delegated entirely; no error or empty state is handled here.
		ImageLoaderUtils.loadImage(signatureView, imagePath, orderId, false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is unchanged; the call only records the key code with this class name
        // before deferring to the superclass.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Unlike onStart, onStop records no end event after the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
