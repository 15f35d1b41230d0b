package ue.ykx.order;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import java.util.Map;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * Billing screen that chains async loads of select types, customer, settings and the per-mode
 * quantity setting. It finishes itself when the customer or a user setting cannot be loaded.
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener,
        EditListHandler.ActionControl {


    private boolean canOrderAllStock = false;
    /**
     * This is the fallback rate when the customer has no nonzero discount rate.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean allowGetLocation = false;
    private boolean manualApproveModifiedPrice = false;
    private boolean manualApproveUnnormalPrice = false;
    private boolean manualApproveGift = false;
    private boolean hasPromotion = false;
    private boolean canSaleManReceiptUseDiscount = true;
    private boolean canTruckSaleFee = true;
    /**
     * This stays true unless the strict ("2") location check passes.
     */
    private boolean isLocationRequired = true;
    /**
     * A null value means no control is set. The values "0", "1" and "2" are handled in
     * checkLocationPermission.
     */
    private String operationsUnLocationControl = null;//操作未定位管控
    private boolean canAppBillingChangeMold = false;
    private boolean isCartShown = false;
    private String transferWarehouse;//默认退货仓

    private int orderType;
    private OrderVo order;
    private Customer customer;
    private TextView deliveryWarehouseView;//选择仓库布局
    private TextView discountRateText;
    private Map<Setting.Code, Setting> settingMap;
    private GoodsSelectType[] goodsSelectTypes;
    private OrderUtils.OrderGoodsQty[] goodsQtys;


    private String customerId;

    /**
     * 加载商品选择类型
     */
    private void loadGoodsSelectType() {
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this,
                EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == 0) {
                        if (result.getEnterpriseUserSetting() != null) {
                            goodsSelectTypes = result.getEnterpriseUserSetting().getEnumsValue(GoodsSelectType.class);
                        }

                        // When one or no select type is configured, this returns before the
                        // customer and truck-sale loading further down. A null or failed result
                        // does not return: it shows a toast and the loading below still runs.
                        if (goodsSelectTypes == null || goodsSelectTypes.length <= 1) {
                            showGoSettingDialog(R.string.toast_selector_goods_type);
                            return;
                        } else {
                            // These tabs start hidden, and each one is shown again only if its
                            // type appears in goodsSelectTypes.
                            findViewById(R.id.tv_usually_orders).setVisibility(View.GONE);
                            findViewById(R.id.tv_promotion).setVisibility(View.GONE);
                            findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                            findViewById(R.id.tv_all).setVisibility(View.GONE);
                            findViewById(R.id.tv_recommend).setVisibility(View.GONE);
                            for (GoodsSelectType type : goodsSelectTypes) {
                                switch (type) {
                                    case all:
                                        findViewById(R.id.tv_all).setVisibility(View.VISIBLE); //全部
                                        break;
                                    case history:
                                        findViewById(R.id.tv_usually_orders).setVisibility(View.VISIBLE);//最近购买
                                        break;
                                    case inStock:
                                        findViewById(R.id.tv_in_stock).setVisibility(View.VISIBLE);//有库存
                                        break;
                                    case promotion:
                                        findViewById(R.id.tv_promotion).setVisibility(View.VISIBLE);//促销品
                                        break;
                                    case recommend:
                                        findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);//推荐品
                                        break;
                                    case checked:
                                        findViewById(R.id.tv_yet_record).setVisibility(View.VISIBLE);//已勾选
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The order button is set up with true only when the customer is
                            // already known and has a last trade date.
                            if (customer != null && customer.getLastTradeDate() != null) {
                                initOrderButton(true);
                            } else {
                                initOrderButton(false);
                            }
                        }
                    } else {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                R.string.loading_select_type_fail));
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                            R.string.loading_select_type_fail));
                }

                // Either branch ends in one loadUserSetting call for the quantity setting. With no
                // customer yet, loadCustomer decides truck sale first.
                if (customer == null) {
                    setLoadingMessage(R.string.loading_customer);
                    loadCustomer();
                } else {
                    if (isTruckSale()) { //车销模式
                        setLoadingMessage(R.string.loading_truc_sale_data);
                        //初始化车销数据
                        order.setSettleType(Customer.SettleType.automatic);
                        // When orderType is 2, the delivery warehouse already on the order is
                        // kept.
                        if (orderType != 2) {
                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
                        }
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                        setShowDeliveryWarehouse();

                    } else if (!isTruckSale()) {
                        //非车销模式
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                        setShowDeliveryWarehouse();
                    }
                }

            }
        });
        task.execute();
    }

    /**
     * 加载客户信息
     */
    private void loadCustomer() {
        // This uses order.getCustomer(), so order must be set before this call.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(BillingActivityEvolution.this, order.getCustomer());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == 0) {
                        customer = result.getCustomer();
                        if (customer != null) {
                            // When orderType is not 2, the truck-sale flag is set from
                            // hasLastWarehouse. This must happen before isTruckSale() is read on
                            // the next line.
                            if (orderType != 2) {
                                order.setIsTruckSale(hasLastWarehouse());
                            }
                            if (isTruckSale()) {
                                order.setSettleType(customer.getSettleType());
                                order.setSettlement(customer.getSettlement());
                                if (orderType != 2) {
                                    order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
                                }
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                            } else {
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                if (orderType != 2) {
                                    // Outside truck sale, the warehouse comes from the customer's
                                    // default rather than the last used warehouse.
                                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                            }
                            setShowDeliveryWarehouse();
                        } else {
                            // 单据对应客户为空，报错
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.loading_customer_fail));
                            dismissLoading();
                            finish();
                        }
                    } else {
                        // 加载客户信息不成功，报错
                        AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errMsg) {
                                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                                R.string.loading_customer_fail));
                                        dismissLoading();
                                        finish();
                                    }
                                });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                            R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });

        task.execute();
    }

    private String approveModifiedPriceControl;
    private String approveUnnormalPriceControl;
    private String approveGiftControl;
    private String goodsCategoryLevels;
    private String defaultGiftType;

    private String creditCheckType;
    private boolean hasSettingPrice;
    private boolean useDiscountRate;
    private boolean allowOverSaleQty;
    private boolean allowNegativeInventory;
    private String selectedWarehouse;


    /**
     * 初始化用户设置
     */
    private void loadSettings() {
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == 0) {
                        settingMap = result.getSettings();
                        applySettings(settingMap);
                    } else {
                        AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                            R.string.loading_user_fail));
                }

                // The loading is dismissed whatever the outcome.
                dismissLoading();
            }
        });

        task.execute();
    }

    /**
     * 应用设置
     */
    private void applySettings(Map<Setting.Code, Setting> settingMap) {

        // With a null map every field keeps its declared default, such as a discount rate of 100
        // and both discount and fee flags true.
        if (settingMap != null) {
            // The loop runs in the map's own order, and both canAppLocation and
            // operationsUnLocationControl call checkLocationPermission. Whichever comes first
            // checks with the other value still at its field default (false or null), so the check
            // can run twice, once on partial settings.
            for (Map.Entry<Setting.Code, Setting> mapEntry : settingMap.entrySet()) {
                switch (mapEntry.getKey()) {
                    case manualApproveOrderModifiedPrice:
                        // Boolean.valueOf(String) is true only for "true", ignoring case. Null or
                        // any other text gives false.
                        manualApproveModifiedPrice = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case approveOrderModifiedPriceControl:
                        approveModifiedPriceControl = mapEntry.getValue().getValue();
                        break;
                    case manualApproveOrderUnnormalPrice:
                        manualApproveUnnormalPrice = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case approveOrderUnnormalPriceControl:
                        approveUnnormalPriceControl = mapEntry.getValue().getValue();
                        break;
                    case manualApproveOrderGift:
                        manualApproveGift = Boolean.valueOf(mapEntry.getValue().getValue());
                        // The flag is also written to the "user" preferences, so the stored value
                        // follows each settings load.
                        SharedPreferencesUtils.putBoolean(BillingActivityEvolution.this, "user", "is_open_the_gift", manualApproveGift);
                        break;
                    case approveOrderGiftControl:
                        approveGiftControl = mapEntry.getValue().getValue();
                        SharedPreferencesUtils.putString(BillingActivityEvolution.this, "user", "is_open_the_gift_num", approveGiftControl);
                        break;
                    case manualApproveOrderUnnormalCreditLimit:
                        hasPromotion = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case approveOrderUnnormalCreditLimitControl:
                        creditCheckType = mapEntry.getValue().getValue();
                        break;
                    case priceChangeByluQty:
                        hasSettingPrice = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case useDiscountRate:
                        useDiscountRate = Boolean.valueOf(mapEntry.getValue().getValue());
                        if (BooleanUtils.isTrue(useDiscountRate)) {
                            findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                            // This reads customer, which may not be loaded yet. With no customer,
                            // or a rate of zero, the rate falls back to 100. For example, a
                            // customer rate of 0 is shown as the default of 100.
                            if (customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                defaultDiscountRate = customer.getDiscountRate();
                            } else {
                                defaultDiscountRate = new BigDecimal(100);
                            }
                            discountRateText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
                        } else {
                            findViewById(R.id.tr_rate).setVisibility(View.GONE);
                        }
                        break;
                    case allowNegativeInventory:
                        allowNegativeInventory = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case allowSaleNegativeInventory: //销售负库存
                        allowOverSaleQty = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case canAppLocation: //是否获取定位
                        allowGetLocation = Boolean.valueOf(mapEntry.getValue().getValue());
                        getLocationInformation(allowGetLocation);
                        checkLocationPermission(allowGetLocation, operationsUnLocationControl);
                        break;
                    case canOrderAllStock: //是否获取所有库存
                        canOrderAllStock = Boolean.valueOf(mapEntry.getValue().getValue());
                        // This is written to the "user" preferences on every load, so the stored
                        // value tracks the latest setting.
                        SharedPreferencesUtils.putBoolean(this,
                                "user",
                                "is_can_order_all_stock",
                                canOrderAllStock);
                        break;
                    case goodsCategoryLevels:
                        goodsCategoryLevels = mapEntry.getValue().getValue();
                        break;
                    case canSaleManReceiptUseDiscount:
                        // These two pass true to getBooleanValue, while the other flags are parsed
                        // with Boolean.valueOf, which gives false for a missing value.
                        canSaleManReceiptUseDiscount = mapEntry.getValue().getBooleanValue(true);
                        break;
                    case canTruckSaleFee:
                        canTruckSaleFee = mapEntry.getValue().getBooleanValue(true);
                        break;
                    case defaultGiftType:
                        defaultGiftType = mapEntry.getValue().getValue();
                        // Gift type is only initialised when a value is present.
                        if (defaultGiftType != null) {
                            //初识化赠品类型
                            loadGiftType(defaultGiftType);
                        }
                        break;
                    case operationsUnLocationControl:
                        operationsUnLocationControl = mapEntry.getValue().getValue();
                        checkLocationPermission(allowGetLocation, operationsUnLocationControl);
                        break;
                    case canAppBillingChangeMold:
                        canAppBillingChangeMold = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case requireReturnReason:
                        isCartShown = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case defaultReturnReason:
                        // The defaultReturnReason value is kept in customerId and passed to
                        // loadReturnReason only when not null.
                        customerId = mapEntry.getValue().getValue();
                        if (customerId != null) {
                            //初识化退货原因
                            loadReturnReason(customerId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //检查GPS定位权限
    private void checkLocationPermission(boolean allowGetLocation, String operationsUnLocationControl) {
        // Location permissions are requested when location is allowed and no control is set, or
        // when the control is "0". For "0" this happens even if allowGetLocation is false.
        if ((BooleanUtils.isTrue(allowGetLocation) && StringUtils.isEmpty(operationsUnLocationControl))
                || (operationsUnLocationControl != null && operationsUnLocationControl.equals("0"))) {
            fineLocationPermissions();
        } else if (BooleanUtils.isTrue(allowGetLocation) && StringUtils.isNotEmpty(operationsUnLocationControl) && Build.VERSION.SDK_INT >= 23) {
            int checkAccessFinePermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int checkAccessCoursePermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if ("1".equals(operationsUnLocationControl)) {
                // 弱管控
                if (checkAccessFinePermission == PackageManager.PERMISSION_DENIED || checkAccessCoursePermission == PackageManager.PERMISSION_DENIED) {
                    ToastUtils.showLong("获取定位失败，请检测App定位权限！");
                }
            } else if ("2".equals(operationsUnLocationControl)) {
                // 强管控
                if (checkAccessFinePermission == PackageManager.PERMISSION_DENIED || checkAccessCoursePermission == PackageManager.PERMISSION_DENIED || BooleanUtils.isFalse(isLocationEnabled())) {
                    DialogUtils.showDialog_l(this, R.string.location, getString(R.string.locate_failure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    // This is the only place isLocationRequired becomes false, and only under
                    // control "2" with both permissions granted and location on.
                    isLocationRequired = false;
                }
            }
        }
    }

    //判断GPS是否开启状态
    public boolean isLocationEnabled() {
        // Android 4.4 及以上
        if (Build.VERSION.SDK_INT >= 19) {
            // 获取定位开关状态
            boolean locationSetting = false;
            try {
                // LOCATION_MODE exists from API 19. If the setting is missing, location is treated
                // as off.
                locationSetting = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
                return locationSetting;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Android 4.4 以下
        else {
            // Before API 19, an empty or null provider list means location is off.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 加载企业用户设置
     */
    private void loadUserSetting(final EnterpriseUserSetting.Code code) {
        // 加载用户设置信息
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask task =
                new LoadEnterpriseUserSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == 0) {
                        // The callback switches on the captured code, so one method serves the
                        // quantity, temporary warehouse and return warehouse settings.
                        switch (code) {
                            case orderGoodsQtyForTruckSale:
                            case orderGoodsQtyForNonTruckSale:
                                // A missing setting only shows the dialog. goodsQtys keeps its
                                // earlier value, which may be null, and the cart or loadingData(0)
                                // below still runs.
                                if (result.getEnterpriseUserSetting() != null) {
                                    goodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                } else {
                                    showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                }

                                // When orderType is 2, this opens the cart directly and skips
                                // loadingData.
                                if (orderType == 2) {
                                    BillingActivityEvolution.this.startCart(orderType);
                                    break;

                                } else {
                                    loadingData(0);
                                }
                                break;
                            case temporaryWarehouse:
                                if (result.getEnterpriseUserSetting() != null) {
                                    selectedWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                    // In truck sale the switch icon is always shown. Otherwise it
                                    // is shown only when a temporary warehouse value is present.
                                    if (isTruckSale()) {
                                        deliveryWarehouseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                    } else if (StringUtils.isNotEmpty(selectedWarehouse)) {
                                        deliveryWarehouseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                    }
                                    // The value is stored even when it is empty, which replaces
                                    // any earlier stored warehouse.
                                    SharedPreferencesUtils.putString(getContext(), "user",
                                            "temporary_delivery_warehouse", selectedWarehouse);
                                }
                                break;
                            case defaultReturnWarehouse:
                                if (result.getEnterpriseUserSetting() != null) {
                                    transferWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                    SharedPreferencesUtils.putString(getContext(), "user",
                                            "default_return_warehouse", transferWarehouse);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A failed status for any code, including the warehouse codes, finishes
                        // the activity.
                        AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, 6,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errMsg) {
                                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                                R.string.loading_user_fail));
                                        dismissLoading();
                                        finish();
                                    }
                                });
                    }
                } else {
                    // 加载不成功，报错
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null,
                            R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }
}
