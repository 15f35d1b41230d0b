/*
 * Shows a picture in a PhotoView that can be pinched, double-tapped and dragged, by keeping two
 * matrices: baseMatrix fits and centres the drawable in the view, and suppMatrix holds the user's
 * zoom and pan on top of it. Every gesture edits suppMatrix and then calls apply(), which first
 * corrects suppMatrix's translation in keepInBounds, then composes both matrices into drawMatrix
 * and hands that to the view. Touch events reach onTouch, which feeds the scale detector before
 * the gesture detector on each event. reset() has to run once the view has a size and a drawable,
 * or baseMatrix stays the identity.
 */
package ue.ykx.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

/**
 * Zoom and drag for a {@link PhotoView}: the picture first fits the view, centred; a pinch scales
 * it between the fitted size and {@link #MAX_SCALE} times that, a double tap toggles between the
 * fitted size and {@link #MID_SCALE}, and a drag moves a zoomed picture inside its bounds. While
 * the picture is zoomed the parent (a pager) does not take the touch.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    /**
     * Both limits are measured against the fitted size, because getScale reads only suppMatrix,
     * where 1 means fitted.
     */
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    private final PhotoView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer that getScale fills on each call instead of allocating.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(PhotoView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        // The factor is clamped so the result lands exactly on a limit: at scale
                        // 2.8 a pinch factor of 1.2 would give 3.36, so the factor becomes 3 / 2.8
                        // and the scale ends at 3; at 1.1 a factor of 0.8 gives 0.88, so it
                        // becomes 1 / 1.1.
                        float target = getScale() * factor;
                        if (target < 1f) {
                            factor = 1f / getScale();
                        } else if (target > MAX_SCALE) {
                            factor = MAX_SCALE / getScale();
                        }
                        // Scaling about the focus point keeps the spot between the fingers fixed
                        // on screen.
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true on the down event makes onTouch report it handled, so the
                        // view keeps getting the rest of the gesture (scrolls, the second tap).
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Below 2 the picture zooms to exactly 2 about the tap point (from 1.5 the
                        // factor is 2 / 1.5), and at 2 or more it goes back to fitted, with no
                        // scale and no translation.
                        if (getScale() < MID_SCALE) {
                            float factor = MID_SCALE / getScale();
                            suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                        } else {
                            suppMatrix.reset();
                        }
                        apply();
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                        // While a pinch is under way the drag is ignored, so only the pinch moves
                        // the picture.
                        if (scaleDetector.isInProgress()) {
                            return false;
                        }
                        // The scroll distances are previous minus current position, so they are
                        // negated to make the picture follow the finger.
                        suppMatrix.postTranslate(-dx, -dy);
                        apply();
                        return true;
                    }
                });
    }

    /**
     * Back to the fitted, centred picture (a new drawable or a new view size).
     */
    void reset() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = imageView.getDrawable();
        // Padding is taken off so the fitted picture sits inside the padded area.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // An unlaid view, a drawable without a size (intrinsic -1) or no drawable leaves
        // baseMatrix as the identity instead of dividing by zero.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            // CENTER keeps the aspect ratio and centres: a 2000×1000 picture in a 1000×1000 area
            // is scaled by 0.5 to 1000×500 and moved down by 250.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    float getScale() {
        suppMatrix.getValues(values);
        // This reads as the zoom factor because only uniform scales and translations are ever
        // posted to suppMatrix.
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        // It runs first because it changes suppMatrix, which is composed next.
        keepInBounds();
        drawMatrix.set(baseMatrix);
        // Post-concatenating applies the fit first and the user's zoom after it, so suppMatrix
        // works in view coordinates, as the gesture focus points do.
        drawMatrix.postConcat(suppMatrix);
        imageView.applyMatrix(drawMatrix);
    }

    /**
     * A picture smaller than the view stays centred; a larger one cannot leave a gap at an edge.
     */
    private void keepInBounds() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return;
        }
        // A copy, so the check never alters baseMatrix.
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        float viewWidth = imageView.getWidth();
        float viewHeight = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            // A narrow picture is centred: in a 1000-wide view a 500-wide picture at left 100 gets
            // dx = 250 − 100 = 150.
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction goes into suppMatrix, so the next gesture starts from the corrected
        // position.
        suppMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (parent != null) {
            // Asked again on each event: at fitted size with one finger the parent may take the
            // swipe, while zoomed or pinching it may not.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        // The non-short-circuit |= makes sure the gesture detector sees every event even when the
        // scale detector has handled it.
        handled |= gestureDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * Told of a single tap on the picture: the view and the tap's position.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
