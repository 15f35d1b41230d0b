/*
 * Builds a menu of report rows for a boss-level user. It hides or shows each row from the user's
 * role permission codes and opens the matching report screen when a row is tapped. onCreateView
 * creates the salesman and customer pickers first, because three rows open a picker and start
 * their report only after a selection. It also starts a background settings load, and the goods
 * category level from that load is cached in shared preferences under the "user" file. The
 * lifecycle methods wrap each superclass call with NBS fragment session calls.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.SelectBrandsActivity;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * Acts as its own click listener. Every row registered in onCreateView routes to onClick, which
 * switches on the view id, so adding a row needs both a registration and a case.
 */
@NBSInstrumented
public class ReportBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener{

    public NBSTraceUnit _nbs_trace;
    /**
     * Customer picker built in onCreateView. Only the customer analysis row uses it.
     */
    private SelectCustomerManager customerSelectManager;
    /**
     * Salesman picker shared by the goods sale collect and staff analysis rows. It stays null
     * until onCreateView runs, which getIsShowScreenFragment checks for.
     */
    private SelectSalesmanManager salesmanSelectManager;
    /**
     * Latest goods category level text from the settings load. Only applySettings writes it, and
     * it may end up empty or null.
     */
    private String goodsCategoryLevel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end marker follows it, so the superclass
        // work falls between the two calls.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.ReportBossFragment", container);
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself; passing true would add it twice.
        View view = inflater.inflate(R.layout.fragment_boss_report, container, false);
        // Both pickers are rebuilt each time the view is created and are only shown later, from
        // onClick. Their boolean flags are passed through unchanged.
        this.salesmanSelectManager = new SelectSalesmanManager(getActivity(), false, true);
        this.customerSelectManager = new SelectCustomerManager(getActivity(), false);
        // Returns at once. The settings arrive later on the task callback, so nothing below in
        // this method depends on them.
        loadSettings();
        // Every id registered here needs a case in onClick. An id with no case falls through the
        // switch and the tap does nothing beyond the instrumentation calls.
        setViewClickListener(R.id.tr_overdue_accounts, view, this);
        setViewClickListener(R.id.tr_shipment_collect, view, this);
        setViewClickListener(R.id.tr_receivable_collect, view, this);
        setViewClickListener(R.id.tr_receipt_collect, view, this);
        setViewClickListener(R.id.tr_goods_sale_collect, view, this);
        setViewClickListener(R.id.tr_sale_category_statistics, view, this);
        setViewClickListener(R.id.tr_procurement_objectives, view, this);
        setViewClickListener(R.id.tr_brand_ranking, view, this);
        setViewClickListener(R.id.tr_sell_rank, view, this);
        setViewClickListener(R.id.tr_customer_rank, view, this);
        setViewClickListener(R.id.tr_counterman_rank, view, this);
        setViewClickListener(R.id.tr_fee_report, view, this);
        setViewClickListener(R.id.tr_customer_analysis, view, this);
        setViewClickListener(R.id.tr_staff_analysis, view, this);
        setViewClickListener(R.id.tr_category_analysis, view, this);
        setViewClickListener(R.id.tr_goods_analysis, view, this);
        setViewClickListener(R.id.tr_brand_analysis, view, this);
        setViewClickListener(R.id.tr_business_report, view, this);
        setViewClickListener(R.id.tr_in_out_stock_collect, view, this);
        setViewClickListener(R.id.tr_inentory_analysis, view, this);
        setViewClickListener(R.id.tr_sales_journal, view, this);
        setViewClickListener(R.id.tr_business_analysis_report, view, this);
        // Visibility is applied once, when the view is built. A later change to the permission
        // list is not reflected until onCreateView runs again. Listeners are set first, so a row
        // that is hidden still keeps its listener.
        updatePermissionVisibility(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.ReportBossFragment");
        return view;
    }


    /**
     * Loads the settings list in the background. The callback receives the task's result and, on
     * success, passes the settings map to applySettings.
     */
    private void loadSettings() {
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(this.getActivity());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                // Three outcomes. A null result shows a short toast built with the
                // loading_user_fail string. A non-success status is passed to
                // AsyncTaskUtils.handleMessage with the LOAD action. SUCCESS applies the settings
                // map.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        Map<Setting.Code, Setting> settings = result.getSettings();
                        applySettings(settings);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_user_fail));
                }
                // Runs on all three paths, failures included, so the inherited loading indicator
                // is dismissed whatever the outcome.
                dismissLoading();
            }
        });
        // The callback is set before execute, so the result of this run is delivered to it.
        task.execute();
    }

    /**
     * Walks every entry but acts only on goodsCategoryLevels; every other code matches no case and
     * is skipped. A null map changes nothing, and the field keeps its earlier value.
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        if(settings != null) {
            for (Map.Entry<Setting.Code, Setting> settingEntry : settings.entrySet()) {
                switch (settingEntry.getKey()) {
                    case goodsCategoryLevels:
                        // The field takes the value even when it is empty or null, but shared
                        // preferences are written only for a non-empty value. Example: after a
                        // stored level of "3", a server value of "" leaves goodsCategoryLevel
                        // empty while the preference still reads "3".
                        this.goodsCategoryLevel = settingEntry.getValue().getValue();
                        // The preference file "user" and the key goods_categoryLeves must match,
                        // letter for letter, wherever this value is read back.
                        if (StringUtils.isNotEmpty(this.goodsCategoryLevel))
                            SharedPreferencesUtils.putString(this.getActivity(), "user", "goods_categoryLeves", this.goodsCategoryLevel);
                        break;
                }
            }
        }
    }



    /**
     * Maps each of 21 permission codes to one report row. When the user's list holds a code, that
     * code's tr_ row, and its iv_ view where one exists, are set GONE; when it does not, they are
     * set VISIBLE. A null or empty list takes the final else branch and shows every row. For
     * example, a list holding only feeReport hides tr_fee_report and iv_fee_report and shows all
     * the others. tr_staff_analysis has no code here and keeps its layout visibility.
     */
    private void updatePermissionVisibility(View view){
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        if(roleAppPermissionList != null && roleAppPermissionList.size()>0)
        {
            // One flag per code, all false until the loop finds that code. A code listed twice
            // just sets its flag true again, so duplicates change nothing.
            boolean isManageReport = false;
            boolean isSalesReport = false;
            boolean isOverdueAccounts = false;
            boolean isFeeReport = false;
            boolean isCustomerAnalysis = false;
            boolean isCategoryAnalysis = false;
            boolean isStockAnalysis = false;
            boolean isBrandRank = false;
            boolean isSaleRank = false;
            boolean isCustomerRank = false;
            boolean isSalemanRank = false;
            boolean isPurchaseRate = false;
            boolean isSaleTotal = false;
            boolean isReceiptTotal = false;
            boolean isReceivableTotal = false;
            boolean isGoodsSaleTotal = false;
            boolean isGoodsCategorySale = false;
            boolean isinOutStockTotal = false;
            boolean isBrandAnalysis = false;
            boolean isGoodsAnalysis = false;
            boolean isMonthlyAnalyse = false;

            // Each permission is checked against all 21 codes rather than stopping at the first
            // match. A permission whose code is none of these sets no flag.
            for (RoleAppPermission roleAppPermission : roleAppPermissionList)
            {
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.manageReport))
                {
                    isManageReport = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.salesReport))
                {
                    isSalesReport = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.overdueAccounts))
                {
                    isOverdueAccounts = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.feeReport))
                {
                    isFeeReport = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.customerAnalysis))
                {
                    isCustomerAnalysis = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.categoryAnalysis))
                {
                    isCategoryAnalysis = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.stockAnalysis))
                {
                    isStockAnalysis = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.brandRank))
                {
                    isBrandRank = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.saleRank))
                {
                    isSaleRank = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.customerRank))
                {
                    isCustomerRank = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.salemanRank))
                {
                    isSalemanRank = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.purchaseRate))
                {
                    isPurchaseRate = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.saleTotal))
                {
                    isSaleTotal = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.receiptTotal))
                {
                    isReceiptTotal = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.receivableTotal))
                {
                    isReceivableTotal = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.goodsSaleTotal))
                {
                    isGoodsSaleTotal = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.goodsCategorySale))
                {
                    isGoodsCategorySale = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.inOutStockTotal))
                {
                    isinOutStockTotal = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.brandAnalysis))
                {
                    isBrandAnalysis = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.goodsAnalysis))
                {
                    isGoodsAnalysis = true;
                }
                if(roleAppPermission.getCode().equals(RoleAppPermission.Code.monthlyAnalyse))
                {
                    isMonthlyAnalyse = true;
                }
            }
            // The branches below set each row's state explicitly in both directions, so the result
            // never depends on the layout default. Some code names differ from their row ids:
            // manageReport drives tr_business_report, and monthlyAnalyse drives
            // tr_business_analysis_report.
            if(isManageReport)
            {
                view.findViewById(R.id.tr_business_report).setVisibility(View.GONE);
                view.findViewById(R.id.iv_business_report).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_business_report).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_business_report).setVisibility(View.VISIBLE);
            }

            if(isMonthlyAnalyse)
            {
                view.findViewById(R.id.tr_business_analysis_report).setVisibility(View.GONE);
                view.findViewById(R.id.iv_business_analysis_report).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_business_analysis_report).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_business_analysis_report).setVisibility(View.VISIBLE);
            }

            // salesReport drives the sales journal row.
            if(isSalesReport)
            {
                view.findViewById(R.id.tr_sales_journal).setVisibility(View.GONE);
                view.findViewById(R.id.iv_sales_journal).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_sales_journal).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_sales_journal).setVisibility(View.VISIBLE);
            }
            if(isOverdueAccounts)
            {
                view.findViewById(R.id.tr_overdue_accounts).setVisibility(View.GONE);
                view.findViewById(R.id.iv_overdue_accounts).setVisibility(View.GONE);
            }

            else
            {
                view.findViewById(R.id.tr_overdue_accounts).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_overdue_accounts).setVisibility(View.VISIBLE);
            }

            if(isFeeReport)
            {
                view.findViewById(R.id.tr_fee_report).setVisibility(View.GONE);
                view.findViewById(R.id.iv_fee_report).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_fee_report).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_fee_report).setVisibility(View.VISIBLE);
            }

            if(isCustomerAnalysis)
            {
                view.findViewById(R.id.tr_customer_analysis).setVisibility(View.GONE);
                view.findViewById(R.id.iv_customer_analysis).setVisibility(View.GONE);
            }

            else
            {
                view.findViewById(R.id.tr_customer_analysis).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_customer_analysis).setVisibility(View.VISIBLE);
            }

            if(isCategoryAnalysis)
            {
                view.findViewById(R.id.tr_category_analysis).setVisibility(View.GONE);
                view.findViewById(R.id.iv_category_analysis).setVisibility(View.GONE);
            }

            else
            {
                view.findViewById(R.id.tr_category_analysis).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_category_analysis).setVisibility(View.VISIBLE);
            }

            // stockAnalysis drives tr_inentory_analysis. Only the row is toggled, with no iv_
            // view, both here and in the fallback list.
            if(isStockAnalysis)
            {
                view.findViewById(R.id.tr_inentory_analysis).setVisibility(View.GONE);
            }

            else
            {
                view.findViewById(R.id.tr_inentory_analysis).setVisibility(View.VISIBLE);
            }

            if(isBrandRank)
            {
                view.findViewById(R.id.tr_brand_ranking).setVisibility(View.GONE);
                view.findViewById(R.id.iv_brand_ranking).setVisibility(View.GONE);
            }

            else
            {
                view.findViewById(R.id.tr_brand_ranking).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_brand_ranking).setVisibility(View.VISIBLE);
            }

            if(isSaleRank)
            {
                view.findViewById(R.id.tr_sell_rank).setVisibility(View.GONE);
                view.findViewById(R.id.iv_sell_rank).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_sell_rank).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_sell_rank).setVisibility(View.VISIBLE);
            }

            if(isCustomerRank)
            {
                view.findViewById(R.id.tr_customer_rank).setVisibility(View.GONE);
                view.findViewById(R.id.iv_customer_rank).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_customer_rank).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_customer_rank).setVisibility(View.VISIBLE);
            }

            // salemanRank drives tr_counterman_rank. As with inventory analysis, no iv_ view is
            // toggled for it.
            if(isSalemanRank)
            {
                view.findViewById(R.id.tr_counterman_rank).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_counterman_rank).setVisibility(View.VISIBLE);
            }

            // purchaseRate drives the procurement objectives row.
            if(isPurchaseRate)
            {
                view.findViewById(R.id.tr_procurement_objectives).setVisibility(View.GONE);
                view.findViewById(R.id.iv_procurement_objectives).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_procurement_objectives).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_procurement_objectives).setVisibility(View.VISIBLE);
            }

            // saleTotal drives the shipment collect row.
            if(isSaleTotal)
            {
                view.findViewById(R.id.tr_shipment_collect).setVisibility(View.GONE);
                view.findViewById(R.id.iv_shipment_collect).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_shipment_collect).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_shipment_collect).setVisibility(View.VISIBLE);
            }

            if(isReceiptTotal)
            {
                view.findViewById(R.id.tr_receipt_collect).setVisibility(View.GONE);
                view.findViewById(R.id.iv_receipt_collect).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_receipt_collect).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_receipt_collect).setVisibility(View.VISIBLE);
            }

            if(isReceivableTotal)
            {
                view.findViewById(R.id.tr_receivable_collect).setVisibility(View.GONE);
                view.findViewById(R.id.iv_receivable_collect).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_receivable_collect).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_receivable_collect).setVisibility(View.VISIBLE);
            }

            if(isGoodsSaleTotal)
            {
                view.findViewById(R.id.tr_goods_sale_collect).setVisibility(View.GONE);
                view.findViewById(R.id.iv_goods_sale_collect).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_goods_sale_collect).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_goods_sale_collect).setVisibility(View.VISIBLE);
            }

            // goodsCategorySale drives the sale category statistics row.
            if(isGoodsCategorySale)
            {
                view.findViewById(R.id.tr_sale_category_statistics).setVisibility(View.GONE);
                view.findViewById(R.id.iv_sale_category_statistics).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_sale_category_statistics).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_sale_category_statistics).setVisibility(View.VISIBLE);
            }

            // inOutStockTotal toggles only its row, with no iv_ view, here and in the fallback.
            if(isinOutStockTotal)
            {
                view.findViewById(R.id.tr_in_out_stock_collect).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_in_out_stock_collect).setVisibility(View.VISIBLE);
            }

            if(isBrandAnalysis)
            {
                view.findViewById(R.id.tr_brand_analysis).setVisibility(View.GONE);
                view.findViewById(R.id.iv_brand_analysis).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_brand_analysis).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_brand_analysis).setVisibility(View.VISIBLE);
            }

            if(isGoodsAnalysis)
            {
                view.findViewById(R.id.tr_goods_analysis).setVisibility(View.GONE);
                view.findViewById(R.id.iv_goods_analysis).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.tr_goods_analysis).setVisibility(View.VISIBLE);
                view.findViewById(R.id.iv_goods_analysis).setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Fallback for a null or empty permission list. It shows the same 21 rows the branch
            // above can hide, each with the same iv_ views, so no role data means full access to
            // these rows.
            view.findViewById(R.id.tr_business_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_business_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_sales_journal).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_sales_journal).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_overdue_accounts).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_overdue_accounts).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_fee_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_fee_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_customer_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_customer_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_category_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_category_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_inentory_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_brand_ranking).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_brand_ranking).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_sell_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_sell_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_customer_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_customer_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_counterman_rank).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_procurement_objectives).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_procurement_objectives).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_shipment_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_shipment_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_receipt_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_receipt_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_receivable_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_receivable_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_goods_sale_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_goods_sale_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_sale_category_statistics).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_sale_category_statistics).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_in_out_stock_collect).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_brand_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_brand_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_goods_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_goods_analysis).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tr_business_analysis_report).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_business_analysis_report).setVisibility(View.VISIBLE);
        }
    }



    /**
     * Dispatches on the clicked view id. Most rows start their report at once. Goods sale collect,
     * customer analysis and staff analysis first open a picker and start their report only from
     * its callback, after a non-null selection. The instrumentation enter and exit calls bracket
     * the whole switch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Shared bundle for rows that pass one without extras, such as shipment, receivable and
        // procurement. Rows that need extras either fill this bundle or build their own.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tr_overdue_accounts:// 逾期账款
                bundle = new Bundle();
                // load_type "salesman" is the only extra the overdue accounts screen gets from
                // this row.
                bundle.putString("load_type", "salesman");
                startActivity(OverdueAccountsActivity.class, bundle);
                break;
            case R.id.tr_shipment_collect:// 销售汇总
                startActivity(SaleCollectActivity.class, bundle);
                break;
            case R.id.tr_receivable_collect:// 应收汇总
                startActivity(ReceivableCollectReportActivity.class, bundle);
                break;
            case R.id.tr_receipt_collect:// 收款汇总
                startActivity(ReceiptCollectReportActivity.class);
                break;
            case R.id.tr_goods_sale_collect:// 商品销售汇总
                // The report starts only after a salesman is chosen. With a null selection the
                // callback starts nothing but still returns true. This row is the only one
                // launched with startActivityForResult.
                salesmanSelectManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                    @Override
                    public boolean callback(EnterpriseUserVo salesman) {
                        if (salesman != null) {
                            Bundle bundle = new Bundle();
                            // These key names differ from the staff analysis row's mSalemanId and
                            // mSalemanName, though both pairs carry the chosen salesman's id and
                            // name.
                            bundle.putString("saleman_id", salesman.getId());
                            bundle.putString("saleman_name", salesman.getName());
                            startActivityForResult(GoodsSaleCollectActivity.class, bundle);
                        }
                        return true;
                    }
                });
                break;
            case R.id.tr_sale_category_statistics:// 销售分类统计
                startActivity(SaleCategoryStatisticsActivity.class);
                break;
            case R.id.tr_procurement_objectives://采购进度
                startActivity(ProcurementObjectivesActivity.class, bundle);
                break;
            case R.id.tr_brand_ranking://品牌排行
                // All four ranking rows open the same RankingActivity. They tell it which ranking
                // to show through a string resource id under rank_type; for example, the sales row
                // passes R.string.sell_rank.
                bundle.putInt("rank_type", R.string.brand_ranking);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.tr_sell_rank://销售额排行
                bundle.putInt("rank_type", R.string.sell_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.tr_customer_rank://客户额排行
                bundle.putInt("rank_type", R.string.customer_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.tr_counterman_rank://业务员额排行
                bundle.putInt("rank_type", R.string.counterman_rank);
                startActivity(RankingActivity.class, bundle);
                break;
            case R.id.tr_fee_report://费用
                startActivity(FeeReportActivity.class);
                break;
            case R.id.tr_customer_analysis://客户分析
                // The customer picker works the same way as the salesman one:
                // CustomerAnalysisActivity starts only for a non-null customer, with its id and
                // name under CUSTOMER_ID and CUSTOMER_NAME. The null and 130 arguments are passed
                // to show as they are.
                this.customerSelectManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if(customer != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("CUSTOMER_ID", customer.getId());
                            bundle.putString("CUSTOMER_NAME", customer.getName());
                            startActivity(CustomerAnalysisActivity.class,bundle);
                        }
                        return true;
                    }
                }, null, 130);
                break;
            case R.id.tr_staff_analysis://员工分析
                // Reuses the salesman picker from the goods sale collect row. Each show call
                // passes a new callback, so the target screen depends on which row opened the
                // picker.
                this.salesmanSelectManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                    @Override
                    public boolean callback(EnterpriseUserVo salesman) {
                        if(salesman != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("mSalemanId", salesman.getId());
                            bundle.putString("mSalemanName", salesman.getName());
                            startActivity(StaffAnalysisActivity.class,bundle);
                        }
                        return true;
                    }
                });
                break;
            case R.id.tr_category_analysis://分类分析
                bundle = new Bundle();
                // Category analysis and goods analysis open the same activity. The two rows differ
                // only in which key the bundle holds, category_analysis or goods_analysis, and
                // each key holds its own name as its value.
                bundle.putSerializable("category_analysis", "category_analysis");
                startActivity(CategoryAnalysisClassificationReportActivity.class, bundle);
                break;
            case R.id.tr_goods_analysis://商品分析
                bundle = new Bundle();
                bundle.putSerializable("goods_analysis", "goods_analysis");
                startActivity(CategoryAnalysisClassificationReportActivity.class, bundle);
                break;
            case R.id.tr_brand_analysis://品牌分析
                // Brand analysis first opens a brand selection screen, with no extras, instead of
                // a report screen.
                startActivity(SelectBrandsActivity.class);
                break;
            case R.id.tr_business_report://经营报表
                startActivity(BusinessReportActivity.class);
                break;
            case R.id.tr_in_out_stock_collect://出入库汇总表
                startActivity(InOutStockTotalCollectReportActivity.class);
                break;
            case R.id.tr_inentory_analysis://库存分析
                startActivity(QtyReportActivity.class);
                break;
            case R.id.tr_sales_journal://销售流水
                startActivity(SalesJournalActivity.class);
                break;
            case R.id.tr_business_analysis_report://经营月报
                startActivity(BusinessAnalysisReportActivity.class);
        }
        // Runs after every case, including ids that match no case, so each enter call is paired
        // with an exit call.
        NBSActionInstrumentation.onClickEventExit();
    }

    //判断销售员筛选界面是否显示
    public boolean getIsShowScreenFragment() {
        // The manager is null until onCreateView builds it, so a call made before the view exists
        // returns false instead of failing.
        if (salesmanSelectManager == null)
            return false;


        // Fragment.isVisible is true only while the picker fragment is added, not hidden, and its
        // view is attached and visible. Any other state answers false.
        SelectSalesmanFragment test=salesmanSelectManager.getFragment(SelectSalesmanFragment.class);
        if (test.isVisible()){
            return  true;
        }else {
            return  false;
        }
    }

    
    @Override
    public void onPause() {
        // The pause is reported with the fragment's current visibility, read before super.onPause
        // runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end markers surround super.onResume, so the superclass resume work falls
        // between them.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.ReportBossFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.ReportBossFragment");
    }

    @Override
    public void onStart() {
        // Same bracketing for start: the session-start call comes before super.onStart and the end
        // marker after it.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.ReportBossFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.ReportBossFragment");
    }
}
