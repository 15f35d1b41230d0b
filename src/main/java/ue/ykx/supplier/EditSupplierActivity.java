/*
 * Lets the user create or edit a supplier record. The launching intent's "type" extra selects add
 * mode (1) or update mode (2), and in update mode the supplier sent as the "serializable" extra
 * prefills the form. Saving validates the form, copies its text into that same supplier object and
 * passes it to an add or update task; one shared callback returns it to the caller and broadcasts
 * it. The purchaser picker loads enterprise users on the first tap and caches them, and delete is
 * offered only in update mode.
 */
package ue.ykx.supplier;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

import ue.core.bas.asynctask.DeleteSupplierAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.SaveSupplierAsyncTask;
import ue.core.bas.asynctask.UpdateSupplierAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.ValidationUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class EditSupplierActivity extends BaseActivity implements View.OnClickListener{
    public NBSTraceUnit _nbs_trace;
    /**
     * The one object bound to the form: save and purchaser selection both write into it, and it is
     * sent to the add, update and delete tasks and returned in the result intent.
     */
    private SupplierVo supplier;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText addressEdit;
    private EditText remarksEdit;
    private EditText contactPersonEdit;
    private EditText codeEdit;
    private TextView purchaserText;
    /**
     * Read from the "type" extra, or -1 when the extra is missing; 1 selects the add task and 2
     * the update task, and any other value makes save do nothing.
     */
    private int editType;
    /**
     * Row to preselect in the purchaser dialog; -1 means no row, and it is updated after each
     * choice in that dialog.
     */
    private int purchaserIndex = -1;
    /**
     * Parallel to purchaserNames: the same index names the same user. Both stay null until the
     * first load that returns users, which fills them together.
     */
    private List<EnterpriseUserVo> enterpriseUsers;
    private List<String> purchaserNames;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_supplier);
        // initData must run before initView, because initView reads editType and fills the views
        // from supplier.
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView(){
        // Only update mode shows the delete button; any other type value, including a missing
        // extra (-1), gets the add title.
        if (editType == 2){
            setTitle(R.string.update_supplier);
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        }else{
            setTitle(R.string.add_supplier);
        }
        showBackKey();
        initPurchaser();
        initEditText();
        initClick();
    }
    private void initPurchaser() {
        purchaserText = (TextView) findViewById(R.id.txt_purchaser);
        // Clears any long-click handler; the tap handler in onClick opens the picker.
        purchaserText.setOnLongClickListener(null);
        purchaserText.setOnClickListener(this);
        if (supplier != null){
            // Only the name is shown; the purchaser id stays in supplier until the user picks
            // someone else.
            purchaserText.setText(StringUtils.trimToEmpty(supplier.getPurchaserName()));
        }
    }
    private void initEditText() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        codeEdit = (EditText) findViewById(R.id.et_code);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        emailEdit = (EditText) findViewById(R.id.et_qq_email);
        addressEdit = (EditText) findViewById(R.id.et_address);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        contactPersonEdit = (EditText) findViewById(R.id.et_contact_person);
        // initData never leaves supplier null, so this always runs; trimToEmpty turns null fields
        // of a fresh supplier into empty text.
        if (supplier != null){
            nameEdit.setText(StringUtils.trimToEmpty(supplier.getName()));
            codeEdit.setText(StringUtils.trimToEmpty(supplier.getCode()));
            mobileEdit.setText(StringUtils.trimToEmpty(supplier.getMobile()));
            phoneEdit.setText(StringUtils.trimToEmpty(supplier.getPhone()));
            emailEdit.setText(StringUtils.trimToEmpty(supplier.getEmail()));
            addressEdit.setText(StringUtils.trimToEmpty(supplier.getAddress()));
            remarksEdit.setText(StringUtils.trimToEmpty(supplier.getRemark()));
            contactPersonEdit.setText(StringUtils.trimToEmpty(supplier.getContactPerson()));
        }
        // Only a new supplier gets the cursor placed in the name field.
        if (editType == 1) {
            nameEdit.requestFocus();
        }
    }
    private void initClick(){
        setViewClickListener(R.id.iv_save,this);
        setViewClickListener(R.id.btn_delete,this);
    }
    private void initData() {
        // Example: an intent without "type" gives -1, so the supplier extra is not read and an
        // empty SupplierVo is used instead.
        editType = getIntent().getIntExtra("type", -1);
        if(editType == 2){
            Intent intent = getIntent();
            if (intent != null) {
                supplier =  (SupplierVo) intent.getSerializableExtra("serializable");
            }
        }
        if (supplier == null){
            supplier = new SupplierVo();
        }
    }
    @Override
    public void onClick(View v){
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.iv_save:
                // Only name is required; email is checked only when it is not empty. Each early
                // return calls onClickEventExit so the click-tracing enter and exit calls stay
                // paired.
                String name = ObjectUtils.toString(nameEdit.getText());
                String code = ObjectUtils.toString(codeEdit.getText());
                String mobile = ObjectUtils.toString(mobileEdit.getText());
                String email = ObjectUtils.toString(emailEdit.getText());
                if (StringUtils.isEmpty(name)){
                    ToastUtils.showShort(R.string.name_not_null);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Example: an empty email skips the format check entirely, while a non-empty one
                // must pass ValidationUtils.isEmail.
                if (StringUtils.isNotEmpty(email) && !ValidationUtils.isEmail(email)){
                    ToastUtils.showShort(R.string.email_fail);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Fields are copied only after validation passes, so a rejected form leaves
                // supplier unchanged.
                supplier.setName(name);
                supplier.setCode(code);
                supplier.setMobile(mobile);
                supplier.setEmail(email);
                supplier.setPhone(ObjectUtils.toString(phoneEdit.getText()));
                supplier.setAddress(ObjectUtils.toString(addressEdit.getText()));
                supplier.setRemark(ObjectUtils.toString(remarksEdit.getText()));
                supplier.setContactPerson(ObjectUtils.toString(contactPersonEdit.getText()));
                save();
                break;
            case R.id.btn_delete:
                delete();
                break;
            case R.id.txt_purchaser:
                // Users are loaded once, then the cached list is reused
                if (purchaserNames != null && enterpriseUsers != null){
                    showPurchaserDialog();
                }else{
                    loadEnterpriseUsers();
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();

    }
    /**
     * Shows loading and requests users sorted by name ascending. Each callback path ends in
     * dismissLoading, whatever the result.
     */
    private void loadEnterpriseUsers(){
        showLoading();
        LoadEnterpriseUserListAsyncTask task = new LoadEnterpriseUserListAsyncTask(this,null, LoadEnterpriseUserListAsyncTask.nameAscOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserListAsyncTaskResult result) {
                if (result != null){
                    int status  = result.getStatus();
                    // A non-success status leaves any cached lists as they were, so a later tap
                    // retries the load.
                    if (status != AsyncTaskResult.SUCCESS ){
                        AsyncTaskUtils.handleMessage(EditSupplierActivity.this, result, Common.LOAD);
                    }else{
                        enterpriseUsers = result.getEnterpriseUsers();
                        // When the user list is empty, purchaserNames is not built; if nothing was
                        // cached before it stays null, so the next tap loads again instead of
                        // opening an empty dialog.
                        if (CollectionUtils.isNotEmpty(enterpriseUsers)){
                            purchaserNames = new ArrayList<>();
                            for (int i =0 ;i<enterpriseUsers.size();i++){
                                EnterpriseUserVo enterpriseUserVo = enterpriseUsers.get(i);
                                String name = StringUtils.trimToEmpty(enterpriseUserVo.getName());
                                purchaserNames.add(name);
                                // Example: with users A, B and C, where B's id equals the
                                // supplier's purchaser, purchaserIndex becomes 1 and the dialog
                                // opens with B selected. If no id matches, the index keeps its
                                // previous value.
                                if(enterpriseUserVo.getId().equals(supplier.getPurchaser())){
                                    purchaserIndex = i;
                                }
                            }
                            showPurchaserDialog();
                        }else{
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this,result,R.string.no_data));
                        }
                    }
                }else{
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this,result,R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        task.execute();

    }
    /**
     * Shows the cached names with purchaserIndex preselected. A choice writes both the purchaser
     * id and name into supplier and the label, so the saved record and the screen agree.
     */
    private void showPurchaserDialog() {
        DialogUtils.showSelectorList(this, R.string.select_purchaser, purchaserNames, purchaserIndex, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The selection is ignored unless both cached lists hold entries; the two lists
                // are indexed together.
                if (CollectionUtils.isNotEmpty(purchaserNames) && CollectionUtils.isNotEmpty(enterpriseUsers)){
                    if (position != -1){
                        // The position is wrapped into the list's range; with 3 names, position 4
                        // becomes 1.
                        position = position % purchaserNames.size();
                        purchaserText.setText(StringUtils.trimToEmpty(purchaserNames.get(position)));
                        EnterpriseUserVo enterpriseUserVo = enterpriseUsers.get(position);
                        supplier.setPurchaser(enterpriseUserVo.getId());
                        supplier.setPurchaserName(enterpriseUserVo.getName());
                    }else{
                        purchaserText.setText("");
                        supplier.setPurchaser(null);
                        supplier.setPurchaserName(null);
                    }
                    // Stored so that reopening the dialog highlights the current choice.
                    purchaserIndex = position;
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * Deletes by supplier id. On success it returns result code 4, which callers can tell apart
     * from the RESULT_OK that save returns, and closes the screen.
     */
    private void delete(){
        showLoading(R.string.in_process_of_delete);
        DeleteSupplierAsyncTask task = new DeleteSupplierAsyncTask(this,supplier.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null){
                    int status = result.getStatus();
                    switch (status){
                        case AsyncTaskResult.SUCCESS:
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this,result,R.string.delete_success));
                            setResult(4);
                            finish();
                            break;
                        // This status gets its own long toast; every other failure status goes to
                        // the shared handler with the delete context.
                        case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditSupplierActivity.this,result,R.string.db_error_delete_supplier_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(EditSupplierActivity.this,result,Common.DELETE);
                            break;
                    }
                }else {
                    // A null result shows only the delete_error message.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this,result,R.string.delete_error));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Add and update share saveCallback and differ only in the task used. Loading is shown after
     * each task starts; for any other editType nothing is sent and no spinner appears.
     */
    private void save(){
        switch (editType){
            case 1:
                SaveSupplierAsyncTask addTask = new SaveSupplierAsyncTask(this,supplier);
                addTask.setAsyncTaskCallback(saveCallback);
                addTask.execute();
                showLoading(R.string.common_save_loading);
                break;
            case 2:
                UpdateSupplierAsyncTask updateTask = new UpdateSupplierAsyncTask(this,supplier);
                updateTask.setAsyncTaskCallback(saveCallback);
                updateTask.execute();
                showLoading(R.string.common_save_loading);
                break;
            default:
                break;
        }
    }
    /**
     * Created at construction time, so it exists before any save can run. A null result only hides
     * loading and shows no message.
     */
    private AsyncTaskCallback saveCallback = new AsyncTaskCallback() {
        @Override
        public void action(AsyncTaskResult result) {
            if (result == null){
                dismissLoading();
                return;
            }
            int status = result.getStatus();
            switch (status){
                case AsyncTaskResult.SUCCESS:
                    Intent intent = new Intent();
                    // The supplier goes back under the same "serializable" key it arrived with,
                    // and a broadcast tells other listeners about the add or update, chosen by
                    // editType.
                    intent.putExtra("serializable", supplier);
                    setResult(RESULT_OK, intent);
                    if (editType == 1){
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.add.supplier", supplier);
                    }else{
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.update.supplier", supplier);
                    }
                    finish();
                    break;
                // A duplicate result shows a short message and leaves the form open, so the user
                // can correct the code and save again.
                case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditSupplierActivity.this, result, R.string.code_already_exists));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(EditSupplierActivity.this, result, Common.SAVE);
                    break;
            }
            dismissLoading();
        }
    };

    /**
     * This override and the lifecycle overrides below only report to the tracing agent and then
     * defer to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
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
