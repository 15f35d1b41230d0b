/*
 * Shows and edits the user's personal settings, which live in two stores. Checkbox flags, the
 * search delay, the price label type and the order download and staging counts sit in local shared
 * preferences, while warehouses, the auto-order way, goods-select ways and order quantity options
 * are server-side enterprise user settings. On create, initView reads the local values, then
 * loadNewCarSalesWarehouse fetches the server settings and, once they arrive, starts two
 * warehouse-list loads whose callbacks each rebuild the selector lists through settingSelector.
 * Rows open selector screens for a result, and onActivityResult writes each choice back into
 * labels and fields. Saving validates the staging count, then toUpateEnterpriseUserSetting and
 * updateEnterpriseUserSetting turn labels and fields into a settings map, send it, and close the
 * screen on success.
 */
package ue.ykx.me.personalsetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserSettingListAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.UpdateEnterpriseUserSettingAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.BillingNumTipsActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * 个人设置界面
 */
@NBSInstrumented
public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Positions matter: moveAutoGoodsSelectIndex, the stored server value and the index returned
     * by the selector all point into this array, with 0 being the "no" entry. Although static, it
     * is rebuilt from string resources on every initView.
     */
    private static String[] moveAutoGoodsWays;          //自动方式名称
    private static String[] goodsFormatLabels;          //显示/隐藏商品款式
    public NBSTraceUnit _nbs_trace;
    private TextView carSalesWarehouseText;             //送货仓库名称
    private TextView temporaryDeliveryWarehouseText;    //暂时配送仓库名称
    private TextView temporaryDeliveryWarehouseNameText;//暂时配送仓库选项
    private TextView moveAutoGoodsSelectTypeText;       //自动要货方式选择
    private ArrayList<SelectorObject> warehouseSelectorObjects;   //仓库选择列表
    /**
     * Set only during save, from the temporary delivery label, and written to the preference key
     * temporary_delivery_warehouse.
     */
    private String lastTemporaryDeliveryWarehouse = "";    //最后的暂时配送仓库
    /**
     * Names from the car-sales warehouse load. Stays null until that load succeeds, and
     * warehouseSelectorObjects then stays null as well.
     */
    private ArrayList<String> carSalesWarehouses;
    /**
     * The map loaded from the server. On save, its key set decides which codes are sent back, so a
     * code missing here is not sent even if its label was edited.
     */
    private Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings;  //企业员工设置对象列表
    /**
     * The loaded object is reused on save, with its value overwritten by the label text. If the
     * server had no such code, an empty object is created at save time.
     */
    private EnterpriseUserSetting carSalesWarehouseSetting;         //送货仓库
    private EnterpriseUserSetting temporaryWarehouseSetting;        //暂时配送仓库
    /**
     * Created up front so toUpateEnterpriseUserSetting can always set a value, even when the
     * server map lacks this code.
     */
    private EnterpriseUserSetting orderGoodsQtyForTruckSaleSetting = new EnterpriseUserSetting();              //配货客户要货数量
    /**
     * Holds display labels, not enum values. addQtyNames builds it, the billing tips screen's
     * result replaces it, and parseOrderGoodsQty turns it back into enums on save.
     */
    private ArrayList<String> truckSaleQtyOptions;
    private ArrayList<String> nonTruckSaleQtyOptions;
    private EnterpriseUserSetting orderGoodsQtyForNonTruckSaleSetting = new EnterpriseUserSetting();           //普货客户要货数量
    /**
     * Null or empty until loaded from the server or returned by SelectorWayActivity; on save an
     * empty selection becomes history, inStock, all.
     */
    private GoodsSelectType[] selectedGoodsSelectTypes;      //选择商品方式
    /**
     * Sent to the server as the auto-order setting. It is parsed from the loaded string or taken
     * from the selector's "index" extra, and must stay within 0..2 to match moveAutoGoodsWays.
     */
    private int moveAutoGoodsSelectIndex = 0;           //自动方式选择
    private ArrayList<SelectorObject> moveAutoGoodsSelectorObjects;
    private ArrayList<SelectorObject> delayedTimeSelectorObjects;
    private ImageView carSalesGoodsInfoCheck;           //是否开单后打印商品信息(复选框)
    private ImageView showGoodsFormatCheck;             //是否显示商品款式(复选框)
    private ImageView firstShowGoodsCodeCheck;          //是否默认商品编码
    private boolean isFirstShowGoodsCode;               //是否默认商品编码
    private boolean isShowGoodsFormat;                   //是否显示商品款式
    /**
     * Kept in memory only; unlike the other flags it is not written when toggled, but only in the
     * successful save callback.
     */
    private boolean isPrintGoodsInfo = true;            //是否开单后打印商品信息
    private EditText automaticDownloadTimeEdit;             //订单自动下载时间
    private EditText temporaryCommodityEdit;                //订单暂存商品数量
    private ImageView pricePriorityCheck;               //是否线上进货价优先
    private ArrayList<SelectorObject> orderPriceTypeSelectorObjects;   //整件或基本单价选择列表
    private TextView orderPriceShowTypeText;            //单价显示类型
    private TextView delayedTimeText;                   //延迟搜索时间
    private boolean isPricePriority = true;             //请货是否线上进货价优先
    private ImageView showGoodsImageCheck;              //是否显示商品图片
    private boolean isShowGoodsImage = true;            //是否显示商品的图片
    private ImageView billingQuantityChangeCheck;       //开单商品数量改变
    private boolean isBillingQuantityChange = false;    //开单商品数量改变
    private ImageView defaultBigNumPrintCheck;          //默认大写打印
    private boolean isDefaultBigNumPrint = true;        //默认大写打印
    private ImageView useNewBillingCheck;         //使用新的计价方式
    private boolean isUseNewBilling;
    private TextView returnDefaultWarehouseText;
    private ArrayList<String> returnWarehouseNames;
    private ArrayList<SelectorObject> returnDefaultSelectorObjects;
    private EnterpriseUserSetting defaultReturnWarehouseSetting;
    /**
     * Scratch reference reused by every list builder below; after any of them it holds only the
     * last SelectorObject created.
     */
    private SelectorObject currentSelectorObject;
    private ImageView classificationZeroInventoryCheck;     //是否分类选择的零库存商品不可选
    private boolean isClassificationChoose = true;
    /**
     * Index 0 pairs with the stored code 11 and index 1 with 22, both in initOrderPriceShowType
     * and in onActivityResult.
     */
    private String[] orderPriceTypeOptions;             //订单商品价格类型
    /**
     * Each label pairs with a millisecond value (300, 600, 900, 1200) through the string switches
     * in initDelayedTime and onActivityResult.
     */
    private String[] delayedTimeOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and activityCreateEndIns closes it at the end, so
        // all of creation is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        // initView must run before the load, because the load callback writes into the TextViews
        // that initView looks up.
        initView();
        loadNewCarSalesWarehouse();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化界面上的各个控件及事件监听
     */
    private void initView() {
        setTitle(R.string.personal_setting);
        showBackKey();
        // Registers this activity as the click listener for every row. The handlers use fields
        // assigned further down in this method, and no click can arrive before it returns.
        initClick();
        // Makes the save icon visible; its click runs the save flow in onClick.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);

        carSalesWarehouseText = (TextView) findViewById(R.id.txt_car_sales_warehouse);
        temporaryDeliveryWarehouseText = (TextView) findViewById(R.id.txt_temporary_delivery_warehouse);
        temporaryDeliveryWarehouseNameText = (TextView) findViewById(R.id.tv_temporary_delivery_warehouse_name);
        returnDefaultWarehouseText = (TextView) findViewById(R.id.txt_return_default_warehouse);
        temporaryCommodityEdit = (EditText) findViewById(R.id.et_temporary_commodity);

        //暂存商品数量
        String ln_temporaryCommodity = SharedPreferencesUtils.getString(this, "user", "temporary_commodity", "");
        // A missing or empty preference falls back to 20 staged goods; save later rejects any
        // value below 5.
        if (StringUtils.isNotEmpty(ln_temporaryCommodity)) {
            temporaryCommodityEdit.setText(ln_temporaryCommodity);
        } else {
            temporaryCommodityEdit.setText("20");
        }

        String ln_automaticDownloadTime = SharedPreferencesUtils.getString(this, "user", "time_date", "");
        automaticDownloadTimeEdit = (EditText) findViewById(R.id.et_automatic_download_time);
        // Falls back to 30 when nothing is stored; save writes the edit text back as raw text
        // under the same key time_date.
        if (StringUtils.isNotEmpty(ln_automaticDownloadTime)) {
            automaticDownloadTimeEdit.setText(ln_automaticDownloadTime);
        } else {
            automaticDownloadTimeEdit.setText("30");
        }

        /**
         * 为了提醒用户，超过90的要提示用户修改
         */
        automaticDownloadTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // String.matches tests the whole text, so only a lone "0" is cleared; "05" stays.
                // Clearing the text fires this listener again, this time with empty text.
                if(automaticDownloadTimeEdit.getText().toString().matches("^0")) automaticDownloadTimeEdit.setText("");
                String dateString = automaticDownloadTimeEdit.getText().toString();
                double dateD = NumberUtils.toDouble(dateString);
                // Only warns: a value such as 120 shows the toast but is still accepted and saved.
                if (dateD > 90) {
                    ToastUtils.showLong("订单自动下载时间设置过大可能会导致：\n1.app登陆同步数据时间过长\n2.占用大量手机存储空间\n");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The row label depends on whether a last warehouse is stored. The same value is checked
        // at save, where it may not equal the car sales warehouse.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            temporaryDeliveryWarehouseNameText.setText(R.string.temporary_promotion_warehouse);
        } else {
            temporaryDeliveryWarehouseNameText.setText(R.string.temporary_car_sales_warehouse);
        }
        moveAutoGoodsSelectTypeText = (TextView) findViewById(R.id.txt_move_auto_goods_select_type);

        initDelayedTime();
        initOrderPriceShowType();

        // Rebuilt here because the strings come from resources and need a Context.
        moveAutoGoodsWays = new String[]{getString(R.string.no), getString(R.string.previous_sale_goods), getString(R.string.negative_inventory_fill_goods)};
        goodsFormatLabels = new String[]{getString(R.string.show_the_goods_format), getString(R.string.hide_the_goods_format)};

        //是否开单后打印商品信息
        carSalesGoodsInfoCheck = (ImageView) findViewById(R.id.iv_car_sales_goods_info);
        // Every flag below follows the same pattern: read with its own default (true here), then
        // show the checked or unchecked image. The click handlers in onClick flip the field and
        // the image together.
        isPrintGoodsInfo = SharedPreferencesUtils.getBoolean(this, "user", "is_print_goods_info", true);
        if (isPrintGoodsInfo == true) {
            carSalesGoodsInfoCheck.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            carSalesGoodsInfoCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
        }

        //是否显示商品款式
        showGoodsFormatCheck = (ImageView) findViewById(R.id.iv_select_show_format);
        isShowGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        if (isShowGoodsFormat == true) {
            showGoodsFormatCheck.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            showGoodsFormatCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
        }

        //默认商品编码
        firstShowGoodsCodeCheck = (ImageView) findViewById(R.id.iv_is_first_show_code);
        isFirstShowGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        if (isFirstShowGoodsCode == true) {
            firstShowGoodsCodeCheck.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            firstShowGoodsCodeCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
        }

        //开单是否显示商品图片
        showGoodsImageCheck = (ImageView) findViewById(R.id.iv_select_show_image);
        isShowGoodsImage = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        if (isShowGoodsImage == true) {
            showGoodsImageCheck.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            showGoodsImageCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
        }

        //请货是否线上进货价优先
        pricePriorityCheck = (ImageView) findViewById(R.id.iv_is_on_line);
        isPricePriority = SharedPreferencesUtils.getBoolean(this, "user", "price_priority_type", true);
        if (isPricePriority == true) {
            pricePriorityCheck.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            pricePriorityCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
        }

        //开单商品数量改变
        billingQuantityChangeCheck = (ImageView) findViewById(R.id.iv_billing_goods_quantity_change);
        isBillingQuantityChange = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        if (isBillingQuantityChange == true) {
            billingQuantityChangeCheck.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            billingQuantityChangeCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
        }

        //默认大写打印
        defaultBigNumPrintCheck = (ImageView) findViewById(R.id.iv_is_default_big_num_print);
        isDefaultBigNumPrint = SharedPreferencesUtils.getBoolean(this, "user", "is_default_big_num_print", true);
        if (isDefaultBigNumPrint == true) {
            defaultBigNumPrintCheck.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            defaultBigNumPrintCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
        }


        //使用新的计价方式
        useNewBillingCheck = (ImageView) findViewById(R.id.iv_use_new_billing);
        // The key ends in "1". onClick writes the same literal, so any rename must change both
        // places.
        isUseNewBilling = SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false);
        if (isUseNewBilling == true) {
            useNewBillingCheck.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            useNewBillingCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
        }

        //分类选择零库存商品不可选
        classificationZeroInventoryCheck = (ImageView) findViewById(R.id.iv_classification_choose_zero_inventory);
        // Unlike the other keys this one is camelCase, and onClick must use the identical string.
        isClassificationChoose = SharedPreferencesUtils.getBoolean(this, "user", "isClassificationChoose", true);
        if (isClassificationChoose == true) {
            classificationZeroInventoryCheck.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            classificationZeroInventoryCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
        }

        // Hides the temporary delivery row for shippers logged in with logistics authorization.
        // Save still sends the temporary warehouse from the label, which then holds whatever was
        // loaded.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)
                && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))) {
            findViewById(R.id.tr_temporary_delivery_warehouse).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化要货单价显示类型
     */
    private void initOrderPriceShowType() {
        orderPriceTypeOptions = new String[]{"整件单价", "基本单价"};

        orderPriceShowTypeText = (TextView) findViewById(R.id.txt_set_order_price_show_type);

        // A missing value defaults to 11, shown as the first label, while 22 shows the second. Any
        // other stored number leaves the layout's own text unchanged.
        int temporaryType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 11);
        switch (temporaryType) {
            case 11:
                orderPriceShowTypeText.setText(orderPriceTypeOptions[0]);
                break;
            case 22:
                orderPriceShowTypeText.setText(orderPriceTypeOptions[1]);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化延迟搜索时间
     */
    private void initDelayedTime() {

        delayedTimeText = (TextView) findViewById(R.id.txt_delayed_time);

        // A missing value defaults to 900, shown as "0.9秒". A stored value outside the four cases,
        // such as 0, leaves time null and the label empty.
        int delayedTime = SharedPreferencesUtils.getInt(this, "delayed_time", "delayed_time_select", 900);
        String time = null;

        switch (delayedTime) {
            case 300:
                time = "0.3秒";
                break;
            case 600:
                time = "0.6秒";
                break;
            case 900:
                time = "0.9秒";
                break;
            case 1200:
                time = "1.2秒";
                break;
            default:
                break;
        }

        delayedTimeText.setText(time);

        // These strings must match the case labels in onActivityResult exactly, because the chosen
        // name is mapped back to milliseconds by a string switch.
        delayedTimeOptions = new String[]{"0.3秒", "0.6秒", "0.9秒", "1.2秒"};
    }

    /**
     * 读取退货默认仓库名
     */
    public void loadReturnDefaultWarehouse() {
        // Differs from loadCarSalesWarehouse only in the second constructor argument (null here,
        // true there), and fills returnWarehouseNames instead of carSalesWarehouses.
        LoadWarehouseListAsyncTask loadWarehouseListAsyncTask = new LoadWarehouseListAsyncTask(this, null);
        loadWarehouseListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                // On failure the helper reports the error and returnWarehouseNames keeps its
                // previous value. If it was never filled, the return selector offers only "暂无".
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(PersonalSettingActivity.this, result, Common.LOAD);
                } else {
                    List<String> warehouses = result.getWarehouses();
                    // A fresh list is filled on each success. An empty result gives an empty list,
                    // which settingSelector skips, leaving any earlier selector list in place.
                    returnWarehouseNames = new ArrayList<>();
                    if (CollectionUtils.isNotEmpty(warehouses)) {
                        for (int i = 0, len = warehouses.size(); i < len; i++) {
                            returnWarehouseNames.add(warehouses.get(i));
                        }
                    }
                    // settingSelector rebuilds both selector lists, so whichever warehouse load
                    // finishes last leaves both up to date.
                    settingSelector();
                }
            }
        });
        loadWarehouseListAsyncTask.execute();
    }

    /**
     * 读取送货仓
     */
    public void loadCarSalesWarehouse() {
        LoadWarehouseListAsyncTask loadWarehouseListAsyncTask = new LoadWarehouseListAsyncTask(this, true);
        loadWarehouseListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(PersonalSettingActivity.this, result, Common.LOAD);
                } else {
                    List<String> warehouses = result.getWarehouses();
                    carSalesWarehouses = new ArrayList<>();
                    if (CollectionUtils.isNotEmpty(warehouses)) {
                        for (int i = 0, len = warehouses.size(); i < len; i++) {
                            carSalesWarehouses.add(warehouses.get(i));
                        }
                    }
                    settingSelector();
                }
            }
        });
        loadWarehouseListAsyncTask.execute();
    }

    /**
     * 加载企业员工设置
     */
    public void loadNewCarSalesWarehouse() {
        PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp);

        LoadEnterpriseUserSettingListAsyncTask loadEnterpriseUserSettingListAsyncTask = new LoadEnterpriseUserSettingListAsyncTask(this, 4);
        loadEnterpriseUserSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingListAsyncTaskResult result) {
                // A null result gets a generic retry toast here and nothing else runs.
                if (result == null) {
                    ToastUtils.showLong("数据加载错误，请重试或联系客服！");
                    return;
                }
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(PersonalSettingActivity.this, result, Common.LOAD);
                } else {
                    enterpriseUserSettings = result.getEnterpriseUserSettings();

                    // Both warehouse loads start only when the map has entries. With an empty map
                    // the car sales selector opens with a null list, and the temporary and return
                    // selectors offer only "暂无".
                    if (enterpriseUserSettings != null && enterpriseUserSettings.size() > 0) {
                        // Reset before the loop; if the map has no quantity codes they stay empty
                        // and save falls back to previous_sale and this_car.
                        truckSaleQtyOptions = new ArrayList();
                        nonTruckSaleQtyOptions = new ArrayList();
                        for (EnterpriseUserSetting.Code code : enterpriseUserSettings.keySet()) {
                            if (code == EnterpriseUserSetting.Code.truckSaleWarehouse) {
                                carSalesWarehouseText.setText(enterpriseUserSettings.get(code).getValue());
                                carSalesWarehouseSetting = enterpriseUserSettings.get(code);
                            } else if (code == EnterpriseUserSetting.Code.temporaryWarehouse) {
                                temporaryDeliveryWarehouseText.setText(enterpriseUserSettings.get(code).getValue());
                                temporaryWarehouseSetting = enterpriseUserSettings.get(code);
                            } else if (code == EnterpriseUserSetting.Code.moveAutoGoodsSelectType) {
                                String move = enterpriseUserSettings.get(code).getValue();
                                // An empty or blank value means index 0; otherwise it is parsed as
                                // an int, so "2" shows moveAutoGoodsWays[2]. The value must be an
                                // integer from 0 to 2 to index the three labels.
                                if (StringUtils.isNotEmpty(move) && !"".equals(move.trim())) {
                                    moveAutoGoodsSelectIndex = Integer.parseInt(move);
                                } else {
                                    moveAutoGoodsSelectIndex = 0;
                                }
                                moveAutoGoodsSelectTypeText.setText(moveAutoGoodsWays[moveAutoGoodsSelectIndex]);
                            } else if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale || code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
                                // The billing tips row is shown only when at least one of the two
                                // quantity codes exists.
                                findViewById(R.id.tr_billing_num_tips).setVisibility(View.VISIBLE);
                                if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale) {
                                    orderGoodsQtyForTruckSaleSetting = enterpriseUserSettings.get(code);
                                    // For example, stored values [previous_sale, this_car] become
                                    // the labels for R.string.previous_sale and R.string.this_car
                                    // in truckSaleQtyOptions.
                                    OrderUtils.OrderGoodsQty[] truckSaleGoodsQty = enterpriseUserSettings.get(code).getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                    addQtyNames(truckSaleGoodsQty, EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                                }

                                if (code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
                                    orderGoodsQtyForNonTruckSaleSetting = enterpriseUserSettings.get(code);
                                    OrderUtils.OrderGoodsQty[] nonTruckSaleGoodsQty = enterpriseUserSettings.get(code).getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                    addQtyNames(nonTruckSaleGoodsQty, EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                }
                            } else if (code == EnterpriseUserSetting.Code.orderGoodsSelectType) {
                                // The select-goods row is shown only when the server holds this
                                // code; the loaded enums become the starting selection for
                                // SelectorWayActivity.
                                findViewById(R.id.tr_select_goods_way).setVisibility(View.VISIBLE);
                                selectedGoodsSelectTypes = enterpriseUserSettings.get(EnterpriseUserSetting.Code.orderGoodsSelectType).getEnumsValue(GoodsSelectType.class);
                            } else if (code == EnterpriseUserSetting.Code.defaultReturnWarehouse) {
                                // Only a non-null setting fills the label and the field; otherwise
                                // save creates a fresh object for this code.
                                if (enterpriseUserSettings.get(code) != null) {
                                    returnDefaultWarehouseText.setText(enterpriseUserSettings.get(code).getValue());
                                    defaultReturnWarehouseSetting = enterpriseUserSettings.get(code);
                                }
                            }
                        }
                        // Both loads run in parallel, and each callback calls settingSelector on
                        // its own.
                        loadCarSalesWarehouse();
                        loadReturnDefaultWarehouse();
                    } else {
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(PersonalSettingActivity.this, result, R.string.no_data));
                    }
                    // On the first load the warehouse tasks have only just started, so both name
                    // lists are still null and this call builds nothing.
                    settingSelector();
                }
            }
        });
        loadEnterpriseUserSettingListAsyncTask.execute();
    }

    /**
     * 要货数量定义
     */
    private void addQtyNames(OrderUtils.OrderGoodsQty[] qtys, EnterpriseUserSetting.Code code) {
        // A null array adds nothing. The code picks the target list, and getQtyStringResId picks
        // the label, which for this_car differs between the two codes.
        if (qtys != null) {
            for (int i = 0, len = qtys.length; i < len; i++) {
                if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale) {
                    truckSaleQtyOptions.add(getString(getQtyStringResId(qtys[i], code)));
                } else if (code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
                    nonTruckSaleQtyOptions.add(getString(getQtyStringResId(qtys[i], code)));
                }
            }
        }
    }

    /**
     * Maps a quantity enum to a label resource; parseOrderGoodsQty is its inverse and must be kept
     * in step with it.
     */
    private int getQtyStringResId(OrderUtils.OrderGoodsQty qty, EnterpriseUserSetting.Code code) {
        if (qty != null) {
            switch (qty) {
                case previous_sale:
                    return R.string.previous_sale;
                case previous_qty:
                    return R.string.previous_qty;
                case order_stock:
                    return R.string.this_order_stock;
                case this_car:
                    // this_car is labelled this_qty for non-truck customers and this_car for truck
                    // customers. Any other code falls through to default and gets R.string.no, as
                    // does a null qty.
                    if (code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
                        return R.string.this_qty;
                    } else if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale) {
                        return R.string.this_car;
                    }
                default:
                    break;
            }
        }
        return R.string.no;
    }

    /**
     * 设置选择仓库的下拉列表
     */
    public void settingSelector() {
        // Each list is rebuilt only when its source has entries; an empty or null source keeps the
        // earlier list, which may be null. Selector entries carry only names.
        if (CollectionUtils.isNotEmpty(carSalesWarehouses)) {
            warehouseSelectorObjects = new ArrayList<>();
            int len = carSalesWarehouses.size();
            for (int i = 0; i < len; i++) {
                currentSelectorObject = new SelectorObject();
                currentSelectorObject.setName(carSalesWarehouses.get(i));
                warehouseSelectorObjects.add(currentSelectorObject);
            }
        }

        if (CollectionUtils.isNotEmpty(returnWarehouseNames)) {
            returnDefaultSelectorObjects = new ArrayList<>();
            for (int i = 0, len = returnWarehouseNames.size(); i < len; i++) {
                currentSelectorObject = new SelectorObject();
                currentSelectorObject.setName(returnWarehouseNames.get(i));
                returnDefaultSelectorObjects.add(currentSelectorObject);
            }
        }
    }

    /**
     * 初始化控件事件
     */
    private void initClick() {
        // All rows send their clicks to this activity's onClick, which switches on the view id.
        setViewClickListener(R.id.iv_save, this);                                   //保存
        setViewClickListener(R.id.tr_car_sales_warehouse, this);                    //送货仓库
        setViewClickListener(R.id.tr_temporary_delivery_warehouse, this);           //暂时配送仓库
        setViewClickListener(R.id.tr_billing_num_tips, this);                       //商品开单提示数量
        setViewClickListener(R.id.tr_select_goods_way, this);                       //选择商品
        setViewClickListener(R.id.tr_move_auto_goods_select_type, this);            //自动生成订单
        setViewClickListener(R.id.tr_car_sales_goods_inifo, this);                  //打印商品信息
        setViewClickListener(R.id.tr_show_format, this);                            //显示商品款式
        setViewClickListener(R.id.tr_is_first_show_code, this);                     //是否默认商品编码
        setViewClickListener(R.id.tr_show_image, this);                             //是否显示商品图片
        setViewClickListener(R.id.tr_price_priority, this);                         //请货是否线上进货价优先
        setViewClickListener(R.id.tr_search_delayed_time, this);                    //延迟搜索时间
        setViewClickListener(R.id.tr_set_order_price_show_type, this);              //商品单价显示类型
        setViewClickListener(R.id.tr_billing_goods_quantity_change, this);          //开单商品数量改变
        setViewClickListener(R.id.tr_is_default_big_num_print, this);               //默认大写打印
        setViewClickListener(R.id.tr_use_new_billing_way, this);                    //使用新的计价方式
        setViewClickListener(R.id.tr_classification_to_choose_goods_zero_inventory, this);      //分类选择零库存商品不可选
        setViewClickListener(R.id.tr_automatic_download_time, this);                //订单自动下载时间
        setViewClickListener(R.id.tr_return_default_warehouse, this);               //退货默认仓库
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        int viewId = view.getId();
        switch (viewId) {
            case R.id.iv_save:
                /**
                 * 判断暂存商品数量是否少于5个
                 */
                if (NumberUtils.toLong(temporaryCommodityEdit.getText().toString()) < 5) {
                    ToastUtils.showLong("订单暂存商品数量不能少于5个!");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                } else {
                    // The loading dialog shown here is dismissed either by the early return in
                    // updateEnterpriseUserSetting or by the update callback.
                    showLoading();
                }

                // Both local values are written before the server update, so they stay saved even
                // if that update fails.
                SharedPreferencesUtils.putString(this, "user", "temporary_commodity", temporaryCommodityEdit.getText().toString());
                SharedPreferencesUtils.putString(this, "user", "time_date", automaticDownloadTimeEdit.getText().toString());
                toUpateEnterpriseUserSetting();
                break;
            case R.id.tr_car_sales_warehouse:
                //送货仓库
                startCommonSelector(R.string.title_select_require_goods_warehouse, carSalesWarehouseText.getText().toString(), warehouseSelectorObjects, Common.CAR_SALES_WAREHOUSE, Common.CAR_SALES_WAREHOUSE);
                break;
            case R.id.tr_temporary_delivery_warehouse:
                // "暂无" is put in front of a new list so the shared warehouseSelectorObjects is
                // left unchanged. Choosing it clears the label in onActivityResult.
                currentSelectorObject = new SelectorObject();
                currentSelectorObject.setName("暂无");
                ArrayList<SelectorObject> selectorObjects = new ArrayList<>();
                selectorObjects.add(currentSelectorObject);
                if (warehouseSelectorObjects != null) {
                    selectorObjects.addAll(warehouseSelectorObjects);
                }
                //暂时配送仓库
                startCommonSelector(R.string.title_select_temporary_delivery_warehouse, temporaryDeliveryWarehouseText.getText().toString(), selectorObjects, Common.TEMPORARY_DELIVERY_WAREHOUSE_KEY, Common.TEMPORARY_DELIVERY_WAREHOUSE_KEY);
                break;
            case R.id.tr_move_auto_goods_select_type:
                // Rebuilt from moveAutoGoodsWays on every click, so the index the selector returns
                // lines up with those labels.
                moveAutoGoodsSelectorObjects = new ArrayList<>();
                for (int i = 0, len = moveAutoGoodsWays.length; i < len; i++) {
                    currentSelectorObject = new SelectorObject();
                    currentSelectorObject.setName(moveAutoGoodsWays[i]);
                    moveAutoGoodsSelectorObjects.add(currentSelectorObject);
                }

                //请货方式
                startCommonSelector(R.string.title_select_auto_goods_way, moveAutoGoodsSelectTypeText.getText().toString(), moveAutoGoodsSelectorObjects, Common.AUTO_GOODS_TYPE, Common.AUTO_GOODS_TYPE);
                break;
            case R.id.tr_car_sales_goods_inifo:
                //是否开单后打印商品信息
                if (isPrintGoodsInfo == true) {
                    carSalesGoodsInfoCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
                    isPrintGoodsInfo = false;
                } else {
                    carSalesGoodsInfoCheck.setImageResource(R.mipmap.square_checkbox_checked);
                    isPrintGoodsInfo = true;
                }
                break;
            case R.id.tr_show_image:
                //当前商品是否显示商品图片
                if (isShowGoodsImage == true) {
                    showGoodsImageCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
                    isShowGoodsImage = false;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_show_the_goods_image", isShowGoodsImage);
                } else {
                    showGoodsImageCheck.setImageResource(R.mipmap.square_checkbox_checked);
                    isShowGoodsImage = true;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_show_the_goods_image", isShowGoodsImage);
                }
                break;
            case R.id.tr_select_goods_way:
                Bundle bundle = new Bundle();
                ArrayList<GoodsSelectType> selected = new ArrayList<>();
                // A copy goes into an ArrayList so it can travel as a Serializable extra. A null
                // selection sends an empty list.
                if (selectedGoodsSelectTypes != null) {
                    Collections.addAll(selected, selectedGoodsSelectTypes);
                }
                bundle.putSerializable("select_value", selected);
                startActivityForResult(SelectorWayActivity.class, bundle, Common.SELECTOR_GOODS_WAY);
                break;
            case R.id.tr_show_format:
                if (isShowGoodsFormat == true) {
                    showGoodsFormatCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
                    isShowGoodsFormat = false;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_show_the_goods_format", isShowGoodsFormat);
                } else {
                    showGoodsFormatCheck.setImageResource(R.mipmap.square_checkbox_checked);
                    isShowGoodsFormat = true;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_show_the_goods_format", isShowGoodsFormat);
                }
                break;
            case R.id.tr_is_first_show_code:
                if (isFirstShowGoodsCode == true) {
                    firstShowGoodsCodeCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
                    isFirstShowGoodsCode = false;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_first_show_goods_code", isFirstShowGoodsCode);
                } else {
                    firstShowGoodsCodeCheck.setImageResource(R.mipmap.square_checkbox_checked);
                    isFirstShowGoodsCode = true;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_first_show_goods_code", isFirstShowGoodsCode);
                }
                break;
            case R.id.tr_price_priority:
                // The flag, image and preference change inside the dialog's click listener, not at
                // tap time.
                if (!isPricePriority) {
                    DialogUtils.showDialog(PersonalSettingActivity.this, R.string.tips, R.string.on_line_tips, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            isPricePriority = true;
                            pricePriorityCheck.setImageResource(R.mipmap.square_checkbox_checked);
                            SharedPreferencesUtils.putBoolean(PersonalSettingActivity.this, "user", "price_priority_type", isPricePriority);
                        }
                    });

                } else {
                    DialogUtils.showDialog(PersonalSettingActivity.this, R.string.tips, R.string.off_line_tips, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            isPricePriority = false;
                            pricePriorityCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
                            SharedPreferencesUtils.putBoolean(PersonalSettingActivity.this, "user", "price_priority_type", isPricePriority);
                        }
                    });
                }
                break;
            case R.id.tr_search_delayed_time:
                delayedTimeSelectorObjects = new ArrayList<>();

                for (int i = 0, len = delayedTimeOptions.length; i < len; i++) {
                    currentSelectorObject = new SelectorObject();
                    currentSelectorObject.setName(delayedTimeOptions[i]);
                    delayedTimeSelectorObjects.add(currentSelectorObject);
                }
                startCommonSelector(R.string.title_select_delayed_time, delayedTimeText.getText().toString(), delayedTimeSelectorObjects, Common.PRE_SELECT_DELAYED_TIME, Common.PRE_SELECT_DELAYED_TIME);
                break;
            case R.id.tr_set_order_price_show_type:
                orderPriceTypeSelectorObjects = new ArrayList<>();

                for (int i = 0, len = orderPriceTypeOptions.length; i < len; i++) {
                    currentSelectorObject = new SelectorObject();
                    currentSelectorObject.setName(orderPriceTypeOptions[i]);
                    orderPriceTypeSelectorObjects.add(currentSelectorObject);
                }
                startCommonSelector(R.string.title_select_order_goods_price_type, orderPriceShowTypeText.getText().toString(), orderPriceTypeSelectorObjects, Common.PRICE_SELECT_TYPE, Common.PRICE_SELECT_TYPE);
                break;
            case R.id.tr_billing_num_tips:
                Intent intent = new Intent(this, BillingNumTipsActivity.class);
                intent.putStringArrayListExtra("car_sales_customer", truckSaleQtyOptions);
                intent.putStringArrayListExtra("ordinary_customer", nonTruckSaleQtyOptions);
                // Request code 44 is matched literally in onActivityResult. Both label lists go
                // out as extras and come back as replacements under the same keys.
                startActivityForResult(intent, 44);
                break;
            case R.id.tr_return_default_warehouse:
                // Same "暂无" pattern as the temporary warehouse, here prepended to the return
                // warehouse list.
                currentSelectorObject = new SelectorObject();
                currentSelectorObject.setName("暂无");
                ArrayList<SelectorObject> selectorObjects2 = new ArrayList<>();
                selectorObjects2.add(currentSelectorObject);
                if (returnDefaultSelectorObjects != null) {
                    selectorObjects2.addAll(returnDefaultSelectorObjects);
                }
                startCommonSelector(R.string.title_select_return_default_warehouse, returnDefaultWarehouseText.getText().toString(), selectorObjects2, Common.RETURN_DEFAULT_WAREHOUSE, Common.RETURN_DEFAULT_WAREHOUSE);
                break;
            case R.id.tr_billing_goods_quantity_change:
                if (isBillingQuantityChange) {
                    billingQuantityChangeCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
                    isBillingQuantityChange = false;
                    SharedPreferencesUtils.putBoolean(this, "user", "billing_goods_quantity_change", isBillingQuantityChange);
                } else {
                    billingQuantityChangeCheck.setImageResource(R.mipmap.square_checkbox_checked);
                    isBillingQuantityChange = true;
                    SharedPreferencesUtils.putBoolean(this, "user", "billing_goods_quantity_change", isBillingQuantityChange);
                }
                break;
            case R.id.tr_is_default_big_num_print:
                if (isDefaultBigNumPrint) {
                    defaultBigNumPrintCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
                    isDefaultBigNumPrint = false;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_default_big_num_print", isDefaultBigNumPrint);
                } else {
                    defaultBigNumPrintCheck.setImageResource(R.mipmap.square_checkbox_checked);
                    isDefaultBigNumPrint = true;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_default_big_num_print", isDefaultBigNumPrint);
                }
                break;
            case R.id.tr_use_new_billing_way:
                if (isUseNewBilling) {
                    useNewBillingCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
                    isUseNewBilling = false;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_use_new_billing_way1", isUseNewBilling);
                } else {
                    useNewBillingCheck.setImageResource(R.mipmap.square_checkbox_checked);
                    isUseNewBilling = true;
                    SharedPreferencesUtils.putBoolean(this, "user", "is_use_new_billing_way1", isUseNewBilling);
                }
                break;
            case R.id.tr_classification_to_choose_goods_zero_inventory:
                if (isClassificationChoose) {
                    isClassificationChoose = false;
                    classificationZeroInventoryCheck.setImageResource(R.mipmap.square_checkbox_unchecked);
                    SharedPreferencesUtils.putBoolean(this, "user", "isClassificationChoose", isClassificationChoose);
                } else {
                    isClassificationChoose = true;
                    classificationZeroInventoryCheck.setImageResource(R.mipmap.square_checkbox_checked);
                    SharedPreferencesUtils.putBoolean(this, "user", "isClassificationChoose", isClassificationChoose);
                }
        }
        // Pairs with onClickEventEnter for every branch that reaches the end of the switch.
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Turns the quantity labels back into enums for both customer kinds, stores them on the two
     * settings, then starts the server update.
     */
    public void toUpateEnterpriseUserSetting() {
        //根据勾选的选项进行配置修改
        ArrayList<OrderUtils.OrderGoodsQty> orderGoodsQties = new ArrayList();
        // Each label is parsed back, so the labels for R.string.previous_sale and
        // R.string.this_qty give [previous_sale, this_car]. A label that matches none becomes null
        // in the list.
        if (CollectionUtils.isNotEmpty(nonTruckSaleQtyOptions)) {
            for (int i = 0, len = nonTruckSaleQtyOptions.size(); i < len; i++) {
                orderGoodsQties.add(parseOrderGoodsQty(nonTruckSaleQtyOptions.get(i)));
            }
        } else {
            // With no labels, the list is reset to empty and the setting gets the default pair
            // previous_sale, this_car.
            nonTruckSaleQtyOptions = new ArrayList<>();
            orderGoodsQties.add(OrderUtils.OrderGoodsQty.previous_sale);
            orderGoodsQties.add(OrderUtils.OrderGoodsQty.this_car);
        }

        ArrayList<OrderUtils.OrderGoodsQty> orderGoodsQtiesForTruckSale = new ArrayList();
        if (CollectionUtils.isNotEmpty(truckSaleQtyOptions)) {
            for (int i = 0, len = truckSaleQtyOptions.size(); i < len; i++) {
                orderGoodsQtiesForTruckSale.add(parseOrderGoodsQty(truckSaleQtyOptions.get(i)));
            }
        } else {
            truckSaleQtyOptions = new ArrayList();
            orderGoodsQtiesForTruckSale.add(OrderUtils.OrderGoodsQty.previous_sale);
            orderGoodsQtiesForTruckSale.add(OrderUtils.OrderGoodsQty.this_car);
        }

        // Both branches add at least one element, so this check always passes and the setting is
        // always overwritten.
        if (CollectionUtils.isNotEmpty(orderGoodsQties)) {
            orderGoodsQtyForNonTruckSaleSetting.setObjectsValue(orderGoodsQties.toArray());
        }

        if (CollectionUtils.isNotEmpty(orderGoodsQtiesForTruckSale)) {
            orderGoodsQtyForTruckSaleSetting.setObjectsValue(orderGoodsQtiesForTruckSale.toArray());
        }

        updateEnterpriseUserSetting();
    }

    /**
     * Compares against the current resource strings. The this_car and this_qty labels both give
     * this_car, while the R.string.no label or any other text gives null.
     */
    private OrderUtils.OrderGoodsQty parseOrderGoodsQty(String orderQtyName) {
        if (orderQtyName.equals(getString(R.string.previous_sale))) {
            return OrderUtils.OrderGoodsQty.previous_sale;
        } else if (orderQtyName.equals(getString(R.string.previous_qty))) {
            return OrderUtils.OrderGoodsQty.previous_qty;
        } else if (orderQtyName.equals(getString(R.string.this_order_stock))) {
            return OrderUtils.OrderGoodsQty.order_stock;
        } else if (orderQtyName.equals(getString(R.string.this_car)) || orderQtyName.equals(getString(R.string.this_qty))) {
            return OrderUtils.OrderGoodsQty.this_car;
        } else {
            return null;
        }
    }

    /**
     * 更新企业员工设置
     */
    public void updateEnterpriseUserSetting() {
        // Created only when the server had no car sales setting; its value is filled from the
        // label below.
        if (carSalesWarehouseSetting == null) {
            carSalesWarehouseSetting = new EnterpriseUserSetting();
        }

        // Blocks the save when the chosen car sales warehouse equals the stored last warehouse
        // (for example both "A"): a toast shows, loading is dismissed and nothing is sent.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            if (ObjectUtils.toString(carSalesWarehouseText.getText()).equals(PrincipalUtils.getLastWarehouse(this))) {
                ToastUtils.showLong(R.string.move_warehouse_not_car_warehouse);
                dismissLoading();
                return;
            }
        }

        if (temporaryWarehouseSetting == null) {
            temporaryWarehouseSetting = new EnterpriseUserSetting();
        }

        if (defaultReturnWarehouseSetting == null) {
            defaultReturnWarehouseSetting = new EnterpriseUserSetting();
        }

        // Values are read from the labels, so a warehouse cleared through "暂无" is sent as an empty
        // string.
        carSalesWarehouseSetting.setValue(ObjectUtils.toString(carSalesWarehouseText.getText()));
        temporaryWarehouseSetting.setValue(ObjectUtils.toString(temporaryDeliveryWarehouseText.getText()));
        defaultReturnWarehouseSetting.setValue(ObjectUtils.toString(returnDefaultWarehouseText.getText()));
        lastTemporaryDeliveryWarehouse =  ObjectUtils.toString(temporaryDeliveryWarehouseText.getText());
        // Written locally before the server answers, so it remains even if the update fails.
        SharedPreferencesUtils.putString(PersonalSettingActivity.this, "user", "temporary_delivery_warehouse", lastTemporaryDeliveryWarehouse);

        // 设置可选状态
        if (selectedGoodsSelectTypes == null || (selectedGoodsSelectTypes != null && selectedGoodsSelectTypes.length <= 0)) {
            selectedGoodsSelectTypes = new GoodsSelectType[]{GoodsSelectType.history, GoodsSelectType.inStock, GoodsSelectType.all};
        }

        // This local map shadows the field; this.enterpriseUserSettings below always means the
        // loaded map.
        Map<EnterpriseUserSetting.Code, EnterpriseUserSetting> enterpriseUserSettings = new HashMap<>();  //存放更新的员工设置的键值对

        // With a loaded map, only its codes are sent: known codes get the edited objects, and
        // unknown codes pass through unchanged. For example, a load without defaultReturnWarehouse
        // means the return warehouse choice is not sent.
        if (this.enterpriseUserSettings != null && this.enterpriseUserSettings.size() > 0) {
            for (EnterpriseUserSetting.Code code : this.enterpriseUserSettings.keySet()) {
                if (code == EnterpriseUserSetting.Code.truckSaleWarehouse) {
                    enterpriseUserSettings.put(EnterpriseUserSetting.Code.truckSaleWarehouse, carSalesWarehouseSetting);
                } else if (code == EnterpriseUserSetting.Code.temporaryWarehouse) {
                    enterpriseUserSettings.put(EnterpriseUserSetting.Code.temporaryWarehouse, temporaryWarehouseSetting);
                } else if (code == EnterpriseUserSetting.Code.defaultReturnWarehouse) {
                    enterpriseUserSettings.put(EnterpriseUserSetting.Code.defaultReturnWarehouse, defaultReturnWarehouseSetting);
                } else if (code == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale) {
                    enterpriseUserSettings.put(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale, orderGoodsQtyForTruckSaleSetting);
                } else if (code == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
                    enterpriseUserSettings.put(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale, orderGoodsQtyForNonTruckSaleSetting);
                } else if (code == EnterpriseUserSetting.Code.moveAutoGoodsSelectType) {
                    // The loaded object is changed in place, so the field's map sees the new index
                    // too.
                    EnterpriseUserSetting enterpriseUserSetting = this.enterpriseUserSettings.get(code);
                    if (enterpriseUserSetting == null) {
                        enterpriseUserSetting = new EnterpriseUserSetting();
                    }
                    enterpriseUserSetting.setObjectsValue(moveAutoGoodsSelectIndex);
                    enterpriseUserSettings.put(EnterpriseUserSetting.Code.moveAutoGoodsSelectType, enterpriseUserSetting);
                } else if (code == EnterpriseUserSetting.Code.orderGoodsSelectType) {
                    EnterpriseUserSetting enterpriseUserSetting = this.enterpriseUserSettings.get(code);
                    if (enterpriseUserSetting == null) {
                        enterpriseUserSetting = new EnterpriseUserSetting();
                    }
                    enterpriseUserSetting.setObjectsValue((Object[]) selectedGoodsSelectTypes);
                    enterpriseUserSettings.put(EnterpriseUserSetting.Code.orderGoodsSelectType, enterpriseUserSetting);
                } else {
                    enterpriseUserSettings.put(code, this.enterpriseUserSettings.get(code));
                }
            }
        } else {
            // With nothing loaded, all seven handled codes are sent, built from the current
            // fields.
            enterpriseUserSettings.put(EnterpriseUserSetting.Code.truckSaleWarehouse, carSalesWarehouseSetting);
            enterpriseUserSettings.put(EnterpriseUserSetting.Code.temporaryWarehouse, temporaryWarehouseSetting);
            enterpriseUserSettings.put(EnterpriseUserSetting.Code.defaultReturnWarehouse, defaultReturnWarehouseSetting);
            enterpriseUserSettings.put(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale, orderGoodsQtyForTruckSaleSetting);
            enterpriseUserSettings.put(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale, orderGoodsQtyForNonTruckSaleSetting);

            EnterpriseUserSetting goodsSelectType = new EnterpriseUserSetting();
            goodsSelectType.setObjectsValue((Object[]) selectedGoodsSelectTypes);
            enterpriseUserSettings.put(EnterpriseUserSetting.Code.orderGoodsSelectType, goodsSelectType);

            EnterpriseUserSetting moveAuto = new EnterpriseUserSetting();
            moveAuto.setObjectsValue(moveAutoGoodsSelectIndex);
            enterpriseUserSettings.put(EnterpriseUserSetting.Code.moveAutoGoodsSelectType, moveAuto);
        }

        UpdateEnterpriseUserSettingAsyncTask updateEnterpriseUserSettingAsyncTask = new UpdateEnterpriseUserSettingAsyncTask(this, enterpriseUserSettings);
        updateEnterpriseUserSettingAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                // On failure the screen stays open with the edits kept; dismissLoading runs in
                // both branches.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(PersonalSettingActivity.this, result, Common.SAVE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(PersonalSettingActivity.this, result, R.string.save_success));
                    // The only place isPrintGoodsInfo is persisted, so a failed or blocked save
                    // drops that toggle.
                    SharedPreferencesUtils.putBoolean(PersonalSettingActivity.this, "user", "is_print_goods_info", isPrintGoodsInfo);
                    // finish is called before dismissLoading, so the dialog is dismissed while the
                    // activity is finishing.
                    finish();
                }
                dismissLoading();
            }
        });
        updateEnterpriseUserSettingAsyncTask.execute();
    }

    /**
     * 启动选择界面
     *
     * @param resId             标题
     * @param name              名称内容 请货仓库名称
     * @param selectorObjects   列表内容
     * @param requestCode       请求码
     * @param selectorType      选择界面的type
     */
    private void startCommonSelector(int resId, String name, ArrayList<SelectorObject> selectorObjects, int requestCode, int selectorType) {
        // Every call in this class passes the same value as requestCode and selectorType.
        Intent i = new Intent(this, CommonSelectorActivity.class);
        i.putExtra("type", selectorType);
        i.putExtra("title", resId);                 //标题
        i.putExtra("name", name);                   //仓库名称
        i.putExtra("selector", selectorObjects);    //选择菜单列表
        startActivityForResult(i, requestCode);
    }

    /**
     * 处理选择界面返回的结果
     * @param requestCode       对应type
     * @param resultCode        返回码
     * @param result            返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Non-OK results are ignored; "name" is read even for branches that use other extras.
        if (resultCode == RESULT_OK) {
            String name = result.getStringExtra("name");    //当前选择名称

            if (requestCode == Common.CAR_SALES_WAREHOUSE) {        //送货仓库
                if (name != null) {
                    carSalesWarehouseText.setText(name);
                }
            } else if (requestCode == Common.TEMPORARY_DELIVERY_WAREHOUSE_KEY) {            //暂时配送仓库
                // Both "暂无" and a missing name clear the label to "", and save then sends an empty
                // value.
                if (null != name && !name.equals("暂无")) {
                    temporaryDeliveryWarehouseText.setText(name);
                } else {
                    temporaryDeliveryWarehouseText.setText("");
                }
            } else if (requestCode == 44) {
                // Both lists are replaced wholesale. A missing extra leaves null, which
                // toUpateEnterpriseUserSetting treats as empty and replaces with the default pair.
                nonTruckSaleQtyOptions = result.getStringArrayListExtra("ordinary_customer");
                truckSaleQtyOptions = result.getStringArrayListExtra("car_sales_customer");
            } else if (requestCode == Common.SELECTOR_GOODS_WAY) {
                List<GoodsSelectType> selectTypes = (ArrayList<GoodsSelectType>) result.getSerializableExtra("select_value");
                // Reads the list returned under "select_value" and replaces the whole selection.
                selectedGoodsSelectTypes = selectTypes.toArray(new GoodsSelectType[selectTypes.size()]);
            } else if (requestCode == Common.AUTO_GOODS_TYPE) {
                if (name != null) {
                    moveAutoGoodsSelectTypeText.setText(name);
                    // The index defaults to 0 when the extra is absent, which selects the "no"
                    // way.
                    moveAutoGoodsSelectIndex = result.getIntExtra("index", 0);
                }
            } else if (requestCode == Common.PRE_SELECT_DELAYED_TIME) {
                if (name != null) {
                    delayedTimeText.setText(name);
                    int time = 0;
                    // The name maps back to milliseconds. An unknown name stores 0, and
                    // initDelayedTime later shows that as an empty label.
                    switch (name) {
                        case "0.3秒":
                            time = 300;
                            break;
                        case "0.6秒":
                            time = 600;
                            break;
                        case "0.9秒":
                            time = 900;
                            break;
                        case "1.2秒":
                            time = 1200;
                            break;
                        default:
                            break;
                    }
                    SharedPreferencesUtils.putInt(this, "delayed_time", "delayed_time_select", time);
                }
            } else if (requestCode == Common.PRICE_SELECT_TYPE) {
                if (name != null) {
                    orderPriceShowTypeText.setText(name);
                    // Despite its name, time holds the price type code here: "整件单价" gives 11 and
                    // "基本单价" gives 22. Any other name stores 0, which initOrderPriceShowType does
                    // not display.
                    int time = 0;
                    switch (name) {
                        case "整件单价":
                            time = 11;
                            break;
                        case "基本单价":
                            time = 22;
                            break;
                        default:
                            break;
                    }
                    SharedPreferencesUtils.putInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", time);
                }
            } else if (requestCode == Common.RETURN_DEFAULT_WAREHOUSE) {        //退货默认仓库
                // Same clearing rule as the temporary warehouse: "暂无" or no name gives an empty
                // label.
                if (null != name && !name.equals("暂无")) {
                    returnDefaultWarehouseText.setText(name);
                } else {
                    returnDefaultWarehouseText.setText("");
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to instrumentation, then defers to the base class without changing the
        // result.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The restart, resume and start overrides wrap the super call in instrumentation begin and
        // end hooks and add no behavior of their own.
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
        // The stop is reported to the state monitor before the base class handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
