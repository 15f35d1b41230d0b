/*
 * Drives three salesman and logistics screens in Robolectric against a backend that RootApp starts
 * before each test and stops after it, with RootApp.forgetPrinting also run after each. The
 * settings test seeds the server through RootApp, logs in and waits for loaded data before saving.
 * The grid test measures and lays out the whole window itself. The print test hands the shell an
 * activity result, completes the printer pick from the device list and reads the bytes that
 * reached the paired printer's pipe.
 */
package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.PipedInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.print.BluetoothListActivity;

/**
 * Faults left by the last session, each through the screen where a user meets it: saving the
 * personal settings without quantity tips, the logistics home's function grid in its scroll view,
 * and printing a single order the billing hands back to the salesman's shell.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFaultsTest {

    /**
     * User id of the salesman account, used as the setting's enterprise user and as the order's
     * operator.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";

    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.forgetPrinting();
        RootApp.stopBackend();
    }

    @Test
    public void personalSettingsWithoutQuantityTipsAreSaved() throws Exception {
        // The salesman has a return warehouse setting but no quantity tip settings (the seed's are deleted).
        for (String id : new String[]{"f5000000000000000000000000000003", "f5000000000000000000000000000031"}) {
            RootApp.deleteOnServer("13800000001", "enterprise_user_setting", id);
        }
        // After the table name come field and value pairs, which give the user one setting: a
        // default return warehouse.
        RootApp.createOnServer("13800000001", "enterprise_user_setting", "enterpriseUser", SALESMAN_ID,
                "roleOwners", "4", "code", "defaultReturnWarehouse", "value", "主仓库");
        RootApp.logIn("13800000001", "123456", MainActivity.class);
        Activity personal = RootApp.open(new Intent(app, PersonalSettingActivity.class));
        TextView returnWarehouse = personal.findViewById(R.id.txt_return_default_warehouse);
        // The test waits until the warehouse name shows, so the save below runs on the loaded
        // setting.
        assertTrue(RootApp.await(() -> "主仓库".equals(returnWarehouse.getText().toString())));

        personal.findViewById(R.id.iv_save).performClick();
        // The latest toast is the assertion message, so a refused save reports its text instead of
        // a bare false.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), RootApp.await(personal::isFinishing));
    }

    @Test
    public void theLogisticsHomeGridShowsEveryFunction() throws Exception {
        Activity shell = RootApp.logIn("13800000003", "123456", LogisticalMainActivity.class);
        View screen = shell.getWindow().getDecorView();
        // The window is measured and laid out at a fixed 1080 by 1920 so the grid's child views
        // exist before they are counted.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);

        GridView grid = (GridView) shell.findViewById(R.id.gv_items);
        // More items than columns means at least two rows, so the count check below covers cells
        // past the first row.
        assertTrue(grid.getAdapter().getCount() > grid.getNumColumns());
        // Every cell is laid out, not only the first row.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
    }

    @Test
    public void aSingleOrderBackFromBillingIsPrinted() throws Exception {
        // Bluetooth on and one paired printer whose socket writes into a pipe.
        PipedInputStream paper = RootApp.pairedPrinter("00:11:22:AA:BB:CC");
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);

        // The billing screen hands back a saved single order to print.
        OrderVo order = new OrderVo();
        order.setCode("XS900");
        order.setCustomerName("幸福超市");
        order.setType(Order.Type.salesOrder);
        order.setOrderDate(new Date());
        order.setOperator(SALESMAN_ID);
        order.setOperatorName("张业务");
        order.setTotalMoney(new BigDecimal("7"));
        order.setReceivableMoney(new BigDecimal("7"));
        order.setReceiptMoney(BigDecimal.ZERO);
        OrderDtlVo line = new OrderDtlVo();
        line.setGoodsName("矿泉水");
        line.setSalePrice(new BigDecimal("3.5"));
        line.setSaleQty(new BigDecimal("2"));
        line.setMoney(new BigDecimal("7"));
        List<OrderDtlVo> lines = new ArrayList<>();
        lines.add(line);
        // The ArrayList is cast to Serializable to pick that putExtra overload; is_print true asks
        // for the order in the serializable extra to be printed.
        Intent billed = new Intent().putExtra("is_print", true).putExtra("serializable", order)
                .putExtra("order_dtls", (Serializable) lines);
        // Delivers the billing result to the shell as if billing had returned RESULT_OK for
        // request code 1.
        shadowOf(shell).callOnActivityResult(1, Activity.RESULT_OK, billed);

        // The printer is picked from the device list.
        ShadowActivity.IntentForResult deviceRequest = shadowOf(shell).getNextStartedActivityForResult();
        assertNotNull(deviceRequest);
        // Printing first asks for a printer, so the shell must have started the device list for a
        // result.
        assertEquals(BluetoothListActivity.class.getName(), deviceRequest.intent.getComponent().getClassName());
        // The device list is opened by hand; clicking its row 0 picks the one paired printer, and
        // its result is then handed back to the shell.
        Activity devices = RootApp.open(deviceRequest.intent);
        ((ListView) devices.findViewById(R.id.lv_paired_devices)).performItemClick(null, 0, 0);
        shadowOf(shell).receiveResult(deviceRequest.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());

        // The bytes may land after receiveResult returns, so the pipe is polled until something is
        // available.
        assertTrue("nothing reached the printer", RootApp.await(() -> RootApp.available(paper) > 0));
        byte[] printed = new byte[RootApp.available(paper)];
        paper.read(printed);
        // The printer bytes are decoded as GBK, and the order code must appear in them.
        assertTrue(new String(printed, "GBK").contains("XS900"));
    }
}
