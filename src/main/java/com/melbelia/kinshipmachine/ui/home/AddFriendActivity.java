/*
 * Offers three ways to add a friend: show one's own code, search for a user, or scan a code with
 * the camera. Each choice starts another activity, and search and scan pass their flags in one
 * shared bundle.
 */
package com.melbelia.kinshipmachine.ui.home;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbelia.kinshipmachine.R;
import com.melbelia.kinshipmachine.ui.auth.ScanActivity;
import com.library.activity.BaseActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

public class AddFriendActivity extends BaseActivity {

    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_code)
    TextView mTvCode;
    @BindView(R.id.tv_scan)
    TextView mTvScan;

    /**
     * Created on the first click and reused afterwards, so keys put for one choice stay for later
     * ones; a scan started after a search also carries type 1.
     */
    private Bundle mBundle;

    @Override
    protected int getViewId() {
        return R.layout.activity_add_friend;
    }


    @Override
    protected void init(Bundle savedInstanceState) {

        mTvContent.setText(context.getResources().getString(R.string.add_friend));
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
    }

    @Override
    protected void initListener() {
    }


    @OnClick({R.id.tv_back, R.id.tv_code, R.id.tv_search, R.id.tv_scan})
    public void onViewClicked(View view) {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;

            case R.id.tv_code:
                // The code screen gets no extras.
                startActivity(null, CodeActivity.class);
                break;
            case R.id.tv_search:
                mBundle.putInt("type", 1);
                startActivity(mBundle, SearchFriendActivity.class);
                break;
            case R.id.tv_scan:
                // Camera permission is requested on each tap; ScanActivity starts only when it is
                // granted, and a denial shows a message instead.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(granted -> {
                            if (!granted) {
                                showMessage(getString(R.string.granted_permission));
                            } else {
                                // ScanActivity receives mFlag set to 100 for this entry point.
                                mBundle.putInt("mFlag", 100);
                                startActivity(mBundle, ScanActivity.class);
                            }
                        });
                break;
        }
    }
}
