// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// a value axis; the line chart plots every set against one scale, drawn on the left.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }
}
