/*
 * Robolectric tests that drive the machine-location screens end to end against the test backend in
 * AppRun. Each test calls start(), which creates an account, binds a machine to it and stores the
 * logged-in keys in Hawk before the app is launched. openMap() then goes from the Mine tab to
 * MapActivity. The helpers read the results back from the map's own markers, from
 * RemarkMapActivity's private circle through reflection, and from the server's fence list. Some
 * tests swap RxJava's computation scheduler for a TestScheduler, so that timed polling only moves
 * when the test advances it, and clock() undoes that after every test.
 */
package com.melbelia.kinshipmachine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.mine.MapActivity;
import com.melbelia.kinshipmachine.ui.mine.MineFragment;
import com.melbelia.kinshipmachine.ui.mine.RemarkHistoryActivity;
import com.melbelia.kinshipmachine.ui.mine.RemarkMapActivity;
import com.melbelia.kinshipmachine.ui.mine.RemarkSearchActivity;
import com.melbelia.kinshipmachine.ui.mine.RemarkSettingActivity;
import com.melbelia.kinshipmachine.widget.wheelpicker.WheelView;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The machine's location (issue 12): the map of where it is, the marked places (fences) and the
 * history track, from the Mine tab of a user with a bound machine.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest extends AppRun {

    /**
     * Static, so it survives JUnit's new instance per test, and it is added to the clock value so
     * that two accounts made within the same 10 ms tick still get different phone numbers.
     */
    private static int seq;
    /**
     * Both fields are null until start() runs; fences() and the rebind and relocate calls in the
     * tests depend on them.
     */
    private String session;
    private String deviceNo;

    /**
     * Runs after every test, including tests that never installed a scheduler, so a frozen
     * TestScheduler cannot stall timers in the next test.
     */
    @After
    public void clock() {
        RxJavaHooks.setOnComputationScheduler(null);
    }

    /** A fresh account with a machine of its own bound, logged in; the app started from its splash. */
    private MainActivity start() throws Exception {
        // "135" followed by 8 zero-padded digits. For example, millis 1717000000123 gives
        // 171700000012; with seq 0, modulo 10^8 that leaves 12, so the phone is "13500000012".
        String phone = String.format("135%08d", (System.currentTimeMillis() / 10 + seq++) % 100000000);
        session = AppRun.backend.account(phone, "123456");
        // The device number is built from the phone, so each account binds a machine of its own: 2
        // + 11 + 2 = 15 characters.
        deviceNo = "86" + phone + "00";
        // The machine is registered with the backend before the binding post, so the binding
        // request names a device the backend already knows.
        AppRun.backend.addMachine(deviceNo);
        AppRun.backend.post("api/device/binding.json", session, "deviceNo", deviceNo);
        Hawk.put("user_session", session);
        Hawk.put("phone", phone);
        Hawk.put("is_login", true);
        Hawk.put("first_in", false);
        // The cast assumes AppRun.launch() returns the activity the splash hands over to.
        return (MainActivity) AppRun.launch();
    }

    /** Mine tab, its address row once the machine's position shows: the map. */
    private MapActivity openMap() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.rl_mine).performClick();
        // Idles so the tab switch's fragment transaction commits before the fragment list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment mine = null;
        // The last MineFragment found wins; if there is none, mine stays null and the lookup below
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f;
        }
        TextView address = mine.getView().findViewById(R.id.tv_address);
        // Waits for the address text before clicking, so the map opens with the machine's position
        // already known.
        AppRun.waitUntil(() -> address.getText().length() > 0);
        mine.getView().findViewById(R.id.ll_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MapActivity) AppRun.next();
    }

    /**
     * Idles after the click so work the click posted has run before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like AppRun.next(), keeping the controller to pause and resume the screen. */
    private static ActivityController<? extends Activity> nextController() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the screen through create, start and resume, and the returned controller
        // lets markPlaces pause and resume the list so that it shows saved fences again.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    private static List<Marker> markers(Activity activity) {
        // Every location screen uses the id map_view, so this works on the map, the add/edit
        // screen and the history.
        return ((MapView) activity.findViewById(R.id.map_view)).getMap().getMapScreenMarkers();
    }

    private static String position(Activity activity) {
        List<String> l = new ArrayList<>();
        // One "lat,lng" entry per marker, joined with ";". A single marker at 39.9087,116.3975
        // gives exactly "39.9087,116.3975", so an equals check also proves there is only one
        // marker.
        for (Marker m : markers(activity)) l.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        return String.join(";", l);
    }

    private static Circle circle(RemarkMapActivity activity) throws Exception {
        // Reads the private field by reflection. It is null until the screen has drawn its circle,
        // which is why the edit test polls it.
        Field f = RemarkMapActivity.class.getDeclaredField("circle");
        f.setAccessible(true);
        return (Circle) f.get(activity);
    }

    private JsonArray fences() throws Exception {
        // Reads the fences straight from the server (data.fenceList), independent of what the UI
        // shows.
        return AppRun.backend.post("api/index/fenceList.json", session).getAsJsonObject("data").getAsJsonArray("fenceList");
    }

    @Test
    public void seeWhereTheMachineIs() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Installed before openMap() so the map's repeating position request runs on this clock;
        // every computation scheduler is replaced by the same instance.
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        MapActivity map = openMap();
        // The backend's starting position for a new machine.
        assertEquals("39.9087,116.3975", position(map));
        // Float concatenation renders 35.0f as "35.0", so the expected text is radius string +
        // "35.0" + metres string.
        String accuracy = map.getString(R.string.radius) + 35.0f + map.getString(R.string.metres);
        assertTrue(AppRun.texts(map).containsAll(Arrays.asList("Dongcheng, Beijing", "GPS", accuracy)));

        // 15 s later the map asks again and follows the machine
        AppRun.backend.locate(deviceNo, 39.95, 116.45, "Haidian, Beijing");
        // Advancing 15 s fires exactly one repeat of the position request.
        clock.advanceTimeBy(15, TimeUnit.SECONDS);
        AppRun.waitUntil(() -> position(map).equals("39.95,116.45"));
        assertTrue(AppRun.texts(map).contains("Haidian, Beijing"));

        AppRun.backend.locate(deviceNo, 39.8, 116.3, "Fengtai, Beijing");
        // The refresh button fetches the new position without any clock advance.
        click(map, R.id.lv_update);
        AppRun.waitUntil(() -> position(map).equals("39.8,116.3"));
        assertTrue(AppRun.texts(map).contains("Fengtai, Beijing"));

        AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        // The camera starts at zoom 16; one zoom-in gives 17, and two zoom-outs give 15.
        assertEquals(16f, aMap.getCameraPosition().zoom, 0.01);
        click(map, R.id.iv_zoom_in);
        // The 2 s idle lets the camera animation finish before the zoom is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(17f, aMap.getCameraPosition().zoom, 0.01);
        click(map, R.id.iv_zoom_out);
        click(map, R.id.iv_zoom_out);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(15f, aMap.getCameraPosition().zoom, 0.01);
    }

    @Test
    public void markPlaces() throws Exception {
        MapActivity map = openMap();
        click(map, R.id.iv_loc);
        // The controller is kept (nextController) so the list can be paused and resumed after
        // saving.
        ActivityController<? extends Activity> list = nextController();
        RemarkSettingActivity places = (RemarkSettingActivity) list.get();
        click(places, R.id.btn_add);
        RemarkMapActivity add = (RemarkMapActivity) AppRun.next();
        // Waits for the machine's position marker, which is where the new fence will be centred.
        AppRun.waitUntil(() -> position(add).equals("39.9087,116.3975"));
        // a slip: more digits than a radius has, then a letter; the circle stays as drawn
        ((EditText) add.findViewById(R.id.ed_radius)).setText("25000000000");
        ((EditText) add.findViewById(R.id.ed_radius)).setText("25a");
        // Neither the overlong number nor "25a" changes the circle, which keeps its initially
        // drawn radius of 1.
        assertEquals(1, circle(add).getRadius(), 0.01);
        ((EditText) add.findViewById(R.id.ed_radius)).setText("250");
        assertEquals(250, circle(add).getRadius(), 0.01);
        assertEquals(new LatLng(39.9087, 116.3975), circle(add).getCenter());
        ((EditText) add.findViewById(R.id.ed_round_name)).setText("Home");
        click(add, R.id.btn_save);
        // Finishing is the sign that the save succeeded.
        AppRun.waitUntil(add::isFinishing);
        JsonObject fence = fences().get(0).getAsJsonObject();
        assertEquals("Home", fence.get("fencename").getAsString());
        assertEquals(250, fence.get("radius").getAsInt());
        // The stored latitude must equal the machine's position to within 1e-9.
        assertEquals(39.9087, fence.get("locLat").getAsDouble(), 1e-9);

        list.pause().resume();
        ListView rows = places.findViewById(R.id.listView);
        AppRun.waitUntil(() -> rows.getAdapter().getCount() == 1);
        // Idles so the list rows are laid out before their texts are collected.
        shadowOf(Looper.getMainLooper()).idle();
        String radius = places.getString(R.string.radius) + 250 + places.getString(R.string.metres);
        assertTrue(AppRun.texts(places).containsAll(Arrays.asList("Home", radius)));

        // edit it: the form comes filled in and the same fence changes
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        RemarkMapActivity edit = (RemarkMapActivity) AppRun.next();
        assertEquals("Home", ((EditText) edit.findViewById(R.id.ed_round_name)).getText().toString());
        // The lambda wraps the reflective read, because a checked exception cannot leave the wait
        // condition.
        AppRun.waitUntil(() -> {
            try {
                return circle(edit) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(250, circle(edit).getRadius(), 0.01);
        ((EditText) edit.findViewById(R.id.ed_radius)).setText("400");
        ((EditText) edit.findViewById(R.id.ed_round_name)).setText("Home garden");
        click(edit, R.id.btn_save);
        AppRun.waitUntil(edit::isFinishing);
        assertEquals(1, fences().size());
        // The same id proves that the edit updated the existing fence instead of creating a second
        // one.
        assertEquals(fence.get("id"), fences().get(0).getAsJsonObject().get("id"));
        assertEquals("Home garden", fences().get(0).getAsJsonObject().get("fencename").getAsString());
        assertEquals(400, fences().get(0).getAsJsonObject().get("radius").getAsInt());
        list.pause().resume();
        AppRun.waitUntil(() -> AppRun.texts(places).contains("Home garden"));
    }

    @Test
    public void placeNeedsRadiusThenName() throws Exception {
        click(openMap(), R.id.iv_loc);
        RemarkSettingActivity places = (RemarkSettingActivity) AppRun.next();
        click(places, R.id.btn_add);
        RemarkMapActivity add = (RemarkMapActivity) AppRun.next();
        // Waits for the marker so that the position is known and the save press only runs the
        // input checks.
        AppRun.waitUntil(() -> !markers(add).isEmpty());
        click(add, R.id.btn_save);
        assertEquals(add.getString(R.string.please_input_radius), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.ed_round_name)).setText("Home");
        click(add, R.id.btn_save);
        // The radius is checked before the name, even when a name is already filled in.
        assertEquals(add.getString(R.string.please_input_radius), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.ed_radius)).setText("100");
        ((EditText) add.findViewById(R.id.ed_round_name)).setText("");
        click(add, R.id.btn_save);
        assertEquals(add.getString(R.string.please_input_radius_name), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // None of the rejected saves reached the server.
        assertEquals(0, fences().size());
    }

    @Test
    public void placeWhileTheMachinesPositionIsUnknown() throws Exception {
        // This scheduler is never advanced, so the repeating position request never fires during
        // the test.
        RxJavaHooks.setOnComputationScheduler(s -> new TestScheduler());
        MapActivity map = openMap();
        // the machine is unbound meanwhile (from another phone): its position can't be had
        AppRun.backend.post("api/udevice/unbindDevice.json", session);
        // Clears earlier toasts so the count below counts only the two failures on the add screen.
        ShadowToast.reset();
        click(map, R.id.iv_loc);
        click(AppRun.next(), R.id.btn_add);
        RemarkMapActivity add = (RemarkMapActivity) AppRun.next();
        // the list of places and the position fail
        AppRun.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        ((EditText) add.findViewById(R.id.ed_radius)).setText("250");
        ((EditText) add.findViewById(R.id.ed_round_name)).setText("Home");
        // bound again, a press on save first fetches the position, the next one saves there
        AppRun.backend.post("api/device/binding.json", session, "deviceNo", deviceNo);
        // This first press only fetches the position; the test checks the marker appears while the
        // screen stays open.
        click(add, R.id.btn_save);
        AppRun.waitUntil(() -> position(add).equals("39.9087,116.3975"));
        assertFalse(add.isFinishing());
        click(add, R.id.btn_save);
        AppRun.waitUntil(add::isFinishing);
        assertEquals(250, fences().get(0).getAsJsonObject().get("radius").getAsInt());
    }

    /** Picks a date on the date wheels, confirms, then a time on the time wheels, and confirms. */
    private static void pick(Activity search, int row, int year, int month, int day, int hour, int minute) {
        click(search, row);
        Dialog date = ShadowDialog.getLatestDialog();
        android.view.ViewGroup wheels = date.findViewById(R.id.datepicker_layout);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(year - 1900);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(month - 1);
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(day - 1);
        // Confirming the date opens the time dialog, which is why the latest dialog is fetched
        // again after idling.
        date.findViewById(R.id.bg_Refush).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog time = ShadowDialog.getLatestDialog();
        wheels = time.findViewById(R.id.time_picker);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(hour);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(minute);
        time.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyTrack() throws Exception {
        click(openMap(), R.id.iv_his);
        RemarkSearchActivity search = (RemarkSearchActivity) AppRun.next();
        pick(search, R.id.rl_start, 2024, 6, 1, 7, 0);
        pick(search, R.id.rl_end, 2024, 6, 1, 10, 30);
        // Both ends are displayed as "yyyy-MM-dd HH:mm".
        assertTrue(AppRun.texts(search).containsAll(Arrays.asList("2024-06-01 07:00", "2024-06-01 10:30")));
        click(search, R.id.btn_save);
        // The search runs asynchronously, so the test waits until it has started the history
        // screen.
        AppRun.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RemarkHistoryActivity history = (RemarkHistoryActivity) AppRun.next();
        // the user pinches the map out to see the whole track
        ((MapView) history.findViewById(R.id.map_view)).getMap().moveCamera(CameraUpdateFactory.zoomTo(13));
        List<String> seen = new ArrayList<>();
        for (Marker m : markers(history)) seen.add(m.getTitle() + " / " + m.getSnippet());
        String stayed = history.getString(R.string.residence_time);
        // Sorting with a null comparator uses natural order, so the check does not depend on the
        // order the map reports markers in.
        seen.sort(null);
        assertEquals(Arrays.asList("Dongcheng, Beijing / " + stayed + "40", "Market / " + stayed + "30",
                "Park gate / " + stayed + "25"), seen);
    }

    @Test
    public void historySearchChecksItsTimes() throws Exception {
        click(openMap(), R.id.iv_his);
        RemarkSearchActivity search = (RemarkSearchActivity) AppRun.next();
        // With no times picked, the start time is the first thing reported.
        click(search, R.id.btn_save);
        assertEquals(search.getString(R.string.please_input_startTime), ShadowToast.getTextOfLatestToast());
        pick(search, R.id.rl_start, 2024, 6, 2, 7, 0);
        click(search, R.id.btn_save);
        assertEquals(search.getString(R.string.please_input_endTime), ShadowToast.getTextOfLatestToast());
        pick(search, R.id.rl_end, 2024, 6, 2, 7, 0);
        click(search, R.id.btn_save);
        // A start equal to the end is rejected before any search.
        assertEquals(search.getString(R.string.not_equals), ShadowToast.getTextOfLatestToast());
        // a range without points: a message, no history map
        pick(search, R.id.rl_end, 2024, 6, 2, 9, 0);
        click(search, R.id.btn_save);
        String empty = search.getString(R.string.search_empty);
        AppRun.waitUntil(() -> empty.equals(ShadowToast.getTextOfLatestToast()));
        // Null here means the empty search started no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
