/*
 * Shows a paged list of time-limited promotions that can be searched, filtered and sorted, and
 * opens a details screen for a tapped row. Each load goes through loadingData, which starts a list
 * task with the current keyword, filter parameters and sort order. Its callback either replaces
 * the list for page 0 or appends a later page, then moves pageIndex forward. Keyword edits, filter
 * results, sort changes, pull-down and the error view's retry all restart at page 0. Pull-up and
 * reaching the last row fetch pageIndex, guarded by loadingMore. Lifecycle, key and click handlers
 * also report to tracing instrumentation around their normal work.
 */
package ue.ykx.other.promotion;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadTimePromotionFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadTimePromotionListAsyncTask;
import ue.core.bas.asynctask.result.LoadTimePromotionListAsyncTaskResult;
import ue.core.bas.entity.TimePromotion;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 类 名 称：PromotionActivity  营销计划
 * 类 描 述：营销计划
 */
@NBSInstrumented
public class PromotionActivity extends BaseActivity implements View.OnClickListener{

    public NBSTraceUnit _nbs_trace;
    /** 筛选管理器 */
    private ScreenManager screenManager;
    /** 加载错误视图管理器 */
    private LoadErrorViewManager loadErrorViewManager;
    /** 编辑状态管理器 */
    private EditStatusManager editStatusManager;
    /** 列表视图 */
    private PullToRefreshSwipeMenuListView listView;
    /** 排序动画类 */
    private OrderViewAnimation orderViewAnimation;
    /** 适配器 */
    private CommonAdapter<TimePromotion> adapter;
    /** 页索引 */
    private int pageIndex;
    /** 是否正在加载下一页 */
    private boolean loadingMore;

    /**排序字段*/
    private FieldOrder[] orders;

    /** 搜索的关键字 */
    private String mKeyword;
    /** 筛选参数 */
    private FieldFilterParameter[] mParams;
    /** 排序选中布局 */
    private View orderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        // initView must run before the first load, because the load callback uses adapter,
        // listView and loadErrorViewManager, which are all created there.
        initView();
        showLoading();
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        setTitle(R.string.no_sales);
        showBackKey();
        // Order matters: the adapter must exist before initListView attaches it, and listView must
        // exist before initEditText and the error view manager take it.
        initOrderLayout();
        initAdapter();
        initListView();
        initEditText();
        initClick();
        initOrderButton();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化文本输入框
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // 搜索关键字变化时从第一页重新加载，结果显示在列表当中
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                // The keyword is kept in a field so later pages, refreshes, filter and sort
                // reloads send the same search; unlike filter and sort changes, no loading dialog
                // is shown here.
                mKeyword = keyword;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Created after initListView because it is handed listView; onClick and item clicks call
        // cancelEdit on it before acting.
        editStatusManager = new EditStatusManager(this, editText, listView);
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
        adapter = new CommonAdapter<TimePromotion>(this, R.layout.item_promotion) {
            @Override
            public void convert(int position, ViewHolder holder, TimePromotion item) {
                // A null row binds nothing, so the views keep whatever the recycled holder last
                // showed.
                if (null != item) {
                    holder.setText(R.id.txt_name, item.getName());
                    // Types other than customer and customerCategory fall to the default branch
                    // and show an empty category.
                    holder.setText(R.id.txt_category, typeText(item.getType()));
                    holder.setText(R.id.txt_time, timeRange(item.getBeginDate(), item.getEndDate()));
                    holder.setText(R.id.txt_remarks, item.getRemark());
                    // Enable is a Boolean, so a null value is shown the same as false: the
                    // inactive label in the secondary text colour.
                    if (null != item.getEnable() && item.getEnable()) {
                        holder.setText(R.id.txt_status, "【" + getString(R.string.promotion_enable) + "】");
                        holder.setTextColor(R.id.txt_status, getColorValue(R.color.main_color));
                    } else {
                        holder.setText(R.id.txt_status, "【" + getString(R.string.promotion_inactive) + "】");
                        holder.setTextColor(R.id.txt_status, getColorValue(R.color.num_text));
                    }
                    holder.setPadding(Common.ITEM_PADDING, getCount());
                }
            }

            /**
             * 获取营销方式的文本描述
             * @param type  营销方式
             * @return 营销方式的文本描述
             */
            private String typeText(TimePromotion.Type type) {
                switch (type) {
                    case customer:
                        return getString(R.string.customer);
                    case customerCategory:
                        return getString(R.string.customer_category);
                    default:
                        return "";
                }
            }

            /**
             * 生成营销计划的持续时间文本描述信息
             * @param beginDate 开始日期
             * @param endDate   结束日期
             * @return 持续时间文本
             */
            private String timeRange(Date beginDate, Date endDate) {
                // Joins both formatted dates with the localized "to" string between them, e.g.
                // begin, then the to text, then end, with no spaces added here.
                return DateFormatUtils.format(beginDate) + getString(R.string.to)+ DateFormatUtils.format(endDate);
            }
        };
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_promotions);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down, which reloads from page 0, and pull-up, which fetches the next
        // page; both go to onRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last visible row requests the next page, the same as pulling up.
                // No second request is made while a next-page request is still loading.
                if (!loadingMore) {
                    loadingData(pageIndex);
                }
            }
        });

    }

    /**
     * 异步加载数据
     *
     * @param pageIndex 页索引
     */
    private void loadingData(final int pageIndex) {
        // Only requests for later pages raise loadingMore; a page-0 reload leaves it unchanged.
        if (pageIndex != 0) {
            loadingMore = true;
        }
        // The task takes the keyword, filters and orders as they are now, so changing them
        // afterwards does not alter a request already started.
        LoadTimePromotionListAsyncTask task = new LoadTimePromotionListAsyncTask(this, pageIndex, mKeyword, mParams, orders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadTimePromotionListAsyncTaskResult, TimePromotion>(this, pageIndex) {

            @Override
            public void callback(List<TimePromotion> promotions, int totalNum) {
                // Page 0 replaces the rows and sets the next page to 1; a later page is appended
                // and the counter grows by one. E.g. first load leaves pageIndex 1, a pull-up
                // loads page 1, then pageIndex becomes 2.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(promotions);
                    // Qualified with PromotionActivity.this because the final pageIndex parameter
                    // shadows the field.
                    PromotionActivity.this.pageIndex = 1;
                } else {
                    adapter.addItems(promotions);
                    PromotionActivity.this.pageIndex++;
                    PromotionActivity.this.loadingMore = false;
                }
                // Ends the pull indicator for both pull-down and pull-up, whichever started the
                // request.
                listView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(promotions)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMsg) {
                // The retry click shows the loading dialog and reloads from page 0 with the
                // current keyword, filters and order.
                loadErrorViewManager.show(errorMsg, new View.OnClickListener() {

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
     * 初始化点击动作
     */
    private void initClick() {
        // All three buttons are dispatched by id in this activity's onClick.
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_end_time, this);
    }

    /**
     * 初始化排序按钮
     */
    private void initOrderButton() {
        // The default sort is end date descending, and the button is drawn checked with the
        // descending arrow to match, so the first load and the button agree.
        orders = LoadTimePromotionListAsyncTask.endDateDescOrders;
        OrderButton obEndTime = (OrderButton) findViewById(R.id.ob_end_time);
        obEndTime.orderSelectOn(R.mipmap.arrow_desc);
        obEndTime.setChecked(true);
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any pending search edit is cancelled before each button action.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_screen://筛选事件
                screenManager.show(LoadTimePromotionFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // A reload happens only when the filter screen returns a result whose
                        // parameters differ from the current ones; otherwise the list is left
                        // alone.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.ob_order://排序事件
                // Created on first use with the clicked button and kept, so later clicks toggle
                // the same order panel.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_end_time:
                // 按结束日期排序
                OrderButton obEndDate = (OrderButton) v;
                // The button's checked state picks the order: checked gives end date descending,
                // unchecked gives ascending. Either way the list reloads from page 0.
                if (obEndDate.isChecked()) {
                    obEndDate.orderSelectOn(R.mipmap.arrow_desc);
                    orders = LoadTimePromotionListAsyncTask.endDateDescOrders;
                } else {
                    obEndDate.orderSelectOn(R.mipmap.arrow_asc);
                    orders = LoadTimePromotionListAsyncTask.endDateAscOrders;
                }
                showLoading();
                loadingData(0);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * 列表点击监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Clears any pending search edit before leaving for the details screen.
            editStatusManager.cancelEdit();
            TimePromotion item = adapter.getItem(position);
            Bundle bundle = new Bundle();
            // With a null row the bundle stays empty, so the details screen still opens but
            // without an "id".
            if (null != item) {
                bundle.putString("id", item.getId());
            }
            PromotionActivity.this.startActivityForResult(PromotionDetailsActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            // A pull-down reload shows no loading dialog; the pull indicator itself is ended by
            // onRefreshComplete in the callback.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            // Same guard as the last-visible listener, so pull-up and scrolling to the end cannot
            // request the same next page twice.
            if (!loadingMore) {
                loadingData(pageIndex);
            }
        }
    };
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key press is reported to the tracing instrumentation first, then handled normally by
		// the base class.
		NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Restart, resume and start are each bracketed by tracing calls around the base lifecycle
		// call.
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
		// Stopping is reported to the application state monitor before the base class stops the
		// activity.
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
