/*
 * Screen for entering a new internal pre-receipt from a staff member, or editing an existing one,
 * then sending it to a save or update task. The form starts with the signed-in user and the
 * current time. In edit mode it also uses intent extras and a record loaded in the background.
 * Three amount edits share running BigDecimal fields that their text listeners add into the
 * displayed total. A receipt-way selector switches between a cash layout and a bank-transfer
 * layout, whose account picker is fed by an account list loaded asynchronously at creation. The
 * type extra picks the mode: 1 saves a new record, 2 loads one by id and updates it, and success
 * finishes with RESULT_OK.
 */
package ue.ykx.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadAccountListAsyncTask;
import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.biz.asynctask.LoadInnerPreReceiptDetailAsyncTask;
import ue.core.biz.asynctask.SaveInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.UpdateInnerPreReceiptAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerPreReceiptDetailAsyncTaskResult;
import ue.core.biz.vo.InnerPreReceiptVo;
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
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OnMultiClickListener;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;

/**
 * 内部预收款
 */
@NBSInstrumented
public class EditStaffPayActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private ImageView saveImage;
    private int receiptType;
    private String preReceiptId;
    /**
     * Filled by the loadAccountData callback and null until that task succeeds, which is why
     * submitForm and settingSelectorData both guard against it.
     */
    private List<Account> accountList;
    /**
     * Null for a new record until submitForm creates one; in edit mode it holds the loaded record,
     * so an update sends back its other fields together with the edited ones.
     */
    private InnerPreReceiptVo innerPreReceiptVo;
    /**
     * Mode from the intent: 1 saves a new record and 2 loads and updates an existing one; any
     * other value sets no title and starts neither task.
     */
    private int type;
    /**
     * Receipt-way name passed in edit mode and shown as-is in the receipt-way field.
     */
    private String name;
    private ArrayList<SelectorObject> receiptsTypeOptions;
    /**
     * Names of transfer-type accounts only; stays null until the account list loads with at least
     * one entry.
     */
    private ArrayList<SelectorObject> accountOptions;
    /**
     * Scratch slot reused while building each selector list; every loop pass assigns a fresh
     * instance before adding it.
     */
    private SelectorObject selectorObject;
    /**
     * Static, and rebuilt from string resources on each bindViews call; index 0 is the cash label
     * shown by default and index 1 the bank-transfer label.
     */
    private static String[] receiptTypeNames;
    private LoadErrorViewManager loadErrorViewManager;

    /** 现金编辑框 */
    private EditText cashEdit;
    /** 支付宝编辑框 */
    private EditText treasureEdit;
    /** 微信编辑框 */
    private EditText wechatEdit;
    /** 备注编辑框 */
    private EditText remarksEdit;
    /** 员工姓名 */
    private TextView staffNameText;
    /** 收款类型文本框 */
    private TextView payTypeText;
    /** 银行账户文本框 */
    private TextView bankAccountText;
    /** 收款方式文本框 */
    private TextView receiptsTypeText;
    /** 总金额 */
    private TextView totalMoneyText;
    /** 收款时间 */
    private TextView payTimeText;
    /** 收款方式框 */
    private TableRow receiptsTypeRow;

    /** 现金收款 */
    private BigDecimal cashMoney;
    /** 微信支付 */
    private BigDecimal wechatMoney;
    /** 支付宝支付 */
    private BigDecimal treasureMoney;
    /** 支付总金额 */
    private BigDecimal totalMoney;

    /** 账号 */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is covered; the matching end
        // hook is the last step.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_staff_pay);
        // The account load is asynchronous and may finish after the views are built; its callback
        // touches only accountList and accountOptions, never a view.
        loadAccountData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters: bindViews and initEditText must find the views before handleIntentData writes
     * edit-mode values into them, and the click handlers are attached last.
     */
    private void initView() {
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_pre_receipt));
        showBackKey();
        bindViews();//这行初始了员工、收款类型
        initEditText();
        handleIntentData();
        initClick();
    }

    /**
     * 初始化视图
     */
    private void bindViews() {
        // Shows the save icon, which initClick later wires to submitForm.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        staffNameText = (TextView) findViewById(R.id.txt_pay_staff_name);
        payTypeText = (TextView) findViewById(R.id.txt_staff_pay_type);
        payTimeText = (TextView) findViewById(R.id.txt_staff_pay_time);
        totalMoneyText = (TextView) findViewById(R.id.txt_pay_staff_count_money);
        receiptsTypeText = (TextView) findViewById(R.id.txt_receipts_type);
        receiptsTypeRow = (TableRow) findViewById(R.id.tr_receipts_type);
        bankAccountText = (TextView) findViewById(R.id.txt_bank_account);

        // Defaults for a new record: the current time and the signed-in user's name; in edit mode
        // showPreReceipt overwrites both from the loaded record.
        payTimeText.setText(DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
        staffNameText.setText(ObjectUtils.toString(PrincipalUtils.getName(this)));

        // The receipt way starts on the cash label. submitForm and onActivityResult compare this
        // field with the literal 现金, so the cash layout is used only when the text equals it
        // exactly.
        receiptTypeNames = new String[]{getString(R.string.cash_receipt), getString(R.string.bank_transfer)};
        receiptsTypeText.setText(ObjectUtils.toString(receiptTypeNames[0]));
    }

    /**
     * 初始化输入框
     */
    private void initEditText() {
        cashEdit = (EditText) findViewById(R.id.et_pay_cash);
        treasureEdit = (EditText) findViewById(R.id.et_pay_treasure);
        wechatEdit = (EditText) findViewById(R.id.et_pay_wechat);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        totalMoneyText = (TextView) findViewById(R.id.txt_pay_staff_count_money);

        // Each amount edit gets the price input limit and starts at a formatted zero, and the
        // watchers are attached afterwards.
        FieldLengthLimit.setPriceInput(cashEdit);
        cashEdit.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));
        FieldLengthLimit.setPriceInput(treasureEdit);
        treasureEdit.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));
        FieldLengthLimit.setPriceInput(wechatEdit);
        wechatEdit.setText(NumberFormatUtils.formatToDecimal(BigDecimal.ZERO));

        addPriceWatchers();
    }

    /**
     * 添加文本改变监听
     */
    private void addPriceWatchers() {
        // Seeding the running sums with zero means each total starts from zero rather than from an
        // unset field when only one edit has been typed in.
        if (cashMoney == null) {
            cashMoney = BigDecimal.ZERO;
        }
        if (wechatMoney == null) {
            wechatMoney = BigDecimal.ZERO;
        }
        if (treasureMoney == null) {
            treasureMoney = BigDecimal.ZERO;
        }
        // Decimal number input, so amounts can carry a fractional part.
        cashEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        cashEdit.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                // Each listener replaces only its own amount and re-adds all three. For example,
                // cash 10 with wechat 5.5 and treasure 0 gives a total of 15.5, which is then
                // formatted into the total label.
                cashMoney = NumberUtils.toBigDecimal(keyWord);
                totalMoney = NumberUtils.add(NumberUtils.add(cashMoney, wechatMoney), treasureMoney);
                totalMoneyText.setText(NumberFormatUtils.formatToDecimal(totalMoney));
            }
        });
        wechatEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        wechatEdit.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                wechatMoney = NumberUtils.toBigDecimal(keyWord);
                totalMoney = NumberUtils.add(NumberUtils.add(cashMoney , wechatMoney) , treasureMoney);
                totalMoneyText.setText(NumberFormatUtils.formatToDecimal(totalMoney));
            }
        });
        treasureEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        treasureEdit.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                treasureMoney = NumberUtils.toBigDecimal(keyWord);
                totalMoney = NumberUtils.add(NumberUtils.add(cashMoney , wechatMoney) , treasureMoney);
                totalMoneyText.setText(NumberFormatUtils.formatToDecimal(totalMoney));
            }
        });
    }

    /**
     * Only type 2 reads the record id and loads it; type 1 only sets the title and keeps the
     * defaults from bindViews.
     */
    private void handleIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            receiptType = intent.getIntExtra("receipt_type", 0);
            type = intent.getIntExtra("type", 0);
            name = intent.getStringExtra("account_number");
            account = intent.getStringExtra("account");
            switch (type) {
                case 1:
                    setTitle(R.string.title_edit_staff_put_in);
                    break;
                case 2:
                    setTitle(R.string.title_edit_staff_update);
                    // In edit mode the passed name decides the layout. The cash label shows the
                    // wechat and treasure rows and hides the account row; anything else shows the
                    // account row with the passed account and blanks the two other edits.
                    receiptsTypeText.setText(name);
                    if (receiptsTypeText.getText().toString().equals("现金")){
                        findViewById(R.id.tr_bank_account).setVisibility(View.GONE);
                        findViewById(R.id.tr_pay_wechat).setVisibility(View.VISIBLE);
                        findViewById(R.id.tr_pay_treasure).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.tr_bank_account).setVisibility(View.VISIBLE);
                        findViewById(R.id.tr_pay_wechat).setVisibility(View.GONE);
                        findViewById(R.id.tr_pay_treasure).setVisibility(View.GONE);
                        if (account != null){
                            bankAccountText.setText(account);
                        }
                        wechatEdit.setText("");
                        treasureEdit.setText("");
                    }
                    preReceiptId = intent.getStringExtra("id");
                    // When it arrives, the loaded record overwrites the amounts, time, staff name
                    // and remark.
                    loadInnerPreReceipt(preReceiptId);
                    break;
            }
        }
    }

    /**
     * 注册点击事件
     */
    private void initClick() {
        // Both rows route taps to onClick, which opens the selector matching the tapped row.
        setViewClickListener(R.id.tr_receipts_type, this);
        setViewClickListener(R.id.tr_bank_account, this);
        saveImage = (ImageView) findViewById(R.id.iv_save);
        saveImage.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * 提交保存
     */
    private void submitForm() {
        // An edit reuses the loaded record, so fields not on this form go back unchanged; a new
        // record starts empty.
        if (innerPreReceiptVo == null) {
            innerPreReceiptVo = new InnerPreReceiptVo();
        }
        String accountId = null;//账户id
        // The cash layout stores all three amounts and the total, and clears the account id and
        // name, so a record switched away from bank transfer carries no account.
        if ("现金".equals(String.valueOf(receiptsTypeText.getText()))) {
            BigDecimal Cash = NumberUtils.toBigDecimal(ObjectUtils.toString(cashEdit.getText()));
            BigDecimal wechatPay = NumberUtils.toBigDecimal(ObjectUtils.toString(wechatEdit.getText()));
            BigDecimal alipay = NumberUtils.toBigDecimal(ObjectUtils.toString(treasureEdit.getText()));
            // The total is parsed back from its label rather than taken from totalMoney, and a
            // zero there stops the save with a toast before any amount is written to the record.
            BigDecimal money = NumberUtils.toBigDecimal(ObjectUtils.toString(totalMoneyText.getText()));
            if (!NumberUtils.isNotZero(money)){
                ToastUtils.showLong(R.string.money_not_null);
                return;
            }
            innerPreReceiptVo.setAccountMoney(Cash);
            innerPreReceiptVo.setWechatPayMoney(wechatPay);
            innerPreReceiptVo.setAlipayMoney(alipay);
            innerPreReceiptVo.setInnerPreReceiptMoney(money);
            innerPreReceiptVo.setAccount(null);
            innerPreReceiptVo.setAccountName(null);
        }else {
            // Finds the id of the account whose name matches the shown one. With no match the id
            // stays null, and with duplicate names the last match wins because the loop never
            // breaks.
            for (int i = 0; accountList != null && i < accountList.size(); i++) {
                if (bankAccountText.getText().toString().equals(accountList.get(i).getName())){
                    accountId = accountList.get(i).getId();
                }
            }
            // The bank layout writes only the cash amount, the total and the account; the wechat
            // and treasure amounts are not set here.
            BigDecimal Cash = NumberUtils.toBigDecimal(ObjectUtils.toString(cashEdit.getText()));
            BigDecimal money = NumberUtils.toBigDecimal(ObjectUtils.toString(totalMoneyText.getText()));
            innerPreReceiptVo.setAccount(accountId);
            innerPreReceiptVo.setAccountName(bankAccountText.getText().toString());
            innerPreReceiptVo.setAccountMoney(Cash);
            innerPreReceiptVo.setInnerPreReceiptMoney(money);
        }
        // The receipt date is always the submit time, even on update, so the loaded date is
        // replaced.
        Date date = DateUtils.now();

        String remark = ObjectUtils.toString(remarksEdit.getText());

        // Only a new record gets the current user as operator; an update keeps the operator that
        // came with the loaded record.
        if (type == 1) {
            innerPreReceiptVo.setOperator(PrincipalUtils.getId(this));
            innerPreReceiptVo.setOperatorName(PrincipalUtils.getName(this));
        }

        innerPreReceiptVo.setInnerPreReceiptDate(date);
        innerPreReceiptVo.setRemark(remark);

        // Saving is disabled while the task runs; both task callbacks enable it again.
        findViewById(R.id.iv_save).setEnabled(false);
        switch (type) {
            case 1:
                showLoading(R.string.in_process_of_save);
                saveInnerPreReceipt(innerPreReceiptVo);
                break;
            case 2:
                showLoading(R.string.in_process_of_update);
                updateInnerPreReceipt(innerPreReceiptVo);
                break;
        }
    }

    /**
     * 保存内部预收款
     */
    private void saveInnerPreReceipt(InnerPreReceiptVo innerPreReceiptVo) {
        // On failure the shared handler reports the message and the form stays open for another
        // try. On success the activity closes with RESULT_OK and a success toast is shown.
        SaveInnerPreReceiptAsyncTask task = new SaveInnerPreReceiptAsyncTask(this, innerPreReceiptVo);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditStaffPayActivity.this, result, Common.SAVE);
                }else {
                    resultFeeDetails();
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.add_success));
                }
                // Runs in both outcomes, so the button and the loading dialog never stay stuck
                // after a reply.
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 修改内部预收款
     */
    private void updateInnerPreReceipt(InnerPreReceiptVo innerPreReceiptVo) {
        // Same flow as saving, but with update messages and the update task.
        UpdateInnerPreReceiptAsyncTask task = new UpdateInnerPreReceiptAsyncTask(this, innerPreReceiptVo);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditStaffPayActivity.this, result, Common.UPDATE);
                }else {
                    resultFeeDetails();
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.update_success));
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Tells the launching screen that a record was saved or updated, then closes this one.
     */
    public void resultFeeDetails(){
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * A failure status goes to the shared handler. A success without a record, or a null result,
     * shows the error view, whose retry reloads the same id.
     */
    private void loadInnerPreReceipt(final String preReceiptId) {
        LoadInnerPreReceiptDetailAsyncTask task = new LoadInnerPreReceiptDetailAsyncTask(this, preReceiptId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerPreReceiptDetailAsyncTaskResult>() {
            @Override
            public void action(LoadInnerPreReceiptDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditStaffPayActivity.this, result, Common.LOAD);
                    } else {

                        innerPreReceiptVo = result.getInnerPreReceiptVo();
                        if (innerPreReceiptVo != null) {
                            showPreReceipt(innerPreReceiptVo);
                        } else {
                            showError(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.loading_fail));
                        }
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditStaffPayActivity.this, result, R.string.loading_fail));
                }

                dismissLoading();
            }

            // The retry listener shows loading again and calls loadInnerPreReceipt with the
            // captured id, so a failed load can be retried any number of times.
            private void showError(String errorHint) {
                loadErrorViewManager.show(errorHint, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadInnerPreReceipt(preReceiptId);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Amounts here use the grouped decimal format, while the listeners write the total in the
     * plain decimal format.
     */
    private void showPreReceipt(InnerPreReceiptVo innerPreReceiptVo) {
        if (innerPreReceiptVo == null) {
            return;
        }

        totalMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(innerPreReceiptVo.getInnerPreReceiptMoney()));
        staffNameText.setText(ObjectUtils.toString(innerPreReceiptVo.getSalesmanName()));
        payTimeText.setText(DateFormatUtils.format(innerPreReceiptVo.getInnerPreReceiptDate(), FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss ")));
        remarksEdit.setText(ObjectUtils.toString(innerPreReceiptVo.getRemark()));

        // The text listeners attached in addPriceWatchers receive these changes as well.
        cashEdit.setText(NumberFormatUtils.formatToGroupDecimal(innerPreReceiptVo.getAccountMoney()));
        wechatEdit.setText(NumberFormatUtils.formatToGroupDecimal(innerPreReceiptVo.getWechatPayMoney()));
        treasureEdit.setText(NumberFormatUtils.formatToGroupDecimal(innerPreReceiptVo.getAlipayMoney()));
    }

    /**
     * 读取账户信息
     */
    public void loadAccountData() {
        // Requests the account list with 0 and three nulls. On success the list is kept and the
        // transfer-account options are rebuilt from it.
        LoadAccountListAsyncTask task = new LoadAccountListAsyncTask(this,0,null,null,null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {
            @Override
            public void action(LoadAccountListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditStaffPayActivity.this, result, Common.LOAD);
                } else {
                    accountList = result.getAccount();
                    settingSelectorData();
                }
            }
        });
        task.execute();
    }

    /**
     * Only accounts whose type is transfer become options, and only their names are carried;
     * submitForm maps the chosen name back to an id through accountList. A null or empty list
     * leaves the options as they were.
     */
    public void settingSelectorData() {
        if (CollectionUtils.isNotEmpty(accountList)) {
            accountOptions = new ArrayList<>();
            for (Account account : accountList) {
                selectorObject = new SelectorObject();
                if(account != null && account.getType() != null && Account.Type.transfer.equals(account.getType()) ){
                    selectorObject.setName(account.getName());
                    accountOptions.add(selectorObject);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        switch (id) {
            // The options are rebuilt from the two receipt-way names on each tap. The current text
            // is passed as the selected name, and the reply comes back under request code 13.
            case R.id.tr_receipts_type:
                receiptsTypeOptions = new ArrayList<>();
                for (int i = 0; i < receiptTypeNames.length; i++) {
                    selectorObject = new SelectorObject();
                    selectorObject.setName(receiptTypeNames[i]);
                    receiptsTypeOptions.add(selectorObject);
                }
                startSelector(R.string.title_select_receipt_way, ObjectUtils.toString(receiptsTypeText.getText()), receiptsTypeOptions, 13);
                break;
            case R.id.tr_bank_account:
                // Passes accountOptions as it stands, which is null until the account list has
                // loaded with entries.
                startSelector(R.string.title_select_account, bankAccountText.getText().toString(), accountOptions, Common.ACCOUNT_KEY);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The title resource, the current name and the option list travel as extras; onActivityResult
     * reads the choice back from the name extra of the reply.
     */
    private void startSelector(int titleResourceId, String selectedName, ArrayList<SelectorObject> selectors, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleResourceId);
        intent.putExtra("name", selectedName);
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result is handled, so a cancelled selector leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            if (requestCode == 13) {
                if (name != null) {
                    receiptsTypeText.setText(name);
                    // Switching the receipt way clears every amount edit so values from the other
                    // layout don't carry over; choosing cash also blanks the account name.
                    if ("现金".equals(String.valueOf(receiptsTypeText.getText()))){
                        findViewById(R.id.tr_bank_account).setVisibility(View.GONE);
                        findViewById(R.id.tr_pay_wechat).setVisibility(View.VISIBLE);
                        findViewById(R.id.tr_pay_treasure).setVisibility(View.VISIBLE);
                        bankAccountText.setText("");
                        wechatEdit.setText("");
                        treasureEdit.setText("");
                        cashEdit.setText("");
                    }else {
                        findViewById(R.id.tr_bank_account).setVisibility(View.VISIBLE);
                        findViewById(R.id.tr_pay_wechat).setVisibility(View.GONE);
                        findViewById(R.id.tr_pay_treasure).setVisibility(View.GONE);
                        wechatEdit.setText("");
                        treasureEdit.setText("");
                        cashEdit.setText("");
                    }
                }
            } else if(requestCode == Common.ACCOUNT_KEY){
                if (name != null) {
                    bankAccountText.setText(name);
                }
            }
        }
    }

    /**
     * This and the lifecycle overrides below only report to the instrumentation hooks around the
     * normal super calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The restart is bracketed by begin and end hooks around super.onRestart.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // The resume is bracketed the same way around super.onResume.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The start is reported to the state monitor before super.onStart, and its end hook runs
        // after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported to the state monitor before super.onStop.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
