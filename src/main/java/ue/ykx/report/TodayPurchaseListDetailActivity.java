/*
 * Shows one purchase order's details: a header of order fields and a tabbed, pull-to-refresh list
 * of goods, gifts, payments or stock-in records. onCreate reads the order id from the intent and
 * builds views and adapters. loadingData then starts an async task whose result carries the order
 * and four lists. The callback stores the order in purchaseOrder, fills the header through
 * refreshView and binds only the list named by listType, swapping in that tab's adapter. Tab
 * clicks, pull-to-refresh and the error view's retry all call loadingData(0) again, so each tab
 * switch refetches the whole order.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadTodayPurchaseListDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadTodayPurchaseListDetailAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.vo.PurchaseOrders;
import ue.core.report.vo.PurchaseOrdersVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 进货单详情
 *
 */
@NBSInstrumented
public class TodayPurchaseListDetailActivity extends BaseActivity implements
        View.OnClickListener{

    /**
     * Assigned by the load callback from each successful result. The header reads it, and so does
     * the payment list's date column. The callback assigns it before attaching any adapter, so it
     * is set whenever payment rows render.
     */
    private PurchaseOrdersVo purchaseOrder; // 采购单
    /**
     * Read once from the "purchase_order_id" intent extra in onCreate and passed unchanged to
     * every load task.
     */
    private String purchaseOrderId; // 采购单Id
    private TextView supplierNameText; // 供应商
    private TextView orderCodeText; // 订单编号
    private TextView statusText; // 状态
    private TextView orderDateText; // 订单日期
    private TextView deliveryDateText; // 送货日期
    private TextView sumOfMoneyText; // 总金额
    private TextView arrivalAmountText; // 到货金额
    private TextView amountNotArrivedText; // 未到货金额
    private TextView paymentText; // 付款
    private TextView purchaserText; // 采购人
    private TextView handlersText; // 经手人
    private TextView remarkText; // 备注
    private TextView goodsTab; // 货品
    private TextView giftTab; // 赠品
    private TextView prepayTab; // 已付款
    private TextView storageTab; // 已入库
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    private CommonAdapter<PurchaseOrders> goodsAdapter;
    private CommonAdapter<PurchaseOrders> giftAdapter;
    private CommonAdapter<PurchaseOrders> paymentAdapter;
    private CommonAdapter<PurchaseOrders> purchaseInAdapter;
    /**
     * Chooses which of the result's lists is shown: "nonGift", "gift", "payment" or "purchaseIn",
     * set by onClick before each reload. Starts as "nonGift" to match the goods tab highlighted in
     * initViews.
     */
    private String listType = "nonGift";
    /**
     * When true, goods and gift rows show the goods code instead of the barcode. Read from the
     * "user" preferences in onCreate, before any row can be drawn.
     */
    private boolean showGoodsCode;
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured, and
        // activityCreateEndIns at the end of the method closes it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_purchase_list_detail);
        // The layout's update and print buttons are hidden on this screen.
        findViewById(R.id.iv_update).setVisibility(View.GONE);
        findViewById(R.id.iv_print).setVisibility(View.GONE);
        showGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);

        //得到今日进货的Id
        purchaseOrderId = getIntent().getStringExtra("purchase_order_id");

        initView();

        // First load for the default goods tab. The page index is 0 here, as at every call site in
        // this class.
        loadingData(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化视图
     */
    private void initView() {

        setTitle(R.string.purchase_order_details);
        showBackKey();
        // Adapters are built before the list and views, and the list must exist before the error
        // manager below is created.
        initAdapters();
        initListView();
        initViews();
        initClick();
        // Created last because it wraps listView, which initListView assigns above. The load
        // callback uses it to show or hide the error view over the list.
        loadErrorViewManager = new LoadErrorViewManager(this,
                listView);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        supplierNameText = (TextView) findViewById(R.id.txt_supplier_name);
        orderCodeText = (TextView) findViewById(R.id.txt_order_code);
        statusText = (TextView) findViewById(R.id.txt_status);
        orderDateText = (TextView) findViewById(R.id.txt_order_date);
        deliveryDateText = (TextView) findViewById(R.id.txt_delivery_date);
        sumOfMoneyText = (TextView) findViewById(R.id.txt_sum_of_money);
        arrivalAmountText = (TextView) findViewById(R.id.txt_arrival_amount);
        amountNotArrivedText = (TextView) findViewById(R.id.txt_amount_not_arrived);
        paymentText = (TextView) findViewById(R.id.txt_payment);
        purchaserText = (TextView) findViewById(R.id.txt_purchaser);
        handlersText = (TextView) findViewById(R.id.txt_handlers);
        remarkText = (TextView) findViewById(R.id.txt_remark);
        goodsTab = (TextView) findViewById(R.id.tv_goods);
        giftTab = (TextView) findViewById(R.id.tv_gift);
        prepayTab = (TextView) findViewById(R.id.tv_prepay);
        storageTab = (TextView) findViewById(R.id.tv_storage);

        // 默认选择货品标签
        goodsTab.setTextColor(getColorValue(R.color.num_text));
        // Highlights the goods tab directly without calling selectTab, so the other three tabs
        // keep the styling from the layout until the first tab click.
        goodsTab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * 标签选择事件
     *
     * @param selectTab 被选中的标签
     */
    private void selectTab(TextView selectTab) {
        // Resets all four tabs to gray text and the plain background, then highlights the given
        // tab. Only one tab ends up highlighted, whichever was active before.
        goodsTab.setTextColor(getColorValue(R.color.gray_text));
        giftTab.setTextColor(getColorValue(R.color.gray_text));
        prepayTab.setTextColor(getColorValue(R.color.gray_text));
        storageTab.setTextColor(getColorValue(R.color.gray_text));
        goodsTab.setBackgroundResource(R.color.normality_color);
        giftTab.setBackgroundResource(R.color.normality_color);
        prepayTab.setBackgroundResource(R.color.normality_color);
        storageTab.setBackgroundResource(R.color.normality_color);
        selectTab.setTextColor(getColorValue(R.color.num_text));
        selectTab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * 初始化每个标签的adapter
     */
    private void initAdapters() {
        //商品
        goodsAdapter = new CommonAdapter<PurchaseOrders>(this,
                R.layout.item_purchase_details_goods) {
            // Goods row: name, display code, spec, ordered quantity with unit and price, plus the
            // received quantity and received money.
            @Override
            public void convert(int pos, ViewHolder holder,
                                PurchaseOrders purchaseOrders) {

                holder.setText(R.id.txt_name, purchaseOrders.getGoodsName());

                // The display code is the barcode when it is non-empty, otherwise the goods code,
                // and showGoodsCode forces the goods code either way. Example: barcode "" and code
                // "G01" give "G01".
                String goodsBarcode = null;
                if (StringUtils.isNotEmpty(purchaseOrders.getGoodsBarcode())) {
                    goodsBarcode = purchaseOrders.getGoodsBarcode();
                }

                if (StringUtils.isEmpty(goodsBarcode)) {
                    goodsBarcode = purchaseOrders.getGoodsCode();
                }

                if (showGoodsCode) {
                    goodsBarcode = purchaseOrders.getGoodsCode();
                }
                holder.setText(R.id.txt_barcode, goodsBarcode);
                // The spec gets a leading slash only when a code is shown before it and the spec
                // is non-empty. Code "G01" with spec "500ml" gives "/500ml", an empty code gives
                // "500ml", and an empty spec gives "".
                String spec = StringUtils.isNotEmpty(goodsBarcode) && StringUtils.isNotEmpty(purchaseOrders.getGoodsSpec()) ? "/" + purchaseOrders.getGoodsSpec() : StringUtils.isEmpty(purchaseOrders.getGoodsSpec()) ? "" : purchaseOrders.getGoodsSpec();
                holder.setText(R.id.txt_spec, spec);
                holder.setText(R.id.tv_qty, R.string.recent_order_quantity_colon);
                // The ordered quantity is formatted as an integer and the order unit is appended,
                // so 12 and "box" show as "12box".
                holder.setText(
                        R.id.txt_qty,
                        NumberFormatUtils.formatToInteger(purchaseOrders.getPurchaseOrderQty()) + purchaseOrders.getPurchaseOrderUnit());
                holder.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                holder.setPrice(R.id.txt_sale_price, purchaseOrders.getPurchaseOrderPrice());
                holder.setTextColor(R.id.txt_sale_price, getColorValue(R.color.hint_text));
                // The received quantity uses the stock-in unit rather than the order unit. The
                // received money is formatted to two decimals.
                holder.setText(
                        R.id.txt_inventory_quantity,
                        NumberFormatUtils.formatToInteger(purchaseOrders.getInQty()) + purchaseOrders.getInUnit());
                holder.setText(R.id.txt_inventory_money, NumberFormatUtils.formatToDecimal(purchaseOrders.getInMoney(), 2));
            }
        };

        //赠品
        giftAdapter = new CommonAdapter<PurchaseOrders>(this,
                R.layout.item_purchase_details_gift) {
            // The gift row repeats the goods row's name, code, spec, quantity and price logic. It
            // also adds the outstanding quantity and a remark.
            @Override
            public void convert(int pos, ViewHolder holder,
                                PurchaseOrders purchaseOrders) {

                holder.setText(R.id.txt_name, purchaseOrders.getGoodsName());

                String goodsBarcode = null;
                if (StringUtils.isNotEmpty(purchaseOrders.getGoodsBarcode())) {
                    goodsBarcode = purchaseOrders.getGoodsBarcode();
                }

                if (StringUtils.isEmpty(goodsBarcode)) {
                    goodsBarcode = purchaseOrders.getGoodsCode();
                }

                if (showGoodsCode) {
                    goodsBarcode = purchaseOrders.getGoodsCode();
                }

                holder.setText(R.id.txt_barcode, goodsBarcode);

                String spec = StringUtils.isNotEmpty(goodsBarcode) && StringUtils.isNotEmpty(purchaseOrders.getGoodsSpec()) ? "/" + purchaseOrders.getGoodsSpec() : StringUtils.isEmpty(purchaseOrders.getGoodsSpec()) ? "" : purchaseOrders.getGoodsSpec();
                holder.setText(R.id.txt_spec, spec);
                holder.setText(R.id.tv_qty, R.string.recent_order_quantity_colon);
                holder.setText(
                        R.id.txt_qty,
                        NumberFormatUtils.formatToInteger(purchaseOrders.getPurchaseOrderQty()) + purchaseOrders.getPurchaseOrderUnit());
                holder.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                holder.setPrice(R.id.txt_sale_price, purchaseOrders.getPurchaseOrderPrice());
                holder.setTextColor(R.id.txt_sale_price, getColorValue(R.color.hint_text));
                holder.setText(
                        R.id.txt_inventory_quantity,
                        NumberFormatUtils.formatToInteger(purchaseOrders.getInQty()) + purchaseOrders.getInUnit());
                // The outstanding quantity is qty minus inQty, written with the stock-in unit. For
                // example, qty 10 and inQty 4 show "6" followed by that unit.
                holder.setText(
                        R.id.txt_amount_not_arrived_num,
                        NumberFormatUtils.formatToInteger(NumberUtils.subtract(purchaseOrders.getQty(), purchaseOrders.getInQty())) + purchaseOrders.getInUnit());
                // A null remark is written as "", so the remarks field is set on every bind.
                if (purchaseOrders.getRemark() != null) {
                    holder.setText(R.id.txt_remarks, purchaseOrders.getRemark());
                } else {
                    holder.setText(R.id.txt_remarks, "");
                }

            }
        };

        //已付款
        paymentAdapter = new CommonAdapter<PurchaseOrders>(this,
                R.layout.item_purchase_details_payment) {
            @Override
            public void convert(int pos, ViewHolder holder,
                                PurchaseOrders purchaseOrders) {
                holder.setText(R.id.txt_operator_name,
                        purchaseOrders.getOperatorName());
                // The date comes from purchaseOrder, the order loaded by the callback, not from
                // the payment row itself.
                holder.setText(
                        R.id.txt_date,
                        DateFormatUtils.format(
                                purchaseOrder.getPurchaseOrderDate(),
                                DateFormatUtils.yyyyMmDd));

                // A "created" status shows as a new payment, and any other non-null status as
                // completed. A null status skips setting the label.
                if (purchaseOrders.getStatus() != null) {
                    //created状态:新付款, 其他:已完成
                    if ("created".equals(purchaseOrders.getStatus().toString())) {
                        holder.setText(R.id.txt_status, "[新付款]");
                    } else {
                        holder.setText(R.id.txt_status, "[已完成]");
                    }
                }
                holder.setText(R.id.txt_no, purchaseOrders.getCode());
                holder.setText(R.id.txt_amount_actually_paid,
                        NumberFormatUtils.formatToDecimal(purchaseOrders.getPayMoney(), 2));
                holder.setText(R.id.txt_balance,
                        NumberFormatUtils.formatToDecimal(purchaseOrders.getBalance(), 2));
                holder.setText(R.id.txt_remarks, purchaseOrders.getRemark());
            }
        };

        //已入库
        purchaseInAdapter = new CommonAdapter<PurchaseOrders>(this, R.layout.item_purchase_details_purchase_in) {
            @Override
            public void convert(int pos, ViewHolder holder, PurchaseOrders purchaseOrders) {
                holder.setText(R.id.txt_operator_name, purchaseOrders.getOperatorName());//操作人
                holder.setText(R.id.txt_date, DateFormatUtils.format(purchaseOrders.getInDate(), DateFormatUtils.yyyyMmDd));//入库日期
                // Three stock-in statuses have labels: created, finished and approved. Any other
                // value, or null, sets no status label.
                if (purchaseOrders.getStatus() != null) {
                    //created状态:新建, finished状态:完成, approved状态:审批
                    if ("created".equals(purchaseOrders.getStatus().toString())) {
                        holder.setText(R.id.txt_status, "[新建]");
                    } else if ("finished".equals(purchaseOrders.getStatus().toString())) {
                        holder.setText(R.id.txt_status, "[完成]");
                    } else if ("approved".equals(purchaseOrders.getStatus().toString())) {
                        holder.setText(R.id.txt_status, "[审批]");
                    }
                }
                holder.setText(R.id.txt_no, purchaseOrders.getCode());//单号,
                holder.setText(R.id.txt_warehouse, purchaseOrders.getWarehouse());//仓库
                // The total piece count is an integer. The paid, total and debt amounts are
                // formatted to two decimals.
                holder.setText(R.id.txt_total_number, NumberFormatUtils.formatToInteger(purchaseOrders.getTotalQty()));//合计件数
                holder.setText(R.id.txt_total_payment, NumberFormatUtils.formatToDecimal(purchaseOrders.getPaidMoney(), 2));//现付
                holder.setText(R.id.txt_sum_of_money, NumberFormatUtils.formatToDecimal(purchaseOrders.getTotalMoney(), 2));//合计金额
                holder.setText(R.id.txt_arrears, NumberFormatUtils.formatToDecimal(purchaseOrders.getDebtMoney(), 2));//欠款
                holder.setText(R.id.txt_remarks, purchaseOrders.getRemark());//备注
            }
        };
    }

    /**
     * 初始化 今日进货的 listView
     */
    private void initListView() {
        // A header layout is added above the rows, and the list uses the refresh and item-click
        // listeners defined as fields below.
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_today_purchase_details);
        View headerView = View.inflate(this, R.layout.header_toady_purchase_details, null);
        listView.addHeaderView(headerView);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        // PULL_FROM_START allows only the pull-down refresh gesture, which reloads rather than
        // appending pages.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(onRefreshListener);
    }

    /**
     * 添加事件
     */
    private void initClick() {
        // All four tabs use this activity as listener and are handled in onClick.
        setViewClickListener(R.id.tv_goods, this);
        setViewClickListener(R.id.tv_gift, this);
        setViewClickListener(R.id.tv_prepay, this);
        setViewClickListener(R.id.tv_storage, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each case sets listType, highlights its tab and reloads the whole order. listType must
        // be set before loadingData, because the callback reads it only when the result arrives.
        switch (v.getId()) {
            case R.id.tv_goods:
                //商品
                listType = "nonGift";
                selectTab(goodsTab);
                loadingData(0);
                break;

            case R.id.tv_gift:
                //赠品
                listType = "gift";
                selectTab(giftTab);
                loadingData(0);
                break;

            case R.id.tv_prepay:
                //已付款
                listType = "payment";
                selectTab(prepayTab);
                loadingData(0);
                break;

            case R.id.tv_storage:
                //已入库
                listType = "purchaseIn";
                selectTab(storageTab);
                loadingData(0);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 加载数据
     */
    private void loadingData(int pageIndex) {
        // The loading indicator shown here is dismissed at the end of the callback, which runs
        // that step on every outcome.
        showLoading();
        // The task gets the order id and page index. Its result exposes the order plus gift,
        // nonGift, payment and purchaseIn lists, and the callback binds one of them.
        LoadTodayPurchaseListDetailAsyncTask task = new LoadTodayPurchaseListDetailAsyncTask(this, purchaseOrderId, pageIndex);
        task.setAsyncTaskCallback(taskCallback);
        task.execute();
    }

    /**
     * 异步任务执行后的操作
     */
    private AsyncTaskCallback<LoadTodayPurchaseListDetailAsyncTaskResult> taskCallback = new AsyncTaskCallback<LoadTodayPurchaseListDetailAsyncTaskResult>() {
        @Override
        public void action(LoadTodayPurchaseListDetailAsyncTaskResult result) {
            // The callback has three outcomes: a null result, a non-success status, or success.
            // Success still needs a non-null order before anything is bound.
            if (result != null) {
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    purchaseOrder = result.getPurchaseOrder();
                    // A successful status with a null order is treated as a failure and shows the
                    // error view, with loading_fail as the fallback message.
                    if (purchaseOrder != null) {
                        refreshView();
                        List<PurchaseOrders> gift = result.getGift();
                        List<PurchaseOrders> nonGift = result.getNonGift();
                        List<PurchaseOrders> paymentList = result.getPaymentList();
                        List<PurchaseOrders> purchaseIn = result.getPurchaseIn();

                        // Only the list for the current listType is bound. setAdapter swaps the
                        // adapter on every load, and the data arrives through
                        // notifyDataSetChanged. Any value other than the first three falls through
                        // to the stock-in branch.
                        if (listType.equals("nonGift")) {//商品
                            listView.setAdapter(goodsAdapter);
                            goodsAdapter.notifyDataSetChanged(nonGift);
                        } else if (listType.equals("gift")) {//赠品
                            listView.setAdapter(giftAdapter);
                            giftAdapter.notifyDataSetChanged(gift);
                        } else if (listType.equals("payment")) {//已付款
                            listView.setAdapter(paymentAdapter);
                            paymentAdapter.notifyDataSetChanged(paymentList);
                        } else {//已入库
                            listView.setAdapter(purchaseInAdapter);
                            purchaseInAdapter.notifyDataSetChanged(purchaseIn);
                        }
                        // Hides an error view left over from an earlier failed load.
                        loadErrorViewManager.hide();
                    } else {
                        showLoadError(AsyncTaskUtils.getMessageString(TodayPurchaseListDetailActivity.this,
                                result, R.string.loading_fail));
                    }
                } else {
                    // Non-success statuses go through AsyncTaskUtils.handleMessage with
                    // Common.LOAD. Its error callback puts the message into the error view.
                    AsyncTaskUtils.handleMessage(TodayPurchaseListDetailActivity.this, result, Common.LOAD,
                            new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMsg) {
                                    showLoadError(errorMsg);
                                }
                            });
                }
            } else {
                // A null result produces both a long toast and the error view, each built with
                // loading_fail as the fallback message.
                ToastUtils.showLong(AsyncTaskUtils.getMessageString(TodayPurchaseListDetailActivity.this, result, R.string.loading_fail));
                showLoadError(AsyncTaskUtils.getMessageString(TodayPurchaseListDetailActivity.this,
                        result, R.string.loading_fail));
            }
            // These two calls run on every path, so the pull-to-refresh indicator stops and the
            // loading shown by loadingData goes away.
            listView.onRefreshComplete();
            dismissLoading();
        }

        /**
         * 显示加载错误时的信息和图标
         *
         * @param errorMsg 错误信息
         */
        private void showLoadError(String errorMsg) {
            // The retry button reloads with page index 0 and the current listType, so the same tab
            // is requested again.
            loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadingData(0);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    };

    //加载数据
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull-down refresh reloads the whole order for whichever tab is active.
            loadingData(0);
        }
    };

    //item点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The click is reported to NBS instrumentation and nothing else happens.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 使用今日进货的结果
     */
    private void refreshView() {
        // Falls back to an empty PurchaseOrdersVo so the setText calls below have an object to
        // read from.
        if (purchaseOrder == null) {
            purchaseOrder = new PurchaseOrdersVo();
        }
        supplierNameText.setText(purchaseOrder.getSupplierName());
        orderCodeText.setText(purchaseOrder.getCode());
        orderDateText.setText(DateFormatUtils.format(purchaseOrder.getPurchaseOrderDate(), DateFormatUtils.yyyyMmDd));
        // The status is mapped to text through Utils.getTodayPurchaseStatus. Dates use the
        // yyyyMmDd format, and amounts are formatted to two decimals.
        statusText.setText(Utils.getTodayPurchaseStatus(this, purchaseOrder.getStatus()));
        deliveryDateText.setText(DateFormatUtils.format(purchaseOrder.getArrivalDate(), DateFormatUtils.yyyyMmDd));
        sumOfMoneyText.setText(NumberFormatUtils.formatToDecimal(purchaseOrder.getTotalMoney(), 2));
        arrivalAmountText.setText(NumberFormatUtils.formatToDecimal(purchaseOrder.getArrivalMoney(), 2));
        amountNotArrivedText.setText(NumberFormatUtils.formatToDecimal(purchaseOrder.getUnArrivalMoney(), 2));
        paymentText.setText(NumberFormatUtils.formatToDecimal(purchaseOrder.getTotalPayMoney(), 2));
        purchaserText.setText(purchaseOrder.getOperatorName());
        handlersText.setText(purchaseOrder.getCreator());
        remarkText.setText(purchaseOrder.getRemark());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are reported to NBS before the default handling decides the return value.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override wraps its super call with NBS begin and end calls, so the timing
        // covers the framework's work.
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
        // Start and stop are also reported to NBSApplicationStateMonitor, which is given the class
        // name before the super call.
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
