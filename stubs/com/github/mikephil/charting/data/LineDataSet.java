// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// one line: its points, colour, width and point circles.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /** Points are joined by straight lines. */
    public enum Mode {
        LINEAR
    }

    float lineWidth = 1f;
    int circleColor = Color.rgb(140, 234, 255);
    int circleHoleColor = Color.WHITE;
    float circleRadius = 4f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setMode(Mode mode) {
    }

    /** In dp. */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setCircleColorHole(int circleHoleColor) {
        this.circleHoleColor = circleHoleColor;
    }

    /** In dp. */
    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    /** The line chart has one value scale. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    /** The area under the line is never filled. */
    public void setDrawFilled(boolean drawFilled) {
    }

    /** This plain chart draws no highlight line. */
    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
    }

    /** The legend marks each line with a plain form. */
    public void setFormLineWidth(float formLineWidth) {
    }

    public void setFormLineDashEffect(DashPathEffect dashPathEffect) {
    }

    public void setFormSize(float formSize) {
    }

    public void setForm(Legend.LegendForm form) {
    }
}
