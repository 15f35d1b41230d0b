/*
 * Drives real screens against a backend and checks the dialogs they show. Each test signs in a
 * phone-number account, opens an activity through RootApp and taps the view that raises a dialog.
 * It then asserts the dialog's texts and what its buttons change on the screen, on disk or in
 * server data. setUp starts the backend before each test and tearDown stops it, and tests that
 * need records seed them with createOnServer before signing in. Dialogs are read through
 * ShadowDialog.getLatestDialog, so each assertion sees the one opened most recently. Taps whose
 * work runs later are followed by settle, settleFor or await before asserting; date pickers go
 * through pick.
 */
package ue.ykx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.CustomerMoreActivity;
import ue.ykx.customer.EditCustomerActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.me.SettingActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.me.accountfor.SelectAccountFragment;
import ue.ykx.other.photograph.EditPatrolPhotographActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.report.BusinessAnalysisReportActivity;
import ue.ykx.report.FeeReportActivity;
import ue.ykx.report.ProcurementObjectivesActivity;
import ue.ykx.report.StaffAnalysisActivity;
import ue.ykx.supplier.BossPurchaseActivity;

/**
 * The dialogs that DialogUtils builds, each opened from a screen that uses it as the user opens it:
 * what the dialog shows and what its choice does on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDialogUtilsTest {

    /**
     * Sign-in accounts. Salesman-side screens such as customers, patrol photos and hand-over use
     * the first; reports, purchases and approval use the second.
     */
    private static final String SALESMAN = "13800000001";
    private static final String BOSS = "13800000002";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test creates its server records and signs in against the backend started here;
        // tearDown stops it afterwards.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theConfirmDialogKeepsThePhotosOnCancelAndClearsThemOnYes() throws Exception {
        RootApp.signIn(SALESMAN);
        // This photo in the image directory is what clearing must delete. createNewFile returns
        // false when the file already exists, hence the exists fallback.
        File photo = new File(CommonAttributes.IMAGE_DIRECTORY, "p1.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile() || photo.exists());
        Activity settings = RootApp.open(new Intent(app, SettingActivity.class));

        settings.findViewById(R.id.tr_clear_photo).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.tips), shadowOf(confirm).getTitle().toString());
        assertEquals(app.getString(R.string.dialog_title_clare_photo), shadowOf(confirm).getMessage().toString());
        // The negative button must close the dialog without touching the image directory.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RootApp.settle(1);
        assertTrue(photo.exists());

        settings.findViewById(R.id.tr_clear_photo).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is labelled yes; pressing it and settling must delete the photo and
        // toast success.
        assertEquals(app.getString(R.string.yes), confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RootApp.settle(1);
        assertFalse(photo.exists());
        assertEquals(app.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInAtACustomerWithoutLocationOffersToEditTheCustomer() throws Exception {
        RootApp.signIn(SALESMAN);
        Activity shell = RootApp.open(new Intent(app, MainActivity.class), RootApp.SETTLE);
        // The customer tab loads the customer list inside the main shell; settleFor gives the load
        // time to fill the list.
        shell.findViewById(R.id.tv_customer).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        ListView customers = RootApp.list(shell, R.id.lv_customer);
        // Cleared so the await below sees only the activity started by the row's more button.
        shadowOf(app).clearNextStartedActivities();
        RootApp.row(customers, "幸福超市").findViewById(R.id.tv_more).performClick();
        // with sign-in asked, the hub opens once the location deviation setting is read
        RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Opens the activity that the more button started, expected to be the customer hub.
        Activity more = RootApp.openNext("更多", CustomerMoreActivity.class);

        // the seeded customers have no location
        TextView signIn = more.findViewById(R.id.tv_sign_in);
        signIn.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.lack_location_information), text(dialog, R.id.txt_title));
        assertEquals(app.getString(R.string.add_location_information_now), text(dialog, R.id.txt_message));
        // The sign-in view stays disabled while the dialog is up, and yes turns it back on as it
        // closes the dialog.
        assertFalse("sign-in stays off while the dialog shows", signIn.isEnabled());

        // Cleared so getNextStartedActivity returns exactly what yes starts.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.tv_yes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(signIn.isEnabled());
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertNotNull("yes opened nothing", edit);
        assertEquals(EditCustomerActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the customer's id in the extra named id.
        assertEquals("ec000000000000000000000000000001", edit.getStringExtra("id"));
    }

    @Test
    public void theMonthAndYearPickersSetTheReportsPeriod() throws Exception {
        RootApp.signIn(BOSS);
        // the business analysis takes a month, shown as 2024年03月
        Activity analysis = RootApp.open(new Intent(app, BusinessAnalysisReportActivity.class), RootApp.SETTLE);
        analysis.findViewById(R.id.iv_time_select).performClick();
        // Calendar.MARCH is 2 because months count from zero, yet the label reads 03, so the
        // screen adds one and pads to two digits; the day is dropped.
        pick(2024, Calendar.MARCH, 1);
        assertEquals("2024" + app.getString(R.string.year) + "03" + app.getString(R.string.month2),
                RootApp.text(analysis, R.id.txt_date));

        // the purchase schedule takes a year
        Activity schedule = RootApp.open(new Intent(app, ProcurementObjectivesActivity.class), RootApp.SETTLE);
        // Before any pick, the schedule shows the current year alone.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), RootApp.text(schedule, R.id.txt_date));
        schedule.findViewById(R.id.iv_add).performClick();
        // Only the year of the picked date reaches the label; month and day are ignored.
        pick(2023, Calendar.JUNE, 1);
        assertEquals("2023", RootApp.text(schedule, R.id.txt_date));
    }

    @Test
    public void theFeeReportScreeningTakesAMonthRange() throws Exception {
        RootApp.signIn(BOSS);
        Activity report = RootApp.open(new Intent(app, FeeReportActivity.class), RootApp.SETTLE);
        // The screen button opens the screening panel; settle lets it inflate before elv_screen is
        // looked up.
        report.findViewById(R.id.ob_screen).performClick();
        RootApp.settle();
        ExpandableListView groups = report.findViewById(R.id.elv_screen);
        assertNotNull("the screening did not open", groups);
        // Clicking group 0 expands the month group; settle(3) gives its child views time to appear
        // before the range fields are read.
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        RootApp.settle(3);
        TextView start = groups.findViewById(R.id.txt_start_month);
        assertNotNull("the month group shows no range", start);
        // The start month defaults to the current month, formatted as yyyyMM.
        assertEquals(DateFormatUtils.format(DateUtils.getFirstSecondOfThisMonth(), DateFormatUtils.yyyyMM), start.getText().toString());

        start.performClick();
        pick(2024, Calendar.FEBRUARY, 1);
        // The text holds yyyyMM, while the tag holds epoch millis for 1 Feb 2024 00:00:00.000
        // local time. The milliseconds are zeroed because Calendar.getInstance keeps the current
        // ones.
        assertEquals("202402", start.getText().toString());
        Calendar first = Calendar.getInstance();
        first.set(2024, Calendar.FEBRUARY, 1, 0, 0, 0);
        first.set(Calendar.MILLISECOND, 0);
        assertEquals(first.getTimeInMillis(), Long.parseLong(start.getTag().toString()));
        // the end month ends on its last second
        TextView end = groups.findViewById(R.id.txt_end_month);
        end.performClick();
        pick(2024, Calendar.FEBRUARY, 1);
        // Worked case: 1 Feb 2024 00:00:00 plus one month is 1 Mar 00:00:00, and minus one second
        // gives 29 Feb 23:59:59 (2024 is a leap year). The end tag must equal the last second of
        // that day.
        first.add(Calendar.MONTH, 1);
        first.add(Calendar.SECOND, -1);
        assertEquals(DateUtils.getLastSecondOfTheDay(first.getTime()).getTime(), Long.parseLong(end.getTag().toString()));
    }

    @Test
    public void theMonthFilterOpensOnTheYearAndHandsThisMonthToTheAnalysis() throws Exception {
        RootApp.signIn(BOSS);
        Activity staff = RootApp.open(new Intent(app, StaffAnalysisActivity.class)
                .putExtra("mSalemanId", "e1000000000000000000000000000001").putExtra("mSalemanName", "张业务"), RootApp.SETTLE);
        staff.findViewById(R.id.iv_time_select).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // The filter opens on the whole current year, from its first second to its last.
        assertEquals(DateFormatUtils.format(DateUtils.getFirstSecondOfThisYear()), text(filter, R.id.tv_dia_start_time));
        assertEquals(DateFormatUtils.format(DateUtils.getLastSecondOfThisYear()), text(filter, R.id.tv_dia_end_time));

        // The month button applies the current month at once and closes the dialog; no confirm
        // step follows.
        filter.findViewById(R.id.btn_dia_month).performClick();
        assertFalse(filter.isShowing());
        String monthStart = DateFormatUtils.format(DateUtils.getFirstSecondOfThisMonth());
        // The screen label joins the start and end of the chosen range with 至.
        assertEquals(monthStart + "至" + DateFormatUtils.format(DateUtils.getLastSecondOfThisMonth()), RootApp.text(staff, R.id.txt_date));
        // opened again it starts on the range last chosen
        staff.findViewById(R.id.iv_time_select).performClick();
        // The start field reflects the month range just applied, not the year default.
        assertEquals(monthStart, text(ShadowDialog.getLatestDialog(), R.id.tv_dia_start_time));
    }

    @Test
    public void aLongPressOnAPurchaseRowShowsTheGoodsInfo() throws Exception {
        RootApp.signIn(BOSS);
        // as SupplierActivity opens it for a supplier's row
        Activity purchase = RootApp.open(new Intent(app, BossPurchaseActivity.class)
                .putExtra("id", "s0000000000000000000000000000001").putExtra("name", "好运来批发"), RootApp.SETTLE);
        // Purchase rows for the supplier passed in the id and name extras.
        ListView list = RootApp.list(purchase, R.id.lv_order_bp);
        View row = RootApp.row(list, "清泉矿泉水550ml");
        int position = list.getPositionForView(row);
        // The long-click listener is called directly with the row's position and id, just as the
        // list would on a long press.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("清泉矿泉水550ml", text(info, R.id.txt_name));
        assertEquals("550ml", text(info, R.id.txt_spec));
        // tv_barcode is the fixed label and txt_barcode holds the goods' barcode value.
        assertEquals(app.getString(R.string.barcode_colon), text(info, R.id.tv_barcode));
        assertEquals("6900000000011", text(info, R.id.txt_barcode));
    }

    @Test
    public void thePatrolPhotoRemarkIsTypedInItsDialog() throws Exception {
        RootApp.signIn(SALESMAN);
        RootApp.signedInAt(SALESMAN, "ec000000000000000000000000000001");
        Activity photos = RootApp.open(new Intent(app, PatrolPhotographActivity.class), RootApp.SETTLE);
        // the enterprise locates new photos (as seeded): the device lets the app locate
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        photos.findViewById(R.id.iv_add).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // Row 0 of the customer picker opens the photo edit screen.
        Activity edit = RootApp.openRow(RootApp.list(photos, R.id.lv_select_customer), 0, EditPatrolPhotographActivity.class);

        edit.findViewById(R.id.layout_remarks).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.remarks_colon), text(dialog, R.id.tv_tag));
        ((EditText) dialog.findViewById(R.id.et_text)).setText("货架已整理");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("货架已整理", RootApp.text(edit, R.id.txt_remarks));

        // opened again it holds the remark
        edit.findViewById(R.id.layout_remarks).performClick();
        // Reopened, the dialog's edit field is prefilled with the saved remark.
        assertEquals("货架已整理", text(ShadowDialog.getLatestDialog(), R.id.et_text));
    }

    @Test
    public void theSignConfirmationSignsAShippedOrderWithoutASignature() throws Exception {
        // Seeds a shipped sales order dated now; the returned id is what the details screen loads.
        String orderId = RootApp.createOnServer(SALESMAN, "order", "customer", "ec000000000000000000000000000001",
                "customer_name", "幸福超市", "code", "XS0009", "type", "salesOrder", "status", "shipped",
                "order_date", String.valueOf(System.currentTimeMillis()), "total_money", "24",
                "operator", "e1000000000000000000000000000001");
        // A third account, neither the salesman nor the boss, opens the logistics details.
        RootApp.signIn("13800000003");
        // as the logistics order list opens a row
        Activity details = RootApp.open(new Intent(app, NewLogisticalOrderDetailsActivity.class)
                .putExtra("id", orderId).putExtra("temporary_order", false), RootApp.SETTLE);
        View sign = details.findViewById(R.id.iv_sign);
        sign.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_title_order_sign_confirm), text(dialog, R.id.txt_title));
        assertEquals(app.getString(R.string.dialog_title_order_sign_confirm_tips), text(dialog, R.id.txt_message));
        // The finish-signature box starts unchecked, so yes signs the order without a signature.
        assertFalse(((CheckBox) dialog.findViewById(R.id.cb_finish_signature)).isChecked());

        // no: the order stays shipped and sign can be tapped again
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());
        // No closes the dialog and leaves the sign view enabled, so it can be tapped again.
        assertTrue(sign.isEnabled());
        sign.performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_yes).performClick();
        // await polls the stored order until its status reads signed; the test fails if it never
        // does.
        assertTrue("the order was not signed", RootApp.await(() ->
                "signed".equals(JSON.parseObject(RootApp.contentOnServer("order/" + orderId)).getString("status"))));
    }

    @Test
    public void theApproverSeesTheGoodsOfALineOfACreatedOrderWithItsStock() throws Exception {
        // The single line is 2 boxes (saleQty) for 48 units (qty), so 24 per box. Sale price 28.8
        // is 24 × 1.2, and money 57.6 is 2 × 28.8.
        String orderId = RootApp.createOnServer(SALESMAN, "order", "customer", "ec000000000000000000000000000001",
                "code", "XS0010", "type", "salesOrder", "status", "created", "deliveryWarehouse", "主仓库", "receiptMoney", "0",
                "orderDtlJson", "[{\"goodsId\":\"e8000000000000000000000000000001\",\"saleUnit\":\"箱\",\"saleQty\":2,"
                        + "\"qty\":48,\"price\":1.2,\"salePrice\":28.8,\"money\":57.6}]");
        RootApp.signIn(BOSS);
        // as the boss's approval list opens a created order (request code 53, online)
        Activity details = RootApp.open(new Intent(app, OrderDetailsActivity.class)
                .putExtra("id", orderId).putExtra("if_on_line", true).putExtra("type", 53), RootApp.SETTLE);
        // The item click goes to position 1 with a null view, which opens the goods info for the
        // order's line.
        RootApp.list(details, R.id.lv_order_details).performItemClick(null, 1, 1);
        // Waits until the latest dialog is the goods info, identified by its txt_name view, before
        // reading it.
        assertTrue(RootApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_name) != null));
        Dialog info = ShadowDialog.getLatestDialog();
        // 1200 ÷ 24 is 50 boxes with 0 left over, which the available-quantity label writes with
        // the box and bottle units.
        assertEquals("清泉矿泉水550ml", text(info, R.id.txt_name));
        // the 1200 bottles of the order's warehouse, in boxes of 24
        assertEquals("50箱0瓶", text(info, R.id.txt_available_qty));
    }

    @Test
    public void theHandOverTakesThePayInAccountPickedFromItsPopup() throws Exception {
        // today's receipt of 50 to hand over, and two cash accounts, the first the seeded default
        RootApp.createOnServer(SALESMAN, "receipt", "code", "SK0009", "customer", "ec000000000000000000000000000001",
                "receipt_date", String.valueOf(System.currentTimeMillis()), "receipt_money", "50",
                "operator", "e1000000000000000000000000000001");
        // A second, non-default cash account, so the picker lists two accounts with this one
        // second.
        RootApp.createOnServer(BOSS, "account", "name", "备用金", "type", "cash", "is_default", "0");
        RootApp.signIn(SALESMAN);
        Activity handOvers = RootApp.open(new Intent(app, SalesmanAccountForListActivity.class), RootApp.SETTLE);
        // openFrom taps iv_add on the hand-over list and opens the resulting details screen.
        Activity handOver = RootApp.openFrom(handOvers, R.id.iv_add, CarSalesAccountForDetailsActivity.class);
        // The actual pay-in is today's receipt of 50, shown to two decimals.
        assertEquals("50.00", RootApp.text(handOver, R.id.txt_actual_pay_in));

        handOver.findViewById(R.id.tv_confirm).performClick();
        RootApp.settle();
        // The account selector is found by its tag, the fragment's class name plus a fixed suffix;
        // its view holds the pay-in fields.
        View accounts = handOver.getFragmentManager().findFragmentByTag(SelectAccountFragment.class.getName() + "SelectAccountManager").getView();
        assertEquals("50.00", ((TextView) accounts.findViewById(R.id.txt_actual_pay_in_money)).getText().toString());
        accounts.findViewById(R.id.txt_select_account).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof ue.ykx.base.TopMiddlePopup && popup.isShowing());
        ListView names = popup.getContentView().findViewById(R.id.popup_lv);
        // Index 0 is the seeded default account and index 1 the one created above.
        assertEquals(2, names.getAdapter().getCount());
        assertEquals("备用金", names.getAdapter().getItem(1));
        // Choosing index 1 closes the popup and puts the whole 50.00 on that single account.
        names.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("50.00", ((TextView) accounts.findViewById(R.id.txt_actual_pay_in_one)).getText().toString());

        accounts.findViewById(R.id.iv_finish).performClick();
        RootApp.settle(3);
        // Finishing writes name：amount into the pay-accounts label and raises the hand-over
        // confirm alert.
        assertEquals("备用金：50.00", RootApp.text(handOver, R.id.txt_pay_accounts));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_title_hand_over_accounts_confirm), shadowOf(confirm).getTitle().toString());
    }

    // ------------------------------------------------------------------------------------------

    /** Sets the date of the picker the screen opened last and taps finish. */
    private static void pick(int year, int month, int day) throws InterruptedException {
        // The cast needs the most recent dialog to be a DatePickerDialog; anything else throws
        // ClassCastException and fails the test.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // updateDate takes a zero-based month, so callers pass Calendar month constants.
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands its button clicks on through the main looper
        RootApp.settle(1);
    }

    private static String text(Dialog dialog, int viewId) {
        // A view missing from the dialog makes findViewById return null, and the call then throws,
        // failing the test at the lookup.
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }
}
