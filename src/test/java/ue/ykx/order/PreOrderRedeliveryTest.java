package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.vo.OrderVo;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.ordergoods.OrderGoodsDeliveryOrderActivity;
import ue.ykx.other.ordergoods.OrderGoodsDetailsActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.view.DoubleKeyboardFragment;

/** Job 24: a pre-order keeps its lines through a delivery, is delivered again, and loses a rolled-back delivery from its 发货单 tab. */
@RunWith(RobolectricTestRunner.class)
public class PreOrderRedeliveryTest {

    private static final String SALESMAN = "13800000001";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";
    private static final String WATER = "清泉矿泉水550ml";
    private static final String WATER_ID = "e8000000000000000000000000000001";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
        RootApp.signedInAt(SALESMAN, CUSTOMER_ID);
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void aPreOrderIsDeliveredAgainAndARolledBackDeliveryLeavesIt() throws Exception {
        // 3 boxes of water pre-ordered, 100 pre-received for them
        String id = RootApp.createOnServer(SALESMAN, "order_placing", "orderPlacingJson", "{\"customerId\":\"" + CUSTOMER_ID + "\",\"totalMoney\":100}",
                "goodsInsertedDtlsJson", "[{\"goodsId\":\"" + WATER_ID + "\",\"unit\":\"箱\",\"qty\":3,\"price\":30}]", "goodsGiftInsertedDtlsJson", "[]");
        RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", CUSTOMER_ID, "preReceiptMoney", "100", "orderPlacingId", id);
        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // the order tab syncs the customers
        shell.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        Activity list = RootApp.openFrom(shell, R.id.layout_order_goods_list, OrderGoodsListActivity.class);

        // 1 box delivered: the line keeps its goods and counts the 24 bottles sent; its goods tab shows it
        deliver(list, "3", R.id.btn_num1);
        JSONObject line = JSON.parseArray(RootApp.contentOnServer("order_placing/" + id + "/goods_dtl"), JSONObject.class).get(0);
        assertEquals(Arrays.asList(WATER_ID, false, 0), Arrays.asList(line.getString("goods"), line.getBoolean("gift"),
                new BigDecimal(24).compareTo(line.getBigDecimal("returnQty"))));
        Activity details = RootApp.openRow(RootApp.list(list, R.id.lv_common_list), 0, OrderGoodsDetailsActivity.class);
        RootApp.goodsRow(details, R.id.lv_common_details, WATER);

        // delivered again with the 2 boxes left: two 发货单 rows
        deliver(list, "2", R.id.btn_num2);
        List<JSONObject> sent = JSON.parseArray(RootApp.contentOnServer("order_placing/" + id + "/order"), JSONObject.class);
        assertEquals(2, sent.size());
        assertTrue(deliveries(RootApp.openRow(RootApp.list(list, R.id.lv_common_list), 0, OrderGoodsDetailsActivity.class), 2));

        // the first one rolled back (退回) from the order tab leaves the tab
        shell.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        ListView orders = RootApp.list(shell, R.id.lv_order);
        String first = sent.get(0).getString("order");
        ServerRulesOrdersTest.returnOrder(orders, RootApp.itemRow(orders, OrderVo.class, order -> first.equals(order.getId())));
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> JSON.parseObject(RootApp.contentOnServer("order/" + first)).getBooleanValue("isDeleted")));
        assertEquals(1, JSON.parseArray(RootApp.contentOnServer("order_placing/" + id + "/order")).size());
        assertTrue(deliveries(RootApp.openRow(RootApp.list(list, R.id.lv_common_list), 0, OrderGoodsDetailsActivity.class), 1));
    }

    /** The pre-order's 发货 from its row on the list: the water offered with the boxes left, boxes of it to the finish; the list gets the result. */
    private void deliver(Activity list, String left, int boxes) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        RootApp.goodsRow(list, R.id.lv_common_list, "幸福超市").findViewById(R.id.tv_deliver_goods).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity delivery = RootApp.openNext("配送", OrderGoodsDeliveryOrderActivity.class);
        View water = RootApp.goodsRow(delivery, R.id.lv_goods_list, WATER);
        String offered = ((TextView) water.findViewById(R.id.txt_qty)).getText().toString();
        assertTrue(offered, offered.startsWith(app.getString(R.string.surplus_order_goods_num_colon) + left + "箱"));
        water.findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(delivery, DoubleKeyboardFragment.class), boxes, R.id.btn_ok);
        OrderStockAndPreOrderTest.finish(delivery);
        OrderStockAndPreOrderTest.handBack(list, delivery);
    }

    /** Whether the details' 发货单 tab comes to list that many rows. */
    private static boolean deliveries(Activity details, int rows) throws Exception {
        details.findViewById(R.id.tv_deliver_list).performClick();
        ListView list = RootApp.list(details, R.id.lv_common_details);
        return RootApp.await(() -> RootApp.itemRow(list, OrderPlacingOrder.class, order -> true) >= 0
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
    }
}
