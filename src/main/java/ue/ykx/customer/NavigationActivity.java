/*
 * Shows a Baidu map with a start marker at the device's located position and an end marker at a
 * geocoded destination, then hands routing to the Baidu Maps app in one of four modes. onCreate
 * runs initView, initData and initEvent in that order. initEvent starts a one-shot location, fills
 * the search box from the "customer" intent extra, and searches at once if the box is not empty.
 * The geocoder listener sets destinationAddress and destinationLatLng, and the mode buttons
 * require both before navigateWithMode asks for confirmation. The two marker fields are shared by
 * the location callback and the geocoder listener, so each redraw after clear() can restore the
 * other marker.
 */
package ue.ykx.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.CustomerVo;
import ue.core.biz.entity.MapLocation;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class NavigationActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    /**
     * Holds the application context from YkxApplication rather than this activity, and is used
     * only to build NewLocationUtils.
     */
    private Context mContext;

    private MapView mapView;
    private OrderButton driveButton;
    private OrderButton busButton;
    private OrderButton rideButton;
    private OrderButton walkButton;
    private OrderButton orderButton;
    private OrderButton screenButton;
    private BaiduMap baiduMap;
    private NewLocationUtils locationUtils;
    private CustomerVo customer;
    private EditText searchInput;
    private GeoCoder geoCoder;
    /**
     * Holds the last successful location fix and stays null until the first one arrives.
     * navigateWithMode checks it at confirm time, but startDriveNavi reads it without a check.
     */
    private BDLocation currentLocation;
    /**
     * Set by the geocoder listener and reset to "" on each search tap, so the mode buttons refuse
     * to act until a new result arrives.
     */
    private String destinationAddress;
    /**
     * Set together with destinationAddress and reset to null on each search tap.
     */
    private LatLng destinationLatLng;
    /**
     * Both markers are kept after drawing because baiduMap.clear() removes every overlay, and each
     * callback re-adds the other side's marker.
     */
    private MarkerOptions startMarker;
    private MarkerOptions endMarker;
    private ImageView locateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // The order matters: initEvent uses searchInput from initView, and it uses locationUtils,
        // geoCoder and customer from initData, so it must run last.
        initView();
        initData();
        initEvent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        mapView = (MapView) findViewById(R.id.mv_navigation);
        baiduMap = mapView.getMap();
        // The zoom is set only here. Later updates use newLatLng, which moves the centre and keeps
        // this zoom level.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
        setTitle("导航");
        initOrderButtons();
        showBackKey();
        searchInput = (EditText) findViewById(R.id.et_find);
        locateButton = (ImageView) findViewById(R.id.iv_get_location);
        locateButton.setOnClickListener(this);
    }

    private void initOrderButtons() {
        driveButton = (OrderButton) findViewById(R.id.ob_01);
        driveButton.setText("驾车");
        driveButton.setOnClickListener(this);
        busButton = (OrderButton) findViewById(R.id.ob_02);
        busButton.setText("公交");
        busButton.setOnClickListener(this);
        rideButton = (OrderButton) findViewById(R.id.ob_03);
        rideButton.setText("骑车");
        rideButton.setOnClickListener(this);
        walkButton = (OrderButton) findViewById(R.id.ob_04);
        walkButton.setText("步行");
        walkButton.setOnClickListener(this);
        orderButton = (OrderButton) findViewById(R.id.ob_order);
        // The shared activity_navigation layout contains an order button, but this screen hides
        // it.
        orderButton.setVisibility(View.GONE);
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        screenButton.setOnClickListener(this);
        screenButton.setText("搜索");
    }

    private void initData() {
        mContext = YkxApplication.getContext();
        locationUtils = new NewLocationUtils(mContext);
        // Stays null when the intent has no "customer" extra. initEvent and searchDestination both
        // check for that.
        customer = (CustomerVo) getIntent().getSerializableExtra("customer");
        geoCoder = GeoCoder.newInstance();
    }

    private void initEvent() {
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation bdLocation, MapLocation mapLocation) {
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
                currentLocation = bdLocation;
                // Clearing drops the old start marker along with the end marker, so the end marker
                // is added back below if a destination was already found.
                baiduMap.clear();
                startMarker = new MarkerOptions().position(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.icon_location_start_128px));
                baiduMap.addOverlay(startMarker);
                if (endMarker != null) {
                    baiduMap.addOverlay(endMarker);
                }
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
                // Stopping after the first fix makes each location request one-shot. The locate
                // button restarts it.
                locationUtils.stop();
            }

            @Override
            public void failed(String errorMsg) {
                ToastUtils.showLocation("定位失败");
                // A failure also stops updates, so the user must tap the locate button to retry.
                locationUtils.stop();
            }
        });
        locationUtils.start();
        if (customer != null) {
            searchInput.setText(customer.getAddress());
        }
        // The listener is registered before the first searchDestination call below, so that call's
        // result has somewhere to go.
        geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
        // The automatic search runs only when the box has text. A customer with coordinates but an
        // empty address therefore gets no search until the user types something and taps search.
        if (StringUtils.isNotEmpty(searchInput.getText().toString())) {
            searchDestination();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        switch (id) {
            case R.id.iv_get_location:
                if (locationUtils != null) {
                    locationUtils.start();
                }
                break;
            case R.id.ob_screen:
                // Clearing the old destination before searching means a failed lookup leaves the
                // mode buttons refusing, instead of routing to the previous target.
                if (StringUtils.isNotEmpty(searchInput.getText().toString())) {
                    destinationAddress = "";
                    destinationLatLng = null;
                    searchDestination();
                } else {
                    ToastUtils.showLocation("请输入正确的地址信息");
                }
                break;
            case R.id.ob_01:
            case R.id.ob_02:
            case R.id.ob_03:
            case R.id.ob_04:
                // Both values come from the same successful geocode result. After a search tap and
                // before the result arrives, this check fails and the toast is shown.
                if (StringUtils.isNotEmpty(destinationAddress) && destinationLatLng != null) {
                    navigateWithMode(v.getId());
                } else {
                    ToastUtils.showLocation("请先确认目的地");
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * mode is the id of the clicked button, and it is reused as the switch key inside the dialog
     * callback.
     */
    private void navigateWithMode(final int mode) {
        DialogUtils.showDialog(this, R.string.start_navigation,
                "即将使用百度地图进行导航,请确认是否已安装百度地图", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The location is checked when the user confirms, not when the button was
                        // clicked, so a fix that arrives in between still counts.
                        if (currentLocation != null) {
                            LatLng startPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                            LatLng endPoint = null;
                            if (destinationLatLng != null) {
                                endPoint = new LatLng(destinationLatLng.latitude, destinationLatLng.longitude);
                            } else {
                                ToastUtils.showLocation("请重新搜索目的地后重试");
                            }
                            RouteParaOption para = null;
                            // para stays null when either point is missing. In that case the
                            // drive, bus and walk cases below do nothing.
                            if ((startPoint != null) && (endPoint != null)) {
                                para = new RouteParaOption().startPoint(startPoint).endPoint(endPoint).startName(currentLocation.getAddrStr()).endName(destinationAddress);
                            }
                            switch (mode) {
                                case R.id.ob_01:
                                    if (para != null) {
                                        // Driving only uses para as a gate. startDriveNavi builds
                                        // its own NaviParaOption from the fields.
                                        startDriveNavi();
                                    }
                                    break;
                                case R.id.ob_02:
                                    if (para != null) {
                                        try {
                                            // Any exception from opening the transit route leads
                                            // to the install prompt.
                                            BaiduMapRoutePlan.openBaiduMapTransitRoute(para, NavigationActivity.this);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showDialog();
                                        }
                                    }
                                    break;
                                case R.id.ob_03:
                                    // Riding builds a NaviParaOption directly instead of using
                                    // para, and only BaiduMapAppNotSupportNaviException leads to
                                    // the install prompt.
                                    NaviParaOption navi = new NaviParaOption().startPoint(startPoint).endPoint(endPoint).startName(currentLocation.getAddrStr()).endName(destinationAddress);
                                    try {
                                        BaiduMapNavigation.openBaiduMapBikeNavi(navi,NavigationActivity.this);
                                    } catch (BaiduMapAppNotSupportNaviException e) {
                                        e.printStackTrace();
                                        showDialog();
                                    }
                                    break;
                                case R.id.ob_04:
                                    if (para != null) {
                                        try {
                                            BaiduMapRoutePlan.openBaiduMapWalkingRoute(para, NavigationActivity.this);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showDialog();
                                        }
                                    }
                                    break;
                            }
                        } else {
                            ToastUtils.showLocation("请重新对目前所在点进行定位后重试");
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancelling only closes the dialog, and no destination or location state
                        // changes.
                        dialogInterface.dismiss();
                    }
                });
    }

    /**
     * 如果手机已安装百度地图app,启动导航详情页
     */
    public void startDriveNavi() {
        // Requires currentLocation and destinationLatLng to be non-null. navigateWithMode calls
        // this only after both have been checked.
        LatLng startPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        LatLng endPoint = new LatLng(destinationLatLng.latitude, destinationLatLng.longitude);
        NaviParaOption para = new NaviParaOption().startPoint(startPoint).endPoint(endPoint).startName(currentLocation.getAddrStr()).endName(destinationAddress);
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            e.printStackTrace();
            showDialog();
        }
    }

    /**
     * One listener serves both forward and reverse geocoding. Each successful result replaces the
     * destination fields and redraws both markers.
     */
    OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // On a null or failed result, the destination fields keep their earlier values. After
            // a search tap those are "" and null, so navigation stays blocked.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                //未成功定位到拜访客户，请检查录入地址是否准确
                ToastUtils.showLong("查询失败,请输入正确的地址后重试");
                return;
            }
            destinationAddress = result.getAddress();
            destinationLatLng = result.getLocation();
            // Clearing first avoids stacking a second end marker. The start marker is then
            // re-added if a fix exists.
            baiduMap.clear();
            endMarker = new MarkerOptions().position(result.getLocation())
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.icon_location_end_128px));
            baiduMap.addOverlay(endMarker);
            if (startMarker != null) {
                baiduMap.addOverlay(startMarker);
            }
            //修改地图位置
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                //未成功定位到拜访客户，请检查录入地址是否准确
                ToastUtils.showLong("查询失败,请输入正确的地址后重试");
                return;
            }
            //反解析成功
            destinationAddress = result.getAddress();
            // This is the location of the reverse-geocode result, not the raw customer coordinates
            // passed in.
            destinationLatLng = result.getLocation();
            baiduMap.clear();
            endMarker = new MarkerOptions().position(result.getLocation())
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.icon_location_end_128px));
            baiduMap.addOverlay(endMarker);
            if (startMarker != null) {
                baiduMap.addOverlay(startMarker);
            }
            //修改地图位置
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
        }
    };

    /**
     * 搜索地址，当有经纬度坐标时，直接根据经纬度搜索，否则通过文字搜索地址
     */
    private void searchDestination() {
        // The customer's getDimension value is read as the latitude here, and getLongitude as the
        // longitude.
        String latitude = customer != null ? customer.getDimension() : null;
        String longitude = customer != null ? customer.getLongitude() : null;
        // Stored coordinates take priority over the typed text. If both are present, for example,
        // the reverse lookup runs and any edit to the search box is ignored.
        if (StringUtils.isNotEmpty(latitude) && StringUtils.isNotEmpty(longitude)) {
            // A non-numeric coordinate string makes parseDouble throw NumberFormatException, and
            // this method does not catch it.
            double latitudeTemp = Double.parseDouble(latitude);
            double longitudeTemp = Double.parseDouble(longitude);
            LatLng point = new LatLng(latitudeTemp, longitudeTemp);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
        } else {
            String address = searchInput.getText().toString();
            if (StringUtils.isNotEmpty(address)) {
                // Everything up to and including the first "国" is dropped, so "中国北京市朝阳区" is sent
                // as "北京市朝阳区".
                if (address.contains("国")) {
                    address = address.substring(address.indexOf("国") + 1);
                }
                // Geocoding is done by the address text alone, and the result arrives in
                // geoCodeListener.onGetGeoCodeResult.
                geoCoder.geocode(new GeoCodeOption().city("").address(address));
            }
        }
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // Hands off to the Baidu SDK helper for getting the latest Baidu Maps app,
                        // after this dialog has been dismissed.
                        OpenClientUtil.getLatestBaiduMapApp(NavigationActivity.this);
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * These lifecycle overrides wrap the super calls with the NBS begin/end hooks. onResume,
     * onPause and onDestroy also forward to the map view, and onDestroy releases the location
     * client and geocoder.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        mapView.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity's own pause.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stopping the location client here also ends any fix still pending from the locate
        // button. Otherwise its callback could touch baiduMap after mapView.onDestroy.
        locationUtils.stop();
        geoCoder.destroy();
        mapView.onDestroy();
        super.onDestroy();
    }
}
