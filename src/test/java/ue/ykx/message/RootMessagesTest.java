/*
 * Follows the notices from the home screen: after logging in as the salesman it waits for the
 * notice line to show the enterprise notice, clicks it to open MessagesActivity, and checks that
 * the enterprise list holds no system notice. It then switches to system announcements, checks
 * that the enterprise notice is gone, and opens the first row to check its details. A backend is
 * started before and stopped after the test.
 */
package ue.ykx.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;

/**
 * The home notice line shows the enterprise's notices from the server and opens the
 * messages screen, which lists the enterprise and the system notices and opens a notice's details.
 */
@RunWith(RobolectricTestRunner.class)
public class RootMessagesTest {

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theHomeNoticeOpensTheMessagesWhichListAndOpenTheNotices() throws Exception {
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);
        View notice = shell.findViewById(R.id.home_textswitcher);
        // Polls until the notice text is shown anywhere in the shell; the message names the
        // failure.
        assertTrue("the notice line did not show the notice",
                RootApp.await(() -> RootApp.texts(shell).toString().contains("放假通知")));
        assertEquals(View.VISIBLE, notice.getVisibility());

        notice.performClick();
        Activity messages = RootApp.openStarted(MessagesActivity.class);
        // The clickable ListView is the refreshable view inside the pull-to-refresh wrapper, used
        // later for performItemClick.
        ListView list = ((PullToRefreshSwipeMenuListView) messages.findViewById(R.id.lv_message)).getRefreshableView();

        // The enterprise notices come first.
        RootApp.await(() -> RootApp.texts(messages).contains("放假通知"));
        // The wait above is not asserted; the assertions that follow fail with the visible texts
        // instead.
        List<String> texts = RootApp.texts(messages);
        assertTrue(texts.toString(), texts.contains("放假通知"));
        assertTrue(texts.toString(), texts.contains("五月一日至三日放假，四日照常送货。"));
        assertFalse(texts.toString(), texts.contains("欢迎使用移动销售系统。"));

        // Switching to system announcements replaces the list with system notices only.
        messages.findViewById(R.id.tr_system_announcement).performClick();
        RootApp.await(() -> RootApp.texts(messages).contains("[系统公告]"));
        texts = RootApp.texts(messages);
        assertTrue(texts.toString(), texts.contains("[系统公告]"));
        assertTrue(texts.toString(), texts.contains("欢迎使用移动销售系统。"));
        assertFalse(texts.toString(), texts.contains("放假通知"));

        // The first child row is the system notice, whose details show its title, content and a
        // visible type row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity details = RootApp.openStarted(MessageDetailsActivity.class);
        RootApp.await(() -> ((TextView) details.findViewById(R.id.txt_message_title)).length() > 0);
        assertEquals("系统公告", ((TextView) details.findViewById(R.id.txt_message_title)).getText().toString());
        assertEquals("欢迎使用移动销售系统。", ((TextView) details.findViewById(R.id.txt_content)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.tr_message_details_type).getVisibility());
        assertEquals("[系统公告]", ((TextView) details.findViewById(R.id.txt_message_details_type)).getText().toString());
    }
}
