/*
 * Hosts the management app's five bottom tabs (home, approval, business, report, me), each backed
 * by one fragment placed in R.id.layout_content. onCreate builds the views and runs initFragments
 * to show the home fragment. It then loads the unread announcements to set the red dot on the home
 * tab. A tab click runs selectTab to restyle the tab bar and the title bar, then showFragment to
 * hide the current fragment and add or show the chosen one, and currentFragment is the state those
 * two steps share. The lifecycle and key overrides wrap their super calls with NBS instrumentation
 * calls.
 */
package ue.ykx;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadAnnounceMessageListAsyncTask;
import ue.core.bas.asynctask.result.LoadAnnounceMessageListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.approved.ApprovedBossFragment;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.HomeBossFragment;
import ue.ykx.me.MeBossFragment;
import ue.ykx.me.personalsetting.BusinessFragment;
import ue.ykx.report.ReportBossFragment;
import ue.ykx.util.UserManager;

/**
 * 老板(管理APP)主界面: 首页、审核、业务、报表、我的
 */
@NBSInstrumented
public class MainBossActivity extends BaseActivity implements View.OnClickListener {

	public static Activity INSTANCE;
	public NBSTraceUnit _nbs_trace;
	/**
	 * Fragment now visible in layout_content. It starts as the home fragment from initFragments.
	 * showFragment hides it before showing another, and compares against it to ignore a click on
	 * the tab that is already active.
	 */
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	private RelativeLayout titleLayout;
	private TextView homeView;
	private TextView approvedView;
	private TextView businessView;
	private TextView reportView;
	private TextView meView;
	/**
	 * Red-dot view on the home tab. loadingMessageState shows it when unread messages exist and
	 * hides it when the list comes back empty.
	 */
	private View messageStateView;
	private HomeBossFragment homeFragment;
	private ApprovedBossFragment approvedFragment;
	private BusinessFragment businessFragment;
	private ReportBossFragment reportFragment;
	private MeBossFragment meFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and activityCreateEndIns closes it at the end, so
		// the two calls bracket the whole creation.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_boss);
		//动态申请存储权限
		if (!reqWriteExternalStoragePermissions()) {
			writeExternalStoragePermissions();
		}
		// INSTANCE is static and holds the most recently created MainBossActivity.
		INSTANCE = this;
		// initView must run before loadingMessageState, because that callback writes to
		// messageStateView.
		initView();
		check4Update(this, false);
		loadingMessageState();
		// Configures the NBS agent through the chained builder calls and starts it on the
		// application context once the screen is set up.
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY")
				.setStartOption(7)
				.withLocationServiceEnabled(true)
				.start(getApplicationContext());
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_main);
		messageStateView = findViewById(R.id.v_message_state);
		// Tab views are looked up before the fragments, because initFragments calls
		// selectTab(homeView), which styles all five tabs.
		initTabViews();
		initFragments();
	}

	private void initTabViews() {
		homeView = (TextView) findViewById(R.id.tv_home);
		homeView.setOnClickListener(this);

		approvedView = (TextView) findViewById(R.id.tv_approved);
		approvedView.setOnClickListener(this);

		businessView = (TextView) findViewById(R.id.tv_business);
		businessView.setOnClickListener(this);

		reportView = (TextView) findViewById(R.id.tv_report);
		reportView.setOnClickListener(this);

		meView = (TextView) findViewById(R.id.tv_me);
		meView.setOnClickListener(this);
	}

	private void initFragments() {
		fragmentManager = getFragmentManager();
		// Every step below goes into this one transaction, so the removals and the placing of the
		// home fragment take effect together when it commits at the end.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		homeFragment = (HomeBossFragment) getFragment(HomeBossFragment.class);
		approvedFragment = (ApprovedBossFragment) getFragment(ApprovedBossFragment.class);
		businessFragment = (BusinessFragment) getFragment(BusinessFragment.class);
		reportFragment = (ReportBossFragment) getFragment(ReportBossFragment.class);
		meFragment = (MeBossFragment) getFragment(MeBossFragment.class);
		//移除所有Fragment
		removeFragment(fragmentTransaction, homeFragment);
		removeFragment(fragmentTransaction, approvedFragment);
		removeFragment(fragmentTransaction, businessFragment);
		removeFragment(fragmentTransaction, reportFragment);
		removeFragment(fragmentTransaction, meFragment);
		//添加默认的Fragment
		fragmentTransaction.replace(R.id.layout_content, homeFragment, homeFragment.getClass().getName());
		currentFragment = homeFragment;
		selectTab(homeView);
		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved, accepting that this change may be lost when state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * 加载未读信息状态: 有未读信息时首页tab上显示红点
	 */
	public void loadingMessageState() {
		// Loads the announcement list with the unread filter. Only whether the result is empty
		// matters here.
		LoadAnnounceMessageListAsyncTask task = new LoadAnnounceMessageListAsyncTask(this, 0, null, null,
				LoadAnnounceMessageListAsyncTask.isNotReadFilters, null);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadAnnounceMessageListAsyncTaskResult>() {
			@Override
			public void action(LoadAnnounceMessageListAsyncTaskResult result) {
				// A failed load leaves the dot as it was.
				if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
					// A null or empty list hides the dot, and any message shows it.
					if (CollectionUtils.isNotEmpty(result.getMessages())) {
						messageStateView.setVisibility(View.VISIBLE);
					} else {
						messageStateView.setVisibility(View.GONE);
					}
				}
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Each tab restyles the bar first and then swaps the fragment. An id outside the five does
		// nothing.
		switch (view.getId()) {
			case R.id.tv_home:
				selectTab(homeView);
				showFragment(homeFragment);
				break;
			case R.id.tv_approved:
				selectTab(approvedView);
				showFragment(approvedFragment);
				break;
			case R.id.tv_business:
				selectTab(businessView);
				showFragment(businessFragment);
				break;
			case R.id.tv_report:
				selectTab(reportView);
				showFragment(reportFragment);
				break;
			case R.id.tv_me:
				selectTab(meView);
				showFragment(meFragment);
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 设置Tab颜色和标题
	 */
	private void selectTab(TextView textView) {
		// Resets all five tabs to gray text and their "off" icon, then marks only the chosen one,
		// so just that tab ends up highlighted.
		try {
			Resources resources = getResources();
			homeView.setTextColor(resources.getColor(R.color.gray_text));
			approvedView.setTextColor(resources.getColor(R.color.gray_text));
			businessView.setTextColor(resources.getColor(R.color.gray_text));
			reportView.setTextColor(resources.getColor(R.color.gray_text));
			meView.setTextColor(resources.getColor(R.color.gray_text));
			homeView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_off, 0, 0);
			approvedView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_off_gre, 0, 0);
			businessView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_customer_off_gre, 0, 0);
			reportView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_off_gre, 0, 0);
			meView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_off, 0, 0);
			textView.setTextColor(resources.getColor(R.color.main_color));
			// The home fragment has its own title bar, so the shell's bar shows only on the other
			// tabs.
			switch (textView.getId()) {
				case R.id.tv_home:
					titleLayout.setVisibility(View.GONE);
					homeView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_on_gre, 0, 0);
					break;
				case R.id.tv_approved:
					titleLayout.setVisibility(View.VISIBLE);
					setTitle(R.string.approved);
					approvedView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_on_gre, 0, 0);
					break;
				case R.id.tv_business:
					titleLayout.setVisibility(View.VISIBLE);
					setTitle(R.string.a18_tab_business);
					businessView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_customer_on_gre, 0, 0);
					break;
				case R.id.tv_report:
					titleLayout.setVisibility(View.VISIBLE);
					setTitle(R.string.a18_tab_report);
					reportView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_on_gre, 0, 0);
					break;
				case R.id.tv_me:
					titleLayout.setVisibility(View.VISIBLE);
					setTitle(R.string.common_me);
					meView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_on_gre, 0, 0);
					break;
			}
		} catch (Exception ex) {
			// Any exception is only logged, which can leave the tabs partly restyled.
			ex.printStackTrace();
		}
	}

	/**
	 * 切换显示的fragment
	 *
	 * @param fragment fragment
	 */
	private void showFragment(Fragment fragment) {
		// Ignores null and the fragment already showing, so tapping the active tab only restyles
		// the bar. Example: home is current and report is tapped for the first time, so home is
		// hidden and report is added with its class name as tag. Tapping home afterwards hides
		// report and shows home.
		if (fragment == null || fragment.equals(currentFragment)) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (currentFragment != null) {
			fragmentTransaction.hide(currentFragment);
		}
		// Fragments are tagged with their class name. The first visit adds the fragment and later
		// visits unhide it.
		if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
			fragmentTransaction.add(R.id.layout_content, fragment, fragment.getClass().getName());
		} else {
			fragmentTransaction.show(fragment);
		}
		// Updated before the commit, which runs later, so the next click already compares against
		// the fragment just chosen.
		currentFragment = fragment;
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onBackKey() {
		// Back moves the app to the background, as in the salesman shell. If that fails, the user
		// is logged out and the activity closes.
		if (moveTaskToBack(false)) {
			// StartActivity reads this flag. With the flag false and a login present, it returns
			// to the main screen instead of the login page when the app is launched again.
			UserManager.setIsExit(false);
		} else {
			((YkxApplication) getApplication()).logout();
			super.onBackKey();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This override and the lifecycle overrides below only add NBS instrumentation calls
		// around the super call, and they keep its behavior and result.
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
