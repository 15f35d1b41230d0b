package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.BossPurchase;
import ue.ykx.MainActivity;
import ue.ykx.R;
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

/**
 * The screens of the "more" tab (goods, prices, promotions, fees, staff pay, receipts,
 * pre-receipts, commission, stock count, car stock requests, car-sales hand-over, free clock-in)
 * and the screens they lead to (new pre-receipt, goods details and edit, car-sales hand-over,
 * car-sales daily) open from where the app opens them and load from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAndAccountForScreensTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Backend.start(port);
        SQLiteOpenHelper.getInstance(app);
        SQLiteOpenHelper.cleanDb();
        new Urls("http://127.0.0.1:" + port);
        HttpUtils.refresh(app);
    }

    @After
    public void tearDown() {
        PrincipalUtils.logout(app);
        Backend.stop();
    }

    @Test
    public void theMoreTabRowsOpenTheirScreens() throws Exception {
        signIn("13800000001");
        Activity shell = open(new Intent(app, MainActivity.class));
        shell.findViewById(R.id.tv_other).performClick();
        settle();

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

    @Test
    public void theBossMeTabRowsOpenTheirScreens() throws Exception {
        signIn("13800000002");
        Activity shell = open(new Intent(app, ue.ykx.MainBossActivity.class));
        shell.findViewById(R.id.tv_me).performClick();
        settle();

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
        signIn("13800000001");
        Object[][] adds = {
                {FeeManageActivity.class, ue.ykx.other.fee.EditFeeActivity.class},
                {InsideFeeActivity.class, ue.ykx.other.fee.EditInsideFeeActivity.class},
                {StaffPayActivity.class, EditStaffPayActivity.class},
        };
        for (Object[] add : adds) {
            Activity list = open(new Intent(app, (Class<?>) add[0]));
            openFrom(list, R.id.iv_add, (Class<?>) add[1]);
        }
        Activity forms = open(new Intent(app, ReportFormsActivity.class));
        Activity visitDaily = openFrom(forms, R.id.layout_visit_sales_daily, ue.ykx.other.carsalesdaily.VisitSalesDailyActivity.class);
        openFrom(visitDaily, R.id.ll_customer_inventory, ue.ykx.other.carsalesdaily.activity.CustomerInventoryActivity.class);
        openFrom(visitDaily, R.id.ll_goods_info_list, ue.ykx.other.carsalesdaily.activity.GoodsDataListActivity.class);
    }

    @Test
    public void aNewPreReceiptIsSavedForTheChosenCustomer() throws Exception {
        signIn("13800000001");
        Activity list = open(new Intent(app, PreReceiptListActivity.class));
        Activity edit = openFrom(list, R.id.iv_add, EditPreReceiptActivity.class);

        // no customer yet: nothing is saved
        ((EditText) edit.findViewById(R.id.et_pre_receipt_money)).setText("300");
        edit.findViewById(R.id.iv_save).performClick();
        settle();
        assertTrue(!edit.isFinishing());

        Intent fromCustomer = new Intent(app, EditPreReceiptActivity.class)
                .putExtra("customer_id", "ec000000000000000000000000000001")
                .putExtra("customer_name", "幸福超市");
        edit = open(fromCustomer);
        assertEquals("幸福超市", text(edit, R.id.txt_customer_name));
        ((EditText) edit.findViewById(R.id.et_pre_receipt_money)).setText("300");
        edit.findViewById(R.id.iv_save).performClick();
        settle();
        assertTrue("saving did not close the screen", edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void goodsOpenInDetailsAndTheBossCanAddGoods() throws Exception {
        signIn("13800000002");
        Activity list = open(new Intent(app, GoodsListActivity.class));
        ListView goodsList = ((PullToRefreshSwipeMenuListView) list.findViewById(R.id.lv_goods_list)).getRefreshableView();
        assertTrue("no goods listed", goodsList.getAdapter().getCount() > 0);

        shadowOf(app).clearNextStartedActivities();
        int position = goodsList.getHeaderViewsCount();
        goodsList.performItemClick(goodsList.getAdapter().getView(position, null, goodsList), position, 0);
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the goods row started nothing", next);
        assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
        Activity details = open(next);
        assertTrue("no goods name shown", text(details, R.id.txt_goods_name).length() > 0);

        Activity edit = openFrom(details, R.id.iv_update, EditGoodsActivity.class);
        assertEquals(text(details, R.id.txt_goods_name), ((EditText) edit.findViewById(R.id.et_goods_name)).getText().toString());

        Activity add = openFrom(list, R.id.iv_add, EditGoodsActivity.class);
        add.findViewById(R.id.iv_save).performClick();
        settle();
        assertTrue("saved goods without a name", !add.isFinishing());
    }

    @Test
    public void theCarSalesScreensOpenForTheSalesman() throws Exception {
        signIn("13800000001");
        Activity forms = open(new Intent(app, ReportFormsActivity.class));
        Activity daily = openFrom(forms, R.id.layout_car_sales_daily, CarSalesDailyActivity.class);
        assertTrue("no date shown", text(daily, R.id.txt_date).length() > 0);

        Activity handOvers = open(new Intent(app, SalesmanAccountForListActivity.class));
        Activity handOver = openFrom(handOvers, R.id.iv_add, CarSalesAccountForDetailsActivity.class);
        assertTrue("no hand-over range shown", text(handOver, R.id.txt_date).length() > 0);
    }

    @Test
    public void aBossPurchaseLineCarriesItsMoneyAndSplitsPurchaseFromGifts() {
        GoodsVo goods = new GoodsVo();
        goods.setId("g1");
        goods.setName("Cola");
        goods.setUnit("can");
        goods.setLuUnit("box");
        goods.setLuQty(new BigDecimal("12"));
        goods.setCostPrice(new BigDecimal("24"));

        BossPurchase purchase = new BossPurchase();
        purchase.setPurchaseDtlBig(goods);
        assertEquals("g1", purchase.getGoodsId());
        assertTrue(!purchase.haveData());

        PurchaseDtlVo big = purchase.getPurchaseDtlBig();
        big.setPurchaseQty(new BigDecimal("2"));
        purchase.setPurchaseDtlBig(big);
        assertEquals(0, new BigDecimal("48").compareTo(purchase.getMoney()));
        assertEquals(0, new BigDecimal("48").compareTo(big.getMoney()));
        assertEquals("2box", purchase.getPurchaseDtlNumText());

        PurchaseDtlVo gift = ue.ykx.PurchaseUtils.getGiftSmall(goods);
        gift.setPurchaseQty(new BigDecimal("3"));
        purchase.setGiftSmall(gift);
        assertEquals("3can", purchase.getGiftNumText());
        assertEquals(0, new BigDecimal("48").compareTo(purchase.getMoney()));

        // clearing the purchase lines keeps the entry while it still holds gifts
        assertTrue(purchase.removePurchaseDtl());
        assertTrue(!purchase.havePurchaseDtl());
        purchase.removeGiftSmall();
        assertTrue(!purchase.haveData());
    }

    // ------------------------------------------------------------------------------------------

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** As LoginActivity: log in with the seeded account, keep it, then the full sync. */
    private void signIn(String mobile) {
        LoginAsyncTaskResult login = run(new LoginAsyncTask(app, mobile, "123456"));
        assertEquals(AsyncTaskResult.SUCCESS, login.getStatus());
        PrincipalUtils.save(app, login.getEnterpriseUsers()[0], false);
        AsyncTaskResult sync = run(new SyncAsyncTask(app, true));
        assertEquals(sync.getMessage(), AsyncTaskResult.SUCCESS, sync.getStatus());
    }

    /** Clicks the view on the screen, then opens the screen it starts, which must be the expected one. */
    private Activity openFrom(Activity from, int viewId, Class<?> expected) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        from.findViewById(viewId).performClick();
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(app.getResources().getResourceEntryName(viewId) + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity opened = open(next);
        // the goods price screen shows its price category in the title bar instead of a title
        TextView title = opened.findViewById(expected == GoodsPriceActivity.class ? R.id.txt_price_category : R.id.txt_title);
        assertTrue(expected.getSimpleName() + " has no title", title != null && title.getText().length() > 0);
        return opened;
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper while the screen's loads come back from the backend stand-in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static <R extends AsyncTaskResult> R run(BaseAsyncTask<?> task) {
        final AtomicReference<AsyncTaskResult> delivered = new AtomicReference<>();
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                delivered.set(result);
            }
        });
        task.execute();
        long end = System.currentTimeMillis() + 60000;
        while (delivered.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no result delivered", delivered.get());
        return (R) delivered.get();
    }
}
