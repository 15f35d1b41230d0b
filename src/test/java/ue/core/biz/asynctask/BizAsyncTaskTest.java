/*
 * Runs biz async tasks against the test database and, in one case, against a local HTTP server,
 * then checks the results that RootApp.run hands back. Before each test the database helper's
 * cached singleton is cleared, so a fresh helper opens for the current application context. The
 * server test points Urls at the server's random port and calls HttpUtils.refresh before starting
 * the task. The local tests insert orders and order lines with raw SQL, then compare the returned
 * lists, their order and the computed minimum.
 */
package ue.core.biz.asynctask;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.biz.asynctask.result.LoadHistoryPriceListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadReceivableMoneyListAsyncTaskResult;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.ykx.RootApp;

/**
 * Biz tasks started the way the screens start them, with execute() and no arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class BizAsyncTaskTest {

    /**
     * Set in openDatabase before every test and passed to each task and to SQLiteOpenHelper.
     */
    private Context context;

    @Before
    public void openDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Setting the private static instance field to null makes the following getInstance call
        // build a new helper for this test's application instead of returning one left by an
        // earlier test.
        Field instance = SQLiteOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SQLiteOpenHelper.getInstance(context);
    }

    @Test
    public void confirmingAFeeChangedMeanwhileReportsDirtyDataWithTheServersText() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress;
        // backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/fee/confirm/f1", exchange -> {
            // The test expects status 101 to become ERROR_UPDATE_DIRTY_DATA and the content text
            // to become the result message unchanged.
            byte[] body = "{'status':101,'content':'费用单已被修改'}".getBytes(StandardCharsets.UTF_8);
            // The length is declared as body.length bytes before writing, and closing the stream
            // in the try block ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Constructing Urls with this base address repoints the endpoints at the local server;
            // HttpUtils.refresh is then called with the context before the task runs.
            new Urls("http://127.0.0.1:" + server.getAddress().getPort());
            HttpUtils.refresh(context);

            AsyncTaskResult result = RootApp.run(new ConfirmFeeAsyncTask(context, "f1"));

            assertEquals(AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA, result.getStatus());
            assertEquals("费用单已被修改", result.getMessage());
        } finally {
            // Stopping with delay 0 frees the port at once, and the finally block does this even
            // when an assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void localHistoryPricesListTheCustomersSalesOfTheGoodsNewestFirst() {
        // These are three orders of customer c1: o1 approved at 2000, o2 finished at 3000 and o3
        // created at 4000. Only o1 and o2 come back, so the created order's line d3, at price 1,
        // is left out.
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order ( id, is_deleted, customer, order_date, status, is_allowances, is_cancelled, is_return ) values ( 'o1', 0, 'c1', 2000, 'approved', 0, 0, 0 )");
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order ( id, is_deleted, customer, order_date, status, is_allowances, is_cancelled, is_return ) values ( 'o2', 0, 'c1', 3000, 'finished', 0, 0, 0 )");
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order ( id, is_deleted, customer, order_date, status, is_allowances, is_cancelled, is_return ) values ( 'o3', 0, 'c1', 4000, 'created', 0, 0, 0 )");
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order_dtl ( id, is_deleted, `order`, goods, sale_price, sale_qty, sale_unit, money, price_source ) values ( 'd1', 0, 'o1', 'g1', 5, 2, '瓶', 10, 'promotionPrice' )");
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order_dtl ( id, is_deleted, `order`, goods, sale_price, sale_qty, sale_unit, money, price_source ) values ( 'd2', 0, 'o2', 'g1', 48, 1, '箱', 48, 'normalPrice' )");
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order_dtl ( id, is_deleted, `order`, goods, sale_price, sale_qty, sale_unit, money, price_source ) values ( 'd3', 0, 'o3', 'g1', 1, 1, '瓶', 1, 'normalPrice' )");
        // d4 sells goods g2 on order o1 and must not appear, since the task asks for g1.
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order_dtl ( id, is_deleted, `order`, goods, sale_price, sale_qty, sale_unit, money, price_source ) values ( 'd4', 0, 'o1', 'g2', 2, 3, '瓶', 6, 'normalPrice' )");

        // The expected result has d2 first (order date 3000, 48 per 箱) and d1 second (2000, 2 瓶
        // for 10 at the promotion price). The minimum is min(48, 5) = 5, not the excluded 1.
        LoadHistoryPriceListAsyncTaskResult result = RootApp.run(new LoadHistoryPriceListAsyncTask(context, 0, "c1", "g1", false, null));

        assertEquals(AsyncTaskResult.SUCCESS, result.getStatus());
        List<HistoryPriceVo> prices = result.getHistoryPrices();
        assertEquals(2, prices.size());
        assertEquals(3000L, prices.get(0).getOrderDate().getTime());
        assertEquals("箱", prices.get(0).getSaleUnit());
        assertEquals(0, new BigDecimal("48").compareTo(prices.get(0).getSalePrice()));
        assertEquals("瓶", prices.get(1).getSaleUnit());
        assertEquals(0, new BigDecimal("2").compareTo(prices.get(1).getSaleQty()));
        assertEquals(0, new BigDecimal("10").compareTo(prices.get(1).getMoney()));
        assertEquals(OrderDtl.PriceSource.promotionPrice, prices.get(1).getPriceSource());
        assertEquals(0, new BigDecimal("5").compareTo(result.getMinPrice()));
    }

    @Test
    public void aHistoryPriceTaskBuiltBeforeAnotherListsItsOwnCustomersPrices() {
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order ( id, is_deleted, customer, order_date, status, is_allowances, is_cancelled, is_return ) values ( 'o1', 0, 'c1', 2000, 'finished', 0, 0, 0 )");
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order ( id, is_deleted, customer, order_date, status, is_allowances, is_cancelled, is_return ) values ( 'o2', 0, 'c2', 3000, 'finished', 0, 0, 0 )");
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order_dtl ( id, is_deleted, `order`, goods, sale_price, sale_qty, sale_unit, money, price_source ) values ( 'd1', 0, 'o1', 'g1', 5, 1, '瓶', 5, 'normalPrice' )");
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order_dtl ( id, is_deleted, `order`, goods, sale_price, sale_qty, sale_unit, money, price_source ) values ( 'd2', 0, 'o2', 'g1', 4, 1, '瓶', 4, 'normalPrice' )");

        LoadHistoryPriceListAsyncTask first = new LoadHistoryPriceListAsyncTask(context, 0, "c1", "g1", false, null);
        // This task for customer c2 is built but never run. The first task must still return only
        // c1's line at price 5, not c2's at 4, so building a later task must not overwrite an
        // earlier task's parameters.
        new LoadHistoryPriceListAsyncTask(context, 0, "c2", "g1", false, null);
        LoadHistoryPriceListAsyncTaskResult result = RootApp.run(first);

        assertEquals(AsyncTaskResult.SUCCESS, result.getStatus());
        assertEquals(1, result.getHistoryPrices().size());
        assertEquals(0, new BigDecimal("5").compareTo(result.getHistoryPrices().get(0).getSalePrice()));
        assertEquals(0, new BigDecimal("5").compareTo(result.getMinPrice()));
    }

    @Test
    public void receivablesAskedNewestFirstComeNewestFirst() {
        // There are two finished manual sales orders for c1, dated 2000 and 3000, with receivable
        // money 10 and 20 and nothing received.
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order ( id, is_deleted, code, customer, order_date, type, status, settle_type, receivable_money, receipt_money, is_allowances, is_cancelled, is_return ) values ( 'o1', 0, 'XS1', 'c1', 2000, 'salesOrder', 'finished', 'manual', 10, 0, 0, 0, 0 )");
        SQLiteOpenHelper.getDb().execSQL("insert into biz_order ( id, is_deleted, code, customer, order_date, type, status, settle_type, receivable_money, receipt_money, is_allowances, is_cancelled, is_return ) values ( 'o2', 0, 'XS2', 'c1', 3000, 'salesOrder', 'finished', 'manual', 20, 0, 0, 0, 0 )");

        // orderDateDescOrders asks for order date descending, so XS2 at 3000 must come before XS1
        // at 2000.
        LoadReceivableMoneyListAsyncTaskResult result = RootApp.run(new LoadReceivableMoneyListAsyncTask(context, 0, "c1", null, false, null,
                LoadReceivableMoneyListAsyncTask.orderDateDescOrders));

        assertEquals(AsyncTaskResult.SUCCESS, result.getStatus());
        assertEquals(2, result.getReceivableMonies().size());
        assertEquals("XS2", result.getReceivableMonies().get(0).getOrderCode());
        assertEquals("XS1", result.getReceivableMonies().get(1).getOrderCode());
    }
}
