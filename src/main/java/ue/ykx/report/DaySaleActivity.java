/*
 * Shows a pageable, searchable list of sales orders with a summary of amount, order count and
 * profit. The intent extra "tag" picks the report: shipment, billing, daily billing, receivable,
 * overdue, debt, this delivery or unfilled orders. onCreate decides whether profit may be shown,
 * reads the intent extras into fields, builds the views and calls reloadData(0). reloadData turns
 * the extras into date or field filters, some written into static filter objects owned by the task
 * classes, and hands off to one of six loaders. Each loader's callback replaces or appends rows,
 * moves pageIndex, refreshes the summary and closes the refresh and loading states.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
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

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadBillingTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadDebtOrderListAsyncTask;
import ue.core.report.asynctask.LoadOverdueAccountOrderListAsyncTask;
import ue.core.report.asynctask.LoadReceivableTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadSaleTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadUnshipOrderListAsyncTask;
import ue.core.report.asynctask.result.LoadBillingTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadDebtOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadOverdueAccountOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadReceivableTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadUnshipOrderListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 日销售、日回款
 */
@NBSInstrumented
public class DaySaleActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;

    // 当天总利润
    private TextView totalProfitLabel;
    /**
     * Value view for the total profit. The profit check shows or hides it together with
     * totalProfitLabel, and showCountSummary fills it even while it is hidden.
     */
    private TextView txtTotalProfit;
    /**
     * Permissions of the current login. They are only fetched outside the salesman app, for a role
     * that is not null and not boss.
     */
    private List<RoleAppPermission> rolePermissions;
    /**
     * Gates profit display in the summary and in every list row. It starts false, so in the
     * salesman app profit stays hidden until the setting request returns true.
     */
    private boolean profitAllowed = false;
    // 业务员ID
    private String salemanId;

    // 总金额、总笔数、利润或回款
    private TextView txtAmount;
    private TextView amountLabel;//金额的标志
    private TextView txtEntryNum;
    /**
     * Label beside txtProfitOrReceipt. initStatViews sets its wording, but showCountSummary hides
     * the value view after each successful load.
     */
    private TextView profitOrReceiptLabel;
    private TextView txtProfitOrReceipt;
    /**
     * Taken from the order_create_date extra and passed unchanged to the sale, billing and
     * receivable loads. It may be null.
     */
    private String orderCreateDate;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<SaleTotalOrderVo> saleOrderAdapter;
    /**
     * Summary rows from the latest successful load. Only the first element is ever displayed.
     */
    private List<CountVo> countVos;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Created in initEditText. The item click handler calls cancelEdit on it before opening an
     * order.
     */
    private EditStatusManager editStatusManager;
    /**
     * Current search text, null until the user types. It is sent with every load, so paging stays
     * within the current search.
     */
    private String mKeyword; //搜索关键字

    /**
     * Page number requested on the next pull-up. A first-page load sets it to 1 and each appended
     * page increments it. The first load gives 1; a pull-up requests page 1 and leaves 2; the next
     * pull-up requests 2.
     */
    private int pageIndex;

    // 传进来的
    private String mId;
    /**
     * Report selector from the tag extra. It is compared with equals in several methods, so the
     * activity needs this extra to be present.
     */
    private String mTag;
    /**
     * Date range parameters for shipment and sale loads and for billing outside daily billing.
     * reloadData rebuilds them, except that a shipment screen value matching no branch keeps the
     * previous array.
     */
    private FieldFilterParameter[] dateFieldFilterParameters;
    /**
     * One-element holder for the static report type filter from LoadSaleTotalOrderListAsyncTask.
     */
    private FieldFilter[] reportTypeFilters;
    /**
     * Start and end date filters built by setDateFilters. They are used by the daily billing, this
     * delivery, unfilled and debt loads.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Optional report type from the inside_type extra. When it is non-empty, the shipment branch
     * adds it as a leading filter parameter.
     */
    private String insideType;

    /**
     * Role read once in onCreate. A null role skips the permission scan and gets the non-director
     * overdue title.
     */
    private EnterpriseUser.Role role; //登录APP用户角色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_sale);
        // The role must be known before the profit check below and before initViews picks the
        // overdue title.
        role = PrincipalUtils.getLastRole(this);

        totalProfitLabel = (TextView) findViewById(R.id.tv_total_profit);
        txtTotalProfit = (TextView) findViewById(R.id.txt_total_profit);
        // Salesman app logins take the profit flag from a server setting loaded asynchronously.
        // Other logins decide it here from their role and permissions.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
            loadSettingDetail(Setting.Code.allowSalesmanReportProfit);
        } else {
            // Starts from allowed. A non-boss role that holds any permission whose code is profit
            // turns it off, while a boss or a null role keeps it on.
            profitAllowed = true;
            if (role != null && !role.equals(EnterpriseUser.Role.boss)) {
                rolePermissions = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(rolePermissions)) {
                    for (RoleAppPermission perm : rolePermissions) {
                        // Entries that are null or have no code are skipped. One match settles the
                        // result, so the loop stops there.
                        if (perm != null && perm.getCode() != null && perm.getCode().equals
                                (RoleAppPermission.Code.profit)) {
                            profitAllowed = false;
                            break;
                        }
                    }
                }
            }
            // Label and value are shown or hidden together so the summary never shows one without
            // the other.
            if (profitAllowed) {
                totalProfitLabel.setVisibility(View.VISIBLE);
                txtTotalProfit.setVisibility(View.VISIBLE);
            } else {
                totalProfitLabel.setVisibility(View.GONE);
                txtTotalProfit.setVisibility(View.GONE);
            }
        }

        // The extras must be read before initViews, which branches on mTag. The debt report later
        // replaces mId with the saleman_id extra.
        mId = getIntent().getStringExtra("customer_id");
        salemanId = getIntent().getStringExtra("saleman_id");
        mTag = getIntent().getStringExtra("tag");
        orderCreateDate = getIntent().getStringExtra("order_create_date");
        insideType = getIntent().getStringExtra("inside_type");

        // initViews builds the adapter, list and error view before reloadData, because the load
        // callbacks write into all three.
        initViews();
        showLoading();
        reloadData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Builds the filters for the report chosen by mTag and starts the matching load. what is 0 for
     * a first page that replaces the list; otherwise it is the page number to append. Filters are
     * recomputed from the intent on each call, so search and refresh keep the same range. For a
     * tag that matches no branch, no task starts.
     */
    private void reloadData(int what) {
        if (mTag.equals("shipment")) {
            reportTypeFilters = new FieldFilter[1];
            // Screen 45 selects today, 46 yesterday and 73 the last seven days. Any other value
            // keeps whatever date parameters were set before.
            int screen = getIntent().getIntExtra("screen", 0);
            if (screen == 45) {
                dateFieldFilterParameters = DateUtils.getTodayFieldFilterParameter();
                if (StringUtils.isNotEmpty(insideType)) {
                    FieldFilterParameter report;
                    report = new FieldFilterParameter();
                    // Writes insideType into the static report type filter held by
                    // LoadSaleTotalOrderListAsyncTask. The value therefore stays on that shared
                    // object for later tasks.
                    LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    reportTypeFilters[0] = LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter;
                    report.setFieldFilters(reportTypeFilters);
                    // Prepends the report type parameter to the two date parameters, giving three
                    // elements. This relies on the date helper returning at least two elements.
                    dateFieldFilterParameters = new FieldFilterParameter[]{report, dateFieldFilterParameters[0], dateFieldFilterParameters[1]};
                }
            } else if (screen == 46) {
                dateFieldFilterParameters = DateUtils.getYesterdayFieldFilterParameter();
                if (StringUtils.isNotEmpty(insideType)) {
                    FieldFilterParameter report;
                    report = new FieldFilterParameter();
                    LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    reportTypeFilters[0] = LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter;
                    report.setFieldFilters(reportTypeFilters);
                    dateFieldFilterParameters = new FieldFilterParameter[]{report, dateFieldFilterParameters[0], dateFieldFilterParameters[1]};
                }
            } else if (screen == 73) {
                dateFieldFilterParameters = DateUtils.getSevenDayFieldFilterParameter();
                if (StringUtils.isNotEmpty(insideType)) {
                    FieldFilterParameter report;
                    report = new FieldFilterParameter();
                    LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter.setValue(insideType);
                    reportTypeFilters[0] = LoadSaleTotalOrderListAsyncTask.reportTypeFieldFilter;
                    report.setFieldFilters(reportTypeFilters);
                    dateFieldFilterParameters = new FieldFilterParameter[]{report, dateFieldFilterParameters[0], dateFieldFilterParameters[1]};
                }
            }

            loadingData(what);
        } else if (mTag.equals("billing")) {
            // Billing maps more screen values to ranges than shipment. Any unlisted value clears
            // the date filter to null rather than keeping the old one.
            int screen = getIntent().getIntExtra("screen", 0);
            if (screen == 45){
                dateFieldFilterParameters = DateUtils.getTodayFieldFilterParameter();
            }else if (screen == 46){
                dateFieldFilterParameters = DateUtils.getYesterdayFieldFilterParameter();
            }else if (screen == 73){
                dateFieldFilterParameters = DateUtils.getSevenDayFieldFilterParameter();
            }else if (screen == 74){
                long begin_date = getIntent().getLongExtra("begin_date",0);
                long end_date = getIntent().getLongExtra("end_date",0);
                // If both bounds are missing, the range defaults to the first second of this month
                // through the last second of today. If only one bound is 0, it is passed on
                // unchanged.
                if(begin_date==0&&end_date==0){
                    begin_date=DateUtils.getFirstSecondOfThisMonth().getTime();//返回本月第一秒
                    end_date=DateUtils.getLastSecondOfToday().getTime();//返回本日最后一秒
                }
                dateFieldFilterParameters = DateUtils.backTime(begin_date,end_date);//返回时间
            }else if (screen == 47){
                dateFieldFilterParameters = DateUtils.getThisMonthFieldFilterParameter();
            }else if (screen == 149){
                dateFieldFilterParameters = DateUtils.getUpMonthFieldFilterParameter();
            }else if (screen == 150){
                dateFieldFilterParameters = DateUtils.getThisSeasonFieldFilterParameter();
            }else if (screen == 151){
                dateFieldFilterParameters = DateUtils.getThisYearFieldFilterParameter();
            }else {
                dateFieldFilterParameters = null;
            }
            loadBillingOrders(what);
        } else if (mTag.equals("daily_billing")) {
            // Daily billing filters by the begin_date and end_date string extras instead of the
            // screen value.
            setDateFilters();
            loadBillingOrders(what);
        } else if (mTag.equals("receivable_key")) {//回款
            // Receivable and overdue loads take no date filters from this method.
            loadReceivableOrders(what);
        } else if (mTag.equals("overdue_receivable_key")) {//逾期
            loadOverdueOrders(what);
        } else if (mTag.equals("debt_key")) {//欠款
            // For debt, mId is overwritten with the saleman_id extra because loadDebtOrders passes
            // mId to its task.
            mId = getIntent().getStringExtra("saleman_id");
            setDateFilters();
            loadDebtOrders(what);
        } else if (mTag.equals("this_delivery_order")) {//本次送货订单
            setDateFilters();
            // Delivery orders reuse the sale loader. When salemanId is set, it picks the
            // constructor that takes fieldFilters.
            loadingData(what);
        } else if (mTag.equals("unfilled_order")) {
            setDateFilters();
            loadUnshipOrders(what);
        }
    }

    /**
     * Sets the title by report type, then builds views in a fixed order. The adapter must exist
     * before initListView attaches it, and the list view must exist before initEditText and
     * LoadErrorViewManager receive it.
     */
    private void initViews() {
        if (mTag.equals("debt_key")) {
            setTitle(R.string.arrears_order);
        } else if (mTag.equals("overdue_receivable_key")) {
            // The overdue title gets a second part: apartment for a director role, all for every
            // other role.
            if (EnterpriseUser.Role.director.equals(role)) {
                setTitle(R.string.overdue_receivable, R.string.apartment);
            } else {
                setTitle(R.string.overdue_receivable, R.string.all);
            }
        } else {
            setTitle(R.string.day_sale);
        }
        showBackKey();
        goneOrder();
        goneScreen();
        initStatViews();
        initAdapter();
        initListView();
        initEditText();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * Turns the begin_date and end_date string extras into the first second of the begin day and
     * the last second of the end day. Both values go into the static filters of
     * LoadBillingTotalOrderListAsyncTask, and fieldFilters holds those shared objects, so every
     * later call changes the values an earlier array refers to.
     */
    private void setDateFilters() {
        String beginDate = getIntent().getStringExtra("begin_date");
        String endDate = getIntent().getStringExtra("end_date");
        LoadBillingTotalOrderListAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime());
        LoadBillingTotalOrderListAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDate)).getTime());
        fieldFilters = new FieldFilter[2];
        fieldFilters[0] = LoadBillingTotalOrderListAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBillingTotalOrderListAsyncTask.endDateFieldFilter;
    }

    private void initStatViews() {
        txtEntryNum = (TextView) findViewById(R.id.txt_entry_num);
        amountLabel = (TextView) findViewById(R.id.tv_amount);
        txtAmount = (TextView) findViewById(R.id.txt_amount);
        txtProfitOrReceipt = (TextView) findViewById(R.id.txt_total_profit_or_receipt);
        profitOrReceiptLabel = (TextView) findViewById(R.id.tv_total_profit_or_receipt);

        // The receivable report labels the second figure as all receipts; every other tag labels
        // it total profit.
        if (mTag.equals("receivable_key")) {
            profitOrReceiptLabel.setText(R.string.all_receipt_colon);
        } else {
            profitOrReceiptLabel.setText(R.string.total_profit_colon);
        }
    }

    /** 初始化适配器 */
    private void initAdapter() {
        // Binds one SaleTotalOrderVo to each item_day_sale row. A null item leaves the recycled
        // row as it was.
        saleOrderAdapter = new CommonAdapter<SaleTotalOrderVo>(DaySaleActivity.this,
                R.layout.item_day_sale) {
            @Override
            public void convert(int position, ViewHolder holder, SaleTotalOrderVo item) {
                if (item != null) {
                    // A non-empty customer name shows in black, an empty one in gray.
                    if (StringUtils.isNotEmpty(item.getCustomerName())) {
                        holder.setTextColor(R.id.txt_customer_name, getColorValue
                                (R.color.common_text_black));
                    } else {
                        holder.setTextColor(R.id.txt_customer_name, getColorValue
                                (R.color.gray_text));
                    }
                    holder.setText(R.id.txt_customer_name, item.getCustomerName());
                    holder.setText(R.id.txt_date, ObjectUtils.toString(item.getOrderDate()));
                    holder.setText(R.id.txt_status, Utils.getOrderStatus(DaySaleActivity.this,
                            item.getStatus()));
                    // 处理逾期的逻辑
                    if (mTag.equals("overdue_receivable_key")) {
                        holder.getView(R.id.tr_overdue_date).setVisibility(View.VISIBLE);
                        holder.getView(R.id.layout_bottom).setVisibility(View.GONE);
                        holder.getView(R.id.layout_bottom2).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tr_overdue_date).setVisibility(View.GONE);
                        holder.getView(R.id.layout_bottom).setVisibility(View.VISIBLE);
                        holder.getView(R.id.layout_bottom2).setVisibility(View.GONE);
                    }
                    // Overdue date, money and days are written for every report, even though only
                    // the overdue layout shows them.
                    holder.setText(R.id.txt_overdue_date, ObjectUtils.toString(item
                            .getPreReceiptDate()));

                    holder.setText(R.id.txt_no, item.getCode());
                    holder.setText(R.id.txt_operator, item.getOperatorName());//操作人
                    holder.setText(R.id.txt_num, item.getTotalQty());
                    holder.setText(R.id.txt_money, NumberFormatUtils.formatToDecimal(item
                            .getReceivableMoney(), 2));
                    holder.setText(R.id.txt_receipt, NumberFormatUtils.formatToDecimal(item
                            .getReceiptMoney(), 2));
                    // Profit as a percentage of receivable money. For example, profit 25 on
                    // receivable 200 gives 25 / 200 = 0.125, and times 100 is 12.5.
                    BigDecimal profitPercent = NumberUtils.divide(item.getProfit(), item
                            .getReceivableMoney()).multiply(BigDecimal.valueOf(100));
                    // Salesman app rows label the value as business profit; other logins use plain
                    // profit.
                    if (PrincipalUtils.isLoginAuthorizationIn(mContext, LoginAuthorization
                            .salesmanApp)) {
                        holder.setText(R.id.tv_profit, R.string.business_profit_colon);
                    } else {
                        holder.setText(R.id.tv_profit, R.string.profit_colon);
                    }
                    // profitAllowed is read when a row is bound. Rows bound before the salesman
                    // setting arrives keep the old visibility until they are bound again.
                    if (!profitAllowed) {
                        holder.getView(R.id.tv_profit).setVisibility(View.GONE);
                        holder.getView(R.id.txt_profit).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.tv_profit).setVisibility(View.VISIBLE);
                        holder.getView(R.id.txt_profit).setVisibility(View.VISIBLE);
                    }
                    // With no status the profit cell is left blank. Otherwise it reads
                    // profit/percent% with group separators, such as 25/12.5%.
                    if (item.getStatus() == null) {
                        holder.setText(R.id.txt_profit, "");
                    } else {
                        holder.setText(R.id.txt_profit, NumberFormatUtils.formatToGroupDecimal
                                (item.getProfit()) + "/" + NumberFormatUtils
                                .formatToGroupDecimal(profitPercent) + "%");
                    }

                    holder.setText(R.id.txt_overdue_money, NumberFormatUtils.formatToDecimal(item
                            .getOverdueMoney(), 2));
                    holder.setText(R.id.txt_overdue_day, item.getOverdueDay());
                    holder.setPadding(Common.ITEM_PADDING, getCount());
                }
            }
        };
    }

    /** 初始化列表 */
    private void initListView() {
        // Mode BOTH enables pull-down for a fresh first page and pull-up for the next page;
        // refreshListener handles both.
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_day_sale);
        listView.setAdapter(saleOrderAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(orderItemClickListener);
    }

    /** 初始化搜索框 */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // Each keyword change stores the text and reloads from page 0, which replaces the current
        // rows.
        editText.addTextChangedListener(new SearchKeyWordListener(DaySaleActivity.this) {
            @Override
            public void searchKeyWord(String keyword) {
                mKeyword = keyword;
                reloadData(0);
            }
        });
        // 搜索框焦点监听
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, editText, listView);
    }
    /** 加载设置详情 */
    private void loadSettingDetail(final Setting.Code code) {
        // Shows a cancelable loading dialog. The callback dismisses it on every path.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // Only the profit setting code changes state. Any other code falls
                            // through with no effect.
                            switch (code) {
                                case allowSalesmanReportProfit:
                                    // Boolean.valueOf returns true only for the text true in any
                                    // letter case. Null or any other value hides profit.
                                    profitAllowed = Boolean.valueOf(setting.getValue());
                                    // 业务员是否查看利润报表权限
                                    if (profitAllowed) {
                                        totalProfitLabel.setVisibility(View.VISIBLE);
                                        txtTotalProfit.setVisibility(View.VISIBLE);
                                    } else {
                                        totalProfitLabel.setVisibility(View.GONE);
                                        txtTotalProfit.setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    // With a null result only a toast is shown, and profitAllowed stays false.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DaySaleActivity.this, null,
                            R.string.loading_user_fail));
                }
                DaySaleActivity.this.dismissLoading();
            }
        });
        task.execute();
    }

    /** 加载订单列表 */
    private void loadingData(final int what) {
        LoadSaleTotalOrderListAsyncTask task = null;
        if (StringUtils.isNotEmpty(salemanId)){//业务员
            if (mTag.equals("this_delivery_order")) {
                // The truck-sale flag is true when a last warehouse is stored for this login.
                task = new LoadSaleTotalOrderListAsyncTask(this, what, mKeyword, null, salemanId,
                        StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse
                                (this)), null, fieldFilters, null);
            } else {
                task = new LoadSaleTotalOrderListAsyncTask(this, what, mKeyword, orderCreateDate, null, dateFieldFilterParameters, null, salemanId);
            }
        }else {//非业务员
            task = new LoadSaleTotalOrderListAsyncTask(this, what, mKeyword, orderCreateDate, mId, dateFieldFilterParameters, null);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleTotalOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleTotalOrderListAsyncTaskResult result) {
                if (result != null) {
                    // A failed status goes to the shared handler, which calls back with a message
                    // for the error view.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    } else {
                        List<SaleTotalOrderVo> rows = result.getSaleTotalOrderVos();
                        countVos = result.getCountVos();
                        // what 0 replaces the rows and resets pageIndex to 1. Any other value
                        // appends the page and advances pageIndex by one.
                        if (what == 0) {
                            saleOrderAdapter.notifyDataSetChanged(rows);
                            pageIndex = 1;
                        } else {
                            saleOrderAdapter.addItems(rows);
                            pageIndex++;
                        }
                        loadErrorViewManager.hide();
                        // The summary changes only when counts come back. Otherwise the previous
                        // figures stay on screen.
                        if (CollectionUtils.isNotEmpty(countVos)) {
                            showCountSummary(countVos.get(0));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result,
                            R.string.loading_fail));
                }
                // Runs on every path so the pull indicator and the loading dialog are always
                // closed.
                listView.onRefreshComplete();
                DaySaleActivity.this.dismissLoading();
            }

            // Shows the error view with a retry click that shows loading again and reloads the
            // first page.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        reloadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /** 加载开单订单 */
    private void loadBillingOrders(final int what) {
        LoadBillingTotalOrderListAsyncTask task = null;
        if (mTag.equals("daily_billing")) {
            boolean isTruckSale = StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
            String salemanId = getIntent().getStringExtra("saleman_id");
            // Without a stored warehouse, the is_truck_sale extra decides, defaulting to the false
            // computed above. With a warehouse the flag stays true.
            if(StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(this))){
                isTruckSale = getIntent().getBooleanExtra("is_truck_sale",isTruckSale);
            }
            task = new LoadBillingTotalOrderListAsyncTask(this, what, mKeyword, null, salemanId,
                    isTruckSale, null, fieldFilters, null);
        } else {
            if (StringUtils.isNotEmpty(salemanId)){
                task = new LoadBillingTotalOrderListAsyncTask(this, what, mKeyword, orderCreateDate, null, salemanId, dateFieldFilterParameters, null);
            }else {
                task = new LoadBillingTotalOrderListAsyncTask(this, what, mKeyword, orderCreateDate, mId, dateFieldFilterParameters, null);
            }
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingTotalOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadBillingTotalOrderListAsyncTaskResult result) {
                // The result handling matches loadingData: replace or append by what, update the
                // summary, then close the refresh and loading states.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    } else {
                        List<SaleTotalOrderVo> rows = result.getSaleTotalOrderVos();
                        countVos = result.getCountVos();
                        if (what == 0) {
                            saleOrderAdapter.notifyDataSetChanged(rows);
                            pageIndex = 1;
                        } else {
                            saleOrderAdapter.addItems(rows);
                            pageIndex++;
                        }
                        loadErrorViewManager.hide();
                        if (CollectionUtils.isNotEmpty(countVos)) {
                            showCountSummary(countVos.get(0));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result,
                            R.string.loading_fail));
                }
                listView.onRefreshComplete();
                DaySaleActivity.this.dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        reloadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Unfilled orders take the salesman id straight from the intent. Their dates come from
     * fieldFilters, which reloadData sets just before this call.
     */
    private void loadUnshipOrders(final int what) {
        String salemanId = getIntent().getStringExtra("saleman_id");
        LoadUnshipOrderListAsyncTask task = new LoadUnshipOrderListAsyncTask(DaySaleActivity.this, what, mKeyword, salemanId, null, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadUnshipOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadUnshipOrderListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    } else {
                        List<SaleTotalOrderVo> rows = result.getSaleTotalOrderVos();
                        countVos = result.getCountVos();
                        if (what == 0) {
                            saleOrderAdapter.notifyDataSetChanged(rows);
                            pageIndex = 1;
                        } else {
                            saleOrderAdapter.addItems(rows);
                            pageIndex++;
                        }
                        loadErrorViewManager.hide();
                        if (CollectionUtils.isNotEmpty(countVos)) {
                            showCountSummary(countVos.get(0));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result,
                            R.string.loading_fail));
                }
                listView.onRefreshComplete();
                DaySaleActivity.this.dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        reloadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Chooses the filter by priority: the customer id when present, else the salesman id, else
     * neither. orderCreateDate is passed in all three cases.
     */
    private void loadReceivableOrders(final int what) {
        LoadReceivableTotalOrderListAsyncTask task = null;

        if (StringUtils.isNotEmpty(mId)) {
            task = new LoadReceivableTotalOrderListAsyncTask(DaySaleActivity.this, what, mKeyword, orderCreateDate, mId, null, null);
        } else {
            if (StringUtils.isNotEmpty(salemanId)) {
                task = new LoadReceivableTotalOrderListAsyncTask(DaySaleActivity.this, what, mKeyword, orderCreateDate, null, salemanId, null, null);
            } else {
                task = new LoadReceivableTotalOrderListAsyncTask(DaySaleActivity.this, what, mKeyword, orderCreateDate, null, null);
            }
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReceivableTotalOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadReceivableTotalOrderListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    } else {
                        List<SaleTotalOrderVo> rows = result.getSaleTotalOrderVos();
                        countVos = result.getCountVos();
                        if (what == 0) {
                            saleOrderAdapter.notifyDataSetChanged(rows);
                            pageIndex = 1;
                        } else {
                            saleOrderAdapter.addItems(rows);
                            pageIndex++;
                        }
                        loadErrorViewManager.hide();
                        if (CollectionUtils.isNotEmpty(countVos)) {
                            showCountSummary(countVos.get(0));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result,
                            R.string.loading_fail));
                }
                listView.onRefreshComplete();
                DaySaleActivity.this.dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        reloadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Overdue orders are filtered only by the customer id, which may be null.
     */
    private void loadOverdueOrders(final int what) {
        LoadOverdueAccountOrderListAsyncTask task = new LoadOverdueAccountOrderListAsyncTask
                (DaySaleActivity.this, what, mKeyword, mId, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOverdueAccountOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadOverdueAccountOrderListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    } else {
                        List<SaleTotalOrderVo> rows = result.getSaleTotalOrderVos();
                        countVos = result.getCountVos();
                        if (what == 0) {
                            saleOrderAdapter.notifyDataSetChanged(rows);
                            pageIndex = 1;
                        } else {
                            saleOrderAdapter.addItems(rows);
                            pageIndex++;
                        }
                        loadErrorViewManager.hide();
                        if (CollectionUtils.isNotEmpty(countVos)) {
                            showCountSummary(countVos.get(0));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result,
                            R.string.loading_fail));
                }
                listView.onRefreshComplete();
                DaySaleActivity.this.dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        reloadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Here mId holds the saleman_id extra, set by reloadData before this call, and fieldFilters
     * carries the date range.
     */
    private void loadDebtOrders(final int what) {
        LoadDebtOrderListAsyncTask task = new LoadDebtOrderListAsyncTask(DaySaleActivity.this,
                what, mKeyword, mId, null, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDebtOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadDebtOrderListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(DaySaleActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    } else {
                        List<SaleTotalOrderVo> rows = result.getSaleTotalOrderVos();
                        countVos = result.getCountVos();
                        if (what == 0) {
                            saleOrderAdapter.notifyDataSetChanged(rows);
                            pageIndex = 1;
                        } else {
                            saleOrderAdapter.addItems(rows);
                            pageIndex++;
                        }
                        loadErrorViewManager.hide();
                        if (CollectionUtils.isNotEmpty(countVos)) {
                            showCountSummary(countVos.get(0));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(DaySaleActivity.this, result,
                            R.string.loading_fail));
                }
                listView.onRefreshComplete();
                DaySaleActivity.this.dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        reloadData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Fills the summary from one CountVo. The overdue report relabels the amount and shows overdue
     * money; other reports show total money under the layout's label. Profit is written even when
     * its views are hidden, and the profit-or-receipt value is hidden after every load.
     */
    private void showCountSummary(CountVo countVo) {
        if (mTag.equals("overdue_receivable_key")) {
            amountLabel.setText(R.string.amount_overdue_money_colon);
            txtAmount.setText(formatAmount(countVo.getOverdueMoney()));
        } else {
            txtAmount.setText(formatAmount(countVo.getTotalMoney()));
        }

        txtTotalProfit.setText(formatAmount(countVo.getTotalProfit()));
        txtEntryNum.setText(NumberFormatUtils.formatToInteger(countVo.getTotalCount()));
        txtProfitOrReceipt.setVisibility(View.GONE);
    }

    /** 小计的金额格式化，小计使用中文和金额分别显示不同大小。 */
    private SpannableStringBuilder formatAmount(BigDecimal amount) {
        // Formats the amount with up to 4 decimals. When the result contains the ten-thousand unit
        // string, only the last character gets the text_small size, so the unit must be a single
        // trailing character for the span to cover it.
        String money = NumberFormatUtils.formatToSmartGroupThousandDecimalS(amount, 4);
        SpannableStringBuilder ssb = new SpannableStringBuilder(money);
        if (money.contains(getString(R.string.ten_thousand))) {
            ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen
                            .text_small)), ssb.length() - 1,
                    ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * This and the lifecycle overrides below only add instrumentation calls around the super call.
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

    /** 列表刷新事件监听器 */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new
            PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    // Pull-down restarts from page 0, so the callback replaces the rows and resets
                    // pageIndex to 1.
                    reloadData(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                    // Pull-up requests page pageIndex. The callback appends those rows and then
                    // increments pageIndex.
                    reloadData(pageIndex);
                }
            };

    /**
     * 订单列表项单击事件监听器
     */
    private AdapterView.OnItemClickListener orderItemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Ends any search edit before leaving for the details screen.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            SaleTotalOrderVo orderVo = saleOrderAdapter.getItem(position);
            // A null row still opens the details screen, but without an id or the online flag.
            // is_sale_collect is set in both cases.
            if (orderVo != null) {
                bundle.putString("id", orderVo.getId());
                bundle.putBoolean("if_on_line", true);
            }
            bundle.putBoolean("is_sale_collect", true);
            startActivity(OrderDetailsActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };


}
