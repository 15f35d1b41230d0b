/*
 * Lists the orders of one customer, whose id and name come from the launching intent, as a paged,
 * pull-to-refresh list with keyword search and a filter screen. The row layout depends on the
 * login: accounts with mgmtApp authorization get the boss layout with the operator name, others
 * get a layout with debt money and an explicit date pattern. loadingData builds a
 * LoadOrderListAsyncTask from customerId, keyWord and mParams with a fixed order-date-descending
 * sort. Page 0 replaces the rows and later pages are appended, while page and loadingNextPage
 * track the next page and a running next-page request. Tapping a row opens its order details.
 */
package ue.ykx.customer;

import android.content.Intent;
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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadCustomerOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 用来显示该客户对应的所有订单
 */
@NBSInstrumented
public class CustomerOrderListActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private CommonAdapter<OrderVo> adapter;
    private PullToRefreshSwipeMenuListView listView;
    private ScreenManager screenManager;
    private FieldFilterParameter[] mParams;
    private LoadErrorViewManager errorViewManager;
    /**
     * Customer whose orders are requested, read from the id extra; every request passes it to the
     * task.
     */
    private String customerId;
    private String keyWord;
    private EditStatusManager editStatusManager;
    //下一次需要加载到页码
    private int page;
    // True while a next-page request is running
    private boolean loadingNextPage;
    //客户名称
    private String customerName;

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        // Tracing starts before super.onCreate, and the create end is recorded only after
        // initViews has started the first load.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceData);
        setContentView(R.layout.activity_order_detail);
        goneOrder();
        screenManager = new ScreenManager(this);
        Intent intent = getIntent();
        // Both extras are read before initViews, because initTitle and the first load use them; a
        // missing or empty name falls back to the plain title.
        customerId = intent.getStringExtra("id");
        customerName = intent.getStringExtra("name");
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void initViews() {
        initTitle();
        showBackKey();//显示返回按键
        findViewById(R.id.iv_msg).setVisibility(View.GONE);
        // Created first in initViews, before the list view and before loadingData(0), because the
        // load callbacks call hide or show on it.
        errorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_order_detail));
        findViewById(R.id.iv_menu).setVisibility(View.GONE);
        //判断账号权限
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            initBossAdapter();
        } else {
            initAdapter();
        }
        initListView();
        initEditText();
        initClick();
        // loadingData does not show progress itself, so each caller that wants it calls
        // showLoading first, as here.
        showLoading();//显示加载中
        loadingData(0);//然后加载
    }

    private void initTitle() {
        if (StringUtils.isNotEmpty(customerName)) {
            setTitle(R.string.title_order_list, customerName);
        } else {
            setTitle(R.string.title_order_list);
        }
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                CustomerOrderListActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Receives listView, so initListView must have run before this method.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    private void initClick() {
        setViewClickListener(R.id.ob_screen, this);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<OrderVo>(this, R.layout.item_order_details_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, OrderVo item) {
                viewHolder.setText(R.id.txt_no, item.getCode());//订单编号
                // This layout formats the order date with an explicit yyyy-MM-dd pattern, while
                // the boss layout uses DateFormatUtils' default format.
                viewHolder.setText(R.id.txt_date, DateFormatUtils.format(item.getOrderDate(), FastDateFormat.getInstance("yyyy-MM-dd")));//下单日期
                viewHolder.setText(R.id.txt_amount, item.getTotalMoney());//订单金额
                viewHolder.setText(R.id.txt_total, ObjectUtils.toString(item.getTotalQty()));//商品总数
                viewHolder.setText(R.id.txt_debt, item.getDebtMoney());//欠款金额
                //对应的状态
                viewHolder.setText(R.id.txt_status, Utils.getOrderStatus(CustomerOrderListActivity.this, item.getStatus()));
                //xml和view的调整
                int padding = ScreenInfo.dpCpx(12);
                // Every row gets the same top and side padding, and only the last row also gets it
                // at the bottom, so rows are one padding step apart and the list ends with one.
                // getCount is read at bind time, so a row that was last keeps its bottom padding
                // until it is bound again after more rows are appended.
                if (position == getCount() - 1) {
                    viewHolder.getConvertView().setPadding(padding, padding, padding, padding);
                } else {
                    viewHolder.getConvertView().setPadding(padding, padding, padding, 0);
                }
            }
        };
    }

    /**
     * boss版adapter
     */
    public void initBossAdapter() {
        adapter = new CommonAdapter<OrderVo>(this, R.layout.item_boss_order_details_list) {

            @Override
            public void convert(int position, ViewHolder viewHolder, OrderVo item) {
                viewHolder.setText(R.id.txt_date, DateFormatUtils.format(item.getOrderDate()));//下单日期
                viewHolder.setText(R.id.txt_no, item.getCode());//订单编号
                viewHolder.setText(R.id.txt_amount, item.getTotalMoney());//订单金额
                viewHolder.setText(R.id.txt_total, ObjectUtils.toString(item.getTotalQty()));//商品总数
                viewHolder.setText(R.id.txt_operator, item.getOperatorName());//经办人
                viewHolder.setText(R.id.txt_status, Utils.getOrderStatus(CustomerOrderListActivity.this, item.getStatus()));//状态
                //xml和view的调整
                viewHolder.setPadding(Common.ITEM_PADDING, getCount());
            }
        };
    }

    public void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order_detail);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * Same paging rule as the customer list: 0 reloads and replaces the rows, any other value is
     * guarded by loadingNextPage and appended. Example: with page at 3, a pull-up calls
     * loadingData(3), and a scroll to the end before the reply arrives returns at once.
     */
    private void loadingData(int page) {
        if (page != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        // The sort is always orderDateDescOrders; unlike mParams and keyWord it never changes on
        // this screen.
        LoadOrderListAsyncTask task = new LoadOrderListAsyncTask(this, page, customerId, keyWord, true, mParams, LoadOrderListAsyncTask.orderDateDescOrders);
        // page inside the callbacks is this method's parameter, so it reflects the request being
        // answered, not the field's current value.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(this, page) {
            @Override
            public void callback(List<OrderVo> orderVoList, int every) {
                if (page == 0) {
                    adapter.notifyDataSetChanged(orderVoList);
                    CustomerOrderListActivity.this.page = 1;
                } else {
                    adapter.addItems(orderVoList);
                    // The field moves on by every, for example from 1 to 2 when every is 1.
                    CustomerOrderListActivity.this.page += every;
                    loadingNextPage = false;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(orderVoList)) {
                    errorViewManager.hide();

                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMsg) {
                // Retry shows the progress indicator and reloads from page 0.
                errorViewManager.show(errorMsg, new View.OnClickListener() {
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

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        //取消编辑的状态
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_screen:
                // Filter fields come from LoadCustomerOrderFieldFilterParameterListAsyncTask; a
                // reload happens only when the confirmed parameters differ from mParams.
                screenManager.show(LoadCustomerOrderFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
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
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 列表item点击事件监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Bundle bundle = new Bundle();
            // The details screen is opened with only the order id; editing state is cancelled
            // after it starts.
            bundle.putString("id", adapter.getItem(position).getId());
            startActivityForResult(OrderDetailsActivity.class, bundle);
            //取消编辑的状态
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 刷新事件监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down always replaces the list from page 0, and pull-up asks for the page held
            // in the field.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This key override and the lifecycle overrides below only report to the NBS agent around
        // the super call and change no screen state.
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

}
