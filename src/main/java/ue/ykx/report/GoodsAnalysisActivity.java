/*
 * Shows a goods analysis screen with six tabs (customer, staff, profit, efficiency, growth,
 * price), each backed by its own fragment in the R.id.content container. The range start, range
 * end and the selected goods code or id are shared state; showFragment copies them into a fresh
 * fragment's arguments whenever a tab is picked. A new date range from the month dialog, or a new
 * goods item picked in the category screen, changes that state and rebuilds the fragment for
 * whichever tab mTag marks as current. Lifecycle and click methods also call tracing
 * instrumentation hooks around the framework calls.
 */
package ue.ykx.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;

/**
 * 商品分析界面,点击表头进行标题切换
 *
 */
@NBSInstrumented
public class GoodsAnalysisActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle kept for the tracing instrumentation; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Obtained in initView, before the first showFragment call; every tab switch runs through a
     * transaction from this manager.
     */
    private FragmentManager fragmentManager;

    // 标题UI切换
    private TextView customerTab;//客户分析
    private TextView staffTab;// 员工分析
    private TextView benefitTab;// 利润分析
    private TextView efficiencyTab;// 效率分析
    private TextView growUpTab;// 上涨分析
    private TextView priceTab;// 产品售价

    /**
     * Each fragment field holds the latest instance for its tab, or null if that tab has never
     * been shown; showFragment and hideFragments treat null as nothing to remove or hide.
     */
    private GoodsAnalysisCustomerFragment customerFragment;
    private GoodsAnalysisStaffFragment staffFragment;
    private GoodsAnalysisBenefitFragment benefitFragment;//利润分析
    private GoodsAnalysisEfficiencyFragment efficiencyFragment;//效率分析
    private GoodsAnalysisGrowUpFragment growUpFragment;//上涨分析
    private GoodsAnalysisPriceFragment priceFragment;//产品价格分析

    /**
     * Values 0 to 5 match the showFragment indexes: 0 customer, 1 staff, 2 profit, 3 efficiency, 4
     * growth, 5 price. The date filter and onActivityResult read it to rebuild the same tab.
     */
    private int mTag = 0; // 标记当前显示的哪个标题
    private TextView dateText;
    /**
     * startDate is the first second of the start day and endDate the last second of the end day,
     * so a range covers both end days in full.
     */
    private Date startDate;// 开始日期
    private Date endDate;// 结束日期
    private String startDateText;
    private String endDateText;
    private ImageView goodImage;

    /**
     * Null until the month dialog returns; index 0 carries the start and index 1 the end, each
     * read from its first field filter as a millisecond value in text.
     */
    private FieldFilterParameter[] filterParameters;

    private TextView titleText;

    private String sourceName;
    private String sourceCode;
    private String sourceId;

    /**
     * sourceCode wins over sourceId when both are non-empty; when both are empty, mId keeps its
     * previous value.
     */
    private String mId; //用于传递下去Code或者Id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_analysis);

        // initView must run first because it gets fragmentManager and sets the dates, and initData
        // must run before showFragment(0) so the first fragment receives mId.
        initView();
        initData();
        showFragment(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化view
     */
    private void initView() {
        fragmentManager = getFragmentManager();
        showBackKey();
        initDateAndViews();
        initClick();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Extras that were not sent come back null; StringUtils.isNotEmpty treats null and "" the
        // same.
        sourceId=getIntent().getStringExtra("id");
        sourceCode=getIntent().getStringExtra("code");
        sourceName=getIntent().getStringExtra("name");

        // Example: code "" and id "A1" give mId "A1"; code "C9" and id "A1" give mId "C9".
        if(StringUtils.isNotEmpty(sourceCode)){
            mId=sourceCode;
        }else if(StringUtils.isNotEmpty(sourceId)){
            mId=sourceId;
        }

        // The title is only replaced when a name extra is present; otherwise the layout's own text
        // stays.
        if(sourceName!=null){
            titleText = (TextView) findViewById(R.id.txt_title);
            titleText.setText(sourceName);
        }

    }


    /**
     * 初始化Views和时间
     */
    private void initDateAndViews() {
        dateText = (TextView) findViewById(R.id.txt_date);

        // The default range is the current calendar year, formatted to day-level text and then
        // parsed back, so only the day part survives before it is widened to the first and last
        // second.
        startDateText =ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        endDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd));

        // Both dates are null the first time this runs, so the year defaults always apply at
        // creation.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
        }
        dateText.setText(startDateText + "至" + endDateText);

        customerTab = (TextView) findViewById(R.id.tv_customer);
        staffTab = (TextView) findViewById(R.id.tv_staff);
        benefitTab = (TextView) findViewById(R.id.tv_benefit);
        efficiencyTab = (TextView) findViewById(R.id.tv_efficiency);
        growUpTab = (TextView) findViewById(R.id.tv_grow_up);
        priceTab = (TextView) findViewById(R.id.tv_goods_price);

        goodImage=(ImageView) findViewById(R.id.iv_good);
        // Opens the category picker through onClick; its result arrives in onActivityResult.
        goodImage.setVisibility(View.VISIBLE);
//        打开默认的是客户分析，故默认变色
        customerTab.setTextColor(getColorValue(R.color.wechat_result));
        customerTab.setBackgroundResource(R.drawable.underline_dark_green_bottom);

    }

    /**
     * 初始化点击
     */
    private void initClick() {
        // Each view listed here routes to onClick; the time-select icon leads to the month dialog.
        setViewClickListener(R.id.tv_customer,this);
        setViewClickListener(R.id.tv_staff, this);
        setViewClickListener(R.id.tv_benefit,this);
        setViewClickListener(R.id.tv_efficiency,this);
        setViewClickListener(R.id.tv_grow_up,this);
        setViewClickListener(R.id.tv_goods_price,this);
        setViewClickListener(R.id.iv_good,this);
        setViewClickListener(R.id.iv_time_select,this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()){
            // Request code 1 is the value onActivityResult checks for, so changing one means
            // changing the other.
            case R.id.iv_good:
                Intent intent=new Intent(this,CategoryAnalysisClassificationReportActivity.class);
                intent.putExtra("goodsAnalysis","goodsAnalysis");
                startActivityForResult(intent,1);
                break;
            case R.id.iv_time_select://  时间筛选
                // The current filterParameters go to the dialog; the callback stores what comes
                // back even when it has fewer than two entries, but only applies a range when it
                // has at least two.
                DialogUtils.showMothFiltrateDialog(this, filterParameters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] filterParameters) {
                        GoodsAnalysisActivity.this.filterParameters = filterParameters;

                        if (GoodsAnalysisActivity.this.filterParameters == null || filterParameters.length < 2) {
                            return;
                        }
                        applyDateFilter();
                    }
                });
                break;
            // Each tab case sets mTag, recolors the tabs and rebuilds that tab's fragment; tapping
            // the tab already shown still builds a fresh instance and reloads it.
            case R.id.tv_customer://客户分析
                mTag=0;
                selectTab(customerTab);
                showFragment(0);
                break;
            case R.id.tv_staff:
                mTag=1;
                selectTab(staffTab);
                showFragment(1);

                break;
            case R.id.tv_benefit:
                mTag=2;
                selectTab(benefitTab);
                showFragment(2);
                break;
            case R.id.tv_efficiency:
                mTag=3;
                selectTab(efficiencyTab);
                showFragment(3);
                break;
            case R.id.tv_grow_up:
                mTag=4;
                selectTab(growUpTab);
                showFragment(4);
                break;
            case R.id.tv_goods_price:
                mTag=5;
                selectTab(priceTab);
                showFragment(5);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 处理时间筛选
     */
    private void applyDateFilter() {
        // Guards direct calls; the dialog callback already checks the same condition.
        if (filterParameters == null || filterParameters.length < 2) {
            return;
        }

         // Each value is parsed as a millisecond count and formatted to day text; a non-numeric
         // value makes Long.parseLong throw NumberFormatException.
         startDateText = DateFormatUtils.format(Long.parseLong(filterParameters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
        endDateText = DateFormatUtils.format(Long.parseLong(filterParameters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");
        dateText.setText(startDateText + "至" + endDateText);
        // Parsing the text back keeps the Date fields matched to what the label shows, widened to
        // whole days.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
        // Rebuilds only the current tab with the new range; other tabs pick up the new dates when
        // next selected.
        switch (mTag){
            case 0:
                showFragment(0);
                break;
            case 1:
                showFragment(1);
                break;
            case 2:
                showFragment(2);
                break;
            case 3:
                showFragment(3);
                break;
            case 4:
                showFragment(4);
                break;
            case 5:
                showFragment(5);
                break;
            default:
                break;
        }
    }
    /**
     * 选择TAB显示的数据 变色
     */
    private void selectTab(TextView textView) {
        //都设置成统一的颜色
        customerTab.setTextColor(getColorValue(R.color.gray_text));
        staffTab.setTextColor(getColorValue(R.color.gray_text));
        benefitTab.setTextColor(getColorValue(R.color.gray_text));
        efficiencyTab.setTextColor(getColorValue(R.color.gray_text));
        growUpTab.setTextColor(getColorValue(R.color.gray_text));
        priceTab.setTextColor(getColorValue(R.color.gray_text));

        //设置背景色
        customerTab.setBackgroundResource(R.color.normality_color);
        staffTab.setBackgroundResource(R.color.normality_color);
        benefitTab.setBackgroundResource(R.color.normality_color);
        efficiencyTab.setBackgroundResource(R.color.normality_color);
        growUpTab.setBackgroundResource(R.color.normality_color);
        priceTab.setBackgroundResource(R.color.normality_color);

        // The passed TextView must be one of the six tab fields for the highlight to match a tab.
        textView.setTextColor(getColorValue(R.color.wechat_result));
        textView.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * 显示Fragment
     *
     * @param index Fragment的位置索引
     */
    private void showFragment(int index) {
        // One transaction hides every existing fragment, swaps in the new one and commits, so the
        // switch is applied as one step.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        switch (index) {
            case 0:
                // A new instance is made on each call because the dates and mId travel in its
                // arguments; the old instance of the same tab is removed in the same transaction.
                if (customerFragment != null) fragmentTransaction.remove(customerFragment);
                customerFragment = new GoodsAnalysisCustomerFragment();
                Bundle bundle0 = new Bundle();
                // The keys mStartDate, mEndDate and mId are the names the fragments get their
                // values under; all six cases use the same keys.
                bundle0.putSerializable("mStartDate", startDate);
                bundle0.putSerializable("mEndDate", endDate);
                bundle0.putSerializable("mId",mId);  //intent的Code和id
                customerFragment.setArguments(bundle0);
                fragmentTransaction.add(R.id.content, customerFragment);
                break;
            case 1:
                if (staffFragment != null) fragmentTransaction.remove(staffFragment);
                staffFragment = new GoodsAnalysisStaffFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mId",mId);  //intent的Code和id
                staffFragment.setArguments(bundle);
                fragmentTransaction.add(R.id.content, staffFragment);
                break;
            case 2:
                if (benefitFragment != null) fragmentTransaction.remove(benefitFragment);
                benefitFragment = new GoodsAnalysisBenefitFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("mStartDate", startDate);
                bundle2.putSerializable("mEndDate", endDate);
                bundle2.putSerializable("mId",mId);  //intent的Code和id
                benefitFragment.setArguments(bundle2);
                fragmentTransaction.add(R.id.content, benefitFragment);
                break;
            case 3:
                if (efficiencyFragment != null) fragmentTransaction.remove(efficiencyFragment);
                efficiencyFragment = new GoodsAnalysisEfficiencyFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("mStartDate", startDate);
                bundle3.putSerializable("mEndDate", endDate);
                bundle3.putSerializable("mId",mId);  //intent的Code和id
                efficiencyFragment.setArguments(bundle3);
                fragmentTransaction.add(R.id.content, efficiencyFragment);
                break;
            case 4:
                if (growUpFragment != null) fragmentTransaction.remove(growUpFragment);
                growUpFragment = new GoodsAnalysisGrowUpFragment();
                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("mStartDate", startDate);
                bundle4.putSerializable("mEndDate", endDate);
                bundle4.putSerializable("mId",mId);  //intent的Code和id
                growUpFragment.setArguments(bundle4);
                fragmentTransaction.add(R.id.content, growUpFragment);
                break;
            case 5:
                if (priceFragment != null) fragmentTransaction.remove(priceFragment);
                priceFragment = new GoodsAnalysisPriceFragment();
                Bundle bundle5 = new Bundle();
                bundle5.putSerializable("mStartDate", startDate);
                bundle5.putSerializable("mEndDate", endDate);
                bundle5.putSerializable("mId",mId);  //intent的Code和id
                priceFragment.setArguments(bundle5);
                fragmentTransaction.add(R.id.content, priceFragment);
                break;
            // An index outside 0 to 5 only hides the existing fragments and leaves the container
            // without a visible one.
            default:
                break;
        }
        // commit schedules the transaction on the main thread rather than running it at once.
        fragmentTransaction.commit();
    }

    /**
     * 隐藏所有的Fragment
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {

        // Only fragments already created are hidden; null fields are skipped.
        if (customerFragment != null) {
            transaction.hide(customerFragment);
        }
        if (staffFragment != null) {
            transaction.hide(staffFragment);
        }
        if (benefitFragment != null) {
            transaction.hide(benefitFragment);
        }

        if (efficiencyFragment != null) {
            transaction.hide(efficiencyFragment);
        }

        if (growUpFragment != null) {
            transaction.hide(growUpFragment);
        }
        if (priceFragment != null) {
            transaction.hide(priceFragment);
        }
    }

    /**
     * 处理从其他界面回来的数据
     * @param requestCode 请求码
     * @param resultCode 返回码
     * @param data 意图
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns without any change when no Intent came back.
        if (data == null){
            return;
        }
        // Acts only on the category picker's result and only when it carries a non-empty name.
        if (requestCode == 1 && StringUtils.isNotEmpty(data.getStringExtra("name"))) {
            sourceName=data.getStringExtra("name");
            // Code and id are overwritten even when absent, but mId changes only if one of them is
            // non-empty, so an empty pick keeps the last goods item.
            sourceCode=data.getStringExtra("code");
            sourceId=data.getStringExtra("id");

            if(StringUtils.isNotEmpty(sourceName)){
                // The title view is looked up here if initData skipped it because the launch
                // Intent had no name.
                if (titleText == null) {
                    titleText = (TextView) findViewById(R.id.txt_title);
                }
                titleText.setText(sourceName);
            }

            if(StringUtils.isNotEmpty(sourceCode)){
                mId=sourceCode;
            }else if(StringUtils.isNotEmpty(sourceId)){
                mId=sourceId;
            }

            // Rebuilds the current tab so it reloads with the new goods id and the current date
            // range.
            switch (mTag){
                case 0:
                    showFragment(0);
                    break;
                case 1:
                    showFragment(1);
                    break;
                case 2:
                    showFragment(2);
                    break;
                case 3:
                    showFragment(3);
                    break;
                case 4:
                    showFragment(4);
                    break;
                case 5:
                    showFragment(5);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for tracing, then leaves handling to the base activity.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The begin and end hooks bracket the framework call so tracing covers the restart.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    protected void onResume() {
        // The begin and end hooks bracket the framework call so tracing covers the resume.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    protected void onStart() {
        // Tells the application state monitor this activity started, then runs the framework
        // start.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Tells the application state monitor this activity stopped before the framework stop
        // runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
