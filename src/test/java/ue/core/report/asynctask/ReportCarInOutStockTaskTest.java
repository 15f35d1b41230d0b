/*
 * Runs LoadCarInOutStockListAsyncTask end to end against a loopback HttpServer that answers the
 * car in/out stock report path with one JSON row. It checks the request path, the Accept header
 * and the decoded query, and how the row is read back into CarInOutStockVo. setUp points Urls at
 * the server and refreshes HttpUtils, so the task's request reaches that server. The test then
 * polls the main looper until the callback delivers the result.
 */
package ue.core.report.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.bas.entity.Goods;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.constant.Urls;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.HttpUtils;
import ue.core.report.asynctask.result.LoadCarInOutStockListAsyncTaskResult;
import ue.core.report.vo.CarInOutStockVo;

@RunWith(RobolectricTestRunner.class)
public class ReportCarInOutStockTaskTest {

    private HttpServer server;
    /**
     * These fields are volatile because the server thread writes them and the test thread reads
     * them.
     */
    private volatile String path;
    private volatile String query;
    private volatile String accept;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The trailing slash makes this context cover every salesman id that follows it in the
        // path.
        server.createContext("/app/report/car_inoutstock_report/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                path = exchange.getRequestURI().getPath();
                // The query is decoded, so the assertions can look for the plain filter text.
                query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
                accept = exchange.getRequestHeaders().getFirst("Accept");
                String rows = "[{\"id\":\"g1\",\"name\":\"可乐\",\"saleMode\":\"entireSales\",\"qty\":12,\"inQty\":20,"
                        + "\"outQty\":8,\"unit\":\"箱\"}]";
                // The rows are serialized a second time as a JSON string, so content holds JSON
                // text that the task parses again into rows.
                byte[] body = ("{\"status\":0,\"content\":" + JSON.toJSONString(rows) + "}")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        // The constructor is called only for its effect of setting the base address the task
        // builds URLs from.
        new Urls("http://127.0.0.1:" + server.getAddress().getPort());
        // Refreshing HttpUtils after the base address is set matches the order the login uses.
        HttpUtils.refresh(RuntimeEnvironment.getApplication()); // as the login does
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The car stock screen runs the task with no arguments; it asks for the salesman's car, sends a
     * chosen category as a code prefix, and reads the rows back.
     */
    @Test
    public void carStockIsAskedForTheSalesmanAndReadIntoRows() throws InterruptedException {
        // The chosen category is an eq filter on category_name with value 01. The request must
        // turn it into a like on category_code with 01% as its value.
        FieldFilterParameter category = new FieldFilterParameter("goods_category_name", null, "饮料",
                FieldFilter.eq("category_name", "01", "g"));
        // "s1" is the salesman id that ends the request path, and the query must carry
        // ifPrint=true.
        LoadCarInOutStockListAsyncTask task = new LoadCarInOutStockListAsyncTask(RuntimeEnvironment.getApplication(),
                0, null, "s1", true, true, new FieldFilterParameter[]{category}, null);
        final LoadCarInOutStockListAsyncTaskResult[] delivered = new LoadCarInOutStockListAsyncTaskResult[1];
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCarInOutStockListAsyncTaskResult>() {
            @Override
            public void action(LoadCarInOutStockListAsyncTaskResult result) {
                delivered[0] = result;
            }
        });
        task.execute();
        // Polls for up to about 10 s (500 × 20 ms), idling the main looper so that the task's
        // callback can run.
        for (int i = 0; i < 500 && delivered[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(delivered[0]);
        assertEquals(0, delivered[0].getStatus());
        assertEquals("/app/report/car_inoutstock_report/s1", path);
        assertEquals("application/vnd.ykx.report_car_inoutstock-v1+json", accept);
        assertTrue(query, query.contains("ifPrint=true"));
        // The filter operator and value travel in single quotes inside the query.
        assertTrue(query, query.contains("category_code") && query.contains("'like'") && query.contains("'01%'"));
        CarInOutStockVo row = delivered[0].getCarInOutStockVos().get(0);
        assertEquals("可乐", row.getName());
        // The saleMode string is read into the Goods.SaleMode enum, and qty is read as a number.
        assertEquals(Goods.SaleMode.entireSales, row.getSaleMode());
        assertEquals(12, row.getQty().intValue());
    }
}
