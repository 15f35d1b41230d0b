/*
 * Shows one sale order: a header filled from whichever of three order summaries came in the
 * launching Intent, and a pull-to-refresh list of the order's line items loaded in the background
 * by order id. onCreate builds the views first, then reads the Intent, then starts the load,
 * because refreshView writes into TextViews that findTextViews stores. The loaded items also fill
 * the header's status, remarks and item count. Failures go to LoadErrorViewManager, whose retry
 * reruns the same load. The lifecycle and key overrides wrap the superclass calls with NBS
 * instrumentation calls.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadSaleTotalOrderDetailAsyncTask;
import ue.core.report.asynctask.result.LoadSaleTotalOrderDetailAsyncTaskResult;
import ue.core.report.vo.CustomerOrderVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.core.report.vo.SalemanDetailVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.Utils;

@NBSInstrumented
public class SaleDetailsActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;
    /**
     * Set only by initData from the first Intent extra present; stays null when none is, and
     * loadingData then sends no request.
     */
    private String orderId;
    private TextView statusText;
    private TextView customerNameText;
    private TextView codeText;
    private TextView orderDateText;
    private TextView totalText;
    private PullToRefreshSwipeMenuListView listView;
    private TextView remarksText;
    private TextView entryNumText;
    private TextView allSaleroomText;

    /**
     * Built in createAdapter before initListView, which hands it to setAdapter.
     */
    private CommonAdapter<SaleTotalOrderDetailVo> adapter;
    private LoadErrorViewManager loadErrorViewManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start and end tracing calls bracket the whole creation, including the start of the
        // first load request.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_details);
        // Must run before initData, because the refreshView overloads write into the TextViews
        // looked up here.
        initViews();
        initData();
        // The loading indicator is dismissed in both ways loadingData can end: the early return
        // for a null orderId, or the end of the async callback.
        showLoading();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        Intent intent = getIntent();
        SaleTotalOrderVo saleTotalOrderVo = (SaleTotalOrderVo) intent.getSerializableExtra("sale_total_order");
        CustomerOrderVo customerOrderVo = (CustomerOrderVo) intent.getSerializableExtra("customer_order");
        SalemanDetailVo salemanDetailVo = (SalemanDetailVo) intent.getSerializableExtra("saleman_detail");
        // Extras are checked in fixed order: sale_total_order, then customer_order, then
        // saleman_detail. The first non-null one supplies both the order id and the header, and
        // any later ones are ignored. With none present, orderId stays null and the header keeps
        // its layout text.
        if (saleTotalOrderVo != null) {
            this.orderId = saleTotalOrderVo.getId();
            refreshView(saleTotalOrderVo);
        } else if (customerOrderVo != null) {
            this.orderId = customerOrderVo.getOrderId();
            refreshView(customerOrderVo);
        } else if (salemanDetailVo != null) {
            this.orderId = salemanDetailVo.getOrderId();
            refreshView(salemanDetailVo);
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setTitle(R.string.sale_details);
        showBackKey();
        // createAdapter comes before initListView so that setAdapter there receives a built
        // adapter.
        createAdapter();
        initListView();
        findTextViews();
        // Created last because it needs the listView assigned in initListView.
        this.loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void findTextViews() {
        statusText = (TextView) findViewById(R.id.txt_status);                                              // 头部状态
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);                                 // 头部客户名称
        codeText = (TextView) findViewById(R.id.txt_no);                                                    // 头部单号
        orderDateText = (TextView) findViewById(R.id.txt_orders_date);                                      // 头部日期
        remarksText = (TextView) findViewById(R.id.txt_remarks);                                            // 头部备注
        entryNumText = (TextView) findViewById(R.id.txt_entry_num);                                         // 头部条目数字
        totalText = (TextView) findViewById(R.id.txt_total);                                                // 头部数量合计
        allSaleroomText = (TextView) findViewById(R.id.txt_all_saleroom);                                   // 底部合计：销售额
    }

    /**
     * 创建适配器
     */
    private void createAdapter() {
        adapter = new CommonAdapter<SaleTotalOrderDetailVo>(this, R.layout.item_sale_details) {
            @Override
            public void convert(int position, ViewHolder holder, SaleTotalOrderDetailVo saleTotalOrderDetailVo) {
                // Each bind starts from the default goods icon, and then the item's own image is
                // requested for the same view.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                LogUtils.i("imageurl---",saleTotalOrderDetailVo.getHeaderImageUrl()+"--"+saleTotalOrderDetailVo.getName());
                holder.setImageUrl(R.id.iv_icon, saleTotalOrderDetailVo.getHeaderImage(),saleTotalOrderDetailVo.getName());
                holder.setText(R.id.txt_name, saleTotalOrderDetailVo.getName());
                holder.setText(R.id.txt_qty, saleTotalOrderDetailVo.getSaleQty());
                holder.setText(R.id.txt_saleroom, saleTotalOrderDetailVo.getMoney());
                holder.setText(R.id.txt_sale_price, saleTotalOrderDetailVo.getSalePrice());
            }
        };
    }

    /**
     * 初始化listview
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_sale_details);

        // The header is inflated with no parent and added before setAdapter. It sits above the
        // data rows, so the positions passed to convert still count only the data items.
        View headerView = View.inflate(this, R.layout.header_sale_details, null);
        listView.addHeaderView(headerView);

        listView.setShowBackTop(true);
        // Only pulling down from the top triggers a refresh. It reruns loadingData with the same
        // orderId, and the callback ends the refresh with onRefreshComplete.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                loadingData();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 加载数据详情
     */
    private void loadingData() {
        if (orderId == null) {
            dismissLoading();
            return;
        }
        LoadSaleTotalOrderDetailAsyncTask asyncTask = new LoadSaleTotalOrderDetailAsyncTask(this, orderId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleTotalOrderDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSaleTotalOrderDetailAsyncTaskResult result) {
                // There are three outcomes: null result, non-success status, and success. Each one
                // then falls through to onRefreshComplete and dismissLoading below.
                if(result != null) {
                    // Non-success results are handed to AsyncTaskUtils.handleMessage with
                    // Common.LOAD, and its loadError callback shows the error view with the given
                    // reason.
                    if(result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(SaleDetailsActivity.this, result, Common.LOAD,new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String reason) {
                                showLoadError(reason);
                            }
                        });
                    } else {
                        List<SaleTotalOrderDetailVo> list = result.getSaleTotalOrderDetailVo();
                        // An empty or null list leaves the adapter rows and the header status,
                        // remarks and count as they were, but the error view is still hidden.
                        // Status and remarks come from the first item only. The count is the
                        // number of rows, not a quantity sum, so three items show "3".
                        if(CollectionUtils.isNotEmpty(list)) {
                            adapter.notifyDataSetChanged(list);
                            SaleTotalOrderDetailVo first = list.get(0);
                            statusText.setText(Utils.getOrderStatus(SaleDetailsActivity.this, first.getStatus()));
                            remarksText.setText(ObjectUtils.toString(first.getRemark()));
                            entryNumText.setText(list.size() + "");
                        }
                        loadErrorViewManager.hide();
                    }
                } else {
                    // A null result still gets a message, built by getMessageString with
                    // loading_fail as the fallback string resource.
                    showLoadError(AsyncTaskUtils.getMessageString(SaleDetailsActivity.this, result, R.string.loading_fail));
                }
                // Reached on every branch, so both the pull animation and the loading indicator
                // stop whatever the result.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Each retry click shows the loading indicator again and calls loadingData, which
            // creates and executes a new async task.
            public void showLoadError(String reason) {
                loadErrorViewManager.show(reason, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // 刷新
                        showLoading();
                        loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * 刷新头部视图
     */
    public void refreshView(SaleTotalOrderVo data) {
        customerNameText.setText(ObjectUtils.toString(data.getCustomerName()));
        codeText.setText(ObjectUtils.toString(data.getCode()));
        orderDateText.setText(data.getOrderDate());
        totalText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(data.getTotalQty()));
        allSaleroomText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(data.getReceivableMoney()));
    }

    /**
     * Fills the same five header fields from a customer order, with the same formatting as the
     * overload above.
     */
    public void refreshView(CustomerOrderVo data) {
        customerNameText.setText(ObjectUtils.toString(data.getCustomerName()));
        codeText.setText(ObjectUtils.toString(data.getCode()));
        orderDateText.setText(data.getOrderDate());
        totalText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(data.getTotalQty()));
        allSaleroomText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(data.getReceivableMoney()));
    }

    /**
     * Fills the same five header fields from a salesman detail, with the same formatting as the
     * other two overloads.
     */
    public void refreshView(SalemanDetailVo data) {
        customerNameText.setText(ObjectUtils.toString(data.getCustomerName()));
        codeText.setText(ObjectUtils.toString(data.getCode()));
        orderDateText.setText(data.getOrderDate());
        totalText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(data.getTotalQty()));
        allSaleroomText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(data.getReceivableMoney()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key press is reported to the instrumentation before the default handling decides
        // the return value.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Begin and end restart calls bracket super.onRestart so the instrumentation records it.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Begin and end resume calls bracket super.onResume so the instrumentation records it.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The state monitor is told the activity started before super.onStart runs, and the end
        // call follows it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The activity is reported stopped to the state monitor before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
