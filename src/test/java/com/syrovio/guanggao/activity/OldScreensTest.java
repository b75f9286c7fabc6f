/*
 * Robolectric tests for screens that are opened directly by fragment or activity name instead of
 * through the app's navigation, checking that each one loads and works against the test server.
 * screen() gathers every text in the top window, and the polls match on that flattened text. The
 * first test binds a machine and registers a template through the API before opening the older
 * console.
 */
package com.syrovio.guanggao.activity;

import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.syrovio.guanggao.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app opens: the older console, RecommendFragment, Blank4Fragment with MWebViewActivity, TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    @Rule
    public final Host host = new Host();

    /**
     * Joins the texts of every view in the top activity's window, so a check can match text
     * anywhere on the screen.
     */
    private String screen() {
        return Host.texts(host.top().getWindow().getDecorView());
    }

    @Test
    public void theOlderConsoleListsTheMachineAndSwipesARowAway() throws Exception {
        LoginTest.signIn(host, "13100131047");
        String uid = SPUtils.getInstance().getString("Uid");
        // A machine and a template named old1 are set up on the server before the console loads
        // its list.
        assertTrue(Host.api("/api/poster/addone?is_add=1&poster_id=P8000003&uid=" + uid).contains("\"status\":1"));
        assertTrue(Host.api("/api/poster/appMould?filename=old1&poster_id=P8000003&uid=" + uid).contains("\"status\":1"));
        host.fragment("BroadcastingConsoleFragment");
        assertTrue(host.waitFor(() -> screen().contains("P8000003") && screen().contains("old1"), 5000));
        // Swiping row 0 removes it from the list and from the server's play order, as the two
        // checks below show.
        host.swipe("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> !screen().contains("old1"), 5000));
        assertFalse(Host.api("/api/poster/getSort?poster_id=P8000003&uid=" + uid).contains("old1"));
    }

    @Test
    public void theOtherOldScreensOpen() throws Exception {
        host.fragment("RecommendFragment");
        assertNotNull(host.view("mRecyclerView"));
        host.fragment("Blank4Fragment");
        // Blank4Fragment opens with a phone input dialog, which must be dismissed before button1
        // can be tapped.
        assertEquals("请输入电话", ((TextView) host.view("editContent")).getHint().toString());
        host.dialog().dismiss();
        host.tap("button1");
        assertTrue(host.waitFor(() -> host.top() instanceof MWebViewActivity, 3000));
        // The blank page is the only URL that MWebViewActivity loads here.
        assertEquals("about:blank", shadowOf((android.webkit.WebView) host.view("mWebView")).getLastLoadedUrl());
        host.start("TestActivity");
        assertTrue(host.waitFor(() -> host.top() instanceof TestActivity, 3000));
        assertEquals("测试", ((TextView) host.view("textView")).getText().toString());
    }

    @Test
    public void theOlderConsolesMachineHeaderWaitsForAMachineList() throws Exception {
        // No one is logged in, so the console's request is answered with "用户不存在".
        host.fragment("BroadcastingConsoleFragment");
        assertTrue(host.waitFor(() -> host.toasted("用户不存在"), 5000));
        host.tap("viewPoster");
        // Without a machine list, tapping the header opens nothing and the fragment's host screen
        // stays on top.
        assertTrue(host.top() instanceof Host.FragmentScreen);
    }
}
