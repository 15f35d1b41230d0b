// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// a pie chart: one slice per entry in the set's colours (repeating), an optional hole, values
// written by the data's formatter and the slice names in the legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private Typeface entryLabelTypeface;
    private boolean drawHole = true;
    private boolean drawEntryLabels = true;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntryLabelTypeface(Typeface entryLabelTypeface) {
        this.entryLabelTypeface = entryLabelTypeface;
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
    }

    public void setDrawEntryLabels(boolean drawEntryLabels) {
        this.drawEntryLabels = drawEntryLabels;
    }

    /** In dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        this.offsetLeft = left;
        this.offsetTop = top;
        this.offsetRight = right;
        this.offsetBottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getY();
        }
        float l = getPaddingLeft() + dp(offsetLeft);
        float t = getPaddingTop() + dp(offsetTop);
        float r = getWidth() - getPaddingRight() - dp(offsetRight);
        float b = getHeight() - getPaddingBottom() - dp(offsetBottom);
        float size = Math.min(r - l, b - t);
        RectF oval = new RectF(l, t + (b - t - size) / 2, l + size, t + (b - t + size) / 2);
        float cx = oval.centerX();
        float cy = oval.centerY();
        float radius = size / 2;

        float start = -90;
        List<String> names = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = total == 0 ? 0 : e.getY() / total * 360f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start, sweep, true, paint);

            double middle = Math.toRadians(start + sweep / 2);
            float tx = cx + (float) Math.cos(middle) * radius * 0.75f;
            float ty = cy + (float) Math.sin(middle) * radius * 0.75f;
            if (set.isDrawValuesEnabled()) {
                // With no formatter set, the stub writes the raw float through String.valueOf,
                // while the library falls back to its default value formatter.
                String value = data.getValueFormatter() != null
                        ? data.getValueFormatter().getFormattedValue(e.getY(), e) : String.valueOf(e.getY());
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(dp(set.getValueTextSize()));
                paint.setTypeface(set.getValueTypeface());
                canvas.drawText(value, tx - paint.measureText(value) / 2, ty, paint);
            }
            if (drawEntryLabels && e.getLabel() != null) {
                paint.setColor(Color.WHITE);
                // Entry labels are always white at 10 dp in this stub and it has no setters for
                // either, whereas the library offers setEntryLabelColor and setEntryLabelTextSize.
                paint.setTextSize(dp(10));
                paint.setTypeface(entryLabelTypeface);
                canvas.drawText(e.getLabel(), tx - paint.measureText(e.getLabel()) / 2, ty + paint.getFontSpacing(), paint);
            }
            paint.setTypeface(null);
            names.add(e.getLabel());
            colors.add(set.getColor(i));
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            // The hole is always white at half the radius; the library's default is also half, but
            // setHoleRadius and setHoleColor can change it.
            canvas.drawCircle(cx, cy, radius / 2, paint);
        }
        drawLegend(canvas, names, colors);
    }
}
