/*
 * An Android screen that lists orders and acts as a passive view for a
 * LogisticalOrderActivityController. onCreate first looks up every widget, then builds the
 * controller from this activity, and then has the controller install its listeners, adapters,
 * swipe menu and error view through the interface methods below before it loads the first page.
 * Button clicks are forwarded to the controller. The order/temporary-save toggle is kept here and
 * pushed to the controller before each reload. Lifecycle overrides only wrap the base calls with
 * NBS instrumentation.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.Move;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalOrderActivityController;
import ue.ykx.logistics_application.controller.LogisticalOrderActivityControllerInterface;
import ue.ykx.me.SyncBusinessDataActivity;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.view.OrderButton;

/**
 * 物流应用-订单列表View
 */
@NBSInstrumented
public class LogisticalOrderActivity extends BaseActivity implements View.OnClickListener, LogisticalOrderActivityInterface {
	public NBSTraceUnit _nbs_trace;
	/**
	 * Assigned in initData and null until then, so initEvent must run after initData.
	 */
	public LogisticalOrderActivityControllerInterface mController;
	/**
	 * 列表view
	 */
	private PullToRefreshSwipeMenuListView listView;
	/**
	 * Captured once in initData and handed to the controller's processIntent before the first
	 * load.
	 */
	private Intent intent;

	/**
	 * 新建订单
	 */
	private ImageView addImageView;
	/**
	 * 清除关键字
	 */
	private ImageView cancelImageView;

	/**
	 * 排序
	 */
	private OrderButton orderButton;

	/**
	 * 筛选
	 */
	private OrderButton screenButton;

	/**
	 * 按日期排序
	 */
	private OrderButton orderDateButton;

	/**
	 * 按日期排序
	 */
	private OrderButton sortTextButton;

	/**
	 * 搜索
	 */
	private EditText findEditText;

	/**
	 * 订单下载
	 */
	private TextView orderDownloadTextView;
	/**
	 * 订单/暂存切换
	 */
	private TextView temporaryTextView;
	/**
	 * 暂存单
	 */
	private boolean isTemporary = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_owe_order_receive_order_list);

        // initView assigns the widget fields that the interface methods below dereference, so it
        // must run before initEvent passes adapters and listeners through those methods; reversing
        // the order would throw NullPointerException.
        initView();
		initData();
		initEvent();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initView() {
		setTitle(R.string.tui_huo_ding_dan);
		showBackKey();
		initTextViews();
		initImageViews();
		initOrderButtons();
		initEditText();
		initListView();
		// Runs last in initView because it dereferences every field that the earlier lookups
		// assign.
		initClickListeners();
	}

	private void initOrderButtons() {
		orderButton = (OrderButton) findViewById(R.id.ob_order);
		screenButton = (OrderButton) findViewById(R.id.ob_screen);
		orderDateButton = (OrderButton) findViewById(R.id.ob_order_date);

		// The date button starts out showing the ascending arrow but unchecked.
		orderDateButton.orderSelectOn(R.mipmap.arrow_asc);
		orderDateButton.setChecked(false);
	}

	private void initTextViews() {
		temporaryTextView = (TextView) findViewById(R.id.tv_temporary);
		orderDownloadTextView = (TextView) findViewById(R.id.tv_order_download);
		// Looks up the same id as orderDateButton, so both fields point to one widget and
		// setPaiXuText relabels the date-sort button.
		sortTextButton = (OrderButton) findViewById(R.id.ob_order_date);
	}

	private void initImageViews() {
		addImageView = (ImageView) findViewById(R.id.iv_add);
		cancelImageView = (ImageView) findViewById(R.id.iv_cancel);
	}

	private void initEditText() {
		findEditText = (EditText) findViewById(R.id.et_find);
	}

	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_select_owe_order_receive_order_list);
		// Mode.BOTH enables both pull-down and pull-up gestures; the controller supplies the
		// refresh listener through setListViewOnRefreshListener2.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setShowBackTop(true);
	}

	private void initClickListeners() {
		orderButton.setOnClickListener(this);
		screenButton.setOnClickListener(this);
		orderDateButton.setOnClickListener(this);
		addImageView.setOnClickListener(this);
		orderDownloadTextView.setOnClickListener(this);
		temporaryTextView.setOnClickListener(this);
		cancelImageView.setOnClickListener(this);
	}

	private void initData() {
		// This activity is passed for both constructor arguments.
		mController = new LogisticalOrderActivityController(this, this);
		intent = getIntent();
	}

	private void initEvent() {
		mController.createEditTextViewTextChangeListener();
		mController.createListViewAdapter();
		mController.createListViewOnItemClickListener();
		mController.createListViewMotionListener();
		mController.createSlipLeftMenu();
		mController.createLoadErroViewManager();
		mController.processIntent(intent);
		// Runs last, after listeners, adapter, swipe menu, error view and launch intent are all
		// set up, so the first result lands in a fully wired list.
		mController.getOrderDatas(0);
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Ids not listed fall through to default and do nothing.
		switch (view.getId()) {
			case R.id.ob_order:
				mController.paiXu();
				break;
			case R.id.ob_screen:
				mController.shaiXuan();
				break;
			case R.id.ob_order_date:
				mController.startPaiXu();
				break;
			case R.id.iv_add:
				mController.createNewOrder();
				break;
			case R.id.tv_order_download:
				// The result comes back through onActivityResult.
				startActivityForResult(SyncBusinessDataActivity.class, Common.SYNC_CODE);
				break;
			case R.id.tv_temporary:
				// Each tap flips the mode, e.g. false to true sets the temporary-save title and
				// relabels this button to point back to orders; a second tap reverses both.
				if (isTemporary) {
					isTemporary = false;
					setTitle("退货订单");
					temporaryTextView.setText(R.string.temporary);
				} else {
					isTemporary = true;
					setTitle("退货暂存");
					temporaryTextView.setText(R.string.order);
				}
				// The controller must learn the new mode before the reload so getOrderDatas(0)
				// queries the right list.
				mController.setIsTemporary(isTemporary);
				mController.getOrderDatas(0);
				break;
			case R.id.iv_cancel:
				mController.cleanKeyword();
				break;
			case R.id.iv_back:
				onBackClick(view);
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void setEditTextViewTextChangeListener(TextWatcher textWatcher) {
		findEditText.addTextChangedListener(textWatcher);
	}

	@Override
	public void setListViewAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * This and the other two adapter setters all replace the adapter of the same list, so the
	 * latest call wins.
	 */
	@Override
	public void setCheLiangDiaoDuListViewAdapter(CommonAdapter<VehicleSchedulingVo> adapter) {
		listView.setAdapter(adapter);

	}

	@Override
	public void setListViewOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void setListLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener) {
		listView.setOnLastItemVisibleListener(onLastItemVisibleListener);
	}

	@Override
	public void setListViewOnRefreshListener2(PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener2) {
		listView.setOnRefreshListener(onRefreshListener2);
	}

	@Override
	public LoadErrorViewManager createLoadErrorViewManager() {
		// The error manager is bound to the list view so it can cover the list when loading fails.
		return new LoadErrorViewManager(this, listView);
	}

	@Override
	public void setListViewOnRefreshCompleted() {
		// Stops the pull-to-refresh indicator; if the controller never calls this after a load,
		// the indicator stays visible.
		listView.onRefreshComplete();
	}

	@Override
	public View getAnimationView() {
		return findViewById(R.id.layout_order);
	}

	@Override
	public PullToRefreshSwipeMenuListView getListView() {
		return listView;
	}

	@Override
	public View getPaiXuButton() {
		return orderButton;
	}

	@Override
	public void setCleanEditTextsTextButtonVisibility(int visibility) {
		cancelImageView.setVisibility(visibility);
	}

	@Override
	public void cleanKeyWord() {
		// setText(null) empties the field and fires the TextWatcher that the controller
		// registered.
		findEditText.setText(null);
	}

	@Override
	public OrderButton getRiQiPaiXuOrderButton() {
		return orderDateButton;
	}

	@Override
	public void setListViewItemSlipMenu(SwipeMenuCreator swipeMenuCreator) {
		listView.setMenuCreator(swipeMenuCreator);
	}

	@Override
	public void setOnMenuItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener) {
		listView.setOnMenuItemClickListener(onMenuItemClickListener);
	}

	@Override
	public void setTitleText(String title) {
		setTitle(title);
	}

	@Override
	public void showAddOrderButton() {
		addImageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideOrderDownloadTextView() {
		orderDownloadTextView.setVisibility(View.GONE);
	}

	@Override
	public void showOrderDownloadTextView() {
		orderDownloadTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideAddOrderButton() {
		addImageView.setVisibility(View.GONE);
	}

	@Override
	public void showTemporaryButton() {
		// Shows the toggle only with logistics authorization and a last role of shipper; the null
		// check keeps equals from throwing. When the conditions fail, the visibility is not
		// changed.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this) != null && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)) {
			temporaryTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setDaiQueRenDiaoBoAdapter(CommonAdapter<Move> adapter) {
		listView.setAdapter(adapter);

	}

	@Override
	public void setPaiXuText(String text) {
		// Writes to the date-sort button, since sortTextButton shares its id.
		sortTextButton.setText(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK with BILLING_RETURN triggers a sync; RESULT_OK with any other request code,
		// such as SYNC_CODE, does nothing; any other result code reloads from 0, e.g. returning
		// from the sync screen with RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			if (requestCode == Common.BILLING_RETURN) {
				mController.getSynchronizationData();
			}
		} else {
			mController.getOrderDatas(0);
		}
	}

	@Override
	public void hideShaiXuanButton() {
		screenButton.setVisibility(View.GONE);
	}

	@Override
	public void hidePaiXuAnButtn() {
		orderButton.setVisibility(View.GONE);
	}

	@Override
	public void onBackKey() {
		// Both back paths report RESULT_OK with no data, so the caller's onActivityResult sees a
		// success.
		setResult(RESULT_OK, null);
		finish();
	}

	@Override
	public void onBackClick(View v) {
		setResult(RESULT_OK, null);
		super.onBackClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records the key press for instrumentation, then defers to the base handling.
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
		// The start and stop notifications let the monitor track whether this screen is in the
		// foreground.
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
