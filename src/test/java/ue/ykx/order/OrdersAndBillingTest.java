/*
 * Robolectric tests that start each screen with a hand-built Intent, drive its views the way a
 * user would and then read what the screen returned from its shadow's result code and result
 * Intent. The finish-screen tests pass orders and a customer as extras, tick receipt and option
 * boxes, press tv_all and check the money fields written back onto the serialized orders. The
 * billing-screen tests first save a salesman principal through PrincipalUtils, and signOut removes
 * it after every test so that no test sees a login left by another. The last test calls
 * ScreeningDataUtil directly, with no screen involved.
 */
package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.model.ParentEntity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.new_screen_fragment.utils.ScreeningDataUtil;

/**
 * Orders and billing: the finish screens that close a billing (receipt, deductions, print and
 * signature choices handed back to the billing screen), the unit dialog's confirm and the goods
 * category filter picked on the billing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndBillingTest {

    /**
     * Total and receivable are set from the same string, so each amount the finish screens start
     * from equals the value passed in. The customer id c1 matches the id used by customer().
     */
    private static OrderVo order(Order.Type type, String receivable) {
        OrderVo order = new OrderVo();
        order.setType(type);
        order.setCustomer("c1");
        order.setTotalMoney(new BigDecimal(receivable));
        order.setReceivableMoney(new BigDecimal(receivable));
        return order;
    }

    /**
     * The pre-receipt balance is the amount the mixed finish screen may deduct. With 0, no
     * deduction is possible.
     */
    private static Customer customer(String preReceiptBalance) {
        Customer customer = new Customer();
        customer.setId("c1");
        customer.setName("Customer One");
        customer.setPreReceiptBalance(new BigDecimal(preReceiptBalance));
        return customer;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setClass points the bare Intent at the requested activity inside the test application,
        // so callers only add extras. setup() takes the activity through its start-up lifecycle,
        // so its views exist once this returns.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
        return controller.setup().get();
    }

    @Test
    public void truckSaleFinishReceivesTheWholeReceivableWithTheDiscountAndHandsBackTheChoices() {
        Intent intent = new Intent()
                .putExtra("order", order(Order.Type.salesOrder, "100"))
                .putExtra("customer", customer("0"))
                .putExtra("is_truck_sale", true)
                .putExtra("can_sale_man_receipt_use_discount", true)
                .putExtra("type", 1);
        // The type extra of 1 and both flags make the receipt section appear; only the
        // salesman-discount flag makes et_discount_money usable here.
        FinishActivity activity = start(FinishActivity.class, intent);

        ((CheckBox) activity.findViewById(R.id.cb_receipt_now)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_discount_money)).setText("5");
        // With a receivable of 100 and a discount of 5, the displayed receipt is 100 - 5 = 95.00.
        // The saved order below still carries 100 and 5 as two separate fields.
        assertEquals("95.00", ((TextView) activity.findViewById(R.id.txt_receipt_money)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_remarks)).setText("leave at the door");
        ((CheckBox) activity.findViewById(R.id.cb_finish_print)).setChecked(true);
        activity.findViewById(R.id.tv_all).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        OrderVo result = (OrderVo) data.getSerializableExtra("order");
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // 100 and 100.00 would not match.
        assertEquals(0, new BigDecimal("100").compareTo(result.getReceiptMoney()));
        assertEquals(0, new BigDecimal("5").compareTo(result.getDiscountMoney()));
        assertEquals(0, BigDecimal.ZERO.compareTo(result.getPreferential()));
        assertEquals("leave at the door", result.getRemark());
        // The default here is false, so true proves the screen put the print choice into the
        // result.
        assertTrue(data.getBooleanExtra("is_print", false));
        // The default here is true, so a false result proves the screen wrote an unticked
        // signature choice rather than leaving the extra out.
        assertFalse(data.getBooleanExtra("is_signature", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visitSaleFinishKeepsNoReceiptAndBackReturnsTheOrderAsCancelled() {
        OrderVo order = order(Order.Type.salesOrder, "80");
        // The receipt set before starting is not kept: with no truck-sale flag the receipt layout
        // is hidden and the returned receipt is zero.
        order.setReceiptMoney(new BigDecimal("80"));
        FinishActivity activity = start(FinishActivity.class, new Intent().putExtra("order", order));

        assertEquals(android.view.View.GONE, activity.findViewById(R.id.layout_receipt).getVisibility());
        // The whole 80 shows as debt, because no receipt is taken on this path.
        assertEquals("80.00", ((TextView) activity.findViewById(R.id.txt_debt_money)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.cb_finish_signature)).setChecked(true);
        activity.findViewById(R.id.tv_all).performClick();
        OrderVo result = (OrderVo) shadowOf(activity).getResultIntent().getSerializableExtra("order");
        assertEquals(0, BigDecimal.ZERO.compareTo(result.getReceiptMoney()));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_signature", false));

        // A second instance is needed because the first has already finished. Pressing back still
        // returns the order, with RESULT_CANCELED and its receivable unchanged.
        FinishActivity backed = start(FinishActivity.class, new Intent().putExtra("order", order(Order.Type.salesOrder, "80")));
        backed.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).getResultCode());
        assertEquals(0, new BigDecimal("80").compareTo(((OrderVo) shadowOf(backed).getResultIntent()
                .getSerializableExtra("order")).getReceivableMoney()));
    }

    @Test
    public void mixedFinishReceivesBothOrdersAndDeductsThePreReceiptBalanceFromTheSale() {
        // The sale of 100 and the return of -30 are settled together against a pre-receipt balance
        // of 40.
        Intent intent = new Intent()
                .putExtra("add_order", order(Order.Type.salesOrder, "100"))
                .putExtra("return_order", order(Order.Type.returnOrder, "-30"))
                .putExtra("customer", customer("40"))
                .putExtra("is_truck_sale", true)
                .putExtra("type", 1);
        NewFinishActivity activity = start(NewFinishActivity.class, intent);
        // The debt is the sum of both orders: 100 + (-30) = 70.00.
        assertEquals("70.00", ((TextView) activity.findViewById(R.id.txt_debt_money)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.cb_receipt_now)).setChecked(true);
        // Once receipt-now is ticked, the deduction box comes up checked and the field holds the
        // full balance of 40, which here is below the 70 net.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_pre_receipt_deduction)).isChecked());
        assertEquals("40.00", ((EditText) activity.findViewById(R.id.et_pre_receipt_deduction)).getText().toString());
        // The receipt shown is the net less the deduction: 70 - 40 = 30.00.
        assertEquals("30.00", ((TextView) activity.findViewById(R.id.txt_receipt_money)).getText().toString());
        activity.findViewById(R.id.tv_all).performClick();

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        OrderVo add = (OrderVo) data.getSerializableExtra("add_order");
        OrderVo ret = (OrderVo) data.getSerializableExtra("return_order");
        // The sale order takes the full 100 as its receipt and the 40 deduction as pre-receipt
        // money, while the return keeps its own -30 receipt.
        assertEquals(0, new BigDecimal("100").compareTo(add.getReceiptMoney()));
        assertEquals(0, new BigDecimal("40").compareTo(add.getPreReceiptMoney()));
        assertEquals(0, new BigDecimal("-30").compareTo(ret.getReceiptMoney()));
        // A separate order extra is also returned, and its type is the sale's.
        assertEquals(Order.Type.salesOrder, ((OrderVo) data.getSerializableExtra("order")).getType());
    }

    @Test
    public void mixedFinishRefusesAPreReceiptDeductionAboveTheBalance() {
        // RETURN_ORDER_IS_EMPTY stands in for a return order, so only the sale of 100 is settled.
        Intent intent = new Intent()
                .putExtra("add_order", order(Order.Type.salesOrder, "100"))
                .putExtra("RETURN_ORDER_IS_EMPTY", true)
                .putExtra("customer", customer("20"))
                .putExtra("is_truck_sale", true);
        NewFinishActivity activity = start(NewFinishActivity.class, intent);
        ((CheckBox) activity.findViewById(R.id.cb_receipt_now)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_pre_receipt_deduction)).setText("50");
        activity.findViewById(R.id.tv_all).performClick();

        // Because the screen is not finishing, the confirm was refused and the screen stays open
        // for correction.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void returnFinishReceivesNowAndAnExchangesDiscountOverTheNetIsRefused() {
        // An empty OrderVo flagged with ADD_ORDER_IS_EMPTY leaves only the return order to settle.
        Intent intent = new Intent()
                .putExtra("add_order", new OrderVo())
                .putExtra("ADD_ORDER_IS_EMPTY", true)
                .putExtra("return_order", order(Order.Type.returnOrder, "-37.20"))
                .putExtra("customer", customer("0"))
                .putExtra("is_truck_sale", true);
        NewFinishActivity activity = start(NewFinishActivity.class, intent);
        ((CheckBox) activity.findViewById(R.id.cb_receipt_now)).setChecked(true);
        // With no sale, the receipt shown is the negative return amount itself, kept to two
        // places.
        assertEquals("-37.20", ((TextView) activity.findViewById(R.id.txt_receipt_money)).getText().toString());
        activity.findViewById(R.id.tv_all).performClick();
        assertTrue(activity.isFinishing());
        OrderVo ret = (OrderVo) shadowOf(activity).getResultIntent().getSerializableExtra("return_order");
        assertEquals(0, new BigDecimal("-37.20").compareTo(ret.getReceiptMoney()));

        // For the exchange, the net is 86.40 + (-28.80) = 57.60.
        NewFinishActivity exchange = start(NewFinishActivity.class, new Intent()
                .putExtra("add_order", order(Order.Type.salesOrder, "86.40"))
                .putExtra("return_order", order(Order.Type.returnOrder, "-28.80"))
                .putExtra("customer", customer("0"))
                .putExtra("is_truck_sale", true)
                .putExtra("can_sale_man_receipt_use_discount", true));
        ((CheckBox) exchange.findViewById(R.id.cb_receipt_now)).setChecked(true);
        ((EditText) exchange.findViewById(R.id.et_discount_money)).setText("60");
        exchange.findViewById(R.id.tv_all).performClick();
        // The screen is still open after the click, so the over-large discount was rejected.
        assertFalse(exchange.isFinishing());
    }

    @After
    public void signOut() {
        // Removes the principal saved by openBilling so that it does not carry over into later
        // tests.
        PrincipalUtils.logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Saves a salesman login before starting the screen, so the billing screen starts with a
     * principal already stored.
     */
    private Activity openBilling(Class<? extends Activity> cls, boolean mix) {
        EnterpriseUserVo user = new EnterpriseUserVo();
        user.setId("e1000000000000000000000000000001");
        user.setEnterprise("e0000000000000000000000000000001");
        user.setRole(EnterpriseUser.Role.salesman);
        user.setName("salesman");
        user.setAppAccessToken("0123456789abcdef0123456789abcdef");
        user.setAppLoginAuthorization(LoginAuthorization.salesmanApp);
        PrincipalUtils.save(RuntimeEnvironment.getApplication(), user, false);
        Intent intent = new Intent().putExtra("customer", customer("0")).putExtra("type", 1);
        if (mix) {
            // Only BillingActivityEvolution is opened with this flag in these tests.
            intent.putExtra("isMixBilling", true);
        }
        Activity activity = start(cls, intent);
        // Runs the tasks posted to the main looper during start-up, so the checks below see the
        // screen after that work has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void bothBillingScreensOpenWithTheirGoodsListAndFinishButton() {
        Activity billing = openBilling(BillingActivity.class, false);
        // Both screens must inflate the goods list, and the classic screen must also have its
        // finish button. Neither screen may close itself on start.
        assertTrue(billing.findViewById(R.id.lv_order) != null);
        assertTrue(billing.findViewById(R.id.tv_finish) != null);
        assertFalse(billing.isFinishing());

        Activity evolution = openBilling(BillingActivityEvolution.class, true);
        assertTrue(evolution.findViewById(R.id.lv_order) != null);
        assertFalse(evolution.isFinishing());
    }

    @Test
    public void theUnitDialogsBottomConfirmHandsTheLinesBack() {
        GoodsVo goods = new GoodsVo();
        goods.setName("Water");
        goods.setLuQty(new BigDecimal("12"));
        Billing billing = new Billing();
        // The common type value is passed through unchanged, and the dialog reads it from the
        // billing extra.
        billing.setCommonType(1);
        NewPlaceOrderUnitActivity activity = start(NewPlaceOrderUnitActivity.class, new Intent()
                .putExtra("billing", billing)
                .putExtra("goods", goods)
                .putExtra("is_allow_sale_negative_inventory", true)
                .putExtra("discount", "100"));
        ((EditText) activity.findViewById(R.id.et_bind_num_small)).setText("2");
        ((EditText) activity.findViewById(R.id.et_price_small)).setText("1.5");
        // The bottom confirm button is the one being tested. The quantity of 2 and price of 1.5
        // were typed into the small-unit fields first.
        activity.findViewById(R.id.btn_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Billing result = (Billing) shadowOf(activity).getResultIntent().getSerializableExtra("billing");
        // The quantity typed into the small-unit field comes back as the sale quantity of the
        // billing's small-unit detail line.
        assertEquals(0, new BigDecimal("2").compareTo(result.getOrderDtlSmall().getSaleQty()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPickedSecondLevelCategoryBuildsTheCategoryFilter() {
        GoodsCategory all = new GoodsCategory();
        // The first child keeps its name only and has no code. Drinks, with code 0101, is the
        // second child.
        all.setName("全部");
        GoodsCategory drinks = new GoodsCategory();
        drinks.setName("Drinks");
        drinks.setCode("0101");
        // The parent filter for Food has code 01. The test checks that the built filter uses the
        // child's code instead.
        FieldFilterParameter food = new FieldFilterParameter("goods_category_name", null, "Food", null, "01",
                FieldFilter.eq("category_code", null, "g"));
        food.setChildNames(Arrays.asList(all, drinks));
        ParentEntity categories = new ParentEntity();
        categories.setGroupName("goods_category_name");
        categories.setFieldFilterParameters(Arrays.asList(food));

        // The categories group sits at index 1 behind an empty ParentEntity. Called with 0 and 1,
        // createMap returns filters keyed by group name.
        Map<String, FieldFilterParameter> picked = new ScreeningDataUtil(null).createMap(Arrays.asList(new ParentEntity(), categories), 0, 1);
        // The filter value is 0101, the Drinks code, and not Food's 01, so a picked second-level
        // category narrows the filter to that child.
        assertEquals("0101", picked.get("goods_category_name").getFieldFilters()[0].getValue());
    }
}
