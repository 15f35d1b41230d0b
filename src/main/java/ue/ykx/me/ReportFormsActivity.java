/*
 * Shows the list of statistics report entries, decides which of them are visible, and opens the
 * matching report screen when one is tapped. onCreate loads the role app permission list, then
 * initView wires the clicks and applies the login-type, default-warehouse and role rules, and
 * initEvent hides one or two entries for each permission code in the list. onResume runs after
 * onCreate and again on each return to the screen. It first makes every permission-controlled
 * entry visible, then reapplies the same rules and the permission hides, so a change in the stored
 * permissions takes effect without recreating the screen. onClick either starts a report directly,
 * passes a bundle of parameters, or first asks for a customer through customerSelector.
 */
package ue.ykx.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.carsalesdaily.VisitSalesDailyActivity;
import ue.ykx.report.CustomerAnalysisActivity;
import ue.ykx.report.GoodsSaleCollectActivity;
import ue.ykx.report.InOutStockTotalCollectReportActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.RankingActivity;
import ue.ykx.report.ReceiptCollectReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCategoryStatisticsActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.report.ThisCarInvoicingActivity;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;

/**
 * 统计报表
 */
@NBSInstrumented
public class ReportFormsActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Decor view of the window, used as the search root for every setViewVisibity call; it must be
     * set before initEvent or onResume use it.
     */
    private View rootView;
    /**
     * Permission entries whose codes each hide a report entry. After initData it may be null;
     * after onResume it is never null, because onResume replaces null with an empty list before
     * storing it.
     */
    private List<RoleAppPermission> rolePermissions;
    /**
     * Read from the "user" preferences under "temporary_delivery_warehouse", with "" as the
     * default. Together with the last warehouse it decides whether the this-car report may open.
     */
    private String temporaryDeliveryWarehouse;

    /**
     * Customer picker shown before the goods-sale and customer-analysis reports; it is created in
     * initView and only read in onClick.
     */
    private SelectCustomerManager customerSelector;

    /**
     * The order of steps matters: the content view must be set before getDecorView and
     * findViewById are used, and initData must run before initEvent, which walks the list that
     * initData loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace reporting starts before super.onCreate so that the whole creation is timed, and it
        // ends after initEvent.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_forms);

        // The decor view contains the inflated layout, so ids from activity_report_forms can be
        // found under it.
        rootView = getWindow().getDecorView();

        initData();
        initView();
        initEvent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Loads the permission list as it is at creation time. onResume reloads it, so this copy is
     * replaced on the first resume.
     */
    private void initData() {
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
    }

    /**
     * Applies the visibility rules that do not depend on permissions. They run in a fixed order,
     * and a later rule can undo an earlier one.
     */
    private void initView() {
        setTitle(R.string.statistics_report);
        showBackKey();
        // Clicks are wired before any entry is hidden; a hidden entry keeps its listener, so it
        // works again once a later pass shows it.
        initClick();
        // The false flag is passed through to SelectCustomerManager unchanged; its meaning lies in
        // that class.
        customerSelector = new SelectCustomerManager(this,false);

        // A customerApp login hides the receipt summary, the customer ranking and the this-car
        // report.
        if (PrincipalUtils.isLoginAuthorizationIn(ReportFormsActivity.this,
                LoginAuthorization.customerApp)) {
            findViewById(R.id.layout_receipt_collect).setVisibility(View.GONE);
            findViewById(R.id.layout_customer_rank).setVisibility(View.GONE);
            findViewById(R.id.layout_this_car_invoicing).setVisibility(View.GONE);
        }

        /**有默认仓库查看默认仓库的库存*/
        if (!StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(this))) {
            findViewById(R.id.layout_this_car_invoicing).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_visit_sales_daily).setVisibility(View.GONE);
            findViewById(R.id.iv_visit_sales_daily).setVisibility(View.GONE);
        }

        // Only a last role equal to director sees the salesman ranking. A null role or any other
        // role hides it, and a salemanRank permission can still hide it for a director afterwards.
        if (PrincipalUtils.getLastRole(ReportFormsActivity.this) != null &&
                EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(ReportFormsActivity.this))) {
            findViewById(R.id.tr_counterman_rank).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_counterman_rank).setVisibility(View.GONE);
        }
        // Read once per creation; a preference written later is not seen until the screen is
        // created again.
        temporaryDeliveryWarehouse = SharedPreferencesUtils.getString(ReportFormsActivity.this,
                "user", "temporary_delivery_warehouse", "");
    }

    /**
     * Hides the entry for each permission code found. A null or empty list hides nothing.
     * Duplicate codes hide the same view again with no other effect, and codes without a case are
     * ignored. This pass runs after initView, so a permission always wins over the rules there.
     */
    private void initEvent() {
        if (rolePermissions != null && rolePermissions.size() > 0) {
            for (RoleAppPermission rolePermission : rolePermissions) {
                switch (rolePermission.getCode()) {
                    case overdueAccounts:
                        //逾期
                        setViewVisibity(R.id.layout_overdue_receivable, rootView, View.GONE);
                        break;
                    case customerAnalysis:
                        //客户分析
                        setViewVisibity(R.id.layout_customer_analysis, rootView, View.GONE);
                        break;
                    case saleTotal:
                        //出货汇总
                        setViewVisibity(R.id.layout_shipment_collect, rootView, View.GONE);
                        break;
                    case receiptTotal:
                        //收款单
                        setViewVisibity(R.id.layout_receipt_collect, rootView, View.GONE);
                        break;
                    case receivableTotal:
                        //应收
                        setViewVisibity(R.id.layout_receivable_collect, rootView, View.GONE);
                        break;
                    case goodsSaleTotal:
                        //商品销售统计
                        setViewVisibity(R.id.layout_goods_sale_collect, rootView, View.GONE);
                        break;
                    case goodsCategorySale:
                        //商品类别销售统计
                        setViewVisibity(R.id.layout_sale_category_statistics, rootView, View.GONE);
                        break;
                    case customerRank:
                        //客户排行
                        setViewVisibity(R.id.layout_customer_rank, rootView, View.GONE);
                        break;
                    case brandRank:
                        //品牌排行
                        setViewVisibity(R.id.tr_brand_ranking, rootView, View.GONE);
                        break;
                    case saleRank:
                        //商品排行
                        setViewVisibity(R.id.tr_sell_rank, rootView, View.GONE);
                        break;
                    case salemanRank:
                        //业务员排行
                        setViewVisibity(R.id.tr_counterman_rank, rootView, View.GONE);
                        break;
                    case carInoutStock:
                        //本车进销存
                        setViewVisibity(R.id.layout_this_car_invoicing, rootView, View.GONE);
                        break;
                    // truckSale is the only code that hides two entries: the car-sales daily
                    // report and the visit daily report.
                    case truckSale:
                        //车销日报对账单
                        setViewVisibity(R.id.layout_car_sales_daily, rootView, View.GONE);
                        setViewVisibity(R.id.layout_visit_sales_daily, rootView, View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Registers this activity as the listener for all fifteen report entries. Each id here has a
     * matching case in onClick. The warehouse in/out statistics entry is not touched by any
     * permission or rule in this class, so it stays as the layout defines it.
     */
    private void initClick() {
        //出货汇总
        setViewClickListener(R.id.layout_shipment_collect, this);
        //应收汇总
        setViewClickListener(R.id.layout_receivable_collect, this);
        //收款汇总
        setViewClickListener(R.id.layout_receipt_collect, this);
        //商品销售统计
        setViewClickListener(R.id.layout_goods_sale_collect, this);
        // 商品类别销售统计
        setViewClickListener(R.id.layout_sale_category_statistics, this);
        //客户分析
        setViewClickListener(R.id.layout_customer_analysis, this);
        //客户排行
        setViewClickListener(R.id.layout_customer_rank, this);
        //商品排行
        setViewClickListener(R.id.tr_sell_rank, this);
        //业务员排行
        setViewClickListener(R.id.tr_counterman_rank, this);
        //本车进销存
        setViewClickListener(R.id.layout_this_car_invoicing, this);
        //仓库出入库统计
        setViewClickListener(R.id.layout_in_out_stock_collect, this);
        //逾期应收
        setViewClickListener(R.id.layout_overdue_receivable, this);
        //车销日报对账单
        setViewClickListener(R.id.layout_car_sales_daily, this);
        //拜访日报统计
        setViewClickListener(R.id.layout_visit_sales_daily, this);
        // 品牌排行
        setViewClickListener(R.id.tr_brand_ranking, this);
    }

    /**
     * One bundle is created per click and is filled only by the branches that need parameters. The
     * four ranking entries all open RankingActivity and differ only in the string resource id
     * stored under "rank_type".
     */
    @Override
    public void onClick(View v) {
        // Instrumentation wraps the whole switch; the matching exit call comes after the switch,
        // so every branch, including the ones that only open a picker, is bracketed.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.layout_shipment_collect:
                //出货汇总
                startActivity(SaleCollectActivity.class);
                break;
            case R.id.layout_receivable_collect:
                //应收汇总
                startActivity(ReceivableCollectReportActivity.class);
                break;
            case R.id.layout_receipt_collect:
                //收款汇总
                startActivity(ReceiptCollectReportActivity.class);
                break;
            case R.id.layout_goods_sale_collect:
                //商品销售统计
                customerSelector.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("customer_name", customer.getName());
                            startActivityForResult(GoodsSaleCollectActivity.class, bundle);
                        }
                        return true;
                    }
                }, 89);

                break;
            case R.id.layout_sale_category_statistics:
                // 商品类别销售统计
                startActivity(SaleCategoryStatisticsActivity.class);
                break;
            case R.id.layout_customer_analysis:
                //客户分析
                customerSelector.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("CUSTOMER_ID", customer.getId());
                            bundle.putString("CUSTOMER_NAME", customer.getName());
                            startActivity(CustomerAnalysisActivity.class, bundle);
                        }
                        return true;
                    }
                }, null, 130);

                break;
            case R.id.layout_customer_rank:
                //客户排行
                bundle.putInt("rank_type", R.string.customer_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.tr_sell_rank:
                //商品排行
                bundle.putInt("rank_type", R.string.sell_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.tr_counterman_rank:
                //业务员排行
                bundle.putInt("rank_type", R.string.counterman_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.layout_this_car_invoicing:
                //本车进销存
                if (!StringUtils.isNotEmpty(temporaryDeliveryWarehouse)
                        && !StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    ToastUtils.showShort(R.string.toast_selector_my_warehouse);
                } else {
                    bundle.putString("saleman_id", PrincipalUtils.getId(ReportFormsActivity.this));
                    startActivity(ThisCarInvoicingActivity.class, bundle);
                }
                break;
            case R.id.layout_in_out_stock_collect:
                //仓库出入库统计
                startActivity(InOutStockTotalCollectReportActivity.class);
                break;
            case R.id.layout_overdue_receivable:
                //逾期应收
                bundle = new Bundle();
                if (PrincipalUtils.getLastRole(ReportFormsActivity.this) != null && PrincipalUtils.getLastRole(ReportFormsActivity.this).equals(EnterpriseUser.Role.director)) {
                    bundle.putString("load_type", "salesman");
                } else {
                    bundle.putString("load_type", "customer");
                }

                startActivityForResult(OverdueAccountsActivity.class, bundle, 70);
                break;
            case R.id.layout_car_sales_daily:
                //车销日报
                startActivity(CarSalesDailyActivity.class);
                break;
            case R.id.layout_visit_sales_daily:
                //拜访日报统计
                startActivity(VisitSalesDailyActivity.class);
                break;
            case R.id.tr_brand_ranking:
                //品牌排行
                bundle.putInt("rank_type", R.string.brand_ranking);
                startActivity(RankingActivity.class, bundle);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Runs each time the screen is shown, including right after onCreate, and redoes all
     * visibility work so that it matches the current permissions and settings.
     */
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // This local list hides the field until the last step, so the field keeps its old value
        // while the views are being updated.
        List<RoleAppPermission> rolePermissions = PrincipalUtils.getRoleAppPermissionList();

        // With no permissions, nothing is hidden by a permission, but the reset and rules below
        // still run.
        if (rolePermissions == null) {
            rolePermissions = Collections.emptyList();
        }

        // Reset first: every entry a permission can hide is made visible again, so a permission
        // that has since been removed stops hiding its entry.
        setViewVisibity(R.id.layout_overdue_receivable, rootView, View.VISIBLE);
        setViewVisibity(R.id.layout_car_sales_daily, rootView, View.VISIBLE);
        setViewVisibity(R.id.layout_visit_sales_daily, rootView, View.VISIBLE);
        setViewVisibity(R.id.layout_customer_analysis, rootView, View.VISIBLE);
        //出货汇总
        setViewVisibity(R.id.layout_shipment_collect, rootView, View.VISIBLE);
        //收款汇总
        setViewVisibity(R.id.layout_receipt_collect, rootView, View.VISIBLE);
        //应收汇总
        setViewVisibity(R.id.layout_receivable_collect, rootView, View.VISIBLE);
        //商品销售统计
        setViewVisibity(R.id.layout_goods_sale_collect, rootView, View.VISIBLE);
        //商品销售类别统计
        setViewVisibity(R.id.layout_sale_category_statistics, rootView, View.VISIBLE);
        //客户排行
        setViewVisibity(R.id.layout_customer_rank, rootView, View.VISIBLE);
        // 品牌排行
        setViewVisibity(R.id.tr_brand_ranking, rootView, View.VISIBLE);
        //商品排行
        setViewVisibity(R.id.tr_sell_rank, rootView, View.VISIBLE);
        //业务员排行
        setViewVisibity(R.id.tr_counterman_rank, rootView, View.VISIBLE);
        //本车进销存
        setViewVisibity(R.id.layout_this_car_invoicing, rootView, View.VISIBLE);

        // The non-permission rules repeat those in initView, in the same order and placed after
        // the reset and before the permission loop. Keeping this order makes the permission hides
        // win over these rules.
        if (PrincipalUtils.isLoginAuthorizationIn(ReportFormsActivity.this,
                LoginAuthorization.customerApp)) {
            findViewById(R.id.layout_receipt_collect).setVisibility(View.GONE);
            findViewById(R.id.layout_customer_rank).setVisibility(View.GONE);
            findViewById(R.id.layout_this_car_invoicing).setVisibility(View.GONE);
        }

        /**有默认仓库查看默认仓库的库存*/
        if (!StringUtils.isEmpty(PrincipalUtils.getLastWarehouse(this))) {
            findViewById(R.id.layout_this_car_invoicing).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_visit_sales_daily).setVisibility(View.GONE);
            findViewById(R.id.iv_visit_sales_daily).setVisibility(View.GONE);
        }

        // getLastRole is read again on each resume, so a role change made while the screen was in
        // the background is reflected here.
        if (PrincipalUtils.getLastRole(ReportFormsActivity.this) != null &&
                EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(ReportFormsActivity.this))) {
            findViewById(R.id.tr_counterman_rank).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_counterman_rank).setVisibility(View.GONE);
        }

        // Uses the same code-to-entry mapping as initEvent, with brandRank listed last. Each case
        // only hides a view, so the order of the cases and the order of the list do not change the
        // result.
        for (RoleAppPermission rolePermission : rolePermissions) {
            switch (rolePermission.getCode()) {
                case overdueAccounts:
                    //逾期
                    setViewVisibity(R.id.layout_overdue_receivable, rootView, View.GONE);
                    break;
                case customerAnalysis:
                    //客户分析
                    setViewVisibity(R.id.layout_customer_analysis, rootView, View.GONE);
                    break;
                case saleTotal:
                    //出货汇总
                    setViewVisibity(R.id.layout_shipment_collect, rootView, View.GONE);
                    break;
                case receiptTotal:
                    //收款单
                    setViewVisibity(R.id.layout_receipt_collect, rootView, View.GONE);
                    break;
                case receivableTotal:
                    //应收
                    setViewVisibity(R.id.layout_receivable_collect, rootView, View.GONE);
                    break;
                case goodsSaleTotal:
                    //商品销售统计
                    setViewVisibity(R.id.layout_goods_sale_collect, rootView, View.GONE);
                    break;
                case goodsCategorySale:
                    //商品类别销售统计
                    setViewVisibity(R.id.layout_sale_category_statistics, rootView,View.GONE);
                    break;
                case customerRank:
                    //客户排行
                    setViewVisibity(R.id.layout_customer_rank, rootView, View.GONE);
                    break;
                case saleRank:
                    //商品排行
                    setViewVisibity(R.id.tr_sell_rank, rootView, View.GONE);
                    break;
                case salemanRank:
                    //业务员排行
                    setViewVisibity(R.id.tr_counterman_rank, rootView, View.GONE);
                    break;
                case carInoutStock:
                    //本车进销存
                    setViewVisibity(R.id.layout_this_car_invoicing, rootView, View.GONE);
                    break;
                case truckSale:
                    //车销日报对账单
                    setViewVisibity(R.id.layout_car_sales_daily, rootView, View.GONE);
                    setViewVisibity(R.id.layout_visit_sales_daily, rootView, View.GONE);
                    break;
                case brandRank:
                    setViewVisibity(R.id.tr_brand_ranking,rootView,View.GONE);
                    break;
            }
        }

        // Stored after the list has been applied. A null list is stored as an empty one.
        this.rolePermissions = rolePermissions;
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Reports the key code to instrumentation, then defers entirely to the base class, so key
     * handling is unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restart is timed by a begin and end call placed around super.onRestart.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * The start is reported to the application state monitor before super.onStart, and
     * instrumentation is closed after it.
     */
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * The stop is reported before super.onStop, which pairs with the start report in onStart.
     */
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
