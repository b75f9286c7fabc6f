package com.syrovio.guanggao.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

/** J22-J27: the 动画库 tab: banner and featured categories, one category, search, a template's details, like, share its link. */
@RunWith(RobolectricTestRunner.class)
public class AnimationLibraryTest {
    /**
     * Read once when the class loads, before any test changes the property; the tests that repoint
     * guanggao.server put this value back to make requests succeed again.
     */
    private static final String SERVER = System.getProperty("guanggao.server");

    /**
     * A new Host for each test; every launch, tap, wait and screen read goes through it.
     */
    @Rule
    public final Host host = new Host();

    /** Logs a new user in and opens the 精选 sub-tab of the 动画库 tab. */
    static void library(Host host, String phone) {
        // Tab 1 is 动画库, as LoginTest checks, and page 1 of its ViewPager is 精选. The short settle
        // lets the tab's content come up before viewPager is looked up.
        LoginTest.signIn(host, phone);
        ((TabHost) host.view("tabHost")).setCurrentTab(1);
        host.settle(300);
        ((ViewPager) host.view("viewPager")).setCurrentItem(1, false);
    }

    /** Opens the template at this row of 精选 (0 is the header of 节日促销, 1 its first template 春节大促). */
    static void details(Host host, int row) {
        // Touching rows before all 12 featured items have arrived could miss the intended row. The
        // second wait also needs the title filled, because the details screen gets that title from
        // the server after it opens.
        assertTrue(host.waitFor(() -> count(host) == 12, 5000));
        host.touchRow("mRecyclerView", row);
        assertTrue(host.waitFor(() -> host.top() instanceof PosterDetailsActivity && !text(host, "titleText").isEmpty(), 5000));
    }

    static int count(Host host) {
        // Counts items in the adapter, not laid-out children, so rows that are not on screen yet
        // still count. This is how the tests see a page load: the count grows, for example from 4
        // to 8.
        return ((RecyclerView) host.onScreen("mRecyclerView")).getAdapter().getItemCount();
    }

    static String text(Host host, String id) {
        // The view with this id must be a TextView, or the cast throws.
        return ((TextView) host.view(id)).getText().toString();
    }

    private String list() {
        // Texts of the list's rows, joined with " | " as the asserts read them.
        return Host.texts(host.onScreen("mRecyclerView"));
    }

    private String screen() {
        // Texts of the whole top screen, not just the list.
        return Host.texts(host.top().getWindow().getDecorView());
    }

    @Test
    public void bannerAndFeaturedCategoriesOpenTheirScreens() {
        library(host, "13306331001");
        assertTrue(host.waitFor(() -> ((ViewGroup) host.view("banner")).getChildCount() == 2, 5000));
        assertTrue(host.waitFor(() -> count(host) == 12, 5000));
        assertTrue(screen().contains("节日促销 | 春节大促 | 设计师小王"));
        // Row 0 is the header of the first category and opens that category's screen. Row 2 is a
        // template and opens its details.
        host.touchRow("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> host.top() instanceof HotAnimationActivity, 5000));
        assertEquals("节日促销", text(host, "titleText"));
        host.top().finish();
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 5000));
        host.touchRow("mRecyclerView", 2);
        assertTrue(host.waitFor(() -> host.top() instanceof PosterDetailsActivity && "中秋团圆".equals(text(host, "titleText")), 5000));
    }

    @Test
    public void stateViewsRetryOnTap() {
        LoginTest.signIn(host, "13306331002");
        // The server base now points at a plain page, so the first load of 精选 gets no usable data
        // and the list shows its data-error row. Each later tap on row 0 retries with whatever
        // server is set at that moment.
        System.setProperty("guanggao.server", SERVER + "/faq/1.html?to=");
        ((TabHost) host.view("tabHost")).setCurrentTab(1);
        host.settle(300);
        ((ViewPager) host.view("viewPager")).setCurrentItem(1, false);
        assertTrue(host.waitFor(() -> list().contains("数据异常 | 点击重试"), 5000));
        // Nothing answers at this address, so the retry fails as a network error.
        System.setProperty("guanggao.server", "http://127.0.0.1:9");
        host.touchRow("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> list().contains("网络异常 | 点击重试"), 5000));
        // Now the retry is answered by the template-detail endpoint. The list goes to its empty
        // state and the server's "not found" message appears as a toast.
        System.setProperty("guanggao.server", SERVER + "/api/mould/detail?to=");
        host.touchRow("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> list().equals("暂无数据"), 5000));
        assertEquals("模板不存在", Host.toast());
        System.setProperty("guanggao.server", SERVER);
        // With the real server back, one more tap on the state row loads all 12 items.
        host.touchRow("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> count(host) == 12, 5000));
    }

    @Test
    public void aCategoryPagesAndFiltersByKeyword() {
        library(host, "13306331003");
        assertTrue(host.waitFor(() -> count(host) == 12, 5000));
        host.touchRow("mRecyclerView", 0);
        // A category's first page has at least 4 items. Scrolling to row 3 asks for the next page,
        // bringing the count to 5. The keyword then narrows the list to its single match.
        assertTrue(host.waitFor(() -> host.top() instanceof HotAnimationActivity && count(host) >= 4, 5000));
        ((RecyclerView) host.view("mRecyclerView")).scrollToPosition(3);
        assertTrue(host.waitFor(() -> count(host) == 5, 5000));
        host.type("editKeyword", "国庆");
        assertTrue(host.waitFor(() -> count(host) == 1 && screen().contains("国庆特惠"), 5000));
        host.touchRow("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> host.top() instanceof PosterDetailsActivity && "国庆特惠".equals(text(host, "titleText")), 5000));
    }

    @Test
    public void searchPagesAndFindsByKeyword() {
        library(host, "13306331004");
        host.tap("viewSearch");
        // Each scroll to the last loaded row fetches another page: 4 grows to 8, then 8 to 9 when
        // the final, shorter page arrives.
        assertTrue(host.waitFor(() -> host.top() instanceof SearchAnimationActivity && count(host) >= 4, 5000));
        ((RecyclerView) host.view("mRecyclerView")).scrollToPosition(3);
        assertTrue(host.waitFor(() -> count(host) == 8, 5000));
        ((RecyclerView) host.view("mRecyclerView")).scrollToPosition(7);
        assertTrue(host.waitFor(() -> count(host) == 9, 5000));
        // The keyword search leaves two results, and row 1 is the second of them.
        host.type("editKeyword", "新品");
        assertTrue(host.waitFor(() -> count(host) == 2 && screen().contains("新品首发 | 设计师小张 | 夏季新款"), 5000));
        host.touchRow("mRecyclerView", 1);
        assertTrue(host.waitFor(() -> host.top() instanceof PosterDetailsActivity && "夏季新款".equals(text(host, "titleText")), 5000));
    }

    @Test
    public void detailsPreviewBothWaysWithTagsRelatedAndUsers() throws Exception {
        // Another user first uses template 1 through the API, so the details screen has an entry
        // in its list of users.
        String other = PosterEditorTest.user("13306331015");
        Host.api("/api/poster/appMould?uid=" + other + "&filename=f1&direction=1&mid=1");
        library(host, "13306331005");
        details(host, 1);
        assertTrue(screen().contains("春节大促 | 切换横版 | 红色喜庆的节日促销海报 | 节日 | 促销 | 设计师小王 | 0"));
        WebView portrait = (WebView) host.view("mWebView"), landscape = (WebView) host.view("mWebView1");
        // The portrait WebView loads the _1 page and the landscape one the _0 page. Each switch
        // flips which view is visible and swaps the label between its two texts.
        assertTrue(shadowOf(portrait).getLastLoadedUrl().endsWith("/mould/1_1/index.html"));
        assertEquals(4, ((RecyclerView) host.view("recyclerRecommend")).getAdapter().getItemCount());
        assertTrue(Host.texts(host.view("recyclerUse")).contains("用户1015"));
        host.tap("viewChange");
        assertTrue(shadowOf(landscape).getLastLoadedUrl().endsWith("/mould/1_0/index.html"));
        assertEquals(View.VISIBLE, landscape.getVisibility());
        assertEquals("切换竖版", text(host, "textChange"));
        host.tap("viewChange");
        assertEquals(View.VISIBLE, portrait.getVisibility());
        assertEquals("切换横版", text(host, "textChange"));
    }

    @Test
    public void likeCountsAndLikingAgainTakesItBack() {
        library(host, "13306331006");
        details(host, 4);
        // A tap on the heart raises the count from 0 to 1. A tap on the count itself takes the
        // like back, down to 0.
        assertEquals("0", text(host, "textFabulous"));
        host.tap("imageLike");
        assertTrue(host.waitFor(() -> "1".equals(text(host, "textFabulous")), 5000));
        host.tap("textFabulous");
        assertTrue(host.waitFor(() -> "0".equals(text(host, "textFabulous")), 5000));
    }

    @Test
    public void previewLinkIsSharedToAChatOrToMoments() {
        library(host, "13306331007");
        details(host, 5);
        String link = shadowOf((WebView) host.view("mWebView")).getLastLoadedUrl();
        host.tap("imageRight");
        host.tap("viewWeChat");
        assertTrue(host.waitFor(() -> "分享成功".equals(Host.toast()), 5000));
        assertTrue(Host.printed("WeChat share session " + link + "\n"));
        host.settle(1000);
        host.tap("imageRight");
        host.tap("viewFriends");
        assertTrue(host.waitFor(() -> Host.printed("WeChat share timeline " + link + "\n"), 5000));
    }

    @Test
    public void aSearchPageThatFailedIsFetchedAgain() {
        library(host, "15119000008");
        host.tap("viewSearch");
        assertTrue(host.waitFor(() -> host.top() instanceof SearchAnimationActivity && count(host) >= 4, 5000));
        // A search has loaded 8 items. With the server unreachable, the scroll to row 7 fails to
        // bring a new page, so the count stays at 8.
        RecyclerView list = (RecyclerView) host.view("mRecyclerView");
        list.scrollToPosition(3);
        assertTrue(host.waitFor(() -> count(host) == 8, 5000));
        System.setProperty("guanggao.server", "http://127.0.0.1:9");
        list.scrollToPosition(7);
        host.settle(1000);
        assertEquals(8, count(host));
        System.setProperty("guanggao.server", SERVER);
        // With the server back, rebinding row 7 makes the adapter ask for the next page again, and
        // the count reaches 9.
        list.getAdapter().notifyItemChanged(7);
        assertTrue(host.waitFor(() -> count(host) == 9, 5000));
    }

    @Test
    public void aLikeKeepsTheLandscapeView() {
        library(host, "15119000005");
        details(host, 1);
        String likes = text(host, "textFabulous");
        host.tap("viewChange");
        host.tap("imageLike");
        assertTrue(host.waitFor(() -> !likes.equals(text(host, "textFabulous")), 5000));
        host.tap("viewChange");
        assertEquals(View.VISIBLE, host.view("mWebView").getVisibility());
        assertEquals("切换横版", text(host, "textChange"));
        host.tap("imageLike");
        assertTrue(host.waitFor(() -> likes.equals(text(host, "textFabulous")), 5000));
    }

    @Test
    public void detailsThatFailedToLoadTakeTapsWithoutCrashing() {
        // Details are opened while the server is unreachable, so the screen has only the
        // network-error toast and no template data. The taps that follow check that switching,
        // using and sharing leave the screen open.
        library(host, "15119000006");
        assertTrue(host.waitFor(() -> count(host) == 12, 5000));
        System.setProperty("guanggao.server", "http://127.0.0.1:9");
        host.touchRow("mRecyclerView", 1);
        assertTrue(host.waitFor(() -> host.top() instanceof PosterDetailsActivity && "网络错误".equals(Host.toast()), 5000));
        host.tap("viewChange");
        host.tap("viewUseNow");
        host.tap("imageRight");
        host.settle(300);
        assertTrue(host.top() instanceof PosterDetailsActivity);
    }

    @Test
    public void aFailedPageIsLoadedOnRetry() {
        library(host, "15118000001");
        assertTrue(host.waitFor(() -> count(host) == 12, 5000));
        host.touchRow("mRecyclerView", 0);
        assertTrue(host.waitFor(() -> host.top() instanceof HotAnimationActivity && count(host) == 5, 5000));
        host.settle(500);
        RecyclerView list = (RecyclerView) host.view("mRecyclerView");
        // A one-shot observer. On the first full data change after the pull, the refreshed first
        // page, it removes itself and breaks the server. The next-page request that follows
        // therefore fails, and the count stays at 4.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                list.getAdapter().unregisterAdapterDataObserver(this);
                System.setProperty("guanggao.server", "http://127.0.0.1:9");
            }
        });
        host.pull("swipeLayout");
        assertTrue(host.waitFor(() -> count(host) == 4, 5000));
        host.settle(1000);
        // With the detail endpoint answering, the retried page yields the 模板不存在 toast.
        // notifyDataSetChanged rebinds the rows, which retries the failed page.
        System.setProperty("guanggao.server", SERVER + "/api/mould/detail?to=");
        list.getAdapter().notifyDataSetChanged();
        assertTrue(host.waitFor(() -> "模板不存在".equals(Host.toast()), 5000));
        System.setProperty("guanggao.server", SERVER);
        list.getAdapter().notifyDataSetChanged();
        // With the real server back, the retry loads the missing item, and the count returns to 5.
        assertTrue(host.waitFor(() -> count(host) == 5, 5000));
    }
}
