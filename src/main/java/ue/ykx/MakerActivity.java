/*
 * Shows one web page in a WebView and lets the user save a snapshot of it as a JPEG. onCreate
 * looks up the view, and init then configures it, loads the page and attaches a long-press
 * listener. A long press renders the WebView into a bitmap held in a field. Choosing the dialog's
 * single item hands that bitmap to saveMyBitmap, which writes it under the external DCIM folder
 * and asks the media scanner to index it. Back presses walk the page history first and leave the
 * screen only on a second press within two seconds, and lifecycle overrides wrap the superclass
 * calls in tracing hooks.
 */
package ue.ykx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ue.ykx.base.BaseActivity;

@NBSInstrumented
public class MakerActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;
    private WebView webView;
    /**
     * Snapshot from the most recent long press; it is overwritten on each long press and is null
     * when capture failed, in which case choosing the save item does nothing.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maker);
        // initWebView must run first because init dereferences the webView field it assigns.
        initWebView();
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_webview);
    }

    private void init() {
        webView.setDrawingCacheEnabled(true);
        NBSWebLoadInstrument.setWebViewClient(webView, new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        String tag = "APP_TAG/6.0";
        // The tag is appended directly to the default agent string, so the page receives the stock
        // user agent followed by this tag.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + tag);//自定义UA
        String url = "http://sales.example/#/home";
        webView.loadUrl(url);
        View.OnLongClickListener oncl = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                NBSActionInstrumentation.onLongClickEventEnter(view, this);
                // Capture happens at press time, before the dialog appears, so the saved image
                // shows the page as it was when pressed rather than when the item is chosen.
                bitmap = captureWebView(webView);
                AlertDialog.Builder builder = new AlertDialog.Builder(MakerActivity.this);
                builder.setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (bitmap != null) {
                            saveMyBitmap(MakerActivity.this,bitmap);
                        }
                    }
                });
                builder.show();
                NBSActionInstrumentation.onLongClickEventExit();
                // Returning false reports the long press as not consumed to the view system.
                return false;
            }
        };
        webView.setOnLongClickListener(oncl);

    }

    /**
     * Writes the bitmap as a quality-100 JPEG named from the prefix, the current time in
     * milliseconds and .jpg, so successive saves get distinct names unless made in the same
     * millisecond. On an open or write failure it shows a failure toast and returns before the
     * scan broadcast, so only a successful write is announced.
     */
    public void saveMyBitmap(Context context, Bitmap mBitmap) {
        /** 首先保存图片 */
        String filePath = Environment.getExternalStorageDirectory() + "/DCIM/";
        //新建文件夹用于存放截屏
        File fileDir = new File(filePath, "cangke");
        if (!fileDir.exists()) {
            // mkdir creates only the final folder and its result is not checked, so a failure to
            // create it shows up as the FileNotFoundException caught below.
            fileDir.mkdir();
        }
        String fileName = "cangke" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = new File(fileDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The media scan broadcast asks the system to index the new file so gallery apps can list
        // it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 截图整个WebView
     */
    private Bitmap captureWebView(WebView webView) {
        // Height is the page content height scaled to screen pixels, so the bitmap covers the
        // whole scrolled page rather than just the visible part: content height 2000 at scale 1.5
        // gives 3000 pixels.
        float scale = webView.getScale();
        int width = webView.getWidth();
        int height = (int) (webView.getContentHeight() * scale);
        // Width or height is zero before layout or before content has loaded; returning null makes
        // the save step skip writing.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bmp;
        try {
            // ARGB_8888 takes four bytes per pixel, so a 1080 by 3000 page needs about 13 MB; an
            // allocation failure is turned into a null result instead of crashing.
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bmp);
        webView.draw(canvas);
        return bmp;
    }

    /**
     * Time of the last back press that showed the exit hint; zero means none yet, so the first
     * press at the history root always shows the hint.
     */
    private long lastBackPressTime = 0L;//第一次点击的时间

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {//是否可以返回
            webView.goBack();
        } else {
            // Two-press exit: after a hint at time 10000, a press at 11500 is 1500 ms later and
            // exits, while one at 12500 is over 2000 ms later and just shows the hint again and
            // restarts the window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // These lifecycle overrides only bracket the superclass call with tracing calls; keep the
        // super call between the begin and end hooks.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
