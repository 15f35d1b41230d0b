/*
 * Shows a paged, searchable, sortable fee report list in one of three modes (customer, inside and
 * factory fees), plus a total fee figure for the current query. The active mode lives in feeType.
 * Every reload goes through loadingData, which picks the matching async task and hands it the
 * shared keyWord, currentOrders and a filter set: innerFeeParams in inside mode, mParams in the
 * other two. Each task callback either replaces the adapter rows (page 0) or appends them, then
 * advances the page field, updates the total, and closes the pull-to-refresh and loading dialog.
 * Filter screens, the search box, sort buttons, mode tabs and pull gestures all end in
 * loadingData, and a tapped row opens a detail screen with the mode and that mode's filters.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadFactoryFeeReportAsyncTask;
import ue.core.report.asynctask.LoadFeeReportAsyncTask;
import ue.core.report.asynctask.LoadFeeReportFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadInnerFeeReportAsyncTask;
import ue.core.report.asynctask.LoadInnerFeeReportFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.result.LoadFactoryFeeReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFeeReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInnerFeeReportAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * Activity that owns the list, the filters and the mode tabs; it is its own click listener for the
 * sort, filter and tab views wired in initClick.
 */
public class FeeReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initView against the list view. It is shown with a retry action only when a
     * page-0 load fails, and it is hidden after any non-empty result or a tab switch.
     */
    private LoadErrorViewManager loadErrorManager; //加载提示
    /**
     * Opens the filter screen for the current mode, and its compare call decides whether a
     * returned filter set causes a reload.
     */
    private ScreenManager screenManager;

    /**
     * Sort passed to every load task. It is null until the first load, where loadingData fills in
     * the mode's fee-money-descending default; after that it keeps whatever was last set, even
     * across tab switches, because the null check no longer fires.
     */
    private FieldOrder[] currentOrders; // 搜索排序
    /**
     * The sort button currently highlighted, kept so a newly tapped button can switch the old one
     * off.
     */
    private OrderButton selectedOrderButton;

    /**
     * Latest text from the search box; null until the user types, and sent unchanged with every
     * mode's request.
     */
    private String keyWord; // 搜索关键字
    /**
     * Built in initEditText from the search box and the list; the row click handler calls
     * cancelEdit on it after launching the detail screen.
     */
    private EditStatusManager editStatusManager;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * One adapter serves all three modes: page-0 results replace its rows, later pages append to
     * them.
     */
    private CommonAdapter<FeeReportVo> adapter;
    /**
     * Shows the fee money from the CountVo of the last successful result that carried one.
     */
    private TextView totalFeeText;

    /**
     * Next page to ask for. loadingData stores the requested page here, then a non-empty result
     * sets it to 1 (after page 0) or adds 1; an empty later page leaves it unchanged, so the next
     * pull-up asks for the same page again. The failure callbacks read this field to decide
     * whether to show the full-screen error view.
     */
    private int page;

    /**
     * Filters for the customer and factory modes. It starts as this month's range from
     * DateUtils.backMonthTime and is replaced by whatever the filter screen returns, normalised in
     * the onClick callback.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Filters for inside mode only: a "ge" filter on startDate and a "le" filter on endDate, both
     * under the name applys_date and told apart by display code.
     */
    private FieldFilterParameter[] innerFeeParams;

    /**
     *  客户费用
     *  内部费用
     *  厂家费用
     */
    private String feeType = "customer_fee";
    /**
     * Per-mode switches set from the role permission list in initView. A tab whose switch is false
     * shows a toast instead of changing mode. They stay true unless the login has mgmtApp
     * authorization and a matching permission code is found.
     */
    private boolean customerFeeEnabled = true;
    private boolean innerFeeEnabled = true;
    private boolean factoryFeeEnabled = true;

    /**
     * Created on the first tap of the ob_order button and reused for every later tap.
     */
    private OrderViewAnimation orderViewAnimation;
    private View orderLayout;

    /**
     * Cached tab views, which setButtonBackground uses to clear all three highlights before
     * marking one.
     */
    private TextView customerTagView;
    private TextView insideTagView;
    private TextView factoryTagView;


    /**
     * Opens FeeReposrtDetailsActivity for the tapped row, passing the mode, the row object and the
     * filters of the current mode.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            FeeReportVo feeReportVo = adapter.getItem(position);

            // The mode stored under fee_report_details_key tells the detail screen which of the
            // two filter sets follows.
            bundle.putString("fee_report_details_key", feeType);
            bundle.putSerializable("fee_report_details", feeReportVo);
            // Both counts are written whatever the mode, while the loops below copy only the
            // current mode's filters.
            bundle.putInt("screen", mParams.length);
            bundle.putInt("inside_fee_screen",innerFeeParams.length);

            // Each filter is stored under its prefix plus its index. For example, two inside
            // filters become inside_fee_screen0 and inside_fee_screen1, and two customer filters
            // become screen0 and screen1.
            if("inside_fee".equals(feeType)){
                if (innerFeeParams != null && innerFeeParams.length != 0) { /** 赋值 */
                    for (int i = 0, length = innerFeeParams.length; i < length; i++) {
                        String names = "inside_fee_screen" + String.valueOf(i);
                        bundle.putSerializable(names, innerFeeParams[i]);
                    }
                }
            }else{
                if (mParams != null && mParams.length != 0) { /** 赋值 */
                    for (int i = 0, length = mParams.length; i < length; i++) {
                        String names = "screen" + String.valueOf(i);
                        bundle.putSerializable(names, mParams[i]);
                    }
                }
            }

            startActivityForResult(FeeReposrtDetailsActivity.class, bundle);

            // Ends any editing in the search box once the detail screen has been launched.
            editStatusManager.cancelEdit();
        }
    };

    /**
     * Pull-down restarts from page 0 with the loading dialog; pull-up asks for the page currently
     * held in the page field, which a successful load has already advanced.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // No explicit showLoading here, but loadingData shows the dialog itself.
            loadingData(page);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_report);
        // All setup, including the first page-0 load of the chosen mode, happens in initView.
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        setTitle(R.string.fee_report);
        showBackKey();
        goneOrder();

        // 初始化ScreenManager与错误提示视图
        screenManager = new ScreenManager(this);
        // The error view manager is tied to the list view id here, before the list itself is bound
        // in initListView.
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_fee_report));

        // Default customer and factory filters span this month, from its first second to its last
        // second.
        long currentMonthFirstSecond = DateUtils.getFirstSecondOfThisMonth().getTime();
        long lastMonthLastSecond = DateUtils.getLastSecondOfThisMonth().getTime();
        mParams = DateUtils.backMonthTime(currentMonthFirstSecond, lastMonthLastSecond);

        //内部费用
        currentMonthFirstSecond = DateUtils.getFirstSecondOfThisMonth().getTime();
        lastMonthLastSecond = DateUtils.getLastSecondOfThisMonth().getTime();
        // Inside filters use the applys_date name with their own display codes; the filter-screen
        // callback later matches these display codes to reset the fields to startDate and endDate.
        FieldFilterParameter conditionInnFeeBefore = new FieldFilterParameter("applys_date",
                                                                              "applys_datebegin_date",
                                                                              null,
                                                                              FieldFilter.ge(
                                                                                      "startDate",
                                                                                      currentMonthFirstSecond));
        FieldFilterParameter conditionInnFeeAfter = new FieldFilterParameter("applys_date",
                                                                             "applys_dateend_date",
                                                                             null,
                                                                             FieldFilter.le("endDate",
                                                                                            lastMonthLastSecond));
        // The begin filter comes first and the end filter second, the same order as the default
        // customer and factory range.
        innerFeeParams = new FieldFilterParameter[]{conditionInnFeeBefore, conditionInnFeeAfter};

        //加载费用报表适配器
        createAdapter();

        // The tag views must be cached before the permission block below, because
        // setButtonBackground uses them, and the adapter must exist before initListView binds it.
        bindTagViews();
        // Permission checks only run for a login with mgmtApp authorization and a non-empty
        // permission list; otherwise all three modes stay enabled and customer_fee stays the
        // starting mode.
        List<RoleAppPermission> permissions = PrincipalUtils.getRoleAppPermissionList();
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) &&
            permissions != null && permissions.size() > 0) {
            //判断用户是否分配查询费用报表的权限
            for (RoleAppPermission roleAppPermission : permissions) {
                //客户费用
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.customerFeeReport)) {
                    customerFeeEnabled = false;
                }
                //内部费用
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.innerFeeReport)) {
                    innerFeeEnabled = false;
                }
                //厂家费用
                if (roleAppPermission.getCode().equals(RoleAppPermission.Code.factoryFeeReport)) {
                    factoryFeeEnabled = false;
                }
            }

            // Turned-off tabs become INVISIBLE, so they keep their space in the tab row.
            if (customerFeeEnabled) {
                findViewById(R.id.tv_tag1).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_tag1).setVisibility(View.INVISIBLE);
            }
            if (innerFeeEnabled) {
                findViewById(R.id.tv_tag2).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_tag2).setVisibility(View.INVISIBLE);
            }
            if (factoryFeeEnabled) {
                findViewById(R.id.tv_tag3).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_tag3).setVisibility(View.INVISIBLE);
            }

            // 如果没有查看客户费用的权限,则判断内部费用和厂家费用
            if (BooleanUtils.isFalse(customerFeeEnabled)) {
                // With the customer mode off, inside is chosen if it is still on, otherwise
                // factory. For example, with customer and inside both off, feeType becomes
                // factory_fee and tab 3 is highlighted.
                if (BooleanUtils.isFalse(innerFeeEnabled)) {
                    feeType = "factory_fee";
                    // setButtonBackground clears every tab background and starts a page-0 load for
                    // the new feeType, so feeType is set before it and the tab's own background
                    // after it.
                    setButtonBackground(R.id.tv_tag3);
                    findViewById(R.id.tv_tag3).setBackgroundResource(R.drawable.btn_selector_right);
                } else {
                    feeType = "inside_fee";
                    setButtonBackground(R.id.tv_tag2);
                    findViewById(R.id.tv_tag2).setBackgroundResource(R.color.main_color);
                }
            }
        }


        // Views and listeners are bound once the mode is settled, and then the first page of that
        // mode is loaded.
        initListView();
        initEditText();
        bindOrderLayout();
        initClick();
        showLoading();
        loadingData(0);
    }

    /**
     * Caches the three mode tabs and the total fee label for later updates.
     */
    private void bindTagViews() {
        customerTagView = (TextView) findViewById(R.id.tv_tag1);
        insideTagView = (TextView) findViewById(R.id.tv_tag2);
        factoryTagView = (TextView) findViewById(R.id.tv_tag3);
        totalFeeText = (TextView) findViewById(R.id.txt_all_fee);
    }

    private void bindOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // The list view is looked up again here; the same id was already handed to the error view
        // manager.
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_fee_report);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down refresh and pull-up paging through onRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(onItemClickListener);
        // Reaching the last visible row also loads the next page, the same request a pull-up
        // makes.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * 初始化 点击事件
     */
    private void initClick() {
        // Sort buttons, the filter button and the tabs all share onClick; the three sort buttons
        // fall through to its default branch.
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_total_fee, this);
        setViewClickListener(R.id.ob_shipment_amount, this);
        setViewClickListener(R.id.ob_fee_ratio, this);

        setViewClickListener(R.id.tv_tag1, this);
        setViewClickListener(R.id.tv_tag2, this);
        setViewClickListener(R.id.tv_tag3, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ob_screen:
                // The filter screen is built from the list task of the current mode and seeded
                // with that mode's current filters.
                if ("inside_fee".equals(feeType)) {
                    screenManager.show(LoadInnerFeeReportFieldFilterParameterListAsyncTask.class,
                                       innerFeeParams,
                                       new ScreenFragment.ScreenCallback() {
                                           @Override
                                           public void callback(ScreenResult result) {
                                               // A null result, or one that compare matches with
                                               // the current filters, ends here without changing
                                               // anything or reloading.
                                               if (result == null ||
                                                   screenManager.compare(result.getParams(),
                                                                         innerFeeParams)) {
                                                   return;
                                               }

                                               innerFeeParams = result.getParams();
                                               // Display codes pick the filter to adjust:
                                               // applys_datebegin_date gets the field of its first
                                               // FieldFilter set to startDate, and
                                               // applys_dateend_date gets endDate; other params are
                                               // kept as returned.
                                               if(innerFeeParams!=null&&innerFeeParams.length>0){
                                                   for (int i=0,l=innerFeeParams.length;i<l;i++){
                                                       if(innerFeeParams[i].getDisplayCode().equals("applys_datebegin_date")){
                                                           innerFeeParams[i].getFieldFilters()[0].setField("startDate");
                                                       }else if(innerFeeParams[i].getDisplayCode().equals("applys_dateend_date")){
                                                             innerFeeParams[i].getFieldFilters()[0].setField("endDate");
                                                       }
                                                   }
                                               }

                                               showLoading();
                                               loadingData(0);
                                           }
                                       });
                } else {
                    // Customer and factory modes share this filter screen and the mParams array.
                    screenManager.show(LoadFeeReportFieldFilterParameterListAsyncTask.class,
                                       mParams,
                                       new ScreenFragment.ScreenCallback() {
                                           @Override
                                           public void callback(ScreenResult result) {
                                               // Same early exit as the inside branch: no change
                                               // means no reload.
                                               if (result == null ||
                                                   screenManager.compare(result.getParams(),
                                                                         mParams)) {
                                                   return;
                                               }
                                               /** 用户选择的日期筛选条件 */
                                               mParams = result.getParams();
                                               /** 判断筛选条件数组是否为空或长度是否大于0 */
                                               boolean isNull = mParams != null &&
                                                                mParams.length > 0;
                                               // isNull holds true when mParams has at least one
                                               // element.
                                               if (isNull) {
                                                   // When no param is named month_date, the result is
                                                   // rebuilt as this month's begin and end filters plus
                                                   // only the last returned param. For example, a
                                                   // returned [p] gives [month begin, month end, p],
                                                   // and a returned [a, b] gives [month begin, month
                                                   // end, b].
                                                   int total = mParams.length;
                                                   boolean isContain = false;
                                                   for (int i = 0; i < total; i++) {
                                                       // Any param named month_date counts as a month range
                                                       // being present, so the user's own range is kept as
                                                       // is.
                                                       if (mParams[i].getName()
                                                               .equals("month_date")) {
                                                           isContain = true;
                                                       }
                                                   }
                                                   /** 判断月份月份 */
                                                   if (!isContain) {
                                                       /** 默认月份的第一秒时间 */
                                                       long currentMonthFirstSecond = DateUtils.getFirstSecondOfThisMonth()
                                                               .getTime();
                                                       /** 默认月份的最后一秒时间 */
                                                       long lastMonthLastSecond = DateUtils.getLastSecondOfThisMonth()
                                                               .getTime();
                                                       /** 创建第一个时间筛选条件 */
                                                       FieldFilterParameter conditionParamsLeft = new FieldFilterParameter(
                                                               "month_date",
                                                               "month_datebegin_date",
                                                               null, FieldFilter
                                                               .ge("startDate",
                                                                   currentMonthFirstSecond));
                                                       /** 创建第二个时间筛选条件 */
                                                       FieldFilterParameter conditionParamsRight = new FieldFilterParameter(
                                                               "month_date",
                                                               "month_dateend_date",
                                                               null, FieldFilter
                                                               .le("endDate",
                                                                   lastMonthLastSecond));
                                                       /** 将筛选的三个条件添加到数组中 */
                                                       mParams = new FieldFilterParameter[]{
                                                               conditionParamsLeft,
                                                               conditionParamsRight,
                                                               mParams[mParams.length - 1]};
                                                   }
                                               } else {
                                                   // A null or empty result falls back to this month's
                                                   // default range, the same one set at startup.
                                                   long currentMonthFirstSecond = DateUtils.getFirstSecondOfThisMonth()
                                                           .getTime();
                                                   long lastMonthLastSecond = DateUtils.getLastSecondOfThisMonth()
                                                           .getTime();
                                                   mParams = DateUtils.backMonthTime(
                                                           currentMonthFirstSecond,
                                                           lastMonthLastSecond);
                                               }
                                               // Every accepted filter change reloads the current
                                               // mode from page 0.
                                               showLoading();
                                               loadingData(0);
                                           }
                                       });
                }

                break;
            case R.id.tv_tag1 :
                // 如果没有查看客户费用的权限
                if (!customerFeeEnabled) {
                    ToastUtils.showLong("您没有查看“客户费用”的权限。");
                    break;
                }

                // Each tab sets feeType first, because setButtonBackground reloads at once using
                // it; the tab background is set last, because setButtonBackground clears all of
                // them.
                feeType = "customer_fee";
                setButtonBackground(R.id.tv_tag1);
                findViewById(R.id.tv_tag1).setBackgroundResource(R.drawable.btn_selector_left);
                break;
            case R.id.tv_tag2 :
                // 如果没有查看内部费用的权限
                if (!innerFeeEnabled) {
                    ToastUtils.showLong("您没有查看“内部费用”的权限。");
                    break;
                }

                // Inside mode switches the query to innerFeeParams; its highlight is a plain color
                // rather than a selector.
                feeType = "inside_fee";
                setButtonBackground(R.id.tv_tag2);
                findViewById(R.id.tv_tag2).setBackgroundResource(R.color.main_color);
                break;
            case R.id.tv_tag3 :
                // 如果没有查看厂家费用的权限
                if (!factoryFeeEnabled) {
                    ToastUtils.showLong("您没有查看“厂家费用”的权限。");
                    break;
                }

                // Factory mode reuses mParams with the right-edge selector background.
                feeType = "factory_fee";
                setButtonBackground(R.id.tv_tag3);
                findViewById(R.id.tv_tag3).setBackgroundResource(R.drawable.btn_selector_right);
                break;
            case R.id.ob_order :
                // The animation is tied to the order button passed on the first tap and reused
                // afterwards.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView,
                                                                (OrderButton) v);
                }
                // Each tap toggles the order layout between shown and hidden.
                orderViewAnimation.switchVisility();
                break;
            default :
                // The sort buttons (total fee, shipment amount, fee ratio) reach this branch; any
                // other view that is not an OrderButton is ignored.
                if (v instanceof OrderButton) {
                    onOrderButtonClick((OrderButton) v);
                }
        }
    }


    /**
     * 初始化搜索框
     */
    private void initEditText() {
        EditText searchEditText = (EditText) findViewById(R.id.et_find);
        searchEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                // Each search keyword replaces keyWord and reloads the current mode from page 0.
                FeeReportActivity.this.keyWord = keyWord;
                loadingData(0);

            }
        });
        // Focus changes on the search box are handled by YkxFocusChangeListener.
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());

        // Created after initListView has run in initView, so it receives the bound list view.
        editStatusManager = new EditStatusManager(this, searchEditText, listView);
    }

    /**
     * 加载费用报表适配器
     */
    private void createAdapter() {
        // Each row shows the name, fee money, total money and fee rate, each formatted with
        // thousand grouping.
        adapter = new CommonAdapter<FeeReportVo>(FeeReportActivity.this, R.layout.item_fee_report) {
            @Override
            public void convert(int position, ViewHolder holder, FeeReportVo feeReportVo) {
                holder.setText(R.id.txt_customer_name, feeReportVo.getName());
                holder.setText(R.id.txt_total_fee, NumberFormatUtils
                        .formatToSmartGroupThousandDecimal(feeReportVo.getFeeMoney()));
                holder.setText(R.id.txt_shipment_amount, NumberFormatUtils
                        .formatToSmartGroupThousandDecimal(feeReportVo.getTotalMoney()));
                // The rate is formatted as a number, and the per_cent string is appended to it.
                holder.setText(R.id.txt_fee_ratio,
                               NumberFormatUtils.formatToSmartGroupThousandDecimal(
                                       feeReportVo.getFeeRate())
                               + getString(R.string.per_cent));
            }
        };
    }

    /**
     * 加载数据
     *
     * @param page 加载的页码
     */
    private void loadingData(int page) {
        // The page is stored before dispatching, so the callbacks' page-0 checks and the later
        // increment start from this value.
        this.page = page;
        // A value of feeType outside the three cases below starts no task, but the loading dialog
        // is still shown.
        showLoading();
        // feeType only takes the three values below. Until a sort button is tapped, each case sets
        // that type's fee-money-descending order; then it starts the matching task.
        switch (feeType) {
            case "customer_fee" :
                if (currentOrders == null) {
                    currentOrders = LoadFeeReportAsyncTask.feeMoneyDescOrders;
                }
                loadCustomerFee(page);
                break;
            case "inside_fee" :
                if (currentOrders == null) {
                    currentOrders = LoadInnerFeeReportAsyncTask.feeMoneyDescOrders;
                }
                loadInnerFee(page);
                break;
            case "factory_fee" :
                if (currentOrders == null) {
                    currentOrders = LoadFactoryFeeReportAsyncTask.feeMoneyDescOrders;
                }
                loadFactoryFee(page);
                break;
        }
    }

    /**
     * 加载费用报表(客户费用)
     * @param page
     */
    private void loadCustomerFee(final int page) {
        // Customer mode sends mParams, the search keyword and currentOrders with the requested
        // page.
        final LoadFeeReportAsyncTask loadFeeReportAsyncTask = new LoadFeeReportAsyncTask(this,
                                                                                         page,
                                                                                         keyWord,
                                                                                         mParams,
                                                                                         currentOrders);
        loadFeeReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFeeReportAsyncTaskResult>() {
            @Override
            public void action(LoadFeeReportAsyncTaskResult result) {
                // There are three outcomes: a null result, a failed status, or success. All three
                // end by finishing the refresh and dismissing the loading dialog.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<FeeReportVo> feeReportVos = result.getFeeReportVos();
                        CountVo countVo = result.getCountVo();
                        // For an empty result, page 0 clears the list and shows a no-data toast; a
                        // later page shows a no-more-data toast and keeps the rows and the page
                        // field as they were.
                        if (CollectionUtils.isEmpty(feeReportVos)) {
                            if (page == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        FeeReportActivity.this,
                                        result,
                                        R.string.no_data));
                                adapter.notifyDataSetChanged(null);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        FeeReportActivity.this,
                                        result,
                                        R.string.no_more_data));
                            }
                        } else {
                            // For example, page 0 with rows replaces the list and sets page to 1;
                            // a pull-up then loads page 1 and, if rows come back, appends them and
                            // sets page to 2.
                            if (page == 0) {
                                adapter.notifyDataSetChanged(feeReportVos);
                                FeeReportActivity.this.page = 1;
                            } else {
                                adapter.addItems(feeReportVos);
                                FeeReportActivity.this.page++;
                            }
                        }
                        // The total is updated even when no rows came back, as long as a CountVo
                        // is present.
                        showTotalFee(countVo);
                        // The error view is hidden only after a result with rows.
                        if (CollectionUtils.isNotEmpty(feeReportVos)) {
                            loadErrorManager.hide();
                        }
                    } else {
                        // 加载数据失败
                        AsyncTaskUtils.handleMessage(FeeReportActivity.this,
                                                     result,
                                                     Common.LOAD,
                                                     new AsyncTaskUtils.ErrorCallback() {
                                                         @Override
                                                         public void loadError(String message) {
                                                             // The full-screen error view is shown only when a
                                                             // first-page load fails, so a failing later page
                                                             // leaves the existing rows in place.
                                                             if (FeeReportActivity.this.page == 0) {
                                                                 showLoadError(message);
                                                             }
                                                         }
                                                     });
                    }
                } else {
                    // A null result shows the error view only for page 0, but it always shows a
                    // toast.
                    if (FeeReportActivity.this.page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(FeeReportActivity.this,
                                                                      result,
                                                                      R.string.loading_fail));
                    }
                    ToastUtils.showShort(
                            AsyncTaskUtils.getMessageString(FeeReportActivity.this, result,
                                                            R.string.loading_fail));
                }
                /** 当刷新处于打开状态时, 关闭刷新状态 */
                listView.onRefreshComplete();
                /** 隐藏加载框 */
                dismissLoading();
            }

            /**
             * 显示数据加载异常
             * @param message 异常信息
             */
            public void showLoadError(String message) {
                // Retry calls this loader directly with page 0 rather than going through
                // loadingData, so the mode, filters, keyword and sort in use are kept.
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCustomerFee(0);
                    }
                });
            }
        });
        loadFeeReportAsyncTask.execute();
    }

    /**
     * 加载费用报表(内部费用)
     * @param page
     */
    private void loadInnerFee(final int page) {
        // Inside mode is the only one that sends innerFeeParams; the result handling below matches
        // the customer loader.
        final LoadInnerFeeReportAsyncTask loadInnerFeeReportAsyncTask = new LoadInnerFeeReportAsyncTask(this,
                                                                                                        page,
                                                                                                        keyWord,
                                                                                                        innerFeeParams,
                                                                                                        currentOrders);
        loadInnerFeeReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeReportAsyncTaskResult>() {
            @Override
            public void action(LoadInnerFeeReportAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<FeeReportVo> feeReportVos = result.getFeeReportVos();
                        CountVo countVo = result.getCountVo();
                        // Empty inside result: page 0 clears the list, a later page only shows a
                        // toast.
                        if (CollectionUtils.isEmpty(feeReportVos)) {
                            if (page == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        FeeReportActivity.this,
                                        result,
                                        R.string.no_data));
                                adapter.notifyDataSetChanged(null);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        FeeReportActivity.this,
                                        result,
                                        R.string.no_more_data));
                            }
                        } else {
                            // Paging advances the same way as in the customer loader: set to 1
                            // after page 0, otherwise add 1.
                            if (page == 0) {
                                adapter.notifyDataSetChanged(feeReportVos);
                                FeeReportActivity.this.page = 1;
                            } else {
                                adapter.addItems(feeReportVos);
                                FeeReportActivity.this.page++;
                            }
                        }
                        showTotalFee(countVo);
                        if (CollectionUtils.isNotEmpty(feeReportVos)) {
                            loadErrorManager.hide();
                        }
                    } else {
                        // 加载数据失败
                        AsyncTaskUtils.handleMessage(FeeReportActivity.this,
                                                     result,
                                                     Common.LOAD,
                                                     new AsyncTaskUtils.ErrorCallback() {
                                                         @Override
                                                         public void loadError(String message) {
                                                             if (FeeReportActivity.this.page == 0) {
                                                                 showLoadError(message);
                                                             }
                                                         }
                                                     });
                    }
                } else {
                    // The page-0 check reads the field, not the parameter, so it reflects the most
                    // recent loadingData call.
                    if (FeeReportActivity.this.page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(FeeReportActivity.this,
                                                                      result,
                                                                      R.string.loading_fail));
                    }
                    ToastUtils.showShort(
                            AsyncTaskUtils.getMessageString(FeeReportActivity.this, result,
                                                            R.string.loading_fail));
                }
                /** 当刷新处于打开状态时, 关闭刷新状态 */
                listView.onRefreshComplete();
                /** 隐藏加载框 */
                dismissLoading();
            }

            /**
             * 显示数据加载异常
             * @param message 异常信息
             */
            public void showLoadError(String message) {
                // Retry reloads the inside mode from page 0 with the current innerFeeParams.
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadInnerFee(0);
                    }
                });
            }
        });
        loadInnerFeeReportAsyncTask.execute();
    }

    /**
     * 加载费用报表(厂家费用)
     * @param page
     */
    private void loadFactoryFee(final int page) {
        // Factory mode shares mParams with customer mode; the result handling below matches the
        // customer loader.
        final LoadFactoryFeeReportAsyncTask loadFactoryFeeReportAsyncTask = new LoadFactoryFeeReportAsyncTask(this,
                                                                                                               page,
                                                                                                               keyWord,
                                                                                                               mParams,
                                                                                                               currentOrders);
        loadFactoryFeeReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFactoryFeeReportAsyncTaskResult>() {
            @Override
            public void action(LoadFactoryFeeReportAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<FeeReportVo> feeReportVos = result.getFeeReportVos();
                        CountVo countVo = result.getCountVo();
                        // Empty factory result: page 0 clears the list, a later page only shows a
                        // toast.
                        if (CollectionUtils.isEmpty(feeReportVos)) {
                            if (page == 0) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        FeeReportActivity.this,
                                        result,
                                        R.string.no_data));
                                adapter.notifyDataSetChanged(null);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                        FeeReportActivity.this,
                                        result,
                                        R.string.no_more_data));
                            }
                        } else {
                            // Rows replace the list on page 0 and are appended on later pages,
                            // which advances the page field.
                            if (page == 0) {
                                adapter.notifyDataSetChanged(feeReportVos);
                                FeeReportActivity.this.page = 1;
                            } else {
                                adapter.addItems(feeReportVos);
                                FeeReportActivity.this.page++;
                            }
                        }
                        showTotalFee(countVo);
                        if (CollectionUtils.isNotEmpty(feeReportVos)) {
                            loadErrorManager.hide();
                        }
                    } else {
                        // 加载数据失败
                        AsyncTaskUtils.handleMessage(FeeReportActivity.this,
                                                     result,
                                                     Common.LOAD,
                                                     new AsyncTaskUtils.ErrorCallback() {
                                                         @Override
                                                         public void loadError(String message) {
                                                             if (FeeReportActivity.this.page == 0) {
                                                                 showLoadError(message);
                                                             }
                                                         }
                                                     });
                    }
                } else {
                    // A null factory result shows the error view only on the first page, but it
                    // always shows a toast.
                    if (FeeReportActivity.this.page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(FeeReportActivity.this,
                                                                      result,
                                                                      R.string.loading_fail));
                    }
                    ToastUtils.showShort(
                            AsyncTaskUtils.getMessageString(FeeReportActivity.this, result,
                                                            R.string.loading_fail));
                }
                /** 当刷新处于打开状态时, 关闭刷新状态 */
                listView.onRefreshComplete();
                /** 隐藏加载框 */
                dismissLoading();
            }

            /**
             * 显示数据加载异常
             * @param message 异常信息
             */
            public void showLoadError(String message) {
                // Retry reloads the factory mode from page 0 with the current mParams and sort.
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadFactoryFee(0);
                    }
                });
            }
        });
        loadFactoryFeeReportAsyncTask.execute();
    }

    /**
     * 排序按钮被点击触发的方法
     *
     * @param orderButton
     */
    private void onOrderButtonClick(OrderButton orderButton) {
        int imgResId;
        // isChecked picks the direction: checked gives the descending arrow and order, unchecked
        // gives the ascending ones.
        if (orderButton.isChecked()) {
            imgResId = R.mipmap.arrow_desc;
            // The order arrays come from LoadFeeReportAsyncTask whatever mode is active. A button
            // outside these three ids keeps the current currentOrders but is still highlighted and
            // still triggers a reload.
            switch (orderButton.getId()) {
                case R.id.ob_total_fee :
                    currentOrders = LoadFeeReportAsyncTask.feeMoneyDescOrders;
                    break;
                case R.id.ob_shipment_amount :
                    currentOrders = LoadFeeReportAsyncTask.totalMoneyDescOrders;
                    break;
                case R.id.ob_fee_ratio :
                    currentOrders = LoadFeeReportAsyncTask.feeRateDescOrders;
                    break;
            }
        } else {
            imgResId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_total_fee :
                    currentOrders = LoadFeeReportAsyncTask.feeMoneyAscOrders;
                    break;
                case R.id.ob_shipment_amount :
                    currentOrders = LoadFeeReportAsyncTask.totalMoneyAscOrders;
                    break;
                case R.id.ob_fee_ratio :
                    currentOrders = LoadFeeReportAsyncTask.feeRateAscOrders;
                    break;
            }
        }
        // 保持只有一个OrderButton被选中, 将上一次选中的取消选中
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            // Switching the previous button off first leaves only one sort button showing an
            // arrow.
            selectedOrderButton.orderSelectOff();
        }
        // 选中当前被点击的按钮
        orderButton.orderSelectOn(imgResId);
        // Remembered so the next tap on a different sort button can clear this one.
        selectedOrderButton = orderButton;
        showLoading();
        // Every sort change reloads the current mode from page 0, and the new currentOrders stays
        // in force for later tab switches.
        loadingData(0);
    }

    /**
     * 显示总费用
     * @param countVo
     */
    private void showTotalFee(CountVo countVo) {
        // A null CountVo leaves the previously shown total in place.
        if (countVo != null) {
            totalFeeText.setText(
                    NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getFeeMoney()));
        }
    }

    /**
     * Resets all three tabs to no background and main_color text, colors the chosen tab's text
     * with main_text, hides the error view, and reloads page 0 for the current feeType. Callers
     * set feeType before calling and set the chosen tab's background afterwards.
     */
    public void setButtonBackground(int buttonId) {
        customerTagView.setBackgroundResource(0);
        insideTagView.setBackgroundResource(0);
        factoryTagView.setBackgroundResource(0);
        customerTagView.setTextColor(getResources().getColor(R.color.main_color));
        insideTagView.setTextColor(getResources().getColor(R.color.main_color));
        factoryTagView.setTextColor(getResources().getColor(R.color.main_color));

        // buttonId must be the id of a TextView in this layout, since the view is cast directly.
        TextView textView = (TextView) findViewById(buttonId);
        textView.setTextColor(getResources().getColor(R.color.main_text));

        // Hiding the error view here means a new mode never shows a failure left over from the
        // previous mode.
        loadErrorManager.hide();
        showLoading();
        loadingData(0);
    }
}
