// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// the data sets a chart draws.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {

    final List<T> dataSets;

    ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** Sets the switch on every data set. */
    public void setDrawValues(boolean drawValues) {
        for (T set : dataSets) {
            ((DataSet<?>) set).setDrawValues(drawValues);
        }
    }
}
