// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// a line chart: each data set as a line through its points, with point circles, values above
// the points and x labels along the bottom. A tap selects the nearest point and tells the
// listener. It neither zooms, drags nor animates.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float borderWidth = 1f;
    private boolean drawGridBackground = true;

    // plot area and scale of the last drawing, used to find a tapped point
    private float minX, maxX, minY, maxY, left, top, right, bottom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getLineData() {
        return data;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /** In dp. */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    /**
     * These setters and animateX do nothing in this stub; in the library they set drag
     * deceleration, dragging, zooming, highlighting while dragging and an x-axis animation.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateX(int durationMillis) {
    }

    private List<LineDataSet> sets() {
        List<LineDataSet> sets = new ArrayList<LineDataSet>();
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                sets.add((LineDataSet) set);
            }
        }
        return sets;
    }

    private float px(float x) {
        return maxX == minX ? left : left + (x - minX) / (maxX - minX) * (right - left);
    }

    private float py(float y) {
        return maxY == minY ? bottom : bottom - (y - minY) / (maxY - minY) * (bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<LineDataSet> sets = sets();
        paint.setTextSize(dp(10));
        left = getPaddingLeft() + dp(10);
        right = getWidth() - getPaddingRight() - dp(10);
        top = getPaddingTop() + dp(16);
        bottom = getHeight() - getPaddingBottom() - paint.getFontSpacing() - dp(4);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(borderWidth));
            paint.setColor(borderColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        boolean any = false;
        for (LineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                if (!any) {
                    minX = maxX = e.getX();
                    minY = maxY = e.getY();
                    any = true;
                }
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (!any) {
            return;
        }
        minX -= xAxis.spaceMin;
        maxX += xAxis.spaceMax;
        // The y scale is pulled down to include zero and has no headroom above the top value; the
        // library fits its y axes to the data with a margin at both ends.
        minY = Math.min(0, minY);

        // No y axis is drawn, axisRight included, while the library draws labelled left and right
        // y axes by default.
        if (xAxis.isEnabled()) {
            drawXAxis(canvas);
        }
        for (LineDataSet set : sets) {
            drawSet(canvas, set);
        }
        List<String> names = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        for (LineDataSet set : sets) {
            names.add(set.getLabel());
            colors.add(set.getColor(0));
        }
        drawLegend(canvas, names, colors);
    }

    private void drawXAxis(Canvas canvas) {
        paint.setStrokeWidth(1);
        if (xAxis.drawAxisLine) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        int first = (int) Math.ceil(minX);
        int last = (int) Math.floor(maxX);
        int step = Math.max(1, (last - first + 1 + xAxis.labelCount - 1) / Math.max(1, xAxis.labelCount));
        paint.setStyle(Paint.Style.FILL);
        for (int x = first; x <= last; x += step) {
            if (xAxis.drawGridLines) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(px(x), top, px(x), bottom, paint);
            }
            String label = xAxis.valueFormatter != null ? xAxis.valueFormatter.getFormattedValue(x, xAxis)
                    : String.valueOf(x);
            float width = paint.measureText(label);
            float textX = px(x) - width / 2;
            if (xAxis.avoidFirstLastClipping) {
                textX = Math.max(getPaddingLeft(), Math.min(textX, getWidth() - getPaddingRight() - width));
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label, textX, bottom + paint.getFontSpacing(), paint);
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor(0));
        for (int i = 1; i < entries.size(); i++) {
            Entry a = entries.get(i - 1);
            Entry b = entries.get(i);
            canvas.drawLine(px(a.getX()), py(a.getY()), px(b.getX()), py(b.getY()), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(set.getValueTextSize()));
        for (Entry e : entries) {
            float x = px(e.getX());
            float y = py(e.getY());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2, paint);
            if (set.isDrawValuesEnabled()) {
                String value = String.valueOf(e.getY());
                paint.setColor(set.getValueTextColor());
                canvas.drawText(value, x - paint.measureText(value) / 2, y - dp(set.getCircleRadius()) - dp(2), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // Any finger lift selects, even after a drag, and the nearest point wins at any distance;
        // the library selects only on a tap within a set distance, and draws the highlight.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            Entry nearest = null;
            int nearestSet = -1;
            double best = Double.MAX_VALUE;
            List<LineDataSet> sets = sets();
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getEntries()) {
                    double d = Math.hypot(px(e.getX()) - event.getX(), py(e.getY()) - event.getY());
                    if (d < best) {
                        best = d;
                        nearest = e;
                        nearestSet = i;
                    }
                }
            }
            if (nearest != null) {
                listener.onValueSelected(nearest, new Highlight(nearestSet));
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }
}
