/*
 * Drives the app's Mine tab under Robolectric and checks timed reminders, the machine's phone book
 * and eggs against the test backend held by AppRun. Every test starts from boundUserOnMineTab,
 * which registers a fresh account, binds a new machine and opens MainActivity on the Mine tab. The
 * tests then tap through the screens with the private helpers and read the backend's lists to
 * check what was saved. Each action is followed by idle or idleFor, which run the main looper's
 * posted work and move its clock, and screens the app starts are taken one by one through
 * AppRun.next. ShadowPictureFactory lets a resource that is no picture decode to null, and
 * PhoneContacts answers contact queries with a single contact.
 */
package com.melbelia.kinshipmachine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.mine.TimedSettingActivity;
import com.melbelia.kinshipmachine.widget.wheelpicker.TimePicker;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Timed reminders, the machine's phone book and eggs, each run from the Mine tab of a user whose
 * machine is bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderJobsTest.ShadowPictureFactory.class)
public class ReminderJobsTest extends AppRun {

    /**
     * Session token from the account call, sent with every backend request the helpers make, so
     * lists and saves belong to this test's user.
     */
    private String session;
    /**
     * MainActivity on the Mine tab; open(int) taps its rows, so it must be set before any test
     * body runs.
     */
    private MainActivity main;


    /**
     * Runs before every test, so each test gets a new account and a new machine and sees none of
     * another test's reminders, contacts or eggs.
     */
    @Before
    public void boundUserOnMineTab() throws Exception {
        // Grants up front the permissions the recording, contact, camera, storage, call and SMS
        // paths may ask for, so no permission prompt interrupts a flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        // An 11-digit number starting with 13, varied by the clock so each run registers a new
        // account; for example, a remainder of 123456789 gives 13123456789.
        String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
        session = AppRun.backend.account(phone, "secret1");
        // The device number also comes from the clock, so addMachine never gets a number a
        // previous test already bound.
        String deviceNo = "KM" + System.nanoTime();
        AppRun.backend.addMachine(deviceNo);
        // Binding must answer code 200, or every later step would run for a user with no machine.
        assertEquals(200, AppRun.backend.post("api/device/binding.json", session, "deviceNo", deviceNo).get("code").getAsInt());
        // Written to Hawk before the activity is built, so MainActivity starts with this session,
        // phone and login flag.
        Hawk.put("user_session", session);
        Hawk.put("phone", phone);
        Hawk.put("is_login", true);
        // the phone's player plays any recording, for two seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // setup runs the activity through create, start and resume; clicking rl_mine then switches
        // to the Mine tab whose rows the tests open.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.rl_mine));
    }

    // ------------------------------------------------------------------ timed reminders

    @Test
    public void addReminderByVoiceOnWeekdays() throws Exception {
        Activity list = open(R.id.rl_TimedReminding);
        // A new user has no reminders, so the list first shows the empty tip.
        shows(list, list.getString(R.string.library_tip_empty));
        Activity way = open(list, R.id.btn_add);
        // A 3000 ms hold on the record button becomes a 3 s clip, which the result screen shows as
        // "3s" and the backend later stores as duration 3.
        hold(way.findViewById(R.id.iv_record), 3000);
        Activity result = AppRun.next();
        assertTrue(AppRun.texts(result).contains("3s"));
        click(result.findViewById(R.id.rl_audio));
        // d_ic_10 is the icon while playing. After 3000 ms, past the player's 2 s length, it must
        // switch to d_ic_11.
        assertEquals(R.mipmap.d_ic_10, icon(result.findViewById(R.id.iv_play)));
        idleFor(3000);
        assertEquals(R.mipmap.d_ic_11, icon(result.findViewById(R.id.iv_play)));
        click(result.findViewById(R.id.tv_confirm));
        // Confirm sends a request, and the setting screen starts only when the answer arrives, so
        // await polls for it.
        Activity setting = await();
        TimePicker picker = setting.findViewById(R.id.time_picker);
        // Dragging the hour wheel up by two items moves the hour forward by two, wrapping past
        // midnight: 23 becomes 1.
        int hour = (picker.getHours() + 2) % 24;
        drag(picker.getChildAt(0), 2);
        // a layout pass, as when the keyboard shows, keeps the picked time
        picker.requestLayout();
        idle();
        Dialog week = dialogOf(setting, R.id.ll_again);
        click(week.findViewById(R.id.cb_monday));
        click(week.findViewById(R.id.cb_wednesday));
        week.cancel();
        idle();
        // The weekday label joins the chosen days in week order with a comma.
        assertEquals(setting.getString(R.string.w_Monday) + "," + setting.getString(R.string.w_Wednesday), text(setting, R.id.tv_weekDay));
        int minute = picker.getMinutes();
        click(setting.findViewById(R.id.btn_confirm));
        // Confirm saves through the backend, and the screen finishes only after the answer, hence
        // the wait before checking the toast.
        AppRun.waitUntil(setting::isFinishing);
        toast(setting, R.string.save_succeed);
        // Results go back up the chain, setting to result and then result to way; way must finish
        // once it has the result.
        returnResult(result, setting);
        returnResult(way, result);
        assertTrue(way.isFinishing());
        String time = String.format("%02d:%02d", hour, minute);
        shows(list, time);
        JsonObject alarm = alarms().get(0).getAsJsonObject();
        assertEquals(hour, alarm.get("hour").getAsInt());
        // Monday and Wednesday are stored as "1,3", so days are numbered from Monday as 1.
        assertEquals("1,3", alarm.get("repeatTime").getAsString());
        assertEquals(3, alarm.get("duration").getAsInt());
        // The recording was uploaded, and alarmStr holds the backend's file path for it.
        assertTrue(alarm.get("alarmStr").getAsString().contains("/files/"));
    }

    @Test
    public void addReminderByTextOnADate() throws Exception {
        Activity list = open(R.id.rl_TimedReminding);
        Activity way = open(list, R.id.btn_add);
        // The text path skips recording: iv_input opens a typing screen, and btn_save on it opens
        // the same setting screen.
        Activity input = open(way, R.id.iv_input);
        ((EditText) input.findViewById(R.id.et_alarm)).setText("吃药");
        Activity setting = open(input, R.id.btn_save);
        Dialog calendar = dialogOf(setting, R.id.ll_date);
        click(calendar.findViewById(R.id.tv_next_month));
        // The first day of next month, the same day the test taps in the calendar after one tap on
        // next month.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, 1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        ViewGroup grid = calendar.findViewById(R.id.grid_view);
        // The grid is expected to start its first row on Sunday with blanks before day 1, so
        // DAY_OF_WEEK - 1 is the cell index; a month starting on a Wednesday (4) puts day 1 at
        // child 3.
        click(grid.getChildAt(first.get(Calendar.DAY_OF_WEEK) - 1).findViewById(R.id.tv_date));
        click(calendar.findViewById(R.id.btn_choose_date));
        // The setting screen and the backend both use the yyyy-MM-dd form, which specifyTime is
        // compared with below.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(first.getTime());
        assertEquals(date, text(setting, R.id.tv_date));
        click(setting.findViewById(R.id.btn_confirm));
        AppRun.waitUntil(setting::isFinishing);
        returnResult(input, setting);
        returnResult(way, input);
        assertTrue(way.isFinishing());
        // The list reloads after the result returns, so the test waits for both the remark and the
        // date.
        AppRun.waitUntil(() -> AppRun.texts(list).contains("吃药") && AppRun.texts(list).contains(date));
        JsonObject alarm = alarms().get(0).getAsJsonObject();
        assertEquals(date, alarm.get("specifyTime").getAsString());
        assertEquals("吃药", alarm.get("remark").getAsString());
    }

    @Test
    public void editVoiceReminderKeepingOrRecordingItAgain() throws Exception {
        String recording = AppRun.backend.baseUrl() + "/files/old.amr";
        // Seeds one reminder through the backend with an existing recording and a Monday repeat,
        // so the edit flow starts from a saved alarm.
        alarm("hour", "7", "min", "30", "repeatTime", "1", "rawUrl", recording, "duration", "2");
        String id = alarms().get(0).getAsJsonObject().get("alarmId").getAsString();
        Activity list = open(R.id.rl_TimedReminding);
        shows(list, "07:30");
        // Child 0 of the list is not a reminder, so the one saved reminder is child and position
        // 1.
        ListView rows = list.findViewById(R.id.list_view);
        // confirmed as it is, the reminder keeps its recording
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        click(AppRun.next().findViewById(R.id.tv_confirm));
        Activity setting = await();
        Dialog week = dialogOf(setting, R.id.ll_again);
        click(week.findViewById(R.id.cb_sunday));
        week.cancel();
        click(setting.findViewById(R.id.btn_confirm));
        shows(list, list.getString(R.string.w_Sunday));
        JsonObject kept = alarms().get(0).getAsJsonObject();
        // Editing keeps the same alarmId, so saving updates the alarm and adds no second one.
        assertEquals(id, kept.get("alarmId").getAsString());
        assertEquals(recording, kept.get("alarmStr").getAsString());

        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Activity result = AppRun.next();
        // Tapping the row opens the result screen with the stored 2 s duration.
        assertTrue(AppRun.texts(result).contains("2s"));
        // Recording again finishes the result screen and opens the recording screen.
        Activity way = open(result, R.id.tv_recording_again);
        assertTrue(result.isFinishing());
        hold(way.findViewById(R.id.iv_record), 4000);
        click(AppRun.next().findViewById(R.id.tv_confirm));
        setting = await();
        week = dialogOf(setting, R.id.ll_again);
        click(week.findViewById(R.id.cb_friday));
        week.cancel();
        click(setting.findViewById(R.id.btn_confirm));
        // The list shows the new 4 s length followed by the seconds suffix.
        shows(list, "4" + list.getString(R.string.s));
        JsonArray all = alarms();
        assertEquals(1, all.size());
        assertEquals(id, all.get(0).getAsJsonObject().get("alarmId").getAsString());
        // Only Friday (5) remains, so the days picked in this edit replace the earlier ones.
        assertEquals("5", all.get(0).getAsJsonObject().get("repeatTime").getAsString());
    }

    @Test
    public void switchOffAndSwipeToDeleteReminders() throws Exception {
        // Two reminders are seeded; at 8:00 and 9:00, the first is child 1 of the list and the
        // second child 2.
        alarm("hour", "8", "min", "0", "repeatTime", "1,2", "remark", "散步");
        alarm("hour", "9", "min", "0", "repeatTime", "3", "remark", "浇花");
        Activity list = open(R.id.rl_TimedReminding);
        shows(list, "浇花");
        ListView rows = list.findViewById(R.id.list_view);
        CheckBox enable = rows.getChildAt(1).findViewById(R.id.cb_enable);
        assertTrue(enable.isChecked());
        click(enable);
        AppRun.waitUntil(() -> !enable.isChecked());
        // Switching the first row off is saved as enable 2 on the backend.
        assertEquals(2, alarms().get(0).getAsJsonObject().get("enable").getAsInt());
        View second = rows.getChildAt(2);
        // A leftward swipe through the middle of the second row shows its delete button, which
        // find then looks up by text.
        swipe(rows, second.getTop() + second.getHeight() / 2f);
        click(find(second, list.getString(R.string.delete)));
        AppRun.waitUntil(() -> !AppRun.texts(list).contains("浇花"));
        toast(list, R.string.delete_succeed);
        // The other reminder stays, and the backend keeps exactly one.
        assertTrue(AppRun.texts(list).contains("散步"));
        assertEquals(1, alarms().size());
    }

    @Test
    public void recordingAndTextChecks() throws Exception {
        Activity way = open(open(R.id.rl_TimedReminding), R.id.btn_add);
        // 500 ms is under the minimum and 16000 ms over the 15 s limit; each press must give its
        // own toast.
        hold(way.findViewById(R.id.iv_record), 500);
        toast(way, R.string.record_too_short);
        hold(way.findViewById(R.id.iv_record), 16000);
        toast(way, R.string.voice_max_15);
        // a press the system cancels drops the recording
        touch(way.findViewById(R.id.iv_record), MotionEvent.ACTION_DOWN, 0, 0);
        idleFor(2000);
        touch(way.findViewById(R.id.iv_record), MotionEvent.ACTION_CANCEL, 0, 0);
        // After the cancel, the recording dialog must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Activity input = open(way, R.id.iv_input);
        // The class is checked by name, since the test imports nothing from the input screen.
        assertTrue(input.getClass().getName().endsWith("InputRecordingContentActivity"));
        ((EditText) input.findViewById(R.id.et_alarm)).setText("   ");
        click(input.findViewById(R.id.btn_save));
        toast(input, R.string.conten_not_empty);
        // No setting screen may start after the refused save.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void settingNeedsADateOrDaysAndTheCalendarNamesRealMonths() throws Exception {
        // Built directly with a remark extra, so the setting screen is tested without going
        // through the list and add screens.
        Activity setting = Robolectric.buildActivity(TimedSettingActivity.class, new Intent().putExtra("remark", "量血压")).setup().get();
        // With neither a date nor repeat days chosen, confirm is refused with a toast.
        click(setting.findViewById(R.id.btn_confirm));
        toast(setting, R.string.please_select_repeat_date);
        Dialog calendar = dialogOf(setting, R.id.ll_date);
        String month = setting.getString(R.string.month);
        Calendar shown = Calendar.getInstance();
        // Thirteen steps forward then thirteen back cross at least one year boundary each way,
        // checking the year and both neighbour labels before every step.
        for (int k = 0; k < 26; k++) {
            int m = shown.get(Calendar.MONTH) + 1;
            assertEquals(String.valueOf(shown.get(Calendar.YEAR)), text(calendar, R.id.tv_year));
            // The previous month label is (m + 10) % 12 + 1: for January (1) that is 12, for March
            // (3) it is 2.
            assertEquals("< " + ((m + 10) % 12 + 1) + month, text(calendar, R.id.tv_last_month));
            // The next month label is m % 12 + 1, so December (12) is followed by 1.
            assertEquals((m % 12 + 1) + month + " >", text(calendar, R.id.tv_next_month));
            click(calendar.findViewById(k < 13 ? R.id.tv_next_month : R.id.tv_last_month));
            shown.add(Calendar.MONTH, k < 13 ? 1 : -1);
        }
        // Closing the calendar without choosing leaves no date, so confirm is still refused and
        // nothing reaches the backend.
        click(calendar.findViewById(R.id.iv_close));
        click(setting.findViewById(R.id.btn_confirm));
        toast(setting, R.string.please_select_repeat_date);
        assertFalse(setting.isFinishing());
        assertEquals(0, alarms().size());
    }

    // ------------------------------------------------------------------ the machine's phone book

    @Test
    public void addContactPickedFromThePhoneWithRecordedName() throws Exception {
        // Registered under the contacts authority, so the app's contact queries reach
        // PhoneContacts.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        Activity book = open(R.id.rl_phoneNumSave);
        Activity add = open(book, R.id.btn_add);
        click(add.findViewById(R.id.iv_contact));
        // The contact button starts a pick for a result; the test answers it as the contacts app
        // would.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI names contact 7, the only one PhoneContacts returns a row for.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "7")));
        assertEquals("王芳", text(add, R.id.et_name));
        // The number is shown with its separators removed.
        assertEquals("13800138000", text(add, R.id.et_phone));
        Dialog recorder = dialogOf(add, R.id.ll_record_name);
        // When the 3 s hold ends, the recorder gives way to a second dialog that shows the number
        // and length.
        hold(recorder.findViewById(R.id.btn_record), 3000);
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals("13800138000", text(over, R.id.tv_phone));
        assertEquals("3s", text(over, R.id.tv_record_time));
        click(over.findViewById(R.id.iv_play));
        assertEquals(R.mipmap.d_ic_10, icon(over.findViewById(R.id.iv_play)));
        idleFor(1500);
        // During playback the time label counts, so 1.5 s in it no longer reads "3s".
        assertNotEquals("3s", text(over, R.id.tv_record_time));
        // played again, it plays on past the end of the first count
        click(over.findViewById(R.id.iv_play));
        idleFor(1600);
        assertEquals(R.mipmap.d_ic_10, icon(over.findViewById(R.id.iv_play)));
        click(over.findViewById(R.id.tv_save));
        // Saving closes both the recorder and the result dialog.
        AppRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(recorder.isShowing() || over.isShowing());
        // a newer recording left unsaved does not change the saved one
        hold(dialogOf(add, R.id.ll_record_name).findViewById(R.id.btn_record), 5000);
        click(over.findViewById(R.id.tv_cancel));
        click(add.findViewById(R.id.btn_add));
        AppRun.waitUntil(add::isFinishing);
        shows(book, "王芳");
        JsonObject contact = contacts().get(0).getAsJsonObject();
        assertEquals("13800138000", contact.get("phone").getAsString());
        assertEquals(3, contact.get("duration").getAsInt());
        // The name recording was uploaded, and raw holds its file path.
        assertTrue(contact.get("raw").getAsString().contains("/files/"));
    }

    @Test
    public void editContactRecordingTheNameAgain() throws Exception {
        // Seeds one contact with a 2 s recording so the edit screen opens on saved data.
        AppRun.backend.post("api/contact/saveContact.json", session, "name", "李雷", "phone", "13900001111",
                "rawUrl", AppRun.backend.baseUrl() + "/files/old.amr", "duration", "2");
        JsonObject before = contacts().get(0).getAsJsonObject();
        Activity book = open(R.id.rl_phoneNumSave);
        shows(book, "李雷");
        // Tapping the first row of the bottom list opens the edit screen for that contact.
        Activity edit = open(((ViewGroup) book.findViewById(R.id.bottom_list_view)).getChildAt(0));
        assertEquals("2s", text(edit, R.id.tv_record_time));
        click(edit.findViewById(R.id.iv_play));
        idleFor(1500);
        // The label counts while playing and returns to "2s" once the 2 s clip ends, 2.5 s in.
        assertNotEquals("2s", text(edit, R.id.tv_record_time));
        idleFor(1000);
        assertEquals("2s", text(edit, R.id.tv_record_time));
        ((EditText) edit.findViewById(R.id.et_name)).setText("李雷雷");
        Dialog recorder = dialogOf(edit, R.id.btn_record);
        hold(recorder.findViewById(R.id.btn_record), 2000);
        Dialog over = ShadowDialog.getLatestDialog();
        // Record again closes the result dialog and shows the same recorder, which must be the
        // latest dialog.
        click(over.findViewById(R.id.btn_record_again));
        assertTrue(recorder.isShowing());
        assertEquals(recorder, shownDialog());
        hold(recorder.findViewById(R.id.btn_record), 4000);
        // The result dialog is reused and now shows the 4 s of the second take.
        assertEquals("4s", text(over, R.id.tv_record_time));
        click(over.findViewById(R.id.tv_save));
        AppRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(recorder.isShowing() || over.isShowing());
        // the new clip plays for its own length
        assertEquals("4s", text(edit, R.id.tv_record_time));
        click(edit.findViewById(R.id.iv_play));
        idleFor(2500);
        // 2.5 s into playback of the 4 s clip, the icon still shows playing.
        assertEquals(R.mipmap.d_ic_10, icon(edit.findViewById(R.id.iv_play)));
        click(edit.findViewById(R.id.iv_play));
        // a newer recording left unsaved does not change the saved one
        hold(dialogOf(edit, R.id.btn_record).findViewById(R.id.btn_record), 3000);
        click(over.findViewById(R.id.tv_cancel));
        click(edit.findViewById(R.id.btn_confirm));
        AppRun.waitUntil(edit::isFinishing);
        shows(book, "李雷雷");
        JsonArray all = contacts();
        assertEquals(1, all.size());
        JsonObject after = all.get(0).getAsJsonObject();
        // The same contactId means the edit updated the contact, while the new take changed raw
        // and duration.
        assertEquals(before.get("contactId"), after.get("contactId"));
        assertEquals(4, after.get("duration").getAsInt());
        assertNotEquals(before.get("raw"), after.get("raw"));
    }

    @Test
    public void deleteContact() throws Exception {
        AppRun.backend.post("api/contact/saveContact.json", session, "name", "韩梅梅", "phone", "13900002222",
                "rawUrl", AppRun.backend.baseUrl() + "/files/old.amr", "duration", "3");
        Activity book = open(R.id.rl_phoneNumSave);
        shows(book, "韩梅梅");
        Activity edit = open(((ViewGroup) book.findViewById(R.id.bottom_list_view)).getChildAt(0));
        // Delete finishes the edit screen, and the book reloads without the contact.
        click(edit.findViewById(R.id.btn_delete));
        AppRun.waitUntil(edit::isFinishing);
        AppRun.waitUntil(() -> !AppRun.texts(book).contains("韩梅梅"));
        assertEquals(0, contacts().size());
    }

    @Test
    public void addContactChecksAndRecordingLimits() throws Exception {
        Activity add = open(open(R.id.rl_phoneNumSave), R.id.btn_add);
        // Checks come in order: phone first, then name, then the name recording; each fill reveals
        // the next refusal.
        click(add.findViewById(R.id.btn_add));
        toast(add, R.string.please_input_phone_number);
        ((EditText) add.findViewById(R.id.et_phone)).setText("13700003333");
        click(add.findViewById(R.id.btn_add));
        toast(add, R.string.name_not_empty);
        ((EditText) add.findViewById(R.id.et_name)).setText("小明");
        click(add.findViewById(R.id.btn_add));
        toast(add, R.string.record_the_name);
        Dialog recorder = dialogOf(add, R.id.ll_record_name);
        // a press long after the dialog opened records for as long as it is held
        idleFor(11000);
        hold(recorder.findViewById(R.id.btn_record), 3000);
        // Releasing closes the recorder and shows the result with the held length.
        assertFalse(recorder.isShowing());
        Dialog over = ShadowDialog.getLatestDialog();
        assertEquals("3s", text(over, R.id.tv_record_time));
        // a longer press ends by itself at 10 s
        click(over.findViewById(R.id.btn_record_again));
        hold(shownDialog().findViewById(R.id.btn_record), 12000);
        // A 12 s hold is cut off at 10 s.
        assertEquals("10s", text(over, R.id.tv_record_time));
        // a tap released at once is refused and the recorder stays open
        click(over.findViewById(R.id.btn_record_again));
        // A zero-length hold is refused with a toast, and the recorder stays open for another try.
        hold(shownDialog().findViewById(R.id.btn_record), 0);
        toast(add, R.string.voice_min_1);
        assertTrue(recorder.isShowing());
        // and the recorder does not go on counting by itself
        ShadowToast.reset();
        idleFor(11000);
        assertEquals(0, ShadowToast.shownToastCount());
        // a press the system cancels ends as a release does
        touch(recorder.findViewById(R.id.btn_record), MotionEvent.ACTION_DOWN, 0, 0);
        idleFor(2000);
        // A cancel after 2 s acts as a release: the recorder closes and the result shows 2 s.
        touch(recorder.findViewById(R.id.btn_record), MotionEvent.ACTION_CANCEL, 0, 0);
        assertFalse(recorder.isShowing());
        assertEquals("2s", text(over, R.id.tv_record_time));
        // Nothing was confirmed, so the backend has no contacts.
        assertEquals(0, contacts().size());
    }

    // ------------------------------------------------------------------ eggs

    @Test
    public void eggPagesFollowTheRadioGroupAndShowTheHelp() {
        Activity eggs = open(R.id.rl_eggs);
        ViewPager pager = eggs.findViewById(R.id.view_pager);
        // The link runs both ways: a radio button moves the pager, and moving the pager checks the
        // matching button and unchecks the others.
        click(eggs.findViewById(R.id.rb_2));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        idle();
        assertTrue(((RadioButton) eggs.findViewById(R.id.rb_3)).isChecked());
        assertFalse(((RadioButton) eggs.findViewById(R.id.rb_2)).isChecked());
        click(eggs.findViewById(R.id.btn_intro));
        // The help dialog shows the eggs intro text.
        assertEquals(eggs.getString(R.string.eggs_intro), text(ShadowDialog.getLatestDialog(), R.id.tv_des));
    }

    @Test
    public void buryEggWithText() throws Exception {
        Activity eggs = open(R.id.rl_eggs);
        // The first picture on page 0, the page shown first.
        PopupWindow popup = tapEgg(eggs, 0);
        // the field can take typing: the popup's window takes the focus
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ((EditText) popup.getContentView().findViewById(R.id.tv_send)).setText("多吃点");
        click(popup.getContentView().findViewById(R.id.btn_send));
        // Sending posts the egg; the test waits for the success toast, after which the popup must
        // be closed.
        AppRun.waitUntil(() -> eggs.getString(R.string.add_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(popup.isShowing());
        JsonObject egg = AppRun.backend.machineList(session, "egg").get(0);
        // The stored egg name is the one of the first picture on page 0, and the typed text
        // becomes its remark.
        assertEquals("吃麻麻香", egg.get("eggName").getAsString());
        assertEquals("多吃点", egg.get("remark").getAsString());
    }

    @Test
    public void buryEggWithVoice() throws Exception {
        Activity eggs = open(R.id.rl_eggs);
        // Page 2 must be shown before tapEgg, which checks the pager's current item.
        click(eggs.findViewById(R.id.rb_3));
        PopupWindow popup = tapEgg(eggs, 2);
        View voice = popup.getContentView().findViewById(R.id.iv_voice);
        // An odd number of taps leaves the popup with its voice button, which the presses below
        // use.
        click(voice);
        click(voice);
        click(voice);
        // the keyboard, closed, stays closed
        assertFalse(shadowOf((InputMethodManager) eggs.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // a press the system cancels records nothing
        Button button = popup.getContentView().findViewById(R.id.btn_voice);
        touch(button, MotionEvent.ACTION_DOWN, 0, 0);
        touch(button, MotionEvent.ACTION_CANCEL, 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the cancelled press the button shows the long-press prompt again.
        assertEquals(eggs.getString(R.string.long_press_to_record), button.getText().toString());
        hold(button, 3000);
        AppRun.waitUntil(() -> eggs.getString(R.string.add_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(popup.isShowing());
        JsonObject egg = AppRun.backend.machineList(session, "egg").get(0);
        assertEquals("福", egg.get("eggName").getAsString());
        // The 3 s hold is stored as duration "3", with the upload's path in rawUrl.
        assertEquals("3", egg.get("duration").getAsString());
        assertTrue(egg.get("rawUrl").getAsString().contains("/files/"));
    }

    // ------------------------------------------------------------------ helpers

    private static void toast(Activity activity, int message) {
        // Compares only the latest toast, so an earlier matching toast cannot satisfy the check.
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Waits until the screen shows the text. */
    private static void shows(Activity activity, String text) {
        // Polls because lists fill only after backend answers.
        AppRun.waitUntil(() -> AppRun.texts(activity).contains(text));
    }

    /**
     * Posts name and value pairs as a form to save a reminder for this session.
     */
    private void alarm(String... form) throws Exception {
        AppRun.backend.post("api/alarm/saveOrUpdateAlarm.json", session, form);
    }

    /**
     * Reads data.alarmList from the backend, in the backend's order; index 0 is the first
     * reminder.
     */
    private JsonArray alarms() throws Exception {
        return AppRun.backend.post("api/alarm/listAlarm.json", session).getAsJsonObject("data").getAsJsonArray("alarmList");
    }

    /**
     * Reads data.contactList from the backend in the same way.
     */
    private JsonArray contacts() throws Exception {
        return AppRun.backend.post("api/contact/listContact.json", session).getAsJsonObject("data").getAsJsonArray("contactList");
    }

    /** Taps a row of the Mine tab and returns the screen it opens. */
    private Activity open(int row) {
        // Rows are looked up in main, so this only works while the Mine tab is shown.
        return open(main.findViewById(row));
    }

    private static Activity open(Activity activity, int id) {
        return open(activity.findViewById(id));
    }

    /**
     * Clicks, then takes the next screen the app started; this throws or returns the wrong screen
     * if the click starts nothing.
     */
    private static Activity open(View view) {
        click(view);
        return AppRun.next();
    }

    private static void click(View view) {
        // performClick only posts some work; idle runs it before the test goes on.
        view.performClick();
        idle();
    }

    private static void idle() {
        // Runs everything now due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock by the given time and runs what falls due, so timers,
        // countdowns and playback end without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the screen that a request's answer starts, and starts it. */
    private static Activity await() {
        // peek leaves the started screen queued, so AppRun.next still finds it.
        AppRun.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppRun.next();
    }

    /** Hands the finished screen's result back to the screen that started it, as the host would. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must have finished, or its result code and intent would not be final.
        assertTrue(child.isFinishing());
        // The child's own intent is passed as the request, with its result code and data, to the
        // parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps the view and returns the dialog it shows. */
    private static Dialog dialogOf(Activity activity, int id) {
        click(activity.findViewById(id));
        // The dialog is made visible so that views in it take clicks and touches.
        return shownDialog();
    }

    /** The dialog shown last, made visible as the window manager does once it is on screen. */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Calls dispatchAppVisibility(true) on the dialog's view root, as the window manager does
        // once a window shows, then runs what that posts.
        ReflectionHelpers.callInstanceMethod(dialog.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        idle();
        return dialog;
    }

    /** Taps the first picture of the egg page shown and returns the popup that opens. */
    private static PopupWindow tapEgg(Activity eggs, int page) {
        assertEquals(page, ((ViewPager) eggs.findViewById(R.id.view_pager)).getCurrentItem());
        // Only the fragment whose "type" argument equals the page gets the tap; if none matches,
        // nothing is tapped and the popup check fails.
        for (Fragment f : ((FragmentActivity) eggs).getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == page) {
                click(((ViewGroup) f.getView().findViewById(R.id.grid_view)).getChildAt(0).findViewById(R.id.iv_eggs));
            }
        }
        // The popup must be showing, or the egg tap did nothing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was made from, so icons are compared by resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        // Throws if the view is missing or not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The view under root that shows this text. */
    private static View find(View root, String text) {
        // Depth-first: the root is checked first, then each child in order, so the first match in
        // that order is returned, or null if none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Presses the view, keeps the finger down for the milliseconds given, and lifts it. */
    private static void hold(View view, int millis) {
        // The press goes to the centre: x at half the width and dy 0 in touch.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, 0);
        idleFor(millis);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, 0);
        // Runs the work the release posts, such as closing a dialog or starting a screen.
        idle();
    }

    /** Drags a wheel up by the given number of items, slowly enough not to fling. */
    private static void drag(View wheel, int items) {
        // Treats a wheel item as a fifth of the wheel's height; for a 500 px wheel and 2 items dy
        // is -200, negative to move up.
        float dy = -wheel.getHeight() / 5f * items;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at dy 0, then move and up at dy, 500 ms apart so the speed stays under a fling.
            touch(wheel, action, wheel.getWidth() / 2f, action == MotionEvent.ACTION_DOWN ? 0 : dy);
            idleFor(500);
        }
    }

    /** Slides a finger leftwards across the list at height y. */
    private static void swipe(View list, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at 90% of the width, move and up at 10%, a leftward slide.
            float x = list.getWidth() * (action == MotionEvent.ACTION_DOWN ? 0.9f : 0.1f);
            // touch measures from the middle, so half the height is taken off: with height 1000
            // and y 300, dy is -200, which lands at 300.
            touch(list, action, x, y - list.getHeight() / 2f);
        }
        idle();
    }

    /** A touch at x and at dy from the middle of the view's height. */
    private static void touch(View view, int action, float x, float dy) {
        // Down time and event time are both now, which is enough for single events; the event is
        // recycled once dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f + dy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** BitmapFactory as on Android: a resource that is no picture decodes to null (Robolectric's throws). */
    @Implements(BitmapFactory.class)
    public static class ShadowPictureFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
            try {
                // Decodes as Robolectric does; the RuntimeException it throws for a resource that
                // is no picture becomes null.
                return ShadowBitmapFactory.decodeResource(res, id, options);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** The phone's contacts app: one contact, id 7, with one number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row has the contact id, display name and number, so one cursor answers both the
            // contact query and the phone query.
            MatrixCursor c = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Phone.NUMBER});
            // Only the contact 7 URI, or the phone URI with exactly the selection contact_id=7,
            // gets the row; all else gets an empty cursor.
            if (uri.equals(Uri.withAppendedPath(Contacts.CONTENT_URI, "7"))
                    || uri.equals(Phone.CONTENT_URI) && (Phone.CONTACT_ID + "=7").equals(selection)) {
                // The number has a hyphen and a space, so the add screen's check shows that they
                // are stripped.
                c.addRow(new Object[]{7, "王芳", "138-0013 8000"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // true reports the provider as loaded; it needs no setup.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Write calls change nothing and report nothing done, since the tests only read.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
