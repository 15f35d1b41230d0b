/*
 * Shows an overdue-receivables report in one of two modes chosen by the "load_type" intent extra.
 * In "salesman" mode it loads a department-level report into an expandable hierarchy list, whose
 * visible rows are kept as one flat list of models, and fetches a department's salesmen the first
 * time a row is expanded. In any other mode, including a missing extra, it loads a single flat
 * report into the pull-to-refresh list for the salesman and department ids taken from the extras.
 * Both paths fill the same summary header through showTotals. Switching mode starts a fresh
 * instance of this activity with new extras and finishes the current one.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadOverdueAccountReportAsyncTask;
import ue.core.report.asynctask.result.LoadOverdueAccountReportAsyncTaskResult;
import ue.core.report.vo.OverdueAccountReportCountVo;
import ue.core.report.vo.OverdueAccountReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OverdueAccountsAdapter;
import ue.ykx.util.OverdueAccountsModel;
import ue.ykx.util.ToastUtils;

/**
 * 逾期应收（业务员、老板）
 */
@NBSInstrumented
public class OverdueAccountsActivity extends BaseActivity implements View.OnClickListener {
    private TextView numText;
    private TextView totalText;
    private TextView customerNumText;
    private TextView overdueNumText;
    private ListView hierarchyListView; // 层级
    private PullToRefreshSwipeMenuListView refreshListView;  // 业务员和客户下拉刷新列表
    /**
     * Report mode; onCreate overwrites this default with the "load_type" extra, so it can become
     * null, and every check here then treats it as neither salesman nor customer mode.
     */
    private String mType = "salesman";
    private OverdueAccountsAdapter hierarchyAdapter;  // 层级适配器
    private CommonAdapter<OverdueAccountReportVo> reportAdapter;  // 报表列表适配器
    /**
     * Set only in initData and passed to the flat report task; it stays null when neither the
     * salesman-app login nor customer mode applies.
     */
    private String salesmanId;
    private String departmentId;  //  部门ID
    /**
     * Starts as "department" for the top-level load and is switched to "saleman" by the first
     * child load; loadDepartmentReport reads it both for its request and to decide whether to
     * build hierarchy rows.
     */
    private String dimension = "department"; // 统计维度
    private String billUnit;   // 单据数单位
    private String currencySymbol;  //元的符号
    /**
     * Flat list of the rows now visible in the hierarchy list, in display order. Expanding inserts
     * descendants after a row and collapsing removes them, then the adapter is reloaded with this
     * same list. It is null until the first successful department load.
     */
    private List<OverdueAccountsModel> hierarchyModels;
    /**
     * Null for the top-level request; loadSalesmanChildren replaces it with a one-element array
     * holding the department filter.
     */
    private FieldFilter[] fieldFilters;  // 部门筛选条件
    private LoadErrorViewManager loadErrorViewManager;

    // 列表条目点击监听
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the day-sale detail for the tapped row, passing the receivable amount already
            // formatted for display and the row's id as the customer id.
            OverdueAccountReportVo vo = reportAdapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("tag", "overdue_receivable_key");
            bundle.putString("total_profit", NumberFormatUtils.formatToSmartGroupThousandDecimal(vo.getReceivableMoney()));
            bundle.putString("customer_id", vo.getId());
            startActivity(DaySaleActivity.class, bundle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overdue_accounts);
        // 获取从上一个界面传来的类型
        mType = getIntent().getStringExtra("load_type");
        initView();
        initData();
        // 业务员类型时加载层级报表
        if (StringUtils.isNotEmpty(mType) && "salesman".equals(mType)) {
            loadDepartmentReport();
        } else {
            loadReport(0);
        }
    }

    /**
     * Resolves salesmanId from login type and role. A director in the salesman app viewing
     * customers uses the id passed in, any other salesman-app user uses their own principal id,
     * and a user outside the salesman app in customer mode uses the passed id. It must run after
     * mType has been read.
     */
    private void initData() {
        // 主管身份,且type等于customer
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp) && PrincipalUtils.getLastRole(this) != null && EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(this))
                && "customer".equals(mType)) {
            salesmanId = getIntent().getStringExtra("saleman_id");
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            // 业务员（身份）
            salesmanId = PrincipalUtils.getId(this);
        } else if ("customer".equals(mType)) {
            // 老板身份,且type等于customer
            salesmanId = getIntent().getStringExtra("saleman_id");
        }
        // Read in every mode; in customer mode it is sent with the flat report request and may be
        // replaced when a drill-down finds the parent department.
        departmentId = getIntent().getStringExtra("department_id");
    }

    /**
     * The title carries the salesman name from the extras only in customer mode, and only for
     * management users or salesman-app directors. The setup calls are ordered: views are bound
     * before the list is configured, and the error view manager is created last because it wraps
     * refreshListView.
     */
    private void initView() {
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && "customer".equals(mType)) {
            String title = getIntent().getStringExtra("salesman");
            setTitle(R.string.overdue_accounts, title);
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp) && PrincipalUtils.getLastRole(this) != null && EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(this))
                && "customer".equals(mType)) {
            String salesman = getIntent().getStringExtra("salesman");
            setTitle(R.string.overdue_accounts, salesman);
        } else {
            setTitle(R.string.overdue_accounts);
        }
        showBackKey();
        // Cached resource strings used by the adapter rows and the hierarchy models; they are set
        // here, before onCreate starts any load, so results never see them null.
        currencySymbol = getString(R.string.rmb_tab);
        billUnit = getString(R.string.pen);
        bindViews();
        initClick();
        initAdapter();
        initListView();
        loadErrorViewManager = new LoadErrorViewManager(this, refreshListView);
    }

    /*通过id绑定相应控件*/
    private void bindViews() {
        numText = (TextView) findViewById(R.id.tv_num);
        totalText = (TextView) findViewById(R.id.txt_total);
        customerNumText = (TextView) findViewById(R.id.txt_customer_num);
        overdueNumText = (TextView) findViewById(R.id.txt_overdue_num);
        // Management users outside customer mode count salesmen, so the label switches; every
        // other case counts customers.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) && !"customer".equals(mType)) {
            numText.setText(R.string.salesman_num);
        } else {
            numText.setText(R.string.customer_num);
        }
    }

    /*绑定控件点击事件*/
    private void initClick() {
        setViewClickListener(R.id.iv_back, this);
    }

    /*创建报表列表适配器*/
    private void initAdapter() {
        reportAdapter = new CommonAdapter<OverdueAccountReportVo>(this, R.layout.item_overdue_receivable_report) {
            @Override
            public void convert(int position, ViewHolder holder, OverdueAccountReportVo orderItemReportVo) {
                // The row number is the 1-based position, so position 0 shows 1; money columns get
                // the currency symbol as prefix and the bill count gets the unit as suffix.
                holder.setText(R.id.txt_code, ObjectUtils.toString(position + 1));
                holder.setText(R.id.txt_name, ObjectUtils.toString(orderItemReportVo.getName()));
                holder.setText(R.id.txt_overdue_receivable, currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(orderItemReportVo.getOverdueMoney()));
                holder.setText(R.id.txt_now_arrears, currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(orderItemReportVo.getReceivableMoney()));
                holder.setText(R.id.txt_overdue_num, NumberFormatUtils.formatToInteger(orderItemReportVo.getOverdueBills()) + billUnit);
            }
        };
    }

    /*初始化ListView*/
    private void initListView() {
        refreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_orverdue_accounts);
        // 刷新功能，只保留下拉刷新
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(refreshListener);
        refreshListView.setOnItemClickListener(itemClickListener);
        refreshListView.setAdapter(reportAdapter);
        hierarchyListView = (ListView) findViewById(R.id.hierarchy_main);
        // 设置分级列表Item点击监听
        hierarchyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions that fall outside hierarchyModels.
                if (position < hierarchyModels.size()) {
                    OverdueAccountsModel currentModel = hierarchyModels.get(position);
                    // Positions shift as rows are inserted and removed, so the row's index is
                    // refreshed on every tap before any children are inserted relative to it.
                    currentModel.currentIndex = position;
                    // Rows without an id cannot be expanded.
                    if (StringUtils.isNotEmpty(currentModel.getId())) {
                        // 切换展开状态
                        currentModel.setUnfold(!currentModel.isUnfold());
                        if (currentModel.isUnfold()) {
                            // Children are fetched from the server only while none are cached;
                            // after that the cached subtree is reinserted without a request.
                            if (currentModel.childs == null || currentModel.childs.size() == 0) {
                                loadSalesmanChildren(currentModel);
                            } else {
                                // 当前数据展开，显示孩子
                                hierarchyModels.addAll(currentModel.currentIndex + 1, flattenChildren(currentModel));
                                hierarchyAdapter.reloadData(hierarchyModels);
                            }
                        } else {
                            // Collapsing removes the same flattened subtree that expanding
                            // inserted, so nested expanded rows disappear too while keeping their
                            // own unfold flags for the next expand.
                            List<OverdueAccountsModel> subModels = new ArrayList<OverdueAccountsModel>();
                            subModels.addAll(flattenChildren(currentModel));
                            // 当前数据合并，隐藏孩子
                            hierarchyModels.removeAll(subModels);
                            hierarchyAdapter.reloadData(hierarchyModels);
                        }
                    }
                }
            }
        });
    }

    /*收集子节点及其已展开的后代*/
    private List flattenChildren(OverdueAccountsModel currentModel) {
        // Walks depth-first, listing each child followed by that child's own descendants only when
        // the child is unfolded and has loaded children; children B (unfolded, with C and D) and E
        // give [B, C, D, E]. Requires currentModel.childs to be non-null.
        List<OverdueAccountsModel> submodels = new ArrayList<OverdueAccountsModel>();
        for (int i = 0; i < currentModel.childs.size(); i++) {
            OverdueAccountsModel indexModel = currentModel.childs.get(i);
            submodels.add(indexModel);
            if (CollectionUtils.isNotEmpty(indexModel.childs)) {
                // Only expanded children contribute their descendants; collapsed children keep
                // theirs hidden.
                if (indexModel.childs.size() > 0 && indexModel.isUnfold()) {
                    // 孩子不空，递归
                    submodels.addAll(flattenChildren(indexModel));
                }
            }
        }
        return submodels;
    }

    // PullToRefreshBase下拉刷新实现接口
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Ends the pull gesture at once without reloading any data.
            refreshListView.onRefreshComplete();
        }
    };

    /*加载报表*/
    private void loadReport(final int page) {
        // page only picks the empty-result toast, "no data" for page 0 and "no more data"
        // otherwise; every call here passes 0. Salesman mode uses the task's context-only
        // constructor, while other modes pass salesmanId and departmentId.
        LoadOverdueAccountReportAsyncTask asyncTask;
        if ("salesman".equals(mType)) {
            asyncTask = new LoadOverdueAccountReportAsyncTask(this);
        } else {
            asyncTask = new LoadOverdueAccountReportAsyncTask(this, salesmanId, departmentId);
        }
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOverdueAccountReportAsyncTaskResult>() {
            @Override
            public void action(LoadOverdueAccountReportAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<OverdueAccountReportVo> orderItemReportVos = result.getOverdueAccountReportVos();
                        OverdueAccountReportCountVo vo = result.getCustomerReceivableAndDebtReportCountVo();
                        // The whole result list goes to the adapter, including when it is empty.
                        reportAdapter.notifyDataSetChanged(orderItemReportVos);
                        if (CollectionUtils.isEmpty(orderItemReportVos)) {
                            if (page == 0) {
                                ToastUtils.showShort(R.string.no_data);
                            } else {
                                ToastUtils.showShort(R.string.no_more_data);
                            }
                        }
                        // The header is only updated when the server returns a count object;
                        // otherwise the earlier text stays.
                        if (vo != null) {
                            showTotals(vo);
                        }
                        loadErrorViewManager.hide();
                    } else {
                        // A non-success status goes through the shared handler, which calls back
                        // with a message for the error view.
                        AsyncTaskUtils.handleMessage(OverdueAccountsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String resultMessage) {
                                showLoadError(resultMessage);
                            }
                        });
                    }
                } else {
                    // With a null result, R.string.loading_fail is the fallback message for both
                    // the toast and the error view.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OverdueAccountsActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(OverdueAccountsActivity.this, result, R.string.loading_fail));
                }
                // 停止刷新
                refreshListView.onRefreshComplete();
                // Reached on every outcome, so the refresh indicator and the loading dialog are
                // cleared whether the load succeeded or failed.
                dismissLoading();
            }

            // Retry shows the loading indicator and reloads from page 0.
            private void showLoadError(String resultMessage) {
                loadErrorViewManager.show(resultMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadReport(0);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /*加载层级报表*/
    private void loadDepartmentReport() {
        // Uses the current dimension and fieldFilters fields, so the first call requests the
        // department dimension with no filter.
        LoadOverdueAccountReportAsyncTask asyncTask = new LoadOverdueAccountReportAsyncTask(this, dimension, fieldFilters);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOverdueAccountReportAsyncTaskResult>() {
            @Override
            public void action(LoadOverdueAccountReportAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<OverdueAccountReportVo> accountReportVos = result.getOverdueAccountReportVos();
                        // The model list is rebuilt on each success, dropping any children
                        // expanded by earlier loads.
                        hierarchyModels = new ArrayList<OverdueAccountsModel>();
                        OverdueAccountReportCountVo vo = result.getCustomerReceivableAndDebtReportCountVo();
                        // Rows are built only in the department dimension and only for a non-empty
                        // result; otherwise the pull-to-refresh list stays visible and
                        // hierarchyAdapter is not created.
                        if (dimension.equals("department")) {
                            if (CollectionUtils.isNotEmpty(accountReportVos)) {
                                for (int i = 0; i < accountReportVos.size(); i++) {
                                    OverdueAccountsModel accountsModel = new OverdueAccountsModel();
                                    accountsModel.name = accountReportVos.get(i).getName();
                                    accountsModel.id = accountReportVos.get(i).getId();
                                    accountsModel.now_arrears = buildAmountSpan(accountReportVos.get(i).getReceivableMoney()).toString();
                                    accountsModel.overdue_receivable = buildAmountSpan(accountReportVos.get(i).getOverdueMoney()).toString();
                                    accountsModel.txt_overdue_num = NumberFormatUtils.formatToInteger(accountReportVos.get(i).getOverdueBills()) + billUnit;
                                    // Top-level rows start with currentIndex equal to their
                                    // position; the click handler refreshes it later.
                                    accountsModel.currentIndex = i;
                                    hierarchyModels.add(accountsModel);
                                }
                                // The two lists share the screen, so showing the hierarchy hides
                                // the pull-to-refresh list.
                                hierarchyListView.setVisibility(View.VISIBLE);
                                // 隐藏下拉刷新ListView
                                findViewById(R.id.lv_orverdue_accounts).setVisibility(View.GONE);
                                Log.i("测试", "size:" + hierarchyModels.size());
                                // A new adapter is bound to this same list object; later expand
                                // and collapse steps edit the list and call reloadData with it.
                                hierarchyAdapter = new OverdueAccountsAdapter(OverdueAccountsActivity.this, hierarchyModels);
                                hierarchyListView.setAdapter(hierarchyAdapter);
                            }
                        }
                        if (vo != null) {
                            showTotals(vo);
                        }
                        loadErrorViewManager.hide();
                    } else {
                        AsyncTaskUtils.handleMessage(OverdueAccountsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String resultMessage) {
                                showLoadError(resultMessage);
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OverdueAccountsActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(OverdueAccountsActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showLoadError(String resultMessage) {
                loadErrorViewManager.show(resultMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadDepartmentReport();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /*访问网络加载子节点*/
    private void loadSalesmanChildren(final OverdueAccountsModel parentModel) {
        // Fetches the salesmen under a department row, inserts them right after it and caches them
        // as its children. The department filter is a static object of the task class whose value
        // is set in place and then wrapped in a new one-element array; dimension then stays
        // "saleman" for the rest of this activity.
        fieldFilters = new FieldFilter[1];
        LoadOverdueAccountReportAsyncTask.departmentIdFieldFilter.setValue(parentModel.getId());
        fieldFilters[0] = LoadOverdueAccountReportAsyncTask.departmentIdFieldFilter;
        dimension = "saleman";
        LoadOverdueAccountReportAsyncTask asyncTask = new LoadOverdueAccountReportAsyncTask(this, dimension, fieldFilters);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadOverdueAccountReportAsyncTaskResult>() {
            @Override
            public void action(LoadOverdueAccountReportAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<OverdueAccountReportVo> accountReportVos = result.getOverdueAccountReportVos();
                        List<OverdueAccountsModel> childs = new ArrayList<OverdueAccountsModel>();
                        for (int i = 0; i < accountReportVos.size(); i++) {
                            OverdueAccountsModel accountsModel = new OverdueAccountsModel();
                            accountsModel.name = accountReportVos.get(i).getName();
                            // Each level is indented two more than its parent; a parent with space
                            // 2 gives children with space 4.
                            accountsModel.space = parentModel.space + 2;
                            accountsModel.id = accountReportVos.get(i).getId();
                            accountsModel.now_arrears = buildAmountSpan(accountReportVos.get(i).getReceivableMoney()).toString();
                            accountsModel.overdue_receivable = buildAmountSpan(accountReportVos.get(i).getOverdueMoney()).toString();
                            accountsModel.txt_overdue_num = NumberFormatUtils.formatToInteger(accountReportVos.get(i).getOverdueBills()) + billUnit;
                            // Child rows are tagged with the dimension they were loaded in.
                            accountsModel.type = dimension;
                            childs.add(accountsModel);
                        }
                        // Children are cached on the parent and inserted at parent.currentIndex +
                        // 1, which the click handler set to the tapped position just before this
                        // request.
                        parentModel.setChilds(childs);
                        hierarchyModels.addAll(parentModel.currentIndex + 1, childs);
                        hierarchyAdapter.reloadData(hierarchyModels);
                        // An empty result means the row has no salesmen below it, so the screen
                        // switches to customer mode for that row instead. An empty child list has
                        // still been stored, so a later tap on the row would request again.
                        if (CollectionUtils.isEmpty(accountReportVos)) {
                            // 取上级部门ID
                            if (CollectionUtils.isNotEmpty(hierarchyModels)) {
                                // Finds the row whose cached children include the tapped row and
                                // takes its id as departmentId; if none matches, departmentId
                                // keeps the value read from the intent.
                                for (OverdueAccountsModel currentModel : hierarchyModels) {
                                    if (CollectionUtils.isNotEmpty(currentModel.getChilds())) {
                                        for (OverdueAccountsModel model : currentModel.getChilds()) {
                                            if (model.getId().equals(parentModel.getId())) {
                                                departmentId = currentModel.getId();
                                            }
                                        }
                                    }
                                }
                            }
                            // 列表获取数据为空的情况下,切换到客户界面来显示
                            Bundle bundle = new Bundle();
                            // The new instance reads these extras in onCreate: customer mode, the
                            // tapped row's id as the salesman id, its name for the title, and the
                            // resolved department.
                            bundle.putString("load_type", "customer");
                            bundle.putString("saleman_id", parentModel.getId());
                            bundle.putString("salesman", parentModel.getName());
                            bundle.putString("department_id", departmentId);
                            startActivityForResult(OverdueAccountsActivity.class, bundle, 70);
                            // This instance closes, so leaving the customer screen depends on
                            // back() relaunching salesman mode.
                            finish();
                        }
                        loadErrorViewManager.hide();
                    } else {
                        AsyncTaskUtils.handleMessage(OverdueAccountsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String resultMessage) {
                                showLoadError(resultMessage);
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(OverdueAccountsActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(OverdueAccountsActivity.this, result, R.string.loading_fail));
                }
                // 停止刷新
                refreshListView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String resultMessage) {
                loadErrorViewManager.show(resultMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // Retry repeats the request for the same parent row.
                        loadSalesmanChildren(parentModel);
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /*显示逾期合计*/
    private void showTotals(OverdueAccountReportCountVo vo) {
        // Fills the header from the count object: total overdue money with the currency symbol,
        // the operator count in the count field whose label bindViews chose, and the total number
        // of overdue bills.
        totalText.setText(currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(vo.getTotalOverdueMoney(), true, 4));
        customerNumText.setText(NumberFormatUtils.formatToInteger(vo.getOperatorNum()));
        overdueNumText.setText(NumberFormatUtils.formatToInteger(vo.getTotalOverdueBills()));
    }

    /*返回：业务员类型直接关闭，客户类型时退回到业务员报表界面*/
    @Override
    public void onBackKey() {
        // Salesman mode just closes. In customer mode a salesman-app director returns to salesman
        // mode through back(), other salesman-app users close the screen, and every remaining
        // case, including a null mode, relaunches salesman mode.
        if ("salesman".equals(mType)) {
            finish();
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp) && PrincipalUtils.getLastRole(this) != null && EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(this))
                && "customer".equals(mType)) {
            back();
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)
                && "customer".equals(mType)) {
            // 业务员身份直接关闭界面
            finish();
        } else {
            back();
        }
    }

    /*返回：业务员类型直接关闭，客户类型时退回到业务员报表界面*/
    @Override
    public void onClick(View view) {
        // Gives the on-screen back icon the same routing as onBackKey; both need to change
        // together.
        switch (view.getId()) {
            case R.id.iv_back:
                if ("salesman".equals(mType)) {
                    finish();
                } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp) && PrincipalUtils.getLastRole(this) != null && EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(this))
                        && "customer".equals(mType)) {
                    back();
                } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)
                        && "customer".equals(mType)) {
                    // 业务员身份直接关闭界面
                    finish();
                } else {
                    back();
                }
                break;
            default:
                break;
        }
    }

    private void back() {
        // Starts a fresh instance in salesman mode and closes this one. No department or salesman
        // id is passed, so the new screen starts again from the top-level department report. The
        // slide animation is set right after finish so it applies to this transition.
        Bundle bundle = new Bundle();
        bundle.putString("load_type", "salesman");
        startActivityForResult(OverdueAccountsActivity.class, bundle, 70);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private SpannableStringBuilder buildAmountSpan(BigDecimal amount) {
        // Formats the amount and, when the text contains the ten-thousand unit string, shrinks its
        // final character to text_small, which assumes the unit is the single character at the
        // end. The builder is returned so callers can use either the spanned text or its plain
        // string.
        String originStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder ssb = new SpannableStringBuilder(originStr);
        if (originStr.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            ssb.setSpan(absoluteSizeSpan, ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

}
