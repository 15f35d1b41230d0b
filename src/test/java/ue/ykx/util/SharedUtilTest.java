/*
 * Drives the shared helpers of ue.ykx.util under Robolectric, checking what reaches the user for
 * each case. AsyncTaskUtils.handleMessage turns a task result and an operation type into one text,
 * which goes to a callback, a toast or, for an expired sign-in, a dialog. OnMultiClickListener
 * lets a tap through only when a full second has passed since the last tap it took.
 * EditListHandler, EditListTextWatcher and EditListOnFocusListener are driven through edit boxes
 * on a shown screen. The helpers at the bottom advance the main looper either on Robolectric's
 * simulated clock (idle) or in real time while the handler's own thread posts (waitFor,
 * runMainLooperFor).
 */
package ue.ykx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;

/**
 * The shared helpers of ue.ykx.util that the screens run their tasks and lists through: the
 * messages of a task's result, the guard against repeated taps, and the edit-list handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedUtilTest {

    /**
     * The Robolectric application serves as context and resolves the expected strings, so the
     * asserted texts come from the same resources the code under test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The message may be null, which is how the tests reach the fallback texts that depend on
     * status and operation.
     */
    private static AsyncTaskResult result(int status, String message) {
        AsyncTaskResult result = new AsyncTaskResult(status);
        result.setMessage(message);
        return result;
    }

    /** Hands the result to AsyncTaskUtils with a callback and returns what the callback got. */
    private List<String> messages(AsyncTaskResult result, int operateType) {
        // The assertions read the list right after handleMessage returns, so the test relies on
        // the callback being called before that return; an empty list means the callback never
        // ran.
        final List<String> messages = new ArrayList<>();
        AsyncTaskUtils.handleMessage(app, result, operateType, new AsyncTaskUtils.ErrorCallback() {
            @Override
            public void loadError(String message) {
                messages.add(message);
            }
        });
        return messages;
    }

    @Test
    public void aTaskResultTurnsIntoTheMessageOfItsStatusForTheCallbackOrAToast() {
        // the status picks the text; the server's own text wins where the status allows it
        assertEquals(Arrays.asList(app.getString(R.string.toast_network_error)),
                messages(result(AsyncTaskResult.ERROR_NETWORK, "ignored"), Common.LOAD));
        // With no message of its own, a database error for SAVE fills the db_error_operation_fail
        // template with the save_fail text.
        assertEquals(Arrays.asList(app.getString(R.string.db_error_operation_fail, app.getString(R.string.save_fail))),
                messages(result(AsyncTaskResult.ERROR_DB, null), Common.SAVE));
        // Given a message, a database error passes the server's text through instead of the
        // template.
        assertEquals(Arrays.asList("磁盘已满"), messages(result(AsyncTaskResult.ERROR_DB, "磁盘已满"), Common.SAVE));
        assertEquals(Arrays.asList(app.getString(R.string.update_dirty_data_error)),
                messages(result(AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA, null), Common.UPDATE));
        assertEquals(Arrays.asList("客户名称已存在"), messages(result(AsyncTaskResult.ERROR, "客户名称已存在"), Common.SAVE));
        // without a text of its own, the failure of the operation is told
        assertEquals(Arrays.asList(app.getString(R.string.loading_fail)),
                messages(result(AsyncTaskResult.ERROR_ALREADY_EXISTS, null), Common.LOAD));
        // 99 matches none of Common's operation types, so the generic operation_fail text is used.
        assertEquals(Arrays.asList(app.getString(R.string.operation_fail)), messages(result(AsyncTaskResult.ERROR, null), 99));
        // A null result is accepted and reads as the failure of the operation, here update_fail
        // for UPDATE.
        assertEquals(Arrays.asList(app.getString(R.string.update_fail)), messages(null, Common.UPDATE));
        // success tells nothing
        assertEquals(new ArrayList<String>(), messages(AsyncTaskResult.success(), Common.LOAD));

        // with no callback the text is toasted
        ShadowToast.reset();
        // The overload without a callback toasts the text on the given context.
        AsyncTaskUtils.handleMessage(app, result(AsyncTaskResult.ERROR_NETWORK, null), Common.LOAD);
        assertEquals(app.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
        AsyncTaskUtils.handleMessage(app, AsyncTaskResult.success(), Common.LOAD);
        // The count is still 1 after the success call, so success shows no toast; the reset above
        // makes that count start from zero.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void anExpiredSignInAsksToLogInAgainOnTheScreen() {
        // A started Activity rather than the application is the context here, since an AlertDialog
        // is shown on a screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> messages = new ArrayList<>();

        AsyncTaskUtils.handleMessage(screen, result(AsyncTaskResult.ERROR_UNAUTHENTICATED_API, null), Common.LOAD,
                new AsyncTaskUtils.ErrorCallback() {
                    @Override
                    public void loadError(String message) {
                        messages.add(message);
                    }
                });

        // ShadowAlertDialog records the last dialog created, which is the re-login prompt checked
        // below.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_login_by_lose_efficacy), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.logout_tips), shadowOf(dialog).getTitle().toString());
        // the text goes to the dialog only, not to the callback
        assertEquals(new ArrayList<String>(), messages);
    }

    @Test
    public void tapsWithinASecondOfTheLastTakenTapAreIgnored() {
        final AtomicInteger taken = new AtomicInteger();
        View save = new View(app);
        save.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                taken.incrementAndGet();
            }
        });

        // Timeline on the simulated clock: taken at 0 ms, ignored at 600 ms, taken at 1000 ms (a
        // second after the first taken tap), ignored at 1999 ms (999 ms after the second).
        save.performClick();
        assertEquals(1, taken.get());
        // The test relies on the guard reading the clock that idleFor advances; no real time
        // passes.
        idle(600);
        save.performClick();
        assertEquals(1, taken.get());
        // the ignored tap does not restart the second
        idle(400);
        save.performClick();
        assertEquals(2, taken.get());
        // 999 ms is one short of the second, the edge where the tap must still be ignored.
        idle(999);
        save.performClick();
        assertEquals(2, taken.get());
    }

    @Test
    public void theEditListHandlerPollsTillTheScreenIsMeasuredAndFocusesTheRowOnceTheKeyboardIsUp() throws Exception {
        // Counts obtainWidgetInfo calls; it returns true on the first two looks and false from the
        // third on, and the test expects polling to stop at that false.
        final AtomicInteger polls = new AtomicInteger();
        final AtomicBoolean inputStatus = new AtomicBoolean(false);
        EditListHandler.ActionControl screen = new EditListHandler.ActionControl() {
            @Override
            public boolean isInputStatus() {
                return inputStatus.get();
            }

            @Override
            public boolean obtainWidgetInfo() {
                // measured at the third look
                return polls.incrementAndGet() < 3;
            }
        };
        // Building the handler starts the polling with no further call; waitFor then lets its
        // posts run on the main looper.
        EditListHandler handler = new EditListHandler(screen);
        waitFor(new Condition() {
            public boolean met() {
                return polls.get() >= 3;
            }
        });
        // Another 400 ms of real time with the looper running; the count staying 3 shows no fourth
        // look after the screen was measured.
        runMainLooperFor(400);
        assertEquals(3, polls.get());

        // The row comes from a shown screen, so it can actually take focus.
        final EditText row = rows(1).get(0);
        row.setText("12");
        handler.setEditText(row);
        // -1 is the value meaning no row is waiting to be focused, as the handler shows again
        // after focusing.
        handler.setPosition(-1);
        // while typing already, no row is to be focused
        inputStatus.set(true);
        // While inputStatus is true the request is dropped, so the position stays -1.
        handler.sendLocationFocusMessage(2);
        assertEquals(-1, handler.getPosition());

        inputStatus.set(false);
        handler.sendLocationFocusMessage(2);
        assertEquals(2, handler.getPosition());
        // one row at a time
        handler.sendLocationFocusMessage(5);
        assertEquals(2, handler.getPosition());
        // With the keyboard reported down, the pending row stays unfocused for 300 ms of real
        // time.
        runMainLooperFor(300);
        assertFalse(row.isFocused());

        // the soft keyboard is up: the row is focused with its text selected, once
        inputStatus.set(true);
        // Turning inputStatus true lets the pending focus go through; the loop waits until the
        // handler's thread has posted it.
        waitFor(new Condition() {
            public boolean met() {
                return row.isFocused();
            }
        });
        // Selection 0 to 2 spans all of "12", the text set above.
        assertEquals(0, row.getSelectionStart());
        assertEquals(2, row.getSelectionEnd());
        // After focusing, the position is back to -1, so the same row is not focused again.
        assertEquals(-1, handler.getPosition());

        handler.clearEditTextFocus();
        assertFalse(row.isFocused());
        // 300 ms more with the looper running shows the cleared row is not refocused.
        runMainLooperFor(300);
        assertFalse(row.isFocused());
    }

    @Test
    public void editListRowsReportTheirOwnPositionOnInputAndOnFocus() {
        final List<EditText> rows = rows(2);
        final List<String> inputs = new ArrayList<>();
        final List<Integer> focused = new ArrayList<>();
        // The positions differ from the list indexes 0 and 1, so the checks show each listener
        // reports the position it was built with.
        int[] positions = {4, 7};
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addTextChangedListener(new EditListTextWatcher(positions[i]) {
                @Override
                protected void onPositionInput(String newValue, int position) {
                    inputs.add(position + ":" + newValue);
                    if (position == 4) {
                        // a row's handler filling in another row is not taken as input there
                        rows.get(1).setText("0");
                    }
                }
            });
            rows.get(i).setOnFocusChangeListener(new EditListOnFocusListener(positions[i]) {
                @Override
                protected void onPositionFocused(int position) {
                    focused.add(position);
                }
            });
        }

        rows.get(0).setText("12");
        rows.get(1).setText("3");
        assertEquals(Arrays.asList("4:12", "7:3"), inputs);

        // Each request moves focus from one row to the other; only the gains appear, giving 4, 7,
        // 4 for three requests.
        rows.get(0).requestFocus();
        rows.get(1).requestFocus();
        rows.get(0).requestFocus();
        // losing focus is not reported
        assertEquals(Arrays.asList(4, 7, 4), focused);
    }

    // ------------------------------------------------------------------------------------------

    /** Edit boxes of a list's rows, on a shown screen. */
    private List<EditText> rows(int count) {
        // Each call builds its own screen, so rows from different calls never share focus.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(screen);
        // the list holds the focus till a row takes it
        list.setFocusableInTouchMode(true);
        list.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        List<EditText> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            EditText row = new EditText(screen);
            list.addView(row);
            rows.add(row);
        }
        screen.setContentView(list);
        // Focusing the list itself means no row is focused on return, so the first requestFocus on
        // a row is a real gain.
        list.requestFocus();
        return rows;
    }

    /**
     * Runs due main-looper tasks while advancing the simulated clock by millis; no real time
     * passes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private interface Condition {
        boolean met();
    }

    /** Runs the main looper while the handler's thread posts, until the condition holds (at most 5 s). */
    private static void waitFor(Condition condition) throws InterruptedException {
        // A real-time deadline of 5000 ms, since the handler's thread runs in real time rather
        // than on the simulated clock.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            // idle runs what has been posted so far; the 10 ms sleep gives the other thread time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with "timed out" when the condition still does not hold after the deadline.
        assertTrue("timed out", condition.met());
    }

    /**
     * Lets real time pass with the looper running, so anything the handler's thread posts in that
     * span is run; used to show something does not happen.
     */
    private static void runMainLooperFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
