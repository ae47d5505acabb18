/*
 * Shows the status screen for the bound device. It polls the machine endpoint and fills in the
 * battery level, address, avatar, badges and a map marker, or switches to the unbound layout. A
 * one-second countdown started in init calls getDevice every fifteen ticks, and onResume also
 * fetches. Each bound answer also fills the shared bundle passed to MapActivity and sets mLatLng,
 * the point the radar is drawn around. Event-bus messages either reload the avatar from Hawk or
 * start the radar, whose Handler loop grows three circles until a three-minute timer stops it. The
 * MapView gets its lifecycle calls from this fragment's callbacks, and the countdown is stopped in
 * onDestroyView.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.Manifest;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.MachineManageDto;
import com.melbelia.kinshipmachine.ui.auth.ScanActivity;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.widget.MapContainer;
import com.library.activity.BaseFragment;
import com.library.activity.EventCenter;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.utils.glide.GlideUtil;
import com.library.widget.TipLayout;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.iv_bind)
    ImageView ivBind;
    @BindView(R.id.ll_bind_layout)
    LinearLayout llBindLayout;
    @BindView(R.id.ll_unBind_layout)
    LinearLayout llUnBindLayout;
    @BindView(R.id.rl_machineSett)
    RelativeLayout rlMachineSett;
    @BindView(R.id.rl_friendSett)
    RelativeLayout rlFriendSett;
    @BindView(R.id.rl_messageReceiver)
    RelativeLayout rlMessageReceiver;
    @BindView(R.id.rl_phoneNumSave)
    RelativeLayout rlPhoneNumSave;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_buy)
    TextView tvBuy;
    @BindView(R.id.iv_buy)
    ImageView ivBuy;
    @BindView(R.id.tv_bind)
    TextView tvBind;
    @BindView(R.id.tipLayout)
    TipLayout tipLayout;
    @BindView(R.id.tv_power)
    TextView tvPower;
    @BindView(R.id.pb_power)
    ProgressBar mPbPower;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_updateTime)
    TextView tvUpdateTime;

    /**
     * The three badges are created once in initBadge. Their numbers are set on every bound fetch
     * in getDevice.
     */
    private Badge messageBage;
    private Badge friendBage;
    private Badge contactBage;

    Unbinder unbinder;
    @BindView(R.id.map_container)
    MapContainer mMapContainer;
    @BindView(R.id.scrollView)
    ScrollView mScrollView;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_can)
    TextView tvCan;
    /**
     * Key of the nested bundle that holds the MapView's own saved state. initMap reads it and
     * onSaveInstanceState writes it.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private MapView mMapView;
    private AMap mAMap;
    /**
     * This is the outer, filled radar circle; circle1 and circle2 share its centre and are 50 and
     * 100 smaller. showRadar assigns all three together, so clearCircle checks only this one.
     */
    private Circle circle;
    private Circle circle1;
    private Circle circle2;
    /**
     * Growth rule of the radar: each frame adds gap to radius while it is below maxRadius, and
     * otherwise resets it to minRadius. duration is the delay between frames, in milliseconds,
     * passed to postDelayed. radius is a field, so a later radar run continues from the size where
     * the last one stopped.
     */
    private int minRadius = 50;
    private int maxRadius = 125;
    private int radius = minRadius;
    private int duration = 20;
    private int gap = 8;
    /**
     * Device position from the last bound fetch made with a non-null map. showRadar draws nothing
     * while it is null.
     */
    private LatLng mLatLng;
    private boolean isRadarRunning = false;
    /** Runs the radar's animation; the 3-minute timer that ends it is radarTimer. */
    private final Handler handler = new Handler();
    private Disposable radarTimer;
    /**
     * A single MarkerOptions is reused for every fetch. Only its position changes before each
     * addMarker call.
     */
    private MarkerOptions options = new MarkerOptions();
    /**
     * Filled on each bound fetch with lat, lng, rank, address and type, then passed to MapActivity
     * when ll_address is tapped. It stays empty until the first bound answer arrives.
     */
    private Bundle bundle = new Bundle();
    /**
     * The one-second countdown from init. onDestroyView unsubscribes it.
     */
    private Subscription subscribe;
    private static int lastApplyCount = 0;
    /**
     * Seconds left before the next fetch, shown in tvCount and counted down in init.
     */
    private int mCount = 15;

    /**
     * The default notification sound, resolved once here. getDevice plays it when the friend apply
     * count rises.
     */
    private Ringtone ringtone;

    @Override
    protected int getViewId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // initMap has to run first, because both the countdown's getDevice call and showRadar use
        // mAMap. initBadge binds to views injected in onCreateView, so those must already be
        // bound.
        initMap(savedInstanceState);
        //创建badge
        initBadge();
        //通知铃声
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        // Emits on the main thread every second, starting at once. Trace: the first tick turns 15
        // into 14. After fourteen ticks mCount is 1, so the fifteenth tick, 14 seconds in, resets
        // it to 15 and calls getDevice. Later fetches come fifteen ticks apart, and the label
        // shows the value after each step, cycling 14 down to 1 and then 15.
        subscribe = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (mCount <= 1) {
                            mCount = 15;
                            getDevice(mAMap);
                        } else {
                            mCount--;
                        }
                        tvCount.setText(getString(R.string.will_update) + mCount + getString(R.string.in_update));
                    }
                });
    }

    /**
     * Gives the message, friend and contact rows one badge each, all styled the same, in red with
     * white text at the top end. setBadgeTextSize gets false because getDimensionPixelSize already
     * returns pixels, not dp.
     */
    private void initBadge() {
        messageBage = new QBadgeView(context).bindTarget(rlMessageReceiver);
        messageBage.setShowShadow(false);
        messageBage.setBadgeBackgroundColor(context.getResources().getColor(R.color.Color_FF0000));
        messageBage.setBadgeTextColor(context.getResources().getColor(R.color.white));
        messageBage.setBadgeTextSize(context.getResources().getDimensionPixelSize(R.dimen.px24dp), false);
        messageBage.setBadgeGravity(Gravity.END | Gravity.TOP);
        messageBage.setGravityOffset(20, 10, true);

        friendBage = new QBadgeView(context).bindTarget(rlFriendSett);
        friendBage.setShowShadow(false);
        friendBage.setBadgeBackgroundColor(context.getResources().getColor(R.color.Color_FF0000));
        friendBage.setBadgeTextColor(context.getResources().getColor(R.color.white));
        friendBage.setBadgeTextSize(context.getResources().getDimensionPixelSize(R.dimen.px24dp), false);
        friendBage.setBadgeGravity(Gravity.END | Gravity.TOP);
        friendBage.setGravityOffset(20, 10, true);

        contactBage = new QBadgeView(context).bindTarget(rlPhoneNumSave);
        contactBage.setShowShadow(false);
        contactBage.setBadgeBackgroundColor(context.getResources().getColor(R.color.Color_FF0000));
        contactBage.setBadgeTextColor(context.getResources().getColor(R.color.white));
        contactBage.setBadgeTextSize(context.getResources().getDimensionPixelSize(R.dimen.px24dp), false);
        contactBage.setBadgeGravity(Gravity.END | Gravity.TOP);
        contactBage.setGravityOffset(20, 10, true);
    }

    private LatLng latLng;

    /**
     * Fetches the machine record through MachineApi on the base class's schedulers and applies it
     * to the views on success. With a null map, the marker, camera and mLatLng stay as they were,
     * while every other view and the bundle are still updated.
     */
    private void getDevice(AMap map) {
        Http.http.createApi(MachineApi.class)
                .getMachine().compose(this.applySchedulers())
                .subscribe(new RequestCallBack<MachineManageDto>() {
                    @Override
                    public void success(MachineManageDto response) {
                        // Any successful answer hides the tip layout, even a null one. A null
                        // answer leaves every other view unchanged.
                        tipLayout.showContent();
                        tipLayout.setVisibility(View.GONE);
                        if (!CheckUtil.isNull(response)) {
                            if (response.isIsBindingDevice()) {
                                llBindLayout.setVisibility(View.VISIBLE);
                                llUnBindLayout.setVisibility(View.GONE);
                                // IS_BINDING in Hawk is set to 1 here and to 0 in the unbound
                                // branch, so it follows the latest non-null answer.
                                Hawk.put("IS_BINDING", 1);
                                tvPower.setText(response.getPower() + "%");
                                mPbPower.setProgress(response.getPower());
                                tvAddress.setText(response.getAddress());
                                // Only a manager gets an enabled machine-settings row. For anyone
                                // else the row is disabled and faded to 0.2 alpha.
                                if (response.isManager()) {
                                    rlMachineSett.setEnabled(true);
                                    rlMachineSett.setAlpha(1);
                                } else {
                                    rlMachineSett.setEnabled(false);
                                    rlMachineSett.setAlpha(0.2f);
                                }

                                messageBage.setBadgeNumber(response.getMessageCount());
                                friendBage.setBadgeNumber(response.getApplyCount());
                                contactBage.setBadgeNumber(response.getContactCount());
                                // lastApplyCount is static, so it keeps its value when the
                                // fragment is recreated. The sound plays only when the apply count
                                // rises above the last count seen. On the first fetch in a process
                                // it starts at 0, so any positive count plays it.
                                if (lastApplyCount < response.getApplyCount()) {
                                    ringtone.play();
                                }
                                // Stored after the comparison, so a count that falls and then
                                // rises plays the sound again. For example, counts 2, 1, 2 play on
                                // the first fetch and again on the third.
                                lastApplyCount = response.getApplyCount();
                                GlideUtil.loadCirclePicture(response.getAvatar(), R.drawable.default_header, R.drawable.default_header, ivAvatar);
                                // The avatar URL is saved in Hawk so that onEventComing can reload
                                // it without a new fetch.
                                Hawk.put("machine_avatar", response.getAvatar());
                                if (null != map) {
                                    // clear removes every overlay on the map, radar circles
                                    // included. The one marker is then added at the new point and
                                    // the camera moves there at zoom level 16.
                                    map.clear();
                                    latLng = new LatLng(response.getLoc_lat(), response.getLoc_lng());
                                    mLatLng = latLng;
                                    map.addMarker(options.position(latLng));
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                                }
                                // The values MapActivity receives. Each later bound answer
                                // overwrites them.
                                bundle.putDouble("lat", response.getLoc_lat());
                                bundle.putDouble("lng", response.getLoc_lng());
                                bundle.putFloat("rank", response.getRank());
                                bundle.putString("address", response.getAddress());
                                bundle.putString("type", response.getLocationType());
                                // A null update time leaves the previous text in tvUpdateTime.
                                if (null != response.getUpdateTime()) {
                                    tvUpdateTime.setText(response.getUpdateTime());
                                }
                            } else {
                                // With no bound device, only the two layouts swap and IS_BINDING
                                // becomes 0. The badges, avatar, map and bundle keep their last
                                // values.
                                Hawk.put("IS_BINDING", 0);
                                llBindLayout.setVisibility(View.GONE);
                                llUnBindLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        // On failure the network-error tip is shown, and the code and text are
                        // passed to OfflineUtil.
                        tipLayout.showNetError();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }


    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getCode()) {
            case Contanst.UPDATEMACINEAVATAR:
                // Uses the URL that the last bound fetch stored, so the avatar changes without
                // waiting for the countdown.
                String avatar = Hawk.get("machine_avatar");
                GlideUtil.loadCirclePicture(avatar, R.drawable.default_header,
                        R.drawable.default_header, ivAvatar);
                break;
            // Event 5016 starts the radar. A 3-minute timer then stops it and clears the circles,
            // and with them the marker. A radar already running goes on, and a new event starts
            // its 3 minutes again.
            case Contanst.POSTSOSMESSAGE:
                if (!isRadarRunning) {
                    showRadar();
                }
                if (radarTimer != null) {
                    radarTimer.dispose();
                }
                // The timer waits on the io scheduler and delivers onComplete on the main thread,
                // where the map and handler may be touched. onSubscribe stores the Disposable so
                // that a later event or onDestroy can cancel it.
                io.reactivex.Observable.timer(3, TimeUnit.MINUTES).subscribeOn(Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                radarTimer = d;
                            }

                            @Override
                            public void onNext(Long value) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                                // Clearing the flag and removing the pending frame together stop
                                // the loop. clearCircle then also removes the marker, which the
                                // next fetch, at most fifteen seconds later, draws again.
                                isRadarRunning = false;
                                handler.removeCallbacksAndMessages(null);
                                clearCircle();
                            }
                        });
                break;
        }
    }

    /**
     * Adds three circles at mLatLng with radius, radius - 50 and radius - 100, fills only the
     * outer one, and starts the frame loop on the handler. Without a known position it adds
     * nothing and leaves isRadarRunning false, though onEventComing still starts the timer.
     */
    private void showRadar() {

        if (null != mLatLng) {
            isRadarRunning = true;
            circle = mAMap.addCircle(new CircleOptions()
                    .center(mLatLng)
                    .radius(radius)
                    .strokeColor(Color.argb(100, 0xDC, 0x14, 0x3C))
                    .fillColor(Color.argb(100, 255, 193, 203))
                    .strokeWidth(3));
            circle1 = mAMap.addCircle(new CircleOptions()
                    .center(mLatLng)
                    .radius(radius - 50)
                    .strokeColor(Color.argb(100, 0xDC, 0x14, 0x3C))
                    .fillColor(Color.argb(0, 255, 193, 203))
                    .strokeWidth(3));
            circle2 = mAMap.addCircle(new CircleOptions()
                    .center(mLatLng)
                    .radius(radius - 100)
                    .strokeColor(Color.argb(100, 0xDC, 0x14, 0x3C))
                    .fillColor(Color.argb(0, 255, 193, 203))
                    .strokeWidth(3));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Trace from 50: each 20 ms frame adds 8, giving 58, 66, and so on up to 122
                    // and then 130. Since 130 is not below 125, the next frame drops back to 50,
                    // so the outer radius stays between 50 and 130 and the inner circles trail it
                    // by 50 and 100.
                    if (radius < maxRadius) {
                        radius += gap;
                    } else {
                        radius = minRadius;
                    }
                    circle.setRadius(radius);
                    circle1.setRadius(radius - 50);
                    circle2.setRadius(radius - 100);
                    mAMap.invalidate();
                    // The animation reposts itself while isRadarRunning is true. The circles are
                    // cleared when it is false or when the 3-minute timer finishes, which also
                    // stops the animation.
                    if (isRadarRunning) {
                        handler.postDelayed(this, duration);
                    } else {
                        clearCircle();
                    }
                }
            }, duration);
        }
    }

    /**
     * Shrinks the three circles to zero, redraws the map view and clears the whole map, which
     * removes the device marker too. circle1 and circle2 are not checked, because showRadar sets
     * them together with circle.
     */
    private void clearCircle() {
        if (circle != null) {
            circle.setRadius(0);
            circle1.setRadius(0);
            circle2.setRadius(0);
        }
        mMapView.invalidate();
        mAMap.clear();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    private void initMap(Bundle savedInstanceState) {
        // The MapView is looked up through context, not the fragment's root view. It receives only
        // the nested bundle saved under MAPVIEW_BUNDLE_KEY, or null on a fresh start.
        mMapView = context.findViewById(R.id.map_view);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        mMapView.onCreate(mapViewBundle);
        // The map object is taken once and then reused by getDevice, showRadar and clearCircle.
        if (mAMap == null) {
            //获取地图对象
            mAMap = mMapView.getMap();
        }
        UiSettings settings = mAMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setLogoPosition(-50);
    }


    @Override
    protected void initListener() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The radar's animation and its timer end with the fragment.
        handler.removeCallbacksAndMessages(null);
        if (radarTimer != null) {
            radarTimer.dispose();
        }
        // clearCircle calls into both mMapView and mAMap, so it runs only while the map view
        // exists.
        if (mMapView != null) {
            // The circles are cleared before the map view is destroyed.
            clearCircle();
            mMapView.onDestroy();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is used here without a null check, so initMap must already have run.
        mMapView.onResume();
        // Fetches at once instead of waiting for the countdown, and fetches again after the
        // permission answer below.
        getDevice(mAMap);
        // RxPermissions emits a single boolean that is true only if all five permissions are
        // granted. A refusal only shows a message; the fetch and the MapContainer's scroll-view
        // hookup run either way.
        RxPermissions permissions = new RxPermissions(getActivity());
        permissions.request(Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS)
                .subscribe(permission -> {
                    if (!permission) {
                        showMessage(getString(R.string.granted_permission));
                    }
                    getDevice(mAMap);

                    mMapContainer.setScrollView(mScrollView);
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a map bundle already present in outState, or creates and adds one, then lets
        // MapView write its state into it for initMap to read back.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mMapView.onSaveInstanceState(mapViewBundle);
    }

    @OnClick({R.id.iv_avatar, R.id.ll_address, R.id.rl_friendSett, R.id.rl_phoneNumSave, R.id.rl_messageReceiver,
            R.id.rl_TimedReminding, R.id.rl_machineSett, R.id.rl_eggs, R.id.iv_bind, R.id.iv_buy})
    public void onViewClicked(View view) {
        // Rows without a permission step open their screen at once. The bind, timed-reminder and
        // eggs rows open theirs only when every permission they ask for is granted.
        switch (view.getId()) {
            case R.id.iv_avatar:
                startActivity(null, SwitchMachineActivity.class);
                break;
            case R.id.ll_address:
                // Passes the bundle filled by the last bound fetch, which is empty if none has
                // succeeded yet.
                startActivity(bundle, MapActivity.class);
                break;
            case R.id.rl_machineSett:
                startActivity(null, MachineSettingActivity.class);
                break;
            case R.id.rl_friendSett:
                startActivity(null, FriendManagerActivity.class);
                break;
            case R.id.rl_messageReceiver:
                startActivity(null, MessageReceiverActivity.class);
                break;
            case R.id.rl_phoneNumSave:
                startActivity(null, PhoneNumberSaveActivity.class);
                break;
            case R.id.iv_bind:
                RxPermissions permissions = new RxPermissions(getActivity());
                permissions.request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.SEND_SMS)
                        .subscribe(permission -> {
                            if (permission) {
                                // This local bundle shadows the field, so ScanActivity gets only
                                // tag and mFlag, not the map data.
                                Bundle bundle = new Bundle();
                                bundle.putInt("tag", 1);
                                bundle.putInt("mFlag", 5015);
                                startActivity(bundle, ScanActivity.class);
                            } else {
                                showMessage(getString(R.string.granted_permission));
                            }
                        });

                break;
            case R.id.rl_TimedReminding:
                RxPermissions permissions1 = new RxPermissions(getActivity());
                // The timed-reminder screen needs only RECORD_AUDIO; a refusal shows the same
                // permission message.
                permissions1.request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(permission -> {
                            if (!permission) {
                                showMessage(getString(R.string.granted_permission));
                            }else {
                                startActivity(null,TimedRemindingActivity.class);
                            }

                        });

                break;
            case R.id.rl_eggs:
                RxPermissions permissions2 = new RxPermissions(getActivity());
                // The eggs screen needs both WRITE_CONTACTS and RECORD_AUDIO; the single emitted
                // boolean is false if either is refused.
                permissions2.request(Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.RECORD_AUDIO)
                        .subscribe(permission -> {
                            if (!permission) {
                                showMessage(getString(R.string.granted_permission));
                            }else {
                                startActivity(null,EggsActivity.class);
                            }
                        });
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the annotated fields to the root view that BaseFragment inflated. unbinder
        // releases them in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Stops the countdown together with the views, so no tick writes tvCount or triggers a
        // fetch after the views are unbound.
        subscribe.unsubscribe();
    }
}
