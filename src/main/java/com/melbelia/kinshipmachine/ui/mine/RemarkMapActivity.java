/*
 * Lets the user create or edit a circular area, called a fence, centred on a position fetched from
 * MachineApi.getLatLng, and saves it through MapApi.saveOrUpdateFence. An existing FenceListBean
 * passed under "Dto" pre-fills radius, name and id, so saving updates that fence instead of adding
 * one. setLocation marks the fetched position and draws a circle there, and the radius field's
 * watcher resizes that circle as the user types. Save checks both fields and a known position
 * before sending coordinates, name, radius and any id, and closes the screen on success.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.api.MapApi;
import com.melbelia.kinshipmachine.dto.ZoomMapDto;
import com.melbelia.kinshipmachine.dto.trackListDto;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.melbelia.kinshipmachine.widget.MapContainer;
import com.library.activity.BaseActivity;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;

import java.util.HashMap;
import java.util.Map;

public class RemarkMapActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.map_view)
    MapView mMapView;
    @BindView(R.id.ed_radius)
    EditText edRadius;
    @BindView(R.id.ed_round_name)
    EditText edRoundName;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.map_container)
    MapContainer mapContainer;
    private AMap mAMap;
    /**
     * One MarkerOptions object is reused: each successful location response moves it to the new
     * position before the marker is added.
     */
    private MarkerOptions options = new MarkerOptions();
    /**
     * Null until the first position arrives; the radius watcher resizes it only after that.
     */
    private Circle circle;
    /**
     * Set when an existing fence is being edited; its id makes the save update that fence.
     */
    private trackListDto.FenceListBean bean;
    private static final String MAPVIEW_BUNDLE_KEY = "MapViewBundleKey";
    private MachineApi api = Http.http.createApi(MachineApi.class);
    private MapApi mapApi = Http.http.createApi(MapApi.class);
    /**
     * Centre of the fence; null until the location request succeeds, which the save button checks.
     */
    private LatLng latLng;
    /**
     * Stays null for a new fence, so the save request then carries no "id".
     */
    private String locId;

    @Override
    protected int getViewId() {
        return R.layout.activity_remark_map;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        tvTitle.setText(R.string.add_radius);

        initMap(savedInstanceState);
        setLocation(mAMap);

    }

    private void setLocation(AMap map) {
        // The loading dialog is dismissed on both success and failure.
        showLoadingDialog();
        api.getLatLng().compose(applySchedulers())
                .subscribe(new RequestCallBack<ZoomMapDto>() {
                    @Override
                    public void success(ZoomMapDto response) {
                        dismissLoadingDialog();
                        if(!CheckUtil.isNull(response)) {
                            // Clearing first removes the previous marker and circle, so a repeat
                            // request from the save button does not stack them.
                            map.clear();
                            latLng = new LatLng(response.getLoc_lat(), response.getLoc_lng());
                            map.addMarker(options.position(latLng));
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                            // mAMap is the same map passed in as map from init.
                            circle = mAMap.addCircle(new CircleOptions()
                                    .center(latLng)
                                    .radius(1)
                                    .strokeColor(Color.argb(100, 0, 191, 255))
                                    .fillColor(Color.argb(100, 0, 191, 255))
                                    .strokeWidth(3));
                            // A new fence keeps the 1 metre starting radius until the user types,
                            // while an edited fence is drawn at its saved radius.
                            if (bean != null){
                                circle.setRadius(bean.getRadius());
                            }
                        }

                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        // On failure, latLng keeps its old value, which is null on the first
                        // attempt, so saving stays blocked until a request succeeds.
                        OfflineUtil.dealOffline(context,errStr,errCode);
                    }
                });
    }

    /**
     * Holds the radius field's text as last seen by the watcher.
     */
    String text;
    @Override
    protected void initListener() {
        edRadius.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                text = s.toString();

                // Empty text gives radius 0. Otherwise the text is read as whole metres, so "250"
                // draws a 250 m circle. Text that is no such number leaves the circle as it is.
                int radius;
                try {
                    radius = text.equals("")?0:Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    return;
                }
                Log.e("radius", ""+radius );
                // The circle exists only once the position has arrived.
                if (circle != null) {
                    circle.setRadius(radius);
                    mAMap.invalidate();
                }
            }
        });
    }
    private void initMap(Bundle savedInstanceState) {
        mMapView = context.findViewById(R.id.map_view);
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAPVIEW_BUNDLE_KEY);
        }
        // Reads the nested bundle under the same key that onSaveInstanceState writes, so the map
        // gets its own saved state back when the screen is recreated.
        mMapView.onCreate(mapViewBundle);
        // 初始化地图控制器对象
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        UiSettings mapSettings = mAMap.getUiSettings();
        //隐藏缩放按钮
        mapSettings.setZoomControlsEnabled(false);
        mapSettings.setLogoPosition(-50);
        mapContainer.setScrollView(scrollView);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
    /**
     * Kept across saves: each call overwrites the coordinate, name and radius entries, while an
     * "id" put earlier stays.
     */
    Map<String, Object> map = new HashMap<>();
    private void setAndUpdate(String radius, String label) {
        // latLng is non-null here, because the save button returns early while it is null.
        map.put("locLng",latLng.longitude);
        map.put("locLat",latLng.latitude);
        map.put("fencename",label);
        // The radius is sent as the field's raw text, not as the number the watcher parsed.
        map.put("radius",radius);
        if (!CheckUtil.isNull(locId)){
            map.put("id",locId);
        }

        mapApi.saveOrUpdateFence(map).compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        // The screen closes only on success; on failure it stays open with the
                        // entered values.
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // Absent for a new fence, which leaves both fields empty and locId null.
        bean = (trackListDto.FenceListBean) bundle.getSerializable("Dto");
        if (bean != null){
            locId = bean.getId();
            // Setting this text also fires the radius watcher, which changes the circle only if it
            // already exists; for the other case, setLocation applies the saved radius itself.
            edRadius.setText(bean.getRadius()+"");
            edRoundName.setText(bean.getFencename());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.tv_back, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_save:
                // Checks run in order, radius then name then position, and the first one that
                // fails stops the save.
                String radius = edRadius.getText().toString();
                if (CheckUtil.isNull(radius)) {
                    showMessage(getString(R.string.please_input_radius));
                    break;
                }
                String label = edRoundName.getText().toString();
                if (CheckUtil.isNull(label)) {
                    showMessage(getString(R.string.please_input_radius_name));
                    break;
                }
                // Without a position (its request failed or has not returned) there is no centre
                // yet: it is asked for again, and the next press saves.
                if (latLng == null) {
                    setLocation(mAMap);
                    break;
                }
                setAndUpdate(radius, label);
                break;
        }
    }
}
