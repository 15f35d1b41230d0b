/*
 * Screen for creating, editing, confirming and printing one pre-receipt. onCreate looks up the
 * views, reads the intent extras to choose between new and existing mode, and starts loading the
 * brand list. In existing mode loadPreReceipt fetches the receipt, and showPreReceipt fills the
 * form and decides from its status what may still be edited. save() inserts a new PreReceipt or
 * updates the loaded one, depending on whether preReceipt is set. Save and confirm both end with
 * RESULT_OK and finish. Printing goes through PrintManager; when no printer link is open it first
 * detours through BluetoothListActivity to connect, then fetches the customer's balance total.
 */
package ue.ykx.other.prereceipt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.biz.asynctask.ConfirmPreReceiptAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptCountBalanceAsyncTask;
import ue.core.biz.asynctask.LoadPreReceiptDetailAsyncTask;
import ue.core.biz.asynctask.SavePreReceiptAsyncTask;
import ue.core.biz.asynctask.UpdatePreReceiptAsyncTask;
import ue.core.biz.asynctask.result.LoadPreReceiptCountBalanceAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadPreReceiptDetailAsyncTaskResult;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.PrintManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 新增、修改、确认、打印预收款单
 * <p>
 * extras: pre_receipt_id（已有单据）；customer_id、customer_name（指定客户）；
 * tag 141 时来自订货单：order_goods_id、pre_order_goods_code、brand_name、this_order_goods_money、sum_receipt_money。
 */
public class EditPreReceiptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the brand selector; onActivityResult reads the chosen brand from that
     * screen's "name" extra.
     */
    private static final int REQUEST_BRAND = 52;
    /**
     * Value of the "tag" extra that marks a launch from an order-goods screen. It shows the order
     * block and links the saved receipt to orderGoodsId.
     */
    private static final int TAG_ORDER_GOODS = 141;

    private LoadErrorViewManager loadErrorViewManager;
    private SelectCustomerManager selectCustomerManager;

    private TextView customerNameText;
    private TextView brandNameText;
    private TextView dateText;
    private TextView operatorText;
    private TextView balanceText;
    private TextView statusText;
    private EditText moneyEdit;
    private EditText remarksEdit;

    /**
     * A non-empty value means an existing receipt is being viewed. It is also the id that
     * confirm() sends.
     */
    private String preReceiptId;
    /**
     * Null until loadPreReceipt succeeds. save() uses it to choose update over insert, and print()
     * does nothing while it is null.
     */
    private PreReceiptVo preReceipt;
    /**
     * Starts from the intent extra and is later replaced by a picked customer or by the loaded
     * receipt's customer. save() refuses to run while it is empty.
     */
    private String customerId;
    private String customerName;
    /** 订货单ID，保存时与预收款关联 */
    private String orderGoodsId;
    /**
     * Stays null until the brand list loads with at least one entry. It is passed as-is to the
     * selector, so a tap before loading finishes sends null.
     */
    private ArrayList<SelectorObject> brandItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pre_receipt);
        showBackKey();
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_pre_receipt));
        selectCustomerManager = new SelectCustomerManager(this, false);
        // initViews must run before handleIntent, because handleIntent writes into the views that
        // initViews looks up. The brand load then runs alongside any receipt load and does not
        // wait for it.
        initViews();
        handleIntent();
        loadGoodsBrands();
    }

    private void initViews() {
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        brandNameText = (TextView) findViewById(R.id.txt_goods_brand_name);
        dateText = (TextView) findViewById(R.id.txt_pre_receipt_date);
        operatorText = (TextView) findViewById(R.id.txt_receipts_person);
        balanceText = (TextView) findViewById(R.id.txt_pre_receipt_balance);
        statusText = (TextView) findViewById(R.id.txt_status);
        moneyEdit = (EditText) findViewById(R.id.et_pre_receipt_money);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        FieldLengthLimit.setPriceInput(moneyEdit);

        // All five tappable rows and buttons are routed to onClick below.
        setViewClickListener(R.id.tr_customer_name, this);
        setViewClickListener(R.id.tr_goods_brand_name, this);
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.iv_print, this);
        setViewClickListener(R.id.tv_confirm, this);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        preReceiptId = intent.getStringExtra("pre_receipt_id");
        customerId = intent.getStringExtra("customer_id");
        customerName = intent.getStringExtra("customer_name");
        // Shows the passed-in name at once; for an existing receipt, showPreReceipt overwrites it
        // once loading finishes.
        customerNameText.setText(ObjectUtils.toString(customerName));
        // The default of -1 means a launch without a tag takes the plain path.
        if (intent.getIntExtra("tag", -1) == TAG_ORDER_GOODS) {
            // 订货单收预收款：显示订货单号、订货金额和已收金额，品牌取订货单的品牌
            orderGoodsId = intent.getStringExtra("order_goods_id");
            findViewById(R.id.layout_order_goods).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_order_goods_code)).setText(ObjectUtils.toString(intent.getStringExtra("pre_order_goods_code")));
            ((TextView) findViewById(R.id.txt_this_order_goods_money)).setText(
                    NumberFormatUtils.formatToGroupDecimal(intent.getSerializableExtra("this_order_goods_money")));
            ((TextView) findViewById(R.id.txt_sum_receipt_money)).setText(
                    NumberFormatUtils.formatToGroupDecimal(intent.getSerializableExtra("sum_receipt_money")));
            // This preset brand is what save() stores unless the user picks another one.
            brandNameText.setText(ObjectUtils.toString(intent.getStringExtra("brand_name")));
        }
        // Existing receipt: the customer row is locked, and the form is filled only after
        // loadPreReceipt returns. The save, confirm and print buttons are left to showPreReceipt.
        if (StringUtils.isNotEmpty(preReceiptId)) {
            setTitle(R.string.pre_receipt);
            findViewById(R.id.tr_customer_name).setEnabled(false);
            showLoading();
            loadPreReceipt();
        } else {
            setTitle(R.string.a16_title_add_pre_receipt);
            // New receipt: the date and operator shown here are for display only, since save()
            // stamps DateUtils.now() again at the moment of saving.
            findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
            // 已指定客户时不能更换
            findViewById(R.id.tr_customer_name).setEnabled(StringUtils.isEmpty(customerId));
            dateText.setText(DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm")));
            operatorText.setText(ObjectUtils.toString(PrincipalUtils.getName(this)));
        }
    }

    private void loadPreReceipt() {
        LoadPreReceiptDetailAsyncTask task = new LoadPreReceiptDetailAsyncTask(this, preReceiptId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptDetailAsyncTaskResult>() {
            @Override
            public void action(LoadPreReceiptDetailAsyncTaskResult result) {
                // The load counts as successful only when the result exists, reports SUCCESS and
                // carries a receipt. Anything else shows the error view, whose retry starts the
                // same load again.
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS && result.getPreReceipt() != null) {
                    preReceipt = result.getPreReceipt();
                    showPreReceipt(preReceipt);
                    loadErrorViewManager.hide();
                } else {
                    loadErrorViewManager.show(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, result, R.string.loading_fail),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showLoading();
                                    loadPreReceipt();
                                }
                            });
                }
                // Runs on both branches, so the loading dialog opened by handleIntent or by the
                // retry closes either way.
                dismissLoading();
            }
        });
        task.execute();
    }

    private void showPreReceipt(PreReceiptVo vo) {
        // Customer id and name are taken from the receipt, so later saves and prints use its
        // customer rather than the intent extras.
        customerId = vo.getCustomer();
        customerName = vo.getCustomerName();
        customerNameText.setText(ObjectUtils.toString(customerName));
        brandNameText.setText(ObjectUtils.toString(vo.getGoodsBrandName()));
        moneyEdit.setText(NumberFormatUtils.formatToDecimal(vo.getPreReceiptMoney()));
        remarksEdit.setText(ObjectUtils.toString(vo.getRemark()));
        dateText.setText(DateFormatUtils.format(vo.getPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm")));
        operatorText.setText(ObjectUtils.toString(vo.getOperatorName()));
        balanceText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getBalance()));
        statusText.setText(Utils.getPreReceiptStatus(this, vo.getStatus()));
        // The balance and status rows only appear once a saved receipt is shown.
        findViewById(R.id.tr_pre_receipt_balance).setVisibility(View.VISIBLE);
        findViewById(R.id.tr_status).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_print).setVisibility(View.VISIBLE);
        // 只有未确认的预收款可以修改和确认
        boolean editable = PreReceipt.Status.created.equals(vo.getStatus());
        findViewById(R.id.iv_save).setVisibility(editable ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_confirm).setVisibility(editable ? View.VISIBLE : View.GONE);
        findViewById(R.id.tr_goods_brand_name).setEnabled(editable);
        moneyEdit.setEnabled(editable);
        remarksEdit.setEnabled(editable);
    }

    private void loadGoodsBrands() {
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                // A failed or empty load leaves brandItems as it was, which is null at first.
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS && CollectionUtils.isNotEmpty(result.getGoodsBrands())) {
                    brandItems = new ArrayList<>();
                    // Each brand name becomes a SelectorObject that carries only that name.
                    for (String brand : result.getGoodsBrands()) {
                        SelectorObject item = new SelectorObject();
                        item.setName(brand);
                        brandItems.add(item);
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tr_customer_name:
                selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        // A null customer keeps the previous selection.
                        if (customer != null) {
                            customerId = customer.getId();
                            customerName = customer.getName();
                            customerNameText.setText(customerName);
                        }
                        return true;
                    }
                });
                break;
            case R.id.tr_goods_brand_name:
                Intent intent = new Intent(this, CommonSelectorActivity.class);
                intent.putExtra("title", R.string.title_select_goods_brand_name);
                // Passes the current brand text as the "name" extra alongside the list of choices.
                intent.putExtra("name", ObjectUtils.toString(brandNameText.getText()));
                intent.putExtra("selector", brandItems);
                startActivityForResult(intent, REQUEST_BRAND);
                break;
            case R.id.iv_save:
                save();
                break;
            case R.id.tv_confirm:
                // confirm() runs only after the user accepts the dialog.
                DialogUtils.showDialog(this, R.string.confirm, getString(R.string.a16_confirm_pre_receipt_tips),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirm();
                            }
                        });
                break;
            case R.id.iv_print:
                // With an open printer link it prints at once. Otherwise, if PrintManager.isEnable
                // allows, the user picks a device first and onActivityResult connects and prints.
                // If neither holds, nothing happens here.
                if (PrintManager.isBluetoothConnection()) {
                    print();
                } else if (PrintManager.isEnable(this)) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                }
                break;
        }
    }

    private void save() {
        // Checks run in order, customer first and then amount; each failure shows a toast and
        // leaves the form unchanged.
        if (StringUtils.isEmpty(customerId)) {
            ToastUtils.showShort(R.string.a16_toast_select_customer);
            return;
        }
        BigDecimal money = NumberUtils.toBigDecimal(ObjectUtils.toString(moneyEdit.getText()));
        // Refuses any amount that NumberUtils.isNotZero does not accept, such as zero.
        if (!NumberUtils.isNotZero(money)) {
            ToastUtils.showShort(R.string.money_not_null);
            return;
        }
        // The save button stays disabled until SaveCallback runs, so a second tap cannot submit
        // twice.
        findViewById(R.id.iv_save).setEnabled(false);
        if (preReceipt == null) {
            PreReceipt entity = new PreReceipt();
            entity.setCustomer(customerId);
            entity.setPreReceiptDate(DateUtils.now());
            entity.setPreReceiptMoney(money);
            // A new receipt starts with its whole amount as unused balance.
            entity.setBalance(money);
            // Blank brand text is stored as null.
            entity.setGoodsBrandName(StringUtils.trimToNull(ObjectUtils.toString(brandNameText.getText())));
            entity.setRemark(ObjectUtils.toString(remarksEdit.getText()));
            showLoading(R.string.in_process_of_save);
            // orderGoodsId is null unless the screen was launched with tag 141.
            SavePreReceiptAsyncTask task = new SavePreReceiptAsyncTask(this, entity, orderGoodsId);
            task.setAsyncTaskCallback(new SaveCallback(R.string.add_success, Common.SAVE));
            task.execute();
        } else {
            // 余额随预收金额的增减而增减
            preReceipt.setBalance(NumberUtils.add(preReceipt.getBalance(), NumberUtils.subtract(money, preReceipt.getPreReceiptMoney())));
            preReceipt.setPreReceiptMoney(money);
            preReceipt.setGoodsBrandName(StringUtils.trimToNull(ObjectUtils.toString(brandNameText.getText())));
            preReceipt.setRemark(ObjectUtils.toString(remarksEdit.getText()));
            showLoading(R.string.in_process_of_update);
            UpdatePreReceiptAsyncTask task = new UpdatePreReceiptAsyncTask(this, preReceipt);
            task.setAsyncTaskCallback(new SaveCallback(R.string.update_success, Common.UPDATE));
            task.execute();
        }
    }

    /**
     * Shared by insert and update. On failure it lets AsyncTaskUtils report the error for
     * operateType and keeps the screen open; on success it shows successMessage, returns RESULT_OK
     * and finishes.
     */
    private class SaveCallback implements AsyncTaskCallback<AsyncTaskResult> {
        private final int successMessage;
        private final int operateType;

        SaveCallback(int successMessage, int operateType) {
            this.successMessage = successMessage;
            this.operateType = operateType;
        }

        @Override
        public void action(AsyncTaskResult result) {
            dismissLoading();
            findViewById(R.id.iv_save).setEnabled(true);
            if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, result, operateType);
            } else {
                ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, result, successMessage));
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }
    }

    private void confirm() {
        showLoading();
        // Sends preReceiptId, which is set whenever showPreReceipt has made the confirm button
        // visible.
        ConfirmPreReceiptAsyncTask task = new ConfirmPreReceiptAsyncTask(this, preReceiptId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                dismissLoading();
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, result, Common.UPDATE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditPreReceiptActivity.this, result, R.string.confirm_success));
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * 打印预收款单，带上该客户的预收款余额合计
     */
    private void print() {
        // Only a loaded receipt can be printed; a new, unsaved form does nothing.
        if (preReceipt == null) {
            return;
        }
        showLoading();
        // Fetches the customer's balance total first. The print then uses the in-memory
        // preReceipt, which save() changes before its update request returns.
        LoadPreReceiptCountBalanceAsyncTask task = new LoadPreReceiptCountBalanceAsyncTask(this, customerId, true, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptCountBalanceAsyncTaskResult>() {
            @Override
            public void action(LoadPreReceiptCountBalanceAsyncTaskResult result) {
                dismissLoading();
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditPreReceiptActivity.this, result, Common.LOAD);
                } else {
                    PrintManager.editPreReceiptPrint(preReceipt, result.getcBalance());
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_BRAND:
                // Ignored when the selector is cancelled or returns no name.
                if (resultCode == RESULT_OK && data != null && data.getStringExtra("name") != null) {
                    brandNameText.setText(data.getStringExtra("name"));
                }
                break;
            case PrintManager.REQUEST_CONNECT_DEVICE:
                if (resultCode == RESULT_OK && data != null) {
                    // Connects to the picked device's address; print() only runs if the connection
                    // succeeds.
                    String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    showLoading(R.string.connecting_device);
                    PrintManager.connect(address, new PrintManager.PrintCallback() {
                        @Override
                        public void callback(boolean isConnect) {
                            dismissLoading();
                            if (isConnect) {
                                print();
                            }
                        }
                    });
                }
                break;
            case PrintManager.REQUEST_ENABLE_BT:
                // If Bluetooth was switched on, go on to the device list; if it was declined, show
                // a toast instead.
                if (resultCode == RESULT_OK) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                } else {
                    ToastUtils.showShort(R.string.bluetooth_open_failed);
                }
                break;
        }
    }
}
