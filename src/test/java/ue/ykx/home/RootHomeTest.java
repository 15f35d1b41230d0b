/*
 * Tests MainActivity as the salesman's home: its figures load, its cards and red packet start
 * their screens, and every grid cell that starts a screen is opened. Other tests add a function
 * through the 更多 drawer and keep it for the next start, and check that a sync with the backend
 * stopped shows exactly the network error toast. The drawer only slides while frames are drawn, so
 * slideDrawer draws twenty of them. gridNames and cell read the grid's laid-out child views, not
 * its adapter.
 */
package ue.ykx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RedPacketActivity;
import ue.ykx.RootApp;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.order.SingleOrderActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;

/**
 * The salesman's home shows the day's figures from the server; its cards, its
 * function grid and the red packet open their screens; "more" edits the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class RootHomeTest {

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theHomeShowsTheFiguresAndItsCardsGridAndRedPacketOpenTheirScreens() throws Exception {
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);

        // The salesman has a truck warehouse: the counters are the truck-sale ones, filled from the report.
        assertTrue(RootApp.await(() -> ((TextView) shell.findViewById(R.id.txt_today_receiva_and_billing)).length() > 0));
        assertEquals("待还欠货单", ((TextView) shell.findViewById(R.id.tv_un_check_or_repay_order)).getText().toString());
        assertEquals("今天订单数", ((TextView) shell.findViewById(R.id.tv_un_send_or_have_order_acount_order)).getText().toString());

        shell.findViewById(R.id.tr_l1).performClick();
        Activity orders = RootApp.openStarted(SingleOrderActivity.class);
        // The card's intent must carry ORDER_TYPE 101; a missing extra reads as 0 and fails.
        assertEquals(101, orders.getIntent().getIntExtra("ORDER_TYPE", 0));
        shell.findViewById(R.id.iv_red_packet).performClick();
        RootApp.openStarted(RedPacketActivity.class);

        // Each grid function that opens a screen opens it.
        GridView grid = shell.findViewById(R.id.gv_items_one);
        // A LinkedHashMap keeps click order, so the failure message lists cells as the grid shows
        // them.
        Map<String, String> opened = new LinkedHashMap<>();
        // Only cells laid out as child views are clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            String name = ((TextView) cell.findViewById(R.id.tv_icon_name)).getText().toString();
            // 更多 opens the drawer and 同步数据 starts a sync; each has its own test.
            if ("更多".equals(name) || "同步数据".equals(name)) {
                continue;
            }
            cell.performClick();
            RootApp.settle();
            // Takes the started intent and clears the queue, so a later cell never sees an earlier
            // cell's screen.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // A cell that starts no screen is not recorded.
            if (next != null) {
                RootApp.open(next);
                opened.put(name, next.getComponent().getClassName());
                // Opening the screen may start others, and those are dropped as well.
                shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            }
        }
        assertEquals(opened.toString(), VisitPlanListActivity.class.getName(), opened.get("拜访计划"));
        // At least ten cells must have started a screen.
        assertTrue(opened.toString(), opened.size() >= 10);
    }

    @Test
    public void moreAddsAFunctionToTheGrid() throws Exception {
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);
        GridView grid = shell.findViewById(R.id.gv_items_one);
        assertFalse(gridNames(grid).contains("预收款项"));

        // Drawing frames after the tap lets the drawer slide in before its list is read.
        cell(grid, "更多").performClick();
        slideDrawer(shell);
        ListView list = shell.findViewById(R.id.ll_funcition_list);
        assertTrue(list.isShown());
        // Finds the row that holds the 预收款项 bean and has item view type 1; if several match, the
        // last one wins.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FunctionBean && "预收款项".equals(((FunctionBean) item).getName())
                    && list.getAdapter().getItemViewType(i) == 1) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // Selecting the row scrolls it into view, because the ListView only keeps children for
        // visible rows.
        list.setSelection(position);
        RootApp.settle();
        // A child index is the adapter position minus the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals("预收款项", ((TextView) row.findViewById(R.id.tv_function_name)).getText().toString());
        row.findViewById(R.id.tv_add_function).performClick();
        View drawer = shell.findViewById(R.id.fl_right_screen_home);
        assertEquals("更多功能", ((TextView) drawer.findViewById(R.id.txt_title)).getText().toString());
        // The drawer's right title button closes the drawer, and the frames drawn next slide it
        // out.
        drawer.findViewById(R.id.tv_right).performClick();
        slideDrawer(shell);
        assertFalse(list.isShown());

        assertTrue(gridNames(grid).toString(), gridNames(grid).contains("预收款项"));
        cell(grid, "预收款项").performClick();
        RootApp.openStarted(PreReceiptListActivity.class);
        // The grid is kept for the next start of the shell.
        Activity again = RootApp.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A new MainActivity also shows the function, so the grid was saved and not only changed
        // in memory.
        assertTrue(gridNames(again.findViewById(R.id.gv_items_one)).contains("预收款项"));
    }

    @Test
    public void aSyncThatCannotReachTheServerSaysSoWithoutShowingTheAccessToken() throws Exception {
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);
        GridView grid = shell.findViewById(R.id.gv_items_one);
        View sync = cell(grid, "同步数据");
        // The backend is stopped after login, so only the sync fails to reach it.
        Backend.stop();
        // Earlier toasts are cleared so the wait below cannot match an old one.
        ShadowToast.reset();

        sync.performClick();

        String networkError = RuntimeEnvironment.getApplication().getString(R.string.toast_network_error);
        assertTrue(RootApp.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(networkError)));
        // After the prefix wait, equality means nothing else, such as the access token, follows
        // the message.
        assertEquals(networkError, ShadowToast.getTextOfLatestToast());
    }

    /** The drawer slides while the screen draws: draws frames until it has slid in or out. */
    private static void slideDrawer(Activity shell) throws Exception {
        View decor = shell.getWindow().getDecorView();
        // The decor view must already have been laid out, since Bitmap.createBitmap rejects a
        // width or height of zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            RootApp.settle(1);
            decor.draw(canvas);
        }
        RootApp.settle();
    }

    private static List<String> gridNames(GridView grid) throws Exception {
        // Settling first lets the grid re-lay out after a change, before its children are read.
        RootApp.settle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_icon_name)).getText().toString());
        }
        return names;
    }

    private static View cell(GridView grid, String name) throws Exception {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.tv_icon_name)).getText().toString())) {
                return cell;
            }
        }
        // Fails with the names currently in the grid.
        throw new AssertionError(name + " is not in the grid " + gridNames(grid));
    }
}
