/*
 * Scans a barcode or QR code from the back camera preview and returns its text to the caller.
 * onResume opens the camera at once if the preview surface already exists; otherwise it registers
 * for surfaceCreated, which opens it. onPause releases the camera. The camera hands over one
 * preview frame at a time through a one-shot callback, and onPreviewFrame decodes that frame. On a
 * miss, onPreviewFrame re-arms the callback for the next frame, so only one frame is handled at a
 * time. The shared MultiFormatReader is reset after every attempt.
 */
package ue.ykx.qrcodescan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ToastUtils;

/**
 * 扫码界面：用相机预览帧识别条码或二维码，识别到的文字以 "result" 返回（RESULT_OK）.
 * Frames arrive one at a time through onPreviewFrame; a frame with no code asks for the next one.
 */
public class OpenScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Null whenever the camera is closed; openCamera and closeCamera test it, so a repeated call
     * does nothing extra.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Tells onResume whether it can open the camera directly or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    private MultiFormatReader reader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_scan);
        setTitle(R.string.lbl_scan);
        showBackKey();

        // TRY_HARDER spends more time on each frame for better accuracy, and CHARACTER_SET sets
        // the encoding used for byte-mode content.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader = new MultiFormatReader();
        reader.setHints(hints);
        surfaceHolder = ((SurfaceView) findViewById(R.id.sv_scan_preview)).getHolder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the activity resumes with the surface still alive, surfaceCreated will not fire
        // again, so the camera has to be opened here.
        if (hasSurface) {
            openCamera();
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        // The callback is removed only if the surface never came up; once the surface exists, the
        // callback stays registered so surfaceDestroyed can clear the flag.
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated callback opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated again.
        hasSurface = false;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null on devices without a back-facing camera, and throwing
            // sends that case into the same failure path as any other open error.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            // 竖屏显示，预览帧识别前同样转成竖向
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when it is listed as supported, because setParameters
            // rejects unsupported values.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Arms the first one-shot callback only after the preview has started; onPreviewFrame
            // re-arms it after each miss.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // Any failure releases whatever was opened, tells the user, and closes the screen
            // without setting a result.
            closeCamera();
            ToastUtils.showShort(R.string.a19_camera_open_failed);
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Detaches the pending frame callback before the preview is stopped and the camera
            // released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // The preview size is read from the camera that delivered the frame, and it gives decode
        // the frame's width and height.
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * 识别一帧（NV21，只用亮度部分），先顺时针转 90 度与竖屏画面一致；没有识别到返回 null.
     */
    private String decode(byte[] data, int width, int height) {
        // In NV21 the Y plane fills the first width*height bytes, so a shorter buffer cannot hold
        // a whole frame.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        // Rotates the luminance plane 90 degrees clockwise: source pixel (x, y) moves to row x,
        // column height-1-y of an image that is height wide and width tall. For a 4x2 frame, pixel
        // (0,0) lands at index 0*2+1 = 1 and pixel (3,1) at 3*2+0 = 6.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + (height - 1 - y)] = data[y * width + x];
            }
        }
        // Width and height are swapped to match the rotated buffer, and the crop covers the whole
        // image.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false);
        try {
            // decodeWithState keeps the hints set in onCreate instead of clearing them on each
            // call.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // A frame with no readable code is the normal miss case and gives null.
            return null;
        } finally {
            // Clears the reader's per-decode state, whether or not a code was found.
            reader.reset();
        }
    }
}
