/*
 * Runs one screen that either invites a new enterprise user or edits an existing one, depending on
 * the integer "type" extra (1 invites, 2 edits). In edit mode it loads the user's details and the
 * customer list in parallel background tasks, fills the form and shows a grid of managed
 * customers. The grid ends with an add tile and a remove tile, and both open customer pickers.
 * Department and role are chosen in CommonSelectorActivity and returned through onActivityResult
 * as display text plus an index. saveUser validates the form, maps the role text back to an enum
 * and builds the user object, then starts an invite or update task whose success returns RESULT_OK
 * and finishes the screen.
 */
package ue.ykx.me.enterpriseuser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoadDepartmentListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.SaveAndInviteEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.UpdateEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadDepartmentListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Department;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EnterpriseUserCustomerManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class EditEnterpriseUserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the most recently created instance, set in onCreate and cleared when it is destroyed.
     */
    public static Activity INSTANCE;
    /**
     * Rebuilt on every initRoleViews call. Its order is the order the role selector shows, and
     * saveUser maps a chosen label back to an enum by matching its text. No boss label is
     * included, so no boss role can be picked here.
     */
    private static String[] roleLabels;//角色筛选标签
    public NBSTraceUnit _nbs_trace;
    private EditText nameEdit;//员工姓名
    private CheckBox maleCheckBox;//性别男选框
    private CheckBox femaleCheckBox;//性别女选框
    private CheckBox secrecyCheckBox;//性别保密选框
    private EditText emailEdit;//电子邮箱
    private TextView departmentText;//部门
    private TextView roleText;//选择角色
    private TextView customerCountText;
    private EditText mobileEdit;//手机号
    /**
     * 1 means invite and 2 means edit; a missing extra gives 0. Any other value leaves the
     * layout's default visibility, and saveUser then validates but starts no task.
     */
    private int editType;//编辑类型
    private ArrayList<SelectorObject> roleSelectorList;//'员工'页面选择角色列表
    private List<Department> departments;//公司部门列表
    private GridView customerGrid;//客户管理列表
    private EditText qqEdit;//QQ输入框
    private EditText remarksEdit;//备注信息
    /**
     * The customer list that the add-picker callback builds; in edit mode saveUser sends its IDs
     * first. It is assigned only in that callback, and it may be the same list object as
     * pendingCustomers.
     */
    private List<Customer> currentCustomers;//员工管理客户列表
    /**
     * Customers returned by the most recent add-picker call. The next add call uses them to drop
     * that earlier batch before appending the new one.
     */
    private List<Customer> selectedCustomers;//某一分组下的客户列表
    /**
     * Working list handed to the pickers. It starts as allCustomers, or as the same object when
     * the first customer load succeeds, and later takes the list reference that the callbacks
     * leave.
     */
    private List<Customer> pendingCustomers;//选中分组客户列表
    private List<Customer> allCustomers;//所有客户的列表
    private CommonAdapter<Customer> customerAdapter;//客户适配器
    private EnterpriseUserVo userVo;//新增或修改员工对象信息
    private EnterpriseUserCustomerManager customerManager;
    /**
     * Adapter position of the add tile; the remove tile sits at customerAddIndex + 1. For example,
     * with three customers the positions are 0–2 for customers, 3 for add and 4 for remove.
     */
    private int customerAddIndex;//客户增加项的index
    /**
     * Cleared after the first add-picker callback, so a customer load that finishes later no
     * longer resets pendingCustomers or rebuilds the grid.
     */
    private boolean isFirstCustomerLoad = true;
    private SelectorObject selectedItem;//选择对象
    private ArrayList<SelectorObject> departmentSelectorList;//部门选择列表
    /**
     * Index in departmentSelectorList, where 0 is the "please select" row, so the department is
     * departments.get(index - 1). The field default of 0 means nothing was picked, and -1 means
     * the user chose "please select" to clear the department.
     */
    private int selectedDepartmentIndex;//选择部门索引
    private String enterpriseUserId;//员工ID
    /**
     * Null until a loaded user fills it. When it is boss, the role row ignores taps and saveUser
     * leaves the stored role unchanged.
     */
    private EnterpriseUser.Role role;//权限标识
    /**
     * Null stands for the "secrecy" choice and is saved as such.
     */
    private String sex;//性别
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_salesman);
        // The manager is created before loadIntentData, because the grid's item clicks use it to
        // show the customer pickers.
        customerManager = new EnterpriseUserCustomerManager(this);
        INSTANCE = this;
        // Starts the edit-mode background loads. The adapter, the grid and the views from
        // initViews are created later in this same onCreate call, and the load callbacks write to
        // them.
        loadIntentData();
        // Only edit mode has a customer grid. In invite mode customerAdapter stays null and the
        // customer section is hidden by loadIntentData.
        if (editType == 2) {
            initCustomerAdapter();
            initCustomerGrid();
        }
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    //初始化客户管理列表
    private void initCustomerGrid() {
        customerGrid = (GridView) findViewById(R.id.myGrid);
        customerGrid.setAdapter(customerAdapter);
        customerGrid.setOnItemClickListener(customerItemClickListener);
    }

    public void initViews() {
        showBackKey();
        // Wraps the form's scroll view, so load failures replace the form with a message and a
        // retry action.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_salesman));
        // The department list loads asynchronously. Until it arrives, departmentSelectorList stays
        // null and the department selector gets no options.
        loadDepartment();
        initRoleViews();
        initEditText();
        initSexCheckBoxes();
        initClick();
    }

    //初始化角色列表
    private void initRoleViews() {
        roleText = (TextView) findViewById(R.id.txt_role);
        departmentText = (TextView) findViewById(R.id.txt_department);
        customerCountText = (TextView) findViewById(R.id.txt_customer_number);
        roleLabels = new String[]{getString(R.string.manager), getString(R.string.manager2), getString(R.string.manager3),
                getString(R.string.accountant), getString(R.string.accountant2), getString(R.string.accountant3),
                getString(R.string.logistics), getString(R.string.whKeeper), getString(R.string.purchaser),
                getString(R.string.bill_maker), getString(R.string.bill_maker2), getString(R.string.bill_maker3),
                getString(R.string.bill_maker4), getString(R.string.bill_maker5),
                getString(R.string.salesman), getString(R.string.director),
                getString(R.string.whole_salesman), getString(R.string.factory_salesman),
                getString(R.string.customer), getString(R.string.enterprise_user_role_shipper),
                getString(R.string.other)};
        // The first label (manager) is the default, so an invited user is saved as manager unless
        // another role is picked.
        roleText.setText(roleLabels[0]);
    }

    private void initEditText() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        qqEdit = (EditText) findViewById(R.id.et_qq);
        emailEdit = (EditText) findViewById(R.id.et_email);
        remarksEdit = (EditText) findViewById(R.id.et_remarks);
        // Invite mode makes the mobile field editable and adds a pen icon and a right arrow on the
        // role row. Edit mode locks the mobile field.
        switch (editType) {
            case 1:
                mobileEdit.setEnabled(true);
                Drawable drawable = getResources().getDrawable(R.mipmap.green_pen);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mobileEdit.setCompoundDrawables(null, null, drawable, null);
                Drawable drawable2 = getResources().getDrawable(R.mipmap.green_arrows_right);
                //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                roleText.setCompoundDrawables(null, null, drawable2, null);
                break;
            case 2:
                mobileEdit.setEnabled(false);
                break;
        }
    }

    private void initSexCheckBoxes() {
        maleCheckBox = (CheckBox) findViewById(R.id.cb_male);//性别
        femaleCheckBox = (CheckBox) findViewById(R.id.cb_female);
        secrecyCheckBox = (CheckBox) findViewById(R.id.cb_secrecy);
        // This runs before the listeners are attached, so selectSex is not called. sex stays null
        // and the secrecy box stays clickable until another box is picked.
        secrecyCheckBox.setChecked(true);
        maleCheckBox.setOnCheckedChangeListener(sexCheckListener);
        femaleCheckBox.setOnCheckedChangeListener(sexCheckListener);
        secrecyCheckBox.setOnCheckedChangeListener(sexCheckListener);
    }

    private CompoundButton.OnCheckedChangeListener sexCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only check events act. The uncheck events that selectSex itself causes on the other
            // boxes are ignored here.
            if (isChecked) {
                selectSex(buttonView);
            }
        }
    };

    //多选框只能选择一个
    private void selectSex(CompoundButton buttonView) {
        // Unchecks all three boxes and then re-checks the tapped one, so exactly that box ends up
        // checked.
        maleCheckBox.setChecked(false);
        femaleCheckBox.setChecked(false);
        secrecyCheckBox.setChecked(false);
        buttonView.setChecked(true);
        maleCheckBox.setClickable(true);
        femaleCheckBox.setClickable(true);
        secrecyCheckBox.setClickable(true);
        // The checked box becomes unclickable, so tapping it again cannot leave no box checked.
        // The other two are re-enabled first.
        buttonView.setClickable(false);
        if (buttonView.equals(maleCheckBox)) {
            sex = getString(R.string.male);
        } else if (buttonView.equals(femaleCheckBox)) {
            sex = getString(R.string.female);
        } else if (buttonView.equals(secrecyCheckBox)) {
            sex = null;
        }
    }

    /**
     * Routes the save icon, the invite text and the department and role rows to onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.txt_invite, this);
        setViewClickListener(R.id.tr_department, this);
        setViewClickListener(R.id.tr_role, this);
    }

    /**
     * Must run after setContentView, because it calls findViewById to show or hide the invite,
     * save and customer sections.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            enterpriseUserId = intent.getStringExtra("id");
            editType = intent.getIntExtra("type", 0);
            switch (editType) {
                case 1:
                    // 邀请员工
                    setTitle(R.string.title_invite_salesman);
                    findViewById(R.id.txt_invite).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_customer_manage).setVisibility(View.GONE);
                    break;
                case 2:
                    //编辑员工
                    setTitle(R.string.title_update_salesman);
                    // This customer load and the detail load below run at the same time, and
                    // either can finish first. If the detail finishes first, fillUserData finds
                    // allCustomers still null and shows the zero-count text.
                    loadCustomerData(enterpriseUserId);
                    findViewById(R.id.layout_customer_manage).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
                    showLoading();
                    loadSalesmanData(enterpriseUserId);
                    break;
            }
        }
    }

    /**
     * 获取员工的详细信息.
     */
    public void loadSalesmanData(String id) {
        LoadEnterpriseUserDetailAsyncTask task = new LoadEnterpriseUserDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    } else {
                        userVo = result.getEnterpriseUser();
                        if (userVo != null) {
                            fillUserData(userVo);
                            // The error view is hidden only after the form has been filled, so a
                            // retry that succeeds shows the form again.
                            loadErrorViewManager.hide();
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, result, R.string.loading_fail));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // A retry takes the ID from the launching intent again instead of the
                        // original argument, and starts the same load with a new callback.
                        loadSalesmanData(getIntent().getStringExtra("id"));
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

            }
        });
        task.execute();
        showLoading();
    }

    /**
     * Builds a count suffix. A list of five gives " (5)" and an empty list gives " (0)". A null
     * list uses the R.string.zero text instead of a number.
     */
    private SpannableStringBuilder buildCustomerCountText(List<Customer> customers) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (customers != null) {
            ssb.append(" (")
                    .append(ObjectUtils.toString(customers.size())).append(")");
        } else {
            ssb.append(" (")
                    .append(ObjectUtils.toString(getString(R.string.zero))).append(")");
        }
        return ssb;
    }

    /**
     * 填充修改员工时员工信息.
     */
    private void fillUserData(EnterpriseUserVo userVo) {
        if (userVo == null) {
            return;
        }
        customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(allCustomers)));
        nameEdit.setText(ObjectUtils.toString(userVo.getName()));
        roleText.setText(getString(roleToStringRes(userVo.getRole())));
        departmentText.setText(ObjectUtils.toString(userVo.getDepartmentName()));
        mobileEdit.setText(ObjectUtils.toString(userVo.getMobile()));
        qqEdit.setText(ObjectUtils.toString(userVo.getQq()));
        emailEdit.setText(ObjectUtils.toString(userVo.getEmail()));
        //填充性别
        if (userVo.getSex() != null && !userVo.getSex().equals("")) {
            if (userVo.getSex().equals(getString(R.string.male))) {
                maleCheckBox.setChecked(true);
                sex = getString(R.string.male);
            } else if (userVo.getSex().equals(getString(R.string.female))) {
                femaleCheckBox.setChecked(true);
                sex = getString(R.string.female);
            }
        } else {
            //性别没填写，默认选中保密
            secrecyCheckBox.setChecked(true);
            sex = null;
        }
        role = userVo.getRole();
        // Non-boss users get a down arrow on the role row to show it can be changed. onClick
        // likewise opens the role selector only when the role is not boss.
        if (role != EnterpriseUser.Role.boss) {
            Drawable drawable = getResources().getDrawable(R.mipmap.green_arrows_bottom);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            roleText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Maps each role to its label resource and is the reverse of the text matching in saveUser.
     * Boss roles have labels here even though they are missing from roleLabels. The default branch
     * returns 0.
     */
    private int roleToStringRes(EnterpriseUser.Role role) {
        switch (role) {
            case boss:
                return R.string.boss;
            case boss2:
                return R.string.boss2;
            case boss3:
                return R.string.boss3;
            case manager:
                return R.string.manager;
            case manager2:
                return R.string.manager2;
            case manager3:
                return R.string.manager3;
            case director:
                return R.string.director;
            case salesman:
                return R.string.salesman;
            case billMaker:
                return R.string.bill_maker;
            case billMaker2:
                return R.string.bill_maker2;
            case billMaker3:
                return R.string.bill_maker3;
            case billMaker4:
                return R.string.bill_maker4;
            case billMaker5:
                return R.string.bill_maker5;
            case wholeSalesman:
                return R.string.whole_salesman;
            case factorySalesman:
                return R.string.factory_salesman;
            case whKeeper:
                return R.string.whKeeper;
            case purchaser:
                return R.string.purchaser;
            case customer:
                return R.string.customer;
            case logistics:
                return R.string.logistics;
            case accountant:
                return R.string.accountant;
            case accountant2:
                return R.string.accountant2;
            case accountant3:
                return R.string.accountant3;
            case shipper:
                return R.string.enterprise_user_role_shipper;
            case other:
                return R.string.other;
            default:
                return 0;
        }
    }

    /**
     * Customers with an ID show their image and name. Placeholder items, which have no ID, get the
     * add icon at customerAddIndex and the minus icon at the next position. A placeholder at any
     * other position keeps the default goods icon.
     */
    private void initCustomerAdapter() {
        customerAdapter = new CommonAdapter<Customer>(this, R.layout.manage_grid_item) {
            @Override
            public void convert(int position, ViewHolder viewHolder, Customer goods) {
                // The default image is set first, so an item shows it until the URI image is
                // loaded.
                viewHolder.setImageResource(R.id.grid_item_image, R.mipmap.icon_goods_default);
                viewHolder.setImageUri(R.id.grid_item_image, goods.getHeaderImageUrl(), goods.getId());
                viewHolder.setText(R.id.grid_item_name, goods.getName());
                // StringUtils.isEmpty is true for a null or empty ID, which is how the blank
                // Customer placeholders are told apart from real customers.
                if (StringUtils.isEmpty(goods.getId())) {
                    if (position == customerAddIndex) {
                        viewHolder.setImageResource(R.id.grid_item_image, R.mipmap.icon_add2);
                    } else if ((position - 1) == customerAddIndex) {
                        viewHolder.setImageResource(R.id.grid_item_image, R.mipmap.minus);
                    }
                }
            }
        };
    }

    /**
     * Tapping the add tile opens the picker in mode 1 with the previous batch and the working
     * list. Tapping the remove tile opens it in mode 4 with the working list. Taps on customer
     * tiles do nothing.
     */
    private AdapterView.OnItemClickListener customerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (position == customerAddIndex) { //添加员工自定义分组的客户
                customerManager.show(new EnterpriseUserManageCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public void callback(Collection<Customer> customers) {
                        isFirstCustomerLoad = false;
                        // A non-empty pendingCustomers is reused as the same object, so the edits
                        // below also change pendingCustomers.
                        currentCustomers = new ArrayList<>();
                        //新客
                        if (CollectionUtils.isNotEmpty(pendingCustomers)) {
                            currentCustomers = pendingCustomers;
                        }
                        if (CollectionUtils.isNotEmpty(customers)) {
                            //老客
                            if (CollectionUtils.isNotEmpty(currentCustomers) && CollectionUtils.isNotEmpty(selectedCustomers)) {
                                for (int i = 0; i < currentCustomers.size(); i++) {
                                    for (int j = 0; j < selectedCustomers.size(); j++) {
                                        if (currentCustomers.get(i).getId().equals(selectedCustomers.get(j).getId())) {
                                            currentCustomers.remove(i);
                                            // After remove(i) the next element moves into slot i,
                                            // so i is stepped back to check that slot again.
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }
                            selectedCustomers = new ArrayList<>();
                            for (Customer customer : customers) {
                                if (customer != null) {
                                    currentCustomers.add(customer);
                                    selectedCustomers.add(customer);
                                }
                            }
                            // Rebinds the grid to the new list, then appends the add and remove
                            // placeholders after the customers.
                            customerAdapter.notifyDataSetChanged(currentCustomers);
                            Customer addCustomer = new Customer();
                            customerAdapter.addItem(addCustomer);
                            Customer deleteCustomer = new Customer();
                            customerAdapter.addItem(deleteCustomer);
                            customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(currentCustomers)));
                            customerAddIndex = currentCustomers.size();
                        } else {
                            // An empty pick removes the previous batch from both lists. What
                            // remains becomes the working list, and the remove tile is added only
                            // when some customers are left.
                            if (CollectionUtils.isNotEmpty(currentCustomers) && CollectionUtils.isNotEmpty(selectedCustomers)) {
                                for (int i = 0; i < currentCustomers.size(); i++) {
                                    for (int j = 0; j < selectedCustomers.size(); j++) {
                                        if (currentCustomers.get(i).getId().equals(selectedCustomers.get(j).getId())) {
                                            currentCustomers.remove(i);
                                            selectedCustomers.remove(j);
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }
                            pendingCustomers = currentCustomers;
                            customerAdapter.notifyDataSetChanged(currentCustomers);
                            Customer addCustomer = new Customer();
                            customerAdapter.addItem(addCustomer);
                            if (CollectionUtils.isNotEmpty(currentCustomers)) {
                                customerAddIndex = currentCustomers.size();
                                Customer deleteCustomer = new Customer();
                                customerAdapter.addItem(deleteCustomer);
                            } else {
                                // With no customers the single placeholder sits at position 0, so
                                // the grid shows only the add tile.
                                customerAddIndex = 0;
                            }
                            customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(currentCustomers)));
                        }
                    }
                }, selectedCustomers, pendingCustomers, 1, false, null);
            } else if (position - 1 == customerAddIndex) { //移除员工管理的客户
                // The remove picker starts from the user's current list, or from the full customer
                // list if no add pick has happened yet.
                pendingCustomers = new ArrayList<>();
                if (CollectionUtils.isEmpty(currentCustomers)) {
                    pendingCustomers = allCustomers;
                } else {
                    pendingCustomers = currentCustomers;
                }
                customerManager.show(new EnterpriseUserManageCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public void callback(Collection<Customer> customers) {
                        // Each returned customer is taken out by ID from the previous add batch
                        // and from the working list. The grid is then rebuilt from the working
                        // list, with the add tile at its size and the remove tile only if
                        // customers remain.
                        if (CollectionUtils.isNotEmpty(customers)) {
                            for (Customer customer : customers) {
                                if (customer != null) {
                                    if (CollectionUtils.isNotEmpty(selectedCustomers)) {
                                        for (int i = 0; i < selectedCustomers.size(); i++) {
                                            if (customer.getId().equals(selectedCustomers.get(i).getId())) {
                                                selectedCustomers.remove(selectedCustomers.get(i));
                                                i = 0;
                                            }
                                        }
                                    }
                                    for (int j = 0; j < pendingCustomers.size(); j++) {
                                        if (customer.getId().equals(pendingCustomers.get(j).getId())) {
                                            pendingCustomers.remove(pendingCustomers.get(j));
                                            j=0;
                                        }
                                    }
                                }
                            }
                            customerAdapter.notifyDataSetChanged(pendingCustomers);
                            customerCountText.setText(ObjectUtils.toString(buildCustomerCountText(pendingCustomers)));
                            customerAddIndex = pendingCustomers.size();
                            Customer addCustomer = new Customer();
                            customerAdapter.addItem(addCustomer);
                            if (CollectionUtils.isNotEmpty(pendingCustomers) && pendingCustomers.size() > 0) {
                                Customer deleteCustomer = new Customer();
                                customerAdapter.addItem(deleteCustomer);
                            }
                        }
                    }
                }, pendingCustomers, null, 4, false, null);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 查询全部客户列表(加载完成之后再添加+号)
     */
    public void loadCustomerData(String enterPriceUserId) {
        LoadCustomerListAsyncTask task = new LoadCustomerListAsyncTask(this, enterPriceUserId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerListAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, result, Common.LOAD);
                } else {
                    allCustomers = result.getCustomers();
                    // Skipped once the user has made an add pick, so a late server result cannot
                    // overwrite the user's edits in the grid.
                    if (isFirstCustomerLoad) {
                        pendingCustomers = new ArrayList<>();
                        pendingCustomers = allCustomers;
                        refreshCustomerGrid();
                    }
                }
            }
        });
        task.execute();
    }

    //初始化客户项
    private void refreshCustomerGrid() {
        if (CollectionUtils.isNotEmpty(allCustomers)) {
            customerAddIndex = allCustomers.size();
            customerAdapter.notifyDataSetChanged(allCustomers);
            Customer addCustomer = new Customer();
            customerAdapter.addItem(addCustomer);
        }
        Customer addCustomer = new Customer();
        customerAdapter.addItem(addCustomer);
    }

    /**
     * 查询公司部门列表
     */
    public void loadDepartment() {
        LoadDepartmentListAsyncTask task = new LoadDepartmentListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDepartmentListAsyncTaskResult>() {
            @Override
            public void action(LoadDepartmentListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, result, Common.LOAD);
                } else {
                    departments = result.getDepartments();
                    settingSelectorData();//加载部门列表
                }
            }
        });
        task.execute();
    }

    /**
     * 加载部门列表
     */
    public void settingSelectorData() {
        if (CollectionUtils.isNotEmpty(departments)) {
            departmentSelectorList = new ArrayList<>();
            selectedItem = new SelectorObject();
            selectedItem.setName(getString(R.string.please_select));
            departmentSelectorList.add(selectedItem);
            for (int i = 0; i < departments.size(); i++) {
                selectedItem = new SelectorObject();
                selectedItem.setName(departments.get(i).getName());
                departmentSelectorList.add(selectedItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_save://保存
                saveUser();
                break;
            case R.id.tr_role://选择角色
                // Boss users cannot change role. For others the options are rebuilt from
                // roleLabels on each tap, and the current text is passed so the selector knows the
                // current choice.
                if (role != EnterpriseUser.Role.boss) {
                    roleSelectorList = new ArrayList<>();
                    int length = roleLabels.length;
                    for (int i = 0; i < length; i++) {
                        selectedItem = new SelectorObject();
                        selectedItem.setName(roleLabels[i]);
                        roleSelectorList.add(selectedItem);
                    }
                    startSelector(R.string.title_select_role, roleText.getText().toString(), roleSelectorList, Common.ROLE);
                }
                break;
            case R.id.txt_invite://邀请
                // Experience accounts may not invite, so they only see a toast. The save icon in
                // edit mode has no such check.
                if (PrincipalUtils.isExperience()) {
                    ToastUtils.showShort(R.string.experience_code_not_invite_salesman);
                } else {
                    saveUser();
                }
                break;
            case R.id.tr_department://部门名称
                startSelector(R.string.title_select_department, departmentText.getText().toString(), departmentSelectorList, Common.DEPARTMENT);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 筛选选择
     */
    private void startSelector(int resId, String msg, ArrayList<SelectorObject> selectorList, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", resId);
        intent.putExtra("name", msg);
        intent.putExtra("selector", selectorList);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 保存用户信息并发出信息
     */
    private void saveUser() {
        if (userVo == null) {
            userVo = new EnterpriseUserVo();
        }
        String name = ObjectUtils.toString(nameEdit.getText());
        String departmentName = ObjectUtils.toString(departmentText.getText());
        String mobile = ObjectUtils.toString(mobileEdit.getText());
        String qq = ObjectUtils.toString(qqEdit.getText());
        String email = ObjectUtils.toString(emailEdit.getText());

        // A name made only of spaces is rejected as well as an empty one.
        if ("".equals(name.trim()) || StringUtils.isEmpty(name)) {
            ToastUtils.showLong(R.string.names_not_null);
            return;
        }
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.showLong(R.string.mobile_not_null);
            return;
        }
        if (!FieldLengthLimit.isMobile(mobile)) {
            ToastUtils.showLong(R.string.mobile_fail);
            return;
        }
        userVo.setName(name);
        // The role is found by matching the role row's text against each label. If no label
        // matches, role keeps its earlier value, so the role_not_null toast appears only when no
        // role was ever set. Boss users skip this step, and userVo keeps the loaded role.
        if (role != EnterpriseUser.Role.boss) {
            String roleString = ObjectUtils.toString(roleText.getText());
            //设置角色
            if (getString(R.string.manager).equals(roleString)) {
                role = EnterpriseUser.Role.manager;
            } else if (getString(R.string.manager2).equals(roleString)) {
                role = EnterpriseUser.Role.manager2;
            } else if (getString(R.string.manager3).equals(roleString)) {
                role = EnterpriseUser.Role.manager3;
            } else if (getString(R.string.director).equals(roleString)) {
                role = EnterpriseUser.Role.director;
            } else if (getString(R.string.salesman).equals(roleString)) {
                role = EnterpriseUser.Role.salesman;
            } else if (getString(R.string.bill_maker).equals(roleString)) {
                role = EnterpriseUser.Role.billMaker;
            } else if (getString(R.string.bill_maker2).equals(roleString)) {
                role = EnterpriseUser.Role.billMaker2;
            } else if (getString(R.string.bill_maker3).equals(roleString)) {
                role = EnterpriseUser.Role.billMaker3;
            } else if (getString(R.string.bill_maker4).equals(roleString)) {
                role = EnterpriseUser.Role.billMaker4;
            } else if (getString(R.string.bill_maker5).equals(roleString)) {
                role = EnterpriseUser.Role.billMaker5;
            } else if (getString(R.string.whole_salesman).equals(roleString)) {
                role = EnterpriseUser.Role.wholeSalesman;
            } else if (getString(R.string.factory_salesman).equals(roleString)) {
                role = EnterpriseUser.Role.factorySalesman;
            } else if (getString(R.string.whKeeper).equals(roleString)) {
                role = EnterpriseUser.Role.whKeeper;
            } else if (getString(R.string.purchaser).equals(roleString)) {
                role = EnterpriseUser.Role.purchaser;
            } else if (getString(R.string.customer).equals(roleString)) {
                role = EnterpriseUser.Role.customer;
            } else if (getString(R.string.logistics).equals(roleString)) {
                role = EnterpriseUser.Role.logistics;
            } else if (getString(R.string.accountant).equals(roleString)) {
                role = EnterpriseUser.Role.accountant;
            } else if (getString(R.string.accountant2).equals(roleString)) {
                role = EnterpriseUser.Role.accountant2;
            } else if (getString(R.string.accountant3).equals(roleString)) {
                role = EnterpriseUser.Role.accountant3;
            } else if (getString(R.string.enterprise_user_role_shipper).equals(roleString)) {
                role = EnterpriseUser.Role.shipper;
            } else if (getString(R.string.other).equals(roleString)) {
                role = EnterpriseUser.Role.other;
            }
            if (role == null) {
                ToastUtils.showLong(R.string.role_not_null);
                return;
            }
            userVo.setRole(role);
        }

        //设置部门
        if (CollectionUtils.isNotEmpty(departments) && selectedDepartmentIndex >= 0) {
            if (selectedDepartmentIndex != 0) {
                userVo.setDepartment(departments.get(selectedDepartmentIndex - 1).getId());
                userVo.setDepartmentName(departmentName);
            }
        } else if (selectedDepartmentIndex < 0) {
            userVo.setDepartment(null);
            userVo.setDepartmentName(null);
        }
        userVo.setMobile(mobile);
        userVo.setSex(sex);
        userVo.setQq(qq);
        userVo.setEmail(email);
        // The loading text is shown right after the task starts. The task callback dismisses it.
        switch (editType) {
            case 1:
                inviteUser(userVo);
                showLoading(R.string.in_process_of_invite);
                break;
            case 2:
                //为客户列表中客户ID重新赋值
                List<String> customerIds = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(currentCustomers)) {
                    for (int i = 0, size = currentCustomers.size(); i < size; i++) {
                        customerIds.add(currentCustomers.get(i).getId());
                    }
                    updateUser(userVo, customerIds);
                } else {
                    if (CollectionUtils.isNotEmpty(allCustomers)) {
                        for (int i = 0, size = allCustomers.size(); i < size; i++) {
                            customerIds.add(allCustomers.get(i).getId());
                        }
                        updateUser(userVo, customerIds);
                    } else {
                        updateUser(userVo, null);
                    }
                }
                showLoading(R.string.in_process_of_update);
                break;
            default:
                break;
        }
    }

    /**
     * 更新员工信息
     */
    private void updateUser(EnterpriseUserVo userVo, List<String> customerIds) {
        UpdateEnterpriseUserAsyncTask task = new UpdateEnterpriseUserAsyncTask(this, userVo, customerIds);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, result, Common.UPDATE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, result, R.string.update_success));
                    setResult(RESULT_OK);
                    finish();
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 邀请员工
     */
    private void inviteUser(EnterpriseUserVo userVo) {
        SaveAndInviteEnterpriseUserAsyncTask task = new SaveAndInviteEnterpriseUserAsyncTask(this, userVo);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {

                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, result, R.string.invite_success));//员工邀请成功
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditEnterpriseUserActivity.this, result, R.string.mobile_already_exists));//手机号已存在
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditEnterpriseUserActivity.this, result, Common.INVITE);
                        break;
                }
                dismissLoading();
            }
        });
        task.execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String msg = data.getStringExtra("name");
            if (requestCode == Common.DEPARTMENT) {//部門選擇
                if (msg != null) {
                    departmentText.setText(msg);
                    // The selector returns 0 for the "please select" row, and that is turned into
                    // -1 here. saveUser then clears the department instead of reading the 0 as
                    // "untouched".
                    selectedDepartmentIndex = data.getIntExtra("index", -1);//部门索引，-1为初始化状态
                    if (selectedDepartmentIndex == 0) {
                        selectedDepartmentIndex = -1;
                    }
                }
            } else if (requestCode == Common.ROLE) {//角色選擇
                if (msg != null) {
                    // Only the text is stored here. saveUser derives the role enum from this text
                    // when saving.
                    roleText.setText(msg);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points to this instance, so destroying an older
        // instance cannot clear a newer one's reference.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
        super.onDestroy();
    }
}
