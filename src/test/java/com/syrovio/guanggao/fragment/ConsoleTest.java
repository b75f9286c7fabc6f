/*
 * Exercises the console fragment inside MainActivity against the test server. Each test signs in a
 * fresh phone number and binds machines through the bind screen. It then reads the header and the
 * play-list rows as joined texts and checks toasts, server data and files on external storage.
 * Rows are read by scrolling the RecyclerView and taking a view holder's texts, so a row not yet
 * laid out reads as empty and the polling helpers retry. Private fragment fields are read by
 * reflection to check the unread badge and that only one poll is scheduled.
 */
package com.syrovio.guanggao.fragment;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TabHost;

import com.blankj.utilcode.util.SPUtils;
import com.syrovio.guanggao.Host;
import com.syrovio.guanggao.activity.LocalDetailsActivity;
import com.syrovio.guanggao.activity.LoginTest;
import com.syrovio.guanggao.activity.MainActivity;
import com.syrovio.guanggao.activity.NewsActivity;
import com.syrovio.guanggao.activity.ScanActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J6-J12: the 播控台 tab: machines, the play list and its actions, quick templates sent to the machine, opening a template. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
    @Rule
    public final Host host = new Host();

    /** The app has shown this toast since the last check (other screens left by earlier tests may toast too). */
    private boolean told(String text) {
        // Resetting the shadow toasts after each check means the next check sees only newer
        // toasts, so a repeated message such as 广告机离线 must really be toasted again.
        boolean seen = host.waitFor(() -> host.toasted(text), 5000);
        ShadowToast.reset();
        return seen;
    }

    private String uid() {
        return SPUtils.getInstance().getString("Uid");
    }

    /** Binds the machine on the app's bind screen, as after scanning its code, and comes back to the console. */
    private void bind(String posterId) throws Exception {
        // Starts the bind screen directly with the poster id as an extra, skipping the scan; no
        // name is typed, so the header then shows the id.
        host.start("BindPosterActivity", "poster_id=" + posterId);
        host.tap("btnBind");
        assertTrue(host.waitFor(() -> Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains("绑定成功！"), 5000));
        host.press("确定");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
    }

    private void unbind(String posterId) throws Exception {
        // Unbinds through the server's cmdPoster delete command with the signed-in uid, without
        // going through any screen.
        Host.api("/api/poster/cmdPoster?active=delete&poster_id=" + posterId + "&uid=" + uid());
    }

    private String header() {
        return Host.texts(host.view("viewPoster"));
    }

    private RecyclerView list() {
        return (RecyclerView) host.view("mRecyclerView");
    }

    /** The texts of row N of the play list. */
    private String row(int n) {
        // Scrolling first makes the adapter lay out row n, and the short settle lets that layout
        // pass run before the holder is looked up.
        list().scrollToPosition(n);
        host.settle(50);
        RecyclerView.ViewHolder h = list().findViewHolderForAdapterPosition(n);
        // A row that is still not laid out reads as an empty string, which makes shows and waitFor
        // retry.
        return h == null ? "" : Host.texts(h.itemView);
    }

    private boolean shows(int n, String text) {
        return host.waitFor(() -> row(n).contains(text), 8000);
    }

    private BroadcastingConsoleNewFragment console() {
        // Searches the top activity's support fragments, so this works only while that activity
        // holds the console; otherwise it throws.
        for (Object f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments())
            if (f instanceof BroadcastingConsoleNewFragment) return (BroadcastingConsoleNewFragment) f;
        throw new IllegalStateException("no console");
    }

    @Test
    public void bindsMachinesAndPicksOne() throws Exception {
        LoginTest.signIn(host, "13100131401");
        assertTrue(told("暂未绑定任何海报机~"));
        bind("P4000002");
        // A header reads as id | state, and the machine bound last becomes the current one,
        // whether offline or online.
        assertTrue(host.waitFor(() -> header().equals("P4000002 | 离线"), 5000));
        bind("P4000001");
        assertTrue(host.waitFor(() -> header().equals("P4000001 | 在线"), 5000));
        host.tap("viewPoster");
        // Index 1 of the picker is P4000002 here; both tv_finish and tv_sure are checked to apply
        // the choice.
        host.wheel("options1", 1);
        host.tap("tv_finish");
        assertTrue(host.waitFor(() -> header().equals("P4000002 | 离线"), 5000));
        host.tap("viewPoster");
        host.wheel("options1", 0);
        host.tap("tv_sure");
        assertTrue(host.waitFor(() -> header().equals("P4000001 | 在线"), 5000));
        host.tap("viewPoster");
        host.tap("tv_add");
        assertTrue(host.waitFor(() -> host.top() instanceof ScanActivity, 5000));
    }

    @Test
    public void playListShowsRowStatesAndRefreshes() throws Exception {
        LoginTest.signIn(host, "13100131402");
        bind("P4000003");
        // A row joins the item's texts with a vertical bar: the name, the minus button, the play
        // time, the plus button, then the state. Rows 0 to 5 each show a different upload or
        // review state, and the last row shows none.
        assertTrue(shows(0, "传输中模板 | - | 10 | + | 传输中.."));
        assertTrue(row(1).endsWith("传输中失败，点击重试"));
        assertTrue(row(2).endsWith("传输失败"));
        assertTrue(row(3).endsWith("审核中.."));
        assertTrue(row(4).endsWith("审核未通过"));
        assertEquals("正常模板 | - | 10 | +", row(5));
        assertTrue(header().endsWith("在线"));
        String sort = Host.api("/api/poster/getSort?poster_id=P4000003&uid=" + uid());
        // Cuts the unread count from the num field of getSort by regex; it must equal the number
        // held by the fragment's private QBadgeView.
        int unread = Integer.parseInt(sort.replaceAll(".*\"num\":(\\d+).*", "$1"));
        java.lang.reflect.Field badge = BroadcastingConsoleNewFragment.class.getDeclaredField("badge"), number = q.rorbin.badgeview.QBadgeView.class.getDeclaredField("number");
        badge.setAccessible(true);
        number.setAccessible(true);
        assertTrue(unread > 0);
        assertEquals(unread, number.getInt(badge.get(console())));

        // on resume, before the first poll 3 s later
        host.tap("imageNews");
        assertTrue(host.waitFor(() -> host.top() instanceof NewsActivity, 5000));
        // Adds a template on the server while the console is covered. Finishing the news screen
        // resumes the console, which must show the new row within 2 s, before its first poll.
        Host.api("/api/poster/appMould?filename=resumed&uploading=0&poster_id=P4000003&uid=" + uid());
        host.top().finish();
        assertTrue(host.waitFor(() -> row(6).contains("resumed"), 2000));
        // by the poll, every 5 s
        Host.api("/api/poster/appMould?filename=polled&uploading=0&poster_id=P4000003&uid=" + uid());
        // The 8 s wait in shows spans at least one 5 s poll.
        assertTrue(shows(7, "polled"));
        // by pulling the list down, well before the next poll
        Host.api("/api/poster/appMould?filename=pulled&uploading=0&poster_id=P4000003&uid=" + uid());
        list().scrollToPosition(0);
        host.settle(50);
        // Pull-to-refresh must load the new row within 2.5 s, ahead of the next poll, and must
        // stop the spinner afterwards.
        host.pull("mRefreshLayout");
        assertTrue(host.waitFor(() -> row(8).contains("pulled"), 2500));
        assertTrue(!((SwipeRefreshLayout) host.view("mRefreshLayout")).isRefreshing());
    }

    @Test
    public void dragReordersThePlayList() throws Exception {
        LoginTest.signIn(host, "13100131403");
        bind("P4000004");
        assertTrue(shows(0, "甲"));
        // Dragging row 0 onto row 1 swaps 甲 and 乙 on screen and sends the new order; the server
        // must then list 乙, 甲, 丙 in that order.
        host.drag("mRecyclerView", 0, 1);
        assertTrue(told("排序成功"));
        assertTrue(row(0).startsWith("乙") && row(1).startsWith("甲"));
        String sort = Host.api("/api/poster/getSort?poster_id=P4000004&uid=" + uid());
        assertTrue(sort.indexOf("乙") < sort.indexOf("甲") && sort.indexOf("甲") < sort.indexOf("丙"));
    }

    @Test
    public void swipeMenuPutsATemplateOffAndOn() throws Exception {
        LoginTest.signIn(host, "13100131404");
        bind("P4000006");
        assertTrue(shows(0, "离线海报"));
        // Opens the swipe-menu action on row 0; on the offline machine, both editing and adding
        // are refused with the same toast.
        host.menu("mRecyclerView", 0);
        assertTrue(told("广告机离线"));
        host.tapText("+ 添加播放内容");
        assertTrue(told("广告机离线"));

        // Binding a second machine makes it current, so the rows checked below belong to P4000005.
        bind("P4000005");
        assertTrue(shows(1, "店内海报"));
        host.menu("mRecyclerView", 0);
        assertTrue(told("后台模板不能编辑！"));
        host.menu("mRecyclerView", 1);
        assertTrue(told("已下架"));
        // Within the 店内海报 entry of the server's list, before its closing brace, under must be 1.
        assertTrue(Host.api("/api/poster/getSort?poster_id=P4000005&uid=" + uid()).matches(".*\"filename\":\"店内海报\"[^}]*\"under\":1.*"));
        host.menu("mRecyclerView", 1);
        assertTrue(told("已上架"));
    }

    @Test
    public void playTimeChangesByButtonsAndPicker() throws Exception {
        LoginTest.signIn(host, "13100131405");
        bind("P4000007");
        assertTrue(shows(0, "短片 | - | 1 | +"));
        // At a play time of 1 the minus button is refused, so 1 is the lowest value.
        host.tap("btnReduce");
        assertTrue(told("不能再少了！"));
        host.tap("btnAdd");
        assertTrue(told("修改成功") && row(0).equals("短片 | - | 2 | +"));
        host.tap("btnReduce");
        assertTrue(host.waitFor(() -> row(0).equals("短片 | - | 1 | +"), 5000));
        host.tap("viewSetTime");
        host.wheel("options1", 2);
        host.wheel("options2", 29);
        host.tap("btnSubmit");
        assertTrue(host.waitFor(() -> row(0).equals("短片 | - | 150 | +"), 5000));
        // Row 1 is a background template, so its plus button is refused and nothing changes.
        list().findViewHolderForAdapterPosition(1).itemView.findViewById(com.syrovio.guanggao.R.id.btnAdd).performClick();
        assertTrue(told("后台模板不能更改！"));
    }

    /** Makes a template (card: image or video) from the stock zip and a picked file; gives its folder name once the list shows it. */
    private String quick(String card, File media) throws Exception {
        assertTrue(host.waitFor(() -> list().getAdapter().getItemCount() > 1, 5000));
        host.tapText("+ 添加播放内容");
        host.tap(card);
        // The card unpacks the stock template into guangaoji/<fileName>; once index.html appears,
        // the folder is ready for the picked media.
        assertTrue(host.waitFor(() -> new File(Environment.getExternalStorageDirectory(), "guangaoji/" + console().getFileName() + "/index.html").exists(), 10000));
        host.settle(300);
        Host.videoFrames();
        host.pick(media);
        String name = console().getFileName();
        // The folder name is read after the pick, and the list must show it once the new template
        // has been added.
        assertTrue(host.waitFor(() -> Host.texts(list()).contains(name), 15000));
        return name;
    }

    private File photo() throws Exception {
        File f = File.createTempFile("photo", ".png");
        Files.copy(new File("src/main/res/mipmap-xhdpi/ic_launcher.png").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    @Test
    public void quickImageTemplateIsSentToTheMachine() throws Exception {
        LoginTest.signIn(host, "13100131406");
        bind(Host.MACHINE);
        try {
            File photo = photo();
            String name = quick("cardViewPhone", photo);
            // Host.poster records the files the machine receives, and the newest must be this
            // template's zip.
            assertTrue(host.waitFor(() -> Host.poster.lastReceived() != null && Host.poster.lastReceived().getName().equals(name + ".zip"), 5000));
            File zip = Host.poster.lastReceived();
            File dir = new File(Environment.getExternalStorageDirectory(), "guangaoji/" + name);
            try (ZipFile z = new ZipFile(zip)) {
                // These three entries of the sent zip must match the local folder byte for byte,
                // and rainbow.png must be the picked photo.
                for (String entry : new String[]{"index.html", "conf.json", "rainbow.png"})
                    assertArrayEquals(Files.readAllBytes(new File(dir, entry).toPath()), z.getInputStream(z.getEntry(entry)).readAllBytes());
            }
            assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(dir, "rainbow.png").toPath()));
            String sort = Host.api("/api/poster/getSort?poster_id=" + Host.MACHINE + "&uid=" + uid());
            // Cuts this template's cover URL from getSort and keeps only the path after the host;
            // that path must be under the upload folder and must serve content.
            String cover = sort.replaceAll(".*\"filename\":\"" + name + "\",\"cover\":\"http://[^/]+([^\"]+)\".*", "$1");
            assertTrue(cover.startsWith("/tmp/uploads/mould/"));
            assertTrue(Host.api(cover).length() > 0);
        } finally {
            // Unbinding in finally leaves Host.MACHINE unbound whatever the test's outcome.
            unbind(Host.MACHINE);
        }
    }

    @Test
    public void addDialogsLibraryCardOpensTheLibraryTab() throws Exception {
        LoginTest.signIn(host, "13100131409");
        bind("P4000010");
        assertTrue(host.waitFor(() -> list().getAdapter().getItemCount() > 1, 5000));
        host.tapText("+ 添加播放内容");
        host.tap("cardViewAnimation");
        // The library card switches MainActivity's tab host to its second tab and closes the add
        // dialog.
        assertTrue(host.waitFor(() -> ((TabHost) host.view("tabHost")).getCurrentTab() == 1, 5000));
        assertTrue(Host.dialog() == null);
    }

    @Test
    public void quickVideoTemplateGoesThroughTheCloudWhenTheMachineIsNotOnTheLan() throws Exception {
        LoginTest.signIn(host, "13100131407");
        bind("P4000008");
        String name = quick("cardViewPhoneV", new File("examples/clip.mp4"));
        // Uploaded zips are filed under a folder named by the current month in yyyyMM form, so the
        // path is built the same way here.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        assertTrue(host.waitFor(() -> {
            try {
                return Host.api("/api/poster/getSort?poster_id=P4000008&uid=" + uid()).contains("\"filename\":\"" + name + "\"")
                        && Host.api("/tmp/uploads/mould/" + month + "/" + name + ".zip").length() > 0;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // P4000008 is not the machine Host.poster serves, so no zip with this name may reach it
        // directly.
        assertTrue(Host.poster.received().stream().noneMatch(f -> f.getName().equals(name + ".zip")));
    }

    @Test
    public void opensATemplateOfTheMachine() throws Exception {
        LoginTest.signIn(host, "13100131408");
        bind("P4000009");
        // Adds a copy of template mid 2 to the machine's list on the server; it becomes row 1,
        // after the background template at row 0.
        Host.api("/api/poster/appMould?filename=mid2copy&mid=2&direction=1&uploading=0&poster_id=P4000009&uid=" + uid());
        assertTrue(shows(1, "mid2copy"));
        host.tapRow("mRecyclerView", 0);
        assertTrue(told("后台模板不能编辑！"));
        host.tapRow("mRecyclerView", 1);
        assertTrue(host.waitFor(() -> host.top() instanceof LocalDetailsActivity, 10000));
        LocalDetailsActivity details = (LocalDetailsActivity) host.top();
        assertEquals("mid2copy", details.getFilename());
        assertEquals("P4000009", details.getPosterId());
        // Opening must leave the template unpacked under guangaoji/mid2copy with no zip left
        // beside it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "guangaoji/mid2copy/conf.json").exists());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "guangaoji/mid2copy.zip").exists());
    }

    @Test
    public void rowsUnderReviewKeepTheirTimeButtonsOff() throws Exception {
        LoginTest.signIn(host, "15117000001");
        bind("P9170001");
        assertTrue(shows(0, "审核中.."));
        android.view.View item = list().findViewHolderForAdapterPosition(0).itemView;
        assertTrue(!item.findViewById(com.syrovio.guanggao.R.id.btnAdd).isEnabled() && !item.findViewById(com.syrovio.guanggao.R.id.btnReduce).isEnabled());
    }

    @Test
    public void machineListReloadsKeepOnePoll() throws Exception {
        LoginTest.signIn(host, "15117000002");
        // the console reloads its machines while the bind screen covers it
        host.start("BindPosterActivity", "poster_id=P9170003");
        host.tap("btnBind");
        assertTrue(host.waitFor(() -> Host.dialog() != null, 5000));
        host.settle(1000);
        host.press("确定");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity && header().startsWith("P9170003"), 5000));
        bind("P9170002");
        assertTrue(host.waitFor(() -> header().startsWith("P9170002"), 5000));
        // Gives a second reload, after binding P9170002, time to schedule any extra poll.
        host.settle(1500);
        java.lang.reflect.Field scheduled = BroadcastingConsoleNewFragment.class.getDeclaredField("scheduled");
        scheduled.setAccessible(true);
        // Reads the fragment's private executor; exactly one queued task means each reload
        // replaced the poll instead of adding another.
        assertEquals(1, ((java.util.concurrent.ScheduledThreadPoolExecutor) scheduled.get(console())).getQueue().size());
    }
}
