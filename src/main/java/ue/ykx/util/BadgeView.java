/*
 * A small red, rounded TextView that shows a count and hides itself when there is no text. It
 * starts hidden until showBadge is called with non-empty text.
 */
package ue.ykx.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 角标：红底白字的数量标记，文字为空时隐藏.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are given in dp and multiplied by density; with a 9dp corner radius on an 18dp
        // minimum height, a badge at its minimum size is round.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(9 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int padding = (int) (5 * density);
        setPadding(padding, 0, padding, 0);
        // Stays hidden until showBadge supplies text.
        setVisibility(View.GONE);
    }

    public void showBadge(String text) {
        setText(text);
        // Both null and empty text hide the badge.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
