/*
 * Drives the app's Home tab, its MQTT service and the voice chat screen under Robolectric, against
 * the backend reached through AppRun.backend and the broker named by the kinship.mqttBroker system
 * property. Each test makes fresh accounts with login, which also writes the user's session and
 * phone into Hawk, and then openMain builds MainActivity and starts MqttServiceImp by hand from
 * the intent the activity queued, waiting for the service's subscription log. The far side of a
 * chat is a fusesource BlockingConnection from peer, subscribed to one phone's topic, so a test
 * can both publish to the user and read what the app publishes. Every screen, the service and
 * every peer connection a test creates is recorded in fields that close tears down afterwards.
 * Helpers read private fields by reflection to check badge numbers, mute flags, the ringtone and
 * the chat history.
 */
package com.melbelia.kinshipmachine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.activity.EventCenter;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.home.AddFriendActivity;
import com.melbelia.kinshipmachine.ui.home.ConversationActivity;
import com.melbelia.kinshipmachine.ui.home.HomeFragment;
import com.melbelia.kinshipmachine.ui.home.MineInfoActivity;
import com.melbelia.kinshipmachine.ui.home.NewFriendActivity;
import com.melbelia.kinshipmachine.ui.mine.MineFragment;
import com.orhanobut.hawk.Hawk;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: the Home tab and voice chat over MQTT, against the backend stand-in and the local
 * broker; the friend or machine on the other side is a plain MQTT client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends AppRun {

    /** Phones (and so MQTT topics and client ids) of this run, apart from other runs on the broker. */
    private static final AtomicLong PHONES = new AtomicLong(new java.util.Random().nextInt(900000000));

    /**
     * Every activity built in a test; close unregisters each one and its fragments from the
     * default EventBus, which is shared by all tests in the process.
     */
    private final List<AppCompatActivity> screens = new ArrayList<>();
    /**
     * Connections opened by peer, all disconnected in close.
     */
    private final List<BlockingConnection> peers = new ArrayList<>();
    /**
     * Controller of the service started by openMain; it stays null in a test that never opens the
     * main screen, which is why close checks it.
     */
    private ServiceController<MqttServiceImp> service;
    /**
     * me and friend are phones, which also name the MQTT topics /family/message/<phone>; the
     * sessions are what backend.account returned for each. All are set by login.
     */
    private String me, friend, mySession, friendSession;
    /**
     * Set by openMain; badge, home, ringtone and tapLily read it, so they need openMain first.
     */
    private MainActivity main;

    /**
     * Runs before every test, so each test starts with sound on and both permissions granted;
     * tests that need a refusal deny the permission themselves afterwards.
     */
    @Before
    public void host() {
        // The host's phone: every sound (ringtone, recordings) a one-second clip, the ringer on, and
        // recording and calling allowed when the app asks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Granted up front, so the permission checks the app makes on its own pass without a
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE);
    }

    /**
     * Runs after every test, passing or failing, so listeners and connections never leak into the
     * next test.
     */
    @After
    public void close() throws Exception {
        // Screens of this test stop listening, as their destruction would do.
        for (AppCompatActivity screen : screens) {
            // The fragment list is copied into a new list so the activity can be appended without
            // touching the manager's own list.
            List<Object> all = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
            all.add(screen);
            for (Object o : all) {
                // Only subscribers that are still registered are removed, so a screen that never
                // registered, or already unregistered itself, is skipped.
                if (EventBus.getDefault().isRegistered(o)) EventBus.getDefault().unregister(o);
            }
        }
        // Destroying the service ends its own broker connection; the peers are then closed one by
        // one.
        if (service != null) service.destroy();
        for (BlockingConnection peer : peers) peer.disconnect();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeListShowsFriendsRequestsAndDots() throws Exception {
        // Sets up a user bound to a machine with one pending friend request, and checks the badge,
        // both dots and the three navigations from Home.
        login("Lily");
        // The machine number is derived from the user's phone, so it is as unique per run as the
        // phone; a phone 16123 gives machine M16123.
        String machineNo = "M" + me;
        AppRun.backend.addMachine(machineNo);
        AppRun.backend.post("api/device/binding.json", mySession, "deviceNo", machineNo);
        // The request is made before the main screen opens, so the first load must already show a
        // badge of 1.
        apply(account(phone(), "Tom"), me);
        openMain();
        // The list must show the friend's name and the badge read from the QBadgeView must reach 1
        // together.
        AppRun.waitUntil(() -> AppRun.texts(main).contains("Lily") && badge(main) == 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.v_home_dot).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.v_mine_dot).getVisibility());

        // Another request: a pull-down shows it; someone asks the machine: event 5007 shows the Mine dot.
        apply(account(phone(), "Ann"), me);
        // The pull-down, sent as down, two moves and up, should reload the requests and raise the
        // badge to 2.
        pullDown(main.findViewById(R.id.ref_layout));
        AppRun.waitUntil(() -> badge(main) == 2);
        // This third account asks for the machine's id, found by searching its number, not for the
        // user, so the Home badge stays at 2.
        String stranger = account(phone(), "Bob");
        AppRun.backend.post("api/releation/apply.json", stranger, "destUid", uid(stranger, machineNo), "type", "1");
        // The event is posted by hand, as the test has no source that would post it; the Mine dot
        // must then show.
        EventBus.getDefault().post(new EventCenter(5007));
        AppRun.waitUntil(() -> main.findViewById(R.id.v_mine_dot).getVisibility() == View.VISIBLE);

        // nextIntent removes the intent it returns, so each assertion sees only the screen just
        // started by that click.
        click(main, R.id.iv_add);
        assertEquals(AddFriendActivity.class.getName(), nextIntent().getComponent().getClassName());
        click(main, R.id.iv_contact);
        assertEquals(MineInfoActivity.class.getName(), nextIntent().getComponent().getClassName());
        // The request row opens the request list, which must then list both accounts that asked.
        click(main, R.id.ll_container);
        Activity requests = AppRun.next();
        assertTrue(requests instanceof NewFriendActivity);
        AppRun.waitUntil(() -> AppRun.texts(requests).contains("Ann") && AppRun.texts(requests).contains("Tom"));
    }

    @Test
    public void rowWithoutAPictureKeepsTheLayoutsPicture() throws Exception {
        // The only row is the friend, who has no picture set.
        login("Lily");
        openMain();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("Lily"));
        // Child 0 of the list is the friend's row; Glide keeps its Request as the ImageView's tag,
        // which the next line polls.
        ImageView avatar = ((ViewGroup) main.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.iv_avatar);
        // Lily has no picture: once Glide has given up on her empty address, the row still shows the layout's
        AppRun.waitUntil(() -> ((Request) avatar.getTag()).isFailed());
        // getCreatedFromResId proves the drawable still comes from the default_header resource and
        // not from a download.
        assertNotNull(avatar.getDrawable());
        assertEquals(R.drawable.default_header, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mqttMessagesReachMineTabAndAlert() throws Exception {
        // The user is bound to a machine and the Mine tab is opened before anything is published.
        login("Lily");
        String machineNo = "M" + me;
        AppRun.backend.addMachine(machineNo);
        AppRun.backend.post("api/device/binding.json", mySession, "deviceNo", machineNo);
        openMain();
        click(main, R.id.rl_mine);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mine");
        // Waits until MineFragment has set mLatLng, so the fragment is ready before the machine's
        // messages arrive.
        AppRun.waitUntil(() -> field(mine, "mLatLng") != null);

        // The machine (any client) publishes on the user's topic from Hawk, through the broker of the setting.
        BlockingConnection machine = peer(machineNo);
        // After a type 90 message the Mine fragment is expected to set its circle field.
        machine.publish("/family/message/" + me, "{\"type\":90,\"message\":\"help is at the door\"}"
                .getBytes(StandardCharsets.UTF_8), QoS.EXACTLY_ONCE, false);
        AppRun.waitUntil(() -> field(mine, "circle") != null);
        // A type 100 message is expected to show an alert dialog whose message is the text sent.
        machine.publish("/family/message/" + me, "{\"type\":100,\"message\":\"new notice\"}"
                .getBytes(StandardCharsets.UTF_8), QoS.EXACTLY_ONCE, false);
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("new notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void voiceChatSendsReceivesAndPlays() throws Exception {
        // The chat is opened from the friend's row, and its title must be the friend's name.
        ActivityController<ConversationActivity> chat = openChat();
        ConversationActivity conv = chat.get();
        assertEquals("Lily", ((TextView) conv.findViewById(R.id.tv_name)).getText().toString());
        BlockingConnection lily = peer(friend);

        // Three seconds held with no slide must make a sent row labelled in whole seconds, 3s.
        record(conv, 3000, 0);
        AppRun.waitUntil(() -> AppRun.texts(conv).contains("3s"));
        // What the app published on the friend's topic: type 102, length 3, sent from the user,
        // content a link under the backend's /files/ path.
        JsonObject sent = receive(lily);
        assertEquals(102, sent.get("type").getAsInt());
        assertEquals(3, sent.getAsJsonObject("content").get("length").getAsInt());
        assertEquals(me, sent.get("from").getAsString());
        String url = sent.getAsJsonObject("content").get("content").getAsString();
        assertTrue(url.startsWith(AppRun.backend.baseUrl() + "/files/"));
        // History is stored in Hawk under friend-me, and the sent message must be the only entry.
        AppRun.waitUntil(() -> history() != null && history().size() == 1);

        // Lily answers: a received bubble, acknowledged to the backend, that plays when tapped.
        lily.publish("/family/message/" + me, message(102, url, 4, "654321").getBytes(StandardCharsets.UTF_8),
                QoS.EXACTLY_ONCE, false);
        // The reply reuses the uploaded link with length 4, so its row reads 4s and the history
        // grows to two.
        AppRun.waitUntil(() -> AppRun.texts(conv).contains("4s"));
        assertEquals(2, history().size());
        // The message id from the reply must reach the backend's acknowledged list for the user.
        AppRun.waitUntil(() -> AppRun.backend.acknowledged(me).contains("654321"));
        // Position 0 is the user's message, so the received bubble is at position 1.
        View bubble = bubble(conv, 1, R.id.receive_ll);
        bubble.performClick();
        // Idling runs the click, which should start the left voice animation while the clip plays.
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable anim = (AnimationDrawable) bubble.findViewById(R.id.voice_left).getBackground();
        assertTrue(anim.isRunning());
        // Two seconds outlast the one-second clip set in host, so playback has ended and the
        // animation must have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(anim.isRunning());

        // Leaving the chat refreshes the Home list: a request made meanwhile shows.
        apply(account(phone(), "Tom"), me);
        // Back, then the controller's pause, stop and destroy, so the activity goes through its
        // whole lifecycle in the test; the Home list must then show the request made while
        // chatting.
        click(conv, R.id.tv_back);
        // After this the chat activity is gone, and only the main screen is left to refresh.
        chat.pause().stop().destroy();
        AppRun.waitUntil(() -> badge(main) == 1);
    }

    @Test
    public void chatFromHomeShowsTheFriendsPicture() throws Exception {
        // As on a phone, an answer that is no picture does not decode into one.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The friend's profile gets a picture on the backend before the main screen loads it.
        login("Lily");
        AppRun.backend.post("api/auth/perfecting.json", friendSession, "avatar", AppRun.backend.baseUrl() + "/files/rank-purple.png");
        openMain();
        // A received message is needed for a bubble that shows the friend's avatar.
        ConversationActivity conv = tapLily().get();
        peer(friend).publish("/family/message/" + me, message(102, "x", 4, "1").getBytes(StandardCharsets.UTF_8),
                QoS.EXACTLY_ONCE, false);
        AppRun.waitUntil(() -> AppRun.texts(conv).contains("4s"));
        // A drawable whose class name contains glide was set by Glide from the download, which a
        // layout placeholder would not be.
        AppRun.waitUntil(() -> {
            Drawable d = ((ImageView) bubble(conv, 0, R.id.iv_receive_avatar)).getDrawable();
            return d != null && d.getClass().getName().contains("glide");
        });
    }

    @Test
    public void proximitySensorIsHeardOnlyWhileTheChatShows() throws Exception {
        // A proximity sensor is added to the shadow manager so the chat has a sensor to register
        // on.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(near);
        ActivityController<ConversationActivity> chat = openChat();
        // The chat must listen while resumed, stop when paused, and listen again after resuming.
        assertTrue(shadowOf(sensors).hasListener(chat.get(), near));
        chat.pause();
        assertFalse(shadowOf(sensors).hasListener(chat.get(), near));
        chat.resume();
        assertTrue(shadowOf(sensors).hasListener(chat.get(), near));
    }

    @Test
    public void memeFromSecondPageIsSent() throws Exception {
        // Opens the meme panel, turns to page 1 and taps its first meme.
        ConversationActivity conv = openChat().get();
        BlockingConnection lily = peer(friend);
        click(conv, R.id.iv_memes);
        assertEquals(View.VISIBLE, conv.findViewById(R.id.rly_memes).getVisibility());
        ((android.support.v4.view.ViewPager) conv.findViewById(R.id.vp_memes)).setCurrentItem(1);
        // Idling lets the pager create the fragment for page 1 before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows the android:switcher:<pager id>:<position> pattern that
        // FragmentPagerAdapter gives its pages.
        Fragment page = conv.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_memes + ":1");
        RecyclerView grid = page.getView().findViewById(R.id.rv_memes);
        // The second page must hold four memes.
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_gif).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The sent bubble is at position 0, as it is the only message, and shows the touxiao
        // resource.
        ImageView sent = (ImageView) bubble(conv, 0, R.id.send_theme);
        assertEquals(View.VISIBLE, sent.getVisibility());
        assertEquals(R.drawable.touxiao, shadowOf(sent.getDrawable()).getCreatedFromResId());
        // The published message must be type 103 with content 10 for this meme.
        JsonObject message = receive(lily);
        assertEquals(103, message.get("type").getAsInt());
        assertEquals("10", message.getAsJsonObject("content").get("content").getAsString());
    }

    @Test
    public void callFromChat() throws Exception {
        // Calling is denied just after the chat opens, so the first tap must ask for it.
        ConversationActivity conv = openChat().get();
        // asked first, the user allows calling: one call goes out
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // The tap opens a confirm dialog that shows the friend's phone.
        click(conv, R.id.iv_phone);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(friend, ((TextView) dialog.findViewById(R.id.tv_des)).getText().toString());
        // Confirming while denied must request CALL_PHONE rather than call.
        dialog.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(conv).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is set first and the result, with request code 100, is then delivered by hand,
        // as Robolectric never answers a permission request itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        conv.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // calls drains the queue, so this list holds exactly the one call made after the grant.
        assertEquals(Collections.singletonList("tel:" + friend), calls());
        // allowed already: one call at once
        click(conv, R.id.iv_phone);
        // With the permission already granted, the dialog still shows and confirming calls at
        // once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Again one call, as the earlier one was drained by the last check.
        assertEquals(Collections.singletonList("tel:" + friend), calls());
    }

    @Test
    public void newMessageRingsAndVibrates() throws Exception {
        // A message from the friend must both vibrate and ring.
        login("Lily");
        openMain();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("Lily"));
        peer(friend).publish("/family/message/" + me, message(102, "x", 2, "1").getBytes(StandardCharsets.UTF_8),
                QoS.EXACTLY_ONCE, false);
        AppRun.waitUntil(() -> vibrator().isVibrating());
        assertTrue(ringtone().isPlaying());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void recordingRules() throws Exception {
        // Recordings are expected in the cache's record folder, which must stay empty after every
        // refused or cancelled take.
        ConversationActivity conv = openChat().get();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record");
        // Under a second: refused, the file dropped, nothing sent.
        record(conv, 500, 0);
        // Half a second is too short: a toast, and the file gone.
        assertEquals(conv.getString(R.string.voice_min_1), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dir.list().length);
        // Sliding up cancels without a word.
        int toasts = ShadowToast.shownToastCount();
        // Sliding to -100 before letting go cancels: no new toast and no file.
        record(conv, 3000, -100);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(0, dir.list().length);
        // Held on, the recording stops by itself at 15 s and is sent.
        record(conv, 16000, 0);
        // Held for 16 s, the recording stops itself at 15 s with a toast, and the row reads 15s.
        assertEquals(conv.getString(R.string.voice_max_15), ShadowToast.getTextOfLatestToast());
        AppRun.waitUntil(() -> AppRun.texts(conv).contains("15s"));
        // The system takes the gesture (a call comes in): the take is dropped, even past 15 s.
        View button = conv.findViewById(R.id.btn_voice);
        // A cancel event ends the gesture; the dialog must close and no file may stay, even after
        // 16 more seconds.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        touch(button, MotionEvent.ACTION_CANCEL, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(0, dir.list().length);
        // One row only: the 15-second message; the cancelled take added nothing.
        assertEquals(1, ((RecyclerView) conv.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // An upload the server refuses is told, not dropped.
        AppRun.backend.post("api/user/logout.json", mySession);
        // After the logout the session is refused by the backend, and the toast must show the
        // backend's own text.
        record(conv, 3000, 0);
        AppRun.waitUntil(() -> "session not valid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedPermissions() throws Exception {
        // Recording refused on the Home row: a word, and no chat.
        login("Lily");
        // Recording is denied once the main screen is up, so the tap on the friend's row must ask
        // again.
        openMain();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AppRun.waitUntil(() -> AppRun.texts(main).contains("Lily"));
        ((ViewGroup) main.findViewById(R.id.list_view)).getChildAt(0).performClick();
        // The result is delivered by hand to the fragment tagged RxPermissionsStandIn with request
        // code 1: recording denied, calling granted.
        main.getFragmentManager().findFragmentByTag("RxPermissionsStandIn").onRequestPermissionsResult(1,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // A toast asking for permission must show.
        assertEquals(main.getString(R.string.give_permission), ShadowToast.getTextOfLatestToast());
        // Drains every started intent; none may open the chat.
        for (Intent i; (i = nextIntent()) != null; ) {
            assertFalse(i.getComponent() != null && i.getComponent().getClassName().endsWith("ConversationActivity"));
        }

        // Calling refused for good: the settings dialog, and no call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Recording is granted again so the chat can open this time.
        ConversationActivity conv = tapLily().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        click(conv, R.id.iv_phone);
        // Confirming the call while it is denied must request CALL_PHONE.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(conv).getLastRequestedPermission().requestedPermissions[0]);
        // A denial delivered by hand must open the settings alert with permission_content, and no
        // call is made.
        conv.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(conv.getString(R.string.permission_content), shadowOf(settings).getMessage().toString());
        assertEquals(Collections.emptyList(), calls());
    }

    @Test
    public void alertFollowsSettingsAndMute() throws Exception {
        // Each alert result is two characters, ring then vibrate, so 11 means both.
        login("Lily");
        openMain();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("Lily"));
        assertEquals("11", alert(friend));
        // Turning off sound leaves vibration (01); turning off vibration leaves sound (10). Each
        // setting is put back before the next case.
        Hawk.put("is_open_voice", false);
        assertEquals("01", alert(friend));
        Hawk.put("is_open_voice", true);
        Hawk.put("is_open_vibrate", false);
        assertEquals("10", alert(friend));
        Hawk.put("is_open_vibrate", true);
        // A sender who is not in the list gets no alert at all.
        assertEquals("00", alert("someone else"));
        // Turning off new-message tips silences even the friend.
        Hawk.put("is_open_new_msg_tip", false);
        assertEquals("00", alert(friend));
        Hawk.put("is_open_new_msg_tip", true);
        // Lily muted: the list reloads with her flag and stays silent.
        AppRun.backend.post("api/releation/setNotifation.json", mySession, "destUid", uid(mySession, friend), "notifation", "1");
        // Event 5007 reloads the list, which must now carry the friend's mute flag of 1.
        EventBus.getDefault().post(new EventCenter(5007));
        AppRun.waitUntil(() -> mute(friend) == 1);
        assertEquals("00", alert(friend));
    }

    // ------------------------------------------------------------------ helpers

    private static String phone() {
        // The counter starts at a random number below 900000000 and is kept to nine digits; from
        // 123456789 the first phone is 16123456790. No padding is added, so shorter numbers give
        // shorter phones.
        return "16" + (PHONES.incrementAndGet() % 1000000000L);
    }

    private static String account(String phone, String name) throws Exception {
        // Creates an account with a fixed password; the session it returns is then used to set the
        // display name.
        String session = AppRun.backend.account(phone, "123456");
        AppRun.backend.post("api/auth/perfecting.json", session, "userName", name);
        return session;
    }

    /** The id of the account or machine with this phone or number, as the session finds it. */
    private static String uid(String session, String phone) throws Exception {
        // Searches with type 1 and returns data.destUid from the backend's answer; the machine
        // tests use it with a machine number too.
        return AppRun.backend.post("api/releation/searchFriend.json", session, "key", phone, "type", "1")
                .getAsJsonObject("data").get("destUid").getAsString();
    }

    private static void apply(String session, String phone) throws Exception {
        // The session's account sends a friend request to the owner of the phone.
        AppRun.backend.post("api/releation/apply.json", session, "destUid", uid(session, phone), "type", "1");
    }

    /** A new account for the user and one for a friend with this name, who asked and was accepted. */
    private void login(String friendName) throws Exception {
        // Two fresh phones; the friend asks and the user agrees, so both are friends before the
        // app starts.
        me = phone();
        friend = phone();
        mySession = account(me, "me");
        friendSession = account(friend, friendName);
        apply(friendSession, me);
        AppRun.backend.post("api/releation/agreeApply.json", mySession, "destUid", uid(mySession, friend));
        // These Hawk keys make the app start logged in as the user, so they must be set before
        // openMain.
        Hawk.put("user_session", mySession);
        Hawk.put(Contanst.APPUSERID, me);
        Hawk.put("userName", "me");
        Hawk.put("is_login", true);
    }

    /** The main screen, and the MQTT service it starts, connected and subscribed. */
    private void openMain() {
        // setup runs create, start and resume, after which the activity has queued the service's
        // intent.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screens.add(main);
        // Robolectric only records the start, so the service is built and started by hand with
        // that intent and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MqttServiceImp.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MqttServiceImp.class, started).create().startCommand(0, 1);
        // Waits for the MQTT tag's subscription message, so anything published after this reaches
        // the service.
        AppRun.waitUntil(() -> ShadowLog.getLogsForTag("MQTT").stream().anyMatch(l -> l.msg.equals("订阅成功")));
    }

    /** Logs in with Lily as a friend, taps her row on the Home tab and opens the chat. */
    private ActivityController<ConversationActivity> openChat() throws Exception {
        login("Lily");
        openMain();
        return tapLily();
    }

    private ActivityController<ConversationActivity> tapLily() {
        // The friend's row must be loaded before it is tapped.
        AppRun.waitUntil(() -> AppRun.texts(main).contains("Lily"));
        ((ViewGroup) main.findViewById(R.id.list_view)).getChildAt(0).performClick();
        // Idling runs the tap, which queues the chat's intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextIntent();
        assertEquals(ConversationActivity.class.getName(), intent.getComponent().getClassName());
        // The chat is built from the queued intent, so its extras reach the activity.
        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup();
        screens.add(chat.get());
        return chat;
    }

    private static Intent nextIntent() {
        // Each call removes the intent it returns, and gives null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The numbers called since the last look. */
    private static List<String> calls() {
        List<String> calls = new ArrayList<>();
        // Drains every queued intent and keeps only the data of ACTION_CALL ones; other intents
        // are discarded too.
        for (Intent i; (i = nextIntent()) != null; ) {
            if (Intent.ACTION_CALL.equals(i.getAction())) calls.add(i.getDataString());
        }
        return calls;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the voice button for ms, sliding to dy before letting go. */
    private static void record(ConversationActivity conv, long ms, float dy) {
        // record(conv, 3000, -100): down at y 10, three seconds pass, a move to -100, then up at
        // -100; with dy 0 there is no move and up stays at 10.
        View button = conv.findViewById(R.id.btn_voice);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        // idleFor advances the clock by ms, so timers the button started fire as on a phone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        if (dy != 0) touch(button, MotionEvent.ACTION_MOVE, dy);
        touch(button, MotionEvent.ACTION_UP, dy == 0 ? 10 : dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are both now; x is always 10 and no meta keys are held.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    private static void pullDown(View layout) {
        // Down at 5 and two moves to 400 make a downward drag; no idle is run between them.
        touch(layout, MotionEvent.ACTION_DOWN, 5);
        touch(layout, MotionEvent.ACTION_MOVE, 200);
        touch(layout, MotionEvent.ACTION_MOVE, 400);
        touch(layout, MotionEvent.ACTION_UP, 400);
    }

    /** The number on the Home tab's request badge. */
    private static int badge(Activity activity) {
        // The badge is a QBadgeView sibling of tv_red_point; -1 means no such view has been added.
        ViewGroup box = (ViewGroup) activity.findViewById(R.id.tv_red_point).getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof q.rorbin.badgeview.QBadgeView) {
                // mBadgeNumber is a private field of QBadgeView, read by reflection.
                return (Integer) field(box.getChildAt(i), "mBadgeNumber");
            }
        }
        return -1;
    }

    /** A view of the chat row at this position. */
    private static View bubble(ConversationActivity conv, int position, int id) {
        // Measuring and laying out at 480 by 2000 makes the list bind its rows; before a layout
        // findViewHolderForAdapterPosition gives null.
        RecyclerView list = conv.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private List<?> history() {
        // Null until a message has been stored for this pair.
        return Hawk.get(friend + "-" + me);
    }

    private BlockingConnection peer(String topic) throws Exception {
        MQTT mqtt = new MQTT();
        // The broker host comes from a system property of the run.
        mqtt.setHost(System.getProperty("kinship.mqttBroker"));
        BlockingConnection c = mqtt.blockingConnection();
        c.connect();
        // Subscribed to the given phone's topic, so peer(friend) reads what the app sends to the
        // friend.
        c.subscribe(new Topic[]{new Topic("/family/message/" + topic, QoS.EXACTLY_ONCE)});
        peers.add(c);
        return c;
    }

    private static JsonObject receive(BlockingConnection c) throws Exception {
        // Waits up to ten seconds; null fails the test with a message, and the message is acked as
        // exactly once requires.
        Message m = c.receive(10, TimeUnit.SECONDS);
        assertNotNull("nothing published", m);
        m.ack();
        return JsonParser.parseString(new String(m.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A chat message from the friend, in the JSON ConversationActivity publishes. */
    private String message(int type, String content, int length, String id) {
        // The id field is what the app acknowledges to the backend, as the voice test checks.
        JsonObject c = new JsonObject();
        c.addProperty("content", content);
        c.addProperty("length", length);
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.add("content", c);
        m.addProperty("nickname", "Lily");
        m.addProperty("from", friend);
        m.addProperty("time", "2024-05-01 10:00");
        m.addProperty("id", id);
        return m.toString();
    }

    /** Posts the new-message event for this sender; "rang" + "vibrated" as 1 or 0. */
    private String alert(String from) {
        // Two seconds pass first, longer than the one-second clips set in host, so a ring from an
        // earlier call no longer counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same event the app posts for a new message, carrying the sender's phone.
        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEVOICE, from));
        shadowOf(Looper.getMainLooper()).idle();
        // A ring without vibration gives 10.
        return (ringtone().isPlaying() ? "1" : "0") + (vibrator().isVibrating() ? "1" : "0");
    }

    private int mute(String topic) {
        // Reads HomeFragment's row data and matches rows by userTopic, the friend's phone; -1
        // means no row matched.
        List<?> data = (List<?>) field(home(), "mData");
        for (Object row : data) {
            if (topic.equals(field(row, "userTopic"))) return (Integer) field(row, "notifation");
        }
        return -1;
    }

    private HomeFragment home() {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
    }

    private Ringtone ringtone() {
        // The ringtone is a private field of the Home fragment, read by reflection.
        return (Ringtone) field(home(), "ringtone");
    }

    private static org.robolectric.shadows.ShadowVibrator vibrator() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField only looks at the object's own class, not its superclasses; any
            // failure becomes an AssertionError, so the test fails.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
