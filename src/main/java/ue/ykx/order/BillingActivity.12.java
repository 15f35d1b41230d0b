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
import ue.core.bas.asynctask.LoadReturnReasonDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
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
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * 开单页面
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private OrderVo order;
    private int billingType = 0;
    private Customer customer;
    private GoodsSelectType[] goodsSelectTypes;
    private Map<Setting.Code, Setting> settingMap;
    private boolean canOrderAllStock = false;
    /**
     * Falls back to 100 whenever the customer has no non-zero discount rate.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean canAppLocation = false;
    private boolean manualApproveModifiedPrice = false;
    private boolean manualApproveUnnormalPrice = false;
    private boolean manualApproveGift = false;
    private boolean creditCheckEnabled = false;
    private boolean useDiscountRate;
    private String approveGiftControl;
    /**
     * Starts true; applySettings reads it with getBooleanValue(Boolean.TRUE).
     */
    private boolean canSaleManReceiptUseDiscount = true;
    private String approveModifiedPriceControl;
    private TextView discountRateView;
    private boolean canTruckSaleFee = true;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private int billingSource = 0;
    private boolean allowBeyondCarQty;
    private boolean allowBeyondSaleQty;
    private boolean isAscending = true;
    private NewLocationUtils locationUtils;
    private String orderRemark;
    private String lastKeyword = null;
    private TextView giftView;
    private String defaultReturnWarehouse;
    private boolean isEditable2;
    private String temporaryWarehouse;
    private String defaultReturnReason;
    private String goodsCategoryLevels;
    private String creditFlag;
    private String defaultGiftType;
    private ReturnReason returnReason;
    private boolean isLoadingMore = false;
    private boolean canAppBillingChangeMold = false;
    private int orderType;

    /**
     * 加载商品选择方式
     */
    private void loadGoodsSelectTypes() {
        // Starts the load chain: select types, then the customer if not yet known, then the
        // quantity setting, which calls loadingData(0) or startCart.
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != 0) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_select_type_fail));

                    } else {
                        if (result.getEnterpriseUserSetting() != null) {
                            goodsSelectTypes = result.getEnterpriseUserSetting().getEnumsValue(GoodsSelectType.class);
                        }
                        // A single configured type, no types, or a missing setting ends the chain
                        // here. The settings dialog is shown, and neither the customer nor the
                        // quantity setting is loaded. When the setting object is null,
                        // goodsSelectTypes keeps whatever it held before.
                        if (goodsSelectTypes == null || goodsSelectTypes.length <= 1) {
                            showGoSettingDialog(R.string.toast_selector_goods_type);
                            return;
                        }
                        // These five tabs are hidden first so that only the types listed in the
                        // setting are shown again by the loop.
                        findViewById(R.id.tv_usually_orders).setVisibility(View.GONE);
                        findViewById(R.id.tv_promotion).setVisibility(View.GONE);
                        findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                        findViewById(R.id.tv_all).setVisibility(View.GONE);
                        findViewById(R.id.tv_recommend).setVisibility(View.GONE);
                        for (GoodsSelectType goodsSelectType : goodsSelectTypes) {
                            switch (goodsSelectType) {
                                case history:
                                    findViewById(R.id.tv_usually_orders).setVisibility(View.VISIBLE);
                                    break;
                                case promotion:
                                    findViewById(R.id.tv_promotion).setVisibility(View.VISIBLE);
                                    break;
                                case checked:
                                    findViewById(R.id.tv_yet_record).setVisibility(View.VISIBLE);
                                    break;
                                case inStock:
                                    findViewById(R.id.tv_in_stock).setVisibility(View.VISIBLE);
                                    break;
                                case all:
                                    findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
                                    break;
                                case recommend:
                                    findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                        // initOrderButton gets true only when the customer is known and has a last
                        // trade date. With no customer loaded yet it gets false.
                        if (customer != null && customer.getLastTradeDate() != null) {
                            initOrderButton(true);
                        } else {
                            initOrderButton(false);
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_select_type_fail));
                }
                // Also reached when loading the select types failed, so a failed load still goes
                // on to load the customer or the quantity setting.
                if (customer == null) {
                    setLoadingMessage(R.string.loading_customer);
                    loadCustomer();
                } else {
                    if (isTruckSale()) {
                        setLoadingMessage(R.string.loading_truc_sale_data);
                        // On this path the customer was already known, and truck sale always
                        // settles automatically. When the customer is loaded instead, settle type
                        // and settlement come from the customer record.
                        order.setSettleType(Customer.SettleType.automatic);
                        // With billingType 2 the order keeps the delivery warehouse it already
                        // has.
                        if (billingType != 2) {
                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                        }
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                        setShowDeliveryWarehouse();
                    } else if (!isTruckSale()) {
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
        // The customer is looked up from the one the order refers to.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, order.getCustomer());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                // Kept in a final local so the anonymous error callback can read it.
                final AsyncTaskResult callbackResult = result;
                if (result != null) {
                    if (result.getStatus() != 0) {
                        // On an error status the callback shows the message, hides the loading
                        // view and closes the activity.
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result,
                            6,
                            new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                            BillingActivity.this, callbackResult, R.string.loading_customer_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                    } else {
                        customer = result.getCustomer();
                        if (customer != null) {
                            // For orderType 2 the truck-sale flag is left as the order has it. It
                            // is also kept for billingSource 1, or for orderType 41 with a default
                            // return warehouse set. Otherwise truck sale is on exactly when
                            // hasLastWarehouse() is true.
                            if (orderType != 2) {
                                if (billingSource == 1) {
                                    order.setIsTruckSale(order.getIsTruckSale());
                                } else if (orderType == 41
                                        && StringUtils.isNotEmpty(defaultReturnWarehouse) && defaultReturnWarehouse != "") {
                                    order.setIsTruckSale(order.getIsTruckSale());
                                } else {
                                    order.setIsTruckSale(hasLastWarehouse());
                                }
                            }
                            if (isTruckSale()) {
                                order.setSettleType(customer.getSettleType());
                                order.setSettlement(customer.getSettlement());
                                if (orderType != 2) {
                                    if (billingSource == 1) {
                                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                    } else if(orderType == 41){
                                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                    }else {
                                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                                    }
                                }
                                // The quantity-setting load continues the chain and, on success,
                                // calls loadingData(0) or startCart.
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                            } else {
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                // Outside truck sale, orders of type 41 or 2 keep their own
                                // delivery warehouse; all others take the customer's.
                                if (orderType == 41) {
                                    order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                } else if (orderType != 2) {
                                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                            }
                            setShowDeliveryWarehouse();
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_customer_fail));
                            dismissLoading();
                            finish();
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载参数设置
     */
    private void loadSettings() {
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(BillingActivity.this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != 0) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result,
                            6);
                    } else {
                        settingMap = result.getSettings();
                        applySettings(settingMap);
                    }
                } else {
                    // Unlike the customer and quantity loads, a null settings result only shows a
                    // toast; the activity stays open.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_user_fail));
                }
                // Runs on success and failure alike, so the loading view is hidden after the
                // settings request either way.
                dismissLoading();
            }
        });
        task.execute();
    }


    /**
     * 应用参数
     *
     * @param map 参数集合
     */
    private void applySettings(Map<Setting.Code, Setting> map) {
        if (map != null) {
            // Each entry's side effects run as it is met, so results depend on map order.
            // canAppLocation and operationsUnLocationControl both call handleLocationControl, and
            // whichever comes first sees the other's value still unset (false or null).
            // handleLocationControl may therefore run twice.
            for (Map.Entry<Setting.Code, Setting> entry : map.entrySet()) {
                switch (entry.getKey()) {
                    case allowNegativeInventory:
                        // Boolean.valueOf(String) is true only for "true", ignoring case; null or
                        // any other text gives false.
                        this.allowBeyondCarQty=Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case allowSaleNegativeInventory:
                        this.allowBeyondSaleQty = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case canOrderAllStock:
                        canOrderAllStock = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case priceChangeByluQty:
                        this.isEditable2 = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case useDiscountRate:
                        useDiscountRate = Boolean.valueOf(entry.getValue().getValue());
                        if (useDiscountRate) {
                            findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                            // The customer may not have loaded yet. In that case the rate falls
                            // back to 100, as it does when the customer's rate is zero.
                            if (customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                defaultDiscountRate = customer.getDiscountRate();
                            } else {
                                defaultDiscountRate = new BigDecimal(100);
                            }
                            discountRateView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
                        } else {
                            findViewById(R.id.tr_rate).setVisibility(View.GONE);
                        }
                        break;
                    case canAppLocation:
                        canAppLocation = Boolean.valueOf(entry.getValue().getValue());
                        // Order type 2 neither starts location updates nor applies the keyword
                        // control. It only asks for fine location when the switch is on.
                        if (orderType != 2) {
                            getLocationInformation(canAppLocation);
                            handleLocationControl(canAppLocation, lastKeyword);
                        } else {
                            if (canAppLocation) {
                                //受开关控制
                                fineLocationPermissions();
                            }
                        }
                        break;
                    case manualApproveOrderModifiedPrice:
                        manualApproveModifiedPrice = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case approveOrderModifiedPriceControl:
                        approveModifiedPriceControl = entry.getValue().getValue();
                        break;
                    case manualApproveOrderUnnormalPrice:
                        manualApproveUnnormalPrice = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case approveOrderUnnormalPriceControl:
                        orderRemark = entry.getValue().getValue();
                        break;
                    case manualApproveOrderGift:
                        manualApproveGift = Boolean.valueOf(entry.getValue().getValue());
                        // Stored in the "user" preferences so the value outlives this activity.
                        SharedPreferencesUtils.putBoolean(this, "user", "is_open_the_gift", manualApproveGift);
                        break;
                    case approveOrderGiftControl:
                        approveGiftControl = entry.getValue().getValue();
                        SharedPreferencesUtils.putString(this, "user", "is_open_the_gift_num", approveGiftControl);
                        break;
                    case manualApproveOrderUnnormalCreditLimit:
                        creditCheckEnabled = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case approveOrderUnnormalCreditLimitControl:
                        creditFlag = entry.getValue().getValue();
                        break;
                    case goodsCategoryLevels:
                        goodsCategoryLevels = entry.getValue().getValue();
                        break;
                    case defaultGiftType:
                        defaultGiftType = entry.getValue().getValue();
                        // A null value skips the gift-type load.
                        if (defaultGiftType != null) {
                            loadGiftType(defaultGiftType);
                        }
                        break;
                    case canSaleManReceiptUseDiscount:
                        // Read with getBooleanValue(Boolean.TRUE) rather than Boolean.valueOf, in
                        // line with the field's initial true.
                        canSaleManReceiptUseDiscount = entry.getValue().getBooleanValue(Boolean.TRUE);
                        break;
                    case canTruckSaleFee:
                        canTruckSaleFee = entry.getValue().getBooleanValue(Boolean.TRUE);
                        break;
                    case operationsUnLocationControl:
                        lastKeyword = entry.getValue().getValue();
                        if (orderType != 2) {
                            handleLocationControl(canAppLocation, lastKeyword);
                        }
                        break;
                    case canAppBillingChangeMold:
                        canAppBillingChangeMold = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case requireReturnReason:
                        isLoadingMore = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case defaultReturnReason:
                        defaultReturnReason = entry.getValue().getValue();
                        // A null value skips the return-reason load.
                        if (defaultReturnReason != null) {
                            loadReturnReason(defaultReturnReason);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 获取定位
     *
     * @param canAppLocation
     */
    public void getLocationInformation(boolean canAppLocation) {
        if (canAppLocation) {
            locationUtils.start();
        }
    }

    /**
     * 对是否定位控制操作
     */
    private void handleLocationControl(boolean canAppLocation, String lastKeyword) {
        // Because && binds tighter than ||, a keyword of "0" requests the location permission
        // whatever canAppLocation is, while an empty or null keyword does so only when
        // canAppLocation is true.
        if (BooleanUtils.isTrue(canAppLocation) && StringUtils.isEmpty(lastKeyword) || (lastKeyword != null && "0".equals(lastKeyword))) {
            fineLocationPermissions();
        } else if (BooleanUtils.isTrue(canAppLocation) && StringUtils.isNotEmpty(lastKeyword)) {

            // Runtime permission checks exist only from Android 6.0 (API 23). Below it, a
            // non-empty keyword other than "0" does nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //权限判断
                int check = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int coarse = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                // "1" only warns with a toast. "2" blocks the screen: if either permission is
                // denied or location services are off, the dialog's button closes the activity.
                // Any other keyword leaves things as they are.
                if ("1".equals(lastKeyword)) {
                    // Both fine and coarse location must be granted; denying either one is enough
                    // to warn.
                    if (check == PackageManager.PERMISSION_DENIED || coarse == PackageManager.PERMISSION_DENIED) {
                        ToastUtils.showLong("获取定位失败，请检测App定位权限！");
                    }
                } else if ("2".equals(lastKeyword)) {
                    if (check == PackageManager.PERMISSION_DENIED || coarse == PackageManager.PERMISSION_DENIED || BooleanUtils.isFalse(isLocationEnabled())) {
                        DialogUtils.showDialog_l(BillingActivity.this, R.string.location, this.getString(R.string.locate_failure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else {
                        // Only reached with keyword "2", both permissions granted and location
                        // services on.
                        isAscending = false;
                    }
                }
            }
        }
    }

    /**
     * 判断设备定位服务是否开启
     */
    public boolean isLocationEnabled() {
        // From API 19 the LOCATION_MODE setting is read, where 0 means off; a missing setting
        // counts as off. Older versions check the list of allowed providers, where an empty list
        // means none is enabled.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                return (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != 0);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    /**
     * 加载退货原因详情
     *
     * @param defaultReturnReason
     */
    private void loadReturnReason(String defaultReturnReason) {
        LoadReturnReasonDetailAsyncTask task = new LoadReturnReasonDetailAsyncTask(this, defaultReturnReason);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonDetailAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonDetailAsyncTaskResult result) {
                // The status is not checked; returnReason takes whatever the result holds,
                // possibly null.
                if (result != null) {
                    returnReason = result.getReturnReason();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载用户参数设置
     */
    private void loadUserSetting(final EnterpriseUserSetting.Code settingCode) {
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                final AsyncTaskResult callbackResult = result;
                if (result != null) {
                    if (result.getStatus() != 0) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result,
                            6, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                            BillingActivity.this, callbackResult, R.string.loading_user_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                    } else {
                        // Only these three codes change state; any other code is ignored.
                        switch (settingCode) {
                            case defaultReturnWarehouse:
                                if (result.getEnterpriseUserSetting() != null) {
                                    defaultReturnWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                }
                                break;
                            case orderGoodsQtyForTruckSale:
                            case orderGoodsQtyForNonTruckSale:
                                if (result.getEnterpriseUserSetting() != null) {
                                    orderGoodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                } else {
                                    // The dialog does not stop the flow. loadingData or startCart
                                    // still runs below, with orderGoodsQtys left as it was,
                                    // possibly null.
                                    showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                }
                                // orderType 2 goes straight to the cart instead of loading page 0.
                                if (orderType == 2) {
                                    startCart(orderType);
                                } else {
                                    loadingData(0);
                                }
                                break;
                            case temporaryWarehouse:
                                if (result.getEnterpriseUserSetting() != null) {
                                    temporaryWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                }
                                // A non-empty temporary warehouse adds the switch icon on the
                                // right of the gift view.
                                if (StringUtils.isNotEmpty(temporaryWarehouse)) {
                                    giftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                }
                                break;
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }

}
