/*
 * Edits company-wide settings on one screen. It loads a map of Setting objects keyed by
 * Setting.Code and shows each value as a checkbox row, a text field or a plus/minus stepper, then
 * writes the edits back into the same map and sends the whole map to the server. Control starts in
 * onCreate, which builds the views and starts the load; the load callback fills the screen through
 * applySettings, and taps reach onClick, which flips toggles, calls adjustNumber or opens a
 * dialog. The manual-approval codes and the print-by-order-status codes are edited in a separate
 * dialog activity, whose returned maps are kept in fields and copied in at save by
 * putDialogSettingValue. saveSettings validates the input, copies every on-screen value into
 * settings and calls updateSettings, which closes the screen on success.
 */
package ue.ykx.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.UpdateSettingAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

/**
 * Screen that keeps one settings map for its whole life. Fields hold the on-screen state of each
 * option, and only saveSettings pushes that state back into the map.
 */
@NBSInstrumented
public class EnterpriseSettingActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    /**
     * Settings as loaded, keyed by code, and null until the load succeeds. applySettings reads it,
     * openSelectDialog and adjustNumber take values from it, and saveSettings writes the edits
     * into these same Setting objects before the map is sent.
     */
    private Map<Setting.Code, Setting> settings;

    /**
     * Each boolean below mirrors one checkbox row and is paired with the icon that draws it.
     * applySettings sets it from the loaded value, onClick flips it and saveSettings writes back
     * its string form.
     */
    private boolean allowCarSalesNegativeInventory;
    private ImageView carSalesNegativeInventoryIcon;

    private boolean allowVisitSalesNegativeInventory;
    private ImageView visitSalesNegativeInventoryIcon;

    private boolean allowSalesmanToCudCustomer;
    private ImageView salesmanToCudCustomerIcon;

    private boolean allowSalesmanToGoodsCostPrice;
    private ImageView salesmanToGoodsCostPriceIcon;

    private boolean allowSalesmanReportProfit;
    private ImageView salesmanReportProfitIcon;

    private boolean automaticOrderAudit;
    private ImageView automaticOrderAuditIcon;
    /**
     * Working map for the manual-approval dialog. openSelectDialog builds it on first open,
     * onActivityResult replaces it with the dialog's result and putDialogSettingValue reads it at
     * save. While it is null or empty, the loaded values for those codes are sent unchanged.
     */
    private Map<Setting.Code, Setting> manualApproveSettings;

    /**
     * Same role as manualApproveSettings, for the print-by-order-status dialog.
     */
    private Map<Setting.Code, Setting> printOrderSettings;

    /**
     * Print line count, kept within 1..100 by the focus listener and adjustNumber. adjustNumber
     * uses 1 when neither the field nor the loaded setting has a value.
     */
    private int print_line_number = 1;
    private EditText printLineNumberInput;
    private EditText orderCodePrefixInput;

    /**
     * Each of the three early-warning flags controls a threshold field. When a flag is on, its
     * threshold row is visible and saveSettings refuses an empty threshold.
     */
    private boolean earlyWarnMoveOffRatio;
    private ImageView earlyWarnMoveOffRatioIcon;
    private EditText moveOffRatioInput;

    private boolean earlyWarnQtyMoneyRatio;
    private ImageView earlyWarnQtyMoneyRatioIcon;
    private EditText qtyMoneyRatioInput;

    private boolean earlyWarnReceivableDays;
    private ImageView earlyWarnReceivableDaysIcon;
    private EditText receivableDaysInput;

    private boolean purchaseStorageNotification;
    private ImageView purchaseStorageNotificationIcon;

    private EditText unitPriceScaleInput;
    /**
     * Unit price scale, kept within 2..8 by the focus listener and adjustNumber. adjustNumber uses
     * 2 when neither the field nor the loaded setting has a value.
     */
    private int unit_price_scale = 2;

    private EditText customerProperty1Input;
    private EditText customerProperty2Input;
    private EditText customerProperty3Input;
    private EditText goodsProperty1Input;
    private EditText goodsProperty2Input;
    private EditText goodsProperty3Input;

    private ImageView allowPositioningIcon;
    /**
     * Boxed, unlike the other flags, so it stays null until the load sets it or the row is tapped.
     * onClick compares it with Boolean.TRUE, so a null value counts as unchecked.
     */
    private Boolean allowPositioning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before any other work so the whole creation is measured;
        // activityCreateEndIns closes it once the load has been started.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_setting);
        initViews();
        initClick();
        // The views must exist before loadingData runs, because its callback writes straight into
        // the fields and icons looked up in initViews. The indicator shown here is dismissed by
        // that callback whatever the outcome.
        showLoading();
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();    }

    /**
     * Order matters here. The text fields must be looked up before the watcher and focus listeners
     * are attached to them, and the icons must be found before any loaded value is applied.
     */
    private void initViews() {
        setTitle(R.string.enterprise_setting);
        // Shows the save icon; onClick sends its taps to saveSettings.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        showBackKey();
        initClick();
        initEditText();
        addOrderCodePrefixWatcher();
        initFocusChangeListeners();
        initImageViews();
    }

    /**
     * Sends every tappable row and stepper button to this activity's onClick, which dispatches on
     * the view id. A row missing from this list will not respond, even if onClick has a case for
     * it.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.tr_allow_car_sales_negative_inventory, this);
        setViewClickListener(R.id.tr_allow_visit_sales_negative_inventory, this);
        setViewClickListener(R.id.tr_allow_salesman_to_cud_customer, this);
        setViewClickListener(R.id.tr_allow_salesman_to_goods_cost_price, this);
        setViewClickListener(R.id.tr_allow_salesman_report_profit, this);
        setViewClickListener(R.id.tr_allow_positioning, this);
        setViewClickListener(R.id.tr_automatic_order_audit, this);
        setViewClickListener(R.id.tr_not_automatic_audit, this);
        setViewClickListener(R.id.tr_not_print_order_status, this);
        setViewClickListener(R.id.tv_print_line_number_minus, this);
        setViewClickListener(R.id.tv_print_line_number_add, this);
        setViewClickListener(R.id.tr_early_warning_move_off_ratio, this);
        setViewClickListener(R.id.tr_early_warning_qty_money_ratio, this);
        setViewClickListener(R.id.tr_early_warning_receivable_days, this);
        setViewClickListener(R.id.tr_purchase_put_in_storage_notification_message, this);
        setViewClickListener(R.id.tv_unit_price_scale_minus, this);
        setViewClickListener(R.id.tv_unit_price_scale_add, this);
    }

    /**
     * Looks up every text input. Only the two ratio fields get FieldLengthLimit's price-input
     * rules; the days field and the property fields get no limit here.
     */
    private void initEditText() {
        printLineNumberInput = (EditText)findViewById(R.id.et_print_line_number);
        orderCodePrefixInput = (EditText)findViewById(R.id.et_order_code_prefix);
        moveOffRatioInput = (EditText)findViewById(R.id.et_move_off_ratio_under);
        qtyMoneyRatioInput = (EditText)findViewById(R.id.et_qty_money_ratio_exceed);
        receivableDaysInput = (EditText)findViewById(R.id.et_receivable_exceed_days);
        unitPriceScaleInput = (EditText)findViewById(R.id.et_unit_price_scale);
        customerProperty1Input = (EditText)findViewById(R.id.et_customer_property1);
        customerProperty2Input = (EditText)findViewById(R.id.et_customer_property2);
        customerProperty3Input = (EditText)findViewById(R.id.et_customer_property3);
        goodsProperty1Input = (EditText)findViewById(R.id.et_goods_property1);
        goodsProperty2Input = (EditText)findViewById(R.id.et_goods_property2);
        goodsProperty3Input = (EditText)findViewById(R.id.et_goods_property3);
        // Both ratios take money-style input through setPriceInput. saveSettings sends their raw
        // text without parsing it.
        FieldLengthLimit.setPriceInput(moveOffRatioInput);
        FieldLengthLimit.setPriceInput(qtyMoneyRatioInput);
    }

    /**
     * Warns once the prefix grows past three characters, but neither trims nor blocks the text.
     * saveSettings is where a longer prefix is rejected.
     */
    private void addOrderCodePrefixWatcher(){
        orderCodePrefixInput.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Example: typing ABCD triggers the toast on the fourth character.
                if (s.length() > 3) {
                    ToastUtils.showShort(R.string.input_le_three_char);
                }
            }
        });
    }

    /**
     * Clamps the two numeric fields when they lose focus, so the stored ints stay in range even
     * when the user types a number instead of using the steppers. An empty field is left alone and
     * the previous stored value stays.
     */
    private void initFocusChangeListeners() {
        unitPriceScaleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // b is false when focus leaves the field, and only then is the text parsed.
                // Examples: typing 12 and leaving stores 8 and rewrites the field to 8, typing 1
                // becomes 2, and typing 5 is kept.
                if (!b && ObjectUtils.toString(unitPriceScaleInput.getText())!= null
                        && !"".equals(ObjectUtils.toString(unitPriceScaleInput.getText()).trim())) {
                    unit_price_scale = Integer.valueOf(ObjectUtils.toString(unitPriceScaleInput.getText()));
                    if (unit_price_scale<2) {
                        unitPriceScaleInput.setText(ObjectUtils.toString(unit_price_scale = 2));
                    } else if (unit_price_scale>8) {
                        unitPriceScaleInput.setText(ObjectUtils.toString(unit_price_scale = 8));
                    }
                }
            }
        });

        printLineNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Same rule as the price scale, with the range 1..100: 0 becomes 1, 250 becomes
                // 100 and 30 is kept.
                if (!b && ObjectUtils.toString(printLineNumberInput.getText())!= null
                        && !"".equals(ObjectUtils.toString(printLineNumberInput.getText()).trim())) {
                    print_line_number = Integer.valueOf(ObjectUtils.toString(printLineNumberInput.getText()));

                    if (print_line_number<1) {
                        printLineNumberInput.setText(ObjectUtils.toString(print_line_number = 1));
                    } else if (print_line_number>100) {
                        printLineNumberInput.setText(ObjectUtils.toString(print_line_number = 100));
                    }

                }
            }
        });
    }

    /**
     * Icons for the checkbox rows; applySettings and onClick redraw them through setCheckBoxImage.
     */
    private void initImageViews() {
        carSalesNegativeInventoryIcon = (ImageView)findViewById(R.id.iv_allow_car_sales_negative_inventory);
        visitSalesNegativeInventoryIcon = (ImageView)findViewById(R.id.iv_allow_visit_sales_negative_inventory);
        salesmanToCudCustomerIcon = (ImageView)findViewById(R.id.iv_allow_salesman_to_cud_customer);
        salesmanToGoodsCostPriceIcon = (ImageView)findViewById(R.id.iv_allow_salesman_to_goods_cost_price);
        salesmanReportProfitIcon = (ImageView)findViewById(R.id.iv_allow_salesman_report_profit);
        allowPositioningIcon = (ImageView)findViewById(R.id.iv_allow_positioning);
        automaticOrderAuditIcon = (ImageView)findViewById(R.id.iv_automatic_order_audit);
        earlyWarnMoveOffRatioIcon = (ImageView)findViewById(R.id.iv_early_warning_move_off_ratio);
        earlyWarnQtyMoneyRatioIcon = (ImageView)findViewById(R.id.iv_early_warning_qty_money_ratio);
        earlyWarnReceivableDaysIcon = (ImageView)findViewById(R.id.iv_early_warning_receivable_days);
        purchaseStorageNotificationIcon = (ImageView)findViewById(R.id.iv_purchase_put_in_storage_notification_message);
    }

    /**
     * Fetches all settings. On success it keeps the returned map in settings and fills the screen
     * from it.
     */
    private void loadingData() {
        LoadSettingListAsyncTask asyncTask = new LoadSettingListAsyncTask(this);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                // There are three outcomes. A null result shows a long toast with the loading_fail
                // fallback text, a non-success status goes to AsyncTaskUtils with the LOAD
                // context, and success stores and applies the map. The indicator from onCreate is
                // dismissed in all three.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EnterpriseSettingActivity.this, result, Common.LOAD);
                    } else {
                        // Stored before it is applied, because later steps read settings and not
                        // the screen. If the load fails, settings stays null: the dialog rows then
                        // do nothing and the steppers fall back to their defaults.
                        settings = result.getSettings();
                        applySettings(settings);
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(EnterpriseSettingActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Copies each loaded value into its field and widget. Boolean codes go through
     * Boolean.valueOf, so only the text true, in any letter case, counts as checked; anything
     * else, null included, counts as unchecked. Codes with no case here, such as the
     * manual-approval and print-status ones, stay in settings for openSelectDialog.
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                switch (entry.getKey()) {
                    case allowNegativeInventory:
                        allowCarSalesNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(allowCarSalesNegativeInventory, carSalesNegativeInventoryIcon);
                        break;
                    case allowSaleNegativeInventory:
                        allowVisitSalesNegativeInventory = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(allowVisitSalesNegativeInventory, visitSalesNegativeInventoryIcon);
                        break;
                    case allowSalesmanToCudCustomer:
                        allowSalesmanToCudCustomer = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(allowSalesmanToCudCustomer, salesmanToCudCustomerIcon);
                        break;
                    case allowSalesmanToRGoodsCostPrice:
                        allowSalesmanToGoodsCostPrice = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(allowSalesmanToGoodsCostPrice, salesmanToGoodsCostPriceIcon);
                        break;
                    case allowSalesmanReportProfit:
                        allowSalesmanReportProfit = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(allowSalesmanReportProfit, salesmanReportProfitIcon);
                        break;
                    case canAppLocation:
                        // Boolean.valueOf never returns null, so once a load has applied this
                        // code, allowPositioning is no longer null.
                        allowPositioning = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(allowPositioning, allowPositioningIcon);
                        break;
                    // The row that opens the manual-approval dialog is shown only while
                    // auto-approve is on. onClick keeps the same rule.
                    case autoapproveOrder:
                        automaticOrderAudit = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(automaticOrderAudit, automaticOrderAuditIcon);
                        if (automaticOrderAudit) {
                            findViewById(R.id.tr_not_automatic_audit).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tr_not_automatic_audit).setVisibility(View.GONE);
                        }
                        break;
                    // Parsed and shown as loaded, without the 1..100 clamp. The clamp applies once
                    // the field loses focus or a stepper is used.
                    case printNum:
                        print_line_number = Integer.valueOf(entry.getValue().getValue());
                        printLineNumberInput.setText(ObjectUtils.toString(print_line_number));
                        break;
                    case orderCodePrefix:
                        // The prefix is shown as loaded even if it is longer than three
                        // characters; saving would then reject it.
                        orderCodePrefixInput.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    // Each warning switch shows its threshold row only while it is on. The
                    // threshold value comes under a separate code and fills its field whether or
                    // not the row is visible.
                    case warnDynamicSales:
                        earlyWarnMoveOffRatio = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(earlyWarnMoveOffRatio, earlyWarnMoveOffRatioIcon);
                        if (earlyWarnMoveOffRatio) {
                            findViewById(R.id.tr_move_off_ratio_under).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tr_move_off_ratio_under).setVisibility(View.GONE);
                        }
                        break;
                    case warnDynamicSalesRate:
                        moveOffRatioInput.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case warnCashOnHand:
                        earlyWarnQtyMoneyRatio = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(earlyWarnQtyMoneyRatio, earlyWarnQtyMoneyRatioIcon);
                        if (earlyWarnQtyMoneyRatio) {
                            findViewById(R.id.tr_qty_money_ratio_exceed).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tr_qty_money_ratio_exceed).setVisibility(View.GONE);
                        }
                        break;
                    case warnCashOnHandRate:
                        qtyMoneyRatioInput.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case warnReceivableMoney:
                        earlyWarnReceivableDays = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(earlyWarnReceivableDays, earlyWarnReceivableDaysIcon);
                        if (earlyWarnReceivableDays) {
                            findViewById(R.id.tr_receivable_exceed_days).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tr_receivable_exceed_days).setVisibility(View.GONE);
                        }
                        break;
                    case warnReceivableMoneyDays:
                        receivableDaysInput.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case notifyPurchase:
                        purchaseStorageNotification = Boolean.valueOf(entry.getValue().getValue());
                        setCheckBoxImage(purchaseStorageNotification, purchaseStorageNotificationIcon);
                        break;
                    // Like printNum, the value is not clamped here. The 2..8 range is enforced on
                    // focus loss and by the steppers.
                    case unitPriceScale:
                        unit_price_scale = Integer.valueOf(entry.getValue().getValue());
                        unitPriceScaleInput.setText(ObjectUtils.toString(unit_price_scale));
                        break;
                    // The six property fields are plain text, copied through ObjectUtils.toString
                    // and not checked on load or on save.
                    case customerProperty1:
                        customerProperty1Input.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;

                    case customerProperty2:
                        customerProperty2Input.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case customerProperty3:
                        customerProperty3Input.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case goodsProperty1:
                        goodsProperty1Input.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case goodsProperty2:
                        goodsProperty2Input.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case goodsProperty3:
                        goodsProperty3Input.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                }
            }
        }
    }

    /**
     * Handles every registered view. A toggle row flips its flag and redraws its icon; rows with a
     * dependent detail row also show or hide it, as applySettings does, so the screen looks the
     * same whether a state came from the load or from a tap. Steppers go to adjustNumber and the
     * two dialog rows to openSelectDialog.
     */
    @Override
    public void onClick(View view) {
        // The enter and exit calls bracket the whole switch. A return added inside the switch
        // would skip onClickEventExit.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.iv_save:
                saveSettings();
                break;
            case R.id.tr_allow_car_sales_negative_inventory:
                if (allowCarSalesNegativeInventory) {
                    allowCarSalesNegativeInventory = false;
                } else {
                    allowCarSalesNegativeInventory = true;
                }
                setCheckBoxImage(allowCarSalesNegativeInventory, carSalesNegativeInventoryIcon);
                break;
            // allowPositioning may still be null before the load. Boolean.TRUE.equals treats null
            // as unchecked, so the first tap sets it to true.
            case R.id.tr_allow_positioning:
                if (Boolean.TRUE.equals(allowPositioning)) {
                    allowPositioning = false;
                } else {
                    allowPositioning = true;
                }
                setCheckBoxImage(allowPositioning, allowPositioningIcon);
                break;
            case R.id.tr_allow_salesman_report_profit:
                if (allowSalesmanReportProfit) {
                    allowSalesmanReportProfit = false;
                } else {
                    allowSalesmanReportProfit = true;
                }
                setCheckBoxImage(allowSalesmanReportProfit, salesmanReportProfitIcon);
                break;
            case R.id.tr_allow_salesman_to_cud_customer:
                if (allowSalesmanToCudCustomer) {
                    allowSalesmanToCudCustomer = false;
                } else {
                    allowSalesmanToCudCustomer = true;
                }
                setCheckBoxImage(allowSalesmanToCudCustomer, salesmanToCudCustomerIcon);
                break;
            case R.id.tr_allow_salesman_to_goods_cost_price:
                if (allowSalesmanToGoodsCostPrice) {
                    allowSalesmanToGoodsCostPrice = false;
                } else {
                    allowSalesmanToGoodsCostPrice = true;
                }
                setCheckBoxImage(allowSalesmanToGoodsCostPrice, salesmanToGoodsCostPriceIcon);
                break;
            case R.id.tr_allow_visit_sales_negative_inventory:
                if (allowVisitSalesNegativeInventory) {
                    allowVisitSalesNegativeInventory = false;
                } else {
                    allowVisitSalesNegativeInventory = true;
                }
                setCheckBoxImage(allowVisitSalesNegativeInventory, visitSalesNegativeInventoryIcon);
                break;
            // Turning auto-approve off hides the dialog row but keeps manualApproveSettings, and
            // saveSettings still copies whatever that map holds.
            case R.id.tr_automatic_order_audit:
                if (automaticOrderAudit) {
                    automaticOrderAudit = false;
                    findViewById(R.id.tr_not_automatic_audit).setVisibility(View.GONE);
                } else {
                    automaticOrderAudit = true;
                    findViewById(R.id.tr_not_automatic_audit).setVisibility(View.VISIBLE);
                }
                setCheckBoxImage(automaticOrderAudit, automaticOrderAuditIcon);
                break;
            case R.id.tr_early_warning_move_off_ratio:
                if (earlyWarnMoveOffRatio) {
                    earlyWarnMoveOffRatio = false;
                    findViewById(R.id.tr_move_off_ratio_under).setVisibility(View.GONE);
                } else {
                    earlyWarnMoveOffRatio = true;
                    findViewById(R.id.tr_move_off_ratio_under).setVisibility(View.VISIBLE);
                }
                setCheckBoxImage(earlyWarnMoveOffRatio, earlyWarnMoveOffRatioIcon);
                break;
            case R.id.tr_early_warning_qty_money_ratio:
                if (earlyWarnQtyMoneyRatio) {
                    earlyWarnQtyMoneyRatio = false;
                    findViewById(R.id.tr_qty_money_ratio_exceed).setVisibility(View.GONE);
                } else {
                    earlyWarnQtyMoneyRatio = true;
                    findViewById(R.id.tr_qty_money_ratio_exceed).setVisibility(View.VISIBLE);
                }
                setCheckBoxImage(earlyWarnQtyMoneyRatio, earlyWarnQtyMoneyRatioIcon);
                break;
            case R.id.tr_early_warning_receivable_days:
                if (earlyWarnReceivableDays) {
                    earlyWarnReceivableDays = false;
                    findViewById(R.id.tr_receivable_exceed_days).setVisibility(View.GONE);
                } else {
                    earlyWarnReceivableDays = true;
                    findViewById(R.id.tr_receivable_exceed_days).setVisibility(View.VISIBLE);
                }
                setCheckBoxImage(earlyWarnReceivableDays, earlyWarnReceivableDaysIcon);
                break;
            // Both dialog rows do nothing until settings has loaded, because openSelectDialog
            // checks for it.
            case R.id.tr_not_automatic_audit:
                openSelectDialog(Common.NOT_AUTOMATIC_AUDIT);
                break;
            case R.id.tr_not_print_order_status:
                openSelectDialog(Common.NOT_PRINT_ORDER_STATUS);
                break;
            case R.id.tr_purchase_put_in_storage_notification_message:
                if (purchaseStorageNotification) {
                    purchaseStorageNotification = false;
                } else {
                    purchaseStorageNotification = true;
                }
                setCheckBoxImage(purchaseStorageNotification, purchaseStorageNotificationIcon);
                break;
            // Each stepper button passes its own id, which adjustNumber uses to choose the field
            // and the direction.
            case R.id.tv_print_line_number_add:
                adjustNumber(R.id.tv_print_line_number_add);
                break;
            case R.id.tv_print_line_number_minus:
                adjustNumber(R.id.tv_print_line_number_minus);
                break;
            case R.id.tv_unit_price_scale_add:
                adjustNumber(R.id.tv_unit_price_scale_add);
                break;
            case R.id.tv_unit_price_scale_minus:
                adjustNumber(R.id.tv_unit_price_scale_minus);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Re-reads both numbers before stepping, because a value typed into a field that still has
     * focus has not yet passed through the focus listener. Each number comes from its field if the
     * field has text, otherwise from the loaded setting, otherwise from its default (2 for the
     * scale, 1 for lines). Only the number named by viewId then moves one step.
     */
    private void adjustNumber(int viewId) {
        if (ObjectUtils.toString(unitPriceScaleInput.getText())!= null
                && !"".equals(ObjectUtils.toString(unitPriceScaleInput.getText()).trim())) {
            unit_price_scale = Integer.valueOf(ObjectUtils.toString(unitPriceScaleInput.getText()));
        } else if (settings!=null && settings.size()>0
                && settings.get(Setting.Code.unitPriceScale).getValue()!=null
                && !"".equals(settings.get(Setting.Code.unitPriceScale).getValue().trim())){
            unit_price_scale = Integer.valueOf(settings.get(Setting.Code.unitPriceScale).getValue());
        } else {
            unit_price_scale = 2;
        }

        if (ObjectUtils.toString(printLineNumberInput.getText())!= null
                && !"".equals(ObjectUtils.toString(printLineNumberInput.getText()).trim())) {
            print_line_number = Integer.valueOf(ObjectUtils.toString(printLineNumberInput.getText()));
        } else if (settings!=null && settings.size()>0
                && settings.get(Setting.Code.printNum).getValue()!=null
                && !"".equals(settings.get(Setting.Code.printNum).getValue().trim())){
            print_line_number = Integer.valueOf(settings.get(Setting.Code.printNum).getValue());
        } else {
            print_line_number = 1;
        }

        switch (viewId) {
            case R.id.tv_print_line_number_add:
                if (print_line_number<100) {
                    if (print_line_number<1) print_line_number = 1;
                    printLineNumberInput.setText(ObjectUtils.toString(++print_line_number));
                } else {
                    printLineNumberInput.setText(ObjectUtils.toString(print_line_number = 100));
                }
                break;
            case R.id.tv_print_line_number_minus:
                if (print_line_number>1) {
                    if (print_line_number>100) print_line_number = 100;
                    printLineNumberInput.setText(ObjectUtils.toString(--print_line_number));
                } else {
                    printLineNumberInput.setText(ObjectUtils.toString(print_line_number = 1));
                }
                break;
            // The scale uses the range 2..8: 7 plus gives 8, 8 plus stays 8, 9 minus gives 8 and
            // then 7, and 2 minus stays 2.
            case R.id.tv_unit_price_scale_add:
                if (unit_price_scale<8) {
                    if (unit_price_scale<2) unit_price_scale = 2;
                    unitPriceScaleInput.setText(ObjectUtils.toString(++unit_price_scale));
                } else {
                    unitPriceScaleInput.setText(ObjectUtils.toString(unit_price_scale = 8));
                }
                break;
            case R.id.tv_unit_price_scale_minus:
                if (unit_price_scale>2) {
                    if (unit_price_scale>8) unit_price_scale = 8;
                    unitPriceScaleInput.setText(ObjectUtils.toString(--unit_price_scale));
                } else {
                    unitPriceScaleInput.setText(ObjectUtils.toString(unit_price_scale = 2));
                }
                break;
        }
    }

    /**
     * Draws the checked or unchecked square for one flag. The caller's field holds the state; the
     * image only reflects it.
     */
    private void setCheckBoxImage(boolean status, ImageView imageView){
        if(status){
            imageView.setImageResource(R.mipmap.square_checkbox_checked);
        }else{
            imageView.setImageResource(R.mipmap.square_checkbox_unchecked);
        }
    }

    /**
     * Builds the map handed to EnterpriseSettingDialogActivity and starts it with the tag as the
     * request code, which onActivityResult reads back. Does nothing until settings are loaded.
     * Each map is built only on the first open, or after it comes back empty. Later opens pass the
     * same map, including any the dialog returned, so edits carry over between opens.
     */
    private void openSelectDialog(int tag) {
        // Both branches also need settings, because the maps are filled from it. A tag other than
        // these two does nothing.
        if (tag == Common.NOT_AUTOMATIC_AUDIT && settings != null) {
            Bundle bundle = new Bundle();
            if (manualApproveSettings == null || manualApproveSettings.size() == 0) {
                manualApproveSettings = new HashMap<Setting.Code, Setting>();
                // allowSaleNegativeInventory
                Setting allowSaleNegativeInventory = settings.get(Setting.Code.allowSaleNegativeInventory);
                // Only this entry is rewritten before it is handed over. Its value is set, on the
                // Setting object held in settings, from the current visit-sales toggle, so the
                // dialog starts from what the screen shows. The other approval entries keep their
                // loaded values.
                allowSaleNegativeInventory.setValue(ObjectUtils.toString(allowVisitSalesNegativeInventory));
                manualApproveSettings.put(Setting.Code.allowSaleNegativeInventory, allowSaleNegativeInventory);
                // manualApproveOrderModifiedPrice
                Setting manualApproveOrderModifiedPrice = settings.get(Setting.Code.manualApproveOrderModifiedPrice);
                manualApproveSettings.put(Setting.Code.manualApproveOrderModifiedPrice, manualApproveOrderModifiedPrice);
                // manualApproveOrderUnnormalPrice
                Setting manualApproveOrderUnnormalPrice = settings.get(Setting.Code.manualApproveOrderUnnormalPrice);
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalPrice, manualApproveOrderUnnormalPrice);
                // manualApproveOrderGift
                Setting manualApproveOrderGift = settings.get(Setting.Code.manualApproveOrderGift);
                manualApproveSettings.put(Setting.Code.manualApproveOrderGift, manualApproveOrderGift);
                // manualApproveOrderUnnormalCreditLimit
                Setting manualApproveOrderUnnormalCreditLimit = settings.get(Setting.Code.manualApproveOrderUnnormalCreditLimit);
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalCreditLimit, manualApproveOrderUnnormalCreditLimit);
                // manualApproveOrderUnnormalCreditDays
                Setting manualApproveOrderUnnormalCreditDays = settings.get(Setting.Code.manualApproveOrderUnnormalCreditDays);
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalCreditDays, manualApproveOrderUnnormalCreditDays);
                // manualApproveOrderUnnormalReceivableMoney
                Setting manualApproveOrderUnnormalReceivableMoney = settings.get(Setting.Code.manualApproveOrderUnnormalReceivableMoney);
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalReceivableMoney, manualApproveOrderUnnormalReceivableMoney);
                // manualApproveOrderUnnormalReceivableMoneyRate
                Setting manualApproveOrderUnnormalReceivableMoneyRate = settings.get(Setting.Code.manualApproveOrderUnnormalReceivableMoneyRate);
                manualApproveSettings.put(Setting.Code.manualApproveOrderUnnormalReceivableMoneyRate, manualApproveOrderUnnormalReceivableMoneyRate);
            }
            // The map goes under select_value and the tag under tag. onActivityResult reads the
            // edited map back under the same key.
            bundle.putSerializable("select_value", (Serializable) manualApproveSettings);
            bundle.putInt("tag", Common.NOT_AUTOMATIC_AUDIT);
            startActivityForResult(EnterpriseSettingDialogActivity.class, bundle, Common.NOT_AUTOMATIC_AUDIT);
        } else if (tag == Common.NOT_PRINT_ORDER_STATUS && settings != null) {
            Bundle bundle = new Bundle();
            // The five order-status print codes, taken from settings as loaded.
            if (printOrderSettings == null || printOrderSettings.size() == 0) {
                printOrderSettings = new HashMap<Setting.Code, Setting>();
                printOrderSettings.put(Setting.Code.allowPrintOrderCreated, settings.get(Setting.Code.allowPrintOrderCreated));
                printOrderSettings.put(Setting.Code.allowPrintOrderApproved, settings.get(Setting.Code.allowPrintOrderApproved));
                printOrderSettings.put(Setting.Code.allowPrintOrderShipped, settings.get(Setting.Code.allowPrintOrderShipped));
                printOrderSettings.put(Setting.Code.allowPrintOrderSigned, settings.get(Setting.Code.allowPrintOrderSigned));
                printOrderSettings.put(Setting.Code.allowPrintOrderFinished, settings.get(Setting.Code.allowPrintOrderFinished));
            }
            bundle.putSerializable("select_value", (Serializable) printOrderSettings);
            bundle.putInt("tag", Common.NOT_PRINT_ORDER_STATUS);
            startActivityForResult(EnterpriseSettingDialogActivity.class, bundle, Common.NOT_PRINT_ORDER_STATUS);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replaces a working map; any other result keeps the previous one. The new
        // map is what the next openSelectDialog passes and what putDialogSettingValue reads at
        // save, and if it comes back empty the next open rebuilds it from settings.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Common.NOT_AUTOMATIC_AUDIT) {
                manualApproveSettings = (Map<Setting.Code, Setting>) data.getSerializableExtra("select_value");
            } else if (requestCode == Common.NOT_PRINT_ORDER_STATUS) {
                printOrderSettings = (Map<Setting.Code, Setting>) data.getSerializableExtra("select_value");
            }
        }
    }

    /**
     * Validates the input, writes every edited value into settings and sends the map. A failed
     * check shows a toast and returns before settings is touched, so no save is half-written.
     */
    private void saveSettings() {
        // Clearing focus first lets the focus listeners parse and clamp a number that is still
        // being typed, so print_line_number and unit_price_scale hold the field values before they
        // are written below.
        unitPriceScaleInput.clearFocus();
        printLineNumberInput.clearFocus();
        // The texts are read once, so validation and the writes below use the same values.
        String orderCodePrefixValue = orderCodePrefixInput.getText().toString();
        String moveOffRatioValue = moveOffRatioInput.getText().toString();
        String qtyMoneyRatioValue = qtyMoneyRatioInput.getText().toString();
        String receivableDaysValue = receivableDaysInput.getText().toString();
        String customerProperty1Value = customerProperty1Input.getText().toString();
        String customerProperty2Value = customerProperty2Input.getText().toString();
        String customerProperty3Value = customerProperty3Input.getText().toString();
        String goodsProperty1Value = goodsProperty1Input.getText().toString();
        String goodsProperty2Value = goodsProperty2Input.getText().toString();
        String goodsProperty3Value = goodsProperty3Input.getText().toString();

        // The prefix is limited to three characters here, the rule the text watcher only warns
        // about; for example, ABCD stops the save.
        if (orderCodePrefixValue.length() > 3) {
            ToastUtils.showShort(R.string.input_le_three_char_order_prefix);
            return;
        }
        // A threshold is required only while its warning is on. With the warning off, whatever the
        // field holds, empty text included, is written.
        if (earlyWarnMoveOffRatio) {
            if (moveOffRatioValue == null || "".equals(moveOffRatioValue.trim())) {
                ToastUtils.showShort(R.string.must_input_term_not_null);
                return;
            }
        }
        if (earlyWarnQtyMoneyRatio) {
            if (qtyMoneyRatioValue == null || "".equals(qtyMoneyRatioValue.trim())) {
                ToastUtils.showShort(R.string.must_input_term_not_null);
                return;
            }
        }
        if (earlyWarnReceivableDays) {
            if (receivableDaysValue == null || "".equals(receivableDaysValue.trim())) {
                ToastUtils.showShort(R.string.must_input_term_not_null);
                return;
            }
        }

        // Walks the loaded codes, not a fixed list, so only codes present in settings are written,
        // each from its screen state. Codes without a case keep their loaded value.
        if (settings != null) {
            for(Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                switch (entry.getKey()) {
                    case allowNegativeInventory:
                        putSettingValue(Setting.Code.allowNegativeInventory, ObjectUtils.toString(allowCarSalesNegativeInventory));
                        break;
                    // This code is written from the visit-sales toggle and not from
                    // manualApproveSettings, even though the dialog map carries it too.
                    case allowSaleNegativeInventory:
                        putSettingValue(Setting.Code.allowSaleNegativeInventory, ObjectUtils.toString(allowVisitSalesNegativeInventory));
                        break;
                    case allowSalesmanToCudCustomer:
                        putSettingValue(Setting.Code.allowSalesmanToCudCustomer, ObjectUtils.toString(allowSalesmanToCudCustomer));
                        break;
                    case allowSalesmanToRGoodsCostPrice:
                        putSettingValue(Setting.Code.allowSalesmanToRGoodsCostPrice, ObjectUtils.toString(allowSalesmanToGoodsCostPrice));
                        break;
                    case allowSalesmanReportProfit:
                        putSettingValue(Setting.Code.allowSalesmanReportProfit, ObjectUtils.toString(allowSalesmanReportProfit));
                        break;
                    case canAppLocation:
                        putSettingValue(Setting.Code.canAppLocation, ObjectUtils.toString(allowPositioning));
                        break;
                    case autoapproveOrder:
                        putSettingValue(Setting.Code.autoapproveOrder, ObjectUtils.toString(automaticOrderAudit));
                        break;
                    case printNum:
                        putSettingValue(Setting.Code.printNum, ObjectUtils.toString(print_line_number));
                        break;
                    case orderCodePrefix:
                        putSettingValue(Setting.Code.orderCodePrefix, ObjectUtils.toString(orderCodePrefixValue));
                        break;
                    case warnDynamicSales:
                        putSettingValue(Setting.Code.warnDynamicSales, ObjectUtils.toString(earlyWarnMoveOffRatio));
                        break;
                    case warnDynamicSalesRate:
                        putSettingValue(Setting.Code.warnDynamicSalesRate, ObjectUtils.toString(moveOffRatioValue));
                        break;
                    case warnCashOnHand:
                        putSettingValue(Setting.Code.warnCashOnHand, ObjectUtils.toString(earlyWarnQtyMoneyRatio));
                        break;
                    case warnCashOnHandRate:
                        putSettingValue(Setting.Code.warnCashOnHandRate, ObjectUtils.toString(qtyMoneyRatioValue));
                        break;
                    case warnReceivableMoney:
                        putSettingValue(Setting.Code.warnReceivableMoney, ObjectUtils.toString(earlyWarnReceivableDays));
                        break;
                    case warnReceivableMoneyDays:
                        putSettingValue(Setting.Code.warnReceivableMoneyDays, ObjectUtils.toString(receivableDaysValue));
                        break;
                    case notifyPurchase:
                        putSettingValue(Setting.Code.notifyPurchase, ObjectUtils.toString(purchaseStorageNotification));
                        break;
                    case unitPriceScale:
                        putSettingValue(Setting.Code.unitPriceScale, ObjectUtils.toString(unit_price_scale));
                        break;
                    case customerProperty1:
                        putSettingValue(Setting.Code.customerProperty1, ObjectUtils.toString(customerProperty1Value));
                        break;
                    case customerProperty2:
                        putSettingValue(Setting.Code.customerProperty2, ObjectUtils.toString(customerProperty2Value));
                        break;
                    case customerProperty3:
                        putSettingValue(Setting.Code.customerProperty3, ObjectUtils.toString(customerProperty3Value));
                        break;
                    case goodsProperty1:
                        putSettingValue(Setting.Code.goodsProperty1, ObjectUtils.toString(goodsProperty1Value));
                        break;
                    case goodsProperty2:
                        putSettingValue(Setting.Code.goodsProperty2, ObjectUtils.toString(goodsProperty2Value));
                        break;
                    case goodsProperty3:
                        putSettingValue(Setting.Code.goodsProperty3, ObjectUtils.toString(goodsProperty3Value));
                        break;

                    // These seven approval codes and the five print codes below take their values
                    // from the dialog maps through putDialogSettingValue.
                    case manualApproveOrderModifiedPrice:
                        putDialogSettingValue(Setting.Code.manualApproveOrderModifiedPrice, Common.NOT_AUTOMATIC_AUDIT);
                        break;
                    case manualApproveOrderUnnormalPrice:
                        putDialogSettingValue(Setting.Code.manualApproveOrderUnnormalPrice, Common.NOT_AUTOMATIC_AUDIT);
                        break;
                    case manualApproveOrderGift:
                        putDialogSettingValue(Setting.Code.manualApproveOrderGift, Common.NOT_AUTOMATIC_AUDIT);
                        break;
                    case manualApproveOrderUnnormalCreditLimit:
                        putDialogSettingValue(Setting.Code.manualApproveOrderUnnormalCreditLimit, Common.NOT_AUTOMATIC_AUDIT);
                        break;
                    case manualApproveOrderUnnormalCreditDays:
                        putDialogSettingValue(Setting.Code.manualApproveOrderUnnormalCreditDays, Common.NOT_AUTOMATIC_AUDIT);
                        break;
                    case manualApproveOrderUnnormalReceivableMoney:
                        putDialogSettingValue(Setting.Code.manualApproveOrderUnnormalReceivableMoney, Common.NOT_AUTOMATIC_AUDIT);
                        break;
                    case manualApproveOrderUnnormalReceivableMoneyRate:
                        putDialogSettingValue(Setting.Code.manualApproveOrderUnnormalReceivableMoneyRate, Common.NOT_AUTOMATIC_AUDIT);
                        break;

                    case allowPrintOrderCreated:
                        putDialogSettingValue(Setting.Code.allowPrintOrderCreated, Common.NOT_PRINT_ORDER_STATUS);
                        break;
                    case allowPrintOrderApproved:
                        putDialogSettingValue(Setting.Code.allowPrintOrderApproved, Common.NOT_PRINT_ORDER_STATUS);
                        break;
                    case allowPrintOrderShipped:
                        putDialogSettingValue(Setting.Code.allowPrintOrderShipped, Common.NOT_PRINT_ORDER_STATUS);
                        break;
                    case allowPrintOrderSigned:
                        putDialogSettingValue(Setting.Code.allowPrintOrderSigned, Common.NOT_PRINT_ORDER_STATUS);
                        break;
                    case allowPrintOrderFinished:
                        putDialogSettingValue(Setting.Code.allowPrintOrderFinished, Common.NOT_PRINT_ORDER_STATUS);
                        break;
                }
            }
        }

        // The indicator stays up until the callback in updateSettings dismisses it.
        showLoading(R.string.in_process_of_update);
        updateSettings();
    }

    /**
     * Sets the new text on the Setting object already stored under code and puts it back under the
     * same key, so the map still holds one entry per code.
     */
    private void putSettingValue(Setting.Code code, String value) {
        Setting setting = settings.get(code);
        setting.setValue(value);
        settings.put(code, setting);
    }

    /**
     * Copies one code's value from the dialog map chosen by tag into settings. Nothing happens
     * while that map is null or empty, as when its dialog was never opened, and the loaded value
     * is then sent unchanged. Example: if the print dialog returned a new value for
     * allowPrintOrderShipped, saving copies that value into settings for that code.
     */
    private void putDialogSettingValue(Setting.Code code, int tag) {
        if (tag == Common.NOT_AUTOMATIC_AUDIT) {
            if (manualApproveSettings != null && manualApproveSettings.size() > 0) {
                Setting setting = settings.get(code);
                setting.setValue(manualApproveSettings.get(code).getValue());
                settings.put(code, setting);
            }
        } else if (tag == Common.NOT_PRINT_ORDER_STATUS) {
            if (printOrderSettings != null && printOrderSettings.size() > 0) {
                Setting setting = settings.get(code);
                setting.setValue(printOrderSettings.get(code).getValue());
                settings.put(code, setting);
            }
        }
    }

    /**
     * Sends the whole settings map, unchanged entries included. On success the screen shows the
     * update_success fallback message and closes. On failure AsyncTaskUtils reports the error with
     * the UPDATE context and the screen stays open with the edits, so the user can save again. The
     * indicator from saveSettings is dismissed either way.
     */
    private void updateSettings() {
        UpdateSettingAsyncTask asyncTask = new UpdateSettingAsyncTask(this, settings);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(EnterpriseSettingActivity.this, result, Common.UPDATE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EnterpriseSettingActivity.this, result, R.string.update_success));
                    finish();
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //在执行事件前开启打点
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        // Key handling itself is left entirely to the superclass, whose return value is passed on.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the lifecycle overrides below only wrap the superclass call with tracing marks and
     * change nothing else.
     */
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
        // The stop is reported to the application state monitor before the superclass call,
        // matching the start report in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
