package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.supplier.PurchaseActivity;
import ue.ykx.supplier.PurchaseDetailsActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.supplier.SupplierDetailsActivity;

/** Job 37 (issue 58): what a stocked-in purchase owes, and what its supplier owes and traded, as the server keeps them. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSupplierFiguresTest {

    private static final String BOSS = "13800000002";

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** A purchase of 186 sent with its total only, stocked in: it owes 186 to pay; its supplier shows 1 bill owing 186, 186 traded, on its date. */
    @Test
    public void aStockedInPurchaseOwesItsTotalToItsSupplier() throws Exception {
        long purchaseDate = 1767225600000L;
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(purchaseDate));
        String supplier = RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        RootApp.createOnServer(BOSS, "purchase", "supplier", supplier, "supplierName", "好运来批发", "code", "CG0581",
                "type", "purchase", "status", "approved", "warehouse", "主仓库", "purchaseDate", String.valueOf(purchaseDate),
                "totalMoney", "186", "operatorName", "王老板");
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity suppliers = RootApp.openFrom(me, R.id.title_supplier, SupplierActivity.class);
        ListView supplierRows = RootApp.list(suppliers, R.id.lv_supplier);
        assertTrue(RootApp.await(() -> RootApp.texts(supplierRows).contains("好运来批发")));
        Activity details = RootApp.openRow(supplierRows, supplierRows.getHeaderViewsCount(), SupplierDetailsActivity.class);
        Activity purchases = RootApp.openFrom(details, R.id.tv_purchase_detail, PurchaseActivity.class);
        ListView rows = RootApp.list(purchases, R.id.lv_purchases);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【待入库】")));
        // the row's swipe menu: 入库
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【已入库】")));

        Activity purchase = RootApp.openRow(rows, rows.getHeaderViewsCount(), PurchaseDetailsActivity.class);
        RootApp.await(() -> "186.00".equals(RootApp.text(purchase, R.id.txt_turnover_amount)));
        assertEquals("186.00", RootApp.text(purchase, R.id.txt_turnover_amount));
        assertEquals("186.00", RootApp.text(purchase, R.id.txt_debt));
        JSONObject stockedIn = RootApp.rowsOnServer("purchase").getJSONObject(0);
        assertEquals(0, new BigDecimal("186").compareTo(stockedIn.getBigDecimal("payableMoney")));
        assertEquals(0, new BigDecimal("186").compareTo(stockedIn.getBigDecimal("debtMoney")));

        ListView listed = RootApp.list(RootApp.open(new Intent(RuntimeEnvironment.getApplication(), SupplierActivity.class)), R.id.lv_supplier);
        assertTrue(RootApp.await(() -> RootApp.texts(listed).contains("好运来批发")));
        View line = RootApp.row(listed, "好运来批发");
        assertEquals("1", ((TextView) line.findViewById(R.id.txt_order_num)).getText().toString());
        assertEquals(day, ((TextView) line.findViewById(R.id.txt_newly_trading)).getText().toString());
        assertEquals(0, new BigDecimal("186").compareTo(new BigDecimal(((TextView) line.findViewById(R.id.txt_money)).getText().toString())));
        assertEquals(0, new BigDecimal("186").compareTo(new BigDecimal(((TextView) line.findViewById(R.id.txt_arrears)).getText().toString())));
        Activity owing = RootApp.openRow(listed, listed.getHeaderViewsCount(), SupplierDetailsActivity.class);
        assertTrue(RootApp.await(() -> "1".equals(RootApp.text(owing, R.id.txt_order_num))));
        assertEquals("186.00", RootApp.text(owing, R.id.txt_trade_money_sum));
        assertEquals("186.00", RootApp.text(owing, R.id.txt_debt));
        JSONObject kept = RootApp.rowsOnServer("supplier").getJSONObject(0);
        assertEquals(1, kept.getIntValue("debtBills"));
        assertEquals(0, new BigDecimal("186").compareTo(kept.getBigDecimal("debtMoney")));
        assertEquals(0, new BigDecimal("186").compareTo(kept.getBigDecimal("tradeMoneySum")));
        assertEquals(purchaseDate, kept.getLongValue("lastTradeDate"));
    }
}
