/*
 * Shows one salesman's truck-sale daily summary for a chosen date range, with taps into detail
 * screens, a goods drawer and Bluetooth printing. onCreate picks the salesman, binds the views,
 * hosts the goods fragment in a locked right drawer and calls applyDateRange for today.
 * applyDateRange normalises the range, fills the filter array and calls loadData, whose callback
 * stores the report and hands it to showReport. onClick handles both the page's own rows and the
 * views of the date dialog, which registers this activity as their listener. Printing needs a
 * stored report and a Bluetooth link; onActivityResult completes the connection steps and then
 * retries print.
 */
package ue.ykx.other.carsalesdaily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.LoadTruckSaleReportAsyncTask;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadTruckSaleReportAsyncTaskResult;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.core.report.vo.TruckSaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.carsalesdaily.activity.CustomerInventoryActivity;
import ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.report.DayReceiptActivity;
import ue.ykx.report.DaySaleActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * 车销日报：业务员在一段时间内的车销开单、收款、预收、欠款、费用汇总，可查看明细、商品清单并打印。
 */
public class CarSalesDailyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows either a single date or "start至end", as chosen in applyDateRange.
     */
    private TextView dateView;
    private TextView todayShippedNumView;
    private TextView todayShippedMoneyView;
    private TextView returnedNumView;
    private TextView returnedMoneyView;
    private TextView discountNumView;
    private TextView discountMoneyView;
    private TextView prView;
    private TextView billingPrView;
    private TextView todayReceiptNumView;
    private TextView todayReceiptMoneyView;
    private TextView preReceiptNumView;
    private TextView preReceiptMoneyView;
    private TextView historyArrearsNumView;
    private TextView historyArrearsMoneyView;
    private TextView thisDeliveryOrderNumView;
    private TextView thisDeliveryOrderMoneyView;
    private TextView unfilledOrderNumView;
    private TextView unfilledOrderMoneyView;
    private TextView paidFeeNumView;
    private TextView paidFeeMoneyView;

    /**
     * These three exist only after showScreenDialog has run, and the tv_ok branch of onClick
     * depends on them.
     */
    private TextView startTimeView;
    private TextView endTimeView;
    private Dialog dialog;

    /**
     * Comes from the "saleman_id" intent extra for management logins, otherwise from the logged-in
     * user. It is passed to every query and detail screen.
     */
    private String salesmanId;
    /**
     * Formatted from the dates the caller gave, not the day-bounded dates. They are sent to detail
     * screens, used to prefill the dialog and printed.
     */
    private String beginDateStr;
    private String endDateStr;
    /**
     * Run from the first second to the last second of their days. They feed both the report
     * filters and dateFilters().
     */
    private Date beginDate;
    private Date endDate;
    /**
     * Built by applyDateRange and reused unchanged when the error view's retry calls loadData
     * again.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Holds the report from the last successful load, or null if that load returned none. print()
     * refuses to run while it is null.
     */
    private TruckSaleReportVo truckSaleReportVo;

    private DrawerLayout drawerLayout;
    private GoodsDataListFragment goodsDataListFragment;
    /**
     * Receives back-key presses while the goods drawer is open. Whatever calls
     * setBackPressListener registers it.
     */
    private BackPressListener backPressListener;
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_sales_daily);
        // 业务员看自己的日报；管理端看传入的业务员
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            salesmanId = getIntent().getStringExtra("saleman_id");
        } else {
            salesmanId = PrincipalUtils.getId(this);
        }
        setTitle(R.string.a16_car_sales_daily);
        showBackKey();
        // Must exist before the first loadData call at the end of onCreate, because the error path
        // uses it.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_main));
        // Views have to be bound before applyDateRange, which writes to dateView and to the report
        // views.
        findViews();
        initClick();

        drawerLayout = (DrawerLayout) findViewById(R.id.dl_visit_sales_daily);
        // Locked closed so the user cannot swipe it open. showGoodsList opens it in code only
        // after goods have loaded.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        goodsDataListFragment = new GoodsDataListFragment();
        // The commit is asynchronous. The fragment is first used later, in the showGoodsList
        // callback.
        getFragmentManager().beginTransaction().replace(R.id.fl_goods_data_list_fragment, goodsDataListFragment).commit();

        // The start and end are both set to now, so the first load covers just the current day.
        Date now = DateUtils.now();
        applyDateRange(now, now);
    }

    private void findViews() {
        dateView = (TextView) findViewById(R.id.txt_date);
        todayShippedNumView = (TextView) findViewById(R.id.txt_today_shipped_num);
        todayShippedMoneyView = (TextView) findViewById(R.id.txt_today_shipped_money);
        returnedNumView = (TextView) findViewById(R.id.txt_returned_num);
        returnedMoneyView = (TextView) findViewById(R.id.txt_returned_money);
        discountNumView = (TextView) findViewById(R.id.txt_discount_num);
        discountMoneyView = (TextView) findViewById(R.id.txt_discount_money);
        prView = (TextView) findViewById(R.id.txt_pr);
        billingPrView = (TextView) findViewById(R.id.txt_billing_pr);
        todayReceiptNumView = (TextView) findViewById(R.id.txt_today_rec_num);
        todayReceiptMoneyView = (TextView) findViewById(R.id.txt_today_rec_money);
        preReceiptNumView = (TextView) findViewById(R.id.txt_pre_receipt_num);
        preReceiptMoneyView = (TextView) findViewById(R.id.txt_pre_receipt_money);
        historyArrearsNumView = (TextView) findViewById(R.id.txt_history_arrears_num);
        historyArrearsMoneyView = (TextView) findViewById(R.id.txt_history_arrears_money);
        thisDeliveryOrderNumView = (TextView) findViewById(R.id.txt_this_delivery_order_num);
        thisDeliveryOrderMoneyView = (TextView) findViewById(R.id.txt_this_delivery_order_money);
        unfilledOrderNumView = (TextView) findViewById(R.id.txt_unfilled_order_num);
        unfilledOrderMoneyView = (TextView) findViewById(R.id.txt_unfilled_order_money);
        paidFeeNumView = (TextView) findViewById(R.id.tv_already_paid_cost_num);
        paidFeeMoneyView = (TextView) findViewById(R.id.txt_already_paid_cost_money);
    }

    private void initClick() {
        setViewClickListener(R.id.layout_today_shipped, this);
        setViewClickListener(R.id.layout_today_rec, this);
        setViewClickListener(R.id.layout_pre_receipt_money, this);
        setViewClickListener(R.id.layout_history_arrears, this);
        setViewClickListener(R.id.layout_this_delivery_order, this);
        setViewClickListener(R.id.layout_unfilled_order, this);
        setViewClickListener(R.id.ll_goods_info_list, this);
        setViewClickListener(R.id.ll_customer_inventory, this);
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.iv_print, this);
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * 设置查询时间范围并重新加载日报
     */
    private void applyDateRange(Date begin, Date end) {
        // Choosing the same day for both ends still gives a full-day window, from 00:00:00 to
        // 23:59:59 of that day.
        beginDate = DateUtils.getFirstSecondOfTheDay(begin);
        endDate = DateUtils.getLastSecondOfTheDay(end);
        beginDateStr = DateFormatUtils.format(begin);
        endDateStr = DateFormatUtils.format(end);
        // Matching strings show one date. Otherwise the two are joined by "至".
        dateView.setText(beginDateStr.equals(endDateStr) ? beginDateStr : beginDateStr + "至" + endDateStr);

        // These filters are static fields, so every user of LoadTruckSaleReportAsyncTask shares
        // them. Each call here overwrites their values, and the array holds references to those
        // same objects.
        LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter.setValue(salesmanId);
        LoadTruckSaleReportAsyncTask.startDateFieldFilter.setValue(beginDate.getTime());
        LoadTruckSaleReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadTruckSaleReportAsyncTask.isTruckSaleFieldFilter.setValue(true);
        fieldFilters = new FieldFilter[]{LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter,
                LoadTruckSaleReportAsyncTask.startDateFieldFilter, LoadTruckSaleReportAsyncTask.endDateFieldFilter,
                LoadTruckSaleReportAsyncTask.isTruckSaleFieldFilter};
        loadData();
    }

    private void loadData() {
        // Each path through the callback calls dismissLoading, so the spinner never stays up.
        showLoading();
        LoadTruckSaleReportAsyncTask task = new LoadTruckSaleReportAsyncTask(this, fieldFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadTruckSaleReportAsyncTaskResult>() {
            @Override
            public void action(LoadTruckSaleReportAsyncTaskResult result) {
                dismissLoading();
                // A null result is treated the same as a failed status.
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    loadErrorViewManager.hide();
                    truckSaleReportVo = result.getTruckSaleReportVo();
                    // If the call succeeds but has no report, the views keep the old figures,
                    // while truckSaleReportVo becomes null and print reports no data.
                    if (truckSaleReportVo != null) {
                        showReport(truckSaleReportVo);
                    }
                } else {
                    // handleMessage reports the error. The loadError callback puts up the error
                    // view, and its retry button calls loadData with the same fieldFilters.
                    AsyncTaskUtils.handleMessage(CarSalesDailyActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                        @Override
                        public void loadError(String errorMsg) {
                            loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData();
                                }
                            });
                        }
                    });
                }
            }
        });
        task.execute();
    }

    private void showReport(TruckSaleReportVo vo) {
        // formatCount adds the count-unit string after each formatted integer.
        todayShippedNumView.setText(formatCount(vo.getTodayOrderNum()));
        todayShippedMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getTodayOrderMoney()));
        returnedNumView.setText(formatCount(vo.getReturnNum()));
        returnedMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getReturnMoney()));
        discountNumView.setText(formatCount(vo.getAllowancesNum()));
        discountMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getAllowancesMoney()));
        // 开单率 = 开单客户数 / 拜访客户数 × 100
        BigDecimal visitNum = new BigDecimal(vo.getVisitCustomerNum() == null ? 0 : vo.getVisitCustomerNum());
        BigDecimal orderNum = new BigDecimal(vo.getOrderCustomerNum() == null ? 0 : vo.getOrderCustomerNum());
        // Example: 3 ordering customers out of 4 visited gives divide(3, 4) = 0.75, times 100 =
        // 75, followed by the percent string. When no customers were visited, 0 is shown and the
        // division is skipped.
        prView.setText(NumberFormatUtils.formatToDecimal(NumberUtils.isNotZero(visitNum)
                ? NumberUtils.divide(orderNum, visitNum).multiply(new BigDecimal(100)) : BigDecimal.ZERO) + getString(R.string.per_cent));
        // Shows the raw counts behind the rate, for example "3/4".
        billingPrView.setText(NumberFormatUtils.formatToInteger(orderNum) + "/" + NumberFormatUtils.formatToInteger(visitNum));
        todayReceiptNumView.setText(formatCount(vo.getTodayReceiptNum()));
        todayReceiptMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getTodayReceiptMoney()));
        preReceiptNumView.setText(formatCount(vo.getPreReceiptReceiptNum()));
        preReceiptMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getPreReceiptReceiptMoney()));
        historyArrearsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getHisDebtOrderMoney()));
        thisDeliveryOrderNumView.setText(formatCount(vo.getShipOrderNum()));
        thisDeliveryOrderMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getShipOrderMoney()));
        unfilledOrderNumView.setText(formatCount(vo.getUnShipOrderNum()));
        unfilledOrderMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getUnShipOrderMoney()));
        paidFeeNumView.setText(formatCount(vo.getFeeNum()));
        paidFeeMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFeeMoney()));
    }

    private String formatCount(Integer count) {
        return NumberFormatUtils.formatToInteger(count) + getString(R.string.pen);
    }

    @Override
    public void onClick(View v) {
        // Every click builds the same base bundle of date strings and salesman id, even for
        // branches that never start a screen.
        Bundle bundle = new Bundle();
        bundle.putString("begin_date", beginDateStr);
        bundle.putString("end_date", endDateStr);
        bundle.putString("saleman_id", salesmanId);
        switch (v.getId()) {
            case R.id.layout_today_shipped:
                // Several rows open DaySaleActivity, and the "tag" value tells that screen which
                // list to show. Only this row also sets is_truck_sale.
                bundle.putString("tag", "daily_billing");
                bundle.putBoolean("is_truck_sale", true);
                startActivity(DaySaleActivity.class, bundle);
                break;
            case R.id.layout_today_rec:
                bundle.putString("tag", "receipt_type");
                startActivity(DayReceiptActivity.class, bundle);
                break;
            case R.id.layout_pre_receipt_money:
                // This screen gets its tag as an int under the same key the other rows use for a
                // string.
                bundle.putInt("tag", 71);
                startActivity(PreReceiptListActivity.class, bundle);
                break;
            case R.id.layout_history_arrears:
                bundle.putString("tag", "debt_key");
                startActivity(DaySaleActivity.class, bundle);
                break;
            case R.id.layout_this_delivery_order:
                bundle.putString("tag", "this_delivery_order");
                startActivity(DaySaleActivity.class, bundle);
                break;
            case R.id.layout_unfilled_order:
                bundle.putString("tag", "unfilled_order");
                startActivity(DaySaleActivity.class, bundle);
                break;
            case R.id.ll_customer_inventory:
                bundle.putString("tag", "customer_inventory");
                startActivity(CustomerInventoryActivity.class, bundle);
                break;
            case R.id.ll_goods_info_list:
                showGoodsList();
                break;
            case R.id.iv_time_select:
                showScreenDialog();
                break;
            // These IDs belong to the date dialog. showScreenDialog makes this activity their
            // listener, and dateDialog writes the chosen date into the tapped view.
            case R.id.txt_start_time:
            case R.id.txt_end_time:
                DialogUtils.dateDialog(this, (TextView) v);
                break;
            case R.id.tv_ok:
                String start = ObjectUtils.toString(startTimeView.getText());
                String end = ObjectUtils.toString(endTimeView.getText());
                // The dates are compared as strings. This matches date order only for zero-padded
                // yyyy-MM-dd text, which the parse below also expects. If start is after end, a
                // toast appears and the dialog stays open.
                if (start.compareTo(end) > 0) {
                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                    break;
                }
                // If parsing fails, the trace is printed and the range is unchanged, but the
                // dialog still closes.
                try {
                    applyDateRange(DateUtils.parseDate(start, "yyyy-MM-dd"), DateUtils.parseDate(end, "yyyy-MM-dd"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                dialog.cancel();
                break;
            case R.id.iv_print:
                // With a live Bluetooth link, printing starts at once. Otherwise, if
                // PrintManager.isEnable returns true, the device picker opens and onActivityResult
                // continues. If it returns false, nothing more happens here.
                if (PrintManager.isBluetoothConnection()) {
                    print();
                } else if (PrintManager.isEnable(this)) {
                    startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
                }
                break;
        }
    }

    /**
     * 商品清单：加载车销商品后在右侧抽屉中显示
     */
    private void showGoodsList() {
        // This loading indicator is separate from the report load. Every path through the callback
        // dismisses it.
        showLoading();
        // The goods list uses dateFilters(), so it follows the current beginDate and endDate, not
        // the static report filters.
        LoadSaleGoodsListAsyncTask task = new LoadSaleGoodsListAsyncTask(this, 0, null, salesmanId,
                LoadSaleGoodsListAsyncTask.LISTTYPE_TRUCK_SALE, null, dateFilters(), null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleGoodsListAsyncTaskResult result) {
                dismissLoading();
                if (result == null || result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(CarSalesDailyActivity.this, result, Common.LOAD);
                    return;
                }
                List<SaleGoodsVo> goods = result.getSaleGoodsVos();
                // The fragment gets its own fresh filter array for any further queries it makes.
                goodsDataListFragment.setOtherParameter(salesmanId, dateFilters());
                // A null list becomes an empty one, so the fragment always gets a list, and it is
                // also given the drawer.
                goodsDataListFragment.setParameter(goods == null ? new ArrayList<SaleGoodsVo>() : goods, drawerLayout);
                // The drawer opens only after a successful load.
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        task.execute();
    }

    /**
     * A new array and new filters are built on each call, so callers do not share them. Start uses
     * ge and end uses le, both in epoch milliseconds.
     */
    private FieldFilter[] dateFilters() {
        return new FieldFilter[]{FieldFilter.ge("startDate", beginDate.getTime(), ""), FieldFilter.le("endDate", endDate.getTime(), "")};
    }

    private void showScreenDialog() {
        // Each call makes a new dialog and replaces the field, so tv_ok always cancels the dialog
        // on screen now.
        dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window is customised. The width, gravity and content set
        // below are applied after show().
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Clearing these flags lets the dialog window take focus and use the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is sized to 90% of the width stored in ScreenInfo.WIDTH.
        params.width = (int) (ScreenInfo.WIDTH * 0.9);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.item_screen_date);
        window.setBackgroundDrawableResource(R.drawable.frame);
        // The shared date-filter layout has an "all" option and an extra section, both hidden on
        // this screen.
        window.findViewById(R.id.tv_all).setVisibility(View.GONE);
        window.findViewById(R.id.layout_more).setVisibility(View.GONE);
        startTimeView = (TextView) window.findViewById(R.id.txt_start_time);
        endTimeView = (TextView) window.findViewById(R.id.txt_end_time);
        // The pickers start from the current range strings, which is also the format the tv_ok
        // branch parses.
        startTimeView.setText(beginDateStr);
        endTimeView.setText(endDateStr);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        window.findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    /**
     * 打印车销日报
     */
    private void print() {
        // Nothing can print until a load has succeeded with a report.
        if (truckSaleReportVo == null) {
            ToastUtils.showShort(R.string.no_data);
            return;
        }
        // The loader fetches the order, receipt, goods, gift and pre-receipt lists for the same
        // salesman and millisecond range. The callback then prints them with the stored report and
        // the logged-in user's name.
        new TruckSalePrintLoader(this, salesmanId, beginDate.getTime(), endDate.getTime()).load(new TruckSalePrintLoader.Callback() {
            @Override
            public void loaded(List<SaleTotalOrderVo> saleOrders, List<ReceiptTotalOrderVo> dueReceipts,
                               List<SaleGoodsVo> saleGoods, List<SaleGoodsVo> giftGoods, List<PreReceiptVo> preReceipts) {
                PrintManager.printOverdueFor(false, PrincipalUtils.getName(CarSalesDailyActivity.this), beginDateStr, endDateStr,
                        truckSaleReportVo, truckSaleReportVo.getInnerFeeMoney(), truckSaleReportVo.getHandOverPayAccounts(),
                        saleOrders, dueReceipts, saleGoods, giftGoods, preReceipts);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A device chosen in the picker is connected with a loading indicator, and on success
        // print() runs again. The null check on data protects the getExtras call.
        if (requestCode == PrintManager.REQUEST_CONNECT_DEVICE && resultCode == RESULT_OK && data != null) {
            String address = data.getExtras().getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
            showLoading(R.string.connecting_device);
            PrintManager.connect(address, new PrintManager.PrintCallback() {
                @Override
                public void callback(boolean isConnect) {
                    dismissLoading();
                    if (isConnect) {
                        // print() checks again for a report, since the data may have changed while
                        // connecting.
                        print();
                    }
                }
            });
        } else if (requestCode == PrintManager.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                startActivityForResult(BluetoothListActivity.class, PrintManager.REQUEST_CONNECT_DEVICE);
            } else {
                ToastUtils.showShort(R.string.bluetooth_open_failed);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 商品清单打开时，返回键先交给清单（关闭其筛选面板或抽屉）
        if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(Gravity.RIGHT) && backPressListener != null) {
            backPressListener.backPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // If the drawer is open, back closes only the drawer and does not leave the screen.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            super.onBackPressed();
        }
    }
}
