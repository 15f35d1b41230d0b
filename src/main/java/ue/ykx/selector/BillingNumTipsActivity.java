/*
 * The screen is a centred dialog-style activity where the user picks exactly two tip items for
 * ordinary customers and two for truck-sale customers. The caller's current choices arrive as two
 * string lists in intent extras. initCheckedState marks the matching options, and toggleSelection
 * edits a list and its icon on each tap, refusing a third entry. The finish icon returns both
 * lists with RESULT_OK only when each holds exactly two. Entries are the localized label texts
 * themselves, so saved values match an option only while they equal the current getString result.
 */
package ue.ykx.selector;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.EnterpriseUserSetting;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * 流量订货设置提示显示数字选择
 */
@NBSInstrumented
public class BillingNumTipsActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private TextView ordinaryPreviousSaleView;
    private TextView ordinaryPreviousQtyView;
    private TextView ordinaryThisOrderStockView;
    private TextView ordinaryThisQtyView;
    private TextView carSalesPreviousSaleView;
    private TextView carSalesPreviousQtyView;
    private TextView carSalesThisOrderStockView;
    private TextView carSalesThisCarView;
    /**
     * Selected labels for truck-sale customers, stored as label text. toggleSelection adds to it
     * only while it holds fewer than two, and it goes back to the caller under the key it came in
     * with.
     */
    private ArrayList<String> carSalesCustomers;
    /**
     * Same role as carSalesCustomers for ordinary customers, whose fourth option is this_qty
     * instead of this_car.
     */
    private ArrayList<String> ordinaryCustomers;
    /**
     * Shared icon instances placed left of every option; created once in initCheckedState with
     * explicit bounds.
     */
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // Runs before super.onCreate. The later steps need the content view, and initData must
        // follow initViews because it draws check icons on the views found there.
        disableFeature();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_num_tips_selector);
        initWindow();
        initViews();
        initClick();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化Window
     */
    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Width is 90 percent of the screen width, truncated: a width of 1080 gives 972. Other
        // window attributes are left unchanged, and gravity centres the window.
        wl.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(wl);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * 初始化views
     */
    private void initViews() {
        // The white finish icon is made visible here; tapping it validates and returns the
        // selection.
        findViewById(R.id.iv_finish_white).setVisibility(View.VISIBLE);
        ordinaryPreviousSaleView = (TextView) findViewById(R.id.tv_ordinary_customer_previous_sale);
        ordinaryPreviousQtyView = (TextView) findViewById(R.id.tv_ordinary_customer_previous_qty);
        ordinaryThisOrderStockView = (TextView) findViewById(R.id.tv_ordinary_customer_this_order_stock);
        ordinaryThisQtyView = (TextView) findViewById(R.id.tv_ordinary_customer_this_qty);
        carSalesPreviousSaleView = (TextView) findViewById(R.id.tv_car_sales_customer_previous_sale);
        carSalesPreviousQtyView = (TextView) findViewById(R.id.tv_car_sales_customer_previous_qty);
        carSalesThisOrderStockView = (TextView) findViewById(R.id.tv_car_sales_customer_this_order_stock);
        carSalesThisCarView = (TextView) findViewById(R.id.tv_car_sales_customer_this_car);
    }

    /**
     * 设置点击监听器
     */
    private void initClick() {
        setViewClickListener(R.id.tv_ordinary_customer_previous_sale, this);
        setViewClickListener(R.id.tv_ordinary_customer_previous_qty, this);
        setViewClickListener(R.id.tv_ordinary_customer_this_order_stock, this);
        setViewClickListener(R.id.tv_ordinary_customer_this_qty, this);
        setViewClickListener(R.id.tv_car_sales_customer_previous_sale, this);
        setViewClickListener(R.id.tv_car_sales_customer_previous_qty, this);
        setViewClickListener(R.id.tv_car_sales_customer_this_order_stock, this);
        setViewClickListener(R.id.tv_car_sales_customer_this_car, this);
        setViewClickListener(R.id.iv_finish_white, this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        setTitle(R.string.title_setting_billing_num_tips);
        // Both lists come from the caller under the same keys that are sent back. Either list
        // starts empty when the extra is absent.
        carSalesCustomers = intent.getStringArrayListExtra("car_sales_customer");
        ordinaryCustomers = intent.getStringArrayListExtra("ordinary_customer");
        if (carSalesCustomers == null) {
            carSalesCustomers = new ArrayList<String>();
        }
        if (ordinaryCustomers == null) {
            ordinaryCustomers = new ArrayList<String>();
        }
        // Runs after both lists are non-null, so the loops and later toggles never see a missing
        // list.
        initCheckedState();
    }

    /**
     * 初始化选中状态
     */
    private void initCheckedState() {
        checkedDrawable = getResources().getDrawable(R.mipmap.square_checkbox_checked);
        // setCompoundDrawables draws using the drawable's own bounds, so without these setBounds
        // calls the icons would have zero size and not show.
        checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
        uncheckedDrawable = getResources().getDrawable(R.mipmap.square_checkbox_unchecked);
        uncheckedDrawable.setBounds(0, 0, uncheckedDrawable.getMinimumWidth(), uncheckedDrawable.getMinimumHeight());
        // Only checked icons are set here; options not in a list keep whatever left drawable the
        // layout gives them. Matching is by exact text, so a stored value that equals none of the
        // four labels checks nothing.
        if (CollectionUtils.isNotEmpty(carSalesCustomers)) {
            int size = carSalesCustomers.size();
            for (int i = 0; i < size; i++) {
                // The truck-sale group's fourth label is this_car; the ordinary loop below matches
                // this_qty in that place.
                if (carSalesCustomers.get(i).equals(getString(R.string.previous_sale))) {
                    carSalesPreviousSaleView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (carSalesCustomers.get(i).equals(getString(R.string.previous_qty))) {
                    carSalesPreviousQtyView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (carSalesCustomers.get(i).equals(getString(R.string.this_order_stock))) {
                    carSalesThisOrderStockView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (carSalesCustomers.get(i).equals(getString(R.string.this_car))) {
                    carSalesThisCarView.setCompoundDrawables(checkedDrawable, null, null, null);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(ordinaryCustomers)) {
            int size = ordinaryCustomers.size();
            for (int i = 0; i < size; i++) {
                if (ordinaryCustomers.get(i).equals(getString(R.string.previous_sale))) {
                    ordinaryPreviousSaleView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (ordinaryCustomers.get(i).equals(getString(R.string.previous_qty))) {
                    ordinaryPreviousQtyView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (ordinaryCustomers.get(i).equals(getString(R.string.this_order_stock))) {
                    ordinaryThisOrderStockView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else if (ordinaryCustomers.get(i).equals(getString(R.string.this_qty))) {
                    ordinaryThisQtyView.setCompoundDrawables(checkedDrawable, null, null, null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The two setting codes serve only as tags telling toggleSelection which list to edit.
        EnterpriseUserSetting.Code ordinaryCustomerType = EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale;
        EnterpriseUserSetting.Code carSalesCustomerType = EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale;
        switch (v.getId()) {
            case R.id.tv_ordinary_customer_previous_sale:
                toggleSelection(ordinaryPreviousSaleView, getString(R.string.previous_sale), ordinaryCustomerType);
                break;
            case R.id.tv_ordinary_customer_previous_qty:
                toggleSelection(ordinaryPreviousQtyView, getString(R.string.previous_qty), ordinaryCustomerType);
                break;
            case R.id.tv_ordinary_customer_this_order_stock:
                toggleSelection(ordinaryThisOrderStockView, getString(R.string.this_order_stock), ordinaryCustomerType);
                break;
            case R.id.tv_ordinary_customer_this_qty:
                toggleSelection(ordinaryThisQtyView, getString(R.string.this_qty), ordinaryCustomerType);
                break;
            case R.id.tv_car_sales_customer_previous_sale:
                toggleSelection(carSalesPreviousSaleView, getString(R.string.previous_sale), carSalesCustomerType);
                break;
            case R.id.tv_car_sales_customer_previous_qty:
                toggleSelection(carSalesPreviousQtyView, getString(R.string.previous_qty), carSalesCustomerType);
                break;
            case R.id.tv_car_sales_customer_this_order_stock:
                toggleSelection(carSalesThisOrderStockView, getString(R.string.this_order_stock), carSalesCustomerType);
                break;
            case R.id.tv_car_sales_customer_this_car:
                toggleSelection(carSalesThisCarView, getString(R.string.this_car), carSalesCustomerType);
                break;
            case R.id.iv_finish_white:
                // Finishing needs exactly two in each group. With two ordinary and one truck-sale,
                // the toast shows and the screen stays open. With two and two, both lists go back
                // under their incoming keys with RESULT_OK.
                if (CollectionUtils.isEmpty(ordinaryCustomers) || ordinaryCustomers.size() != 2 || CollectionUtils.isEmpty(carSalesCustomers) || carSalesCustomers.size() != 2) {
                    ToastUtils.showLong(R.string.need_select_two);
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("car_sales_customer", carSalesCustomers);
                    intent.putStringArrayListExtra("ordinary_customer", ordinaryCustomers);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Toggles one label in the list chosen by customerType and sets the view's icon to match.
     * Removing always succeeds, but adding needs fewer than two entries. Example: with
     * previous_sale and previous_qty chosen, tapping this_qty only shows a toast; tapping
     * previous_qty removes it, and then this_qty is accepted. A code other than the two handled
     * changes nothing.
     */
    private void toggleSelection(TextView textView, String status, EnterpriseUserSetting.Code customerType) {
        if (customerType == EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale) {
            // contains and remove compare by equals, so any string with the same text matches, and
            // remove drops only the first such entry.
            if (ordinaryCustomers.contains(status)) {
                ordinaryCustomers.remove(status);
                textView.setCompoundDrawables(uncheckedDrawable, null, null, null);
            } else {
                if (ordinaryCustomers.size() < 2) {
                    ordinaryCustomers.add(status);
                    textView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else {
                    ToastUtils.showLong(R.string.only_select_two);
                }
            }
        } else if (customerType == EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale) {
            if (carSalesCustomers.contains(status)) {
                carSalesCustomers.remove(status);
                textView.setCompoundDrawables(uncheckedDrawable, null, null, null);
            } else {
                if (carSalesCustomers.size() < 2) {
                    carSalesCustomers.add(status);
                    textView.setCompoundDrawables(checkedDrawable, null, null, null);
                } else {
                    ToastUtils.showLong(R.string.only_select_two);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The remaining lifecycle overrides only surround the superclass call with tracing hooks.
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
