/*
 * Shows a scrollable list of customers to pick from, with keyword search, a screening dialog, sort
 * toggles on creation date and arrears, pull-down refresh and paging when the last row scrolls
 * into view. The setters must run before onCreateView, because view setup reads isShowAll,
 * isShowScreen, isAdd and type, and the first load starts during creation. loadingData builds one
 * LoadCustomerListAsyncTask from the shared mKeyword, mParams, filters and mOrders plus a salesman
 * scope derived from type and login role, then replaces or appends adapter rows. A tapped row
 * passes a pending-status check and an optional sign-in check before selectCustomer hands it to
 * the callback, whose return value decides whether the fragment closes.
 */
package ue.ykx.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerFieldFilterParameterListForSalesmanAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 选择客户页面
 */
public class SelectCustomerFragment extends BaseActivity.BaseFragment implements
		View.OnClickListener {
	/**
	 * Returning true closes the fragment and hides the keyboard; cancel() passes null, and the
	 * "All" row passes a Customer that has only a name.
	 */
	public static interface SelectCustomerCallback {
		boolean callback(Customer customer);
	}

	/**
	 * Even when true, the add icon appears only for a mgmtApp login.
	 */
	private boolean isAdd; // 是否显示添加客户的"+"号
	private boolean isShowAll = false; // 是否显示“全部”选项
	private boolean isShowScreen = true; // 是不是显示筛选
	private String salesmanId; // 指定的业务员id
	private FieldOrder[] mOrders; // 排序
	private ScreenManager mScreenManager; // 筛选管理器
	private EditStatusManager mEditStatusManager;
	private OrderViewAnimation orderViewAnimation;
	private LoadErrorViewManager loadErrorViewManager; // 加载失败时显示的控件

	private View rootView; // 当前页面的ContentView

	private EditText searchEditText;
	private String mKeyword; // 查询关键字
	private FieldFilterParameter[] mParams; // 已选择的筛选条件
	private FieldFilter[] filters;// 客户筛选条件
	private View orderView; // 排序View
	private OrderButton selectedOrderButton; // 已选中的排序按钮
	private SelectCustomerCallback callback; // 选择之后的回调函数
	/**
	 * Compared against the literal codes 13, 19, 89, 97 and 130 in loadingData and
	 * initClickListeners; the default 0 matches none of them.
	 */
	private int type; // 调用场景类型，决定客户的查询范围

	private PullToRefreshSwipeMenuListView listView;
	private CommonAdapter<Customer> adapter;

	// “最后一条”的索引位置
	private int pageIndex;
	// True while a next-page request is running
	private boolean loadingNextPage;
	/**
	 * Read by SettingResultCallback, which posts message 0 or 1 to it.
	 */
	private Boolean enabled = false;
	Handler mHandler;

	private boolean needToSignIn = false; // 选择客户前是否需要检查签到

	//选择客户 只显示自己的客户  默认为true
	private boolean isBillingOnlyMy = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_select_customer,
				container, false);
		// The receiver is registered before the first load so a customer added meanwhile is still
		// inserted; it is unregistered in onDestroy.
		initBroadcast();
		initView(rootView);
		// Must follow initView, since loadingData uses loadErrorViewManager, adapter and listView.
		loadingData(0);
		return rootView;
	}

	// 注册广播
	private void initBroadcast() {
		BroadcastManager.registerReceiver(addCustomerReceiver,
				"ue.ykx.broadcast.add.customer");
	}

	/**
	 * 设置选择客户前是否需要检查签到
	 */
	public void initNeedToSignIn(boolean needToSignIn){
		this.needToSignIn = needToSignIn;
	}

	/**
	 * 设置选择客户时显示客户的范围
	 */
	public void initIsBillingOnlyMy(boolean isBillingOnlyMy){
		this.isBillingOnlyMy = isBillingOnlyMy;
	}

	/**
	 * 初始化界面
	 *
	 * @param rootView
	 *            内容View
	 */
	private void initView(View rootView) {
		mScreenManager = new ScreenManager(getActivity());

		View butOrderLayout = rootView.findViewById(R.id.ob_order);
		// Hidden, although initClickListeners still attaches a listener to it.
		butOrderLayout.setVisibility(View.GONE);

		setTitle(rootView, R.string.title_select_customer); // 设置标题
		showBackKey(rootView, this);

		setSize(rootView, 0.9f, 0.7f);

		initOrderButton(rootView);
		// Order matters: the adapter must exist before initListView binds it, and listView must
		// exist before initSearch passes it to EditStatusManager.
		initAdapter();
		initListView(rootView);
		initSearch(rootView);
		initOrderLayout(rootView);
		initClickListeners(rootView);

		View layoutParent = rootView.findViewById(R.id.layout_parent);
		loadErrorViewManager = new LoadErrorViewManager(getActivity(),
				layoutParent, listView, true);
	}

	/**
	 * 初始化排序按钮
	 */
	private void initOrderButton(View rootView) {
		// Starts sorted by creation date descending, with that button checked so the first toggle
		// in switchOrder works from this state.
		mOrders = LoadCustomerListAsyncTask.createDateDescOrders; // 按时间降序查询数据
		OrderButton butCreateDate = (OrderButton) rootView
				.findViewById(R.id.ob_archiving_time);
		butCreateDate.orderSelectOn(R.mipmap.arrow_desc);
		butCreateDate.setChecked(true);
		selectedOrderButton = butCreateDate;
	}

	/**
	 * 初始化搜索栏
	 * @param rootView
	 *            内容View
	 */
	private void initSearch(View rootView) {
		// Guards against attaching a second text watcher if this runs again.
		if (searchEditText == null) {
			searchEditText = (EditText) rootView.findViewById(R.id.et_find);
			searchEditText.addTextChangedListener(new SearchKeyWordListener(
					getActivity()) {
				@Override
				public void searchKeyWord(String keyword) {
					// Each new keyword restarts from index 0, replacing the current rows.
					mKeyword = keyword;
					loadingData(0);
				}
			});
			searchEditText
					.setOnFocusChangeListener(new YkxFocusChangeListener());
			mEditStatusManager = new EditStatusManager(getActivity(), rootView,
					listView);
		}
	}

	/**
	 * 初始化Adapter
	 */
	private void initAdapter() {
		adapter = new CommonAdapter<Customer>(getActivity(), R.layout.item_select_customer) {
			@Override
			public void convert(int pos, ViewHolder holder, Customer customer) {

					// Rows in created status get a visible status label; the item click listener
					// blocks the same status.
					if (customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
						holder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
					} else {
						holder.getView(R.id.txt_status).setVisibility(View.GONE);
					}
					holder.setText(R.id.txt_cuetomer_name, customer.getName());
					holder.setText(R.id.txt_category, customer.getCategoryName());
					holder.setText(R.id.txt_mobile, customer.getMobile());
					holder.setText(R.id.txt_contact_person, customer.getContactPerson());
					holder.setText(R.id.txt_address, customer.getAddress());
					holder.setText(R.id.txt_remarks, customer.getRemark());
					holder.setPadding(Common.ITEM_PADDING, getCount());
			}
		};
	}

	/**
	 * 初始化列表View
	 *
	 * @param rootView
	 *            内容View
	 */
	private void initListView(View rootView) {
		listView = (PullToRefreshSwipeMenuListView) rootView
				.findViewById(R.id.lv_select_customer);
		listView.setAdapter(adapter);
		// Only the pull-down gesture is enabled; further pages come from the last-item-visible
		// listener below.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setShowBackTop(true);
		listView.setOnItemClickListener(itemClickListener); // 为ListView设置监听
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Repeated calls while a page is loading are dropped by the loadingNextPage flag
				// in loadingData.
				loadingData(pageIndex);
			}
		});
	}

	/**
	 * 初始化排序界面
	 *
	 * @param rootView
	 *            头部View
	 */
	private void initOrderLayout(View rootView) {
		orderView = rootView.findViewById(R.id.layout_order);
	}

	private void initClickListeners(View rootView) {
		setViewClickListener(R.id.ob_order, rootView, this);
		setViewClickListener(R.id.ob_screen, rootView, this);
		setViewClickListener(R.id.ob_archiving_time, rootView, this);
		setViewClickListener(R.id.ob_arrears, rootView, this);
		// The "All" entry is shown either when requested or for type 97.
		if (isShowAll || type == 97) { // 是否显示全部
			rootView.findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
			setViewClickListener(R.id.tv_all, rootView, this);
		} else {
			rootView.findViewById(R.id.tv_all).setVisibility(View.GONE);
		}
		if (isShowScreen) { // 是否显示筛选
			rootView.findViewById(R.id.ob_screen).setVisibility(View.VISIBLE);
			setViewClickListener(R.id.ob_screen, rootView, this);
		} else {
			rootView.findViewById(R.id.ob_screen).setVisibility(View.GONE);
		}
		// The add icon needs both isAdd and a mgmtApp login; otherwise it is hidden and gets no
		// listener.
		if (isAdd && PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) { // 是否增加新增按钮
			setViewClickListener(R.id.iv_add, rootView, this);
		} else {
			rootView.findViewById(R.id.iv_add).setVisibility(View.GONE);
		}
	}

	/**
	 * startIndex 0 means a full refresh; any other value appends a page. Only appends are
	 * deduplicated, so a refresh can start while another request is still running.
	 */
	private void loadingData(final int startIndex) {
		if (startIndex != 0) {
			if (loadingNextPage) {
				return;
			}
			loadingNextPage = true;
		}
		if (type == 13) { // 应收款客户筛选条件
			// Once set for type 13, the filters stay on this fragment for every later load.
			filters = LoadCustomerListAsyncTask.receivableMoneyCustomerFilters;
		}

		loadErrorViewManager.hide();

		boolean isAddFildFilter = false;
		if (type == 19) {
			isAddFildFilter = true;
		}

		// userId starts as the logged-in user and the rules below override it in order, so later
		// rules win. Example: a mgmtApp login with type 89 and salesmanId "s1" first gets null,
		// then "s1"; if isBillingOnlyMy is false it becomes null again with isOnlyMy true, and a
		// shipper role ends in the same way.
		String userId = PrincipalUtils.getId(getActivity());

		if (type == 89
				&& PrincipalUtils.isLoginAuthorizationIn(getActivity()
						, LoginAuthorization.mgmtApp)) {
			userId = null;
		}

		if (type == 130
				&& PrincipalUtils.isLoginAuthorizationIn(getActivity()
						,LoginAuthorization.mgmtApp)) { // 管理端登录则不加此过滤条件
			userId = null;
		}

		// 管理端登录且指定了业务员时，按指定的业务员查询
		if (type == 89 && (PrincipalUtils.isLoginAuthorizationIn(getActivity()
				, LoginAuthorization.mgmtApp)) && StringUtils.isNotEmpty(salesmanId)) {
			userId = salesmanId;
		}

		if (PrincipalUtils.isLoginAuthorizationIn(getActivity()
				, LoginAuthorization.mgmtApp) && type == 97) {
			// Copies salesmanId even when it is null or empty, unlike the type 89 rule.
			userId = salesmanId;
		}
		boolean isOnlyMy = false;

		if (PrincipalUtils.isLoginAuthorizationIn(getActivity()
				, LoginAuthorization.mgmtApp) && type == 19) {
			userId = null;
			isOnlyMy = true;
		}
		if (PrincipalUtils.isLoginAuthorizationIn(getActivity()
				, LoginAuthorization.mgmtApp) && type == 13) {
			userId = null;
			isOnlyMy = true;
		}
		// 不限制只显示自己的客户时，不按业务员过滤
		if (!this.isBillingOnlyMy)
		{
			userId = null;
			isOnlyMy = true;
		}


		// getLastRole is called twice; the null check keeps equals from running on a null role.
		if (PrincipalUtils.getLastRole(getActivity()) != null
				&& PrincipalUtils.getLastRole(getActivity()).equals(
						EnterpriseUser.Role.shipper)) {
			userId = null;
			isOnlyMy = true;
		}


		LoadCustomerListAsyncTask task = new LoadCustomerListAsyncTask(
				getActivity(), startIndex, mKeyword, isOnlyMy, userId,
				CustomerSelectType.all, isAddFildFilter, mParams, filters,
				mOrders);
		task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(
				getActivity(), startIndex) {

			@Override
			public void callback(List<Customer> list, int personCount) {
				// A refresh replaces the rows and sets pageIndex to 1; an append adds rows and
				// advances pageIndex by personCount, e.g. 1 becomes 21 after a page reporting 20,
				// and clears loadingNextPage so the next page can load.
				if (startIndex == 0) { // 刷新
					adapter.notifyDataSetChanged(list);
					pageIndex = 1;
				} else { // 加载更多
					adapter.addItems(list);
					pageIndex += personCount;
					loadingNextPage = false;
				}
				// Ends the pull-to-refresh spinner whichever kind of load this was.
				listView.onRefreshComplete();

				// The error view is hidden again only when rows came back; an empty result leaves
				// its state as the earlier hide() set it.
				if (CollectionUtils.isNotEmpty(list)) {
					loadErrorViewManager.hide();
				}

				SelectCustomerFragment.this.dismissLoading();
			}

			@Override
			public void loadError(String errorMessage) {
				// The retry button reloads from index 0 with the loading indicator shown.
				loadErrorViewManager.show(errorMessage,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SelectCustomerFragment.this.showLoading();
								SelectCustomerFragment.this.loadingData(0);
							}
						});
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		// Any pending edit on the search box is cancelled before the click is handled.
		mEditStatusManager.cancelEdit();
		switch (v.getId()) {
		case R.id.iv_back:
			hideFragment(true);
			break;
		case R.id.ob_order:
			if (orderViewAnimation == null) {
				// Created on the first click and bound to the button clicked then; later clicks
				// reuse it.
				orderViewAnimation = new OrderViewAnimation(getActivity(),
						orderView, listView, (OrderButton) v);
			}
			orderViewAnimation.switchShow();
			break;
		case R.id.ob_screen:
			mScreenManager
					.show(LoadCustomerFieldFilterParameterListForSalesmanAsyncTask.class,
							mParams, new ScreenFragment.ScreenCallback() {
								@Override
								public void callback(ScreenResult result) {
									// Reloads only when the screen returns a result whose
									// parameters differ from the current mParams, so closing it
									// unchanged causes no request.
									if (result != null
											&& !mScreenManager.compare(
													result.getParams(),
													mParams)) {
										mParams = result.getParams();
										showLoading();
										loadingData(0);
									}
								}
							});
			break;
		case R.id.tv_all:
			boolean isSelect = false;
			if (callback != null) {
				// A fresh Customer with only its name set represents "All"; it carries no id.
				Customer customer = new Customer();
				customer.setName(getResources().getString(R.string.all));
				isSelect = callback.callback(customer);
			}
			if (isSelect) {
				hideFragment(false);
				Utils.hideSoftInput(getActivity(), searchEditText);
			}
			break;
		case R.id.iv_add:
			startActivityForResult(EditCustomerActivity.class, Common.ORDER_ADD_CUSTOMER);
			break;
		default:
			// The archiving-time and arrears sort buttons reach switchOrder through this branch.
			if (v instanceof OrderButton) {
				switchOrder((OrderButton) v);
			}
			break;
		}
	}

	/**
	 * 根据选择的按钮切换排序字段及排序方式
	 *
	 * @param orderButton
	 *            选择的排序按钮
	 */
	private void switchOrder(OrderButton orderButton) {
		int defaultIcon; // 显示图标
		// A checked button selects descending order and an unchecked one ascending; only the two
		// known ids change mOrders, and any other OrderButton keeps the previous orders while
		// still taking the icon.
		if (orderButton.isChecked()) { // 切换为降序
			defaultIcon = R.mipmap.arrow_desc;
			switch (orderButton.getId()) {
			case R.id.ob_archiving_time:
				mOrders = LoadCustomerListAsyncTask.createDateDescOrders;
				break;
			case R.id.ob_arrears:
				mOrders = LoadCustomerListAsyncTask.debtMoneyDescOrders;
				break;
			}
		} else { // 切换为升序
			defaultIcon = R.mipmap.arrow_asc;
			switch (orderButton.getId()) {
			case R.id.ob_archiving_time:
				mOrders = LoadCustomerListAsyncTask.createDateAscOrders;
				break;
			case R.id.ob_arrears:
				mOrders = LoadCustomerListAsyncTask.debtMoneyAscOrders;
				break;
			}
		}
		// Turns off the previously selected button so only one sort button shows an arrow at a
		// time.
		if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
			selectedOrderButton.orderSelectOff();
		}
		orderButton.orderSelectOn(defaultIcon);
		selectedOrderButton = orderButton;
		loadingData(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result with data reloads from index 0, including a return from
		// EditCustomerActivity; mParams is replaced only when a screening_result extra is present.
		if (resultCode == Activity.RESULT_OK && data != null) {
			ScreenResult result = (ScreenResult) data
					.getSerializableExtra("screening_result");
			if (result != null) {
				mParams = result.getParams();
			}
			loadingData(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastManager.unregisterReceiver(addCustomerReceiver);
	}

	private BroadcastReceiver addCustomerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The new customer is inserted at the top without reloading, and pageIndex is left
			// unchanged.
			if ("ue.ykx.broadcast.add.customer".equals(intent.getAction())) { // 新增客户广播
				CustomerVo customer = (CustomerVo) intent
						.getSerializableExtra("serializable");
				if (customer != null) {
					adapter.addItem(0, customer);
					listView.setSelection(0);
				}
			}
		}
	};

	/**
	 * 点击列表监听器
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
				final Customer customer = adapter.getItem(position);
				// Pending customers are rejected before the loading indicator is shown, so no
				// dismiss is needed on this path.
				if (customer.getStatus() != null && customer.getStatus().equals(Customer.Status.created)) {
					ToastUtils
							.showLong(
									"该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
					return;
				}
				showLoading();
				// mgmtApp logins, and other logins with needToSignIn false, select at once; only
				// the remaining case calls the sign-in checks, and each of its branches dismisses
				// loading itself.
				if (PrincipalUtils
						.isLoginAuthorizationIn(getActivity()
								, LoginAuthorization.mgmtApp)) {
					selectCustomer(customer);

					dismissLoading();
				} else {
					if (needToSignIn == false){
						selectCustomer(customer);
						dismissLoading();
					} else{

					//判断是否需要签到
					SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(),
							new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
								@Override
								public void needToSignInAndSignOut(
										boolean needToSignInOrSignOut) {
									// When sign-in is required, the customer is selected only if a
									// sign-in for this customer id is confirmed; otherwise the
									// user is asked to sign in first.
									if (needToSignInOrSignOut) {
										// 需要签到时先检查是否已签到
										SignInAndSignOutUtils.checkSignIn(getActivity(),
												customer.getId(),
												new SignInAndSignOutUtils.CheckSignInCallback() {
													@Override
													public void checkSignInCallback(boolean checkSignIn,
																					String errorMessage) {
														if (checkSignIn) {
															selectCustomer(customer);
															dismissLoading();
														} else {
															ToastUtils.showLong(R.string.please_sign_in_at_first);
															dismissLoading();
														}
													}
													@Override
													public void canNotCheckSignInOrNot() {
														// If the sign-in state cannot be determined, nothing
														// is selected; the user gets a network hint and the
														// loading indicator is closed.
														ToastUtils
																.showLocation(
																		"系统无法确认是否已签到,请检查网络设置并重试");
														dismissLoading();
													}
												});
									} else {
										selectCustomer(customer);
										dismissLoading();
									}
								}
								@Override
								public void canNotCheckNeedToSignOrNot() {
									ToastUtils.showLocation("系统无法确认是否需要签到,请检查网络设置并重试");
									dismissLoading();
								}
							});
					}
				}
			}
	};

	/**
	 * With no callback set, or a callback returning false, the fragment stays open and the
	 * keyboard stays as it is.
	 */
	private void selectCustomer(Customer customer) {
		boolean isSelect = false;
		if (callback != null) {
			isSelect = callback.callback(customer);
		}
		if (isSelect) {
			hideFragment(false);
			Utils.hideSoftInput(getActivity(), searchEditText);
		}
	}

	public void setIsAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public void setIsShowAll(boolean isShowAll) {
		this.isShowAll = isShowAll;
	}

	public void setSalesmanId(String salesmanId) {
		this.salesmanId = salesmanId;
	}

	// 是否显示筛选
	public void setIsShowScreen(boolean isShowScreen) {
		this.isShowScreen = isShowScreen;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Reports a cancelled selection as null; closing the fragment is left to the caller.
	 */
	public void cancel() {
		if (callback != null) {
			callback.callback(null);
		}
	}

	public void setCallback(SelectCustomerCallback callback) {
		this.callback = callback;
	}

	/*
	 * 下拉刷新
	 */
	private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

		// Same path as a search change: rows are replaced from index 0.
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			// 下拉刷新操作
			loadingData(0);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<SwipeMenuListView> refreshView) {
			// 上拉加载更多
			loadingData(pageIndex);
		}

	};

}
