/*
 * Shows a friend's recorded locations, taken from a FriendLocationDto passed under "Dto", as
 * markers on a 2D AMap map. init first creates the MapView from the nested bundle saved in
 * onSaveInstanceState, then sets the title and draws. Drawing centres the camera on the first
 * location at zoom 16 and, when there are two or more locations, adds one marker per location
 * labelled with its address and residence time. The activity forwards save, resume, pause and
 * destroy to the MapView so the map follows the screen's lifecycle.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.dto.FriendLocationDto;
import com.library.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RemarkHistoryActivity extends BaseActivity implements AMap.OnMarkerClickListener {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.map_view)
    MapView mMapView;
    private AMap mAMap;
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    /**
     * Stays null when the launch bundle has no "Dto", in which case init draws nothing and the map
     * keeps its default view.
     */
    private FriendLocationDto bean;
    private Polyline polyline;
    private LatLng first;
    @Override
    protected int getViewId() {
        return R.layout.activity_remark_history;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        initMap(mapViewBundle);

        tvTitle.setText(R.string.check_remark_his);

        init();

    }
    /**
     * Filled in the same order as the location list, so index i in both refers to the same stop;
     * it is only ever appended to.
     */
    private List<LatLng> latLngs = new ArrayList<>();
    private void init() {
        if (bean != null){
            // Requires a non-empty location list. The camera centres on the first entry at zoom 16
            // whatever the count, but with a single location no marker is drawn, since markers are
            // added only for two or more.
            first = new LatLng(bean.getLocationList().get(0).getLocLat(),bean.getLocationList().get(0).getLocLng());
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(first,16));
            if (bean.getLocationList().size()>1){
                for (FriendLocationDto.LocationListBean dto :bean.getLocationList()) {
                    latLngs.add(new LatLng(dto.getLocLat(),dto.getLocLng()));
                }

                for (int i =0;i<latLngs.size();i++){
                    LatLng latLng = latLngs.get(i);
                    // Each marker takes its coordinates from latLngs and its address and residence
                    // time from the location entry with the same index.
                    drawPoint(latLng.latitude,latLng.longitude,bean.getLocationList().get(i).getAddress(),bean.getLocationList().get(i).getResidenceTime());
                }
                // onMarkerClick returns false, so clicks keep the map's default marker handling.
                mAMap.setOnMarkerClickListener(this);
                mAMap.invalidate();
            }
        }
    }
    /**
     * The marker title is the address, and the snippet is the residence-time label followed by
     * time.
     */
    private void drawPoint(double latitude, double longitude, String address, String time) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(latitude,longitude));
        // The icon bitmap is decoded afresh for every marker.
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_loc_marker)));
        markerOption.title(address).snippet(getString(R.string.residence_time)+time);
        mAMap.addMarker(markerOption);
    }

    private void initMap(Bundle savedInstanceState) {
        // Looks the map view up again by id, replacing whatever the binding set, before giving it
        // the restored state.
        mMapView = context.findViewById(R.id.map_view);
        mMapView.onCreate(savedInstanceState);
        // 初始化地图控制器对象
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        UiSettings mapSettings = mAMap.getUiSettings();
        //隐藏缩放按钮
        mapSettings.setZoomControlsEnabled(false);
        mapSettings.setLogoPosition(-50);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is written into the nested bundle that init reads back.
        Bundle mapViewBundle = outState.getBundle(MAPVIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle);
        }

        mMapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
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
    protected void initListener() {

    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // The cast expects the sender to have stored a FriendLocationDto under "Dto"; init then
        // draws from it.
        bean = (FriendLocationDto) bundle.getSerializable("Dto");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.tv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click behaviour in effect.
        return false;
    }
}
