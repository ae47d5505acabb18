/*
 * Requests a batch of runtime permissions as soon as the splash opens and routes from the result.
 * On first launch, when first_in is true or was never stored in Hawk, GuideActivity opens at once;
 * otherwise a refusal only shows a warning before the delayed route to the main or login screen.
 */
package com.melbelia.kinshipmachine.ui.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.ui.MainActivity;
import com.library.activity.BaseActivity;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions.RxPermissions;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class SplashActivity extends BaseActivity {

    private static final int REQUEST_CODE_PERMISSION = 10001;
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Created with the activity, so its delayed task runs on the looper of the thread that built
     * it.
     */
    private Handler mHandler = new Handler();


    @Override
    protected void onGetBundle(Bundle bundle) {
    }

    @Override
    protected int getViewId() {
        return R.layout.activity_splash;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @Override
    protected void init(Bundle savedInstanceState) {
        onCameraPermission();
    }

    /**
     * Waits 3000 ms, then reads is_login (false if never stored) to choose MainActivity or
     * LoginActivity. The flag is read when the delay ends, not when it is posted. Leaving the
     * splash before then drops it (onDestroy).
     */
    private void startHandler() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isLogin = Hawk.get("is_login", false);
                if (isLogin) {
                    startActivity(null, MainActivity.class);
                } else {
                    startActivity(null, LoginActivity.class);
                }
                finish();

            }
        }, 3 * 1000);
    }

    @Override
    protected void initListener() {
    }


    @AfterPermissionGranted(REQUEST_CODE_PERMISSION)
    public void onCameraPermission() {
        // RxPermissions emits one flag that is true only when every listed permission is granted;
        // the first-launch branch ignores it and opens the guide either way.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS).subscribe(granted -> {
            boolean firstIn = Hawk.get("first_in", true);
            if (firstIn) {
                startActivity(null, GuideActivity.class);
                finish();
            } else {
                // A refusal does not stop the app: the warning is shown and the delayed routing
                // still starts.
                if (!granted) {
                    showMessage(getString(R.string.give_permission));
                }
                startHandler();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null token matches every callback and message queued on this handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
