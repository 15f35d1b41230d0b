/*
 * Shows images in an ImageView and saves photos with a watermark. load chooses between a local
 * path, a cached download and a fresh download through HttpUtils. A download goes to a .tmp file,
 * which is renamed to the md5-named cache file on success. Every display path goes through decode,
 * which subsamples against a size limit. The saveImageBackUrl overloads read the photo at the
 * full-size limit, scale the app logo to it, draw the watermark with WaterUtils, and write a new
 * JPEG under IMAGE_DIRECTORY.
 */
package ue.ykx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.biz.entity.MapLocation;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.UUIDUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;

/**
 * 图片加载与保存。
 * 网络图片（http/https）下载到 IMAGE_DIRECTORY/cache/&lt;storagePath&gt; 下缓存，本地路径直接读取；
 * 拍照或相册图片加水印后另存为新文件，返回新文件路径。
 */
public class ImageLoaderUtils {

    /**
     * 图片解码时最长边的像素上限：原图与预览图。
     */
    private static final int IMAGE_MAX_SIZE = 1280;
    /**
     * Limit for thumbnails loaded with loadPreview.
     */
    private static final int PREVIEW_MAX_SIZE = 320;
    /**
     * JPEG quality, out of 100, for saved watermarked photos.
     */
    private static final int JPEG_QUALITY = 80;

    public static void mkdirs(String path) {
        File dir = new File(path);
        // Does nothing when the directory already exists.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * @param storagePath 缓存子目录（一般为图片所属单据或客户的 id），可为空
     */
    public static void loadImage(ImageView view, String url, String storagePath) {
        load(view, url, storagePath, true, IMAGE_MAX_SIZE, null);
    }

    /**
     * @param useCache false 时总是重新下载网络图片
     */
    public static void loadImage(ImageView view, String url, String storagePath, boolean useCache) {
        load(view, url, storagePath, useCache, IMAGE_MAX_SIZE, null);
    }

    /**
     * 加载大图，下载期间在 activity 上显示加载框，失败时提示。
     */
    public static void loadImage(String url, ImageView view, BaseActivity activity) {
        load(view, url, null, true, IMAGE_MAX_SIZE, activity);
    }

    /**
     * 按缩略尺寸加载。
     */
    public static void loadPreview(ImageView view, String url, String storagePath) {
        load(view, url, storagePath, true, PREVIEW_MAX_SIZE, null);
    }

    private static void load(final ImageView view, String url, String storagePath, boolean useCache,
                             final int maxSize, final BaseActivity activity) {
        // A missing view or an empty url is ignored without any message.
        if (view == null || StringUtils.isEmpty(url)) {
            return;
        }
        if (!isNetworkUrl(url)) {
            show(view, url, maxSize);
            return;
        }
        final File target = getCacheFile(url, storagePath);
        // A zero-length cache file is treated as missing and downloaded again.
        if (useCache && target.exists() && target.length() > 0) {
            show(view, target.getAbsolutePath(), maxSize);
            return;
        }
        mkdirs(target.getParent());
        // Downloading into a separate .tmp file keeps a partial download from looking like a cache
        // entry; a leftover temp file is deleted first.
        final File temp = new File(target.getAbsolutePath() + ".tmp");
        temp.delete();
        if (activity != null) {
            activity.showLoading();
        }
        HttpUtils.download(url, temp.getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The old cache file is removed first so the renamed download can take its place.
                target.delete();
                temp.renameTo(target);
                if (activity != null) {
                    activity.dismissLoading();
                }
                // A downloaded file that does not decode as an image gives a toast only when an
                // activity was passed.
                if (!show(view, target.getAbsolutePath(), maxSize) && activity != null) {
                    ToastUtils.showShort(R.string.image_get_fail);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Without an activity, a failed download gives no message and the view keeps its
                // current image.
                temp.delete();
                if (activity != null) {
                    activity.dismissLoading();
                    ToastUtils.showShort(R.string.image_get_fail);
                }
            }
        });
    }

    /**
     * 拍照或相册图片加水印（只有 logo）后另存，返回新文件路径。
     *
     * @param node true 时水印上还有 title 和时间
     */
    public static String saveImageBackUrl(Context context, String imagePath, String title, boolean node) throws IOException {
        Bitmap src = readImage(imagePath);
        // readImage throws IOException when the source cannot be decoded, so no watermark is drawn
        // for a bad path.
        Bitmap image = WaterUtils.createBitmap(context, src, getWatermark(context, src), title, node);
        return saveBitmap(image);
    }

    /**
     * 签到拍照：水印上有 title、时间和定位地址（没有定位时只有 title 和时间）。
     */
    public static String saveImageBackUrl(Context context, String imagePath, String title, MapLocation mapLocation) throws IOException {
        Bitmap src = readImage(imagePath);
        Bitmap watermark = getWatermark(context, src);
        Bitmap image;
        // Without a location, the title-and-time variant is used.
        if (mapLocation != null) {
            image = WaterUtils.createBitmap(context, src, watermark, title, mapLocation, true);
        } else {
            image = WaterUtils.createBitmap(context, src, watermark, title, true);
        }
        return saveBitmap(image);
    }

    /**
     * 巡店拍照：图片加水印（title 和时间）后另存，返回新的图片明细。
     */
    public static InspectionImageDtlVo saveImageBackUrl(Context context, String imagePath, String title) throws IOException {
        Bitmap src = readImage(imagePath);
        Bitmap image = WaterUtils.createBitmap(context, src, getWatermark(context, src), title, true);
        InspectionImageDtlVo inspectionImageDtl = new InspectionImageDtlVo();
        // The new detail gets a fresh id and the saved path, and is marked as new.
        inspectionImageDtl.setId(UUIDUtils.generate());
        inspectionImageDtl.setImageUrl(saveBitmap(image));
        inspectionImageDtl.setIsNew(true);
        return inspectionImageDtl;
    }

    private static boolean isNetworkUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static File getCacheFile(String url, String storagePath) {
        String dir = CommonAttributes.IMAGE_DIRECTORY + "/cache";
        if (StringUtils.isNotEmpty(storagePath)) {
            dir = dir + "/" + storagePath;
        }
        // The file name is the md5 of the full url, so one url under one storagePath always maps
        // to the same file, e.g. IMAGE_DIRECTORY/cache/<storagePath>/<32 hex chars>.
        return new File(dir, md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Each digest byte becomes two lowercase hex digits, giving 32 characters in all.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            // Falls back to the string's hashCode, which may be negative, if MD5 or UTF-8 is
            // unavailable.
            return String.valueOf(text.hashCode());
        }
    }

    private static boolean show(ImageView view, String path, int maxSize) {
        Bitmap bitmap = decode(path, maxSize);
        if (bitmap == null) {
            return false;
        }
        view.setImageBitmap(bitmap);
        return true;
    }

    /**
     * 按最长边不超过 maxSize 的比例缩小解码；文件不存在或不是图片时返回 null。
     */
    private static Bitmap decode(String path, int maxSize) {
        if (StringUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more would still leave the longest side at or
        // above maxSize. For a 4000px side and a 1280 limit, 4000/2 = 2000 is at least 1280, so
        // the size becomes 2. Then 4000/4 = 1000 is below 1280, so the loop stops and the image
        // decodes at about 2000px.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // BitmapFactory works with inSampleSize in powers of two, which is why the loop doubles.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap readImage(String imagePath) throws IOException {
        Bitmap src = decode(imagePath, IMAGE_MAX_SIZE);
        if (src == null) {
            throw new IOException("Image can not be read: " + imagePath);
        }
        return src;
    }

    /**
     * 水印用应用图标，宽度缩到图片宽度的六分之一。
     */
    private static Bitmap getWatermark(Context context, Bitmap src) {
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo);
        // The logo is one sixth of the photo's width, at least 1px, and its height keeps the
        // logo's aspect ratio. A 1200px-wide photo with a 300x150 logo gives a 200x100 watermark.
        int width = Math.max(1, src.getWidth() / 6);
        int height = Math.max(1, logo.getHeight() * width / logo.getWidth());
        return Bitmap.createScaledBitmap(logo, width, height, true);
    }

    private static String saveBitmap(Bitmap bitmap) throws IOException {
        mkdirs(CommonAttributes.IMAGE_DIRECTORY);
        File file = new File(CommonAttributes.IMAGE_DIRECTORY, "IMG_" + UUIDUtils.generate() + ".jpg");
        // The stream is closed in finally even if compress throws.
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
