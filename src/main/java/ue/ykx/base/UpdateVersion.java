/*
 * Downloads an APK on a background thread, saves it as ykx.apk in the public download directory,
 * and then hands it to the system installer. downLoadFile streams the response into the file while
 * driving the caller's ProgressDialog as a 0 to 100 percentage of the content length. A 302 reply
 * is followed once by opening the Location URL on a second connection, which also replaces that
 * length. On success the dialog is cancelled and openAPKFile starts the install intent; on an
 * exception the dialog is cancelled and a failure toast is posted to the main thread.
 */
package ue.ykx.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ue.ykx.R;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class UpdateVersion {

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Expected byte count, set from the first response and again by openRedirectStream; -1 when
     * the server reports no length.
     */
    private int fileLength;

    public UpdateVersion(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; all network and file work runs on the new thread, and the dialog is stored
     * so onDownloadComplete can cancel it.
     */
    public void downLoadFile(final String url, ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;

        new Thread() {
            @Override
            public void run() {
                FileOutputStream outStream = null;
                InputStream inStream = null;
                HttpURLConnection urlConn = null;

                try {
                    URL urlObj = new URL(url);
                    urlConn = (HttpURLConnection) NBSInstrumentation.openConnection(urlObj.openConnection());
                    // Asks for an uncompressed body so the bytes read match the content length
                    // used for progress.
                    urlConn.setRequestProperty("Accept-Encoding", "identity");
                    fileLength = urlConn.getContentLength();
                    // A maximum of 100 makes the progress value a percentage.
                    UpdateVersion.this.progressDialog.setMax(100);
                    inStream = urlConn.getInputStream();
                    // Only status 302 is followed by hand, and only once; the first stream is
                    // closed before the new one is opened.
                    if (302 == urlConn.getResponseCode()) {
                        closeQuietly(inStream);
                        inStream = openRedirectStream(urlConn.getHeaderField("Location"));
                    }

                    if (inStream != null) {
                        File apkFile = getApkFile();
                        outStream = new FileOutputStream(apkFile);
                        // 1 KB buffer; progress is updated after every chunk written.
                        byte[] buf = new byte[1024];
                        int byteRead = 0, byteSum = 0;
                        int count = 0;

                        while ((count = inStream.read(buf)) != -1) {
                            byteRead = count;
                            outStream.write(buf, 0, byteRead);
                            byteSum += byteRead;
                            // Percentage of bytes written: 512000 of 1024000 bytes gives (int)(0.5
                            // * 100) = 50.
                            UpdateVersion.this.progressDialog.setProgress((int) ((double) byteSum / (double) fileLength * 100));
                        }

                    }

                    outStream.flush();
                    if (outStream != null) {
                        outStream.close();
                    }
                    // Runs on the download thread after the file has been closed.
                    onDownloadComplete();
                }

                catch (Exception e) {
                    e.printStackTrace();
                    // The dialog is cancelled here, and the toast is posted to the main looper
                    // because this code runs on the download thread.
                    UpdateVersion.this.progressDialog.cancel();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort(R.string.download_fail);
                        }
                    });
                } finally {
                    // Runs on both paths; either stream may still be null if the failure came
                    // early.
                    closeQuietly(outStream);
                    closeQuietly(inStream);
                    if (urlConn != null) {
                        urlConn.disconnect();
                    }
                }

            }
        }.start();
    }

    private File getApkFile() {
        // A fixed name, so each download overwrites the last file and openAPKFile finds it without
        // being passed a path.
        return new File(Environment.getExternalStoragePublicDirectory("download"), "ykx.apk");
    }

    /**
     * Null is skipped and close failures are only logged, so cleanup never throws.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private InputStream openRedirectStream(String strUrl) {
        InputStream inStream = null;

        try {
            // Only spaces are percent-encoded; other characters in the Location value pass through
            // unchanged.
            strUrl = strUrl.replaceAll(" ", "%20");
            URL targetUrl = new URL(strUrl);
            HttpURLConnection urlConn = (HttpURLConnection) NBSInstrumentation.openConnection(targetUrl.openConnection());
            // 5 s connect timeout for the redirected request.
            urlConn.setConnectTimeout(5000);
            urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            urlConn.setRequestProperty("Accept-Language", "zh-CN");
            urlConn.setRequestProperty("Charset", "UTF-8");
            urlConn.setRequestProperty("Accept-Connection", "identity");
            urlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            // Replaces the length from the first response with the redirected one, which the
            // progress calculation then uses.
            fileLength = urlConn.getContentLength();
            inStream = urlConn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when any step above throws; the exception is only logged.
        return inStream;
    }

    private void onDownloadComplete() {
        // Cancels the dialog from the download thread, then launches the installer.
        progressDialog.cancel();
        openAPKFile();
    }

    /**
     * Can be called without a download and opens whatever file getApkFile points to.
     */
    public void openAPKFile() {
        new Thread() {
            @Override
            public void run() {
                Context context = UpdateVersion.this.context;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required because the stored context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    File apkFile = getApkFile();
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(UpdateVersion.this.context, "ue.ykx.fileprovider", apkFile);
                    } else {
                        uri = Uri.fromFile(apkFile);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } finally {
                    context = null;
                }
            }
        }.start();
    }

    public static void startInstallPermissionSettingActivity(Context context) {
        // Opens the settings screen where the user lets this app install unknown apps; that action
        // exists from Android O on.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
