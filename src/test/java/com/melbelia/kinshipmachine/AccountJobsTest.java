/*
 * Robolectric tests that walk through the account screens as a user would. Each test logs in a new
 * account, taps through MainActivity and the profile screens, and checks both what the screens
 * show and what the backend behind AppRun.backend stored. Helpers wrap the common steps: home
 * seeds a session into Hawk, and open clicks a view and takes the screen the click requested from
 * AppRun.next. toast and dialog read Robolectric's shadows, and userInfo asks the backend
 * directly. Results between screens are handed back by hand with receiveResult, and every wait
 * goes through AppRun.waitUntil so asynchronous loads finish before the asserts.
 */
package com.melbelia.kinshipmachine;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.auth.CommonInputActivity;
import com.melbelia.kinshipmachine.ui.auth.LoginActivity;
import com.melbelia.kinshipmachine.ui.auth.PickNewTelPrxActivity;
import com.melbelia.kinshipmachine.ui.auth.SplashActivity;
import com.melbelia.kinshipmachine.ui.home.ChangeAccountActivity;
import com.melbelia.kinshipmachine.ui.home.CodeActivity;
import com.melbelia.kinshipmachine.ui.home.ModifyPasswordActivity;
import com.melbelia.kinshipmachine.ui.home.NewPhoneActivity;
import com.melbelia.kinshipmachine.ui.home.NotificationDetailActivity;
import com.melbelia.kinshipmachine.ui.home.PersonInfoActivity;
import com.melbelia.kinshipmachine.ui.home.SettingActivity;
import com.melbelia.kinshipmachine.ui.home.StepActivity;
import com.melbelia.kinshipmachine.ui.home.SuggestActivity;
import com.melbelia.kinshipmachine.ui.home.SystemNotificationActivity;
import com.melbelia.kinshipmachine.widget.wheelpicker.WheelView;
import com.library.activity.EventCenter;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8, me and my account: each job from the screen where the user starts it, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppRun {

    /**
     * Starts from the clock so separate runs are unlikely to reuse numbers; each call then takes
     * the next value.
     */
    private static long seq = System.nanoTime() % 10000000L;


    private String phone;
    private String session;

    private static String freshPhone() {
        // Keeps the last 8 digits with leading zeros: seq 1234567 gives "13901234567", so the
        // result is always 11 characters.
        return "139" + String.format("%08d", seq++ % 100000000L);
    }

    /** A fresh account, logged in as LoginActivity.saveData leaves it; returns the home screen. */
    private Activity home() throws Exception {
        // Each call registers a new account, so tests never share one, and phone and session
        // always refer to the latest account.
        phone = freshPhone();
        session = AppRun.backend.account(phone, "secret1");
        // The Hawk keys are written before MainActivity is built, so it starts as an already
        // logged-in session.
        Hawk.put("user_session", session);
        Hawk.put("phone", phone);
        Hawk.put("prex", "+86");
        Hawk.put("is_login", true);
        Hawk.put("first_in", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The profile summary opened from the home header. */
    private Activity me() throws Exception {
        Activity me = open(home(), R.id.iv_contact);
        // The number appearing means the profile has loaded, so callers can read the other fields.
        AppRun.waitUntil(() -> phone.equals(text(me, R.id.tv_phone_number)));
        return me;
    }

    private Activity settings() throws Exception {
        return open(me(), R.id.rl_interphone);
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so this also catches a view
        // with no listener. Idling the main looper then runs whatever the click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Clicks and starts the screen that the click asked for. */
    private static Activity open(Activity from, int id) {
        click(from, id);
        // Waiting on peek leaves the request in place for AppRun.next to take.
        AppRun.waitUntil(() -> peek() != null);
        return AppRun.next();
    }

    private static Intent peek() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The intent of the screen that the app asked for. */
    private static Intent started() {
        AppRun.waitUntil(() -> peek() != null);
        // Unlike peek, getNextStartedActivity removes the intent, so the next wait sees only later
        // requests.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Waits for the toast with this text, then forgets the toasts shown. */
    private static void toast(String expected) {
        // The reset means a later call with the same text waits for a new toast rather than
        // matching this one.
        AppRun.waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private JsonObject userInfo() {
        try {
            // Reads the stored profile from the backend with the current session, independent of
            // what the screens show.
            return AppRun.backend.post("api/user/userInfo.json", session).getAsJsonObject("data").getAsJsonObject("userInfo");
        } catch (java.io.IOException e) {
            // Rethrown as an AssertionError so callers and waitUntil lambdas need no checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Answers the picture picker that the screen started with a picture file. */
    private static void pick(Activity a) throws Exception {
        // The picture is fetched from the backend into a temp file so the app gets a real image
        // path.
        File f = File.createTempFile("pick", ".png");
        try (InputStream in = new URL(AppRun.backend.baseUrl() + "/files/rank-purple.png").openStream()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // started() takes the intent the screen launched for picking, and the result carries the
        // file path under "kinship.picturePath".
        shadowOf(a).receiveResult(started(), Activity.RESULT_OK, new Intent().putExtra("kinship.picturePath", f.getPath()));
    }

    /** Waits until Glide has put the loaded picture into the view (crossfading from a placeholder). */
    private static void loaded(ImageView view) {
        AppRun.waitUntil(() -> {
            Drawable d = view.getDrawable();
            // During a crossfade the loaded picture is layer 1 of the TransitionDrawable.
            d = d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
            // A drawable class from Glide's package marks the loaded image, as opposed to a
            // placeholder resource.
            return d != null && d.getClass().getName().contains("glide");
        });
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void profileSummaryShowsTheAccountAndOpensItsRows() throws Exception {
        Activity home = home();
        // The profile data is set through the backend before the summary opens, so the summary
        // must load it.
        AppRun.backend.post("api/user/updateUserName.json", session, "userName", "Lin");
        AppRun.backend.post("api/user/updateSex.json", session, "sex", "1");
        AppRun.backend.post("api/user/saveSteps.json", session, "steps", "4321");
        AppRun.backend.post("api/auth/perfecting.json", session, "avatar", AppRun.backend.baseUrl() + "/files/rank-purple.png");
        Activity me = open(home, R.id.iv_contact);
        AppRun.waitUntil(() -> "4321".equals(text(me, R.id.tv_step_number)));
        loaded(me.findViewById(R.id.iv_avatar));
        assertEquals("Lin", text(me, R.id.tv_name));
        assertEquals(phone, text(me, R.id.tv_phone_number));
        // Sex "1" must show the girl icon.
        assertEquals(R.mipmap.b_ic_girl, shadowOf(((ImageView) me.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());

        AppRun.backend.post("api/user/updateUserName.json", session, "userName", "Lin Mei");
        // Posting event 5002 by hand must make the open summary reload its name.
        EventBus.getDefault().post(new EventCenter(5002));
        AppRun.waitUntil(() -> "Lin Mei".equals(text(me, R.id.tv_name)));

        // rows and screens are parallel arrays: row i must open screens[i].
        int[] rows = {R.id.ll_me, R.id.rl_myCode, R.id.rl_sys_msg, R.id.rl_step, R.id.rl_comment, R.id.rl_interphone};
        Class<?>[] screens = {PersonInfoActivity.class, CodeActivity.class, SystemNotificationActivity.class,
                StepActivity.class, SuggestActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], open(me, rows[i]).getClass());
        }
    }

    @Test
    public void editProfileSavesEachFieldAndShowsItOnReopening() throws Exception {
        Activity me = me();
        Activity person = open(me, R.id.ll_me);
        assertEquals(phone, text(person, R.id.tv_phone_number));

        // name, through the common input screen (flag 300)
        click(person, R.id.rl_name);
        Intent input = started();
        // The name row asks CommonInputActivity for flag 300.
        assertEquals(300, input.getIntExtra("flag", 0));
        // The input screen is built from the started intent, and once it finishes its result is
        // passed back to the profile with receiveResult.
        Activity common = Robolectric.buildActivity(CommonInputActivity.class, input).setup().get();
        type(common, R.id.et_content, "Mei");
        click(common, R.id.btn_bind);
        AppRun.waitUntil(common::isFinishing);
        shadowOf(person).receiveResult(input, shadowOf(common).getResultCode(), shadowOf(common).getResultIntent());
        assertEquals("Mei", text(person, R.id.tv_name));

        // sex, region and birthday through their dialogs
        click(person, R.id.rl_sex);
        // In the sex dialog the middle button picks female, which is checked below as stored value
        // 1.
        click(dialog().findViewById(R.id.btn_middle));
        AppRun.waitUntil(() -> person.getString(R.string.female).equals(text(person, R.id.tv_sex)));
        click(person, R.id.rl_dist);
        // bg_Refush confirms the region dialog's current choice; whatever region is shown is later
        // compared with the stored one.
        click(dialog().findViewById(R.id.bg_Refush));
        AppRun.waitUntil(() -> !text(person, R.id.tv_person_dist).isEmpty());
        String region = text(person, R.id.tv_person_dist);
        click(person, R.id.rl_birthday);
        Dialog wheels = dialog();
        // Year index 80 gives 1900 + 80 = 1980, month index 2 gives month 3, and day index 4 gives
        // day 5. Year and month are set first so the day wheel already holds that month's days.
        ViewGroup date = wheels.findViewById(R.id.datepicker_layout);
        ((WheelView) date.getChildAt(0)).setCurrentItem(80);
        ((WheelView) date.getChildAt(1)).setCurrentItem(2);
        ((WheelView) date.getChildAt(2)).setCurrentItem(4);
        click(wheels.findViewById(R.id.bg_Refush));
        AppRun.waitUntil(() -> "1980-03-05".equals(text(person, R.id.tv_birthday)));

        // avatar: album, crop, upload
        click(person, R.id.rl_avatar);
        // The middle button of the avatar dialog opens the picture picker, which pick then
        // answers.
        click(dialog().findViewById(R.id.btn_middle));
        pick(person);
        // Waits on the backend rather than the screen, so the upload is stored before the checks.
        AppRun.waitUntil(() -> !userInfo().get("avatar").getAsString().isEmpty());
        loaded(person.findViewById(R.id.iv_avatar));

        JsonObject saved = userInfo();
        assertEquals("Mei", saved.get("userName").getAsString());
        assertEquals(1, saved.get("sex").getAsInt());
        assertEquals(region, saved.get("location").getAsString());
        assertEquals("1980-03-05", saved.get("birthday").getAsString());

        // back: the summary reloads (5002), and the screen opened again shows what was saved
        click(person, R.id.tv_back);
        AppRun.waitUntil(() -> "Mei".equals(text(me, R.id.tv_name)));
        Activity again = open(me, R.id.ll_me);
        assertEquals("Mei", text(again, R.id.tv_name));
        assertEquals(again.getString(R.string.female), text(again, R.id.tv_sex));
        assertEquals(region, text(again, R.id.tv_person_dist));
        assertEquals("1980-03-05", text(again, R.id.tv_birthday));
        loaded(again.findViewById(R.id.iv_avatar));
    }

    @Test
    public void messageAlertSwitchesAreKeptAndShownOnReopening() throws Exception {
        Activity me = me();
        Activity settings = open(me, R.id.rl_interphone);
        // Voice starts checked; the two clicks turn voice and vibrate off.
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_voice)).isChecked());
        click(settings, R.id.cb_voice);
        click(settings, R.id.cb_vibrate);
        // A newly opened settings screen must show the kept states.
        Activity again = open(me, R.id.rl_interphone);
        assertTrue(((CheckBox) again.findViewById(R.id.cb_new_msg)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_voice)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_vibrate)).isChecked());
        click(again, R.id.cb_voice);
        // Turning voice back on is stored in Hawk under "is_open_voice".
        assertTrue(Hawk.get("is_open_voice", false));
    }

    /**
     * The host runs as a Chinese phone: Robolectric drops the language-only "zh" locale that the
     * app asks for in createConfigurationContext, so Chinese shows here only on such a host.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void languageSwitchRestartsTheScreensInTheChosenLanguage() throws Exception {
        // With the zh-rCN qualifier the screens start in Chinese.
        Activity settings = settings();
        assertTrue(AppRun.texts(settings).contains("设置"));
        click(settings, R.id.rl_change_lang);
        Dialog languages = dialog();
        // In the language dialog the top button is Chinese and the middle one is English.
        assertEquals("简体中文", ((TextView) languages.findViewById(R.id.btn_top)).getText().toString());
        assertEquals("英语", ((TextView) languages.findViewById(R.id.btn_middle)).getText().toString());
        click(languages.findViewById(R.id.btn_middle));
        AppRun.waitUntil(() -> peek() != null);
        Activity main = AppRun.next();
        // Choosing a language finishes the settings screen and starts MainActivity afresh.
        assertTrue(settings.isFinishing());
        assertTrue(main instanceof MainActivity);
        assertTrue(AppRun.texts(main).contains("Home"));
        // The settings screen reached again through the profile must also be in English.
        Activity english = open(open(main, R.id.iv_contact), R.id.rl_interphone);
        assertTrue(AppRun.texts(english).contains("Settings"));

        click(english, R.id.rl_change_lang);
        // The top button switches back to Chinese in the same way.
        click(dialog().findViewById(R.id.btn_top));
        AppRun.waitUntil(() -> peek() != null);
        Activity chinese = AppRun.next();
        assertTrue(AppRun.texts(chinese).contains("首页"));
    }

    @Test
    public void logoutClosesTheScreensAndANewStartGoesToLogin() throws Exception {
        Activity home = home();
        Activity me = open(home, R.id.iv_contact);
        Activity settings = open(me, R.id.rl_interphone);
        click(settings, R.id.rl_logout);
        // tv_confirm answers the logout dialog.
        click(dialog().findViewById(R.id.tv_confirm));
        AppRun.waitUntil(() -> peek() != null);
        assertEquals(LoginActivity.class.getName(), peek().getComponent().getClassName());
        assertFalse(Hawk.get("is_login", true));
        // Every screen of the stack is finishing, not just settings.
        assertTrue(home.isFinishing() && me.isFinishing() && settings.isFinishing());
        toast(settings.getString(R.string.log_out_successful));
        // The backend now refuses the old session with 401.
        assertEquals(401, AppRun.backend.post("api/user/userInfo.json", session).get("code").getAsInt());
        // Takes the LoginActivity request so it is not mistaken for the splash's later request.
        AppRun.next();

        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the app declares before SplashActivity starts.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper by 4 seconds so work the splash posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(LoginActivity.class, AppRun.next().getClass());
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() throws Exception {
        Activity settings = settings();
        Activity modify = open(settings, R.id.rl_modify_pwd);
        assertEquals(phone, text(modify, R.id.et_phone));
        click(modify, R.id.btn_get_code);
        // Requesting a code disables the button and starts a countdown shown as 60 plus the
        // seconds suffix.
        assertFalse(modify.findViewById(R.id.btn_get_code).isEnabled());
        AppRun.waitUntil(() -> ("60" + modify.getString(R.string.s)).equals(text(modify, R.id.btn_get_code)));
        // The backend records the code it sent, and the test types that code in as a user would.
        AppRun.waitUntil(() -> AppRun.backend.lastCode(phone) != null);
        type(modify, R.id.et_code, AppRun.backend.lastCode(phone));
        type(modify, R.id.et_pwd, "newpass1");
        click(modify, R.id.btn_finish);
        AppRun.waitUntil(() -> peek() != null);
        // A finished change sends the user back to login and closes the settings screens.
        Activity login = AppRun.next();
        assertTrue(login instanceof LoginActivity);
        assertTrue(settings.isFinishing() && modify.isFinishing());

        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.btn_login);
        // The old password must fail with the backend's message and start no screen.
        toast("wrong password");
        assertNull(peek());
        type(login, R.id.et_pwd, "newpass1");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void changePhoneNumberWithThePickedPrefix() throws Exception {
        Activity change = open(settings(), R.id.rl_change_account);
        assertEquals(phone, text(change, R.id.tv_phone));
        click(change, R.id.btn_get_code);
        // The disabled button shows the code was requested before lastCode is read.
        AppRun.waitUntil(() -> !change.findViewById(R.id.btn_get_code).isEnabled());
        type(change, R.id.et_code, AppRun.backend.lastCode(phone));
        click(change, R.id.btn_next);
        // A correct code closes this screen and starts NewPhoneActivity.
        AppRun.waitUntil(change::isFinishing);
        Activity newPhone = AppRun.next();
        assertTrue(newPhone instanceof NewPhoneActivity);

        click(newPhone, R.id.rl_pick);
        Intent picker = started();
        assertEquals(PickNewTelPrxActivity.class.getName(), picker.getComponent().getClassName());
        Activity pick = Robolectric.buildActivity(PickNewTelPrxActivity.class, picker).setup().get();
        ListView list = pick.findViewById(R.id.listView);
        // Item 4 of the prefix list must give "+61".
        list.performItemClick(null, 4, 4);
        assertTrue(pick.isFinishing());
        // The picker's result is passed back by hand, as in the name edit above.
        shadowOf(newPhone).receiveResult(picker, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("+61", text(newPhone, R.id.tv_prx_number));

        String number = freshPhone();
        type(newPhone, R.id.et_phone, number);
        click(newPhone, R.id.btn_get_code);
        AppRun.waitUntil(() -> !newPhone.findViewById(R.id.btn_get_code).isEnabled());
        type(newPhone, R.id.et_code, AppRun.backend.lastCode(number));
        click(newPhone, R.id.btn_finish);
        Intent again = started();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The backend now holds the new number, and that number logs in with the unchanged
        // password.
        assertEquals(number, userInfo().get("phone").getAsString());
        assertEquals(200, AppRun.backend.post("api/auth/login.json", null, "phone", number, "password", "secret1")
                .get("code").getAsInt());
        // the app goes on with the new number: changing the password starts from it
        Activity me = open(Robolectric.buildActivity(MainActivity.class, again).setup().get(), R.id.iv_contact);
        // MainActivity is built from the intent the app itself started, and the password screen
        // reached from it must show the new number.
        assertEquals(number, text(open(open(me, R.id.rl_interphone), R.id.rl_modify_pwd), R.id.et_phone));
    }

    /** Hears the profile-changed event (5002). */
    public static class Heard {
        /**
         * Counts only events with code 5002; other EventCenter events are ignored.
         */
        int times;

        /**
         * Must stay public for EventBus to find and call it.
         */
        @Subscribe
        public void on(EventCenter event) {
            if (event.getCode() == 5002) times++;
        }
    }

    @Test
    public void backFromTheProfileRefreshesTheSummaryOnce() throws Exception {
        Activity person = open(me(), R.id.ll_me);
        // Registered only after the profile has opened, so only events caused by the back click
        // are counted.
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        click(person, R.id.tv_back);
        assertEquals(1, heard.times);
    }

    @Test
    public void aCodeCountdownEndsWithItsScreen() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every use of the computation scheduler now goes to the test clock, so the countdown
        // moves only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            home();
            for (Class<? extends Activity> cls : new Class[]{ChangeAccountActivity.class, ModifyPasswordActivity.class, NewPhoneActivity.class}) {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
                Activity a = screen.get();
                // Only NewPhoneActivity gets a number typed before the code is requested.
                if (a instanceof NewPhoneActivity) type(a, R.id.et_phone, freshPhone());
                click(a, R.id.btn_get_code);
                AppRun.waitUntil(() -> !a.findViewById(R.id.btn_get_code).isEnabled());
                // Runs what is due at time zero, the first tick, which shows 60.
                clock.triggerActions();
                String shown = "60" + a.getString(R.string.s);
                AppRun.waitUntil(() -> shown.equals(text(a, R.id.btn_get_code)));
                click(a, R.id.tv_back);
                screen.pause().stop().destroy();
                // Five seconds after the screen is destroyed, the countdown must not have moved
                // the text on.
                clock.advanceTimeBy(5, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(cls.getSimpleName(), shown, text(a, R.id.btn_get_code));
            }
        } finally {
            // Restored even on failure so later tests get the normal scheduler.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void feedbackWithAPictureIsStored() throws Exception {
        Activity suggest = open(me(), R.id.rl_comment);
        click(suggest, R.id.iv_album);
        pick(suggest);
        loaded(suggest.findViewById(R.id.iv_album));
        type(suggest, R.id.et_suggest, "The ring is too quiet");
        click(suggest, R.id.btn_send);
        toast(suggest.getString(R.string.succeed));
        assertTrue(suggest.isFinishing());
        // The last feedback the backend stored is the one just sent.
        JsonObject fb = AppRun.backend.feedback().get(AppRun.backend.feedback().size() - 1);
        assertEquals("The ring is too quiet", fb.get("content").getAsString());
        // The picture must have been uploaded: its URL points under the backend's /files/.
        assertTrue(fb.get("fbImg").getAsString(), fb.get("fbImg").getAsString().startsWith(AppRun.backend.baseUrl() + "/files/"));
    }

    @Test
    public void systemNoticesListDeleteAndOpen() throws Exception {
        Activity notices = open(me(), R.id.rl_sys_msg);
        ListView list = notices.findViewById(R.id.listView);
        // A new account gets three notices from the backend.
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 3);
        // Lets the list lay out its rows so getChildAt returns them.
        layout();
        assertTrue(AppRun.texts(notices).contains("Service maintenance"));

        // A left swipe on row 1 reveals its delete button.
        swipeLeft(list, 1);
        click(findText(list.getChildAt(1), notices.getString(R.string.delete)));
        AppRun.waitUntil(() -> list.getAdapter().getCount() == 2);
        layout();
        assertFalse(AppRun.texts(notices).contains("Service maintenance"));
        // The deletion must be stored on the backend, not only hidden on screen.
        assertEquals(2, AppRun.backend.post("api/user/sysNotice.json", session).getAsJsonArray("data").size());

        click(((ViewGroup) list.getChildAt(1)).getChildAt(1)); // the row's content, over its menu strip
        Activity detail = AppRun.next();
        assertTrue(detail instanceof NotificationDetailActivity);
        assertEquals("New: timed reminders", text(detail, R.id.tv_title));
        // The detail screen loads the notice's page from the backend into its WebView.
        assertEquals(AppRun.backend.baseUrl() + "/pages/notices/3",
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void stepRankingShowsMedalsAndMyRank() throws Exception {
        Activity me = me();
        AppRun.backend.post("api/user/updateUserName.json", session, "userName", "Walker");
        AppRun.backend.post("api/user/saveSteps.json", session, "steps", "7000");
        Activity step = open(me, R.id.rl_step);
        // A filled tv_rank means the ranking has loaded.
        AppRun.waitUntil(() -> !text(step, R.id.tv_rank).isEmpty());
        assertEquals("7000" + step.getString(R.string.step), text(step, R.id.tv_step_number));
        // With 7000 steps the new account must rank fourth.
        assertEquals(step.getString(R.string.No) + 4 + step.getString(R.string.rank), text(step, R.id.tv_rank));
        layout();
        ListView list = step.findViewById(R.id.list_view);
        // Six rows must be shown: the first three show a medal image and put their number in
        // tv_rank_top, the rest put it in tv_rank.
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            assertEquals(i < 3, row.findViewById(R.id.iv_rank_top).getVisibility() == View.VISIBLE);
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(i < 3 ? R.id.tv_rank_top : R.id.tv_rank)).getText().toString());
        }
        // Row 3, the fourth, is the logged-in user.
        assertEquals("Walker", ((TextView) list.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
    }

    // ------------------------------------------------------------------ checks and error paths

    @Test
    public void passwordChecksRunInOrderAndAWrongCodeKeepsTheSession() throws Exception {
        Activity modify = open(settings(), R.id.rl_modify_pwd);
        // Each case gives a code, a new password and the expected toast. The order shows the code
        // is checked first, then an empty password, then its length (5 and 17 characters are both
        // refused), and only then the backend.
        String[][] cases = {{"", "", modify.getString(R.string.code_can_not_be_null)},
                {"123456", "", modify.getString(R.string.new_pwd_can_not_be_null)},
                {"123456", "12345", modify.getString(R.string.input_new_your_pwd_correctly)},
                {"123456", "12345678901234567", modify.getString(R.string.input_new_your_pwd_correctly)},
                {"000000", "abcdef", "wrong SMS code"}};
        for (String[] c : cases) {
            type(modify, R.id.et_code, c[0]);
            type(modify, R.id.et_pwd, c[1]);
            click(modify, R.id.btn_finish);
            toast(c[2]);
        }
        // None of the failures starts a screen or ends the session, and the old password still
        // logs in.
        assertNull(peek());
        assertTrue(Hawk.get("is_login", false));
        assertEquals(200, AppRun.backend.post("api/auth/login.json", null, "phone", phone, "password", "secret1")
                .get("code").getAsInt());
    }

    @Test
    public void phoneChangeRefusesAMissingOrWrongCodeAndABadNumber() throws Exception {
        Activity change = open(settings(), R.id.rl_change_account);
        // Next with no code is refused before anything is sent.
        click(change, R.id.btn_next);
        toast(change.getString(R.string.code_can_not_be_null));
        type(change, R.id.et_code, "000000");
        click(change, R.id.btn_next);
        toast("wrong SMS code");
        assertNull(peek());

        Activity newPhone = Robolectric.buildActivity(NewPhoneActivity.class).setup().get();
        // The checks run in order: empty number, malformed number, missing code, then the
        // backend's wrong-code answer.
        String[][] cases = {{"", "", newPhone.getString(R.string.mobile_not_empty)},
                {"12345", "", newPhone.getString(R.string.please_check_mobile_right)},
                {freshPhone(), "", newPhone.getString(R.string.code_can_not_be_null)},
                {freshPhone(), "000000", "wrong SMS code"}};
        for (String[] c : cases) {
            type(newPhone, R.id.et_phone, c[0]);
            type(newPhone, R.id.et_code, c[1]);
            click(newPhone, R.id.btn_finish);
            toast(c[2]);
        }
        // Asking for a code for the account's own number is refused by the backend, which leaves
        // the button enabled and the stored number unchanged.
        type(newPhone, R.id.et_phone, phone);
        click(newPhone, R.id.btn_get_code);
        toast("phone already registered");
        assertTrue(newPhone.findViewById(R.id.btn_get_code).isEnabled());
        assertEquals(phone, userInfo().get("phone").getAsString());
    }

    @Test
    public void anEmptyNameOrFeedbackIsRefusedAndNothingIsSent() throws Exception {
        Activity me = me();
        Activity person = open(me, R.id.ll_me);
        click(person, R.id.rl_name);
        Activity common = AppRun.next();
        click(common, R.id.btn_bind);
        toast(common.getString(R.string.name_not_empty));
        assertFalse(common.isFinishing());
        // The refused name leaves the new account's stored name empty.
        assertEquals("", userInfo().get("userName").getAsString());

        // The count taken before lets the test show that no feedback was added.
        int sent = AppRun.backend.feedback().size();
        Activity suggest = open(me, R.id.rl_comment);
        click(suggest, R.id.btn_send);
        toast(suggest.getString(R.string.message_not_empty));
        assertFalse(suggest.isFinishing());
        assertEquals(sent, AppRun.backend.feedback().size());
    }

    @Test
    public void anUnrankedUserSeesNotOnList() throws Exception {
        Activity step = open(me(), R.id.rl_step);
        AppRun.waitUntil(() -> !text(step, R.id.tv_rank).isEmpty());
        // A new account with no steps is unranked and shows 0 steps, while the list still holds
        // five entries.
        assertEquals(step.getString(R.string.not_on_list), text(step, R.id.tv_rank));
        assertEquals("0" + step.getString(R.string.step), text(step, R.id.tv_step_number));
        assertEquals(5, ((ListView) step.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    private static void layout() {
        // 100 ms of main-looper time lets posted layout and animation work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void swipeLeft(ListView list, int position) {
        View row = list.getChildAt(position);
        // Starts 10 px inside the right edge, at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Sends down, two moves and up over 150 ms, 300 px to the left in all, through the list so
        // it sees a swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Runs whatever the gesture posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view has the text, which fails the test.
        return found.get(0);
    }
}
