/*
 * Draws a horizontal bar chart on top of a ListView, with one row per Item, and sizes itself so
 * that every row is visible instead of scrolling. setData stores the rows and requests a new
 * layout, and onMeasure turns the row count into a height. onDraw scales each bar against the
 * largest value and the current animatedProgress, which start drives from 0 to 100 while redrawing
 * each frame. Under each bar, the item's text is drawn three times, each pass clipped to one
 * segment, so the middle segment appears in the highlight color.
 */
package ue.ykx.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ue.ykx.util.Item;

/**
 * 自定义ListView控件：实现动态绘制条形图，PS:不可滑动
 */
public class HorizontalBarChart extends ListView {

    private final String TAG = getClass().getSimpleName();

    private Context mContext;

    // 默认粗细
    private float barWidth = 20;
    /**
     * Like barWidth, this starts in dp and is converted to pixels once in the constructor.
     */
    private float barSpacing = 30;

    private int viewWidth;
    private int viewHeight;
    private Paint barPaint;
    private Paint textPaint;
    private Paint secondaryTextPaint; // 第二位置的文字画笔
    private Paint highlightPaint; // 高亮画笔
    /**
     * Fraction of the inner width that the longest bar fills at full progress, which leaves room
     * for the value label drawn after the bar.
     */
    private float usableRatio = 0.8f; // 可用百分比
    /**
     * Ranges from 0 to 100 and is set by start(). Until start() runs it stays 0, so every bar is
     * drawn with zero length.
     */
    private float animatedProgress; // 动态进度
    private List<Item> items = new ArrayList<>();
    private int[] barColors;
    private Rect rect = new Rect();

    public HorizontalBarChart(Context context) {
        this(context, null);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        barWidth = dip2px(mContext, barWidth);
        barSpacing = dip2px(mContext, barSpacing);

        // Colors are chosen by row index modulo the array length, so the seventh row (index 6)
        // reuses the first color.
        barColors = new int[]{Color.parseColor("#FF6347"), Color.parseColor("#00BFFF"), Color.parseColor("#FFA500")
                , Color.parseColor("#FFFF00"), Color.parseColor("#70AD46"), Color.parseColor("#FF00FF")};

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.RED);
        // Each bar is drawn as a line, so this stroke width is the bar's thickness. It must be set
        // after barWidth has been converted to pixels.
        barPaint.setStrokeWidth(barWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(sp2px(mContext, 12));

        secondaryTextPaint = new Paint();
        secondaryTextPaint.setAntiAlias(true);
        secondaryTextPaint.setColor(Color.parseColor("#999999"));
        secondaryTextPaint.setTextSize(sp2px(mContext, 12));

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.parseColor("#FF0000"));
        highlightPaint.setTextSize(sp2px(mContext, 12));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.i(TAG, "测量方法执行了");
        // The width is taken from the spec size whatever the measure mode is.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height comes from the row count, not from list children, so the control shows every row
        // and does not scroll. For example, 3 rows with 40px bars and 60px gaps give 3 × 100
        // = 300px, plus vertical padding.
        viewHeight = (int) (getPaddingTop() + getPaddingBottom() + (items.size() * (barSpacing + barWidth)));
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when there are no rows.
        if (items != null && items.size() > 0) {
            // The largest value sets the scale: the row holding it reaches the full usable width
            // when progress is 100.
            Item maxItem = Collections.max(items, new MyComparator());
            float maxValue = maxItem.getData();
            Log.i(TAG, "value最大值：" + maxValue);
            float usableWidth = (viewWidth - getPaddingLeft() - getPaddingRight()) * usableRatio;

            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (item != null) {
                    float value = item.getData();
                    String secondaryText = item.getText();
                    // Example: usable width 400px, value 30, max 60 and progress 100 give 400 × 30
                    // / 60 × 100 / 100 = 200px. At progress 50 the same bar is 100px, because
                    // dividing by 100 turns progress into a fraction.
                    float barLength = (usableWidth * value / maxValue * animatedProgress) / 100;
                    // This is the center line of row i, because the stroke spreads barWidth/2 on
                    // each side. With 40px bars and 60px gaps, row 1 centers at the top padding
                    // plus 20 + 100 = 120px.
                    float barY = getPaddingTop() + barWidth / 2 + i * (barWidth + barSpacing);
                    barPaint.setColor(barColors[i % barColors.length]);
                    canvas.drawLine(getPaddingLeft(), barY, barLength + getPaddingLeft(), barY, barPaint);

                    // 条形下方文字的中心Y
                    float secondaryY = barY + (barWidth / 2) + (barSpacing / 2);

                    /**
                     * 百分比的文字
                     */
                    String firstText = value + "%";
                    // The value label starts 5dp past the bar's end, so it moves right as the bar
                    // grows.
                    float firstX = barLength + (getPaddingLeft()) + dip2px(mContext, 5);
                    Paint.FontMetricsInt fmiFirst = textPaint.getFontMetricsInt();
                    // Adding half the font height minus its bottom shifts the baseline so that the
                    // text's vertical middle lines up with the bar's center line.
                    float firstY = barY + ((fmiFirst.bottom - fmiFirst.top) / 2 - fmiFirst.bottom); // 居中显示
                    canvas.drawText(firstText, firstX, firstY, textPaint);

                    /**
                     * 绘制后面的文字，以","为界分三段裁剪绘制，第二段高亮
                     */
                    // 1、截取
                    if (!TextUtils.isEmpty(secondaryText)) {
                        try {
                            // The first segment runs through the first comma inclusive, or is
                            // empty when there is no comma. The third segment is only the last
                            // character, and the second is everything between, so "ab,cde" gives
                            // "ab,", "cd" and "e". Text such as "a," makes the second substring
                            // throw; the catch below then skips this row's text.
                            String firstSubText = secondaryText.substring(0, secondaryText.indexOf(",") + 1);
                            String secondSubText = secondaryText.substring(firstSubText.length(), secondaryText.length() - 1);
                            String thirdSubText = secondaryText.substring(firstSubText.length() + secondSubText.length(), secondaryText.length());

                            // 2、测量
                            float firstSubTextWidth = textPaint.measureText(firstSubText, 0, firstSubText.length());
                            // Widths come from textPaint, which has the same 12sp size as the
                            // paints that draw the segments.
                            float secondSubTextWidth = textPaint.measureText(secondSubText, 0, secondSubText.length());
                            float thirdSubTextWidth = textPaint.measureText(thirdSubText, 0, thirdSubText.length());

                            // 第一段文字
                            rect.set(getPaddingLeft(), (int) (secondaryY - barSpacing / 2),
                                    getPaddingLeft() + (int) firstSubTextWidth, (int) (secondaryY + barSpacing / 2));
                            // Each pass draws the whole string from the left padding, and the
                            // rectangle set just above limits what shows to one segment. The three
                            // passes together show the string once, with a different paint for the
                            // middle part. Each rectangle spans barSpacing vertically, centered on
                            // secondaryY.
                            drawClippedText(secondaryText, canvas, secondaryTextPaint, rect, secondaryY);

                            // 第二段文字
                            rect.set(getPaddingLeft() + (int) (firstSubTextWidth), (int) (secondaryY - barSpacing / 2),
                                    getPaddingLeft() + (int) (firstSubTextWidth) + (int) secondSubTextWidth,
                                    (int) (secondaryY + barSpacing / 2));
                            // The middle segment is drawn with the red highlight paint.
                            drawClippedText(secondaryText, canvas, highlightPaint, rect, secondaryY);

                            // 第三段文字
                            rect.set(getPaddingLeft() + (int) (firstSubTextWidth) + (int) (secondSubTextWidth),
                                    (int) (secondaryY - barSpacing / 2),
                                    getPaddingLeft() + (int) (firstSubTextWidth) + (int) (secondSubTextWidth) + (int) (thirdSubTextWidth),
                                    (int) (secondaryY + barSpacing / 2));
                            drawClippedText(secondaryText, canvas, secondaryTextPaint, rect, secondaryY);
                        } catch (Exception e) {

                        }

                    }

                }

            }
        }
    }

    /**
     * Draws the full text at the left padding with its vertical middle on y, visible only inside
     * rect. save and restore keep the clip from affecting later drawing. getTextBounds then
     * overwrites rect, which is why the caller sets rect again before every call.
     */
    private void drawClippedText(String text, Canvas canvas, Paint paint, Rect rect, float y) {
        canvas.save();
        canvas.clipRect(rect);
        secondaryTextPaint.getTextBounds(text, 0, text.length(), rect);
        float x = getPaddingLeft();
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        y += (fmi.bottom - fmi.top) / 2 - fmi.bottom;
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting, and adding 0.5 before truncating
        // rounds to the nearest pixel: 12sp × 2.625 = 31.5, then adding 0.5 gives 32px.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Uses the same rounding with screen density: at density 2, 20dp becomes 40px and 30dp
        // becomes 60px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 启动动画绘制
     */
    public void start(long dt) {
        // Progress runs from 0 to 100 over dt milliseconds and slows near the end. Each frame
        // stores the value and calls invalidate, so onDraw repaints with longer bars.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 100);
        animator.setDuration(dt);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Keeps the given list itself, and requestLayout makes onMeasure recompute the height from the
     * new row count. Bars stay at whatever progress start() last set.
     */
    public void setData(List<Item> items) {
        this.items = items;
        requestLayout();
    }

    /**
     * Orders items by ascending getData and is used only to find the largest value.
     */
    private class MyComparator implements Comparator<Item> {
        @Override
        public int compare(Item x, Item y) {
            return (x.getData() < y.getData() ? -1 : (x.getData() == y.getData() ? 0 : 1));
        }
    }

}
