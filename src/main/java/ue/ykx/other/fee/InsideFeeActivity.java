/*
 * Shows a paged, searchable, filterable and sortable list of inner fees, and lets the user
 * approve, confirm payment for or delete a fee by swiping its row. Every reload goes through
 * loadInnerFees with the shared keyWord, mParams and orderSequence fields. Search, filter, sort,
 * pull-down, retry and return from a child screen all ask again for page 0 with the current
 * criteria, while scrolling to the end and pull-up ask for the page held in the page field. The
 * canApprove flag, read from a server setting for non-shipper roles, decides which swipe button is
 * built and which action a tap on it takes. Approve and confirm reload the list, while delete
 * removes the matching row in place.
 */
package ue.ykx.other.fee;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveInnerFeeAsyncTask;
import ue.core.biz.asynctask.ConfirmInnerFeeAsyncTask;
import ue.core.biz.asynctask.DeleteInnerFeeAsyncTask;
import ue.core.biz.asynctask.LoadFeeListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeListAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 内部费用活动
 */
@NBSInstrumented
public class InsideFeeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Public field kept for the tracing agent; nothing in this class reads it.
	 */
	public NBSTraceUnit _nbs_trace;

	private EditStatusManager editStatusManager; // 搜索编辑状态管理器

	private String keyWord; // 关键字
	
	/**
	 * Starts false, so until the setting arrives, and always for the shipper role, which never
	 * loads it, swipe menus offer pay rather than approve.
	 */
	private boolean canApprove = false; //true:费用需要财务审核
	
	private int deletePosition; //删除的索引

	private OrderViewAnimation orderViewAnimation;
	private ScreenManager screenManager;

	private View orderLayout;
	/**
	 * Null until the filter screen returns parameters that differ from the current ones; passed
	 * unchanged to each list load.
	 */
	private FieldFilterParameter[] mParams; // 筛选参数列表
	/**
	 * Set to apply date descending by initOrderButton and replaced by onOrderButtonChanged, so
	 * every load uses the sort currently shown on screen.
	 */
	private FieldOrder[] orderSequence; // 排序参数列表
	/**
	 * The sort button now highlighted; kept so it can be switched off when a different sort button
	 * is picked.
	 */
	private OrderButton selectedOrderButton;

	private CommonAdapter<InnerFeeVo> adapter;
	private PullToRefreshSwipeMenuListView listView;
	private LoadErrorViewManager loadErrorViewManager;
	/**
	 * Next page number to request on scroll or pull-up: 0 until a non-empty first page arrives,
	 * then 1, and one more after each appended page.
	 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inside_fee_list);
		screenManager = new ScreenManager(this);
		// initViews also starts the first list load, so nothing after this line has to trigger it.
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	public void initViews() {
		// The shipper role gets its own title and never calls loadingSettingData, so canApprove
		// stays false for it.
		if (PrincipalUtils.getLastRole(this) != null && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))) {
			setTitle(R.string.title_shipper_fee_list); // 物流商费用列表
		} else {
			setTitle(R.string.title_inside_fee_list); // 内部费用列表
           // Runs alongside the first list load started below; its callback also calls
           // dismissLoading.
           loadingSettingData();
		}
		// Wraps the list view so a load failure can show an error view with a retry action in its
		// place.
		loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_inside_fee_list));
		showBackKey();
		// The order matters: the adapter must exist before initListView hands it to the list, and
		// listView must exist before initEditText passes it to EditStatusManager.
		initAdapter();// 初始化适配器
		initOrderView();
		initOrderButton();
		initListView();//初始化ListView
		initEditText();// 初始化搜索布局
		initClick();
		showLoading(); // 显示加载对话框
		// First load asks for page 0, which replaces the adapter contents and sets page to 1 when
		// rows arrive.
		loadInnerFees(0);
	}

	private void initOrderView() {
		orderLayout = findViewById(R.id.layout_order);
	}

	private void initOrderButton() {
		OrderButton obProposerTime = (OrderButton) findViewById(R.id.ob_proposer_time);
		// Default sort is apply date descending, matching the checked state and down arrow set
		// below, so the first load and the button agree.
		orderSequence = LoadFeeListAsyncTask.applyDateDescOrders;
		obProposerTime.setRightImage(R.mipmap.arrow_desc);
		obProposerTime.setTextColor(getResources().getColor(R.color.main_color));
		obProposerTime.setBackgroundResource(R.drawable.underline_green_bottom);
		obProposerTime.setChecked(true);
		selectedOrderButton = obProposerTime;
	}

	private void initClick() {
		// The two sort buttons have no case of their own in onClick and reach onOrderButtonChanged
		// through its default branch.
		setViewClickListener(R.id.iv_add, this); // 添加内部费用
		setViewClickListener(R.id.ob_screen, this);
		setViewClickListener(R.id.ob_order, this);
		setViewClickListener(R.id.ob_proposer_time, this);
		setViewClickListener(R.id.ob_status, this);
	}

	private void initListView() {
		listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_inside_fee_list);
		listView.setAdapter(adapter);// 设置适配器
		listView.setOnItemClickListener(onItemClickListener); // ListView的条目点击事件
		listView.setShowBackTop(true);
		// BOTH enables pull-down, which reloads page 0, and pull-up, which asks for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);
		listView.setMenuCreator(mSwipeMenuCreator); // 设置创造器
		listView.setOnMenuItemClickListener(menuItemClickListener); // 设置菜单条目监听器
		  // Reaching the last row also asks for page; if pull-up asks for the same page as well,
		  // only the first result is appended, because page has moved on when the second arrives.
		  listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
	            @Override
	            public void onLastItemVisible() {
	                showLoading();
	                loadInnerFees(page);
	            }
	        });
	}

	/**
	 * 初始化搜索View
	 */
	private void initEditText() {
		EditText etFind = (EditText) findViewById(R.id.et_find); // 搜索输入框
		// Each keyword change replaces keyWord and reloads from page 0; SearchKeyWordListener
		// decides when searchKeyWord fires.
		etFind.addTextChangedListener(new SearchKeyWordListener(this) {
			@Override
			public void searchKeyWord(String searchKeyWord) {
				keyWord = searchKeyWord;
				loadInnerFees(0);
			}
		});
		etFind.setOnFocusChangeListener(new YkxFocusChangeListener()); // 设置焦点监听器
		// cancelEdit on this manager runs before a row opens and before any button click is
		// handled.
		editStatusManager = new EditStatusManager(this, etFind, listView); // 搜索编辑状态管理器
	}

	/**
	 * 菜单创造器
	 */
	public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu, int position) {
			// Builds each row's menu from its status, its pay mode, the user's mgmtApp
			// authorization and canApprove. The else-if chain adds at most one action button, and
			// a created fee then gets delete after it. Examples: a created cash fee with
			// canApprove false gives [pay, delete]; a created goods-payment fee with canApprove
			// true gives [approve, delete]; an approved cash fee gives [pay].
			InnerFee.Status status=adapter.getItem(position).getStatus();

			// First branch: a created fee not paid by goods payment gets one button titled approve
			// or pay, depending on canApprove.
			if(PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)&&adapter.getItem(position)!=null&&InnerFee.Status.created.equals(adapter.getItem(position).getStatus())&&!InnerFee.PayMode.goodsPayment.equals(adapter.getItem(position).getPayMode())) {
				// 批准
				SwipeMenuItem reset = new SwipeMenuItem(getContext().getApplicationContext());
				reset.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
				if(BooleanUtils.isTrue(canApprove)){
				reset.setTitle(R.string.approve);}else{
					reset.setTitle(R.string.pay); //确认付款
				}
				reset.setTitleSize(Common.SWIPE_SIZE);
				reset.setTitleColor(Color.WHITE);
				reset.setBackground(R.color.main_color);
				menu.addMenuItem(reset);
				} else if(PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)&&adapter.getItem(position).getStatus()!=null&& InnerFee.Status.approved.equals(adapter.getItem(position).getStatus())) {
				// 付款
				SwipeMenuItem reset = new SwipeMenuItem(getContext().getApplicationContext());
				reset.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
				// An approved fee gets pay only when its pay mode is set and is not goods payment;
				// otherwise no action is added, and approved rows never get delete, so the menu
				// can be empty.
				if(adapter.getItem(position).getPayMode()!=null&&!InnerFee.PayMode.goodsPayment.equals(adapter.getItem(position).getPayMode())){
				reset.setTitle(R.string.pay);
				reset.setTitleSize(Common.SWIPE_SIZE);
				reset.setTitleColor(Color.WHITE);
				reset.setBackground(R.color.main_color);
				menu.addMenuItem(reset);
				} 
				} else  if(PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp) && adapter.getItem(position).getStatus() != null && InnerFee.Status.created.equals(adapter.getItem(position).getStatus())&& BooleanUtils.isTrue(canApprove)) {
					// 批准
					SwipeMenuItem reset = new SwipeMenuItem(getContext().getApplicationContext());
					// Reached only for created goods-payment fees when canApprove is true, because
					// created fees with any other pay mode were taken by the first branch.
					reset.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
					reset.setTitle(R.string.approve);
					reset.setTitleSize(Common.SWIPE_SIZE);
					reset.setTitleColor(Color.WHITE);
					reset.setBackground(R.color.main_color);
					menu.addMenuItem(reset);
					} 
		
		 // Delete is always the last button: index 1 after an action button, or index 0 when none
		 // was added, as for users without mgmtApp or for goods-payment fees with canApprove
		 // false.
		 if (adapter.getItem(position).getStatus() != null && InnerFee.Status.created.equals(adapter.getItem(position).getStatus())) {
				// 删除
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
				openItem.setTitle(R.string.delete);//删除
				
				openItem.setTitleSize(Common.SWIPE_SIZE);
				openItem.setTitleColor(Color.WHITE);
				if(status==InnerFee.Status.created) {  //已申请，可以删除
					openItem.setBackground(R.color.delete_back);
					}else{  //不可删除
				openItem.setBackground(R.color.selected_gray);
				}
				menu.addMenuItem(openItem);
		}
		} // 方法结束
	};
	
	SwipeMenuListView.OnMenuItemClickListener menuItemClickListener=new SwipeMenuListView.OnMenuItemClickListener(){

		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

			// index is the tapped button's place in the menu built by mSwipeMenuCreator, so index
			// 0 may be an action or delete; the branches below re-test the same conditions to tell
			// which.
			switch(index) {
			case 0:
				if(PrincipalUtils.isLoginAuthorizationIn(getContext(), LoginAuthorization.mgmtApp)) {
					// Created, not goods payment, canApprove true: the button at index 0 was
					// titled approve.
					if(BooleanUtils.isTrue(canApprove)&&adapter.getItem(position)!=null&&InnerFee.Status.created.equals(adapter.getItem(position).getStatus())&&!InnerFee.PayMode.goodsPayment.equals(adapter.getItem(position).getPayMode())) { //审核
						DialogUtils.showDialog(getContext(), R.string.order_status_approved, 
								getString(R.string.dialog_order_status_approved), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The reload starts right after the approve task is
										// started, not from that task's callback.
										approveInnerFee(adapter.getItem(position).getId());
										loadInnerFees(0);
									}
								});
					}else if((InnerFee.Status.approved.equals(adapter.getItem(position).getStatus())||InnerFee.Status.created.equals(adapter.getItem(position).getStatus()))&&adapter.getItem(position)!=null&& BooleanUtils.isFalse(canApprove)&&!InnerFee.PayMode.goodsPayment.equals(adapter.getItem(position).getPayMode())) {  //确认付款
						// Created or approved, not goods payment, canApprove false: the button was
						// titled pay, so payment is confirmed.
						DialogUtils.showDialog(getContext(), R.string.pay_c, 
								getString(R.string.dialog_pay), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										confirmInnerFee(adapter.getItem(position).getId());
										loadInnerFees(0);
										
									}
								});
					}else if(InnerFee.Status.approved.equals(adapter.getItem(position).getStatus())&&adapter.getItem(position)!=null&& BooleanUtils.isTrue(canApprove)&&!InnerFee.PayMode.goodsPayment.equals(adapter.getItem(position).getPayMode())) {  //确认付款
						// Approved, not goods payment, canApprove true: the creator's second
						// branch added pay.
						DialogUtils.showDialog(getContext(), R.string.pay_c, 
								getString(R.string.dialog_pay), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										confirmInnerFee(adapter.getItem(position).getId());
										loadInnerFees(0);
										
									}
								});
					}else if(InnerFee.Status.created.equals(adapter.getItem(position).getStatus())&&adapter.getItem(position)!=null&&InnerFee.PayMode.goodsPayment.equals(adapter.getItem(position).getPayMode())&& BooleanUtils.isFalse(canApprove)) { //删除费用
						// Created goods-payment fee with canApprove false: the menu holds only
						// delete, at index 0.
						DialogUtils.showDialog(getContext(), R.string.delete, 
								getString(R.string.dialog_delete), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// deleteInnerFee's callback finds the row by its id to
										// drop it without reloading.
										deletePosition = position;
										deleteInnerFee(adapter.getItem(position).getId());
									}
								});
					}else if(BooleanUtils.isTrue(canApprove)&&adapter.getItem(position)!=null&&InnerFee.Status.created.equals(adapter.getItem(position).getStatus())&&InnerFee.PayMode.goodsPayment.equals(adapter.getItem(position).getPayMode())) { //审核
						// Created goods-payment fee with canApprove true: the third creator branch
						// put approve at index 0.
						DialogUtils.showDialog(getContext(), R.string.order_status_approved, 
								getString(R.string.dialog_order_status_approved), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										approveInnerFee(adapter.getItem(position).getId());
										loadInnerFees(0);
									}
								});
					}else{
					
						// No matching case: leaves the switch without a dialog.
						break;
					}
				}
				else {
					// Users without mgmtApp only ever get a delete button, which sits at index 0
					// for created fees.
					if(InnerFee.Status.created.equals(adapter.getItem(position).getStatus())){
							DialogUtils.showDialog(getContext(), R.string.delete, 
									getString(R.string.dialog_delete), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											deletePosition = position;
											deleteInnerFee(adapter.getItem(position).getId());
										}
									});
						}
		 }
					break;
			case 1:
				// Delete
				if(InnerFee.Status.created.equals(adapter.getItem(position).getStatus())) {
				DialogUtils.showDialog(getContext(), R.string.delete, 
						getString(R.string.dialog_delete), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deletePosition = position;
								deleteInnerFee(adapter.getItem(position).getId());
							}
						});
				}
				break;
			}
			// Returning false lets the library close the swiped menu after the tap.
			return false;
		}
	};
	/**
	 * ListView的条目点击事件监听器
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			// Ends any search editing before leaving for the detail screen.
			editStatusManager.cancelEdit();
			Bundle bundle = new Bundle();
			bundle.putString("id", adapter.getItem(position).getId()); // 费用详情ID
			// Request code 2; onActivityResult reloads page 0 whatever the code or result.
			startActivityForResult(InsiderFeeDetailsActivity.class, bundle, 2);
			NBSActionInstrumentation.onItemClickExit();
		}
	};

	/**
	 * 付款方式
	 */
	private int getPayModeText(InnerFee.PayMode payMode) {
		// A switch on a null enum throws NullPointerException in Java, so the adapter checks for
		// null before calling this.
		switch (payMode) {
		case goodsPayment:
			return R.string.goods_payment_bracket;
		case cash:
			return R.string.cash_bracket;
		case transfer:
			return R.string.transfer_bracket;
		}
		// Returned for any pay mode not listed above.
		return 0;
	}

	/**
	 * 初始化ListView适配器
	 */
	private void initAdapter() {
		// convert fills one recycled row view from one InnerFeeVo each time the list needs it.
		adapter = new CommonAdapter<InnerFeeVo>(this, R.layout.item_inside_fee) {
			@Override
			public void convert(int position, ViewHolder holder, InnerFeeVo innerFee) {
				holder.setText(R.id.txt_applicant_name, ObjectUtils.toString(innerFee.getApplicantName())); // 申请人
				holder.setText(R.id.txt_proposer_date, DateFormatUtils.format(innerFee.getApplyDate())); // 申请时间
				// Status text comes from the shared Utils helper, so it reads the same as on other
				// fee screens.
				holder.setText(R.id.txt_status, Utils.getInnerFeeStatus(InsideFeeActivity.this, innerFee.getStatus())); // 状态

				holder.setText(R.id.txt_fee_name, ObjectUtils.toString(innerFee.getInnerCategoryName())); // 费用名称
                holder.setText(R.id.txt_money, NumberFormatUtils.formatToSmartGroupThousandDecimal(innerFee.getMoney())); // 费用金额
				// When the pay mode is null, the view is cleared, so a recycled row does not keep
				// the text from an earlier item.
				if (innerFee.getPayMode() != null) {
					holder.setText(R.id.txt_pay_mode, getPayModeText(innerFee.getPayMode())); // 付款（收款）方式
				} else {
					holder.setText(R.id.txt_pay_mode, "");
				}
				holder.setText(R.id.txt_remarks, ObjectUtils.toString(innerFee.getRemark())); // 备注
			}
		};
	}
	/*
	 * 能否审核物流商添加的费用
	 */
	private void loadingSettingData() {
			// Asks for the setting canApplyInnerFeeandApprove, which decides whether created fees
			// need approval before payment.
			LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this,Setting.Code.canApplyInnerFeeandApprove);
			task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

                @Override
                public void action(LoadSettingDetailAsyncTaskResult result) {
                	if (result != null) {
    					if (result.getStatus() == AsyncTaskResult.SUCCESS) {
    						if(result.getSetting()!=null){
														// BooleanUtils.isTrue maps a null value to false, so
														// canApprove becomes true only for an explicit TRUE;
														// on failure it keeps its old value.
														canApprove=BooleanUtils.isTrue(result.getSetting().getBooleanValue());
											} 
    					} else {
    						AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, Common.LOAD);
    					}
    				} else {
    					ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.loading_user_fail));
    				}
                	// Called on every outcome, including a null result.
                	dismissLoading();
                }
            });
			task.execute();
        
    }
	
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener=new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>(){

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Pull-down shows the loading dialog and reloads from page 0.
			showLoading();
		    loadInnerFees(0);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

			 // Pull-up asks for the next page with no dialog; the load callback ends the pull
			 // indicator with onRefreshComplete.
			 loadInnerFees(page);
		}
	};

	/**
	 * 加载内部费用列表
	 */
   private void loadInnerFees(final int pageNo) {
		// Each call builds a new task from the current keyWord, mParams and orderSequence;
		// overlapping calls run on their own, and each callback acts on its own pageNo.
		LoadInnerFeeListAsyncTask asyncTask = new LoadInnerFeeListAsyncTask(this, pageNo, keyWord, mParams, null, orderSequence);
		asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeListAsyncTaskResult>() {
			@Override
			public void action(LoadInnerFeeListAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() == AsyncTaskResult.SUCCESS) {
						List<InnerFeeVo> innerFees = result.getInnerFees();
						if (CollectionUtils.isEmpty(innerFees)) {
							// An empty first page shows a no-data toast and refreshes the adapter
							// with null; an empty later page only toasts no more data and keeps
							// the rows.
							if (pageNo == 0) {
								ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.no_data));
								adapter.notifyDataSetChanged(null);
							} else {
								ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.no_more_data));
							}
						} else {
							// On a first-page load, page is reset to 1 so the next pull-up asks
							// for page 1. Each appended page then moves it on by one, for example
							// 0, then 1, then 2; a page that was already appended is skipped. An
							// empty page leaves page unchanged, so the same page number is asked
							// for again on the next scroll.
							if (pageNo == 0) {
								adapter.notifyDataSetChanged(innerFees);
								page = 1;
							} else if (pageNo == page) {
								adapter.addItems(innerFees);
								page++;
							}
						}
						// The error view is hidden only when rows arrived; an empty result leaves
						// it as it was.
						if (CollectionUtils.isNotEmpty(innerFees)) {
							loadErrorViewManager.hide();
						}
					} else {
						AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
							@Override
							public void loadError(String message) {
								// Tests the page field rather than pageNo: the error view appears
								// only while no non-empty first page has loaded, otherwise
								// handleMessage alone reports the error.
								if (page == 0) {
									showLoadError(message);
								}
							}
						});
					}
				} else {
					// A null result shows the error view under the same page check, and the
					// failure toast in every case.
					if (page == 0) {
						showLoadError(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.loading_fail));
					}
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.loading_fail));
                    }
		          // Both run on every outcome, so the pull indicator and the loading dialog close
		          // after failures too.
		          listView.onRefreshComplete();
			      dismissLoading();
		}   
			// The error view's retry button shows the dialog and reloads from page 0.
			public void showLoadError(String message) {
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						showLoading();
						loadInnerFees(0);
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
			});
		asyncTask.execute();
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// Ends search editing first, so the keyboard and edit state do not stay open behind a new
		// screen or panel.
		editStatusManager.cancelEdit();

		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.iv_add:
			// type 1 opens the edit screen for a new fee; request code 1 makes onActivityResult
			// reload the list.
			bundle.putInt("type", 1); // 编辑内部费用type=1
			startActivityForResult(EditInsideFeeActivity.class, bundle, 1);
			break;
		case R.id.ob_screen:
			screenManager.show(LoadInnerFeeFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() { // 筛选界面
						@Override
						public void callback(ScreenResult result) {
							// A cancelled filter, or one equal to the current parameters, causes
							// no reload; otherwise the new parameters replace mParams and the list
							// reloads from page 0.
							if (result == null || screenManager.compare(result.getParams(), mParams)) {
								return;
							}
							mParams = result.getParams();
							showLoading(); // 显示加载对话框
							loadInnerFees(0);
						}
					});
					break;
		case R.id.ob_order:
			// Built on the first tap and reused; each tap toggles the sort panel over the list.
			if (orderViewAnimation == null) {
				orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) view);
			}
			orderViewAnimation.switchVisility();
			break;
		default:
			// The remaining registered views are the two sort buttons.
			if (view instanceof OrderButton) {
				onOrderButtonChanged((OrderButton) view);
			}
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 排序按钮被点击触发的事件
	 */
	private void onOrderButtonChanged(OrderButton orderButton) {
		int rightImage;
		// isChecked picks the direction: checked gives descending with a down arrow, unchecked
		// ascending with an up arrow. Example: the status button unchecked gives statusAscOrders.
		if (orderButton.isChecked()) {
			rightImage = R.mipmap.arrow_desc;
			switch (orderButton.getId()) {
			case R.id.ob_proposer_time:
				orderSequence = LoadFeeListAsyncTask.applyDateDescOrders; // 申请时间倒序
				break;
			case R.id.ob_status:
				orderSequence = LoadFeeListAsyncTask.statusDescOrders;
				break;
			}
		} else {
			rightImage = R.mipmap.arrow_asc;
			switch (orderButton.getId()) {
			case R.id.ob_proposer_time:
				orderSequence = LoadFeeListAsyncTask.applyDateAscOrders; // 申请时间正序
				break;
			case R.id.ob_status:
				orderSequence = LoadFeeListAsyncTask.statusAscOrders;		
				break;
			}
		}
		// The old button is switched off only when a different one is picked; tapping the same one
		// just updates its arrow.
		if (selectedOrderButton != null && !orderButton.equals(selectedOrderButton)) {
			selectedOrderButton.orderSelectOff();
		}
		orderButton.orderSelectOn(rightImage);
		selectedOrderButton = orderButton;
		showLoading();
		// A new sort always reloads from page 0, so rows sorted the old way are replaced rather
		// than mixed with new ones.
		loadInnerFees(0);
	}
    /**
     * 审核
     */
	private void approveInnerFee(String id){
		// Sends the approval for a single fee id; the result is only reported, since the dialog
		// handler reloads the list.
		ApproveInnerFeeAsyncTask task = new ApproveInnerFeeAsyncTask(this, id);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                // A null result shows a failure message. Approval does not reload the list itself,
                // because the caller already reloads it.
                if (result == null) {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.loading_fail));
                } else if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    // A failed result goes to handleMessage in save mode, which reports the server
                    // message.
                    AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, Common.SAVE);
                } else {
                	ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.save_success));
                }
                dismissLoading();
            }
        });
		task.execute();
	}
    /**
     * 确认付款
     */
	private void confirmInnerFee(String id){
		// Same shape as approveInnerFee, with an operation-complete toast on success; the dialog
		// handler also does the reload here.
		ConfirmInnerFeeAsyncTask task = new ConfirmInnerFeeAsyncTask(this, id);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
            	 if (result == null) {
            		 ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.loading_fail));
            	 } else if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                     AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, Common.SAVE);
                 } else {
                	 ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.operation_complete));
                 }
                 dismissLoading();
            }
        });
		task.execute();
	}
    /**
     * 删除操作
     */
	 public void deleteInnerFee(final String  id) {
	        // id is final so the callback can match the deleted row by it.
	        DeleteInnerFeeAsyncTask task = new DeleteInnerFeeAsyncTask(this, id);
	        task.setAsyncTaskCallback(new AsyncTaskCallback() {
	            @Override
	            public void action(AsyncTaskResult result) {
	                if (result == null) {
	                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.loading_fail));
	                } else if (result.getStatus() != AsyncTaskResult.SUCCESS) {
	                    AsyncTaskUtils.handleMessage(InsideFeeActivity.this, result, Common.DELETE);
	                } else {
	                	// The row is removed locally by matching its id instead of reloading the
	                	// list.
	                	for (int i = 0; i < adapter.getCount(); i++) {
	                		// Stops at the first row with this id; if that row has already left
	                		// the adapter through a reload, nothing is removed.
	                		if (adapter.getItem(i) != null && id.equals(adapter.getItem(i).getId())) {
	                			adapter.removeItem(i);
	                			break;
	                		}
	                	}
	                    // Uses a long toast, unlike the short ones for approve and confirm.
	                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(InsideFeeActivity.this, result, R.string.delete_success));
	                }
	            }
	        });
	        task.execute();
	    }
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 0 for every request code and result, including a cancelled child
		// screen.
		loadInnerFees(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records the key press for the tracing agent before normal handling.
		NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// The tracing calls bracket super so the agent can time each lifecycle step.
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
		// The agent is told the activity started before super.onStart runs.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		// The agent is told the activity stopped before super.onStop runs.
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
