/*
 * Hosts the drawing surface with back, clear and save buttons, and returns the saved drawing's
 * file path to the caller as the activity result. Saving is a message exchange. The save button
 * posts message 2 to the view's handler1. The view renders and writes the image, posts message 3
 * back through the static hh handler, and reports the path through the callback set here. The view
 * reaches this activity only through hh, so handerl() must run in onCreate before any save, and
 * onDestroy releases it again.
 */
package ue.ykx.scrawl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.ykx.R;
import ue.ykx.util.ToastUtils;

/**
 * 涂鸦
 */
@NBSInstrumented
public class ScrawlActivity extends Activity{
	public NBSTraceUnit _nbs_trace;
	private ScrawlView scrawlView = null;
	private ImageView saveImageView = null;
	private Button backButton;
	private Button clearButton;
	private Button saveButton;
	/**
	 * Static so the view can post message 3 to whichever activity last ran handerl(); a newer
	 * instance overwrites it.
	 */
	public static Handler hh;
	/**
	 * This instance's own handler, kept so onDestroy can tell whether hh still belongs to it.
	 */
	private Handler ownHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrawl);
		scrawlView = (ScrawlView) findViewById(R.id.handwriteview);
		scrawlView.setCallback(new ScrawlView.ScrawlCallback() {
			@Override
			public void callback(String path) {
				Intent intent = new Intent();
				// A null path means writing the file failed. The result is still RESULT_OK but
				// carries no img_path extra, so callers must check for the extra rather than the
				// result code.
				if (path != null) {
					intent.putExtra("img_path", path);
					ToastUtils.showShort(R.string.save_success);
				}
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		backButton = (Button) findViewById(R.id.btn_back);
		clearButton = (Button) findViewById(R.id.btn_clear_screen);
		saveButton = (Button) findViewById(R.id.btn_save);

		saveImageView = (ImageView) findViewById(R.id.saveimage);

		backButton.setOnClickListener(new backListener());
		clearButton.setOnClickListener(new clearListener());
		saveButton.setOnClickListener(new saveListener());
		// Must run before any save click, since the view posts message 3 through hh as soon as it
		// builds savedBitmap.
		handerl();
        NBSAppInstrumentation.activityCreateEndIns();
    }

	public void handerl() {
		hh = new Handler() {
			public void handleMessage(Message msg) {
				// Message 3 arrives after the view has filled savedBitmap. The preview is hidden
				// and given that bitmap, then savedBitmap is reset to null via setImge, so a later
				// saveImage() returns null until the next save.
				if (msg.what == 3) {
					saveImageView.setVisibility(View.GONE);
					saveImageView.setImageBitmap(scrawlView.saveImage());
					scrawlView.setImge();
				}
				super.handleMessage(msg);
			}
		};
		ownHandler = hh;

	}
	@NBSInstrumented
    private class backListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			finish();
			NBSActionInstrumentation.onClickEventExit();
		}
	}
	@NBSInstrumented
    private class clearListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			scrawlView.clear();
			NBSActionInstrumentation.onClickEventExit();
		}
	}
	@NBSInstrumented
    private class saveListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			// handler1 is assigned in ScrawlView.onDraw, so this relies on the view having drawn
			// at least once.
			Message msg = Message.obtain(scrawlView.handler1, 2);
			scrawlView.handler1.sendMessage(msg);
			// This runs before message 2 is handled, so it reads whatever savedBitmap held
			// earlier. The success toast is shown from the callback once a path is returned.
			Bitmap bitmap = scrawlView.saveImage();
			if (bitmap != null) {
				Log.i("Scrawl", "Got Bitmap!!!");
			} else {
				saveImageView.setVisibility(View.GONE);
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first. hh is nulled only if it still points at this
        // instance, so a newer activity that has since replaced it keeps receiving message 3.
        if (ownHandler != null) {
            ownHandler.removeCallbacksAndMessages(null);
            if (hh == ownHandler) {
                hh = null;
            }
            ownHandler = null;
        }
        super.onDestroy();
    }
}
