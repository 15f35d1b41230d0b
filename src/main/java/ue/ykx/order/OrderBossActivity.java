/*
 * Shows either the order list or the billing customer list in one content area, chosen by the
 * "type" intent extra, and then carries a finished order through Bluetooth printing. A result from
 * a child screen supplies the order, its details and billings. The activity then asks for a
 * Bluetooth device, connects, and loads the order operator's enterprise user to get a phone
 * number. It then picks a print mode and prints. Finished-order broadcasts hand new orders to the
 * order fragment, and onResume switches to that fragment once it holds one; the static salesman
 * and vice_title_selector fields are shared by every instance.
 */
package ue.ykx.order;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.CustomerFragment;
import ue.ykx.order.dao.Billing;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.ConfirmPopWindow;
import ue.ykx.util.EventOrder;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class OrderBossActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by the latest loadSalesmanData callback and read by printOrderNow; being static, its
     * value outlives this instance and is seen by any later instance.
     */
    private static EnterpriseUserVo salesman;
    public NBSTraceUnit _nbs_trace;
    private CustomerFragment customerFragment;
    private OrderFragment mOrderFragment;
    private FragmentManager fragmentManager;
    private LinearLayout titleSelectorLayout;
    /**
     * Static and public so the label can be reached from outside; onDestroy clears it only while
     * it still belongs to this instance.
     */
    public static TextView vice_title_selector;
    /**
     * Read once in onCreate from the "type" extra, -1 when missing, and compared with
     * Common.ORDER_LIST to choose the title, buttons and first fragment.
     */
    private int type;
    private OrderVo order;
    /**
     * Print modes keyed by mode id, loaded in choosePrintMode; the string form of a chosen value
     * is parsed as JSON into selectedPrintMode.
     */
    private Map<String, Object> printModes;
    private String selectedModeId;
    private Map<String, Object> selectedPrintMode;
    /**
     * Filled from the "order_dtls" result extra; when that list is empty after a device connects,
     * it is rebuilt from billings.
     */
    private List<OrderDtlVo> orderDetails;
    /**
     * Taken from the application object on a print result, and used only to derive orderDetails.
     */
    private List<Billing> billings;
    /**
     * The fragment now on screen; switchFragment compares against it so switching to the same
     * fragment does nothing.
     */
    private Fragment currentFragment;
    private TextView subtitleView;
    private String mName = null;
    /**
     * True only for the order list; initView also saves it to shared preferences under "type".
     */
    public Boolean isOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_boss);
        // The receiver and EventBus are registered before initView, and onDestroy unregisters
        // both.
        type = getIntent().getIntExtra("type", -1);
        initBroadcast();
        EventBus.getDefault().register(this);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventOrder(EventOrder event) {
        // Finds the subtitle view again and overwrites its text only for a non-null, non-empty
        // name, so an empty event keeps the network-state text set in initView.
        subtitleView = (TextView) findViewById(R.id.vice_title);
        if (event.getName() != null && !event.getName().isEmpty()) {
            mName = event.getName();
            subtitleView.setText(mName);
        }
    }

    private void initView() {
        titleSelectorLayout = (LinearLayout) findViewById(R.id.ll_title_selector);
        vice_title_selector = (TextView) findViewById(R.id.vice_title_selector);
        subtitleView = (TextView) findViewById(R.id.vice_title);
        findViewById(R.id.ll_vice_title).setVisibility(View.VISIBLE);

        // type 65 opens the order list, anything else the billing (customer) list
        if (type == Common.ORDER_LIST) {
            isOrder = true;
            setTitle(R.string.order);
        } else {
            isOrder = false;
            findViewById(R.id.iv_add).setVisibility(View.GONE);
            findViewById(R.id.tv_sync).setVisibility(View.GONE);
            setTitle(R.string.billing);
        }
        // The subtitle text follows the current network state, and the matching ConfirmPopWindow
        // item is marked selected: 0 when online, 1 when offline.
        if (NetworkUtils.isAvailable(this)) {
            subtitleView.setText("在线");
            new ConfirmPopWindow(this).itemSelected(0);
        } else {
            subtitleView.setText("离线");
            new ConfirmPopWindow(this).itemSelected(1);
        }
        SharedPreferencesUtils.putBoolean(this, "id", "type", isOrder);
        showBackKey();
        initFragments();
        initClick();
    }

    private void initFragments() {
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Both fragments are obtained every time so the activity can switch between them later,
        // but only one is placed in the container here.
        customerFragment = (CustomerFragment) getFragment(CustomerFragment.class);
        mOrderFragment = (OrderFragment) getFragment(OrderFragment.class);

        removeFragment(fragmentTransaction, customerFragment);
        removeFragment(fragmentTransaction, mOrderFragment);

        if (type == Common.ORDER_LIST) {
            // The class name is used as the tag so that switchFragment's findFragmentByTag finds
            // this fragment later.
            fragmentTransaction.replace(R.id.layout_content, mOrderFragment, mOrderFragment.getClass().getName());
            currentFragment = mOrderFragment;
        } else {
            fragmentTransaction.replace(R.id.layout_content, customerFragment, customerFragment.getClass().getName());
            currentFragment = customerFragment;
        }

        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initBroadcast() {
        BroadcastManager.registerReceiver(orderReceiver, "ue.ykx.broadcast.order.finish", "ue.ykx.broadcast.order.mix.finish");
    }

    public void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.tv_sync, this);
        setViewClickListener(R.id.ll_title_selector, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_add:
                // The add button goes to whichever fragment is visible, while sync always goes to
                // the order fragment because sync is hidden in billing mode.
                if (customerFragment.isVisible()) {
                    customerFragment.onClick(v);
                } else {
                    mOrderFragment.onClick(v);
                }
                break;
            case R.id.tv_sync:
                mOrderFragment.onClick(v);
                break;
            case R.id.ll_title_selector:
                // The arrow is turned upward before the pop window opens below the title selector.
                vice_title_selector.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.green_arrows_top, 0);
                new ConfirmPopWindow(this).showAtBottom(titleSelectorLayout);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void switchFragment(Fragment newFragment) {
        // A null target or the fragment already shown leaves the transaction unstarted.
        if (newFragment != null && !newFragment.equals(currentFragment)) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
                BroadcastManager.sendHideFragmentBroadcast(currentFragment);
            }

            // A fragment not yet found by its tag is added and gets no show broadcast; one found
            // by tag is only shown, and a show broadcast is sent for it.
            if (fragmentManager.findFragmentByTag(newFragment.getClass().getName()) == null) {
                fragmentTransaction.add(R.id.layout_content, newFragment, newFragment.getClass().getName());
            } else {
                fragmentTransaction.show(newFragment);
                BroadcastManager.sendShowFragmentBroadcast(newFragment);
            }

            currentFragment = newFragment;

            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private BroadcastReceiver orderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ue.ykx.broadcast.order.finish".equals(intent.getAction())) {
                // Acts only while the customer list is visible: the order is stored on the order
                // fragment, and onResume then sees it and switches to the order list.
                if (customerFragment.isVisible()) {
                    OrderVo newOrder = (OrderVo) intent.getSerializableExtra("serializable");
                    if (newOrder != null) {
                        mOrderFragment.setNewOrder(newOrder);
                    }
                }
            } else if ("ue.ykx.broadcast.order.mix.finish".equals(intent.getAction())) {
                if (customerFragment.isVisible()) {
                    // The mix broadcast carries a list of orders; a null or empty list is ignored.
                    List<OrderVo> newOrders = (List<OrderVo>) intent.getSerializableExtra("serializable");
                    if (newOrders != null && newOrders.size() > 0) {
                        mOrderFragment.setNewOrder(newOrders);
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PrintManager.REQUEST_CONNECT_DEVICE:
                // Reply from the device list: connect to the chosen address and continue the print
                // chain only on a successful connection.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean status) {
                            if (status) {
                                if (status) {
                                    // When the result carried no details, they are derived from
                                    // billings so there is something to print.
                                    if (CollectionUtils.isEmpty(orderDetails)) {
                                        orderDetails = OrderUtils.getBillingParameter(billings);
                                    }
                                    // Continues the chain: operator lookup, then print mode
                                    // choice, then printing.
                                    loadOperatorSalesman();
                                }
                            }
                            dismissLoading();
                        }
                    });
                }
                break;

            case PrintManager.REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth was switched on, so the device list is opened and its reply comes
                    // back as REQUEST_CONNECT_DEVICE.
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;

            // print mode chosen in the selector
            case Common.PRINT_MODE:
                if (data != null) {
                    // Reply from the print mode selector started by choosePrintMode; the returned
                    // id is the key into printModes.
                    selectedModeId = data.getStringExtra("id");
                    if (StringUtils.isNotEmpty(selectedModeId) && printModes != null && printModes.size() > 0) {
                        selectedPrintMode = JSONObject.parseObject(printModes.get(selectedModeId).toString());
                        printOrderNow();
                    }
                }
                break;
            default:
                // Any other request code is treated as a child screen returning an order, possibly
                // with a request to print it.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean isPrint = data.getBooleanExtra("is_print", false);
                    order = (OrderVo) data.getSerializableExtra("serializable");
                    orderDetails = (List<OrderDtlVo>) data.getSerializableExtra("order_dtls");
                    YkxApplication ykxApplication = (YkxApplication) getApplication();
                    billings = ykxApplication.getBillingsList();
                    // The billings are cleared from the application right after being read, so a
                    // later result cannot pick up this order's billings.
                    ykxApplication.setBillingsList(null);
                    // Printing starts only when it was asked for, the order exists and details or
                    // billings have items; for example, is_print true with both lists empty stops
                    // here.
                    if (isPrint && order != null && (CollectionUtils.isNotEmpty(orderDetails) || CollectionUtils.isNotEmpty(billings))) {
                        mOrderFragment.setNewOrder(order);
                        // The result is passed on to the order fragment only while it is visible.
                        if (mOrderFragment.isVisible()) {
                            mOrderFragment.onActivityResult(requestCode, resultCode, data);
                        }
                        startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
        }
    }


    private void loadOperatorSalesman() {
        // The order's operator is looked up as an enterprise user; with no order the chain stops
        // and nothing is printed.
        if (order != null) {
            loadSalesmanData(order.getOperator());
        }
    }

    private void printOrderNow() {
        // The phone is copied only when a salesman with a mobile number was loaded; otherwise the
        // order keeps its existing phone.
        if (salesman != null && salesman.getMobile() != null) {
            order.setSalesmanPhone(salesman.getMobile());
        }
        // selectedPrintMode is null here when no print modes are configured.
        PrintManager.printOrder(selectedPrintMode, order, orderDetails);
        dismissLoading();
    }

    /**
     * The callback calls choosePrintMode even when the load fails, so printing still goes ahead.
     * In that case salesman is cleared.
     */
    public void loadSalesmanData(String enterpriseUserID) {
        LoadEnterpriseUserDetailAsyncTask asyncTask = new LoadEnterpriseUserDetailAsyncTask(this, enterpriseUserID);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {

            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                // Only status 0 is taken as success. Any other result clears salesman.
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    salesman = result.getEnterpriseUser();
                } else {
                    salesman = null;
                }
                choosePrintMode();
            }
        });
        asyncTask.execute();
    }

    private void choosePrintMode() {
        // Reloads the configured modes on each print so the count decides the path: none prints
        // with a null mode, one prints with that mode, several ask the user.
        printModes = getPrintModeVlaue();
        if (printModes == null || printModes.size() == 0) {
            selectedPrintMode = null;
            printOrderNow();
        } else if (printModes != null && printModes.size() == 1) {
            // With exactly one mode there is nothing to choose, so its single value is parsed and
            // used directly.
            selectedPrintMode = JSONObject.parseObject(printModes.values().iterator().next().toString());
            printOrderNow();
        } else if (printModes != null && printModes.size() > 1) {
            // The choice returns through onActivityResult under Common.PRINT_MODE, which then
            // calls printOrderNow.
            startPrintModeSelector(R.string.title_select_print_mode, "", settingPrintMode(printModes), Common.PRINT_MODE);
        } else {
            selectedPrintMode = null;
            printOrderNow();
        }
    }


    /**
     * The request code is also sent as the "type" extra, so the selector gets the same value it is
     * started with.
     */
    private void startPrintModeSelector(int title, String content, ArrayList<SelectorObject> selectorObjects, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", content);
        intent.putExtra("selector", selectorObjects);
        intent.putExtra("type", requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // A new order stored by the broadcast receiver or by a print result switches the screen to
        // the order list and shows the add and sync buttons.
        if (mOrderFragment.getNewOrder() != null || mOrderFragment.getNewOrders() != null) {
            setTitle(R.string.order);
            findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_sync).setVisibility(View.VISIBLE);
            switchFragment(mOrderFragment);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.unregisterReceiver(orderReceiver);
        EventBus.getDefault().unregister(this);
        // The static label is cleared only if its context is this activity, so a label owned by
        // another live instance is kept.
        if (vice_title_selector != null && vice_title_selector.getContext() == this) {
            vice_title_selector = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds only a tracing hook before the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // onRestart, onStart and onStop only wrap the super calls with tracing hooks.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
