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
import java.util.stream.Collectors;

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

/**
 * A pre-order keeps its lines through a delivery, is delivered again, and loses a rolled-back delivery from its
 * 发货单 tab, whose goods its 发货 then offers and delivers again.
 */
@RunWith(RobolectricTestRunner.class)
public class PreOrderRedeliveryTest {

    private static final String SALESMAN = "13800000001";
    private static final String CUSTOMER = "阳光便利店";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000003";
    private static final String WATER_ID = "e8000000000000000000000000000001";
    private static final String TEA_ID = "e8000000000000000000000000000002";
    private static final String CHIPS_ID = "e8000000000000000000000000000003";
    /** The pre-order's goods: water, tea, chips. */
    private static final String[] GOODS = {"清泉矿泉水550ml", "清泉绿茶500ml", "香脆薯片70g"};
    private static final int[] NONE = {};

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
    public void aPreOrderIsDeliveredAgainAndARolledBackDeliveryGivesBackItsGoods() throws Exception {
        // 3 boxes of water, 7 bottles of tea and 9 bags of chips pre-ordered, 156 pre-received for them
        String id = RootApp.createOnServer(SALESMAN, "order_placing", "orderPlacingJson", "{\"customerId\":\"" + CUSTOMER_ID + "\",\"totalMoney\":156}",
                "goodsInsertedDtlsJson", "[{\"goodsId\":\"" + WATER_ID + "\",\"unit\":\"箱\",\"qty\":3,\"price\":30},{\"goodsId\":\"" + TEA_ID
                        + "\",\"unit\":\"瓶\",\"qty\":7,\"price\":3},{\"goodsId\":\"" + CHIPS_ID + "\",\"unit\":\"袋\",\"qty\":9,\"price\":5}]",
                "goodsGiftInsertedDtlsJson", "[]");
        RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", CUSTOMER_ID, "preReceiptMoney", "156", "orderPlacingId", id);
        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // the order tab syncs the customers
        shell.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        Activity list = RootApp.openFrom(shell, R.id.layout_order_goods_list, OrderGoodsListActivity.class);

        // 1 box of water and 4 bags of chips delivered: the water line keeps its goods and counts the 24 bottles sent; its goods tab shows it
        deliver(list, "3箱 7瓶 9袋", new int[]{R.id.btn_num1}, NONE, new int[]{R.id.layout_small, R.id.btn_num4});
        JSONObject line = JSON.parseArray(RootApp.contentOnServer("order_placing/" + id + "/goods_dtl"), JSONObject.class).stream()
                .filter(dtl -> WATER_ID.equals(dtl.getString("goods"))).findFirst().get();
        assertEquals(Arrays.asList(false, 0), Arrays.asList(line.getBoolean("gift"), new BigDecimal(24).compareTo(line.getBigDecimal("returnQty"))));
        Activity details = RootApp.openRow(RootApp.list(list, R.id.lv_common_list), 0, OrderGoodsDetailsActivity.class);
        RootApp.goodsRow(details, R.id.lv_common_details, GOODS[0]);

        // delivered again with what is left offered, 5 tea, 1 water and 2 chips: two 发货单 rows
        deliver(list, "2箱 7瓶 5袋", new int[]{R.id.btn_num1}, new int[]{R.id.layout_small, R.id.btn_num5}, new int[]{R.id.layout_small, R.id.btn_num2});
        List<JSONObject> sent = JSON.parseArray(RootApp.contentOnServer("order_placing/" + id + "/order"), JSONObject.class);
        assertEquals(2, sent.size());
        assertTrue(deliveries(RootApp.openRow(RootApp.list(list, R.id.lv_common_list), 0, OrderGoodsDetailsActivity.class), 2));

        // the first one rolled back (退回) from the order tab leaves the 发货单 tab of 订货商品清单 opened again
        shell.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        ListView orders = RootApp.list(shell, R.id.lv_order);
        String first = sent.get(0).getString("order");
        ServerRulesOrdersTest.returnOrder(orders, RootApp.itemRow(orders, OrderVo.class, order -> first.equals(order.getId())));
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> JSON.parseObject(RootApp.contentOnServer("order/" + first)).getBooleanValue("isDeleted")));
        assertEquals(1, JSON.parseArray(RootApp.contentOnServer("order_placing/" + id + "/order")).size());
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        list = RootApp.openFrom(shell, R.id.layout_order_goods_list, OrderGoodsListActivity.class);
        assertTrue(deliveries(RootApp.openRow(RootApp.list(list, R.id.lv_common_list), 0, OrderGoodsDetailsActivity.class), 1));

        // 订货商品清单's 发货 offers its goods again with the true rest, which is delivered: its order holds 2 boxes, 2 tea and 7 chips
        deliver(list, "2箱 2瓶 7袋", new int[]{R.id.btn_num2}, new int[]{R.id.layout_small, R.id.btn_num2}, new int[]{R.id.layout_small, R.id.btn_num7});
        List<JSONObject> standing = JSON.parseArray(RootApp.contentOnServer("order_placing/" + id + "/order"), JSONObject.class);
        assertEquals(2, standing.size());
        String rest = standing.get(standing.get(0).getString("order").equals(sent.get(1).getString("order")) ? 1 : 0).getString("order");
        assertEquals(Arrays.asList(WATER_ID + " 48", TEA_ID + " 2", CHIPS_ID + " 7"), JSON.parseArray(RootApp.contentOnServer("order/" + rest + "/order_dtl"),
                JSONObject.class).stream().map(dtl -> dtl.getString("goods") + " " + dtl.getBigDecimal("qty").intValue()).sorted().collect(Collectors.toList()));
        assertTrue(deliveries(RootApp.openRow(RootApp.list(list, R.id.lv_common_list), 0, OrderGoodsDetailsActivity.class), 2));
    }

    /**
     * The pre-order's 发货 from its row on the list: each of its goods offered with what is left (space-separated, in
     * GOODS' order), the keys typed on its keyboard (none: not delivered), to the finish; the list gets the result.
     */
    private void deliver(Activity list, String left, int[]... keys) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        RootApp.goodsRow(list, R.id.lv_common_list, CUSTOMER).findViewById(R.id.tv_deliver_goods).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity delivery = RootApp.openNext("配送", OrderGoodsDeliveryOrderActivity.class);
        for (int i = 0; i < GOODS.length; i++) {
            View row = RootApp.goodsRow(delivery, R.id.lv_goods_list, GOODS[i]);
            String offered = ((TextView) row.findViewById(R.id.txt_qty)).getText().toString();
            assertTrue(offered, offered.startsWith(app.getString(R.string.surplus_order_goods_num_colon) + left.split(" ")[i]));
            if (keys[i].length > 0) {
                row.findViewById(R.id.layout_num).performClick();
                RootApp.settleFor(RootApp.SETTLE);
                int[] typed = Arrays.copyOf(keys[i], keys[i].length + 1);
                typed[keys[i].length] = R.id.btn_ok;
                RootApp.keys(RootApp.keyboard(delivery, DoubleKeyboardFragment.class), typed);
            }
        }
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
