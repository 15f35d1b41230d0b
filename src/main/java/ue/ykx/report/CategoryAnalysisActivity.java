/*
 * Shows an analysis screen for one category, with six tabs. Each tab is backed by its own fragment
 * in the R.id.content container. onCreate calls initView, which sets the fragment manager,
 * defaults the date range to the current year and wires the clicks. It then calls initData, which
 * reads the launch extras and opens tab 0. Tab clicks, the month dialog callback and the category
 * picker result all end in showFragment. showFragment rebuilds a tab's fragment from the shared
 * startDate, endDate and mId. mTag records which tab to rebuild after the dates or the category
 * change.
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
 * 品类分析
 */
@NBSInstrumented
public class CategoryAnalysisActivity extends BaseActivity implements View.OnClickListener{

    public NBSTraceUnit _nbs_trace;

    private TextView titleText;
    private TextView dateRangeText;
    private ImageView goodImage;
    private TextView customerTab;
    private TextView staffTab;
    private TextView benefitTab;
    private TextView efficiencyTab;
    private TextView growUpTab;
    private TextView unsalableTab;

    /**
     * Range handed to every fragment. Start is the first second of its day and end is the last
     * second of its day. Both begin as the current year and are replaced only by applyDateFilter.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Text forms of the range. They are shown in dateRangeText joined by "至". They are also parsed
     * back with DateUtils.getTheDay to compute the Date fields, so their format must be one
     * getTheDay reads.
     */
    private String startDateText;
    private String endDateText;
    private String categoryCode;
    private String categoryName;
    /**
     * Id from the picker result, used for mId only when the returned code is empty.
     */
    private String intentId;
    /**
     * Id passed to every fragment under the "mId" key. It stays null when the launch intent has no
     * non-empty "code" and no picker result has set it.
     */
    private String mId;
    /**
     * Index 0 to 5 of the selected tab, matching the showFragment index. It starts at 0 to agree
     * with the customer tab highlighted in initDateRange.
     */
    private int mTag = 0;

    /**
     * Last selection returned by the month dialog, passed back into the dialog when it is opened
     * again. applyDateFilter uses entry 0 as the start and entry 1 as the end.
     */
    private FieldFilterParameter[] dateFilters;

    /**碎片管理*/
    private FragmentManager fragmentManager;
    /**
     * One instance per tab, null until that tab is first shown. Each showFragment call for an
     * index replaces the instance for that index.
     */
    private CategoryAnalysisCustomerFragment customerFragment;
    private CategoryAnalysisStaffFragment staffFragment;
    private CategoryAnalysisBenefitFragment benefitFragment;
    private CategoryAnalysisEfficiencyFragment efficiencyFragment;
    private CategoryAnalysisGrowUpFragment growUpFragment;
    private CategoryAnalysisUnsalableFragment unsalableFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_analysis);
        // initView must run before initData, because initData calls showFragment, which needs
        // fragmentManager and the date range set up by initView.
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // Assigned first so the manager is ready before any fragment transaction.
        this.fragmentManager = getFragmentManager();
        this.showBackKey();
        initDateRange();
        initClick();
    }

    private void initData() {
        // Reads the "code" and "name" extras from the launching intent.
        categoryCode = getIntent().getStringExtra("code");
        categoryName = getIntent().getStringExtra("name");
        // An empty or missing code leaves mId unchanged, so the first fragment gets a null id.
        if (StringUtils.isNotEmpty(categoryCode)) {
            mId = categoryCode;
        }
        // Only null is skipped here, so an empty name still replaces the title with empty text.
        if (null != categoryName) {
            titleText = (TextView) findViewById(R.id.txt_title);
            titleText.setText(categoryName);
        }
        // Opens the customer tab with the default year range.
        showFragment(0);
    }

    /**
     * 初始化时间范围
     */
    private void initDateRange() {
        dateRangeText = (TextView) findViewById(R.id.txt_date);
        // The default range is the whole current year. It is formatted as text with
        // DateFormatUtils.yyyyMmDd from the year's first and last seconds.
        startDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        endDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        // The fields are still null on this first call, so they are derived from the text just
        // built. Converting back through getTheDay snaps start and end to the edges of whole days.
        if (null == startDate) {
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        }
        if (null == endDate) {
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
        }
        dateRangeText.setText(startDateText + "至" + endDateText);
        customerTab = (TextView) findViewById(R.id.tv_customer);
        staffTab = (TextView) findViewById(R.id.tv_staff);
        benefitTab = (TextView) findViewById(R.id.tv_benefit);
        efficiencyTab = (TextView) findViewById(R.id.tv_efficiency);
        growUpTab = (TextView) findViewById(R.id.tv_grow_up);
        unsalableTab = (TextView) findViewById(R.id.tv_unsalable);
        goodImage = (ImageView) findViewById(R.id.iv_good);
        // Made visible so the category picker opened from onClick is reachable.
        goodImage.setVisibility(View.VISIBLE);
        // Highlights the customer tab by hand, because highlightTab is not called during setup.
        customerTab.setTextColor(getColorValue(R.color.wechat_result));
        customerTab.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    private void initClick() {
        // Routes the six tabs, the picker image and the time-select icon to onClick. The
        // time-select icon is looked up only by its id.
        this.setViewClickListener(R.id.tv_customer, this);
        this.setViewClickListener(R.id.tv_staff, this);
        this.setViewClickListener(R.id.tv_benefit, this);
        this.setViewClickListener(R.id.tv_efficiency, this);
        this.setViewClickListener(R.id.tv_grow_up, this);
        this.setViewClickListener(R.id.tv_unsalable, this);
        this.setViewClickListener(R.id.iv_good, this);
        this.setViewClickListener(R.id.iv_time_select,this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Tab indices run customer 0, staff 1, benefit 2, efficiency 3, grow-up 4, unsalable 5.
        // Each tab case sets mTag, moves the highlight and rebuilds the fragment.
        switch (v.getId()) {
            case R.id.tv_customer:
                mTag = 0;
                highlightTab(customerTab);
                showFragment(0);
                break;
            case R.id.tv_staff:
                mTag = 1;
                highlightTab(staffTab);
                showFragment(1);
                break;
            case R.id.tv_benefit:
                mTag = 2;
                highlightTab(benefitTab);
                showFragment(2);
                break;
            case R.id.tv_efficiency:
                mTag = 3;
                highlightTab(efficiencyTab);
                showFragment(3);
                break;
            case R.id.tv_grow_up:
                mTag = 4;
                highlightTab(growUpTab);
                showFragment(4);
                break;
            case R.id.tv_unsalable:
                mTag = 5;
                highlightTab(unsalableTab);
                showFragment(5);
                break;
            case R.id.iv_good:
                Intent intent = new Intent(this, CategoryAnalysisClassificationReportActivity.class);
                intent.putExtra("categoryAnalysis", "categoryAnalysis");
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_time_select:
                // The dialog receives the previous selection. The callback stores whatever comes
                // back, even null or a single entry, but it applies the range only when there are
                // at least two entries. A short result is kept for the next dialog while the shown
                // range stays as it was.
                DialogUtils.showMothFiltrateDialog(this, dateFilters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] filterParameters) {
                        dateFilters = filterParameters;
                        if(dateFilters!=null&&dateFilters.length>=2) {
                            applyDateFilter();
                        }
                    }
                });
                break;
        }
        // The switch has no early return, so every click reaches this exit hook.
        NBSActionInstrumentation.onClickEventExit();
    }

    /**起止时间*/
    private void applyDateFilter() {
        // Needs both a start entry and an end entry. With fewer, nothing changes.
        if(dateFilters!=null&&dateFilters.length>=2) {
            // The value of each entry's first field filter is parsed as a long, so non-numeric
            // text throws NumberFormatException. The long is then formatted into the shared text
            // field.
            startDateText = DateFormatUtils.format(Long.parseLong(dateFilters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
            endDateText = DateFormatUtils.format(Long.parseLong(dateFilters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");
            dateRangeText.setText(startDateText + "至" + endDateText);
            // The Date fields are recomputed from the new text, so the dialog's times are snapped
            // to whole days as in initDateRange.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
            // Rebuilds only the current tab. Other tabs pick up the new range when next clicked,
            // because a click always builds a fresh fragment.
            switch (mTag) {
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
            }
        }
    }

    private void highlightTab(TextView textView) {
        // All six tabs are reset before the chosen one is highlighted. Reversing the order would
        // wipe the highlight when the chosen view is one of the six.
        customerTab.setTextColor(getColorValue(R.color.gray_text));
        staffTab.setTextColor(getColorValue(R.color.gray_text));
        benefitTab.setTextColor(getColorValue(R.color.gray_text));
        efficiencyTab.setTextColor(getColorValue(R.color.gray_text));
        growUpTab.setTextColor(getColorValue(R.color.gray_text));
        unsalableTab.setTextColor(getColorValue(R.color.gray_text));
        customerTab.setBackgroundResource(R.color.normality_color);
        staffTab.setBackgroundResource(R.color.normality_color);
        benefitTab.setBackgroundResource(R.color.normality_color);
        efficiencyTab.setBackgroundResource(R.color.normality_color);
        growUpTab.setBackgroundResource(R.color.normality_color);
        unsalableTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getColorValue(R.color.wechat_result));
        textView.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * 显示碎片
     *
     * @param index 碎片所在下标
     */
    private void showFragment(int index) {
        // Each call creates a new fragment for the index. That fragment receives the date range
        // and mId in effect at that moment. The earlier instance of the same index is removed and
        // the others are hidden, so a tab is refreshed by building a new instance.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding everything first leaves only the fragment added below visible. An index outside 0
        // to 5 only hides the fragments, which leaves the container empty.
        hideAllFragments(transaction);
        switch (index) {
            case 0:
                if (customerFragment != null) transaction.remove(customerFragment);
                customerFragment = new CategoryAnalysisCustomerFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mId", mId);
                customerFragment.setArguments(bundle);
                transaction.add(R.id.content, customerFragment);
                break;
            case 1:
                if (staffFragment != null) transaction.remove(staffFragment);
                staffFragment = new CategoryAnalysisStaffFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("mStartDate", startDate);
                bundle1.putSerializable("mEndDate", endDate);
                bundle1.putSerializable("mId", mId);
                staffFragment.setArguments(bundle1);
                transaction.add(R.id.content, staffFragment);
                break;
            case 2:
                if (benefitFragment != null) transaction.remove(benefitFragment);
                benefitFragment = new CategoryAnalysisBenefitFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("mStartDate", startDate);
                bundle2.putSerializable("mEndDate", endDate);
                bundle2.putSerializable("mId", mId);
                benefitFragment.setArguments(bundle2);
                transaction.add(R.id.content, benefitFragment);
                break;
            case 3:
                if (efficiencyFragment != null) transaction.remove(efficiencyFragment);
                efficiencyFragment = new CategoryAnalysisEfficiencyFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("mStartDate", startDate);
                bundle3.putSerializable("mEndDate", endDate);
                bundle3.putSerializable("mId", mId);
                efficiencyFragment.setArguments(bundle3);
                transaction.add(R.id.content, efficiencyFragment);
                break;
            case 4:
                if (growUpFragment != null) transaction.remove(growUpFragment);
                growUpFragment = new CategoryAnalysisGrowUpFragment();
                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("mStartDate", startDate);
                bundle4.putSerializable("mEndDate", endDate);
                bundle4.putSerializable("mId", mId);
                growUpFragment.setArguments(bundle4);
                transaction.add(R.id.content, growUpFragment);
                break;
            case 5:
                if (unsalableFragment != null) transaction.remove(unsalableFragment);
                unsalableFragment = new CategoryAnalysisUnsalableFragment();
                Bundle bundle5 = new Bundle();
                bundle5.putSerializable("mStartDate", startDate);
                bundle5.putSerializable("mEndDate", endDate);
                bundle5.putSerializable("mId", mId);
                unsalableFragment.setArguments(bundle5);
                transaction.add(R.id.content, unsalableFragment);
                break;
        }
        // commit schedules the transaction rather than running it at once, so the new fragment
        // appears on a later pass of the main thread.
        transaction.commit();
    }

    /**隐藏所有碎片*/
    private void hideAllFragments(FragmentTransaction transaction) {
        // Null checks skip tabs never opened. The fragment about to be removed is also hidden,
        // which has no effect on the removal.
        if (null != customerFragment) {
            transaction.hide(customerFragment);
        }
        if (null != staffFragment) {
            transaction.hide(staffFragment);
        }
        if (null != benefitFragment) {
            transaction.hide(benefitFragment);
        }
        if (null != efficiencyFragment) {
            transaction.hide(efficiencyFragment);
        }
        if (null != growUpFragment) {
            transaction.hide(growUpFragment);
        }
        if (null != unsalableFragment) {
            transaction.hide(unsalableFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Covers a picker closed without a result intent. resultCode is never checked, so any
        // returned intent with a non-empty "name" is applied.
        if (null == data) {
            return;
        }
        if (requestCode == 1 && StringUtils.isNotEmpty(data.getStringExtra("name"))) {
            categoryName = data.getStringExtra("name");
            // The returned code takes priority for mId, then the returned id. If both are empty,
            // mId keeps its earlier value but the title still changes.
            categoryCode = data.getStringExtra("code");
            intentId = data.getStringExtra("id");
            if (StringUtils.isNotEmpty(categoryName)) {
                // titleText is assigned in initData only when the launch intent carried a name, so
                // it may still be null here.
                if (null == titleText) {
                    titleText = (TextView) findViewById(R.id.txt_title);
                }
                titleText.setText(categoryName);
            }
            if (StringUtils.isNotEmpty(categoryCode)) {
                mId = categoryCode;
            } else if (StringUtils.isNotEmpty(intentId)) {
                mId = intentId;
            }
            // Rebuilds the currently selected tab so it loads data for the newly chosen category.
            switch (mTag) {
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
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to instrumentation and leaves handling to the base class.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override wraps the super call in the instrumentation begin and end hooks.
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
        // Start and stop are also reported to the application state monitor, which tracks
        // foreground state.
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
