/*
 * Tests the customer service screens reached from the console's bell: the FAQ list and an answer's
 * page, feedback sent with an uploaded image, and the list of feedback records. service logs in,
 * walks from the bell through the FAQ card and returns the stored uid. Tests use that uid to seed
 * or read server data directly through Host.api.
 */
package com.syrovio.guanggao.activity;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.syrovio.guanggao.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41 to J43: the customer service centre, reached from the messages screen: FAQ, feedback, feedback records. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    @Rule
    public final Host host = new Host();

    /** Logs in with the phone, opens the messages from the console's bell and their FAQ card; gives the uid. */
    private String service(String phone) {
        LoginTest.signIn(host, phone);
        host.tap("imageNews");
        assertTrue(host.waitFor(() -> host.top() instanceof NewsActivity, 5000));
        host.tap("viewCommonProblem");
        assertTrue(host.waitFor(() -> host.top() instanceof CustomerServiceCenterActivity, 5000));
        host.settle(300);
        return SPUtils.getInstance().getString("Uid");
    }

    @Test
    public void faqAnswerOpens() {
        service("13100131081");
        // Row 1 is the second question. It opens the shared web screen titled with that question,
        // showing the FAQ's second page.
        assertTrue(host.waitFor(() -> Host.texts(host.view("mRecyclerView")).startsWith("1.如何绑定海报机？ | 2.模板发送失败怎么办？"), 5000));
        host.row("mRecyclerView", 1);
        assertTrue(host.waitFor(() -> host.top() instanceof CurrencyWebviewActivity, 5000));
        assertEquals("模板发送失败怎么办？", ((TextView) host.view("titleText")).getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) host.view("mWebView")).getLastLoadedUrl().endsWith("/faq/2.html"));
    }

    @Test
    public void feedbackWithImageIsSent() throws Exception {
        String uid = service("13100131082");
        ((ViewPager) host.view("viewPager")).setCurrentItem(1, false);
        // Page 1 of the centre's ViewPager is the feedback form.
        host.type("editFeedbackDes", "海报机黑屏了");
        host.type("editName", "陈先生");
        host.type("editPhone", "13100131082");
        // imageAdd opens the image picker, and pick hands it the launcher icon. The upload has to
        // report success before submitting, so that its path goes into the feedback.
        host.tap("imageAdd");
        host.settle(200);
        host.pick(new File("src/main/res/mipmap-xhdpi/ic_launcher.png"));
        assertTrue(host.waitFor(() -> "上传成功".equals(Host.toast()), 5000));
        host.tap("btnSubmit");
        assertTrue(host.waitFor(() -> host.top() instanceof NewsActivity, 5000));
        assertEquals("反馈成功！", Host.toast());
        // The records read back from the server must hold both the typed question and the uploaded
        // image's path.
        String records = Host.api("/api/user/answer?uid=" + uid);
        assertTrue(records, records.contains("\"question\":\"海报机黑屏了\"") && records.contains("/tmp/uploads/mould/"));
    }

    @Test
    public void feedbackRecordsAreListed() throws Exception {
        String uid = service("13100131083");
        // Seeds a record straight through the feedback API, with empty images and contact. The
        // question is URL-encoded because it is Chinese text inside a query string.
        Host.api("/api/service/feedback?uid=" + uid + "&question=" + URLEncoder.encode("怎么换横屏？", "UTF-8") + "&imgs=&contact=&mobile=");
        host.tap("titleRight");
        assertTrue(host.waitFor(() -> host.top() instanceof FanKuiJLActivity, 5000));
        assertTrue(host.waitFor(() -> Host.texts(host.view("mRecyclerView")).contains("我的问题：怎么换横屏？ | 回答："), 5000));
    }
}
