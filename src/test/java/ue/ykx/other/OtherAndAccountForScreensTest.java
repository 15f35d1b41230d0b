/*
 * Robolectric tests that open the screens of the more tab, the boss's me tab and the report forms,
 * and check that each one shows and loads its data. A local backend is started before each test
 * and stopped after it. Each test signs in with a salesman or boss account, then opens a screen
 * either from an intent or by clicking a view through RootApp. The private openFrom helper also
 * asserts that the opened screen shows a title. A few tests drive app objects directly instead,
 * such as an adapter or a BossPurchase entry, with no screen involved.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.report.vo.CustomerRankVo;
import ue.ykx.BossPurchase;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.adapter.CustomerInventoryListAdapter;
import ue.ykx.me.ReportFormsActivity;
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.EditGoodsActivity;
import ue.ykx.other.goods.GoodsDetailsActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.promotion.PromotionActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;

/**
 * The screens of the "more" tab (goods, prices, promotions, fees, staff pay, receipts,
 * pre-receipts, commission, stock count, car stock requests, car-sales hand-over, free clock-in)
 * and the screens they lead to (new pre-receipt, goods details and edit, car-sales hand-over,
 * car-sales daily) open from where the app opens them and load from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAndAccountForScreensTest {

    /**
     * Robolectric's application, used as the context for intents, resource strings and the shadow
     * that records started activities.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test so each screen finds the backend running when it loads.
     */
    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    /**
     * Stops the backend after every test, including the one that stops it itself partway through,
     * so the next test starts from a fresh backend.
     */
    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theMoreTabRowsOpenTheirScreens() throws Exception {
        RootApp.signIn("13800000001");
        // The salesman's shell; the more tab's rows live in it, so they are clicked from this
        // activity rather than opened by intent.
        Activity shell = RootApp.open(new Intent(app, MainActivity.class));
        shell.findViewById(R.id.tv_other).performClick();
        // Lets the tab switch finish before the row views are looked up and clicked.
        RootApp.settle();

        // Each pair is a row's view id on the more tab and the activity class its click must
        // start, opened in this order from the same shell.
        Object[][] rows = {
                {R.id.layout_goods, GoodsListActivity.class},
                {R.id.layout_goods_price, GoodsPriceActivity.class},
                {R.id.layout_promotion, PromotionActivity.class},
                {R.id.layout_fee, FeeManageActivity.class},
                {R.id.layout_inside_fee, InsideFeeActivity.class},
                {R.id.layout_staff_pay, StaffPayActivity.class},
                {R.id.layout_receipts, ReceiptsListActivity.class},
                {R.id.layout_pre_receipt, PreReceiptListActivity.class},
                {R.id.layout_sale_commission, SalesmanSaleCommissionActivity.class},
                {R.id.layout_stock_inventory, GoodsStockInventoryListActivity.class},
                {R.id.layout_new_car_require_goods, MoveOrderListActivity.class},
                {R.id.layout_car_sales_account_for, SalesmanAccountForListActivity.class},
                {R.id.layout_free_clock, FreeClockActivity.class},
        };
        for (Object[] row : rows) {
            openFrom(shell, (Integer) row[0], (Class<?>) row[1]);
        }
    }

    /** The more tab shown again after the me tab's sync reloaded the role's restrictions, which hold no borrowing code. */
    @Test
    public void theBorrowingRowStaysOnTheMoreTabAfterTheRestrictionsReload() throws Exception {
        RootApp.signIn("13800000001");
        Activity shell = RootApp.open(new Intent(app, MainActivity.class));
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        // The borrowing row must be shown before the sync so that the check after the reload
        // compares like with like.
        assertTrue(shell.findViewById(R.id.layout_borrowing).isShown());

        // Keeps the current list object; the await below compares by reference, so it passes once
        // the sync has replaced the list, whatever it then holds.
        Object before = ue.core.common.util.PrincipalUtils.getRoleAppPermissionList();
        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settle();
        // The sync runs asynchronously, so the test waits for the permission list to change rather
        // than settling once.
        shell.findViewById(R.id.layout_sync_data).performClick();
        assertTrue(RootApp.await(() -> ue.core.common.util.PrincipalUtils.getRoleAppPermissionList() != before));
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        assertTrue(shell.findViewById(R.id.layout_borrowing).isShown());
    }

    @Test
    public void theBossMeTabRowsOpenTheirScreens() throws Exception {
        RootApp.signIn("13800000002");
        // The boss account opens its own shell class, whose me tab holds these rows.
        Activity shell = RootApp.open(new Intent(app, ue.ykx.MainBossActivity.class));
        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settle();

        Object[][] rows = {
                {R.id.layout_goods_qty, ue.ykx.other.goods.GoodsStockListActivity.class},
                {R.id.layout_available_period_qty, ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity.class},
                {R.id.layout_stock_inventory, GoodsStockInventoryListActivity.class},
                {R.id.layout_new_car_require_goods, MoveOrderListActivity.class},
                {R.id.layout_promotion, PromotionActivity.class},
                {R.id.layout_receipts, ReceiptsListActivity.class},
                {R.id.layout_pre_receipt, PreReceiptListActivity.class},
                {R.id.layout_account_for, ue.ykx.me.accountfor.AccountForListActivity.class},
                {R.id.layout_fee_manage, FeeManageActivity.class},
        };
        for (Object[] row : rows) {
            openFrom(shell, (Integer) row[0], (Class<?>) row[1]);
        }
    }

    @Test
    public void theListsOpenTheirEditScreens() throws Exception {
        RootApp.signIn("13800000001");
        // Each pair is a list screen and the edit screen that its add button must open.
        Object[][] adds = {
                {FeeManageActivity.class, ue.ykx.other.fee.EditFeeActivity.class},
                {InsideFeeActivity.class, ue.ykx.other.fee.EditInsideFeeActivity.class},
                {StaffPayActivity.class, EditStaffPayActivity.class},
        };
        for (Object[] add : adds) {
            Activity list = RootApp.open(new Intent(app, (Class<?>) add[0]));
            openFrom(list, R.id.iv_add, (Class<?>) add[1]);
        }
        Activity forms = RootApp.open(new Intent(app, ReportFormsActivity.class));
        // The visit daily is reached from the report forms, and its two sub-screens are both
        // opened from that same activity.
        Activity visitDaily = openFrom(forms, R.id.layout_visit_sales_daily, ue.ykx.other.carsalesdaily.VisitSalesDailyActivity.class);
        openFrom(visitDaily, R.id.ll_customer_inventory, ue.ykx.other.carsalesdaily.activity.CustomerInventoryActivity.class);
        openFrom(visitDaily, R.id.ll_goods_info_list, ue.ykx.other.carsalesdaily.activity.GoodsDataListActivity.class);
    }

    /** The customer inventory list's adapter shows the rows handed to it. */
    @Test
    public void theCustomerInventoryAdapterShowsTheRowsSetOnIt() {
        // Built directly, with no backend or screen involved; only the adapter's own storage is
        // checked.
        CustomerInventoryListAdapter adapter = new CustomerInventoryListAdapter(app, R.layout.item_customer_inventory);
        CustomerRankVo rank = new CustomerRankVo();
        rank.setName("幸福超市");
        adapter.setDatas(java.util.Collections.singletonList(rank));
        assertEquals(1, adapter.getCount());
        assertEquals("幸福超市", adapter.getItem(0).getName());
    }

    @Test
    public void aNewPreReceiptIsSavedForTheChosenCustomer() throws Exception {
        RootApp.signIn("13800000001");
        Activity list = RootApp.open(new Intent(app, PreReceiptListActivity.class));
        // Opened from the list's add button, so no customer has been chosen yet.
        Activity edit = openFrom(list, R.id.iv_add, EditPreReceiptActivity.class);

        // no customer yet: nothing is saved
        ((EditText) edit.findViewById(R.id.et_pre_receipt_money)).setText("300");
        // With money typed but no customer, saving must leave the screen open.
        edit.findViewById(R.id.iv_save).performClick();
        RootApp.settle();
        assertTrue(!edit.isFinishing());

        // Carries the customer in its extras, which fills in the customer name on the screen
        // before anything is saved.
        Intent fromCustomer = new Intent(app, EditPreReceiptActivity.class)
                .putExtra("customer_id", "ec000000000000000000000000000001")
                .putExtra("customer_name", "幸福超市");
        edit = RootApp.open(fromCustomer);
        assertEquals("幸福超市", RootApp.text(edit, R.id.txt_customer_name));
        ((EditText) edit.findViewById(R.id.et_pre_receipt_money)).setText("300");
        edit.findViewById(R.id.iv_save).performClick();
        RootApp.settle();
        assertTrue("saving did not close the screen", edit.isFinishing());
        // A successful save closes the screen and hands RESULT_OK back to the list that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void aSecondDotTypedInsideAnAmountIsTakenOutAndItsDigitsStay() throws Exception {
        RootApp.signIn("13800000001");
        Activity edit = openFrom(RootApp.open(new Intent(app, InsideFeeActivity.class)), R.id.iv_add, ue.ykx.other.fee.EditInsideFeeActivity.class);
        EditText money = (EditText) edit.findViewById(R.id.et_fee_money);
        // Example: inserting a dot at index 3 of "12.34" gives "12..34", and the field's handling
        // removes the new dot, leaving "12.34" again.
        money.setText("12.34");
        money.getText().insert(3, ".");
        assertEquals("12.34", money.getText().toString());
        // Inserting at index 1 gives "1.2.34"; the second dot is taken out and every digit stays,
        // so the text reads "12.34".
        money.getText().insert(1, ".");
        assertEquals("12.34", money.getText().toString());
    }

    @Test
    public void goodsOpenInDetailsAndTheBossCanAddGoods() throws Exception {
        RootApp.signIn("13800000002");
        Activity list = RootApp.open(new Intent(app, GoodsListActivity.class));
        ListView goodsList = RootApp.list(list, R.id.lv_goods_list);
        assertTrue("no goods listed", goodsList.getAdapter().getCount() > 0);

        shadowOf(app).clearNextStartedActivities();
        // The first data row sits after any header views, so its position is the header count.
        int position = goodsList.getHeaderViewsCount();
        // Fires the list's item-click listener with the row's view, the way a tap on the row
        // would.
        goodsList.performItemClick(goodsList.getAdapter().getView(position, null, goodsList), position, 0);
        RootApp.settle();
        // The details screen has to be the next activity started after the click; the started list
        // was cleared beforehand so an earlier start cannot match.
        Activity details = RootApp.openNext("the goods row", GoodsDetailsActivity.class);
        assertTrue("no goods name shown", RootApp.text(details, R.id.txt_goods_name).length() > 0);

        Activity edit = openFrom(details, R.id.iv_update, EditGoodsActivity.class);
        // The edit screen opened from the details is filled in with the same goods name the
        // details show.
        assertEquals(RootApp.text(details, R.id.txt_goods_name), ((EditText) edit.findViewById(R.id.et_goods_name)).getText().toString());

        Activity add = openFrom(list, R.id.iv_add, EditGoodsActivity.class);
        // A new goods entry saved with no name must leave the screen open.
        add.findViewById(R.id.iv_save).performClick();
        RootApp.settle();
        assertTrue("saved goods without a name", !add.isFinishing());
    }

    @Test
    public void aClosedGoodsListNoLongerTakesAddedGoods() throws Exception {
        RootApp.signIn("13800000002");
        // setup() runs create, start and resume, so the list loads before its rows are counted.
        ActivityController<GoodsListActivity> closed = Robolectric.buildActivity(GoodsListActivity.class).setup();
        RootApp.settle();
        ListView goodsList = RootApp.list(closed.get(), R.id.lv_goods_list);
        int rows = goodsList.getAdapter().getCount();
        // The ListView reference is kept so that its adapter can still be read after the activity
        // has been destroyed.
        closed.pause().stop().destroy();

        GoodsVo added = new GoodsVo();
        added.setName("新加的商品");
        // The goods-added broadcast that an open list would react to; the count read after
        // settling must match the count taken before the close.
        BroadcastManager.sendBroadcast(Common.BROADCAST_ADD_GOODS, added);
        RootApp.settle();
        assertEquals("the closed list took the added goods", rows, goodsList.getAdapter().getCount());
    }

    @Test
    public void theCarSalesScreensOpenForTheSalesman() throws Exception {
        RootApp.signIn("13800000001");
        Activity forms = RootApp.open(new Intent(app, ReportFormsActivity.class));
        Activity daily = openFrom(forms, R.id.layout_car_sales_daily, CarSalesDailyActivity.class);
        assertTrue("no date shown", RootApp.text(daily, R.id.txt_date).length() > 0);

        Activity handOvers = RootApp.open(new Intent(app, SalesmanAccountForListActivity.class));
        Activity handOver = openFrom(handOvers, R.id.iv_add, CarSalesAccountForDetailsActivity.class);
        assertTrue("no hand-over range shown", RootApp.text(handOver, R.id.txt_date).length() > 0);
    }

    @Test
    public void aBossPurchaseLineCarriesItsMoneyAndSplitsPurchaseFromGifts() {
        GoodsVo goods = new GoodsVo();
        goods.setId("g1");
        goods.setName("Cola");
        goods.setUnit("can");
        goods.setLuUnit("box");
        goods.setLuQty(new BigDecimal("12"));
        // The cost of 24 is set against the goods, whose big unit is a box of 12 cans.
        goods.setCostPrice(new BigDecimal("24"));

        BossPurchase purchase = new BossPurchase();
        purchase.setPurchaseDtlBig(goods);
        assertEquals("g1", purchase.getGoodsId());
        // A new entry with no quantity set holds no data.
        assertTrue(!purchase.haveData());

        PurchaseDtlVo big = purchase.getPurchaseDtlBig();
        big.setPurchaseQty(new BigDecimal("2"));
        // The line is set back on the entry after its quantity changes; the checks below show its
        // money as 2 × 24 = 48 on both the entry and the line.
        purchase.setPurchaseDtlBig(big);
        assertEquals(0, new BigDecimal("48").compareTo(purchase.getMoney()));
        assertEquals(0, new BigDecimal("48").compareTo(big.getMoney()));
        // The quantity text joins the number and the unit name with no space: 2 and "box" give
        // "2box".
        assertEquals("2box", purchase.getPurchaseDtlNumText());

        PurchaseDtlVo gift = ue.ykx.PurchaseUtils.getGiftSmall(goods);
        gift.setPurchaseQty(new BigDecimal("3"));
        // A gift of 3 cans adds no money: the total stays at 48 after the gift line is set.
        purchase.setGiftSmall(gift);
        assertEquals("3can", purchase.getGiftNumText());
        assertEquals(0, new BigDecimal("48").compareTo(purchase.getMoney()));

        // clearing the purchase lines keeps the entry while it still holds gifts
        assertTrue(purchase.removePurchaseDtl());
        assertTrue(!purchase.havePurchaseDtl());
        // With the purchase line and then the gift removed, the entry holds no data at all.
        purchase.removeGiftSmall();
        assertTrue(!purchase.haveData());
    }

    // ------------------------------------------------------------------------------------------

    /** Clicks the view, opens the screen it starts (the expected one) and checks that it shows a title. */
    private static Activity openFrom(Activity from, int viewId, Class<?> expected) throws Exception {
        // Clicks the view and returns the activity the click started, which must be of the
        // expected class.
        Activity opened = RootApp.openFrom(from, viewId, expected);
        // the goods price screen shows its price category in the title bar instead of a title
        TextView title = opened.findViewById(expected == GoodsPriceActivity.class ? R.id.txt_price_category : R.id.txt_title);
        // The title view is checked for null too, so a layout without that view fails the
        // assertion with the class name instead of throwing.
        assertTrue(expected.getSimpleName() + " has no title", title != null && title.getText().length() > 0);
        return opened;
    }

    @Test
    public void aManagerWithoutTheCostPriceRestrictionSeesTheBorrowingTotal() throws Exception {
        RootApp.signIn("13800000002");
        // A borrowing record is created on the server with its code and a total of 88.50 so the
        // list has a row to show.
        RootApp.createOnServer("13800000002", "borrowing", "type", "in", "code", "JH0001", "totalMoney", "88.50",
                "warehouse", "主仓库", "contactType", "supplier", "supplierName", "南方供货");
        // the boss's role is restricted in profit only, not in the cost price
        RootApp.pull("bas_role_sys_app_permission", RootApp.record("f0000000000000000000000000000009",
                "enterprise", "e0000000000000000000000000000001", "role", "boss", "code", "profit"));
        // Login comes after the borrowing and the permission record are in place, so both are
        // already there when the app loads them.
        RootApp.logIn("13800000002", "123456", ue.ykx.MainBossActivity.class);

        Activity list = RootApp.open(new Intent(app, BorrowingManagementListActivity.class));
        ListView rows = RootApp.list(list, R.id.lv_borrowing_management_list);
        // The list loads asynchronously, so the test waits for the code to appear before reading
        // the row's texts.
        assertTrue(RootApp.await(() -> RootApp.texts(list).contains("JH0001")));
        // The row found by its code must show the total exactly as stored, to two decimals.
        assertTrue(RootApp.texts(RootApp.row(rows, "JH0001")).contains("88.50"));
    }

    @Test
    public void theVisitDailyGoodsSortByCodeTakesAGoodsWithoutACode() throws Exception {
        // The goods is created with no code, which is the case the sort by code has to handle.
        String peanuts = RootApp.createOnServer("13800000002", "goods", "name", "散装花生", "status", "enabled",
                "saleMode", "bulkSales", "unit", "斤");
        long now = System.currentTimeMillis();
        // Two orders are created for the same customer at the same moment, one for the goods
        // without a code and one for the water, so both goods appear in the visit daily's goods
        // list.
        RootApp.orderOnServer("XS0901", "ec000000000000000000000000000001", now, "12", peanuts, "2", "4");
        RootApp.orderOnServer("XS0902", "ec000000000000000000000000000001", now, "24", "e8000000000000000000000000000001", "20", "0.8");
        RootApp.signIn("13800000001");
        Activity daily = RootApp.open(new Intent(app, ue.ykx.other.carsalesdaily.VisitSalesDailyActivity.class));
        Activity goods = RootApp.openFrom(daily, R.id.ll_goods_info_list, ue.ykx.other.carsalesdaily.activity.GoodsDataListActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(goods).contains("散装花生")));

        // Sorts the goods list by code.
        goods.findViewById(R.id.ob_code).performClick();
        RootApp.settle();
        // sorted by code, the goods without one first
        java.util.List<String> shown = RootApp.texts(goods);
        // The goods without a code must come before the water, which is shown as its name and code
        // joined by a slash.
        assertTrue(shown.toString(), shown.indexOf("散装花生") >= 0 && shown.indexOf("散装花生") < shown.indexOf("清泉矿泉水550ml/6900000000011"));
    }

    /** The car-sales daily's goods reloaded for a cleared filter while the server is away: the loading closes. */
    @Test
    public void theCarSalesDailyGoodsReloadThatFailsClosesItsLoading() throws Exception {
        RootApp.signIn("13800000001");
        Activity daily = RootApp.open(new Intent(app, CarSalesDailyActivity.class));
        // Opens the goods list fragment inside the car-sales daily.
        daily.findViewById(R.id.ll_goods_info_list).performClick();
        android.app.Fragment goods = daily.getFragmentManager().findFragmentById(R.id.fl_goods_data_list_fragment);
        // Waits for the fragment's first load to close its loading dialog before the filter is
        // used.
        assertTrue(RootApp.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
        goods.getView().findViewById(R.id.ob_screen).performClick();
        RootApp.settle();
        android.view.View filter = null;
        // Walks every fragment and keeps the view of the last one that is a ScreenFragment, which
        // is the filter panel opened just above.
        for (android.app.Fragment f : daily.getFragmentManager().getFragments()) {
            filter = f instanceof ue.ykx.screen.ScreenFragment ? f.getView() : filter;
        }
        filter.findViewById(R.id.tv_clear).performClick();
        // Stopping the backend here makes the reload started by the finish click fail.
        backend.Backend.stop();
        // Clears earlier toasts so the await below only passes on a toast raised by the failed
        // reload.
        ShadowToast.reset();
        filter.findViewById(R.id.tv_finish).performClick();
        assertTrue(RootApp.await(() -> ShadowToast.getTextOfLatestToast() != null));
        // Once the failure is reported, the loading dialog opened for the reload must already be
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
