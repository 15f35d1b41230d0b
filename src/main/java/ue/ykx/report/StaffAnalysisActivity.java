/*
 * Shows a staff analysis screen with six tabs, each backed by a fragment that receives the current
 * date range and salesman id as arguments. onCreate binds views and listeners, reads the salesman
 * from the launching intent, then shows tab 0. Tab clicks, the date dialog callback and the
 * salesman picker callback all end in showFragment, which drops whatever fragment is held and adds
 * a fresh one. That fragment is built from the shared fields startDate, endDate and salesmanId,
 * and mTag records which tab to rebuild. The lifecycle overrides wrap their superclass calls with
 * tracing calls.
 */
package ue.ykx.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SelectSalesmanManager;

@NBSInstrumented
public class StaffAnalysisActivity extends BaseActivity
        implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Obtained in initView, which runs before the first showFragment, so every transaction has a
     * manager to begin from.
     */
    private FragmentManager fragmentManager;
    /**
     * After any showFragment call at most one of these six fields is non-null, because
     * hideAllFragments clears all of them and showFragment assigns at most one.
     */
    private StaffAnalysisCustomerFragment customerFragment;
    private StaffAnalysisGoodsFragment goodsFragment;
    private StaffAnalysisBenefitFragment benefitFragment;
    private StaffAnalysisEfficiencyFragment efficiencyFragment;
    private StaffAnalysisGrowUpFragment growUpFragment;
    private StaffAnalysisCostFragment costFragment;

    //筛选销售人员dialog
    private SelectSalesmanManager salesmanManager;

    /**
     * Rewritten by the salesman picker callback with the chosen salesman's name.
     */
    private TextView titleText;
    private TextView dateRangeText;
    private TextView customerTab, benefitTab, efficiencyTab, growUpTab, promotionTab, goodsTab;

    /**
     * Text form of the range shown in dateRangeText, defaulting to the first and last day of the
     * current year in the yyyyMmDd pattern and replaced by applyDateFilter.
     */
    private String startDateText;
    private String endDateText;
    /**
     * The values actually handed to fragments; startDate is pinned to the first second of its day
     * and endDate to the last second, so both end days are fully covered.
     */
    private Date startDate;
    private Date endDate;
    //筛选日期dialog
    private FieldFilterParameter[] dateFilters;

    /**
     * Read from the "mSalemanId" intent extra and may be null when the extra is absent; fragments
     * receive it under that same key.
     */
    private String salesmanId;
    private String salesmanName;
    /**
     * Index of the selected tab, 0 to 5, matching the positions of showFragment; it starts at 0 to
     * agree with the showFragment(0) in onCreate.
     */
    private int mTag = 0;

    /**
     * Order matters: initView creates fragmentManager and sets the default dates, and initData
     * sets salesmanId, before showFragment(0) reads all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_analysis);
        initView();
        initData();
        showFragment(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        salesmanManager = new SelectSalesmanManager(this, false, true);

        fragmentManager = this.getFragmentManager();

        showBackKey();
        bindViews();
        initClick();
    }

    /**
     * The title is set only for a non-empty name, so a missing or empty extra leaves the layout's
     * title untouched, while salesmanId is taken as is, null included.
     */
    private void initData() {
        salesmanName = getIntent().getStringExtra("mSalemanName");
        salesmanId = getIntent().getStringExtra("mSalemanId");
        if (StringUtils.isNotEmpty(salesmanName)) {
            setTitle(salesmanName);
        }
    }

    private void bindViews() {
        dateRangeText = (TextView) findViewById(R.id.txt_date);
        startDateText = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        endDateText= ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        // The formatted text is parsed back through getTheDay, so the Date fields and the
        // displayed text describe the same days.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));
        }
        dateRangeText.setText(startDateText + "至" + endDateText);

        titleText = (TextView) findViewById(R.id.txt_title);
        customerTab = (TextView) findViewById(R.id.tv_customer);
        benefitTab = (TextView) findViewById(R.id.tv_benefit);
        efficiencyTab = (TextView) findViewById(R.id.tv_customer_efficiency);
        growUpTab = (TextView) findViewById(R.id.tv_grow_up);
        promotionTab = (TextView) findViewById(R.id.tv_customer_promotion);
        goodsTab = (TextView) findViewById(R.id.tv_customer_goods);

        // Makes the salesman picker button visible; its clicks go to the iv_customer case in
        // onClick.
        findViewById(R.id.iv_customer).setVisibility(View.VISIBLE);

        // The starting highlight copies what highlightTab applies, so the customer tab looks
        // selected to match mTag 0 and the first fragment.
        customerTab.setTextColor(getColorValue(R.color.wechat_result));
        customerTab.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * Every id routes to onClick; an id without a case there only passes through the tracing
     * calls.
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
        setViewClickListener(R.id.iv_customer, this);
    }

    @Override
    public void onClick(View view) {
        // The enter and exit tracing calls bracket the switch; every case ends in break rather
        // than return, so the exit call is always reached.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            // Setting mTag before showing matters, because later date or salesman changes rebuild
            // whichever tab mTag names.
            case R.id.tv_customer:
                mTag = 0;
                highlightTab(customerTab);
                showFragment(0);
                break;
            case R.id.tv_customer_goods:
                mTag = 1;
                highlightTab(goodsTab);
                showFragment(1);
                break;
            case R.id.tv_benefit:
                mTag = 2;
                highlightTab(benefitTab);
                showFragment(2);
                break;
            case R.id.tv_customer_efficiency:
                mTag = 3;
                highlightTab(efficiencyTab);
                showFragment(3);
                break;
            case R.id.tv_grow_up:
                mTag = 4;
                highlightTab(growUpTab);
                showFragment(4);
                break;
            case R.id.tv_customer_promotion:
                mTag = 5;
                highlightTab(promotionTab);
                showFragment(5);
                break;
            case R.id.iv_time_select:
                // The callback stores the result even when it is null or has fewer than two
                // entries, but applies it only with at least two, index 0 being the start and
                // index 1 the end.
                DialogUtils.showMothFiltrateDialog(this, dateFilters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] fieldFilters) {
                        dateFilters = fieldFilters;
                        if (dateFilters == null || dateFilters.length < 2) {
                            return;
                        } else {
                            StaffAnalysisActivity.this.applyDateFilter();
                        }
                    }
                });
                break;
            case R.id.iv_customer:
                // A null selection changes nothing; a non-null one replaces name, id and title and
                // rebuilds the current tab. The callback returns true in both cases.
                salesmanManager.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                    @Override
                    public boolean callback(EnterpriseUserVo enterpriseUserVo) {
                        if (enterpriseUserVo != null) {
                            salesmanName = enterpriseUserVo.getName();
                            salesmanId = enterpriseUserVo.getId();
                            titleText.setText(salesmanName);
                            // Each mTag value maps to the same showFragment position, so a value
                            // outside 0 to 5 rebuilds nothing.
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
                        return true;
                    }
                });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The guard repeats the callback's check because this method reads indexes 0 and 1 directly
     * and would fail on a shorter array.
     */
    private void applyDateFilter() {
        if (dateFilters == null || dateFilters.length < 2) {
            return;
        }
        // The first field filter value of each entry is read as a decimal long of epoch
        // milliseconds; a value that is not a decimal long, such as "abc", makes Long.parseLong
        // throw NumberFormatException.
        startDateText = DateFormatUtils.format(Long.parseLong(dateFilters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
        endDateText = DateFormatUtils.format(Long.parseLong(dateFilters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");
        dateRangeText.setText(startDateText + "至" + endDateText);

        // Same normalization as in bindViews: the start becomes the first second of its day and
        // the end the last second of its day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateText)).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateText));

        // Rebuilds the tab in view so its new fragment gets the new startDate and endDate; without
        // this the old fragment keeps the old range.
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

    /**
     * All six tabs are reset to gray text and the normal background before the argument is styled,
     * so exactly one tab looks selected whatever was highlighted before; a null argument throws
     * after the reset.
     */
    private void highlightTab(TextView textView) {
        customerTab.setTextColor(getColorValue(R.color.gray_text));
        goodsTab.setTextColor(getColorValue(R.color.gray_text));
        benefitTab.setTextColor(getColorValue(R.color.gray_text));
        efficiencyTab.setTextColor(getColorValue(R.color.gray_text));
        growUpTab.setTextColor(getColorValue(R.color.gray_text));
        promotionTab.setTextColor(getColorValue(R.color.gray_text));

        customerTab.setBackgroundResource(R.color.normality_color);
        goodsTab.setBackgroundResource(R.color.normality_color);
        benefitTab.setBackgroundResource(R.color.normality_color);
        efficiencyTab.setBackgroundResource(R.color.normality_color);
        growUpTab.setBackgroundResource(R.color.normality_color);
        promotionTab.setBackgroundResource(R.color.normality_color);

        textView.setTextColor(getColorValue(R.color.wechat_result));
        textView.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    /**
     * Every call builds a new fragment for the chosen position, giving it the current startDate,
     * endDate and salesmanId. Any fragments already held are removed in the same transaction. A
     * changed date range or salesman reaches the screen only by calling this again. A position
     * outside 0 to 5 commits a transaction that only removes.
     */
    private void showFragment(int position) {
        // Removal of the old fragment and addition of the new one share this transaction, so they
        // take effect together.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (position) {
            case 0:
                customerFragment = new StaffAnalysisCustomerFragment();
                Bundle bundleCustomer = new Bundle();
                bundleCustomer.putSerializable("mStartDate", startDate);
                bundleCustomer.putSerializable("mEndDate", endDate);
                bundleCustomer.putSerializable("mSalemanId", salesmanId);
                customerFragment.setArguments(bundleCustomer);
                // All six positions use the R.id.content container, and the prior removal leaves
                // only the new fragment there.
                transaction.add(R.id.content, customerFragment);
                break;
            case 1:
                goodsFragment = new StaffAnalysisGoodsFragment();
                Bundle bundleGoods = new Bundle();
                bundleGoods.putSerializable("mStartDate", startDate);
                bundleGoods.putSerializable("mEndDate", endDate);
                bundleGoods.putSerializable("mSalemanId", salesmanId);
                goodsFragment.setArguments(bundleGoods);
                transaction.add(R.id.content, goodsFragment);
                break;
            case 2:
                benefitFragment = new StaffAnalysisBenefitFragment();
                Bundle bundleBenefit = new Bundle();
                bundleBenefit.putSerializable("mStartDate", startDate);
                bundleBenefit.putSerializable("mEndDate", endDate);
                bundleBenefit.putSerializable("mSalemanId", salesmanId);
                benefitFragment.setArguments(bundleBenefit);
                transaction.add(R.id.content, benefitFragment);
                break;
            case 3:
                efficiencyFragment = new StaffAnalysisEfficiencyFragment();
                Bundle bundleEfficiency = new Bundle();
                bundleEfficiency.putSerializable("mStartDate", startDate);
                bundleEfficiency.putSerializable("mEndDate", endDate);
                bundleEfficiency.putSerializable("mSalemanId", salesmanId);
                efficiencyFragment.setArguments(bundleEfficiency);
                transaction.add(R.id.content, efficiencyFragment);
                break;
            case 4:
                growUpFragment = new StaffAnalysisGrowUpFragment();
                Bundle bundleGrowUp = new Bundle();
                bundleGrowUp.putSerializable("mStartDate", startDate);
                bundleGrowUp.putSerializable("mEndDate", endDate);
                bundleGrowUp.putSerializable("mSalemanId", salesmanId);
                growUpFragment.setArguments(bundleGrowUp);
                transaction.add(R.id.content, growUpFragment);
                break;
            case 5:
                costFragment = new StaffAnalysisCostFragment();
                Bundle bundleCost = new Bundle();
                bundleCost.putSerializable("mStartDate", startDate);
                bundleCost.putSerializable("mEndDate", endDate);
                bundleCost.putSerializable("mSalemanId", salesmanId);
                costFragment.setArguments(bundleCost);
                transaction.add(R.id.content, costFragment);
                break;
        }
        // FragmentTransaction.commit schedules the change rather than applying it at once; the
        // fields are already updated at this point.
        transaction.commit();
    }

    /**
     * Only the instance each field points to is removed, and the field is cleared. A null field
     * means that tab is not currently held.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Each check stands alone, so any mix of held fragments is removed in one pass.
        if (customerFragment != null) {
            transaction.remove(customerFragment);
            customerFragment = null;
        }
        if (goodsFragment != null) {
            transaction.remove(goodsFragment);
            goodsFragment = null;
        }
        if (benefitFragment != null) {
            transaction.remove(benefitFragment);
            benefitFragment = null;
        }
        if (efficiencyFragment != null) {
            transaction.remove(efficiencyFragment);
            efficiencyFragment = null;
        }
        if (growUpFragment != null) {
            transaction.remove(growUpFragment);
            growUpFragment = null;
        }
        if (costFragment != null) {
            transaction.remove(costFragment);
            costFragment = null;
        }
    }

    /**
     * Records the key press and returns the superclass result unchanged, so back handling stays
     * with BaseActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The begin and end tracing calls wrap super.onRestart so the measured span covers only the
     * superclass work.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Same bracketing as onRestart, around super.onResume.
     */
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * The start is reported to the state monitor before super.onStart and the end after it.
     */
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * The stop is reported before super.onStop runs; no end call follows here.
     */
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
