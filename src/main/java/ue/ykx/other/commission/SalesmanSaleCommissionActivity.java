/*
 * Lists one salesman's commission totals as groups in a pull-to-refresh expandable list, loads a
 * group's detail rows the first time it is clicked, and opens a detail screen for a clicked row.
 * onCreate takes the salesman id and name from intent extras and builds the views. loadingData
 * then fetches the totals, and bindTotals turns them into group models for the adapter.
 * loadCommissionDetails fetches one group's rows by its month and stores them on that model. Both
 * loads use salesmanId. The picker row can change salesmanId, which starts a fresh load with page
 * 0.
 */
package ue.ykx.other.commission;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCommissionCalculateListAsyncTask;
import ue.core.report.asynctask.LoadCommissionCalculateTotalAsyncTask;
import ue.core.report.asynctask.result.LoadCommissionCalculateListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCommissionCalculateTotalAsyncTaskResult;
import ue.core.report.vo.CommissionCalculateTotalVo;
import ue.ykx.R;
import ue.ykx.adapter.SalesmanCommissionCollectAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.model.SalesmanCommissionCollectModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * 业务员销售提成列表
 *
 */
@NBSInstrumented
public class SalesmanSaleCommissionActivity extends BaseActivity implements View.OnClickListener {

	public NBSTraceUnit _nbs_trace;

	/**
	 * Sent to both the totals task and the details task. It is null when the intent has no
	 * "saleman_id" extra and no salesman has been picked.
	 */
	private String salesmanId;// 用户ID
	private String salesmanName;// 用户名称

	private LoadErrorViewManager loadErrorViewManager;
	private LinearLayout salesmanLayout;
	private TextView salesmanLabelView;
	private TextView salesmanNameView;
	private SelectSalesmanManager salesmanSelectManager;
	private SalesmanCommissionCollectAdapter commissionAdapter;
	private PullToRefreshExpandableListView pullToRefreshListView;
	/**
	 * Incremented in loadingData's callback after each non-empty totals result, and passed as the
	 * page on pull-up.
	 */
	private int currentPage;
	/**
	 * Holds -1 when no group is marked. Clicking the same group twice sets it to that position and
	 * then back to -1.
	 */
	private int expandedGroupPosition = -1;// 需要展开的分组的position

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salesman_sale_commission);
		// Absent extras give null, so initSalesmanRow leaves the layout's own text in the salesman
		// row.
		salesmanName = getIntent().getStringExtra("saleman_name");
		salesmanId = getIntent().getStringExtra("saleman_id");
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initView() {
		salesmanSelectManager = new SelectSalesmanManager(this, false, true);
		// The title depends only on whether the login holds the logistics authorization.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
			setTitle(R.string.distribution_fees);// 配送费
		} else {
			setTitle(R.string.sale_commission);
		}
		showBackKey();
		initSalesmanRow();
		initListView();
		showLoading();
		loadingData(0);

		// Built after the first load has started. That load's callback calls hide or show on this
		// manager, so it must exist by the time the callback runs.
		loadErrorViewManager = new LoadErrorViewManager(SalesmanSaleCommissionActivity.this, pullToRefreshListView);
	}

	private void initSalesmanRow() {
		salesmanLayout = (LinearLayout) findViewById(R.id.ll_salesman_rcr);
		salesmanLayout.setOnClickListener(this);
		salesmanLabelView = (TextView) findViewById(R.id.tv_salesman_rcr);
		salesmanNameView = (TextView) findViewById(R.id.txt_salesman_rcr);
		if (StringUtils.isNotEmpty(salesmanName)) {
			salesmanLabelView.setText("业务员:");
			salesmanNameView.setText(salesmanName);
		}
		// The salesman picker row is shown only to logins holding the management authorization.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			salesmanLayout.setVisibility(View.VISIBLE);
		} else {
			salesmanLayout.setVisibility(View.GONE);
		}
	}

	private void initListView() {
		pullToRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.lv_salesman_sale_commission);
		commissionAdapter = new SalesmanCommissionCollectAdapter(this);
		pullToRefreshListView.setAdapter(commissionAdapter);
		// BOTH turns on pull-down, which loads page 0, and pull-up, which loads currentPage (see
		// refreshListener).
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setShowBackTop(true);
		pullToRefreshListView.setOnGroupClickListener(groupClickListener);
		pullToRefreshListView.setOnChildClickListener(childClickListener);
		pullToRefreshListView.setOnRefreshListener(refreshListener);
	}

	/**
	 * The page argument is not given to the task, which only gets salesmanId. It only decides
	 * whether failures replace the list with the error view (page 0) and which empty-result
	 * message is shown. For example, a first load that returns three totals toasts nothing, moves
	 * currentPage from 0 to 1 and binds three groups.
	 */
	private void loadingData(final int page) {
		LoadCommissionCalculateTotalAsyncTask task = new LoadCommissionCalculateTotalAsyncTask(this, salesmanId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCommissionCalculateTotalAsyncTaskResult>() {

			@Override
			public void action(LoadCommissionCalculateTotalAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(SalesmanSaleCommissionActivity.this, result,
								Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String messageString) {
										// Only failures on page 0 show the full-screen error view
										// with a retry. Failures on later pages rely on the
										// handleMessage call alone.
										if (page == 0) {
											showLoadError(messageString);
										}
									}
								});
					} else {
						List<CommissionCalculateTotalVo> commissionCalculateTotalVos = result
								.getCommissionCalculateTotalVos();
						// An empty result shows "no data" on page 0 and "no more data" otherwise,
						// and it leaves currentPage unchanged.
						if (CollectionUtils.isEmpty(commissionCalculateTotalVos)) {
							if (page == 0) {
								ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this,
										result, R.string.no_data));
							} else {
								ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this,
										result, R.string.no_more_data));
							}
						} else {
							currentPage++;
						}
						// Runs for empty results too, so the adapter gets an empty model list in
						// that case.
						bindTotals(commissionCalculateTotalVos);
						loadErrorViewManager.hide();
					}
				} else {
					// A null result shows the error view only on page 0, but it shows the failure
					// toast on every page.
					if (page == 0) {
						showLoadError(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this, null,
								R.string.loading_fail));
					}
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this, null,
							R.string.loading_fail));
				}
				// Reached on every result path, so the refresh indicator and the loading dialog
				// always close once a result arrives.
				pullToRefreshListView.onRefreshComplete();
				dismissLoading();
			}

			public void showLoadError(String message) {
				// The retry click shows the loading dialog and starts again from page 0.
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						showLoading();
						loadingData(0);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		});
		task.execute();
	}

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		// Details are fetched only while the model has no rows. After a non-empty fetch, later
		// clicks reuse the stored rows. Returning false leaves expanding and collapsing to the
		// list's default handling.
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// 收起展开的分组view
			if (groupPosition == expandedGroupPosition) {
				expandedGroupPosition = -1;
			} else {
				expandedGroupPosition = groupPosition;
			}
			// 如果没有子记录，进行加载
			SalesmanCommissionCollectModel model = commissionAdapter.getGroup(groupPosition);
			if (model.getEmployeeCommissionCalculate() == null) {
				showLoading();
				loadCommissionDetails(model, groupPosition);
			}
			commissionAdapter.notifyDataSetChanged();
			return false;
		}
	};

	/**
	 * Looks up the rows for the model's month for the current salesman. A failed status marks the
	 * model unsuccessful and stores the message. A successful but empty result leaves the rows
	 * null, so the next click on that group fetches again.
	 */
	private void loadCommissionDetails(final SalesmanCommissionCollectModel model, final int groupPosition) {
		final LoadCommissionCalculateListAsyncTask task = new LoadCommissionCalculateListAsyncTask(this,
				model.getMonth(), salesmanId);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCommissionCalculateListAsyncTaskResult>() {

			@Override
			public void action(LoadCommissionCalculateListAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(SalesmanSaleCommissionActivity.this, result,
								Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
									@Override
									public void loadError(String messageString) {
										model.setIsSucceed(false);
										model.setErrorInfoResId(messageString);
									}
								});
					} else {
						List<EmployeeCommissionCalculate> commissionDetails = result.getEmployeeCommissionCalculates();
						if (CollectionUtils.isNotEmpty(commissionDetails)) {
							model.setEmployeeCommissionCalculate(commissionDetails);
							// The adapter is refreshed before expandGroup so the group already has
							// its children when it opens.
							commissionAdapter.notifyDataSetChanged();
							// 展开此子记录
							pullToRefreshListView.expandGroup(groupPosition);
							model.setIsSucceed(true);
						}
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanSaleCommissionActivity.this, null,
							R.string.loading_fail));
				}
				// Closes the loading dialog that the group click opened, whichever path the result
				// took.
				dismissLoading();
			}
		});
		task.execute();
	}

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The group's model supplies the row at childPosition. Nothing opens if the model or
			// that row is null.
			SalesmanCommissionCollectModel model = commissionAdapter.getGroup(groupPosition);
			if (model != null) {
				Bundle bundle = new Bundle();
				EmployeeCommissionCalculate detailsInfo = model.getEmployeeCommissionCalculateChild(childPosition);
				if (detailsInfo != null) {
					// The detail screen gets the row as a serializable extra under
					// "commission_dtl".
					bundle.putSerializable("commission_dtl", detailsInfo);
					startActivity(SaleCommissionDetailsActivity.class, bundle);
				}
			}
			return false;
		}
	};

	/**
	 * Pull-down always asks for page 0. Pull-up asks for currentPage, which only grows after
	 * non-empty loads.
	 */
	private PullToRefreshBase.OnRefreshListener2<ExpandableListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
			loadingData(currentPage);
		}
	};

	/**
	 * Wraps each non-null total in a group model, keeping their order, and skips null entries. A
	 * null or empty list gives the adapter an empty list.
	 */
	private void bindTotals(List<CommissionCalculateTotalVo> commissionCalculateTotalVos) {
		List<SalesmanCommissionCollectModel> models = new ArrayList<SalesmanCommissionCollectModel>();
		if (CollectionUtils.isNotEmpty(commissionCalculateTotalVos)) {
			int size = commissionCalculateTotalVos.size();
			for (int i = 0; i < size; i++) {
				CommissionCalculateTotalVo summary = commissionCalculateTotalVos.get(i);
				if (summary != null) {
					models.add(new SalesmanCommissionCollectModel(summary));
				}
			}
		}
		commissionAdapter.notifyDataSetChanged(models);
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.ll_salesman_rcr:
			// The picker opens only when a salesman id or name is already known. Otherwise the
			// click does nothing.
			if (StringUtils.isNotEmpty(salesmanId) || StringUtils.isNotEmpty(salesmanName)) {
				salesmanSelectManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {

					@Override
					public boolean callback(EnterpriseUserVo salesman) {
						if (salesman != null) {
							salesmanId = salesman.getId();
							salesmanName = salesman.getName();
							salesmanNameView.setText(ObjectUtils.toString(salesmanName));
							// The new salesman's totals are loaded from page 0. bindTotals then
							// builds new group models, so rows fetched for the old salesman are
							// not reused.
							loadingData(0);
						}
						return true;
					}
				});
			}
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * This method and the lifecycle overrides below pass through to the superclass, with the
	 * tracing agent's calls placed around them.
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
