/*
 * Draws an ImageView whose four corners are cut to quarter-ellipse arcs. Each draw renders the
 * normal image into a fresh offscreen bitmap, erases the area outside each corner arc with a
 * DST_OUT paint, and copies the bitmap to the real canvas. The radii are fixed at construction,
 * from the roundRadius attribute or a density-scaled default. The corner paths are rebuilt from
 * the current width and height on every frame.
 */
package ue.ykx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import ue.ykx.R;

/**
 * 自定义控件，实现在ImageView 的四个角添加弧度
 * 
 */
public class RoundAngleImage extends ImageView {

	/** X轴半径 */
	private int radiusX = 8;
	/** Y轴半径 */
	private int radiusY = 8;
	/** 画笔 */
	private Paint paint;
	private Paint clearPaint;
	/** 缺省大小 */
	private int defaultSize = -1;

	public RoundAngleImage(Context context) {
		super(context);
		init(context, null);
	}

	public RoundAngleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundAngleImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// 获取用户设定的值
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImage);

			// Both radii read the same roundRadius attribute, so a set value gives circular
			// corners; getDimensionPixelSize returns pixels.
			radiusX = ta.getDimensionPixelSize(R.styleable.RoundAngleImage_roundRadius, radiusX);
			radiusY = ta.getDimensionPixelSize(R.styleable.RoundAngleImage_roundRadius, radiusY);
			ta.recycle();
		} else {
			// Without attributes the default of 8 is scaled by density, e.g. density 2.0 gives 16
			// px for each radius.
			final float density = context.getResources().getDisplayMetrics().density;
			radiusX = (int) (radiusX * density);
			radiusY = (int) (radiusY * density);
		}
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// DST_OUT keeps the destination only where this paint's source is transparent, so each
		// filled corner path clears the pixels under it; the opaque alpha matters, not the white
		// color.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// clearPaint是把离屏位图最终画在屏幕上的普通画笔，它区别于paint中的PorterDuff.Mode.DST_OUT，
		// paint在离屏位图上把四个角“挖掉”，再用clearPaint把整张位图画到屏幕上。
		clearPaint = new Paint();
		clearPaint.setXfermode(null);
		
		
		// 通过监听ViewTreeObserver的onPreDraw()方法，
		// 在首次绘制前根据布局参数记录缺省大小。
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener runs before every draw, so the -1 sentinel makes the size get
				// computed once; lp.width and lp.height may be negative layout constants rather
				// than pixels.
				if (defaultSize == -1) {
					ViewGroup.LayoutParams lp = getLayoutParams();
					if (lp != null) {
						int width = lp.width;
						int height = lp.height;
						defaultSize = Math.min(width, height);
					} else {
						defaultSize = 160;
					}
				}
				return true;
			}
		});
	}

	@Override
	public void draw(Canvas canvas) {
		// A separate bitmap gives the erase step its own layer, so DST_OUT removes only this
		// view's pixels and not what is already on the screen canvas.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas bc = new Canvas(bitmap);
		super.draw(bc);

		// The corners are cut after super.draw, because erasing first would be painted over by the
		// image.
		drawTopLeftCorner(bc);
		drawTopRightCorner(bc);
		drawBottomLeftCorner(bc);
		drawBottomRightCorner(bc);
		
		canvas.drawBitmap(bitmap, 0, 0, clearPaint);
		bitmap.recycle();
	}

	/**
	 * 画左上角弧度
	 */
	private void drawTopLeftCorner(Canvas canvas) {

		// 画笔轨迹.
		Path path = new Path();
		// 画笔起点位置
		path.moveTo(0, radiusY);
		// 画线到指定位置
		path.lineTo(0, 0);
		// 画线到上边缘
		path.lineTo(radiusX, 0);
		// 画圆弧，从当前位置以直线连接到圆弧起点
		path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), 270, -90);
		// 闭合区间,会把起始位置到终点位置以直线的方式闭合
		path.close();
		// The path runs from (0, radiusY) to the corner, then to (radiusX, 0), then along the arc
		// from 270° back 90° to (0, radiusY). With radius 16 the oval is 32×32, and the erased
		// sliver lies in the top-left 16×16 square.
		canvas.drawPath(path, paint);

	}

	/**
	 * 画左下角弧度
	 */
	private void drawBottomLeftCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - radiusY);
		path.lineTo(0, getHeight());
		path.lineTo(radiusX, getHeight());
		path.arcTo(new RectF(0, getHeight() - radiusY * 2, 0 + radiusX * 2,
				getHeight()), 90, 90);
		path.close();
		canvas.drawPath(path, paint);
	}


	/**
	 * 画右下角弧度
	 */
	private void drawBottomRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth() - radiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - radiusY);
		// The arc runs from angle 0, the oval's right point (width, height - radiusY) where the
		// lines ended, clockwise to angle 90, its bottom point (width - radiusX, height), where
		// the path began.
		path.arcTo(new RectF(getWidth() - radiusX * 2, getHeight() - radiusY * 2, getWidth(),
				getHeight()), 0, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * 画右上角弧度
	 */
	private void drawTopRightCorner(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), radiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - radiusX, 0);
		path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), 0
				+ radiusY * 2), 270, 90);
		path.close();
		canvas.drawPath(path, paint);
	}
}
