/*
 * Shows a pageable, searchable and filterable list of patrol photo records, and lets the user add,
 * copy, open, delete and sync them. Every load goes through loadingData, which builds a
 * LoadInspectionImageListAsyncTask from the shared state mKeyword, online, mParams and orders.
 * With start 0 the task replaces the list; any other start appends a page. Search text, changed
 * filters, the sort buttons, the local/all toggle, pull-down refresh, a successful sync and a
 * RESULT_OK return from EditPatrolPhotographActivity each reload the first page, while scrolling
 * to the end or pulling up requests pageIndex. A settings load at start-up decides whether adding
 * a photo first needs fine-location permission.
 */
package ue.ykx.other.photograph;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.DeleteInspectionImageAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadInspectionImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadInspectionImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 巡店拍照列表 -> Activity
 */
@NBSInstrumented
public class PatrolPhotographActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    private CommonAdapter<InspectionImageVo> adapter;
    private LoadErrorViewManager loadErrorManager;
    private OrderViewAnimation orderAnimation;
    private ScreenManager screenManager;
    /**
     * Start value for the next load-more request. It is set to 1 after a first-page load and grows
     * by one after each appended page; it is 0 until the first page arrives.
     */
    private int pageIndex;
    /**
     * Set only by load-more requests (start != 0). It blocks a second page request while one is
     * still running, because both onLastItemVisible and onPullUpToRefresh can ask for the same
     * page.
     */
    private boolean loadingMore;
    private SelectCustomerManager customerManager;
    private View orderLayout;
    private OrderButton selectedOrderButton;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Null until the search box reports its first keyword; the value is passed unchanged to every
     * list task.
     */
    private String mKeyword;/* 搜索关键字 */
    /**
     * Current filter set. initParams fills it, and it is replaced only when the filter screen
     * returns parameters that screenManager.compare finds different.
     */
    private FieldFilterParameter[] mParams;/* 参数 */

    /* 默认按拍摄日期降序 */
    private FieldOrder[] orders = LoadInspectionImageListAsyncTask.shootDateDescOrders;

    private EditStatusManager editStatusManager;
    private boolean online = false;// 控制查询数据是否为服务端
    private TextView onlineTextView;
    private String dimension = "all";// 查询的数据是本地还是服务端 {local/all}
    private TextView titleSmallView;
    /**
     * Cleared when any role permission has the billingOnlyMy code. It is then passed to the
     * customer picker used by the add button.
     */
    private boolean canViewAll = true;

    /**
     * Filled only by the canAppLocation setting load. While it is true, the add button first
     * checks location permission.
     */
    private boolean locationEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instrumentation begin/end calls bracket the whole creation, so the real work stays
        // between them.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_photograph);
        // Order matters here. initData sets online and initParams sets mParams, and loadingData(0)
        // reads both. initView creates adapter, listView and loadErrorManager, which the load
        // callback writes to.
        initData();
        initParams();
        initView();
        showLoading();
        loadingData(0);

        /* 新增照片，使用定位方式 */
        loadSettingDetail(Setting.Code.canAppLocation);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        // Only a mgmtApp login gets the local/all toggle and the small title, and only that branch
        // assigns titleSmallView. updateDimensionText relies on this, because the toggle it serves
        // is visible only here.
        if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)){
            this.findViewById(R.id.photos_online).setVisibility(View.VISIBLE);
            this.findViewById(R.id.txt_title_small).setVisibility(View.VISIBLE);
            titleSmallView = (TextView) this.findViewById(R.id.txt_title_small);
            titleSmallView.setText("(全部)");
            // Starts in server mode, matching dimension's initial "all", so the first load queries
            // the server.
            online = true;
        }else{
            this.findViewById(R.id.txt_title_small).setVisibility(View.GONE);
            this.findViewById(R.id.photos_online).setVisibility(View.GONE);
            online = false;
        }
    }



    /** 初始化参数 */
    private void initParams() {
        Intent intent = getIntent();

        // An intent with tag 67 limits the list to one customer, using the customer_name and
        // customer_id extras. Any other launch gets the default shoot_date range.
        if (intent.getIntExtra("tag", -1) == 67) {
            mParams = new FieldFilterParameter[]{
                    new FieldFilterParameter(
                            "customer_name",
                            null,
                            intent.getStringExtra("customer_name"),
                            FieldFilter.eq("customer", intent.getStringExtra("customer_id"), "i"))};
        } else {
            // 默认按拍摄日期筛选
            long monthFirstSecond = DateUtils.getFirstSecondOfSevenMonth().getTime();
            long monthLastSecond = DateUtils.getLastSecondOfToday().getTime();
            mParams = new FieldFilterParameter[]{
                    new FieldFilterParameter("shoot_date", "shoot_datebegin_date", "本月", FieldFilter.ge("shoot_date", Long.valueOf(monthFirstSecond))),
                    new FieldFilterParameter("shoot_date", "shoot_dateend_date", "本月", FieldFilter.le("shoot_date", Long.valueOf(monthLastSecond)))
            };
        }
    }

    /** 初始化视图相关 */
    private void initView() {
        screenManager = new ScreenManager(this);
        customerManager = new SelectCustomerManager(this,false);
        onlineTextView = (TextView) findViewById(R.id.photos_online);

        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        // Stops at the first matching permission. Null entries and entries with a null code are
        // skipped.
        if(CollectionUtils.isNotEmpty(roleAppPermissionList)){
            for(RoleAppPermission roleAppPermission : roleAppPermissionList){
                if(roleAppPermission != null
                        && roleAppPermission.getCode() != null
                        && RoleAppPermission.Code.billingOnlyMy.equals(roleAppPermission.getCode())
                        ){
                    canViewAll = false;
                    break;
                }
            }
        }
        setTitle(R.string.patrol_photograph);
        showBackKey();
        // 设置默认查询 日期并且降序
        initDateButton();
        // initAdapter must run before initListView, which attaches the adapter. initListView must
        // run before initEditText and LoadErrorViewManager, because both take listView. The swipe
        // creator and listeners used by initListView are field initializers, so they already exist
        // when onCreate runs.
        initOrderLayout();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    private void initDateButton() {
        // Marks the date button as the checked, descending sort on screen, to match the default
        // orders value.
        OrderButton ob_date = (OrderButton) findViewById(R.id.ob_date);
        ob_date.orderSelectOn(R.mipmap.arrow_desc);
        ob_date.setChecked(true);
        selectedOrderButton = ob_date;
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initEditText() {
        EditText et_find = (EditText) findViewById(R.id.et_find);
        et_find.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                loadingData(0);
            }
        });
        et_find.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Receives listView so that item clicks can cancel editing through
        // editStatusManager.cancelEdit.
        editStatusManager = new EditStatusManager(this, et_find, listView);
    }

    /** 初始化视图列表 */
    private void initAdapter() {
        adapter = new CommonAdapter<InspectionImageVo>(this, R.layout.item_patrol_photograph) {
            @Override
            public void convert(int position, ViewHolder holder, InspectionImageVo item) {
                holder.setText(R.id.txt_customer, item.getCustomerName());
                holder.setText(R.id.txt_number, NumberFormatUtils.formatToInteger(item.getImageCount()));
                holder.setText(R.id.txt_photograph_date, DateFormatUtils.format(item.getShootDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm")));
                holder.setText(R.id.txt_status, Utils.addTag(getContext(), item));
                holder.setText(R.id.txt_remarks, item.getRemark());

                if(PrincipalUtils.isLoginAuthorizationIn(getApplication(),LoginAuthorization.mgmtApp)){
                    if("all".equals(dimension)){
                        holder.getView(R.id.tr_photo_person).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_photo_person, item.getShooterName());
                    }else{
                        holder.getView(R.id.tr_photo_person).setVisibility(View.GONE);
                    }
                }else{
                    holder.getView(R.id.tr_photo_person).setVisibility(View.GONE);
                }
            }
        };
    }

    /** list 回调 */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_patrol_photograph);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down refresh and pull-up load-more; refreshListener handles both.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Uses the same load-more path as pull-up. The loadingMore flag keeps the two from
                // requesting the same page twice.
                loadingData(pageIndex);
            }
        });
    }

    /** list 创建左滑菜单(create menu items) */
    private SwipeMenuCreator mSwipeMenuCreator =
            new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu, int viewType) {
                    SwipeMenuItem copyItem = new SwipeMenuItem(getContext());// 复制

                    copyItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                    copyItem.setTitle("复制");
                    copyItem.setTitleSize(Common.SWIPE_SIZE);
                    copyItem.setTitleColor(Color.WHITE);
                    copyItem.setBackground(R.color.main_color);
                    menu.addMenuItem(copyItem);

                    SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                    deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));// set item width
                    deleteItem.setTitle(R.string.delete);// set item title
                    deleteItem.setTitleSize(Common.SWIPE_SIZE);// set item title fontsize
                    deleteItem.setTitleColor(Color.WHITE);// set item title font color
                    deleteItem.setBackground(R.color.delete_back);// set item background
                    menu.addMenuItem(deleteItem);
                }
            };

    /** 左滑按钮的点击事件 (左滑功能) */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The item is read once and captured, so the delete dialog acts on the row that was
            // swiped, even if the list changes before the user confirms.
            final InspectionImageVo vo = adapter.getItem(position);
            switch (index) {
                case 0:
                    // Copy opens the editor with request code 1, passing only the customer id and
                    // name taken from the swiped record. This is the same entry point the add
                    // button uses.
                    Customer customer = new Customer();
                    customer.setName(vo.getCustomerName());
                    customer.setId(vo.getCustomer());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", customer);
                    startActivityForResult(EditPatrolPhotographActivity.class, bundle, 1);
                    break;
                case 1:
                    // Delete runs only after the user confirms the dialog.
                    DialogUtils.commonDialog(getContext(),
                            R.string.delete,
                            R.string.dialog_pending_delete_message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (vo != null) {
                                        deleteImage(vo);
                                    }
                                }
                            });
                    break;
            }
            return false;
        }
    };

    /** ListView的item的点击事件 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The instrumentation enter/exit calls bracket the handler body.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Ends any active search-box editing before leaving the screen.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            InspectionImageVo selectItem = adapter.getItem(position);
            if (selectItem != null) {
                // The record id and the current online mode go to the editor. A null item still
                // opens the editor, but with an empty bundle.
                bundle.putString("id", selectItem.getId());
                bundle.putBoolean("isOnline", online);
            }
            // Request code 3. onActivityResult does not tell request codes apart; any RESULT_OK
            // reloads the first page.
            startActivityForResult(EditPatrolPhotographActivity.class, bundle,3);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /** 删除 */
    private void deleteImage(final InspectionImageVo vo) {
        DeleteInspectionImageAsyncTask task = new DeleteInspectionImageAsyncTask(this, vo.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // A null result has no status to report, so a fixed delete-failure toast is shown.
                // A non-success status is passed to handleMessage with Common.DELETE.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        /* 将删除的项去除,不刷新列表 */
                        adapter.removeItem(vo);
                        ToastUtils.showShort(R.string.delete_success);
                        /* 自动同步 */
                        syncData(false);
                    } else {
                        AsyncTaskUtils.handleMessage(getContext(), result, Common.DELETE);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.toast_delete_fail));
                }
            }
        });
        task.execute();
    }

    /** 初始化监听事件 */
    private void initClick() {
        // The three sort buttons (date, customer, status) have no case of their own in onClick, so
        // they reach its default branch and applyOrder.
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.tv_sync, this);
        setViewClickListener(R.id.ob_customer, this);
        setViewClickListener(R.id.ob_date, this);
        setViewClickListener(R.id.ob_status, this);
        setViewClickListener(R.id.photos_online,this);
    }

    /** 监听事件回调 */
    @Override
    public void onClick(View v) {
        // The instrumentation enter/exit calls bracket the whole switch.
        NBSActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()) {
            /* 筛选 */
            case R.id.ob_screen:
                screenManager.show(LoadInspectionImageFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        if (screenResult != null) {
                            // Reloads only when the filters actually changed, so closing the
                            // filter screen without edits costs no request.
                            if (!screenManager.compare(screenResult.getParams(), mParams)) {
                                mParams = screenResult.getParams();
                                showLoading();
                                loadingData(0);
                            }
                        }
                    }
                });
                break;

            /* 排序 */
            case R.id.ob_order:
                // Created on the first tap, with the tapped button, and reused after that.
                if (orderAnimation == null) orderAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                orderAnimation.switchVisility();
                break;

            /* 新增 */
            case R.id.iv_add:
                if(locationEnabled){    //使用「定位」权限进行新增
                    // If permission is missing, it is requested and the tap ends there. The user
                    // has to tap add again once permission is granted.
                    if(!reqLocationPermissions()){
                        fineLocationPermissions();
                        break;
                    }
                }
                // Opening the editor needs a chosen customer; cancelling the picker with null
                // opens nothing. The arguments -1 and true are passed as they are, and canViewAll
                // limits the picker when the role has billingOnlyMy.
                customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("customer", customer);
                            startActivityForResult(EditPatrolPhotographActivity.class, bundle, 1);
                        }
                        return true;
                    }
                }, -1, true,canViewAll);
                break;


            case R.id.photos_online:
                // The toggle always flips online and dimension together: online true goes with
                // "all" and online false goes with "local". After the toggle the first page
                // reloads in the new mode.
                if(online) {    //目前查询线上
                    online = false;
                    dimension = "local";
                } else {
                    online = true;
                    dimension = "all";
                }
                updateDimensionText();
                loadingData(0);
                break;
            /* 同步 */
            case R.id.tv_sync:
                syncData(true);
                break;
            default:
                // Reached by the date, customer and status buttons. ob_order is also an
                // OrderButton but is handled by its own case above.
                if (v instanceof OrderButton) {
                    applyOrder((OrderButton) v);
                }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void updateDimensionText() {
        // The button label names the mode the user would switch to, while the small title names
        // the current one. For example, in "all" mode the button reads local and the title reads
        // "(全部)".
        if (dimension.equals("all")) {
            onlineTextView.setText(R.string.local);
            titleSmallView.setText("(全部)");
        } else {
            onlineTextView.setText(R.string.all);
            titleSmallView.setText("(本地)");
        }
    }

    /** 排序点击标题行的时候 */
    private void applyOrder(OrderButton topButton) {
        int imgRes;
        // A checked button means descending, an unchecked one ascending. Only the date button maps
        // to real orders (shootDateDescOrders or shootDateAscOrders). The customer and status
        // buttons send null orders.
        if (topButton.isChecked()) {
            imgRes = R.mipmap.arrow_desc;
            switch (topButton.getId()) {
                case R.id.ob_date:
                    orders = LoadInspectionImageListAsyncTask.shootDateDescOrders;
                    break;
                case R.id.ob_customer:
                    orders = null;
                    break;
                case R.id.ob_status:
                    orders = null;
                    break;
            }
        } else {
            imgRes = R.mipmap.arrow_asc;
            switch (topButton.getId()) {
                case R.id.ob_date:
                    orders = LoadInspectionImageListAsyncTask.shootDateAscOrders;
                    break;
                case R.id.ob_customer:
                    orders = null;
                    break;
                case R.id.ob_status:
                    orders = null;
                    break;
            }
        }
        // Only one sort button shows an arrow at a time: the previously selected one is switched
        // off unless it is the same button.
        if (selectedOrderButton != null && !selectedOrderButton.equals(topButton))
            selectedOrderButton.orderSelectOff();
        topButton.orderSelectOn(imgRes);
        selectedOrderButton = topButton;
        loadingData(0);
    }

    /**
     * 同步
     */
    public void syncData(final boolean showProgress) {
        // updateLoadingMessage runs in both modes. With showProgress false, as after a delete, no
        // loader is opened here.
        if (showProgress) showLoading(R.string.common_sync_data);
        updateLoadingMessage(R.string.common_sync_data_slow);

        // The arguments are the image file fields of the detail and image tables, followed by the
        // five table names this screen's data spans.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this
                ,TableFieldConfiguration.getImageFileFields("bas_inspection_image_dtl","bas_image")
                ,"bas_inspection_image"
                ,"bas_inspection_image_dtl"
                ,"bas_customer"
                ,"bas_image"
                ,"biz_map_location"
        );
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // Status 0 is success and reloads the first page. 1 and 3 dismiss the loader and
                // show a failure toast whose wording depends on showProgress. 8 dismisses the
                // loader and shows the login-expired message. The result is used without
                // a null check.
                switch (result.getStatus()) {
                    case AsyncTaskResult.ERROR_NETWORK:
                        dismissLoading();
                        if (showProgress) {
                            // Same status, different wording: a manual sync reports a network
                            // error, while the automatic sync after a delete reports a generic
                            // sync error.
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(PatrolPhotographActivity.this, result, R.string.toast_network_error));
                        }else{
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(PatrolPhotographActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR:
                        dismissLoading();
                        if (showProgress) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(PatrolPhotographActivity.this, result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(PatrolPhotographActivity.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.SUCCESS:
                        if (showProgress) {
                            // The success branch does not dismiss the loader itself. The
                            // first-page reload below does that once its list arrives.
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        loadingData(0);
                        /* 从服务器端加载数字精度配置参数 */
                        FieldLengthLimit.loadUnitPriceScale(getContext());
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                        dismissLoading();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(PatrolPhotographActivity.this, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                    // Any other status leaves the loader and the list as they are.
                    default:
                }
            }
        });
        syncAsyncTask.execute();
    }

    /** 加载数据 */
    private void loadingData(final int start) {
        // First-page loads always run, even while a page is loading; only load-more requests are
        // blocked by loadingMore.
        if (start != 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        // The task takes the keyword, online mode, filters and orders as they are at this moment.
        // Later changes to them need a new load.
        LoadInspectionImageListAsyncTask task = new LoadInspectionImageListAsyncTask(this, start, mKeyword, online, mParams, orders);
        // With start 0 the callback replaces the whole list and resets pageIndex to 1; any other
        // start appends the page and advances pageIndex by one page, so the
        // next load-more request begins from the new pageIndex. The loading view and the
        // pull-to-refresh state are cleared only when the list is non-null.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInspectionImageListAsyncTaskResult, InspectionImageVo>(this, start) {
            @Override
            public void callback(List<InspectionImageVo> list, int totalSize) {
                // Cleared before the null check, so a failed page, delivered as a null list, can
                // be requested again.
                if (start != 0) {
                    loadingMore = false;
                }
                if (list != null) {
                    // Worked trace: the first load (start 0) shows page one and sets pageIndex to
                    // 1. Reaching the end calls loadingData(1), which appends and sets pageIndex
                    // to 2; the next request is loadingData(2). Any reset to start 0 returns
                    // pageIndex to 1.
                    if (start == 0) {
                        adapter.notifyDataSetChanged(list);
                        pageIndex = 1;
                    } else {
                        adapter.addItems(list);
                        // pageIndex grows by one page per load, so the next start value is
                        // the following page.
                        pageIndex += 1;
                    }
                    listView.onRefreshComplete();
                    if (list != null)
                        loadErrorManager.hide();
                    dismissLoading();
                }
            }
        });
        task.execute();
    }

    /** list View 拉到最顶部或最底部的监听事件 */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            // Shows the loading view, which the load callback dismisses when the list arrives.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            loadingData(pageIndex);// 加载更多
        }
    };

    /**
     * 回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from the editor with request codes 1 and 3 both land here; only RESULT_OK
        // triggers a first-page reload.
        if (resultCode == RESULT_OK) loadingData(0);
    }


    /**
     * 加载配置
     * @param settingCode   配置Code
     */
    private void loadSettingDetail(final Setting.Code settingCode) {
        // The loader text names the settings load. dismissLoading runs at the end of the callback
        // on every path.
        showLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // Only canAppLocation is handled; any other code does nothing with the
                            // loaded setting.
                            switch (settingCode) {
                                case canAppLocation:
                                    // A setting with no value counts as false. When the setting is
                                    // true, location permission is requested right away, not on
                                    // the first add.
                                    locationEnabled = setting.getBooleanValue(Boolean.valueOf(false));
                                    if(locationEnabled){
                                        fineLocationPermissions();
                                    }
                                    break;

                            }

                        }
                    } else {
                        // A non-success status goes to handleMessage with Common.LOAD. A null
                        // result gets a fixed failure toast built without a result.
                        AsyncTaskUtils.handleMessage(PatrolPhotographActivity.this, result, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(PatrolPhotographActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key event to the instrumentation agent before the normal key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override wraps the super call in the agent's begin/end or state calls and
        // adds no other behaviour.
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
