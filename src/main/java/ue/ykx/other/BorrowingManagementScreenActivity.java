/*
 * Shows a dialog-sized screen where the user picks a warehouse and a counterparty (customer or
 * supplier) before opening borrowing management. On create it reads the borrow type from the
 * intent and labels the warehouse row as inbound or outbound. It fills the warehouse from the last
 * one used, or else loads the default delivery warehouse setting and then that warehouse's name.
 * In the background it loads every warehouse name into selector objects for the chooser. Row taps
 * open chooser activities, and onActivityResult copies each pick into fields and views. Confirm
 * checks that a warehouse and a counterparty name are set, then hands them on in a bundle and
 * finishes.
 */
package ue.ykx.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.BorrowingChooserCustomerActivity;
import ue.ykx.selector.BorrowingChooserSupplierActivity;
import ue.ykx.selector.CommonChooserActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * Description:借进管理(选择对象)
 */
@NBSInstrumented
public class BorrowingManagementScreenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace unit used by the class-level instrumentation annotation; nothing in this class reads
     * it.
     */
    public NBSTraceUnit _nbs_trace;
    //确定
    private TextView confirmView;
    private TextView warehouseText;
    private TextView supplierNameView;
    private TextView customerNameView;
    private TextView warehouseLabel;
    private LinearLayout finishLayout;
    private RadioGroup customerTypeGroup;
    private RadioButton commonCustomerRadio;
    private RadioButton supplierRadio;
    //业务员默认库房
    private String warehouseName;
    /**
     * Reused as a loop temporary by settingSelector; each pass replaces it with a new object.
     */
    private SelectorObject selectorObject;
    //selector_type选择的类型
    private String selectorType = "customer";
    /**
     * Set only by the supplier chooser result and sent as supplier_id when selectorType is
     * "supplier".
     */
    private String supplierId;
    /**
     * Set only by the customer chooser result and sent as supplier_id when selectorType is
     * "customer".
     */
    private String customerId;
    /**
     * Null until the warehouse list task succeeds; rebuilt on each success.
     */
    private ArrayList<String> warehouseNames;
    /**
     * Stays null until a non-empty warehouse list has loaded, and is passed as-is to the chooser.
     */
    private ArrayList<SelectorObject> warehouseSelectors;
    //借货类型(in/out)
    private String type = null;
    /**
     * Read only by the confirm check, where a non-empty value here or in supplierName is enough.
     */
    private String customerName;
    private String supplierName;

    /**
     * initData must run before initView, because initViews reads type to pick the warehouse label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        //加载显示布局
        setContentView(R.layout.activity_borrowing_management_screen);
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * A missing extra leaves type null; initViews then shows the outbound label, while onClick
     * uses the inbound chooser title and toast.
     */
    private void initData() {
        type = getIntent().getStringExtra("type");
    }

    /**
     * 初始化
     */
    private void initView() {
        // Must be found before initWindow, which resizes this layout.
        finishLayout = (LinearLayout) findViewById(R.id.ll_finish_new);
        //设置返回键
        showBackKey();
        initViews();
        initWindow();
        initClick();
        // Runs asynchronously, so warehouseSelectors may still be null if the warehouse row is
        // tapped right away.
        loadCarSalesWarehouse();
    }

    private void initViews() {
        customerTypeGroup = (RadioGroup) findViewById(R.id.rg_current_customers);
        commonCustomerRadio = (RadioButton) findViewById(R.id.rb_common_customer);
        supplierRadio = (RadioButton) findViewById(R.id.rb_supplier);
        // Checked before the listener is attached, so this does not trigger MyRadioButtonListener;
        // the initial row visibility comes from the layout.
        commonCustomerRadio.setChecked(true);
        customerTypeGroup.setOnCheckedChangeListener(new MyRadioButtonListener());
        warehouseLabel = (TextView) findViewById(R.id.tv_warehouse);
        warehouseText = (TextView) findViewById(R.id.txt_warehouse);
        confirmView = (TextView) findViewById(R.id.tv_all);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText("确认");
        warehouseText = (TextView) findViewById(R.id.txt_warehouse);
        supplierNameView = (TextView) findViewById(R.id.txt_supplier_name);
        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
        //type为in时显示入库库房,其余为出库库房
        if (StringUtils.isNotEmpty(type) && type.equals("in")) {
            //入库
            warehouseLabel.setText(R.string.storage_warehouse);
        } else {
            //出货
            warehouseLabel.setText(R.string.out_warehouse);
        }
        //上次使用的库房
        warehouseName = PrincipalUtils.getLastWarehouse(this);
        // A non-empty last warehouse is shown directly; otherwise the default delivery warehouse
        // is looked up in two async steps (setting, then warehouse detail).
        if (StringUtils.isNotEmpty(warehouseName)) {//业务员
            warehouseText.setText(warehouseName);
        } else {        //管理员
            loadSettingDetail(Setting.Code.defaultDeliveryWarehouse);
        }
    }

    /**
     * 设置弹出框宽度大小
     */
    private void initWindow() {
        // Width is the screen width minus ScreenInfo.dpCpx(40); for example, a 1080 screen width
        // and a dpCpx result of 120 give 960, with height wrapping the content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenInfo.getScreenWidth(this) - ScreenInfo.dpCpx(40), LinearLayout.LayoutParams.WRAP_CONTENT);
        finishLayout.setLayoutParams(lp);
    }

    /**
     * 条目点击事件
     */
    private void initClick() {
        // tv_all is the view initViews set up as the confirm button.
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tr_warehouse, this);
        setViewClickListener(R.id.tr_customer_name, this);
        setViewClickListener(R.id.tr_supplier_name, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        switch (id) {
            case R.id.tr_warehouse:
                // Only the title differs between the branches; both use WAREHOUSE_KEY as request
                // code and chooser type, and onActivityResult matches on that code.
                if (StringUtils.isNotEmpty(type) && type.equals("out")) {
                    //出库单据
                    startCommonChooser(R.string.title_select_borrow_goods_out_warehouse, warehouseText.getText().toString(), warehouseSelectors, Common.WAREHOUSE_KEY, Common.WAREHOUSE_KEY);
                } else {
                    //入库单据
                    startCommonChooser(R.string.title_select_borrow_goods_warehouse, warehouseText.getText().toString(), warehouseSelectors, Common.WAREHOUSE_KEY, Common.WAREHOUSE_KEY);
                }
                break;
            case R.id.tr_supplier_name:
                //跳转到供应商选择
                startActivityForResult(BorrowingChooserSupplierActivity.class, 158);
                break;
            case R.id.tr_customer_name:
                //跳转到客商选择
                startActivityForResult(BorrowingChooserCustomerActivity.class, Common.REQUEST_CUSTOMER);
                break;
            case R.id.tv_all:
                // Checks the warehouseName field rather than the text view, so only a name set by
                // the last-used value, the default lookup or the chooser passes.
                if (StringUtils.isEmpty(warehouseName)) {
                    if (StringUtils.isNotEmpty(type) && type.equals("out")) {
                        ToastUtils.showShort("请您选择出库仓库!");
                    } else {
                        ToastUtils.showShort("请您选择入库仓库!");
                    }
                } else if (StringUtils.isEmpty(customerName) && StringUtils.isEmpty(supplierName)) {
                    ToastUtils.showShort("请您选择往来客商!");
                } else {
                    Bundle bundle = new Bundle();
                    // Sends the displayed text, which matches warehouseName whenever one of the
                    // paths above has set it.
                    bundle.putString("warehouse", warehouseText.getText().toString());
                    // selectorType follows the last row picked, not the checked radio button, so
                    // switching the radio group alone does not change which name and id are sent.
                    bundle.putString("selector_type", selectorType);
                    //selector_type表示选择的种类,customer为客商,supplier为供应商
                    if (selectorType.equals("customer")) {
                        // Customer data is sent under the supplier_name and supplier_id keys; the
                        // receiver tells the two apart only through selector_type.
                        bundle.putSerializable("supplier_name", customerNameView.getText().toString());
                        bundle.putSerializable("supplier_id", customerId);
                    } else {
                        bundle.putSerializable("supplier_name", supplierNameView.getText().toString());
                        bundle.putSerializable("supplier_id", supplierId);
                    }
                    bundle.putString("borrow_type", type);
                    // finish removes this screen, so going back from the management screen does
                    // not return here.
                    startActivity(BorrowingManagementActivity.class, bundle);
                    finish();
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 获得所有库房名称
     */
    public void loadCarSalesWarehouse() {
        LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                // On failure the message is reported and warehouseNames and warehouseSelectors are
                // left as they were.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(BorrowingManagementScreenActivity.this, result, Common.LOAD);
                    return;
                }
                List<String> warehouses = result.getWarehouses();
                // An empty or null result still produces an empty list, and settingSelector then
                // leaves warehouseSelectors unchanged.
                warehouseNames = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(warehouses)) {
                    int size = warehouses.size();
                    for (int i = 0; i < size; i++) {
                        warehouseNames.add(warehouses.get(i));
                    }
                }
                //设置selector
                settingSelector();
            }
        });
        task.execute();
    }

    public void settingSelector() {
        // Only a non-empty list replaces warehouseSelectors; an empty one keeps the previous
        // selectors, or null on first load.
        if (CollectionUtils.isNotEmpty(warehouseNames)) {
            warehouseSelectors = new ArrayList<>();
            int size = warehouseNames.size();
            for (int i = 0; i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(warehouseNames.get(i));
                warehouseSelectors.add(selectorObject);
            }
        }
    }

    /**
     * The type parameter hides the borrow-type field; here it is the int chooser type passed as an
     * extra.
     */
    private void startCommonChooser(int title, String name, ArrayList<SelectorObject> selectors, int requestCode, int type) {
        Intent intent = new Intent(this, CommonChooserActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        // An ArrayList goes through the Serializable overload of putExtra, and null is passed when
        // no list has loaded.
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; on RESULT_OK, data is read without a null
        // check.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            String id = data.getStringExtra("id");
            if (requestCode == Common.WAREHOUSE_KEY) {
                // Only the warehouse branch skips a null name, keeping the previous choice; the
                // supplier and customer branches store whatever comes back.
                if (name != null) {
                    warehouseText.setText(name);
                    warehouseName = name;
                }
            } else if (requestCode == 158) {
                // selectorType follows whichever chooser returned last, which decides the name and
                // id sent on confirm.
                selectorType = "supplier";
                supplierName = name;
                supplierId = id;
                supplierNameView.setText(name);
            } else if (requestCode == Common.REQUEST_CUSTOMER) {
                selectorType = "customer";
                customerName = name;
                customerId = id;
                customerNameView.setText(name);
            }
        }
    }

    /**
     * 查询设置信息任务
     */
    private void loadSettingDetail(Setting.Code code) {
        // The loading dialog opened here is closed at the end of the callback on every path.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                // The do/while(false) lets each break jump straight to dismissLoading; only a null
                // result falls through to the toast.
                do {
                    if (result != null) {
                        if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                            AsyncTaskUtils.handleMessage(BorrowingManagementScreenActivity.this, result, Common.LOAD);
                            break;
                        }
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // Only defaultDeliveryWarehouse is handled; its string value is passed
                            // on as the warehouse id to look up.
                            switch (code) {
                                case defaultDeliveryWarehouse:
                                    if (StringUtils.isNotEmpty(setting.getStringValue())) {
                                        loadDeliveryWarehouseDetails(setting.getStringValue());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Leaves the loop on success or empty setting so the failure toast below
                        // is skipped.
                        break;
                    }
                    // Reached only when result is null.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BorrowingManagementScreenActivity.this, null, R.string.loading_user_fail));
                } while (false);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 根据默认可使用库房id查询库房名字
     *
     * @param warehouseName 库房ID
     */
    public void loadDeliveryWarehouseDetails(String warehouseName) {
        // The parameter holds a warehouse id and hides the field of the same name, which is why
        // the callback qualifies the field with the outer this.
        LoadWarehouseDetailAsyncTask task = new LoadWarehouseDetailAsyncTask(this, warehouseName);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseDetailAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseDetailAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(BorrowingManagementScreenActivity.this, result, Common.LOAD);
                    return;
                }
                // Writing the field, not just the view, is what lets the confirm check accept the
                // default warehouse.
                BorrowingManagementScreenActivity.this.warehouseName = result.getWarehouse().getName();
                if (StringUtils.isNotEmpty(BorrowingManagementScreenActivity.this.warehouseName)) {
                    warehouseText.setText(ObjectUtils.toString(BorrowingManagementScreenActivity.this.warehouseName));
                }
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the instrumentation before normal handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The begin hook runs before super and the end hook after it, bracketing the lifecycle
        // step for timing.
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
        // Reports the start to the application state monitor before super, then marks the end
        // after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Reports the stop to the application state monitor.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Only toggles which counterparty row is visible; it does not change selectorType or clear any
     * name already picked.
     */
    class MyRadioButtonListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_common_customer:
                    findViewById(R.id.tr_customer_name).setVisibility(View.VISIBLE);
                    findViewById(R.id.tr_supplier_name).setVisibility(View.GONE);
                    break;
                case R.id.rb_supplier:
                    findViewById(R.id.tr_supplier_name).setVisibility(View.VISIBLE);
                    findViewById(R.id.tr_customer_name).setVisibility(View.GONE);
                    break;
            }
        }
    }
}
