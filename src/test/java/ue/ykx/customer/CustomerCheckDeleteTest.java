/*
 * Logs in, takes a patrol photo and syncs it so the server holds an inspection image, then deletes
 * that check from the customer check list. It confirms that the list and the server's
 * inspection_image content are both empty. A second sync from the patrol photo screen must then
 * neither restore the check locally nor upload it again. Most steps poll with RootApp.await
 * because the requests finish later.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ue.core.bas.vo.InspectionImageVo;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.customercheck.CustomerCheckListActivity;

/** The customer check's swipe 删除 takes the record off the list and off the server, for good. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCheckDeleteTest {

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void aDeletedCheckLeavesTheListAndTheServerAndStaysGoneAfterASync() throws Exception {
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);
        Activity photos = RootApp.takePatrolPhoto();
        photos.findViewById(R.id.tv_sync).performClick();
        // The server content reads as the empty JSON array until the upload lands.
        assertTrue(RootApp.await(() -> !"[]".equals(RootApp.contentOnServer("inspection_image"))));

        shell.findViewById(R.id.tv_other).performClick();
        assertTrue(RootApp.await(() -> shell.findViewById(R.id.layout_customer_check) != null));
        // Opened from the other tab, which must be shown for its customer check entry to exist.
        Activity checks = RootApp.openFrom(shell, R.id.layout_customer_check, CustomerCheckListActivity.class);
        ListView list = RootApp.list(checks, R.id.lv_customer_check);
        assertTrue(RootApp.await(() -> RootApp.texts(list).contains("幸福超市")));
        // swipe the row, tap 删除 and confirm
        ViewGroup row = (ViewGroup) list.getAdapter().getView(RootApp.itemRow(list, InspectionImageVo.class, vo -> true), null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // Confirms the dialog opened by the row's 删除 button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // itemRow gives a negative index once no row holds an InspectionImageVo.
        assertTrue(RootApp.await(() -> RootApp.itemRow(list, InspectionImageVo.class, vo -> true) < 0));
        assertTrue(RootApp.await(() -> "[]".equals(RootApp.contentOnServer("inspection_image"))));

        // the patrol list's 同步 (then its list reloads) brings it back neither to the phone nor to the server
        ListView patrols = RootApp.list(photos, R.id.lv_patrol_photograph);
        // The photo is still listed here before this screen's sync.
        assertTrue(RootApp.itemRow(patrols, InspectionImageVo.class, vo -> true) >= 0);
        photos.findViewById(R.id.tv_sync).performClick();
        assertTrue(RootApp.await(() -> RootApp.itemRow(patrols, InspectionImageVo.class, vo -> true) < 0));
        // Waits for background tasks so that the final server read cannot come before a late
        // upload.
        RootApp.awaitTasksDone();
        assertEquals("[]", RootApp.contentOnServer("inspection_image"));
    }
}
