// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// the list of data set (or slice) names with their colour marks, drawn by the chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment {
        TOP, CENTER
    }

    public enum LegendHorizontalAlignment {
        RIGHT
    }

    public enum LegendOrientation {
        VERTICAL
    }

    public enum LegendForm {
        DEFAULT, SQUARE, CIRCLE
    }

    public LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.TOP;
    public LegendForm form = LegendForm.SQUARE;
    /** Sizes and spaces in dp. */
    public float formSize = 8f;
    public float formToTextSpace = 5f;
    public float yEntrySpace;
    public float yOffset;
    public float textSize = 10f;
    public int textColor = 0xFF000000;

    public void setVerticalAlignment(LegendVerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    /** Only the right edge is offered. */
    public void setHorizontalAlignment(LegendHorizontalAlignment horizontalAlignment) {
    }

    /** Only a vertical list is offered. */
    public void setOrientation(LegendOrientation orientation) {
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public void setFormToTextSpace(float formToTextSpace) {
        this.formToTextSpace = formToTextSpace;
    }

    /** The legend is always drawn over the chart's right edge. */
    public void setDrawInside(boolean drawInside) {
    }

    /** Each entry has its own line, so nothing wraps. */
    public void setWordWrapEnabled(boolean wordWrapEnabled) {
    }

    /** Entries stack vertically, so there is no horizontal space between them. */
    public void setXEntrySpace(float xEntrySpace) {
    }

    public void setYEntrySpace(float yEntrySpace) {
        this.yEntrySpace = yEntrySpace;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
