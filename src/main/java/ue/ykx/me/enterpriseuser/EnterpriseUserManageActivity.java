/*
 * Shows a pull-to-refresh, swipe-menu list of enterprise users that loads page by page, filtered
 * by a search keyword and screen parameters and sorted by the selected order button. Every list
 * request goes through loadingData, which shares the fields page, pendingPage, keyword, mParams
 * and orders. A page 0 load replaces the adapter contents and later pages append to them. Swipe
 * actions reinvite, delete, resign or rehire a user by status, each through its own async task
 * that sets RESULT_OK and reloads page 0 on success. Tapping a row or the add icon opens
 * EditEnterpriseUserActivity for a result, and a RESULT_OK return also reloads page 0.
 */
package ue.ykx.me.enterpriseuser;

import android.app.AlertDialog;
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

import ue.core.bas.asynctask.DeleteEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.RehireEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.ReinviteEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.ResignEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.CommunicationUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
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
 * 人员管理
 */
@NBSInstrumented
public class EnterpriseUserManageActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Public trace handle for the instrumentation calls; nothing in this class reads or assigns
     * it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Set in initListView; EditStatusManager and OrderViewAnimation also receive it, so it must
     * exist before initEditText runs.
     */
    private PullToRefreshSwipeMenuListView salesmanListView;

    /**
     * Row source for the list and for the swipe callbacks, which look up users by position in it;
     * page 0 loads reset it and later pages extend it.
     */
    private CommonAdapter<EnterpriseUserVo> salesmanAdapter;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Hosts the filter screen; its compare decides whether newly returned filter parameters differ
     * from mParams.
     */
    private ScreenManager screenManager;

    /**
     * Ends editing of the search box before any click in onClick is handled.
     */
    private EditStatusManager editStatusManager;

    private View orderLayout;

    /**
     * Created on the first tap of the order button and reused afterwards to toggle orderLayout.
     */
    private OrderViewAnimation orderViewAnimation;

    /**
     * Current sort button, used by changeOrder to switch off the old button when a different one
     * is picked.
     */
    private OrderButton selectedOrderButton;

    /**
     * Sort sent with every list request; starts as department name descending from
     * initDefaultOrder.
     */
    private FieldOrder[] orders;

    /**
     * Search text set by the keyword listener; null until the user types, and sent with every
     * request after that.
     */
    private String keyword;

    /**
     * Screen filter parameters; null until the screen returns a result that differs from the
     * current ones.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Next page number to request when scrolling. Page 0 loads set it to 1 and later loads add the
     * returned loadCount to it, so after the first load a pull up asks for page 1.
     */
    private int page;

    /**
     * 正在加载的分页页号，-1表示没有
     */
    private int pendingPage = -1;

    /**
     * Builds the swipe buttons for each row from that row's role and status. Items are added in
     * order, so for an invited user the delete item becomes index 0 and the reinvite item index 1,
     * which is the mapping mOnMenuItemClickListener relies on.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int i) {
            EnterpriseUser.Status status = salesmanAdapter.getItem(i).getStatus();
            EnterpriseUser.Role role = salesmanAdapter.getItem(i).getRole();
            SwipeMenuItem first = new SwipeMenuItem(EnterpriseUserManageActivity.this);
            SwipeMenuItem second = new SwipeMenuItem(EnterpriseUserManageActivity.this);
            first.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            second.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            first.setTitleSize(Common.SWIPE_SIZE);
            second.setTitleSize(Common.SWIPE_SIZE);
            first.setTitleColor(Color.WHITE);
            second.setTitleColor(Color.WHITE);
            // Boss rows get a gray action button, and the click listener ignores taps on boss
            // rows.
            if (role == EnterpriseUser.Role.boss) {
                first.setBackground(R.color.selected_gray);
            } else {
                first.setBackground(R.color.main_color);
                second.setBackground(R.color.delete_back);
            }
            // A row with no status gets no menu items, so swiping it shows no actions.
            if (status == null) {
                return;
            }
            switch (status) {
                case invited:
                    first.setTitle(R.string.again_invite);
                    second.setTitle(R.string.delete);
                    // The second item is added before the first here, which is what makes delete
                    // index 0.
                    menu.addMenuItem(second);
                    break;
                // Employed and resigned users get only the first item, so their single action is
                // index 0.
                case incumbency:
                    first.setTitle(R.string.remove);
                    break;
                case resigned:
                    first.setTitle(R.string.restart);
            }
            // Every row with a status gets the first item, titled to match that status.
            menu.addMenuItem(first);
        }
    };

    /**
     * Runs the action of a tapped swipe item after checking the row's role, its status and whether
     * the account is an experience account. Each branch that changes data asks for confirmation
     * first, except reinvite, which runs at once. Returning false lets the swipe library close the
     * menu after the tap.
     */
    private SwipeMenuListView.OnMenuItemClickListener mOnMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
            EnterpriseUser.Status status = salesmanAdapter.getItem(position).getStatus();
            // Boss rows have no actions, so the tap is ignored.
            if (salesmanAdapter.getItem(position).getRole() == EnterpriseUser.Role.boss) {
                return false;
            }
            switch (status) {
                case invited:
                    // Index 1 is the reinvite item and index 0 the delete item, per the order used
                    // in mSwipeMenuCreator.
                    if (index == 1) {
                        // Experience accounts get a toast instead of the action; break leaves the
                        // switch without running it.
                        if (PrincipalUtils.isExperience()) {
                            ToastUtils.showShort(R.string.experience_code_not_invite_salesman);
                            break;
                        }
                        reinviteUser(salesmanAdapter.getItem(position).getId());
                    } else if (index == 0) {
                        if (PrincipalUtils.isExperience()) {
                            ToastUtils.showShort(R.string.experience_code_not_delete_salesman);
                            break;
                        }
                        // The delete runs only after the user confirms; the negative button just
                        // closes the dialog.
                        new AlertDialog.Builder(EnterpriseUserManageActivity.this)
                                .setTitle(R.string.tips)
                                .setMessage(R.string.dialog_pending_delete_message)
                                .setCancelable(true)
                                .setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // position is final so the dialog listener can read it at
                                        // confirm time; the id is looked up from the adapter at
                                        // that moment.
                                        deleteUser(salesmanAdapter.getItem(position).getId());
                                    }
                                })
                                .setNegativeButton(R.string.negative, null)
                                .create().show();
                    }
                    break;
                // Employed user: the one item resigns the user after confirmation.
                case incumbency:
                    if (PrincipalUtils.isExperience()) {
                        ToastUtils.showShort(R.string.experience_code_not_resigned_salesman);
                        break;
                    }
                    new AlertDialog.Builder(EnterpriseUserManageActivity.this)
                            .setTitle(R.string.tips)
                            .setMessage(R.string.dialog_pending_remove_message)
                            .setCancelable(true)
                            .setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resignUser(salesmanAdapter.getItem(position).getId());
                                }
                            })
                            .setNegativeButton(R.string.negative, null)
                            .create().show();
                    break;
                // Resigned user: the one item rehires the user after confirmation.
                case resigned:
                    if (PrincipalUtils.isExperience()) {
                        ToastUtils.showShort(R.string.experience_code_not_restart_salesman);
                        break;
                    }
                    new AlertDialog.Builder(EnterpriseUserManageActivity.this)
                            .setTitle(R.string.tips)
                            .setMessage(R.string.dialog_pending_restart_message)
                            .setCancelable(true)
                            .setNeutralButton(R.string.positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    rehireUser(salesmanAdapter.getItem(position).getId());
                                }
                            })
                            .setNegativeButton(R.string.negative, null)
                            .create().show();
            }
            return false;
        }
    };

    /**
     * Opens the edit screen for the tapped user with type 2 and the user's id, under request code
     * 2 so onActivityResult reloads the list when it returns RESULT_OK.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Bundle bundle = new Bundle();
            EnterpriseUserVo salesman = salesmanAdapter.getItem(position);
            bundle.putInt("type", 2);
            bundle.putString("id", salesman.getId());
            startActivityForResult(EditEnterpriseUserActivity.class, bundle, 2);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull down shows the loading view and reloads from page 0, replacing the rows.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull up requests the stored next page, which the callback then appends.
            loadingData(page);
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.activity_salesman_manage);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters: the adapter must exist before initListView attaches it, the list must exist
     * before initEditText hands it to EditStatusManager, and initDefaultOrder sets orders before
     * the first load at the end.
     */
    public void initViews() {
        setTitle(R.string.employees);

        screenManager = new ScreenManager(this);

        // The error view is tied to the same list view id that initListView later looks up.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_salesman_manage));

        showBackKey();
        initDefaultOrder();
        initAdapter();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        showLoading();
        loadingData(0);
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // Each keyword reported by the listener replaces the stored keyword and reloads from page
        // 0, without showing the loading view.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                EnterpriseUserManageActivity.this.keyword = keyword;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, editText, salesmanListView);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * Starts sorted by department name descending, with the department button checked and showing
     * the descending arrow, so the first load and changeOrder agree on the current state.
     */
    private void initDefaultOrder() {
        OrderButton departmentOrder = (OrderButton) findViewById(R.id.ob_department);
        orders = LoadEnterpriseUserListAsyncTask.departmentNameDescOrders;
        departmentOrder.orderSelectOn(R.mipmap.arrow_desc);
        departmentOrder.setChecked(true);
        selectedOrderButton = departmentOrder;
    }

    /**
     * Order and screen buttons have their own cases in onClick; the department and customer count
     * buttons fall through to the default case and reach changeOrder.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_customer_num, this);
        setViewClickListener(R.id.ob_department, this);
    }

    /**
     * Binds each row from a user; the phone icon gets a new listener on every bind, which calls
     * that row's own mobile number.
     */
    private void initAdapter() {
        salesmanAdapter = new CommonAdapter<EnterpriseUserVo>(this, R.layout.item_salesman_manage) {
            @Override
            public void convert(int position, ViewHolder holder, final EnterpriseUserVo salesman) {
                holder.getView(R.id.iv_icon_salesman).setVisibility(View.GONE);
                holder.setText(R.id.txt_salesman_name, salesman.getName());
                holder.setText(R.id.txt_role, getString(roleToStringRes(salesman.getRole())));
                holder.setText(R.id.txt_status, Utils.getSalesmanStatus(EnterpriseUserManageActivity.this, salesman.getStatus()));
                // A user with no department shows the stay_distribution text instead.
                if (salesman.getDepartmentName() != null) {
                    holder.setText(R.id.txt_department, salesman.getDepartmentName());
                } else {
                    holder.setText(R.id.txt_department, getString(R.string.stay_distribution));
                }
                holder.setText(R.id.txt_mobile, salesman.getMobile());
                // Customer totals are shown as a whole number through NumberFormatUtils.
                holder.setText(R.id.txt_total_customers, NumberFormatUtils.formatToInteger(salesman.getTotalCustomers()));
                holder.getView(R.id.icon_phone).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        CommunicationUtils.call(EnterpriseUserManageActivity.this, salesman.getMobile());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.setPaddingRC(12, getCount());
            }
        };
    }

    /**
     * Maps a role to its display string; null and any role not listed fall back to R.string.no.
     */
    private int roleToStringRes(EnterpriseUser.Role role) {
        if (role == null) {
            return R.string.no;
        }
        switch (role) {
            case boss:
                return R.string.boss;
            case boss2:
                return R.string.boss2;
            case boss3:
                return R.string.boss3;
            case manager:
                return R.string.manager;
            case manager2:
                return R.string.manager2;
            case manager3:
                return R.string.manager3;
            case director:
                return R.string.director;
            case salesman:
                return R.string.salesman;
            case billMaker:
                return R.string.bill_maker;
            case billMaker2:
                return R.string.bill_maker2;
            case billMaker3:
                return R.string.bill_maker3;
            case billMaker4:
                return R.string.bill_maker4;
            case billMaker5:
                return R.string.bill_maker5;
            case wholeSalesman:
                return R.string.whole_salesman;
            case factorySalesman:
                return R.string.factory_salesman;
            case whKeeper:
                return R.string.whKeeper;
            case purchaser:
                return R.string.purchaser;
            case customer:
                return R.string.customer;
            case logistics:
                return R.string.logistics;
            case accountant:
                return R.string.accountant;
            case accountant2:
                return R.string.accountant2;
            case accountant3:
                return R.string.accountant3;
            case shipper:
                return R.string.enterprise_user_role_shipper;
            case other:
                return R.string.other;
            default:
                return R.string.no;
        }
    }

    private void initListView() {
        salesmanListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_salesman_manage);
        salesmanListView.setAdapter(salesmanAdapter);
        salesmanListView.setShowBackTop(true);
        // Mode BOTH turns on pull down for reload and pull up for the next page.
        salesmanListView.setMode(PullToRefreshBase.Mode.BOTH);
        salesmanListView.setOnRefreshListener(refreshListener);
        salesmanListView.setMenuCreator(mSwipeMenuCreator);
        salesmanListView.setOnMenuItemClickListener(mOnMenuItemClickListener);
        salesmanListView.setOnItemClickListener(onItemClickListener);
        // Reaching the last row also loads the next page. It uses the same stored page as pull up,
        // so both can fire for the same page; loadingData skips a page that is already loading.
        salesmanListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * Loads one page of users with the current keyword, filters and sort. The parameter page
     * shadows the field, so the field is reached as EnterpriseUserManageActivity.this.page. A page
     * 0 request is never skipped, so a reload goes through even while another page is in flight.
     */
    private void loadingData(final int page) {
        // Example: page is 2 and a pull up starts loading page 2; the last-item callback then asks
        // for page 2 too, finds pendingPage equal to 2 and returns.
        if (page != 0 && page == pendingPage) {
            return;
        }
        pendingPage = page;
        LoadEnterpriseUserListAsyncTask task = new LoadEnterpriseUserListAsyncTask(this, page, keyword, mParams, orders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult, EnterpriseUserVo>(this, page) {
            @Override
            public void callback(List<EnterpriseUserVo> list, int loadCount) {
                // Clearing pendingPage lets the next page be requested once this one is applied.
                pendingPage = -1;
                // Page 0 replaces the rows and sets the next page to 1; other pages append and
                // advance by loadCount, e.g. page 1 with a loadCount of 1 makes the next request
                // page 2.
                if (page == 0) {
                    salesmanAdapter.notifyDataSetChanged(list);
                    EnterpriseUserManageActivity.this.page = 1;
                } else {
                    salesmanAdapter.addItems(list);
                    EnterpriseUserManageActivity.this.page += loadCount;
                }
                // Ends the pull-to-refresh indicator whether rows came back or not.
                salesmanListView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The error view's retry shows the loading view and reloads from page 0.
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

    /**
     * Resigns the user with the given id. A failure goes to AsyncTaskUtils.handleMessage with
     * Common.REMOVE; success shows a toast, marks this screen's result RESULT_OK for its caller,
     * and reloads page 0 so the row shows its current status.
     */
    private void resignUser(String id) {
        ResignEnterpriseUserAsyncTask task = new ResignEnterpriseUserAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EnterpriseUserManageActivity.this, result, Common.REMOVE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EnterpriseUserManageActivity.this, result, R.string.remove_success));
                    setResult(RESULT_OK);
                    loadingData(0);
                }
            }
        });
        task.execute();
    }

    /**
     * Sends the invitation again for the given id; failures are reported under Common.INVITE, and
     * success toasts, sets RESULT_OK and reloads page 0.
     */
    private void reinviteUser(String id) {
        ReinviteEnterpriseUserAsyncTask task = new ReinviteEnterpriseUserAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EnterpriseUserManageActivity.this, result, Common.INVITE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EnterpriseUserManageActivity.this, result, R.string.invite_success));
                    setResult(RESULT_OK);
                    loadingData(0);
                }
            }
        });
        task.execute();
    }

    /**
     * Rehires a resigned user; same success path as the other actions, with failures reported
     * under Common.RESTART.
     */
    private void rehireUser(String userId) {
        RehireEnterpriseUserAsyncTask task = new RehireEnterpriseUserAsyncTask(this, userId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EnterpriseUserManageActivity.this, result, Common.RESTART);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EnterpriseUserManageActivity.this, result, R.string.restart_success));
                    setResult(RESULT_OK);
                    loadingData(0);
                }
            }
        });
        task.execute();
    }

    /**
     * Deletes an invited user once the dialog has been confirmed; failures go to handleMessage
     * with Common.DELETE, and success toasts, sets RESULT_OK and reloads page 0.
     */
    private void deleteUser(String id) {
        DeleteEnterpriseUserAsyncTask task = new DeleteEnterpriseUserAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EnterpriseUserManageActivity.this, result, Common.DELETE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString
                            (EnterpriseUserManageActivity.this, result, R.string.delete_success));
                    setResult(RESULT_OK);
                    loadingData(0);
                }
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Any click here first ends a search edit in progress, before the chosen action runs.
        editStatusManager.cancelEdit();
        switch (view.getId()) {
            case R.id.iv_add:
                // Request code 1 opens the edit screen to add a user; onActivityResult reloads on
                // RESULT_OK.
                startActivityForResult(EditEnterpriseUserActivity.class, 1);
                break;
            case R.id.ob_order:
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, salesmanListView, (OrderButton) view);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // Opens the filter screen with the current parameters; the list reloads only when
                // a non-null result comes back whose parameters screenManager.compare finds
                // different.
                screenManager.show(LoadEnterpriseUserFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                // Only OrderButtons reach changeOrder; any other view without a case does nothing.
                if (view instanceof OrderButton) {
                    changeOrder((OrderButton) view);
                }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sets the sort for the department or customer count button from its checked state: checked
     * means descending, unchecked ascending. Example: a checked customer count button picks
     * totalCustomersDescOrders and the descending arrow. A different previous button is switched
     * off, then the list reloads from page 0.
     */
    private void changeOrder(OrderButton button) {
        int resId;
        if (button.isChecked()) {
            resId = R.mipmap.arrow_desc;
            switch (button.getId()) {
                case R.id.ob_department:
                    orders = LoadEnterpriseUserListAsyncTask.departmentNameDescOrders;
                    break;
                case R.id.ob_customer_num:
                    orders = LoadEnterpriseUserListAsyncTask.totalCustomersDescOrders;
                    break;
            }
        } else {
            resId = R.mipmap.arrow_asc;
            switch (button.getId()) {
                case R.id.ob_department:
                    orders = LoadEnterpriseUserListAsyncTask.departmentNameAscOrders;
                    break;
                case R.id.ob_customer_num:
                    orders = LoadEnterpriseUserListAsyncTask.totalCustomersAscOrders;
                    break;
            }
        }
        // Picking the same button again keeps it selected and only resets its arrow from its
        // checked state.
        if (selectedOrderButton != null && !selectedOrderButton.equals(button)) {
            selectedOrderButton.orderSelectOff();
        }
        button.orderSelectOn(resId);
        selectedOrderButton = button;
        showLoading();
        loadingData(0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the add screen and 2 the edit screen; either returning RESULT_OK
        // reloads from page 0.
        if (resultCode == RESULT_OK && (requestCode == 2 || requestCode == 1)) {
            showLoading();
            loadingData(0);
        }
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass calls with instrumentation
     * calls before and after.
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
        // The app state monitor is told of the stop before the superclass handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
