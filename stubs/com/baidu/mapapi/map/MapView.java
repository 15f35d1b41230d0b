// Stand-in for the map SDK (com.baidu.mapapi, not served by any registry):
// a plain map view. It draws no base map: on a light background it places the overlays around
// the centre at a scale set by the zoom level (256 pixels of 1dp span 360 degrees at zoom 0),
// markers as their images with the point at the bottom centre and lines as lines. A tap on a
// marker goes to the marker click listeners, any other tap to the map click listener with the
// tapped point. The info window's view is laid out above its point.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float downX;
    private float downY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(236, 234, 228));
    }

    public BaiduMap getMap() {
        return map;
    }

    // The activity's lifecycle, forwarded: this view holds nothing to pause or release.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private double pixelsPerDegree() {
        return 256 * density * Math.pow(2, map.zoom) / 360;
    }

    private float x(LatLng p) {
        return (float) (getWidth() / 2.0 + (p.longitude - map.center.longitude) * pixelsPerDegree());
    }

    private float y(LatLng p) {
        return (float) (getHeight() / 2.0 - (p.latitude - map.center.latitude) * pixelsPerDegree());
    }

    private LatLng pointAt(float px, float py) {
        return new LatLng(map.center.latitude - (py - getHeight() / 2.0) / pixelsPerDegree(),
                map.center.longitude + (px - getWidth() / 2.0) / pixelsPerDegree());
    }

    private Bitmap image(Marker marker) {
        return marker.icon == null ? null : BitmapFactory.decodeResource(getResources(), marker.icon.resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                paint.setColor(line.color);
                paint.setStrokeWidth(line.width);
                for (int i = 1; i < line.points.size(); i++) {
                    LatLng a = line.points.get(i - 1);
                    LatLng b = line.points.get(i);
                    canvas.drawLine(x(a), y(a), x(b), y(b), paint);
                }
            }
        }
        for (Overlay overlay : map.overlays) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Bitmap bitmap = image(marker);
                float mx = x(marker.position);
                float my = y(marker.position);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, mx - bitmap.getWidth() / 2f, my - bitmap.getHeight(), null);
                } else {
                    paint.setColor(Color.RED);
                    canvas.drawCircle(mx, my - 8 * density, 8 * density, paint);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null) {
            int w = window.view.getMeasuredWidth();
            int h = window.view.getMeasuredHeight();
            int l = (int) (x(window.position) - w / 2f);
            int b = (int) y(window.position) + window.yOffset;
            window.view.layout(l, b - h, l + w, b);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float px, float py) {
        float reach = 24 * density;
        for (int i = map.overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = map.overlays.get(i);
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                if (Math.abs(x(marker.position) - px) <= reach && y(marker.position) - py <= 2 * reach
                        && py - y(marker.position) <= reach / 2) {
                    for (BaiduMap.OnMarkerClickListener listener
                            : new ArrayList<BaiduMap.OnMarkerClickListener>(map.markerClickListeners)) {
                        listener.onMarkerClick(marker);
                    }
                    return;
                }
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(pointAt(px, py));
        }
    }
}
