/*
 * Shows route entries passed in through the launching Intent as markers and a connecting polyline
 * on a Baidu map, one category at a time: order, receipt or patrol coordinates. On creation,
 * showRoutes sorts each entry's coordinate pairs into three pairs of info and point lists, then
 * draws the first non-empty category, trying orders, then receipts, then patrols. The three radio
 * buttons redraw the map from the same lists through onClick, which sets DEFAULT to the chosen
 * mode so that addMarker binds a click handler that switches on that mode. Every marker goes
 * through addMarker, which recentres the map when markerIndex is 0 and records the overlay in
 * markers so a later redraw can remove it. When the first entry has no order coordinates, a
 * location request centres the map on the device and is stopped after its first result.
 */
package ue.ykx.other.carsalesdaily;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.MapLocation;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.vo.RouteInfoVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.NewLocationUtils;

@NBSInstrumented
public class LocationMapActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapClickListener {

    public NBSTraceUnit _nbs_trace;
    private RadioGroup radioGroup;
    private MapView mapView;
    private BaiduMap baiduMap;
    private RadioButton receiptRadio, orderRadio, patrolRadio;

    private Polyline routeLine;
    private TextView titleText;
    /**
     * Position of the next marker within the current drawing pass. It is -1 until showRoutes sets
     * it to 0, and each add*Markers call passes it to addMarker before incrementing it.
     */
    private int markerIndex = -1;
    /**
     * The three mode codes match the case labels 11, 22 and 33 in bindMarkerInfo. DEFAULT holds
     * the active mode: it stays -1 until a radio click with matching data, and addMarker uses -1
     * to pick the per-category binders instead of bindMarkerInfo.
     */
    private int receiptMode = 11, orderMode = 22, patrolMode = 33, DEFAULT = -1;
    /**
     * Overlays added by addMarker. Every redraw calls remove on each of them before new markers
     * are added.
     */
    private List<Overlay> markers = new ArrayList<Overlay>();
    private List<RouteInfoVo> routeInfos;
    /**
     * Entries with non-empty coordinates for each category, filled by showRoutes in routeInfos
     * order. One entry can appear in more than one list.
     */
    private List<RouteInfoVo> orderInfos = new ArrayList<RouteInfoVo>();
    private List<RouteInfoVo> receiptInfos = new ArrayList<RouteInfoVo>();
    private List<RouteInfoVo> patrolInfos = new ArrayList<RouteInfoVo>();
    /**
     * Coordinates parallel to the info lists. They are built once in showRoutes and reused by
     * drawRoute on every radio click.
     */
    private List<LatLng> orderPoints, patrolPoints, receiptPoints;
    private NewLocationUtils locationUtils;
    // 标识是否存在订单、收款单、巡店
    private boolean hasOrders = false, hasReceipts = false, hasPatrols = false;

    /**
     * initView must run first because showRoutes, reached through initEvent, uses baiduMap and
     * titleText. initData must come before initEvent because the location helper and point lists
     * are used there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        initView();
        initData();
        initEvent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_button_group);
        mapView = (MapView) findViewById(R.id.mv_map);
        baiduMap = mapView.getMap();
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
        receiptRadio = (RadioButton) findViewById(R.id.rb_receipt);
        receiptRadio.setOnClickListener(this);
        orderRadio = (RadioButton) findViewById(R.id.rb_order);
        orderRadio.setOnClickListener(this);
        patrolRadio = (RadioButton) findViewById(R.id.rb_patrol);
        patrolRadio.setOnClickListener(this);
        findViewById(R.id.iv_time_select).setVisibility(View.GONE);
        showBackKey();
        titleText = (TextView) findViewById(R.id.txt_title);
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // Null when the Intent lacks this extra. showRoutes and onClick both check for null before
        // iterating.
        routeInfos = (List<RouteInfoVo>) getIntent().getSerializableExtra("locationDatas");
        orderPoints = new ArrayList<LatLng>();
        patrolPoints = new ArrayList<LatLng>();
        receiptPoints = new ArrayList<LatLng>();
        locationUtils = new NewLocationUtils(this);
    }

    /**
     * The callback is registered before showRoutes because showRoutes may call start on the
     * location helper.
     */
    private void initEvent() {
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation bdLocation, MapLocation cached) {
                // The first fix recentres the map, and stop then ends the request, so later fixes
                // never move it.
                double lat = bdLocation.getLatitude();
                double lon = bdLocation.getLongitude();
                LatLng center = new LatLng(lat,lon);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
                locationUtils.stop();
            }

            @Override
            public void failed(String error) {
                // On failure the request is stopped and the map keeps whatever centre it already
                // has.
                locationUtils.stop();
            }
        });
        showRoutes();
    }

    /**
     * Builds the category lists from routeInfos and draws one category. It appends to the lists
     * without clearing them and is called only from initEvent.
     */
    private void showRoutes() {
        if (routeInfos != null && routeInfos.size() > 0) {
            RouteInfoVo first = routeInfos.get(0);
            // Only the first entry's order coordinates decide between the device location and a
            // fixed centre, whichever category is drawn afterwards. The Dimension getters supply
            // latitude and the Longitude getters longitude; Double.valueOf throws
            // NumberFormatException on non-numeric text.
            if (StringUtils.isEmpty(first.getOrderLongitude()) || StringUtils.isEmpty(first.getOrderDimension())){
                locationUtils.start();
            } else {
                String receiptLongitude = first.getOrderLongitude();
                double latitude = Double.valueOf(first.getOrderDimension());
                double longitude = Double.valueOf(receiptLongitude);
                LatLng center = new LatLng(latitude, longitude);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
            }
        }
        // Map clicks go to onMapClick, which closes any open info window.
        baiduMap.setOnMapClickListener(this);
        titleText.setText(R.string.location_map_title);
        // Removes overlays left from an earlier drawing pass before new ones are added.
        if (markers.size() != 0) {
            for (Overlay marker : markers) {
                marker.remove();
            }
        }
        // With no data, the title is set but no markers or lines are drawn.
        if (routeInfos == null)
            return;
        // Each of the three checks runs on every entry independently. For example, with three
        // entries where entries 0 and 2 have order coordinates and entry 1 has only receipt
        // coordinates, orderInfos and orderPoints get two items and receiptInfos and receiptPoints
        // get one.
        for (RouteInfoVo info : routeInfos) {
            if (StringUtils.isNotEmpty(info.getOrderDimension()) && StringUtils.isNotEmpty(info.getOrderLongitude())) {
                orderInfos.add(info);
                double latitude = Double.valueOf(info.getOrderDimension());
                double longitude = Double.valueOf(info.getOrderLongitude());
                LatLng latLng = new LatLng(latitude, longitude);
                orderPoints.add(latLng);
            }
            if (StringUtils.isNotEmpty(info.getReceiptDimension()) && StringUtils.isNotEmpty(info.getReceiptLongitude())) {
                receiptInfos.add(info);
                double latitude = Double.valueOf(info.getReceiptDimension());
                double longitude = Double.valueOf(info.getReceiptLongitude());
                LatLng latLng = new LatLng(latitude, longitude);
                receiptPoints.add(latLng);
            }
            if (StringUtils.isNotEmpty(info.getInspectionDimension()) && StringUtils.isNotEmpty(info.getInspectionLongitude())) {
                patrolInfos.add(info);
                double latitude = Double.valueOf(info.getInspectionDimension());
                double longitude = Double.valueOf(info.getInspectionLongitude());
                LatLng latLng = new LatLng(latitude, longitude);
                patrolPoints.add(latLng);
            }
        }

        // Resetting to 0 makes the first marker added below recentre the map, replacing the centre
        // chosen above.
        markerIndex = 0;
        // The else-if chain draws only the first non-empty category, so at most one has-flag
        // becomes true. addMarker relies on that flag to bind one kind of info window per marker.
        if (orderInfos.size() > 0) {
            hasOrders = true;
            for (RouteInfoVo info : orderInfos) {
                addOrderMarkers(info);
            }
            drawRoute(orderPoints);
        } else if (receiptInfos.size() > 0) {
            hasReceipts = true;
            for (RouteInfoVo info : receiptInfos) {
                addReceiptMarkers(info);
            }
            drawRoute(receiptPoints);
        } else if (patrolInfos.size() > 0) {
            hasPatrols = true;
            for (RouteInfoVo info : patrolInfos) {
                addPatrolMarkers(info);
            }
            drawRoute(patrolPoints);
        }
    }

    /**
     * A polyline needs at least two points. With zero or one point nothing is drawn, and routeLine
     * is not reassigned.
     */
    private void drawRoute(List<LatLng> points) {
        if (points != null && points.size() > 1) {
            PolylineOptions option = new PolylineOptions().width(10)
                    .color(getColorValue(R.color.main_color))
                    .points(points);
            // addOverlay returns an Overlay; the reference is kept so clearRoute can remove this
            // line before another is drawn.
            routeLine = (Polyline) baiduMap.addOverlay(option);
        }
    }

    /**
     * onClick calls this before drawRoute so only one route line is shown at a time.
     */
    private void clearRoute() {
        if (routeLine != null)
            routeLine.remove();
    }

    /**
     * 添加覆盖物(Marker类)
     * @param marker 覆盖物图片
     * @param point 覆盖物显示的位置
     * @param latitude 地图覆盖物的纬度
     * @param longitude 地图覆盖物的经度
     * @param index 覆盖物的位置控制
     */
    private void addMarker(BitmapDescriptor marker, LatLng point, double latitude, double longitude, int index, RouteInfoVo info) {
        // Adds one marker icon at point, recentres on it when index is 0, attaches a click handler
        // for the entry and stores the overlay in markers for later removal.
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(marker);
        markerOption.position(point);
        Overlay overlay = baiduMap.addOverlay(markerOption);
        // Callers reset markerIndex to 0 before each pass, so this runs once per redraw, for the
        // first marker that passes the Double.MIN_VALUE check.
        if (index == 0) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        }
        // DEFAULT is -1 only during the initial drawing from showRoutes, where the single true
        // has-flag picks the binder. After a radio click, bindMarkerInfo chooses the text from
        // DEFAULT instead.
        if (DEFAULT == -1) {
            if (hasOrders) bindOrderInfo(overlay, info);
            if (hasReceipts) bindReceiptInfo(overlay, info);
            if (hasPatrols) bindPatrolInfo(overlay, info);
        } else {
            bindMarkerInfo(overlay, info);
        }
        // Stored so the next redraw can remove this overlay.
        markers.add(overlay);
    }

    /**
     * Registers a marker-click listener tied to one overlay and entry. The listener inflates its
     * own info-window view once, when it is constructed, and refills the three text fields on each
     * click.
     */
    private void bindMarkerInfo(final Overlay overlay, final RouteInfoVo routeInfo1) {
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            View mView = View.inflate(LocationMapActivity.this, R.layout.view_info_window, null);
            TextView sumText, locationText, timeText;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            {
                sumText = (TextView) mView.findViewById(R.id.tv_sum);
                locationText = (TextView) mView.findViewById(R.id.tv_location);
                timeText = (TextView) mView.findViewById(R.id.tv_time);
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                // DEFAULT is read when the marker is tapped, not when the listener is bound, so
                // the text follows the mode active at tap time.
                switch (DEFAULT) {
                    case 11:
                        if (marker == overlay) {
                            // Receipt amounts here are formatted with UNIT_PRICE_SCALE and the
                            // yuan suffix, while bindReceiptInfo uses a different formatter with
                            // no suffix.
                            sumText.setText("收款金额:" + NumberFormatUtils.formatToGroupDecimal(routeInfo1.getReceiptMoney(), FieldLengthLimit.UNIT_PRICE_SCALE) + LocationMapActivity.this.getString(R.string.yuan));
                            locationText.setText("收款地址:" + routeInfo1.getReceiptLocation());
                            timeText.setText("收款时间:" + dateFormat.format(routeInfo1.getTime()));
                            // The info window is anchored at the tapped marker's position and
                            // reuses the view inflated for this listener.
                            InfoWindow window = new InfoWindow(mView, marker.getPosition(), -10);
                            baiduMap.showInfoWindow(window);
                        }
                        break;
                    case 22:
                        if (marker == overlay) {
                            sumText.setText("下单金额" +NumberFormatUtils.formatToGroupDecimal(routeInfo1.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan));
                            locationText.setText("下单地址:" + routeInfo1.getOrderLocation());
                            timeText.setText("下单时间:" + dateFormat.format(routeInfo1.getTime()));
                            InfoWindow window = new InfoWindow(mView, marker.getPosition(), -10);
                            baiduMap.showInfoWindow(window);
                        }
                        break;
                    case 33:
                        if (marker == overlay) {
                            sumText.setText("拍照数量:" + routeInfo1.getPhoteNum());
                            locationText.setText("拍照地址:" + routeInfo1.getInspectionLocation());
                            timeText.setText("拍照时间:" + dateFormat.format(routeInfo1.getTime()));
                            InfoWindow window = new InfoWindow(mView, marker.getPosition(), -10);
                            baiduMap.showInfoWindow(window);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Used during the initial drawing when orders are shown; it fills the window with the entry's
     * receivable amount, order address and time.
     */
    private void bindOrderInfo(final Overlay overlay, final RouteInfoVo routeInfo1) {
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            View mView = View.inflate(LocationMapActivity.this, R.layout.view_info_window, null);
            TextView sumText, locationText, timeText;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            {
                sumText = (TextView) mView.findViewById(R.id.tv_sum);
                locationText = (TextView) mView.findViewById(R.id.tv_location);
                timeText = (TextView) mView.findViewById(R.id.tv_time);
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Matches by reference, so only a tap on the overlay bound here opens a window.
                if (marker == overlay) {
                    sumText.setText("下单金额" +NumberFormatUtils.formatToGroupDecimal(routeInfo1.getReceivableMoney(), FieldLengthLimit.UNIT_PRICE_SCALE)  + LocationMapActivity.this.getString(R.string.yuan));
                    locationText.setText("下单地址:" + routeInfo1.getOrderLocation());
                    timeText.setText("下单时间:" + dateFormat.format(routeInfo1.getTime()));
                    InfoWindow window = new InfoWindow(mView, marker.getPosition(), -10);
                    baiduMap.showInfoWindow(window);
                }
                return false;
            }
        });
    }

    /**
     * Used during the initial drawing when receipts are the first non-empty category.
     */
    private void bindReceiptInfo(final Overlay overlay, final RouteInfoVo routeInfo1) {
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            View mView = View.inflate(LocationMapActivity.this, R.layout.view_info_window, null);
            TextView sumText, locationText, timeText;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            {
                sumText = (TextView) mView.findViewById(R.id.tv_sum);
                locationText = (TextView) mView.findViewById(R.id.tv_location);
                timeText = (TextView) mView.findViewById(R.id.tv_time);
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker == overlay) {
                    // Uses formatToSmartGroupThousandDecimal without a scale or currency suffix,
                    // unlike the receipt case in bindMarkerInfo.
                    sumText.setText("收款金额:" + NumberFormatUtils.formatToSmartGroupThousandDecimal(routeInfo1.getReceiptMoney()));
                    locationText.setText("收款地址:" + routeInfo1.getReceiptLocation());
                    timeText.setText("收款时间:" + dateFormat.format(routeInfo1.getTime()));
                    InfoWindow window = new InfoWindow(mView, marker.getPosition(), -10);
                    baiduMap.showInfoWindow(window);
                }
                return false;
            }
        });
    }

    /**
     * Used during the initial drawing when only patrol coordinates exist; it shows the photo
     * count, inspection address and time.
     */
    private void bindPatrolInfo(final Overlay overlay, final RouteInfoVo routeInfo1) {
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            View mView = View.inflate(LocationMapActivity.this, R.layout.view_info_window, null);
            TextView sumText, locationText, timeText;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            {
                sumText = (TextView) mView.findViewById(R.id.tv_sum);
                locationText = (TextView) mView.findViewById(R.id.tv_location);
                timeText = (TextView) mView.findViewById(R.id.tv_time);
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker == overlay) {
                    sumText.setText("拍照数量:" + routeInfo1.getPhoteNum());
                    locationText.setText("拍照地址:" + routeInfo1.getInspectionLocation());
                    timeText.setText("拍照时间:" + dateFormat.format(routeInfo1.getTime()));
                    InfoWindow window = new InfoWindow(mView, marker.getPosition(), -10);
                    baiduMap.showInfoWindow(window);
                }
                return false;
            }
        });
    }

    /**
     * Handles the three category buttons. Each branch closes the info window, removes the current
     * markers, adds markers again from routeInfos and swaps the polyline for that category's
     * precomputed points.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // 控制点击控件颜色
        receiptRadio.setTextColor(getResources().getColor(R.color.gray_text));
        // All three buttons are greyed first. The tapped one is highlighted only when routeInfos
        // is non-null, so with no data every button stays grey.
        orderRadio.setTextColor(getResources().getColor(R.color.gray_text));
        patrolRadio.setTextColor(getResources().getColor(R.color.gray_text));
        // Ids other than the three radio buttons fall to default and change only the text colours.
        switch (v.getId()) {
            case R.id.rb_receipt:
                if (routeInfos == null)
                    break;
                receiptRadio.setTextColor(getResources().getColor(R.color.main_color));
                baiduMap.hideInfoWindow();
                if (markers.size() != 0) {
                    for (Overlay marker : markers) {
                        marker.remove();
                    }
                }
                markerIndex = 0;
                for (RouteInfoVo info : routeInfos) {
                    // These are the same non-empty checks that built receiptPoints in showRoutes.
                    if (!StringUtils.isNotEmpty(info.getReceiptLongitude()))
                        continue;
                    if (!StringUtils.isNotEmpty(info.getReceiptDimension()))
                        continue;
                    // Set inside the loop, so DEFAULT changes only when at least one entry has
                    // receipt coordinates; otherwise it keeps the previous mode. It must be set
                    // before addReceiptMarkers so that addMarker binds through bindMarkerInfo.
                    DEFAULT = receiptMode;
                    addReceiptMarkers(info);
                }
                // The old line is removed before the receipt route is drawn from the points
                // collected in showRoutes.
                clearRoute();
                drawRoute(receiptPoints);
                break;
            case R.id.rb_order:
                if (routeInfos == null)
                    break;
                orderRadio.setTextColor(getResources().getColor(R.color.main_color));
                baiduMap.hideInfoWindow();
                if (markers.size() != 0) {
                    for (Overlay marker : markers) {
                        marker.remove();
                    }
                }
                markerIndex = 0;
                for (RouteInfoVo info : routeInfos) {
                    if (!StringUtils.isNotEmpty(info.getOrderLongitude()))
                        continue;
                    if (!StringUtils.isNotEmpty(info.getOrderDimension()))
                        continue;
                    // Same pattern as the receipt branch: the mode is set before the marker is
                    // added so that bindMarkerInfo shows order text.
                    DEFAULT = orderMode;
                    addOrderMarkers(info);
                }
                clearRoute();
                drawRoute(orderPoints);
                break;
            case R.id.rb_patrol:
                if (routeInfos == null)
                    break;
                patrolRadio.setTextColor(getResources().getColor(R.color.main_color));
                baiduMap.hideInfoWindow();
                if (markers.size() != 0) {
                    for (Overlay marker : markers) {
                        marker.remove();
                    }
                }
                markerIndex = 0;
                for (RouteInfoVo info : routeInfos) {
                    if (!StringUtils.isNotEmpty(info.getInspectionLongitude()))
                        continue;
                    if (!StringUtils.isNotEmpty(info.getInspectionDimension()))
                        continue;
                    // Same pattern as the receipt branch, with patrol text chosen by
                    // bindMarkerInfo.
                    DEFAULT = patrolMode;
                    addPatrolMarkers(info);
                }
                clearRoute();
                drawRoute(patrolPoints);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 处理收款路线覆盖物
     * @param receiptInfo 收款信息的model
     */
    private void addReceiptMarkers(RouteInfoVo receiptInfo) {
        // Compares the coordinate text with the string form of Double.MIN_VALUE; a match skips the
        // entry without adding a marker or advancing markerIndex. Callers pass only entries with
        // non-empty receipt coordinates, so both getters are non-null here.
        if (receiptInfo.getReceiptLongitude().equals(Double.MIN_VALUE + "") || receiptInfo.getReceiptDimension().equals(Double.MIN_VALUE + ""))
            return;
        // markerIndex is reset to 0 by the caller before each redraw, so only the first marker
        // added recentres the map.
        BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_red);
        double latitude = Double.valueOf(receiptInfo.getReceiptDimension());
        double longitude = Double.valueOf(receiptInfo.getReceiptLongitude());
        LatLng point = new LatLng(latitude, longitude);
        System.out.println(latitude + ";" + longitude);
        // The current index is passed first and incremented afterwards, so markers in one pass get
        // 0, 1, 2 and only the first recentres the map.
        addMarker(marker, point, latitude, longitude, markerIndex, receiptInfo);
        markerIndex++;
    }

    /**
     * 处理下单路线覆盖物
     * @param type1 下单信息的model
     */
    private void addOrderMarkers(RouteInfoVo type1) {
        // Same rule as addReceiptMarkers, applied to the order coordinates, with a green icon.
        if (type1.getOrderLongitude().equals(Double.MIN_VALUE + "") || type1.getOrderDimension().equals(Double.MIN_VALUE + ""))
            return;
        BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_green);
        double latitude = Double.valueOf(type1.getOrderDimension());
        double longitude = Double.valueOf(type1.getOrderLongitude());
        LatLng point = new LatLng(latitude, longitude);
        System.out.println(latitude + ";" + longitude);
        addMarker(marker, point, latitude, longitude, markerIndex, type1);
        markerIndex++;
    }

    /**
     * 处理巡店路线覆盖物
     * @param type1 巡店信息的model
     */
    private void addPatrolMarkers(RouteInfoVo type1) {
        // Same rule as addReceiptMarkers, applied to the inspection coordinates, with a blue icon.
        if (type1.getInspectionLongitude().equals(Double.MIN_VALUE + "") || type1.getInspectionDimension().equals(Double.MIN_VALUE + ""))
            return;
        BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark_blue);
        double latitude = Double.valueOf(type1.getInspectionDimension());
        double longitude = Double.valueOf(type1.getInspectionLongitude());
        LatLng point = new LatLng(latitude, longitude);
        System.out.println(latitude + ";" + longitude);
        addMarker(marker, point, latitude, longitude, markerIndex, type1);
        markerIndex++;
    }

    /**
     * Tapping an empty part of the map closes any open info window.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        baiduMap.hideInfoWindow();
    }

    /**
     * Records the key press for instrumentation and then defers to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Point-of-interest taps are not handled here.
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    /**
     * The restart, resume and start overrides wrap the superclass call with begin and end
     * instrumentation hooks and add no other behaviour.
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
    protected void onDestroy() {
        // Stops the location request in case no result arrived yet, then destroys the map view
        // before the superclass tears down the activity.
        locationUtils.stop();
        mapView.onDestroy();
        super.onDestroy();
    }

}
