/*
 * Opens the app's SQLite database under Robolectric with a logged-in salesman and checks that its
 * schema serves the sync layer and the local DAOs. One test pushes a full record through the
 * synchronizer of every configured table. Another calls the DAO queries on the empty schema so
 * that broken SQL throws. The rest save and delete orders, drafts and inspection images, migrate a
 * database with old tables, and clear all data. Before each test the helper singleton is reset and
 * reopened and the principal saved; after each test the database is closed.
 */
package ue.core.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.bas.dao.BillCodeDao;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.EnterpriseUserSettingDao;
import ue.core.bas.dao.GiftTypeDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.GoodsNegotiatedPriceDao;
import ue.core.bas.dao.GoodsPriceCategoryDao;
import ue.core.bas.dao.GoodsPriceDao;
import ue.core.bas.dao.GoodsStockDao;
import ue.core.bas.dao.ImageDao;
import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.dao.ReturnReasonDao;
import ue.core.bas.dao.RoleAppPermissionDao;
import ue.core.bas.dao.SettingDao;
import ue.core.bas.dao.SettlementDao;
import ue.core.bas.dao.TimePromotionDao;
import ue.core.bas.dao.WarehouseDao;
import ue.core.bas.entity.BillCode;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.InspectionImage;
import ue.core.bas.entity.InspectionImageDtl;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.dao.MoveDao;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderVo;
import ue.core.common.constant.Urls;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.dao.BusinessAnalysisFinanceListDao;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.TableFieldConfiguration;
import ue.core.sync.synchronizer.BaseSynchronizer;
import ue.core.sync.vo.SyncRecord;
import ue.ykx.RootApp;

@RunWith(RobolectricTestRunner.class)
public class DbBuilderTest {

    /**
     * Application context set before each test and used for the helper, the principal, the
     * synchronizers and the DAOs.
     */
    private Context context;

    @Before
    public void openDatabaseAsTheAppDoes() throws Exception {
        // nothing listens there: calls that look for the server fail fast
        new Urls("http://127.0.0.1:1");
        context = RuntimeEnvironment.getApplication();
        // Clearing the private static instance field makes getInstance open a new helper for this
        // test's application instead of returning the one closed after the previous test.
        Field instance = SQLiteOpenHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SQLiteOpenHelper.getInstance(context);
        // a salesman is logged in, as when the app uses its database
        EnterpriseUserVo salesman = new EnterpriseUserVo();
        salesman.setId("u1");
        salesman.setName("张三");
        salesman.setEnterprise("e1");
        salesman.setRole(EnterpriseUser.Role.salesman);
        salesman.setAppLoginAuthorization(LoginAuthorization.salesmanApp);
        // The salesman is saved as the current principal before any DAO or synchronizer is
        // created.
        PrincipalUtils.save(context, salesman, false);
    }

    @After
    public void closeDatabase() {
        // Closing after each test leaves the next setup to reopen the database through a fresh
        // helper.
        SQLiteOpenHelper.closeDb();
    }

    @Test
    public void everySynchronizedTableTakesItsPulledRecords() {
        SQLiteDatabase db = SQLiteOpenHelper.getDb();
        int synchronizedTables = 0;
        // Tables in TABLES without a synchronizer are skipped and not counted.
        for (String table : TableFieldConfiguration.TABLES) {
            BaseSynchronizer synchronizer = CoreSynchronizer.getSynchronizer(context, table);
            if (synchronizer == null) {
                continue;
            }
            synchronizedTables++;
            String[] fields = TableFieldConfiguration.getFields(table);
            // Every configured field is filled, so the stored key set can be compared with the
            // configuration below.
            SyncRecord record = fullRecord(table, 5L);

            // Both calls pass false and the open database; the second call, at version 6, runs
            // over the row the first one created with the same id.
            synchronizer.saveOrUpdateByPulledRecords(Collections.singletonList(record), false, db); // insert
            record.put("version", 6L);
            synchronizer.saveOrUpdateByPulledRecords(Collections.singletonList(record), false, db); // update

            // find must return exactly the configured fields as keys, no more and no fewer, so a
            // column missing from the table or an extra one in the query fails here.
            SyncRecord stored = synchronizer.find(table + "-1");
            assertNotNull(table, stored);
            assertEquals(table, new HashSet<>(Arrays.asList(fields)), stored.keySet());
            assertEquals(table, Long.valueOf(6L), synchronizer.findMaxVersion());
            // Records that came from a pull must not be reported as unpushed, and the empty result
            // is expected as null, not an empty list.
            assertNull(table, synchronizer.findUnpushedRecords());
            // The ids are passed as a quoted SQL list, here a single id in single quotes; marking
            // it pushed at version 7 must raise the max version from 6 to 7.
            synchronizer.updatePushedRecords("'" + table + "-1'", 7L, db);
            assertEquals(table, Long.valueOf(7L), synchronizer.findMaxVersion());
        }
        // 43 is the number of tables in TABLES that have a synchronizer; adding or removing one
        // changes this count.
        assertEquals(43, synchronizedTables);
    }

    @Test
    public void localDaoQueriesRunOnTheSchema() throws Exception {
        // Each call runs on the empty schema and nothing is asserted, so the test fails only if a
        // query throws, for example when its SQL names a table or column the schema lacks.
        Pageable page = new Pageable(0);

        CustomerDao customerDao = dao(CustomerDao.class);
        customerDao.find("c1");
        customerDao.findPage(false, "u1", CustomerSelectType.all, true, null, null, page);
        customerDao.findPageByRoute("r1", "u1", null, page);
        customerDao.findCustomerFieldFilterParameters("customer", "o");
        customerDao.findCustomerCategoryList();
        customerDao.findCustomerRouteList(false, null, null, null, null);
        customerDao.findCustomerRouteAndQuantityList(false, "u1");
        customerDao.findSettleType("c1");
        customerDao.findSettlement("c1");
        customerDao.findAllCustomerRoutesList();
        EnterpriseUser salesman = new EnterpriseUser();
        salesman.setId("u1");
        customerDao.updateCustomerSalesman(salesman, Collections.<String>emptyList());

        dao(BillCodeDao.class).findByType(BillCode.Type.sale);
        dao(EnterpriseUserSettingDao.class).find(EnterpriseUserSetting.Code.truckSaleWarehouse);
        dao(EnterpriseUserSettingDao.class).findList(1);
        dao(GiftTypeDao.class).find("g1");
        dao(GiftTypeDao.class).findList();
        dao(GoodsNegotiatedPriceDao.class).findPage(false, "c1", null, null, page);
        dao(GoodsPriceCategoryDao.class).find("p1");
        dao(GoodsPriceDao.class).findPage("批发价", null, null, page);
        dao(GoodsPriceDao.class).findGoodsPriceCategoryList();
        dao(GoodsStockDao.class).findGoodsStockAvailablePeriodList(false, null, null);
        dao(GoodsStockDao.class).findGoodsStockList(null, null);
        dao(ImageDao.class).findList(false, "b1");
        dao(InspectionImageDao.class).find(false, "i1");
        dao(InspectionImageDao.class).findPage(false, null, null, page);
        dao(InspectionImageDao.class).findInspectionImageDtlList(false, "i1");
        dao(InspectionImageDao.class).findInspectionImageCategoryList();
        dao(PackagePromotionDao.class).find("p1");
        dao(PackagePromotionDao.class).findPage(null, null, page);
        dao(PackagePromotionDao.class).findPackagePromotionGoodsDtlList("p1");
        dao(PackagePromotionDao.class).findPackagePromotionCustomerDtlList("p1", PackagePromotion.Type.customer);
        dao(ReturnReasonDao.class).find("r1");
        dao(ReturnReasonDao.class).findList();
        dao(RoleAppPermissionDao.class).find(EnterpriseUser.Role.salesman, RoleAppPermission.Code.goods);
        dao(RoleAppPermissionDao.class).findList(EnterpriseUser.Role.salesman);
        dao(SettingDao.class).find(Setting.Code.orderCodePrefix);
        dao(SettingDao.class).findList();
        dao(SettlementDao.class).find("s1");
        dao(SettlementDao.class).findList();
        dao(TimePromotionDao.class).find("t1");
        dao(TimePromotionDao.class).findPage(null, null, page);
        dao(TimePromotionDao.class).findTimeGoodsDtlList("t1");
        dao(TimePromotionDao.class).findTimeCustomerDtlList("t1", TimePromotion.Type.customer);
        dao(WarehouseDao.class).find("w1");
        dao(WarehouseDao.class).findList(null);
        dao(MapLocationDao.class).checkTodaySign(false, "c1", MapLocation.Type.signIn);
        dao(MoveDao.class).find(false, "m1");
        dao(MoveDao.class).findPage(false, null, null, page);
        dao(MoveDao.class).findMoveDtlList(false, false, "m1");
        dao(PreReceiptDao.class).findPage(false, null, null, page);
        dao(PreReceiptDao.class).countBalance(false, "c1", null);
        dao(ReceiptDao.class).find(false, "r1");
        dao(ReceiptDao.class).findPage(false, null, null, page);
        dao(ReceiptDao.class).findTypeList(false);
        dao(TemporaryOrderDao.class).find("o1");
        dao(TemporaryOrderDao.class).findPage(null, null, page);
        dao(TemporaryOrderDao.class).findOrderDtlList("o1");
        OrderDao orderDao = dao(OrderDao.class);
        orderDao.find(false, "o1");
        orderDao.isExistNotPushedOrder();
        orderDao.findPage(false, false, null, null, page);
        orderDao.findReceivableMoneyPage(false, null, null, page);
        orderDao.countReceivableMoneyPage(false, null);
        orderDao.findOrderDtlList(false, false, "o1");
        orderDao.findOrderPlacingOrder(false, "o1");
        orderDao.findHistoryPricePage(false, null, null, page);
        orderDao.findMinHistoryPrice(false, null);
        dao(BusinessAnalysisFinanceListDao.class).findCustomerCategoryList();

        GoodsDao goodsDao = dao(GoodsDao.class);
        goodsDao.find("g1");
        goodsDao.findPage(false, null, null, page);
        // Every GoodsSelectType value is tried, so each select-type variant of findPage runs once.
        for (GoodsSelectType selectType : GoodsSelectType.values()) {
            goodsDao.findPage("c1", "w1", selectType, null, null, page);
        }
        goodsDao.findGoodsPrices("c1", "g1", null);
        goodsDao.findUnitList();
        goodsDao.findGoodsBrandList(null);
        goodsDao.findGoodsBrandListByGoods(null);
        goodsDao.findGoodsCategoryList(null);
        goodsDao.findGoodsCategoryList("k1");
    }

    @Test
    public void truckSaleOrderIsWrittenToItsLocalTables() throws Exception {
        // RootApp.pull loads the named tables with an order code prefix, customer c1, goods g1
        // sold per 瓶 with 12 to a 箱, and 100 in stock in warehouse w1.
        RootApp.pull("bas_setting", RootApp.record("s1", "code", Setting.Code.orderCodePrefix.name(), "value", "A"));
        RootApp.pull("bas_customer", RootApp.record("c1", "name", "客户甲", "status", "enabled", "debt_bills", 0, "debt_money", 0,
                "receivable_money", 0, "trade_money_sum", 0));
        RootApp.pull("bas_goods", RootApp.record("g1", "name", "可乐", "status", "enabled", "sale_mode", "bulkSales", "unit", "瓶",
                "lu_unit", "箱", "lu_qty", 12, "cost_price", 24));
        RootApp.pull("biz_goods_stock", RootApp.record("st1", "goods", "g1", "warehouse", "w1", "qty", 100));

        Order order = new Order();
        order.setType(Order.Type.salesOrder);
        order.setCustomer("c1");
        order.setDeliveryWarehouse("w1");
        order.setIsTruckSale(true);
        // 2 箱 at 30 gives receivable money of 60, and the receipt covers it in full.
        order.setReceivableMoney(new BigDecimal("60"));
        order.setReceiptMoney(new BigDecimal("60"));
        OrderDtl dtl = new OrderDtl();
        dtl.setGoods("g1");
        dtl.setIsGift(false);
        dtl.setSaleUnit("箱");
        dtl.setSaleQty(new BigDecimal("2"));
        dtl.setSalePrice(new BigDecimal("30"));
        dtl.setOriginalSalePrice(new BigDecimal("30"));
        MapLocation location = new MapLocation();
        location.setLongitude("120.1");
        location.setDimension("30.2");

        OrderDao orderDao = dao(OrderDao.class);
        // Besides writing the order and its line, the save is expected to lower the stock and
        // create one receipt, as checked below.
        orderDao.save(order, Collections.singletonList(dtl), null, location, null, null, false);

        List<OrderVo> orders = orderDao.findPage(false, false, null, null, new Pageable(0));
        assertEquals(1, orders.size());
        assertEquals(1, orderDao.findOrderDtlList(false, false, orders.get(0).getId()).size());
        // 2 箱 × 12 = 24 瓶, and 100 − 24 leaves 76, so the sold quantity is taken off the stock in
        // the goods' base unit.
        assertEquals(0, new BigDecimal("76").compareTo(dao(GoodsStockDao.class).findGoodsStockList(null, null).get(0).getQty()));
        assertTrue(dao(ReceiptDao.class).findPage(false, null, null, new Pageable(0)).size() == 1);

        TemporaryOrderDao temporaryOrderDao = dao(TemporaryOrderDao.class);
        // A draft goes to the temporary order tables: it is saved, listed with its one line,
        // deleted by id and then no longer listed.
        Order draft = new Order();
        draft.setType(Order.Type.salesOrder);
        draft.setCustomer("c1");
        draft.setReceivableMoney(BigDecimal.ZERO);
        draft.setReceiptMoney(BigDecimal.ZERO);
        OrderDtl draftDtl = new OrderDtl();
        draftDtl.setGoods("g1");
        draftDtl.setIsGift(false);
        draftDtl.setSaleUnit("瓶");
        draftDtl.setSaleQty(new BigDecimal("3"));
        draftDtl.setSalePrice(new BigDecimal("2.5"));
        draftDtl.setOriginalSalePrice(new BigDecimal("2.5"));
        temporaryOrderDao.save(draft, Collections.singletonList(draftDtl));
        List<OrderVo> drafts = temporaryOrderDao.findPage(null, null, new Pageable(0));
        assertEquals(1, drafts.size());
        assertEquals(1, temporaryOrderDao.findOrderDtlList(drafts.get(0).getId()).size());
        temporaryOrderDao.delete(drafts.get(0).getId());
        assertTrue(temporaryOrderDao.findPage(null, null, new Pageable(0)).isEmpty());

        // No id is set on the inspection image; the delete below uses the id that save leaves on
        // the passed object.
        InspectionImage inspectionImage = new InspectionImage();
        inspectionImage.setCustomer("c1");
        InspectionImageDtl inspectionImageDtl = new InspectionImageDtl();
        inspectionImageDtl.setCategoryName("货架");
        inspectionImageDtl.setImageUrl("/sdcard/1.jpg");
        InspectionImageDao inspectionImageDao = dao(InspectionImageDao.class);
        inspectionImageDao.save(inspectionImage, Collections.singletonList(inspectionImageDtl), location);
        assertEquals(1, inspectionImageDao.findPage(false, null, null, new Pageable(0)).size());
        inspectionImageDao.delete(inspectionImage.getId());
        assertTrue(inspectionImageDao.findPage(false, null, null, new Pageable(0)).isEmpty());
    }

    @Test
    public void migrateBringsAnOlderDatabaseToTheCurrentTables() throws Exception {
        SQLiteDatabase db = SQLiteOpenHelper.getDb();
        // bas_goods is recreated with only id, is_deleted and name, and biz_temporary_order_dtl is
        // dropped, mimicking a database from an older schema.
        db.execSQL("drop table bas_goods");
        db.execSQL("create table bas_goods ( id text, is_deleted integer, name text )");
        db.execSQL("insert into bas_goods ( id, is_deleted, name ) values ( 'g1', 0, '可乐' )");
        db.execSQL("drop table biz_temporary_order_dtl");

        // Migrating from version 1 to 2 must bring both tables back to the current shape and keep
        // the existing row. After it, the DAO and the synchronizer both read g1, and the
        // draft-line query returns an empty list instead of failing.
        DbBuilder.migrate(db, 1, 2);

        assertEquals("可乐", dao(GoodsDao.class).find("g1").getName());
        assertNotNull(CoreSynchronizer.getSynchronizer(context, "bas_goods").find("g1"));
        assertTrue(dao(TemporaryOrderDao.class).findOrderDtlList("o1").isEmpty());
    }

    @Test
    public void cleanDataEmptiesEveryTable() throws Exception {
        SQLiteDatabase db = SQLiteOpenHelper.getDb();
        // One full record goes into every table that has a synchronizer, so clearing has rows to
        // remove.
        for (String table : TableFieldConfiguration.TABLES) {
            BaseSynchronizer synchronizer = CoreSynchronizer.getSynchronizer(context, table);
            if (synchronizer != null) {
                synchronizer.saveOrUpdateByPulledRecords(Collections.singletonList(fullRecord(table, 5L)), false, db);
            }
        }

        SQLiteOpenHelper.cleanDb();

        List<String> tables = new ArrayList<>();
        // Every table whose name starts with b is read from sqlite_master, not only the
        // synchronized ones, and at least 46 such tables must exist.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name like 'b%'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        assertTrue(tables.size() >= 46);
        for (String table : tables) {
            // Names are wrapped in backticks in the count query, so a table name that is an SQL
            // keyword still works.
            Cursor count = db.rawQuery("select count(*) from `" + table + "`", null);
            count.moveToFirst();
            assertEquals(table, 0, count.getInt(0));
            count.close();
        }
        // after clearing, the next sync of a table starts from its first version
        assertEquals(Long.valueOf(0L), CoreSynchronizer.getSynchronizer(context, "bas_goods").findMaxVersion());
    }

    /**
     * Fetches each DAO through DaoUtils.getInstance with the test's context.
     */
    private <T extends ue.core.common.dao.BaseDao> T dao(Class<T> daoClass) {
        return DaoUtils.getInstance(context, daoClass);
    }

    /**
     * A record holding every configured field of the table.
     */
    private static SyncRecord fullRecord(String table, long version) {
        SyncRecord record = new SyncRecord();
        for (String field : TableFieldConfiguration.getFields(table)) {
            record.put(field, "1");
        }
        // Every field first gets the string 1; id, is_deleted and version are then overwritten.
        // The id becomes the table name plus -1, for example bas_goods-1, the row is not deleted,
        // and the version is the one passed in.
        record.put("id", table + "-1");
        record.put("is_deleted", 0);
        record.put("version", version);
        return record;
    }
}
