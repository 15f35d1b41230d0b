// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// colour helpers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    private ColorTemplate() {
    }

    /** "#RRGGBB" to a colour int. */
    public static int rgb(String hex) {
        return Color.parseColor(hex);
    }
}
