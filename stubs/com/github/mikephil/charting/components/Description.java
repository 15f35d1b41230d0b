// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// the chart's description text; the charts here draw none, so only its switch is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
