/*
 * Sends push notifications through Host.push and checks where the app goes for each code. The
 * three tab codes switch MainActivity's tab, an unknown code changes nothing, app_msg opens the
 * messages screen, and web opens the shared web screen with the pushed URL and title.
 */
package com.syrovio.guanggao.activity;

import android.widget.TabHost;
import android.widget.TextView;

import com.syrovio.guanggao.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J44: an opened push notification reaches MainActivity through the app's push receiver, which acts on its code. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Rule
    public final Host host = new Host();

    private int tab() {
        return ((TabHost) host.view("tabHost")).getCurrentTab();
    }

    @Test
    public void eachCodeOpensItsPlaceAndAnUnknownOneNothing() throws Exception {
        LoginTest.signIn(host, "13100131044");
        // Tab 1 is 动画库, 0 is 播控台 and 2 is 我的, as LoginTest checks.
        host.push("app_find", "", "");
        assertTrue(host.waitFor(() -> tab() == 1, 3000));
        host.push("app_i", "", "");
        assertTrue(host.waitFor(() -> tab() == 0, 3000));
        host.push("app_my", "", "");
        assertTrue(host.waitFor(() -> tab() == 2, 3000));
        host.push("app_none", "", "");
        // There is nothing to wait for here, so the test settles, then checks that the screen and
        // tab 2 are unchanged.
        host.settle(500);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(2, tab());

        host.push("app_msg", "", "");
        assertTrue(host.waitFor(() -> host.top() instanceof NewsActivity, 3000));
        host.push("web", "http://127.0.0.1/page.html", "活动");
        assertTrue(host.waitFor(() -> host.top() instanceof CurrencyWebviewActivity, 3000));
        assertEquals("活动", ((TextView) host.view("titleText")).getText().toString());
        assertEquals("http://127.0.0.1/page.html", shadowOf((android.webkit.WebView) host.view("mWebView")).getLastLoadedUrl());
    }
}
