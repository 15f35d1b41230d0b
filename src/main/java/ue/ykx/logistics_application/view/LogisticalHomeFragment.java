/*
 * Android fragment for the logistics home screen: it shows today's money/count pairs,
 * pending-order badges and counts, a grid of functions, a right-hand drawer that hosts a functions
 * fragment, and a scrolling notice ticker. onCreateView binds all views, creates a
 * LogisticalHomeFragmentController with this fragment as its view, then lets the controller fill
 * the screen through the LogisticalHomeFragmentInterface setters. Taps on the tiles and layouts
 * are passed to that controller by view id. Two background tasks then start: one loads the notice
 * list for the ticker, and one checks whether the account-security notice exists, which can lead
 * to a password-reset prompt.
 */
package ue.ykx.logistics_application.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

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
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Notice;
import ue.core.bas.entity.NoticeExist;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.RedPacketActivity;
import ue.ykx.RegisterActivity;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalFunctionsFragmentControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentController;
import ue.ykx.logistics_application.controller.LogisticalHomeFragmentControllerInterface;
import ue.ykx.logistics_application.controller.LogisticalMainActivityControllerInterface;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.message.MessagesActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BadgeView;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.ViewPagerTextUtils;

/**
 * 物流首页
 *
 */
public class LogisticalHomeFragment extends BaseActivity.BaseFragment implements View.OnClickListener, LogisticalHomeFragmentInterface {

    /**
     * Created in initData; everything in initEvent, onClick, the drawer methods and getViewModel
     * calls through it, so it stays null until onCreateView has reached initData.
     */
    public LogisticalHomeFragmentControllerInterface mController;
    private LogisticalFunctionsFragment functionsFragment;    //物流功能列表fragment
    /**
     * Cast from getActivity() in onCreateView, so hosting this fragment in any other activity type
     * throws ClassCastException; the controller is built with it and getRootActivityController
     * reads its controller field.
     */
    private LogisticalMainActivity activity;
    private FragmentManager childFragmentManager;
    public View rootView;      //父元素

    private GridView functionGrid;
    private ImageView refreshImage;
    private ImageView redPacketImage;
    private DrawerLayout drawerLayout; //抽屉式(右边列表)
    private TextView textTodaySignIn;    //今日签收/计划签收
    private TextView textTodaySend;    //今日派送/计划派送
    private TextView textTodayReceipt; //今日收款/计划收款
    private TextView textTodayTiCheng; //今日提成/计划提成
    private TextView textLeftOne;
    private TextView textRightOne;
    private TextView textLeftTwo;        //逾期货款/应收款项
    private TextView textRightTwo;        //月度收款/本月完成
    private TextView textLeftThree;        //待签收的订单
    private TextView textRightThree;    //待收款的订单
    private TextView textLeftFour;        //待回单的订单
    private TextView textRightFour;        //已签发的订单

    private LinearLayout rowL1Layout;
    private LinearLayout rowR1Layout;
    private LinearLayout rowL2Layout;
    private LinearLayout rowR2Layout;
    private LinearLayout line1LeftLayout;
    private LinearLayout line1RightLayout;
    private LinearLayout line2LeftLayout;
    private LinearLayout line2RightLayout;

    private BadgeView badgeUnReceipt;    //未签收
    private BadgeView badgeUnCheckOrRepay;    //未收款/未归档
    private BadgeView badgeUnSendOrHave;      //未派送/待确认回执
    private BadgeView badgeUnAccountCheck;  //待对账/已前货/日结异常

    private LoadErrorViewManager loadErrorViewManager; //错误加载

    private TextSwitcher noticeSwitcher;

    /**
     * One ticker line per notice, built in startNoticeScroll; click positions from the ticker
     * index into this list.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Replaced with the result's list on every successful notice load; startNoticeScroll reads it.
     */
    private List<Notice> notices = new ArrayList<Notice>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Must be assigned before initData, because the controller is constructed with this
        // activity.
        activity = (LogisticalMainActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_logistical_home, container, false);
        // Order matters: initView binds the views the controller writes to, initData creates the
        // controller that initEvent calls, and loadNoticeListData needs the loadErrorViewManager
        // that initView creates through initDrawer.
        initView();
        initData();
        initEvent();
        loadNoticeListData();
        checkAccountSecurityNotice();
        return rootView;
    }

    /**
     * 初始化布局
     */
    private void initView() {
        badgeUnReceipt = (BadgeView) rootView.findViewById(R.id.bv_un_receipt_order);     //未签收
        badgeUnCheckOrRepay = (BadgeView) rootView.findViewById(R.id.bv_un_check_or_repay_order); //未收款
        badgeUnSendOrHave = (BadgeView) rootView.findViewById(R.id.bv_un_send_or_have_order_acount_order); //未派送
        badgeUnAccountCheck = (BadgeView) rootView.findViewById(R.id.bv_un_acount_check_or_check_enquiry_order); //待对账
        redPacketImage = (ImageView) rootView.findViewById(R.id.iv_red_packet);
        // The shake starts as soon as the image is found, before the rest of the screen is bound.
        startRedPacketShake(redPacketImage);
        initTextViews();
        initDrawer();
        initGridView();
        // initLayouts must run before initClickListeners, which sets listeners on the fields bound
        // here; swapping them would throw NullPointerException.
        initLayouts();
        initClickListeners();
    }

    /**
     * 开始红包动画
     * @param view
     */
    private void startRedPacketShake(View view) {
        //设置抖动方向
        CycleInterpolator cycleInterpolator = new CycleInterpolator(3.0f);
        // Pivots about the image centre; CycleInterpolator(3) maps each run onto a sine wave, so
        // the angle swings between -15 and +15 degrees three times per 2-second run, after a
        // 4-second start offset, repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // 设置动画开始时间
        rotateAnimation.setStartOffset(4 * 1000);
        // 设置动画持续时间
        rotateAnimation.setDuration(2 * 1000);
        // 设置重复的次数
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        //设置动画抖动频率
        rotateAnimation.setInterpolator(cycleInterpolator);
        view.startAnimation(rotateAnimation);
    }

    /**
     * 初始化抽屉式布局
     */
    private void initDrawer() {
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.dl_main);
        // Wraps the drawer layout so a failed notice load can show an error view with a retry
        // button over it.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), drawerLayout);
        //初始化右边列表展示Fragment
        functionsFragment = new LogisticalFunctionsFragment();
        // LOCKED_CLOSED stops the user from swiping the drawer open; it is opened only by the
        // openDrawer call in showDrawableView.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // The controller gets this fragment as its LogisticalHomeFragmentInterface and drives the
        // display through those callbacks.
        mController = new LogisticalHomeFragmentController(activity, this);
        childFragmentManager = getChildFragmentManager();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        //检查当前角色
        mController.checkTheUsersRole();
        //设置TextView的文本展示
        mController.setTextViewTextByUsersRole();
        //设置订单提醒信息(未签收、未收款、未派送、未对账)
        mController.showOrdersMessage();
        //设置GridView
        mController.setGridView();
        //添加右边列表
        addFunctionsFragment();
        //从数据库获取当前角色的数据
        mController.getFunctionsFromDatabase();
        //展示功能项
        mController.showFunctions();
    }

    /**
     * 添加右边列表Fragment
     */
    private void addFunctionsFragment() {
        // Uses the child fragment manager from initData, so initData must have run first.
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // Places the functions fragment in the drawer container, tagged with its class name.
        fragmentTransaction.add(R.id.fl_right_screen_logistical_home, functionsFragment, functionsFragment.getClass().getName());
        fragmentTransaction.show(functionsFragment);
        // commitAllowingStateLoss does not throw if the host state has already been saved; the
        // commit runs asynchronously, so the child fragment's own setup happens after this method
        // returns.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * 初始化TextView
     */
    private void initTextViews() {
        // The left/right One to Four text views receive their text from the controller through
        // setTextLeftOneText and the other setters, so their labels can differ by role.
        textLeftOne = (TextView) rootView.findViewById(R.id.tv_today_receive_and_billing);     //今日收款
        textTodaySend = (TextView) rootView.findViewById(R.id.txt_today_send);     //今日派送
        textRightOne = (TextView) rootView.findViewById(R.id.tv_accurately_and_plan_billing);     //计划收款
        textTodaySignIn = (TextView) rootView.findViewById(R.id.txt_today_sign_in);     //今日签收
        textLeftTwo = (TextView) rootView.findViewById(R.id.tv_overdue_and_receivable); //逾期货款/应收款项
        textTodayReceipt = (TextView) rootView.findViewById(R.id.txt_today_receipt);       //今日收款
        textRightTwo = (TextView) rootView.findViewById(R.id.tv_monthly_complete);          //月度完成量
        textTodayTiCheng = (TextView) rootView.findViewById(R.id.txt_today_ti_cheng);          //今日提成/计划提成

        textLeftThree = (TextView) rootView.findViewById(R.id.tv_un_receipt_order);         //待签收
        textRightThree = (TextView) rootView.findViewById(R.id.tv_un_check_or_repay_order);        //待收款
        textLeftFour = (TextView) rootView.findViewById(R.id.tv_un_send_or_have_order_acount_order);
        textRightFour = (TextView) rootView.findViewById(R.id.tv_un_acount_check_or_check_enquiry_order);
        noticeSwitcher = (TextSwitcher) rootView.findViewById(R.id.ts_home_textswitcher_lg);
    }

    /**
     * 初始化GirdView
     */
    private void initGridView() {
        functionGrid = (GridView) rootView.findViewById(R.id.gv_items);
    }

    /**
     * 初始化事件点击
     */
    private void initClickListeners() {
        // refreshImage and the eight layouts are bound in initLayouts, which initView calls just
        // before this method.
        refreshImage.setOnClickListener(this);
        rowL1Layout.setOnClickListener(this);
        rowR1Layout.setOnClickListener(this);
        rowL2Layout.setOnClickListener(this);
        rowR2Layout.setOnClickListener(this);
        line1LeftLayout.setOnClickListener(this);
        line1RightLayout.setOnClickListener(this);
        line2LeftLayout.setOnClickListener(this);
        line2RightLayout.setOnClickListener(this);
        setViewClickListener(R.id.iv_red_packet,rootView,this);
    }

    /**
     * 初始化刷新按钮及可点击的布局
     */
    private void initLayouts() {
        refreshImage = (ImageView) rootView.findViewById(R.id.iv_refresh);
        rowL1Layout = (LinearLayout) rootView.findViewById(R.id.tr_l1);
        rowR1Layout = (LinearLayout) rootView.findViewById(R.id.tr_r1);
        rowL2Layout = (LinearLayout) rootView.findViewById(R.id.tr_l2);
        rowR2Layout = (LinearLayout) rootView.findViewById(R.id.tr_r2);
        line1LeftLayout = (LinearLayout) rootView.findViewById(R.id.layout_line1_left);
        line1RightLayout = (LinearLayout) rootView.findViewById(R.id.layout_line1_right);
        line2LeftLayout = (LinearLayout) rootView.findViewById(R.id.layout_line2_left);
        line2RightLayout = (LinearLayout) rootView.findViewById(R.id.layout_line2_right);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; every case except the red packet hands the tap to the matching
        // controller method.
        switch (view.getId()) {
            case R.id.layout_line2_left:
                mController.processLayoutL2L();
                break;
            case R.id.layout_line1_left:
                mController.processLayoutL1L();
                break;
            case R.id.iv_refresh:
                //刷新今日各项数据
                mController.refreshData();
                break;
            case R.id.layout_line1_right:
                mController.processLayoutL1R();
                break;
            case R.id.tr_l1:
                mController.processTrL1ClickableEvent();
                break;
            case R.id.tr_l2:
                mController.processTrL2ClickableEvent();
                break;
            case R.id.tr_r1:
                mController.processTrR1ClickableEvent();
                break;
            case R.id.tr_r2:
                mController.processTrR2ClickableEvent();
                break;
            case R.id.layout_line2_right:
                mController.processLayoutL2R();
                // After the controller handles the tap, a user whose last role is shipper also
                // gets the sales-commission screen, so both actions happen.
                if (EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(activity))){
                    startActivity(SalesmanSaleCommissionActivity.class);
                }
                break;
            case R.id.iv_red_packet:
                // Opens the red-packet screen directly, without going through the controller.
                startActivity(RedPacketActivity.class);
                break;
        }
    }

    @Override
    public void showTodaySend(String money, String count) {
        // The money and the count are joined as "money/count". The same format is used by the
        // three methods below.
        textTodaySend.setText(money + "/" + count);
    }

    @Override
    public void showTodaySignIn(String money, String count) {
        textTodaySignIn.setText(money + "/" + count);
    }

    @Override
    public void showTodayReceive(String money, String count) {
        textTodayReceipt.setText(money + "/" + count);
    }

    @Override
    public void showTodayTiCheng(String money, String count) {
        textTodayTiCheng.setText(money + "/" + count);
    }

    @Override
    public void showWattingToSignIn(String arg) {
        // Each badge shows the string it is given as is; the four badge methods differ only in
        // which BadgeView they update.
        badgeUnReceipt.showBadge(arg);
    }

    @Override
    public void showWattingToReceipt(String arg) {
        badgeUnCheckOrRepay.showBadge(arg);
    }

    @Override
    public void showWattingToConfirmReturnOrder(String arg) {
        badgeUnSendOrHave.showBadge(arg);
    }

    @Override
    public void showAlreadyQianHuo(String arg) {
        badgeUnAccountCheck.showBadge(arg);
    }


    /**
     * The controller provides the adapter and both item listeners when it sets up the grid in
     * initEvent.
     */
    @Override
    public void setGirdViewAdapter(BaseAdapter adapter) {
        functionGrid.setAdapter(adapter);
    }

    @Override
    public void setGridViewOnItemClickListener(AdapterView.OnItemClickListener listener) {
        functionGrid.setOnItemClickListener(listener);
    }

    @Override
    public void setGRidViewOnItemLontClickListener(AdapterView.OnItemLongClickListener listener) {
        functionGrid.setOnItemLongClickListener(listener);
    }

    @Override
    public void setTextLeftOneText(String arg) {
        textLeftOne.setText(arg);
    }

    @Override
    public void setTextRightOneText(String arg) {
        textRightOne.setText(arg);
    }

    @Override
    public void setTextLeftTwoText(String arg) {
        textLeftTwo.setText(arg);
    }

    @Override
    public void setTextRightTwoText(String arg) {
        textRightTwo.setText(arg);
    }

    @Override
    public void setTextLeftThreeText(String arg) {
        textLeftThree.setText(arg);
    }

    @Override
    public void setTextRightThreeText(String arg) {
        textRightThree.setText(arg);
    }

    @Override
    public void setTextLeftFourText(String arg) {
        textLeftFour.setText(arg);
    }

    @Override
    public void setTextRightFourText(String arg) {
        textRightFour.setText(arg);
    }

    @Override
    public void showDrawableView() {
        // Refreshes the function menu data first so the drawer opens with current items, then
        // records the open state in the controller.
        mController.refreshFunctionMenusData();
        drawerLayout.openDrawer(Gravity.RIGHT);
        //抽屉打开状态
        mController.setDrawableViewIsOpen(true);
    }

    @Override
    public void hideDrawableView() {
        // Closes the drawer and clears the open flag that showDrawableView set.
        drawerLayout.closeDrawer(Gravity.RIGHT);
        //抽屉关闭状态
        mController.setDrawableViewIsOpen(false);
    }

    @Override
    public LogisticalFunctionsFragmentControllerInterface getLogisticalFunctionsFragmentController() {
        // Returns whatever the child fragment's public controller field holds at the moment of the
        // call.
        return functionsFragment.mController;
    }

    @Override
    public LogisticalMainActivityControllerInterface getRootActivityController() {
        // Reads the controller field of the host activity saved in onCreateView; calling this
        // before onCreateView throws NullPointerException.
        return activity.mController;
    }

    /**
     * 获取ViewModel
     *
     * @return ViewModel
     */
    public LogisticalHomeFragmentViewModelInterface getViewModel() {
        return mController.getViewModel();
    }

    /**
     * 检查网络提示用户修改账户密码
     */

    private void checkAccountSecurityNotice() {
        // The current principal's id selects which enterprise's account-security notice is looked
        // up.
        String enterpriseId = PrincipalUtils.getId(getActivity());

        LoadNoticeExistListAsyncTask loadNoticeExistListAsyncTask = new LoadNoticeExistListAsyncTask(getActivity(),
                enterpriseId, NoticeExist.Type.accountSecurity);
        loadNoticeExistListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeExistListAsyncTaskResult result) {
                // Only a count of exactly "true" opens the reset dialog; a null result, an empty
                // count or any other value does nothing and shows no message.
                if (result != null) {
                    if (StringUtils.isNotEmpty(result.getCount())) {
                        switch (result.getCount()) {
                            case "true":
                                showResetPasswordDialog();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        loadNoticeExistListAsyncTask.execute();
    }

    /**
     * 显示修改密码对话框
     */
    private void showResetPasswordDialog() {
        // The positive button opens RegisterActivity on the password-reset URL; the negative
        // button deletes the notice silently.
        DialogUtils.showDialog(getActivity(), R.string.install_permission_title, getString(R.string.dialog_change_password), R.string.yes, R.string.deny,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), RegisterActivity.class);
                        intent.putExtra("url", Urls.PASSWORD_RESET_URL);
                        // The title is passed as an int resource id, not as resolved text.
                        intent.putExtra("title", R.string.reset_password);
                        // Request code 1 is what onActivityResult checks before deleting the
                        // notice with a toast.
                        startActivityForResult(intent, 1);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining deletes the same notice with showToast false, so the user sees
                        // no confirmation.
                        deleteAccountSecurityNotice(false);
                    }
                });
    }

    /**
     * 删除account security notice
     *
     * @param showToast 是否显示吐丝操作完成
     */

    private void deleteAccountSecurityNotice(final boolean showToast) {
        final String enterpriseId = PrincipalUtils.getId(getActivity());
        LoadDeleteNoticeAsyncTask loadDeleteNoticeAsyncTask = new LoadDeleteNoticeAsyncTask(getActivity(),
                enterpriseId, NoticeExist.Type.accountSecurity);
        // Success is a count of exactly "ok"; the toast appears only when showToast is true, and
        // every other outcome is ignored.
        loadDeleteNoticeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeExistListAsyncTaskResult result) {
                if (result != null) {
                    if (StringUtils.isNotEmpty(result.getCount())) {
                        switch (result.getCount()) {
                            case "ok":
                                if (BooleanUtils.isTrue(showToast)) {
                                    ToastUtils.showShort(R.string.operation_complete);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        loadDeleteNoticeAsyncTask.execute();
    }

    /**
     * 加载消息公告列表
     */
    public void loadNoticeListData() {
        // Also called again from the retry button of the error view, so each retry starts a new
        // task with a new callback.
        LoadNoticeListAsyncTask loadNoticeListAsyncTask = new LoadNoticeListAsyncTask(getActivity());
        loadNoticeListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeListAsyncTaskResult>() {
            @Override
            public void action(LoadNoticeListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // On a non-success status, AsyncTaskUtils handles the message for a LOAD
                        // operation; its error callback shows the error view, whose retry shows
                        // the loading state and reloads.
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                loadErrorViewManager.show(message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showLoading();
                                        loadNoticeListData();
                                    }
                                });
                            }
                        });
                    } else {
                        // An empty or null list hides the ticker; a non-empty one shows it, starts
                        // the scroll and hides any error view left by an earlier failure.
                        notices = result.getNotices();
                        if (CollectionUtils.isNotEmpty(notices)) {
                            noticeSwitcher.setVisibility(View.VISIBLE);
                            startNoticeScroll();
                            loadErrorViewManager.hide();
                        } else {
                            noticeSwitcher.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A null result gets only a generic loading-failed toast, with no retry view.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                // Runs after every branch, so the loading state started by a retry is always
                // dismissed.
                dismissLoading();
            }
        });
        loadNoticeListAsyncTask.execute();
    }

    /**
     * 消息公告滚动
     */
    private void startNoticeScroll() {
        if (noticeSwitcher != null) {
            int childCount = noticeSwitcher.getChildCount();
            // Builds the ticker only while the switcher has fewer than two child views and there
            // are notices; otherwise nothing changes.
            if (CollectionUtils.isNotEmpty(notices) && childCount < 2) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                for (int i = 0; i < notices.size(); i++) {
                    // Each line is the title, the notice date as yyyy-MM-dd and the content,
                    // separated by single spaces.
                    list.add(notices.get(i).getTitle() + " " + sdf.format(notices.get(i).getNoticeDate()) + " " + notices.get(i).getContent());
                }
                ViewPagerTextUtils.getInstance().setText(getActivity(), noticeSwitcher, list);

                // Tapping any ticker line opens the message list screen; the tapped line does not
                // change which screen opens.
                ViewPagerTextUtils.setOnClickListener(new ViewPagerTextUtils.OnClickListener() {
                    @Override
                    public void onClick(int position) {
                        String s = list.get(position);
                        startActivity(new Intent(getActivity(), MessagesActivity.class));
                    }
                });
            }
        }
    }


    @Override
    public void onDestroy() {
        // Releases the shared ViewPagerTextUtils instance before the fragment itself is destroyed.
        ViewPagerTextUtils.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the reset screen started with request code 1 deletes the
        // security notice, with a confirmation toast; a cancelled reset leaves the notice in
        // place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            deleteAccountSecurityNotice(true);
        }
    }
}
