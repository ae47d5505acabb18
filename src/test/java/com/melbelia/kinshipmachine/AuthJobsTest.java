/*
 * Drives the sign-in screens in Robolectric as a user would. Each test builds an activity, types
 * into its fields and clicks, then reads the result from the latest toast, the list of activities
 * the app started, Hawk storage, or direct posts to AppRun's backend. Clicks idle the main looper
 * at once, but backend answers arrive on other threads, so steps that wait for the network use
 * AppRun.waitUntil on a toast, a stored value or a text. The backend is shared by every test, so
 * each test takes a fresh number from phone() to keep accounts from clashing. Results between
 * screens are handed back by hand with receiveResult.
 */
package com.melbelia.kinshipmachine;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.auth.ForgetPasswordActivity;
import com.melbelia.kinshipmachine.ui.auth.GuideActivity;
import com.melbelia.kinshipmachine.ui.auth.LoginActivity;
import com.melbelia.kinshipmachine.ui.auth.PerfectInfoActivity;
import com.melbelia.kinshipmachine.ui.auth.PerfectUserInfoActivity;
import com.melbelia.kinshipmachine.ui.auth.PickNewTelPrxActivity;
import com.melbelia.kinshipmachine.ui.auth.RegisterActivity;
import com.melbelia.kinshipmachine.ui.auth.ScanActivity;
import com.melbelia.kinshipmachine.ui.auth.SplashActivity;
import com.melbelia.kinshipmachine.widget.wheelpicker.CityPickerLayout;
import com.melbelia.kinshipmachine.widget.wheelpicker.MyDatePicker;
import com.melbelia.kinshipmachine.widget.wheelpicker.WheelView;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: first launch and routing, log in, dial prefix, register, forgotten password, completing
 * one's own profile, each from the screen where the user starts it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest extends AppRun {

    /**
     * This is the same set AppRun.launch grants; granting it up front lets the splash go on
     * without asking.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS};
    /**
     * Seeded from the clock so numbers differ between runs, then bumped by phone(); the modulus
     * keeps the seed below ten million.
     */
    private static long counter = System.nanoTime() % 10000000;


    /**
     * Eight zero-padded digits after 139 give an 11-digit number. For example, counter 1234567
     * gives 13901234567, which is the shape the screens' format check accepts.
     */
    private static String phone() {
        return "139" + String.format("%08d", counter++ % 100000000);
    }

    /**
     * setup() takes the activity through create, start and resume so its views can be clicked. The
     * controller is dropped, so the test never destroys the activity.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Runs what is due on the main looper now without moving its clock; timed work needs idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /**
     * performClick returns true only when a click listener ran, so a tap on a view with none fails
     * the test here.
     */
    private static void click(View v) {
        assertTrue(v.performClick());
        idle();
    }

    /**
     * setText fires the field's text watchers but sends no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so that a toast posted to the main thread is shown. The result is null when no
     * toast has appeared since the last reset.
     */
    private static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class of the activity the app last started (taken off the list), or null. */
    private static String started() {
        // Because it pops, two calls in a row see different intents; code that only wants to look
        // uses peekNextStartedActivity.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Logs in straight against the backend with no session, bypassing the screens. The answer's
     * code is 200 on success, and msg carries the refusal, as the tests read them.
     */
    private static JsonObject login(String phone, String password, String national) throws Exception {
        return AppRun.backend.post("api/auth/login.json", null, "phone", phone, "password", password,
                "machineType", "android", "langtype", "1", "national", national);
    }

    /** Types phone and password on the login screen, taps log in and waits for the answer. */
    private static void logIn(LoginActivity login, String phone, String password) {
        // Resetting first makes the wait below end on this attempt's toast, not on one left from
        // earlier.
        ShadowToast.reset();
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    // ------------------------------------------------------------------ 1. first launch and routing

    @Test
    public void firstLaunchShowsTheGuideWhoseConfirmGoesOnByLogin() {
        // With the permissions granted and first_in not put here, the splash opens the guide
        // during setup, before any clock time passes, even though is_login is true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Hawk.put("is_login", true);
        open(SplashActivity.class);
        assertEquals(GuideActivity.class.getName(), started());

        GuideActivity guide = open(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        // There are three pages. On the middle page the test checks, by resource id, which
        // drawable each of the first two dots was made from, and the confirm button stays hidden
        // until the last page.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        assertEquals(R.drawable.draw_cirle_white_3, shadowOf(guide.findViewById(R.id.view2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.draw_cirle_white_2, shadowOf(guide.findViewById(R.id.view1).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, guide.findViewById(R.id.btn_confirm).getVisibility());
        pager.setCurrentItem(2);
        idle();
        assertEquals(View.GONE, guide.findViewById(R.id.ll_circle).getVisibility());
        click(guide, R.id.btn_confirm);
        // The default true passed to get makes a missing key fail the check, so confirm must have
        // stored false.
        assertFalse(Hawk.get("first_in", true));
        // is_login decides, not first_in: a logged-in user goes on to the main screen.
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchWaitsThenRoutesByLoginAndWarnsOfARefusedPermission() {
        // Without granted permissions the splash asks for them, and Robolectric records the
        // request as an activity started for result.
        Hawk.put("first_in", false);
        SplashActivity splash = open(SplashActivity.class);
        // The user refuses what the splash asks for.
        ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull(ask);
        // The same request is also on the application's started list. Popping it keeps the later
        // started() checks about routing only.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        int[] refused = new int[PERMISSIONS.length + 1];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // The names and results extras are the ones Activity reads to call
        // onRequestPermissionsResult, so the splash sees an ordinary refusal.
        shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", refused));
        assertEquals(str(R.string.give_permission), toast());
        // The route fires after more than 2 s and by 3 s of looper clock. With is_login not put
        // here, it goes to login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), started());

        // A second splash, with the permissions granted, asks nothing; with is_login true it
        // routes to main after the same wait.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Hawk.put("is_login", true);
        open(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void leavingTheSplashWithinItsWaitOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Hawk.put("first_in", false);
        // The splash is left after 1 s and fully destroyed. Three more seconds pass the time it
        // would have routed, and nothing may start.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(started());
    }

    // ------------------------------------------------------------------ 2. log in

    @Test
    public void logInStoresTheSessionOpensMainAndPrefillsThePhoneNextTime() throws Exception {
        String phone = phone();
        AppRun.backend.account(phone, "secret1");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_pwd, "secret1");
        // The eye switches the password field to visible text, which is checked through its input
        // type.
        click(login, R.id.iv_eye);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) login.findViewById(R.id.et_pwd)).getInputType());

        // The backend's refusal message is shown as the toast text as it is, and the login screen
        // stays open.
        logIn(login, phone, "wrong99");
        assertEquals("wrong password", toast());
        assertNull(started());
        assertFalse(login.isFinishing());

        logIn(login, phone, "secret1");
        assertEquals(str(R.string.login_success), toast());
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(Hawk.get("is_login", false));
        // With no prefix picked, the login is sent and stored as +86.
        assertEquals("+86", Hawk.get("prex"));
        // The session Hawk now holds is accepted by the backend and belongs to this phone.
        JsonObject me = AppRun.backend.post("api/user/userInfo.json", Hawk.get("user_session"));
        assertEquals(phone, me.getAsJsonObject("data").getAsJsonObject("userInfo").get("phone").getAsString());

        // A new login screen fills in the phone of the last successful login.
        assertEquals(phone, text(open(LoginActivity.class), R.id.et_phone_number));
    }

    @Test
    public void logInChecksPhoneThenFormatThenPasswordBeforeSending() {
        // Each step leaves only one field at fault, so the toast shows which check runs first:
        // empty phone, then the 7-digit number's format, then empty password. None of them reaches
        // the backend.
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals(str(R.string.phone_number_can_no_be_null), toast());
        type(login, R.id.et_phone_number, "1234567");
        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.btn_login);
        assertEquals(str(R.string.input_correctly_number), toast());
        type(login, R.id.et_phone_number, phone());
        type(login, R.id.et_pwd, "");
        click(login, R.id.btn_login);
        assertEquals(str(R.string.pwd_can_not_be_null), toast());
        assertNull(started());
    }

    // ------------------------------------------------------------------ 3. dial prefix

    @Test
    public void pickedDialPrefixIsShownAndSentWithTheLogin() throws Exception {
        String phone = phone();
        // The account is made directly under +1, with the code the backend just sent for this
        // number.
        AppRun.backend.post("api/common/msg.json", null, "phone", phone, "msgType", "0", "national", "+1");
        AppRun.backend.post("api/auth/register.json", null, "phone", phone, "password", "secret1",
                "code", AppRun.backend.lastCode(phone), "machineType", "android", "national", "+1");
        LoginActivity login = open(LoginActivity.class);
        // Logging in with the default +86 finds no such account, so nothing starts.
        logIn(login, phone, "secret1");
        assertNull(started());

        click(login, R.id.rl_pick);
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQUEST_CODE, pick.requestCode);
        // The picker is built from the very intent the login screen asked with, as the host would.
        PickNewTelPrxActivity picker = Robolectric.buildActivity(PickNewTelPrxActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.listView);
        View bar = picker.findViewById(R.id.sidebar);
        // The touch below lands halfway into the 13th of 27 equal slots of the bar; for example, a
        // height of 270 gives y 125.
        idle();
        // The user touches "M" on the letter bar: the list jumps to the first M row.
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 12.5f / 27, 0));
        idle();
        assertEquals("M", text(picker, R.id.dialog));
        assertEquals("马来西亚", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        View us = list.getChildAt(1);
        assertEquals("美国", ((TextView) us.findViewById(R.id.tv_name)).getText().toString());
        // The position is the first visible row plus one because the list has scrolled. Clicking
        // it ends the picker with its result.
        list.performItemClick(us, list.getFirstVisiblePosition() + 1, 0);
        assertTrue(picker.isFinishing());
        // Robolectric does not carry a finished activity's result to its caller, so the test
        // passes the picker's code and intent back itself.
        shadowOf(login).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("美国", text(login, R.id.tv_country));
        assertEquals("+1", text(login, R.id.tv_prx_number));

        // The same account now logs in, and both the prefix and the country name are kept in Hawk.
        logIn(login, phone, "secret1");
        assertEquals(MainActivity.class.getName(), started());
        assertEquals("+1", Hawk.get("prex"));
        assertEquals("美国", Hawk.get("prex_country"));
    }

    // ------------------------------------------------------------------ 4. register

    @Test
    public void registerWithTheSmsCodeStoresTheSessionAndOpensTheProfile() throws Exception {
        String phone = phone();
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.et_phone_number, phone);
        click(reg, R.id.btn_get_code);
        // Right after the tap the button is disabled; once the countdown starts it shows 60
        // followed by the seconds text.
        TextView getCode = reg.findViewById(R.id.btn_get_code);
        assertFalse(getCode.isEnabled());
        AppRun.waitUntil(() -> getCode.getText().toString().equals("60" + str(R.string.s)));
        AppRun.waitUntil(() -> AppRun.backend.lastCode(phone) != null);
        String code = AppRun.backend.lastCode(phone);

        type(reg, R.id.et_pwd, "secret1");
        // Picks a six-digit code sure to differ from the real one, whatever the backend sent.
        type(reg, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        click(reg, R.id.btn_register);
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong SMS code", toast());
        assertNull(started());

        type(reg, R.id.et_code, code);
        click(reg, R.id.btn_register);
        // Success is seen through the session Hawk stores, since no toast is awaited here.
        AppRun.waitUntil(() -> Hawk.get("user_session") != null);
        idle();
        assertEquals(PerfectUserInfoActivity.class.getName(), started());
        // The backend accepts the new password under +86, the default prefix the register screen
        // sent.
        assertEquals(200, login(phone, "secret1", "+86").get("code").getAsInt());
        JsonObject me = AppRun.backend.post("api/user/userInfo.json", Hawk.get("user_session"));
        assertEquals(phone, me.getAsJsonObject("data").getAsJsonObject("userInfo").get("phone").getAsString());
    }

    @Test
    public void registerChecksTheFieldsInOrderAndSendsAVoiceCode() {
        RegisterActivity reg = open(RegisterActivity.class);
        click(reg, R.id.tv_voice);
        assertEquals(str(R.string.phone_number_can_no_be_null), toast());
        // A 10-digit number starting with 2 fails the format check, and the get-code button stays
        // enabled, so no countdown starts.
        type(reg, R.id.et_phone_number, "2345678901");
        click(reg, R.id.btn_get_code);
        assertEquals(str(R.string.input_correctly_number), toast());
        assertTrue(reg.findViewById(R.id.btn_get_code).isEnabled());

        String phone = phone();
        type(reg, R.id.et_phone_number, phone);
        click(reg, R.id.btn_register);
        assertEquals(str(R.string.pwd_can_not_be_null), toast());
        // Passwords of 5 and of 17 characters are both refused with the same message; 6 characters
        // pass on to the empty-code check.
        type(reg, R.id.et_pwd, "12345");
        click(reg, R.id.btn_register);
        assertEquals(str(R.string.input_your_pwd_correctly), toast());
        type(reg, R.id.et_pwd, "12345678901234567");
        click(reg, R.id.btn_register);
        assertEquals(str(R.string.input_your_pwd_correctly), toast());
        type(reg, R.id.et_pwd, "123456");
        click(reg, R.id.btn_register);
        assertEquals(str(R.string.code_can_not_be_null), toast());
        assertNull(started());

        ShadowToast.reset();
        // With a valid new number the voice code is sent: the toast is the success text, and the
        // backend holds a code for the number.
        click(reg, R.id.tv_voice);
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.succeed), toast());
        assertNotNull(AppRun.backend.lastCode(phone));
    }

    @Test
    public void aRefusedVoiceCodeTakesTheSpinnerAway() throws Exception {
        String phone = phone();
        AppRun.backend.account(phone, "secret1");
        // a voice code to register a number that has an account, and to reset one that has none
        Object[][] asks = {{open(RegisterActivity.class), phone, "phone already registered"},
                {open(ForgetPasswordActivity.class), phone(), "phone not registered"}};
        // Both refusals come from the backend. The loop waits for its exact message, then checks
        // that the latest dialog, the spinner, is closed.
        for (Object[] ask : asks) {
            type((Activity) ask[0], R.id.et_phone_number, (String) ask[1]);
            ShadowToast.reset();
            click((Activity) ask[0], R.id.tv_voice);
            AppRun.waitUntil(() -> ask[2].equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Asks for an SMS code for a new number on the screen; returns the button that counts down. */
    private static TextView askCode(Activity screen) {
        // Waits for 60 plus the seconds text, the first countdown value, so the caller starts from
        // a known point.
        type(screen, R.id.et_phone_number, phone());
        click(screen, R.id.btn_get_code);
        TextView button = screen.findViewById(R.id.btn_get_code);
        AppRun.waitUntil(() -> button.getText().toString().equals("60" + str(R.string.s)));
        return button;
    }

    /** Asks for a code on a new screen of the class, then leaves it with back. */
    private static TextView askCodeAndLeave(Class<? extends Activity> cls) {
        ActivityController<? extends Activity> run = Robolectric.buildActivity(cls).setup();
        TextView button = askCode(run.get());
        // Back is tapped, then the controller finishes the lifecycle down to destroy; the returned
        // button belongs to a screen that is gone.
        click(run.get(), R.id.tv_back);
        run.pause().stop().destroy();
        return button;
    }

    @Test
    public void theCodeCountdownEndsWithItsScreen() {
        // The left screens' button texts are noted, then a live countdown is followed to 58. By
        // then a running countdown would have moved those texts, so equal texts show that each
        // countdown stopped with its screen.
        TextView register = askCodeAndLeave(RegisterActivity.class);
        String left = register.getText().toString();
        TextView forget = askCodeAndLeave(ForgetPasswordActivity.class);
        String forgetLeft = forget.getText().toString();
        TextView counting = askCode(open(RegisterActivity.class));
        AppRun.waitUntil(() -> counting.getText().toString().equals("58" + str(R.string.s)));
        assertEquals(left, register.getText().toString());
        assertEquals(forgetLeft, forget.getText().toString());
    }

    // ------------------------------------------------------------------ 5. forgotten password

    @Test
    public void resetForgottenPasswordWithTheCodeThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = phone();
        AppRun.backend.account(phone, "oldpass1");
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.et_phone_number, phone);
        click(forget, R.id.btn_get_code);
        assertFalse(forget.findViewById(R.id.btn_get_code).isEnabled());
        AppRun.waitUntil(() -> AppRun.backend.lastCode(phone) != null);
        // The real code from the backend is typed, so only the new password can decide the
        // outcome.
        type(forget, R.id.et_code, AppRun.backend.lastCode(phone));
        type(forget, R.id.et_pwd, "newpass1");
        ShadowToast.reset();
        click(forget, R.id.btn_confirm);
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.modify_success), toast());
        // On success the screen closes itself.
        assertTrue(forget.isFinishing());

        // The backend now refuses the old password with its wrong-password message.
        assertEquals("wrong password", login(phone, "oldpass1", "+86").get("msg").getAsString());
        LoginActivity login = open(LoginActivity.class);
        logIn(login, phone, "newpass1");
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void resetChecksTheFieldsAndRefusesAWrongCode() throws Exception {
        String phone = phone();
        AppRun.backend.account(phone, "oldpass1");
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        // Each click fills one more field, so the toasts show the order of the checks: phone,
        // code, password, then length for the 5-character password.
        click(forget, R.id.btn_confirm);
        assertEquals(str(R.string.phone_number_can_no_be_null), toast());
        type(forget, R.id.et_phone_number, phone);
        click(forget, R.id.btn_confirm);
        assertEquals(str(R.string.code_can_not_be_null), toast());
        type(forget, R.id.et_code, "123456");
        click(forget, R.id.btn_confirm);
        assertEquals(str(R.string.pwd_can_not_be_null), toast());
        type(forget, R.id.et_pwd, "short");
        click(forget, R.id.btn_confirm);
        assertEquals(str(R.string.input_your_pwd_correctly), toast());

        // No code was asked for this number, so 123456 is refused by the backend: the failure
        // toast shows, the screen stays, and the old password still works.
        type(forget, R.id.et_pwd, "newpass1");
        ShadowToast.reset();
        click(forget, R.id.btn_confirm);
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.modify_failure), toast());
        assertFalse(forget.isFinishing());
        assertEquals(200, login(phone, "oldpass1", "+86").get("code").getAsInt());
    }

    // ------------------------------------------------------------------ 6. completing the profile

    @Test
    public void completeOwnProfileThenSkipBindingToMain() throws Exception {
        String phone = phone();
        // account() returns a session, stored as if this user had just registered.
        Hawk.put("user_session", AppRun.backend.account(phone, "secret1"));
        PerfectUserInfoActivity info = open(PerfectUserInfoActivity.class);
        click(info, R.id.btn_next);
        assertEquals(str(R.string.choose_birthday), toast());

        click(info, R.id.tv_birthday);
        Dialog dialog = ShadowDialog.getLatestDialog();
        MyDatePicker date = dialog.findViewById(R.id.datepicker_layout);
        ((WheelView) date.getChildAt(0)).setCurrentItem(80);
        // The first wheel was turned to item 80. The expected text comes from the picker's own
        // getters with two-digit month and day, e.g. 1990-03-07.
        String birthday = String.format("%d-%02d-%02d", date.getYear(), date.getMonth(), date.getDay());
        // bg_Refush confirms the dialog and writes the choice into the field.
        click(dialog.findViewById(R.id.bg_Refush));
        assertEquals(birthday, text(info, R.id.tv_birthday));
        click(info, R.id.btn_next);
        assertEquals(str(R.string.choose_area), toast());

        click(info, R.id.tv_area);
        dialog = ShadowDialog.getLatestDialog();
        CityPickerLayout city = dialog.findViewById(R.id.city_picker);
        ((WheelView) city.getChildAt(0)).setCurrentItem(1);
        // The province wheel was set to item 1. The area text joins province and city with two
        // tabs, the same string the backend must end up holding.
        String area = city.getProvince() + "\t\t" + city.getCity();
        click(dialog.findViewById(R.id.bg_Refush));
        assertEquals(area, text(info, R.id.tv_area));
        // iv_female is picked so the stored sex can be checked as 1 at the end.
        click(info, R.id.iv_female);
        click(info, R.id.btn_next);

        // AppRun.next builds the profile screen from the intent the app started, extras included.
        PerfectInfoActivity perfect = (PerfectInfoActivity) AppRun.next();
        click(perfect, R.id.btn_finish);
        assertEquals(str(R.string.name_can_not_be_empty), toast());
        click(perfect, R.id.iv_avatar);
        // btn_middle in the avatar dialog opens the album picker for result.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_middle));
        ShadowActivity.IntentForResult album = shadowOf(perfect).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // That request is also on the application's list. It is popped so AppRun.next later finds
        // the scan intent.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File png = File.createTempFile("avatar", ".png");
        // A 40 by 30 black PNG is written to a temp file, and its path is returned under
        // kinship.picturePath.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(perfect).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putExtra("kinship.picturePath", png.getPath()));
        // The upload has ended when Hawk holds the avatar URL.
        AppRun.waitUntil(() -> Hawk.get("avatar") != null);
        String avatar = Hawk.get("avatar");

        type(perfect, R.id.et_name, "小明");
        click(perfect, R.id.btn_finish);
        // peek leaves the intent on the list, so AppRun.next can still take it.
        AppRun.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scan screen must be asked for with these exact flag values.
        assertEquals(5015, scan.getIntExtra("mFlag", 0));
        assertEquals(102, scan.getIntExtra("from", 0));
        ScanActivity scanner = (ScanActivity) AppRun.next();
        // tv_jump skips the scan and goes to main.
        click(scanner, R.id.tv_jump);
        assertEquals(MainActivity.class.getName(), started());

        JsonObject me = AppRun.backend.post("api/user/userInfo.json", Hawk.get("user_session"))
                .getAsJsonObject("data").getAsJsonObject("userInfo");
        assertEquals("小明", me.get("userName").getAsString());
        assertEquals(1, me.get("sex").getAsInt());
        assertEquals(birthday, me.get("birthday").getAsString());
        assertEquals(area, me.get("location").getAsString());
        assertEquals(avatar, me.get("avatar").getAsString());
        // Reading one byte from the avatar URL shows that the backend serves the uploaded file.
        assertTrue(new URL(avatar).openStream().read() >= 0);
    }
}
