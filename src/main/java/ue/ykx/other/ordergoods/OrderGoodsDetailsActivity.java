/*
 * Shows the details of one order-placing record: a header with the customer, code, date and money
 * totals, above a list that shows either its ordered goods, its pre-receipts or its delivery
 * orders. onCreate reads the record id, builds three adapters and the header, then loadingData
 * runs an async task whose callback stores the record and all three lists, fills the header
 * through refreshView and attaches the adapter picked by dataType. Tab clicks change dataType and
 * reload. Pulling down, retrying after an error, and any successful return from a started screen
 * also reload. Row clicks open a goods info dialog, the pre-receipt editor or the order details
 * screen, depending on the current tab.
 */
package ue.ykx.other.ordergoods;

import android.app.Activity;
import android.content.Intent;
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

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadOrderPlacingDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderPlacingDetailAsyncTaskResult;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderPlacingReceipt;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.Utils;

/**
 * 单据订货详情
 */
@NBSInstrumented
public class OrderGoodsDetailsActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Id of the record to show, read from the "id" intent extra; every load passes it to the task.
     */
    private String orderId;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<OrderPlacingGoodsDtlVo> goodsAdapter;
    private CommonAdapter<OrderPlacingReceipt> preReceiptAdapter;
    private CommonAdapter<OrderPlacingOrder> deliverAdapter;
    private LoadErrorViewManager loadErrorManager;
    /**
     * Selects the shown list and must be exactly "goodsData", "preReceiptData" or "deliverData";
     * the load callback, tab clicks and row clicks all branch on these strings, so a new tab needs
     * a case in each place.
     */
    private String dataType = "goodsData";
    /**
     * Lists from the latest successful load; each load replaces all three whichever tab is active,
     * so a tab switch always shows freshly loaded rows.
     */
    private List<OrderPlacingGoodsDtlVo> goodsDetails;
    private List<OrderPlacingReceipt> preReceipts;
    private List<OrderPlacingOrder> deliverOrders;
    /**
     * Header record from the last load; null until a load succeeds, and read by pre-receipt row
     * clicks and the update button.
     */
    private OrderPlacingVo orderPlacing;
    /**
     * Read once in onCreate; when true the code column shows the goods code instead of any
     * barcode.
     */
    private boolean firstShowGoodsCode;//优先显示商品编号

    //header
    private TextView customerNameText;//客户名称
    private TextView orderCodeText;//订货单号
    private TextView orderDateText;//订单日期
    private TextView thisOrderMoneyText;//本单订货金额
    private TextView goodsMoneyText;//订货商品金额
    private TextView receiptMoneyText;//累计预收款
    private TextView deliverMoneyText;//累计发货金额
    private TextView notUsedMoneyText;//未使用金额
    private TextView goodsBrandNameText;//商品品牌
    private TextView remarkText;//备注

    /**
     * Tab labels; bindViews styles the goods tab as selected to match the initial dataType, and
     * selectTab restyles them on each switch.
     */
    private TextView goodsTab;//商品列表
    private TextView preReceiptTab;//预收列表
    private TextView deliverTab;//配送单列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_details);
        // Read from the "user" preference store, defaulting to false, so barcodes show unless the
        // user turned this on.
        firstShowGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        orderId = getIntent().getStringExtra("id");
        // The update button starts hidden and is shown only by a successful load that finds no
        // delivery orders, so it cannot be clicked before orderPlacing is set.
        findViewById(R.id.iv_update).setVisibility(View.GONE);
        initView();
        // The loading indicator is dismissed at the end of the load callback, whether the load
        // succeeded or failed.
        showLoading();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        findViewById(R.id.iv_print).setVisibility(View.GONE);
        setTitle(R.string.title_pre_order_goods_order_details);
        showBackKey();
        initAdapters();
        initListView();
        bindViews();
        initClick();
        // Created last because it wraps the list view, which initListView must already have looked
        // up.
        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    private void initAdapters() {
        // Goods rows show an image, the name, a code column, the spec, the quantity and either the
        // price or a gift tag.
        goodsAdapter = new CommonAdapter<OrderPlacingGoodsDtlVo>(this, R.layout.item_order_details) {
            @Override
            public void convert(int position, ViewHolder holder, OrderPlacingGoodsDtlVo vo) {
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_load_image_default);
                holder.setImageUrl(R.id.iv_icon, vo.getHeaderImageUrl(), vo.getId());
                holder.setText(R.id.txt_name, vo.getGoodsName());
                /**设置条形码*/
                String barcode = null;
                if (StringUtils.isNotEmpty(vo.getLuBarcode())) {
                    barcode = vo.getLuBarcode();
                } else if (StringUtils.isNotEmpty(vo.getMidBarcode())) {
                    barcode = vo.getMidBarcode();
                } else {
                    barcode = vo.getBarcode();
                }
                if (StringUtils.isEmpty(barcode)) {
                    barcode = vo.getGoodsCode();
                }
                if (firstShowGoodsCode) {
                    barcode = vo.getGoodsCode();
                }
                holder.setText(R.id.txt_barcode, barcode);
                /*设置规格**/
                holder.setText(R.id.txt_spec, StringUtils.isNotEmpty(barcode) && StringUtils.isNotEmpty(vo.getSpec()) ? "/" + vo.getSpec() : StringUtils.isEmpty(vo.getSpec()) ? "" : vo.getSpec());
                //加上数量前面的文字
                holder.setText(R.id.tv_qty, R.string.order_goods_num_colons);
                holder.setText(R.id.txt_qty, OrderUtils.getNumText(vo));
                if (vo != null) {
                    holder.setPrice(R.id.txt_sale_price, vo.getPrice());
                }
                // Gift lines hide the price label and show the gift tag in the highlight color;
                // the color is set in both branches because row views are reused between items.
                if (vo.getGift() != null && vo.getGift()) {
                    holder.setVisibility(R.id.tv_sale_price, View.GONE);
                    holder.setText(R.id.txt_sale_price, R.string.gift_tag);
                    holder.setTextColor(R.id.txt_sale_price, OrderGoodsDetailsActivity.this.getColorValue(R.color.num_text));
                } else {
                    holder.setVisibility(R.id.tv_sale_price, View.VISIBLE);
                    holder.setPrice(R.id.txt_sale_price, vo.getPrice());
                    holder.setTextColor(R.id.txt_sale_price, OrderGoodsDetailsActivity.this.getColorValue(R.color.hint_text));
                }
            }
        };
        preReceiptAdapter = new CommonAdapter<OrderPlacingReceipt>(this, R.layout.item_order_goods_pre_receipt_list) {
            @Override
            public void convert(int i, ViewHolder holder, OrderPlacingReceipt orderPlacingReceipt) {
                holder.setText(R.id.txt_receipts_person, orderPlacingReceipt.getOperatorName());
                holder.setDate(R.id.txt_date, orderPlacingReceipt.getPreReceiptDate());
                holder.setText(R.id.txt_code, ObjectUtils.toString(orderPlacingReceipt.getCode()));
                holder.setText(R.id.txt_pre_receipt_money, NumberFormatUtils.formatToGroupDecimal(orderPlacingReceipt.getPreReceiptMoney()));
                holder.setText(R.id.txt_surplus_money, NumberFormatUtils.formatToGroupDecimal(orderPlacingReceipt.getBalance()));
                // The deducted amount is derived as pre-receipt money minus remaining balance,
                // e.g. 1,000 received with 400 left shows 600 deducted.
                holder.setText(R.id.txt_sum_deduction_money, NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(orderPlacingReceipt.getPreReceiptMoney(), orderPlacingReceipt.getBalance())));
            }
        };

        deliverAdapter = new CommonAdapter<OrderPlacingOrder>(this, R.layout.item_order_goods_deliver_order_list) {
            @Override
            public void convert(int i, ViewHolder holder, OrderPlacingOrder orderPlacingOrder) {
                holder.setText(R.id.txt_no, orderPlacingOrder.getCode());
                holder.setDate(R.id.txt_date, orderPlacingOrder.getOrderDate());
                // The numeric status is turned into display text by Utils.getOrderStatus.
                holder.setText(R.id.txt_status, Utils.getOrderStatus(OrderGoodsDetailsActivity.this.getContext(), orderPlacingOrder.getStatus()));
                holder.setText(R.id.txt_salesman, orderPlacingOrder.getOperatorName());
                holder.setText(R.id.txt_turnover_amount_money, NumberFormatUtils.formatToGroupDecimal(orderPlacingOrder.getReceivableMoney()));
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_common_details);
        // The header takes list position 0, which is why item clicks ignore position 0 and
        // subtract one to reach the adapter index.
        View head = View.inflate(this, R.layout.header_order_goods_details, null);
        listView.addHeaderView(head);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        // Only pull-down refresh is enabled; a refresh reruns the full load for the current tab
        // with the loading indicator.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                showLoading();
                loadingData();
            }
        });
        // The goods adapter is attached first to match the initial dataType.
        listView.setAdapter(goodsAdapter);
    }

    private void bindViews() {
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        orderCodeText = (TextView) findViewById(R.id.txt_order_code);
        orderDateText = (TextView) findViewById(R.id.txt_order_goods_date);
        thisOrderMoneyText = (TextView) findViewById(R.id.txt_this_order_goods_money);
        goodsMoneyText = (TextView) findViewById(R.id.txt_order_goods_goods_money);
        receiptMoneyText = (TextView) findViewById(R.id.txt_sum_receipt_money);
        deliverMoneyText = (TextView) findViewById(R.id.txt_deliver_goods_money);
        notUsedMoneyText = (TextView) findViewById(R.id.txt_not_used_money);
        goodsBrandNameText = (TextView) findViewById(R.id.txt_goods_brand_name);
        remarkText = (TextView) findViewById(R.id.txt_remark);
        goodsTab = (TextView) findViewById(R.id.tv_goods_list);
        preReceiptTab = (TextView) findViewById(R.id.tv_pre_receipt_list);
        deliverTab = (TextView) findViewById(R.id.tv_deliver_list);
        // Initial selected styling for the goods tab, before any selectTab call.
        goodsTab.setTextColor(getColorValue(R.color.num_text));
        goodsTab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * Item的点击监听的内部类
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Position 0 is the header view, so only rows below it react.
            if (position > 0) {
                if (dataType.equals("goodsData")) {
                    OrderPlacingGoodsDtlVo vo = goodsAdapter.getItem(position - 1);
                    // The barcode passed to the dialog follows the same lu, mid, plain order as
                    // the rows, but without the goods-code fallback or the preference.
                    String barcode = vo != null && StringUtils.isNotEmpty(vo.getLuBarcode()) ? vo.getLuBarcode() : vo != null && StringUtils.isNotEmpty(vo.getMidBarcode()) ? vo.getMidBarcode() : vo.getBarcode();
                    GoodsVo goodsVo = new GoodsVo();
                    goodsVo.setName(vo.getGoodsName());
                    goodsVo.setSpec(vo.getSpec());
                    goodsVo.setCode(vo.getGoodsCode());
                    goodsVo.setBarcode(ObjectUtils.toString(barcode));
                    DialogUtils.showGoodsInfoDialog(OrderGoodsDetailsActivity.this, goodsVo);
                } else if (dataType.equals("preReceiptData")) {
                    // Opens the pre-receipt editor with the receipt id and the record's brand,
                    // total money and received money, so it relies on orderPlacing set by a
                    // successful load.
                    OrderPlacingReceipt receipt = preReceiptAdapter.getItem(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", 141);
                    bundle.putString("pre_receipt_id", receipt.getPreReceipt());
                    bundle.putString("brand_name", orderPlacing.getGoodsBrandName());
                    bundle.putSerializable("this_order_goods_money", orderPlacing.getTotalMoney());
                    bundle.putSerializable("sum_receipt_money", orderPlacing.getReceiptMoney());
                    // Request code 2; a RESULT_OK return reloads the detail through
                    // onActivityResult.
                    startActivityForResult(EditPreReceiptActivity.class, bundle, 2);
                } else if (dataType.equals("deliverData")) {
                    Bundle bundle = new Bundle();
                    // Opens the linked order's details by its order id, with the online flag set.
                    bundle.putString("id", deliverAdapter.getItem(position - 1).getOrder());
                    bundle.putBoolean("if_on_line", true);
                    startActivityForResult(OrderDetailsActivity.class, bundle, 0);
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private void loadingData() {
        // Each call starts a new task for orderId and reloads everything, header included; tab
        // switches use it too, not just refreshes.
        LoadOrderPlacingDetailAsyncTask task = new LoadOrderPlacingDetailAsyncTask(this, orderId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadOrderPlacingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadOrderPlacingDetailAsyncTaskResult result) {
                // Three outcomes: a null result or null record shows a generic load failure, a
                // non-success status goes through AsyncTaskUtils.handleMessage, which may report
                // its message back through loadError, and success fills the view.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(OrderGoodsDetailsActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String sMsg) {
                                showLoadError(sMsg);
                            }
                        });
                    } else {
                        orderPlacing = result.getOrderPlacingVo();
                        if (orderPlacing != null) {
                            refreshView();
                            goodsDetails = result.getOrderPlacingGoodsDtlVos();
                            preReceipts = result.getOrderPlacingReceipts();
                            deliverOrders = result.getOrderPlacingOrders();

                            // 当因此单据做过配送单操作后将“更新”按钮隐藏
                            if (CollectionUtils.isNotEmpty(deliverOrders)) {
                                findViewById(R.id.iv_update).setVisibility(View.GONE);
                            } else {
                                // With no delivery orders the button is shown, so the record can
                                // be edited only while none exist.
                                findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
                            }
                            // The adapter is reattached before the data is pushed because the tab
                            // may have changed since the last load, and a tab click leaves the
                            // goods adapter attached and empty.
                            if (dataType.equals("goodsData")) {
                                listView.setAdapter(goodsAdapter);
                                goodsAdapter.notifyDataSetChanged(goodsDetails);
                            } else if (dataType.equals("preReceiptData")) {
                                listView.setAdapter(preReceiptAdapter);
                                preReceiptAdapter.notifyDataSetChanged(preReceipts);
                            } else if (dataType.equals("deliverData")) {
                                listView.setAdapter(deliverAdapter);
                                deliverAdapter.notifyDataSetChanged(deliverOrders);
                            }

                            // The error view is hidden only on success; failures leave or replace
                            // it.
                            loadErrorManager.hide();
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(OrderGoodsDetailsActivity.this, null, R.string.loading_fail));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(OrderGoodsDetailsActivity.this, null, R.string.loading_fail));
                }

                // Runs on every path so neither the pull-to-refresh header nor the loading
                // indicator stays up after a load.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Shows the error view with a retry action that reruns the full load with the loading
            // indicator.
            private void showLoadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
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

    //填充头部数据
    public void refreshView() {
        // Needs orderPlacing non-null; the only call is in the success branch after that check.
        customerNameText.setText(ObjectUtils.toString(orderPlacing.getCustomerName()));
        orderCodeText.setText(ObjectUtils.toString(orderPlacing.getCode()));
        orderDateText.setText(DateFormatUtils.format(orderPlacing.getOrderDate(), DateFormatUtils.yyyyMmDd));
        thisOrderMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(orderPlacing.getTotalMoney()));
        goodsMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(orderPlacing.getGoodsMoney()));
        receiptMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(orderPlacing.getReceiptMoney()));
        deliverMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(orderPlacing.getDeliverMoney()));
        // Unused money is derived as received minus delivered, e.g. 5,000 received and 3,200
        // delivered shows 1,800.
        notUsedMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(orderPlacing.getReceiptMoney(), orderPlacing.getDeliverMoney())));
        // trimToEmpty turns a null brand or remark into an empty string.
        goodsBrandNameText.setText(StringUtils.trimToEmpty(orderPlacing.getGoodsBrandName()));
        remarkText.setText(StringUtils.trimToEmpty(orderPlacing.getRemark()));
    }

    /**
     * 添加点击事件
     */
    private void initClick() {
        // All four views route to onClick, which switches on the view id.
        setViewClickListener(R.id.iv_update, this);
        setViewClickListener(R.id.tv_goods_list, this);
        setViewClickListener(R.id.tv_pre_receipt_list, this);
        setViewClickListener(R.id.tv_deliver_list, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // 清空商品列表
        if (v.getId() != R.id.iv_update) {
            listView.setAdapter(goodsAdapter);
            goodsAdapter.notifyDataSetChanged(null);
        }

        switch (v.getId()) {
            case R.id.iv_update:
                Bundle bundle = new Bundle();
                // The editor receives the loaded goods list, customer name and id, and the record,
                // with load type "update"; its RESULT_OK return reloads this screen.
                bundle.putSerializable("order_goods_list",(Serializable) goodsDetails);
                bundle.putString("customer_name", customerNameText.getText().toString());
                bundle.putSerializable("customer_id",ObjectUtils.toString(orderPlacing.getCustomer()));
                bundle.putString("load_type","update");
                bundle.putSerializable("order_placing", orderPlacing);
                startActivityForResult(EditOrderGoodsActivity.class, bundle, Common.PRE_EDIT_ORDER_GOODS_CODE);
                break;
            case R.id.tv_goods_list:
                // A tab switch sets the type and reloads the record instead of reusing the stored
                // lists, without showing the loading indicator first.
                dataType = "goodsData";
                selectTab(goodsTab);
                loadingData();
                break;
            case R.id.tv_pre_receipt_list:
                dataType = "preReceiptData";
                selectTab(preReceiptTab);
                loadingData();
                break;
            case R.id.tv_deliver_list:
                dataType = "deliverData";
                selectTab(deliverTab);
                loadingData();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Resets all three tabs to the unselected color and background, then highlights only the given
     * tab, so exactly one looks selected.
     */
    private void selectTab(TextView tab) {
        goodsTab.setTextColor(getColorValue(R.color.gray_text));
        preReceiptTab.setTextColor(getColorValue(R.color.gray_text));
        deliverTab.setTextColor(getColorValue(R.color.gray_text));

        goodsTab.setBackgroundResource(R.color.normality_color);
        preReceiptTab.setBackgroundResource(R.color.normality_color);
        deliverTab.setBackgroundResource(R.color.normality_color);

        tab.setTextColor(getColorValue(R.color.num_text));
        tab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK reloads the detail, as both branches do the same; other
        // result codes leave the screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Common.PRE_EDIT_ORDER_GOODS_CODE: {
                    loadingData();
                    break;
                }
                default:
                    loadingData();
                    break;
            }
        }
    }

    /**
     * Key and lifecycle overrides only forward to the superclass, wrapped in calls that report the
     * event to the tracing agent.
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
        // Start and stop are reported to the application state monitor before the superclass call;
        // start also records its end afterwards.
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
