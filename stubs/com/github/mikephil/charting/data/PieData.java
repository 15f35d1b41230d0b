// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// the one slice set of a pie chart and how its values are written.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

    private IValueFormatter valueFormatter;

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return dataSets.get(0);
    }

    public void setValueFormatter(IValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
