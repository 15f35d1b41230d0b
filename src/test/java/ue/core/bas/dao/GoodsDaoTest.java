/*
 * Tests the goods queries of the billing, goods and price screens against a fresh local SQLite
 * database that each test fills through RootApp.pull, with no sync and no login. Each
 * LoadGoodsListAsyncTask is run synchronously by run(), and the checks look at ids, price sources,
 * prices and stock. The delete test alone starts a small HttpServer and points Urls at it, so the
 * task's HTTP reply decides whether the local row goes. The database singleton is cleared before
 * each test and closed after it.
 */
package ue.core.bas.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.bas.asynctask.DeleteGoodsAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsPriceForOrderAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.OrderDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.ykx.RootApp;

@RunWith(RobolectricTestRunner.class)
public class GoodsDaoTest {

    /**
     * One day in milliseconds, 86,400,000, used to put promotions and orders around now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;
    private HttpServer server;

    @Before
    public void pullGoodsIntoTheDatabase() throws Exception {
        // Points the server URLs at a port this test never starts a server on.
        new Urls("http://127.0.0.1:1");
        context = RuntimeEnvironment.getApplication();
        // The helper is a singleton: clearing its field by reflection makes getInstance open a new
        // database for this test, and closeDb in the teardown closes it.
        Field instance = SQLiteOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SQLiteOpenHelper.getInstance(context);

        RootApp.pull("bas_customer", RootApp.record("c1", "name", "客户甲", "status", "enabled", "category_name", "超市",
                "goods_price_category_name", "批发价"));
        // g1 is sold by the bottle and by the box of 12, g2 only by the bottle, and g3 is
        // disabled.
        RootApp.pull("bas_goods",
                RootApp.record("g1", "code", "A001", "name", "可乐", "pinyin_acronym", "KL", "status", "enabled", "brand_name", "甲牌",
                        "category_code", "0101", "category_name", "碳酸饮料", "sale_mode", "bulkSales", "unit", "瓶", "lu_unit", "箱",
                        "lu_qty", 12, "retail_price", 3),
                RootApp.record("g2", "code", "A002", "name", "雪碧", "pinyin_acronym", "XB", "status", "enabled", "brand_name", "乙牌",
                        "category_code", "0201", "category_name", "果汁", "sale_mode", "sparePartsSales", "unit", "瓶"),
                RootApp.record("g3", "code", "A003", "name", "芬达", "status", "disabled", "brand_name", "甲牌", "category_code", "0101",
                        "sale_mode", "sparePartsSales", "unit", "瓶"));
        RootApp.pull("bas_goods_category", RootApp.record("k1", "code", "01", "name", "饮料"),
                RootApp.record("k2", "code", "0101", "name", "碳酸饮料", "parent", "k1", "is_leaf", 1));
        // g1 has a wholesale-category price for c1's category, g2 only a price negotiated with c1,
        // and only g1 has stock in w1.
        RootApp.pull("bas_goods_price", RootApp.record("p1", "goods", "g1", "category_name", "批发价", "price", 2, "lu_price", 24));
        RootApp.pull("bas_goods_negotiated_price", RootApp.record("n1", "goods", "g2", "customer", "c1", "price", 5));
        RootApp.pull("biz_goods_stock", RootApp.record("s1", "goods", "g1", "warehouse", "w1", "qty", 30));
    }

    @After
    public void closeDatabase() {
        if (server != null) {
            server.stop(0);
        }
        SQLiteOpenHelper.closeDb();
    }

    @Test
    public void syncedGoodsComeBackToTheBillingScreen() {
        // as NewBillingActivityUtil.loadingData asks: first page, last brands plus gifts, the customer and the delivery warehouse
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(context, 0, Arrays.asList("甲牌", "乙牌", "赠品"), "c1", "w1",
                GoodsSelectType.all, null, false, null, LoadGoodsListAsyncTask.codeAscOrders);

        List<GoodsVo> goods = goodsOf(task);

        // g3 matches the 甲牌 brand but is disabled, so only two goods come back.
        assertEquals(Arrays.asList("g1", "g2"), ids(goods));
        GoodsVo cola = goods.get(0);
        assertEquals("可乐", cola.getName());
        // Cola gets c1's category price (2, and 24 per box) and the 30 in stock in w1.
        assertEquals(OrderDtl.PriceSource.normalPrice, cola.getPriceSource());
        assertEquals(0, new BigDecimal("2").compareTo(cola.getPrice()));
        assertEquals(0, new BigDecimal("24").compareTo(cola.getLuPrice()));
        assertEquals(0, new BigDecimal("30").compareTo(cola.getQty()));
        assertEquals(0, new BigDecimal("12").compareTo(cola.getLuQty()));
        GoodsVo sprite = goods.get(1);
        // Sprite's price is the negotiated one, and with no stock row its quantity is zero, not
        // null.
        assertEquals(OrderDtl.PriceSource.negotiatedPrice, sprite.getPriceSource());
        assertEquals(0, new BigDecimal("5").compareTo(sprite.getPrice()));
        assertEquals(0, BigDecimal.ZERO.compareTo(sprite.getQty()));
    }

    @Test
    public void twoBillingListsBuiltBeforeEitherRunsKeepTheirOwnBrands() {
        // Both tasks are built before either runs, so each must keep its own brand list rather
        // than share one.
        LoadGoodsListAsyncTask first = new LoadGoodsListAsyncTask(context, 0, Arrays.asList("甲牌"), "c1", "w1",
                GoodsSelectType.all, null, false, null, LoadGoodsListAsyncTask.codeAscOrders);
        LoadGoodsListAsyncTask second = new LoadGoodsListAsyncTask(context, 0, Arrays.asList("乙牌"), "c1", "w1",
                GoodsSelectType.all, null, false, null, LoadGoodsListAsyncTask.codeAscOrders);

        assertEquals(Arrays.asList("g1"), ids(goodsOf(first)));
        assertEquals(Arrays.asList("g2"), ids(goodsOf(second)));
    }

    @Test
    public void twoSearchesBuiltBeforeEitherRunsKeepTheirOwnKeywords() {
        LoadGoodsListAsyncTask first = new LoadGoodsListAsyncTask(context, 0, null, "c1", "w1",
                GoodsSelectType.all, "kl", false, null, null);
        LoadGoodsListAsyncTask second = new LoadGoodsListAsyncTask(context, 0, null, "c1", "w1",
                GoodsSelectType.all, "xb", false, null, null);

        // The lower-case keyword still matches the upper-case pinyin acronyms, as no name or code
        // contains it.
        assertEquals(Arrays.asList("g1"), ids(goodsOf(first)));
        assertEquals(Arrays.asList("g2"), ids(goodsOf(second)));
    }

    @Test
    public void selectTypesNarrowTheBillingList() throws Exception {
        long now = System.currentTimeMillis();
        // The promotion runs from a day ago to a day ahead and applies to c1's category, and its
        // g1 price is 1.8.
        RootApp.pull("bas_time_promotion", RootApp.record("t1", "name", "夏季特价", "type", "customerCategory", "enable", 1,
                "begin_date", now - DAY, "end_date", now + DAY));
        RootApp.pull("bas_time_promotion_goods_dtl", RootApp.record("td1", "time_promotion", "t1", "goods", "g1", "price", 1.8, "lu_price", 21.6));
        RootApp.pull("bas_time_promotion_customer_dtl", RootApp.record("tc1", "time_promotion", "t1", "customer_category", "超市"));
        RootApp.pull("bas_home_goods", RootApp.record("h1", "type", "recommend", "goods", "g2"));
        // A finished order from yesterday with 7 of g2 at a 95 discount rate is the history that
        // the history type reads.
        RootApp.pull("biz_order", RootApp.record("o1", "customer", "c1", "order_date", now - DAY, "is_return", 0, "is_cancelled", 0,
                "is_allowances", 0, "status", "finished"));
        RootApp.pull("biz_order_dtl", RootApp.record("d1", "order", "o1", "goods", "g2", "qty", 7, "discount_rate", 95));

        // Only g1 has stock, only g2 is recommended, and nothing has been checked, so the checked
        // list is empty.
        assertEquals(Arrays.asList("g1"), ids(billingList(GoodsSelectType.inStock)));
        assertEquals(Arrays.asList("g2"), ids(billingList(GoodsSelectType.recommend)));
        assertTrue(billingList(GoodsSelectType.checked).isEmpty());

        List<GoodsVo> promotions = billingList(GoodsSelectType.promotion);
        assertEquals(Arrays.asList("g1"), ids(promotions));
        assertEquals(OrderDtl.PriceSource.promotionPrice, promotions.get(0).getPriceSource());
        assertEquals(0, new BigDecimal("1.8").compareTo(promotions.get(0).getPrice()));
        assertEquals("t1", promotions.get(0).getTimePromotion());

        List<GoodsVo> history = billingList(GoodsSelectType.history);
        assertEquals(Arrays.asList("g2"), ids(history));
        assertEquals(0, new BigDecimal("7").compareTo(history.get(0).getOrderQty()));
        assertEquals(0, new BigDecimal("95").compareTo(history.get(0).getRecentDiscountRate()));
    }

    @Test
    public void keywordAndCategoryFindTheirGoods() throws Exception {
        assertEquals(Arrays.asList("g1"), ids(goodsOf(new LoadGoodsListAsyncTask(context, 0, null, "c1", "w1",
                GoodsSelectType.all, "kl", false, null, null))));

        GoodsDao goodsDao = DaoUtils.getInstance(context, GoodsDao.class);
        List<FieldFilterParameter> categories = goodsDao.getFieldFilterParameters("goods_category_name");
        assertEquals(1, categories.size());
        assertEquals("饮料", categories.get(0).getDisplayName());
        // a top category takes the goods of its sub categories
        assertEquals(Arrays.asList("g1"), ids(goodsOf(new LoadGoodsListAsyncTask(context, 0, null, "c1", "w1",
                GoodsSelectType.all, null, false, categories.toArray(new FieldFilterParameter[0]), null))));
        assertEquals("碳酸饮料", goodsDao.findGoodsCategoryList("k1").get(0).getName());
        // g3 is also 甲牌, so the set comparison makes the check ignore the duplicate brand and the
        // order.
        assertEquals(new HashSet<>(Arrays.asList("甲牌", "乙牌")), new HashSet<>(goodsDao.findGoodsBrandListByGoods(null)));
    }

    @Test
    public void goodsScreenLeavesOutDisabledGoods() {
        // The goods screen's list, with no customer and no warehouse, still leaves out the
        // disabled g3.
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(context, 0, null, null, false,
                new FieldFilterParameter[]{}, LoadGoodsListAsyncTask.codeAscOrders);

        assertEquals(Arrays.asList("g1", "g2"), ids(goodsOf(task)));
    }

    @Test
    public void priceChoicesListEachSourceOfTheCustomer() throws Exception {
        long now = System.currentTimeMillis();
        // This promotion names customer c1 itself rather than a category, and a history price of
        // 2.2 is added for g1.
        RootApp.pull("bas_time_promotion", RootApp.record("t1", "type", "customer", "enable", 1, "begin_date", now - DAY, "end_date", now + DAY));
        RootApp.pull("bas_time_promotion_goods_dtl", RootApp.record("td1", "time_promotion", "t1", "goods", "g1", "price", 1.8));
        RootApp.pull("bas_time_promotion_customer_dtl", RootApp.record("tc1", "time_promotion", "t1", "customer", "c1"));
        RootApp.pull("bas_goods_history_price", RootApp.record("hp1", "goods", "g1", "customer", "c1", "price", 2.2, "create_date", now));

        LoadGoodsListAsyncTaskResult result = run(new LoadGoodsPriceForOrderAsyncTask(context, "c1", "g1"));

        List<OrderDtl.PriceSource> sources = new ArrayList<>();
        for (GoodsVo goodsVo : result.getGoodses()) {
            sources.add(goodsVo.getPriceSource());
        }
        // One entry per price source, in this order: category price, promotion, then the last
        // price paid.
        assertEquals(Arrays.asList(OrderDtl.PriceSource.normalPrice, OrderDtl.PriceSource.promotionPrice,
                OrderDtl.PriceSource.lastPrice), sources);
        assertEquals(0, new BigDecimal("2.2").compareTo(result.getGoodses().get(2).getPrice()));
    }

    @Test
    public void deleteRemovesTheGoodsOnlyWhenTheServerDoes() throws Exception {
        // The reply is read on each request, so the test can switch the server's answer between
        // the two calls.
        final AtomicReference<String> reply = new AtomicReference<>("{\"status\":102,\"content\":\"商品已被单据引用\"}");
        final AtomicReference<String> request = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back when Urls is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/goods/", exchange -> {
            request.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = reply.get().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        new Urls("http://127.0.0.1:" + server.getAddress().getPort());
        HttpUtils.refresh(context); // as the login does
        GoodsDao goodsDao = DaoUtils.getInstance(context, GoodsDao.class);

        AsyncTaskResult refused = run(new DeleteGoodsAsyncTask(context, "g1"));
        // Status 102 maps to the referenced-data error, with the server's message passed on, and
        // the local goods row stays.
        assertEquals(AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA, refused.getStatus());
        assertEquals("商品已被单据引用", refused.getMessage());
        assertNotNull(goodsDao.find("g1"));

        reply.set("{\"status\":0}");
        AsyncTaskResult deleted = run(new DeleteGoodsAsyncTask(context, "g1"));
        assertEquals(AsyncTaskResult.SUCCESS, deleted.getStatus());
        // A success sends a DELETE for the goods id and removes the local row.
        assertEquals("DELETE /app/goods/g1", request.get());
        assertNull(goodsDao.find("g1"));
    }

    /**
     * The billing list for c1 and w1 with only the select type varied.
     */
    private List<GoodsVo> billingList(GoodsSelectType selectType) {
        return goodsOf(new LoadGoodsListAsyncTask(context, 0, null, "c1", "w1", selectType, null, false, null,
                LoadGoodsListAsyncTask.codeAscOrders));
    }

    private List<GoodsVo> goodsOf(LoadGoodsListAsyncTask task) {
        LoadGoodsListAsyncTaskResult result = run(task);
        assertEquals(AsyncTaskResult.SUCCESS, result.getStatus());
        return result.getGoodses();
    }

    /**
     * Runs the task's background work on this thread and delivers its result on the main looper.
     */
    @SuppressWarnings("unchecked")
    private <R extends AsyncTaskResult> R run(BaseAsyncTask task) {
        final AtomicReference<AsyncTaskResult> result = new AtomicReference<>();
        task.setAsyncTaskCallback(result::set);
        task.executeOnExecutor(Runnable::run, (Object[]) new Void[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(result.get());
        return (R) result.get();
    }

    private static List<String> ids(List<GoodsVo> goods) {
        List<String> ids = new ArrayList<>();
        for (GoodsVo goodsVo : goods) {
            ids.add(goodsVo.getId());
        }
        return ids;
    }
}
