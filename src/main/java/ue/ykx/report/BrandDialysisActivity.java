/*
 * Shows one brand's sales analysis as seven tabs, each backed by its own fragment that gets the
 * current start date, end date and brand name as arguments. onCreate wires the views and clicks,
 * reads the brand name from the launching intent, sets the range to the current year and shows tab
 * 0. mTag records the selected tab. The month dialog and the brand picker's result change the
 * shared dates or brandName and then rebuild only the tab in mTag through showTabFragment. Tabs
 * not being rebuilt stay hidden with the arguments they were built with.
 */
package ue.ykx.report;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import ue.ykx.util.SelectBrandsActivity;

/**
 * 销售报表中品牌透析需要用到的
 */
@NBSInstrumented
public class BrandDialysisActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Filters returned by the month dialog, null until the first selection. onDateFilterChanged
     * reads the first field filter of elements 0 and 1 as millisecond timestamps. The array is
     * passed to the dialog each time it opens.
     */
    private FieldFilterParameter[] dateFilters;//日期筛选
    /**
     * Start and end bounds handed to every fragment. Start is the first second of its day and end
     * is the last second of its day, so both end days are fully included.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Text forms of the range, shown in dateText joined by "至"; the Date fields are parsed back
     * from these strings.
     */
    private String startDateText;
    private String endDateText;
    private TextView dateText;
    /**
     * Set in initView, which onCreate runs before the first showTabFragment call that needs it.
     */
    private FragmentManager fragmentManager;
    private TextView titleText; // 品牌名称
    /**
     * Comes from the intent extra "brandName" and is replaced by the brand picker's result. If the
     * extra is missing it stays null and is passed to the fragments as null.
     */
    private String brandName; // 品牌名称

    private TextView customerTab; //客户贡献
    private TextView goodsTab; //商品贡献
    private TextView staffTab; //员工贡献
    private TextView benefitTab; //效益分析
    private TextView efficiencyTab; //效率分析
    private TextView growUpTab; //升单分析
    private TextView promotionTab; //费用管理

    /**
     * Each fragment field holds the latest instance for its tab, or null until that tab is first
     * shown. showTabFragment replaces the instance and hideFragments hides it.
     */
    private BrandDialysisCustomerFragment customerFragment;//品牌领域客户分析的fragment
    private BrandDialysisGoodsFragment goodsFragment;//品牌领域商品分析的fragment
    private BrandDialysisStaffFragment staffFragment;//品牌领域员工绩效分析的fragment
    private BrandDialysisBenefitFragment benefitFragment;//品牌效益分析的fragment
    private BrandDialysisEfficiencyFragment efficiencyFragment;//品牌效率分析的fragment
    private BrandDialysisGrowUpFragment growUpFragment;//品牌领域升单分析的fragment
    private BrandDialysisCostFragment costFragment;//品牌领域费用管理的fragment

    /**
     * Index 0 to 6 of the selected tab, using the same numbering as showTabFragment's position. It
     * starts at 0 to match the showTabFragment(0) call in onCreate.
     */
    private int mTag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barnd_dialysis);
        // initView must run before showTabFragment because it sets fragmentManager and the default
        // dates. initData must also run first so the first fragment receives brandName.
        initView();
        initData();
        showTabFragment(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        fragmentManager = getFragmentManager();
        showBackKey();
        initDateViews();
        initClick();
    }

    private void initData() {
        // The title is only set for a non-empty name; otherwise the layout's own title stays.
        brandName = getIntent().getStringExtra("brandName");
        if (StringUtils.isNotEmpty(brandName)) {
            setTitle(brandName);
        }
    }

    private void initDateViews() {
        dateText = (TextView) findViewById(R.id.txt_date);
        // The default range is the current year: the first and last seconds of the year are
        // formatted with yyyyMmDd, then parsed back into Dates below.
        startDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(),
                DateFormatUtils.yyyyMmDd));
        endDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(),
                DateFormatUtils.yyyyMmDd));
        // The null guards keep dates that were already assigned; when called from onCreate both
        // are still null, so both are filled.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
        }
        dateText.setText(startDateText + "至" + endDateText);

        titleText = (TextView) findViewById(R.id.txt_title);

        // 初始化 Tab 选择
        customerTab = (TextView) findViewById(R.id.tv_customer);
        staffTab = (TextView) findViewById(R.id.tv_staff);
        benefitTab = (TextView) findViewById(R.id.tv_benefit);
        efficiencyTab = (TextView) findViewById(R.id.tv_customer_efficiency);
        growUpTab = (TextView) findViewById(R.id.tv_grow_up);
        promotionTab = (TextView) findViewById(R.id.tv_customer_promotion);
        goodsTab = (TextView) findViewById(R.id.tv_customer_goods);
        // 显示更改品牌名称的按钮
        findViewById(R.id.iv_brand_name).setVisibility(View.VISIBLE);
        // Applies the same highlight selectTab uses, because the startup display of tab 0 does not
        // go through selectTab.
        customerTab.setTextColor(getColorValue(R.color.wechat_result));
        customerTab.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * Routes all seven tabs, the date icon and the brand icon to this activity's onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.tv_customer, this);
        setViewClickListener(R.id.tv_customer_goods, this);
        setViewClickListener(R.id.tv_staff, this);
        setViewClickListener(R.id.tv_benefit, this);
        setViewClickListener(R.id.tv_customer_efficiency, this);
        setViewClickListener(R.id.tv_grow_up, this);
        setViewClickListener(R.id.tv_customer_promotion, this);
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.iv_brand_name, this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.iv_time_select://选择月份
                // The callback stores whatever array arrives, even null or a short one. Only an
                // array with at least two elements refreshes the view; otherwise the shown dates
                // stay, though dateFilters now holds the new value.
                DialogUtils.showMothFiltrateDialog(BrandDialysisActivity.this, dateFilters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] dateFilters) {
                        BrandDialysisActivity.this.dateFilters = dateFilters;
                        if (BrandDialysisActivity.this.dateFilters != null && BrandDialysisActivity.this.dateFilters.length >= 2) {
                            onDateFilterChanged();
                        }
                    }
                });
                break;
            // Tab 页面的点击事件
            case R.id.tv_customer:
                // Each tab case sets mTag, restyles the tabs and builds a fresh fragment. Clicking
                // the tab that is already selected therefore reloads it too.
                mTag = 0;
                selectTab(customerTab);
                showTabFragment(0);
                break;
            case R.id.tv_customer_goods:
                mTag = 1;
                selectTab(goodsTab);
                showTabFragment(1);
                break;
            case R.id.tv_staff:
                mTag = 2;
                selectTab(staffTab);
                showTabFragment(2);
                break;
            case R.id.tv_benefit:
                mTag = 3;
                selectTab(benefitTab);
                showTabFragment(3);
                break;
            case R.id.tv_customer_efficiency:
                mTag = 4;
                selectTab(efficiencyTab);
                showTabFragment(4);
                break;
            case R.id.tv_grow_up:
                mTag = 5;
                selectTab(growUpTab);
                showTabFragment(5);
                break;
            case R.id.tv_customer_promotion:
                mTag = 6;
                selectTab(promotionTab);
                showTabFragment(6);
                break;
            // 选择品牌名称更改界面数据
            case R.id.iv_brand_name:
                // The bundle carries the flag "brand_dialysis" to the picker. The result comes
                // back in onActivityResult under the same request code, 0x3D.
                Bundle bundle = new Bundle();
                bundle.putSerializable("brand_dialysis", "brand_dialysis");
                startActivityForResult(SelectBrandsActivity.class, bundle, 0x3D);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Formats the start and end timestamps with the pattern "----:--:--", shows them, then parses
     * those texts back into Dates with DateUtils.getTheDay. The Date bounds therefore depend on
     * getTheDay reading that pattern. Example: with mTag 3, only the benefit fragment is rebuilt
     * with the new range.
     */
    private void onDateFilterChanged() {
        if (dateFilters != null && dateFilters.length >= 2) {
            startDateText = DateFormatUtils.format(Long.parseLong(dateFilters[0].getFieldFilters()[0].getValue().toString()),
                    "----:--:--");
            endDateText = DateFormatUtils.format(Long.parseLong(dateFilters[1].getFieldFilters()[0].getValue().toString()),
                    "----:--:--");
            dateText.setText(startDateText + "至" + endDateText);
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
            // Each value from 0 to 6 maps to the same position. Any other value rebuilds nothing,
            // leaving the new dates unused until a tab is clicked.
            switch (mTag) {
                case 0:
                    showTabFragment(0);
                    break;
                case 1:
                    showTabFragment(1);
                    break;
                case 2:
                    showTabFragment(2);
                    break;
                case 3:
                    showTabFragment(3);
                    break;
                case 4:
                    showTabFragment(4);
                    break;
                case 5:
                    showTabFragment(5);
                    break;
                case 6:
                    showTabFragment(6);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * First resets all seven tabs to gray text and the normal background, then highlights only the
     * passed tab, so exactly one tab looks selected.
     */
    private void selectTab(TextView tab) {
        customerTab.setTextColor(getColorValue(R.color.gray_text));
        goodsTab.setTextColor(getColorValue(R.color.gray_text));
        staffTab.setTextColor(getColorValue(R.color.gray_text));
        benefitTab.setTextColor(getColorValue(R.color.gray_text));
        efficiencyTab.setTextColor(getColorValue(R.color.gray_text));
        growUpTab.setTextColor(getColorValue(R.color.gray_text));
        promotionTab.setTextColor(getColorValue(R.color.gray_text));
        customerTab.setBackgroundResource(R.color.normality_color);
        goodsTab.setBackgroundResource(R.color.normality_color);
        staffTab.setBackgroundResource(R.color.normality_color);
        benefitTab.setBackgroundResource(R.color.normality_color);
        efficiencyTab.setBackgroundResource(R.color.normality_color);
        growUpTab.setBackgroundResource(R.color.normality_color);
        promotionTab.setBackgroundResource(R.color.normality_color);
        tab.setTextColor(getColorValue(R.color.wechat_result));
        tab.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * Each call builds a new fragment for the given position from the current startDate, endDate
     * and brandName, and adds it on top. The earlier instance of the same position is removed and
     * the others are hidden, so a date or brand change reaches the screen only through this fresh
     * instance. Positions outside 0 to
     * 6 add nothing but still hide the current fragment.
     */
    private void showTabFragment(int position) {
        Bundle bundle;
        // One transaction per call: hiding, removing the old instance and adding the new one are
        // committed together.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        hideFragments(ft);
        switch (position) {
            case 0:
                // On a tab's first display the field is null and there is nothing to remove. Every
                // tab receives the same three argument keys.
                if (customerFragment != null) ft.remove(customerFragment);
                customerFragment = new BrandDialysisCustomerFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mBrandName", brandName);
                customerFragment.setArguments(bundle);
                ft.add(R.id.content, customerFragment);
                break;
            case 1:
                if (goodsFragment != null) ft.remove(goodsFragment);
                goodsFragment = new BrandDialysisGoodsFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mBrandName", brandName);
                goodsFragment.setArguments(bundle);
                ft.add(R.id.content, goodsFragment);
                break;
            case 2:
                if (staffFragment != null) ft.remove(staffFragment);
                staffFragment = new BrandDialysisStaffFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mBrandName", brandName);
                staffFragment.setArguments(bundle);
                ft.add(R.id.content, staffFragment);
                break;
            case 3:
                if (benefitFragment != null) ft.remove(benefitFragment);
                benefitFragment = new BrandDialysisBenefitFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mBrandName", brandName);
                benefitFragment.setArguments(bundle);
                ft.add(R.id.content, benefitFragment);
                break;
            case 4:
                if (efficiencyFragment != null) ft.remove(efficiencyFragment);
                efficiencyFragment = new BrandDialysisEfficiencyFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mBrandName", brandName);
                efficiencyFragment.setArguments(bundle);
                ft.add(R.id.content, efficiencyFragment);
                break;
            case 5:
                if (growUpFragment != null) ft.remove(growUpFragment);
                growUpFragment = new BrandDialysisGrowUpFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mBrandName", brandName);
                growUpFragment.setArguments(bundle);
                ft.add(R.id.content, growUpFragment);
                break;
            case 6:
                if (costFragment != null) ft.remove(costFragment);
                costFragment = new BrandDialysisCostFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate", startDate);
                bundle.putSerializable("mEndDate", endDate);
                bundle.putSerializable("mBrandName", brandName);
                costFragment.setArguments(bundle);
                ft.add(R.id.content, costFragment);
                break;
            default:
                break;
        }
        // The commit schedules the transaction on the main thread rather than applying it
        // immediately.
        ft.commit();
    }

    /**
     * Null fields belong to tabs never shown and are skipped. The instance about to be replaced is
     * also hidden here, then removed later in the same transaction.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (customerFragment != null)
            ft.hide(customerFragment);
        if (goodsFragment != null)
            ft.hide(goodsFragment);
        if (staffFragment != null)
            ft.hide(staffFragment);
        if (benefitFragment != null)
            ft.hide(benefitFragment);
        if (efficiencyFragment != null)
            ft.hide(efficiencyFragment);
        if (growUpFragment != null)
            ft.hide(growUpFragment);
        if (costFragment != null)
            ft.hide(costFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A missing or empty brand name, or a different
        // request code, leaves the title, brandName and fragments unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String mBrandName = data.getStringExtra("brandName");
            if (requestCode == 0x3D && StringUtils.isNotEmpty(mBrandName)) {
                // Updates titleText directly, whereas initData goes through setTitle. brandName
                // must be assigned before the rebuild below so the new fragment receives it.
                titleText.setText(mBrandName);
                brandName = mBrandName;
                // As in onDateFilterChanged, only the tab in mTag is rebuilt; the other tabs keep
                // their old brand until they are clicked.
                switch (mTag) {
                    case 0:
                        showTabFragment(0);
                        break;
                    case 1:
                        showTabFragment(1);
                        break;
                    case 2:
                        showTabFragment(2);
                        break;
                    case 3:
                        showTabFragment(3);
                        break;
                    case 4:
                        showTabFragment(4);
                        break;
                    case 5:
                        showTabFragment(5);
                        break;
                    case 6:
                        showTabFragment(6);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is recorded with the class name before default handling, and super's
        // result is returned unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The begin and end instrumentation calls surround super.onRestart so the recorded span
        // covers it; the same pairing is used in onResume.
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
        // The start is reported to the state monitor before super.onStart, and instrumentation
        // ends after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported to the state monitor before super.onStop, mirroring onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
