/*
 * Runs the machine settings screens end to end under Robolectric. openMine makes a fresh account
 * with its own machine on AppRun.backend, writes the login into Hawk and opens the Mine tab;
 * openSettings then enters the settings hub. From the hub each test opens one screen, acts on it,
 * and checks both the widgets and what the backend stored, read via get, setting and list. Screens
 * are reached with open, which clicks and takes the next activity from AppRun, and dialog views
 * are found with inDialog among those showing. Reopening the hub with reopenSettings checks that
 * saved values come back, and the Contacts provider registered before each test answers the
 * contact picker.
 */
package com.melbelia.kinshipmachine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.mine.MachineSettingActivity;
import com.melbelia.kinshipmachine.widget.wheelpicker.TimePicker;
import com.melbelia.kinshipmachine.widget.wheelpicker.WheelView;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The machine's settings, as the manager of a bound machine runs them from the Mine tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineSettingJobsTest extends AppRun {

    /**
     * Session of the account that openMine created; get and the direct backend posts use it.
     */
    private String session;


    @Before
    public void phoneBook() {
        // Registers Contacts under the platform contacts authority, so the app's contact queries
        // reach it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
    }

    /** A new account bound to a new machine (so its manager), logged in, on the Mine tab. */
    private Activity openMine() throws Exception {
        // 13 followed by ten digits from the clock; e.g. a remainder of 123456789 gives
        // 13123456789.
        String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
        session = AppRun.backend.account(phone, "secret1");
        // The machine number is 87 plus the phone, so each account gets its own machine and a test
        // can rebuild the number from Hawk.
        String deviceNo = "87" + phone;
        AppRun.backend.addMachine(deviceNo);
        AppRun.backend.post("api/device/binding.json", session, "deviceNo", deviceNo);
        AppRun.backend.post("api/device/perfecting.json", session, "userName", "Grandpa Li");
        Hawk.put("user_session", session);
        Hawk.put("phone", phone);
        Hawk.put(Contanst.APPUSERID, phone);
        Hawk.put("is_login", true);
        // The main screen is built with no intent and fully set up before the Mine tab is clicked.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rl_mine);
        TextView power = main.findViewById(R.id.tv_power);
        // The power label ending in % shows that the tab has loaded the machine.
        AppRun.waitUntil(() -> power.getText().toString().endsWith("%"));
        return main;
    }

    private MachineSettingActivity openSettings() throws Exception {
        click(openMine(), R.id.rl_machineSett);
        // The hub is the activity the click started, once tv_name is filled.
        return loaded((MachineSettingActivity) AppRun.next());
    }

    /** The settings hub, once it has loaded. */
    private static MachineSettingActivity loaded(MachineSettingActivity hub) {
        AppRun.waitUntil(() -> text(hub, R.id.tv_name).length() > 0);
        return hub;
    }

    private static MachineSettingActivity reopenSettings() {
        // A fresh hub, not reached through the Mine tab, shows what the server gives back.
        return loaded(Robolectric.buildActivity(MachineSettingActivity.class).setup().get());
    }

    private static Activity open(Activity from, int id) {
        click(from, id);
        return AppRun.next();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View v) {
        // Asserting performClick's result makes a click on a view without a listener fail the
        // test.
        assertTrue(v.performClick());
        // Runs queued main-thread work so the click's effects are in place before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the dialog shown last among those showing that hold one (loading dialogs come and go). */
    private static View inDialog(int id) {
        // Walks back from the newest shown dialog and takes the first that holds the id and still
        // shows, skipping loading dialogs that have closed.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            View v = shown.get(k).findViewById(id);
            if (v != null && shown.get(k).isShowing()) return v;
        }
        return null;
    }

    private static void dialogClick(int id) {
        click(inDialog(id));
    }

    /** The screens and pickers started since the last look (the permission requests left aside). */
    private static String startedScreens() {
        List<String> l = new ArrayList<>();
        // Drains the application's started intents, so a second call sees only newer ones; none
        // gives "[]".
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) l.add(i.toString());
        }
        return l.toString();
    }

    private static String dialogText(int id) {
        return ((TextView) inDialog(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    private static void awaitPrompt() {
        AppRun.waitUntil(() -> inDialog(R.id.btn_bottom) != null);
    }

    private static void awaitToast(String s) {
        // Waits until the latest toast has this exact text.
        AppRun.waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Compares string forms, so 1 matches an int count or a JSON 1, and true matches a Boolean.
     */
    private static void await(Callable<Object> actual, Object expected) {
        AppRun.waitUntil(() -> {
            try {
                return String.valueOf(expected).equals(String.valueOf(actual.call()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private JsonObject get(String path) throws Exception {
        // The form is empty here: only the session is sent.
        return AppRun.backend.post(path, session).getAsJsonObject("data");
    }

    private String setting(String key) throws Exception {
        JsonObject s = get("api/device/deviceSetting.json");
        // Looks in the cueLight, ringAndVib and deviceInfo groups in that order, then at the top
        // level; a key found nowhere makes getAsString fail.
        for (String group : new String[]{"cueLight", "ringAndVib", "deviceInfo"}) {
            if (s.getAsJsonObject(group).has(key)) return s.getAsJsonObject(group).get(key).getAsString();
        }
        return s.get(key).getAsString();
    }

    private JsonArray list(String path, String name) throws Exception {
        return get(path).getAsJsonArray(name);
    }

    /** The number the stand-in holds for a shortcut key. */
    private String key(int k) throws Exception {
        // toString keeps the JSON quotes, hence the quoted numbers the shortcut test expects.
        return list("api/fast/fastKeySettingList.json", "fastKeyDtoList").get(k).getAsJsonObject().get("phone").toString();
    }

    /** Row position of a list view, laid out. */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only the visible rows, so the position is offset by the first visible
        // one.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Swipes a row to the left and taps the delete button that shows. */
    private static void swipeDelete(ListView list, int position) {
        ViewGroup row = (ViewGroup) row(list, position);
        // The drag starts 5 px inside the right edge at the row's vertical middle and moves half
        // the list's width to the left over 40 ms.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - list.getWidth() / 2f, y, 0));
        // The revealed delete button is the first child of the row's first child.
        click(((ViewGroup) row.getChildAt(0)).getChildAt(0));
    }

    /** Key k of the keys' wheel, turned into sight. */
    private static View key(RecyclerView wheel, int k) {
        // Scrolls first, as the layout manager finds only views that are laid out.
        wheel.scrollToPosition(k);
        shadowOf(Looper.getMainLooper()).idle();
        return wheel.getLayoutManager().findViewByPosition(k);
    }

    /** Turns the time wheels of the dialog shown last and confirms. */
    private static void pickTime(int hour, int minute) {
        TimePicker wheels = (TimePicker) inDialog(R.id.time_picker);
        wheels.setHours(hour);
        // The minute is set one past and then back, so it always changes on the way; e.g. 0 goes
        // to 1 and back to 0.
        wheels.setMinutes(minute + 1);
        wheels.setMinutes(minute);
        dialogClick(R.id.btn_ok);
    }

    /** Answers the contact picker the screen started with the phone's contact of that id. */
    private static void pickContact(Activity a, View icon, long id) {
        // READ_CONTACTS is granted here; without it the SOS screen only toasts, as the refusal
        // test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(icon);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers with the content URI of contact id, e.g. contacts/7.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's contacts: 7 with one number, 8 with none. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Number queries use the /data/phones paths; any other query is for the contact
            // itself, whose id is the URI's last segment.
            boolean phones = uri.getPath().startsWith("/data/phones");
            MatrixCursor c = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            if (!phones) c.addRow(new Object[]{uri.getLastPathSegment(), "Aunt May"});
            // Only a number query whose first argument is 8 gets no row; the dashes and space are
            // gone by the time the number shows, as 13800138000 in the tests.
            if (phones && (args == null || !args[0].equals("8"))) c.addRow(new Object[]{"138-0013 8000"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void hubSwitchesAreSavedAndShownAgain() throws Exception {
        // The hub starts with refusal and fixed pattern off, broadcast on, Simplified Chinese and
        // 24-hour.
        MachineSettingActivity hub = openSettings();
        String on = hub.getString(R.string.open), off = hub.getString(R.string.close);
        assertEquals(String.join("|", off, off, on, hub.getString(R.string.simplified_chinese),
                hub.getString(R.string.twenty_four_hour)), switches(hub));

        // Each row opens a choice dialog whose btn_top, btn_middle or btn_end picks an option.
        click(hub, R.id.ll_refuse_stranger);
        dialogClick(R.id.btn_top);
        click(hub, R.id.ll_fixed_pattern);
        dialogClick(R.id.btn_top);
        click(hub, R.id.ll_voice_broadcast);
        // Broadcast is on, so its dialog offers to close it.
        assertEquals(off, dialogText(R.id.btn_top));
        dialogClick(R.id.btn_top);
        click(hub, R.id.ll_language);
        dialogClick(R.id.btn_end);
        click(hub, R.id.ll_time_pattern);
        dialogClick(R.id.btn_middle);
        // Three suns are lit at first; tapping level 4 (counted from 0) lights five, read from the
        // sheet still shown, hence null.
        assertEquals(3, litLevels(hub));
        click(level(4));
        assertEquals(5, litLevels(null));

        String changed = String.join("|", on, on, off, hub.getString(R.string.English), hub.getString(R.string.twelve_hour));
        assertEquals(changed, switches(hub));
        // The backend holds the switches as 1 and 0, the language as en, the format as 12 and the
        // brightness as 5.
        await(() -> String.join("|", setting("refusStrangers"), setting("fixedPhone"), setting("recordBroadcast"),
                setting("language"), setting("timeFormat"), setting("brightnessCtl")), "1|1|0|en|12|5");

        // With Hawk cleared except for the session, the reopened hub can only show what it loads
        // from the server.
        Hawk.deleteAll();
        Hawk.put("user_session", session);
        MachineSettingActivity again = reopenSettings();
        assertEquals(changed, switches(again));
        assertEquals(5, litLevels(again));
    }

    private static String switches(Activity hub) {
        return String.join("|", text(hub, R.id.tv_refuse_stranger), text(hub, R.id.tv_fixed_pattern),
                text(hub, R.id.tv_voice_broadcast), text(hub, R.id.tv_language), text(hub, R.id.tv_time_pattern));
    }

    /** Level k of the brightness sheet shown last, laid out. */
    private static View level(int k) {
        RecyclerView levels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pick_rv);
        // The sheet's RecyclerView is measured and laid out by hand so its level views exist.
        levels.measure(0, 0);
        levels.layout(0, 0, 1000, 100);
        return levels.getLayoutManager().findViewByPosition(k);
    }

    /** The lit levels of the brightness sheet, opened from the hub unless it is null. */
    private static int litLevels(Activity hub) {
        if (hub != null) click(hub, R.id.rl_light_control);
        int n = 0;
        for (int k = 0; k < 6; k++) {
            ImageView sun = level(k).findViewById(R.id.img);
            // A level counts as lit when its image was made from d6_ic_sun3.
            n += shadowOf(sun.getDrawable()).getCreatedFromResId() == R.mipmap.d6_ic_sun3 ? 1 : 0;
        }
        return n;
    }

    /** The check boxes' states as 1 and 0. */
    private static String checked(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // One digit per box in the order given; e.g. checked, unchecked, checked gives 101.
        for (int id : ids) b.append(((CompoundButton) a.findViewById(id)).isChecked() ? 1 : 0);
        return b.toString();
    }

    @Test
    public void elderInfoIsSavedAndRefreshesTheHub() throws Exception {
        MachineSettingActivity hub = openSettings();
        Activity info = open(hub, R.id.ll_basic_info);
        assertEquals("Grandpa Li", text(info, R.id.tv_name));
        assertEquals(info.getString(R.string.male), text(info, R.id.tv_sex));

        click(info, R.id.rl_name);
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        // The name goes through the input screen, started for a result with flag 200.
        assertEquals(200, asked.intent.getIntExtra("flag", 0));
        Activity input = AppRun.next();
        type(input.getWindow().getDecorView(), R.id.et_content, "Grandma Wang");
        click(input, R.id.btn_bind);
        AppRun.waitUntil(input::isFinishing);
        // The input screen's result is handed back by hand, as Robolectric does not pass it
        // between activities built apart.
        shadowOf(info).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("Grandma Wang", text(info, R.id.tv_name));

        click(info, R.id.rl_sex);
        dialogClick(R.id.btn_middle);
        await(() -> text(info, R.id.tv_sex), info.getString(R.string.female));
        // The hub reloads on the change (event 5005) and so shows the new name too.
        await(() -> text(hub, R.id.tv_name), "Grandma Wang");

        click(info, R.id.rl_birthday);
        // Year index 50, month index 2 and day index 4 give 1950-03-05, so the year wheel starts
        // at 1900 and the others at 1.
        ViewGroup wheels = (ViewGroup) inDialog(R.id.datepicker_layout);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(50);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(2);
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(4);
        dialogClick(R.id.bg_Refush);
        await(() -> text(info, R.id.tv_birthday), "1950-03-05");

        // A blank 40×30 PNG serves as the new face.
        File png = File.createTempFile("face", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        click(info, R.id.rl_avatar);
        dialogClick(R.id.btn_middle);
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("kinship.picturePath", png.getPath()));
        // The saved avatar path contains /files/ once the upload is done.
        await(() -> setting("avatar").contains("/files/"), true);

        assertEquals("Grandma Wang", setting("userName"));
        // sex "1" after btn_middle was chosen in the sex dialog.
        assertEquals("1", setting("sex"));
        assertEquals("1950-03-05", setting("birthday"));
        Activity again = open(reopenSettings(), R.id.ll_basic_info);
        assertEquals("Grandma Wang", text(again, R.id.tv_name));
        assertEquals(info.getString(R.string.female), text(again, R.id.tv_sex));
        assertEquals("1950-03-05", text(again, R.id.tv_birthday));
    }

    @Test
    public void themeIsSavedAndShownOnReopening() throws Exception {
        MachineSettingActivity hub = openSettings();
        Activity theme = open(hub, R.id.rl_theme);
        // Theme 1 is marked at first.
        assertEquals(View.VISIBLE, theme.findViewById(R.id.iv_1).getVisibility());
        click(theme, R.id.card_view_2);
        click(theme, R.id.btn_confirm);
        AppRun.waitUntil(theme::isFinishing);
        // Choosing card 2 and confirming stores theme 2, and the reopened screen marks iv_2 and
        // hides iv_1.
        assertEquals("2", setting("theme"));
        Activity again = open(reopenSettings(), R.id.rl_theme);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_2).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iv_1).getVisibility());
    }

    @Test
    public void tipLightsAreConfirmedAndSaved() throws Exception {
        Activity lights = open(openSettings(), R.id.rl_light);
        int[] boxes = {R.id.cb_missed_calls, R.id.cb_tip_at_time, R.id.cb_voice_msg};
        // All three lights start on, and a click on a box first asks in a dialog.
        assertEquals("111", checked(lights, boxes));
        click(lights, R.id.cb_tip_at_time);
        // The light is on, so the dialog offers to close it.
        assertEquals(lights.getString(R.string.close), dialogText(R.id.btn_top));
        dialogClick(R.id.btn_top);
        click(lights, R.id.cb_missed_calls);
        dialogClick(R.id.btn_top);
        click(lights, R.id.cb_voice_msg);
        // Cancel keeps voice messages on, which gives 001.
        dialogClick(R.id.btn_cancel);
        assertEquals("001", checked(lights, boxes));
        // The three settings are joined in box order.
        await(() -> setting("missedCalls") + setting("timedRemind") + setting("voiceMsg"), "001");
        assertEquals("001", checked(open(reopenSettings(), R.id.rl_light), boxes));
    }

    @Test
    public void ringtonePlaysAndIsSavedWithVibration() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Records every data source the player is given, so the last one shows which tone played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        Activity ring = open(openSettings(), R.id.rl_ring_and_vibrate);
        ListView tones = ring.findViewById(R.id.ring_lv);
        // Eight tones, the seventh (row 6) being the fast pace one.
        assertEquals(8, tones.getCount());
        assertEquals(ring.getString(R.string.fast_pace), text(row(tones, 6), R.id.rb_title));
        click(row(tones, 7).findViewById(R.id.rb_title));
        // Tapping row 7 plays the langman raw resource.
        assertEquals(DataSource.toDataSource(ring, Uri.parse("android.resource://" + ring.getPackageName() + "/" + R.raw.langman)),
                played.get(played.size() - 1));
        click(ring, R.id.cb_vibrate);
        click(ring, R.id.cb_key_voice);
        // The stored ringtone is the tone's title text, with vibration and key sound 0 after the
        // two clicks.
        await(() -> setting("ringtone") + setting("vibration") + setting("keyPressSound"),
                ring.getString(R.string.romance_vocie) + "00");

        Activity again = open(reopenSettings(), R.id.rl_ring_and_vibrate);
        assertTrue(((CompoundButton) row(again.findViewById(R.id.ring_lv), 7).findViewById(R.id.rb_title)).isChecked());
        // Vibrate and key voice off, the other two still on: 0011.
        assertEquals("0011", checked(again, R.id.cb_vibrate, R.id.cb_key_voice, R.id.cb_send_voice, R.id.cb_voice_msg_noti));
    }

    @Test
    public void quietPeriodIsAddedAndSwitched() throws Exception {
        MachineSettingActivity hub = openSettings();
        assertEquals(hub.getString(R.string.close), text(hub, R.id.tv_do_not_disturb));
        Activity quiet = open(hub, R.id.ll_do_not_disturb);
        ListView periods = quiet.findViewById(R.id.list_view);
        Activity add = open(quiet, R.id.btn_add);
        click(add, R.id.ll_start_time);
        // 22:00 to 07:30 crosses midnight and is accepted.
        pickTime(22, 0);
        click(add, R.id.ll_end_time);
        pickTime(7, 30);
        click(add, R.id.btn_save);
        awaitToast(add.getString(R.string.add_succeed));
        assertTrue(add.isFinishing());
        // The list reloads with the new period after the add screen finishes.
        await(periods::getCount, 1);
        assertEquals("22:00-07:30", text(row(periods, 0), R.id.tv_time));
        assertTrue(((CheckBox) row(periods, 0).findViewById(R.id.cb_enable)).isChecked());
        click(quiet, R.id.tv_back);
        // The hub shows the now enabled period as open once the quiet screen closes.
        await(() -> text(hub, R.id.tv_do_not_disturb), hub.getString(R.string.open));

        Activity again = open(hub, R.id.ll_do_not_disturb);
        ListView shown = again.findViewById(R.id.list_view);
        await(shown::getCount, 1);
        click(row(shown, 0).findViewById(R.id.cb_enable));
        // Unchecking stores enable 0 on the server, and the hub goes back to closed.
        await(() -> list("api/ndisturb/ndisturbList.json", "ndisturbList").get(0).getAsJsonObject().get("enable"), 0);
        click(again, R.id.tv_back);
        await(() -> text(hub, R.id.tv_do_not_disturb), hub.getString(R.string.close));
    }

    @Test
    public void switchesTheServerRefusesShowTheirOldStateAgain() throws Exception {
        MachineSettingActivity hub = openSettings();
        AppRun.backend.post("api/ndisturb/addNdisturb.json", session, "startTime", "22:00", "endTime", "07:30");
        ListView periods = open(hub, R.id.ll_do_not_disturb).findViewById(R.id.list_view);
        await(periods::getCount, 1);
        Activity lights = open(hub, R.id.rl_light);
        Activity ring = open(hub, R.id.rl_ring_and_vibrate);
        // the machine is unbound meanwhile (from another phone): its settings can't change
        AppRun.backend.post("api/udevice/unbindDevice.json", session);
        click(row(periods, 0).findViewById(R.id.cb_enable));
        // The server refuses, so each box returns to its checked state.
        await(() -> ((CheckBox) row(periods, 0).findViewById(R.id.cb_enable)).isChecked(), true);
        click(lights, R.id.cb_tip_at_time);
        dialogClick(R.id.btn_top);
        await(() -> checked(lights, R.id.cb_tip_at_time), "1");
        click(ring, R.id.cb_vibrate);
        await(() -> checked(ring, R.id.cb_vibrate), "1");
    }

    @Test
    public void lightsAndRingOpenOnceTheSettingsHaveLoaded() throws Exception {
        Activity mine = openMine();
        // the machine is unbound meanwhile (from another phone): the settings can't load
        AppRun.backend.post("api/udevice/unbindDevice.json", session);
        MachineSettingActivity hub = (MachineSettingActivity) open(mine, R.id.rl_machineSett);
        awaitToast("no machine bound");
        click(hub, R.id.rl_light);
        click(hub, R.id.rl_ring_and_vibrate);
        // Neither screen starts while the settings have failed to load.
        assertEquals("[]", startedScreens());
        // bound again, a tap loads the settings, the next one opens the screen
        AppRun.backend.post("api/device/binding.json", session, "deviceNo", "87" + Hawk.get("phone"));
        // This first tap only reloads the settings.
        click(hub, R.id.rl_light);
        AppRun.waitUntil(() -> !text(hub, R.id.tv_language).isEmpty());
        assertEquals("111", checked(open(hub, R.id.rl_light), R.id.cb_missed_calls, R.id.cb_tip_at_time, R.id.cb_voice_msg));
    }

    @Test
    public void sosContactsAreTypedPickedAndDeleted() throws Exception {
        Activity sos = open(openSettings(), R.id.rl_sos_setting);
        // The SOS screen prompts about the emergency identity first; btn_bottom dismisses the
        // prompt.
        awaitPrompt();
        assertEquals(sos.getString(R.string.sos_setting_tip), dialogText(R.id.tv_des));
        dialogClick(R.id.btn_bottom);
        ListView rows = sos.findViewById(R.id.list_view);
        assertEquals(1, rows.getCount());
        EditText number = row(rows, 0).findViewById(R.id.ed_num);
        number.setText("13911112222");
        // IME done on a row's number asks to save it.
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sos.getString(R.string.save_sos), dialogText(R.id.tv_title));
        dialogClick(R.id.tv_confirm);
        awaitToast(sos.getString(R.string.save_succeed));
        assertEquals(1, list("api/sos/sosContactList.json", "sosContactList").size());
        // The list reloads and, the identity being still empty, prompts again.
        awaitPrompt();
        dialogClick(R.id.btn_bottom);
        click(sos, R.id.btn_add);
        // btn_add appends an empty row.
        assertEquals(2, rows.getCount());
        // a contact without a number is refused
        pickContact(sos, row(rows, 1).findViewById(R.id.iv_contact), 8);
        assertEquals(sos.getString(R.string.input_phone_number), ShadowToast.getTextOfLatestToast());
        pickContact(sos, row(rows, 1).findViewById(R.id.iv_contact), 7);
        await(() -> text(row(rows, 1), R.id.ed_num), "13800138000");
        // Picking a number saves it at once, making two contacts on the server.
        assertEquals(2, list("api/sos/sosContactList.json", "sosContactList").size());

        swipeDelete(rows, 0);
        // button1 is the positive button of the platform's alert dialog.
        dialogClick(android.R.id.button1);
        awaitToast(sos.getString(R.string.delete_succeed));
        await(rows::getCount, 1);
        // The deleted first row leaves the picked contact as the only one.
        assertEquals("13800138000", text(row(rows, 0), R.id.ed_num));
        assertEquals("13800138000", list("api/sos/sosContactList.json", "sosContactList").get(0).getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void emergencyIdentityIsFilledFromThePromptAndLoadedAgain() throws Exception {
        Activity sos = open(openSettings(), R.id.rl_sos_setting);
        awaitPrompt();
        // btn_top on the prompt opens the identity form.
        dialogClick(R.id.btn_top);
        Activity form = AppRun.next();
        View v = form.getWindow().getDecorView();
        type(v, R.id.et_name, "Li Ming");
        type(v, R.id.et_age, "78");
        type(v, R.id.et_blood_type, "A");
        type(v, R.id.et_drug, "penicillin");
        pickContact(form, form.findViewById(R.id.iv_contact), 7);
        assertEquals("13800138000", text(form, R.id.ed_contact));
        click(form, R.id.btn_save);
        AppRun.waitUntil(form::isFinishing);
        JsonObject saved = get("api/sos/getProfile.json");
        assertEquals("Li Ming", saved.get("relname").getAsString());
        assertEquals("13800138000", saved.get("contact").getAsString());
        assertEquals("penicillin", saved.get("allergy").getAsString());
        // isExitProfile turns true once an identity is saved.
        assertTrue(get("api/sos/sosContactList.json").get("isExitProfile").getAsBoolean());
        // btn_info brings the prompt back, and its btn_top opens the form filled from the server.
        click(sos, R.id.btn_info);
        dialogClick(R.id.btn_top);
        Activity again = AppRun.next();
        await(() -> text(again, R.id.et_name), "Li Ming");
        assertEquals("78", text(again, R.id.et_age));
        assertEquals("A", text(again, R.id.et_blood_type));
        assertEquals("13800138000", text(again, R.id.ed_contact));
    }

    @Test
    public void shortcutKeyIsBoundTypedOrFromContacts() throws Exception {
        Activity keys = open(openSettings(), R.id.rl_shortcut_key_setting);
        RecyclerView wheel = keys.findViewById(R.id.recycler_view);
        click(key(wheel, 3));
        // tv_rank shows the number of the chosen key.
        assertEquals("3", text(keys, R.id.tv_rank));
        type(keys.getWindow().getDecorView(), R.id.tv_num, "13955556666");
        click(keys, R.id.btn_save);
        awaitToast(keys.getString(R.string.setting_succeed));
        assertEquals("\"13955556666\"", key(3));
        // A key with a number bound is drawn with shape_key_bind_number; an empty one keeps
        // shape_key_number.
        await(() -> shadowOf(key(wheel, 3).findViewById(R.id.tv_key).getBackground()).getCreatedFromResId(),
                R.drawable.shape_key_bind_number);

        click(key(wheel, 1));
        assertEquals("", text(keys, R.id.tv_num));
        assertEquals(R.drawable.shape_key_number, shadowOf(key(wheel, 1).findViewById(R.id.tv_key).getBackground()).getCreatedFromResId());
        pickContact(keys, keys.findViewById(R.id.iv_contact), 7);
        assertEquals("13800138000", text(keys, R.id.tv_num));
        click(keys, R.id.btn_save);
        await(() -> key(1), "\"13800138000\"");

        click(keys, R.id.btn_des);
        assertEquals(keys.getString(R.string.key_des), dialogText(R.id.tv_des));
        Activity again = open(reopenSettings(), R.id.rl_shortcut_key_setting);
        RecyclerView shown = again.findViewById(R.id.recycler_view);
        // Waits until the wheel is built after the list loads.
        AppRun.waitUntil(() -> key(shown, 3) != null);
        click(key(shown, 3));
        assertEquals("13955556666", text(again, R.id.tv_num));
    }

    @Test
    public void smsReceiptsAreReadDeletedAndBalanceQueried() throws Exception {
        Activity mine = openMine();
        // Gives the machine a SIM number, so the balance query can run; balanceNeedsTheMachinesSim
        // shows the failure without one.
        AppRun.backend.post("api/device/checkPhone.json", session, "phone", "14700001111");
        Activity sms = open(mine, R.id.rl_messageReceiver);
        ListView rows = sms.findViewById(R.id.list_view);
        // A fresh machine has two messages, sender 10086 first.
        await(rows::getCount, 2);
        assertEquals("10086", text(row(rows, 0), R.id.tv_phone));
        // Tapping row 1 opens its detail screen.
        assertTrue(rows.performItemClick(row(rows, 1), 1, 0));
        Activity detail = AppRun.next();
        assertEquals("13800000000", text(detail, R.id.tv_title));
        assertEquals("2024-05-31 20:15:00", text(detail, R.id.tv_time));
        assertEquals("Dad, we come to visit on Sunday.", text(detail, R.id.tv_content));

        swipeDelete(rows, 0);
        await(rows::getCount, 1);
        assertEquals(1, list("api/fmMsg/listMessage.json", "messageList").size());
        click(sms, R.id.btn_query);
        // The query toasts text_content, and the reply appears at the top, making two rows again.
        awaitToast(sms.getString(R.string.text_content));
        await(rows::getCount, 2);
        assertEquals("Your balance is 23.50 yuan.", text(row(rows, 0), R.id.tv_content));
    }

    // ------------------------------------------------------------------ checks and error paths

    @Test
    public void quietPeriodsKeepTheFirstAndAtMostFour() throws Exception {
        MachineSettingActivity hub = openSettings();
        for (String start : new String[]{"01:00", "02:00", "03:00", "04:00"}) {
            AppRun.backend.post("api/ndisturb/addNdisturb.json", session, "startTime", start, "endTime", "05:00");
        }
        Activity quiet = open(hub, R.id.ll_do_not_disturb);
        ListView periods = quiet.findViewById(R.id.list_view);
        // Four periods from the backend, which is the cap.
        await(periods::getCount, 4);
        click(quiet, R.id.btn_add);
        // A fifth is refused with a toast, and no screen starts.
        assertEquals(quiet.getString(R.string.up_to_four_time_periods), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", startedScreens());
        swipeDelete(periods, 0);
        // The first period cannot be deleted.
        assertEquals(quiet.getString(R.string.this_mode_can_not_delete), ShadowToast.getTextOfLatestToast());
        // Deleting position 2 (03:00) leaves 01:00, 02:00 and 04:00, so 04:00 moves up to position
        // 2.
        swipeDelete(periods, 2);
        await(periods::getCount, 3);
        assertEquals("04:00-05:00", text(row(periods, 2), R.id.tv_time));
        JsonArray left = list("api/ndisturb/ndisturbList.json", "ndisturbList");
        assertEquals(3, left.size());
        assertEquals("01:00-05:00", left.get(0).getAsJsonObject().get("ndisturbTime").getAsString());
        click(quiet, R.id.btn_add);
        // Below the cap, add opens the add screen again.
        assertTrue(AppRun.next().getClass().getName().endsWith("AddTimeActivity"));
    }

    @Test
    public void sosRefusesEmptyNumbersAnEleventhRowPickingWithoutPermissionAndAnIncompleteIdentity() throws Exception {
        Activity sos = open(openSettings(), R.id.rl_sos_setting);
        awaitPrompt();
        dialogClick(R.id.btn_bottom);
        ListView rows = sos.findViewById(R.id.list_view);
        ((EditText) row(rows, 0).findViewById(R.id.ed_num)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // An empty number, once confirmed, is refused and nothing is saved.
        shadowOf(Looper.getMainLooper()).idle();
        dialogClick(R.id.tv_confirm);
        awaitToast(sos.getString(R.string.input_phone_number));
        assertEquals(0, list("api/sos/sosContactList.json", "sosContactList").size());

        // No READ_CONTACTS was granted in this test, so the contact icon only toasts.
        click(row(rows, 0).findViewById(R.id.iv_contact));
        assertEquals(sos.getString(R.string.granted_permission), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", startedScreens());

        // Nine clicks grow the one row to ten; the next is refused.
        for (int n = 1; n < 10; n++) click(sos, R.id.btn_add);
        assertEquals(10, rows.getCount());
        click(sos, R.id.btn_add);
        assertEquals(10, rows.getCount());
        assertEquals(sos.getString(R.string.max_can_save_10), ShadowToast.getTextOfLatestToast());

        click(sos, R.id.btn_info);
        dialogClick(R.id.btn_top);
        Activity form = AppRun.next();
        View v = form.getWindow().getDecorView();
        // Contact alone, then name alone: both are refused with fill_info, the form stays open and
        // no identity is saved.
        type(v, R.id.ed_contact, "13800138000");
        click(form, R.id.btn_save);
        assertEquals(form.getString(R.string.fill_info), ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_name, "Li Ming");
        type(v, R.id.ed_contact, "");
        click(form, R.id.btn_save);
        assertEquals(form.getString(R.string.fill_info), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(get("api/sos/sosContactList.json").get("isExitProfile").getAsBoolean());
    }

    @Test
    public void balanceNeedsTheMachinesSimAndAnEmptyListSaysSo() throws Exception {
        Activity sms = open(openMine(), R.id.rl_messageReceiver);
        ListView rows = sms.findViewById(R.id.list_view);
        await(rows::getCount, 2);
        click(sms, R.id.btn_query);
        // No SIM was set for this machine, so the query fails and the list is unchanged.
        awaitToast(sms.getString(R.string.check_fail));
        assertEquals(2, list("api/fmMsg/listMessage.json", "messageList").size());
        swipeDelete(rows, 0);
        await(rows::getCount, 1);
        swipeDelete(rows, 0);
        await(rows::getCount, 0);
        // With both messages deleted, the empty-list tip is among the screen's texts.
        assertTrue(AppRun.texts(sms).contains(sms.getString(R.string.library_tip_empty)));
    }
}
