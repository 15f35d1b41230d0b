/*
 * Runs HttpUtils against a JDK HttpServer on a free loopback port and records what each request
 * carried. The tests check headers, query encoding, the raw and multipart bodies, the conversion
 * of the reply into a Message, recognition of a 401, and delivery of async callbacks on the main
 * looper. setUp stores an access token before calling HttpUtils.refresh, so requests carry it as a
 * bearer header. The handler writes into instance fields that each test reads after its call
 * returns, and every test gets a new server that tearDown stops.
 */
package ue.core.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.common.vo.Message;

/**
 * The app's HttpUtils over the xUtils stand-in, against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsStubsTest {

    private static final String TOKEN = "0123456789abcdef0123456789abcdef";

    private HttpServer server;
    private String base;
    private Context context;

    /** What the server saw of the last request. */
    private String method, query, accept, authorization, userAgent, contentType, body;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.putCryptographicString(context, "principal", "accessToken", TOKEN);
        // refresh runs after the token is written, so the Authorization assertion sees this token.
        HttpUtils.refresh(context);

        // Port 0 makes the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                method = exchange.getRequestMethod();
                query = exchange.getRequestURI().getRawQuery();
                accept = exchange.getRequestHeaders().getFirst("Accept");
                authorization = exchange.getRequestHeaders().getFirst("Authorization");
                userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                body = read(exchange.getRequestBody());
                // The reply has the status and content shape that HttpUtils turns into a Message.
                byte[] reply = "{\"status\":0,\"content\":\"新单号\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                // The exact length is sent, so the reply goes unchunked.
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.createContext("/app/denied", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the 401 with no body.
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Reads the whole stream into a buffer and decodes it as UTF-8, which the expected bodies
     * assume.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void postWithEntityReachesServerAndReplyBecomesMessage() throws Exception {
        RequestParams params = new RequestParams();
        // The query value is percent-encoded from its UTF-8 bytes, with multibyte characters as
        // %XX triples, which the raw query below pins.
        params.addQueryStringParameter("fieldFilters", "[{\"name\":\"客户\"}]");
        params.setBodyEntity(new StringEntity("{\"name\":\"张三\"}", "UTF-8"));

        // The given media type becomes the Accept header, and the entity is sent as the raw body.
        Message message = HttpUtils.sendSyncReturnMessage(context, HttpMethod.POST, base + "/app/echo",
                "application/vnd.ykx.customer-v1+json", params);

        assertEquals(0, message.getStatus());
        assertEquals("新单号", message.getContent());
        assertEquals("POST", method);
        assertEquals("fieldFilters=%5B%7B%22name%22%3A%22%E5%AE%A2%E6%88%B7%22%7D%5D", query);
        assertEquals("application/vnd.ykx.customer-v1+json", accept);
        assertEquals("Bearer " + TOKEN, authorization);
        // The User-Agent is built by HttpUtils, so only its prefix is checked.
        assertTrue(userAgent, userAgent.startsWith("YKX/"));
        assertEquals("{\"name\":\"张三\"}", body);
    }

    @Test
    public void formFieldsAndFilesGoAsMultipart() throws Exception {
        File image = File.createTempFile("sign", ".png");
        FileOutputStream out = new FileOutputStream(image);
        out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
        out.close();
        RequestParams params = new RequestParams();
        params.addBodyParameter("jsonData", "{\"t\":1}");
        params.addBodyParameter("imageFiles0", image);

        // A File body parameter makes the request multipart/form-data, carrying both the text
        // field and the file content.
        HttpUtils.sendSyncReturnMessageForSync(context, HttpMethod.POST, base + "/app/echo",
                "application/vnd.ykx.sync-v1+json", params);

        assertTrue(contentType, contentType.startsWith("multipart/form-data"));
        assertTrue(body, body.contains("name=\"jsonData\"") && body.contains("{\"t\":1}"));
        assertTrue(body, body.contains("name=\"imageFiles0\"") && body.contains("PNGDATA"));
    }

    @Test
    public void unauthorizedReplyIsRecognised() {
        try {
            // The 401 surfaces as the Apache HttpException, not as a Message.
            HttpUtils.sendSyncReturnMessage(context, HttpMethod.GET, base + "/app/denied", "application/vnd.ykx.order-v1+json");
            fail("401 must raise HttpException");
        } catch (HttpException e) {
            assertTrue(HttpUtils.isUnauthenticatedHttpException(e));
        }
    }

    @Test
    public void asyncSendCallsBackOnMainThread() throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        final AtomicReference<Looper> looper = new AtomicReference<Looper>();
        // The callback receives the raw reply text, and the test records which looper ran it.
        HttpUtils.send(context, HttpMethod.PUT, base + "/app/echo", "application/vnd.ykx.enterprise_user-v1+json",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        looper.set(Looper.myLooper());
                        result.set(responseInfo.result);
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                        result.set("failed: " + msg);
                    }
                });

        // Polls for up to about 5 s (500 × 10 ms), idling the main looper on each pass so that
        // callbacks posted to it run.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(result.get());
        assertEquals("{\"status\":0,\"content\":\"新单号\"}", result.get());
        // onSuccess ran on the main looper, not on the network thread.
        assertSame(Looper.getMainLooper(), looper.get());
        assertEquals("PUT", method);
    }
}
