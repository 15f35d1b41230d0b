/*
 * Runs two Robolectric tests against a backend that setUp starts and tearDown stops for each test,
 * so each test begins from the seeded rows. Both tests log in through RootApp and drive the real
 * screens by clicking views, waiting for asynchronous loads before reading them. The first test
 * checks that the salesman's sync brings only his own setting rows into the local database. It
 * then saves two choices on the personal settings screen and reads them back from the server. The
 * second test walks the region picker from province to district, hands its result back to the
 * business info screen by hand, and checks what the enterprise row holds after saving.
 */
package ue.ykx.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import ue.core.common.db.SQLiteOpenHelper;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.me.editbusinessinfo.BusinessInfoActivity;
import ue.ykx.me.editbusinessinfo.SelectRegionActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;

/**
 * What the seed holds for the jobs that read it: the salesman's own settings, which the sync sends
 * him alone, and the areas of the region picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesSeedTest {

    /**
     * The salesman's user id. Both the local count query and salesmanSetting filter on it, so it
     * must be the user that mobile 13800000001 logs in as.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starting and stopping per test keeps one test's saves out of the next.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** The salesman's personal settings load from his own rows and save back to them. */
    @Test
    public void theSalesmanLoadsAndSavesHisOwnSettings() throws Exception {
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);
        // the sync brought his settings and no one else's
        try (Cursor others = SQLiteOpenHelper.getDb().rawQuery("select count(*) from bas_enterprise_user_setting where enterprise_user != ?",
                new String[]{SALESMAN_ID})) {
            // count(*) always yields exactly one row, but the cursor must still be moved onto it
            // before getInt. Zero means every synced setting row belongs to SALESMAN_ID.
            others.moveToFirst();
            assertEquals(0, others.getInt(0));
        }
        // Switches the shell to the tab holding the personal setting row, and settle lets that
        // switch finish before openFrom clicks the row.
        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settle();
        Activity personal = RootApp.openFrom(shell, R.id.tr_personal_setting, PersonalSettingActivity.class);
        // The screen fills its rows asynchronously, so the warehouse text is awaited rather than
        // read once.
        assertTrue(RootApp.await(() -> "主仓库".equals(RootApp.text(personal, R.id.txt_car_sales_warehouse))));

        // the truck-sale warehouse picker offers the depot, which is not his car, once the screen's warehouse list is back
        assertTrue(RootApp.await(() -> {
            // The picker's options sit in a private field of the screen, so they are read by
            // reflection. Picking before the list is filled would find no 主仓库 option to choose.
            java.util.List<?> warehouses = ReflectionHelpers.getField(personal, "warehouseSelectorObjects");
            return warehouses != null && !warehouses.isEmpty();
        }));
        RootApp.pick(personal, R.id.tr_car_sales_warehouse, "主仓库");
        RootApp.pick(personal, R.id.tr_move_auto_goods_select_type, app.getString(R.string.previous_sale_goods));
        personal.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(personal::isFinishing));
        // The screen finishes only after the save call returns, so the server rows read here
        // already hold the new values.
        assertEquals("1", salesmanSetting("moveAutoGoodsSelectType").getString("value"));
        // roleOwners is compared whole here; UserSettingsTest masks it with & 4 instead.
        assertEquals(4, salesmanSetting("moveAutoGoodsSelectType").getIntValue("roleOwners"));
        assertEquals("主仓库", salesmanSetting("truckSaleWarehouse").getString("value"));
    }

    /** The region picker goes down the areas to a district, which the business info saves. */
    @Test
    public void theRegionPickerGoesDownTheAreasToTheDistrictSaved() throws Exception {
        // logInToTab lands directly on the 我的 tab of the boss shell, replacing the separate tab
        // click used in the test above.
        Activity shell = RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_me);
        Activity info = RootApp.openFrom(shell, R.id.layout_business_info, BusinessInfoActivity.class);
        // A non-empty enterprise name shows that the screen has loaded before the region row is
        // clicked.
        assertTrue(RootApp.await(() -> RootApp.text(info, R.id.et_enterprise_name).length() > 0));
        // Clears earlier start requests, so the next one taken is the region picker's.
        shadowOf(info).clearNextStartedActivities();
        info.findViewById(R.id.tr_region).performClick();
        // The captured request holds the intent that receiveResult needs later, so that
        // onActivityResult sees the matching request.
        ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        assertNotNull(request);
        Activity region = RootApp.open(request.intent);
        ListView areas = region.findViewById(R.id.lv_city);
        // Each level's list fills only after the previous click, so each name is awaited before
        // its row is clicked. The walk goes 广东省, then 深圳市, then 南山区.
        for (String name : new String[]{"广东省", "深圳市", "南山区"}) {
            assertTrue(name, RootApp.await(() -> RootApp.row(areas, name) != null));
            View row = RootApp.row(areas, name);
            // The position comes from getPositionForView, so the click reaches the row that shows
            // the name, wherever it sits in the list.
            areas.performItemClick(row, areas.getPositionForView(row), 0);
            RootApp.settle();
        }
        region.findViewById(R.id.iv_finishs).performClick();
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and intent are delivered to the info screen by hand.
        shadowOf(info).receiveResult(request.intent, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        // The three chosen names are joined without separators into the shown region.
        assertEquals("广东省深圳市南山区", RootApp.text(info, R.id.txt_region));

        info.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(info::isFinishing));
        // Scans every enterprise row on the server and checks the area id and name only on the row
        // with this enterprise id.
        for (Object o : RootApp.rowsOnServer("enterprise")) {
            if ("e0000000000000000000000000000001".equals(((JSONObject) o).getString("id"))) {
                assertEquals("fd000000000000000000000000000003", ((JSONObject) o).getString("area"));
                assertEquals("广东省深圳市南山区", ((JSONObject) o).getString("areaName"));
            }
        }
    }

    // ------------------------------------------------------------------------------------------

    private static JSONObject salesmanSetting(String code) throws Exception {
        // Returns the first server setting row matching both the salesman and the code.
        for (Object o : RootApp.rowsOnServer("enterprise_user_setting")) {
            JSONObject setting = (JSONObject) o;
            if (SALESMAN_ID.equals(setting.getString("enterpriseUser")) && code.equals(setting.getString("code"))) {
                return setting;
            }
        }
        // Fails the test outright, rather than returning null, so a missing row is reported by its
        // code.
        throw new AssertionError("no " + code + " of the salesman");
    }
}
