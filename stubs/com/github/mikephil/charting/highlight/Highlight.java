// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// which point of which data set was selected.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final int dataSetIndex;

    public Highlight(int dataSetIndex) {
        this.dataSetIndex = dataSetIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
