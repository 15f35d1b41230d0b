package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.ordergoods.OrderGoodsDeliveryOrderActivity;
import ue.ykx.util.OrderUtils;

/**
 * The stand-in's rules for orders: whether a truck sale may still be returned, the
 * pre-order's goods for its delivery order, the owed orders an owe-order receive picks from,
 * and costs kept per base unit from the goods' whole-unit cost.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesOrdersTest {

    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";
    private static final String WATER_ID = "e8000000000000000000000000000001";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** Today's finished truck sale is returned from its swipe menu, or edited from its details; one a receipt took money on is refused. */
    @Test
    public void aTruckSaleIsReturnedUntilAReceiptTookMoneyOnIt() throws Exception {
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        String paid = saveTruckSale();
        String free = saveTruckSale();
        AsyncTaskResult push = RootApp.run(new SyncAsyncTask(app, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES));
        assertEquals(push.getMessage(), AsyncTaskResult.SUCCESS, push.getStatus());
        // the box's cost is kept per bottle
        for (Object line : RootApp.rowsOnServer("order/" + free + "/order_dtl")) {
            assertEquals(0, BigDecimal.ONE.compareTo(((JSONObject) line).getBigDecimal("costPrice")));
        }
        RootApp.createOnServer(SALESMAN, "order_receipt", "order", paid, "receiptMoney", "10");

        // as the home's today counter opens the list
        Activity list = RootApp.open(new Intent(app, SingleOrderActivity.class).putExtra("ORDER_TYPE", 103));
        ListView orders = RootApp.list(list, R.id.lv_order);
        assertTrue(RootApp.await(() -> orderRow(orders, paid) >= 0 && orderRow(orders, free) >= 0));
        // the edit in its details asks the server the same: the billing screen opens on the one no receipt took money on
        Activity details = RootApp.openRow(orders, orderRow(orders, free), OrderDetailsActivity.class);
        shadowOf(details).clearNextStartedActivities();
        details.findViewById(R.id.iv_update).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(details).peekNextStartedActivityForResult() != null));
        assertEquals(BillingActivity.class.getName(), shadowOf(details).getNextStartedActivityForResult().intent.getComponent().getClassName());
        RootApp.openRow(orders, orderRow(orders, paid), OrderDetailsActivity.class).findViewById(R.id.iv_update).performClick();
        assertTrue(RootApp.await(() -> list.getString(R.string.not_update_orders).equals(ShadowToast.getTextOfLatestToast())));

        returnOrder(orders, orderRow(orders, paid));
        assertTrue(RootApp.await(() -> list.getString(R.string.not_rejected_order).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(serverOrder(paid) != null && !serverOrder(paid).getBooleanValue("isDeleted"));

        returnOrder(orders, orderRow(orders, free));
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> serverOrder(free) == null || serverOrder(free).getBooleanValue("isDeleted")));
    }

    /** The delivery order of a pre-order lists its goods line at the customer's price, with what is left to deliver. */
    @Test
    public void aPreOrdersDeliveryListsItsGoodsAtTheCustomersPrice() throws Exception {
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        JSONObject placing = new JSONObject();
        placing.put("customer", CUSTOMER_ID);
        placing.put("deliveryWarehouse", "主仓库");
        placing.put("totalMoney", 150);
        JSONObject line = new JSONObject();
        line.put("goodsId", WATER_ID);
        line.put("unit", "箱");
        line.put("qty", 5);
        line.put("price", 30);
        String id = RootApp.createOnServer(SALESMAN, "order_placing", "orderPlacingJson", placing.toJSONString(),
                "goodsInsertedDtlsJson", "[" + line.toJSONString() + "]", "goodsGiftInsertedDtlsJson", "[]");

        // as the pre-order list opens it
        Activity delivery = RootApp.open(new Intent(app, OrderGoodsDeliveryOrderActivity.class).putExtra("order_goods_id", id)
                .putExtra("customer_id", CUSTOMER_ID).putExtra("not_used_money", BigDecimal.ZERO));
        ListView goods = RootApp.list(delivery, R.id.lv_goods_list);
        assertTrue(RootApp.await(() -> goodsRow(goods) >= 0));
        List<String> texts = RootApp.texts(goods.getAdapter().getView(goodsRow(goods), null, goods));
        // the box at the customer's 批发价 (28.80), five boxes pre-ordered and none delivered yet
        assertTrue(texts.toString(), texts.toString().contains("28.8"));
        assertTrue(texts.toString(), texts.toString().contains("5箱"));
    }

    /** An owe-order receive picks from the signed orders that still owe, not the paid ones. */
    @Test
    public void anOweOrderReceivePicksOnlyOrdersThatStillOwe() throws Exception {
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        String owing = RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", "XS9001", "type", "salesOrder",
                "status", "signed", "orderDate", String.valueOf(System.currentTimeMillis()), "receivableMoney", "100", "receiptMoney", "40",
                "operator", SALESMAN_ID);
        RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", "XS9002", "type", "salesOrder",
                "status", "signed", "orderDate", String.valueOf(System.currentTimeMillis()), "receivableMoney", "100", "receiptMoney", "100",
                "operator", SALESMAN_ID);

        // as the add screen's order picker opens it
        Activity select = RootApp.open(new Intent(app, SelectOweOrderReceiveOrderActivity.class));
        ListView orders = RootApp.list(select, R.id.lv_select_owe_order_receive_order_list);
        assertTrue(RootApp.await(() -> orderRow(orders, owing) >= 0));
        assertEquals(1, orders.getAdapter().getCount() - orders.getHeaderViewsCount() - orders.getFooterViewsCount());
        assertTrue(RootApp.texts(orders).toString().contains("XS9001"));
    }

    // ------------------------------------------------------------------------------------------

    /** Saves a two-box water truck sale, finished on the spot, through the task the billing screens use. */
    private String saveTruckSale() throws Exception {
        List<GoodsVo> goods = DaoUtils.getInstance(app, GoodsDao.class).findPage(CUSTOMER_ID, PrincipalUtils.getLastWarehouse(app),
                GoodsSelectType.all, null, new FieldOrder[]{FieldOrder.asc("code", "g")}, null);
        OrderDtlVo line = OrderUtils.getOrderDtlBig(goods.get(0));
        line.setSaleQty(new BigDecimal("2"));
        Customer customer = DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID);
        OrderVo order = new OrderVo();
        order.setType(Order.Type.salesOrder);
        order.setCustomer(customer.getId());
        order.setCustomerName(customer.getName());
        order.setIsTruckSale(true);
        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(app));
        order.setReceiptMoney(BigDecimal.ZERO);
        AsyncTaskResult saved = RootApp.run(new SaveOrderAsyncTask(app, order, Collections.singletonList(line), null, null, null, false, false, false));
        assertEquals(saved.getMessage(), AsyncTaskResult.SUCCESS, saved.getStatus());
        return order.getId();
    }

    private static int goodsRow(ListView list) {
        return RootApp.itemRow(list, GoodsVo.class, goods -> WATER_ID.equals(goods.getId()));
    }

    private static int orderRow(ListView list, String id) {
        return RootApp.itemRow(list, OrderVo.class, order -> id.equals(order.getId()));
    }

    /** The row's swipe menu item 退回, and the confirmation it asks. */
    static void returnOrder(ListView list, int position) throws Exception {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RootApp.settle();
    }

    private static JSONObject serverOrder(String id) {
        String content = RootApp.contentOnServer("order/" + id);
        return content == null ? null : JSON.parseObject(content);
    }
}
