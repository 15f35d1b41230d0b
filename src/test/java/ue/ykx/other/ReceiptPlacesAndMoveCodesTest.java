package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.SimpleDateFormat;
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
import org.robolectric.util.ReflectionHelpers;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import ue.core.biz.entity.Move;
import ue.core.biz.vo.OrderVo;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.carsalesdaily.CarSalesRoutesPlaybackActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.view.DoubleKeyboardFragment;

/**
 * What the stand-in keeps of a receipt's place and of move codes, from the login screen: a receipt
 * taken in the app is a 【收款】 stop of the route playback, and a move the salesman makes
 * before a sync never shares the code of the page's car-stock request.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPlacesAndMoveCodesTest {

    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        LocationClient.setLocation(null);
        RootApp.stopBackend();
    }

    /** A receipt taken at the customer's door shows in 轨迹回放 as a 【收款】 stop at its place. */
    @Test
    public void aReceiptTakenInTheAppIsAStopOfTheRoutePlayback() throws Exception {
        LocationClient.setLocation(new BDLocation(30.2741, 120.1551, "幸福超市门口"));
        String order = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS4001", "type", "salesOrder",
                "status", "finished", "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()), "settleType", "manual",
                "totalMoney", "17.5", "receivableMoney", "17.5", "receiptMoney", "0", "operator", SALESMAN_ID, "operatorName", "张业务");
        RootApp.signedInAt(SALESMAN, CUSTOMER_ID);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_order);
        ListView orders = RootApp.list(shell, R.id.lv_order);
        assertTrue(RootApp.await(() -> RootApp.itemRow(orders, OrderVo.class, o -> order.equals(o.getId())) >= 0));
        // the row's swipe menu: 收款, taken where the phone stands
        int position = RootApp.itemRow(orders, OrderVo.class, o -> order.equals(o.getId()));
        ViewGroup row = (ViewGroup) orders.getAdapter().getView(position, null, orders);
        shadowOf(app).clearNextStartedActivities();
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity receipt = RootApp.openNext("收款", ReceiptsActivity.class);
        assertTrue(RootApp.await(() -> "17.50".equals(RootApp.text(receipt, R.id.txt_receipt_money))
                && ReflectionHelpers.getField(receipt, "mapLocation") != null));
        receipt.findViewById(R.id.tv_receipt_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));

        // 其他 -> 轨迹回放: the receipt's stop, with its money and place
        shell.findViewById(R.id.tv_other).performClick();
        assertTrue(RootApp.await(() -> shell.findViewById(R.id.layout_work_playback) != null));
        Activity playback = RootApp.openFrom(shell, R.id.layout_work_playback, CarSalesRoutesPlaybackActivity.class);
        ListView routes = RootApp.list(playback, R.id.lv_routes_playback);
        assertTrue(RootApp.await(() -> routes.getAdapter() != null && routes.getAdapter().getCount() == routes.getHeaderViewsCount() + 1));
        List<String> stop = RootApp.texts(routes.getAdapter().getView(routes.getHeaderViewsCount(), null, routes));
        assertTrue(stop.toString(), stop.contains("幸福超市") && stop.contains("幸福超市门口"));
        assertTrue(stop.toString(), stop.stream().anyMatch(text -> text.endsWith("【收款】17.50元")));
    }

    /** The page's car-stock request and a move made in the app before a sync end with two codes, in his list and the boss's. */
    @Test
    public void aMoveMadeBeforeASyncGetsTheNextFreeCode() throws Exception {
        Activity other = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other);
        RootApp.requestCarStock(other);
        String day = "S" + new SimpleDateFormat("yyMMdd").format(new Date()) + "001";
        assertEquals(day + "001", RootApp.rowsOnServer("move").getJSONObject(0).getString("code"));

        // 新版车销申请入库 -> add: two boxes of water, numbered from the phone's own table; the list syncs it
        Activity list = RootApp.openFrom(other, R.id.layout_new_car_require_goods, MoveOrderListActivity.class);
        shadowOf(list).clearNextStartedActivities();
        list.findViewById(R.id.iv_add).performClick();
        RootApp.settle();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull("add opened nothing: " + ShadowToast.getTextOfLatestToast(), request);
        Activity edit = RootApp.open(request.intent);
        RootApp.goodsRow(edit, R.id.lv_move_goods_list, "清泉矿泉水550ml").findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(edit, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        shadowOf(edit).clearNextStartedActivities();
        edit.findViewById(R.id.tv_finish).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        ShadowActivity.IntentForResult finishing = shadowOf(edit).getNextStartedActivityForResult();
        assertNotNull("finish opened nothing: " + ShadowToast.getTextOfLatestToast(), finishing);
        Activity finish = RootApp.open(finishing.intent);
        finish.findViewById(R.id.tv_all).performClick();
        shadowOf(edit).receiveResult(finishing.intent, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        shadowOf(list).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // his list, once synced, and the boss's 新车销在途单: 001 and 002
        assertTrue(RootApp.await(() -> listed(list, day + "001") && listed(list, day + "002")));
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity moves = RootApp.openFrom(me, R.id.layout_new_car_require_goods, MoveOrderListActivity.class);
        assertTrue(RootApp.await(() -> listed(moves, day + "001") && listed(moves, day + "002")));
    }

    /** Whether the move list holds a move of the code. */
    private static boolean listed(Activity moves, String code) {
        ListView rows = RootApp.list(moves, R.id.lv_move_order_list);
        return rows.getAdapter() != null && RootApp.itemRow(rows, Move.class, move -> code.equals(move.getCode())) >= 0;
    }
}
