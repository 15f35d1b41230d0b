/*
 * Lets the user create or edit a route-type customer visit plan by ticking routes in a list and
 * choosing a visit date and task text. onCreate sets the user scope, then calls handleIntent,
 * which reads the "id" and "type" extras. Type 2 loads the existing visit and its detail routes
 * into selectedRoutes; initView then builds the list and requests every route. A tap toggles a
 * route name in selectedRoutes, which the adapter reads to draw the checkboxes, and a long press
 * shows that route's customers. Save builds a CustomerVisitVo from the screen, sends it to the
 * save or update task chosen by operationType, and on success returns RESULT_OK and finishes.
 */
package ue.ykx.other.visit;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerListByRouteAsyncTask;
import ue.core.bas.asynctask.LoadCustomerRoutesListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerVisitDetailAsyncTask;
import ue.core.bas.asynctask.SaveCustomerVisitAsyncTask;
import ue.core.bas.asynctask.UpdateCustomerVisitAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListByRouteAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerRoutesListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerVisitDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.vo.CustomerRouteVo;
import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class RouteListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trace handle declared for the NBS instrumentation; this class never reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Login id passed to the route-list and route-customer tasks; it is null in management mode.
     */
    private String userId;
    private Boolean isMgmtApp = false;
    /**
     * Id of the visit being edited, from the "id" extra; submitVisit copies it onto the visit when
     * it is not empty.
     */
    private String routeVisitId;
    /**
     * Value of the "type" extra: 1 means add and 2 means update. Only these two values make
     * submitVisit start a task; a missing extra gives 0.
     */
    private int operationType;
    private TextView visitDateView;
    private EditText taskEditText;
    private CommonAdapter<CustomerRouteVo> routeAdapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Names of the ticked routes, null until the first tap or until an existing visit is loaded.
     * The list is passed as is to the save and update tasks.
     */
    private List<String> selectedRoutes;
    /**
     * Null in add mode until submitVisit creates it. In update mode it holds the loaded visit, so
     * submitVisit overwrites the fields it sets and keeps the others.
     */
    private CustomerVisitVo customerVisitVo;
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured;
        // activityCreateEndIns closes it at the end of the method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_list);

        //完整Mgmt登录标识
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            isMgmtApp = true;
            // userId stays null so the route and customer tasks are built without a login id.
            userId = null;
        } else {
            userId = PrincipalUtils.getId(this);
            isMgmtApp = false;
        }

        // handleIntent must run before initView because it sets operationType and routeVisitId.
        // Its update-mode load is asynchronous and its callback uses the views and adapter that
        // initView creates right afterwards.
        handleIntent();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void handleIntent() {
        // The save icon is hidden by default in the layout and made visible for this screen.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if (intent != null) {
            routeVisitId = intent.getStringExtra("id");
            operationType = intent.getIntExtra("type", 0);

            switch (operationType) {
                case 1:
                    setTitle(R.string.add_route_visit);
                    break;
                case 2:
                    setTitle(R.string.update_route_visit);
                    // Update mode shows its own loading indicator, and the visit-detail callback
                    // dismisses it on every branch.
                    showLoading();
                    loadRouteVisitData(routeVisitId);
                    break;
                default:
                    break;
            }
        }
    }

    private void initView() {
        // The error view is bound to the route list. The load callbacks show it with a retry
        // action and hide it once data arrives.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_route_list));

        showBackKey();//显示返回键
        initVisitDate();//初始化回访日期
        initEditText();//初始化任务内容录入框
        initClick();//初始化点击事件
        initVisitDateDrawable();//初始化回访日期旁的箭头图标
        initAdapter();//初始化适配器
        initListView();//初始化列表显示视图
        showLoading();
        loadingData();//加载数据
    }

    private void initVisitDate() {
        visitDateView = (TextView) findViewById(R.id.txt_visit_date);
        // The date defaults to today. In update mode, showVisit later replaces it with the saved
        // visit date when the detail load completes.
        visitDateView.setText(DateFormatUtils.format(DateUtils.getFirstSecondOfToday()));
    }

    private void initEditText() {
        taskEditText = (EditText) findViewById(R.id.et_visit_task);
    }

    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.txt_visit_date, this);
    }

    private void initVisitDateDrawable() {
        Drawable drawable = getResources().getDrawable(R.mipmap.green_arrows_right);
        // setCompoundDrawables draws only drawables that already have bounds, so the arrow is
        // given its minimum size here first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        visitDateView.setCompoundDrawables(null, null, drawable, null);
    }

    private void initAdapter() {
        routeAdapter = new CommonAdapter<CustomerRouteVo>(this, R.layout.item_route_list) {
            @Override
            public void convert(int pos, ViewHolder holder, CustomerRouteVo vo) {
                // Row numbers are one-based: position 0 shows "1".
                holder.setText(R.id.txt_code, ObjectUtils.toString(pos + 1));
                holder.setText(R.id.txt_route_name, vo.getName());
                // The customer count is shown in parentheses, for example a count of 12 gives
                // "(12)".
                holder.setText(R.id.txt_customer_num, "(" + NumberFormatUtils.formatToInteger(vo.getCustomerNum()) + ")");
                // Rows are ticked by matching route names, not ids, so routes that share a name
                // share the ticked state.
                if (CollectionUtils.isNotEmpty(selectedRoutes) && selectedRoutes.contains(vo.getName())) {
                    holder.setImageResource(R.id.iv_customer_route_default, R.mipmap.square_checkbox_checked);
                } else {
                    holder.setImageResource(R.id.iv_customer_route_default, R.mipmap.square_checkbox_unchecked);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_route_list);
        listView.setAdapter(routeAdapter);
        listView.setShowBackTop(true);
        // Mode BOTH enables both pull directions. Pull-up and reaching the last item both call
        // loadingData, which builds the same task with no paging position.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);
        listView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData();
            }
        });
    }

    private void loadingData() {
        LoadCustomerRoutesListAsyncTask task = new LoadCustomerRoutesListAsyncTask(this, isMgmtApp, userId);
        // The callback replaces the adapter data only when the result is non-empty. An empty
        // result only shows the no_route toast and leaves the current rows in place.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerRoutesListAsyncTaskResult, CustomerRouteVo>(this, 0) {
            @Override
            public void callback(List<CustomerRouteVo> data, int firstItem) {
                if (CollectionUtils.isNotEmpty(data)) {
                    routeAdapter.notifyDataSetChanged(data);
                } else {
                    ToastUtils.showLong(R.string.no_route);
                }
                // Ends the pull-to-refresh animation whether or not any data came back.
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(data)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // On failure, the error view offers a retry that shows loading again and repeats
                // the same request.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            CustomerRouteVo customerRouteVo = routeAdapter.getItem(position);
            String routeName = customerRouteVo.getName();
            // isEmpty is also true for null, so this both creates the list on first use and
            // replaces an emptied one.
            if (CollectionUtils.isEmpty(selectedRoutes)) {
                selectedRoutes = new ArrayList<String>();
            }

            // A tap toggles membership: a route not yet in the list is added, and a second tap
            // removes it.
            if (!selectedRoutes.contains(routeName)) {
                selectedRoutes.add(routeName);
            } else {
                selectedRoutes.remove(routeName);
            }

            // Re-renders the rows so convert redraws each checkbox from selectedRoutes.
            routeAdapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final CustomerRouteVo customerRouteVo = routeAdapter.getItem(position);
            String routeName = customerRouteVo.getName();
            // Returning true consumes the long press, so the item-click toggle does not also fire
            // for this row.
            loadRouteCustomerData(routeName);
            return true;
        }
    };


    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull-down shows the full loading indicator. A pull-up relies only on the list's
            // own refresh indicator.
            showLoading();
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData();
        }
    };


    /**
     * 加载回访计划数据
     */
    public void loadRouteVisitData(final String id) {
        final LoadCustomerVisitDetailAsyncTask task = new LoadCustomerVisitDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerVisitDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerVisitDetailAsyncTaskResult loadCustomerVisitDetailAsyncTaskResult) {
                if (null != loadCustomerVisitDetailAsyncTaskResult) {
                    if (loadCustomerVisitDetailAsyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        // On success the loaded visit becomes customerVisitVo, so a later save
                        // sends it as an update with the edited fields.
                        customerVisitVo = loadCustomerVisitDetailAsyncTaskResult.getCustomerVisitVo();
                        if (null != customerVisitVo) {
                            showVisit(customerVisitVo);

                            List<CustomerVisitDtlVo> customerVisitDtlVos = loadCustomerVisitDetailAsyncTaskResult.getCustomerVisitDtlVos();
                            // selectedRoutes is rebuilt from the detail rows, one entry per
                            // distinct route. For example, details on routes A, A and B give [A,
                            // B].
                            selectedRoutes = new ArrayList<>();
                            if (CollectionUtils.isNotEmpty(customerVisitDtlVos)) {
                                for (int i = 0, size = customerVisitDtlVos.size(); i < size; i++) {
                                    if (!selectedRoutes.contains(customerVisitDtlVos.get(i).getRoute())) {
                                        selectedRoutes.add(customerVisitDtlVos.get(i).getRoute());
                                    }
                                }
                            }

                        } else {
                            // A successful status with no visit body is treated as a load failure
                            // and shown with a retry.
                            showError(AsyncTaskUtils.getMessageString(RouteListActivity.this, loadCustomerVisitDetailAsyncTaskResult, R.string.loading_fail));
                        }
                        // Redraws the list so routes restored from the saved visit appear ticked.
                        routeAdapter.notifyDataSetChanged();
                        loadErrorViewManager.hide();
                    } else {
                        // For a non-success status the shared helper decides the message and
                        // reports errors through showError, which offers a retry.
                        AsyncTaskUtils.handleMessage(RouteListActivity.this, loadCustomerVisitDetailAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showError(errorMessage);
                            }
                        });
                    }
                } else {
                    // A null result shows both the error view and a toast with the fallback
                    // loading_fail text.
                    showError(AsyncTaskUtils.getMessageString(RouteListActivity.this, loadCustomerVisitDetailAsyncTaskResult, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(RouteListActivity.this, loadCustomerVisitDetailAsyncTaskResult, R.string.loading_fail));
                }
                // Dismisses the loading indicator that handleIntent or the retry button showed, on
                // every branch.
                dismissLoading();
            }

            // The retry reloads the same visit id captured by this call.
            private void showError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadRouteVisitData(id);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    private void showVisit(CustomerVisitVo customerVisitVo) {
        visitDateView.setText(DateFormatUtils.format(customerVisitVo.getVisitDate()));
        taskEditText.setText(customerVisitVo.getRemark());
        // Puts the cursor after the loaded remark so typing continues at the end.
        taskEditText.setSelection(ObjectUtils.toString(taskEditText.getText()).length());
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_save:
                submitVisit();
                break;
            case R.id.txt_visit_date:
                try {
                    // Before opening the picker, the shown date's last second in milliseconds is
                    // stored as the view's tag. If the text cannot be parsed, the stack trace is
                    // printed and the tag is left unchanged.
                    v.setTag(DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(visitDateView.getText()), "yyyy-MM-dd")).getTime() + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                DialogUtils.dateDialog(this, (TextView) v, new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView textView) {
                        // The picked date is written to both the tag, as its last second in
                        // milliseconds, and the text. submitVisit reads only the text.
                        textView.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        textView.setText(DateFormatUtils.format(date));
                    }
                });
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void submitVisit() {
        if (null == customerVisitVo) {
            // Add mode has no loaded visit yet, so a new one is created and kept in the field.
            customerVisitVo = new CustomerVisitVo();
        }
        if (StringUtils.isNotEmpty(routeVisitId)) {
            customerVisitVo.setId(routeVisitId);
        }
        // The salesman is always the current login id, including in management mode.
        customerVisitVo.setSalesman(PrincipalUtils.getId(this));

        Date parseDate = null;
        try {
            // The date is parsed back from the displayed text. On a parse failure the stack trace
            // is printed and the visit date is sent as null.
            parseDate = DateUtils.parseDate(ObjectUtils.toString(visitDateView.getText().toString()), "yyyy-MM-dd");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        customerVisitVo.setVisitDate(parseDate);
        customerVisitVo.setType(CustomerVisit.Type.route);
        customerVisitVo.setRemark(taskEditText.getText().toString());
        showLoading();
        // Loading is shown before dispatch. The save and update callbacks dismiss it; any other
        // operationType starts no task.
        if (operationType == 1) {
            saveVisit(customerVisitVo, selectedRoutes);
        } else if (operationType == 2) {
            updateVisit(customerVisitVo, selectedRoutes);
        }
    }

    private void saveVisit(CustomerVisitVo customerVisitVo, List<String> routes) {
        // The scope is null for management logins and the login id otherwise. This is the same
        // rule onCreate uses for userId, but it checks the authorization again here.
        String scopeId = null;
        if (!PrincipalUtils.isLoginAuthorizationIn(RouteListActivity.this, LoginAuthorization.mgmtApp)) {
            scopeId = PrincipalUtils.getId(RouteListActivity.this);
        }
        SaveCustomerVisitAsyncTask saveCustomerVisitAsyncTask = new SaveCustomerVisitAsyncTask(RouteListActivity.this, scopeId, customerVisitVo, routes, null);
        saveCustomerVisitAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                int status = asyncTaskResult.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        // The toast uses the server's message when the result has one, otherwise
                        // save_success.
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(RouteListActivity.this, asyncTaskResult, R.string.save_success));
                        setResult(RESULT_OK);
                        finish();
                        break;
                    // A duplicate route visit keeps the screen open so the user can change the
                    // date or routes.
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(RouteListActivity.this, asyncTaskResult, R.string.error_already_exists_route));
                        break;
                    default:
                        // Other statuses go to the shared handler with the SAVE operation kind.
                        AsyncTaskUtils.handleMessage(RouteListActivity.this, asyncTaskResult, Common.SAVE);
                }
                dismissLoading();
            }
        });
        saveCustomerVisitAsyncTask.execute();
    }

    private void updateVisit(CustomerVisitVo customerVisitVo, List<String> routes) {
        String scopeId = null;
        if (!PrincipalUtils.isLoginAuthorizationIn(RouteListActivity.this, LoginAuthorization.mgmtApp)) {
            scopeId = PrincipalUtils.getId(RouteListActivity.this);
        }
        // Same flow as saveVisit, but the success and duplicate toasts always use fixed string
        // resources instead of the result's message.
        UpdateCustomerVisitAsyncTask updateCustomerVisitAsyncTask = new UpdateCustomerVisitAsyncTask(RouteListActivity.this, scopeId, customerVisitVo, routes, null);
        updateCustomerVisitAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                int status = asyncTaskResult.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(R.string.update_success);
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showShort(R.string.error_already_exists_route);
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(RouteListActivity.this, asyncTaskResult, Common.SAVE);
                }
                dismissLoading();
            }
        });
        updateCustomerVisitAsyncTask.execute();
    }


    public void loadRouteCustomerData(final String routeName) {
        // The route name and userId are passed, and the last two arguments are left null.
        final LoadCustomerListByRouteAsyncTask task = new LoadCustomerListByRouteAsyncTask(this, routeName, userId, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerListByRouteAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerListByRouteAsyncTaskResult loadCustomerListByRouteAsyncTaskResult) {
                if (null != loadCustomerListByRouteAsyncTaskResult) {
                    if (loadCustomerListByRouteAsyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<Customer> customers = loadCustomerListByRouteAsyncTaskResult.getCustomers();
                        if (CollectionUtils.isNotEmpty(customers)) {
                            // A non-empty customer list is shown by SelectCustomerManager under
                            // the route name.
                            new SelectCustomerManager(RouteListActivity.this).show(routeName, customers);
                        } else {
                            ToastUtils.showLong(R.string.no_data);
                        }
                    } else {
                        // A failed status and a null result both show a toast with loading_fail as
                        // the fallback text.
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(RouteListActivity.this, loadCustomerListByRouteAsyncTaskResult, R.string.loading_fail));
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(RouteListActivity.this, loadCustomerListByRouteAsyncTaskResult, R.string.loading_fail));
                }
                // This callback calls dismissLoading, although the long-press path never shows
                // loading.
                dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is reported to the instrumentation before normal handling; the return
        // value comes from the base class unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The restart, resume, start and stop overrides only wrap the super calls with NBS
        // instrumentation hooks and change no screen state.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
