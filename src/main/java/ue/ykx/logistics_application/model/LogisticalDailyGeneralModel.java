/*
 * Shared screen logic for the daily delivery report and the delivery hand-over screens, chosen by
 * the type string in the launching Intent. processIntent sets the dates, button visibility and
 * query filters, and loadingData runs the report query and renders it. Date filters are static
 * FieldFilter objects on the async task classes, so each call mutates shared filter state before
 * arrays of those objects are handed to the controller. For hand-overs, loadingSettingData reads
 * the inner-fee approval setting, then loadInnerFees, then controller.loadingData;
 * calculateInnerFees sums the fees, and calculateHeJiDiKouAndPeiSongShiJiao turns them into total
 * deductions and the amount to remit.
 */
package ue.ykx.logistics_application.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadAccountListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.LoadInnerFeeListAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadDeliveryOrderListAsyncTask;
import ue.core.report.asynctask.LoadDeliveryReportAsyncTask;
import ue.core.report.asynctask.result.LoadDeliveryReportAsyncTaskResult;
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalDailyControllerInterface;
import ue.ykx.logistics_application.view.LogisticalDailyActivityInterface;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * 配送日报和配送交账共用的业务逻辑
 */
public class LogisticalDailyGeneralModel {
    /**
     * 当前Activity
     */
    private BaseActivity activity;
    /**
     * 配送日报普通控制器接口
     */
    private LogisticalDailyControllerInterface controller;
    /**
     * 配送日报普通视图接口
     */
    private LogisticalDailyActivityInterface activityView;
    /**
     * 开始时间
     */
    private Date startDate;
    /**
     * 结束时间
     */
    private Date endDate;
    /**
     * 交账开始时间
     */
    private Date accountsDate;
    /**
     * 现金
     */
    private BigDecimal paidByCash;
    /**
     * 微信
     */
    private BigDecimal paidByWeChat;
    /**
     * 支付宝
     */
    private BigDecimal paidByAliPay;
    /**
     * 现金id
     */
    private String cashId;
    /**
     * 微信id
     */
    private String weiXinId;
    /**
     * 支付宝id
     */
    private String zhiFuBaoId;
    /**
     * 账户列表
     */
    private List<Account> accountList;
    /**
     * 是否保存
     */
    private boolean isSave;
    /**
     * 配送交账id
     */
    private String deliveryAccountsId;
    /**
     * 类型（配送日报或配送交账）
     */
    private String mType;

    /**
     * Date-range dialog for the daily-report path, built in screenTimes and cancelled by the OK
     * click once the range validates.
     */
    private Dialog dialog;

    public LogisticalDailyGeneralModel(BaseActivity activity, LogisticalDailyControllerInterface controller, LogisticalDailyActivityInterface activityView) {
        this.activity = activity;
        this.controller = controller;
        this.activityView = activityView;
    }

    /**
     * 处理意图
     *
     * @param intent
     */
    public void processIntent(Intent intent) {
        // mType selects the branch in every switch here; a switch on a null String throws
        // NullPointerException, so the "type" extra must be present.
        mType = intent.getStringExtra("type");
        controller.setType(mType);
        // A non-null id means an existing hand-over record is being opened; it changes which
        // report constructor, fee query and account lookup run later.
        deliveryAccountsId = intent.getStringExtra("id");
        if (deliveryAccountsId != null) {
            controller.setDeliveryAccountsId(deliveryAccountsId);
        }
        // These amounts and account ids are forwarded to the controller even when absent, so null
        // values reach it unchanged.
        paidByCash = (BigDecimal) intent.getSerializableExtra("paid_bay_cash");
        paidByWeChat = (BigDecimal) intent.getSerializableExtra("paid_by_weChat");
        paidByAliPay = (BigDecimal) intent.getSerializableExtra("paid_by_aliPay");
        cashId = intent.getStringExtra("cash_id");
        weiXinId = intent.getStringExtra("wei_xin_id");
        zhiFuBaoId = intent.getStringExtra("zhi_fu_bao_id");
        DeliveryAccounts.Status status = (DeliveryAccounts.Status) intent.getSerializableExtra("status");
        controller.setDeliverAccountStatus(status);
        controller.setWeiXinAndZhiFuBaoId(cashId, weiXinId, zhiFuBaoId);
        controller.setTheMoney(paidByCash, paidByWeChat, paidByAliPay);
        startDate = null;
        switch (mType) {
            // Daily report covers from the first second of today up to now, and only the
            // time-select button is left active.
            case "pei_song_ri_bao":
                activityView.setTitleText("配送日报");
                startDate = DateUtils.getFirstSecondOfTheDay(DateUtils.now());
                controller.setStartDate(startDate);
                String startTime = DateFormatUtils.format(startDate);
                controller.setStartTime(startTime);
                String endTime = DateFormatUtils.format(DateUtils.now());
                controller.setEndTime(endTime);
                // setDateFilters fills the shared static filters, so the first loadingData call
                // queries exactly this range.
                setDateFilters(startDate, DateUtils.now());
                activityView.hidePirntView();
                activityView.hideConfirmButton();
                activityView.showSelectTimeButton();
                activityView.closeClickAble(R.id.tv_line3_right);
                break;
            case "pei_song_jiao_zhang":
                activityView.setTitleText("配送交账");
                // The range starts from the previous hand-over time carried in the Intent.
                startDate = (Date) intent.getSerializableExtra("accounts_date");
                if (startDate == null) {
                    startDate = new Date(1900);//没有交账日期时，startDate 为 new Date(long ms)，即从 1970年 开始
                } else {
                    // Adding one millisecond keeps the previous hand-over's last instant out of
                    // this one, e.g. 18:00:00.000 becomes 18:00:00.001.
                    Calendar ca = Calendar.getInstance();
                    ca.setTime(startDate);
                    ca.add(Calendar.MILLISECOND, 1);
                    startDate = ca.getTime();
                }
                startTime = DateFormatUtils.format(startDate, DateFormatUtils.yyyyMmDdHhMm);
                endDate = DateUtils.now();
                endTime = DateFormatUtils.format(endDate, DateFormatUtils.yyyyMmDdHhMm);
                // is_save defaults to false when missing; true means a new hand-over is being
                // prepared, false means a saved one is only viewed.
                isSave = intent.getBooleanExtra("is_save", false);
                controller.setIsSave(isSave);
                controller.setStartDate(startDate);
                controller.setStartTime(startTime);
                controller.setEndTime(endTime);
                // A new hand-over filters on the full start-to-now range; a viewed one uses only
                // the user filter plus an end filter holding startDate's milliseconds.
                if (isSave) {
                    setDateFilters(startDate, endDate);
                } else {
                    activityView.closeClickAble(R.id.tv_line3_right);
                    // These are shared static filters, so setting them here also changes what
                    // later report queries see until the next overwrite.
                    LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter.setValue(PrincipalUtils.getId(activity));
                    LoadDeliveryReportAsyncTask.endDateFieldFilter.setValue(startDate.getTime());
                    FieldFilter[] filters = {LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter, LoadDeliveryReportAsyncTask.endDateFieldFilter};
                    controller.setDateFieldFilters(filters);
                }
                // Only a new hand-over can be confirmed and have its end date changed; printing
                // stays hidden on both paths.
                if (isSave) {
                    activityView.setConfirmButtonVisibility(View.VISIBLE);
                    activityView.setSelectTimeButtonVisibility(View.VISIBLE);
                    activityView.setPrintButtonVisibility(View.GONE);
                } else {
                    activityView.setConfirmButtonVisibility(View.INVISIBLE);
                    activityView.setSelectTimeButtonVisibility(View.GONE);
                    activityView.setPrintButtonVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    public void loadingData() {
        // Filters come back from the controller, as stored by setDateFilters or processIntent, not
        // rebuilt here.
        FieldFilter[] dateFieldFilters = controller.getDateFieldFilters();
        // This local reads the controller's flag and shadows the isSave field; the callback below
        // reads the field explicitly through the outer-class reference.
        boolean isSave = controller.getIsSave();
        LoadDeliveryReportAsyncTask task = null;
        switch (mType) {
            case "pei_song_ri_bao":
                task = new LoadDeliveryReportAsyncTask(activity, false, dateFieldFilters);
                break;
            case "pei_song_jiao_zhang":
                // For a viewed hand-over, the record id string goes to the report task in place of
                // the boolean.
                String isEditData = controller.getDeliveryAccountsId();
                if (isSave) {
                    task = new LoadDeliveryReportAsyncTask(activity, isSave, dateFieldFilters);
                } else {
                    task = new LoadDeliveryReportAsyncTask(activity, isEditData, dateFieldFilters);
                }
                break;
            default:
                break;
        }
        // The callback runs when the async task finishes; a failed status only shows a toast and
        // leaves the screen as it was.
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadDeliveryReportAsyncTaskResult>() {
            @Override
            public void action(LoadDeliveryReportAsyncTaskResult data) {
                if (data.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showLocation("加载失败,请检查网络后重试");
                } else {
                    if (data.getDeliveryReportVo() != null) {
                        switch (mType) {
                            case "pei_song_ri_bao":
                                activityView.showPeiSongRiBaoInformation(data.getDeliveryReportVo());
                                break;
                            case "pei_song_jiao_zhang":
                                // The report is both rendered and stored on the controller,
                                // because the deduction and selector code later read it from
                                // there.
                                DeliveryReportVo deliveryReportVo = data.getDeliveryReportVo();
                                activityView.showPeiSongJiaoZhangInformation(deliveryReportVo);
                                controller.setDeliveryReportVo(deliveryReportVo);
                                // A viewed hand-over takes its start from the report and its end
                                // from the Intent's accounts_date. applyDateRange does not reload
                                // in this case, so this callback does not fire again.
                                if (!LogisticalDailyGeneralModel.this.isSave) {
                                    LogisticalDailyGeneralModel.this.startDate = deliveryReportVo.getStartDate();
                                    accountsDate = (Date) activity.getIntent().getSerializableExtra("accounts_date");
                                    controller.setStartTime(DateFormatUtils.format(LogisticalDailyGeneralModel.this.startDate));
                                    controller.setEndTime(DateFormatUtils.format(accountsDate));
                                    applyDateRange(LogisticalDailyGeneralModel.this.startDate, accountsDate);
                                } else {
                                    // A new hand-over recalculates fees against the current
                                    // endDate with the fresh report in place.
                                    calculateInnerFees();
                                }
                                activityView.showMeTheMoney(paidByCash, paidByWeChat, paidByAliPay);
                                // With no record id the full account list is loaded for the
                                // selector; with one, only the cash account by cashId is looked up
                                // so its name can be shown.
                                if (deliveryAccountsId == null) {
                                    loadAccountData(null);
                                } else {
                                    loadAccountData(cashId);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A successful call with no report object still warns the user, with a
                        // message that depends on the screen type.
                        switch (mType) {
                            case "pei_song_ri_bao":
                                ToastUtils.showLocation("没有关于配送日报的数据");
                                break;
                            case "pei_song_jiao_zhang":
                                ToastUtils.showLocation("没有关于配送交账的数据");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        task.execute();
    }

    public void screenTimes() {
        switch (mType) {
            case "pei_song_ri_bao":
                // The dialog is seeded with the controller's current start and end strings, so it
                // reopens showing the last chosen range.
                String startTime = controller.getStartTime();
                String endTime = controller.getEndTime();
                dialog = new AlertDialog.Builder(activity).create();
                dialog.show();
                // Clearing these flags lets the dialog window take focus and input, and
                // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                dialog.getWindow().setAttributes(params);
                //指定Window上显示的内容;
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lparams = window.getAttributes();
                // The dialog is 90% of the screen width, e.g. 972 px on a 1080 px wide screen.
                lparams.width = (int) (ScreenInfo.WIDTH * 0.9);
                window.setAttributes(lparams);
                window.setGravity(Gravity.CENTER);
                window.setContentView(R.layout.item_screen_date);
                window.setBackgroundDrawableResource(R.drawable.frame);
                // The "all" option and the extra section of the shared date layout are hidden, so
                // only start, end and OK remain.
                window.findViewById(R.id.tv_all).setVisibility(View.GONE);
                window.findViewById(R.id.layout_more).setVisibility(View.GONE);
                startTimeView = (TextView) window.findViewById(R.id.txt_start_time);
                endTimeView = (TextView) window.findViewById(R.id.txt_end_time);
                confirmView = (TextView) window.findViewById(R.id.tv_ok);
                startTimeView.setText(ObjectUtils.toString(startTime));
                endTimeView.setText(ObjectUtils.toString(endTime));
                startTimeView.setOnClickListener(clickListener);
                endTimeView.setOnClickListener(clickListener);
                confirmView.setOnClickListener(clickListener);
                break;
            case "pei_song_jiao_zhang":
                // The hand-over path picks only an end date; the picker starts at the current
                // endDate, which processIntent sets to now.
                DialogUtils.dateDialog(activity, endDate.getTime(),
                        new DialogUtils.IDatePickerLinster() {
                            @Override
                            public void onClick(Date date) {
                                String startTime = DateFormatUtils.format(startDate);
                                String endTime = DateFormatUtils.format(date);
                                // Both dates are formatted the same way and compared as strings,
                                // so the check holds for fixed-width date text; an equal value
                                // passes.
                                if (ObjectUtils.toString(startTime).compareTo(ObjectUtils.toString(endTime)) <= 0) {
                                    // applyDateRange reloads the report because this path only
                                    // exists for a new hand-over, and the field update makes later
                                    // fee sums use the new end.
                                    applyDateRange(startDate, date);
                                    controller.setEndTime(ObjectUtils.toString(DateFormatUtils.format(date)));
                                    LogisticalDailyGeneralModel.this.endDate = date;
                                } else {
                                    ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                                }
                            }
                        });
                // For a new hand-over, fees are summed right away against whatever endDate is held
                // at this moment.
                if (StringUtils.isEmpty(deliveryAccountsId)) {
                    calculateInnerFees();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Views of the currently open range dialog; they are rebound each time screenTimes builds a
     * new one.
     */
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView confirmView;

    /**
     * One listener serves OK and both date fields; the NBSActionInstrumentation enter/exit calls
     * bracket each click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            switch (v.getId()) {
                case R.id.tv_ok:

                    // OK re-runs the start-side check because pickDate keeps the chosen text even
                    // when its own check fails.
                    if (validateTimeRange(startTimeView)) {
                        try {
                            // The controller strings are parsed with a day-only pattern, so the
                            // range is applied at whole-day granularity.
                            applyDateRange(DateUtils.parseDate(controller.getStartTime(), "yyyy-MM-dd"), DateUtils.parseDate(controller.getEndTime(), "yyyy-MM-dd"));
                        } catch (ParseException e) {
                            // A parse failure only logs, and the dialog still closes below without
                            // the range being applied.
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    } else {
                        ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                    }
                    break;
                case R.id.txt_end_time:
                case R.id.txt_start_time:
                    pickDate(v);
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 选择日期
     *
     * @param v
     */
    private void pickDate(View v) {
        try {
            long ms = 0;
            if (v.getId() == R.id.txt_start_time) {
                // The current text is parsed into milliseconds and stored as a String tag,
                // presumably so the picker can open on that date; on a parse failure the tag stays
                // unchanged.
                ms = DateUtils.parseDate(ObjectUtils.toString(startTimeView.getText()), "yyyy-MM-dd HH:mm").getTime();
            } else {
                ms = DateUtils.parseDate(ObjectUtils.toString(endTimeView.getText()), "yyyy-MM-dd HH:mm").getTime();
            }
            v.setTag("" + ms);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DialogUtils.dateDialog(activity, (TextView) v,
                new DialogUtils.YkxDatePickerLinster() {
                    @Override
                    public void onClick(Date date, TextView view) {
                        // After picking, the tag becomes a Long at the last second of the chosen
                        // day and the text shows the formatted date.
                        view.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                        view.setText(DateFormatUtils.format(date));
                        // The result is ignored, so an inverted range only raises a toast here;
                        // the OK button blocks it later.
                        validateTimeRange(view);
                    }
                });
    }

    /**
     * 时间验证；成功则设置到排序条件上来，失败则不操作
     *
     * @return
     */
    private boolean validateTimeRange(TextView viewTime) {
        String startTimeString = startTimeView.getText().toString();
        String endTimeString = endTimeView.getText().toString();
        // Comparison is lexical on the displayed text, which orders correctly only while both
        // fields use the same fixed-width format.
        int compare = startTimeString.compareTo(endTimeString);
        // The same inverted-range test gives a different message depending on whether the start or
        // the end field was edited.
        if (viewTime.equals(startTimeView)) {
            if (compare > 0) {
                ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                return false;
            }
        } else {
            if (compare > 0) {
                ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                return false;
            }
        }
        // Only a valid range reaches the controller; on failure the controller keeps its previous
        // strings.
        controller.setStartTime(startTimeString);
        controller.setEndTime(endTimeString);
        return true;
    }

    /**
     * 假设起始时间为时间选择的开始时间，结束时间为时间选择的结束时间，调用此方法后，将会改变筛选条件；
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    private void applyDateRange(Date startDate, Date endDate) {
        // Both dates must format to non-empty text, otherwise nothing is changed and no reload
        // happens.
        if (StringUtils.isNotEmpty(DateFormatUtils.format(startDate)) && StringUtils.isNotEmpty(DateFormatUtils.format(endDate))) {
            // Two dates on the same formatted day are shown as a single date.
            if (DateFormatUtils.format(startDate).equals(DateFormatUtils.format(endDate))) {
                activityView.setDateTextViewText(startDate, null);
            } else {
                activityView.setDateTextViewText(startDate, endDate);
            }
            setDateFilters(startDate, endDate);
            // Reload runs for a new hand-over, an unset type or the daily report; a viewed
            // hand-over is excluded, which keeps its load callback from calling back into
            // loadingData.
            if (isSave || StringUtils.isEmpty(mType) || (StringUtils.isNotEmpty(mType) && mType.equals("pei_song_ri_bao"))) {
                loadingData();
            }
        }
    }

    /**
     * 配送日报（PeiSongRiBao）和配送交账（PeiSongJiaoZhang）都用到的查询条件
     */
    private void setDateFilters(Date startDate, Date endDate) {
        // Every call resets the user filter to the signed-in principal before the date values are
        // written.
        LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter.setValue(PrincipalUtils.getId(activity));
        if (startDate != null) {
            LoadDeliveryReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        } else {
            LoadDeliveryReportAsyncTask.startDateFieldFilter.setValue(null);
        }
        // A past end day is pushed to its last second so that whole day is included, e.g.
        // yesterday 14:30 becomes yesterday's last second; today's end keeps its actual time.
        if (endDate != null) {
            // 结束日期不是今天时取当天最后一秒
            if (DateUtils.getFirstSecondOfTheDay(DateUtils.now()).getTime() != DateUtils.getFirstSecondOfTheDay(endDate).getTime()) {
                endDate = DateUtils.getLastSecondOfTheDay(endDate);
            }
            LoadDeliveryReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        } else {
            LoadDeliveryReportAsyncTask.endDateFieldFilter.setValue(null);
        }
        // These arrays wrap the same static filter objects whose values were just set, so later
        // filter mutations show through them.
        FieldFilter[] dateFilters = getDateFilters();
        FieldFilter[] fieldFilters = getFieldFilters();
        controller.setFieldFilters(fieldFilters);
        controller.setDateFieldFilters(dateFilters);

        //配送单查询条件
        LoadDeliveryOrderListAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadDeliveryOrderListAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        FieldFilter[] deliveryOrderListDateFilters = {LoadDeliveryOrderListAsyncTask.startDateFieldFilter, LoadDeliveryOrderListAsyncTask.endDateFieldFilter};
        controller.setDeliveryOrderListDateFieldFilters(deliveryOrderListDateFilters);
        controller.setStartLoadDeliveryOrderListAsyncTaskValue((Long) LoadDeliveryOrderListAsyncTask.startDateFieldFilter.getValue());
        controller.setEndLoadDeliveryOrderListAsyncTaskValue((Long) LoadDeliveryOrderListAsyncTask.endDateFieldFilter.getValue());

        // The displayed dates and the controller's dates end up as the adjusted range, including
        // the end-of-day shift.
        activityView.setDateTextViewText(startDate, endDate);
        controller.setStartDate(startDate);
        controller.setEndDate(endDate);
    }

    /**
     * 获取日期时的查询条件
     *
     * @return
     */
    private FieldFilter[] getDateFilters() {
        FieldFilter[] mDateFieldFilters = null;
        // With both values set the array holds start and end; with only a start it holds start;
        // otherwise it holds only the end filter, whatever its value.
        if (LoadDeliveryReportAsyncTask.startDateFieldFilter.getValue() != null && LoadDeliveryReportAsyncTask.endDateFieldFilter.getValue() != null) {
            mDateFieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.startDateFieldFilter, LoadDeliveryReportAsyncTask.endDateFieldFilter};
        } else if (LoadDeliveryReportAsyncTask.startDateFieldFilter.getValue() != null) {
            mDateFieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.startDateFieldFilter};
        } else {
            mDateFieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.endDateFieldFilter};
        }
        return mDateFieldFilters;
    }

    /**
     * 获取查询条件
     *
     * @return
     */
    private FieldFilter[] getFieldFilters() {
        FieldFilter[] mFieldFilters = null;
        // Same selection as getDateFilters, with the user filter always placed first.
        if (LoadDeliveryReportAsyncTask.startDateFieldFilter.getValue() != null && LoadDeliveryReportAsyncTask.endDateFieldFilter.getValue() != null) {
            mFieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter, LoadDeliveryReportAsyncTask.startDateFieldFilter, LoadDeliveryReportAsyncTask.endDateFieldFilter};
        } else if (LoadDeliveryReportAsyncTask.startDateFieldFilter.getValue() != null) {
            mFieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter, LoadDeliveryReportAsyncTask.startDateFieldFilter};
        } else {
            mFieldFilters = new FieldFilter[]{LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter, LoadDeliveryReportAsyncTask.endDateFieldFilter};
        }
        return mFieldFilters;
    }

    /**
     * 加载内部费用申请审批的设置
     */
    public void loadingSettingData() {
        // This starts the hand-over loading chain: setting, then inner fees, then the controller's
        // report load.
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(activity, Setting.Code.canApplyInnerFeeandApprove);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult data) {
                if (data != null) {
                    if (data.getStatus() != AsyncTaskResult.SUCCESS) {
                        // A failed status shows the error, and this chain stops before fees and
                        // the report are loaded.
                        AsyncTaskUtils.handleMessage(activity, data, Common.LOAD);
                    } else {
                        if (data.getSetting() != null) {
                            // With no setting returned, the controller flag keeps its previous
                            // value and fees still load.
                            controller.setCanApplyInnerFeeAndApprove(BooleanUtils.isTrue(data.getSetting().getBooleanValue()));
                        }
                        loadInnerFees(0);
                    }
                } else {
                    // Null data still triggers the report load, just without fees.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, data, R.string.loading_user_fail));
                    controller.loadingData();
                }
                activity.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 加载费用数据
     */
    private void loadInnerFees(int rows) {
        boolean canApplyInnerFeeAndApprove = controller.getCanApplyInnerFeeAndApprove();
        String id = PrincipalUtils.getId(activity);
        LoadInnerFeeListAsyncTask task = null;
        // An existing record loads the fees attached to it by record id; a new one loads the
        // signed-in user's fees, approved-only when approval is enabled, created ones otherwise.
        if (StringUtils.isNotEmpty(deliveryAccountsId)) {
            task = new LoadInnerFeeListAsyncTask(activity, rows, null, deliveryAccountsId, null);
        } else if (canApplyInnerFeeAndApprove) {
            task = new LoadInnerFeeListAsyncTask(activity, rows, null, id, null, LoadInnerFeeListAsyncTask.approvedPayModeGoodsPaymentFielters, null);
        } else {
            task = new LoadInnerFeeListAsyncTask(activity, rows, null, id, null, LoadInnerFeeListAsyncTask.createdPayModeGoodsPaymentFielters, null);
        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeListAsyncTaskResult>() {
            @Override
            public void action(LoadInnerFeeListAsyncTaskResult data) {
                if (data != null) {
                    if (data.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(activity, data, Common.LOAD);
                    } else {
                        List<InnerFeeVo> list = data.getInnerFees();
                        // The raw list is stored first, since calculateInnerFees reads it back
                        // from the controller.
                        controller.setInnerFeeData(list);
                        // A new hand-over sums fees up to endDate; an existing one takes every
                        // returned fee id as already committed.
                        if (CollectionUtils.isNotEmpty(list) && StringUtils.isEmpty(deliveryAccountsId)) {
                            calculateInnerFees();
                        } else if (CollectionUtils.isNotEmpty(list) && StringUtils.isNotEmpty(deliveryAccountsId)) {
                            List<String> commitedInnerFeeIds = new ArrayList<String>();
                            for (InnerFeeVo vo : list) {
                                if (vo != null && StringUtils.isNotEmpty(vo.getId())) {
                                    commitedInnerFeeIds.add(vo.getId());
                                }
                            }
                            controller.setInnerFeeIds(commitedInnerFeeIds);
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, data, R.string.loading_user_fail));
                }
                // The report load and the dismissal of the loading indicator run after any fee
                // result, including a failure.
                controller.loadingData();
                activity.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 计算费用
     */
    private void calculateInnerFees() {
        List<String> innerFeeIds = new ArrayList<String>();
        BigDecimal innerFeeMoney = BigDecimal.ZERO;
        Collection<InnerFeeVo> data = controller.getInnerFeeData();
        if (CollectionUtils.isNotEmpty(data)) {
            for (InnerFeeVo vo : data) {
                // A fee is skipped when its apply date or endDate is null, so with endDate unset
                // (it is only assigned on the hand-over path) the sum is zero.
                if (vo != null && vo.getApplyDate() != null && endDate != null) {
                    // Date.compareTo returns 1 only when the apply date is later, so fees dated at
                    // or before endDate count; e.g. fees of 20 and 15 on or before the end give 35
                    // and two ids.
                    if (vo.getApplyDate().compareTo(endDate) != 1) {
                        innerFeeMoney = innerFeeMoney.add(vo.getMoney());
                        innerFeeIds.add(vo.getId());
                    }
                }
            }
        }
        // The count and sum are pushed to the controller before it is asked to recompute the
        // deduction totals.
        controller.setInnerFeeIds(innerFeeIds);
        controller.setInnerFeeMoney(innerFeeMoney);
        controller.setPeiSongFeiYongCountNum(innerFeeIds.size());
        controller.calculateHeJiDiKouAndPeiSongShiJiao();
    }

    /**
     * 计算合计抵扣和配送应交
     */
    public void calculateHeJiDiKouAndPeiSongShiJiao() {
        DeliveryReportVo deliveryReportVo = controller.getDeliveryReportVo();
        // Nothing is shown until a report has been loaded and stored.
        if (deliveryReportVo == null) {
            return;
        }
        BigDecimal peiSongFeiYongSum = controller.getInnerFee();
        if (peiSongFeiYongSum == null) {
            peiSongFeiYongSum = BigDecimal.ZERO;
        }
        BigDecimal weiXiaoReceiveMoney = deliveryReportVo.getFeeMoney() == null ? BigDecimal.ZERO : deliveryReportVo.getFeeMoney();
        BigDecimal preReceiptMoney = deliveryReportVo.getDiscountMoney() == null ? BigDecimal.ZERO : deliveryReportVo.getDiscountMoney();
        BigDecimal discountMoney = deliveryReportVo.getPreReceiptMoney() == null ? BigDecimal.ZERO : deliveryReportVo.getPreReceiptMoney();
        // Deductions are the inner fees plus the report's fee money, discount money and
        // pre-receipt money, nulls as zero; e.g. 30 + 10 + 5 + 15 = 60.
        BigDecimal heJiDiKo = peiSongFeiYongSum.add(weiXiaoReceiveMoney).add(preReceiptMoney).add(discountMoney);
        activityView.setHeJiDiKOuTextViewText(NumberFormatUtils.formatToSmartGroupThousandDecimal(heJiDiKo));
        if (controller.getPeiSongFeiYongCountNum() != 0) {
            activityView.setPeiSongFeiYongCount(controller.getPeiSongFeiYongCountNum() + "笔");
        } else {
            activityView.setPeiSongFeiYongCount("0笔");
        }
        activityView.setPeiSongFeiYongTextViewText(NumberFormatUtils.formatToSmartGroupThousandDecimal(peiSongFeiYongSum));
        BigDecimal todayReceiptMoney = deliveryReportVo.getTodayReceiptMoney(); // 今日收款
        if (todayReceiptMoney == null || todayReceiptMoney.compareTo(BigDecimal.ZERO) == 0) {
            todayReceiptMoney = BigDecimal.ZERO;
        }
        // The amount to remit is today's receipts minus deductions, e.g. 200 − 60 = 140; it goes
        // negative when deductions exceed receipts, e.g. 50 − 60 = −10.
        BigDecimal shouldToRemit = todayReceiptMoney.subtract(heJiDiKo);
        controller.setPeiSongShiJiao(shouldToRemit);
        activityView.setPeiSongShiJiaoTextViewText(NumberFormatUtils.formatToGroupDecimal(shouldToRemit));
    }

    /**
     * 加载帐户分组数据
     */
    public void loadAccountData(final String handOverId) {
        // The task gets the given id and the create-date ascending order; a null id loads the
        // whole list for the selector.
        LoadAccountListAsyncTask task = new LoadAccountListAsyncTask(activity, 0, handOverId, null, null, LoadAccountListAsyncTask.createDateAscOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {
            @Override
            public void action(LoadAccountListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(activity, result, Common.LOAD);
                } else {
                    accountList = result.getAccount();
                    if (CollectionUtils.isNotEmpty(accountList)) {
                        // With an id, only the first returned account is checked, and its name is
                        // shown only when its id matches.
                        if (StringUtils.isNotEmpty(handOverId)) {
                            Account account = accountList.get(0);
                            if (account != null && StringUtils.isNotEmpty(account.getId())) {
                                if (account.getId().equals(handOverId)) {
                                    activityView.showCashName(account.getName());
                                }
                            }
                        } else {
                            controller.setAccountList(accountList);
                            settingSelectorData(accountList);
                        }
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * 设置选择器数据
     */
    public void settingSelectorData(List<Account> list) {
        // The first branch needs the report's group-account flag true and the inner fee not
        // non-zero; it dereferences the controller's report, so this may run only after a report
        // has been stored.
        if (controller != null && controller.getDeliveryReportVo().getIsGroupAccountMoney() != null && BooleanUtils.isTrue(controller.getDeliveryReportVo().getIsGroupAccountMoney()) && !(NumberUtils.isNotZero(controller.getInnerFee()))) {
            if (CollectionUtils.isNotEmpty(list)) {
                List<HandOverPayAccounts> cashAccountList = new ArrayList<HandOverPayAccounts>();
                List<HandOverPayAccounts> selectAccountsList = new ArrayList<HandOverPayAccounts>();
                for (Account account : list) {
                    // Only cash-type accounts with a name become selector entries.
                    if (account != null && account.getType() != null && account.getType().equals(Account.Type.cash)) {
                        if (account != null && StringUtils.isNotEmpty(account.getName()) && account.getType().equals(Account.Type.cash)) {
                            HandOverPayAccounts accounts = new HandOverPayAccounts();
                            accounts.setId(account.getId());
                            accounts.setName(account.getName());
                            // The default account sets the controller's selected total from the
                            // cash total, but its own pay amount comes from the report's account
                            // money.
                            if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
                                BigDecimal initHandoverMoney = controller.getCashTotal();
                                controller.setSelectAccountMoneyTotal(initHandoverMoney); // 设置默认的金额
                                if (controller.getDeliveryReportVo().getAccountMoney() != null) {
                                    accounts.setPayMoney(controller.getDeliveryReportVo().getAccountMoney());
                                } else {
                                    accounts.setPayMoney(BigDecimal.ZERO);
                                }
                                selectAccountsList.add(accounts);
                            }
                            // Accounts named for WeChat and Alipay take their pay amounts from the
                            // report's matching fields and are also pre-selected.
                            if (account.getType().equals(Account.Type.cash) && account.getName().equals("微信")) {
                                if (controller.getDeliveryReportVo().getWechatPayMoney() != null) {
                                    accounts.setPayMoney(controller.getDeliveryReportVo().getWechatPayMoney());
                                } else {
                                    accounts.setPayMoney(BigDecimal.ZERO);
                                }
                                selectAccountsList.add(accounts);
                            }
                            if (account.getName().equals("支付宝")) {
                                if (controller.getDeliveryReportVo().getAlipayMoney() != null) {
                                    accounts.setPayMoney(controller.getDeliveryReportVo().getAlipayMoney());
                                } else {
                                    accounts.setPayMoney(BigDecimal.ZERO);
                                }
                                selectAccountsList.add(accounts);
                            }
                            cashAccountList.add(accounts);
                        }
                    }
                }
                controller.setCashAccountList(cashAccountList);
                controller.setSelectAccountsList(selectAccountsList);
            }
        } else {
            // Otherwise cash accounts need both an id and a name, and only the default one is
            // pre-selected.
            if (CollectionUtils.isNotEmpty(list)) {
                List<HandOverPayAccounts> cashAccountList = new ArrayList<HandOverPayAccounts>();
                List<HandOverPayAccounts> selectAccountsList = new ArrayList<HandOverPayAccounts>();
                for (Account account : list) {
                    if (account != null && account.getType() != null && account.getType().equals(Account.Type.cash)) {
                        if (account != null && StringUtils.isNotEmpty(account.getId()) && StringUtils.isNotEmpty(account.getName())) {
                            HandOverPayAccounts accounts = new HandOverPayAccounts();
                            accounts.setId(account.getId());
                            accounts.setName(account.getName());
                            // Here the default account's pay amount equals the controller's cash
                            // total, e.g. a total of 500 is both the selected total and its pay
                            // money.
                            if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
                                BigDecimal initHandoverMoney = controller.getCashTotal();
                                controller.setSelectAccountMoneyTotal(initHandoverMoney); // 设置默认的金额
                                accounts.setPayMoney(initHandoverMoney);
                                selectAccountsList.add(accounts);
                            }
                            cashAccountList.add(accounts);
                        }
                    }
                }
                // Every qualifying cash account goes into the full list, and the pre-selected
                // subset is stored separately.
                controller.setCashAccountList(cashAccountList);
                controller.setSelectAccountsList(selectAccountsList);
            }
        }
    }
}
