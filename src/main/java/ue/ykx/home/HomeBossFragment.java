/*
 * Builds the owner's home screen: a grid of today's and this month's sales, receipt, stock, fund
 * and target figures, a notice ticker, a horizontal row of analysis shortcuts, and a
 * password-reset prompt when the account is flagged. onCreateView wires the views, fills them once
 * from an empty ReportVo, then starts separate asynchronous loads for the report, the notice list
 * and the security check. Each report load ends in refreshView, which writes every figure and then
 * walks the role permission list, hiding figures and clearing the boolean flags that onClick and
 * initFunctionList read. Tapping a figure opens its report screen only if its flag is still true;
 * otherwise a toast names the missing right. Results from those screens, a pull to refresh and the
 * error view's retry all come back to loadingData.
 */
package ue.ykx.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadDeleteNoticeAsyncTask;
import ue.core.bas.asynctask.LoadNoticeExistListAsyncTask;
import ue.core.bas.asynctask.LoadNoticeListAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeExistListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadNoticeListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Notice;
import ue.core.bas.entity.NoticeExist;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadReportAsyncTask;
import ue.core.report.asynctask.result.LoadReportAsyncTaskResult;
import ue.core.report.vo.ReportVo;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RedPacketActivity;
import ue.ykx.RegisterActivity;
import ue.ykx.adapter.HomeBossAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.message.MessagesActivity;
import ue.ykx.other.goods.CommodityStocksActivity;
import ue.ykx.report.BillingRateActivity;
import ue.ykx.report.BusinessReportActivity;
import ue.ykx.report.CategoryAnalysisClassificationReportActivity;
import ue.ykx.report.CompleteMonthlyActivity;
import ue.ykx.report.CustomerAnalysisActivity;
import ue.ykx.report.FeeReportActivity;
import ue.ykx.report.MonthFinishAndConcurrentComparisonReportActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.ProcurementObjectivesActivity;
import ue.ykx.report.ReceiptReportActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.ReturnedReportActivity;
import ue.ykx.report.SaleReportActivity;
import ue.ykx.report.SalesJournalActivity;
import ue.ykx.report.StaffAnalysisActivity;
import ue.ykx.report.SumOfMoneyReportActivity;
import ue.ykx.report.TodayPurchaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.HomeBoss;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectBrandsActivity;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.ViewPagerTextUtils;

/**
 * 老板首页
 */
@NBSInstrumented
public class HomeBossFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Permission codes read from PrincipalUtils. Each code found here denies one area: refreshView
     * and onHiddenChanged hide the matching figures and set the matching flag to false. It is read
     * again whenever the fragment is shown.
     */
    private List<RoleAppPermission> rolePermissions;
    /**
     * Shows the load error message with a retry button over refreshLayout. It hides again after a
     * successful report load or a non-empty notice load.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private SelectCustomerManager customerManager;
    private SelectSalesmanManager salesmanManager;
    private PullToRefreshScrollView refreshLayout;

    private View rootView;
    /**
     * These four flags start true, are set to false by refreshView or onHiddenChanged when the
     * matching code is present, and are the only flags set back to true, at the top of
     * onHiddenChanged.
     */
    private boolean receivableVisible = true;
    private boolean overdueVisible = true;
    private boolean currentMoneyEnabled = true;
    private boolean feeVisible = true;
    private boolean manageReportEnabled = true;

    private TextSwitcher noticeSwitcher;
    /**
     * Replaced wholesale by each successful notice load. initNoticeSwitcher turns it into text
     * lines.
     */
    private List<Notice> notices = new ArrayList<>();
    /**
     * Ticker lines built from notices. Entries are only appended here, and the whole list is
     * handed to ViewPagerTextUtils.
     */
    private List<String> list = new ArrayList<>();

    /**
     * 今日订单-笔数
     */
    private TextView todayShippedNumView;

    /**
     * 今日订单-金额
     */
    private TextView todayShippedMoneyView;

    /**
     * 今日出货-笔数
     */
    private TextView yesterdayShippedNumView;

    /**
     * 今日出货-金额
     */
    private TextView yesterdayShippedMoneyView;

    /**
     * 今日收款-笔数
     */
    private TextView todayRecNumView;

    /**
     * 今日收款-金额
     */
    private TextView todayRecMoneyView;

    /**
     * "工作回放"的订货率或"今日采购"的笔数
     */
    private TextView prView;

    /**
     * "工作回放"的订货家数/拜访家数或"今日采购"的金额
     */
    private TextView billingPrView;

    /**
     * "线路回放"、"今日采购"
     */
    private TextView routesOrPurchaseView;

    /**
     * 逾期应收
     */
    private TextView overdueReceivableMoneyView;

    /**
     * 应收欠款
     */
    private TextView nowArrearsMoneyView;

    /**
     * 当前库存
     */
    private TextView thisQtyMoneyView;

    /**
     * 当前资金
     */
    private TextView nowSumOfMoneyView;

    /**
     * 月度完成(%)
     */
    private TextView montyPrView;

    /**
     * 月度完成(目标)
     */
    private TextView montyObjectiveMoneyView;

    /**
     * 本月订单笔数
     */
    private TextView monthShippedNumView;

    /**
     * 本月销售
     */
    private TextView monthShippedMoneyView;

    /**
     * 本月收款
     */
    private TextView monthRecNumView;

    /**
     * 本月收款
     */
    private TextView monthRecMoneyView;

    /**
     * 本月费用
     */
    private TextView feeMoneyView;

    /**
     * 本月利润
     */
    private TextView purityProfitsMoneyView;

    /**
     * 本月退货笔数
     */
    private TextView monthReturnedNumView;
    /**
     * 本月退货
     */
    private TextView monthReturnedMoneyView;
    /**
     * 同期出货率
     */
    private TextView periodShipmentRateView;

    /**
     * 上年同期金额
     */
    private TextView lastYearView;

    /**
     * 本月采购
     */
    private TextView purchasingScheduleView;

    /**
     * 老板首页信息对象
     */
    private ReportVo reportVo;

    /**
     * 数量单位
     */
    private String countUnit;

    /**
     * 金额符号
     */
    private String moneySymbol;

    /**
     * 百分号
     */
    private String percentUnit;

    /**
     * 红包
     */
    private ImageView redPacketView;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them after a
     * configuration change or process restart.
     */
    public HomeBossFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The NBS instrumentation calls bracket view creation. The inflate and setup steps between
        // them are the real work.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "ue.ykx.home.HomeBossFragment", container);
        rootView = inflater.inflate(R.layout.fragment_boss_home_new, container, false);
        // Permissions must be loaded before refreshView, because that method reads this list to
        // decide which figures to hide.
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        customerManager = new SelectCustomerManager(getActivity(), false);
        salesmanManager = new SelectSalesmanManager(getActivity(), false, true);
        // initViews runs first so that every TextView field is set before showLoading and
        // refreshView touch them.
        initViews(rootView);
        showLoading();
        // The unit strings have to be set before refreshView, since formatCount, formatMoney and
        // formatPercent append them to every figure.
        countUnit = getActivity().getString(R.string.pen);
        moneySymbol = getActivity().getString(R.string.rmb_tab);
        percentUnit = getActivity().getString(R.string.per_cent);
        // An empty ReportVo lets refreshView run straight away with blank figures. More
        // importantly, that first pass runs the permission loop, which sets the flags
        // initFunctionList reads on the next line.
        reportVo = new ReportVo();
        refreshView();
        // Must follow refreshView. If it ran earlier, every shortcut flag would still be true and
        // denied shortcuts would appear in the row.
        initFunctionList(rootView);
        // The report load and the notice load run independently, and each one calls dismissLoading
        // when it finishes. The loading indicator can therefore close as soon as the first of them
        // returns.
        loadingData();
        loadNoticeListData();
        // 检测账号是否存在安全风险
        checkSecurityNotice();
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "ue.ykx.home.HomeBossFragment");
        return view;
    }

    private void initViews(View rootView) {
        findViews(rootView);
        bindClickListeners(rootView);
        initRefresh(rootView);
        // Built after initRefresh because it takes refreshLayout, which initRefresh assigns.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), rootView, refreshLayout);
        redPacketView = (ImageView) rootView.findViewById(R.id.iv_red_packet);
        startRedPacketAnimation(redPacketView);
    }

    /**
     * 开启红包动画
     */
    private void startRedPacketAnimation(View view) {
        // CycleInterpolator maps progress p to sin(2π·3·p), so one 2000 ms run swings the icon
        // three times through -15 to +15 degrees.
        CycleInterpolator cycleInterpolator = new CycleInterpolator(3);//重复次数
        // Rotation goes from 0 to 15 degrees, scaled by the interpolator, around the view's centre
        // (0.5, 0.5 relative to its own size).
        RotateAnimation rotateAnimation = new RotateAnimation(0, 15, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setStartOffset(4000);
        rotateAnimation.setDuration(2000);
        // INFINITE repeat keeps the wobble going for as long as the view is attached. The first
        // run waits for the 4000 ms start offset.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(cycleInterpolator);
        view.startAnimation(rotateAnimation);
    }

    /**
     * Builds the horizontal shortcut row from the flags the first refreshView set. Items are added
     * in a fixed order and only when their flag is true, so a position in the adapter indexes this
     * filtered list, not a fixed slot. Example: if customer analysis is denied, position 1 is the
     * staff item. Each item's tag string drives the click switch below.
     */
    private void initFunctionList(View view) {
        final List<HomeBoss> functionItems = new ArrayList<HomeBoss>();
        if (BooleanUtils.isTrue(salesReportEnabled)) {
            functionItems.add(new HomeBoss("销售日报", R.mipmap.icon_experience_report,"experience_report"));
        }
        if (BooleanUtils.isTrue(customerAnalysisEnabled)) {
            functionItems.add(new HomeBoss("客户分析", R.mipmap.icon_customer_analysis,"customer_analysis"));
        }
        if (BooleanUtils.isTrue(salesmanAnalysisEnabled)) {
            functionItems.add(new HomeBoss("员工分析", R.mipmap.icon_staff,"staff"));
        }
        if (BooleanUtils.isTrue(brandAnalysisEnabled)) {
            functionItems.add(new HomeBoss("品牌透视", R.mipmap.icon_brand_perspective,"brand_perspective"));
        }
        if (BooleanUtils.isTrue(categoryAnalysisEnabled)) {
            functionItems.add(new HomeBoss("品类分析", R.mipmap.icon_category_analysis,"category_analysis"));
        }
        if (BooleanUtils.isTrue(goodsAnalysisEnabled)) {
            functionItems.add(new HomeBoss("单品分析", R.mipmap.icon_goods_analysis,"goods_analysis"));
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        HomeBossAdapter adapter = new HomeBossAdapter(functionItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomeBossAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The switch is on the tag rather than the position, so it keeps working however
                // many items were filtered out. A tag that matches no case does nothing.
                String tag = functionItems.get(position).getTag();
                switch (tag) {
                    case "experience_report":
                        startActivity(SalesJournalActivity.class);
                        break;
                    case "customer_analysis":
                        // The customer picker returns the chosen customer. Its id and name go to
                        // the analysis screen under CUSTOMER_ID and CUSTOMER_NAME. A null pick
                        // opens nothing, but still returns true.
                        SelectCustomerFragment.SelectCustomerCallback callback = new SelectCustomerFragment.SelectCustomerCallback() {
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
                        };
                        // The shown arguments are the callback, null and 130, passed as they
                        // stand.
                        customerManager.show(callback, null, 130);

                        break;
                    case "staff":
                        // Same pattern as the customer picker: a non-null salesman is passed on
                        // under the mSalemanId and mSalemanName keys.
                        SelectSalesmanFragment.SelectSalesmanCallback salesmanCallback = new SelectSalesmanFragment.SelectSalesmanCallback() {
                            @Override
                            public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                                if (enterpriseUserVo != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("mSalemanId", enterpriseUserVo.getId());
                                    bundle.putString("mSalemanName", enterpriseUserVo.getName());
                                    startActivity(StaffAnalysisActivity.class, bundle);
                                }
                                return true;
                            }
                        };
                        salesmanManager.show(salesmanCallback);
                        break;
                    case "brand_perspective":
                        startActivity(SelectBrandsActivity.class);
                        break;
                    case "category_analysis":
                        // Category and single-goods analysis open the same activity. They differ
                        // only in which key, category_analysis or goods_analysis, the bundle
                        // carries.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("category_analysis", "category_analysis");
                        startActivity(CategoryAnalysisClassificationReportActivity.class, bundle);
                        break;

                    case "goods_analysis":
                        Bundle bundles = new Bundle();
                        bundles.putSerializable("goods_analysis", "goods_analysis");
                        startActivity(CategoryAnalysisClassificationReportActivity.class, bundles);
                        break;


                }
            }
        });
    }

    /**
     * Routes clicks on each figure block, the message icon and the red packet to this fragment's
     * onClick. Only ids with a case in onClick start anything.
     */
    private void bindClickListeners(View rootView) {
        setViewClickListener(R.id.layout_today_sale, rootView, this);
        setViewClickListener(R.id.layout_today_shipment, rootView, this);
        setViewClickListener(R.id.layout_today_rec, rootView, this);
        setViewClickListener(R.id.layout_billing_pr, rootView, this);
        setViewClickListener(R.id.layout_overdue_receivable, rootView, this);
        setViewClickListener(R.id.layout_out_of_account_receivable, rootView, this);
        setViewClickListener(R.id.layout_this_qty, rootView, this);
        setViewClickListener(R.id.layout_out_of_now_sum_of_money, rootView, this);
        setViewClickListener(R.id.layout_monty_pr, rootView, this);
        setViewClickListener(R.id.layout_month_sale, rootView, this);
        setViewClickListener(R.id.layout_month_rec, rootView, this);
        setViewClickListener(R.id.layout_fee, rootView, this);
        setViewClickListener(R.id.layout_purity_profits, rootView, this);
        setViewClickListener(R.id.layout_returned, rootView, this);
        setViewClickListener(R.id.layout_period_shipment, rootView, this);
        setViewClickListener(R.id.layout_purchasing_schedule, rootView, this);
        setViewClickListener(R.id.iv_msg, rootView, this);
        setViewClickListener(R.id.iv_red_packet, rootView, this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // One shared empty bundle. Only the current-funds case puts a value into it before passing
        // it on.
        final Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.layout_today_sale:
                // One flag, todaySaleEnabled, gates today's orders, today's shipments and today's
                // receipts alike. Each opens its report with a Common request code, so
                // onActivityResult reloads the figures on return.
                if (todaySaleEnabled) {
                    startActivityForResult(SaleReportActivity.class, Common.TODAY);
                } else {
                    ToastUtils.showLong("您没有查看“今日订单”的权限。");
                }
                break;

            case R.id.layout_today_shipment:
                if (todaySaleEnabled) {
                    startActivityForResult(SaleReportActivity.class, Common.TODAY_SHIPPED);
                } else {
                    ToastUtils.showLong("您没有查看“今日出货”的权限。");
                }
                break;

            case R.id.layout_today_rec:
                if (todaySaleEnabled) {
                    startActivityForResult(ReceiptReportActivity.class,  bundle, Common.TODAY);
                } else {
                    ToastUtils.showLong("您没有查看“今日收款”的权限。");
                }
                break;

            case R.id.layout_billing_pr:
                // Mirrors the choice in refreshView. With work summary allowed the block shows the
                // billing rate. With it denied but today purchase allowed the block shows and
                // opens today's purchases, without a request code. With both denied it shows a
                // toast.
                if (workSummaryEnabled) {
                    startActivityForResult(BillingRateActivity.class, Common.BILLING_PR);
                } else if (BooleanUtils.isFalse(workSummaryEnabled) && BooleanUtils.isTrue(todayPurchaseEnabled)) {
                    startActivity(TodayPurchaseActivity.class);
                } else {
                    ToastUtils.showLong("您没有查看“工作回放”的权限。");
                }
                break;

            case R.id.layout_overdue_receivable:
                if (overdueAccountsEnabled) {
                    Bundle overdueAccountsBundle = new Bundle();
                    overdueAccountsBundle.putString("load_type", "salesman");
                    // The overdue screen gets load_type "salesman" and request code 70. As with
                    // any code other than 1, its result triggers a reload in onActivityResult.
                    startActivityForResult(OverdueAccountsActivity.class, overdueAccountsBundle, 70);
                } else {
                    ToastUtils.showLong("您没有查看“逾期应收”报表的权限。");
                }
                break;

            case R.id.layout_out_of_account_receivable:
                if (receivableTotalEnabled) {
                    startActivityForResult(ReceivableCollectReportActivity.class, Common.ARREARS);
                } else {
                    ToastUtils.showLong("您没有查看“出库应收”报表的权限。");
                }
                break;

            case R.id.layout_this_qty:
                if (stockAnalysisEnabled) {
                    Bundle bun = new Bundle();
                    bun.putString("type", "1");
                    startActivity(CommodityStocksActivity.class, bun);
                } else {
                    ToastUtils.showLong("您没有查看“当前库存”的权限。");
                }
                break;

            case R.id.layout_out_of_now_sum_of_money:
                if (currentMoneyEnabled) {
                    // The funds screen receives the text currently shown, symbol and any
                    // formatting included, not the raw BigDecimal from reportVo.
                    bundle.putString("this_qty_money", nowSumOfMoneyView.getText().toString());
                    startActivityForResult(SumOfMoneyReportActivity.class, bundle);
                } else {
                    ToastUtils.showLong("您没有查看“当前资金”的权限。");
                }
                break;

            case R.id.layout_monty_pr:
                if (targetCompletionEnabled) {
                    startActivityForResult(CompleteMonthlyActivity.class, Common.MONTH);
                } else {
                    ToastUtils.showLong("您没有查看“月度完成”的权限。");
                }
                break;

            case R.id.layout_month_sale:
                if (monthSaleEnabled) {
                    startActivityForResult(SaleReportActivity.class, bundle, Common.MONTH);
                } else {
                    ToastUtils.showLong("您没有查看“本月销售”的权限。");
                }
                break;

            case R.id.layout_month_rec:
                if (monthSaleEnabled) {
                    startActivityForResult(ReceiptReportActivity.class, bundle, Common.MONTH);
                } else {
                    ToastUtils.showLong("您没有查看“本月收款”的权限。");
                }
                break;

            case R.id.layout_fee:
                if (feeReportEnabled) {
                    // The fee summary needs four rights: the fee report flag plus the customer,
                    // inner and factory fee flags. If any one of them is false, the same toast
                    // shows.
                    if (BooleanUtils.isTrue(customerFeeReportEnabled) && BooleanUtils.isTrue(innerFeeReportEnabled) && BooleanUtils.isTrue(factoryFeeReportEnabled)) {
                        startActivityForResult(FeeReportActivity.class, bundle, Common.MONTH);
                    } else {
                        ToastUtils.showLong("您没有查看“费用汇总”的权限。");
                    }
                } else {
                    ToastUtils.showLong("您没有查看“费用汇总”的权限。");
                }
                break;

            case R.id.layout_purity_profits:
                if (manageReportEnabled) {
                    startActivityForResult(BusinessReportActivity.class, Common.PURITY_PROFITS);
                } else {
                    ToastUtils.showLong("您没有查看“经营报告”的权限。");
                }
                break;

            case R.id.layout_returned:
                if (monthSaleEnabled) {
                    // Returns use the monthSaleEnabled flag, the same as monthly sales and
                    // receipts, because refreshView hides the returns figures under that one code.
                    startActivityForResult(ReturnedReportActivity.class, bundle);
                } else {
                    ToastUtils.showLong("您没有查看“本月退货”的权限。");
                }
                break;

            case R.id.layout_period_shipment:
                if (concurrentComparisonEnabled) {
                    startActivityForResult(MonthFinishAndConcurrentComparisonReportActivity.class, Common.CONCURRENT);
                } else {
                    ToastUtils.showLong("您没有查看“对比分析”的权限。");
                }
                break;

            case R.id.layout_purchasing_schedule:
                if (purchaseRateEnabled) {
                    // Opened with startActivity, so returning from procurement objectives does not
                    // trigger a reload here.
                    startActivity(ProcurementObjectivesActivity.class, bundle);
                } else {
                    ToastUtils.showLong("您没有查看“采购进度”的权限。");
                }
                break;
            case R.id.iv_red_packet:
                // The red packet has no permission check and opens for every user.
                startActivity(RedPacketActivity.class);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initRefresh(View rootView) {
        refreshLayout = (PullToRefreshScrollView) rootView.findViewById(R.id.layout_psv);
        // PULL_FROM_START allows only a downward pull at the top of the scroll view to refresh.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // loadingData only starts an asynchronous task, so onRefreshComplete below closes
                // the pull indicator right away, before the new figures arrive. The cast requires
                // the host activity to be MainBossActivity.
                loadingData();
                ((MainBossActivity) getActivity()).loadingMessageState();
                refreshLayout.onRefreshComplete();
            }
        });
    }

    /**
     * Caches every figure view once. refreshView and the permission handling use these fields and
     * never call findViewById again.
     */
    private void findViews(View rootView) {
        noticeSwitcher = (TextSwitcher) rootView.findViewById(R.id.home_textswitcher);
        todayShippedNumView = (TextView) rootView.findViewById(R.id.txt_today_shipped_num);
        todayShippedMoneyView = (TextView) rootView.findViewById(R.id.txt_today_shipped_money);
        yesterdayShippedNumView = (TextView) rootView.findViewById(R.id.txt_yesterday_shipped_num);
        yesterdayShippedMoneyView = (TextView) rootView.findViewById(R.id.txt_yesterday_shipped_money);
        todayRecNumView = (TextView) rootView.findViewById(R.id.txt_today_rec_num);
        todayRecMoneyView = (TextView) rootView.findViewById(R.id.txt_today_rec_money);
        prView = (TextView) rootView.findViewById(R.id.txt_pr);
        billingPrView = (TextView) rootView.findViewById(R.id.txt_billing_pr);
        routesOrPurchaseView = (TextView)rootView.findViewById(R.id.txt_routes_playback_or_today_purchase);
        overdueReceivableMoneyView = (TextView) rootView.findViewById(R.id.txt_overdue_receivable_money);
        nowArrearsMoneyView = (TextView) rootView.findViewById(R.id.txt_now_arrears_money);
        thisQtyMoneyView = (TextView) rootView.findViewById(R.id.txt_this_qty_money);
        nowSumOfMoneyView = (TextView) rootView.findViewById(R.id.txt_now_sum_of_money);
        montyPrView = (TextView) rootView.findViewById(R.id.txt_monty_pr);
        montyObjectiveMoneyView = (TextView) rootView.findViewById(R.id.txt_monty_objective_money);
        monthShippedNumView = (TextView) rootView.findViewById(R.id.txt_month_shipped_num);
        monthShippedMoneyView = (TextView) rootView.findViewById(R.id.txt_month_shipped_money);
        monthRecNumView = (TextView) rootView.findViewById(R.id.txt_month_rec_num);
        monthRecMoneyView = (TextView) rootView.findViewById(R.id.txt_month_rec_money);
        feeMoneyView = (TextView) rootView.findViewById(R.id.txt_fee_money);
        purityProfitsMoneyView = (TextView) rootView.findViewById(R.id.txt_purity_profits_money);
        monthReturnedNumView = (TextView) rootView.findViewById(R.id.txt_month_returned_num);
        monthReturnedMoneyView = (TextView) rootView.findViewById(R.id.txt_month_returned_money);
        lastYearView = (TextView) rootView.findViewById(R.id.txt_last_year);
        periodShipmentRateView = (TextView) rootView.findViewById(R.id.txt_period_shipment_pr);
        purchasingScheduleView = (TextView) rootView.findViewById(R.id.txt_purchasing_schedule);
    }

    /**
     * 加载首页老板数据
     */
    public void loadingData() {
        // Each call builds a new task. Calls from refresh, retry and onActivityResult can overlap,
        // and whichever finishes last writes reportVo.
        LoadReportAsyncTask task = new LoadReportAsyncTask(getActivity());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReportAsyncTaskResult>() {
            @Override
            public void action(LoadReportAsyncTaskResult result) {
                // A null result means the task produced nothing. Only a toast shows, the error
                // view is not shown, and the old figures stay.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // For a failed status, AsyncTaskUtils decides how to report it. The error
                        // callback shows a retry view that repeats the whole report load and also
                        // refreshes the host's message state.
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                loadErrorViewManager.show(message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v,this);
                                        showLoading();
                                        ((MainBossActivity) getActivity()).loadingMessageState();
                                        loadingData();
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                            }
                        });
                    } else {
                        // reportVo is replaced even with null, but refreshView only runs for a
                        // non-null value, so the screen keeps the previous figures in that case.
                        reportVo = result.getReportVo();
                        if (reportVo != null) {
                            refreshView();
                        }
                        loadErrorViewManager.hide();
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                // Runs on every path, success, failure or null, so the loading indicator never
                // stays up after a report load.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Writes every figure from reportVo, then applies permissions. The flags tested in the middle
     * of this method come from the previous pass, so on the first pass from onCreateView they
     * still hold their default true.
     */
    private void refreshView() {
        todayShippedNumView.setText(formatCount(reportVo.getTodayOrderNum()));
        todayShippedMoneyView.setText(formatMoney(reportVo.getTodayOrderMoney()));
        yesterdayShippedNumView.setText(formatCount(reportVo.getTodaySaleOrderNum()));
        yesterdayShippedMoneyView.setText(formatMoney(reportVo.getTodaySaleOrderMoney()));
        // Today's receipts count and amount combine ordinary receipts with pre-receipts through
        // NumberUtils.add. Example: 3 receipts and 2 pre-receipts show as 5.
        todayRecNumView.setText(formatCount(NumberUtils.add(reportVo.getTodayReceiptNum(), reportVo.getTodayPreReceiptNum())));
        todayRecMoneyView.setText(formatMoney(NumberUtils.add(reportVo.getTodayReceiptMoney(), reportVo.getTodayPreReceiptMoney())));
        if (BooleanUtils.isTrue(workSummaryEnabled)) {
            // Null counts become 0 before the BigDecimal is built, so the division below never
            // gets a null operand.
            final BigDecimal orderCustomerNum = new BigDecimal(reportVo.getOrderCustomerNum() == null ? 0 : reportVo.getOrderCustomerNum());
            final BigDecimal visitCustomerNum = new BigDecimal(reportVo.getVisitCustomerNum() == null ? 0 : reportVo.getVisitCustomerNum());
            // The order rate is order customers divided by visited customers, times 100. Example:
            // 12 ordering of 40 visited gives 0.3 × 100 = 30, then formatPercent adds the unit.
            prView.setText(formatPercent(NumberUtils.multiply(NumberUtils.divide(orderCustomerNum, visitCustomerNum), new BigDecimal(100))));
            // Shows the raw pair, for example 12/40, beside the rate.
            billingPrView.setText(NumberFormatUtils.formatToInteger(reportVo.getOrderCustomerNum()) + "/" + NumberFormatUtils.formatToInteger(reportVo.getVisitCustomerNum()));
        } else if (BooleanUtils.isFalse(workSummaryEnabled) && BooleanUtils.isTrue(todayPurchaseEnabled)) {
            // When work summary is denied but today purchase is allowed, the same two views show
            // today's purchase count and amount instead.
            prView.setText(formatCount(reportVo.getTodayPurchaseNum()));
            billingPrView.setText(formatMoney(reportVo.getTodayPurchaseMoney()));
        }
        overdueReceivableMoneyView.setText(formatMoney(reportVo.getOverdueAccountMoney()));
        nowArrearsMoneyView.setText(formatMoney(reportVo.getTotalDebtMoney()));
        thisQtyMoneyView.setText(formatMoney(reportVo.getStockMoney()));
        nowSumOfMoneyView.setText(formatMoney(reportVo.getAccountBalance()));
        montyPrView.setText(formatPercent(reportVo.getRate()));
        // The target and the last-year amount use formatMoneySpanned, which adds a leading space
        // after the fixed prefix text.
        montyObjectiveMoneyView.setText(new SpannableStringBuilder("目标").append(formatMoneySpanned(reportVo.getObjective())));
        monthShippedNumView.setText(formatCount(reportVo.getMonthOrderNum()));
        monthShippedMoneyView.setText(formatMoney(reportVo.getMonthOrderMoney()));
        monthRecNumView.setText(formatCount(reportVo.getMonthReceiptNum()));
        monthRecMoneyView.setText(formatMoney(reportVo.getMonthReceiptMoney()));
        feeMoneyView.setText(formatMoney(reportVo.getMonthFeeMoney()));
        purityProfitsMoneyView.setText(formatMoney(reportVo.getMonthPofit()));
        monthReturnedNumView.setText(formatCount(reportVo.getMonthReturnNum()));
        monthReturnedMoneyView.setText(formatMoney(reportVo.getMonthReturnMoney()));
        purchasingScheduleView.setText(formatMoney(reportVo.getMonthPurchaseMoney()));
        lastYearView.setText(new SpannableStringBuilder("上年").append(formatMoneySpanned(reportVo.getLmonthReceivableMoney())));
        // The sign of the same-period change picks the style. A value of 0 or more gets the up
        // icon and the num02 colour; a negative value gets the down icon and num03. Example: -0.05
        // gives the down style.
        if (reportVo.getOverSamePeriod() != null) {
            if (reportVo.getOverSamePeriod().doubleValue() >= 0) {
                periodShipmentRateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_period_shipment_up, 0);
                periodShipmentRateView.setTextColor(getColor(R.color.boss_home_num02));
                periodShipmentRateView.setText(formatPercent(reportVo.getOverSamePeriod()));
            } else {
                periodShipmentRateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_period_shipment_down, 0);
                periodShipmentRateView.setTextColor(getColor(R.color.boss_home_num03));
                periodShipmentRateView.setText(formatPercent(reportVo.getOverSamePeriod()));
            }
        } else {
            periodShipmentRateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_period_shipment_up, 0);
            periodShipmentRateView.setTextColor(getColor(R.color.boss_home_num02));
            // A missing value shows the up style with the literal "0.00", which has no percent
            // unit, unlike the formatted branches.
            periodShipmentRateView.setText("0.00");
        }

        // Each code present in the list is a denial. The matching figures become INVISIBLE, which
        // keeps their layout space, and the matching flag becomes false. An empty or null list
        // leaves everything visible and enabled, and skips the label switch below.
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission roleAppPermission : rolePermissions) {
                // Each element matches at most one code in this else-if chain. Report and overdue
                // accounts both hide the overdue figure, and fee and fee report both hide the fee
                // figure, so either code of a pair is enough.
                if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.report)) {
                    overdueReceivableMoneyView.setVisibility(View.INVISIBLE);
                    nowArrearsMoneyView.setVisibility(View.INVISIBLE);
                    receivableVisible = false;
                    overdueVisible = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.manageReport)) {
                    purityProfitsMoneyView.setVisibility(View.INVISIBLE);
                    manageReportEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.currentMoney)) {
                    nowSumOfMoneyView.setVisibility(View.INVISIBLE);
                    currentMoneyEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.fee)) {
                    feeMoneyView.setVisibility(View.INVISIBLE);
                    feeVisible = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.workSummary)) {
                    workSummaryEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.todayPurchase)) {
                    todayPurchaseEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.todaySale)) {
                    todayShippedNumView.setVisibility(View.INVISIBLE);
                    todayShippedMoneyView.setVisibility(View.INVISIBLE);
                    yesterdayShippedNumView.setVisibility(View.INVISIBLE);
                    yesterdayShippedMoneyView.setVisibility(View.INVISIBLE);
                    todayRecNumView.setVisibility(View.INVISIBLE);
                    todayRecMoneyView.setVisibility(View.INVISIBLE);
                    todaySaleEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.targetCompletion)) {
                    montyPrView.setVisibility(View.INVISIBLE);
                    montyObjectiveMoneyView.setVisibility(View.INVISIBLE);
                    targetCompletionEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.concurrentComparison)) {
                    periodShipmentRateView.setVisibility(View.INVISIBLE);
                    lastYearView.setVisibility(View.INVISIBLE);
                    concurrentComparisonEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.monthSale)) {
                    monthShippedNumView.setVisibility(View.INVISIBLE);
                    monthShippedMoneyView.setVisibility(View.INVISIBLE);
                    monthRecNumView.setVisibility(View.INVISIBLE);
                    monthRecMoneyView.setVisibility(View.INVISIBLE);
                    monthReturnedNumView.setVisibility(View.INVISIBLE);
                    monthReturnedMoneyView.setVisibility(View.INVISIBLE);
                    monthSaleEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.overdueAccounts)) {
                    overdueReceivableMoneyView.setVisibility(View.INVISIBLE);
                    overdueAccountsEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.receivableTotal)) {
                    nowArrearsMoneyView.setVisibility(View.INVISIBLE);
                    receivableTotalEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.stockAnalysis)) {
                    thisQtyMoneyView.setVisibility(View.INVISIBLE);
                    stockAnalysisEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.feeReport)) {
                    feeMoneyView.setVisibility(View.INVISIBLE);
                    feeReportEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.purchaseRate)) {
                    purchasingScheduleView.setVisibility(View.INVISIBLE);
                    purchaseRateEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.categoryAnalysis)) {
                    categoryAnalysisEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.brandAnalysis)) {
                    brandAnalysisEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.salesReport)) {
                    salesReportEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.customerAnalysis)) {
                    customerAnalysisEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.customerFeeReport)) {
                    customerFeeReportEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.innerFeeReport)) {
                    innerFeeReportEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.factoryFeeReport)) {
                    factoryFeeReportEnabled = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.goodsAnalysis)) {
                    goodsAnalysisEnabled = false;
                }else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.salemanAnalysis)) {
                    salesmanAnalysisEnabled = false;
                }
            }
            // Runs after the loop so it sees this pass's flags. With only today purchase left, the
            // block is relabelled. With both denied, its two figures are hidden.
            if (BooleanUtils.isFalse(workSummaryEnabled) && BooleanUtils.isTrue(todayPurchaseEnabled)) {
                routesOrPurchaseView.setText(R.string.today_purchase);
            } else if (BooleanUtils.isFalse(workSummaryEnabled) && BooleanUtils.isFalse(todayPurchaseEnabled)) {
                prView.setVisibility(View.INVISIBLE);
                billingPrView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Access flags, all true until refreshView finds the matching code. Apart from the four reset
     * in onHiddenChanged, nothing in this class sets them back to true. They are read by onClick,
     * initFunctionList and refreshView's work-summary branch.
     */
    private boolean salesReportEnabled = true;
    private boolean customerAnalysisEnabled = true;
    private boolean customerFeeReportEnabled = true;
    private boolean innerFeeReportEnabled = true;
    private boolean factoryFeeReportEnabled = true;
    private boolean goodsAnalysisEnabled = true;
    private boolean salesmanAnalysisEnabled =true;
    private boolean workSummaryEnabled = true;
    private boolean todayPurchaseEnabled = true;
    private boolean todaySaleEnabled = true;
    private boolean targetCompletionEnabled = true;
    private boolean concurrentComparisonEnabled = true;
    private boolean monthSaleEnabled = true;
    private boolean overdueAccountsEnabled = true;
    private boolean receivableTotalEnabled = true;
    private boolean stockAnalysisEnabled = true;
    private boolean feeReportEnabled = true;
    private boolean purchaseRateEnabled = true;
    private boolean categoryAnalysisEnabled = true;
    private boolean brandAnalysisEnabled = true;

    /**
     * 检测账号是否存在安全风险，是否提示修改密码
     */
    private void checkSecurityNotice() {
        // Asks the server whether an account-security notice exists for the current user id.
        String userId = PrincipalUtils.getId(getActivity());
        LoadNoticeExistListAsyncTask task = new LoadNoticeExistListAsyncTask(getActivity(), userId, NoticeExist.Type.accountSecurity);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeExistListAsyncTaskResult result) {
                // The result's count field carries a string here. Only the exact value "true"
                // opens the dialog; null, empty or any other value leaves the screen as is.
                if (result != null && StringUtils.isNotEmpty(result.getCount())) {
                    String str = result.getCount();
                    switch (str) {
                        case "true":
                            // 有安全风险（弹出修改密码的对话框）
                            showPasswordResetDialog();
                            break;

                        default:
                            break;
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * 有安全风险时提示修改密码
     */
    private void showPasswordResetDialog() {
        // The first listener opens the reset page in RegisterActivity with request code 1, which
        // onActivityResult checks. The second listener dismisses the warning by deleting the
        // notice, with no completion toast.
        DialogUtils.showDialog(getActivity(), R.string.install_permission_title, getString(R.string.dialog_change_password), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), RegisterActivity.class);
                        intent.putExtra("url", Urls.PASSWORD_RESET_URL);
                        // The title is put in as a resource id (an int extra), not as resolved
                        // text.
                        intent.putExtra("title", R.string.reset_password);
                        startActivityForResult(intent, 1);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 去掉安全提示
                        deleteSecurityNotice(false);
                    }
                });
    }

    /**
     * 废除安全提示
     *
     * @param isShowComplete 是否提示操作完成
     */
    private void deleteSecurityNotice(boolean isShowComplete) {
        // Deletes the account-security notice for the current user. It is called with false from
        // the dialog and with true after a successful reset.
        String userId = PrincipalUtils.getId(getActivity());
        LoadDeleteNoticeAsyncTask task = new LoadDeleteNoticeAsyncTask(getActivity(), userId, NoticeExist.Type.accountSecurity);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeExistListAsyncTaskResult result) {
                if (result != null && result.getCount() != null) {
                    String string = result.getCount();
                    switch (string) {
                        case "ok":
                            // Only a count of "ok" is a success. The toast appears only when
                            // isShowComplete is true; other replies are ignored silently.
                            if (BooleanUtils.isTrue(isShowComplete)) {
                                ToastUtils.showShort(R.string.operation_complete);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Appends the count unit to the integer text, for example 5 becomes "5" followed by the unit
     * string.
     */
    private String formatCount(Integer count) {
        return NumberFormatUtils.formatToInteger(count) + countUnit;
    }

    private SpannableStringBuilder formatMoneySpanned(BigDecimal money) {
        // Same as formatMoney, but with a leading space, so the money reads apart from the prefix
        // text in refreshView.
        String moneyStr = moneySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder spannable = new SpannableStringBuilder(" " + moneyStr);
        // If the formatted amount contains the ten-thousand unit string, the last character is
        // drawn at text_tiny size. This relies on the unit being the final character of moneyStr.
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            spannable.setSpan(new AbsoluteSizeSpan(getActivity().getResources().getDimensionPixelSize(R.dimen.text_tiny)), spannable.length() - 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Builds the money symbol plus the grouped amount, as a SpannableStringBuilder so that the
     * unit size span can be applied.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String moneyStr = moneySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder spannable = new SpannableStringBuilder(moneyStr);
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            spannable.setSpan(new AbsoluteSizeSpan(getActivity().getResources().getDimensionPixelSize(R.dimen.text_tiny)), spannable.length() - 1, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Takes an Object so it accepts both the BigDecimal rate and the computed product, then
     * appends the percent unit.
     */
    private String formatPercent(Object percent) {
        return NumberFormatUtils.formatToDecimal(percent) + percentUnit;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed password reset (request code 1, RESULT_OK) deletes the notice. Any other result
        // reloads the report figures and the unread message state, so a report screen refreshes them.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 在修改密码后删除提示
            if (resultCode == Activity.RESULT_OK) {
                // Request code 1 is the reset page opened from showPasswordResetDialog; a
                // RESULT_OK return deletes the notice with a completion toast.
                deleteSecurityNotice(true);
            }
        } else {
            // Reloads the figures and the host's message state. onRefreshComplete closes any pull
            // indicator still shown.
            loadingData();
            ((MainBossActivity) getActivity()).loadingMessageState();
            refreshLayout.onRefreshComplete();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only these four flags and their four views are reset on every hide or show. The other
        // permission flags keep what refreshView set. When the fragment is shown again, the
        // permission list is read afresh and the codes below are applied again.
        manageReportEnabled = true;
        currentMoneyEnabled = true;
        overdueVisible = true;
        receivableVisible = true;
        // Makes the four figures that these flags control visible again before the codes are
        // applied once more, so that a right granted since the last pass shows again.
        setViewVisibity(R.id.txt_overdue_receivable_money, rootView, View.VISIBLE);
        setViewVisibity(R.id.txt_now_arrears_money, rootView, View.VISIBLE);
        setViewVisibity(R.id.txt_now_sum_of_money, rootView, View.VISIBLE);
        setViewVisibity(R.id.txt_purity_profits_money, rootView, View.VISIBLE);

        if (!hidden) {
            // Reloaded from PrincipalUtils each time the fragment becomes visible, so later passes
            // of refreshView also see the new list.
            rolePermissions = PrincipalUtils.getRoleAppPermissionList();
            if (rolePermissions != null) {
                // Unlike refreshView, this loop only handles a null list, not null elements or
                // codes, and switches on the code enum directly.
                for (RoleAppPermission r : rolePermissions) {
                    // Only the manage report, current money, report, overdue accounts and
                    // receivable total codes are handled here;
                    // every other code falls to default.
                    switch (r.getCode()) {
                        case manageReport:
                            purityProfitsMoneyView.setVisibility(View.INVISIBLE);
                            manageReportEnabled = false;
                            break;

                        case currentMoney:
                            nowSumOfMoneyView.setVisibility(View.INVISIBLE);
                            currentMoneyEnabled = false;
                            break;

                        case report:
                            overdueReceivableMoneyView.setVisibility(View.INVISIBLE);
                            nowArrearsMoneyView.setVisibility(View.INVISIBLE);
                            receivableVisible = false;
                            overdueVisible = false;
                            break;

                        case overdueAccounts:
                            overdueReceivableMoneyView.setVisibility(View.INVISIBLE);
                            overdueAccountsEnabled = false;
                            break;

                        case receivableTotal:
                            nowArrearsMoneyView.setVisibility(View.INVISIBLE);
                            receivableTotalEnabled = false;
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 加载通知消息列表
     */
    public void loadNoticeListData() {
        // Loads the notices for the ticker. Its retry path repeats only the notice load, together
        // with the host's message state.
        LoadNoticeListAsyncTask task = new LoadNoticeListAsyncTask(getActivity());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                loadErrorViewManager.show(message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v,this);
                                        showLoading();
                                        ((MainBossActivity) getActivity()).loadingMessageState();
                                        loadNoticeListData();
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                            }
                        });
                    } else {
                        // On success the list is replaced. A non-empty list shows the ticker and
                        // clears any error view. An empty or null list hides it with GONE, so it
                        // takes no space.
                        notices = result.getNotices();
                        if (CollectionUtils.isNotEmpty(notices)) {
                            noticeSwitcher.setVisibility(View.VISIBLE);
                            initNoticeSwitcher();
                            loadErrorViewManager.hide();
                        } else {
                            noticeSwitcher.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                // Like the report load, this closes the loading indicator on every path. Whichever
                // load returns first therefore ends the indicator.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 初始化上方显示多条通知的公告栏
     */
    private void initNoticeSwitcher() {
        if (noticeSwitcher != null) {
            // A TextSwitcher holds at most two child views. The text is built only while fewer
            // than two are attached, so later loads do not set the text again.
            int count = noticeSwitcher.getChildCount();
            if (CollectionUtils.isNotEmpty(notices) && count < 2) {
                // Dates are shown as year-month-day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                for (int i = 0; i < notices.size(); i++) {
                    // Each ticker line is title, date and content joined by single spaces.
                    // Example: a notice titled "A" dated the 3rd of May with content "B" gives "A
                    // <yyyy-MM-dd> B".
                    list.add(notices.get(i).getTitle() + " " + sdf.format(notices.get(i).getNoticeDate()) + " " + notices.get(i).getContent());
                }
                // ViewPagerTextUtils is used through a shared instance, and its click listener is
                // set through a static method, so the listener applies wherever that helper is
                // used.
                ViewPagerTextUtils.getInstance().setText(getActivity(), noticeSwitcher, list);
                ViewPagerTextUtils.setOnClickListener(new ViewPagerTextUtils.OnClickListener() {
                    @Override
                    public void onClick(int position) {
                        list.get(position);
                        // Any ticker position opens the messages screen. The position does not
                        // change the target.
                        Intent intent = new Intent(getActivity(), MessagesActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared ViewPagerTextUtils instance before the fragment goes, because that
        // helper was given this screen's activity and switcher.
        ViewPagerTextUtils.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NBS instrumentation calls wrap each lifecycle callback's super call. The fragment's
        // own logic is in onCreateView and the methods it starts.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports the pause, along with whether the fragment is currently visible, before the
        // normal pause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.home.HomeBossFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.home.HomeBossFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.home.HomeBossFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.home.HomeBossFragment");
    }
}
