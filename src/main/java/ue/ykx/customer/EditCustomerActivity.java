/*
 * Runs a form screen for creating or editing one customer record. The intent extra "type" picks
 * the mode: 37 and 38 start a new customer and load default price type, settlement and warehouse,
 * and 2 first syncs local tables and then loads and fills the existing customer. In parallel,
 * async tasks load categories, settlements, price types, other customers and warehouses into lists
 * that feed the selector screens and dialogs. Their callbacks can arrive in any order and all
 * write the shared fields and text views. Choices come back through onActivityResult, the salesman
 * dialog, the route manager and the location callback. On save, saveCustomer validates the form
 * against the required-field setting, copies it into the shared customerVo, and sends it to a save
 * or update task, whose callback closes the screen through finishAfterSave.
 */
package ue.ykx.customer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.DeleteCustomerAsyncTask;
import ue.core.bas.asynctask.LoadCustomerCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsPriceCategoryDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsPriceCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettlementDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettlementListAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.SaveCustomerAsyncTask;
import ue.core.bas.asynctask.UpdateCustomerAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettlementDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettlementListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Route;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.Settlement;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.CommonSelectManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.RoundAngleImage;

/**
 * One onClick method handles every tappable row, button and icon on the screen, because initClick
 * and initAddressViews register this activity as the listener for each of them.
 */
public class EditCustomerActivity extends BaseActivity implements View.OnClickListener {

    private NewLocationUtils locationUtils;                             // 百度地图工具类
    private LoadErrorViewManager errorViewManager;
    private EditText mobileInput;                                       // 手机
    private RoundAngleImage headerImage;                                // 门店照片
    private TextView categoryText;                                      // 客户类别
    private TextView priceTypeText;                                     // 价格类型
    private TextView settleTypeText;                                    // 结算方式
    private TextView settleCustomerText;                                // 对账客户
    private TextView salesmanText;                                      // 业务员
    private TextView routeText;                                         // 线路
    private TextView viceTitle;
    private TextView creditLimitText;                                   // 信用额度
    private TextView creditDaysText;                                    // 信用天数
    private TextView deliveryWarehouseText;                             // 送货仓库
    private EditText customerCodeInput;                                 // 客户编码
    private EditText customerNameInput;                                 // 客户名称
    private String priceTypeName;                                       // 价格类型名称
    /**
     * Set from the defaultSettlement setting in loadDefaultSetting. settingSettlementSelector
     * reads it once, when the settlement list arrives, so a value that arrives later does not
     * change the preselected settlement.
     */
    private String defaultSettlementId;
    /**
     * Filled by loadDeliveryWarehouseDetails. When the warehouse list arrives,
     * settingDeliveryWarehouseSelector shows this name instead of the first warehouse.
     */
    private String warehouseName;
    private EditText contactInput;                                      // 联系人
    private EditText phoneInput;                                        // 电话
    private EditText emailInput;                                        // QQ/邮箱
    private EditText licenseInput;                                      // 营业执照号码
    private EditText addressInput;                                      // 地址
    private EditText remarksInput;                                      // 备注

    /**
     * Comes from the default setting, from the index returned by the settlement selector, or from
     * matching the displayed name in saveCustomer. The name match runs last and overrides the
     * other two.
     */
    private String settlementId; //选中的结算方式id
    /**
     * Keeps its previous value, null at start, when a load returns an empty list. onActivityResult
     * and getSettleType index into it by the positions shown in the selector.
     */
    private List<Settlement> settlements; //结算方式的数据集合
    private List<String> categoryNames; // 客户类别数据集合
    private List<String> priceTypeNames; // 价格类型数据集合
    /**
     * Index 0 is always the "this customer" entry and index i holds customers.get(i - 1).
     * onActivityResult relies on that offset to turn a selected index back into a customer id.
     */
    private List<String> settleCustomerNames; //// 对账客户的名字数据集合
    private int settleIndex; //选中的对账客户的下标
    /**
     * A null value means the customer settles for itself, which is index 0 in the selector.
     */
    private String settleCustomerId; //选中的对账客户的id
    private List<String> salesmanNames; // 业务员名字数据集合
    /**
     * Built in the same order as salesmanNames, so a dialog position indexes both lists.
     */
    private List<EnterpriseUserVo> enterpriseUsers; // 业务员数据集合
    private List<Customer> customers;
    /**
     * Scratch reference reused by every setting*Selector loop. Each pass creates a new
     * SelectorObject before adding it, so no list entries are shared.
     */
    private SelectorObject tempSelector;
    private ArrayList<SelectorObject> categorySelectors;
    private ArrayList<SelectorObject> priceTypeSelectors;
    private ArrayList<SelectorObject> settlementSelectors;
    private ArrayList<SelectorObject> settleCustomerSelectors;
    private String salesmanId; //选中的业务员id
    private ArrayList<SelectorObject> warehouseSelectors;
    private ArrayList<String> warehouses;
    private ImageView truckSaleIcon;                                                                    // 车销客户栏
    private EditText discountInput;                                                                     // 客户折扣
    private ImageView addressIcon;                                                                      // 获取地址定位
    /**
     * While this is true, the next tap on the contact header shows the contact layout and sets it
     * to false. The tap after that hides the layout and sets it back to true.
     */
    private boolean contactInfoExpanded = true;                                                         // 联系信息折叠栏是否关闭
    /**
     * Starts as an empty object, so the location hint, photo handling and save can read it before
     * any customer is loaded. In edit mode loadCustomerDetails replaces it, and that result can be
     * null.
     */
    private CustomerVo customerVo = new CustomerVo();
    /**
     * -1 means no row is preselected in the salesman dialog. loadEnterpriseUsers sets it to the
     * current salesman's position, and each dialog choice updates it.
     */
    private int salesmanIndex = -1;

    /**
     * Preset to true in initTextViews when a last warehouse is stored for the user. In edit mode
     * fillCustomerData overwrites it with the customer's own value.
     */
    private boolean truckSale = false;                      // 是否车销客户
    /**
     * Set when the loaded customer already has both coordinates. While it is true, tapping the
     * address icon no longer requests a location.
     */
    private boolean locationFixed = false;
    /**
     * Latest result from the location callback. saveCustomer copies its longitude and dimension
     * into customerVo only when it is not null, so existing coordinates are otherwise kept.
     */
    private MapLocation mapLocation;
    private CommonSelectManager routeSelectManager;
    /**
     * Labels parsed from the customerRequiredField setting. They drive both the visible required
     * tags and the checks in saveCustomer.
     */
    private List<String> requiredFields;                    // 必填字段列表
    /**
     * Route code sent with the customer. It is set from the loaded customer or from the route
     * picker, and cleared when the picker returns no route.
     */
    private String routeCode;

    /**
     * Read from the intent extra "type" and defaults to 0. The code handles 37 and 38 as new
     * customers and 2 as an update, and every other value skips mode-specific setup.
     */
    private int type;

    /**
     * Loaded only in edit mode. When true and the photo or a required field changed, saveCustomer
     * resets the customer's status to created before updating.
     */
    private boolean createNeedApprove = false;

    /**
     * Both flags are only ever set while type is 2. infoChanged is raised only for required fields
     * whose old and new values are both non-empty and differ.
     */
    private boolean imageChanged = false;
    private boolean infoChanged = false;
    /**
     * Passed to UpdateCustomerAsyncTask. The eliminate dialog sets it to true, and the save button
     * resets it to false before saving.
     */
    private Boolean eliminateFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initEvent, because initEvent registers its callback on the
        // locationUtils created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_customer);
        loadSettingDetail(Setting.Code.customerRequiredField);
        initData();
        initViews();
        initEvent();
    }

    private void initData() {
        locationUtils = new NewLocationUtils(this);
    }

    /**
     * The order of the init calls matters. initTitleByType sets type before initEditText reads it,
     * and initTextViews binds the text views that initClick and the load callbacks write to.
     */
    public void initViews() {
        // 路线选择
        routeSelectManager = new CommonSelectManager(this, false);
        errorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_edit_customer));
        // Only users with the mgmtApp authorization see the eliminate icon. Its listener is
        // registered for everyone in initClick.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            findViewById(R.id.iv_eliminate).setVisibility(View.VISIBLE);
        }
        showBackKey();
        initTitleByType();
        initTextViews();
        initEditText();
        initAddressViews();
        initClick();

        // These five loads run at the same time, and their callbacks may arrive before or after
        // the customer details in edit mode.
        loadCustomerCategory();
        loadSettlementListData();
        loadPriceType();
        loadSettleCustomer();
        loadDeliveryWarehouse();
        // At this point customerVo is still empty, so the hint reads not located.
        // loadCustomerDetails calls it again after the real coordinates arrive.
        updateLocationHint();
    }

    private void initEvent() {
        // A successful fix fills the address field with the location text and stores the
        // coordinates for saving. Updates stop after the first result in both cases, so each tap
        // gives at most one fix.
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation location, MapLocation addressList) {
                if (addressList != null) {
                    mapLocation = addressList;
                    addressInput.setText(mapLocation.getLocation());
                }
                locationUtils.stop();
            }

            @Override
            public void failed(String message) {
                ToastUtils.showLocation("定位失败,无法获取当前位置信息,请检查是否已打开GPS");
                locationUtils.stop();
                dismissLoading();
            }
        });
    }

    /**
     * Both 37 and 38 set the new-customer title and request the same three defaults; they only
     * differ later, in finishAfterSave. Type 2 requests the approval setting and starts the sync
     * that leads to the detail load.
     */
    private void initTitleByType() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            switch (type) {
                case 37:
                    setTitle(R.string.title_new_add_customer);
                    // The three settings load independently. Each callback fills its own field or
                    // starts a detail lookup, without waiting for the others.
                    loadDefaultSetting(Setting.Code.defaultGoodsPriceCategoryName);
                    loadDefaultSetting(Setting.Code.defaultSettlement);
                    loadDefaultSetting(Setting.Code.defaultDeliveryWarehouse);
                    break;
                case 38:
                    setTitle(R.string.title_new_add_customer);
                    loadDefaultSetting(Setting.Code.defaultGoodsPriceCategoryName);
                    loadDefaultSetting(Setting.Code.defaultSettlement);
                    loadDefaultSetting(Setting.Code.defaultDeliveryWarehouse);
                    break;
                case 2:
                    loadSettingDetail(Setting.Code.createCustomerNeedApprove);
                    setTitle(R.string.title_update_customer);
                    // The customer is loaded from the callback of this sync, whether the sync
                    // succeeded or failed.
                    syncData();
                    break;
            }
        }
    }

    // 绑定客户界面中TextView
    private void initTextViews() {
        // The save icon is made visible in every mode. Its listener is set in initClick.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        categoryText = (TextView) findViewById(R.id.txt_customer_category);
        priceTypeText = (TextView) findViewById(R.id.txt_price_type);
        settleTypeText = (TextView) findViewById(R.id.txt_settle_type);
        settleCustomerText = (TextView) findViewById(R.id.txt_settle_customer);
        salesmanText = (TextView) findViewById(R.id.txt_salesman);
        deliveryWarehouseText = (TextView) findViewById(R.id.txt_delivery_warehouse);
        creditLimitText = (TextView) findViewById(R.id.txt_credit_limit);
        creditDaysText = (TextView) findViewById(R.id.txt_credit_days);
        truckSaleIcon = (ImageView) findViewById(R.id.iv_car_sales_customer);
        //默认显示
        creditLimitText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(null));
        creditDaysText.setText(NumberFormatUtils.formatToInteger(null));
        routeText = (TextView) findViewById(R.id.txt_route);

        // For a new customer, truck sale is preselected whenever a last warehouse is stored for
        // the logged-in user.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            truckSale = true;
            truckSaleIcon.setImageResource(R.mipmap.square_checkbox_checked); //设置默认的车销客户
        }
        viceTitle = (TextView) findViewById(R.id.vice_title);
        // viceTitle serves as the located or not located indicator and is written by
        // updateLocationHint.
        viceTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The customer counts as located only when both longitude and dimension are non-empty. One
     * coordinate alone still shows not located.
     */
    private void updateLocationHint() {
        if (StringUtils.isNotEmpty(customerVo.getLongitude()) && StringUtils.isNotEmpty(customerVo.getDimension())) {
            viceTitle.setText("(已定位)");
        }
        else {
            viceTitle.setText("(未定位)");
        }
    }
    // 绑定客户界面中EditText
    private void initEditText() {
        licenseInput = (EditText) findViewById(R.id.et_business_license_number); // 营业执照
        customerNameInput = (EditText) findViewById(R.id.et_customer_name);
        customerCodeInput = (EditText) findViewById(R.id.et_customer_code);
        discountInput = (EditText) findViewById(R.id.et_customer_discount);
        // This must come after discountInput is bound, because initDiscountInput sets its text and
        // attaches the watcher.
        initDiscountInput();
        contactInput = (EditText) findViewById(R.id.et_contact_person);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        emailInput = (EditText) findViewById(R.id.et_qq_email);
        addressInput = (EditText) findViewById(R.id.et_address_demand);
        remarksInput = (EditText) findViewById(R.id.et_remarks);
        // type is already set by initTitleByType, so the name field only takes focus when no
        // existing customer is being edited.
        if (type != 2) {
            customerNameInput.requestFocus();
        }
    }

    /**
     * Keeps the discount rate between 1 and 200, starting at 100. A correcting setText fires the
     * watcher again with the new value, which is already in range, so it stops after one extra
     * pass.
     */
    private void initDiscountInput() {
        discountInput.setText("100");
        discountInput.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                if(StringUtils.isNotEmpty(s)) {
                    // An empty field is skipped, so clearing the field leaves it empty and
                    // saveCustomer then uses 100.
                    double discountRate = Double.parseDouble(s);
                    // The corrected value comes from the decimal string of the rate. For 250 the
                    // string "250.0" starts with "250", so the first two characters "25" are used.
                    // For 1000 the string "1000.0" starts with "100", so the text becomes "100".
                    if (discountRate > 200) {
                        ToastUtils.showLong(R.string.message_max_is_two_hundred);
                        String temp = Double.toString(discountRate);
                        String newTemp = temp.substring(0, 3);
                        if (newTemp.equals("100")) {
                            discountInput.setText("100");
                            discountInput.setSelection(discountInput.getText().toString().length());
                        } else {
                            newTemp = temp.substring(0, 2);
                            discountInput.setText(newTemp);
                            discountInput.setSelection(discountInput.getText().toString().length());
                        }
                    }
                    // This test uses the value typed before any correction above, so the two
                    // branches cannot both fire. For 0.5, the text is reset to "1".
                    if (discountRate < 1) {
                        ToastUtils.showLong(R.string.message_min_is_one);
                        discountInput.setText("1");
                        discountInput.setSelection(discountInput.getText().toString().length());
                    }
                }
            }
        });
        // The price-input limit from FieldLengthLimit is added after the range watcher. It applies
        // its own rules to what can be typed.
        FieldLengthLimit.setPriceInput(discountInput);
    }

    //地址改变view，门店照片view
    private void initAddressViews() {
        addressIcon = (ImageView) findViewById(R.id.iv_get_address);
        addressIcon.setImageResource(R.mipmap.icon_location_128px);

        headerImage = (RoundAngleImage) findViewById(R.id.iv_icon);
        headerImage.setOnClickListener(this);
    }

    /**
     * Each listed row sends its click to onClick. The salesman row is wired only for mgmtApp
     * users.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.tr_customer_category, this);
        setViewClickListener(R.id.tr_price_type, this);
        setViewClickListener(R.id.tr_settle_type, this);
        setViewClickListener(R.id.tr_settle_customer, this);
        setViewClickListener(R.id.tr_delivery_warehouse, this);
        setViewClickListener(R.id.tr_car_sales_customer, this);
        setViewClickListener(R.id.btn_delete_customer, this);
        setViewClickListener(R.id.iv_eliminate, this);
        addressIcon.setOnClickListener(this);

        // 只有管理员才能够"更改业务员"
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            setViewClickListener(R.id.tr_salesman, this);
        }
        //业务员（跟单员）直接锁定为默认登陆人（跟单员）身份
        else {
            findViewById(R.id.icon_salesman).setBackgroundResource(0);
            salesmanText.setText(PrincipalUtils.getName(this));
            salesmanId = PrincipalUtils.getId(this);
        }
        setViewClickListener(R.id.contact_info, this);
        setViewClickListener(R.id.tr_route, this);
    }

    // 加载客户类别
    public void loadCustomerCategory() {
        LoadCustomerCategoryListAsyncTask loadCustomerCategoryListAsyncTask = new LoadCustomerCategoryListAsyncTask(this);
        loadCustomerCategoryListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerCategoryListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                } else {
                    categoryNames = result.getCustomerCategories();
                    settingCustomerCategorySelector();
                }
            }
        });
        loadCustomerCategoryListAsyncTask.execute();
    }

    // 加载结算方式
    public void loadSettlementListData() {
        LoadSettlementListAsyncTask loadSettlementListAsyncTask = new LoadSettlementListAsyncTask(this);
        loadSettlementListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettlementListAsyncTaskResult>() {
            @Override
            public void action(LoadSettlementListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                } else {
                    if (CollectionUtils.isNotEmpty(result.getSettlements())) {
                        settlements = result.getSettlements();
                    }
                    settingSettlementSelector();
                }
            }
        });
        loadSettlementListAsyncTask.execute();
    }

    // 加载结算方式详情
    private void loadSettlementDetails(String id) {
        LoadSettlementDetailAsyncTask loadSettlementDetailAsyncTask = new LoadSettlementDetailAsyncTask(this, id);
        loadSettlementDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettlementDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettlementDetailAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                } else {
                    if (result.getSettlement() != null) {
                        String name = result.getSettlement().getName();
                        settleTypeText.setText(ObjectUtils.toString(name));
                    }
                }
            }
        });
        loadSettlementDetailAsyncTask.execute();
    }

    // 加载价格类型
    public void loadPriceType() {
        LoadGoodsPriceCategoryListAsyncTask loadGoodsPriceCategoryListAsyncTask = new LoadGoodsPriceCategoryListAsyncTask(this);
        loadGoodsPriceCategoryListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsPriceCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsPriceCategoryListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                } else {
                    priceTypeNames = new ArrayList<>();
                    List<String> names = result.getGoodsPriceCategories();
                    if (names != null && names.size() > 0) {
                        for (int index = 0, length = names.size(); index < length; index++) {
                            priceTypeNames.add(names.get(index));
                        }
                    }
                    settingPriceTypeSelector();
                }
            }
        });
        loadGoodsPriceCategoryListAsyncTask.execute();
    }

    // 加载价格类型详情
    public void loadPriceTypeDetails(String id) {
        LoadGoodsPriceCategoryDetailAsyncTask loadGoodsPriceCategoryDetailAsyncTask = new LoadGoodsPriceCategoryDetailAsyncTask(this, id);
        loadGoodsPriceCategoryDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsPriceCategoryDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsPriceCategoryDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                    } else {
                        if (result.getGoodsPriceCategory() != null) {
                            // 设置GoodsPriceCategory的name
                            priceTypeName = result.getGoodsPriceCategory().getName();
                            priceTypeText.setText(ObjectUtils.toString(priceTypeName));
                        }
                    }
                }
            }
        });
        loadGoodsPriceCategoryDetailAsyncTask.execute();
    }

    // 加载对账客户
    public void loadSettleCustomer() {
        LoadCustomerListAsyncTask loadCustomerListAsyncTask = new LoadCustomerListAsyncTask(this);
        loadCustomerListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerListAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                } else {
                    settleCustomerNames = new ArrayList<>();
                    customers = result.getCustomers();
                    settleCustomerNames.add(getString(R.string.this_customer));
                    for (int index = 0, length = customers.size(); index < length; index++) {
                        settleCustomerNames.add(customers.get(index).getName());
                    }
                    settingSettleCustomerSelector();
                }
            }
        });
        loadCustomerListAsyncTask.execute();
    }

    // 加载业务员
    public void loadEnterpriseUsers() {
        LoadEnterpriseUserListAsyncTask loadEnterpriseUserListAsyncTask =
                new LoadEnterpriseUserListAsyncTask(this, LoadEnterpriseUserListAsyncTask.incumbencyFilters, LoadEnterpriseUserListAsyncTask.nameAscOrders);
        loadEnterpriseUserListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserListAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                } else {
                    enterpriseUsers = new ArrayList<>();
                    enterpriseUsers = result.getEnterpriseUsers();
                    // The current salesman is found by matching ids, so the dialog can open on
                    // that row. Names are trimmed, so null names become empty entries.
                    if (enterpriseUsers != null && enterpriseUsers.size() > 0) {
                        salesmanNames = new ArrayList<>();
                        for (int index = 0, length = enterpriseUsers.size(); index < length; index++) {
                            EnterpriseUserVo enterpriseUser = enterpriseUsers.get(index);
                            String enterpriseUserName = StringUtils.trimToEmpty(enterpriseUser.getName());
                            salesmanNames.add(enterpriseUserName);
                            if (customerVo.getSalesman() != null && enterpriseUser.getId().equals(customerVo.getSalesman())) {
                                salesmanIndex = index;
                            }
                        }
                        showSalesmanSelector();
                    } else {
                        ToastUtils.showShort(R.string.no_data);
                    }
                }
            }
        });
        loadEnterpriseUserListAsyncTask.execute();
    }

    // 加载送货仓库
    public void loadDeliveryWarehouse() {
        LoadWarehouseListAsyncTask loadWarehouseListAsyncTask = new LoadWarehouseListAsyncTask(this, true);
        loadWarehouseListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                } else {
                    List<String> names = result.getWarehouses();
                    warehouses = new ArrayList<>();
                    if (names != null && names.size() > 0) {
                        for (int index = 0, length = names.size(); index < length; index++) {
                            warehouses.add(names.get(index));
                        }
                    }
                    settingDeliveryWarehouseSelector();
                }
            }
        });
        loadWarehouseListAsyncTask.execute();
    }

    // 加载送货仓库详情
    public void loadDeliveryWarehouseDetails(String id) {
        LoadWarehouseDetailAsyncTask loadWarehouseDetailAsyncTask = new LoadWarehouseDetailAsyncTask(this, id);
        loadWarehouseDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseDetailAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                    } else {
                        if (result.getWarehouse() != null) {
                            // 设置Warehouse的name
                            warehouseName = result.getWarehouse().getName();
                        }
                        if (StringUtils.isNotEmpty(warehouseName)) {
                            deliveryWarehouseText.setText(ObjectUtils.toString(warehouseName));
                        }
                    }
                }
            }
        });
        loadWarehouseDetailAsyncTask.execute();
    }

    // 设置客户类别数据
    public void settingCustomerCategorySelector() {
        if (CollectionUtils.isNotEmpty(categoryNames)) {
            categorySelectors = new ArrayList<>();
            categoryText.setText(ObjectUtils.toString(categoryNames.get(0)));
            for (int index = 0, length = categoryNames.size(); index < length; index++) {
                tempSelector = new SelectorObject();
                tempSelector.setName(categoryNames.get(index));
                categorySelectors.add(tempSelector);
            }
        }
    }

    // 设置结算方式数据
    public void settingSettlementSelector() {
        if (CollectionUtils.isNotEmpty(settlements)) {
            settlementSelectors = new ArrayList<>();
            if (StringUtils.isNotEmpty(defaultSettlementId)) {
                for (int index = 0, length = settlements.size(); index < length; index++) {
                    String settlementId = ObjectUtils.toString(settlements.get(index).getId());
                    if (settlementId.equals(defaultSettlementId)) {
                        this.settlementId = settlements.get(index).getId();
                        settleTypeText.setText(ObjectUtils.toString(settlements.get(index).getName()));
                        break;
                    }
                }
            } else {
                for (int index = 0, length = settlements.size(); index < length; index++) {
                    settleTypeText.setText(ObjectUtils.toString(settlements.get(index).getName()));
                    settlementId = settlements.get(index).getId();
                    break;
                }
            }
            // Selector entries follow the order of settlements, so the index returned by the
            // selector screen maps straight back into this list.
            for (int index = 0, length = settlements.size(); index < length; index++) {
                tempSelector = new SelectorObject();
                tempSelector.setName(ObjectUtils.toString(settlements.get(index).getName()));
                settlementSelectors.add(tempSelector);
            }
        }
    }

    // 设置价格类型数据
    public void settingPriceTypeSelector() {
        if (CollectionUtils.isNotEmpty(priceTypeNames)) {
            priceTypeSelectors = new ArrayList<>();
            if (StringUtils.isNotEmpty(priceTypeName)) {
                priceTypeText.setText(ObjectUtils.toString(priceTypeName));
            } else {
                priceTypeText.setText(ObjectUtils.toString(priceTypeNames.get(0)));
            }
            for (int index = 0, length = priceTypeNames.size(); index < length; index++) {
                tempSelector = new SelectorObject();
                tempSelector.setName(priceTypeNames.get(index));
                priceTypeSelectors.add(tempSelector);
            }
        }
    }

    // 设置对账客户数据
    public void settingSettleCustomerSelector() {
        if (CollectionUtils.isNotEmpty(settleCustomerNames)) {
            settleCustomerSelectors = new ArrayList<>();
            settleCustomerText.setText(ObjectUtils.toString(settleCustomerNames.get(0)));
            for (int index = 0, length = settleCustomerNames.size(); index < length; index++) {
                tempSelector = new SelectorObject();
                tempSelector.setName(settleCustomerNames.get(index));
                settleCustomerSelectors.add(tempSelector);
            }
        }
    }

    // 设置送货仓库数据
    public void settingDeliveryWarehouseSelector() {
        if (CollectionUtils.isNotEmpty(warehouses)) {
            warehouseSelectors = new ArrayList<>();
            if (StringUtils.isNotEmpty(warehouseName)) {
                deliveryWarehouseText.setText(ObjectUtils.toString(warehouseName));
            } else {
                deliveryWarehouseText.setText(ObjectUtils.toString(warehouses.get(0)));
            }
            for (int index = 0, length = warehouses.size(); index < length; index++) {
                tempSelector = new SelectorObject();
                tempSelector.setName(warehouses.get(index));
                warehouseSelectors.add(tempSelector);
            }
        }
    }

    /**
     * Runs a sync of the image file fields of bas_customer and bas_image together with the
     * frequent tables. The result is only logged. Afterwards the customer id is read from the
     * intent extra "id" and its details are loaded behind a loading dialog.
     */
    public void syncData() {
        SyncAsyncTask asyncTask = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields(
                "bas_customer", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    int status = result.getStatus();
                    if (status != AsyncTaskResult.SUCCESS) {
                        LogUtils.i("客户表静默同步失败");
                    } else {
                        LogUtils.i("客户表静默同步成功");
                    }
                }
                Intent intent = getIntent();
                String id = intent.getStringExtra("id");
                showLoading();
                loadCustomerDetails(id);
            }
        });
        asyncTask.execute();
    }

    // 加载客户详情
    private void loadCustomerDetails(final String id) {
        LoadCustomerDetailAsyncTask loadCustomerDetailAsyncTask = new LoadCustomerDetailAsyncTask(this, id);
        loadCustomerDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                    } else {
                        // customerVo is replaced by the loaded customer, which may be null. The
                        // form is only filled when it is not null.
                        customerVo = result.getCustomer();
                        if (customerVo != null) {
                            fillCustomerData(customerVo);
                            // With both coordinates present, the location is locked: the icon
                            // switches image, is disabled, and locationFixed blocks further
                            // requests.
                            if (StringUtils.isNotEmpty(customerVo.getLongitude()) && StringUtils.isNotEmpty(customerVo.getDimension())) {
                                locationFixed = true;
                                addressIcon.setImageResource(R.mipmap.icon_location_normal_128px);
                                addressIcon.setEnabled(false);
                            } else {
                                locationFixed = false;
                            }
                            updateLocationHint();
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.loading_fail));
                        }
                    }
                } else {
                    showLoadError(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.loading_fail));
                }
                // Runs after every branch, so the dialog from syncData or a retry is always
                // closed.
                dismissLoading();
            }

            // Shows the error view over the form. Its retry shows the loading dialog and reloads
            // the same id.
            private void showLoadError(String message) {
                errorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCustomerDetails(id);
                    }
                });
            }
        });
        loadCustomerDetailAsyncTask.execute();
    }

    /**
     * Copies the loaded customer into every field. Some values go through extra steps: the
     * settlement name is fetched async by id, and an empty price category shows the
     * negotiated-price label, which saveCustomer turns back into null.
     */
    private void fillCustomerData(CustomerVo customer) {
        if (customer == null) {
            return;
        }
        customerNameInput.setText(customer.getName());
        customerNameInput.setSelection(ObjectUtils.toString(customerNameInput.getText()).length());
        customerCodeInput.setText(customer.getCode());
        categoryText.setText(ObjectUtils.toString(customer.getCategoryName()));
        if (StringUtils.isNotEmpty(customer.getGoodsPriceCategoryName())) {
            priceTypeText.setText(ObjectUtils.toString(customer.getGoodsPriceCategoryName()));
        } else {
            priceTypeText.setText(getString(R.string.negotiated_price));
        }
        if (StringUtils.isNotEmpty(customer.getSettlement())) {
            loadSettlementDetails(customer.getSettlement());
        }
        settleCustomerText.setText(ObjectUtils.toString(customer.getSettleCustomerName()));
        settleCustomerId = customer.getSettleCustomer();
        salesmanText.setText(customer.getSalesmanName());
        salesmanId = customer.getSalesman();
        // When NumberUtils.isNotZero is false for the stored rate, 100 is shown. The value is
        // formatted with 2 as the decimal precision argument.
        discountInput.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.isNotZero(customer.getDiscountRate()) ? customer.getDiscountRate() : new BigDecimal(100), 2));
        contactInput.setText(customer.getContactPerson());
        mobileInput.setText(customer.getMobile());
        phoneInput.setText(customer.getPhone());
        emailInput.setText(customer.getEmail());
        remarksInput.setText(customer.getRemark());
        licenseInput.setText(customer.getLicense());
        addressInput.setText(customer.getAddress());
        routeText.setText(customer.getRoute());
        routeCode = customer.getRouteCode();
        creditLimitText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(customer.getCreditLimit()));
        creditDaysText.setText(ObjectUtils.toString(customer.getCreditDays()));
        deliveryWarehouseText.setText(ObjectUtils.toString(customer.getDeliveryWarehouse()));
        truckSale = customer.getIsTruckSale();
        if (truckSale) {
            truckSaleIcon.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            truckSaleIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
        }
        // The delete button appears for mgmtApp users, or when the customer's salesman name equals
        // the logged-in user's name. Otherwise it is hidden.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)
                || (StringUtils.isNotEmpty(customer.getSalesmanName()) && customer.getSalesmanName().equals(PrincipalUtils.getName(this)))) {
            findViewById(R.id.btn_delete_customer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_delete_customer).setVisibility(View.GONE);
        }
        // The store photo is loaded by URL with the customer id as the extra key. onActivityResult
        // uses the same call after a new photo.
        ImageLoaderUtils.loadImage(headerImage, customer.getHeaderImageUrl(), customer.getId());
    }

    /**
     * Location starts only when reqLocationPermissions reports the permission. Otherwise it asks
     * for it and returns, so no fix is taken on this tap.
     */
    private void requestLocation() {
        if (!reqLocationPermissions()) {
            fineLocationPermissions();
            return;
        }
        startLocation();
    }

    @Override
    public void startLocation() {
        locationUtils.start();
    }

    @Override
    public void onClick(View v) {
        // 隐藏软键盘
        Utils.hideSoftInput(this, customerNameInput);
        switch (v.getId()) {
            // Deletes by the id of the loaded customerVo. The button is only shown after
            // fillCustomerData has run.
            case R.id.btn_delete_customer:
                showLoading(R.string.in_process_of_delete);
                deleteCustomer(customerVo.getId());
                break;
            // 联系信息折叠栏
            case R.id.contact_info:
                View iconView = findViewById(R.id.view_icon);
                if (contactInfoExpanded) {
                    findViewById(R.id.layout_contact_info).setVisibility(View.VISIBLE);
                    iconView.setBackgroundResource(R.mipmap.green_arrows_top);
                    contactInfoExpanded = false;
                } else {
                    findViewById(R.id.layout_contact_info).setVisibility(View.GONE);
                    iconView.setBackgroundResource(R.mipmap.green_arrows_bottom);
                    contactInfoExpanded = true;
                }
                break;
            // After confirmation, the current customerVo is sent to update with eliminateFlag set.
            // saveCustomer is not run, so unsaved form edits are not copied in.
            case R.id.iv_eliminate:
                DialogUtils.showDialog(this, R.string.eliminate, getString(R.string.dialog_eliminate), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        eliminateFlag = true;
                        updateCustomer(customerVo);
                    }
                });
                break;
            // Once a fixed location has loaded, taps do nothing.
            case R.id.iv_get_address:
                // 定位
                if(!locationFixed) {
                    requestLocation();
                }
                break;
            // 【门店照片】
            case R.id.iv_icon:
                if (!reqWriteExternalStoragePermissions()) {
                    openWriteExternalStoragePermissions();
                } else {
                    final List<String> itemTexts = Arrays.asList("拍摄一张新图片", "从图库选择一张图片");
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.Theme_Transparent);
                    View dialogView = View.inflate(this, R.layout.dialog_user_defined_selected, null);
                    builder.setView(dialogView);
                    final android.app.AlertDialog dialog = builder.create();
                    TextView textView = (TextView) dialogView.findViewById(R.id.tv_title);
                    textView.setText(R.string.select_the_way_of_create_new_picture);
                    ListView listView = (ListView) dialogView.findViewById(R.id.lv_items);
                    // The adapter serves the two fixed option texts. Each row hides the icon and
                    // add label of item_select_function, so only the option name shows.
                    listView.setAdapter(new BaseAdapter() {
                        public int getCount() {
                            if (itemTexts != null) {
                                return itemTexts.size();
                            }
                            return 0;
                        }

                        public Object getItem(int position) {
                            if (itemTexts != null) {
                                return itemTexts.get(position);
                            }
                            return null;
                        }

                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            convertView = LayoutInflater.from(EditCustomerActivity.this).inflate(R.layout.item_select_function, parent, false);
                            ImageView img = (ImageView) convertView.findViewById(R.id.iv_function_icon);
                            img.setVisibility(View.GONE);
                            TextView addText = (TextView) convertView.findViewById(R.id.tv_add_function);
                            addText.setVisibility(View.GONE);
                            TextView pop = (TextView) convertView.findViewById(R.id.tv_function_name);
                            pop.setText(itemTexts.get(position));
                            return convertView;
                        }
                    });

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (position) {
                                case 0:
                                    takePhoto();
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    //打开手机中的相册
                                    pickImageFromGallery();
                                    dialog.dismiss();
                                    break;

                            }
                        }
                    });
                    dialog.show();
                }
                break;
            // 保存
            case R.id.iv_save:
                eliminateFlag = false;
                saveCustomer();
                break;
            // 车销客户
            case R.id.tr_car_sales_customer:
                if (truckSale) {
                    truckSaleIcon.setImageResource(R.mipmap.square_checkbox_unchecked);
                    truckSale = false;
                } else {
                    truckSaleIcon.setImageResource(R.mipmap.square_checkbox_checked);
                    truckSale = true;
                }
                break;
            // Each selector opens with the current text as the preselected name, and uses its
            // Common constant both as the request code and as the "type" extra.
            case R.id.tr_customer_category: // 客户类别
                startSelectorActivity(R.string.title_select_customer_category, categoryText.getText().toString(), categorySelectors, Common.CUSTOMER_CATEGORY);
                break;
            case R.id.tr_price_type: // 价格类型
                startSelectorActivity(R.string.title_select_price_type, priceTypeText.getText().toString(), priceTypeSelectors, Common.PRICE_TYPE);
                break;
            case R.id.tr_settle_type: // 结算方式
                startSelectorActivity(R.string.title_select_settle_way, settleTypeText.getText().toString(), settlementSelectors, Common.SETTLE_WAY);
                break;
            case R.id.tr_settle_customer: // 对账客户
                startSelectorActivity(R.string.title_select_settle_customer, settleCustomerText.getText().toString(), settleCustomerSelectors, Common.SETTLE_CUSTOMER);
                break;
            // Salesman data is loaded lazily on the first tap. When both lists already exist, the
            // dialog opens without another load.
            case R.id.tr_salesman: // 业务员
                if (salesmanNames != null && enterpriseUsers != null) {
                    showSalesmanSelector();
                } else {
                    loadEnterpriseUsers();
                }
                break;
            case R.id.tr_delivery_warehouse: // 送货仓库
                startSelectorActivity(R.string.title_select_delivery_warehouse, deliveryWarehouseText.getText().toString(), warehouseSelectors, Common.DELIVERY_WAREHOUSE);
                break;
            // The route picker opens with the current code and name. A null route clears both the
            // text and routeCode, and any other route sets them from the chosen route.
            case R.id.tr_route: //路线
                routeSelectManager.show(new SelectRouteFragment.SelectRouteCallback() {
                    @Override
                    public boolean callback(Route route) {
                        if(route != null) {
                            routeText.setText(route.getName());
                            routeCode = route.getCode();
                        }
                        else {
                            routeText.setText("");
                            routeCode = null;
                        }
                        return true;
                    }
                }, routeCode, routeText.getText().toString(), 0);
                break;
        }
    }

    /**
     * Starts the gallery picker for images, and the result comes back to onActivityResult under
     * request code 102.
     */
    private void pickImageFromGallery() {
        //创建意图
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 102);
    }

    /**
     * On Android M and later, a missing camera permission is requested, or the settings screen is
     * opened when a rationale should be shown. Either way the method returns, so the user must
     * choose the camera again. The photo is written to getUri() and handled under request code
     * 101.
     */
    private void takePhoto() {
        // 检查权限。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // 申请相机权限。
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    // 若权限被拒绝则打开设置界面。
                    goSettingPermissions("相机");
                }
                return;
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
        startActivityForResult(intent, 101);
    }

    /**
     * Both lists were built in the same order, so a position picks the name and the user with the
     * same index. Position -1 clears the salesman. The chosen position becomes the preselected row
     * next time.
     */
    private void showSalesmanSelector() {
        DialogUtils.showSelectorList(this, getString(R.string.title_select_salesman), false, salesmanNames, salesmanIndex, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (salesmanNames != null && enterpriseUsers != null) {
                    if (position != -1) {
                        salesmanText.setText(StringUtils.trimToEmpty(salesmanNames.get(position)));
                        EnterpriseUserVo enterpriseUser = enterpriseUsers.get(position);
                        salesmanId = enterpriseUser.getId();
                        customerVo.setSalesmanName(enterpriseUser.getName());
                    } else {
                        salesmanText.setText("");
                        salesmanId = null;
                        customerVo.setSalesmanName(null);
                    }
                    salesmanIndex = position;
                }
            }
        });
    }

    /**
     * The selector screen gets the title resource id, the current name, the list and the request
     * code. onActivityResult expects "name", and for some lists "index", in the returned intent.
     */
    private void startSelectorActivity(int titleId, String name, ArrayList<SelectorObject> selectorObjects, int requestCode) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorObjects);
        intent.putExtra("type", requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results are ignored, so fields keep their previous values.
        if (resultCode == RESULT_OK) {
            // 拍照后图片回填到imageUrl里面
            if (requestCode == 101) {
                try {
                    // 保存图片路径
                    String path = ImageLoaderUtils.saveImageBackUrl(this, CommonAttributes.IMAGE_DIRECTORY + "/img", customerVo.getName(), false);
                    // Only an edit (type 2) records the photo change, because only updates can be
                    // sent back for approval.
                    if(type == 2) {
                        imageChanged = true;
                    }
                    customerVo.setHeaderImageUrl(path);
                    ImageLoaderUtils.loadImage(headerImage, customerVo.getHeaderImageUrl(), customerVo.getId());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestCode == 102) {
                try {
                    String imagePath = "";
                    if(intent != null) {
                        Uri selectedImage = intent.getData();
                        //开始读取路径
                        if(StringUtils.isNotEmpty(selectedImage.getAuthority())) {
                            //打开相册后返回的是字符串型的
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            if (cursor != null) {
                                try {
                                    // The cursor is closed in the finally block even when reading
                                    // the column throws. Any exception in this branch is caught
                                    // and dropped, so a failed pick leaves the old photo.
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    imagePath = cursor.getString(columnIndex);
                                } finally {
                                    cursor.close();
                                }
                            }
                        } else {
                            //由文件选取器这种方式获取的Uri是真实路径
                            imagePath = selectedImage.getPath();
                        }
                        String path = ImageLoaderUtils.saveImageBackUrl(this, imagePath, customerVo.getName(), false);
                        customerVo.setHeaderImageUrl(path);
                        if(type == 2) {
                            imageChanged = true;
                        }
                        ImageLoaderUtils.loadImage(headerImage, customerVo.getHeaderImageUrl(), customerVo.getId());
                    }
                } catch (Exception e) {
                }
            } else {
                // Selector results carry the chosen display name. An empty name changes nothing.
                String result = intent.getStringExtra("name");
                if (StringUtils.isNotEmpty(result)) {
                    switch (requestCode) {
                        case Common.CUSTOMER_CATEGORY: // 客户类别
                            categoryText.setText(result);
                            break;
                        case Common.PRICE_TYPE: // 价格类型
                            priceTypeText.setText(result);
                            break;
                        case Common.SETTLE_WAY: // 结算方式
                            settleTypeText.setText(result);
                            // The index points into settlements in selector order. Index 2, for
                            // example, selects settlements.get(2).
                            int index = intent.getIntExtra("index", 0);
                            settlementId = settlements.get(index).getId();
                            break;
                        case Common.SETTLE_CUSTOMER: // 对账客户
                            settleCustomerText.setText(result);
                            // Index 0 is the "this customer" entry and clears the id. Index 3 maps
                            // to customers.get(2), because of the leading entry.
                            settleIndex = intent.getIntExtra("index", 0);
                            if (settleIndex == 0) {
                                settleCustomerId = null;
                            } else {
                                settleCustomerId = customers.get(settleIndex - 1).getId();
                            }
                            break;
                        // Only the salesman text is set here. salesmanId is not changed by this
                        // branch.
                        case 36: // 业务员
                            salesmanText.setText(result);
                            break;
                        case Common.DELIVERY_WAREHOUSE: // 送货仓库
                            deliveryWarehouseText.setText(result);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reads every field, then validates in a fixed order: name, required fields, category, email
     * and delivery warehouse. The first failing check shows a toast and returns before anything is
     * sent. After that, the form is copied into customerVo and saved or updated according to type.
     */
    private void saveCustomer() {
        if (customerVo == null) {
            customerVo = new CustomerVo();
        }
        String code = ObjectUtils.toString(customerCodeInput.getText());
        BigDecimal discountRate = null;
        String discountString = discountInput.getText().toString();
        // An empty discount field is saved as 100.
        if(StringUtils.isNotEmpty(discountString)) {
            discountRate = new BigDecimal(discountString);
        }
        else {
            discountRate = new BigDecimal(100);
        }
        String name = ObjectUtils.toString(customerNameInput.getText());
        String categoryName = ObjectUtils.toString(categoryText.getText());
        String priceName = ObjectUtils.toString(priceTypeText.getText());
        // The negotiated-price label stands for no price category, so it is sent as null.
        if (priceName.equals(getString(R.string.negotiated_price))) {
            priceName = null;
        }
        String salesmanName = ObjectUtils.toString(salesmanText.getText());
        String deliveryWarehouseName = ObjectUtils.toString(deliveryWarehouseText.getText());
        String contactPerson = ObjectUtils.toString(contactInput.getText());
        String mobile = ObjectUtils.toString(mobileInput.getText());
        String phone = ObjectUtils.toString(phoneInput.getText());
        String email = ObjectUtils.toString(emailInput.getText());
        String license = ObjectUtils.toString(licenseInput.getText());
        String address = ObjectUtils.toString(addressInput.getText());
        String route = ObjectUtils.toString(routeText.getText());
        String remark = ObjectUtils.toString(remarksInput.getText());
        // The credit limit is parsed from the formatted text shown in the view.
        BigDecimal creditLimit = NumberUtils.toBigDecimal(ObjectUtils.toString(creditLimitText.getText()));
        // The coordinates are written before validation, so they stay in customerVo even when a
        // later check returns early.
        if(mapLocation != null) {
            String longitude = mapLocation.getLongitude(); // 获取经度
            String dimension = mapLocation.getDimension(); // 获取纬度
            customerVo.setLongitude(longitude);
            customerVo.setDimension(dimension);
        }
        // Thousands separators are removed before parsing, so "1,200" becomes 1200. An empty text
        // becomes null.
        String creditDaysString = StringUtils.remove(ObjectUtils.toString(creditDaysText.getText()), ',').trim();
        Integer creditDays = StringUtils.isEmpty(creditDaysString) ? null : Integer.valueOf(creditDaysString);

        // 客户名称 不能为空
        if (!"".equals(name.trim()) && !StringUtils.isEmpty(name)) {
            String headerImageUrl = ObjectUtils.toString(customerVo.getHeaderImageUrl());
            // Required checks run only when the setting listed fields. For each listed field, an
            // edit also marks infoChanged when both the old and new values are non-empty and
            // differ.
            if (CollectionUtils.isNotEmpty(requiredFields)) {
                if (requiredFields.contains("名称") && type == 2
                        && StringUtils.isNotEmpty(customerVo.getName()) && StringUtils.isNotEmpty(name)
                        && !customerVo.getName().equals(name)) {
                    infoChanged = true;
                }
                // 门店照片 不能为空
                if (requiredFields.contains("门店照片") && ("".equals(headerImageUrl.trim()) || StringUtils.isEmpty(headerImageUrl))) {
                    ToastUtils.showLong(R.string.header_image_url_not_null);
                    return;
                }
                // 联系人 不能为空
                if (requiredFields.contains("联系人")) {
                    if ("".equals(contactPerson.trim()) || StringUtils.isEmpty(contactPerson)) {
                        ToastUtils.showLong(R.string.contact_person_not_null);
                        return;
                    }
                    if (type == 2 && StringUtils.isNotEmpty(customerVo.getContactPerson())
                            && StringUtils.isNotEmpty(contactPerson) && !customerVo.getContactPerson().equals(contactPerson)) {
                        infoChanged = true;
                    }
                }
                // 手机 不能为空
                if (requiredFields.contains("手机")) {
                    if ("".equals(mobile.trim()) || StringUtils.isEmpty(mobile)) {
                        ToastUtils.showLong(R.string.mobile_not_null);
                        return;
                    }
                    if (type == 2 && StringUtils.isNotEmpty(customerVo.getMobile())
                            && StringUtils.isNotEmpty(mobile) && !customerVo.getMobile().equals(mobile)) {
                        infoChanged = true;
                    }
                }
                // 电话 不能为空
                if (requiredFields.contains("电话")) {
                    if ("".equals(phone.trim()) || StringUtils.isEmpty(phone)) {
                        ToastUtils.showLong(R.string.phone_not_null);
                        return;
                    }
                    if (type == 2 && StringUtils.isNotEmpty(customerVo.getPhone())
                            && StringUtils.isNotEmpty(phone) && !customerVo.getPhone().equals(phone)) {
                        infoChanged = true;
                    }
                }
                // 营业执照 不能为空
                if (requiredFields.contains("社会信用代码")) {
                    if ("".equals(license.trim()) || StringUtils.isEmpty(license)) {
                        ToastUtils.showLong(R.string.business_license_number_not_null);
                        return;
                    }
                    if (type == 2 && StringUtils.isNotEmpty(customerVo.getLicense())
                            && StringUtils.isNotEmpty(license) && !customerVo.getLicense().equals(license)) {
                        infoChanged = true;
                    }
                }
                // 地址 不能为空
                if (requiredFields.contains("地址")) {
                    if ("".equals(address.trim()) || StringUtils.isEmpty(address)) {
                        ToastUtils.showLong(R.string.address_demand_not_null);
                        return;
                    }
                    if (type == 2 && StringUtils.isNotEmpty(customerVo.getAddress())
                            && StringUtils.isNotEmpty(address) && !customerVo.getAddress().equals(address)) {
                        infoChanged = true;
                    }
                }
                // 路线 不能为空
                if (requiredFields.contains("线路")) {
                    if ("".equals(route.trim()) || StringUtils.isEmpty(route)) {
                        ToastUtils.showLong(R.string.route_not_null);
                        return;
                    }
                    if (type == 2 && StringUtils.isNotEmpty(customerVo.getRoute())
                            && StringUtils.isNotEmpty(route) && !customerVo.getRoute().equals(route)) {
                        infoChanged = true;
                    }
                }
            }
            // 客户类别 不能为空
            if (StringUtils.isEmpty(categoryName)) {
                ToastUtils.showLong(R.string.customer_category_not_null);
                return;
            }
            // email验证
            if (!FieldLengthLimit.isEmail(email)) {
                ToastUtils.showLong(R.string.email_fail);
                return;
            }
            // 送货仓库不能为空
            if (ObjectUtils.toString(deliveryWarehouseName.trim()) == null || ObjectUtils.toString(deliveryWarehouseName.trim()).equals("")) {
                ToastUtils.showLong(R.string.delivery_warehouse_not_null);
                return;
            } else {
                customerVo.setCode(code);
                customerVo.setName(name);
                // discountRate is always set above, so this branch always runs.
                if(discountRate != null) {
                    customerVo.setDiscountRate(discountRate);
                }
                customerVo.setCategoryName(categoryName);
                customerVo.setGoodsPriceCategoryName(priceName);
                // Every settlement whose name equals the displayed text is checked, and the last
                // match sets settlementId. When nothing matches, the earlier value stays.
                if (settlements != null) {
                    for (int i = 0; i < settlements.size(); i++) {
                        if (settleTypeText.getText().toString().equals(settlements.get(i).getName())) {
                            settlementId = settlements.get(i).getId();
                        }
                    }
                }
                customerVo.setSettleType(getSettleType(settlementId));
                // An empty settlementId leaves the customer's previous settlement in place.
                if (StringUtils.isNotEmpty(settlementId)) {
                    customerVo.setSettlement(ObjectUtils.toString(settlementId));
                }
                customerVo.setSettleCustomer(settleCustomerId);
                customerVo.setSalesman(salesmanId);
                customerVo.setSalesmanName(salesmanName);
                customerVo.setContactPerson(contactPerson);
                customerVo.setMobile(mobile);
                customerVo.setPhone(phone);
                customerVo.setEmail(email);
                customerVo.setLicense(license);
                customerVo.setAddress(address);
                customerVo.setRoute(route);
                customerVo.setRouteCode(routeCode);
                customerVo.setDeliveryWarehouse(deliveryWarehouseName);
                customerVo.setRemark(remark);
                customerVo.setIsTruckSale(truckSale);
                customerVo.setCreditLimit(creditLimit);
                customerVo.setCreditDays(creditDays);
            }

            // The save icon stays disabled until the save or update callback enables it again, so
            // one tap sends one request.
            findViewById(R.id.iv_save).setEnabled(false);
            switch (type) {
                case 38:
                    showLoading(R.string.in_process_of_save);
                    addCustomer(customerVo);
                    break;
                case 37:
                    showLoading(R.string.in_process_of_save);
                    addCustomer(customerVo);
                    break;
                case 2:
                    // An edit is reset to created status only when approval is required and a
                    // required field or the photo changed.
                    if(BooleanUtils.isTrue(createNeedApprove) && (BooleanUtils.isTrue(infoChanged) || BooleanUtils.isTrue(imageChanged))) {
                        customerVo.setStatus(Customer.Status.created);
                    }
                    showLoading(R.string.in_process_of_update);
                    updateCustomer(customerVo);
                    break;
            }
        } else {
            ToastUtils.showLong(R.string.customer_name_not_null);
            return;
        }
    }

    /**
     * Finds the settlement with the given id. A deadline of orderDate gives automatic. Any other
     * deadline, an unknown or null id, or an empty list gives manual.
     */
    private Customer.SettleType getSettleType(String settlementId) {
        if (CollectionUtils.isNotEmpty(settlements)) {
            for (int index = 0, length = settlements.size(); index < length; index++) {
                if (settlements.get(index).getId().equals(settlementId)) {
                    switch (settlements.get(index).getDeadline()) {
                        case orderDate:
                            return Customer.SettleType.automatic;
                    }
                }
            }
        }
        return Customer.SettleType.manual;
    }

    // 添加客户
    private void addCustomer(Customer customer) {
        SaveCustomerAsyncTask saveCustomerAsyncTask = new SaveCustomerAsyncTask(this, customer);
        saveCustomerAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        finishAfterSave();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.add_success));
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS: // 编码已存在
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.code_already_exists));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.SAVE);
                        break;
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        saveCustomerAsyncTask.execute();
    }

    /**
     * Same result handling as addCustomer, but with update messages. The current eliminateFlag is
     * passed to the task together with the customer.
     */
    private void updateCustomer(Customer customer) {
        UpdateCustomerAsyncTask updateCustomerAsyncTask = new UpdateCustomerAsyncTask(this, customer, eliminateFlag);
        updateCustomerAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        finishAfterSave();
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.update_success));
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS: // 编码已存在
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.code_already_exists));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.UPDATE);
                        break;
                }
                findViewById(R.id.iv_save).setEnabled(true);
                dismissLoading();
            }
        });
        updateCustomerAsyncTask.execute();
    }

    /**
     * On success the screen finishes with result code 4. A referenced-data error shows the
     * cannot-delete message, and any other status shows the generic load-failure message.
     */
    private void deleteCustomer(String id) {
        DeleteCustomerAsyncTask deleteCustomerAsyncTask = new DeleteCustomerAsyncTask(this, id);
        deleteCustomerAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.delete_success));
                        setResult(4);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA: // 客户无法删除
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.db_error_delete_customer_fail));
                        break;
                    default:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, result, R.string.db_load_fail));
                        break;
                }
                dismissLoading();
            }
        });
        deleteCustomerAsyncTask.execute();
    }

    /**
     * An edit returns RESULT_OK and closes. A new customer closes only once customerVo has a
     * non-empty id. Type 37 then opens CustomerDetailsActivity for that id, and type 38 returns
     * the id to the caller. Both broadcast the new customer before finishing.
     */
    private void finishAfterSave() {
        if (type == 2) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if((type == 37 || type == 38) && StringUtils.isNotEmpty(customerVo.getId())) {
            Intent intent = new Intent();
            intent.putExtra("id", customerVo.getId());
            if (type == 37) {
                intent.setClass(this, CustomerDetailsActivity.class);
                setResult(Activity.RESULT_OK);
                startActivity(intent);
            } else if (type == 38) {
                setResult(Activity.RESULT_OK, intent); //添加完成后，将id返回给调用方
            }
            BroadcastManager.sendBroadcast("ue.ykx.broadcast.add.customer", customerVo);
            finish();
        }
    }

    /**
     * Each of the three default settings shows its own cancelable loading dialog and dismisses it
     * in its callback. The price type and warehouse settings hold ids that are resolved to names
     * by detail lookups.
     */
    private void loadDefaultSetting(final Setting.Code settingCode) {
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            switch (settingCode) {
                                case defaultGoodsPriceCategoryName:
                                    if (StringUtils.isNotEmpty(setting.getStringValue())) {
                                        loadPriceTypeDetails(setting.getStringValue());
                                    }
                                    break;
                                case defaultSettlement:
                                    defaultSettlementId = setting.getStringValue();
                                    break;
                                case defaultDeliveryWarehouse:
                                    if (StringUtils.isNotEmpty(setting.getStringValue())) {
                                        loadDeliveryWarehouseDetails(setting.getStringValue());
                                    }
                                    break;
                            }
                        }
                    }
                }
                else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Handles the two settings that are not defaults. Required fields are split on the full-width
     * comma "，", so "联系人，手机" gives two entries. A missing approval value is treated as false.
     */
    private void loadSettingDetail(final Setting.Code settingCode) {
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditCustomerActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            switch (settingCode) {
                                case customerRequiredField:
                                    if (StringUtils.isNotEmpty(setting.getValue())) {
                                        requiredFields = new ArrayList<>();
                                        String[] valueSet = setting.getValue().split("，");
                                        for (int i = 0, length = valueSet.length; i < length; i++) {
                                            requiredFields.add(valueSet[i]);
                                        }
                                        // Tags are shown only after the setting arrives. An empty
                                        // value leaves requiredFields null, so no tags show and
                                        // saveCustomer skips every required check.
                                        showRequiredTags();
                                    }
                                    break;
                                case createCustomerNeedApprove:
                                    createNeedApprove = setting.getBooleanValue() != null ? setting.getBooleanValue() : false;
                                    break;
                            }
                        }
                    }
                }
                else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditCustomerActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }


    /**
     * 显示必输图标
     */
    private void showRequiredTags() {
        // Tags appear for six labels. The name and store photo labels are checked in saveCustomer
        // but have no tag here.
        if (CollectionUtils.isNotEmpty(requiredFields)) {
            if (requiredFields.contains("联系人")) {
                View mView = findViewById(R.id.tv_contact_person_tag);
                mView.setVisibility(View.VISIBLE);
            }
            if (requiredFields.contains("手机")) {
                View mView = findViewById(R.id.tv_mobile_tag);
                mView.setVisibility(View.VISIBLE);
            }
            if (requiredFields.contains("电话")) {
                View mView = findViewById(R.id.tv_phone_tag);
                mView.setVisibility(View.VISIBLE);
            }
            if (requiredFields.contains("地址")) {
                View mView = findViewById(R.id.tv_address_demand_tag);
                mView.setVisibility(View.VISIBLE);
            }
            if (requiredFields.contains("线路")) {
                View mView = findViewById(R.id.tv_route_tag);
                mView.setVisibility(View.VISIBLE);
            }
            if (requiredFields.contains("社会信用代码")) {
                View mView = findViewById(R.id.tv_business_license_number_tag);
                mView.setVisibility(View.VISIBLE);
            }
        }
    }


}
