/*
 * A GridView that measures itself tall enough to show all of its rows instead of scrolling them.
 */
package ue.ykx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyNewGridView extends GridView {

    public MyNewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNewGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyNewGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits beside the two mode bits; with AT_MOST, the
        // grid takes its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
