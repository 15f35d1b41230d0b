/*
 * Shows a sales journal screen with four tabs (daily, billing, stock removal, receipts), one
 * shared date range and, for the last three tabs, a project filter. Date shortcut buttons, two
 * date pickers, EventBus events and results from CommonSelectorActivity all write the shared
 * fields startDate, endDate and the project texts. Each of these paths then calls applyDateRange
 * or selectTab, and both end in switchFragment. switchFragment hides every existing tab fragment
 * and builds a fresh one for the chosen index, passing the current dates and project in its
 * arguments. mTag records the visible tab, pendingTag marks an event's project for one use, and
 * bindViews must run before any method that touches the views.
 */
package ue.ykx.report;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.Common;
import ue.ykx.util.EventSalesJournal;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.view.SalesJournalBillingFragment;
import ue.ykx.view.SalesJournalDailyFragment;
import ue.ykx.view.SalesJournalReceiptsFragment;
import ue.ykx.view.SalesJournalStockRemovalFragment;

/**
 * The activity itself is the click listener for every tab, date control and the project row, so
 * all user input is routed through onClick by view id.
 */
@NBSInstrumented
public class SalesJournalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in and used by the NBS instrumentation calls; this class only declares it.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Obtained in onCreate before initView, because initView's first switchFragment call opens a
     * transaction on it.
     */
    private FragmentManager fm;
    /**
     * Each of these four holds the most recently added fragment for its tab, or null until that
     * tab is first shown; switchFragment removes the old instance before replacing it, and
     * hideFragments hides every non-null one.
     */
    private SalesJournalDailyFragment dailyFragment;
    private SalesJournalBillingFragment billingFragment;
    private SalesJournalStockRemovalFragment stockRemovalFragment;
    private SalesJournalReceiptsFragment receiptsFragment;
    /**
     * Tab index from the last event whose type was not -1; the value 0 makes selectTab do nothing.
     */
    private int eventType = 0;
    /**
     * Set by selectTab to the tab an event opens; switchFragment then passes projectName to that
     * tab once instead of the displayed project text, and resets this to 0.
     */
    private int pendingTag = 0;
    /**
     * Index of the visible tab, from 0 (daily) to 3 (receipts); the project row click and
     * applyDateRange both switch on it.
     */
    private int mTag = 0;
    /**
     * Null until a date button, a picker or an event sets them; while null, switchFragment passes
     * null dates to the fragment.
     */
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Project text from the last event that carried a non-empty one.
     */
    private String projectName;


    private TextView yesterdayButton, todayButton, lastMonthButton, monthButton, seasonButton, yearButton;
    private TextView startMonthText;
    private TextView endMonthText;
    private TextView tabDaily, tabBilling, tabStockRemoval, tabReceipts;
    private TextView billProjectText, stockProjectText, receiptsProjectText;
    private TableRow projectRow;
    /**
     * Static arrays, but bindViews rebuilds all three from string resources on every call, so they
     * hold the texts of the most recently created instance.
     */
    private static String[] billOptions;

    private static String[]stockOptions;
    private static String[]receiptsOptions;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Scratch reference reused while building the three selector lists; after bindViews it points
     * at the last stock option.
     */
    private SelectorObject selectorObject;
    /**
     * One SelectorObject per option string, in array order; sent to CommonSelectorActivity as the
     * "selector" extra.
     */
    private ArrayList<SelectorObject> billSelectors;
    private ArrayList<SelectorObject> receiptsSelectors;
    private ArrayList<SelectorObject> stockSelectors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(SalesJournalActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_journal);
        // Paired with unregister in onDestroy; onPostingEvent is delivered on the main thread
        // because it changes views.
        EventBus.getDefault().register(this);
        fm = getFragmentManager();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters here: bindViews assigns the tab views and project texts that switchFragment
     * reads, so it must run before the first switchFragment call.
     */
    private void initView() {
        loadErrorViewManager = new LoadErrorViewManager(this,findViewById(R.id.content));
        bindViews();
        // Opens the daily tab while startDate and endDate are still null, so the first daily
        // fragment receives null dates.
        switchFragment(0);
        showBackKey();
        initClick();

    }

    /**
     * 接收销售流水事件，更新日期、选中项并切换tab
     *
     * @param eventSalesJournal 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostingEvent(EventSalesJournal eventSalesJournal) {
        // Each event field overrides the current state only when present: a null date, an empty
        // project or type -1 keeps the previous value. The start moves to the first second of its
        // day and the end to the last second, so a one-day range covers the whole day. The date
        // texts are not rewritten on this path; only the fragment arguments carry the new dates.
        if (null != eventSalesJournal.getmStartDate()) {
            startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(eventSalesJournal.getmStartDate()).getTime();
        }
        if (null != eventSalesJournal.getmEndDate()) {
            endDate = DateUtils.getLastSecondOfTheDay(eventSalesJournal.getmEndDate());
        }
        if (StringUtils.isNotEmpty(eventSalesJournal.getmProjectColon())){
            projectName = eventSalesJournal.getmProjectColon();
        }
        if (eventSalesJournal.getmType() != -1){
            eventType = eventSalesJournal.getmType();
        }
        // An eventType of 0 (the daily tab) reaches selectTab's default branch, so no tab switch
        // happens for it.
        selectTab(projectName,eventType);
    }

    /**
     *选择tab
     * @param projectColon 选中的项
     * @param eventType 选中哪个tab
     */
    private void selectTab(String projectColon,int eventType) {

        // Each case mirrors the matching tab click in onClick and adds two steps: pendingTag makes
        // switchFragment pass projectName to the new fragment, and the tab's project text shows
        // the event's project. Example: an event of type 2 with project P selects the third tab,
        // shows P in stockProjectText and sends P as mProjectColon.
        switch (eventType){
            case 1:
                mTag = 1;
                pendingTag = eventType;
                setButtonBackground(R.id.tv_tag2);
                // The middle tabs get a plain color background, while the end tabs use the left
                // and right selector drawables, matching onClick.
                findViewById(R.id.tv_tag2).setBackgroundResource(R.color.main_color);
                billProjectText.setText(projectColon);
                switchFragment(1);
                break;
            case 2:
                mTag = 2;
                pendingTag = eventType;
                setButtonBackground(R.id.tv_tag3);
                findViewById(R.id.tv_tag3).setBackgroundResource(R.color.main_color);
                stockProjectText.setText(projectColon);
                switchFragment(2);
                break;
            case 3:
                mTag = 3;
                pendingTag = eventType;
                setButtonBackground(R.id.tv_tag4);
                findViewById(R.id.tv_tag4).setBackgroundResource(R.drawable.btn_selector_right);
                receiptsProjectText.setText(projectColon);
                switchFragment(3);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定view
     */
    private void bindViews() {
        // The four tab views, tv_tag1 to tv_tag4, match indexes 0 to 3, the same order that mTag
        // and switchFragment use.
        tabDaily = (TextView) findViewById(R.id.tv_tag1);
        tabBilling = (TextView) findViewById(R.id.tv_tag2);
        tabStockRemoval = (TextView) findViewById(R.id.tv_tag3);
        tabReceipts = (TextView) findViewById(R.id.tv_tag4);
        tabDaily.setText(R.string.daily);
        tabBilling.setText(R.string.billing);
        tabStockRemoval.setText(R.string.stock_removal);
        tabReceipts.setText(R.string.receipts);


        yesterdayButton = (TextView) findViewById(R.id.btn_dia_yesterday);
        todayButton = (TextView) findViewById(R.id.btn_dia_today);
        lastMonthButton = (TextView) findViewById(R.id.btn_last_month);
        monthButton = (TextView) findViewById(R.id.btn_dia_month);
        seasonButton = (TextView) findViewById(R.id.btn_dia_season);
        yearButton = (TextView) findViewById(R.id.btn_dia_year);

        startMonthText = (TextView) findViewById(R.id.txt_start_month);
        endMonthText = (TextView) findViewById(R.id.txt_end_month);

        // Both date texts start at today, even though startDate and endDate stay null until
        // something sets them.
        startMonthText.setText(ObjectUtils.toString(DateFormatUtils.format(DateUtils.getFirstSecondOfToday(), DateFormatUtils.yyyyMmDd)));
        endMonthText.setText(ObjectUtils.toString(DateFormatUtils.format(DateUtils.getLastSecondOfToday(), DateFormatUtils.yyyyMmDd)));

        billProjectText = (TextView) findViewById(R.id.txt_project_bill);
        stockProjectText = (TextView) findViewById(R.id.txt_project_stock);
        receiptsProjectText = (TextView) findViewById(R.id.txt_project_receipts);
        projectRow = (TableRow) findViewById(R.id.tr_project);
        //列表可选项
        billOptions = new String[]{getString(R.string.all),
                getString(R.string.un_reviewed),
                getString(R.string.reviewed_not_stock_removal),
                getString(R.string.have_outbound)};
        // Default selections: billing and stock start at their first option, receipts at its
        // second (index 1).
        billProjectText.setText(ObjectUtils.toString(billOptions[0]));
        billSelectors = new ArrayList<>();
        // Builds the list passed to the selector, with names only, in array order.
        for (int i = 0; i < billOptions.length; i++) {
            selectorObject = new SelectorObject();
            selectorObject.setName(billOptions[i]);
            billSelectors.add(selectorObject);
        }

        receiptsOptions = new String[]{getString(R.string.pre_receipt),
                getString(R.string.the_day_of_delivery_and_collection_b),
                getString(R.string.debts)};
        receiptsProjectText.setText(ObjectUtils.toString(receiptsOptions[1]));
        receiptsSelectors = new ArrayList<>();
        for (int i = 0; i < receiptsOptions.length; i++) {
            selectorObject = new SelectorObject();
            selectorObject.setName(receiptsOptions[i]);
            receiptsSelectors.add(selectorObject);
        }

        stockOptions = new String[]{getString(R.string.all), getString(R.string.not_sign), getString(R.string.sign_un_collected_funds), getString(R.string.finishedReceipt_owe_order_receive)};
        stockProjectText.setText(ObjectUtils.toString(stockOptions[0]));
        stockSelectors = new ArrayList<>();
        for (int i = 0; i < stockOptions.length; i++) {
            selectorObject = new SelectorObject();
            selectorObject.setName(stockOptions[i]);
            stockSelectors.add(selectorObject);
        }

    }

    private void initClick() {
        setViewClickListener(R.id.tv_tag1, this);
        setViewClickListener(R.id.tv_tag2, this);
        setViewClickListener(R.id.tv_tag3, this);
        setViewClickListener(R.id.tv_tag4, this);
        setViewClickListener(R.id.txt_start_month, this);
        setViewClickListener(R.id.txt_end_month, this);
        setViewClickListener(R.id.btn_dia_yesterday, this);
        setViewClickListener(R.id.btn_dia_today, this);
        setViewClickListener(R.id.btn_last_month, this);
        setViewClickListener(R.id.btn_dia_month, this);
        setViewClickListener(R.id.btn_dia_season, this);
        setViewClickListener(R.id.btn_dia_year, this);
        projectRow.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The six date shortcut cases share one pattern: highlight the button, replace both dates
        // with bounds from DateUtils, then call applyDateRange to redraw the texts and reload the
        // current tab. The tab cases set mTag so that later date changes and the project row act
        // on that tab, and they leave pendingTag untouched.
        switch (v.getId()) {
            case R.id.btn_dia_yesterday:
                setDateButtonBackground(R.id.btn_dia_yesterday);
                startDate = DateUtils.getFirstSecondOfYesterday();
                endDate = DateUtils.getLastSecondOfYesterday();
                applyDateRange(startDate, endDate);
                break;
            case R.id.btn_dia_today:
                setDateButtonBackground(R.id.btn_dia_today);
                startDate = DateUtils.getFirstSecondOfToday();
                endDate = DateUtils.getLastSecondOfToday();
                applyDateRange(startDate, endDate);
                break;
            case R.id.btn_last_month:
                setDateButtonBackground(R.id.btn_last_month);
                startDate = DateUtils.getFirstSecondOfUpMonth();
                endDate = DateUtils.getLastSecondOfUpMonth();
                applyDateRange(startDate, endDate);
                break;
            case R.id.btn_dia_month:
                setDateButtonBackground(R.id.btn_dia_month);
                startDate = DateUtils.getFirstSecondOfThisMonth();
                endDate = DateUtils.getLastSecondOfThisMonth();
                applyDateRange(startDate, endDate);
                break;
            case R.id.btn_dia_season:
                setDateButtonBackground(R.id.btn_dia_season);
                startDate = DateUtils.getFirstSecondOfThisSeason();
                endDate = DateUtils.getLastSecondOfThisSeason();
                applyDateRange(startDate, endDate);
                break;
            case R.id.btn_dia_year:
                setDateButtonBackground(R.id.btn_dia_year);
                startDate = DateUtils.getFirstSecondOfThisYear();
                endDate = DateUtils.getLastSecondOfThisYear();
                applyDateRange(startDate, endDate);
                break;
            case R.id.tv_tag1:
                mTag = 0;
                setButtonBackground(R.id.tv_tag1);
                findViewById(R.id.tv_tag1).setBackgroundResource(R.drawable.btn_selector_left);
                switchFragment(0);

                break;
            case R.id.tv_tag2:
                mTag = 1;
                setButtonBackground(R.id.tv_tag2);
                findViewById(R.id.tv_tag2).setBackgroundResource(R.color.main_color);
                switchFragment(1);

                break;
            case R.id.tv_tag3:
                mTag = 2;
                setButtonBackground(R.id.tv_tag3);
                findViewById(R.id.tv_tag3).setBackgroundResource(R.color.main_color);
                switchFragment(2);

                break;
            case R.id.tv_tag4:
                mTag = 3;
                setButtonBackground(R.id.tv_tag4);
                findViewById(R.id.tv_tag4).setBackgroundResource(R.drawable.btn_selector_right);
                switchFragment(3);

                break;
            case R.id.txt_start_month:
                // The picker shows only the year, month and day columns, each labelled with its
                // Chinese unit. It always opens on the current date rather than on the selected
                // start.
                TimePickerView pvTimeSign = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        startMonthText.setText(formatDate(date));
                        // The picked date is stored as returned. If no end date has been set yet,
                        // it is parsed from the end text, so applyDateRange receives both bounds.
                        startDate = date;
                        if (null == endDate) {
                            endDate = DateUtils.getTheDay(endMonthText.getText().toString());
                        }
                        applyDateRange(startDate, endDate);
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "")
                        .build();
                pvTimeSign.setDate(Calendar.getInstance());
                pvTimeSign.show();
                break;
            case R.id.txt_end_month:
                TimePickerView pvSignTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        endMonthText.setText(formatDate(date));
                        endDate = date;
                        // Mirrors the start picker: when the start was never set, it is taken from
                        // the start text.
                        if (null == startDate) {
                            startDate = DateUtils.getTheDay(startMonthText.getText().toString());
                        }
                        applyDateRange(startDate, endDate);
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                        .setLabel("年", "月", "日", "", "", "")
                        .build();
                pvSignTime.setDate(Calendar.getInstance());
                pvSignTime.show();
                break;
            case R.id.tr_project:
                // The project row is visible only on tabs 1 to 3. Each opens the selector with
                // that tab's current text as the preselected name and with its own request code,
                // which onActivityResult uses to pick the text to update.
                switch (mTag) {
                    case 1:
                        startSelector(R.string.title_select_project, billProjectText.getText().toString(), billSelectors, Common.PROJECT_BILL);
                        break;
                    case 2:
                        startSelector(R.string.title_select_project, stockProjectText.getText().toString(), stockSelectors, Common.PROJECT_STOCK);
                        break;
                    case 3:
                        startSelector(R.string.title_select_project, receiptsProjectText.getText().toString(), receiptsSelectors, Common.PROJECT_RECEIPTS);
                        break;
                    default:
                        break;

                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Used only for the picker text; applyDateRange then overwrites that text with the
     * DateFormatUtils output.
     */
    private String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }


    /**
     * 将日期显示到界面上，并刷新当前tab
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     */
    private void applyDateRange(Date startDate, Date endDate) {
        // These defaults change only the local parameters used for display; the fields stay null,
        // so fragments still get null dates in that case.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfToday();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfToday();
        }
        startMonthText.setText(ObjectUtils.toString(DateFormatUtils.format(startDate, DateFormatUtils.yyyyMmDd)));
        endMonthText.setText(ObjectUtils.toString(DateFormatUtils.format(endDate, DateFormatUtils.yyyyMmDd)));
        // Reloads the visible tab so the new dates and project texts reach its fragment; an mTag
        // outside 0 to 3 reloads nothing.
        switch (mTag) {
            case 0:
                switchFragment(0);
                break;
            case 1:
                switchFragment(1);
                break;
            case 2:
                switchFragment(2);
                break;
            case 3:
                switchFragment(3);
                break;
            default:
                break;
        }
    }


    /**
     * Each call commits one transaction that hides every existing tab fragment, removes the old
     * instance of the chosen tab and adds a new one. The chosen fragment is therefore rebuilt each
     * time and reads its filters only from its arguments. Only the matching tab's project text is
     * shown, and an index outside 0 to 3 just hides everything.
     */
    private void switchFragment(int index) {
        FragmentTransaction ft = fm.beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 0:
                projectRow.setVisibility(View.GONE);
                billProjectText.setVisibility(View.GONE);
                stockProjectText.setVisibility(View.GONE);
                receiptsProjectText.setVisibility(View.GONE);
                if (dailyFragment != null) ft.remove(dailyFragment);
                dailyFragment = new SalesJournalDailyFragment();
                Bundle bundle = new Bundle();
                // These keys are shared by all four tabs; the daily tab gets no project.
                bundle.putSerializable("noConfirmStartDate", startDate);
                bundle.putSerializable("noConfirmEndDate", endDate);
                dailyFragment.setArguments(bundle);
                ft.add(R.id.content, dailyFragment);
                break;
            case 1:
                projectRow.setVisibility(View.VISIBLE);
                billProjectText.setVisibility(View.VISIBLE);
                stockProjectText.setVisibility(View.GONE);
                receiptsProjectText.setVisibility(View.GONE);
                if (billingFragment != null) ft.remove(billingFragment);
                billingFragment = new SalesJournalBillingFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("noConfirmStartDate", startDate);
                bundle1.putSerializable("noConfirmEndDate", endDate);
                // A pendingTag equal to this tab means the call came from selectTab, so
                // projectName is passed and the flag is cleared; otherwise the displayed text is
                // used. Example: pendingTag 1 with projectName P sends P, and the next billing
                // reload reads billProjectText, which selectTab also set to P.
                if (pendingTag == 1) {
                    bundle1.putString("mProjectColon", projectName);
                    pendingTag = 0;
                } else {
                    bundle1.putString("mProjectColon", billProjectText.getText().toString());
                }
                billingFragment.setArguments(bundle1);
                ft.add(R.id.content, billingFragment);
                break;
            case 2:
                projectRow.setVisibility(View.VISIBLE);
                billProjectText.setVisibility(View.GONE);
                stockProjectText.setVisibility(View.VISIBLE);
                receiptsProjectText.setVisibility(View.GONE);
                if (stockRemovalFragment != null) ft.remove(stockRemovalFragment);
                stockRemovalFragment = new SalesJournalStockRemovalFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("noConfirmStartDate", startDate);
                bundle2.putSerializable("noConfirmEndDate", endDate);
                if (pendingTag == 2) {
                    bundle2.putString("mProjectColon", projectName);
                    pendingTag = 0;
                } else {
                    bundle2.putString("mProjectColon", stockProjectText.getText().toString());
                }
                stockRemovalFragment.setArguments(bundle2);
                ft.add(R.id.content, stockRemovalFragment);

                break;
            case 3:
                projectRow.setVisibility(View.VISIBLE);
                billProjectText.setVisibility(View.GONE);
                stockProjectText.setVisibility(View.GONE);
                receiptsProjectText.setVisibility(View.VISIBLE);
                if (receiptsFragment != null) ft.remove(receiptsFragment);
                receiptsFragment = new SalesJournalReceiptsFragment();
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("noConfirmStartDate", startDate);
                bundle3.putSerializable("noConfirmEndDate", endDate);
                if (pendingTag == 3) {
                    bundle3.putString("mProjectColon", projectName);
                    pendingTag = 0;
                } else {
                    bundle3.putString("mProjectColon", receiptsProjectText.getText().toString());
                }
                receiptsFragment.setArguments(bundle3);
                ft.add(R.id.content, receiptsFragment);
                break;
            default:
                break;
        }
        // commit() schedules the transaction on the main thread rather than running it
        // immediately.
        ft.commit();
    }

    /**
     * Only hides; switchFragment removes just the chosen tab's old instance, so fragments of other
     * tabs stay attached but hidden.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (dailyFragment != null) {
            ft.hide(dailyFragment);
        }
        if (billingFragment != null) {
            ft.hide(billingFragment);
        }
        if (stockRemovalFragment != null) {
            ft.hide(stockRemovalFragment);
        }
        if (receiptsFragment != null) {
            ft.hide(receiptsFragment);
        }
    }

    /**
     * Clears all four tab backgrounds and sets their text to main_color, then gives the chosen
     * view main_text. Callers set the chosen tab's background afterwards because this method
     * clears it. It also hides the load error view before the new tab loads.
     */
    public void setButtonBackground(int intent) {
        tabDaily.setBackgroundResource(0);
        tabBilling.setBackgroundResource(0);
        tabStockRemoval.setBackgroundResource(0);
        tabReceipts.setBackgroundResource(0);
        tabDaily.setTextColor(getResources().getColor(R.color.main_color));
        tabBilling.setTextColor(getResources().getColor(R.color.main_color));
        tabStockRemoval.setTextColor(getResources().getColor(R.color.main_color));
        tabReceipts.setTextColor(getResources().getColor(R.color.main_color));
        ((TextView) findViewById(intent)).setTextColor(getResources().getColor(R.color.main_text));
        loadErrorViewManager.hide();
    }

    /**
     * Does the same for the six date shortcut buttons: each gets the normal selector drawable and
     * main_color text, then the chosen one gets main_text and the green selector.
     */
    public void setDateButtonBackground(int intent) {
        yesterdayButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        todayButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        lastMonthButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        monthButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        seasonButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        yearButton.setBackgroundResource(R.drawable.btn_screen_data_selector);
        yesterdayButton.setTextColor(getResources().getColor(R.color.main_color));
        todayButton.setTextColor(getResources().getColor(R.color.main_color));
        lastMonthButton.setTextColor(getResources().getColor(R.color.main_color));
        monthButton.setTextColor(getResources().getColor(R.color.main_color));
        seasonButton.setTextColor(getResources().getColor(R.color.main_color));
        yearButton.setTextColor(getResources().getColor(R.color.main_color));
        TextView tv = (TextView) findViewById(intent);
        tv.setTextColor(getResources().getColor(R.color.main_text));
        tv.setBackgroundResource(R.drawable.btn_selector_green);
        loadErrorViewManager.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate; EventBus keeps a reference to each registered
        // subscriber until it is unregistered.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 启动类型选择列表
     */
    private void startSelector(int title_select_project, String s, ArrayList<SelectorObject> selectors, int requestCode) {
        // "title" carries a string resource id rather than text, "name" carries the current
        // selection, and "selector" carries the option list.
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", title_select_project);
        intent.putExtra("name", s);
        intent.putExtra("selector", selectors);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the chosen option from the "name" extra and routes it by request code to the matching
     * project text, then reloads the visible tab with the current dates. The result code is not
     * examined, so any returned intent with a name is applied. Billing accepts any non-null name,
     * including an empty one, while stock and receipts ignore empty names.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从选择列表返回
        if (null != data) {
            String receiptType = data.getStringExtra("name");
            if (requestCode == Common.PROJECT_BILL) {
                if (null != receiptType) {
                    billProjectText.setText(receiptType);
                    applyDateRange(startDate, endDate);
                }
            } else if (requestCode == Common.PROJECT_STOCK) {
                if (StringUtils.isNotEmpty(receiptType)) {
                    stockProjectText.setText(receiptType);
                    applyDateRange(startDate, endDate);
                }
            } else if (requestCode == Common.PROJECT_RECEIPTS) {
                if (StringUtils.isNotEmpty(receiptType)) {
                    receiptsProjectText.setText(receiptType);
                    applyDateRange(startDate, endDate);
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Forwards every key to BaseActivity after reporting it to the instrumentation.
        NBSActionInstrumentation.onKeyDownAction(keyCode, SalesJournalActivity.this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This and the remaining lifecycle overrides only wrap the superclass call with the NBS begin
     * and end notifications.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(SalesJournalActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(SalesJournalActivity.this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(SalesJournalActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(SalesJournalActivity.this.getClass().getName());
        super.onStop();
    }
}
