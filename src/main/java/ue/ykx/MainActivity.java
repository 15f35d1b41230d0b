/*
 * Hosts five bottom tabs (home, customer, order, more, me) in one content container, switching
 * between them with hide/show fragment transactions and reshaping the title bar, header buttons
 * and customer filter strip for each tab. It listens for order-finished broadcasts and passes new
 * orders to the order fragment. It runs location lookups for nearby customers and loads two server
 * settings that gate the add button and the location permission request. When an order screen
 * returns with a print request, control moves through Bluetooth device selection, printer
 * connection, the operator's user lookup, optional print-template selection and printing; the
 * order, detail and billing fields carry state across these asynchronous steps. Back presses pass
 * through edit mode, the home side panel and fragment sub-screens before falling back to a
 * double-press exit.
 */
package ue.ykx;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.TopMiddlePopup;
import ue.ykx.customer.CustomerFragment;
import ue.ykx.home.HomeSalesmanFragment;
import ue.ykx.me.MeFragment;
import ue.ykx.order.OrderFragment;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.OtherFragment;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BadgeUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.UserManager;

@NBSInstrumented
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate to the most recently created instance and held statically until another
	 * instance overwrites it.
	 */
	public static Activity INSTANCE;
	/**
	 * Filled by getScreenPixels during onCreate and passed to TopMiddlePopup each time the main
	 * menu is built, so the menu relies on onCreate having run first.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Static operator record used to stamp the salesman phone on printed orders; only a successful
	 * lookup in loadSalesmanData replaces it.
	 */
	private static EnterpriseUserVo operatorUser;
	public NBSTraceUnit _nbs_trace;
	/**
	 * The fragment that showFragment last made visible; setTitle and showFragment compare against
	 * it to pick the title state and to skip redundant switches.
	 */
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	private TextView homeView;
	private TextView customerView;
	public OrderFragment mOrderFragment;
	private TextView otherView;
	private TextView meView;
	private TextView syncView;
	private TextView temporaryView;
	private TextView orderView;
	private ImageView addButton;
	private ImageView mainMenuButton;
	private ImageView nearbyCustomersButton;
	/**
	 * Toggled by the temporary button on the order tab; selectTab reads it to restore the matching
	 * title and button label when the user returns to that tab.
	 */
	private boolean isTemporaryMode;
    private HomeSalesmanFragment homeFragment;
	private CustomerFragment customerFragment;
	private OtherFragment otherFragment;
	private MeFragment meFragment;
	private TopMiddlePopup topPopup;
	private ArrayList<String> menuItems;
	private View tagLayout;
	private NewLocationUtils locationUtils;
	private TextView nearbyView;
	private TextView currentCustomerView;
	private TextView allView;
	private RelativeLayout titleLayout;
	/**
	 * Timestamp in milliseconds of the back press that showed the exit toast; exit() measures the
	 * next press against it.
	 */
	private long lastExitTime;
	/**
	 * Updated through the home fragment's callback; while true, a back press closes the side panel
	 * and returns to home instead of exiting.
	 */
	private boolean isShowingRightFragment = false;
	/**
	 * Value of the allowSalesmanToCudCustomer setting; false until the setting loads, and it
	 * decides whether the add button shows on the customer tab.
	 */
	private boolean canSalesmanEditCustomer;
	private ReturnToHomePage returnToHomeCallback;
	/**
	 * Updated by the home fragment's callback; while true, the first back press only cancels
	 * editing.
	 */
	private boolean isEditingFunctions = false;
	private CancelEditFunctions cancelEditCallback;
	private LoadErrorViewManager loadErrorViewManager;
	private List<RoleAppPermission> rolePermissions;
	/**
	 * True when the last print request held an add-plus-return pair; loadSalesmanForOrder and
	 * printSelectedOrder branch on it.
	 */
	private boolean isMixOrder = false;
	/**
	 * Single-order print state captured in onActivityResult and read again only after the printer
	 * connects, so it must survive the Bluetooth round trip.
	 */
	private OrderVo order;
	private List<OrderDtlVo> orderDetails;
	private List<Billing> billings;
	/**
	 * Add and return halves of a mixed print, captured together in onActivityResult and printed
	 * together by printMixOrder.
	 */
	private OrderVo addOrder;
	private List<OrderDtlVo> addOrderDetails;
	private List<Billing> addBillings;
	private OrderVo returnOrder;
	private List<OrderDtlVo> returnOrderDetails;
	private List<Billing> returnBillings;
	/**
	 * Id returned by the template selector; "1" prints without a template map, any other id is
	 * looked up in printModeValues.
	 */
	private String selectedPrintModeId;
	/**
	 * Parsed template passed to PrintManager, or null when printing without one.
	 */
	private Map<String,Object> selectedPrintMode;
	/**
	 * Templates keyed by id, refreshed by choosePrintMode and used to resolve the selector's
	 * choice.
	 */
	private Map<String, Object> printModeValues;
	/**
	 * showFragment calls this without a null check on every real switch, so it must be registered
	 * before the first tab change away from the current fragment.
	 */
	private FragmentChangeListener fragmentChangeListener;
	/**
	 * Value of the canAppLocation setting; it only decides whether the nearby filter asks for the
	 * fine-location permission, while startLocation runs either way.
	 */
	private boolean canLocate = false;
	/**
	 * The order of the init calls matters: initData creates locationUtils before initEvent
	 * attaches its callback, initView creates the fragments and buttons that the settings
	 * callbacks and broadcasts touch, and rolePermissions is read before any menu is built.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opening the trace before super.onCreate and closing it with activityCreateEndIns at the
        // end brackets the whole creation.
        NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
		//动态申请存储权限
		if(!reqWriteExternalStoragePermissions()){
			writeExternalStoragePermissions();
		}
		INSTANCE = this;
		rolePermissions = PrincipalUtils.getRoleAppPermissionList();
		initBroadcast();
        initData();
        initView();
		initEvent();
		getScreenPixels();
		// Two independent async tasks; either may finish first, and each callback dismisses the
		// loading indicator on its own.
		loadSettingDetail(Setting.Code.allowSalesmanToCudCustomer);
		loadSettingDetail(Setting.Code.canAppLocation);
		check4Update(this,false);
		FieldLengthLimit.loadUnitPriceScale(this);
		// The agent starts with the application context, which outlives this activity.
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY")
				.setStartOption(7)
				.withLocationServiceEnabled(true)
				.start(getApplicationContext());
        NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * 初始化广播
	 */
	private void initBroadcast() {
		// Registers one receiver for all five actions; onDestroy unregisters the same receiver
		// object.
		BroadcastManager.registerReceiver(
				broadcastReceiver,
				"ue.ykx.broadcast.order.mix.finish",
				"ue.ykx.broadcast.order.finish",
				"ue.ykx.broadcast.add.order.finish",
				"ue.ykx.broadcast.return.order.finish",
				"ue.ykx.broadcast.switch.all.customer");
	}

	/**
	 * 接受广播
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// The action is tested in three separate if chains. Order-finish is accepted while the
		// customer, home or more tab is visible; the mix, add and return actions only while the
		// customer tab is visible. A broadcast arriving on the order or me tab is dropped.
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ue.ykx.broadcast.order.finish".equals(intent.getAction())
					&& ((customerFragment.isVisible()) || (homeFragment.isVisible()) || (otherFragment.isVisible()))) {
				// A missing extra yields null and is ignored, so the order fragment keeps whatever
				// it already held.
				OrderVo orderVo = (OrderVo) intent.getSerializableExtra("serializable");
				if(orderVo!=null) {
					mOrderFragment.setNewOrder(orderVo);
				}
			} else if ("ue.ykx.broadcast.order.mix.finish"
					.equals(intent.getAction()) && customerFragment.isVisible()) {
				// Mixed finishes carry a list of orders under the same key; an empty list is
				// ignored.
				List objects = (List) intent.getSerializableExtra("serializable");
				if (objects.size() > 0){
					mOrderFragment.setNewOrder(objects);
				}
			}else if ("ue.ykx.broadcast.switch.all.customer".
					equals(intent.getAction()) && customerFragment.isVisible()){
				// Marks the All filter as selected to match a switch made elsewhere, without
				// reloading data here.
				highlightTab(allView,currentCustomerView,nearbyView,R.drawable.btn_selector_right);
			}
			if ("ue.ykx.broadcast.add.order.finish"
					.equals(intent.getAction()) && customerFragment.isVisible()) {
				// Add orders arrive under their own extra key, so a payload under "serializable"
				// is not read for this action.
				OrderVo orderVo = (OrderVo) intent.getSerializableExtra("add_serializable");
				if(orderVo!=null) {
					mOrderFragment.setNewOrder(orderVo);
				}
			} else if ("ue.ykx.broadcast.switch.all.customer".
					equals(intent.getAction()) && customerFragment.isVisible()){
				highlightTab(allView,currentCustomerView,nearbyView,R.drawable.btn_selector_right);
			}
			if ("ue.ykx.broadcast.return.order.finish"
					.equals(intent.getAction()) && customerFragment.isVisible()) {
				// Return orders likewise use their own key, "return_serializable".
				OrderVo orderVo = (OrderVo) intent.getSerializableExtra("return_serializable");
				if(orderVo!=null) {
					mOrderFragment.setNewOrder(orderVo);
				}
			} else if ("ue.ykx.broadcast.switch.all.customer".
					equals(intent.getAction()) && customerFragment.isVisible()){
				highlightTab(allView,currentCustomerView,nearbyView,R.drawable.btn_selector_right);
			}
		}
	};

	/**
	 * loadErrorViewManager must exist before initFragments hands it to the home fragment, and
	 * every tab and button view must be found before initFragments calls selectTab, which touches
	 * them all.
	 */
	private void initView() {
		loadErrorViewManager = new LoadErrorViewManager(this,findViewById(R.id.layout_main));
		initTitle();
		initTagLayout();
		initTabViews();
        initMenuButtons();
        initFragments();
	}
	
	private void initTitle() {
		titleLayout = (RelativeLayout) findViewById(R.id.title_main);
	}

	private void initTagLayout() {
		tagLayout = findViewById(R.id.layout_tag);
	}

	/**
	 * Every tab and filter view routes its clicks to this activity's onClick, which dispatches on
	 * view id.
	 */
	private void initTabViews() {
		syncView = (TextView) findViewById(R.id.tv_sync);
		syncView.setOnClickListener(this);
		
		temporaryView = (TextView) findViewById(R.id.tv_temporary);
		temporaryView.setOnClickListener(this);
		
		orderView = (TextView) findViewById(R.id.tv_order);
		orderView.setOnClickListener(this);
		
		homeView = (TextView) findViewById(R.id.tv_home);
		homeView.setOnClickListener(this);
		
		customerView = (TextView) findViewById(R.id.tv_customer);
		customerView.setOnClickListener(this);
		
		otherView = (TextView) findViewById(R.id.tv_other);
		otherView.setOnClickListener(this);
		
		meView = (TextView) findViewById(R.id.tv_me);
		meView.setOnClickListener(this);
		
		currentCustomerView = (TextView) findViewById(R.id.tv_the_current);
		currentCustomerView.setOnClickListener(this);
		
		allView = (TextView) findViewById(R.id.tv_all);
		allView.setOnClickListener(this);
		
		nearbyView = (TextView) findViewById(R.id.tv_nearby);
		nearbyView.setOnClickListener(this);
	}

	/**
	 * Created here so that initEvent, which runs later, can attach its callback.
	 */
	private void initData() {
		locationUtils = new NewLocationUtils(this);		
	}
	
	/**
	 * Both outcomes stop location updates, so each startLocation yields at most one result.
	 */
	private void initEvent() {
		locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
			
			@Override
			public void succeed(BDLocation bdLocation, MapLocation sysLocation) {
				// Only the BDLocation fix is passed on for the nearby query.
				customerFragment.getNearbyCustomers(bdLocation);
				locationUtils.stop();
			}
			
			@Override
			public void failed(String msg) {
				ToastUtils.showLocation("定位失败,无法获取当前位置信息,请检查是否已打开GPS");
				locationUtils.stop();
			}
		});
	}

	/**
	 * The nearby-customers button starts hidden, and selectTab only ever sets it to GONE.
	 */
	private void initMenuButtons() {
		addButton = (ImageView) findViewById(R.id.iv_add);
		addButton.setOnClickListener(this);

		mainMenuButton = (ImageView) findViewById(R.id.iv_main_menu);
        mainMenuButton.setOnClickListener(this);
		
		nearbyCustomersButton = (ImageView) findViewById(R.id.iv_find_nearby_customers);
		nearbyCustomersButton.setOnClickListener(this);
		nearbyCustomersButton.setVisibility(View.GONE);
	}

	/**
	 * The code is final so the callback can switch on it. A non-success status is reported through
	 * AsyncTaskUtils, a null result shows a load failure toast, and the loading indicator is
	 * dismissed on every path. A null setting leaves the current field value unchanged.
	 */
	private void loadSettingDetail(final Setting.Code code) {
		LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(MainActivity.this, code);
		loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
			@Override
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS){
						AsyncTaskUtils.handleMessage(MainActivity.this, result, Common.LOAD);
					}else {
						Setting setting = result.getSetting();
						switch (code) {
							case allowSalesmanToCudCustomer:
								if (setting != null) {
									canSalesmanEditCustomer = setting.getBooleanValue(false);
									// INVISIBLE rather than GONE keeps the button's layout space,
									// so neighbouring header views do not shift.
									if (canSalesmanEditCustomer){
										addButton.setVisibility(View.VISIBLE);
									}else{
										addButton.setVisibility(View.INVISIBLE);
									}
								}
								break;
							case canAppLocation:
								if (setting != null) {
									canLocate = setting.getBooleanValue(false);
								}
								break;
							default:
								break;
						}
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(MainActivity.this, null,
							R.string.loading_user_fail));
				}
				dismissLoading();
			}
		});
		loadSettingDetailAsyncTask.execute();
	}
	
	/**
	 * Each fragment is passed to removeFragment on one transaction, and home is then put in with
	 * replace, so the container ends up holding home alone. Tags are class names, which
	 * showFragment later uses with findFragmentByTag to choose between add and show.
	 */
	private void initFragments() {
		fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		//首页
		homeFragment = (HomeSalesmanFragment) getFragment(HomeSalesmanFragment.class);
		homeFragment.setIsShowingRightFragmentInterface(new HomeSalesmanFragment.IsShowingRightFragment() {
			@Override
			public void isShowing(boolean isShow) {
				isShowingRightFragment = isShow;
			}
		});
		homeFragment.setIsEditingFunctionsInterface(new HomeSalesmanFragment.IsEditingFunctions(){

			@Override
			public void isEditing(boolean isEdit) {
				isEditingFunctions = isEdit;
			}
		});
		//客户
		customerFragment = (CustomerFragment) getFragment(CustomerFragment.class);
		//订单
        mOrderFragment = (OrderFragment) getFragment(OrderFragment.class);
        //更多
		otherFragment = (OtherFragment) getFragment(OtherFragment.class);
		//我的
		meFragment = (MeFragment) getFragment(MeFragment.class);
		//移除所有Fragment
		removeFragment(fragmentTransaction, homeFragment);
		removeFragment(fragmentTransaction, customerFragment);
        removeFragment(fragmentTransaction, mOrderFragment);
        removeFragment(fragmentTransaction, otherFragment);
		removeFragment(fragmentTransaction, meFragment);
		//添加默认的Fragment
		fragmentTransaction.replace(R.id.layout_content, homeFragment, homeFragment.getClass().getName());
		// Set before setTitle so that the title bar is hidden for home.
		currentFragment = homeFragment;
		//设置首页的tab为选中
		selectTab(homeView);
		setTitle();
		//提交
		fragmentTransaction.commitAllowingStateLoss();
		//给首页fragment添加加载提示
		homeFragment.getLoadErrorViewManager(loadErrorViewManager);
	}

	/**
	 * Hides the title bar only for home. This no-argument overload is separate from setTitle(int),
	 * which takes a string resource.
	 */
	private void setTitle() {
		if(currentFragment == homeFragment){
			titleLayout.setVisibility(View.GONE);
		}else{
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Several ids are forwarded to a fragment's own onClick with the same view, so the fragment
	 * can act on that id itself.
	 */
	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		switch (view.getId()) {
			// Goes to the customer fragment when it is visible and otherwise to the order
			// fragment; on the home, more and me tabs selectTab makes the button invisible.
			case R.id.iv_add:
				if (customerFragment.isVisible()) {
					customerFragment.onClick(view);
				} else {
					mOrderFragment.onClick(view);
				}
				break;
			// The customer fragment sees the click first, then the popup is rebuilt from the
			// current warehouse and permissions and anchored to the button.
			case R.id.iv_main_menu:
				customerFragment.onClick(view);
				showMainMenu(1);
				topPopup.show(view);
				break;
			case R.id.tv_sync:
				mOrderFragment.onClick(view);
				break;
			// Flips the mode before forwarding. For example, going from false to true shows the
			// temporary title while the button now reads "order", offering the way back.
			case R.id.tv_temporary:
				if (isTemporaryMode) {
					isTemporaryMode = false;
					setTitle(R.string.order);
					temporaryView.setText(R.string.temporary);
				} else {
					isTemporaryMode = true;
					setTitle(R.string.temporary);
					temporaryView.setText(R.string.order);
				}
                mOrderFragment.onClick(view);
				break;
			case R.id.tv_home:
				selectTab(homeView);
				showFragment(homeFragment);
				break;
			case R.id.tv_order:
				selectTab(orderView);
                showFragment(mOrderFragment);
				break;
			// Clears the badge and reloads the customer-edit setting on each visit, so the add
			// button follows the latest server value.
			case R.id.tv_customer:
				UserManager.setNum(0);
				BadgeUtils.resetBadgeCount(this, R.mipmap.icon_logo);
				loadSettingDetail(Setting.Code.allowSalesmanToCudCustomer);
				selectTab(customerView);
				showFragment(customerFragment);
				break;
			case R.id.tv_other:
				selectTab(otherView);
				showFragment(otherFragment);
				otherFragment.refreshView();
				break;
			case R.id.tv_me:
				selectTab(meView);
				showFragment(meFragment);
				break;
			// Clearing mParams before loadingData drops earlier query parameters, and stopping
			// location keeps a late nearby fix from overriding this filter.
			case R.id.tv_the_current:
				highlightTab(currentCustomerView,nearbyView,allView,-1);
				customerFragment.showLoading();
				customerFragment.mParams = null;
				customerFragment.loadingData(CustomerSelectType.customerVisit);
				locationUtils.stop();
				break;
			case R.id.tv_all:
				highlightTab(allView,currentCustomerView,nearbyView,-1);
				customerFragment.showLoading();
				customerFragment.mParams = null;
			    customerFragment.loadingData(CustomerSelectType.all);
				locationUtils.stop();
				break;
			// Loads all customers first, then starts a location fix whose success callback asks
			// the customer fragment for nearby customers.
			case R.id.tv_nearby:
				highlightTab(nearbyView,allView,currentCustomerView,-1);
				customerFragment.mParams = null;
				customerFragment.loadingData(CustomerSelectType.all);
				if (canLocate) {
                    fineLocationPermissions();
                }
				startLocation();
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Stopping first restarts a request that may still be running, so each call begins a fresh
	 * lookup.
	 */
	@Override
	public void startLocation() {
		locationUtils.stop();
		locationUtils.start();
	}

	/**
	 * 
	 * @param selectedView 选中的View
	 * @param unselectedView1 第一个未选中的View
	 * @param unselectedView2 第二个未选中的View
	 * @param drawable 背景资源，当前未使用
	 */
	private void highlightTab(TextView selectedView, TextView unselectedView1, TextView unselectedView2,int drawable) {
		selectedView.setTextColor(getColorValue(R.color.main_text));
		selectedView.setSelected(true);
		
		unselectedView1.setTextColor(getColorValue(R.color.main_color));
		unselectedView1.setSelected(false);
		
		unselectedView2.setTextColor(getColorValue(R.color.main_color));
		unselectedView2.setSelected(false);
	}
	
	/**
	 * 设置Tab颜色
	 */
	private void selectTab(TextView textView) {
        try {
            Resources resources = getResources();
            homeView.setTextColor(resources.getColor(R.color.gray_text));
            customerView.setTextColor(resources.getColor(R.color.gray_text));
            orderView.setTextColor(resources.getColor(R.color.gray_text));
            otherView.setTextColor(resources.getColor(R.color.gray_text));
            meView.setTextColor(resources.getColor(R.color.gray_text));
            homeView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_off, 0, 0);
            customerView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_customer_off_gre, 0, 0);
            orderView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_off_gre, 0, 0);
            otherView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_off_gre, 0, 0);
            meView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_off, 0, 0);
            textView.setTextColor(getResources().getColor(R.color.main_color));

            syncView.setVisibility(View.GONE);
            temporaryView.setVisibility(View.GONE);
            // A view whose id matches no case gets only the reset state plus the highlight colour.
            switch (textView.getId()) {
                case R.id.tv_home:
                    tagLayout.setVisibility(View.GONE);
                    nearbyCustomersButton.setVisibility(View.GONE);
                    setTitleVisibility(View.VISIBLE);
                    setTitle(R.string.home);
                    homeView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_on_gre, 0, 0);
                    addButton.setVisibility(View.INVISIBLE);
                    mainMenuButton.setVisibility(View.GONE);
                    break;
                case R.id.tv_customer:
                    tagLayout.setVisibility(View.VISIBLE);
                    setTitleVisibility(View.GONE);
                    customerView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_customer_on_gre, 0, 0);
                    if (canSalesmanEditCustomer) {
                        addButton.setVisibility(View.VISIBLE);
                    } else {
                        addButton.setVisibility(View.INVISIBLE);
                    }
                    mainMenuButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_order:
                    tagLayout.setVisibility(View.GONE);
                    setTitleVisibility(View.VISIBLE);
                    nearbyCustomersButton.setVisibility(View.GONE);
                    syncView.setVisibility(View.VISIBLE);
                    temporaryView.setVisibility(View.VISIBLE);
                    // Restores the label and title that match the stored temporary mode.
                    if (isTemporaryMode) {
                        temporaryView.setText(R.string.order);
                        setTitle(R.string.temporary);
                    } else {
                        temporaryView.setText(R.string.temporary);
                        setTitle(R.string.order);
                    }
                    orderView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_on_gre, 0, 0);
                    addButton.setVisibility(View.VISIBLE);
                    mainMenuButton.setVisibility(View.GONE);
                    break;
                case R.id.tv_other:
                    tagLayout.setVisibility(View.GONE);
                    nearbyCustomersButton.setVisibility(View.GONE);
                    setTitleVisibility(View.VISIBLE);
                    setTitle(R.string.common_more);
                    otherView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_on_gre, 0, 0);
                    addButton.setVisibility(View.INVISIBLE);
                    mainMenuButton.setVisibility(View.GONE);
                    break;
                case R.id.tv_me:
                    tagLayout.setVisibility(View.GONE);
                    nearbyCustomersButton.setVisibility(View.GONE);
                    setTitleVisibility(View.VISIBLE);
                    setTitle(R.string.common_me);
                    meView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_on_gre, 0, 0);
                    addButton.setVisibility(View.INVISIBLE);
                    mainMenuButton.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * 切换显示的fragment
	 * 
	 * @param fragment fragment
	 */
	private void showFragment(Fragment fragment) {
        if (fragment == null || fragment.equals(currentFragment)) {
			return;
		}
		if (fragment == homeFragment){
			fragmentChangeListener.fragmentChange(1);
		}else{
			fragmentChangeListener.fragmentChange(0);
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (currentFragment != null) {
			fragmentTransaction.hide(currentFragment);
			BroadcastManager.sendHideFragmentBroadcast(currentFragment);
		}
		if(fragmentManager.findFragmentByTag(fragment.getClass().getName())== null){
			fragmentTransaction.add(R.id.layout_content, fragment, fragment.getClass().getName());
		} else {
			fragmentTransaction.show(fragment);
			BroadcastManager.sendShowFragmentBroadcast(fragment);
		}
		currentFragment = fragment;
		fragmentTransaction.commitAllowingStateLoss();
		setTitle();
	}

	/**
	 * An order handed over by a broadcast or a print result brings the user straight to the order
	 * tab when the activity resumes.
	 */
	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
        //如果新增订单返回了或多个订单,默认显示Order Fragment
        if (mOrderFragment.getNewOrder() != null || CollectionUtils.isNotEmpty(mOrderFragment.getNewOrders())) {
            selectTab(orderView);
            showFragment(mOrderFragment);
        }
		NBSAppInstrumentation.activityResumeEndIns();
	}

	/**
	 * With false, moveTaskToBack only succeeds when this activity is the root of its task;
	 * otherwise the user is logged out and the base handling runs.
	 */
	@Override
	public void onBackKey() {
		if (moveTaskToBack(false)) { // 如果退至后台
			UserManager.setIsExit(false); // isExit=false, 后台
		} else { // 退至后台失败,退出登录并退出APP
			((YkxApplication) getApplication()).logout();
			super.onBackKey(); // 退出程序
		}
	}

	/**
	 * Checked in priority order: function editing, the home side panel, customer filter screen,
	 * order filter screen, order customer picker, and finally the double-press exit.
	 */
	@Override
	public void onBackPressed() {
		if (isEditingFunctions){
			cancelEditCallback.cancel();
			isEditingFunctions = false;
		}else if (isShowingRightFragment){//右边fragment正在显示，需要隐藏返回首页
			returnToHomeCallback.returnBackPressed(true);
			isShowingRightFragment = false;
			selectTab(homeView);
			showFragment(homeFragment);
		}else if(customerFragment != null && customerFragment.isVisible() && customerFragment.getIsShowScreenFragment()){
			// Lets the default back handling close the fragment's sub-screen instead of leaving
			// the app.
			super.onBackPressed();
		}else if (mOrderFragment != null && mOrderFragment.isVisible() && mOrderFragment.getIsShowScreenFragment()) {
			super.onBackPressed();
		}else if (mOrderFragment != null && mOrderFragment.isVisible() && mOrderFragment.getIsShowSelectCustomerFragment()) {
			super.onBackPressed();
		}else {
			exit();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with initBroadcast so the receiver does not outlive the activity.
		super.onDestroy();
		BroadcastManager.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * lastExitTime starts at 0, so the first press always shows the toast. For example, a press at
	 * 50,000 ms followed by one at 51,200 ms gives a gap of 1,200, which is within 2,000, so the
	 * app finishes and System.exit ends the process. A second press at 52,500 ms (a gap of 2,500)
	 * shows the toast again and resets the timestamp.
	 */
	public void exit() {//两次按返回键退出程序
		if (System.currentTimeMillis() - lastExitTime > 2000) {
			ToastUtils.showLong("再按一次退出程序");
			lastExitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Once Bluetooth is enabled, the device list opens, and its result returns under
		// REQUEST_CONNECT_DEVICE.
		case PrintManager.REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
			} else {
				ToastUtils.showShort(R.string.bluetooth_open_failed);
			}
			break;
		case PrintManager.REQUEST_CONNECT_DEVICE:
			// After a successful connection the chain continues with loadSalesmanForOrder; the
			// loading indicator closes whether or not the connection succeeded.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String address = data.getExtras().getString(
						BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
				showLoading(R.string.connecting_device);
				PrintManager.connect(address, new PrintManager.PrintCallback() {
					
					@Override
					public void callback(boolean res) {
						if (res) {
							loadSalesmanForOrder();
						}
						dismissLoading();
					}
				});
			}
			break;
		default:
            switch (requestCode) {
                case Common.HOME_SELESMAN_FRAGMENT:
                    // The home fragment's tag is its class name, set in initFragments, so this
                    // lookup finds the same instance.
                    fragmentManager.findFragmentByTag(String.valueOf(homeFragment.getTag())).onActivityResult(requestCode, resultCode, data);
                    break;
                case Common.PRINT_MODE:
                	// Id "1" prints with no template. Any other non-empty id is parsed from
                	// printModeValues with fastjson. With an empty id or an empty map nothing is
                	// printed.
                	if (data != null) {
                		selectedPrintModeId = data.getStringExtra("id");
						if ("1".equals(selectedPrintModeId)) {
							selectedPrintMode = null;
							printSelectedOrder();
						} else if (StringUtils.isNotEmpty(selectedPrintModeId) && printModeValues != null && printModeValues.size() > 0) {
							selectedPrintMode = JSONObject.parseObject(printModeValues.get(selectedPrintModeId).toString());
							printSelectedOrder();
						}
                	}
                    break;
                default:
                    // Billings are read from the application and cleared at once, so each list is
                    // used by one result only.
                    if (resultCode == RESULT_OK && data != null) {
                        boolean isPrinted = data.getBooleanExtra("is_print", false);
                        order = (OrderVo) data.getSerializableExtra("serializable");
                        orderDetails = (List<OrderDtlVo>) data.getSerializableExtra("order_dtls");
						YkxApplication application = (YkxApplication) getApplication();
						billings = application.getBillingsList();
                        application.setBillingsList(null);
						// A single order needs print requested, an order object, and either
						// details or billings. It is handed to the order fragment, and the device
						// list opens to start the print chain.
						if (isPrinted && order != null && (CollectionUtils.isNotEmpty(orderDetails) || CollectionUtils.isNotEmpty(billings))) {
                            mOrderFragment.setNewOrder(order);
                            if (mOrderFragment.isVisible()) {
                                mOrderFragment.onActivityResult(requestCode, resultCode, data);
                            }
                            startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                            isMixOrder = false;
                        }

                        addOrder = (OrderVo) data.getSerializableExtra("add_serializable");
                        returnOrder = (OrderVo) data.getSerializableExtra("return_serializable");
						addOrderDetails = application.getAddOrderDtlVoList();
						returnOrderDetails = application.getReturnOrderDetailsList();
						addBillings = application.getAddBillingsList();
						returnBillings = application.getReturnBillingsList();
						application.setAddBillingsList(null);
						application.setReturnBillingsList(null);
						// A mixed print needs both halves, each with details or billings. Because
						// this check runs after the single-order check, isMixOrder ends true
						// whenever both conditions hold.
						if (isPrinted && addOrder != null && (CollectionUtils.isNotEmpty(addOrderDetails) || CollectionUtils.isNotEmpty(addBillings))
								&& returnOrder != null && (CollectionUtils.isNotEmpty(returnOrderDetails) || CollectionUtils.isNotEmpty(returnBillings))) {
                            List<OrderVo> orders = new ArrayList<>();
                            orders.add(addOrder);
                            orders.add(returnOrder);
                            mOrderFragment.setNewOrder(orders);
                            if (mOrderFragment.isVisible()) {
                                mOrderFragment.onActivityResult(requestCode, resultCode, data);
                            }
                            startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                            isMixOrder = true;
                        }
                    }
                    break;
            }
			break;
		}
	}

	/**
	 * 连接打印机成功后，获取订单代表的用户手机
	 */
	private void loadSalesmanForOrder() {
		if (!isMixOrder) {
			loadSalesmanData(order.getOperator());
		} else if (addOrder != null) {
			loadSalesmanData(addOrder.getOperator());
		} else if (returnOrder != null){
			loadSalesmanData(returnOrder.getOperator());
		}
	}

	/**
	 * 打印订单
	 */
	private void printSelectedOrder() {
		if (isMixOrder) {
			if ( CollectionUtils.isEmpty(addOrderDetails) || CollectionUtils.isEmpty(returnOrderDetails)) {
				addOrderDetails = OrderUtils.getBillingParameter(addBillings);
				returnOrderDetails = OrderUtils.getBillingParameter(returnBillings);
			}
			if (operatorUser != null && operatorUser.getMobile() != null) {
				addOrder.setSalesmanPhone(operatorUser.getMobile());
				returnOrder.setSalesmanPhone(operatorUser.getMobile());
			}
			PrintManager.printMixOrder(selectedPrintMode, addOrder, addOrderDetails, returnOrder, returnOrderDetails);
		} else {
			if (CollectionUtils.isEmpty(orderDetails)){
				orderDetails = OrderUtils.getBillingParameter(billings);
			}
			if (operatorUser != null && operatorUser.getMobile() != null) {
				order.setSalesmanPhone(operatorUser.getMobile());
			}
			PrintManager.printOrder(selectedPrintMode, order, orderDetails);
		}
	}

	/**
	 * 订单所代表的用户
	 *
	 * @param username 用户账号
	 */
	public void loadSalesmanData(String username) {
		LoadEnterpriseUserDetailAsyncTask loadEnterpriseUserDetailAsyncTask = new LoadEnterpriseUserDetailAsyncTask(this,
				username);
		loadEnterpriseUserDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
			@Override
			public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() == AsyncTaskResult.SUCCESS) {
						operatorUser = result.getEnterpriseUser();
					}
				}

				choosePrintMode();
			}
		});
		loadEnterpriseUserDetailAsyncTask.execute();
	}

	/**
	 * 选择打印模版
	 */
	private void choosePrintMode() {
		printModeValues = getPrintModeVlaue();
    	if (printModeValues == null || printModeValues.size() == 0) {
			selectedPrintMode = null;
			printSelectedOrder();
    	} else if (printModeValues != null && (printModeValues.size() == 1 || printModeValues.size() > 1)) {
			ArrayList<SelectorObject> alternatives = settingPrintMode(printModeValues);
			startSelectorActivity(R.string.title_select_print_mode, "", alternatives, Common.PRINT_MODE);
    	} else {
			selectedPrintMode = null;
			printSelectedOrder();
    	}
	}

	/**
	 * 带参启动选择页
	 *
	 * @param title 标题ID
	 * @param params 参数
	 * @param alternatives 可选项
	 * @param requestCode 请求码
	 */
	private void startSelectorActivity(int title, String params, ArrayList<SelectorObject> alternatives,
									   int requestCode) {
		Intent intent = new Intent(this, CommonSelectorActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("name", params);
		intent.putExtra("selector", alternatives);
		intent.putExtra("type", requestCode);
		startActivityForResult(intent, requestCode);
	}

    /**
     * Builds a new popup on each call, using the stored screen size and a freshly built item list.
     */
    private void showMainMenu(int mode) {
        topPopup = new TopMiddlePopup(this, screenWidth, screenHeight, menuItemClickListener, buildMenuItems(), mode);
    }

    /**
     * The index maps into menuItems as built by the most recent buildMenuItems call, which belongs
     * to the popup now showing. The chosen label is set as the menu type and then forwarded as a
     * main-menu click.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        	NBSActionInstrumentation.onItemClickEnter(view, index, this);
        	customerFragment.setMenuType(menuItems.get(index));
			customerFragment.onClick(mainMenuButton);
            topPopup.dismiss();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Starts from a base list chosen by whether a last warehouse is stored, then removes each
     * entry whose permission code appears in rolePermissions. For example, with a warehouse set
     * the list has 8 items; a truckSale permission removes "车销日报", leaving 7.
     */
    private ArrayList<String> buildMenuItems() {
		menuItems = new ArrayList<>();
		if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
			menuItems.add("本车进销存");
			menuItems.add("车销日报");
		} else {
			menuItems.add("车销日报");
			menuItems.add("访销日报");
		}
        menuItems.add("逾期应收");
        menuItems.add("出货汇总");
        menuItems.add("收款汇总");
        menuItems.add("出库应收汇总");
        menuItems.add("商品销售汇总");
        menuItems.add("业务设置");

		// Entries or codes that are null are skipped, and removing an item that is already absent
		// does nothing.
		if (CollectionUtils.isNotEmpty(rolePermissions)) {
			for (RoleAppPermission rolePermission : rolePermissions) {
				if (rolePermission != null && rolePermission.getCode() != null) {
					if (rolePermission.getCode().equals(RoleAppPermission.Code.carInoutStock)) {
						if (CollectionUtils.isNotEmpty(menuItems) && menuItems.contains("本车进销存")) {
							menuItems.remove("本车进销存");
						}
					} else if (rolePermission.getCode().equals(RoleAppPermission.Code.truckSale)) {
						if (CollectionUtils.isNotEmpty(menuItems) && menuItems.contains("车销日报")) {
							menuItems.remove("车销日报");
						}
						if (CollectionUtils.isNotEmpty(menuItems) && menuItems.contains("访销日报")) {
							menuItems.remove("访销日报");
						}
					} else if (rolePermission.getCode().equals(RoleAppPermission.Code.overdueAccounts)) {
						if (CollectionUtils.isNotEmpty(menuItems) && menuItems.contains("逾期应收")) {
							menuItems.remove("逾期应收");
						}
					} else if (rolePermission.getCode().equals(RoleAppPermission.Code.saleTotal)) {
						if (CollectionUtils.isNotEmpty(menuItems) && menuItems.contains("出货汇总")) {
							menuItems.remove("出货汇总");
						}
					} else if (rolePermission.getCode().equals(RoleAppPermission.Code.receiptTotal)) {
						if (CollectionUtils.isNotEmpty(menuItems) && menuItems.contains("收款汇总")) {
							menuItems.remove("收款汇总");
						}
					} else if (rolePermission.getCode().equals(RoleAppPermission.Code.receivableTotal)) {
						if (CollectionUtils.isNotEmpty(menuItems) && menuItems.contains("出库应收汇总")) {
							menuItems.remove("出库应收汇总");
						}
					} else if (rolePermission.getCode().equals(RoleAppPermission.Code.goodsSaleTotal)) {
						if (CollectionUtils.isNotEmpty(menuItems) && menuItems.contains("商品销售汇总")) {
							menuItems.remove("商品销售汇总");
						}
					} else if (rolePermission.getCode().equals(RoleAppPermission.Code.businessSetting)) {
						if (CollectionUtils.isNotEmpty(menuItems) && menuItems.contains("业务设置")) {
							menuItems.remove("业务设置");
						}
					}
				}
			}
		}

		return menuItems;
    }

    /**
     * Reads the pixel size of the default display into the static fields that the popup is sized
     * from.
     */
    public void getScreenPixels() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
	}

    /**
     * Called by onBackPressed with true when the home side panel closes; it must be registered
     * before that panel can show.
     */
    public interface ReturnToHomePage{
        void returnBackPressed(boolean isReturn);
    }

	/**
	 * Invoked on back press while functions are being edited; it must be registered before editing
	 * can start.
	 */
	public interface CancelEditFunctions {
		void cancel();
	}

	public void setReturnToHomePage(ReturnToHomePage returnToHomeCallback) {
		this.returnToHomeCallback = returnToHomeCallback;
	}

	public void setCancelEditFunctions(CancelEditFunctions cancelEditCallback){
		this.cancelEditCallback = cancelEditCallback;
	}

	/**
	 * Receives 1 when home is shown and 0 for any other tab.
	 */
	public interface FragmentChangeListener{
        void fragmentChange(int type);
	}

	public void setFragmentChangeListener(FragmentChangeListener fragmentChangeListener){
		this.fragmentChangeListener = fragmentChangeListener;
	}

	/**
	 * Records the key for instrumentation, then leaves handling to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Instrumentation calls bracket the base restart.
	 */
	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	/**
	 * The state monitor is told the activity started before the base call, and start
	 * instrumentation closes afterwards.
	 */
	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	/**
	 * Reports the stop to the state monitor before the base handling runs.
	 */
	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
