package com.syrovio.guanggao.activity;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.TabHost;

import com.syrovio.guanggao.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28-J33: use a template, edit its page, send it to a machine, share it to WeChat or users, the 本地 sub-tab. */
@RunWith(RobolectricTestRunner.class)
public class PosterEditorTest {
    /**
     * Read once when the class loads; the expected cover and path URLs are built from it.
     */
    private static final String SERVER = System.getProperty("guanggao.server");
    @Rule
    public final Host host = new Host();

    /** A user signed up straight at the server (test set-up); gives the uid. */
    static String user(String phone) throws Exception {
        Host.api("/api/login/regsms?userName=" + phone);
        // regsms must come before sms so Host.smsCode has a code; the regex keeps only the digits
        // of "uid".
        return Host.api("/api/login/sms?userName=" + phone + "&code=" + Host.smsCode(phone)).replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
    }

    /** Logs a new user in, opens the template at this row of 精选 and uses it: the editor shows its page. */
    private PosterEditorActivity editor(String phone, int row) {
        AnimationLibraryTest.library(host, phone);
        AnimationLibraryTest.details(host, row);
        host.tap("viewUseNow");
        // Waits up to 10 seconds, because using a template downloads and unzips it before the page
        // loads; host.loaded then completes that page load.
        assertTrue(host.waitFor(() -> host.top() instanceof PosterEditorActivity && shadowOf((WebView) host.view("mWebView")).getLastLoadedUrl() != null, 10000));
        host.loaded("mWebView");
        return (PosterEditorActivity) host.top();
    }

    private static File dir(String fileName) {
        // Each template is unzipped into its own folder named after its file name.
        return new File(Environment.getExternalStorageDirectory(), "guangaoji/" + fileName);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The page's data: its conf.json without the "var data =". */
    private static String data(String fileName) throws Exception {
        String conf = read(new File(dir(fileName), "conf.json"));
        // conf.json holds "var data =" followed by the JSON, so cutting at the first '{' turns
        // "var data ={\"a\":1}" into "{\"a\":1}"; a file without '{' makes substring(-1) throw.
        return conf.substring(conf.indexOf('{'));
    }

    private static String call(String what, String json) throws Exception {
        // URLEncoder writes spaces as '+', so they are turned into "%20"; a literal '+' is already
        // encoded as "%2B" and stays distinct, so "a b" becomes "a%20b".
        return "js://webview?do=" + what + "&json=" + URLEncoder.encode(json, "UTF-8").replace("+", "%20");
    }

    /**
     * Turns the checked exception into an unchecked one so the call can be used inside waitFor
     * lambdas.
     */
    private static String apps(String uid) {
        try {
            return Host.api("/api/mould/getAppMould?uid=" + uid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String uid() {
        return com.blankj.utilcode.util.SPUtils.getInstance().getString("Uid");
    }

    /** Sends with btnSendOut, the page answering saveData(), and picks the machine at this row of the dialog. */
    private void send(int row) throws Exception {
        // Waits first so this tap is not swallowed by the double-tap guard.
        later();
        host.tap("btnSendOut");
        host.script("mWebView");
        // The machine dialog is open once its title text appears.
        assertTrue(host.waitFor(() -> Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains("请选择海报机"), 5000));
        later();
        host.touchRow("mRecyclerView", row);
        host.settle(200);
        // Answers the page's second script request, made after a machine is chosen.
        host.script("mWebView");
    }

    /** A second later: taps come slower than the app's double-tap guard. */
    private void later() {
        host.settle(1100);
    }

    @Test
    public void usingATemplateUnzipsItLoadsItsPageAndRegistersIt() {
        // Row 2 of 精选 is the "中秋团圆" template, whose files include rainbow.png.
        PosterEditorActivity e = editor("13306332001", 2);
        File dir = dir(e.getFileName());
        assertEquals("中秋团圆", AnimationLibraryTest.text(host, "titleText"));
        assertTrue(new File(dir, "index.html").exists() && new File(dir, "conf.json").exists() && new File(dir, "rainbow.png").exists());
        // The downloaded zip is deleted once it has been unzipped.
        assertFalse(new File(dir.getPath() + ".zip").exists());
        assertEquals("file://" + dir + "/index.html", shadowOf((WebView) host.view("mWebView")).getLastLoadedUrl());
        // Using a template registers it on the server under its file name, which can happen after
        // the page has loaded.
        assertTrue(host.waitFor(() -> apps(uid()).contains("\"filename\":\"" + e.getFileName() + "\""), 5000));
    }

    @Test
    public void pageCallsReplaceThePictureRewriteConfAndSave() throws Exception {
        PosterEditorActivity e = editor("13306332002", 2);
        File conf = new File(dir(e.getFileName()), "conf.json"), picture = new File("examples/poster.png");
        // In Java source this is 中秋\"特惠\\, a JSON-escaped quote and backslash that must survive
        // every rewrite.
        String edited = data(e.getFileName()).replace("中秋团圆", "中秋\\\"特惠\\\\");
        host.navigate("mWebView", call("chooseImg", data(e.getFileName())));
        host.settle(200);
        host.pick(picture);
        // bytes() returns an empty array until the file can be read, so this poll keeps waiting
        // instead of throwing.
        assertTrue(host.waitFor(() -> Arrays.equals(bytes(picture), bytes(new File(dir(e.getFileName()), "rainbow.png"))), 5000));
        host.loaded("mWebView");
        host.script("mWebView");
        // The replaced picture also becomes the template's cover, uploaded to the server's mould
        // folder.
        assertTrue(host.waitFor(() -> apps(uid()).contains("\"cover\":\"" + SERVER + "/tmp/uploads/mould/"), 5000));
        host.navigate("mWebView", call("changeJson", edited));
        // changeJson writes the page's JSON straight back behind the "var data =" prefix.
        assertEquals("var data =" + edited, read(conf));
        // conf.json is blanked so that the later save can only pass if it rewrites the file from
        // the page's answer.
        Files.write(conf.toPath(), "var data ={}".getBytes());
        host.tap("titleRight");
        host.script("mWebView");
        assertEquals("保存成功", Host.toast());
        assertEquals("var data =" + edited, read(conf));
        conf.delete();
        host.tap("titleRight");
        // With conf.json gone, saving refuses with "文件不存在".
        assertEquals("文件不存在", Host.toast());
    }

    /**
     * Returns an empty array rather than throwing when the file is missing or unreadable, which
     * lets callers poll for a file that is not written yet.
     */
    private static byte[] bytes(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    @Test
    public void anEditedPosterGoesToTheMachineOverTheLan() throws Exception {
        String uid = user("13306332003");
        // The machine is bound through the API, and the finally block below unbinds it whatever
        // happens.
        assertTrue(Host.api("/api/poster/addone?is_add=1&poster_id=" + Host.MACHINE + "&uid=" + uid).contains("\"status\":1"));
        try {
            PosterEditorActivity e = editor("13306332003", 3);
            // The chosen video is a small temp file, so the received zip can be checked byte for
            // byte.
            File clip = File.createTempFile("clip", ".mp4");
            Files.write(clip.toPath(), "a new clip".getBytes());
            String edited = data(e.getFileName()).replace("双十一视频", "双十一大促");
            host.navigate("mWebView", call("chooseVideo", edited));
            host.settle(200);
            host.pick(clip);
            host.navigate("mWebView", call("changeJson", edited));
            send(0);
            assertTrue(host.waitFor(() -> host.top() instanceof MainActivity
                    && Host.texts(host.top().getWindow().getDecorView()).contains(e.getFileName()), 15000));
            assertEquals("播控台", ((TabHost) host.view("tabHost")).getCurrentTabTag());
            File zip = Host.poster.lastReceived();
            // The zip the machine received is named after the template's file name.
            assertEquals(e.getFileName() + ".zip", zip.getName());
            Map<String, byte[]> got = unzip(zip);
            assertEquals("var data =" + edited, new String(got.get("conf.json"), StandardCharsets.UTF_8));
            assertArrayEquals(bytes(clip), got.get("video.mp4"));
        } finally {
            Host.api("/api/poster/cmdPoster?active=delete&poster_id=" + Host.MACHINE + "&uid=" + uid);
        }
    }

    private static Map<String, byte[]> unzip(File zip) throws Exception {
        Map<String, byte[]> m = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Maps each entry name to its bytes; for a repeated name the later entry wins.
            for (ZipEntry en; (en = in.getNextEntry()) != null; ) m.put(en.getName(), in.readAllBytes());
        }
        return m;
    }

    /** Opens the 本地 sub-tab of a user who registered these templates (file name, mid, direction) elsewhere. */
    private void local(String phone, String... templates) throws Exception {
        String uid = user(phone);
        // templates comes in triples of file name, mid and direction, so
        // ("t1","2","1","t2","4","0") registers two templates; a length that is not a multiple of
        // 3 runs past the end of the array.
        for (int i = 0; i < templates.length; i += 3)
            Host.api("/api/poster/appMould?uid=" + uid + "&filename=" + templates[i] + "&mid=" + templates[i + 1] + "&direction=" + templates[i + 2]);
        LoginTest.signIn(host, phone);
        ((TabHost) host.view("tabHost")).setCurrentTab(1);
        host.settle(300);
        // The sub-tab is ready once it lists one row per triple.
        assertTrue(host.waitFor(() -> AnimationLibraryTest.count(host) == templates.length / 3, 5000));
    }

    @Test
    public void localTabListsTheUsersTemplatesAndOpensOne() throws Exception {
        local("13306332006", "t1", "2", "1", "t2", "4", "0");
        // The template registered last, t2, is listed first.
        assertTrue(Host.texts(host.onScreen("mRecyclerView")).startsWith("t2 | t1"));
        host.touchRow("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> host.top() instanceof LocalDetailsActivity, 10000));
        assertEquals("t2", AnimationLibraryTest.text(host, "titleText"));
        assertTrue(new File(dir("t2"), "index.html").exists());
        assertEquals("file://" + dir("t2") + "/index.html", shadowOf((WebView) host.view("mWebView")).getLastLoadedUrl());
    }

    @Test
    public void offlineAndMismatchedMachinesAreRefusedAndTheCloudCarriesTheRest() throws Exception {
        String uid = user("13306332004");
        // Three machines are bound, and the rows in the send dialog give one offline machine, one
        // with the other orientation, and one that takes the cloud path.
        for (String m : new String[]{"P6000001", "P6000002", "P6000003"}) Host.api("/api/poster/addone?is_add=1&poster_id=" + m + "&uid=" + uid);
        local("13306332004", "c1", "2", "1");
        host.touchRow("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> host.top() instanceof LocalDetailsActivity, 10000));
        send(2);
        assertEquals("广告机不在线！", Host.toast());
        send(1);
        assertEquals("横竖屏不匹配", Host.toast());
        send(0);
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 15000));
        String sort = Host.api("/api/poster/getSort?poster_id=P6000001&uid=" + uid);
        // The cloud path uploads both a cover image and the zip into numbered folders under the
        // server's mould folder, and the machine's play order refers to both.
        assertTrue(sort, sort.matches(".*\"filename\":\"c1\",\"cover\":\"" + SERVER + "/tmp/uploads/mould/\\d+/\\d+\\.png\".*\"path\":\""
                + SERVER + "/tmp/uploads/mould/\\d+/c1\\.zip\".*"));
    }

    @Test
    public void theEditedPosterIsSharedToWeChatMoments() throws Exception {
        editor("13306332005", 2);
        host.tap("btnShare");
        host.tap("viewFriends");
        host.script("mWebView");
        assertTrue(host.waitFor(() -> "分享成功".equals(Host.toast()), 10000));
    }

    @Test
    public void theEditedPosterIsSharedToChosenUsers() throws Exception {
        String other = user("13306332017");
        PosterEditorActivity e = editor("13306332007", 2);
        host.tap("btnShare");
        host.tap("viewShopOwner");
        host.script("mWebView");
        assertTrue(host.waitFor(() -> host.top() instanceof ShareListActivity, 5000));
        host.type("editPhone", "133");
        host.settle(500);
        // A three-digit search shows no results.
        assertTrue(Host.popups().isEmpty());
        host.tap("titleRight");
        // Sharing with no one chosen is refused with a toast.
        assertEquals("请选择分享人", Host.toast());
        host.type("editPhone", "13306332017");
        assertTrue(host.waitFor(() -> !Host.popups().isEmpty(), 5000));
        host.settle(300);
        host.touchRow("mRecyclerView", 0);
        host.tap("btnSure");
        host.settle(200);
        // A chosen user appears in the list as nickname and phone joined by " | ".
        assertTrue(Host.texts(host.view("mRecyclerView")).contains("用户2017 | 13306332017"));
        host.tap("titleRight");
        assertTrue(host.waitFor(() -> host.top() instanceof PosterEditorActivity && "分享成功！".equals(Host.toast()), 10000));
        // The chosen user gets a message of type 20 that points to the template's zip.
        assertTrue(Host.api("/api/Massage/msg?type=20&uid=" + other).contains("/" + e.getFileName() + ".zip"));
    }

    @Test
    public void allSearchResultsAreChosenAndATappedOneIsLeftOut() throws Exception {
        user("15119000011");
        user("15119000012");
        LoginTest.signIn(host, "15119000013");
        // The share list is opened directly with only a file name, skipping the editor.
        host.start("ShareListActivity", "fileName=f");
        host.type("editPhone", "1511900001");
        assertTrue(host.waitFor(() -> !Host.popups().isEmpty(), 5000));
        host.settle(300);
        // textAll selects every result, and touching row 0 then deselects that one.
        host.tap("textAll");
        host.touchRow("mRecyclerView", 0);
        host.tap("btnSure");
        host.settle(200);
        String chosen = Host.texts(host.view("mRecyclerView"));
        // The != on the two checks holds only when exactly one of the two phones is still chosen.
        assertTrue(chosen, chosen.contains("15119000011") != chosen.contains("15119000012"));
    }

    /** Opens the 本地 sub-tab's video template v1 of a user bound to this machine (not on the LAN); gives the uid. */
    private String localVideo(String phone, String machine) throws Exception {
        String uid = user(phone);
        Host.api("/api/poster/addone?is_add=1&poster_id=" + machine + "&uid=" + uid);
        details(phone, "v1", "3");
        // Opening the details screen unpacks the template, and the test waits for its video file
        // before going on.
        assertTrue(host.waitFor(() -> new File(dir("v1"), "video.mp4").exists(), 10000));
        Host.videoFrames();
        return uid;
    }

    /** Counts the console refreshes that a send asks for when it ends. */
    public static class Refreshes {
        /**
         * Bumped by on() for each matching event; read only after the subscriber is unregistered.
         */
        int count;

        @org.greenrobot.eventbus.Subscribe
        public void on(com.syrovio.guanggao.base.event.BaseEvent e) {
            if ("BroadcastingConsoleNewFragment".equals(e.getAction())) count++;
        }
    }

    @Test
    public void aVideoPosterSentThroughTheCloudEndsOnceItsCoverIsSet() throws Exception {
        String uid = localVideo("15120000001", "P9200001");
        Refreshes refreshes = new Refreshes();
        // Registered only around the send and unregistered in finally, so it cannot count events
        // from other tests.
        org.greenrobot.eventbus.EventBus.getDefault().register(refreshes);
        try {
            send(0);
            assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 15000));
            // The extra 3 seconds leave room for any duplicate refresh, so a count of exactly 1
            // shows the send ended once.
            host.settle(3000);
        } finally {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(refreshes);
        }
        assertEquals(1, refreshes.count);
        String sort = Host.api("/api/poster/getSort?poster_id=P9200001&uid=" + uid);
        // The send only ends after the video poster's cover is uploaded and stored in the
        // machine's play order.
        assertTrue(sort, sort.matches(".*\"filename\":\"v1\",\"cover\":\"" + SERVER + "/tmp/uploads/mould/\\d+/\\d+\\.png\".*"));
    }

    @Test
    public void aSendTheServerRefusesIsToldAndClosesTheDialog() throws Exception {
        String uid = localVideo("15120000002", "P9200002");
        later();
        host.tap("btnSendOut");
        host.script("mWebView");
        assertTrue(host.waitFor(() -> Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains("请选择海报机"), 5000));
        // The machine is unbound on the server after the dialog has listed it, so the send that
        // follows is refused by the server.
        Host.api("/api/poster/cmdPoster?active=delete&poster_id=P9200002&uid=" + uid);
        later();
        host.touchRow("mRecyclerView", 0);
        host.settle(200);
        host.script("mWebView");
        assertTrue(host.waitFor(() -> host.toasted("无权操作该设备"), 15000));
        // The refusal closes the machine dialog as well as showing the toast.
        assertTrue(Host.dialog() == null);
    }

    @Test
    public void aVideoPosterIsSharedOnce() throws Exception {
        editor("15120000003", 3);
        Host.videoFrames();
        host.tap("btnShare");
        host.tap("viewFriends");
        host.script("mWebView");
        assertTrue(host.waitFor(() -> "分享成功".equals(Host.toast()), 10000));
        // The wait gives a second share time to show a toast; only toasts whose view text is
        // "分享成功" are counted, and there must be exactly one.
        host.settle(3000);
        assertEquals(1, shadowOf(host.app()).getShownToasts().stream().filter(t -> t.getView() != null && "分享成功".equals(Host.texts(t.getView()).trim())).count());
    }

    /** Opens the only template of a new user's 本地 sub-tab (file name, mid) on the details screen. */
    private void details(String phone, String fileName, String mid) throws Exception {
        // Direction "1" is passed to local() for every template opened through this helper.
        local(phone, fileName, mid, "1");
        host.touchRow("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> host.top() instanceof LocalDetailsActivity, 10000));
    }

    @Test
    public void aTitleWithQuotesAndBackslashesIsSentAndSavedIntact() throws Exception {
        details("15118000005", "q1", "2");
        File conf = new File(dir("q1"), "conf.json");
        String edited = data("q1").replace("中秋团圆", "中秋\\\"团圆\\\\");
        // The escaped quote and backslash are written straight into conf.json, so both sending and
        // saving start from them.
        Files.write(conf.toPath(), ("var data =" + edited).getBytes(StandardCharsets.UTF_8));
        later();
        host.tap("btnSendOut");
        host.script("mWebView");
        // Sending must not alter conf.json.
        assertEquals("var data =" + edited, read(conf));
        later();
        host.tap("titleRight");
        host.script("mWebView");
        assertEquals("保存成功", Host.toast());
        assertEquals("var data =" + edited, read(conf));
    }

    @Test
    public void aPageGivingNoDataIsStillSharedToUsers() throws Exception {
        details("15118000006", "n1", "2");
        host.tap("btnShare");
        host.tap("viewShopOwner");
        // Feeding "null" to the last script callback stands for a page that gives no data, and the
        // share list must still open.
        shadowOf((WebView) host.view("mWebView")).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(host.waitFor(() -> host.top() instanceof ShareListActivity, 5000));
    }

    @Test
    public void aChosenVideoReloadsThePageWithoutHoldingTheScreen() throws Exception {
        details("15118000007", "v1", "3");
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), "a new clip".getBytes());
        host.navigate("mWebView", call("chooseVideo", data("v1")));
        host.settle(200);
        long start = System.currentTimeMillis();
        host.pick(clip);
        // Picking must return within 1.5 seconds, so copying the video cannot hold the screen.
        assertTrue(System.currentTimeMillis() - start < 1500);
        assertArrayEquals(bytes(clip), bytes(new File(dir("v1"), "video.mp4")));
        // Clearing the WebView's form data is taken as the sign that the page reloaded.
        assertTrue(host.waitFor(() -> shadowOf((WebView) host.view("mWebView")).wasClearFormDataCalled(), 5000));
    }

    @Test
    public void aPictureChosenWhileTheScreenIsRecreatedReplacesTheImage() throws Exception {
        details("15118000008", "r1", "2");
        File picture = new File("examples/poster.png");
        host.navigate("mWebView", call("chooseImg", data("r1")));
        host.settle(200);
        // The activity is recreated while the picker is open, and the result is delivered to the
        // new instance, which must still write the picture into the template.
        android.app.Activity recreated = host.stack.get(host.stack.size() - 1).recreate().get();
        shadowOf(recreated).callOnActivityResult(com.luck.picture.lib.config.PictureConfig.CHOOSE_REQUEST, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        assertArrayEquals(bytes(picture), bytes(new File(dir("r1"), "rainbow.png")));
    }
}
