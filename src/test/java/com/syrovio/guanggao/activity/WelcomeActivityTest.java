/*
 * Launches the welcome screen under Robolectric with a given location and checks what it does
 * next. With a fix it reaches the login screen and stores the server's device id and the longitude
 * in preferences. With 0,0 it shows a location failure. A refused storage permission ends in a
 * dialog. The services start once for the whole class.
 */
package com.syrovio.guanggao.activity;

import com.blankj.utilcode.util.SPUtils;
import com.syrovio.guanggao.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher checks in with the server and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @BeforeClass
    public static void services() throws Exception {
        Host.startServices();
    }

    @Test
    public void startOpensLoginAndStoresDid() {
        Host host = new Host();
        host.launch(30.27, 120.15);
        assertTrue(host.waitFor(() -> host.top() instanceof DengLuActivity, 10000));
        // A positive Did shows that the server's check-in answer was stored; 0 is the default read
        // back when nothing was stored.
        assertTrue(SPUtils.getInstance().getInt("Did", 0) > 0);
        assertEquals("120.15", SPUtils.getInstance().getString("lng"));
        assertTrue(host.view("editAccount").isShown());
    }

    @Test
    public void noFixShowsLocationFailed() {
        Host host = new Host();
        host.launch(0, 0);
        assertTrue(host.waitFor(() -> Host.dialog() != null, 5000));
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("定位失败！"));
    }

    @Test
    public void deniedStorageEndsTheStartInsteadOfAskingAgain() {
        WelcomeActivity welcome = org.robolectric.Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Feeds a denial straight into the permission callback, then runs the main looper so the
        // dialog it posts gets shown.
        welcome.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains("请同意权限申请"));
    }
}
