/*
 * Logs in as the boss straight to the 业务 tab of the boss shell and clicks every tile in its two
 * grids. Each tile must start the screen paired with its name, and that screen must stay open.
 * Tile names come from each grid adapter's BossBusinessItemBean items, and the expected screens
 * come from a table keyed by name. The final map comparison fails if a listed tile never shows or
 * a tile opens a different screen.
 */
package ue.ykx.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.database.BossBusinessItemBean;
import ue.ykx.me.accountfor.AccountForListActivity;
import ue.ykx.me.accountfor.DeliveryAccountActivity;
import ue.ykx.me.personalsetting.BusinessFragment;
import ue.ykx.order.OrderBossActivity;
import ue.ykx.order.OweOrderReceiveListActivity;
import ue.ykx.other.BorrowingManagementListActivity;
import ue.ykx.other.FreeClockActivity;
import ue.ykx.other.StaffPayActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.promotion.PromotionActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.supplier.SupplierActivity;

/**
 * The boss shell's 业务 tab: it shows the business
 * grids under their headings and each tile opens its screen from the boss's login. The owe-order
 * receive approved and confirmed there is in OrderStockAndPreOrderTest.
 */
@RunWith(RobolectricTestRunner.class)
public class BossBusinessTabTest {

    /**
     * Application whose shadow records the activities each tile starts; the record is cleared
     * before every click.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theBossOpensEachBusinessTileFromHisBusinessTab() throws Exception {
        Activity shell = RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_business);
        RootApp.assertShowing(shell, BusinessFragment.class);
        // each grid stands under its heading
        assertEquals("业务管理", RootApp.text(shell, R.id.tv_title_one));
        assertEquals("日常单据", RootApp.text(shell, R.id.tv_title_two));

        // Expected screen for each tile name; 开单 and 订单 both open OrderBossActivity.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        Object[][] tiles = {
                {"商品", GoodsListActivity.class}, {"价格", GoodsPriceActivity.class}, {"特价促销", PromotionActivity.class},
                {"拜访计划", VisitPlanListActivity.class}, {"巡店拍照", PatrolPhotographActivity.class}, {"员工缴款", StaffPayActivity.class},
                {"欠单领用", OweOrderReceiveListActivity.class}, {"客户费用", FeeManageActivity.class}, {"内部费用", InsideFeeActivity.class},
                {"销售提成", SalesmanSaleCommissionActivity.class}, {"借货管理", BorrowingManagementListActivity.class},
                {"开单", OrderBossActivity.class}, {"订单", OrderBossActivity.class}, {"订单收款", ReceiptsListActivity.class},
                {"预收款项", PreReceiptListActivity.class}, {"商品库存", GoodsStockListActivity.class},
                {"效期库存", AvailablePeriodGoodsStockListActivity.class}, {"库存盘点", GoodsStockInventoryListActivity.class},
                {"调拨确认", MoveOrderListActivity.class}, {"车销交账", AccountForListActivity.class},
                {"配送交账", DeliveryAccountActivity.class}, {"采购入库", SupplierActivity.class}, {"自由打卡", FreeClockActivity.class}};
        for (Object[] tile : tiles) {
            screens.put((String) tile[0], (Class<?>) tile[1]);
        }
        // Screens actually opened, keyed by tile name. Map equality ignores order, so only names
        // and classes have to match.
        Map<String, Class<?>> opened = new LinkedHashMap<>();
        for (int gridId : new int[]{R.id.gv_items_one, R.id.gv_items_two}) {
            GridView grid = (GridView) shell.findViewById(gridId);
            // getChildAt(i) assumes every tile is a laid-out child at the same index as its
            // adapter item.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                String name = ((BossBusinessItemBean) grid.getAdapter().getItem(i)).name;
                shadowOf(app).clearNextStartedActivities();
                grid.getChildAt(i).performClick();
                // This tile first opens a salesman picker fragment, and its screen starts only
                // after a salesman is chosen.
                if ("销售提成".equals(name)) {
                    // the tile asks for the salesman first
                    RootApp.settle();
                    // The picker is found by the tag formed from its class name plus
                    // SelectSalesmanManager.
                    Fragment picker = shell.getFragmentManager().findFragmentByTag(SelectSalesmanFragment.class.getName() + "SelectSalesmanManager");
                    ListView salesmen = ((PullToRefreshSwipeMenuListView) picker.getView().findViewById(R.id.lv_select_customer)).getRefreshableView();
                    assertTrue(RootApp.await(() -> RootApp.texts(salesmen).contains("张业务")));
                    View zhang = RootApp.row(salesmen, "张业务");
                    // Picks the seeded salesman's row, found by its text, at its child index.
                    salesmen.performItemClick(zhang, salesmen.indexOfChild(zhang), 0);
                }
                // Waits for some activity to be started, and names the tile if none is.
                assertTrue(name + " started nothing", RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
                // Builds the started screen, given the class expected for this tile's name.
                Activity screen = RootApp.openNext(name, screens.get(name));
                // A screen that finishes straight after opening counts as a failure.
                assertFalse(name + " closed its screen", screen.isFinishing());
                opened.put(name, screen.getClass());
            }
        }
        // Every listed tile must have been seen and must have opened its expected class.
        assertEquals(screens, opened);
    }
}
