/*
 * Drives a salesman's home screen, which has a grid of function shortcuts, a panel of today's and
 * this month's money figures with order-count badges, a rotating notice strip and a right-hand
 * drawer for picking more functions. onCreateView runs initData, initView and initEvent in that
 * order, because fields and callbacks set up in one step are used by the next. It then starts the
 * notice load and the account-security check. Whether a last warehouse is stored decides every
 * mode-dependent choice: the carSales or promotionSales function set, the badge labels and the
 * order type sent to SingleOrderActivity. The shared items list is rebuilt from FunctionDbDao and
 * then pruned by role and by role permissions whenever the grid refreshes.
 */
package ue.ykx.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadDeleteNoticeAsyncTask;
import ue.core.bas.asynctask.LoadNoticeExistListAsyncTask;
import ue.core.bas.asynctask.LoadNoticeListAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeExistListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadNoticeListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Notice;
import ue.core.bas.entity.NoticeExist;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.report.asynctask.LoadReportAsyncTask;
import ue.core.report.asynctask.LoadTruckSaleReportAsyncTask;
import ue.core.report.asynctask.result.LoadReportAsyncTaskResult;
import ue.core.report.vo.ReportVo;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RedPacketActivity;
import ue.ykx.RegisterActivity;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.HomeSalesmanFragmentGrideViewAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.home.fragment.SelectFunctionFragment;
import ue.ykx.message.MessagesActivity;
import ue.ykx.order.SingleOrderActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BadgeView;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.HomeSalesmanFragmentUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.ViewPagerTextUtils;

/**
 * 业务员home页
 */
@NBSInstrumented
public class HomeSalesmanFragment extends BaseActivity.BaseFragment implements View.OnClickListener {
    /**
     * Request code for the password reset screen. onActivityResult matches it and then deletes the
     * account-security notice with a toast.
     */
    private static final int REQUEST_CODE_TO_CHANGE_PASSWORD = 1;

    /**
     * Told true when openDrawer shows the function selector, and false when a back press or a
     * fragment change closes the drawer.
     */
    public interface IsShowingRightFragment{
        void isShowing(boolean isShowing);
    }
    /**
     * The drawer is locked closed and only opened from code, so this flag is the fragment's own
     * record of its state. fragmentChange checks it before closing.
     */
    private boolean isDrawerOpen = false;
    /**
     * Called without a null check in openDrawer and in both close paths, so it must be set through
     * setIsShowingRightFragmentInterface before any of them runs.
     */
    private IsShowingRightFragment rightFragmentCallback;
    /**
     * Display lines for the notice switcher. initNoticeSwitcher appends to it and hands it to
     * ViewPagerTextUtils.
     */
    private List<String> list = new ArrayList<>();
    // 货币单位
    private String currencySymbol;
    /**
     * Report from the most recent SUCCESS result of loadingData; it is only replaced, never
     * cleared.
     */
    private ReportVo reportVo;
    /**
     * Optional. Set through getLoadErrorViewManager, and every use checks it for null first.
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Becomes true when the receipt permission is seen, and is written to shared preferences by
     * saveReceiptFlag.
     */
    private Boolean isReceipt = false;
    // 通知
    private TextSwitcher noticeSwitcher;

    // 消息角标
    private BadgeView receiptOrderBadge;
    private BadgeView checkOrRepayOrderBadge;
    private BadgeView sendOrAccountOrderBadge;
    private BadgeView accountCheckOrderBadge;

    // 标签
    private TextView checkOrRepayOrderLabel;
    private TextView sendOrAccountOrderLabel;
    private TextView accountCheckOrderLabel;
    /**
     * Shortcuts shown by the grid. The reload paths replace the whole list, removeFunctionByName
     * then prunes it in place, and the result is pushed to functionAdapter.
     */
    private List<FunctionBean> items;
    private HomeSalesmanFragmentGrideViewAdapter functionAdapter;
    private GridView functionGridView;
    private ImageView refreshButton;
    private ImageView redPacketButton;

    // 右滑的布局
    private DrawerLayout drawerLayout;
    private SelectFunctionFragment selectFunctionFragment;
    private FragmentManager childFragmentManager;

    // 上面的具体数字内容
    private TextView receivableAndBillingText;
    private TextView commissionText;
    private TextView overdueAndReceivableText;
    private TextView monthlyCompleteText;
    private TextView monthlyCompletePercentText;

    private View rootView;
    private MainActivity mainActivity;

    private Date today;
    /**
     * Read once in initData. A non-empty value means car-sales mode; otherwise the screen runs in
     * promotion-sales mode.
     */
    private String warehouseId;
    /**
     * Built by setDateFieldFilters from the static filter objects of LoadTruckSaleReportAsyncTask.
     */
    private FieldFilter[] fieldFilters;
    private String enterpriseUserId;

    /**
     * Replaced by each successful notice load; initNoticeSwitcher reads it to build the switcher
     * lines.
     */
    private List<Notice> notices = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the application context, not the hosting activity.
        rootView = LayoutInflater.from(YkxApplication.getContext()).
        inflate(R.layout.fragment_salesman_home, container, false);

        // Order matters here. initData sets mainActivity and childFragmentManager, which initView
        // uses. initView finds functionGridView and refreshButton, which initEvent wires up.
        initData();
        initView();
        initEvent();
        // The notice load runs on its own and does not wait for the report load that initEvent
        // starts.
        loadNoticeListData();
        //检查业务员的账户安全提示
        checkAccountSecurityNotice();
        return rootView;
    }

    /**
     * 检查业务员的账户安全提示
     */
    private void checkAccountSecurityNotice(){
        String enterpriseUserId = PrincipalUtils.getId(getActivity());
        LoadNoticeExistListAsyncTask loadNoticeExistListAsyncTask = new LoadNoticeExistListAsyncTask(getActivity(), enterpriseUserId, NoticeExist.Type.accountSecurity);
        loadNoticeExistListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeExistListAsyncTaskResult result) {
                // A null result or an empty count leaves the screen unchanged and shows no dialog.
                if (null==result|| StringUtils.isEmpty(result.getCount())){
                    return;
                }
                String count = result.getCount();
                // Only the exact string "true" opens the dialog; any other value is ignored.
                switch (count){
                    case "true":
                        showPasswordResetDialog();//显示修改密码的dialog

                        break;
                }
            }
        });
        loadNoticeExistListAsyncTask.execute();
    }
    /**
     * Offers the reset page or a dismissal. Either choice ends with the notice deleted: directly
     * when the user declines, or from onActivityResult after a successful reset.
     */
    private void showPasswordResetDialog(){
        DialogUtils.showDialog(getActivity(), R.string.install_permission_title, getString(R.string.dialog_change_password),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), RegisterActivity.class);
                        intent.putExtra("url", Urls.PASSWORD_RESET_URL);
                        // The title is passed as the int resource id, not as the resolved string.
                        intent.putExtra("title", R.string.reset_password);
                        // Started for a result so onActivityResult can tell a completed reset by
                        // REQUEST_CODE_TO_CHANGE_PASSWORD and RESULT_OK.
                        startActivityForResult(intent, REQUEST_CODE_TO_CHANGE_PASSWORD);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining deletes the notice without a toast (iSToast false).
                        deleteAccountSecurityNotice(false);
                    }
                });
    }
    /**
     * 删除账户安全提示
     */
    private void deleteAccountSecurityNotice(final boolean iSToast){
        String enterpriseUserId = PrincipalUtils.getId(getActivity());
        LoadDeleteNoticeAsyncTask loadDeleteNoticeAsyncTask = new LoadDeleteNoticeAsyncTask(getActivity(), enterpriseUserId, NoticeExist.Type.accountSecurity);
        loadDeleteNoticeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeExistListAsyncTaskResult result) {
                if (null==result||StringUtils.isEmpty(result.getCount())){
                    return;
                }
                String count = result.getCount();
                switch (count){
                    case "ok":
                        if (BooleanUtils.isTrue(iSToast)){
                            ToastUtils.showShort(R.string.operation_complete);
                        }
                        break;
                }
            }
        });
        loadDeleteNoticeAsyncTask.execute();

    }
    private void initData() {
        // The cast needs the host to be MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
        // Runs later on back press, after initView has set drawerLayout. It closes the drawer,
        // clears the flag and tells the right-fragment callback.
        mainActivity.setReturnToHomePage(new MainActivity.ReturnToHomePage() {
            @Override
            public void returnBackPressed(boolean backPressed) {
                if (backPressed) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    isDrawerOpen=false;
                    rightFragmentCallback.isShowing(isDrawerOpen);
                }
            }
        });
        // Fixes the mode for the fragment's lifetime; reloadFunctions and onClick reuse this
        // cached value.
        warehouseId = PrincipalUtils.getLastWarehouse(mainActivity);

        currencySymbol = mainActivity.getString(R.string.rmb_tab);

        items = new ArrayList<>();
        // getMoreFunctions fills the selector with the full function list for the current mode and
        // opens the drawer. refreshView rebuilds items and prunes it the same way onHiddenChanged
        // does.
        functionAdapter = new HomeSalesmanFragmentGrideViewAdapter(mainActivity, new HomeSalesmanFragmentGrideViewAdapter.GetRemoveFunctions() {
            @Override
            public void getMoreFunctions() {
                if (StringUtils.isNotEmpty(warehouseId))
                    selectFunctionFragment.listAdapter.refreshDatas(FunctionDbDao.getFunctions("carSales"));
                else
                    selectFunctionFragment.listAdapter.refreshDatas(FunctionDbDao.getPromotionFunctions("promotionSales"));
                openDrawer();
                // The buffer is cleared only after the selector has been given the list.
                FunctionDbDao.clearBufferList();
            }
        }, new HomeSalesmanFragmentGrideViewAdapter.RefreshView() {
            @Override
            public void refreshView() {
                reloadFunctions();
                removeRankingForNonDirector();
                removeFunctionsByPermission();
                functionAdapter.refreshDatas(items);
            }
        });
        //根据所选仓库显示功能列表
        if (StringUtils.isNotEmpty(warehouseId)) {
            items = FunctionDbDao.getFunctions("carSales");
            // An empty or missing stored list is treated as first use. Default items are shown and
            // the full function list is saved, so later reads come from the database.
            if (items == null || items.size() == 0) {
                items = HomeSalesmanFragmentUtils.createCarSalesItems();
                FunctionDbDao.saveFunctions(HomeSalesmanFragmentUtils.getAllCarSalesFunctions());
            }
        } else {
            items = FunctionDbDao.getPromotionFunctions("promotionSales");
            if (items == null || items.size() == 0) {
                items = HomeSalesmanFragmentUtils.createPromotionSalesItems();
                FunctionDbDao.savePromotionSalesFunctions(HomeSalesmanFragmentUtils.getAllPromotionSalesFunctions());
            }
        }
        EnterpriseUser.Role role = PrincipalUtils.getLastRole(mainActivity);
        // Only directors keep 员工排行. The break right after remove ends the for-each before its
        // iterator touches the changed list again.
        if (!EnterpriseUser.Role.director.equals(role)) {
            for (FunctionBean item : items) {
                if (item.getName().equals("员工排行")) {
                    items.remove(item);
                    break;
                }
            }
        }

        // Runs before initData hands items to the adapter, so hidden functions never appear, even
        // briefly.
        removeFunctionsByPermission();

        functionAdapter.initData(items);
        today = DateUtils.now();
        enterpriseUserId = PrincipalUtils.getId(mainActivity);

        // Both dates are now, so the filter spans the first to the last second of today.
        setDateFieldFilters(today, DateUtils.now());

        // Kept for initRightFragment, which initView calls next.
        childFragmentManager = getChildFragmentManager();
    }

    /**
     * For each permission code in the role's list, the matching grid item is removed. truckSale
     * removes two items, receipt also sets the receipt flag, and unknown codes are ignored. A null
     * or empty permission list leaves items untouched.
     */
    private void removeFunctionsByPermission() {
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        if (roleAppPermissionList != null && roleAppPermissionList.size() > 0) {
            for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                // getCode() must not return null, because a switch on a null enum throws
                // NullPointerException.
                switch (roleAppPermission.getCode()) {
                    case customerVisit:
                        removeFunctionByName("拜访计划");
                        break;
                    case inspectionImage:
                        removeFunctionByName("巡店拍照");
                        break;
                    case clock:
                        removeFunctionByName("自由打卡");
                        break;
                    case fee:
                        removeFunctionByName("客户费用");
                        break;
                    case innerFee:
                        removeFunctionByName("内部费用");
                        break;
                    case receipt:
                        removeFunctionByName("订单收款");
                        // Stores the flag so other screens can read is_receipt from shared
                        // preferences.
                        saveReceiptFlag("订单收款");
                        break;
                    case move:
                        removeFunctionByName("车销要货");
                        break;
                    case handOverAccounts:
                        removeFunctionByName("车销交账");
                        break;
                    case overdueAccounts:
                        removeFunctionByName("逾期应收");
                        break;
                    case customerAnalysis:
                        removeFunctionByName("客户分析");
                        break;
                    case goodsSaleTotal:
                        removeFunctionByName("销售汇总");
                        break;
                    case receiptTotal:
                        removeFunctionByName("收款汇总");
                        break;
                    case customerRank:
                        removeFunctionByName("客户排行");
                        break;
                    case brandRank:
                        removeFunctionByName("品牌排行");
                        break;
                    case saleRank:
                        removeFunctionByName("畅销排行");
                        break;
                    case salemanRank:
                        removeFunctionByName("员工排行");
                        break;
                    case truckSale:
                        removeFunctionByName("车销日报");
                        removeFunctionByName("访销日报");
                        break;
                    case carInoutStock:
                        removeFunctionByName("本车库存");
                        break;
                    case preReceipt:
                        removeFunctionByName("预收款项");
                        break;
                    case saleTotal:
                        removeFunctionByName("出货汇总");
                        break;
                    case receivableTotal:
                        removeFunctionByName("应收汇总");
                        break;
                    case businessSetting:
                        removeFunctionByName("业务设置");
                        break;
                    case personalSetting:
                        removeFunctionByName("个人设置");
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Removes at most the first item with the given name; a missing name changes nothing.
     * Iterator.remove avoids ConcurrentModificationException.
     */
    private void removeFunctionByName(String functionName) {
        Iterator<FunctionBean> itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            if (StringUtils.equals(itemIterator.next().getName(), functionName)) {
                itemIterator.remove();
                break;
            }
        }
    }

    /**
     * A null or empty name resets the flag to false, 订单收款 sets it true, and any other name keeps
     * the old value. Whichever value results is written every time. For example,
     * saveReceiptFlag(null) followed by saveReceiptFlag("订单收款") stores false and then true.
     */
    private void saveReceiptFlag(String name) {
        if (StringUtils.isEmpty(name)) {
            isReceipt = false;
        } else {
            if (StringUtils.isNotEmpty(name)) {
                if ("订单收款".equals(name)) {
                    isReceipt = true;
                }
            }
        }
        SharedPreferencesUtils.putBoolean(getActivity(), "name", "is_receipt", isReceipt);

    }

    /**
     * Same mode selection and first-use seeding as initData, but without pruning; every caller
     * prunes afterwards.
     */
    private void reloadFunctions() {
        if (StringUtils.isNotEmpty(warehouseId)) {
            items = FunctionDbDao.getFunctions("carSales");
            if (items == null || items.size() == 0) {
                items = HomeSalesmanFragmentUtils.createCarSalesItems();
                FunctionDbDao.saveFunctions(HomeSalesmanFragmentUtils.getAllCarSalesFunctions());
            }
        } else {
            items = FunctionDbDao.getPromotionFunctions("promotionSales");
            if (items == null || items.size() == 0) {
                items = HomeSalesmanFragmentUtils.createPromotionSalesItems();
                FunctionDbDao.savePromotionSalesFunctions(HomeSalesmanFragmentUtils.getAllPromotionSalesFunctions());
            }
        }
    }

    private void initView() {
        noticeSwitcher = (TextSwitcher) rootView.findViewById(R.id.home_textswitcher);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.dl_main);
        // Locked closed so a swipe cannot open the selector; only openDrawer shows it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        functionGridView = (GridView) rootView.findViewById(R.id.gv_items_one);
        receiptOrderBadge = (BadgeView) rootView.findViewById(R.id.bv_un_receipt_order);
        checkOrRepayOrderBadge = (BadgeView) rootView.findViewById(R.id.bv_un_check_or_repay_order);
        sendOrAccountOrderBadge = (BadgeView) rootView.findViewById(R.id.bv_un_send_or_have_order_acount_order);
        accountCheckOrderBadge = (BadgeView) rootView.findViewById(R.id.bv_un_acount_check_or_check_enquiry_order);

        initTextViews();
        initClick();
        initRightFragment();

        refreshButton = (ImageView) rootView.findViewById(R.id.iv_refresh);

        redPacketButton = (ImageView) rootView.findViewById(R.id.iv_red_packet);
        // Starts as soon as the view exists, so the red packet icon keeps shaking while the screen
        // is shown.
        startShakeAnimation(redPacketButton);
    }

    /**
     * CycleInterpolator(3f) maps progress through three sine cycles. The 0–15° rotation therefore
     * swings between -15° and +15° around the view's centre three times per 2000 ms pass, starting
     * after a 4000 ms delay and repeating without end.
     */
    private void startShakeAnimation(View imageView) {
        //创建一个CycleInterpolator（循环）对象
        CycleInterpolator cycleInterpolator = new CycleInterpolator(3f);

        //创建一个RotateAnimation对象，前两个参数分别为开始的角度和结束的角度
        //两个0.5f为确定旋转的中心点的x,y坐标，这里都为自身的一半
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 15f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        //动画开始前的延迟
        rotateAnimation.setStartOffset(4000);
        //动画的持续时间
        rotateAnimation.setDuration(2000);
        //动画重复的次数
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        //设置一个插入器
        rotateAnimation.setInterpolator(cycleInterpolator);
        imageView.startAnimation(rotateAnimation);

    }

    private void initTextViews() {
        receivableAndBillingText = (TextView) rootView.findViewById(R.id.txt_today_receiva_and_billing);
        // Needs mainActivity, which initData has already set.
        receivableAndBillingText.setTextColor(mainActivity.getResources().getColor(R.color.delete_back));
        commissionText = (TextView) rootView.findViewById(R.id.txt_this_month_today_commission);
        overdueAndReceivableText = (TextView) rootView.findViewById(R.id.txt_overdue_and_receivable);
        monthlyCompleteText = (TextView) rootView.findViewById(R.id.txt_monthly_complete);
        monthlyCompletePercentText = (TextView) rootView.findViewById(R.id.txt_monthly_complete_percent);

        checkOrRepayOrderLabel = (TextView) rootView.findViewById(R.id.tv_un_check_or_repay_order);
        sendOrAccountOrderLabel = (TextView) rootView.findViewById(R.id.tv_un_send_or_have_order_acount_order);
        accountCheckOrderLabel = (TextView) rootView.findViewById(R.id.tv_un_acount_check_or_check_enquiry_order);
    }

    /**
     * Every tile, the red packet icon and the commission figure route to this fragment's onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.layout_left_1, rootView, this);
        setViewClickListener(R.id.layout_left_2, rootView, this);
        setViewClickListener(R.id.layout_right_1, rootView, this);
        setViewClickListener(R.id.layout_right_2, rootView, this);

        setViewClickListener(R.id.tr_l1, rootView, this);
        setViewClickListener(R.id.tr_r1, rootView, this);
        setViewClickListener(R.id.tr_l2, rootView, this);
        setViewClickListener(R.id.tr_r2, rootView, this);

        setViewClickListener(R.id.iv_red_packet, rootView, this);
        commissionText.setOnClickListener(this);
    }

    /**
     * Unlike reloadFunctions, refreshFunctions re-reads the last warehouse from PrincipalUtils, so
     * it follows a warehouse change made after initData.
     */
    private void initRightFragment() {
        selectFunctionFragment = new SelectFunctionFragment();
        selectFunctionFragment.setInterface(new SelectFunctionFragment.ReturnSelectedFunctions() {

            @Override
            public void refreshFunctions() {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(mainActivity)))
                    items = FunctionDbDao.getFunctions("carSales");
                else
                    items = FunctionDbDao.getPromotionFunctions("promotionSales");
                removeRankingForNonDirector();
                removeFunctionsByPermission();
                functionAdapter.refreshDatas(items);
            }
        });
        // Puts the selector into the drawer's right-hand container, using the child manager that
        // initData stored.
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.fl_right_screen_home, selectFunctionFragment);
        transaction.commit();
    }

    private void initEvent() {
        functionGridView.setAdapter(functionAdapter);

        // The first report load shows no loading indicator; the refresh button and retries call
        // showLoading first.
        loadingData();
        refreshButton.setOnClickListener(this);
        // Switching to another main tab closes an open drawer and reports false to the
        // right-fragment callback.
        mainActivity.setFragmentChangeListener(new MainActivity.FragmentChangeListener() {
            @Override
            public void fragmentChange(int fragmentPost) {
                if (isDrawerOpen) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    isDrawerOpen=false;
                    rightFragmentCallback.isShowing(isDrawerOpen);

                }
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reloadFunctions();
            // Resets the receipt flag to false before removeFunctionsByPermission runs. The stored
            // value then reflects only the current permissions.
            saveReceiptFlag(null);
            removeRankingForNonDirector();
            removeFunctionsByPermission();
            functionAdapter.refreshDatas(items);
        }
    }

    /**
     * Directors keep the 员工排行 item; for every other role, including a null role, it is removed.
     */
    private void removeRankingForNonDirector() {
        if (!EnterpriseUser.Role.director.equals(PrincipalUtils.getLastRole(mainActivity))) {
            removeFunctionByName("员工排行");
        }
    }

    /**
     * Each money text pairs two formatted amounts as "first/second". The three lower badges and
     * their labels depend on the mode. It also re-registers the editing callback, which forwards
     * to editingFunctionsCallback, so that callback must be set before editing starts.
     */
    private void updateReportView(ReportVo reportVo) {
        receivableAndBillingText.setText(formatAmount(reportVo.getTodayReceiptMoney()).append("/").append(formatAmount(reportVo.getTodayOrderMoney())));
        commissionText.setText(formatAmount(reportVo.getTodayCalculateCommission()).append("/").append(formatAmount(reportVo.getMonthCalculateCommission())));
        overdueAndReceivableText.setText(formatAmount(reportVo.getOverdueAccountMoney()).append("/").append(formatAmount(reportVo.getTotalMoney())));
        // The rate is formatted as a decimal with a literal percent sign added.
        monthlyCompletePercentText.setText((NumberFormatUtils.formatToDecimal(reportVo.getRate())) + "%");
        monthlyCompleteText.setText(formatAmount(reportVo.getReceivableMoney()).append("/").append(formatAmount(reportVo.getObjective())));
        receiptOrderBadge.showBadge(NumberFormatUtils.formatToInteger(reportVo.getUnReceiptOrderNum()));
        if (StringUtils.isNotEmpty(warehouseId)) {
            checkOrRepayOrderLabel.setText("待还欠货单");
            checkOrRepayOrderBadge.showBadge(NumberFormatUtils.formatToInteger(reportVo.getOweGoodsOrderNum()));

            sendOrAccountOrderLabel.setText("今天订单数");
            sendOrAccountOrderBadge.showBadge(NumberFormatUtils.formatToInteger(reportVo.getTodayOverOrderNum()));

            accountCheckOrderLabel.setText("待批要货单");
            accountCheckOrderBadge.showBadge(NumberFormatUtils.formatToInteger(reportVo.getMoveNum()));
        } else {
            checkOrRepayOrderLabel.setText("待审核订单");
            checkOrRepayOrderBadge.showBadge(NumberFormatUtils.formatToInteger(reportVo.getUnApprovedOrderNum()));

            sendOrAccountOrderLabel.setText("待发货订单");
            sendOrAccountOrderBadge.showBadge(NumberFormatUtils.formatToInteger(reportVo.getUnShippedOrderNum()));

            accountCheckOrderLabel.setText("待对账订单");
            accountCheckOrderBadge.showBadge(NumberFormatUtils.formatToInteger(reportVo.getUnFinishedOrderNum()));
        }
        functionAdapter.setReturnEditingFunctionState(new HomeSalesmanFragmentGrideViewAdapter.ReturnEditingFunctionState() {
            @Override
            public void isEditingFunctions(boolean isEditing) {
                editingFunctionsCallback.isEditing(isEditing);
            }
        });
        dismissLoading();
    }

    private void setDateFieldFilters(Date startDate, Date endDate) {
        // These filters are static fields of LoadTruckSaleReportAsyncTask, so the values written
        // here are shared with every other user of them.
        LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter.setValue(enterpriseUserId);

        // For example, a start date at 15:30 becomes the millisecond time of 00:00:00 that same
        // day, and the end date becomes 23:59:59 of its day.
        LoadTruckSaleReportAsyncTask.startDateFieldFilter.setValue(
                DateUtils.getFirstSecondOfTheDay(startDate).getTime());
        LoadTruckSaleReportAsyncTask.endDateFieldFilter.setValue(
                DateUtils.getLastSecondOfTheDay(endDate).getTime());
        fieldFilters = new FieldFilter[]{LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter,
                LoadTruckSaleReportAsyncTask.startDateFieldFilter,
                LoadTruckSaleReportAsyncTask.endDateFieldFilter};
    }

    /**
     * Acts as a setter. Passing null turns off the error view for both loads.
     */
    public void getLoadErrorViewManager(LoadErrorViewManager loadErrorViewManager) {
        this.loadErrorViewManager = loadErrorViewManager;
    }

    /**
     * Car-sales mode sends order types 102 and 103; promotion mode sends 202 and 203. The
     * requisition tile opens MoveOrderListActivity only in car-sales mode and falls back to order
     * type 204 otherwise.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            //红包
            case R.id.iv_red_packet:
                startActivity(RedPacketActivity.class);
                break;
            //刷新
            case R.id.iv_refresh:
                showLoading();
                loadingData();
                break;
            //收款单
            case R.id.layout_left_1:
                startActivityForResult(ReceiptsListActivity.class, Common.HOME_SELESMAN_FRAGMENT);
                break;
            //逾期应收
            case R.id.layout_left_2:
                // Directors see overdue accounts grouped as "salesman"; every other role,
                // including a null role, gets "customer".
                if(PrincipalUtils.getLastRole(getActivity())!=null&&PrincipalUtils.getLastRole(getActivity()).equals(EnterpriseUser.Role.director))
                   bundle.putString("load_type","salesman");
                else
                   bundle.putString("load_type","customer");

                // Request code 70 has no case in onActivityResult, so returning from this screen
                // never reloads the report.
                startActivityForResult(OverdueAccountsActivity.class,bundle,70);
                break;
            //提成
            case R.id.layout_right_1:
                startActivity(SalesmanSaleCommissionActivity.class);
                break;
            //收款
            case R.id.layout_right_2:
                startActivity(SaleCollectActivity.class);
                break;
            //单据
            case R.id.tr_l1:
                // Type 101 is the same in both modes.
                startSingleOrder(101);
                break;
            //要货
            case R.id.tr_r2:
                if (StringUtils.isNotEmpty(warehouseId)) {
                    Bundle moveBundle = new Bundle();
                    moveBundle.putInt("base_place", 104);
                    startActivityForResult(MoveOrderListActivity.class, moveBundle, Common.HOME_SELESMAN_FRAGMENT);
                } else {
                    startSingleOrder(204);
                }
                break;
            //销售
            case R.id.tr_r1:
                if (StringUtils.isNotEmpty(warehouseId)) {
                    startSingleOrder(102);
                } else {
                    startSingleOrder(202);
                }
                break;
            //交账
            case R.id.tr_l2:
                if (StringUtils.isNotEmpty(warehouseId)) {
                    startSingleOrder(103);
                } else {
                    startSingleOrder(203);
                }
                break;

        }
    }


    /**
     * Uses Common.HOME_SELESMAN_FRAGMENT as the request code so onActivityResult can read
     * ORDER_TYPE back and decide whether to reload.
     */
    private void startSingleOrder(int orderType) {
        Bundle bundle = new Bundle();
        bundle.putInt("ORDER_TYPE", orderType);
        startActivityForResult(SingleOrderActivity.class, bundle, Common.HOME_SELESMAN_FRAGMENT);
    }

    /**
     * Sets the flag and notifies the callback before opening, so the host knows the selector is
     * showing.
     */
    private void openDrawer() {
        isDrawerOpen=true;
        rightFragmentCallback.isShowing(isDrawerOpen);
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void setIsShowingRightFragmentInterface(IsShowingRightFragment callback){
        rightFragmentCallback=callback;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface IsEditingFunctions{
        void isEditing(boolean isEditing);
    }
    /**
     * Called from the adapter's editing callback without a null check; it must be set before the
     * user enters editing mode.
     */
    private IsEditingFunctions editingFunctionsCallback;

    public void setIsEditingFunctionsInterface(IsEditingFunctions callback){
        editingFunctionsCallback=callback;
    }

    /**
     * Loads the report asynchronously. Network and general errors show a toast, SUCCESS fills the
     * panel, and other statuses go through AsyncTaskUtils with a retry link. The dismissLoading at
     * the end runs on every path.
     */
    public void loadingData() {
        final LoadReportAsyncTask loadReportAsyncTask = new LoadReportAsyncTask(getActivity());
        loadReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadReportAsyncTaskResult>() {
            @Override
            public void action(LoadReportAsyncTaskResult result) {

                if (result != null) {
                    switch (result.getStatus()) {
                        // 无网络
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLong("无法连接网络,请检查网络设置");
                            dismissLoading();
                            break;
                        // 失败
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong("获取数据失败");
                            dismissLoading();
                            break;
                        // 成功
                        case AsyncTaskResult.SUCCESS:
                            reportVo = result.getReportVo();
                            // A successful result with no report leaves the panel showing its
                            // previous figures.
                            if (reportVo != null) {
                                updateReportView(reportVo);
                            }
                            // A success hides any error view left over from an earlier failed
                            // load.
                            if (loadErrorViewManager != null)
                                loadErrorViewManager.hide();
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String mistakeText) {
                                    if (loadErrorViewManager != null)
                                        loadErrorViewManager.show(mistakeText, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                showLoading();
                                                loadingData();
                                            }
                                        });
                                }
                            });
                            break;
                    }
                } else {
                    // A null result only shows a toast and leaves the error view and figures as
                    // they were.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadReportAsyncTask.execute();
    }


    /**
     * Ignores every result other than RESULT_OK. For order screens, it reloads the report only
     * when the child sets ORDER_HAD_BEEN_REVISE.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TO_CHANGE_PASSWORD:
                    if (resultCode==Activity.RESULT_OK){
                        deleteAccountSecurityNotice(true);

                    }
                    break;
                case Common.HOME_SELESMAN_FRAGMENT:
                    // Without these extras, needToLoad defaults to false and orderType to -1.
                    boolean needToLoad = data.getBooleanExtra("ORDER_HAD_BEEN_REVISE", false);
                    int orderType = data.getIntExtra("ORDER_TYPE", -1);

                    // -1 means the child sent no ORDER_TYPE, so there is nothing to decide.
                    if (orderType == -1) {
                        return;
                    }
                    // Every listed type behaves the same way; a type not listed does nothing.
                    switch (orderType) {
                        case 101:
                            if (needToLoad) {
                                showLoading();
                                loadingData();
                            }
                            break;
                        case 102:
                            if (needToLoad) {
                                showLoading();
                                loadingData();
                            }

                            break;
                        case 103:
                            if (needToLoad) {
                                showLoading();
                                loadingData();
                            }

                            break;
                        case 104:
                            if (needToLoad) {
                                showLoading();
                                loadingData();
                            }

                            break;
                        case 202:
                            if (needToLoad) {
                                showLoading();
                                loadingData();
                            }
                            break;
                        case 203:
                            if (needToLoad) {
                                showLoading();
                                loadingData();
                            }
                            break;
                        case 204:
                            if (needToLoad) {
                                showLoading();
                                loadingData();
                            }
                            break;
                    }
                    break;

            }
        }

    }

    /**
     * Adds the currency symbol in front of the grouped amount. When the text contains the
     * ten-thousand unit string, only its final character is drawn at text_small size.
     */
    private SpannableStringBuilder formatAmount(BigDecimal amount) {
        String amountStr = currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder amountSpannable = new SpannableStringBuilder(amountStr);
        if (amountStr.contains(mainActivity.getString(R.string.ten_thousand)))
            amountSpannable.setSpan(new AbsoluteSizeSpan(mainActivity.getResources()
                    .getDimensionPixelSize(R.dimen.text_small)), amountSpannable.length() - 1, amountSpannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return amountSpannable;
    }

    /**
     * 加载通知列表
     */
    public void loadNoticeListData() {
        // Loads notices asynchronously. A non-success status goes to AsyncTaskUtils with a retry
        // link; success shows the switcher, or hides it when the list is empty.
        LoadNoticeListAsyncTask loadNoticeListAsyncTask = new LoadNoticeListAsyncTask(getActivity());
        loadNoticeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeListAsyncTaskResult>() {

            @Override
            public void action(LoadNoticeListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String mistakeText) {
                                if (loadErrorViewManager != null)
                                    loadErrorViewManager.show(mistakeText, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showLoading();
                                            loadNoticeListData();
                                        }
                                    });
                            }
                        });
                    } else {
                        // Stored before the emptiness check because initNoticeSwitcher reads this
                        // field.
                        notices = result.getNotices();
                        if (CollectionUtils.isNotEmpty(notices)) {
                            noticeSwitcher.setVisibility(View.VISIBLE);
                            initNoticeSwitcher();
                            // A non-empty notice list also hides any error view shown earlier.
                            if (loadErrorViewManager != null)
                                loadErrorViewManager.hide();
                        } else {
                            noticeSwitcher.setVisibility(View.GONE);
                        }
                    }


                } else {
                    // A null result gives only a toast and leaves the switcher visibility
                    // unchanged.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                dismissLoading();
            }
        });
        loadNoticeListAsyncTask.execute();
    }

    /**
     * Builds the lines only while the switcher has fewer than two children, so later loads do not
     * set its text again. The list field keeps the lines it was given before.
     */
    private void initNoticeSwitcher() {
        if (noticeSwitcher != null) {
            int childCount = noticeSwitcher.getChildCount();
            if (CollectionUtils.isNotEmpty(notices)) {
                if (childCount < 2) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    for (int i = 0; i < notices.size(); i++) {
                        // Each line is the title, the notice date as yyyy-MM-dd and the content,
                        // joined by single spaces.
                        list.add(notices.get(i).getTitle() + " " + simpleDateFormat.format(notices.get(i).getNoticeDate()) + " " + notices.get(i).getContent());
                    }
                    ViewPagerTextUtils.getInstance().setText(getActivity(), noticeSwitcher, list);

                    // Any tapped line opens MessagesActivity, whatever its position.
                    ViewPagerTextUtils.setOnClickListener(new ViewPagerTextUtils.OnClickListener() {
                        @Override
                        public void onClick(int position) {

                            list.get(position);
                            startActivity(new Intent(getActivity(), MessagesActivity.class));

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ViewPagerTextUtils singleton before the fragment is destroyed.
        ViewPagerTextUtils.getInstance().onDestroy();
        super.onDestroy();
    }
}
