/*
 * Runs a camera QR scanner and sends each result to one of three server calls, chosen by mode ints
 * from the launching bundle: mFlag 100 adds a friend, mFlag 5015 with reset 90001 rebinds and then
 * asks whether to move data, and mFlag 5015 alone binds. onStart starts the camera through config,
 * and onStop and onDestroy stop it, so the camera runs only between those callbacks. The same ints
 * pick the tip texts, where the input button leads and how the skip link leaves. A successful bind
 * or data move finishes MachineSettingActivity.lastActivity if set and posts an UPDATESETTING
 * event on EventBus.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.melbelia.kinshipmachine.Contanst;
import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.api.AuthApi;
import com.melbelia.kinshipmachine.dto.SearchDto;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.melbelia.kinshipmachine.ui.home.AgreeActivity;
import com.melbelia.kinshipmachine.ui.home.DetailInfoActivity;
import com.melbelia.kinshipmachine.ui.home.SearchFriendActivity;
import com.melbelia.kinshipmachine.ui.mine.MachineSettingActivity;
import com.melbelia.kinshipmachine.utils.OfflineUtil;
import com.library.activity.BaseActivity;
import com.library.activity.EventCenter;
import com.library.dto.EmptyDto;
import com.library.http.Http;
import com.library.http.RequestCallBack;
import com.library.utils.AppManager;
import com.library.utils.GetSystemUtils;
import com.library.utils.LogUtil;
import com.library.widget.BGButton;

import org.greenrobot.eventbus.EventBus;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    @BindView(R.id.tv_scan_top_tip)
    TextView mTvScanTopTip;
    @BindView(R.id.tv_scan_bottom_tip)
    TextView mTvScanBottomTip;
    @BindView(R.id.btn_input)
    BGButton mBtnInput;
    @BindView(R.id.tv_jump)
    TextView mTvJump;

    private QRCodeView mQRCodeView;
    /**
     * Set in init and cleared in onDestroy so the current instance can be reached statically, the
     * same way MachineSettingActivity.lastActivity is finished after a bind below.
     */
    public static Activity lastActivity;
    /**
     * Mode from the bundle: 100 means adding a friend and 5015 means binding, with reset choosing
     * between a first bind and a rebind. Any other value shows the binding texts but ignores scan
     * results.
     */
    private int mFlag;
    /**
     * When 1, the skip link only closes this screen; any other value finishes the activities
     * AppManager holds and opens MainActivity.
     */
    private int tag;
    /**
     * Read only in bind's failure path, where 102 keeps this screen open on errors.
     */
    private int from;
    /**
     * 90001 together with mFlag 5015 selects the rebind flow; it is also handed on to
     * CommonInputActivity from the input button.
     */
    private int reset;
    private Bundle mBundle;
    /**
     * Answer to showAlert: 0 when it is accepted or never answered, and 1 when it is declined.
     */
    private int isTranData = 0;
    /**
     * Shared by every tap on the input button, so keys put on an earlier tap are still in it on
     * later taps.
     */
    Bundle bundle = new Bundle();

    @Override
    protected int getViewId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        // A missing key reads as 0, which matches none of the mode values this class checks.
        mFlag = bundle.getInt("mFlag");
        tag = bundle.getInt("tag");
        from = bundle.getInt("from");
        reset = bundle.getInt("reset");
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Each branch passes false to a dark-status-bar call, using the vendor-specific one when
        // GetSystemUtils reports Flyme or MIUI.
        if (GetSystemUtils.getSystem().equals("sys_flyme")) {
            setMeizuStatusBarDarkIcon(this, false);
        } else if (GetSystemUtils.getSystem().equals("sys_miui")) {
            setMiuiStatusBarDarkMode(this, false);
        } else {
            android6StatusBarDarkMode(false);
        }
        lastActivity = this;
        // Friend mode hides the skip link and bottom tip and relabels the button for phone-number
        // search; every other mode shows the binding tips.
        if (mFlag == 100) {
            mTvJump.setVisibility(View.INVISIBLE);
            mTvScanTopTip.setText(context.getResources().getString(R.string.scan_tip_));
            mBtnInput.setText(context.getResources().getString(R.string.input_phone_number_to_add_friend));
            mTvScanBottomTip.setVisibility(View.INVISIBLE);
        } else {
            mTvJump.setVisibility(View.VISIBLE);
            mTvScanTopTip.setText(context.getResources().getString(R.string.scan_tip));
            mBtnInput.setText(context.getResources().getString(R.string.input_id));
            mTvScanBottomTip.setVisibility(View.VISIBLE);
            mTvScanBottomTip.setText(context.getResources().getString(R.string.long_press_to_bind));
        }
        mQRCodeView = findViewById(R.id.zx_view);
        // Scan results and camera-open errors come back to this activity through the two delegate
        // methods below.
        mQRCodeView.setDelegate(this);
        // Rebind mode opens with two dialogs in a row: confirming the keep-online notice opens the
        // delete-data question in showAlert.
        if (mFlag == 5015 && reset == 90001) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.please_keep_machine_online);
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showAlert();
                }
            });
            builder.show();
        }
    }

    /**
     * Stores the answer in isTranData; closing the dialog without choosing leaves the earlier
     * value, 0 at start.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.whether_delete_all_data);
        builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isTranData = 0;
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.disagree_, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isTranData = 1;
                dialog.dismiss();
            }
        });
        builder.show();
    }


    @Override
    protected void initListener() {
    }

    @OnClick({R.id.btn_input, R.id.tv_back, R.id.tv_jump})
    public void onViewClicked(View view) {
        if (null == mBundle) {
            mBundle = new Bundle();
        }
        switch (view.getId()) {
            case R.id.btn_input:
                // Friend mode opens SearchFriendActivity with type 1; other modes open
                // CommonInputActivity with the current reset value.
                if (mFlag == 100) {
                    bundle.putInt("type", 1);
                    startActivity(bundle, SearchFriendActivity.class);
                } else {
                    bundle.putInt("reset", reset);
                    startActivity(bundle, CommonInputActivity.class);
                }
                break;
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_jump:
                if (tag == 1) {
                    finish();
                } else {
                    // MainActivity is started only after AppManager has finished all the
                    // activities it holds.
                    AppManager.get().finishAllActivity();
                    startActivity(null, MainActivity.class);
                }
                break;
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Vibrates for 200 ms, then routes the raw scanned text by mode; rebind (5015 with 90001)
        // is tested before plain 5015 so it is not taken as a first bind.
        vibrate();
        Log.e("QRCODERESULT", result);
        if (mFlag == 100) {
            addFriendByCode(result);
        } else if (mFlag == 5015 && reset == 90001) {
            changeBinding(result);
        } else if (mFlag == 5015) {
            bind(result);
        }
    }

    /**
     * Calls changBinding with the scanned text and shows the data-move question only on success;
     * the builder is made up front so the callback can fill and show it. On failure OfflineUtil
     * handles the error and this screen stays open.
     */
    private void changeBinding(String result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The follow-up dialog's answer goes to agreeCopyData: 1 for yes and 0 for no.
        Http.http.createApi(AuthApi.class)
                .changBinding(result)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        builder.setMessage(R.string.whether_data_move_to_new);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                transData(1);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.no_, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                transData(0);
                            }
                        });
                        builder.show();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }

    /**
     * Sends the data-move answer; on success it finishes the settings screen if one is open, posts
     * UPDATESETTING, shows the bind-succeeded message and closes this screen, while a failure
     * leaves it open.
     */
    private void transData(int agree) {

        Http.http.createApi(AuthApi.class)
                .agreeCopyData(agree)
                .compose(applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        dismissLoadingDialog();
                        if (MachineSettingActivity.lastActivity != null) {
                            MachineSettingActivity.lastActivity.finish();
                        }
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATESETTING));
                        showMessage(getString(R.string.bind_succeed));
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }


    /**
     * 添加好友
     */
    private void addFriendByCode(String result) {
        // Looks up the scanned code and, on success or failure, closes this screen after the
        // follow-up step.
        showLoadingDialog();
        LogUtil.e("QRCODERESULT", "friend");
        Http.http.createApi(AuthApi.class)
                .addFriendByCode(result, 1)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<SearchDto>() {
                    @Override
                    public void success(SearchDto response) {
                        dismissLoadingDialog();
                        Bundle bundle = new Bundle();
                        // An existing friend gets a notice and opens DetailInfoActivity by
                        // destUid; otherwise the whole SearchDto goes to AgreeActivity with tag
                        // 6000 and type 1.
                        if (response.isIsFriends()) {
                            showMessage(getString(R.string.this_account_is_exist));
                            bundle.putInt("type", 1);
                            bundle.putLong("destUid", response.getDestUid());
                            startActivity(bundle, DetailInfoActivity.class);
                        } else {
                            bundle.putSerializable("ResultBean", response);
                            bundle.putInt("tag", 6000);
                            bundle.putInt("type", 1);
                            startActivity(bundle, AgreeActivity.class);
                        }
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String message) {
                        dismissLoadingDialog();
                        // The screen is closed before OfflineUtil gets the error.
                        finish();
                        OfflineUtil.dealOffline(context, message, errCode);
                    }
                });
    }


    /**
     * 绑定
     */
    private void bind(String result) {
        showLoadingDialog();
        LogUtil.e("QRCODERESULT", "bind");
        Http.http.createApi(AuthApi.class)
                .binding(result)
                .compose(context.applySchedulers())
                .subscribe(new RequestCallBack<EmptyDto>() {
                    @Override
                    public void success(EmptyDto response) {
                        // A first bind finishes the settings screen if open, posts UPDATESETTING
                        // and then continues to CommonInputActivity with flag 100 rather than just
                        // closing.
                        dismissLoadingDialog();
                        if (MachineSettingActivity.lastActivity != null) {
                            MachineSettingActivity.lastActivity.finish();
                        }
                        EventBus.getDefault().post(new EventCenter(Contanst.UPDATESETTING));
                        showMessage(getString(R.string.bind_succeed));
                        Bundle bundle = new Bundle();
                        bundle.putInt("flag", 100);
                        startActivity(bundle, CommonInputActivity.class);
                        finish();
                    }

                    @Override
                    public void fail(int errCode, String errStr) {
                        dismissLoadingDialog();
                        // When opened with from 102, error 5001010 shows the message and restarts
                        // the app at MainActivity. Any other code shows the message and leaves this
                        // screen open.
                        if (from == 102) {
                            if (errCode == 5001010) {
                                showMessage(errStr);
                                AppManager.get().finishAllActivity();
                                startActivity(null, MainActivity.class);
                            } else {
                                OfflineUtil.dealOffline(context, errStr, errCode);
                            }
                        } else {
                            // Outside from 102, every failure closes this screen first and then
                            // passes the error to OfflineUtil.
                            finish();
                            OfflineUtil.dealOffline(context, errStr, errCode);
                        }
                    }
                });
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        showMessage(getResources().getString(R.string.open_camera_failure));
    }

    @Override
    protected void onStart() {
        super.onStart();
        config();
    }

    //停止
    @Override
    protected void onStop() {
        // Pairs with config in onStart, so coming back to this screen starts the camera again.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The camera is stopped before the view is destroyed, and the fields are cleared afterward.
        mQRCodeView.stopCamera();
        mQRCodeView.onDestroy();
        mQRCodeView = null;
        // Cleared only while it still points here, so a newer ScanActivity that has already taken
        // the field keeps it.
        if (lastActivity == this) {
            lastActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Starts the camera, draws the scan frame and starts recognition; it runs on every onStart.
     */
    private void config() {
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }

    //设置震动时长
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // getSystemService can return null, so the 200 ms buzz is skipped when no vibrator service
        // is available.
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

}
