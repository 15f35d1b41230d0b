/*
 * Drives the login screen under Robolectric against a backend that RootApp starts before each test
 * and stops after it. The first test logs in through RootApp.logIn, checks the saved principal,
 * the synced customer table and that the login screen closed, then clicks each bottom tab and
 * matches the fragment shown to the title text. The other two tests build LoginActivity directly.
 * One checks the toasts for a blank and a rejected password. The other passes the register page's
 * activity result back to the login screen by hand.
 */
package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.dao.CustomerDao;
import ue.core.common.constant.Urls;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.customer.CustomerFragment;
import ue.ykx.home.HomeSalesmanFragment;
import ue.ykx.me.MeFragment;
import ue.ykx.order.OrderFragment;
import ue.ykx.other.OtherFragment;

/**
 * The salesman logs in through the login screen; the app's login, full sync and permission
 * load run against the backend stand-in and open MainActivity, whose five tabs each show their
 * fragment. A wrong or missing password keeps the user on the login screen with the error. A registration
 * finished on the web page hands its mobile back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RootLoginTest {

    /**
     * The Robolectric application cast to the app's own class; the tests read strings and the
     * signed-in principal through it and pass it as the context for DAO lookups.
     */
    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before each test and paired with the stop in tearDown, which JUnit runs even
        // when the test fails, so a failing test cannot leave the server running for the next one.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theSalesmanLogsInToMainActivityAndOpensEachTab() throws Exception {
        // The login is expected to land on MainActivity; this mobile and password are accepted,
        // while the second test shows a different password on the same mobile being refused.
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);

        // The login kept the account and the sync filled the local database.
        assertTrue(PrincipalUtils.isAuthenticated(app));
        // The expected name and customer come from the backend's data, which the login's sync
        // copied into the local database; find looks the customer up by id.
        assertEquals("张业务", PrincipalUtils.getName(app));
        assertEquals("幸福超市", DaoUtils.getInstance(app, CustomerDao.class).find("ec000000000000000000000000000001").getName());
        // LoginActivity.INSTANCE is a static reference, and finishing shows the login screen
        // closed itself after opening the shell.
        assertTrue(LoginActivity.INSTANCE.isFinishing());

        View title = shell.findViewById(R.id.title_main);
        // Home is the first tab shown and hides the shared title bar, unlike the order, other and
        // me tabs checked below.
        RootApp.assertShowing(shell, HomeSalesmanFragment.class);
        assertEquals(View.GONE, title.getVisibility());

        // Each row holds the tab's view id, the fragment it should show and the title it should
        // set; a null title marks the customer tab, which the loop checks for its layout_tag view
        // instead.
        Object[][] tabs = {
                {R.id.tv_order, OrderFragment.class, app.getString(R.string.order)},
                {R.id.tv_customer, CustomerFragment.class, null},
                {R.id.tv_other, OtherFragment.class, app.getString(R.string.common_more)},
                {R.id.tv_me, MeFragment.class, app.getString(R.string.common_me)},
        };
        for (Object[] tab : tabs) {
            shell.findViewById((Integer) tab[0]).performClick();
            // Settled after every click so the tab switch has run before the shown fragment is
            // checked.
            RootApp.settle();
            RootApp.assertShowing(shell, (Class<?>) tab[1]);
            if (tab[2] == null) {
                // The customer tab shows its own sub-tabs instead of the title.
                assertEquals(View.VISIBLE, shell.findViewById(R.id.layout_tag).getVisibility());
            } else {
                assertEquals(View.VISIBLE, title.getVisibility());
                // Compared with the string resource, so the title must be exactly the resource
                // text the fragment sets.
                assertEquals(tab[2], ((TextView) shell.findViewById(R.id.txt_title)).getText().toString());
            }
        }
        // The me tab names the signed-in user and the enterprise.
        assertEquals("张业务", ((TextView) shell.findViewById(R.id.txt_my_name)).getText().toString());
        assertEquals("示例商贸有限公司", ((TextView) shell.findViewById(R.id.txt_enterprise_name)).getText().toString());

        // Returning home after the loop shows that switching works back to the first tab and never
        // closes the shell.
        shell.findViewById(R.id.tv_home).performClick();
        RootApp.settle();
        RootApp.assertShowing(shell, HomeSalesmanFragment.class);
        assertFalse(shell.isFinishing());
    }

    @Test
    public void aWrongOrMissingPasswordKeepsTheLoginScreenWithTheError() throws Exception {
        // Built directly, without RootApp.logIn, so only the screen's own checks and the server's
        // answer are exercised.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = (EditText) login.findViewById(R.id.et_user);
        EditText password = (EditText) login.findViewById(R.id.et_password);
        user.setText("13800000001");

        // With the password empty the check fails at once, so the toast is asserted right after
        // the click, with no await.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals(app.getString(R.string.password_not_null), ShadowToast.getTextOfLatestToast());

        password.setText("654321");
        login.findViewById(R.id.tv_login).performClick();
        // The wrong password is checked by the server, so the toast arrives later and is polled
        // with RootApp.await.
        assertTrue(RootApp.await(() -> app.getString(R.string.user_or_password_incorrect).equals(ShadowToast.getTextOfLatestToast())));

        // No activity started and no principal saved: a failed login leaves the app where it was.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(PrincipalUtils.isAuthenticated(app));
        // The typed name is kept for the next attempt.
        assertEquals("13800000001", Robolectric.buildActivity(LoginActivity.class).setup().get()
                .<EditText>findViewById(R.id.et_user).getText().toString());
    }

    @Test
    public void aRegistrationCompletedOnTheWebPageFillsTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.et_password);
        // A password is typed first so the test can show that the registration result clears it.
        password.setText("123456");

        login.findViewById(R.id.tv_register).performClick();
        // The register screen is started for a result; the intent is kept so the same request can
        // be answered below.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity register = RootApp.open(started);
        assertEquals(app.getString(R.string.enterprise_register), ((TextView) register.findViewById(R.id.txt_title)).getText().toString());
        WebView page = register.findViewById(R.id.wv_register);
        assertEquals(Urls.ENTERPRISE_REGESTER_URL, shadowOf(page).getLastLoadedUrl());

        // The registration page ends on its completion page, which carries the new account's mobile.
        shadowOf(page).getWebViewClient().onPageStarted(page, Urls.SCHEME_AUTHORITY + "/register/complete.jhtml?mobile=13900000088", null);
        // Loading the completion URL finishes the register screen by itself.
        assertTrue(register.isFinishing());
        // The register screen's result code and intent are delivered to the login screen by hand,
        // paired with the original request intent.
        shadowOf(login).receiveResult(started, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        RootApp.settle();

        // The mobile 13900000088 from the completion URL's query becomes the user name, the
        // password typed earlier is cleared, and a toast confirms the step.
        assertEquals("13900000088", ((EditText) login.findViewById(R.id.et_user)).getText().toString());
        assertEquals("", password.getText().toString());
        assertEquals(app.getString(R.string.operation_complete), ShadowToast.getTextOfLatestToast());
    }
}
