/*
 * Tests sending a template folder from the machine list. A machine that answers on the LAN
 * receives it directly. A machine of the wrong orientation is refused. A machine off the LAN gets
 * it through a cloud upload, and failures during that upload are reported. openList binds machines
 * through the server API and writes a folder holding an index.html on external storage. It then
 * starts the list screen with the folder's path and name and direction 1 as extras.
 */
package com.syrovio.guanggao.activity;

import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;
import com.syrovio.guanggao.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J45: the device list sends a local folder to a bound machine, over the LAN when the machine answers, else through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    @Rule
    public final Host host = new Host();

    /** Logs in, binds the machines, and opens the list for a vertical (1) folder; gives the folder's name. */
    private String openList(String phone, String... machines) throws Exception {
        LoginTest.signIn(host, phone);
        // Each bind must be answered with status 1, or the machine would be missing from the list.
        for (String m : machines)
            assertTrue(Host.api("/api/poster/addone?is_add=1&poster_id=" + m + "&uid=" + SPUtils.getInstance().getString("Uid")).contains("\"status\":1"));
        // The current time plus the uid makes the folder name, and so the zip name, new for each
        // run.
        String name = System.currentTimeMillis() + SPUtils.getInstance().getString("Uid");
        File dir = new File(Environment.getExternalStorageDirectory(), "guangaoji/" + name);
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), "<html></html>".getBytes());
        // The int: prefix makes direction an int extra rather than a string.
        host.start("MyPosterMachineListActivity", "filepath=" + dir, "fileName=" + name, "direction=int:1");
        String last = machines[machines.length - 1];
        // The last machine's id on screen shows that the list has loaded every bound machine.
        assertTrue(host.waitFor(() -> Host.texts(host.top().getWindow().getDecorView()).contains(last), 5000));
        return name;
    }

    @Test
    public void sendsTheFolderToTheMachineOnTheLan() throws Exception {
        String name = openList("13100131045", Host.MACHINE);
        try {
            host.row("mRecyclerView", 0);
            // The machine receives the folder zipped under the folder's name. The zip must contain
            // the folder's index.html.
            assertTrue(host.waitFor(() -> Host.poster.lastReceived() != null && Host.poster.lastReceived().getName().equals(name + ".zip"), 10000));
            try (ZipFile zip = new ZipFile(Host.poster.lastReceived())) {
                assertNotNull(zip.getEntry("index.html"));
            }
        } finally {
            // Runs whether or not the checks pass, so the shared machine ends up unbound for later
            // tests.
            Host.api("/api/poster/cmdPoster?active=delete&poster_id=" + Host.MACHINE + "&uid=" + SPUtils.getInstance().getString("Uid"));
        }
    }

    @Test
    public void aTurnedMachineIsRefusedAndOneOffTheLanGetsItThroughTheCloud() throws Exception {
        String name = openList("13100131046", "P8000001", "P8000002");
        host.row("mRecyclerView", 0);
        host.settle(300);
        // The first machine is refused at once with the orientation-mismatch toast, and nothing is
        // sent.
        assertEquals("横竖屏不匹配", Host.toast());
        host.row("mRecyclerView", 1);
        // The second machine is reached through the cloud. The zip then lies in the server's
        // upload folder for the current month, named yyyyMM, and the LAN machine never receives
        // it.
        assertTrue(host.waitFor(() -> "成功".equals(Host.toast()), 10000));
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        assertTrue(Host.api("/tmp/uploads/mould/" + month + "/" + name + ".zip").length() > 0);
        assertTrue(Host.poster.received().stream().noneMatch(f -> f.getName().equals(name + ".zip")));
    }

    @Test
    public void aFailedCloudUploadOrSaveIsToldAndLeavesNoDialog() throws Exception {
        String name = openList("15119000007", "P9190001");
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        host.row("mRecyclerView", 0);
        // The progress dialog shows that the upload has started. Breaking the server now makes the
        // upload fail with 上传失败.
        assertTrue(host.waitFor(() -> Host.dialog() instanceof android.app.ProgressDialog, 10000));
        System.setProperty("guanggao.server", "http://127.0.0.1:9");
        assertTrue(host.waitFor(() -> "上传失败".equals(Host.toast()), 10000));
        System.setProperty("guanggao.server", Host.SERVER);
        host.row("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> Host.dialog() instanceof android.app.ProgressDialog, 10000));
        // Polls for up to 10 seconds until the zip can be downloaded, meaning the upload has
        // finished. Only then is the server broken, so that the step after the upload fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            try (java.io.InputStream in = new java.net.URL(Host.SERVER + "/tmp/uploads/mould/" + month + "/" + name + ".zip").openStream()) {
                break;
            } catch (java.io.IOException e) {
                // not uploaded yet
            }
        }
        System.setProperty("guanggao.server", "http://127.0.0.1:9");
        // The later failure shows 网络异常, and no progress dialog may be left open.
        assertTrue(host.waitFor(() -> "网络异常".equals(Host.toast()), 10000));
        assertEquals(null, Host.dialog());
    }
}
