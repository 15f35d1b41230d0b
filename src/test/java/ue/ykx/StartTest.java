/*
 * Exercises StartActivity in two ways: through StartExample.launch, which opens each activity the
 * app starts until none starts for five simulated seconds, and through direct builds whose started
 * intents are read back from the application shadow. The exit flag in UserManager and the
 * principal in PrincipalUtils outlast a test, so tearDown resets both after each one. Timed steps
 * are reached by advancing the main looper by StartActivity.DELAY.
 */
package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.util.UserManager;

/**
 * The start: the launcher reaches the login screen, the experience link, the way back to a
 * signed-in shell, and the forced logout that a push asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Restores the exit flag and signs out so that the next test's StartActivity does not find
        // a signed-in shell to bring back.
        UserManager.setIsExit(true);
        PrincipalUtils.logout(app);
    }

    @Test
    public void theLauncherReachesTheLoginScreen() throws Exception {
        // Runs from the launcher intent until the app settles and returns the last opened activity
        // that is not finishing.
        Activity reached = StartExample.launch(StartActivity.class);

        assertEquals(LoginActivity.class, reached.getClass());
        List<String> texts = StartExample.visibleTexts(reached.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.ykx)));
        // An empty input is listed as its hint in brackets, so this shows the mobile field is
        // shown and empty.
        assertTrue(texts.toString(), texts.contains("[" + app.getString(R.string.lab_mobile_hint) + "]"));
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.lab_login)));
        // The application must also report the login screen as its current activity.
        assertEquals(reached, app.getCurrentActivity());
    }

    @Test
    public void theExperienceLinkOpensTheExperienceScreenOverTheLoginScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        start.findViewById(R.id.tv_experience).performClick();

        // The shadow hands back the latest started screen first: the experience screen is on top.
        ShadowApplication shadow = shadowOf(app);
        assertEquals(SimulationAccountActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The pending step to the login screen is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.DELAY * 2));
        // Twice DELAY gives margin past the scheduled step; null means no further activity was
        // started.
        assertEquals(null, shadow.getNextStartedActivity());
    }

    @Test
    public void aSignedInShellLeftInTheBackgroundIsBroughtBack() {
        // A salesman principal built by hand, with a role, token and login authorization set.
        EnterpriseUserVo user = new EnterpriseUserVo();
        user.setId("e1000000000000000000000000000001");
        user.setEnterprise("e0000000000000000000000000000001");
        user.setRole(EnterpriseUser.Role.salesman);
        user.setName("张业务");
        user.setInnerCode("001");
        user.setAppAccessToken("0123456789abcdef0123456789abcdef");
        user.setAppLoginAuthorization(LoginAuthorization.salesmanApp);
        // Saved only on the device; StartTest starts no backend.
        PrincipalUtils.save(app, user, false);

        // Signed in, but the app was closed: the start goes to the login screen.
        Robolectric.buildActivity(StartActivity.class).setup();
        // Advancing by DELAY lets StartActivity's delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.DELAY));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Back pressed on the shell moved the app to the background: the start brings the shell back.
        UserManager.setIsExit(false);
        // Built again after the exit flag is cleared, with the same saved principal, so only the
        // flag differs from the first start.
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.DELAY));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The reorder flag brings the existing shell to the front instead of creating another one.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void aPushedLogoutShowsTheLogoutDialogOnTheCurrentScreen() throws Exception {
        // Launched to the login screen so that a current activity exists for the dialog.
        Activity login = StartExample.launch(StartActivity.class);

        // Pushes arrive on a background thread.
        Thread push = new Thread(new Runnable() {
            @Override
            public void run() {
                app.logoutDialog(R.string.dialog_login_by_login);
            }
        });
        push.start();
        push.join();
        // join waits for the call on the other thread to return; idle then runs pending
        // main-thread work, and the dialog is checked only after that.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_login_by_login), shadowOf(dialog).getMessage().toString());
        // The dialog leaves the current activity unchanged: it is shown over the login screen.
        assertEquals(login, app.getCurrentActivity());
    }
}
