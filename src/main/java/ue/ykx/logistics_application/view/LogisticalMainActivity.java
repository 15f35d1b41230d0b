/*
 * Runs the logistics main screen, which has a title bar and four bottom tabs (home, order, other,
 * me) whose fragments swap inside R.id.layout_content. onCreate finds the views and creates the
 * fragments once, then builds the controllers, then asks mController to show the home fragment.
 * Tab clicks pass the tab's view id to mController.replaceFragment. The activity exposes
 * replaceFragmentById, showDefaultFragment, the title methods and processOnBackPressed through
 * LogisticalMainActivityInterFace for the controller to call back. currentFragment is the shared
 * state: it records which fragment is visible so the next switch can hide it.
 */
package ue.ykx.logistics_application.view;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalMainActivityController;
import ue.ykx.logistics_application.controller.LogisticalOrderFragmentController;
import ue.ykx.logistics_application.model.LogisticalHomeFragmentViewModelInterface;
import ue.ykx.me.MeFragment;
import ue.ykx.me.SyncBusinessDataActivity;
import ue.ykx.util.Common;

/**
 * 第三派主XMLactivity
 */

@NBSInstrumented
public class LogisticalMainActivity extends BaseActivity implements View.OnClickListener, LogisticalMainActivityInterFace {

    public NBSTraceUnit _nbs_trace;
    private RelativeLayout titleBar;
    private TextView temporaryTextView;
    private ImageView addImageView;
    private LinearLayout tagLayout;
    private TextView titleTextView;
    /**
     * syncTextView sits in the title bar rather than the tab row, so initTitle looks it up instead
     * of findTabViews.
     */
    private TextView homeTextView, orderTextView, otherTextView, meTextView, syncTextView;
    private LogisticalHomeFragment homeFragment;
    private LogisticalOrderFragment orderFragment;
    private LogisticalOtherFragment otherFragment;
    private MeFragment meFragment;
    /**
     * Set by showDefaultFragment and replaceFragmentById, and hidden at the start of the next
     * replaceFragmentById.
     */
    private BaseFragment currentFragment;
    private FragmentManager fragmentManager;
    public LogisticalMainActivityController mController;
    /**
     * Bound to orderFragment and used only for the add button, so it needs orderFragment to exist
     * before initData runs.
     */
    private LogisticalOrderFragmentController orderFragmentController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns as the last
        // step, so it covers the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistical_main);
        // The permission request is made only when the base class check reports write access
        // missing.
        if (!reqWriteExternalStoragePermissions()) {
            writeExternalStoragePermissions();
        }

        // Keeps a static reference to this activity for code outside the class; nothing here
        // clears it when the activity goes away.
        INSTANCE = this;

        // The tracing agent is started with the application context rather than this activity.
        NBSAppAgent.setLicenseKey("YOUR_LICENSE_KEY").
                //设置您的应用key
                setStartOption(7).
                withLocationServiceEnabled(true).
                start(this.getApplicationContext());
        // The order matters: initData needs orderFragment from initView, and initEvent needs
        // mController and fragmentManager from initData.
        initView();
        initData();
        initEvent();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    //初始化控件
    private void initView() {
        initTitle();
        findTabViews();
        // Each fragment is created once and reused, because tab switches hide and show these same
        // instances instead of recreating them.
        homeFragment = new LogisticalHomeFragment();
        orderFragment = new LogisticalOrderFragment();
        otherFragment = new LogisticalOtherFragment();
        meFragment = new MeFragment();
        setTabListeners();
    }

    //初始化标题栏
    private void initTitle() {
        titleBar = (RelativeLayout) findViewById(R.id.title_main);
        temporaryTextView = (TextView) findViewById(R.id.tv_temporary);
        addImageView = (ImageView) findViewById(R.id.iv_add);
        tagLayout = (LinearLayout) findViewById(R.id.layout_tag);
        titleTextView = (TextView) findViewById(R.id.txt_title);
        syncTextView = (TextView) findViewById(R.id.tv_sync);
        syncTextView.setOnClickListener(this);
    }

    //初始化控制类
    private void initData() {
        mController = new LogisticalMainActivityController(this, this);
        orderFragmentController = new LogisticalOrderFragmentController(this, orderFragment);
        fragmentManager = getFragmentManager();
    }

    @Override
    protected void onRestart() {
        //埋点
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        //埋点
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        //埋点
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        //埋点
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    protected void onStart() {
        //埋点
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        //埋点
        NBSAppInstrumentation.activityStartEndIns();

    }

    @Override
    protected void onStop() {
        //埋点
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    public static Activity INSTANCE;

    //初始化监听函数
    private void initEvent() {
        // After the update check, the home fragment is shown and its tab is highlighted, so the
        // tab bar matches the first content.
        check4Update(LogisticalMainActivity.this, false);
        mController.showDefaultFragment();
        highlightTab(homeTextView);


    }

    private void findTabViews() {
        homeTextView = (TextView) findViewById(R.id.tv_home);
        orderTextView = (TextView) findViewById(R.id.tv_order);
        otherTextView = (TextView) findViewById(R.id.tv_other);
        meTextView = (TextView) findViewById(R.id.tv_me);
    }

    private void setTabListeners() {
        homeTextView.setOnClickListener(this);
        orderTextView.setOnClickListener(this);
        otherTextView.setOnClickListener(this);
        meTextView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
    }

    /**
     * Every tab is reset to gray text and its "off" icon, and then only the passed tab gets the
     * highlight color and its "on" icon, so exactly one tab looks selected. An id outside the four
     * tabs would get the color but no "on" icon. Any exception is caught and printed, so a failing
     * resource lookup leaves the tabs partly styled instead of crashing.
     */
    private void highlightTab(TextView textView) {
        try {
            Resources resources = getResources();
            homeTextView.setTextColor(resources.getColor(R.color.gray_text));
            orderTextView.setTextColor(resources.getColor(R.color.gray_text));
            otherTextView.setTextColor(resources.getColor(R.color.gray_text));
            meTextView.setTextColor(resources.getColor(R.color.gray_text));
            homeTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_off, 0, 0);
            orderTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_off_org, 0, 0);
            otherTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_off_gre, 0, 0);
            meTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_off, 0, 0);
            textView.setTextColor(getResources().getColor(R.color.wu_liu_duan_shou_ye_di_san_pai_bei_jing_yan_se));
            switch (textView.getId()) {
                case R.id.tv_home:

                    homeTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_home_on_org, 0, 0);
                    break;
                case R.id.tv_order:

                    orderTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_order_on_org, 0, 0);
                    break;
                case R.id.tv_other:
                    otherTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_other_on_org, 0, 0);
                    break;
                case R.id.tv_me:

                    meTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.tab_me_on_org, 0, 0);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        //埋点
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each tab branch switches content through the controller first and then restyles the
        // tabs. The order, other and me branches hide syncTextView, and this class never makes it
        // visible again.
        switch (v.getId()) {
            case R.id.iv_add:
                // The add button goes straight to the order controller, although setTitleText
                // hides addImageView for every title it handles.
                orderFragmentController.createNewOrder();
                break;
            case R.id.tv_home:
                mController.replaceFragment(R.id.tv_home);
                highlightTab(homeTextView);
                break;
            case R.id.tv_order:

                mController.replaceFragment(R.id.tv_order);

                syncTextView.setVisibility(View.GONE);
                highlightTab(orderTextView);
                break;
            case R.id.tv_other:
                mController.replaceFragment(R.id.tv_other);
                syncTextView.setVisibility(View.GONE);
                highlightTab(otherTextView);
                break;
            case R.id.tv_me:
                mController.replaceFragment(R.id.tv_me);
                syncTextView.setVisibility(View.GONE);
                highlightTab(meTextView);
                break;
            case R.id.tv_sync:
                // The sync screen uses Common.SYNC_CODE, but onActivityResult here only reacts to
                // Common.FROM_HOME_FRAGMENT.
                startActivityForResult(SyncBusinessDataActivity.class,Common.SYNC_CODE);
                break;
        }
        //埋点
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void showDefaultFragment() {
        // replace clears layout_content and adds home under its class name as a tag.
        // replaceFragmentById later looks up that tag to decide between add and show.
        // commitAllowingStateLoss lets the commit run even after state has been saved.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.layout_content, homeFragment, homeFragment.getClass().getName());
        transaction.commitAllowingStateLoss();
        currentFragment = homeFragment;
        hideTitle();
    }

    //点击不同页,将底部显示页替换掉
    @Override
    public void replaceFragmentById(int id) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The previous fragment is hidden rather than removed, so its views and state survive
        // until it is shown again.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // id must be one of the four tab view ids, because any other value leaves fragment null
        // for the tag lookup below.
        BaseFragment fragment = null;
        switch (id) {
            case R.id.tv_home:
                fragment = homeFragment;
                // Returning to home reloads the functions from the database and redraws them each
                // time, not only on first display.
                homeFragment.mController.getFunctionsFromDatabase();
                homeFragment.mController.showFunctions();
                //设置标题栏不可见
                hideTitle();
                break;
            case R.id.tv_order:
                fragment = orderFragment;
                showTitle();
                setTitleText("订单");

                break;
            case R.id.tv_other:
                fragment = otherFragment;
                showTitle();
                setTitleText("更多");
                break;
            case R.id.tv_me:
                fragment = meFragment;
                showTitle();
                setTitleText("我的");
                break;
        }
        // The class-name tag decides the step. On the first tap on "order" no fragment has that
        // tag, so it is added. On a later tap it is found and only shown.
        if (fragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
            transaction.add(R.id.layout_content, fragment, fragment.getClass().getName());
        } else {
            transaction.show(fragment);
        }

        // The "other" fragment is refreshed on every selection, before the transaction commits.
        if (id==R.id.tv_other)
        {
            otherFragment.refreshView();
        }


        // currentFragment is recorded before the commit, so a click that follows at once already
        // hides the right fragment.
        currentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }
    @Override
    public  void onBackClick(View view) {
        super.onBackClick(view);
    }

    //隐藏标题栏
    @Override
    public void hideTitle() {
        titleBar.setVisibility(View.GONE);
    }

    //显示标题栏
    @Override
    public void showTitle() {
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitleText(String title) {
        // The switch matches exact strings: "首页" changes nothing, and the other three set the text
        // and hide the temporary label, tag layout and add button. Unmatched titles are ignored,
        // and a null title throws, as switching on a null String does.
        switch (title) {

            case "首页":

                break;
            case "订单":
                titleTextView.setText(title);
                temporaryTextView.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                addImageView.setVisibility(View.GONE);
                break;
            case "更多":
                titleTextView.setText(title);
                temporaryTextView.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                addImageView.setVisibility(View.GONE);
                break;
            case "我的":

                titleTextView.setText(title);
                temporaryTextView.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                addImageView.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public LogisticalHomeFragmentViewModelInterface getHomeFragmentViewModel() {
        return homeFragment.getViewModel();
    }

    //当前函数子类可重写
    @Override
    public void processOnBackPressed() {
        // This calls the framework's default back handling directly and bypasses the onBackPressed
        // override below, which routes through the controller.
        super.onBackPressed();
    }

    //当前函数子类可重写
    @Override
    public void onBackPressed() {
        // Back presses go to the controller first. The activity only closes or pops through
        // processOnBackPressed, because this method does not call super.
        mController.checkHomeFragmentFunctionsMenuIsShowingOrNot();

    }


    //活动返回处理数据(子类可重写)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from the home fragment's screens are handled, and they reload home data
        // whatever the resultCode.
        switch (requestCode) {
            case Common.FROM_HOME_FRAGMENT:
                homeFragment.mController.refreshData();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

}
