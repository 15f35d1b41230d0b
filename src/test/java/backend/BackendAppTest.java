package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.bas.asynctask.LoadCustomerListAsyncTask;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.SaveCustomerAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.dao.RoleAppPermissionDao;
import ue.core.bas.dao.WarehouseDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.CustomerSelectType;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;

/** The app's own login, sync, customer save and customer list running against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendAppTest {

    private static final String SALESMAN_ID = "e1000000000000000000000000000001";

    private Context context;

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Backend.start(port);
        context = RuntimeEnvironment.getApplication();
        SQLiteOpenHelper.getInstance(context);
        SQLiteOpenHelper.cleanDb();
        new Urls("http://127.0.0.1:" + port);
        HttpUtils.refresh(context);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void loginAndFullSyncFillTheLocalDatabaseFromTheSeed() throws Exception {
        loginAndSync();

        assertEquals("e0000000000000000000000000000001", PrincipalUtils.getEnterpriseId(context));
        assertEquals("示例商贸有限公司", PrincipalUtils.getEnterpriseName(context));
        // Goods as the order screen lists them for a customer and its delivery warehouse: price by its category, stock.
        List<GoodsVo> goods = DaoUtils.getInstance(context, GoodsDao.class).findPage("ec000000000000000000000000000001",
                "e3000000000000000000000000000001", GoodsSelectType.all, null, new FieldOrder[]{FieldOrder.asc("code", "g")}, null);
        assertEquals(3, goods.size());
        assertEquals("清泉矿泉水550ml", goods.get(0).getName());
        assertEquals(0, new BigDecimal("1.2").compareTo(goods.get(0).getPrice()));
        assertEquals(0, new BigDecimal("28.8").compareTo(goods.get(0).getLuPrice()));
        assertEquals(0, new BigDecimal("1200").compareTo(goods.get(0).getQty()));
        assertEquals(Arrays.asList("一号车仓", "主仓库"), DaoUtils.getInstance(context, WarehouseDao.class).findList(null));
        assertEquals("幸福超市", DaoUtils.getInstance(context, CustomerDao.class).find("ec000000000000000000000000000001").getName());
        Set<RoleAppPermission.Code> codes = new HashSet<>();
        for (RoleAppPermission p : DaoUtils.getInstance(context, RoleAppPermissionDao.class).findList(EnterpriseUser.Role.salesman)) {
            codes.add(p.getCode());
        }
        assertEquals(EnumSet.of(RoleAppPermission.Code.costPrice, RoleAppPermission.Code.profit, RoleAppPermission.Code.enterpriseSetting), codes);
    }

    @Test
    public void aSavedCustomerIsFoundAgainByTheCustomerList() throws Exception {
        loginAndSync();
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
        assertEquals(AsyncTaskResult.SUCCESS, run(new SaveCustomerAsyncTask(context, customer)).getStatus());

        // As CustomerFragment loads it: the local list, then the list from the server.
        for (boolean online : new boolean[]{false, true}) {
            LoadCustomerListAsyncTaskResult found = run(new LoadCustomerListAsyncTask(context, 0, online, SALESMAN_ID,
                    CustomerSelectType.all, "新开", null, LoadCustomerListAsyncTask.createDateDescOrders));
            assertEquals(AsyncTaskResult.SUCCESS, found.getStatus());
            assertEquals(1, found.getCustomers().size());
            assertEquals(customer.getId(), found.getCustomers().get(0).getId());
            assertEquals("孙店长", found.getCustomers().get(0).getContactPerson());
        }
    }

    @Test
    public void aWrongPasswordGivesTheLoginFailureStatus() {
        LoginAsyncTaskResult result = run(new LoginAsyncTask(context, "13800000001", "654321"));
        assertEquals(LoginAsyncTaskResult.ERROR_LOGIN, result.getStatus());
    }

    /** As LoginActivity: log in, keep the one account, then the full sync. */
    private void loginAndSync() {
        LoginAsyncTaskResult login = run(new LoginAsyncTask(context, "13800000001", "123456"));
        assertEquals(AsyncTaskResult.SUCCESS, login.getStatus());
        EnterpriseUserVo[] users = login.getEnterpriseUsers();
        assertEquals(1, users.length);
        assertEquals(SALESMAN_ID, users[0].getId());
        PrincipalUtils.save(context, users[0], false);
        AsyncTaskResult sync = run(new SyncAsyncTask(context, true));
        assertEquals(sync.getMessage(), AsyncTaskResult.SUCCESS, sync.getStatus());
    }

    @SuppressWarnings("unchecked")
    private static <R extends AsyncTaskResult> R run(BaseAsyncTask<?> task) {
        final AtomicReference<AsyncTaskResult> delivered = new AtomicReference<>();
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                delivered.set(result);
            }
        });
        task.execute();
        long end = System.currentTimeMillis() + 60000;
        while (delivered.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no result delivered", delivered.get());
        return (R) delivered.get();
    }
}
