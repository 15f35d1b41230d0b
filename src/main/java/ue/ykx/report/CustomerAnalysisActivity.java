/*
 * Shows a customer analysis screen with seven report tabs, each backed by its own fragment class,
 * plus a date range and a customer that every tab reads. onCreate builds the views and the default
 * range (the current year), reads the customer id and name from the intent, then shows tab 0. Each
 * tab click, customer pick or date pick ends in showFragment, which drops the current fragment and
 * adds a fresh one whose arguments carry startDate, endDate and customerId. A change is therefore
 * applied by re-creating the fragment, not by updating a live one. mTag remembers the selected tab
 * so the pickers can rebuild that same tab.
 */
package ue.ykx.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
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

import ue.core.bas.entity.Customer;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.view.CustomerAnalysisAccountsFragment;
import ue.ykx.view.CustomerAnalysisBenefitFragment;
import ue.ykx.view.CustomerAnalysisCostFragment;
import ue.ykx.view.CustomerAnalysisEfficiencyFragment;
import ue.ykx.view.CustomerAnalysisGoodsFragment;
import ue.ykx.view.CustomerAnalysisPromotionFragment;

@NBSInstrumented
public class CustomerAnalysisActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private TextView titleText,dateText;
    private TextView goodsText,benefitText,efficiencyText,accountsText,costText,growUpText,promotionText;
    private ImageView customerImage;
    private CustomerAnalysisBenefitFragment benefitFragment;
    private CustomerAnalysisGoodsFragment goodsFragment;
    private CustomerAnalysisEfficiencyFragment efficiencyFragment;
    private CustomerAnalysisPromotionFragment promotionFragment;
    private CustomerAnalysisCostFragment costFragment;
    private CustomerAnalysisGrowUpFragment growUpFragment;
    private CustomerAnalysisAccountsFragment accountsFragment;
    /**
     * Range passed to every tab: startDate is the first second of its day and endDate the last
     * second of its day. Both start as the current year's bounds and are replaced only by
     * applyDateFilter.
     */
    private Date startDate,endDate;
    private FragmentManager fragmentManager;

    private SelectCustomerManager customerManager;
    /**
     * Customer sent to every tab. It comes from the CUSTOMER_ID intent extra and is replaced by
     * the customer picker, so it stays null when the extra is absent and no customer has been
     * picked.
     */
    private String customerId;
    private String customerName;
    /**
     * Last selection from the month dialog, null until the first pick. It is handed back to the
     * dialog each time it opens, and elements 0 and 1 are read as the start and the end.
     */
    private FieldFilterParameter[] dateFilterParameters;
    /**
     * Index of the selected tab, 0 to 6, matching the showFragment positions. It starts at 0
     * because onCreate shows tab 0 and initTextViews highlights the goods tab.
     */
    private int mTag = 0;
    /**
     * Display strings of the range; applyDateFilter and initTextViews also parse these same
     * strings back into startDate and endDate.
     */
    private String startDateString, endDateString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing hooks from the monitoring library bracket the real work of onCreate; the same
        // begin/end pattern wraps each lifecycle override below.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_analysis);
        // Order matters: initView sets fragmentManager and the default dates, and initData sets
        // customerId. Only after both can showFragment(0) build the first tab's arguments.
        initView();
        initData();
        showFragment(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        fragmentManager = getFragmentManager();
        // Created once here and reused by every tap on iv_customer.
        customerManager = new SelectCustomerManager(this, false);
        showBackKey();
        initTextViews();
        initClick();
    }

    private void initData() {
        customerId = getIntent().getStringExtra("CUSTOMER_ID");
        customerName = getIntent().getStringExtra("CUSTOMER_NAME");
        // titleText is looked up here; its text is set only when a non-empty name came with the
        // intent. The customer-picker callback later writes to it.
        titleText = ((TextView) findViewById(R.id.txt_title));
        if (StringUtils.isNotEmpty(customerName)) {
            titleText.setText(customerName);
        }
    }

    private void initTextViews(){
        dateText = ((TextView) findViewById(R.id.txt_date));
        // The default range is the current year: its first and last second are formatted as day
        // strings, which are both shown in dateText and parsed again below.
        startDateString = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        endDateString = ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear(), DateFormatUtils.yyyyMmDd));
        // The null checks keep a range that is already set. initTextViews runs only from onCreate,
        // where both fields are still null, so the year bounds are always used when the screen is
        // first created.
        if (startDate == null) {
            // Parsing the day string and taking the first second of that day drops any time part,
            // giving the start of the year's first day.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateString)).getTime();
        }
        if (endDate == null) {
            // endDate becomes the last second of the year's last day, so anything on that day
            // still falls inside the range.
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateString));
        }
        // The label joins the two day strings with a separator character; applyDateFilter writes
        // it the same way.
        dateText.setText(startDateString + "至" + endDateString);
        goodsText = ((TextView) findViewById(R.id.tv_goods));
        benefitText = ((TextView) findViewById(R.id.tv_benefit));
        efficiencyText = ((TextView) findViewById(R.id.tv_efficiency));
        accountsText = ((TextView) findViewById(R.id.tv_accounts));
        costText = ((TextView) findViewById(R.id.tv_cost));
        growUpText = ((TextView) findViewById(R.id.tv_grow_up));
        promotionText = ((TextView) findViewById(R.id.tv_promotion));
        customerImage = ((ImageView) findViewById(R.id.iv_customer));
        // The customer icon is made visible here; its clicks open the customer picker in onClick.
        customerImage.setVisibility(View.VISIBLE);
        // Goods is highlighted by hand because tab 0 is first shown without going through onClick.
        // The styling matches what highlightTab gives the selected tab.
        goodsText.setTextColor(getColorValue(R.color.wechat_result));
        goodsText.setBackgroundResource(R.drawable.underline_dark_green_bottom);

    }

    /**
     * Removes every tab fragment, then adds a new instance for position so it reads the current
     * startDate, endDate and customerId from its arguments. Earlier instances are removed. Each
     * field keeps only the newest instance, and hideFragments reaches only that one.
     * A position outside 0 to 6 removes everything and adds nothing.
     */
    private void showFragment(int position) {
        // One transaction both removes the old tab and adds the new one, so the two changes are
        // committed together.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        Bundle bundle = null;
        switch (position) {
            case 0:
                // Each case uses the same three argument keys. CustomerAnalysisGrowUpFragment
                // reads mStartDate, mEndDate and mCustomerId under these exact names in its
                // initData, so a key renamed here must be renamed there too.
                goodsFragment = new CustomerAnalysisGoodsFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate",startDate);
                bundle.putSerializable("mEndDate",endDate);
                bundle.putSerializable("mCustomerId", customerId);
                goodsFragment.setArguments(bundle);
                // Every tab goes into the same R.id.content container. hideFragments has already
                // removed the tracked instances, so the new fragment is the only tracked one
                // there.
                transaction.add(R.id.content,goodsFragment);
                break;
            case 1:
                benefitFragment = new CustomerAnalysisBenefitFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate",startDate);
                bundle.putSerializable("mEndDate",endDate);
                bundle.putSerializable("mCustomerId", customerId);
                benefitFragment.setArguments(bundle);
                transaction.add(R.id.content,benefitFragment);
                break;
            case 2:
                efficiencyFragment = new CustomerAnalysisEfficiencyFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate",startDate);
                bundle.putSerializable("mEndDate",endDate);
                bundle.putSerializable("mCustomerId", customerId);
                efficiencyFragment.setArguments(bundle);
                transaction.add(R.id.content,efficiencyFragment);
                break;
            case 3:
                accountsFragment = new CustomerAnalysisAccountsFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate",startDate);
                bundle.putSerializable("mEndDate",endDate);
                bundle.putSerializable("mCustomerId", customerId);
                accountsFragment.setArguments(bundle);
                transaction.add(R.id.content,accountsFragment);
                break;
            case 4:
                costFragment = new CustomerAnalysisCostFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate",startDate);
                bundle.putSerializable("mEndDate",endDate);
                bundle.putSerializable("mCustomerId", customerId);
                costFragment.setArguments(bundle);
                transaction.add(R.id.content,costFragment);
                break;
            case 5:
                growUpFragment = new CustomerAnalysisGrowUpFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate",startDate);
                bundle.putSerializable("mEndDate",endDate);
                bundle.putSerializable("mCustomerId", customerId);
                growUpFragment.setArguments(bundle);
                transaction.add(R.id.content,growUpFragment);
                break;
            case 6:
                promotionFragment = new CustomerAnalysisPromotionFragment();
                bundle = new Bundle();
                bundle.putSerializable("mStartDate",startDate);
                bundle.putSerializable("mEndDate",endDate);
                bundle.putSerializable("mCustomerId", customerId);
                promotionFragment.setArguments(bundle);
                transaction.add(R.id.content,promotionFragment);
                break;
        }
        transaction.commit();
    }

    /**
     * A null field means that tab has no attached instance.
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Each remove is paired with clearing its field. A later call then never removes the same
        // instance twice, and showFragment sees every slot empty before it fills one.
        if (goodsFragment != null) { transaction.remove(goodsFragment); goodsFragment = null; }
        if (benefitFragment != null) { transaction.remove(benefitFragment); benefitFragment = null; }
        if (efficiencyFragment != null) { transaction.remove(efficiencyFragment); efficiencyFragment = null; }
        if (accountsFragment != null) { transaction.remove(accountsFragment); accountsFragment = null; }
        if (costFragment != null) { transaction.remove(costFragment); costFragment = null; }
        if (growUpFragment != null) { transaction.remove(growUpFragment); growUpFragment = null; }
        if (promotionFragment != null) { transaction.remove(promotionFragment); promotionFragment = null; }
    }

    private void initClick() {
        // The activity handles all nine of these clicks in onClick: seven tabs, the customer icon
        // and the date selector.
        setViewClickListener(R.id.tv_benefit, this);
        setViewClickListener(R.id.tv_efficiency, this);
        setViewClickListener(R.id.tv_goods, this);
        setViewClickListener(R.id.tv_accounts, this);
        setViewClickListener(R.id.tv_cost, this);
        setViewClickListener(R.id.tv_grow_up, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.iv_customer, this);
        setViewClickListener(R.id.iv_time_select, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_goods :
                // Each tab case records its index in mTag, restyles the tab row, then rebuilds the
                // tab. Tapping the tab that is already selected still re-creates its fragment and
                // reloads its data.
                mTag = 0;
                highlightTab(goodsText);
                showFragment(0);
                break;
            case R.id.tv_benefit :
                mTag = 1;
                highlightTab(benefitText);
                showFragment(1);
                break;
            case R.id.tv_efficiency:
                mTag = 2;
                highlightTab(efficiencyText);
                showFragment(2);
                break;
            case R.id.tv_accounts:
                mTag = 3;
                highlightTab(accountsText);
                showFragment(3);
                break;
            case R.id.tv_cost:
                mTag = 4;
                highlightTab(costText);
                showFragment(4);
                break;
            case R.id.tv_grow_up:
                mTag = 5;
                highlightTab(growUpText);
                showFragment(5);
                break;
            case R.id.tv_promotion:
                mTag = 6;
                highlightTab(promotionText);
                showFragment(6);
                break;
            case R.id.iv_customer :
                // The callback runs after a pick. A null customer changes nothing, and true is
                // returned to the picker either way.
                customerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if(customer != null){
                            // The new customer replaces customerId before the rebuild, so the
                            // fresh fragment's arguments carry it; the date range is left as it
                            // was.
                            customerId = customer.getId();
                            customerName = customer.getName();
                            titleText.setText(ObjectUtils.toString(customerName));
                            // mTag selects which tab to re-create; for example, with mTag 3 the
                            // accounts fragment is replaced by a new one built for the new
                            // customer.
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
                                case 6:
                                    showFragment(6);
                                    break;
                            }
                        }
                        return true;
                    }
                }, null, 130);
                break;
            case R.id.iv_time_select:
                // The dialog receives the previous selection and returns a new array. A null array
                // or one with fewer than two elements is still stored, but it leaves the range and
                // the tabs untouched.
                DialogUtils.showMothFiltrateDialog(CustomerAnalysisActivity.this, dateFilterParameters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] parameters) {
                        dateFilterParameters = parameters;
                        if (dateFilterParameters != null && dateFilterParameters.length >= 2) {
                            applyDateFilter();
                        }
                    }
                });
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private  void applyDateFilter(){
        if (dateFilterParameters != null && dateFilterParameters.length >= 2) {
            // Both bounds come from the first FieldFilter of elements 0 and 1. The value's text is
            // parsed as a long and formatted with the pattern shown; a value that is not a whole
            // number makes Long.parseLong throw NumberFormatException.
            startDateString = DateFormatUtils.format(Long.parseLong(dateFilterParameters[0].getFieldFilters()[0].getValue().toString()), "----:--:--");
            endDateString = DateFormatUtils.format(Long.parseLong(dateFilterParameters[1].getFieldFilters()[0].getValue().toString()), "----:--:--");
            dateText.setText(startDateString + "至" + endDateString);
            // The formatted strings are parsed back and widened to the first second of the start
            // day and the last second of the end day, the same form as the default range.
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.getTheDay(startDateString)).getTime();
            endDate = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(endDateString));
            // Re-creates the selected tab so that it reloads with the new range.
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
                case 6:
                    showFragment(6);
                    break;
            }
        }
    }

    /**
     * Resets all seven tabs to gray text on the normal background, then gives the passed view the
     * selected color and underline drawable. Because everything is reset first, the previously
     * selected tab never has to be tracked.
     */
    private void highlightTab(TextView textView){
        benefitText.setTextColor(getColorValue(R.color.gray_text));
        efficiencyText.setTextColor(getColorValue(R.color.gray_text));
        goodsText.setTextColor(getColorValue(R.color.gray_text));
        accountsText.setTextColor(getColorValue(R.color.gray_text));
        costText.setTextColor(getColorValue(R.color.gray_text));
        growUpText.setTextColor(getColorValue(R.color.gray_text));
        promotionText.setTextColor(getColorValue(R.color.gray_text));

        benefitText.setBackgroundResource(R.color.normality_color);
        efficiencyText.setBackgroundResource(R.color.normality_color);
        goodsText.setBackgroundResource(R.color.normality_color);
        accountsText.setBackgroundResource(R.color.normality_color);
        costText.setBackgroundResource(R.color.normality_color);
        growUpText.setBackgroundResource(R.color.normality_color);
        promotionText.setBackgroundResource(R.color.normality_color);

        textView.setTextColor(getColorValue(R.color.wechat_result));
        textView.setBackgroundResource(R.drawable.underline_dark_green_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are reported to the monitoring library and then handled by the base class as
        // usual.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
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
        // Start is reported to the library's application state monitor before the base call.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Stop is reported to the same monitor before the base call.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
