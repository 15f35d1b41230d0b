/*
 * Shows the About screen: the app version, links to the terms, feedback, scan-to-download and
 * privacy pages, an update check, a share panel and a customer-service dialog. The dialog and its
 * hotline TextView are created only in showCustomerServiceDialog, and the phone icon's click,
 * handled in onClick, depends on both. dispatchTouchEvent counts touches anywhere on the screen
 * and shows a host toast when the seventh touch lifts. The counter is reset in onResume and on a
 * RESULT_OK result.
 */
package ue.ykx.me.aboutme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import ue.core.common.constant.Urls;
import ue.core.common.util.ContextUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.CommunicationUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class AboutMeActivity extends BaseActivity implements View.OnClickListener {

	public NBSTraceUnit _nbs_trace;
	private Dialog dialog;
	private TextView hotlinePhoneText;
	private TextView versionText;
	/**
	 * This counts ACTION_DOWN events across the whole window, not taps on one view, and is cleared
	 * whenever the screen resumes.
	 */
	private int lastClickTimes=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me);
		versionText=(TextView)findViewById(R.id.txt_version_code);
		versionText.setText(ObjectUtils.toString(ContextUtils.getVersionName(this)));
		
        // The extra version label is shown only when the configured host equals this one exact
        // value; for every other host it is hidden.
        if(Urls.HOST.equals("sit.vendor.example")) {//测试环境下才显示
        	findViewById(R.id.tv_dve_version).setVisibility(View.VISIBLE);
        } else {
        	findViewById(R.id.tv_dve_version).setVisibility(View.GONE);
        }
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initViews() {
		setTitle(R.string.about_me);
		showBackKey();
		setViewClickListener(R.id.layout_versions_update,this);
		setViewClickListener(R.id.layout_service_clause, this);
		setViewClickListener(R.id.layout_user_feedback, this);
		setViewClickListener(R.id.layout_contact_customer_service, this);
		setViewClickListener(R.id.layout_scan_code_download, this);
		setViewClickListener(R.id.iv_share, this);
		//隐私政策点击事件
		setViewClickListener(R.id.txt_privacy_policy, this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.layout_versions_update:// 版本更新
			check4Update(AboutMeActivity.this, true);
			break;
		case R.id.layout_service_clause:// 服务条款
			startActivity(ServiceClauseActivity.class);
			break;
		case R.id.layout_user_feedback:// 用户反馈
			startActivity(UserFeedbackActivity.class);
			break;
		case R.id.layout_contact_customer_service:// 联系客服
			showCustomerServiceDialog();
			break;
		case R.id.layout_scan_code_download:// 扫码下载
			startActivity(ScanCodeDownloadActivity.class);
			break;
		case R.id.iv_share:
			// The share panel offers only two platforms. The callback turns each result into a
			// toast that includes the platform name, and the favorites target gets its own
			// wording.
			UMImage image = new UMImage(this, "http://www.umeng.com/images/pic/social/integrated_3.png");
			new ShareAction(this).setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN)
					.withText("来自友盟分享面板")
					.withMedia(image)
					.setCallback(new UMShareListener() {

						@Override
						public void onResult(SHARE_MEDIA share_media) {
							if (share_media.name().equals("WEIXIN_FAVORITE")) {
								Toast.makeText(AboutMeActivity.this, share_media + " 收藏成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(AboutMeActivity.this, share_media + " 分享成功", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onError(SHARE_MEDIA share_media, Throwable throwable) {
							Toast.makeText(AboutMeActivity.this, share_media + " 分享失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel(SHARE_MEDIA share_media) {
							Toast.makeText(AboutMeActivity.this, share_media + " 分享取消", Toast.LENGTH_SHORT).show();
						}
					}).open();
			break;
		case R.id.txt_privacy_policy:
			//隐私政策点击事件
			startActivity(PrivacyPolicyActivity.class);
			break;
		// This case is reached only after the customer-service dialog exists, because the phone
		// icon's listener is attached there. That is why dialog and hotlinePhoneText are not null
		// here.
		case R.id.icon_phone:// 拨打电话
			String phoneStr = ObjectUtils.toString(hotlinePhoneText.getText());
			// A blank or whitespace-only number shows a toast instead of dialing; in both cases
			// the dialog is closed.
			if(phoneStr != null && !"".equals(phoneStr.trim())) {
				CommunicationUtils.call(this, phoneStr);
			} else {
				ToastUtils.showShort(R.string.phone_null);
			}
			dialog.dismiss();
			break;

		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 联系客服对话框
	 */
	private void showCustomerServiceDialog() {
		// show() is called before the window is changed: the width, content view and background
		// are applied to the window of a dialog that is already showing.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// 允许对话框获取焦点和输入法
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 自动显示软键盘
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setCanceledOnTouchOutside(true); // 可取消
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(lp);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog takes 90% of the screen width; for example, a 1080-pixel-wide screen gives
		// 972.
		params.width = (int) (ScreenInfo.WIDTH * 0.9);
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.item_customer_service);
		window.setBackgroundDrawableResource(R.drawable.frame);
		hotlinePhoneText = (TextView) window.findViewById(R.id.tv_customer_service_hotline_phone);
		ImageView imgPhone=(ImageView)window.findViewById(R.id.icon_phone);
		// This activity is the click listener, so the phone icon's tap goes through the shared
		// onClick switch.
		imgPhone.setOnClickListener(this);
	}
	
	/**
	 * 统计连续触摸次数，第7次抬起时提示服务地址
	 * @param ev
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first finger going down counts. Because each down is followed by an up, the
		// count reaches exactly 7 on the seventh tap, and the toast shows as that finger lifts.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastClickTimes++;
			break;
		case MotionEvent.ACTION_UP:
			if (lastClickTimes == 7) {
				lastClickTimes = 0;
				ToastUtils.showLong("ht.vendor.example");
			}
			break;

		default:
			break;
		}
		// Touches are always passed on to the superclass, so counting never consumes a tap meant
		// for the views.
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning with RESULT_OK from a started screen clears the touch count, so taps made
		// before leaving are not counted.
		if (resultCode == RESULT_OK) {
			lastClickTimes = 0;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		// 重置连续点击次数
		lastClickTimes = 0;
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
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
