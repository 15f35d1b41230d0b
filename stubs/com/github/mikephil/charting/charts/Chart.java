// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// a view that keeps its data, description and legend and draws them plainly. The legend lists
// names with colour marks at the right edge, at the top or centred.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

/**
 * Neither this stub nor LineChart draws the description, which the library draws when enabled;
 * setData here also invalidates the view, which the library leaves to the caller.
 */
public abstract class Chart<D extends ChartData<?>> extends View {

    D data;
    Description description = new Description();
    final Legend legend = new Legend();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density;

    Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public D getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    float dp(float value) {
        return value * density;
    }

    /** Draws one line per name, each with its colour mark. */
    void drawLegend(Canvas canvas, List<String> names, List<Integer> colors) {
        if (!legend.isEnabled() || names.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(legend.textSize));
        float lineHeight = Math.max(dp(legend.formSize), paint.getFontSpacing()) + dp(legend.yEntrySpace);
        float textWidth = 0;
        for (String name : names) {
            textWidth = Math.max(textWidth, paint.measureText(name == null ? "" : name));
        }
        float left = getWidth() - getPaddingRight() - textWidth - dp(legend.formSize + legend.formToTextSpace);
        float top = legend.verticalAlignment == Legend.LegendVerticalAlignment.CENTER
                ? (getHeight() - lineHeight * names.size()) / 2 : getPaddingTop() + dp(legend.yOffset);
        float form = dp(legend.formSize);
        for (int i = 0; i < names.size(); i++) {
            float y = top + lineHeight * i;
            paint.setColor(colors.get(i));
            if (legend.form == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(left + form / 2, y + form / 2, form / 2, paint);
            } else {
                canvas.drawRect(left, y, left + form, y + form, paint);
            }
            paint.setColor(legend.textColor);
            canvas.drawText(names.get(i) == null ? "" : names.get(i), left + form + dp(legend.formToTextSpace),
                    y + form, paint);
        }
    }
}
