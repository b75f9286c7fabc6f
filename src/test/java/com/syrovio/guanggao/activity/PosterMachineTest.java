/*
 * Drives the poster-machine screens end to end under Robolectric through the Host rule. Each test
 * signs in a phone number that no other test here uses, and some first bind a machine through the
 * server API. The test then goes from the console's settings popup into the machine details and
 * checks dialogs, toasts, the activity on top and the console header. The static text and login
 * helpers are shared with other tests in this package. dialogSays and confirm read the texts of
 * whatever dialog is open through Host.
 */
package com.syrovio.guanggao.activity;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.syrovio.guanggao.Host;
import com.syrovio.guanggao.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J13 to J19: bind a poster machine by its QR code, see its details, rename, turn, reboot, clear and unbind it. */
@RunWith(RobolectricTestRunner.class)
public class PosterMachineTest {
    @Rule
    public final Host host = new Host();

    /**
     * Reads a TextView's text by the view's id name through Host; it is static so that login and
     * other tests can poll the console header with it.
     */
    static String text(Host host, String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private String text(String id) {
        return text(host, id);
    }

    /** Logs a new user in by SMS; with a machine id, the user has bound that machine beforehand and the console shows it. */
    static void login(Host host, String phone, String machine) throws Exception {
        if (machine != null) {
            Host.api("/api/login/regsms?userName=" + phone);
            // Reduces the login response by regex to the digits of its uid field; the uid is
            // needed for the bind call below.
            String uid = Host.api("/api/login/sms?userName=" + phone + "&code=" + Host.smsCode(phone)).replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
            // Binds through the server before the app signs in, so the console finds the machine
            // in its first machine list; a status of 1 means the bind succeeded.
            assertTrue(Host.api("/api/poster/addone?is_add=1&uid=" + uid + "&poster_id=" + machine).contains("\"status\":1"));
        }
        LoginTest.signIn(host, phone);
        // No name was given when binding, so the console is expected to show the machine id as its
        // name.
        if (machine != null) assertTrue(host.waitFor(() -> machine.equals(text(host, "posterName")), 5000));
    }

    /** The console's settings popup → "my poster machine": the details of the current machine. */
    private void details(String machine) {
        host.tap("imageSet");
        host.tap("viewPosterMachine");
        // Waits for the details activity to be on top and to show this machine's id, so the server
        // read is done before the test goes on.
        assertTrue(host.waitFor(() -> host.top() instanceof MyPosterMachineActivity && machine.equals(text("textPosterId")), 5000));
    }

    private boolean dialogSays(String text) {
        // Gives false while no dialog is open, so it can be polled before the dialog appears.
        return Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains(text);
    }

    /** Confirms the dialog that asks the question; the server's answer comes back as a toast. */
    private void confirm(String question, String toast) {
        assertTrue(dialogSays(question));
        // Presses the dialog button labelled 确定; the server's answer then arrives as the expected
        // toast.
        host.press("确定");
        assertTrue(host.waitFor(() -> host.toasted(toast), 5000));
    }

    @Test
    public void scanBindsTheMachineAndTheConsoleShowsIt() throws Exception {
        login(host, "13500135001", null);
        // Sets the code the scan is to read when the scan screen opens.
        Host.camera("P5000001");
        host.tap("imageSet");
        host.tap("viewScan");
        assertTrue(host.waitFor(() -> host.top() instanceof BindPosterActivity, 5000));
        assertEquals("P5000001", text("textPosterId"));
        host.type("editPosterName", "门店一号");
        host.tap("btnBind");
        assertTrue(host.waitFor(() -> dialogSays("绑定成功！"), 5000));
        host.press("确定");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && "门店一号".equals(text("posterName")), 5000));
    }

    @Test
    public void aPictureWithoutCodeFailsTheScan() throws Exception {
        login(host, "13500135002", null);
        // With an empty code the scan finds nothing, so it should toast a failure and keep the
        // scan screen on top.
        Host.camera("");
        host.tap("imageSet");
        host.tap("viewScan");
        assertTrue(host.waitFor(() -> host.toasted("扫描失败！"), 5000));
        assertTrue(host.top() instanceof ScanActivity);
    }

    @Test
    public void detailsShowOrientationAndFreeStorage() throws Exception {
        login(host, "13500135003", "P5000002");
        details("P5000002");
        assertEquals("75%", text("textPercentage"));
        assertEquals("16G", text("textCapacity"));
        // The horizontal option drawn in the base colour marks landscape as this machine's current
        // orientation.
        assertEquals(ContextCompat.getColor(host.app(), R.color.baseColor), ((TextView) host.view("textHorizontal")).getCurrentTextColor());
    }

    @Test
    public void renameShowsOnTheConsole() throws Exception {
        login(host, "13500135004", "P5000003");
        details("P5000003");
        host.tap("imageEdit");
        host.type("editContent", "大堂屏");
        host.press("确定");
        assertTrue(host.waitFor(() -> dialogSays("修改成功！"), 5000));
        host.press("确定");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && "大堂屏".equals(text("posterName")), 5000));
    }

    @Test
    public void aBlankNameIsRefusedAndTheDialogStays() throws Exception {
        login(host, "13500135005", "P5000008");
        details("P5000008");
        host.tap("imageEdit");
        host.type("editContent", "  ");
        host.press("确定");
        // A blank name sends nothing to the server, so the test waits a fixed time rather than
        // polling for an answer, then checks for the toast and the still-open rename dialog.
        host.settle(500);
        assertTrue(host.toasted("请输入内容"));
        assertTrue(dialogSays("请输入设备名称"));
    }

    @Test
    public void switchToLandscapeShowsOnTheNextRead() throws Exception {
        login(host, "13500135006", "P5000004");
        details("P5000004");
        host.tap("viewHorizontal");
        assertTrue(dialogSays("确定修改模板为横版并删除现有模板？"));
        host.press("确定");
        assertTrue(host.waitFor(() -> dialogSays("修改成功！"), 5000));
        host.press("确定");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
        details("P5000004");
        // Reopening the details reads the orientation from the server again, so the colour shows
        // the change was stored.
        assertEquals(ContextCompat.getColor(host.app(), R.color.baseColor), ((TextView) host.view("textHorizontal")).getCurrentTextColor());
    }

    @Test
    public void rebootIsSentAndTheDetailsClose() throws Exception {
        login(host, "13500135007", "P5000005");
        details("P5000005");
        host.tap("btnRebootDevice");
        confirm("确定重启该设备？", "操作成功！");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
    }

    @Test
    public void speedUpClearsTheUnusedTemplates() throws Exception {
        login(host, "13500135008", "P5000006");
        // Waits until the play list has loaded the unused template, so that its removal can be
        // seen as a change.
        assertTrue(host.waitFor(() -> Host.texts(host.view("mRecyclerView")).contains("未用模板"), 5000));
        details("P5000006");
        host.tap("btnEquipmentAcceleration");
        confirm("确定清除设备所有未使用模板？", "操作成功！");
        // Clearing templates keeps the details screen open, unlike reboot and unbind, which return
        // to the console.
        assertTrue(host.top() instanceof MyPosterMachineActivity);
        // Going back returns to the console, where the unused template should disappear while the
        // playing one stays.
        host.top().onBackPressed();
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && !Host.texts(host.view("mRecyclerView")).contains("未用模板"), 5000));
        assertTrue(Host.texts(host.view("mRecyclerView")).contains("在播模板"));
    }

    @Test
    public void unbindTakesTheMachineOffTheConsole() throws Exception {
        login(host, "13500135009", "P5000007");
        details("P5000007");
        host.tap("btnDeleteDevice");
        confirm("确定解除该设备的绑定？", "操作成功！");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && host.toasted("暂未绑定任何海报机~"), 5000));
        // Lets the console settle after the unbind before the machine picker is opened; the picker
        // must no longer offer P5000007.
        host.settle(500);
        host.tap("viewPoster");
        assertFalse(dialogSays("P5000007"));
    }
}
