// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// what the axes share.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
}
