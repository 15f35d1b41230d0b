package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend stand-in over HTTP, in the request shapes BaseDao, EnterpriseUserDao and CoreSynchronizer send. */
public class BackendProtocolTest {

    private static final String SALESMAN = "13800000001";
    private int port;

    @Before
    public void setUp() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Backend.start(port);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void loginChecksMobileAndPassword() throws IOException {
        JSONObject one = call("POST", "/app/enterprise_user/authenticate", null, form("mobile", SALESMAN, "password", "123456"));
        assertEquals(0, one.getIntValue("status"));
        JSONObject user = JSON.parseObject(one.getString("content"));
        assertEquals(32, user.getString("appAccessToken").length());
        assertEquals("salesmanApp", user.getString("appLoginAuthorization"));
        assertEquals("示例商贸有限公司", JSON.parseObject(user.getString("enterprise")).getString("name"));

        JSONObject several = call("POST", "/app/enterprise_user/authenticate", null, form("mobile", "13800000004", "password", "123456"));
        assertEquals(2, JSON.parseArray(several.getString("content")).size());

        JSONObject wrong = call("POST", "/app/enterprise_user/authenticate", null, form("mobile", SALESMAN, "password", "654321"));
        assertNotEquals(0, wrong.getIntValue("status"));
    }

    @Test
    public void requestsWithoutAKnownTokenGet401() throws IOException {
        assertEquals(401, code("GET", "/app/customer", null));
        assertEquals(401, code("GET", "/app/customer", "0123456789abcdef0123456789abcdef"));
        assertEquals(200, code("GET", "/app/customer", login(SALESMAN)));
    }

    @Test
    public void syncStoresPushedRowsAndPullsNewerOnes() throws IOException {
        String token = login(SALESMAN);
        JSONObject initial = sync(token, "{'appPullList':[{'table':'bas_goods','version':0}]}");
        assertEquals(3, initial.getJSONObject("appPullResult").getJSONArray("bas_goods").size());

        String customer = "{'id':'c0000000000000000000000000000099','name':'新客户','status':'enabled','is_deleted':0}";
        JSONObject pushed = sync(token, "{'appPushTable':{'bas_customer':[" + customer + "]},'appPullList':[]}");
        long version = pushed.getJSONObject("appPushResult").getLongValue("bas_customer");
        assertTrue(version > 0);

        JSONArray all = sync(token, "{'appPullList':[{'table':'bas_customer','version':0}]}")
                .getJSONObject("appPullResult").getJSONArray("bas_customer");
        assertEquals(4, all.size());
        assertEquals("e0000000000000000000000000000001", all.getJSONObject(3).getString("enterprise"));
        JSONArray newer = sync(token, "{'appPullList':[{'table':'bas_customer','version':" + (version - 1) + "}]}")
                .getJSONObject("appPullResult").getJSONArray("bas_customer");
        assertEquals(1, newer.size());
        assertEquals("新客户", newer.getJSONObject(0).getString("name"));
        assertTrue(sync(token, "{'appPullList':[{'table':'bas_customer','version':" + version + "}]}")
                .getJSONObject("appPullResult").getJSONArray("bas_customer").isEmpty());
    }

    @Test
    public void resourcesCreatePageWithQueryAndDelete() throws IOException {
        String token = login(SALESMAN);
        String id = call("POST", "/app/supplier", token, "{'name':'清泉饮料厂','code':'S01'}").getString("content");
        call("POST", "/app/supplier", token, "{'name':'香脆食品厂','code':'S02'}");
        call("POST", "/app/supplier", token, "{'name':'清泉二厂','code':'S03'}");

        String query = "?fieldFilters=" + URLEncoder.encode("[{'field':'name','operator':'like','value':'%清泉%'}]", "UTF-8")
                + "&fieldOrders=" + URLEncoder.encode("[{'field':'code','direction':'desc'}]", "UTF-8") + "&page=0&rows=1";
        JSONArray page = JSON.parseArray(call("GET", "/app/supplier" + query, token, null).getString("content"));
        assertEquals(1, page.size());
        assertEquals("S03", page.getJSONObject(0).getString("code"));

        assertEquals("清泉饮料厂", JSON.parseObject(call("GET", "/app/supplier/" + id, token, null).getString("content")).getString("name"));
        assertEquals(0, call("DELETE", "/app/supplier/" + id, token, null).getIntValue("status"));
        assertEquals(2, JSON.parseArray(call("GET", "/app/supplier", token, null).getString("content")).size());
    }

    @Test
    public void namedActionsSetTheStateReadBack() throws IOException {
        String token = login(SALESMAN);
        String order = "{'id':'c0000000000000000000000000000098','code':'XS001','status':'approved','total_money':12.5,'order_date':"
                + System.currentTimeMillis() + "}";
        sync(token, "{'appPushTable':{'biz_order':[" + order + "]}}");

        assertEquals(0, call("PUT", "/app/order/deliver/c0000000000000000000000000000098", token, null).getIntValue("status"));
        JSONObject read = JSON.parseObject(call("GET", "/app/order/c0000000000000000000000000000098", token, null).getString("content"));
        assertEquals("shipped", read.getString("status"));
        assertEquals(12.5, read.getDoubleValue("totalMoney"), 0.001);

        JSONObject report = JSON.parseObject(call("GET", "/app/report", token, null).getString("content"));
        assertEquals(1, report.getIntValue("todayOrderNum"));
        assertEquals(12.5, report.getDoubleValue("todayOrderMoney"), 0.001);
        assertEquals(1, report.getIntValue("unSignOrderNum"));
    }

    //---------------------------------------------------------------- HTTP as the app's client sends it

    private String login(String mobile) throws IOException {
        JSONObject m = call("POST", "/app/enterprise_user/authenticate", null, form("mobile", mobile, "password", "123456"));
        return JSON.parseObject(m.getString("content")).getString("appAccessToken");
    }

    private JSONObject sync(String token, String appSync) throws IOException {
        JSONObject m = call("POST", "/app/sync", token, form("jsonData", appSync));
        assertEquals(m.getString("content"), 0, m.getIntValue("status"));
        return JSON.parseObject(m.getString("content"));
    }

    private static String form(String... pairs) throws IOException {
        StringBuilder sb = new StringBuilder("form:");
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        return sb.toString();
    }

    private HttpURLConnection open(String method, String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            boolean isForm = body.startsWith("form:");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", isForm ? "application/x-www-form-urlencoded; charset=UTF-8" : "text/plain; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write((isForm ? body.substring(5) : body).getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private int code(String method, String path, String token) throws IOException {
        return open(method, path, token, null).getResponseCode();
    }

    private JSONObject call(String method, String path, String token, String body) throws IOException {
        HttpURLConnection c = open(method, path, token, body);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            JSONObject message = JSON.parseObject(out.toString("UTF-8"));
            assertFalse(message.isEmpty());
            return message;
        }
    }
}
