package ue.ykx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ue.ykx.R;
import ue.ykx.util.DisplayUtils;

public class RoundCornerRelativeLayout extends RelativeLayout {

	/**
	 * 缺省圆角半径
	 */
	private static final int DEFAULT_CORNER_RADIUS = 5;
	
	private float cornerRadius;
	
	public RoundCornerRelativeLayout(Context context) {
		this(context, null);
	}

	public RoundCornerRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundCornerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads the RoundCornerImageView styleable, not one of its own. Index 0 is taken as a
		// float in dp.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView, defStyle, 0);
		cornerRadius = typedArray.getFloat(R.styleable.RoundCornerImageView_cornerRadius, DEFAULT_CORNER_RADIUS);
		typedArray.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), DisplayUtils.dp2px(cornerRadius), DisplayUtils.dp2px(cornerRadius), Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.dispatchDraw(canvas);
		canvas.restore();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		int width = getWidth();
		int height = getHeight();
		// cornerRadius is kept in dp and turned into pixels on every draw, e.g. the default 5
		// becomes 10 px at density 2.
		path.addRoundRect(new RectF(0, 0, width, height), DisplayUtils.dp2px(cornerRadius), DisplayUtils.dp2px(cornerRadius), Path.Direction.CW);
		// Clipping before super.onDraw limits only this layout's own drawing. Children are drawn
		// later in dispatchDraw, which clips them itself.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
	
	/**
	 * 设置圆角大小
	 */
	public void setCornerSize(int cornerSize) {
		// The new value takes effect on the redraw requested here.
		cornerRadius = cornerSize;
		invalidate();
	}
}
