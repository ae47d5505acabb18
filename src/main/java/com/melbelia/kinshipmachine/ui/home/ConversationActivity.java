/*
 * Runs a one-to-one chat screen that loads the stored history for the current friend into a
 * RecyclerView, sends sticker and voice messages, and switches audio between speaker and earpiece
 * using the proximity sensor. The `list` field is shared by showHistory, publish and the adapter,
 * so each change to it is followed by a notify and a scroll. A voice message flows from the
 * press-and-hold listener on btnVoice into AudioRecoderUtils, whose onStop callback uploads the
 * file; on success, publish builds the JSON payload, appends a local entry and hands both to
 * MqttServiceImp. Incoming changes arrive as an UPDATERECEIVE event that reloads the whole history
 * from Hawk. The sensor listener and the wake lock are set up in onResume and released in onPause
 * and onDestroy.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.MqttServiceImp;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.api.MineApi;
import com.melbelia.kinshipmachine.dialog.LogoutDialog;
import com.melbelia.kinshipmachine.dialog.RecordAudioAnimDialog;
import com.melbelia.kinshipmachine.dto.ConversationDto;
import com.melbelia.kinshipmachine.dto.MediaUploadDto;
import com.melbelia.kinshipmachine.ui.home.adapter.ConversationAdapter;
import com.melbelia.kinshipmachine.utils.AudioRecoderUtils;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.utils.ViewVoiceIconUtil;
import com.melbelia.kinshipmachine.utils.ViewVoiceLeftUtil;
import com.melbelia.kinshipmachine.widget.DecoratorViewPager;
import com.melbelia.kinshipmachine.widget.DotTabView;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.LogUtil;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks for the CALL_PHONE request and SensorEventListener for
 * proximity readings that switch the audio route.
 */
public class ConversationActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, SensorEventListener {

    private static final int REQUEST_PERMISSION = 100;
    private String name;
    private String phone;
    private long destUid;
    @BindView(R.id.tv_name)
    TextView mTvName;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btn_voice)
    Button btnVoice;
    /**
     * Held by reference by the adapter, so it is mutated in place and never reassigned.
     */
    private List<ConversationDto> list = new ArrayList<>();
    private ConversationAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private LogoutDialog mCallDialog;
    private AudioRecoderUtils mAudioRecoderUtils;
    private RecordAudioAnimDialog recordAudioAnimDialog;
    //录音时间
    private long duration;
    /**
     * Y of the last ACTION_MOVE on the voice button, relative to its top edge; ACTION_UP reads it
     * to choose between cancel and send.
     */
    private float y;
    private SensorManager mSensorManager;
    //距离传感器
    private Sensor mSensor;
    /**
     * Read from the "jump" extra and forwarded to the detail screen under the key "type".
     */
    private int friendType;
    private Date curDate;
    /**
     * Minute precision with no seconds; it stamps both the outgoing JSON and the local
     * ConversationDto.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private String friAvatar;
    @BindView(R.id.iv_memes)
    ImageView ivMemes;
    @BindView(R.id.vp_memes)
    DecoratorViewPager vpMemes;
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.rly_memes)
    RelativeLayout rlyMemes;
    @BindView(R.id.tabDot)
    DotTabView tabDot;
    @BindView(R.id.layout)
    RelativeLayout layout;
    private List<MemesFragment> fragments = new ArrayList<>();
    private AudioManager audioManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private String token;
    /**
     * Static, so it is shared by every instance; onPause and onStop set it to false, and the
     * proximity handler only touches the wake lock while it is true.
     */
    public static boolean isReady = false;
    /**
     * Set to this activity just before the detail screen opens, so that screen can reach back to
     * it.
     */
    public static Activity lastActivity;
    private MineApi mineApi = Http.http.createApi(MineApi.class);

    @Override
    protected int getViewId() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The adapter must exist before showHistory runs, because showHistory calls
        // notifyDataSetChanged on it.
        adapter = new ConversationAdapter(context, list);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        mAudioRecoderUtils = new AudioRecoderUtils();
        recordAudioAnimDialog = new RecordAudioAnimDialog(context);
        showHistory();
        initDot();
        initMeme();
        // Creates the proximity wake lock now; onResume creates it again if onPause has cleared
        // it.
        initWakeLock(context);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            // mSensor stays null when there is no SensorManager, and onResume only registers the
            // listener when the manager is non-null.
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
    }

    private void showHistory() {
        // History is stored per pair of users: with friendTopic "t1" and APPUSERID 42 the key is
        // "t1-42". A missing entry leaves the list unchanged.
        String friendTopic = Hawk.get("friendTopic");
        Log.e("CONVER", friendTopic + "");
        List<ConversationDto> history = Hawk.get(friendTopic + "-" + Hawk.get(Contanst.APPUSERID));
        if (history != null) {
            list.addAll(history);
        }
        // Scrolls to the newest entry only when something was loaded, because position size()-1 is
        // -1 on an empty list.
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            recyclerView.scrollToPosition(list.size() - 1);
        }
    }

    @Override
    protected void onResume() {
        // onPause releases the wake lock and sets it to null, so it is rebuilt here on every
        // return to the foreground.
        if (wakeLock == null) {
            initWakeLock(context);
        }
        if (mSensorManager != null) {
            // The listener is registered on every resume and removed on every pause.
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    private void initDot() {
        fragments.add(MemesFragment.getFragment(0));
        fragments.add(MemesFragment.getFragment(1));
    }

    private void initMeme() {
        vpMemes.setNestedParent((ViewGroup) vpMemes.getParent());
        vpMemes.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // Fixed at 2 to match the two pages that initDot adds; initDot must run first, or
                // getItem would index an empty list.
                return 2;
            }
        });
        // Passes the page count from `fragments`, so the dot indicator and the pager agree on two
        // pages.
        tabDot.setViewPager(vpMemes, fragments.size(), 20);
    }


    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getCode()) {
            case Contanst.UPDATERECEIVE:
                // Clears first because showHistory appends; without the clear, every stored
                // message would appear twice.
                list.clear();
                showHistory();
                recyclerView.scrollToPosition(list.size() - 1);
            default:
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }


    private void publish(String url, @Nullable String duration, int type) {
        JSONObject send = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            content.put("content", url);
            // Type 102 is a voice message whose `length` is parsed from the duration string, so
            // that string must hold an integer. Type 103 is a sticker with no length. The nested
            // `content` object always carries the url or name.
            if (type == 102) {
                content.put("length", Integer.valueOf(duration));
                send.put("type", type);
            } else if (type == 103) {
                send.put("type", type);
            }
            send.put("content", content);
            send.put("nickname", Hawk.get("userName"));
            send.put("from", Hawk.get("appTopic"));
            Log.e("222", Hawk.get("appTopic"));
            curDate = new Date();
            send.put("time", formatter.format(curDate));
            // Keeps characters 6 to 11 of the millisecond count, which for a 13-digit value equals
            // floor(millis / 10) mod 1,000,000. The id therefore changes every 10 ms and cycles
            // after 10,000,000 ms.
            String id = String.valueOf(System.currentTimeMillis()).substring(6, 12);
            send.put("id", id);
            ConversationDto dto = new ConversationDto(url, type, duration, formatter.format(curDate), ConversationDto.MessageType.Send);
            // Offline, the message is neither shown nor stored; only the net_error toast appears.
            if (isNetworkConnected(context)) {
                list.add(dto);
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(list.size() - 1);
                LogUtil.e("Tag", send.toString());
                // The same dto is passed alongside the JSON string, so the sender gets both the
                // display form and the wire form.
                MqttServiceImp.sendMessage(dto, send.toString());
            } else {
                showMessage(getString(R.string.net_error));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the context is null or there is no active network; otherwise it returns
     * the active network's isAvailable.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener() {
        // Both meme pages must already be in `fragments`, and a picked sticker is sent by its name
        // as a type-103 message.
        fragments.get(0).setOnSelectedListener((res, name) -> {
            publish(name, null, 103);
        });

        fragments.get(1).setOnSelectedListener((res, name) -> {
            publish(name, null, 103);
        });

        ivMemes.setOnClickListener(v -> rlyMemes.setVisibility(View.VISIBLE));
        ivClose.setOnClickListener(v -> rlyMemes.setVisibility(View.INVISIBLE));
        // Returns true for every event so the button keeps receiving MOVE and UP after DOWN.
        // ACTION_UP is the only point where recording ends through this listener.
        btnVoice.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN://手指按下时
                    mAudioRecoderUtils.startRecord();//开始录音
                    recordAudioAnimDialog.showRecordingDialog();//popupwindow开始弹出
                    // A 15-step countdown in the dialog that matches the 15-second cap enforced in
                    // onUpdate.
                    recordAudioAnimDialog.setmCount(15);
                    recordAudioAnimDialog.startCount();
                    btnVoice.setBackgroundResource(R.mipmap.b_ic_video_01);
                    LogUtil.e("222", "手指按下");
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only MOVE updates y, so a press released without moving uses the 0 left by
                    // the previous release.
                    y = event.getY();//判断Y轴的范围来提示手指向上移动
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Log.e("222", y + "");
                    btnVoice.setBackgroundResource(R.mipmap.b_ic_video);
                    // y is the last move position relative to the button's top, so a release more
                    // than 50 px above the button cancels, as does a gesture the system cancels. y
                    // is reset in both branches so that the next press without any move counts as
                    // a normal stop.
                    if (y < -50 || event.getAction() == MotionEvent.ACTION_CANCEL) {//手指移开
                        mAudioRecoderUtils.cancelRecord();
                        recordAudioAnimDialog.dismissDialog();//popucwindow消失
                        y = 0;
                        LogUtil.e("222", "手指移开");
                    } else {//手指不动
                        mAudioRecoderUtils.stopRecord();
                        recordAudioAnimDialog.dismissDialog();//popucwindow消失
                        y = 0;
                        LogUtil.e("222", "手指原地移开");
                    }
                    break;
            }
            return true;
        });

        mAudioRecoderUtils.setOnAudioStatusUpdateListener(new AudioRecoderUtils.OnAudioStatusUpdateListener() {

            @Override
            public void onUpdate(String path, double db, long time) {
                // Integer division truncates, so 14999 ms gives 14 and recording continues, while
                // 15000 ms gives 15 and recording stops with the voice_max_15 message.
                duration = time / 1000;
                if (duration > 14) {
                    showMessage(getString(R.string.voice_max_15));
                    recordAudioAnimDialog.dismissDialog();
                    mAudioRecoderUtils.stopRecord();
                }
            }

            @Override
            public void onStop(String filePath, long time) {
                duration = time / 1000;
                // Recordings shorter than one whole second, for example 900 ms giving 0, are
                // deleted from disk and never uploaded.
                if (duration < 1) {
                    showMessage(getString(R.string.voice_min_1));
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                // The path was already used to build a File in the check above, so this guard only
                // stops an empty path from reaching the upload.
                if (CheckUtil.isNull(filePath)) {
                    showMessage(getString(R.string.save_path_empty));
                    return;
                }
                LogUtil.e("audioPath", "audioPath" + filePath);
                uploadFile(filePath);
            }
        });
    }

    /**
     * 上传录音文件
     */
    public void uploadFile(final String filePath) {
        context.showLoadingDialog();
        File file = new File(filePath);
        // The whole file goes into a single multipart part named "media", and the local file name
        // is kept as the part's filename.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", file.getName(), requestFile);
        mineApi.mediaUpload(body)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<MediaUploadDto>() {
                    @Override
                    public void success(MediaUploadDto response) {
                        // The local recording is deleted only after a successful upload; on
                        // failure the file stays on disk.
                        File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                            LogUtil.e("本地录音", "已删除");
                        }
                        context.dismissLoadingDialog();
                        // Reads the duration field set by onStop, not a value captured when the
                        // upload began, and then resets it to 0.
                        ConversationActivity.this.publish(response.getMediaUrl(), String.valueOf(duration), 102);
                        duration = 0;
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        context.dismissLoadingDialog();
                        // Errors are handed to OfflineUtil with the server's code and message; the
                        // message is not published.
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // Fills the title and the call and detail targets from the launching extras; mTvName must
        // already be bound when this runs.
        destUid = bundle.getLong("destUid");
        name = bundle.getString("name");
        Log.e("name", name);
        mTvName.setText(name);
        phone = bundle.getString("phone");
        // The avatar is the address of the friend's picture. It is also kept in Hawk under
        // "FRIAVATAR".
        friAvatar = bundle.getString("avatar");
        Hawk.put("FRIAVATAR", friAvatar);
        friendType = bundle.getInt("jump");
        token = bundle.getString("token");
    }

    @OnClick({R.id.iv_contact, R.id.iv_phone, R.id.tv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_contact:
                Bundle bundle = new Bundle();
                bundle.putLong("destUid", destUid);
                bundle.putInt("type", friendType);
                // Stored statically before navigation so the detail screen can refer back to this
                // chat.
                lastActivity = this;
                startActivity(bundle, DetailInfoActivity.class);
                break;
            case R.id.iv_phone:
                // Created once and reused; each click shows it, then sets the number text and
                // replaces the listener.
                if (mCallDialog == null) {
                    mCallDialog = new LogoutDialog(context);
                }
                mCallDialog.show();
                mCallDialog.setDesText(phone);
                // Confirming in the dialog starts the permission check, and the call happens right
                // away only if CALL_PHONE is already granted.
                mCallDialog.setOnLogoutListener(new LogoutDialog.OnLogoutListener() {
                    @Override
                    public void onLogout() {
                        //拨打电话
                        requestPermission();
                    }
                });
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void markRelease(String token) {
        Http.http.createApi(MachineApi.class)
                .releaseMark(token)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        finish();
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private void doCall() {
        // ACTION_CALL dials immediately without a confirmation screen, so it is reached only
        // through requestPermission after CALL_PHONE is held.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @AfterPermissionGranted(REQUEST_PERMISSION)
    private void requestPermission() {
        String[] permissions = {Manifest.permission.CALL_PHONE};
        if (EasyPermissions.hasPermissions(context, permissions)) {
            doCall();
        } else {
            // 没有申请过权限，现在去申请
            /**
             * 第一个参数是上下文
             * 第二个参数是打开dialog后的提示消息
             * 第三个参数是请求码
             * 第四个参数是所要申请的权限
             */
            EasyPermissions.requestPermissions(context, "申请获取相关权限", REQUEST_PERMISSION, permissions);
        }
    }

    /**
     * Left empty because the annotated requestPermission already performs the call after a grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the system settings dialog; an ordinary denial does
        // nothing, and the next tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_title)
                    .setRationale(getString(R.string.permission_content))
                    .setPositiveButton(getString(R.string.comfir))
                    .setNegativeButton(getString(R.string.cancel))
                    .build()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result to EasyPermissions, which dispatches to the callbacks above and to
        // the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells other screens to refresh the friend list; onPause posts the same event, so leaving
        // the screen sends it at least once.
        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
        ViewVoiceLeftUtil.stop();
        ViewVoiceIconUtil.stop();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensor);
            // Clearing the manager here also makes any later onResume or onPause skip sensor work.
            mSensorManager = null;
            mSensor = null;
        }
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
            powerManager = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag and calls stop on both voice-view utilities when the screen is no longer
        // visible.
        isReady = false;
        ViewVoiceLeftUtil.stop();
        ViewVoiceIconUtil.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends the list refresh, clears isReady and detaches the sensor. It then releases and
        // drops the wake lock, which onResume rebuilds.
        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEFRIENDLIST));
        isReady = false;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
            powerManager = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick handler to this activity's layout.
        ButterKnife.bind(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading of exactly 0.0 is taken as near; any other value goes to the else branch as
        // far.
        if (event.values[0] == 0.0) {
            // values[0]的值为0或者不超过一个很小的数字，那就是代表感应到物体了距离感应器很近很近了
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                // The screen-off wake lock is taken only while isReady is true, only where the lock
                // exists (API 21 and above), and only when the mode had not already been switched to
                // communication.
                if (isReady && wakeLock != null) {
                    if (!wakeLock.isHeld()) {
                        Log.e("wakeeee", "wake");
                        wakeLock.acquire(2 * 60 * 1000L);
                    }
                }
            }

            try {
                // The call goes through reflection, so a missing class or method only prints a
                // stack trace and the speaker handling below still runs.
                Class<?> clazz = Class.forName("android.media.AudioSystem");
                Method setForceUse = clazz.getMethod("setForceUse", int.class, int.class);
                setForceUse.setAccessible(true);
                setForceUse.invoke(null, 1, 1);//1,1 for earpiece(听筒)
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            // When the speakerphone is on, it is turned off and the voice-call stream is set to
            // its maximum so earpiece playback is loud enough.
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } else {
            //感应到物体离自己远了，开启扬声器
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // Releases without checking isHeld; with reference counting off, a single release
            // frees the lock whatever the number of acquires.
            audioManager.setSpeakerphoneOn(true);
            if (isReady && wakeLock != null) {
                Log.e("wakeeee", "close");
                wakeLock.release();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void initWakeLock(Context context) {
        //获取电源管理器对象
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Below API 21 no lock is created and wakeLock stays null, so every wake-lock branch skips
        // through its null check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    context.getPackageName());
            // Not reference counted, so one release undoes any number of acquires; each acquire
            // also times out after 120000 ms.
            wakeLock.setReferenceCounted(false);
        }
    }
}
