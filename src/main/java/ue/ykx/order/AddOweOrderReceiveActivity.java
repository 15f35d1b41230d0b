/*
 * Builds a list of owed orders to collect payment on and saves them as one receipt. Orders picked
 * on a selection screen come back through the application object in onActivityResult. Each becomes
 * a row with one bill and its whole debt as the current receipt, and orderIds keeps an order from
 * being added twice. Tapping a row toggles it in selectedItems; the adapter tints those rows and
 * the delete button removes them from both receiveItems and orderIds. Saving hands receiveItems
 * and the current user as receiver to an async task, and on success the screen returns RESULT_OK
 * and closes.
 */
package ue.ykx.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.SaveOweOrderReceiveAsyncTask;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OweOrderReceiveKeyboardFragment;

@NBSInstrumented
public class AddOweOrderReceiveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle for the tracing agent; no code in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Adapter for the rows; onActivityResult and removeSelectedItems hand it receiveItems as its
     * data.
     */
    private CommonAdapter<OweOrderReceiveOrderVo> adapter;

    /**
     * Rows to be saved; null until the first selection comes back, and saving is refused while it
     * is null or empty.
     */
    private List<OweOrderReceiveOrderVo> receiveItems;

    private PullToRefreshSwipeMenuListView listView;

    /**
     * Rows marked for deletion; created on the first row tap, and membership is tested with the
     * rows' equals.
     */
    private List<OweOrderReceiveOrderVo> selectedItems;

    // 订单
    private List<String> orderIds;

    /**
     * Shows the keyboard used to edit a row's bill count.
     */
    private NumberKeyboardManager numberKeyboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_owe_order_receive);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The adapter must be built before initListView, which attaches it to the list view.
     */
    public void initViews() {
        numberKeyboardManager = new NumberKeyboardManager(this);
        setTitle(R.string.title_add_owe_order_receive);
        initAdapter();
        showBackKey();
        initListView();
        initClick();
    }

    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.ob_owe_order_select, this);
        setViewClickListener(R.id.ob_delete, this);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<OweOrderReceiveOrderVo>(this, R.layout.item_add_owe_order_receive) {
            @Override
            public void convert(int position, ViewHolder helper, final OweOrderReceiveOrderVo item) {
                helper.setText(R.id.txt_customer_name, ObjectUtils.toString(item.getCustomerName()));
                // The status and receipt-money fields are hidden in this layout.
                helper.getView(R.id.txt_status).setVisibility(View.GONE);
                helper.setText(R.id.txt_code, ObjectUtils.toString(item.getCode()));
                helper.setDate(R.id.txt_order_date, item.getOrderDate());
                helper.setText(R.id.txt_bills, NumberFormatUtils.formatToInteger(item.getBills()));
                helper.setText(R.id.txt_receivable_money, NumberFormatUtils.formatToGroupDecimal(item.getReceivableMoney()));
                helper.setText(R.id.txt_debt_money, NumberFormatUtils.formatToGroupDecimal(item.getDebtMoney()));
                helper.getView(R.id.txt_receipt_money).setVisibility(View.GONE);
                // Rows that are marked for deletion get the delete colour; all other rows get the
                // normal selector.
                if (CollectionUtils.isNotEmpty(selectedItems) && selectedItems.contains(item)) {
                    helper.setBackground(R.id.layout_item, R.color.delete_item);
                } else {
                    helper.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
                helper.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Tapping the number area edits this row's bill count instead of toggling
                        // the row's selection.
                        showBillsKeyboard(item);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        };
    }

    /**
     * Opens the keyboard with the row's bill count and a receipt of zero; the callback turns the
     * typed text into a whole number. "-3" gives 0, "2.7" gives 2, ".5" gives 0 (empty prefix
     * becomes "0"), "4" gives 4. The callback always returns true.
     */
    private void showBillsKeyboard(final OweOrderReceiveOrderVo item) {
        numberKeyboardManager.showOweOrderReceiveKeyboard(item.getBills(), BigDecimal.ZERO,
                new OweOrderReceiveKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bills, String receiptMoney) {
                // When the text is empty the row is left unchanged.
                if (StringUtils.isNotEmpty(bills) || StringUtils.isNotEmpty(bills)) {
                    if (StringUtils.isNotEmpty(bills) && bills.contains("-")) {
                        item.setBills(0);
                    } else if (StringUtils.isNotEmpty(bills) && bills.contains(".")) {
                        // Drops everything from the last dot onward, so any fraction is cut off
                        // rather than rounded.
                        item.setBills(Integer.parseInt(StringUtils.defaultIfEmpty(bills.substring(0, bills.lastIndexOf(".")), "0")));
                    } else {
                        item.setBills(Integer.parseInt(bills));
                    }
                    // The current receipt is reset to the full debt whatever bill count was
                    // entered.
                    item.setCurrentReceiptMoney(item.getDebtMoney());
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
                return true;
            }
        });
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_add_owe_order_receive);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // Pull-to-refresh is off, so the onRefreshComplete calls in this class only reset the
        // list's refresh state.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // 保存
            case R.id.iv_save:
                if (CollectionUtils.isNotEmpty(receiveItems)) {
                    // The button stays disabled until the save callback runs, so a second tap
                    // cannot start another save.
                    findViewById(R.id.iv_save).setEnabled(false);
                    saveReceive();
                } else {
                    ToastUtils.showShort(R.string.toast_please_add_owe_order);
                }
                break;
            case R.id.ob_delete:
                removeSelectedItems();
                break;
            case R.id.ob_owe_order_select:
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(SelectOweOrderReceiveOrderActivity.class, 1);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds a receipt whose receiver is the logged-in user's id and saves it with all rows in
     * receiveItems.
     */
    private void saveReceive() {
        OweOrderReceive oweOrderReceive = new OweOrderReceive();
        oweOrderReceive.setReceiver(PrincipalUtils.getId(this));
        SaveOweOrderReceiveAsyncTask saveOweOrderReceiveAsyncTask = new SaveOweOrderReceiveAsyncTask(this,
                oweOrderReceive, receiveItems);
        saveOweOrderReceiveAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // With a null result no message is shown, but the button is still re-enabled and
                // the loading view dismissed.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(AddOweOrderReceiveActivity.this, result, Common.SAVE);
                    } else {
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(AddOweOrderReceiveActivity.this, result,
                                R.string.save_success));
                        // On success the caller gets RESULT_OK and this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        saveOweOrderReceiveAsyncTask.execute();
    }

    /**
     * 删除订单
     */
    private void removeSelectedItems() {
        // Removes each marked row and its order id. Dropping the id lets the same order be added
        // again by a later selection.
        if (CollectionUtils.isNotEmpty(selectedItems)) {
            for (OweOrderReceiveOrderVo item : selectedItems) {
                if (CollectionUtils.isNotEmpty(receiveItems) && receiveItems.contains(item)) {
                    receiveItems.remove(item);
                }
                if (CollectionUtils.isNotEmpty(orderIds) && orderIds.contains(item.getOrder())) {
                    orderIds.remove(item.getOrder());
                }
            }
            // Empties selectedItems while keeping the same list object.
            selectedItems.removeAll(selectedItems);
            adapter.notifyDataSetChanged(receiveItems);
            listView.onRefreshComplete();
        }
    }

    /**
     * Each tap marks or unmarks a row for deletion and redraws the list so the background changes.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            OweOrderReceiveOrderVo item = adapter.getItem(position);
            if (selectedItems == null) {
                selectedItems = new ArrayList<OweOrderReceiveOrderVo>();
            }
            if (selectedItems.contains(item)) {
                selectedItems.remove(item);
            } else {
                selectedItems.add(item);
            }
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the order-selection request opened from onClick is handled here.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            YkxApplication ykxApplication = (YkxApplication) (this.getApplication());
            // The selection screen leaves its chosen orders on the application object rather than
            // in the result intent.
            List<OrderVo> orderList = ykxApplication.getOrderList();
            // Clears the application's order-details list; the order list itself is left as it is.
            ykxApplication.setOrderDetailsList(null);
            if (CollectionUtils.isNotEmpty(orderList)) {
                if (receiveItems == null) {
                    receiveItems = new ArrayList<OweOrderReceiveOrderVo>();
                }
                if (orderIds == null) {
                    orderIds = new ArrayList<String>();
                }
                for (OrderVo orderVo : orderList) {
                    // Skips orders already present. If A is listed and A and B come back, only B
                    // is added.
                    if (!orderIds.contains(orderVo.getId())) {
                        orderIds.add(orderVo.getId());
                        OweOrderReceiveOrderVo oweOrderReceiveOrderVo = new OweOrderReceiveOrderVo();
                        oweOrderReceiveOrderVo.setOrder(orderVo.getId());
                        oweOrderReceiveOrderVo.setCode(orderVo.getCode());
                        oweOrderReceiveOrderVo.setCustomerName(orderVo.getCustomerName());
                        oweOrderReceiveOrderVo.setOrderDate(orderVo.getOrderDate());
                        oweOrderReceiveOrderVo.setReceivableMoney(orderVo.getReceivableMoney());
                        oweOrderReceiveOrderVo.setReceiptMoney(orderVo.getReceiptMoney());
                        oweOrderReceiveOrderVo.setDebtMoney(orderVo.getDebtMoney());
                        // New rows start at one bill, and their current receipt equals the debt.
                        oweOrderReceiveOrderVo.setBills(1);
                        oweOrderReceiveOrderVo.setCurrentReceiptMoney(orderVo.getDebtMoney());
                        receiveItems.add(oweOrderReceiveOrderVo);
                    }
                }
                adapter.notifyDataSetChanged(receiveItems);
                listView.onRefreshComplete();
            }

        }
    }

    /**
     * This lifecycle override and those below only wrap the base call with tracing-agent calls.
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
}
