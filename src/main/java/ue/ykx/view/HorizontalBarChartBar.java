/*
 * Draws the same bar-and-text rows on a ListView, with value labels in days, the middle text
 * segment in the bar's own color, and an axis with six scale labels. onMeasure derives the height
 * from the row count. onDraw computes maxValue before drawing the bars, and drawScaleTicks reads
 * it afterwards, so axes and ticks are drawn only after the bars and never when the list is empty.
 * The x-axis offset comes from the xAxisMarginBottom attribute read in the constructor. start
 * animates progress from 0 to 100 and redraws each frame.
 */
package ue.ykx.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.util.Item;

/**
 * 自定义ListView控件：实现动态绘制条形图，PS:不可滑动
 */
public class HorizontalBarChartBar extends ListView {

    private final String TAG = getClass().getSimpleName();

    private Context mContext;

    // 默认粗细
    private float barWidth = 20;
    /**
     * Both sizes start in dp and are converted to pixels in the constructor, and barWidth also
     * becomes the stroke width of each bar line.
     */
    private float barSpacing = 30;

    private int viewWidth;
    private int viewHeight;
    private Paint barPaint;
    private Paint textPaint;
    private Paint secondaryTextPaint; // 第二位置的文字画笔
    private Paint highlightPaint; // 高亮画笔
    private Paint axisPaint; // 坐标轴轴的画笔

    /**
     * At -1, the vertical axis is centered one pixel left of the view's edge, so only part of its
     * 3px stroke shows.
     */
    private float axisX = -1f; // 坐标轴的起点X轴
    private float usableRatio = 0.8f; // 可用百分比
    /**
     * Distance in pixels from the view's bottom to the horizontal axis.
     */
    private float axisOffset; // 坐标轴距底部的距离
    /**
     * Set in onDraw from the largest item, then read by drawScaleTicks to label the axis.
     */
    private float maxValue; // 条的最大值
    private float animatedProgress; // 动态进度
    private String[] labels = {"", "", "", ""};
    private List<Item> items = new ArrayList<>(); // 数据
    private int[] barColors;
    private Rect rect = new Rect();

    public HorizontalBarChartBar(Context context) {
        this(context, null);
    }

    public HorizontalBarChartBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalBarChartBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        barWidth = dip2px(mContext, barWidth);
        barSpacing = dip2px(mContext, barSpacing);

        // Colors cycle by row index modulo 5. They also color each row's middle text segment, so
        // the text matches its bar.
        barColors = new int[]{Color.parseColor("#FF6C60"), Color.parseColor("#57C8F2"), Color.parseColor("#F8D347")
                , Color.parseColor("#796AEE"), Color.parseColor("#75C83E")};

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.RED);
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

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(3);
        axisPaint.setColor(Color.BLACK);
        axisPaint.setTextSize(sp2px(mContext, 2));
        axisPaint.setAntiAlias(true);

        // 坐标轴的属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DoubleLineChatView);
        // getDimension returns pixels. Without the attribute, the offset is 0 and the horizontal
        // axis sits on the bottom edge.
        axisOffset = typedArray.getDimension(R.styleable.DoubleLineChatView_xAxisMarginBottom, dip2px(mContext, 0));
        // The TypedArray is released once the one value has been read.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The last gap is subtracted, so 3 rows with 40px bars and 60px gaps give 3 × 100 − 60 =
        // 240px, plus padding.
        viewHeight = (int) (getPaddingTop() + getPaddingBottom() + (items.size() * (barSpacing + barWidth)) - barSpacing);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no rows, neither bars nor axes are drawn.
        if (items != null && items.size() > 0) {
            Item maxItem = Collections.max(items, new MyComparator());
            maxValue = maxItem.getData();
            float usableWidth = (viewWidth - getPaddingLeft() - getPaddingRight()) * usableRatio;

            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (item != null) {
                    float value = item.getData();
                    String secondaryText = item.getText();
                    // Example: usable width 400px, value 30, max 60 and progress 100 give a 200px
                    // bar; progress 50 gives 100px.
                    float barLength = (usableWidth * value / maxValue * animatedProgress) / 100;
                    // Center line of row i, since the stroke extends barWidth/2 above and below
                    // it.
                    float barY = getPaddingTop() + barWidth / 2 + i * (barWidth + barSpacing);
                    barPaint.setColor(barColors[i % barColors.length]);
                    canvas.drawLine(getPaddingLeft(), barY, barLength + getPaddingLeft(), barY, barPaint);

                    // 条形下方文字的中心Y
                    float secondaryY = barY + (barWidth / 2) + (barSpacing / 2);

                    /**
                     * 天数的文字
                     */
                    String firstText = value + "天";
                    // The days label starts 5dp past the bar's end and follows it as the bar
                    // grows.
                    float firstX = barLength + (getPaddingLeft()) + dip2px(mContext, 5);
                    Paint.FontMetricsInt fmiFirst = textPaint.getFontMetricsInt();
                    // Half the font height minus its bottom centers the text vertically on the
                    // bar's line.
                    float firstY = barY + ((fmiFirst.bottom - fmiFirst.top) / 2 - fmiFirst.bottom); // 居中显示
                    canvas.drawText(firstText, firstX, firstY, textPaint);

                    /**
                     * 绘制后面的文字，以"("为界分三段裁剪绘制，第二段使用条形的颜色
                     */
                    // 1、截取
                    if (!TextUtils.isEmpty(secondaryText)) {
                        try {
                            // The first segment runs through the first "(" inclusive, the third is
                            // only the last character, and the second is everything between:
                            // "abc(12)" gives "abc(", "12" and ")". If the split throws, the catch
                            // below skips this row's text.
                            String firstSubText = secondaryText.substring(0, secondaryText.indexOf("(") + 1);
                            String secondSubText = secondaryText.substring(firstSubText.length(), secondaryText.length() - 1);
                            String thirdSubText = secondaryText.substring(firstSubText.length() + secondSubText.length(), secondaryText.length());

                            // 2、测量
                            float firstSubTextWidth = textPaint.measureText(firstSubText, 0, firstSubText.length());
                            // Widths come from textPaint, which has the same 12sp size as the
                            // drawing paints.
                            float secondSubTextWidth = textPaint.measureText(secondSubText, 0, secondSubText.length());
                            float thirdSubTextWidth = textPaint.measureText(thirdSubText, 0, thirdSubText.length());

                            // 第一段文字
                            rect.set(getPaddingLeft(), (int) (secondaryY - barSpacing / 2),
                                    getPaddingLeft() + (int) firstSubTextWidth, (int) (secondaryY + barSpacing / 2));
                            // Each pass draws the whole string clipped to one segment's rectangle,
                            // which spans barSpacing vertically around secondaryY.
                            drawClippedText(secondaryText, canvas, secondaryTextPaint, rect, secondaryY);

                            // 第二段文字
                            rect.set(getPaddingLeft() + (int) (firstSubTextWidth), (int) (secondaryY - barSpacing / 2),
                                    getPaddingLeft() + (int) (firstSubTextWidth) + (int) secondSubTextWidth,
                                    (int) (secondaryY + barSpacing / 2));
                            // highlightPaint is recolored for each row before the middle pass, so
                            // it keeps the last drawn row's color afterwards.
                            highlightPaint.setColor(barColors[i % barColors.length]);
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

            // 绘制坐标轴
            drawAxes(canvas);
            // 绘制刻度
            drawScaleTicks(canvas);
        }
    }

    /**
     * Draws the full text at the left padding, vertically centered on y, and visible only inside
     * rect. save and restore confine the clip to this call, and getTextBounds overwrites rect, so
     * callers reset it each time.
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
     * 绘制坐标轴
     */
    private void drawAxes(Canvas canvas) {
        // Both axes start at height viewHeight − axisOffset. The vertical one rises to 15px below
        // the top, and the horizontal one runs to 15px before the right edge.
        canvas.drawLine(axisX, viewHeight - axisOffset, axisX, 15, axisPaint); // y
        canvas.drawLine(axisX, viewHeight - axisOffset, viewWidth - 15, viewHeight - axisOffset, axisPaint); // x
    }

    /**
     * 绘制刻度
     */
    private void drawScaleTicks(Canvas canvas) {
        // Uses the same usable width as the bars, so tick positions line up with bar lengths at
        // full progress.
        float usableWidth = (viewWidth - getPaddingLeft() - getPaddingRight()) * usableRatio;
        for (int i = 0; i < 6; i++) {
            // Labels are 0 to 5 fifths of maxValue, formatted as integers: with maxValue 50 they
            // read 0, 10, 20, 30, 40 and 50.
            String text = NumberFormatUtils.formatToInteger((maxValue / 5) * i);
            float textWidth = secondaryTextPaint.measureText(text, 0, text.length());
            // Each label centers on, and each tick sits at, the end of a full-progress bar of that
            // label's value; the first label starts at the left padding so it is not cut off.
            float x = getPaddingLeft() + usableWidth * i / 5;
            Paint.FontMetricsInt fmi = secondaryTextPaint.getFontMetricsInt();
            // y centers a line of text halfway between the horizontal axis and the bottom. The
            // label is drawn 30px above it, and the 25px tick ends at it.
            float y = viewHeight - axisOffset / 2 + (fmi.bottom - fmi.top) / 2 - fmi.bottom;
            canvas.drawText(text, Math.max(x - textWidth / 2, getPaddingLeft()), y - 30, secondaryTextPaint);
            canvas.drawLine(x, y - 25, x, y, axisPaint);
        }
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity follows the user's font-size setting, and adding 0.5 rounds to the nearest
        // pixel.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Same rounding with screen density: 20dp at density 2 gives 40px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 启动动画绘制
     */
    public void start(long dt) {
        // Progress runs from 0 to 100 over dt milliseconds and slows toward the end. Every frame
        // updates animatedProgress and invalidates, so bars grow while ticks stay fixed.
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
     * Keeps the given list, and requestLayout makes onMeasure recompute the height for the new row
     * count.
     */
    public void setData(List<Item> items) {
        this.items = items;
        requestLayout();
    }

    /**
     * Compares items by getData in ascending order, and is used only to find the largest value.
     */
    private class MyComparator implements Comparator<Item> {
        @Override
        public int compare(Item x, Item y) {
            return (x.getData() < y.getData() ? -1 : (x.getData() == y.getData() ? 0 : 1));
        }
    }

}
