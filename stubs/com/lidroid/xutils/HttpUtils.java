// Stand-in for the xUtils HTTP client (com.lidroid.xutils.HttpUtils, not served by any registry).
// Real HTTP over HttpURLConnection: method, URL with query parameters, headers, a body entity or
// form fields and file parts (multipart when files are present), one timeout for connecting and
// reading, the given User-Agent. A reply status of 300 or more fails with HttpException carrying
// the reason phrase. Asynchronous sends run on a background thread and report on the main thread.
// Nothing is cached, so the cache settings keep nothing.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

    private final int timeout;
    private final String userAgent;

    /** @param timeout connect and read timeout in milliseconds */
    public HttpUtils(int timeout, String userAgent) {
        this.timeout = timeout;
        this.userAgent = userAgent;
    }

    public void configHttpCacheSize(int size) {
    }

    public void configDefaultHttpCacheExpiry(long expiry) {
    }

    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = execute(method, url, params, null);
        try {
            return new ResponseStream(conn.getInputStream(), charsetOf(conn));
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
                                   RequestCallBack<T> callBack) {
        return runAsync(new Callable<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T call() throws Exception {
                return (T) sendSync(method, url, params).readString();
            }
        }, callBack);
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume,
                                      RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, autoResume, false, callback);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, autoResume, autoRename, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params,
                                      RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, params, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume,
                                      RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, params, autoResume, false, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume,
                                      boolean autoRename, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, params, autoResume, autoRename, callback);
    }

    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
                                      RequestCallBack<File> callback) {
        return download(method, url, target, params, false, false, callback);
    }

    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
                                      boolean autoResume, RequestCallBack<File> callback) {
        return download(method, url, target, params, autoResume, false, callback);
    }

    /**
     * Writes the reply body to target. autoResume asks only for the bytes after those already in
     * target and appends them when the server answers with a partial reply; autoRename names the
     * file after the reply's Content-Disposition file name, in target's folder.
     */
    public HttpHandler<File> download(final HttpMethod method, final String url, final String target,
                                      final RequestParams params, final boolean autoResume, final boolean autoRename,
                                      RequestCallBack<File> callback) {
        return runAsync(new Callable<File>() {
            @Override
            public File call() throws Exception {
                File file = new File(target);
                String range = null;
                if (autoResume && file.length() > 0) {
                    range = "bytes=" + file.length() + "-";
                }
                HttpURLConnection conn = execute(method, url, params, range);
                boolean append = range != null && conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                    in.close();
                }
                if (autoRename) {
                    String disposition = conn.getHeaderField("Content-Disposition");
                    Matcher m = disposition == null ? null : FILENAME.matcher(disposition);
                    if (m != null && m.find()) {
                        File renamed = new File(file.getParentFile(), m.group(1));
                        if (file.renameTo(renamed)) {
                            file = renamed;
                        }
                    }
                }
                return file;
            }
        }, callback);
    }

    private <T> HttpHandler<T> runAsync(final Callable<T> work, final RequestCallBack<T> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = work.call();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, error.getMessage());
                        }
                    });
                }
            }
        });
        return new HttpHandler<T>();
    }

    /** Sends the request and returns the connection once a success status has arrived. */
    private HttpURLConnection execute(HttpMethod method, String url, RequestParams params, String range)
            throws HttpException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ascii(withQuery(url, params))).openConnection();
            conn.setRequestMethod(method.name());
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (range != null) {
                conn.setRequestProperty("Range", range);
            }

            HttpEntity entity = null;
            if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                entity = bodyOf(params);
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
            }
            if (params != null) {
                for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (entity != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                entity.writeTo(body);
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.size());
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }

            int status = conn.getResponseCode();
            if (status >= 300) {
                String reason = conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(reason);
            }
            return conn;
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }

    /** The URL with its non-ASCII characters (a name in a path) percent-encoded as UTF-8, as the library sends them. */
    private static String ascii(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int cp : url.codePoints().toArray()) {
            sb.append(cp < 128 ? String.valueOf((char) cp) : URLEncoder.encode(new String(Character.toChars(cp)), "UTF-8"));
        }
        return sb.toString();
    }

    private static String withQuery(String url, RequestParams params) throws IOException {
        if (params == null || params.getQueryStringParams().isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (String[] p : params.getQueryStringParams()) {
            sb.append(sep).append(URLEncoder.encode(p[0], "UTF-8")).append('=');
            if (p[1] != null) {
                sb.append(URLEncoder.encode(p[1], "UTF-8"));
            }
            sep = '&';
        }
        return sb.toString();
    }

    private static HttpEntity bodyOf(RequestParams params) throws IOException {
        if (params != null && params.getBodyEntity() != null) {
            return params.getBodyEntity();
        }
        if (params != null && !params.getFileParams().isEmpty()) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            ContentType text = ContentType.create("text/plain", Charset.forName("UTF-8"));
            for (String[] p : params.getBodyParams()) {
                builder.addTextBody(p[0], p[1] == null ? "" : p[1], text);
            }
            for (Map.Entry<String, File> f : params.getFileParams().entrySet()) {
                builder.addBinaryBody(f.getKey(), f.getValue());
            }
            return builder.build();
        }
        StringBuilder form = new StringBuilder();
        List<String[]> fields = params == null ? Collections.<String[]>emptyList() : params.getBodyParams();
        for (String[] p : fields) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
            if (p[1] != null) {
                form.append(URLEncoder.encode(p[1], "UTF-8"));
            }
        }
        return new StringEntity(form.toString(),
                ContentType.create("application/x-www-form-urlencoded", Charset.forName("UTF-8")));
    }

    private static String charsetOf(HttpURLConnection conn) {
        String type = conn.getContentType();
        Matcher m = type == null ? null : CHARSET.matcher(type);
        return m != null && m.find() ? m.group(1) : "UTF-8";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
