/*
 * Runs two core async tasks through RootApp.run and checks the result each one hands back. One
 * task reads goods units from the local database; the other asks a local HTTP server whether a
 * newer app version exists. The database test empties all tables before inserting its units. The
 * network test points Urls at the server's random port and calls HttpUtils.refresh before the task
 * starts.
 */
package ue.core.common.asynctask;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.bas.asynctask.LoadGoodsUnitListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsUnitListAsyncTaskResult;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.sys.asynctask.CheckAppVersionAsyncTask;
import ue.core.sys.asynctask.result.CheckAppVersionAsyncTaskResult;
import ue.ykx.RootApp;

/**
 * Tasks started with execute() run their work in the background and hand the result to the callback
 * on the main thread, whether they take their work as doInBackground(Object...) with Void[]
 * parameters or as doInBackground(Void...).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreAsyncTaskTest {

    /**
     * JUnit builds a new instance for each test, so the application context is read again for
     * every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void taskReadingVoidParametersDeliversItsResult() {
        SQLiteOpenHelper.getInstance(context);
        // cleanDb empties the tables, so only the two units inserted below are listed, in the
        // order 箱 then 瓶.
        SQLiteOpenHelper.cleanDb();
        SQLiteOpenHelper.getDb().execSQL("insert into bas_unit ( id, is_deleted, create_date, name ) values ( 'u1', 0, 1, '箱' )");
        SQLiteOpenHelper.getDb().execSQL("insert into bas_unit ( id, is_deleted, create_date, name ) values ( 'u2', 0, 2, '瓶' )");

        LoadGoodsUnitListAsyncTask task = new LoadGoodsUnitListAsyncTask(context);
        LoadGoodsUnitListAsyncTaskResult result = RootApp.run(task);

        assertEquals(AsyncTaskResult.SUCCESS, result.getStatus());
        assertEquals(Arrays.asList("箱", "瓶"), result.getGoodsUnits());
    }

    @Test
    public void taskWorkingInDoInBackgroundVoidDeliversItsResult() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context path matches as a prefix, so the request for /app/app/version/2.1.0 reaches
        // this handler.
        server.createContext("/app/app/version/", exchange -> {
            // The handler echoes the request path into downloadUrl, so the assertion on
            // /app/app/version/2.1.0.apk proves the task put the version it was given into the
            // path. The content is itself a JSON string nested in the reply, and status 140 is
            // expected to become UNMANDATORY_UPDATE.
            byte[] body = ("{'status':140,'content':\"{'description':'修复问题','downloadUrl':'"
                    + exchange.getRequestURI().getPath() + ".apk'}\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            new Urls("http://127.0.0.1:" + server.getAddress().getPort());
            HttpUtils.refresh(context);

            CheckAppVersionAsyncTaskResult result = RootApp.run(new CheckAppVersionAsyncTask(context, "2.1.0"));

            assertEquals(CheckAppVersionAsyncTaskResult.UNMANDATORY_UPDATE, result.getStatus());
            assertEquals("修复问题", result.getApp().getDescription());
            assertEquals("/app/app/version/2.1.0.apk", result.getApp().getDownloadUrl());
        } finally {
            server.stop(0);
        }
    }
}
