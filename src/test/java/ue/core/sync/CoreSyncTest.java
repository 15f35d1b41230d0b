/*
 * Runs CoreSynchronizer against a loopback HttpServer that each test starts on a free port. setUp
 * points Urls at that port and refreshes HttpUtils. The /app/sync handler records the Accept
 * header and the URL-decoded jsonData form field, then answers with the reply string the test set
 * beforehand. A test therefore sets reply, calls sync, and then reads postedJson and accept. The
 * tests cover the posted request and the typed reply, a round trip through the local SQLite
 * tables, and how server statuses turn into exceptions.
 */
package ue.core.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.vo.AppPull;
import ue.core.sync.vo.AppPushResult;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.AppSyncResult;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;

/**
 * The /app/sync request that CoreSynchronizer posts and the reply it reads back, over a loopback
 * server that records the request and answers with a set Message.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreSyncTest {

    private HttpServer server;
    /**
     * Body of the next answer; the handler reads it on every request, so each test sets it before
     * calling sync.
     */
    private String reply;
    /**
     * Decoded jsonData of the last request; it stays null if no form field starts with jsonData=.
     */
    private String postedJson;
    private String accept;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // base address is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/sync", exchange -> {
            accept = exchange.getRequestHeaders().getFirst("Accept");
            String form = read(exchange.getRequestBody());
            // The form fields are percent-encoded, so an & inside the JSON arrives encoded;
            // splitting on & and then decoding only the jsonData value recovers it intact.
            for (String field : form.split("&")) {
                if (field.startsWith("jsonData=")) {
                    postedJson = URLDecoder.decode(field.substring("jsonData=".length()), "UTF-8");
                }
            }
            // The declared length is the UTF-8 byte count, not the character count, since the
            // Chinese names take more than one byte each.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The new Urls object is not kept; only the effect of its constructor on the base address
        // is wanted.
        new Urls("http://127.0.0.1:" + server.getAddress().getPort());
        context = RuntimeEnvironment.getApplication();
        HttpUtils.refresh(context);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pushAndPullTravelTogetherAndTheReplyKeepsItsTypes() throws Exception {
        SyncRecord customer = new SyncRecord();
        customer.put("id", "c1");
        customer.put("name", "便利店");
        customer.put("is_deleted", CommonAttributes.FALSE);
        // cover on a key not yet in the record returns null, and the value it sets must still
        // reach the posted JSON, as checked below.
        assertNull(customer.cover("remark", "新客户"));
        SyncTable push = new SyncTable(1);
        push.put("bas_customer", Arrays.asList(customer));
        // Both AppPull forms are sent: a table with a start version, and one that also carries a
        // toVersion of 20, which is read back from the posted list.
        AppSync appSync = new AppSync(push, Arrays.asList(new AppPull("bas_customer", 5L),
                new AppPull("biz_order", 10L, 20L, null)));

        // The reply relies on fastjson accepting single quotes; content is a JSON string inside
        // the outer object that holds the push result and the pulled rows.
        reply = "{'status':0,'content':\"{'appPushResult':{'bas_customer':7},"
                + "'appPullResult':{'bas_customer':[{'id':'c1','version':7,'is_deleted':0,'credit_limit':12.5},"
                + "{'id':'c2','version':6,'is_deleted':1,'create_date':1546300800000}]}}\"}";
        AppSyncResult result = CoreSynchronizer.sync(context, appSync, null);

        assertEquals("application/vnd.ykx.sync-v1+json", accept);
        JSONObject sent = JSON.parseObject(postedJson);
        JSONObject sentCustomer = sent.getJSONObject("appPushTable").getJSONArray("bas_customer").getJSONObject(0);
        assertEquals("便利店", sentCustomer.getString("name"));
        assertEquals("新客户", sentCustomer.getString("remark"));
        assertEquals("bas_customer", sent.getJSONArray("appPullList").getJSONObject(0).getString("table"));
        assertEquals(5L, sent.getJSONArray("appPullList").getJSONObject(0).getLongValue("version"));
        assertEquals(20L, sent.getJSONArray("appPullList").getJSONObject(1).getLongValue("toVersion"));

        AppPushResult pushed = result.getAppPushResult();
        assertEquals(Long.valueOf(7), pushed.get("bas_customer"));
        List<SyncRecord> pulled = result.getAppPullResult().get("bas_customer");
        assertEquals(2, pulled.size());
        SyncRecord deleted = pulled.get(1);
        assertTrue(deleted instanceof SyncRecord);
        // is_deleted 1 and 0 come back as CommonAttributes.TRUE and FALSE, while create_date keeps
        // its millisecond value as a Long.
        assertEquals(CommonAttributes.TRUE, deleted.get("is_deleted"));
        assertEquals(1546300800000L, deleted.get("create_date"));
        assertEquals(CommonAttributes.FALSE, pulled.get(0).get("is_deleted"));
    }

    @Test
    public void syncPushesUnpushedRowsAndAppliesPulledOnes() throws Exception {
        SQLiteOpenHelper.getInstance(context);
        SQLiteOpenHelper.cleanDb();
        SQLiteDatabase db = SQLiteOpenHelper.getDb();
        // u1 is a local row with version 0 and is_pushed 0, which gives the sync one row to push.
        db.execSQL("insert into bas_unit ( id, is_deleted, create_date, edit_date, version, name, is_pushed )"
                + " values ( 'u1', 0, 1, 1, 0, '件', 0 )");
        reply = "{'status':0,'content':\"{'appPushResult':{'bas_unit':9},'appPullResult':{'bas_unit':["
                + "{'id':'u2','is_deleted':0,'version':8,'name':'箱','enterprise':'e1'},"
                + "{'id':'u3','is_deleted':1,'version':8,'name':'旧'}]}}\"}";

        // The last argument names the table to sync; the reply gives u1 version 9 and pulls u2 and
        // u3.
        CoreSynchronizer.sync(context, true, null, null, null, true, null, "bas_unit");

        JSONObject sent = JSON.parseObject(postedJson);
        assertEquals("u1", sent.getJSONObject("appPushTable").getJSONArray("bas_unit").getJSONObject(0).getString("id"));
        assertEquals(0L, sent.getJSONArray("appPullList").getJSONObject(0).getLongValue("version"));
        // After the sync u1 holds version 9 from the push result and is_pushed 1, which rows()
        // renders as "9,1|".
        assertEquals("9,1|", rows(db, "select version, is_pushed from bas_unit where id = 'u1'"));
        assertEquals("箱,e1,1|", rows(db, "select name, enterprise, is_pushed from bas_unit where id = 'u2'"));
        // u3 came back with is_deleted 1 and has no local row, so the query renders as an empty
        // string.
        assertEquals("", rows(db, "select name from bas_unit where id = 'u3'"));
    }

    @Test
    public void serverStatusesBecomeSyncErrors() throws Exception {
        // There is no push table and one pull from version 0, so each failure comes from the reply
        // alone.
        AppSync appSync = new AppSync(null, Arrays.asList(new AppPull("bas_goods", 0L)));

        // Statuses 101 and 103 map to their own exceptions; a zero status with empty content and
        // status 1 both give SyncException.
        assertSyncFails("{'status':101,'content':'dirty'}", appSync, UpdateDirtyDataException.class);
        assertSyncFails("{'status':103,'content':'exists'}", appSync, AlreadyExistsException.class);
        assertSyncFails("{'status':0,'content':''}", appSync, SyncException.class);
        assertSyncFails("{'status':1,'content':'failed'}", appSync, SyncException.class);
    }

    private void assertSyncFails(String answer, AppSync appSync, Class<? extends Exception> expected) throws Exception {
        reply = answer;
        try {
            CoreSynchronizer.sync(context, appSync, null);
            // fail throws AssertionError, which is not an Exception, so the catch below does not
            // swallow it, and the exact class comparison rejects subclasses.
            fail("Expected " + expected.getSimpleName() + " for " + answer);
        } catch (Exception e) {
            assertEquals(expected, e.getClass());
        }
    }

    /**
     * Renders each row's columns as strings joined by commas, with each row ending in |; a query
     * with no rows gives the empty string.
     */
    private static String rows(SQLiteDatabase db, String sql) {
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rows.append(i > 0 ? "," : "").append(cursor.getString(i));
                }
                rows.append('|');
            }
        }
        return rows.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
