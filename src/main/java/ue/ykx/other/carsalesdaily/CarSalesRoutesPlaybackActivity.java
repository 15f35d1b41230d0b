/*
 * Shows one salesman's route for a single day as a numbered timeline of customer stops and
 * clock-in/clock-out entries, with map and date-picker entry points. onCreate reads the salesman
 * and day from the intent, or uses the logged-in user and today, and then requests the
 * app-location setting. Only when that request returns does its callback build the adapter and the
 * list and start the route load, so routesAdapter and routesListView are null until then. Each
 * route load reorders the rows so timed stops come first, pushes them to the adapter and copies
 * them into routeLocations for the map screen. The shared fields mStartTime, endTime and
 * dateFilters define the day that is queried, and the row click handlers also read them when they
 * open detail screens.
 */
package ue.ykx.other.carsalesdaily;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadRouteInfoAsyncTask;
import ue.core.report.asynctask.result.LoadRouteInfoAsyncTaskResult;
import ue.core.report.vo.RouteInfoVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.report.DaySaleActivity;
import ue.ykx.report.RankingDetailsActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 车销日报路线回放
 */
@NBSInstrumented
public class CarSalesRoutesPlaybackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Id whose routes are loaded. It comes from the intent for management logins and is the
     * logged-in user's own id otherwise.
     */
    private String salesmanId;
    /**
     * Set only for management logins; when it is non-empty, initView appends it to the title.
     */
    private String salesmanName;
    /**
     * Day shown, as a yyyy-MM-dd string. It defaults to today when the intent gives none or the
     * login is not a management login.
     */
    private String beginDate;
    /**
     * Created in initAdapter inside the setting callback, so it is null before that callback runs.
     */
    private CommonAdapter<RouteInfoVo> routesAdapter;
    private PullToRefreshSwipeMenuListView routesListView;
    private TextView dateText;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Value of the canAppLocation setting. It stays false until the setting loads, and stays false
     * if the load fails. It decides whether rows show location lines and which sign-in text they
     * use.
     */
    private boolean locationEnabled;
    /**
     * Epoch-millisecond bounds of the queried day. readIntentArgs always replaces these month and
     * today defaults, and a picked date replaces them again.
     */
    private long mStartTime = DateUtils.getFirstSecondOfThisMonth().getTime();
    private long endTime = DateUtils.getLastSecondOfToday().getTime();
    /**
     * Query filters sent with the route request. They are always rebuilt from mStartTime and
     * endTime together, so the three values stay consistent.
     */
    private FieldFilter[] dateFilters = DateUtils.getTodayFieldFilter();
    /**
     * Refilled in place after each successful load so it holds the same rows as the adapter.
     * onClick hands it to the map screen as a Serializable extra.
     */
    private List<RouteInfoVo> routeLocations = new ArrayList<>();
    /**
     * True only when the intent's isRFA extra is set; the date-picker icon is wired only in that
     * case.
     */
    private boolean dateSelectable = false;
    /**
     * Row order from the latest load: timed rows first, untimed rows after.
     */
    private List<RouteInfoVo> sortedRouteInfos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is timed.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sales_routes_playback);

        // Must run before initView, which reads salesmanName, dateSelectable and beginDate.
        readIntentArgs();
        initView();
        fineLocationPermissions();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * A management login reads the salesman id, name and day from the saleman_id, name and
     * begin_date extras. Any other login uses its own id and leaves beginDate null, so today is
     * used.
     */
    private void readIntentArgs() {
        //判断路线回放是从哪进行
        dateSelectable = getIntent().getBooleanExtra("isRFA", false);
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            salesmanId = getIntent().getStringExtra("saleman_id");
            salesmanName = getIntent().getStringExtra("name");
            beginDate = getIntent().getStringExtra("begin_date");
        } else {
            salesmanId = PrincipalUtils.getId(this);
        }

        // Also covers a management caller that passed no begin_date.
        if (StringUtils.isEmpty(beginDate)) {
            beginDate = DateFormatUtils.format(DateUtils.now(), FastDateFormat.getInstance("yyyy-MM-dd"));
        }
        // For the given day, the start is its first second and the end its last second, so the
        // query covers that whole calendar day.
        mStartTime = DateUtils.getFirstSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime();
        endTime = DateUtils.getLastSecondOfTheDay(DateUtils.getTheDay(beginDate)).getTime();
        dateFilters = DateUtils.backTime2(mStartTime, endTime);
    }

    /**
     * 初始化View
     */
    private void initView() {
//判断路线回放是从哪进行 如果是经理进行路线回放的就显示业务员的名称
        if (StringUtils.isNotEmpty(salesmanName)) {
            // Manager view: the title carries the salesman's name. Otherwise it uses the plain
            // string.
            setTitle(R.string.routes_playback, salesmanName);
        } else {
            setTitle(R.string.routes_playback);
        }
        // Without isRFA, the date-picker icon gets no listener here and keeps its layout
        // visibility.
        if (BooleanUtils.isTrue(dateSelectable)) {
            findViewById(R.id.iv_time_select_cs).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_time_select_cs).setOnClickListener(this);
        }
        // The map icon is shown here, and the setting callback hides it again when location is
        // disabled.
        findViewById(R.id.iv_time_select).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_time_select).setOnClickListener(this);
        showBackKey();
        initDateText();
        // Starts the asynchronous setting request. Its callback, not this method, builds the list
        // and starts the first route load.
        loadSettingDetail(Setting.Code.canAppLocation);
        // routesListView is assigned in initListView, which runs later inside the setting
        // callback, so the manager looks the list up itself.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_routes_playback));
    }

    /**
     * 初始化时间
     */
    private void initDateText() {
        dateText = (TextView) findViewById(R.id.txt_date);
        // Shows the same yyyy-MM-dd string that showDatePickerDialog later parses back.
        dateText.setText(beginDate);
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        routesListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_routes_playback);
        // Binds the adapter that initAdapter created just before in the same callback, so the
        // adapter is non-null here.
        routesListView.setAdapter(routesAdapter);
        routesListView.setShowBackTop(true);
        // Only pulling from the start is enabled, so gestures reach the pull-down callback of
        // refreshListener.
        routesListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        routesListView.setOnRefreshListener(refreshListener);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // A row is either a clock entry (type set) or a customer stop (type empty). Row views are
        // recycled, so most sub-views get their visibility set explicitly on each bind instead of
        // relying on layout defaults.
        routesAdapter = new CommonAdapter<RouteInfoVo>(this, R.layout.item_routes_palyback) {
            @Override
            public void convert(int position, ViewHolder holder, final RouteInfoVo routeInfo) {
                if (StringUtils.isNotEmpty(routeInfo.getType())) {
                    // Any non-empty type other than clockIn is shown as clock-out.
                    if ("clockIn".equals(routeInfo.getType())) {
                        holder.setText(R.id.txt_customer_name, "上班打卡");
                    } else {
                        holder.setText(R.id.txt_customer_name, "下班打卡");
                    }
                    holder.setText(R.id.txt_time, DateFormatUtils.format(routeInfo.getTime(), FastDateFormat.getInstance("HH:mm")));
                    // Clock rows reuse the order-location line to show where the clock happened,
                    // whatever locationEnabled is, and hide every activity line.
                    holder.getView(R.id.txt_order_location).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_order_location, routeInfo.getClockLocation());
                    holder.getView(R.id.txt_order).setVisibility(View.GONE);
                    holder.getView(R.id.txt_receipt).setVisibility(View.GONE);
                    holder.getView(R.id.txt_receipt_location).setVisibility(View.GONE);
                    holder.getView(R.id.txt_fee).setVisibility(View.GONE);
                    holder.getView(R.id.txt_photo).setVisibility(View.GONE);
                    holder.getView(R.id.txt_photo_location).setVisibility(View.GONE);
                    holder.getView(R.id.txt_sign_in).setVisibility(View.GONE);
                    holder.getView(R.id.tv_if_visit).setVisibility(View.GONE);
                    holder.getView(R.id.txt_not).setVisibility(View.GONE);
                    // The sequence number is the 1-based list position; for example, position 0
                    // shows 1.
                    holder.setText(R.id.txt_code, ObjectUtils.toString(position + 1));
                } else {
                    holder.setText(R.id.txt_time, DateFormatUtils.format(routeInfo.getTime(), FastDateFormat.getInstance("HH:mm")));
                    holder.setText(R.id.txt_code, ObjectUtils.toString(position + 1));
                    holder.setText(R.id.txt_customer_name, routeInfo.getName());
                    // An order line appears whenever an order amount exists, even a zero one. Its
                    // text is the order time as HH:mm, the 【订单】 tag, the amount grouped at
                    // unit-price scale and the currency suffix.
                    if (routeInfo.getReceivableMoney() != null) {
                        holder.getView(R.id.txt_order).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_order, DateFormatUtils.format(routeInfo.getOrderDate(), FastDateFormat.getInstance("HH:mm"))
                                + "【订单】" + NumberFormatUtils.formatToGroupDecimal(routeInfo.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE) +
                                CarSalesRoutesPlaybackActivity.this.getString(R.string.yuan));
                        // A location line needs both the setting enabled and a non-empty location
                        // string.
                        if (BooleanUtils.isTrue(locationEnabled)) {
                            if (StringUtils.isNotEmpty(routeInfo.getOrderLocation())) {
                                holder.getView(R.id.txt_order_location).setVisibility(View.VISIBLE);
                                holder.setText(R.id.txt_order_location, routeInfo.getOrderLocation());
                            } else {
                                holder.getView(R.id.txt_order_location).setVisibility(View.GONE);
                            }
                        } else {
                            holder.getView(R.id.txt_order_location).setVisibility(View.GONE);
                        }
                    } else {
                        holder.getView(R.id.txt_order).setVisibility(View.GONE);
                        holder.getView(R.id.txt_order_location).setVisibility(View.GONE);
                    }

                    // Receipts follow the same pattern as orders, using the receipt date, amount
                    // and location.
                    if (routeInfo.getReceiptMoney() != null) { //收款
                        holder.getView(R.id.txt_receipt).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_receipt, DateFormatUtils.format(routeInfo.getReceiptDate(), FastDateFormat.getInstance("HH:mm"))
                                + "【收款】" + NumberFormatUtils.formatToGroupDecimal(routeInfo.getReceiptMoney(), FieldLengthLimit.UNIT_PRICE_SCALE) +
                                CarSalesRoutesPlaybackActivity.this.getString(R.string.yuan));
                        if (BooleanUtils.isTrue(locationEnabled)) {
                            if (StringUtils.isNotEmpty(routeInfo.getReceiptLocation())) {
                                holder.getView(R.id.txt_receipt_location).setVisibility(View.VISIBLE);
                                holder.setText(R.id.txt_receipt_location, routeInfo.getReceiptLocation());
                            } else {
                                holder.getView(R.id.txt_receipt_location).setVisibility(View.GONE);
                            }
                        } else {
                            holder.getView(R.id.txt_receipt_location).setVisibility(View.GONE);
                        }
                    } else {
                        holder.getView(R.id.txt_receipt).setVisibility(View.GONE);
                        holder.getView(R.id.txt_receipt_location).setVisibility(View.GONE);
                    }

                    // The fee line is shown only when NumberUtils.isNotZero reports a non-zero
                    // fee, not merely a present one.
                    if (NumberUtils.isNotZero(routeInfo.getFeeMoney())) {
                        holder.getView(R.id.txt_fee).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_fee, DateFormatUtils.format(routeInfo.getApplyDate(), FastDateFormat.getInstance("HH:mm"))
                                + "【费用】" + NumberFormatUtils.formatToGroupDecimal(routeInfo.getFeeMoney(), FieldLengthLimit.UNIT_PRICE_SCALE) +
                                CarSalesRoutesPlaybackActivity.this.getString(R.string.yuan));
                    } else {
                        holder.getView(R.id.txt_fee).setVisibility(View.GONE);
                    }

                    // The photo count must be present and non-zero. The line shows the shoot time
                    // and the count followed by 张.
                    if (routeInfo.getPhoteNum() != null && routeInfo.getPhoteNum() != 0) {
                        holder.getView(R.id.txt_photo).setVisibility(View.VISIBLE);
                        holder.setText(R.id.txt_photo, DateFormatUtils.format(routeInfo.getShootDate(), FastDateFormat.getInstance("HH:mm"))
                                + "【拍照】" + NumberFormatUtils.formatToInteger(routeInfo.getPhoteNum()) + "张");
                        if (BooleanUtils.isTrue(locationEnabled)) {
                            if (StringUtils.isNotEmpty(routeInfo.getInspectionLocation())) {
                                holder.getView(R.id.txt_photo_location).setVisibility(View.VISIBLE);
                                holder.setText(R.id.txt_photo_location, routeInfo.getInspectionLocation());
                            } else {
                                holder.getView(R.id.txt_photo_location).setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.getView(R.id.txt_photo).setVisibility(View.GONE);
                        holder.getView(R.id.txt_photo_location).setVisibility(View.GONE);
                    }

                    // The sign-in line needs both a location and a date. With location disabled,
                    // it shows 成功 instead of the address.
                    if (StringUtils.isNotEmpty(routeInfo.getSigninLocation()) && routeInfo.getSigninDate() != null) {
                        holder.getView(R.id.txt_sign_in).setVisibility(View.VISIBLE);
                        if (BooleanUtils.isTrue(locationEnabled)) {
                            holder.setText(R.id.txt_sign_in, DateFormatUtils.format(routeInfo.getSigninDate(), FastDateFormat.getInstance("HH:mm")) + "【签到】" + routeInfo.getSigninLocation());
                        } else {
                            holder.setText(R.id.txt_sign_in, DateFormatUtils.format(routeInfo.getSigninDate(), FastDateFormat.getInstance("HH:mm")) + "【签到】成功");
                        }
                    } else {
                        holder.getView(R.id.txt_sign_in).setVisibility(View.GONE);
                    }
                    // The "nothing done" marker appears only when every activity above is absent:
                    // no order or receipt amount, no non-zero fee, no photos, and neither a
                    // sign-in date nor a sign-in location.
                    if (routeInfo.getReceivableMoney() == null &&
                            routeInfo.getReceiptMoney() == null &&
                            NumberUtils.isNotZero(routeInfo.getFeeMoney()) == false &&
                            (routeInfo.getPhoteNum() == null || routeInfo.getPhoteNum() == 0) &&
                            routeInfo.getSigninDate() == null &&
                            StringUtils.isEmpty(routeInfo.getSigninLocation())) {
                        holder.getView(R.id.txt_not).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.txt_not).setVisibility(View.GONE);
                    }
                    // getIfvisit returns a Boolean object, so null is checked first to avoid
                    // unboxing a null.
                    if (routeInfo.getIfvisit() != null && routeInfo.getIfvisit()) {
                        holder.getView(R.id.tv_if_visit).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_if_visit).setVisibility(View.GONE);
                    }

                    // Rows with no time get a gray number, name and connector lines; timed rows
                    // use the main color. loadingData places untimed rows last, so the gray rows
                    // form the tail of the timeline.
                    if (routeInfo.getTime() == null) {
                        holder.setBackground(R.id.txt_code, R.drawable.time_cycle_gray);
                        holder.setTextColor(R.id.txt_customer_name, getResources().getColor(R.color.common_gray_text));
                        holder.setBackground(R.id.v_line_top, R.color.routes_palyback_line);
                        holder.setBackground(R.id.v_line_bottom, R.color.routes_palyback_line);
                    } else {
                        holder.setBackground(R.id.txt_code, R.drawable.time_cycle);
                        holder.setTextColor(R.id.txt_customer_name, getResources().getColor(R.color.common_text_black));
                        holder.setBackground(R.id.v_line_top, R.color.main_color);
                        holder.setBackground(R.id.v_line_bottom, R.color.main_color);
                    }
                    // Set on each customer-row bind so the handler captures this row's routeInfo.
                    // mStartTime and endTime are read when clicked, so after a date change the
                    // detail screens get the new day.
                    holder.setClick(R.id.txt_order, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Bundle bundle = new Bundle();
                            // The route row's id is sent as the customer id. The tag and screen
                            // values are passed through for DaySaleActivity to read.
                            bundle.putString("customer_id", routeInfo.getId());
                            bundle.putString("tag", "billing"); //开单
                            // The day-sales screen is opened with the bounds of the day shown.
                            bundle.putLong("begin_date", mStartTime);
                            bundle.putLong("end_date", endTime);
                            bundle.putInt("screen", 74);
                            startActivity(DaySaleActivity.class, bundle);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    holder.setClick(R.id.txt_receipt, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            Bundle bundle = new Bundle();
                            // rank_type carries the string resource id itself as an int, not its
                            // text.
                            bundle.putInt("rank_type", R.string.customer_receipts_details);
                            bundle.putString("id", routeInfo.getId());
                            bundle.putLong("begin_date", mStartTime);
                            bundle.putLong("end_date", endTime);
                            startActivity(RankingDetailsActivity.class, bundle);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        };
    }

    /**
     * 加载数据
     */
    private void loadingData() {
        // Requests routes for salesmanId within dateFilters. Every outcome ends by completing the
        // pull-to-refresh and dismissing the loading dialog, so routesListView must exist before
        // this is called.
        LoadRouteInfoAsyncTask task = new LoadRouteInfoAsyncTask(this, salesmanId, dateFilters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadRouteInfoAsyncTaskResult>() {
            @Override
            public void action(LoadRouteInfoAsyncTaskResult result) {
                if (result != null) {
                    // Non-success statuses go to the shared handler, which may call loadError to
                    // show the retry view.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(CarSalesRoutesPlaybackActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String str) {
                                showLoadError(str);
                            }
                        });
                    } else {
                        List<RouteInfoVo> routeInfoVos = result.getRouteInfoVos();
                        sortedRouteInfos = new ArrayList<>();
                        List<RouteInfoVo> clockRouteInfoVos = new ArrayList<>(); //没有时间的路线
                        if (CollectionUtils.isNotEmpty(routeInfoVos)) {
                            //有时间的路线排在前面，没有时间的路线放在后面
                            int size = routeInfoVos.size();
                            // This is a stable partition, not a time sort. For example, the input
                            // [A 09:00, B no time, C 08:30] yields [A, C, B], keeping the server's
                            // order within each group.
                            for (int i = 0; i < size; i++) {
                                if (routeInfoVos.get(i).getTime() != null) {
                                    sortedRouteInfos.add(routeInfoVos.get(i));
                                } else {
                                    clockRouteInfoVos.add(routeInfoVos.get(i));
                                }
                            }
                            if (CollectionUtils.isNotEmpty(clockRouteInfoVos)) {
                                int routeSize = clockRouteInfoVos.size();
                                for (int j = 0; j < routeSize; j++) {
                                    sortedRouteInfos.add(clockRouteInfoVos.get(j));
                                }
                            }
                        }
                        // Passed even when empty, so a day with no routes clears the old rows.
                        routesAdapter.notifyDataSetChanged(sortedRouteInfos);
                        if (routeLocations != null) {
                            routeLocations.clear();
                        }
                        // Copies the adapter content for the map screen opened from
                        // iv_time_select.
                        routeLocations.addAll(sortedRouteInfos);
                        // An empty day still counts as a success. A toast built from the result
                        // and no_more_data is shown, and the error view is hidden.
                        if (CollectionUtils.isEmpty(sortedRouteInfos)) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                    CarSalesRoutesPlaybackActivity.this, result, R.string.no_more_data));
                        }
                        loadErrorViewManager.hide();
                    }
                } else {
                    // A null result means no response object at all. The user gets a toast and the
                    // retry view, both with the same loading_fail message.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CarSalesRoutesPlaybackActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CarSalesRoutesPlaybackActivity.this, result, R.string.loading_fail));
                }
                routesListView.onRefreshComplete();
                dismissLoading();
            }

            // Retry shows the loading dialog again and reruns the request with the current
            // dateFilters.
            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 加载详细信息
     */
    private void loadSettingDetail(final Setting.Code settingCode) {
        // Cancelable progress covers the setting request. The callback below always goes on to
        // build and load the list, whether the setting succeeded, failed or came back null.
        showCancelableLoading(R.string.load_setting_detail);
        final LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(CarSalesRoutesPlaybackActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // Only canAppLocation changes state; other codes leave everything as
                            // it was.
                            switch (settingCode) {
                                case canAppLocation:
                                    locationEnabled = setting.getBooleanValue(false);
                                    // Hides the map icon when location is off, overriding the
                                    // VISIBLE set in initView. On any failure path the icon stays
                                    // visible and locationEnabled stays false.
                                    if (BooleanUtils.isTrue(locationEnabled)) {
                                        findViewById(R.id.iv_time_select).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.iv_time_select).setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CarSalesRoutesPlaybackActivity.this, null, R.string.loading_user_fail));
                }
                // initAdapter must come before initListView, which binds routesAdapter. Both must
                // come before loadingData, whose callback uses routesListView and routesAdapter.
                initAdapter();
                initListView();
                showLoading();
                loadingData();
                dismissLoading();
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // iv_time_select opens LocationMapActivity with routeLocations as locationDatas. If no
        // load has succeeded yet, the list is empty.
        switch (v.getId()) {
            case R.id.iv_time_select:
                Intent intent = new Intent();
                // The cast works because routeLocations is an ArrayList, which implements
                // Serializable.
                intent.putExtra("locationDatas", (Serializable) routeLocations);
                intent.setClass(CarSalesRoutesPlaybackActivity.this, LocationMapActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_time_select_cs:
                // Reachable only when isRFA allowed this icon to be wired in initView.
                showDatePickerDialog(dateText);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 选择单个日期并重新加载路线
     */
    private void showDatePickerDialog(View view) {
        try {
            // Sets the tag to the end of the currently shown day in milliseconds, as a string. If
            // the text can't be parsed as yyyy-MM-dd, the stack trace is printed and the tag keeps
            // its old value.
            view.setTag("" + DateUtils.getLastSecondOfTheDay(DateUtils.parseDate(ObjectUtils.toString(dateText.getText()), "yyyy-MM-dd")).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DialogUtils.dateDialog(this, (TextView) view, new DialogUtils.YkxDatePickerLinster() {
            @Override
            public void onClick(Date date, TextView view) {
                view.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
                view.setText(DateFormatUtils.format(date));
                // The new range ends at the picked instant and starts one calendar day minus one
                // millisecond earlier. For example, a picked 23:59:59.999 gives a start of
                // 00:00:00.000 on that same day.
                Calendar calStartTime = Calendar.getInstance();
                calStartTime.setTimeInMillis(date.getTime());
                calStartTime.add(Calendar.MILLISECOND, 1);
                calStartTime.add(Calendar.DATE, -1);
                mStartTime = calStartTime.getTime().getTime();
                endTime = date.getTime();
                dateFilters = DateUtils.backTime2(mStartTime, endTime);
                // Reloads without calling showLoading; the callback still completes the refresh
                // and calls dismissLoading.
                loadingData();
            }
        });
    }

    //列表刷新
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        // Both directions reload the same day. There is no paging, so each pull replaces the whole
        // list.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData();
        }
    };

    public NBSTraceUnit _nbs_trace;

    /**
     * Reports the key code to the NBS agent before normal key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This lifecycle override and the resume override only bracket the super call with NBS agent
     * begin and end markers.
     */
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
        // Start and stop pass the class name to NBSApplicationStateMonitor around the super call.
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
