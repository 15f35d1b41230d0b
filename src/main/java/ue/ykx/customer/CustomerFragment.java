/*
 * Shows the signed-in salesman's customers as a paged list with keyword search, a filter screen,
 * sort buttons and a two-item swipe menu, and routes taps into billing, return, owe-goods,
 * allowance, detail and report screens. onCreateView loads settings, builds the adapter and list,
 * then calls loadingData(0). Pull-to-refresh, search, sorting, filtering, location filtering,
 * event-bus mode changes and activity results all reload through loadingData, which builds a
 * LoadCustomerListAsyncTask from the shared fields selectType, keyWord, mParams, orders, isOnline
 * and page. When the network is available, billing actions first query hand-over accounts to set
 * handOverStatus, then pass sign-in checks before a billing activity starts.
 */
package ue.ykx.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.bas.asynctask.LoadCustomerFieldFilterParameterListForSalesmanAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.order.BillingActivityEvolution;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.carsalesdaily.VisitSalesDailyActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.ReceiptCollectReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.EventOrder;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SignInAndSignOutUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 客户列表
 */
public class CustomerFragment extends BaseActivity.BaseFragment implements View.OnClickListener{

    /**
     * Inflated layout that every init method searches for its child views.
     */
    private View rootView;

    /**
     * Kept so switchOrder can switch off the arrow of the previously pressed button;
     * initOrderButton sets it to the no-visit-day button.
     */
    private OrderButton selectedOrderButton;//被选中的排序按钮

    /**
     * Handed to OrderViewAnimation, which toggles this panel over the list when the sort button is
     * pressed.
     */
    private View orderLayout;//副菜单

    /**
     * Supports pull down to reload page 0, pull up or reaching the last item to load the next
     * page, and a swipe menu on each row.
     */
    private PullToRefreshSwipeMenuListView listView;//列表

    /**
     * Rows of the list; loadingData replaces the whole content for page 0 and appends for later
     * pages, and the add-customer broadcast inserts at index 0.
     */
    private CommonAdapter<Customer> adapter;//列表的adapter

    /**
     * Shown from loadError only after the first load has finished, with a retry that reloads page
     * 0.
     */
    private LoadErrorViewManager loadErrorViewManager;//加载错误的视图管理
    /**
     * Used only by the goods sales summary entry of the main menu to pick a customer first.
     */
    private SelectCustomerManager selectCustomerManager;// 选择客户

    /**
     * Built in initSearch around the search box and the list; cancelEdit is called before any
     * click is handled and before a row is opened.
     */
    private EditStatusManager editStatusManager;//编辑状态的管理

    /**
     * Hosts the filter screen; its compare result decides whether a new filter triggers a reload.
     */
    private ScreenManager screenManager;//筛选界面管理

    /**
     * Created lazily on the first tap of the sort button and reused afterwards.
     */
    private OrderViewAnimation orderViewAnimation;//副菜单动画管理

    /**
     * Sort passed to every list load; always one of the LoadCustomerListAsyncTask order constants,
     * set by initOrderButton and switchOrder.
     */
    private FieldOrder[] orders;//排序字段

    /**
     * Filter passed to every list load; null until the filter screen returns a changed value or
     * getNearbyCustomers replaces it with four coordinate bounds.
     */
    public FieldFilterParameter[] mParams;//筛选的字段

    /**
     * Index of the next page to request: set to 1 after page 0 arrives and advanced by pageCount
     * after each later page, so pull-up and last-item loads continue from here.
     */
    private int page;//当前加载的页批次
    // True while a next-page request is running
    private boolean loadingNextPage;

    /**
     * Null until the search listener first reports text; every change reloads from page 0 with the
     * current filter and sort.
     */
    private String keyWord;//搜索字段

    /**
     * Remembered on each row tap so onActivityResult can remove that row when the details screen
     * returns result code 4.
     */
    private int clickedPosition;//最后一次点击的位置

    /**
     * Sent with each list load; changed through loadingData(CustomerSelectType), and the adapter
     * shows the visited-today tag only while it is customerVisit.
     */
    private CustomerSelectType selectType=CustomerSelectType.customerVisit;//客户选择类型
    //权限集合
    private List<RoleAppPermission> roleAppPermissions;//当前登录用户权限
    // 当前Fragment是否第一次加载
    private boolean isFirst = true;

    /**
     * Cleared in loadingData when the billingOnlyMy permission is found and never set back; while
     * false, swipe menus and onMenuItemSelected treat every customer as non truck sale.
     */
    private boolean truckSaleEnabled =true;

    /**
     * A null value from PrincipalUtils counts as allowed; it sets the colour of the return swipe
     * item and gates every return action.
     */
    private boolean enableBillingReturnOrder =true;
    /**
     * Set from outside through setMenuType and read and cleared by the next tap on the main menu
     * icon.
     */
    private String menuType;

    /**
     * Set to 1 when the first hand-over record's last date is later than now, else 0, and stored
     * under "mnum" in the "user" preferences; while 1, owe-goods orders are refused.
     */
    private int handOverStatus =0;  //是否交账标记
    /**
     * Starts from network availability in initView; the "在线" and "离线" events switch it and trigger
     * a reload.
     */
    private boolean isOnline = false;
    /**
     * Created only on the "more" path when sign-in is required; loadSettingDetail sends it message
     * 3 when no deviation is configured and 2 otherwise.
     */
    private Handler handler;
    /**
     * Holds the last non-empty name from an EventOrder, so an event without a name repeats the
     * previous online or offline choice.
     */
    public String mName=null;

    /**
     * -1 is the default returned by getDoubleValue when locationDeviation has no value; any other
     * value is passed on to CustomerMoreActivity as "precision".
     */
    private double locationPrecision = -1;//误差范围

    /**
     * Taken from the canAppBillingChangeMold setting; while false, billing and returns are refused
     * once the hand-over date is in the future.
     */
    private boolean canChangeBillingMold =false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer, container, false);
        // Read before initView, because the first loadingData call scans these permissions.
        roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
        // The setting is read once for the null test and again for the value; null falls back to
        // allowing returns.
        enableBillingReturnOrder=PrincipalUtils.getEnableBillingReturnOrder(getActivity())!=null?PrincipalUtils.getEnableBillingReturnOrder(getActivity())
                :true;
        initBroadcast();
        loadSettingDetail(Setting.Code.useAttendanceLocation);
        // Runs asynchronously, so canChangeBillingMold stays false until its callback applies the
        // settings.
        loadSettings();//加载设置信息
        // Sets the activity field that startBilling and the menu callbacks use, so it runs before
        // any list tap can happen.
        initData();
        initView();
        // Paired with the unregister in onDestroyView so each recreated view registers once.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOrder(EventOrder eventOrder){
        // An event without a name keeps the previous mName, so it repeats the last mode.
        if(StringUtils.isNotEmpty(eventOrder.getName())){
            mName=eventOrder.getName();
        }
        // Any non-empty name reloads page 0; only "在线" and "离线" change isOnline, and other names
        // reload with the current mode.
        if(StringUtils.isNotEmpty(mName)){
            switch (mName){
                case "在线":
                    isOnline = true;
                    break;
                case "离线":
                    isOnline = false;
                    break;
            }
            showLoading();
            loadingData(0);
        }
    }
    /**
     * 初始化广播
     */
    public void initBroadcast(){
        // The receiver inserts a newly added customer at the top without reloading the list.
        BroadcastManager.registerReceiver(addCustomerReceiver,"ue.ykx.broadcast.add.customer");
    }

    /**
     * 初始话数据
     */
    private void initData(){
        activity = (BaseActivity) getActivity();
    }

    private void initView(){
        screenManager = new ScreenManager(getActivity());
        selectCustomerManager = new SelectCustomerManager(getActivity(), false);

        initOrderButton(rootView);
        // initAdapter must run before initListView, which attaches the adapter, and initListView
        // before initSearch, whose EditStatusManager takes listView.
        initAdapter();
        initListView(rootView);
        initSearch(rootView);
        initOrderLayout(rootView);

        initClickListeners(rootView);
        showLoading();
       // The first list load uses online mode exactly when the network is available at this
       // moment; later EventOrder events can change it.
       if(NetworkUtils.isAvailable(getActivity())){
           isOnline = true;
       }else{
            isOnline = false;
       }
        if(NetworkUtils.isAvailable(getActivity())){
            isOnline = true;
        }else{
            isOnline = false;
        }
        // First load; if it returns no customers, the callback switches selectType to all and
        // loads once more.
        loadingData(0);
    }

    private void initOrderButton(View rootView) {
        OrderButton obNoVisitDay = (OrderButton) rootView.findViewById(R.id.ob_no_visit_day);
        // Ascending last-visit date lists the customers with the oldest visit first, which is the
        // most days without a visit, matching the descending arrow set below; switchOrder uses the
        // same pairing.
        orders = LoadCustomerListAsyncTask.lastVisitDateAscOrders;
        obNoVisitDay.orderSelectOn(R.mipmap.arrow_desc);
        obNoVisitDay.setChecked(true);
        selectedOrderButton = obNoVisitDay;
    }

    private void initClickListeners(View rootView) {
        // Every listener here is this fragment; the order buttons reach switchOrder through the
        // default branch of onClick.
        setViewClickListener(R.id.iv_add, rootView, this);
        setViewClickListener(R.id.iv_main_menu, rootView, this);


        setViewClickListener(R.id.ob_order, rootView, this);
        setViewClickListener(R.id.ob_screen, rootView, this);
        setViewClickListener(R.id.ob_archiving_time, rootView, this);
        setViewClickListener(R.id.ob_arrears, rootView, this);
        setViewClickListener(R.id.ob_no_visit_day, rootView, this);
        setViewClickListener(R.id.ob_no_order_day, rootView, this);
    }

    private void initOrderLayout(View rootView) {
        orderLayout = rootView.findViewById(R.id.layout_order);
    }

    private void initSearch(View rootView) {
        EditText etFind = (EditText) rootView.findViewById(R.id.et_find);
        // Each keyword the listener reports replaces keyWord and reloads page 0; filter and sort
        // are kept.
        etFind.addTextChangedListener(new SearchKeyWordListener(getActivity()) {
            @Override
            public void searchKeyWord(String keyWord) {
                CustomerFragment.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Takes listView, so it depends on initListView having run first.
        editStatusManager = new EditStatusManager(getActivity(),rootView,listView);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<Customer>(getActivity(),R.layout.item_customer) {
            @Override
            public void convert(int position, ViewHolder viewHolder, final Customer customer) {
                // Order tap: customers pending review are refused, a management-app login skips
                // the sign-in check, and everyone else must be signed in when sign-in is required.
                // Online, checkHandOverAndBill decides; offline, billing starts at once with no
                // hand-over check.
                viewHolder.getView(R.id.tv_order).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customer.getStatus() != null && Customer.Status.created.equals(customer.getStatus())) {
                            ToastUtils.showLong("该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
                            return;
                        }
                        if(PrincipalUtils.isLoginAuthorizationIn(getActivity(),LoginAuthorization.mgmtApp)){
                            // Writes true under "type" in the "id" preferences, only on the
                            // management-app path.
                            SharedPreferencesUtils.putBoolean(getActivity(),"id","type",true);
                            if(NetworkUtils.isAvailable(getActivity())){
                                checkHandOverAndBill(customer);
                            }else{
                                startBilling(customer);
                            }
                        }else {

                        // Billing goes ahead when sign-in is not needed, or when it is needed and
                        // checkSignIn confirms it; a failed check only shows a toast.
                        SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                            @Override
                            public void needToSignInAndSignOut(boolean need) {
                                if (need) {
                                    SignInAndSignOutUtils.checkSignIn(getActivity(), customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                        @Override
                                        public void checkSignInCallback(boolean isSignIn,String message) {
                                            if (isSignIn) {
                                                if(NetworkUtils.isAvailable(getActivity())){
                                                    checkHandOverAndBill(customer);
                                                }else{
                                                    startBilling(customer);
                                                }
                                            }else{
                                                ToastUtils.showLong(R.string.please_sign_in_at_first);
                                            }
                                        }

                                        @Override
                                        public void canNotCheckSignInOrNot() {
                                            ToastUtils.showLocation("无法确认是否已经签到,请检查网络设置,并重新签到");
                                        }
                                    });
                                } else {
                                    if(NetworkUtils.isAvailable(getActivity())){
                                        checkHandOverAndBill(customer);
                                    }else{
                                        startBilling(customer);
                                    }
                                }
                            }

                            @Override
                            public void canNotCheckNeedToSignOrNot() {
                                ToastUtils.showLocation("无法确认是否需要签到,请检查网络设置");
                            }
                        });
                     }
                    }
                });
                // "More" tap: opens CustomerMoreActivity with request code 1, so RESULT_OK reloads
                // the list; pending-review customers are refused first.
                viewHolder.getView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customer.getStatus() != null && Customer.Status.created.equals(customer.getStatus())) {
                            ToastUtils.showLong("该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
                            return;
                        }
                        // Final so the handler created below can still add the precision to it
                        // when the setting arrives.
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("customer", customer);
                        if(PrincipalUtils.isLoginAuthorizationIn(getActivity(),LoginAuthorization.mgmtApp)){
                            // Management-app logins open the screen directly with no sign-in check
                            // and no precision.
                            startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                        }else {

                        SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                            @Override
                            public void needToSignInAndSignOut(boolean need) {
                                if (need) {
                                    // Starts the asynchronous deviation load; the handler assigned
                                    // next opens the screen, with precision on message 2 and
                                    // without it on message 3.
                                    loadSettingDetail(Setting.Code.locationDeviation);
                                    handler = new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            switch (msg.what) {
                                                case 2:
                                                    bundle.putDouble("precision", locationPrecision);
                                                    startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                                                    break;
                                                case 3:
                                                    startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                                                    break;
                                            }
                                            super.handleMessage(msg);
                                        }
                                    };
                                } else {
                                    // When sign-in is not needed, no deviation is loaded and no
                                    // precision is passed.
                                    startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                                }
                            }

                            @Override
                            public void canNotCheckNeedToSignOrNot() {
                                // If the need for sign-in cannot be confirmed, the screen is still
                                // opened, without precision.
                                startActivityForResult(CustomerMoreActivity.class, bundle, 1);
                            }
                        });
                    }
                    }
                });
                // The pending-review label is shown or hidden for every row, so a reused row view
                // never keeps another customer's state.
                if (customer.getStatus() != null && Customer.Status.created.equals(customer.getStatus())) {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.VISIBLE);
                }else {
                    viewHolder.getView(R.id.txt_status).setVisibility(View.GONE);
                }
                // The default icon is set first so a reused row does not show the previous
                // customer's image when this one has no URL.
                viewHolder.setImageResource(R.id.iv_icon_customer,R.mipmap.icon_customer_default);
                if(StringUtils.isNotEmpty(customer.getHeaderImageUrl())){
                    viewHolder.setImageUri(R.id.iv_icon_customer,customer.getHeaderImageUrl(),customer.getId());
                }
                viewHolder.setText(R.id.txt_customer,customer.getName());
                viewHolder.setText(R.id.txt_debt,customer.getDebtMoney());
                viewHolder.setText(R.id.txt_receivable,customer.getReceivableMoney());
                viewHolder.setText(R.id.txt_contact_person,customer.getContactPerson());
                // "-" stays for a customer with no recorded visit.
                String lastVisitDate="-";
                viewHolder.getView(R.id.txt_have_been_to_visit).setVisibility(View.GONE);
                if(customer.getLastVisitDate()!=null){
                    // Days are counted between midnights, so the time of day does not matter: now
                    // on the 10th at 09:00 and a visit on the 8th at 23:00 give 2 days, and a
                    // visit earlier today gives 0.
                    long days = (DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime().getTime()
                            -DateUtils.getFirstSecondOfTheDayReturnCalendar(customer.getLastVisitDate()).getTime().getTime())/1000/60/60/24;
                    lastVisitDate=ObjectUtils.toString(days);
                    // The visited-today tag appears only for a 0-day gap and only while visit
                    // customers are being listed.
                    if(days==0&&selectType==CustomerSelectType.customerVisit){
                        viewHolder.getView(R.id.txt_have_been_to_visit).setVisibility(View.VISIBLE);
                        viewHolder.setText(R.id.txt_have_been_to_visit,"(已拜访)");
                    }else {
                        viewHolder.getView(R.id.txt_have_been_to_visit).setVisibility(View.GONE);
                    }

                }
                viewHolder.setText(R.id.txt_no_visit_day,lastVisitDate);
                // Same midnight-to-midnight day count for the last trade date, or "-" when there
                // is none.
                viewHolder.setText(R.id.txt_no_order_day,customer.getLastTradeDate()!=null
                        ?ObjectUtils.toString((DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime().getTime()-DateUtils.getFirstSecondOfTheDayReturnCalendar(customer.getLastTradeDate())
                        .getTime().getTime())/1000/60/60/24):"-");
                viewHolder.setPaddingRC(12,getCount());
            }
        };
    }
    //加载设置属性对象
    private void loadSettings(){
        // The callback always dismisses the loading indicator, whatever the outcome.
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(getActivity());
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map<Setting.Code, Setting> settings = result.getSettings();
                        applySettings(settings);
                    } else {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    }
                } else {
                    // A null result gets its text from getMessageString, with loading_user_fail as
                    // the fallback message.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        loadSettingListAsyncTask.execute();
    }
    //应用设置属性对象
    private void applySettings(Map<Setting.Code, Setting> settings){
        // Only canAppBillingChangeMold is read; other codes fall through the switch.
        // Boolean.valueOf yields true only for "true" in any letter case, so a missing or other
        // value leaves the flag false.
        if(settings!=null){
            for(Map.Entry<Setting.Code, Setting>entry:settings.entrySet()){
                switch (entry.getKey()){
                    case canAppBillingChangeMold:
                       canChangeBillingMold =Boolean.valueOf(entry.getValue().getValue());
                        break;
                }

            }
        }
    }

    /**
     * Loads page 0 of the current user's hand-over records. A null result bills at once without
     * touching handOverStatus; a failed status only reports the message and does not bill.
     */
    private void checkHandOverAndBill(final Customer customer){
        showLoading();
        LoadHandOverAccountsListAsyncTask task=new LoadHandOverAccountsListAsyncTask(getActivity(),0,PrincipalUtils.getId(getActivity()),null,null,null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult> () {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result!= null) {
                    if(result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        List<HandOverAccounts> list = result.getHandOverAccounts();
                        // Only the first record is checked; a last hand-over date later than now
                        // means the account was handed over, and billing is then allowed only when
                        // canChangeBillingMold is true.
                        if(CollectionUtils.isNotEmpty(list)&&list.get(0).getLastHandOverDate()!=null&&DateUtils.now().before(list.get(0).getLastHandOverDate())){
                            if(BooleanUtils.isFalse(canChangeBillingMold)){
                                ToastUtils.showLong("已经车销交账，无法开单！");
                                dismissLoading();
                                return;
                            }
                            handOverStatus = 1;
                            startBilling(customer);
                        }else {
                            handOverStatus = 0;
                            startBilling(customer);
                        }
                        // Stored after either branch so the current hand-over state is kept under
                        // "mnum" in the "user" preferences.
                        SharedPreferencesUtils.putInt(getActivity(), "user", "mnum", handOverStatus);
                    }
                }else {
                    startBilling(customer);
                }
                dismissLoading();
            }
        });
        task.execute();
    }
    /**
     * Set in initData from the hosting BaseActivity and used by startBilling and the menu
     * callbacks.
     */
    private BaseActivity activity;

    /**
     * The "is_use_new_billing_way1" preference picks BillingActivity; otherwise
     * BillingActivityEvolution starts with "isMixBilling" set. Both use request code 1, so
     * RESULT_OK reloads the list.
     */
    private void startBilling(Customer customer) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customer);
        if (SharedPreferencesUtils.getBoolean(activity, "user","is_use_new_billing_way1", false)){
            ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, 1);
        } else {
            //旧开单
            bundle.putSerializable("isMixBilling",true);
            activity.startActivityForResult(BillingActivityEvolution.class, bundle, 1);
        }
    }

    private void initListView(View rootView) {
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_customer);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        // BOTH enables pull down, handled as a page-0 reload, and pull up, handled as a next-page
        // load.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row also asks for the next page; the loadingNextPage flag in
        // loadingData drops this request while another next-page load is running.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
        loadErrorViewManager = new LoadErrorViewManager(getActivity(),rootView,listView);
    }


    /**
     * Same hand-over check as checkHandOverAndBill, but for a swipe item: type 0 is refused after
     * hand-over unless the billing mold may change, and type 1 proceeds with handOverStatus set to
     * 1, which onMenuItemSelected then uses to refuse owe-goods orders.
     */
    private void checkHandOverForItem(final int position, final int type){
        showLoading();
        LoadHandOverAccountsListAsyncTask task=new LoadHandOverAccountsListAsyncTask(getActivity(),0,PrincipalUtils.getId(getActivity()),null,null,null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult> () {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                if (result!= null) {
                    if(result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        if(result!=null){
                            List<HandOverAccounts> list = result.getHandOverAccounts();
                            if(CollectionUtils.isNotEmpty(list)&&list.get(0).getLastHandOverDate()!=null&&DateUtils.now().before(list.get(0).getLastHandOverDate())){
                                if(type==0&&BooleanUtils.isFalse(canChangeBillingMold)){
                                    ToastUtils.showLong("已经车销交账，无法开单！");
                                    dismissLoading();
                                    return;
                                }
                                handOverStatus = 1;
                                onMenuItemSelected(position, type);
                            }else {
                                handOverStatus = 0;
                                onMenuItemSelected(position, type);
                            }
                            // Saves the hand-over state under "mnum" whichever branch ran.
                            SharedPreferencesUtils.putInt(getActivity(), "user", "mnum", handOverStatus);
                        }
                    }
                }else {
                    // A null result runs the action with the handOverStatus left by the previous
                    // check.
                    onMenuItemSelected(position, type);
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Type matches the swipe item index: 0 is a return order, 1 is an owe-goods order for
     * truck-sale customers or an allowance for others. The adapter's Customer object is changed in
     * place, with isTruckSale forced to false when it is null or false or truck sale is off.
     */
    private void onMenuItemSelected(final int position,final int type) {
        final Bundle bundle = new Bundle();
        final Customer customer = adapter.getItem(position);
        if(customer.getIsTruckSale()==null||customer.getIsTruckSale()==false||truckSaleEnabled ==false){
            customer.setIsTruckSale(false);
        }
        bundle.putSerializable("customer", customer);
        // Only reached when both the customer and truckSaleEnabled allow truck sale; the swipe
        // creator uses the same test to label item 1.
        if(customer.getIsTruckSale()!=null&&customer.getIsTruckSale()==true&& truckSaleEnabled) {
            switch (type) {
                case 0:
                    // Checked here as well because onMenuItemSelected is also reached from
                    // checkHandOverForItem after the asynchronous check.
                    if (!enableBillingReturnOrder) {
                        ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                        return;
                    }
                    SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                        @Override
                        public void needToSignInAndSignOut(boolean need) {
                            if (need) {
                                SignInAndSignOutUtils.checkSignIn(getActivity(), customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                    @Override
                                    public void checkSignInCallback(boolean isSignIn,String message) {
                                        if (isSignIn) {
                                            // The return order uses the same billing-way
                                            // preference as startBilling, but with request code
                                            // BILLING_RETURN.
                                            if (SharedPreferencesUtils.getBoolean(activity,"user","is_use_new_billing_way1",false)) {
                                                ((BaseActivity)getActivity()).startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                                            } else {
                                                //旧开单
                                                bundle.putSerializable("isMixBilling",true);
                                                activity.startActivityForResult(BillingActivityEvolution.class, bundle, Common.BILLING_RETURN);
                                            }
                                        } else {
                                            ToastUtils.showLong(R.string.please_sign_in_at_first);
                                        }
                                    }

                                    @Override
                                    public void canNotCheckSignInOrNot() {
                                        ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                    }
                                });
                            } else {
                                if (SharedPreferencesUtils.getBoolean(activity,"user","is_use_new_billing_way1",false)) {
                                    ((BaseActivity)getActivity()).startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                                } else {
                                    //旧开单
                                    bundle.putSerializable("isMixBilling",true);
                                    activity.startActivityForResult(BillingActivityEvolution.class, bundle, Common.BILLING_RETURN);
                                }
                            }
                        }

                        @Override
                        public void canNotCheckNeedToSignOrNot() {
                            ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                        }
                    });
                    break;
                case 1:
                    // Offline, no new check runs, so this reads the value left by the last
                    // hand-over check or the initial 0.
                    if(handOverStatus ==1){  //判断交账标记
                        ToastUtils.showLong("您今天已经交过账了，无法再继续开欠货单。");
                    }else {
                        SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                            @Override
                            public void needToSignInAndSignOut(boolean need) {
                                if (need) {
                                    SignInAndSignOutUtils.checkSignIn(getActivity(), customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                        @Override
                                        public void checkSignInCallback(boolean isSignIn,String message) {
                                            // Owe-goods orders always open BillingActivity with
                                            // OWE_GOODS_ORDER, whatever the billing-way preference
                                            // says.
                                            if (isSignIn) {
                                                ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, Common.OWE_GOODS_ORDER);
                                            } else {
                                                ToastUtils.showLong(R.string.please_sign_in_at_first);
                                            }
                                        }

                                        @Override
                                        public void canNotCheckSignInOrNot() {
                                            ToastUtils.showLong(R.string.system_can_not_sure_you_had_sign_in_or_not);
                                        }
                                    });
                                } else {
                                    ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, Common.OWE_GOODS_ORDER);
                                }
                            }

                            @Override
                            public void canNotCheckNeedToSignOrNot() {
                                ToastUtils.showLong(R.string.system_can_not_sure_need_to_sign_in_or_not);
                            }
                        });
                    }
                    break;
            }
        }else {
            // Non-truck-sale branch: the return path here uses different failure toasts and item 1
            // opens AllowanceActivity.
            customer.setIsTruckSale(false);
            switch (type) {

                case 0:
                    if (BooleanUtils.isFalse(enableBillingReturnOrder)) {
                        ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                        return;
                    }
                    SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                        @Override
                        public void needToSignInAndSignOut(boolean need) {
                            if (need) {
                                SignInAndSignOutUtils.checkSignIn(getActivity(),  customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                    @Override
                                    public void checkSignInCallback(boolean isSignIn,String message) {
                                        if (isSignIn) {
                                            if (SharedPreferencesUtils.getBoolean(activity, "user", "is_use_new_billing_way1", false)) {
                                                ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                                            } else {
                                                //旧开单
                                                bundle.putSerializable("isMixBilling", true);
                                                activity.startActivityForResult(BillingActivityEvolution.class, bundle, Common.BILLING_RETURN);
                                            }
                                        } else {
                                            ToastUtils.showLong(R.string.please_sign_in_at_first);
                                        }
                                    }

                                    @Override
                                    public void canNotCheckSignInOrNot() {
                                        ToastUtils.showLocation("系统无法确认是否已经签到,请检查网络设置后重试");
                                    }
                                });
                            } else {
                                if (SharedPreferencesUtils.getBoolean(activity, "user", "is_use_new_billing_way1", false)) {
                                    ((BaseActivity) getActivity()).startActivityForResult(BillingActivity.class, bundle, Common.BILLING_RETURN);
                                } else {
                                    //旧开单
                                    bundle.putSerializable("isMixBilling", true);
                                    activity.startActivityForResult(BillingActivityEvolution.class, bundle, Common.BILLING_RETURN);
                                }
                            }
                        }

                        @Override
                        public void canNotCheckNeedToSignOrNot() {
                            ToastUtils.showLocation("系统无法确认是否需要签到,请检查网络后重试");
                        }
                    });
                    break;
                // The allowance is not blocked by handOverStatus; it opens with request code 1, so
                // RESULT_OK reloads the list.
                case 1:
                    SignInAndSignOutUtils.checkNeedToSignInOrNot(getActivity(), new SignInAndSignOutUtils.NeedToSignInOrSignOutCallback() {
                        @Override
                        public void needToSignInAndSignOut(boolean need) {
                            if (need) {
                                SignInAndSignOutUtils.checkSignIn(getActivity(),  customer.getId(), new SignInAndSignOutUtils.CheckSignInCallback() {
                                    @Override
                                    public void checkSignInCallback(boolean isSignIn,String message) {
                                        if (isSignIn) {
                                            ((BaseActivity) getActivity()).startActivityForResult(AllowanceActivity.class, bundle, 1);
                                        } else {
                                            ToastUtils.showLong(R.string.please_sign_in_at_first);
                                        }
                                    }

                                    @Override
                                    public void canNotCheckSignInOrNot() {
                                        ToastUtils.showLocation("系统无法确认是否已经签到,请检查网络设置后重试");
                                    }
                                });
                            } else {
                                ((BaseActivity) getActivity()).startActivityForResult(AllowanceActivity.class, bundle, 1);
                            }
                        }

                        @Override
                        public void canNotCheckNeedToSignOrNot() {
                            ToastUtils.showLocation("系统无法确认是否需要签到,请检查网络后重试");
                        }
                    });
                    break;
            }
        }
    }

    //客户列表项上的侧滑菜单
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            Customer customer=adapter.getItem(position);
            // A row with no customer gets an empty menu.
            if(customer==null){
                return;
            }
            SwipeMenuItem billingReturn = new SwipeMenuItem(
                    getActivity().getApplicationContext());
            billingReturn.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            billingReturn.setTitle(R.string.billing_return);
            billingReturn.setTitleSize(Common.SWIPE_SIZE);
            billingReturn.setTitleColor(Color.WHITE);
            if(enableBillingReturnOrder){
                billingReturn.setBackground(R.color.main_color);
            }else
                billingReturn.setBackground(R.color.selected_gray);
            menu.addMenuItem(billingReturn);
            SwipeMenuItem allowance = new SwipeMenuItem(
                    getActivity().getApplicationContext());
            allowance.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            allowance.setTitleSize(Common.SWIPE_SIZE);
            allowance.setTitleColor(Color.WHITE);
            // Same truck-sale test as onMenuItemSelected, so the label matches the action that
            // runs.
            if(customer.getIsTruckSale()!=null && customer.getIsTruckSale()==true&&truckSaleEnabled) {
                allowance.setTitle(R.string.owe_goods_order);
                allowance.setBackground(R.color.num_text);

            }else {
                allowance.setTitle(R.string.allowance);
                allowance.setBackground(R.color.consent);
            }
            menu.addMenuItem(allowance);
        }
    };

    //客户列表子菜单项点击事件监听
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            Customer customer=adapter.getItem(position);
            if (customer != null && customer.getStatus() != null && Customer.Status.created.equals(customer.getStatus())) {
                ToastUtils.showLong("该客户待审核，无法进行相关业务操作，如需使用请联系后勤人员进行审核。");
                return false;
            }
            if(index==0&& !enableBillingReturnOrder){
                ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员",4);
                return false;
            }
            // Online taps check the hand-over state first; offline taps act at once with the
            // current handOverStatus.
            if(NetworkUtils.isAvailable(getActivity())){
                checkHandOverForItem(position,index);
            }else{
                onMenuItemSelected(position,index);
            }
            return false;
        }
    };


    //客户列表项上的监听
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stored for onActivityResult, which removes this row when the details screen returns
            // result code 4.
            clickedPosition = position;
            Customer customer = adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", customer.getId());
            bundle.putString("tag", "customer");
            // Request code 2 makes onActivityResult reload on RESULT_OK and remove the row on
            // result code 4.
            startActivityForResult(CustomerDetailsActivity.class, bundle, 2);
            editStatusManager.cancelEdit();
        }
    };

    //列表刷新监听
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull down always restarts from page 0, replacing the list content.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull up continues from the stored page and is skipped while another next-page load
            // is running.
            loadingData(page);
        }
    };

    //参数类型为CustomerSelectType，部分加载数据，加载type代表的数据
    public void loadingData(CustomerSelectType type){
        // Stored before reloading so the page-0 request and the visited tag both use the new type;
        // the first-load fallback uses this with all.
        selectType=type;
        loadingData(0);
    }

    /**
     * 加载数据
     * @param page 批次
     */
    public void loadingData(final int page){
        // Page 0 always runs, even during a next-page load; a later page is dropped while the flag
        // is set, and the flag is cleared when a later page's results arrive.
        if (page != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        // By default only the current user's customers are requested; the billingOnlyMy permission
        // sends a null handler id and turns truck sale off for the rest of the fragment's life.
        String handlers=PrincipalUtils.getId(getActivity());
        if (CollectionUtils.isNotEmpty(roleAppPermissions)){
            for (RoleAppPermission roleAppPermission:roleAppPermissions){
                if(roleAppPermission != null && roleAppPermission.getCode()!=null && RoleAppPermission.Code.billingOnlyMy.equals(roleAppPermission.getCode())){
                    truckSaleEnabled =false;
                    handlers=null;
                }
            }
        }
         // Each request takes the current values of the shared fields, so changes made before this
         // call apply to it.
         LoadCustomerListAsyncTask task=new LoadCustomerListAsyncTask(getActivity(),page,isOnline,handlers,selectType,keyWord,mParams,orders);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerListAsyncTaskResult, Customer>(getActivity(), page, !isFirst) {
                @Override
                public void callback(List<Customer> entities, int pageCount) {
                    // The first result decides a fallback: when it is empty, a broadcast announces
                    // the switch to all customers and the list is reloaded with type all. isFirst
                    // is already false then, so an empty second result is shown as is.
                    if (isFirst) {
                        isFirst = false;
                        if (CollectionUtils.isEmpty(entities)) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.switch.all.customer");
                            loadingData(CustomerSelectType.all);
                            return;
                        }
                    }

                    // Page 0 replaces the list and sets the next page to 1; a later page is
                    // appended and advances the counter by pageCount, so page 1 with pageCount 1
                    // leads to page 2 next.
                    if (page == 0) {
                        adapter.notifyDataSetChanged(entities);
                        CustomerFragment.this.page = 1;
                    } else {
                        adapter.addItems(entities);
                        CustomerFragment.this.page += pageCount;
                        loadingNextPage = false;
                    }
                    listView.onRefreshComplete();

                    // The error view is hidden for any non-null result, and for a null result
                    // while online.
                    if(entities != null){
                        loadErrorViewManager.hide();
                    }else if ( CollectionUtils.isEmpty(entities) && BooleanUtils.isTrue(isOnline)){
                        loadErrorViewManager.hide();
                    }
                    dismissLoading();
                }

                @Override
                public void loadError(String message) {
                    // First-load errors show no error view; after that, the view offers a retry
                    // that reloads page 0.
                    if (!isFirst) {
                        loadErrorViewManager.show(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoading();
                                loadingData(0);
                            }
                        });
                    }
                }
            });
        task.execute();
    }

     @Override
    public void onClick(View v) {
        // Any open search edit is cancelled before the click is handled.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add:
                startActivityForResult(EditCustomerActivity.class, Common.ADD_CUSTOMER);
                break;
            case R.id.ob_screen://客户列表->筛选

                // The callback ignores a null result and parameters that compare equal to the
                // current ones; otherwise the new filter replaces mParams, including any location
                // bounds, and page 0 is reloaded.
                screenManager.show(LoadCustomerFieldFilterParameterListForSalesmanAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult data) {
                        if (data == null) {
                            return;
                        }
                        if (screenManager.compare(data.getParams(), CustomerFragment.this.mParams)) {
                            return;
                        }
                        CustomerFragment.this.mParams = data.getParams();
                        showLoading();
                        loadingData(0);
                    }
                });
                break;
            case R.id.ob_order://客户列表->排序
                if (orderViewAnimation == null) {
                    // Created once with the first pressed button and then reused, so later taps
                    // only toggle visibility.
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.iv_main_menu:
                // menuType is read once and cleared after every main-menu tap, whether or not it
                // matched an entry.
                if(StringUtils.isNotEmpty(menuType)){
                    switch (ObjectUtils.toString(menuType)){
                        case "出货汇总":
                            startActivity(SaleCollectActivity.class);
                            break;
                        case "本车进销存":
                            // This report needs a last-used warehouse; without one only a toast is
                            // shown.
                            if(StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity()))) {
                                Bundle bundle = new Bundle();
                                bundle.putString("saleman_id", PrincipalUtils.getId(getActivity()));
                                startActivity(ThisCarInvoicingActivity.class, bundle);
                            }else {
                                ToastUtils.showShort(R.string.toast_selector_my_warehouse);
                            }
                            break;
                        case "出库应收汇总":
                            startActivity(ReceivableCollectReportActivity.class);
                            break;
                        case "逾期应收":
                            Bundle bundle = new Bundle();
                            bundle.putString("load_type","customer");
                            // The overdue report is opened in customer mode with request code 70.
                            startActivityForResult(OverdueAccountsActivity.class,bundle,70);
                            break;
                        case "车销日报"://车销日报
                            startActivityForResult(CarSalesDailyActivity.class,Common.CAR_SALES_DAILY);
                            break;
                        case "业务设置":
                            startActivity(PersonalSettingActivity.class);
                            break;
                        case "收款汇总":
                            startActivity(ReceiptCollectReportActivity.class);
                            break;
                        case "访销日报":
                            startActivityForResult(VisitSalesDailyActivity.class, Common.VISIT_SALES_DAILY);
                            break;
                        case "商品销售汇总":
                            // A customer must be picked before the goods sales summary opens.
                            showSelectCustomer();
                            break;
                        default:
                    }
                }
                menuType = null;
                break;
            default:
                // Only OrderButton views reach switchOrder; any other view falls through and does
                // nothing.
                if (v instanceof OrderButton) {
                    switchOrder((OrderButton) v);
                }
        }
    }

    /**
     * False before initView has created the manager; otherwise reports whether its ScreenFragment
     * is visible.
     */
    public boolean getIsShowScreenFragment(){
        if(screenManager==null){
            return false;
        }else{
            return screenManager.getFragment(ScreenFragment.class).isVisible();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from details (2), add customer (ADD_CUSTOMER) or billing, more and allowance
        // screens (1) reloads page 0.
        if (resultCode == Activity.RESULT_OK&&(requestCode == 2||requestCode==Common.ADD_CUSTOMER|| requestCode==1)) {
            showLoading();
            loadingData(0);
        }
        // Result code 4 from details removes the row tapped last, without a reload.
        if (resultCode == 4 && requestCode == 2) {
            adapter.removeItem(clickedPosition);
        }
    }

    /**
     * 客户列表的排序
     * @param orderButton 被按下的排序按钮
     */
    private void switchOrder(OrderButton orderButton) {
        int orderSelectDrawable;
        // The button's checked state chooses the direction. For the day counters a descending
        // arrow uses the ascending date orders, because an older date means more days; arrears and
        // archiving time map directly.
        if (orderButton.isChecked()) {//降序
            orderSelectDrawable = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_no_visit_day://未拜访天数--降序
                    orders = LoadCustomerListAsyncTask.lastVisitDateAscOrders;
                    break;
                case R.id.ob_no_order_day://未订货天数--降序
                    orders = LoadCustomerListAsyncTask.lastTradeDateAscOrders;
                    break;
                case R.id.ob_arrears://欠款金额--降序
                    orders = LoadCustomerListAsyncTask.debtMoneyDescOrders;
                    break;
                case R.id.ob_archiving_time://建档时间--降序
                    orders = LoadCustomerListAsyncTask.createDateDescOrders;
                    break;
            }
        } else {//升序
            orderSelectDrawable = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_no_visit_day://未拜访天数--升序
                    orders = LoadCustomerListAsyncTask.lastVisitDateDescOrders;
                    break;
                case R.id.ob_no_order_day://未订货天数--升序
                    orders = LoadCustomerListAsyncTask.lastTradeDateDescOrders;
                    break;
                case R.id.ob_arrears://欠款金额--升序
                    orders = LoadCustomerListAsyncTask.debtMoneyAscOrders;
                    break;
                case R.id.ob_archiving_time://建档时间--升序
                    orders = LoadCustomerListAsyncTask.createDateAscOrders;
                    break;
            }
        }
        // Only the previously selected button is turned off; pressing the same button again just
        // flips its direction.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(orderSelectDrawable);
        selectedOrderButton = orderButton;
        // Every sort change reloads from page 0 with the current filter and keyword.
        showLoading();
        loadingData(0);
    }
    /**
     * The allowed error range comes from SignInAndSignOutUtils, or 500 if that request fails.
     * Coordinates equal to Double.MIN_VALUE count as a failed fix and only produce a toast.
     */
    public void getNearbyCustomers(final BDLocation location) {
        SignInAndSignOutUtils.checkTheRangeOfError(activity, new SignInAndSignOutUtils.GetTheRangeOfError() {
            @Override
            public void getTheRangeOrError(double range) {
                if(location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE){
                    applyDistanceFilter(NumberUtils.getDistancePoint(location.getLatitude(),location.getLongitude(),range));
                }else {
                    ToastUtils.showLocation("定位失败,无法获取当前位置信息,请检查是否已打开GPS");
                }
            }

            @Override
            public void requestFailed() {
                if(location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE){
                    applyDistanceFilter(NumberUtils.getDistancePoint(location.getLatitude(),location.getLongitude(),500));
                }else {
                    ToastUtils.showLocation("定位失败,无法获取当前位置信息,请检查是否已打开GPS");
                }
            }

            // The four points are used as lower and upper latitude ("dimension") bounds and lower
            // and upper longitude bounds, in that order. They replace mParams completely, dropping
            // any filter-screen choices, and reload page 0.
            private void applyDistanceFilter(List<Double> rangePoint){
                FieldFilterParameter dimension1 = new FieldFilterParameter("dimension", "dimension", null, FieldFilter.ge("dimension", rangePoint.get(0)));
                FieldFilterParameter dimension2 = new FieldFilterParameter("dimension", "dimension", null, FieldFilter.le("dimension", rangePoint.get(1)));
                FieldFilterParameter longitude1 = new FieldFilterParameter("longitude", "longitude", null, FieldFilter.ge("longitude", rangePoint.get(2)));
                FieldFilterParameter longitude2 = new FieldFilterParameter("longitude", "longitude", null, FieldFilter.le("longitude", rangePoint.get(3)));
                CustomerFragment.this.mParams = new FieldFilterParameter[]{dimension1, dimension2, longitude1, longitude2};
                loadingData(0);
            }
        });

    }
    /**
     * Kept only until the next tap on the main menu icon, which opens the matching report and
     * clears it.
     */
    public void setMenuType(String string){
        menuType = string;
    }
    /**
     * 选择客户
     */
    private void showSelectCustomer() {
        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
            @Override
            public boolean callback(Customer customer) {
                // A null selection does nothing; true is returned for any selection.
                if (customer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("customer_id", customer.getId());
                    bundle.putString("customer_name", customer.getName());
                    startActivityForResult(GoodsSaleCollectActivity.class, bundle);
                }
                return true;
            }
        }, 89);
    }

    /**
     * Only the add-customer action is handled: the CustomerVo extra is inserted at the top and the
     * list scrolls there; a missing extra is ignored.
     */
    private BroadcastReceiver addCustomerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("ue.ykx.broadcast.add.customer".equals(intent.getAction())){
                CustomerVo customerVo = (CustomerVo) intent.getSerializableExtra("serializable");
                if(customerVo == null){
                    return;
                }
                adapter.addItem(0,customerVo);
                listView.setSelection(0);
            }
        }
    };
    /**
     * Only locationDeviation is acted on. A network error or any other status does nothing beyond
     * dismissing the loading indicator started here.
     */
    private void loadSettingDetail(final Setting.Code code){
        showLoading();
        LoadSettingDetailAsyncTask task=new LoadSettingDetailAsyncTask(getActivity(),code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult> () {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result!= null) {
                    Setting setting=result.getSetting();
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            switch (code){
                                case locationDeviation:
                                    // A missing value gives the -1.0 default, which sends message
                                    // 3 (open without precision); any configured value sends
                                    // message 2.
                                    locationPrecision = setting.getDoubleValue(-1.0);
                                    if(locationPrecision == -1){
                                        handler.sendEmptyMessage(3);
                                    }else{
                                        handler.sendEmptyMessage(2);
                                    }
                                    break;
                            }
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            break;
                        default:
                    }
                }
                dismissLoading();
            }
        });
        task.execute();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // EventBus refuses to register the same subscriber twice, so unregistering here lets
        // onCreateView register again when the view is recreated.
        EventBus.getDefault().unregister(this);
    }
}
