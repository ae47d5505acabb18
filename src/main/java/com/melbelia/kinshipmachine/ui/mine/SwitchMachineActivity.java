/*
 * Lists the user's machines from the server, marks the current one, and switches the current
 * machine when the user taps a row. getDeviceList refills mData in place and sets the adapter's
 * currentPos from the reply. A tap moves currentPos at once, then calls setMachine, which posts
 * UPDATEMINE on success. An UPDATESETTING event reloads the list. The add button opens
 * ScanActivity once the camera permission is granted.
 */
package com.melbelia.kinshipmachine.ui.mine;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.MachineApi;
import com.melbelia.kinshipmachine.dto.DeviceListDto;
import com.melbelia.kinshipmachine.ui.auth.ScanActivity;
import com.melbelia.kinshipmachine.ui.mine.adapter.SwitchMachineAdapter;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.CheckUtil;
import com.library.widget.NListView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SwitchMachineActivity extends BaseActivity {

    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.list_view)
    NListView mListView;
    /**
     * Shared by reference with SwitchMachineAdapter, so it is cleared and refilled rather than
     * replaced.
     */
    private List<DeviceListDto> mData = new ArrayList<>();
    private MachineApi api = Http.http.createApi(MachineApi.class);
    private SwitchMachineAdapter mAdapter;


    @Override
    protected int getViewId() {
        return R.layout.activity_switch_machine;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mTvContent.setText(context.getResources().getString(R.string.switch_machine));
        mAdapter = new SwitchMachineAdapter(context, mData);
        mListView.setAdapter(mAdapter);
        getDeviceList();
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Only UPDATESETTING triggers a reload; ThemeActivity posts this code after it saves a
        // setting.
        switch (eventCenter.getCode()) {
            case Contanst.UPDATESETTING:
                getDeviceList();
                break;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }


    /**
     * 机器列表
     */
    private void getDeviceList() {
        showLoadingDialog();
        api.getDeviceList()
                .compose(this.<List<DeviceListDto>>applySchedulers())
                .subscribe(new RequestCallBack<List<DeviceListDto>>() {


                    @Override
                    public void success(List<DeviceListDto> response) {
                        dismissLoadingDialog();
                        // A null reply keeps the old rows and the old selection.
                        if (!CheckUtil.isNull(response)) {
                            mData.clear();
                            mData.addAll(response);
                            // The loop has no break, so if several devices report getIsCurent() ==
                            // 1, the last one wins; for example, flags [0,1,1] leave currentPos at
                            // 2. If none matches, currentPos keeps its previous value.
                            for (int i = 0; i < mData.size(); i++) {
                                if (mData.get(i).getIsCurent() == 1) {
                                    mAdapter.currentPos = i;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }


    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves before the server answers; the request then sends the
                // deviceId of the row at that position.
                mAdapter.currentPos = position;
                mAdapter.notifyDataSetChanged();
                setMachine(position);
            }
        });
    }

    /*
    设置默认机器
     */
    private void setMachine(int position) {
        showLoadingDialog();
        api.selectNewDevice(mData.get(position).getDeviceId())
                .compose(this.<EmptyDto>applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        // Posting UPDATEMINE lets screens listening on the bus refresh after a
                        // switch. The back button posts it too.
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMINE));
                        showMessage(SwitchMachineActivity.this.getString(R.string.swith_succeed));
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        OfflineUtil.dealOffline(context, errStr, errCode);
                    }
                });
    }


    @OnClick({R.id.tv_back, R.id.btn_add_machine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_add_machine:
                RxPermissions permissions = new RxPermissions(this);
                // Requests the camera permission at runtime. A denial only shows
                // granted_permission; a grant opens ScanActivity with tag 1 and mFlag 5015 in its
                // bundle.
                permissions.request(Manifest.permission.CAMERA)
                        .subscribe(permission -> {
                            if (!permission) {
                                showMessage(SwitchMachineActivity.this.getString(R.string.granted_permission));
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putInt("tag", 1);
                                bundle.putInt("mFlag", 5015);
                                startActivity(bundle, ScanActivity.class);
                            }
                        });
                break;
            case R.id.tv_back:
                // Posted on every back press from this screen, whether or not a switch happened.
                EventBus.getDefault().post(new EventCenter(Contanst.UPDATEMINE));
                onBackPressed();
                break;
        }
    }
}
