/*
 * Exercises the Find tab against AppRun.backend. start logs a fresh account in through Hawk and
 * launches the app, and findTab waits for the first article page. pull simulates drag gestures on
 * the RefreshLayout that wraps the list, to load more or to refresh, and open taps a row to reach
 * FindDetailsActivity. article reads the same article list straight from the backend, so expected
 * links, counts and share fields come from the server rather than from the screen. Toasts, loaded
 * URLs, started intents and log lines are checked through Robolectric shadows.
 */
package com.melbelia.kinshipmachine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.library.widget.refreshlayout.RefreshLayout;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.auth.LoginActivity;
import com.melbelia.kinshipmachine.ui.find.FindDetailsActivity;
import com.melbelia.kinshipmachine.ui.find.FindFragment;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Find tab (issue 9): browsing the articles page by page, reading one, liking it, its shop
 * link, and sharing it.
 */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest extends AppRun {

    /**
     * Shared by start and article, so two accounts made in the same ten-millisecond tick still get
     * different numbers.
     */
    private static int seq;


    /** A fresh account, logged in as LoginActivity.saveData leaves it; the app started from its splash. */
    private static MainActivity start() throws Exception {
        // An 11-digit number: 137 followed by eight zero-padded digits. For example, (t/10 + seq)
        // % 100000000 = 4521 gives 13700004521.
        String phone = String.format("137%08d", (System.currentTimeMillis() / 10 + seq++) % 100000000);
        Hawk.put("user_session", AppRun.backend.account(phone, "123456"));
        Hawk.put("phone", phone);
        Hawk.put("is_login", true);
        Hawk.put("first_in", false);
        return (MainActivity) AppRun.launch();
    }

    /** Opens the Find tab and waits for its first page; returns the tab's list. */
    private static ListView findTab(MainActivity main) {
        // Clicking the tab and idling the main looper lets the fragment transaction commit before
        // the fragment list is searched.
        main.findViewById(R.id.rl_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment find = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) find = f;
        }
        ListView list = find.getView().findViewById(R.id.listView);
        // The first page arrives asynchronously, so the adapter is polled until it holds rows.
        AppRun.waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The user scrolls to the list's end and drags it on by dy (down > 0 at the top, up < 0 at the bottom). */
    private static void pull(ListView list, float dy) {
        RefreshLayout layout = (RefreshLayout) list.getParent();
        // An upward drag scrolls to the last row and a downward one to the first, putting the list
        // at the edge where the layout takes over the gesture.
        list.setSelection(dy < 0 ? list.getAdapter().getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The finger starts 10 px inside the edge it drags away from.
        float y = dy < 0 ? layout.getHeight() - 10 : 10;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger moves a tenth of the way, then the full distance, then lifts there. For
        // example, with dy = -300 and a layout 800 high, y = 790 and the points are 790, 760, 490
        // and 490, each 50 ms apart.
        float[] ys = {y, y + dy / 10, y + dy, y + dy};
        for (int k = 0; k < actions.length; k++) {
            MotionEvent e = MotionEvent.obtain(t, t + k * 50, actions[k], 100, ys[k], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling runs whatever the release posted, so the load has been asked for when pull
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FindDetailsActivity open(ListView list, int position) {
        // A row view is built fresh from the adapter, so the row need not be on screen to be
        // clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (FindDetailsActivity) AppRun.next();
    }

    private static JsonObject article(int index) throws Exception {
        // Page 1 is fetched under another new account, prefixed 136, so the app's own session is
        // left alone. index is the article's position within that page.
        String session = AppRun.backend.account(String.format("136%08d", (System.currentTimeMillis() / 10 + seq++) % 100000000), "123456");
        JsonArray page = AppRun.backend.post("api/article/listArticle.json", session, "pageNumber", "1")
                .getAsJsonObject("data").getAsJsonArray("articleList");
        return page.get(index).getAsJsonObject();
    }

    @Test
    public void browseArticlesPageByPage() throws Exception {
        MainActivity main = start();
        ListView list = findTab(main);
        RefreshLayout layout = (RefreshLayout) list.getParent();
        // Page 1 holds ten articles.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(AppRun.texts(main).contains("Morning exercise for elders"));

        // Pulling up loads page 2, which appends three rows: 10 + 3 = 13.
        pull(list, -300);
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 13);
        assertFalse(layout.isRefreshing());
        // page 2 held 3: pulling up again asks for nothing more
        pull(list, -300);
        assertFalse(layout.isRefreshing());
        assertEquals(13, list.getAdapter().getCount());

        // Pulling down reloads page 1 and replaces the list, so the count drops from 13 back to
        // 10.
        pull(list, 300);
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 10);
        assertFalse(layout.isRefreshing());

        FindDetailsActivity details = open(list, 1);
        // The WebView of the opened detail must have loaded the link of that same article.
        assertEquals(article(1).get("link").getAsString(), shadowOf((WebView) details.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aPullUpThatFailsStopsAndAsksForTheSamePageNextTime() throws Exception {
        ListView list = findTab(start());
        RefreshLayout layout = (RefreshLayout) list.getParent();
        // While down, the backend fails every request. The finally block restores it even if the
        // wait times out, so later tests are not left offline.
        AppRun.backend.down(true);
        try {
            ShadowToast.reset();
            pull(list, -300);
            // The failure surfaces as a toast that begins with the HTTP status, and the load-more
            // spinner must stop.
            AppRun.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("HTTP 503"));
            assertFalse(layout.isRefreshing());
        } finally {
            AppRun.backend.down(false);
        }
        // With the backend back, the same pull still reaches 13 rows, so the failed page 2 was
        // asked for again rather than skipped.
        pull(list, -300);
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void readLikeAndOpenTheShopLink() throws Exception {
        ListView list = findTab(start());
        // The like count is read before liking, so the +1 can be checked later.
        int likes = article(3).get("thumbsUpNum").getAsInt();
        FindDetailsActivity details = open(list, 3);
        WebView web = details.findViewById(R.id.web_view);
        // Reports progress 100 to the WebChromeClient the screen installed, as a finished page
        // would.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(article(3).get("link").getAsString(), shadowOf(web).getLastLoadedUrl());
        List<String> texts = AppRun.texts(details);
        // The detail shows the goods name, the price and the current like count. The list of texts
        // serves as the assertion message.
        assertTrue(texts.toString(), texts.contains("Warm scarf No.4") && texts.contains("￥43.00") && texts.contains("" + likes));
        ImageView dig = details.findViewById(R.id.iv_dig);
        // Before liking, the like icon is built from d_ic_59; a successful like switches it to
        // d_ic_58.
        assertEquals(R.mipmap.d_ic_59, shadowOf(dig.getDrawable()).getCreatedFromResId());

        dig.performClick();
        String liked = details.getString(R.string.like_succeed);
        AppRun.waitUntil(() -> liked.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.d_ic_58, shadowOf(dig.getDrawable()).getCreatedFromResId());

        details.findViewById(R.id.bg_gotoTB).performClick();
        // The shop button starts an ACTION_VIEW intent whose data is the article's shopGoodsUrl.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(article(3).get("shopGoodsUrl").getAsString(), view.getDataString());

        // back on the list, pulled down: the article now shows as liked
        details.findViewById(R.id.tv_back).performClick();
        // Once the refresh ends, the same row is reopened. It must show the liked icon and a count
        // one higher, both read back from the server.
        pull(list, 300);
        AppRun.waitUntil(() -> !((RefreshLayout) list.getParent()).isRefreshing());
        details = open(list, 3);
        dig = details.findViewById(R.id.iv_dig);
        assertEquals(R.mipmap.d_ic_58, shadowOf(dig.getDrawable()).getCreatedFromResId());
        assertTrue(AppRun.texts(details).contains("" + (likes + 1)));
    }

    @Test
    public void shareToEachPlatform() throws Exception {
        FindDetailsActivity details = open(findTab(start()), 0);
        // article(0) supplies the fields each share must carry.
        JsonObject a = article(0);
        String title = a.get("title").getAsString(), summary = a.get("summary").getAsString();
        String url = a.get("shareUrl").getAsString(), image = a.get("image").getAsString();
        // The share panel starts hidden.
        assertFalse(details.findViewById(R.id.ll_layout).isShown());
        // Each row holds the platform name expected as the log prefix, the id of its button in the
        // share dialog, and then the key=value fields the logged share must contain. The third row
        // checks the URL appended to the text rather than a url field.
        String[][] expected = {
                {"Wechat", "" + R.id.share_wechat, "shareType=4", "title=" + title, "text=" + summary, "imageUrl=" + image, "url=" + url},
                {"WechatMoments", "" + R.id.share_quan, "shareType=4", "title=" + title, "text=" + summary, "imageUrl=" + image, "url=" + url},
                {"SinaWeibo", "" + R.id.share_webo, "title=" + title, "text=" + summary + url, "imageUrl=" + image},
                {"QQ", "" + R.id.share_qq, "title=" + title, "text=" + summary, "imageUrl=" + image, "titleUrl=" + url}};
        for (String[] platform : expected) {
            details.findViewById(R.id.iv_share).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Clearing logs and toasts first means the checks below see only this platform's
            // share.
            ShadowLog.clear();
            ShadowToast.reset();
            dialog.findViewById(Integer.parseInt(platform[1])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            // The platform name is the assertion message, so a failure tells which platform broke.
            assertEquals(platform[0], details.getString(R.string.ssdk_oks_share_completed), ShadowToast.getTextOfLatestToast());
            // The first line under the share log tag names the platform and prints the share
            // parameters as a map.
            String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
            assertTrue(shared, shared.startsWith(platform[0] + " share "));
            // k starts at 2 to skip the name and the button id. A field may be first after '{', in
            // the middle between ', ' and ',', or last before '}'. Anchoring on separators keeps a
            // value from matching the prefix of a longer one.
            for (int k = 2; k < platform.length; k++) {
                assertTrue(shared + " lacks " + platform[k], shared.contains(", " + platform[k] + ",")
                        || shared.contains("{" + platform[k] + ",") || shared.contains(", " + platform[k] + "}"));
            }
        }
    }

    @Test
    public void likeWithAnExpiredSessionLeadsToLogin() throws Exception {
        FindDetailsActivity details = open(findTab(start()), 2);
        // Logging the session out on the backend makes the app's next request with it come back as
        // an invalid session.
        AppRun.backend.post("api/user/logout.json", Hawk.get("user_session"));
        details.findViewById(R.id.iv_dig).performClick();
        AppRun.waitUntil(() -> "session not valid".equals(ShadowToast.getTextOfLatestToast()));
        // The icon stays d_ic_59 because the like was refused.
        assertEquals(R.mipmap.d_ic_59, shadowOf(((ImageView) details.findViewById(R.id.iv_dig)).getDrawable()).getCreatedFromResId());
        assertTrue(details.isFinishing());
        // With a default of true, a missing key also fails here; the flag must be stored as false.
        assertFalse(Hawk.get("is_login", true));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
