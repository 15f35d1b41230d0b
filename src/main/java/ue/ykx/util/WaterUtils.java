/*
 * Produces a watermarked copy of a photo. The source is drawn onto a new ARGB_8888 bitmap of the
 * same size, and a watermark image is placed in the bottom-right corner. On request, a centred
 * white title and timestamp are drawn near the bottom, plus an address line in the second
 * overload. When a network is available, the timestamp is the local time shifted by an offset kept
 * in shared preferences.
 */
package ue.ykx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;

import ue.core.biz.entity.MapLocation;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.SharedPreferencesUtils;

/**
 * 水印工具类
 */

public class WaterUtils {
    /**
     * Holds the offset last read from preferences, in milliseconds added to the local clock. Every
     * online call overwrites it.
     */
    private static long timeDifference;


    public static Bitmap createBitmap(Context context, Bitmap src, Bitmap watermark, String title, boolean node) {
        // A null source returns null. The watermark's size is read without a check, so it must be
        // non-null.
        if (src == null) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getWidth();
        int wh = watermark.getHeight();
        Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
        Canvas cv = new Canvas( newb );
        cv.drawBitmap( src, 0, 0, null );
        // The watermark sits 5 px in from the right and bottom edges. For a 1080x1920 photo and a
        // 100x50 mark, it lands at (975, 1865).
        cv.drawBitmap( watermark, w - ww - 5, h - wh - 5, new Paint() );
        // 联网时按服务器时间差校正水印时间
        String time;
        if (NetworkUtils.isAvailable(context)) {
            timeDifference = SharedPreferencesUtils.getLong(context, "num", "time_difference",0);
            // For example, a stored offset of 120000 turns a local 10:00 into 10:02 in the stamp.
            // With no stored value, the default of 0 leaves the local time unchanged.
            long timestampNew = DateUtils.now().getTime() + timeDifference;
            java.util.Date date = new Date(timestampNew);
            // The pattern puts two spaces between the date and the time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            time = sdf.format(date);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            time = sdf.format(DateUtils.now());
        }
        // With node false, only the watermark image is added, and the title and time are not
        // drawn.
        if (node) {
            if (time != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                paint.setTextSize(72);
                timePaint.setTextSize(60);
                paint.setColor(Color.WHITE);
                timePaint.setColor(Color.WHITE);
                paint.setTypeface(Typeface.DEFAULT);
                timePaint.setTypeface(Typeface.DEFAULT);
                paint.setTextAlign(Paint.Align.CENTER);
                timePaint.setTextAlign(Paint.Align.CENTER);
                // Both lines are centred on the middle column, with baselines 136 and 64 px above
                // the bottom edge, for example y 1784 and 1856 on a photo 1920 px high. Text sizes
                // are fixed pixels and do not scale with the photo.
                cv.drawText(title, w / 2, h - 136, paint);
                cv.drawText(time, w / 2, h - 64, timePaint);
            }
        }
        cv.save( Canvas.ALL_SAVE_FLAG );
        cv.restore();
        return newb;
    }

    /**
     * Works like the overload above, and when node is true it also draws the location text. In
     * that case mapLocation must be non-null.
     */
    public static Bitmap createBitmap(Context context, Bitmap src, Bitmap watermark, String title, MapLocation mapLocation, boolean node) {
        if (src == null) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int ww = watermark.getWidth();
        int wh = watermark.getHeight();
        Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
        Canvas cv = new Canvas( newb );
        cv.drawBitmap( src, 0, 0, null );
        cv.drawBitmap( watermark, w - ww - 5, h - wh - 5, new Paint() );
        // 联网时按服务器时间差校正水印时间
        String time;
        if (NetworkUtils.isAvailable(context)) {
            timeDifference = SharedPreferencesUtils.getLong(context, "num", "time_difference",0);
            long timestampNew = DateUtils.now().getTime() + timeDifference;
            java.util.Date date = new Date(timestampNew);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            time = sdf.format(date);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            time = sdf.format(DateUtils.now());
        }
        if (node) {
            if (time != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                Paint addrPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                paint.setTextSize(72);
                timePaint.setTextSize(60);
                addrPaint.setTextSize(40);
                paint.setColor(Color.WHITE);
                timePaint.setColor(Color.WHITE);
                addrPaint.setColor(Color.WHITE);
                paint.setTypeface(Typeface.DEFAULT);
                timePaint.setTypeface(Typeface.DEFAULT);
                addrPaint.setTypeface(Typeface.DEFAULT);
                paint.setTextAlign(Paint.Align.CENTER);
                timePaint.setTextAlign(Paint.Align.CENTER);
                addrPaint.setTextAlign(Paint.Align.CENTER);
                cv.drawText(title, w / 2, h - 136, paint);
                cv.drawText(time, w / 2, h - 64, timePaint);
                // The address uses the smallest size, with its baseline 10 px above the bottom,
                // below the time line.
                String address = mapLocation.getLocation();
                cv.drawText(address, w / 2, h - 10, addrPaint);
            }
        }
        cv.save();
        cv.restore();
        return newb;
    }
}
