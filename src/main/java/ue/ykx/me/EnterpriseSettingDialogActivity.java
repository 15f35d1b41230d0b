/*
 * Dialog-styled screen for editing one of two groups of enterprise settings, chosen by the int
 * extra "tag": the cases that send an order to manual approval, or the order states in which
 * printing is allowed. It reads a map from Setting.Code to Setting out of the "select_value"
 * extra, copies each value into a boolean field and a checkbox image, and lets the user toggle
 * rows. On the finish icon it writes the fields back into those Setting objects. It then returns
 * them with RESULT_OK under the same "select_value" key. Only codes present in the incoming map
 * are returned.
 */
package ue.ykx.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import ue.core.bas.entity.Setting;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class EnterpriseSettingDialogActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Taken from the "tag" extra, or -1 when absent, and compared with Common.NOT_AUTOMATIC_AUDIT
     * and Common.NOT_PRINT_ORDER_STATUS to pick the visible section.
     */
    private int dialogType;

    private boolean updatePrice;

    private boolean exceedPriceLimits;

    private boolean containGiveaway;

    private boolean exceedCreditLimit;

    private boolean exceedCreditDays;

    /**
     * When true, the rate row is shown and saveSettings refuses a blank rate.
     */
    private boolean turnoverAmountUnderTotal;

    private boolean printOrderCreated;

    private boolean printOrderApproved;

    private boolean printOrderShipped;

    private boolean printOrderSigned;

    /**
     * Holds allowPrintOrderFinished, drawn by printOrderFinishedImageView.
     */
    private boolean finished;

    /**
     * Inverse of allowSaleNegativeInventory: it is true when that setting is false. It is only
     * displayed; applySettings sets it and its checkbox.
     */
    private boolean goodsQtyInsufficient;

    private ImageView updatePriceImageView;

    private ImageView exceedCreditLimitImageView;

    private ImageView exceedCreditDaysImageView;

    private ImageView turnoverAmountUnderTotalImageView;

    private ImageView printOrderCreatedImageView;

    private ImageView printOrderApprovedImageView;

    private ImageView printOrderShippedImageView;

    private ImageView printOrderSignedImageView;

    private ImageView printOrderFinishedImageView;

    private ImageView exceedPriceLimitsImageView;

    private ImageView containGiveawayImageView;

    private ImageView goodsQtyInsufficientImageView;

    private EditText turnoverAmountEditText;

    /**
     * The caller's settings, or null when the extra is missing. saveSettings iterates this map,
     * and putSetting writes new values into its Setting objects.
     */
    private Map<Setting.Code, Setting> initialSettings;

    /**
     * Rebuilt on every save attempt. It holds, by code, the Setting objects that are returned to
     * the caller.
     */
    private Map<Setting.Code, Setting> updatedSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_setting_dialog);
        // The order matters. initData sets dialogType before initViews picks the section, and the
        // edit text and image views must be found before applySettings draws into them.
        initData();
        initViews();
        initEditText();
        initImageViews();
        // With no incoming map, every flag stays false and every checkbox keeps the image the
        // layout gives it.
        if (initialSettings != null) {
            applySettings(initialSettings);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        Intent intent = getIntent();
        dialogType = intent.getIntExtra("tag", -1);
        // The cast checks only that the extra is a Map, so any other object throws
        // ClassCastException here. A missing extra gives null.
        initialSettings = (Map<Setting.Code, Setting>) intent.getSerializableExtra("select_value");
    }

    private void initViews() {
        // For any other dialogType neither the title nor either section's visibility is changed
        // here, so the layout's defaults show.
        if (dialogType == Common.NOT_AUTOMATIC_AUDIT) {
            setTitle(R.string.not_automatic_audit);
            findViewById(R.id.layout_not_automatic_audit). setVisibility(View.VISIBLE);
            findViewById(R.id.layout_print_control).setVisibility(View.GONE);
        } else if (dialogType == Common.NOT_PRINT_ORDER_STATUS){
            setTitle(R.string.print_control);
            findViewById(R.id.layout_not_automatic_audit).setVisibility(View.GONE);
            findViewById(R.id.layout_print_control).setVisibility(View.VISIBLE);
        }
        showBackKey();
        initWindow();
        initClick();
    }


    private void initEditText() {
        turnoverAmountEditText = (EditText) findViewById(R.id.et_turnover_amount_under_total);
        // The rate box is configured by FieldLengthLimit.setPriceInput, and saveSettings stores
        // its trimmed text as the rate value.
        FieldLengthLimit.setPriceInput(turnoverAmountEditText);
    }

    private void initImageViews() {
        // The white finish icon is made visible here. Its click, wired in initClick, is the only
        // path that builds and returns a result.
        findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        updatePriceImageView = (ImageView) findViewById(R.id.iv_update_price);
        exceedPriceLimitsImageView = (ImageView) findViewById(R.id.iv_exceed_price_limits);
        containGiveawayImageView = (ImageView) findViewById(R.id.iv_contain_giveaway);
        exceedCreditLimitImageView = (ImageView) findViewById(R.id.iv_exceed_creditworthiness);
        exceedCreditDaysImageView = (ImageView) findViewById(R.id.iv_exceed_credit_days);
        goodsQtyInsufficientImageView = (ImageView) findViewById(R.id.iv_goods_qty_insufficient);
        turnoverAmountUnderTotalImageView = (ImageView) findViewById(R.id.iv_turnover_amount_under_total);
        printOrderCreatedImageView = (ImageView) findViewById(R.id.iv_order);
        printOrderApprovedImageView = (ImageView) findViewById(R.id.iv_approved);
        printOrderShippedImageView = (ImageView) findViewById(R.id.iv_shipped);
        printOrderSignedImageView = (ImageView) findViewById(R.id.iv_signed);
        printOrderFinishedImageView = (ImageView) findViewById(R.id.iv_finished);
    }

    private void initWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // The width is 90 percent of ScreenInfo.WIDTH, truncated to int: for example 1080 gives
        // 972. The height keeps the window's own value, and the dialog is centred.
        p.width = (int) (ScreenInfo.WIDTH * 0.90);
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    /**
     * Listeners go on the table rows rather than the checkbox images, so tapping anywhere on a row
     * toggles it. No row is wired for the credit-limit, credit-days or insufficient-quantity
     * flags, so those keep their loaded values.
     */
    private void initClick() {
        setViewClickListener(R.id.tr_update_price, this);
        setViewClickListener(R.id.tr_exceed_price_limits, this);
        setViewClickListener(R.id.tr_contain_giveaway, this);
        setViewClickListener(R.id.tr_turnover_amount_under_total, this);
        setViewClickListener(R.id.tr_order, this);
        setViewClickListener(R.id.tr_approved, this);
        setViewClickListener(R.id.tr_shipped, this);
        setViewClickListener(R.id.tr_signed, this);
        setViewClickListener(R.id.tr_finished, this);
        setViewClickListener(R.id.iv_finish_white,this);
    }

    private void applySettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            // Each code updates its field and checkbox. Codes without a case, and
            // allowSalesmanToRGoodsCostPrice, change nothing. Boolean.valueOf yields true only for
            // "true" in any letter case, so null or any other text reads as false.
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                switch (entry.getKey()) {
                    case manualApproveOrderModifiedPrice:
                        updatePrice = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(updatePrice, updatePriceImageView);
                        break;
                    case manualApproveOrderUnnormalPrice:
                        exceedPriceLimits = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(exceedPriceLimits, exceedPriceLimitsImageView);
                        break;
                    case manualApproveOrderGift:
                        containGiveaway = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(containGiveaway, containGiveawayImageView);
                        break;
                    case manualApproveOrderUnnormalCreditLimit:
                        exceedCreditLimit = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(exceedCreditLimit, exceedCreditLimitImageView);
                        break;
                    case manualApproveOrderUnnormalCreditDays:
                        exceedCreditDays = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(exceedCreditDays, exceedCreditDaysImageView);
                        break;
                    case allowSalesmanToRGoodsCostPrice:
                        break;
                    case allowSaleNegativeInventory:
                        // The stored value is inverted here. "true" clears goodsQtyInsufficient
                        // and "false" sets it, so the box shows checked when negative stock is not
                        // allowed.
                        if(Boolean.valueOf(entry.getValue().getValue())){
                            goodsQtyInsufficient = false;
                        }else{
                            goodsQtyInsufficient = true;
                        }
                        updateCheckBox(goodsQtyInsufficient, goodsQtyInsufficientImageView);
                        break;
                    case manualApproveOrderUnnormalReceivableMoney:
                        turnoverAmountUnderTotal = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(turnoverAmountUnderTotal, turnoverAmountUnderTotalImageView);
                        // Only the rate row follows the flag here, while onClick also shows or
                        // hides the view_line divider.
                        if (turnoverAmountUnderTotal) {
                            findViewById(R.id.tr_et_turnover_amount_under_total).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.tr_et_turnover_amount_under_total).setVisibility(View.GONE);
                        }
                        break;
                    case manualApproveOrderUnnormalReceivableMoneyRate:
                        // The flag case and this rate case may arrive in either order, depending
                        // on the map's iteration order. They touch different views, so either
                        // order gives the same screen.
                        turnoverAmountEditText.setText(ObjectUtils.toString(entry.getValue().getValue()));
                        break;
                    case allowPrintOrderCreated:
                        printOrderCreated = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(printOrderCreated, printOrderCreatedImageView);
                        break;
                    case allowPrintOrderApproved:
                        printOrderApproved = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(printOrderApproved, printOrderApprovedImageView);
                        break;
                    case allowPrintOrderShipped:
                        printOrderShipped = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(printOrderShipped, printOrderShippedImageView);
                        break;
                    case allowPrintOrderSigned:
                        printOrderSigned = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(printOrderSigned, printOrderSignedImageView);
                        break;
                    case allowPrintOrderFinished:
                        finished = Boolean.valueOf(entry.getValue().getValue());
                        updateCheckBox(finished, printOrderFinishedImageView);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each checkbox row flips its field and redraws its image, and the finish icon saves. Ids
        // with no case do nothing.
        switch (v.getId()) {
            case R.id.iv_finish_white:
                // Saves against initialSettings, so only codes the caller sent are written back.
                saveSettings(initialSettings);
                break;
            case R.id.tr_update_price:
                if(updatePrice){
                    updatePrice = false;
                }else{
                    updatePrice = true;
                }
                updateCheckBox(updatePrice, updatePriceImageView);
                break;
            case R.id.tr_exceed_price_limits:
                if(exceedPriceLimits){
                    exceedPriceLimits = false;
                }else{
                    exceedPriceLimits = true;
                }
                updateCheckBox(exceedPriceLimits, exceedPriceLimitsImageView);
                break;
            case R.id.tr_contain_giveaway:
                if(containGiveaway){
                    containGiveaway = false;
                }else{
                    containGiveaway = true;
                }
                updateCheckBox(containGiveaway, containGiveawayImageView);
                break;
            case R.id.tr_turnover_amount_under_total:
                if(turnoverAmountUnderTotal){
                    turnoverAmountUnderTotal = false;
                    // Turning the flag off hides the divider and the rate row. The typed rate
                    // stays in the box, and saveSettings still stores it.
                    findViewById(R.id.view_line).setVisibility(View.GONE);
                    findViewById(R.id.tr_et_turnover_amount_under_total).setVisibility(View.GONE);
                }else{
                    turnoverAmountUnderTotal = true;
                    findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.tr_et_turnover_amount_under_total).setVisibility(View.VISIBLE);
                }
                updateCheckBox(turnoverAmountUnderTotal, turnoverAmountUnderTotalImageView);
                break;
            case R.id.tr_order:
                if(printOrderCreated){
                    printOrderCreated = false;
                }else{
                    printOrderCreated = true;
                }
                updateCheckBox(printOrderCreated, printOrderCreatedImageView);
                break;
            case R.id.tr_approved:
                if(printOrderApproved){
                    printOrderApproved = false;
                }else{
                    printOrderApproved = true;
                }
                updateCheckBox(printOrderApproved, printOrderApprovedImageView);
                break;
            case R.id.tr_shipped:
                if(printOrderShipped){
                    printOrderShipped = false;
                }else{
                    printOrderShipped = true;
                }
                updateCheckBox(printOrderShipped, printOrderShippedImageView);
                break;
            case R.id.tr_signed:
                if(printOrderSigned){
                    printOrderSigned = false;
                }else{
                    printOrderSigned = true;
                }
                updateCheckBox(printOrderSigned, printOrderSignedImageView);
                break;
            case R.id.tr_finished:
                if(finished){
                    finished = false;
                }else{
                    finished = true;
                }
                updateCheckBox(finished, printOrderFinishedImageView);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Picks the checked or unchecked square image by flag; every field-to-checkbox redraw goes
     * through here.
     */
    private void updateCheckBox(boolean flag, ImageView checkBox) {
        if (flag) {
            checkBox.setImageResource(R.mipmap.square_checkbox_checked);
        } else {
            checkBox.setImageResource(R.mipmap.square_checkbox_unchecked);
        }
    }

    private void saveSettings(Map<Setting.Code, Setting> settings) {
        // A fresh map on each attempt, so a rejected save carries nothing into the next try.
        updatedSettings = new HashMap<>();
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                // Only codes in the incoming map are written. Each field is turned to text with
                // ObjectUtils.toString and stored through putSetting. allowSaleNegativeInventory
                // and allowSalesmanToRGoodsCostPrice fall to default and are not returned.
                switch (entry.getKey()) {
                    case manualApproveOrderModifiedPrice:
                        putSetting(Setting.Code.manualApproveOrderModifiedPrice, ObjectUtils.toString(updatePrice));
                        break;
                    case manualApproveOrderUnnormalPrice:
                        putSetting(Setting.Code.manualApproveOrderUnnormalPrice, ObjectUtils.toString(exceedPriceLimits));
                        break;
                    case manualApproveOrderGift:
                        putSetting(Setting.Code.manualApproveOrderGift, ObjectUtils.toString(containGiveaway));
                        break;
                    case manualApproveOrderUnnormalCreditLimit:
                        putSetting(Setting.Code.manualApproveOrderUnnormalCreditLimit, ObjectUtils.toString(exceedCreditLimit));
                        break;
                    case manualApproveOrderUnnormalCreditDays:
                        putSetting(Setting.Code.manualApproveOrderUnnormalCreditDays, ObjectUtils.toString(exceedCreditDays));
                        break;
                    case manualApproveOrderUnnormalReceivableMoney:
                        putSetting(Setting.Code.manualApproveOrderUnnormalReceivableMoney, ObjectUtils.toString(turnoverAmountUnderTotal));
                        break;
                    case manualApproveOrderUnnormalReceivableMoneyRate:
                        // Example: the flag is true and the box holds two spaces. The trimmed text
                        // is empty, so a toast shows, the result map is cleared, and the method
                        // returns without setResult or finish, leaving the dialog open. With the
                        // flag off, any text, even empty, is saved.
                        if(turnoverAmountUnderTotal){
                            if(turnoverAmountEditText.getText().toString() == null || "".equals(turnoverAmountEditText.getText().toString().trim())){
                                ToastUtils.showShort(R.string.must_input_term_not_null);
                                updatedSettings.clear();
                                return;
                            }
                        }
                        putSetting(Setting.Code.manualApproveOrderUnnormalReceivableMoneyRate, ObjectUtils.toString(turnoverAmountEditText.getText().toString().trim()));
                        break;
                    case allowPrintOrderCreated:
                        putSetting(Setting.Code.allowPrintOrderCreated, ObjectUtils.toString(printOrderCreated));
                        break;
                    case allowPrintOrderApproved:
                        putSetting(Setting.Code.allowPrintOrderApproved, ObjectUtils.toString(printOrderApproved));
                        break;
                    case allowPrintOrderShipped:
                        putSetting(Setting.Code.allowPrintOrderShipped, ObjectUtils.toString(printOrderShipped));
                        break;
                    case allowPrintOrderSigned:
                        putSetting(Setting.Code.allowPrintOrderSigned, ObjectUtils.toString(printOrderSigned));
                        break;
                    case allowPrintOrderFinished:
                        putSetting(Setting.Code.allowPrintOrderFinished, ObjectUtils.toString(finished));
                        break;
                    default:
                        break;
                }
            }
        }
        // Reached when the loop completes or settings is null. A null settings gives an empty map
        // as the result.
        Intent intent = new Intent();
        intent.putExtra("select_value", (Serializable) updatedSettings);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void putSetting(Setting.Code code, String value) {
        // Reuses the Setting instance from initialSettings and overwrites its value, so the
        // returned map holds those same instances. code must be a key of initialSettings, and
        // saveSettings only passes keys it is iterating from that map.
        Setting setting = initialSettings.get(code);
        setting.setValue(value);
        updatedSettings.put(code, setting);
    }

    /**
     * This override and the lifecycle ones below only wrap the superclass call in instrumentation
     * hooks and add no behaviour of their own.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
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
