/*
 * Walks the personal settings of three kinds of user against a backend started and stopped around
 * the test, reading saved rows back from the server through setting. The boss's screen refuses one
 * warehouse choice, saves two others and shows them again on reopening. A salesman the boss
 * invites gets his setting rows, sets a password through the reset page, and saves his billing
 * tips, which then label his billing screen. The boss then sets him 离职, after which his login is
 * refused, and 启用 again. Last, the logistics user opens his settings from his home grid. loaded,
 * ticked and shows wrap the waits and checks the steps repeat.
 */
package ue.ykx.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ue.core.common.constant.Urls;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;
import ue.ykx.RootApp;
import ue.ykx.home.bean.FunctionBean;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.me.enterpriseuser.EditEnterpriseUserActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.BillingActivityEvolution;
import ue.ykx.selector.BillingNumTipsActivity;

/** Every user's 个人设置 / 业务设置 loads his own setting rows and saves back to them. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    /**
     * The boss's user id, used to find his setting rows on the server.
     */
    private static final String BOSS_ID = "e1000000000000000000000000000002";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** The boss's settings (from 我的) refuse his own warehouse to request from, save two changes and reopen; the logistics user's open from his grid; an invited salesman gets his rows, sets his password and logs in to his own,
     * where his 普通客户 开单数量提示 is kept and labels his billing's goods rows, after which he is 在职: set 离职, his login is refused, and 启用 again, it works. */
    @Test
    public void theBossAndTheLogisticsUserKeepTheirOwnSettings() throws Exception {
        Activity shell = RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_me);
        // loaded waits until both warehouse pickers have options, so later picks can find their
        // rows.
        Activity personal = loaded(RootApp.openFrom(shell, R.id.tr_personal_setting, PersonalSettingActivity.class));
        assertEquals("一号车仓", RootApp.text(personal, R.id.txt_car_sales_warehouse));
        assertEquals(app.getString(R.string.no), RootApp.text(personal, R.id.txt_move_auto_goods_select_type));

        // his own warehouse, 主仓库, is refused as the one he requests goods from
        Activity refused = RootApp.pick(personal, R.id.tr_car_sales_warehouse, "主仓库");
        assertEquals(app.getString(R.string.move_warehouse_not_car_warehouse), ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        assertEquals("一号车仓", RootApp.text(personal, R.id.txt_car_sales_warehouse));

        RootApp.pick(personal, R.id.tr_return_default_warehouse, "主仓库");
        RootApp.pick(personal, R.id.tr_move_auto_goods_select_type, app.getString(R.string.previous_sale_goods));
        personal.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(personal::isFinishing));
        // The toast and the finished screen together show that the save call returned.
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("主仓库", setting(BOSS_ID, "defaultReturnWarehouse").getString("value"));
        assertEquals("1", setting(BOSS_ID, "moveAutoGoodsSelectType").getString("value"));

        // Reopening reads the rows again, so the shown values come from what was saved.
        Activity again = loaded(RootApp.openFrom(shell, R.id.tr_personal_setting, PersonalSettingActivity.class));
        assertEquals("主仓库", RootApp.text(again, R.id.txt_return_default_warehouse));
        assertEquals(app.getString(R.string.previous_sale_goods), RootApp.text(again, R.id.txt_move_auto_goods_select_type));

        // a salesman the users screen invites gets his rows, requesting from the enterprise's first delivery warehouse
        Activity invite = RootApp.openFrom(RootApp.openFrom(shell, R.id.layout_salesman, EnterpriseUserManageActivity.class),
                R.id.iv_add, EditEnterpriseUserActivity.class);
        ((EditText) invite.findViewById(R.id.et_name)).setText("孙新业");
        ((EditText) invite.findViewById(R.id.et_mobile)).setText("13900000077");
        // The role must be picked before the invite, and it decides which setting rows the new
        // user gets.
        RootApp.pick(invite, R.id.tr_role, app.getString(R.string.salesman));
        invite.findViewById(R.id.txt_invite).performClick();
        // Passing the latest toast as the message shows the refusal text if the invite does not
        // finish.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(invite::isFinishing));
        assertEquals(app.getString(R.string.invite_success), ShadowToast.getTextOfLatestToast());
        String invited = null;
        // Keeps the id of the last user row with the new mobile; invited stays null if none
        // exists.
        for (Object o : RootApp.rowsOnServer("enterprise_user")) {
            invited = "13900000077".equals(((JSONObject) o).getString("mobile")) ? ((JSONObject) o).getString("id") : invited;
        }
        assertEquals("主仓库", setting(invited, "truckSaleWarehouse").getString("value"));
        // Masking with 4 checks only that bit of roleOwners, so other set bits do not matter. For
        // example, 6 & 4 is 4.
        assertEquals(4, setting(invited, "defaultReturnWarehouse").getIntValue("roleOwners") & 4);

        // he sets his password through 忘记密码, logs in as a salesman and opens his own 个人设置
        RootApp.openFrom(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tv_forget_paw, RegisterActivity.class);
        ServerRulesUsersAndPagesTest.web(Urls.SCHEME_AUTHORITY + "/password/captcha.jhtml", "mobile=13900000077");
        ServerRulesUsersAndPagesTest.web(Urls.SCHEME_AUTHORITY + "/password/save.jhtml", "mobile=13900000077&password=123456&captcha="
                + ServerRulesUsersAndPagesTest.sentCode("password_captcha", "13900000077"));
        Activity salesman = RootApp.logInToTab("13900000077", MainActivity.class, R.id.tv_me);
        Activity own = loaded(RootApp.openFrom(salesman, R.id.tr_personal_setting, PersonalSettingActivity.class));
        assertEquals("主仓库", RootApp.text(own, R.id.txt_car_sales_warehouse));

        // without a car he bills 普通客户: his 开单数量提示 opens on 上次销量 + 库存数量, which he ticks again 库存数量 first
        Activity tips = RootApp.openFrom(own, R.id.tr_billing_num_tips, BillingNumTipsActivity.class);
        // The two 普通客户 options: 上次销量 and 库存数量.
        int[] ticks = {R.id.tv_ordinary_customer_previous_sale, R.id.tv_ordinary_customer_this_qty};
        assertTrue(ticked(tips, ticks[0]) && ticked(tips, ticks[1]));
        // Unticks 上次销量, unticks 库存数量, ticks 库存数量, then ticks 上次销量, then finishes. Ticking 库存数量
        // first makes it first in the saved order, giving "this_car*&*previous_sale".
        for (int id : new int[]{ticks[0], ticks[1], ticks[1], ticks[0], R.id.iv_finish_white}) {
            tips.findViewById(id).performClick();
        }
        // The tips result is handed back by hand so the settings screen holds the new order before
        // saving.
        shadowOf(own).receiveResult(tips.getIntent(), shadowOf(tips).getResultCode(), shadowOf(tips).getResultIntent());
        own.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(own::isFinishing));
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("this_car*&*previous_sale", setting(invited, "orderGoodsQtyForNonTruckSale").getString("value"));
        Activity reopened = RootApp.openFrom(loaded(RootApp.openFrom(salesman, R.id.tr_personal_setting, PersonalSettingActivity.class)),
                R.id.tr_billing_num_tips, BillingNumTipsActivity.class);
        // The reopened tips screen receives the saved order as display strings, with 库存数量 before
        // 上次销量.
        assertEquals(Arrays.asList(app.getString(R.string.this_qty), app.getString(R.string.previous_sale)),
                reopened.getIntent().getStringArrayListExtra("ordinary_customer"));
        assertTrue(ticked(reopened, ticks[0]) && ticked(reopened, ticks[1]));
        // billing his customer asks nothing and labels the goods rows 数量 / 上次销量
        RootApp.signedInAt("13900000077", RootApp.createOnServer("13800000002", "customer", "name", "新业超市", "status", "enabled",
                "salesman", invited, "deliveryWarehouse", "主仓库"));
        // Logging in again puts the new customer in the salesman's customer list.
        Activity customers = RootApp.logInToTab("13900000077", MainActivity.class, R.id.tv_customer);
        RootApp.goodsRow(customers, R.id.lv_customer, "新业超市").findViewById(R.id.tv_order).performClick();
        // The order click starts billing asynchronously, so the wait lets openNext find the
        // started activity.
        RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity billing = RootApp.openNext("billing", BillingActivityEvolution.class);
        View water = RootApp.goodsRow(billing, R.id.lv_order, "清泉矿泉水550ml");
        // No dialog opens, so billing this customer asks nothing before showing goods.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(((TextView) water.findViewById(R.id.tv_qty)).getText().toString().startsWith(app.getString(R.string.qty_colon)));
        // The second label begins with a slash, following the quantity label on the same row.
        assertTrue(((TextView) water.findViewById(R.id.txt_qty)).getText().toString().startsWith("/" + app.getString(R.string.previous_sale_qty_colon)));

        // then the boss sees him 在职 and sets him 离职; the login refuses him (the stand-in says why) until he is 启用 again
        ListView users = RootApp.list(RootApp.openFrom(RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_me),
                R.id.layout_salesman, EnterpriseUserManageActivity.class), R.id.lv_salesman_manage);
        // shows needs both the bracketed status in the row and the swipe menu's last item.
        assertTrue(RootApp.await(() -> shows(users, R.string.incumbency, R.string.remove)));
        // Swipe item 0 is used both ways: here it sets 在职 to 离职, and below it sets 离职 back to 启用.
        RootJobsTest.swipeMenuItem(users, RootApp.userRow(users, "孙新业"), 0);
        assertTrue(RootApp.await(() -> shows(users, R.string.resigned, R.string.restart)));
        // The server's user row itself records the status, not only the list row.
        assertEquals("resigned", JSON.parseObject(RootApp.contentOnServer("enterprise_user/" + invited)).getString("status"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13900000077");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        // The app shows the generic incorrect-login toast, while the server's own answer, checked
        // next, carries the resign reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> app.getString(R.string.user_or_password_incorrect).equals(ShadowToast.getTextOfLatestToast())));
        // Posting the credentials straight to the authenticate address returns JSON whose content
        // is the dialog_login_by_resign text.
        assertEquals(app.getString(R.string.dialog_login_by_resign), JSON.parseObject(ServerRulesUsersAndPagesTest.web(
                Urls.AUTHENTICATE_URL, "mobile=13900000077&password=123456")).getString("content"));
        RootJobsTest.swipeMenuItem(users, RootApp.userRow(users, "孙新业"), 0);
        assertTrue(RootApp.await(() -> shows(users, R.string.incumbency, R.string.remove)));
        RootApp.logIn("13900000077", "123456", MainActivity.class);

        // the logistics user's 业务设置, from his home grid
        Activity logistics = RootApp.logIn("13800000003", "123456", LogisticalMainActivity.class);
        GridView grid = logistics.findViewById(R.id.gv_items);
        int position = 0;
        // Finds the 业务设置 item by name, because its index depends on which items the grid holds.
        while (!"业务设置".equals(((FunctionBean) grid.getAdapter().getItem(position)).getName())) {
            position++;
        }
        grid.performItemClick(null, position, position);
        // The grid item starts the same PersonalSettingActivity the other users open from 我的.
        Activity his = loaded(RootApp.openStarted(PersonalSettingActivity.class));
        assertEquals("一号车仓", RootApp.text(his, R.id.txt_car_sales_warehouse));
        assertEquals(app.getString(R.string.no), RootApp.text(his, R.id.txt_move_auto_goods_select_type));
    }

    /** Whether 孙新业's row in the users list shows the status, and its swipe menu the one item. */
    private boolean shows(ListView users, int status, int menuItem) {
        // A missing row yields an empty list, so shows answers false without reading an adapter
        // view.
        int position = RootApp.userRow(users, "孙新业");
        List<String> row = position < 0 ? Collections.emptyList() : RootApp.texts(users.getAdapter().getView(position, null, users));
        // The status must appear wrapped in 【】, and the menu item must be the row's last text.
        return row.contains("【" + app.getString(status) + "】") && row.get(row.size() - 1).equals(app.getString(menuItem));
    }

    /** The settings screen once its rows and the warehouses its pickers offer have come back. */
    private static Activity loaded(Activity personal) throws Exception {
        // Both picker lists are private fields, read by reflection until each is non-empty.
        assertTrue(RootApp.await(() -> {
            List<?> returns = ReflectionHelpers.getField(personal, "returnDefaultSelectorObjects");
            List<?> warehouses = ReflectionHelpers.getField(personal, "warehouseSelectorObjects");
            return returns != null && !returns.isEmpty() && warehouses != null && !warehouses.isEmpty();
        }));
        return personal;
    }

    /** Whether the tips screen shows the option ticked. */
    private static boolean ticked(Activity tips, int id) {
        // An option counts as ticked when its left drawable was created from the checked checkbox
        // image.
        return shadowOf(((TextView) tips.findViewById(id)).getCompoundDrawables()[0]).getCreatedFromResId() == R.mipmap.square_checkbox_checked;
    }

    private static JSONObject setting(String user, String code) throws Exception {
        // Returns the first server setting row for the user and code, or fails the test naming
        // both.
        for (Object o : RootApp.rowsOnServer("enterprise_user_setting")) {
            JSONObject setting = (JSONObject) o;
            if (user.equals(setting.getString("enterpriseUser")) && code.equals(setting.getString("code"))) {
                return setting;
            }
        }
        throw new AssertionError("no " + code + " of " + user);
    }
}
