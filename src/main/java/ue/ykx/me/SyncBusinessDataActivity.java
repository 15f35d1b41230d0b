/*
 * Lets the user pick a date range and download historical business data for it, in chunks of at
 * most eight days, working backward from the end date. A press on the start button validates the
 * range and calls startDownload, which widens the dates to whole days and hands them to
 * downloadRange. Each SyncAsyncTask callback calls downloadRange again for the part still left,
 * until the range is used up, a request fails, or the user cancels. The isIdle flag is shared by
 * the click handler, the back handling and the task callback: it blocks leaving the screen while a
 * sync runs, and it is the only way to cancel one.
 */
package ue.ykx.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;

/**
 * 同步历史业务数据Activity
 * 
 */

@NBSInstrumented
public class SyncBusinessDataActivity extends BaseActivity implements View.OnClickListener {

	public NBSTraceUnit _nbs_trace;

	/**
	 * 开始日期
	 */
	private TextView startDateText;

	/**
	 * 结束日期
	 */
	private TextView endDateText;

	/**
	 * 开始同步日期
	 */
	private TextView syncStartText;

	/**
	 * 结束同步日期
	 */
	private TextView syncEndText;

	/**
	 * 同步
	 */
	private Button syncButton;

	/**
	 * 是否可以点击“开始同步”按钮
	 */
	private boolean buttonEnabled = true;

	/**
	 * 状态（true标记为空闲状态，false标记为正在同步状态）
	 */
	private boolean isIdle = true;

	/**
	 * 同步结果
	 */
	private TextView resultText;
	/**
	 * 订单同步提示
	 */
	private TextView tipsText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_business_data);
		initViews();
		initClick();
		updateSyncButton();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		if (getIntent().getBooleanExtra("move", false)) {
			setTitle(R.string.sync_history_move_order_data);
		} else {
			setTitle(R.string.sync_history_order_data);
		}
		showBackKey();

		startDateText = (TextView) findViewById(R.id.txt_start_date);
		endDateText = (TextView) findViewById(R.id.txt_end_date);
		syncStartText = (TextView) findViewById(R.id.tv_start_date);
		syncEndText = (TextView) findViewById(R.id.tv_end_date);
		syncButton = (Button) findViewById(R.id.btn_start_sync);
		resultText = (TextView) findViewById(R.id.txt_sync_success_or_fail);
		tipsText=(TextView) findViewById(R.id.txt_tips);
		// The stored value must be a plain integer when it is not blank, because Integer.parseInt
		// throws NumberFormatException on anything else.
		String value = SharedPreferencesUtils.getString(this, "user", "time_date", "");
		
		// 有配置天数时按天数计算开始日期，否则取默认的开始日期；结束日期为今天
		if (StringUtils.isNotBlank(value)){
			int intValue = Integer.parseInt(value);
			Date startDate = DateUtils.getFirstSecondOfAnyDay(intValue);
			Date endDate = DateUtils.getLastSecondOfToday();
			startDateText.setText(DateFormatUtils.format(startDate));
			startDateText.setTag(DateUtils.getFirstSecondOfAnyDay(intValue).getTime());
			endDateText.setText(DateFormatUtils.format(endDate));
		}else {
			Date startDate = DateUtils.getFirstSecondOfSecondMonth();
			Date endDate = DateUtils.getLastSecondOfToday();
			startDateText.setText(DateFormatUtils.format(startDate));
			// 开始日期当天的最后一秒
			startDateText.setTag(DateUtils.getLastSecondOfTheDay(startDate).getTime());
			endDateText.setText(DateFormatUtils.format(endDate));
		}

		if (getIntent().getBooleanExtra("move", false)) {
			tipsText.setText(R.string.history_move_order_data);
		} else {
			tipsText.setText(R.string.history_order_data);
		}
	}

	private void initClick() {
		setViewClickListener(R.id.iv_back, this);
		setViewClickListener(R.id.txt_start_date, this);
		setViewClickListener(R.id.txt_end_date, this);
		setViewClickListener(R.id.btn_start_sync, this);
	}

	/**
	 * 设置开始同步按钮样式
	 */
	private void updateSyncButton() {
		if (buttonEnabled) {
			syncButton.setBackgroundResource(R.drawable.btn_common_selector);
		} else {
			syncButton.setBackgroundResource(R.drawable.btn_common_selector_down);
		}
		syncButton.setEnabled(buttonEnabled);
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Both date fields open the same picker; the listener gets back whichever field was
		// tapped, so a single callback can update either one.
		switch (view.getId()) {
		case R.id.txt_start_date:// 开始日期
		case R.id.txt_end_date:// 结束日期
			DialogUtils.dateDialog(this, (TextView) view, new DialogUtils.YkxDatePickerLinster() {

				@Override
				public void onClick(Date date, TextView dateText) {
					// The tag holds the chosen day's last second in epoch milliseconds, while the
					// visible text holds only the formatted date.
					dateText.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
					dateText.setText(DateFormatUtils.format(date));
					// 验证开始日期与结束日期
					buttonEnabled = validateDateRange(dateText);
					updateSyncButton();
				}
			});
			break;
		case R.id.btn_start_sync:// 开始同步按钮

			String strStartDate = startDateText.getText().toString();
			String strEndDate = endDateText.getText().toString();

			// This compares the displayed strings, not dates. With the fixed-width yyyy-MM-dd text
			// that startDownload parses, string order matches calendar order.
			int iResult = strStartDate.compareTo(strEndDate);
			// 开始日期晚于结束日期时给与提示
			if (iResult > 0) {
				ToastUtils.showShort(R.string.screening_sdate_gt_edate_info);
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			// 开始同步
			if (isIdle) {
				// 设置当前不是空闲状态
				isIdle = false;
				syncButton.setText(R.string.common_cancel_download);
				startDownload();
			}

			// 取消同步
			else {
				isIdle = true;
				// The button stays disabled until resetSyncState runs from the pending task's
				// callback, so a new sync cannot start while the old one is still running.
				buttonEnabled = false;
				updateSyncButton();
				// 显示取消提示
				findViewById(R.id.tr__cancel).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_prompt).setVisibility(View.GONE);
			}
			// This runs after both branches: it locks the date fields once a sync starts and
			// unlocks them after a cancel.
			updateDateEnabled();
			break;
		case R.id.iv_back://返回按钮
			// Back is refused while a sync is running, the same rule as onBackKey.
			if (isIdle) {
				setResult(RESULT_OK);
				finish();
			} else {
				ToastUtils.showLong(R.string.download_data_back_tips);
			}
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 校验开始日期与结束日期
	 * 
	 * @param dateText
	 *            开始日期或结束日期
	 * @return 日期范围是否有效
	 */
	private boolean validateDateRange(TextView dateText) {
		String start = startDateText.getText().toString();
		String end = endDateText.getText().toString();
		// Both branches use the same comparison and reject the same case, start later than end;
		// they differ only in which toast names the problem.
		int flag = start.compareTo(end);
		// 判断当前选择的日期是否为开始日期
		if (dateText.equals(startDateText)) {
			// 开始日期不能晚于结束日期
			if (flag > 0) {
				ToastUtils.showShort(R.string.screening_sdate_gt_edate_info);
				return false;
			}
		}
		// 当前选择的日期是结束日期
		else {
			// 开始日期不能晚于结束日期
			if (flag > 0) {
				ToastUtils.showShort(R.string.screening_edate_lt_sdate_info);
				return false;
			}
		}
		return true;
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		Date start = null;
		Date end = null;
		try {
			// Parsing uses the same yyyy-MM-dd pattern the picker text is compared with; the times
			// are then widened to the first and last second of those days.
			start = DateUtils.parseDate(ObjectUtils.toString(startDateText.getText()), "yyyy-MM-dd");
			end = DateUtils.parseDate(ObjectUtils.toString(endDateText.getText()), "yyyy-MM-dd");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 取开始日期第一秒至结束日期最后一秒的数据
		downloadRange(DateUtils.getFirstSecondOfTheDay(start).getTime(), DateUtils.getLastSecondOfTheDay(end).getTime());
	}

	/**
	 * 下载开始日期到结束日期的数据
	 * 
	 * @param startDate
	 * @param endDate
	 */
	private void downloadRange(final long startDate, final long endDate) {
		// 开始日期晚于结束日期时返回
		if (startDate > endDate) {
			// Reaching start > end means every chunk has been downloaded, because each round moves
			// endDate to just before the chunk it took.
			findViewById(R.id.tr_sync_success).setVisibility(View.VISIBLE);
			resultText.setText(R.string.download_success);
			// 设置当前是空闲状态
			isIdle = true;
			syncButton.setText(R.string.common_start_download);
			updateDateEnabled();
			findViewById(R.id.tr_prompt).setVisibility(View.GONE);
			findViewById(R.id.tr__cancel).setVisibility(View.GONE);
			return;
		}

		// 每次最多下载8天的数据，从结束日期往前分段下载
		long delta;
		// For example, with a start of day 0 and an end of day 20, the first task covers day 12 to
		// day 20. The next call covers day 0 to day 12 minus 1 ms, giving a task from day 4 minus
		// 1 ms. The last task runs from day 0, and the next call, with an end of -1 ms, finishes.
		if (endDate - startDate > 1000L * 60 * 60 * 24 * 8) {
			delta = endDate - 1000L * 60 * 60 * 24 * 8;
		} else {
			delta = startDate;
		}

		// 显示同步提示
		showSyncRange(delta, endDate);
		// The chunk bounds are epoch milliseconds, and the labels are refreshed first so the user
		// sees which slice is being fetched.
		SyncAsyncTask asyncTask = new SyncAsyncTask(this, delta, endDate);
		// A final copy is needed for the anonymous callback. The next round ends 1 ms before it,
		// so no millisecond is downloaded twice.
		final long lastEndDate = delta;
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

			@Override
			public void action(AsyncTaskResult result) {

				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					// 如果用户取消了下载
					if (isIdle) {
						resetSyncState();
					} else {
						downloadRange(startDate, lastEndDate - 1);
					}
					break;
				case AsyncTaskResult.ERROR:
					// Any failure stops the chain: the screen returns to idle, the button is
					// enabled again, and the failure row is shown.
					isIdle = true;
					resetSyncState();
					showSyncFailure();
					break;
				case AsyncTaskResult.ERROR_NETWORK:
					isIdle = true;
					resetSyncState();
					showSyncFailure();
					break;
				default:
					break;
				}
			}
		});
		asyncTask.execute();
	}

	private void showSyncRange(long startDate, long endDate) {
		// 显示开始同步日期
		syncStartText.setText(DateFormatUtils.format(startDate, DateFormatUtils.yyyyMmDd));
		// 显示结束同步日期
		syncEndText.setText(DateFormatUtils.format(endDate, DateFormatUtils.yyyyMmDd));
		// 显示正在下载提示
		findViewById(R.id.tr_prompt).setVisibility(View.VISIBLE);
		findViewById(R.id.tr_sync_success).setVisibility(View.GONE);
		findViewById(R.id.tr__cancel).setVisibility(View.GONE);
	}

	/**
	 * Restores the controls for a new sync. It is the only place in this class that sets
	 * buttonEnabled back to true after a cancel.
	 */
	private void resetSyncState() {
		buttonEnabled = true;
		updateSyncButton();
		syncButton.setText(R.string.common_start_download);
		updateDateEnabled();
		findViewById(R.id.tr_prompt).setVisibility(View.GONE);
		findViewById(R.id.tr_sync_success).setVisibility(View.GONE);
		findViewById(R.id.tr__cancel).setVisibility(View.GONE);
	}

	/**
	 * 显示同步失败信息
	 */
	private void showSyncFailure() {
		findViewById(R.id.tr_sync_success).setVisibility(View.VISIBLE);
		resultText.setText(R.string.download_fail);
	}

	/**
	 * 返回键触发响应
	 */
	@Override
	public void onBackKey() {
		if (isIdle) {
			setResult(RESULT_OK);
			finish();
		}
		// 如果当前处于下载状态下
		else {
			ToastUtils.showLong(R.string.download_data_back_tips);
		}
	}

	/**
	 * 根据是否处于同步状态更新日期的可用状态
	 */
	private void updateDateEnabled() {
		// The date fields can be edited only while idle, so the range cannot change between
		// chunks.
		startDateText.setEnabled(isIdle);
		endDateText.setEnabled(isIdle);
	}

	/**
	 * This and the lifecycle overrides below only wrap the superclass calls with the monitoring
	 * agent's start and end hooks.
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
