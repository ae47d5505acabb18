/*
 * Drives the app's machine screens end to end under Robolectric. Each test makes a fresh account
 * with login(), which writes the session into Hawk, and registers machine numbers with
 * AppRun.backend through newMachine(). It then binds machines or reads them back through post(),
 * clicks through real activities, and checks both the widgets and the backend's own answers via
 * machineInfo() and deviceNos(). The open main screen is held in mainRun, so startMain closes the
 * previous one before opening another, and cleanUp closes it after every test. Clicks, clock ticks
 * and checks are paced by AppRun.waitUntil conditions rather than fixed delays.
 */
package com.melbelia.kinshipmachine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.library.utils.HawkConstant;
import com.melbelia.kinshipmachine.dialog.UnBindDialogFragment;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.auth.CommonInputActivity;
import com.melbelia.kinshipmachine.ui.auth.PerfectInfoActivity;
import com.melbelia.kinshipmachine.ui.auth.PerfectUserInfoActivity;
import com.melbelia.kinshipmachine.ui.auth.ScanActivity;
import com.melbelia.kinshipmachine.ui.mine.EggsActivity;
import com.melbelia.kinshipmachine.ui.mine.FriendManagerActivity;
import com.melbelia.kinshipmachine.ui.mine.MachineSettingActivity;
import com.melbelia.kinshipmachine.ui.mine.MapActivity;
import com.melbelia.kinshipmachine.ui.mine.MessageReceiverActivity;
import com.melbelia.kinshipmachine.ui.mine.PhoneNumberSaveActivity;
import com.melbelia.kinshipmachine.ui.mine.SwitchMachineActivity;
import com.melbelia.kinshipmachine.ui.mine.TimedRemindingActivity;
import com.melbelia.kinshipmachine.widget.wheelpicker.WheelView;
import com.orhanobut.hawk.Hawk;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import io.reactivex.plugins.RxJavaPlugins;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The machine's jobs: binding it (scanning its code or typing its ID, its SIM number, the elder's
 * profile), the Mine tab, switching, replacing, changing the SIM number and unbinding.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineJobsTest extends AppRun {

    /**
     * Added to the microsecond clock in newPhone and newMachine, so two numbers made in the same
     * microsecond still differ; it is static, so it keeps counting across the tests of this class.
     */
    private static int counter;
    /**
     * Session token of the account that login() made last; post() sends every request with it, so
     * a second login() switches which account later posts act for.
     */
    private String session;
    /**
     * Controller of the open main screen, or null when none is open; startMain replaces it, and
     * radar(), string() and the tests reach the Mine fragment through it.
     */
    private ActivityController<MainActivity> mainRun;

    /**
     * Undoes what tests set globally: the scan picture property, both Rx computation-scheduler
     * hooks, and the main screen, which startMain(null) pauses, stops and destroys so its Mine tab
     * stops counting down and fetching.
     */
    @After
    public void cleanUp() {
        System.clearProperty("kinship.scanImage");
        // Null removes the RxJava 1 hook that mineTabShowsTheMachine installs; the next line does
        // the same for the RxJava 2 handler.
        RxJavaHooks.setOnComputationScheduler(null);
        RxJavaPlugins.setComputationSchedulerHandler(null);
        startMain(null);
    }

    /**
     * Binds a new machine from the Mine tab's scan button, then enters the SIM number, gender,
     * birthday, area and picture, and checks that the home screen and the backend agree.
     */
    @Test
    public void bindByScanThenSimAndProfile() throws Exception {
        login();
        String no = newMachine();
        View mine = mineTab();
        // With no machine bound yet, the Mine tab shows its unbound layout, which holds the bind
        // button.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_unBind_layout).getVisibility());
        // The property holds the path of a QR picture of the machine's number, for the scan screen
        // to decode in place of a camera frame; cleanUp clears it.
        System.setProperty("kinship.scanImage", qrPicture(no));
        click(mine.findViewById(R.id.iv_bind));
        // The scan screen is started by the click itself, so AppRun.next finds it without waiting.
        Activity scan = AppRun.next();
        // nextScreen waits, because the SIM screen opens only once the bind answer has come back.
        Activity sim = nextScreen();
        assertEquals(scan.getString(R.string.bind_succeed), toast());
        assertTrue(scan.isFinishing());
        // The SIM screen is the shared input screen, told apart here by its hint.
        assertEquals(sim.getString(R.string.input_family_phone), ((EditText) sim.findViewById(R.id.et_content)).getHint().toString());
        String simNo = newPhone();
        type(sim, R.id.et_content, simNo);
        click(sim.findViewById(R.id.btn_bind));
        Activity info = nextScreen();
        click(info.findViewById(R.id.iv_female));
        // pickBirthday returns the date as shown, which the backend check at the end compares
        // against.
        String birthday = pickBirthday(info);
        click(info.findViewById(R.id.tv_area));
        // bg_Refush confirms the area picker with the choice it opened on; the text it leaves is
        // read next for the same final check.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bg_Refush));
        String area = text(info, R.id.tv_area);
        click(info.findViewById(R.id.btn_next));
        Activity profile = AppRun.next();
        click(profile.findViewById(R.id.iv_avatar));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_middle));
        // The picture dialog's btn_middle starts a picker for a result, which is answered below
        // with a PNG path under the kinship.picturePath extra.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // the picker is also on the application's list: take it off, so only the screen after finish is left there
        assertEquals(pick, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Any PNG serves as the face; qrPicture already writes one.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("kinship.picturePath", qrPicture("face")));
        // Waits until Glide shows the chosen picture before the profile is finished.
        AppRun.waitUntil(() -> glidePicture(profile.findViewById(R.id.iv_avatar)));
        type(profile, R.id.et_name, "Grandma Li");
        click(profile.findViewById(R.id.btn_finish));
        // Finishing is followed by the main screen only after a round trip, so the application's
        // started list is polled rather than read at once.
        AppRun.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The recorded intent is replayed into a new main screen; startMain first closes the one
        // that mineTab opened.
        MainActivity main = startMain(home);
        click(main.findViewById(R.id.rl_mine));
        // 86% is the power every machine from newMachine reports in these tests; once it shows,
        // the tab has loaded the machine's state.
        AppRun.waitUntil(() -> text(main, R.id.tv_power).equals("86%"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bind_layout).getVisibility());
        assertEquals("Dongcheng, Beijing", text(main, R.id.tv_address));
        // Looked up inside the Mine fragment's own view, the tab that the click above opened.
        ImageView face = main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.iv_avatar);
        AppRun.waitUntil(() -> glidePicture(face)); // the uploaded picture, not the placeholder
        JsonObject elder = machineInfo();
        // sex "1" is the stored value after iv_female was chosen; birthday and area are the texts
        // read from the screen.
        assertEquals(Arrays.asList("Grandma Li", simNo, "1", birthday, area), Arrays.asList(elder.get("userName").getAsString(),
                elder.get("phone").getAsString(), elder.get("sex").getAsString(), elder.get("birthday").getAsString(),
                elder.get("location").getAsString()));
        // deviceNos(true) keeps only the current machine, so this also shows that the new machine
        // became current.
        assertEquals(Arrays.asList(no), deviceNos(true));
    }

    /**
     * Binds a second machine by typing its number, reaching the scan screen from the machine list
     * that the avatar opens once a machine is bound.
     */
    @Test
    public void bindByTypingTheIdFromTheMachineList() {
        login();
        bind(newMachine());
        String no = newMachine();
        click(mineTab().findViewById(R.id.iv_avatar));
        Activity list = AppRun.next();
        click(list.findViewById(R.id.btn_add_machine));
        Activity scan = AppRun.next();
        click(scan.findViewById(R.id.btn_input));
        Activity input = AppRun.next();
        // First with the field empty, which only toasts.
        click(input.findViewById(R.id.btn_bind));
        assertEquals(input.getString(R.string.id_not_empty), toast());
        type(input, R.id.et_content, no);
        click(input.findViewById(R.id.btn_bind));
        Activity sim = nextScreen();
        assertEquals(input.getString(R.string.bind_succeed), toast());
        // A successful bind finishes both the input and the scan screens, leaving the SIM screen
        // on top.
        assertTrue(sim instanceof CommonInputActivity && input.isFinishing() && scan.isFinishing());
        // The new machine becomes the current one, while the first stays in the account's list of
        // two.
        assertEquals(Arrays.asList(no), deviceNos(true));
        assertEquals(2, deviceNos(false).size());
    }

    @Test
    public void mineTabShowsTheMachine() throws Exception {
        login();
        // bind returns the machine's deviceId, which is the target of the relation request below.
        long id = bind(newMachine());
        // Another account posts a relation request aimed at this machine; the friend row's badge
        // counts it below.
        AppRun.backend.post("api/releation/apply.json", AppRun.backend.account(newPhone(), "123456"),
                "destUid", String.valueOf(id), "type", "3");
        // One saved contact makes the phone-number row's badge 1.
        post("api/contact/saveContact.json", "name", "Son", "phone", "13800000001");
        // The Mine tab's countdown runs on RxJava 1's computation scheduler; swapping in a
        // TestScheduler before mineTab lets tick() step it second by second.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        View mine = mineTab();
        AppRun.waitUntil(() -> text(mine, R.id.tv_power).equals("86%"));
        assertEquals(86, ((ProgressBar) mine.findViewById(R.id.pb_power)).getProgress());
        assertEquals("Dongcheng, Beijing", text(mine, R.id.tv_address));
        assertEquals("2024-06-01 09:30:00", text(mine, R.id.tv_updateTime));
        LatLng at = new LatLng(39.9087, 116.3975);
        assertEquals(at, ((MapView) mine.findViewById(R.id.map_view)).getMap().getMapScreenMarkers().get(0).getPosition());
        // Badges in row order: messages, friend requests, saved numbers.
        assertEquals(Arrays.asList("2", "1", "1"), Arrays.asList(badge(mine, R.id.rl_messageReceiver),
                badge(mine, R.id.rl_friendSett), badge(mine, R.id.rl_phoneNumSave)));
        // the countdown: a fetch every 15 s
        post("api/contact/saveContact.json", "name", "Daughter", "phone", "13800000002");
        // After 13 s the label reads 1 s left and the badge is still 1; one more second triggers
        // the fetch and restarts the label at 15.
        tick(clock, 13);
        assertEquals(string(R.string.will_update) + 1 + string(R.string.in_update), text(mine, R.id.tv_count));
        assertEquals("1", badge(mine, R.id.rl_phoneNumSave));
        tick(clock, 1);
        assertEquals(string(R.string.will_update) + 15 + string(R.string.in_update), text(mine, R.id.tv_count));
        AppRun.waitUntil(() -> badge(mine, R.id.rl_phoneNumSave).equals("2"));
        // an SOS from the machine (type 90 over MQTT) draws the radar round it
        io.reactivex.schedulers.TestScheduler radarClock = new io.reactivex.schedulers.TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> radarClock);
        // The MQTT service that the main screen started is built from its recorded intent and
        // started, so it can receive the machine's message.
        Robolectric.buildService(MqttServiceImp.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // The radar is three circles; machineSays republishes until all three exist.
        machineSays("{\"type\":90,\"message\":\"SOS\"}", () -> radar().size() == 3);
        for (Circle circle : radar()) {
            assertEquals(at, circle.getCenter());
        }
        double radius = radar().get(0).getRadius();
        // After 100 ms of main-looper time the first circle's radius has changed, so the radar
        // animates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(radar().get(0).getRadius() != radius);
        // three minutes on, the radar ends and stays still
        AppRun.waitUntil(() -> {
            radarClock.advanceTimeBy(3, TimeUnit.MINUTES);
            return radar().get(0).getRadius() == 0;
        });
        // Another 100 ms shows the radius no longer moves once the radar has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, radar().get(0).getRadius(), 0);
        // a manager may open the settings; each row opens its screen
        assertTrue(mine.findViewById(R.id.rl_machineSett).isEnabled());
        int[] rows = {R.id.iv_avatar, R.id.ll_address, R.id.rl_machineSett, R.id.rl_friendSett, R.id.rl_messageReceiver,
                R.id.rl_phoneNumSave, R.id.rl_TimedReminding, R.id.rl_eggs};
        Class<?>[] screens = {SwitchMachineActivity.class, MapActivity.class, MachineSettingActivity.class,
                FriendManagerActivity.class, MessageReceiverActivity.class, PhoneNumberSaveActivity.class,
                TimedRemindingActivity.class, EggsActivity.class};
        // Each click starts its screen at once, so the application's next started intent belongs
        // to that row.
        for (int i = 0; i < rows.length; i++) {
            click(mine.findViewById(rows[i]));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void switchTheCurrentMachine() {
        login();
        // The second preset machine of AppRun.backend, whose own address and power are checked
        // after switching.
        String shanghai = AppRun.backend.deviceNos().get(1);
        bind(shanghai);
        String no = newMachine();
        bind(no);
        View mine = mineTab();
        // Waiting for the address makes sure the tab shows the machine bound last, which is
        // current.
        AppRun.waitUntil(() -> text(mine, R.id.tv_address).equals("Dongcheng, Beijing"));
        click(mine.findViewById(R.id.iv_avatar));
        Activity switcher = AppRun.next();
        ListView list = switcher.findViewById(R.id.list_view);
        AppRun.waitUntil(() -> list.getChildCount() == 2);
        // The rows follow the backend's list order, so the current machine's index in that list is
        // its row.
        int current = deviceNos(false).indexOf(no);
        assertTrue(((RadioButton) list.getChildAt(current).findViewById(R.id.rb_current)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(1 - current).findViewById(R.id.rb_current)).isChecked());
        // Clicks the other of the two rows, at index 1 - current.
        list.performItemClick(list.getChildAt(1 - current), 1 - current, 0);
        AppRun.waitUntil(() -> switcher.getString(R.string.swith_succeed).equals(toast()));
        assertEquals(Arrays.asList(shanghai), deviceNos(true));
        click(switcher.findViewById(R.id.tv_back));
        // Pausing and resuming main makes the Mine tab load the newly current machine.
        mainRun.pause().resume();
        AppRun.waitUntil(() -> text(mine, R.id.tv_address).equals("Huangpu, Shanghai"));
        assertEquals("64%", text(mine, R.id.tv_power));
    }

    @Test
    public void replaceTheMachineByScanningTheNewOne() throws Exception {
        login();
        bind(newMachine());
        // Gives the old machine a profile name, so the end of the test shows whether data moved.
        post("api/device/perfecting.json", "userName", "Grandpa Wang");
        String no = newMachine();
        Activity settings = settingsScreen();
        click(settings.findViewById(R.id.rl_change_machine));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The scan screen is only created here; the property with the new code is set after the
        // two questions and before it starts and resumes.
        ActivityController<ScanActivity> scanRun = Robolectric.buildActivity(ScanActivity.class, intent).create();
        // Confirms the machine is online, then declines deleting all data.
        answer(settings.getString(R.string.please_keep_machine_online), AlertDialog.BUTTON_POSITIVE);
        answer(settings.getString(R.string.whether_delete_all_data), AlertDialog.BUTTON_NEGATIVE);
        // then the camera is pointed at the new machine's code
        System.setProperty("kinship.scanImage", qrPicture(no));
        ScanActivity scan = scanRun.start().postCreate(null).resume().visible().get();
        // Declining the move leaves the new machine's profile empty.
        answer(scan.getString(R.string.whether_data_move_to_new), AlertDialog.BUTTON_NEGATIVE);
        AppRun.waitUntil(scan::isFinishing);
        assertEquals(scan.getString(R.string.bind_succeed), toast());
        assertTrue(settings.isFinishing());
        assertEquals(Arrays.asList(no), deviceNos(false));
        // An empty userName shows that nothing moved from the old machine.
        assertEquals("", machineInfo().get("userName").getAsString());
    }

    @Test
    public void replaceTheMachineByTypingTheNewId() {
        login();
        bind(newMachine());
        post("api/device/perfecting.json", "userName", "Grandpa Wang");
        String no = newMachine();
        Activity settings = settingsScreen();
        click(settings.findViewById(R.id.rl_change_machine));
        Activity scan = AppRun.next();
        answer(settings.getString(R.string.please_keep_machine_online), AlertDialog.BUTTON_POSITIVE);
        answer(settings.getString(R.string.whether_delete_all_data), AlertDialog.BUTTON_NEGATIVE);
        click(scan.findViewById(R.id.btn_input));
        Activity input = AppRun.next();
        type(input, R.id.et_content, no);
        click(input.findViewById(R.id.btn_bind));
        // This time the data transfer is accepted, so the old profile name carries over to the new
        // machine.
        answer(input.getString(R.string.data_trans), AlertDialog.BUTTON_POSITIVE);
        AppRun.waitUntil(input::isFinishing);
        assertEquals(input.getString(R.string.bind_succeed), toast());
        assertTrue(settings.isFinishing() && scan.isFinishing());
        assertEquals(Arrays.asList(no), deviceNos(false));
        assertEquals("Grandpa Wang", machineInfo().get("userName").getAsString());
    }

    @Test
    public void changeTheSimNumber() {
        login();
        bind(newMachine());
        Activity settings = settingsScreen();
        click(settings.findViewById(R.id.rl_change_sim));
        Activity input = AppRun.next();
        assertEquals(input.getString(R.string.change_sim), text(input, R.id.tv_content));
        click(input.findViewById(R.id.btn_bind));
        assertEquals(input.getString(R.string.sim_not_empty), toast());
        // Eleven digits that the app still judges malformed; numbers from newPhone start with 139
        // and pass.
        type(input, R.id.et_content, "12345678901");
        click(input.findViewById(R.id.btn_bind));
        assertEquals(input.getString(R.string.please_check_mobile_right), toast());
        String simNo = newPhone();
        type(input, R.id.et_content, simNo);
        click(input.findViewById(R.id.btn_bind));
        AppRun.waitUntil(input::isFinishing);
        assertEquals(input.getString(R.string.reset_succeed), toast());
        // The settings screen refreshes its SIM row after the input screen finishes.
        AppRun.waitUntil(() -> text(settings, R.id.tv_phone).equals(simNo));
        assertEquals(simNo, machineInfo().get("phone").getAsString());
    }

    @Test
    public void unbindTheMachine() {
        login();
        String no = newMachine();
        bind(no);
        // A Hawk key per machine and user (number, a dash, user id); an empty list is stored there
        // to show that unbinding removes it.
        String history = no + "-" + Hawk.get(Contanst.APPUSERID);
        Hawk.put(history, new ArrayList<>());
        Activity settings = settingsScreen();
        // Kept from before unbinding; the same fragment view is checked after main resumes.
        View mine = mainRun.get().getSupportFragmentManager().findFragmentByTag("mine").getView();
        click(settings.findViewById(R.id.btn_unbind));
        // The one-element array carries the found dialog out of the lambda.
        Dialog[] ask = new Dialog[1];
        AppRun.waitUntil(() -> (ask[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof UnBindDialogFragment).findFirst().orElse(null)) != null);
        click(ask[0].findViewById(R.id.tv_confirm));
        AppRun.waitUntil(settings::isFinishing);
        assertFalse(ask[0].isShowing());
        assertFalse(Hawk.contains(history));
        assertEquals(new ArrayList<String>(), deviceNos(false));
        // Resuming main reloads the Mine tab, which with no machine left returns to the unbound
        // layout.
        mainRun.pause().resume();
        AppRun.waitUntil(() -> mine.findViewById(R.id.ll_unBind_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.ll_bind_layout).getVisibility());
    }

    @Test
    public void simNumberAndProfileChecks() {
        login();
        // The first account binds a machine and registers this SIM number on it through
        // checkPhone; the second login then meets that number as taken.
        String taken = newPhone();
        bind(newMachine());
        post("api/device/checkPhone.json", "phone", taken);
        login();
        bind(newMachine());
        // The SIM input screen built on its own with flag 100.
        Activity sim = Robolectric.buildActivity(CommonInputActivity.class, new Intent().putExtra("flag", 100)).setup().get();
        // Empty, ten digits, then the number already held by another machine; each gets its own
        // toast.
        String[] inputs = {"", "2345678901", taken};
        String[] toasts = {sim.getString(R.string.mobile_not_empty), sim.getString(R.string.please_check_mobile_right),
                "phone used by another machine"};
        for (int i = 0; i < inputs.length; i++) {
            type(sim, R.id.et_content, inputs[i]);
            click(sim.findViewById(R.id.btn_bind));
            String toast = toasts[i];
            AppRun.waitUntil(() -> toast.equals(toast()));
            // No screen may start after a refusal.
            assertNull(AppRun.next());
        }
        // Birthday is checked before area: the first Next toasts about the birthday, the second,
        // with a birthday set, about the area.
        Activity info = Robolectric.buildActivity(PerfectUserInfoActivity.class, new Intent().putExtra("tag", 1)).setup().get();
        click(info.findViewById(R.id.btn_next));
        assertEquals(info.getString(R.string.choose_birthday), toast());
        pickBirthday(info);
        click(info.findViewById(R.id.btn_next));
        assertEquals(info.getString(R.string.choose_area), toast());
        assertNull(AppRun.next());
        Activity profile = Robolectric.buildActivity(PerfectInfoActivity.class, new Intent().putExtra("tag", 1)).setup().get();
        click(profile.findViewById(R.id.btn_finish));
        assertEquals(profile.getString(R.string.name_can_not_be_empty), toast());
        assertNull(AppRun.next());
    }

    @Test
    public void othersThanTheManagerSeeTheSettingsRowDisabledAndBadScansFail() throws Exception {
        login();
        String no = newMachine();
        bind(no);
        // A second account binds the same machine, so it is not its manager.
        login();
        bind(no);
        View mine = mineTab();
        AppRun.waitUntil(() -> text(mine, R.id.tv_power).equals("86%"));
        assertFalse(mine.findViewById(R.id.rl_machineSett).isEnabled());
        // The disabled row is also drawn at 0.2 alpha.
        assertEquals(0.2f, mine.findViewById(R.id.rl_machineSett).getAlpha(), 1e-6);
        // Scans an already bound number, then an unknown short one; each refusal finishes the scan
        // screen with the backend's message and starts nothing.
        for (String code : new String[]{no, "8600"}) {
            System.setProperty("kinship.scanImage", qrPicture(code));
            Activity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("tag", 1)
                    .putExtra("mFlag", 5015)).setup().get();
            AppRun.waitUntil(scan::isFinishing);
            assertEquals(code.equals(no) ? "machine already bound" : "unknown machine number 8600", toast());
            assertNull(AppRun.next());
        }
        // the same scan where binding follows one's own profile: the refusal shows, the screen stays
        ShadowToast.reset();
        // Only the extras differ from the loop above (from 102 instead of tag 1), and the outcome
        // differs with them.
        Activity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("from", 102)
                .putExtra("mFlag", 5015)).setup().get();
        AppRun.waitUntil(() -> "unknown machine number 8600".equals(toast()));
        assertFalse(scan.isFinishing());
        assertEquals(Arrays.asList(no), deviceNos(false));
    }

    // ------------------------------------------------------------------ helpers

    private String newPhone() {
        // Eleven digits: 139 plus the clock and counter modulo 10^8, zero padded to 8; e.g. a
        // value of 1234567 gives 13901234567.
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + counter++) % 100000000);
    }

    private String newMachine() {
        // 8699 and 11 padded digits, 15 in all, registered with AppRun.backend so that binding it
        // succeeds, unlike the unknown 8600.
        String no = "8699" + String.format("%011d", (System.nanoTime() / 1000 + counter++) % 100000000000L);
        AppRun.backend.addMachine(no);
        return no;
    }

    /** A fresh account, logged in as LoginActivity.saveData leaves it, on a phone that allows what the app asks. */
    private void login() {
        String phone = newPhone();
        try {
            // Every account uses the same password; checked exceptions turn into AssertionError so
            // callers need no throws clause.
            session = AppRun.backend.account(phone, "123456");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The Hawk entries that mark a logged-in user; the same session then serves post().
        Hawk.put(HawkConstant.SESSION, session);
        Hawk.put(Contanst.APPUSERID, phone);
        Hawk.put("phone", phone);
        Hawk.put("is_login", true);
        // Granted up front, so the screens find these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_CONTACTS);
        // the phone has a notification sound, which the Mine tab plays for a new request
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Binds the machine to the account (as a second client of the stand-in); returns its deviceId. */
    private long bind(String no) {
        // Binds as this account, then reads the deviceId from its device settings, which after
        // binding describe this machine.
        post("api/device/binding.json", "deviceNo", no);
        return machineInfo().get("deviceId").getAsLong();
    }

    /** The stand-in's answer to the account, asked as a second client. */
    private JsonElement post(String path, String... form) {
        try {
            // Only the data member of the JSON answer is returned.
            return AppRun.backend.post(path, session, form).get("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JsonObject machineInfo() {
        // The deviceInfo group of the current machine's settings.
        return post("api/device/deviceSetting.json").getAsJsonObject().getAsJsonObject("deviceInfo");
    }

    /**
     * All machine numbers of the account in the backend's order, or only those flagged isCurent 1
     * when current is true.
     */
    private List<String> deviceNos(boolean current) {
        List<String> nos = new ArrayList<>();
        for (JsonElement e : post("api/udevice/deviceList.json").getAsJsonArray()) {
            if (!current || e.getAsJsonObject().get("isCurent").getAsInt() == 1) {
                nos.add(e.getAsJsonObject().get("deviceNo").getAsString());
            }
        }
        return nos;
    }

    /** The app's main screen on its Mine tab, once the machine's state has loaded: the tab's view. */
    private View mineTab() {
        // Always opens a fresh main screen, closing any old one through startMain.
        click(startMain(new Intent()).findViewById(R.id.rl_mine));
        View mine = mainRun.get().getSupportFragmentManager().findFragmentByTag("mine").getView();
        AppRun.waitUntil(() -> mine.findViewById(R.id.tipLayout).getVisibility() == View.GONE);
        return mine;
    }

    /** Starts the main screen (null: none) after closing the last one, whose Mine tab counts down until destroyed. */
    private MainActivity startMain(Intent intent) {
        // Destroying the previous screen stops its countdown, so two tabs never fetch at once.
        if (mainRun != null) {
            mainRun.pause().stop().destroy();
        }
        // A null intent leaves no main screen open.
        mainRun = intent == null ? null : Robolectric.buildActivity(MainActivity.class, intent).setup();
        return intent == null ? null : mainRun.get();
    }

    /** The machine's settings, opened from the Mine tab. */
    private Activity settingsScreen() {
        View mine = mineTab();
        // The row becomes enabled only once the tab knows this account manages the machine.
        AppRun.waitUntil(() -> mine.findViewById(R.id.rl_machineSett).isEnabled());
        click(mine.findViewById(R.id.rl_machineSett));
        Activity settings = AppRun.next();
        // tv_language fills once the settings have loaded.
        AppRun.waitUntil(() -> !text(settings, R.id.tv_language).isEmpty());
        return settings;
    }

    /** The radar circles on the Mine tab's map. */
    private List<Circle> radar() {
        // Reads the fragment's private circle fields by reflection and keeps those that are set; a
        // missing field fails the test.
        Object mine = mainRun.get().getSupportFragmentManager().findFragmentByTag("mine");
        List<Circle> circles = new ArrayList<>();
        for (String name : new String[]{"circle", "circle1", "circle2"}) {
            try {
                Field field = mine.getClass().getDeclaredField(name);
                field.setAccessible(true);
                if (field.get(mine) != null) {
                    circles.add((Circle) field.get(mine));
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return circles;
    }

    private String string(int id) {
        return mainRun.get().getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(View view) {
        view.performClick();
        // One pass through AppRun.waitUntil, so work the click queued gets its turn before the
        // caller checks.
        AppRun.waitUntil(() -> true);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the alert dialog that asks this question and answers it. */
    private static void answer(String question, int button) {
        AppRun.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && question.equals(String.valueOf(shadowOf(d).getMessage()).isEmpty()
                    ? String.valueOf(shadowOf(d).getTitle()) : String.valueOf(shadowOf(d).getMessage()));
        });
        // Clicks the chosen button of the dialog that the wait found.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    /** Rolls the year wheel of the birthday picker back 70 years and confirms; returns the date shown. */
    private static String pickBirthday(Activity info) {
        click(info.findViewById(R.id.tv_birthday));
        Dialog date = ShadowDialog.getLatestDialog();
        WheelView year = (WheelView) ((ViewGroup) date.findViewById(R.id.datepicker_layout)).getChildAt(0);
        // Moves 70 items back from wherever the year wheel starts.
        year.setCurrentItem(year.getCurrentItem() - 70);
        click(date.findViewById(R.id.bg_Refush));
        return text(info, R.id.tv_birthday);
    }

    /** The number the badge over this row shows ("" when none shows). */
    private static String badge(View mine, int row) {
        // The badge is the row's next sibling; drawing it on a shadow Canvas records its text,
        // read from the first text event.
        View badge = ((ViewGroup) mine.findViewById(row).getParent()).getChildAt(1);
        Canvas canvas = new Canvas();
        badge.draw(canvas);
        return badge.getVisibility() != View.VISIBLE ? "" : shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    private static void tick(TestScheduler clock, int seconds) {
        // Advances the RxJava 1 test clock, then lets the main thread catch up.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        AppRun.waitUntil(() -> true);
    }

    /** The machine publishes this on the app's topic, again until the app (once subscribed) shows it. */
    private static void machineSays(String json, BooleanSupplier shown) throws Exception {
        // Connects to the MQTT broker on the local port 1883 as the machine would.
        MQTT mqtt = new MQTT();
        mqtt.setHost("tcp://127.0.0.1:1883");
        BlockingConnection machine = mqtt.blockingConnection();
        machine.connect();
        // Publishes on the first pass and every tenth after, about every 200 ms, for at most 100
        // passes of 20 ms, since the app may subscribe only after its service has started.
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            if (i % 10 == 0) {
                // The topic ends with the logged-in user's id, at-least-once delivery, not
                // retained.
                machine.publish("/family/message/" + Hawk.get(Contanst.APPUSERID), json.getBytes("UTF-8"), QoS.AT_LEAST_ONCE, false);
            }
            Thread.sleep(20);
            AppRun.waitUntil(() -> true);
        }
        machine.disconnect();
        // Fails if the app never showed the message within the passes.
        assertTrue(shown.getAsBoolean());
    }

    /**
     * Whether the view shows a picture that Glide loaded: set at once from its memory cache, or (loaded anew) fading
     * in over the placeholder; in a laid-out square view Glide wraps a square picture in a SquaringDrawable.
     */
    private static boolean glidePicture(ImageView view) {
        Drawable d = view.getDrawable();
        // A fade-in's end layer is the loaded picture; getCurrent then reaches the bitmap inside a
        // wrapping drawable.
        d = d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d;
        return d != null && d.getCurrent() instanceof GlideBitmapDrawable;
    }

    private static Activity nextScreen() {
        Activity[] next = new Activity[1];
        // The array carries the started activity out of the lambda; waits until one exists.
        AppRun.waitUntil(() -> (next[0] = AppRun.next()) != null);
        return next[0];
    }

    /** The path of a PNG picture of a QR code of this text. */
    private static String qrPicture(String text) throws Exception {
        // A 240×240 QR matrix copied pixel by pixel, set modules black and the rest white; index i
        // maps to x = i % 240, y = i / 240, e.g. i = 481 is (1, 2).
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 240 * 240; i++) {
            image.setRGB(i % 240, i / 240, m.get(i % 240, i / 240) ? 0 : 0xFFFFFF);
        }
        // A temporary file, deleted when the JVM exits.
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
