// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// the horizontal axis of a line chart: labels along the bottom, inside the plot area.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public int labelCount = 6;
    public IAxisValueFormatter valueFormatter;
    public boolean avoidFirstLastClipping;
    public float spaceMin;
    public float spaceMax;

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setAvoidFirstLastClipping(boolean avoidFirstLastClipping) {
        this.avoidFirstLastClipping = avoidFirstLastClipping;
    }

    /** Room before the first point, in x units. */
    public void setSpaceMin(float spaceMin) {
        this.spaceMin = spaceMin;
    }

    /** Room after the last point, in x units. */
    public void setSpaceMax(float spaceMax) {
        this.spaceMax = spaceMax;
    }
}
