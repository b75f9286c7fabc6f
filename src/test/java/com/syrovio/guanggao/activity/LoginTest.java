package com.syrovio.guanggao.activity;

import android.os.Environment;
import android.widget.TabHost;

import com.blankj.utilcode.util.SPUtils;
import com.syrovio.guanggao.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J2 to J5: log in by SMS code or WeChat, bind a phone to WeChat, sign out; the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final Host host = new Host();

    /**
     * Clears the cancel or deny answer, so a later test's WeChat login is not refused.
     */
    @After
    public void wechatAnswers() {
        System.clearProperty("guanggao.wechat");
    }

    /** Starts the app from its launcher, with a GPS fix, up to the login screen. */
    public static void toLogin(Host host) {
        // Launches from the launcher with the given latitude and longitude as the GPS fix.
        // Reaching the login screen is allowed up to 10 seconds.
        host.launch(30.27, 120.15);
        assertTrue(host.waitFor(() -> host.top() instanceof DengLuActivity, 10000));
    }

    /** Starts the app and logs this phone in by SMS code. */
    public static void signIn(Host host, String phone) {
        toLogin(host);
        smsLogin(host, phone);
    }

    /** Types the phone, asks for the SMS code, types the code the server logged, and logs in. */
    public static void smsLogin(Host host, String phone) {
        host.type("editAccount", phone);
        host.tap("btnNext");
        assertTrue(host.waitFor(() -> host.top() instanceof VerificationCodeActivity, 5000));
        // Host.smsCode reads the code the server logged for this phone after btnNext asked for it.
        host.type("textCode", Host.smsCode(phone));
        host.tap("btnComplete");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
    }

    @Test
    public void smsLoginOpensMainWithItsTabs() {
        signIn(host, "13900139000");
        // Login stores a non-empty uid, and the phone number as the user name.
        assertFalse(SPUtils.getInstance().getString("Uid").isEmpty());
        assertEquals("13900139000", SPUtils.getInstance().getString("UserName"));
        TabHost tabs = (TabHost) host.view("tabHost");
        assertEquals("播控台", tabs.getCurrentTabTag());
        tabs.setCurrentTab(1);
        assertEquals("动画库", tabs.getCurrentTabTag());
        tabs.setCurrentTab(2);
        assertEquals("我的", tabs.getCurrentTabTag());
        // After login the app fills the 广告机 folder. The test waits until currencyvideoh.zip has
        // content, then expects four entries there.
        File stock = new File(Environment.getExternalStorageDirectory(), "广告机");
        assertTrue(host.waitFor(() -> new File(stock, "currencyvideoh.zip").length() > 0, 5000));
        assertEquals(4, stock.list().length);
    }

    @Test
    public void wrongPhoneOrCodeIsRefused() {
        toLogin(host);
        // A 10-digit number is refused on the login screen. On the code screen a 3-digit code is
        // refused, and each refusal keeps its screen open.
        host.type("editAccount", "1380013800");
        host.tap("btnNext");
        host.settle(300);
        assertEquals("请输入正确的手机号！", Host.toast());
        assertTrue(host.top() instanceof DengLuActivity);
        host.type("editAccount", "13700137000");
        host.tap("btnNext");
        assertTrue(host.waitFor(() -> host.top() instanceof VerificationCodeActivity, 5000));
        host.type("textCode", "123");
        host.tap("btnComplete");
        host.settle(300);
        assertEquals("请输入正确的验证码！", Host.toast());
        assertTrue(host.top() instanceof VerificationCodeActivity);
    }

    @Test
    public void wechatFirstBindsPhoneThenGoesStraightIn() {
        // The first WeChat login for this account has no phone, so it leads to the bind screen.
        // After the bind and a sign-out, the same WeChat login goes straight in with the same uid.
        System.setProperty("guanggao.wechat.user", "wxfriend");
        toLogin(host);
        host.tap("viewWeChatLogin");
        assertTrue(host.waitFor(() -> host.top() instanceof BindPhoneActivity, 5000));
        host.type("editPhone", "13600136000");
        host.tap("btnSendOut");
        assertTrue(host.waitFor(() -> Host.smsCode("13600136000") != null, 5000));
        host.type("editVerificationCode", Host.smsCode("13600136000"));
        host.tap("btnBind");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
        String uid = SPUtils.getInstance().getString("Uid");

        ((TabHost) host.view("tabHost")).setCurrentTab(2);
        host.settle(300);
        host.tap("btnSignOut");
        assertTrue(host.waitFor(() -> host.top() instanceof DengLuActivity, 5000));
        assertTrue(SPUtils.getInstance().getString("Uid").isEmpty());

        host.tap("viewWeChatLogin");
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
        assertEquals(uid, SPUtils.getInstance().getString("Uid"));
    }

    @Test
    public void wechatCancelAndDenyAreTold() {
        toLogin(host);
        // The cancel and deny answers each produce their own toast, and the login screen stays.
        System.setProperty("guanggao.wechat", "cancel");
        host.tap("viewWeChatLogin");
        assertTrue(host.waitFor(() -> "用户取消".equals(Host.toast()), 5000));
        System.setProperty("guanggao.wechat", "deny");
        host.tap("viewWeChatLogin");
        assertTrue(host.waitFor(() -> "用户拒绝授权".equals(Host.toast()), 5000));
        assertTrue(host.top() instanceof DengLuActivity);
    }
}
