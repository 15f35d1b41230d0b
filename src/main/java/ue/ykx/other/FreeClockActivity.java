/*
 * Runs a screen where a user records a location-stamped clock-in and clock-out and sees today's
 * records. onCreate builds the map, list and buttons, wires the location callback, starts locating
 * (or asks for GPS), checks today's clock-in and clock-out status, and loads page 0 of today's
 * records. A successful location fix fills currentLocation and redraws the map markers. The two
 * clock buttons confirm through a dialog, fill that same currentLocation and pass it to
 * saveRecord. On success, saveRecord greys out the button and reloads page 0. The activity shares
 * currentLocation, clockedIn and pageIndex across these callbacks, and locationUtils must exist
 * before any start() call.
 */
package ue.ykx.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.asynctask.CheckTodaySignAsyncTask;
import ue.core.biz.asynctask.LoadMapLocationListAsyncTask;
import ue.core.biz.asynctask.SaveMapLocationAsyncTask;
import ue.core.biz.asynctask.result.CheckTodaySignAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadMapLocationListAsyncTaskResult;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ToastUtils;

/**
 * 自由打卡
 */
@NBSInstrumented
public class FreeClockActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Created in initEvent and started from onCreate, the locate button and onActivityResult. It
     * is stopped after every success or failure callback, and again in onDestroy.
     */
    private NewLocationUtils locationUtils;
    /**
     * Raw fix from the latest successful location callback.
     */
    private BDLocation bdLocation;
    /**
     * Null until the first successful fix, and both clock buttons refuse to save while it is null.
     * Each save mutates and sends this same object, so it always carries the latest fix.
     */
    private MapLocation currentLocation;
    private TextView locationText;
    /**
     * Rebuilt on every loadLocations call from the static filters of LoadMapLocationListAsyncTask.
     */
    private FieldFilter[] fieldFilters;
    private CommonAdapter<MapLocation> adapter;
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Holds only the page most recently returned, not everything the adapter shows.
     */
    private List<MapLocation> mapLocations;
    private TextView clockInText;
    private TextView clockOutText;
    private EditText remarksInput;
    /**
     * Read from PrincipalUtils in onCreate. It is used both as the list filter value and as the
     * sourceId of saved records.
     */
    private String sourceId;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    /**
     * Next page a pull-up or last-item event asks for. It stays 0 until page 0 returns rows.
     */
    private int pageIndex = 0;
    /**
     * Rebuilt on each successful fix because baiduMap.clear() drops all overlays.
     */
    private MarkerOptions locationMarker;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Drawn after the location marker on each fix, but only when it is not null.
     */
    private MarkerOptions extraMarker;
    /**
     * Label written by the adapter for each row just before it sets txt_type, so it holds the
     * value from the last row bound.
     */
    private String mType = null;
    /**
     * Starts as false. It becomes true from today's clock-in check or from a successful clock-in,
     * and it gates clock-out.
     */
    private Boolean clockedIn = Boolean.valueOf(false);

    /**
     * Order matters: sourceId is read before the status checks and list load that use it, and
     * initEvent creates locationUtils before start() is called on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_clock);

        // Runs before any location request is made.
        fineLocationPermissions();//获取位置权限

        sourceId = PrincipalUtils.getId(this);
        initView();
        initEvent();

        // With GPS off, goOpenGps is called instead. onActivityResult starts locating later if it
        // receives Common.RESULT_OPEN_GPS and GPS is then on.
        boolean isOpenGps = NewLocationUtils.isOpenGps(FreeClockActivity.this);
        if (isOpenGps) {
            locationUtils.start();
        } else {
            goOpenGps();
        }
        // These three async tasks are independent, and each callback updates only its own views
        // and fields.
        checkClockIn();//检查今日打卡状态
        checkClockOut();
        loadLocations(0);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Registers the single callback that turns a location fix into currentLocation, the address
     * text and the map markers.
     */
    private void initEvent() {
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation location, MapLocation mapLocation) {


                // The map is centred before clear() and centred again after the markers are added,
                // on the same coordinates.
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));

                bdLocation = location;
                currentLocation = mapLocation;
                locationText.setText(currentLocation.getLocation());

                // clear() removes every overlay, so both markers must be added again below.
                baiduMap.clear();

                locationMarker = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_red));
                baiduMap.addOverlay(locationMarker);
                if (extraMarker != null) {
                    baiduMap.addOverlay(extraMarker);
                }
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));

                // Locating stops after one fix, so each start() gives at most one update.
                locationUtils.stop();
            }

            @Override
            public void failed(String message) {
                // On failure, currentLocation keeps its previous value, which may be null.
                ToastUtils.showLocation(message);
                locationUtils.stop();
            }
        });

    }


    /**
     * Must run before initEvent's callback can fire, since that callback uses baiduMap and
     * locationText.
     */
    private void initView() {
        showBackKey();
        setTitle("自由打卡");
        findViews();

        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_free_clock);
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        mapView = (MapView) findViewById(R.id.mv_navigation);
        baiduMap = mapView.getMap();
        // Fixed zoom level 17, set once. Later fixes only move the centre.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        // Hides the map view's child at index 1, but only when it is an ImageView or ZoomControls.
        // Otherwise it is left alone.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        initClick();
        initAdapter();
        initListView();
    }

    private void findViews() {
        locationText = (TextView) findViewById(R.id.txt_location);
        clockInText = (TextView) findViewById(R.id.tv_clock_in);
        clockOutText = (TextView) findViewById(R.id.tv_clock_out);
        remarksInput = (EditText) findViewById(R.id.et_remarks);
    }

    private void initClick() {
        setViewClickListener(R.id.iv_location, this);
        setViewClickListener(R.id.tv_clock_in, this);
        setViewClickListener(R.id.tv_clock_out, this);
    }

    /**
     * One handler serves the locate button and both clock buttons, and each dialog action acts on
     * currentLocation.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Each tap starts a fresh single-fix location request, subject to GPS being on.
            case R.id.iv_location:
                boolean isOpenGps = NewLocationUtils.isOpenGps(FreeClockActivity.this);
                if (isOpenGps) {
                    locationUtils.start();
                } else {
                    goOpenGps();
                }
                break;
            case R.id.tv_clock_in:
                // Without a fix, the user gets a toast instead of the confirmation dialog.
                if (currentLocation != null) {
                    DialogUtils.showDialog(getContext(), R.string.clock_in, getString(R.string.dialog_clock_in), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The button is disabled while the save runs. clockedIn is set only
                            // when the save succeeds, and a failed save enables the button again.
                            // The same currentLocation object is mutated and saved for both
                            // clock-in and clock-out, so the remark is always written from the input.
                            currentLocation.setSourceId(sourceId);
                            currentLocation.setRecordDate(DateUtils.getNetTime());
                            // defaultIfEmpty maps only the empty string to null: "" is saved as
                            // null, while " " stays " " and "late" stays "late".
                            currentLocation.setRemark(StringUtils.defaultIfEmpty(remarksInput.getText().toString(), null));
                            currentLocation.setType(MapLocation.Type.clockIn);
                            clockInText.setEnabled(false);
                            saveRecord(currentLocation);//保存上班卡
                        }
                    });
                } else {
                    ToastUtils.showLong("没有定位无法保存！");
                }
                break;
            // clockedIn is checked before currentLocation, so before clock-in the user sees the
            // clock-in prompt even without a fix.
            case R.id.tv_clock_out:
                // Clock-out is refused until clockedIn is true. That happens either through a
                // successful clock-in in this session or through checkClockIn finding today's
                // record.
                if (BooleanUtils.isTrue(clockedIn)) {
                    if (currentLocation != null) {
                        DialogUtils.showDialog(getContext(), R.string.clock_out, getString(R.string.dialog_clock_out), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The clock-out button is disabled while the save runs; a failed
                                // save enables it again.
                                clockOutText.setEnabled(false);

                                currentLocation.setSourceId(sourceId);
                                currentLocation.setRemark(StringUtils.defaultIfEmpty(remarksInput.getText().toString(), null));
                                currentLocation.setRecordDate(DateUtils.getNetTime());
                                currentLocation.setType(MapLocation.Type.clockOut);
                                saveRecord(currentLocation);//保存下班卡
                            }
                        });
                    } else {
                        ToastUtils.showLong("没有定位无法保存！");
                    }
                } else {
                    ToastUtils.showLong("请先打上班卡!!");
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Binds each MapLocation row to item_free_clock: type label, 24-hour time stamp, address and
     * remark.
     */
    private void initAdapter() {
        adapter = new CommonAdapter<MapLocation>(this, R.layout.item_free_clock) {
            @Override
            public void convert(int position, ViewHolder holder, MapLocation item) {

                if (item.getType() != null) {
                    // The type's string form is compared with "clockOut". Any other non-null type
                    // shows the clock-in label, and a null type leaves txt_type untouched by this
                    // call.
                    if ("clockOut".equals(String.valueOf(item.getType()))) {
                        FreeClockActivity.this.mType = "下班打卡";
                    } else {
                        FreeClockActivity.this.mType = "上班打卡";
                    }
                    holder.setText(R.id.txt_type, FreeClockActivity.this.mType);
                }

                if (item.getRecordDate() != null) {
                    // A new formatter is built for each row. A null record date leaves txt_date
                    // untouched.
                    holder.setText(R.id.txt_date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.getRecordDate()));
                }
                holder.setText(R.id.txt_location, item.getLocation());
                holder.setText(R.id.txt_remark, item.getRemark());
                holder.setPaddingRC(12, getCount());
            }
        };

    }


    /**
     * Mode.BOTH enables both pull-down and pull-up. Pull-up and the last-item-visible event both
     * request pageIndex, so one scroll to the end can send two requests for the same page. The
     * page == pageIndex check in loadLocations then drops the second response: if pageIndex is 3,
     * the first reply appends and moves it to 4, and the second reply for page 3 no longer matches
     * and is ignored.
     */
    private void initListView() {

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                showLoading();
                loadLocations(pageIndex);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 加载上班卡
     */
    private void checkClockIn() {
        // Asks whether a clock-in record already exists today for sourceId.
        CheckTodaySignAsyncTask asyncTask = new CheckTodaySignAsyncTask(this, true, sourceId, MapLocation.Type.clockIn);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {
            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // Any value other than "0", including null, counts as already clocked
                            // in. The button is then greyed and disabled, and clock-out is
                            // allowed.
                            if (!"0".equals(result.getCheckTodaySign())) {
                                clockedIn = true;
                                clockInText.setBackgroundResource(R.drawable.btn_common_gray_fillet_selector);
                                clockInText.setTextColor(getResources().getColor(R.color.system_status_bar));
                                clockInText.setEnabled(false);
                            }

                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong("无法得知是否上班了！");
                            break;
                        // ERROR_DB, ERROR_ALREADY_EXISTS and any status not listed are silent. In
                        // those cases clockedIn stays false, so clock-out stays refused.
                        case AsyncTaskResult.ERROR_DB:
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLong("无法得知是否上班了！");
                            break;
                        case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                            break;
                    }
                } else {
                    ToastUtils.showLong("无法得知是否上班了！");
                }
            }
        });

        asyncTask.execute();
    }

    /**
     * 加载下班卡
     */
    private void checkClockOut() {
        // Same check for clock-out, but it only greys and disables the clock-out button and never
        // changes clockedIn.
        CheckTodaySignAsyncTask asyncTask = new CheckTodaySignAsyncTask(this, true, sourceId, MapLocation.Type.clockOut);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {
            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (!"0".equals(result.getCheckTodaySign())) {
                                clockOutText.setBackgroundResource(R.drawable.btn_common_gray_fillet_selector);
                                clockOutText.setTextColor(getResources().getColor(R.color.system_status_bar));
                                clockOutText.setEnabled(false);
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong("无法得知是否下班了！");
                            break;
                        case AsyncTaskResult.ERROR_DB:
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            ToastUtils.showLong("无法得知是否下班了！");
                            break;
                        case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                            break;
                    }
                } else {
                    ToastUtils.showLong("无法得知是否下班了！");
                }
            }
        });

        asyncTask.execute();
    }


    /**
     * Loads one page of the user's records for today. The static filter objects are overwritten
     * with fresh values on every call, so the bounds are recomputed from the current day each
     * time.
     */
    private void loadLocations(final int page) {

        fieldFilters = new FieldFilter[3];

        //设置过滤
        LoadMapLocationListAsyncTask.sourceIdFieldFilter.setValue(sourceId);
        // The bounds run from the first to the last second of today, passed as epoch milliseconds.
        LoadMapLocationListAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfToday().getTime());
        LoadMapLocationListAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfToday().getTime());
        fieldFilters[0] = LoadMapLocationListAsyncTask.sourceIdFieldFilter;
        fieldFilters[1] = LoadMapLocationListAsyncTask.startDateFieldFilter;
        fieldFilters[2] = LoadMapLocationListAsyncTask.endDateFieldFilter;

        LoadMapLocationListAsyncTask asyncTask = new LoadMapLocationListAsyncTask(this, page, null, null, fieldFilters, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadMapLocationListAsyncTaskResult>() {
            @Override
            public void action(LoadMapLocationListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            mapLocations = result.getMapLocations();

                            // An empty page only shows a tip. The adapter rows and pageIndex stay
                            // as they were.
                            if (CollectionUtils.isEmpty(mapLocations)) {
                                showNoDataTip(result, page);
                            } else {
                                // Page 0 replaces the whole list and resets pageIndex to 1. A
                                // later page is appended, and moves pageIndex on by one, only if
                                // it is the page pageIndex currently asks for. Example:
                                // after loading pages 0, 1 and 2, pageIndex is 3 and the next
                                // pull-up asks for page 3.
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(mapLocations);
                                    pageIndex = 1;
                                } else if (page == pageIndex) {
                                    adapter.addItems(mapLocations);
                                    pageIndex = pageIndex + 1;
                                }
                            }

                            // The error view is hidden only when this page brought rows, so a
                            // retry that still returns nothing leaves it showing.
                            if (CollectionUtils.isNotEmpty(mapLocations)) {
                                loadErrorViewManager.hide();
                            }
                            break;
                        default:
                            // Only a failed page 0 shows the full-list error view with a retry
                            // button. Failures on later pages go through handleMessage alone and
                            // leave the loaded rows visible.
                            AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    if (page == 0) {
                                        showLoadError(message);
                                    }
                                }
                            });
                    }
                } else {
                    // A null result only gets a toast. The refresh and loading indicators are
                    // still cleared below.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs for every outcome, so the pull indicator and loading dialog never stay open
                // after a response.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button reloads from page 0, which replaces the list and resets pageIndex.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadLocations(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * Page 0 reports that there is no data at all, while later pages report that there is no more
     * data.
     */
    private void showNoDataTip(AsyncTaskResult result, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_more_data));
        }
    }

    /**
     * Pull-down always restarts at page 0, while pull-up continues from pageIndex.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadLocations(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadLocations(pageIndex);
        }
    };

    /**
     * 保存打卡记录
     */
    private void saveRecord(MapLocation mapLocation) {
        // The type is captured before the async save. The callback then acts on the button that
        // started the save even if currentLocation's type is changed by the other button
        // meanwhile.
        final MapLocation.Type type = mapLocation.getType();
        SaveMapLocationAsyncTask asyncTask = new SaveMapLocationAsyncTask(this, mapLocation);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(FreeClockActivity.this, result, R.string.save_success));
                        // A successful clock-in sets clockedIn so clock-out is accepted. Any other
                        // type is treated as clock-out here. The button itself was already
                        // disabled when the dialog was confirmed.
                        if (type == MapLocation.Type.clockIn) {
                            clockedIn = true;
                            clockInText.setBackgroundResource(R.drawable.btn_common_gray_fillet_selector);
                            clockInText.setTextColor(getResources().getColor(R.color.system_status_bar));
                        } else {
                            clockOutText.setBackgroundResource(R.drawable.btn_common_gray_fillet_selector);
                            clockOutText.setTextColor(getResources().getColor(R.color.system_status_bar));
                        }
                        // Reloading page 0 shows the new record at once. The remark is cleared
                        // only on success, so a failed save keeps the text for another try.
                        showLoading();
                        loadLocations(0);
                        remarksInput.setText("");
                        break;
                    // These two statuses show specific toasts. All remaining statuses go to
                    // AsyncTaskUtils.handleMessage.
                    case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(FreeClockActivity.this, result, R.string.db_error_save_fail));
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(FreeClockActivity.this, result, R.string.save_fail));
                        break;
                    default:
                        AsyncTaskUtils.handleMessage(FreeClockActivity.this, result, Common.SAVE);
                }
                // Any status other than SUCCESS enables the button that started this save again,
                // so the user can retry.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    (type == MapLocation.Type.clockIn ? clockInText : clockOutText).setEnabled(true);
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Restarts locating only for Common.RESULT_OPEN_GPS and only if GPS is now on. Otherwise the
     * user is told GPS is still closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Common.RESULT_OPEN_GPS) {
            boolean isOpenGps = NewLocationUtils.isOpenGps(FreeClockActivity.this);
            if (isOpenGps) {
                locationUtils.start();
            } else {
                ToastUtils.showLong(getString(R.string.result_gps_confirm_close));
            }
        }
    }

    /**
     * Reports the key press to the trace instrumentation, then defers to the normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides from here to onStop only bracket the super calls with trace
     * instrumentation calls.
     */
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Stops location updates and releases the map view before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        locationUtils.stop();
        mapView.onDestroy();
        super.onDestroy();
    }
}
