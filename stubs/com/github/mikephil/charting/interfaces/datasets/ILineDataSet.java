// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// the type a line chart's data sets are listed under.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
