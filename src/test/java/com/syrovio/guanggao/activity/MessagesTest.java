/*
 * Tests the message screens reached from the console's bell. Reading a notification lowers the
 * bell's unread count. A message that carries a template downloads and saves it, then opens it as
 * a local template. Tests log in through PosterMachineTest.login, which takes a machine id or
 * null. The count comes by reflection from the console fragment's badge field.
 */
package com.syrovio.guanggao.activity;

import android.os.Environment;

import com.syrovio.guanggao.Host;
import com.syrovio.guanggao.base.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J20, J21: read the messages from the console's bell; import a template that a message brings. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public final Host host = new Host();

    /** The unread count on the console's bell. */
    private int badge() {
        // The console fragment is found by its tag 播控台. The count is the number field of its badge
        // object.
        Object console = ((MainActivity) host.top()).getSupportFragmentManager().findFragmentByTag("播控台");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(console, "badge"), "number");
    }

    private boolean listShows(String text) {
        return Host.texts(host.view("mRecyclerView")).contains(text);
    }

    /** The bell → the message kinds → the kind in that row. */
    private void open(int row, String title) {
        // The bell opens the list of message kinds. Once the expected kind shows, the given row
        // opens MessageActivity.
        host.tap("imageNews");
        assertTrue(host.waitFor(() -> host.top() instanceof NewsActivity && listShows(title), 5000));
        host.row("mRecyclerView", row);
        assertTrue(host.waitFor(() -> host.top() instanceof MessageActivity, 5000));
    }

    @Test
    public void readingMessagesLowersTheBellCount() throws Exception {
        PosterMachineTest.login(host, "13400134001", "P5000009");
        // The account starts with 3 unread. After the notice list has been read, two presses of
        // back return to MainActivity, where the count should be 2.
        assertTrue(host.waitFor(() -> badge() == 3, 5000));
        open(0, "通知");
        assertTrue(host.waitFor(() -> listShows("欢迎使用海报机"), 5000));
        host.top().onBackPressed();
        host.settle(300);
        host.top().onBackPressed();
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && badge() == 2, 5000));
    }

    @Test
    public void aMessageTemplateIsImportedAndOpened() throws Exception {
        PosterMachineTest.login(host, "13400134002", null);
        // Row 2 of the kinds holds the message with a template. Tapping that message downloads and
        // saves the template, then opens the local details screen.
        open(2, "潮牌海报机");
        assertTrue(host.waitFor(() -> listShows("中秋团圆"), 5000));
        host.row("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> host.top() instanceof LocalDetailsActivity, 10000));
        // toasted checks whether a text appeared as any toast so far, not only the last one, so
        // both steps' toasts can be checked.
        assertTrue(host.toasted("下载成功") && host.toasted("保存成功"));
        assertEquals(1, MyApplication.Companion.getInstance().is_local());
        // The template is unpacked into a folder named by the intent's fileName, containing its
        // index.html, and the downloaded zip is removed.
        File dir = new File(Environment.getExternalStorageDirectory(), "guangaoji/" + host.top().getIntent().getStringExtra("fileName"));
        assertTrue(new File(dir, "index.html").isFile());
        assertFalse(new File(dir.getPath() + ".zip").exists());
    }
}
