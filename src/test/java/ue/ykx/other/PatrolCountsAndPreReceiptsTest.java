/*
 * Robolectric tests that start the app's backend before each test and stop it after, seed rows on
 * it and drive real screens by clicking their views as the salesman or the boss. The first test
 * syncs a patrol photo taken in the app, adds a second record on the server with three detail rows
 * (one deleted) and expects the boss's patrol list to show counts 1 and 2. The second seeds a
 * finished pre-receipt dated now and looks for it in the daily report's pre-receipt list. The
 * third takes a pre-receipt on a pre-order, reopens it through the order's details, confirms it
 * and checks both the server row and the reopened screen.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.biz.entity.PreReceipt;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.carsalesdaily.VisitSalesDailyActivity;
import ue.ykx.other.ordergoods.OrderGoodsDetailsActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.util.Utils;

/** The stand-in's patrol photo counts and a pre-order's pre-receipts as the pre-order lists them. */
@RunWith(RobolectricTestRunner.class)
public class PatrolCountsAndPreReceiptsTest {

    /**
     * Login of the salesman who takes the photos and pre-receipts; the seeded rows are created
     * under it.
     */
    private static final String SALESMAN = "13800000001";
    /**
     * Login of the boss, whose 我的 tab holds the patrol photo list.
     */
    private static final String BOSS = "13800000002";
    /**
     * Customer id the seeded pre-receipt and pre-order point at; the screens show this customer by
     * its name.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Each test gets a freshly started backend, so rows seeded or synced by one test do not carry
     * into the next.
     */
    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** The boss's 巡店拍照 lists each record with the number of its photos not deleted, a synced one's too. */
    @Test
    public void theBossPatrolListCountsEachRecordsPhotos() throws Exception {
        // The photo is taken as the salesman, so the synced record belongs to him and later
        // reaches the boss's list.
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        Activity photos = RootApp.takePatrolPhoto();
        // Sync must succeed before the boss logs in, or the boss's list would not yet hold this
        // record.
        photos.findViewById(R.id.tv_sync).performClick();
        assertTrue(RootApp.await(() -> photos.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast())));
        // The second record is created straight on the server for the other customer, with a shoot
        // date of now.
        String other = RootApp.createOnServer(SALESMAN, "inspection_image", "customer", "ec000000000000000000000000000002",
                "shootDate", String.valueOf(System.currentTimeMillis()));
        // Three detail rows, the last marked deleted, so the expected count for this record is 3 -
        // 1 = 2.
        for (String deleted : new String[]{"false", "false", "true"}) {
            RootApp.createOnServer(SALESMAN, "inspection_image_dtl", "inspectionImage", other, "isDeleted", deleted);
        }

        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity list = RootApp.openFrom(me, R.id.layout_patrol_photograph, PatrolPhotographActivity.class);
        // The synced record holds one photo and the seeded one 2 not deleted, giving the counts in
        // that order.
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(count(list, "幸福超市"), count(list, "平安便利店")));
    }

    /** The salesman's 访销日报 of today: its 预收款 lists the pre-receipt taken today. */
    @Test
    public void theDailysPreReceiptsListThoseOfToday() throws Exception {
        // The pre-receipt is finished and dated now, so it falls inside today's daily report.
        RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", CUSTOMER_ID, "status", "finished", "preReceiptMoney", "70",
                "balance", "70", "preReceiptDate", String.valueOf(System.currentTimeMillis()));
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        Activity daily = RootApp.open(new Intent(app, VisitSalesDailyActivity.class));
        Activity list = RootApp.openFrom(daily, R.id.layout_pre_receipt_money, PreReceiptListActivity.class);
        // Lets pending work finish so the list has loaded before its rows are read.
        RootApp.settle();
        // The assertion message carries every text on the screen, so a failure shows what the list
        // held instead.
        assertTrue(RootApp.texts(list).toString(), RootApp.texts(RootApp.list(list, R.id.lv_pre_receipt_list)).contains("幸福超市"));
    }

    /** A pre-order's 预收明细 opens the pre-receipt tapped, whose 确认 finishes it. */
    @Test
    public void aPreOrdersReceiptOpensFromItsDetailsAndIsConfirmed() throws Exception {
        // A pre-order for the customer dated now with total 100, which the pre-order list then
        // shows under the customer's name.
        RootApp.createOnServer(SALESMAN, "order_placing", "customerId", CUSTOMER_ID, "orderDate", String.valueOf(System.currentTimeMillis()),
                "totalMoney", "100");
        Activity other = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other);
        Activity list = RootApp.openFrom(other, R.id.layout_order_goods_list, OrderGoodsListActivity.class);
        // Cleared so the activity opened next is the one started by the pre-receipt button below,
        // not an earlier one.
        shadowOf(app).clearNextStartedActivities();
        RootApp.goodsRow(list, R.id.lv_common_list, "幸福超市").findViewById(R.id.tv_pre_receipts).performClick();
        // The edit screen comes up already tied to the pre-order, so only the money is typed
        // before saving.
        Activity receipt = RootApp.openNext("预收", EditPreReceiptActivity.class);
        ((EditText) receipt.findViewById(R.id.et_pre_receipt_money)).setText("60");
        receipt.findViewById(R.id.iv_save).performClick();
        // Saving finishes the edit screen; on failure the latest toast is the message.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));
        // Row 0 is opened, taking the first row as the pre-order just used.
        Activity details = RootApp.openRow(RootApp.list(list, R.id.lv_common_list), 0, OrderGoodsDetailsActivity.class);

        // 预收明细 -> the receipt: that pre-receipt, numbered by the stand-in as the app numbers receipts, 60.00 by 张业务, and its 确认
        Activity opened = openReceipt(details);
        // The first row after the list's header views is the receipt just saved.
        ListView receipts = RootApp.list(details, R.id.lv_common_details);
        // Expected number is today's date as yyMMdd followed by a fixed suffix, so the check holds
        // only for a receipt made today.
        assertTrue(RootApp.texts(receipts.getChildAt(receipts.getHeaderViewsCount())).contains(new SimpleDateFormat("yyMMdd").format(new Date()) + "001001"));
        // A saved but unconfirmed receipt still shows its 确认 button, with the money at two places.
        assertEquals(Arrays.asList("60.00", "张业务", View.VISIBLE), Arrays.asList(RootApp.text(opened, R.id.et_pre_receipt_money),
                RootApp.text(opened, R.id.txt_receipts_person), opened.findViewById(R.id.tv_confirm).getVisibility()));
        opened.findViewById(R.id.tv_confirm).performClick();
        // Confirming asks first; the positive button of the latest dialog accepts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(opened::isFinishing));
        // The backend holds one pre-receipt here, so row 0 is the one just confirmed.
        assertEquals("finished", RootApp.rowsOnServer("pre_receipt").getJSONObject(0).getString("status"));
        // Delivers the closed screen's result to the details screen by hand, so it refreshes its
        // list as it would on return.
        shadowOf(details).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        RootApp.settle();
        Activity again = openReceipt(details);
        // The reopened receipt shows the finished status label, taken from the same helper the app
        // uses.
        assertEquals(Utils.getPreReceiptStatus(app, PreReceipt.Status.finished).toString(), RootApp.text(again, R.id.txt_status));
        // Once finished the receipt can no longer be confirmed, so the button is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.tv_confirm).getVisibility());
    }

    /** The 照片数 of the customer's row in the patrol list. */
    private static String count(Activity list, String customer) throws Exception {
        // Reads the number text of the customer's row; a row missing from the list makes the
        // lookup fail first.
        return ((TextView) RootApp.goodsRow(list, R.id.lv_patrol_photograph, customer).findViewById(R.id.txt_number)).getText().toString();
    }

    /** The pre-order details' 预收明细 tab, its first receipt tapped. */
    private static Activity openReceipt(Activity details) throws Exception {
        // Switches the details to the pre-receipt tab and lets it load.
        details.findViewById(R.id.tv_pre_receipt_list).performClick();
        RootApp.settle();
        // Looked up only to wait until a row with 60.00 is in the list; its result is not used.
        RootApp.goodsRow(details, R.id.lv_common_details, "60.00");
        ListView receipts = RootApp.list(details, R.id.lv_common_details);
        // Opens the first row past the header views, the only receipt in these tests.
        return RootApp.openRow(receipts, receipts.getHeaderViewsCount(), EditPreReceiptActivity.class);
    }
}
