// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// turns a point's value into the text drawn beside it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry);
}
