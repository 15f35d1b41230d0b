/*
 * Shows a modal loading indicator: a dialog built from one layout whose image background animates
 * and whose text line shows an optional message. Callers normally use the static create or show
 * factories, which apply the ProgressHUD theme, the cancel rules and a lightly dimmed, centred
 * window. show also catches any failure and returns whatever dialog was built.
 */
package ue.ykx.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ue.ykx.R;

public class LoadingDialog extends Dialog {

	private ImageView loadingImage;
	private TextView messageText;

	public LoadingDialog(Context context) {
		super(context);
		init();
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	/**
	 * Both constructors run this, so the views are bound before any setMessage call.
	 */
	private void init() {
		setContentView(R.layout.dialog_loading);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		messageText = (TextView) findViewById(R.id.txt_message);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Restarted on every focus change; the iv_loading background must be an AnimationDrawable
		// or the cast throws.
		AnimationDrawable anim = (AnimationDrawable) loadingImage.getBackground();
		anim.start();
	}

	public void setMessage(CharSequence message) {
		// Null or empty leaves the text view's current visibility and text as they are.
		if (message != null && message.length() > 0) {
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
			messageText.invalidate();
		}
	}

	/**
	 * Unlike the CharSequence version, this one always makes the text visible.
	 */
	public void setMessage(int resId) {
		messageText.setVisibility(View.VISIBLE);
		messageText.setText(resId);
		messageText.invalidate();
	}

	/**
	 * Returns null if creation throws, or the built but unshown dialog if show itself throws.
	 */
	public static LoadingDialog show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog dialog = null;
		try {
			dialog = create(context, message, cancelable, cancelListener);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/**
	 * Non-cancelable, with no cancel listener.
	 */
	public static LoadingDialog show(Context context, int resId) {
		LoadingDialog dialog = null;
		try {
			dialog = show(context, context.getResources().getString(resId), false, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	public static LoadingDialog create(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.ProgressHUD);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(null);
		dialog.setMessage(message);
		// This later call sets the outside-touch rule from cancelable, replacing the false set
		// just above.
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// 0.1 dims the screen behind the dialog only slightly.
		lp.dimAmount = 0.1f;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);

		return dialog;
	}
}
