/*
 * Turns a chart axis position into a text label by using the rounded position as an index into a
 * fixed array, and returns an empty label when the array is null or the index falls outside it.
 */
package ue.ykx.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * X 轴标签：坐标值 i 显示 labels[i]，超出范围的坐标不显示标签。
 */
public class MyXFormatters implements IAxisValueFormatter {
    private String[] labels;

    public MyXFormatters(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Rounding maps nearby float positions to one slot, e.g. 2.4 gives labels[2] and 2.6 gives
        // labels[3].
        int index = Math.round(value);
        if (labels == null || index < 0 || index >= labels.length) {
            return "";
        }
        return labels[index];
    }
}
