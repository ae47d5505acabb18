/*
 * Drives the friend and family-member features end to end through Robolectric. Each test registers
 * fresh accounts on AppRun.backend and sets up server state with direct backend posts. It then
 * logs the app in through Hawk keys and clicks through the screens, checking both what they show
 * and what the backend now holds. Every screen is built through open, which records its controller
 * so close can tear the screens down afterwards, last opened first. Idling the main looper after
 * clicks and polling with waitUntil keep each step in order with the app's asynchronous requests.
 */
package com.melbelia.kinshipmachine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.library.widget.refreshlayout.RefreshLayout;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.auth.ScanActivity;
import com.melbelia.kinshipmachine.ui.home.AddFriendActivity;
import com.melbelia.kinshipmachine.ui.home.AgreeActivity;
import com.melbelia.kinshipmachine.ui.home.CodeActivity;
import com.melbelia.kinshipmachine.ui.home.ConversationActivity;
import com.melbelia.kinshipmachine.ui.home.DetailInfoActivity;
import com.melbelia.kinshipmachine.ui.home.NewFriendActivity;
import com.melbelia.kinshipmachine.ui.home.SearchFriendActivity;
import com.melbelia.kinshipmachine.ui.mine.FriendManagerActivity;
import com.melbelia.kinshipmachine.ui.mine.PermissionManagerActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends (issue 7): accounts registered on the backend stand-in make the two sides.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest extends AppRun {

    /**
     * A single counter feeds both phone numbers and machine numbers, so none repeat within a run.
     * It starts from the clock, so separate runs begin at different values.
     */
    private static long seq = System.currentTimeMillis() * 10;

    /** The screens this test opened: closed after it, so that they hear no later test's events. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void close() {
        // The scan picture path is set per test, so it is cleared to keep a later test from
        // starting with it.
        System.clearProperty("kinship.scanImage");
        // The list is walked backwards, so screens opened on top are torn down before those
        // beneath them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                // A failure tearing down one screen is ignored, so the remaining screens are still
                // closed.
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException gone) {
            }
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void myQrCodeShowsTheOwnPhone() throws Exception {
        String a = phone();
        MainActivity main = start(a, account(a, "Ann"));
        click(main, R.id.iv_add);
        Activity add = nextScreen();
        click(add, R.id.tv_code);
        CodeActivity code = (CodeActivity) nextScreen();
        ImageView image = code.findViewById(R.id.iv_code);
        // Polls until the image view holds a bitmap drawable before reading it.
        AppRun.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The ARGB pixels are copied into a ZXing luminance source and decoded. The text must be
        // exactly the account's phone number.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        assertEquals(a, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }

    @Test
    public void searchAFriendAndSendARequest() throws Exception {
        String a = phone(), b = phone();
        // account also sets the display name, which is what the search result and the request
        // show.
        String sa = account(a, "Ann"), sb = account(b, "Bob");
        MainActivity main = start(a, sa);
        click(main, R.id.iv_add);
        click(nextScreen(), R.id.tv_search);
        SearchFriendActivity search = (SearchFriendActivity) nextScreen();
        ((EditText) search.findViewById(R.id.et_search)).setText(b);
        click(search, R.id.iv_search);
        AppRun.waitUntil(() -> AppRun.texts(search).contains("Bob"));
        assertTrue(AppRun.texts(search).contains(b));
        // row(search, 0) is the first result row, which holds the remark field and the add button.
        View row = row(search, 0);
        ((EditText) row.findViewById(R.id.et_remark)).setText("I am Ann");
        row.findViewById(R.id.tv_add).performClick();
        toast(search.getString(R.string.add_succeed));
        // The request shows up in the receiver's type-1 list with the sender's name and the typed
        // remark.
        JsonObject q = requests(sb, 1).get(0).getAsJsonObject();
        assertEquals("Ann", q.get("userName").getAsString());
        assertEquals("I am Ann", q.get("applyRemark").getAsString());
    }

    @Test
    public void addAFriendByScanningTheirCode() throws Exception {
        String a = phone(), b = phone();
        String sa = account(a, "Ann"), sb = account(b, "Bob");
        // With the camera granted up front, the scan click opens the scanner with no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The second account's code, written as a PNG, is the picture the scanner is given.
        System.setProperty("kinship.scanImage", qrPicture(b));
        MainActivity main = start(a, sa);
        click(main, R.id.iv_add);
        AddFriendActivity add = (AddFriendActivity) nextScreen();
        click(add, R.id.tv_scan);
        AgreeActivity agree = (AgreeActivity) scanned();
        assertTrue(AppRun.texts(agree).contains(b));
        ((EditText) agree.findViewById(R.id.et_verify_info)).setText("Ann here");
        click(agree, R.id.btn_agree);
        AppRun.waitUntil(agree::isFinishing);
        toast(agree.getString(R.string.add_succeed));
        JsonObject q = requests(sb, 1).get(0).getAsJsonObject();
        assertEquals("Ann here", q.get("applyRemark").getAsString());

        // Once friends, scanning the same code opens the friend's detail.
        AppRun.backend.post("api/releation/agreeApply.json", sb, "destUid", q.get("destUid").getAsString(), "type", "1");
        click(add, R.id.tv_scan);
        // A second scan of a code that is already a friend leads to the detail screen, with the
        // account-exists toast.
        DetailInfoActivity detail = (DetailInfoActivity) scanned();
        toast(detail.getString(R.string.this_account_is_exist));
        AppRun.waitUntil(() -> AppRun.texts(detail).contains("Bob"));
    }

    @Test
    public void seeRequestsAndAcceptOne() throws Exception {
        String a = phone(), b = phone(), c = phone();
        String sa = account(a, "Ann"), sb = account(b, "Bob"), sc = account(c, "Cid");
        // The first request is posted before the receiver's app starts, so it is on the list's
        // first load.
        AppRun.backend.post("api/releation/apply.json", sa, "destUid", uid(sb), "remark", "hello Bob", "type", "1");
        MainActivity main = start(b, sb);
        click(main, R.id.ll_container);
        NewFriendActivity requests = (NewFriendActivity) nextScreen();
        AppRun.waitUntil(() -> AppRun.texts(requests).contains("hello Bob"));
        // A request sent meanwhile shows on pulling the list down.
        AppRun.backend.post("api/releation/apply.json", sc, "destUid", uid(sb), "remark", "Cid here", "type", "1");
        pullDown(requests);
        AppRun.waitUntil(() -> AppRun.texts(requests).contains("Cid here"));

        // The newer request sits at row 0, so row 1 is the first one, as the check of its remark
        // on the accept screen confirms.
        row(requests, 1).findViewById(R.id.btn_agree).performClick();
        AgreeActivity agree = (AgreeActivity) nextScreen();
        assertTrue(AppRun.texts(agree).contains("hello Bob"));
        click(agree, R.id.btn_agree);
        AppRun.waitUntil(agree::isFinishing);
        // Both sides now list each other on Home; the row reads as accepted and opens the detail.
        AppRun.waitUntil(() -> AppRun.texts(main).contains("Ann"));
        assertTrue(home(sa).get("friendList").toString().contains("Bob"));
        // The accepted row changes its label to the added string, and clicking it opens the
        // friend's detail.
        AppRun.waitUntil(() -> AppRun.texts(requests).contains(requests.getString(R.string.adapters_added)));
        row(requests, 1).performClick();
        DetailInfoActivity detail = (DetailInfoActivity) nextScreen();
        AppRun.waitUntil(() -> AppRun.texts(detail).contains(a));
    }

    @Test
    public void aFriendsDetail() throws Exception {
        String a = phone(), b = phone();
        String sa = account(a, "Ann"), sb = account(b, "Bob");
        MainActivity main = annWithBob(a, sa, sb);
        NewFriendActivity requests = requestList(main);
        // Row 0 is the single request from the friend, which opens that friend's detail.
        row(requests, 0).performClick();
        DetailInfoActivity detail = (DetailInfoActivity) nextScreen();
        AppRun.waitUntil(() -> AppRun.texts(detail).contains(b));
        assertTrue(AppRun.texts(detail).contains("Bob"));

        // Pin and mute: saved, and checked again on reopening.
        click(detail, R.id.cb_top_chat);
        click(detail, R.id.cb_anti_msg);
        toast(detail.getString(R.string.reset_succeed));

        // Send a message: the chat is titled with the friend's name, there being no remark.
        click(detail, R.id.btn_send_msg);
        ConversationActivity chat = (ConversationActivity) nextScreen();
        assertEquals("Bob", chat.<TextView>findViewById(R.id.tv_name).getText().toString());
        // Opening the chat finishes the detail screen, so the detail is reopened from the request
        // row below.
        assertTrue(detail.isFinishing());
        chat.finish();

        row(requests, 0).performClick();
        DetailInfoActivity again = (DetailInfoActivity) nextScreen();
        // The reopened detail loads the saved pin and mute from the server, so the boxes are
        // polled until checked.
        AppRun.waitUntil(() -> again.<CheckBox>findViewById(R.id.cb_top_chat).isChecked());
        assertTrue(again.<CheckBox>findViewById(R.id.cb_anti_msg).isChecked());

        // The remark becomes the shown name.
        click(again, R.id.rl_remark);
        DialogFragment mark = (DialogFragment) again.getFragmentManager().findFragmentByTag("");
        EditText field = mark.getDialog().findViewById(R.id.tv_reset);
        field.setText("Brother");
        // The IME done action on the remark field submits it, and the detail's name then shows the
        // remark.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.waitUntil(() -> "Brother".equals(again.<TextView>findViewById(R.id.tv_name).getText().toString()));

        // Delete: the friend leaves Home and the chat history goes.
        String history = b + "-" + a;
        Hawk.put(history, "chat");
        click(again, R.id.btn_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first; only the positive button goes ahead.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(again::isFinishing);
        AppRun.waitUntil(() -> !AppRun.texts(main).contains("Bob"));
        assertFalse(Hawk.contains(history));
        // The delete also removes the link on the friend's side of the backend.
        assertFalse(home(sb).get("friendList").toString().contains("Ann"));
    }

    @Test
    public void familyMembers() throws Exception {
        String a = phone(), b = phone(), c = phone();
        String sa = account(a, "Ann"), sb = account(b, "Bob"), sc = account(c, "Cid");
        // The first session binds first and so manages the machine. The second is a family member.
        long machine = machine(sa, sb);
        // Type 3 sends the request to the machine's id rather than to a user.
        AppRun.backend.post("api/releation/apply.json", sc, "destUid", "" + machine, "remark", "hi grandpa", "type", "3");
        MainActivity main = start(a, sa);
        FriendManagerActivity family = family(main);
        AppRun.waitUntil(() -> AppRun.texts(family).contains(b));
        // The manager sees the permissions button, and the badge shows because a request to the
        // machine is pending.
        assertEquals(View.VISIBLE, family.findViewById(R.id.btn_permission_manager).getVisibility());
        assertEquals(View.VISIBLE, badge(family).getVisibility());

        row(family, 0).performClick();
        DetailInfoActivity detail = (DetailInfoActivity) nextScreen();
        AppRun.waitUntil(() -> AppRun.texts(detail).contains(b));
        // A family member's detail hides the delete button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete).getVisibility());

        click(family, R.id.ll_new_friend);
        NewFriendActivity requests = (NewFriendActivity) nextScreen();
        AppRun.waitUntil(() -> AppRun.texts(requests).contains("hi grandpa"));

        // From here a search adds a friend for the machine.
        String d = phone();
        String sd = account(d, "Dan");
        // The add button on the machine's request list leads to a search whose request goes to the
        // machine, as the destUid check below shows.
        click(requests, R.id.iv_add);
        SearchFriendActivity search = (SearchFriendActivity) nextScreen();
        ((EditText) search.findViewById(R.id.et_search)).setText(d);
        click(search, R.id.iv_search);
        AppRun.waitUntil(() -> AppRun.texts(search).contains("Dan"));
        row(search, 0).findViewById(R.id.tv_add).performClick();
        toast(search.getString(R.string.add_succeed));
        assertEquals(machine, requests(sd, 1).get(0).getAsJsonObject().get("destUid").getAsLong());
    }

    @Test
    public void permissions() throws Exception {
        String a = phone(), b = phone();
        String sa = account(a, "Ann"), sb = account(b, "Bob");
        machine(sa, sb);
        MainActivity main = start(a, sa);
        FriendManagerActivity family = family(main);
        // The permissions button becomes visible only once the machine data has loaded, so it is
        // polled.
        AppRun.waitUntil(() -> family.findViewById(R.id.btn_permission_manager).getVisibility() == View.VISIBLE);
        click(family, R.id.btn_permission_manager);
        PermissionManagerActivity perms = (PermissionManagerActivity) nextScreen();
        // Row 0 is the manager and row 1 the member, who starts unauthorized. status returns an
        // empty string while the row is not yet shown, so polling keeps going.
        AppRun.waitUntil(() -> status(perms, 1).equals(perms.getString(R.string.adapters_unauthorized)));
        assertEquals(perms.getString(R.string.adapters_manager), status(perms, 0));

        // Counted before the grant, so the check below measures only the dialogs it caused.
        long loadings = loadings();
        // The bottom button of the member's dialog toggles the grant. Pressed twice, it goes from
        // authorized back to unauthorized.
        choose(perms, 1, R.id.btn_bottom);
        AppRun.waitUntil(() -> status(perms, 1).equals(perms.getString(R.string.adapters_authorized)));
        toast(perms.getString(R.string.setting_succeed));
        // the grant shows its loading dialog, and the list reloading shows it again
        assertEquals(loadings + 2, loadings());
        // showedToast looks at every toast shown so far, so the list is reset to make the second
        // toast() wait for a fresh one.
        ShadowToast.reset();
        choose(perms, 1, R.id.btn_bottom);
        AppRun.waitUntil(() -> status(perms, 1).equals(perms.getString(R.string.adapters_unauthorized)));
        toast(perms.getString(R.string.setting_succeed));

        // The manager's own row only tells what a manager may do.
        row(perms, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.tv_confirm).performClick();
        assertFalse(notice.isShowing());

        // The top button hands over management: the member becomes manager and the old manager
        // drops to authorized.
        choose(perms, 1, R.id.btn_top);
        AppRun.waitUntil(() -> status(perms, 1).equals(perms.getString(R.string.adapters_manager)));
        assertEquals(perms.getString(R.string.adapters_authorized), status(perms, 0));
    }

    // ------------------------------------------------------------------ checks and error paths

    @Test
    public void listsAndDetailWithTheNetworkDown() throws Exception {
        String a = phone(), b = phone();
        String sa = account(a, "Ann"), sb = account(b, "Bob");
        MainActivity main = annWithBob(a, sa, sb);
        NewFriendActivity requests = requestList(main);
        // The finally block brings the backend back even if a check fails, so later tests run
        // online.
        AppRun.backend.down(true);
        try {
            // A pull-down whose request fails: the spinner stops.
            for (Activity screen : new Activity[]{main, requests}) {
                RefreshLayout layout = screen.findViewById(R.id.ref_layout);
                pullDown(screen);
                assertTrue(layout.isRefreshing());
                AppRun.waitUntil(() -> !layout.isRefreshing());
            }
            // A detail that could not load: sending waits for it, deleting asks as ever.
            int told = ShadowToast.shownToastCount();
            row(requests, 0).performClick();
            DetailInfoActivity detail = (DetailInfoActivity) nextScreen();
            AppRun.waitUntil(() -> ShadowToast.shownToastCount() > told);
            click(detail, R.id.btn_send_msg);
            // With no detail data, send starts nothing, while delete still opens its confirm
            // dialog.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            click(detail, R.id.btn_delete);
            assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppRun.backend.down(false);
        }
    }

    @Test
    public void searchChecksInOrder() throws Exception {
        String a = phone();
        MainActivity main = start(a, account(a, "Ann"));
        click(main, R.id.iv_add);
        click(nextScreen(), R.id.tv_search);
        SearchFriendActivity search = (SearchFriendActivity) nextScreen();
        EditText field = search.findViewById(R.id.et_search);
        // Each input is paired with the toast it must produce, in the order the checks run: blank
        // input, a number of the same length starting with 12, and the user's own number.
        Object[][] cases = {{" ", R.string.search_content_can_not_to_be_null},
                {"12" + a.substring(2), R.string.input_correctly_number}, {a, R.string.search_number_is_local}};
        for (Object[] k : cases) {
            field.setText((String) k[0]);
            click(search, R.id.iv_search);
            // The input is the assertion message, so a failure tells which case broke.
            assertEquals((String) k[0], search.getString((Integer) k[1]), ShadowToast.getTextOfLatestToast());
        }
        // A well-formed number nobody has: the empty state.
        field.setText(phone());
        click(search, R.id.iv_search);
        AppRun.waitUntil(() -> AppRun.texts(search).contains(search.getString(R.string.library_tip_empty)));
        assertEquals(View.INVISIBLE, search.findViewById(R.id.list_view).getVisibility());
    }

    @Test
    public void scanWithoutCameraOrOfAnUnknownCode() throws Exception {
        String a = phone();
        MainActivity main = start(a, account(a, "Ann"));
        click(main, R.id.iv_add);
        AddFriendActivity add = (AddFriendActivity) nextScreen();
        click(add, R.id.tv_scan);
        // Denying the camera leaves only the permission toast, and no scanner is started.
        assertEquals(add.getString(R.string.granted_permission), deny(add));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Granted, but the code is one's own: no such user to add, the scanner closes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Scanning one's own code ends with a no-such-user toast, and the scanner closes without
        // opening anything else.
        System.setProperty("kinship.scanImage", qrPicture(a));
        click(add, R.id.tv_scan);
        ScanActivity scan = (ScanActivity) nextScreen();
        AppRun.waitUntil(scan::isFinishing);
        toast("no such user");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void onlyTheManagerSeesPermissions() throws Exception {
        String a = phone(), b = phone();
        String sa = account(a, "Ann"), sb = account(b, "Bob");
        machine(sa, sb);
        // The second bound account opens the family screen. Not being manager, it never sees the
        // permissions button.
        MainActivity main = start(b, sb);
        FriendManagerActivity family = family(main);
        AppRun.waitUntil(() -> AppRun.texts(family).contains("Ann"));
        assertEquals(View.GONE, family.findViewById(R.id.btn_permission_manager).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static String phone() {
        // For example, seq % 100000000 = 42 gives 17700000042: 177 and eight zero-padded digits.
        return String.format("177%08d", seq++ % 100000000L);
    }

    /** Registers an account with this name on the stand-in; returns its session. */
    private static String account(String phone, String name) throws Exception {
        String session = AppRun.backend.account(phone, "123456");
        // Sets the display name on the new session.
        AppRun.backend.post("api/auth/perfecting.json", session, "userName", name);
        return session;
    }

    /** The Home data of an account: its id and friends. */
    private static JsonObject home(String session) throws Exception {
        // The data object of the interphone call; uid and the friend-list checks read from it.
        return AppRun.backend.post("api/index/interphone.json", session).getAsJsonObject("data");
    }

    private static String uid(String session) throws Exception {
        return home(session).get("appUserId").getAsString();
    }

    /** The first account asks, the second accepts. */
    private static void befriend(String asker, String accepter) throws Exception {
        // Type 1 is the user-to-user request, accepted at once by the other side.
        AppRun.backend.post("api/releation/apply.json", asker, "destUid", uid(accepter), "remark", "", "type", "1");
        AppRun.backend.post("api/releation/agreeApply.json", accepter, "destUid", uid(asker), "type", "1");
    }

    /** Binds a new machine to the accounts, the first being its manager; returns its id. */
    private static long machine(String... sessions) throws Exception {
        // The machine number shares the phone counter, so each call binds a new machine.
        String no = "M" + seq++;
        long id = AppRun.backend.addMachine(no);
        // Binding follows argument order, so the first session binds first.
        for (String s : sessions) AppRun.backend.post("api/device/binding.json", s, "deviceNo", no);
        return id;
    }

    private static JsonArray requests(String session, int type) throws Exception {
        // A page size of 100 brings every request of that type in one page.
        return AppRun.backend.post("api/releation/appplyFriendsList.json", session, "pageNumber", "1",
                "pageSize", "100", "type", "" + type).getAsJsonObject("data").getAsJsonArray("appplyList");
    }

    /** As AppRun.next(), keeping the screen to close it. */
    private Activity nextScreen() {
        // Takes the next intent from the application's started-activity queue and builds that
        // screen through open, so close will tear it down.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            // A class name that does not load fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup drives the screen through create, start and resume before it is recorded in
        // opened.
        ActivityController<T> c = buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Logged in as LoginActivity.saveData leaves it, the app opens on its main screen. */
    private MainActivity start(String phone, String session) {
        Hawk.put("user_session", session);
        Hawk.put("phone", phone);
        // The app user id key is set to the phone number.
        Hawk.put(Contanst.APPUSERID, phone);
        Hawk.put("userName", "");
        Hawk.put("is_login", true);
        // The host's part: the phone has a notification sound, played for a new request.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
        MainActivity main = open(MainActivity.class, null);
        // The app writes appTopic once its main screen has loaded, so waiting on it orders later
        // steps after that.
        AppRun.waitUntil(() -> Hawk.contains("appTopic"));
        return main;
    }

    /** Bob asked Ann and she accepted; Ann's app, recording and calling allowed, lists him on Home. */
    private MainActivity annWithBob(String a, String sa, String sb) throws Exception {
        // The friend asks and the user accepts, both on the backend, before the app starts.
        befriend(sb, sa);
        // Recording and calling are granted so the screens that use them open without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        MainActivity main = start(a, sa);
        AppRun.waitUntil(() -> AppRun.texts(main).contains("Bob"));
        return main;
    }

    /** Home's requests row opens the list, which shows its one request. */
    private NewFriendActivity requestList(MainActivity main) {
        click(main, R.id.ll_container);
        NewFriendActivity requests = (NewFriendActivity) nextScreen();
        // Polls until the list holds exactly the one request.
        AppRun.waitUntil(() -> requests.<ListView>findViewById(R.id.list_view).getCount() == 1);
        return requests;
    }

    /** Mine tab, then the family members screen. */
    private FriendManagerActivity family(MainActivity main) {
        // Grants the permissions the Mine tab's screens may ask for, so no prompt interrupts the
        // clicks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        click(main, R.id.rl_mine);
        // The Mine row exists only after the tab's content is shown, so both null and visibility
        // are polled.
        AppRun.waitUntil(() -> main.findViewById(R.id.rl_friendSett) != null && main.findViewById(R.id.rl_friendSett).isShown());
        click(main, R.id.rl_friendSett);
        return (FriendManagerActivity) nextScreen();
    }

    private static View badge(Activity activity) {
        // The badge is taken to be the last child of the red point's parent view.
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.tv_red_point).getParent();
        return parent.getChildAt(parent.getChildCount() - 1);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs what the click posted, such as starting a screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row the list shows at this position. */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list_view);
        shadowOf(Looper.getMainLooper()).idle();
        // The position is made relative to the first visible row. A row scrolled out of view gives
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger drags the list down and lets go. */
    private static void pullDown(Activity activity) {
        View layout = activity.findViewById(R.id.ref_layout);
        long t = SystemClock.uptimeMillis();
        // Drags from y 10 to 300 to 600 and lifts at 600, each event stamped with the current
        // time.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600},
                {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) {
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), m[0], 100, m[1], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static String status(Activity activity, int position) {
        View row = row(activity, position);
        // An empty string while the row is not shown lets callers keep polling instead of failing.
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    /** How often a loading dialog (a plain Dialog) has been shown. */
    private static long loadings() {
        // Only plain Dialog instances count; AlertDialog and other subclasses are left out.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).count();
    }

    /** Taps a member's row and one button of the dialog that opens. */
    private static void choose(Activity activity, int position, int button) {
        row(activity, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is looked up in whatever dialog opened last, so the row click must open one.
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scanner opened by the last click reads its picture; returns the screen it leads to. */
    private Activity scanned() {
        // The scanner finishes after reading, and the screen it then started is built and
        // returned.
        ScanActivity scan = (ScanActivity) nextScreen();
        AppRun.waitUntil(scan::isFinishing);
        return nextScreen();
    }

    /** Answers the pending permission request with a refusal; returns the toast then shown. */
    private static String deny(Activity activity) {
        // The pending permission request is sent as a started intent. It is answered with a denied
        // result for the names it asked for.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        // Idling lets the screen handle the result and show its toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for this toast; on time-out tells the one shown. */
    private static void toast(String expected) {
        try {
            // If waitUntil times out, the error is rethrown with the toast actually shown, to make
            // the failure readable.
            AppRun.waitUntil(() -> ShadowToast.showedToast(expected));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + expected + " but " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** A PNG of the QR code of this text, for the scanner to read. */
    private static String qrPicture(String text) throws Exception {
        // A 300 by 300 matrix: set modules become black pixels (0) and the rest white (0xFFFFFF).
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        File f = File.createTempFile("qrcode", ".png");
        // The temporary file is removed when the JVM exits.
        f.deleteOnExit();
        ImageIO.write(image, "png", f);
        return f.getPath();
    }
}
