/*
 * Shows a paged ranking of goods sales with a search box, a filter screen, three sort buttons and
 * a total sales amount. Intent extras are turned into filterParameters by initData before the
 * first load. Each call to loadingData sends the current mKeyword, filterParameters and
 * fieldOrders to a LoadSaleRankListAsyncTask. Its callback either replaces the adapter's rows
 * (page 0) or appends them, and moves currentPage forward. The keyword, filter and sort handlers
 * all reload from page 0. mStartTime and endTime follow the active date filter so that a tapped
 * row opens its details for the same period.
 */
package ue.ykx.report;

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

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadSaleRankFieldFilterParameterListAsyncTask;
import ue.core.report.asynctask.LoadSaleRankListAsyncTask;
import ue.core.report.asynctask.result.LoadSaleRankListAsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleRankVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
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
 * 商品销售明细报表
 */
@NBSInstrumented
public class GoodsSaleDetailsReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public trace unit for the NBS instrumentation; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * 加载失败试图管理器
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * 编辑状态管理器
     */
    private EditStatusManager editStatusManager;

    /**
     * 排序动画
     */
    private OrderViewAnimation orderViewAnimation;
    /**
     * Sort panel that is shown and hidden by the OrderViewAnimation created on the first ob_order
     * click.
     */
    private View orderLayout;

    /**
     * 排序
     */
    private FieldOrder[] fieldOrders;

    /**
     * 当前选中的排序按钮
     */
    private OrderButton checkedOrderButton;

    /**
     * 筛选管理器
     */
    private ScreenManager screenManager;

    /**
     * 搜索关键字
     */
    private String mKeyword;

    /**
     * 下拉刷新列表视图
     */
    private PullToRefreshSwipeMenuListView pullToRefreshListView;

    /**
     * 商品适配器
     */
    private CommonAdapter<SaleRankVo> saleRankAdapter;

    /**
     * 总金额视图
     */
    private TextView totalAmountText;

    /**
     * 分页数
     */
    private int currentPage = 0;

    /**
     * 开始时间
     */
    private long mStartTime = DateUtils.getFirstSecondOfThisMonth().getTime();
    /**
     * 结束时间
     */
    private long endTime = DateUtils.getLastSecondOfToday().getTime();

    /**
     * Active filter set. It stays null when initData has nothing to build and no filter has been
     * chosen. Each load task receives it as it is when the task is created, and the filter screen
     * gets it as the current selection.
     */
    private FieldFilterParameter[] filterParameters;

    /**
     * 列表项选中监听器
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The instrumentation enter and exit calls wrap the real handling so that the tap is
            // timed as a single action.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Ends any keyword editing before leaving, so the search box does not keep focus
            // behind the next screen.
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            // The details screen gets the goods id plus the current start and end times. These may
            // have come from the intent or from the last filter screen result, so the details
            // cover the same period as the list.
            bundle.putString("id", saleRankAdapter.getItem(position).getGoodsId());
            bundle.putInt("rank_type", R.string.sale_details);
            bundle.putLong("begin_date", mStartTime);
            bundle.putLong("end_date", endTime);
            startActivity(RankingDetailsActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 列表视图刷新监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener
            = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down always restarts at page 0, and the callback replaces the whole list.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up asks for currentPage, which the load callback keeps at the index of the next
            // page not yet shown.
            loadingData(currentPage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sale_details);

        // initView must run before initData and the first load, because the load callback uses the
        // adapter, list and error view built there.
        initView();
        // Builds filterParameters from the intent before the first request, so page 0 is already
        // filtered by the passed category and dates.
        initData();
        // The loading indicator is dismissed by the load callback whatever the outcome.
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        showBackKey();

        setTitle(R.string.goods_sale_details);

        // The screen manager later opens the filter screen and compares its result with
        // filterParameters.
        screenManager = new ScreenManager(this);

        initTotalAmountView();

        initDefaultOrderButton();

        initOrderLayout();

        // The adapter must exist before initListView hands it to the list.
        initAdapter();

        // The list must exist before initEditText and LoadErrorViewManager, which both take
        // pullToRefreshListView.
        initListView();

        initEditText();

        initClick();

        loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
    }

    /**
     * 初始化总金额试图
     */
    private void initTotalAmountView() {
        totalAmountText = (TextView) findViewById(R.id.txt_all_sale_amout);
    }

    /**
     * 初始化默认排序按钮
     */
    private void initDefaultOrderButton() {
        OrderButton defaultOrderButton = findViewById(R.id.ob_01);
        // Starts with LoadSaleRankListAsyncTask.orderNumDescOrders, matching the descending arrow
        // drawn on ob_01 below.
        fieldOrders = LoadSaleRankListAsyncTask.orderNumDescOrders;

        // The null check lets only the first call mark a default button, so a selection made by
        // the user is not overwritten.
        if (checkedOrderButton == null) {
            defaultOrderButton.orderSelectOn(R.mipmap.arrow_desc);
            defaultOrderButton.setChecked(true);
            checkedOrderButton = defaultOrderButton;
        }
    }

    /**
     * 初始化编辑框
     */
    private void initEditText() {
        EditText editText = findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                // Each keyword the listener reports replaces mKeyword and reloads from page 0, so
                // results never mix keywords.
                mKeyword = keyword;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());

        // The edit manager ties the search box to the list so that cancelEdit can end editing from
        // the click handlers.
        editStatusManager = new EditStatusManager(this, editText, pullToRefreshListView);
    }

    /**
     * 初始化排序布局
     */
    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        saleRankAdapter = new CommonAdapter<SaleRankVo>(this, R.layout.item_goods_sale_details) {
            @Override
            public void convert(final int position, ViewHolder helper, SaleRankVo item) {
                // Position is the adapter index, so the badges follow whatever sort order is
                // currently loaded.
                bindRankingBadge(position, helper);
                helper.setImageResource(R.id.iv_image_good, R.mipmap.icon_goods_default);
                // The default image is set first, so a row whose URL does not load still shows a
                // placeholder.
                helper.setImageUri(R.id.iv_image_good, item.getHeaderImageUrl(), item.getGoodsId());

                helper.setText(R.id.tv_goods_name, item.getName());

                // Builds the quantity text as large, then mid, then loose amounts, each followed
                // by its unit name or a fixed one-character fallback when that name is empty. Zero
                // amounts are skipped. If only qty is nonzero, the text is just that amount and
                // its unit. If all three are zero, num stays empty and "0" is shown.
                String num = "";
                // The first part assigns and the later parts append. This is why the order in the
                // text never changes.
                if (NumberUtils.isNotZero(item.getLuQty())) {
                    num = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getLuQty())
                            + (StringUtils.isEmpty(ObjectUtils.toString(item.getLuUnit())) ? "\u6574" : ObjectUtils.toString(item.getLuUnit()));
                }
                if (NumberUtils.isNotZero(item.getMidQty())) {
                    num += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getMidQty())
                            + (StringUtils.isEmpty(ObjectUtils.toString(item.getMidUnit())) ? "\u4e2d" : ObjectUtils.toString(item.getMidUnit()));
                }
                if (NumberUtils.isNotZero(item.getQty())) {
                    num += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getQty())
                            + (StringUtils.isEmpty(ObjectUtils.toString(item.getUnit())) ? "\u6563" : ObjectUtils.toString(item.getUnit()));
                }
                helper.setText(R.id.tv_num_colon, StringUtils.isEmpty(num) ? "0" : num);
                helper.setText(R.id.tv_order_num, NumberFormatUtils.formatToInteger(item.getOrderNum()));

                // The total money is shown as the item returns it, without the number formatting
                // used for the header total.
                helper.setText(R.id.tv_amount_colon, item.getTotalMoney());

                helper.setPadding(4, getCount());
            }
        };
    }

    /**
     * 前三名显示排名角标，其余隐藏
     */
    private void bindRankingBadge(int position, ViewHolder helper) {
        // Rows 0, 1 and 2 get the first, second and third place badges. Every other row hides the
        // badge explicitly, so a reused row view cannot keep a badge from an earlier position.
        if (position == 0) {
            helper.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
            helper.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_one);
        } else if (position == 1) {
            helper.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
            helper.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_two);
        } else if (position == 2) {
            helper.setVisibility(R.id.iv_angle_tag, View.VISIBLE);
            helper.setImageResource(R.id.iv_angle_tag, R.mipmap.icon_ranking_three);
        } else {
            helper.setVisibility(R.id.iv_angle_tag, View.GONE);
        }
    }

    /**
     * 初始化列表视图
     */
    private void initListView() {
        pullToRefreshListView = findViewById(R.id.lv_goods_sale_details);
        pullToRefreshListView.setAdapter(saleRankAdapter);
        // BOTH enables pull-down for refresh and pull-up for the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnItemClickListener(onItemClickListener);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row loads the next page, the same way a pull-up does.
                loadingData(currentPage);
            }
        });
    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        // ob_order toggles the sort panel, and ob_screen opens the filter screen. The three sort
        // buttons reach onOrderButtonSelected through the default branch of onClick.
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);

        setViewClickListener(R.id.ob_01, this);
        setViewClickListener(R.id.ob_02, this);
        setViewClickListener(R.id.ob_03, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any click first ends keyword editing, so the keyboard does not stay open over panels or
        // screens.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ob_order:
                // Built lazily with the clicked button. Later clicks reuse the same animation, so
                // show and hide stay in step.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, pullToRefreshListView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // The current filterParameters are passed so the filter screen opens with the
                // active selection. The "saleRank" key and the task class tell the screen manager
                // which filter list to load.
                screenManager.show(LoadSaleRankFieldFilterParameterListAsyncTask.class, filterParameters, "saleRank",
                        new TreeScreenFragment.ScreenCallbacks() {
                            @Override
                            public void callback(ScreenResult result) {
                                if (result != null) {
                                    // 判断筛选条件是否改变
                                    if (!screenManager.compare(result.getParams(), filterParameters)) {
                                        filterParameters = result.getParams();

                                        // Scans each parameter's first FieldFilter for the
                                        // "startDate" and "endDate" fields, the same names
                                        // initData uses. It copies their values into mStartTime
                                        // and endTime so row taps use the new range. If no date
                                        // parameter is present, the previous times are kept.
                                        if (filterParameters != null && filterParameters.length > 0) {
                                            int max = filterParameters.length;
                                            for (int i = 0; i < max; i++) {
                                                if (filterParameters[i].getFieldFilters()[0].getField().equals("startDate")) {
                                                    mStartTime = NumberUtils.toLong(filterParameters[i].getFieldFilters()[0].getValue());
                                                } else if (filterParameters[i].getFieldFilters()[0].getField().equals("endDate")) {
                                                    endTime = NumberUtils.toLong(filterParameters[i].getFieldFilters()[0].getValue());
                                                }
                                            }
                                        }
                                        showLoading();
                                        loadingData(0);
                                    }
                                }
                            }
                        });
                break;
            default:
                // ob_01, ob_02 and ob_03 end up here, and the type check keeps other views from
                // being treated as sort buttons.
                if (v instanceof OrderButton) {
                    onOrderButtonSelected((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 加载数据
     *
     * @param page 页
     */
    private void loadingData(final int page) {

        // The task takes the keyword, filters and orders at the moment of the call, so later
        // changes apply only to the next load.
        final LoadSaleRankListAsyncTask task = new LoadSaleRankListAsyncTask(this, page, this.mKeyword,
                this.filterParameters, this.fieldOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleRankListAsyncTaskResult>() {

            @Override
            public void action(LoadSaleRankListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        List<SaleRankVo> saleRankVos = result.getSaleRankVos();
                        CountVo countVo = result.getCountVo();

                        // An empty page shows a "no data" or "no more data" toast. Only page 0
                        // clears the list. For a later page the rows already shown and currentPage
                        // stay the same, so the next pull-up retries the same page.
                        if (CollectionUtils.isEmpty(saleRankVos)) {
                            showEmptyMessage(result, page);
                            if (page == 0) {
                                saleRankAdapter.notifyDataSetChanged(null);
                                pullToRefreshListView.onRefreshComplete();
                            }
                        } else {
                            // For example, a first load sets currentPage to 1. A pull-up then
                            // requests page 1, and if that succeeds with rows currentPage becomes
                            // 2.
                            if (page == 0) {
                                saleRankAdapter.notifyDataSetChanged(saleRankVos);
                                currentPage = 1;
                            } else {
                                saleRankAdapter.addItems(saleRankVos);
                                currentPage++;
                            }
                        }

                        // 显示销售总金额
                        showTotalMoney(countVo);

                        if (CollectionUtils.isNotEmpty(saleRankVos)) {
                            // The error view is hidden only when rows arrived. An empty first page
                            // leaves it as it was.
                            loadErrorViewManager.hide();
                        }
                    } else {
                        // Failures on later pages only pass through handleMessage. The full-screen
                        // error view is used for page 0 alone, so rows already loaded stay
                        // visible.
                        AsyncTaskUtils.handleMessage(GoodsSaleDetailsReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                if (page == 0) {
                                    showLoadError(message);
                                }
                            }
                        });
                    }
                } else {

                    // With a null result, page 0 shows the error view, and every page also gets a
                    // toast with the same message.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(GoodsSaleDetailsReportActivity.this, result, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsSaleDetailsReportActivity.this, result, R.string.loading_fail));
                }
                // Runs on every branch, so the pull indicator and the loading dialog are always
                // cleared.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button shows the loading indicator and restarts from page 0.
            public void showLoadError(String message) {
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
     * 显示空消息
     *
     * @param result 异步任务结果
     * @param page   页
     */
    private void showEmptyMessage(AsyncTaskResult result, int page) {
        // Page 0 with no rows means there is no data at all. A later page with no rows means the
        // end of the list.
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

    private void initData() {
        String selectedCategoryCode = getIntent().getStringExtra("category_code");
        // A missing extra gives 0, and this replaces the month-start and end-of-today defaults set
        // on the fields.
        mStartTime = getIntent().getLongExtra("startTime", 0L);
        endTime = getIntent().getLongExtra("endTime", 0L);
        FieldFilterParameter goods_category = null;
        FieldFilterParameter timeBegin = null;
        FieldFilterParameter timeEnd = null;

        // The category filter is added only when a code is passed. It matches field
        // "category_name" against the code with eq on alias "g", and shows the passed
        // "category_name" extra as its label.
        if (StringUtils.isNotEmpty(selectedCategoryCode)) {
            goods_category = new FieldFilterParameter();
            FieldFilter categoryFieldFilter = new FieldFilter();

            goods_category.setDisplayName(getIntent().getStringExtra("category_name"));
            goods_category.setName("goods_category_name");
            categoryFieldFilter.setField("category_name");
            categoryFieldFilter.setValue(selectedCategoryCode);
            categoryFieldFilter.setOperator(FieldFilter.Operator.eq);
            categoryFieldFilter.setIsSubquery(false);
            categoryFieldFilter.setTableAlias("g");
            goods_category.setFieldFilters(new FieldFilter[]{categoryFieldFilter});
        }

        // Date filters are built only when a start time was passed. Without one, mStartTime stays
        // 0 and no date filter is sent.
        if (mStartTime > 0) {
            // 未传结束时间时默认取开始时间后一个月
            if (endTime == 0L) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mStartTime);
                cal.add(Calendar.MONTH, 1);
                endTime = cal.getTimeInMillis();
            }

            // Label shown for the date filter: both dates as yyyy-MM-dd, joined by the R.string.to
            // text.
            String text = DateFormatUtils.format(new Date(mStartTime), FastDateFormat.getInstance("yyyy-MM-dd"))
                    + getString(R.string.to)
                    + DateFormatUtils.format(new Date(endTime), FastDateFormat.getInstance("yyyy-MM-dd"));

            // The start and end parameters share the same names and label and differ only in their
            // filter. The ge and le filters use the "startDate" and "endDate" fields that the
            // filter screen callback looks for.
            timeBegin = new FieldFilterParameter("time_date", "time_datebegin_date",
                    text, FieldFilter.ge("startDate", mStartTime));

            timeEnd = new FieldFilterParameter("time_date", "time_datebegin_date",
                    text, FieldFilter.le("endDate", endTime));
        }
        // timeBegin and timeEnd are always set together, so these three branches cover every case
        // with a filter. With no category and no start time, filterParameters stays null.
        if (goods_category != null && timeBegin != null && timeEnd != null) {
            filterParameters = new FieldFilterParameter[]{goods_category, timeBegin, timeEnd};
        } else if (goods_category == null && timeBegin != null && timeEnd != null) {
            filterParameters = new FieldFilterParameter[]{timeBegin, timeEnd};
        } else if (goods_category != null && timeBegin == null && timeEnd == null) {
            filterParameters = new FieldFilterParameter[]{goods_category};
        }

    }


    /**
     * 排序按钮被选择处理
     *
     * @param orderButton 排序按钮
     */
    private void onOrderButtonSelected(OrderButton orderButton) {
        int upDown;


        // The checked state the button reports picks the direction: checked gives the descending
        // arrow and the *Desc orders, unchecked gives the ascending ones. An unknown id keeps the
        // current fieldOrders but still updates the arrow.
        if (orderButton.isChecked()) {
            upDown = R.mipmap.arrow_desc;

            switch (orderButton.getId()) {
                case R.id.ob_01:
                    fieldOrders = LoadSaleRankListAsyncTask.orderNumDescOrders;

                    break;
                case R.id.ob_02:
                    fieldOrders = LoadSaleRankListAsyncTask.totalNumDescOrders;
                    break;
                case R.id.ob_03:
                    fieldOrders = LoadSaleRankListAsyncTask.totalMoneyDescOrders;
                    break;
                default:
                    break;
            }
        } else {
            upDown = R.mipmap.arrow_asc;

            switch (orderButton.getId()) {
                case R.id.ob_01:
                    fieldOrders = LoadSaleRankListAsyncTask.orderNumAscOrders;
                    break;
                case R.id.ob_02:
                    fieldOrders = LoadSaleRankListAsyncTask.totalNumAscOrders;
                    break;
                case R.id.ob_03:
                    fieldOrders = LoadSaleRankListAsyncTask.totalMoneyAscOrders;
                    break;
                default:
                    break;
            }
        }

        // The previous button is switched off only when a different one was pressed, so
        // re-pressing the same button just flips its arrow.
        if (this.checkedOrderButton != null && !this.checkedOrderButton.equals(orderButton)) {
            this.checkedOrderButton.orderSelectOff();
        }

        orderButton.orderSelectOn(upDown);
        this.checkedOrderButton = orderButton;
        // Every change of sort reloads from page 0, so rows from different orders are never mixed.
        loadingData(0);
    }

    /**
     * 显示销售总金额
     *
     * @param countVo 统计实体
     */
    private void showTotalMoney(CountVo countVo) {
        if (countVo != null) {
            // The sum is formatted with thousands grouping. Rows use their own quantity and money
            // text.
            totalAmountText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(countVo.getTotalMoney()));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for instrumentation and then keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The lifecycle overrides from here down only wrap the super calls with NBS begin and end
        // markers and add no behaviour of their own.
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
        // The application state monitor is told about the start before super.onStart runs, and
        // about the stop before super.onStop runs.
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
