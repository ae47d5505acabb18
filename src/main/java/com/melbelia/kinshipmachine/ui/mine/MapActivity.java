/*
 * Shows one device location on an AMap 2D map, starting from the lat, lng, address, rank and type
 * extras and refreshing from the server on a fifteen-second countdown or on demand. A one-second
 * Rx interval counts mCount down and calls setLocation when it runs out; setLocation replaces the
 * marker, text fields and camera and posts the new point on EventBus. The MapView is tied by hand
 * to the activity's create, resume, pause, destroy and save-state callbacks, and the countdown
 * subscription is released in onDestroy.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.ZoomMapDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.BGButton;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 功能：地址
 */

public class MapActivity extends BaseActivity {
    /**
     * Key of the nested bundle that holds the MapView's own saved state inside the activity's
     * state.
     */
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_mode)
    TextView tvMode;
    @BindView(R.id.tv_update)
    TextView tvUpdate;
    @BindView(R.id.lv_update)
    ImageView lvUpdate;
    @BindView(R.id.tv_two_address)
    TextView tvTwoAddress;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.iv_zoom_in)
    ImageView ivZoomIn;
    @BindView(R.id.iv_zoom_out)
    ImageView ivZoomOut;
    @BindView(R.id.iv_loc)
    ImageView ivLoc;
    @BindView(R.id.iv_his)
    ImageView ivHis;
    @BindView(R.id.tv_precision)
    BGButton mTvPrecision;
    @BindView(R.id.tv_first_address)
    TextView mTvFirstAddress;
    MapView mMapView;
    private MachineApi api = Http.http.createApi(MachineApi.class);
    private AMap mAMap;
    /**
     * One MarkerOptions is reused for every marker; only its position changes between the first
     * and later markers.
     */
    private MarkerOptions options = new MarkerOptions();
    private String address = "";
    /**
     * Boxed Doubles: initMap unboxes them into a LatLng, so onGetBundle must have set both before
     * init runs.
     */
    private Double lat;
    private String mode = "";
    private Double lng;
    private Subscription subscribe;
    private float rank;
    /**
     * Seconds left until the next automatic refresh; the countdown resets it to 15.
     */
    private int mCount = 15;

    @Override
    protected int getViewId() {
        return R.layout.activity_map;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The map view is created once, from the nested bundle that onSaveInstanceState writes.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        initMap(mapViewBundle);
        // The d_ic_23 icon marks the refresh button as idle; setLocation swaps in d_update while a
        // request is in flight.
        lvUpdate.setBackgroundResource(R.mipmap.d_ic_23);
        lvUpdate.setClickable(true);

        // 每秒倒计时，计满后刷新定位
        subscribe = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Long>() {
            @Override
            public void onCompleted() {
                mCount = 15;
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Long aLong) {
                // The interval fires at once, so tick 0 turns 15 into 14 and tick 13 leaves 1;
                // tick 14, fourteen seconds in, resets to 15 and calls setLocation, and later
                // refreshes follow every 15 seconds. The label therefore cycles from 15 down to 1.
                if (mCount <= 1) {
                    mCount = 15;
                    setLocation(mAMap);
                } else {
                    mCount--;
                }
                tvCount.setText(getString(R.string.will_update) + mCount + getString(R.string.in_update));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView gets each lifecycle call after the activity's own, and the countdown is
        // unsubscribed here so ticks stop calling setLocation once the activity is gone.
        mMapView.onDestroy();
        subscribe.unsubscribe();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reuses a nested bundle already in outState or creates and stores a new one, then lets
        // the MapView write into it; init reads the same key back.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }
        mMapView.onSaveInstanceState(mapViewBundle);
    }

    @OnClick({R.id.tv_back, R.id.lv_update, R.id.iv_loc, R.id.iv_his, R.id.iv_zoom_in, R.id.iv_zoom_out})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.lv_update:
                // A manual refresh does not reset mCount, so the automatic countdown keeps its own
                // schedule.
                setLocation(mAMap);
                break;
            case R.id.iv_loc:
                startActivity(null, RemarkSettingActivity.class);
                break;
            case R.id.iv_his:
                startActivity(null, RemarkSearchActivity.class);
                break;
            case R.id.iv_zoom_in:
                // These buttons step the zoom by one level with animation and stand in for the
                // built-in zoom controls, which initMap turns off.
                mAMap.animateCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.iv_zoom_out:
                mAMap.animateCamera(CameraUpdateFactory.zoomOut());
                break;
        }
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getCode()) {
            // STOPCOUNT re-enables the refresh button and restores its idle icon.
            case Contanst.STOPCOUNT:
                lvUpdate.setClickable(true);
                lvUpdate.setBackgroundResource(R.mipmap.d_ic_23);
                break;
        }
    }

    private void initMap(Bundle savedInstanceState) {
        // The map view is looked up directly rather than through @BindView, and must receive
        // onCreate with the saved map state before getMap is used.
        mMapView = context.findViewById(R.id.map_view);
        mMapView.onCreate(savedInstanceState);
        // mAMap is null on the first call, so the first marker, accuracy radius, address and mode
        // come from the extras, and the camera starts at zoom 16 on that point.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            LatLng latLng = new LatLng(lat, lng);
            mAMap.addMarker(options.position(latLng));

            mTvPrecision.setText(getString(R.string.radius) + rank + getString(R.string.metres));
            mTvFirstAddress.setText(address);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            tvMode.setText(mode);
        }
        UiSettings mapSettings = mAMap.getUiSettings();
        mapSettings.setZoomControlsEnabled(false);
        mapSettings.setLogoPosition(-50);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /***
     * 获取实时定位
     */
    private void setLocation(final AMap map) {
        showLoadingDialog();
        lvUpdate.setBackgroundResource(R.mipmap.d_update);
        // Each call shows the loading dialog and the busy icon; success and failure both dismiss
        // the dialog and restore the idle icon.
        api.getLatLng().compose(applySchedulers()).subscribe(new RequestCallBack<ZoomMapDto>() {
            @Override
            public void success(ZoomMapDto response) {
                dismissLoadingDialog();
                if (!CheckUtil.isNull(response)) {
                    // The map is cleared before the new marker is added, so only the latest
                    // position is shown.
                    map.clear();
                    LatLng latLng = new LatLng(response.getLoc_lat(), response.getLoc_lng());
                    map.addMarker(options.position(latLng));

                    mTvPrecision.setText(getString(R.string.radius) + response.getRank() + getString(R.string.metres));
                    mTvFirstAddress.setText(response.getAddress());
                    tvMode.setText(response.getLocationType());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    // Posts the new point on the default EventBus under UPDATELOCATION, carrying
                    // the LatLng.
                    EventBus.getDefault().post(new EventCenter(Contanst.UPDATELOCATION, latLng));
                }
                lvUpdate.setBackgroundResource(R.mipmap.d_ic_23);
            }

            @Override
            public void fail(int errCode, String errStr) {
                dismissLoadingDialog();
                lvUpdate.setBackgroundResource(R.mipmap.d_ic_23);
                lvUpdate.setClickable(true);
                OfflineUtil.dealOffline(context, errStr, errCode);
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // getDouble and getFloat return 0 for missing keys, so absent coordinates put the first
        // marker at 0,0; address has no default and can be null, while type defaults to an empty
        // string.
        lat = bundle.getDouble("lat");
        lng = bundle.getDouble("lng");
        address = bundle.getString("address");
        rank = bundle.getFloat("rank");
        mode = bundle.getString("type", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
