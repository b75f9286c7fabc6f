/*
 * Robolectric tests that sign a phone in, switch the main TabHost to its third tab and drive the
 * screens opened from it, checking each outcome both on screen and through the server's API. The
 * helpers wrap the Host rule: me logs in and returns the stored uid, open taps a view and waits
 * for the expected activity, and toast and served poll for, or fetch, what the app produced. Many
 * tests first set up server state with Host.api or signUp and only then touch the UI. The test
 * that binds Host.MACHINE removes that binding in a finally block, so later tests can bind the
 * same machine again.
 */
package com.syrovio.guanggao.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.contrarywind.view.WheelView;
import com.syrovio.guanggao.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34 to J40: the "我的" tab's screens: personal data, store, authorization, WeChat binding, settings, enterprise materials. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    /**
     * The picked image in the upload tests; its bytes are later compared with what the server
     * serves, so the file must exist at this path relative to the working directory.
     */
    private static final File PNG = new File("src/main/res/mipmap-xhdpi/ic_launcher.png");
    /**
     * Each test drives and inspects the app only through this rule's instance.
     */
    @Rule
    public final Host host = new Host();

    /**
     * wechatIsBoundToMyAccount sets this property, so clearing it after every test keeps the
     * WeChat user from leaking into the next one.
     */
    @After
    public void wechatUser() {
        System.clearProperty("guanggao.wechat.user");
    }

    /** Logs in with the phone, opens the tab "我的" and gives the uid. */
    private String me(String phone) {
        // Tab index 2 is the "我的" tab; the short settle lets its views load before a test looks
        // them up.
        LoginTest.signIn(host, phone);
        ((TabHost) host.view("tabHost")).setCurrentTab(2);
        host.settle(300);
        // Login stores the uid in SPUtils, so it can be read back here without asking the server.
        return SPUtils.getInstance().getString("Uid");
    }

    /**
     * Fails the test if the tapped view does not bring an instance of screen to the top within
     * 5000 ms; the settle afterwards lets the new screen fill its views.
     */
    private void open(String id, Class<?> screen) {
        host.tap(id);
        assertTrue(host.waitFor(() -> screen.isInstance(host.top()), 5000));
        host.settle(300);
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /**
     * Reads the whole resource at the server base URL plus path, so uploaded or served files can
     * be compared byte for byte.
     */
    private static byte[] served(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL(System.getProperty("guanggao.server") + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Polls for up to 5000 ms and is true only if the latest toast equals text exactly.
     */
    private boolean toast(String text) {
        return host.waitFor(() -> text.equals(Host.toast()), 5000);
    }

    @Test
    public void personalDataIsSavedAndShownOnTheTab() throws Exception {
        String uid = me("13100131071");
        // This account does not get the enterprise materials entry, while the account in
        // enterpriseImageIsSavedAndSentToMyMachine does.
        assertEquals(View.GONE, host.view("viewMaterialBase").getVisibility());
        open("viewPersonalData", PersonalDataActivity.class);
        // A new user's default nickname is "用户" followed by the phone's last four digits, here
        // 1071.
        assertEquals("用户1071", text("editNickname"));
        host.tap("imageEdit");
        host.type("editNickname", "陈店长");
        host.tap("viewBirthday");
        DatePickerDialog date = (DatePickerDialog) Host.dialog();
        // DatePickerDialog months start at zero, so month 4 is May and the server is expected to
        // store "1990-5-20".
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.tap("viewSex");
        // Choosing the male option is what the server records as "render":1, as checked below.
        host.tap("textMan");
        host.tap("imageHeader");
        host.settle(200);
        host.pick(PNG);
        // The avatar upload finishes and shows its toast before submit, so the saved user refers
        // to the uploaded file.
        assertTrue(toast("上传成功"));
        host.tap("btnSubmit");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
        assertEquals("修改成功！", Host.toast());
        // The "我的" tab refreshes its account name after the save, so the new nickname appears
        // there.
        assertTrue(host.waitFor(() -> "陈店长".equals(text("textAccount")), 5000));
        String user = Host.api("/api/user/getUser?uid=" + uid);
        assertTrue(user, user.contains("\"birth\":\"1990-5-20\"") && user.contains("\"render\":1"));
        String head = user.replaceFirst(".*\"headimg\":\"http://[^/]+([^\"]+)\".*", "$1");
        assertTrue(head.startsWith("/tmp/uploads/mould/"));
        // The uploaded avatar must be served back unchanged.
        assertArrayEquals(Files.readAllBytes(PNG.toPath()), served(head));
    }

    @Test
    public void storeInformationIsSavedWithItsPhotos() {
        me("13100131072");
        open("viewStoreInformation", StoreInformationActivity.class);
        host.type("editName", "陈记服装");
        host.tap("viewType");
        ((WheelView) host.view("options1")).setCurrentItem(1);
        host.tap("tv_sure");
        assertEquals("餐饮", text("textType"));
        host.tap("viewRegion");
        ((WheelView) host.view("options1")).setCurrentItem(1);
        ((WheelView) host.view("options2")).setCurrentItem(1);
        host.tap("btnSubmit");
        assertEquals("浙江省 宁波市 海曙区", text("textRegion"));
        host.type("editAddress", "中山路 8 号");
        host.tap("viewImage");
        host.settle(200);
        host.pick(PNG);
        ViewGroup banner = (ViewGroup) host.view("banner");
        // One picked photo adds exactly one page to the banner once its upload completes.
        assertTrue(host.waitFor(() -> banner.getChildCount() == 1, 5000));
        host.tap("btnSubmit");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
        assertEquals("修改成功！", Host.toast());
        // Reopening the screen reloads everything from the server, so each field proves the
        // earlier save persisted.
        open("viewStoreInformation", StoreInformationActivity.class);
        assertEquals("陈记服装", text("editName"));
        assertEquals("餐饮", text("textType"));
        assertEquals("浙江省 宁波市 海曙区", text("textRegion"));
        assertEquals("中山路 8 号", text("editAddress"));
        assertEquals(1, ((ViewGroup) host.view("banner")).getChildCount());
    }

    /** Signs the phone up with the server (test set-up) and gives its uid. */
    private static String signUp(String phone) throws Exception {
        // regsms has to come before sms so that Host.smsCode has a code for the phone.
        Host.api("/api/login/regsms?userName=" + phone);
        // Pulls the digits of "uid" out of the login response; with no match, replaceFirst leaves
        // the whole response unchanged.
        return Host.api("/api/login/sms?userName=" + phone + "&code=" + Host.smsCode(phone)).replaceFirst(".*\"uid\":\"(\\d+)\".*", "$1");
    }

    @Test
    public void anotherUserIsAuthorizedOnMyMachine() throws Exception {
        // The other phone must already be registered so that the authorization search can find it.
        String other = signUp("13100131073");
        String uid = me("13100131074");
        // Binds P7000001 to this user through the API so that the machine dialog has something to
        // offer.
        Host.api("/api/poster/addone?is_add=1&poster_id=P7000001&uid=" + uid);
        open("viewAuthorizationSettings", AuthorizationSettingsActivity.class);
        // Row 0 is the list's header, which opens the phone input dialog.
        host.touchRow("mRecyclerView", 0);
        host.settle(300);
        host.type("editContent", "13100131073");
        host.tap("btnRight");
        // The machine dialog is ready once its text contains the bound machine id.
        assertTrue(host.waitFor(() -> Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains("P7000001"), 5000));
        host.row("md_contentRecyclerView", 0);
        host.tap("md_buttonDefaultPositive");
        assertTrue(toast("绑定成功！"));
        // An authorized row reads nickname, phone and machine count joined by " | ", here one
        // machine.
        assertTrue(host.waitFor(() -> Host.texts(host.view("mRecyclerView")).contains("用户1073 | 13100131073 | 1台"), 5000));
        // After the binding, the authorized phone sees the machine among its own posters.
        assertTrue(Host.api("/api/poster/myposter?uid=" + other).contains("\"poster_id\":\"P7000001\""));
    }

    @Test
    public void blankPhoneIsNotSent() {
        me("13100131075");
        open("viewAuthorizationSettings", AuthorizationSettingsActivity.class);
        host.touchRow("mRecyclerView", 0);
        host.settle(300);
        // Input made only of spaces counts as empty: nothing is sent, the toast asks for content
        // and the input dialog with its "请输入电话" hint stays open.
        host.type("editContent", "  ");
        host.tap("btnRight");
        host.settle(300);
        assertEquals("请输入内容", Host.toast());
        assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("请输入电话"));
    }

    @Test
    public void authorizationIsRevoked() throws Exception {
        String other = signUp("13100131076");
        String uid = me("13100131077");
        Host.api("/api/poster/addone?is_add=1&poster_id=P7000002&uid=" + uid);
        // The leading greedy ".*" makes the capture take the last unquoted numeric "id" in the
        // response, which is the record id of the only bound machine.
        String pid = Host.api("/api/poster/myposter?uid=" + uid).replaceFirst(".*\"id\":(\\d+).*", "$1");
        // The authorization is made through the API, so this test exercises only the removal in
        // the UI.
        Host.api("/api/poster/author?uid=" + uid + "&phone=13100131076&pid=" + pid);
        open("viewAuthorizationSettings", AuthorizationSettingsActivity.class);
        assertTrue(host.waitFor(() -> Host.texts(host.view("mRecyclerView")).contains("13100131076"), 5000));
        host.tap("textRemove");
        // Confirms the removal dialog.
        host.press("确定");
        host.settle(300);
        assertTrue(toast("删除成功！"));
        assertTrue(host.waitFor(() -> !Host.texts(host.view("mRecyclerView")).contains("13100131076"), 5000));
        // Revoking also removes the machine from the other user's poster list on the server.
        assertFalse(Host.api("/api/poster/myposter?uid=" + other).contains("P7000002"));
    }

    @Test
    public void wechatIsBoundToMyAccount() {
        // The property only lives for this test, because wechatUser clears it afterwards.
        System.setProperty("guanggao.wechat.user", "wxmytab");
        me("13100131078");
        open("viewAccountSettings", BindAccountActivity.class);
        assertEquals("13100131078", text("textPhone"));
        assertEquals("未绑定", text("textState"));
        // Binding WeChat returns straight to MainActivity with a toast, and reopening the screen
        // shows the new state.
        host.tap("cardView2");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
        assertEquals("绑定成功！", Host.toast());
        open("viewAccountSettings", BindAccountActivity.class);
        assertEquals("已绑定", text("textState"));
    }

    @Test
    public void generalSettingsClearAndSwitch() throws Exception {
        me("13100131079");
        // A 4096-byte file in the cache dir makes the shown cache size non-zero, and a folder
        // under "guangaoji" holding an index.html stands in as a saved template for the template
        // clean-up.
        File junk = new File(host.app().getCacheDir(), "junk.bin"), local = new File(Environment.getExternalStorageDirectory(), "guangaoji/t1");
        Files.write(junk.toPath(), new byte[4096]);
        local.mkdirs();
        Files.write(new File(local, "index.html").toPath(), new byte[100]);
        open("viewGeneralSettings", GeneralSettingsActivity.class);
        assertFalse(text("textCache").equals("0.0Byte"));
        // Kept so the test can check that the template figure changes after clearing.
        String templates = text("textTemplate");
        host.tap("viewCache");
        assertEquals("清理成功", Host.toast());
        assertEquals("0.0Byte", text("textCache"));
        assertFalse(junk.exists());
        CompoundButton push = (CompoundButton) host.view("switchMsg");
        push.performClick();
        assertTrue(toast("操作成功"));
        // The default passed is the opposite of the switch state, so the assertion passes only if
        // "pushChannelOn" was really written with the matching value.
        assertEquals(push.isChecked(), host.app().getSharedPreferences("cloud_push", 0).getBoolean("pushChannelOn", !push.isChecked()));
        host.tap("viewCheckUpdate");
        assertTrue(toast("已是最新版本"));
        host.tap("viewClearTemplate");
        host.press("确定");
        host.settle(300);
        // Clearing templates empties the whole "guangaoji" folder, not just the one template.
        assertEquals(0, local.getParentFile().list().length);
        assertFalse(templates.equals(text("textTemplate")));
        open("viewAbout", CurrencyWebviewActivity.class);
        assertEquals("关于我们", text("titleText"));
        assertEquals("http://pop.app.example/api/article/info/type/about.html", shadowOf((android.webkit.WebView) host.view("mWebView")).getLastLoadedUrl());
    }

    @Test
    public void enterpriseImageIsSavedAndSentToMyMachine() throws Exception {
        String uid = me("13800138000");
        // This account sees the enterprise materials entry that other accounts do not get.
        assertEquals(View.VISIBLE, host.view("viewMaterialBase").getVisibility());
        assertTrue(Host.api("/api/poster/addone?is_add=1&poster_id=" + Host.MACHINE + "&uid=" + uid).contains("\"status\":1"));
        // The finally block unbinds Host.MACHINE even when an assertion fails, so other tests can
        // bind it again.
        try {
            open("viewMaterialBase", EnterpriseMaterialActivity.class);
            ((ViewPager) host.view("viewPager")).setCurrentItem(1, false);
            host.settle(500);
            host.touchRow("mRecyclerView", 0);
            host.settle(300);
            assertTrue(host.waitFor(() -> host.top() instanceof MaterialDetailsActivity, 5000));
            // The details screen gets the material's URL through the "mUrl" extra.
            assertTrue(host.top().getIntent().getStringExtra("mUrl").endsWith("/upload/material/1.png"));
            host.tap("textSave");
            assertTrue(toast("保存成功！"));
            String[] album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).list();
            // Saving writes exactly one file to the public Pictures folder, with a name ending in
            // "_1.png".
            assertTrue(album.length == 1 && album[0].endsWith("_1.png"));
            // Counting before the send lets the test see exactly one new delivery to the machine.
            int before = Host.poster.received().size();
            host.tap("textUse");
            host.press("确定");
            host.settle(300);
            assertTrue(host.waitFor(() -> Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains(Host.MACHINE), 5000));
            host.row("mRecyclerView", 0);
            // Sending waits for up to 10 seconds because the material is packed and delivered
            // before the toast.
            assertTrue(host.waitFor(() -> "使用成功！".equals(Host.toast()), 10000));
            assertEquals(before + 1, Host.poster.received().size());
            try (ZipFile zip = new ZipFile(Host.poster.lastReceived())) {
                assertNotNull(zip.getEntry("index.html"));
                // The material is packed as rainbow.png, byte-identical to the file the server
                // serves.
                assertArrayEquals(served("/upload/material/1.png"), zip.getInputStream(zip.getEntry("rainbow.png")).readAllBytes());
            }
            // The server's play order for the machine lists the delivered package by its zip name
            // without ".zip".
            assertTrue(Host.api("/api/poster/getSort?poster_id=" + Host.MACHINE + "&uid=" + uid).contains(Host.poster.lastReceived().getName().replace(".zip", "")));
        } finally {
            Host.api("/api/poster/cmdPoster?active=delete&poster_id=" + Host.MACHINE + "&uid=" + uid);
        }
    }

    @Test
    public void aMaleUserStaysMaleWhenOnlyTheNicknameChanges() throws Exception {
        String uid = me("15119000004");
        // Sets the user's sex on the server to male before the screen loads it.
        Host.api("/api/user/editUser?uid=" + uid + "&render=1");
        open("viewPersonalData", PersonalDataActivity.class);
        assertTrue(host.waitFor(() -> "男".equals(text("textSex")), 5000));
        host.tap("imageEdit");
        host.type("editNickname", "王店长");
        host.tap("btnSubmit");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
        // Saving a nickname alone must send the loaded sex back, so "render" stays 1.
        assertTrue(Host.api("/api/user/getUser?uid=" + uid).contains("\"render\":1"));
    }

    /** Opens 授权设置 of a new user who owns the machine and authorized the other phone on it. */
    private void authorized(String phone, String other, String machine) throws Exception {
        // The other phone is registered first so the API authorization can find it.
        signUp(other);
        String uid = me(phone);
        Host.api("/api/poster/addone?is_add=1&poster_id=" + machine + "&uid=" + uid);
        // Same last-"id" extraction as in authorizationIsRevoked.
        String pid = Host.api("/api/poster/myposter?uid=" + uid).replaceFirst(".*\"id\":(\\d+).*", "$1");
        Host.api("/api/poster/author?uid=" + uid + "&phone=" + other + "&pid=" + pid);
        open("viewAuthorizationSettings", AuthorizationSettingsActivity.class);
        // The screen is ready only once the authorized phone's row is listed.
        assertTrue(host.waitFor(() -> Host.texts(host.view("mRecyclerView")).contains(other), 5000));
    }

    /** Taps the list's header and asks for the machines to authorize the phone on. */
    private void askPhone(String phone) {
        host.touchRow("mRecyclerView", 0);
        host.settle(300);
        host.type("editContent", phone);
        host.tap("btnRight");
    }

    @Test
    public void failedSearchAndBindCloseTheirProgress() throws Exception {
        authorized("15118000002", "15118000003", "P9180001");
        // Points the app at a server address that fails, so the search must end with the "网络异常"
        // toast and no dialog left open.
        System.setProperty("guanggao.server", "http://127.0.0.1:9");
        askPhone("15118000003");
        assertTrue(host.waitFor(() -> Host.dialog() == null && host.toasted("网络异常"), 5000));
        // The server is restored so the second search can open the machine dialog.
        System.setProperty("guanggao.server", Host.SERVER);
        askPhone("15118000003");
        assertTrue(host.waitFor(() -> Host.dialog() != null && Host.texts(Host.dialog().getWindow().getDecorView()).contains("P9180001"), 5000));
        host.row("md_contentRecyclerView", 0);
        // Earlier toasts are cleared so the first "网络异常" cannot satisfy the final wait.
        org.robolectric.shadows.ShadowToast.reset();
        // The server is broken again only after the machine is chosen, so that it is the bind
        // request that fails.
        System.setProperty("guanggao.server", "http://127.0.0.1:9");
        host.tap("md_buttonDefaultPositive");
        assertTrue(host.waitFor(() -> Host.dialog() == null && host.toasted("网络异常"), 5000));
    }

    @Test
    public void failedUnbindClosesItsProgress() throws Exception {
        authorized("15118000004", "15118000009", "P9180002");
        // With the failing server, the removal must still close its progress and show "网络异常".
        System.setProperty("guanggao.server", "http://127.0.0.1:9");
        host.tap("textRemove");
        host.press("确定");
        assertTrue(host.waitFor(() -> Host.dialog() == null && host.toasted("网络异常"), 5000));
    }
}
