/*
 * Implements a finger-drawing surface that paints straight segments between successive touch
 * points onto a screen-sized background bitmap, and can save the result as a PNG. Each touch
 * updates touchX/touchY and queues message 1, which later moves them into lastX/lastY. Each
 * invalidate makes onDraw call HandWriting, which draws the last-to-current segment onto
 * backgroundCopy, or onto canvasBitmap once clear() has run. onDraw also recreates handler1. Its
 * message 2 copies the drawing, signals the activity with message 3, writes the file and passes
 * the path to the callback.
 */
package ue.ykx.scrawl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.UUIDUtils;
import ue.ykx.R;
import ue.ykx.util.ScreenInfo;

/**
 * 涂鸦
 */
@NBSInstrumented
public class ScrawlView extends View {
    private float touchX = 0;
    private float touchY = 0;
    private float lastX = 0;
    private float lastY = 0;
    private Bitmap canvasBitmap;
    private Paint paint;
    /**
     * False for the first event of a stroke, so no segment joins the previous stroke's end to the
     * new touch-down point.
     */
    private boolean drawing = true;
    /**
     * Never reset to false, so after the first clear every stroke and save uses canvasBitmap.
     */
    private boolean cleared = false;
    private int color = Color.BLACK;
    private float strokeWidth = 16;
    private Bitmap savedBitmap = null;
    private ScrawlCallback callback;

    /**
     * Decoded from resources, made into a mutable ARGB_8888 copy, and scaled to screen width minus
     * 8dp and height minus 56dp. clear() starts over from this bitmap.
     */
    private Bitmap backgroundBitmapTwo = Bitmap.createScaledBitmap(
            NBSBitmapFactoryInstrumentation.decodeResource(this.getResources(), R.mipmap.scrawl_back)
                    .copy(Bitmap.Config.ARGB_8888, true),
            ScreenInfo.WIDTH - ScreenInfo.dpCpx(8),
            ScreenInfo.HEIGHT - ScreenInfo.dpCpx(56), true);

    private Bitmap backgroundCopy = Bitmap.createBitmap(backgroundBitmapTwo);

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);
    }

    public void clear() {
        cleared = true;
        // Each clear allocates a fresh canvas from the untouched background and discards earlier
        // strokes; backgroundCopy keeps its marks but is no longer shown.
        canvasBitmap = Bitmap.createBitmap(backgroundBitmapTwo);
        invalidate();
    }

    public Bitmap saveImage() {
        if (savedBitmap == null) {
            return null;
        }

        return savedBitmap;
    }

    public void setImge() {
        savedBitmap = null;
    }

    public void setstyle(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes accumulate because HandWriting keeps drawing into the same bitmap; each draw
        // adds only the newest segment.
        canvas.drawBitmap(HandWriting(backgroundCopy), 0, 0, null);
        /**
         * 当handleMessage收到消息2时，生成savedBitmap图并做保存
         * */
        handler1 = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    savedBitmap = Bitmap.createBitmap(HandWriting(backgroundCopy));
                    Message msg1 = Message.obtain(ScrawlActivity.hh, 3);
                    ScrawlActivity.hh.sendMessage(msg1);
                    String saveTime = new SimpleDateFormat("yyyyMMddHHmmss")
                            .format(new Date(System.currentTimeMillis()));
                    String path = null;
                    try {
                        path = saveBitmap(savedBitmap, saveTime);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.callback(path);
                    }
                }
                super.handleMessage(msg);
            }
        };

    }

    private  String saveBitmap(Bitmap bitmap, String pictureName) throws IOException {
        File pathDir = new File(CommonAttributes.IMAGE_DIRECTORY);
        if (!pathDir.exists()) {
            pathDir.mkdir();
        }
        String name = UUIDUtils.generate();
        File file = new File(pathDir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 has no effect for PNG, which is lossless. The path is returned even when
            // compress reports false; only an exception yields null.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                out.close();
                Log.i("Scrawl", "ok_save_sd");
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public Handler handler1;
    @SuppressLint("HandlerLeak")
    Handler handler;
    public Bitmap HandWriting(Bitmap bitmap) {
        // Replaced on every draw. Older queued messages still write the same lastX/lastY fields.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    lastX = touchX;
                    lastY = touchY;
                }
                super.handleMessage(msg);
            }
        };
        Canvas canvas;
        if (cleared) {
            canvas = new Canvas(canvasBitmap);
            Log.i("Scrawl", "canvas ");
        } else {
            canvas = new Canvas(bitmap);
        }
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        // When drawing is false the bitmap comes back unchanged, so a touch-down only moves the
        // pen.
        if (drawing) {
            canvas.drawLine(lastX, lastY, touchX, touchY, paint);
        }
        if (cleared) {
            return canvasBitmap;
        }
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Message 1 is queued, not run, so by the time it is handled touchX/touchY hold this
        // event's coordinates, which it copies into lastX/lastY as the next segment's start.
        // handler exists only after a first draw.
        Message msg = new Message();
        msg = Message.obtain(handler, 1);
        handler.sendMessage(msg);
        touchX = event.getX();
        touchY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            drawing = false;
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            drawing = true;
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface ScrawlCallback {
        void callback(String path);
    }

    public void setCallback(ScrawlCallback callback) {
        this.callback = callback;
    }
}
