/*
 * Runs the app's async tasks, DAOs and screens under Robolectric against the backend that RootApp
 * starts before each test and stops after it. Most tests sign in as the seeded salesman, which
 * syncs the local database, then run a task through RootApp.run and check its result or the rows
 * the backend keeps in Backend.store(). Orders reach the server only when the test starts the
 * SyncService the save asked for and polls the store. Screens are opened with RootApp.open, and
 * their loads are awaited with RootApp.await.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.bas.asynctask.ExperienceLoginAsyncTask;
import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsStockListAsyncTask;
import ue.core.bas.asynctask.LoadNoticeExistAsyncTask;
import ue.core.bas.asynctask.LoadRoutesListAsyncTask;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.SaveCustomerAsyncTask;
import ue.core.bas.asynctask.SendExperienceCaptchaAsyncTask;
import ue.core.bas.asynctask.result.ExperienceLoginAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadNoticeExistListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadRoutesListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.RoleAppPermissionDao;
import ue.core.bas.dao.WarehouseDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Route;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadReceiptTypeListAsyncTask;
import ue.core.biz.asynctask.LoadUnApprovedItemFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadUnApprovedItemListAsyncTask;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadReceiptTypeListAsyncTaskResult;
import ue.core.biz.asynctask.result.LoadUnApprovedItemListAsyncTaskResult;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.getui.MessageHandler;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.SyncService;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.goods.GoodsStockInventoryActivity;
import ue.ykx.other.move.EditMoveOrderActivity;
import ue.ykx.util.OrderUtils;

/**
 * The app's own login, sync, customer save and customer list, the boss's approvals, the experience
 * login, the push client id and the disclaimer clause running against the backend stand-in; the
 * receipt ways, routes, settings and stock counts the screens read of it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendAppTest {

    /**
     * The salesman's login mobile, and the ids of that user and of the customer in the seeded
     * data.
     */
    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    private Context context;

    /**
     * The backend is started afresh for each test, and each test signs in for itself.
     */
    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void loginAndFullSyncFillTheLocalDatabaseFromTheSeed() throws Exception {
        // Signing in also runs the full sync, so everything below is read from the local database.
        RootApp.signIn(SALESMAN);

        assertEquals("e0000000000000000000000000000001", PrincipalUtils.getEnterpriseId(context));
        assertEquals("示例商贸有限公司", PrincipalUtils.getEnterpriseName(context));
        // Goods as the order screen lists them for a customer and its delivery warehouse: price by its category, stock.
        Customer customer = DaoUtils.getInstance(context, CustomerDao.class).find(CUSTOMER_ID);
        List<GoodsVo> goods = goods(customer.getDeliveryWarehouse());
        assertEquals(3, goods.size());
        assertEquals("清泉矿泉水550ml", goods.get(0).getName());
        // Prices come from the customer's price category: the single-unit price and the big-unit
        // (box) price.
        assertEquals(0, new BigDecimal("1.2").compareTo(goods.get(0).getPrice()));
        assertEquals(0, new BigDecimal("28.8").compareTo(goods.get(0).getLuPrice()));
        assertEquals(0, new BigDecimal("1200").compareTo(goods.get(0).getQty()));
        // A truck sale takes its stock from the salesman's own warehouse.
        assertEquals(0, new BigDecimal("120").compareTo(goods(PrincipalUtils.getLastWarehouse(context)).get(0).getQty()));
        assertEquals(Arrays.asList("一号车仓", "主仓库"), DaoUtils.getInstance(context, WarehouseDao.class).findList(null));
        assertEquals("幸福超市", customer.getName());
        Set<RoleAppPermission.Code> codes = new HashSet<>();
        for (RoleAppPermission p : DaoUtils.getInstance(context, RoleAppPermissionDao.class).findList(EnterpriseUser.Role.salesman)) {
            codes.add(p.getCode());
        }
        // The Set comparison ignores the order the DAO returns, so the salesman's role has to
        // carry exactly these three codes.
        assertEquals(EnumSet.of(RoleAppPermission.Code.costPrice, RoleAppPermission.Code.profit, RoleAppPermission.Code.enterpriseSetting), codes);
    }

    @Test
    public void aSavedCustomerIsFoundAgainByTheCustomerList() throws Exception {
        RootApp.signIn(SALESMAN);
        Customer customer = new Customer();
        customer.setName("新开便利店");
        customer.setCategoryName("便利店");
        customer.setGoodsPriceCategoryName("批发价");
        customer.setSettleType(Customer.SettleType.manual);
        customer.setSettlement("ed000000000000000000000000000001");
        customer.setSalesman(SALESMAN_ID);
        customer.setSalesmanName("张业务");
        customer.setContactPerson("孙店长");
        customer.setMobile("13900000009");
        customer.setDeliveryWarehouse("主仓库");
        customer.setIsTruckSale(false);
        // The saved customer gets an id that the lists below must return.
        assertEquals(AsyncTaskResult.SUCCESS, RootApp.run(new SaveCustomerAsyncTask(context, customer)).getStatus());

        // As CustomerFragment loads it: the local list, then the list from the server.
        for (boolean online : new boolean[]{false, true}) {
            LoadCustomerListAsyncTaskResult found = RootApp.run(new LoadCustomerListAsyncTask(context, 0, online, SALESMAN_ID,
                    CustomerSelectType.all, "新开", null, LoadCustomerListAsyncTask.createDateDescOrders));
            assertEquals(AsyncTaskResult.SUCCESS, found.getStatus());
            assertEquals(1, found.getCustomers().size());
            assertEquals(customer.getId(), found.getCustomers().get(0).getId());
            assertEquals("孙店长", found.getCustomers().get(0).getContactPerson());
        }
    }

    @Test
    public void aWrongPasswordGivesTheLoginFailureStatus() {
        // Known mobile, wrong password: the task returns the login-failure status rather than
        // throwing.
        LoginAsyncTaskResult result = RootApp.run(new LoginAsyncTask(context, "13800000001", "654321"));
        assertEquals(LoginAsyncTaskResult.ERROR_LOGIN, result.getStatus());
    }

    @Test
    public void theBossApprovesOneOrderAndRejectsAnotherFromTheUnapprovedList() throws Exception {
        RootApp.signIn(SALESMAN);
        String approved = saveOrder();
        String rejected = saveOrder();
        // The second seeded user logs in without a sync, so only the server-side list is read as
        // that user.
        login("13800000002");

        // As ApprovedBossFragment: the unapproved items, newest first; a row opens its order by itemId.
        List<UnApprovedItemVo> items = unapprovedItems();
        assertEquals(2, items.size());
        // Compared as sets, so the test does not depend on which of the two orders ranks first.
        assertEquals(new HashSet<>(Arrays.asList(approved, rejected)),
                new HashSet<>(Arrays.asList(items.get(0).getItemId(), items.get(1).getItemId())));
        assertEquals(UnApprovedItemVo.Type.salesOrder, items.get(0).getType());
        assertEquals("幸福超市", items.get(0).getCustomerName());
        assertEquals("张业务", items.get(0).getApplicant());
        // Two boxes at the box price of 28.8 seen in the first test give 57.6.
        assertEquals(0, new BigDecimal("57.6").compareTo(items.get(0).getMoney()));

        assertEquals(AsyncTaskResult.SUCCESS, RootApp.run(new ProcessUnApprovedItmeAsyncTask(context, approved,
                UnApprovedItemVo.Type.salesOrder, ProcessUnApprovedItmeAsyncTask.APPROVE)).getStatus());
        assertEquals(AsyncTaskResult.SUCCESS, RootApp.run(new ProcessUnApprovedItmeAsyncTask(context, rejected,
                UnApprovedItemVo.Type.salesOrder, ProcessUnApprovedItmeAsyncTask.REJECT)).getStatus());

        // Approving and rejecting both take an item off the unapproved list.
        assertEquals(0, unapprovedItems().size());
        // Read straight from the backend's rows, where the approval stores the status and the
        // approver's name.
        assertEquals("approved", Backend.store().byId(approved).getString("status"));
        assertEquals("王老板", Backend.store().byId(approved).getString("approver_name"));
        assertEquals("rejected", Backend.store().byId(rejected).getString("status"));
        // The approved one is listed under the approved status.
        LoadUnApprovedItemListAsyncTaskResult done = RootApp.run(new LoadUnApprovedItemListAsyncTask(context, 0, null,
                new FieldFilterParameter[]{new FieldFilterParameter("status", "unapproved_item_status_approved", null,
                        FieldFilter.eq("status", UnApprovedItemVo.Status.approved, "rs"))}, LoadUnApprovedItemListAsyncTask.dateDescOrders));
        // The rejected order does not show under the approved filter, so exactly one row comes
        // back.
        assertEquals(1, done.getUnApprovedItemVos().size());
        assertEquals(approved, done.getUnApprovedItemVos().get(0).getItemId());
    }

    @Test
    public void theExperienceLoginNeedsTheSentCaptchaAndOpensASessionOfTheDemoEnterprise() throws Exception {
        String mobile = "13900000099";
        assertEquals(AsyncTaskResult.SUCCESS, RootApp.run(new SendExperienceCaptchaAsyncTask(context, mobile)).getStatus());
        // The code is read from the backend's own captcha table, as the phone would receive it.
        String captcha = Backend.store().rows("demo_captcha", null, false).get(0).getString("captcha");
        // Always differs from the real code, so the first attempt must fail.
        String wrong = captcha.equals("000000") ? "111111" : "000000";
        // A wrong code gives status 100, the same status a spent code gives below.
        assertEquals(100, RootApp.run(new ExperienceLoginAsyncTask(context, mobile, wrong)).getStatus());

        ExperienceLoginAsyncTaskResult result = RootApp.run(new ExperienceLoginAsyncTask(context, mobile, captcha));
        assertEquals(AsyncTaskResult.SUCCESS, result.getStatus());
        EnterpriseUserVo salesman = null;
        // Every returned user must belong to the demo enterprise, and the loop keeps the salesman
        // among them.
        for (EnterpriseUserVo user : result.getEnterpriseUser()) {
            assertEquals("示例商贸有限公司", user.getEnterpriseName());
            if (EnterpriseUser.Role.salesman.equals(user.getRole())) {
                salesman = user;
            }
        }
        assertEquals(4, result.getEnterpriseUser().size());
        // As ExperienceSelectRoleActivity: keep the chosen role in experience mode, then the full sync.
        PrincipalUtils.save(context, salesman, true);
        AsyncTaskResult sync = RootApp.run(new SyncAsyncTask(context, true));
        // The task's message is the assertion text, so a failed sync shows its cause.
        assertEquals(sync.getMessage(), AsyncTaskResult.SUCCESS, sync.getStatus());
        assertEquals("幸福超市", DaoUtils.getInstance(context, CustomerDao.class).find(CUSTOMER_ID).getName());
        // The captcha is spent.
        assertEquals(100, RootApp.run(new ExperienceLoginAsyncTask(context, mobile, captcha)).getStatus());
    }

    @Test
    public void thePushClientIdIsKeptOnTheUserAndTheClauseIsAPageOfTheSeededText() throws Exception {
        login("13800000001");
        // A fresh value on each run, so a client id stored earlier cannot make the check pass.
        String clientId = Long.toHexString(System.nanoTime());
        MessageHandler.updateGetuiClientId(context, clientId);
        long end = System.currentTimeMillis() + 20000;
        // The update is sent asynchronously, so the loop idles the main looper and polls for up to
        // 20 seconds; the assertion after it fails with the last stored value if time runs out.
        while (!clientId.equals(Backend.store().byId(SALESMAN_ID).getString("getui_client_id")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(clientId, Backend.store().byId(SALESMAN_ID).getString("getui_client_id"));

        // As ServiceClauseActivity: the clause is a page the web view loads.
        LoadNoticeExistListAsyncTaskResult clause = RootApp.run(new LoadNoticeExistAsyncTask(context));
        assertEquals(AsyncTaskResult.SUCCESS, clause.getStatus());
        try (Scanner page = new Scanner(new URL(clause.getCount()).openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole page as one token.
            assertTrue(page.useDelimiter("\\A").next().contains("企业对其录入数据的真实性负责"));
        }
    }

    // ---------------------------------------------------------- what the screens read of the stand-in

    @Test
    public void theReceiptWaysComeAsNamesTheMostUsedFirst() throws Exception {
        RootApp.signIn(SALESMAN);
        // Adding a receipt that uses bank transfer makes it the most used way, so it must come
        // before the seeded ones.
        RootApp.createOnServer(SALESMAN, "receipt", "customer", CUSTOMER_ID, "type", "银行转账");
        // as ReceiptsActivity loads the ways its field drops down
        LoadReceiptTypeListAsyncTaskResult types = RootApp.run(new LoadReceiptTypeListAsyncTask(context, true));
        assertEquals(Arrays.asList("银行转账", "现金", "微信"), types.getReceiptTypes());
    }

    @Test
    public void theRoutePickerGetsTheTopRoutesAndARoutesSubRoutesByItsId() {
        RootApp.signIn(SALESMAN);
        // as SelectRouteFragment loads the first level, then unfolds 二号线路
        assertEquals(Arrays.asList("一号线路", "二号线路"), routes(null));
        assertEquals(Collections.singletonList("二号线路东段"), routes("f4000000000000000000000000000002"));
    }

    @Test
    public void theClassifyButtonOfAMoveOpensTheGoodsFilterOfTheSetLevels() throws Exception {
        RootApp.signIn(SALESMAN);
        // as MoveOrderListActivity's add button opens it
        Activity move = RootApp.open(new Intent(context, EditMoveOrderActivity.class)
                .putExtra("auto_goods_type_value", "0").putExtra("delivery_warehouse", "主仓库"));
        // the classify button reads the category levels setting: wait for its load, after which the screen shows its finish button
        assertTrue(RootApp.await(() -> move.findViewById(R.id.tv_finish).getVisibility() == View.VISIBLE));
        // The click only works after the category-levels setting has loaded, hence the wait above.
        move.findViewById(R.id.btn_classify).performClick();
        FragmentManager fragments = move.getFragmentManager();
        // The first fragment is hidden and the goods filter fragment is shown in its place.
        assertTrue(RootApp.await(() -> fragments.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON").isHidden()));
        assertTrue(fragments.findFragmentByTag("NEW_SCREEN_FRAGMENT").isVisible());
    }

    @Test
    public void theStockCountListsTheWarehousesGoodsAndTheStockListItsTotals() throws Exception {
        RootApp.signIn(SALESMAN);
        // as GoodsStockInventoryListActivity starts a count of the picked warehouse
        Activity count = RootApp.open(new Intent(context, GoodsStockInventoryActivity.class).putExtra("warehouse", "一号车仓"));
        ListAdapter rows = RootApp.list(count, R.id.lv_goods_stock_inventory).getAdapter();
        // The rows load asynchronously, so the test waits until at least the three goods are
        // there.
        assertTrue(RootApp.await(() -> rows.getCount() >= 3));
        GoodsStockVo water = null;
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows can hold other item types, so each one is type-checked before it is matched by
            // name.
            if (rows.getItem(i) instanceof GoodsStockVo && "清泉矿泉水550ml".equals(((GoodsStockVo) rows.getItem(i)).getName())) {
                water = (GoodsStockVo) rows.getItem(i);
            }
        }
        assertEquals("e8000000000000000000000000000001", water.getGoodsId());
        // The truck warehouse's 120, the same stock the first test read for the salesman's
        // warehouse.
        assertEquals(0, new BigDecimal("120").compareTo(water.getStockQty()));

        // as GoodsStockListActivity loads all warehouses: the totals in whole boxes and the money at cost
        LoadGoodsStockListAsyncTaskResult all = RootApp.run(new LoadGoodsStockListAsyncTask(context, 0, null, "goods",
                GoodsSelectType.all, null, LoadGoodsStockListAsyncTask.goodsCodeAscOrders));
        assertEquals(3, all.getGoodsStockVos().size());
        // Over all warehouses the water's stock is 1200 + 120 = 1320, the two amounts read in the
        // first test.
        assertEquals(0, new BigDecimal("1320").compareTo(all.getGoodsStockVos().get(0).getStockQty()));
        assertEquals(0, new BigDecimal("209").compareTo(all.getCountGoodsStockVo().getLuStockQty()));
        // The totals are all in whole boxes, so no loose units are left over.
        assertEquals(0, BigDecimal.ZERO.compareTo(all.getCountGoodsStockVo().getStockQty()));
        assertEquals(0, new BigDecimal("8844").compareTo(all.getCountGoodsStockVo().getMoney()));
    }

    /**
     * Route names at one level, loaded online, in the order the server returns them.
     */
    private List<String> routes(String parent) {
        LoadRoutesListAsyncTaskResult result = RootApp.run(new LoadRoutesListAsyncTask(context, 0, true, parent, null, null, null));
        assertEquals(AsyncTaskResult.SUCCESS, result.getStatus());
        List<String> names = new ArrayList<>();
        for (Route route : result.getRoutes()) {
            names.add(route.getName());
        }
        return names;
    }

    /** As LoginActivity: log in and keep the one account, without the sync. */
    private void login(String mobile) {
        // Every seeded user here has the same password; a mobile with more than one account would
        // fail the length check.
        LoginAsyncTaskResult login = RootApp.run(new LoginAsyncTask(context, mobile, "123456"));
        assertEquals(AsyncTaskResult.SUCCESS, login.getStatus());
        EnterpriseUserVo[] users = login.getEnterpriseUsers();
        assertEquals(1, users.length);
        PrincipalUtils.save(context, users[0], false);
    }

    /**
     * Goods for the seeded customer as the order screen pages them, sorted by code so the water
     * comes first.
     */
    private List<GoodsVo> goods(String warehouse) throws Exception {
        return DaoUtils.getInstance(context, GoodsDao.class).findPage(CUSTOMER_ID, warehouse, GoodsSelectType.all, null,
                new FieldOrder[]{FieldOrder.asc("code", "g")}, null);
    }

    /** A two-box water order from the customer's delivery warehouse, saved and pushed as the billing screen does. */
    private String saveOrder() throws Exception {
        Customer customer = DaoUtils.getInstance(context, CustomerDao.class).find(CUSTOMER_ID);
        // The first goods as an order line in its big unit, so a quantity of 2 means two boxes.
        OrderDtlVo line = OrderUtils.getOrderDtlBig(goods(customer.getDeliveryWarehouse()).get(0));
        line.setSaleQty(new BigDecimal("2"));
        OrderVo order = new OrderVo();
        order.setType(Order.Type.salesOrder);
        order.setCustomer(customer.getId());
        order.setCustomerName(customer.getName());
        order.setIsTruckSale(false);
        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
        // No money is received with the order, so it carries only the goods.
        order.setReceiptMoney(BigDecimal.ZERO);
        AsyncTaskResult saved = RootApp.run(new SaveOrderAsyncTask(context, order, Collections.singletonList(line), null, null, null, true, false, false));
        assertEquals(saved.getMessage(), AsyncTaskResult.SUCCESS, saved.getStatus());
        // The push the save starts.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildIntentService(SyncService.class, push).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        // The push is asynchronous: the loop polls the store for the order's id for up to 20
        // seconds.
        while (Backend.store().byId(order.getId()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return order.getId();
    }

    private List<UnApprovedItemVo> unapprovedItems() {
        // The same unapproved-status filter the approvals screen uses, newest first.
        LoadUnApprovedItemListAsyncTaskResult result = RootApp.run(new LoadUnApprovedItemListAsyncTask(context, 0, null,
                new FieldFilterParameter[]{LoadUnApprovedItemFieldFilterParameterListAsyncTask.unApprovedItemFieldFilterParameter},
                LoadUnApprovedItemListAsyncTask.dateDescOrders));
        assertEquals(AsyncTaskResult.SUCCESS, result.getStatus());
        return result.getUnApprovedItemVos();
    }
}
